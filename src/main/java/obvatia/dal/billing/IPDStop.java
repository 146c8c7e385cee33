/*
 * Declares the persistence contract for Stop objects on top of IPersistenceDelegate. It offers
 * lookups that return a Stop, a long, a boolean, a String or a list, plus bulk updates, deletes,
 * signature writes and stop creation. Most methods take a caller-supplied Transaction first and
 * declare ServerArchipelException. Three depart from this: setStopsInactive works on a JDBC
 * Connection and throws SQLException, updateVisitAndTranvelMinutesForRC throws Exception, and both
 * createStopForCustomer overloads put a CallbackObject before the Transaction. Many lists are raw
 * ArrayList, so callers must cast their elements.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Stop Persistence Delegate
 */
public interface IPDStop extends IPersistenceDelegate<Stop> {
    /**
     * One of three overloads with this name. This one takes a single long id, and the other two
     * take a RouteControl with one or two booleans. All three return a raw list.
     */
    ArrayList loadStopInfoForHHT(Transaction transaction, long id) throws ServerArchipelException;

    /**
     * Returns nothing, so any result reaches the caller only through the RouteControl argument or
     * later queries.
     */
    void createStopsForRouteControl(Transaction transaction, RouteControl routeControl)
            throws ServerArchipelException;

    /**
     * Returns a primitive boolean, so the caller has no null case to handle.
     */
    boolean existsActiveStop(Transaction transaction, long id) throws ServerArchipelException;

    /**
     * Returns a Stop object rather than an id; getMoveOutStopForLinkOrdersToRouteStatusControl
     * takes the same stopId argument.
     */
    Stop getMoveOutStop(Transaction transaction, long stopId) throws ServerArchipelException;

    /**
     * Typed as ArrayList<Stop>, unlike most lists here, so its elements need no cast.
     */
    ArrayList<Stop> getCollectionToAutoOrder(Transaction transaction, long id,
                                             boolean flag)
            throws ServerArchipelException;

    /**
     * Overloaded with the next declaration, which adds a fourth long id; both return a raw list.
     */
    ArrayList getStopsPerRouteStop(Transaction transaction, long firstId, long secondId,
                                   long thirdId)
            throws ServerArchipelException;

    ArrayList getStopsPerRouteStop(Transaction transaction, long firstId, long secondId,
                                   long thirdId, long fourthId)
            throws ServerArchipelException;

    ArrayList getAllMoveInStops(Transaction transaction, long id, Date date)
            throws ServerArchipelException;

    /**
     * Shortest of three overloads keyed by customerId and Date. The others add a boolean, and the
     * longest adds two further long ids after it.
     */
    Stop getStopForCustomerForDate(Transaction transaction, long customerId, Date date)
            throws ServerArchipelException;

    Stop getStopForCustomerForDate(Transaction transaction, long customerId, Date date,
                                   boolean flag)
            throws ServerArchipelException;

    /**
     * Typed with RouteStop rather than Stop. Its four long ids share one type, so ids passed in
     * the wrong position still compile.
     */
    ArrayList<RouteStop> getStopListOfCustomerAndDeliveryPoint(Transaction transaction, long firstId,
                                                               long secondId, long thirdId,
                                                               Date date, long fourthId)
            throws ServerArchipelException;

    ArrayList getStopsForCustomerAndPlant(Transaction transaction, long customerId, long plantId)
            throws ServerArchipelException;

    Stop getFirstStopForCostCenter(Transaction transaction, long firstId, long secondId,
                                   long thirdId)
            throws ServerArchipelException;

    /**
     * Paired with the next overload, which also takes a raw list. The signature places no limit on
     * the values of the int argument.
     */
    ArrayList getStopsForASCIIOrderForm(Transaction transaction, long firstId, long secondId,
                                        int value)
            throws ServerArchipelException;

    ArrayList getStopsForASCIIOrderForm(Transaction transaction, long firstId, long secondId,
                                        int value, ArrayList list)
            throws ServerArchipelException;

    ArrayList getStopsForCustomer(Transaction transaction, long customerId, int value, Date fromDate,
                                  Date toDate)
            throws ServerArchipelException;

