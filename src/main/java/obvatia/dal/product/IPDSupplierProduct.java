package obvatia.dal.product;

import obvatia.bl.product.SupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSupplierProduct extends IPersistenceDelegate<SupplierProduct> {

	/**
	 * The supplier's product for the product and size, or null.
	 */
	SupplierProduct getSupplierProductForSuppProdSize(Transaction trans, long supplierID, long productID, long sizeID)
			throws ServerArchipelException;
}
