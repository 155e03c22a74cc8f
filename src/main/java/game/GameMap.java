package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import view.ImageCache;

public final class GameMap {

    public int mapWidth;

    public int mapHeight;

    public int pixelWidth;

    public int pixelHeight;

	public byte[] tileIds;

	public byte[][] tileGrid;

	public boolean[][] mirrored;

	public boolean[][] rotated;

	private Image tileImage = null;

	private Image blockImage = null;

    public static int mapState;

    public int tilesetType = 0;

   public final void loadMap(int id)
    {
        this.tileImage = null;
        this.blockImage = null;
        System.gc();
        this.tilesetType = 0;
        mapState = 0;
        System.out.println(new StringBuffer().append("loadMapID: ").append(id).toString());
        this.loadMapFile(id);
        if(id == 0)
        {
            this.tilesetType = 0;
            this.tileImage = ImageCache.getImage("shijie");
            return;
        }
        if(id == 1)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
         if(id == 2)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
         if(id == 3)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
        if(id == 4)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
        if(id == 5)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
          if(id == 6)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
           if(id == 7)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
            if(id == 8)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
            if(id == 9)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
            if(id == 10)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
              if(id == 11)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
               if(id == 12)
        {
            this.tilesetType = 1;
            this.tileImage = ImageCache.getImage("tcun");
            return;
        }
        if(id >= 20 && id <= 29)
        {
            this.tilesetType = 2;
            this.tileImage = ImageCache.getImage("tnei");
            return;
        }
        if(id >= 30 && id <= 39 || id >= 110 && id <= 119)
        {
            this.tilesetType = 3;
            this.tileImage = ImageCache.getImage("tshen");
            return;
        }
        if(id >= 40 && id <= 49 || id >= 70 && id <= 79)
        {
            this.tilesetType = 4;
            this.tileImage = ImageCache.getImage("thun");
            this.blockImage = ImageCache.getImage("hundun");
            return;
        }
        if(id >= 50 && id <= 59 || id >= 80 && id <= 89)
        {
            this.tilesetType = 5;
            this.tileImage = ImageCache.getImage("thuo");
            this.blockImage = ImageCache.getImage("huoshan");
            return;
        }
        if(id >= 60 && id <= 69 || id >= 90 && id <= 99 || id >= 100 && id <= 109)
        {
            this.tilesetType = 6;
            this.tileImage = ImageCache.getImage("tyan");
            this.blockImage = ImageCache.getImage("yandong");
            return;
        }
    }

    public final void reset()
    {

        tileImage = null;
        blockImage = null;
        tileIds = null;
        tileGrid = (byte[][])null;
        mirrored = (boolean[][])null;
        rotated = (boolean[][])null;
        cacheCol0 = 0;
        cacheRow0 = 0;
        cacheCol1 = -1;
        cacheRow1 = -1;

    }

