/*
 * Builds and runs the application's main Swing window, hosted in either a JFrame or a JApplet: a
 * menu bar, a tool bar, a desktop pane for internal plot windows, an optional simulation tree and
 * a status label. Event sources reach the shared EventGenerator through one of two paths,
 * fireFileOpenComplete for opened files or setupNewEventSource for composed sources. Each then
 * gets a dot plot and enables the Plot, Adjust and Simulate menus. Menu handlers share static
 * state: the shared instance, the selected event source and bit flags for simulation and
 * compensation. Simulation start and stop first play an animation whose finish listener toggles
 * the EventTriggerTimer. Child windows report closing through the *Closed methods, which clear
 * their references so they can be opened again.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;

/**
 *  The main, most central class of the application. It belongs to the Java
 *  Swing aspect of the program, and manages the user interface.
 *  
 */
public class FacSimile extends JPanel {

    /**
     * Only one of these two host fields is set, by whichever constructor ran; setup installs the
     * menu bar on the one that is non-null.
     */
    private JFrame 			parentFrame = null;
    private JApplet 		parentApplet = null;
    /**
     * Static, so it is shared by every instance; when true, setup reads applet parameters, and
     * configuration is neither loaded at start nor saved on Exit.
     */
    public static boolean	isApplet = false;
    public HelpDispatcher	helpDispatcher;
    private JMenuBar 		menu;
    private JMenu 			plotMenu;
    private JMenu			adjustMenu;
    private JMenu			simMenu;
    private JMenu			windowsMenu;
    private JMenuItem		noListMI;
    private FSToolBar 		toolbar;
    private InstrumentSettingsFrame isFrame;
    private JTable			tbl;
    private JPanel 			centerPanel;
    /**
     * Assigned in setup, so the most recently constructed instance is the one returned by
     * getSharedInstance.
     */
    protected static 
    FacSimile 				me;
    public FSDesktopPane 	deskPane = null;
    private EventTriggerTimer timer = null;
    private SimTree			simTree = null;
    private AnimFrame		animFrame = null;
    private SimFrame		simFrame = null;
    private CompensationFrame compWindow = null;
    private SettingsFrame	settings = null;
    private FixedFileTree	fixedFT = null;	// tree for fixed data files
    private LocalFileTree 	localFT = null;	// tree for files loaded locally
    private FcsFileList		currentFList = null; // current selected file list.
    private Vector			customESList = new Vector(); // List of custom event sources
    private Vector			regionList = new Vector(); // List of available region ranges
    private Vector			gateList = new Vector(); // List of gates available
    public int regionCount			= 0;	// Count registered regions
    private EventGenerator evtgen;
    private PlotList plots;
    /**
     * Maps an event source to its open ThresholdFrame, so a second Threshold request brings the
     * existing window forward; thresholdFrameClosed removes the entry.
     */
    private Hashtable thresholdWindowMap = new Hashtable();
    private Hashtable windowsMenuItemMap = new Hashtable();
    private JLabel statusLabel;
    static int WIDTH  = 0;
    static int HEIGHT = 0;
    /**
     * Filled once in setup from the default Toolkit.
     */
    static Dimension scrsz; // Snag size of display
    /**
     * Static image cache from which the seven animation frames are loaded.
     */
    static MemoryFileCache MFC = new MemoryFileCache();

    /**
     * Filled lazily by getImageListFwd and getImageListRev; the reverse array holds the same Image
     * objects in the opposite order.
     */
    private Image[] imagesFwd = null;
    private Image[] imagesBwd = null;
    // These flags are stored bitwise
    public final static int DOING_SIMULATION = 1;
    public final static int DOING_COMPENSATION = 2;

    public static int state = 0;

    /**
     * True only when every bit of st is set; for example, state 3 with st 1 gives (3&1)==1, true,
     * and state 2 with st 1 gives 0, false.
     */
    public static boolean stateActive(int st) {
	return (state & st)==st;
    }

    /**
     * Static; set by fireEventSourceChange and by registration in setupNewEventSource, and read by
     * the Plot, Instrument Settings and Threshold handlers; null when no single source is chosen.
     */
    public static EventSource selectedEventSource = null;

    /**
     * Returns null until some constructor has run setup.
     */
    public static FacSimile getSharedInstance() {
	return me;
    }

    public HelpDispatcher getHelpDispatcher() {
	return helpDispatcher;
    }

    public CompensationFrame getCompWindow() { return compWindow; }


    public FSDesktopPane getDeskPane() { return deskPane; }

