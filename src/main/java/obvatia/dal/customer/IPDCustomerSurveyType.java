/*
 * Persistence contract for CustomerSurveyType, adding one boolean check of whether a customer has
 * a survey type on a date, with a flag to count active ones only.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSurveyType extends IPersistenceDelegate<CustomerSurveyType> {

	boolean hasCustSurveyTypeforCustomer(Transaction trans, long customerID, Date date, boolean activeOnly) throws ServerArchipelException;
}
