/*
 * Tracks stock counts for one stock definition and one quality grade: ordered quantities for
 * unique and non-unique items, each with a direct-issue counterpart, reserved quantities, and a
 * non-unique quantity. All counts are long with plain accessors, start at 0 and are stored as
 * given.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StockReservationPerGrade extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Each ordered count has a DirectIssue twin; the setters enforce no relation between them, so
	 * a direct-issue figure is not checked against its ordered total.
	 */
	private long qtyUniqueOrdered;
	private long qtyUniqueOrderedDirectIssue;
	private long qtyNonUniqueOrdered;
	private long qtyNonUniqueOrderedDirectIssue;
	/**
	 * Together with qualityGrade this names what the counts belong to; both are null until set.
	 */
	private StockDefinitionPerItem stockDefinitionPerItem;
	private QualityGrade qualityGrade;
	private long qtyUniqueReserved;
	private long qtyNonUniqueReserved;
	/**
	 * A separate reserved count for unique items with modifications; it is not derived from
	 * qtyUniqueReserved and must be kept current by whoever sets it.
	 */
	private long qtyUniqueWithModifReserved;
	/**
	 * Stored alone; nothing here computes it from the ordered or reserved counts.
	 */
	private long qtyNonUnique;

	public StockReservationPerGrade() {
	}

	public StockReservationPerGrade(long id) {
		super(id);
	}

	public long getQtyUniqueOrdered() {
		return qtyUniqueOrdered;
	}

	public void setQtyUniqueOrdered(long qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public long getQtyUniqueOrderedDirectIssue() {
		return qtyUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueOrderedDirectIssue(long qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public long getQtyNonUniqueOrdered() {
		return qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrdered(long qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public long getQtyNonUniqueOrderedDirectIssue() {
		return qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyNonUniqueOrderedDirectIssue(long qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public long getQtyUniqueReserved() {
		return qtyUniqueReserved;
	}

	public void setQtyUniqueReserved(long qtyUniqueReserved) {
		this.qtyUniqueReserved = qtyUniqueReserved;
	}

	public long getQtyNonUniqueReserved() {
		return qtyNonUniqueReserved;
	}

	public void setQtyNonUniqueReserved(long qtyNonUniqueReserved) {
		this.qtyNonUniqueReserved = qtyNonUniqueReserved;
	}

	public long getQtyUniqueWithModifReserved() {
		return qtyUniqueWithModifReserved;
	}

	public void setQtyUniqueWithModifReserved(long qtyUniqueWithModifReserved) {
		this.qtyUniqueWithModifReserved = qtyUniqueWithModifReserved;
	}

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}
}
