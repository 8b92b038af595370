/*
 * Builds the settings window with two tabs. The Instrument tab has text fields for event buffer
 * size, event delta and flow rate, plus a checkbox. Each field's listener writes the value to
 * Config, and the three numeric fields also apply it to the owner's event generator or timer. The
 * Display tab pairs a combo box of color settings with a color chooser. Picking an entry loads
 * that entry's stored color into the chooser, and editing the chooser stores the color back under
 * the selected key and notifies the owner. The inner model and the chooser listener share the
 * model's selectedIndex.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;

class SettingsFrame extends FSExternalFrame {
   private FacSimile owner;
   private Container c;
   private JTextField eventbufsiz;
   private JTextField eventdelta;
   private JTextField flowrate;
   private JCheckBox newplotoptcb;
   private JComboBox plotscb;
   private JTabbedPane tabbedPane;
   private JButton updateButton;
   private JColorChooser cc = null;
   /**
    * Fixed-list combo box model whose selection drives the frame's color chooser; it keeps its own
    * selected index rather than a selected object.
    */
   class ColorPickerComboBoxModel implements ComboBoxModel {
      private SettingsFrame owner;
      public int selectedIndex = 0;
      /**
       * Each row pairs a label shown in the combo box with the Config key its color is stored
       * under; row 0 is selected at start.
       */
      public String[][] cbdata = new String[][] {
         { "Desktop Background"             , "color.desktop.background" },
         { "Plot Foreground"                , "color.plot.foreground" },
         { "Plot Background"                , "color.plot.background" },
         { "Plot Text"                      , "color.plot.text" },
         { "Dot Plot"                       , "color.plot.dot" },
         { "Histogram"                      , "color.plot.histogram" },
         { "Histogram Contours"             , "color.plot.histogram.contours" },
         { "Moving Quadrant"                , "color.quadrant.movement" },
         {         "Region 1"        ,"color.region.1" },
         {         "Region 2"        ,"color.region.2" },
         {         "Region 3"        ,"color.region.3" },
         {         "Region 4"        ,"color.region.4" },
         {         "Region 5"        ,"color.region.5" },
      };
      public ColorPickerComboBoxModel (SettingsFrame sf) {
         owner = sf;
      }
      public Object getElementAt(int i) {
         return cbdata[i][0];
      }
      public int getSize() {
         return cbdata.length;
      }
      /**
       * No listeners are kept, so any change made to cbdata is never reported to the combo box.
       */
      public void addListDataListener (ListDataListener ldl) {
      }
      public void removeListDataListener (ListDataListener ldl) {
      }
      /**
       * Matching is by identity, which works because the combo box passes back the same String
       * objects getElementAt returned; an unmatched object leaves the selection unchanged.
       */
      public void setSelectedItem (Object o) { 
         for (int j=0; j<cbdata.length; j++) {
            if (cbdata[j][0] == o) {
               // selectedIndex is updated before the chooser is set, so if the chooser's change
               // listener fires, it stores the color under the newly chosen key instead of
               // overwriting the previous entry.
               selectedIndex = j;
               // Dereferences owner.cc, so selection changes must not arrive before the
               // constructor has created the chooser.
               owner.cc.getSelectionModel().setSelectedColor(Config.getColor(cbdata[selectedIndex][1]));
               break;
            }
         }
      }
      public Object getSelectedItem() { 
         if (selectedIndex != -1) return cbdata[selectedIndex][0];
         return "";
      }
   }
   /**
    * Created during field initialisation, before the constructor body runs, while cc is still
    * null.
    */
   ColorPickerComboBoxModel aModel = new ColorPickerComboBoxModel(this);

   public void plotListChanged() {
   }

   public SettingsFrame(FacSimile fs) {
      super(fs, "Settings");
      owner = fs;

      tabbedPane = new JTabbedPane();
      Container c = getContentPane();
      c.setBackground(Color.lightGray);
      c.add(tabbedPane);

      JPanel mp = new JPanel();
      mp.setLayout(new GridLayout(0,1));
      tabbedPane.addTab("Instrument", null, mp, "Instrument (flow cyto) settings");

      JPanel p = new JPanel();
      p.setBorder(BorderFactory.createTitledBorder("Simulation"));
      p.setLayout (new GridLayout(0,1));
      mp.add(p);

      JPanel sp = new JPanel();
      sp.setLayout(new FlowLayout(FlowLayout.LEFT));
      sp.add(new JLabel("Event buffer size"));
      eventbufsiz = new JTextField();
      eventbufsiz.setColumns(5);
      // Shows the stored value; a new value is committed only when Enter fires the action
      // listener.
      eventbufsiz.setText(""+Config.getInt("event.buffer.size"));
      eventbufsiz.addActionListener(new ActionListener() {
         public void actionPerformed (ActionEvent e) {
            // Non-numeric text makes Integer.valueOf throw here, before Config or the event
            // generator is touched.
            Integer i = Integer.valueOf(eventbufsiz.getText());
            System.out.println("Event buffer = "+i+" events");
            Config.set("event.buffer.size", i);
            owner.getEventGenerator().setBufferSize(i.intValue());
         }
      });
      sp.add(eventbufsiz);
      sp.add(new JLabel("events."));
      p.add (sp);

      sp = new JPanel();
      sp.setLayout(new FlowLayout(FlowLayout.LEFT));
      sp.add(new JLabel("Event delta"));
      eventdelta = new JTextField();
      eventdelta.setColumns(4);
      eventdelta.setText(""+Config.getInt("event.buffer.delta"));
      eventdelta.addActionListener(new ActionListener() {
         public void actionPerformed (ActionEvent e) {
            Integer i = Integer.valueOf(eventdelta.getText());
            System.out.println("Event delta = "+i+" events");
            Config.set("event.buffer.delta", i);
            owner.getEventGenerator().setBufferDelta(i.intValue());
         }
      });
      sp.add(eventdelta);
      sp.add(new JLabel("events."));
      p.add (sp);

      p = new JPanel();
      p.setBorder(BorderFactory.createTitledBorder("Globals"));
      p.setLayout (new GridLayout(0,1));
      mp.add(p);

      sp = new JPanel();
      sp.setLayout(new FlowLayout(FlowLayout.LEFT));
      sp.add(new JLabel("Flow rate"));
      flowrate = new JTextField();
      flowrate.setColumns(4);
      flowrate.setText(""+Config.getInt("event.flow.rate"));
      flowrate.addActionListener(new ActionListener() {
         public void actionPerformed (ActionEvent e) {
            Integer i = Integer.valueOf(flowrate.getText());
            // The delay is in milliseconds, matching the "ms." label next to the field.
            owner.getTimer().setDelay(i.intValue());
            Config.set("event.flow.rate", i);
            // Only a running timer is restarted, so changing the rate never starts a stopped
            // simulation.
            if (owner.getTimer().isRunning()) {
               owner.getTimer().restart();
            }
            System.out.println("Flow rate = " + i + "ms");
         }
      });
      sp.add(flowrate);
      sp.add(new JLabel("ms."));
      p.add(sp);

      sp = new JPanel();
      sp.setLayout(new FlowLayout(FlowLayout.LEFT));
      newplotoptcb = new JCheckBox();
      newplotoptcb.setSelected (Config.getBoolean("plot.new.display.options"));
      // A button's ChangeListener also fires for press and rollover changes, so the same selected
      // state may be stored several times per click.
      newplotoptcb.addChangeListener (new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            System.out.println("State changed");
            Config.set("plot.new.display.options", 
                       new Boolean (newplotoptcb.isSelected()));
         }
      });
      sp.add(newplotoptcb);
      sp.add(new JLabel("Verbose plot creation"));
      p.add(sp);

      mp = new JPanel();
      mp.setBorder(BorderFactory.createTitledBorder("Display"));
      mp.setLayout(new BorderLayout());
      tabbedPane.addTab("Display", null, mp, "Font and color settings");
      p = new JPanel();
      mp.add(p, BorderLayout.NORTH);

      p.setLayout(new FlowLayout());
      JComboBox cb = new JComboBox(aModel);
      p.add(cb);
      // The chooser opens on the color of the entry at selectedIndex, initially row 0,
      // "color.desktop.background".
      cc = new JColorChooser(Config.getColor(aModel.cbdata[aModel.selectedIndex][1]));
      cc.getSelectionModel().addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            // -1 means no entry is selected, and in that case there is no key to store the color
            // under.
            if (aModel.selectedIndex == -1) return;
            Config.set(aModel.cbdata[aModel.selectedIndex][1], cc.getColor());
            System.out.println("Color changed for "+aModel.cbdata[aModel.selectedIndex][1]);
            // Called after Config.set, so the new color is already stored when the owner is
            // notified.
            owner.fireColorChanged();
         }
      });
      mp.add(cc, BorderLayout.CENTER);
      // Sizes the window to the preferred size of its contents, including both tabs.
      pack();
   }

   /**
    * Tells the owner the settings window has closed.
    */
   public void windowClosed(WindowEvent e) {
      owner.settingsFrameClosed();
   }
}
