import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;

/**
 * Something that behaves like a BitMap.
 */

public final class BitMap {
  /** The number of "rows" of actual pixels in the BitMap. */
  public static final int NUM_ROWS = 256;

  /** The number of "columns" of actual pixels in the BitMap. */
  public static final int NUM_COLUMNS = 256;

  /**
   * The size of each block of bits.
   * This is the maximum number of bits in each element of BitMap.bits.
   */
  private static final int BLOCK_SIZE = 32;

  /**
   * The number of blocks of bits (and hence, the number of elements in the
   * second dimension of BitMap.bits).
   */
  private static final int NUM_BLOCKS = 8;

  // BitMap's upper limits.
  /** The "row" number of the last actual pixel in the BitMap. */
  public static final int MAX_ROW = NUM_ROWS - 1;

  /** The "column" number of the last actual pixel in the BitMap. */
  public static final int MAX_COLUMN = NUM_COLUMNS - 1;

  // The BitMap.
  // bits is used to store the bits for the BitMap. Each row holds
  // NUM_BLOCKS integers, each of which is a block of 32 bits.
  private int[][] bits = new int[NUM_ROWS][NUM_BLOCKS];

  // Factors used to scale coordinates from a real plot to the BitMap.
  private double xFactor, yFactor;

  /**
   * Create an empty BitMap with a linear coordinate system.
   */
  public BitMap() {
    // Maps 0 to 255 onto 256 cells: 256 / (255 - 0 + 1) gives a factor of 1.0 on each axis.
    setCoordinateSystem(0.0, (double)MAX_COLUMN, false,
			0.0, (double)MAX_ROW, false);
  }

  /**
   * Clear the bitmap.
   */
  public void clear() {
    for (int i = 0; i < NUM_ROWS; i++)
      Arrays.fill(bits[i], 0);
  }

  /**
   * Perform polygon fill of a polygon with the specified vertices.
   * @param vertices An array of the vertices of the polygon.
   */
  @SuppressWarnings("unchecked")
private void fillPolygon(Point2D[] vertices) {
    // The current list of active edges.
    ActiveEdgeList activeEdges = new ActiveEdgeList(this);
    
    // Get the indices of the vertices in ascending order of their y value.
    int n = vertices.length;
    // Sorting indices rather than vertices keeps the vertex order intact, which edge indexing
    // depends on.
    int[] order = new int[n];
    for (int j = 0; j < n; j++) order[j] = j;
    sortIndices(order, vertices);

    // The next vertex to be used.
    int nextVertex = 0;

    // firstY and lastY are the first and last scan lines the polygon crosses.
    int firstY = Math.max(0, (int)(vertices[order[0]].getY() + 0.5));
    // firstY rounds the lowest y to the nearest row and lastY rounds the highest y minus half a
    // row, e.g. y from 3.2 to 10.4 covers rows 3 to 9. An empty vertex array fails at order[0].
    int lastY = Math.min(MAX_ROW, (int)(vertices[order[n-1]].getY() - 0.5));

    // for each scan line
    for(int y = firstY; y <= lastY; y++) {
      // For each vertex in the ascending order by y coordinate,
      //  up to the current scan line.
      for (; nextVertex < n
           && vertices[order[nextVertex]].getY() <= y; nextVertex++) {
        // Edge neighbor enters this vertex and edge vertex leaves it. Each edge is added at its
        // lower end and removed at its upper end, so it is listed at most once.
        int vertex = order[nextVertex];
        int neighbor;
        // Consider the following case of what might have two vertices
        // adjacent only on the y axis:
        //
        //     |
        //     |
        //  y  |____
        //
        // vertex is at the lower right and we want to test its lower left
        // neighbor to see if it matches y:
        if(vertex > 0) neighbor = vertex-1;
        else neighbor = n - 1;
	  
        // A horizontal edge has both ends at or below y when first met, so it is never added and
        // removeEdge finds nothing.
        if (vertices[neighbor].getY() <= y)
          activeEdges.removeEdge(neighbor);
        else if (vertices[neighbor].getY() > y)
          activeEdges.addEdge(neighbor, y, vertices);

        // We want to test vertex and its neighbor in the other order
        // to catch the case in the comment above where vertex is at the
        // lower left and its neighbor is at the lower right:
        if(vertex < n-1) neighbor = vertex+1;
        else neighbor = 0;

        if (vertices[neighbor].getY() <= y)
          activeEdges.removeEdge(vertex);
        else if (vertices[neighbor].getY() > y)
          activeEdges.addEdge(vertex, y, vertices);
	}

      // Sort the active edges in ascending order of x.
      Collections.sort(activeEdges);

      // For each pair of active edges, draw a scan line.
      for (int e = 0; e < activeEdges.size(); e += 2) {
        // Pairing assumes an even number of active edges. startX rounds and endX truncates, e.g. a
        // span from 2.3 to 7.8 fills columns 2 to 7.
        int startX = (int)(((Edge)activeEdges.get(e)).x + 0.5);
        if (startX < 0) startX = 0;

        int endX = (int)(((Edge)activeEdges.get(e + 1)).x);
        // Only startX's low end and endX's high end are clamped. The startX <= endX test below is
        // what drops spans lying wholly outside columns 0 to 255.
        if (endX > MAX_COLUMN) endX = MAX_COLUMN;

        // The check below for start being <= end may not be necessary,
        // but is put here just to be safe.
        if(startX <= endX) fillScanLine(y, startX, endX);
        ((Edge)activeEdges.get(e)).x +=
				    ((Edge)activeEdges.get(e)).dx;
        ((Edge)activeEdges.get(e + 1)).x +=
				    ((Edge)activeEdges.get(e + 1)).dx;
	}
    }
  }

