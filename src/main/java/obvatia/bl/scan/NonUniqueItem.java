/*
 * Persistent record of a garment without its own ID code, held in a wearer inventory. It keeps
 * when and why the garment was issued, its customer, a flag with its start date, the rent start,
 * substitution details and loss charging. Fields are plain storage: getters return exactly what
 * the setters were given, and nothing is derived or checked.
 */
package obvatia.bl.scan;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class NonUniqueItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WearerInventory wearerInventory;
	private ReasonCode reasonCode;
	/**
	 * java.sql.Date maps to an SQL DATE; all three date fields stay null until set.
	 */
	private Date issueDate;
	private int sequenceNumber;
	/**
	 * Kept apart from the customer field below; setting one does not change the other, so callers
	 * that need both must set both.
	 */
	private long custID;
	private Customer customer;
	/**
	 * Flag and flagStartDate are set independently; the class does not require a start date when a
	 * flag is set.
	 */
	private Flag flag;
	private Date flagStartDate;
	/**
	 * This line and substituteWorkOrderLine below are two separate references that this class
	 * never ties together.
	 */
	private WorkOrderLine replacementWorkOrderLine;
	private Date startRentDate;
	/**
	 * Both booleans start false on a new object.
	 */
	private boolean freeItem;
	/**
	 * Substitute product and size are stored separately, and either may be set or left null
	 * without the other.
	 */
	private Product substituteProduct;
	private SizeDefinition substituteSizeDefinition;
	private WorkOrderLine substituteWorkOrderLine;
	private boolean chargedForLoss;

	public NonUniqueItem() {
	}

	public NonUniqueItem(long id) {
		super(id);
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public long getCustID() {
		return custID;
	}

	public void setCustID(long custID) {
		this.custID = custID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(Date flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public WorkOrderLine getReplacementWorkOrderLine() {
		return replacementWorkOrderLine;
	}

	public void setReplacementWorkOrderLine(WorkOrderLine replacementWorkOrderLine) {
		this.replacementWorkOrderLine = replacementWorkOrderLine;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public boolean isFreeItem() {
		return freeItem;
	}

	public void setFreeItem(boolean freeItem) {
		this.freeItem = freeItem;
	}

	public Product getSubstituteProduct() {
		return substituteProduct;
	}

	public void setSubstituteProduct(Product substituteProduct) {
		this.substituteProduct = substituteProduct;
	}

	public SizeDefinition getSubstituteSizeDefinition() {
		return substituteSizeDefinition;
	}

	public void setSubstituteSizeDefinition(SizeDefinition substituteSizeDefinition) {
		this.substituteSizeDefinition = substituteSizeDefinition;
	}

	public WorkOrderLine getSubstituteWorkOrderLine() {
		return substituteWorkOrderLine;
	}

	public void setSubstituteWorkOrderLine(WorkOrderLine substituteWorkOrderLine) {
		this.substituteWorkOrderLine = substituteWorkOrderLine;
	}

	public boolean isChargedForLoss() {
		return chargedForLoss;
	}

	public void setChargedForLoss(boolean chargedForLoss) {
		this.chargedForLoss = chargedForLoss;
	}
}
