/*
 * Settings for one product at one plant, and a child object through IPOChild. Nullable Integer
 * fields sit next to primitive int and boolean fields.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.Plant;

public class PlantProductSettings extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Product product;
	/**
	 * packingSequence, maxCartQty, fulfillmentGroup and fillPercentage are Integer, so they can be
	 * null, which an int cannot. Unboxing a null one into an int throws NullPointerException.
	 */
	private Integer packingSequence;
	private Integer maxCartQty;
	private Integer fulfillmentGroup;
	private Integer fillPercentage;
	/**
	 * This and minApprovalQty are primitive ints, so they read 0 when never set rather than null.
	 */
	private int putUpType;
	private TreatmentCheckScheme treatmentCheckScheme;
	/**
	 * active, fixedStockroom and allowRouteAssistantAdd are primitive booleans, so a new instance
	 * starts with all three false.
	 */
	private boolean active;
	private WashingProcess washProcess;
	/**
	 * The stockroom is held as a StockRoom object and can be null, separately from the
	 * fixedStockroom flag.
	 */
	private StockRoom defaultStockroom;
	private boolean fixedStockroom;
	private boolean allowRouteAssistantAdd;
	private int minApprovalQty;
	/**
	 * packingGroup and packingProductType are Integer as well, with the same null rules as the
	 * fields above.
	 */
	private Integer packingGroup;
	private Integer packingProductType;
	private char dbFlag;

	public PlantProductSettings() {
	}

	public PlantProductSettings(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Integer getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(Integer packingSequence) {
		this.packingSequence = packingSequence;
	}

	public Integer getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(Integer maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	public Integer getFulfillmentGroup() {
		return fulfillmentGroup;
	}

	public void setFulfillmentGroup(Integer fulfillmentGroup) {
		this.fulfillmentGroup = fulfillmentGroup;
	}

	public Integer getFillPercentage() {
		return fillPercentage;
	}

	public void setFillPercentage(Integer fillPercentage) {
		this.fillPercentage = fillPercentage;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public TreatmentCheckScheme getTreatmentCheckScheme() {
		return treatmentCheckScheme;
	}

	public void setTreatmentCheckScheme(TreatmentCheckScheme treatmentCheckScheme) {
		this.treatmentCheckScheme = treatmentCheckScheme;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public WashingProcess getWashProcess() {
		return washProcess;
	}

	public void setWashProcess(WashingProcess washProcess) {
		this.washProcess = washProcess;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public boolean isFixedStockroom() {
		return fixedStockroom;
	}

	public void setFixedStockroom(boolean fixedStockroom) {
		this.fixedStockroom = fixedStockroom;
	}

	public boolean isAllowRouteAssistantAdd() {
		return allowRouteAssistantAdd;
	}

	public void setAllowRouteAssistantAdd(boolean allowRouteAssistantAdd) {
		this.allowRouteAssistantAdd = allowRouteAssistantAdd;
	}

	public int getMinApprovalQty() {
		return minApprovalQty;
	}

	public void setMinApprovalQty(int minApprovalQty) {
		this.minApprovalQty = minApprovalQty;
	}

	public Integer getPackingGroup() {
		return packingGroup;
	}

	public void setPackingGroup(Integer packingGroup) {
		this.packingGroup = packingGroup;
	}

	public Integer getPackingProductType() {
		return packingProductType;
	}

	public void setPackingProductType(Integer packingProductType) {
		this.packingProductType = packingProductType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
