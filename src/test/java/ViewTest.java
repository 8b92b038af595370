/*
 * Exercises the View menu through the shared UI harness and checks what each item changes. Show
 * ToolTips flips Swing's shared tooltip manager. Options edits the event generator, the timer, a
 * plot-creation flag and colours. Instrument Settings lists the open file's keywords. Both windows
 * can be closed and opened again. Actions run inside edt blocks and assertions then read the
 * resulting state, while waitFor and waitUntil cover windows and plots that appear later.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import org.junit.Test;

/** The View menu: tooltips, options and instrument settings. */
public class ViewTest extends UiTestCase {

    @Test
    public void showToolTipsToggles() throws Exception {
        // The first click must disable tooltips and the second must enable them again, so the test
        // leaves the shared manager enabled.
        edt(() -> menu("View", "Show ToolTips"));
        assertFalse(ToolTipManager.sharedInstance().isEnabled());
        edt(() -> menu("View", "Show ToolTips"));
        assertTrue(ToolTipManager.sharedInstance().isEnabled());
    }

    @Test
    public void optionsSetTheSimulationPlotCreationAndColours() throws Exception {
        edt(() -> {
            openTeaching("blood.fcs");
            menu("View", "Options");
        });
        SettingsFrame settings = fs.getSettingsWindow();
        List<JTextField> fields = all(settings.getContentPane(), JTextField.class);
        // The first three fields are buffer size, buffer delta and timer delay, in that order.
        // postActionEvent fires each field's action listeners, as pressing Enter would, so each
        // value is applied.
        edt(() -> {
            String[] values = { "300", "5", "40" };
            for (int i = 0; i < 3; i++) {
                fields.get(i).setText(values[i]);
                fields.get(i).postActionEvent();
            }
        });
        assertEquals(300, fs.getEventGenerator().getBufferSize());
        // The new buffer size also reaches the first plot's event source, which now holds 300
        // events at index 0.
        assertEquals(300, plot(0).getEventSource().getEventBuffer().getEvents(0).length);
        assertEquals(5, fs.getEventGenerator().getBufferDelta());
        assertEquals(40, fs.getTimer().getDelay());

        JCheckBox verbose = all(settings.getContentPane(), JCheckBox.class).get(0);
        edt(() -> verbose.doClick());
        assertTrue(Config.getBoolean("plot.new.display.options"));
        // The menu action is queued with later and the axis dialog is then fetched with waitFor,
        // because with the verbose option on, Dot Plot opens a CreateDotPlotFrame.
        later(() -> menu("Plot", "Dot Plot"));
        CreateDotPlotFrame axes = waitFor(CreateDotPlotFrame.class);
        edt(() -> {
            // X and Y buttons alternate per parameter: the Y button of parameter 2 is the sixth
            all(axes.getContentPane(), JRadioButton.class).get(5).doClick();
            button(axes.getContentPane(), "OK").doClick();
        });
        waitUntil("the chosen dot plot", () -> plots().size() == 2);
        // The buttons run X0, Y0, X1, Y1, X2, Y2, so index 5 is Y of parameter 2, which matches
        // ypIndex 2.
        assertEquals(2, ((DotPlot)plot(1)).ypIndex);

        JColorChooser chooser = all(settings.getContentPane(), JColorChooser.class).get(0);
        JComboBox<?> which = all(settings.getContentPane(), JComboBox.class).get(0);
        edt(() -> chooser.setColor(Color.yellow));
        // With the combo's initial selection, the chooser colours the desktop background.
        // Selecting entry 2 redirects it to the plot background.
        assertEquals(Color.yellow, fs.getDeskPane().getBackground());
        edt(() -> {
            which.setSelectedItem(which.getModel().getElementAt(2));
            chooser.setColor(Color.pink);
        });
        assertEquals(Color.pink, plot(0).getBackground());

        // Choosing Options while the window is open closes it and clears the frame's reference to
        // it.
        edt(() -> menu("View", "Options"));
        assertNull(fs.getSettingsWindow());
        assertFalse(settings.isDisplayable());
    }

    @Test
    public void closingTheOptionsWindowLetsTheMenuOpenItAgain() throws Exception {
        edt(() -> menu("View", "Options"));
        SettingsFrame settings = fs.getSettingsWindow();
        edt(() -> settings.dispatchEvent(new WindowEvent(settings, WindowEvent.WINDOW_CLOSING)));
        // The test polls instead of checking once, so the reference does not have to be cleared
        // within the same dispatched call.
        waitUntil("the window is forgotten", () -> fs.getSettingsWindow() == null);
        edt(() -> menu("View", "Options"));
        assertTrue(fs.getSettingsWindow().isShowing());
    }

    /**
     * Scans column 0 for the keyword and returns column 1 of the first matching row, or null if
     * there is none. Calling equals on key means null cells never match.
     */
    static Object keyword(JTable table, String key) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (key.equals(table.getValueAt(row, 0))) {
                return table.getValueAt(row, 1);
            }
        }
        return null;
    }

    @Test
    public void instrumentSettingsShowTheSelectedFileAndFollowIt() throws Exception {
        edt(() -> {
            openTeaching("blood.fcs");
            menu("View", "Instrument Settings");
        });
        JTable table = ask(() -> find(InstrumentSettingsFrame.class)).getTable();
        assertEquals("blood.fcs", keyword(table, "$FIL"));
        // $TOT, the FCS total event count, is held as the text "400", not a number.
        assertEquals("400", keyword(table, "$TOT"));
        edt(() -> openTeaching("beads.fcs"));
        // The same table object is checked without re-fetching it, so opening another file must
        // refresh it in place.
        assertEquals("beads.fcs", keyword(table, "$FIL"));
    }

    @Test
    public void closingInstrumentSettingsLetsTheMenuOpenThemAgain() throws Exception {
        edt(() -> {
            openTeaching("blood.fcs");
            menu("View", "Instrument Settings");
        });
        InstrumentSettingsFrame first = ask(() -> find(InstrumentSettingsFrame.class));
        edt(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
        waitUntil("the window is closed", () -> !first.isDisplayable());
        edt(() -> menu("View", "Instrument Settings"));
        assertNotNull(ask(() -> find(InstrumentSettingsFrame.class)));
    }
}
