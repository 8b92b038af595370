/*
 * Draws a scatter plot of two event parameters from one event source, with optional compensation
 * sliders, quadrant statistics, regions and a gate. changeAxis picks the two parameter indexes.
 * flushAxis then turns the parameters' event arrays into the packed point arrays x_pt, y_pt and
 * dotcolor, skipping gated-out and below-threshold events. During a simulation, deliverEventBuffer
 * fills the same arrays from streamed buffers instead. plotIteration maps those points to pixels
 * through xpointFor and ypointFor, while the sliders write entries of the source's compMatrix that
 * doCompensation then applies. Regions are drawn with startDrawRegion, the mouse presses and
 * stopDrawRegion, and dragging a region from one plot onto another combines it into the target
 * plot's activeGate.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as both drag source and drop target, so one instance can start a region drag
 * and also receive one.
 */
class DotPlot extends Plot	implements DragGestureListener,
									DragSourceListener,
									DropTargetListener {

	/**
	 * Per-dot colour, kept parallel to x_pt and y_pt; a null entry is drawn in the configured
	 * default dot colour.
	 */
	Color dotcolor[] = null;

	/**
	 * Number of valid leading entries in x_pt, y_pt and dotcolor after filtering; those arrays may
	 * be longer.
	 */
	int dotcount = 0;

	FcsParameter XPar = null;
	FcsParameter YPar = null;
	/**
	 * Indexes into the event source's parameter list, also used as row and column of compMatrix.
	 */
	int xpIndex;
	int ypIndex;

	/**
	 * quadtool follows the cursor in value units and is null when the cursor is outside the plot;
	 * quadsel is the clicked copy that sets the split point for genCompStats.
	 */
	double quadtool[] = null;
	double quadsel[] = null;

	JPopupMenu popup;
	JMenuItem popupItems[] = null;

	JSlider xsld;
	JSlider ysld;
	JButton comp;
	/**
	 * Width and height in pixels of the compensation button.
	 */
	int cx = 20;
	int cy = 20;
	/**
	 * Multiplier applied to the slider fraction, so a smaller scale gives finer compensation steps
	 * over the same slider travel.
	 */
	double compSliderScale = 1.0D;

	/**
	 * Counts delivered buffers so that statistics are recomputed only on some of them.
	 */
	int tickcount = 0;

	/**
	 * Bit set of options; OPT_ENH_DOTS draws each dot as a five-pixel plus shape.
	 */
	int options = 0;
	static final int OPT_ENH_DOTS = 1;

	/**
	 * Region currently being drawn; startDrawRegion ignores new requests while this is set.
	 */
	Region drawRegion = null;
	Vector regionList;

	Gate activeGate = null;

	private DragSource dragSource;
	private DropTarget dropTarget;
	private DragGestureRecognizer dgr1;
	private DragGestureRecognizer dgr2;

	/**
	* Constructor
	**/

	public DotPlot(PlotFrame _owner, FcsFileList fcsfl) {
		// Both constructors do the same setup and differ only in the superclass data source.
		super(_owner, fcsfl);

		// The compensation controls exist only while compensation is active.
		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			activateCompensation();
		}

		regionList = new Vector();
		// No layout manager, because the sliders and button are placed by hand in reposCompSliders
		// on every paint.
		setLayout(null);
		setupDND();
	}

	public DotPlot(PlotFrame _owner, EventSource evnt) {
		super(_owner, evnt);

		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			activateCompensation();
		}

		regionList = new Vector();
		setLayout(null);
		setupDND();
	}


	public void activateCompensation() {
		/* Y Slider */
		ysld = new JSlider(JSlider.VERTICAL);
		ysld.setBackground(Config.getColor("color.plot.background"));
		ysld.setBounds(0, toppadding,
			ysld.getPreferredSize().width, d_plt.height);
		ysld.setMaximum(100);
		ysld.setMinimum(0);
		ysld.setValue(0);
		ysld.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				double newcv = -((double)ysld.getValue() / 100.0D);
	
				// The vertical slider owns entry [x][y] and the horizontal one owns [y][x].
				evntsrc.compMatrix[xpIndex][ypIndex] = newcv * compSliderScale;
	
				/* set the other slider too if its a single plot */
				if(XPar == YPar) {
					// When both axes show the same parameter, the two entries are kept equal;
					// setValue also fires the other slider's listener if its value changes.
					xsld.setValue(ysld.getValue());
					evntsrc.compMatrix[ypIndex][xpIndex] = evntsrc.compMatrix[xpIndex][ypIndex];
				}
	
				/* update compensation matrix window if it is enabled */
				DotPlotFrame dpf = (DotPlotFrame)owner;
				if(dpf.isCompMatrixEnabled()) {
					dpf.getMatrix().updateCompMatrix();
				}
	
				// Without this setting, the new matrix value takes effect only when the compensate
				// button is pressed.
				if(Config.getBoolean("comp.sliders.update.auto")) {
					doCompensation();
				}
			}
		} );
		add(ysld);
		/* X Slider */
		xsld = new JSlider();
		xsld.setBackground(Config.getColor("color.plot.background"));
		xsld.setBounds(leftpadding, d_wnd.height -
			xsld.getPreferredSize().height, d_plt.width,
			xsld.getPreferredSize().height);
		xsld.setMaximum(100);
		xsld.setMinimum(0);
		xsld.setValue(0);
		xsld.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				double newcv = -((double)xsld.getValue() / 100.0D);
	
				evntsrc.compMatrix[ypIndex][xpIndex] = newcv * compSliderScale;
				/* set the other slider too if its a single plot */
				if(XPar == YPar) {
					ysld.setValue(xsld.getValue());
					evntsrc.compMatrix[xpIndex][ypIndex] = evntsrc.compMatrix[ypIndex][xpIndex];
				}
	
				/* update compensation matrix window if it is enabled */
				DotPlotFrame dpf = (DotPlotFrame)owner;
				if(dpf.isCompMatrixEnabled()) {
					dpf.getMatrix().updateCompMatrix();
				}
	
				if(Config.getBoolean("comp.sliders.update.auto")) {
					doCompensation();
				}
			}
		});

		// Padding grows by the slider thickness and the plot area shrinks by the same amount, so
		// the sliders sit outside the dots; deactivateCompensation subtracts the padding again.
		d_plt.width -= (leftpadding += ysld.getPreferredSize().width);
		d_plt.height -= (bottompadding += xsld.getPreferredSize().height);

		add(xsld);
		/* Compensate */
		comp = new JButton(new ImageIcon(FacSimile.MFC.getImage("images/comp.png")));
		comp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCompensation();
			}
		} );
		comp.setFont(mainFont);

		add(comp);


		// Starts the sliders at the positions that match the current matrix values.
		resetCompensationComponents();
	}

	/**
	 * While a simulation runs no compensation is run; otherwise both axis parameters are compensated
	 * and every plot using either is redrawn.
	 */
	private void doCompensation() {
		if(FacSimile.stateActive(FacSimile.DOING_SIMULATION)) {

		} else {
			FcsParameter npar[] = new FcsParameter[2];
			npar[0] = XPar;
			npar[1] = YPar;

			CompAlgorithm.Compensate(evntsrc, npar);

			owner.owner.redrawAffectedPlots(npar);
		}

		// Statistics need a selected split point, so they are skipped until the user clicks one.
		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			if(quadsel != null) {
				genCompStats();
			}
		}
	}

	/**
	 * Dereferences the sliders, so it must only follow activateCompensation.
	 */
	public void deactivateCompensation() {
		leftpadding -= ysld.getPreferredSize().width;
		bottompadding -= xsld.getPreferredSize().height;

		remove(xsld);
		remove(ysld);
		remove(comp);

		ysld = null;
		xsld = null;
		comp = null;
	}

	private void reposCompSliders() {
		ysld.setBounds(0, toppadding, ysld.getPreferredSize().width,
			d_plt.height);
		xsld.setBounds(leftpadding, d_wnd.height -
			xsld.getPreferredSize().height, d_plt.width,
			xsld.getPreferredSize().height);
		// Centres the button in the lower-left corner; with window height 300, toppadding 20, plot
		// height 240 and cy 20 it spans y 270 to 290, centred in the 260 to 300 strip.
		comp.setBounds((leftpadding-cx) / 2,
			d_wnd.height - cy -
			(d_wnd.height - toppadding - d_plt.height - cy) / 2,
			cx, cy);
	}

	private void resetCompensationComponents() {
		// Inverse of the slider mapping: the matrix value is negated, multiplied by 100, divided
		// by the slider scale and rounded, so -0.25 shows as 25, or as 50 with scale 0.5.
		xsld.setValue((int)Math.round(-evntsrc.compMatrix[ypIndex][xpIndex]*100.0D/compSliderScale));
		ysld.setValue((int)Math.round(-evntsrc.compMatrix[xpIndex][ypIndex]*100.0D/compSliderScale));
	}


	public void updateAxis()	{ changeAxis(xpIndex, ypIndex); }
	/**
	 * An index beyond the parameter count falls back to 0 for x and 1 for y; with three
	 * parameters, x index 5 becomes 0.
	 */
	public void changeAxis(int x_index, int y_index) {
		xpIndex = x_index;
		if(xpIndex > evntsrc.getParamCount() - 1) {
			xpIndex = 0;
		}

		ypIndex = y_index;
		if(ypIndex > evntsrc.getParamCount() - 1) {
			ypIndex = 1;
		}

		XPar = evntsrc.getParam(xpIndex);
		YPar = evntsrc.getParam(ypIndex);

		// use the source identifier as title only if available
		String file = evntsrc.getIdentifier();
		if(file == null) {
			file = "Plot";
		}
		owner.setTitle(file + " (" + owner.id + ")");
		// The points must be rebuilt because they depend on the chosen parameters.
		flushAxis();

		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			/* DISPLAY NEW COMPENSATE VALUES */
			resetCompensationComponents();
		}
	}

	/**
	* Sets up the x/y point vectors and scale factors.  Call
	* this to reflect a structural change in the plot.
	**/

	public void flushAxis() {
		// During a simulation the points come from deliverEventBuffer, so the stored parameter
		// data is left alone.
		if(FacSimile.stateActive(FacSimile.DOING_SIMULATION)) {
			return;
		}

		// With no event data the previous points stay as they were.
		if ((XPar.mevents == null) || (YPar.mevents == null)) {
			return;
		}

		xsz = XPar.mevents.length;
		ysz = YPar.mevents.length;

		xmax = XPar.channels;
		ymax = YPar.channels;

		xlogamp = XPar.logdec;
		ylogamp = YPar.logdec;

		// Sized for every event, but only the first k entries are filled, where k counts the
		// events that pass the filters.
		x_pt = new double[xsz];
		y_pt = new double[ysz];

		// reset the dotplot to reflect the new data
		dotcount = Math.min(xsz, ysz);

		dotcolor = new Color[dotcount];

		int k = 0;
		xmin = Double.MAX_VALUE;
		ymin = Double.MAX_VALUE;
		// Runs up to the shorter of the two arrays, packing the kept events to the front of x_pt,
		// y_pt and dotcolor.
		for(int i=0; (i < ysz) && (i < xsz); i++) {
			// handle gated data
			// handle event threshold
			if( (activeGate != null)
			&& (!activeGate.isGatedEvent(evntsrc, i)) ) {
				continue;
			}
			if(element_lt_thresh(i)) {
				continue;
			}

			double xval = XPar.mevents[i];
			double yval = YPar.mevents[i];
			// Non-positive values become 1 so the logarithm below is defined and non-negative; the
			// linear branch still reads the raw value.
			if(xval <= 0.0D) {
				xval = 1.0D;
			}
			if(yval <= 0.0D) {
				yval = 1.0D;
			}

			/* Color support */
			Region r = evntsrc.getRegionForEvent(i);
			if(r != null) {
				dotcolor[k] = r.getColor();
			}

			/* generate point maps */
			if(XPar.isWeirdLog) {
				// Maps decades to channels: a value of 1000 with logdec 4 and 1024 channels gives
				// 3/4*1024 = 768.
				x_pt[k] = (xmax * (Math.abs(
							FSMath.log10(Math.max(xval, 1.0D))) /
						XPar.logdec));
			} else {
				x_pt[k] = XPar.mevents[i];
			}
			if(YPar.isWeirdLog) {
				y_pt[k] = (ymax * (Math.abs(
							FSMath.log10(Math.max(yval, 1.0D))) /
						YPar.logdec));
			} else {
				y_pt[k] = YPar.mevents[i];
			}

			/* track minimum point values */
			if(x_pt[k] < xmin) {
				xmin = x_pt[k];
			}
			if(y_pt[k] < ymin) {
				ymin = y_pt[k];
			}

			k++;
		}
		// From here on, all sizes mean the number of kept dots.
		ysz = k;
		xsz = k;
		dotcount = k;
System.out.println("flush axis dotcount = " + dotcount);
	}

	/**
	 * True when any parameter with a non-zero threshold, plotted or not, has a value below that
	 * threshold at event e.
	 */
	protected boolean element_lt_thresh(int e) {
		for(int i=0; i<evntsrc.getParamCount(); i++) {
			FcsParameter p = evntsrc.getParam(i);
			if(p.threshold == 0) {
				continue;	// no threshold
			}
			if(p.mevents[e] < p.threshold) {
				return true;
			}
		}
		return false;

	}

	/**
	* Returns the value (on a 0 - max scale) for the specified screen point.
	**/

	public double xvalueAt(int px) {
		// Inverse of xpointFor, truncated to a whole value; with leftpadding 40, width 200 and
		// xmax 1024, pixel 140 gives 100/200*1024 = 512.
		return (int)(((double)(px - leftpadding) / (double)d_plt.width)*xmax);
	}

	public double yvalueAt(int py) {
		// Screen y grows downward, so the distance is measured up from the plot's bottom edge at
		// d_wnd.height - bottompadding.
		return (int)(((double)(-py+d_wnd.height-bottompadding)/(double)d_plt.height)*ymax);
	}

	/**
	* Returns the screen point for the specified value (on a 0 - max scale).
	**/

	public int xpointFor(double vx) {
		return (int)(((vx / xmax)*(double)d_plt.width) + leftpadding);
	}

	public int ypointFor(double vy) {
		// Value 0 lands on the bottom edge and ymax lands on d_plt.height pixels above it.
		return (int)((double)(d_wnd.height - bottompadding) -
			((vy / ymax)*(double)d_plt.height));
	}

	/**
	* Plots dots on the canvas for the stored x/y parameter index.
	**/

	public void plotIteration(Graphics g) {
		// Returns only when both parameters are unset.
		if((XPar == null) && (YPar == null)) {
			return;
		}

		// Done on every paint so the sliders follow changes in window size.
		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			/* reposition compensation sliders */
			reposCompSliders();
		}

		g.setColor(Config.getColor("color.plot.dot"));
		// In enhanced mode every dot uses the default colour; region colours apply only in the
		// plain mode.
		if((options & OPT_ENH_DOTS) == OPT_ENH_DOTS) {
			for(int i=0; i < dotcount; i++) {
				int tx = xpointFor(x_pt[i]);
				int ty = ypointFor(y_pt[i]);
				plotPoint(g, tx, ty);
				plotPoint(g, (tx-1), ty);
				plotPoint(g, (tx+1), ty);
				plotPoint(g, tx, (ty-1));
				plotPoint(g, tx, (ty+1));
			}
		} else {
			for(int i=0; i < dotcount; i++) {
				int tx = xpointFor(x_pt[i]);
				int ty = ypointFor(y_pt[i]);
				if(dotcolor[i] != null) {
					g.setColor(dotcolor[i]);
					plotPoint(g, tx, ty);
					// Restores the default colour so the next uncoloured dot is not drawn in this
					// region's colour.
					g.setColor(Config.getColor("color.plot.dot"));
				} else {
					plotPoint(g, tx, ty);
				}
			}
		}

		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			int tx, ty;

			/* quadrant picker pieces here */
			if(quadtool != null) {
				// The moving crosshair and the selected crosshair use different configured colours
				// and can both be visible at once.
				tx = xpointFor(quadtool[0]);
				ty = ypointFor(quadtool[1]);
				g.setColor(Config.getColor("color.quadrant.movement"));
				g.drawLine(tx, toppadding, tx, toppadding + d_plt.height);
				g.drawLine(leftpadding, ty, leftpadding + d_plt.width, ty);
			}
			if(quadsel != null) {
				tx = xpointFor(quadsel[0]);
				ty = ypointFor(quadsel[1]);
				g.setColor(Config.getColor("color.quadrant.set"));
				g.drawLine(tx, toppadding, tx, toppadding + d_plt.height);
				g.drawLine(leftpadding, ty, leftpadding + d_plt.width, ty);
			}
		}

		if(regionList.size() > 0) {
			Point p1 = new Point();
			Point p2 = new Point();

			g.setColor(Color.black);
			for(int i=0; i<regionList.size(); i++) {
				Region r = (Region)regionList.elementAt(i);
				r.draw(this, g);
			}
		}

		if(activeGate != null) {
			g.setColor(Config.getColor("color.plot.text"));
			String s = "Gate " + activeGate.getName() + " active";
			g.drawString(s, d_wnd.width - 22 - mainFMet.stringWidth(s),
				mainFMet.getHeight()+3);			
		}

		// The Y parameter name is passed first.
		setAxisLabel(g, YPar.name, XPar.name);
	}

	public void setTitle(Graphics g, String str) {
		g.setColor(Config.getColor("color.plot.text"));
		// Centres the text roughly by assuming about 4.6 pixels per character.
		g.drawString(str, (d_wnd.width/2) - (int)(str.length() * 2.3), 15);
	}

	/* *********************************************************************** */
	/* Dot Plot Frame-Specific Events Follow                                 */
	/* *********************************************************************** */

	protected void showAxisPopup(final boolean isXPar, int x, int y) {
		popup = new JPopupMenu("X-axis");

		// One item per parameter, labelled with its description when it has one and otherwise with
		// its name.
		popupItems = new JMenuItem[evntsrc.getParamCount()];
		for(int i=0; i<evntsrc.getParamCount(); i++) {
			FcsParameter p = evntsrc.getParam(i);
			String s = null;
			if(p.desc == null) {
				s = p.name;
			} else {
				s = p.desc;
			}
			popupItems[i] = new JMenuItem(s);
			popupItems[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
System.out.println(ae.getActionCommand());
					JMenuItem mnuItem = (JMenuItem)ae.getSource();

					// Finds the chosen index by identity search through popupItems, then applies
					// it to the x or the y axis depending on which label was clicked.
					for(int j=0; j<evntsrc.getParamCount(); j++) {
						if(popupItems[j] == mnuItem) {
							if(isXPar) {
								changeAxis(j, ypIndex);
							} else {
								changeAxis(xpIndex, j);
							}
							repaint();
							popupItems = null;
							break;
						}
					}
				}
			});

			/* add the menu item to the popup menu */
			popup.add(popupItems[i]);
		}

		popup.menuSelectionChanged(true);
		popup.show(this, x, y);
	}


	public synchronized boolean deliverEventBuffer(EventBuffer evbuf) {
		// Check to make sure this EventBuffer actually came from this
		// object's EventSource object
		if(evbuf.getSource() != evntsrc) {
			// Buffers from any other event source are refused, and false reports that they were
			// not taken.
			return false;
		}

		double tmp_x_pt[] = evbuf.getEvents(xpIndex);
		double tmp_y_pt[] = evbuf.getEvents(ypIndex);

		// Same packing as flushAxis, but only the gate filters here; there is no threshold check
		// and no minimum tracking.
		x_pt = new double[tmp_x_pt.length];
		y_pt = new double[tmp_y_pt.length];

		// reset the dotplot to reflect the new data
		dotcount = Math.min(tmp_x_pt.length, tmp_y_pt.length);
		xsz = dotcount;
		ysz = dotcount;

		dotcolor = new Color[dotcount];

		int k = 0;
		for (int i = 0; i < dotcount; i++) {
			// handle gated data
			if( (activeGate != null)
			&& (!activeGate.isGatedEvent(evbuf, i)) ) {
				continue;
			}

			// Math.max clamps small values to 1 before the logarithm, so the result is never
			// negative.
			if(XPar.isWeirdLog) {
				x_pt[k] = (XPar.channels * (Math.abs(
							FSMath.log10(Math.max(tmp_x_pt[i], 1.0D))) /
						XPar.logdec));
			} else {
				x_pt[k] = tmp_x_pt[i];
			}
			if(YPar.isWeirdLog) {
				y_pt[k] = (YPar.channels * (Math.abs(
							FSMath.log10(Math.max(tmp_y_pt[i], 1.0D))) /
						YPar.logdec));
			} else {
				y_pt[k] = tmp_y_pt[i];
			}

			/* Color support */
			Region r = evbuf.getRegionForEvent(i);
			if(r != null) {
				dotcolor[k] = r.getColor();
			}

			k++;
		}
		// only the gated events are plotted
		dotcount = k;
		xsz = k;
		ysz = k;

		xmax = XPar.channels;
		ymax = YPar.channels;

		/* stats are refreshed on every fifth buffer */
		if(tickcount == 5) {
			tickcount = 0;
		}
		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			if(quadsel != null) {
				if((tickcount == 0) &&
				   (owner.owner.getActivePlot() == this)) {
					genCompStats();
				}
			}
		}
		tickcount++;

		return true;
	}

	public void simStart() {}

	public void simEnd() {}

	/**
	 * Splits the kept dots into four screen rectangles at quadsel and collects, for each, the
	 * real-value means and medians from CompAlgorithm.realValue and the share of all dots; the
	 * results go to the compensation window.
	 */
	private void genCompStats() {
		double x_mean[] = new double[4];
		double x_median[] = new double[4];
		double y_mean[] = new double[4];
		double y_median[] = new double[4];
		double pct_events[] = new double[4];
		int n_events[] = new int[4];
		Vector x_median_set[] = new Vector[4];
		Vector y_median_set[] = new Vector[4];
		Rectangle quadrect[] = new Rectangle[4];

		for(int i=0; i<4; i++) {
			x_mean[i] = x_median[i] = y_mean[i] = y_median[i] = 0;
			n_events[i] = 0;
			x_median_set[i] = new Vector();
			y_median_set[i] = new Vector();
		}

		// calculate rectangle wise positions
		int sx = xpointFor(quadsel[0]);
		int sy = ypointFor(quadsel[1]);
		/*
		Quadrants on screen:
		0 = lower left, 1 = upper left,
		2 = lower right, 3 = upper right
		*/
		quadrect[0] = new Rectangle(leftpadding, sy,
			sx - leftpadding, toppadding + d_plt.height - sy);
		quadrect[1] = new Rectangle(leftpadding, toppadding,
			sx - leftpadding, sy - toppadding);
		quadrect[2] = new Rectangle(sx, sy,
			leftpadding + d_plt.width - sx,
			toppadding + d_plt.height - sy);
		quadrect[3] = new Rectangle(sx, toppadding,
			leftpadding + d_plt.width - sx, sy - toppadding);

		// xsz and ysz are both set to the kept count, so this is the number of plotted dots and
		// also the base of the percentages.
		int max = (ysz > xsz) ? ysz : xsz;

		for(int i=0; i<max; i++) {
			int x = xpointFor(x_pt[i]);
			int y = ypointFor(y_pt[i]);

			for(int j=0; j<4; j++) {
				if(quadrect[j].contains(x, y)) {
					x_mean[j] += CompAlgorithm.realValue(
						x_pt[i], xlogamp, (double)xmax);
					y_mean[j] += CompAlgorithm.realValue(
						y_pt[i], ylogamp, (double)ymax);
					x_median_set[j].addElement( new Double(
						CompAlgorithm.realValue(
							x_pt[i], xlogamp, (double)xmax)) );
					y_median_set[j].addElement( new Double(
						CompAlgorithm.realValue(
							y_pt[i], ylogamp, (double)ymax)) );
					n_events[j]++;
				}
			}
		}

		for(int i=0; i<4; i++) {
			x_mean[i] /= (double)n_events[i];
			y_mean[i] /= (double)n_events[i];
			pct_events[i] = ((double)n_events[i] / (double)max) * 100.0D;
			if(x_median_set[i].size() > 0) {
				x_median[i] = FSMath.calculateMedian(x_median_set[i]);
			}
			if(y_median_set[i].size() > 0) {
				y_median[i] = FSMath.calculateMedian(y_median_set[i]);
			}
		}

		owner.owner.owner.getCompWindow().updateStatsTable(
			x_mean,
			x_median,
			y_mean,
			y_median,
			pct_events);
	}

	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
	}

	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);

		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			quadtool = null;
			repaint();
		}
	}

	public void mousePressed(MouseEvent e) {
		// A right press on an axis label opens that axis's parameter menu; elsewhere it goes to
		// the superclass, and the return skips the left-button handling.
		if((e.getModifiers() & e.BUTTON3_MASK) == e.BUTTON3_MASK) {
			if(xpoprect.contains(e.getX(), e.getY())) {
				showAxisPopup(true, e.getX(), e.getY());
			} else if(ypoprect.contains(e.getX(), e.getY())) {
				showAxisPopup(false, e.getX(), e.getY());
			} else {
				super.mousePressed(e);
			}
			return;
		}

		if((e.getModifiers() & e.BUTTON1_MASK) == e.BUTTON1_MASK) {
			/* quadrant select when enabled */
			if(quadtool != null) {
				// Cloned so later cursor movement, which rewrites quadtool in place, does not move
				// the selection.
				quadsel = (double [])quadtool.clone();
System.out.println("Selected x = " + quadsel[0] + " y = " + quadsel[1]);
				repaint();
				/* generate initial stats */
				genCompStats();
			}

			// Presses go to every unfinished region; once one reports that it is complete, drawing
			// ends and the region mappings are recomputed.
			if(regionList.size() > 0) {
				for(int i=0; i<regionList.size(); i++) {
					Region r = (Region)regionList.get(i);
					/* forward the press to regions still being drawn */
					if(r.isComplete() == false) {
						r.mousePressed(this, e);
						if(r.isComplete()) {
							stopDrawRegion();
						}
					}
				}
			}

		}
		// The superclass also sees every press that is not a right press.
		super.mousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);

		if(!FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			return;
		}

		// Stores the cursor in value units so the crosshair stays correct when the plot is
		// resized.
		if(graphRect.contains(e.getX(), e.getY())) {
			/* update position of x/y in quadrant tool */
			if(quadtool == null) {
				quadtool = new double[2];
			}
			quadtool[0] = xvalueAt(e.getX());
			quadtool[1] = yvalueAt(e.getY());
			repaint();
		} else {
			quadtool = null;
			repaint();
		}
	}

	/* activates the options menu - right-click on plot */
	protected void showOptionsPopup(int x, int y) {
		OptionsPopup optpop = new OptionsPopup();
		if(fcsfl != null) {
			optpop.enableFileMenu(this);
		}
		optpop.enableRegionMenu(this);
		optpop.enableGateMenu(this);
		optpop.enablePlotMenu(this);
		optpop.enableDotPlotMenu(this);
		optpop.show(this, x, y);
	}



	/**
	 * Marking this plot active lets deliverEventBuffer refresh its statistics.
	 */
	public void frameActivated() {
		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			if(quadsel != null) {
				genCompStats();
			}
		}
		owner.owner.setActivePlot(this);
	}

	public boolean isAffectedBy(FcsParameter par) {
		if(par == XPar || par == YPar) {
			return true;
		}
		return false;
	}

	public FcsParameter[] getDataParameters() {
		FcsParameter[] pa = new FcsParameter[2];
		pa[0] = XPar;
		pa[1] = YPar;
		return pa;
	}

	// support for color changes
	public void fireColorChanged() {
		super.fireColorChanged();

		if(FacSimile.stateActive(FacSimile.DOING_COMPENSATION)) {
			ysld.setBackground(Config.getColor("color.plot.background"));
			xsld.setBackground(Config.getColor("color.plot.background"));
		}

		repaint();
	}

	public void setCompSliderScale(int n) {
		// Indexes 0 to 5 choose scales from 1 down to 0.05; other values leave the scale
		// unchanged. Slider positions are not rescaled here.
		switch(n) {
			case 0:	compSliderScale = 1.0D; break;
			case 1: compSliderScale = 0.75D; break;
			case 2: compSliderScale = 0.5D; break;
			case 3: compSliderScale = 0.25D; break;
			case 4: compSliderScale = 0.1D; break;
			case 5: compSliderScale = 0.05D; break;
			default: break;
		}

		repaint();
	}

	public int getCompSliderScale() {
		// Inverse of setCompSliderScale; values set through it compare exactly, and any other
		// value reports 0.
		return (compSliderScale == 0.05D) ? 5 :
			(compSliderScale == 0.1D) ? 4 :
			(compSliderScale == 0.25D) ? 3 :
			(compSliderScale == 0.5D) ? 2 :
			(compSliderScale == 0.75D) ? 1 : 0;
	}

	public int[] getParIndexes() {
		int par[] = new int[2];

		par[0] = xpIndex;
		par[1] = ypIndex;

		return par;
	}

	public boolean isOptionEnabled(int opt) {
		// True only when every bit of opt is set.
		return ((options & opt) == opt);
	}

	public void setOptionEnabled(int opt, boolean truth) {
		if(truth) {
			options |= opt;
		} else {
			options &= ~opt;
		}
	}

	public void startDrawRegion(Region r) {
		// The region's coordinate range is the full axis range, and the region is added to both
		// this plot's list and the shared list.
		if(drawRegion == null) {
			drawRegion = r;
			r.setCoordinateSystem(0.0,
				xmax, false,
				0.0, ymax, false);
			regionList.add(r);
			owner.owner.owner.getRegionList().add(r);

			Cursor c = new Cursor(Cursor.CROSSHAIR_CURSOR);
			setCursor(c);
		}
	}

	/**
	 * Returns the region that was being drawn, or null if none was; finishing it updates region
	 * mappings and redraws all plots.
	 */
	public Region stopDrawRegion() {
		Region r = drawRegion;
		if(drawRegion != null) {
			drawRegion = null;
			Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);
			setCursor(c);
			/* update region maps */
			FacSimile.getSharedInstance().calcAllRegionMappings();
			if(fcsfl != null) {
				fcsfl.calcRegionMappings();
			}
			owner.owner.redrawAll();
		}
		return r;
	}

	public Region getDrawRegion() {
		return drawRegion;
	}

	public Vector getRegionList() {
		return regionList;
	}

	/**
	 * Returns null, not an empty array, when no gate is active.
	 */
	public Gate[] getGates() {
		if(activeGate != null) {
			Gate[] gates = new Gate[1];
			gates[0] = activeGate;
			return gates;
		}
		return null;
	}

	public void removeGate(Gate g) {
		// Only the active gate can be removed; flushAxis then rebuilds the points without it.
		if(g == activeGate) {
			activeGate = null;
			flushAxis();
			repaint();
		}
	}

	public void addGate(Gate g) {
		// Replaces any existing gate, then rebuilds the points under the new one.
		activeGate = g;
		flushAxis();
		repaint();
	}

	/**
	 * The component is both source and target, accepting link, copy or move actions.
	 */
	private void setupDND() {
		dragSource = new DragSource();
		dropTarget = new DropTarget(this,
			DnDConstants.ACTION_LINK |
			DnDConstants.ACTION_COPY_OR_MOVE, this);

		/* Region action */
		dgr1 = dragSource.createDefaultDragGestureRecognizer(
				this,
				(DnDConstants.ACTION_LINK | DnDConstants.ACTION_COPY_OR_MOVE),
				this);
	}

	public void dragGestureRecognized(DragGestureEvent e) {
		// first determine if drag operation is on a region
		// if unable to identify region, abort operation and return
		// if successfully identify region, create RegionTransferable object
		// and begin drag action

		InputEvent inpevt = e.getTriggerEvent();
		System.out.println("param string = " + inpevt.paramString());
		System.out.println("isAltDown = " + inpevt.isAltDown());
		System.out.println("isAltGraphDown = " + inpevt.isAltGraphDown());
		System.out.println("isControlDown = " + inpevt.isControlDown());
		System.out.println("isShiftDown = " + inpevt.isShiftDown());
		System.out.println("isMetaDown = " + inpevt.isMetaDown());

		Point p = e.getDragOrigin();
		System.out.println("Drag Gesture Recognized.  Origin = "
			+ p + " Action = " + e.getDragAction());

		Region r = null;
		double coords[] = new double[2];
		// The drag origin is converted to value units; a start outside the axis ranges ends the
		// gesture without starting a drag.
		coords[0] = xvalueAt(p.x);
		coords[1] = yvalueAt(p.y);

		// bounds check drag gesture
		if( (coords[0] > xmax) || (coords[0] < 0)
		|| (coords[1] > ymax) || (coords[1] < 0)) {
			System.out.println("Drag gesture of bounds");
			return;
		}

		// Search through the region list from last to first
		// to find a region containing the current drag position.
		// The first match is used.
		for(int i=regionList.size()-1; i>=0; i--) {
			Region rg = (Region)regionList.get(i); 
			if(rg.contains(coords)) {
				r = rg;
				break;
			}
		}

		if(r != null) {
			System.out.println("Drag gesture over Region "
					+ r.getName());
			// The transferable carries the region together with the current gate, which may be
			// null.
			e.startDrag(DragSource.DefaultCopyDrop,
				new RegionTransferable(r, activeGate), this);
		}

	}

	public void dragEnter(DropTargetDragEvent e) {
		System.out.println("dragEnter dropAction = " + e.getDropAction());
		e.acceptDrag(DnDConstants.ACTION_LINK |
			DnDConstants.ACTION_COPY_OR_MOVE);
	}

	public void drop(DropTargetDropEvent e) {
		System.out.println("NONE         = 0");
		System.out.println("COPY         = 1");
		System.out.println("MOVE         = 2");
		System.out.println("LINK         = 1073741824");
		System.out.println("Drop Action >> " + e.getDropAction());

		boolean logop; // true = logical OR
					   // false = logical AND
		if(e.getDropAction() == DnDConstants.ACTION_COPY) {
			logop = true;
		} else if(e.getDropAction() == DnDConstants.ACTION_MOVE) {
			logop = false;
		} else {
			// disable anything else
			e.rejectDrop();
			return;
		}
		System.out.println("Logical op = " + (logop ? "OR" : "AND"));

		Transferable tr = e.getTransferable();
		// The drop is accepted before the data is read; a read failure then reports the drop as
		// unsuccessful.
		e.acceptDrop(DnDConstants.ACTION_LINK |
			DnDConstants.ACTION_COPY_OR_MOVE);

		Region rtr = null;
		Gate gtr = null;
		try {
			rtr = (Region)tr.getTransferData(RegionTransferable.regionFlavor);
			if(tr.isDataFlavorSupported(RegionTransferable.gateFlavor)) {
				gtr = (Gate)tr.getTransferData(RegionTransferable.gateFlavor);
			}
		} catch(Exception ex) {
			System.out.println(ex.toString());
			e.dropComplete(false);
			return;
		}

		System.out.println("Region " + rtr.getName() + " dropped in");

		// An existing gate takes the region directly. Otherwise a new gate is built, ANDed first
		// with any dragged gate, then given the region, and registered in the shared gate list.
		if(activeGate != null) {
			activeGate.add(rtr, logop);
		} else {
			Vector gateList = FacSimile.getSharedInstance().getGateList();

			activeGate = new Gate();
			if(gtr != null) {
				// gate dropped in
				activeGate.add(gtr, Gate.LOGIC_AND);
			}
			activeGate.add(rtr, logop);
			gateList.add(activeGate);
		}
		activeGate.print();

		// Rebuilds the points so that the changed gate takes effect right away.
		flushAxis();
		repaint();

		e.dropComplete(true);
	}

	/**
	 * The remaining drag and drop callbacks required by the listener interfaces do nothing.
	 */
	public void dragExit(DropTargetEvent e) {}
	public void dragOver(DropTargetDragEvent e) {}
	public void dropActionChanged(DropTargetDragEvent e) {}
	public void dragDropEnd(DragSourceDropEvent e) {}
	public void dragEnter(DragSourceDragEvent e) {}
	public void dragExit(DragSourceEvent e) {}
	public void dragOver(DragSourceDragEvent e) {}
	public void dropActionChanged(DragSourceDragEvent e) {}
}
