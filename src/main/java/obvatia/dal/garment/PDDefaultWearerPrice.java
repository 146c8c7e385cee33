/*
 * Stores default prices of a wearer function, each valid from a start date, and finds the price in
 * force on a given day. create inserts one row under an ID from getTableNextID. getActualPrice
 * runs GET_ACTUAL_PRICE and builds a price from its first row, and the overload without a date
 * asks for the current moment.
 */
package obvatia.dal.garment;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDDefaultWearerPrice extends PersistenceDelegate<DefaultWearerPrice> implements IPDDefaultWearerPrice {

	/**
	 * Returns every price of the function that has started by the bound date, newest start first
	 * and, for equal start dates, highest ID first, so the first row is the one in force. Example:
	 * with rows starting 30 and 10 days ago, a request for 20 days ago leaves only the first row,
	 * which is returned.
	 */
	private final String GET_ACTUAL_PRICE;

	public PDDefaultWearerPrice() {
		super();
		CREATE = "insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_id, wearerfunction_id, price, startdate, systemuser_id, timestamp) values ("
				+ getParams(6) + ")";
		GET_ACTUAL_PRICE = "select DEFAULTWEARERPRICE_id, price, startdate, systemuser_id, timestamp from DEFAULTWEARERPRICE "
				+ "where wearerfunction_id = ? and startdate <= ? order by startdate desc, DEFAULTWEARERPRICE_id desc";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, DefaultWearerPrice obj, long sysUserID) throws Exception {
		// Binds the six CREATE placeholders in column order. The timestamp column gets the current
		// time, not a value from obj, and the ID is put on obj only after the insert ran, so a
		// failed insert leaves obj without it.
		long id = getTableNextID(conn, "DEFAULTWEARERPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getWearerFunction().getID());
		stmt.setDouble(3, obj.getPrice());
		stmt.setDate(4, obj.getStartDate());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public DefaultWearerPrice getActualPrice(Transaction trans, long wearerFunctionID) throws ServerArchipelException {
		return getActualPrice(trans, wearerFunctionID, new Date(System.currentTimeMillis()));
	}

	@Override
	public DefaultWearerPrice getActualPrice(Transaction trans, long wearerFunctionID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(GET_ACTUAL_PRICE);
			stmt.setLong(1, wearerFunctionID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			// No price has started by that date, so the caller gets null.
			if (!rs.next()) {
				return null;
			}
			DefaultWearerPrice price = new DefaultWearerPrice(rs.getLong(1));
			// The query does not select wearerfunction_id, so the function is rebuilt from the
			// argument as a bare ID.
			price.setWearerFunction(new WearerFunction(wearerFunctionID));
			price.setPrice(rs.getDouble(2));
			price.setStartDate(rs.getDate(3));
			price.setSystemUserID(rs.getLong(4));
			price.setTimestamp(rs.getTimestamp(5));
			return price;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		// Reached only when the handler returns instead of throwing.
		return null;
	}

	@Override
	public ArrayList<DefaultWearerPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Reading lists is not supported here; any call fails.
		throw new UnsupportedOperationException();
	}
}
