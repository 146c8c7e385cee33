/*
 * Copies a Customer's id, number and name into a new DTOCustomer, and returns null for a null
 * customer instead of failing.
 */
package obvatia.dto.customer;

import obvatia.bl.customer.Customer;

public class DTOCustomerAssembler {

	public static DTOCustomer createDTOCustomer(Customer customer) {
		if (customer == null) {
			return null;
		}
		DTOCustomer dto = new DTOCustomer(customer.getID());
		dto.setNumber(customer.getNumber());
		dto.setName(customer.getName());
		return dto;
	}
}
