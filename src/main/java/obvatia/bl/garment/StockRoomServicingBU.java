/*
 * A StockRoom extended for a business unit link, adding a purchase-stockroom flag, a service day
 * count and a one-character db flag, and marked as an IPOChild; it can stand wherever a StockRoom
 * is expected.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;

public class StockRoomServicingBU extends StockRoom implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to the zero char until set; no allowed values are checked here.
	 */
	private char dbFlag;
	private boolean purchaseStockroom;
	private int serviceDays;

	public StockRoomServicingBU() {
	}

	public StockRoomServicingBU(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isPurchaseStockroom() {
		return purchaseStockroom;
	}

	public void setPurchaseStockroom(boolean purchaseStockroom) {
		this.purchaseStockroom = purchaseStockroom;
	}

	public int getServiceDays() {
		return serviceDays;
	}

	public void setServiceDays(int serviceDays) {
		this.serviceDays = serviceDays;
	}
}
