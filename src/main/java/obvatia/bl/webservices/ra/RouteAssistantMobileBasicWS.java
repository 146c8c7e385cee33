/*
 * Holds the state shared by the Route Assistant services, which are created per call around one
 * session. The constructor fills the persistence delegates through DependencyInjector and sets up
 * the resource bundle and the processing helpers. validateRequest must run before any work that
 * needs the plant, device or employee: it resolves them from the request codes, opens the device's
 * daily log and loads the plant's settings. Messages go to that file log, filtered by debugLevel,
 * and also to log4j.
 */
package obvatia.bl.webservices.ra;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import obvatia.bl.HelperService;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.StraightEvenReturnProcessing;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.MobileUserSession;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.applicationaccess.IPDContactCause;
import obvatia.dal.applicationaccess.IPDContactResolution;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineAdjust;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDRouteTransactionTypeReasonCode;
import obvatia.dal.billing.IPDSafetyCheckHistory;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDContactPersonFunction;
import obvatia.dal.customer.IPDContract;
import obvatia.dal.customer.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDPredefinedContactNotes;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDContainerType;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import org.apache.log4j.Logger;

/**
 * Common part of the Route Assistant services: the request check that sets the plant, mobile
 * device and employee of a call, the per-call log, the plant's module flags and settings, the
 * formatters and the persistence delegates.
 */
public class RouteAssistantMobileBasicWS {

	private static final Logger logger = Logger.getLogger(RouteAssistantMobileBasicWS.class);

	/**
	 * A relative path, so it is resolved against the server's working directory.
	 */
	public static final String RA_LOG_FOLDER = "ralogs";

	protected Session session;
	protected Plant plant;
	protected MobileDevice mobileDevice;
	protected String mobileDeviceCode;
	protected Employee emp;
	protected String versionPDA;
	/**
	 * writeMessage levels above this value are kept out of the file log.
	 */
	protected int debugLevel = 1;
	protected PrintWriter raLog;
	protected ABSResourceBundle res;

	/**
	 * Each instance has its own formatters, and SimpleDateFormat is not thread-safe, so an
	 * instance must not be shared between threads.
	 */
	protected SimpleDateFormat sdftLogUS = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	protected SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	protected SimpleDateFormat tf = new SimpleDateFormat("HH:mm");

	/**
	 * These stay false or 0 until readPlantSettings runs.
	 */
	protected boolean hasKNTModuleActive;
	protected boolean hasRAContainerModule;
	protected boolean hasRASModule;
	protected boolean containerRecordingActive;
	protected boolean settlementActive;
	protected boolean isSOILCOUNTINSTREVENEXCH;
	protected boolean garmentOrdering;
	protected boolean useRouteCheckInScreen;
	protected int settingActivateReplacementFlag;
	protected boolean moduleNav;
	protected int defaultWearerNr;
	protected int maxWearersPDA;

	protected BillingService billingService;
	protected ContractService contractService;
	protected StraightEvenReturnProcessing straightEvenReturnProcessing;
	protected SettlementAndSoilCountProcessing settlementAndSoilCountProcessing;

	/**
	 * None of these delegates is assigned in this class; DependencyInjector.injectDependencies
	 * fills them in the constructor.
	 */
	protected IPDARTransaction pdARTransaction;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDContact pdContact;
	protected IPDContactCategory pdContactCategory;
	protected IPDContactCause pdContactCause;
	protected IPDContactPerson pdContactPerson;
	protected IPDContactPersonFunction pdContactPersonFunction;
	protected IPDContactResolution pdContactResolution;
	protected IPDContainer pdContainer;
	protected IPDContainerScan pdContainerScan;
	protected IPDContainerType pdContainerType;
	protected IPDContract pdContract;
	protected IPDContractsPerCustomer pdContractsPerCustomer;
	protected IPDCostCenter pdCostCenter;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	protected IPDCustomerSurveyType pdCustomerSurveyType;
	protected IPDDeliveryPoint pdDeliveryPoint;
	protected IPDDepartment pdDepartment;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDEmployee pdEmployee;
	protected IPDEmblemTemplate pdEmblemTemplate;
	protected IPDFinishingMethod pdFinishingMethod;
	protected IPDFlag pdFlag;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDInvoiceLineAdjust pdInvoiceLineAdjust;
	protected IPDLocker pdLocker;
	protected IPDMobileDevice pdMobileDevice;
	protected IPDOrderPriority pdOrderPriority;
	protected IPDPackingNote pdPackingNote;
	protected IPDPackingNoteContainer pdPackingNoteContainer;
	protected IPDPlant pdPlant;
	protected IPDPredefinedContactNotes pdPredefinedContactNotes;
	protected IPDProduct pdProduct;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDProductSize pdProductSize;
	protected IPDReasonCode pdReasonCode;
	protected IPDRoute pdRoute;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteStop pdRouteStop;
	protected IPDRouteTransaction pdRouteTransaction;
	protected IPDRouteTransactionType pdRouteTransactionType;
	protected IPDRouteTransactionTypeReasonCode pdRouteTransactionTypeReasonCode;
	protected IPDSysUserProfile pdSYSUser;
	protected IPDSysUserProfile pdSysUserProfile;
	protected IPDSafetyCheckHistory pdSafetyCheckHistory;
	protected IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDStandardInventory pdStandardInventory;
	protected IPDStop pdStop;
	protected IPDStraightEvenReturn pdStraightEvenReturn;
	protected IPDTruck pdTruck;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemFlag pdUniqueItemFlag;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDWearer pdWearer;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerFunction pdWearerFunction;

