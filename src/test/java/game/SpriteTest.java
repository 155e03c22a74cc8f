/*
 * Tests sprites. It checks that sprite data is shared by name through a cache and dropped on
 * release, that a negative animation number draws mirrored, and that copies share data. It also
 * covers how advance, step and setFrame count ticks and frames. Drawing is checked by reading
 * pixels back from a 176 by 220 image cleared to black first.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import view.Phone;

public class SpriteTest {

    static {
        Phone.start();
    }

    private final Image screen = Image.createImage(176, 220);
    private final Graphics g = screen.getGraphics();

    @Test
    public void aSpriteLoadsIsSharedThroughTheCacheAndReleaseDropsIt() {
        Sprite first = new Sprite("A301");
        Sprite second = new Sprite("A301");
        // Two sprites with one name get the same rects array, so the data is loaded once and
        // shared.
        assertSame(first.data.rects, second.data.rects);
        // A301 has 16 rect entries, 8 frames and 4 animation indices.
        assertEquals(4 * 4, first.data.rects.length);
        assertEquals(8, first.data.frames.length);
        assertEquals(4, first.data.indices.length);
        // Release clears this sprite's data and drops the shared entry. A new A301 sprite then
        // loads a fresh rects array, while the second sprite keeps and still draws the old one.
        first.release();
        assertNull(first.data);
        assertNotSame(second.data.rects, new Sprite("A301").data.rects);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        second.setAnim(3, true);   // the other sprite still draws
        second.draw(g, 50, 100);
        assertEquals(0xffffff, Phone.rgb(screen, 52 + 13, 96 + 9));
    }

    @Test
    public void aNegativeAnimationIsDrawnMirrored() {
        Sprite sprite = new Sprite("A301");
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        sprite.setAnim(3, true);   // facing right: the white mark on the right
        sprite.draw(g, 50, 100);
        assertEquals(0xffffff, Phone.rgb(screen, 52 + 13, 96 + 9));
        assertEquals(0, Phone.rgb(screen, 52 + 1, 96 + 9));
        // -3 selects animation 3 and sets mirrored, and animIndex stays positive.
        sprite.setAnim(-3, false);
        assertEquals(3, sprite.animIndex);
        assertTrue(sprite.mirrored);
        sprite.draw(g, 50, 10);   // the part ends 2 pixels left of x, its mark now on the left
        assertEquals(0xffffff, Phone.rgb(screen, 32 + 2, 6 + 9));
        assertEquals(0xc82828, Phone.rgb(screen, 32 + 8, 6 + 9));
        assertEquals(0, Phone.rgb(screen, 32 + 15, 6 + 9));

        // A copy shares the rects and keeps the animation, frame and mirroring.
        Sprite copy = sprite.copy();
        assertSame(sprite.data.rects, copy.data.rects);
        assertEquals(3, copy.animIndex);
        assertEquals(sprite.frame, copy.frame);
        assertTrue(copy.mirrored);

        Sprite many = new Sprite("rects130", "A301");   // its one part uses rect 129, the facing-right picture
        many.copy().release();   // a copy has no key of its own: the cache and the sprite stay whole
        assertNotNull(new Sprite("rects130", "A301").data.indices);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        many.draw(g, 50, 100);
        assertEquals(0xffffff, Phone.rgb(screen, 52 + 13, 96 + 9));
    }

    @Test
    public void advanceLoopsStepPlaysOnceAndSetFrameStopsAtTheLast() {
        Sprite ring = new Sprite("focus");   // animation 0: frame 0, then frame 1, three ticks each
        for (int i = 0; i < 3; i++) {
            ring.advance();
        }
        // Three advances move from frame 0 to frame 1, and three more wrap back to frame 0, so
        // advance loops.
        assertEquals(1, ring.frame);
        for (int i = 0; i < 3; i++) {
            ring.advance();
        }
        assertEquals(0, ring.frame);

        ring.setAnim(0, true);
        // totalTicks is 6: two frames of three ticks each.
        assertEquals(6, ring.totalTicks);
        for (int i = 0; i < 5; i++) {
            // step returns true for five ticks and false on the sixth. It then stops on the last
            // frame instead of looping.
            assertTrue(ring.step());
        }
        assertFalse(ring.isFinished());
        assertFalse(ring.step());
        assertTrue(ring.isFinished());
        assertEquals(1, ring.frame);

        ring.setAnim(0, true);
        // A frame past the end is held at the last frame, 1, with frameTicks reading 3.
        ring.setFrame(5);
        assertEquals(1, ring.frame);
        assertEquals(3, ring.frameTicks);
    }
}
