import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Carries one FcsParameter, dragged from a histogram onto a histogram overlay.
 */
public class FcsParameterTransferable implements Transferable {

    private FcsParameter fcspar;

    public static DataFlavor fcsparFlavor = new DataFlavor(FcsParameter.class, "application/x-java-jvm-local-objectref");
    private DataFlavor[] flavors = { fcsparFlavor };

    public FcsParameterTransferable(FcsParameter p) {
        fcspar = p;
    }

    public synchronized DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return fcsparFlavor.equals(flavor);
    }

    public synchronized Object getTransferData(DataFlavor flavor) {
        // Returns null for an unsupported flavor and does not throw.
        if (fcsparFlavor.equals(flavor))
            return fcspar;
        return null;
    }
}
