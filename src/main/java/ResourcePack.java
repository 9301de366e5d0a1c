/*
 * Loads a packed binary layout resource that lists image paths, a shared table of x/y pairs and a
 * set of cells, then draws any cell into a Graphics clip. load must run first: it parses the
 * stream into offsets and cells, sets per-tile layer bits on the cell chosen as main, and calls
 * buildImages to turn the listed paths into images according to the pack type. A cell is either a
 * tile grid or a list of placed image pieces, and every size, position and source point it holds
 * is an index into offsets rather than a raw value. paint reads cells and offsets through the
 * private getters and hands each visible rectangle to drawClipped, which cuts it out of its source
 * image.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourcePack
{        
    /**
     * In load, 2 gives .pixels paths and every other value gives .png paths; buildImages acts only
     * on 0, 1 and 2.
     */
    private byte type;
    
    private Image[] images;
    /**
     * Per source image, the tiles cut by buildImages for pack type 1, in row-major order.
     */
    private Image[][] tileImages;
    /**
     * Per source image for pack type 2: row 0 holds width and height, row 1 the packed 16-bit
     * pixels.
     */
    private short[][][] pixelData;
                        
    /**
     * Shared table of x/y pairs; cells store indices into it instead of coordinates or sizes.
     */
    private short[][] offsets;
    private String[] imagePaths;
    
    /**
     * Per cell: row 0 is a header whose first entry is the kind (1 grid, 2 pieces) followed by
     * offset indices; row 1 holds the tile or piece records.
     */
    private short[][][] cells;
    
    private DataInputStream stream;
    
    private int spriteCount;
    private int totalFrames;
    
    /**
     * Cell whose grid tiles carry a third slot for layer bits; its tile size also sets the slice
     * size in buildImages.
     */
    private int mainIndex;
        
    private short tileWidth;
    private short tileHeight;
                                                      
    public ResourcePack(final byte type)
    {
        this.type = type;
    }
    
    public final void release()
    {
        images = null;
        offsets = null;
        cells = null;
        tileImages = null;
        imagePaths = null;
        
        System.gc();
    }
    
    /**
     * Parses the resource named by filename. total counts all frame records and numSprites the
     * cell records that come first; the remainder, at most 15, are layer records folded into the
     * main cell. Errors are caught and printed, not passed to the caller.
     */
    public final void load(String filename, 
                           int total, 
                           int numSprites,
                           int mainIndex) 
    {
        try
        {                
        	// Checked before any field is set, so bad arguments leave earlier state untouched; the
        	// cap of 15 keeps every layer bit set below within bits 0 to 14 of a short.
        	if ((total - numSprites) > 15 || 
                mainIndex >= numSprites || 
        		total < 0 || 
                numSprites < 0 || 
                mainIndex < 0)
            {
        		throw new IllegalArgumentException();
            }
            
            this.mainIndex = mainIndex;
            this.totalFrames = total;
            this.spriteCount = numSprites;
            
            stream = new DataInputStream(
                getClass().getResourceAsStream(filename));
            
            // The first 10 bytes of the header are not read.
            stream.skipBytes(10);
            // The path count is one unsigned byte, so there are at most 255 paths.
            short len = readByte(stream); // get the number of image paths
            
                        
            imagePaths = new String[len];
            for(int i = 0 ; i < len; i++)
            {
                String path = "";
                
                // Each path record is one skipped byte, a length byte, six skipped bytes, then
                // that many 16-bit little-endian characters.
                stream.skipBytes(1);
                short pathLength = readByte(stream);
                stream.skipBytes(6);
                
                for (int j = 0; j < pathLength; j++)
                {
                    path = path + (char) readShort(stream); 
                }
                
                // The extension follows the pack type; the leading slash makes the path absolute
                // for getResourceAsStream.
                switch(type)
                {                	
	                case 2:
	                {
	                	imagePaths[i] = "/" + path + ".pixels";   
	                	break;
	                }
	                default:
	                {
	                	imagePaths[i] = "/" + path + ".png";   
	                	break;
	                }
                }                                                 
            }
                                    
            // Offset table: a 16-bit count, then an x short and a y short per entry.
            offsets = new short[readShort(stream)][2];
            for (int i = 0; i < offsets.length; i++)
            {
                offsets[i][0] = readShort(stream);
                offsets[i][1] = readShort(stream);
            }
            
            stream.skip(1);
                        
            cells = new short[spriteCount][][];
            
            for (int i = 0; i < spriteCount; i++)            
            {                
                // Only the high nibble of the kind byte picks the layout: 0x2_ is a tile grid and
                // 0x4_ a piece list; any other value leaves both rows of cells[i] null.
                short kind = readByte(stream);
                
                cells[i] = new short[2][];
                
                //如果是图片机文件
                if ((kind & 0xf0) == 0x20)
                {
                    cells[i][0] = new short[4];                                        
                    cells[i][0][0] = 1; // type 1 means image file
                    
                    // offset indices of base position, tile size and grid size
                    short v = 0;
                    // Header slots 1 to 3 are offset indices of the base position, the tile size
                    // and the grid size.
                    for (v = 0; v < 3; v++)                    
                    {                        
                        cells[i][0][v + 1] = readShort(stream);                        
                    }
                    
                    // Each tile record is a skipped byte, an image index byte (255 marks an empty
                    // tile when painting) and an offset index for the source point.
                    short tileCount = readShort(stream);
                    if (i == mainIndex)
                    {
                        cells[i][1] = new short[tileCount * 3];
                        int index = 0;
                        
                        for (v = 0; v < tileCount; v++)
                        {                            
                            stream.skip(1);                            
                            cells[i][1][index++] = readByte(stream);                            
                            cells[i][1][index++] = readShort(stream);                            
                            // Only the main cell keeps this third slot, starting at 0, where the
                            // layer loop below sets bits.
                            cells[i][1][index++] = 0;
                        }
                    }
                    else
                    {
                        cells[i][1] = new short[tileCount * 2];
                        int index = 0;
                        
                        for (v = 0; v < tileCount; v++)
                        {                            
                            stream.skip(1);                            
                            cells[i][1][index++] = readByte(stream);                            
                            cells[i][1][index++] = readShort(stream);
                        }
                    }
                }
                //如果图片文件是切图拼接的
                else if ((kind & 0xf0) == 0x40)
                {
                	// Header slots 1 and 2 hold two offset indices; only slot 1, the base
                	// position, is read back.
                	cells[i][0] = new short[3];
                    cells[i][0][0] = 2; // type 2 means mod file
                    
                    for (int v = 0; v < 2; v++)
                    {
                        cells[i][0][v + 1] = readShort(stream);
                    }
                    
                    // Each piece record is a skipped byte, the image index, then offset indices
                    // for its position relative to the base, its source point in the image and its
                    // size.
                    short pieceCount = readShort(stream);
                    cells[i][1] = new short[pieceCount * 4];
                    
                    int index = 0;
                                        
                    for (int v = 0; v < pieceCount; v++)
                    {
                        stream.skip(1);
                        
                        cells[i][1][index++] = readByte(stream);
                        cells[i][1][index++] = readShort(stream);
                        cells[i][1][index++] = readShort(stream);
                        cells[i][1][index++] = readShort(stream);
                    }
                }
            }
            
            // Layer record i sets bit i on each main-cell tile whose byte is not 255; e.g. tile 4
            // present in layers 0 and 2 ends with 1 + 4 = 5 in slot 4 * 3 + 2 = 14.
            for (int i = 0; i < totalFrames - spriteCount; i++)
            {                
                // Seven header bytes per layer are skipped; only the tile count is read.
                stream.skip(7);
                short layerTiles = readShort(stream);
                
                for (int j = 0; j < layerTiles; j++)
                {
                    stream.skip(1);
                    
                    if (readByte(stream) != 255)                    
                    {
                        // The slot is chosen by position j, so j must stay below the main cell's
                        // tile count.
                        cells[mainIndex][1][j * 3 + 2] += power(2, i);
                    }
                    
                    stream.skip(2);                                                                                                                                    
                }
            }
                                    
            // Images are built after parsing because type 1 slicing needs the main cell's tile
            // size from offsets.
            buildImages(imagePaths);      
                        
            stream.close();
            System.gc();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
        	System.out.println("fuck, call TK");
        }
    }
    
    /**
     * Grid rows come from the first coordinate of the entry at header slot 3; kinds other than 1
     * give -1.
     */
    private short getRowCount(int index)
    {
        if (getKind(index) == 1)
        {
            return offsets[cells[index][0][3]][0];
        }
        
        return -1;
    }
                
    /**
     * Columns come from the second coordinate of the same entry.
     */
    private short getColumnCount(int index)
    {
        if (getKind(index) == 1)
        {
            return offsets[cells[index][0][3]][1];
        }
        
        return -1;
    }
    
    /**
     * Tile width is the first coordinate of the entry at header slot 2, and getSizeY below reads
     * the height from the same entry.
     */
    private short getSizeX(int index)
    {
        if (getKind(index) == 1)
        {
            // index of image size in offsets
            return offsets[cells[index][0][2]][0];
        }
        
        return -1;
    }
    
    private short getSizeY(int index)
    {
        if (getKind(index) == 1)
        {
            // index of image size in offsets
            return offsets[cells[index][0][2]][1];
        }
        
        return -1;
    }
    
    private short getKind(int index)
    {
        return cells[index][0][0];
    }
    
    /**
     * The base position is shared by both kinds, so it needs no kind check.
     */
    private short getBaseX(int index)
    {
        // index of base x in offsets
        return offsets[cells[index][0][1]][0];
    }
    
    private short getBaseY(int index)
    {
        // index of base y in offsets
        return offsets[cells[index][0][1]][1];
    }
    
    /**
     * Draws one cell clipped to the current clip, then sets that clip again.
     */
    public final void paint(Graphics g, int index)
    {
        DirectUtils.getDirectGraphics(g);
        
        // The clip at entry bounds what is drawn and is set again at the end.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();               
                                                
        switch (getKind(index))
        {
            case 1:
            {
                // Grid case: only rows and columns that can meet the clip are visited.
                int startRow = 0;
                int height = clipHeight;
                
                if (getBaseY(index) < clipY)
                {
                    // The first row is the one holding clipY, and height is widened by the skipped
                    // distance so it is measured from the base. Example: base y 10, clip y 50 and
                    // height 100, tile height 16 give start row 40 / 16 = 2, height 140 and end
                    // row 140 / 16 + 1 = 9, capped at the row count.
                    startRow = (clipY - getBaseY(index)) / getSizeY(index);
                    height += clipY - getBaseY(index);
                }
                
                int endRow = height / getSizeY(index) + 1;
                if (endRow > getRowCount(index))
                {
                    endRow = getRowCount(index);
                }                
                
                int startCol = 0;
                int width = clipWidth;
                
                // Columns follow the same rule with x, widths and the column count.
                if (getBaseX(index) < clipX)
                {
                    startCol = (clipX - getBaseX(index)) / getSizeX(index);
                    width += clipX - getBaseX(index);
                }
                
                int endCol = width / getSizeX(index) + 1;
                if (endCol > getColumnCount(index))
                {
                    endCol = getColumnCount(index);
                }
                
                // Drawing starts at the top-left corner of the first visited tile, not at the clip
                // edge.
                int startX = getBaseX(index) + startCol * getSizeX(index);
                int startY = getBaseY(index) + startRow * getSizeY(index);
                
                int drawX = startX;
                int drawY = startY;
                                
                for (int r = startRow; r < endRow; r++)
                {
                    for (int c = startCol; c < endCol; c++)
                    {                        
                        // An image index of 255 leaves the tile empty; otherwise the tile is cut
                        // from images at the source point stored for it.
                        if (getFrameValue(r, c, index, 30000) != 255)                        
                        {
                            short source = getFrameValue(r, c, index, 30000);
                                                        
                            drawClipped(g, images[source], drawX, drawY, 
                                        getFrameValue(r, c, index, 30001),
                                        getFrameValue(r, c, index, 30002),
                                        getSizeX(index), getSizeY(index));
                        }
                        
                        // The cursor moves on over empty tiles too, so later tiles stay aligned to
                        // the grid.
                        drawX += getSizeX(index);
                    }
                    
                    drawX = startX;
                    drawY += getSizeY(index);
                }
                
                break;
            }
            
            case 2:
            {
            	//图片拼接出来的帧动画
                for (int v = 0; v < cells[index][1].length / 4; v++)
                {
                    // Piece case: every piece is tested against the clip and placed at the base
                    // plus its relative position.
                    int drawX = getCellValue(index, v, 30003) + getBaseX(index);
                    int drawY = getCellValue(index, v, 30004) + getBaseY(index);
                                                            
                    short width = getCellValue(index, v, 30005);
                    short height = getCellValue(index, v, 30006);

                    // Edges are compared with <= and >=, so a piece that only touches the clip
                    // border is still drawn.
                    if (drawX <= clipX + clipWidth &&
                    	(drawX + width) >= clipX &&
                        drawY <= clipY + clipHeight &&
                        (drawY + height) >= clipY)
                    	{
                        short x =  getCellValue(index, v, 30001);
                        short y = getCellValue(index, v, 30002);
                        
                        short img = getCellValue(index, v, 30000);
                        
                        drawClipped(g, images[img], drawX, drawY, x, y, 
                                    width, height);
                    	}
                }
                
                break;
            }
        }
        
        // drawClipped sets the clip back after each draw; this call sets the entry clip once more.
        g.setClip(clipX, clipY, clipWidth, clipHeight);         
    }
    
    /**
     * Turns the path list into images for the pack type; a file that fails to load leaves a null
     * slot and prints a message.
     */
    private void buildImages(String[] paths)
    {
        switch(type)
        {
            case 0:
            {
                images = new Image[paths.length];
                
                for (int i = 0; i < paths.length; i++)
                {
                    try
                    {
                        images[i] = Image.createImage(paths[i]);
                    }
                    catch (IOException e)
                    {
                        System.out.println("read image error : " + paths[i]);
                    }
                }
                
                break;
            }
            
            case 1:
            {
                images = new Image[paths.length];
                // Type 1 keeps the full images for painting and also a tile array per image.
                tileImages = new Image[paths.length][];

                for (int i = 0; i < paths.length; i++)
                {
                    try
                    {
                        images[i] = Image.createImage(paths[i]);
                    }
                    catch (IOException e)
                    {
                        System.out.println("read image error : " + paths[i]);
                    }
                }
                
                for (int i = 0; i < paths.length; i++)
                {
                    try
                    {
                        // The file is created a second time here, apart from images[i], as the
                        // source for slicing.
                        Image image = Image.createImage(paths[i]);
				                                                
                        int width = image.getWidth();
                        int height = image.getHeight();
                        
                        int index = 0;
                        
                        // Tiles take the size of the main cell's grid tiles, so mainIndex must
                        // name a kind 1 cell.
                        tileWidth = getSizeX(mainIndex);
                        tileHeight = getSizeY(mainIndex);
                        
                        // Partial strips at the right and bottom are dropped; e.g. a 100 x 40
                        // image with 16 x 16 tiles gives 6 * 2 = 12 tiles.
                        tileImages[i] = new Image[width / tileWidth * (height / tileHeight)];
                        
                        for (int j = 0; j < height / tileHeight; j++)
                        {
                            for (int k = 0; k < width / tileWidth; k++)
                            {
                            	// Each tile is a new mutable image onto which the source is drawn
                            	// shifted by the tile's origin, so only that tile's area lands
                            	// inside it.
                            	Image img;
                                (img = Image.createImage(tileWidth, tileHeight)).getGraphics().drawImage(image, -(k * tileWidth), -(j * tileHeight), Graphics.TOP | Graphics.LEFT);
                                tileImages[i][index++] = img;                                                                                                                                     
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        System.out.println("read image error : " + paths[i]);
                    }
                }
                
                break;
            }
            
            case 2:
            {
                // Type 2 builds each image from raw pixel data instead of from a PNG.
                pixelData = new short[paths.length][][];
                images = new Image[paths.length];
                
                for (int i = 0; i < paths.length; i++)
                {
                	
                    pixelData[i] = loadPixelData(paths[i]);
                    // A null result from loadPixelData leaves images[i] null.
                    if (pixelData[i] != null)
                    {
                        // Each value is a 16-bit 4444 ARGB pixel, the phone's own 12-bit colour
                        // with 4 bits of alpha; each 4-bit channel becomes 8 bits.
                        int[] argb = new int[pixelData[i][1].length];
                        for (int j = 0; j < argb.length; j++)
                        {
                            // Nibbles are taken from the top (alpha, red, green, blue), each into
                            // the next byte, and multiplying by 0x11 repeats a nibble, so 0xF80A
                            // becomes 0xFF8800AA.
                            for (int s = 12; s >= 0; s -= 4)
                            {
                                argb[j] = (argb[j] << 8) | ((pixelData[i][1][j] >> s) & 0xf) * 0x11;
                            }
                        }
                        // Width and height come from row 0 of the pixel data; true keeps the alpha
                        // channel.
                        images[i] = Image.createRGBImage(argb, pixelData[i][0][0], pixelData[i][0][1], true);
                    }
                }
                
                break;
            }
        }
    }
    
    /**
     * Reads one byte as 0 to 255, held in a short so that 255 stays positive.
     */
    private static short readByte(DataInputStream stream)
        throws IOException
    {
        return (short) stream.readUnsignedByte();
    }
    
    private static short readShort(DataInputStream stream)
        throws IOException
    {
        final byte[] bytes = new byte[2];
        stream.readFully(bytes, 0, 2);
        // The low byte comes first; e.g. 0x34 then 0x12 gives 0x1234, and a high byte of 0x80 or
        // above yields a negative short.
        return (short) (0xff & bytes[0] | 
                        ((bytes[1] << 8) & 0xff00));
    }
    
    /**
     * Looks up one field of the grid tile at row and column: 30000 gives the image index, and
     * 30001 and 30002 give the source x and y. Records are row-major, three shorts wide in the
     * main cell and two elsewhere; e.g. main cell, 5 columns, row 2, column 1 gives 5 * 3 * 2 + 1
     * * 3 = 33. Non-grid cells give -1 and unknown codes give -2.
     */
    private short getFrameValue(int row, int column, int index, int kind)
    {
        if (getKind(index) != 1)
        {
            return -1;
        }
        
        int i = 0;        
        
        if (index == mainIndex)
        {
            i = getColumnCount(index) * 3 * row + column * 3;
        }
        else
        {
            i = getColumnCount(index) * 2 * row + column * 2;
        }
        
        switch (kind)
        {
            case 30000:
            {
                return cells[index][1][i];
            }
                        
            case 30001:
            {
                return offsets[cells[index][1][i + 1]][0];
            }
            
            case 30002:
            {
                return offsets[cells[index][1][i + 1]][1];
            }
        }
        
        return -2;
    }
    
    /**
     * Same scheme for piece records, four shorts each: slot 0 the image, slot 1 the relative
     * position, slot 2 the source point, slot 3 the size. The code picks which coordinate is
     * returned; non-piece cells give -1 and unknown codes give -2.
     */
    private short getCellValue(int index, int piece, int kind)
    {
        if (getKind(index) != 2)
        {
            return -1;
        }   
                                                        
        switch (kind)
        {            
            case 30000:
            {
                return cells[index][1][piece * 4];
            }
            // image x
            case 30001:
            {                
                return offsets[cells[index][1][piece * 4 + 2]][0];
            }
            // image y
            case 30002:
            {
                return offsets[cells[index][1][piece * 4 + 2]][1];
            }
            // x relative to base x
            case 30003:
            {
                return offsets[cells[index][1][piece * 4 + 1]][0];
            }
            // y relative to base y
            case 30004:
            {
                return offsets[cells[index][1][piece * 4 + 1]][1];
            }
            // width
            case 30005:
            {
                return offsets[cells[index][1][piece * 4 + 3]][0];
            }
            // height
            case 30006:
            {
                return offsets[cells[index][1][piece * 4 + 3]][1];
            }
        }
        
        return -2;
    }
    
    /**
     * Integer power by repeated multiplication for t of 0 or more; load uses power(2, i) as bit i,
     * e.g. power(2, 3) = 8. A negative t returns v.
     */
    private static int power(int v, int t)
    {
        int p = v;
        
        if (t == 0)
        {
            return 1;
        }
                
        for (int i = 0; i < t - 1; i++)
        {
            p *= v;
        }
        
        return p;
    }
    /**
     * Reads a .pixels file: width and height as little-endian shorts, then width * height pixel
     * shorts. Returns {{width, height}, pixels}, or null if any step throws, including when the
     * resource is missing.
     */
    private short[][] loadPixelData(String filename)
    {                
    	 DataInputStream stream = null;
         short width;
         short height;        
         short[][] pixelData = null;    	
    	try
        {
    		stream = new DataInputStream(getClass().getResourceAsStream(filename));
    		
            width = readShort(stream);
            height = readShort(stream);

            pixelData = new short[2][];

            pixelData[0] = new short[2];
            pixelData[1] = new short[width * height];
            
            pixelData[0][0] = width;
            pixelData[0][1] = height;
            
           for (int i = 0; i < pixelData[1].length; i++)
            {
                pixelData[1][i] = readShort(stream);
            }
            
           stream.close();
        } catch(Exception ex)
		{
        	 System.out.println(filename);
		System.out.println("fuck"); 
		return null;
		}
             
        System.gc();
     
        return pixelData;
    }
    
    /**
     * Draws the part of the image at source position imageX/imageY, of the given size, to
     * destX/destY by clipping to the target rect inside the current clip and offsetting the
     * whole image; the current clip is set again afterwards.
     */
    private static void drawClipped(Graphics g, 
                                    Image image,
                                    int destX,
                                    int destY,
                                    int imageX, 
                                    int imageY,
                                    int partWidth, 
                                    int partHeight)
    {
    	// The caller's clip is saved so that the narrowed clip ends with this draw.
    	int x = g.getClipX();
    	int y = g.getClipY();
    	int width = g.getClipWidth();
    	int height = g.getClipHeight();
        // clipRect intersects with the current clip, so nothing is drawn outside either rectangle.
        g.clipRect(destX, destY, partWidth, partHeight);
        // Shifting the image by the source point puts that point at the destination; e.g.
        // destination (40, 20) and source (16, 32) draw the image at (24, -12).
        g.drawImage(image, destX - imageX, destY - imageY, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y, width, height);
    }
}
