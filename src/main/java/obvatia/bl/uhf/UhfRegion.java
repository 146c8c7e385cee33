package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * Persistent record of a UHF region: its name, a maximum power and a flag that disables fixed
 * frequency mode. Only getters and setters; defaults are null, 0 and false.
 */
public class UhfRegion extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private double maxPower;
	private boolean disableFixedFreqMode;

	public UhfRegion() {
	}

	public UhfRegion(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(double maxPower) {
		this.maxPower = maxPower;
	}

	public boolean isDisableFixedFreqMode() {
		return disableFixedFreqMode;
	}

	public void setDisableFixedFreqMode(boolean disableFixedFreqMode) {
		this.disableFixedFreqMode = disableFixedFreqMode;
	}
}
