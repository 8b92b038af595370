import javax.swing.JPanel;

/**
	ADTs of Configurable Event Sources....
*/

abstract class ConfigurableEventSource extends EventSource
{
	/**
	 * Object returned by createConfigInterface. Its panel holds the widgets that extractConfigData
	 * later reads back.
	 */
	public interface ConfigInterface
	{
		public JPanel getConfigPanel();
	}
	
	/**
		createConfigInterface() produces an object X such that X.getConfigPanel()
		returns a JPanel containing a graphical configuration interface for the
		ConfigurableEventSource which produced X.
	*/
	public abstract ConfigInterface createConfigInterface();
	
	/**
		extractConfigData(x) takes x, an object produced by 
		createConfigInterface(), and sets the ConfigurableEventSource's 
		parameters based on interface elements contained in x.getConfigPanel().

		It is the programmer's responsibility to ensure that x was created by
		the ConfigurableEventSource's method createConfigInterface().
	*/
	public abstract void extractConfigData(ConfigInterface x);
}