    public final void drawScene(Graphics g, int cx, int cy, int mcx,int mcy)
    {
        drawViewport(g,mcx,mcy);
    }
    public final void drawTiles(Graphics g)
    {
        int drewX = 0;
        int drewY = 0;
        for(int y = 0; y < mapHeight; y++)
        {
            drewX = 0;
            for(int x = 0; x < mapWidth; x++)
            {
                int i = y * mapWidth + x;
                g.setClip(drewX, drewY, 24, 24);
                int tileId = (tileIds[i] & 63) * 24;

                if((tileIds[i] & 64) == 0) {
                    g.drawImage(blockImage, drewX - tileId, drewY, 0);

                }
                else {
                    int d = blockImage.getWidth() - tileId - 24;
                    g.drawRegion(blockImage, 0, 0, blockImage.getWidth(), blockImage.getHeight(), Sprite2.getTransform(true, false), drewX - d, drewY, 0x14);


                }
                drewX += 24;
            }
            drewY += 24;
        }
        g.setClip(0, 0, 176, 220);
    }
      private static int pulseR = 0;
    private static int pulseC = 0;
    public final void drawPulse(Graphics g, int dx, int dy)
    {
        g.setColor(pulseC, 255, pulseC);
        pulseC += 25;
        pulseC %= 255;
        int tx = dx/10;
        int ty = dy/10;
        dx = dx%10;
        dy = dy%10;
        g.fillRect(tx * 24 + dx * 24/10, ty * 24 + dy * 24/10, 2, 2);
        g.drawArc(tx * 24 + dx * 24/10 - pulseR, ty * 24 + dy * 24/10 - pulseR,pulseR*2+1, pulseR*2+1, 0,360);
        pulseR++;
        if(pulseR > 25)
        {
            pulseR = 0;
        }
    }
    private static int cacheCol0;
    private static int cacheRow0;
    private static int cacheCol1 = -1;
    private static int cacheRow1 = -1;
    private static Image buffer = null;
    private static Graphics bufferGraphics = null;
    public GameMap() {
        buffer = Image.createImage(200, 200);
        bufferGraphics = buffer.getGraphics();
    }
    private void drawViewport(Graphics g, int mcx,int mcy)
    {
    	int minCol = mcx/20;             //20之类的都是瓦片大小
    	int minRow = mcy/20;
    	int maxCol = (mcx+176)/20;       // 176是屏幕大小 
    	int maxRow = (mcy+170)/20;
    	if (maxCol >= pixelWidth) {     //地图大小
    		maxCol = pixelWidth - 1;
    	}
    	if (maxRow >= pixelHeight) {
    		maxRow = pixelHeight - 1;
    	}
    	//绘制
		if (cacheCol0 != minCol || cacheCol1 != maxCol) {
			if (cacheCol0 >= minCol && cacheCol1 >= maxCol) {
				fillCache(minCol, minRow, cacheCol0 - 1, maxRow);
			} else {
				fillCache(cacheCol1 + 1, minRow, maxCol, maxRow);
			}
			cacheCol0 = minCol;
			cacheCol1 = maxCol;
		}
		if (cacheRow0 != minRow || cacheRow1 != maxRow) {
			if (cacheRow0 >= minRow && cacheRow1 >= maxRow) {
				fillCache(minCol, minRow, maxCol, cacheRow0 - 1);
			} else {
				fillCache(minCol, cacheRow1 + 1, maxCol, maxRow);
			}
			cacheRow0 = minRow;
			cacheRow1 = maxRow;
		}
		
		int x = mcx % buffer.getWidth();
		int y = mcy % buffer.getHeight();
		int dx = (mcx + 176) % buffer.getWidth();
		int dy = (mcy + 170) % buffer.getHeight();
		if (dx > x) {
			if (dy > y) {
				drawBufferBlock(g, x, y, 176, 170, 0, 0);
			} else {
				drawBufferBlock(g, x, y, 176, 170 - dy, 0, 0);
				drawBufferBlock(g, x, 0, 176, dy, 0, 170 - dy);
			}
		} else {
			if (dy > y) {
				drawBufferBlock(g, x, y, 176 - dx, 170, 0, 0);
				drawBufferBlock(g, 0, y, dx, 170, 176 - dx, 0);
			} else {
				drawBufferBlock(g, x, y, 176 - dx, 170 - dy, 0, 0);
				drawBufferBlock(g, x, 0, 176 - dx, dy, 0, 170 - dy);
				drawBufferBlock(g, 0, y, dx, 170 - dy, 176 - dx, 0);
				drawBufferBlock(g, 0, 0, dx, dy, 176 - dx, 170 - dy);
			}
		}
		g.setClip(0, 0, 176, 170);
   	
    }
	
