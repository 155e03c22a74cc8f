/*
 * Plays frame animations for one on-screen object whose frame data lives in a Sprite2 kept in a
 * static cache by key. The first load of a key creates and caches the Sprite2, and later loads of
 * that key take a copy of it. setAnim selects a sequence and resets the timing. advance loops the
 * sequence, while step stops on its last frame; draw hands the current frame to the Sprite2. Each
 * sequence entry packs a frame number in its low 10 bits and a duration in ticks in bits 10-15.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
    public int           type             = 0;      // 精灵类型
    public Sprite2       data;                // 共享的精灵数据
    public int           animIndex;          // 当前播放的动画索引
    protected boolean    finished;         // 当前动画是否播放完成标志
    protected int        frameIndex;         // 当前动画帧索引 (在动画帧序列中的位置)
    public int           frame;            // 当前显示的贴图帧索引
    public int           totalTicks;         // 当前动画总时长 (Tick数)
    public int          frameTicks;          // 当前帧已播放时间 (Tick数)
    protected boolean    mirrored;         // 水平翻转标志
    protected boolean    flipped;            // 垂直翻转标志
    public boolean       active = true; // 活动标志
    protected int        prevAnimIndex;          // 上一动画索引
    protected int        posX;              // 屏幕X坐标
    protected int        posY;              // 屏幕Y坐标
    /**
     * Cache key this sprite loaded with; release uses it to drop the cache entry.
     */
    private String key;
    /**
     * Shared by all sprites and maps each key to its Sprite2.
     */
    private static Hashtable cache = new Hashtable();

    public Sprite() {
    }

    public Sprite(String path) {
        this(path, path);
    }

    public Sprite(String key, String imageName) {
        this.type = 0;
        try {
            // A failed load is swallowed and data may stay null, which is why the other methods
            // check data before use.
            this.load(key, imageName);
        } catch (Exception e) {}  // leave data as null
        this.animIndex = 0;
    }

    /**
     * Removing the key means the next load of that key builds a fresh Sprite2 instead of copying
     * this one.
     */
    public final void release()
    {
        if (this.data != null) {
            this.data.release();
        }
        this.data = null;
        if (this.key != null) {
            cache.remove(this.key);
        }
    }

    private void load(String key, String imageName) throws Exception
    {
        // The first sprite to load a key keeps the cached object itself, while later sprites get
        // copies.
        Sprite2 cached = (Sprite2) cache.get(key);
        if (cached != null) {
            this.data = cached.copy();
        } else {
            if (this.data == null) {
                this.data = new Sprite2();
                this.data.load(key, imageName);
                cache.put(key, this.data);
            }
        }
        this.key = key;
    }
    // 设置当前动画
    public final void setAnim(int anim, boolean force)
    {
        // Without force, a call for the current animation does nothing, so the running frame
        // continues.
        if (!force && this.animIndex == anim) return;
        // A negative value plays the same sequence mirrored; for example, -3 plays sequence 3
        // flipped horizontally.
        if (anim < 0) {
            anim = -anim;
            this.mirrored = true;
        } else {
            this.mirrored = false;
        }
        this.prevAnimIndex = this.animIndex;
        this.animIndex = anim;
        this.frameIndex = 0;
        this.frame = 0;
        this.totalTicks = 0;
        this.frameTicks = 0;
        this.finished = false;
        if (this.data != null && this.data.indices != null) {
            if (this.data.indices[this.animIndex] != null) {
                this.frame = this.data.indices[this.animIndex][this.frameIndex] & 1023;
                for (int i = 0; i < this.data.indices[this.animIndex].length; i++) {
                    // Sums each entry's upper six bits; for example, entry 0x0C05 is frame 5
                    // lasting 3 ticks.
                    this.totalTicks += (this.data.indices[this.animIndex][i] & 0xffff) >> 10;
                }
                return;
            }
        }
    }

    public final void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }
    // 判断当前动画是否播放完毕
    public final boolean isFinished() {
        return this.finished;
    }
    // 设置当前帧索引
    public final void setFrame(int frame)
    {
        if (this.data == null || this.data.indices == null || this.data.indices[this.animIndex] == null)
            return;
        // Values past the end are clamped to the last frame.
        if (frame >= this.data.indices[this.animIndex].length) {
            frame = this.data.indices[this.animIndex].length - 1;
        }
        this.frameIndex = frame;
        this.frame = this.data.indices[this.animIndex][this.frameIndex] & 1023;
        // frameTicks starts at the frame's full duration, so the next advance or step moves on to
        // the following frame.
        this.frameTicks = (this.data.indices[this.animIndex][this.frameIndex] & 0xffff) >> 10;
    }
    // 更新动画帧
    public final void advance()
    {
        if (this.data == null || this.data.indices == null || this.data.indices[this.animIndex] == null) {
            return;
        }
        this.frameTicks += 1;
        // A frame with duration d stays for d calls, and a duration of 0 or 1 moves on at every
        // call.
        if (this.frameTicks < (this.data.indices[this.animIndex][this.frameIndex] & 0xffff) >> 10) {
            return;
        }
        this.frameIndex += 1;
        // Wraps to the first frame; finished stays true until setAnim resets it.
        if (this.frameIndex >= this.data.indices[this.animIndex].length) {
            this.finished = true;
            this.frameIndex = 0;
        }
        this.frame = this.data.indices[this.animIndex][this.frameIndex] & 1023;
        this.frameTicks = 0;
    }

    public final boolean step()
    {
        if (this.data == null || this.data.indices == null || this.data.indices[this.animIndex] == null) {
            return false;
        }
        this.frameTicks += 1;
        if (this.frameTicks < (this.data.indices[this.animIndex][this.frameIndex] & 0xffff) >> 10) {
            return true;
        }
        this.frameIndex += 1;
        if (this.frameIndex >= this.data.indices[this.animIndex].length) {
            this.finished = true;
            // Steps back so the last frame stays shown, and because frameTicks is not reset, every
            // later call also returns false.
            this.frameIndex -= 1;
            return false;
        }
        this.frame = this.data.indices[this.animIndex][this.frameIndex] & 1023;
        this.frameTicks = 0;
        return true;
    }
    // 将当前帧绘制到 Canvas 指定位置
    public final void draw(Graphics g, int x, int y)
    {
        if (this.data != null) {
            this.data.drawFrame(g, x, y, this.mirrored, this.flipped, this.frame);
            // Resets the clip to a 176 by 220 rectangle at the origin, so any clip set while
            // drawing the frame does not limit later drawing.
            g.setClip(0, 0, 176, 220);
        }
    }
    public final void draw(Graphics g) {
        draw(g, this.posX, this.posY);
    }

    public final Sprite copy()
    {
        // totalTicks, position and key are not copied, so releasing the clone does not remove the
        // cache entry.
        Sprite clone = new Sprite();
        clone.type = this.type;
        clone.data = this.data != null ? this.data.copy() : null;
        clone.animIndex = this.animIndex;
        clone.finished = this.finished;
        clone.frameIndex = this.frameIndex;
        clone.frame = this.frame;
        clone.frameTicks = this.frameTicks;
        clone.mirrored = this.mirrored;
        clone.flipped = this.flipped;
        clone.active = this.active;
        clone.prevAnimIndex = this.prevAnimIndex;
        return clone;
    }

}
