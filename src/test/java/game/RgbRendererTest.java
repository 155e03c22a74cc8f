package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import view.Phone;

public class RgbRendererTest {

    static {
        Phone.start();
    }

    // MicroEmulator's mutable images hold no alpha and its drawRGB copies pixels without
    // blending, so only where the pixels land can be seen here
    @Test
    public void drawPixelsDrawsTheRowsOfTheArray() {
        int[] argb = {0, 0xffff0000, 0xff00ff00, 0, 0xff0000ff, 0xffffffff};
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        // Offset 1 and scan length 3: row 0 is argb[1..2] and row 1 is argb[4..5], drawn at (10,
        // 20).
        RgbRenderer.drawPixels(g, argb, 1, 3, 10, 20, 2, 2);
        int[] drawn = new int[4];
        screen.getRGB(drawn, 0, 2, 10, 20, 2, 2);
        assertEquals(0xffff0000, drawn[0]);
        assertEquals(0xff00ff00, drawn[1]);
        assertEquals(0xff0000ff, drawn[2]);
        assertEquals(0xffffffff, drawn[3]);
    }
}
