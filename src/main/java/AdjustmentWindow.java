import javax.swing.JSlider;
import javax.swing.JWindow;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements the adjustment window, a vertical slider that passes
 * its value to an adjustable object.
 */

public class AdjustmentWindow extends JWindow implements ChangeListener {
    	Adjustable adjustableObject;
	JSlider slider;

	/**
	 * Instantiates an adjustment window for the adjustable object
	 * passed in, at the specified screen coordinates.
	 *
	 * @param x an x coordinate at which to display the adjustment
	 *			window
	 * @param y a y coordinate at which to display the adjustment
	 *			window
	 * @param target the object that receives the slider's value
	 */

	public AdjustmentWindow(int x, int y, Adjustable target) {
	    adjustableObject = target;
	    // The 0 to 100 range pairs with the division by 100 in stateChanged to give the 0.0 to 1.0
	    // that an Adjustable expects.
	    slider = new JSlider(JSlider.VERTICAL, 0, 100, 0);
	    slider.addChangeListener(this);
	    setContentPane(slider);
	    setLocation(x, y);
	    setSize(50, 250);
	}
	
	/**
	 * Fired when our internal slider value changes and passes the
	 * new adjustment value to the registered adjustable object.
	 *
	 * @param e ignored
	 */

	public void stateChanged(ChangeEvent e) {
	    // A slider value of 37 passes 0.37. A null target throws here on every change.
	    adjustableObject.setAdjustment((double)slider.getValue()/100.0);
	}
}
