/*
 * Starts FacSimile inside an applet, fetching files remotely relative to the applet's code base
 * and sizing the simulator to the applet area.
 */
import java.awt.Dimension;

import javax.swing.JApplet;

/**
 * FacsimileApplet: Runs FacSimile from within an applet
 */

public class FacsimileApplet extends JApplet
{
	public void init()
	{
		String	docBase = this.getCodeBase().toString();
		
		// Ensures a trailing slash so file names can be appended to the base.
		if (!docBase.endsWith("/")) { docBase = docBase.concat("/"); }

		System.out.println("Codebase = " + docBase);
		FileAcquisitor.setMode(FileAcquisitor.Remote, docBase);
		
		FacSimile fs = new FacSimile(this);
		setContentPane(fs);

		Dimension appletSize = getSize();
		FacSimile.WIDTH = appletSize.width;
		FacSimile.HEIGHT = appletSize.height;
	}
 
	public void start()
	{
	}
 
	public void stop()
	{
	}
}
