/*
 * Read-only queries per client over unique residential item products: delayed products, product
 * info, every item product for one product, and every unique residential item, each returned as a
 * raw ArrayList.
 */
package obvatia.dal.pwb;

import java.util.ArrayList;

import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueResidentialItemProduct extends IPersistenceDelegate<UniqueResidentialItemProduct> {

	ArrayList getDelayedProducts(Transaction trans, long clientID) throws ServerArchipelException;

	ArrayList getProductsInfoPerClient(Transaction trans, long clientID) throws ServerArchipelException;

	ArrayList getAllUniqueResidentialItemProducts(Transaction trans, long clientID, long productID) throws ServerArchipelException;

	ArrayList getAllUniqueResidentialItems(Transaction trans, long clientID) throws ServerArchipelException;
}
