/*
 * Processes page: a read-only table of plant process runs (execution ID, plant, process, start,
 * end, status) and a Refresh button that asks the current CallbackThreadFrameServer to refresh at
 * once. Every table change is queued through ABSServerStatusBar.onEdt, so callers may be on any
 * thread. Rows are found by the execution ID in column 0, and the table model is the page's only
 * store of runs.
 */
package obvatia.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import obvatia.bl.IServerMgr;
import obvatia.callback.server.CallbackThreadFrameServer;
import obvatia.util.ABSResourceBundle;

/**
 * The processes page: the plant process runs the server reports, with their end and status.
 */
@SuppressWarnings("serial")
public class ServerPage3Processes extends JPanel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
	private final DefaultTableModel model;
	private final JButton btnRefresh = new JButton();
	/**
	 * In the shown code it is read only to decide whether Refresh is enabled.
	 */
	private transient IServerMgr serverManager;
	/**
	 * Null until a connection is made; while it is null, Refresh does nothing.
	 */
	private transient CallbackThreadFrameServer callbackThread;

	public ServerPage3Processes() {
		setLayout(new BorderLayout());
		model = new DefaultTableModel(new Object[] { res.getString("colExecution"), res.getString("colPlant"),
				res.getString("colProcess"), res.getString("colStart"), res.getString("colEnd"), res.getString("colStatus") }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		btnRefresh.setText(res.getString("btnRefresh"));
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Checked again at click time, because the poller can be replaced or cleared after
				// the button was enabled.
				if (callbackThread != null) {
					callbackThread.refreshNow();
				}
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnRefresh);
		add(buttons, BorderLayout.SOUTH);
	}

	public String getPageName() {
		return res.getString("pageProcesses");
	}

	public void setServerManager(IServerMgr serverManager) {
		this.serverManager = serverManager;
	}

	public void setCallbackThreadFrameServer(CallbackThreadFrameServer callbackThread) {
		this.callbackThread = callbackThread;
	}

	public void enableButtons(final boolean enable) {
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				// Needs enable plus both a manager and a poller; with either missing the button
				// stays disabled.
				btnRefresh.setEnabled(enable && serverManager != null && callbackThread != null);
			}
		});
	}

	public void addPlantProcess(final long executionId, final String plant, final String plantProcessDescription,
			final Timestamp startTimestamp, final Timestamp endTimestamp, final int status) {
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				// The execution ID is boxed as a Long because findRow casts column 0 back to Long;
				// repeated IDs are not checked, and later updates or removals reach only the first
				// matching row.
				model.addRow(new Object[] { Long.valueOf(executionId), plant, plantProcessDescription, startTimestamp,
						endTimestamp, Integer.valueOf(status) });
			}
		});
	}

	public void updatePlantProcess(final long executionId, final Timestamp endTimestamp, final int status) {
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				int row = findRow(executionId);
				// An unknown execution ID changes nothing.
				if (row >= 0) {
					// Columns 4 and 5 hold the end time and status.
					model.setValueAt(endTimestamp, row, 4);
					model.setValueAt(Integer.valueOf(status), row, 5);
				}
			}
		});
	}

	public void removePlantProcess(final long executionId) {
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				int row = findRow(executionId);
				if (row >= 0) {
					model.removeRow(row);
				}
			}
		});
	}

	public void removeAllProcesses() {
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				// Setting the row count to zero clears every row in one step.
				model.setRowCount(0);
			}
		});
	}

	/**
	 * Linear scan of column 0 that returns the first matching row, or -1; it runs only inside
	 * onEdt tasks.
	 */
	private int findRow(long executionId) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (((Long) model.getValueAt(row, 0)).longValue() == executionId) {
				return row;
			}
		}
		return -1;
	}
}
