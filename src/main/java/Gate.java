/*
 * Decides whether one event lies inside a gate built from regions and nested gates, each element
 * carrying an AND or OR flag. Both isGatedEvent forms walk the elements in order, turn the event's
 * values into the region's coordinates, test them, and recurse into nested gates with the same
 * source or buffer. The EventSource form reads values from each parameter's mevents, while the
 * EventBuffer form reads the buffer's per-parameter arrays but still takes parameter metadata from
 * the buffer's source. Names come from a counter shared by all gates, giving G1, G2 and so on in
 * creation order.
 */
import java.util.Vector;

/**
 * A gate joins regions and nested gates strictly left to right, with no precedence. [A AND, B OR]
 * gives (A) OR B. The first element alone decides the start, whether marked AND or OR.
 */
public class Gate {

	/**
	 * One gate entry; each constructor sets either r or g, never both, and l holds the logic flag.
	 */
	public class Element
		implements Cloneable
	{
		public Region r = null;
		public Gate g = null;
		public boolean l;

		public Element(Region _r, boolean _l) {
			r = _r;
			l = _l;
		}

		public Element(Gate _g, boolean _l) {
			g = _g;
			l = _l;
		}

		/**
		 * The copy points at the same region or gate object, so appending one gate to another
		 * shares the nested structure rather than duplicating it.
		 */
		public Object clone() {
			if (g != null)
				return new Element(g, l);
			return new Element(r, l);
		}
	}

	public Gate() {
		name = "G" + (counter++);
	}

	public void add(Region r, boolean logic) {
		elements.add(new Element(r, logic));
	}

	public void add(Gate g, boolean logic) {
		elements.add(new Element(g, logic));
	}

	public void append(Gate gate2) {
		int i;
		Vector elements2;

		elements2 = gate2.getElements();
		if (elements2.size() > 0) {
			for (i = 0; i < elements2.size(); i++)
				elements.add(((Element) elements2.get(i)).clone());
		}
	}

	/*
	 * result = true = is inside gate (gated)
	 */
	public boolean isGatedEvent(EventSource es, int eventIndex) {
		// Starting at true means a gate with no elements passes every event.
		boolean truth = true;
		double[] d = new double[2];
		int[] par = new int[2];
		FcsParameter[] fcspar = new FcsParameter[2];
		Element e;
		int i, j;

		for (i = 0; i < elements.size(); i++) {

			e = (Element) elements.get(i);
			if (e.g == null) {

				par = e.r.getParIndexes();
				boolean fail = false;
				for (j = 0; j < par.length; j++) {
					if (es.getParamCount() < (par[j] + 1)) {
						fail = true;
						break;
					}
					fcspar[j] = es.getParam(par[j]);
					if (fcspar[j].isWeirdLog) {
						// Weird-log parameters map a raw value to a channel position: with 1024
						// channels, logdec 4 and value 100, log10 gives 2 and d is 1024 * 2 / 4 =
						// 512. Values below 1 are raised to 1, giving position 0.
						d[j] = fcspar[j].channels
								* (Math.abs(FSMath.log10(Math.max(
										fcspar[j].mevents[eventIndex], 1.0)))
										/ fcspar[j].logdec);
					} else {
						d[j] = fcspar[j].mevents[eventIndex];
					}
				}
				if (fail)
					return true; // the gate doesn't apply if one or both
									// parameters don't exist
				e.r.setCoordinateSystem(fcspar);
				if ((i == 0) || (e.l == Gate.LOGIC_AND))
					truth &= e.r.contains(d);
				else if (e.l == Gate.LOGIC_OR)
					truth |= e.r.contains(d);
			} else {
				// A nested gate is evaluated in full before it is combined, which gives grouping
				// the flat left-to-right list cannot express on its own.
				if ((i == 0) || (e.l == Gate.LOGIC_AND))
					truth &= e.g.isGatedEvent(es, eventIndex);
				else if (e.l == Gate.LOGIC_OR)
					truth |= e.g.isGatedEvent(es, eventIndex);
			}

		}

		return truth;
	}

	/*
	 * result = true = is inside gate (gated)
	 */
	public boolean isGatedEvent(EventBuffer evbuf, int eventIndex) {
		boolean truth = true;
		double[] d = new double[2];
		int[] par = new int[2];
		FcsParameter[] fcspar;
		Element e;
		int i, j;
		double events[];
		EventSource es;

		fcspar = new FcsParameter[2];
		es = evbuf.getSource();

		for (i = 0; i < elements.size(); i++) {

			e = (Element) elements.get(i);
			if (e.g == null) {

				par = e.r.getParIndexes();
				boolean fail = false;
				for (j = 0; j < par.length; j++) {
					if (es.getParamCount() < (par[j] + 1)) {
						fail = true;
						break;
					}
					fcspar[j] = es.getParam(par[j]);
					// Values come from the buffer's array for this parameter at the same
					// eventIndex, while channels, logdec and the weird-log flag still come from
					// the source's parameter.
					events = evbuf.getEvents(par[j]);

					if (fcspar[j].isWeirdLog) {
						d[j] = fcspar[j].channels
								* (Math.abs(FSMath.log10(Math.max(
										events[eventIndex], 1.0)))
										/ fcspar[j].logdec);
					} else {
						d[j] = events[eventIndex];
					}
				}
				if (fail)
					return true; // the gate doesn't apply if one or both
									// parameters don't exist

				e.r.setCoordinateSystem(fcspar);
				if ((i == 0) || (e.l == Gate.LOGIC_AND))
					truth &= e.r.contains(d);
				else if (e.l == Gate.LOGIC_OR)
					truth |= e.r.contains(d);
			} else {
				if ((i == 0) || (e.l == Gate.LOGIC_AND))
					truth &= e.g.isGatedEvent(evbuf, eventIndex);
				else if (e.l == Gate.LOGIC_OR)
					truth |= e.g.isGatedEvent(evbuf, eventIndex);
			}

		}

		return truth;
	}

	/**
	 * Prints the name and each element's operator and name, e.g. G3 = & R1 | G2; the first
	 * element's operator is printed even though evaluation ignores it.
	 */
	public void print() {
		int i;
		Element e;

		System.out.print(name + " =");
		for (i = 0; i < elements.size(); i++) {
			e = (Element) elements.get(i);
			if (e.l == Gate.LOGIC_AND) {
				if (e.g != null)
					System.out.print(" & " + e.g.getName());
				else
					System.out.print(" & " + e.r.getName());
			} else if (e.l == Gate.LOGIC_OR) {
				if (e.g != null)
					System.out.print(" | " + e.g.getName());
				else
					System.out.print(" | " + e.r.getName());
			}
		}
		System.out.print("\n");
	}

	public Vector getElements() {
		// Returns a copy of the list, so callers cannot add or remove this gate's elements, though
		// the Element objects inside are shared.
		return ((Vector) elements.clone());
	}

	public String getName() {
		return name;
	}

	/**
	 * Shared by all gates; each constructor takes the next number.
	 */
	private static int counter = 1;
	protected String name;
	protected Vector elements = new Vector();

	/**
	 * AND is false and OR is true, so an element's flag is stored and compared as a plain boolean.
	 */
	public static final boolean LOGIC_AND = false;
	public static final boolean LOGIC_OR = true;
}
