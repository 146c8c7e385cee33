/*
 * Declares the persistence contract for WearerEmployment, adding employment queries and updates
 * keyed by wearer or employment ID. It also has a setWearer method that takes a Wearer directly.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWearerEmployment extends IPersistenceDelegate<WearerEmployment> {

	/**
	 * Takes the whole WearerEmployment and returns nothing.
	 */
	void createGDTransactionsForChangeWearer(Transaction trans, WearerEmployment wearerEmployment) throws ServerArchipelException;

	ArrayList getInfoCollection(Transaction trans, long wearerID) throws ServerArchipelException;

	/**
	 * Returns an int count for a single wearer.
	 */
	int getNumberOfEmployments(Transaction trans, long wearerID) throws ServerArchipelException;

	/**
	 * The wearer's garment budget figures for the period.
	 */
	long[] getWearerActualBudget(Transaction trans, long wearerEmploymentID, Date fromDate, Date toDate) throws ServerArchipelException;

	/**
	 * loadJustInfo and loadRelatedInfo both return void, so the results reach the caller only
	 * through the WearerEmployment argument.
	 */
	void loadJustInfo(Transaction trans, WearerEmployment wearerEmployment) throws ServerArchipelException;

	void loadRelatedInfo(Transaction trans, WearerEmployment wearerEmployment) throws ServerArchipelException;

	void removeLink(Transaction trans, long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * The start sequence number is a short, while sequence numbers elsewhere in this package are
	 * int.
	 */
	void renumberEmployments(Transaction trans, long wearerID, short fromSequenceNumber) throws ServerArchipelException;

	/**
	 * Unlike the other methods, it takes no Transaction and declares no checked exception.
	 */
	void setWearer(Wearer wearer);
}
