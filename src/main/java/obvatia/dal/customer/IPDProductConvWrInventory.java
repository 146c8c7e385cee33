/*
 * Child persistence contract, through IPDPOChild, for the ProductConvWrInventory rows of a
 * ProductConversion. It loads them with wearer details, checks for outstanding work orders and for
 * wearer inventory changes on phase-in products, and lists the phase-in wearer inventory ids of a
 * conversion.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.customer.ProductConversion;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConvWrInventory extends IPDPOChild<ProductConvWrInventory> {

	ArrayList loadAllIncludingWearerDetails(Transaction trans, ProductConversion productConversion)
			throws ServerArchipelException;

	boolean hasOutstandingWorkOrdersForPhaseInProduct(Transaction trans, ProductConversion productConversion)
			throws ServerArchipelException;

	boolean existsWearerInventoryChanesForPhaseInProducts(Transaction trans, long productConversionID)
			throws ServerArchipelException;

	ArrayList<Long> getAllPhaseInWearerInventoriesForProductConversion(Transaction trans, long productConversionID)
			throws ServerArchipelException;
}
