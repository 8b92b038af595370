/*
 * Builds the main window's toolbar of icon buttons that act on the shared FacSimile instance:
 * opening files or lists, printing plots, help, starting and stopping the animated simulation, and
 * changing its event rate. Field initializers and initializer blocks run in source order, and each
 * createButton call adds its button at once, so declaration order fixes the layout and where
 * separators fall.
 */
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * FSToolBar:  Toolbar for FacSimile main window
 */

class FSToolBar extends JToolBar	
{
	/**
	 * Static, so it is ready before any instance initializer calls createButton; zero insets leave
	 * no padding around icons.
	 */
	private static Insets margin = new Insets(0,0,0,0);
	
	private JButton newButton = createButton(
		"icon/" + "New24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("New");
		}
	});
	
	private JButton openButton = createButton(
		"icon/" + "Open24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Open File");
			FacSimile.getSharedInstance().doOpenFile();
		}
	});

	private JButton saveButton = createButton(
		"icon/" + "Save24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Save");
		}
	});

	{
		// Reassigns openButton: the Open24 button stays on the toolbar with no field referring to
		// it, and this list button follows it.
		openButton = createButton(
			"icon/" + "History24.gif",
			new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Open");
				FacSimile.getSharedInstance().doOpenList();
			}
		});
	}
	
	{
		addSeparator();
	}

	private JButton printButton = createButton(
		"icon/" + "Print24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Print");
			// Prints the plot list as it stands when the button is clicked.
			PlotPrinter plotPrinter = new PlotPrinter(
				FacSimile.getSharedInstance().getPlotList()
			);
			plotPrinter.print();
		}
	});
	
	private JButton helpButton = createButton(
		"icon/" + "Help24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Help");
			FacSimile.getSharedInstance().getHelpDispatcher().display("help.plot.button");
		}
	});

	{
		addSeparator();
	}
	
	private JButton playButton = createButton(
		"icon/" + "Play24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Play");
			FacSimile.getSharedInstance().animatedSimulationStart();
		}
	});
	
	private JButton stopButton = createButton(
		"icon/" + "Stop24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Stop");
			FacSimile.getSharedInstance().animatedSimulationStop();
		}
	});
	
	private JButton rewindButton = createButton(
		"icon/" + "Rewind24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Rewind");

			// Raises the stored rate by 10 and uses it as the timer delay, keeping both in step;
			// 50 becomes 60.
			int delay = Config.getInt("event.flow.rate") + 10;
			Config.set("event.flow.rate", new Integer(delay));
			
			EventTriggerTimer evtimer = FacSimile.getSharedInstance().getTimer();
			evtimer.setDelay(delay);
		}
	});

	private JButton ffButton = createButton(
		"icon/" + "FastForward24.gif",
		new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Play");

			int delay = Config.getInt("event.flow.rate") - 10;
			
			// A negative result changes nothing: from 5 the click is ignored, from 10 the delay
			// becomes 0.
			if (delay < 0)
			{
				return;
			}
			
			Config.set("event.flow.rate", new Integer(delay));
			
			EventTriggerTimer evtimer = FacSimile.getSharedInstance().getTimer();
			evtimer.setDelay(delay);
		}
	});

	/**
	 * Adds the button to this toolbar before returning it.
	 */
	private JButton createButton(String iconPath, ActionListener listener)
	{
		JButton newButton = new JButton(new ImageIcon(iconPath));		
		newButton.setMargin(margin);
		newButton.addActionListener(listener);
		add(newButton);
		
		return newButton;
	}
}
