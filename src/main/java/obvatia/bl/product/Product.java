/*
 * Holds the master data of one product as a plain bean: each field is read and written through its
 * own getter and setter with no checks. A new Product therefore starts with every flag false,
 * every number 0 and every reference null until setters are called. Related groups, colours,
 * sizes, suppliers, stock rooms and the parent product are held as direct object references rather
 * than ids. Two methods go beyond storage: getParentProduct falls back to the product itself when
 * no parent is set, and the String overload of setDescription wraps plain text in a new
 * DescriptionObject.
 */
package obvatia.bl.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Extends PersistentObjectDesc, so the id given to Product(long) is handed to that superclass; no
 * field in this class stores it.
 */
public class Product extends PersistentObjectDesc {
	private boolean sizeBreakDown;

	/**
	 * Fixed serialization version; Java serialization compares it when reading an object back, so
	 * changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given, with no range check, so 0 and negative values are kept. Batch.isBatchFull
	 * takes an int limit of the same name and treats any value of 0 or less as no limit.
	 */
	private int maxWashes;
	private String code;
	private WashingProcess washingProcess;
	private ProductGroup productGroup;
	private boolean recordPassiveStock;
	/**
	 * Null means no parent is set. The getter then returns the product itself, so this field and
	 * getParentProduct can differ.
	 */
	private Product parentProduct;
	private boolean pack;
	private double theoreticalWeight;
	/**
	 * Set either directly or from plain text through the String overload, which builds a new
	 * DescriptionObject each time.
	 */
	private DescriptionObject description;
	private Color color;
	private int typeOfMerchandise;
	private int packingSequence;
	private int maxCartQty;
	private int fulFillmentGroup;
	private int putUpType;
	private TreatmentCheckScheme treatmentCheckScheme;
	/**
	 * Independent of fixedStockRoom: nothing in this class ties the flag to a non-null stock room.
	 */
	private StockRoom defaultStockroom;
	private boolean fixedStockRoom;
	private boolean active;
	private String aBCCode;
	private int packingAmount;
	/**
	 * A whole number with no bounds check; values outside 0 to 100 are stored unchanged.
	 */
	private int percentageFirstDelivery;
	private float volumeUnits;
	private boolean useGradeCategoryDefect;
	private boolean lotNumberRequired;
	private int deliverFromOnPickListRSCSN;
	private boolean alternativeSizeReservation;
	private int minApprovalQty;
	private int deliverFromOnPickListRSC;
	private int deliverFromOnPickListRSCMO;
	private boolean showOnPickListRsc;
	private Supplier supplier;
	private String legacyProductCode;
	private String shortDescription;
	private SizeType sizeType;

	public Product() {
	}

	/**
	 * Passes the id to PersistentObjectDesc; all product fields still start at their Java
	 * defaults.
	 */
	public Product(long id) {
		super(id);
	}

	public int getMaxWashes() {
		return maxWashes;
	}

