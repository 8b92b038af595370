/**
 * Wraps a RegionStatsPanel for one event source in an internal frame sized by pack.
 */
public class RegionStatsFrame extends FSInternalFrame {

	protected RegionStatsPanel content;
	
	public RegionStatsFrame(EventSource es) {
		super("Region Statistics - "+es.getName());
		
		content = new RegionStatsPanel(es);
		
		this.setContentPane( content );
		pack();
	}
}
