/*
 * Declares the persistence contract for Wearer, adding budget checks, a line card export that
 * takes a PlantProcess, wearer number lookups per customer and employment-based queries. Every
 * added method takes the caller's Transaction and declares ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.Wearer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWearer extends IPersistenceDelegate<Wearer> {

	/**
	 * Besides the Wearer it also takes a web user ID, and it returns nothing.
	 */
	void checkGarmentBudgetTransaction(Transaction trans, Wearer wearer, long webUserID) throws ServerArchipelException;

	void exportForLineCards(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * Both this method and getMaxWearerNumber are keyed only by customer ID and return a long.
	 */
	long getFirstFreeWearerNumber(Transaction trans, long customerID) throws ServerArchipelException;

	long getMaxWearerNumber(Transaction trans, long customerID) throws ServerArchipelException;

	Wearer getWearerInfoFromWearerEmployment(Transaction trans, long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * The customer IDs are passed as a StringBuilder, not a list, and the result is capped by
	 * maxWearers and limited by minRouteDate.
	 */
	ArrayList getAllWearersAndWearerInventoriesForRA(Transaction trans, StringBuilder customerIDs, Date minRouteDate, int maxWearers)
			throws ServerArchipelException;

	/**
	 * Needs both the wearer ID and the employment sequence number to find a single employment.
	 */
	long getDeliveryPointOfEmployment(Transaction trans, long wearerID, int employmentSequenceNumber) throws ServerArchipelException;

	/**
	 * Besides the customer it takes a starting wearer number, a default number and a String
	 * prefix.
	 */
	long getFirstFreeWearerPerCustomerNumber(Transaction trans, long customerID, long wearerNumber, int defaultWearerNr,
			String wearerNumberPrefix) throws ServerArchipelException;
}
