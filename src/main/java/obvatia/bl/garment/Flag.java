/*
 * A persistent flag that carries a code and whose equality and hash depend only on its id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class Flag extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public Flag() {
	}

	public Flag(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	public Flag(long id, String code) {
		super(id);
		this.code = code;
	}


	/**
	 * Two flags are equal only if they are the same object or share a non-zero id, so a flag with
	 * id 0 equals only itself. The code plays no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Flag) || getID() == 0) {
			return false;
		}
		return getID() == ((Flag) obj).getID();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getID());
	}
}
