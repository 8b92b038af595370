/*
 * An internal frame that registers itself with a desktop pane on construction, which adds and
 * positions it. It removes itself from that pane when closed. The first constructor uses the
 * application's shared desktop pane.
 */
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

class FSInternalFrame extends JInternalFrame implements InternalFrameListener {
    
    protected FSDesktopPane dp = null;
    
    FSInternalFrame(String title) {
        super(title);
        dp = FacSimile.getSharedInstance().getDeskPane();
        dp.addLayedoutFrame(this);
        addInternalFrameListener(this);
        setResizable(true);
        setClosable(true);
        setMaximizable(true);
        setIconifiable(true);
    }
    
    FSInternalFrame(FSDesktopPane mydp, String title) {
        super(title);
        dp = mydp;
        dp.addLayedoutFrame(this);
        addInternalFrameListener(this);
        setResizable(true);
        setClosable(true);
        setMaximizable(true);
        setIconifiable(true);
    }
    
    /**
     * Unlike the titled constructors, this one leaves resizing, closing, maximizing and iconifying
     * at JInternalFrame's defaults.
     */
    FSInternalFrame(FSDesktopPane mydp) {
        dp = mydp;
        dp.addLayedoutFrame(this);
        addInternalFrameListener(this);
    }
    
    /**
     * These handlers are required by InternalFrameListener; only internalFrameClosed acts.
     */
    public void internalFrameActivated(InternalFrameEvent e) {
    
    }
    
    public void internalFrameClosed(InternalFrameEvent e) {
    
        dp.removeLayedoutFrame(this);
    }
    
    public void internalFrameDeactivated(InternalFrameEvent e) {
    
    }
    
    public void internalFrameOpened(InternalFrameEvent e) {
    
    }
    
    public void internalFrameClosing(InternalFrameEvent e) {
    
    }
    
    public void internalFrameIconified(InternalFrameEvent e) {
        
    }
    
    public void internalFrameDeiconified(InternalFrameEvent e) {
        
    }
}
