/*
 * Child persistence contract for ProductConversionSize. One call loads the size row for a
 * conversion and source size; the other returns the target size id and also takes a wearer
 * inventory id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionSize extends IPDPOChild<ProductConversionSize> {

	ProductConversionSize getProductConversionSize(Transaction trans, long productConversionID, long sourceSizeID)
			throws ServerArchipelException;

	long getSizeToConvertTo(Transaction trans, long productConversionID, long sourceSizeID, long wearerInventoryID)
			throws ServerArchipelException;
}
