/*
 * Holds a work order id, an internal shipping date and several day counts. All of them are set
 * once by the constructor and exposed only through getters. Nothing here combines the counts into
 * a date, and values are stored as given, without checks.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.util.Date;

public class DTOWorkOrderDelivery implements Serializable {

	private static final long serialVersionUID = 1L;

	private long workOrderID;
	private Date internalShippingDate;
	private int addDays;
	private int serviceDays;
	private int preWashForGarments;
	private int numberPrewashDaysPerBU;
	private int dayNo;
	private int nonBusinessDays;

	public DTOWorkOrderDelivery(long workOrderID, Date internalShippingDate, int addDays, int serviceDays, int preWashForGarments,
			int numberPrewashDaysPerBU, int dayNo, int nonBusinessDays) {
		this.workOrderID = workOrderID;
		// The caller's Date object is stored as is, and getInternalShippingDate returns that same
		// object, so changing it from outside changes this value too.
		this.internalShippingDate = internalShippingDate;
		this.addDays = addDays;
		this.serviceDays = serviceDays;
		this.preWashForGarments = preWashForGarments;
		this.numberPrewashDaysPerBU = numberPrewashDaysPerBU;
		this.dayNo = dayNo;
		this.nonBusinessDays = nonBusinessDays;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public int getAddDays() {
		return addDays;
	}

	public int getServiceDays() {
		return serviceDays;
	}

	public int getPreWashForGarments() {
		return preWashForGarments;
	}

	public int getNumberPrewashDaysPerBU() {
		return numberPrewashDaysPerBU;
	}

	public int getDayNo() {
		return dayNo;
	}

	public int getNonBusinessDays() {
		return nonBusinessDays;
	}
}
