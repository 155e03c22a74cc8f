/*
 * Loads a tile map chosen by a numeric id from a resource file. It expands the map's 10x10-tile
 * blocks into per-tile index, mirror and flip grids, then draws the visible part through a
 * scrolling cache. loadMap first calls loadMapFile, which fills blockIds, tileGrid, mirrored and
 * flipped, and then picks tilesetType and the tile strip image from the id. drawScene renders
 * through drawViewport, which repaints only newly exposed 20-pixel tiles into a static 200x200
 * wrap-around buffer and copies it to a 176x170 area 10 pixels below the top of the screen.
 * isWalkable and getTile answer tile queries against the same grids, and reset clears them so the
 * next draw refills the whole buffer.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import view.ImageCache;

public final class GameMap {

    /**
     * Width in blocks as read from the map file; each block spans 10 tiles, so widthInTiles is ten
     * times this.
     */
    public int mapWidth;

    public int mapHeight;

    public int widthInTiles;

    public int heightInTiles;

	/**
	 * One byte per block in row-major order over mapWidth: the low 6 bits pick the block and bit 6
	 * (value 64) marks it mirrored.
	 */
	public byte[] blockIds;

	/**
	 * Tile indices indexed [row][column], each 0 to 63 after the flag bits are masked off; the
	 * index selects a 20-pixel-wide cell of tileImage.
	 */
	public byte[][] tileGrid;

	/**
	 * Per-tile horizontal mirror flag, already combined with the block's own mirror bit at load
	 * time.
	 */
	public boolean[][] mirrored;

	public boolean[][] flipped;

	/**
	 * Horizontal strip of 20x20 tiles chosen by loadMap; tile n starts at x = n*20.
	 */
	private Image tileImage = null;

	/**
	 * Strip of 24-pixel-wide block pictures read only by drawTiles; loadMap sets it only for
	 * tileset types 4, 5 and 6.
	 */
	private Image blockImage = null;

    public static int mapState;

    /**
     * Set by loadMap from the id to a value from 0 to 6; isWalkable uses it to pick the walkable
     * tile limit.
     */
    public int tilesetType = 0;

   /**
    * Drops both images and requests garbage collection before reading, so the old images and the
    * new grids are not held at once. Ids that match none of the branches below, such as 15 or 120,
    * keep tilesetType 0 and leave tileImage null.
    */
   public final void loadMap(int id)
    {
        this.tileImage = null;
        this.blockImage = null;
        System.gc();
        this.tilesetType = 0;
        mapState = 0;
        System.out.println("loadMapID: " + id);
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
        // These ranges also load blockImage, which drawTiles needs.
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

    /**
     * The grids stay null until loadMap refills them, so drawing or isWalkable must not run before
     * that. Setting cacheCol1 and cacheRow1 to -1, below cacheCol0 and cacheRow0, makes the next
     * drawViewport treat every column and row as new.
     */
    public final void reset()
    {

        tileImage = null;
        blockImage = null;
        blockIds = null;
        tileGrid = null;
        mirrored = null;
        flipped = null;
        cacheCol0 = 0;
        cacheRow0 = 0;
        cacheCol1 = -1;
        cacheRow1 = -1;

    }

    /**
     * Only the pixel scroll offsets are used; tileX and tileY are ignored.
     */
    public final void drawScene(Graphics g, int tileX, int tileY, int scrollX,int scrollY)
    {
        drawViewport(g,scrollX,scrollY);
    }
    /**
     * Draws every block of the map as one 24x24 picture from blockImage, starting at the screen
     * origin without scrolling, so blockImage must be loaded; the clip is reset to the full
     * 176x220 screen at the end.
     */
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
                // Block n occupies x = n*24 in the strip; for example, id 3 gives 72.
                int blockX = (blockIds[i] & 63) * 24;

                if((blockIds[i] & 64) == 0) {
                    g.drawImage(blockImage, drewX - blockX, drewY, 0);

                }
                else {
                    // Drawing the whole strip mirrored moves block n to x = width - n*24 - 24, and
                    // the image is offset so that spot lands in the clipped cell; a 240-pixel
                    // strip and block 3 give 240 - 72 - 24 = 144.
                    int mirroredX = blockImage.getWidth() - blockX - 24;
                    g.drawRegion(blockImage, 0, 0, blockImage.getWidth(), blockImage.getHeight(), Sprite2.getTransform(true, false), drewX - mirroredX, drewY, Graphics.TOP | Graphics.LEFT);


                }
                drewX += 24;
            }
            drewY += 24;
        }
        g.setClip(0, 0, 176, 220);
    }
      private static int pulseR = 0;
    private static int pulseC = 0;
    /**
     * Marks a point given in tenths of a 24-pixel cell with a 2x2 dot and an expanding circle;
     * radius and colour are static and advance on each call, so calling it once per frame animates
     * it.
     */
    public final void drawPulse(Graphics g, int dx, int dy)
    {
        // Green stays at 255 while red and blue rise by 25 per call modulo 255: 0, 25, ..., 250,
        // then 20.
        g.setColor(pulseC, 255, pulseC);
        pulseC += 25;
        pulseC %= 255;
        // Example: dx = 57 gives cell 5 and remainder 7, so x = 5*24 + 7*24/10 = 120 + 16 = 136.
        int tx = dx/10;
        int ty = dy/10;
        dx = dx%10;
        dy = dy%10;
        g.fillRect(tx * 24 + dx * 24/10, ty * 24 + dy * 24/10, 2, 2);
        // The arc's box is centred on the dot with side 2*pulseR+1, so the circle grows from
        // radius 0 to 25 and then restarts.
        g.drawArc(tx * 24 + dx * 24/10 - pulseR, ty * 24 + dy * 24/10 - pulseR,pulseR*2+1, pulseR*2+1, 0,360);
        pulseR++;
        if(pulseR > 25)
        {
            pulseR = 0;
        }
    }
    /**
     * Inclusive tile column and row range already painted into buffer, shared by all instances;
     * col1 and row1 start at -1 so the first draw treats everything as new.
     */
    private static int cacheCol0;
    private static int cacheRow0;
    private static int cacheCol1 = -1;
    private static int cacheRow1 = -1;
    /**
     * Wrap-around cache holding 10x10 tiles of 20 pixels: tile (row, col) lives at (col*20 % 200,
     * row*20 % 200), so scrolling repaints only newly exposed tiles.
     */
    private static Image buffer = null;
    private static Graphics bufferGraphics = null;
    /**
     * Each new instance allocates a fresh buffer that replaces the one shared by all instances.
     */
    public GameMap() {
        buffer = Image.createImage(200, 200);
        bufferGraphics = buffer.getGraphics();
    }
    private void drawViewport(Graphics g, int scrollX,int scrollY)
    {
    	// Example: scrollX = 30 gives columns 1 to 206/20 = 10, which is ten columns or 200 pixels
    	// and exactly the buffer width; the 170-pixel height likewise yields at most 10 rows.
    	int minCol = scrollX/20;             //20之类的都是瓦片大小
    	int minRow = scrollY/20;
    	int maxCol = (scrollX+176)/20;       // 176是屏幕大小 
    	int maxRow = (scrollY+170)/20;
    	// Clamping keeps fillCache inside tileGrid at the right and bottom edges.
    	if (maxCol >= widthInTiles) {     //地图大小
    		maxCol = widthInTiles - 1;
    	}
    	if (maxRow >= heightInTiles) {
    		maxRow = heightInTiles - 1;
    	}
    	//绘制
		if (cacheCol0 != minCol || cacheCol1 != maxCol) {
			// When the left edge moved left without the right edge growing, only the new columns
			// on the left are painted; otherwise the columns past the old right edge are. Both
			// cases cover all visible rows.
			if (cacheCol0 >= minCol && cacheCol1 >= maxCol) {
				fillCache(minCol, minRow, cacheCol0 - 1, maxRow);
			} else {
				fillCache(cacheCol1 + 1, minRow, maxCol, maxRow);
			}
			// Recorded only after filling, so the comparison above still sees the previous range.
			cacheCol0 = minCol;
			cacheCol1 = maxCol;
		}
		// The same choice for rows, painted across the new column range.
		if (cacheRow0 != minRow || cacheRow1 != maxRow) {
			if (cacheRow0 >= minRow && cacheRow1 >= maxRow) {
				fillCache(minCol, minRow, maxCol, cacheRow0 - 1);
			} else {
				fillCache(minCol, cacheRow1 + 1, maxCol, maxRow);
			}
			cacheRow0 = minRow;
			cacheRow1 = maxRow;
		}
		
		// x, y and dx, dy are the buffer positions of the view's top-left and bottom-right edges;
		// when the right edge is not past the left one, the view wraps past the buffer edge and is
		// drawn in pieces. Example: scrollX = 30 gives x = 30 and dx = 6, so buffer columns 30 to
		// 199 fill screen x 0 to 169 and buffer columns 0 to 5 fill 170 to 175.
		int x = scrollX % buffer.getWidth();
		int y = scrollY % buffer.getHeight();
		int dx = (scrollX + 176) % buffer.getWidth();
		int dy = (scrollY + 170) % buffer.getHeight();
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
				// Both axes wrap, so four pieces are drawn, one from each corner region of the
				// buffer.
				drawBufferBlock(g, x, y, 176 - dx, 170 - dy, 0, 0);
				drawBufferBlock(g, x, 0, 176 - dx, dy, 0, 170 - dy);
				drawBufferBlock(g, 0, y, dx, 170 - dy, 176 - dx, 0);
				drawBufferBlock(g, 0, 0, dx, dy, 176 - dx, 170 - dy);
			}
		}
		g.setClip(0, 0, 176, 170);
   	
    }
	
	/**
	 * Paints the inclusive tile range into buffer at wrapped positions; a range whose max is below
	 * its min paints nothing. Plain tiles are drawn by offsetting the whole strip under a 20x20
	 * clip, and the others through drawRegion with the matching transform.
	 */
	private void fillCache(int minCol, int minRow, int maxCol, int maxRow) {
		int x, offx, offy, tile;
		boolean mirror, flip;
		// Example: column 12 starts at 240 % 200 = 40.
		x = minCol * 20 % buffer.getWidth();
		for (int row = minRow; row <= maxRow; row++) {
			offx = x;
			offy = row * 20 % buffer.getHeight();
			if (offy >= buffer.getHeight()) {
				offy -= buffer.getHeight();
			}
			for (int col = minCol; col <= maxCol; col++) {
				tile = tileGrid[row][col];
				mirror = mirrored[row][col];
				flip = flipped[row][col];
				bufferGraphics.setClip(offx, offy, 20, 20);
				if (!mirror && !flip) {
					bufferGraphics.drawImage(tileImage, offx - tile * 20,
							offy, 0);
				} else {
					bufferGraphics.drawRegion(tileImage, tile * 20, 0, 20, 20,
							Sprite2.getTransform(mirror, flip), offx,
							offy, 0);
				}
				// Stepping by 20 and wrapping at the buffer width gives col*20 % 200 for each
				// following column.
				offx += 20;
				if (offx >= buffer.getWidth()) {
					offx -= buffer.getWidth();
				}
			}
		}
	}
	
	/**
	 * Copies the w-by-h buffer rectangle at (x, y) to screen (dx, dy + 10) by clipping to the
	 * target and offsetting the whole buffer, which places the map 10 pixels below the top of the
	 * screen.
	 */
	private static void drawBufferBlock(Graphics g, int x, int y, int w, int h, int dx, int dy) {
		g.setClip(dx, dy + 10, w, h);
		g.drawImage(buffer, dx - x, dy - y + 10, 0);
	}
   	
	/**
	 * Coordinates outside the map are not walkable. Inside, a tile is walkable when its index is
	 * at most the current tileset's limit and no blocking NPC stands on it; in tileset 1, tile 37
	 * passes and 38 does not, and the default limit 0 admits only tile 0.
	 */
	public final boolean isWalkable(int x, int y)
	{
		if(x < 0 || y < 0 || x >= this.widthInTiles || y >= this.heightInTiles)
		{
			return false;
		}
		int walkableLimit;
		switch(this.tilesetType)
		{
		case 0:
			walkableLimit = 18;
			break;
		case 1:
			walkableLimit = 37;
			break;
		case 2:
			walkableLimit = 11;
			break;
		case 3:
			walkableLimit = 10;
			break;
		case 4:     
			walkableLimit = 6;
			break;
		case 5:
			walkableLimit = 8;
			break;
		case 6:
			walkableLimit = 8;
			break;
		default:
			walkableLimit = 0;
			break;
		}
		boolean isWalkable = tileGrid[y][x] <= walkableLimit;
		if(!isWalkable)
		{
			return false;
		}else{
			// a blocking NPC standing on the tile blocks it
			for(int i=0; i<Npc.npcCount;i++)
			{
				if(Npc.npcs[i] != null && Npc.npcs[i].blocking && Npc.npcs[i].tileX == x && Npc.npcs[i].tileY == y)
				{
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Returns -1 outside the map, otherwise the tile index at column x, row y.
	 */
	public final int getTile(int x, int y) {
		int t = -1;
		if ((x >= 0) && (x < this.widthInTiles) && (y >= 0) && (y < this.heightInTiles)) {
			t = tileGrid[y][x];
		}
		return t;
	}

    /**
     * Several ids share one file and differ only by sub-map index. Ids outside the listed ranges,
     * such as 0 to 12, read the file named after the id with sub-map 0. Any exception while
     * reading is caught and dropped, leaving whichever grids were set before it.
     */
    private void loadMapFile(int id)
    {
    	String  fileName;
    	int   subMap=0;
    	if(id>=20 && id<=26)
    	{
    		fileName="/m20.m";
    		subMap=id-20;
    	}else
    	if(id>=30&& id<=33)
    	{
    		fileName="/m30.m";
    		subMap=id-30;
    	}else  
    		if(id>=34&&id<=37||id>=110&&id<=111)
        	{
        		fileName="/m30.m";
        		subMap=3;
        	}else
        	
        		if(id==38||id==112)
        		{
        			fileName="/m30.m";
            		subMap=2;
        		}else	
        			if(id==39||id==113)
        	        	{
        	        		fileName="/m30.m";
        	        		subMap=1;
        	        	}else
        	    			if(id>=40&&id<=49)
        	    			{
        	    				fileName="/m40.m";
        	    				subMap=id-40;
        	    			}else
        	    	    		
        	    	    		if(id>=50&&id<=59)
        	    	    		{
        	    	    			fileName="/m50.m";
        	    	    			subMap=id-50;
        	    	    		}else 
        	    	    			if(id>=60&&id<=69)
        	    	    			{
        	    	    				fileName="/m60.m";
        	    	    				subMap=id-60;
        	    	    			}else
        	    	    				if(id>=70&&id<=79)
        	    	    				{
        	    	    					fileName="/m40.m";
        	    	    					subMap=id-70;
        	    	    				}else
        	    	    					if(id>=80&&id<=89)
        	    	    					{
        	    	    						fileName="/m50.m";
        	    	    						subMap=id-80;
        	    	    					}else
        	    	    	    	    		if(id>=90&&id<=99)
        	    	    	    	    		{
        	    	    	    	    			fileName="/m60.m";
        	    	    	    	    			subMap=id-90;
        	    	    	    	    		}else 
        	    	    	    	    			if(id>=100&&id<=109)
        	    	    	    	    			{
        	    	    	    	    				fileName="/m60.m";
        	    	    	    	    				subMap=id-100;
        	    	    	    	    			}
        	    			else
        	    				fileName="/m" + id + ".m";  		
        	
       System.out.println("LoadFile "+fileName);
       
       DataInputStream stream = null;
        try
        {
            stream = new DataInputStream("".getClass().getResourceAsStream(fileName));
            // Layout: a block count, then for each block 4 ignored bytes and 100 tile bytes in 10
            // rows of 10, then a table of 2-byte offsets indexed by sub-map.
            int  blockCount = stream.readUnsignedByte();
            System.out.println("num="+blockCount);
            // Old grids are released before the new arrays are allocated, which lowers peak
            // memory.
            blockIds = null;
            tileGrid = null;
            mirrored = null;
            flipped = null;
            System.gc();
            boolean[][] blockMirrored = new boolean[blockCount][100];
            boolean[][] blockFlipped = new boolean[blockCount][100];
            byte[][] blockTiles = new byte[blockCount][100];      //存储图块
            for(int k = 0; k < blockCount; k++){
            	 stream.readByte();
                 stream.readByte();
                 stream.readByte();
                 stream.readByte();
            for(int m = 0; m < blockTiles[k].length; m++)
                {
                    blockTiles[k][m] = stream.readByte();
                    // Bit 6 marks a mirrored tile and bit 7 a flipped one; sign extension of the
                    // byte keeps bit 7 testable with 128. The 0x3f mask then leaves the tile
                    // index, 0 to 63.
                    if((blockTiles[k][m] & 64) != 0)
                        blockMirrored[k][m] = true;
                    if((blockTiles[k][m] & 128) != 0)
                        blockFlipped[k][m] = true;
                    blockTiles[k][m] &= 0x3f;
                }
            }
            // Each table entry is 2 bytes, so sub-map n skips 2n bytes; the offset read there
            // counts from just after that entry.
            stream.skip(subMap<<1);
            
            int subMapOffset = stream.readUnsignedShort();
            stream.skip(subMapOffset);
            // Two bytes ahead of the size are read and discarded.
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            this.mapWidth = stream.readUnsignedByte();             // 组成地图宽度        
            this.mapHeight = stream.readUnsignedByte();
            // Example: 3 by 2 blocks give a 30 by 20 tile grid.
            this.widthInTiles = this.mapWidth * 10;
            this.heightInTiles = this.mapHeight * 10;
            blockIds = new byte[this.mapWidth * this.mapHeight];
            tileGrid = new byte[this.heightInTiles][this.widthInTiles];
            mirrored = new boolean[this.heightInTiles][this.widthInTiles];
            flipped = new boolean[this.heightInTiles][this.widthInTiles];
            for(int i = 0; i < blockIds.length; i++)
            {
            	blockIds[i] = stream.readByte();	      //图块代号
            	boolean mirror = (blockIds[i] & 64) != 0;   //是否镜像
            	byte block;
            	if((block = (byte) (blockIds[i] & 0x3f)) >= 0)
            	{
            		// Block i sits at block row i / mapWidth and block column i % mapWidth;
            		// multiplying by 10 gives its top-left tile.
            		int top = i / this.mapWidth * 10;
            		int left = i % this.mapWidth * 10;
            		for(int y = 0; y < 10; y++)
            		{
            			for(int x = 0; x < 10; x++)
            			{
            				// A mirrored block reads each row right to left, so tile x takes
            				// source column 9 - x. Each tile's own mirror flag is inverted so the
            				// picture stays mirrored, while flip flags are copied unchanged.
            				this.tileGrid[top+y][left+x] = (mirror? blockTiles[block][y*10+9-x]:blockTiles[block][y*10+x]);
            				this.mirrored[top+y][left+x] = (mirror? !blockMirrored[block][y*10+9-x]:blockMirrored[block][y*10+x]);
            				this.flipped[top+y][left+x] = (mirror? blockFlipped[block][y*10+9-x]:blockFlipped[block][y*10+x]);
            			}
            		}
            	}
            }

        } catch(Exception exception) {

        }finally
        {
            try
            {
                if(stream != null)
                    stream.close();
            } catch(Exception e) { }
        }
    }
	
	

}
