/*
 * Checks four ways of starting the application: a separate JVM given an unknown argument, a local
 * start with its toolbar, an applet host given file parameters through a codebase, and remote mode
 * reading data and help over HTTP from a local server. The in-process starts are checked through
 * FacSimile's static members getSharedInstance, isApplet and selectedEventSource. UiTestCase
 * resets only the file acquisition mode and FacSimile.state before each test, so remote mode set
 * here lasts until the next test starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The starts: the application's arguments, the toolbar, the applet host and remote mode. */
public class StartTest extends UiTestCase {

    @Test
    public void unknownAcquisitionModeExitsWithZero() throws Exception {
        // A separate JVM on the same class path lets its exit code be read without ending the test
        // JVM; error output is merged so the message turns up in one stream.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                       "-cp", System.getProperty("java.class.path"),
                                       "FacsimileApplication", "-x").redirectErrorStream(true).start();
        // All output is read before waitFor so the child never blocks on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        // Exit code 0 is expected even though the mode is rejected.
        assertEquals(0, p.waitFor());
        assertTrue(out, out.contains("Unknown file acquisition mode"));
    }

    @Test
    public void localStartShowsFacSimileWithItsToolbarIcons() throws Exception {
        FacsimileApplication app = ask(() -> {
            FacsimileApplication a = new FacsimileApplication();
            a.init(new String[] { "-l" });
            return a;
        });
        assertTrue(ask(() -> app.isShowing() && app.getContentPane() instanceof FacSimile));
        FSToolBar toolbar = ask(() -> find(app, FSToolBar.class));
        int loaded = 0;
        for (Component c : toolbar.getComponents()) {
            // A button counts only if its icon is 24 pixels wide; the cast expects each button's
            // icon to be an ImageIcon.
            if ((c instanceof JButton) && ((ImageIcon)((JButton)c).getIcon()).getIconWidth() == 24) {
                loaded++;
            }
        }
        assertEquals("toolbar buttons with their icon", 10, loaded);
    }

    @Test
    public void appletHostOpensTheFileParametersThroughTheCodebase() throws Exception {
        // The working directory as a file URI, which ends in a slash for a directory, serves as
        // codebase, so the sample paths resolve from the project root.
        String base = new File("").getAbsoluteFile().toURI().toString();
        ask(() -> AppletHost.launch(new String[] { base, "filecount=2",
                                                   "file0=" + base + "data/samples/blood.fcs",
                                                   "file1=" + base + "data/samples/beads.fcs" }));
        FacSimile applet = FacSimile.getSharedInstance();
        assertTrue(FacSimile.isApplet);
        assertEquals(2, applet.getPlotList().size());
        // The last file given, beads.fcs, is expected to be the selected source.
        assertEquals("beads.fcs", FacSimile.selectedEventSource.getIdentifier());
        // data/index.dat and help/help.map came through the codebase too
        assertEquals("samples", applet.getFixedFT().getRoot().name);
        assertTrue(applet.helpDispatcher != null && ask(() -> {
            applet.helpDispatcher.display("help.plot.button");
            return applet.helpDispatcher.helpFrame != null;
        }));
    }

    @Test
    public void remoteModeReadsDataAndHelpFromTheBaseUrl() throws Exception {
        // Synchronized because the server's handler thread adds paths while the test thread reads
        // them.
        List<String> asked = Collections.synchronizedList(new Vector<String>());
        // Port 0 lets the system pick a free port, read back later from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            // Request paths resolve against the working directory, so /data/index.dat serves
            // ./data/index.dat.
            File f = new File("." + path);
            byte[] body = f.isFile() ? Files.readAllBytes(Paths.get(f.getPath())) : new byte[0];
            if (path.equals("/help/help.map")) {
                // a blank line, which the help map reader passes over
                body = ("\n" + new String(body)).getBytes();
            }
            // A length of -1 sends a 404 with no body, so writing the empty array afterwards adds
            // nothing.
            ex.sendResponseHeaders(f.isFile() ? 200 : 404, f.isFile() ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // The base URL ends in a slash so the paths asked for join onto it as /data/... and
            // /help/....
            FileAcquisitor.setMode(FileAcquisitor.Remote, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            JFrame remoteFrame = ask(() -> {
                JFrame f = new JFrame();
                f.setContentPane(new FacSimile(f));
                f.setSize(800, 600);
                f.setVisible(true);
                return f;
            });
            edt(() -> item(remoteFrame.getJMenuBar(), "File", "Open", "Teaching", "samples", "beads.fcs").doClick(0));
            FacSimile remote = FacSimile.getSharedInstance();
            assertEquals(1, remote.getPlotList().size());
            assertTrue(asked.toString(), asked.containsAll(List.of("/data/index.dat", "/help/help.map",
                                                                   "/data/samples/beads.fcs")));
            assertTrue(ask(() -> {
                remote.getHelpDispatcher().display("help.plot.button");
                return remote.getHelpDispatcher().helpFrame != null;
            }));
        } finally {
            // The server is stopped whether or not the assertions pass.
            server.stop(0);
        }
    }
}
