/*
 * Describes one size by a code and a length string. It also keeps a raw ArrayList of alternative
 * size definitions and a reference to an unfinished size definition, which is null until set.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class SizeDefinition extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Created empty for every instance, so the getter returns a non-null list until
	 * setAllAlternativeSizeDef replaces it, possibly with null.
	 */
	private ArrayList allAlternativeSizeDef = new ArrayList();
	private SizeDefinition unfinishedSizeDefinition;
	private String length;

	public SizeDefinition() {
	}

	public SizeDefinition(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Hands out the live list, so anything a caller adds to or removes from it changes this
	 * object.
	 */
	public ArrayList getAllAlternativeSizeDef() {
		return allAlternativeSizeDef;
	}

	public void setAllAlternativeSizeDef(ArrayList allAlternativeSizeDef) {
		this.allAlternativeSizeDef = allAlternativeSizeDef;
	}

	public SizeDefinition getUnfinishedSizeDefinition() {
		return unfinishedSizeDefinition;
	}

	public void setUnfinishedSizeDefinition(SizeDefinition unfinishedSizeDefinition) {
		this.unfinishedSizeDefinition = unfinishedSizeDefinition;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
