/*
 * Reads and writes size definitions in SIZEDEFINITION and their descriptions in
 * SIZEDEFINITION_DESC. A size definition may reference another one through
 * UNFINISHEDSIZEDEFINITION_ID. create, store and loadInfo bind or read in TABLE_FIELDS order.
 * Every list query, and loadInfo itself, maps a row through readRow, so all SQL built here must
 * select the TABLE_FIELDS columns in order. The remaining methods look up a size by the code "*",
 * read a single description, or list the sizes used on customers' product lists.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDSizeDefinition extends PersistenceDelegate<SizeDefinition> implements IPDSizeDefinition {

	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("SIZEDEFINITION_DESC");

	/**
	 * CREATE lists all six TABLE_FIELDS columns, and create binds them in that order, the new id
	 * first. STORE binds the id last, at position 6.
	 */
	public PDSizeDefinition() {
		TABLE_FIELDS = "SIZEDEFINITION_ID,CODE,UNFINISHEDSIZEDEFINITION_ID,LENGTH,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into SIZEDEFINITION (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
		STORE = "update SIZEDEFINITION set CODE = ?, UNFINISHEDSIZEDEFINITION_ID = ?, LENGTH = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZEDEFINITION_ID = ?";
		REMOVE = "delete from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
	}

	/**
	 * The key comes from getTableNextID and is bound before the other columns. The id is set on
	 * obj only after the insert succeeds. The descriptions are then stored under it. SYSTEMUSER_ID
	 * and TIMESTAMP record the caller and the current time.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, SizeDefinition obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "SIZEDEFINITION");
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		// Without an unfinished size definition the column is set to NULL instead of an id.
		if (obj.getUnfinishedSizeDefinition() != null) {
			stmt.setLong(3, obj.getUnfinishedSizeDefinition().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setString(4, obj.getLength());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		descHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	/**
	 * Binds in STORE's order, with the id at position 6. An update matching no row raises
	 * NO_DATA_FOUND before any descriptions are written.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, SizeDefinition obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getCode());
		if (obj.getUnfinishedSizeDefinition() != null) {
			stmt.setLong(2, obj.getUnfinishedSizeDefinition().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		stmt.setString(3, obj.getLength());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		descHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	/**
	 * An id with no row raises NO_DATA_FOUND. Only the result set is closed here; the statement is
	 * the caller's.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SizeDefinition obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads the six TABLE_FIELDS columns by position. The wasNull check after getLong tells a NULL
	 * reference from an id of 0 and leaves the unfinished size definition as null. A reference is
	 * filled in only with its id. The id is read back from the row, which loadList and
	 * getCollection rely on, since they pass in fresh objects.
	 */
	private void readRow(ResultSet rs, SizeDefinition obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		long unfinishedSizeDefinitionID = rs.getLong(3);
		obj.setUnfinishedSizeDefinition(rs.wasNull() ? null : new SizeDefinition(unfinishedSizeDefinitionID));
		obj.setLength(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Runs any SQL that selects TABLE_FIELDS in order and binds params by position. No
	 * descriptions are loaded. After an error handled by ExceptionHandlerServer.handle, the rows
	 * read so far are returned.
	 */
	private ArrayList<SizeDefinition> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<SizeDefinition> list = new ArrayList<SizeDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeDefinition obj = new SizeDefinition();
				readRow(rs, obj);
				list.add(obj);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return list;
	}

	/**
	 * Builds its where clause from the criteria through getSQLWhere. Variables are bound only when
	 * a where clause exists, since without one the SQL has no placeholders. Results are ordered by
	 * id and carry no descriptions.
	 */
	@Override
	public ArrayList<SizeDefinition> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<SizeDefinition> list = new ArrayList<SizeDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + TABLE_FIELDS + " from SIZEDEFINITION ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by SIZEDEFINITION_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeDefinition obj = new SizeDefinition();
				readRow(rs, obj);
				list.add(obj);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return list;
	}

	/**
	 * Looks up the size definition whose CODE is "*" and returns the first id found, or -1 when
	 * there is none or the query failed.
	 */
	@Override
	public long getSizeStarID(Transaction trans) throws ServerArchipelException {
		ArrayList<Long> ids = selectIDs(trans, "select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = ?", "*");
		return ids.isEmpty() ? -1 : ids.get(0).longValue();
	}

	/**
	 * Reads one description for the given id and language through descHelper on the transaction's
	 * connection.
	 */
	@Override
	public String getDescription(Transaction trans, long sizeDefinitionLinkID, long languageID) throws ServerArchipelException {
		return descHelper.getDescription(trans.getConnection(), sizeDefinitionLinkID, languageID);
	}

	/**
	 * The sizes of the products the customers have in their product lists, with their descriptions.
	 */
	@Override
	public ArrayList getAllSizesForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException {
		ArrayList<SizeDefinition> sizes = new ArrayList<SizeDefinition>();
		if (customers == null || customers.isEmpty()) {
			return sizes;
		}
		StringBuilder in = new StringBuilder();
		Object[] params = new Object[customers.size()];
		for (int i = 0; i < customers.size(); i++) {
			in.append(i == 0 ? "?" : ", ?");
			params[i] = Long.valueOf(customers.get(i).getID());
		}
		sizes = loadList(trans, "select " + TABLE_FIELDS + " from SIZEDEFINITION where SIZEDEFINITION_ID in "
				+ "(select PLPC.SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID in (" + in + ")) "
				+ "order by CODE", params);
		// Descriptions are loaded for each size only after the list query has closed its
		// resources.
		for (SizeDefinition size : sizes) {
			size.setAllDescriptions(descHelper.loadDescriptions(trans, size.getID()));
		}
		return sizes;
	}

	/**
	 * Collects column 1 of every row as a Long, binding params by position, and returns what was
	 * read even after a handled error.
	 */
	private ArrayList<Long> selectIDs(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return ids;
	}
}
