/*
 * Holds the full master record of one customer: number, names, addresses, contact numbers,
 * billing, invoicing, delivery and garment settings, and links to related objects such as Debtor,
 * Country, Currency and other Customer records. Each getter returns its field and each setter
 * overwrites it with no validation or side effect. No field is derived from another here, so
 * related values such as the active flag and its dates must be kept consistent by callers.
 * Primitive fields start at zero or false and reference fields at null until set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.CustomerResidentialSettings;

public class Customer extends PersistentObject {

	/**
	 * Java deserialization compares this value when the class is serializable. Changing it makes
	 * data written under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from communicationMethod. Setting one does not change the other.
	 */
	private boolean consignmentnoteToEmail;
	private CommunicationMethod communicationMethod;

	/**
	 * Residential settings come from the pwb package and are only stored and returned here.
	 */
	private CustomerResidentialSettings customerResidentialSettings;
	/**
	 * Billing data lives in a separate CustomerBillingInfo object whose payByCustomer can point to
	 * another Customer, so following billing links can lead to a different customer record.
	 */
	private CustomerBillingInfo customerBillingInfo;
	private Language language;
	/**
	 * A business number kept apart from the value passed to PersistentObject. It is 0 until set,
	 * either by setNumber or by the two-argument constructor.
	 */
	private long number;
	/**
	 * May differ from country.getDefaultCurrency(). No getter falls back to the country's currency
	 * when this is null.
	 */
	private Currency currency;
	private String name;
	/**
	 * The java.sql.Date fields are null until set, and their getters hand out the stored instance
	 * itself. Mutating a returned date therefore changes this record too.
	 */
	private java.sql.Date lostDate;
	/**
	 * A plain long, 0 until set. Nothing here resolves it to an object.
	 */
	private long transferId;
	private String associationType;
	private String loadingProgram;
	/**
	 * Stored as a raw long rather than an object reference, unlike most links in this class.
	 */
	private long sicCodeId;
	/**
	 * Independent of dateActive and dateInactive. setActive leaves both dates untouched, and
	 * setting a date does not change this flag.
	 */
	private boolean active;
	private java.sql.Date dateInactive;
	/**
	 * Stored as given and not derived from name or legalName. Callers must keep it in step.
	 */
	private String searchName;
	private CustomerRouteInfo customerRouteInfo;
	private Address visitAddress;
	private String phoneNo;
	private Debtor debtor;
	private java.sql.Date dateActive;
	private MasterAccount masterAccount;
	private String cocNumber;
	private BusinessUnit defaultBU;
	/**
	 * A reference to another Customer. It may be null, another record or this same object, and
	 * nothing prevents cycles between records, so recursive walks over these links need their own
	 * stop condition.
	 */
	private Customer commonCustomer;
	private boolean lockerManagement;
	/**
	 * One of two separate LabelLayout links. The code layout and the name layout may be the same
	 * instance or differ.
	 */
	private LabelLayout codeLabelLayout;
	private LabelLayout nameLabelLayout;
	/**
	 * An int setting, separate from the boolean splitInvoicesPerActivity. Neither accessor reads
	 * the other.
	 */
	private int splitInvoices;
	private int paymentType;
	private String legalName;
	/**
	 * The int fields in this block hold coded settings whose allowed values are not defined here.
	 * Any int, including negatives, is stored as given, and 0 is the default.
	 */
	private int consignmentNoteLevel;
	private int ediMethod;
	private int ownedContainer;
	private int customerRelated;
	private boolean chargeLossCharge;
	/**
	 * An int, not a boolean, and not tied to masterAccount. Setting a MasterAccount does not
	 * change this value, and the reverse holds too.
	 */
	private int useMasterAccount;
	private int contractUsage;
	private boolean suppressPrintDelNote;
	private CustomerRanking customerRanking;
	private String extraname1;
	private int allocationMethod;
	private boolean autoLoadPacking;
	/**
	 * A byte, unlike the int settings around it, so only -128 to 127 fit and int arguments need a
	 * cast.
	 */
	private byte printLoadOptimizerDocument;
	private int customerType;
	private StockRoom orderingStockRoom;
	private int phasedDeliveryWO;
	private boolean allowPartialInvoicing;
	private int phasedDeliverySalesNotes;
	/**
	 * DeliveryTerm from the delivery package, null until set. Nothing here supplies a default.
	 */
	private DeliveryTerm deliveryTerm;
	private boolean directInvAllServices;
	private boolean informPriceUpdate;
	/**
	 * A separate int from customerType. No rule here links the two values.
	 */
	private int mainCustomerType;
	/**
	 * Another Customer reference, independent of commonCustomer and otherCustomer. The three may
	 * point to different records, to the same one, or be null.
	 */
	private Customer sortCustomer;
	/**
	 * The payable flag, the amount and the interval are separate fields. setBonus does not set
	 * bonusPayable, and a bonus of 0.0 is the unset default.
	 */
	private boolean bonusPayable;
	private double bonus;
	private int bonusInterval;
	private boolean chargeResidualValue;
	private int allowRecalcPlannedData;
	/**
	 * A double with no range check. The scale the discount uses is not fixed here.
	 */
	private double salesOrderDisc;
	/**
	 * One of three separate QualityGrade links, with firstDaysGrade and firstIssueGrade. Setting
	 * one leaves the others unchanged.
	 */
	private QualityGrade qualityGrade;
	private boolean hasRagReasons;
	private boolean splitInvoicesPerActivity;
	/**
	 * mailAddress, visitAddress and invoiceAddress are separate references that may share one
	 * Address instance. In that case a change made through one is seen through the others.
	 */
	private Address mailAddress;
	private int paymentMethod;
	/**
	 * Stored as a double, so a value like 0.1 is held as the nearest binary number, not exactly.
	 */
	private double minimumInvoiceAmount;
	private Chain chain;
	private NationalAccount nationalAccount;
	private MarketSegment marketSegment;
	private Country country;
	private String vatNumber;
	private Address invoiceAddress;
	private String faxNo;
	private boolean internetOrdering;
	private CustomerInternetOptions customerInternetOptions;
	private QualityGrade firstDaysGrade;
	private QualityGrade firstIssueGrade;
	private boolean allowWearerTotalPrice;
	/**
	 * A String, unlike the long number field, so leading zeros and non-digit characters are kept.
	 */
	private String legacyCustomerNumber;
	/**
	 * Separate from the Country defineTax flag. Neither is read from the other.
	 */
	private boolean taxable;
	private SalesArea salesArea;
	private int repairSpecifOnInvoice;
	/**
	 * Kept apart from defaultBU. Both are BusinessUnit links set independently and may differ.
	 */
	private BusinessUnit defaultInvoiceBU;
	private boolean signatureRequired;
	private boolean routeAssistantOnSiteSoilScan;
	private String markingGarment;
	/**
	 * A third Customer reference. Like commonCustomer, it can form cycles between records.
	 */
	private Customer otherCustomer;
	/**
	 * Not derived from the debtor link. A Customer can hold a Debtor while this is false, and the
	 * reverse.
	 */
	private boolean ownDebtor;
	private boolean chargeWashFirstIssue;
	private boolean wearerGarmentsBudget;

	/**
	 * Leaves every field at its Java default, including number 0 and all references null.
	 */
	public Customer() {
	}

	/**
	 * Passes id to the PersistentObject constructor and leaves number at 0.
	 */
	public Customer(long id) {
		super(id);
	}

	/**
	 * Passes id to PersistentObject and sets the customer number directly. For example,
	 * Customer(12, 4005) returns 4005 from getNumber, with all other fields at defaults.
	 */
	public Customer(long id, long number) {
		super(id);
		this.number = number;
	}

	public CustomerResidentialSettings getCustomerResidentialSettings() {
		return customerResidentialSettings;
	}

	public void setCustomerResidentialSettings(CustomerResidentialSettings customerResidentialSettings) {
		this.customerResidentialSettings = customerResidentialSettings;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	/**
	 * Returns 0 for a Customer built without a number and never updated, so an unset number cannot
	 * be told apart from 0 here.
	 */
	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public java.sql.Date getLostDate() {
		return lostDate;
	}

	public void setLostDate(java.sql.Date lostDate) {
		this.lostDate = lostDate;
	}

	public long getTransferId() {
		return transferId;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public String getAssociationType() {
		return associationType;
	}

	public void setAssociationType(String associationType) {
		this.associationType = associationType;
	}

	public String getLoadingProgram() {
		return loadingProgram;
	}

	public void setLoadingProgram(String loadingProgram) {
		this.loadingProgram = loadingProgram;
	}

	public long getSicCodeId() {
		return sicCodeId;
	}

	public void setSicCodeId(long sicCodeId) {
		this.sicCodeId = sicCodeId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public Address getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(Address visitAddress) {
		this.visitAddress = visitAddress;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public MasterAccount getMasterAccount() {
		return masterAccount;
	}

	public void setMasterAccount(MasterAccount masterAccount) {
		this.masterAccount = masterAccount;
	}

	public String getCocNumber() {
		return cocNumber;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public BusinessUnit getDefaultBU() {
		return defaultBU;
	}

	public void setDefaultBU(BusinessUnit defaultBU) {
		this.defaultBU = defaultBU;
	}

	/**
	 * Returns the stored reference, not a copy. Changes made to the returned Customer affect every
	 * record that links to it.
	 */
	public Customer getCommonCustomer() {
		return commonCustomer;
	}

	public void setCommonCustomer(Customer commonCustomer) {
		this.commonCustomer = commonCustomer;
	}

	public boolean isLockerManagement() {
		return lockerManagement;
	}

	public void setLockerManagement(boolean lockerManagement) {
		this.lockerManagement = lockerManagement;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public int getSplitInvoices() {
		return splitInvoices;
	}

	public void setSplitInvoices(int splitInvoices) {
		this.splitInvoices = splitInvoices;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public int getConsignmentNoteLevel() {
		return consignmentNoteLevel;
	}

	public void setConsignmentNoteLevel(int consignmentNoteLevel) {
		this.consignmentNoteLevel = consignmentNoteLevel;
	}

	public int getEdiMethod() {
		return ediMethod;
	}

	public void setEdiMethod(int ediMethod) {
		this.ediMethod = ediMethod;
	}

	public int getOwnedContainer() {
		return ownedContainer;
	}

	public void setOwnedContainer(int ownedContainer) {
		this.ownedContainer = ownedContainer;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public int getUseMasterAccount() {
		return useMasterAccount;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}

	public int getContractUsage() {
		return contractUsage;
	}

	public void setContractUsage(int contractUsage) {
		this.contractUsage = contractUsage;
	}

	public boolean isSuppressPrintDelNote() {
		return suppressPrintDelNote;
	}

	public void setSuppressPrintDelNote(boolean suppressPrintDelNote) {
		this.suppressPrintDelNote = suppressPrintDelNote;
	}

	public CustomerRanking getCustomerRanking() {
		return customerRanking;
	}

	public void setCustomerRanking(CustomerRanking customerRanking) {
		this.customerRanking = customerRanking;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public int getAllocationMethod() {
		return allocationMethod;
	}

	public void setAllocationMethod(int allocationMethod) {
		this.allocationMethod = allocationMethod;
	}

	public boolean isAutoLoadPacking() {
		return autoLoadPacking;
	}

	public void setAutoLoadPacking(boolean autoLoadPacking) {
		this.autoLoadPacking = autoLoadPacking;
	}

	public byte getPrintLoadOptimizerDocument() {
		return printLoadOptimizerDocument;
	}

	public void setPrintLoadOptimizerDocument(byte printLoadOptimizerDocument) {
		this.printLoadOptimizerDocument = printLoadOptimizerDocument;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public StockRoom getOrderingStockRoom() {
		return orderingStockRoom;
	}

	public void setOrderingStockRoom(StockRoom orderingStockRoom) {
		this.orderingStockRoom = orderingStockRoom;
	}

	public int getPhasedDeliveryWO() {
		return phasedDeliveryWO;
	}

	public void setPhasedDeliveryWO(int phasedDeliveryWO) {
		this.phasedDeliveryWO = phasedDeliveryWO;
	}

	public boolean isAllowPartialInvoicing() {
		return allowPartialInvoicing;
	}

	public void setAllowPartialInvoicing(boolean allowPartialInvoicing) {
		this.allowPartialInvoicing = allowPartialInvoicing;
	}

	public int getPhasedDeliverySalesNotes() {
		return phasedDeliverySalesNotes;
	}

	public void setPhasedDeliverySalesNotes(int phasedDeliverySalesNotes) {
		this.phasedDeliverySalesNotes = phasedDeliverySalesNotes;
	}

	public DeliveryTerm getDeliveryTerm() {
		return deliveryTerm;
	}

	public void setDeliveryTerm(DeliveryTerm deliveryTerm) {
		this.deliveryTerm = deliveryTerm;
	}

	public boolean isDirectInvAllServices() {
		return directInvAllServices;
	}

	public void setDirectInvAllServices(boolean directInvAllServices) {
		this.directInvAllServices = directInvAllServices;
	}

	public boolean isInformPriceUpdate() {
		return informPriceUpdate;
	}

	public void setInformPriceUpdate(boolean informPriceUpdate) {
		this.informPriceUpdate = informPriceUpdate;
	}

	public int getMainCustomerType() {
		return mainCustomerType;
	}

	public void setMainCustomerType(int mainCustomerType) {
		this.mainCustomerType = mainCustomerType;
	}

	public Customer getSortCustomer() {
		return sortCustomer;
	}

	public void setSortCustomer(Customer sortCustomer) {
		this.sortCustomer = sortCustomer;
	}

	public boolean isBonusPayable() {
		return bonusPayable;
	}

	public void setBonusPayable(boolean bonusPayable) {
		this.bonusPayable = bonusPayable;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public int getBonusInterval() {
		return bonusInterval;
	}

	public void setBonusInterval(int bonusInterval) {
		this.bonusInterval = bonusInterval;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public int getAllowRecalcPlannedData() {
		return allowRecalcPlannedData;
	}

	public void setAllowRecalcPlannedData(int allowRecalcPlannedData) {
		this.allowRecalcPlannedData = allowRecalcPlannedData;
	}

	public double getSalesOrderDisc() {
		return salesOrderDisc;
	}

	public void setSalesOrderDisc(double salesOrderDisc) {
		this.salesOrderDisc = salesOrderDisc;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public boolean isHasRagReasons() {
		return hasRagReasons;
	}

	public void setHasRagReasons(boolean hasRagReasons) {
		this.hasRagReasons = hasRagReasons;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}

	public Address getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(Address mailAddress) {
		this.mailAddress = mailAddress;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public double getMinimumInvoiceAmount() {
		return minimumInvoiceAmount;
	}

	public void setMinimumInvoiceAmount(double minimumInvoiceAmount) {
		this.minimumInvoiceAmount = minimumInvoiceAmount;
	}

	/**
	 * Chain, NationalAccount and MarketSegment are independent links. None is derived from another
	 * or from masterAccount.
	 */
	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public NationalAccount getNationalAccount() {
		return nationalAccount;
	}

	public void setNationalAccount(NationalAccount nationalAccount) {
		this.nationalAccount = nationalAccount;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	/**
	 * An options object kept separate from the internetOrdering flag. Either may be set without
	 * the other.
	 */
	public CustomerInternetOptions getCustomerInternetOptions() {
		return customerInternetOptions;
	}

	public void setCustomerInternetOptions(CustomerInternetOptions customerInternetOptions) {
		this.customerInternetOptions = customerInternetOptions;
	}

	public QualityGrade getFirstDaysGrade() {
		return firstDaysGrade;
	}

	public void setFirstDaysGrade(QualityGrade firstDaysGrade) {
		this.firstDaysGrade = firstDaysGrade;
	}

	public QualityGrade getFirstIssueGrade() {
		return firstIssueGrade;
	}

	public void setFirstIssueGrade(QualityGrade firstIssueGrade) {
		this.firstIssueGrade = firstIssueGrade;
	}

	public boolean isAllowWearerTotalPrice() {
		return allowWearerTotalPrice;
	}

	public void setAllowWearerTotalPrice(boolean allowWearerTotalPrice) {
		this.allowWearerTotalPrice = allowWearerTotalPrice;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public SalesArea getSalesArea() {
		return salesArea;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public int getRepairSpecifOnInvoice() {
		return repairSpecifOnInvoice;
	}

	public void setRepairSpecifOnInvoice(int repairSpecifOnInvoice) {
		this.repairSpecifOnInvoice = repairSpecifOnInvoice;
	}

	public BusinessUnit getDefaultInvoiceBU() {
		return defaultInvoiceBU;
	}

	public void setDefaultInvoiceBU(BusinessUnit defaultInvoiceBU) {
		this.defaultInvoiceBU = defaultInvoiceBU;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public boolean isRouteAssistantOnSiteSoilScan() {
		return routeAssistantOnSiteSoilScan;
	}

	public void setRouteAssistantOnSiteSoilScan(boolean routeAssistantOnSiteSoilScan) {
		this.routeAssistantOnSiteSoilScan = routeAssistantOnSiteSoilScan;
	}

	public String getMarkingGarment() {
		return markingGarment;
	}

	public void setMarkingGarment(String markingGarment) {
		this.markingGarment = markingGarment;
	}

	public Customer getOtherCustomer() {
		return otherCustomer;
	}

	public void setOtherCustomer(Customer otherCustomer) {
		this.otherCustomer = otherCustomer;
	}

	public boolean isOwnDebtor() {
		return ownDebtor;
	}

	public void setOwnDebtor(boolean ownDebtor) {
		this.ownDebtor = ownDebtor;
	}

	public boolean isChargeWashFirstIssue() {
		return chargeWashFirstIssue;
	}

	public void setChargeWashFirstIssue(boolean chargeWashFirstIssue) {
		this.chargeWashFirstIssue = chargeWashFirstIssue;
	}

	public boolean isWearerGarmentsBudget() {
		return wearerGarmentsBudget;
	}

	public void setWearerGarmentsBudget(boolean wearerGarmentsBudget) {
		this.wearerGarmentsBudget = wearerGarmentsBudget;
	}

	/**
	 * The lower-case n in these accessor names follows the field name consignmentnoteToEmail, so
	 * bean property lookups must use that spelling.
	 */
	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public CommunicationMethod getCommunicationMethod() {
		return communicationMethod;
	}

	public void setCommunicationMethod(CommunicationMethod communicationMethod) {
		this.communicationMethod = communicationMethod;
	}

	/**
	 * Route data is held in its own CustomerRouteInfo object and is null until set.
	 */
	public CustomerRouteInfo getCustomerRouteInfo() {
		return customerRouteInfo;
	}

	public void setCustomerRouteInfo(CustomerRouteInfo customerRouteInfo) {
		this.customerRouteInfo = customerRouteInfo;
	}
}
