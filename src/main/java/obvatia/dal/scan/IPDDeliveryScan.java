/*
 * Declares the DeliveryScan persistence operations that go beyond the inherited
 * IPersistenceDelegate<DeliveryScan>. These cover list queries, single-scan lookups, counts,
 * existence checks, and bulk updates and deletes keyed by IDs such as packing note, unique item,
 * route control or stop. Every method takes the caller's Transaction as its first argument and
 * reports failure as ServerArchipelException. Many results are a raw ArrayList, so only the
 * implementing class fixes the element type. Several names are overloaded with longer argument
 * lists, and their runs of adjacent long and boolean parameters are positional: the compiler
 * cannot catch two of them swapped.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Most methods here take plain IDs rather than a loaded object; only a few receive a DeliveryScan,
 * UniqueItem, Customer or PlantProcess.
 */
public interface IPDDeliveryScan extends IPersistenceDelegate<DeliveryScan> {
  /**
   * businessUnitID and routeControlID are separate positional arguments; keep their order when
   * calling. Two other overloads share this name, one with three IDs and one that adds
   * date at the end.
   */
  void setDeliveryScansToProcess(Transaction trans, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID) throws ServerArchipelException;

  /**
   * deliveryScanType is a plain int, and the SelectionCriteria adds further conditions; this
   * signature does not fix the list's element type.
   */
  ArrayList getAllNotProcessedDeliveryScans(Transaction trans, int deliveryScanType, SelectionCriteria sc) throws ServerArchipelException;

