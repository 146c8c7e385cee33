/*
 * Declares the Country lookups reached through a persistence delegate typed on Country. These are
 * taxable-country queries (with no key, by country id, or by customer), plain country lookups by
 * customer, and a country id by plant. Every method takes a Transaction first and declares the
 * checked ServerArchipelException, so callers must catch or propagate it.
 */
package obvatia.dal.customer;

public interface IPDCountry extends obvatia.dal.IPersistenceDelegate<obvatia.bl.customer.Country> {

    /**
     * First of three getTaxableCountry overloads. This one takes only the Transaction; the next
     * two add a countryId and then a boolean exclude flag.
     */
    public obvatia.bl.customer.Country getTaxableCountry(obvatia.dal.Transaction transaction)
        throws obvatia.exceptions.ServerArchipelException;

    public obvatia.bl.customer.Country getTaxableCountry(obvatia.dal.Transaction transaction, long countryId)
        throws obvatia.exceptions.ServerArchipelException;

    public obvatia.bl.customer.Country getTaxableCountry(obvatia.dal.Transaction transaction, long countryId, boolean exclude)
        throws obvatia.exceptions.ServerArchipelException;

    public obvatia.bl.customer.Country getTaxableCountryOfCustomer(obvatia.dal.Transaction transaction, long customerId)
        throws obvatia.exceptions.ServerArchipelException;

    public obvatia.bl.customer.Country getCountryForCustomerBU(obvatia.dal.Transaction transaction, long customerID)
        throws obvatia.exceptions.ServerArchipelException;

    public obvatia.bl.customer.Country getCountryOfCustomer(obvatia.dal.Transaction transaction, long customerId)
        throws obvatia.exceptions.ServerArchipelException;

    /**
     * Returns a primitive long rather than a Country, so a missing plant cannot be reported as
     * null.
     */
    public long getCountryIdForPlant(obvatia.dal.Transaction transaction, long plantId)
        throws obvatia.exceptions.ServerArchipelException;

}
