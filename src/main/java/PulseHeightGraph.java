/*
 * Draws a bar chart with one red, white-outlined bar for each parameter of the last event buffer
 * passed to pulse. pulse stores the buffer and asks for a repaint, and paintComponent then reads
 * it. Nothing is drawn until pulse has run once.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Random;

import javax.swing.JPanel;

class PulseHeightGraph extends JPanel implements Runnable {
  private SimFrame owner;
  private EventBuffer evbuf = null;


  public PulseHeightGraph(SimFrame sf) {
    owner = sf;
    setMinimumSize(new Dimension(400,400));
    setBackground(Color.white);
  }


  public void pulse(EventBuffer eb) {
    evbuf = eb;
    repaint();
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (evbuf == null)
      return;

    Dimension sz = getSize();
    EventSource evs = evbuf.getSource();
    // Splits the width evenly among the parameters, so 400 pixels and 4 parameters give bars 100
    // pixels wide.
    int div = sz.width/evs.getParamCount();
    
    int ph = 0;
    double avg = 0;
    for (int i=0; i<evs.getParamCount();i++) {
      FcsParameter p = evs.getParam(i);
      int len = evbuf.lengthOf(i);
      double[] events = evbuf.getEvents(i);
      Random rng = new Random();
      // Bar height is one randomly chosen event scaled from the channel range to the panel height:
      // 512 of 1024 channels on a 400-pixel panel gives 200.
      ph = (int)(events[rng.nextInt(len)]/p.channels*sz.height);
      g.setColor(Color.red);
      g.fillRect(i*div, sz.height-ph, div, ph);
      g.setColor(Color.white);
      g.drawRect(i*div, sz.height-ph, div, ph);
    }

    
  }

  public void run() {

  }
}