  /**
   * Fill a rectangle.
   * @param corner1 One corner of the rectangle.
   * @param corner2 The corner of the rectangle diagonally opposite to
   *    corner1.
   */
  private void fillRectangle(Point2D corner1, Point2D corner2) {
    int top = Math.max(0, (int)(corner1.getY() + 0.5));
    int bottom = Math.min(MAX_ROW, (int)(corner2.getY() + 0.5));
    int left = Math.max(0, (int)(corner1.getX() + 0.5));
    int right = Math.min(MAX_COLUMN, (int)(corner2.getX() + 0.5));
    for (int y = top; y <= bottom; y++)
      fillScanLine(y, left, right);
  }

  /**
   * Fill a scan line.
   * @param y The number of the row to fill.
   * @param x1 The "column number" of the starting x coordinate
   *   in row y.
   * @param x2 The "column number" of the ending x coordinate
   *   in row y.
   */
  private void fillScanLine(int y, int x1, int x2) {
    for (int x = x1; x <= x2; x++)
      setBit(y, x);
  }

  /**
   * Determine whether the specified point is in the 
   * polygon in this BitMap.
   * @param x The x-coordinate of the point to test.
   * @param y The y-coordinate of the point to test.
   * @return true if the point is in the polygon, false otherwise.
   */
  public boolean isPointIn(double x, double y) {
    // Scales like setPolygon, with no minimum subtracted.
    int row = (int)(y * yFactor + 0.5);
    int col = (int)(x * xFactor + 0.5);

    // Force it to within range.
    if (row > MAX_ROW) row = MAX_ROW;
    if (col > MAX_COLUMN) col = MAX_COLUMN;
    if (row < 0) row = 0;
    if (col < 0) col = 0;

    return isSet(row, col);
  }

  /**
   * Returns true if the specified bit is set in the BitMap.
   * @param row This bit's row number.
   * @param col This bit's column number.
   */
  public boolean isSet(int row, int col) {
    // col >> 5 picks the 32-bit block and col & 31 picks the bit, e.g. column 70 is bit 6 of block
    // 2.
    return ((1 & (bits[row][col >> 5] >> (col & 31))) == 1);
  }

  /**
   * Print out this BitMap in text mode.
   */
  public void print() {
    // A compile-time constant narrows to byte without a cast. Only rows 0 to 31 are printed.
    byte constant = BLOCK_SIZE;
    for (int i = -1; i < constant; i++) {
      if(i != -1) System.out.print(i % 10);
      print(i);
    }
  }

