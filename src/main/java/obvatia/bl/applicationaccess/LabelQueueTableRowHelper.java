/*
 * Maps a PrintQueue record to one table row of nine values: id, creation date, label type, printer
 * code, customer name, product code, quantity, cost center code and status. The app server and
 * language are stored only to be read back through their getters.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.util.IPOTableRowHelper;

public class LabelQueueTableRowHelper implements IPOTableRowHelper {

	private final AppServer appServer;
	private final Language language;

	public LabelQueueTableRowHelper(AppServer appServer, Language language) {
		this.appServer = appServer;
		this.language = language;
	}

	public AppServer getAppServer() {
		return appServer;
	}

	public Language getLanguage() {
		return language;
	}

	@Override
	public Object mapObjectToRow(Object obj) {
		// Any object other than a PrintQueue makes this cast throw ClassCastException.
		PrintQueue pq = (PrintQueue) obj;
		// A missing printer, customer or product gives a null cell, not an empty string; the int
		// values are boxed.
		return new Object[] { Long.valueOf(pq.getID()), pq.getCreationDate(), Integer.valueOf(pq.getLabelType()),
				pq.getLabelPrinter() == null ? null : pq.getLabelPrinter().getCode(),
				pq.getCustomer() == null ? null : pq.getCustomer().getName(),
				pq.getProduct() == null ? null : pq.getProduct().getCode(), Integer.valueOf(pq.getQuantity()),
				pq.getCostCenterCode(), Integer.valueOf(pq.getStatus()) };
	}
}