    ArrayList getStopsForCustomerInRouteControl(Transaction transaction, long firstId, long secondId,
                                                boolean flag)
            throws ServerArchipelException;

    Stop getFirstStopForDeliveryPoint(Transaction transaction, long firstId, long secondId,
                                      long thirdId)
            throws ServerArchipelException;

    /**
     * Takes a JDBC Connection and a ProxyCallbackProgressListener instead of a Transaction and
     * throws SQLException. The caller therefore supplies the connection and must handle
     * SQLException itself.
     */
    void setStopsInactive(ProxyCallbackProgressListener progressListener,
                          Connection connection, Customer customer, Date date)
            throws SQLException;

    ArrayList loadStopInfoForHHT(Transaction transaction, RouteControl routeControl, boolean flag)
            throws ServerArchipelException;

    /**
     * Differs from the previous overload only by a second trailing boolean, so two positional
     * booleans must be passed in the right order.
     */
    ArrayList loadStopInfoForHHT(Transaction transaction, RouteControl routeControl, boolean firstFlag,
                                 boolean secondFlag)
            throws ServerArchipelException;

    /**
     * One of two ways to write a signature. This one passes a stop id with a String and an
     * InternalImage, and the overload below passes a prebuilt DeliverySignature.
     */
    void createStopSignature(Transaction transaction, long stopId, String text,
                             InternalImage image)
            throws ServerArchipelException;

    /**
     * Takes two int arguments side by side, so swapping them still compiles.
     */
    ArrayList getAllStopsForExternalRouteOptimization(Transaction transaction, Date date, int firstValue,
                                                      int secondValue, boolean flag, long id)
            throws ServerArchipelException;

    Stop getStopForOptimizingStatusImport(Transaction transaction, long id, int value)
            throws ServerArchipelException;

    /**
     * Takes three long ids of the same type, so an argument in the wrong position compiles without
     * warning.
     */
    void updateStopForInscan(Transaction transaction, long firstId, long secondId, long thirdId)
            throws ServerArchipelException;

    void updateStopsForCompleteSoilCount(Transaction transaction, long id)
            throws ServerArchipelException;

    ArrayList getStopsForVisits(Transaction transaction,
                                SelectionCriteria selectionCriteria,
                                StandardDelivery standardDelivery,
                                Customer customer, long id)
            throws ServerArchipelException;

    /**
     * Overloaded with the next declaration, which puts a boolean between the int and the last id;
     * both return a raw list.
     */
    ArrayList getStatusFromStopsForDateField(Transaction transaction, long firstId, long secondId,
                                             int value, long thirdId)
            throws ServerArchipelException;

    ArrayList getStatusFromStopsForDateField(Transaction transaction, long firstId, long secondId,
                                             int value, boolean flag, long thirdId)
            throws ServerArchipelException;

    Stop getRecentStopForPDA(Transaction transaction, long id) throws ServerArchipelException;

    /**
     * One of two getCollection overloads declared here. The other adds a third boolean at the end,
     * so callers must match the positional booleans carefully.
     */
    ArrayList getCollection(Transaction transaction, SelectionCriteria selectionCriteria,
                            boolean firstFlag, long id, boolean secondFlag)
            throws ServerArchipelException;

    ArrayList getStopsForPendingDeliveries(Transaction transaction, Date date, long firstId,
                                           long secondId)
            throws ServerArchipelException;

    /**
     * Overloaded to take either one id or a raw list, each with a String, so several items can go
     * through one call.
     */
    void unlinkFromStop(Transaction transaction, long id, String text)
            throws ServerArchipelException;

    void unlinkFromStop(Transaction transaction, ArrayList list, String text)
            throws ServerArchipelException;

    ArrayList getStopsForLinkOrdersToRouteControl(Transaction transaction, ArrayList list)
            throws ServerArchipelException;

    Stop getMoveOutStopForLinkOrdersToRouteStatusControl(Transaction transaction, long stopId)
            throws ServerArchipelException;

    /**
     * Returns a primitive long rather than a Stop, so an absent stop cannot be reported as null.
     */
    long getActiveStop(Transaction transaction, long firstId, Date date, long secondId,
                       long thirdId)
            throws ServerArchipelException;

