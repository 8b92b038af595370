import java.awt.Color;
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
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Random;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * HistOverlayPlot implements a plot that overlays pointwise frequency information
 * on a single graph.
 */

class HistOverlayPlot extends Plot implements DragGestureListener,
	DragSourceListener, DropTargetListener
{
	// Parameter data
	
	FcsParameter frqparam[];
	/**
	 * mypt[i][k] counts events of parameter i in bin k, mymax[i] is that row's peak, and mxmax[i]
	 * is its channel count, used to scale x.
	 */
	double mypt[][],mymax[],mxmax[];
	JMenuItem popupItems[];
	JPopupMenu popup;

	boolean drawContourLines;
	
	Gate activeGate = null;
	
	Color peakcolor[][] = null; 
	Color curvecolor[] = null;
	
	// Drag & Drop data

	private DragSource dragSource;
	private DropTarget dropTarget;
	private DragGestureRecognizer dgr1, dgr2;
	
	/**
	 * Creates a new HistOverlayPlot object
	 */
	
	public HistOverlayPlot(PlotFrame _owner) {
		// No single event source is given here, because the parameters may come from different
		// sources.
		super(_owner, (EventSource)null);
		
		ypoprect = new Rectangle();
		xpoprect = new Rectangle();
		drawContourLines = false;
		
		/*
			Set the name on the frame.  This will be changed to include
			parameter names when plot parameters are chosen via the changeParameters
			method.
		*/
		
		owner.setTitle("Histogram Overlay");
		setupDND();
		
	}
	
	public void setDrawContourLines(boolean on) {
		drawContourLines = on;
	}

	public boolean getDrawContourLines() {
		return(drawContourLines);
	}
	
	public void updateAxis() { }
	
	/** Set the parameters used */
	
	public void changeParameters(FcsParameter fcspar[]) {
		frqparam = fcspar;
		String s = "";
		for(int i=0; i<fcspar.length; i++) {
			s += fcspar[i].Owner.getIdentifier();
			if(i+1<fcspar.length) s += ", ";
		}
		// For example, identifiers A and B with frame id 3 give the title "A, B (3)".
		s += " ("+owner.id+")";
		owner.setTitle(s);
		flushAxis();
	}

		/** Reset the axis assuming new information */
	
	public void flushAxis() {
		// Rebuilds every array for the current parameter list. Rows are sized to the largest
		// channel count, so a parameter with fewer channels leaves its upper bins at zero.
		xmax = 0.0; xsz = 0; xlogamp = 0.0;
		mxmax = new double[frqparam.length];
		curvecolor = new Color[frqparam.length];
		ColorPicker colpkr = new ColorPicker("Hist Overlay Plot Picker");
		for(int j=0; j<frqparam.length; j++) {
			if(frqparam[j].channels>xmax) xmax = frqparam[j].channels;
			if(frqparam[j].channels>xsz) xsz = frqparam[j].channels;
			mxmax[j] = frqparam[j].channels;
			// A new picker is made on each flush, so curve colours are assigned again every time.
			curvecolor[j] = colpkr.obtainColor();	
		}
		x_pt = new double[xsz];
		for(int i=0; i<xsz; i++)
			x_pt[i] = i;
		
		ymax = 0.0;
		ysz = xsz;
		y_pt = null;
		peakcolor = new Color[frqparam.length][ysz]; 
		mypt = new double[frqparam.length][ysz]; 
		mymax = new double[frqparam.length];
		
		// While a simulation runs, counts are left at zero here.
		if(FacSimile.stateActive(FacSimile.DOING_SIMULATION)) return;
		fillFrequencyData();
		if(ymax==0.0||xmax==0) System.out.println("All events have been excluded.");
	}

		/** determine if any data parameter for a given event is below its threshold */
		
	protected boolean element_lt_thresh(EventSource es, int index) {
		for(int i=0; i<es.getParamCount(); i++) {
			FcsParameter p = es.getParam(i);
			// One parameter below its threshold excludes the whole event from every histogram.
			if(p.mevents[index]<p.threshold) return true;
		}
		return false;		
	}

	/** determine if any data parameter for a given event is below its threshold */
		
	protected boolean event_lt_buffer_thresh(int index, EventBuffer evbuf) {
		EventSource bes = evbuf.getSource();
		for(int i=0; i<bes.getParamCount(); i++) {
			FcsParameter p = bes.getParam(i);
			double[] events = evbuf.getEvents(i);
			if(events[index]<p.threshold) return true;
		}
		return false;		
	}
	
	/** simulator start notification */
	
	public void simStart() {
		/* nothing */
	}
		
	public void simEnd() {
		flushAxis();
	}
	
	protected void fillFrequencyData() {
		/* double array data has already beeen allocated and initialized by flushAxis() */
		int i,j,k;
		
		// The counts are cleared again, so this can run on its own without a prior flushAxis().
		for(i=0; i<mypt.length; i++) {
			for(j=0; j<mypt[i].length; j++) {
				mypt[i][j] = 0.0;
				mymax[i] = 0.0;
			}
		}
		
		ymax = 0.0;
		for(i=0; i<frqparam.length; i++) {
			// A composed source has no recorded events to count.
			if(frqparam[i].mevents==null) continue;
			for(j=0; j<frqparam[i].mevents.length; j++) {
				
				if(activeGate!=null && !activeGate.isGatedEvent(frqparam[i].Owner,j)) continue;
				if(element_lt_thresh(frqparam[i].Owner, j)) continue;
				if(frqparam[i].isWeirdLog) {
					// Log binning: k = channels * |log10(max(v,1))| / logdec. With 1024 channels,
					// logdec 4 and v = 100, k = 1024*2/4 = 512; values below 1 go to bin 0.
					k = (int)((double)frqparam[i].channels * (Math.abs(FSMath.log10(Math.max(frqparam[i].mevents[j], 1.0)))/frqparam[i].logdec));
				} else k = (int) frqparam[i].mevents[j];
				
				// lookup region color, if event is marked in region.

				if(k>=frqparam[i].channels) {
					System.out.println("Something bad happened: " + k + " >= " + frqparam[i].channels);
					continue;
				}
				Region r =  frqparam[i].Owner.getRegionForEvent(j);
				// A bin keeps the colour of the last region-marked event counted in it, and
				// unmarked events leave it as it is.
				if(r!=null) peakcolor[i][k] = r.getColor();
				
				mypt[i][k]++;
				// ymax is the peak over all parameters, while each curve is scaled by its own peak
				// in mymax.
				if(mypt[i][k]>ymax) ymax = mypt[i][k];
				if(mypt[i][k]>mymax[i]) mymax[i] = mypt[i][k];
				
			}
		}
	}
	
	protected void plotIteration(Graphics g) {
		if(frqparam==null) return;
		
		String xl = "";
		for(int i=0; i<frqparam.length; i++) {
			xl += frqparam[i].name;
			if(i+1<frqparam.length) xl += "/";
		}
		setAxisLabel(g, "COUNTS", xl);
		
		if(xmax==0||ymax==0)
			return;
		
		Random rand = new Random();
		
		for(int i=0; i<mypt.length; i++) {
			for(int j=0; j<mypt[i].length; j++) {
				
				/*
					Connect neighbouring points when contour lines are on,
					otherwise draw a vertical bar for each point.
				*/
				
				g.setColor(curvecolor[i]);
				// The first parameter (i == 0) and the first bin are always drawn as bars, even
				// with contour lines on.
				if(j>0 && i>0 && drawContourLines) {
					// x is scaled by that parameter's own channel count, so every curve spans the
					// full width; bin 128 of 256 at width 400 lands 200 px right of the padding.
					g.drawLine((int)(x_pt[j-1]/mxmax[i]*d_plt.width+leftpadding+1.0),
							   (int)(d_wnd.height-bottompadding-mypt[i][j-1]/mymax[i]*d_plt.height),
							   (int)(x_pt[j  ]/mxmax[i]*d_plt.width+leftpadding+1.0),
							   (int)(d_wnd.height-bottompadding-mypt[i][j  ]/mymax[i]*d_plt.height));
				} else {
					// Bar height is count/peak times plot height; a count of 50 with a peak of 200
					// on a 300 px plot gives 75 px.
					plotvLine(g, (int)(x_pt[j]/mxmax[i]*d_plt.width+leftpadding+1.0),
							  (int)(d_wnd.height-bottompadding+1-
									(mypt[i][j]/mymax[i]*d_plt.height)),
							  (int)(mypt[i][j]/mymax[i]*d_plt.height));
				}
			}
		}
		
		if(activeGate!=null) {
			g.setColor(Config.getColor("color.plot.text"));
			String s = "Gate "+activeGate.getName()+" active";
			g.drawString(s, d_wnd.width-22-mainFMet.stringWidth(s),
							 mainFMet.getHeight()+3);
		}
	}
	
	public void setTitle(Graphics g, String title) {
		g.setColor(Config.getColor("color.plot.text"));
		g.drawString(title, (d_wnd.width/2)-(int)(title.length() * 2.3),15);
	}
	
	/**
	 * Only parameters whose owner is this buffer's source are cleared and recounted; the others
	 * keep their counts, and ymax is never lowered here.
	 */
	public synchronized boolean deliverEventBuffer(EventBuffer evbuf) {
		if(frqparam==null) return false;
		boolean used = false;
		
		for(int k=0; k<frqparam.length; k++) {
			if(evbuf.getSource()!=frqparam[k].Owner) {
				continue;
			}
		
			for(int i=0; i<ysz; i++) {
				mypt[k][i]=0.0;
				peakcolor[k][i]=null;
			}
			mymax[k] = 0.0;
		
			double[] events = evbuf.getEvents(frqparam[k].index);
		
			for(int i=0; i<events.length; i++) {
				if(activeGate!=null && !activeGate.isGatedEvent(evbuf,i)) continue;
				if(event_lt_buffer_thresh(i, evbuf)) continue;
				// Here the bin is the raw value truncated, with no log mapping.
				int j = (int)events[i];
				if(j>=frqparam[k].channels) {
					System.out.println("Something bad happened: " + j + " >= " + frqparam[k].channels);
					continue;
				}
			
				// lookup region color, if this is an accept.
				Region r = evbuf.getRegionForEvent(i);
				if(r!=null) peakcolor[k][j] = r.getColor();

				mypt[k][j]++;
				if(mypt[k][j]>ymax) ymax = mypt[k][j];
				if(mypt[k][j]>mymax[k]) mymax[k] = mypt[k][j];
			}
			used = true;
		}
		return used;
	}

	protected void showAxisPopup(int x, int y) {
	}

	protected void showOptionsPopup(int x, int y) {
		OptionsPopup optpop = new OptionsPopup();
		optpop.enablePlotMenu(this);
		optpop.enableGateMenu(this);
		optpop.enableHistogramOverlayMenu(this);
		optpop.show(this, x, y);
	}
	
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if(xpoprect.contains(e.getX(), e.getY())) {
			if((e.getModifiers()&InputEvent.BUTTON3_MASK)==InputEvent.BUTTON3_MASK)
				showAxisPopup(e.getX(), e.getY());		
		}
	}
	
	/** frame activation notifier */
	
	public void frameActivated() { /* nothing */ }
	
	/** discover if parameter is used by this plot */
	
	public boolean isAffectedBy(FcsParameter par) {
		// An empty parameter list counts as affected by any parameter.
		if(frqparam.length==0) return true;
		for(int i=0; i<frqparam.length; i++) {
			if(par==frqparam[i]) return true;
		}
		return false;
	}
	
	/** retrieve data parameters */
	
	public FcsParameter[] getDataParameters() {
		return frqparam;
	}

	/** notify this plot that its colors have changed */
	
	public void fireColorChanged() {
		super.fireColorChanged();
		repaint();
	}
	
	
	/**
	 * Get an array of ints describing the indexes of parameters used by
	 * this plot.
	 */
	
	public int[] getParIndexes() {
		int[] par = new int[frqparam.length];
		for(int i=0; i<frqparam.length; i++) par[i] = frqparam[i].index;
		return par;
	}
	
		/** returns the value at pixel position x, based on the current configuration. */
	
	public double xvalueAt(int px) {
		// Inverse of xpointFor(); it uses xmax, the largest channel count among the parameters.
		return (double)(px-leftpadding) / (double)d_plt.width * xmax;
	}
	
		/** returns the value at pixel position y, based on the current configuration. */

	public double yvalueAt(int py) {
		return (double)(py-toppadding) / (double)d_plt.height * ymax;
	}
	
	/**
	 * Given a value, returns the x pixel position for that value, based on the current
	 * configuration.
	 * @param vx <CODE>double</CODE> containing the value in x-space
	 * @returns pixel position corresponding to vx.
	 */
	
	public int xpointFor(double vx) {
		return leftpadding + (int)(vx/xmax*d_plt.width);
	}
	
	/**
	 * Given a value, returns the y pixel position for that value, based on the current
	 * configuration.
	 * @param vy <CODE>double</CODE> containing the value in y-space
	 * @returns pixel position corresponding to vy.
	 */
	
	public int ypointFor(double vy) {
		return toppadding + (int)(vy/ymax*d_plt.height);
	}

		/** @returns active <CODE>Gate</CODE> in this plot. */
	
	public Gate[] getGates() {
		// Returns null rather than an empty array when no gate is active.
		if(activeGate==null) return null;
		Gate[] gates = new Gate[1];
		gates[0] = activeGate;
		return gates;
	}

	/** Replace any active <CODE>Gate</CODE> and recount the events through it. */
	
	public void addGate(Gate g) {
		activeGate = g;
		flushAxis();
		repaint();
	}

	/** Remove <CODE>Gate</CODE> from plot. */
	
		public void removeGate(Gate g) {
		if(g == activeGate) {
			activeGate = null;
			flushAxis();
			repaint();
		}
	}

		/** setup drag & drop for this plot */

	private void setupDND() {
			dragSource = new DragSource();
			dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
			dgr1 = dragSource.createDefaultDragGestureRecognizer(this,
																 DnDConstants.ACTION_COPY_OR_MOVE,
																 this);
	}

	public void dragGestureRecognized(DragGestureEvent e) {
			InputEvent inpevt = e.getTriggerEvent();
			// A drag counts only with button 1 held together with Ctrl or Shift.
			if(!(inpevt.isControlDown()||inpevt.isShiftDown())
			   || ((inpevt.getModifiers()&InputEvent.BUTTON1_MASK)!=InputEvent.BUTTON1_MASK)) return;
			Point p = e.getDragOrigin();
			System.out.println("Drag Gesture Recognized.  Origin = "+p+" Action = "+e.getDragAction());
	}
				
	public void dragEnter(DropTargetDragEvent e) {
			e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}
	
	public void drop(DropTargetDropEvent e) {
			// Only drops from within this JVM are taken.
			if(!e.isLocalTransfer()) {
					e.rejectDrop();
					return;
			}
			Transferable tr = e.getTransferable();
			
			if(e.isDataFlavorSupported(RegionTransferable.regionFlavor)) {
					e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					
					boolean logop = false; // false = AND, true = OR
					// A copy drop combines regions with OR, a move drop with AND, and any other
					// action is rejected.
					if(e.getDropAction()==DnDConstants.ACTION_COPY) logop = true;
					else if(e.getDropAction()==DnDConstants.ACTION_MOVE) logop = false;
					else { e.rejectDrop(); return; }
					
					System.out.println("Logical op = "+(logop?"OR":"AND"));
					
					Region rtr;
					Gate gtr = null;						
					try {
							rtr = (Region) tr.getTransferData(RegionTransferable.regionFlavor);
							if(tr.isDataFlavorSupported(RegionTransferable.gateFlavor))
									gtr = (Gate) tr.getTransferData(RegionTransferable.gateFlavor);
					} catch(Exception ex) {
							System.out.println(ex.toString());
							e.rejectDrop();
							return;
					}
					
					System.out.println("Region "+rtr.getName()+" dropped in");
					
					// An existing gate is extended. Otherwise a new gate is seeded from the
					// dropped gate, if there is one, and added to the shared gate list.
					if(activeGate != null) activeGate.add(rtr, logop);
					else {
							Vector gateList = FacSimile.getSharedInstance().getGateList();
							activeGate = new Gate();
							if(gtr!=null) activeGate.append(gtr);
							activeGate.add(rtr, logop);
							gateList.add(activeGate);
					}
					activeGate.print();
					flushAxis();
					repaint();
					e.dropComplete(true);
			} else if(e.isDataFlavorSupported(FcsParameterTransferable.fcsparFlavor)) {
					e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					
					FcsParameter fptr;
					try {
							fptr = (FcsParameter) tr.getTransferData(FcsParameterTransferable.fcsparFlavor);
					} catch(Exception ex) {
							System.out.println(ex.toString());
							e.rejectDrop();
							return;
					}
					
					System.out.println("FcsParameter "+fptr.name+" dropped in");
					
					// After the copy loop, i equals the old length, so the new parameter goes
					// last; dropping the same parameter twice adds it twice.
					int i=0;
					FcsParameter newfrqparam[];
					if(frqparam!=null) {
							newfrqparam = new FcsParameter[frqparam.length+1];
							for(i=0; i<frqparam.length; i++) newfrqparam[i] = frqparam[i];
					} else newfrqparam = new FcsParameter[1];
					newfrqparam[i] = fptr;
					frqparam = newfrqparam;
					
					// flushAxis() resizes every per-parameter array to the new count and assigns
					// the curve colours again.
					flushAxis();
					repaint();
					
					e.dropComplete(true);
			} else {
					System.out.println("HistOverlayPlot is rejecting a drop");
					e.rejectDrop();
			}
	}

	// Unused drag & drop callbacks.
	
	public void dragExit(DropTargetEvent e) { }
	public void dragOver(DropTargetDragEvent e) { }
	public void dropActionChanged(DropTargetDragEvent e) { }
	public void dragDropEnd(DragSourceDropEvent e) { }
	public void dragEnter(DragSourceDragEvent e) { }
	public void dragExit(DragSourceEvent e) { }
	public void dragOver(DragSourceDragEvent e) { }
	public void dropActionChanged(DragSourceDragEvent e) { }
	
}
