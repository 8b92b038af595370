/*
 * Builds and draws a histogram of one parameter from an event source, counting events per channel
 * into y_pt and colouring each channel by the region of its events. changeParameter picks the
 * parameter and calls flushAxis, which reallocates the axis arrays and, through fillFrequencyData,
 * recounts the recorded events. deliverEventBuffer recounts the same arrays from a live buffer,
 * and plotIteration draws them as bars or joined lines. A single active gate and every parameter's
 * threshold decide which events are counted. Dragging exports the plotted parameter, and dropping
 * a region adds it to the gate and recounts.
 */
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class HistPlot extends Plot implements DragGestureListener, DragSourceListener,
                                      DropTargetListener, Adjustable
{
	/**
	 * Parameter being counted; it stays null until changeParameter runs, and plotIteration draws
	 * nothing while it is null.
	 */
	FcsParameter frqparam;
	int frqpindex;
	/**
	 * Items of the latest axis popup, indexed like evntsrc parameters, so a clicked item can be
	 * mapped back to its parameter index.
	 */
	JMenuItem popupItems[];
	JPopupMenu popup;
	/**
	 * When true, plotIteration joins neighbouring channel counts with line segments instead of
	 * drawing vertical bars.
	 */
	boolean drawContourLines;
	/**
	 * At most one gate filters counting; null means every event that passes the thresholds is
	 * counted.
	 */
	Gate activeGate = null;
	/**
	 * Per-channel colour taken from the region of the last counted event in that channel; null
	 * entries fall back to the configured histogram colour.
	 */
	Color peakcolor[] = null;

	private DragSource dragSource;
	private DropTarget dropTarget;
	private DragGestureRecognizer dgr1,dgr2;

	/**
	 * Neither constructor sets frqparam, so changeParameter or updateAxis must run before
	 * flushAxis, addGate or a drop, all of which read it.
	 */
	public HistPlot(PlotFrame _owner,FcsFileList fl)
	{
		super(_owner,fl);
			
		ypoprect = new Rectangle();
		xpoprect = new Rectangle();
		drawContourLines = false;

		setupDND();
	}

	public HistPlot(PlotFrame _owner,EventSource es)
	{
		super(_owner,es);

		ypoprect = new Rectangle();
		xpoprect = new Rectangle();
		drawContourLines = false;
		setupDND();
	}

	public void setDrawContourLines(boolean on)
	{
		drawContourLines = on;
	}

	public boolean getDrawContourLines()
	{
		return drawContourLines;
	}

	/**
	 * Re-selecting the current index clamps it again against the current parameter count and
	 * rebuilds the counts.
	 */
	public void updateAxis()
	{
		changeParameter(frqpindex);
	}

	public void changeParameter(int pindex)
	{
		frqpindex = pindex;
		// Any index past the last parameter falls back to 0; with 3 parameters, index 5 selects
		// parameter 0.
		if (frqpindex > (evntsrc.getParamCount() - 1))
			frqpindex = 0;
		frqparam = evntsrc.getParam(frqpindex);
		owner.setTitle(evntsrc.getIdentifier() + " (" + owner.id + ")");
		flushAxis();
	}

	/**
	 * Sizes both axes to the parameter's channel count; x_pt holds channel numbers 0 to
	 * channels-1, so x positions scale by xmax = channels.
	 */
	public void flushAxis()
	{
		// x-axis data points

		xmax = frqparam.channels;
		xsz = frqparam.channels;
		xlogamp = frqparam.logdec;
		x_pt = new double[xsz];

		for (int i = 0; i < xsz; ++i)
			x_pt[i] = i;

		// y-axis data points

		ymax = 0;
		ysz = frqparam.channels;
		y_pt = new double[ysz];
		// A fresh array, so region colours from earlier counts are dropped before recounting.
		peakcolor = new Color[ysz];

		// While a simulation runs the counts stay at zero; simEnd calls back here to
		// fill them. A composed source has no recorded events to count.
		if (FacSimile.stateActive(FacSimile.DOING_SIMULATION) || (frqparam.mevents == null))
			return;
		
		fillFrequencyData();

		System.out.println("ymax = " + ymax + " xmax = " + xmax);
		if ((ymax == 0) || (xmax == 0))
			System.out.println("All events have been excluded.");
	}

	/**
	 * True if event el is below the threshold of any parameter, not only the plotted one; for
	 * example, a low value in parameter 2 removes the event from a histogram of parameter 0.
	 */
	protected boolean element_lt_thresh(int el)
	{
		FcsParameter p;
		
		for (int i = 0; i < evntsrc.getParamCount(); ++i)
		{
			p = evntsrc.getParam(i);
			if (p.mevents[el] < p.threshold)
				return true;
		}
		return false;
	}

	/**
	 * Same test over the buffer's columns, reading column i with the threshold of evntsrc
	 * parameter i.
	 */
	protected boolean event_lt_buffer_thresh(int el,EventBuffer evbuf)
	{
		FcsParameter p;
		
		for (int i = 0; i < evntsrc.getParamCount(); ++i)
		{
			p = evntsrc.getParam(i);
			double events[] = evbuf.getEvents(i);
			if (events[el] < p.threshold)
				return true;
		}
		return false;
	}

	public void simStart()
	{
	}

	public void simEnd()
	{
		flushAxis();
	}

	/**
	 * fills the y-points with event data, in this case frequency data.
	 */
	protected void fillFrequencyData()
	{
		int i,j;
		Region r;

		// Only the counts are cleared here; ymax is reset by flushAxis before this is called.
		for (i = 0; i < ysz; ++i)
			y_pt[i] = 0;

		for (i = 0; i < frqparam.mevents.length; ++i)
		{
			// data resides within gate
			if ((activeGate != null) && !activeGate.isGatedEvent(evntsrc,i))
				continue;

			if (element_lt_thresh(i))
				continue;

			// Log mapping: j = channels * |log10(max(v,1))| / logdec. With 1024 channels and
			// logdec 4, value 1000 gives 1024*3/4 = 768; values below 1 land in channel 0, and
			// values of 10^logdec or more reach the channel count and are skipped below.
			if (frqparam.isWeirdLog)
			{
				j = (int)(frqparam.channels * (Math.abs(FSMath.log10(Math.max(frqparam.mevents[i],1))) / frqparam.logdec));
			}
			else
			{
				// Linear mapping truncates the value straight to a channel number.
				j = (int)frqparam.mevents[i];
			}

			// Out-of-range channels are reported and the event is dropped rather than clamped.
			if (j >= frqparam.channels)
			{
				System.out.println("Something bad happened: " + j + " (" + frqparam.mevents[i] + ") >= " + frqparam.channels);
				continue;
			}

			if ((r = evntsrc.getRegionForEvent(i)) != null)
				peakcolor[j] = r.getColor();

			++y_pt[j];
			// ymax tracks the tallest channel and is the vertical scale used when drawing.
			if (y_pt[j] > ymax)
				ymax = (int)y_pt[j];
		}
	}
	
	protected void plotIteration(Graphics g)
	{
		if (frqparam == null)
			return;

		setAxisLabel(g,"COUNTS",frqparam.name);
		
		// Axis labels are still drawn for an empty histogram, but bars are skipped so nothing is
		// scaled by a zero maximum.
		if ((xmax == 0) || (ymax == 0))
			return;
		
		// Channel i is placed at (i/xmax)*width + leftpadding + 1, and its height is count/ymax of
		// the plot height; with width 400 and xmax 1024, channel 512 sits 200 pixels right of the
		// padding, and the tallest channel fills the full height.
		for (int i = 0; (i < ysz) && (i < xsz); ++i)
		{
			// Each segment runs from channel i-1 to channel i, so channel 0 starts the line
			// instead of drawing one, and the segment takes channel i's colour.
			if ((i > 0) && drawContourLines)
			{
				if (peakcolor[i] != null)
					g.setColor(peakcolor[i]);
				else
					g.setColor(Config.getColor("color.plot.histogram.contours"));
				g.drawLine((int)((x_pt[i - 1] / (double)xmax) * d_plt.width + leftpadding + 1),
						   (int)(d_wnd.height - bottompadding - (y_pt[i - 1] / (double)ymax) * d_plt.height),
						   (int)((x_pt[i] / (double)xmax) * d_plt.width + leftpadding + 1),
						   (int)(d_wnd.height - bottompadding - (y_pt[i] / (double)ymax) * d_plt.height));
			}
			else
			{
				if (peakcolor[i] != null)
					g.setColor(peakcolor[i]);
				else
					g.setColor(Config.getColor("color.plot.histogram"));
				// The bar's top is computed from its count, and its length is the count's scaled
				// height.
				plotvLine(g,(int)((x_pt[i] / (double)xmax) * d_plt.width + leftpadding + 1),
						  (int)(d_wnd.height - bottompadding + 1 - (y_pt[i] / (double)ymax) * d_plt.height),
						  (int)((y_pt[i] / (double)ymax) * d_plt.height));
			}				
		}
		if (activeGate != null)
		{
			g.setColor(Config.getColor("color.plot.text"));
			String s = "Gate " + activeGate.getName() + " active";
			// The gate notice is right-aligned 22 pixels from the right edge, one text line below
			// the top.
			g.drawString(s,d_wnd.width - 22 - mainFMet.stringWidth(s),mainFMet.getHeight() + 3);
		}
	}

	public void setTitle(Graphics g,String title)
	{
		g.setColor(Config.getColor("color.plot.text"));
		// Approximates centring by moving about 2.3 pixels per character left of the midpoint,
		// rather than measuring the string with font metrics.
		g.drawString(title,d_wnd.width / 2 - (int)(title.length() * 2.3),15);
	}

	/**
	 * Takes buffers only from this plot's own source, returning false otherwise; it clears counts
	 * and colours and recounts the frqpindex column, truncating values to channels directly
	 * without the log mapping used in fillFrequencyData.
	 */
	public synchronized boolean deliverEventBuffer(EventBuffer evbuf)
	{
		int i,j;
		Region r;

		if (evbuf.getSource() != evntsrc)
			return false;
		
		for (i = 0; i < ysz; ++i)
		{
			y_pt[i] = 0;
			peakcolor[i] = null;
		}

		ymax = 0;

		double events[] = evbuf.getEvents(frqpindex);

		for (i = 0; i < events.length; i++)
		{
			// data resides within gate
			if ((activeGate != null) && !activeGate.isGatedEvent(evbuf,i))
				continue;

			if (event_lt_buffer_thresh(i,evbuf))
				continue;

			j = (int)events[i];

			if (j >= frqparam.channels)
			{
				System.out.println("Something bad happened: " + j + " >= " + frqparam.channels);
				continue;
			}
			
			if ((r = evbuf.getRegionForEvent(i)) != null)
				peakcolor[j] = r.getColor();
			++y_pt[j];
			if (y_pt[j] > ymax)
				ymax = (int)y_pt[j];
		}
		return true;
	}

	protected void showAxisPopup(int x,int y)
	{
		String nm;

		// A new menu is built on each call, and the listener identifies the chosen parameter by
		// comparing item identity against popupItems.
		popup = new JPopupMenu("Parameter");
		popupItems = new JMenuItem[evntsrc.getParamCount()];

		for (int i = 0; i < evntsrc.getParamCount(); ++i)
		{
			FcsParameter p = evntsrc.getParam(i);
			if (p.desc == null)
				nm = p.name;
			else
				nm = p.desc;
			popupItems[i] = new JMenuItem(nm);
			popupItems[i].addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent ae) {
											System.out.println("test");
											System.out.println(ae.getActionCommand());
											JMenuItem mnuItem = (JMenuItem)ae.getSource();
											for (int j = 0; j < evntsrc.getParamCount(); ++j)
											{
												if (popupItems[j] == mnuItem)
												{
													changeParameter(j);
													repaint();
													popupItems = null;
													System.out.println("Wow, it worked.");
													break;
												}
											}
							}
							});
			
			popup.add(popupItems[i]);
		}
		popup.menuSelectionChanged(true);
		popup.show(this,x,y);
	}

	protected void showOptionsPopup(int x,int y)
	{
		OptionsPopup optpop = new OptionsPopup();

		// The file menu is offered only when the plot was built from a file list.
		if (fcsfl != null)
			optpop.enableFileMenu(this);
		optpop.enablePlotMenu(this);
		optpop.enableGateMenu(this);
		optpop.enableHistogramMenu(this);
		optpop.show(this,x,y);
	}

	public void mousePressed(MouseEvent e)
	{
		super.mousePressed(e);
		// The parameter popup opens only for a right-button press inside the x-axis rectangle.
		if (xpoprect.contains(e.getX(),e.getY()))
		{
			if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
				showAxisPopup(e.getX(),e.getY());
		}
	}

	public void frameActivated()
	{
	}

	public boolean isAffectedBy(FcsParameter par)
	{
		if (par == frqparam)
			return true;
		return false;
	}

	public FcsParameter[] getDataParameters()
	{
		FcsParameter pa[] = { frqparam };
		return pa;
	}

	public void fireColorChanged()
	{
		super.fireColorChanged();
		repaint();
	}

	/**
	 * Only index 0 is filled, and it holds the plotted parameter's index.
	 */
	public int[] getParIndexes()
	{
		int par[] = new int[2];
		par[0] = frqpindex;
		return par;
	}

	/**
	 * Inverse of xpointFor: with width 400 and xmax 1024, a pixel 200 past leftpadding gives 512.
	 */
	public double xvalueAt(int px)
	{
		return (((double)(px - leftpadding) / (double)d_plt.width) * (double)xmax);
	}

	/**
	 * Measured down from the top padding, in proportion to ymax.
	 */
	public double yvalueAt(int py)
	{
		return (((double)(py - toppadding) / (double)d_plt.height) * (double)ymax);
	}

	public int xpointFor(double vx)
	{
		return leftpadding + (int)((vx / (double)xmax) * d_plt.width);
	}

	public int ypointFor(double vy)
	{
		return toppadding + (int)((vy / (double)ymax) * d_plt.height);
	}

	public Gate[] getGates()
	{
		// Returns null rather than an empty array when no gate is active.
		if (activeGate == null)
			return null;
		Gate gates[] = new Gate[1];

		gates[0] = activeGate;
		return gates;
	}

	/**
	 * Replaces any active gate and recounts the events through it.
	 */
	public void addGate(Gate g)
	{
		activeGate = g;
		flushAxis();
		repaint();
	}

	public void removeGate(Gate g)
	{
		// Only the active gate can be removed; any other gate is ignored and leaves the counts
		// unchanged.
		if (g == activeGate)
		{
			activeGate = null;
			flushAxis();
			repaint();
		}
	}

	/**
	 * Registers the plot as a drop target for copy and move, and as a drag source through a
	 * default gesture recognizer that reports back to this object.
	 */
	private void setupDND()
	{
	    dragSource = new DragSource();

		dropTarget = new DropTarget(this,DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE,this);

		dgr1 = dragSource.createDefaultDragGestureRecognizer(this,DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE,this);
	}

	public void dragGestureRecognized(DragGestureEvent e)
	{
		InputEvent inpevt = e.getTriggerEvent();

		// A drag starts only when Control or Shift is held with button 1; any other gesture is
		// ignored.
		if (!(inpevt.isControlDown() || inpevt.isShiftDown()) ||
			((inpevt.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK))
		{
			return;
		}

		Point p = e.getDragOrigin();

		System.out.println("Drag Gesture Recognized.  Origin = " + p + " Action = " + e.getDragAction());

		// The drag carries the plotted parameter.
		e.startDrag(DragSource.DefaultCopyDrop,new FcsParameterTransferable(frqparam),this);
	}

	public void dragEnter(DropTargetDragEvent e)
	{
		e.acceptDrag(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
	}

	public void drop(DropTargetDropEvent e)
	{
		Gate gtr;
		Region rtr;
		boolean logop;
		
		// Only drops from within this same JVM are accepted.
		if (!e.isLocalTransfer())
		{
			e.rejectDrop();
			return;
		}

		Transferable tr = e.getTransferable();

		if (e.isDataFlavorSupported(RegionTransferable.regionFlavor))
		{
			e.acceptDrop(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);

			// A copy drop combines the region with OR, and a move drop combines it with AND; any
			// other action is rejected.
			if (e.getDropAction() == DnDConstants.ACTION_COPY)
				logop = true;
			else if (e.getDropAction() == DnDConstants.ACTION_MOVE)
				logop = false;
			else
			{
				e.rejectDrop();
				return;
			}

			System.out.println("Logical op = " + (logop? "OR" : "AND"));
			
			gtr = null;
			try
			{
				// The region is required, and a gate travelling with it is optional.
				rtr = (Region)tr.getTransferData(RegionTransferable.regionFlavor);
				if (tr.isDataFlavorSupported(RegionTransferable.gateFlavor))
					gtr = (Gate)tr.getTransferData(RegionTransferable.gateFlavor);
			}
			catch (Exception ex)
			{
				System.out.println(ex.toString());
				e.rejectDrop();
				return;
			}

			System.out.println("Region " + rtr.getName() + " dropped in");
			// An existing gate absorbs the region; otherwise a new gate is seeded with the dropped
			// gate's contents, given the region, and added to the shared gate list.
			if (activeGate != null)
			{
				activeGate.add(rtr,logop);
			}
			else
			{
				Vector gateList = FacSimile.getSharedInstance().getGateList();
				activeGate = new Gate();

				if (gtr != null)
					activeGate.append(gtr);
				
				activeGate.add(rtr,logop);
				gateList.add(activeGate);
			}
			activeGate.print();
			// Counts are rebuilt through the updated gate before repainting and confirming the
			// drop.
			flushAxis();
			repaint();
			e.dropComplete(true);
		}
		else
		{
			System.out.println("HistPlot is rejecting a drop");
			e.rejectDrop();
		}
	}

	public void dragExit(DropTargetEvent e)
	{
	}

	public void dragOver(DropTargetDragEvent e)
	{
	}

	public void dropActionChanged(DropTargetDragEvent e)
	{		
	}

	public void dragDropEnd(DragSourceDropEvent e)
	{		
	}

	public void dragEnter(DragSourceDragEvent e)
	{
	}

	public void dragExit(DragSourceEvent e)
	{
	}

	public void dragOver(DragSourceDragEvent e)
	{
	}

	public void dropActionChanged(DragSourceDragEvent e)
	{
	}

	public void setAdjustment(double val)
	{
		System.out.println("New scale is " + val);
	}
}
