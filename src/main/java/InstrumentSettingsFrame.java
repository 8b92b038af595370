/*
 * Shows an FCS file's settings as a read-only two-column table of names and values. The frame
 * builds the table, the table builds its model, and fcsFileChanged lets the shown file be swapped.
 * The model copies the file's entry set into an array sorted by key, and each row reads one entry
 * from it.
 */
import java.awt.event.WindowEvent;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Creates an Instrument Settings frame, which will list all of the instrument
 * settings and their values in a table.
 */
class InstrumentSettingsFrame extends FSExternalFrame
{
    private InstrumentSettingsTable isTbl;
    
    public InstrumentSettingsFrame(FacSimile owner,FcsFile fcsFile)
    {
	super(owner,"Instrument Settings");
	
	// The frame adds the table's scroll pane, not the table itself, so the table must create that
	// pane first.
	isTbl = new InstrumentSettingsTable(this,owner,fcsFile);
	getContentPane().add(isTbl.getScroller());
	pack();
    }

    public InstrumentSettingsTable getTable()
    {
	return isTbl;
    }

    public void windowClosed(WindowEvent e)
    {
	// Lets the owner open the settings again.
	owner.instrumentSettingsFrameClosed();
    }

    /**
     * This class represents the Table of instrument settings. 
     */
    static class InstrumentSettingsTable extends JTable
    {
	private JScrollPane jsp;
	private FacSimile owner;
	private InstrumentSettingsTableModel tm;
	
	public InstrumentSettingsTable(InstrumentSettingsFrame frame,FacSimile parent,FcsFile fcsFile)
	{
	    jsp = new JScrollPane(this);
	    owner = parent;
	    tm = new InstrumentSettingsTableModel(this,fcsFile);
	    setModel(tm);
	}

	public JScrollPane getScroller()
	{
	    return jsp;
	}

	public void fcsFileChanged(FcsFile fcsFile)
	{
	    tm.setFcsFile(fcsFile);
	}
	
	static class InstrumentSettingsTableModel extends AbstractTableModel
	{
	    private final InstrumentSettingsTable table;
	    private FcsFile dispFcsFile;
	    private Object dataArray[];
	    
	    public InstrumentSettingsTableModel(InstrumentSettingsTable table,FcsFile fcsFile)
	    {
		this.table = table;
		dispFcsFile = null;
		dataArray = null;
		// A null file leaves the model at zero rows until setFcsFile is called.
		if (fcsFile != null)
		    setFcsFile(fcsFile);
	    }
	    
	    public void setFcsFile(FcsFile fcsFile)
	    {
		dispFcsFile = fcsFile;
		// Orders entries by key, so every key must be a String or the cast fails.
		Comparator c = new Comparator()
		{
		    public int compare(Object e1,Object e2)
		    {
			Map.Entry me1 = (Map.Entry)e1;
			Map.Entry me2 = (Map.Entry)e2;
			return ((String)me1.getKey()).compareTo((String)me2.getKey());
		    }
		};
		SortedSet set = new TreeSet(c);
		set.addAll(fcsFile.getTableEntrySet());
		// This is a snapshot; later changes to the file's settings show only after setFcsFile is
		// called again.
		dataArray = set.toArray();
		fireTableDataChanged();
		System.out.println("Rows = " + getRowCount());
	    }
	    
	    public String getColumnName(int col)
	    {
		switch (col)
		{
		case 0:
		    return "Setting";
		case 1:
		    return "Value";
		}
		return "";
	    }
	
	    public int getRowCount()
	    {
		if (dataArray != null)
		    return dataArray.length;
		return 0;
	    }

	    /** 
	     * Two columns: setting and value. 
	     */
	    public int getColumnCount()
	    {
		return 2;
	    }

	    public Object getValueAt(int row,int col)
	    {
		// Rows index the sorted array: column 0 is the setting name and column 1 its value; other
		// columns read as blank.
		Map.Entry e = (Map.Entry)dataArray[row];
		switch (col)
		{
		case 0:
		    return e.getKey();
		case 1:
		    return e.getValue();
		}
		return "";
	    }

	    /** 
	     * Can't edit instrument settings 
	     */
	    public boolean isCellEditable(int row,int col)
	    {
		return false;
	    }    
	}
    }
}
