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

}
