/*
 * Declares data access for RentalQuantityAdjustment records as a child-object delegate. Rent
 * amounts come back as int for plp, customer, product, size and cost-center keys, and
 * per-year-week amounts as a Hashtable. Invoicing, circulation and mounting-order queries return
 * raw ArrayLists. Writes are tied to mounting orders, delVar ids and future RQA rows. Most methods
 * take a Transaction, but two getRentAmountPerPLPDip overloads take a java.sql.Connection instead;
 * every method declares the checked ServerArchipelException.
 */
package obvatia.dal.customer;

import java.util.Hashtable;

public interface IPDRentalQuantityAdjustment extends obvatia.dal.IPDPOChild<obvatia.bl.customer.RentalQuantityAdjustment> {

	/**
	 * First of three getRentAmountPerPLPDip overloads, keyed by a distribution point id inside a
	 * Transaction. The two Connection-based ones are keyed by plpId, with or without a
	 * java.sql.Date named whenRentedTo.
	 */
	public int getRentAmountPerPLPDip(obvatia.dal.Transaction transaction, long distributionPointId)
            throws obvatia.exceptions.ServerArchipelException;
	public int getRentAmountPerPLPDip(java.sql.Connection con, long plpId, java.sql.Date whenRentedTo)
            throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Takes the RentalQuantityAdjustment object itself rather than its id.
	 */
	public void updateRentalQtyAndSetNullDelVar(obvatia.dal.Transaction transaction, 
					obvatia.bl.customer.RentalQuantityAdjustment rqa)
            throws obvatia.exceptions.ServerArchipelException;

    public java.util.ArrayList getRQAForDelVar(obvatia.dal.Transaction transaction, long delVarId)
            throws obvatia.exceptions.ServerArchipelException;

    public int getRentAmountPerPLPDip(java.sql.Connection con, long plpId)
            throws obvatia.exceptions.ServerArchipelException;

    /**
     * Takes the objects to store as a raw ArrayList together with a plpcId, so element types are
     * not checked at compile time.
     */
    public void storeAllForProductListPerDistribPoint(obvatia.dal.Transaction transaction, java.util.ArrayList allObjects, long plpcId) throws obvatia.exceptions.ServerArchipelException;

