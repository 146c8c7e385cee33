package obvatia.dal.billing;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {
	private IPDARTransactionType pdARTransactionType;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;

	/**
	 * 
	 * @param trans
	 *            Transaction
	 * @param invoiceNr
	 *            long
	 * @param loadArtrans
	 *            boolean
	 * @param forCurrentUser
	 *            int (0 restricts the result to the business units of the
	 *            current user)
	 * @return the new ARTransaction with the filled Invoiceheader, Customer,
	 *         Debtor.
	 * @throws ServerArchipelException
	 */
	@Override
	public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(
	        Transaction trans, final long invoiceNr,
	        int documentType,
	        long buID,
	        boolean loadArtrans, int forCurrentUser) throws ServerArchipelException {
		final Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		InvoiceHeader ih = null;
		ARTransaction ar = null;
		boolean isPayByCust = true;
		// Open debit transactions of this type are kept out of the AR join, so they never supply
		// the amount or the ARTRANSACTION_ID.
		final long arTransactionTypeID = pdARTransactionType.getARTransactionTypeID(
		        trans, "D", 2);
		try {

			// Column order is fixed. The reads below count on it, from 1 (invoice header id) to 14
			// (isOpenArOnStatementLine). Column 3 is the open debit's remaining amount when one is
			// joined, for example 100 - 30 = 70, and otherwise IH.PAYTHISAMOUNT. Column 14 can
			// only be 'Y' when no open AR row was joined.
			String sqlStatement = new StringBuilder()
			        .append(" SELECT IH.INVOICEHEADER_ID, \n")
			        .append("       IH.INVOICEBUSINESSUNIT_ID,\n")
			        .append("       COALESCE((AR.AMOUNT - AR.TOTALAPPLIEDAMOUNT), IH.PAYTHISAMOUNT),\n")
			        .append("       IHE.PAYBYCUSTOMER_LINK_ID,\n")
			        .append("       CU.CUSTOMER_ID,\n")
			        .append("       CU.defaultbusinessunit_id,\n")
			        .append("       ih.deltocustomer_link_id delto,\n")
			        .append("       DELTO.defaultbusinessunit_id,\n")
			        .append("       AR.ARTRANSACTION_ID,\n")
			        .append("       IH.PREBILLAMOUNT ,\n")
			        .append("       IHE.DISCOUNTDAYS,\n")
			        .append("       IHE.PAYMENTDISCOUNT,"
			                + "       AR.ISOPEN_YN "
               + ",      \n   (CASE\n"
               + "             WHEN (SELECT COUNT(SL.ARTRANSACTION_ID)\n"
               + "                     FROM STATEMENTLINE SL,\n"
               + "                          ARTRANSACTION AR_STATEMENTLINE\n"
               + "                    WHERE SL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n"
               + "                      AND AR_STATEMENTLINE.ARTRANSACTION_ID = SL.ARTRANSACTION_ID\n"
               + "                      AND AR_STATEMENTLINE.ISOPEN_YN = 'Y'\n"
               + "                      AND AR_STATEMENTLINE.DEBITCREDIT = 'D'\n"
               + "                      AND AR.ARTRANSACTION_ID IS NULL) > 0 THEN\n"
               + "              'Y'\n"
               + "             ELSE\n"
               + "              'N'\n"
               + "       END) isOpenArOnStatementLine")
			        .append(" \n").append("   FROM INVOICEHEADER IH\n")
			        .append("         LEFT OUTER JOIN ARTRANSACTION AR on ")
			        .append("(AR.INVOICEHEADER_ID = IH.INVOICEHEADER_ID AND ")
			        .append("AR.ISOPEN_YN = 'Y' ").append(
					                "AND AR.DEBITCREDIT = 'D' ")
			        .append("AND AR.ARTRANSACTIONTYPE_ID <> ")
			        .append(arTransactionTypeID).append(" ) \n")
			        .append("         LEFT OUTER JOIN customer DELTO on ih.deltocustomer_link_id = DELTO.customer_id\n")
			        .append("        , CUSTOMER CU, CUSTOMERBILLINGINFO CBI\n")
			        .append("        , INVOICEHEADEREXTRAINFO IHE  \n")
			        .toString();
			// The three forCurrentUser == 0 blocks must change together. This one adds the user's
			// business units to FROM, the block at 115 filters on them, and the one at 127 binds
			// the user id.
			if (forCurrentUser == 0)
				sqlStatement = sqlStatement
				        + new StringBuilder()
				                .append(" ,  (SELECT BUPUG.BUSINESSUNIT_ID\n")
				                .append("                               FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n")
				                .append("                                    USERGROUP                 UG,\n")
				                .append("                                    SYSTEMUSER                SU\n")
				                .append("                              WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n")
				                .append("                                AND SU.USERGROUP_ID = UG.USERGROUP_ID\n")
				                .append("                                AND SU.SYSTEMUSER_ID = ?) BUFORCURRENTUSER ")
				        .toString();
			sqlStatement = sqlStatement
			        + new StringBuilder()
			                .append(" WHERE IH.BILLTOCUSTOMER_LINK_ID = CU.CUSTOMER_ID\n")
			                .append("     AND IHE.INVOICEHEADER_ID = IH.INVOICEHEADER_ID \n")
			                .append("     AND CU.CUSTOMER_ID = CBI.CUSTOMER_ID\n")
			                .append("     AND IH.INVOICENUMBER = ? \n")
			                .append("     AND IH.DOCUMENTTYPE = ?  \n")
			                .toString();
			if (forCurrentUser == 0)

				sqlStatement = sqlStatement
				        + new StringBuilder()
				                .append("  AND (IH.INVOICEBUSINESSUNIT_ID = BUFORCURRENTUSER.BUSINESSUNIT_ID OR CU.DEFAULTBUSINESSUNIT_ID = BUFORCURRENTUSER.BUSINESSUNIT_ID OR\n")
				                .append("       (SELECT CC.DEFAULTBUSINESSUNIT_ID\n")
				                .append("           FROM CUSTOMER CC\n")
				                .append("          WHERE CC.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID) = BUFORCURRENTUSER.BUSINESSUNIT_ID)")
				                .toString();
			// Only the first row is read, so the highest invoice header id wins when the number,
			// document type or user business units give several rows.
			sqlStatement = sqlStatement + "   order by IH.Invoiceheader_Id desc ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The user id must be bound first, because its placeholder comes in the FROM clause
			// before the WHERE placeholders.
			if (forCurrentUser == 0)

				stmt.setLong(idx++, getSession().getSysUserProfile().getID());

			stmt.setLong(idx++, invoiceNr);
			stmt.setInt(idx++, documentType);

			rs = stmt.executeQuery();
			// With no row, ar is still null, so null is returned.
			if (rs.next()) {
				final long id = rs.getLong(1);
				if (!rs.wasNull()) {
					idx = 2;
					ih = new InvoiceHeader(id);
					final long invBU = rs.getLong(idx++);
					if (!rs.wasNull())
						ih.setInvoiceBusinessUnit(new BusinessUnit(invBU));
					ih.setPayThisAmount(rs.getDouble(idx++));
					long payBy_id = rs.getLong(idx++);

					long debtor_id = -1;
					// Column 5 (CU.CUSTOMER_ID) is the debtor in both branches. A null pay-by link
					// only stops the pay-by customer from being loaded.
					if (rs.wasNull()) {
						debtor_id = rs.getLong(idx++);
						isPayByCust = false;
					} else {
						debtor_id = rs.getLong(idx++);
					}

					ih.setDebtor(new Debtor(debtor_id));
					ih.getDebtor().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));

					long delto_id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						ih.setCustomer(new Customer(delto_id));
						ih.getCustomer()
						        .setDefaultBU(new BusinessUnit(rs.getLong(idx++)));

					} else {
						// Skip the delivery customer's business unit column so idx stays on
						// ARTRANSACTION_ID.
						idx++;
					}
					// getLong gives 0 for SQL NULL, so 0 means no open debit was joined. The
					// wasNull test below depends on this being the last column read.
					long arTransactionID = rs.getLong(idx++);

					// For document type 1, the invoice counts as paid when no open debit exists.
					// For type 2, statement lines decide instead.
					if (documentType == 1) {
						if (rs.wasNull())
							ih.setAlreadyPaid(true);
						else
							ih.setAlreadyPaid(false);
					} else
						if (documentType == 2) {

							checkStatementForApply(trans, ih);
						}
					ih.setPreBilledAmount(rs.getDouble(idx++));
					ih.setPaymentDiscountDays(rs.getInt(idx++));
					ih.setPaymentDiscount(rs.getInt(idx++));
					ih.setDocumentType(documentType);
					// The early payment term check needs a real open debit, so it is skipped when
					// the id is 0.
					if (arTransactionID != 0) {

						final boolean isInvoiceInEarlyPaymentTerm = invoiceInEarlyPaymentTerm(
						        trans, arTransactionID,
						        ih.getID());
						ih.setNotLastFinalInvoice(isInvoiceInEarlyPaymentTerm);
					}
					// An ARTransaction is returned even when the id is 0. It is loaded from the
					// database only when the id is real and loadArtrans is set.
					ar = new ARTransaction(arTransactionID);
					if (arTransactionID != 0 && loadArtrans)
						load(trans, ar);
					ar.setInvoiceHeader(ih);
					// Columns 13 and 14 must be read before the result set is closed below.
					ar.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
					ar.setIsOpenArOnStatementLine("Y".equalsIgnoreCase(rs.getString(idx++)));
					// The first query is closed here because stmt and rs are reused for the
					// customer lookups. The finally block closes them again.
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
					final String sqlStatementForDebtor = "SELECT CU.CUSTOMER_ID, CU.CUSTOMERNUMBER, CU.NAME, CUR.CURRENCY_ID, CUR.INVOICEAMOUNTDECIMALS, CU.PAYMENTTYPE, CU.defaultbusinessunit_id   FROM CUSTOMER CU , CURRENCY CUR WHERE CU.CUSTOMER_ID = ?   "
					        + " AND CU.CURRENCY_ID = CUR.CURRENCY_ID";
					// One statement serves both the pay-by and debtor lookups. Only parameter 1
					// changes between them.
					stmt = con.prepareStatement(sqlStatementForDebtor);
					if (isPayByCust) {
						stmt.setLong(1, payBy_id);
						idx = 1;
						rs = stmt.executeQuery();
						if (rs.next()) {
							ih.setPayByCustomer(new Customer(rs.getLong(idx++)));
							ih.getPayByCustomer().setNumber(rs.getLong(idx++));
							ih.getPayByCustomer().setName(rs.getString(idx++));
							ih.getPayByCustomer().setCurrency(
							        new Currency(rs.getLong(idx++)));
							ih.getPayByCustomer()
							        .getCurrency()
							        .setInvoiceAmountDecimals(rs.getInt(idx++));
							ih.getPayByCustomer().setPaymentType(rs.getInt(idx++));
							ih.getPayByCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
						}
					}
					// If this lookup finds a row, it replaces the debtor set at 154 with a fully
					// filled one. Otherwise the bare Debtor keeps only its id and business unit.
					stmt.setLong(1, debtor_id);
					idx = 1;
					rs = stmt.executeQuery();
					if (rs.next()) {
						ih.setDebtor(new Debtor(rs.getLong(idx++)));
						ih.getDebtor().setNumber(rs.getLong(idx++));
						ih.getDebtor().setName(rs.getString(idx++));
						ih.getDebtor().setCurrency(new Currency(rs.getLong(idx++)));
						ih.getDebtor()
						        .getCurrency()
						        .setInvoiceAmountDecimals(rs.getInt(idx++));
						ih.getDebtor().setPaymentType(rs.getInt(idx++));
						ih.getDebtor().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
					}
					// ownDebtor means the debtor has its own customer billing info.
					if (pdCustomerBillingInfo.existsCBIForCustomer(trans, ih
					        .getDebtor().getID()))
						ih.getDebtor().setOwnDebtor(true);
					else
						ih.getDebtor().setOwnDebtor(false);
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
					// Statement payments are loaded only for document type 2 when loadArtrans is
					// set.
					if (documentType == 2) {
						if (loadArtrans)
							ar.setPayments(findPaymentsForStatement(trans, invoiceNr));
					}
					return ar;
				} else {
					return null;
				}

			} else {
				return ar;
			}

		} catch (final SQLException ex) {
			// If handle returns, the method returns ar. That is null unless the failure came after
			// line 189.
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return ar;

	}

	/**
	 * checks whether a statement has been generated for this invoice and, if
	 * not, whether it has already been paid
	 * 
	 * @param trans
	 *            Transaction
	 * @param ih
	 *            InvoiceHeader
	 * @throws ServerArchipelException
	 */
	@Override
	public void checkStatementForApply(Transaction trans, InvoiceHeader ih)
	        throws ServerArchipelException {
		PreparedStatement stmtLine = null;
		ResultSet rsStmt = null;
		try {
			final Connection con = trans.getConnection();
			// Credit statement lines for the invoice mark the statement as generated.
			String sqlStatementLine = " select count(stl.debitcredit)\n"
			        + "  from statementline stl \n" + " where stl.invoiceheader_id = ? \n"
			        + "and stl.debitcredit = 'C' ";
			stmtLine = con.prepareStatement(sqlStatementLine);
			stmtLine.setLong(1, ih.getID());
			rsStmt = stmtLine.executeQuery();
			// COUNT always yields one row. The else branch resets any earlier flag.
			if (rsStmt.next()) {
				if (rsStmt.getInt(1) >= 1) {
					ih.setStatementGenerated(true);
				} else {
					ih.setStatementGenerated(false);
				}
			}

			if (rsStmt != null) {
				rsStmt.close();
			}
			if (stmtLine != null) {
				stmtLine.close();
			}
			// Paid status is derived only when no statement was generated. Otherwise alreadyPaid
			// keeps its earlier value.
			if (!ih.isStatementGenerated()) {
				// The invoice counts as paid when any AR transaction on its statement lines is
				// closed.
				sqlStatementLine = "select count(a.artransaction_id) \n"
				        + "  from statementline stl, artransaction a\n"
				        + " where stl.invoiceheader_id = ? \n"
				        + "   and a.artransaction_id = stl.artransaction_id   \n"
				        + "   and a.Isopen_Yn = 'N' ";
				stmtLine = con.prepareStatement(sqlStatementLine);
				stmtLine.setLong(1, ih.getID());
				rsStmt = stmtLine.executeQuery();
				if (rsStmt.next()) {
					if (rsStmt.getInt(1) >= 1) {
						ih.setAlreadyPaid(true);
					} else {
						ih.setAlreadyPaid(false);
					}
				}

				if (rsStmt != null) {
					rsStmt.close();
				}
				if (stmtLine != null) {
					stmtLine.close();
				}
			}

		} catch (final Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rsStmt != null) {
					rsStmt.close();
				}
				if (stmtLine != null) {
					stmtLine.close();
				}
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Get the payments that will apply to this statement open ARtransactions
	 * There can be more ARtransactions for an invoiceHeader
	 * 
	 * @param trans
	 *            Transaction
	 * @param invoiceNr
	 *            long
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList findPaymentsForStatement(Transaction trans, final long invoiceNr)
	        throws ServerArchipelException {
		ArrayList payments = null;
		final Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The rows are open debit transactions on statement lines of every invoice header with
			// this number, each with the line amount to apply.
			final String sqlDebits = "select sl.artransaction_id, sl.amount \n"
			        + "from invoiceheader ih , statementline sl, artransaction ar\n"
			        + "where sl.invoiceheader_id = ih.invoiceheader_id\n"
			        + "and ar.debitcredit = 'D'\n"
			        + "and sl.artransaction_id  = ar.artransaction_id\n"
			        + "and ar.Isopen_Yn = 'Y' \n" + "and ih.invoicenumber = ?";
			stmt = con.prepareStatement(sqlDebits);

			stmt.setLong(1, invoiceNr);
			int idx = 1;
			rs = stmt.executeQuery();
			ARTransaction arDebit;
			// load runs one more query per row.
			while (rs.next()) {
				arDebit = new ARTransaction(rs.getLong(1));
				load(trans, arDebit);
				arDebit.setAppliedAmount(rs.getDouble(2));
				// The list is created lazily, so null, not an empty list, is returned when nothing
				// matches.
				if (payments == null)
					payments = new ArrayList();
				payments.add(arDebit);

			}

		} catch (final Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {

				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();

			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return payments;
	}

	/**
     * @param stmt
     * @param ih
     * @param customer_id
     * @param customerType
     * @throws SQLException
     */
	private void getCustomerInfo(PreparedStatement stmt, InvoiceHeader ih,
	        long customer_id, final int customerType) throws SQLException {
		stmt.setLong(1, customer_id);
		int idx = 1;
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				ih.setPayByCustomer(new Customer(rs.getLong(idx++)));
				ih.getPayByCustomer().setNumber(rs.getLong(idx++));
				ih.getPayByCustomer().setName(rs.getString(idx++));
				ih.getPayByCustomer().setCurrency(new Currency(rs.getLong(idx++)));
				ih.getPayByCustomer().getCurrency()
				        .setInvoiceAmountDecimals(rs.getInt(idx++));
				ih.getPayByCustomer().setPaymentType(rs.getInt(idx++));
				ih.getPayByCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
			}
			if (rs != null)
				rs.close();
		} finally {
			if (rs != null)
				rs.close();
		}
	}

}
