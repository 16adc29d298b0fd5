/*
 * Draws one tile image inside a fixed view rectangle at offsetX, offsetY, shifted by a scroll
 * position that scroll() keeps between zero and the pattern size. On each axis the pattern size is
 * the larger of the view and the tile. paint() draws the tile at the scroll position and adds
 * copies one pattern width and/or height up and to the left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBackground
{
    public int offsetX = 0;

    public int offsetY = 0;

    public Image tile = null;

    public int viewWidth = 0;

    public int viewHeight = 0;

    public int patternWidth = 0;

    public int patternHeight = 0;

    public int scrollY = 0;

    public int scrollX = 0;

    private int[] savedClip = new int[4];

    public ScrollingBackground(Image tile, int viewWidth, int viewHeight)
        throws Exception
    {
        if (tile == null) {
           {new NullPointerException();}
        } else if ((viewWidth < 1) || (viewHeight < 1)) {
           {new IllegalArgumentException();}
        }

        this.tile = tile;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // With a 240-wide view and a 100-wide tile, patternWidth is 240; with a 300-wide tile it
        // is 300.
        patternWidth = (viewWidth > tile.getWidth()) ? viewWidth
                                                         : tile.getWidth();
        patternHeight = (viewHeight > tile.getHeight()) ? viewHeight
                                                             : tile.getHeight();
    }

    public final void scroll(int xOffset, int yOffset)
    {
        scrollX += xOffset;

        // Wrapping resets instead of subtracting: patternWidth 240, scrollX 235 and xOffset 10
        // give 245, which becomes 0, not 5; a result of -3 becomes 240.
        if (scrollX >= patternWidth) {
            scrollX = 0;
        } else if (scrollX < 0) {
            scrollX = patternWidth;
        }

        scrollY += yOffset;

        if (scrollY >= patternHeight) {
            scrollY = 0;
        } else if (scrollY < 0) {
            scrollY = patternHeight;
        }
    }

    public final void paint(Graphics graphics)
    {
        graphics.translate(offsetX, offsetY);
        // The clip is saved after the translate, so it is restored before translating back,
        // keeping both in the same coordinate space.
        savedClip[0] = graphics.getClipX();
        savedClip[1] = graphics.getClipY();
        savedClip[2] = graphics.getClipWidth();
        savedClip[3] = graphics.getClipHeight();
        graphics.setClip(0, 0, viewWidth, viewHeight);

        graphics.drawImage(tile, scrollX, scrollY, 0);
        
        // A left-hand copy is drawn when the scroll position is within one tile width of
        // patternWidth; with tile 100, pattern 240 and scrollX 200, that copy lands at -40.
        if (Math.abs(scrollX - patternWidth) < tile.getWidth()) {
          graphics.drawImage(tile, scrollX - patternWidth, scrollY, 0);
        }
        if (Math.abs(scrollY - patternHeight) < tile.getHeight()) {
          graphics.drawImage(tile,scrollX, scrollY - patternHeight, 0);
        }
        // The diagonal copy is drawn only when both axes are near their wrap point.
        if ((Math.abs(scrollX - patternWidth) < tile.getWidth()) && 
            (Math.abs(scrollY - patternHeight) < tile.getHeight())) {
          graphics.drawImage(tile, scrollX - patternWidth, 
              scrollY - patternHeight, 0);
        }

        graphics.setClip(savedClip[0], savedClip[1], savedClip[2],
            savedClip[3]);
        graphics.translate(-offsetX, -offsetY);
    }
}
