/*
 * Standalone contract with no IPersistenceDelegate base. Its two int-returning calls each take a
 * day count and a start date, one keyed by stockroom id and the other by processing business unit
 * id.
 */
package obvatia.dal.customer;

import java.util.Date;

import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDNonBusinessDay {

	int addNonBusinessDaysForStockroom(Transaction trans, int days, long stockRoomID, Date fromDate) throws ServerArchipelException;

	int addNonBusinessDaysForProcessingBU(Transaction trans, int days, long businessUnitID, Date fromDate) throws ServerArchipelException;
}
