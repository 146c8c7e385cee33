/*
 * Holds one record with a code, a purchase order string and an inactive date, on top of what
 * PersistentObject keeps. It only stores and returns these values.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ContractsPerCustomer extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private String code;
	private String purchaseOrder;
	/**
	 * Null until set. The getter returns the stored java.sql.Date itself, not a copy.
	 */
	private Date dateInactive;

	public ContractsPerCustomer() {
	}

	public ContractsPerCustomer(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}
}
