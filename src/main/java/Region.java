import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 *   An abstract class representing regions.
 */
public abstract class Region {
  /**
   * Holds pairs of listener class and listener, as EventListenerList always stores them.
   */
  protected EventListenerList listenerList;
  public void addRegionListener(Listener listener) {
    listenerList.add(Listener.class,listener);
  }

  public void fireRegionChanged() {
    Object Listeners[] = listenerList.getListenerList();
    Event event = new Event(this,this);
 
    // Steps back two entries at a time across the class/listener pairs, so listeners are called
    // last-added first.
    for(int i=Listeners.length-2; i>=0; i-=2) {
      if(Listeners[i] == Listener.class)
        ((Listener)Listeners[i+1]).regionChanged(event);
    } 
  }  

  public void fireRegionNameChanged() {
    Object Listeners[] = listenerList.getListenerList();
    Event event = new Event(this,this);

    for(int i=Listeners.length-2; i>=0; i-=2) {
      if(Listeners[i] == Listener.class)
        ((Listener)Listeners[i+1]).regionNameChanged(event);
    }
  }

  public void fireRegionDisconnected() {
    Object Listeners[] = listenerList.getListenerList();
    Event event = new Event(this,this);
 
    for(int i=Listeners.length-2; i>=0; i-=2) {
      if(Listeners[i] == Listener.class)
        ((Listener)Listeners[i+1]).regionDisconnected(event);
    } 

  }  
  public void fireRegionReconnected() {
    Object Listeners[] = listenerList.getListenerList();
    Event event = new Event(this,this);
 
    for(int i=Listeners.length-2; i>=0; i-=2) {
      if(Listeners[i] == Listener.class)
        ((Listener)Listeners[i+1]).regionReconnected(event);
    } 
  }  
  public void fireRegionWillBeDeleted() {
    Object Listeners[] = listenerList.getListenerList();
    Event event = new Event(this,this);
 
    for(int i=Listeners.length-2; i>=0; i-=2) {
      if(Listeners[i] == Listener.class)
        ((Listener)Listeners[i+1]).regionWillBeDeleted(event);
    } 
  }

  /** Name of the region */
  protected String name;
  /** Color of the region */
  protected Color color;
  /** Points in the region */
  protected Point2D[] points;
  /** Indexes of the parameters of which the events in the region are part of */
  protected int[] par;

  /**
   * Axis ranges set by setCoordinateSystem; they stay at 0 and false until one of the overloads is
   * called.
   */
  protected double xmin,xmax;
  protected boolean xlog;
  protected double ymin,ymax;
  protected boolean ylog;

  /**
   * Set by subclasses once the user has placed every point the region needs.
   */
  protected boolean complete;

  /**
   *  Creates an abstract region.
   *  @param nam Name of the region.
   *  @param c Color of hte region.
   */
  public Region(String nam, Color c) {
    name = nam;
    color = c;
    complete = false;
    points = new Point2D[0];
    par = null;
    listenerList = new EventListenerList();
  }
  /**
   *  Returns the name of the region.
   *  @return Returns the name of the region.
   */
  public String getName() {
    return name;
  }
  /**
   *  Returns the color of the region.
   *  @return Returns the color of the region.
   */
  public Color getColor() {
    return color;
  }

