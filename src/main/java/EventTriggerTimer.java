/*
 * A Swing timer that calls the generator's fireTimerEvent on the event dispatch thread every 100
 * ms. Coalescing merges ticks that queue up while a slow tick runs.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class EventTriggerTimer extends Timer implements ActionListener {

    FacSimile owner;
    static int initialdelay = 100;
    int delay;

    public EventTriggerTimer(FacSimile parent) {
        super(initialdelay,null);
        owner = parent;
        setCoalesce(true);
        
        addActionListener(this);
        delay = initialdelay;
    }

    /**
     * Starts or stops the ticking and logs the change.
     */
    public void setActive(boolean truth) {
        if (truth) {
            System.out.println("timer: starting...");
            start();
        }
        else {
            System.out.println("timer: stopping...");
            stop();
        }
    }

    public void actionPerformed(ActionEvent e) {
        owner.getEventGenerator().fireTimerEvent();
    }
}
