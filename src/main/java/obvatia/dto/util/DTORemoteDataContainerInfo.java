package obvatia.dto.util;

import java.io.Serializable;

public class DTORemoteDataContainerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String containerKey;
	private int rowCount;

	public DTORemoteDataContainerInfo(String containerKey, int rowCount) {
		this.containerKey = containerKey;
		this.rowCount = rowCount;
	}

	public String getContainerKey() {
		return containerKey;
	}

	public int getRowCount() {
		return rowCount;
	}
}
