import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**
 * Top-level frame of FacSimile, outside the desktop pane. It listens to its own window events,
 * so subclasses override only the handlers they need, and closing it disposes it.
 */
class FSExternalFrame extends JFrame implements WindowListener {

    protected FacSimile owner;

    public FSExternalFrame(FacSimile fs, String title) {
        super(title);
        owner = fs;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(this);
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }
}
