package obvatia.dal.garment;

import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockReservationPerGrade extends IPersistenceDelegate<StockReservationPerGrade> {

	StockReservationPerGrade getStockReservationPerGrade(Transaction trans, long stockDefinitionPerItemID, long qualityGradeID)
			throws ServerArchipelException;

	/**
	 * The reservation row of the stockroom, product, size, stock type and grade; customerID -1
	 * for stock that belongs to no customer.
	 */
	StockReservationPerGrade getStockReservationPerGrade(Transaction trans, long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID, long qualityGradeID) throws ServerArchipelException;

	void updateQtyOrdered(Transaction trans, long stockReservationPerGradeID, int quantity, boolean unique) throws ServerArchipelException;

	void updateQtyOrderedDirectIssue(Transaction trans, long stockReservationPerGradeID, int quantity, boolean unique)
			throws ServerArchipelException;

	/**
	 * The out-of-service restriction that applies to the action for the stockroom, product, size
	 * and grade, or null.
	 */
	OOSRestriction getRestrictionForOOSAction(Transaction trans, long stockRoomID, long productID, long sizeDefinitionID,
			long qualityGradeID, boolean customerOwned, long customerID, long action) throws ServerArchipelException;
}
