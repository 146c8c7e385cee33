/*
 * Serializable name/value pair of strings, created empty for the setters or filled at once by the
 * two-argument constructor; either string may be null.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public ConfigurationDTO() {
	}

	public ConfigurationDTO(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
