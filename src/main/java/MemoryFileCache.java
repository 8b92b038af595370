/*
 * Keeps file bytes and decoded images in memory, keyed by name. On a miss, cacheFile reads the
 * whole file through FileAcquisitor and the result is stored under the name. A failed read returns
 * null and is not stored, so the next request tries again.
 */
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * This class is used to implement a "cache" for FacSimile, keeping file data
 * and images in memory by name.
 */
class MemoryFileCache extends Hashtable
{
    public byte[] getFileData(String name)
    {
	byte cached[] = (byte[])get(name);

	if (cached == null)
	{
	    cached = cacheFile(name);
	    if (cached == null)
	    {
		return null;
	    }
	    else
	    {
		put(name,cached);
	    }
	}
	return cached;
    }

    public Image getImage(String name)
    {
	Image cached = (Image)get(name);

	if (cached == null)
	{
	    byte b[] = cacheFile(name);
	    if (b == null)
		return null;

	    cached = (new ImageIcon(b)).getImage();
	    put(name,cached);	    
	}
	return cached;
    }
    
    private byte[] cacheFile(String name)
    {
	FileAcquisitor acq;
	byte newData[];

	System.out.println("Caching file: " + name);
	acq = new FileAcquisitor(name);
	if (!acq.isOpen())
	{
	    return null;
	}

	InputStream is = acq.getInputStream();
	// The whole file is held in one array sized from the reported length.
	int len = (int)acq.getLength();
	int blocksz = 4096;
	int readbytes = 0;
	int bytestoread = blocksz;
	int offset = 0;

	newData = new byte[len];

	if (bytestoread > len)
	    bytestoread = len;
	
	try
	{
	    // Reads in 4096-byte blocks and shrinks the last one to what remains. With full reads of a
	    // 10000-byte file, reads of 4096, 4096 and 1808 fill the array, and the next read asks for
	    // 0 bytes, returns 0, and ends the loop.
	    while ((readbytes = is.read(newData,offset,bytestoread)) > 0)
	    {
		offset += readbytes;
		if ((offset + blocksz) >= len)
		    bytestoread = len - offset;
	    }
	}
	catch (IndexOutOfBoundsException e)
	{
	    System.out.println("index out of bounds... msg = " +
			       e.getMessage() + " offset = " + offset +
			       " bytestoread = " + bytestoread);
	    return null;
	}
	catch (IOException e)
	{
	    System.out.println("Got IO exception while reading data from file: " + name);
	    return null;
	}
	finally
	{
	    // The stream is closed whether the read succeeded or failed.
	    try
	    {
		is.close();
	    }
	    catch (IOException e)
	    {
		System.out.println("Got IO exception while closing file: " + name);
	    }
	}
	return newData;
    }
}
