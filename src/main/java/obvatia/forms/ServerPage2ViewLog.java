/*
 * Log page: a read-only text area to which addMessage, from any thread, appends one timestamped
 * line per message and then scrolls to the end.
 */
package obvatia.forms;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import obvatia.util.ABSResourceBundle;

/**
 * The log page: the server's messages, one a line, newest last.
 */
@SuppressWarnings("serial")
public class ServerPage2ViewLog extends JPanel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
	private final JTextArea txtLog = new JTextArea();

	public ServerPage2ViewLog(FrameServer frame) {
		setLayout(new BorderLayout());
		txtLog.setEditable(false);
		add(new JScrollPane(txtLog), BorderLayout.CENTER);
	}

	public String getPageName() {
		return res.getString("pageLog");
	}

	public void addMessage(final String msg) {
		// A new SimpleDateFormat on each call avoids sharing that non-thread-safe class; the time
		// is taken here, so it is the caller's time and not the moment the EDT runs.
		final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg + "\n";
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				txtLog.append(line);
				// Moving the caret to the end of the document makes the scroll pane follow the
				// newest line.
				txtLog.setCaretPosition(txtLog.getDocument().getLength());
			}
		});
	}
}
