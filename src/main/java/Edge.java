import java.awt.geom.Point2D;

/**
 * An instance of the <code>Edge</code> class describes a segment of the
 * outline of the polygon that crosses the "current" scan line.
 *
 * x    is the x intercept of the edge.
 * dx   is the increment of the x intercept as y is incremented
 *        to the next scan line (slope 1/m).
 * edgeIndex is the index of the vertex the Edge starts at. */

class Edge implements Comparable {
  double x, dx;
  int edgeIndex;
  private final BitMap bitmap;

  // Compares this Edge with the Edge passed in by their x intercepts.
  //
  // Returns 1 if it's larger, -1 if it's smaller, and 0 if equal.
  //
  public int compareTo(Object obj) {
    // Orders by current x alone, so sorted edges pair up left to right.
    Edge obj2 = (Edge)obj;
    if (obj2.x == x)
      return 0;
    else if (x >= obj2.x)
      return 1;
    else return -1;
  }

  /**
   * Create an Edge object corresponding to a real-world polygon's
   * edge after it has been converted to the BitMap coordinate system.
   *
   * @param bitmap the BitMap being filled
   * @param index is the index of the vertex this edge starts at
   * @param y is the current y coordinate of the scan line
   * @param vertices are all vertices of the BitMap's defining polygon
   */
  Edge(BitMap bitmap, int index, int y, Point2D[] vertices) {
    this.bitmap = bitmap;
    int next;
    // Edge index i is the segment from vertex i to vertex i + 1, wrapping from the last vertex to
    // 0.
    if(index < vertices.length - 1) next = index + 1;
    else next = 0;
    int lower, upper;
    if(vertices[index].getY() < vertices[next].getY()) {
      lower = index;
      upper = next;
    }
    else {
      lower = next;
      upper = index;
    }
    // The x change per row, e.g. (0,0) to (4,8) gives 0.5. The height is never zero because
    // fillPolygon builds an edge only when its far end lies above y.
    dx = (vertices[upper].getX() - vertices[lower].getX()) /
      (vertices[upper].getY() - vertices[lower].getY());
    // With that example at y = 3, x is 1.5.
    x = dx * (y - vertices[lower].getY()) + vertices[lower].getX();
    edgeIndex = index;
  }
}
