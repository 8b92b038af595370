/*
 * Modal dialog in which the user picks the X and Y parameters for a new dot plot, taken either
 * from the current file of an FCS file list or from an event source. Both constructors pass into
 * doIt, which lays out one row per parameter with an X radio button on the left and a Y radio
 * button on the right, each column in its own ButtonGroup. Each button's action command encodes an
 * axis and a parameter index, and actionPerformed decodes it into selectedIndex. The OK button
 * hands the plot list the file list if one was given, otherwise the event source, together with
 * the two indices, and then disposes of the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** 
	CreateDotPlotFrame provides a simple dialog with which the user may
	choose the dimensions (parameters) for a new DotPlot.
*/
class CreateDotPlotFrame extends JDialog implements WindowListener, ActionListener
{
	/** the dialog's interface */
	private JPanel paramPane;
	/** who opened us.... */
	private FacSimile owner;
	/** button groups */
	private ButtonGroup bg1;
	private ButtonGroup bg2;
	/** selections */
	private int[] selectedIndex = new int[2];
	/** our FCS file list */
	private FcsFileList theFL = null;
	/** Here's the event source */
	private EventSource theES = null;
	
	public CreateDotPlotFrame(FacSimile fs, FcsFileList fcsfl)
	{
		// create dot plot using this filelist/event source....
		theFL = fcsfl;
		
		FcsFile fcsFile = fcsfl.getCurrent();
		// The current file is opened first if needed, so that doIt can read its parameters.
		if (fcsFile.isOpen() == false)
		{
			fcsFile.open();
		}
		// The current file serves as the event source here; theES stays null, which is how the OK
		// handler knows to use the file list.
		doIt(fs, fcsfl.getCurrent());
	}

	public CreateDotPlotFrame(FacSimile fs, EventSource es)
	{
		theES = es;
		
		doIt(fs, es);
	}
	
	public void doIt(FacSimile fs, EventSource es)
	{
		owner = fs;
		
		setTitle("New Dot Plot");
		setModal(true);
		
		Container c = getContentPane();
		
		c.setLayout(new BorderLayout());
		
		paramPane = new JPanel();
		
		c.add(paramPane, BorderLayout.CENTER);

		int np = es.getParamCount();
		// Rows are np+1: one header row plus one row per parameter, in two columns.
		paramPane.setLayout(new GridLayout(np+1,2));
		
		paramPane.add(new JLabel("X-axis"));
		paramPane.add(new JLabel("Y-axis"));
		
		bg1 = new ButtonGroup();
		bg2 = new ButtonGroup();
		
		// The defaults are parameter 0 for X and parameter 1 for Y, and the matching buttons are
		// preselected below.
		selectedIndex[0] = 0;
		selectedIndex[1] = 1;

		for(int i=0; i<np; i++)
		{
			FcsParameter p = es.getParam(i);
			// the X-selector 	
			JRadioButton rb = new JRadioButton(p.name);
			// For example, "0,3" means the X axis and parameter 3; actionPerformed splits the
			// command on the comma.
			rb.setActionCommand(new StringBuffer().append("0,").append(i).toString());
			rb.addActionListener(this);
			
			if (i==selectedIndex[0])
			rb.setSelected(true);
			
			bg1.add(rb);
			paramPane.add(rb);
			// the Y-selector
			rb = new JRadioButton(p.name);
			rb.setActionCommand(new StringBuffer().append("1,").append(i).toString());
			rb.addActionListener(this);
			
			if (i==selectedIndex[1])
			rb.setSelected(true);
			
			paramPane.add(rb);
			bg2.add(rb);
		}
		
		JButton OKB = new JButton("OK");
		OKB.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PlotList pl = owner.getPlotList();
					
					// theFL is set only by the file-list constructor, so a null here means the
					// dialog was built from an event source.
					if (theFL != null)
					pl.addDotPlot(theFL, selectedIndex[0], selectedIndex[1]);
					else
					pl.addDotPlot(theES, selectedIndex[0], selectedIndex[1]);
					
					hide();
					dispose();
				}
			});
		
		c.add(OKB, BorderLayout.SOUTH);
		
		pack();
		
		// Centres the dialog using the screen size held in FacSimile.scrsz.
		Dimension ourd = getSize();
		// for centering purposes..
		setLocation((FacSimile.scrsz.width-ourd.width)/2, (FacSimile.scrsz.height-ourd.height)/2);
		addWindowListener(this);
	}

	// WindowListener stuff
	public void windowClosed(WindowEvent e)
	{	System.out.println("Closed"); }
	
	public void windowActivated(WindowEvent e)
	{	System.out.println("Activated");	}
	
	public void windowDeactivated(WindowEvent e)
	{	System.out.println("Deactivated");	}
	
	public void windowOpened(WindowEvent e)
	{	System.out.println("Opened");	}
	
	public void windowClosing(WindowEvent e)
	{	System.out.println("Closing");	}
	
	public void windowIconified(WindowEvent e)
	{	System.out.println("Iconified");	}
	
	public void windowDeiconified(WindowEvent e)
	{	System.out.println("Deiconified");	}

	// action performed
	public void actionPerformed(ActionEvent e)
	{
		String acmd = e.getActionCommand();
		StringTokenizer st = new StringTokenizer(acmd, ",");
		// The first token picks the slot, 0 for X or 1 for Y, and the second gives the parameter
		// index; for example, "1,2" sets the Y choice to parameter 2.
		selectedIndex[Integer.parseInt(st.nextToken())] = Integer.parseInt(st.nextToken());
	}
}
