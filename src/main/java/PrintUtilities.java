import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints components through the print dialog, one component a page, each scaled down to fit
 * the page if it is larger.
 */
class PrintUtilities implements Printable {

    private Component pages[];

    public static void printComponent(Component c) {
        Component pages[] = { c };
        new PrintUtilities(pages).print();
    }

    public PrintUtilities(Component pages[]) {
        this.pages = pages;
    }

    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        try {
            if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            System.out.println("Printing failed: " + e.getMessage());
        }
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (pageIndex >= pages.length) {
            return NO_SUCH_PAGE;
        }
        Component c = pages[pageIndex];
        Graphics2D g2 = (Graphics2D)g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / c.getWidth(),
                                              pf.getImageableHeight() / c.getHeight()));
        g2.scale(scale, scale);
        c.printAll(g2);
        return PAGE_EXISTS;
    }
}
