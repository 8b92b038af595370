import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This frame is used to play an animated series of frames.<p>
 *
 * The animation is performed by firing a Swing timer event every 200 ms.
 * This event is used to update a panel which displays the current image
 * in the series.<p>
 */

class AnimFrame extends FSExternalFrame implements ActionListener {
  private Timer tmr; // the animation timer
  private int framecount = 0; // number of frames in animation
  private JPanel content; // panel to display frame in
  Image[] imgList; // list of master images to animate
  /**
   * -1 means no frame. paintComponent draws nothing until startAnimation sets 0, and stopAnimation
   * returns it to -1.
   */
  int curframe = -1; // index of current animation frame

  public void setImageList(Image[] imgs) {
    imgList = imgs;
  }

  /**
   * Creates and shows an animation window.
   *
   * @param facsimile the FacSimile displaying this frame.
   * @param images the frames of the animation
   */

  public AnimFrame(FacSimile facsimile, Image[] images) {
    super(facsimile, "Animation");
    imgList = images;
    // framecount is read only here. setImageList changes imgList but not framecount, so a
    // replacement list needs at least as many images.
    framecount = imgList.length;

    content = new JPanel() {
      public void paintComponent(Graphics g) {
	super.paintComponent(g);
	System.out.println("Playing frame at index " + curframe);
	if (curframe >= 0) {
	  g.drawImage(imgList[curframe], 0, 0, this);
	}
      }
    };
    content.setPreferredSize(new Dimension(228, 246));
    content.setLayout(new BorderLayout());
    setContentPane(content);
    tmr = new Timer(200, this);
    // Coalescing merges queued ticks, so a slow repaint skips frames instead of firing them in a
    // burst.
    tmr.setCoalesce(true);
    pack();

    Dimension size = getSize();
    setLocation((FacSimile.scrsz.width - size.width) / 2,
		(FacSimile.scrsz.height - size.height) / 2);

    show();
  }

  /**
   * Vector containing all action listeners registered to be notified
   * when the default animation ends
   */

  Vector actionListeners = new Vector();

  /**
   * Fired every 200 ms to advance the frame currently displayed and
   * trigger a repaint.
   *
   * @param e not used
   */

  public void actionPerformed(ActionEvent e) {
    // Playback ends on the tick where curframe is framecount - 1. stopAnimation then resets
    // curframe, so later paints draw nothing.
    if (curframe + 1 == framecount) {
      stopAnimation();
      // This is deferred so that listeners and the owner's dispose handling run after this timer
      // callback has returned.
      SwingUtilities.invokeLater(new Runnable() {
	public void run() {
	  fireActionEvent();
	  owner.fireAnimFrameDispose();
	}
      });
      return;
    }

    repaint();
    ++curframe;
  }

  /**
   * Adds a new ActionListener to the list of listeners.
   */

  public void addFinishActionListener(ActionListener listener) {
    actionListeners.addElement(listener);
  }

  /**
   * Fires an ActionPerformed event to all registered listeners
   * of the end of the animation.
   */

  private void fireActionEvent() {
    ActionEvent e = new ActionEvent(this, 0,
				    "Animation finished");
    for (int i = 0; i < actionListeners.size(); i++) {
      ActionListener listener = (ActionListener)actionListeners.elementAt(i);
      listener.actionPerformed(e);
    }
  }

  /**
   * Starts the slideshow animation timer.
   */

  public synchronized void startAnimation() {
    curframe = 0;
    tmr.start();
  }

  /**
   * Stops the slideshow animation timer.
   */

  public synchronized void stopAnimation() {
    curframe = -1;
    tmr.stop();
  }

  /**
   * Restarts the slideshow animation by resetting the current
   * frame counter to zero.
   */

  public synchronized void restartAnimation() {
    // This only resets the index. A stopped timer stays stopped.
    curframe = 0;
  }

  public boolean isAnimRunning() {
	return tmr.isRunning();
  }
}
