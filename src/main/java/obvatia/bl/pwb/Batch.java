/*
 * Production batch bean recording a date, colour, year, week, day, customer, batch number, status,
 * origin, route and item count. A batch can point to a bulk master batch of the same class. Two
 * methods compute results from the fields: isBatchFull compares the item count with a limit
 * supplied by the caller, and getBatchProductionCode formats the batch number into a code chosen
 * by a usage setting.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;

public class Batch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean presortBatch;
	private java.sql.Date batchDate;
	private BatchColor batchColor;
	private int year;
	private int week;
	private Day day;
	private Customer customer;
	private long batchNumber;
	private int status;
	private Batch bulkMasterBatch;
	private int origin;
	private Route route;
	private int numberOfItems;

	public Batch() {
	}

	public Batch(long id) {
		super(id);
	}

	public boolean isPresortBatch() {
		return presortBatch;
	}

	public void setPresortBatch(boolean presortBatch) {
		this.presortBatch = presortBatch;
	}

	public java.sql.Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(java.sql.Date batchDate) {
		this.batchDate = batchDate;
	}

	public BatchColor getBatchColor() {
		return batchColor;
	}

	public void setBatchColor(BatchColor batchColor) {
		this.batchColor = batchColor;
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

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Batch getBulkMasterBatch() {
		return bulkMasterBatch;
	}

	public void setBulkMasterBatch(Batch bulkMasterBatch) {
		this.bulkMasterBatch = bulkMasterBatch;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}

	public void setNumberOfItems(int numberOfItems) {
		this.numberOfItems = numberOfItems;
	}

	/**
	 * A limit of 0 or less means no limit, so the batch is never full. Otherwise the batch is full
	 * once the count reaches the limit: with a limit of 20, a count of 20 gives true and a count
	 * of 19 gives false.
	 */
	public boolean isBatchFull(int maxWashes) {
		return maxWashes > 0 && numberOfItems >= maxWashes;
	}

	/**
	 * Usage 1 gives a two-digit week and the number, so week 7 and batch 123 give 07-123. Usage 2
	 * prefixes the year modulo 100 as two digits, so with year % 100 = 24 the result is 2407-123.
	 * Any other usage gives just 123. %02d only pads and never truncates, and String.format uses
	 * the default locale for digits.
	 */
	public String getBatchProductionCode(int batchCodeUsage) {
		switch (batchCodeUsage) {
		case 1:
			return String.format("%02d-%d", week, batchNumber);
		case 2:
			return String.format("%02d%02d-%d", year % 100, week, batchNumber);
		default:
			return String.valueOf(batchNumber);
		}
	}
}
