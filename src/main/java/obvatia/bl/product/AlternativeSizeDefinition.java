package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Pairs a SizeDefinition with a second SizeDefinition given as its alternative, and implements
 * IPOChild. Both references are separate fields, and nothing here stops them from pointing at the
 * same size.
 */
public class AlternativeSizeDefinition extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private SizeDefinition sizeDefinition;
	private SizeDefinition alternativesizedefinition;
	private char dbFlag;

	public AlternativeSizeDefinition() {
	}

	public AlternativeSizeDefinition(long id) {
		super(id);
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public SizeDefinition getAlternativesizedefinition() {
		return alternativesizedefinition;
	}

	public void setAlternativesizedefinition(SizeDefinition alternativesizedefinition) {
		this.alternativesizedefinition = alternativesizedefinition;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