    /**
     * First of three overloads with this name. This one takes four ids and an int, and the others
     * take two ids with a Date, optionally followed by a third id.
     */
    Stop getStopForCustomerForRoute(Transaction transaction, long firstId, long secondId,
                                    long thirdId, long fourthId, int value)
            throws ServerArchipelException;

    Stop getStopForCustomerForRoute(Transaction transaction, long firstId, long secondId,
                                    Date date)
            throws ServerArchipelException;

    /**
     * The overload below takes the same two long ids followed by an onlyWithGps boolean.
     */
    DeliverySignature getMostRecentDelivSignature(Transaction transaction, long firstId, long secondId)
            throws ServerArchipelException;

    /**
     * Writes from a DeliverySignature object instead of a separate stop id, text and image.
     */
    void createStopSignature(Transaction transaction, DeliverySignature deliverySignature)
            throws ServerArchipelException;

    /**
     * The only method declared here that throws plain Exception, so callers must catch or declare
     * Exception rather than only ServerArchipelException.
     */
    void updateVisitAndTranvelMinutesForRC(Transaction transaction, long routeControlId) throws Exception;

    ArrayList getStopDeliveryNotesForExportPDS(Transaction transaction, RouteControl routeControl)
            throws ServerArchipelException;

    void updateStopForMovedRouteStop(Transaction transaction, long id)
            throws ServerArchipelException;

    /**
     * Takes a CallbackObject before the Transaction; the overload further down adds two booleans
     * after the second id.
     */
    void createStopForCustomer(CallbackObject callbackObject, Transaction transaction, long firstId,
                               Date date, long secondId)
            throws ServerArchipelException;

    /**
     * Typed as ArrayList<Stop>, so its elements need no cast.
     */
    ArrayList<Stop> getAllStopsForConsignmentNoteGeneration(Transaction transaction, long id, Date date)
            throws ServerArchipelException;

    DeliverySignature getMostRecentDelivSignature(Transaction transaction, long deliveryPointId, long customerId,
                                                  boolean onlyWithGps)
            throws ServerArchipelException;

    /**
     * Takes a raw list, so the compiler does not check the element type the implementation
     * expects.
     */
    void removeStops(Transaction transaction, ArrayList stops) throws ServerArchipelException;

    /**
     * The signature does not restrict the int status to any set of values.
     */
    void updateStopsStatus(Transaction transaction, ArrayList stops, int status)
            throws ServerArchipelException;

    Stop getStopForContainerShippingScan(Transaction transaction, long firstId, long secondId,
                                         Date date)
            throws ServerArchipelException;

    void processScanBagTag(Transaction transaction, long id) throws ServerArchipelException;

    /**
     * Unlike processScanBagTag above, which takes only an id, this takes a Date before the id.
     */
    void quitScanBagTag(Transaction transaction, Date date, long id) throws ServerArchipelException;

    boolean isStopVisited(Transaction transaction, long firstId, long secondId)
            throws ServerArchipelException;

    /**
     * Longest getStopForCustomerForDate overload. It adds two long ids after the boolean, and
     * those ids still compile if swapped.
     */
    Stop getStopForCustomerForDate(Transaction transaction, long customerId, Date date, boolean flag,
                                   long firstId, long secondId)
            throws ServerArchipelException;

    /**
     * Extends the earlier createStopForCustomer with two trailing booleans, which callers must
     * keep in order.
     */
    void createStopForCustomer(CallbackObject callbackObject, Transaction transaction, long firstId,
                               Date date, long secondId, boolean firstFlag, boolean secondFlag)
            throws ServerArchipelException;

    Stop getNextAvailableStopForCustomerForDate(Transaction transaction, long customerId, Date date,
                                                long id)
            throws ServerArchipelException;

    /**
     * This and getFinalMovedInStop both take a stopId and return a primitive long, so the result
     * is an id value, never null and never a Stop object.
     */
    long getOriginalMovedOutStop(Transaction transaction, long stopId)
            throws ServerArchipelException;

    long getFinalMovedInStop(Transaction transaction, long stopId) throws ServerArchipelException;

