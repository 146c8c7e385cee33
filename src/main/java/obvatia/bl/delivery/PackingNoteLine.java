/*
 * One line of a packing note: the Product, SizeDefinition, FinishingMethod and WorkOrderLine it
 * refers to, a back reference to its PackingNote, many int quantities, nullable Double prices, a
 * byte discount, text fields and two raw lists. All members are plain accessors, so no quantity is
 * derived from another and no total is checked; for example standardAmount 10 and variationAmount
 * 2 leave toBeDeliveredAmount at 0 until a caller sets it to 12 or any other value.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class PackingNoteLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * A char that reads as the null character (char value 0) until set; any character is accepted.
	 */
	private char dbFlag;
	/**
	 * Back reference to the owning note; setting it does not add this line to
	 * PackingNote.allPackingNoteLines, and filling that list does not set it.
	 */
	private PackingNote packingNote;
	private WorkOrderLine mountingOrderLine;
	private Product product;
	/**
	 * Plain int position value; uniqueness within a note is not checked here.
	 */
	private int packingSequence;
	private int standardAmount;
	private int variationAmount;
	private FinishingMethod finishingMethod;
	/**
	 * deliveredAmount, deliveredCogQty and the noChargeFirstIssue counts are separate ints, and no
	 * relation between them is checked here.
	 */
	private int deliveredAmount;
	private int noChargeFirstIssue;
	private int noChargeFirstIssueCog;
	private int noChargeActiveSeason;
	private int deliveredCogQty;
	/**
	 * Boxed Double, so it is null until set; unboxing it into a double, as in double p =
	 * line.getPrice(), throws NullPointerException when it is null.
	 */
	private Double price;
	/**
	 * Same nullable rule as price; the two prices are set independently.
	 */
	private Double priceCOG;
	/**
	 * A byte, so only -128 to 127 fit; passing (byte) 200 stores -56.
	 */
	private byte discount;
	/**
	 * Set independently of product; no match between the two is checked.
	 */
	private SizeDefinition sizeDefinition;
	private String location;
	private String remarkForPackingInstructions;
	private int toBeDeliveredAmount;
	/**
	 * customDesc and customCode are free text that may be null; nothing here falls back to the
	 * product's values when they are.
	 */
	private String customDesc;
	private String customCode;
	/**
	 * Three independent replacement counts; autoReplacementQty is not derived from replacementQty
	 * or updateRentQty.
	 */
	private int autoReplacementQty;
	private int replacementQty;
	private int updateRentQty;
	/**
	 * Null until set; no quantity field requires it to be present.
	 */
	private ReasonCode adjustmentReason;
	/**
	 * Int code with no range check, the same kind of field as PackingNote.origin but set
	 * separately.
	 */
	private int origin;
	/**
	 * bundleQty is an int while scannedBundles is a long, and neither is checked against the
	 * other.
	 */
	private int bundleQty;
	private long scannedBundles;
	/**
	 * Two raw lists set separately; their element types are not checked, and filling one does not
	 * affect the other.
	 */
	private ArrayList allDeliverySchemes;
	private ArrayList allDeliverySchemesNonSee;

	public PackingNoteLine() {
	}

	public PackingNoteLine(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public WorkOrderLine getMountingOrderLine() {
		return mountingOrderLine;
	}

	public void setMountingOrderLine(WorkOrderLine mountingOrderLine) {
		this.mountingOrderLine = mountingOrderLine;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public int getStandardAmount() {
		return standardAmount;
	}

	public void setStandardAmount(int standardAmount) {
		this.standardAmount = standardAmount;
	}

	public int getVariationAmount() {
		return variationAmount;
	}

	public void setVariationAmount(int variationAmount) {
		this.variationAmount = variationAmount;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getDeliveredAmount() {
		return deliveredAmount;
	}

	public void setDeliveredAmount(int deliveredAmount) {
		this.deliveredAmount = deliveredAmount;
	}

	public int getNoChargeFirstIssue() {
		return noChargeFirstIssue;
	}

	public void setNoChargeFirstIssue(int noChargeFirstIssue) {
		this.noChargeFirstIssue = noChargeFirstIssue;
	}

	public int getNoChargeFirstIssueCog() {
		return noChargeFirstIssueCog;
	}

	public void setNoChargeFirstIssueCog(int noChargeFirstIssueCog) {
		this.noChargeFirstIssueCog = noChargeFirstIssueCog;
	}

	public int getNoChargeActiveSeason() {
		return noChargeActiveSeason;
	}

	public void setNoChargeActiveSeason(int noChargeActiveSeason) {
		this.noChargeActiveSeason = noChargeActiveSeason;
	}

	public int getDeliveredCogQty() {
		return deliveredCogQty;
	}

	public void setDeliveredCogQty(int deliveredCogQty) {
		this.deliveredCogQty = deliveredCogQty;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPriceCOG() {
		return priceCOG;
	}

	public void setPriceCOG(Double priceCOG) {
		this.priceCOG = priceCOG;
	}

	public byte getDiscount() {
		return discount;
	}

	public void setDiscount(byte discount) {
		this.discount = discount;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRemarkForPackingInstructions() {
		return remarkForPackingInstructions;
	}

	public void setRemarkForPackingInstructions(String remarkForPackingInstructions) {
		this.remarkForPackingInstructions = remarkForPackingInstructions;
	}

	public int getToBeDeliveredAmount() {
		return toBeDeliveredAmount;
	}

	public void setToBeDeliveredAmount(int toBeDeliveredAmount) {
		this.toBeDeliveredAmount = toBeDeliveredAmount;
	}

	public String getCustomDesc() {
		return customDesc;
	}

	public void setCustomDesc(String customDesc) {
		this.customDesc = customDesc;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public int getAutoReplacementQty() {
		return autoReplacementQty;
	}

	public void setAutoReplacementQty(int autoReplacementQty) {
		this.autoReplacementQty = autoReplacementQty;
	}

	public int getReplacementQty() {
		return replacementQty;
	}

	public void setReplacementQty(int replacementQty) {
		this.replacementQty = replacementQty;
	}

	public int getUpdateRentQty() {
		return updateRentQty;
	}

	public void setUpdateRentQty(int updateRentQty) {
		this.updateRentQty = updateRentQty;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getBundleQty() {
		return bundleQty;
	}

	public void setBundleQty(int bundleQty) {
		this.bundleQty = bundleQty;
	}

	public long getScannedBundles() {
		return scannedBundles;
	}

	public void setScannedBundles(long scannedBundles) {
		this.scannedBundles = scannedBundles;
	}

	public ArrayList getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public void setAllDeliverySchemes(ArrayList allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}

	public ArrayList getAllDeliverySchemesNonSee() {
		return allDeliverySchemesNonSee;
	}

	public void setAllDeliverySchemesNonSee(ArrayList allDeliverySchemesNonSee) {
		this.allDeliverySchemesNonSee = allDeliverySchemesNonSee;
	}
}
