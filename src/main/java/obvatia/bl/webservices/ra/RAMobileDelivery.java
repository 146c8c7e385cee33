/*
 * Exports a plant's straight even returns for a set of stops and imports the delivery transactions
 * that the device sends back. On import, each transaction becomes one new route transaction
 * record, and the straight even return named by long1 is reloaded, given the returned quantities
 * and a new status, and stored again. A failure on one transaction is logged and written onto that
 * transaction's record, and the loop goes on with the next one. The constructor takes the plant
 * and log from the caller instead of running the request check.
 */
package obvatia.bl.webservices.ra;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.MobileUserSession;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * The delivery part of the Route Assistant: the deliveries and pick-ups of the stops sent to the
 * device, and the delivery transactions that come back.
 */
public class RAMobileDelivery extends RouteAssistantMobileBasicWS {

	public RAMobileDelivery(Session session, Plant plant, PrintWriter raLog) throws ServerArchipelException {
		super(session);
		this.plant = plant;
		this.raLog = raLog;
	}

	public ArrayList<StraightEvenReturn> exportDelPickUpInfo(Transaction trans, String stopIDs) throws ServerArchipelException {
		// stopIDs is a comma-separated ID list such as the one
		// getStopListStringFromAllRoutesToDownload builds. The level 6 message only reaches the
		// file log when debugLevel is raised to 6 or more.
		ArrayList<StraightEvenReturn> list = pdStraightEvenReturn.getStraightEvenReturnsForStops(trans, stopIDs);
		writeMessage("Exported " + list.size() + " deliveries and pick-ups for stops " + stopIDs, 6);
		return list;
	}

	public void processDeliveryTransactions(Transaction trans, List<TransactionDTO> deliveryTransactions) throws ServerArchipelException {
		if (deliveryTransactions == null || deliveryTransactions.isEmpty()) {
			writeMessage("No delivery transactions found to import!", 1);
			return;
		}
		// When the session is not a MobileUserSession, the field keeps whatever device it already
		// held.
		if (session instanceof MobileUserSession) {
			mobileDevice = ((MobileUserSession) session).getMobileDevice();
		}
		// The status is looked up once, before the loop, and then given to every straight even
		// return that is stored.
		long pickedUpStatusID = AppServer.getInstance().getStatusID("SR", "20", session.getLocale());
		for (TransactionDTO transDTO : deliveryTransactions) {
			// One timestamp per transaction, so its imported, approval and processed times are
			// equal.
			Timestamp nowTS = new Timestamp(System.currentTimeMillis());
			RouteTransaction rt = new RouteTransaction();
			rt.setRouteTransactionType(new RouteTransactionType(transDTO.getType().intValue()));
			rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));
			rt.setMobileDevice(mobileDevice);
			rt.setStop(new Stop(transDTO.getStopID().longValue()));
			if (transDTO.getCreationSystemUserID() != null)
				rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
			rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
			rt.setImportedTimestamp(nowTS);
			rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
			// The transaction is approved on import, with the importing transaction's user as the
			// approver.
			rt.setApprovalStatus(1);
			rt.setApprovalTimestamp(nowTS);
			rt.setApprovedBySystemUserID(trans.getSysUserID());
			if (transDTO.getLong1() != null)
				rt.setNumberValue1(transDTO.getLong1());
			if (transDTO.getLong2() != null)
				rt.setNumberValue2(transDTO.getLong2());
			if (transDTO.getLong3() != null)
				rt.setNumberValue3(transDTO.getLong3());
			// long1 names the straight even return sent with the stop, long2 the quantity delivered
			// (what is to come back in exchange) and long3 the quantity picked up.
			try {
				// A transaction without long1 throws here, so its record gets process status 3
				// with the exception's message.
				StraightEvenReturn ser = new StraightEvenReturn(transDTO.getLong1().longValue());
				pdStraightEvenReturn.loadInfo(trans, ser);
				if (transDTO.getLong2() != null)
					ser.setQtyExpected(transDTO.getLong2().intValue());
				if (transDTO.getLong3() != null)
					ser.setQtyReturned(transDTO.getLong3().intValue());
				ser.setStatus(new Status(pickedUpStatusID));
				pdStraightEvenReturn.store(trans, ser);
				// Status 2 marks success and 3 (in the catch) marks failure; both are set before
				// the record is created.
				rt.setProcessStatus(2);
				writeMessage("Straight even return " + ser.getID() + " of stop " + transDTO.getStopID() + ": expected "
						+ ser.getQtyExpected() + ", returned " + ser.getQtyReturned(), 1);
			} catch (Exception ex) {
				writeError("Error processing delivery transaction " + transDTO.getTransactionDtoID() + " of stop " + transDTO.getStopID(), ex);
				rt.setProcessStatus(3);
				rt.setProcessErrorMessage(ex.getMessage());
			}
			rt.setProcessedTimestamp(nowTS);
			// The record is created on success and on failure alike, so every uploaded transaction
			// leaves a row.
			pdRouteTransaction.create(trans, rt);
		}
	}
}
