/*
 * Base for delegates of child rows that belong to a parent id, whose whole list is written in one
 * storeAll call. storeAll sorts a copy so deletes run before updates and updates before inserts.
 * It prepares each of CREATE, STORE and REMOVE at most once, resets written children to flag ' ',
 * and drops deleted children from the caller's list. Subclasses bind the parameters in create and
 * store and supply the parent id for single-object calls. The action hooks do nothing unless
 * overridden, and the PersistenceDelegate hooks forward to them. Rows load through loadAll;
 * getCollection is refused.
 */
package obvatia.dal;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

public abstract class PDPOChild<T extends PersistentObject> extends PersistenceDelegate<T> implements IPDPOChild<T> {

	public static class ChildComparator implements Comparator<Object>, Serializable {

		private static final long serialVersionUID = 1L;

		private static int rank(Object o) {
			if (!(o instanceof IPOChild)) {
				return 3;
			}
			switch (((IPOChild) o).getDbFlag()) {
			case 'D':
				return 0;
			case 'U':
				return 1;
			case 'I':
				return 2;
			default:
				return 3;
			}
		}

		@Override
		public int compare(Object o1, Object o2) {
			return Integer.compare(rank(o1), rank(o2));
		}
	}

	protected PDPOChild() {
	}

	/**
	 * Stores the three SQL strings in the CREATE, STORE and REMOVE fields inherited from
	 * PersistenceDelegate, which storeAll and removeAll prepare.
	 */
	protected PDPOChild(String insert, String update, String delete) {
		CREATE = insert;
		STORE = update;
		REMOVE = delete;
	}

	public abstract ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException;

