/*
 * Maps a MarketSegment, meaning a code plus per-language descriptions, to the MARKETSEGMENT table
 * and to description rows in MARKETSEGMENT_DESC. The constructor fills the inherited CREATE, LOAD,
 * STORE and REMOVE statements. create, store and loadInfo bind parameters by position to match
 * those column lists. Each row write or read is followed by a description write or read through
 * descHelper, keyed by the segment ID. getCollection throws UnsupportedOperationException, so
 * segments can only be fetched one by one by ID.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.MarketSegment;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDMarketSegment extends PersistenceDelegate<MarketSegment> implements IPDMarketSegment {

	/**
	 * One helper instance, bound to the MARKETSEGMENT_DESC table name, serves every call;
	 * descriptions are always written and read with the segment ID as key.
	 */
	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("MARKETSEGMENT_DESC");

	public PDMarketSegment() {
		TABLE_FIELDS = "MARKETSEGMENT_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into MARKETSEGMENT (" + TABLE_FIELDS + ") values (?, ?, ?, ?)";
		LOAD = "select " + TABLE_FIELDS + " from MARKETSEGMENT where MARKETSEGMENT_ID = ?";
		STORE = "update MARKETSEGMENT set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MARKETSEGMENT_ID = ?";
		REMOVE = "delete from MARKETSEGMENT where MARKETSEGMENT_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, MarketSegment obj, long sysUserID) throws Exception {
		// The ID is drawn before the insert so that the same value can be bound as column 1, set
		// on obj and passed to the description helper.
		long id = getTableNextID(conn, "MARKETSEGMENT");
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setLong(3, sysUserID);
		// The stored timestamp is the current server time, not the object's own timestamp.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		// Descriptions are written only after executeUpdate returns; if the insert throws, neither
		// the ID nor the descriptions are set.
		descHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, MarketSegment obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		// Zero updated rows means no row has this ID; this is raised as an SQLException carrying
		// NO_DATA_FOUND, and the descriptions are then left untouched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		descHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, MarketSegment obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Columns are read by position in TABLE_FIELDS order: ID, code, user, timestamp.
			obj.setID(rs.getLong(1));
			obj.setCode(rs.getString(2));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
			// Descriptions are loaded with the ID just read from the row.
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<MarketSegment> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
