/*
 * Read-only HTML pane for help pages that follows clicked links in place. Frame-targeted links go
 * to the HTML document's own frame handling, and any other link replaces the pane's content.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

class HelpArea extends JEditorPane
{
	public HelpArea()
	{
		setEditable(false);
		setEditorKit(getEditorKitForContentType("text/html"));
		addHyperlinkListener(new Hyperactive());
	}

	class Hyperactive implements HyperlinkListener {

		public void hyperlinkUpdate(HyperlinkEvent e) {

			// Only clicks act; hover enter and exit events are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

				JEditorPane pane = (JEditorPane) e.getSource();
				if (e instanceof HTMLFrameHyperlinkEvent) {

					HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)e;
					HTMLDocument doc = (HTMLDocument)pane.getDocument();
					doc.processHTMLFrameHyperlinkEvent(evt);

				} else {

					/*
					 * An http:// link is loaded directly as a page; any other link is
					 * read from the help directory through a FileAcquisitor.
					 */

					String desc = e.getDescription();
					System.out.println("hyperlink click, desc = "+e.getDescription());
					if( desc.indexOf("http://") >= 0 ) {
						try {
							pane.setPage(desc);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					} else {
						FileAcquisitor acq = new FileAcquisitor("help/"+e.getDescription());
						if( !acq.isOpen() ) {
							System.out.println("ERROR, bad link on page, file didn't open: "+e.getDescription());
							return;
						}
						InputStream is = acq.getInputStream();
						System.out.println("content length = "+ (int)acq.getLength());
						try {
							// read replaces the pane's document with the stream's content, parsed
							// by the HTML editor kit set in the constructor.
							pane.read(is,null);
						} catch (IOException ioe) {
							System.out.println("Caught IO Exception on JEditorPane read()");
						}
					}
				}
			}
		}
	}
}
