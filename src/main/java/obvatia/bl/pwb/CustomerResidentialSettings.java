/*
 * Per-customer settings for residential scanning: whether the customer presorts, how returned
 * items, bulk inscan and outscan, other clients, out registration and out-scan sorting are
 * handled, and which label layout is used. It holds state only, read and written through getters
 * and setters.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;

public class CustomerResidentialSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean presortCustomer;
	/**
	 * returnItems, inscanBulkAllowed, acceptOtherClients, outRegistration and outScanSort are
	 * ints, not booleans, so each may encode more than two choices. Their values are not defined
	 * in this class.
	 */
	private int returnItems;
	private int inscanBulkAllowed;
	private boolean outscanBulk;
	private int acceptOtherClients;
	private int outRegistration;
	private int outScanSort;
	/**
	 * Null until set, so readers must cope with a customer that has no layout.
	 */
	private LabelLayout labelLayout;

	public CustomerResidentialSettings() {
	}

	public CustomerResidentialSettings(long id) {
		super(id);
	}

	public boolean isPresortCustomer() {
		return presortCustomer;
	}

	public void setPresortCustomer(boolean presortCustomer) {
		this.presortCustomer = presortCustomer;
	}

	public int getReturnItems() {
		return returnItems;
	}

	public void setReturnItems(int returnItems) {
		this.returnItems = returnItems;
	}

	public int getInscanBulkAllowed() {
		return inscanBulkAllowed;
	}

	public void setInscanBulkAllowed(int inscanBulkAllowed) {
		this.inscanBulkAllowed = inscanBulkAllowed;
	}

	public boolean isOutscanBulk() {
		return outscanBulk;
	}

	public void setOutscanBulk(boolean outscanBulk) {
		this.outscanBulk = outscanBulk;
	}

	public int getAcceptOtherClients() {
		return acceptOtherClients;
	}

	public void setAcceptOtherClients(int acceptOtherClients) {
		this.acceptOtherClients = acceptOtherClients;
	}

	public int getOutRegistration() {
		return outRegistration;
	}

	public void setOutRegistration(int outRegistration) {
		this.outRegistration = outRegistration;
	}

	public int getOutScanSort() {
		return outScanSort;
	}

	public void setOutScanSort(int outScanSort) {
		this.outScanSort = outScanSort;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}
}
