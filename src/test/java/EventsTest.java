import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.Test;

/** Composed sources and the Simulate menu. */
public class EventsTest extends UiTestCase {

    void compose(String source) {
        menu("Events", "Compose Data", source);
    }

    @Test
    public void constantAndContinuousSourcesAreRegisteredWithADotPlot() throws Exception {
        edt(() -> compose("Constant Source"));
        assertTrue(FacSimile.selectedEventSource instanceof ConstantEventSource);
        edt(() -> compose("Continuous Source"));
        assertTrue(FacSimile.selectedEventSource instanceof ContinuousEventSource);
        assertEquals(2, fs.getCustomESList().size());
        assertEquals(2, plots().size());
        assertEquals("FL2-H", ((DotPlot)plot(1)).YPar.name);
        for (String m : new String[] { "Plot", "Adjust", "Simulate" }) {
            assertTrue(m, item(frame.getJMenuBar(), m).isEnabled());
        }
    }

    /** Events > Compose Data > Custom Source, ticking the first pairs of the dialog. */
    JDialog customDialog(int pairs) throws Exception {
        later(() -> compose("Custom Source"));
        JDialog dialog = waitFor(JDialog.class);
        edt(() -> {
            List<JCheckBox> boxes = all(dialog.getContentPane(), JCheckBox.class);
            for (int i = 0; i < pairs; i++) {
                boxes.get(i).doClick();
            }
        });
        return dialog;
    }

    @Test
    public void customSourceOkRegistersTheTickedPairs() throws Exception {
        JDialog dialog = customDialog(2);
        edt(() -> button(dialog.getContentPane(), "OK").doClick());
        EventSource custom = FacSimile.selectedEventSource;
        assertTrue(custom instanceof CustomEventSource);
        assertEquals(4, custom.getParamCount());
        assertEquals("FL1-H", custom.getParam(2).name);
        assertEquals(2, custom.getParam(2).index);
        assertSame(custom, custom.getParam(2).Owner);
        assertEquals(1, plots().size());
        assertSame(custom, plot(0).getEventSource());
    }

    @Test
    public void customSourceCancelDiscardsIt() throws Exception {
        JDialog dialog = customDialog(1);
        edt(() -> button(dialog.getContentPane(), "Cancel").doClick());
        assertEquals(0, fs.getCustomESList().size());
        assertEquals(0, plots().size());
        assertNull(FacSimile.selectedEventSource);
    }

    @Test
    public void histogramsOfAComposedSourceOpenAndCountLiveEvents() throws Exception {
        JDialog dialog = customDialog(1);
        edt(() -> {
            button(dialog.getContentPane(), "OK").doClick();
            menu("Plot", "Histogram");
            menu("Plot", "Histogram Overlay");
        });
        assertEquals(3, plots().size());
        HistOverlayPlot overlay = (HistOverlayPlot)plot(2);
        assertEquals("Custom-null (3)", overlay.getFrame().getTitle());
        acquireOneTick();
        assertTrue(((HistPlot)plot(1)).ymax > 0);
        assertTrue(overlay.mymax[0] > 0);
    }

    @Test
    public void histogramsSkipEventsPastTheLastChannel() throws Exception {
        edt(() -> {
            compose("Continuous Source");
            menu("Plot", "Histogram");
            menu("Plot", "Histogram Overlay");
        });
        EventSource src = FacSimile.selectedEventSource;
        // A large compensation term pushes FL1 past its 1024 channels for almost every event.
        src.compMatrix[0][1] = 1000;
        acquireOneTick();
        int inRange = 0;
        for (double v : src.getEventBuffer().getEvents(0)) {
            inRange += (v < 1024) ? 1 : 0;
        }
        assertTrue(inRange < src.getEventBuffer().lengthOf(0));
        assertEquals(inRange, PlotTest.sum(((HistPlot)plot(1)).y_pt), 0);
        assertEquals(inRange, PlotTest.sum(((HistOverlayPlot)plot(2)).mypt[0]), 0);
    }