	private void fillCache(int minCol, int minRow, int maxCol, int maxRow) {
		int x, offx, offy, tile;
		boolean m, r;
		x = minCol * 20 % buffer.getWidth();
		for (int row = minRow; row <= maxRow; row++) {
			offx = x;
			offy = row * 20 % buffer.getHeight();
			if (offy >= buffer.getHeight()) {
				offy -= buffer.getHeight();
			}
			for (int col = minCol; col <= maxCol; col++) {
				tile = tileGrid[row][col];
				m = mirrored[row][col];
				r = rotated[row][col];
				bufferGraphics.setClip(offx, offy, 20, 20);
				if (!m && !r) {
					bufferGraphics.drawImage(tileImage, offx - tile * 20,
							offy - 0, 0);
				} else {
					bufferGraphics.drawRegion(tileImage, tile * 20, 0, 20, 20,
							Sprite2.getTransform(m, r), offx,
							offy, 0);
				}
				offx += 20;
				if (offx >= buffer.getWidth()) {
					offx -= buffer.getWidth();
				}
			}
		}
	}
	
	private static void drawBufferBlock(Graphics g, int x, int y, int w, int h, int dx, int dy) {
		g.setClip(dx, dy + 10, w, h);
		g.drawImage(buffer, dx - x, dy - y + 10, 0);
	}
   	
	public final boolean isWalkable(int x, int y)
	{
		if(x < 0 || y < 0 || x >= this.pixelWidth || y >= this.pixelHeight)
		{
			return false;
		}
		int npcId;
		switch(this.tilesetType)
		{
		case 0:
			npcId = 18;
			break;
		case 1:
			npcId = 37;
			break;
		case 2:
			npcId = 11;
			break;
		case 3:
			npcId = 10;
			break;
		case 4:     
			npcId = 6;
			break;
		case 5:
			npcId = 8;
			break;
		case 6:
			npcId = 8;
			break;
		default:
			npcId = 0;
			break;
		}
		boolean isWalkable = tileGrid[(int)y][(int)x] <= npcId;
		if(!isWalkable)
		{
			return false;
		}else{
			// a visible NPC standing on the tile blocks it
			for(int i=0; i<Npc.npcCount;i++)
			{
				if(Npc.npcs[i] != null && Npc.npcs[i].drawable && Npc.npcs[i].tileX == x && Npc.npcs[i].tileY == y)
				{
					return false;
				}
			}
			return true;
		}
	}

	public final int getTile(int x, int y) {
		int t = -1;
		if ((x >= 0) && (x < this.pixelWidth) && (y >= 0) && (y < this.pixelHeight)) {
			t = tileGrid[y][x];
		}
		return t;
	}

