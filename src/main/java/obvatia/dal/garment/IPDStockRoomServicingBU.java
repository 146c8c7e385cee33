/*
 * Declares the StockRoomServicingBU contract on top of IPDPOChild, adding list loads keyed by a
 * business unit ID, plus a removal and a single load keyed by a pair of stockroom and business
 * unit IDs.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDStockRoomServicingBU extends IPDPOChild<StockRoomServicingBU> {

	/**
	 * Takes a business unit, a preferred stockroom and a priority flag, and returns a raw
	 * ArrayList.
	 */
	ArrayList loadAllForEmblems(Transaction trans, long businessUnitID, long preferredStockRoomID, boolean useStockRoomPriority)
			throws ServerArchipelException;

	/**
	 * Takes the same business unit, preferred stockroom and priority arguments as
	 * loadAllForEmblems, plus flags for purchase-only stockrooms and for emblems.
	 */
	ArrayList loadAllForReservation(Transaction trans, long businessUnitID, boolean onlyPurchaseStockrooms, boolean forEmblems,
			long preferredStockRoomID, boolean useStockRoomPriority) throws ServerArchipelException;

	/**
	 * Removes by a pair of IDs instead of taking an object.
	 */
	void remove(Transaction trans, long businessUnitID, long stockRoomID) throws ServerArchipelException;

	/**
	 * The arguments come in the order stockroom then business unit, the reverse of remove.
	 */
	StockRoomServicingBU loadSRBU(Transaction trans, long stockRoomID, long businessUnitID) throws ServerArchipelException;
}
