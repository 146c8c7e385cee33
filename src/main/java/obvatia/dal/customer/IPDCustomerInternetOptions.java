/*
 * Declares a single boolean existence check for CustomerInternetOptions keyed by customer id, on
 * top of the generic persistence delegate.
 */
package obvatia.dal.customer;

public interface IPDCustomerInternetOptions extends obvatia.dal.IPersistenceDelegate<obvatia.bl.customer.CustomerInternetOptions>{

    public boolean existsInternetOptionsForCustomer(obvatia.dal.Transaction transaction, long customerId)
            throws obvatia.exceptions.ServerArchipelException;

}
