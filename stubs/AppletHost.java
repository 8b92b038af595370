/*
 * Stand-in for an applet viewer, which this JDK no longer has; it is not part of FacSimile.
 * It hands FacsimileApplet a codebase URL and the parameters given on its command line, runs
 * init() and start() on the event dispatch thread, and shows the applet in a window.
 *
 *   java -cp target/classes AppletHost CODEBASE [name=value ...]
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost implements AppletStub {

    private URL codeBase;
    private Hashtable params = new Hashtable();

    public AppletHost(String[] args) throws MalformedURLException {
        codeBase = new URL(args[0]);
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String)params.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }

    /**
     * Shows a FacsimileApplet hosted with these arguments; call it on the event dispatch thread.
     */
    public static FacsimileApplet launch(String[] args) throws MalformedURLException {
        FacsimileApplet applet = new FacsimileApplet();
        applet.setStub(new AppletHost(args));
        JFrame frame = new JFrame("FacSimile applet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        frame.setSize(960, 720);
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
        return applet;
    }

    public static void main(final String[] args) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    launch(args);
                } catch (MalformedURLException e) {
                    System.out.println("Bad codebase URL: " + args[0]);
                    System.exit(1);
                }
            }
        });
    }
}
