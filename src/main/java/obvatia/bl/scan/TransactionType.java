/*
 * A persistent, described record that carries a code; UniqueItemNonPool.makeScan builds one from
 * an id alone.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObjectDesc;

public class TransactionType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public TransactionType() {
	}

	public TransactionType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
