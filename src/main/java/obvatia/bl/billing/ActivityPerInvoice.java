/*
 * Persistent pairing of one InvoiceHeader with one Activity, plus a restoreCutOffDate flag that
 * defaults to false; all three are plain properties.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

public class ActivityPerInvoice extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private InvoiceHeader invoiceHeader;
	private Activity activity;
	/**
	 * Only stored and returned here; this class takes no action on it.
	 */
	private boolean restoreCutOffDate;

	public ActivityPerInvoice() {
	}

	public ActivityPerInvoice(long id) {
		super(id);
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean isRestoreCutOffDate() {
		return restoreCutOffDate;
	}

	public void setRestoreCutOffDate(boolean restoreCutOffDate) {
		this.restoreCutOffDate = restoreCutOffDate;
	}
}
