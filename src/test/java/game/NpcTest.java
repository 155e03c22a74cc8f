/*
 * Tests NPC spawning and the camera, the footprints that make tiles unwalkable, ordering and
 * lookup, wandering and the dark map states. Each test runs on map 41, reloaded before it. The NPC
 * list and the camera are static and shared, so tests call Npc.removeAll to start from a known
 * list. assertFootprint also clears the list after each check, so every footprint is seen alone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import view.ImageCache;
import view.Phone;

public class NpcTest {

    private GameMap map;

    @Before
    public void start() {
        Phone.start();
        map = ImageCache.map;
        map.loadMap(41);   // its lower blocks, x 10-29 and y 10-19, are open floor
    }

    @Test
    public void spawnPutsTheCameraOnThePlayer() {
        Npc.removeAll();
        // Block (1, 1) of ten-tile blocks plus offset (2, 3) gives tile (12, 13). The camera lands
        // on whole tiles: pixels 160 and 180, which are tiles 8 and 9.
        Npc.spawn(0, 1, 1, 2, 3, false);   // tile (12, 13)
        assertEquals(8, ImageCache.tileX);
        assertEquals(9, ImageCache.tileY);
        assertEquals(160, ImageCache.scrollX);
        assertEquals(180, ImageCache.scrollY);
        Npc.spawn(3, 2, 2, 5, 5, false);   // not the player: the camera stays
        assertEquals(160, ImageCache.scrollX);
        Npc.removeAll();
        // A second player spawn at tile (15, 16) moves the camera again, here to tiles 10 and 10.
        Npc.spawn(0, 1, 1, 5, 6, false);
        assertEquals(10, ImageCache.tileX);
        assertEquals(10, ImageCache.tileY);
    }

    // isWalkable around (20, 15) after the spawn, rows y-2 to y, columns x-4 to x+4
    private void assertFootprint(String expected) {
        StringBuffer found = new StringBuffer();
        for (int y = 13; y <= 15; y++) {
            for (int x = 16; x <= 24; x++) {
                found.append(map.isWalkable(x, y) ? '.' : '#');
            }
            // Rows are joined with '/', top row first, and '#' marks a blocked tile.
            found.append(y < 15 ? "/" : "");
        }
        assertEquals(expected, found.toString());
        // The NPCs are cleared so the next footprint is checked on its own.
        Npc.removeAll();
    }

    @Test
    public void footprintsBlockTheTilesTheCodeNames() {
        Npc.removeAll();
        // Pixel (400, 300) is tile (20, 15), the reference point of the footprint window.
        Npc.spawnPixel(87, 400, 300, 2, false);
        // Kind 87 blocks columns 18 to 21 in all three rows.
        assertFootprint("..####.../..####.../..####...");
        Npc.spawnPixel(101, 400, 300, 1, false);
        assertFootprint("........./...###.../..####...");
        // Block (2, 1) with offset (0, 5) is tile (20, 15), the same spot as pixel (400, 300).
        Npc.spawn(80, 2, 1, 0, 5, false);
        assertFootprint("........./..#####../..##.##..");
        Npc.spawn(85, 2, 1, 0, 5, false);
        assertFootprint("..#####../.#..#..#./####.####");
        Npc.spawn(111, 2, 1, 0, 5, false);
        assertFootprint("........./....#..../....#....");
        Npc.spawn(92, 2, 1, 0, 5, false);
        assertFootprint("........./........./...##....");
        // Kinds 92 and 118 give the same footprint: columns 19 and 20 of the bottom row only.
        Npc.spawn(118, 2, 1, 0, 5, false);
        assertFootprint("........./........./...##....");
    }

    @Test
    public void orderNpcsPutsKindsOf100AndMoreLastAndFindByTypeFindsThem() {
        Npc.spawn(104, 1, 1, 1, 1, false);
        Npc.spawn(3, 1, 1, 2, 2, false);
        Npc.spawn(100, 1, 1, 3, 3, false);
        Npc.spawn(5, 1, 1, 4, 4, false);
        Npc.orderNpcs();
        // The player and the two kinds below 100 make visibleCount 3, and kinds 100 and 104 come
        // after them in the array.
        assertEquals(3, Npc.visibleCount);
        assertEquals(0, Npc.npcs[0].kind);
        assertTrue(Npc.npcs[1].kind < 100 && Npc.npcs[2].kind < 100);
        assertTrue(Npc.npcs[3].kind >= 100 && Npc.npcs[4].kind >= 100);
        // findByType returns an index into npcs, or -1 when no NPC has that kind.
        assertEquals(5, Npc.npcs[Npc.findByType(5)].kind);
        assertEquals(-1, Npc.findByType(7));
    }

    @Test
    public void aWanderingNpcNeverStepsOntoAnOccupiedTile() {
        Npc player = Npc.npcs[0];
        player.tileX = 12;
        player.tileY = 12;
        // The boxed NPC at (15, 15) gets a flower on each of its four sides. The free one at (12,
        // 17) has none.
        int boxed = Npc.spawnTile(18, 15, 15);
        int free = Npc.spawnTile(18, 12, 17);
        Npc.npcs[boxed].wander = true;
        Npc.npcs[free].wander = true;
        // flowers do not block, so isWalkable stays true, yet they occupy their tiles
        Npc.spawnTile(120, 15, 14);
        Npc.spawnTile(120, 15, 16);
        Npc.spawnTile(120, 14, 15);
        Npc.spawnTile(120, 16, 15);
        Npc.orderNpcs();
        Graphics g = Image.createImage(176, 220).getGraphics();
        boolean freeMoved = false;   // a random walk may come back: look at every frame
        for (int i = 0; i < 300; i++) {
            // Each drawAll is one frame, in which a wandering NPC may move.
            Npc.drawAll(g, 0, 0);
            // The tile is encoded as x*100+y and compared with (12, 17) in one test. On this
            // 20-row map, distinct tiles give distinct numbers.
            freeMoved |= Npc.npcs[free].tileX * 100 + Npc.npcs[free].tileY != 12 * 100 + 17;
        }
        assertEquals(15, Npc.npcs[boxed].tileX);
        assertEquals(15, Npc.npcs[boxed].tileY);
        assertTrue(freeMoved);
    }

    @Test
    public void darkMapStatesHideAllButThePlayer() {
        Npc player = Npc.npcs[0];
        player.tileX = 3;
        player.tileY = 3;
        player.pixelX = 60;
        player.pixelY = 60;
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        // In state 1, everything but the player's figure is black, both near the player and far
        // away.
        GameMap.mapState = 1;
        Npc.drawAll(g, 0, 0);
        assertEquals(0, Phone.rgb(screen, 5, 15));
        assertEquals(0, Phone.rgb(screen, 150, 150));
        assertEquals(0xc82828, Phone.rgb(screen, 60 + 8, 60 + 10));   // the player's figure

        screen = Image.createImage(176, 220);
        g = screen.getGraphics();
        // In state 2, a patch around the player stays lit and the focus ring is drawn over the
        // figure.
        GameMap.mapState = 2;
        Npc.drawAll(g, 0, 0);
        assertEquals(0, Phone.rgb(screen, 5, 15));
        assertEquals(0, Phone.rgb(screen, 150, 150));
        assertEquals(0xffffff, Phone.rgb(screen, 42, 52));   // the player's surroundings stay
        assertEquals(0xc82828, Phone.rgb(screen, 60 + 8, 60 + 10));
        assertEquals(0xffff00, Phone.rgb(screen, 60 + 9, 60 + 1));   // the focus ring
    }
}
