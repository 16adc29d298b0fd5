/*
 * Drives the game's MIDlet through an emulator. It checks image loading from resource packs, the
 * sound setting and the high-score table kept in record stores, and effect playback. Each test
 * launches its own MIDlet, and a second launch within one test reads back what the first stored.
 * Playback is observed by capturing System.out, where the Sound class prints the byte count of the
 * data it plays.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WHMIDletTest
{
    /**
     * JUnit builds a new instance for every test method, so each test starts with its own
     * emulator.
     */
    private final Emulator emulator = new Emulator();

    private static void assertSize(Image image, int width, int height)
    {
        assertNotNull(image);
        // Comparing "WxH" strings reports both dimensions in a single failure message.
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void startUpShowsTheScreenWithImagesFromThePackAndTheStoredSound() throws Exception
    {
        WHMIDlet midlet = emulator.launch();
        assertNotNull(Emulator.screen(midlet));
        assertSize(midlet.getImage(0), 96, 48);
        assertSize(midlet.getImage(1), 120, 40);
        assertSize(midlet.getImage(2), 120, 12);
        assertSize(midlet.getImage(3), 176, 208);
        assertSize(midlet.getImage(29), 176, 24);
        // With nothing saved yet, sound starts on.
        assertTrue(midlet.getSound());

        midlet.saveSound(false);
        // A second launch must read back the off setting saved by the first.
        assertFalse(emulator.launch().getSound());
    }

    @Test
    public void pagesReloadsAndBackgroundsFillTheirSlots()
    {
        WHMIDlet midlet = emulator.launch();
        for (int page = 1; page <= 4; page++) {
            // Pages 1 to 4 are loaded in order; afterwards slot 25 is still empty.
            midlet.loadImages(page);
        }
        assertSize(midlet.getImage(6), 120, 24);
        assertSize(midlet.getImage(15), 72, 24);
        assertSize(midlet.getImage(16), 224, 32);
        assertSize(midlet.getImage(17), 16, 16);
        assertSize(midlet.getImage(18), 36, 12);
        assertSize(midlet.getImage(23), 32, 16);
        assertSize(midlet.getImage(24), 2, 2);
        assertSize(midlet.getImage(28), 64, 24);
        assertNull(midlet.getImage(25));

        // Reloading fills slots 25 and 30 with images, while slot 31 stays null.
        midlet.reloadImage(25);
        midlet.reloadImage(30);
        midlet.reloadImage(31);
        assertSize(midlet.getImage(25), 176, 208);
        assertSize(midlet.getImage(30), 128, 60);
        assertNull(midlet.getImage(31));

        midlet.loadBackground();
        for (int i = 0; i < 12; i++) {
            assertSize(midlet.getBackground()[i], 176, 208);
        }
        // The background array holds twelve full-screen images, and slot 12 stays null.
        assertNull(midlet.getBackground()[12]);

        // An unknown name yields position -1, and reading at that position returns null instead of
        // throwing.
        assertEquals(-1, midlet.getPosition("Missing.png"));
        assertNull(midlet.readImage("/Resource/Image/176x208/Others", midlet.getPosition("Missing.png")));
    }

    @Test
    public void soundSettingIsSavedAndReadBackOnWhenNothingStored() throws Exception
    {
        WHMIDlet midlet = emulator.launch();
        assertTrue(midlet.loadSound());
        // A store that is still open cannot be deleted.
        RecordStore.deleteRecordStore("Sound");
        midlet.saveSound(false);
        assertFalse(midlet.getSound());
        // loadSound returns the value just saved, first false and then true.
        assertFalse(midlet.loadSound());
        midlet.saveSound(true);
        assertTrue(midlet.loadSound());
    }

    private static String played(WHMIDlet midlet, int effect)
    {
        // Output is swapped for a buffer around one playSound call and restored in finally, so a
        // failing call cannot leave System.out redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            midlet.playSound(effect);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void effectsPlayOnlyWhileSoundIsOn()
    {
        WHMIDlet midlet = emulator.launch();
        midlet.loadImages(5);
        // The byte count in the printed line tells the head effect from the clock effect.
        assertTrue(played(midlet, WHMIDlet.EFFECTS_HEAD).contains("2740 bytes"));
        assertTrue(played(midlet, WHMIDlet.EFFECTS_CLOCK).contains("2990 bytes"));
        midlet.setSound(false);
        // With sound off, playSound prints nothing at all.
        assertEquals("", played(midlet, WHMIDlet.EFFECTS_HEAD));
    }

    private static String table(WHMIDlet midlet)
    {
        // Each row is a name and a score; the helper joins them into one space-separated line.
        String[][] scores = midlet.loadHighScores();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < scores.length; i++) {
            buffer.append(scores[i][0] + " " + scores[i][1] + " ");
        }
        return buffer.toString().trim();
    }

    @Test
    public void highScoresKeepTheTopTenHighestFirst() throws Exception
    {
        WHMIDlet midlet = emulator.launch();
        // Before anything is saved, loadHighScores returns null rather than an empty table.
        assertNull(midlet.loadHighScores());
        RecordStore.deleteRecordStore("HighScores");
        midlet.saveHighScores("Ann", 20);
        midlet.saveHighScores("Bob", 40);
        midlet.saveHighScores("", 20);
        midlet.saveHighScores("Cy", 5);
        // An empty name is stored as "Noname", and among equal scores the newer entry ranks first,
        // so it comes ahead of Ann.
        assertEquals("Bob 40 Noname 20 Ann 20 Cy 5", table(midlet));

        for (int i = 0; i < 8; i++) {
            midlet.saveHighScores("P" + i, 10);
        }
        assertEquals(10, midlet.loadHighScores().length);
        // With twelve entries only ten are kept: Bob, Noname, Ann, then P7 down to P1, which drops
        // P0 and Cy.
        assertEquals("P7 10", midlet.loadHighScores()[3][0] + " " + midlet.loadHighScores()[3][1]);
        assertEquals("P1", midlet.loadHighScores()[9][0]);

        midlet.saveHighScores("Al Bo", 50);
        // The space in the name is stored as an underscore, and a score of 50 takes first place
        // while the table stays at ten.
        assertEquals("Al_Bo 50", midlet.loadHighScores()[0][0] + " " + midlet.loadHighScores()[0][1]);
        assertEquals(10, midlet.loadHighScores().length);
    }
}
