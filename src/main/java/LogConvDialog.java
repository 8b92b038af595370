/*
 * A modal dialog lists one checkbox per parameter, all ticked at first. On OK, each ticked
 * parameter gets logdec = log10(channels) and isWeirdLog, which switches HistPlot to its log
 * channel mapping; unticked parameters stay as they are.
 */
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * @short This is a dialog for the user to decide which parameters get converted to log
 *        (if any.)
 */
public class LogConvDialog extends JDialog
{
    private FcsFile fcsFile;
    private JCheckBox convCheck[];
    private JPanel cont;
    
    public LogConvDialog(FcsFile df)
    {
	fcsFile = df;
	cont = new JPanel();
	setContentPane(cont);
	cont.setLayout(new GridLayout(0,1));
		
	cont.add(new JLabel("Convert to Log?"));
	
	convCheck = new JCheckBox[fcsFile.getParamCount()];
	FcsParameter p;
	for (int i = 0; i < fcsFile.getParamCount(); i++)
	{
	    p = fcsFile.getParam(i);
	    convCheck[i] = new JCheckBox(p.name);
	    convCheck[i].setSelected(true);
	    cont.add(convCheck[i]);
	}

	JButton okBut = new JButton("OK");
	okBut.addActionListener(new ActionListener()
            {
		    public void actionPerformed(ActionEvent e)
		    {
			for (int i = 0; i < fcsFile.getParamCount(); i++)
			{
			    if (convCheck[i].isSelected())
			    {
				FcsParameter p = fcsFile.getParam(i);
				// With 1024 channels logdec is about 3.01, so HistPlot maps the value 1000 to
				// channel 1024*3/3.01, about 1020.
				p.logdec = (float)FSMath.log10(p.channels);
				p.isWeirdLog = true;
				System.out.println(p.name + " new log decades : " + p.logdec);
			    }
			}
			dispose();
		    }
		});

	cont.add(okBut);
	
	setTitle("Large Data Conversion");
	setModal(true);
	pack();
	Dimension ourd = getSize();
	// Centres the dialog on the screen using its packed size.
	setLocation((FacSimile.scrsz.width - ourd.width) / 2,(FacSimile.scrsz.height - ourd.height) / 2);
    }
}
