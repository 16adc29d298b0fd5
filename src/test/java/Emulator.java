/*
 * Sets up a headless MicroEmulator for the tests. The constructor registers this context with its
 * arguments, launch starts a WHMIDlet, screen waits for its canvas, and press sends a key by game
 * action. Each Emulator keeps its record store in memory, so a new one starts with no saved
 * scores.
 */
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Headless MicroEmulator on the default device at 176x208, with its own in-memory record store. */
final class Emulator implements EmulatorContext
{
    private final DisplayComponent displayComponent = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();
    private final Common common = new Common(this);

    Emulator()
    {
        // "--appclassloader system" loads the MIDlet from the test classpath, and
        // "--resizableDevice" gives the 176 by 208 screen.
        common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory",
            "--appclassloader", "system", "--resizableDevice", "176", "208", "WHMIDlet"})),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true,
                false), J2SEDevice.class);
    }

    /** Creates and starts a new WHMIDlet on this emulator's record store. */
    WHMIDlet launch()
    {
        common.initMIDlet(true);
        return (WHMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static GameScreen screen(WHMIDlet midlet) throws InterruptedException
    {
        Display display = Display.getDisplay(midlet);
        // Polls up to 100 times at 20 ms, about two seconds; if no canvas was set, the cast yields
        // null.
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) {
            Thread.sleep(20);
        }
        return (GameScreen) display.getCurrent();
    }

    static void press(GameScreen screen, int gameAction)
    {
        // Calls keyPressed directly on the test thread; being synchronized, it waits for any
        // running tick.
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    public DisplayComponent getDisplayComponent() { return displayComponent; }
    public InputMethod getDeviceInputMethod() { return inputMethod; }
    public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
    public FontManager getDeviceFontManager() { return fontManager; }
    /**
     * Names without a leading slash resolve relative to this class's package.
     */
    public java.io.InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
    /**
     * Platform requests are always refused.
     */
    public boolean platformRequest(String url) { return false; }
}
