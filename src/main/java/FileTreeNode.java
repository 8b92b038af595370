/*
 * Holds one entry of a tree built as linked lists, where next joins siblings, child points at the
 * first child and parent points up, and a FILE node given no FcsFile creates one for its path
 * under data/.
 */
import java.io.File;

public class FileTreeNode extends HelpTable {
	public static final int FILE = 0;
	public static final int DIRECTORY = 1;

	public int type;
	public String name = null;
	public String fullpath = null;
	public FcsFile fcsFile = null;
	public boolean hasChildFile = false;
	public FileTreeNode next, child, parent;

	public FileTreeNode(FcsFile _fcsFile, String _fullpath, String _name, int _type) {

		fullpath = _fullpath;
		name = _name;
		type = _type;

		if (type == FILE) {
			if (_fcsFile != null)
				fcsFile = _fcsFile;
			else
				fcsFile = new FcsFile(new File("data/" + fullpath));
		}

		parent = null;
		child = null;
		next = null;

	}

	public String toString() {

		return (name);
	}
}
