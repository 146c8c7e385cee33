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
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    @Override
    public ArrayList getOpenDebitARTransactions(Transaction trans, long customerLinkID, long businessUnitID,
            boolean memoryImprove, boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions)
            throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForPaidAmount = null;
        ResultSet rs = null;
        ResultSet rsC4 = null;
        ResultSet rsForPaidAmount = null;

        String sqlStatement;
        ArrayList al = null;

        try {

            sqlStatement = getSqlForInvoicesTabFromCustFinDetail(null, businessUnitID, selectOnlyInvoiceTransactions, includePwbTransactions);
            stmt = con.prepareStatement(sqlStatement);

            int indx = 1;

            // Placeholders are bound in the order the generated SQL expects: customer link, then
            // business unit only when one is given, and the same pair again for the second part of
            // the query. A businessUnitID of -1 adds no business unit placeholder, so both
            // optional binds must stay in step with that condition.
            stmt.setLong(indx++, customerLinkID);

            if (businessUnitID != -1) {

                stmt.setLong(indx++, businessUnitID);

            }

            stmt.setLong(indx++, customerLinkID);

            if (businessUnitID != -1) {

                stmt.setLong(indx++, businessUnitID);

            }

            rs = stmt.executeQuery();

            al = new ArrayList();
            long invNo = -1;
            long invHeader_id = -1;
            int typeNo = 0;
            long arTransID = -1;
            java.sql.Date arTransDate = ABSUtil.getABSMinDate();
            int noOfDecimals = 0;
            long id = -1;

            // Placeholder so artrans is never null. Every row replaces it before it is added to
            // the list.
            ARTransaction artrans = new ARTransaction(-1);

            while (rs.next()) {

                invNo = rs.getLong(1);
                invHeader_id = rs.getLong(21);
                arTransID = rs.getLong(4);
                arTransDate = rs.getDate(8);
                ARTransaction artransaction = new ARTransaction(-1);
                artransaction.setInvoiceNumber(invNo);
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));
                artransaction.setID(arTransID);

                // With memoryImprove the links are lightweight DTO objects, and without it they
                // are full business objects. Later reads use the getter of the matching kind, so
                // both branches must be changed together.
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

                // wasNull() reports on the most recent get, so each nullable id must be tested
                // straight after its own getLong. The shared variable id is reused for columns 7,
                // 12, 20, 21, 22 and 31.
                id = rs.getLong(7);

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
                artransaction.setCurrency(new Currency(rs.getLong(11), false));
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

                    artransaction.setRemitBatch(new RemitBatch(id, false));

                }

                id = rs.getLong(21);

                if (rs.wasNull()) {

                    artransaction.setInvoiceHeader(null);

                } else if (memoryImprove) {
                    // A null parent invoice header id is stored as -1.
                    DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(id);
                    
                    id = rs.getLong(22);
                    if(rs.wasNull()) {                        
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
                    if(rs.wasNull()) {                        
                        artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1);
                    } else {
                        artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
                    }
                    
                    artransaction.getInvoiceHeader().setSplitUpCode(rs.getString(23));
                    artransaction.getInvoiceHeader().setSplitUpDesc(rs.getString(24));
                    
                    artransaction.getInvoiceHeader().setDeliveryAddress(new Address(-1, false));
                    artransaction.getInvoiceHeader().getDeliveryAddress().setCity(rs.getString(25));

                }

                // The type was created from its id alone. Its number and a single 'U' description
                // in the session's current language come from columns 26 and 27.
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(26));
                ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(27)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);

                // Customer number and name are filled in only when a deliver-to link exists, which
                // is when column 7 was not null.
                if (memoryImprove) {
                    if (artransaction.getDTODelToCustomerLink() != null) {
                        artransaction.getDTODelToCustomerLink().setNumber(rs.getLong(28));
                        artransaction.getDTODelToCustomerLink().setName(rs.getString(29));
                    }
                } else {
                    if (artransaction.getDelToCustomerLink() != null) {
                        artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(28));
                        artransaction.getDelToCustomerLink().setName(rs.getString(29));
                    }
                }

                noOfDecimals = rs.getInt(30);
                artransaction.getCurrency().setInvoiceAmountDecimals(noOfDecimals);

                // The new debtor id is only set when there is a deliver-to customer. A null column
                // 31 is stored as -999, not as -1.
                if(artransaction.getDelToCustomerLink() != null) {
                    id = rs.getLong(31);

                    if (rs.wasNull()) {

                        artransaction.setNewDebtorID(-999);

                    } else {

                        artransaction.setNewDebtorID(id);

                    }
                }

                if (artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                }

                // Column 34 holds the route as "number*drivingDayId*description"
                if (memoryImprove) {
                    if (artransaction.getDTORoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf('*');
                        int secondpoz = s.indexOf('*', firstpoz + 1);
                        artransaction.getDTORoute().setNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getDTORoute().setDrivingDay(new DTOCodeDesc(Long.parseLong(s.substring(firstpoz + 1, secondpoz)), ""));
                        artransaction.getDTORoute().setDescription(s.substring(secondpoz + 1, s.length()));

                    }
                } else {
                    if (artransaction.getRoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf('*');
                        int secondpoz = s.indexOf('*', firstpoz + 1);
                        artransaction.getRoute().setRouteNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getRoute().setDrivingDay(new Day(Long.parseLong(s.substring(firstpoz + 1, secondpoz))));
                        artransaction.getRoute().setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                }

                // Columns 35 and 36 hold the bill-to customer number and name. The bill-to link is
                // always set above, so idx always reaches 37 before the plant code and name are
                // read. Reordering these reads shifts every later column.
                int idx = 35;

                if (memoryImprove) {
                    if (artransaction.getDTOBillToCustomerLinK() != null) {
                        artransaction.getDTOBillToCustomerLinK().setNumber(rs.getLong(idx++));
                        artransaction.getDTOBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                } else {
                    if (artransaction.getBillToCustomerLinK() != null) {
                        artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx++));
                        artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                }

                artransaction.setProcessBusinessUnitID(new BusinessUnit());
                artransaction.getProcessBusinessUnit().setPlant(new Plant());
                artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));

                artrans = artransaction;

                // Columns 32, 33 and 42 complete the invoice header only when column 21 was not
                // null. In the non-DTO branch, the payment terms due date set earlier is written
                // again with the same value.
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
                // Open and applied flags are true only for "Y" in either case. Any other value, or
                // null, gives false.
                artrans.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(40)));
                artrans.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(41)));

                al.add(artrans);
            }

        } catch (SQLException e) {
            // If the handler returns instead of throwing, the method returns null when the failure
            // happens before the list is created, and otherwise the rows read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed here. The connection comes from trans
            // and stays open.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }

        }

        return al;
    }

    public ArrayList getOpenDebitARTransactionsForASCIIReport(Transaction trans, long invoiceNumber) throws ServerArchipelException {

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement;
        ArrayList al = null;

        try {
            // The literal null keeps positions fixed, so invoiceheader_id stays column 13 and
            // typenumber column 14. Column 12 is never read.
            sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount,          a.artransaction_id,         a.artransactiondate, a.debitcredit,   \t\t\t  a.artransactiontype_id,  \t\t\t  a.route_id, a.paymenttype, a.remitidentification,  \t\t\t  a.isopen_yn, \t\t\t  null, a.invoiceheader_id, a1.typenumber from artransaction a, artransactiontype a1, INVOICEHEADER H where a.debitcredit = 'D' and    \t\t\ta.billtocustomer_link_id = H.BILLTOCUSTOMER_LINK_ID and   \t\t\ta.businessunit_id = H.INVOICEBUSINESSUNIT_ID and         (nvl(a.parentartransaction_id, 0) = 0 or a.parentartransaction_id = a.artransaction_id) and  \t\t\t a.artransactiontype_id = a1.artransactiontype_id and  \t\t\t\t(          ((nvl(a.closingtransaction_id, 0) = 0) and            a.artransactiontype_id in (select artransactiontype_id  from artransactiontype                                     where typenumber = 1 or typenumber = 2 and debitcredit = 'D')  \t\t\t\t ) or          (a.closingtransaction_id is not null and   \t\t\t\t\ta.invoicenumber in ( select b.invoicenumber from artransaction b \t\t\t\t\t\t\t                 where b.debitcredit = 'D' and   \t\t\t\t\t\t\t                       b.billtocustomer_link_id = H.BILLTOCUSTOMER_LINK_ID and   \t\t\t\t                             b.businessunit_id = H.INVOICEBUSINESSUNIT_ID and    \t\t\t\t\t\t\t                       nvl(b.closingtransaction_id, 0) = 0 and  \t\t\t\t\t\t\t                       b.artransactiontype_id in  (select d.artransactiontype_id from artransactiontype d  \t\t\t\t\t\t\t\t                                                 where d.typenumber = 1 or d.typenumber = 2                                                                         and d.debitcredit = 'D')   \t\t\t\t\t\t) and  \t\t\t\t\t\ta.artransactiontype_id in  \t\t\t\t\t\t\t(select artransactiontype_id from artransactiontype  \t\t\t\t\t\t\twhere (typenumber = 1 or typenumber = 2 or typenumber > 4 and debitcredit = 'D') or                      (typenumber = 4 and debitcredit = 'C'))  \t\t\t      )          )           AND H.INVOICEHEADER_ID = A.INVOICEHEADER_ID          and H.invoicenumber = ? order by a.invoicenumber, a1.typenumber ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceNumber);
            rs = stmt.executeQuery();

            al = new ArrayList();
            long no = -1;
            long id = -1;
            double amount = 0;
            int typeNo = 0;
            // Placeholder with ID -1. The check after the loop relies on that ID to leave it out
            // when no rows are read.
            ARTransaction artrans = new ARTransaction(-1);

            // Rows arrive ordered by invoice number and then type number. Consecutive rows with
            // the same invoice number are folded into one ARTransaction, and the group is added to
            // the list when the next invoice number starts.
            while (rs.next()) {
                id = rs.getLong(1);

                if (no != id) {
                    // no starts at -1, so the first row opens a group without adding the
                    // placeholder transaction.
                    if (no != -1) {
                        al.add(artrans);
                    }

                    no = id;
                    ARTransaction artransaction = new ARTransaction(-1);
                    artransaction.setInvoiceNumber(id);
                    artransaction.setTotalAppliedAmount(rs.getDouble(2));
                    artransaction.setAmount(rs.getDouble(3));
                    artransaction.setID(rs.getLong(4));
                    artransaction.setArtransactionDate(rs.getDate(5));
                    artransaction.setDebitCredit(rs.getString(6));
                    artransaction.setARTransactionType(new ARTransactionType(rs.getLong(7)));

                    id = rs.getLong(8);

                    if (rs.wasNull()) {

                        artransaction.setRoute(null);

                    } else {

                        artransaction.setRoute(new Route(id));

                    }

                    artransaction.setPaymenttype(rs.getInt(9));
                    artransaction.setRemitIdentification(rs.getString(10));
                    // Only an exact "Y" marks the transaction as open.
                    artransaction.setIsOpen_YN("Y".equals(rs.getString(11)));

                    id = rs.getLong(13);

                    if (rs.wasNull()) {

                        artransaction.setInvoiceHeader(null);

                    } else {

                        artransaction.setInvoiceHeader(new InvoiceHeader(id));

                    }

                    artransaction.setDiscount(0);
                    artransaction.getARTransactionType().setTypeNumber(rs.getInt(14));

                    artrans = artransaction;
                    continue;

                }
                typeNo = rs.getInt(14);
                amount = rs.getDouble(3);

                // Within a group, the amount and ID are taken from the row with the largest
                // amount. For example, rows of 100 and 250 give amount 250 and the second row's
                // ID.
                if (artrans.getAmount() < amount) {
                    artrans.setAmount(amount);
                    artrans.setID(rs.getLong(4));
                }

                // Only type 4 rows add to the discount, which collects their column 2 values. For
                // example, two type 4 rows with 5 and 7 give a discount of 12.
                if (typeNo != 4) {
                    continue;
                }

                if (typeNo == 1) {
                    artrans.setArtransactionDate(rs.getDate(5));
                } else {
                    artrans.setDiscount(artrans.getDiscount() + rs.getDouble(2));
                }
            }

            // The last group is added after the loop. When the query returns no rows, artrans is
            // still the placeholder with ID -1, so it is left out and the list stays empty.
            if (artrans.getID() > 0) {
                al.add(artrans);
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
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }

        return al;
    }
}
