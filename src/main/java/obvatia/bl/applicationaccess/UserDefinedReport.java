/*
 * Persistent definition of a user report, holding a code, a description, a file name and a flag
 * for use as an invoice appendix, all with plain accessors.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class UserDefinedReport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Stored as given; nothing here checks that the file exists.
	 */
	private String fileName;
	/**
	 * Only stored here; the code that acts on this flag lies outside this class.
	 */
	private boolean useAsInvoiceAppendix;

	public UserDefinedReport() {
	}

	public UserDefinedReport(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isUseAsInvoiceAppendix() {
		return useAsInvoiceAppendix;
	}

	public void setUseAsInvoiceAppendix(boolean useAsInvoiceAppendix) {
		this.useAsInvoiceAppendix = useAsInvoiceAppendix;
	}
}
