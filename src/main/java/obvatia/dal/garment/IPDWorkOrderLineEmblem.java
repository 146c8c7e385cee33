/*
 * Declares the WorkOrderLineEmblem contract on top of IPDPOChild, with loads by work order line or
 * by work order.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDWorkOrderLineEmblem extends IPDPOChild<WorkOrderLineEmblem> {

	/**
	 * The only method in this interface without a Transaction parameter.
	 */
	ArrayList loadAll(long workOrderLineID) throws ServerArchipelException;

	ArrayList loadAllWO(Transaction trans, long workOrderID) throws ServerArchipelException;
}
