import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** The File menu: opening files, lists, teaching files and the tree, printing and settings. */
public class FileMenuTest extends UiTestCase {

    static final File BLOOD = new File("data/samples/blood.fcs").getAbsoluteFile();
    static final File BEADS = new File("data/samples/beads.fcs").getAbsoluteFile();

    /** A small FCS file: two 16-bit parameters, A = 2i and B = 256 + i for 50 events. */
    static File fcsFile(String version) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < 50; i++) {
            data.write(new byte[] { 0, (byte)(2 * i), 1, (byte)i });
        }
        return fcsFile(version, "/$BYTEORD/4,3,2,1/$DATATYPE/I/$MODE/L/$PAR/2/$TOT/50/$FIL/made.fcs/"
            + "$P1N/A/$P1B/16/$P1R/1024/$P1E/0,0/$P2N/B/$P2B/16/$P2R/1024/$P2E/0,0/", data.toByteArray(), 0);
    }

    /** An FCS file of this text section and data section, with gap bytes between the two. */
    static File fcsFile(String version, String text, byte[] data, int gap) throws Exception {
        int textEnd = 58 + text.length() - 1;
        int dataStart = textEnd + 1 + gap;
        String head = String.format("%-10s%8d%8d%8d%8d%8d%8d", version, 58, textEnd, dataStart,
                                    dataStart + data.length - 1, 0, 0);
        File f = File.createTempFile("made", ".fcs");
        f.deleteOnExit();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write((head + text).getBytes());
            out.write(new byte[gap]);
            out.write(data);
        }
        return f;
    }

    @Test
    public void openFileOfFcs2PlotsItAndListsItUnderLocal() throws Exception {
        openWithChooser("File", BLOOD);
        waitUntil("a plot of the file", () -> plots().size() == 1);
        assertEquals("blood.fcs", plot(0).getEventSource().getIdentifier());
        assertEquals(400, ((DotPlot)plot(0)).dotcount);
        assertEquals("blood.fcs", fs.getLocalFT().getRoot().name);
        assertTrue(item(frame.getJMenuBar(), "Plot").isEnabled());
    }

    @Test
    public void openFileOfFcs3AsksWhichParametersGoToLog() throws Exception {
        openWithChooser("File", fcsFile("FCS3.0"));
        LogConvDialog dialog = waitFor(LogConvDialog.class);
        edt(() -> button(dialog.getContentPane(), "OK").doClick());
        waitUntil("a plot of the file", () -> plots().size() == 1);
        FcsParameter a = plot(0).getEventSource().getParam(0);
        assertTrue(a.isWeirdLog);
        assertEquals(Math.log10(1024), a.logdec, 1e-6);
        assertEquals(98.0, a.revents[49], 0.0);
    }

    @Test
    public void openFileOfLittleEndianFloatsAfterAGapReadsEveryEventInStep() throws Exception {
        ByteBuffer data = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        data.putFloat(5000f).putFloat(10f).putFloat(20f).putFloat(30f).putFloat(40f).putFloat(50f);
        openWithChooser("File", fcsFile("FCS2.0", "/$BYTEORD/1,2,3,4/$DATATYPE/F/$MODE/L/$PAR/2/$TOT/3/"
            + "$P1N/A/$P1B/32/$P1R/1024/$P2N/B/$P2B/32/$P2R/1024/", data.array(), 5000));
        waitUntil("a plot of the file", () -> plots().size() == 1);
        EventSource src = plot(0).getEventSource();
        // A value past its range is kept at the top channel, in step with the other parameter.
        assertArrayEquals(new double[] { 1024, 20, 40 }, src.getParam(0).revents, 0);
        assertArrayEquals(new double[] { 10, 30, 50 }, src.getParam(1).revents, 0);
    }

    @Test
    public void openFileThatDoesNotExistOrIsCutShortOpensNothing() throws Exception {
        openWithChooser("File", new File(BLOOD.getParentFile(), "missing.fcs"));
        Thread.sleep(300);
        assertEquals(0, (int)ask(() -> plots().size()));
        assertNull(fs.getLocalFT().getRoot());

        openWithChooser("File", fcsFile("FCS2.0", "/$BYTEORD/4,3,2,1/$DATATYPE/I/$MODE/L/$PAR/1/$TOT/50/"
            + "$P1N/A/$P1B/16/$P1R/1024/", new byte[20], 0));
        waitUntil("the file is listed", () -> fs.getLocalFT().getRoot() != null);
        assertEquals(0, (int)ask(() -> plots().size()));
        assertFalse(fs.getLocalFT().getRoot().fcsFile.isOpen());
    }

    @Test
    public void openListStepsThroughItsFilesUntilNoList() throws Exception {
        openWithChooser("List", BLOOD, BEADS);
        waitUntil("the list is active", () -> fs.getCurrentFileList() != null);
        edt(() -> menu("Plot", "Dot Plot"));
        Plot p = plot(0);
        assertEquals("blood.fcs", p.getEventSource().getIdentifier());
        edt(() -> choose(p, "File", "Next"));
        assertEquals("beads.fcs", p.getEventSource().getIdentifier());
        assertEquals("beads.fcs (1)", p.getFrame().getTitle());
        edt(() -> choose(p, "File", "Previous"));
        assertEquals("blood.fcs", p.getEventSource().getIdentifier());

        edt(() -> menu("File", "No List"));
        assertNull(fs.getCurrentFileList());
        assertFalse(item(frame.getJMenuBar(), "Plot").isEnabled());
    }

    @Test
    public void teachingMenuOpensAndPlotsTheFile() throws Exception {
        edt(() -> openTeaching("beads.fcs"));
        assertEquals(1, plots().size());
        assertEquals("beads.fcs", FacSimile.selectedEventSource.getIdentifier());
    }

    @Test
    public void treeShowsTheTeachingFilesAndOpensTheSelectedOne() throws Exception {
        edt(() -> menu("File", "Open", "View as Tree"));
        SimTree tree = fs.getSimTree();
        TreeNode samples = ((TreeNode)tree.getModel().getRoot()).getChildAt(1).getChildAt(0);
        assertEquals("samples", samples.toString());
        assertEquals("blood.fcs", samples.getChildAt(0).toString());
        assertEquals("beads.fcs", samples.getChildAt(1).toString());

        edt(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)samples.getChildAt(1)).getPath())));
        assertEquals(1, plots().size());
        assertEquals("beads.fcs", FacSimile.selectedEventSource.getIdentifier());
        assertTrue(item(frame.getJMenuBar(), "Plot").isEnabled());

        // files opened while the tree is shown appear under Local
        DefaultMutableTreeNode local = (DefaultMutableTreeNode)((TreeNode)tree.getModel().getRoot()).getChildAt(0);
        openWithChooser("File", BLOOD);
        waitUntil("the file is listed", () -> local.getChildCount() == 1);
        edt(() -> tree.expandPath(new TreePath(local.getPath())));
        openWithChooser("File", BEADS);
        waitUntil("the file is listed", () -> local.getChildCount() == 2);
        assertTrue(ask(() -> tree.getRowForPath(new TreePath(((DefaultMutableTreeNode)local.getChildAt(1)).getPath())) > 0));

        edt(() -> menu("File", "Open", "View as Tree"));
        assertNull(fs.getSimTree());
    }

    @Test
    public void printDrawsEveryPlotOnAPageOfItsOwn() throws Exception {
        edt(() -> {
            openTeaching("blood.fcs");
            menu("Plot", "Histogram");
        });
        Printable printer = ask(() -> new PlotPrinter(plots()));
        PageFormat pf = new PageFormat();
        for (int page = 0; page < 2; page++) {
            BufferedImage img = pageImage();
            final int n = page;
            assertEquals(Printable.PAGE_EXISTS, (int)ask(() -> printer.print(img.getGraphics(), pf, n)));
            assertTrue("page " + page + " has the plot", count(img, Color.black) > 100);
        }
        assertEquals(Printable.NO_SUCH_PAGE, printer.print(pageImage().getGraphics(), pf, 2));
    }

    @Test
    public void printDeskDrawsTheDesktopOnOnePage() throws Exception {
        edt(() -> openTeaching("blood.fcs"));
        Component[] desk = { fs.getDeskPane() };
        Printable printer = new PrintUtilities(desk);
        BufferedImage img = pageImage();
        assertEquals(Printable.PAGE_EXISTS, (int)ask(() -> printer.print(img.getGraphics(), new PageFormat(), 0)));
        assertTrue(count(img, Color.black) > 100);
        assertEquals(Printable.NO_SUCH_PAGE, printer.print(img.getGraphics(), new PageFormat(), 1));
    }

    static BufferedImage pageImage() {
        BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(0, 0, 612, 792);
        return img;
    }

    @Test
    public void settingsSavedOnExitAreLoadedAtTheNextStart() throws Exception {
        Config.set("event.flow.rate", 90);
        Config.save();
        edt(() -> new FacSimile(new JFrame()));
        assertEquals(90, Config.getInt("event.flow.rate"));
        assertNotNull(Config.get("color.plot.dot"));
    }
}
