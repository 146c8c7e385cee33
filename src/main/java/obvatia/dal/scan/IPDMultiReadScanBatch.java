/*
 * Declares MultiReadScanBatch persistence beyond the generic delegate: a delete scoped to one
 * workstation that returns a row count, and three processing calls keyed by batch ID that return
 * an int and may throw any Exception.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMultiReadScanBatch extends IPersistenceDelegate<MultiReadScanBatch> {
  int deleteMultiReadBatchesConnectedTo(Transaction trans, long workstationID) throws ServerArchipelException;

  int callMultiReadScanProcessingForCounts(Transaction trans, long multireadscanbatchID) throws Exception;

  int callMultiReadScanProcessingForSendToLaundry(Transaction trans, long multireadscanbatchID) throws Exception;

  int callMultiReadScanProcessingForReceiveFromLaundry(Transaction trans, long multireadscanbatchID) throws Exception;
}
