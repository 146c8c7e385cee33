/*
 * Declares the persistence contract for DefaultWearerPrice, adding two price lookups keyed by a
 * wearer function ID that run inside the caller's Transaction.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDDefaultWearerPrice extends IPersistenceDelegate<DefaultWearerPrice> {

	DefaultWearerPrice getActualPrice(Transaction trans, long wearerFunctionID) throws ServerArchipelException;

	/**
	 * This overload takes an explicit java.sql.Date, which the two-argument form does not take.
	 */
	DefaultWearerPrice getActualPrice(Transaction trans, long wearerFunctionID, Date date) throws ServerArchipelException;
}
