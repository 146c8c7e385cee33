package obvatia.dal.billing;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository that reads and updates AR transactions over the JDBC connection of the
 * caller's Transaction. Most methods pass SQL errors to ExceptionHandlerServer and then return
 * their default result.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	private IPDCurrency pdCurrency;

	private IPDCustomer pdCustomer;

	private IPDCustomerBillingInfo pdCustomerBillingInfo;

	/**
	 * Returns the debit AR transactions with the given invoice number for one bill-to customer,
	 * limited to the two transaction types given. Rows come ordered by type number, then by
	 * closing transaction id descending.
	 */
	public ArrayList getDebitTransactionsForPosImport(Transaction trans, long debtorID, long invoiceNr, long type1, long type2) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList all = new ArrayList();

		try {
			String sqlStatement =
				" select a.artransaction_id, bu.plant_id, p.code, bu.code \n" +
				" from artransaction a, artransactiontype t, businessunit bu, plant p \n" + 
				" where a.artransactiontype_id = t.artransactiontype_id and \n" + 
				"       a.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id and \n" +
				"       a.artransactiontype_id in (?, ?) and \n" +
				"       a.debitcredit = 'D' and \n" +
				"       a.invoicenumber = ? and \n" +
				"       a.billtocustomer_link_id = ? \n" +
				" order by t.typenumber asc, a.closingtransaction_id desc ";
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			// Bind order must follow the placeholder order in the query: both types, then invoice
			// number, then debtor.
			stmt.setLong(idx++, type1);
			stmt.setLong(idx++, type2);
			stmt.setLong(idx++, invoiceNr);
			stmt.setLong(idx++, debtorID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				ARTransaction artrans = new ARTransaction(rs.getLong(1));
				loadInfo(trans, artrans);

				// Plant and business unit code come from the joined row. They are set after
				// loadInfo so that loadInfo does not overwrite them.
				artrans.getBusinessUnit().setPlant(new Plant(rs.getLong(2)));
				artrans.getBusinessUnit().getPlant().setCode(rs.getString(3));

				artrans.getBusinessUnit().setCode(rs.getString(4));

				all.add(artrans);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return all;
	}



	@SuppressWarnings({ "unused", "resource" })
	@Override
	public Customer updateForTransferBillTo(Transaction trans, ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Customer cust = null;
		Customer customer = null;

		long paybyCustOfNewDebtor_id = -1l;

		try {
			String sqlStatement = 
				" select c.customernumber, c.name, cbi.paybycustomer_link_id \n" +
				"  from customer c, customerbillinginfo cbi \n" + 
				" where c.customer_id = ? \n" + 
				"   and c.customer_id = cbi.customer_id ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, newDebtorID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				cust = new Customer(newDebtorID);

				idx = 1;

				cust.setNumber(rs.getLong(idx++));
				cust.setName(rs.getString(idx++));
				// getLong yields 0 for SQL NULL, so a missing pay-by customer ends up as 0 here
				// and is written as NULL below.
				paybyCustOfNewDebtor_id = rs.getLong(idx++);
			}

			if (cust == null)
				return null;



			String ARTRANSACTIONIDList = "(";
			if (arTransactionIDs != null && arTransactionIDs.size() > 0) {
				// The lookup's cursor and statement are closed before the variables are reused for
				// the update.
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}

				Iterator it = arTransactionIDs.iterator();
				while (it.hasNext()) {
					// Elements must be Long; any other type fails the cast. The IN list is built
					// as text, e.g. [5, 8] gives "(5,8,", and the trailing comma is then replaced
					// by ")".
					ARTRANSACTIONIDList = ARTRANSACTIONIDList + ((Long)it.next()).toString() + ",";
				}
				ARTRANSACTIONIDList = ARTRANSACTIONIDList.substring(0, ARTRANSACTIONIDList.length() - 1) + ")";

				sqlStatement =
						"update artransaction set billtocustomer_link_id = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where artransaction_id in " + ARTRANSACTIONIDList;

				stmt = con.prepareStatement(sqlStatement);

				idx = 1;
				stmt.setLong(idx++, newDebtorID);
				stmt.setLong(idx++, trans.getSysUserID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

				stmt.executeUpdate();
			}





			String IHIDList = "(";
			if (invoiceheader_ids != null && invoiceheader_ids.size() > 0) {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}

				Iterator it = invoiceheader_ids.iterator();
				while (it.hasNext()) {
					IHIDList = IHIDList + ((Long)it.next()).toString() + ",";
				}
				IHIDList = IHIDList.substring(0, IHIDList.length() - 1) + ")";

				sqlStatement = 
						"   update invoiceheaderextrainfo ihe \n" +
						"      set ihe.paybycustomer_link_id = ? " +
						"    where ihe.invoiceheader_id in " + IHIDList;

				stmt = con.prepareStatement(sqlStatement);

				// Anything not positive, including the -1 default, is stored as NULL.
				if (paybyCustOfNewDebtor_id <= 0l)
					stmt.setNull(1, Types.NUMERIC);
				else
					stmt.setLong(1, paybyCustOfNewDebtor_id);

				stmt.executeUpdate();
			}

			// Set only after both updates have run, so the method returns null if the catch block
			// is reached.
			customer = cust;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return customer;
	}

	@Override
	public ArrayList getARTransactionViaReferenceNumber(Transaction trans, long referenceNumber) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList all = new ArrayList();

		try {
			long bu_ID = getSession().getCurrentBusinessUnit().getID();
			String sqlStatement = 
					" select distinct(a.billtocustomer_link_id) " +
					"  from artransaction a" + 
					" where a.businessunit_id = " + bu_ID +
					" and a.remitidentification = ? " + 
					"  order by a.billtocustomer_link_id ";
			stmt = con.prepareStatement(sqlStatement);
			// The column is compared as text, so the number is bound as its decimal string.
			stmt.setString(1, ""+referenceNumber);

			rs = stmt.executeQuery();

			while (rs.next()) {
				long billtocustomer_link_id = rs.getLong(1);

				Customer cust = new Customer(billtocustomer_link_id);

				pdCustomer.loadInfo(trans, cust);

				CustomerBillingInfo cbi = new CustomerBillingInfo(cust.getID());
				pdCustomerBillingInfo.loadInfo(trans, cbi);

				cust.setCustomerBillingInfo(cbi);

				// Relies on the customer loadInfo above having set a currency object.
				pdCurrency.loadInfo(trans, cust.getCurrency());

				all.add(cust);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return all;
	}

	@Override
	public boolean existsARTransactionsForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean result = false;
		String sqlStatement = 
				"  select count(1) " +  
						"    from artransaction art " + 
						"   where art.deltocustomer_link_id = ? " + 
						"     and art.exportstatus >= 0 and art.exportstatus < 2 ";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			// count(1) always returns one row, so this check only guards against a driver
			// returning none.
			if (rs.next())
				result = (rs.getLong(1) > 0);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return result;
	}


	@SuppressWarnings("unused")
	private boolean invoiceInEarlyPaymentTerm(Transaction trans, long artransactionID, long invoiceheaderID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean result = false;
		String sqlStatement = 
				"select s.statementline_id " + 
						" from statementline  s, artransaction a " + 
						" where a.artransaction_id = ? and s.artransaction_id = a.artransaction_id ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, artransactionID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				result = true;

			} else {
				rs.close();
				stmt.close();

				sqlStatement = 
						"select s.statementline_id " + 
								" from statementline  s, artransaction a, invoiceheaderextrainfo ihei " + 
								" where a.artransaction_id = ? and a.invoiceheader_id = ? and s.artransaction_id = a.artransaction_id " + 
								"and ihei.invoiceheader_id = a.invoiceheader_id " + 
								"and getdatediff(?, (select min(i.invoicedate) from invoiceheader i " + 
								"  where i.invoiceheader_id = s.invoiceheader_id) ) <= ihei.discountdays";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, artransactionID);
				stmt.setLong(2, invoiceheaderID);
				stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));

				rs = stmt.executeQuery();

				if (rs.next())
					result = (rs.getLong(1) > 0);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return result;
	}

	@Override
	public long getUnique(Transaction trans, ARTransaction po) throws ServerArchipelException {
		ARTransaction ar = (ARTransaction) po;
		if (ar == null)
			return -1;

		long id = -1;

		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement =
					"SELECT A.ARTRANSACTION_ID \n" +
							"FROM ARTRANSACTION A \n" +
							"WHERE A.BUSINESSUNIT_ID = ? \n" +
							"      AND A.BILLTOCUSTOMER_LINK_ID = ? \n" +
							"      AND A.ARTRANSACTIONDATE = ? \n" +
							"      AND A.DEBITCREDIT = ? \n" +
							"      AND A.ARTRANSACTIONTYPE_ID = ? \n" +
							"      AND A.REMITIDENTIFICATION = ? \n" +
							"      AND A.INVOICENUMBER = ? \n";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, ar.getBusinessUnit().getID());
			stmt.setLong(idx++, ar.getBillToCustomerLinK().getID());
			stmt.setDate(idx++, ar.getArtransactionDate());
			stmt.setString(idx++, ar.getDebitCredit());
			stmt.setLong(idx++, ar.getARTransactionType().getID());

			stmt.setString(idx++, ar.getRemitIdentification());
			stmt.setLong(idx++, ar.getInvoiceNumber());

			rs = stmt.executeQuery();

			if (rs.next()) {
				id = rs.getLong(1);
				if (rs.wasNull())
					id = -1;
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return id;
	}

	/**
	 * Sets the transaction date for all AR transactions of the given invoice headers. Unlike the
	 * other methods, any error rolls back the Transaction and is rethrown.
	 */
	public void updateInvoiceDateForArTransaction(Transaction trans, ArrayList invoiceHeadersID, Date invoiceDate) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;

		try {
			if (invoiceHeadersID != null && invoiceHeadersID.size() > 0) {
				String sqlStatement1 =
						"UPDATE artransaction SET ARTRANSACTIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?   WHERE invoiceheader_ID in (? ";
				String sqlStatement = null;

				// itVar counts placeholders for a chunk and itValue binds the values. Both advance
				// by the same count, so the placeholders and values in each chunk stay in step.
				Iterator itVar = invoiceHeadersID.iterator();
				Iterator itValue = invoiceHeadersID.iterator();
				int j;

				// the IN list is split into chunks of at most 900 bind parameters
				for (int k = 0; k <= (invoiceHeadersID.size() / 900); k++) {
					sqlStatement = sqlStatement1;

					if (!itVar.hasNext())
						break;

					itVar.next();
					j = 1;

					while (itVar.hasNext() && j < 900) {
						itVar.next();
						j++;
						sqlStatement += ",? ";
					}

					sqlStatement += " )";

					if (logger.isDebugEnabled()) {
						logger.debug("sqlStatement = " + sqlStatement);
					}

					stmt = con.prepareStatement(sqlStatement);
					stmt.setDate(1, invoiceDate);
					stmt.setLong(2, trans.getSysUserID());
					stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));

					// Parameters 1 to 3 are the date, user and timestamp, so the ids start at
					// index 4.
					int i = 4;

					for (j = 0; itValue.hasNext() && j < 900; j++) {
						long invoiceHeaderID = ((Long) itValue.next());
						if (logger.isDebugEnabled()) {
							logger.debug("invoiceHeaderID = " + i + " " + invoiceHeaderID);
						}
						stmt.setLong(i, invoiceHeaderID);
						i++;
					}
					stmt.executeUpdate();
					// Closed on every pass because stmt is reassigned for the next chunk. The
					// finally block only closes the last one.
					stmt.close();
				}
			}

		} catch (Exception e) {
			trans.rollback();
			throw new ServerArchipelException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
}