    /**
     * Returns one String rather than separate fields, so whatever the implementation combines
     * comes back as a single value.
     */
    String getRouteDescAndRCDrivingDateForStop(Transaction transaction, long stopId)
            throws ServerArchipelException;

    ArrayList getStopsForMoveStopLogging(Transaction transaction, Date date, long id, String text, int value, boolean flag)
            throws ServerArchipelException;

    ArrayList getStopNumberAndRouteForDelDateCustDelPoint(Transaction transaction, Date date, long
            firstId, long secondId, boolean flag)
            throws ServerArchipelException;

    /**
     * Takes the long id before the int and Date, and returns a primitive boolean.
     */
    boolean isStopMovedOutForDrivingDate(Transaction transaction, long id, int value, Date
            date)
            throws ServerArchipelException;

    ArrayList getMovedInStopsPerRouteControl(Transaction transaction, long firstId, long secondId,
                                             long thirdId)
            throws ServerArchipelException;

    boolean existsMovedStopsForRouteControl(Transaction transaction, long routeControlId)
            throws ServerArchipelException;

    ArrayList getInactiveStopsForInactiveCustomers(Transaction transaction, RouteControl routeControl,
                                                   boolean flag)
            throws ServerArchipelException;

    /**
     * Typed as ArrayList<Stop> and driven only by SelectionCriteria.
     */
    ArrayList<Stop> getStopsPerRouteForCheckInScreen(Transaction transaction, SelectionCriteria selectionCriteria)
            throws ServerArchipelException;

    Stop getFirstStopForRouteControlAndCustomer(Transaction transaction, long routeControlId, long customerId)
            throws ServerArchipelException;

    /**
     * Returns a Stop, not a Customer object, so the caller reads any customer data from that Stop.
     */
    Stop getCustomerForStop(Transaction transaction, long stopId) throws ServerArchipelException;

    /**
     * Takes the old id before the new one; both are long, so reversing them still compiles.
     */
    void updateStopsForReplacedPerson(Transaction transaction, long oldContactPersonID, long newContactPersonID)
            throws ServerArchipelException;

    /**
     * Takes the Date first, then customerId and a raw list whose element type the compiler does
     * not check.
     */
    void deleteStopsForCustomer(Transaction transaction, Date date, long customerId, ArrayList
            list)
            throws ServerArchipelException;

    /**
     * Third getStopForCustomerForRoute overload: the two-id Date form above plus a trailing third
     * id.
     */
    Stop getStopForCustomerForRoute(Transaction transaction, long firstId, long secondId,
                                    Date date, long thirdId)
            throws ServerArchipelException;

    /**
     * Adds a third trailing boolean to the five-argument getCollection.
     */
    ArrayList getCollection(Transaction transaction, SelectionCriteria selectionCriteria,
                            boolean firstFlag, long id, boolean secondFlag, boolean thirdFlag)
            throws ServerArchipelException;

    /**
     * Takes the RouteControl and ClientDeliveryNote objects themselves rather than their ids.
     */
    Stop getStopForCDN(Transaction transaction, RouteControl routeControl, ClientDeliveryNote clientDeliveryNote)
            throws ServerArchipelException;

    void updateEmailStatusForStops(Transaction transaction, long routeControlId)
            throws ServerArchipelException;

    /**
     * Pairs with updateEmailStatusForStops above; both are keyed by a single routeControlId, and
     * this one returns a primitive boolean.
     */
    boolean hasRCStopsWithEmailStatusNeedsToCreatePDF(Transaction transaction, long routeControlId)
            throws ServerArchipelException;

    void updateAllStopsWithReasonCode(Transaction transaction, long id)
            throws ServerArchipelException;

    /**
     * Returns a list typed with the nested SendReportsByEmail.POEmailEntity rather than Stop.
     */
    ArrayList<SendReportsByEmail.POEmailEntity> getStopsForContainerUsageReport(Transaction transaction, long id)
            throws ServerArchipelException;

    /**
     * Takes a stop id with a String whose content the signature does not constrain; declared void.
     */
    void updateStopForPDFCntUsageReportGeneration(Transaction transaction, long stopId, String text)
            throws ServerArchipelException;
}
