/*
 * Static registry that maps image paths to hashed ids, parses sprite files against it and keeps
 * every loaded Sprite for batch updates. The expected order is addImagePath for all sheets, then
 * loadSprite, which marks the sheets each sprite uses, then loadImages, which creates only the
 * marked images. unloadAll drops images, marks and sprites but keeps the registered paths.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteLoader
{

    private static Vector imagePaths = new Vector();
    private static Vector pathIds = new Vector();
    public static Vector images = new Vector();
    private static boolean loaded[];
    private static int count = 0;
    private static SpriteLoader instance = new SpriteLoader();
    public static Vector sprites = new Vector();
    
    private SpriteLoader()
    {
    }

    public static void addImagePath(String path)
    {
        imagePaths.addElement(path);
        // Ids hash only the base name between the last slash and the last dot, e.g. "/a/b.png"
        // becomes "b".
        String baseName = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        pathIds.addElement(new Integer(hashPath(baseName)));
        images.addElement(null);
        count++;
        // The flag array is recreated on each add, so its length matches count but earlier marks
        // are lost.
        loaded = new boolean[count];
    }

    /**
     * Reads a sprite file: a 9-byte header that is not used, base x and y, width, height and an
     * image table, then passes the rest of the stream to Sprite. Returns null after printing the
     * error if anything throws.
     */
    public static Sprite loadSprite(String path)
    {
        InputStream is = null;
        try
        {
            final byte header[] = new byte[512];
            is = instance.getClass().getResourceAsStream(path);
            // skip the 9-byte header
            is.read(header, 0, 9);
            short baseX = readShort(is);
            short baseY = readShort(is);
            short width = readShort(is);
            short height = readShort(is);
            int size = readShort(is);
            byte imageTable[][] = new byte[size][];
            for(int k = 0; k < imageTable.length; k++)
            {
                imageTable[k] = new byte[2];
                is.read(imageTable[k], 0, 1);
                // Each table entry is a one-byte local id and a 4-byte hash; an unregistered hash
                // gives index -1, the array access throws, and the sprite does not load.
                Integer idHash = new Integer(readInt(is));
                int realIndex = pathIds.indexOf(idHash);
                loaded[realIndex] = true;
                // Stored as a byte, so indexes above 127 read back negative until Sprite masks
                // them with 0xff.
                imageTable[k][1] = (byte)realIndex;
            }

            Sprite newSprite = new Sprite(imageTable, is, baseX, baseY, width, height);
            is.close();
            sprites.addElement(newSprite);
            return newSprite;
        }catch(Exception e) {
        	System.out.println("555555555~~~~bad");
        	System.out.println(e);
        	try
        	{
        		if(is != null)
        			is.close();
        	} catch(Exception ex) {}
        }
        return null;
    }

    /**
     * A failure is printed and leaves that slot null.
     */
    public static void loadImages()
    {
        for(int i = 0; i < count; i++)
            if(loaded[i])
                try
                {
                	images.setElementAt(Image.createImage((String)imagePaths.elementAt(i)), i);
                }
                catch(Exception e)
                {
                	System.out.println("mei tu pian a !!!");
                }
    }

    public static void updateSprites()
    {
        for(int i = 0; i < sprites.size(); i++)
            ((Sprite)sprites.elementAt(i)).advance();

    }

    public static void unloadAll()
    {
        for(int i = 0; i < count; i++)
        {
            images.setElementAt(null, i);
            loaded[i] = false;
        }

        sprites.removeAllElements();
    }

    /**
     * Multiply-by-33 string hash with wrapping int overflow: for "ab", 0 * 33 + 97 = 97, then 97 *
     * 33 + 98 = 3299.
     */
    private static int hashPath(String s)
    {
        int hash = 0;
        for(int j = 0; j < s.length(); j++)
            hash = (hash << 5) + hash + (s.charAt(j) & 0xffff);

        return hash;
    }

    /**
     * Little-endian 16-bit read; an exception is ignored, and bytes that were not read stay 0.
     */
    public static short readShort(InputStream is)
    {
        byte bytes[] = new byte[2];
        try
        {
        	is.read(bytes, 0, 2);
        } catch(Exception ex) {}
        return (short)(bytes[0] & 0xff | bytes[1] << 8 & 0xff00);
    }

    /**
     * Same little-endian order over four bytes.
     */
    private static int readInt(InputStream is)
    {
        byte bytes[] = new byte[4];
        try
        {
        	is.read(bytes, 0, 4);
        } catch(Exception ex) {}
        return bytes[0] & 0xff | bytes[1] << 8 & 0xff00 | bytes[2] << 16 & 0xff0000 | bytes[3] << 24 & 0xff000000;
    }

}
