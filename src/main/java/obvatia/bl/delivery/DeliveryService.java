package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

/**
 * Delivery jobs shared by the garment, residential and plant processes: statuses, stops of a
 * route control, the delivery scheme split of packing note lines and weighing tickets.
 */
@Service
public class DeliveryService extends GenericService {

	private IPDStatus pdStatus;
	private IPDStop pdStop;
	private IPDWeighingTicket pdWeighingTicket;

	/**
	 * The status of the given type and code, loaded.
	 */
	public Status getStatus(Transaction trans, String statusType, String code) throws ServerArchipelException {
		Status status = new Status();
		status.setStatusType(statusType);
		status.setCode(code);
		pdStatus.loadByUniqueIndex(trans, status);
		return status;
	}

	/**
	 * The stop of the route control where the delivery note (or, for a packing note, its
	 * customer) is delivered; null when the route control has none. With createStop a missing
	 * stop is added to the route control for the route stop.
	 */
	public Stop determineStop(Transaction trans, PackingNote packingNote, ClientDeliveryNote clientDeliveryNote,
			RouteControl routeControl, boolean createStop, RouteStop routeStop) throws ServerArchipelException {
		if (routeControl == null) {
			return null;
		}
		Stop stop = null;
		if (clientDeliveryNote != null) {
			stop = pdStop.getStopForCDN(trans, routeControl, clientDeliveryNote);
		} else if (packingNote != null && packingNote.getStop() != null) {
			stop = packingNote.getStop();
		}
		if ((stop == null || stop.getID() <= 0) && createStop) {
			stop = new Stop();
			stop.setRouteControl(routeControl);
			stop.setRouteStop(routeStop);
			if (routeStop != null) {
				stop.setStopNumber(routeStop.getStopNumber());
				stop.setDeliveryPoint(routeStop.getDeliveryPoint());
			}
			if (clientDeliveryNote != null) {
				stop.setCustomer(clientDeliveryNote.getCustomer());
				if (clientDeliveryNote.getDeliveryPoint() != null) {
					stop.setDeliveryPoint(clientDeliveryNote.getDeliveryPoint());
				}
			}
			stop.setID(pdStop.create(trans, stop));
		}
		return stop;
	}

	/**
	 * For a straight even exchange, splits the packing note line over the delivery schemes of the
	 * customer's product: the first scheme gets the delivered quantity, the others none.
	 */
	public void createPackingNoteLinePerDeliveryScheme(ProductListPerCustomer plpc, ArrayList deliverySchemes,
			PackingNoteLine packingNoteLine, PackingNote packingNote) {
		if (plpc == null || !plpc.isStraightEvenExchange() || deliverySchemes == null || deliverySchemes.isEmpty()) {
			return;
		}
		if (packingNoteLine.getAllDeliverySchemes() == null) {
			packingNoteLine.setAllDeliverySchemes(new ArrayList());
		}
		boolean first = true;
		for (Iterator it = deliverySchemes.iterator(); it.hasNext();) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
			PackingNoteLinePerDelScheme perScheme = new PackingNoteLinePerDelScheme();
			perScheme.setDeliveryScheme(sdl.getDeliveryScheme());
			perScheme.setDeliveredQty(first ? packingNoteLine.getDeliveredAmount() : 0);
			packingNoteLine.getAllDeliverySchemes().add(perScheme);
			first = false;
		}
	}

	/**
	 * Without a straight even exchange, and only when packing note lines are kept per delivery
	 * scheme, splits the line the same way into its non straight even exchange schemes.
	 */
	public void createPackingNoteLinePerDeliverySchemeNoSER(DeliverySchemeProcedures dsProcedures,
			boolean createPnLinePerDelScheme, ArrayList deliverySchemes, ProductListPerCustomer plpc,
			PackingNoteLine packingNoteLine, PackingNote packingNote) {
		if (!createPnLinePerDelScheme || plpc == null || plpc.isStraightEvenExchange() || deliverySchemes == null
				|| deliverySchemes.isEmpty()) {
			return;
		}
		if (packingNoteLine.getAllDeliverySchemesNonSee() == null) {
			packingNoteLine.setAllDeliverySchemesNonSee(new ArrayList());
		}
		boolean first = true;
		for (Iterator it = deliverySchemes.iterator(); it.hasNext();) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
			PnLinePerDelSchemeNonSee perScheme = new PnLinePerDelSchemeNonSee();
			perScheme.setDeliveryScheme(sdl.getDeliveryScheme());
			perScheme.setDeliveredQty(first ? packingNoteLine.getDeliveredAmount() : 0);
			perScheme.setPackingNoteLine(packingNoteLine);
			packingNoteLine.getAllDeliverySchemesNonSee().add(perScheme);
			first = false;
		}
	}

	/**
	 * Completes the weighing ticket.
	 */
	public void processWeighingTicketWithinTrans(Transaction trans, WeighingTicket weighingTicket) throws ServerArchipelException {
		weighingTicket.setCompleted(true);
		pdWeighingTicket.updateColumn(trans, "WEIGHINGTICKET", "COMPLETED", weighingTicket.getID(), "Y");
		logger.info("Weighing ticket " + weighingTicket.getID() + " completed");
	}
}
