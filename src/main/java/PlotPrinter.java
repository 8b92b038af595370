import java.awt.Component;

/**
 * Prints every plot of a PlotList, one plot a page.
 */
class PlotPrinter extends PrintUtilities {

    public PlotPrinter(PlotList plots) {
        super(plotsOf(plots));
    }

    private static Component[] plotsOf(PlotList plots) {
        Component pages[] = new Component[plots.size()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = ((PlotFrame)plots.get(i)).getPlot();
        }
        return pages;
    }
}
