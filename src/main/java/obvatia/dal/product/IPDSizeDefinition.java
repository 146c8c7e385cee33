package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeDefinition extends IPersistenceDelegate<SizeDefinition> {

	/**
	 * The id of the size "*" that stands for every size.
	 */
	long getSizeStarID(Transaction trans) throws ServerArchipelException;

	/**
	 * The description of the size behind the size definition link in the language, or null.
	 */
	String getDescription(Transaction trans, long sizeDefinitionLinkID, long languageID) throws ServerArchipelException;

	ArrayList getAllSizesForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;
}
