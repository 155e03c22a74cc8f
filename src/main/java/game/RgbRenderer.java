/*
 * Wrapper that draws an ARGB pixel array through Graphics.drawRGB with alpha processing enabled.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class RgbRenderer {
	public static final void drawPixels(Graphics graphics, int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
		graphics.drawRGB(rgb, offset, scanLength, x, y, width, height, true);
	}
}
