package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import view.ImageCache;
import view.Phone;

public class GameMapTest {

    private GameMap map;
    private Image screen;
    private Graphics g;

    @Before
    public void start() {
        // Each test starts from a fresh start map 1 with only the player.
        Phone.start();
        map = ImageCache.map;
        screen = Image.createImage(176, 220);
        g = screen.getGraphics();
    }

    // {tileset type, width, height} of map id in the shipped files: sub-map k of m20, m30, m50
    // and m60 is k + 1 blocks wide, and so is m40's from sub-map 2 on
    private static int[] expected(int id) {
        // Ids 0-12: tileset 0 for id 0, 1 for the rest; only map 1 is 2 by 2 blocks.
        if (id <= 12) {
            return new int[] {id == 0 ? 0 : 1, id == 1 ? 2 : 1, id == 1 ? 2 : 1};
        }
        if (id >= 114) {
            return new int[] {3, 1, 1};
        }
        if (id >= 110) {
            // For example, 111 reads as 37.
            id += 36 - 110;   // 110-113 read the sub-maps of 36-39
        }
        int sub = id % 10;
        // The tens digit picks the tileset: 20s are 2, 30s are 3, 40s and 70s are 4, 50s and 80s
        // are 5, and the rest are 6.
        int type = id < 30 ? 2 : id < 40 ? 3 : id < 50 || id >= 70 && id < 80 ? 4
                : id < 60 || id >= 80 && id < 90 ? 5 : 6;
        if (id >= 27 && id <= 29) {
            return new int[] {2, 1, 1};
        }
        if (id >= 34 && id <= 39) {
            // 34-37 are four blocks wide, 38 is three and 39 is two.
            return new int[] {3, id <= 37 ? 4 : 41 - id, 1};
        }
        if (type == 4 && sub < 2) {
            // Sub-maps 0 and 1 of m40 and m70 are 2x1 and 3x2 blocks. Example: 41 is 3x2 blocks,
            // which is 30x20 tiles.
            return new int[] {4, sub + 2, sub + 1};
        }
        return new int[] {type, sub + 1, 1};
    }

    @Test
    public void everyMapIdLoadsItsSubMapAndTilesetKeepsItsBoundAndDraws() {
        // Indexed by tileset type: the highest walkable tile number. The next number blocks.
        int[] bounds = {18, 37, 11, 10, 6, 8, 8};
        for (int id = 0; id <= 119; id++) {
            // Ids 13-19 are not checked.
            if (id > 12 && id < 20) {
                continue;
            }
            // Reset so nothing of the previous map is left in the grid or the buffer.
            map.reset();
            map.loadMap(id);
            int[] want = expected(id);
            assertEquals("type of " + id, want[0], map.tilesetType);
            assertEquals("width of " + id, want[1], map.mapWidth);
            assertEquals("height of " + id, want[2], map.mapHeight);
            map.drawScene(g, 0, 0, 0, 0);
            // tileGrid is indexed [y][x], while isWalkable takes (x, y).
            map.tileGrid[1][1] = (byte) bounds[want[0]];
            map.tileGrid[1][2] = (byte) (bounds[want[0]] + 1);
            assertTrue("bound of " + id, map.isWalkable(1, 1));
            assertFalse("above the bound of " + id, map.isWalkable(2, 1));
        }
    }

    @Test
    public void loadMapPicksFileSubMapAndTilesetById() {
        int[] ids = {41, 71};
        for (int i = 0; i < ids.length; i++) {
            map.loadMap(ids[i]);
            // 41 and 71 read the same layout, 3x2 blocks of 10 tiles.
            assertEquals(30, map.widthInTiles);
            assertEquals(20, map.heightInTiles);
            // block 1 below left: a wall of mirrored tiles on its left, a light floor beside it
            assertEquals(7, map.getTile(0, 10));
            // mirrored is indexed [y][x] like tileGrid.
            assertTrue(map.mirrored[10][0]);
            assertEquals(1, map.getTile(1, 10));
            // block 1 mirrored, top middle: the wall on its right, its mirror flags flipped
            assertEquals(7, map.getTile(19, 0));
            assertFalse(map.mirrored[0][19]);
            assertEquals(1, map.getTile(18, 0));
            assertEquals(0, map.getTile(10, 0));
            assertTrue(map.mirrored[0][10]);
        }
    }

