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
 * Persistence contract for DeliveryScan rows. Basic create, store, load and remove come from
 * IPersistenceDelegate, and every method here works through the caller's Transaction. Lists come
 * back as raw ArrayList, so callers cast the elements themselves.
 */
public interface IPDDeliveryScan extends IPersistenceDelegate<DeliveryScan> {
  /**
   * packingNoteID and packingNoteID1 are separate positional arguments; keep their order when
   * calling. Two other overloads share this name, one with three IDs and one that adds
   * collectionDate at the end.
   */
  void setDeliveryScansToProcess(Transaction trans, long packingNoteID, long plantID, long customerID, long packingNoteID1, long workstationID, long userID) throws ServerArchipelException;

  ArrayList getAllNotProcessedDeliveryScans(Transaction trans, int deliveryScanType, SelectionCriteria sc) throws ServerArchipelException;

  /**
   * Three overloads share this name and differ only in trailing parameters: SelectionCriteria,
   * then forReport as well. Many leading parameters are long IDs of the same type, so swapped
   * arguments still compile.
   */
  ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long businessUnitID, long customerID, long deliveryAddressID, long uniqueItemID, long uniqueItemBatchID, long deliveryNoteID, boolean useOnlyProcessedDeliveryScans, boolean onlyForRegularOrder, boolean onlyForLocation, long plantID, boolean withGarments, Date deliveryDate, long packingNoteID1, long deliveryOutstandingID, int packingStationIDPlus, int freeCleanPacking, ArrayList<Long> garList, boolean includeStockOUT, long customerInfoID) throws ServerArchipelException;

  ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long businessUnitID, long customerID, long deliveryAddressID, long uniqueItemID, long uniqueItemBatchID, long deliveryNoteID, boolean useOnlyProcessedDeliveryScans, boolean onlyForRegularOrder, boolean onlyForLocation, long plantID, boolean withGarments, Date deliveryDate, long packingNoteID1, long deliveryOutstandingID, int packingStationIDPlus, int freeCleanPacking, ArrayList<Long> garList, boolean includeStockOUT, long customerInfoID, SelectionCriteria sc) throws ServerArchipelException;

  ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long businessUnitID, long customerID, long deliveryAddressID, long uniqueItemID, long uniqueItemBatchID, long deliveryNoteID, boolean useOnlyProcessedDeliveryScans, boolean onlyForRegularOrder, boolean onlyForLocation, long plantID, boolean withGarments, Date deliveryDate, long packingNoteID1, long deliveryOutstandingID, int packingStationIDPlus, int freeCleanPacking, ArrayList<Long> garList, boolean includeStockOUT, long customerInfoID, SelectionCriteria sc, boolean forReport) throws ServerArchipelException;

  /**
   * Overloaded twice more, adding packingNoteID and then includeCancelled as trailing parameters.
   */
  void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueItemID) throws ServerArchipelException;

  void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueItemID, long packingNoteID) throws ServerArchipelException;

  ArrayList getDeliveryScansStatusNotAssigned(Transaction trans, long businessUnitID, long customerID, long employeeID, long plantID, long workstationID) throws ServerArchipelException;

  PersistentObject getDeliveryScanInfoForDispatchCards(Transaction trans, long businessUnitID, long customerID) throws ServerArchipelException;

  int getNoOfGarmentsInLocker(Transaction trans, long customerID) throws ServerArchipelException;

  int getNoOfLockers(Transaction trans, long customerID) throws ServerArchipelException;

  void restoreAllForCancelPackingNote(Transaction trans, long packingNoteID) throws ServerArchipelException;

  void removeAllForPackingNote(Transaction trans, long packingNoteID) throws ServerArchipelException;

  /**
   * deliveryDate is a raw ArrayList here, not the single Date used by
   * getDeliveryScansForDeliveryNote.
   */
  int getRealDeliveredQty(Transaction trans, long garmentTypeID, long customerID, long garmentType2ID, long packingNoteID, long plantID, boolean onlyForRegularOrder, ArrayList deliveryDate) throws ServerArchipelException;

  ArrayList getOutstandingRecords(Transaction trans, long plantID, long customerID) throws ServerArchipelException;

  void deleteOrUpdateDeliveryScansFromOutscanSortBatch(Transaction trans, long uniqueItemID, Timestamp lastSortBatchScan, int status) throws ServerArchipelException;

  ArrayList getDeliveryScansPerWearerToInvoice(Transaction trans, ArrayList srvDS, long packingNoteID, Customer customer) throws ServerArchipelException;

  ArrayList getDeliveryScansForWorkOrder(Transaction trans, long deliveryAddressID, long businessUnitID, boolean onlyForLocation) throws ServerArchipelException;

  void setDeliveryScansToProcess(Transaction trans, long packingNoteID, long plantID, long customerID) throws ServerArchipelException;

  ArrayList getOutstandingRecordsForRouteControl(Transaction trans, long routeID) throws ServerArchipelException;

  void updateRouteControlOnly(Transaction trans, DeliveryScan deliveryScan) throws ServerArchipelException;

  void cleanUpDeliveryScans(Transaction trans, PlantProcess plantProcess, int hour) throws ServerArchipelException;

  ArrayList getAllDeliveryScansForRestoreORPacks(Transaction trans, long businessUnitID, int hour) throws ServerArchipelException;

  void createOrUpdateDeliveryScansFromOutscanSortBatch(Transaction trans, UniqueItem ui) throws ServerArchipelException;

  long getDeliveryScanCountForNoDeliveryReason(Transaction trans, long plantmaterialAssignmentLineID, long lockerID) throws ServerArchipelException;

  void updateDeliveryScansForCancelOrMoveStop(Transaction trans, long oldRouteID, long newRouteID) throws ServerArchipelException;

  /**
   * A list argument selects this overload, and so does a null literal, because the other version
   * takes a primitive long.
   */
  void updateDeliveryScansForCancelOrMoveStop(Transaction trans, ArrayList oldRouteID, long newRouteID) throws ServerArchipelException;

  int updateDeliveryScansForRejectedOutscanSortBatch(Transaction trans, UniqueItem uniqueItemID, DeliveryScan ordinaryDeliveryNoteNumber) throws ServerArchipelException;

  /**
   * Same arguments as the six-ID setDeliveryScansToProcess, with collectionDate added last.
   */
  void setDeliveryScansToProcess(Transaction trans, long packingNoteID, long plantID, long customerID, long packingNoteID1, long workstationID, long userID, Date collectionDate) throws ServerArchipelException;

  void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(Transaction trans, long uniqueItemID, int fromType, long taskassignmentID) throws ServerArchipelException;

  void updatePNDeliveryScans(Transaction trans, ArrayList deliveryScans, long packingNoteID, boolean toNull) throws ServerArchipelException;

  DeliveryScan makeDeliveryScan(Transaction trans, UniqueItem uniqueItem) throws ServerArchipelException;

  Date getDeliveryDateForDeliveryNoteOnDeliveryScans(Transaction trans, long deliveryNoteID, long serviceAddressID) throws ServerArchipelException;

  void removeDeliveryScanNoPackingNote(Transaction trans, long businessUnitID) throws ServerArchipelException;

  void deleteDeliveryscanDuplicates(Transaction trans, long uniqueItemID) throws ServerArchipelException;

  boolean existsDeliveryScanforProduct(Transaction trans, long plantID, long productTypeID, long customerID, long serviceAddressID) throws ServerArchipelException;

  ArrayList getCollectionForGDTransSendToGD(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

  DeliveryScan getOldestDSnotOnDN(Transaction trans, String uniqueItemCode, long deliveryAddressID, Date deliveryDate) throws ServerArchipelException;

  void updateDS_Outscannodelivery(Transaction trans, long noDeliveryrReasonCodePrint, long gGD2000DataAccess, Timestamp outputDeliveryNotePrint, int deliveryNotePrint) throws ServerArchipelException;

  boolean existsDeliveryScanForPackingNoteAndUniqueItem(Transaction trans, long packingNoteID, String uniqueItemCode) throws ServerArchipelException;

  boolean existsDeliveryScanForFreeCleanChange(Transaction trans, long businessUnitID, Timestamp time) throws ServerArchipelException;

  void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueItemID, long packingNoteID, boolean includeCancelled) throws ServerArchipelException;

  boolean isFromStock(Transaction trans, long uniqueItemID) throws ServerArchipelException;
}