	public void setMaxWashes(int maxWashes) {
		this.maxWashes = maxWashes;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public boolean isRecordPassiveStock() {
		return recordPassiveStock;
	}

	public void setRecordPassiveStock(boolean recordPassiveStock) {
		this.recordPassiveStock = recordPassiveStock;
	}

	/**
	 * Returns the direct parent, or this product when none is set, so callers never get null here.
	 * Only one step is taken: if A's parent is B and B's parent is C, A's call returns B, not C.
	 * JAXB leaves this property out of XML binding. Because the result is never null, code that
	 * needs to know whether a real parent exists must compare it with this.
	 */
	@XmlTransient
	public Product getParentProduct() {
		return parentProduct != null ? parentProduct : this;
	}

	/**
	 * Passing null clears the parent, after which getParentProduct returns the product itself
	 * again.
	 */
	public void setParentProduct(Product parentProduct) {
		this.parentProduct = parentProduct;
	}

	public boolean isPack() {
		return pack;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public DescriptionObject getDescription() {
		return description;
	}

	/**
	 * Stores the given object as is, and null clears the description. A literal null argument does
	 * not compile without a cast, because both overloads accept it.
	 */
	public void setDescription(DescriptionObject description) {
		this.description = description;
	}

	/**
	 * Replaces any existing description with a new DescriptionObject built from the text and two
	 * fixed arguments, a space character and null. A null text is passed straight into that
	 * constructor.
	 */
	public void setDescription(String description) {
		this.description = new DescriptionObject(' ', null, description);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public int getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public int getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(int maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	public int getFulFillmentGroup() {
		return fulFillmentGroup;
	}

	public void setFulFillmentGroup(int fulFillmentGroup) {
		this.fulFillmentGroup = fulFillmentGroup;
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

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getABCCode() {
		return aBCCode;
	}

	public void setABCCode(String aBCCode) {
		this.aBCCode = aBCCode;
	}

	public int getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(int packingAmount) {
		this.packingAmount = packingAmount;
	}

	public int getPercentageFirstDelivery() {
		return percentageFirstDelivery;
	}

	public void setPercentageFirstDelivery(int percentageFirstDelivery) {
		this.percentageFirstDelivery = percentageFirstDelivery;
	}

	public float getVolumeUnits() {
		return volumeUnits;
	}

	public void setVolumeUnits(float volumeUnits) {
		this.volumeUnits = volumeUnits;
	}

	public boolean isUseGradeCategoryDefect() {
		return useGradeCategoryDefect;
	}

	public void setUseGradeCategoryDefect(boolean useGradeCategoryDefect) {
		this.useGradeCategoryDefect = useGradeCategoryDefect;
	}

	public boolean isLotNumberRequired() {
		return lotNumberRequired;
	}

	public void setLotNumberRequired(boolean lotNumberRequired) {
		this.lotNumberRequired = lotNumberRequired;
	}

	public int getDeliverFromOnPickListRSCSN() {
		return deliverFromOnPickListRSCSN;
	}

	public void setDeliverFromOnPickListRSCSN(int deliverFromOnPickListRSCSN) {
		this.deliverFromOnPickListRSCSN = deliverFromOnPickListRSCSN;
	}

	public boolean isAlternativeSizeReservation() {
		return alternativeSizeReservation;
	}

	public void setAlternativeSizeReservation(boolean alternativeSizeReservation) {
		this.alternativeSizeReservation = alternativeSizeReservation;
	}

	public int getMinApprovalQty() {
		return minApprovalQty;
	}

	public void setMinApprovalQty(int minApprovalQty) {
		this.minApprovalQty = minApprovalQty;
	}

	public int getDeliverFromOnPickListRSC() {
		return deliverFromOnPickListRSC;
	}

	public void setDeliverFromOnPickListRSC(int deliverFromOnPickListRSC) {
		this.deliverFromOnPickListRSC = deliverFromOnPickListRSC;
	}

	public int getDeliverFromOnPickListRSCMO() {
		return deliverFromOnPickListRSCMO;
	}

	public void setDeliverFromOnPickListRSCMO(int deliverFromOnPickListRSCMO) {
		this.deliverFromOnPickListRSCMO = deliverFromOnPickListRSCMO;
	}

	public boolean isShowOnPickListRsc() {
		return showOnPickListRsc;
	}

	public void setShowOnPickListRsc(boolean showOnPickListRsc) {
		this.showOnPickListRsc = showOnPickListRsc;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public String getLegacyProductCode() {
		return legacyProductCode;
	}

	public void setLegacyProductCode(String legacyProductCode) {
		this.legacyProductCode = legacyProductCode;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}

	public boolean isSizeBreakDown() {
		return sizeBreakDown;
	}

	public void setSizeBreakDown(boolean sizeBreakDown) {
		this.sizeBreakDown = sizeBreakDown;
	}

	/**
	 * Uses the fully qualified garment-package type, so no import line is needed for it; null
	 * until set.
	 */
	private obvatia.bl.garment.FinishingCode finishingCode;

	public obvatia.bl.garment.FinishingCode getFinishingCode() {
		return finishingCode;
	}

	public void setFinishingCode(obvatia.bl.garment.FinishingCode finishingCode) {
		this.finishingCode = finishingCode;
	}
}
