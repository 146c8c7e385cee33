/*
 * Declares the persistence contract for EmblemTemplate, with one bulk query driven by a list of
 * customers.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
import obvatia.bl.customer.Customer;
import java.util.List;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.dal.IPersistenceDelegate;

public interface IPDEmblemTemplate extends IPersistenceDelegate<EmblemTemplate> {

	/**
	 * Takes the customers as any List but returns a concrete ArrayList typed to EmblemTemplate.
	 */
	ArrayList<EmblemTemplate> getAllEmblemTemplatesForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;
}
