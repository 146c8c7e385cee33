/*
 * Answers the DISTRIBUTIONPOINT function by narrowing step by step: the request's customer, then
 * its departments, optionally those with one department number, then the distribution points
 * linked to the remaining departments. getDistributionPoints is static and is also used by
 * ProcessTransferSoil to look up a point by number among a customer's points. A department number
 * that matches none of the customer's departments is refused with ABS002.
 */
package obvatia.bl.webservice.process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceItem;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceRequest;

/**
 * DISTRIBUTIONPOINT: the distribution points of the requested customer, or of one of its
 * departments when a department number is given.
 */
public class ProcessDistributionPoint extends WebServiceProcess {

	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;

	public ProcessDistributionPoint() {
		DependencyInjector.injectDependencies(this);
	}

	@Override
	protected String execute(Session session, Transaction trans, ABSServiceRequest request,
			ProxyCallbackProgressListener proxyPL) throws Exception {
		Customer customer = ProcessCustomer.findCustomer(pdCustomer, trans, request.getCustomerNumber());
		List<Department> departments = ProcessDepartment.getDepartments(pdDepartment, trans, customer);
		String departmentNumber = request.getDepartmentNumber();
		// Department numbers are compared trimmed against String.valueOf of each number, and every
		// match is kept, so duplicate numbers select several departments. Example: with
		// departments 10 and 20, a request for '20' answers only department 20's points.
		if (departmentNumber != null && departmentNumber.trim().length() > 0) {
			List<Department> selected = new ArrayList<Department>();
			for (Department department : departments) {
				if (departmentNumber.trim().equals(String.valueOf(department.getNumber()))) {
					selected.add(department);
				}
			}
			// Checked so an unknown department number is refused rather than answered with an
			// empty list.
			if (selected.isEmpty()) {
				throw new ABSWebServiceException("ABS002", "", " " + departmentNumber.trim());
			}
			departments = selected;
		}
		return convertToXML(getDistributionPoints(pdDistributionPoint, trans, departments), false);
	}

	static List<DistributionPoint> getDistributionPoints(IPDDistributionPoint pdDistributionPoint, Transaction trans,
			List<Department> departments) throws ServerArchipelException {
		// Keyed by department ID so each distribution point is tested with one containsKey instead
		// of a scan of the department list; an empty department list yields no points.
		HashMap<Long, Department> departmentsByID = new HashMap<Long, Department>();
		for (Department department : departments) {
			departmentsByID.put(department.getID(), department);
		}
		List<DistributionPoint> distributionPoints = new ArrayList<DistributionPoint>();
		for (Object o : pdDistributionPoint.getCollection(trans, new SelectionCriteria())) {
			DistributionPoint dp = (DistributionPoint) o;
			// Points with no department are skipped; the result keeps the order of the loaded
			// collection.
			if (dp.getDepartment() != null && departmentsByID.containsKey(dp.getDepartment().getID())) {
				distributionPoints.add(dp);
			}
		}
		return distributionPoints;
	}

	public static String convertToXML(List<DistributionPoint> distributionPoints, boolean formatted) throws JAXBException {
		List<ABSServiceItem> items = new ArrayList<ABSServiceItem>();
		if (distributionPoints != null) {
			for (DistributionPoint dp : distributionPoints) {
				// The item number is the distribution point number; no parent number is set.
				items.add(newItem(dp.getID(), dp.getDistributionPointNumber(), dp.getDescription(), null));
			}
		}
		return listToXML("DISTRIBUTIONPOINT", items, formatted);
	}
}
