import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * A subclass of <code>Region</code> that uses a
 * <code>BitMap</code> to specify the Region itself. So, the
 * coordinate system must be decided in advance.
 *
 * @see Region
 * @see BitMap
 */
public abstract class BitMapRegion extends Region {
    /** Stores the actual bitmap.
     * @see BitMap
     */
    protected BitMap bitmap = new BitMap();

    /**
     * Constructs an empty <code>BitMapRegion</code> with the specified name
     * and color.
     * Use setPoints to define the region.
     * @param name the name of the region
     * @param color the color of the region
     */
    public BitMapRegion(String name, Color color) {
        super(name, color);
    }

    public void setCoordinateSystem(double nxmin, double nxmax, boolean nxlog,
                                    double nymin, double nymax, boolean nylog)
        {
	    // This does not refill the bitmap. Its bits keep the old scale until setPoints is called
	    // again.
	    bitmap.setCoordinateSystem(nxmin, nxmax, nxlog,
				       nymin, nymax, nylog);
	    super.setCoordinateSystem(nxmin, nxmax, nxlog,
				      nymin, nymax, nylog);
	}

    /**
     * Returns true if the coordinates passed are within the bounding
     * path of the region, as defined by the vertices passed to setPoints.
     *
     * @param coords the coordinate to test containment against
     * @return true if coords is contained within the region
     */

    public boolean contains(double[] coords) {
        // coords holds x then y. Any further entries are ignored.
        return bitmap.isPointIn(coords[0], coords[1]);
    }

    /**
     * Define a region with a set of <code>Point2D</code> objects.
     *
     * @param points not null.
     * @see Region#getPoints
     */

    public void setPoints(Point2D[] points) {
        // Uses the factors set most recently, so call setCoordinateSystem before setPoints.
        bitmap.setPolygon(points);
	super.setPoints(points);
    }
    
    /**
     * Get the BitMap object that is used to define this region.
     *
     * @return the bitmap associated with the region.
     * @see BitMap
     */
    public BitMap getBitMap() {
        // Returns the live bitmap, not a copy, so changes to it change contains.
        return bitmap;
    }
}
