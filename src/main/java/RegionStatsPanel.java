/*
 * Fills a six-column grid of labels with one row per region in the shared region list. Each row
 * shows the mean and median of the region's x and y values and the percentage of events inside the
 * region. create must run before either updateData, because it allocates the label arrays that
 * both methods write into. The constructor calls create and then the no-argument updateData, which
 * reads the events stored on the source's parameters. updateData(EventBuffer) reads a buffer
 * instead. The listener callbacks are empty, so the rows don't follow later changes to the
 * regions.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RegionStatsPanel extends JPanel implements Region.Listener{
	
	protected  EventSource es;
	
	protected JLabel [] ylabel;
	protected JLabel[] xlabel;
	protected JLabel [][] data;
	protected Region [] regions;		// the region of each row
	
	public RegionStatsPanel(EventSource _es) {
		
			es = _es;
			create();		
			updateData();
	}
	
	
	public void create() {
		
		FacSimile fs = FacSimile.getSharedInstance();
		
		Vector regionList = fs.getRegionList();		
		
		// Zero rows lets the grid grow as labels are added, and the six columns are the region
		// name plus five statistics.
		setLayout( new GridLayout(0,6) );
		
		//  create the label headers for each of the 
		//  columns
		
		ylabel = new JLabel[5];
		ylabel[0] = new JLabel("X Mean");
		ylabel[1] = new JLabel("X Median");
		ylabel[2] = new JLabel("Y Mean");
		ylabel[3] = new JLabel("Y Median");
		ylabel[4] = new JLabel("% Events");
		
		// A blank panel takes the top-left cell so the five headers sit above the statistic
		// columns.
		this.add( new JPanel() );
		
		for( int i=0; i<5; i++ ) {
			
				ylabel[i].setBorder( BorderFactory.createEtchedBorder());
				ylabel[i].setForeground(Color.black);
				this.add( ylabel[i]);
			
		}
		
		// create the label headers for each of the 
		// rows
		
		xlabel = new JLabel[regionList.size()];
		// Row i keeps region i of the list as it was when create ran.
		data   = new JLabel[regionList.size()][5];
		regions = new Region[regionList.size()];
		
		
		for( int i=0; i<regionList.size(); i++ ) {
		
			
			Region r = regions[i] = (Region)regionList.get(i);
			// Registers this panel for region events, but every callback below is empty.
			r.addRegionListener( this );
			xlabel[i] = new JLabel( r.getName() );		
			xlabel[i].setBorder( BorderFactory.createEtchedBorder());
			xlabel[i].setForeground(Color.black);
			
			this.add(xlabel[i]);
			
			for( int j=0; j<5; j++ ) {
				
					data[i][j] = new JLabel("0");		
					data[i][j].setBorder( BorderFactory.createEtchedBorder());
					this.add(data[i][j]);
				
			}
			
		}
		
	}
	
	
	public void updateData( EventBuffer eb ) {
		
		// Compares by identity, so a buffer from any other source leaves the labels unchanged.
		if( es!=eb.getSource() )
			return;
		
		Vector x_median_set = new Vector();
		Vector y_median_set = new Vector();
		
		// loop through the regions
		
		// Only the regions that had a row when create ran, even if one was removed since.
		for( int i=0; i<data.length; i++ ) {
			
			Region r = regions[i];
			int [] parIds = r.getParIndexes();
			FcsParameter[] fcspar = new FcsParameter[parIds.length];
			double[] pardata = new double[parIds.length];
			
			int n_evts 			= 0;
			double x_median 	= 0.0;
			double x_mean		= 0.0;
			double y_median 	= 0.0;
			double y_mean   	= 0.0;
			x_median_set.removeAllElements();
			y_median_set.removeAllElements();
					
			double pct_evts 	= 0.0;
			
			
			// calculate
			
			for( int j=0; j<parIds.length; j++ ) {
				
				if( j < es.getParamCount() ) {
					fcspar[j] = es.getParam(parIds[j]);
				}
			}
			
			// The event count comes from parameter 0 of the buffer, and every other parameter is
			// indexed up to that count.
			int len = eb.lengthOf(0);
			
			for( int j=0; j<len; j++ ) {
	
				// Builds one event in the region's parameter order, so pardata[0] is the x value
				// and pardata[1] the y value that contains tests.
				for( int k=0; k<fcspar.length; k++ )
						pardata[k] = eb.getEvents(parIds[k])[j];
	
				if( r.contains(pardata) ) {
					// Converts each channel value to a real value with the parameter's logdec and
					// channels. The same converted values feed both the sums and the median sets.
					x_mean += CompAlgorithm.realValue( pardata[0], fcspar[0].logdec, fcspar[0].channels );
					y_mean += CompAlgorithm.realValue( pardata[1], fcspar[1].logdec, fcspar[1].channels );
					 x_median_set.addElement( new Double(CompAlgorithm.realValue( pardata[0], fcspar[0].logdec, fcspar[0].channels )) ); 
					 y_median_set.addElement( new Double( CompAlgorithm.realValue( pardata[1], fcspar[1].logdec, fcspar[1].channels )) );
					n_evts++;
				}
			}
			
			// If no event falls inside the region, 0.0/0.0 gives NaN, and dts then shows "0".
			x_mean /= (double)n_evts;
			y_mean /= (double)n_evts;
			 x_median = FSMath.calculateMedian( x_median_set );
			 y_median = FSMath.calculateMedian( y_median_set );
			// For example, 250 of 1000 events inside the region gives 25.0. A length of zero also
			// yields NaN.
			pct_evts = ((double)n_evts/(double)len) * 100.0;
			
			data[i][0].setText( dts(x_mean) );
			data[i][1].setText( dts(x_median) );
			data[i][2].setText( dts(y_mean) );
			data[i][3].setText( dts(y_median) );
			data[i][4].setText( dts(pct_evts) );
			
		}
		

	}
	
	
	public void updateData() {
		
		FacSimile fs = FacSimile.getSharedInstance();
		
		Vector regionList = fs.getRegionList();		
		
		Vector x_median_set = new Vector();
		Vector y_median_set = new Vector();
		
		// loop through the regions
		
		for( int i=0; i<regionList.size(); i++ ) {
			
			// Reads region i of the current list but writes its results into row i, whose labels
			// were built from the list when create ran.
			Region r = (Region)regionList.get(i);
			int [] parIds = r.getParIndexes();
			FcsParameter[] fcspar = new FcsParameter[parIds.length];
			double[] pardata = new double[parIds.length];
			
			int n_evts 			= 0;
			double x_median 	= 0.0;
			double x_mean		= 0.0;
			double y_median 	= 0.0;
			double y_mean   	= 0.0;
			x_median_set.removeAllElements();
			y_median_set.removeAllElements();
					
			double pct_evts 	= 0.0;
			
			
			// calculate
			
			for( int j=0; j<parIds.length; j++ ) {
				
				if( j < es.getParamCount() ) {
					fcspar[j] = es.getParam(parIds[j]);
				}
			}
			
			// The event count is taken from the first parameter, and the other parameters are read
			// up to that index. A composed source records no events, so it counts none.
			int len = (fcspar[0].revents == null) ? 0 : fcspar[0].revents.length;
			
			for( int j=0; j<len; j++ ) {
	
				for( int k=0; k<fcspar.length; k++ )
						pardata[k] = fcspar[k].revents[j];
	
				if( r.contains(pardata) ) {
					x_mean += CompAlgorithm.realValue( pardata[0], fcspar[0].logdec, fcspar[0].channels );
					y_mean += CompAlgorithm.realValue( pardata[1], fcspar[1].logdec, fcspar[1].channels );
					 x_median_set.addElement( new Double(CompAlgorithm.realValue( pardata[0], fcspar[0].logdec, fcspar[0].channels )) ); 
					 y_median_set.addElement( new Double( CompAlgorithm.realValue( pardata[1], fcspar[1].logdec, fcspar[1].channels )) );
					n_evts++;
				}
			}
			
			x_mean /= (double)n_evts;
			y_mean /= (double)n_evts;
			 x_median = FSMath.calculateMedian( x_median_set );
			 y_median = FSMath.calculateMedian( y_median_set );
			pct_evts = ((double)n_evts/(double)len) * 100.0;
			
			data[i][0].setText( dts(x_mean) );
			data[i][1].setText( dts(x_median) );
			data[i][2].setText( dts(y_mean) );
			data[i][3].setText( dts(y_median) );
			data[i][4].setText( dts(pct_evts) );
			
		}
		

	}

	/**
	 * Formats with at most two decimals and no trailing zeros, so 3.14159 gives "3.14" and 12.5
	 * gives "12.5". NaN is replaced by "0".
	 */
	private String dts( double x ) {
		
		DecimalFormat nf = new DecimalFormat("####.##");
		Double dx = new Double(x);
		String s = nf.format(x);
				
		if( dx.isNaN() )
			return "0";
		else
			return s;
	}
	
	/**
	 * Empty handlers, so renamed, changed or deleted regions keep the text they had at the last
	 * update.
	 */
	public void regionChanged( Region.Event re ) {}
	public void regionNameChanged( Region.Event re ) {}
	public void regionDisconnected( Region.Event re ) {}
	public void regionReconnected( Region.Event re ) {}
	public void regionWillBeDeleted( Region.Event re ) {}
	
}
