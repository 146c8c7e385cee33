package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;
import java.util.List;

public interface IPDProductConversion extends obvatia.dal.IPersistenceDelegate<obvatia.bl.customer.ProductConversion> {

    /**
     * The String and String[] overloads share a name. A bare null argument is ambiguous between
     * them and does not compile without a cast.
     */
    public String checkCustomerPriceForProductSize(Transaction trans, String productSize, long plpId, long productId, long contractHeaderId, boolean isIssue)
            throws ServerArchipelException;

    public String checkCustomerPriceForProductSize(Transaction trans, String[] productSize, long plpId, long productId, long contractHeaderId, boolean isIssue)
            throws ServerArchipelException;

    /**
     * Same String versus String[] pairing as checkCustomerPriceForProductSize, so a bare null here
     * also needs a cast. Both forms return a String.
     */
    public String checkCustomerPriceForPlpc(Transaction trans, String productSizes, long contractHeaderId, boolean isIssue)
            throws ServerArchipelException;

    public String checkCustomerPriceForPlpc(Transaction trans, String[] productSizes, long contractHeaderId, boolean isIssue)
        throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers cast each element.
	 */
	public java.util.ArrayList getAllPrices(obvatia.dal.Transaction trans, int branchLanguage, long customerId, long customerDelPointId, long customerCenterId, long orgUnitId)
			throws obvatia.exceptions.ServerArchipelException;

    public void deleteNewConversions(obvatia.dal.Transaction trans) throws obvatia.exceptions.ServerArchipelException;

    public void updatePhaseOutProductConversion(obvatia.dal.Transaction trans, long newId, long oldId) throws obvatia.exceptions.ServerArchipelException;

    public long getPhaseOutProductConversion(obvatia.dal.Transaction trans, long customerId, long procductSizeId) throws obvatia.exceptions.ServerArchipelException;

    public List<ProductConversion> getProductConversion(Transaction trans, long plpcId, long productId, long productSizeId)
            throws obvatia.exceptions.ServerArchipelException;

    public boolean existsProductConversion(Transaction trans, long plpcId, long productId, long productSizeId)
            throws ServerArchipelException;

    /**
     * Seven-argument overload keyed by a from and to customer and distribution point pair, unlike
     * the four-argument plpc form. It is declared without public but is still implicitly public.
     */
    boolean existsProductConversion(
            obvatia.dal.Transaction transaction, long customerIdFrom,
            long distribPointIdFrom, long customerIdTo, long distribPointIdTo,
            long productId, long productSizeId)
            throws obvatia.exceptions.ServerArchipelException;

    public ProductConversion getProductConversionForWearerInventory(
            obvatia.dal.Transaction transaction, long plpcId, long productId)
            throws obvatia.exceptions.ServerArchipelException;

    /**
     * Same lookup as the two-id overload plus a forIn flag. Declared without public, which changes
     * nothing in an interface.
     */
    ProductConversion getProductConversionForWearerInventory(
            obvatia.dal.Transaction transaction, long plpcId, long productId, boolean forIn)
            throws obvatia.exceptions.ServerArchipelException;

    /**
     * Returns a count as a primitive int, never null.
     */
    public int getNumberOfDependentRecords (obvatia.dal.Transaction transaction,
                                                obvatia.bl.customer.ProductListPerCustomer plpc)
        throws obvatia.exceptions.ServerArchipelException;

	/**
	 * Takes a raw HashMap, so key and value types are not checked at compile time.
	 */
	public java.util.ArrayList loadInfoForAllProdConversions(obvatia.dal.Transaction transaction, HashMap prodSize)
			throws obvatia.exceptions.ServerArchipelException;
    
    public obvatia.dto.product.DTOProductConversion getProductConversionDTO(obvatia.dal.Transaction transaction,
                                                                                    long productId, long productSizeId,
                                                                                    boolean forWearerInventory,
                                                                                    long plpcId)
        throws obvatia.exceptions.ServerArchipelException;

	public boolean checkProductConversionForMoveWearerEmployment(Transaction trans, long plpcId, long productId)
            throws obvatia.exceptions.ServerArchipelException;

    /**
     * productSize is a long id here, while the checkCustomerPrice methods take sizes as Strings.
     */
    public ProductConversion getProductConversionWO(
		    obvatia.dal.Transaction trans, long productId, long productSize, long distribPointId)
		    throws ServerArchipelException;

    public ProductConversion getProductConversionForMoveWearer(
            Transaction transaction, long plpcId, long productId,
            int productTypeId, boolean forInv)
            throws obvatia.exceptions.ServerArchipelException;

    public ProductConversionSize getProductConversionForIssue(Transaction trans, long plpcOld, long productOldId,
                                                   long plpcNew,
                                                   long productNewId,
                                                   int productTypeId,
                                                   boolean forWO)
            throws ServerArchipelException;

    public ProductConversionSize getProductConversionForIssueSubstitute(Transaction trans,
			long vliPlpcId, int productTypeId)
            throws ServerArchipelException;

    ProductConversionSize getProductConversionForLinen(
            Transaction transaction, long productId)
            throws ServerArchipelException;
    ProductConversionSize getProductConversionForGarment(
            Transaction transaction, long productId)
            throws ServerArchipelException;
    public java.util.ArrayList getPhaseOutDestinationProdSizeFM(obvatia.dal.Transaction transaction,
                                             long customerId,
                                             long contractHeaderId,
                                             long productSizeId,
                                             long productId)
            throws obvatia.exceptions.ServerArchipelException;
}
