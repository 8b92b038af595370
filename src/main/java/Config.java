/*
 * Keeps application settings in a static key-to-object table and persists them to fs.cfg in the
 * working directory using Java serialization. init must run before any other call, because it
 * creates the table and fills in defaults. load then overlays stored values, so keys found in the
 * file replace defaults and defaults missing from the file remain. The file is a flat run of
 * alternating key String and value object, written by save and read back pairwise by load. The
 * typed getters cast the stored object, so each key must hold the matching wrapper type.
 */
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class Config
{
	/**
	 * Hashtable rejects null keys and values, so set with a null value throws
	 * NullPointerException.
	 */
	static Hashtable cfgItems;

	static void init()
	{
		cfgItems = new Hashtable();
		initDefaultConfig();
	}

	static void load()
	{
		FileInputStream istream = null;
		ObjectInputStream objistream = null;

		try
		{
			istream = new FileInputStream(new File("fs.cfg"));
			try
			{
				objistream = new ObjectInputStream(istream);
			}
			catch (IOException e)
			{ System.out.println("I/O Exception, aborting config load..."); 
				// Only the file stream exists at this point, because the serialization header
				// couldn't be read, so it alone is closed.
				close(istream);
				return; 
			}
		}
		catch (FileNotFoundException e)
		{
			System.out.println("No configuration file available for loading..");
			return;
		}
		
		// Reads until readObject throws. End of file is an IOException and ends the loop, and so
		// does a malformed pair. Pairs read before the failure stay stored; the file is closed.
		while(true)
		{
			String val;
			Object o;
			try
			{
				val = (String) objistream.readObject();
				o = objistream.readObject();
			}
			catch (ClassNotFoundException cnfe)
			{
				break;
			}
			catch (OptionalDataException ode)
			{
				break;
			}
			catch (IOException ie)
			{
				break;
			}
			// A key read again later in the file replaces the earlier value, so the last
			// occurrence wins.
			cfgItems.put(val, o);
		}
		close(objistream);
	}

	/**
	 * Used on both exit paths of load; a failure to close is only logged.
	 */
	private static void close(InputStream in)
	{
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			System.out.println("I/O Exception on closing the config file");
		}
	}
		
	static void save()
	{
		System.out.println("Saving configuration...");

		Set ent = cfgItems.entrySet();
		FileOutputStream ostream = null;
		ObjectOutputStream objostream = null;

		try
		{
			// Opening the stream truncates any existing fs.cfg before anything is written.
			ostream = new FileOutputStream(new File("fs.cfg"));
		}
		catch (FileNotFoundException e)
		{
			System.out.println("ERROR!! Could not open config file for "
								+ "saving....");
			return;
		}
		
		try
		{
			objostream = new ObjectOutputStream(ostream);
			Iterator i = ent.iterator();
			while (i.hasNext())
			{
				// Each entry is written as two consecutive objects, key then value, which is the
				// layout load reads back; a value that isn't Serializable raises an IOException,
				// and the catch below only logs it.
				Map.Entry ment = (Map.Entry) i.next();
				objostream.writeObject(ment.getKey());
				objostream.writeObject(ment.getValue());
			}
			objostream.flush();
			objostream.close();
		}
		catch (IOException e)
		{
			System.out.println("I/O Exception....");
			e.printStackTrace();
		}
	}

	/**
	 * Numbers and flags are stored as Integer and Boolean, so these keys must be read with getInt
	 * and getBoolean; getLong, getDouble or getFloat on them throws ClassCastException.
	 */
	static void initDefaultConfig()
	{
		set("event.buffer.size", new Integer(500));
		set("event.buffer.delta", new Integer(20));
		set("event.flow.rate", new Integer(60));
		set("comp.sliders.update.auto", new Boolean(true));
		
		set("plot.new.display.options", new Boolean(false));
		
		set("color.desktop.background", Color.white);
		set("color.plot.background", Color.white);
		set("color.plot.foreground", Color.black);
		set("color.plot.text", Color.magenta);
		set("color.plot.dot", Color.black);
		set("color.plot.histogram", Color.black);
		set("color.plot.histogram.contours", Color.blue);
		set("color.quadrant.movement", Color.gray);
		set("color.quadrant.set", Color.orange);
		set("color.region.1", Color.red);
		set("color.region.2", Color.green);
		set("color.region.3", Color.blue);
		set("color.region.4", Color.yellow);
		set("color.region.5", Color.cyan);
	}
	
	static void set(String key, Object value)
	{
		cfgItems.put(key, value);
	}
	
	/**
	 * Returns null for a key that was never set or loaded.
	 */
	static Object get(String key)
	{
		return cfgItems.get(key);
	}
	
	static int getInt(String key)
	{
		// An unknown key yields null, which makes the unboxing throw NullPointerException; the
		// same holds for the other typed getters.
		return ((Integer) cfgItems.get(key)).intValue();
	}
	
	static boolean getBoolean(String key)
	{
		return ((Boolean) cfgItems.get(key)).booleanValue();
	}
	
	static long getLong(String key)
	{
		return ((Long) cfgItems.get(key)).longValue();
	}
	
	static double getDouble(String key)
	{
		return ((Double) cfgItems.get(key)).doubleValue();
	}
	
	static float getFloat(String key)
	{
		return ((Float) cfgItems.get(key)).floatValue();
	}
	
	static Color getColor(String key)
	{
		return (Color) cfgItems.get(key);
	}
}
