/*
 * Declares NonUniqueItem persistence beyond the generic IPersistenceDelegate. It covers flag
 * updates for replacement, substitute, rag, COG and wearer-inventory changes, sequence lookups per
 * wearer inventory, charge-for-loss updates, and an internal-value pass over a plant's items.
 * Every method reports failure as ServerArchipelException. Most run against a caller-supplied
 * Transaction given first. The int and raw ArrayList results leave their meaning and element type
 * to the implementation.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;

public interface IPDNonUniqueItem extends IPersistenceDelegate<NonUniqueItem> {
  void updateFlag(Transaction trans, long nonUniqueItemID, long flagID, Date startDate) throws ServerArchipelException;

  /**
   * This and getUsedSequencesWI take the same single wearerInventoryID and both return a raw
   * ArrayList.
   */
  ArrayList getAvailableSequencesWI(Transaction trans, long wearerInventoryID) throws ServerArchipelException;

  ArrayList getUsedSequencesWI(Transaction trans, long wearerInventoryID) throws ServerArchipelException;

  ArrayList getNonUniqueItemsToRag(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

  /**
   * The second overload inserts an external java.sql.Connection after trans and leaves the rest
   * unchanged. Here workOrderLineID comes before workOrderID, while
   * activateNonUniqueItemFlagForSubstitute takes them the other way round.
   */
  int updateNonUniqueItemFlagWhenReplaced(Transaction trans, long replacementWorkOrderLineID, long replacementWorkOrderID, int quantity) throws ServerArchipelException;

  int updateNonUniqueItemFlagWhenReplaced(Transaction trans, Connection externalConnection, long replacementWorkOrderLineID, long replacementWorkOrderID, int quantity) throws ServerArchipelException;

  int activateNonUniqueItemFlagForSubstitute(Transaction trans, long substituteWorkOrderID, long substituteWorkOrderLineID, int quantity) throws ServerArchipelException;

  int updateNonUniqueItemFlagWhenSubstitute(Transaction trans, long workOrderLineID, int quantity) throws ServerArchipelException;

  /**
   * There are three ragInBatch overloads: this list version with onlyReplacedItems and invoiceDate, a
   * shorter list version, and a WearerInventory version that returns an int.
   */
  void ragInBatch(Transaction trans, ArrayList wiList, ReasonCode adjustmentReason, RagReason ragReason, boolean onlyReplacedItems, Date invoiceDate) throws ServerArchipelException;

  void ragInBatch(Transaction trans, ArrayList wiList, ReasonCode adjustmentReason, RagReason ragReason) throws ServerArchipelException;

  int ragInBatch(Transaction trans, WearerInventory wInv, ReasonCode adjustmentReason, RagReason ragReason, ScanProcedures scanProcedures) throws ServerArchipelException;

  void updateNonUniqueItemFlagWhenMakeCOG(Transaction trans, ArrayList wiList, long flagID, Date invoiceDate) throws ServerArchipelException;

  /**
   * The only method whose first argument is not the Transaction: a FileWriter comes first, and
   * costPrices is the one typed generic list in this interface.
   */
  void processAllNonUniqueItemsForInternalValue(FileWriter fw, Transaction trans, long plantID, ArrayList<CostPriceListPerPlant> costPrices, InternalValueCalculationProcess process) throws ServerArchipelException;

  /**
   * lock is a plain boolean passed next to the wearer inventory ID.
   */
  ArrayList getAllNonUniqueItemsPerWearerInv(Transaction trans, long wInvID, boolean lock) throws ServerArchipelException;

  void updateNonUniqueItemFlagWhenUpdWearerInv(Transaction trans, long flagID, long reasoncodeID, Date flagDate, long wearerInvID) throws ServerArchipelException;

  /**
   * updateChargedForLoss takes both the inventories and their replacements,
   * updateChargedForLossToNo only the inventories, and updateChargedForLossDecreaseInv only the
   * replacements. All three take invoiceDate last.
   */
  void updateChargedForLoss(Transaction trans, ArrayList wearerInventories, ArrayList wearerInventoriesReplacement, Date invoiceDate) throws ServerArchipelException;

  void updateChargedForLossToNo(Transaction trans, ArrayList wearerInventories, Date invoiceDate) throws ServerArchipelException;

  boolean existsAutomaticFlagForNonUnique(Transaction trans, int automaticFlag, long nonUniqueItem_ID) throws ServerArchipelException;

  /**
   * Same as the overload above, with an extra removeFlag.
   */
  void updateNonUniqueItemFlagWhenUpdWearerInv(Transaction trans, long flagID, long reasoncodeID, Date flagDate, long wearerInvID, boolean removeFlag) throws ServerArchipelException;

  void updateChargedForLossDecreaseInv(Transaction trans, ArrayList wearerInventoriesReplacement, Date invoiceDate) throws ServerArchipelException;
}
