import java.awt.Color;
import java.util.Hashtable;
import java.util.Random;

/**
 * Class <code>ColorPicker</code> chooses colors to visually 
 * differentiate between sets of points in the FacSimile.
 * Colors are picked on a first-come-first-serve basis from the
 * ColorPicker. To have a new color, the program must explicitly
 * get a new color. To "release" a color, and make it available
 * for another plot, the "releaseColor" method must be called.
 */
public class ColorPicker {
  /**
   * Keys are the colors in use. Only their presence matters, and the values are always
   * Boolean.TRUE.
   */
  private Hashtable colorMap;
  private String name;
  
  // The base colors the class picks.
  private Color[] basecolors = {
    Color.red, Color.green, Color.blue, Color.yellow, 
    Color.magenta, Color.cyan,
  };

  /**
   * Create a ColorPicker. 
   */
  
  public ColorPicker(String uname) {
    colorMap = new Hashtable();
    name = uname;
  }
  
  /**
   * Release a color in the ColorPicker. This makes the
   * color available for use in a plot on the FacSimile.
   * @param c The color to release.
   */
  public void releaseColor(Color c) {
    colorMap.remove(c);
  }

  /**
   * Obtains a color from the ColorPicker to be used in a
   * user-defined set of points on the FacSimile. Colors obtained from the
   * ColorPicker are obtained on a first-come-first-serve basis.
   * @return A color to be used in a user-defined set of points on the
   * FacSimile.
   */
  public Color obtainColor() {
    // Try a base color first.
    for(int i = 0; i < basecolors.length; i++) {
      // Base colors are handed out in array order, and a released one is reused before any random
      // color.
      if(colorMap.get(basecolors[i]) == null) {
        colorMap.put(basecolors[i], Boolean.TRUE);
        return basecolors[i];
      }
    }
    
    // If none of the base colors is available, then generate a random one.
    Random rng = new Random();
    // nextInt(255) yields 0 to 254, so no component reaches 255. A random color can equal one
    // already in use, and the map then holds one entry for both.
    Color newcol = new Color( rng.nextInt(255), rng.nextInt(255),
                                                rng.nextInt(255));
    colorMap.put(newcol, Boolean.TRUE);
    return newcol;
  }
  
  public void clear() {
    colorMap.clear();
  }
}
