/*
 * Carries one adjustment record made of a quantity, a start and end date and a reason code, with
 * no link to an invoice line held in this class.
 */
package obvatia.bl.billing;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class InvoiceLineAdjust extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed so that null can mark a quantity that was never set, as distinct from an explicit 0;
	 * unboxing a null into a long throws NullPointerException.
	 */
	private Long quantity;
	private Date endDate;
	private Date startDate;
	private ReasonCode reasonCode;

	public InvoiceLineAdjust() {
	}

	public InvoiceLineAdjust(long id) {
		super(id);
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Long getQuantity() {
		return quantity;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}
}
