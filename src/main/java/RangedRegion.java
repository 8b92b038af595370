import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 *   Represents a ranged region.
 */
public class RangedRegion extends Region {
  /**
   *   Creates a new region associated with parameter parIdent0.
   *   @param nam Name of the region.
   *   @param c Color of the region.
   *   @param parIdent0 Parameter index earmarked.  Stored in par[0].
   */
  public RangedRegion(String nam, Color c, int parIdent0) {
    // par has two slots, but only par[0] is set here; par[1] keeps its default of 0.
    super(nam,c);
    par = new int[2];
    par[0] = parIdent0;
    points = new Point2D[0];
  }

  /**
   *   Tests whether an event is inside the region.
   *   @param events The event.
   *   @return Whether the region contains the event.
   */
  public boolean contains(double[] events) {
    if (events.length < par[0]+1) return false;
    // Both bounds are inclusive; this needs two points, which exist once the region is complete.
    return (events[par[0]] >= points[0].getX() && events[par[0]] <= points[1].getX());
  }

  /**
   *   Draws the region.
   *   @param plot The plot to draw on.
   *   @param g The graphics context to draw onto.
   */
  public void draw(Plot plot, Graphics g) {
    if (points == null || points.length == 0) return;
    // Each handle is a 9x9 square centred on the x position (offset -4), at y 36 to 44; the line
    // at y 40 runs through the handle centres.
    g.fillRect(plot.xpointFor(points[0].getX())-4,36,9,9);
    if (points.length > 1) {
      g.fillRect(plot.xpointFor(points[1].getX())-4,36,9,9);
      g.drawLine(plot.xpointFor(points[0].getX()),40,plot.xpointFor(points[1].getX()),40);
    }
  }

  /**
   *   Responds to a mouse event.
   *   @param plot The plot where the mouse event occured.
   *   @param e The mouse event.
   */
  public void mousePressed(Plot plot, MouseEvent e) {
    // Once two points are placed, further presses are ignored.
    if (complete) return;

    Point ep = e.getPoint();
    Point2D p = new Point2D.Double(plot.xvalueAt(ep.x), plot.yvalueAt(ep.y));

    // Grows the array by one so that earlier points keep their order.
    Point2D [] newpoints = new Point2D[points.length+1];
    int i;
    for (i=0; i<points.length; i++) {
      newpoints[i] = points[i];
    }
    newpoints[i] = p;
    setPoints(newpoints);

    // two points make a complete range
    if (points.length == 2) {
      complete = true;
    }
    plot.repaint();
  }
}