    @Test
    public void liveEventsBelowOneOnALogScaleStayAtTheAxisStart() throws Exception {
        openWithChooser("File", FileMenuTest.fcsFile("FCS3.0"));
        LogConvDialog dialog = waitFor(LogConvDialog.class);
        edt(() -> button(dialog.getContentPane(), "OK").doClick());
        waitUntil("a plot of the file", () -> plots().size() == 1);
        DotPlot dp = (DotPlot)plot(0);
        PolygonRegion right = new PolygonRegion("R0", Color.red, 0, 1);
        right.setCoordinateSystem(0, 1024, false, 0, 1024, false);
        right.setPoints(new Point2D[] { new Point2D.Double(100, 0), new Point2D.Double(1023, 0),
                                        new Point2D.Double(1023, 1023), new Point2D.Double(100, 1023) });
        fs.getRegionList().add(right);
        edt(() -> {
            fs.startsimulation();
            for (int t = 0; t < 20; t++) {
                fs.getEventGenerator().fireTimerEvent();
                EventBuffer live = dp.getEventSource().getEventBuffer();
                for (int i = 0; i < live.lengthOf(0); i++) {
                    if (live.getEvents(0)[i] < 1) {
                        assertNull(live.getRegionForEvent(i));
                        assertEquals(0, dp.x_pt[i], 0);
                    }
                }
            }
        });
    }

    @Test
    public void acquireAnimatesThenFeedsLiveEventsUntilStop() throws Exception {
        edt(() -> {
            compose("Continuous Source");
            menu("Simulate", "Acquire");
        });
        assertNotNull(find(AnimFrame.class));
        waitUntil("the simulation runs", () -> FacSimile.stateActive(FacSimile.DOING_SIMULATION));
        assertTrue(fs.getTimer().isRunning());
        waitUntil("live events reach the plot", () -> ((DotPlot)plot(0)).dotcount > 0);

        edt(() -> menu("Simulate", "Stop"));
        waitUntil("the simulation stops", () -> !fs.getTimer().isRunning());
        assertFalse(FacSimile.stateActive(FacSimile.DOING_SIMULATION));

        edt(() -> menu("Simulate", "Restart"));
        assertTrue(fs.getTimer().isRunning());
        assertTrue(FacSimile.stateActive(FacSimile.DOING_SIMULATION));
    }

    @Test
    public void rewindSlowsAndFastForwardSpeedsTheFlow() throws Exception {
        FSToolBar toolbar = ask(() -> find(frame, FSToolBar.class));
        List<JButton> buttons = all(toolbar, JButton.class);
        int rate = Config.getInt("event.flow.rate");
        edt(() -> buttons.get(8).doClick());
        assertEquals(rate + 10, fs.getTimer().getDelay());
        edt(() -> {
            buttons.get(9).doClick();
            buttons.get(9).doClick();
        });
        assertEquals(rate - 10, fs.getTimer().getDelay());
        assertEquals(rate - 10, Config.getInt("event.flow.rate"));
    }

    @Test
    public void floatOpensTheSimulationWindowAgainAfterItIsClosed() throws Exception {
        edt(() -> {
            compose("Constant Source");
            menu("Simulate", "Float");
        });
        SimFrame first = fs.getSimFrame();
        assertTrue(first.isShowing());
        edt(() -> first.doDefaultCloseAction());
        assertNull(fs.getSimFrame());
        edt(() -> menu("Simulate", "Float"));
        assertNotNull(fs.getSimFrame());
        assertNotSame(first, fs.getSimFrame());
        // a tick of one event still draws its pulse heights
        edt(() -> fs.getEventGenerator().setBufferDelta(1));
        acquireOneTick();
        edt(() -> render(fs.getSimFrame().getPulseHeightGraph()));
    }
}