    public FileTree getFixedFT() { return fixedFT; }


    public FileTree getLocalFT() { return localFT; }

    public PlotList getPlotList() { return plots; }

    public SettingsFrame getSettingsWindow() { return settings; }

    public SimFrame getSimFrame() { return simFrame; }

    public SimTree getSimTree() { return simTree; }

    public EventTriggerTimer getTimer() { return timer; }

    public EventGenerator getEventGenerator() { return evtgen; }

    public Vector getCustomESList() { return customESList; }

    public Vector getRegionList() { return regionList; }

    public Vector getGateList() { return gateList; }

    /**
     * Null while no file list is active; doOpenList replaces it and the No List item clears it.
     */
    public Vector getCurrentFileList() { return currentFList; }

    /**
     *  The class constructor, setup that needs to be done on a per
     *  instance basis for running as an Applet.
     *  
     *  @param applet The applet hosting this FacSimile instance.
     */
    public FacSimile(JApplet applet) {
	// Set before setup, because setup branches on isApplet for configuration loading and parameter
	// reading.
	parentApplet = applet;
	isApplet = true;
	setup();
    }

    /**
     *  The class constructor, setup that needs to be done on a per
     *  instance basis.
     *  
     *  @param frame The parent containment frame running this FacSimile instance.
     */
    public FacSimile(JFrame frame) {
	parentFrame = frame;
	isApplet = false;
	setup();
    }


    /**
     *  Method that gets called when FacSimile application starts up.
     */
    public void setup() {
	// Config.init runs before anything reads configuration; only the standalone application loads
	// saved settings.
	Config.init();
	if (! isApplet) {
	    Config.load();
	}
	// Assigned before the subcomponents are built, because menu handlers and HelpDispatcher use
	// me.
	me = this;
	settings = null;
	// Plot list and generator come before the menu bar, whose handlers reference them.
	plots = new PlotList(this);
	evtgen = new EventGenerator(this);
	fixedFT = new FixedFileTree(this);	// There is only one of each per running system
	// The file trees must exist before createMenuBar, because createFileOpenMenu fills its Local
	// and Teaching submenus from them.
	localFT = new LocalFileTree(this);

	timer = new EventTriggerTimer(this);
	selectedEventSource = null;

	setLayout(new BorderLayout());

	// createMenuBar assigns windowsMenu, which FSDesktopPane receives below, so the menu bar must
	// be built before the desktop pane.
	menu = createMenuBar();
	if (parentFrame != null) {
	    parentFrame.setJMenuBar(menu);
	} else if (parentApplet != null) {
	    parentApplet.setJMenuBar(menu);
	}

	toolbar = new FSToolBar();
	add(toolbar, BorderLayout.NORTH);

	centerPanel = new JPanel();
	centerPanel.setLayout(new BorderLayout());
	add(centerPanel, BorderLayout.CENTER);

	deskPane = new FSDesktopPane(windowsMenu);
	centerPanel.add(deskPane, BorderLayout.CENTER);

	statusLabel = new JLabel("Welcome to FacSimile.");
	statusLabel.setBorder(BorderFactory.createEtchedBorder());
	add(statusLabel, BorderLayout.SOUTH);

	helpDispatcher = new HelpDispatcher(me);

	Toolkit t = Toolkit.getDefaultToolkit();
	scrsz = t.getScreenSize();
	System.out.println("Screen Size = "+scrsz.width+" x "+scrsz.height);

	// Applet parameter "filecount" gives N, and URLs are read from "file0" to "file(N-1)"; with
	// filecount 2, file0 and file1 are read. Missing entries are skipped, and a malformed URL
	// shows a message and moves on to the next.
	if (isApplet) {
	    String fcstr = parentApplet.getParameter("filecount");
	    if (fcstr != null) {
		int fc = Integer.parseInt(fcstr);
		if (fc > 0) {
		    // we have at least one parameter
		    for (int i=0; i<fc; i++) {
			String furl = parentApplet.getParameter("file"+i);
			URL u;
			if (furl != null) {
			    try {
				u = new URL(furl);
			    } catch (MalformedURLException mue) {
				JOptionPane.showMessageDialog(this, "Malformed URL specified as applet parameter file "+i);
				continue;
			    }
			    // Opened files follow the same path as doOpenFile, so the last file that opens
			    // becomes the selected source.
			    FcsFile fcsFile = new FcsFile(u);
			    fcsFile.open();
			    if (fcsFile.isOpen()) {
				fireFileOpenComplete(fcsFile);
				fireEventSourceChange(fcsFile);
			    }
			} 
		    }
		}
	    }
	}
    }


