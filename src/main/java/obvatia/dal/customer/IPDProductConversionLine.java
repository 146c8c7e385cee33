package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionLine extends IPersistenceDelegate<ProductConversionLine> {

	/**
	 * The conversion line whose source is the given product list per customer; productConversionID -1 takes any
	 * conversion. Null when there is none.
	 */
	ProductConversionLine getProductLineToConvertTo(Transaction trans, long sourcePLPCID, long productConversionID)
			throws ServerArchipelException;
}
