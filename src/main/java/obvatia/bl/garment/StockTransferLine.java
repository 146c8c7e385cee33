/*
 * One line of a stock transfer: shipped, accepted and rejected quantities for a quality grade, as
 * longs with plain accessors.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StockTransferLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The three counts are set independently; nothing checks that accepted plus rejected matches
	 * shipped, so 10 shipped with 8 accepted and 5 rejected is stored as given.
	 */
	private long qtyAccepted;
	private long qtyRejected;
	private long qtyShipped;
	private QualityGrade qualityGrade;

	public StockTransferLine() {
	}

	public StockTransferLine(long id) {
		super(id);
	}

	public long getQtyAccepted() {
		return qtyAccepted;
	}

	public void setQtyAccepted(long qtyAccepted) {
		this.qtyAccepted = qtyAccepted;
	}

	public long getQtyRejected() {
		return qtyRejected;
	}

	public void setQtyRejected(long qtyRejected) {
		this.qtyRejected = qtyRejected;
	}

	public long getQtyShipped() {
		return qtyShipped;
	}

	public void setQtyShipped(long qtyShipped) {
		this.qtyShipped = qtyShipped;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
}
