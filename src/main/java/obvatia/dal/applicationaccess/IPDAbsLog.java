/*
 * Extends the generic persistence delegate for AbsLog with extra operations. Each runs inside a
 * Transaction supplied by the caller and reports failure as ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.AbsLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDAbsLog extends IPersistenceDelegate<AbsLog> {

	boolean callErpProcedure(Transaction trans, String erpTableName, long transferID) throws ServerArchipelException;

	void reprocess_ERP_O_tables(Transaction trans, String erpTableName, long transferID) throws ServerArchipelException;

	/**
	 * This and the other raw ArrayList results leave the element type to the implementation.
	 */
	ArrayList getAbsLogMessagesStatistics(Transaction trans, SelectionCriteria sc, long noOfMessages) throws ServerArchipelException;

	ArrayList getAllERPLogMessages(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDynamicCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	void markToDeleteERPLogMessage(Transaction trans, String erpTableName, long transferID) throws ServerArchipelException;
}
