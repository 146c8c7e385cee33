package obvatia.dal.delivery;

import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDConsignmentNote extends IPersistenceDelegate<ConsignmentNote> {

	ArrayList getConsignmentNotesForCustomerAndDate(Transaction trans, Date date, long customerID, String minBU, String maxBU)
			throws ServerArchipelException;

	ArrayList getConsignmentNotesForRouteAndDate(Transaction trans, Date date, long routeID, String minBU, String maxBU)
			throws ServerArchipelException;

	long getConsignmentStateFroNoteNumber(Transaction trans, long noteNumber) throws ServerArchipelException;

	void cancelConsignmentNote(Transaction trans, long id) throws ServerArchipelException;
}
