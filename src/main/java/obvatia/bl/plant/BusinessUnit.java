/*
 * Holds the settings of one business unit: code and description, links to plant, region, division,
 * legal entity and bank institution, a number series for each of many document kinds, settings
 * whose names start with or, mail and sftp settings, and several child lists. Every member is a
 * field with a plain getter and setter. No method derives one field from another, so keeping
 * related fields consistent, such as a series' last and next number, rests entirely with callers.
 * List fields are handed out and replaced by reference, not copied.
 */
package obvatia.bl.plant;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.delivery.ScrutinyMinNominal;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.ors.ORDeliverBusinessUnit;

/**
 * The id passed to either id constructor goes to PersistentObject's constructor; apart from the
 * id, only code can be given at construction, and every other field is filled through setters.
 */
public class BusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is a String with no format or null check; the (long id, String code) constructor is
	 * the only one that sets it.
	 */
	private String code;
	private LegalEntity legalEntity;
	private BankInstitution defaultBankInstitution;
	/**
	 * Starts as an empty list, so getAllDialogFlexFields does not return null unless
	 * setAllDialogFlexFields has stored null.
	 */
	private ArrayList<DialogFlexFields> allDialogFlexFields = new ArrayList<DialogFlexFields>();
	/**
	 * Unlike the other list fields, this one has no initializer, so getBusinessUnitScrutiny
	 * returns null until a list is set, and callers must check for null before iterating.
	 */
	private ArrayList<ScrutinyMinNominal> businessUnitScrutiny;
	private String description;
	private boolean inquiryAllowedForSwitchboard;
	private Plant plant;
	/**
	 * Each document series follows the same shape: a long last number, a String next number and a
	 * double free gap here, plus a String prefix and a byte length declared further down. The five
	 * fields of a series are separate in this class, so setting the last number leaves the next
	 * number string unchanged, and code that issues numbers must update them together.
	 */
	private long lastPackNoteNumber;
	private String nextPackNoteNumber;
	private double packNoteFreeGap;
	/**
	 * The free gaps are doubles while the last numbers are longs; a long above 2^53, such as
	 * 9007199254740993, cannot be held exactly as a double, so arithmetic mixing the two can lose
	 * precision.
	 */
	private long lastConsignmentNoteNumber;
	private String nextConsignmentNoteNumber;
	private double consignmentNoteFreeGap;
	private long lastWeighingTicketNumber;
	private String nextWeighingTicketNumber;
	private double weighingTicketFreeGap;
	private long lastInvoiceNumber;
	private String nextInvoiceNumber;
	private double invoiceFreeGap;
	private long lastStatementNumber;
	private String nextStatementNumber;
	private double statementFreeGap;
	private long lastSoilTicketNumber;
	private String nextSoilTicketNumber;
	private double soilTicketFreeGap;
	private long lastRemitBatchNumber;
	private String nextRemitBatchNumber;
	private double remitBatchFreeGap;
	private long lastContactMgrNumber;
	private String nextContactMgrNumber;
	private double contactMgrFreeGap;
	private long lastWorkOrderNumber;
	private String nextWorkOrderNumber;
	private double workOrderFreeGap;
	private long lastPurchaseOrderNumber;
	private String nextPurchaseOrderNumber;
	private double purchaseOrderFreeGap;
	private long lastClientDelNoteNumber;
	private String nextClientDelNoteNumber;
	private double clientDelNoteFreeGap;
	private long lastClientInvoiceNumber;
	private String nextClientInvoiceNumber;
	private double clientInvoiceFreeGap;
	private long lastPickListNumber;
	private String nextPickListNumber;
	private double pickListFreeGap;
	private long lastWebOrderNumber;
	private String nextWebOrderNumber;
	private double webOrderFreeGap;
	/**
	 * This series names its prefix and length fields workOrderReferencePrefix and
	 * workOrderReferenceLength, without the word Number used by the other series.
	 */
	private long lastWorkOrderReferenceNumber;
	private String nextWorkOrderReferenceNumber;
	private double workOrderReferenceFreeGap;
	private long lastExtInvoicesNumber;
	private String nextExtInvoicesNumber;
	private double extInvoicesFreeGap;
	/**
	 * The shipment list series mixes names: its last and next numbers say ShipmentListInvoices,
	 * while its gap, prefix and length say shipmentList, so a search on one spelling misses the
	 * others.
	 */
	private long lastShipmentListInvoicesNumber;
	private String nextShipmentListInvoicesNumber;
	private double shipmentListFreeGap;
	/**
	 * The prefixes and lengths are only stored; nothing in this class applies them to the next
	 * number strings or checks that a next number matches its prefix and length.
	 */
	private String packNoteNumberPrefix;
	/**
	 * Region and division are independent object references next to plant, and no check ties them
	 * to the plant or to each other.
	 */
	private Region region;
	private Division division;
	private String weighingTicketNumberPrefix;
	private String consignmentNoteNumberPrefix;
	private String invoiceNumberPrefix;
	private String statementNumberPrefix;
	private String soilTicketNumberPrefix;
	private String remitBatchNumberPrefix;
	private String contactMgrNumberPrefix;
	private String workOrderNumberPrefix;
	private String purchaseOrderNumberPrefix;
	/**
	 * Lengths are bytes, so they range from -128 to 127; a cast such as (byte) 200 stores -56, and
	 * the setters accept zero and negative values.
	 */
	private byte packNoteNumberLength;
	private byte weighingTicketNumberLength;
	private byte consignmentNoteNumberLength;
	private byte invoiceNumberLength;
	private byte statementNumberLength;
	private byte soilTicketNumberLength;
	private byte remitBatchNumberLength;
	private byte contactMgrNumberLength;
	private byte workOrderNumberLength;
	private byte purchaseOrderNumberLength;
	/**
	 * The accessors are getILNNumber and setILNNumber, so JavaBeans introspection names this
	 * property ILNNumber, not iLNNumber, because a name whose first two letters are capitals is
	 * left as is; this matters to any mapping by property name.
	 */
	private long iLNNumber;
	/**
	 * A free-form String; nothing here parses or checks it.
	 */
	private String statusBarColor;
	private String vatNumber;
	private String internalVatNumber;
	/**
	 * labelLayoutActiveStock and orProductionLabelLayout are two independent LabelLayout
	 * references, and setting one does not affect the other.
	 */
	private LabelLayout labelLayoutActiveStock;
	/**
	 * currentBatchNo is a String kept apart from the number series, with no last number, gap,
	 * prefix or length alongside it.
	 */
	private String currentBatchNo;
	private String proteusLaundryCode;
	/**
	 * A plain int with no range enforced here; it is 0 until set.
	 */
	private int createContactCOG;
	private String pickListNumberPrefix;
	private byte pickListNumberLength;
	/**
	 * A boolean that is false until set; this class does not tie it to orPlantDepartment,
	 * orProductionLabelLayout or allOrDeliverToBU, which can be filled whatever its value.
	 */
	private boolean orServicingBU;
	private String webOrderNumberPrefix;
	private byte webOrderNumberLength;
	private String extInvoicesNumberPrefix;
	private byte extInvoicesNumberLength;
	private String shipmentListNumberPrefix;
	private byte shipmentListNumberLength;
	private PlantDepartment orPlantDepartment;
	private LabelLayout orProductionLabelLayout;
	private String depositLocationORContents;
	/**
	 * The accessors are getORContentsReasonID and setORContentsReasonID, so JavaBeans
	 * introspection names this property ORContentsReasonID, not oRContentsReasonID. The value is a
	 * bare long ID, 0 until set, not a loaded object.
	 */
	private long oRContentsReasonID;
	/**
	 * A long that stays 0 until set; this class cannot tell 0 from a value never set.
	 */
	private long merchantId;
	private String sendingEmailAddress;
	/**
	 * The accessors keep the field's spelling, so callers use getRecipientEmailAddressNoErros and
	 * setRecipientEmailAddressNoErros.
	 */
	private String recipientEmailAddressNoErros;
	private String recipientEmailAddressFailed;
	/**
	 * Typed as BusinessUnitActivities and starting empty; the getter returns this list itself, so
	 * callers adding to it change the unit directly.
	 */
	private ArrayList<BusinessUnitActivities> allActivities = new ArrayList<>();
	/**
	 * Raw ArrayList that starts empty, so the compiler does not check what is put into it and
	 * reads need a cast to the element type.
	 */
	private ArrayList allStockrooms = new ArrayList();
	/**
	 * The client delivery note and client invoice prefixes and lengths are declared here, away
	 * from their last and next numbers above, but follow the same naming pattern as the other
	 * series.
	 */
	private String clientDelNoteNumberPrefix;
	private byte clientDelNoteNumberLength;
	private String clientInvoiceNumberPrefix;
	private byte clientInvoiceNumberLength;
	private ContactCategory contactCategory;
	/**
	 * followUpUser is a SysUserProfile reference set apart from contactCategory; neither is
	 * checked against the other.
	 */
	private SysUserProfile followUpUser;
	private String zipPassword;
	private String sftpUsername;
	private String sftpPassword;
	private String sftpPrimaryAddress;
	/**
	 * The accessors keep the Secundary spelling, so callers use getSftpSecundaryAddress and
	 * setSftpSecundaryAddress; the primary and secondary address strings are set separately.
	 */
	private String sftpSecundaryAddress;
	private String workOrderReferencePrefix;
	private byte workOrderReferenceLength;
	private String oldPassword;
	/**
	 * A java.sql.Timestamp is mutable and the getter returns the stored object, so a caller
	 * changing it, for example with setTime, changes this unit's value too.
	 */
	private Timestamp passwordTimestamp;
	/**
	 * Starts empty; each ORDeliverBusinessUnit in it refers to BusinessUnit objects through
	 * deliverToBU and orBU, so code walking these links recursively can come back to a unit it has
	 * already visited.
	 */
	private ArrayList<ORDeliverBusinessUnit> allOrDeliverToBU = new ArrayList<>();
	/**
	 * Raw ArrayList that starts empty; as with allStockrooms, the compiler does not check its
	 * element type.
	 */
	private ArrayList allBusinessUnitInternalCalcInfo = new ArrayList();

	public BusinessUnit() {
	}

	public BusinessUnit(long id) {
		super(id);
	}

	/**
	 * Sets only the id and the code; every other field keeps its Java default of 0, false or null,
	 * while the initialised lists start empty and businessUnitScrutiny stays null.
	 */
	public BusinessUnit(long id, String code) {
		super(id);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isInquiryAllowedForSwitchboard() {
		return inquiryAllowedForSwitchboard;
	}

	public void setInquiryAllowedForSwitchboard(boolean inquiryAllowedForSwitchboard) {
		this.inquiryAllowedForSwitchboard = inquiryAllowedForSwitchboard;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	/**
	 * The last number is a long that starts at 0; adding 1 to Long.MAX_VALUE, 9223372036854775807,
	 * wraps to Long.MIN_VALUE, and nothing here guards against it.
	 */
	public long getLastPackNoteNumber() {
		return lastPackNoteNumber;
	}

	public void setLastPackNoteNumber(long lastPackNoteNumber) {
		this.lastPackNoteNumber = lastPackNoteNumber;
	}

	/**
	 * Returns whatever string was last stored; it is not built from lastPackNoteNumber, the prefix
	 * or the length.
	 */
	public String getNextPackNoteNumber() {
		return nextPackNoteNumber;
	}

	public void setNextPackNoteNumber(String nextPackNoteNumber) {
		this.nextPackNoteNumber = nextPackNoteNumber;
	}

	public double getPackNoteFreeGap() {
		return packNoteFreeGap;
	}

	public void setPackNoteFreeGap(double packNoteFreeGap) {
		this.packNoteFreeGap = packNoteFreeGap;
	}

	public long getLastConsignmentNoteNumber() {
		return lastConsignmentNoteNumber;
	}

	public void setLastConsignmentNoteNumber(long lastConsignmentNoteNumber) {
		this.lastConsignmentNoteNumber = lastConsignmentNoteNumber;
	}

	public String getNextConsignmentNoteNumber() {
		return nextConsignmentNoteNumber;
	}

	public void setNextConsignmentNoteNumber(String nextConsignmentNoteNumber) {
		this.nextConsignmentNoteNumber = nextConsignmentNoteNumber;
	}

	public double getConsignmentNoteFreeGap() {
		return consignmentNoteFreeGap;
	}

	public void setConsignmentNoteFreeGap(double consignmentNoteFreeGap) {
		this.consignmentNoteFreeGap = consignmentNoteFreeGap;
	}

	public long getLastWeighingTicketNumber() {
		return lastWeighingTicketNumber;
	}

	public void setLastWeighingTicketNumber(long lastWeighingTicketNumber) {
		this.lastWeighingTicketNumber = lastWeighingTicketNumber;
	}

	public String getNextWeighingTicketNumber() {
		return nextWeighingTicketNumber;
	}

	public void setNextWeighingTicketNumber(String nextWeighingTicketNumber) {
		this.nextWeighingTicketNumber = nextWeighingTicketNumber;
	}

	public double getWeighingTicketFreeGap() {
		return weighingTicketFreeGap;
	}

	public void setWeighingTicketFreeGap(double weighingTicketFreeGap) {
		this.weighingTicketFreeGap = weighingTicketFreeGap;
	}

	public long getLastInvoiceNumber() {
		return lastInvoiceNumber;
	}

	public void setLastInvoiceNumber(long lastInvoiceNumber) {
		this.lastInvoiceNumber = lastInvoiceNumber;
	}

	public String getNextInvoiceNumber() {
		return nextInvoiceNumber;
	}

	public void setNextInvoiceNumber(String nextInvoiceNumber) {
		this.nextInvoiceNumber = nextInvoiceNumber;
	}

	public double getInvoiceFreeGap() {
		return invoiceFreeGap;
	}

	public void setInvoiceFreeGap(double invoiceFreeGap) {
		this.invoiceFreeGap = invoiceFreeGap;
	}

	public long getLastStatementNumber() {
		return lastStatementNumber;
	}

	public void setLastStatementNumber(long lastStatementNumber) {
		this.lastStatementNumber = lastStatementNumber;
	}

	public String getNextStatementNumber() {
		return nextStatementNumber;
	}

	public void setNextStatementNumber(String nextStatementNumber) {
		this.nextStatementNumber = nextStatementNumber;
	}

	public double getStatementFreeGap() {
		return statementFreeGap;
	}

	public void setStatementFreeGap(double statementFreeGap) {
		this.statementFreeGap = statementFreeGap;
	}

	public long getLastSoilTicketNumber() {
		return lastSoilTicketNumber;
	}

	public void setLastSoilTicketNumber(long lastSoilTicketNumber) {
		this.lastSoilTicketNumber = lastSoilTicketNumber;
	}

	public String getNextSoilTicketNumber() {
		return nextSoilTicketNumber;
	}

	public void setNextSoilTicketNumber(String nextSoilTicketNumber) {
		this.nextSoilTicketNumber = nextSoilTicketNumber;
	}

	public double getSoilTicketFreeGap() {
		return soilTicketFreeGap;
	}

	public void setSoilTicketFreeGap(double soilTicketFreeGap) {
		this.soilTicketFreeGap = soilTicketFreeGap;
	}

	public long getLastRemitBatchNumber() {
		return lastRemitBatchNumber;
	}

	public void setLastRemitBatchNumber(long lastRemitBatchNumber) {
		this.lastRemitBatchNumber = lastRemitBatchNumber;
	}

	public String getNextRemitBatchNumber() {
		return nextRemitBatchNumber;
	}

	public void setNextRemitBatchNumber(String nextRemitBatchNumber) {
		this.nextRemitBatchNumber = nextRemitBatchNumber;
	}

	public double getRemitBatchFreeGap() {
		return remitBatchFreeGap;
	}

	public void setRemitBatchFreeGap(double remitBatchFreeGap) {
		this.remitBatchFreeGap = remitBatchFreeGap;
	}

	public long getLastContactMgrNumber() {
		return lastContactMgrNumber;
	}

	public void setLastContactMgrNumber(long lastContactMgrNumber) {
		this.lastContactMgrNumber = lastContactMgrNumber;
	}

	public String getNextContactMgrNumber() {
		return nextContactMgrNumber;
	}

	public void setNextContactMgrNumber(String nextContactMgrNumber) {
		this.nextContactMgrNumber = nextContactMgrNumber;
	}

	public double getContactMgrFreeGap() {
		return contactMgrFreeGap;
	}

	public void setContactMgrFreeGap(double contactMgrFreeGap) {
		this.contactMgrFreeGap = contactMgrFreeGap;
	}

	public long getLastWorkOrderNumber() {
		return lastWorkOrderNumber;
	}

	public void setLastWorkOrderNumber(long lastWorkOrderNumber) {
		this.lastWorkOrderNumber = lastWorkOrderNumber;
	}

	public String getNextWorkOrderNumber() {
		return nextWorkOrderNumber;
	}

	public void setNextWorkOrderNumber(String nextWorkOrderNumber) {
		this.nextWorkOrderNumber = nextWorkOrderNumber;
	}

	public double getWorkOrderFreeGap() {
		return workOrderFreeGap;
	}

	public void setWorkOrderFreeGap(double workOrderFreeGap) {
		this.workOrderFreeGap = workOrderFreeGap;
	}

	public long getLastPurchaseOrderNumber() {
		return lastPurchaseOrderNumber;
	}

	public void setLastPurchaseOrderNumber(long lastPurchaseOrderNumber) {
		this.lastPurchaseOrderNumber = lastPurchaseOrderNumber;
	}

	public String getNextPurchaseOrderNumber() {
		return nextPurchaseOrderNumber;
	}

	public void setNextPurchaseOrderNumber(String nextPurchaseOrderNumber) {
		this.nextPurchaseOrderNumber = nextPurchaseOrderNumber;
	}

	public double getPurchaseOrderFreeGap() {
		return purchaseOrderFreeGap;
	}

	public void setPurchaseOrderFreeGap(double purchaseOrderFreeGap) {
		this.purchaseOrderFreeGap = purchaseOrderFreeGap;
	}

	public long getLastClientDelNoteNumber() {
		return lastClientDelNoteNumber;
	}

	public void setLastClientDelNoteNumber(long lastClientDelNoteNumber) {
		this.lastClientDelNoteNumber = lastClientDelNoteNumber;
	}

	public String getNextClientDelNoteNumber() {
		return nextClientDelNoteNumber;
	}

	public void setNextClientDelNoteNumber(String nextClientDelNoteNumber) {
		this.nextClientDelNoteNumber = nextClientDelNoteNumber;
	}

	public double getClientDelNoteFreeGap() {
		return clientDelNoteFreeGap;
	}

	public void setClientDelNoteFreeGap(double clientDelNoteFreeGap) {
		this.clientDelNoteFreeGap = clientDelNoteFreeGap;
	}

	public long getLastClientInvoiceNumber() {
		return lastClientInvoiceNumber;
	}

	public void setLastClientInvoiceNumber(long lastClientInvoiceNumber) {
		this.lastClientInvoiceNumber = lastClientInvoiceNumber;
	}

	public String getNextClientInvoiceNumber() {
		return nextClientInvoiceNumber;
	}

	public void setNextClientInvoiceNumber(String nextClientInvoiceNumber) {
		this.nextClientInvoiceNumber = nextClientInvoiceNumber;
	}

	public double getClientInvoiceFreeGap() {
		return clientInvoiceFreeGap;
	}

	public void setClientInvoiceFreeGap(double clientInvoiceFreeGap) {
		this.clientInvoiceFreeGap = clientInvoiceFreeGap;
	}

	public long getLastPickListNumber() {
		return lastPickListNumber;
	}

	public void setLastPickListNumber(long lastPickListNumber) {
		this.lastPickListNumber = lastPickListNumber;
	}

	public String getNextPickListNumber() {
		return nextPickListNumber;
	}

	public void setNextPickListNumber(String nextPickListNumber) {
		this.nextPickListNumber = nextPickListNumber;
	}

	public double getPickListFreeGap() {
		return pickListFreeGap;
	}

	public void setPickListFreeGap(double pickListFreeGap) {
		this.pickListFreeGap = pickListFreeGap;
	}

	public long getLastWebOrderNumber() {
		return lastWebOrderNumber;
	}

	public void setLastWebOrderNumber(long lastWebOrderNumber) {
		this.lastWebOrderNumber = lastWebOrderNumber;
	}

	public String getNextWebOrderNumber() {
		return nextWebOrderNumber;
	}

	public void setNextWebOrderNumber(String nextWebOrderNumber) {
		this.nextWebOrderNumber = nextWebOrderNumber;
	}

	public double getWebOrderFreeGap() {
		return webOrderFreeGap;
	}

	public void setWebOrderFreeGap(double webOrderFreeGap) {
		this.webOrderFreeGap = webOrderFreeGap;
	}

	public long getLastWorkOrderReferenceNumber() {
		return lastWorkOrderReferenceNumber;
	}

	public void setLastWorkOrderReferenceNumber(long lastWorkOrderReferenceNumber) {
		this.lastWorkOrderReferenceNumber = lastWorkOrderReferenceNumber;
	}

	public String getNextWorkOrderReferenceNumber() {
		return nextWorkOrderReferenceNumber;
	}

	public void setNextWorkOrderReferenceNumber(String nextWorkOrderReferenceNumber) {
		this.nextWorkOrderReferenceNumber = nextWorkOrderReferenceNumber;
	}

	public double getWorkOrderReferenceFreeGap() {
		return workOrderReferenceFreeGap;
	}

	public void setWorkOrderReferenceFreeGap(double workOrderReferenceFreeGap) {
		this.workOrderReferenceFreeGap = workOrderReferenceFreeGap;
	}

	public long getLastExtInvoicesNumber() {
		return lastExtInvoicesNumber;
	}

	public void setLastExtInvoicesNumber(long lastExtInvoicesNumber) {
		this.lastExtInvoicesNumber = lastExtInvoicesNumber;
	}

	public String getNextExtInvoicesNumber() {
		return nextExtInvoicesNumber;
	}

	public void setNextExtInvoicesNumber(String nextExtInvoicesNumber) {
		this.nextExtInvoicesNumber = nextExtInvoicesNumber;
	}

	public double getExtInvoicesFreeGap() {
		return extInvoicesFreeGap;
	}

	public void setExtInvoicesFreeGap(double extInvoicesFreeGap) {
		this.extInvoicesFreeGap = extInvoicesFreeGap;
	}

	public long getLastShipmentListInvoicesNumber() {
		return lastShipmentListInvoicesNumber;
	}

	public void setLastShipmentListInvoicesNumber(long lastShipmentListInvoicesNumber) {
		this.lastShipmentListInvoicesNumber = lastShipmentListInvoicesNumber;
	}

	public String getNextShipmentListInvoicesNumber() {
		return nextShipmentListInvoicesNumber;
	}

	public void setNextShipmentListInvoicesNumber(String nextShipmentListInvoicesNumber) {
		this.nextShipmentListInvoicesNumber = nextShipmentListInvoicesNumber;
	}

	public double getShipmentListFreeGap() {
		return shipmentListFreeGap;
	}

	public void setShipmentListFreeGap(double shipmentListFreeGap) {
		this.shipmentListFreeGap = shipmentListFreeGap;
	}

	public String getPackNoteNumberPrefix() {
		return packNoteNumberPrefix;
	}

	public void setPackNoteNumberPrefix(String packNoteNumberPrefix) {
		this.packNoteNumberPrefix = packNoteNumberPrefix;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public Division getDivision() {
		return division;
	}

	public void setDivision(Division division) {
		this.division = division;
	}

	public String getWeighingTicketNumberPrefix() {
		return weighingTicketNumberPrefix;
	}

	public void setWeighingTicketNumberPrefix(String weighingTicketNumberPrefix) {
		this.weighingTicketNumberPrefix = weighingTicketNumberPrefix;
	}

	public String getConsignmentNoteNumberPrefix() {
		return consignmentNoteNumberPrefix;
	}

	public void setConsignmentNoteNumberPrefix(String consignmentNoteNumberPrefix) {
		this.consignmentNoteNumberPrefix = consignmentNoteNumberPrefix;
	}

	public String getInvoiceNumberPrefix() {
		return invoiceNumberPrefix;
	}

	public void setInvoiceNumberPrefix(String invoiceNumberPrefix) {
		this.invoiceNumberPrefix = invoiceNumberPrefix;
	}

	public String getStatementNumberPrefix() {
		return statementNumberPrefix;
	}

	public void setStatementNumberPrefix(String statementNumberPrefix) {
		this.statementNumberPrefix = statementNumberPrefix;
	}

	public String getSoilTicketNumberPrefix() {
		return soilTicketNumberPrefix;
	}

	public void setSoilTicketNumberPrefix(String soilTicketNumberPrefix) {
		this.soilTicketNumberPrefix = soilTicketNumberPrefix;
	}

	public String getRemitBatchNumberPrefix() {
		return remitBatchNumberPrefix;
	}

	public void setRemitBatchNumberPrefix(String remitBatchNumberPrefix) {
		this.remitBatchNumberPrefix = remitBatchNumberPrefix;
	}

	public String getContactMgrNumberPrefix() {
		return contactMgrNumberPrefix;
	}

	public void setContactMgrNumberPrefix(String contactMgrNumberPrefix) {
		this.contactMgrNumberPrefix = contactMgrNumberPrefix;
	}

	public String getWorkOrderNumberPrefix() {
		return workOrderNumberPrefix;
	}

	public void setWorkOrderNumberPrefix(String workOrderNumberPrefix) {
		this.workOrderNumberPrefix = workOrderNumberPrefix;
	}

	public String getPurchaseOrderNumberPrefix() {
		return purchaseOrderNumberPrefix;
	}

	public void setPurchaseOrderNumberPrefix(String purchaseOrderNumberPrefix) {
		this.purchaseOrderNumberPrefix = purchaseOrderNumberPrefix;
	}

	public byte getPackNoteNumberLength() {
		return packNoteNumberLength;
	}

	public void setPackNoteNumberLength(byte packNoteNumberLength) {
		this.packNoteNumberLength = packNoteNumberLength;
	}

	public byte getWeighingTicketNumberLength() {
		return weighingTicketNumberLength;
	}

	public void setWeighingTicketNumberLength(byte weighingTicketNumberLength) {
		this.weighingTicketNumberLength = weighingTicketNumberLength;
	}

	public byte getConsignmentNoteNumberLength() {
		return consignmentNoteNumberLength;
	}

	public void setConsignmentNoteNumberLength(byte consignmentNoteNumberLength) {
		this.consignmentNoteNumberLength = consignmentNoteNumberLength;
	}

	public byte getInvoiceNumberLength() {
		return invoiceNumberLength;
	}

	public void setInvoiceNumberLength(byte invoiceNumberLength) {
		this.invoiceNumberLength = invoiceNumberLength;
	}

	public byte getStatementNumberLength() {
		return statementNumberLength;
	}

	public void setStatementNumberLength(byte statementNumberLength) {
		this.statementNumberLength = statementNumberLength;
	}

	public byte getSoilTicketNumberLength() {
		return soilTicketNumberLength;
	}

	public void setSoilTicketNumberLength(byte soilTicketNumberLength) {
		this.soilTicketNumberLength = soilTicketNumberLength;
	}

	public byte getRemitBatchNumberLength() {
		return remitBatchNumberLength;
	}

	public void setRemitBatchNumberLength(byte remitBatchNumberLength) {
		this.remitBatchNumberLength = remitBatchNumberLength;
	}

	public byte getContactMgrNumberLength() {
		return contactMgrNumberLength;
	}

	public void setContactMgrNumberLength(byte contactMgrNumberLength) {
		this.contactMgrNumberLength = contactMgrNumberLength;
	}

	public byte getWorkOrderNumberLength() {
		return workOrderNumberLength;
	}

	public void setWorkOrderNumberLength(byte workOrderNumberLength) {
		this.workOrderNumberLength = workOrderNumberLength;
	}

	public byte getPurchaseOrderNumberLength() {
		return purchaseOrderNumberLength;
	}

	public void setPurchaseOrderNumberLength(byte purchaseOrderNumberLength) {
		this.purchaseOrderNumberLength = purchaseOrderNumberLength;
	}

	public long getILNNumber() {
		return iLNNumber;
	}

	public void setILNNumber(long iLNNumber) {
		this.iLNNumber = iLNNumber;
	}

	public String getStatusBarColor() {
		return statusBarColor;
	}

	public void setStatusBarColor(String statusBarColor) {
		this.statusBarColor = statusBarColor;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public String getInternalVatNumber() {
		return internalVatNumber;
	}

	public void setInternalVatNumber(String internalVatNumber) {
		this.internalVatNumber = internalVatNumber;
	}

	public LabelLayout getLabelLayoutActiveStock() {
		return labelLayoutActiveStock;
	}

	public void setLabelLayoutActiveStock(LabelLayout labelLayoutActiveStock) {
		this.labelLayoutActiveStock = labelLayoutActiveStock;
	}

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	public String getProteusLaundryCode() {
		return proteusLaundryCode;
	}

	public void setProteusLaundryCode(String proteusLaundryCode) {
		this.proteusLaundryCode = proteusLaundryCode;
	}

	public int getCreateContactCOG() {
		return createContactCOG;
	}

	public void setCreateContactCOG(int createContactCOG) {
		this.createContactCOG = createContactCOG;
	}

	public String getPickListNumberPrefix() {
		return pickListNumberPrefix;
	}

	public void setPickListNumberPrefix(String pickListNumberPrefix) {
		this.pickListNumberPrefix = pickListNumberPrefix;
	}

	public byte getPickListNumberLength() {
		return pickListNumberLength;
	}

	public void setPickListNumberLength(byte pickListNumberLength) {
		this.pickListNumberLength = pickListNumberLength;
	}

	public boolean isOrServicingBU() {
		return orServicingBU;
	}

	public void setOrServicingBU(boolean orServicingBU) {
		this.orServicingBU = orServicingBU;
	}

	public String getWebOrderNumberPrefix() {
		return webOrderNumberPrefix;
	}

	public void setWebOrderNumberPrefix(String webOrderNumberPrefix) {
		this.webOrderNumberPrefix = webOrderNumberPrefix;
	}

	public byte getWebOrderNumberLength() {
		return webOrderNumberLength;
	}

	public void setWebOrderNumberLength(byte webOrderNumberLength) {
		this.webOrderNumberLength = webOrderNumberLength;
	}

	public String getExtInvoicesNumberPrefix() {
		return extInvoicesNumberPrefix;
	}

	public void setExtInvoicesNumberPrefix(String extInvoicesNumberPrefix) {
		this.extInvoicesNumberPrefix = extInvoicesNumberPrefix;
	}

	public byte getExtInvoicesNumberLength() {
		return extInvoicesNumberLength;
	}

	public void setExtInvoicesNumberLength(byte extInvoicesNumberLength) {
		this.extInvoicesNumberLength = extInvoicesNumberLength;
	}

	public String getShipmentListNumberPrefix() {
		return shipmentListNumberPrefix;
	}

	public void setShipmentListNumberPrefix(String shipmentListNumberPrefix) {
		this.shipmentListNumberPrefix = shipmentListNumberPrefix;
	}

	public byte getShipmentListNumberLength() {
		return shipmentListNumberLength;
	}

	public void setShipmentListNumberLength(byte shipmentListNumberLength) {
		this.shipmentListNumberLength = shipmentListNumberLength;
	}

	public PlantDepartment getOrPlantDepartment() {
		return orPlantDepartment;
	}

	public void setOrPlantDepartment(PlantDepartment orPlantDepartment) {
		this.orPlantDepartment = orPlantDepartment;
	}

	public LabelLayout getOrProductionLabelLayout() {
		return orProductionLabelLayout;
	}

	public void setOrProductionLabelLayout(LabelLayout orProductionLabelLayout) {
		this.orProductionLabelLayout = orProductionLabelLayout;
	}

	public String getDepositLocationORContents() {
		return depositLocationORContents;
	}

	public void setDepositLocationORContents(String depositLocationORContents) {
		this.depositLocationORContents = depositLocationORContents;
	}

	public long getORContentsReasonID() {
		return oRContentsReasonID;
	}

	public void setORContentsReasonID(long oRContentsReasonID) {
		this.oRContentsReasonID = oRContentsReasonID;
	}

	public long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}

	public String getSendingEmailAddress() {
		return sendingEmailAddress;
	}

	public void setSendingEmailAddress(String sendingEmailAddress) {
		this.sendingEmailAddress = sendingEmailAddress;
	}

	public String getRecipientEmailAddressNoErros() {
		return recipientEmailAddressNoErros;
	}

	public void setRecipientEmailAddressNoErros(String recipientEmailAddressNoErros) {
		this.recipientEmailAddressNoErros = recipientEmailAddressNoErros;
	}

	public String getRecipientEmailAddressFailed() {
		return recipientEmailAddressFailed;
	}

	public void setRecipientEmailAddressFailed(String recipientEmailAddressFailed) {
		this.recipientEmailAddressFailed = recipientEmailAddressFailed;
	}

	public ArrayList<BusinessUnitActivities> getAllActivities() {
		return allActivities;
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list show up here,
	 * and passing null makes getAllActivities return null.
	 */
	public void setAllActivities(ArrayList<BusinessUnitActivities> allActivities) {
		this.allActivities = allActivities;
	}

	public ArrayList getAllStockrooms() {
		return allStockrooms;
	}

	public void setAllStockrooms(ArrayList allStockrooms) {
		this.allStockrooms = allStockrooms;
	}

	public String getClientDelNoteNumberPrefix() {
		return clientDelNoteNumberPrefix;
	}

	public void setClientDelNoteNumberPrefix(String clientDelNoteNumberPrefix) {
		this.clientDelNoteNumberPrefix = clientDelNoteNumberPrefix;
	}

	public byte getClientDelNoteNumberLength() {
		return clientDelNoteNumberLength;
	}

	public void setClientDelNoteNumberLength(byte clientDelNoteNumberLength) {
		this.clientDelNoteNumberLength = clientDelNoteNumberLength;
	}

	public String getClientInvoiceNumberPrefix() {
		return clientInvoiceNumberPrefix;
	}

	public void setClientInvoiceNumberPrefix(String clientInvoiceNumberPrefix) {
		this.clientInvoiceNumberPrefix = clientInvoiceNumberPrefix;
	}

	public byte getClientInvoiceNumberLength() {
		return clientInvoiceNumberLength;
	}

	public void setClientInvoiceNumberLength(byte clientInvoiceNumberLength) {
		this.clientInvoiceNumberLength = clientInvoiceNumberLength;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(ContactCategory contactCategory) {
		this.contactCategory = contactCategory;
	}

	public SysUserProfile getFollowUpUser() {
		return followUpUser;
	}

	public void setFollowUpUser(SysUserProfile followUpUser) {
		this.followUpUser = followUpUser;
	}

	public String getZipPassword() {
		return zipPassword;
	}

	public void setZipPassword(String zipPassword) {
		this.zipPassword = zipPassword;
	}

	public String getSftpUsername() {
		return sftpUsername;
	}

	public void setSftpUsername(String sftpUsername) {
		this.sftpUsername = sftpUsername;
	}

	public String getSftpPassword() {
		return sftpPassword;
	}

	public void setSftpPassword(String sftpPassword) {
		this.sftpPassword = sftpPassword;
	}

	public String getSftpPrimaryAddress() {
		return sftpPrimaryAddress;
	}

	public void setSftpPrimaryAddress(String sftpPrimaryAddress) {
		this.sftpPrimaryAddress = sftpPrimaryAddress;
	}

	public String getSftpSecundaryAddress() {
		return sftpSecundaryAddress;
	}

	public void setSftpSecundaryAddress(String sftpSecundaryAddress) {
		this.sftpSecundaryAddress = sftpSecundaryAddress;
	}

	public String getWorkOrderReferencePrefix() {
		return workOrderReferencePrefix;
	}

	public void setWorkOrderReferencePrefix(String workOrderReferencePrefix) {
		this.workOrderReferencePrefix = workOrderReferencePrefix;
	}

	public byte getWorkOrderReferenceLength() {
		return workOrderReferenceLength;
	}

	public void setWorkOrderReferenceLength(byte workOrderReferenceLength) {
		this.workOrderReferenceLength = workOrderReferenceLength;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public Timestamp getPasswordTimestamp() {
		return passwordTimestamp;
	}

	public void setPasswordTimestamp(Timestamp passwordTimestamp) {
		this.passwordTimestamp = passwordTimestamp;
	}

	public ArrayList<ORDeliverBusinessUnit> getAllOrDeliverToBU() {
		return allOrDeliverToBU;
	}

	public void setAllOrDeliverToBU(ArrayList<ORDeliverBusinessUnit> allOrDeliverToBU) {
		this.allOrDeliverToBU = allOrDeliverToBU;
	}

	public ArrayList getAllBusinessUnitInternalCalcInfo() {
		return allBusinessUnitInternalCalcInfo;
	}

	public void setAllBusinessUnitInternalCalcInfo(ArrayList allBusinessUnitInternalCalcInfo) {
		this.allBusinessUnitInternalCalcInfo = allBusinessUnitInternalCalcInfo;
	}

	/**
	 * legalEntity and defaultBankInstitution are declared at the top but their accessors sit at
	 * the end of the class; they are independent references, with no check linking the bank
	 * institution to the legal entity.
	 */
	public LegalEntity getLegalEntity() {
		return legalEntity;
	}

	public void setLegalEntity(LegalEntity legalEntity) {
		this.legalEntity = legalEntity;
	}

	public BankInstitution getDefaultBankInstitution() {
		return defaultBankInstitution;
	}

	public void setDefaultBankInstitution(BankInstitution defaultBankInstitution) {
		this.defaultBankInstitution = defaultBankInstitution;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}

	public ArrayList<ScrutinyMinNominal> getBusinessUnitScrutiny() {
		return businessUnitScrutiny;
	}

	public void setBusinessUnitScrutiny(ArrayList<ScrutinyMinNominal> businessUnitScrutiny) {
		this.businessUnitScrutiny = businessUnitScrutiny;
	}
}
