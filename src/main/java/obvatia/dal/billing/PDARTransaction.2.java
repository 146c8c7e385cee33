package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionExtendedInfo;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.GLExport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    /**
     * 
     * @param sc
     * @return An ArrayList containing ARTransaction Objects, or an ArrayList containing rows for ITableModel.setMyDataVector if tableRowHelper != null
     */
    @Override
    public ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean isCashApplication, ITableRowHelper tableRowHelper, boolean allBu) throws ServerArchipelException {
        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList result = null;
        boolean unapplied = false;
        boolean useDellToCustomer = false;
        long businessUnitId = getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1;
        long billToOrPayByCust_ID = -1;

        if (sc != null && sc.getConditionForField("use_dell_to_customer") != null) {
            useDellToCustomer = true;
            sc.removeCondition("use_dell_to_customer", 1, "true", 9);
        }
        if (sc != null) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("debtorOrPayByCust");
            if (co != null) {
                billToOrPayByCust_ID = ((Long)co.value).longValue();
                sc.removeCondition(co);
            }
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("SelectionCriteria for ARTRANSACTION: " + sc);
            }
            String sqlStatement = null;
            String sqlColumns = "SELECT "+" A.ARTRANSACTION_ID, " +
                                                    "A.BUSINESSUNIT_ID, " +
                                                    "A.BILLTOCUSTOMER_LINK_ID, " +
                                                    "A.DELTOCUSTOMER_LINK_ID, " +
                                                    "A.ARTRANSACTIONDATE, " +
                                                    "A.DEBITCREDIT, " +
                                                    "A.ARTRANSACTIONTYPE_ID, " +
                                                    "A.CURRENCY_ID, " +
                                                    "A.AMOUNT, " +
                                                    "A.ROUTE_ID, " +
                                                    "A.PAYMENTTYPE, " +
                                                    "A.REMITIDENTIFICATION, " +
                                                    "A.INVOICENUMBER, " +
                                                    "null, " +
                                                    "A.REMARK, " +
                                                    "null, " +
                                                    "A.REMITBATCH_ID, " +
                                                    "null, " +
                                                    "A.INVOICEHEADER_ID, " +
                                                    "A.SYSTEMUSER_ID, " +
                                                    "A.TIMESTAMP, " +
                                                    " null, " +
                                                    getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID",
                                                                             "ARTRANSACTIONTYPE", " ? ") +" DESCR," +
                                                    " CL2.CUSTOMERNUMBER,CL2.NAME,CURRENCY.CODE,CURRENCY.INVOICEAMOUNTDECIMALS,ROUTE.ROUTENUMBER, " +
                                                    " CL1.CUSTOMERNUMBER,CL1.NAME, A.EXPORTSTATUS, A.ARBALANCE_ID, A.PARENTARTRANSACTION_ID " +
                                                    ", A.COMMISSIONCALCULATED, A.INVOICEHEADER_ID, " +
                                                    "  (case when CC.CLUSTER_ID is null then (select CUSTOMERCLUSTER.CLUSTER_ID \n" +
                                                    "                                         from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n" +
                                                    "                                         where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID  and \n" +
                                                    "                                               CUSTOMERCLUSTER.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID and \n" +
                                                    "                                               CUSTOMERSPERCLUSTER.CUSTOMER_ID = C1.CUSTOMER_ID) \n" +
                                                    "                                   else CC.CLUSTER_ID end), " +
                                                    "  (case when CC.CLUSTER_ID is null then (select CUSTOMERCLUSTER.CODE\n"+
                                                    "                                        from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n"+
                                                    "                                       where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID  and\n"+
                                                    "                                             CUSTOMERCLUSTER.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID and\n"+
                                                    "                                             CUSTOMERSPERCLUSTER.CUSTOMER_ID = C1.CUSTOMER_ID)" +
                                                    "                                   else CC.CODE end), " +
                                                    " A.PROCESSBUSINESSUNIT_ID, " +
                                                    " A.CLIENT_LINK_ID  " +
                                                    " , IHC.CLIENT_LINK_ID, IHC.CLIENTNUMBER, IHC.NAME, IHC.ROOMNUMBER, IHC.SENDINVOICETO, IHC.CLIENTTYPE, cbi.debtornumber " +
                                                    ", H.TOTALAMOUNTEXCLVAT, H.PREBILLAMOUNT " + "\n"+
                                                    ", VDELTOCUST.MACCUSTID, VDELTOCUST.MACCUSTNR, VDELTOCUST.MACCUSTNAME " + "\n"+
                                                    ", INVBU.CODE, INVBU.DESCRIPTION" + "\n"+
                                                    ", A.PROCESSBUSINESSUNIT_ID, PROCBU.CODE, PROCBU.DESCRIPTION" + "\n"+
                                                    ", VDELTOCUST.CHAIN_ID, VDELTOCUST.CHCODE, VDELTOCUST.CHNAME" + "\n"+
                                                    ", VDELTOCUST.COMMONCUSTID, VDELTOCUST.COMMONCUSTNR, VDELTOCUST.COMMONCUSTNAME" + "\n"+
                                                    ", VPAYBY.CUSTOMER_ID, VPAYBY.CUSTOMERNUMBER, VPAYBY.NAME " +
                                                    ", IHEXTR.PAYMENTDISCOUNT, IHEXTR.DISCOUNTDAYS, A.GLEXPORT_ID " +
                                                    ", H.PAYTHISAMOUNT, H.INVOICEDATE, H.NETPAYMENTDAYS " +
                                                    ",(  SELECT IHE.PAYMENTTERMSDUEDATE  FROM INVOICEHEADEREXTRAINFO IHE WHERE H.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID ) " +
                                                    ", PLANT.Code, PLANT.Name " +
                                                    " , C.TYPENUMBER "+
                                                    (isCashApplication?", (case    when (select MIN(s.statementline_id)            from statementline s           where s.artransaction_id = a.artransaction_id) > 0 then     (select MIN(s.statementline_id)        from statementline s, invoiceheaderextrainfo ihei       where s.artransaction_id = a.artransaction_id         and ihei.invoiceheader_id = a.invoiceheader_id         and getdatediff(?, (select min(i.invoicedate)                            from invoiceheader i                           where i.invoiceheader_id = s.invoiceheader_id)) <= ihei.discountdays)    else     -1  end) ":"") +
                                                    " ,A.originaltransaction_id "+
                                                    " , (select max(ca.applydate)\n"+
                                                    "       from cashapplication ca\n"+
                                                    "       where ca.creditartransaction_id=a.artransaction_id\n"+
                                                    "       and ca.unapplied_yn='N') lastApplyDate \n"+
                                                    "  , A.ISOPEN_YN "+
                                                    "  , A.TOTALAPPLIEDAMOUNT " +
                                                    "  , CASE \n" +
                                                    "             WHEN (SELECT COUNT(CCT.CREDITCARDTRANSACTION_ID) \n" +
                                                    "                     FROM CREDITCARDTRANSACTION CCT \n" +
                                                    "                    WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID \n" +
                                                    "                      AND CCT.STATUS IN (0, \n" +
                                                    "                                         1, 3)) > 0 THEN \n" +
                                                    "              'Y' \n" +
                                                    "             ELSE \n" +
                                                    "              'N' \n" +
                                                    "       END existcreditcardtransaction, \n" +
                                                    "        (SELECT CCT.STATUS\n" +
                                                	"         FROM CREDITCARDTRANSACTION CCT\n" +
                                                	"         WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID) creditCardTransactionStatus";                                                

            String sqlTables = " FROM ARTRANSACTION A " +
                    "    left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID  " +
                    "    left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID " +
                    " LEFT OUTER JOIN \n" +
                    "         (SELECT DELTO.CUSTOMER_ID CUST_ID, DELTO.CUSTOMERNUMBER, DELTO.SEARCHNAME, \n" +
                    "                 DELTO.CHAIN_ID, CH.CODE CHCODE, CH.NAME CHNAME,\n" +
                    "                 MAC.CUSTOMER_ID MACCUSTID, MAC.CUSTOMERNUMBER MACCUSTNR, MAC.NAME MACCUSTNAME, MAC.SEARCHNAME MACSEARCHNAME,\n" +
                    "                 COMMONCUST.CUSTOMER_ID COMMONCUSTID, COMMONCUST.CUSTOMERNUMBER COMMONCUSTNR, COMMONCUST.NAME COMMONCUSTNAME,\n" +
                    "                 COMMONCUST.SEARCHNAME COMMONSEARCHNAME\n" +
                    "          FROM CUSTOMER DELTO \n" +
                    "               LEFT OUTER JOIN CUSTOMeR MAC ON DELTO.MASTERACCOUNT_ID = MAC.CUSTOMER_ID\n" +
                    "               LEFT OUTER JOIN CHAIN CH ON DELTO.CHAIN_ID = CH.CHAIN_ID\n" +
                    "               LEFT OUTER JOIN CUSTOMER COMMONCUST ON COMMONCUST.CUSTOMER_ID = DELTO.COMMONCUSTOMER_ID\n" +
                    "         ) VDELTOCUST\n" +
                    "    ON A.DELTOCUSTOMER_LINK_ID = VDELTOCUST.CUST_ID " +

                    "    left outer join ((INVOICEHEADER H " +
                    "                             left outer join CUSTOMERCLUSTER CC on H.CLUSTER_ID = CC.CLUSTER_ID " +
                    "                             left outer join (INVOICEHEADERCLIENT ihc  " +
                    "                                  left outer join CLIENTBILLINGINFO cbi on ihc.client_link_id = cbi.client_id) " +
                    "                             on H.INVOICEHEADER_ID = IHC.INVOICEHEADER_ID))  " +
                    "    on A.INVOICEHEADER_ID = H.INVOICEHEADER_ID  " +

                    "    left outer join CUSTOMER C1 on A.BILLTOCUSTOMER_LINK_ID = C1.CUSTOMER_ID  " +
                    "    LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID, IEX.Paymentdiscount, IEX.Discountdays, IEX.PAYBYCUSTOMER_LINK_ID " +
                    "    FROM INVOICEHEADEREXTRAINFO IEX) IHEXTR " +
                    "    ON IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID " +
                    "           LEFT   OUTER JOIN \n" +
                    "                      (SELECT PB.CUSTOMER_ID, \n" +
                    "                       PB.CUSTOMERNUMBER,  \n" +
                    "                       PB.NAME,    \n  " +
                    "                       PB.SEARCHNAME  \n" +
                    "                 FROM   CUSTOMER PB) VPAYBY ON IHEXTR.PAYBYCUSTOMER_LINK_ID = VPAYBY.CUSTOMER_ID \n" +

                    ", ARTRANSACTIONTYPE C " +
                    " " +
                    ", CUSTOMER_LINK CL1, CURRENCY " +
                    ", BUSINESSUNIT PROCBU, BUSINESSUNIT INVBU, PLANT " +
                    (billToOrPayByCust_ID > -1?" ,CUSTOMERBILLINGINFO CustBI ":" ");

            String sqlWhereCond = " WHERE A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID AND " +
                        (useDellToCustomer ? "COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID)" : "A.BILLTOCUSTOMER_LINK_ID") + " = CL1.CUSTOMER_LINK_ID AND " +
                        "A.CURRENCY_ID = CURRENCY.CURRENCY_ID " +
                        " AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID" +
                        " AND PROCBU.Plant_Id = PLANT.Plant_Id \n"+
                        " AND A.BUSINESSUNIT_ID = INVBU.BUSINESSUNIT_ID " +
                        (!allBu && businessUnitId != -1?" AND A.BUSINESSUNIT_ID =  ? ":" ") +
                        (billToOrPayByCust_ID > -1?" AND CL1.CUSTOMER_LINK_ID = CustBI.Customer_Id\n"+
                                " AND (CL1.CUSTOMER_ID = ? or ( A.Invoiceheader_Id is not null and VPAYBY.Customer_Id = ?  ) " +
                                "or ( A.Invoiceheader_Id is null and CustBI.Paybycustomer_Link_Id = ?  ) ) "  : " ");

            sqlStatement = sqlColumns + sqlTables + sqlWhereCond;

            // Special handling of cluster-Search, because cluster could be in two places
            String clusterWhere = "";
            SelectionCriteria.ConditionObject co = sc.getConditionForField("cluster");
            if(co != null) {
                sqlStatement = "SELECT "+" A.ARTRANSACTION_ID, " +
                                "A.BUSINESSUNIT_ID, " +
                                "A.BILLTOCUSTOMER_LINK_ID, " +
                                "A.DELTOCUSTOMER_LINK_ID, " +
                                "A.ARTRANSACTIONDATE, " +
                                "A.DEBITCREDIT, " +
                                "A.ARTRANSACTIONTYPE_ID, " +
                                "A.CURRENCY_ID, " +
                                "A.AMOUNT, " +
                                "A.ROUTE_ID, " +
                                "A.PAYMENTTYPE, " +
                                "A.REMITIDENTIFICATION, " +
                                "A.INVOICENUMBER, " +
                                "null, " +
                                "A.REMARK, " +
                                "null, " +
                                "A.REMITBATCH_ID, " +
                                "null, " +
                                "A.INVOICEHEADER_ID, " +
                                "A.SYSTEMUSER_ID, " +
                                "A.TIMESTAMP, " +
                                " null, " +
                                getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID",
                                                        "ARTRANSACTIONTYPE", " ? ") +" DESCR," +
                                " CL2.CUSTOMERNUMBER,CL2.NAME,CURRENCY.CODE,CURRENCY.INVOICEAMOUNTDECIMALS,ROUTE.ROUTENUMBER, " +
                                " CL1.CUSTOMERNUMBER,CL1.NAME, A.EXPORTSTATUS, A.ARBALANCE_ID, A.PARENTARTRANSACTION_ID " +
                                ", A.COMMISSIONCALCULATED, " +
                                "A.INVOICEHEADER_ID, " +
                                "  (case when CC.CLUSTER_ID is null then C2.CLUSTER_ID else CC.CLUSTER_ID end), " +
                                "  (case when CC.CLUSTER_ID is null then C2.CODE else CC.CODE end), " +
                                " A.PROCESSBUSINESSUNIT_ID, " +
                                " A.CLIENT_LINK_ID  " +
                                " , IHC.CLIENT_LINK_ID, IHC.CLIENTNUMBER, IHC.NAME, IHC.ROOMNUMBER, IHC.SENDINVOICETO, IHC.CLIENTTYPE, cbi.debtornumber " +
                                ", H.TOTALAMOUNTEXCLVAT, H.PREBILLAMOUNT" + "\n"+
                                ", VDELTOCUST.MACCUSTID, VDELTOCUST.MACCUSTNR, VDELTOCUST.MACCUSTNAME " + "\n"+
                                ", INVBU.CODE, INVBU.DESCRIPTION" + "\n"+
                                ", A.PROCESSBUSINESSUNIT_ID, PROCBU.CODE, PROCBU.DESCRIPTION" + "\n"+
                                ", VDELTOCUST.CHAIN_ID, VDELTOCUST.CHCODE, VDELTOCUST.CHNAME" + "\n"+
                                ", VDELTOCUST.COMMONCUSTID, VDELTOCUST.COMMONCUSTNR, VDELTOCUST.COMMONCUSTNAME" + "\n"+
                                ", VPAYBY.CUSTOMER_ID, VPAYBY.CUSTOMERNUMBER, VPAYBY.NAME " +
                                ", IHEXTR.PAYMENTDISCOUNT, IHEXTR.DISCOUNTDAYS, A.GLEXPORT_ID " +
                                ", H.PAYTHISAMOUNT, H.INVOICEDATE, H.NETPAYMENTDAYS " +
                                ",(  SELECT IHE.PAYMENTTERMSDUEDATE  FROM INVOICEHEADEREXTRAINFO IHE WHERE H.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID ) " +
                                ", PLANT.Code, PLANT.Name " +
                                " , C.TYPENUMBER "+
                                (isCashApplication?", (case    when (select MIN(s.statementline_id)            from statementline s           where s.artransaction_id = a.artransaction_id) > 0 then     (select MIN(s.statementline_id)        from statementline s, invoiceheaderextrainfo ihei       where s.artransaction_id = a.artransaction_id         and ihei.invoiceheader_id = a.invoiceheader_id         and getdatediff(?, (select min(i.invoicedate)                            from invoiceheader i                           where i.invoiceheader_id = s.invoiceheader_id)) <= ihei.discountdays)    else     -1  end) ":"") +
                                " , A.originaltransaction_id "+
                                " , (select max(ca.applydate)\n"+
                                "       from cashapplication ca\n"+
                                "       where ca.creditartransaction_id=a.artransaction_id\n"+
                                "       and ca.unapplied_yn='N') lastApplyDate "+
                                "  , A.ISOPEN_YN "+
                                "  , A.TOTALAPPLIEDAMOUNT " +
                                "  , CASE\n" +
                                "             WHEN (SELECT COUNT(CCT.CREDITCARDTRANSACTION_ID) \n" +
                                "                     FROM CREDITCARDTRANSACTION CCT \n" +
                                "                    WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID \n" +
                                "                      AND CCT.STATUS IN (0, \n" +
                                "                                         1, 3)) > 0 THEN \n" +
                                "              'Y' \n" +
                                "             ELSE \n" +
                                "              'N' \n" +
                                "       END existcreditcardtransaction,  \n" +
                                "        (SELECT CCT.STATUS\n" +
                                "         FROM CREDITCARDTRANSACTION CCT\n" +
                                "         WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID) creditCardTransactionStatus" +
                                " FROM ARTRANSACTION A " +
                                "    left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID  " +
                                "    left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID " +
                                " LEFT OUTER JOIN \n" +
                                "         (SELECT DELTO.CUSTOMER_ID CUST_ID, DELTO.CUSTOMERNUMBER, DELTO.SEARCHNAME, \n" +
                                "                 DELTO.CHAIN_ID, CH.CODE CHCODE, CH.NAME CHNAME,\n" +
                                "                 MAC.CUSTOMER_ID MACCUSTID, MAC.CUSTOMERNUMBER MACCUSTNR, MAC.NAME MACCUSTNAME, MAC.SEARCHNAME MACSEARCHNAME,\n" +
                                "                 COMMONCUST.CUSTOMER_ID COMMONCUSTID, COMMONCUST.CUSTOMERNUMBER COMMONCUSTNR, COMMONCUST.NAME COMMONCUSTNAME,\n" +
                                "                 COMMONCUST.SEARCHNAME COMMONSEARCHNAME\n" +
                                "          FROM CUSTOMER DELTO \n" +
                                "               LEFT OUTER JOIN CUSTOMeR MAC ON DELTO.MASTERACCOUNT_ID = MAC.CUSTOMER_ID\n" +
                                "               LEFT OUTER JOIN CHAIN CH ON DELTO.CHAIN_ID = CH.CHAIN_ID\n" +
                                "               LEFT OUTER JOIN CUSTOMER COMMONCUST ON COMMONCUST.CUSTOMER_ID = DELTO.COMMONCUSTOMER_ID\n" +
                                "         ) VDELTOCUST\n" +
                                "    ON A.DELTOCUSTOMER_LINK_ID = VDELTOCUST.CUST_ID " +
                                "    left outer join ((INVOICEHEADER H " +
                                "                             left outer join CUSTOMERCLUSTER CC on H.CLUSTER_ID = CC.CLUSTER_ID " +
                                "                             left outer join (INVOICEHEADERCLIENT ihc  " +
                                "                                  left outer join CLIENTBILLINGINFO cbi on ihc.client_link_id = cbi.client_id) " +
                                "                             on H.INVOICEHEADER_ID = IHC.INVOICEHEADER_ID))  " +
                                "    on A.INVOICEHEADER_ID = H.INVOICEHEADER_ID  " +
                                "    left outer join CUSTOMER C1 on A.BILLTOCUSTOMER_LINK_ID = C1.CUSTOMER_ID  " +
                                "    left outer join (select CUSTOMERCLUSTER.CLUSTER_ID, CUSTOMERCLUSTER.CODE, CUSTOMERSPERCLUSTER.CUSTOMER_ID, CUSTOMERCLUSTER.INVOICEFREQUENCY_ID\n" +
                                "                     from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n" +
                                "                     where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID ) C2  on C2.CUSTOMER_ID = C1.CUSTOMER_ID " +
                                "    LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID, IEX.Paymentdiscount, IEX.Discountdays, IEX.PAYBYCUSTOMER_LINK_ID " +
                                "    FROM INVOICEHEADEREXTRAINFO IEX) IHEXTR " +
                                "    ON IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID " +
                                "           LEFT   OUTER JOIN \n" +
                                "                      (SELECT PB.CUSTOMER_ID, \n" +
                                "                       PB.CUSTOMERNUMBER,  \n" +
                                "                       PB.NAME,    \n  " +
                                "                       PB.SEARCHNAME  \n" +
                                "                 FROM   CUSTOMER PB) VPAYBY ON IHEXTR.PAYBYCUSTOMER_LINK_ID = VPAYBY.CUSTOMER_ID \n" +
                                ", ARTRANSACTIONTYPE C " +
                                ", CUSTOMER_LINK CL1, CURRENCY " +
                                ", BUSINESSUNIT PROCBU, BUSINESSUNIT INVBU, PLANT " +
                                "WHERE A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID AND " +
                                (useDellToCustomer ? "COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID)" : "A.BILLTOCUSTOMER_LINK_ID") + " = CL1.CUSTOMER_LINK_ID AND " +
                                "A.CURRENCY_ID = CURRENCY.CURRENCY_ID " +
                                " AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID \n" +
                                " AND PROCBU.Plant_Id = PLANT.Plant_Id \n" +
                                " AND A.BUSINESSUNIT_ID = INVBU.BUSINESSUNIT_ID \n" +
                                " AND C2.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID " +
                                (!allBu && businessUnitId != -1?" AND A.BUSINESSUNIT_ID =  ?":"") +
                                ""+
                                 "";

                // quotes in the search value are doubled because it is placed inside an SQL literal
                String clusterValue = co.value.toString().replace("'", "''");
                clusterWhere = " AND ( " + getOneWhereClause( "cluster", "CC.CODE", co.relOperator, "'" + (co.relOperator == 12 ? "%" : "") + clusterValue +(co.relOperator == 11 ? "%" : "") + (co.relOperator == 12 ? "%" : "") + "'");

                // depending on the relation-Operator we need to treat it as or (if its an equal-operation) or as and
                if(co.relOperator == 13 || co.relOperator == 14) {
                    clusterWhere += " AND ";
                 }
                else {
                    clusterWhere += " OR ";
                }

                // now add the condition for the customer's own cluster
                clusterWhere += getOneWhereClause( "ARTRANSACTION.CLUSTER", "C2.CODE", co.relOperator, "'" + (co.relOperator == 12 ? "%" : "") + clusterValue +(co.relOperator == 11 ? "%" : "") + (co.relOperator == 12 ? "%" : "") + "'")+" ) ";

                sc.removeCondition(co);
                sqlStatement = sqlStatement + clusterWhere;
            }

            if (sc != null && sc.getField(0).equals("open")) {
                sqlStatement = sqlStatement + " and A.isopen_yn = 'Y' ";
                sc.removeCondition("open", 1,"null", 9);
            }

            if (sc != null && sc.getField(0).equals("unapplied")) {
                unapplied = true;
                sc.removeCondition("unapplied", 1,"null", 9);
            }

            if (sc != null && sc.getField(0).equals("closed")) {
                sqlStatement = sqlStatement + " and A.isopen_yn = 'N' ";
                sc.removeCondition("closed", 1,"null", 9);
            }
            if (sc != null && sc.getField(0).equals("remit_null")) {
                sqlStatement = sqlStatement + " and nvl(A.REMITIDENTIFICATION, ' ') = ' ' ";
                sc.removeCondition("remit_null", 1,"null", 9);
            }

            if (sc != null && sc.getConditionForField("not_child_consolid") != null) {
                sqlStatement = sqlStatement + " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID) ";
                sc.removeCondition("not_child_consolid", 1,"null", 9);
            }

            co = sc.getConditionForField("extendedInvoiceType");
            if (sc != null && co != null) {
                if (((Integer)co.value).intValue() == 2) {
                    sqlStatement = sqlStatement + " and H.NEXTPERIODSTARTDATE IS NOT NULL ";
                }
                if (((Integer)co.value).intValue() == 1) {
                    sqlStatement = sqlStatement + " and nvl(H.NEXTPERIODSTARTDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
                }
                sc.removeCondition(co);
            }

            // restrict to refundable transactions
            if (sc != null && sc.getConditionForField("refundTransaction") != null) {
                sqlStatement = sqlStatement + " and ( (C.TYPENUMBER = 5 AND A.DEBITCREDIT = 'C') " +
                        "OR (A.DEBITCREDIT = 'D' and C.USAGE in (2, 3)) ) ";
                sc.removeCondition("refundTransaction", 1,"null", 9);
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");

            stmt = con.prepareStatement(sqlStatement);
            // Binding variables
            int index = 1;
            stmt.setString ( index++, String.valueOf(getSession().getCurrentLanguage().getID()) );
            if(isCashApplication) {
                //date of today for qyery InvoiceInEarlyPaymentTerm
                stmt.setDate( index++, new java.sql.Date(System.currentTimeMillis()) );
            }
            // Businessunit
            if (!allBu && businessUnitId != -1) {
                stmt.setLong(index++, businessUnitId );
            }
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(index++, billToOrPayByCust_ID ); // - customer
                stmt.setLong(index++, billToOrPayByCust_ID ); // - payby customer from invoiceheader
                stmt.setLong(index++, billToOrPayByCust_ID ); // - payby customer from customerbillinginfo
            }
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }
            // execute the query and receive the result set
            rs = stmt.executeQuery();

            result = new ABSArrayList(ExceptionHandlerServer.getErrorLog(), rs.getFetchSize());
            long arTransactionId;
            ARTransaction artransaction;
            while (rs.next()) {
                    arTransactionId = rs.getLong(1);
                    artransaction = new ARTransaction(arTransactionId,null);
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(2)) );
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(3)));
                    arTransactionId = rs.getLong(4);
                    if (rs.wasNull()) artransaction.setDelToCustomerLink (null);
                    else artransaction.setDelToCustomerLink(new CustomerLink(arTransactionId, -1));

                    artransaction.setArtransactionDate(rs.getDate(5));
                    artransaction.setDebitCredit(rs.getString(6));
                    artransaction.setARTransactionType(
                                        new ARTransactionType(rs.getLong(7)) );
                    artransaction.setCurrency(new Currency(rs.getLong(8), false));
                    artransaction.setAmount(rs.getDouble(9));
                    arTransactionId = rs.getLong(10);
                    if (rs.wasNull()) artransaction.setRoute (null);
                    else artransaction.setRoute(new Route(arTransactionId, false));
                    artransaction.setPaymenttype(rs.getInt(11));
                    artransaction.setRemitIdentification(rs.getString(12));
                    artransaction.setInvoiceNumber (rs.getLong(13));
                    artransaction.setRemark(rs.getString(15));
                    arTransactionId = rs.getLong(17);
                    if (rs.wasNull()) artransaction.setRemitBatch (null);
                    else artransaction.setRemitBatch(new RemitBatch(arTransactionId, false));
                    arTransactionId = rs.getLong(19);
                    if (rs.wasNull()) artransaction.setInvoiceHeader (null);
                    else artransaction.setInvoiceHeader(new InvoiceHeader(arTransactionId, false));
                    artransaction.setSystemUserID(rs.getLong(20));
                    artransaction.setTimestamp(rs.getTimestamp(21));
                    // descriptions
                    ArrayList allDescriptions = new ArrayList();
                    allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(23)) );
                    artransaction.getARTransactionType().setAllDescriptions(allDescriptions);


                    if (artransaction.getDelToCustomerLink() != null) {
                        artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(24));
                        artransaction.getDelToCustomerLink().setName(rs.getString(25));
                    }
                    artransaction.getCurrency().setCode(rs.getString(26));
                    artransaction.getCurrency().setInvoiceAmountDecimals (rs.getInt(27));
                    if (artransaction.getRoute() != null)
                        artransaction.getRoute().setRouteNumber(rs.getInt(28));
                    artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(29));
                    artransaction.getBillToCustomerLinK().setName(rs.getString(30));
                    artransaction.setExportStatus(rs.getInt(31));
                    arTransactionId = rs.getLong(32);
                    if (rs.wasNull()) artransaction.setARBalance (null);
                    else artransaction.setARBalance(new ARBalance(arTransactionId, false));
                    arTransactionId = rs.getLong(33);
                    if (rs.wasNull()) artransaction.setParentARTransaction (null);
                    else artransaction.setParentARTransaction(new ARTransaction(arTransactionId, null));
                    artransaction.setCommissionCalculated("Y".equals(rs.getString(34)));

                    arTransactionId = rs.getLong(35);
                    if (!rs.wasNull()) {
                        InvoiceHeader h = new InvoiceHeader(arTransactionId, false);
                        arTransactionId = rs.getLong(36);
                        if(!rs.wasNull()) {
                            Cluster c = new Cluster(arTransactionId);
                            c.setCode(rs.getString(37));
                            h.setCluster(c);
                        }
                        artransaction.setInvoiceHeader(h);
                    } else {
                       artransaction.setInvoiceHeader(null);
                    }
                    artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(38)));
                    arTransactionId = rs.getLong(39);
                    if (rs.wasNull()) artransaction.setClientLink (null);
                    else artransaction.setClientLink(new ClientLink(arTransactionId, false));

                    if (artransaction.getInvoiceHeader() != null) {
                        arTransactionId = rs.getLong(40);
                        if (rs.wasNull()) artransaction.getInvoiceHeader().setInvoiceHeaderClient(null);
                        else {
                            artransaction.getInvoiceHeader().setInvoiceHeaderClient(new InvoiceHeaderClient(artransaction.getInvoiceHeader().getID(), false));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClient(new Client(arTransactionId, false));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setClientNumber(rs.getLong(41));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setName(rs.getString(42));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().setRoomNumber(rs.getString(43));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().setSendInvoiceTo(rs.getInt(44));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClientType(rs.getInt(45));
                            arTransactionId = rs.getLong(46);
                            if (rs.wasNull()) artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setBillingInfo (null);
                            else {
                                artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setBillingInfo(new ClientBillingInfo());
                                artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getBillingInfo().setDebtorNr(arTransactionId);
                            }
                        }
                    }
                    int idx=47;
                    // totalAmountExclVAT
                    if (artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setTotalAmountExclVAT(rs.getDouble(idx++));
                        artransaction.getInvoiceHeader().setPreBilledAmount(rs.getDouble(idx++));
                    } else { idx++; idx++; }
                    // delToMasterAccount
                    artransaction.setARTransactionExtendedInfo(new ARTransactionExtendedInfo(-1, false));
                    arTransactionId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        artransaction.getARTransactionExtendedInfo().setDelToMasterAccountNumber(rs.getLong(idx++));
                        artransaction.getARTransactionExtendedInfo().setDelToMasterAccountName(rs.getString(idx++));
                    } else { idx++; idx++; }
                    // businessUnit
                    if (artransaction.getBusinessUnit() == null) artransaction.setBusinessUnit(new BusinessUnit(-1, ""));
                    artransaction.getBusinessUnit().setCode(rs.getString(idx++));
                    artransaction.getBusinessUnit().setDescription(rs.getString(idx++));
                    // processBusinessUnit
                    artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++), ""));
                    artransaction.getProcessBusinessUnit().setCode(rs.getString(idx++));
                    artransaction.getProcessBusinessUnit().setDescription(rs.getString(idx++));
                    // delToChain
                    arTransactionId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        artransaction.getARTransactionExtendedInfo().setDelToChainCode(rs.getString(idx++));
                        artransaction.getARTransactionExtendedInfo().setDelToChainName(rs.getString(idx++));
                    } else { idx++; idx++; }
                    // commonCustomer
                    arTransactionId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        artransaction.getARTransactionExtendedInfo().setDelToCommonCustomerNumber(rs.getLong(idx++));
                        artransaction.getARTransactionExtendedInfo().setDelToCommonCustomerName(rs.getString(idx++));
                    } else { idx++; idx++; }
                    // payByCustomer
                    if (artransaction.getInvoiceHeader() != null) {
                        arTransactionId = rs.getLong(idx++);
                        if (!rs.wasNull()) {
                            artransaction.getInvoiceHeader().setPayByCustomer(new Customer(arTransactionId, 0));
                            artransaction.getInvoiceHeader().getPayByCustomer().setNumber(rs.getLong(idx++));
                            artransaction.getInvoiceHeader().getPayByCustomer().setName(rs.getString(idx++));
                        } else { idx++; idx++; }
                    } else { idx++; idx++; idx++; }
                    // discount:
                    if (artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setPaymentDiscount(rs.getDouble(idx++));
                        artransaction.getInvoiceHeader().setPaymentDiscountDays(rs.getInt(idx++));
                    } else { idx++; idx++; }
                    arTransactionId = rs.getLong(idx++);
                    if (rs.wasNull()) artransaction.setGlexport(null);
                    else artransaction.setGlexport(new GLExport(arTransactionId));
                    double paythisamount = rs.getDouble(idx++);
                    if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setPayThisAmount(paythisamount);
                    }
                    //InvoiceDate
                    Date invoiceDate = rs.getDate(idx++);
                    if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setInvoiceDate(invoiceDate);
                    }
                    //NetPaymentDays
                    int netPaymentDays = rs.getInt(idx++);
                    if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setNetPaymentDays(netPaymentDays);
                    }
                    // payment terms due date
                    Date dueDate = rs.getDate(idx++);
                    if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setPaymentTermsDueDate(dueDate);
                    }
                    artransaction.getProcessBusinessUnit().setPlant(new Plant());
                    artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                    artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));
                    artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
                    if (isCashApplication) {
                        long statementlineID = rs.getLong(idx++);
                        artransaction.setInvoiceInEarlyPaymentTerm((statementlineID==-1)?true:false);
                    }
                    artransaction.setOriginalArtransaction(rs.getLong(idx++));
                    artransaction.setLastApplyDate(rs.getDate(idx++));
                    artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
                    artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
                    artransaction.setExistcreditcardtransaction("Y".equalsIgnoreCase(rs.getString(idx++)));
                    artransaction.setCreditCardTransactionStatus(rs.getInt(idx++));
                    try {
                        lockAndGetUpdateInfo(trans, artransaction);
                    }
                    catch(ServerArchipelException e) {
                        // no db-lock recvd ...
                    }

                    if (tableRowHelper != null) {
                        result.add(tableRowHelper.mapObjectToRow(artransaction));
                        artransaction = null;
                    } else if (unapplied) {
                        if (artransaction.isIsOpen_YN()) {
                            result.add(artransaction);
                        }
                    } else {
                        result.add(artransaction);
                    }
            }

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            try {
                if (rs != null) rs.close ();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }
}
