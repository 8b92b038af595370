import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree of paths kept as linked nodes: "child" points to the first child, "next" to the next
 * sibling, and "parent" back up. Top-level nodes are siblings of root.
 */
public class FileTree {

	protected FacSimile owner;
	protected FileTreeNode root;

	public FileTree(FacSimile _owner) {

		owner = _owner;
		root = null;
	}

	protected FileTreeNode add(String treepath, int fileNodeType) {

		return add(null, treepath, fileNodeType);
	}

	/**
	 *  File path is of the form: dir1/dir2/file_name.fcs
	 */
	protected FileTreeNode add(FcsFile fcsFile, String treepath, int fileNodeType) {

		FileTreeNode cur, parent;
		String name;
		String fullpath;
		FileTreeNode tmp, tmp2, retnode;
		int i, j;

		cur = root;
        parent = null;
        j = 0;
        i = 0;

		for (i = 0; i < treepath.length(); i++) {
			if (treepath.charAt(i) == '/') {

				// A '/' as the last character ends the walk. So "a/b/" adds leaf "b" under "a",
				// with full path "a/b".
				if (i + 2 > treepath.length()) // check for trailing slash
					break;
				name = treepath.substring(j, i);
				fullpath = treepath.substring(0, i);
				tmp = findNext(cur, name);
				if (tmp == null) {
					tmp = new FileTreeNode(null, fullpath,name, FileTreeNode.DIRECTORY);
					tmp2 = addNext(cur, tmp);
					// Only the first node ever created at top level becomes root; later top-level
					// nodes hang off it through "next".
					if (root == null)
						root = tmp2;
					cur = tmp;
					// Only an empty child slot is filled. Later siblings are linked by addNext
					// onto the existing first child.
					if ((parent != null) && (parent.child == null))
						parent.child = cur;
				} else {
					cur = tmp;
				}
				// The parent link is set again even when the directory already existed.
				cur.parent = parent;
				parent = cur;
				cur = cur.child;
				j = i + 1;
			}
		}
		name = treepath.substring(j, i);
		fullpath = treepath.substring(0, i);

		/*
		 * Help maps are held in a file called "help", which can be in the path
		 * of any file node. So, if the leaf node name is "help", its not loaded,
		 * but it's parent node is updated with the help table file name.
		 */
		if (name.compareTo("help") == 0) {
			System.out.println("Found a help map: "+fullpath);
			if (parent != null)
				parent.loadHelpMapFile("data/" + fullpath);
			// A "help" leaf is never added, and its parent only loads the table. A "help" entry at
			// top level has no parent and is dropped.
			return null;
		}
		tmp = findNext(cur, name);
		if (tmp == null) {
			tmp = new FileTreeNode(fcsFile, fullpath, name, fileNodeType);
			tmp2 = addNext(cur, tmp);
			if (root == null)
				root = tmp2;
			cur = tmp;
			// parent's child is this new node
			if ((parent != null) && (parent.child == null))
				parent.child = cur;
		}
		retnode = tmp;
		cur.parent = parent;

		/*
		 * A file entry: mark every node up the parent chain as having a child file.
		 */
		if( fileNodeType == FileTreeNode.FILE ) {
			// Marks every ancestor, starting from the parent, not the file node itself.
			for( tmp = cur.parent; tmp != null; tmp = tmp.parent )
				tmp.hasChildFile = true;
		}

		return retnode;
	}

	/**
	 * Appends at the tail and cuts off anything chained after "next". Returns the list head, or
	 * "next" when the list was empty.
	 */
	protected FileTreeNode addNext(FileTreeNode _root, FileTreeNode next) {

		FileTreeNode p;

		if (_root != null) {
			p = _root;
			while (p.next != null)
				p = p.next;
			p.next = next;
			p.next.next = null;
			return _root;
		}
		_root = next;
		next.next = null;
		return _root;
	}

	/**
	 * Linear search for an exact name match; returns the first match, or null for an empty list.
	 */
	protected FileTreeNode findNext(FileTreeNode _root, String name) {

		FileTreeNode p;

		if (_root == null)
			return (null);
		p = _root;
		while (p != null) {
			if (name.compareTo(p.name) == 0)
				return (p);
			p = p.next;
		}
		return (null);
	}

	/**
	 * Children are indented two spaces per level, and siblings print at the same indent.
	 */
	protected void _printTree(FileTreeNode _root, int _childlevel, int _nextlevel)
	{
		if (_root == null)
			return;
		for (int i = 0; i < _childlevel; i++)
			System.out.print("  ");
		if( _root.type == FileTreeNode.DIRECTORY )
			System.out.print("Dir " + _root.name + " (" + _root.fullpath + ")");
		else
			System.out.print("Fil " + _root.name + " (" + _root.fullpath + ")");
		if( _root.hasHelpTable() )
			System.out.println(" [HELP]");
		else
			System.out.println("");
		_printTree(_root.child, _childlevel + 1, _nextlevel);
		_printTree(_root.next, _childlevel, _nextlevel + 1);
	}

	public void printTree() {

		_printTree(root, 0, 0);
	}

	public void menuAddTree(JMenu menu) {

		menuAddTreeNode(menu, root);
	}

	/**
	 * Directories become sub-menus holding their children. Files become items in the current menu,
	 * and siblings go into the same menu.
	 */
	protected void menuAddTreeNode(JMenu menu, FileTreeNode ftRoot) {

		if (ftRoot == null)
			return;

		JMenu newMenu;
		JMenuItem newMenuItem;

		newMenu = menu;

		/*
		 * Check our node type. If we are a Directory, add a new sub-menu and add that
		 * to the menu passed in. Otherwise, we are a file, so we must add a menu item
		 * to the menu.
		 */
		switch( ftRoot.type ) {
			case FileTreeNode.DIRECTORY:
				newMenu = new JMenu(ftRoot.name);
				menu.add(newMenu);
				break;
			case FileTreeNode.FILE:
				newMenuItem = new JMenuItem(ftRoot.name);
				final FcsFile fcsFile = ftRoot.fcsFile;
				newMenuItem.addActionListener( new ActionListener() {
					protected final FcsFile myFcsFile = fcsFile;

					public void actionPerformed(ActionEvent e) {
						System.out.println(myFcsFile.getName());
						// Clicks are ignored while the file is already open or still being opened.
						if( !myFcsFile.isOpen() && !myFcsFile.isBeingOpened() ) {
							myFcsFile.open();
							owner.fireFileOpenComplete(myFcsFile);
							owner.fireEventSourceChange(myFcsFile);
						}
					}
				});
				menu.add(newMenuItem);
				break;
		}
		menuAddTreeNode(newMenu, ftRoot.child);
		menuAddTreeNode(menu, ftRoot.next);
	}

	public void simTreeAddTree(DefaultMutableTreeNode stRoot) {

		simTreeAddTreeNode(stRoot, root);
	}

	/**
	 * Mirrors the tree into Swing nodes. The user object is the FileTreeNode itself, so its
	 * toString() supplies the label.
	 */
	protected void simTreeAddTreeNode(DefaultMutableTreeNode stRoot, FileTreeNode ftRoot) {

		if (ftRoot == null)
			return;

		DefaultMutableTreeNode node = new DefaultMutableTreeNode(ftRoot);
		stRoot.add(node);
		simTreeAddTreeNode(node, ftRoot.child);
		simTreeAddTreeNode(stRoot, ftRoot.next);
	}

	public FileTreeNode getRoot() {

		return (root);
	}
}
