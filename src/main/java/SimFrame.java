/*
 * Shows the simulation controls in an internal frame. Its Acquire, Stop and Restart buttons each
 * forward to the shared FacSimile instance. A vertical three-step speed slider sits beside the
 * pulse-height graph, and closing the frame notifies the shared instance.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.InternalFrameEvent;

class SimFrame extends FSInternalFrame {
   private JPanel content;
   /**
    * Built with this frame during field initialisation, before the constructor body runs; the
    * getter always returns this same instance.
    */
   private PulseHeightGraph phg = new PulseHeightGraph(this);
   public PulseHeightGraph getPulseHeightGraph() { return phg; }

   public SimFrame() {
      super("Simulation");
      content = (JPanel) getContentPane();
      content.setLayout(new BorderLayout());

      JPanel buttonpane = new JPanel();
      content.add(buttonpane, BorderLayout.SOUTH);
      // One row with any number of columns, so the three buttons share the width equally.
      buttonpane.setLayout(new GridLayout(1,0));

      JButton play = new JButton("Acquire");
      buttonpane.add(play);
      play.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The buttons keep no state of their own; each call goes to the shared FacSimile
            // instance.
            FacSimile.getSharedInstance().animatedSimulationStart();
         }
      });

      JButton stop = new JButton("Stop");     
      buttonpane.add(stop);
      stop.addActionListener(new ActionListener() {
         public void actionPerformed (ActionEvent e) {
            FacSimile.getSharedInstance().animatedSimulationStop();
         }
      });

      JButton restart = new JButton("Restart");
      buttonpane.add(restart);
      restart.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            FacSimile.getSharedInstance().restartsimulation();
         }
      });

      JPanel setpane = new JPanel();
      setpane.setBorder(BorderFactory.createEtchedBorder());
      content.add(setpane, BorderLayout.CENTER);
      setpane.setLayout(new BorderLayout());

      JSlider sldr = new JSlider();
      sldr.setMajorTickSpacing(10);
      sldr.setMinimum(0);
      // JSlider's default value of 50 is clamped to the new maximum, so the knob starts at 20,
      // "Fast".
      sldr.setMaximum(20);
      sldr.setPaintTicks(true);
      // With no minor spacing, snapping uses the major spacing of 10, so only 0, 10 and 20 can be
      // chosen.
      sldr.setSnapToTicks(true);
      sldr.setOrientation(JSlider.VERTICAL);

      // Keys are the Integer tick values the labels are drawn at.
      Hashtable labels = new Hashtable();
      labels.put(new Integer(0), new JLabel("Slow"));
      labels.put(new Integer(10), new JLabel("Medium"));
      labels.put(new Integer(20), new JLabel("Fast"));
      sldr.setLabelTable(labels);
      sldr.setPaintLabels(true);
      sldr.setPreferredSize(new Dimension(100,100));
      setpane.add(sldr, BorderLayout.WEST);

      setpane.add(phg, BorderLayout.CENTER);
   }

   public void internalFrameClosed(InternalFrameEvent e) {
      // The superclass handler runs first, then the shared instance is told this frame is gone.
      super.internalFrameClosed(e);
      FacSimile.getSharedInstance().simFrameClosed();
   }
}
