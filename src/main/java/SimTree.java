/*
 * Shows FCS files as a tree whose root holds a "Local" branch and a "Teaching" branch. The owner's
 * fixed and local file trees fill those branches, and addLocalNode appends more local entries
 * through the tree model. Selecting a leaf holding a file either opens it and announces it, or
 * makes an already open or opening file the event source. A custom renderer picks icons and
 * tooltips by node kind.
 */
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class SimTree extends JTree {
   private FacSimile owner;
   /**
    * Kept so the anonymous selection listener can reach the tree, since this inside it refers to
    * the listener.
    */
   private SimTree me;
   private JScrollPane scroller = null;
   private DefaultMutableTreeNode root, fxRoot, lfRoot;
   public JScrollPane getScroller() {
      return scroller;
   }
   public SimTree (FacSimile _owner) {
      owner = _owner;
      me = this;

      // The tree becomes the scroll pane's view, so callers place getScroller() in a layout rather
      // than the tree itself.
      scroller = new JScrollPane(this);
      root     = new DefaultMutableTreeNode("Files");
      fxRoot   = new DefaultMutableTreeNode("Teaching");
      lfRoot   = new DefaultMutableTreeNode("Local");

      // Local is added first, so it appears above Teaching.
      root.add(lfRoot);
      root.add(fxRoot);
      setModel(new DefaultTreeModel(root));
      // A JTree shows its renderer's tooltips only after it is registered with the tooltip
      // manager.
      ToolTipManager.sharedInstance().registerComponent(this);
      // With single selection, the last selected path component is the only selected node.
      getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
      putClientProperty("JTree.lineStyle", "Angled");
      setCellRenderer(new MyRenderer(this));

      addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent e) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)me.getLastSelectedPathComponent();
            if(node==null) { 
               return; 
            }
   
            // Category nodes such as the branch roots hold plain strings and are ignored.
            if(!(node.getUserObject() instanceof FileTreeNode)) { 
               return; 
            }

            // Only leaves trigger an action; a directory leaf is logged and ignored.
            if(node.isLeaf()) {
               FileTreeNode fileTreeNode = (FileTreeNode)node.getUserObject();
               if(fileTreeNode.type != FileTreeNode.FILE) {
                  System.out.println("ERROR:   WTF???   Sim Tree Leaf Node is a directory??????");
                  return; 
               }

               FcsFile fcsFile = fileTreeNode.fcsFile;
               System.out.println(fcsFile.getName());

               // A file that is neither open nor opening is opened, plotted and made the event
               // source. Otherwise it becomes the event source.
               if(!fcsFile.isOpen() && !fcsFile.isBeingOpened()) {
                  System.out.println("isOpen = "+fcsFile.isOpen()+" / isBeingOpened = "+fcsFile.isBeingOpened());      
                  fcsFile.open();
                  // Open and source-change events fire only if the file reports itself open once
                  // open() returns.
                  if(fcsFile.isOpen()) {
                     owner.fireFileOpenComplete(fcsFile);
                     owner.fireEventSourceChange(fcsFile);
                  }
               } else {
                  owner.fireEventSourceChange(fileTreeNode.fcsFile);
               }
            }
         }
      });

      // The branches are filled before they are expanded, because expanding a path that ends at a
      // childless node has no effect.
      this.owner.getFixedFT().simTreeAddTree(fxRoot);
      this.owner.getLocalFT().simTreeAddTree(lfRoot);   

      expandPath(new TreePath(fxRoot.getPath()));
      expandPath(new TreePath(lfRoot.getPath()));
      // Row 0 is the "Files" root.
      expandRow(0);
   }
   public void addLocalNode(FileTreeNode ftn) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(ftn);
      ((DefaultTreeModel)getModel()).insertNodeInto(node, lfRoot, lfRoot.getChildCount());
      repaint();
      invalidate();   
   }

   /**
    * Chooses the icon and tooltip for each cell by what the node holds.
    */
   static class MyRenderer extends DefaultTreeCellRenderer {
      ImageIcon dirIcon, dirWithFileIcon, fileIcon;
      private final SimTree simTree;

      public MyRenderer (SimTree simTree) {
         this.simTree = simTree;
         System.out.println("Loading tree cell renderer images...");
         dirIcon = new ImageIcon(FacSimile.MFC.getImage("images/dir.gif"));
         dirWithFileIcon = new ImageIcon(FacSimile.MFC.getImage("images/dir-withfile.gif"));
         fileIcon = new ImageIcon(FacSimile.MFC.getImage("images/file.gif"));
      }

      public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
         // The superclass sets the text, colors and default icon; the code below then replaces the
         // icon and tooltip.
         super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
         // One renderer component is reused for every cell, so each branch sets both the icon and
         // the tooltip.
         if(!(node.getUserObject() instanceof FileTreeNode)) { 
            if(dirIcon!=null) setIcon(dirIcon);
            // A null tooltip shows no tip for category nodes.
            setToolTipText(null);
            return this;
         }
         FileTreeNode ftn = (FileTreeNode)node.getUserObject();
         if (ftn.type == FileTreeNode.FILE) {
            if(fileIcon!=null) setIcon(fileIcon);
            setToolTipText("This is a Flow Cytometry Data File");
         } else if (ftn.type == FileTreeNode.DIRECTORY) {
            // Directories with hasChildFile set get a separate icon.
            if (ftn.hasChildFile) {
               if(dirWithFileIcon!=null) setIcon(dirWithFileIcon);
            } else {
                if(dirIcon!=null) setIcon(dirIcon);
            }
            setToolTipText("This is folder/category");
         }
         return this;
      }
   }
}
