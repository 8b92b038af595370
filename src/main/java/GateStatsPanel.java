/*
 * Shows a table of statistics for one event source and a pair of parameters: for each gate, the
 * mean and median of the x and y values of the events inside it and the percentage of events it
 * keeps. create lays out a six-column grid with a header row and then one row per gate in the
 * shared FacSimile gate list, and the two update methods overwrite the labels in those rows.
 * updateData() reads the source's revents, while updateData(EventBuffer) reads a buffer's events
 * and ignores buffers from any other source. par[0] is used as the x parameter and par[1] as the y
 * parameter.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GateStatsPanel
	extends JPanel
{
	protected EventSource es;
	protected int[] par;

	protected JLabel[] ylabel;
	protected JLabel[] xlabel;
	/**
	 * One row per gate and five columns in header order: X mean, X median, Y mean, Y median, %
	 * events.
	 */
	protected JLabel[][] data;

	public GateStatsPanel(EventSource _es, int[] _par) {
		es = _es;
		par = _par;
		create();
		updateData();
	}

	public void create() {
		FacSimile fs = FacSimile.getSharedInstance();
		Vector gateList = fs.getGateList();
		int i, j;
		Gate g;

		this.setLayout(new GridLayout(0,6));

		ylabel = new JLabel[5];
		ylabel[0] = new JLabel("X Mean");
		ylabel[1] = new JLabel("X Median");
		ylabel[2] = new JLabel("Y Mean");
		ylabel[3] = new JLabel("Y Median");
		ylabel[4] = new JLabel("% Events");
		// An empty panel fills the top-left cell so the five headers sit above the data columns,
		// to the right of the gate-name column.
		add(new JPanel());
		for(i = 0; i < 5; i++) {
			ylabel[i].setBorder(BorderFactory.createEtchedBorder());
			ylabel[i].setForeground(Color.black);
			add(ylabel[i]);
		}

		xlabel = new JLabel[gateList.size()];
		// Sized from the gate list at creation. Updates index these rows by gate position; gates
		// added later get no row.
		data = new JLabel[gateList.size()][5];
		for(i = 0; i < gateList.size(); i++) {
			g = (Gate)gateList.get(i);
			xlabel[i] = new JLabel(g.getName());
			xlabel[i].setBorder(BorderFactory.createEtchedBorder());
			xlabel[i].setForeground(Color.black);
			add(xlabel[i]);
			for(j = 0; j < 5; j++) {
				data[i][j] = new JLabel("0");
				data[i][j].setBorder(BorderFactory.createEtchedBorder());
				add(data[i][j]);
			}
		}
	}

	public void updateData(EventBuffer eb) {
		// This is a reference comparison, so a buffer built from any other source object is
		// ignored even if its content is equal.
		if( es != eb.getSource() )
			return;

		FacSimile fs = FacSimile.getSharedInstance();
		Vector gateList = fs.getGateList();
		Vector x_median_set = new Vector();
		Vector y_median_set = new Vector();
		int i,j,len;
		Gate g;
		FcsParameter[] fcspar;
		int n_evts = 0;
		double x_median = 0;
		double x_mean = 0;
		double y_median = 0;
		double y_mean = 0;
		double pct_evts = 0;

		// Only the gates that had a row when create ran; the list only grows.
		for(i = 0; i < data.length; i++) {
			g = (Gate)gateList.get(i);

			fcspar = new FcsParameter[par.length];
			n_evts = 0;
			x_median = 0;
			x_mean = 0;
			y_median = 0;
			y_mean = 0;
			x_median_set.removeAllElements();
			y_median_set.removeAllElements();
			pct_evts = 0;

			// fcspar holds the source's parameter objects for the selected indexes; the statistics
			// below read channels and logdec for x and y from fcspar[0] and fcspar[1].
			for(j = 0; j < par.length; j++) {
				if( j < es.getParamCount() )
					fcspar[j] = es.getParam(par[j]);
			}

			// The event count, the gating and the values all come from the buffer.
			len = eb.lengthOf(0);
			for(j = 0; j < len; j++) {
				if(g.isGatedEvent(eb, j)) {
					// Means and medians both use the realValue() conversion of the buffer's values.
					x_mean += CompAlgorithm.realValue(
												eb.getEvents(par[0])[j],
												fcspar[0].logdec,
												fcspar[0].channels);
					y_mean += CompAlgorithm.realValue(
												eb.getEvents(par[1])[j],
												fcspar[1].logdec,
												fcspar[1].channels);
					x_median_set.addElement(new Double(CompAlgorithm.realValue(
																eb.getEvents(par[0])[j],
																fcspar[0].logdec,
																fcspar[0].channels)));
					y_median_set.addElement(new Double(CompAlgorithm.realValue(
																eb.getEvents(par[1])[j],
																fcspar[1].logdec,
																fcspar[1].channels)));
					n_evts++;
				}
			}
			// With no gated events the sums are divided by zero and become NaN, which dts shows as
			// 0; the percentage does the same when len is 0.
			x_mean /= n_evts;
			y_mean /= n_evts;
			x_median = FSMath.calculateMedian(x_median_set);
			y_median = FSMath.calculateMedian(y_median_set);
			// Percentage of all events, e.g. 250 gated out of 1000 gives 25.
			pct_evts = ( ( (double)n_evts / len ) * 100 );

			data[i][0].setText(dts(x_mean));
			data[i][1].setText(dts(x_median));
			data[i][2].setText(dts(y_mean));
			data[i][3].setText(dts(y_median));
			data[i][4].setText(dts(pct_evts));
		}
	}

	public void updateData() {
		FacSimile fs = FacSimile.getSharedInstance();
		Vector gateList = fs.getGateList();
		Vector x_median_set = new Vector();
		Vector y_median_set = new Vector();
		int i,j,len;
		Gate g;
		FcsParameter[] fcspar;
		int n_evts = 0;
		double x_median = 0;
		double x_mean = 0;
		double y_median = 0;
		double y_mean = 0;
		double pct_evts = 0;

		// Walks the current gate list rather than data.length, so the list must not have grown
		// since create sized the rows.
		for(i = 0; i < gateList.size(); i++) {
			g = (Gate)gateList.get(i);

			fcspar = new FcsParameter[par.length];
			n_evts = 0;
			x_median = 0;
			x_mean = 0;
			y_median = 0;
			y_mean = 0;
			x_median_set.removeAllElements();
			y_median_set.removeAllElements();
			pct_evts = 0;

			for(j = 0; j < par.length; j++) {
				if( j < es.getParamCount() )
					fcspar[j] = es.getParam(par[j]);
			}

			// The event count is the length of the first selected parameter's revents array; a
			// composed source records none.
			len = (fcspar[0].revents == null) ? 0 : fcspar[0].revents.length;
			for(j = 0; j < len; j++) {
				// Membership is decided by the gate from the parameters' mevents, while the
				// statistics below are computed from revents at the same index j.
				if(g.isGatedEvent(es, j)) {
					x_mean += CompAlgorithm.realValue(
												fcspar[0].revents[j],
												fcspar[0].logdec,
												fcspar[0].channels);
					y_mean += CompAlgorithm.realValue(
												fcspar[1].revents[j],
												fcspar[1].logdec,
												fcspar[1].channels);
					x_median_set.addElement(new Double(CompAlgorithm.realValue(
																fcspar[0].revents[j],
																fcspar[0].logdec,
																fcspar[0].channels)));
					y_median_set.addElement(new Double(CompAlgorithm.realValue(
																fcspar[1].revents[j],
																fcspar[1].logdec,
																fcspar[1].channels)));
					n_evts++;
				}
			}
			x_mean /= n_evts;
			y_mean /= n_evts;
			x_median = FSMath.calculateMedian(x_median_set);
			y_median = FSMath.calculateMedian(y_median_set);
			pct_evts = ( ( (double)n_evts / len ) * 100 );

			data[i][0].setText(dts(x_mean));
			data[i][1].setText(dts(x_median));
			data[i][2].setText(dts(y_mean));
			data[i][3].setText(dts(y_median));
			data[i][4].setText(dts(pct_evts));
		}
	}

	/**
	 * Formats with at most two decimals and no trailing zeros, so 3.14159 gives 3.14 and 42.0
	 * gives 42; NaN is shown as 0.
	 */
	private String dts(double x)
	{
		DecimalFormat nf = new DecimalFormat("####.##");
		Double dx = new Double(x);
		String s = nf.format(x);
		if( dx.isNaN() )
			return("0");
		return(s);
	}
}
