import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * <code>ActiveEdgeList</code> is an <code>ArrayList</code> used to
 * keep the list of active edges at any time during polygon fill for a
 * <code>BitMap</code>. It contains methods that delete an edge with a
 * specified edgeIndex from the list or add an edge and its edgeIndex
 * at the end of the list.
 * @see Edge
 */
class ActiveEdgeList extends ArrayList {
  /**
   * Held only to pass to each new Edge.
   */
  private final BitMap bitmap;

  /**
   * Adds an edge of a <code>BitMap</code> to the end of the list.
   * @param edgeIndex The index of the edge to be added
   * @param y The current scanline <code>y</code>
   * @param vertices All vertices of the polygon
   * @see Edge
   */
  final void addEdge(int edgeIndex, int y, Point2D[] vertices) {
      Edge edge = new Edge(bitmap, edgeIndex, y, vertices);
      // Edges are appended unsorted. fillPolygon sorts the list before pairing edges.
      add(edge);
  }

  /**
   * Removes an edge from the list. Does nothing if the edge to be
   * removed is not present.
   * @param edgeIndex The index of the edge to be removed
   */
  final void removeEdge(int edgeIndex) {
    // Removes the first match only. A fill adds each edge at most once, so there is never more
    // than one match.
    int count = size();
    for(int i = 0; i < count; i++) {
        Edge edge = (Edge)get(i);
        if(edge.edgeIndex == edgeIndex) {
          remove(i);
          return;
        }
    }
    // Ignore no-element cases, like a vertex that touches the scanline
    // on both sides just once but does not cross.
  }

  ActiveEdgeList(BitMap bitmap) {
    this.bitmap = bitmap;
  }
}
