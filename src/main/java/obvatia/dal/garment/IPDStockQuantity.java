package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockQuantity extends IPersistenceDelegate<StockReservationPerGrade> {

	void decreaseQtyUniqueOrNotUnique(Transaction trans, long finishingMethodID, long sizeDefinitionID, int quantity, boolean unique)
			throws ServerArchipelException;

	/**
	 * The reservation row with the quantities that are in stock and not reserved.
	 */
	StockReservationPerGrade getAvailableStockQuantity(Transaction trans, long stockReservationPerGradeID, boolean useLocations)
			throws ServerArchipelException;
}
