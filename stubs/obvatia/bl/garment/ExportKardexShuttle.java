// Stand-in for the export of purchase orders to the Kardex Shuttle storage system: no shuttle
// can be reached here. It reads the lines the shuttle would receive (PDPurchaseOrderLine's
// getPurchaseOrderLinesForExportKardexShuttle), logs what would be announced and answers whether
// the order could be handed over, which needs a stored purchase order.
package obvatia.bl.garment;

import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ExportKardexShuttle {

	private static final Logger logger = Logger.getLogger(ExportKardexShuttle.class);

	private final Session session;
	private final Transaction trans;

	public ExportKardexShuttle(Session session, Transaction trans) {
		this.session = session;
		this.trans = trans;
	}

	public boolean exportPurchaseOrder(PurchaseOrderHeader po) throws ServerArchipelException {
		if (po == null || po.getID() <= 0) {
			logger.info("Kardex Shuttle export: no stored purchase order to hand over");
			return false;
		}
		ArrayList lines = Main.applicationContext.getBean(PDPurchaseOrderLine.class).getPurchaseOrderLinesForExportKardexShuttle(trans,
				po.getID());
		logger.info("Kardex Shuttle export of purchase order " + po.getPurchaseOrderNumber() + " (" + lines.size() + " lines)");
		for (Object o : lines) {
			PurchaseOrderLine pol = (PurchaseOrderLine) o;
			logger.info("  " + pol.getProduct().getCode() + " " + pol.getSizeDefinition().getCode() + " " + pol.getQuantityOrdered());
		}
		return true;
	}
}
