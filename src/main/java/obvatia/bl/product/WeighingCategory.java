/*
 * Weighing category holding only a code; ClientDeliveryNote links one to each note alongside the
 * note's gross and tare weights.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class WeighingCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public WeighingCategory() {
	}

	public WeighingCategory(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
