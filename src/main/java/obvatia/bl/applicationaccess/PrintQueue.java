/*
 * Persistent print queue entry describing one label to print: printer and layout, label and queue
 * type, invoice data, quantity and price, links to wearer, reason, finishing and sterilization
 * data, and the text to send. fillDefaultValues prepares a new entry. getLabelTypePrintQueue
 * derives a label type from the class of the object the label is for, and its result can be stored
 * with setLabelType.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;

public class PrintQueue extends PersistentObject implements IPrintQueue {

	private static final long serialVersionUID = 1L;

	private LabelPrinter labelPrinter;
	private LabelLayout labelLayout;
	private Timestamp creationDate;
	private int labelType;
	private int printQueueType;
	private boolean processed;
	private long invoiceHeaderID;
	private long invoiceNumber;
	private int quantity;
	private String stationNumber;
	private Date issueDate;
	private long garmentSequenceNumber;
	private WearerEmployment wearerEmployment;
	private ReasonCode reasonCode;
	private FinishingMethod finishingMethod;
	private SterilizationRun sterilizationRun;
	private String costCenterCode;
	private String costCenterDesc;
	private double price;
	private double amount;
	private int status;
	/**
	 * The built text of the label, held by reference, so changes made through the returned buffer
	 * show up here.
	 */
	private StringBuffer stringBufferToPrint;
	/**
	 * These six references are stored as PersistentObject but read back through casts. A setter
	 * therefore accepts any persistent object, and a wrong type surfaces only as a
	 * ClassCastException when the getter is called.
	 */
	private PersistentObject product;
	private PersistentObject sizeDefinition;
	private PersistentObject businessUnit;
	private PersistentObject invoicedBusinessUnit;
	private PersistentObject customer;
	private PersistentObject uniqueItem;

	public PrintQueue() {
	}

	public PrintQueue(long id) {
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

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public int getPrintQueueType() {
		return printQueueType;
	}

	public void setPrintQueueType(int printQueueType) {
		this.printQueueType = printQueueType;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public long getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(long garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public String getCostCenterDesc() {
		return costCenterDesc;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public StringBuffer getStringBufferToPrint() {
		return stringBufferToPrint;
	}

	public void setStringBufferToPrint(StringBuffer stringBufferToPrint) {
		this.stringBufferToPrint = stringBufferToPrint;
	}

	/**
	 * A null field casts to null without error.
	 */
	public Product getProduct() {
		return (Product) product;
	}

	public void setProduct(PersistentObject product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return (SizeDefinition) sizeDefinition;
	}

	public void setSizeDefinition(PersistentObject sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public BusinessUnit getBusinessUnit() {
		return (BusinessUnit) businessUnit;
	}

	public void setBusinessUnit(PersistentObject businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return (BusinessUnit) invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(PersistentObject invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public Customer getCustomer() {
		return (Customer) customer;
	}

	public void setCustomer(PersistentObject customer) {
		this.customer = customer;
	}

	public UniqueItem getUniqueItem() {
		return (UniqueItem) uniqueItem;
	}

	public void setUniqueItem(PersistentObject uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	/**
	 * Sets the creation time to now, the quantity to one and processed to false, and zeroes all
	 * type, status, invoice and money fields. References and strings are left untouched. Because
	 * it overwrites any label type, quantity or price set earlier, call it before those setters.
	 */
	public void fillDefaultValues() {
		creationDate = new Timestamp(System.currentTimeMillis());
		processed = false;
		quantity = 1;
		status = 0;
		labelType = 0;
		printQueueType = 0;
		invoiceHeaderID = 0;
		invoiceNumber = 0;
		price = 0;
		amount = 0;
	}

	/**
	 * Print queue label type for the object a label is printed for. labelTypeCodeOrName 2 asks
	 * for the name label, any other value for the code label: unique item 1 (name label 2),
	 * wearer employment 2, work order line 3, non-unique item 4 (name label 2), pool item 6
	 * (name label 7, 9 kept as given), OR labels per workstation 10.
	 */
	public static int getLabelTypePrintQueue(PersistentObject po, int labelTypeCodeOrName) {
		// Only the value 2 counts as a request for a name label; 0, 1 or any other value selects
		// the code label.
		boolean nameLabel = labelTypeCodeOrName == 2;
		// Dispatch is on the simple class name. A subclass or proxy with a different name falls to
		// the default branch, and same-named classes in other packages match alike.
		String name = po == null ? "" : po.getClass().getSimpleName();
		// A null object gives an empty name, which matches no case, so the input value is
		// returned.
		switch (name) {
			case "UniqueItemPool":
				// Pool items keep 9 only when 9 was passed. Any other input becomes 7 for a name
				// label and 6 otherwise: (pool, 2) gives 7 and (pool, 5) gives 6.
				if (labelTypeCodeOrName == 9) {
					return 9;
				}
				return nameLabel ? 7 : 6;
			case "UniqueItem":
			case "UniqueItemNonPool":
				// (item, 2) gives 2, and any other input, such as (item, 1), gives 1.
				return nameLabel ? 2 : 1;
			case "WearerEmployment":
				// Wearer employment and work order lines ignore the requested kind of label.
				return 2;
			case "WorkOrderLine":
				return 3;
			case "NonUniqueItem":
				// Non-unique items share name label type 2 with unique items but use 4 for the
				// code label.
				return nameLabel ? 2 : 4;
			case "OrLabelsPerWorkstation":
			case "DTOOrLabelsPerWorkstation":
				return 10;
			default:
				// Unknown classes pass the requested value through unchanged, so the result can be
				// any int.
				return labelTypeCodeOrName;
		}
	}
}
