/*
 * The static block runs once, when a test first touches Phone, so the emulator exists before any
 * image or canvas is made. start gives each test a fresh game on top of static state that outlives
 * tests. rgb reads single pixels back as plain colours.
 */
package view;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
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

import game.Npc;

/** Test harness: a headless MicroEmulator device, and the game started afresh on it. */
public final class Phone {

    static {
        // The context supplies display, input, fonts and resources without a window. Resources
        // come from the test classpath, and platform requests are refused.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // Loads MicroEmulator's default device description with J2SEDevice as the device class.
        new Common(context).initParams(new ArrayList(), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    private Phone() {
    }

    /** Clears what an earlier start left, then starts the game as GameMidlet does. */
    public static GameCanvas start() {
        // NPCs and the map are static and carry over between tests, so both are cleared first. The
        // map reset is skipped on the first start, when no map exists yet.
        Npc.removeAll();
        if (ImageCache.map != null) {
            ImageCache.map.reset();
        }
        // The new canvas loads map 1 and spawns the player, just as GameMidlet's start does.
        return new GameCanvas();
    }

    /** The colour of a pixel of a picture, as 0xRRGGBB. */
    public static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so colours compare as 0xRRGGBB.
        return pixel[0] & 0xffffff;
    }
}
