// Stand-in for the invoice calculation engine behind InvoiceGenerator.checkInfoAndProcessCustomer
// and checkInfoAndProcessCustomerForCorrectionInvoice (pricing of deliveries, rent, status quo and
// special charges per customer and period). That engine is own code that would outgrow all its
// callers. This stand-in works out from its input which draft invoice a customer gets: the
// period (date range, advance period or the days after the activities' last cut-off up to the new
// cut-off), the invoice and debtor parties, business unit, frequency, currency and invoice date;
// and it prices the customer's deliveries of that period (packing note lines of its distribution
// points) at the customer's wash price valid on the delivery date: a product line (type 1, billed
// per delivered quantity) per priced packing note line, kept on the draft for InvoiceGenerator to
// store with it. A customer with nothing priced gets no draft. It books no tax (the amount including
// tax equals the amount without) and prices no rent, status quo or special charges. A correction
// run prices each period already invoiced to the customer again and drafts the difference to what
// its invoices of that period hold (a negative difference only when credit invoices are asked for).
package obvatia.bl.billing;

import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

public class InvoiceCalculation {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static final String DELIVERIES = "select PN.DELIVERYDATE, PNL.PRODUCT_ID, PNL.DELIVEREDAMOUNT"
			+ " from PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DP, DEPARTMENT D"
			+ " where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID"
			+ " and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = ? and PN.DELIVERYDATE between ? and ?";
	private static final String INVOICED_PERIODS = "select STARTDATE, ENDDATE, sum(TOTALAMOUNTEXCLVAT) from INVOICEHEADER"
			+ " where DELTOCUSTOMER_LINK_ID = ? and INVOICEBUSINESSUNIT_ID = ? and DOCUMENTTYPE = 1 and STARTDATE is not null"
			+ " and ENDDATE is not null group by STARTDATE, ENDDATE order by STARTDATE";
	private static final String WASH_PRICE = "select CWP.PRICE, PLC.PRODUCTLISTPERCUSTOMER_ID from CUSTOMERWASHPRICE CWP, PRODUCTLISTPERCUSTOMER PLC"
			+ " where CWP.PRODUCTLISTPERCUSTOMER_ID = PLC.PRODUCTLISTPERCUSTOMER_ID and PLC.CUSTOMER_ID = ? and PLC.PRODUCT_ID = ?"
			+ " and CWP.STARTDATE <= ? order by CWP.STARTDATE desc";

	private InvoiceCalculation() {
	}

	/**
	 * The draft invoices for the customer: none when its number is outside the range, the period
	 * is empty or nothing in it is priced, else one with its lines. customerActivities is null or
	 * [Boolean, list of CustomerActivities].
	 */
	public static ArrayList<InvoiceHeader> calculateInvoices(Transaction trans, Customer customer, BusinessUnit businessUnit, Date cutOffDate,
			Date fromDate, Date toDate, Date invoiceDate, Cluster cluster, InvoiceFrequency invoiceFrequency,
			Date fromDateInAdvance, Date toDateInAdvance, long minCustomerNumber, long maxCustomerNumber,
			ArrayList customerActivities, boolean revenueInvoices) throws ServerArchipelException {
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
		ih.setCurrency(customer.getCurrency());
		ArrayList<InvoiceLine> lines = new ArrayList<InvoiceLine>();
		double amount = priceDeliveries(trans, customer.getID(), start, end, lines);
		if (lines.isEmpty()) {
			return drafts;
		}
		for (InvoiceLine line : lines) {
			line.setInvoiceHeader(ih);
		}
		ih.setAllInvoiceLines(lines);
		ih.setTotalAmountExclVAT(amount);
		ih.setPayThisAmount(amount);
		drafts.add(ih);
		return drafts;
	}

	/**
	 * Correction drafts hold the difference between what was invoiced for a period and what the
	 * calculation gives for it now.
	 */
	public static ArrayList<InvoiceHeader> calculateCorrectionInvoices(Transaction trans, Customer customer,
			BusinessUnit businessUnit, Date invoiceDate, Cluster cluster, long minCustomerNumber, long maxCustomerNumber,
			boolean creditInvoice, ArrayList activities) throws ServerArchipelException {
		ArrayList<InvoiceHeader> drafts = new ArrayList<InvoiceHeader>();
		if (customer.getNumber() < minCustomerNumber || customer.getNumber() > maxCustomerNumber) {
			return drafts;
		}
		ArrayList<Object[]> periods = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(INVOICED_PERIODS);
			stmt.setLong(1, customer.getID());
			stmt.setLong(2, businessUnit.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				periods.add(new Object[] { rs.getDate(1), rs.getDate(2), Double.valueOf(rs.getDouble(3)) });
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		for (Object[] period : periods) {
			Date start = (Date) period[0];
			Date end = (Date) period[1];
			double difference = Math.round((priceDeliveries(trans, customer.getID(), start, end, new ArrayList<InvoiceLine>()) - (Double) period[2]) * 100) / 100.0;
			if (difference > 0 || (difference < 0 && creditInvoice)) {
				InvoiceHeader ih = new InvoiceHeader();
				ih.setCustomer(customer);
				ih.setDebtor(customer.getDebtor() != null ? customer.getDebtor() : customer);
				ih.setPayByCustomer(ih.getDebtor());
				ih.setInvoiceBusinessUnit(businessUnit);
				ih.setDocumentType(1);
				ih.setInvoiceType(1);
				ih.setInvoiceDate(invoiceDate != null ? invoiceDate : new Date(System.currentTimeMillis()));
				ih.setStartDate(start);
				ih.setEndDate(end);
				ih.setTotalAmountExclVAT(difference);
				ih.setPayThisAmount(difference);
				drafts.add(ih);
			}
		}
		return drafts;
	}

	/**
	 * The sum of the quantities delivered to the customer in the period times their wash price; adds
	 * a line to lines per priced packing note line.
	 */
	private static double priceDeliveries(Transaction trans, long customerID, Date start, Date end, ArrayList<InvoiceLine> lines)
			throws ServerArchipelException {
		double amount = 0;
		PreparedStatement stmt = null;
		PreparedStatement priceStmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(DELIVERIES);
			stmt.setLong(1, customerID);
			stmt.setDate(2, start != null ? start : Date.valueOf("1900-01-01"));
			stmt.setDate(3, end);
			priceStmt = trans.getConnection().prepareStatement(WASH_PRICE);
			rs = stmt.executeQuery();
			while (rs.next()) {
				priceStmt.setLong(1, customerID);
				priceStmt.setLong(2, rs.getLong(2));
				priceStmt.setDate(3, rs.getDate(1));
				ResultSet price = priceStmt.executeQuery();
				try {
					if (price.next()) {
						InvoiceLineProduct line = new InvoiceLineProduct();
						line.setLineNumber(lines.size() + 1);
						line.setInvoiceLineType(new InvoiceLineType(1));
						line.setBillingMethod(2);
						line.setProduct(new Product(rs.getLong(2)));
						line.setProductListPerCustomer(new ProductListPerCustomer(price.getLong(2)));
						line.setDeliveredQty(rs.getLong(3));
						line.setBilledQty(rs.getLong(3));
						line.setPrice(price.getDouble(1));
						line.setAmount(rs.getLong(3) * price.getDouble(1));
						amount += line.getAmount();
						lines.add(line);
					}
				} finally {
					price.close();
				}
			}
			rs.close();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (priceStmt != null) {
					priceStmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return amount;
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
