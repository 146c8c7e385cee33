/*
 * Child persistence contract for the ProductConversionCPL rows of a ProductConversion. It adds a
 * grid loader, two existence checks on phase-in products (RQA and SDL amount) keyed by conversion
 * id, and a list of the conversion's phase-in PLDP ids.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionCPL extends IPDPOChild<ProductConversionCPL> {

	ArrayList loadAllForPCCPLGrid(Transaction trans, ProductConversion productConversion) throws ServerArchipelException;

	boolean existsRQAForPhaseInProducts(Transaction trans, long productConversionID) throws ServerArchipelException;

	boolean existsSDLAmountForPhaseInProducts(Transaction trans, long productConversionID) throws ServerArchipelException;

	ArrayList<Long> getAllPhaseInPLDPsForProductConversion(Transaction trans, long productConversionID)
			throws ServerArchipelException;
}
