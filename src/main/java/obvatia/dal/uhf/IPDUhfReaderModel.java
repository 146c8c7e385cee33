/*
 * Persistence contract for UHF reader models, adding a lookup by brand and model number that can
 * create a missing model.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderModel;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUhfReaderModel extends IPersistenceDelegate<UhfReaderModel> {

	UhfReaderModel getUniqueUhfReaderModel(Transaction trans, long brandNumber, long modelNumber, boolean createIfNotExists) throws ServerArchipelException;
}
