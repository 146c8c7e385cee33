/*
 * Persistent record tying a PlantDepartment to a TransportArticle with an integer sequence number.
 * The number is stored as given, so ordering among records and duplicate numbers are left to
 * callers; both references are null until set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

public class StandardDelivery extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PlantDepartment plantDepartment;
	private TransportArticle transportArticle;
	private int sequenceNumber;

	public StandardDelivery() {
	}

	public StandardDelivery(long id) {
		super(id);
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
