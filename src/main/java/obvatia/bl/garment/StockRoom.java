/*
 * Stockroom record with a code, a name and a fixed-stockroom flag; StockRoomServicingBU extends
 * it, and StockRoomService returns one as the first-ranked stockroom for a business unit.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StockRoom extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean fixedStockroom;
	private String name;

	public StockRoom() {
	}

	public StockRoom(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isFixedStockroom() {
		return fixedStockroom;
	}

	public void setFixedStockroom(boolean fixedStockroom) {
		this.fixedStockroom = fixedStockroom;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
