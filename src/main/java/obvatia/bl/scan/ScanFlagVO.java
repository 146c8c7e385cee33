/*
 * Serializable read-only snapshot of a flag's ID, code and scan response.
 */
package obvatia.bl.scan;

import java.io.Serializable;

import obvatia.bl.garment.Flag;

public class ScanFlagVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long flagID;
	private String code;
	private String flagResponse;

	/**
	 * A ScanFlag passes both checks and fills all three fields. A plain Flag leaves flagResponse
	 * null. Null or any other object gives ID 0 and a null code.
	 */
	public static ScanFlagVO extractVO(Object scanFlag) {
		ScanFlagVO vo = new ScanFlagVO();
		if (scanFlag instanceof Flag) {
			vo.flagID = ((Flag) scanFlag).getID();
			vo.code = ((Flag) scanFlag).getCode();
		}
		if (scanFlag instanceof ScanFlag) {
			vo.flagResponse = ((ScanFlag) scanFlag).getFlagResponse();
		}
		return vo;
	}

	public long getFlagID() {
		return flagID;
	}

	public String getCode() {
		return code;
	}

	public String getFlagResponse() {
		return flagResponse;
	}
}
