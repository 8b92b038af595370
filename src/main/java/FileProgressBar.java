/*
 * Shows download progress as a percentage bar in a small external frame with a Cancel button.
 * Callers set the range with setMin and setMax, report each new position through Update, and
 * finish with Done, which fills the bar to 100% and closes the frame. These three methods and Done
 * are synchronized on the frame, so a worker thread's updates do not interleave with each other.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class FileProgressBar extends FSExternalFrame
{
		protected JProgressBar Indicator = new JProgressBar();
		protected JPanel p;
		protected JButton button;

		public FileProgressBar(FacSimile fs)
		{
			super(fs,"File Download");
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add("Center",Indicator);
			p = new JPanel();
			getContentPane().add("South",p);
			p.setLayout(new FlowLayout());
			button = new JButton("Cancel");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Cancel hides and disposes the frame itself; nothing in this class reports
					// the cancel to whoever keeps calling Update.
					setVisible(false);
					dispose();
				}
			});
			p.add(button);

			Indicator.setStringPainted(true);
			Indicator.setString("0%");
			pack();

			Dimension ourd = getSize();
				// Centres the packed frame on the screen using the screen size held statically by
				// FacSimile.
				setLocation((FacSimile.scrsz.width - ourd.width)/2,
								(FacSimile.scrsz.height - ourd.height)/2);
			validate();
			repaint();
		}

		public synchronized void setMin(int min)
		{
			Indicator.setMinimum(min);
		}

		public synchronized void setMax(int max)
		{
			Indicator.setMaximum(max);
		}

		public synchronized void Update(int val)
		{
			Indicator.setValue(val);
			// The label is the whole-number part of value over maximum as a percent: with maximum
			// 2000 and value 500 it reads 25%. The value is read back after setValue, so a value
			// the bar clamps into its range is the one shown.
			Indicator.setString(Integer.toString( (int)( ((double)Indicator.getValue()/(double)Indicator.getMaximum()) * 100 )) + "%");
		}


		public synchronized void Done()
		{
			Indicator.setValue(Indicator.getMaximum());
			Indicator.setString("100%");
			setVisible(false);
			dispose();
		}

}
