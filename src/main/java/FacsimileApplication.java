/*
 * Launches FacSimile as a standalone window: command-line arguments choose local or remote file
 * acquisition, then the system look and feel is applied, a close handler is installed, and a
 * FacSimile content pane is created, sized and centred on screen.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * FacsimileApplication: Runs FacSimile in a window
 */

public class FacsimileApplication extends JFrame
{
	public FacsimileApplication()
	{
		super("FacSimile");	
	}
	
	public void init(String[] args)
	{
		// Select file acquisition mode
		boolean localAcq = true;
		String remoteURL = "http://files.example/simulator/";

		// No arguments means local mode; -r selects remote with an optional URL as the second
		// argument, -l selects local, and anything else ends the program.
		if (args.length > 0)
		{
			if (args[0].compareTo("-r") == 0)
			{
				localAcq = false;			
				if (args.length > 1) remoteURL = args[1];
			}
			else if (args[0].compareTo("-l") == 0)
			{
				localAcq = true;			
			}
			else
			{
				System.out.println("Unknown file acquisition mode");
				System.exit(0);
			}
		}
					
		if (localAcq)
			System.out.println("File Acquisition = Local");
		else
			System.out.println("File Acquisition = Remote");
				
		// Set the look & feel
		String laf = UIManager.getSystemLookAndFeelClassName();
		try
		{
			// If the look and feel cannot be applied, a message is printed and startup continues.
			UIManager.setLookAndFeel(laf);   
	    }
		catch (UnsupportedLookAndFeelException exc)
		{
			System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
	    }
	    catch (Exception exc)
		{
			System.err.println("Error loading " + laf + ": " + exc);
		}
				
		// Check for window closure.  
		WindowListener listener = new WindowAdapter()
		{			
		    // Configuration is saved before the process exits.
		    public void windowClosing(WindowEvent event)
			{
				/* Save config info */
				Config.save();
					
				System.exit(0);
			}
	    };
			  
		addWindowListener(listener);

		getAccessibleContext().setAccessibleDescription("Flow Cytometry Lab Simulator");
			
		// Now set the file acquisition mode
		if (localAcq)
			FileAcquisitor.setMode(FileAcquisitor.Local);
		else
			FileAcquisitor.setMode(FileAcquisitor.Remote, remoteURL);

		// Create the application
		FacSimile fs = new FacSimile(this);
			
		setContentPane(fs);

		// Size it
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

		// Both dimensions subtract a quarter of the screen width; on a 1600x1200 screen the window
		// is 1200x800 and is then placed at (200, 200).
		FacSimile.WIDTH = size.width - size.width/4;
		FacSimile.HEIGHT = size.height - size.width/4;
		
		setSize(FacSimile.WIDTH, FacSimile.HEIGHT);
			
		// Now go to middle of screen		
		setLocation((size.width - FacSimile.WIDTH)/2, (size.height - FacSimile.HEIGHT)/2);

		// And show it
		show();
	}

	public static void main(String[] args)
	{
		FacsimileApplication facsimileApp = new FacsimileApplication();
		facsimileApp.init(args);
	}
}
