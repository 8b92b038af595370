/*
 * Keeps an ordered list of FcsFile objects with a cursor that getNext and getPrev move circularly.
 * Each list gets a name FL1, FL2 and so on from a shared counter when it is created.
 */
import java.util.Vector;

public class FcsFileList extends Vector {
	private String name = "FL" + (++FcsFileList.counter);
	private int curIndex = 0;

	static int counter = 0;

	public String getName() {
		return name;
	}

	public void reset() {
		curIndex = 0;
	}

	public FcsFile getCurrent() {
		// Assumes a nonempty list; Vector.get throws on an empty one.
		return (FcsFile) this.get(curIndex);
	}

	public FcsFile getPrev() {
		if (this.size() == 0)
			return (null);
		if (curIndex == 0)
			curIndex = this.size() - 1;
		else
			--curIndex;

		return ((FcsFile) this.get(curIndex));
	}

	public FcsFile getNext() {
		if (this.size() == 0)
			return (null);

		if (curIndex + 1 == this.size())
			curIndex = 0;
		else
			++curIndex;

		return ((FcsFile) this.get(curIndex));
	}

	public void calcRegionMappings() {
		FcsFile fcsFile;

		for (int i = 0; i < this.size(); i++) {
			fcsFile = (FcsFile) this.get(i);
			fcsFile.calcRegionMapping();
		}
	}
}
