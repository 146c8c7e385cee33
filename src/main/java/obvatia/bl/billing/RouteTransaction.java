/*
 * Holds one route transaction with its type, its route run through RouteControl, and references to
 * a stop, device, wearer, inventory item, reason code, invoice header and line, a
 * ProductListPerCustomer and an optional master transaction. Beside these it keeps a signature
 * image and four timestamps, for device creation, import, approval and processing. It also keeps
 * approval and process statuses, an error message, user ids and generic slots: ten long, ten
 * String, ten double and five date values. Apart from the Time overload of setDateValue4 and
 * getTimestampRaw, every method only reads or writes one field.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;

/**
 * A transaction recorded by a route assistant device on a route (the number, string and date values mean what the transaction type says).
 */
public class RouteTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * RouteTransactionType carries only an approveManually_YN flag beyond its inherited state.
	 */
	private RouteTransactionType routeTransactionType;
	/**
	 * Links back to the RouteControl run; only this side of the link is set here.
	 */
	private RouteControl routeControl;
	/**
	 * The stop, device, wearer, inventory, reason code, invoice header and invoice line references
	 * all start null, and their setters accept null.
	 */
	private Stop stop;
	private MobileDevice mobileDevice;
	private Wearer wearer;
	private WearerInventory wearerInventory;
	private ReasonCode reasonCode;
	private InvoiceHeader invoiceHeader;
	private InvoiceLine invoiceLine;
	private ProductListPerCustomer plpc;
	/**
	 * Points to another instance of this class, so transactions can form chains; the setter
	 * accepts any instance or null.
	 */
	private RouteTransaction masterRouteTransaction;
	/**
	 * The setter keeps the array it is given, not a copy, and the getter returns that same array,
	 * so a change either side makes to its contents shows up in this object.
	 */
	private byte[] signatureImage;
	/**
	 * The four stage timestamps are each null until set; each is set on its own, and none is
	 * filled in from another.
	 */
	private Timestamp pdaCreationTimestamp;
	private Timestamp importedTimestamp;
	private Timestamp approvalTimestamp;
	private Timestamp processedTimestamp;
	/**
	 * The approval and process statuses are int codes whose meanings are not defined in this
	 * class; both read 0 until set.
	 */
	private int approvalStatus;
	private int processStatus;
	/**
	 * Held independently of processStatus, so changing one does not clear or update the other.
	 */
	private String processErrorMessage;
	/**
	 * The user ids are primitive longs, so an unset id reads as 0, never null.
	 */
	private long approvedBySystemUserID;
	private long creationSystemUserID;
	/**
	 * Unset long and double slots read 0 and 0.0, so a stored zero and an empty slot look the
	 * same; unset String slots read null.
	 */
	private long numberValue1;
	private long numberValue2;
	private long numberValue3;
	private long numberValue4;
	private long numberValue5;
	private long numberValue6;
	private long numberValue7;
	private long numberValue8;
	private long numberValue9;
	private long numberValue10;
	private String stringValue1;
	private String stringValue2;
	private String stringValue3;
	private String stringValue4;
	private String stringValue5;
	private String stringValue6;
	private String stringValue7;
	private String stringValue8;
	private String stringValue9;
	private String stringValue10;
	private double doubleValue1;
	private double doubleValue2;
	private double doubleValue3;
	private double doubleValue4;
	private double doubleValue5;
	private double doubleValue6;
	private double doubleValue7;
	private double doubleValue8;
	private double doubleValue9;
	private double doubleValue10;
	/**
	 * The date slots differ in type: slots one to three are java.sql.Date, slot four is a
	 * Timestamp and slot five is a java.sql.Time, so each needs a value of its matching type.
	 */
	private Date dateValue1;
	private Date dateValue2;
	private Date dateValue3;
	private Timestamp dateValue4;
	private Time dateValue5;
	/**
	 * Boxed Long, so null can mean that no device transaction id is set, while 0 stays a distinct
	 * value.
	 */
	private Long deviceTransaction_ID;

	public RouteTransaction() {
	}

	public RouteTransaction(long id) {
		super(id);
	}

	public RouteTransactionType getRouteTransactionType() {
		return routeTransactionType;
	}

	public void setRouteTransactionType(RouteTransactionType routeTransactionType) {
		this.routeTransactionType = routeTransactionType;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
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

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public RouteTransaction getMasterRouteTransaction() {
		return masterRouteTransaction;
	}

	public void setMasterRouteTransaction(RouteTransaction masterRouteTransaction) {
		this.masterRouteTransaction = masterRouteTransaction;
	}

	public byte[] getSignatureImage() {
		return signatureImage;
	}

	public void setSignatureImage(byte[] signatureImage) {
		this.signatureImage = signatureImage;
	}

	public Timestamp getPdaCreationTimestamp() {
		return pdaCreationTimestamp;
	}

	public void setPdaCreationTimestamp(Timestamp pdaCreationTimestamp) {
		this.pdaCreationTimestamp = pdaCreationTimestamp;
	}

	public Timestamp getImportedTimestamp() {
		return importedTimestamp;
	}

	public void setImportedTimestamp(Timestamp importedTimestamp) {
		this.importedTimestamp = importedTimestamp;
	}

	public Timestamp getApprovalTimestamp() {
		return approvalTimestamp;
	}

	public void setApprovalTimestamp(Timestamp approvalTimestamp) {
		this.approvalTimestamp = approvalTimestamp;
	}

	public Timestamp getProcessedTimestamp() {
		return processedTimestamp;
	}

	public void setProcessedTimestamp(Timestamp processedTimestamp) {
		this.processedTimestamp = processedTimestamp;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}

	public String getProcessErrorMessage() {
		return processErrorMessage;
	}

	public void setProcessErrorMessage(String processErrorMessage) {
		this.processErrorMessage = processErrorMessage;
	}

	public long getApprovedBySystemUserID() {
		return approvedBySystemUserID;
	}

	public void setApprovedBySystemUserID(long approvedBySystemUserID) {
		this.approvedBySystemUserID = approvedBySystemUserID;
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public void setCreationSystemUserID(long creationSystemUserID) {
		this.creationSystemUserID = creationSystemUserID;
	}

	public long getNumberValue1() {
		return numberValue1;
	}

	public void setNumberValue1(long numberValue1) {
		this.numberValue1 = numberValue1;
	}

	public long getNumberValue2() {
		return numberValue2;
	}

	public void setNumberValue2(long numberValue2) {
		this.numberValue2 = numberValue2;
	}

	public long getNumberValue3() {
		return numberValue3;
	}

	public void setNumberValue3(long numberValue3) {
		this.numberValue3 = numberValue3;
	}

	public long getNumberValue4() {
		return numberValue4;
	}

	public void setNumberValue4(long numberValue4) {
		this.numberValue4 = numberValue4;
	}

	public long getNumberValue5() {
		return numberValue5;
	}

	public void setNumberValue5(long numberValue5) {
		this.numberValue5 = numberValue5;
	}

	public long getNumberValue6() {
		return numberValue6;
	}

	public void setNumberValue6(long numberValue6) {
		this.numberValue6 = numberValue6;
	}

	public long getNumberValue7() {
		return numberValue7;
	}

	public void setNumberValue7(long numberValue7) {
		this.numberValue7 = numberValue7;
	}

	public long getNumberValue8() {
		return numberValue8;
	}

	public void setNumberValue8(long numberValue8) {
		this.numberValue8 = numberValue8;
	}

	public long getNumberValue9() {
		return numberValue9;
	}

	public void setNumberValue9(long numberValue9) {
		this.numberValue9 = numberValue9;
	}

	public long getNumberValue10() {
		return numberValue10;
	}

	public void setNumberValue10(long numberValue10) {
		this.numberValue10 = numberValue10;
	}

	public String getStringValue1() {
		return stringValue1;
	}

	public void setStringValue1(String stringValue1) {
		this.stringValue1 = stringValue1;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public String getStringValue3() {
		return stringValue3;
	}

	public void setStringValue3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public String getStringValue4() {
		return stringValue4;
	}

	public void setStringValue4(String stringValue4) {
		this.stringValue4 = stringValue4;
	}

	public String getStringValue5() {
		return stringValue5;
	}

	public void setStringValue5(String stringValue5) {
		this.stringValue5 = stringValue5;
	}

	public String getStringValue6() {
		return stringValue6;
	}

	public void setStringValue6(String stringValue6) {
		this.stringValue6 = stringValue6;
	}

	public String getStringValue7() {
		return stringValue7;
	}

	public void setStringValue7(String stringValue7) {
		this.stringValue7 = stringValue7;
	}

	public String getStringValue8() {
		return stringValue8;
	}

	public void setStringValue8(String stringValue8) {
		this.stringValue8 = stringValue8;
	}

	public String getStringValue9() {
		return stringValue9;
	}

	public void setStringValue9(String stringValue9) {
		this.stringValue9 = stringValue9;
	}

	public String getStringValue10() {
		return stringValue10;
	}

	public void setStringValue10(String stringValue10) {
		this.stringValue10 = stringValue10;
	}

	public double getDoubleValue2() {
		return doubleValue2;
	}

	public void setDoubleValue2(double doubleValue2) {
		this.doubleValue2 = doubleValue2;
	}

	public Timestamp getDateValue4() {
		return dateValue4;
	}

	/**
	 * Stores the given Timestamp itself. Because setDateValue4 is overloaded for Timestamp and
	 * Time, a bare setDateValue4(null) does not compile, since neither type is more specific than
	 * the other; the null must be cast to one of them.
	 */
	public void setDateValue4(Timestamp dateValue4) {
		this.dateValue4 = dateValue4;
	}

	public double getDoubleValue1() {
		return doubleValue1;
	}

	public void setDoubleValue1(double doubleValue1) {
		this.doubleValue1 = doubleValue1;
	}

	public double getDoubleValue3() {
		return doubleValue3;
	}

	public void setDoubleValue3(double doubleValue3) {
		this.doubleValue3 = doubleValue3;
	}

	public double getDoubleValue4() {
		return doubleValue4;
	}

	public void setDoubleValue4(double doubleValue4) {
		this.doubleValue4 = doubleValue4;
	}

	public double getDoubleValue5() {
		return doubleValue5;
	}

	public void setDoubleValue5(double doubleValue5) {
		this.doubleValue5 = doubleValue5;
	}

	public double getDoubleValue6() {
		return doubleValue6;
	}

	public void setDoubleValue6(double doubleValue6) {
		this.doubleValue6 = doubleValue6;
	}

	public double getDoubleValue7() {
		return doubleValue7;
	}

	public void setDoubleValue7(double doubleValue7) {
		this.doubleValue7 = doubleValue7;
	}

	public double getDoubleValue8() {
		return doubleValue8;
	}

	public void setDoubleValue8(double doubleValue8) {
		this.doubleValue8 = doubleValue8;
	}

	public double getDoubleValue9() {
		return doubleValue9;
	}

	public void setDoubleValue9(double doubleValue9) {
		this.doubleValue9 = doubleValue9;
	}

	public double getDoubleValue10() {
		return doubleValue10;
	}

	public void setDoubleValue10(double doubleValue10) {
		this.doubleValue10 = doubleValue10;
	}

	public Date getDateValue1() {
		return dateValue1;
	}

	public void setDateValue1(Date dateValue1) {
		this.dateValue1 = dateValue1;
	}

	public Date getDateValue2() {
		return dateValue2;
	}

	public void setDateValue2(Date dateValue2) {
		this.dateValue2 = dateValue2;
	}

	public Date getDateValue3() {
		return dateValue3;
	}

	public void setDateValue3(Date dateValue3) {
		this.dateValue3 = dateValue3;
	}

	/**
	 * A null Time clears the field. Any other Time produces a new Timestamp with the same
	 * millisecond value, so a Time whose getTime() is 3600000 is stored as a Timestamp of 3600000
	 * ms, and later changes to the Time object do not reach this field.
	 */
	public void setDateValue4(Time time) {
		this.dateValue4 = time == null ? null : new Timestamp(time.getTime());
	}

	public Time getDateValue5() {
		return dateValue5;
	}

	public void setDateValue5(Time dateValue5) {
		this.dateValue5 = dateValue5;
	}

	public Long getDeviceTransaction_ID() {
		return deviceTransaction_ID;
	}

	public void setDeviceTransaction_ID(Long deviceTransaction_ID) {
		this.deviceTransaction_ID = deviceTransaction_ID;
	}

	/**
	 * Returns the inherited timestamp as epoch milliseconds, and 0 when it is null: a timestamp
	 * whose getTime() is 1500 gives 1500, while an unset one gives 0, the same result as a
	 * timestamp exactly at the epoch.
	 */
	public long getTimestampRaw() {
		return getTimestamp() == null ? 0L : getTimestamp().getTime();
	}
}
