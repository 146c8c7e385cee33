/*
 * Carries a double quantity per workstation, product, size definition and finishing method, each
 * held only as a long ID rather than a loaded object. It implements Serializable directly instead
 * of extending PersistentObject, and has only a no-arg constructor, so it is filled through its
 * setters.
 */
package obvatia.bl.ors;

import java.io.Serializable;

public class DTOOrLabelsPerWorkstation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long workstationID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * OrLabelsPerWorkstation has no quantity or workstation field, so these values exist only in
	 * this class.
	 */
	private double quantity;

	public DTOOrLabelsPerWorkstation() {
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
}
