/*
 * An immutable pair of a uuid string and a row count, both fixed at construction. Neither is
 * checked, so a null uuid or a negative count passes through unchanged.
 */
package obvatia.dto.util;

import java.io.Serializable;

public class DTORemoteDataContainerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String uuid;
	private final int rowCount;

	public DTORemoteDataContainerInfo(String uuid, int rowCount) {
		this.uuid = uuid;
		this.rowCount = rowCount;
	}

	public String getUUID() {
		return uuid;
	}

	public int getRowCount() {
		return rowCount;
	}
}
