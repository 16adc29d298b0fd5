/*
 * Plays one round through keys and ticks with the game thread stopped. A throw at a raised head
 * scores 10, the hand reloads only when empty, and moving the clock's deadline ends the round,
 * after which keys are ignored.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RoundTest
{
    private static GameSprite find(GameScreen screen, int state)
    {
        // Searches from the end of the layer, so the newest sprite of a state is found; returns
        // null if none exists.
        for (int i = screen.layer.sprites.size() - 1; i >= 0; i--) {
            Object sprite = screen.layer.sprites.elementAt(i);
            if (sprite instanceof GameSprite && ((GameSprite) sprite).state == state) {
                return (GameSprite) sprite;
            }
        }
        return null;
    }

    @Test
    public void playerThrowsHitsAHeadReloadsAndTheClockEndsTheRound() throws Exception
    {
        WHMIDlet midlet = new Emulator().launch();
        GameScreen screen = Emulator.screen(midlet);
        screen.stop();
        // The first FIRE leaves the splash and the second picks PLAY.
        Emulator.press(screen, Canvas.FIRE);
        Emulator.press(screen, Canvas.FIRE);
        assertEquals(GameScreen.SCREEN_ROUND, screen.current);
        assertEquals("GO", find(screen, 102).label);

        // The third head of the top row pops up under the cursor, three steps up.
        GameSprite head = (GameSprite) screen.targets.elementAt(2);
        head.setAction(210);
        for (int i = 0; i < 3; i++) {
            // The cursor starts centred at (88, 104). Three 8-pixel steps put its centre at y 80,
            // inside the head's box from x 76 to 99 and y 64 to 87.
            Emulator.press(screen, Canvas.UP);
        }
        Emulator.press(screen, Canvas.FIRE);
        assertEquals(4, screen.hand.trigger);
        assertEquals(202, screen.hand.action);
        GameSprite ball = find(screen, 101);
        assertEquals(203, ball.action);

        for (int i = 0; i < 3; i++) {
            // Each 110 ms wait lets the ball take one third of its flight, so on the third tick it
            // lands, scores and is removed.
            Thread.sleep(110);
            screen.tick();
        }
        assertNull(find(screen, 101));
        assertEquals(10, screen.hand.score);
        assertEquals(212, head.action);
        assertEquals(10, find(screen, 103).score);
        screen.paint(Image.createImage(176, 208).getGraphics());
        assertNull(midlet.getException());

        // Four more throws empty the hand, and the next FIRE reloads instead of throwing.
        for (int i = 0; i < 4; i++) {
            Emulator.press(screen, Canvas.FIRE);
        }
        assertEquals(0, screen.hand.trigger);
        Emulator.press(screen, Canvas.FIRE);
        assertEquals(5, screen.hand.trigger);

        screen.clock.deadline = System.currentTimeMillis() + 300;
        screen.tick();
        assertTrue(screen.over);
        assertEquals("TIME UP", screen.banner.label);
        // Keys during the closing banner change nothing.
        Emulator.press(screen, Canvas.FIRE);
        assertEquals(5, screen.hand.trigger);
    }
}
