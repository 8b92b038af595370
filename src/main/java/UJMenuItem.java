/*
 * Menu item that carries an arbitrary caller-supplied object alongside its label.
 */
import javax.swing.JMenuItem;

public class UJMenuItem extends JMenuItem {
   protected Object userObject = null;
   public Object getUserObject() {
      return userObject;
   }
   public void setUserObject (Object o) {
      userObject = o;
   }
   public UJMenuItem(String s) {
      super(s);
   }
}
