/*
 * Holds the stored configuration of one workstation. This covers its identity (code, description,
 * IP address, port, timezone) and references to its plant, department, business unit, stock room,
 * district, report server cluster, signal lights, HF reader set-up and last used special scan. It
 * also holds numeric device and printing settings, six raw lists of attached configurations and
 * many boolean switches. It extends PersistentObject for its id and adds only getters and setters,
 * none of which validates, copies or converts. Unset fields keep Java defaults (0, false, null),
 * except code and the six lists, which start non-null.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.District;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.uhf.HFReaderConfiguration;

public class Workstation extends PersistentObject {

	/**
	 * Fixed at 1L, so Java serialization accepts streams written before a field change; a field
	 * absent from such a stream reads back as its default.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * addOutscans, like the delNote* and print* settings below, is an int rather than a boolean,
	 * so it can carry more than two states; this class attaches no meaning to any value.
	 */
	private int addOutscans;
	private BusinessUnit businessUnit;
	/**
	 * A float, so a volume keeps only about seven significant digits; the setter stores whatever
	 * is passed, negative values included.
	 */
	private float cgpBoxVolume;
	private District cgpDistrict;
	/**
	 * cgpHiCare and closeBatch are bytes, limited to -128..127. A caller holding an int must cast,
	 * and the cast wraps out-of-range values silently: (byte) 200 becomes -56.
	 */
	private byte cgpHiCare;
	private int cgpHiCareNrOfBoxes;
	private int cgpTableNumber;
	/**
	 * The two weight levels are independent doubles, so a minimum above the maximum is stored
	 * exactly as set.
	 */
	private double cgpWeightLevelMax;
	private double cgpWeightLevelMin;
	private byte closeBatch;
	/**
	 * Starts as an empty string rather than null, so getCode() on a fresh instance can be used
	 * without a null check; setCode(null) still stores null.
	 */
	private String code = "";
	/**
	 * A raw ArrayList: no element type is declared, so readers must cast each element and nothing
	 * stops mixed types being added. Each instance gets its own list, not a shared one.
	 */
	private ArrayList comportConfigurations = new ArrayList();
	/**
	 * currentBatchNo and currentBatchWeight are running values held on the record and change only
	 * through their setters; the weight is a double with no rounding.
	 */
	private String currentBatchNo;
	private double currentBatchWeight;
	/**
	 * java.sql.Date, whose toString prints only the yyyy-mm-dd part.
	 */
	private Date dateLastUsed;
	/**
	 * A bare long kept apart from the plantDepartment reference; nothing in this class keeps the
	 * two consistent.
	 */
	private long defaultDeptNo;
	private String defaultWeighingCategCode;
	private int delNoteAllPlantDepartments;
	private int delNoteHistoryConsult;
	private int delNotePrintAndProcessing;
	private String description;
	/**
	 * The three digital output numbers are independent ints with no range check. Because 0 is also
	 * the value of an unset field, a setting of 0 cannot be told apart from one never set.
	 */
	private int digitalOutputCardNumber;
	private int digitalOutputChannelNumber;
	private int digitalOutputPortNumber;
	/**
	 * Read through getFinalizingPackingNotes instead of an is-prefixed getter; JavaBeans
	 * introspection accepts a get prefix for a boolean as well, so the property name is still
	 * finalizingPackingNotes.
	 */
	private boolean finalizingPackingNotes;
	private ArrayList formPrintConfigurations = new ArrayList();
	private int garmentBatchScan;
	private HFReaderConfiguration hfReaderConfiguration;
	/**
	 * Plain text with no address parsing, so any string is accepted. The accessors are
	 * getIPAddress and setIPAddress; because the part after get starts with two capitals, bean
	 * introspection names the property IPAddress, not iPAddress.
	 */
	private String iPAddress;
	private int imageSize;
	private SpecialScan lastUsedSpecialScan;
	/**
	 * A long with no unit fixed in this class; tagValidationInterval and tagValidationMaxBatchSize
	 * below are likewise bare longs.
	 */
	private long minimumTimeStableTagCount;
	private int multiReadOperationMode;
	private int outscanORPacks;
	private int outscanPoolItems;
	/**
	 * plant and plantDepartment are set independently, and nothing here checks that the department
	 * belongs to the plant.
	 */
	private Plant plant;
	private PlantDepartment plantDepartment;
	/**
	 * No range check, so values outside the 0..65535 port range are stored as given.
	 */
	private int portNumber;
	private int printClientDeliveryNote;
	private int printCompiledDelList;
	private int printCustomerSticker;
	private int printOrderForm;
	private int printSortList;
	/**
	 * Another raw, per-instance list that starts empty; like the other lists, it is handed out and
	 * replaced as a whole by its accessors.
	 */
	private ArrayList printerPerWorkstation = new ArrayList();
	private int putUpDocuments;
	private ReportServerCluster reportServerCluster;
	private SignalLightsSet signalLightsSet;
	/**
	 * socketProtocol, like multiReadOperationMode and specialScanStartup, is an int code whose
	 * valid values are not listed in this class.
	 */
	private int socketProtocol;
	private int specialScanStartup;
	private StockRoom stockRoom;
	private long tagValidationInterval;
	private long tagValidationMaxBatchSize;
	/**
	 * Kept as a String rather than a java.util.TimeZone, so an unknown zone id is stored without
	 * complaint.
	 */
	private String timezone;
	private int uhfClearScreenDelayTime;
	private String webCamDeviceName;
	private String webCamDriverName;
	/**
	 * The last three raw lists, each created empty per instance and exposed in the same way as
	 * comportConfigurations.
	 */
	private ArrayList workstationLabelPrinters = new ArrayList();
	private ArrayList workstationSpecialScans = new ArrayList();
	private ArrayList workstationUHFReaders = new ArrayList();
	/**
	 * Every boolean from here on starts false, so a new Workstation has all these switches off
	 * until a setter turns them on.
	 */
	private boolean allowCopyDeliveryNote;
	private boolean allowFreeOfChargeDeliv;
	private boolean allowScanContainers;
	private boolean automaticAddPrefix;
	private boolean cgpCleanSortScan;
	private boolean cgpRouteCollection;
	private boolean cgpSealOutscan;
	private boolean cgpSealScan;
	private boolean cgpSoilReceiving;
	private boolean confirmClosingClient;
	private boolean confirmMultiReadScans;
	private boolean createDelScanAtInscan;
	private boolean delCirculatingInventories;
	private boolean delNoteAddForCounting;
	private boolean delNoteAddFromDelStd;
	private boolean delNoteAllowAllProducts;
	private boolean delNoteAllowDeliveryVariations;
	private boolean delNoteRecordWeight;
	private boolean delNoteReqEmployeeNumber;
	private boolean delProductFromCPL;
	private boolean keyboardScannerAttached;
	private boolean multiReadScannerAttached;
	private boolean preferenceOpenLastUsed;
	private boolean printContainerSticker;
	private boolean printCrSticker;
	private boolean startClientMaximized;
	private boolean touchScreenConnected;
	private boolean weightChangeDate;
	private boolean weightChangePast;
	private boolean weightCreateInPastWeek;
	private boolean weightOnlyProcessing;
	private boolean weightRecEmployeeNo;
	private boolean weightSoil;

	public Workstation() {
	}

	public Workstation(long id) {
		super(id);
	}

	public int getAddOutscans() {
		return addOutscans;
	}

	public void setAddOutscans(int addOutscans) {
		this.addOutscans = addOutscans;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public float getCgpBoxVolume() {
		return cgpBoxVolume;
	}

	public void setCgpBoxVolume(float cgpBoxVolume) {
		this.cgpBoxVolume = cgpBoxVolume;
	}

	public District getCgpDistrict() {
		return cgpDistrict;
	}

	public void setCgpDistrict(District cgpDistrict) {
		this.cgpDistrict = cgpDistrict;
	}

	public byte getCgpHiCare() {
		return cgpHiCare;
	}

	public void setCgpHiCare(byte cgpHiCare) {
		this.cgpHiCare = cgpHiCare;
	}

	public int getCgpHiCareNrOfBoxes() {
		return cgpHiCareNrOfBoxes;
	}

	public void setCgpHiCareNrOfBoxes(int cgpHiCareNrOfBoxes) {
		this.cgpHiCareNrOfBoxes = cgpHiCareNrOfBoxes;
	}

	public int getCgpTableNumber() {
		return cgpTableNumber;
	}

	public void setCgpTableNumber(int cgpTableNumber) {
		this.cgpTableNumber = cgpTableNumber;
	}

	public double getCgpWeightLevelMax() {
		return cgpWeightLevelMax;
	}

	public void setCgpWeightLevelMax(double cgpWeightLevelMax) {
		this.cgpWeightLevelMax = cgpWeightLevelMax;
	}

	public double getCgpWeightLevelMin() {
		return cgpWeightLevelMin;
	}

	public void setCgpWeightLevelMin(double cgpWeightLevelMin) {
		this.cgpWeightLevelMin = cgpWeightLevelMin;
	}

	public byte getCloseBatch() {
		return closeBatch;
	}

	public void setCloseBatch(byte closeBatch) {
		this.closeBatch = closeBatch;
	}

	/**
	 * Returns the empty string on a fresh instance, or whatever setCode last stored, null
	 * included.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the live list, not a copy: a caller that adds to it changes this workstation's state
	 * directly.
	 */
	public ArrayList getComportConfigurations() {
		return comportConfigurations;
	}

	/**
	 * Replaces the whole list. Passing null makes the getter return null afterwards, which gives
	 * up the empty list the field started with.
	 */
	public void setComportConfigurations(ArrayList comportConfigurations) {
		this.comportConfigurations = comportConfigurations;
	}

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	public double getCurrentBatchWeight() {
		return currentBatchWeight;
	}

	public void setCurrentBatchWeight(double currentBatchWeight) {
		this.currentBatchWeight = currentBatchWeight;
	}

	/**
	 * Returns the stored object itself; java.sql.Date is mutable, so a caller that changes it also
	 * changes this record's value.
	 */
	public Date getDateLastUsed() {
		return dateLastUsed;
	}

	/**
	 * Keeps the caller's object rather than a copy, so later changes to that Date through setTime
	 * show up here.
	 */
	public void setDateLastUsed(Date dateLastUsed) {
		this.dateLastUsed = dateLastUsed;
	}

	public long getDefaultDeptNo() {
		return defaultDeptNo;
	}

	public void setDefaultDeptNo(long defaultDeptNo) {
		this.defaultDeptNo = defaultDeptNo;
	}

	public String getDefaultWeighingCategCode() {
		return defaultWeighingCategCode;
	}

	public void setDefaultWeighingCategCode(String defaultWeighingCategCode) {
		this.defaultWeighingCategCode = defaultWeighingCategCode;
	}

	public int getDelNoteAllPlantDepartments() {
		return delNoteAllPlantDepartments;
	}

	public void setDelNoteAllPlantDepartments(int delNoteAllPlantDepartments) {
		this.delNoteAllPlantDepartments = delNoteAllPlantDepartments;
	}

	public int getDelNoteHistoryConsult() {
		return delNoteHistoryConsult;
	}

	public void setDelNoteHistoryConsult(int delNoteHistoryConsult) {
		this.delNoteHistoryConsult = delNoteHistoryConsult;
	}

	public int getDelNotePrintAndProcessing() {
		return delNotePrintAndProcessing;
	}

	public void setDelNotePrintAndProcessing(int delNotePrintAndProcessing) {
		this.delNotePrintAndProcessing = delNotePrintAndProcessing;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDigitalOutputCardNumber() {
		return digitalOutputCardNumber;
	}

	public void setDigitalOutputCardNumber(int digitalOutputCardNumber) {
		this.digitalOutputCardNumber = digitalOutputCardNumber;
	}

	public int getDigitalOutputChannelNumber() {
		return digitalOutputChannelNumber;
	}

	public void setDigitalOutputChannelNumber(int digitalOutputChannelNumber) {
		this.digitalOutputChannelNumber = digitalOutputChannelNumber;
	}

	public int getDigitalOutputPortNumber() {
		return digitalOutputPortNumber;
	}

	public void setDigitalOutputPortNumber(int digitalOutputPortNumber) {
		this.digitalOutputPortNumber = digitalOutputPortNumber;
	}

	public boolean getFinalizingPackingNotes() {
		return finalizingPackingNotes;
	}

	public void setFinalizingPackingNotes(boolean finalizingPackingNotes) {
		this.finalizingPackingNotes = finalizingPackingNotes;
	}

	/**
	 * Same live-list behaviour as getComportConfigurations: additions by the caller land in this
	 * workstation.
	 */
	public ArrayList getFormPrintConfigurations() {
		return formPrintConfigurations;
	}

	/**
	 * Replaces the whole list; null is accepted and then returned by the getter.
	 */
	public void setFormPrintConfigurations(ArrayList formPrintConfigurations) {
		this.formPrintConfigurations = formPrintConfigurations;
	}

	public int getGarmentBatchScan() {
		return garmentBatchScan;
	}

	public void setGarmentBatchScan(int garmentBatchScan) {
		this.garmentBatchScan = garmentBatchScan;
	}

	public HFReaderConfiguration getHfReaderConfiguration() {
		return hfReaderConfiguration;
	}

	public void setHfReaderConfiguration(HFReaderConfiguration hfReaderConfiguration) {
		this.hfReaderConfiguration = hfReaderConfiguration;
	}

	/**
	 * Returns the address string exactly as set; a fresh instance returns null.
	 */
	public String getIPAddress() {
		return iPAddress;
	}

	public void setIPAddress(String iPAddress) {
		this.iPAddress = iPAddress;
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public SpecialScan getLastUsedSpecialScan() {
		return lastUsedSpecialScan;
	}

	public void setLastUsedSpecialScan(SpecialScan lastUsedSpecialScan) {
		this.lastUsedSpecialScan = lastUsedSpecialScan;
	}

	/**
	 * A fresh instance returns 0, the same as an explicit setting of 0.
	 */
	public long getMinimumTimeStableTagCount() {
		return minimumTimeStableTagCount;
	}

	public void setMinimumTimeStableTagCount(long minimumTimeStableTagCount) {
		this.minimumTimeStableTagCount = minimumTimeStableTagCount;
	}

	public int getMultiReadOperationMode() {
		return multiReadOperationMode;
	}

	public void setMultiReadOperationMode(int multiReadOperationMode) {
		this.multiReadOperationMode = multiReadOperationMode;
	}

	public int getOutscanORPacks() {
		return outscanORPacks;
	}

	public void setOutscanORPacks(int outscanORPacks) {
		this.outscanORPacks = outscanORPacks;
	}

	public int getOutscanPoolItems() {
		return outscanPoolItems;
	}

	public void setOutscanPoolItems(int outscanPoolItems) {
		this.outscanPoolItems = outscanPoolItems;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	/**
	 * May return a department unrelated to getPlant(), since the two references are set
	 * separately.
	 */
	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	/**
	 * Returns the stored int unchanged, including negative or out-of-range values.
	 */
	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public int getPrintClientDeliveryNote() {
		return printClientDeliveryNote;
	}

	public void setPrintClientDeliveryNote(int printClientDeliveryNote) {
		this.printClientDeliveryNote = printClientDeliveryNote;
	}

	public int getPrintCompiledDelList() {
		return printCompiledDelList;
	}

	public void setPrintCompiledDelList(int printCompiledDelList) {
		this.printCompiledDelList = printCompiledDelList;
	}

	public int getPrintCustomerSticker() {
		return printCustomerSticker;
	}

	public void setPrintCustomerSticker(int printCustomerSticker) {
		this.printCustomerSticker = printCustomerSticker;
	}

	public int getPrintOrderForm() {
		return printOrderForm;
	}

	public void setPrintOrderForm(int printOrderForm) {
		this.printOrderForm = printOrderForm;
	}

	public int getPrintSortList() {
		return printSortList;
	}

	public void setPrintSortList(int printSortList) {
		this.printSortList = printSortList;
	}

	/**
	 * Live list again: changes through the returned reference alter this record.
	 */
	public ArrayList getPrinterPerWorkstation() {
		return printerPerWorkstation;
	}

	/**
	 * Replaces the list wholesale; the previous list object is no longer referenced by this
	 * workstation.
	 */
	public void setPrinterPerWorkstation(ArrayList printerPerWorkstation) {
		this.printerPerWorkstation = printerPerWorkstation;
	}

	public int getPutUpDocuments() {
		return putUpDocuments;
	}

	public void setPutUpDocuments(int putUpDocuments) {
		this.putUpDocuments = putUpDocuments;
	}

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	public SignalLightsSet getSignalLightsSet() {
		return signalLightsSet;
	}

	public void setSignalLightsSet(SignalLightsSet signalLightsSet) {
		this.signalLightsSet = signalLightsSet;
	}

	public int getSocketProtocol() {
		return socketProtocol;
	}

	public void setSocketProtocol(int socketProtocol) {
		this.socketProtocol = socketProtocol;
	}

	public int getSpecialScanStartup() {
		return specialScanStartup;
	}

	public void setSpecialScanStartup(int specialScanStartup) {
		this.specialScanStartup = specialScanStartup;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public long getTagValidationInterval() {
		return tagValidationInterval;
	}

	public void setTagValidationInterval(long tagValidationInterval) {
		this.tagValidationInterval = tagValidationInterval;
	}

	public long getTagValidationMaxBatchSize() {
		return tagValidationMaxBatchSize;
	}

	public void setTagValidationMaxBatchSize(long tagValidationMaxBatchSize) {
		this.tagValidationMaxBatchSize = tagValidationMaxBatchSize;
	}

	/**
	 * Returns the zone text as set, with no check that it names a real time zone.
	 */
	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public int getUhfClearScreenDelayTime() {
		return uhfClearScreenDelayTime;
	}

	public void setUhfClearScreenDelayTime(int uhfClearScreenDelayTime) {
		this.uhfClearScreenDelayTime = uhfClearScreenDelayTime;
	}

	public String getWebCamDeviceName() {
		return webCamDeviceName;
	}

	public void setWebCamDeviceName(String webCamDeviceName) {
		this.webCamDeviceName = webCamDeviceName;
	}

	public String getWebCamDriverName() {
		return webCamDriverName;
	}

	public void setWebCamDriverName(String webCamDriverName) {
		this.webCamDriverName = webCamDriverName;
	}

	/**
	 * Returns the live label printer list; an untouched instance returns an empty list, not null.
	 */
	public ArrayList getWorkstationLabelPrinters() {
		return workstationLabelPrinters;
	}

	public void setWorkstationLabelPrinters(ArrayList workstationLabelPrinters) {
		this.workstationLabelPrinters = workstationLabelPrinters;
	}

	/**
	 * Returns the live special scan list; the single getLastUsedSpecialScan reference is kept
	 * separately and is not checked against this list.
	 */
	public ArrayList getWorkstationSpecialScans() {
		return workstationSpecialScans;
	}

	public void setWorkstationSpecialScans(ArrayList workstationSpecialScans) {
		this.workstationSpecialScans = workstationSpecialScans;
	}

	/**
	 * Returns the live UHF reader list, separate from the single hfReaderConfiguration reference.
	 */
	public ArrayList getWorkstationUHFReaders() {
		return workstationUHFReaders;
	}

	/**
	 * Replaces the reader list; null is accepted and afterwards returned.
	 */
	public void setWorkstationUHFReaders(ArrayList workstationUHFReaders) {
		this.workstationUHFReaders = workstationUHFReaders;
	}

	/**
	 * Like every is-getter below, returns false on a fresh instance until the matching setter is
	 * called.
	 */
	public boolean isAllowCopyDeliveryNote() {
		return allowCopyDeliveryNote;
	}

	public void setAllowCopyDeliveryNote(boolean allowCopyDeliveryNote) {
		this.allowCopyDeliveryNote = allowCopyDeliveryNote;
	}

	public boolean isAllowFreeOfChargeDeliv() {
		return allowFreeOfChargeDeliv;
	}

	public void setAllowFreeOfChargeDeliv(boolean allowFreeOfChargeDeliv) {
		this.allowFreeOfChargeDeliv = allowFreeOfChargeDeliv;
	}

	public boolean isAllowScanContainers() {
		return allowScanContainers;
	}

	public void setAllowScanContainers(boolean allowScanContainers) {
		this.allowScanContainers = allowScanContainers;
	}

	public boolean isAutomaticAddPrefix() {
		return automaticAddPrefix;
	}

	public void setAutomaticAddPrefix(boolean automaticAddPrefix) {
		this.automaticAddPrefix = automaticAddPrefix;
	}

	public boolean isCgpCleanSortScan() {
		return cgpCleanSortScan;
	}

	public void setCgpCleanSortScan(boolean cgpCleanSortScan) {
		this.cgpCleanSortScan = cgpCleanSortScan;
	}

	public boolean isCgpRouteCollection() {
		return cgpRouteCollection;
	}

	public void setCgpRouteCollection(boolean cgpRouteCollection) {
		this.cgpRouteCollection = cgpRouteCollection;
	}

	public boolean isCgpSealOutscan() {
		return cgpSealOutscan;
	}

	public void setCgpSealOutscan(boolean cgpSealOutscan) {
		this.cgpSealOutscan = cgpSealOutscan;
	}

	public boolean isCgpSealScan() {
		return cgpSealScan;
	}

	public void setCgpSealScan(boolean cgpSealScan) {
		this.cgpSealScan = cgpSealScan;
	}

	public boolean isCgpSoilReceiving() {
		return cgpSoilReceiving;
	}

	public void setCgpSoilReceiving(boolean cgpSoilReceiving) {
		this.cgpSoilReceiving = cgpSoilReceiving;
	}

	public boolean isConfirmClosingClient() {
		return confirmClosingClient;
	}

	public void setConfirmClosingClient(boolean confirmClosingClient) {
		this.confirmClosingClient = confirmClosingClient;
	}

	public boolean isConfirmMultiReadScans() {
		return confirmMultiReadScans;
	}

	public void setConfirmMultiReadScans(boolean confirmMultiReadScans) {
		this.confirmMultiReadScans = confirmMultiReadScans;
	}

	public boolean isCreateDelScanAtInscan() {
		return createDelScanAtInscan;
	}

	public void setCreateDelScanAtInscan(boolean createDelScanAtInscan) {
		this.createDelScanAtInscan = createDelScanAtInscan;
	}

	public boolean isDelCirculatingInventories() {
		return delCirculatingInventories;
	}

	public void setDelCirculatingInventories(boolean delCirculatingInventories) {
		this.delCirculatingInventories = delCirculatingInventories;
	}

	public boolean isDelNoteAddForCounting() {
		return delNoteAddForCounting;
	}

	public void setDelNoteAddForCounting(boolean delNoteAddForCounting) {
		this.delNoteAddForCounting = delNoteAddForCounting;
	}

	public boolean isDelNoteAddFromDelStd() {
		return delNoteAddFromDelStd;
	}

	public void setDelNoteAddFromDelStd(boolean delNoteAddFromDelStd) {
		this.delNoteAddFromDelStd = delNoteAddFromDelStd;
	}

	public boolean isDelNoteAllowAllProducts() {
		return delNoteAllowAllProducts;
	}

	public void setDelNoteAllowAllProducts(boolean delNoteAllowAllProducts) {
		this.delNoteAllowAllProducts = delNoteAllowAllProducts;
	}

	public boolean isDelNoteAllowDeliveryVariations() {
		return delNoteAllowDeliveryVariations;
	}

	public void setDelNoteAllowDeliveryVariations(boolean delNoteAllowDeliveryVariations) {
		this.delNoteAllowDeliveryVariations = delNoteAllowDeliveryVariations;
	}

	public boolean isDelNoteRecordWeight() {
		return delNoteRecordWeight;
	}

	public void setDelNoteRecordWeight(boolean delNoteRecordWeight) {
		this.delNoteRecordWeight = delNoteRecordWeight;
	}

	public boolean isDelNoteReqEmployeeNumber() {
		return delNoteReqEmployeeNumber;
	}

	public void setDelNoteReqEmployeeNumber(boolean delNoteReqEmployeeNumber) {
		this.delNoteReqEmployeeNumber = delNoteReqEmployeeNumber;
	}

	public boolean isDelProductFromCPL() {
		return delProductFromCPL;
	}

	public void setDelProductFromCPL(boolean delProductFromCPL) {
		this.delProductFromCPL = delProductFromCPL;
	}

	public boolean isKeyboardScannerAttached() {
		return keyboardScannerAttached;
	}

	public void setKeyboardScannerAttached(boolean keyboardScannerAttached) {
		this.keyboardScannerAttached = keyboardScannerAttached;
	}

	public boolean isMultiReadScannerAttached() {
		return multiReadScannerAttached;
	}

	public void setMultiReadScannerAttached(boolean multiReadScannerAttached) {
		this.multiReadScannerAttached = multiReadScannerAttached;
	}

	public boolean isPreferenceOpenLastUsed() {
		return preferenceOpenLastUsed;
	}

	public void setPreferenceOpenLastUsed(boolean preferenceOpenLastUsed) {
		this.preferenceOpenLastUsed = preferenceOpenLastUsed;
	}

	public boolean isPrintContainerSticker() {
		return printContainerSticker;
	}

	public void setPrintContainerSticker(boolean printContainerSticker) {
		this.printContainerSticker = printContainerSticker;
	}

	public boolean isPrintCrSticker() {
		return printCrSticker;
	}

	public void setPrintCrSticker(boolean printCrSticker) {
		this.printCrSticker = printCrSticker;
	}

	public boolean isStartClientMaximized() {
		return startClientMaximized;
	}

	public void setStartClientMaximized(boolean startClientMaximized) {
		this.startClientMaximized = startClientMaximized;
	}

	public boolean isTouchScreenConnected() {
		return touchScreenConnected;
	}

	public void setTouchScreenConnected(boolean touchScreenConnected) {
		this.touchScreenConnected = touchScreenConnected;
	}

	public boolean isWeightChangeDate() {
		return weightChangeDate;
	}

	public void setWeightChangeDate(boolean weightChangeDate) {
		this.weightChangeDate = weightChangeDate;
	}

	public boolean isWeightChangePast() {
		return weightChangePast;
	}

	public void setWeightChangePast(boolean weightChangePast) {
		this.weightChangePast = weightChangePast;
	}

	public boolean isWeightCreateInPastWeek() {
		return weightCreateInPastWeek;
	}

	public void setWeightCreateInPastWeek(boolean weightCreateInPastWeek) {
		this.weightCreateInPastWeek = weightCreateInPastWeek;
	}

	public boolean isWeightOnlyProcessing() {
		return weightOnlyProcessing;
	}

	public void setWeightOnlyProcessing(boolean weightOnlyProcessing) {
		this.weightOnlyProcessing = weightOnlyProcessing;
	}

	public boolean isWeightRecEmployeeNo() {
		return weightRecEmployeeNo;
	}

	public void setWeightRecEmployeeNo(boolean weightRecEmployeeNo) {
		this.weightRecEmployeeNo = weightRecEmployeeNo;
	}

	public boolean isWeightSoil() {
		return weightSoil;
	}

	public void setWeightSoil(boolean weightSoil) {
		this.weightSoil = weightSoil;
	}

}
