/**
 * File tree holding files added from the local machine.
 */
public class LocalFileTree extends FileTree
{
    public LocalFileTree(FacSimile _owner)
    {
	super(_owner);
    }

    public FileTreeNode addLocalFile(FcsFile fcsFile)
    {
	// The node is labelled with the file's own name.
	return add(fcsFile,fcsFile.getName(),0);
    }    
}
