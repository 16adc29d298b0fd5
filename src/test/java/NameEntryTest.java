/*
 * Checks name entry end to end and tests the keypad text box alone. playRound takes the menu into
 * a round, forces time up and skips the closing banner, and type sends raw key codes. The box
 * tests cover multi-tap cycling, case switching, symbols, the one-second commit and wrapping in a
 * narrow box.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NameEntryTest
{
    private static void playRound(GameScreen screen, int score)
    {
        // The first FIRE picks PLAY. The second throws a snowball, which does not affect the score
        // set next.
        Emulator.press(screen, Canvas.FIRE);
        Emulator.press(screen, Canvas.FIRE);
        screen.hand.setScore(score);
        // A deadline 300 ms ahead lets the first tick end the round, and the second only advances
        // the TIME UP banner. Marking the banner finished lets the third tick open the name
        // screen.
        screen.clock.deadline = System.currentTimeMillis() + 300;
        screen.tick();
        screen.tick();
        screen.banner.finished = true;
        screen.tick();
        assertEquals(GameScreen.SCREEN_NAME, screen.current);
    }

    private static void type(GameScreen screen, int[] keys)
    {
        for (int i = 0; i < keys.length; i++) {
            screen.keyPressed(keys[i]);
        }
    }

    @Test
    public void typedNameAndScoreStandInTheTableAndAnEmptyNameIsNoname() throws Exception
    {
        WHMIDlet midlet = new Emulator().launch();
        GameScreen screen = Emulator.screen(midlet);
        // Stopping the thread leaves only the test's own ticks to move the round.
        screen.stop();
        Emulator.press(screen, Canvas.LEFT);

        playRound(screen, 30);
        // Repeats on one key cycle its letters, and a new key starts a new character: two 2s give
        // B, three 6s give O, and two 2s give B.
        type(screen, new int[] {Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM6,
            Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM2});
        assertEquals("BOB", screen.input.text);
        // Painting the name screen must record no exception, which is checked at the end.
        screen.paint(Image.createImage(176, 208).getGraphics());
        Emulator.press(screen, Canvas.FIRE);
        assertEquals(GameScreen.SCREEN_SCORES, screen.current);
        assertEquals("HIGH SCORES\nBOB 30", screen.text.text);

        Emulator.press(screen, Canvas.FIRE);
        playRound(screen, 40);
        // FIRE with nothing typed saves Noname, and its 40 is listed above BOB's 30.
        Emulator.press(screen, Canvas.FIRE);
        assertEquals("HIGH SCORES\nNoname 40\nBOB 30", screen.text.text);
        assertNull(midlet.getException());
    }

    private static ImageTextInput input(int boxWidth) throws Exception
    {
        // A fresh emulator supplies image 0, the 6 by 8 font.
        Image font = new Emulator().launch().getImage(0);
        return new ImageTextInput(font, 6, 8, GameScreen.CHARSET, 0, 4, 2, boxWidth, 8);
    }

    @Test
    public void keysCycleAppendSwitchCaseAndGiveSymbols() throws Exception
    {
        ImageTextInput input = input(96);
        int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2,
            Canvas.KEY_NUM2, Canvas.KEY_POUND, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_STAR,
            Canvas.KEY_STAR, Canvas.KEY_NUM1};
        for (int i = 0; i < keys.length; i++) {
            input.handleKey(keys[i]);
        }
        // Five 2s come round to A. Pound switches to lower case for the x from two 9s, two stars
        // give "-", and 1 gives "1".
        assertEquals("Ax-1", input.text);
        assertEquals(100, input.caseMode);

        // After more than a second, the same key starts a new character instead of cycling.
        Thread.sleep(1001);
        input.handleKey(Canvas.KEY_NUM1);
        assertEquals("Ax-11", input.text);
    }

    @Test
    public void longTextWrapsAndTheViewStaysOnTheLastLine() throws Exception
    {
        // A 12-pixel box holds two 6-pixel glyphs per line, so the third character wraps.
        ImageTextInput input = input(12);
        input.handleKey(Canvas.KEY_NUM1);
        input.handleKey(Canvas.KEY_NUM2);
        input.handleKey(Canvas.KEY_NUM3);
        assertEquals("1AD", input.text);

        // One line shows; it is the second, holding only the wrapped "D".
        Image view = SpriteRulesTest.sheet(20, 12, 0xFFFFFF);
        input.paint(view.getGraphics());
        assertEquals(0, TextAndListTest.pixel(view, 2, 2));
        assertEquals(0xFFFFFF, TextAndListTest.pixel(view, 8, 2));
        // The caret stands after the "D" from the first paint on.
        assertEquals(0, TextAndListTest.pixel(view, 6, 2));
    }
}
