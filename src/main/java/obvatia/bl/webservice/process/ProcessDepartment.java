/*
 * Answers the DEPARTMENT function: execute resolves the request's customer through
 * ProcessCustomer.findCustomer, getDepartments keeps the departments linked to that customer, and
 * convertToXML writes them as DEPARTMENT items. getDepartments is static so
 * ProcessDistributionPoint and ProcessTransferSoil reuse it.
 */
package obvatia.bl.webservice.process;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceItem;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceRequest;

/**
 * DEPARTMENT: the departments of the requested customer.
 */
public class ProcessDepartment extends WebServiceProcess {

	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;

	public ProcessDepartment() {
		DependencyInjector.injectDependencies(this);
	}

	@Override
	protected String execute(Session session, Transaction trans, ABSServiceRequest request,
			ProxyCallbackProgressListener proxyPL) throws Exception {
		// A missing customer number is refused with ABS006 and an unknown one with ABS001; a
		// customer with no departments gives an empty list, not an error.
		Customer customer = ProcessCustomer.findCustomer(pdCustomer, trans, request.getCustomerNumber());
		return convertToXML(getDepartments(pdDepartment, trans, customer), false);
	}

	static List<Department> getDepartments(IPDDepartment pdDepartment, Transaction trans, Customer customer)
			throws ServerArchipelException {
		List<Department> departments = new ArrayList<Department>();
		// Loads every department and filters in memory by customer ID; departments with no
		// customer are skipped, and the result keeps collection order.
		for (Object o : pdDepartment.getCollection(trans, new SelectionCriteria())) {
			Department department = (Department) o;
			if (department.getCustomer() != null && department.getCustomer().getID() == customer.getID()) {
				departments.add(department);
			}
		}
		return departments;
	}

	public static String convertToXML(List<Department> departments, boolean formatted) throws JAXBException {
		List<ABSServiceItem> items = new ArrayList<ABSServiceItem>();
		// A null list writes a DEPARTMENT element with no items; each item carries the
		// department's ID, number and description and no parent number.
		if (departments != null) {
			for (Department department : departments) {
				items.add(newItem(department.getID(), department.getNumber(), department.getDescription(), null));
			}
		}
		return listToXML("DEPARTMENT", items, formatted);
	}
}
