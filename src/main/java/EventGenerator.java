/*
 * On each timer tick, asks every active source for a new block of events and appends it to that
 * source's persistent buffer. It then hands the updated buffer to every plot and every open
 * statistics frame. Plots that report a change are repainted once, after all sources are
 * processed, even when several sources touched them. Sources must join through
 * addActiveEventSource so they have a buffer before the first tick.
 */
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JInternalFrame;

/* 
	EventGenerator extends AbstractEventGenerator, and dispatches timer event
	on receipt of timer event fired from EventTriggerTimer.
*/
class EventGenerator extends AbstractEventGenerator {

    private EventSourceList activeSourcesList = new EventSourceList();
    private FacSimile owner;
    private PlotList plotList;
    /**
     * frame counts blocks requested across all sources, and pos counts events delivered.
     */
    private long frame = 0L, pos=0L;
    private int buffer_size, buffer_delta;

    /**
     * The buffer is created at the current size before the source joins the list, since
     * fireTimerEvent appends into it.
     */
    public void addActiveEventSource(EventSource es) {
        es.createEventBuffer(buffer_size);
        activeSourcesList.addEventSource(es);
    }

    public void removeActiveEventSource(EventSource es) {
        es.destroyEventBuffer();
        activeSourcesList.removeEventSource(es);
    }

    public EventGenerator(FacSimile fs) {
        super();
        owner = fs;
        plotList = owner.getPlotList();
        buffer_size = Config.getInt("event.buffer.size");
        buffer_delta = Config.getInt("event.buffer.delta");
    }

    public void fireTimerEvent() {

        EventBuffer rlevbuf = null;
        EventBuffer tmpevbuf = null;
        Vector needsRedrawList = new Vector();

        for (int i=0;i<activeSourcesList.size();++i) {
            EventSource evsrc = activeSourcesList.getEventSourceAt(i);
            rlevbuf = evsrc.getEventBuffer();
            tmpevbuf = evsrc.generateEvents(frame,pos,buffer_delta);
            // frame advances once per source per tick, so two sources get frames 0 and 1 on the
            // first tick.
            frame++;

            if (tmpevbuf != null) {

                // pos and the source's buffer only move on when the source produced a block.
                pos+=buffer_delta;

                rlevbuf.append(tmpevbuf);

                ListIterator li = plotList.listIterator();

                while (li.hasNext()) {
                    Plot p = ((PlotFrame)li.next()).getPlot();
                    if (p.deliverEventBuffer(rlevbuf) && !needsRedrawList.contains(p))
                        needsRedrawList.add(p);
                }

                // Open statistics frames recompute their rows from the same buffer.
                JInternalFrame frames[] = owner.getDeskPane().getAllFrames();
                for (int f=0;f<frames.length;++f) {
                    if (frames[f] instanceof RegionStatsFrame)
                        ((RegionStatsFrame)frames[f]).content.updateData(rlevbuf);
                    else if (frames[f] instanceof GateStatsFrame)
                        ((GateStatsFrame)frames[f]).content.updateData(rlevbuf);
                }
            }
        }

        for (int i=0;i<needsRedrawList.size();++i) {
            Plot p = (Plot)needsRedrawList.get(i);
            p.repaint();
        }

        SimFrame sf = owner.getSimFrame();
        if (sf != null) {
            PulseHeightGraph phg = sf.getPulseHeightGraph();
            // Receives the block from the last source in the list, which is null when the list is
            // empty or that source produced none.
            phg.pulse(tmpevbuf);
        }
    }

    /**
     * Buffers that already exist are resized in place, and sources added later get the new size.
     */
    public void setBufferSize(int n) {
        buffer_size = n;
        for (int i=0;i<activeSourcesList.size();++i) {
            EventSource evsrc = activeSourcesList.getEventSourceAt(i);
            evsrc.getEventBuffer().resize(n);
        }
    }

    public void setBufferDelta(int n) {
        buffer_delta = n;
    }

    public int getBufferSize() {
        return buffer_size;
    }

    public int getBufferDelta() {
        return buffer_delta;
    }

    public void reset() {
        frame = 0L;
        pos = 0L;
        for (int i=0;i<activeSourcesList.size();++i) {
            EventSource evsrc = activeSourcesList.getEventSourceAt(i);
            evsrc.reset();
        }
    }
}
