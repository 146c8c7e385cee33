/*
 * Persistent line of a client delivery note: which product, size and finishing method it covers,
 * how many items were scanned and counted on the way in and on the way out, and which business
 * unit invoices it. It holds state only, through plain getters and setters. It points back to its
 * owning ClientDeliveryNote, and ClientDeliveryNoteLineScan and ResidentialItemScan refer to lines
 * of this type.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ClientDeliveryNoteLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Owning note; callers set it, and nothing in this class fills it.
	 */
	private ClientDeliveryNote clientDeliveryNote;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * The four quantities are independent ints that start at 0: scanned versus counted, in versus
	 * out. No setter checks the sign or ties one count to another.
	 */
	private int qtyScannedIn;
	private int qtyCountedIn;
	private int qtyScannedOut;
	private int qtyCountedOut;
	/**
	 * Origin code as a bare int; its values are defined by the callers, not here.
	 */
	private int origin;
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * An int rather than a boolean, so it can hold more than two states.
	 */
	private int selfPayment;

	public ClientDeliveryNoteLine() {
	}

	public ClientDeliveryNoteLine(long id) {
		super(id);
	}

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getQtyScannedIn() {
		return qtyScannedIn;
	}

	public void setQtyScannedIn(int qtyScannedIn) {
		this.qtyScannedIn = qtyScannedIn;
	}

	public int getQtyCountedIn() {
		return qtyCountedIn;
	}

	public void setQtyCountedIn(int qtyCountedIn) {
		this.qtyCountedIn = qtyCountedIn;
	}

	public int getQtyScannedOut() {
		return qtyScannedOut;
	}

	public void setQtyScannedOut(int qtyScannedOut) {
		this.qtyScannedOut = qtyScannedOut;
	}

	public int getQtyCountedOut() {
		return qtyCountedOut;
	}

	public void setQtyCountedOut(int qtyCountedOut) {
		this.qtyCountedOut = qtyCountedOut;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public int getSelfPayment() {
		return selfPayment;
	}

	public void setSelfPayment(int selfPayment) {
		this.selfPayment = selfPayment;
	}
}
