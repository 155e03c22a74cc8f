package game;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a character or object placed in the game world.
 * Handles sprite creation, positioning, collision, and rendering.
 */
public final class Npc {

    // NPC type identifier
    public int kind = -1;

    // Tile-based coordinates (20px per tile at runtime)
    public short tileX = -1;
    public short tileY = -2;

    // Pixel-based coordinates
    public int pixelX = -1;
    public int pixelY = -1;

    // Animation sprite
    public Sprite sprite;

    // Movement flags (per-instance)
    public boolean moving = false;
    public boolean wantUp = false;
    public boolean wantDown = false;
    public boolean wantLeft = false;
    public boolean wantRight = false;

    // 0=up, 1=down, 2=left, 3=right
    public int direction = 0;
    /**
     * Starts at -1 so the first draw always differs from direction and sets the animation, even
     * when facing up (0).
     */
    private int lastDirection = -1;

    // Whether it blocks its tile; cleared for certain NPC types and on reset
    public boolean blocking = true;

    // Whether this NPC can wander
    public boolean wander = false;

    /**
     * Every spawn method writes at this index and then increments it, so entries 0..npcCount-1 are
     * filled in spawn order.
     */
    public static int npcCount;

    // Direction-to-sprite-frame mapping (0=up, 1=down, 2=left, 3=right, etc.)
    public static byte[] directionCodes = {0, 1, 2, 3, 4, 5, 6, 7};

    /**
     * Fixed capacity of 900. Callers must keep npcCount, including every type 79 blocker tile a
     * spawn adds, below this.
     */
    public static Npc[] npcs = new Npc[900];

    // Lookup grid: maps tile position -> NPC index + 1 (0 = empty)
    public static short[] grid = new short[2000];
    public static byte[] occupancy = new byte[900];

    // Max grid slot index currently in use
    public static int gridMax;

    // Frame counter for periodic grid refresh
    static int frameCounter;

    // Number of NPCs with type below 100 (sorted to the front of the array)
    public static int visibleCount;

    // Shared focus ring sprite drawn around the player
    static Sprite focusSprite = null;

    private Npc(int type) {
        kind = type;
    }

