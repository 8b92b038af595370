/*
 * Loads a map from help domain names to help file names out of help/help.map when constructed,
 * then shows the mapped file in a new help window when display is called for a domain.
 * getDispButton gives question-mark buttons whose clicks call display for a fixed domain. One Hide
 * button is made in the constructor and placed in each new frame. Hide and the window's closing
 * handler both dispose the frame and null the frame and pane fields, so helpFrame stays null until
 * the next display. An unmapped domain or a help file that fails to open prints a message and
 * shows nothing.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.text.Caret;

class HelpDispatcher {
	FSExternalFrame helpFrame = null;
	HelpArea helpEditorPane;
	private JScrollPane scroller;
	private JButton hideButton;
	private JSplitPane splitPane;
	private FacSimile owner;
	/**
	 * Keys are domain strings and values are file names relative to the help directory. Only
	 * loadHelpMapFile writes them, and display only reads them.
	 */
	private Hashtable helpDomainMap;
	
	public HelpDispatcher(FacSimile fs) {
		owner = fs;
		helpDomainMap = new Hashtable();
		hideButton = new JButton("Hide");
		// The listener reads helpFrame when clicked, so it acts on whichever frame holds the
		// button at that moment.
		hideButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						helpEditorPane = null;
						helpFrame.dispose();
						helpFrame = null;
					}
				});
		// If help/help.map cannot be opened, the map stays empty and every display call returns at
		// the first check.
		loadHelpMapFile();
	}
	
	public void display(String domain) {
		String file = (String) helpDomainMap.get(domain);
		if(file==null) {
			System.out.println("No help context for specified domain "+domain+", aborting help window creation...");
			return;
		}
		
		// The file name is resolved under help/, so a map line "plot plot.html" opens
		// help/plot.html.
		FileAcquisitor acq = new FileAcquisitor("help/"+file);
		if(acq.isOpen()==false) {
			System.out.println("**** open help file failed: help/"+file+" ****");
			return;
		}
		System.out.println("display help, domain = "+domain+" file = "+file);
		// The frame is built only after the file has opened, so a missing file leaves any current
		// window as it is.
		createHelpFrame();
		try {
			helpEditorPane.read(acq.getInputStream(), null);
		} catch(IOException e) {
			// On a read failure the new frame stays shown with whatever the pane holds.
			System.out.println("Caught IO Exception on JEditorPane read()"); 
			e.printStackTrace();
		}
		helpFrame.toFront();
		
		// Move to top of window.

		Caret c = helpEditorPane.getCaret();
		c.setMagicCaretPosition(new Point(0,0));
		helpEditorPane.setCaret(c);
	}
	
	protected void createHelpFrame() {
		// A frame still open gives way to the new one, which takes over the Hide button.
		if(helpFrame!=null) helpFrame.dispose();
		helpEditorPane = new HelpArea();
		scroller = new JScrollPane();
		scroller.getViewport().setView(helpEditorPane);
		// The closing handler repeats the Hide button's steps, so a user-closed window also leaves
		// helpFrame null.
		helpFrame = new FSExternalFrame(owner, "FacSimile Help") {
				public void windowClosed(WindowEvent e) {
					System.out.println("Window closed!");
				}
				public void windowClosing(WindowEvent e) {
					helpEditorPane = null;
					helpFrame.dispose();
					helpFrame = null;
				}
		};
		helpFrame.setSize(800, 600);
		// Centres the 800 by 600 frame on the screen. A 1280 by 1024 screen places it at (240,
		// 212).
		helpFrame.setLocation((FacSimile.scrsz.width-800)/2,
									 (FacSimile.scrsz.height-600)/2);
		helpFrame.getContentPane().setLayout(new BorderLayout());
		helpFrame.getContentPane().add(scroller, BorderLayout.CENTER);
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		p.add(hideButton);
		helpFrame.getContentPane().add(p, BorderLayout.SOUTH);
		helpFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		helpFrame.show();
	}
	
	public JButton getDispButton(final String domain) {
		ImageIcon icn = new ImageIcon(FacSimile.MFC.getImage("images/qmark.gif"));
		JButton b = new JButton(icn);
		
		// Each button keeps its own final domain, and all of them share this dispatcher's single
		// window.
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				display(domain);
			}
		});
		return b;
	}

	private void loadHelpMapFile() {
		
		/*
			 Load the help configuration file.  The help configuration file
			 is a simple space-delimited ASCII file with each line being
			 a domain name followed by a file name.
		*/
		
		FileAcquisitor acq = new FileAcquisitor("help/help.map");
		if(acq.isOpen()==false) {
			System.out.println("Couldn't open help map file.... aborting load of hashtable..");
			return;
		}
		
		// The map is read as text lines in the platform default charset.
		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(acq.getInputStream()));
		String s;
		StringTokenizer tok;
		
		try {
			while((s = lnr.readLine())!=null) {
				// Only the first two whitespace-separated tokens are used, and a domain listed
				// again replaces its earlier file. A line of fewer tokens is passed over.
				tok = new StringTokenizer(s);
				if(tok.countTokens()<2) continue;
				String domain = tok.nextToken();
				String file = tok.nextToken();
				helpDomainMap.put(domain, file);
			}
		} catch(IOException e) {
			System.out.println("Error reading from stream...");
			return;
		} finally {
			try {
				lnr.close();
			} catch(IOException e) {
				System.out.println("Error closing the help map file...");
			}
		}
		
	}
	
}
