/*
 * Adds a code to what PersistentObjectDesc provides, under a persistent id, and stores it as
 * given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

public class MarketSegment extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public MarketSegment() {
	}

	public MarketSegment(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
