/*
 * Adds an optional compensation-matrix panel below a dot plot. The frame grows by the panel's
 * preferred height when the panel is shown and shrinks by the same amount when it is hidden.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;

class DotPlotFrame extends PlotFrame {
    
    private CompMatrixPanel compMatPanel = null;

    public DotPlotFrame(PlotList parent, int n) {
        super(parent,n);
    }

    public boolean isCompMatrixEnabled() {
        return (compMatPanel!=null);
    }

    public CompMatrixPanel getMatrix() {
        return compMatPanel;
    }

    /**
     * Disabling assumes a panel is present; deactivateCompensation checks that first.
     */
    public void setCompMatrixEnabled(boolean t) {
        if (t) {
            compMatPanel = new CompMatrixPanel((DotPlot)c,c.getEventSource());
            compMatPanel.createCompMatrix();
            getContentPane().add(compMatPanel,BorderLayout.SOUTH);
            Dimension d = getSize();
            d.height += compMatPanel.getPreferredSize().height;
            setSize(d);
            repaint();
        } else {
            Dimension d = getSize();
            d.height -= compMatPanel.getPreferredSize().height;
            remove(compMatPanel);
            setSize(d);
            compMatPanel = null;
        }
     } 

     /**
      * Removes any matrix panel before the base class deactivates compensation.
      */
     public void deactivateCompensation() {
         if (isCompMatrixEnabled())
             setCompMatrixEnabled(false);
         super.deactivateCompensation();
     }
}
