/*
 * Starts the game through Phone and walks the player with key presses. It checks the start map's
 * size and colours, where the player is drawn, that a rock blocks a step and that the camera
 * follows the player.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.Npc;

public class GameCanvasTest {

    @Test
    public void playerWalksOntoWalkableTilesAndTheCameraFollows() {
        GameCanvas canvas = Phone.start();
        Npc player = Npc.npcs[0];
        assertEquals(0, player.kind);
        assertEquals(20, ImageCache.map.widthInTiles);
        assertNotNull(player.sprite.data);

        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        canvas.paint(g);
        // The player is at tile 5, pixel 100, so scrollX is 100+10-88 = 22.
        assertEquals(22, ImageCache.scrollX);
        assertEquals(0x28a028, Phone.rgb(screen, 10, 20));   // grass of the start map
        assertEquals(0xc82828, Phone.rgb(screen, 5 * 20 - 22 + 8, 5 * 20 - 25 + 10 + 4));   // the player's figure

        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));   // a rock stands at (6, 5)
        // Two paints follow the key, yet the rock at (6, 5) keeps tileX at 5.
        canvas.paint(g);
        canvas.paint(g);
        assertEquals(5, player.tileX);

        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        canvas.paint(g);
        canvas.paint(g);
        assertEquals(4, player.tileX);
        canvas.paint(g);
        // Tile 4 gives 80+10-88 = 2, so tileX is 0.
        assertEquals(2, ImageCache.scrollX);
        assertEquals(0, ImageCache.tileX);
    }
}
