/*
 * Holds sprite data loaded from resources: an image, rectangles cut from it, frames built from
 * several placed rectangles, and animation sequences of 16-bit values. load reads the image once
 * and parses the binary file through readData. drawFrame then composes a frame by drawing each
 * part clipped to its rectangle, combining whole-sprite and per-part mirror and flip into a MIDP
 * transform. copy gives a new instance sharing the same arrays and image, and release drops them.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {

    /**
     * Four shorts per rectangle: image x, image y, width and height; rectangle r starts at index
     * r*4.
     */
    public short[] rects;

    /**
     * For each frame, four shorts per part: rectangle index, flag bits (1 mirror, 2 flip), x
     * offset and y offset.
     */
    public short[][] frames;

    /**
     * For each animation, a sequence of 16-bit values; the drawing code here does not read them.
     */
    public short[][] indices;

    private Image image;

    /**
     * Mirror alone is horizontal and flip alone maps to TRANS_MIRROR_ROT180, a vertical flip; both
     * together equal a 180-degree rotation.
     */
    public static final int getTransform(boolean mirror, boolean flip)
    {
        if(mirror)
        {
            if(flip)
                return javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
            else
                return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
        }
        if(flip)
            return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
        else
            return javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }

    /**
     * The image is created only while image is null, so a second load keeps the earlier picture
     * until release clears it; the data arrays are always replaced.
     */
    public final void load(String name, String imageName)
        throws Exception
    {
        if(image == null)
        {
            image = Image.createImage("/" + imageName + ".png");
        }
        String path = "/" + name + ".bin";
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
        readData(stream);
        stream.close();
    }

    private void readData(DataInputStream stream)
        throws Exception
    {
        // Flag bits 1, 2, 4 and 8 make rectangle x, y, width and height signed shorts instead of
        // unsigned bytes. 0x10 and 0x20 do the same for part offsets, which otherwise are signed
        // bytes, and 0x40 does it for part counts.
        short flags = stream.readShort();
        int rectCount = stream.readUnsignedShort();
        rects = new short[rectCount * 4];
        for(int r = 0; r < rectCount; r++)
        {
            rects[r * 4] = (short)((flags & 1) != 0 ? stream.readShort() : stream.readUnsignedByte());
            rects[r * 4 + 1] = (short)((flags & 2) != 0 ? stream.readShort() : stream.readUnsignedByte());
            rects[r * 4 + 2] = (short)((flags & 4) != 0 ? stream.readShort() : stream.readUnsignedByte());
            rects[r * 4 + 3] = (short)((flags & 8) != 0 ? stream.readShort() : stream.readUnsignedByte());
        }

        // Frame and animation counts are unsigned bytes, so each is at most 255.
        int frameCount = stream.readUnsignedByte();
        frames = new short[frameCount][];
        for(int f = 0; f < frameCount; f++)
        {
            int partCount;
            if((flags & 0x40) != 0)
                partCount = stream.readShort();
            else
                partCount = stream.readUnsignedByte();
            frames[f] = new short[partCount * 4];
            for(int p = 0; p < partCount; p++)
            {
                int pos = p << 2;
                frames[f][pos] = (short)stream.readUnsignedByte();
                frames[f][++pos] = stream.readByte();
                if((flags & 0x10) != 0)
                    frames[f][++pos] = stream.readShort();
                else
                    frames[f][++pos] = stream.readByte();
                if((flags & 0x20) != 0)
                    frames[f][++pos] = stream.readShort();
                else
                    frames[f][++pos] = stream.readByte();
            }

        }

        int animationCount = stream.readUnsignedByte();
        indices = new short[animationCount][];
        for(int a = 0; a < animationCount; a++)
        {
            int length = stream.readUnsignedByte();
            indices[a] = new short[length];
            for(int s = 0; s < length; s++)
            {
                // Stored low byte first: low 0x34 and high 0x12 give 0x1234, which is 4660.
                int low = stream.readUnsignedByte();
                int high = stream.readUnsignedByte();
                indices[a][s] = (short)((high << 8) + low);
            }

        }

    }

    public final void release()
    {
        indices = null;
        frames = null;
        rects = null;
        image = null;
    }

    public final void draw(Graphics g, int x, int y, int frame)
    {
        drawFrame(g, x, y, false, false, frame);
    }


        /**
         * frame must be a valid index into frames; when frame or rectangle data is missing, the
         * whole image is drawn at (x, y) instead.
         */
        public final void drawFrame(Graphics graphics, int x, int y, boolean mirror, boolean flip, int frame)
    {

        if(image == null)
            return;
        if(frames != null && rects != null && frames[frame] != null)
        {
            short parts[] = frames[frame];
            for(int part = 0; part < parts.length; part += 4)
            {
                int rect = (parts[part] & 0xffff) << 2;
                int partFlags = parts[part + 1] & 0xffff;
                int imageX = rects[rect];
                int imageY = rects[rect + 1];
                short width = rects[rect + 2];
                short height = rects[rect + 3];
                boolean partMirror = mirror ^ (partFlags & 1) != 0;
                boolean partFlip = flip ^ (partFlags & 2) != 0;
                int drawX;
                // Mirroring the whole sprite reflects each part's offset about x, and flipping
                // reflects it about y.
                if(mirror)
                    drawX = x - parts[part + 2];
                else
                    drawX = x + parts[part + 2];
                int drawY;
                if(flip)
                    drawY = y - parts[part + 3];
                else
                    drawY = y + parts[part + 3];
                // A mirrored part's right edge sits at the reflected offset, so it shifts left by
                // its width. Because drawRegion transforms the whole image, the source moves to
                // image width - x - width; a 100-pixel image and a 20-wide part at x 10 read from
                // x 70.
                if(partMirror)
                {
                    drawX -= width;
                    imageX = image.getWidth() - imageX - width;
                }
                if(partFlip)
                {
                    drawY -= height;
                    imageY = image.getHeight() - imageY - height;
                }
                int transform = getTransform(partMirror, partFlip);
                // skip parts that lie completely outside the 176x220 screen
                if(drawY + height >= 0 && drawX + width >= 0 && drawX < 176 && drawY < 220)
                {
                    graphics.setClip(drawX, drawY, width, height);
                    if(transform == javax.microedition.lcdui.game.Sprite.TRANS_NONE)
                    {
                        graphics.drawImage(image, drawX - imageX, drawY - imageY, Graphics.TOP | Graphics.LEFT);

                    } else
                    {
                        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, drawX - imageX, drawY - imageY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // Resets the clip to the full 176x220 screen after all parts are drawn.
            graphics.setClip(0, 0, 176, 220);

        } else
        {
            int transform;
            if((transform = getTransform(mirror, flip)) == javax.microedition.lcdui.game.Sprite.TRANS_NONE)
                graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            else
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The copy shares the arrays and image instead of duplicating them, so changes to their
     * contents show in both; release on one nulls only that instance's references.
     */
    public final Sprite2 copy()
    {
        Sprite2 sprite2 = new Sprite2();
        sprite2.rects = rects;
        sprite2.frames = frames;
        sprite2.indices = indices;
        sprite2.image = image;
        return sprite2;
    }
}
