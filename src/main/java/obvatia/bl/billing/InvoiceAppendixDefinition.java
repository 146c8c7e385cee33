/*
 * Pairs a UserDefinedReport with an int appendix type, the same kind of value kept on each
 * InvoiceAppendix.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserDefinedReport;

public class InvoiceAppendixDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, so a definition built from an id alone has no report until one is assigned.
	 */
	private UserDefinedReport userDefinedReport;
	private int invoiceAppendixType;

	public InvoiceAppendixDefinition() {
	}

	public InvoiceAppendixDefinition(long id) {
		super(id);
	}

	public UserDefinedReport getUserDefinedReport() {
		return userDefinedReport;
	}

	public void setUserDefinedReport(UserDefinedReport userDefinedReport) {
		this.userDefinedReport = userDefinedReport;
	}

	public int getInvoiceAppendixType() {
		return invoiceAppendixType;
	}

	public void setInvoiceAppendixType(int invoiceAppendixType) {
		this.invoiceAppendixType = invoiceAppendixType;
	}
}
