/*
 * Records one stock movement against a reservation per grade: when it happened, its reason code
 * and transaction type, whether it concerns unique stock, its quantity and the location it came
 * from. All fields are plain properties with no checks.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.TransactionType;

public class StockTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private StockReservationPerGrade stockReservationPerGrade;
	/**
	 * The day is a java.sql.Date and the moment a java.sql.Timestamp; they are set separately and
	 * nothing keeps them on the same day.
	 */
	private Date transactionDate;
	private ReasonCode reasoncode;
	private TransactionType transactionType;
	/**
	 * One flag chooses between unique and non-unique stock, matching the unique and non-unique
	 * split of the reservation counts.
	 */
	private boolean uniqueStock;
	/**
	 * Any int is accepted, including zero and negatives.
	 */
	private int quantity;
	private StockRoomLocation fromStockRoomLocation;
	private Timestamp transactionTimestamp;

	public StockTransaction() {
	}

	public StockTransaction(long id) {
		super(id);
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public ReasonCode getReasoncode() {
		return reasoncode;
	}

	public void setReasoncode(ReasonCode reasoncode) {
		this.reasoncode = reasoncode;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public boolean isUniqueStock() {
		return uniqueStock;
	}

	public void setUniqueStock(boolean uniqueStock) {
		this.uniqueStock = uniqueStock;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public StockRoomLocation getFromStockRoomLocation() {
		return fromStockRoomLocation;
	}

	public void setFromStockRoomLocation(StockRoomLocation fromStockRoomLocation) {
		this.fromStockRoomLocation = fromStockRoomLocation;
	}

	public Timestamp getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setTransactionTimestamp(Timestamp transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}
}