    private void loadMapFile(int n)
    {
    	String  gpurl;
    	int   gpusub=0;
    	if(n>=20 && n<=26)
    	{
    		gpurl="/m20.m";
    		gpusub=n-20;
    	}else
    	if(n>=30&& n<=33)
    	{
    		gpurl="/m30.m";
    		gpusub=n-30;
    	}else  
    		if(n>=34&&n<=37||n>=110&&n<=111)
        	{
        		gpurl="/m30.m";
        		gpusub=3;
        	}else
        	
        		if(n==38||n==112)
        		{
        			gpurl="/m30.m";
            		gpusub=2;
        		}else	
        			if(n==39||n==113)
        	        	{
        	        		gpurl="/m30.m";
        	        		gpusub=1;
        	        	}else
        	    			if(n>=40&&n<=49)
        	    			{
        	    				gpurl="/m40.m";
        	    				gpusub=n-40;
        	    			}else
        	    	    		
        	    	    		if(n>=50&&n<=59)
        	    	    		{
        	    	    			gpurl="/m50.m";
        	    	    			gpusub=n-50;
        	    	    		}else 
        	    	    			if(n>=60&&n<=69)
        	    	    			{
        	    	    				gpurl="/m60.m";
        	    	    				gpusub=n-60;
        	    	    			}else
        	    	    				if(n>=70&&n<=79)
        	    	    				{
        	    	    					gpurl="/m40.m";
        	    	    					gpusub=n-70;
        	    	    				}else
        	    	    					if(n>=80&&n<=89)
        	    	    					{
        	    	    						gpurl="/m50.m";
        	    	    						gpusub=n-80;
        	    	    					}else
        	    	    	    	    		if(n>=90&&n<=99)
        	    	    	    	    		{
        	    	    	    	    			gpurl="/m60.m";
        	    	    	    	    			gpusub=n-90;
        	    	    	    	    		}else 
        	    	    	    	    			if(n>=100&&n<=109)
        	    	    	    	    			{
        	    	    	    	    				gpurl="/m60.m";
        	    	    	    	    				gpusub=n-100;
        	    	    	    	    			}
        	    			else
        	    				gpurl="/m" + n + ".m";  		
        	
       System.out.println("LoadFile "+gpurl);
       
       DataInputStream datainputstream = null;
        try
        {
            datainputstream = new DataInputStream("".getClass().getResourceAsStream(gpurl));
            int  num = datainputstream.readUnsignedByte();
            System.out.println("num="+num);
            tileIds = null;
            tileGrid = (byte[][])null;
            mirrored = (boolean[][])null;
            rotated = (boolean[][])null;
            System.gc();
            boolean[][] mir = new boolean[num][100];
            boolean[][] rot = new boolean[num][100];
            byte[][] tile = new byte[num][100];      //存储图块
            for(int k = 0; k < num; k++){
            	 datainputstream.readByte();
                 datainputstream.readByte();
                 datainputstream.readByte();
                 datainputstream.readByte();
            for(int m = 0; m < tile[k].length; m++)
                {
                    tile[k][m] = datainputstream.readByte();
                    if((tile[k][m] & 64) != 0)
                        mir[k][m] = true;
                    if((tile[k][m] & 128) != 0)
                        rot[k][m] = true;
                    tile[k][m] &= 0x3f;
                }
            }
            datainputstream.skip(gpusub<<1);
            
            int mapdescriptionsize = datainputstream.readUnsignedShort();
            datainputstream.skip(mapdescriptionsize);
            datainputstream.readUnsignedByte();
            datainputstream.readUnsignedByte();
            this.mapWidth = datainputstream.readUnsignedByte();             // 组成地图宽度        
            this.mapHeight = datainputstream.readUnsignedByte();
            this.pixelWidth = this.mapWidth * 10;
            this.pixelHeight = this.mapHeight * 10;
            tileIds = new byte[this.mapWidth * this.mapHeight];
            tileGrid = new byte[this.pixelHeight][this.pixelWidth];
            mirrored = new boolean[this.pixelHeight][this.pixelWidth];
            rotated = new boolean[this.pixelHeight][this.pixelWidth];
            for(int i12 = 0; i12 < tileIds.length; i12++)
            {
            	tileIds[i12] = datainputstream.readByte();	      //图块代号
            	boolean mirror = (tileIds[i12] & 64) != 0;   //是否镜像
            	byte b;
            	if((b = (byte) (tileIds[i12] & 0x3f)) >= 0)
            	{
            		int i16 = i12 / this.mapWidth * 10;
            		int i17 = i12 % this.mapWidth * 10;
            		for(int y = 0; y < 10; y++)
            		{
            			for(int x = 0; x < 10; x++)
            			{
            				this.tileGrid[i16+y][i17+x] = (mirror? tile[b][y*10+9-x]:tile[b][y*10+x]);
            				this.mirrored[i16+y][i17+x] = (mirror? !mir[b][y*10+9-x]:mir[b][y*10+x]);
            				this.rotated[i16+y][i17+x] = (mirror? rot[b][y*10+9-x]:rot[b][y*10+x]);
            			}
            		}
            	}
            }

        } catch(Exception exception) {

        }finally
        {
            try
            {
                if(datainputstream != null)
                    datainputstream.close();
            } catch(Exception e) { }
        }
    }
	
	

}
