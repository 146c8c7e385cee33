/*
 * Reads the default priority of an order type from ORDERPRIORITY and then fills in its language
 * descriptions from ORDERPRIORITY_DESC. The second query runs on the same transaction connection.
 * Both SQL texts are built once in the constructor, and the optional active filter and the
 * ordering are added on each call. Lists of priorities are not supported.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.OrderPriority;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The priorities of orders per order type (ORDERPRIORITY, descriptions in ORDERPRIORITY_DESC).
 */
@Repository
public class PDOrderPriority extends PersistenceDelegate<OrderPriority> implements IPDOrderPriority {

	/**
	 * Base select for the default row. getDefaultPriority adds the active filter and the ordering
	 * after it, so this text must not contain an order by clause of its own.
	 */
	private final String DEFAULT_PRIORITY;
	private final String LOAD_DESCRIPTIONS;

	public PDOrderPriority() {
		TABLENAME = "ORDERPRIORITY";
		TABLENAME_ID = "ORDERPRIORITY_ID";
		DEFAULT_PRIORITY = "select ORDERPRIORITY_ID, SEQUENCENUMBER, PRIORITYCODE, PRIORITYCOLOR, SYSTEMUSER_ID, TIMESTAMP "
				+ "from ORDERPRIORITY where ORDERTYPE = ? and DEFAULTPRIORITY = 'Y'";
		LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from ORDERPRIORITY_DESC where ORDERPRIORITY_ID = ?";
	}

	/**
	 * Lists are not offered for this type, so any call throws UnsupportedOperationException.
	 */
	@Override
	public ArrayList<OrderPriority> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/** The default priority of the order type (with activeOnly, only an active one); null when there is none. */
	@Override
	public OrderPriority getDefaultPriority(Transaction trans, OrderPriority.OrderType orderType, boolean activeOnly)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The active filter has to come before the order by. With activeOnly true the tail
			// reads "DEFAULTPRIORITY = 'Y' and ACTIVE = 'Y' order by SEQUENCENUMBER,
			// ORDERPRIORITY_ID". When several rows are defaults, only the one with the lowest
			// sequence number is used, and ties go to the lowest id.
			stmt = trans.getConnection().prepareStatement(DEFAULT_PRIORITY + (activeOnly ? " and ACTIVE = 'Y'" : "")
					+ " order by SEQUENCENUMBER, ORDERPRIORITY_ID");
			stmt.setInt(1, orderType.getValue());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			OrderPriority priority = new OrderPriority(rs.getLong(1));
			priority.setSequenceNumber(rs.getShort(2));
			priority.setPriorityCode(rs.getString(3));
			priority.setPriorityColor(rs.getString(4));
			priority.setSystemUserID(rs.getLong(5));
			priority.setTimestamp(rs.getTimestamp(6));
			// The first statement is closed here because stmt and rs are reused below, and the
			// finally block only closes the last ones assigned.
			rs.close();
			stmt.close();
			stmt = trans.getConnection().prepareStatement(LOAD_DESCRIPTIONS);
			stmt.setLong(1, priority.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				priority.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
			}
			return priority;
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return null;
	}
}
