/*
 * Persistence contract for ProductListPerDistributionPoint. It serves LA DTOs, counts of
 * unallocated products, and norm stock amounts per distribution point and weekday. It also offers
 * a locking select on a distribution point's count sequence and two ways to shift count sequences:
 * a DTO list with an offset and subtract flag, or a point, a from-sequence and a new start
 * sequence.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductListPerDistributionPoint extends IPersistenceDelegate<ProductListPerDistributionPoint> {

	/**
	 * Returns nothing; the passed LACountTransactionDTO is the target that receives the loaded
	 * on-site sums.
	 */
	void loadSumOfOnSiteQty(Transaction trans, LACountTransactionDTO countTransaction) throws ServerArchipelException;

	int getNoOfProductsNotAllocated(Transaction trans, Date requestedDeliveryDate, long distributionPointID, long stockCountScheduleID)
			throws ServerArchipelException;

	int getNormStockAmount(Transaction trans, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID,
			int dayOfWeek) throws ServerArchipelException;

	ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(Transaction trans, long customerID)
			throws ServerArchipelException;

	void selectWithLockCountSequenceForDistribPoint(Transaction trans, long distributionPointID) throws ServerArchipelException;

	void changeCountSequenceForDistribPoint(Transaction trans, ArrayList<LAProductSeqChangesTransactionDTO> productParams, int offset,
			boolean subtract) throws ServerArchipelException;

	void changeCountSequenceForDistribPoint(Transaction trans, long distributionPointID, int fromSequence, int newStartSequence)
			throws ServerArchipelException;
}
