/**
 * Provides a base class for the implementation of an event generator. 
 */

abstract class AbstractEventGenerator {
	/**
	 * An additional method declared in order to allow EventGenerators
	 * to be treated by timers in a generic way. Real event generators
	 * override this method.
	 */
	public void fireTimerEvent() { }
}
