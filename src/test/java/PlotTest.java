/*
 * Drives a FacSimile window from UiTestCase through the Plot and Windows menus, axis and options
 * popups and real robot drags, then checks plot classes, painted pixels, regions, gates, event
 * counts and frame layout. Most tests start with bloodWith, so plot(0) is the dot plot of
 * blood.fcs and later indexes follow the names passed in. drawRegion puts the same square region
 * R0 on that dot plot; later tests gate on it, count its red dots with coloured, or drag it. UI
 * work runs on the event dispatch thread through edt and ask, while the robot drags run off it and
 * are followed by waitUntil polling.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

/** The Plot and Windows menus, the axis popups and the plot popup: regions, gates, formats. */
public class PlotTest extends UiTestCase {

    /** Opens blood.fcs, whose dot plot comes first, then the plots named, from the Plot menu. */
    void bloodWith(String... plotItems) throws Exception {
        // All the menu choices run in one edt call, in order, so plot indexes follow plotItems:
        // with "Histogram" passed, plot(1) is the histogram.
        edt(() -> {
            openTeaching("blood.fcs");
            for (String p : plotItems) {
                menu("Plot", p);
            }
        });
    }

    /** Pixels inside the plot area that are not background. */
    static int dataPixels(Plot p) {
        BufferedImage img = render(p);
        int n = 0;
        // Scanning starts one pixel inside graphRect and stops before its right and bottom edge,
        // so a rect 100 wide gives 99 columns and the edge pixels themselves are never counted.
        for (int x = p.graphRect.x + 1; x < p.graphRect.x + p.graphRect.width; x++) {
            for (int y = p.graphRect.y + 1; y < p.graphRect.y + p.graphRect.height; y++) {
                // Any colour that differs from the plot's background counts, whether dot, line or
                // label.
                if (img.getRGB(x, y) != p.getBackground().getRGB()) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void plotMenuOpensPaintedPlotsListedInTheWindowsMenu() throws Exception {
        // Together with the dot plot that opening blood.fcs gives, this makes four plots, matching
        // kinds in order.
        bloodWith("Dot Plot", "Histogram", "Histogram Overlay");
        Class<?>[] kinds = { DotPlot.class, DotPlot.class, HistPlot.class, HistOverlayPlot.class };
        for (int i = 0; i < 4; i++) {
            Plot p = plot(i);
            assertSame(kinds[i], p.getClass());
            // The floors of 200 data pixels and 50 magenta pixels only separate an empty or
            // unpainted plot from one that drew something.
            assertTrue(p.getClass() + " draws its data", ask(() -> dataPixels(p)) > 200);
            assertTrue(p.getClass() + " draws its labels", count(ask(() -> render(p)), Color.magenta) > 50);
        }
        JMenu windows = (JMenu)item(frame.getJMenuBar(), "Windows");
        // Seven items for four plots and six after one closes means one item per open plot; the
        // item blood.fcs (3) moves from index 2 to 1 because the closed plot's item came before
        // it.
        assertEquals("blood.fcs (3)", windows.getItem(2).getText());
        assertEquals(7, windows.getItemCount());

        // Index 1 is the second frame, here the first histogram, so three plots remain.
        edt(() -> ((PlotFrame)plots().get(1)).doDefaultCloseAction());
        assertEquals(3, plots().size());
        assertEquals(6, windows.getItemCount());
        assertEquals("blood.fcs (3)", windows.getItem(1).getText());

        edt(() -> menu("Windows", "Tile"));
        // Integer halves of the desk size: a desk 997 pixels wide would give w = 498.
        int w = fs.getDeskPane().getWidth() / 2;
        int h = fs.getDeskPane().getHeight() / 2;
        Set<Point> cells = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            cells.add(((PlotFrame)plots().get(i)).getLocation());
            assertEquals(w, ((PlotFrame)plots().get(i)).getWidth());
        }
        // Tiling three frames is expected to fill three cells of a two-by-two grid, at (0,0),
        // (w,0) and (0,h), each w wide, leaving the fourth empty.
        assertEquals(Set.of(new Point(0, 0), new Point(w, 0), new Point(0, h)), cells);
    }

    /**
     * Right-presses at (x, y) and returns the popup that appears, hidden at once; callers click
     * its items after hiding it. It must run on the event dispatch thread because find walks the
     * live windows.
     */
    JPopupMenu axisPopup(Plot p, int x, int y) {
        press(p, x, y, MouseEvent.BUTTON3, 1);
        JPopupMenu popup = find(JPopupMenu.class);
        popup.setVisible(false);
        return popup;
    }

    @Test
    public void axisLabelPopupsChooseTheAxisParameter() throws Exception {
        bloodWith("Histogram");
        DotPlot dp = (DotPlot)plot(0);
        HistPlot hp = (HistPlot)plot(1);
        edt(() -> {
            // The plot is painted before its label rectangles are read, as choose does before
            // reading graphRect.
            render(dp);
            item(axisPopup(dp, dp.xpoprect.x + 5, dp.xpoprect.y + 5), "FL1-H").doClick(0);
            item(axisPopup(dp, dp.ypoprect.x + 2, dp.ypoprect.y + 20), "FL2-H").doClick(0);
            render(hp);
            item(axisPopup(hp, hp.xpoprect.x + 5, hp.xpoprect.y + 5), "SSC-H").doClick(0);
        });
        assertEquals("FL1-H", dp.XPar.name);
        assertEquals("FL2-H", dp.YPar.name);
        // Choosing SSC-H is expected to set the histogram's parameter index to 1 along with its
        // parameter.
        assertEquals(1, hp.frqpindex);
        assertEquals("SSC-H", hp.frqparam.name);
    }

    /** Region > Create new, then a square around the population at FSC 300, SSC 200. */
    static void drawRegion(DotPlot dp) throws Exception {
        edt(() -> {
            choose(dp, "Region", "Create new");
            // Corners of a 200-unit square in data values, turned into pixels with xpointFor and
            // ypointFor at the moment of each press.
            double[][] corners = { { 200, 100 }, { 400, 100 }, { 400, 300 }, { 200, 300 } };
            for (double[] c : corners) {
                press(dp, dp.xpointFor(c[0]), dp.ypointFor(c[1]), MouseEvent.BUTTON1, 1);
            }
            // A double press on the last corner ends the drawing; the test below then expects the
            // region complete and no region being drawn.
            press(dp, dp.xpointFor(200), dp.ypointFor(300), MouseEvent.BUTTON1, 2);
        });
    }

    /**
     * Counts dots drawn in colour c among the first dotcount entries only; slots of dotcolor past
     * dotcount are never read.
     */
    static int coloured(DotPlot dp, Color c) {
        int n = 0;
        for (int i = 0; i < dp.dotcount; i++) {
            n += c.equals(dp.dotcolor[i]) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void regionDrawnByClicksColoursItsEventsInEveryPlot() throws Exception {
        bloodWith("Histogram");
        DotPlot dp = (DotPlot)plot(0);
        HistPlot hp = (HistPlot)plot(1);
        drawRegion(dp);
        Region r = (Region)fs.getRegionList().get(0);
        assertTrue(r.isComplete());
        assertNull("drawing has stopped", dp.getDrawRegion());
        assertEquals("R0", r.getName());
        assertEquals(Color.red, r.getColor());
        // The red count must be 133 within 10, so anything from 123 to 143 passes.
        assertEquals(133, coloured(dp, Color.red), 10);
        assertTrue(count(ask(() -> render(dp)), Color.red) > 100);
        // The histogram shows the region colour as well, so a region colours its events in every
        // plot, not just the one it was drawn on.
        assertEquals(Color.red, hp.peakcolor[300]);

        edt(() -> choose(dp, "Region", "Statistics"));
        assertNotNull(find(RegionStatsFrame.class));

        // Removal goes through the submenu named after the region; afterwards no dot is left red.
        edt(() -> choose(dp, "Region", "R0", "Remove"));
        assertEquals(0, fs.getRegionList().size());
        assertEquals(0, coloured(dp, Color.red));
    }

    /**
     * Adds up histogram counts; the exact comparisons with a delta of 0 below rely on the counts
     * being whole numbers.
     */
    static double sum(double[] counts) {
        double n = 0;
        for (double c : counts) {
            n += c;
        }
        return n;
    }

    @Test
    public void gatesFromThePopupFilterEveryKindOfPlot() throws Exception {
        bloodWith("Histogram", "Histogram Overlay");
        DotPlot dp = (DotPlot)plot(0);
        HistPlot hp = (HistPlot)plot(1);
        HistOverlayPlot hop = (HistOverlayPlot)plot(2);
        drawRegion(dp);
        // Each of the three plots gets its own AND gate on R0, which is why the gate list ends
        // with three entries.
        for (int i = 0; i < 3; i++) {
            Plot p = plot(i);
            edt(() -> choose(p, "Gate", "Add", "AND", "R0"));
            assertNotNull(p.getGates());
        }
        assertEquals(3, fs.getGateList().size());
        // Gated, the dot plot keeps about the 133 events the region holds, and each histogram's
        // counts sum to exactly that dot count, so all three plot kinds filter the same events.
        assertEquals(133, dp.dotcount, 10);
        assertEquals(dp.dotcount, sum(hp.y_pt), 0);
        assertEquals(dp.dotcount, sum(hop.mypt[0]), 0);

        edt(() -> choose(dp, "Gate", "Statistics"));
        GateStatsPanel stats = ask(() -> find(GateStatsPanel.class));
        String gate = dp.getGates()[0].getName();
        // The gate statistics panel must hold a label whose text is the dot plot's gate name.
        assertTrue(all(stats, JLabel.class).stream().anyMatch(l -> gate.equals(l.getText())));

        edt(() -> choose(hp, "Gate", "Remove"));
        assertNull(hp.getGates());
        // Without its gate the histogram counts all 400 events of blood.fcs again.
        assertEquals(400, sum(hp.y_pt), 0);
    }

    @Test
    public void statisticsOfAComposedSourceFollowItsTicks() throws Exception {
        // A composed continuous source takes the place of a file here; the plot it opens is
        // plot(0).
        edt(() -> menu("Events", "Compose Data", "Continuous Source"));
        DotPlot dp = (DotPlot)plot(0);
        acquireOneTick();
        drawRegion(dp);
        edt(() -> {
            choose(dp, "Region", "Statistics");
            choose(dp, "Gate", "Add", "AND", "R0");
            choose(dp, "Gate", "Statistics");
        });
        // Ticks that fill the buffer, then the reading of it and of the frames, with no timer tick
        // between.
        edt(() -> {
            for (int t = 0; t < 25; t++) {
                fs.getEventGenerator().fireTimerEvent();
            }
            EventBuffer live = dp.getEventSource().getEventBuffer();
            Region r0 = (Region)fs.getRegionList().get(0);
            int[] xy = r0.getParIndexes();
            int inRegion = 0;
            // Counts buffered events inside R0 by testing each event's values at the region's two
            // parameter indexes as an (x, y) pair.
            for (int i = 0; i < live.lengthOf(0); i++) {
                inRegion += r0.contains(new double[] { live.getEvents(xy[0])[i], live.getEvents(xy[1])[i] }) ? 1 : 0;
            }
            assertTrue(inRegion > 0);
            // The pattern keeps at most two decimals and drops trailing zeros: 37 of 100 events
            // gives "37", 1 of 3 gives "33.33".
            String share = new DecimalFormat("####.##").format(100.0 * inRegion / live.lengthOf(0));
            for (Class<? extends FSInternalFrame> type : List.of(RegionStatsFrame.class, GateStatsFrame.class)) {
                FSInternalFrame stats = find(type);
                List<JLabel> cells = all(stats.getContentPane(), JLabel.class);
                // Both frames must hold eleven labels, the last, index 10, being the in-region
                // share, and be taller than 40 pixels.
                assertEquals(type.getName(), 11, cells.size());
                assertTrue(type.getName(), stats.getHeight() > 40);
                assertEquals(type.getName(), share, cells.get(10).getText());
            }
        });
        // A region and a gate added later get no row, and the ticks go on.
        drawRegion(dp);
        edt(() -> {
            // The gate on R1 goes on a new, second dot plot rather than on plot(0).
            menu("Plot", "Dot Plot");
            choose(plot(1), "Gate", "Add", "AND", "R1");
            fs.getEventGenerator().fireTimerEvent();
        });
        // A region removed while a frame shows it keeps its row, and the ticks go on.
        edt(() -> {
            // Region statistics are opened again just before R0 is removed, so a frame is showing
            // R0 when it goes.
            choose(dp, "Region", "Statistics");
            choose(dp, "Region", "R0", "Remove");
            fs.getEventGenerator().fireTimerEvent();
        });
    }

    @Test
    public void aRangedRegionHoldsTheEventsBetweenItsTwoPoints() {
        // With 1 as its last argument the region tests the value at index 1 of an event against
        // the span 10 to 20 of its points' x values; the points' y values play no part in these
        // checks.
        RangedRegion r = new RangedRegion("R0", Color.red, 1);
        r.setPoints(new Point2D[] { new Point2D.Double(10, 0), new Point2D.Double(20, 0) });
        assertTrue(r.contains(new double[] { 500, 15, 500 }));
        assertFalse(r.contains(new double[] { 15, 500 }));
        // An event with no value at index 1 is expected to fall outside rather than to throw.
        assertFalse(r.contains(new double[] { 15 }));
    }

    @Test
    public void aGateOfOneOrRegionHoldsThatRegionsEvents() throws Exception {
        bloodWith("Histogram");
        DotPlot dp = (DotPlot)plot(0);
        HistPlot hp = (HistPlot)plot(1);
        drawRegion(dp);
        // Taken before gating, while the dot plot still shows all events.
        int inRegion = coloured(dp, Color.red);
        edt(() -> {
            choose(dp, "Gate", "Add", "OR", "R0");
            choose(hp, "Gate", "Add", "OR", "R0");
        });
        // An OR gate over one region must keep exactly the region's events, so these comparisons
        // have no tolerance.
        assertEquals(inRegion, dp.dotcount);
        assertEquals(inRegion, sum(hp.y_pt), 0);

        // After one live tick, an event counts as in a region when the buffer's getRegionForEvent
        // gives non-null for it, and the gated histogram must sum to that number.
        acquireOneTick();
        EventBuffer live = dp.getEventSource().getEventBuffer();
        int liveInRegion = 0;
        for (int i = 0; i < live.lengthOf(0); i++) {
            liveInRegion += (live.getRegionForEvent(i) != null) ? 1 : 0;
        }
        assertEquals(liveInRegion, sum(hp.y_pt), 0);
    }

    @Test
    public void windowsMenuBringsAPlotForwardAndCascadesThem() throws Exception {
        bloodWith("Histogram", "Histogram Overlay");
        PlotFrame first = (PlotFrame)plots().get(0);
        // Choosing a plot's item must select its frame and bring it to front position 0.
        edt(() -> menu("Windows", "blood.fcs (1)"));
        assertTrue(first.isSelected());
        assertEquals(0, fs.getDeskPane().getPosition(first));

        edt(() -> menu("Windows", "Cascade"));
        for (int i = 0; i < 3; i++) {
            // Cascade steps each frame 25 pixels right and down from (2, 2), so index 2 sits at
            // (52, 52) and ends up in front.
            assertEquals(new Point(2 + 25 * i, 2 + 25 * i), ((PlotFrame)plots().get(i)).getLocation());
        }
        assertEquals(0, fs.getDeskPane().getPosition((PlotFrame)plots().get(2)));
    }

    @Test
    public void formatLogAndLinearSwitchTheAxes() throws Exception {
        bloodWith();
        DotPlot dp = (DotPlot)plot(0);
        // The first dot's linear x value, kept to compare after switching back.
        double linear = dp.x_pt[0];
        edt(() -> choose(dp, "Plot", "Format", "Log"));
        assertTrue(dp.XPar.isWeirdLog && dp.YPar.isWeirdLog);
        // Log format is expected to map a value v to 1024 * log10(v) / log10(1024): v = 32 gives
        // 512 and v = 1024 gives 1024.
        assertEquals(1024 * Math.log10(dp.XPar.mevents[0]) / Math.log10(1024), dp.x_pt[0], 1e-3);
        edt(() -> choose(dp, "Plot", "Format", "Linear"));
        assertFalse(dp.XPar.isWeirdLog);
        // Back in linear format the original value must return exactly.
        assertEquals(linear, dp.x_pt[0], 0);
    }

    @Test
    public void enhanceDotsAndContourLinesChangeTheDrawing() throws Exception {
        bloodWith("Histogram", "Histogram Overlay");
        DotPlot dp = (DotPlot)plot(0);
        int plain = ask(() -> dataPixels(dp));
        edt(() -> choose(dp, "Dotplot", "Enhance Dots"));
        assertTrue(dp.isOptionEnabled(DotPlot.OPT_ENH_DOTS));
        // Enhanced dots must cover more than twice the non-background pixels of plain dots.
        assertTrue(ask(() -> dataPixels(dp)) > 2 * plain);
        HistPlot hp = (HistPlot)plot(1);
        HistOverlayPlot hop = (HistOverlayPlot)plot(2);
        edt(() -> {
            choose(hp, "Histogram", "Contour lines");
            choose(hop, "Hist Overlay", "Contour lines");
        });
        assertTrue(hp.getDrawContourLines() && hop.getDrawContourLines());
    }

    @Test
    public void helpButtonShowsThePlotHelpAndFollowsItsLinks() throws Exception {
        FSToolBar toolbar = ask(() -> find(frame, FSToolBar.class));
        // The test uses toolbar component 6 as the help button.
        edt(() -> ((JButton)toolbar.getComponent(6)).doClick());
        HelpDispatcher help = fs.getHelpDispatcher();
        assertTrue(help.helpFrame.isShowing());
        // asked again, the help comes in one new window
        FSExternalFrame first = help.helpFrame;
        edt(() -> ((JButton)toolbar.getComponent(6)).doClick());
        // A second press must dispose of the earlier help frame and show a new one.
        assertFalse(first.isDisplayable());
        assertTrue(help.helpFrame.isShowing());
        assertTrue(help.helpEditorPane.getText().contains("Plots"));
        // The activated link carries only a description and no URL; the pane is expected to follow
        // it to the regions page.
        edt(() -> help.helpEditorPane.fireHyperlinkUpdate(
            new HyperlinkEvent(help.helpEditorPane, HyperlinkEvent.EventType.ACTIVATED, null, "regions.html")));
        assertTrue(help.helpEditorPane.getText().contains("Regions and gates"));
        edt(() -> button(help.helpFrame.getContentPane(), "Hide").doClick());
        // Hide is expected to drop the help frame, leaving the field null.
        assertNull(help.helpFrame);
    }

    /** A real mouse drag with the robot between screen points, holding the key if one is given. */
    static void drag(Point a, Point b, int key) throws Exception {
        // Sends real system input, so it needs a visible screen, and both points are screen
        // coordinates such as onScreen gives.
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(a.x, a.y);
        // The key goes down before the button and comes up after it, so it is held for the whole
        // drag.
        if (key != 0) {
            robot.keyPress(key);
        }
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Twenty moves in integer steps, so the system sees a drag rather than a jump: from x 0 to
        // 100, step i lands at 5 * i.
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(a.x + (b.x - a.x) * i / 20, a.y + (b.y - a.y) * i / 20);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        if (key != 0) {
            robot.keyRelease(key);
        }
    }

    /**
     * Converts a point in c's own coordinates to screen coordinates; c must be showing for
     * getLocationOnScreen.
     */
    static Point onScreen(Component c, int x, int y) {
        Point p = c.getLocationOnScreen();
        p.translate(x, y);
        return p;
    }

    @Test
    public void draggingAHistogramIntoAnOverlayAddsItsParameter() throws Exception {
        bloodWith("Histogram Overlay", "Histogram");
        HistOverlayPlot hop = (HistOverlayPlot)plot(1);
        HistPlot hp = (HistPlot)plot(2);
        edt(() -> {
            menu("Windows", "Tile");
            // Switching the histogram to parameter index 2 before the drag is what the final
            // assertion sees as FL1-H.
            hp.changeParameter(2);
        });
        // Both points are (200, 150) inside their tiled frames; Control is held for the whole
        // drag.
        drag(ask(() -> onScreen(hp, 200, 150)), ask(() -> onScreen(hop, 200, 150)), KeyEvent.VK_CONTROL);
        waitUntil("the overlay takes the parameter", () -> hop.frqparam.length == 2);
        // The overlay must hold the histogram's own parameter object, not an equal one.
        assertSame(hp.frqparam, hop.frqparam[1]);
        assertEquals("FSC-H/FL1-H", hop.frqparam[0].name + "/" + hop.frqparam[1].name);
    }

    @Test
    public void draggingARegionOntoAPlotGatesIt() throws Exception {
        bloodWith("Histogram");
        DotPlot dp = (DotPlot)plot(0);
        HistPlot hp = (HistPlot)plot(1);
        drawRegion(dp);
        edt(() -> menu("Windows", "Tile"));
        // Painting first, then the press point is the data point (300, 200), the middle of the
        // square drawRegion makes.
        Point inside = ask(() -> {
            render(dp);
            return onScreen(dp, dp.xpointFor(300), dp.ypointFor(200));
        });
        drag(inside, ask(() -> onScreen(hp, 200, 150)), 0);
        waitUntil("the histogram is gated", () -> hp.getGates() != null);
        assertEquals(1, fs.getGateList().size());
        // a plain drag moves the region in, which joins it with AND
        assertEquals(Gate.LOGIC_AND, ((Gate.Element)hp.getGates()[0].getElements().get(0)).l);
        // The gated histogram must sum to exactly the number of red dots in the region.
        assertEquals(coloured(dp, Color.red), sum(hp.y_pt), 0);
    }
}
