/*
 * Answers the CUSTOMER function: execute returns either every customer or the one whose number
 * matches the request, and convertToXML writes them as CUSTOMER items with ID, number and name.
 * findCustomer is static so the department, distribution point, product and soil transfer
 * functions reuse it to resolve the request's customer, refusing an unknown number with ABS001.
 */
package obvatia.bl.webservice.process;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import obvatia.bl.customer.Customer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceItem;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceRequest;

/**
 * CUSTOMER: the customer with the requested number, or all customers when no number is given.
 */
public class ProcessCustomer extends WebServiceProcess {

	/**
	 * Not assigned in this class; the DependencyInjector call in the constructor must supply it
	 * before execute runs.
	 */
	private IPDCustomer pdCustomer;

	public ProcessCustomer() {
		DependencyInjector.injectDependencies(this);
	}

	@Override
	protected String execute(Session session, Transaction trans, ABSServiceRequest request,
			ProxyCallbackProgressListener proxyPL) throws Exception {
		List<Customer> customers;
		// A null or blank number selects all customers; otherwise findCustomer returns the match
		// as a one-item list or throws ABS001, so an unknown number never yields an empty answer.
		if (request.getCustomerNumber() == null || request.getCustomerNumber().trim().length() == 0) {
			customers = getAllCustomers(pdCustomer, trans);
		} else {
			customers = new ArrayList<Customer>();
			customers.add(findCustomer(pdCustomer, trans, request.getCustomerNumber()));
		}
		return convertToXML(customers);
	}

	static List<Customer> getAllCustomers(IPDCustomer pdCustomer, Transaction trans) throws ServerArchipelException {
		List<Customer> customers = new ArrayList<Customer>();
		// An empty SelectionCriteria is passed, and every returned element is cast to Customer.
		for (Object o : pdCustomer.getCollection(trans, new SelectionCriteria())) {
			customers.add((Customer) o);
		}
		return customers;
	}

	/**
	 * @throws ABSWebServiceException ABS001 when no customer has the number
	 */
	static Customer findCustomer(IPDCustomer pdCustomer, Transaction trans, String customerNumber)
			throws ServerArchipelException, ABSWebServiceException {
		// The number is trimmed and compared as text with String.valueOf of each customer number,
		// so ' 42 ' matches number 42; the first match in collection order wins, and a blank
		// number is refused with ABS006 before anything is loaded.
		String number = required(customerNumber, "CustomerNumber");
		for (Customer customer : getAllCustomers(pdCustomer, trans)) {
			if (number.equals(String.valueOf(customer.getNumber()))) {
				return customer;
			}
		}
		throw new ABSWebServiceException("ABS001", "", " " + number);
	}

	public static String convertToXML(List<Customer> customers) throws JAXBException {
		List<ABSServiceItem> items = new ArrayList<ABSServiceItem>();
		for (Customer customer : customers) {
			items.add(newItem(customer.getID(), customer.getNumber(), customer.getName(), null));
		}
		return listToXML("CUSTOMER", items, false);
	}

	/**
	 * Gives a CUSTOMER list with no items, since listToXML adds nothing for a null list.
	 */
	public static String convertNULLToXML() throws JAXBException {
		return listToXML("CUSTOMER", null, false);
	}
}
