/*
 * A Vector of event sources whose typed accessors cast each element to EventSource.
 */
import java.util.Vector;

class EventSourceList extends Vector {

    public EventSourceList() {
        super();
    }
    
    public void addEventSource(EventSource es) {
        addElement(es);
    }

    public void removeEventSource(EventSource es) {
        removeElement(es);
    }

    public EventSource getEventSourceAt(int index) {
        return (EventSource)elementAt(index);
    }
}
