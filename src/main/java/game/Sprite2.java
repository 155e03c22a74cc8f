package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {

    public short[] rects;

    public short[][] frames;

    public short[][] indices;

    private Image image;

    public static final int getTransform(boolean z, boolean z1)
    {
        if(z)
        {
            if(z1)
                return 3;
            else
                return 2;
        }
        if(z1)
            return 1;
        else
            return 0;
    }

    public final void load(String s, String s1)
        throws Exception
    {
        if(image == null)
        {
            image = Image.createImage(new StringBuffer().append("/").append(s1).append(".png").toString());
        }
        String s2 = new StringBuffer().append("/").append(s).append(".bin").toString();
        DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(s2));
        readData(datainputstream);
        datainputstream.close();
    }

    private void readData(DataInputStream datainputstream)
        throws Exception
    {
        short word0 = datainputstream.readShort();
        int i = datainputstream.readUnsignedShort();
        rects = new short[i * 4];
        for(int j = 0; j < i; j++)
        {
            rects[j * 4] = (short)((word0 & 1) != 0 ? datainputstream.readShort() : datainputstream.readUnsignedByte());
            rects[j * 4 + 1] = (short)((word0 & 2) != 0 ? datainputstream.readShort() : datainputstream.readUnsignedByte());
            rects[j * 4 + 2] = (short)((word0 & 4) != 0 ? datainputstream.readShort() : datainputstream.readUnsignedByte());
            rects[j * 4 + 3] = (short)((word0 & 8) != 0 ? datainputstream.readShort() : datainputstream.readUnsignedByte());
        }

        int k = datainputstream.readUnsignedByte();
        frames = new short[k][];
        for(int l = 0; l < k; l++)
        {
            int i1;
            if((word0 & 0x40) != 0)
                i1 = datainputstream.readShort();
            else
                i1 = datainputstream.readUnsignedByte();
            frames[l] = new short[i1 * 4];
            for(int j1 = 0; j1 < i1; j1++)
            {
                int k1 = j1 << 2;
                frames[l][k1] = (short)datainputstream.readUnsignedByte();
                frames[l][++k1] = (short)datainputstream.readByte();
                if((word0 & 0x10) != 0)
                    frames[l][++k1] = datainputstream.readShort();
                else
                    frames[l][++k1] = (short)datainputstream.readByte();
                if((word0 & 0x20) != 0)
                    frames[l][++k1] = datainputstream.readShort();
                else
                    frames[l][++k1] = (short)datainputstream.readByte();
            }

        }

        int l1 = datainputstream.readUnsignedByte();
        indices = new short[l1][];
        for(int i2 = 0; i2 < l1; i2++)
        {
            int j2 = datainputstream.readUnsignedByte();
            indices[i2] = new short[j2];
            for(int k2 = 0; k2 < j2; k2++)
            {
                int l2 = datainputstream.readUnsignedByte();
                int i3 = datainputstream.readUnsignedByte();
                indices[i2][k2] = (short)((i3 << 8) + l2);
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

    public final void draw(Graphics g, int i, int j, int k)
    {
        drawFrame(g, i, j, false, false, k);
    }


        public final void drawFrame(Graphics graphics, int i, int j, boolean z, boolean z1, int k)
    {

        if(image == null)
            return;
        if(frames != null && rects != null && frames[k] != null)
        {
            short aword0[] = frames[k];
            for(int l = 0; l < aword0.length; l += 4)
            {
                int i1 = (aword0[l] & 0xffff) << 2;
                int j1 = aword0[l + 1] & 0xffff;
                int k1 = rects[i1];
                int l1 = rects[i1 + 1];
                short word0 = rects[i1 + 2];
                short word1 = rects[i1 + 3];
                boolean flag = z ^ (j1 & 1) != 0;
                boolean flag1 = z1 ^ (j1 & 2) != 0;
                int i2;
                if(z)
                    i2 = i - aword0[l + 2];
                else
                    i2 = i + aword0[l + 2];
                int j2;
                if(z1)
                    j2 = j - aword0[l + 3];
                else
                    j2 = j + aword0[l + 3];
                if(flag)
                {
                    i2 -= word0;
                    k1 = image.getWidth() - k1 - word0;
                }
                if(flag1)
                {
                    j2 -= word1;
                    l1 = image.getHeight() - l1 - word1;
                }
                int j11 = getTransform(flag, flag1);
                // skip parts that lie completely outside the 176x220 screen
                if(j2 + word1 >= 0 && i2 + word0 >= 0 && i2 < 176 && j2 < 220)
                {
                    graphics.setClip(i2, j2, word0, word1);
                    if(j11 == 0)
                    {
                        graphics.drawImage(image, i2 - k1, j2 - l1, 20);

                    } else
                    {
                        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), j11, i2 - k1, j2 - l1, 0x14);
                    }
                }
            }

            graphics.setClip(0, 0, 176, 220);

        } else
        {
            int k2;
            if((k2 = getTransform(z, z1)) == 0)
                graphics.drawImage(image, i, j, 20);
            else
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), k2, i, j, 0x14);
        }
    }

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
