// Stand-in for the order file export to the garment suppliers (RedKap/VFast file layouts): the
// suppliers' file formats and their pick-up can't be had here. It writes one plain text file per
// purchase order into the export folder, with the supplier's product and size codes and the
// quantity still ordered (ordered less cancelled) of each line the order carries.
package obvatia.bl.garment;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ExportToRedKapVFast {

	private static final Logger logger = Logger.getLogger(ExportToRedKapVFast.class);

	private final Session session;
	private final Transaction trans;
	private final ProxyCallbackProgressListener progress;

	public ExportToRedKapVFast(Session session, Transaction trans, ProxyCallbackProgressListener progress) {
		this.session = session;
		this.trans = trans;
		this.progress = progress;
	}

	public void exportOrders(ArrayList purchaseOrders, String exportPath) throws ServerArchipelException {
		if (purchaseOrders == null || purchaseOrders.isEmpty()) {
			return;
		}
		File folder = new File(exportPath);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new ServerArchipelException("Export folder " + exportPath + " cannot be created");
		}
		for (Iterator it = purchaseOrders.iterator(); it.hasNext();) {
			PurchaseOrderHeader po = (PurchaseOrderHeader) it.next();
			File file = new File(folder, "PO_" + po.getPurchaseOrderNumber() + ".txt");
			try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
				out.println("PO;" + po.getPurchaseOrderNumber() + ";" + (po.getSupplier() == null ? "" : po.getSupplier().getID()));
				if (po.getAllPurchaseOrderLines() != null) {
					for (Iterator itLines = po.getAllPurchaseOrderLines().iterator(); itLines.hasNext();) {
						PurchaseOrderLine pol = (PurchaseOrderLine) itLines.next();
						out.println("L;" + nvl(pol.getSupplierProductCode()) + ";" + nvl(pol.getSupplierSizeCode()) + ";"
								+ (pol.getQuantityOrdered() - pol.getQuantityCancelled()));
					}
				}
			} catch (IOException e) {
				throw new ServerArchipelException("Cannot write " + file + ": " + e.getMessage());
			}
			logger.info("Purchase order " + po.getPurchaseOrderNumber() + " written to " + file);
			if (progress != null) {
				progress.setMessage(file.getName());
			}
		}
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
