/*
 * Maps a code to one SizeDefinition by direct reference, in the same way ProductLink does for
 * products. Both fields start null and are stored without checks.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

public class SizeDefinitionLink extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private SizeDefinition sizeDefinition;

	public SizeDefinitionLink() {
	}

	public SizeDefinitionLink(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
