/*
 * Declares two report server cluster checks: whether one cluster, with its isDefault flag, can be
 * disconnected, and a long count.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDReportServerCluster extends IPersistenceDelegate<ReportServerCluster> {

	boolean canBeDisconected(Transaction trans, long reportServerClusterID, boolean isDefault) throws ServerArchipelException;

	long countRSCDefault(Transaction trans) throws ServerArchipelException;

}
