/*
 * Carries the state of one sort batch as a persistent bean: its plant, day and batch date, its
 * garment counts, the export, closing and outscan timestamps, and its SortBatchDefinition. Every
 * accessor reads or writes one field, with no checks and no derived values. So the garment counts,
 * numberOfGarments and percentage are not kept consistent by this class; whatever fills them sets
 * that relation. The id constructor passes the id to PersistentObject so a batch can be referenced
 * by key.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;

public class SortBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain int with no codes defined here; a new batch holds 0 until set.
	 */
	private int status;
	/**
	 * A java.sql.Date holds only a calendar day; the exact moments of export, closing and outscan
	 * live in the Timestamp fields below.
	 */
	private Date batchDate;
	private Plant plant;
	private Day day;
	private long batchNumber;
	private String description;
	private boolean sharedBufferRail;
	/**
	 * The accessors isByPasssorting and setByPasssorting use the same spelling, and the bean
	 * property name comes from them, so renaming them changes that property name.
	 */
	private boolean byPasssorting;
	/**
	 * The total, no-inscan and inscan counts are stored independently; nothing here checks that
	 * inscan plus no-inscan equals the total.
	 */
	private long numberOfGarmentsTotal;
	private long numberOfGarmentsNoInscan;
	private long numberOfGarmentsInscan;
	private Timestamp exportTime;
	private Timestamp closingTime;
	private Timestamp outscanTime;
	/**
	 * Set from outside as one value; the class computes no maximum itself.
	 */
	private Timestamp maxLastScanDateTime;
	private String multipleCustomer;
	private String color;
	private SortBatchDefinition sortBatchDefinition;
	/**
	 * numberOfGarments and percentage are stored as given; percentage is a double with no range
	 * enforced.
	 */
	private long numberOfGarments;
	private double percentage;
	private int noOfDistinctWearers;

	/**
	 * Leaves every field at its Java default: null references, zero counts and false flags.
	 */
	public SortBatch() {
	}

	public SortBatch(long id) {
		super(id);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSharedBufferRail() {
		return sharedBufferRail;
	}

	public void setSharedBufferRail(boolean sharedBufferRail) {
		this.sharedBufferRail = sharedBufferRail;
	}

	public boolean isByPasssorting() {
		return byPasssorting;
	}

	public void setByPasssorting(boolean byPasssorting) {
		this.byPasssorting = byPasssorting;
	}

	public long getNumberOfGarmentsTotal() {
		return numberOfGarmentsTotal;
	}

	public void setNumberOfGarmentsTotal(long numberOfGarmentsTotal) {
		this.numberOfGarmentsTotal = numberOfGarmentsTotal;
	}

	public long getNumberOfGarmentsNoInscan() {
		return numberOfGarmentsNoInscan;
	}

	public void setNumberOfGarmentsNoInscan(long numberOfGarmentsNoInscan) {
		this.numberOfGarmentsNoInscan = numberOfGarmentsNoInscan;
	}

	public long getNumberOfGarmentsInscan() {
		return numberOfGarmentsInscan;
	}

	public void setNumberOfGarmentsInscan(long numberOfGarmentsInscan) {
		this.numberOfGarmentsInscan = numberOfGarmentsInscan;
	}

	public Timestamp getExportTime() {
		return exportTime;
	}

	public void setExportTime(Timestamp exportTime) {
		this.exportTime = exportTime;
	}

	public Timestamp getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(Timestamp closingTime) {
		this.closingTime = closingTime;
	}

	public Timestamp getOutscanTime() {
		return outscanTime;
	}

	public void setOutscanTime(Timestamp outscanTime) {
		this.outscanTime = outscanTime;
	}

	public Timestamp getMaxLastScanDateTime() {
		return maxLastScanDateTime;
	}

	public void setMaxLastScanDateTime(Timestamp maxLastScanDateTime) {
		this.maxLastScanDateTime = maxLastScanDateTime;
	}

	public String getMultipleCustomer() {
		return multipleCustomer;
	}

	public void setMultipleCustomer(String multipleCustomer) {
		this.multipleCustomer = multipleCustomer;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public SortBatchDefinition getSortBatchDefinition() {
		return sortBatchDefinition;
	}

	public void setSortBatchDefinition(SortBatchDefinition sortBatchDefinition) {
		this.sortBatchDefinition = sortBatchDefinition;
	}

	public long getNumberOfGarments() {
		return numberOfGarments;
	}

	public void setNumberOfGarments(long numberOfGarments) {
		this.numberOfGarments = numberOfGarments;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public int getNoOfDistinctWearers() {
		return noOfDistinctWearers;
	}

	public void setNoOfDistinctWearers(int noOfDistinctWearers) {
		this.noOfDistinctWearers = noOfDistinctWearers;
	}
}
