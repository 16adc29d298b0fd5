/*
 * Exercises the list, wrapped-text and scrolling-background widgets. It checks their computed
 * state fields and samples single pixels of what they paint into off-screen images. The text
 * widgets all draw with one bitmap font, which is the first image of a freshly launched emulated
 * game and is loaded once for the class. The background test builds its own solid red tile
 * instead.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextAndListTest
{
    /**
     * Set once in device before any test runs and shared by every test that builds a list or text
     * renderer.
     */
    private static Image font;

    @BeforeClass
    public static void device()
    {
        // Image 0 serves as the glyph sheet: against it a 6-pixel glyph width is accepted and 7 is
        // rejected.
        font = new Emulator().launch().getImage(0);
    }

    /**
     * Reads one pixel through a single-element array and masks off the alpha byte, so results
     * compare as plain 0xRRGGBB values.
     */
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void listSelectionClampsAndScrollsRowsPastTheView() throws Exception
    {
        ListView list = new ListView(font, 6, 8, GameScreen.CHARSET, 0, 4, 2, 100, 40);
        // With no items there is nothing to select, so the selection stays at -1.
        list.selectIndex(3);
        assertEquals(-1, list.selectedIndex);

        list.setHeaderText("MENU");
        for (int i = 0; i < 10; i++) {
            list.addItem("ITEM" + i);
        }
        // Out-of-range indices clamp: -4 selects the first item and 42 selects the last, index 9.
        list.selectIndex(-4);
        assertEquals("ITEM0", list.getSelectedText());
        list.selectIndex(42);
        assertEquals(9, list.selectedIndex);
        // Eight of the ten items lie outside the two rows that fit under the header.
        assertEquals(8, list.overflowCount);

        // Two rows fit under the header: the last item is drawn on the second.
        Image view = Image.createImage(100, 40);
        list.paint(view.getGraphics());
        assertEquals(0x57779D, pixel(view, 0, 28));
        assertEquals(0xFFFFFF, pixel(view, 0, 18));

        // Without the header a third row fits below the last item.
        list.setHeaderText(null);
        assertEquals("ITEM9", list.getSelectedText());
    }

    @Test
    public void listRejectsGlyphsThatDoNotTileTheFontAndCentresRowsInItsOwnColumns() throws Exception
    {
        try {
            // A glyph width of 7 does not divide the font image evenly, so construction must
            // throw.
            new ListView(font, 7, 8, GameScreen.CHARSET, 0, 4, 2, 100, 40);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        ListView list = new ListView(font, 6, 8, GameScreen.CHARSET, 0, 4, 2, 40, 40);
        // A 40-pixel-wide list moved to x=60 covers columns 60 to 99, so its centred row lands
        // near x=79 while x=49 stays unpainted.
        list.setOrigin(60, 0);
        list.addItem("A");
        list.addItem(new String(""));
        Image view = Image.createImage(100, 40);
        list.paint(view.getGraphics());
        assertEquals(0, pixel(view, 79, 5));
        assertEquals(0xFFFFFF, pixel(view, 49, 5));
    }

    @Test
    public void textWrapsAtSpacesOrInsideWordsAndLimitsItsScroll() throws Exception
    {
        // The asserted values imply a 10-pixel line step for 8-pixel glyphs: two lines measure 8 +
        // 10 = 18, and "ABCD" measures 4 × 6 = 24 wide.
        BitmapTextRenderer text = new BitmapTextRenderer(font, 6, 8, GameScreen.CHARSET, 0, 4, 2, 20, 8);
        text.setText("A B");
        assertEquals(0, text.maxScrollY);
        text.setText("AB CD");
        // "AB CD" breaks at the space into two lines; an 8-pixel view then leaves one line step,
        // 10, to scroll.
        assertEquals(10, text.maxScrollY);
        text.setText("ABCD");
        // At 24 pixels "ABCD" is wider than the 20-pixel view, so it breaks inside the word into
        // "ABC" and "D".
        assertEquals(10, text.maxScrollY);
        text.setText("ABCD\nABCD");
        // Each "ABCD" wraps to two lines, giving four lines and a maximum scroll of 3 × 10 = 30.
        assertEquals(30, text.maxScrollY);
        assertEquals(18, text.getTextHeight("A\nB"));
        assertEquals(24, text.getTextWidth("ABCD\nA"));

        // setScrollY clamps into the range 0 to maxScrollY.
        text.setScrollY(100);
        assertEquals(30, text.scrollY);
        text.setScrollY(-1);
        assertEquals(0, text.scrollY);

        // Scrolled down one line, the view shows only the wrapped "D".
        Image view = Image.createImage(20, 20);
        text.setText("ABCD");
        text.setScrollY(10);
        text.paint(view.getGraphics());
        // At scroll 10 the "D" line sits at the top: x=2 falls on the glyph, while x=8 lies past
        // its 6-pixel width.
        assertEquals(0, pixel(view, 2, 2));
        assertEquals(0xFFFFFF, pixel(view, 8, 2));

        // Empty text leaves nothing to scroll and paints nothing.
        text.setText("");
        assertEquals(0, text.maxScrollY);
        Image blank = Image.createImage(20, 20);
        text.paint(blank.getGraphics());
        assertEquals(0xFFFFFF, pixel(blank, 2, 2));
    }

    @Test
    public void backgroundScrollWrapsAndFillsTheSeam() throws Exception
    {
        Image tile = Image.createImage(10, 10);
        Graphics g = tile.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 10, 10);
        ScrollingBackground strip = new ScrollingBackground(tile, 20, 10);
        assertEquals(20, strip.patternWidth);
        // Past the pattern width the offset resets to 0 instead of keeping the remainder 2, and
        // below zero it becomes the full width 20.
        strip.scroll(19, 0);
        assertEquals(19, strip.scrollX);
        strip.scroll(3, 0);
        assertEquals(0, strip.scrollX);
        strip.scroll(-1, -1);
        assertEquals(20, strip.scrollX);
        assertEquals(10, strip.scrollY);

        // With offset 15, tile copies cover x=2 and x=16, while x=10 is expected to stay white.
        strip.scrollX = 15;
        strip.scrollY = 0;
        Image view = Image.createImage(20, 10);
        strip.paint(view.getGraphics());
        assertEquals(0xFF0000, pixel(view, 2, 5));
        assertEquals(0xFFFFFF, pixel(view, 10, 5));
        assertEquals(0xFF0000, pixel(view, 16, 5));
    }
}