    /**
     * Remove all NPCs from the game.
     */
    public static final void removeAll() {
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i] != null) {
                npcs[i].release();
                npcs[i] = null;
            }
        }
        // visibleCount, gridMax and grid still describe the old list, so orderNpcs must run before
        // the next drawAll.
        npcCount = 0;
    }

    public final void release() {
        reset(true);
    }

    /**
     * With fullReset false the sprite reference is dropped without calling release on it. kind -1
     * makes draw skip the entry.
     */
    public final void reset(boolean fullReset) {
        if (fullReset && sprite != null) {
            sprite.release();
        }
        sprite = null;
        kind = -1;
        blocking = false;
        wander = false;
    }

    /**
     * Spawn an NPC at a specific tile position.
     *
     * @param type    NPC type ID
     * @param tx      Tile X in blocks of 10 tiles
     * @param ty      Tile Y in blocks of 10 tiles
     * @param offsetX Tile X offset within the block
     * @param offsetY Tile Y offset within the block
     * @param wanders Whether the NPC wanders
     * @return Index of the created NPC in the npcs array
     */
    public static final int spawn(int type, int tx, int ty, int offsetX, int offsetY, boolean wanders) {
        // The new NPC always lands at npcCount. Example: tx=2 with offsetX=3 gives tile 23 and
        // pixelX 460.
        int index = npcCount;

        // Calculate tile position from block and offset
        int px = tx * 10 + offsetX;
        int py = ty * 10 + offsetY;

        // Center camera on first spawned NPC if it's the player (type 0)
        if (type == 0) {
            // The camera tile snaps down to a multiple of 10, then shifts so the player sits 4
            // tiles from the left or top edge when the snap left it closer. Example: px=23 snaps
            // to 20, which is above 19, so camTileX becomes 19. px=27 keeps 20, and px=3 keeps 0
            // because px is not above 4.
            int camTileX = px / 10 * 10;
            int camTileY = py / 10 * 10;
            if (camTileX > px - 4 && px > 4) {
                camTileX = px - 4;
            }
            if (camTileY > py - 4 && py > 4) {
                camTileY = py - 4;
            }
            // Scroll is in pixels at 20 per tile, so camTileX 19 scrolls to 380.
            view.ImageCache.scrollX = camTileX * 20;
            view.ImageCache.scrollY = camTileY * 20;
            view.ImageCache.tileY = camTileY;
            view.ImageCache.tileX = camTileX;
        }

        npcs[index] = new Npc(type);
        npcs[index].tileX = (short) px;
        npcs[index].tileY = (short) py;
        npcs[index].pixelX = npcs[index].tileX * 20;
        npcs[index].pixelY = npcs[index].tileY * 20;
        npcs[index].wander = wanders;

        // Create sprite (skip types that use shared/special sprites)
        if (npcs[index].sprite == null
                && npcs[index].kind != 79
                && npcs[index].kind != 129
                && npcs[index].kind != 134
                && npcs[index].kind != 130
                && npcs[index].kind != 131) {
            // Types 79, 129, 130, 131 and 134 get no sprite. draw returns before touching sprite
            // for exactly these kinds.
            npcs[index].sprite = createSprite(type);
        }

        // The count must rise before addBlockers runs. The blocker tiles it spawns take the
        // following slots, and this NPC keeps the index returned.
        npcCount++;

        // Add blocking tiles for NPC footprint
        addBlockers(type, index);

        return index;
    }

    /**
     * Spawn an NPC with a specific facing direction.
     *
     * @param type  NPC type ID
     * @param tx    Tile X in blocks of 10 tiles
     * @param ty    Tile Y in blocks of 10 tiles
     * @param offsetX Tile X offset within the block
     * @param offsetY Tile Y offset within the block
     * @param dir   Facing direction (0=up, 1=down, 2=left, 3=right)
     * @param wanders Whether the NPC wanders
     * @return Index of the created NPC
     */
    public static final int spawnWithDirection(int type, int tx, int ty, int offsetX, int offsetY, int dir, boolean wanders) {
        int index;
        // spawn returns npcCount, which is never negative, so the direction is always applied.
        // Blockers were already placed without it.
        if ((index = spawn(type, tx, ty, offsetX, offsetY, wanders)) > -1) {
            npcs[index].direction = dir;
        }
        return index;
    }

    /**
     * Spawn an NPC at a specific pixel position (not tile-aligned for certain NPC types).
     *
     * @param type  NPC type ID
     * @param px    Pixel X position
     * @param py    Pixel Y position
     * @param dir   Facing direction
     * @param wanders Whether the NPC wanders
     * @return Index of the created NPC
     */
    public static final int spawnPixel(int type, int px, int py, int dir, boolean wanders) {
        int index = npcCount;
        npcs[index] = new Npc(type);
        // Integer division truncates, so px=45 gives tile 2.
        npcs[index].tileX = (short) (px / 20);
        npcs[index].tileY = (short) (py / 20);

        // Certain NPC types use exact pixel position; others snap to tile grid
        if (type == 103 || type == 106 || type == 120 || type == 125) {
            npcs[index].pixelX = px;
            npcs[index].pixelY = py;
        } else {
            // Snapped types draw at tileX*20, so px=45 draws at 40. The four types above keep 45.
            npcs[index].pixelX = npcs[index].tileX * 20;
            npcs[index].pixelY = npcs[index].tileY * 20;
        }

        npcs[index].wander = wanders;
        if (index > -1) {
            npcs[index].direction = dir;
        }

        if (npcs[index].sprite == null
                && npcs[index].kind != 79
                && npcs[index].kind != 129
                && npcs[index].kind != 134
                && npcs[index].kind != 130
                && npcs[index].kind != 131) {
            npcs[index].sprite = createSprite(type);
        }

        // Counted before the footprint tiles below, so they are appended after this NPC.
        npcCount++;

        // NPC 101: large tilemap prop with wide blocking footprint
        if (type == 101) {
            // These four tiles are placed for every direction. Only directions 0 to 3 add more.
            // The addBlockers call below adds nothing for type 101.
            spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY);
            spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 1);
            spawnTile(79, npcs[index].tileX, npcs[index].tileY - 1);
            spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 1);

            if (dir == 0) {
                spawnTile(79, npcs[index].tileX - 3, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 2);
            } else if (dir == 1) {
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY);
            } else if (dir == 2) {
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 5);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 4);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY + 1);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY + 2);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY + 3);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 4);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 3);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY + 1);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY + 2);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY + 3);
                spawnTile(79, npcs[index].tileX + 3, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX + 3, npcs[index].tileY - 3);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 4);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 3);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY + 1);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY + 2);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY + 3);
                spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY - 4);
                spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY - 3);
                spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY + 1);
            } else if (dir == 3) {
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY + 1);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY + 2);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY + 1);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY + 3);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY + 2);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY + 3);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 3);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY + 1);
                spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY - 1);
            }
        }

        // NPC 87: tree with special blocking
        if (type == 87) {
            // Type 87 adds tiles only for directions 0 and 2. For other directions it blocks just
            // its own tile.
            if (dir == 0) {
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 1);
            } else if (dir == 2) {
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY);
            }
        }

        // For types 87 and 101 this adds no tiles; it only leaves blocking true.
        addBlockers(type, index);
        return index;
    }

    /**
     * Mostly used for type 79 blocker tiles. Those get no sprite, never draw, keep blocking true
     * and add no further tiles, so the addBlockers call here ends the recursion.
     */
    public static final int spawnTile(int type, int tx, int ty) {
        int index = npcCount;
        npcs[index] = new Npc(type);
        npcs[index].tileX = (short) tx;
        npcs[index].tileY = (short) ty;
        npcs[index].pixelX = npcs[index].tileX * 20;
        npcs[index].pixelY = npcs[index].tileY * 20;
        npcs[index].wander = false;

        if (npcs[index].sprite == null
                && npcs[index].kind != 79
                && npcs[index].kind != 129
                && npcs[index].kind != 134
                && npcs[index].kind != 130
                && npcs[index].kind != 131) {
            npcs[index].sprite = createSprite(type);
        }

        npcCount++;
        addBlockers(type, index);
        return index;
    }

    /**
     * The types that end up non-blocking are 80 to 86 and every type from 120 up. The >=127 and
     * 135..140 tests already fall inside >=120. Each footprint tile is a separate type 79 entry
     * appended at npcCount, so a type 85 spawn uses 17 slots.
     */
    private static void addBlockers(int type, int index) {
        // Types in these ranges do not block their own tile
        if (type >= 120 || (type >= 80 && type <= 86) || type >= 127 || (type >= 135 && type <= 140)) {
            npcs[index].blocking = false;
        }

        // Types 92 and 118 fall to the final else and block only the tile to their left. Any type
        // not named below adds no tiles.
        if (type == 111) {
            // Single-tile blocker above
            spawnTile(79, npcs[index].tileX, npcs[index].tileY - 1);
        } else if (type != 92 && type != 118) {
            if (type == 80 || type == 81 || type == 83 || type == 84 || type == 86) {
                // Standard furniture: blocks left, right, above, upper-left, upper-right
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 1);

                // With this the NPC's own tile plus its blockers fill 5 columns by 2 rows.
                if (type == 80) {
                    spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY);
                    spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY);
                    spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY - 1);
                    spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY - 1);
                }

                if (type == 83 || type == 86) {
                    spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY - 1);
                }

                // With this the footprint fills 7 columns (-3..+3) by 2 rows, 14 tiles in all.
                if (type == 81) {
                    spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY);
                    spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY);
                    spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY - 1);
                    spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY - 1);
                    spawnTile(79, npcs[index].tileX - 3, npcs[index].tileY);
                    spawnTile(79, npcs[index].tileX + 3, npcs[index].tileY);
                    spawnTile(79, npcs[index].tileX - 3, npcs[index].tileY - 1);
                    spawnTile(79, npcs[index].tileX + 3, npcs[index].tileY - 1);
                }
            } else if (type == 82) {
                // Large furniture
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX - 3, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 3, npcs[index].tileY);
            } else if (type == 85) {
                // Very large furniture
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX - 3, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 3, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX - 4, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX + 4, npcs[index].tileY);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX - 3, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX + 3, npcs[index].tileY - 1);
                spawnTile(79, npcs[index].tileX, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX + 1, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX - 2, npcs[index].tileY - 2);
                spawnTile(79, npcs[index].tileX + 2, npcs[index].tileY - 2);
            }
        } else {
            // Blocks the tile to the left only
            spawnTile(79, npcs[index].tileX - 1, npcs[index].tileY);
        }
    }

    /**
     * Create a sprite instance for the given NPC type.
     *
     * @param type NPC type ID
     * @return Sprite instance, or null for non-sprite types
     */
    private static Sprite createSprite(int type) {
        // Returns null for any type not matched. Types that share a sprite name each get their own
        // new Sprite.
        Sprite sprite = null;

        if (type == 0 || type == 18) {
            sprite = new Sprite("A301");
        } else if (type == 1) {
            sprite = new Sprite("A303");
        } else if (type == 3) {
            sprite = new Sprite("A302");
        } else if (type == 2 || type == 8 || type == 12 || type == 19) {
            sprite = new Sprite("A306");
        } else if (type == 4) {
            sprite = new Sprite("A304");
        } else if (type == 6 || type == 9 || type == 13 || type == 16 || type == 17 || type == 20) {
            sprite = new Sprite("A308");
        } else if (type == 7 || type == 15) {
            sprite = new Sprite("A307");
        } else if (type == 10) {
            sprite = new Sprite("A310");
        } else if (type == 11) {
            sprite = new Sprite("A309");
        } else if (type == 14) {
            sprite = new Sprite("A305");
        } else if (type == 21) {
            sprite = new Sprite("A308");
        } else if (type == 22 || type == 23) {
            sprite = new Sprite("A304");
        } else if (type == 24 || type == 25) {
            sprite = new Sprite("A305");
        } else if (type == 5) {
            sprite = new Sprite("xizao");
        } else if (type == 30) {
            sprite = new Sprite("A302");
        } else if (type == 32) {
            sprite = new Sprite("A304");
        } else if (type == 33 || type == 36 || type == 31 || type == 35 || type == 37 || type == 41 || type == 42 || type == 40) {
            sprite = new Sprite("A311");
        } else if (type == 39) {
            sprite = new Sprite("A304");
        } else if (type == 34) {
            sprite = new Sprite("A305");
        } else if (type == 43) {
            sprite = new Sprite("A303");
        } else if (type == 44) {
            sprite = new Sprite("A304");
        } else if (type == 45 || type == 54) {
            sprite = new Sprite("A305");
        } else if (type == 46 || type == 50 || type == 52 || type == 55) {
            sprite = new Sprite("A306");
        } else if (type == 47 || type == 51 || type == 53 || type == 56) {
            sprite = new Sprite("A307");
        } else if (type == 48) {
            sprite = new Sprite("A308");
        } else if (type == 49) {
            sprite = new Sprite("A309");
        } else if (type == 38) {
            sprite = new Sprite("A302");
        } else if (type >= 57 && type <= 59) {
            sprite = new Sprite("A306");
        } else if (type == 61 || type == 62 || type == 63) {
            sprite = new Sprite("lubiao");
        } else if (type == 70 || type == 71 || type == 72) {
            sprite = new Sprite("baoxiang");
        } else if (type == 64) {
            sprite = new Sprite("qingchu");
        } else if (type >= 135 && type <= 140) {
            sprite = new Sprite("item");
        } else if (type == 87) {
            sprite = new Sprite("shu");
        } else if (type == 100) {
            sprite = new Sprite("tushan");
        } else if (type == 101) {
            sprite = new Sprite("shishan");
        } else if (type == 102) {
            sprite = new Sprite("chengshi");
        } else if (type == 103) {
            sprite = new Sprite("langan");
        } else if (type == 104) {
            sprite = new Sprite("shitou");
        } else if (type == 105) {
            sprite = new Sprite("shu4");
        } else if (type == 106) {
            sprite = new Sprite("shuibo");
        } else if (type == 107) {
            sprite = new Sprite("zhuzi2");
        } else if (type == 108) {
            sprite = new Sprite("tong");
        } else if (type == 109) {
            sprite = new Sprite("bandeng");
        } else if (type == 110) {
            sprite = new Sprite("bilu");
        } else if (type == 111) {
            sprite = new Sprite("chuang");
        } else if (type == 112) {
            sprite = new Sprite("guizi");
        } else if (type == 113) {
            sprite = new Sprite("huoba");
        } else if (type == 97) {
            sprite = new Sprite("jingzi");
        } else if (type == 95) {
            sprite = new Sprite("kaijia");
        } else if (type == 114) {
            sprite = new Sprite("wangzuo");
        } else if (type == 115) {
            sprite = new Sprite("lutou");
        } else if (type == 116) {
            sprite = new Sprite("zhutai");
        } else if (type == 117) {
            sprite = new Sprite("wuqi");
        } else if (type == 118) {
            sprite = new Sprite("zhuozi");
        } else if (type == 119) {
            sprite = new Sprite("xiaohumian");
        } else if (type == 96) {
            sprite = new Sprite("zhuzi1");
        } else if (type == 120) {
            sprite = new Sprite("hua");
        } else if (type == 121) {
            sprite = new Sprite("tuzi");
        } else if (type == 122) {
            sprite = new Sprite("songshu");
        } else if (type == 123) {
            sprite = new Sprite("xiezi");
        } else if (type == 124) {
            sprite = new Sprite("xiaochong");
        } else if (type == 125) {
            sprite = new Sprite("pao");
        } else if (type == 126) {
            sprite = new Sprite("yanwu");
        } else if (type == 127) {
            sprite = new Sprite("men");
        } else if (type == 128) {
            sprite = new Sprite("shandong");
        } else if (type == 132) {
            sprite = new Sprite("tizi");
        } else if (type == 133) {
            sprite = new Sprite("tizixia");
        } else if (type == 80) {
            sprite = new Sprite("FZ01");
        } else if (type == 81) {
            sprite = new Sprite("FZ02");
        } else if (type == 82) {
            sprite = new Sprite("FZ03");
        } else if (type == 83) {
            sprite = new Sprite("FZ04");
        } else if (type == 84) {
            sprite = new Sprite("FZ05");
        } else if (type == 85) {
            sprite = new Sprite("FZ06");
        } else if (type == 86) {
            sprite = new Sprite("FZ07");
        } else if (type == 88) {
            sprite = new Sprite("shu1");
        } else if (type == 89) {
            sprite = new Sprite("shu2");
        } else if (type == 90) {
            sprite = new Sprite("shu3");
        } else if (type == 91) {
            sprite = new Sprite("xianrenzhang");
        } else if (type == 92) {
            sprite = new Sprite("shuijing");
        } else if (type == 93) {
            sprite = new Sprite("zhuozi2");
        } else if (type == 94) {
            sprite = new Sprite("yandong1");
        }

        return sprite;
    }

    /**
     * Sort NPC array so NPCs with type >= 100 come after those with type below 100.
     */
    public static final void orderNpcs() {
        // Clear the grid
        for (int i = 0; i < grid.length; i++) {
            grid[i] = 0;
        }

        System.out.println("MAXNPC=" + npcCount);
        gridMax = 0;
        visibleCount = 0;

        // Count NPCs with type < 100
        for (int i = 0; i < npcCount; i++) {
            // visibleCount is how many kind-below-100 entries must end up at indices
            // 0..visibleCount-1. Every entry up to npcCount must be non-null here.
            if (npcs[i].kind < 100) {
                visibleCount++;
            }
        }

        // Swap NPCs with type >= 100 out of the front range
        for (int i = 0; i < visibleCount; i++) {
            // Each kind of 100 or more in the front range swaps with the first kind below 100 in
            // the back range; the count guarantees one exists. Order is not kept, but entries
            // below 100 already in front never move, so a type 0 player at index 0 stays there.
            // Example: kinds [0,101,5,102,7] with visibleCount 3 become [0,7,5,102,101].
            if (npcs[i].kind >= 100) {
                for (int j = visibleCount; j < npcCount; j++) {
                    if (npcs[j].kind < 100) {
                        Npc temp = npcs[j];
                        npcs[j] = npcs[i];
                        npcs[i] = temp;
                        break;
                    }
                }
            }
        }

        // Resetting the counter makes drawAll rebuild the grid on each of its next three frames.
        frameCounter = 0;
        System.out.println("OrderNPCs: MAXNPCMASK=" + visibleCount
                + "; MAXNPC=" + npcCount);
    }

    /**
     * Rebuild the tile lookup grid based on NPC positions.
     */
    private static void updateGrid() {
        // Clear the grid
        for (int i = 0; i < grid.length; i++) {
            grid[i] = 0;
        }

        gridMax = 0;

        // Only the front range, kinds below 100, enters the grid. Kinds 100 and up are drawn
        // separately by drawAll.
        for (int i = 0; i < visibleCount; i++) {
            // Only include NPCs within the visible tile range
            if (npcs[0] != null
                    && npcs[i] != null
                    && npcs[i].tileY >= view.ImageCache.tileY - 1
                    && npcs[i].tileY < npcs[0].tileY + 9
                    && npcs[i].tileX >= view.ImageCache.tileX - 3
                    && npcs[i].tileX < npcs[0].tileX + 9) {

                // Each slot is row-major with 20 columns: tile (3,2) maps to 2*20+3 = 43. The grid
                // stores index+1, so 0 means empty. A tileX outside 0..19 lands in a neighbouring
                // row's slots.
                int gridIndex = npcs[i].tileY * 20 + npcs[i].tileX;

                // Occupied slots are probed forward one at a time, so NPCs sharing a tile are all
                // kept. At the last slot the probe stops and overwrites that slot.
                while (grid[gridIndex] > 0) {
                    gridIndex++;
                    if (gridIndex >= grid.length) {
                        gridIndex--;
                        break;
                    }
                }

                grid[gridIndex] = (short) (i + 1);

                if (gridMax < gridIndex) {
                    gridMax = gridIndex;
                }
            }
        }
    }

    /**
     * Find the first NPC matching a given type.
     *
     * @param type NPC type ID to search for
     * @return Index of the NPC, or -1 if not found
     */
    public static final int findByType(int type) {
        // Returns the first match in the current array order, which orderNpcs can change.
        int found = -1;
        for (int i = 0; i < npcCount; i++) {
            if (npcs[i] != null && npcs[i].kind == type) {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Draw all NPCs on screen with collision checking for wandering NPCs.
     *
     * @param g   Graphics context
     * @param scrollX Camera scroll X (pixel)
     * @param scrollY Camera scroll Y (pixel)
     */
    public static final void drawAll(Graphics g, int scrollX, int scrollY) {
        int currentIdx = 0;

        // Draw NPCs with type >= 100 first
        for (int i = visibleCount; i < npcCount; i++) {
            // Kinds 100 and up are drawn first, beneath everything from the grid. This range test
            // uses the camera tileX - 1, while updateGrid uses tileX - 3.
            if (npcs[i].tileY >= view.ImageCache.tileY - 1
                    && npcs[i].tileY < npcs[0].tileY + 9
                    && npcs[i].tileX >= view.ImageCache.tileX - 1
                    && npcs[i].tileX < npcs[0].tileX + 9) {
                npcs[i].draw(g, scrollX, scrollY);
            }
        }

        // Refresh grid on the first three frames, then every other frame
        if (frameCounter > 2) {
            // Rebuilds happen at frameCounter 0, 1 and 2, then only at even values 4, 6, 8 and so
            // on. Frames in between reuse the previous grid and its positions.
            if (frameCounter % 2 == 0) {
                updateGrid();
            }
        } else {
            updateGrid();
        }
        frameCounter++;

        // Draw normal NPCs using the grid
        for (int i = 0; i <= gridMax; i++) {
            // Walking slots in ascending order draws rows from top to bottom, so an NPC lower on
            // the map is painted over one above it.
            if (grid[i] <= 0) continue;

            int npcIndex = grid[i] - 1;
            // The NPC is drawn before its wander decision, so a move requested here starts on its
            // next draw.
            npcs[npcIndex].draw(g, scrollX, scrollY);

            // Handle wandering NPCs with random movement
            if (npcs[npcIndex].wander) {
                // Only results 0 to 3 pick a direction. Any other value leaves nextX and nextY at
                // -1, and both switches below do nothing.
                int randomDir = view.ImageCache.randomInt(0, 100);
                int nextX = -1;
                int nextY = -1;

                switch (randomDir) {
                    case 0:
                        nextX = npcs[npcIndex].tileX;
                        nextY = npcs[npcIndex].tileY - 1;
                        break;
                    case 1:
                        nextX = npcs[npcIndex].tileX;
                        nextY = npcs[npcIndex].tileY + 1;
                        break;
                    case 2:
                        nextX = npcs[npcIndex].tileX - 1;
                        nextY = npcs[npcIndex].tileY;
                        break;
                    case 3:
                        nextX = npcs[npcIndex].tileX + 1;
                        nextY = npcs[npcIndex].tileY;
                        break;
                }

                // Check if the target tile is occupied
                boolean blocked = false;
                // The target is checked only against other NPC tiles, including type 79 blocker
                // tiles, whatever their blocking flag. Map walkability is tested later in draw.
                // The scan stops at the first null entry. During a half-step an NPC's tileX and
                // tileY still name the tile it is leaving.
                for (int j = 0; j < npcCount && npcs[j] != null; j++) {
                    if (nextX == npcs[j].tileX && nextY == npcs[j].tileY) {
                        blocked = true;
                        break;
                    }
                }

                // Move the NPC if not blocked
                if (!blocked) {
                    switch (randomDir) {
                        case 0:
                            npcs[npcIndex].wantUp = true;
                            break;
                        case 1:
                            npcs[npcIndex].wantDown = true;
                            break;
                        case 2:
                            npcs[npcIndex].wantLeft = true;
                            break;
                        case 3:
                            npcs[npcIndex].wantRight = true;
                            break;
                    }
                }
            }
        }

        // Handle map state overlay (e.g., black background for specific map states)
        if (GameMap.mapState == 1) {
            // Map state 1 blacks out 240x240 below the 10 px top band, then repaints only npcs[0].
            g.setColor(0);
            g.fillRect(0, 10, 240, 240);
            // Re-draw player (first NPC) on top of the black background
            npcs[0].draw(g, scrollX, scrollY);
        } else if (GameMap.mapState == 2) {
            // Black out everything except the area around the player
            g.setColor(0);
            // Map state 2 leaves open a 3x3 tile window from tileX-1..tileX+1 and
            // tileY-1..tileY+1. The rectangles use the player's tile with no scroll offset.
            // Example at tile (4,4): x 60..120, y 70..130 stays open.
            g.fillRect(0, 10, 20 * (npcs[0].tileX + 2), 20 * (npcs[0].tileY - 1));
            g.fillRect(
                    20 * (npcs[0].tileX + 2),
                    10,
                    20 * (8 - npcs[0].tileX - 2),
                    20 * (npcs[0].tileY + 2));
            g.fillRect(
                    0,
                    20 * (npcs[0].tileY - 1) + 10,
                    20 * (npcs[0].tileX - 1),
                    20 * (8 - npcs[0].tileY + 1));
            g.fillRect(
                    20 * (npcs[0].tileX - 1),
                    20 * (npcs[0].tileY + 2) + 10,
                    20 * (8 - npcs[0].tileX + 1),
                    20 * (8 - npcs[0].tileY + 1));

            // Draw focus ring around the player
            if (focusSprite == null) {
                // Created on first use and shared afterwards. The draw position adds 10 to reach
                // the centre of the player's tile and another 10 for the top band.
                focusSprite = new Sprite("focus");
            }
            focusSprite.draw(g, 20 * npcs[0].tileX + 10, 20 * npcs[0].tileY + 10 + 10);
            focusSprite.advance();
        }
    }

    /**
     * Draw this NPC and handle movement animation.
     *
     * @param g   Graphics context
     * @param sx  Camera scroll X
     * @param sy  Camera scroll Y
     */
    private void draw(Graphics g, int sx, int sy) {
        // Skip drawing for removed or invisible types
        if (kind < 0 || kind == 79
                || kind == 130 || kind == 131 || kind == 129 || kind == 134) {
            // Returning here keeps the sprite-less kinds from reaching sprite. Kind -1 marks an
            // entry that was reset.
            return;
        }

        // Movement handling: start a new tile move if not currently moving
        if (!moving) {
            // A tile step takes two draws of 10 px each. This frame starts it and the next frame
            // completes it; only then do tileX and tileY change. Facing changes even when the
            // target is not walkable, and the request flag is cleared either way. At most one
            // request is acted on per frame, checked in the order up, down, left, right.
            if (wantUp) {
                direction = 0;
                if (view.ImageCache.map.isWalkable(tileX, tileY - 1)) {
                    pixelY -= 10;
                    moving = true;
                }
                wantUp = false;
            } else if (wantDown) {
                direction = 1;
                if (view.ImageCache.map.isWalkable(tileX, tileY + 1)) {
                    pixelY += 10;
                    moving = true;
                }
                wantDown = false;
            } else if (wantLeft) {
                direction = 2;
                if (view.ImageCache.map.isWalkable(tileX - 1, tileY)) {
                    pixelX -= 10;
                    moving = true;
                }
                wantLeft = false;
            } else if (wantRight) {
                direction = 3;
                if (view.ImageCache.map.isWalkable(tileX + 1, tileY)) {
                    pixelX += 10;
                    moving = true;
                }
                wantRight = false;
            }

            // Update sprite animation when direction changes
            if (direction != lastDirection) {
                // directionCodes maps direction 0..3 to animations 0..3.
                sprite.setAnim(directionCodes[direction], true);
            }

            // Special animation for items (types 135-140)
            if (kind >= 135 && kind <= 140) {
                // Items replace the facing animation on every idle frame: 0 for type 135 up to 5
                // for type 140.
                sprite.setAnim(kind - 135, true);
            }

            lastDirection = direction;
        } else {
            // Complete the move: update tile positions
            if (direction == 0) {
                // Second half of the step: tile and pixel both advance. Example: tileY 5 at pixelY
                // 100 moving up gives 90 on the first draw, then tileY 4 and pixelY 80.
                tileY--;
                pixelY -= 10;
            } else if (direction == 1) {
                tileY++;
                pixelY += 10;
            } else if (direction == 2) {
                tileX--;
                pixelX -= 10;
            } else if (direction == 3) {
                tileX++;
                pixelX += 10;
            }
            moving = false;
        }

        // Draw shadow for NPC types below 60
        if (kind < 60) {
            // The shadow is a 16x8 ellipse, 4 px in from the tile's left edge and 12 px into the
            // tile below the 10 px top band.
            g.setColor(0);
            g.fillArc(
                    pixelX - sx + 4,
                    pixelY - sy + 10 + 12,
                    16,
                    8,
                    0,
                    360);
        }

        // Draw sprite
        sprite.draw(g, pixelX - sx, pixelY - sy + 10);
        // The animation advances once per draw, so it only runs while the NPC is drawn.
        sprite.advance();
    }
}
