/*
 * Reads and writes CUSTOMER rows and answers the customer queries that invoicing, statements and
 * finance charges need. The constructor sets the CREATE, LOAD, STORE and REMOVE statements for the
 * inherited PersistenceDelegate. create, store and loadInfo receive already prepared statements,
 * and create and store share bindFields so that insert and update bind the same eleven columns in
 * the same order. The billing queries first select customer ids with selectIDs. They then fill
 * each Customer through readBillingInfo, which reads the customer row joined to its billing info
 * and then reads the debtor's row the same way.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerPDHelper;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomer extends PersistenceDelegate<Customer> implements IPDCustomer {
	/**
	 * Parameter 1 is the new contact person id and parameter 2 the old one, so every customer
	 * naming the old person is repointed at the new one.
	 */
	private static final String REPLACE_CONSIGNMENTCONTACTPERSON = "update CUSTOMER set CONSIGNMENTCONTACTPERSON_ID = ? where CONSIGNMENTCONTACTPERSON_ID = ?";


	/**
	 * These delegates are handed to CustomerPDHelper when collections are built; pdCurrency and
	 * pdLanguage also load the currency and language whose ids readBillingRow finds.
	 */
	IPDBusinessUnit pdBusinessUnit;
	IPDCurrency pdCurrency;
	IPDDeliveryTerm pdDeliveryTerm;
	IPDLanguage pdLanguage;

	/**
	 * LOAD reads two columns that CREATE and STORE never write, quality grade and default business
	 * unit, so those are only read here. CREATE has 12 placeholders: the new id, then the 11
	 * filled by bindFields.
	 */
	public PDCustomer() {
		super();
		TABLENAME = "CUSTOMER";
		TABLENAME_ID = "CUSTOMER_ID";
		CREATE = "insert into CUSTOMER (customer_id, customernumber, name, searchname, active, dateactive, dateinactive, customertype, phoneno, cocnumber, systemuser_id, timestamp) values (" + getParams(12) + ")";
		LOAD = "select customer_id, customernumber, name, searchname, active, dateactive, dateinactive, customertype, phoneno, cocnumber, systemuser_id, timestamp, qualitygrade_id, defaultbusinessunit_id from CUSTOMER where customer_id = ? ";
		STORE = "update CUSTOMER set customernumber = ?, name = ?, searchname = ?, active = ?, dateactive = ?, dateinactive = ?, customertype = ?, phoneno = ?, cocnumber = ?, systemuser_id = ?, timestamp = ? where customer_id = ? ";
		REMOVE = "delete from CUSTOMER where customer_id = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Customer obj, long sysUserID) throws Exception {
		// The id is fetched before the insert so it can be bound as parameter 1; it is written
		// back to obj only after execute succeeds, so a failed insert leaves obj with its old id.
		long id = getTableNextID(conn, "CUSTOMER");
		stmt.setLong(1, id);
		bindFields(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Customer obj, long sysUserID) throws Exception {
		// bindFields fills parameters 1 to 11 and returns 12, the index of customer_id in the
		// where clause.
		int idx = bindFields(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the customer id does not exist; this is raised as a NO_DATA_FOUND
		// SQLException rather than passed over.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the eleven writable columns from idx on and returns the next free index: starting at 2
	 * (CREATE) it returns 13, starting at 1 (STORE) it returns 12. Active is stored as Y or N, and
	 * the timestamp is always the current time, not the one held on obj.
	 */
	private int bindFields(PreparedStatement stmt, int idx, Customer obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getNumber());
		stmt.setString(idx++, obj.getName());
		stmt.setString(idx++, obj.getSearchName());
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setDate(idx++, obj.getDateActive());
		stmt.setDate(idx++, obj.getDateInactive());
		stmt.setInt(idx++, obj.getCustomerType());
		stmt.setString(idx++, obj.getPhoneNo());
		stmt.setString(idx++, obj.getCocNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Customer obj) throws Exception {
		// Column 1, the id, is not read back because it was bound from obj; a missing row raises
		// NO_DATA_FOUND.
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setNumber(rs.getLong(2));
			obj.setName(rs.getString(3));
			obj.setSearchName(rs.getString(4));
			obj.setActive("Y".equals(rs.getString(5)));
			obj.setDateActive(rs.getDate(6));
			obj.setDateInactive(rs.getDate(7));
			obj.setCustomerType(rs.getInt(8));
			obj.setPhoneNo(rs.getString(9));
			obj.setCocNumber(rs.getString(10));
			obj.setSystemUserID(rs.getLong(11));
			obj.setTimestamp(rs.getTimestamp(12));
			// getLong returns 0 for SQL NULL, so wasNull decides whether a quality grade exists;
			// when the column is NULL the setter is skipped and obj keeps any value it already
			// had.
			long qualityGradeID = rs.getLong(13);
			if (!rs.wasNull()) {
				obj.setQualityGrade(new obvatia.bl.garment.QualityGrade(qualityGradeID));
			}
			long defaultBUID = rs.getLong(14);
			if (!rs.wasNull()) {
				obj.setDefaultBU(new BusinessUnit(defaultBUID));
			}
		} finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public ArrayList<Customer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		CustomerPDHelper helper = new CustomerPDHelper();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Customer> result = null;
		// When this is non-empty, getArrayCollection is told that only some columns were selected.
		String visibleColumns = getVisibleColumns(sc);
		try {
			stmt = helper.createAndPrepareStatement(trans, this, sc, trans.getSession(), visibleColumns, false, false, false, false,
					false, false, false, false, false, false, false, false, false);
			rs = stmt.executeQuery();
			// For a count query with visible or ordered columns, the statement yields one number.
			// It is returned as the single Long in a raw list in place of customers. A count query
			// with no first row falls through to the normal mapping.
			if (isCountSelect(sc) && (sc.getVisibleColumns() != null || sc.getOrderedColumns() != null) && rs.next()) {
				ArrayList count = new ArrayList();
				count.add(Long.valueOf(rs.getLong(1)));
				return count;
			}
			result = helper.getArrayCollection(rs, trans.getSession(), null, false, false, stmt, !visibleColumns.equals(""),
					pdBusinessUnit, pdCurrency, pdDeliveryTerm, trans, false, false, false, false, 10,
					false, false, false, false, false, false, false);
		} catch (Exception ex) {
			// When handle returns instead of throwing, result stays null and null is returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (SQLException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps property names to qualified columns; any other name, null included, gives null.
		if ("customernumber".equals(property)) {
			return "CUSTOMER.CUSTOMERNUMBER";
		}
		if ("name".equals(property)) {
			return "CUSTOMER.NAME";
		}
		if ("searchname".equals(property)) {
			return "CUSTOMER.SEARCHNAME";
		}
		if ("active".equals(property)) {
			return "CUSTOMER.ACTIVE";
		}
		return null;
	}

	@Override
	public String getOneWhereClause(String fieldName, String propertyName, int relOperator, String value, boolean buildValue) {
		return super.getOneWhereClause(fieldName, propertyName, relOperator, value, buildValue);
	}

	/**
	 * The queries below append this last, after any added filters, because no where condition may
	 * follow an order by.
	 */
	private static final String BY_NUMBER = " order by C.CUSTOMERNUMBER";
	/**
	 * A customer is a debtor when DEBTOR_ID is NULL or points to itself; its invoicing unit is
	 * DEFAULTINVOICEBUSINESSUNIT_ID, or DEFAULTBUSINESSUNIT_ID when that is NULL.
	 */
	private static final String DEBTORS_OF_BU = "select C.CUSTOMER_ID from CUSTOMER C where NVL(C.DEBTOR_ID, C.CUSTOMER_ID) = C.CUSTOMER_ID"
			+ " and NVL(C.DEFAULTINVOICEBUSINESSUNIT_ID, C.DEFAULTBUSINESSUNIT_ID) = ?";
	/**
	 * The customers billed to the debtor, without the debtor's own row.
	 */
	private static final String CHILDREN_OF_DEBTOR = "select C.CUSTOMER_ID from CUSTOMER C where C.DEBTOR_ID = ? and C.CUSTOMER_ID <> C.DEBTOR_ID";
	/**
	 * Billing info is joined on the debtor, not on the customer, so a customer's statement
	 * settings come from its debtor. The inner join drops customers whose debtor has no billing
	 * row. Both ends of the number range are included.
	 */
	private static final String STATEMENT_CUSTOMERS = "select C.CUSTOMER_ID from CUSTOMER C, CUSTOMERBILLINGINFO DBI"
			+ " where DBI.CUSTOMER_ID = NVL(C.DEBTOR_ID, C.CUSTOMER_ID) and C.ACTIVE = 'Y'"
			+ " and (NVL(C.DEBTOR_ID, C.CUSTOMER_ID) = C.CUSTOMER_ID or DBI.STATEMENTPERCUSTOMER = 'Y')"
			+ " and C.CUSTOMERNUMBER between ? and ?";
	/**
	 * Only the invoicing business unit is a placeholder here; callers append further conditions
	 * and their values in matching order.
	 */
	private static final String CUSTOMERS_TO_INVOICE = "select C.CUSTOMER_ID from CUSTOMER C where C.ACTIVE = 'Y'"
			+ " and NVL(C.DEFAULTINVOICEBUSINESSUNIT_ID, C.DEFAULTBUSINESSUNIT_ID) = ?";
	/**
	 * The left outer join keeps the customer when it has no billing row; CBI.CUSTOMER_ID, column
	 * 15, is then NULL and marks that case.
	 */
	private static final String BILLING_INFO = "select C.CUSTOMERNUMBER, C.NAME, C.LEGALNAME, C.ACTIVE, C.DEBTOR_ID, C.CURRENCY_ID,"
			+ " C.LANGUAGE_ID, C.PAYMENTTYPE, C.PAYMENTMETHOD, C.CONTRACTUSAGE, C.VISITADDRESS_ID, C.INVOICEADDRESS_ID,"
			+ " C.SPLITINVOICESPERACTIVITY, C.CUSTOMERTYPE, CBI.CUSTOMER_ID, CBI.FINANCECHARGEPUTON, CBI.FINANCECHARGEDAYS,"
			+ " CBI.STATEMENTPERCUSTOMER, CBI.STATEMENTCUTOFFDATE, CBI.CONTACTPERSON, CBI.STATEMENTFREQUENCY_ID, CBI.GENERATEPAYMENT,"
			+ " CBI.PROFILENUMBER, CBI.PAYMENTTERMS_ID, CBI.SENDINVOICEBY, CBI.CONSOLIDATEDINVOICE, CBI.PAYBYCUSTOMER_LINK_ID"
			+ " from CUSTOMER C left outer join CUSTOMERBILLINGINFO CBI on CBI.CUSTOMER_ID = C.CUSTOMER_ID where C.CUSTOMER_ID = ?";

	/**
	 * Binds values to placeholders 1, 2 and so on, in array order, with setObject, and collects
	 * column 1 of every row; no rows gives an empty list. Try-with-resources closes the statement
	 * and the result set on every path.
	 */
	private ArrayList<Long> selectIDs(Transaction trans, String sql, Object... values) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ids.add(Long.valueOf(rs.getLong(1)));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return ids;
	}

	/**
	 * Reads what invoices and statements need into cust: its own fields, currency, language and
	 * billing info, and its debtor with the same (the customer itself when it is its own debtor).
	 * False when there is no such customer.
	 */
	private boolean readBillingInfo(Transaction trans, Customer cust) throws ServerArchipelException {
		// A result of -1 means the customer row itself is missing, and cust is then left as it
		// was.
		long debtorID = readBillingRow(trans, cust);
		if (debtorID < 0) {
			return false;
		}
		Debtor debtor = new Debtor(debtorID);
		// A customer that is its own debtor still gets a separate Debtor filled from the same row,
		// so callers read debtor data the same way in both cases. The result is not checked
		// because that row was just read.
		if (debtorID == cust.getID()) {
			readBillingRow(trans, debtor);
		} else if (readBillingRow(trans, debtor) < 0) {
			debtor = null;
		}
		cust.setDebtor(debtor);
		return true;
	}

	/**
	 * The debtor id of the row read into cust (its own id when it has none), -1 when there is no row.
	 * SENDINVOICEBY holds the letters of the ways invoices are sent: E (e-mail), F (fax).
	 */
	private long readBillingRow(Transaction trans, Customer cust) throws ServerArchipelException {
		// Currency and language ids stay 0 unless they are read; 0, including a NULL column read
		// by getLong, means none.
		long debtorID = -1;
		long currencyID = 0;
		long languageID = 0;
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(BILLING_INFO)) {
			stmt.setLong(1, cust.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					return -1;
				}
				cust.setNumber(rs.getLong(1));
				cust.setName(rs.getString(2));
				cust.setLegalName(rs.getString(3));
				cust.setActive("Y".equals(rs.getString(4)));
				debtorID = rs.getLong(5);
				if (rs.wasNull()) {
					debtorID = cust.getID();
				}
				currencyID = rs.getLong(6);
				languageID = rs.getLong(7);
				cust.setPaymentType(rs.getInt(8));
				cust.setPaymentMethod(rs.getInt(9));
				cust.setContractUsage(rs.getInt(10));
				long id = rs.getLong(11);
				cust.setVisitAddress(rs.wasNull() ? null : new Address(id));
				id = rs.getLong(12);
				cust.setMailAddress(rs.wasNull() ? null : new Address(id));
				// The invoice address is set to the same object as the mail address; no separate
				// invoice address column is read.
				cust.setInvoiceAddress(cust.getMailAddress());
				cust.setSplitInvoicesPerActivity("Y".equals(rs.getString(13)));
				cust.setCustomerType(rs.getInt(14));
				// This column is read only to test wasNull: NULL means the outer join found no
				// billing row.
				rs.getLong(15);
				if (rs.wasNull()) {
					cust.setCustomerBillingInfo(null);
				} else {
					// The billing info takes the customer's id because the billing table is keyed
					// by customer_id.
					CustomerBillingInfo cbi = new CustomerBillingInfo(cust.getID());
					cbi.setFinanceChargePutOn(rs.getInt(16));
					cbi.setFinanceChargeDays(rs.getInt(17));
					cbi.setStatementPerCustomer("Y".equals(rs.getString(18)));
					cbi.setStatementCutOffDate(rs.getDate(19));
					cbi.setContactPerson(rs.getString(20));
					id = rs.getLong(21);
					cbi.setStatementFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
					cbi.setGeneratePayment(rs.getInt(22));
					cbi.setProfileNumber(rs.getString(23));
					id = rs.getLong(24);
					cbi.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(id));
					String sendBy = rs.getString(25);
					// The letter test ignores case: "ef" sets both email and fax, "F" only fax,
					// and NULL neither.
					cbi.setSendInvoiceByEmail(sendBy != null && sendBy.toUpperCase().indexOf('E') >= 0);
					cbi.setSendInvoiceByFax(sendBy != null && sendBy.toUpperCase().indexOf('F') >= 0);
					cbi.setConsolidatedInvoice("Y".equals(rs.getString(26)));
					id = rs.getLong(27);
					cbi.setPayByCustomer(rs.wasNull() ? null : new Customer(id));
					cust.setCustomerBillingInfo(cbi);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// Currency and language are loaded after the statement and result set are closed, so their
		// own queries never run while this one is open.
		if (currencyID > 0) {
			Currency currency = new Currency(currencyID);
			pdCurrency.loadInfo(trans, currency);
			cust.setCurrency(currency);
		}
		if (languageID > 0) {
			Language language = new Language(languageID);
			pdLanguage.loadInfo(trans, language);
			cust.setLanguage(language);
		}
		return debtorID;
	}

	/**
	 * distinct drops repeated days, and the order by gives day numbers in ascending order.
	 */
	private static final String DELIVERY_DAYS = "select distinct D.DAYNUMBER from CUSTOMERDELIVERYDAY CDD, DAY D where CDD.DAY_ID = D.DAY_ID and CDD.CUSTOMER_ID = ? order by D.DAYNUMBER";

	/**
	 * Fills only the LOAD columns, through the inherited loadInfo.
	 */
	private Customer loadByID(Transaction trans, long customerID) throws ServerArchipelException {
		Customer cust = new Customer(customerID);
		loadInfo(trans, cust);
		return cust;
	}

	/**
	 * Returns column 1 of the first row. A missing row raises NO_DATA_FOUND inside the try, which
	 * goes to the handler like any other failure; null comes back only when the handler returns.
	 */
	private Object selectValue(Transaction trans, String sql, long customerID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
				return rs.getObject(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * The customer's delivery day numbers in ascending order; the list is empty when none are set.
	 */
	private ArrayList<Integer> loadDeliveryDayNumbers(Transaction trans, long customerID) throws ServerArchipelException {
		ArrayList<Integer> days = new ArrayList<Integer>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(DELIVERY_DAYS)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					days.add(Integer.valueOf(rs.getInt(1)));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return days;
	}

	/**
	 * Builds a bit mask with day n on bit n-1: days 1, 3 and 5 give 1 + 4 + 16 = 21. Day numbers 1
	 * to 30 fit below the sign bit, and a repeated day sets the same bit.
	 */
	public int getVisitDaysOfCustomer(Transaction trans, long customerID, long departmentID, int p3) throws ServerArchipelException {
		int mask = 0;
		for (Integer day : loadDeliveryDayNumbers(trans, customerID)) {
			mask |= 1 << (day.intValue() - 1);
		}
		return mask;
	}

	public ArrayList getAllDeliveryDays(Transaction trans, long customerID, int p2) throws ServerArchipelException {
		return loadDeliveryDayNumbers(trans, customerID);
	}

	public Customer getCustomerRelatedInfo(Transaction trans, long customerID) throws ServerArchipelException {
		return loadByID(trans, customerID);
	}

	/**
	 * Every debtor invoiced by the business unit (with its billing info), each with the other
	 * customers of its account.
	 */
	public HashMap<Customer, ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(Transaction trans, long buID, boolean activeOnly) throws ServerArchipelException {
		// The LinkedHashMap keeps debtors in the customer-number order of the query, although the
		// declared type is HashMap. Each debtor and each child costs its own billing queries.
		HashMap<Customer, ArrayList<Customer>> debtors = new LinkedHashMap<Customer, ArrayList<Customer>>();
		// With activeOnly, the active filter goes in before the order by, for the debtors here and
		// for the children below.
		for (Long debtorID : selectIDs(trans, activeOnly ? DEBTORS_OF_BU + " and C.ACTIVE = 'Y'" + BY_NUMBER : DEBTORS_OF_BU + BY_NUMBER, buID)) {
			Customer debtor = new Customer(debtorID.longValue());
			readBillingInfo(trans, debtor);
			ArrayList<Customer> children = new ArrayList<Customer>();
			for (Long childID : selectIDs(trans, activeOnly ? CHILDREN_OF_DEBTOR + " and C.ACTIVE = 'Y'" + BY_NUMBER : CHILDREN_OF_DEBTOR + BY_NUMBER, debtorID.longValue())) {
				Customer child = new Customer(childID.longValue());
				readBillingInfo(trans, child);
				children.add(child);
			}
			debtors.put(debtor, children);
		}
		return debtors;
	}

	/** The debtors invoiced by the business unit, by number. */
	public ArrayList getDebtorsForFinanceChargeGeneration(Transaction trans, long buID, boolean activeOnly) throws ServerArchipelException {
		ArrayList debtors = new ArrayList();
		for (Long debtorID : selectIDs(trans, activeOnly ? DEBTORS_OF_BU + " and C.ACTIVE = 'Y'" + BY_NUMBER : DEBTORS_OF_BU + BY_NUMBER, buID)) {
			Customer debtor = new Customer(debtorID.longValue());
			readBillingInfo(trans, debtor);
			debtors.add(debtor);
		}
		return debtors;
	}

	/** The customer with its billing info and its debtor (billing info, currency); null when there is no such customer. */
	public Customer getCustomerForStatement(Transaction trans, long customerID) throws ServerArchipelException {
		Customer cust = new Customer(customerID);
		return readBillingInfo(trans, cust) ? cust : null;
	}

	/**
	 * The ids of the customers that get a statement: debtors, and the customers of debtors that
	 * want a statement per customer, of the business unit (when defaultBUId is set), in the number
	 * range, of the statement frequency and layout (when set) and the chain code range (when
	 * given). sortOn 1 sorts by name, else by number.
	 */
	public ArrayList getSelectedCustomersForStatement(Transaction trans, int sortOn, long minCustNo, long maxCustNo, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		// Values are collected in the order their placeholders are appended, starting with the two
		// number bounds of STATEMENT_CUSTOMERS. An id of 0 or less, or a null or empty chain code,
		// drops that filter. Example: defaultBUId 0, frequencyID 5, layoutID 0 and chain codes A
		// to C give values [minCustNo, maxCustNo, 5, "A", "C"].
		StringBuilder sql = new StringBuilder(STATEMENT_CUSTOMERS);
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(Long.valueOf(minCustNo));
		values.add(Long.valueOf(maxCustNo));
		if (defaultBUId > 0) {
			sql.append(" and NVL(C.DEFAULTINVOICEBUSINESSUNIT_ID, C.DEFAULTBUSINESSUNIT_ID) = ?");
			values.add(Long.valueOf(defaultBUId));
		}
		if (frequencyID > 0) {
			sql.append(" and DBI.STATEMENTFREQUENCY_ID = ?");
			values.add(Long.valueOf(frequencyID));
		}
		if (layoutID > 0) {
			sql.append(" and DBI.STATEMENTLAYOUT_ID = ?");
			values.add(Long.valueOf(layoutID));
		}
		// A customer with no chain matches neither chain condition, so giving either bound leaves
		// it out.
		if (minChainCode != null && minChainCode.length() > 0) {
			sql.append(" and exists (select 1 from CHAIN CH where CH.CHAIN_ID = C.CHAIN_ID and CH.CODE >= ?)");
			values.add(minChainCode);
		}
		if (maxChainCode != null && maxChainCode.length() > 0) {
			sql.append(" and exists (select 1 from CHAIN CH where CH.CHAIN_ID = C.CHAIN_ID and CH.CODE <= ?)");
			values.add(maxChainCode);
		}
		sql.append(sortOn == 1 ? " order by C.NAME, C.CUSTOMERNUMBER" : BY_NUMBER);
		// The raw list holds Long ids, not Customer objects.
		return new ArrayList(selectIDs(trans, sql.toString(), values.toArray()));
	}

	/**
	 * loadInfo runs first. readBillingInfo then rereads number, name, active and customer type
	 * from the same row and adds the billing, currency, language and debtor data.
	 */
	public void loadCustomerInfoForInvoice(Transaction trans, Customer cust) throws ServerArchipelException {
		loadInfo(trans, cust);
		readBillingInfo(trans, cust);
	}

	public Customer getCustomerMinimalInfo(Transaction trans, long customerID) throws ServerArchipelException {
		return loadByID(trans, customerID);
	}

	public int getCustomerRelatedValue(Transaction trans, long customerID) throws ServerArchipelException {
		// NVL turns a NULL column into 0; the value goes through Number so that whichever numeric
		// class the driver returns can be converted.
		Object value = selectValue(trans, "select NVL(CUSTOMERRELATED, 0) from CUSTOMER where CUSTOMER_ID = ?", customerID);
		return value == null ? 0 : ((Number) value).intValue();
	}

	public boolean isWearerGarmentBudget(Transaction trans, long customerID) throws ServerArchipelException {
		// Only the exact string Y counts; N, NULL and any other value give false.
		return "Y".equals(selectValue(trans, "select WEARERGARMENTSBUDGET from CUSTOMER where CUSTOMER_ID = ?", customerID));
	}

	/**
	 * The active customers of the cluster that the business unit invoices, with a rent period out of
	 * the allowed ones (any when none is given), by number, loaded for invoicing.
	 */
	public ArrayList getCustomersToInvoice(Transaction trans, long clusterID, boolean p2, ArrayList allowedCustomerRentPeriods, BusinessUnit businessUnit, boolean corrections, boolean p6, boolean residentialServices, boolean p8, boolean p9, boolean p10) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder(CUSTOMERS_TO_INVOICE + " and exists (select 1 from CUSTOMERSPERCLUSTER CPC"
				+ " where CPC.CUSTOMER_ID = C.CUSTOMER_ID and CPC.CLUSTER_ID = ?)");
		ArrayList<Object> values = new ArrayList<Object>();
		// Business unit first, then cluster, matching the order of the placeholders in the
		// assembled SQL.
		values.add(Long.valueOf(businessUnit.getID()));
		values.add(Long.valueOf(clusterID));
		return customersToInvoice(trans, sql, values, allowedCustomerRentPeriods);
	}

	/**
	 * The active customers of the invoice frequency that the business unit invoices, with a
	 * number in [minCustomerNumber, maxCustomerNumber], optionally not in any cluster, with a rent
	 * period out of the allowed ones (any when none is given), by number, loaded for invoicing.
	 */
	public ArrayList getCustomersToInvoice(Transaction trans, long invoiceFrequencyID, int minCustomerNumber, long maxCustomerNumber, boolean p4, boolean excludeCustomersIncluster, ArrayList allowedCustomerRentPeriods, BusinessUnit businessUnit, boolean corrections, boolean p9, boolean residentialServices, boolean p11, boolean p12, boolean p13) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder(CUSTOMERS_TO_INVOICE + " and C.INVOICEFREQUENCY_ID = ? and C.CUSTOMERNUMBER between ? and ?");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(Long.valueOf(businessUnit.getID()));
		values.add(Long.valueOf(invoiceFrequencyID));
		// The int lower bound is widened to long so both ends of the range bind as the same type.
		values.add(Long.valueOf(minCustomerNumber));
		values.add(Long.valueOf(maxCustomerNumber));
		// This keeps only customers that are in no cluster at all.
		if (excludeCustomersIncluster) {
			sql.append(" and not exists (select 1 from CUSTOMERSPERCLUSTER CPC where CPC.CUSTOMER_ID = C.CUSTOMER_ID)");
		}
		return customersToInvoice(trans, sql, values, allowedCustomerRentPeriods);
	}

	/**
	 * Appends the rent-period filter and the order, then reads billing info for each id. A NULL
	 * rent period counts as 0, so listing 0 includes customers without one. With allowed periods
	 * [1, 3], the clause gets two placeholders, bound to 1 and 3 after the earlier values.
	 */
	private ArrayList customersToInvoice(Transaction trans, StringBuilder sql, ArrayList<Object> values, ArrayList allowedCustomerRentPeriods)
			throws ServerArchipelException {
		if (allowedCustomerRentPeriods != null && !allowedCustomerRentPeriods.isEmpty()) {
			sql.append(" and NVL(C.RENTPERIOD, 0) in (").append(getParams(allowedCustomerRentPeriods.size())).append(")");
			values.addAll(allowedCustomerRentPeriods);
		}
		// The order goes last, after every filter either caller added.
		sql.append(BY_NUMBER);
		ArrayList customers = new ArrayList();
		for (Long id : selectIDs(trans, sql.toString(), values.toArray())) {
			Customer cust = new Customer(id.longValue());
			readBillingInfo(trans, cust);
			customers.add(cust);
		}
		return customers;
	}

	public long getTimeZoneHrsDiff(Transaction trans, long customerID) throws ServerArchipelException {
		// A NULL column gives 0 and, when the handler returns after a missing row, so does the
		// null from selectValue.
		Object value = selectValue(trans, "select NVL(TIMEZONEHRSDIFF, 0) from CUSTOMER where CUSTOMER_ID = ?", customerID);
		return value == null ? 0 : ((Number) value).longValue();
	}

	/**
	 * Only the number and the name are copied into the DTO.
	 */
	public void loadLACustomer(Transaction trans, LACustomerDTO customer) throws ServerArchipelException {
		Customer cust = loadByID(trans, customer.getCustomerID());
		customer.setCustomerNumber(cust.getNumber());
		customer.setName(cust.getName());
	}

	/**
	 * Every matching customer is updated; unlike store, zero matches is not treated as an error.
	 */
	public void updateCustomerForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(REPLACE_CONSIGNMENTCONTACTPERSON)) {
			stmt.setLong(1, newContactPersonID);
			stmt.setLong(2, oldContactPersonID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Gives the same result as getCustomerMinimalInfo: the LOAD columns only.
	 */
	public Customer getCustomerMinimalInfoForPDA(Transaction trans, long customerID) throws ServerArchipelException {
		Customer customer = new Customer(customerID);
		loadInfo(trans, customer);
		return customer;
	}
}
