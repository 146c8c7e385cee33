/*
 * Shows four bevelled labels in a row: the server state, the single and full connection counts
 * against their limits, and the time of the last refresh. Each setter stores its value, builds the
 * label text on the calling thread and passes only the Swing update to onEdt, so any thread may
 * call it. Each connection setter redraws both counters from all four count fields, so the setters
 * may be called in any order. The users, log and processes pages reuse onEdt.
 */
package obvatia.forms;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import obvatia.util.ABSResourceBundle;

/**
 * The server window's status bar: state, open and licensed connections, time of the last update.
 */
@SuppressWarnings("serial")
public class ABSServerStatusBar extends JPanel {

	/**
	 * Label texts come from the FrameServer_Res bundle; the field is transient, so it stays out of
	 * the panel's serialized form.
	 */
	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
	private final JLabel lblState = new JLabel();
	private final JLabel lblSingle = new JLabel();
	private final JLabel lblFull = new JLabel();
	private final JLabel lblDate = new JLabel();
	/**
	 * The counts start at zero, so until a setter runs both counters read "<label> 0/0".
	 */
	private long singleOpened;
	private long fullOpened;
	private long maxSingle;
	private long maxFull;

	public ABSServerStatusBar(FrameServer frame) {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		// Leaves a 5-pixel margin around the bar; the struts below put 10 pixels between labels.
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		lblState.setBorder(BorderFactory.createLoweredBevelBorder());
		lblSingle.setBorder(BorderFactory.createLoweredBevelBorder());
		lblFull.setBorder(BorderFactory.createLoweredBevelBorder());
		lblDate.setBorder(BorderFactory.createLoweredBevelBorder());
		add(lblState);
		add(Box.createHorizontalStrut(10));
		add(lblSingle);
		add(Box.createHorizontalStrut(10));
		add(lblFull);
		add(Box.createHorizontalStrut(10));
		add(lblDate);
		// Fills the counters and the time at once, so the labels are never empty before the first
		// update arrives.
		showConnections();
		setDateFormatted();
	}

	public void setConnectionsSingleOpened(long openedConnections) {
		singleOpened = openedConnections;
		showConnections();
	}

	public void setConnectionsFullOpened(long openedConnections) {
		fullOpened = openedConnections;
		showConnections();
	}

	public void setMaxConnectionsSingle(long maxConnections) {
		maxSingle = maxConnections;
		showConnections();
	}

	public void setMaxConnectionsFull(long maxConnections) {
		maxFull = maxConnections;
		showConnections();
	}

	public void setDateFormatted() {
		// Uses the default locale's short date and medium time; the text is fixed here, so a
		// delayed EDT update still shows the time this method was called.
		final String text = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date());
		onEdt(new Runnable() {
			public void run() {
				lblDate.setText(text);
			}
		});
	}

	public void showStateStart() {
		showState(res.getString("lblStarted"));
	}

	public void showStateStop() {
		showState(res.getString("lblStopped"));
	}

	public void showStateConnecting() {
		showState(res.getString("lblConnecting"));
	}

	public void showStateNotConnected() {
		showState(res.getString("lblNotConnected"));
	}

	/**
	 * Takes already resolved text from the four showState methods; only setText is deferred to the
	 * event dispatch thread.
	 */
	private void showState(final String text) {
		onEdt(new Runnable() {
			public void run() {
				lblState.setText(text);
			}
		});
	}

	private void showConnections() {
		// E.g. 3 open of 10 allowed gives "<single label> 3/10"; the values are shown as stored,
		// without comparison.
		final String single = res.getString("lblConnectionsSingle") + " " + singleOpened + "/" + maxSingle;
		final String full = res.getString("lblConnectionsFull") + " " + fullOpened + "/" + maxFull;
		onEdt(new Runnable() {
			public void run() {
				lblSingle.setText(single);
				lblFull.setText(full);
			}
		});
	}

	/**
	 * Runs r at once when already on the Swing event dispatch thread, otherwise queues it with
	 * invokeLater, where it runs after this method returns; either way every label and table
	 * change happens on that thread.
	 */
	static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
