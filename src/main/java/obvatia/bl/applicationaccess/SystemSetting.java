/*
 * Persistent system setting that belongs to a plant and a name. It keeps the value as text with a
 * data type code, which SystemSettingMin later uses to convert it (I, L, F, D, B, C, or text for
 * any other code). It also stores a maximum value, a description and a default flag, all with
 * plain accessors.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class SystemSetting extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private String name;
	/**
	 * Always text here; SystemSettingMin keeps it as text when it does not convert to the stated
	 * type.
	 */
	private String value;
	private String dataType;
	/**
	 * Stored only; no value is checked against it in this class.
	 */
	private long maxValue;
	private String description;
	/**
	 * SystemSettingMin copies this flag as is.
	 */
	private boolean usedAsDefault;

	public SystemSetting() {
	}

	public SystemSetting(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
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

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUsedAsDefault() {
		return usedAsDefault;
	}

	public void setUsedAsDefault(boolean usedAsDefault) {
		this.usedAsDefault = usedAsDefault;
	}

}
