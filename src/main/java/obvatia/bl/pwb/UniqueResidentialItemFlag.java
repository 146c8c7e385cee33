/*
 * Flag attached to a unique residential item, adding the single dbFlag character required by
 * IPOChild.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.Flag;

public class UniqueResidentialItemFlag extends Flag implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space; the setter stores any char unchecked.
	 */
	private char dbFlag = ' ';

	public UniqueResidentialItemFlag() {
	}

	public UniqueResidentialItemFlag(long id) {
		super(id);
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