  /**
   * Print out one row of this BitMap.
   * @param row The row to print out. If the row number is -1, then the
   * column header (the column number mod 10) is printed instead.
   */
  public void print(int row) {
    // 64 fits in a byte. If BLOCK_SIZE grew to 64, this line would no longer compile.
    byte constant = BLOCK_SIZE*2;
    byte[] unsetPixel = new byte[1];
    unsetPixel[0] = (byte)0xb1;
    // new String(byte[]) decodes with the platform default charset.
    String offChar = new String(unsetPixel);
    unsetPixel[0] = (byte)0xdb;
    String onChar = new String(unsetPixel);

    if (row == -1) {
      String label = " ";
      for (int j = 0; j < constant; j++)
	label = label.concat(String.valueOf(j % 10));
      System.out.println(label);
      return;
    }

    StringBuffer lineBuffer = new StringBuffer(constant);
    for (int col = 0; col < constant; col++) {
      if (isSet(row, col))
	lineBuffer.append(onChar);
      else
	lineBuffer.append(offChar);
    }
    System.out.println(lineBuffer.toString());
  }

  /**
   * Sets a bit in the BitMap.
   * @param row This bit's row number.
   * @param col This bit's column number.
   */
  private void setBit(int row, int col) {
    int block = (col >> 5);
    int mask = 1 << (col & 31);
    // Column 255 sets bit 31 and makes the int negative. isSet still reads it because it masks
    // with 1 after shifting.
    bits[row][block] |= mask;
  }
  /**
   * Set the coordinate system.
   * @param xlog If true, the x axis has a log scale. If false,
   *   a linear scale.
   * @param ylog If true, the y axis has a log scale. If false,
   *   a linear scale.
   */
  public void setCoordinateSystem(double xmin, double xmax, boolean xlog,
				  double ymin, double ymax, boolean ylog) {
    // The +1.0 counts the range inclusively, e.g. 0 to 1023 gives 256 / 1024 = 0.25 cells per
    // unit.
    if (xlog)
      xFactor = ((double)NUM_COLUMNS) / FSMath.log10(xmax - xmin + 1.0);
    else xFactor = ((double)NUM_COLUMNS) / (xmax - xmin + 1.0);
    if (ylog)
      yFactor = ((double)NUM_ROWS) / FSMath.log10(ymax - ymin + 1.0);
    else yFactor = ((double)NUM_ROWS) / (ymax - ymin + 1.0);
  }

  /**
   * Sets the polygon.
   *
   * @param vertices the polygon's vertices
   */
  public void setPolygon(Point2D[] vertices) {
    clear();
    Point2D[] scaledPoints = new Point2D[vertices.length];
    int n = vertices.length;
    for (int j = 0; j < n; j++)
      scaledPoints[j] = new Point2D.Double((vertices[j]).getX() * xFactor,
                                        (vertices[j]).getY() * yFactor);
    fillPolygon(scaledPoints);
  }

  /**
   * Sets a rectangle.
   * @param corner1 One corner of the rectangle.
   * @param corner2 The corner of the rectangle diagonally opposite to
   *    corner1.
   */
  public void setRectangle(Point2D corner1,
                           Point2D corner2) {
    clear();
    // The y values are swapped between the corners, so fillRectangle's top comes from corner2.
    // Nothing is filled unless corner1.x <= corner2.x and corner2.y <= corner1.y.
    Point2D.Double scaled1 = new Point2D.Double(corner1.getX() * xFactor,
                                 corner2.getY() * yFactor);
    Point2D.Double scaled2 = new Point2D.Double(corner2.getX() * xFactor,
                                 corner1.getY() * yFactor);
    fillRectangle(scaled1, scaled2);
  }

  /**
   * Sort the index values in "order" so that their vertices are
   * arranged in ascending order of y values.
   *
   * @param order The array of indices to sort.
   * @param vertices The array of vertices.
   */
  private void sortIndices(int[] order, Point2D[] vertices) {
    // Selection sort by y. Ties need no order, since every vertex at or below a scan line is
    // handled before that line is drawn.
    for (int i = 0; i < order.length; i++) {
      // index of the location to get the next smallest index from.
      int min = i;

      // Search for the next smallest index.
      for (int k = i + 1; k < order.length; k++)
        if (vertices[order[k]].getY()
	    < vertices[order[min]].getY())
	  min = k;
      // swap the ith element with the next smallest one found in the loop.
      int tmp = order[min];
      order[min] = order[i];
      order[i] = tmp;
    }
  }
}
