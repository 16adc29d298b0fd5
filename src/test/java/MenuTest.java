/*
 * Drives the menu with key presses while the game thread runs. The first test walks every item,
 * checking that the sound setting is stored, that the table shows a saved score, and that EXIT
 * stops the menu's scrolling. The second checks the table's scroll limits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest
{
    @Test
    public void menuKeysFlipSoundShowScoresAndExit() throws Exception
    {
        WHMIDlet midlet = new Emulator().launch();
        // Saved before the screen is read, so the table later holds this one row.
        midlet.saveHighScores("Ann", 30);
        GameScreen screen = Emulator.screen(midlet);
        assertEquals(GameScreen.SCREEN_SPLASH, screen.current);

        // Any key leaves the splash.
        Emulator.press(screen, Canvas.LEFT);
        assertEquals(GameScreen.SCREEN_MENU, screen.current);
        assertEquals("PLAY", screen.menu.getSelectedText());

        // DOWN reaches the sound item and FIRE turns sound off, changing both the label and the
        // stored value, so sound starts on here.
        Emulator.press(screen, Canvas.DOWN);
        Emulator.press(screen, Canvas.FIRE);
        assertEquals("SOUND OFF", screen.menu.getSelectedText());
        assertFalse(midlet.getSound());
        assertFalse(midlet.loadSound());

        Emulator.press(screen, Canvas.DOWN);
        Emulator.press(screen, Canvas.FIRE);
        assertEquals(GameScreen.SCREEN_SCORES, screen.current);
        assertEquals("HIGH SCORES\nAnn 30", screen.text.text);
        // Back on a fresh menu at PLAY, one DOWN again reaches the sound item.
        Emulator.press(screen, Canvas.FIRE);
        assertEquals(GameScreen.SCREEN_MENU, screen.current);
        Emulator.press(screen, Canvas.DOWN);
        assertEquals("SOUND OFF", screen.menu.getSelectedText());
        Emulator.press(screen, Canvas.FIRE);
        assertEquals("SOUND ON", screen.menu.getSelectedText());
        // The third DOWN goes past EXIT and stays on it.
        Emulator.press(screen, Canvas.DOWN);
        Emulator.press(screen, Canvas.DOWN);
        Emulator.press(screen, Canvas.DOWN);
        assertEquals("EXIT", screen.menu.getSelectedText());
        // The game thread is running, so the strip moves during 200 ms.
        int scrolled = screen.scroller.scrollX;
        Thread.sleep(200);
        assertTrue(screen.scroller.scrollX != scrolled);
        Emulator.press(screen, Canvas.FIRE);
        Thread.sleep(100);
        // After EXIT, a short wait lets any last pass finish before the position is sampled.
        scrolled = screen.scroller.scrollX;
        Thread.sleep(200);
        assertEquals(scrolled, screen.scroller.scrollX);
    }

    @Test
    public void highScoreTableScrollsWithinItsText() throws Exception
    {
        WHMIDlet midlet = new Emulator().launch();
        GameScreen screen = Emulator.screen(midlet);
        Emulator.press(screen, Canvas.FIRE);
        // UP on PLAY stays there, so two DOWNs still reach HIGH SCORES.
        Emulator.press(screen, Canvas.UP);
        Emulator.press(screen, Canvas.DOWN);
        Emulator.press(screen, Canvas.DOWN);
        Emulator.press(screen, Canvas.FIRE);
        assertEquals("HIGH SCORES\nNO SCORES", screen.text.text);
        // A two-line table needs no scrolling.
        assertEquals(0, screen.text.maxScrollY);

        for (int i = 0; i < 10; i++) {
            midlet.saveHighScores("P" + i, i);
        }
        // FIRE returns to the menu, which starts on PLAY again.
        Emulator.press(screen, Canvas.FIRE);
        Emulator.press(screen, Canvas.DOWN);
        Emulator.press(screen, Canvas.DOWN);
        Emulator.press(screen, Canvas.FIRE);
        assertTrue(screen.text.text.startsWith("HIGH SCORES\nP9 9\nP8 8"));
        // One DOWN scrolls one 8-pixel row and the second hits the limit, so ten rows overflow the
        // view by at most two rows. Two UPs come back to 0.
        Emulator.press(screen, Canvas.DOWN);
        assertEquals(8, screen.text.scrollY);
        Emulator.press(screen, Canvas.DOWN);
        assertEquals(screen.text.maxScrollY, screen.text.scrollY);
        Emulator.press(screen, Canvas.UP);
        Emulator.press(screen, Canvas.UP);
        assertEquals(0, screen.text.scrollY);
    }
}