  /**
   *  Calculatues transition points for a line.
   *  @param x1 x-coordinate of the first point.
   *  @param y1 y-coordinate of the first point.
   *  @param x2 x-coodinate of the second point.
   *  @param y2 y-coordinate of the second point.
   *  @return Vector containing the points along the line.
   */
  protected Vector calcLine(long x1, long y1, long x2, long y2) {
      // Integer line stepping: each pass moves one unit along the longer axis and moves along the
      // shorter axis whenever the accumulator num reaches den.
      long x,y,xinc1,xinc2,yinc1,yinc2,den,num,numadd,numpixels;
      long curpixel;
      long deltax = Math.abs(x2 - x1);
      long deltay = Math.abs(y2 - y1);
      
      Vector pts = new Vector();
      x = x1;
      y = y1;
      
      if (x2 >= x1) {
        xinc1 = 1L;
        xinc2 = 1L;
      } else {
        xinc1 = -1L;
        xinc2 = -1L;
      }
      
      if (y2 >= y1) {
        yinc1 = 1L;
        yinc2 = 1L;
      } else {
        yinc1 = -1L;
        yinc2 = -1L;
      }
      // For (0,0) to (4,2): den is 4, numadd is 2 and num starts at 2, which gives the points
      // (0,0),(1,1),(2,1),(3,2),(4,2).
      if (deltax >= deltay) {
        xinc1 = 0L;
        yinc2 = 0L;
        den = deltax;
        num = deltax / 2;
        numadd = deltay;
        numpixels = deltax;
      } else {
        xinc2 = 0L;
        yinc1 = 0L;
        den = deltay;
        num = deltay / 2;
        numadd = deltax;
        numpixels = deltay;
      }
      // The loop runs numpixels+1 times, so both endpoints are included; equal endpoints give a
      // single point.
      for (curpixel = 0L; curpixel <= numpixels; curpixel++) {
        pts.add(new Point2D.Double((double)x,(double)y));
        num += numadd;
        if (num >= den) {
          num -= den;
          x += xinc1;
          y += yinc1;
        }
        x += xinc2;
        y += yinc2;
      }
    return pts;
  }

  /**
   *  Sets the coordinate system.
   *  @param nxmin Minimum x value of the coordinate system.
   *  @param nxmax Maximum x value of the coordinate system.
   *  @param nxlog Whether or not the x axis is logarithmic.
   *  @param nymin Minimum y value of the coordinate system.
   *  @param nymax Maximum y value of the coordinate system.
   *  @param nylog Whether or not the y axis is logarithmic.
   */
  public void setCoordinateSystem(double nxmin, double nxmax, boolean nxlog,
                                   double nymin, double nymax, boolean nylog) {
      // Fields are written only when some value differs, and no listener is notified here.
      if (nxmin != xmin ||
          nxmax != xmax ||
          nymin != ymin ||
          nymax != ymax ||
          nxlog != xlog ||
          nylog != ylog ) {
        xmin=nxmin;
        xmax=nxmax;
        xlog=nxlog;
        ymin=nymin;
        ymax=nymax;
        ylog=nylog;
      }
  }

  public void setCoordinateSystem(FcsParameter[] params) {
    // Uses the channel counts of the first two parameters as linear x and y maxima; with fewer
    // than two parameters the system stays unchanged.
    if (params != null && params.length>=2) {
      xmin=0;
      xmax=params[0].channels;
      xlog=false;
      ymin=0;
      ymax=params[1].channels;
      ylog=false;
    }
  }

  /**
   *  Whether or not the event region has been completely designated by the user.
   *  @return Whether or not the region is completely designated by the user.
   */
  public boolean isComplete() {
    return complete;
  }

  /**
   *  Assigns the points of the region.
   *  @param pts Points to assign.
   */
  public void setPoints( Point2D [] pts ) {
    points=pts;
  }
  /**
   *  Returns the parameter indexes which the region is earmarked.
   *  @return Returns the parameter indexes stored in par.
   */
  public int[] getParIndexes() {
    return par;
  }

  /**
   *  Abstract method determining whether an event lies in the region.
   *  @param events Event to test in the region.
   */
  public abstract boolean contains(double[] events);

  /**
   *  Abstract method drawing the region.
   *  @param plot Plot to draw on.
   *  @param g Graphics context to draw on.
   */
  public abstract void draw(Plot plot, Graphics g);

  /**
   * Does nothing by default, so subclasses need not draw control points.
   */
  public void drawControlPoints(Plot plot, Graphics g) {
  }
  
  /**
   *  Abstract method for responding to mouse events.
   *  @param plot The plot on which the mouse event occured.
   *  @param e The mouse event.
   */
  public abstract void mousePressed(Plot plot, MouseEvent e);

  public interface Listener extends EventListener {
    void regionChanged(Event re);
    void regionNameChanged(Event re);
    void regionDisconnected(Event re);
    void regionReconnected(Event re);
    void regionWillBeDeleted(Event re);
  }

  public static class Event extends EventObject {
    private final Region owner;
    public Region getRegion() {
      // Returns the source, not owner; the fire methods pass the same region as both.
      return (Region) this.getSource();
    }
    Event(Region owner, Region source) {
      super(source);
      this.owner = owner;
    }
  }

}
