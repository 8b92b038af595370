/*
 * Builds the file tree from data/index.dat as soon as it is constructed, passing each well-formed
 * line's path to the inherited add as a file or a directory. Lines with the wrong token count or
 * an unknown type letter are printed with their line number and skipped. If the index cannot be
 * opened, the error is printed and the tree stays empty.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class FixedFileTree  extends FileTree {

	public FixedFileTree(FacSimile _owner) {

		super(_owner);
		loadFileIndex();
	}

	private void loadFileIndex() {
		System.out.println("loadFileIndex()");
		FileAcquisitor acq = new FileAcquisitor("data/index.dat");
		if( !acq.isOpen() ) {
			System.out.println("Failed to open file index: error: "+acq.getError());
			return;
		}

		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(acq.getInputStream()) );
		StringTokenizer stok;
		String s, tok1, tok2;
		int ln;

		// ln counts every line read, rejected ones included, so reported numbers match the lines
		// of the index file.
		ln = 1;
		try {
			while( (s = bufferedReader.readLine()) != null ) {

				// each line is "f:path" for a file or "d:path" for a directory
				stok = new StringTokenizer(s, ":");

				// A path that itself contains a colon splits into more than two tokens and is
				// rejected; so is a line with an empty path, since the tokenizer drops empty
				// tokens.
				if( stok.countTokens() == 2 ) {
					tok1 = stok.nextToken();
					tok2 = stok.nextToken();
					if( tok1.compareTo("f") == 0 ) {
						add(tok2, FileTreeNode.FILE);
					} else
					if( tok1.compareTo("d") == 0 ) {
						add(tok2, FileTreeNode.DIRECTORY);
					} else {
						System.out.println("Error, unknown token string '"+tok1+"' at line "+ln);
						System.out.println("Around: "+s);
					}
				} else {
					System.out.println("Error in Index Line "+ln+": Token count wrong - "+stok.countTokens());
					System.out.println("Around: "+s);
				}

				ln++;

			}
		} catch (IOException ioe) {
			System.out.println("Caught Input Exception");
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException ioe) {
				System.out.println("Caught Input Exception on close");
			}
		}
	}
}
