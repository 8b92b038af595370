import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

abstract class HelpTable {
	protected Hashtable hash = null;
	public boolean hasHelpTable() {
		return(hash!=null);
	}
	public void loadHelpMapFile(String file) {
		FileAcquisitor hfmAcq = new FileAcquisitor(file);
		if(!hfmAcq.isOpen()) return;
		LineNumberReader lnr = hfmAcq.getLineNumberReader();
		hash = new Hashtable();
		String s,tok1,tok2;
		
		try {
			while((s = lnr.readLine())!=null) {
				StringTokenizer st = new StringTokenizer(s);
				// Exactly two tokens are required, so a line with three is logged and skipped.
				if(st.countTokens()!=2) {
					System.out.println("invalid token count ("+st.countTokens()+"): "+s);
					continue;
				}
				tok1 = st.nextToken();
				tok2 = st.nextToken();
				System.out.println(tok1+" -> "+tok2);
				hash.put(tok1, tok2);
			}
		} catch(IOException ioEx) {
			ioEx.printStackTrace();
			// A read error discards the whole table, so hasHelpTable then reports false.
			hash = null;
		} finally {
			try {
				lnr.close();
			} catch(IOException ioEx) {
				ioEx.printStackTrace();
			}
		}

	}
	public FileAcquisitor lookupDomain(String s) {
		if(hash==null || hash.get(s)==null) return null;
		return new FileAcquisitor("help/"+hash.get(s));
	}
}
