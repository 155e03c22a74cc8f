/*
 * Builds the game screen and drives it. The constructor loads the monster tables, puts a new map
 * in ImageCache, loads map 1, spawns the player and orders the NPCs. After that, run repaints and
 * waits for the repaint about every 100 ms, forever. Each paint first recentres the camera on
 * npcs[0], then draws the map and every NPC at that camera offset. Key presses only set the
 * player's wanted direction, which later paints act on.
 */
package view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.GameMap;
import game.Monster;
import game.Npc;

/**
 * Full-screen 176x220 game screen: loads the start map, spawns the player and draws them
 * about ten times a second.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public GameCanvas() {
        setFullScreenMode(true);
        Monster.loadTables();
        ImageCache.map = new GameMap();
        ImageCache.map.loadMap(1);
        Npc.spawn(0, 0, 0, 5, 5, false);
        Npc.orderNpcs();
    }

    public void run() {
        while (true) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    // Keeps the camera on the player, within the map's bounds
    private void follow() {
        GameMap map = ImageCache.map;
        // This centres the player's 20-pixel tile at x 88, then clamps to 0..widthInTiles*20-176.
        // For example, on a 20-tile-wide map with the player at pixelX 100, the value is 100+10-88
        // = 22, which is below the limit of 224, so scrollX is 22.
        ImageCache.scrollX = Math.max(0, Math.min(Npc.npcs[0].pixelX + 10 - 88, map.widthInTiles * 20 - 176));
        ImageCache.scrollY = Math.max(0, Math.min(Npc.npcs[0].pixelY + 10 - 85, map.heightInTiles * 20 - 170));
        // Integer division gives the first visible tile, so scrollX 22 gives tileX 1.
        ImageCache.tileX = ImageCache.scrollX / 20;
        ImageCache.tileY = ImageCache.scrollY / 20;
    }

    protected void paint(Graphics g) {
        // follow runs before any drawing so the map and the NPCs use this frame's camera.
        follow();
        ImageCache.map.drawScene(g, ImageCache.tileX, ImageCache.tileY, ImageCache.scrollX, ImageCache.scrollY);
        Npc.drawAll(g, ImageCache.scrollX, ImageCache.scrollY);
    }

    protected void keyPressed(int keyCode) {
        Npc player = Npc.npcs[0];
        // Keys that map to no direction match no case and are ignored.
        switch (getGameAction(keyCode)) {
            case UP:
                player.wantUp = true;
                break;
            case DOWN:
                player.wantDown = true;
                break;
            case LEFT:
                player.wantLeft = true;
                break;
            case RIGHT:
                player.wantRight = true;
                break;
        }
    }
}
