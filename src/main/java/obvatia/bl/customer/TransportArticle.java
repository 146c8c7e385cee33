/*
 * Persistent transport article holding only a String code, null until set; StandardDelivery points
 * to it.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class TransportArticle extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public TransportArticle() {
	}

	public TransportArticle(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
