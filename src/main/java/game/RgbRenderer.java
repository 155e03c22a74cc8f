package game;

import javax.microedition.lcdui.Graphics;

public final class RgbRenderer {
	public static final void drawPixels(Graphics graphics, int[] aint, int i, int j, int k, int l, int i1, int j1) {
		graphics.drawRGB(aint, i, j, k, l, i1, j1, true);
	}
}
