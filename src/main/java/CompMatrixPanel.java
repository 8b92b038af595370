import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <code>CompMatrixPanel</code> is a panel containing the matrix of values
 * for the compensation matrix.
 */
class CompMatrixPanel extends JPanel implements ActionListener {
    
    // components
    private DotPlot parentPlot;
    private EventSource eventsrc;
    private JLabel [] compylbl = null;
    private JLabel [] compxlbl = null;
    private JTextField [][] comptxt;

    // the flag to specify if component has been created
    private boolean created = false;

    /**
     * Creates a compensation matrix panel, associating it with a
     * <code>DotPlot</code> container and an <code>EventSource</code>.
     * The panel is populated by createCompMatrix.
     *
     * @param dotplot The DotPlot container
     * @param source The EventSource to use
     * @see CompAlgorithm
     */
    public CompMatrixPanel(DotPlot dotplot, EventSource source) {
	super();
	
	parentPlot = dotplot;
	eventsrc = source;
    }


    /**
     * Creates the compensation matrix. Labels the rows and columns
     * with the parameter names, leaves the diagonal elements as empty
     * components, places text fields over the remaining elements and
     * initializes their values.
     */
    public void createCompMatrix() {
	int paramCount = eventsrc.getParamCount();
	DecimalFormat df = new DecimalFormat();

	// Clearing first keeps a rebuild from appending a second matrix.
	removeAll();

	// With a nonzero row count GridLayout ignores the column count, so the (paramCount+1)²
	// components fill paramCount+1 columns: the corner and column labels, then per row a label and
	// paramCount cells.
	setLayout(new GridLayout(paramCount + 1, paramCount));

	// Display the compensation matrix.
	// Create the empty component and add.
	add (new JPanel());

	// Create the x-axis labels and set their borders to
	// etched borders. Add them to the panel.
	compxlbl = new JLabel[paramCount];
	for (int i=0;i<paramCount;i++) {
	    compxlbl[i] = new JLabel( eventsrc.getParam(i).name );
	    compxlbl[i].setBorder(BorderFactory.createEtchedBorder());
	    add(compxlbl[i]);
	}
				
	// Create labels for the y-axis labels and set their border
	// to etched borders.

	compylbl = new JLabel[paramCount];
	// Diagonal entries stay null, and every loop over comptxt skips i == j.
	comptxt = new JTextField[paramCount][paramCount];
	for (int i=0;i<paramCount;i++) {
	    compylbl[i] = new JLabel( eventsrc.getParam(i).name );
	    compylbl[i].setBorder(BorderFactory.createEtchedBorder());
	    add(compylbl[i]);
	    
	    for(int j=0; j<paramCount ; j++) {
		if (i==j) {
		    add(new JPanel());		
		} else {
		    // Create the text fields.
		    comptxt[i][j] = new JTextField();
		    comptxt[i][j].setBorder(BorderFactory.createEtchedBorder());
		    comptxt[i][j].addActionListener(this);
		    // Stored values are negative fractions shown as positive percentages, e.g. -0.125
		    // shows as 12.5.
		    if(eventsrc.compMatrix[i][j] == 0)
			comptxt[i][j].setText("0");
		    else
                        comptxt[i][j].setText("" +
			df.format(-(eventsrc.compMatrix[i][j]*100)));
		    add(comptxt[i][j]);					
		}			
	    }
	}
    }
		    
    /**
     * Updates the compensation matrix panel with the new values
     * from the compensation matrix.
     */
    public void updateCompMatrix() {
        // comptxt must come from createCompMatrix with the same parameter count.
        int paramCount = eventsrc.getParamCount();
	DecimalFormat df = new DecimalFormat();
	for (int i=0;i<paramCount;i++) {
	    for (int j=0; j<paramCount ; j++) {
		// Zero is written as "0", as createCompMatrix does.
		if (i!=j) {
		    if (eventsrc.compMatrix[i][j] == 0)
			comptxt[i][j].setText("0");
		    else
			comptxt[i][j].setText(df.format(-(eventsrc.compMatrix[i][j]*100)) );
		}
	    }
	}

    }
    
    /**
     * The fired event indicates that the parameter data in the compensation
     * matrix has changed and should be updated.
     *
     * @param e the event whose source is the edited text field
     */
    public void actionPerformed(ActionEvent e) {
	// Only comptxt fields register this listener, so the source is always one of them.
	JTextField txtfld = (JTextField)e.getSource();
	DecimalFormat df = new DecimalFormat();
	
	// find the source of the event and update the value in the
	// compensation array
	for (int i=0; i< comptxt.length; ++i) {
	    for (int j=0; j< comptxt[i].length; ++j) {
		if (i==j) {
		    continue;
		} else {
		    if (comptxt[i][j]==txtfld) {
			// actual text returns are from 0 - 100
			// published matrix values are from -0 - -1
			
			// Check for out-of-range numbers as well as 
			// exceptions thrown by parseDouble.
			double val=0;
			try {
                            val = Double.parseDouble(txtfld.getText());
			} catch (NumberFormatException nfe) {
			    // Unparsable text restores the field from the matrix and leaves the matrix
			    // unchanged.
			    if(eventsrc.compMatrix[i][j]==0) {
				txtfld.setText("0");
			    } else {
				txtfld.setText("" + df.format(-(eventsrc.compMatrix[i][j]*100)));
			    }
			    return;
			}
			
			// 0 and 100 are both accepted. Values outside that range get the same restore.
			if(val < 0 || val > 100) {
			    if(eventsrc.compMatrix[i][j]==0) {
				txtfld.setText("0");
			    } else {
				txtfld.setText("" + df.format(-(eventsrc.compMatrix[i][j]*100)));
			    }
			    return;
			}
			
			System.out.println("new comp matrix val at " + i + "," + j + " = " + val);
			
			// store as a negative fraction
			eventsrc.compMatrix[i][j] = -(val/100);
			if(val == 0) {
			    txtfld.setText("0");
			} else {
			    txtfld.setText("" + df.format(val));
			}
			
                        FcsParameter[] compParameters = {
                            eventsrc.getParam(i),
                            eventsrc.getParam(j) };
			
			// Only the edited pair is recompensated, using entries [i][j] and [j][i]. This also
			// replaces CompAlgorithm's shared matrix.
			CompAlgorithm.Compensate(eventsrc, compParameters);

			parentPlot.owner.owner.redrawAffectedPlots(
			    compParameters);

			return;
		    } // end if txtfld equals compMatrix txt component
		} //end else if ij not equal
	    } // end for j
	} // end for ij
    }
}
