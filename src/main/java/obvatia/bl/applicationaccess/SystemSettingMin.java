package obvatia.bl.applicationaccess;

import java.io.Serializable;
import org.apache.log4j.Logger;

public class SystemSettingMin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private Object value;
	private boolean usedAsDefault;

	/**
	 * Keeps the setting value converted to its data type: I Integer, L Long, F Float, D Double,
	 * B Boolean (Y/N), C Character, anything else String. A value that does not convert is
	 * logged and kept as text.
	 */
	public SystemSettingMin(Logger errorLog, SystemSetting ss) {
		this.name = ss.getName();
		this.usedAsDefault = ss.isUsedAsDefault();
		this.value = convert(errorLog, ss);
	}

	private static Object convert(Logger errorLog, SystemSetting ss) {
		String v = ss.getValue();
		if (v == null) {
			return null;
		}
		String type = ss.getDataType() == null ? "S" : ss.getDataType().trim().toUpperCase();
		try {
			switch (type) {
				case "I":
					return Integer.valueOf(v.trim());
				case "L":
					return Long.valueOf(v.trim());
				case "F":
					return Float.valueOf(v.trim());
				case "D":
					return Double.valueOf(v.trim());
				case "B":
					return Boolean.valueOf("Y".equalsIgnoreCase(v.trim()) || "TRUE".equalsIgnoreCase(v.trim()) || "1".equals(v.trim()));
				case "C":
					return v.length() > 0 ? Character.valueOf(v.charAt(0)) : null;
				default:
					return v;
			}
		} catch (NumberFormatException ex) {
			if (errorLog != null) {
				errorLog.error("System setting " + ss.getName() + " has value '" + v + "' that is not of type " + type);
			}
			return v;
		}
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public boolean isUsedAsDefault() {
		return usedAsDefault;
	}
}
