import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Adjust menu: thresholds and compensation. */
public class AdjustTest extends UiTestCase {

    @Test
    public void thresholdSliderAndTextRefilterThePlots() throws Exception {
        edt(() -> {
            openTeaching("blood.fcs");
            menu("Adjust", "Threshold");
            menu("Adjust", "Threshold");
        });
        ThresholdFrame tf = ask(() -> find(ThresholdFrame.class));
        assertEquals(1, all(fs.getDeskPane(), ThresholdFrame.class).size());
        FcsParameter fsc = tf.getEventSource().getParam(0);
        DotPlot dp = (DotPlot)plot(0);

        edt(() -> tf.checkboxList[0].doClick());
        assertTrue(tf.sliderList[0].isShowing());
        edt(() -> tf.sliderList[0].setValue(500));
        assertEquals(512, fsc.threshold);
        // only the population with forward scatter around 600 stays
        assertEquals(133, dp.dotcount, 15);

        edt(() -> {
            tf.textFieldList[0].setText("4");
            tf.textFieldList[0].postActionEvent();
        });
        assertEquals(0, fsc.threshold);
        assertEquals(400, dp.dotcount);

        later(() -> {
            tf.textFieldList[0].setText("997");
            tf.textFieldList[0].postActionEvent();
        });
        JOptionPane alert = waitFor(JOptionPane.class);
        assertTrue(alert.getMessage().toString().startsWith("Invalid threshold"));
        edt(() -> SwingUtilities.getWindowAncestor(alert).dispose());
        assertEquals(0, fsc.threshold);
    }

    @Test
    public void thresholdOfAFileListIsSetOnItsCurrentFile() throws Exception {
        openWithChooser("List", FileMenuTest.BLOOD, FileMenuTest.BEADS);
        waitUntil("the list is active", () -> fs.getCurrentFileList() != null);
        edt(() -> menu("Adjust", "Threshold"));
        assertEquals("blood.fcs", ask(() -> find(ThresholdFrame.class)).getEventSource().getIdentifier());
    }

    @Test
    public void compensationAddsSlidersQuadrantStatsAndTheMatrix() throws Exception {
        edt(() -> {
            openTeaching("blood.fcs");
            menu("Adjust", "Compensation");
        });
        CompensationFrame cf = fs.getCompWindow();
        assertTrue(cf.isShowing());
        DotPlot dp = (DotPlot)plot(0);
        EventSource blood = dp.getEventSource();
        assertTrue(dp.xsld.isShowing() && dp.ysld.isShowing() && dp.comp.isShowing());

        edt(() -> {
            render(dp);
            int x = dp.graphRect.x + dp.graphRect.width / 2;
            int y = dp.graphRect.y + dp.graphRect.height / 2;
            dp.dispatchEvent(new MouseEvent(dp, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            assertNotNull("the quadrant picker follows the mouse", dp.quadtool);
            press(dp, x, y, MouseEvent.BUTTON1, 1);
        });
        assertNotNull(dp.quadsel);
        List<JTextField> stats = all(cf.getContentPane(), JTextField.class);
        double pct = 0;
        for (int q = 0; q < 4; q++) {
            pct += Double.parseDouble(stats.get(q * 5 + 4).getText());
        }
        assertEquals(100.0, pct, 0.1);

        edt(() -> dp.ysld.setValue(20));
        assertEquals(-0.2, blood.compMatrix[0][1], 1e-9);

        edt(() -> {
            choose(dp, "Compensation", "Slider Scale", "50%");
            choose(dp, "Compensation", "Auto update");
        });
        assertEquals(2, dp.getCompSliderScale());
        assertFalse(Config.getBoolean("comp.sliders.update.auto"));
        edt(() -> choose(dp, "Compensation", "Compensation Matrix"));
        CompMatrixPanel matrix = ((DotPlotFrame)dp.getFrame()).getMatrix();
        assertTrue(matrix.isShowing());
        // cells in row order without the diagonal: the second is [0][2]
        JTextField cell = all(matrix, JTextField.class).get(1);
        edt(() -> {
            cell.setText("10");
            cell.postActionEvent();
        });
        assertEquals(-0.1, blood.compMatrix[0][2], 1e-9);
        edt(() -> {
            cell.setText("abc");
            cell.postActionEvent();
        });
        assertEquals("10", cell.getText());
        assertEquals(-0.1, blood.compMatrix[0][2], 1e-9);

        edt(() -> cf.doDefaultCloseAction());
        assertFalse(FacSimile.stateActive(FacSimile.DOING_COMPENSATION));
        assertNull(fs.getCompWindow());
        assertNull(dp.xsld);
        assertNull(((DotPlotFrame)dp.getFrame()).getMatrix());
    }

    @Test
    public void compensationSlidersAndMatrixShowTheStoredValues() throws Exception {
        edt(() -> {
            openTeaching("blood.fcs");
            menu("Adjust", "Compensation");
        });
        DotPlot dp = (DotPlot)plot(0);
        EventSource blood = dp.getEventSource();
        edt(() -> {
            choose(dp, "Compensation", "Slider Scale", "50%");
            dp.xsld.setValue(29);
            dp.updateAxis();
        });
        assertEquals(29, dp.xsld.getValue());
        assertEquals(-0.145, blood.compMatrix[1][0], 1e-9);

        // cells in row order without the diagonal: [1][0] follows the first row's
        JTextField cell = ask(() -> {
            choose(dp, "Compensation", "Compensation Matrix");
            return all(((DotPlotFrame)dp.getFrame()).getMatrix(), JTextField.class).get(blood.getParamCount() - 1);
        });
        assertEquals("14.5", cell.getText());
        edt(() -> dp.xsld.setValue(0));
        assertEquals("0", cell.getText());

        // with one parameter on both axes, either slider moves the other
        edt(() -> {
            dp.changeAxis(2, 2);
            dp.xsld.setValue(40);
        });
        assertEquals(40, dp.xsld.getValue());
        assertEquals(40, dp.ysld.getValue());
        assertEquals(-0.2, blood.compMatrix[2][2], 1e-9);
    }

    @Test
    public void compensationBelowZeroOnALogScaleGivesTheFirstChannel() {
        double[] comp = new double[2];
        CompAlgorithm.setMatrix(new double[][] { { 0, -1 }, { 0, 0 } });
        CompAlgorithm.calcComp(new double[] { 10, 900 }, new double[] { 3, 3 }, new double[] { 1024, 1024 }, comp);
        assertEquals(0, comp[0], 0);
        assertTrue(comp[1] >= 900 && comp[1] < 901);
    }

    @Test
    public void compensatingAComposedSourceLeavesItAsItIs() throws Exception {
        edt(() -> {
            menu("Events", "Compose Data", "Continuous Source");
            menu("Adjust", "Compensation");
        });
        DotPlot dp = (DotPlot)plot(0);
        edt(() -> {
            dp.xsld.setValue(30);
            dp.comp.doClick();
        });
        assertEquals(-0.3, dp.getEventSource().compMatrix[1][0], 1e-9);
        assertSame(null, dp.XPar.mevents);
    }
}
