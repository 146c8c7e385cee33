package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;

/**
 * The stock on hand per grade and stockroom location (STOCKQUANTITY): unique items, unique items with modifications
 * and non-unique quantities.
 */
@Repository
public class PDStockQuantity extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockQuantity {

	private static final String DECREASE_UNIQUE = "update STOCKQUANTITY set QTYUNIQUE = QTYUNIQUE - ? where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?";
	private static final String DECREASE_NONUNIQUE = "update STOCKQUANTITY set QTYNONUNIQUE = QTYNONUNIQUE - ? where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?";
	private static final String AVAILABLE = "select sum(SQ.QTYUNIQUE), sum(SQ.QTYUNIQUEWITHMODIFICATIONS), sum(SQ.QTYNONUNIQUE)"
			+ " from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = ?";
	private static final String AVAILABLE_PICKING = "select sum(SQ.QTYUNIQUE), sum(SQ.QTYUNIQUEWITHMODIFICATIONS), sum(SQ.QTYNONUNIQUE)"
			+ " from STOCKQUANTITY SQ, STOCKROOMLOCATION SL, LOCATIONTYPE LT where SQ.STOCKRESERVATIONPERGRADE_ID = ?"
			+ " and SL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID and LT.LOCATIONTYPE_ID = SL.LOCATIONTYPE_ID and LT.PICKINGLOCATION = 'Y'";

	@Override
	public ArrayList<StockReservationPerGrade> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The caller passes the stock reservation per grade in place of the finishing method and the stockroom location
	 * in place of the size (see PDWorkOrderLine's stock movement lines).
	 */
	@Override
	public void decreaseQtyUniqueOrNotUnique(Transaction trans, long finishingMethodID, long sizeDefinitionID, int quantity, boolean unique)
			throws ServerArchipelException {
		GarmentSQL.update(trans, unique ? DECREASE_UNIQUE : DECREASE_NONUNIQUE, quantity, finishingMethodID, sizeDefinitionID);
	}

	/**
	 * The stock on hand of the reservation row, null when it has none: unique items in qtyUniqueOrdered, unique items
	 * with modifications in qtyUniqueWithModifReserved, non-unique stock in qtyNonUnique and qtyNonUniqueOrdered; with
	 * locations only the picking locations count.
	 */
	@Override
	public StockReservationPerGrade getAvailableStockQuantity(Transaction trans, long stockReservationPerGradeID, boolean useLocations)
			throws ServerArchipelException {
		ArrayList<Object[]> rows = GarmentSQL.rows(trans, useLocations ? AVAILABLE_PICKING : AVAILABLE, stockReservationPerGradeID);
		if (rows.isEmpty() || rows.get(0)[0] == null) {
			return null;
		}
		Object[] row = rows.get(0);
		StockReservationPerGrade srg = new StockReservationPerGrade(stockReservationPerGradeID);
		srg.setQtyUniqueOrdered(((Number) row[0]).longValue());
		srg.setQtyUniqueWithModifReserved(row[1] == null ? 0 : ((Number) row[1]).longValue());
		srg.setQtyNonUnique(row[2] == null ? 0 : ((Number) row[2]).longValue());
		srg.setQtyNonUniqueOrdered(srg.getQtyNonUnique());
		return srg;
	}
}
