package obvatia.dal.billing;

import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	public void resetExportedFlagOther(Transaction trans, ArrayList transactions, int bookKeepingSystem, boolean updateStatusToProcessed) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = trans.getConnection();

			// The SET list and the parameter binding below must agree. Only when bookKeepingSystem
			// is 7 or 8 and updateStatusToProcessed is false does the statement gain systemuser_id
			// and timestamp, which moves the ID placeholder from 2 to 4. Change this condition and
			// the one below together.
			String sqlStatement = "UPDATE artransaction SET exportstatus = ? " + ((bookKeepingSystem == 7 || bookKeepingSystem == 8) && !updateStatusToProcessed ? ", systemuser_id = ?, timestamp = ? " : "") + "WHERE  artransaction_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 2;
			if (((bookKeepingSystem == 7) || (bookKeepingSystem == 8)) && !updateStatusToProcessed) {
				// System 7 writes exportstatus -2 and system 8 writes -1. Every other call writes
				// 1.
				stmt.setInt(1, (bookKeepingSystem == 7 ? -2 : -1));
				stmt.setLong(2, trans.getSysUserID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				idx = 4;
			} else
				stmt.setInt(1, 1);

			// The statement is prepared once and run once per transaction. The status, user and
			// timestamp stay bound, and only the ID at idx is rebound each time. An empty list
			// runs no update.
			for (Iterator it = transactions.iterator(); it.hasNext();) {
				ARTransaction at = (ARTransaction) it.next();
				stmt.setLong(idx, at.getID());
				stmt.execute();
			}
		} catch (Exception e) {
			// Rows already updated earlier in the loop are undone along with the failing one.
			if (trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	public double getSumOfCashDelays(Transaction trans, long customerID, long arTypeD1, long arTypeD2) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		double amount = 0d;

		try {
			String sqlStatement = "select sum(amount) " + "\tfrom artransaction a " + "\twhere a.billtocustomer_link_id = ? and " + "\t\t\t\ta.debitcredit = 'D' and " + "\t\t\t\t(a.artransactiontype_id = ? or a.artransactiontype_id = ?) and "
					+ "\t\t\t\ta.paymenttype = 0 and " + "\t\t\t\tnvl(a.closingtransaction_id, 0) = 0";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, arTypeD1);
			stmt.setLong(3, arTypeD2);

			rs = stmt.executeQuery();

			// An aggregate without GROUP BY always yields one row. With no matching debits the sum
			// is NULL, which getDouble reads as 0.
			if (rs.next())
				amount = rs.getDouble(1);
			else
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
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
		return amount;
	}

	@Override
	public boolean canCloseCashDelaysTransactions(Transaction trans, long customerID, long arTypeD1, double amount, long debitTransID, ArrayList cashDelays) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ARTransaction ar = null;

		// A null argument gets a local list, so the rows collected are not visible to the caller.
		if (cashDelays == null)
			cashDelays = new ArrayList();

		try {

			String sqlStatement = "select artransaction_id, amount, totalAppliedAmount  \n" + "from artransaction  \n" + "\twhere billtocustomer_link_id = ? and " + "\t\t\t\tdebitcredit = 'D' and "
					+ "\t\t\t\t(artransactiontype_id = ? ) and " + "\t\t\t\tisOpen_yn = 'Y' and " + "      paymenttype = 0 and " + "      artransaction_id <> ? and " + "      paymentType = 0 ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, arTypeD1);
			stmt.setLong(idx++, debitTransID);

			rs = stmt.executeQuery();
			double remainingValueToPay = 0d;
			while (rs.next()) {
				ar = new ARTransaction();
				ar.setID(rs.getLong(1));
				ar.setAmount(rs.getDouble(2));
				ar.setTotalAppliedAmount(rs.getDouble(3));

				remainingValueToPay += (ar.getAmount() - ar.getTotalAppliedAmount());
				cashDelays.add(ar);
			}
			return (remainingValueToPay == amount);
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
		return false;

	}

	@Override
	public boolean isVATLineFIBU(Transaction trans, long atLedgerAccID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			String sqlStatement = "select taxgroup.taxgroup_id from taxgroup \n" + "where taxgroup.turnovergroup_id in \n" + "(select ledgeracctsperturnovergroup.turnovergroup_id \n" + "from ledgeraccounts, ledgeracctsperturnovergroup \n" + "where ledgeraccounts.ledgeraccounts_id = ledgeracctsperturnovergroup.ledgeraccounts_id \n"
					+ "and ledgeraccounts.ledgeraccounts_id = ?)";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAccID);

			rs = stmt.executeQuery();

			if (rs.next())
				result = true;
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
		return result;
	}

	@Override
	public ArrayList getTaxInfo(Transaction trans, long arTransactionId, long ledgerAccountId, boolean isConsolidated) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList taxInfo = new ArrayList();

		// The tg2 subselects are scalar, so each code and country pair must match at most one
		// taxgroup row or the query fails.
		String sqlStatement = "select la.taxgroup_id, " + "      c.country_id, " + "      tg1.exportcode, " + "      tg1.taxrate, " + "      tg1.country_id, " + "      (select tg2.exportcode "
				+ "         from taxgroup tg2 " + "        where tg2.code = tg1.code " + "          and tg2.country_id = c.country_id) foreign_cust_tgCode, " + "      (select tg2.taxrate "
				+ "         from taxgroup tg2 " + "        where tg2.code = tg1.code " + "          and tg2.country_id = c.country_id) foreign_cust_tgRate, " + "       (select 1 "
				+ "         from taxgroup tg3, ledgeracctsperturnovergroup latg " + "         where latg.ledgeraccounts_id = la.ledgeraccounts_id " + "           and latg.turnovergroup_id = tg3.turnovergroup_id and rownum = 1) isVATLine "
				+ "    from artransaction         ar, " + "      artransledgeraccounts atla, " + "      customer              c, " + "      ledgeraccounts        la " + " left outer join taxgroup tg1 on " + "tg1.taxgroup_id = la.taxgroup_id "
				+ "where ar.artransaction_id = atla.artransaction_id " + "  and atla.ledgeraccounts_id = la.ledgeraccounts_id " + "  and ar.billtocustomer_link_id = c.customer_id" + (isConsolidated ? "   and ar.parentartransaction_id = ?" : " and ar.artransaction_id = ?")
				+ "   and la.ledgeraccounts_id = ?";

		try {
			stmt = con.prepareStatement(sqlStatement);
			// Parameter 1 is the parent transaction ID when isConsolidated is true, and the
			// transaction's own ID otherwise.
			stmt.setLong(1, arTransactionId);
			stmt.setLong(2, ledgerAccountId);
			rs = stmt.executeQuery();

			if (rs.next()) {

				long taxId = rs.getLong(1);
				// customer in another country than the tax group: use the tax group of the customer's country
				if (!rs.wasNull() && (taxId != 0) && (rs.getLong(2) != rs.getLong(5))) {
					String exportCode = rs.getString(6);
					if (rs.wasNull())
						taxInfo.add("0");
					else
						taxInfo.add(exportCode);
					taxInfo.add(rs.getDouble(7));
				} else {
					String exportCode = rs.getString(3);
					if (rs.wasNull())
						taxInfo.add("0");
					else
						taxInfo.add(exportCode);
					taxInfo.add(rs.getDouble(4));
				}
				taxInfo.add(rs.getInt(8));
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

		return taxInfo;
	}

	/**
	 * Returns [export code, rate] from the ledger account's own tax group, or null when it has
	 * none.
	 */
	public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts atLedgerAcc, Transaction trans) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = " select  taxgroup.exportcode, taxgroup.taxrate from taxgroup";
		sqlStatement += ", ledgeraccounts where ledgeraccounts.ledgeraccounts_id = ? ";
		sqlStatement += "and ledgeraccounts.taxgroup_id = taxgroup.taxgroup_id ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAcc.getLedgerAccount().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				ArrayList taxInfo = new ArrayList(2);
				String code = rs.getString(1);
				double rate = rs.getDouble(2);
				taxInfo.add(0, code);
				taxInfo.add(1, Double.valueOf(rate));
				return taxInfo;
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

		return null;
	}

	public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts atLedgerAcc, Transaction trans) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Only the first row is used. With several turnover-group tax groups, which one comes
		// first is not fixed.
		String sqlStatement = " select tx.exportcode, tx.taxrate  from taxgroup tx " + " where tx.turnovergroup_id in " + "       (select lat.turnovergroup_id " + "           from ledgeracctsperturnovergroup lat "
				+ "          where lat.ledgeraccounts_id = ?)";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAcc.getLedgerAccount().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				ArrayList taxInfo = new ArrayList(2);
				String code = rs.getString(1);
				double rate = rs.getDouble(2);
				taxInfo.add(0, code);
				taxInfo.add(1, Double.valueOf(rate));
				return taxInfo;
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

		return null;
	}

	@Override
	public double getNotInBalanceAmount(Transaction trans, long arTransactionID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		double result = 0;
		try {
			// Amount minus the sum of the details, e.g. 100 - (60 + 39.99) = 0.01. The HAVING
			// tolerance drops rounding noise, so a balanced transaction, or one with no details,
			// returns 0.
			String sqlStatement = "select a.amount - sum(ad.amount) " + "\tfrom artransaction a, artransactiondetail ad " + "\twhere a.artransaction_id = ad.artransaction_id and " + "       a.artransaction_id = ? "
					+ "\tgroup by a.artransaction_id, a.amount " + "\thaving abs(a.amount - sum(ad.amount)) > 0.0000001";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getDouble(1);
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
		return result;
	}

	/**
	 * Uses the given connection directly instead of a Transaction.
	 */
	public double getAmountChildRecords(Connection con, long arTransactionID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		double result = 0;
		try {
			// Excludes a parent that points to itself. With no children the sum is NULL and reads
			// as 0.
			String sqlStatement = "select sum(a.amount) " + "\tfrom artransaction a " + "\twhere a.parentartransaction_id <> a.artransaction_id and " + " a.parentartransaction_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getDouble(1);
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
		return result;
	}

	@Override
	public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(Transaction trans, long parentARTransactionID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;
		ARTransaction arTrans = null;

		try {
			// Locks the child transactions of a consolidated invoice. Oracle uses FOR UPDATE and
			// other servers use holdlock,rowlock hints. The locks last only as long as the
			// caller's transaction. Invoice headers that are their own parent are skipped.
			String sqlStatement = "select ar.artransaction_id " + "\tfrom artransaction arp, invoiceheader ih, artransaction ar " + "\twhere arp.invoiceheader_id = ih.parentinvoiceheader_id and "
					+ "\t\t\t\tih.parentinvoiceheader_id != ih.invoiceheader_id and " + "\t\t\t\tih.invoiceheader_id = ar.invoiceheader_id and " + "\t\t\t\tarp.artransaction_id = ? for update of ar.artransaction_id";
			if (!isOracleServer())
				sqlStatement = "select ar.artransaction_id " + "\tfrom artransaction arp, invoiceheader ih, artransaction ar with (holdlock,rowlock) " + "\twhere arp.invoiceheader_id = ih.parentinvoiceheader_id and "
						+ "\t\t\t\tih.parentinvoiceheader_id != ih.invoiceheader_id and " + "\t\t\t\tih.invoiceheader_id = ar.invoiceheader_id and " + "\t\t\t\tarp.artransaction_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentARTransactionID);
			rs = stmt.executeQuery();
			data = new ArrayList();
			while (rs.next()) {
				// Only the ID is set on these objects.
				arTrans = new ARTransaction(rs.getLong(1));
				data.add(arTrans);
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
		return data;
	}

	public ArrayList getAllForCreditCardTransaction(Transaction trans, long invoiceHeaderID, String creditDebit) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;
		ARTransaction artransaction;

		try {
			// Ordered by statement line date, oldest first. loadInfo runs for each row through the
			// same transaction while this result set is still open.
			String sqlStatement = "select a.artransaction_id from artransaction a, statementline b where b.invoiceheader_id = ? and b.artransaction_id = a.artransaction_id and nvl(a.closingtransaction_id, 0) = 0 and a.debitcredit = ? order by b.transactiondate asc ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, creditDebit);

			rs = stmt.executeQuery();

			data = new ArrayList();
			while (rs.next()) {
				artransaction = new ARTransaction(rs.getLong(1));
				loadInfo(trans, artransaction);
				data.add(artransaction);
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
		return data;
	}

	public ArrayList getAllOpenForInvoiceHeader(Transaction trans, long invoiceHeaderID, String creditDebit) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;
		ARTransaction artransaction;

		try {
			// Open (no closing transaction) entries of one side for the invoice, in no fixed
			// order.
			String sqlStatement = "select a.artransaction_id from artransaction a where a.invoiceheader_id = ? and nvl(a.closingtransaction_id, 0) = 0 and a.debitcredit = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, creditDebit);

			rs = stmt.executeQuery();

			data = new ArrayList();
			while (rs.next()) {
				artransaction = new ARTransaction(rs.getLong(1));
				loadInfo(trans, artransaction);
				data.add(artransaction);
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
		return data;
	}
}
