/*
 * Persistence contract for turnover groups that adds a method to fill a group from the columns of
 * an open result set.
 */
package obvatia.dal.billing;

import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;

public interface IPDTurnoverGroup extends IPersistenceDelegate<TurnoverGroup> {

	/**
	 * Fills po from rs starting at column idx. In PDARTransactionType this method returns the
	 * index just past the last column read.
	 */
	int readDataIntoObject(ResultSet rs, TurnoverGroup po, int idx) throws SQLException;
}
