/*
 * Persistence contract for PaymentTerms with only the generic IPersistenceDelegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPaymentTerms extends IPersistenceDelegate<PaymentTerms> {
}
