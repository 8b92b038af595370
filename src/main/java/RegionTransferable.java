/*
 * Carries a region and a gate for transfer inside one JVM. Each is offered under its own local
 * object-reference flavor. getTransferData returns the object whose flavor matches, or null for
 * any other flavor.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class RegionTransferable implements Transferable {

    private Region region;
    private Gate  gate;

    public static DataFlavor regionFlavor = new DataFlavor(Region.class, "application/x-java-jvm-local-objectref");
    public static DataFlavor gateFlavor   = new DataFlavor(Gate.class,   "application/x-java-jvm-local-objectref");
	private DataFlavor[] flavors =
	{
    	regionFlavor,
    	gateFlavor
	};

	public RegionTransferable(Region r, Gate p) {
    	region = r;
    	gate   = p;
    }

    public synchronized DataFlavor[] getTransferDataFlavors() {
    	// Returns the shared array itself rather than a copy.
    	return flavors;
    }

    /**
     * Uses DataFlavor.equals, so any flavor equal to one of the two in the array is accepted.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
    	for (int i=0; i<flavors.length; i++) {
      	if ( flavors[i].equals(flavor) )
        	return true;
    	}
    	return false;
    }

    public synchronized Object getTransferData(DataFlavor flavor) {

    	if ( flavor.equals(regionFlavor) )
    		return region;
    	else if ( flavor.equals(gateFlavor) )
    		return gate;
    	else 
      		return null;
    }
}
