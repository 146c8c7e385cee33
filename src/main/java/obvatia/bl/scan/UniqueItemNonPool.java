/*
 * Extends UniqueItem with the state of an item issued to a wearer: current and original wearer
 * employment and inventory, per-issue wash, repair and rewash counters, free-extra and loss flags,
 * and move and scan dates. makeScan combines the item with a UserSession to build a new Scan
 * stamped with the current time. It reads the item's wearer employment but changes no field of
 * this item, lastScanDate included.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.UserSession;

public class UniqueItemNonPool extends UniqueItem {

	private static final long serialVersionUID = 1L;

	/**
	 * wearerEmployment and originalWearerEmployment are independent references, as are the current
	 * and original inventories; nothing here copies one into the other.
	 */
	private WearerEmployment wearerEmployment;
	private boolean freeExtraGarment;
	private int garmentSequenceNumber;
	/**
	 * The three per-issue counters start at 0 and change only through their setters, and this
	 * class adds none of them into washesTotal.
	 */
	private int washesThisIssue;
	private int repairsThisIssue;
	private int rewashThisIssue;
	private Date endDateFreeExtra;
	private WearerInventory wearerInventory;
	private String depositStockLocation;
	private WearerEmployment originalWearerEmployment;
	private WearerInventory originalWearerInventory;
	private Date movedDate;
	private boolean chargedForLoss;
	/**
	 * lastScanDate is a Timestamp that keeps the time of day, unlike the Date fields above.
	 */
	private Timestamp lastScanDate;

	public UniqueItemNonPool() {
	}

	public UniqueItemNonPool(long id) {
		super(id);
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public boolean isFreeExtraGarment() {
		return freeExtraGarment;
	}

	public void setFreeExtraGarment(boolean freeExtraGarment) {
		this.freeExtraGarment = freeExtraGarment;
	}

	public int getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(int garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public int getWashesThisIssue() {
		return washesThisIssue;
	}

	public void setWashesThisIssue(int washesThisIssue) {
		this.washesThisIssue = washesThisIssue;
	}

	public int getRepairsThisIssue() {
		return repairsThisIssue;
	}

	public void setRepairsThisIssue(int repairsThisIssue) {
		this.repairsThisIssue = repairsThisIssue;
	}

	public int getRewashThisIssue() {
		return rewashThisIssue;
	}

	public void setRewashThisIssue(int rewashThisIssue) {
		this.rewashThisIssue = rewashThisIssue;
	}

	public Date getEndDateFreeExtra() {
		return endDateFreeExtra;
	}

	public void setEndDateFreeExtra(Date endDateFreeExtra) {
		this.endDateFreeExtra = endDateFreeExtra;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	public WearerEmployment getOriginalWearerEmployment() {
		return originalWearerEmployment;
	}

	public void setOriginalWearerEmployment(WearerEmployment originalWearerEmployment) {
		this.originalWearerEmployment = originalWearerEmployment;
	}

	public WearerInventory getOriginalWearerInventory() {
		return originalWearerInventory;
	}

	public void setOriginalWearerInventory(WearerInventory originalWearerInventory) {
		this.originalWearerInventory = originalWearerInventory;
	}

	public Date getMovedDate() {
		return movedDate;
	}

	public void setMovedDate(Date movedDate) {
		this.movedDate = movedDate;
	}

	public boolean isChargedForLoss() {
		return chargedForLoss;
	}

	public void setChargedForLoss(boolean chargedForLoss) {
		this.chargedForLoss = chargedForLoss;
	}

	public Timestamp getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(Timestamp lastScanDate) {
		this.lastScanDate = lastScanDate;
	}
	/**
	 * A scan of this item with the given transaction type, by the user of the session, now.
	 */
	public Scan makeScan(UserSession userSession, long transactionTypeID) {
		// Each call builds a fresh Scan; this method only fills it in and returns it, and nothing
		// here stores it.
		Scan scan = new Scan();
		scan.setUniqueItem(this);
		// Only the id goes into the TransactionType, so that object's code stays unset.
		scan.setTransactionType(new TransactionType(transactionTypeID));
		// The time is read from the system clock in milliseconds at the moment of the call.
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		// The scan takes this item's current WearerEmployment reference, which may be null.
		scan.setWearerEmployment(getWearerEmployment());
		// userSession must not be null, because it is dereferenced here and in the lines below.
		scan.setBusinessUnit(userSession.getCurrentBusinessUnit());
		// Without a workstation the workstation code is simply left unset, rather than causing a
		// failure.
		if (userSession.getWorkstation() != null) {
			scan.setWorkstationCode(userSession.getWorkstation().getCode());
		}
		scan.setSystemUserID(userSession.getSysUserID());
		return scan;
	}

}
