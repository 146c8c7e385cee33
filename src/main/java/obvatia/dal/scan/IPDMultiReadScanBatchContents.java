/*
 * Declares a persistence delegate for MultiReadScanBatchContents with no extra operations.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.dal.IPersistenceDelegate;

public interface IPDMultiReadScanBatchContents extends IPersistenceDelegate<MultiReadScanBatchContents> {
}
