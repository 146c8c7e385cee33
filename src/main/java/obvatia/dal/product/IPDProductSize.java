package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.ProductSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSize extends IPersistenceDelegate<ProductSize> {

	/**
	 * The bundle size set for the product and size, 0 when none is set.
	 */
	int getBundleSize(Transaction trans, long productID, long sizeID) throws ServerArchipelException;

	/**
	 * The standard size of the product for the given size, or null.
	 */
	ProductSize getStandardSizeForProductSize(Transaction trans, long productID, long sizeID) throws ServerArchipelException;

	ArrayList getAllProductSizesForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;
}
