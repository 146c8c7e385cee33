/*
 * Persistent print queue entry for one unique residential item. It implements the same IPrintQueue
 * interface as PrintQueue but carries its own fields: the client, an invoice line in place of
 * invoice numbers, a delivery note id, and chargeable, preprinted and patching values. There is no
 * defaults method, so a new instance starts with a null creation date, quantity 0, processed false
 * and a null price, and each must be set explicitly.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;

public class PrintQueueResidentialItem extends PersistentObject implements IPrintQueue {

	private static final long serialVersionUID = 1L;

	private LabelPrinter labelPrinter;
	private LabelLayout labelLayout;
	private Timestamp creationDate;
	private boolean processed;
	private UniqueResidentialItem uniqueResidentialItem;
	private Client client;
	private String stationNumber;
	private int quantity;
	/**
	 * Typed directly as BusinessUnit, unlike PrintQueue, which stores these as PersistentObject
	 * and casts them on read.
	 */
	private BusinessUnit businessUnit;
	private BusinessUnit invoicedBusinessUnit;
	private InvoiceLine invoiceLine;
	/**
	 * A boxed Double, so null is possible and distinct from 0.0. Unboxing a null price into a
	 * double throws NullPointerException; amount, a primitive, defaults to 0.0 instead.
	 */
	private Double price;
	private double amount;
	/**
	 * A bare id rather than an object reference; it stays 0 until set.
	 */
	private long clientDeliveryNoteID;
	private boolean chargeable;
	private boolean preprinted;
	/**
	 * An int rather than a flag; its values are not interpreted anywhere in this class.
	 */
	private int patching;
	/**
	 * Shared by reference with callers of the getter and setter, so appending to the returned
	 * buffer changes this entry's text.
	 */
	private StringBuffer stringBufferToPrint;

	public PrintQueueResidentialItem() {
	}

	public PrintQueueResidentialItem(long id) {
		super(id);
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getClientDeliveryNoteID() {
		return clientDeliveryNoteID;
	}

	public void setClientDeliveryNoteID(long clientDeliveryNoteID) {
		this.clientDeliveryNoteID = clientDeliveryNoteID;
	}

	public boolean isChargeable() {
		return chargeable;
	}

	public void setChargeable(boolean chargeable) {
		this.chargeable = chargeable;
	}

	public boolean isPreprinted() {
		return preprinted;
	}

	public void setPreprinted(boolean preprinted) {
		this.preprinted = preprinted;
	}

	public int getPatching() {
		return patching;
	}

	public void setPatching(int patching) {
		this.patching = patching;
	}

	public StringBuffer getStringBufferToPrint() {
		return stringBufferToPrint;
	}

	public void setStringBufferToPrint(StringBuffer stringBufferToPrint) {
		this.stringBufferToPrint = stringBufferToPrint;
	}

}
