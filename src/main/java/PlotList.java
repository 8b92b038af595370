import java.awt.BorderLayout;
import java.util.ListIterator;
import java.util.Vector;

/**
 * The PlotFrames on the desktop, in the order they were opened. Each new plot gets the next
 * frame number, and every change is reported to FacSimile for its Windows menu.
 */
class PlotList extends Vector {

    FacSimile owner;
    private Plot activePlot = null;
    private int plotCount = 0;

    public PlotList(FacSimile fs) {
        owner = fs;
    }

    public void addDotPlot(EventSource es, int xIndex, int yIndex) {
        DotPlotFrame pf = new DotPlotFrame(this, ++plotCount);
        DotPlot dp = new DotPlot(pf, es);
        dp.changeAxis(xIndex, yIndex);
        addPlotFrame(pf, dp);
    }

    public void addDotPlot(FcsFileList fl, int xIndex, int yIndex) {
        DotPlotFrame pf = new DotPlotFrame(this, ++plotCount);
        DotPlot dp = new DotPlot(pf, fl);
        dp.changeAxis(xIndex, yIndex);
        addPlotFrame(pf, dp);
    }

    public void addHistPlot(EventSource es, int index) {
        PlotFrame pf = new PlotFrame(this, ++plotCount);
        HistPlot hp = new HistPlot(pf, es);
        hp.changeParameter(index);
        addPlotFrame(pf, hp);
    }

    public void addHistPlot(FcsFileList fl, int index) {
        PlotFrame pf = new PlotFrame(this, ++plotCount);
        HistPlot hp = new HistPlot(pf, fl);
        hp.changeParameter(index);
        addPlotFrame(pf, hp);
    }

    /**
     * The overlay starts with the source's first parameter; more are dragged in from histograms.
     */
    public void addHistOverlayPlot(EventSource es) {
        PlotFrame pf = new PlotFrame(this, ++plotCount);
        HistOverlayPlot hop = new HistOverlayPlot(pf);
        FcsParameter pars[] = { es.getParam(0) };
        hop.changeParameters(pars);
        addPlotFrame(pf, hop);
    }

    private void addPlotFrame(PlotFrame pf, Plot p) {
        pf.c = p;
        pf.getContentPane().add(p, BorderLayout.CENTER);
        pf.pack();
        add(pf);
        pf.show();
        owner.firePlotListChanged();
    }

    /**
     * Every plot re-reads its data, so thresholds, regions and gates take effect.
     */
    public void redrawAll() {
        for (ListIterator i = listIterator(); i.hasNext(); ) {
            Plot p = ((PlotFrame)i.next()).getPlot();
            p.flushAxis();
            p.repaint();
        }
    }

    public void redrawAffectedPlots(FcsParameter pars[]) {
        for (ListIterator i = listIterator(); i.hasNext(); ) {
            Plot p = ((PlotFrame)i.next()).getPlot();
            for (int j = 0; j < pars.length; j++) {
                if (p.isAffectedBy(pars[j])) {
                    p.flushAxis();
                    p.repaint();
                    break;
                }
            }
        }
    }

    public void fireColorChanged() {
        for (ListIterator i = listIterator(); i.hasNext(); ) {
            ((PlotFrame)i.next()).getPlot().fireColorChanged();
        }
    }

    public void activateCompensation() {
        for (ListIterator i = listIterator(); i.hasNext(); ) {
            ((PlotFrame)i.next()).activateCompensation();
        }
    }

    public void deactivateCompensation() {
        for (ListIterator i = listIterator(); i.hasNext(); ) {
            ((PlotFrame)i.next()).deactivateCompensation();
        }
    }

    public Plot getActivePlot() {
        return activePlot;
    }

    public void setActivePlot(Plot p) {
        activePlot = p;
    }
}