    @Test
    public void isWalkableHonoursTheTilesetBoundTheEdgesAndNpcs() {
        // The start map uses tileset 1, whose bound is 37.
        map.tileGrid[5][1] = 37;
        map.tileGrid[5][2] = 38;
        assertTrue(map.isWalkable(1, 5));
        assertFalse(map.isWalkable(2, 5));
        map.loadMap(41);
        map.tileGrid[12][12] = 6;
        assertTrue(map.isWalkable(12, 12));
        assertFalse(map.isWalkable(0, 10));   // tile 7
        assertFalse(map.isWalkable(-1, 12));
        assertFalse(map.isWalkable(12, -1));
        assertFalse(map.isWalkable(30, 12));
        assertFalse(map.isWalkable(12, 20));
        // The last tile inside a 30x20 map.
        assertTrue(map.isWalkable(29, 19));
        Npc.spawnTile(3, 14, 12);
        assertFalse(map.isWalkable(14, 12));
        Npc.spawnTile(120, 16, 12);   // a flower does not block
        assertTrue(map.isWalkable(16, 12));
    }

    // The colour of map pixel (x, y) as the tilesets paint it
    private int colour(int x, int y) {
        // Tiles are 20 pixels square.
        int tile = map.getTile(x / 20, y / 20);
        if (map.tilesetType == 1) {
            return tile == 38 ? 0x5a5a5a : tile == 1 ? 0xc8b464 : 0x28a028;
        }
        return tile == 7 ? 0x1e1e3c : tile == 1 ? 0xa08c6e : 0x786450;
    }

    private void assertScene(int scrollX, int scrollY) {
        map.drawScene(g, scrollX / 20, scrollY / 20, scrollX, scrollY);
        // The scene fills 176x170 pixels starting at screen row 10.
        int[] pixels = new int[176 * 170];
        screen.getRGB(pixels, 0, 176, 0, 10, 176, 170);
        for (int y = 0; y < 170; y++) {
            for (int x = 0; x < 176; x++) {
                // Only RGB is compared, because getRGB also returns alpha.
                if (colour(scrollX + x, scrollY + y) != (pixels[y * 176 + x] & 0xffffff)) {
                    fail("wrong colour at " + x + "," + y + " scrolled to " + scrollX + "," + scrollY);
                }
            }
        }
    }

    @Test
    public void drawSceneDrawsTheTilesWhereTheScrollPutsThemAndResetLetsTheNextMapIn() {
        assertScene(0, 0);
        assertScene(30, 0);
        assertScene(150, 130);
        // The largest scroll on map 1 (400x400 pixels): 400 - 176 = 224 and 400 - 170 = 230.
        assertScene(224, 230);   // past the wrap of the 200-pixel buffer
        assertScene(95, 40);
        assertScene(0, 0);
        map.reset();   // then the next map is drawn, not the old one left in the buffer
        map.loadMap(41);
        assertScene(0, 0);
        assertScene(213, 97);
        // The largest scroll on map 41 (600x400 pixels): 600 - 176 = 424 and 400 - 170 = 230.
        assertScene(424, 230);
    }

    @Test
    public void drawTilesAndDrawPulseShowTheOverviewAndThePlayer() {
        map.loadMap(41);
        map.drawTiles(g);
        // The overview draws each block as a 24-pixel cell, so block (bx, by) starts at bx * 24,
        // by * 24.
        assertEquals(0x786450, Phone.rgb(screen, 12, 12));   // block 0
        assertEquals(0x786450, Phone.rgb(screen, 24 + 2, 12));   // block 1 mirrored: its stripe on the right
        assertEquals(0x1e1e3c, Phone.rgb(screen, 24 + 22, 12));
        assertEquals(0x1e1e3c, Phone.rgb(screen, 48 + 12, 12));   // block 2
        assertEquals(0x1e1e3c, Phone.rgb(screen, 2, 24 + 12));   // block 1: its stripe on the left
        assertEquals(0x786450, Phone.rgb(screen, 22, 24 + 12));
        map.loadMap(55);   // six rooms, each block picture the room's floor inside its wall
        map.drawTiles(g);
        assertEquals(0x3c1e14, Phone.rgb(screen, 5 * 24, 12));
        assertEquals(0x8c3c1e, Phone.rgb(screen, 5 * 24 + 12, 12));
        map.loadMap(103);
        map.drawTiles(g);
        assertEquals(0x28281e, Phone.rgb(screen, 3 * 24 + 23, 12));
        assertEquals(0x6e6e5a, Phone.rgb(screen, 3 * 24 + 12, 12));

        Npc player = Npc.npcs[0];
        player.tileX = 15;
        player.tileY = 5;
        map.drawPulse(g, player.tileX, player.tileY);
        // Tile (15, 5) lies in block (1, 0), whose cell centre is (36, 12). Only the green channel
        // is checked.
        assertEquals(0x00ff00, Phone.rgb(screen, 24 + 12, 12) & 0x00ff00);
        assertEquals(0x00ff00, Phone.rgb(screen, 24 + 13, 13) & 0x00ff00);
    }
}
