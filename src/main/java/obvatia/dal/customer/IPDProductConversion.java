/*
 * Declares ProductConversion data access. It covers customer-price checks against named tables,
 * conversion lookups and existence checks by customer and source/destination product, and
 * phase-out conversion handling. It also counts dependent records for a ProductListPerCustomer and
 * gives conversion-size lookups for work order lines. Results come back as ProductConversion,
 * ProductConversionSize, a DTOProductConversion, raw ArrayLists or primitives. Every method takes
 * a Transaction and declares the checked ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;
import java.util.List;

public interface IPDProductConversion extends obvatia.dal.IPersistenceDelegate<obvatia.bl.customer.ProductConversion> {

    /**
     * Returns a String rather than a boolean, and the table to check is passed in by name. The
     * overload below takes an array of table names instead of one.
     */
    public String checkCustomerPriceForProductSize(Transaction trans, String tableToCheck, long customerId, long productId, long sizeId, boolean checkToExist)
            throws ServerArchipelException;

    public String checkCustomerPriceForProductSize(Transaction trans, String[] tablesToCheck, long customerId, long productId, long sizeId, boolean checkToExist)
            throws ServerArchipelException;

    /**
     * Same single-name versus array pairing as checkCustomerPriceForProductSize, but keyed by one
     * plpcId instead of customer, product and size ids.
     */
    public String checkCustomerPriceForPlpc(Transaction trans, String tableToCheck, long plpcId, boolean checkToExist)
            throws ServerArchipelException;

    public String checkCustomerPriceForPlpc(Transaction trans, String[] tablesToCheck, long plpcId, boolean checkToExist)
        throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList chosen by an int priceType plus plpc, customer, product and size
	 * ids, so callers get unchecked elements.
	 */
	public java.util.ArrayList getAllPrices(obvatia.dal.Transaction trans, int priceType, long plpcId, long customerId, long productId, long sizeId)
			throws obvatia.exceptions.ServerArchipelException;

    public void deleteNewConversions(obvatia.dal.Transaction trans) throws obvatia.exceptions.ServerArchipelException;

    /**
     * Takes an old and a new phase-out conversion id. The getter below returns such an id as a
     * primitive long for a customer and source product.
     */
    public void updatePhaseOutProductConversion(obvatia.dal.Transaction trans, long oldPhaseOutProductConversionId, long newPhaseOutProductConversionId) throws obvatia.exceptions.ServerArchipelException;

    public long getPhaseOutProductConversion(obvatia.dal.Transaction trans, long customerId, long sourceProductId) throws obvatia.exceptions.ServerArchipelException;

    /**
     * Returns a List, so more than one conversion can come back for the same customer, source and
     * destination product ids. existsProductConversion below takes the same keys and returns a
     * boolean.
     */
    public List<ProductConversion> getProductConversion(Transaction trans, long customerId, long sourceProductId, long destinationProductId)
            throws obvatia.exceptions.ServerArchipelException;

    public boolean existsProductConversion(Transaction trans, long customerId, long sourceProductId, long destinationProductId)
            throws ServerArchipelException;

    /**
     * Seven-argument overload that adds size definitions and a wearer inventory to the
     * four-argument form. It is declared without public but is still implicitly public.
     */
    boolean existsProductConversion(
            obvatia.dal.Transaction transaction, long customerId,
            long sourceProductId, long destinationProductId, long sourceSizeDefId,
            long destinationSizeDefId, long wearerInvId)
            throws obvatia.exceptions.ServerArchipelException;

    public ProductConversion getProductConversionForWearerInventory(
            obvatia.dal.Transaction transaction, long wearerInventoryID, long sizestarID)
            throws obvatia.exceptions.ServerArchipelException;

    /**
     * Same lookup as the two-id overload plus a destination flag. Declared without public, which changes
     * nothing in an interface.
     */
    ProductConversion getProductConversionForWearerInventory(
            obvatia.dal.Transaction transaction, long wearerInventoryID, long sizestarID, boolean destination)
            throws obvatia.exceptions.ServerArchipelException;

    /**
     * Returns an int count for a ProductListPerCustomer passed as an object rather than by id.
     */
    public int getNumberOfDependentRecords (obvatia.dal.Transaction transaction,
                                                obvatia.bl.customer.ProductListPerCustomer plpc)
        throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Takes a raw HashMap and returns a raw ArrayList, so key, value and element types are not
	 * checked at compile time.
	 */
	public java.util.ArrayList loadInfoForAllProdConversions(obvatia.dal.Transaction transaction, HashMap allProdConv)
			throws obvatia.exceptions.ServerArchipelException;
    
    /**
     * Returns a DTO from the product DTO package rather than a ProductConversion, and takes an
     * addMode flag and a distribution point id.
     */
    public obvatia.dto.product.DTOProductConversion getProductConversionDTO(obvatia.dal.Transaction transaction,
                                                                                    long customerID, long productID,
                                                                                    boolean addMode,
                                                                                    long distributionPointId)
        throws obvatia.exceptions.ServerArchipelException;

	public boolean checkProductConversionForMoveWearerEmployment(Transaction trans, long customerID, long wearerEmploymentID)
            throws obvatia.exceptions.ServerArchipelException;

    public ProductConversion getProductConversionWO(
		    obvatia.dal.Transaction trans, long customerID, long productID, long workorderID)
		    throws ServerArchipelException;

    public ProductConversion getProductConversionForMoveWearer(
            Transaction transaction, long customerID, long productID,
            int checkDate, boolean checkSource)
            throws obvatia.exceptions.ServerArchipelException;

    /**
     * Returns ProductConversionSize, as do the substitute, linen and garment lookups below.
     * checkDate is passed as an int, not as a date type.
     */
    public ProductConversionSize getProductConversionForIssue(Transaction trans, long customerID, long sourceProductID,
                                                   long wearerInventoryID,
                                                   long sourceSizeDefinitionID,
                                                   int checkDate,
                                                   boolean checkSource)
            throws ServerArchipelException;

    public ProductConversionSize getProductConversionForIssueSubstitute(Transaction trans,
			long workorderlineId, int checkDate)
            throws ServerArchipelException;

    /**
     * Declared without public, like the garment variant below. Both take only a Transaction and a
     * work order line id.
     */
    ProductConversionSize getProductConversionForLinen(
            Transaction transaction, long workorderlineId)
            throws ServerArchipelException;
    ProductConversionSize getProductConversionForGarment(
            Transaction transaction, long workorderlineId)
            throws ServerArchipelException;
    /**
     * Returns a raw ArrayList for a source product, size definition, finMethodID and product
     * conversion id.
     */
    public java.util.ArrayList getPhaseOutDestinationProdSizeFM(obvatia.dal.Transaction transaction,
                                             long sourceProductID,
                                             long sizeDefID,
                                             long finMethodID,
                                             long prodConvID)
            throws obvatia.exceptions.ServerArchipelException;
}
