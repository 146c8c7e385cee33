// Stand-in for the invoice calculation engine behind InvoiceGenerator.checkInfoAndProcessCustomer
// and checkInfoAndProcessCustomerForCorrectionInvoice (pricing of deliveries, rent, status quo and
// special charges per customer and period). That engine is own code that would outgrow all its
// callers. This stand-in works out, from its input only, which draft invoice a customer gets: the
// period (date range, advance period or the days after the activities' last cut-off up to the new
// cut-off), the invoice and debtor parties, business unit, frequency and invoice date. It prices
// nothing, so every amount of a draft is 0 and a correction run finds no difference to invoice.
package obvatia.bl.billing;

import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class InvoiceCalculation {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private InvoiceCalculation() {
	}

	/**
	 * The draft invoices for the customer: none when its number is outside the range or the period
	 * is empty, else one. customerActivities is null or [Boolean, list of CustomerActivities].
	 */
	public static ArrayList<InvoiceHeader> calculateInvoices(Customer customer, BusinessUnit businessUnit, Date cutOffDate,
			Date fromDate, Date toDate, Date invoiceDate, Cluster cluster, InvoiceFrequency invoiceFrequency,
			Date fromDateInAdvance, Date toDateInAdvance, long minCustomerNumber, long maxCustomerNumber,
			ArrayList customerActivities, boolean revenueInvoices) {
		ArrayList<InvoiceHeader> drafts = new ArrayList<InvoiceHeader>();
		if (customer.getNumber() < minCustomerNumber || customer.getNumber() > maxCustomerNumber) {
			return drafts;
		}
		Date start;
		Date end;
		if (fromDate != null && toDate != null) {
			start = fromDate;
			end = toDate;
		}
		else if (fromDateInAdvance != null && toDateInAdvance != null) {
			start = fromDateInAdvance;
			end = toDateInAdvance;
		}
		else {
			end = cutOffDate;
			Date lastCutOff = getMinCutOffDate(customerActivities);
			start = lastCutOff != null ? new Date(lastCutOff.getTime() + DAY) : null;
		}
		if (end == null || (start != null && start.after(end))) {
			return drafts;
		}
		InvoiceHeader ih = new InvoiceHeader();
		ih.setCustomer(customer);
		ih.setDebtor(customer.getDebtor() != null ? customer.getDebtor() : customer);
		ih.setPayByCustomer(ih.getDebtor());
		ih.setInvoiceBusinessUnit(businessUnit);
		ih.setInvoiceFrequency(invoiceFrequency);
		ih.setDocumentType(1);
		ih.setInvoiceType(revenueInvoices ? 3 : (fromDateInAdvance != null ? 2 : 1));
		ih.setInvoiceDate(invoiceDate != null ? invoiceDate : new Date(System.currentTimeMillis()));
		ih.setStartDate(start);
		ih.setEndDate(end);
		ih.setNextPeriodStartDate(fromDateInAdvance);
		drafts.add(ih);
		return drafts;
	}

	/**
	 * Correction drafts hold the difference between what was invoiced and what the calculation
	 * gives now; with nothing priced there is no difference, so there are none.
	 */
	public static ArrayList<InvoiceHeader> calculateCorrectionInvoices(Customer customer, BusinessUnit businessUnit,
			Date invoiceDate, Cluster cluster, long minCustomerNumber, long maxCustomerNumber, boolean creditInvoice,
			ArrayList activities) {
		return new ArrayList<InvoiceHeader>();
	}

	private static Date getMinCutOffDate(ArrayList customerActivities) {
		if (customerActivities == null || customerActivities.size() < 2) {
			return null;
		}
		Date min = null;
		for (Iterator it = ((ArrayList) customerActivities.get(1)).iterator(); it.hasNext();) {
			java.util.Date cutOff = ((CustomerActivities) it.next()).getCutOffDate();
			if (cutOff != null && (min == null || cutOff.before(min))) {
				min = new Date(cutOff.getTime());
			}
		}
		return min;
	}
}
