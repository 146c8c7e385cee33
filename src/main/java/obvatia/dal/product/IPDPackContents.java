package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.product.PackContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPackContents extends IPersistenceDelegate<PackContents> {

	/**
	 * The contents (product, size, finishing method, amount) of the pack product valid on date.
	 */
	ArrayList getAggregateContent(Transaction trans, long packProductID, Date date) throws ServerArchipelException;
}
