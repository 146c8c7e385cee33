/*
 * Stores the settings of one cost center: its code and description, links to its Customer,
 * ContactPerson, BenchmarkCategory and invoice Address, and several billing strings and flags.
 * Every accessor reads or writes one field directly with no checks, so null references, empty
 * strings and any int pass through unchanged.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CostCenter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null. Nothing here falls back to the customer's own invoice address when this is
	 * unset.
	 */
	private Address invoiceAddress;
	private String code;
	private String description;
	/**
	 * Link to the Customer. The shown Customer class has no field pointing back here, so this
	 * relation can only be followed from this side.
	 */
	private Customer customer;
	private ContactPerson contactPerson;
	private BenchmarkCategory benchmarkCategory;
	private boolean budgetRelevant;
	/**
	 * An int code, not a boolean like the flags around it. It is zero when never set, and no range
	 * is enforced.
	 */
	private int exportEdi;
	private String requisitionNumber;
	private String accountingString;
	private String eanNumber;
	private String pONumber;
	private boolean specificSpecialCharge;

	public CostCenter() {
	}

	public CostCenter(long id) {
		super(id);
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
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

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public BenchmarkCategory getBenchmarkCategory() {
		return benchmarkCategory;
	}

	public void setBenchmarkCategory(BenchmarkCategory benchmarkCategory) {
		this.benchmarkCategory = benchmarkCategory;
	}

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public int getExportEdi() {
		return exportEdi;
	}

	public void setExportEdi(int exportEdi) {
		this.exportEdi = exportEdi;
	}

	public String getRequisitionNumber() {
		return requisitionNumber;
	}

	public void setRequisitionNumber(String requisitionNumber) {
		this.requisitionNumber = requisitionNumber;
	}

	public String getAccountingString() {
		return accountingString;
	}

	public void setAccountingString(String accountingString) {
		this.accountingString = accountingString;
	}

	public String getEanNumber() {
		return eanNumber;
	}

	public void setEanNumber(String eanNumber) {
		this.eanNumber = eanNumber;
	}

	/**
	 * Tools that use Introspector derive the property name PONumber from this getter, because a
	 * name starting with two capitals keeps its case. Mappings must therefore use that name, not
	 * the field name pONumber.
	 */
	public String getPONumber() {
		return pONumber;
	}

	public void setPONumber(String pONumber) {
		this.pONumber = pONumber;
	}

	public boolean isSpecificSpecialCharge() {
		return specificSpecialCharge;
	}

	public void setSpecificSpecialCharge(boolean specificSpecialCharge) {
		this.specificSpecialCharge = specificSpecialCharge;
	}
}
