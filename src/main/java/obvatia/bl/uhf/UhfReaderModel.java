package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * Persistent record naming a UHF reader model by brand number and model number, both longs that
 * stay 0 until set. Only getters and setters.
 */
public class UhfReaderModel extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long brandNumber;
	private long modelNumber;

	public UhfReaderModel() {
	}

	public UhfReaderModel(long id) {
		super(id);
	}

	public long getBrandNumber() {
		return brandNumber;
	}

	public void setBrandNumber(long brandNumber) {
		this.brandNumber = brandNumber;
	}

	public long getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(long modelNumber) {
		this.modelNumber = modelNumber;
	}
}
