/**
 * Internal frame titled with the source name and parameter pair, holding a GateStatsPanel for
 * them.
 */
public class GateStatsFrame
	extends FSInternalFrame
{
	protected GateStatsPanel content;

	public GateStatsFrame(EventSource es, int[] par) {
		super("Gate Statistics - "+es.getName()+" ("+par[0]+", "+par[1]+")");
		content = new GateStatsPanel(es, par);
		setContentPane(content);
		pack();
	}

}
