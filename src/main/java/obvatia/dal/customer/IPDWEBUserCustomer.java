/*
 * Child persistence contract for WEBUserCustomer. It removes one or all departments from a web
 * user customer id and checks whether a web user has departments for a customer. It also answers
 * isWebUserCustDefaultInvoicedProcessedbyBU for a customer and plant, lists a user's customers as
 * LA or GA DTOs, and returns related Customer objects with a master account flag.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWEBUserCustomer extends IPDPOChild<WEBUserCustomer> {

	void removeDepartment(Transaction trans, long webUserCustomerID, long departmentID) throws ServerArchipelException;

	void removeAllDepartments(Transaction trans, long webUserCustomerID) throws ServerArchipelException;

	boolean hasWEBUserDepartments(Transaction trans, long webUserID, long customerID) throws ServerArchipelException;

	boolean isWebUserCustDefaultInvoicedProcessedbyBU(Transaction trans, long customerID, long plantID) throws ServerArchipelException;

	ArrayList<LACustomerDTO> getWebUserCustomersForLA(Transaction trans, long webUserID) throws ServerArchipelException;

	ArrayList<GACustomerDTO> getWebUserCustomersForGA(Transaction trans, long webUserID) throws ServerArchipelException;

	ArrayList<Customer> getAllCustomersRelated(Transaction trans, long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException;
}
