package obvatia.dal.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContactPerson extends IPersistenceDelegate<ContactPerson> {

}