	/**
	 * The session is stored before injection, and a null session gives the bundle a null locale.
	 */
	public RouteAssistantMobileBasicWS(Session session) throws ServerArchipelException {
		this.session = session;
		DependencyInjector.injectDependencies(this);
		this.res = ABSResourceBundle.getBundle("RouteAssistant_Res", session == null ? null : session.getLocale());
		this.straightEvenReturnProcessing = new StraightEvenReturnProcessing(session);
		this.settlementAndSoilCountProcessing = new SettlementAndSoilCountProcessing(session);
	}

	/**
	 * Checks that the call comes from the mobile user logged in at this device of this plant: the
	 * plant, the device of the plant, the employee of the device and the session's user must
	 * match, else WebServicesException with the login code of the failed step. Then opens the
	 * call's log and reads the plant's modules and settings.
	 */
	protected void validateRequest(Transaction trans, String plantCode, String mobileDeviceCode, String mobileUser,
			String operationName) throws WebServicesException, ServerArchipelException {
		// The user must be non-empty and must match the session's profile name, with case ignored.
		if (mobileUser == null || mobileUser.equals("") || session == null || session.getSysUserProfile() == null
				|| !mobileUser.equalsIgnoreCase(session.getSysUserProfile().getName())) {
			throw new WebServicesException("ERR_LOGIN_001");
		}
		long plantID;
		long mobileDeviceID;
		long employeeID;
		try {
			// A plant code with no matching row raises ExhaustedResultSetException, which is
			// reported as ERR_LOGIN_002.
			plantID = HelperService.getIDByCode(trans, "PLANT", "CODE", "PLANT_ID", plantCode);
		} catch (ExhaustedResultSetException ex) {
			throw new WebServicesException("ERR_LOGIN_002");
		}
		try {
			// The device code is looked up only within the plant just found, so a code from
			// another plant fails with ERR_LOGIN_003.
			mobileDeviceID = HelperService.getIDByCode(trans, "MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plantID, "CODE",
					mobileDeviceCode);
		} catch (ExhaustedResultSetException ex) {
			throw new WebServicesException("ERR_LOGIN_003");
		}
		// When the session is already bound to a device, the request must name that same device.
		if (session instanceof MobileUserSession && ((MobileUserSession) session).getMobileDevice() != null
				&& ((MobileUserSession) session).getMobileDevice().getID() != mobileDeviceID) {
			throw new WebServicesException("ERR_LOGIN_003");
		}
		try {
			// The employee is the one assigned to this device at this plant; having none gives
			// ERR_LOGIN_004.
			employeeID = HelperService.getIDByCode(trans, "EMPLOYEE", "EMPLOYEE_ID", "PLANT_ID", plantID, "MOBILEDEVICE_ID",
					mobileDeviceID);
		} catch (ExhaustedResultSetException ex) {
			throw new WebServicesException("ERR_LOGIN_004");
		}
		// The fields are set only after every check has passed, so a refused request leaves them
		// untouched.
		this.mobileDeviceCode = mobileDeviceCode;
		this.mobileDevice = new MobileDevice(mobileDeviceID);
		pdMobileDevice.loadInfo(trans, mobileDevice);
		this.plant = new Plant(plantID);
		pdPlant.loadInfo(trans, plant);
		this.emp = pdEmployee.getEmployeeNameNumberDate(trans, employeeID);
		// The transaction's user is set only when it has none yet (0 or less).
		if (trans.getSysUserID() <= 0) {
			trans.setSysUserID(session.getSysUserProfile().getID());
		}
		// openLog needs the plant and device code set above, and readPlantSettings needs the
		// plant.
		openLog(operationName);
		readPlantSettings();
	}

