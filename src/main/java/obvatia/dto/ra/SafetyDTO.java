/*
 * Holds one safety item in a Serializable bean: description and code strings plus ok and
 * maintenance flags. Both flags are false until set, and no rule ties them together; RouteDTO
 * keeps these in its safetyList.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class SafetyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String safetycode;
	private boolean maintenance;
	private boolean ok;

	public SafetyDTO() {
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public boolean isMaintenance() {
		return maintenance;
	}

	public void setMaintenance(boolean maintenance) {
		this.maintenance = maintenance;
	}

	public String getSafetycode() {
		return safetycode;
	}

	public void setSafetycode(String safetycode) {
		this.safetycode = safetycode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
