/*
 * Shows per-quadrant statistics in an internal frame and reports its closing to the shared
 * application instance. The constructor builds a grid with a header row of six labels, then four
 * rows, each a quadrant label followed by five text fields that start at "0". updateStatsTable
 * overwrites those fields from five parallel arrays indexed by quadrant, formatting each value
 * through dts.
 */
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameEvent;

class CompensationFrame extends FSInternalFrame
{
	private JPanel content=new JPanel();
   private JPanel statstbl = new JPanel();
   private JLabel[] statsylbl = new JLabel[4];
   private JLabel[] statsxlbl = new JLabel[6];
   private JTextField[][] statstxt = new JTextField[4][5];

	public CompensationFrame()
	{
		super("Compensation");
		content.setLayout(new GridLayout(0,1));
		setContentPane(content);
		statstbl = createStatsTable();
		content.add(statstbl);
		pack();
	}

	private JPanel createStatsTable()
	{
			// With the row count fixed at five, GridLayout works out the columns from the
			// component count, so the 30 components added below (6 headers plus 4 rows of 1 label
			// and 5 fields) are laid out as 6 columns.
			statstbl.setLayout(new GridLayout(5,4));

         statsxlbl[0] = new JLabel("Quadrant");
      	statsxlbl[1] = new JLabel("X-Mean");
      	statsxlbl[2] = new JLabel("X-Median");
         statsxlbl[3] = new JLabel("Y-Mean");
         statsxlbl[4] = new JLabel("Y-Median");
         statsxlbl[5] = new JLabel("% Events");


			for(int i=0; i<statsxlbl.length; i++)
			{
				statsxlbl[i].setBorder(BorderFactory.createEtchedBorder());
				statstbl.add(statsxlbl[i]);
			}
			statsylbl[0] = new JLabel("LL");
			statsylbl[1] = new JLabel("UL");
			statsylbl[2] = new JLabel("LR");
			statsylbl[3] = new JLabel("UR");

			for(int i=0; i<statstxt.length; i++)
			{
				statsylbl[i].setBorder(BorderFactory.createEtchedBorder());
				statstbl.add(statsylbl[i]);
				for(int j=0; j<statstxt[i].length; j++)
				{
					statstxt[i][j] = new JTextField("0");
					statstxt[i][j].setBorder(BorderFactory.createEtchedBorder());
					statstbl.add(statstxt[i][j]);
				}
			}
			return statstbl;
	}

	public void updateStatsTable(
												double[] x_mean,
												double[] x_median,
												double[] y_mean, 
												double[] y_median,
												double[] pct_events)
	{
      // Each array needs at least four entries, in the row order LL, UL, LR, UR; a shorter array
      // throws ArrayIndexOutOfBoundsException partway through the update.
      for(int i=0; i<statstxt.length; i++)
      {
	      statstxt[i][0].setText(dts(x_mean[i]));
         statstxt[i][1].setText(dts(x_median[i]));
         statstxt[i][2].setText(dts(y_mean[i]));
         statstxt[i][3].setText(dts(y_median[i]));
         statstxt[i][4].setText(dts(pct_events[i]));
      }
	}

	private String dts(double x) // double to string
	{
   	// Keeps at most two fraction digits and drops trailing zeros, e.g. 3.14159 becomes "3.14" and
   	// 3.0 becomes "3".
   	DecimalFormat nf = new DecimalFormat("####.##");
		Double dx = new Double(x);
		String s = nf.format(x);
		// A NaN input is shown as "0" instead of the formatter's NaN symbol.
		if (dx.isNaN()) {return "0";};
		return s;
	}

   public void internalFrameClosed(InternalFrameEvent e)
   {
     super.internalFrameClosed(e);
      // The superclass handling runs first, and then the shared FacSimile instance is told that
      // compensation is no longer active.
      FacSimile.getSharedInstance().deactivateCompensation();
   }
      
}