	/**
	 * Appends to the file RA_<plant code>_<device code>_<yyyyMMdd>.log, so all of a device's
	 * operations on one day share one file, and the writer flushes on each println. On an
	 * IOException raLog stays null and the file output is skipped.
	 */
	private void openLog(String operationName) {
		try {
			File folder = new File(RA_LOG_FOLDER);
			// The result of mkdirs is ignored; if the folder still does not exist, the FileWriter
			// throws and the catch handles it.
			folder.mkdirs();
			String day = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
			raLog = new PrintWriter(new FileWriter(new File(folder, "RA_" + plant.getCode() + "_" + mobileDeviceCode + "_" + day
					+ ".log"), true), true);
			writeMessage("Operation " + operationName);
		} catch (IOException ex) {
			logger.warn("Cannot open route assistant log: " + ex.getMessage());
			raLog = null;
		}
	}

	/**
	 * plant must already be set, because its code keys the module checks. Settlement is read from
	 * the session, not from the plant.
	 */
	protected void readPlantSettings() throws ServerArchipelException {
		AppServer appServer = AppServer.getInstance();
		String plantCode = plant.getCode();
		hasKNTModuleActive = appServer.hasModule(plantCode, "KNT");
		hasRAContainerModule = appServer.hasModule(plantCode, "RACONTAINER");
		hasRASModule = appServer.hasModule(plantCode, "RAS");
		moduleNav = appServer.hasModule(plantCode, "NAV");
		settlementActive = appServer.isSettlementActive(session);
		containerRecordingActive = appServer.getBooleanSettingValue(plant, "CONTAINERRECORDING");
		isSOILCOUNTINSTREVENEXCH = appServer.getBooleanSettingValue(plant, "SOILCOUNTINSTREVENEXCH");
		garmentOrdering = appServer.getBooleanSettingValue(plant, "GARMENTORDERING");
		useRouteCheckInScreen = appServer.getBooleanSettingValue(plant, "USEROUTECHECKINSCREEN");
		settingActivateReplacementFlag = appServer.getIntSettingValue(plant, "ACTIVATEREPLACEMENTFLAG");
		defaultWearerNr = appServer.getIntSettingValue(plant, "DEFAULTWEARERNR");
		maxWearersPDA = appServer.getIntSettingValue(plant, "MAXWEARERSPDA");
	}

	public Plant getPlant() {
		return plant;
	}

	public PrintWriter getRaLog() {
		return raLog;
	}

	public boolean getSettlementActive() {
		return settlementActive;
	}

	public boolean getModuleNav() {
		return moduleNav;
	}

	/** The IDs of the stops, comma separated, for the IN list of the delivery export. */
	protected String getStopListStringFromAllRoutesToDownload(List<Stop> stops) {
		StringBuilder sb = new StringBuilder();
		for (Stop stop : stops) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(stop.getID());
		}
		return sb.length() == 0 ? "-1" : sb.toString();
	}

	/** The time of day of a device time value (null stays null). */
	protected Time getTimeValue(Long value) {
		return value == null ? null : ABSUtil.fromLongToTime(value.longValue());
	}

	/** "" when the wearer of the transaction may be edited, else the reason. */
	protected String checkValidEditWearerInvTrans(Transaction trans, RouteTransaction routeTrans, Customer customer) {
		if (customer == null) {
			return "No customer found for the stop of route transaction " + routeTrans.getID();
		}
		if (routeTrans.getWearer() == null) {
			return "No wearer on route transaction " + routeTrans.getID();
		}
		return "";
	}

	private void write(String level, String msg) {
		// Every file log line is a US-style timestamp, the level and the message.
		String line = sdftLogUS.format(new Timestamp(System.currentTimeMillis())) + " " + level + " " + msg;
		if (raLog != null) {
			raLog.println(line);
		}
	}

	public void writeMessage(String msg) {
		writeMessage(msg, 1);
	}

	/**
	 * With the default debugLevel of 1, a level 6 message skips the file and only goes to log4j
	 * debug, and only when that is enabled.
	 */
	public void writeMessage(String msg, int level) {
		if (level <= debugLevel) {
			write("INFO", msg);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(msg);
		}
	}

	/**
	 * DEBUG lines are written to the file regardless of debugLevel and are not sent to log4j.
	 */
	public void writeDebug(String msg) {
		write("DEBUG", msg);
	}

	public void writeWarning(String msg) {
		write("WARN", msg);
		logger.warn(msg);
	}

	public void writeError(String msg) {
		writeError(msg, null);
	}

	/**
	 * The stack trace goes to the file only when there is both an exception and an open log. log4j
	 * always gets the error, with a null exception when there is none.
	 */
	public void writeError(String msg, Exception ex) {
		write("ERROR", msg + (ex != null ? " " + ex : ""));
		if (ex != null && raLog != null) {
			ex.printStackTrace(raLog);
		}
		logger.error(msg, ex);
	}
}
