/*
 * Adds a code and a printStickerAtOutscan flag to PersistentObjectDesc. The flag is a primitive
 * boolean, so it is false until set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

public class FinishingMethod extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean printStickerAtOutscan;

	public FinishingMethod() {
	}

	public FinishingMethod(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isPrintStickerAtOutscan() {
		return printStickerAtOutscan;
	}

	public void setPrintStickerAtOutscan(boolean printStickerAtOutscan) {
		this.printStickerAtOutscan = printStickerAtOutscan;
	}
}
