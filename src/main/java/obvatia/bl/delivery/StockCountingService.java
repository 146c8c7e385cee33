package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Stock counts: the plant processes that read the counts of the counting devices.
 */
@Service
public class StockCountingService extends GenericService {

	/**
	 * Plant process 14: reads the stock counts of the hand-held terminals.
	 */
	public void importCountsFromHHt(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		new HHTImportExport(getSession()).importCountsFromHHT(trans, plantProcess);
	}

	/**
	 * Plant process 16: reads the stock counts of the EasyMobiDik devices.
	 */
	public void importStockCountsFromEasyMobiDik(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		new EasyMobiDikImportExport(getSession()).importStockCounts(trans, plantProcess);
	}
}
