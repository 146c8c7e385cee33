/*
 * Links a work order line to two UniqueItemLink objects, uniqueItemLink and
 * replacementUniqueitemLink, as plain references with getters and setters. Nothing checks that
 * both are set or that they differ. The accessors spell Uniqueitem with a lower-case i, so
 * bean-property names derived from them follow that spelling.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemLink;

public class WorkOrderLineReplacement extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WorkOrderLine workOrderLine;
	private UniqueItemLink uniqueItemLink;
	private UniqueItemLink replacementUniqueitemLink;

	public WorkOrderLineReplacement() {
	}

	public WorkOrderLineReplacement(long id) {
		super(id);
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public UniqueItemLink getReplacementUniqueitemLink() {
		return replacementUniqueitemLink;
	}

	public void setReplacementUniqueitemLink(UniqueItemLink replacementUniqueitemLink) {
		this.replacementUniqueitemLink = replacementUniqueitemLink;
	}

}
