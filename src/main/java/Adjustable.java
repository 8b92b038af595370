/**
 * Defines an object that can be adjusted by a value between
 * 0.0 and 1.0.
 */

public interface Adjustable {
	/**
	 * Called with the value of the adjustment; user interface 
	 * objects should reflect this value.
	 *
	 * @param adjValue the new value of the adjustment (0.0 to 1.0)
	 */ 
	public void setAdjustment(double adjValue);
}
