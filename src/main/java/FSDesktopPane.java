/*
 * A desktop pane with a null layout, so each added internal frame is placed by setLocation at a
 * cascading position.
 */
import java.awt.Container;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;

class FSDesktopPane extends JDesktopPane {
    
    private int frameCount = 0;
    private int horizPos = 0;
    private JMenu winMenu = null;
    
    private Hashtable frameMap;
    
    public FSDesktopPane(JMenu menu) {
        super();
        setLayout(null);
        setBackground(Config.getColor("color.desktop.background"));
        winMenu = menu;
        frameMap = new Hashtable();
    }
    
    void addLayedoutFrame(JInternalFrame iFrame) {
        
        Container contentPane = iFrame.getContentPane();
        Insets insets = contentPane.getInsets();
        
        // frameCount is bumped before the check, so the first frame sits at step 1. The fifteenth
        // frame wraps to step 0 of the next 300-pixel column, and after three columns placement
        // returns to the left.
        frameCount++;
        
        // cascade frames, moving to a new column every 15 frames
        if (frameCount==15) {
            frameCount = 0;
            horizPos++;
            if (horizPos==3)
                horizPos=0;
        }
        
        add(iFrame);
        // Each step moves 25 pixels right and down, so step 3 in column 1 lands at x 377, y 77
        // plus insets.
        iFrame.setLocation(2+frameCount*25+horizPos*300+insets.left,2+frameCount*25+insets.top);
        
        frameMap.put("Window "+frameCount,iFrame);
        
    }
    
    void removeLayedoutFrame(JInternalFrame iFrame) {
        remove(iFrame);
    }
}
