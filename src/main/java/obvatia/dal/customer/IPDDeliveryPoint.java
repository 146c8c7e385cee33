/*
 * Declares DeliveryPoint data access as a child-object delegate typed on DeliveryPoint. Lookups
 * are keyed by customer, main customer, distribution point, delivery-point code or web user. The
 * writes cover GPS coordinates from a RouteTransaction, contact-person replacement and
 * inactivating container usage reports. Every method except the two getInfoCollection overloads
 * takes a Transaction first, and all of them declare the checked ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.Transaction;
import obvatia.dto.ra.DeliveryPointDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDDeliveryPoint extends obvatia.dal.IPDPOChild<obvatia.bl.customer.DeliveryPoint> {
    
    /**
     * Returns a raw ArrayList, so elements are unchecked and callers must cast. The overload below
     * returns ArrayList<DeliveryPoint> and adds a withoutRouteStops flag.
     */
    public java.util.ArrayList getInfoCollection(long customerID, String activeYN)
            throws obvatia.exceptions.ServerArchipelException;

    public java.util.ArrayList<DeliveryPoint> getInfoCollection(long customerID, String activeYN, boolean withoutRouteStops)
	        throws obvatia.exceptions.ServerArchipelException;

    public void loadMainCustomerInfo(Transaction  transaction, DeliveryPoint deliveryPoint)
	        throws obvatia.exceptions.ServerArchipelException;

    public ArrayList<DeliveryPoint> getCollectionForMainCustomerDeliveryPoints(Transaction transaction, long mainCustomerId, SelectionCriteria criteria)
            throws obvatia.exceptions.ServerArchipelException;

    public java.util.ArrayList getDeliveryPointsForContainerStickerInAdvance(obvatia.dal.Transaction transaction,
                                            long customerID, long deliverypointID, long stopID,
                                            long distributionPointID, long departmentId)
            throws obvatia.exceptions.ServerArchipelException;
  
	public java.util.ArrayList getDeliveryPointOverview(obvatia.dal.Transaction trans, long customerNumber, int custType)
            throws obvatia.exceptions.ServerArchipelException;

    public boolean existsDeliveryPointOverview(obvatia.dal.Transaction trans, long customerNumber, int custType)
            throws obvatia.exceptions.ServerArchipelException;
	
	/**
	 * Returns a long rather than a boolean for a customer id and a delivery-point code string. It
	 * is the only method here whose name starts with a capital letter.
	 */
	public long ExistsDeliveryPoint (Transaction trans, long custID, String dpCode)
        throws ServerArchipelException;

    public DeliveryPoint getDeliveryPointForRoutePlanningInfoExport(Transaction transaction, long customerID)
            throws ServerArchipelException;

    /**
     * Declared without public, which changes nothing in an interface: the method is still public
     * and abstract.
     */
    DeliveryPoint getFirstDEliveryPoint(Transaction transaction,
            long customerId) throws ServerArchipelException;


        public java.util.ArrayList getMainCustDelPointForDelPoint(obvatia.dal.Transaction transaction,
                                            long delPointID, String activeYN)
            throws obvatia.exceptions.ServerArchipelException;
    public java.util.ArrayList getDeliveryPointForWebCustomer(obvatia.dal.Transaction transaction,
                                            long custID, long webUserId)
            throws obvatia.exceptions.ServerArchipelException;

    public DeliveryPoint getDeliveryPointForDistribPoint(Transaction transaction, long distribPointId)
            throws ServerArchipelException;

    /**
     * Also declared without public. It takes two contact-person ids and returns nothing.
     */
    void updateDeliveryPointForReplacedPerson(Transaction transaction,
            long contactPersonID, long replaceContactPersonID) throws ServerArchipelException;

    /**
     * Takes a delivery-point id and a customer id together with a RouteTransaction, the only
     * billing type this interface imports.
     */
    public void updateGPSCoordinates(obvatia.dal.Transaction transaction, long deliveryPoint_ID, long customer_ID,
                                            RouteTransaction routeTransaction)
            throws obvatia.exceptions.ServerArchipelException;

    /**
     * Takes Customer objects rather than ids, and returns DeliveryPointDTO objects from the ra DTO
     * package instead of DeliveryPoint.
     */
    public ArrayList<DeliveryPointDTO> getAllDeliveryPointsForRA(Transaction transaction, List<Customer> customers)
		    throws ServerArchipelException;

	public void inactivateAllContainerUsageReportsByEmail(Transaction transaction, long customerID)
			throws ServerArchipelException;
	
}
