package obvatia.dal.plant;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDLegalEntity;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * Repository that maps BusinessUnit to the BUSINESSUNIT table. The statement texts are fixed in
 * the constructor, and create() binds values by position, so the column order in CREATE, LOAD and
 * STORE has to stay the same as the bind order in create().
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {
    /**
     * Clears every activity row of one business unit in one statement.
     */
    private static final String REMOVEALL_BUSINESSUNITACTIVITIES = "delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?";
    /**
     * These filter fragments begin with "and" so they can be added after an existing where clause.
     * They assume the invoice-side table is aliased as a.
     */
    private static final String invoiceFilter1 = "and a.DOCUMENTTYPE=1";
    /**
     * This filter and consigFilter2 both match DOCUMENTTYPE 1. Only INVOICEFREQUENCYNUMBER
     * separates them: non-zero here, zero there. Both need INVOICEFREQUENCY in the FROM clause of
     * the query they join.
     */
    private static final String invoiceFilter2 = "and a.INVOICEFREQUENCY_ID=INVOICEFREQUENCY.INVOICEFREQUENCY_ID and INVOICEFREQUENCYNUMBER!=0";
    private static final String consigFilter1 = "and a.DOCUMENTTYPE=1";
    private static final String consigFilter2 = "and a.INVOICEFREQUENCY_ID=INVOICEFREQUENCY.INVOICEFREQUENCY_ID and INVOICEFREQUENCYNUMBER=0";
    private static final String statementFilter = "and a.DOCUMENTTYPE=2";
    private static final String clientInvoiceFilter = "and a.DOCUMENTTYPE=3";
    private IPDPlant pdPlant;
    private IPDRegion pdRegion;
    private IPDDivision pdDivision;
    private IPDBusinessUnitActivities pdBUActivities;
    private IPDStockRoomServicingBU pdStockRoomServicingBU;
    private IPDBankInstitution pdBankInstitution;
    private IPDLabelLayout pdLabelLayout;
    private IPDBusinessUnitInternalCalcInfo pdBusinessUnitInternalCalcInfo;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDLegalEntity pdLegalEntity;
    private IPDDialogFlexFields pdDialogFlexFields;
    private static final String INSERT_ORDELIVERBU 	= "insert into ORDELIVERBUSINESSUNIT( ORBUSINESSUNIT_ID, DELIVERTOBUSINESSUNIT_ID, SERVICEDAYS, ORPLANTDEPARTMENT_ID, SYSTEMUSER_ID,TIMESTAMP ) values (" + getParams(6) + ") ";
    /**
     * The first six parameters are the new values. The last two are the current key pair, so one
     * update can also move a row to a new business unit pair.
     */
    private static final String UPDATE_ORDELIVERBU 	= "update ORDELIVERBUSINESSUNIT set ORBUSINESSUNIT_ID=?, DELIVERTOBUSINESSUNIT_ID=?, SERVICEDAYS = ?, ORPLANTDEPARTMENT_ID =?,  SYSTEMUSER_ID = ?, TIMESTAMP = ? where ORBUSINESSUNIT_ID = ? and DELIVERTOBUSINESSUNIT_ID = ? ";
    private static final String REMOVE_ORDELIVERBU	= "delete from ORDELIVERBUSINESSUNIT where ORBUSINESSUNIT_ID=? and DELIVERTOBUSINESSUNIT_ID=? ";
    private static final String INSERT_SCRUTINYMINNOMINAL 	= "insert into SCRUTINYMINNOMINAL( BUSINESSUNIT_ID, DELIVERIESPERWEEK, MINIMUMNOMINAL ) values (" + getParams(3) + ") ";
    /**
     * Same pattern as UPDATE_ORDELIVERBU: three new values, then the old BUSINESSUNIT_ID and
     * DELIVERIESPERWEEK as the key.
     */
    private static final String UPDATE_SCRUTINYMINNOMINAL 	= "update SCRUTINYMINNOMINAL set BUSINESSUNIT_ID = ?, DELIVERIESPERWEEK = ?, MINIMUMNOMINAL = ? where BUSINESSUNIT_ID = ? and DELIVERIESPERWEEK = ? ";

    public PDBusinessUnit() {
        // CREATE lists 70 columns, matching getParams(70) and the 70 values bound in create().
        // Adding a column means changing this list, the placeholder count and the bind sequence
        // together.
        CREATE = "insert into BUSINESSUNIT (businessunit_id, code, description, packnotenumberprefix, division_id, region_id " +
                " , systemuser_id, timestamp, plant_id, weighingticketnumberprefix, consignmentnotenumberprefix, invoicenumberprefix " +
                " , statementnumberprefix, soilticketnumberprefix, remitbatchnumberprefix, contactmgrnumberprefix, workordernumberprefix, purchaseordernumberprefix " +
                " , packnotenumberlength, weighingticketnumberlength, consignmentnotenumberlength, invoicenumberlength, statementnumberlength, soilticketnumberlength " +
                " , remitbatchnumberlength, contactmgrnumberlength, workordernumberlength, purchaseordernumberlength, ilnnumber, statusbarcolor " +
                " , vatnumber, internalvatnumber, LABELLAYOUTOUTSCANACTSTOCK_ID,currentbatchno, clientdelnotenumberprefix, clientdelnotenumberlength " +
                " , CLIENTINVOICEPREFIX, CLIENTINVOICELENGTH, proteuslaundrycode, createContactCOG, contactCategory_id, followUpUser_id " +
                " , defaultbankinstitution_id " +
                " , PICKLISTNUMBERPREFIX, PICKLISTNUMBERLENGTH, ORSERVICINGBU " +
                " , ZIPPASSWORD, SFTPUSERNAME, SFTPPASSWORD, SFTPPRIMARYADDRESS, SFTPSECUNDARYADDRESS, MERCHANTID, WEBORDERNUMBERPREFIX, WEBORDERNUMBERLENGTH " +
                " , WOREFERENCENUMBERPREFIX, WOREFERENCENUMBERLENGTH,EXTINVOICESNUMBERPREFIX,EXTINVOICESNUMBERLENGTH, OLDPASSWORD, PASSWORDTIMESTAMP " +
                " , SHIPMENTLISTNUMBERPREFIX, SHIPMENTLISTNUMBERLENGTH, ORPLANTDEPARTMENT_ID, ORPRODUCTIONLABELLAYOUT_ID, " +
                " depositlocationorcontents, orcontentsreasoncode_id " +
                " , SENDINGEMAILADDRESS, RECIPIENTEMAILADDRESSNOERRORS, RECIPIENTEMAILADDRESSFAILED, LEGALENTITY_ID ";
        CREATE += ") values (" + getParams(70) + ")";

        LOAD = "select businessunit_id, code, description, packnotenumberprefix, division_id, region_id " +
                " , systemuser_id, timestamp, plant_id, weighingticketnumberprefix, consignmentnotenumberprefix, invoicenumberprefix " +
                " , statementnumberprefix, soilticketnumberprefix, remitbatchnumberprefix, contactmgrnumberprefix, workordernumberprefix, purchaseordernumberprefix " +
                " , packnotenumberlength, weighingticketnumberlength, consignmentnotenumberlength, invoicenumberlength, statementnumberlength, soilticketnumberlength " +
                " , remitbatchnumberlength, contactmgrnumberlength, workordernumberlength, purchaseordernumberlength, ilnnumber, statusbarcolor " +
                " , vatnumber, internalvatnumber, LABELLAYOUTOUTSCANACTSTOCK_ID, currentbatchno,  clientdelnotenumberprefix, clientdelnotenumberlength " +
                " , CLIENTINVOICEPREFIX, CLIENTINVOICELENGTH, proteuslaundrycode, createContactCOG, contactCategory_id, followUpUser_id" +
                " , defaultbankinstitution_id " +
                " , PICKLISTNUMBERPREFIX, PICKLISTNUMBERLENGTH, ORSERVICINGBU " +
                " , ZIPPASSWORD, SFTPUSERNAME, SFTPPASSWORD, SFTPPRIMARYADDRESS, SFTPSECUNDARYADDRESS, MERCHANTID, WEBORDERNUMBERPREFIX, WEBORDERNUMBERLENGTH " +
                " , WOREFERENCENUMBERPREFIX, WOREFERENCENUMBERLENGTH,EXTINVOICESNUMBERPREFIX,EXTINVOICESNUMBERLENGTH, OLDPASSWORD, PASSWORDTIMESTAMP, SHIPMENTLISTNUMBERPREFIX " +
                " , SHIPMENTLISTNUMBERLENGTH, ORPLANTDEPARTMENT_ID, ORPRODUCTIONLABELLAYOUT_ID, " +
                " depositlocationorcontents, orcontentsreasoncode_id " +
                " , SENDINGEMAILADDRESS, RECIPIENTEMAILADDRESSNOERRORS, RECIPIENTEMAILADDRESSFAILED, LEGALENTITY_ID from BUSINESSUNIT where businessunit_id = ? ";

        // STORE sets the same 70 columns in the same order, including businessunit_id itself. The
        // key in the where clause is parameter 71.
        STORE = "update BUSINESSUNIT set businessunit_id = ?, code = ?, description = ?, packnotenumberprefix = ?, division_id = ?, " +
                " \tregion_id = ?, systemuser_id = ?, timestamp = ?, plant_id = ?, weighingticketnumberprefix = ?, consignmentnotenumberprefix = ?, " +
                " \tinvoicenumberprefix = ?, statementnumberprefix = ?, soilticketnumberprefix = ?, remitbatchnumberprefix = ?, contactmgrnumberprefix = ?, workordernumberprefix = ?, " +
                " \tpurchaseordernumberprefix = ?, packnotenumberlength = ?, weighingticketnumberlength = ?, consignmentnotenumberlength = ?, invoicenumberlength = ?, statementnumberlength = ?, " +
                " \tsoilticketnumberlength = ?, remitbatchnumberlength = ?, contactmgrnumberlength = ?, workordernumberlength = ?, purchaseordernumberlength = ?, ilnnumber = ?, " +
                " \tstatusbarcolor = ?, vatnumber = ?, internalvatnumber = ?, LABELLAYOUTOUTSCANACTSTOCK_ID = ?, currentbatchno = ?, " +
                " \tclientdelnotenumberprefix = ?, clientdelnotenumberlength = ? " +
                " , CLIENTINVOICEPREFIX = ?, CLIENTINVOICELENGTH = ?, proteuslaundrycode = ?, createContactCOG = ?, contactCategory_id = ?, followUpUser_id = ?, defaultbankinstitution_id = ? " +
                " , PICKLISTNUMBERPREFIX = ?, PICKLISTNUMBERLENGTH = ?, ORSERVICINGBU = ? " +
                " , ZIPPASSWORD = ?, SFTPUSERNAME = ?, SFTPPASSWORD = ?, SFTPPRIMARYADDRESS = ?, SFTPSECUNDARYADDRESS = ?, MERCHANTID = ?, WEBORDERNUMBERPREFIX = ?, WEBORDERNUMBERLENGTH = ? " +
                " , WOREFERENCENUMBERPREFIX = ?, WOREFERENCENUMBERLENGTH = ?, EXTINVOICESNUMBERPREFIX = ?, EXTINVOICESNUMBERLENGTH = ?, OLDPASSWORD = ?, PASSWORDTIMESTAMP = ?, SHIPMENTLISTNUMBERPREFIX = ? " +
                "  ,  SHIPMENTLISTNUMBERLENGTH = ?, ORPLANTDEPARTMENT_ID = ?  ,  ORPRODUCTIONLABELLAYOUT_ID = ?,  depositlocationorcontents = ?, orcontentsreasoncode_id = ? " +
                "  ," +
                " SENDINGEMAILADDRESS = ?, RECIPIENTEMAILADDRESSNOERRORS = ? ," +
                " RECIPIENTEMAILADDRESSFAILED = ?, LEGALENTITY_ID = ? " +
                " where businessunit_id = ?";

        REMOVE = "delete from BUSINESSUNIT where businessunit_id = ?";
    }

    @Override
    public long getPlantIdForBusinessUnitId(Transaction trans, long businessUnitId) throws ServerArchipelException {
        long plantId = -1;
        if (businessUnitId <= 0) {
            return plantId;
        }

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The connection comes from trans and is left open here. Only the statement and result
            // set are closed.
            con = trans.getConnection();
            String sqlStatement = "select plant_id from businessunit where businessunit_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, businessUnitId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                plantId = rs.getLong(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally{
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return plantId;
    }

    @Override
    protected void actionsBeforeCreatePO(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        // The note-number prefix check runs before the insert, against the same transaction.
        checkBUNoteNumberPrefix(trans, obj);
    }

    @Override
    public long create(Connection conn, PreparedStatement stmt, BusinessUnit obj, long sysUserID) throws Exception {
        BusinessUnit bu = obj;
        long id = 0;
        int ndx = 1;
        // The id is reserved before any binding because it is both the first column and the return
        // value.
        id = getTableNextID(conn, "BUSINESSUNIT");
        stmt.setLong(ndx++, id);
        stmt.setString(ndx++, bu.getCode());
        stmt.setString(ndx++, bu.getDescription());
        stmt.setString(ndx++, bu.getPackNoteNumberPrefix());
        // Division, region and plant are dereferenced without a null check, so all three must be
        // set before calling.
        stmt.setLong(ndx++, bu.getDivision().getID());
        stmt.setLong(ndx++, bu.getRegion().getID());
        stmt.setLong(ndx++, sysUserID);
        // The row timestamp comes from the server clock at insert time, not from the object.
        stmt.setTimestamp(ndx++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(ndx++, bu.getPlant().getID());

        // For these nine prefixes, null and the empty string are both stored as NULL. Prefix
        // columns further down are passed through unchanged, so an empty string stays empty there.
        if (bu.getWeighingTicketNumberPrefix() != null && !bu.getWeighingTicketNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getWeighingTicketNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        if (bu.getConsignmentNoteNumberPrefix() != null && !bu.getConsignmentNoteNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getConsignmentNoteNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        if (bu.getInvoiceNumberPrefix() != null && !bu.getInvoiceNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getInvoiceNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        if (bu.getStatementNumberPrefix() != null && !bu.getStatementNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getStatementNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        if (bu.getSoilTicketNumberPrefix() != null && !bu.getSoilTicketNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getSoilTicketNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        if (bu.getRemitBatchNumberPrefix() != null && !bu.getRemitBatchNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getRemitBatchNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        if (bu.getContactMgrNumberPrefix() != null && !bu.getContactMgrNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getContactMgrNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        if (bu.getWorkOrderNumberPrefix() != null && !bu.getWorkOrderNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getWorkOrderNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        if (bu.getPurchaseOrderNumberPrefix() != null && !bu.getPurchaseOrderNumberPrefix().equals("")) {
            stmt.setString(ndx++, bu.getPurchaseOrderNumberPrefix());
        } else {
            stmt.setNull(ndx++, Types.VARCHAR); // NULL
        }
        // Lengths are bound as bytes, so each one must fit in -128..127.
        stmt.setByte(ndx++, bu.getPackNoteNumberLength());
        stmt.setByte(ndx++, bu.getWeighingTicketNumberLength());
        stmt.setByte(ndx++, bu.getConsignmentNoteNumberLength());
        stmt.setByte(ndx++, bu.getInvoiceNumberLength());
        stmt.setByte(ndx++, bu.getStatementNumberLength());
        stmt.setByte(ndx++, bu.getSoilTicketNumberLength());
        stmt.setByte(ndx++, bu.getRemitBatchNumberLength());
        stmt.setByte(ndx++, bu.getContactMgrNumberLength());
        stmt.setByte(ndx++, bu.getWorkOrderNumberLength());
        stmt.setByte(ndx++, bu.getPurchaseOrderNumberLength());
        // ILN number and merchant id are stored as plain longs, so 0 is written as 0, not NULL.
        stmt.setLong(ndx++, bu.getILNNumber());
        stmt.setString(ndx++, bu.getStatusBarColor());

        stmt.setString(ndx++, bu.getVatNumber());
        stmt.setString(ndx++, bu.getInternalVatNumber());

        // Optional references are stored as NULL when absent. Otherwise the row stores the
        // referenced object's id.
        if (bu.getLabelLayoutActiveStock() != null) {
            stmt.setLong(ndx++, bu.getLabelLayoutActiveStock().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC); // NULL
        }

        stmt.setString(ndx++, bu.getCurrentBatchNo());

        stmt.setString(ndx++, bu.getClientDelNoteNumberPrefix());
        stmt.setByte(ndx++, bu.getClientDelNoteNumberLength());
        stmt.setString(ndx++, bu.getClientInvoiceNumberPrefix());
        stmt.setByte(ndx++, bu.getClientInvoiceNumberLength());
        stmt.setString(ndx++, bu.getProteusLaundryCode());
        stmt.setInt(ndx++, bu.getCreateContactCOG());

        if (bu.getContactCategory() != null) {
            stmt.setLong(ndx++, bu.getContactCategory().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC); // NULL
        }

        if (bu.getFollowUpUser() != null) {
            stmt.setLong(ndx++, bu.getFollowUpUser().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC); // NULL
        }

        if (bu.getDefaultBankInstitution() != null) {
            stmt.setLong(ndx++, bu.getDefaultBankInstitution().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC); // NULL
        }

        stmt.setString(ndx++, bu.getPickListNumberPrefix());
        stmt.setByte(ndx++, bu.getPickListNumberLength());

        // The flag is stored as 1 or 0.
        stmt.setInt(ndx++, bu.isOrServicingBU() ? 1 : 0);

        // These five columns and OLDPASSWORD store the output of ABSCripto.encryptPassword, not
        // the object's values.
        stmt.setString(ndx++, ABSCripto.encryptPassword(bu.getZipPassword()));
        stmt.setString(ndx++, ABSCripto.encryptPassword(bu.getSftpUsername()));
        stmt.setString(ndx++, ABSCripto.encryptPassword(bu.getSftpPassword()));
        stmt.setString(ndx++, ABSCripto.encryptPassword(bu.getSftpPrimaryAddress()));
        stmt.setString(ndx++, ABSCripto.encryptPassword(bu.getSftpSecundaryAddress()));
        stmt.setLong(ndx++, bu.getMerchantId());
        stmt.setString(ndx++, bu.getWebOrderNumberPrefix());
        stmt.setByte(ndx++, bu.getWebOrderNumberLength());
        stmt.setString(ndx++, bu.getWorkOrderReferencePrefix());
        stmt.setByte(ndx++, bu.getWorkOrderReferenceLength());
        stmt.setString(ndx++, bu.getExtInvoicesNumberPrefix());
        stmt.setByte(ndx++, bu.getExtInvoicesNumberLength());
        stmt.setString(ndx++, ABSCripto.encryptPassword(bu.getOldPassword()));
        if (bu.getPasswordTimestamp() != null) {
            stmt.setTimestamp(ndx++, bu.getPasswordTimestamp());
        } else {
            stmt.setNull(ndx++, Types.TIMESTAMP); // NULL
        }

        stmt.setString(ndx++, bu.getShipmentListNumberPrefix());
        stmt.setByte(ndx++, bu.getShipmentListNumberLength());

        if (bu.getOrPlantDepartment() != null) {
            stmt.setLong(ndx++, bu.getOrPlantDepartment().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC);
        }

        if (bu.getOrProductionLabelLayout() != null) {
            stmt.setLong(ndx++, bu.getOrProductionLabelLayout().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC);
        }

        stmt.setString(ndx++, bu.getDepositLocationORContents());
        // A reason id of zero or below counts as unset and is stored as NULL, so 0 never reaches
        // the column.
        if (bu.getORContentsReasonID() > 0) {
            stmt.setLong(ndx++, bu.getORContentsReasonID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC);
        }

        stmt.setString(ndx++, bu.getSendingEmailAddress());
        stmt.setString(ndx++, bu.getRecipientEmailAddressNoErros());
        stmt.setString(ndx++, bu.getRecipientEmailAddressFailed());

        if (bu.getLegalEntity() != null) {
            stmt.setLong(ndx++, bu.getLegalEntity().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC);
        }
        // The statement comes from the caller, which also keeps ownership of it. Only the id is
        // handed back.
        stmt.execute();
        
        return id;
    }
}
