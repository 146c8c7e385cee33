/*
 * Holds one repair history row as a persistent object: the repair code and text, its pricing, the
 * year and week, the department and the wearer each as a number plus text, an invoice header, a
 * category, a quantity and a customer-owned flag. Values are stored as given, and nothing is
 * computed from them.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;

public class VRepairHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String repairCode;
	private String repairDesc;
	/**
	 * pricePerMinute, unitePrice, minutes and amount are set independently; amount is not worked
	 * out from minutes times price per minute or from unit price times quantity, so callers must
	 * keep them consistent.
	 */
	private double pricePerMinute;
	private double unitePrice;
	private int minutes;
	private double amount;
	/**
	 * Year and week are bare ints with no range check, so a week of 0 or 60 is kept as given.
	 */
	private int year;
	private int week;
	/**
	 * The department and the wearer each come as a number and a text rather than object
	 * references, so no lookup happens here.
	 */
	private long departmentNumber;
	private String departmentDesc;
	private long wearerNumber;
	private String wearerName;
	private InvoiceHeader invoiceHeader;
	/**
	 * category is a plain int whose values this class does not define.
	 */
	private int category;
	private int quantity;
	private boolean customerOwned;

	public VRepairHistory() {
	}

	public VRepairHistory(long id) {
		super(id);
	}

	public String getRepairCode() {
		return repairCode;
	}

	public void setRepairCode(String repairCode) {
		this.repairCode = repairCode;
	}

	public String getRepairDesc() {
		return repairDesc;
	}

	public void setRepairDesc(String repairDesc) {
		this.repairDesc = repairDesc;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public double getUnitePrice() {
		return unitePrice;
	}

	public void setUnitePrice(double unitePrice) {
		this.unitePrice = unitePrice;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDepartmentDesc() {
		return departmentDesc;
	}

	public void setDepartmentDesc(String departmentDesc) {
		this.departmentDesc = departmentDesc;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}
}
