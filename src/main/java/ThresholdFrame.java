/*
 * Edits per-parameter thresholds for one EventSource. The top row has, for each parameter, a
 * checkbox and a text field; checking the box adds that parameter's slider panel below and
 * unchecking removes it. Sliders and text fields use a 4..996 scale that maps linearly onto the
 * parameter's channel range. A slider change writes the threshold back into the parameter and
 * redraws all plots once dragging ends. A valid text entry sets both the threshold and the slider.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;

class ThresholdFrame extends FSInternalFrame implements ChangeListener, ActionListener {
   EventSource eventSource;
   ThresholdFrame me;
   JSlider[]  sliderList;
   JTextField[] textFieldList;
   JPanel[] thrPaneList;
   JPanel[] sliderPaneList;
   JCheckBox[] checkboxList;
   JPanel north;
   JPanel center;
   /**
    * The slider scale runs from 4 to 996, a span of 992.
    */
   int maxval=996;
   int minval=4;
   public ThresholdFrame (EventSource es) {
      super("Threshold - "+es.getIdentifier());
      me=this;
      eventSource = es;
      init();
   }
   public EventSource getEventSource() {
      return eventSource;
   }
   private void init() {
      Container content = getContentPane();
      content.setLayout(new BorderLayout());
      north = new JPanel();
      north.setLayout(new GridLayout(1,0));
      content.add(north,BorderLayout.NORTH);
      center = new JPanel();
      center.setLayout(new GridLayout(0,1));
      content.add(center,BorderLayout.CENTER);
      // Parallel arrays indexed by parameter number; entry i of each belongs to parameter i.
      sliderList = new JSlider[eventSource.getParamCount()];
      textFieldList = new JTextField[eventSource.getParamCount()];
      thrPaneList = new JPanel[eventSource.getParamCount()];
      checkboxList = new JCheckBox[eventSource.getParamCount()];
      sliderPaneList = new JPanel[eventSource.getParamCount()];
      for (int i=0;i<eventSource.getParamCount();i++) {
         FcsParameter P = eventSource.getParam(i);
         // Maps channels onto the slider scale, e.g. threshold 512 of 1024 channels gives 0.5 *
         // 992 + 4 = 500.
         int curval = (int)(((double)P.threshold/(double)P.channels)*(double)(maxval-minval))+minval;
         System.out.println("curval = "+curval);
         textFieldList[i] = new JTextField(Integer.toString(curval));
         textFieldList[i].addActionListener(this);
         thrPaneList[i] = new JPanel();
         thrPaneList[i].setLayout(new GridLayout(0,1));
         thrPaneList[i].setBorder(BorderFactory.createEtchedBorder());
         north.add(thrPaneList[i]);
         checkboxList[i] = new JCheckBox(P.name);
         // GridLayout ignores the constraint, so the checkbox sits above the text field only
         // because it is added first.
         thrPaneList[i].add(checkboxList[i], BorderLayout.NORTH);
         checkboxList[i].addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
               JCheckBox src = (JCheckBox) e.getSource ();
               // The shared listener finds the parameter by comparing the event source against
               // each checkbox.
               for (int j=0;j<eventSource.getParamCount();j++) {
                  if (src == checkboxList[j]) {
                     if (src.isSelected ()) {
                        // center uses GridLayout, which ignores the constraint, so slider panels
                        // stack in the order their boxes were checked.
                        center.add (sliderPaneList[j], BorderLayout.CENTER);
                     } else {
                        center.remove (sliderPaneList[j]);
                     }
                     invalidate();
                     // pack resizes the frame to fit the panel just added or removed.
                     pack();
                     getContentPane().repaint ();
                  }
               }
            }
         });
         thrPaneList[i].add(textFieldList[i]);
         sliderPaneList[i] = new JPanel();
         sliderPaneList[i].setLayout(new BorderLayout());
         sliderPaneList[i].setBorder(BorderFactory.createEtchedBorder());
         sliderPaneList[i].add(new JLabel(P.name), BorderLayout.NORTH);
         sliderList[i] = new JSlider(JSlider.HORIZONTAL, minval, maxval, curval);
         sliderList[i].setToolTipText ("Value: "+curval);
         sliderList[i].addChangeListener(this);
         sliderList[i].setPaintTicks(false);
         // Snapping uses this spacing from the minimum, so dragging lands on 4, 8, ... 996.
         sliderList[i].setMinorTickSpacing(4);
         // Integer division gives 996/4 - 1 = 248, so labels appear at 4, 252, 500, 748 and 996.
         sliderList[i].setMajorTickSpacing(maxval/4-1);
         sliderList[i].setPaintLabels(true);
         sliderList[i].setSnapToTicks(true);
         sliderList[i].setVisible(true);
         sliderPaneList[i].add(BorderLayout.CENTER, sliderList[i]);
      }
   }
   /**
    * One handler serves every slider; the matching index selects the parameter to update.
    */
   public void stateChanged(ChangeEvent e) {
      JSlider srcSlider = (JSlider)e.getSource();
      FcsParameter P = null;
      for (int j=0;j<eventSource.getParamCount();j++) {
         if (sliderList[j] == srcSlider) {
            P = eventSource.getParam(j);
            // Inverse of the mapping in init: (252-4)/992*1024 = 256.
            // Truncation can drift the round trip by one channel.
            P.threshold = (int)((double)(srcSlider.getValue()-minval) / (double) (maxval-minval) * P.channels);
            textFieldList[j].setText(Long.toString(srcSlider.getValue()));
            sliderList[j].setToolTipText ("Value: "+srcSlider.getValue());
            break;
         }
      }
      // Plots are redrawn once the drag ends rather than on every intermediate value.
      if (!srcSlider.getValueIsAdjusting()) {
         FacSimile.getSharedInstance ().getPlotList ().redrawAll ();
      }
   }
   /**
    * Runs when Enter is pressed in any threshold text field.
    */
   public void actionPerformed (ActionEvent e) {
      JTextField srcField = (JTextField) e.getSource();
      for (int j=0; j<eventSource.getParamCount(); j++) {
         if (textFieldList[j] == srcField) {
            FcsParameter P = eventSource.getParam(j);
            int val = 0;
            try {
               val = Integer.valueOf(srcField.getText());
            } catch (NumberFormatException exception) {
               JOptionPane.showMessageDialog(null, "Invalid threshold entered.\nAllowed range: "+minval+" <= threshold <= "+maxval, "Alert", JOptionPane.ERROR_MESSAGE);
               break;	// the alert is shown once
            }
            // Accepted values are not snapped, so a typed 250 stays 250 on the slider.
            if (val >= minval && val <= maxval) {
               P.threshold = (int) ((double)(val-minval) / (double) (maxval-minval) * P.channels);
               // If the value differs, this fires stateChanged, which recomputes the same
               // threshold, updates the tooltip and redraws the plots.
               sliderList[j].setValue(val);
               System.out.println("Text field "+j+" delivered action event.");
            } else {
               JOptionPane.showMessageDialog(null, "Invalid threshold entered.\nAllowed range: "+minval+" <= threshold <= "+maxval, "Alert", JOptionPane.ERROR_MESSAGE);
            }
            break;
         }
      }
   }
   public void internalFrameClosed(InternalFrameEvent e) {
      super.internalFrameClosed(e);
      // Passes this frame so the shared instance knows which threshold frame closed.
      FacSimile.getSharedInstance().thresholdFrameClosed(this);
   }
}
