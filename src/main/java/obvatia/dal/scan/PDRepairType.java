/*
 * Loads RepairType objects by ID: loadInfo reads the five REPAIRTYPE columns through
 * readDataIntoObject and then the descriptions through a helper bound to REPAIRTYPE_DESC. No
 * create, store or remove statement is set, and getCollection throws
 * UnsupportedOperationException. readDataIntoObject reads from any start index and returns the
 * next one, so a repair type can be read out of a wider row.
 */
package obvatia.dal.scan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.scan.RepairType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDRepairType extends PersistenceDelegate<RepairType> implements IPDRepairType {

	/**
	 * Reads the descriptions of a repair type by its ID from REPAIRTYPE_DESC.
	 */
	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("REPAIRTYPE_DESC");

	public PDRepairType() {
		TABLE_FIELDS = "REPAIRTYPE_ID,CODE,CATEGORY,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from REPAIRTYPE where REPAIRTYPE_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, RepairType obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, obj, 1);
			// Descriptions are read on the same connection, after the ID has been set from the
			// row.
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads five columns from idx on and returns the index after them, e.g. idx 1 reads columns 1
	 * to 5 and returns 6.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, RepairType repairType, int idx) throws SQLException {
		repairType.setID(rs.getLong(idx++));
		repairType.setCode(rs.getString(idx++));
		repairType.setCategory(rs.getInt(idx++));
		repairType.setSystemUserID(rs.getLong(idx++));
		repairType.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<RepairType> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