  /**
   * All three getDeliveryScansForDeliveryNote overloads share the same nineteen parameters after
   * trans, in this order. The next one appends a SelectionCriteria, and the last also appends
   * fromOSB. Three booleans sit side by side after processingPlantDepartmentID, so a swapped pair
   * still compiles.
   */
  ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID) throws ServerArchipelException;

  ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID, SelectionCriteria sc) throws ServerArchipelException;

  ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID, SelectionCriteria sc, boolean fromOSB) throws ServerArchipelException;

  /**
   * Three overloads share this name: uniqueItemID alone, uniqueItemID with packingNoteID, and
   * those two with exceptOutscanNoDelivery added.
   */
  void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueItemID) throws ServerArchipelException;

  void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueItemID, long packingNoteID) throws ServerArchipelException;

  ArrayList getDeliveryScansStatusNotAssigned(Transaction trans, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long plantDepartmentID) throws ServerArchipelException;

  /**
   * Declared to return the general PersistentObject rather than DeliveryScan, so the concrete type
   * is set by the implementation.
   */
  PersistentObject getDeliveryScanInfoForDispatchCards(Transaction trans, long routeControlID, long langID) throws ServerArchipelException;

  /**
   * Both locker counts take only a packing note ID and return int, whereas
   * getDeliveryScanCountForNoDeliveryReason returns long.
   */
  int getNoOfGarmentsInLocker(Transaction trans, long packingnoteID) throws ServerArchipelException;

  int getNoOfLockers(Transaction trans, long packingnoteID) throws ServerArchipelException;

  /**
   * Both this and removeAllForPackingNote take only a packingNoteID and return nothing, so any
   * failure surfaces only as ServerArchipelException.
   */
  void restoreAllForCancelPackingNote(Transaction trans, long packingNoteID) throws ServerArchipelException;

  void removeAllForPackingNote(Transaction trans, long packingNoteID) throws ServerArchipelException;

  /**
   * deliveryNotes is a raw ArrayList here, not the single Date used by
   * getDeliveryScansForDeliveryNote.
   */
  int getRealDeliveredQty(Transaction trans, long wEmplID, long customerID, long productID, long sizeDefID, long finMethID, boolean checkForChargeWashing, ArrayList deliveryNotes) throws ServerArchipelException;

  ArrayList getOutstandingRecords(Transaction trans, long customerID, long buID) throws ServerArchipelException;

  /**
   * outScanNoDelivery is an int here and in the repair or treatment variant; that variant takes
   * uniqueItemBUID where this one takes scanTime.
   */
  void deleteOrUpdateDeliveryScansFromOutscanSortBatch(Transaction trans, long uniqueItemID, Timestamp scanTime, int outScanNoDelivery) throws ServerArchipelException;

  ArrayList getDeliveryScansPerWearerToInvoice(Transaction trans, ArrayList deliveryNotes, long plantLanguageID, Customer customer) throws ServerArchipelException;

  ArrayList getDeliveryScansForWorkOrder(Transaction trans, long businessUnitID, long workOrderID, boolean firstRecord) throws ServerArchipelException;

  /**
   * Unlike the six- and seven-ID forms, this overload's positions after trans are businessUnitID,
   * packingNoteID and workOrderLineID, so no distribution or delivery point can be passed.
   */
  void setDeliveryScansToProcess(Transaction trans, long businessUnitID, long packingNoteID, long workOrderLineID) throws ServerArchipelException;

  ArrayList getOutstandingRecordsForRouteControl(Transaction trans, long rcID) throws ServerArchipelException;

  void updateRouteControlOnly(Transaction trans, DeliveryScan deliveryScan) throws ServerArchipelException;

  void cleanUpDeliveryScans(Transaction trans, PlantProcess plantProcess, int cleanUpdeliveryScans) throws ServerArchipelException;

  ArrayList getAllDeliveryScansForRestoreORPacks(Transaction trans, long packingNoteID, int poolItem) throws ServerArchipelException;

  void createOrUpdateDeliveryScansFromOutscanSortBatch(Transaction trans, UniqueItem ui) throws ServerArchipelException;

  long getDeliveryScanCountForNoDeliveryReason(Transaction trans, long uniqueItemID, long plantDepartmentID) throws ServerArchipelException;

  /**
   * The two overloads share newRouteControlId: one takes a single stopID, the other a raw
   * ArrayList of stops.
   */
  void updateDeliveryScansForCancelOrMoveStop(Transaction trans, long stopID, long newRouteControlId) throws ServerArchipelException;

  void updateDeliveryScansForCancelOrMoveStop(Transaction trans, ArrayList stopList, long newRouteControlId) throws ServerArchipelException;

  /**
   * The only update method here that returns an int; it receives both the UniqueItem and the
   * DeliveryScan.
   */
  int updateDeliveryScansForRejectedOutscanSortBatch(Transaction trans, UniqueItem uniqueItem, DeliveryScan ds) throws ServerArchipelException;

  /**
   * Same arguments as the six-ID setDeliveryScansToProcess, with date added last.
   */
  void setDeliveryScansToProcess(Transaction trans, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID, Date date) throws ServerArchipelException;

  void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(Transaction trans, long uniqueItemID, int outScanNoDelivery, long uniqueItemBUID) throws ServerArchipelException;

  void updatePNDeliveryScans(Transaction trans, ArrayList deliveryScans, long packingNoteID, boolean chargeWashingUpdate) throws ServerArchipelException;

  DeliveryScan makeDeliveryScan(Transaction trans, UniqueItem uniqueItem) throws ServerArchipelException;

  Date getDeliveryDateForDeliveryNoteOnDeliveryScans(Transaction trans, long uniqueitemID, long uniqueItemBUID) throws ServerArchipelException;

  void removeDeliveryScanNoPackingNote(Transaction trans, long uniqueitemID) throws ServerArchipelException;

  void deleteDeliveryscanDuplicates(Transaction trans, long pnID) throws ServerArchipelException;

  boolean existsDeliveryScanforProduct(Transaction trans, long productID, long sizeDefID, long finMethID, long pnID) throws ServerArchipelException;

  ArrayList getCollectionForGDTransSendToGD(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

  /**
   * Looks up by a String workstation code rather than a numeric ID, together with buID and
   * deliveryDate, and returns a single DeliveryScan.
   */
  DeliveryScan getOldestDSnotOnDN(Transaction trans, String workstationCode, long buID, Date deliveryDate) throws ServerArchipelException;

  void updateDS_Outscannodelivery(Transaction trans, long buID, long dsID, Timestamp scanTimestamp, int value) throws ServerArchipelException;

  /**
   * Matches the unique item by its String code, while the neighbouring existence checks use
   * numeric IDs and, in the next one, a Timestamp.
   */
  boolean existsDeliveryScanForPackingNoteAndUniqueItem(Transaction trans, long packingNoteID, String uniqueItemCode) throws ServerArchipelException;

  boolean existsDeliveryScanForFreeCleanChange(Transaction trans, long uniqueItemID, Timestamp scanTimestamp) throws ServerArchipelException;

  void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueItemID, long packingNoteID, boolean exceptOutscanNoDelivery) throws ServerArchipelException;

  boolean isFromStock(Transaction trans, long uniqueItemID) throws ServerArchipelException;
}
