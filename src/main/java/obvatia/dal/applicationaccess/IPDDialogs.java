/*
 * Extends the Dialogs persistence delegate with a lookup by code, listings driven by
 * SelectionCriteria, plant or type, and report listings. Most of them return raw ArrayLists.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDDialogs extends IPersistenceDelegate<Dialogs> {

	long getDialogID(Transaction trans, String code) throws ServerArchipelException;

	ArrayList getCollectionLicensed(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCollectionLicensedForPlant(Transaction trans, SelectionCriteria sc, long plantID) throws ServerArchipelException;

	/**
	 * Unlike the other methods, this one takes no Transaction, so a caller cannot make it part of
	 * its own transaction.
	 */
	void setDialogsToInactive(ArrayList dialogIDs) throws ServerArchipelException;

	ArrayList getAllDialogsPredefinedReport(Transaction trans) throws ServerArchipelException;

	ArrayList getAllPredefinedReportForDialog(Transaction trans, long dialogID) throws ServerArchipelException;

	ArrayList getDialogsForComboBox(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getWebDialogsForComboBox(Transaction trans, int type) throws ServerArchipelException;

	ArrayList getAllWebDialogsForComboBox(Transaction trans) throws ServerArchipelException;

}
