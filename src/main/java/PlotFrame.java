import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame that shows one plot, c, in the centre of its content pane. It belongs to a
 * PlotList and leaves it when closed.
 */
class PlotFrame extends FSInternalFrame {

    PlotList owner;
    int id;
    Plot c = null;

    public PlotFrame(PlotList parent, int n) {
        super("Plot " + n);
        owner = parent;
        id = n;
    }

    public Plot getPlot() {
        return c;
    }

    public void activateCompensation() {
        c.activateCompensation();
        c.repaint();
    }

    public void deactivateCompensation() {
        c.deactivateCompensation();
        c.repaint();
    }

    public void internalFrameActivated(InternalFrameEvent e) {
        c.frameActivated();
    }

    public void internalFrameClosed(InternalFrameEvent e) {
        super.internalFrameClosed(e);
        owner.remove(this);
        owner.owner.firePlotListChanged();
    }
}
