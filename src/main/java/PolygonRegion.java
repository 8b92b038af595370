import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 *   A region bounded by a polygon drawn on a dot plot. Each click adds a vertex in plot values;
 *   a double-click closes the polygon and fills the bitmap.
 */
public class PolygonRegion extends BitMapRegion {
  /**
   *   Creates an empty polygon over two parameters.
   *   @param nam Name of the region.
   *   @param c Color of the region.
   *   @param xIndex Parameter index of the x axis, stored in par[0].
   *   @param yIndex Parameter index of the y axis, stored in par[1].
   */
  public PolygonRegion(String nam, Color c, int xIndex, int yIndex) {
    super(nam, c);
    par = new int[2];
    par[0] = xIndex;
    par[1] = yIndex;
  }

  /**
   *   Draws the polygon in the region's color; while it is drawn, its vertices are marked and
   *   its last edge stays open.
   *   @param plot The plot to draw on.
   *   @param g The graphics context to draw onto.
   */
  public void draw(Plot plot, Graphics g) {
    int n = points.length;
    int xs[] = new int[n];
    int ys[] = new int[n];
    g.setColor(color);
    for (int i=0; i<n; i++) {
      xs[i] = plot.xpointFor(points[i].getX());
      ys[i] = plot.ypointFor(points[i].getY());
      if (!complete) g.fillRect(xs[i]-2, ys[i]-2, 5, 5);
    }
    if (complete) g.drawPolygon(xs, ys, n);
    else g.drawPolyline(xs, ys, n);
  }

  /**
   *   Adds a vertex, or closes the polygon on a double-click once it has three vertices; the
   *   first click of that double-click has already placed the last vertex.
   *   @param plot The plot where the mouse event occured.
   *   @param e The mouse event.
   */
  public void mousePressed(Plot plot, MouseEvent e) {
    if (complete) return;

    if (e.getClickCount() > 1 && points.length >= 3) {
      complete = true;
      setPoints(points);
    } else {
      Point ep = e.getPoint();
      Point2D [] newpoints = new Point2D[points.length+1];
      System.arraycopy(points, 0, newpoints, 0, points.length);
      newpoints[points.length] = new Point2D.Double(plot.xvalueAt(ep.x), plot.yvalueAt(ep.y));
      points = newpoints;
    }
    plot.repaint();
  }
}
