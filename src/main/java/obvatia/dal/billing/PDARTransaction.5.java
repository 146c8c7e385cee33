package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.billing.DTOInvoiceHeaderForCustomerFinancialDetails;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.delivery.DTORoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction>
        implements IPDARTransaction {

	/**
	 * Gets open debit transactions from the selection date.
	 * With memoryImprove, lightweight DTO objects are used for business units, customers,
	 * routes and invoice headers instead of full business objects.
	 */
	@Override
	public ArrayList getFromDateDebitARTransactions(
		Transaction trans,
		long customerLinkID,
		java.sql.Date date,
		long businessUnitID,
		boolean memoryImprove,
		boolean selectOnlyInvoiceTransactions,
		boolean includePwbTransactions
		) throws ServerArchipelException {
		Connection con = trans.getConnection();
		java.sql.PreparedStatement stmt = null;
		java.sql.PreparedStatement stmtForPaidAmount = null;
		java.sql.ResultSet rs = null;
		java.sql.ResultSet rsForPaidAmount = null;
		ArrayList al = null;

		try{
			// The bindings assume the statement holds two identical groups of placeholders, each
			// ordered date, customer link and then business unit. The business unit placeholder
			// exists only when businessUnitID is not -1, and -1 means all business units.
			String sqlStatement = getSqlForInvoicesTabFromCustFinDetail(date, businessUnitID,
				selectOnlyInvoiceTransactions,
				includePwbTransactions);
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setDate(index++,date);
			stmt.setLong(index++,customerLinkID);
			if (businessUnitID != -1) {
				stmt.setLong(index++, businessUnitID);
			}
			stmt.setDate(index++,date);
			stmt.setLong(index++,customerLinkID);
			if (businessUnitID != -1) {
				stmt.setLong(index++, businessUnitID);
			}
			rs = stmt.executeQuery();

			al = new ABSArrayList<ARTransaction>(ExceptionHandlerServer.getErrorLog());
			long id = -1, invNo = -1, invHeader_id = -1;
			ARTransaction artrans = new ARTransaction(-1);
			while (rs.next()) {
				invNo = rs.getLong(1);

				invHeader_id = rs.getLong(21);
					ARTransaction artransaction = new ARTransaction(-1,null);
					artransaction.setInvoiceNumber(invNo);
					artransaction.setTotalAppliedAmount(rs.getDouble(2));
					artransaction.setAmount(rs.getDouble(3));
					artransaction.setID(rs.getLong(4));
					if (memoryImprove) {
						DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
						artransaction.setBusinessUnit(bu);
					} else {
						artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
					}
					if (memoryImprove) {
						DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
						artransaction.setBillToCustomerLinK(billCustomer);
					} else {
						artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
					}
					id = rs.getLong(7);
					// wasNull must follow the getLong of the same column directly. getLong returns
					// 0 for SQL NULL, so only wasNull tells a missing link apart from id 0.
					if (rs.wasNull()) {
						artransaction.setDelToCustomerLink(null);
					} else if (memoryImprove) {
						DTOCustomer delCustomer = new DTOCustomer(id);
						artransaction.setDelToCustomerLink(delCustomer);
					} else {
						artransaction.setDelToCustomerLink(new CustomerLink(id));
					}
					artransaction.setArtransactionDate(rs.getDate(8));
					artransaction.setDebitCredit(rs.getString(9));
					artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
					artransaction.setCurrency(new Currency(rs.getLong(11)));
					id = rs.getLong(12);
					if (rs.wasNull()) {
						artransaction.setRoute(null);
					} else if (memoryImprove) {
						DTORoute route = new DTORoute(id, 0);
						artransaction.setRoute(route);
					} else {
						artransaction.setRoute(new Route(id));
					}
					artransaction.setPaymenttype(rs.getInt(13));
					artransaction.setRemitIdentification(rs.getString(14));
					artransaction.setRemark(rs.getString(16));
					artransaction.setTimestamp(rs.getTimestamp(18));
					artransaction.setSystemUserID(rs.getLong(19));
					id = rs.getLong(20);
					if (rs.wasNull()) {
						artransaction.setRemitBatch(null);
					} else {
						artransaction.setRemitBatch(new RemitBatch(id));
					}
					id = rs.getLong(21);
					if (rs.wasNull()) {
						artransaction.setInvoiceHeader(null);
					} else if (memoryImprove) {
						DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(id);
						// id is reused here, so from this point it holds the parent invoice header
						// id from column 22, not the header id.
						id = rs.getLong(22);
						if (rs.wasNull()) {
							// -1 marks an invoice header without a parent.
							invoiceHeader.setParentInvoiceHeaderID(-1);
						} else {
							invoiceHeader.setParentInvoiceHeaderID(id);
						}
						invoiceHeader.setSplitUpCode(rs.getString(23));
						invoiceHeader.setSplitUpDesc(rs.getString(24));
						invoiceHeader.setCityAddress(rs.getString(25));
						artransaction.setInvoiceHeader(invoiceHeader);
					} else {
						artransaction.setInvoiceHeader(new InvoiceHeader(id));
						id = rs.getLong(22);
						if (rs.wasNull()) {
							artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1);
						} else {
							artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
						}
						artransaction.getInvoiceHeader().setSplitUpCode(rs.getString(23));
						artransaction.getInvoiceHeader().setSplitUpDesc(rs.getString(24));
						artransaction.getInvoiceHeader().setDeliveryAddress(new Address());
						artransaction.getInvoiceHeader().getDeliveryAddress().setCity(rs.getString(25));
					}
					artransaction.getARTransactionType().setTypeNumber(rs.getInt(26));
					ArrayList allDescriptions = new ArrayList();
					allDescriptions.add(new DescriptionObject('U',
						getSession().getCurrentLanguage(),
						rs.getString(27)));
					artransaction.getARTransactionType().setAllDescriptions (allDescriptions);
					if (memoryImprove) {
						if (artransaction.getDTODelToCustomerLink() != null) {
							artransaction.getDTODelToCustomerLink().setNumber(rs.getLong(28));
							artransaction.getDTODelToCustomerLink().setName(rs.getString(29));
						}
					} else {
						if (artransaction.getDelToCustomerLink() != null) {
							artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(28));
							artransaction.getDelToCustomerLink().setName(rs.getString(29));
							// The new debtor id is set only in this branch and only when a
							// delivery customer exists. -999 marks a NULL in column 31.
							id = rs.getLong(31);
							if (rs.wasNull()) {
								artransaction.setNewDebtorID(-999);
							} else {
								artransaction.setNewDebtorID(id);
							}
						}
					}
					int noOfDecimals = rs.getInt(30);
					artransaction.getCurrency().setInvoiceAmountDecimals(noOfDecimals);
					if (memoryImprove) {
						if (artransaction.getDTORoute() != null) {
							// route_number*drivingday_id*routedescription
							String s = rs.getString(34);
							int firstpoz = s.indexOf('*');
							int secondpoz = s.indexOf('*',firstpoz+1);
							artransaction.getDTORoute().setNumber(Integer.parseInt(s.substring(0,firstpoz)));
							artransaction.getDTORoute().setDrivingDay(new DTOCodeDesc(Long.parseLong(s.substring(firstpoz+1,secondpoz)),""));
							artransaction.getDTORoute().setDescription(s.substring(secondpoz+1,s.length()));
						}
					} else {
						if (artransaction.getRoute() != null) {
							// route_number*drivingday_id*routedescription
							String s = rs.getString(34);
							int firstpoz = s.indexOf('*');
							int secondpoz = s.indexOf('*',firstpoz+1);
							artransaction.getRoute().setRouteNumber(Integer.parseInt(s.substring(0,firstpoz)));
							artransaction.getRoute().setDrivingDay(new Day(Long.parseLong(s.substring(firstpoz+1,secondpoz))));
							artransaction.getRoute().setDescription(s.substring(secondpoz+1,s.length()));
						}
					}
					// From column 35 on, columns are read by a running index. The bill-to link was
					// set just above, so the customer number and name take 35 and 36, and plant
					// code, plant name and discount take 37 to 39. If the bill-to getter returned
					// null, every later column would shift by two.
					int idx_paramX=35;
					if (memoryImprove) {
						if (artransaction.getDTOBillToCustomerLinK() != null) {
							artransaction.getDTOBillToCustomerLinK().setNumber(rs.getLong(idx_paramX++));
							artransaction.getDTOBillToCustomerLinK().setName(rs.getString(idx_paramX++));
						}
					} else {
						if (artransaction.getBillToCustomerLinK() != null) {
							artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx_paramX++));
							artransaction.getBillToCustomerLinK().setName(rs.getString(idx_paramX++));

						}
					}
					// The process business unit is a new object that carries only the plant code
					// and name from this row.
					artransaction.setProcessBusinessUnitID(new BusinessUnit());
					artransaction.getProcessBusinessUnit().setPlant(new Plant());
					artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx_paramX++));
					artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx_paramX++));
					artransaction.setDiscount(rs.getDouble(idx_paramX++));
					artrans = artransaction;
				// Invoice frequency, due date and document type (columns 32, 33 and 42) are filled
				// only when the row has an invoice header.
				if (memoryImprove) {
					if (artrans.getDTOInvoiceHeader() != null) {
						artrans.getDTOInvoiceHeader().setInvoiceFrequency(rs.getInt(32));
						artrans.getDTOInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
						artrans.getDTOInvoiceHeader().setDocumentType(rs.getInt(42));
					}
				} else {
					if (artrans.getInvoiceHeader() != null) {
						artrans.getInvoiceHeader().setInvoiceFrequency(new InvoiceFrequency());
						artrans.getInvoiceHeader().getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(32));
						artrans.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
						artrans.getInvoiceHeader().setDocumentType(rs.getInt(42));
					}
				}
				artrans.setDiscount(rs.getDouble(39));
				// Only "Y", in any case, gives true. "N", any other value and NULL give false.
				artrans.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(40)));
				artrans.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(41)));
				al.add(artrans);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the caller gets null when the failure
			// came before the list was created, and otherwise the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// The result set is closed before its statement.
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				} catch(Exception e) {
					ExceptionHandlerServer.handle(e);
				}
		}

		return al;
	}

	@Override
	public ArrayList getFromDateCreditARTransactions(
		Transaction trans,
		long customerLinkID,
		java.sql.Date date,
		boolean allBu,
		boolean memoryImpr
	) throws ServerArchipelException {
		// The current business unit filters the rows only when allBu is false and the session has
		// one. Otherwise -1 selects all business units.
		return getFromDateCreditARTransactions(trans,
			customerLinkID,
			date,
			((getSession().getCurrentBusinessUnit() != null && !allBu)?
				 getSession().getCurrentBusinessUnit().getID(): -1),
				memoryImpr);
	}

	@Override
	public ArrayList getFromDateCreditARTransactions(
		 Transaction trans,
		 long customerLinkID,
		 java.sql.Date date,
		 long businessUnitID
		 ) throws ServerArchipelException{
		// Defaults to full business objects rather than lightweight DTOs.
		return getFromDateCreditARTransactions(trans, customerLinkID, date, businessUnitID, false);
	 }

	 /**
	  * Reads credit transactions of the bill-to customer dated on or after date. Only transactions
	  * that are their own original are included, and only those with type number 5 or a type that
	  * is not predefined. Rows are ordered by transaction id and then by type number descending.
	  */
	 public ArrayList getFromDateCreditARTransactions(
		 Transaction trans,
		 long customerLinkID,
		 java.sql.Date date,
		 long businessUnitID,
		 boolean memoryImpr
		 ) throws ServerArchipelException{
		 Connection con = trans.getConnection();
		 java.sql.PreparedStatement stmt = null;
		 java.sql.PreparedStatement stmtForOpenAmount = null;
		 java.sql.ResultSet rs = null;
		 ArrayList al = null;
		 try {
			 String sqlStatement =
				 "select a.invoicenumber, a.totalappliedamount, a.amount,  a.artransaction_id, " +
				 "a.businessunit_id, a.billtocustomer_link_id,  a.deltocustomer_link_id, a.artransactiondate, " +
				 "a.debitcredit,  a.artransactiontype_id, a.currency_id,  a.route_id, " +
				 "a.paymenttype, a.remitidentification,  null, a.remark,  null, a.timestamp, " +
				 "a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, a1.typenumber, " +
				 getCFsDescriptionSubSelect(
					 "A.ARTRANSACTIONTYPE_ID",
					 "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID()
				 )) + " DESCR " +
				 " ,cc.invoiceamountdecimals, remitbatch.batchnumber \n" +
				 ", a1.predefined, a.isopen_yn " +
				 "from artransaction a " +
				 "   left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id,\n" +
				 " artransactiontype a1, currency cc\n" +
				 " where a.debitcredit = 'C'\n" +
				 "   and a.billtocustomer_link_id = ?\n" +
				 "   and cc.currency_id = a.currency_id\n" +
					 "   and a.artransactiondate >= ?\n" +
				 "   and a.artransactiontype_id = a1.artransactiontype_id\n" +
					 "   and (a1.typenumber = 5 "+
					 " or a1.predefined = 'N') \n" +
					 "   and a.artransaction_id = a.originaltransaction_id ";

			 if (businessUnitID != -1) {
				 sqlStatement += " and a.businessunit_id = ?   ";
			 }
			 sqlStatement += "order by a.artransaction_id, a1.typenumber desc ";
			 stmt = con.prepareStatement(sqlStatement);
			 // The binding order follows the placeholders in the SQL: customer link, date, then
			 // the optional business unit.
			 stmt.setLong(1, customerLinkID);

			 int index=2;
			 stmt.setDate(index++, date);
			 if (businessUnitID != -1) {
				 stmt.setLong(index++, businessUnitID);
			 }
			 rs = stmt.executeQuery();

			 al = new ABSArrayList<ARTransaction>(ExceptionHandlerServer.getErrorLog());
			 long idd=-1;
			 ARTransaction artransaction;
			 while (rs.next()) {
				 artransaction = new ARTransaction(-1);
				 artransaction.setInvoiceNumber(rs.getLong(1));
				 artransaction.setTotalAppliedAmount(rs.getDouble(2));
				 artransaction.setAmount(rs.getDouble(3));
				 artransaction.setID(rs.getLong(4));
				 artransaction.setAmount(rs.getDouble(3));
				 if (memoryImpr) {
					 DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
					 artransaction.setBusinessUnit(bu);
				 } else {
					 artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
				 }
				 if (memoryImpr) {
					 DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
					 artransaction.setBillToCustomerLinK(billCustomer);
				 } else {
					 artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
				 }
				 idd = rs.getLong(7);
				 if (rs.wasNull()) {
					 artransaction.setDelToCustomerLink(null);
				 } else if (memoryImpr) {
					 DTOCustomer delCustomer = new DTOCustomer(idd);
					 artransaction.setDelToCustomerLink(delCustomer);
				 } else {
					 artransaction.setDelToCustomerLink(new CustomerLink(idd));
				 }
				 artransaction.setArtransactionDate(rs.getDate(8));
				 artransaction.setDebitCredit(rs.getString(9));
				 artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
				 artransaction.setCurrency(new Currency(rs.getLong(11), false));
				 idd = rs.getLong(12);
				 if (rs.wasNull()) {
					 artransaction.setRoute(null);
				 } else if (memoryImpr) {
					 DTORoute route = new DTORoute(idd, 0);
					 artransaction.setRoute(route);
				 } else {
					 artransaction.setRoute(new Route(idd));
				 }
				 artransaction.setPaymenttype(rs.getInt(13));
				 artransaction.setRemitIdentification(rs.getString(14));
				 artransaction.setRemark(rs.getString(16));
				 artransaction.setTimestamp(rs.getTimestamp(18));
				 artransaction.setSystemUserID(rs.getLong(19));
				 idd = rs.getLong(20);
				 if (rs.wasNull()) {
					 artransaction.setRemitBatch(null);
				 } else {
					 artransaction.setRemitBatch(new RemitBatch(idd, false));
				 }
				 idd = rs.getLong(21);
				 if (rs.wasNull()) {
					 artransaction.setInvoiceHeader(null);
				 } else if (memoryImpr) {
					 DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader =
						 new DTOInvoiceHeaderForCustomerFinancialDetails(idd);
					 artransaction.setInvoiceHeader(invoiceHeader);
				 } else {
					 artransaction.setInvoiceHeader(new InvoiceHeader(idd));
				 }
				 // Credit transactions always carry a discount of zero.
				 artransaction.setDiscount(0.);
				 ArrayList allDescriptions = new ArrayList();

				 allDescriptions.add(new DescriptionObject('U',
					 getSession().getCurrentLanguage(),
					 rs.getString(23)));
				 artransaction.getARTransactionType().setAllDescriptions (allDescriptions);
				 artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(24));
				 // The batch number comes from a left outer join and is NULL without a remit
				 // batch, so it is read only when one exists.
				 if(artransaction.getRemitBatch()!= null) {
					 artransaction.getRemitBatch().setBatchNumber(rs.getLong(25));
				 }
				 artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(27)));
				 al.add(artransaction);
			 }
		 } catch (Exception e) {
			 // Any exception, not only SQLException, goes to the handler. If the handler returns,
			 // the caller gets null or a partial list.
			 ExceptionHandlerServer.handle(e);
		 } finally {
			 try {
				 if (rs != null) {
					 rs.close();
				 }
				 if (stmt != null) {
					 stmt.close();
				 }
			 } catch(Exception e) {
				 ExceptionHandlerServer.handle(e);
			 }
		 }
		 return al;
	 }

	 @Override
	 public ArrayList getOpenDebitARTransactions(
			 Transaction trans,
			 long customerLinkID,
			 boolean allBu,
			 boolean memoryImpr
	 )throws ServerArchipelException {
		// With allBu false and no current business unit in the session, -1 still selects all
		// business units.
		if (allBu) {
			return getOpenDebitARTransactions(trans, customerLinkID, -1, memoryImpr);
		}
		return getOpenDebitARTransactions(trans, customerLinkID,
			getSession().getCurrentBusinessUnit() != null?
				getSession().getCurrentBusinessUnit().getID(): -1,
			memoryImpr);
	 }

	 public ArrayList getOpenDebitARTransactions(
		Transaction trans,
		long customerLinkID,
		long businessUnitID
	) throws ServerArchipelException {
		// Defaults to full business objects.
		return getOpenDebitARTransactions(trans,customerLinkID, businessUnitID, false);
	}

	 public ArrayList getOpenDebitARTransactions(
			 Transaction trans,
			 long customerLinkID,
			 long businessUnitID,
			 boolean memoryImprove
	 ) throws ServerArchipelException {
		 // Defaults to all transaction kinds, not only invoice transactions.
		 return getOpenDebitARTransactions(trans,customerLinkID, businessUnitID, memoryImprove, false);
	 }

	 public ArrayList getOpenDebitARTransactions(
			 Transaction trans,
			 long customerLinkID,
			 long businessUnitID,
			 boolean memoryImprove,
			 boolean selectOnlyInvoiceTransactions
	 ) throws ServerArchipelException {
		 // Defaults to including PWB transactions.
		 return getOpenDebitARTransactions(trans,customerLinkID, businessUnitID, memoryImprove, selectOnlyInvoiceTransactions, true);
	 }

}