	public abstract long create(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception;

	public abstract void store(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception;

	/**
	 * Used by the single-object create and store below, which receive no parent id.
	 */
	protected abstract long getParentID(PersistentObject po);

	@Override
	public long create(Connection conn, PreparedStatement stmt, T obj, long sysUserID) throws Exception {
		return create(stmt, getParentID(obj), obj, sysUserID);
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, T obj, long sysUserID) throws Exception {
		store(stmt, getParentID(obj), obj, sysUserID);
	}

	protected abstract String getErrorMessage(PersistentObject po);

	/**
	 * Binds only the child's own id at parameter 1 and ignores parentID. A REMOVE statement with
	 * more parameters needs an override.
	 */
	protected void remove(PreparedStatement stmt, long parentID, T po) throws SQLException {
		stmt.setLong(1, po.getID());
		stmt.executeUpdate();
	}

	protected void actionsBeforeCreate(Transaction trans, T po) throws ServerArchipelException {
	}

	protected void actionsAfterCreate(Transaction trans, T po) throws ServerArchipelException {
	}

	protected void actionsBeforeStore(Transaction trans, T po) throws ServerArchipelException {
	}

	protected void actionsAfterStore(Transaction trans, T po) throws ServerArchipelException {
	}

	protected void actionsBeforeRemove(Transaction trans, T po) throws ServerArchipelException {
	}

	@Override
	protected void actionsBeforeCreatePO(Transaction trans, T obj) throws ServerArchipelException {
		actionsBeforeCreate(trans, obj);
	}

	@Override
	protected void actionsAfterCreatePO(Transaction trans, T obj) throws ServerArchipelException {
		actionsAfterCreate(trans, obj);
	}

	/**
	 * The extra-info flag is ignored; both create hooks end in actionsAfterCreate.
	 */
	@Override
	protected void actionsAfterCreatePO(Transaction trans, T obj, boolean withExtraInfoSet) throws ServerArchipelException {
		actionsAfterCreate(trans, obj);
	}

	@Override
	protected void actionsBeforeStorePO(Transaction trans, T obj) throws ServerArchipelException {
		actionsBeforeStore(trans, obj);
	}

	@Override
	protected void actionsAfterStorePO(Transaction trans, T obj) throws ServerArchipelException {
		actionsAfterStore(trans, obj);
	}

	@Override
	public void loadInfo(Transaction trans, T obj, boolean logNoDataFoundException) throws ServerArchipelException {
		// When a subclass declares its own public load(Transaction, PersistentObject), loadInfo
		// uses that load and ignores logNoDataFoundException.
		if (overridesLoad()) {
			load(trans, obj);
			return;
		}
		super.loadInfo(trans, obj, logNoDataFoundException);
	}

	private boolean overridesLoad() {
		try {
			// Reflection runs on every call. If no such public method exists, the answer is false.
			return getClass().getMethod("load", Transaction.class, PersistentObject.class).getDeclaringClass() != PersistenceDelegate.class;
		} catch (NoSuchMethodException ex) {
			return false;
		}
	}

	@Override
	public ArrayList<T> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException(getClass().getName() + " loads its rows through loadAll");
	}

	@SuppressWarnings("unchecked")
	public void storeAll(Transaction trans, long parentID, ArrayList children) throws ServerArchipelException {
		// A null or empty list prepares nothing.
		if (children == null || children.isEmpty()) {
			return;
		}
		// Sorting a copy keeps the caller's list in its own order; only deleted children are later
		// removed from it.
		ArrayList sorted = new ArrayList(children);
		Collections.sort(sorted, new ChildComparator());
		Connection conn = trans.getConnection();
		long sysUserID = trans.getSysUserID();
		PreparedStatement stmtCreate = null;
		PreparedStatement stmtStore = null;
		PreparedStatement stmtRemove = null;
		T current = null;
		try {
			for (Object child : sorted) {
				// Entries that are not IPOChild are skipped and have already sorted to the end.
				if (!(child instanceof IPOChild)) {
					continue;
				}
				// Kept outside the loop so the duplicate-key message can name the child that
				// failed.
				current = (T) child;
				IPOChild poChild = (IPOChild) child;
				switch (poChild.getDbFlag()) {
				case 'I':
					actionsBeforeCreate(trans, current);
					if (stmtCreate == null) {
						stmtCreate = conn.prepareStatement(CREATE);
					}
					// The long that create returns is ignored here.
					create(stmtCreate, parentID, current, sysUserID);
					// The flag is reset before the after-hook runs, so the hook sees ' '.
					poChild.setDbFlag(' ');
					actionsAfterCreate(trans, current);
					break;
				case 'U':
					actionsBeforeStore(trans, current);
					if (stmtStore == null) {
						stmtStore = conn.prepareStatement(STORE);
					}
					store(stmtStore, parentID, current, sysUserID);
					poChild.setDbFlag(' ');
					actionsAfterStore(trans, current);
					break;
				case 'D':
					actionsBeforeRemove(trans, current);
					if (stmtRemove == null) {
						stmtRemove = conn.prepareStatement(REMOVE);
					}
					// The 'D' flag is left set so the second loop can find the deleted children.
					remove(stmtRemove, parentID, current);
					break;
				default:
					break;
				}
			}
			// Runs only after every row was written. If a write throws, deleted children stay in
			// the caller's list, and children written before the failure already have flag ' '.
			for (Object child : sorted) {
				if (child instanceof IPOChild && ((IPOChild) child).getDbFlag() == 'D') {
					children.remove(child);
				}
			}
		} catch (SQLException sqle) {
			// Duplicate-key and primary-key errors become a UniqueConstrainedException built from
			// the failing child's message and the "msgAlready_exists" resource text.
			if (sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
					|| sqle.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) {
				throw new UniqueConstrainedException(getErrorMessage(current) + " " + getResourceBundle().getString("msgAlready_exists"),
						sqle.getMessage());
			}
			ExceptionHandlerServer.handle(sqle);
		} catch (ServerArchipelException sae) {
			throw sae;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			closeQuietly(stmtCreate);
			closeQuietly(stmtStore);
			closeQuietly(stmtRemove);
		}
	}

	public void removeAll(Transaction trans, long parentID) throws ServerArchipelException {
		removeAll(trans, parentID, true);
	}

	@SuppressWarnings("unchecked")
	public void removeAll(Transaction trans, long parentID, boolean executeActions) throws ServerArchipelException {
		// Children are read back from the database, so their in-memory flags play no part. Nothing
		// is prepared when the parent has none.
		ArrayList children = loadAll(trans, parentID);
		if (children == null || children.isEmpty()) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(REMOVE);
			for (Object child : children) {
				T po = (T) child;
				// The two-argument removeAll passes true. False skips the before-remove hook for
				// every child.
				if (executeActions) {
					actionsBeforeRemove(trans, po);
				}
				remove(stmt, parentID, po);
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			closeQuietly(stmt);
		}
	}

	private static void closeQuietly(PreparedStatement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}
}