    /**
     * Removes only this panel's child components; timers and windows are not touched here.
     */
    public void stop() {
	removeAll();
    }

    /**
     * Toggles the tree: the first call creates it and docks its scroller on the east side, and the
     * next call removes it and clears the reference.
     */
    public void displaySimTree() {
	if (simTree == null) {
	    simTree = new SimTree(me);
	    JScrollPane simTreeScroller = simTree.getScroller();
	    simTreeScroller.setBorder(BorderFactory.createEtchedBorder());
	    centerPanel.add(simTreeScroller, BorderLayout.EAST);
	    centerPanel.revalidate();
	    centerPanel.repaint();
	} else {
	    centerPanel.remove(simTree.getScroller());
	    centerPanel.revalidate();
	    centerPanel.repaint();
	    simTree = null;
	}
    }

    /**
     * Builds the Open submenu: File, List, a separator, Teaching and Local submenus filled from
     * the two trees, then View as Tree.
     */
    private JMenu createFileOpenMenu() {
	JMenuItem menuItem;
	JMenu fileOpenMenu = new JMenu("Open");
	fileOpenMenu.setMnemonic('O');
	menuItem = (JMenuItem) fileOpenMenu.add(new JMenuItem("File"));
	menuItem.setMnemonic('r');
	menuItem.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		doOpenFile();
	    }
	});
	menuItem = (JMenuItem) fileOpenMenu.add(new JMenuItem("List"));
	menuItem.setMnemonic('L');
	menuItem.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		doOpenList();
	    }
	});
	
	fileOpenMenu.addSeparator();
	
	JMenu lfMenu = new JMenu("Local");
	localFT.menuAddTree(lfMenu);
	JMenu fxMenu = new JMenu("Teaching");
	fixedFT.menuAddTree(fxMenu);
	fileOpenMenu.add(fxMenu);
	fileOpenMenu.add(lfMenu);


	menuItem = (JMenuItem) fileOpenMenu.add(new JMenuItem("View as Tree"));
	menuItem.setMnemonic('r');
	menuItem.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Open a tree
		displaySimTree();
	    }
	});

	return fileOpenMenu;
    }

    /**
     * Assigns the plotMenu, adjustMenu, simMenu, noListMI and windowsMenu fields that other
     * methods use later; Plot, Adjust and Simulate start disabled until a source or file list is
     * available.
     */
    private JMenuBar createMenuBar() {

	JMenuBar menuBar = new JMenuBar();
	menuBar.getAccessibleContext().setAccessibleName("FACS Simulator Menus");
	JMenuItem mi;

	// -----------------------
	// ----- File Menu
	// -----------------------
	JMenu fileMenu = menuBar.add(new JMenu("File"));
	fileMenu.setMnemonic('F');
	fileMenu.add(createFileOpenMenu());

	mi = fileMenu.add(new JMenuItem("Save"));
	mi.setMnemonic('S');
	mi.setEnabled(false);
	mi.getAccessibleContext().setAccessibleDescription("Save file");
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		JOptionPane.showInternalConfirmDialog(deskPane, "Save file?");
	    }
	});
	mi = fileMenu.add(new JMenuItem("Save As..."));
	mi.setMnemonic('A');
	mi.setEnabled(false);
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		JOptionPane.showInternalConfirmDialog(deskPane, "Save file as?");
	    }
	});
	noListMI = fileMenu.add(new JMenuItem("No List"));
	noListMI.setMnemonic('o');
	noListMI.setEnabled(false);
	// Clears the file list; the menus are disabled only if no individual source is selected, so
	// they stay usable for that source.
	noListMI.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		currentFList = null;
		updateStatus("File list disabled");
		if (selectedEventSource == null) {
		    plotMenu.setEnabled(false);
		    adjustMenu.setEnabled(false);
		    simMenu.setEnabled(false);
		    noListMI.setEnabled(false);
		}
	    }
	});

	fileMenu.addSeparator();


	mi = fileMenu.add(new JMenuItem("Print"));
	mi.setMnemonic('P');
	mi.setEnabled(true);
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		PlotPrinter plotPrinter = new PlotPrinter(plots);
		plotPrinter.print();
	    }
	});

	mi = fileMenu.add(new JMenuItem("Print Desk"));
	mi.setMnemonic('P');
	mi.setEnabled(true);
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		PrintUtilities.printComponent(deskPane);
	    }
	});


	fileMenu.addSeparator();


	mi = fileMenu.add(new JMenuItem("Exit"));
	mi.setMnemonic('x');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Configuration is written only in application mode, before the process ends.
		if (! isApplet) {
		    Config.save();
		}
		System.exit(0);
	    }
	});


	// -----------------------
	// ----- Events Menu
	// -----------------------
	JMenu evtsrcMenu = menuBar.add(new JMenu("Events"));
	evtsrcMenu.setMnemonic('E');

	JMenu evtGenMenu = new JMenu("Compose Data");
	evtsrcMenu.add(evtGenMenu);
	evtGenMenu.setMnemonic('G');
	// Each Compose Data item hands a newly created source to setupNewEventSource, which returns at
	// once if the source is null.
	mi = evtGenMenu.add(new JMenuItem("Constant Source"));
	mi.setMnemonic('C');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setupNewEventSource(ConstantEventSource.create());
	    }
	});
	mi = evtGenMenu.add(new JMenuItem("Continuous Source"));
	mi.setMnemonic('t');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setupNewEventSource(ContinuousEventSource.create());
	    }
	});
	mi = evtGenMenu.add(new JMenuItem("Custom Source"));
	mi.setMnemonic('u');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setupNewEventSource(CustomEventSource.create());
	    }
	});

	// -----------------------
	// ----- View Menu
	// -----------------------
	JMenu viewMenu = menuBar.add(new JMenu("View"));
	viewMenu.setMnemonic('V');
	// Toggles the global ToolTipManager, so tooltips change for every component in the process.
	JCheckBoxMenuItem cb = (JCheckBoxMenuItem) viewMenu.add(new JCheckBoxMenuItem("Show ToolTips"));
	cb.setSelected(true);
	cb.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		JCheckBoxMenuItem pcb = (JCheckBoxMenuItem) e.getSource();
		if (pcb.isSelected() == true) {
		    ToolTipManager.sharedInstance().setEnabled(true);
		} else {
		    ToolTipManager.sharedInstance().setEnabled(false);
		}
	    }
	});
	mi = viewMenu.add(new JMenuItem("Options"));
	mi.setMnemonic('D');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The same item opens or disposes the settings frame; settingsFrameClosed also clears the
		// reference when the frame closes itself.
		if (settings == null) {
		    settings = new SettingsFrame(me);
		    settings.show();
		} else {
		    settings.dispose();
		    settings = null;
		}
	    }
	});
	mi = viewMenu.add(new JMenuItem("Instrument Settings"));
	mi.setMnemonic('I');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Opens only for a selected FcsFile and only when no frame is already open; composed
		// sources do nothing here.
		if ((selectedEventSource != null) && (isFrame == null) && (selectedEventSource instanceof FcsFile)) {
		    isFrame = new InstrumentSettingsFrame(me, (FcsFile)selectedEventSource);
		    isFrame.show();
		}
	    }
	});

	// -----------------------
	// ----- Plots Menu
	// -----------------------
	plotMenu = menuBar.add(new JMenu("Plot"));
	plotMenu.setEnabled(false);
	plotMenu.setMnemonic('P');
	// Plot items act on the selected source, but the wrappers use the active file list instead
	// when one exists.
	mi = plotMenu.add(new JMenuItem("Dot Plot"));
	mi.setMnemonic('D');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// create new Dot Plot
		addDotPlotWrapper(selectedEventSource);
	    }
	});
	mi = plotMenu.add(new JMenuItem("Histogram"));
	mi.setMnemonic('H');
	mi.getAccessibleContext().setAccessibleDescription("Histogram");
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		addHistPlotWrapper(selectedEventSource);
	    }
	});

	mi = plotMenu.add(new JMenuItem("Histogram Overlay"));
	mi.setMnemonic('v');
	mi.getAccessibleContext().setAccessibleDescription("Overlayed Histogram");
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		addHistOverlayPlotWrapper(selectedEventSource);
	    }
	});

	// -----------------------
	// ----- Adjust Menu
	// -----------------------
	adjustMenu = menuBar.add(new JMenu("Adjust"));
	adjustMenu.setEnabled(false);
	adjustMenu.setMnemonic('j');
	mi = adjustMenu.add(new JMenuItem("Threshold"));
	mi.setMnemonic('T');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		ThresholdFrame thfr;
		EventSource es = selectedEventSource;
		// With only a file list active, the threshold is set on its current file, which the
		// plots show.
		if (es == null) {
		    FcsFile f = Plot.opened(currentFList.getCurrent());
		    if (!f.isOpen())
			return;
		    es = f;
		}
		// At most one ThresholdFrame per event source is kept, looked up by source.
		thfr = (ThresholdFrame)thresholdWindowMap.get(es);
		if (thfr != null) {
		    thfr.toFront();
		} else {
		    thfr = new ThresholdFrame(es);
		    thfr.pack();
		    thfr.show();
		    thresholdWindowMap.put(es, thfr);
		} 
	    }
	});
	mi = adjustMenu.add(new JMenuItem("Compensation"));
	mi.setMnemonic('C');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		activateCompensation();
	    }
	});

	// -----------------------
	// ----- Simulate Menu
	// -----------------------
	simMenu = menuBar.add(new JMenu("Simulate"));
	simMenu.setEnabled(false);
	simMenu.setMnemonic('u');
	// Acquire, Stop and Restart map onto the animated start, the animated stop and
	// restartsimulation.
	mi = simMenu.add(new JMenuItem("Acquire"));
	mi.setMnemonic('q');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		animatedSimulationStart();
	    }
	});
	mi = simMenu.add(new JMenuItem("Stop"));
	mi.setMnemonic('S');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		animatedSimulationStop();
	    }
	});
	mi = simMenu.add(new JMenuItem("Restart"));
	mi.setMnemonic('e');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		restartsimulation();
	    }
	});
	simMenu.addSeparator();
	mi = simMenu.add(new JMenuItem("Float"));
	mi.setMnemonic('l');
	mi.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		openSimFloat();
	    }
	});
	simMenu.addSeparator();

	// -----------------------
	// ----- Windows Menu
	// -----------------------
	windowsMenu = menuBar.add(new JMenu("Windows"));
	windowsMenu.setEnabled(true);
	windowsMenu.setMnemonic('W');


	return menuBar;
    }

    /**
     * Opens at most one floating simulation frame; simFrameClosed resets the reference so it can
     * open again.
     */
    public void openSimFloat() {
	if (simFrame == null) {
	    simFrame = new SimFrame();
	    simFrame.pack();
	    simFrame.show();
	}
    }

    /**
     * Loads frames images/p0.jpg to images/p6.jpg once and caches them; any frame that cannot be
     * loaded shows a message and ends the process with status -1.
     */
    private Image[] getImageListFwd() {
	int framecount = 7;
	if (imagesFwd == null) {
	    imagesFwd = new Image[framecount];
	    for (int i=0; i<framecount; i++) {
		Image img = MFC.getImage("images/p"+i+".jpg");
		if (img == null) {
		    JOptionPane.showMessageDialog(me, "Can't open file images/p"+i+".jpg, exiting...");
		    System.exit(-1);
		}
		imagesFwd[i] = img;
	    }
	}
	return imagesFwd;
    }

    private Image[] getImageListRev() {
	int framecount = 7;
	if (imagesBwd == null) {
	    // make sure the forward frames are loaded
	    getImageListFwd();
	    imagesBwd = new Image[framecount];
	    // Index i takes frame j=6-i: imagesBwd[0] is imagesFwd[6], and imagesBwd[6] is
	    // imagesFwd[0].
	    for (int i=0, j=framecount-1; i<framecount; i++, j--) {
		imagesBwd[i] = imagesFwd[j];
	    }
	}
	return imagesBwd;
    }

    public void updateStatus(String text) {
	statusLabel.setText(text);
    }

    /**
     * Registration adds the source to customESList, gives it a dot plot, adds it to the generator,
     * selects it and enables the menus. Configurable sources are registered only when OK is
     * pressed in their dialog, while other sources are registered at once.
     */
    private void setupNewEventSource(EventSource ES) {
	if (ES == null) {
	    return;
	}
	if (ES instanceof ConfigurableEventSource) {
	    final ConfigurableEventSource configES = (ConfigurableEventSource)ES;
	    final ConfigurableEventSource.ConfigInterface configItf = configES.createConfigInterface();
	    final JDialog dlg = new JDialog();
	    JPanel south = new JPanel();
	    south.setLayout(new FlowLayout());
	    JButton buttonOK = new JButton("OK");
	    buttonOK.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Copies the panel's values into the source before registration, so the new plot and
		    // the generator see the configured source.
		    configES.extractConfigData(configItf);
		    customESList.addElement(configES);
		    addDotPlotWrapper(configES);
		    evtgen.addActiveEventSource(configES);
		    selectedEventSource = configES;
		    plotMenu.setEnabled(true);
		    adjustMenu.setEnabled(true);
		    simMenu.setEnabled(true);
		    dlg.dispose();
		}
	    });
	    JButton buttonCancel = new JButton("Cancel");
	    buttonCancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dlg.dispose();
		}
	    });
	    south.add(buttonOK);
	    south.add(buttonCancel);
	    dlg.setTitle("Create Custom Event Source");
	    // Modal, so show blocks until OK or Cancel disposes the dialog.
	    dlg.setModal(true);
	    dlg.getContentPane().setLayout(new BorderLayout());
	    dlg.getContentPane().add("Center", configItf.getConfigPanel());
	    dlg.getContentPane().add("South", south);
	    dlg.pack();
	    dlg.show();
	} else {
	    customESList.addElement(ES);
	    addDotPlotWrapper(ES);
	    evtgen.addActiveEventSource(ES);
	    selectedEventSource = ES;
	    plotMenu.setEnabled(true);
	    adjustMenu.setEnabled(true);
	    simMenu.setEnabled(true);
	}
    }

    /**
     * Recomputes region mappings for every open file in both trees and for every composed source.
     */
    public void calcAllRegionMappings() {
	calcAllRegionMappingsA(fixedFT.getRoot());
	calcAllRegionMappingsA(localFT.getRoot());
	for (int i=0; i<customESList.size(); i++) {
	    EventSource es=(EventSource)customESList.get(i);
	    es.calcRegionMapping();
	}
    }

    /**
     * Depth-first walk of a child/next linked tree: each node visits its children, then its later
     * siblings, and a null node ends that branch.
     */
    public void calcAllRegionMappingsA(FileTreeNode root) {
	if (root==null) return;
	if ((root.fcsFile!=null) && (root.fcsFile.isOpen())) {
	    root.fcsFile.calcRegionMapping();
	}
	calcAllRegionMappingsA(root.child);
	calcAllRegionMappingsA(root.next);
    }

    public void thresholdFrameClosed(ThresholdFrame thfr) {
	// The map is keyed by the frame's event source, matching the put in the Threshold handler.
	thresholdWindowMap.remove(thfr.getEventSource());
    }

    public void simTreeClosed() {
	simTree = null;
    }

    public void settingsFrameClosed() {
	settings = null;
    }

    public void instrumentSettingsFrameClosed() {
	isFrame = null;
    }

    public void simFrameClosed() {
	simFrame = null;
    }

    public void fireColorChanged() {
	plots.fireColorChanged();
	deskPane.setBackground(Config.getColor("color.desktop.background"));
    }

    /**
     * Must only be called while an animation frame exists, since it disposes animFrame and then
     * clears it.
     */
    public void fireAnimFrameDispose() {
	animFrame.dispose();
	animFrame = null;
    }

    /**
     * Registers the file with the generator and gives it a dot plot, but does not select it;
     * callers follow up with fireEventSourceChange.
     */
    public void fireFileOpenComplete(FcsFile df) {
	plotMenu.setEnabled(true);
	adjustMenu.setEnabled(true);
	simMenu.setEnabled(true);
	evtgen.addActiveEventSource(df);
	updateStatus(df.getIdentifier() + ": open completed");
	addDotPlotWrapper(df);
    }


    public void fireEventSourceChange(EventSource es) {
	selectedEventSource = es;
	// The open instrument settings table follows the newly selected file; other source types leave
	// it unchanged.
	if ((isFrame != null) && (es instanceof FcsFile)) {
	    isFrame.getTable().fcsFileChanged((FcsFile)es);
	}
	if (compWindow != null) {
	    compWindow.setSize(compWindow.getSize());
	}
    }

    /**
     * Rebuilds the whole Windows menu on each call: one item per plot frame in plot list order,
     * then a separator, Tile and Cascade.
     */
    public void firePlotListChanged() {
	if (settings != null) {
	    settings.plotListChanged();
	}
	windowsMenu.removeAll();
	for (ListIterator i=plots.listIterator(); i.hasNext(); ) {
	    PlotFrame pf = (PlotFrame)i.next();
	    JMenuItem wmi = new JMenuItem(pf.getTitle());
	    wmi.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e){
		    pf.toFront();
		    try {
			pf.setSelected(true);
		    } catch (PropertyVetoException ex) {
			// A frame that refuses selection still stands in front.
		    }
		}
	    });
	    windowsMenu.add(wmi);
	}
	windowsMenu.addSeparator();
	JMenuItem tileMenuItem = new JMenuItem("Tile");
	tileMenuItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Uses two rows with ceil(frames/2) columns: with 5 frames on a 1000x600 desk, coldiv is 3
		// and each cell 333x300. Only plot frames are then packed into iflstr and placed row by
		// row.
		final int TILEROWS = 2;
		final int TILECOLS = 2;
		System.out.println("Tile windows");
		JInternalFrame[] iflst = deskPane.getAllFrames();
		if (iflst.length == 0)
		    return;
		Dimension dpsz = deskPane.getSize();
		int coldiv = (int)Math.ceil((double)iflst.length/TILEROWS);
		Dimension divsz = new Dimension(dpsz.width/coldiv, dpsz.height/TILEROWS);

		JInternalFrame[] iflstr = new JInternalFrame[iflst.length];
		int i,j,k,l;
		l = 0;
		for (i=0; i<iflst.length; i++) {
		    if (iflst[i] instanceof PlotFrame ) {
			iflstr[l++] = iflst[i];
		    }
		}
		for (i=0; i<TILEROWS; i++) {
		    System.out.println("i = "+i);
		    // The j<l test stops at the number of plot frames collected, so unfilled entries of
		    // iflstr are never touched.
		    for (j=i*coldiv; j<(i+1)*coldiv && j<l; j++) {
			System.out.println(" j = "+j);
			k = j - i*coldiv;
			iflstr[j].setLocation(k*divsz.width, i*divsz.height);
			iflstr[j].setSize(divsz.width, divsz.height);			
		    }
		}
		deskPane.revalidate();
	    }
	});
	windowsMenu.add(tileMenuItem);
	JMenuItem cascadeMenuItem = new JMenuItem("Cascade");
	cascadeMenuItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Steps each plot frame 25 px right and down, in a new column every 15 frames, as
		// FSDesktopPane places new frames; each later frame lies in front.
		int n = 0;
		for (ListIterator i=plots.listIterator(); i.hasNext(); n++) {
		    PlotFrame pf = (PlotFrame)i.next();
		    // For n=16: n%15 is 1, so x=2+25+300=327 and y=27. Because of n/15%3, the column
		    // offset returns to 0 at n=45.
		    pf.setLocation(2+(n%15)*25+(n/15%3)*300, 2+(n%15)*25);
		    pf.toFront();
		}
	    }
	});
	windowsMenu.add(cascadeMenuItem);
    }


    /**
     *  Inverse of stop/restart.
     */
    public void animatedSimulationStart() {
	// Starts only when no animation is playing and the simulation flag is clear; the forward
	// animation's finish listener starts the simulation.
	if (animFrame == null && !stateActive(DOING_SIMULATION)) {
	    animFrame = new AnimFrame(me, getImageListFwd());
	    animFrame.addFinishActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    startsimulation();
		}
	    });
	    animFrame.startAnimation();
	}
    }

    /**
     *  Inverse of start.
     */
    public void animatedSimulationStop() {
	// Reuses a playing animation by switching it to the reversed frames, or creates a reversed
	// one; when it finishes, the simulation stops.
	if (animFrame != null) {
	    animFrame.stopAnimation();
	    animFrame.setImageList(getImageListRev());
	} else {
	    animFrame = new AnimFrame(me, getImageListRev());
	}
	animFrame.addFinishActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		stopsimulation();
	    }
	});
	animFrame.startAnimation();
    }


    /**
     *  Start the simulation source.
     */
    public void startsimulation() {
	// Repeated starts do nothing while the timer runs; the generator is reset before the timer is
	// activated, so data starts fresh.
	if (timer.isRunning() == false) {
	    state |= DOING_SIMULATION;
	    evtgen.reset();
	    timer.setActive(true);
	    updateStatus("Simulation running");
	}
    }


    /**
     *  Stop the simulation source.
     */
    public void stopsimulation() {
	// Clears the flag and halts the timer before redrawing, so every plot shows the final data.
	if (timer.isRunning() == true) {
	    state &= ~DOING_SIMULATION;
	    timer.setActive(false);
	    plots.redrawAll();
	    updateStatus("Simulation stopped");
	}
    }

    /**
     *  Restart the simulation source, which wipes all the data on all the plots and 
     *  starts the simulator generating data from scratch.
     */
    public void restartsimulation() {
	// The timer is paused while the generator resets and the plots redraw, so no events arrive in
	// between; if nothing is running, this starts normally.
	if (timer.isRunning() == true) {
	    timer.setActive(false);
	    evtgen.reset();
	    plots.redrawAll();
	    timer.setActive(true);
	} else {
	    // not running yet
	    startsimulation();
	}
    }

    /**
     * Opens only once; deactivateCompensation clears the flag and the reference so Compensation
     * can open again.
     */
    public void activateCompensation() {
	if (compWindow == null) {
	    compWindow = new CompensationFrame();
	    compWindow.show();
	    plots.activateCompensation();
	    state |= DOING_COMPENSATION;
	}
    }

    public void deactivateCompensation() {
	state &= ~DOING_COMPENSATION;
	compWindow = null;
	plots.deactivateCompensation();
    }

    /**
     * With plot.new.display.options set, a creation dialog is shown; otherwise a dot plot is added
     * directly with arguments 0 and 1. An active file list takes precedence over es in both cases.
     */
    public void addDotPlotWrapper(EventSource es) {
	boolean displayOptions = Config.getBoolean("plot.new.display.options");
	if (displayOptions) {
	    CreateDotPlotFrame cdpf;
	    if (currentFList != null) {
		cdpf = new CreateDotPlotFrame(me, currentFList);
	    } else {
		cdpf = new CreateDotPlotFrame(me, es);
	    }
	    cdpf.show();
	} else {
	    if (currentFList != null) {
		plots.addDotPlot(currentFList, 0, 1);
	    } else {
		plots.addDotPlot(es, 0, 1);
	    }
	}
    }

    public void addHistPlotWrapper(EventSource es) {
	if (currentFList != null) {
	    plots.addHistPlot(currentFList, 0);
	} else {
	    plots.addHistPlot(es, 0);
	}
    }

    /**
     * Unlike the other wrappers, this always uses es, even when a file list is active.
     */
    public void addHistOverlayPlotWrapper(EventSource es) {
	plots.addHistOverlayPlot(es);
    }

    /**
     *  Gets called when someone wants to open file.
     */
    public void doOpenFile() {
	JFileChooser chooser;
	// Starts in the last directory used; the directory is remembered only after a chosen file
	// exists.
	File startPath = (File)Config.get("file.selector.default.path");
	if (startPath != null) {
	    chooser = new JFileChooser(startPath);
	} else {
	    chooser = new JFileChooser();
	}
	int returnVal = chooser.showOpenDialog(me);
	if(returnVal == JFileChooser.APPROVE_OPTION) {
	    File theFile=chooser.getSelectedFile();
	    System.out.println("You chose to open this file: " +
		theFile.getPath());
	    if (theFile.exists() == false) {
		System.out.println("File doesn't exist, not continuing...");
		return;
	    }
	    Config.set("file.selector.default.path", theFile.getParentFile());
	    FcsFile fcsFile = new FcsFile(theFile);
	    // The file joins the local tree, and the simulation tree if it is shown, before opening,
	    // so it is listed even if opening fails.
	    FileTreeNode ftn = localFT.addLocalFile(fcsFile);
	    if (simTree != null) {
		simTree.addLocalNode(ftn);
	    }
	    fcsFile.open();
	    if (fcsFile.isOpen()) {
		fireFileOpenComplete(fcsFile);
		fireEventSourceChange(fcsFile);
	    }
	}
    }


    /**
     *  Gets called when someone wants to open a list of files.
     */
    public void doOpenList() {
	JFileChooser chooser;
	File startPath = (File)Config.get("file.selector.default.path");
	if (startPath != null) {
	    chooser = new JFileChooser(startPath);
	} else {
	    chooser = new JFileChooser();
	}
	// A single missing file aborts the whole list and leaves any previous list in place.
	chooser.setMultiSelectionEnabled(true);
	int returnVal = chooser.showOpenDialog(me);
	if(returnVal == JFileChooser.APPROVE_OPTION) {
	    File[] theFiles=chooser.getSelectedFiles();
	    for (int i=0; i<theFiles.length; i++) {
		if (theFiles[i].exists() == false) {
		    System.out.println("File "+i+" doesn't exist, not continuing...");
		    return;
		}
	    }
	    // The new list replaces the previous one; its files get this instance as owner and are not
	    // opened here.
	    currentFList=new FcsFileList();
	    for (int i=0; i<theFiles.length; i++) {
		FcsFile fcsFile = new FcsFile(theFiles[i]);
		fcsFile.setOwner(me);
		currentFList.add(fcsFile);
	    }
	    updateStatus("File list "+currentFList.getName()+" active");
	    plotMenu.setEnabled(true);
	    adjustMenu.setEnabled(true);
	    simMenu.setEnabled(true);
	    noListMI.setEnabled(true);
	}
    }
}