       /**
        * This and the four overloads after it each add parameters to the one before. They add a
        * java.sql.Date, then a plpCustomerDipId, then an int customerLanguageId with a withVat
        * flag, and finally a netPrice flag. All of them return the amount as a primitive int.
        */
       public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction,
                                        long plpId, long productId, long productSizeId, long customerCostCenterId)
            throws obvatia.exceptions.ServerArchipelException;

	   public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction,
                                        long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded)
            throws obvatia.exceptions.ServerArchipelException;

  	public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction,
                                        long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded, 
										long plpCustomerDipId)
            throws obvatia.exceptions.ServerArchipelException;

	public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction,
                                        long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded, 
										long plpCustomerDipId, int customerLanguageId, boolean withVat)
            throws obvatia.exceptions.ServerArchipelException;

	public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction,
                                        long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded, 
										long plpCustomerDipId, int customerLanguageId, boolean withVat, boolean netPrice)
            throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Takes distribution point ids as a raw ArrayList and a Hashtable<String, Integer> named
	 * multipleMap, next to customer, product, size, cost-center and delVar ids. It returns a raw
	 * ArrayList.
	 */
	public java.util.ArrayList getRQAtoInvoicePerCostCenter(obvatia.dal.Transaction transaction,
									 long customerId, long productId, long productSizeId, long customerCenterId,
									 java.util.ArrayList distribPointIds, long delVarId, java.util.Hashtable<String, Integer> multipleMap)
			throws obvatia.exceptions.ServerArchipelException;
			
	public void deleteRelatedRentalQuantityAdjustments(obvatia.dal.Transaction transaction, long id)
			throws obvatia.exceptions.ServerArchipelException;

	public obvatia.bl.customer.RentalQuantityAdjustment getRentalQuantityAdjustment(obvatia.dal.Transaction transaction, long rentalQtyId)
			throws obvatia.exceptions.ServerArchipelException;			

	/**
	 * Returns a raw Hashtable. The longer overload below adds netPrice, withCancelledEmployments
	 * and extended flags, plus a raw ArrayList named employmentFeeRes.
	 */
	public Hashtable getRentAmountPerPLPCustomerPerYearWeek(obvatia.dal.Transaction transaction,
									long plpId, long productId, long productSizeId, long customerCenterId, java.sql.Date startPeriod,
									java.sql.Date finishPeriod, long customerDelPointId, boolean withVat)
	        throws obvatia.exceptions.ServerArchipelException;

	public Hashtable getRentAmountPerPLPCustomerPerYearWeek(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCenterId,
																java.sql.Date startPeriod, java.sql.Date finishPeriod, long customerDelPointId, boolean withVat, boolean netPrice, 
																boolean withCancelledEmployments, boolean extended, java.util.ArrayList employmentFeeRes)
		throws obvatia.exceptions.ServerArchipelException;

	 /**
	  * This and getRentAmountForCustomerAndProduct below take the same parameters in the same
	  * order, and both return int.
	  */
	 public int getRentAmountForProduct(obvatia.dal.Transaction transaction,
                                        long customerId, long productId, long productSizeId, long customerCostCenterId,
                                        java.sql.Date validDate)
            throws obvatia.exceptions.ServerArchipelException;

	public int getRentAmountForCustomerAndProduct(obvatia.dal.Transaction transaction,
											long customerId, long productId, long productSizeId, long customerCostCenterId,
											java.sql.Date validDate)
			throws obvatia.exceptions.ServerArchipelException;

	/**
	 * This and the not-approved variant below share one signature, a dip id and a java.sql.Date,
	 * and return nothing.
	 */
	public void updateAdjustmentDateForCancelMountingOrder(obvatia.dal.Transaction transaction, long dipId,
																java.sql.Date validDate)
	throws obvatia.exceptions.ServerArchipelException;

	public void updateAdjustmentDateForNotApprovedMountingOrder(obvatia.dal.Transaction transaction, long dipId,
																java.sql.Date validDate)
	throws obvatia.exceptions.ServerArchipelException;
	
	public java.util.ArrayList getRentalQuantitiesForConfirmMountingOrder(obvatia.dal.Transaction transaction, 
																	long mountingOrderId)
	throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Takes mounting orders as a raw ArrayList and a boolean mounting flag, and returns a raw
	 * ArrayList.
	 */
	public java.util.ArrayList getRQAForMountDismountOrder(obvatia.dal.Transaction transaction, 
														   java.util.ArrayList mountingOrders, boolean mounting)
	throws obvatia.exceptions.ServerArchipelException;

	public void updateMountingOrder(obvatia.dal.Transaction transaction, long fromId, long toId)
	throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Takes customer, mounting order product and mounting order ids, plus a java.io.FileWriter
	 * supplied by the caller. It is the only java.io type in this interface, and the method
	 * returns void.
	 */
	public void automaticBilling(obvatia.dal.Transaction transaction, long customerId, long mountingOrderProductId, long mountingOrderId, java.io.FileWriter writer)
		throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Takes startDateParams as a raw ArrayList, along with boolean flags named
	 * setAlreadyInvoicedStates and setToNullDeleted and a mountingOrderProductId.
	 */
	public java.util.ArrayList getRQAtoInvoicePerDip(obvatia.dal.Transaction transaction,
									 long customerId, long productId, long productSizeId, long customerCenterId,
									 long distribPointId, java.util.ArrayList startDateParams, boolean setAlreadyInvoicedStates, boolean setToNullDeleted, long mountingOrderProductId )
			throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Returns a single int for one mounting order product and a java.sql.Date dismount date.
	 */
	public int getRentalQuantitiesForDismounting(obvatia.dal.Transaction transaction, long mountingOrderProductId, java.sql.Date dismountDate) 
		throws obvatia.exceptions.ServerArchipelException;

	public int getRentAmountForCancellationFee(obvatia.dal.Transaction transaction, long customerDipId, long cancellationFeeId)
			throws obvatia.exceptions.ServerArchipelException;

	public void updateFutureRQA(obvatia.dal.Transaction transaction, long dipId, long currentRQAId)
		throws obvatia.exceptions.ServerArchipelException;

	public java.util.ArrayList getRQAPerPLPC(obvatia.dal.Transaction transaction,
									 long customerId, long productId, long productSizeId, long customerCenterId,
									 java.sql.Date dateFrom, java.sql.Date dateTo)
			throws obvatia.exceptions.ServerArchipelException;

	public void deleteRelatedRQAperPN(obvatia.dal.Transaction transaction, long id)
			throws obvatia.exceptions.ServerArchipelException;

	public java.util.ArrayList getCollectionForRelatedLoanBilling(obvatia.dal.Transaction transaction, obvatia.util.SelectionCriteria criteria)
			throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Takes an int languageId next to the product keys and a validDate, and returns a raw
	 * ArrayList.
	 */
	public java.util.ArrayList getCircInventoryPerProductDip(obvatia.dal.Transaction transaction,
												long customerId, long productId, long productSizeId, long customerCenterId,
												java.sql.Date validDate, int languageId)
			throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Uses the same key sequence as the seven-argument getRentAmountPerPLPCustomer, with plpcId in
	 * place of plpCustomerDipId.
	 */
	public int getOustandingLoanPerPLPCustomerForPLPC(obvatia.dal.Transaction transaction,
                                        long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded, 
										long plpcId)
            throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Returns a count as an int for a single dip id.
	 */
	public int getLineCountPerPLPDP(obvatia.dal.Transaction transaction, long dipId)
			throws obvatia.exceptions.ServerArchipelException;

}
