/*
 * Persistence contract for Product that adds product, business unit and linen assistant lookups to
 * IPersistenceDelegate, each within the caller's Transaction. getInvoiceBusinessUnit has two
 * overloads, and the longer one adds loadFull and mustExist flags.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Customer;
import java.util.List;
import obvatia.dto.la.LAProductDTO;
import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProduct extends IPersistenceDelegate<Product> {

	ArrayList getAllBundleProducts(Transaction trans, long customerID, long productID, String shortDesc, boolean distinct) throws ServerArchipelException;

	int getTypeOfMerchandise(Transaction trans, long productID) throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnit(Transaction trans, long customerID, long pID) throws ServerArchipelException;

	boolean isRecordPassiveStock(Transaction trans, long productID) throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnit(Transaction trans, long customerID, long productID, boolean loadFull, boolean mustExist) throws ServerArchipelException;

	/**
	 * The product, size and finishing method behind the product ID a linen assistant sends, or null.
	 */
	obvatia.dto.la.LAProductDTO getProductForLACustomerProduct(Transaction trans, long customerProductID) throws ServerArchipelException;

	/**
	 * Returns a typed list of LAProductDTO, unlike the raw ArrayList that getAllBundleProducts
	 * returns.
	 */
	ArrayList<LAProductDTO> getProductDataForLA(Transaction trans, long webUserID, long customerID) throws ServerArchipelException;

	ArrayList<Product> getAllProductsPerForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;
}
