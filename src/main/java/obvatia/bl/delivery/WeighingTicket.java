/*
 * A persistent weighing ticket: the day it was weighed, its business unit and customer, a weight,
 * and five separate boolean flags for printed, invoiced, exported, completed and processed. The
 * class only stores these values. Nothing here enforces an order among the flags, ties one flag to
 * another, or checks the weight.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

public class WeighingTicket extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * java.sql.Date, the JDBC date type; null until set.
	 */
	private Date weighingDate;
	private BusinessUnit businessUnit;
	private Customer customer;
	/**
	 * A double that defaults to 0.0, so a ticket whose weight was never set reads the same as one
	 * weighing zero.
	 */
	private double weight;
	/**
	 * All five flags start false on a new ticket, and each is set on its own through its setter.
	 */
	private boolean printed;
	private boolean invoiced;
	private boolean exported;
	private boolean completed;
	private boolean processed;

	public WeighingTicket() {
	}

	public WeighingTicket(long id) {
		super(id);
	}

	public Date getWeighingDate() {
		return weighingDate;
	}

	public void setWeighingDate(Date weighingDate) {
		this.weighingDate = weighingDate;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public boolean isInvoiced() {
		return invoiced;
	}

	public void setInvoiced(boolean invoiced) {
		this.invoiced = invoiced;
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}
}
