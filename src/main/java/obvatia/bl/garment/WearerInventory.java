/*
 * Describes one product line in a wearer's inventory: the product, size and finishing method,
 * quantity limits and counts, active and inactive dates, rent stop dates, price and modification
 * lists, and links to invoice lines. It is a field-only bean. Every getter returns the stored
 * field and every setter overwrites it, with no derived values and no checks between related
 * fields such as maxInventory and circInventory. The one shared piece of state is dateInActive,
 * reached through two accessor pairs whose names differ only in the case of one letter.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class WearerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept next to changesPerWeek and maxInventory but never updated from them here, so copying
	 * the current values into these before changing the current ones is left to the caller.
	 */
	private int oldChangesPerWeek;
	private int oldMaxInventory;
	private WearerEmployment wearerEmployment;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * A long, unlike the int counters around it, so adding it to those counters widens the result
	 * to long.
	 */
	private long issuedQuit;
	private int circInventory;
	private int freeOfChargerQty;
	/**
	 * None of these limits is enforced against the others or against circInventory, and a value
	 * below zero is stored as given.
	 */
	private int maxInventory;
	private int maxFreeOfCharge;
	private int changesPerWeek;
	private int returnedQty;
	private Date dateActive;
	/**
	 * Read through isPersonalizedGarment, the boolean getter form, and false until set.
	 */
	private boolean personalizedGarment;
	/**
	 * Product and size codes for phasing in are held as strings, separate from the product and
	 * sizeDefinition objects above, and nothing keeps the two pairs matching.
	 */
	private String phaseInProductCode;
	private String phaseInSizeCode;
	private EmblemTemplate emblemTemplate;
	/**
	 * This list and defaultPrices both start null and are raw ArrayList, so elements need a cast
	 * and callers must handle a missing list.
	 */
	private ArrayList allModifications;
	/**
	 * A String rather than a boolean, so any text, including null or empty, can be stored; no
	 * values are checked here.
	 */
	private String replStillToBeCharged;
	private ArrayList defaultPrices;
	private int qtyToBeReturnedReplacement;
	private QualityGrade specialGrade;
	private Date dateInActive;
	/**
	 * A plain int status with no range check; its meaning is decided by the code that sets and
	 * reads it.
	 */
	private int swingSuitStatus;
	/**
	 * Typed only as PersistentObject, so any concrete type can be stored, and a caller must cast
	 * to read more than the base class offers.
	 */
	private PersistentObject season;
	private int qtyToBeReturnedDecreaseMax;
	/**
	 * Start and end are set separately and not compared, so an end before the start, or either
	 * left null, is stored as given.
	 */
	private Date temporaryRentStopStartDate;
	private Date temporaryRentStopEndDate;
	private String remark;
	private int dispenseCredit;
	/**
	 * These two counts are separate from circInventory; nothing here adds them up or keeps their
	 * sum equal to it.
	 */
	private int circInvCOG;
	private int circInvLease;
	/**
	 * Two independent invoice line references; setting one leaves the other untouched, and both
	 * start null.
	 */
	private InvoiceLineProduct lossChargeInvoiceLine;
	private Date dummyFlagStartDate;
	/**
	 * A counter separate from maxInventory and qtyToBeReturnedDecreaseMax; changing it does not
	 * alter either.
	 */
	private int decreaseInventory;
	private InvoiceLineProduct dummyLossChargeInvoiceLine;

	public WearerInventory() {
	}

	public WearerInventory(long id) {
		super(id);
	}

	public int getOldChangesPerWeek() {
		return oldChangesPerWeek;
	}

	public void setOldChangesPerWeek(int oldChangesPerWeek) {
		this.oldChangesPerWeek = oldChangesPerWeek;
	}

	public int getOldMaxInventory() {
		return oldMaxInventory;
	}

	public void setOldMaxInventory(int oldMaxInventory) {
		this.oldMaxInventory = oldMaxInventory;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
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

	public long getIssuedQuit() {
		return issuedQuit;
	}

	public void setIssuedQuit(long issuedQuit) {
		this.issuedQuit = issuedQuit;
	}

	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public int getFreeOfChargerQty() {
		return freeOfChargerQty;
	}

	public void setFreeOfChargerQty(int freeOfChargerQty) {
		this.freeOfChargerQty = freeOfChargerQty;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	public int getMaxFreeOfCharge() {
		return maxFreeOfCharge;
	}

	public void setMaxFreeOfCharge(int maxFreeOfCharge) {
		this.maxFreeOfCharge = maxFreeOfCharge;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getReturnedQty() {
		return returnedQty;
	}

	public void setReturnedQty(int returnedQty) {
		this.returnedQty = returnedQty;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public boolean isPersonalizedGarment() {
		return personalizedGarment;
	}

	public void setPersonalizedGarment(boolean personalizedGarment) {
		this.personalizedGarment = personalizedGarment;
	}

	public String getPhaseInProductCode() {
		return phaseInProductCode;
	}

	public void setPhaseInProductCode(String phaseInProductCode) {
		this.phaseInProductCode = phaseInProductCode;
	}

	public String getPhaseInSizeCode() {
		return phaseInSizeCode;
	}

	public void setPhaseInSizeCode(String phaseInSizeCode) {
		this.phaseInSizeCode = phaseInSizeCode;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public ArrayList getAllModifications() {
		return allModifications;
	}

	public void setAllModifications(ArrayList allModifications) {
		this.allModifications = allModifications;
	}

	public String getReplStillToBeCharged() {
		return replStillToBeCharged;
	}

	public void setReplStillToBeCharged(String replStillToBeCharged) {
		this.replStillToBeCharged = replStillToBeCharged;
	}

	public ArrayList getDefaultPrices() {
		return defaultPrices;
	}

	public void setDefaultPrices(ArrayList defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	public int getQtyToBeReturnedReplacement() {
		return qtyToBeReturnedReplacement;
	}

	public void setQtyToBeReturnedReplacement(int qtyToBeReturnedReplacement) {
		this.qtyToBeReturnedReplacement = qtyToBeReturnedReplacement;
	}

	public QualityGrade getSpecialGrade() {
		return specialGrade;
	}

	public void setSpecialGrade(QualityGrade specialGrade) {
		this.specialGrade = specialGrade;
	}

	public Date getDateInActive() {
		return dateInActive;
	}

	public void setDateInActive(Date dateInActive) {
		this.dateInActive = dateInActive;
	}

	public int getSwingSuitStatus() {
		return swingSuitStatus;
	}

	public void setSwingSuitStatus(int swingSuitStatus) {
		this.swingSuitStatus = swingSuitStatus;
	}

	public PersistentObject getSeason() {
		return season;
	}

	public void setSeason(PersistentObject season) {
		this.season = season;
	}

	public int getQtyToBeReturnedDecreaseMax() {
		return qtyToBeReturnedDecreaseMax;
	}

	public void setQtyToBeReturnedDecreaseMax(int qtyToBeReturnedDecreaseMax) {
		this.qtyToBeReturnedDecreaseMax = qtyToBeReturnedDecreaseMax;
	}

	public Date getTemporaryRentStopStartDate() {
		return temporaryRentStopStartDate;
	}

	public void setTemporaryRentStopStartDate(Date temporaryRentStopStartDate) {
		this.temporaryRentStopStartDate = temporaryRentStopStartDate;
	}

	public Date getTemporaryRentStopEndDate() {
		return temporaryRentStopEndDate;
	}

	public void setTemporaryRentStopEndDate(Date temporaryRentStopEndDate) {
		this.temporaryRentStopEndDate = temporaryRentStopEndDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public int getCircInvCOG() {
		return circInvCOG;
	}

	public void setCircInvCOG(int circInvCOG) {
		this.circInvCOG = circInvCOG;
	}

	public int getCircInvLease() {
		return circInvLease;
	}

	public void setCircInvLease(int circInvLease) {
		this.circInvLease = circInvLease;
	}

	public InvoiceLineProduct getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(InvoiceLineProduct lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public Date getDummyFlagStartDate() {
		return dummyFlagStartDate;
	}

	public void setDummyFlagStartDate(Date dummyFlagStartDate) {
		this.dummyFlagStartDate = dummyFlagStartDate;
	}

	public int getDecreaseInventory() {
		return decreaseInventory;
	}

	public void setDecreaseInventory(int decreaseInventory) {
		this.decreaseInventory = decreaseInventory;
	}

	public InvoiceLineProduct getDummyLossChargeInvoiceLine() {
		return dummyLossChargeInvoiceLine;
	}

	public void setDummyLossChargeInvoiceLine(InvoiceLineProduct dummyLossChargeInvoiceLine) {
		this.dummyLossChargeInvoiceLine = dummyLossChargeInvoiceLine;
	}
	/**
	 * Reads the same dateInActive field as getDateInActive, so both getters always return the same
	 * value.
	 */
	public Date getDateInactive() {
		return dateInActive;
	}

	/**
	 * Writes dateInActive just as setDateInActive does; whichever of the two setters runs last
	 * decides the value both getters see.
	 */
	public void setDateInactive(Date dateInactive) {
		this.dateInActive = dateInactive;
	}

}
