/*
 * Persistence contract for consignment notes. It covers lookups by customer or route and date
 * (with and without minBU and maxBU arguments), a state lookup by note number, cancellation by ID,
 * a web listing driven by SelectionCriteria, and the notes to email for a plant. Every method
 * takes the caller's Transaction and reports failures as ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDConsignmentNote extends IPersistenceDelegate<ConsignmentNote> {

	/**
	 * Returns a raw ArrayList, so callers must know the element type themselves.
	 */
	ArrayList getConsignmentNotesForCustomerAndDate(Transaction trans, Date date, long customerID, String minBU, String maxBU)
			throws ServerArchipelException;

	ArrayList getConsignmentNotesForRouteAndDate(Transaction trans, Date date, long routeID, String minBU, String maxBU)
			throws ServerArchipelException;

	long getConsignmentStateFroNoteNumber(Transaction trans, long noteNumber) throws ServerArchipelException;

	void cancelConsignmentNote(Transaction trans, long id) throws ServerArchipelException;

	ArrayList getConsignmentNotesForCustomerAndDate(Transaction trans, Date date, long customerID) throws ServerArchipelException;

	ArrayList getConsignmentNotesForRouteAndDate(Transaction trans, Date date, long routeID) throws ServerArchipelException;

	ArrayList<ConsignmentNote> getConsignmentNotesForWeb(Transaction trans, SelectionCriteria sc, long customerID)
			throws ServerArchipelException;

	ArrayList<SendReportsByEmail.POEmailEntity> getConsignmentNotesToBeSendByEmail(Transaction trans, long plantID)
			throws ServerArchipelException;
}
