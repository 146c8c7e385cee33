/*
 * Declares the label print engine lookups that come on top of the generic IPersistenceDelegate
 * operations. One is a list chosen by SelectionCriteria together with a hasSpark flag, the other
 * an int count for one plant; both take the caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDLabelPrintEngine extends IPersistenceDelegate<LabelPrintEngine> {

	/**
	 * Returns a raw ArrayList, so callers must cast the elements themselves.
	 */
	ArrayList getLabelPrinterEngines(Transaction trans, SelectionCriteria sc, boolean hasSpark) throws ServerArchipelException;

	int countSparkPrinterEngines(Transaction trans, long plantID) throws ServerArchipelException;
}
