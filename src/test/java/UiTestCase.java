import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts FacSimile in a window for each test, as FacsimileApplication does, and drives it on
 * the event dispatch thread through its menus, popups, buttons and mouse.
 */
public abstract class UiTestCase {

    protected JFrame frame;
    protected FacSimile fs;

    private static final File CFG = new File("fs.cfg");
    private static byte[] keptCfg;

    /** A saved fs.cfg of the user's would change the defaults the tests rely on. */
    @BeforeClass
    public static void putSavedSettingsAside() throws Exception {
        keptCfg = CFG.exists() ? Files.readAllBytes(CFG.toPath()) : null;
        CFG.delete();
    }

    @AfterClass
    public static void restoreSavedSettings() throws Exception {
        CFG.delete();
        if (keptCfg != null) {
            Files.write(CFG.toPath(), keptCfg);
        }
    }

    @Before
    public void startFacSimile() throws Exception {
        FileAcquisitor.setMode(FileAcquisitor.Local);
        FacSimile.state = 0;
        edt(() -> {
            frame = new JFrame("FacSimile");
            fs = new FacSimile(frame);
            frame.setContentPane(fs);
            frame.setSize(1000, 800);
            frame.setVisible(true);
        });
    }

    @After
    public void closeWindows() throws Exception {
        edt(() -> {
            fs.getTimer().stop();
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        FacSimile.state = 0;
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs on the event dispatch thread and passes on what it throws. */
    static void edt(Action a) throws Exception {
        ask(() -> {
            a.run();
            return null;
        });
    }

    static <T> T ask(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            }
            throw (Error)e.getCause();
        }
    }

    /** Starts an action that opens a modal dialog, which waitFor then finds. */
    static void later(Action a) {
        SwingUtilities.invokeLater(() -> {
            try {
                a.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Waits for a showing component of this type in any window. */
    static <T> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            T found = ask(() -> find(type));
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No " + type.getSimpleName() + " is shown");
    }

    /** On the event dispatch thread: a showing component of this type, or null. */
    static <T> T find(Class<T> type) {
        for (Window w : Window.getWindows()) {
            T found = find(w, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c) && c.isShowing()) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container)c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AbstractButton button(Container c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) {
            return (AbstractButton)c;
        }
        for (Component child : c.getComponents()) {
            if (child instanceof Container) {
                AbstractButton b = button((Container)child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The components of this type inside the container, in order. */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container)child, type));
            }
        }
        return found;
    }

    /** The item at this path below a menu bar, menu or popup. */
    static JMenuItem item(MenuElement root, String... path) {
        MenuElement e = root;
        for (String name : path) {
            e = child(e, name);
        }
        return (JMenuItem)e;
    }

    private static MenuElement child(MenuElement e, String name) {
        for (MenuElement sub : e.getSubElements()) {
            if (sub instanceof JPopupMenu) {
                return child(sub, name);
            }
            if (name.equals(((JMenuItem)sub).getText())) {
                return sub;
            }
        }
        throw new AssertionError("No menu item " + name);
    }

    /** Chooses a menu bar item, on the event dispatch thread. */
    void menu(String... path) {
        item(frame.getJMenuBar(), path).doClick(0);
    }

    PlotList plots() {
        return fs.getPlotList();
    }

    Plot plot(int i) {
        return ((PlotFrame)plots().get(i)).getPlot();
    }

    /** Paints the component into an image, as it shows on screen. */
    static BufferedImage render(JComponent c) {
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(img.getGraphics());
        return img;
    }

    static int count(BufferedImage img, java.awt.Color color) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                if (img.getRGB(x, y) == color.getRGB()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A mouse press at (x, y) with the given button and click count, as the plot receives it. */
    static void press(Component c, int x, int y, int button, int clicks) {
        int mask = (button == MouseEvent.BUTTON3) ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask,
                                       x, y, clicks, button == MouseEvent.BUTTON3, button));
    }

    /** Right-clicks inside the plot and chooses the item at this path of its options popup. */
    static void choose(Plot p, String... path) {
        render(p);
        press(p, p.graphRect.x + p.graphRect.width / 2, p.graphRect.y + 10, MouseEvent.BUTTON3, 1);
        OptionsPopup popup = find(OptionsPopup.class);
        assertNotNull("the options popup is shown", popup);
        popup.setVisible(false);
        item(popup, path).doClick(0);
    }

    /** Waits until the condition, asked on the event dispatch thread, holds. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (ask(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(what);
    }

    /** Starts the simulation and delivers one timer tick of events to every plot. */
    void acquireOneTick() throws Exception {
        edt(() -> {
            fs.startsimulation();
            fs.getEventGenerator().fireTimerEvent();
        });
    }

    /** File > Open > File, choosing these files in the file chooser. */
    void openWithChooser(String command, File... files) throws Exception {
        later(() -> menu("File", "Open", command));
        JFileChooser chooser = waitFor(JFileChooser.class);
        edt(() -> {
            if (files.length == 1) {
                chooser.setSelectedFile(files[0]);
            } else {
                chooser.setSelectedFiles(files);
            }
            chooser.approveSelection();
        });
    }

    /** Opens a teaching file through File > Open > Teaching. */
    void openTeaching(String name) {
        menu("File", "Open", "Teaching", "samples", name);
    }
}
