package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDReasonCode extends IPersistenceDelegate<ReasonCode> {

	/**
	 * The ID of the reason code marked as default for labeling, or -1 when there is none.
	 */
	long getDefaultReasonForLabeling(Transaction trans) throws ServerArchipelException;
}
