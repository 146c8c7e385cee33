/*
 * Users page: a read-only, single-selection table of connected users (name, session ID, type,
 * workstation) and a Disconnect button. addUser, updateUser and removeUser may be called from any
 * thread. They change the users list at once under its own lock and queue the matching table
 * change through onEdt, so the table holds the same sessions but may lag. Table rows are found by
 * the session ID in column 1. Disconnect acts only when the manager is an IABSServer, which
 * receives the selected session ID.
 */
package obvatia.forms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import obvatia.bl.IABSServer;
import obvatia.bl.IServerMgr;
import obvatia.util.ABSResourceBundle;

/**
 * The users page: the connected users; the selected one can be disconnected when the manager is
 * the local server.
 */
@SuppressWarnings("serial")
public class ServerPage1Users extends JPanel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
	/**
	 * Mirror of the table for getUsers; every access to it is synchronized on the list itself.
	 */
	private final ArrayList<UserUI> users = new ArrayList<UserUI>();
	private final DefaultTableModel model;
	private final JTable table;
	private final JButton btnDisconnect = new JButton();
	/**
	 * Its type decides whether a disconnect is possible; a null manager disables it.
	 */
	private transient IServerMgr serverManager;

	public ServerPage1Users(FrameServer frame) {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(760, 420));
		model = new DefaultTableModel(new Object[] { res.getString("colUser"), res.getString("colSession"),
				res.getString("colType"), res.getString("colWorkstation") }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				// The table only displays; no cell can be edited.
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(table), BorderLayout.CENTER);
		btnDisconnect.setText(res.getString("btnDisconnect"));
		btnDisconnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				disconnectSelected();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnDisconnect);
		add(buttons, BorderLayout.SOUTH);
	}

	public String getPageName() {
		return res.getString("pageUsers");
	}

	public void setServerManager(IServerMgr serverManager) {
		this.serverManager = serverManager;
	}

	public void enableButtons(final boolean enable) {
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				// instanceof is false for null, so the button stays off with no manager even when
				// enable is true.
				btnDisconnect.setEnabled(enable && serverManager instanceof IABSServer);
			}
		});
	}

	public ArrayList<UserUI> getUsers() {
		synchronized (users) {
			// Returns a copy so callers can iterate without the lock; the UserUI objects in it are
			// still shared.
			return new ArrayList<UserUI>(users);
		}
	}

	/**
	 * Repeats are not checked: a session ID added twice gives two entries and two rows, and
	 * updateUser and removeUser then change every matching entry but only the first matching row.
	 */
	public void addUser(String userName, long sessionID, boolean isSingleTask, String stationName) {
		final UserUI user = new UserUI(userName, sessionID, isSingleTask, stationName);
		synchronized (users) {
			users.add(user);
		}
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				// The session ID is boxed as a Long because findRow casts column 1 back to Long.
				model.addRow(new Object[] { user.getName(), Long.valueOf(user.getSessionID()),
						res.getString(user.isSingleTaskUser() ? "lblSingle" : "lblFull"), user.getWorkstation() });
			}
		});
	}

	public void updateUser(final long sessionID, final String stationName) {
		synchronized (users) {
			for (UserUI user : users) {
				if (user.getSessionID() == sessionID) {
					// Every list entry with this session ID is changed, not only the first.
					user.setWorkstation(stationName);
				}
			}
		}
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				int row = findRow(sessionID);
				if (row >= 0) {
					// Column 3 is the workstation column.
					model.setValueAt(stationName, row, 3);
				}
			}
		});
	}

	public void removeUser(final long sessionID) {
		synchronized (users) {
			// Walks backwards, so removing an entry does not shift the indexes still to be
			// visited.
			for (int i = users.size() - 1; i >= 0; i--) {
				if (users.get(i).getSessionID() == sessionID) {
					users.remove(i);
				}
			}
		}
		ABSServerStatusBar.onEdt(new Runnable() {
			public void run() {
				int row = findRow(sessionID);
				if (row >= 0) {
					model.removeRow(row);
				}
			}
		});
	}

	/**
	 * Linear scan of column 1 that returns the first matching row, or -1; it runs only inside
	 * onEdt tasks.
	 */
	private int findRow(long sessionID) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (((Long) model.getValueAt(row, 1)).longValue() == sessionID) {
				return row;
			}
		}
		return -1;
	}

	private void disconnectSelected() {
		// A JTable has no row sorter by default, so the selected view row is also the model row
		// used below.
		int row = table.getSelectedRow();
		// Without a selection or an IABSServer nothing happens; the row stays until removeUser is
		// called for that session.
		if (row < 0 || !(serverManager instanceof IABSServer)) {
			return;
		}
		((IABSServer) serverManager).disconnect(((Long) model.getValueAt(row, 1)).longValue());
	}
}
