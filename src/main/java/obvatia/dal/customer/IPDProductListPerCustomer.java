/*
 * Persistence contract for ProductListPerCustomer, whose lookups identify a customer's product by
 * product, size definition and finishing method, mostly on a date. getProductListPerCustomer and
 * getFirstActiveProductListPerCustomer each come in several overloads that differ in date type and
 * extra arguments. Other calls disable soil counting for a PlantProcess, read a self-payment int,
 * collect rows for several Customer objects and a Plant, and run testAllPrices.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.plant.Plant;
import obvatia.bl.customer.Customer;
import java.util.List;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductListPerCustomer extends IPersistenceDelegate<ProductListPerCustomer> {

	void disableSoilCountPerProduct(Transaction trans, PlantProcess plantprocess) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Transaction trans, java.sql.Date today, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	void testAllPrices(Transaction trans) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Transaction trans, java.util.Date wolExpectedDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int p6, boolean p7, boolean p8) throws ServerArchipelException;

	ProductListPerCustomer getFirstActiveProductListPerCustomer(Transaction trans, long customerID, long productID, int p3, long sizeDefinitionID, long finishingMethodID, java.sql.Date onDate) throws ServerArchipelException;

	int getPLPCSelfPayment(Transaction trans, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * Its arguments are named only p1 to p6, and unlike the int p3 overload above, its third
	 * argument is a long. A call passing an int third argument therefore resolves to that more
	 * specific int overload, not to this one.
	 */
	ProductListPerCustomer getFirstActiveProductListPerCustomer(Transaction trans, long p1, long p2, long p3, long p4, long p5, java.sql.Date p6) throws ServerArchipelException;

	ArrayList<ProductListPerCustomer> getAllCustomerPlpcForRA(Transaction trans, List<Customer> customers, Plant plant) throws ServerArchipelException;

	ProductListPerCustomer getFirstActiveProductListPerCustomer(Transaction trans, long customerID, long productID, int p3, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
}
