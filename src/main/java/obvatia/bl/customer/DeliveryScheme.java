/*
 * Adds a code to what PersistentObjectDesc provides, under a persistent id, and stores it as
 * given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

public class DeliveryScheme extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public DeliveryScheme() {
	}

	public DeliveryScheme(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
