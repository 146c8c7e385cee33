/*
 * A customer contract: a code, a purchase order and a start and end date. This class does not
 * check that the start date comes before the end date, and either date may be null.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ContractCustomer extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private String code;
	private String purchaseOrder;
	private Date startDate;
	private Date endDate;

	public ContractCustomer() {
	}

	public ContractCustomer(long id) {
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
}
