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

/**
 * Persistence contract for NonUniqueItem. Beyond the basic operations it adds flag updates,
 * ragging in batch, loss charging and internal value processing, all through the caller's
 * Transaction.
 */
public interface IPDNonUniqueItem extends IPersistenceDelegate<NonUniqueItem> {
  void updateFlag(Transaction trans, long nonUniqueItemID, long wearerInventoryID, Date dateCounted) throws ServerArchipelException;

  ArrayList getAvailableSequencesWI(Transaction trans, long wearerInventoryID) throws ServerArchipelException;

  ArrayList getUsedSequencesWI(Transaction trans, long wearerInventoryID) throws ServerArchipelException;

  ArrayList getNonUniqueItemsToRag(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

  int updateNonUniqueItemFlagWhenReplaced(Transaction trans, long outscanNonUniqueItemID, long newIssueNonUniqueItemID, int noOfChanges) throws ServerArchipelException;

  /**
   * Same as the overload above, but it also takes an external Connection next to the Transaction.
   */
  int updateNonUniqueItemFlagWhenReplaced(Transaction trans, Connection externalConnection, long outscanNonUniqueItemID, long newIssueNonUniqueItemID, int noOfChanges) throws ServerArchipelException;

  int activateNonUniqueItemFlagForSubstitute(Transaction trans, long nonUniqueItemID, long taskID, int taskchargetypecodeN) throws ServerArchipelException;

  int updateNonUniqueItemFlagWhenSubstitute(Transaction trans, long nonUniqueItemID, int taskchargetypecodeN) throws ServerArchipelException;

  /**
   * There are three ragInBatch overloads: this list version with fromApp and dateCounted, a
   * shorter list version, and a WearerInventory version that returns an int.
   */
  void ragInBatch(Transaction trans, ArrayList nonUniqueItems, ReasonCode reasonCode, RagReason ragReason, boolean fromApp, Date dateCounted) throws ServerArchipelException;

  void ragInBatch(Transaction trans, ArrayList nonUniqueItems, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException;

  int ragInBatch(Transaction trans, WearerInventory sortBatch, ReasonCode reasonCode, RagReason ragReason, ScanProcedures pckg) throws ServerArchipelException;

  void updateNonUniqueItemFlagWhenMakeCOG(Transaction trans, ArrayList semiFinishedProducts, long categoryID, Date completedTimestamp) throws ServerArchipelException;

  /**
   * Unlike the other methods here, this one takes the FileWriter as its first argument, ahead of
   * the Transaction.
   */
  void processAllNonUniqueItemsForInternalValue(FileWriter fw, Transaction trans, long businessUnitID, ArrayList<CostPriceListPerPlant> costPrices, InternalValueCalculationProcess process) throws ServerArchipelException;

  ArrayList getAllNonUniqueItemsPerWearerInv(Transaction trans, long plantMaterialAssignmentLineID, boolean forReport) throws ServerArchipelException;

  void updateNonUniqueItemFlagWhenUpdWearerInv(Transaction trans, long exceptionID, long flag, Date completedTimestamp, long wearerInvID) throws ServerArchipelException;

  void updateChargedForLoss(Transaction trans, ArrayList nonUniqueItems, ArrayList lossGarments, Date cutOffDate) throws ServerArchipelException;

  void updateChargedForLossToNo(Transaction trans, ArrayList nonUniqueItems, Date cutOffDate) throws ServerArchipelException;

  boolean existsAutomaticFlagForNonUnique(Transaction trans, int wearerInventoryID, long recordID) throws ServerArchipelException;

  /**
   * Same as the overload above, with an extra deleteFlag.
   */
  void updateNonUniqueItemFlagWhenUpdWearerInv(Transaction trans, long exceptionID, long flag, Date completedTimestamp, long wearerInvID, boolean deleteFlag) throws ServerArchipelException;

  void updateChargedForLossDecreaseInv(Transaction trans, ArrayList nonUniqueItems, Date cutOffDate) throws ServerArchipelException;
}
