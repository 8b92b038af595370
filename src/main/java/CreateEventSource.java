/*
 * Builds an external frame holding a grid of per-parameter settings for creating an event source.
 * There are twelve rows, FSC-H through FL10-H, and each has an enable checkbox, a
 * log-amplification checkbox, and combo boxes for the number of populations, the resolution and
 * the population separation. Every control other than the row's name checkbox starts disabled.
 * Ticking a name enables the rest of its row, and clearing it disables them again. The OK and
 * Cancel buttons both simply dispose of the frame.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class CreateEventSource  extends FSExternalFrame{
  /**
   * Reference to this frame for the anonymous listeners below, inside which this would refer to
   * the listener object.
   */
  FSExternalFrame  me = this;
  final String[] rowNames    = { "FSC-H", "SSC-H", "FL1-H", "FL2-H", "FL3-H", "FL4-H", "FL5-H", "FL6-H", "FL7-H", "FL8-H", "FL9-H", "FL10-H"};
  final String[] columnNames = { "Parameter", "No. of Populations", "Resolution", "Population Separation" };

  /**
   * These arrays run parallel to rowNames, one entry per parameter row; the constructor fills them
   * with false and 0.
   */
  Boolean[] logamp  =new Boolean[rowNames.length];
  Integer[] npop    =new Integer[rowNames.length];
  Integer[] res     =new Integer[rowNames.length];
  Boolean[] popsep  =new Boolean[rowNames.length];

  JCheckBox[] nameCheckBox    =new JCheckBox[rowNames.length];
  JCheckBox[] logampCheckBox  =new JCheckBox[rowNames.length];
  JComboBox[] popnComboBox    =new JComboBox[rowNames.length];
  JComboBox[] resComboBox     =new JComboBox[rowNames.length];
  JComboBox[] popsepComboBox  =new JComboBox[rowNames.length];
  
  CreateEventSource( FacSimile  fs){
    super( fs,  "Create Event Source");
    for( int k=0; k<rowNames.length; k++){
      logamp[ k] =new Boolean( false);
      npop[   k] =new Integer(     0);
      res[    k] =new Integer(     0);
      popsep[ k] =new Boolean( false);
    }
    JPanel cp;
    cp = (JPanel) getContentPane();
    cp.setLayout( new BorderLayout());

    JPanel top;
    top = new JPanel();
    // One header row plus twelve parameter rows, in four columns; the first cell of each row is a
    // panel that holds both checkboxes.
    top.setLayout( new GridLayout( rowNames.length+1, columnNames.length));
    cp.add( top, BorderLayout.CENTER);
    
    // Create the parameter column names
    for( int i=0; i<columnNames.length; i++){
      JLabel lbl = new JLabel( columnNames[i]);
      lbl.setBorder( BorderFactory.createEtchedBorder());
      top.add( lbl);
    }
    
    for( int i=0; i<rowNames.length; i++){
      JPanel p =new JPanel();
      p.setLayout( new FlowLayout());
      nameCheckBox[i] =new JCheckBox( rowNames[i]);
      // Each name checkbox gets its own listener. The listener finds its row by comparing the
      // event source with every name checkbox, then enables or disables that row's four other
      // controls to match the checkbox's new state.
      nameCheckBox[i].addActionListener( new ActionListener(){
	public void actionPerformed( ActionEvent  e){
	  JCheckBox  src =(JCheckBox)e.getSource();
	  for( int i=0; i< nameCheckBox.length; i++){
	    if( src == nameCheckBox[i]){
	      boolean t =src.isSelected();
	      logampCheckBox[i].setEnabled( t);
	      popnComboBox  [i].setEnabled( t);
	      resComboBox   [i].setEnabled( t);
	      popsepComboBox[i].setEnabled( t);
	    }
	  }
	  System.out.println( "ERM???");
	}
      });
      p.add( nameCheckBox[i]);
      logampCheckBox[i] = new JCheckBox( "Log amp");
      logampCheckBox[i].setEnabled( false);
      p.add( logampCheckBox[i]);
      top.add( p);

      popnComboBox[i] = new JComboBox();
      for( int j=1; j<= 5; j++){
	popnComboBox[i].addItem( j+"");
      }
      popnComboBox[i].addItem( "1");
      popnComboBox[i].setEnabled( false);
      top.add( popnComboBox[i]);

      resComboBox[i] = new JComboBox();
      // The first item added, 256, is the one the combo box shows as selected by default.
      resComboBox[i].addItem( "256");
      resComboBox[i].addItem( "1024");
      resComboBox[i].addItem( "4096");
      resComboBox[i].setEnabled( false);
      top.add( resComboBox[i]);

      popsepComboBox[i] = new JComboBox();
      popsepComboBox[i].addItem( "Discrete");
      popsepComboBox[i].addItem( "Smeared");
      popsepComboBox[i].setEnabled( false);
      top.add( popsepComboBox[i]);
    }
    JPanel bottom=new JPanel();
    bottom.setLayout( new FlowLayout());
    cp.add( bottom, BorderLayout.SOUTH);

    JButton okButton =new JButton( "OK");
    // Both buttons dispose of the frame without reading any of the controls.
    okButton.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent e){
	me.dispose();
      }
    });
    bottom.add( okButton);
    
    JButton cancelButton =new JButton( "Cancel");
    cancelButton.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent e){
	me.dispose();
      }
    });
    bottom.add( cancelButton);
    
    pack();
  }
}
