/*
 * An event buffer delivers a block of events to be viewed on graphs.
 * The length of the buffer must be pre-defined at initialisation.
 */

public class EventBuffer {

  private EventSource src;
  private double events[][];
  private Region rmap[];
  private int indices[];
  private double max[];
  private int lens[];
  private long frame;

  public EventBuffer(EventSource _src, double _events[][], Region _rmap[], int _lens[],
						double _max[], long _frame) {
      src = _src;
      events = _events;
      rmap = _rmap;
      max = _max;
      lens = _lens;
      frame = _frame;
  }

  public double[] getEvents(int n) {
      return events[n];
  }

  public Region[] getRegionMap() {
    return rmap;
  }

    public Region getRegionForEvent(int n) {
        return rmap[n];
    }

    public int getParamCount() {
        return events.length;
    }

    public int lengthOf(int n) {
        return lens[n];
    }

    public double getMax(int n) {
        return max[n];
    }

    public long getFrame() {
        return frame;
    }

    public EventSource getSource() {
        return src;
    }

    /**
     * Sliding window: drops the oldest dltlen events, shifts the rest left and copies the new
     * events onto the end. For example, with 10 slots and 3 new events, old 3..9 move to 0..6 and
     * the new ones fill 7..9. dltlen must not exceed the buffer length. Always returns 0.
     */
    public int append(EventBuffer delta) {

        double dltevents[];

        for (int i=0;i<events.length;++i) {
            dltevents = delta.getEvents(i);

            int buflen = lens[i], dltlen = delta.lengthOf(i);

            for (int j=0;j<buflen-dltlen;++j) {
                events[i][j] = events[i][j+dltlen];
            }
            for (int j=0;j<dltlen;++j) {
                events[i][buflen-dltlen+j] = dltevents[j];
            }
        }

        Region dltrmap[] = delta.getRegionMap();

        // The region map slides the same way, sized by the array lengths rather than by lens.
        int buflen = rmap.length, dltlen = dltrmap.length;
        for (int j=0;j<buflen-dltlen;++j) {
            rmap[j] = rmap[j+dltlen];
        }
        for (int j=0;j<dltlen;++j) {
            rmap[buflen-dltlen+j] = dltrmap[j];
        }

        return 0;
    }

    /**
     * Shrinking keeps the newest n events from the tail; growing keeps the old events at the front
     * and leaves the rest zero. The region map is kept the same way, so each event keeps its region.
     */
    public void resize(int n) {
        for (int i=0;i<events.length;++i) {
            double oldbuf[] = events[i];
            events[i] = new double[n];
            lens[i] = n;
            if (oldbuf.length > n) {
                for (int j=0;j<n;++j) {
                    events[i][j] = oldbuf[j+(oldbuf.length-n)];
                }
            } else {
                for (int j=0;j<oldbuf.length;++j) {
                    events[i][j] = oldbuf[j];
                }
            }
        }
        Region oldrmap[] = rmap;
        rmap = new Region[n];
        int skip = Math.max(0, oldrmap.length-n);
        for (int i=0;i<oldrmap.length && i<rmap.length;++i) {
            rmap[i] = oldrmap[i+skip];
        }
    }

    /**
     * Zeroes the events and clears regions but keeps the lengths.
     */
    public void reset() {
        for (int i=0;i<events.length;++i)
            for (int j=0;j<lens[i];++j)
                events[i][j]=0.0;
        for (int i=0;i<rmap.length;++i)
            rmap[i] = null;
    }

}
