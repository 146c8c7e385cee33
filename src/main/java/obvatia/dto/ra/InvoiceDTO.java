/*
 * Stores one invoice as header numbers and amounts, a link to one StopDTO and a list of
 * InvoiceLineDTO lines, all set and read through plain accessors. Nothing is computed, so
 * prebilledAmount and minInvoiceAmount are not checked against the lines.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class InvoiceDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long original_id;
	private long invoiceNumber;
	private long customerID;
	/**
	 * Kept by reference, so an invoice and its stop can point at each other. Java serialization
	 * writes each shared object once and restores that cycle on reading.
	 */
	private StopDTO stop;
	private long invoiceDate;
	private double prebilledAmount;
	/**
	 * The setter keeps the caller's list itself, so later changes to that list show up here. It is
	 * null until set.
	 */
	private List<InvoiceLineDTO> invoiceLineList;
	private double minInvoiceAmount;

	public InvoiceDTO() {
	}

	public double getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public void setMinInvoiceAmount(double minInvoiceAmount) {
		this.minInvoiceAmount = minInvoiceAmount;
	}

	public List<InvoiceLineDTO> getInvoiceLineList() {
		return invoiceLineList;
	}

	public void setInvoiceLineList(List<InvoiceLineDTO> invoiceLineList) {
		this.invoiceLineList = invoiceLineList;
	}

	public double getPrebilledAmount() {
		return prebilledAmount;
	}

	public void setPrebilledAmount(double prebilledAmount) {
		this.prebilledAmount = prebilledAmount;
	}

	public long getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(long invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public StopDTO getStop() {
		return stop;
	}

	public void setStop(StopDTO stop) {
		this.stop = stop;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public long getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(long original_id) {
		this.original_id = original_id;
	}
}
