/*
 * Persists business units: it maps BusinessUnit objects to the BUSINESSUNIT table and its child
 * tables, and creates, reads and removes per-unit number sequences named SEQ_<kind>_<unit code>.
 * The inherited PersistenceDelegate flow runs the CREATE, LOAD, STORE and REMOVE statements built
 * in the constructor through create, loadInfo and store. Around these it calls the
 * actionsBefore/After hooks here, which write activities, stockrooms, OR deliver-to links,
 * scrutiny nominals and flex fields on the same Transaction. loadDetails adds related objects and
 * sequence figures, read from USER_SEQUENCES on Oracle or the MSSQL_SEQUENCE table otherwise.
 */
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
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.Region;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import obvatia.bl.delivery.ScrutinyMinNominal;
import obvatia.bl.session.AppServer;
import obvatia.util.SelectionCriteria;
import obvatia.bl.DescriptionObject;
import java.sql.CallableStatement;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import java.text.SimpleDateFormat;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnitsPerColor;
import obvatia.bl.product.Color;
import java.sql.Date;


@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {
    /**
     * Deletes every activity row of one unit; its single placeholder takes the unit id.
     * removeBusinessUnitActivities runs the same text written out inline.
     */
    private static final String REMOVEALL_BUSINESSUNITACTIVITIES = "delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?";
    /**
     * Filters appended after the unit-column condition in getLastNoteNumber, so each starts with
     * "and". Invoices and consignment notes are both DOCUMENTTYPE 1 and differ only by the invoice
     * frequency number, non-zero versus zero. That test needs INVOICEFREQUENCY passed as the extra
     * joined table. loadDetails writes the same conditions out inline.
     */
    private static final String invoiceFilter1 = "and a.DOCUMENTTYPE=1";
    private static final String invoiceFilter2 = "and a.INVOICEFREQUENCY_ID=INVOICEFREQUENCY.INVOICEFREQUENCY_ID and INVOICEFREQUENCYNUMBER!=0";
    private static final String consigFilter1 = "and a.DOCUMENTTYPE=1";
    private static final String consigFilter2 = "and a.INVOICEFREQUENCY_ID=INVOICEFREQUENCY.INVOICEFREQUENCY_ID and INVOICEFREQUENCYNUMBER=0";
    /**
     * DOCUMENTTYPE 2 is the filter loadDetails uses for statement numbers and 3 the one it uses
     * for client invoice numbers, both in INVOICEHEADER.
     */
    private static final String statementFilter = "and a.DOCUMENTTYPE=2";
    private static final String clientInvoiceFilter = "and a.DOCUMENTTYPE=3";
    /**
     * Delegates for related objects. loadDetails reads through them, and the after-create and
     * after-store hooks write child rows through pdBUActivities, pdStockRoomServicingBU and
     * pdDialogFlexFields.
     */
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
    /**
     * insertUpdateORDeliverToBU binds the six values in this column order. Service days and the OR
     * plant department are the only non-key data; user id and time are stamped on each write.
     */
    private static final String INSERT_ORDELIVERBU 	= "insert into ORDELIVERBUSINESSUNIT( ORBUSINESSUNIT_ID, DELIVERTOBUSINESSUNIT_ID, SERVICEDAYS, ORPLANTDEPARTMENT_ID, SYSTEMUSER_ID,TIMESTAMP ) values (" + getParams(6) + ") ";
    /**
     * Its first six placeholders mirror the insert's column order, so both statements share one
     * binding sequence. The last two repeat the key pair, so an update rewrites the key columns
     * with their own values and changes only service days, department, user and time.
     */
    private static final String UPDATE_ORDELIVERBU 	= "update ORDELIVERBUSINESSUNIT set ORBUSINESSUNIT_ID=?, DELIVERTOBUSINESSUNIT_ID=?, SERVICEDAYS = ?, ORPLANTDEPARTMENT_ID =?,  SYSTEMUSER_ID = ?, TIMESTAMP = ? where ORBUSINESSUNIT_ID = ? and DELIVERTOBUSINESSUNIT_ID = ? ";
    private static final String REMOVE_ORDELIVERBU	= "delete from ORDELIVERBUSINESSUNIT where ORBUSINESSUNIT_ID=? and DELIVERTOBUSINESSUNIT_ID=? ";
    /**
     * Scrutiny rows are keyed by unit and deliveries per week. The update binds the same three
     * values first and then the key pair, so it can only change MINIMUMNOMINAL of a row that
     * already has that pair.
     */
    private static final String INSERT_SCRUTINYMINNOMINAL 	= "insert into SCRUTINYMINNOMINAL( BUSINESSUNIT_ID, DELIVERIESPERWEEK, MINIMUMNOMINAL ) values (" + getParams(3) + ") ";
    private static final String UPDATE_SCRUTINYMINNOMINAL 	= "update SCRUTINYMINNOMINAL set BUSINESSUNIT_ID = ?, DELIVERIESPERWEEK = ?, MINIMUMNOMINAL = ? where BUSINESSUNIT_ID = ? and DELIVERIESPERWEEK = ? ";

    /**
     * Builds the four statements the inherited flow runs. CREATE lists 70 columns, LOAD reads the
     * same 70 filtered by id, and STORE sets 70 columns plus a trailing id in the where clause.
     * create, loadInfo and store bind or read them by a running index in exactly this order, so a
     * new column must go at the same position in all three lists and all three methods.
     */
    public PDBusinessUnit() {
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
        // getParams(70) gives one placeholder per listed column, so the count has to follow the
        // column list above.
        CREATE += ") values (" + getParams(70) + ")";

        // loadInfo binds the id as the only parameter and starts reading at column 2, because
        // column 1 is the id it already holds.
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

        // The first assignment sets businessunit_id to itself, so store binds 71 values: the 70
        // column values and then the id again for the where clause.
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

    /**
     * Returns -1 without running a query when the id is zero or below, and also when no row
     * matches. A NULL plant_id comes back as 0, because getLong maps SQL NULL to 0.
     */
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
            con = trans.getConnection();
            String sqlStatement = "select plant_id from businessunit where businessunit_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, businessUnitId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                plantId = rs.getLong(1);
            }
        } catch (Exception ex) {
            // Errors go to ExceptionHandlerServer.handle; if that returns, the method goes on to
            // return the current plantId.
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

    /**
     * Checks that none of the unit's document-number prefixes is already held by another unit in
     * the same column. actionsBeforeStorePO runs the same check.
     */
    @Override
    protected void actionsBeforeCreatePO(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        checkBUNoteNumberPrefix(trans, obj);
    }

    /**
     * Draws a new id, binds all 70 CREATE values in column order and executes, then returns the id
     * as the new row's key. Division, region and plant must be set, because their ids are read
     * without a null check.
     */
    @Override
    public long create(Connection conn, PreparedStatement stmt, BusinessUnit obj, long sysUserID) throws Exception {
        BusinessUnit bu = obj;
        long id = 0;
        int ndx = 1;
        // The id is drawn before any binding because it is both the first parameter and the return
        // value.
        id = getTableNextID(conn, "BUSINESSUNIT");
        stmt.setLong(ndx++, id);
        stmt.setString(ndx++, bu.getCode());
        stmt.setString(ndx++, bu.getDescription());
        stmt.setString(ndx++, bu.getPackNoteNumberPrefix());
        stmt.setLong(ndx++, bu.getDivision().getID());
        stmt.setLong(ndx++, bu.getRegion().getID());
        stmt.setLong(ndx++, sysUserID);
        // Creation time comes from the server clock; the object's own timestamp is not used.
        stmt.setTimestamp(ndx++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(ndx++, bu.getPlant().getID());

        // Nine prefixes, from weighing ticket to purchase order, are written as NULL when null or
        // empty. The pack-note, client and later prefixes are bound as given here, and store binds
        // all of them as given.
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
        // Lengths are byte values; each one pairs with the prefix of the same document kind.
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
        stmt.setLong(ndx++, bu.getILNNumber());
        stmt.setString(ndx++, bu.getStatusBarColor());

        stmt.setString(ndx++, bu.getVatNumber());
        stmt.setString(ndx++, bu.getInternalVatNumber());

        // Absent optional references are written as NULL, so the foreign key columns stay empty
        // instead of holding an id of 0. loadInfo turns the NULL back into a null reference
        // through wasNull.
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

        // The boolean flag is stored as 1 or 0, and the read side treats only 1 as true.
        stmt.setInt(ndx++, bu.isOrServicingBU() ? 1 : 0);

        // These five strings and OLDPASSWORD pass through ABSCripto.encryptPassword, so the
        // columns hold the encrypted form. loadInfo and getCollectionPerSystemUser reverse it with
        // decryptPassword, and changePasswordForSFTPAccount writes the same form.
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
        // A missing password time stamp is written as SQL NULL typed as TIMESTAMP.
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
        // A reason id of 0 or below is written as NULL. On reading, getLong turns that NULL back
        // into 0, so the value round-trips unchanged.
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
        // execute is used rather than executeUpdate, so the number of inserted rows is not checked
        // here.
        stmt.execute();
        
        return id;
    }

    /**
     * Writes child data after the unit row is updated, in this order: activities, stockrooms, OR
     * deliver-to links and scrutiny nominals when those modules are installed, then flex fields.
     * Every step runs on the same Transaction as the unit row.
     */
    @Override
    protected void actionsAfterStorePO(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        pdBUActivities.storeAll(trans, obj.getID(), obj.getAllActivities());

        // Stockrooms: updated entries are removed and inserted again
        ArrayList stockrooms = obj.getAllStockrooms();
        if (stockrooms != null) {
            Iterator it = stockrooms.iterator();
            while (it.hasNext()) {
                StockRoomServicingBU sr = (StockRoomServicingBU) it.next();
                // A stockroom flagged 'U' has its old row deleted by unit and stockroom id and is
                // re-flagged 'I', so the storeAll that follows receives it as a new entry. Rows
                // with other flags pass through unchanged.
                if (sr.getDbFlag() == 'U') {
                    sr.setDbFlag('I');
                    pdStockRoomServicingBU.remove(trans, obj.getID(), sr.getID());
                }
            }
            pdStockRoomServicingBU.storeAll(trans, obj.getID(), stockrooms);
        }

        // OR stuff
        if (hasORS()) {
            storeAllORDeliverToBU(trans, obj);
        }

        // SCRUTINY stuff
        if (hasSCRUTINY()) {
            // With insert set to false, each scrutiny entry runs the UPDATE keyed by unit and
            // deliveries per week, so only MINIMUMNOMINAL of matching rows changes.
            createScrutinyNominalBU(trans, obj, false);
        }

        if (hasFlexFields()) {
            //Creating the dialog fields
            long dialogID = HelperService.getIDByCode(trans, "DIALOGS", "CODE", "DIALOG_ID", "BusinessUnit");
            pdDialogFlexFields.removeAll(trans, obj.getID(), dialogID);
            Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator();
            while (it.hasNext()) {

                DialogFlexFields dff = it.next();
                dff.setDialog(new Dialogs(dialogID));
                dff.setEntityID(obj.getID());
                dff.setDbFlag('I');
            }
            pdDialogFlexFields.storeAll(trans, obj.getID(), obj.getAllDialogFlexFields());
        }
    }

    /**
     * checkBUNoteNumberPrefix adds "businessunit_id != ?" when the id is positive, so on store the
     * unit's own current prefixes do not count as clashes.
     */
    @Override
    protected void actionsBeforeStorePO(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        //Runs the same preparation as before a create.
        actionsBeforeCreatePO(trans, obj);
    }

    /**
     * Binds the 70 STORE values in the same order as create, then the id for the where clause.
     * Unlike create, the nine optional prefixes go in as they are. The row must already exist:
     * zero updated rows raise an SQLException whose vendor code is
     * ExceptionHandlerServer.NO_DATA_FOUND.
     */
    @Override
    public void store(Connection conn, PreparedStatement stmt, BusinessUnit obj, long sysUserID) throws Exception {

        BusinessUnit bu = obj;
        int ndx = 1;
        stmt.setLong(ndx++, bu.getID());
        stmt.setString(ndx++, bu.getCode());
        stmt.setString(ndx++, bu.getDescription());
        stmt.setString(ndx++, bu.getPackNoteNumberPrefix());
        stmt.setLong(ndx++, bu.getDivision().getID());
        stmt.setLong(ndx++, bu.getRegion().getID());
        // User and time stamp come from the caller and the server clock on every store; they are
        // not copied from the object.
        stmt.setLong(ndx++, sysUserID);
        stmt.setTimestamp(ndx++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(ndx++, bu.getPlant().getID());
        stmt.setString(ndx++, bu.getWeighingTicketNumberPrefix());
        stmt.setString(ndx++, bu.getConsignmentNoteNumberPrefix());
        stmt.setString(ndx++, bu.getInvoiceNumberPrefix());
        stmt.setString(ndx++, bu.getStatementNumberPrefix());
        stmt.setString(ndx++, bu.getSoilTicketNumberPrefix());
        stmt.setString(ndx++, bu.getRemitBatchNumberPrefix());
        stmt.setString(ndx++, bu.getContactMgrNumberPrefix());
        stmt.setString(ndx++, bu.getWorkOrderNumberPrefix());
        stmt.setString(ndx++, bu.getPurchaseOrderNumberPrefix());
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
        stmt.setLong(ndx++, bu.getILNNumber());
        stmt.setString(ndx++, bu.getStatusBarColor());
        stmt.setString(ndx++, bu.getVatNumber());
        stmt.setString(ndx++, bu.getInternalVatNumber());
        if (bu.getLabelLayoutActiveStock() != null) {
            stmt.setLong(ndx++, bu.getLabelLayoutActiveStock().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC);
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
            stmt.setNull(ndx++, Types.NUMERIC);
        }
        if (bu.getFollowUpUser() != null) {
            stmt.setLong(ndx++, bu.getFollowUpUser().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC);
        }
        if (bu.getDefaultBankInstitution() != null) {
            stmt.setLong(ndx++, bu.getDefaultBankInstitution().getID());
        } else {
            stmt.setNull(ndx++, Types.NUMERIC);
        }
        stmt.setString(ndx++, bu.getPickListNumberPrefix());
        stmt.setByte(ndx++, bu.getPickListNumberLength());
        stmt.setInt(ndx++, (bu.isOrServicingBU()) ? 1 : 0);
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
            stmt.setNull(ndx++, Types.TIMESTAMP);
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
        // Parameter 71, the id for the where clause; it has the same value as parameter 1.
        stmt.setLong(ndx++, obj.getID());

        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    /**
     * Writes the child rows of a new unit using its fresh id. Activities and stockrooms go first,
     * then OR links, scrutiny nominals and flex fields, depending on which modules are installed.
     */
    @Override
    protected void actionsAfterCreatePO(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        pdBUActivities.storeAll(trans, obj.getID(), obj.getAllActivities());
        pdStockRoomServicingBU.storeAll(trans, obj.getID(), obj.getAllStockrooms());

        // For a new OR servicing unit, the listed deliver-to links are stored first, then one
        // extra row links the unit to itself with 1 service day and no plant department. Because
        // the list is stored first, the self-link delete it performs on an empty list runs before
        // the self link is inserted.
        if (hasORS() && obj.isOrServicingBU()) {
            storeAllORDeliverToBU(trans, obj);
            ORDeliverBusinessUnit orbu = new ORDeliverBusinessUnit();
            orbu.setDeliverToBU(obj);
            orbu.setServiceDays(1);
            insertUpdateORDeliverToBU(trans, orbu, obj.getID(), true);
        }

        // SCRUTINY stuff
        if (hasSCRUTINY()) {
            // With insert set to true, each scrutiny entry first receives the new unit id, which
            // the object did not have before create.
            createScrutinyNominalBU(trans, obj, true);
        }

        if (hasFlexFields()) {
            //Creating the dialog fields
            long dialogID = HelperService.getIDByCode(trans, "DIALOGS", "CODE", "DIALOG_ID", "BusinessUnit");
            pdDialogFlexFields.removeAll(trans, obj.getID(), dialogID);
            Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator();
            while (it.hasNext()) {

                DialogFlexFields dff = it.next();
                dff.setDialog(new Dialogs(dialogID));
                dff.setEntityID(obj.getID());
                dff.setDbFlag('I');
            }
            pdDialogFlexFields.storeAll(trans, obj.getID(), obj.getAllDialogFlexFields());
        }
    }

    /**
     * Fills the object from the LOAD row, reading by a running index in LOAD's column order. No
     * row raises SQLException with vendor code NO_DATA_FOUND. The statement belongs to the caller;
     * only the result set is closed here.
     */
    @Override
    public void loadInfo(Connection conn, PreparedStatement stmt, BusinessUnit obj) throws Exception {

        BusinessUnit bu = obj;
        int ndx = 1;

        stmt.setLong(ndx++, bu.getID());

        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                ndx = 2;
                bu.setCode(rs.getString(ndx++));
                bu.setDescription(rs.getString(ndx++));
                bu.setPackNoteNumberPrefix(rs.getString(ndx++));
                // Division, region and plant become shells that hold only the id; loadDetails
                // fills them later.
                Division div = new Division(rs.getLong(ndx++));
                bu.setDivision(div);
                Region reg = new Region(rs.getLong(ndx++));
                bu.setRegion(reg);
                bu.setSystemUserID(rs.getLong(ndx++));
                bu.setTimestamp(rs.getTimestamp(ndx++));
                Plant plant = new Plant(rs.getLong(ndx++));
                bu.setPlant(plant);
                bu.setWeighingTicketNumberPrefix(rs.getString(ndx++));
                bu.setConsignmentNoteNumberPrefix(rs.getString(ndx++));
                bu.setInvoiceNumberPrefix(rs.getString(ndx++));
                bu.setStatementNumberPrefix(rs.getString(ndx++));
                bu.setSoilTicketNumberPrefix(rs.getString(ndx++));
                bu.setRemitBatchNumberPrefix(rs.getString(ndx++));
                bu.setContactMgrNumberPrefix(rs.getString(ndx++));
                bu.setWorkOrderNumberPrefix(rs.getString(ndx++));
                bu.setPurchaseOrderNumberPrefix(rs.getString(ndx++));
                bu.setPackNoteNumberLength(rs.getByte(ndx++));
                bu.setWeighingTicketNumberLength(rs.getByte(ndx++));
                bu.setConsignmentNoteNumberLength(rs.getByte(ndx++));
                bu.setInvoiceNumberLength(rs.getByte(ndx++));
                bu.setStatementNumberLength(rs.getByte(ndx++));
                bu.setSoilTicketNumberLength(rs.getByte(ndx++));
                bu.setRemitBatchNumberLength(rs.getByte(ndx++));
                bu.setContactMgrNumberLength(rs.getByte(ndx++));
                bu.setWorkOrderNumberLength(rs.getByte(ndx++));
                bu.setPurchaseOrderNumberLength(rs.getByte(ndx++));
                bu.setILNNumber(rs.getLong(ndx++));
                bu.setStatusBarColor(rs.getString(ndx++));
                bu.setVatNumber(rs.getString(ndx++));
                bu.setInternalVatNumber(rs.getString(ndx++));
                // Nullable references are built from getLong first and replaced by null when
                // wasNull reports SQL NULL. wasNull refers to the most recent read, so it must
                // directly follow its getLong. Example: a NULL LABELLAYOUTOUTSCANACTSTOCK_ID reads
                // as 0, wasNull is true, and LabelLayout(0) is replaced by null.
                bu.setLabelLayoutActiveStock(new LabelLayout(rs.getLong(ndx++)));
                if (rs.wasNull()) {
                    bu.setLabelLayoutActiveStock(null);
                }
                bu.setCurrentBatchNo(rs.getString(ndx++));
                bu.setClientDelNoteNumberPrefix(rs.getString(ndx++));
                bu.setClientDelNoteNumberLength(rs.getByte(ndx++));
                bu.setClientInvoiceNumberPrefix(rs.getString(ndx++));
                bu.setClientInvoiceNumberLength(rs.getByte(ndx++));
                bu.setProteusLaundryCode(rs.getString(ndx++));
                bu.setCreateContactCOG(rs.getInt(ndx++));
                bu.setContactCategory(new ContactCategory(rs.getLong(ndx++)));
                if (rs.wasNull()) {
                    bu.setContactCategory(null);
                }
                bu.setFollowUpUser(new SysUserProfile(rs.getLong(ndx++)));
                if (rs.wasNull()) {
                    bu.setFollowUpUser(null);
                }
                bu.setDefaultBankInstitution(new BankInstitution(rs.getLong(ndx++)));
                if (rs.wasNull()) {
                    bu.setDefaultBankInstitution(null);
                }
                bu.setPickListNumberPrefix(rs.getString(ndx++));
                bu.setPickListNumberLength(rs.getByte(ndx++));
                bu.setOrServicingBU(rs.getInt(ndx++) == 1);
                // Decryption mirrors the encryptPassword calls in create and store for the same
                // six columns.
                bu.setZipPassword(ABSCripto.decryptPassword(rs.getString(ndx++)));
                bu.setSftpUsername(ABSCripto.decryptPassword(rs.getString(ndx++)));
                bu.setSftpPassword(ABSCripto.decryptPassword(rs.getString(ndx++)));
                bu.setSftpPrimaryAddress(ABSCripto.decryptPassword(rs.getString(ndx++)));
                bu.setSftpSecundaryAddress(ABSCripto.decryptPassword(rs.getString(ndx++)));
                bu.setMerchantId(rs.getLong(ndx++));
                bu.setWebOrderNumberPrefix(rs.getString(ndx++));
                bu.setWebOrderNumberLength(rs.getByte(ndx++));
                bu.setWorkOrderReferencePrefix(rs.getString(ndx++));
                bu.setWorkOrderReferenceLength(rs.getByte(ndx++));
                bu.setExtInvoicesNumberPrefix(rs.getString(ndx++));
                bu.setExtInvoicesNumberLength(rs.getByte(ndx++));
                bu.setOldPassword(ABSCripto.decryptPassword(rs.getString(ndx++)));
                bu.setPasswordTimestamp(rs.getTimestamp(ndx++));
                bu.setShipmentListNumberPrefix(rs.getString(ndx++));
                bu.setShipmentListNumberLength(rs.getByte(ndx++));
                // Here the id is read first and the object is built only when the column was not
                // NULL. The result is the same as the build-then-clear pattern above.
                long id = rs.getLong(ndx++);
                if (!rs.wasNull()) {
                    bu.setOrPlantDepartment(new PlantDepartment(id));
                } else {
                    bu.setOrPlantDepartment(null);
                }
                id = rs.getLong(ndx++);
                if (!rs.wasNull()) {
                    bu.setOrProductionLabelLayout(new LabelLayout(id));
                } else {
                    bu.setOrProductionLabelLayout(null);
                }
                bu.setDepositLocationORContents(rs.getString(ndx++));
                // A NULL reason id reads as 0, which create and store write back as NULL.
                bu.setORContentsReasonID(rs.getLong(ndx++));
                bu.setSendingEmailAddress(rs.getString(ndx++));
                bu.setRecipientEmailAddressNoErros(rs.getString(ndx++));
                bu.setRecipientEmailAddressFailed(rs.getString(ndx++));
                id = rs.getLong(ndx++);
                if (!rs.wasNull()) {
                    bu.setLegalEntity(new LegalEntity(id));
                } else {
                    bu.setLegalEntity(null);
                }
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Loads only the unit row and its plant, without the children or sequence figures that
     * loadDetails adds.
     */
    @Override
    public void loadInfoForPrintQueue(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        BusinessUnit bu = obj;
        // Business Unit
        loadInfo(trans, bu);

        // Plant
        pdPlant.loadInfo(trans, bu.getPlant());
    }

    /**
     * Assumes loadInfo has already run, because division, region and plant are dereferenced
     * without null checks. Adds related objects, child lists and, for seventeen document kinds,
     * the last used number, the width of the sequence range and the next number. On a database
     * that is neither MSSQL nor Oracle, those numeric fields keep their previous values.
     */
    @Override
    public void loadDetails(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        BusinessUnit bu = obj;

        pdDivision.loadInfo(trans, bu.getDivision());
        pdRegion.loadInfo(trans, bu.getRegion());
        pdPlant.loadInfo(trans, bu.getPlant());
        if (bu.getDefaultBankInstitution() != null) {
            pdBankInstitution.loadInfo(trans, bu.getDefaultBankInstitution());
        }

        bu.setAllActivities(pdBUActivities.loadAll(trans, bu.getID()));
        bu.setAllStockrooms(pdStockRoomServicingBU.loadAll(trans, bu.getID()));

        if (hasInternalCalc()) {
            bu.setAllBusinessUnitInternalCalcInfo(pdBusinessUnitInternalCalcInfo.loadAll(trans, bu.getID()));
        }

        if (bu.getLegalEntity() != null) {
            pdLegalEntity.loadInfo(trans, bu.getLegalEntity());
        }

        // MSSQL: last numbers come from max() over each document table through getLastNoteNumber.
        // They are limited to the unit and, when set, to numbers matching the prefix and length.
        // Range widths and next numbers come from the MSSQL_SEQUENCE rows.
        if (isMSSqlServer()) {
            bu.setLastPackNoteNumber(getLastNoteNumber(trans, "PACKINGNOTE", "NOTENUMBER", "PROCESSBUSINESSUNIT_ID", bu.getID(), "", bu.getPackNoteNumberPrefix(), bu.getPackNoteNumberLength()));
            // Consignment notes and invoices share INVOICEHEADER and DOCUMENTTYPE 1. The frequency
            // number, zero for consignment and non-zero for invoices, tells them apart, which is
            // why INVOICEFREQUENCY is passed as the extra table.
            bu.setLastConsignmentNoteNumber(getLastNoteNumber(trans, "INVOICEHEADER", "INVOICENUMBER", "INVOICEBUSINESSUNIT_ID", bu.getID(), "and a.DOCUMENTTYPE=1 and a.INVOICEFREQUENCY_ID=INVOICEFREQUENCY.INVOICEFREQUENCY_ID and INVOICEFREQUENCYNUMBER=0", "INVOICEFREQUENCY", bu.getConsignmentNoteNumberPrefix(), bu.getConsignmentNoteNumberLength()));
            bu.setLastWeighingTicketNumber(getLastNoteNumber(trans, "WEIGHINGTICKET", "TICKETNUMBER", "PROCESSBUSINESSUNIT_ID", bu.getID(), "", bu.getWeighingTicketNumberPrefix(), bu.getWeighingTicketNumberLength()));
            bu.setLastInvoiceNumber(getLastNoteNumber(trans, "INVOICEHEADER", "INVOICENUMBER", "INVOICEBUSINESSUNIT_ID", bu.getID(), "and a.DOCUMENTTYPE=1 and a.INVOICEFREQUENCY_ID=INVOICEFREQUENCY.INVOICEFREQUENCY_ID and INVOICEFREQUENCYNUMBER!=0", "INVOICEFREQUENCY", bu.getInvoiceNumberPrefix(), bu.getInvoiceNumberLength()));
            bu.setLastStatementNumber(getLastNoteNumber(trans, "INVOICEHEADER", "INVOICENUMBER", "INVOICEBUSINESSUNIT_ID", bu.getID(), "and a.DOCUMENTTYPE=2", bu.getStatementNumberPrefix(), bu.getStatementNumberLength()));
            bu.setLastSoilTicketNumber(getLastNoteNumber(trans, "SOILTICKET", "SOILTICKETNUMBER", "PROCESSBUSINESSUNIT_ID", bu.getID(), "", bu.getSoilTicketNumberPrefix(), bu.getSoilTicketNumberLength()));
            bu.setLastRemitBatchNumber(getLastNoteNumber(trans, "REMITBATCH", "BATCHNUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getRemitBatchNumberPrefix(), bu.getRemitBatchNumberLength()));
            bu.setLastContactMgrNumber(getLastNoteNumber(trans, "CONTACT", "CALLNUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getContactMgrNumberPrefix(), bu.getContactMgrNumberLength()));
            bu.setLastWorkOrderNumber(getLastNoteNumber(trans, "WORKORDER", "WORKORDERNUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getWorkOrderNumberPrefix(), bu.getWorkOrderNumberLength()));
            bu.setLastPurchaseOrderNumber(getLastNoteNumber(trans, "PURCHASEORDERHEADER", "PURCHASEORDERNUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getPurchaseOrderNumberPrefix(), bu.getPurchaseOrderNumberLength()));
            bu.setLastClientDelNoteNumber(getLastNoteNumber(trans, "CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTENUMBER", "PROCESSBUSINESSUNIT_ID", bu.getID(), "", bu.getClientDelNoteNumberPrefix(), bu.getClientDelNoteNumberLength()));
            bu.setLastClientInvoiceNumber(getLastNoteNumber(trans, "INVOICEHEADER", "INVOICENUMBER", "INVOICEBUSINESSUNIT_ID", bu.getID(), "and a.DOCUMENTTYPE=3", bu.getClientInvoiceNumberPrefix(), bu.getClientInvoiceNumberLength()));
            bu.setLastPickListNumber(getLastNoteNumber(trans, "PICKLIST", "PICKLIST", "BUSINESSUNIT_ID", bu.getID(), "", bu.getPickListNumberPrefix(), bu.getPickListNumberLength()));
            bu.setLastWebOrderNumber(getLastNoteNumber(trans, "WEBORDER", "WEBORDER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getWebOrderNumberPrefix(), bu.getWebOrderNumberLength()));
            bu.setLastWorkOrderReferenceNumber(getLastNoteNumber(trans, "WOREFERENCENUMBER", "REFERENCENUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getWorkOrderReferencePrefix(), bu.getWorkOrderReferenceLength()));
            bu.setLastExtInvoicesNumber(getLastNoteNumber(trans, "INVOICEHEADER", "EXTERNALPRINTRUN", "INVOICEBUSINESSUNIT_ID", bu.getID(), "", bu.getExtInvoicesNumberPrefix(), bu.getExtInvoicesNumberLength()));
            bu.setLastShipmentListInvoicesNumber(getLastNoteNumber(trans, "SHIPMENTLIST", "SHIPMENTLISTNUMBER", "SHIPTOBUSINESSUNIT_ID", bu.getID(), "", bu.getShipmentListNumberPrefix(), bu.getShipmentListNumberLength()));

            // A sequence name joins a fixed kind and the unit code; for a unit coded B1 this reads
            // SEQ_DELIVERYNOTE_B1. A missing sequence gives an empty MinMax and a gap of 0.
            bu.setPackNoteFreeGap(getFreeGapSequence(trans, "SEQ_DELIVERYNOTE_" + bu.getCode()).getDiff());
            bu.setConsignmentNoteFreeGap(getFreeGapSequence(trans, "SEQ_CONSIGNMENT_" + bu.getCode()).getDiff());
            bu.setWeighingTicketFreeGap(getFreeGapSequence(trans, "SEQ_WEIGHINGTICKET_" + bu.getCode()).getDiff());
            bu.setInvoiceFreeGap(getFreeGapSequence(trans, "SEQ_INVOICE_" + bu.getCode()).getDiff());
            bu.setStatementFreeGap(getFreeGapSequence(trans, "SEQ_STATEMENT_" + bu.getCode()).getDiff());
            bu.setSoilTicketFreeGap(getFreeGapSequence(trans, "SEQ_SOILTICKET_" + bu.getCode()).getDiff());
            bu.setRemitBatchFreeGap(getFreeGapSequence(trans, "SEQ_REMITBATCH_" + bu.getCode()).getDiff());
            bu.setContactMgrFreeGap(getFreeGapSequence(trans, "SEQ_CONTACTMGR_" + bu.getCode()).getDiff());
            bu.setWorkOrderFreeGap(getFreeGapSequence(trans, "SEQ_WORKORDER_" + bu.getCode()).getDiff());
            bu.setPurchaseOrderFreeGap(getFreeGapSequence(trans, "SEQ_PURCHASEORDER_" + bu.getCode()).getDiff());
            bu.setClientDelNoteFreeGap(getFreeGapSequence(trans, "SEQ_CLIENTDELNOTE_" + bu.getCode()).getDiff());
            bu.setClientInvoiceFreeGap(getFreeGapSequence(trans, "SEQ_CLIENTINVOICE_" + bu.getCode()).getDiff());
            bu.setPickListFreeGap(getFreeGapSequence(trans, "SEQ_PICKLIST_" + bu.getCode()).getDiff());
            bu.setWebOrderFreeGap(getFreeGapSequence(trans, "SEQ_WEBORDER_" + bu.getCode()).getDiff());
            bu.setWorkOrderReferenceFreeGap(getFreeGapSequence(trans, "SEQ_WOREFERENCENUMBER_" + bu.getCode()).getDiff());
            bu.setExtInvoicesFreeGap(getFreeGapSequence(trans, "SEQ_EXTPRINTINVOICES_" + bu.getCode()).getDiff());
            bu.setShipmentListFreeGap(getFreeGapSequence(trans, "SEQ_SHIPMENTLIST_" + bu.getCode()).getDiff());

            // getSeqNextNumber gives 1 as the next number when the lookup fails with an
            // SQLException.
            bu.setNextPackNoteNumber(getSeqNextNumber(trans, "SEQ_DELIVERYNOTE_" + bu.getCode()));
            bu.setNextConsignmentNoteNumber(getSeqNextNumber(trans, "SEQ_CONSIGNMENT_" + bu.getCode()));
            bu.setNextWeighingTicketNumber(getSeqNextNumber(trans, "SEQ_WEIGHINGTICKET_" + bu.getCode()));
            bu.setNextInvoiceNumber(getSeqNextNumber(trans, "SEQ_INVOICE_" + bu.getCode()));
            bu.setNextStatementNumber(getSeqNextNumber(trans, "SEQ_STATEMENT_" + bu.getCode()));
            bu.setNextSoilTicketNumber(getSeqNextNumber(trans, "SEQ_SOILTICKET_" + bu.getCode()));
            bu.setNextRemitBatchNumber(getSeqNextNumber(trans, "SEQ_REMITBATCH_" + bu.getCode()));
            bu.setNextContactMgrNumber(getSeqNextNumber(trans, "SEQ_CONTACTMGR_" + bu.getCode()));
            bu.setNextWorkOrderNumber(getSeqNextNumber(trans, "SEQ_WORKORDER_" + bu.getCode()));
            bu.setNextPurchaseOrderNumber(getSeqNextNumber(trans, "SEQ_PURCHASEORDER_" + bu.getCode()));
            bu.setNextClientDelNoteNumber(getSeqNextNumber(trans, "SEQ_CLIENTDELNOTE_" + bu.getCode()));
            bu.setNextClientInvoiceNumber(getSeqNextNumber(trans, "SEQ_CLIENTINVOICE_" + bu.getCode()));
            bu.setNextPickListNumber(getSeqNextNumber(trans, "SEQ_PICKLIST_" + bu.getCode()));
            bu.setNextWebOrderNumber(getSeqNextNumber(trans, "SEQ_WEBORDER_" + bu.getCode()));
            bu.setNextWorkOrderReferenceNumber(getSeqNextNumber(trans, "SEQ_WOREFERENCENUMBER_" + bu.getCode()));
            bu.setNextExtInvoicesNumber(getSeqNextNumber(trans, "SEQ_EXTPRINTINVOICES_" + bu.getCode()));
            bu.setNextShipmentListInvoicesNumber(getSeqNextNumber(trans, "SEQ_SHIPMENTLIST_" + bu.getCode()));
        }

        // Oracle: all seventeen names go to one query on USER_SEQUENCES, which sets last, next and
        // gap together. Names without a sequence leave their fields unchanged. List order does not
        // matter because rows are matched by name.
        if (isOracleServer()) {
            ArrayList seqNames = new ArrayList();
            seqNames.add("SEQ_DELIVERYNOTE_" + bu.getCode());
            seqNames.add("SEQ_CONSIGNMENT_" + bu.getCode());
            seqNames.add("SEQ_WEIGHINGTICKET_" + bu.getCode());
            seqNames.add("SEQ_INVOICE_" + bu.getCode());
            seqNames.add("SEQ_STATEMENT_" + bu.getCode());
            seqNames.add("SEQ_SOILTICKET_" + bu.getCode());
            seqNames.add("SEQ_REMITBATCH_" + bu.getCode());
            seqNames.add("SEQ_CONTACTMGR_" + bu.getCode());
            seqNames.add("SEQ_WORKORDER_" + bu.getCode());
            seqNames.add("SEQ_PURCHASEORDER_" + bu.getCode());
            seqNames.add("SEQ_CLIENTDELNOTE_" + bu.getCode());
            seqNames.add("SEQ_CLIENTINVOICE_" + bu.getCode());
            seqNames.add("SEQ_PICKLIST_" + bu.getCode());
            seqNames.add("SEQ_WEBORDER_" + bu.getCode());
            seqNames.add("SEQ_WOREFERENCENUMBER_" + bu.getCode());
            seqNames.add("SEQ_EXTPRINTINVOICES_" + bu.getCode());
            seqNames.add("SEQ_SHIPMENTLIST_" + bu.getCode());
            // The helper fills and returns the same object, so after the reassignment bu still
            // points to it.
            bu = getSequenceLastAndNextNumber(trans, seqNames, bu);
        }
        if (bu.getLabelLayoutActiveStock() != null) {
            pdLabelLayout.loadInfo(trans, bu.getLabelLayoutActiveStock());
        }
        // OR data: the deliver-to list is replaced from the database, and the OR department and
        // production label are filled when set.
        if (hasORS()) {
            bu.setAllOrDeliverToBU(getAllORDeliverToBU(trans, bu.getID()));
            if (bu.getOrPlantDepartment() != null) {
                pdPlantDepartment.loadInfo(trans, bu.getOrPlantDepartment());
            }
            if (bu.getOrProductionLabelLayout() != null) {
                pdLabelLayout.loadInfo(trans, bu.getOrProductionLabelLayout());
            }
        }
        if (hasSCRUTINY()) {
            ArrayList<ScrutinyMinNominal> scmList = getAllScrutinyMinNominal(trans, bu.getID());
            bu.setBusinessUnitScrutiny(scmList);
        }
        if (hasFlexFields()) {
            // Flex fields are read under the class's simple name, BusinessUnit. The hooks use the
            // same code to find the dialog id when writing them.
            bu.setAllDialogFlexFields(pdDialogFlexFields.loadAll(trans, bu.getID(), BusinessUnit.class.getSimpleName()));
        }
    }
    
    /**
     * Any failure while asking AppServer counts as the module being absent, so the flex-field
     * steps are skipped without an error.
     */
    private boolean hasFlexFields() {
        boolean hasFlexFields = false;
        try {
            hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
        } catch (Exception ex) {
            hasFlexFields = false;
        }
        return hasFlexFields;
    }

    /**
     * The module check is per plant. The plant comes from the session's current unit, or from the
     * workstation's unit when the session has none. Failures are only logged and give false, which
     * leaves internal calculation info unloaded.
     */
    private boolean hasInternalCalc() {

        boolean hasInternalCalc = false;

        try {
            String plantCode;
            if (this.getSession().getCurrentBusinessUnit() == null) {
                plantCode = this.getSession().getWorkstation().getBusinessUnit().getPlant().getCode();
            } else {
                plantCode = this.getSession().getCurrentBusinessUnit().getPlant().getCode();
            }
            hasInternalCalc = AppServer.getInstance().hasModule(plantCode, "INTERNALCALC");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return hasInternalCalc;
    }

	/**
	 * Holds the minimum and maximum of one sequence's range. The no-argument form stands for a
	 * sequence that was not found: isNull is true, the difference is 0, and intersect reports no
	 * overlap.
	 */
	private class MinMax {
		private double min = 0;
		private double max = 0;
		private boolean isNull = true;

		public MinMax() {
		}

		public MinMax(double min, double max) {
			this.min = min;
			this.max = max;
			this.isNull = false;
		}

		/**
		 * Width of the range, used as the free gap. Example: min 1000 and max 1999 give 999.
		 */
		public double getDiff() {
			return max - min;
		}

		public boolean isNull() {
			return isNull;
		}

		/**
		 * True when the range minSeqValue..maxSeqValue contains this range, or when either of its
		 * ends lies inside this range. With this range 1000..1999: 1500..2500 overlaps through the
		 * second test and 500..3000 through the first, while 2000..2500 fails all three.
		 */
		public boolean intersect(long minSeqValue, long maxSeqValue) {
			return !isNull() && ((minSeqValue <= min && max <= maxSeqValue) || (minSeqValue >= min && minSeqValue <= max) || (maxSeqValue >= min && maxSeqValue <= max));
		}
	}

	/**
	 * Fills last, next and gap for every sequence in seqNames with one query on USER_SEQUENCES,
	 * and returns bu untouched for a null or empty list. Each returned row is matched by name
	 * against the seventeen kinds; an unknown name is ignored.
	 */
	private BusinessUnit getSequenceLastAndNextNumber(Transaction trans, ArrayList seqNames, BusinessUnit bu) throws ServerArchipelException {
		// Arraylist of the sequences names we need to retrieve in one individual request

		if (seqNames == null || seqNames.size() == 0)
			return bu;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = trans.getConnection();
		boolean first = true;
		StringBuffer inClause = new StringBuffer();

		// Builds one placeholder per name, separated by commas; three names give "? ,? ,?". The
		// values are bound below in the same iteration order.
		for (Iterator it = seqNames.iterator(); it.hasNext();) {
			if (!first)
				inClause = inClause.append(" ,");
			it.next();
			inClause = inClause.append("?");
			first = false;
		}

		long noteNumber = 0;
		String seqName = null;

		String sqlStatement = "select SEQUENCE_NAME, last_number, min_value, max_value from user_sequences where sequence_name in (" + inClause + ")";

		try {
			stmt = conn.prepareStatement(sqlStatement);
			int paramIndex = 1;
			for (Iterator it = seqNames.iterator(); it.hasNext();) {
				stmt.setString(paramIndex++, String.valueOf(it.next()));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				seqName = rs.getString(1);
				// LAST_NUMBER is taken as the next value. Example: 501 gives a last number of 500
				// and a next number of 501.
				noteNumber = rs.getLong(2);
				if (seqName.equals("SEQ_DELIVERYNOTE_" + bu.getCode())) {
					bu.setLastPackNoteNumber(noteNumber - 1);
					bu.setNextPackNoteNumber(Long.toString(noteNumber));
					// Columns 3 and 4 hold the sequence's minimum and maximum, and their
					// difference is stored as the free gap.
					bu.setPackNoteFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_CONSIGNMENT_" + bu.getCode())) {
					bu.setLastConsignmentNoteNumber(noteNumber - 1);
					bu.setNextConsignmentNoteNumber(Long.toString(noteNumber));
					bu.setConsignmentNoteFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_WEIGHINGTICKET_" + bu.getCode())) {
					bu.setLastWeighingTicketNumber(noteNumber - 1);
					bu.setNextWeighingTicketNumber(Long.toString(noteNumber));
					bu.setWeighingTicketFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_INVOICE_" + bu.getCode())) {
					bu.setLastInvoiceNumber(noteNumber - 1);
					bu.setNextInvoiceNumber(Long.toString(noteNumber));
					bu.setInvoiceFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_STATEMENT_" + bu.getCode())) {
					bu.setLastStatementNumber(noteNumber - 1);
					bu.setNextStatementNumber(Long.toString(noteNumber));
					bu.setStatementFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_SOILTICKET_" + bu.getCode())) {
					bu.setLastSoilTicketNumber(noteNumber - 1);
					bu.setNextSoilTicketNumber(Long.toString(noteNumber));
					bu.setSoilTicketFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_REMITBATCH_" + bu.getCode())) {
					bu.setLastRemitBatchNumber(noteNumber - 1);
					bu.setNextRemitBatchNumber(Long.toString(noteNumber));
					bu.setRemitBatchFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_CONTACTMGR_" + bu.getCode())) {
					bu.setLastContactMgrNumber(noteNumber - 1);
					bu.setNextContactMgrNumber(Long.toString(noteNumber));
					bu.setContactMgrFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_WORKORDER_" + bu.getCode())) {
					bu.setLastWorkOrderNumber(noteNumber - 1);
					bu.setNextWorkOrderNumber(Long.toString(noteNumber));
					bu.setWorkOrderFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_PURCHASEORDER_" + bu.getCode())) {
					bu.setLastPurchaseOrderNumber(noteNumber - 1);
					bu.setNextPurchaseOrderNumber(Long.toString(noteNumber));
					bu.setPurchaseOrderFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_CLIENTDELNOTE_" + bu.getCode())) {
					bu.setLastClientDelNoteNumber(noteNumber - 1);
					bu.setNextClientDelNoteNumber(Long.toString(noteNumber));
					bu.setClientDelNoteFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_CLIENTINVOICE_" + bu.getCode())) {
					bu.setLastClientInvoiceNumber(noteNumber - 1);
					bu.setNextClientInvoiceNumber(Long.toString(noteNumber));
					bu.setClientInvoiceFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_PICKLIST_" + bu.getCode())) {
					bu.setLastPickListNumber(noteNumber - 1);
					bu.setNextPickListNumber(Long.toString(noteNumber));
					bu.setPickListFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_WEBORDER_" + bu.getCode())) {
					bu.setLastWebOrderNumber(noteNumber - 1);
					bu.setNextWebOrderNumber(Long.toString(noteNumber));
					bu.setWebOrderFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_WOREFERENCENUMBER_" + bu.getCode())) {
					bu.setLastWorkOrderReferenceNumber(noteNumber - 1);
					bu.setNextWorkOrderReferenceNumber(Long.toString(noteNumber));
					bu.setWorkOrderReferenceFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_EXTPRINTINVOICES_" + bu.getCode())) {
					bu.setLastExtInvoicesNumber(noteNumber - 1);
					bu.setNextExtInvoicesNumber(Long.toString(noteNumber));
					bu.setExtInvoicesFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_SHIPMENTLIST_" + bu.getCode())) {
					bu.setLastShipmentListInvoicesNumber(noteNumber - 1);
					bu.setNextShipmentListInvoicesNumber(Long.toString(noteNumber));
					bu.setShipmentListFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				}

			}
		} catch (Exception e) {
			// Errors are passed on with the session user's name.
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
			}
		}
		return bu;
	}

	/**
	 * Returns next sequence number
	 * @param trans - trans obj
	 * @param seqName - sequence name
	 * @return String
	 */
	protected String getSeqNextNumber(Transaction trans, String seqName) {
		// Within this class, only the MSSQL branch of loadDetails calls this. A missing or failing
		// sequence shows up as next number 1.
		try {
			return getSequenceNextNumber(trans, seqName);
		} catch (SQLException sqle) {
			return "1";
		}
	}

	/**
	 * Unfiltered form of the combo list.
	 */
	public ArrayList getCollectionForCombo(Transaction trans) throws ServerArchipelException {
		return getCollectionForCombo(trans, null);
	}

	/**
	 * retrieves businessunit objects
	 * @param trans the Transaction obj
	 * @param sc SelectionCriteria obj (instead of a where clause)
	 * @return Arraylist of businessunits
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollectionForCombo(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Returns id, code, description and plant id for each unit. When the plantID and
		// ORServicingBU conditions are present, they are removed from sc, so the caller's criteria
		// object is changed.
		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select B.BUSINESSUNIT_ID,B.CODE,B.DESCRIPTION,B.PLANT_ID from BUSINESSUNIT B ";
		String sqlWhere = " WHERE 0=0 ";
		try {
			//(prepare where clause)
			if (sc != null && sc.getConditionForField("plantID") != null) {
				sqlWhere += " and B.PLANT_ID = " + sc.getConditionForField("plantID").value;
				sc.removeCondition(sc.getConditionForField("plantID"));
			}

			if (sc != null && sc.getConditionForField("ORServicingBU") != null) {
				sqlWhere += " and B.ORSERVICINGBU = 1 ";
				sc.removeCondition(sc.getConditionForField("ORServicingBU"));
			}

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				bu.setPlant(new Plant(rs.getLong(4)));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
			}
		}
		return dataArray;
	}

	/**
	 * retrieves businessunit objects for the supplied activity
	 */
	public ArrayList getCollectionForActivity(Transaction trans, long activity_id) throws ServerArchipelException {
		// Gives one entry per BUSINESSUNITACTIVITIES row of the activity, holding only id, code
		// and description.
		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select B.BUSINESSUNIT_ID,B.CODE,B.DESCRIPTION from BUSINESSUNIT B,BUSINESSUNITACTIVITIES A where B.BUSINESSUNIT_ID = A.BUSINESSUNIT_ID and A.ACTIVITY_ID = ?";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, activity_id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
			}
		}
		return dataArray;
	}

	/**
	 * Checks the criteria before building the full query. A single activity_id condition, whose
	 * value must be a Long, goes to getCollectionForActivity. A single combo condition gets the
	 * unfiltered combo list. Combo first with further conditions has combo removed and the rest
	 * passed on. Everything else runs the full query below.
	 */
	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		if (sc != null && sc.getNoConditions() == 1 && sc.getField(0).equals("activity_id")) {
			return this.getCollectionForActivity(trans, (Long) sc.getValue(0));
		}
		if (sc != null && sc.getNoConditions() == 1 && sc.getField(0).equals("combo")) {
			return this.getCollectionForCombo(trans);
		}
		if (sc != null && sc.getNoConditions() > 1 && sc.getField(0).equals("combo")) {
			sc.removeCondition(sc.getConditionForField("combo"));
			return this.getCollectionForCombo(trans, sc);
		}
		// Region and division descriptions are fetched in the session's current language through
		// sub-selects, so the session must have a current language.
		long languageID = getSession().getCurrentLanguage().getID();
		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select B.BUSINESSUNIT_ID," + "B.CODE," + "B.DESCRIPTION," + "B.PACKNOTENUMBERPREFIX, " + " B.REGION_ID,"
				+ PersistenceDelegate.getCFsDescriptionSubSelect("B.REGION_ID", "REGION", String.valueOf(languageID)) + " REGION_DESCRIPTION, " + " B.DIVISION_ID,"
				+ PersistenceDelegate.getCFsDescriptionSubSelect("B.DIVISION_ID", "DIVISION", String.valueOf(languageID)) + " DIVISION_DESCRIPTION, "
				+ " B.PLANT_ID, PLANT.NAME, " + " B.SYSTEMUSER_ID, B.TIMESTAMP, " + " B.WEIGHINGTICKETNUMBERPREFIX, B.CONSIGNMENTNOTENUMBERPREFIX, "
				+ " B.INVOICENUMBERPREFIX, B.STATEMENTNUMBERPREFIX, B.SOILTICKETNUMBERPREFIX, B.REMITBATCHNUMBERPREFIX, "
				+ " B.CONTACTMGRNUMBERPREFIX, B.WORKORDERNUMBERPREFIX, B.PURCHASEORDERNUMBERPREFIX,"
				+ " B.PACKNOTENUMBERLENGTH, B.WEIGHINGTICKETNUMBERLENGTH, " + " B.CONSIGNMENTNOTENUMBERLENGTH, B.INVOICENUMBERLENGTH, "
				+ " B.STATEMENTNUMBERLENGTH, B.SOILTICKETNUMBERLENGTH, B.REMITBATCHNUMBERLENGTH,"
				+ "B.CONTACTMGRNUMBERLENGTH, B.WORKORDERNUMBERLENGTH, " + " B.PURCHASEORDERNUMBERLENGTH, " + " B.ILNNUMBER, B.STATUSBARCOLOR, B.vatnumber, "
				+ "B.internalvatnumber, B.LABELLAYOUTOUTSCANACTSTOCK_ID," + "B.currentbatchno, B.proteuslaundrycode, B.createContactCOG " + " , B.CONTACTCATEGORY_ID, B.FOLLOWUPUSER_ID "
				+ " , PLANT.CODE " + " , B.PICKLISTNUMBERPREFIX, B.PICKLISTNUMBERLENGTH, B.ORSERVICINGBU, B.WEBORDERNUMBERPREFIX, B.WEBORDERNUMBERLENGTH "
				+ " , B.EXTINVOICESNUMBERPREFIX,B.EXTINVOICESNUMBERLENGTH  " + " , B.SHIPMENTLISTNUMBERPREFIX,B.SHIPMENTLISTNUMBERLENGTH , B.ORPLANTDEPARTMENT_ID, B.ORPRODUCTIONLABELLAYOUT_ID, "
				+ "b.depositlocationorcontents, b.orcontentsreasoncode_id " + " , B.LEGALENTITY_ID " + "from BUSINESSUNIT B,PLANT " + "where B.PLANT_ID = PLANT.PLANT_ID ";
		BusinessUnit bu = null;
		try {
			// getSQLWhere turns the criteria into a condition over the columns named by
			// getDBColumnByProperty, and doBindVariables binds its values. Both steps are skipped
			// when there is no condition.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// Each row also triggers extra lookups for the label layouts, the OR department, the
			// legal entity and the dialog flex fields. A large result therefore costs several
			// queries per row.
			while (rs.next()) {
				bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				bu.setPackNoteNumberPrefix(rs.getString(4));
				Region reg = new Region();
				reg.setID(rs.getLong(5));
				reg.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(6)));
				bu.setRegion(reg);
				Division div = new Division();
				div.setID(rs.getLong(7));
				div.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(8)));
				bu.setDivision(div);
				Plant plant = new Plant();
				plant.setID(rs.getLong(9));
				plant.setName(rs.getString(10));
				bu.setPlant(plant);
				bu.setSystemUserID(rs.getLong(11));
				bu.setTimestamp(rs.getTimestamp(12));
				bu.setWeighingTicketNumberPrefix(rs.getString(13));
				bu.setConsignmentNoteNumberPrefix(rs.getString(14));
				bu.setInvoiceNumberPrefix(rs.getString(15));
				bu.setStatementNumberPrefix(rs.getString(16));
				bu.setSoilTicketNumberPrefix(rs.getString(17));
				bu.setRemitBatchNumberPrefix(rs.getString(18));
				bu.setContactMgrNumberPrefix(rs.getString(19));
				bu.setWorkOrderNumberPrefix(rs.getString(20));
				bu.setPurchaseOrderNumberPrefix(rs.getString(21));
				bu.setPackNoteNumberLength(rs.getByte(22));
				bu.setWeighingTicketNumberLength(rs.getByte(23));
				bu.setConsignmentNoteNumberLength(rs.getByte(24));
				bu.setInvoiceNumberLength(rs.getByte(25));
				bu.setStatementNumberLength(rs.getByte(26));
				bu.setSoilTicketNumberLength(rs.getByte(27));
				bu.setRemitBatchNumberLength(rs.getByte(28));
				bu.setContactMgrNumberLength(rs.getByte(29));
				bu.setWorkOrderNumberLength(rs.getByte(30));
				bu.setPurchaseOrderNumberLength(rs.getByte(31));
				bu.setILNNumber(rs.getLong(32));
				bu.setStatusBarColor(rs.getString(33));
				bu.setVatNumber(rs.getString(34));
				bu.setInternalVatNumber(rs.getString(35));
				bu.setLabelLayoutActiveStock(new LabelLayout(rs.getLong(36)));
				if (rs.wasNull()) {
					bu.setLabelLayoutActiveStock(null);
				}
				else {
					pdLabelLayout.loadInfo(trans, bu.getLabelLayoutActiveStock());
				}
				bu.setCurrentBatchNo(rs.getString(37));
				bu.setProteusLaundryCode(rs.getString(38));
				bu.setCreateContactCOG(rs.getInt(39));
				// Unlike loadInfo, contact category and follow-up user are built without a wasNull
				// check, so a NULL column gives an object with id 0 rather than null.
				bu.setContactCategory(new ContactCategory(rs.getLong(40)));
				bu.setFollowUpUser(new SysUserProfile(rs.getLong(41)));
				// Column 42 is the plant code, set on the Plant already attached to the unit.
				plant.setCode(rs.getString(42));
				bu.setPickListNumberPrefix(rs.getString(43));
				bu.setPickListNumberLength(rs.getByte(44));
				bu.setOrServicingBU(rs.getInt(45) == 1);
				bu.setWebOrderNumberPrefix(rs.getString(46));
				bu.setWebOrderNumberLength(rs.getByte(47));
				bu.setExtInvoicesNumberPrefix(rs.getString(48));
				bu.setExtInvoicesNumberLength(rs.getByte(49));
				bu.setShipmentListNumberPrefix(rs.getString(50));
				bu.setShipmentListNumberLength(rs.getByte(51));
				long id = rs.getLong(52);
				if (!rs.wasNull()) {
					bu.setOrPlantDepartment(new PlantDepartment(id));
					pdPlantDepartment.loadInfo(trans, bu.getOrPlantDepartment());
				}
				else {
					bu.setOrPlantDepartment(null);
				}
				id = rs.getLong(53);
				if (!rs.wasNull()) {
					bu.setOrProductionLabelLayout(new LabelLayout(id));
					pdLabelLayout.loadInfo(trans, bu.getOrProductionLabelLayout());
				}
				else {
					bu.setOrProductionLabelLayout(null);
				}
				bu.setDepositLocationORContents(rs.getString(54));
				bu.setORContentsReasonID(rs.getLong(55));
				id = rs.getLong(56);
				if (!rs.wasNull()) {
					bu.setLegalEntity(new LegalEntity(id));
					pdLegalEntity.loadInfo(trans, bu.getLegalEntity());
				}
				else {
					bu.setLegalEntity(null);
				}
				// Flex fields are loaded here whether or not the FLEXFIELDS module is installed.
				bu.setAllDialogFlexFields(pdDialogFlexFields.loadAll(trans, bu.getID(), "BusinessUnit"));
				dataArray.add(bu);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
	
	/**
	 * Same as the two-argument form, without the OR servicing filter.
	 */
	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUser(Transaction trans) throws ServerArchipelException {
		return this.getCollectionPerSystemUser(trans, false);
	}

	/**
	 * Returns the units linked to the user's group through BUSINESSUNITSPERUSERGROUP, ordered by
	 * code. Each carries document prefixes, lengths and decrypted SFTP settings; related objects
	 * are only id shells. With checkForOR, only units whose ORSERVICINGBU is 1 are kept.
	 */
	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUser(Transaction trans, boolean checkForOR) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		ArrayList<BusinessUnit> dataArray = new ArrayList<BusinessUnit>();
		try {
			// The user comes from the transaction, not from the session.
			long sysUserID = trans.getSysUserID();
			Connection con = trans.getConnection();
			String sqlStatement = "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION, B.PACKNOTENUMBERPREFIX, B.PLANT_ID, "
					+ "B.WEIGHINGTICKETNUMBERPREFIX, B.CONSIGNMENTNOTENUMBERPREFIX,  B.INVOICENUMBERPREFIX, B.STATEMENTNUMBERPREFIX, "
					+ "B.SOILTICKETNUMBERPREFIX, B.REMITBATCHNUMBERPREFIX, B.CONTACTMGRNUMBERPREFIX, B.WORKORDERNUMBERPREFIX, "
					+ "B.PURCHASEORDERNUMBERPREFIX, B.PACKNOTENUMBERLENGTH, B.WEIGHINGTICKETNUMBERLENGTH,  B.CONSIGNMENTNOTENUMBERLENGTH, "
					+ "B.INVOICENUMBERLENGTH, B.STATEMENTNUMBERLENGTH, B.SOILTICKETNUMBERLENGTH,  B.REMITBATCHNUMBERLENGTH, B.CONTACTMGRNUMBERLENGTH, "
					+ "B.WORKORDERNUMBERLENGTH, B.PURCHASEORDERNUMBERLENGTH, B.ILNNUMBER, B.STATUSBARCOLOR,  B.vatnumber, "
					+ "B.internalvatnumber, B.LABELLAYOUTOUTSCANACTSTOCK_ID, B.currentbatchno, B.proteuslaundrycode, B.createContactCOG, "
					+ "B.defaultbankinstitution_id " + " , B.PICKLISTNUMBERPREFIX, B.PICKLISTNUMBERLENGTH, B.ORSERVICINGBU, "
					+ "  B.ZIPPASSWORD,  B.SFTPUSERNAME,  B.SFTPPASSWORD,  B.SFTPPRIMARYADDRESS,  B.SFTPSECUNDARYADDRESS, "
					+ " B.MERCHANTID, B.WEBORDERNUMBERPREFIX, B.WEBORDERNUMBERLENGTH " + " , B.EXTINVOICESNUMBERPREFIX,B.EXTINVOICESNUMBERLENGTH, "
					+ "B.SHIPMENTLISTNUMBERPREFIX, B.SHIPMENTLISTNUMBERLENGTH, p.code " + " , b.depositlocationorcontents, b.orcontentsreasoncode_id " 
					+ " , b.SENDINGEMAILADDRESS, b.RECIPIENTEMAILADDRESSNOERRORS, b.RECIPIENTEMAILADDRESSFAILED "+ " from BUSINESSUNIT B, plant p,BUSINESSUNITSPERUSERGROUP BB,SYSTEMUSER S "
					+ " where S.SYSTEMUSER_ID = ? " + " and S.USERGROUP_ID = BB.USERGROUP_ID "
					+ " and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID " + " and p.plant_id = b.plant_id ";
			// The OR filter adds a second placeholder, bound to 1 below; binding order follows the
			// order in the text.
			if (checkForOR) {
				sqlStatement+=" and B.ORSERVICINGBU = ?";
			}
			sqlStatement+="order by B.CODE ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sysUserID);
			if (checkForOR) {
				stmt.setLong(2, 1L);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				bu.setPackNoteNumberPrefix(rs.getString(4));
				bu.setPlant(new Plant(rs.getLong(5)));
				bu.setWeighingTicketNumberPrefix(rs.getString(6));
				bu.setConsignmentNoteNumberPrefix(rs.getString(7));
				bu.setInvoiceNumberPrefix(rs.getString(8));
				bu.setStatementNumberPrefix(rs.getString(9));
				bu.setSoilTicketNumberPrefix(rs.getString(10));
				bu.setRemitBatchNumberPrefix(rs.getString(11));
				bu.setContactMgrNumberPrefix(rs.getString(12));
				bu.setWorkOrderNumberPrefix(rs.getString(13));
				bu.setPurchaseOrderNumberPrefix(rs.getString(14));
				bu.setPackNoteNumberLength(rs.getByte(15));
				bu.setWeighingTicketNumberLength(rs.getByte(16));
				bu.setConsignmentNoteNumberLength(rs.getByte(17));
				bu.setInvoiceNumberLength(rs.getByte(18));
				bu.setStatementNumberLength(rs.getByte(19));
				bu.setSoilTicketNumberLength(rs.getByte(20));
				bu.setRemitBatchNumberLength(rs.getByte(21));
				bu.setContactMgrNumberLength(rs.getByte(22));
				bu.setWorkOrderNumberLength(rs.getByte(23));
				bu.setPurchaseOrderNumberLength(rs.getByte(24));
				bu.setILNNumber(rs.getLong(25));
				bu.setStatusBarColor(rs.getString(26));
				bu.setVatNumber(rs.getString(27));
				bu.setInternalVatNumber(rs.getString(28));
				// Label layout and default bank use the wasNull pattern, so a NULL column gives
				// null.
				bu.setLabelLayoutActiveStock(new LabelLayout(rs.getLong(29)));
				if (rs.wasNull()) {
					bu.setLabelLayoutActiveStock(null);
				}
				bu.setCurrentBatchNo(rs.getString(30));
				bu.setProteusLaundryCode(rs.getString(31));
				bu.setCreateContactCOG(rs.getInt(32));
				bu.setDefaultBankInstitution(new BankInstitution(rs.getLong(33)));
				if (rs.wasNull()) {
					bu.setDefaultBankInstitution(null);
				}
				bu.setPickListNumberPrefix(rs.getString(34));
				bu.setPickListNumberLength(rs.getByte(35));
				bu.setOrServicingBU(rs.getInt(36) == 1);
				bu.setZipPassword(ABSCripto.decryptPassword(rs.getString(37)));
				bu.setSftpUsername(ABSCripto.decryptPassword(rs.getString(38)));
				bu.setSftpPassword(ABSCripto.decryptPassword(rs.getString(39)));
				bu.setSftpPrimaryAddress(ABSCripto.decryptPassword(rs.getString(40)));
				bu.setSftpSecundaryAddress(ABSCripto.decryptPassword(rs.getString(41)));
				bu.setMerchantId(rs.getLong(42));
				bu.setWebOrderNumberPrefix(rs.getString(43));
				bu.setWebOrderNumberLength(rs.getByte(44));
				bu.setExtInvoicesNumberPrefix(rs.getString(45));
				bu.setExtInvoicesNumberLength(rs.getByte(46));
				bu.setShipmentListNumberPrefix(rs.getString(47));
				bu.setShipmentListNumberLength(rs.getByte(48));
				bu.getPlant().setCode(rs.getString(49));
				bu.setDepositLocationORContents(rs.getString(50));
				bu.setORContentsReasonID(rs.getLong(51));
				bu.setSendingEmailAddress(rs.getString(52));
				bu.setRecipientEmailAddressNoErros(rs.getString(53));
				bu.setRecipientEmailAddressFailed(rs.getString(54));
				dataArray.add(bu);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

	/**
	 * Lightweight version of the per-user list with only id, code and description, ordered by
	 * code.
	 */
	@Override
	public ArrayList getCollectionPerSystemUserForSelectionField(Transaction trans) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		ArrayList dataArray = new ArrayList();
		try {
			long sysUserID = trans.getSysUserID();
			Connection con = trans.getConnection();
			String sqlStatement = "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION " + "from BUSINESSUNIT B,BUSINESSUNITSPERUSERGROUP BB,SYSTEMUSER S " + " where S.SYSTEMUSER_ID = ? "
					+ " and S.USERGROUP_ID = BB.USERGROUP_ID " + " and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID " + "order by B.CODE ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sysUserID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

	
	/**
	 * Per-user list limited to one plant. Placeholder 1 is the transaction's user and placeholder
	 * 2 the plant id.
	 */
	@Override
	public ArrayList getCollectionPerSystemUserAndPlant( Transaction trans, long plantID ) throws ServerArchipelException
	{
	    /* get the businessunits assigned to the systemuser */
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    BusinessUnit bu = null;
	    ArrayList dataArray = new ArrayList();

	    try
	    {
			/* get the businessunits assigned to the user group of the system user */
	    	long sysUserID = trans.getSysUserID();
	    	Connection con = trans.getConnection();
	        String sqlStatement = "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION, B.PLANT_ID, B.proteuslaundrycode " 
	                + "from BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S "
	                + "where S.SYSTEMUSER_ID = ? "
	                + "and S.USERGROUP_ID = BB.USERGROUP_ID "
	                + "and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID "
	                + "and B.PLANT_ID = ? "
	                + "order by B.CODE ";
	        stmt = con.prepareStatement( sqlStatement );
	        stmt.setLong( 1, sysUserID );
	        stmt.setLong( 2, plantID );
	        rs = stmt.executeQuery();
	        while (rs.next())
	        {
	            bu = new BusinessUnit();
	            bu.setID( rs.getLong( 1 ) );
	            bu.setCode( rs.getString( 2 ) );
	            bu.setDescription( rs.getString( 3 ) );
	            bu.setPlant( new Plant( rs.getLong( 4 ) ) );
	            bu.setProteusLaundryCode( rs.getString( 5 ) );
	            dataArray.add( bu );
	        }
	    }
	    catch ( Exception e )
	    {
	        ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
	    }
	    finally
	    {
	   	 	try
	   	 	{
	   	 		if ( rs != null )
	   	 			rs.close();
	   	 		
	   	 		if ( stmt != null )
		            stmt.close();
	   	 	}
	   	 	catch ( Exception e )
	   	 	{
	   	 		ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );  
	   	  	}
	    }
	    return dataArray;
	}

	/**
	 * Deletes every activity row of the unit; a unit without activities is not an error. SQL
	 * errors go to ExceptionHandlerServer.
	 */
	@Override
	public void removeBusinessUnitActivities(Transaction trans, long businessUnitID )
	throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		Timestamp now = new Timestamp( System.currentTimeMillis() );

		try
	    {
	        stmt = con.prepareStatement( "delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?" );
	        stmt.setLong( 1, businessUnitID );
	        stmt.executeUpdate();
	    }
		catch( SQLException sqle )
		{
			ExceptionHandlerServer.handle( sqle );
		}
		finally
		{
			try
			{
				if ( stmt != null )
	                stmt.close();
			}
			catch ( Exception ex )
	        {
	            ExceptionHandlerServer.handle( ex );
	        }
		}
		
		return;
	}

	/**
	 * Version without an extra joined table.
	 */
	private long getLastNoteNumber( Transaction trans, String tableName,
	                                String columnName,
	                                String businessUnitColumnName,
	                                long businessUnitID,
	                                String filter, String prefix, int length )
	        throws ServerArchipelException
	{
	    return getLastNoteNumber( trans, tableName, columnName, businessUnitColumnName, businessUnitID, filter, "", prefix, length );
	}

	/**
	 * Builds max(column) over one document table for one unit, plus the optional filter and extra
	 * table. With a prefix, only numbers whose leading characters equal it are counted; with a
	 * positive length, only numbers with that many digits. Names, filter and prefix are
	 * concatenated into the text; only the unit id is bound.
	 */
	private long getLastNoteNumber( Transaction trans, String tableName, String columnName,
	                                String businessUnitColumnName, long businessUnitID, String filter,
	                                String otherTableName, String prefix, int length )
	        throws ServerArchipelException
	{
		Connection con = trans.getConnection();
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    String sql = "";
	    
	    if ( otherTableName == null )
	    	otherTableName = "";
	    // The extra table is appended after the alias a with a leading comma, so it joins the from
	    // list. Filters refer to the document table as a.
	    if ( otherTableName.length() > 0 )
	    	otherTableName = "," + otherTableName;
	    
	    try
	    {
	        if (PersistenceDelegate.isOracleServer() ) 
	        {
		        sql = " select max(" + columnName + ") " +
		                "from " + tableName + " a " + otherTableName + " where " +
		                businessUnitColumnName + "=? " + filter;
		        // Oracle example: prefix 7 and length 6 on NOTENUMBER add "and
		        // substr(to_char(NOTENUMBER),1,1)=7 and length(to_char(NOTENUMBER))=6". So 700123
		        // and 799000 count and max returns 799000, while 71234 is left out by the length
		        // test.
		        if ( prefix != null && prefix.length() > 0 ) 
		        {
	                sql += " and substr(to_char(" + columnName + "),1," + prefix.length() + ")=" + prefix;
	                if ( length > 0 ) 
	                {
	                    sql += " and length(to_char(" + columnName + "))=" + length;
	                }
		        }
		    }
	        if (PersistenceDelegate.isMSSqlServer() ) 
	        {
		        sql = " select max(" + columnName + ") " +
		                "from " + tableName + " a " + otherTableName + " where " +
		                businessUnitColumnName + "=? " +
		                filter;
	        	
		        if ( prefix != null && prefix.length() > 0 ) 
		        {
	                // Same test in SQL Server syntax, using substring, cast to varchar and len.
	                sql += " and substring(cast(" + columnName + " as varchar),1," + prefix.length() + ")=" + prefix;
	                if ( length > 0 )
	                {
	                    sql += " and len(cast(" + columnName + " as varchar))=" + length;
	                }
		    	}
		    }
	        ps = con.prepareStatement( sql );
	        ps.setLong( 1, businessUnitID );
	        rs = ps.executeQuery();
	        // max() over no matching rows still returns one row holding NULL, which getLong turns
	        // into 0. The final return of 0 covers an error the handler let pass.
	        if (rs.next() )
	            return rs.getLong( 1 );
	    }
	    catch ( Exception e )
	    {
	        // The SQL text is added to the error details.
	        ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName() + " sql=" + sql, getSession() );
	    }
		finally
	    {
	        try
	        {
	        	if ( rs != null )
	        		rs.close();
	        	
	        	if ( ps != null )
	        		ps.close();
	        }
	        catch ( Exception e )
	        {
	            ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
	        }
	    }
	    return 0;
	}

	/**
	 * Reads a sequence's minimum and maximum from USER_SEQUENCES on Oracle and from MSSQL_SEQUENCE
	 * otherwise. A missing sequence, or an error the handler lets pass, gives the empty MinMax.
	 */
	private MinMax getFreeGapSequence( Transaction trans, String seqName )
	        throws ServerArchipelException
	{
	    Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    try {

	        String sqlStatement = "";

            if ( isOracleServer() )
		        sqlStatement = "SELECT min_value, max_value FROM USER_SEQUENCES WHERE SEQUENCE_NAME = ?";
            else
		        sqlStatement = "SELECT min_value, max_value FROM MSSQL_SEQUENCE WHERE SEQUENCE_NAME = ?";

	        stmt = con.prepareStatement( sqlStatement );
	        stmt.setString( 1, seqName );
	        rs = stmt.executeQuery();
	        if ( rs.next() )
		        return new MinMax( rs.getDouble(1), rs.getDouble(2) );

	    } catch ( Exception e ) {
	        ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
	    }
	    finally
	    {
	   	 	try
	   	 	{
		 		if ( rs != null )
		 			rs.close();
	   	 		
	   	 		if ( stmt != null )
		            stmt.close();
	   	 	}
	   	 	catch ( Exception e )
	   	 	{
	   	 		ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );  
	   	  	}
	    }

	    return new MinMax();
	}
	
	/**
	 * @param sequenceName - nume sir sau factura
	 * @param buCode
	 * @param minSeqValue
	 * @param maxSeqValue
	 * @throws ServerArchipelException
	 */
	@Override
	public void createSequence( Transaction trans, String sequenceName, String buCode, long minSeqValue, long maxSeqValue )
	        throws ServerArchipelException
	{
	    // Creates the per-unit sequence sequenceName_buCode covering minSeqValue..maxSeqValue. The
	    // base name selects the document table, number column, unit column and filter the creation
	    // step uses to check existing numbers; any other name throws. Overlap rules are checked
	    // first. Oracle then calls PACK_UTILITIES.CREATENOTESEQUENCE, and other databases use
	    // createNoteSequenceMSSql.
	    String tableName = "";
	    String columnName="";
	    String businessUnitIDcolumnName = "";
	    String filter = "";

	    // Consignment notes and invoices share INVOICEHEADER, INVOICENUMBER and the DOCUMENTTYPE 1
	    // filter. Statements and client invoices use the same table and column with no filter.
	    if ( sequenceName.equals( "SEQ_CONSIGNMENT" ) )
	    {
	        tableName = "INVOICEHEADER";
	        columnName = "INVOICENUMBER";
	        businessUnitIDcolumnName = "invoicebusinessunit_id";
	        filter = " and a.DOCUMENTTYPE=1";
	    }
	    else if ( sequenceName.equals( "SEQ_INVOICE" ) )
	    {
	        tableName = "INVOICEHEADER";
	        columnName = "INVOICENUMBER";
	        businessUnitIDcolumnName = "invoicebusinessunit_id";
	        filter = " and a.DOCUMENTTYPE=1";
	    }
	    else if ( sequenceName.equals( "SEQ_STATEMENT" ) )
	    {
	        tableName = "INVOICEHEADER";
	        columnName = "INVOICENUMBER";
	        businessUnitIDcolumnName = "invoicebusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_SOILTICKET" ) )
	    {
	        tableName = "SOILTICKET";
	        columnName = "SOILTICKETNUMBER";
	        businessUnitIDcolumnName = "processbusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_DELIVERYNOTE" ) )
	    {
	        tableName = "PACKINGNOTE";
	        columnName = "NOTENUMBER";
	        businessUnitIDcolumnName = "processbusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_WEIGHINGTICKET" ) )
	    {
	        tableName = "WEIGHINGTICKET";
	        columnName = "TICKETNUMBER";
	        businessUnitIDcolumnName = "processbusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_REMITBATCH" ) )
	    {
	        tableName = "REMITBATCH";
	        columnName = "BATCHNUMBER";
	        businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_CONTACTMGR" ) )
	    {
	        tableName = "CONTACT";
	        columnName = "CALLNUMBER";
	        businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_WORKORDER" ) )
	    {
	        tableName = "WORKORDER";
	        columnName = "WORKORDERNUMBER";
	        businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_PURCHASEORDER" ) )
	    {
		    tableName = "PURCHASEORDERHEADER";
		    columnName = "PURCHASEORDERNUMBER";
		    businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_CLIENTDELNOTE" ) )
	    {
		    tableName = "CLIENTDELIVERYNOTE";
		    columnName = "CLIENTDELIVERYNOTENUMBER";
		    businessUnitIDcolumnName = "processbusinessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_CLIENTINVOICE" ) )
	    {
		    tableName = "INVOICEHEADER";
		    columnName = "INVOICENUMBER";
		    businessUnitIDcolumnName = "invoicebusinessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_PICKLIST" ) )
	    {
		    tableName = "PICKLIST";
		    columnName = "PICKLISTNUMBER";
		    businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_WEBORDER" ) )
	    {
		    tableName = "WEBORDER";
		    columnName = "WEBORDERNUMBER";
		    businessUnitIDcolumnName = "processingbusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_WOREFERENCENUMBER" ) )
	    {
		    tableName = "WOREFERENCENUMBER";
		    columnName = "REFERENCENUMBER";
		    businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_EXTPRINTINVOICES" ) )
	    {
	        tableName = "INVOICEHEADER";
	        columnName = "EXTERNALPRINTRUN";
	        businessUnitIDcolumnName = "invoicebusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_SHIPMENTLIST" ) )
	    {
	        tableName = "SHIPMENTLIST";
	        columnName = "SHIPMENTLISTNUMBER";
	        businessUnitIDcolumnName = "SHIPTOBUSINESSUNIT_ID";
	    }
	    else
	        throw new ServerArchipelException( "Sequence not created! ", "Wrong sequence name: " + sequenceName + " !" );

	    Connection conn = null;

	    CallableStatement stmt = null;

	    long sysUserID = 0;
	    boolean settlementActive = false;

	    try {
	        // SETTLEMENTACTIVE decides whether consignment and invoice ranges must stay apart.
	        settlementActive = AppServer.getBooleanSettingValue( "SETTLEMENTACTIVE" );
	    }
	    catch( Exception e ) {
	        /* settlement is treated as inactive when the setting cannot be read */
	        settlementActive = false;
	    }

	    try
	    {
	        // With settlement active, a new consignment range may not overlap the unit's invoice
	        // sequence, and the other way round. A sequence that does not exist yet never
	        // overlaps, because its MinMax is empty. Example: with invoices at 1000..1999, a
	        // requested consignment range of 1500..2500 is refused.
	        if ( settlementActive )
	        {
		        if ( sequenceName.equals( "SEQ_CONSIGNMENT" ) )
		        {
		            MinMax mm = getFreeGapSequence( trans, "SEQ_INVOICE_" + buCode );
		            if ( mm.intersect( minSeqValue, maxSeqValue ) )
		                throw new ServerArchipelException( "\nThe sequence " +
		                        "SEQ_CONSIGNMENT" + "_" + buCode + " overlaps with sequence numbers of " +
		                        "SEQ_INVOICE" + "_" + buCode ,"" );
		        }
		        else if ( sequenceName.equals( "SEQ_INVOICE" ) )
		        {
		            MinMax mm = getFreeGapSequence( trans, "SEQ_CONSIGNMENT_" + buCode );
		            if ( mm.intersect( minSeqValue, maxSeqValue ) )
		                throw new ServerArchipelException( "\nThe sequence " +
		                        "SEQ_INVOICE" + "_" + buCode + " overlaps with sequence numbers of " +
		                        "SEQ_CONSIGNMENT" + "_" + buCode,"" );
		        }
	        }

	        // Whatever the settlement setting, invoice and client invoice ranges may not overlap
	        // each other.
	        if ( sequenceName.equals( "SEQ_INVOICE" ) )
	        {
	            MinMax mm = getFreeGapSequence( trans, "SEQ_CLIENTINVOICE_" + buCode );
	            if ( mm.intersect( minSeqValue, maxSeqValue ) )
	                throw new ServerArchipelException( "\nThe sequence " +
	                        "SEQ_INVOICE" + "_" + buCode + " overlaps with sequence numbers of " +
	                        "SEQ_CLIENTINVOICE" + "_" + buCode,"" );
	        }else if ( sequenceName.equals( "SEQ_CLIENTINVOICE" ) )
	        {
	            MinMax mm = getFreeGapSequence( trans, "SEQ_INVOICE_" + buCode );
	            if ( mm.intersect( minSeqValue, maxSeqValue ) )
	                throw new ServerArchipelException( "\nThe sequence " +
	                        "SEQ_CLIENTINVOICE" + "_" + buCode + " overlaps with sequence numbers of " +
	                        "SEQ_INVOICE" + "_" + buCode,"" );
	        }
	        
			if ( isOracleServer() )
			{
				// The nine procedure arguments are: base name, a NULL second argument, table,
				// number column, unit code, minimum, maximum, unit column and filter.
				String sqlStr =
			        "{call PACK_UTILITIES.CREATENOTESEQUENCE(" + getParams( 9 ) + ")} ";
				conn = trans.getConnection();
				stmt = conn.prepareCall( sqlStr );
				stmt.setString( 1, sequenceName );
				stmt.setNull( 2, Types.VARCHAR );
				stmt.setString( 3, tableName );
				stmt.setString( 4, columnName );
				stmt.setString( 5, buCode );
				stmt.setLong( 6, minSeqValue );
				stmt.setLong( 7, maxSeqValue );
				stmt.setString( 8, businessUnitIDcolumnName );
				stmt.setString( 9, filter );
				stmt.execute();
			}
			else
			{
				createNoteSequenceMSSql( trans, sequenceName, tableName, columnName, buCode, minSeqValue, maxSeqValue, businessUnitIDcolumnName, filter );
			}
	    }
	    catch ( SQLException ex )
	    {
	        // SQL errors are logged and rethrown as ServerArchipelException carrying the driver's
	        // message.
	        ExceptionHandlerServer.handleWithLogOnly( ex, ex.getMessage() );
	        throw new ServerArchipelException( "", ex.getMessage() );
	    }
	    catch ( Exception ex )
	    {
	        ExceptionHandlerServer.handle( ex );
	    }
	    finally
	    {
	        try
	        {
		        if ( stmt != null )
		            stmt.close();
	        }
	        catch ( Exception ex )
	        {
	            ExceptionHandlerServer.handle( ex );
	        }
	    }
	}

	// metoda pentru crearea unei secvente de numere pe server MS SQL
	// structura generala pe tabela mssql_sequence
	public void createNoteSequenceMSSql( Transaction trans, String sequenceName, String tableName,
	                                     String noteColumnName,
	                                     String businessUnitCode,
	                                     long minValue, long maxValue,
	                                     String businessUnitColumnName, String filter )
	        throws SQLException, ServerArchipelException
	{
		// Registers a sequence as a row of mssql_sequence. The range is refused when the unit
		// already has documents numbered inside it. Otherwise any row with the same name is
		// deleted and a new row is inserted with min, max and last_number 0. Exceptions are not
		// caught here; they reach the caller after the statement and result set are closed.
		PreparedStatement stmt = null;
        Connection con = trans.getConnection();
	    ResultSet rs = null;
	    try {
			// From here on sequenceName carries the unit code; for example, SEQ_INVOICE becomes
			// SEQ_INVOICE_B1 for unit B1.
			sequenceName += "_" + businessUnitCode;

			// Counts the unit's documents, found through its code, whose number lies in
			// minValue..maxValue. The filter starts with " and" and uses the alias a, which
			// matches this query. Example: SEQ_INVOICE for 1000..1999 counts INVOICEHEADER rows of
			// type 1 numbered from 1000 to 1999.
			String selectStatement = "select COUNT(a." + noteColumnName + ") " +
			        "from " + tableName + " a, businessunit b " +
			        "where a." + businessUnitColumnName + " = b.businessunit_id " +
			        " and b.code = ? " +
			        " and a." + noteColumnName + ">=" + minValue +
			        " and a." + noteColumnName + "<=" + maxValue + filter;
	
			stmt = con.prepareStatement( selectStatement );
			stmt.setString( 1, businessUnitCode );
			rs = stmt.executeQuery();
			
			if ( rs.next() )
			{
				long numberNotesFound = rs.getLong( 1 );
				// Any document inside the range blocks creation, and the message reports how many
				// there are.
				if ( numberNotesFound > 0 )
				{
					String errorMessage = "Cannot create " + sequenceName + " sequence inside range( " + minValue +
					        ", " + maxValue + ")!  " + numberNotesFound + " " + tableName + "'s exist in this range !";
					Exception ex = new Exception(errorMessage);
					ExceptionHandlerServer.handleWithLogOnly( ex, ex.getMessage() );
					  
					throw new ServerArchipelException( "", ex.getMessage() );
				}
			}
			// The count statement is closed before the variable is reused for the delete and the
			// insert.
			rs.close();
			stmt.close();

	
			// stergem pentru siguranta orice secventa ce se doreste a se crea
			selectStatement = "delete from mssql_sequence where sequence_name = ?";
			// Deleting first lets the insert below redefine an existing sequence of the same name
			// instead of adding a second row.
			stmt = con.prepareStatement( selectStatement );
			stmt.setString( 1, sequenceName );
			stmt.executeUpdate();
			stmt.close();
			
			// - creeare a inregistrarii noii secv in baza de date
			selectStatement = "insert into mssql_sequence " +
			        "(sequence_name,min_value,max_value,last_number) values (?,?,?,?)";
			stmt = con.prepareStatement( selectStatement );
			stmt.setString( 1, sequenceName );
			stmt.setLong( 2, minValue );
			stmt.setLong( 3, maxValue );
			// A new sequence starts with last_number 0.
			stmt.setLong( 4, 0 );
			int rows = stmt.executeUpdate();
	
			if ( rows <= 0 )
			{
				String errorMessage = "Failed to create " + sequenceName;
				Exception ex = new Exception(errorMessage);
				ExceptionHandlerServer.handleWithLogOnly( ex, ex.getMessage() );
				  
				throw new ServerArchipelException( "", ex.getMessage() );
			}
	    }
	    finally
	    {
	   	 	try
	   	 	{
	   	 		if ( rs != null )
	   	 			rs.close();
	   	 		
	   	 		if ( stmt != null )
		            stmt.close();
	   	 	}
	   	 	catch ( Exception e )
	   	 	{
	   	 		ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );  
	   	  	}
	    }
	}
	
	
	/* keeps the code of the business unit about to be removed in the session */
	@Override
	protected void actionsBeforeRemovePO( Transaction trans, long id ) throws ServerArchipelException
	{
	    // The unit row is gone by the time actionsAfterRemovePO runs, so its code is read here and
	    // kept in the session for building the sequence names. If no row matches, the variable is
	    // not set.
	    Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
		String sqlStatement = "SELECT CODE FROM BUSINESSUNIT WHERE BUSINESSUNIT_ID = ? ";
	    try
	    {
	        stmt = con.prepareStatement( sqlStatement );
	        stmt.setLong( 1, id );
	        rs = stmt.executeQuery();
	        if ( rs.next() )
	        	setSessionVariable( "businessUnitCode", rs.getString( 1 ) );
	    }
	    catch ( Exception e )
	    {
	        ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
	    }
	    finally
	    {
	   	 	try
	   	 	{
	   	 		if ( rs != null )
	   	 			rs.close();
	   	 		
		        if ( stmt != null )
		        	stmt.close();
	   	 	}
	   	 	catch ( Exception e )
	   	 	{
	   	 		ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );  
	   	  	}
	    }
	}

  /**
   * Removes the unit's sequences using the code saved by actionsBeforeRemovePO: Oracle sequences
   * are dropped and MSSQL_SEQUENCE rows deleted. One catch covers every step, so the first
   * SQLException ends the series and the names after it are not processed.
   */
  @Override
  protected void actionsAfterRemovePO(Transaction trans, long id) throws ServerArchipelException {
    Connection  con = trans.getConnection();
    PreparedStatement stmt = null;

    try {

      String buCode = getSessionVariable("businessUnitCode", "");

      // Each statement is closed before the next one is prepared. The finally block closes the
      // last one a second time, which JDBC allows.
      stmt = prepareSequenceRemoval(con, "SEQ_DELIVERYNOTE" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_CONSIGNMENT" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_WEIGHINGTICKET" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_INVOICE" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_STATEMENT" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_SOILTICKET" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_REMITBATCH" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_CONTACTMGR" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_WORKORDER" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_PURCHASEORDER" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_CLIENTINVOICE" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_PICKLIST" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_WEBORDER" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_WOREFERENCENUMBER" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_EXTPRINTINVOICES" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

      stmt = prepareSequenceRemoval(con, "SEQ_SHIPMENTLIST" + "_" + buCode);
      stmt.executeUpdate();
      stmt.close();

    }
    catch(SQLException e) {
      // missing sequences are ignored
    }
    finally {
      try {
        if (stmt != null) stmt.close();
      }
      catch(Exception e1) {
        ExceptionHandlerServer.handle(e1, getSession().getSysUserProfile().getName(), getSession());
      }
    }
  }

  /**
   * Sequence names cannot be bound as parameters in DDL, so the Oracle branch concatenates the
   * name, and on Oracle a DROP SEQUENCE commits the open transaction implicitly. The MSSQL branch
   * is a parameterised delete.
   */
  private PreparedStatement prepareSequenceRemoval(Connection con, String sequenceName) throws SQLException {
    if( isOracleServer() ){
      return con.prepareStatement("drop sequence " + sequenceName);
    }
    PreparedStatement ps = con.prepareStatement("delete from mssql_sequence where sequence_name = ?");
    ps.setString(1, sequenceName);
    return ps;
  }

   /**
   * The method getDBColumnByProperty returns the database oriented property based on
   * the java oriented property.
   * @param property the string that contains the property field of java.
   * @return the String the corresponding database column or exression for this property.
   */
   @Override
   public String getDBColumnByProperty(String property) {
      // Maps sortable or filterable property names to expressions over alias B and table PLANT in
      // getCollection's query. Division and region map to description sub-selects in the session
      // language, so they sort and filter by text. Any other name throws IllegalArgumentException.
      if (property.equals("code")) return "B.CODE";
      if (property.equals("description")) return "B.DESCRIPTION";
      if (property.equals("packnotenumberprefix")) return "B.PACKNOTENUMBERPREFIX";
      if (property.equals("division")) return PersistenceDelegate.getCFsDescriptionSubSelect("B.DIVISION_ID", "DIVISION", String.valueOf(getSession().getCurrentLanguage().getID()));
      if (property.equals("region")) return PersistenceDelegate.getCFsDescriptionSubSelect("B.REGION_ID", "REGION", String.valueOf(getSession().getCurrentLanguage().getID()));
      if (property.equals("plant")) return "PLANT.NAME";
      if (property.equals("plantID")) return "B.PLANT_ID";
      if (property.equals("orservicingbu")) return "B.orservicingbu";
      throw new IllegalArgumentException("Wrong property : " + property);
   }

  /**
   * Returns the plant's unit with the lowest id, with its code and the plant code, or null when
   * the plant has no unit.
   */
  @Override
  public BusinessUnit getFirstBusinessUnitOfPlant(Transaction trans, long plantID) throws ServerArchipelException{
    BusinessUnit businessUnit = null;
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
        "select b.businessunit_id, b.code, p.code\n" +
        "  from businessunit b, plant p\n" +
        " where b.plant_id = ?\n" +
        "   and b.plant_id = p.plant_id\n" +
        " order by b.businessunit_id\n";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plantID);
      rs = stmt.executeQuery();
      if(rs.next()){
        long id = rs.getLong(1);
        if(! rs.wasNull() ){
          businessUnit = new BusinessUnit(id);
          businessUnit.setPlant(new Plant(plantID));
          businessUnit.setCode(rs.getString(2));
          businessUnit.getPlant().setCode(rs.getString(3));
        }
      }
    }
    catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) { rs.close(); }
        if (stmt != null) { stmt.close(); }
      }
      catch(Exception e) { ExceptionHandlerServer.handle(e); }
    }
    return businessUnit;
  }


  /**
   * True when any of eighteen per-unit sequences exists, checked with one EXISTS query. On Oracle
   * the outer select reads DUAL; elsewhere it reads BUSINESSUNIT, which yields rows only when that
   * table is not empty. An error is passed to the handler and answered with true.
   */
  @Override
  public boolean hasSequences(Transaction trans, String buCode) throws ServerArchipelException{
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "";

      if( isOracleServer() ){
        sqlStatement = " SELECT 1 FROM DUAL WHERE EXISTS( select * from user_sequences s where ";
      } else{
         sqlStatement = " SELECT 1 FROM BUSINESSUNIT WHERE EXISTS( select * from mssql_sequence s where ";
      }

      String hlpStr = "s.sequence_name = ";

      String[] seqNames = new String[]{
        "SEQ_DELIVERYNOTE" + "_" + buCode,
        "SEQ_CONSIGNMENT" + "_" + buCode,
        "SEQ_WEIGHINGTICKET" + "_" + buCode,
        "SEQ_INVOICE" + "_" + buCode,
        "SEQ_STATEMENT" + "_" + buCode,
        "SEQ_SOILTICKET" + "_" + buCode,
        "SEQ_REMITBATCH" + "_" + buCode,
        "SEQ_CONTACTMGR" + "_" + buCode,
        "SEQ_WORKORDER" + "_" + buCode,
        "SEQ_UNIQUEITEM_" + buCode,
        "SEQ_PURCHASEORDER" + "_" + buCode,
        "SEQ_CLIENTINVOICE" + "_" + buCode,
        "SEQ_CLIENTDELNOTE" + "_" + buCode,
        "SEQ_PICKLIST" + "_" + buCode,
        "SEQ_WEBORDER" + "_" + buCode,
        "SEQ_WOREFERENCENUMBER" + "_" + buCode,
        "SEQ_EXTPRINTINVOICES" + "_" + buCode,
        "SEQ_SHIPMENTLIST" + "_" + buCode
      };

      // Joins one equality per name with OR and closes the EXISTS parenthesis after the last one.
      // With three names the text ends "s.sequence_name = ? OR s.sequence_name = ? OR
      // s.sequence_name = ? )".
      for (int i = 0; i < seqNames.length; i++) {
        sqlStatement += hlpStr + "?" + (i < seqNames.length - 1 ? " OR " : " )");
      }

      stmt = con.prepareStatement(sqlStatement);
      for (int i = 0; i < seqNames.length; i++) {
        stmt.setString(i + 1, seqNames[i]);
      }
      rs = stmt.executeQuery();
      if(rs.next()){
        return true;
      }
      else{
        return false;
      }
    }
    catch(Exception e) {
      ExceptionHandlerServer.handle(e);
      return true;
    }
    finally {
      try {
        if (rs != null) { rs.close(); }
        if (stmt != null) { stmt.close(); }
      }
      catch(Exception e) { ExceptionHandlerServer.handle(e); }
    }
  }



/**
 * Method returns all BusinessUnits per SystemUser.
 */
 @Override
 public ArrayList getAllBUPerSystemUser(Transaction trans, String minPlantCode, String maxPlantCode, String minBUCode, String maxBUCode)
  throws ServerArchipelException {
   // Returns units of the user's group whose plant code and unit code lie in the given inclusive
   // ranges, compared as strings and ordered by plant code then unit code. Example: minBUCode A
   // and maxBUCode C keep B7 but not C1, since C1 sorts after C.
   PreparedStatement stmt = null;
   ResultSet rs = null;
   ArrayList dataArray = new ArrayList();

   try {
     long sysUserID = trans.getSysUserID();
     Connection con = trans.getConnection();
     String sqlStatement =
       "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION, B.PLANT_ID, P.CODE, P.NAME " +
       "from BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S, PLANT P " +
       "where S.SYSTEMUSER_ID = ? " +
       "       and S.USERGROUP_ID = BB.USERGROUP_ID " +
       "       and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID " +
       "       and B.PLANT_ID = P.PLANT_ID " +
       "      AND P.CODE >= ? AND P.CODE <= ? " +
       "      and B.CODE >= ? AND B.CODE <= ? order by P.CODE ASC, B.CODE ASC ";
       stmt = con.prepareStatement(sqlStatement);
       stmt.setLong(1, sysUserID);
       stmt.setString(2, minPlantCode);
       stmt.setString(3, maxPlantCode);
       stmt.setString(4, minBUCode);
       stmt.setString(5, maxBUCode);
       rs = stmt.executeQuery();
       while (rs.next()) {
         BusinessUnit bu = new BusinessUnit();
         bu.setID(rs.getLong(1));
         bu.setCode(rs.getString(2));
         bu.setDescription(rs.getString(3));
         Plant p = new Plant (rs.getLong(4));
         p.setCode(rs.getString(5));
         p.setName(rs.getString(6));
         bu.setPlant(p);
         dataArray.add(bu);
       }
     return dataArray;
   }
   catch(Exception e) {
     ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
     return dataArray;
   }
   finally {
     try {
       if (rs != null) { rs.close(); }
       if (stmt != null) { stmt.close(); }
     }
     catch(Exception e) {
       ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
     }
   }
 }

 /**
  * Returns the units of a plant that are named as invoicing unit in any activity row. Columns are
  * read by position from b.*, so the mapping follows the physical column order of BUSINESSUNIT.
  */
 @Override
 public ArrayList getAllBUDefinedAsInvoiceForPlant (Transaction trans, long plantID) throws ServerArchipelException {
   PreparedStatement stmt = null;
   ResultSet rs = null;
   ArrayList dataArray = new ArrayList();
   try {
     Connection con = trans.getConnection();
     String sqlStatement = "select distinct b.* from businessunitactivities ba, businessunit b where ba.invoicedbybusinessunit_id = b.businessunit_id and b.plant_id = ?";
     stmt = con.prepareStatement(sqlStatement);
     stmt.setLong(1, plantID);
     rs = stmt.executeQuery();
     while (rs.next()) {
       BusinessUnit bu = new BusinessUnit();
       bu.setID(rs.getLong(1));
       bu.setCode(rs.getString(2));
       bu.setDescription(rs.getString(3));
       Plant p = new Plant (rs.getLong(4));
       p.setCode(rs.getString(5));
       p.setName(rs.getString(6));
       bu.setPlant(p);
       dataArray.add(bu);
     }
     return dataArray;
   }
   catch(Exception e) {
     ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
     return dataArray;
   }
   finally {
     try {
       if (rs != null) { rs.close(); }
       if (stmt != null) { stmt.close(); }
     }
     catch(Exception e) {
       ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
     }
   }

 }

  /**
   * Rejects the unit if any of its fourteen prefixes already appears in the same column of another
   * unit; the same value in two different prefix columns is allowed. Example: saving unit 12 with
   * invoice prefix 9 while unit 5 holds INVOICENUMBERPREFIX 9 gives a count of 1 and throws
   * UniqueConstrainedException naming INVOICENUMBERPREFIX.
   */
  private void checkBUNoteNumberPrefix(Transaction trans, BusinessUnit bu) throws ServerArchipelException {
    Connection  conn = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String prefixValue = null;
    String[] prefix = new String[]{"PACKNOTENUMBERPREFIX",
                                   "WEIGHINGTICKETNUMBERPREFIX",
                                   "CONSIGNMENTNOTENUMBERPREFIX",
                                   "INVOICENUMBERPREFIX",
                                   "REMITBATCHNUMBERPREFIX",
                                   "STATEMENTNUMBERPREFIX",
                                   "SOILTICKETNUMBERPREFIX",
                                   "CONTACTMGRNUMBERPREFIX",
                                   "WORKORDERNUMBERPREFIX",
                                   "PURCHASEORDERNUMBERPREFIX",
                                   "CLIENTDELNOTENUMBERPREFIX",
                                   "CLIENTINVOICEPREFIX",
                                   "PICKLISTNUMBERPREFIX",
                                   "WEBORDERNUMBERPREFIX"
    };
    try
    {
      for (int i = 0; i < prefix.length; i++)
      {
        // The column name changes the statement text, so each round closes the previous statement
        // and prepares a new one.
        if (stmt != null)
          stmt.close();
        // For a new unit, with id 0 or below, no row is excluded, so any existing unit with the
        // value counts.
        stmt = conn.prepareStatement("select count(*) from businessunit where " +prefix[i]+" = ? " +
                                          (bu.getID() > 0 ? "and businessunit_id != ?" : ""));
        stmt.setString(1, getPrefixValue(bu, prefix[i]));
        if (bu.getID() > 0)
          stmt.setLong(2, bu.getID());
        rs = stmt.executeQuery();

        // count(*) returns one row, so the exhausted-result branch only guards against an
        // unexpected empty result.
        if(!rs.next()){
          throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
        }
        else{
          // Another unit with the same value makes the count positive and throws at once, so later
          // columns are not checked.
          if(rs.getLong(1) > 0){
            throw new UniqueConstrainedException("",getResourceBundle().getString("msgA_combination_of") +" (" + prefix[i] + ") "+ getResourceBundle().getString("msgAlready_exists"));
          }
        }
      }
    }
    catch (SQLException sqle)
    {
      ExceptionHandlerServer.handle(sqle);
    }
    finally {
      try{
        if (rs != null) { rs.close(); }
        if (stmt != null) { stmt.close(); }
      }
      catch(Exception ex){ ExceptionHandlerServer.handle(ex); }
    }
  }

 

  
  
    /**
     * Gets the prefix value for a BUSINESSUNIT column name ending with PREFIX.
     * @param bu the business unit holding the prefixes
     * @param prefixColumn the name of the prefix column
     * @return the prefix value, or null for an unknown column
     */
    private String getPrefixValue(BusinessUnit bu, String prefixColumn){
        // Must cover every column listed in checkBUNoteNumberPrefix; a column missing here would
        // be checked against null.
        if (prefixColumn.equals("PACKNOTENUMBERPREFIX"))
            return bu.getPackNoteNumberPrefix();
        else if (prefixColumn.equals("WEIGHINGTICKETNUMBERPREFIX"))
            return bu.getWeighingTicketNumberPrefix();
        else if (prefixColumn.equals("CONSIGNMENTNOTENUMBERPREFIX"))
            return bu.getConsignmentNoteNumberPrefix();
        else if (prefixColumn.equals("INVOICENUMBERPREFIX"))
            return bu.getInvoiceNumberPrefix();
         else if (prefixColumn.equals("REMITBATCHNUMBERPREFIX"))
            return bu.getRemitBatchNumberPrefix();
        else if (prefixColumn.equals("STATEMENTNUMBERPREFIX"))
            return bu.getStatementNumberPrefix();
        else if (prefixColumn.equals("SOILTICKETNUMBERPREFIX"))
            return bu.getSoilTicketNumberPrefix();
        else if (prefixColumn.equals("CONTACTMGRNUMBERPREFIX"))
            return bu.getContactMgrNumberPrefix();
        else if (prefixColumn.equals("WORKORDERNUMBERPREFIX"))
            return bu.getWorkOrderNumberPrefix();
        else if (prefixColumn.equals("PURCHASEORDERNUMBERPREFIX"))
            return bu.getPurchaseOrderNumberPrefix();
        else if (prefixColumn.equals("CLIENTDELNOTENUMBERPREFIX"))
            return bu.getClientDelNoteNumberPrefix();
        else if (prefixColumn.equals("CLIENTINVOICEPREFIX"))
            return bu.getClientInvoiceNumberPrefix();
        else if (prefixColumn.equals("PICKLISTNUMBERPREFIX"))
            return bu.getPickListNumberPrefix();
        else if (prefixColumn.equals("WEBORDERNUMBERPREFIX"))
            return bu.getWebOrderNumberPrefix();
        else
            return null;
    }

    /**
     * Gives out the unit's next in-scan batch number: the day as yyyyMMdd followed by a four-digit
     * counter. The number is stored on both the unit and the current workstation.
     */
    @Override
    public String getNextBatchNrInscan(Transaction trans, long businessUnitID) throws ServerArchipelException {
        BusinessUnit businessUnit = null;

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs  = null;

        try {
            // The row is locked for the read-increment-write sequence (UPDLOCK/HOLDLOCK/ROWLOCK on SQL
            // Server, FOR UPDATE on Oracle), so concurrent callers for the same unit wait rather
            // than receive the same number.
            String sqlStatement =
                "select currentbatchno from businessunit b " +
                (isOracleServer() ? "" : " with (updlock,holdlock,rowlock)") +
                "where b.businessunit_id = ? " + 
                (isOracleServer() ? " for update " : "");
        
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, businessUnitID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                String currentBatchNo = rs.getString(1);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // The counter restarts when the stored value is empty or its first eight
                // characters are not today's date text. Example: today's text plus 0007 becomes
                // today's text plus 0008, and a value from an earlier day becomes today's text
                // plus 0001.
                if(currentBatchNo == null || currentBatchNo.equals("") ||
                   !currentBatchNo.substring(0, 8).equals(sdf.format(new java.sql.Date(System.currentTimeMillis())))) {
                    currentBatchNo = sdf.format(new java.sql.Date(System.currentTimeMillis())) + "0001";
                } else {
                    // The tail after the date is parsed as an integer, incremented and left-padded
                    // with zeros to four characters.
                    currentBatchNo = currentBatchNo.substring(0, 8) + ABSUtil.LeftPad((Integer.valueOf(currentBatchNo.substring(8)).intValue() + 1) + "",  4, '0');
                }
                // Both updates run before the commit, and the commit releases the lock taken by
                // the select. It also commits any earlier work on this transaction.
                updateColumn(trans, "BUSINESSUNIT", "CURRENTBATCHNO", businessUnitID, currentBatchNo, Types.VARCHAR);
                updateColumn(trans, "WORKSTATION", "CURRENTBATCHNO", this.getSession().getWorkstation().getID(), currentBatchNo, Types.VARCHAR);
                trans.commit();
                return currentBatchNo;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        // An empty string means no unit row was found, or an SQL error was handled.
        return "";
    }

 

    /**
     * Looks up the unit whose CODE equals buCode, then loads its row and its plant. Returns null
     * when no unit has that code; with several matches, the first row returned is used.
     */
    @Override
    public BusinessUnit getMinBusinessUnitForPlantCode(Transaction trans, String buCode) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BusinessUnit bu = null;


        try {
            String sqlStatement = 
                    " select b.businessunit_id from businessunit b where b.code = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, buCode);
            rs = stmt.executeQuery();

            if (rs.next()) {
                bu = new BusinessUnit(rs.getLong(1));
                this.loadInfo(trans, bu);
                pdPlant.loadInfo(trans, bu.getPlant());
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return bu;
    }

    /**
     * Returns the businessunit with code, description
     * @param trans the transaction object
     * @param buID the id of the businessunit
     * @throws ServerArchipelException
     * @return BusinessUnit the matching business unit
     */
    @Override
    public BusinessUnit getBusinessUnitCodeAndDesc(Transaction trans, long buID) throws ServerArchipelException {
        // Fills only id, code and description; returns null when the id has no row.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BusinessUnit bu = null;
        try {
            String sqlStatement =
                "select bu.businessunit_id,bu.code, bu.description\n" +
                "from businessunit bu where bu.businessunit_id = ? \n";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, buID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                bu = new BusinessUnit(rs.getLong(1));
                bu.setCode(rs.getString(2));
                bu.setDescription(rs.getString(3));
            }
        } catch (Exception e) { 
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return bu;
    }


    /**
     * Binds the session user's id, not the transaction's, to both user placeholders, the
     * switchboard flag to 1, and buID last. Any returned row means true.
     */
    @Override
    public boolean isInquiryAllowed(Transaction trans, long buID)throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BusinessUnit bu = null;
        try {
            String sqlStatement = 
            "select 1\n" +
            "from systemuser su, usergroup ug\n" +
            "where su.systemuser_id = ? \n" +
            "and su.usergroup_id = ug.usergroup_id\n" +
            "and ug.switchboardclients = ? or \n" +
            "not exists \n" +
            "(select min(bu.businessunit_id) from businessunitsperusergroup bu, systemuser sysu \n"+
            "                where bu.usergroup_id = sysu.usergroup_id \n"+
            "                    and sysu.systemuser_id = ?\n"+ 
            "                     and bu.businessunit_id = ?)";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            long sysID = this.getSession().getSysUserProfile().getID();
            stmt.setLong(idx++, sysID);
            stmt.setInt(idx++, 1);
            stmt.setLong(idx++, sysID);
            stmt.setLong(idx++, buID);


            rs = stmt.executeQuery();

            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return false;
    } 
    
    /**
     * Follows stop to customer link to customer and fully loads the customer's default unit.
     * Returns null when the stop is unknown or the default is NULL.
     */
    @Override
    public BusinessUnit getBusinessUnitOfStop(Transaction trans, long stopID)throws ServerArchipelException{
        BusinessUnit businessUnit = null;

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs  = null;
        try {
            String sqlStatement =
                "  select c.defaultbusinessunit_id\n" +
                "     from stop s, customer_link cl, customer c\n" +
                "     where s.stop_id = ? and\n"+
                "     s.customer_link_id = cl.customer_link_id and \n" +
                "     c.customer_id = cl.customer_id  ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,stopID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                long id = rs.getLong(1);
                if (!rs.wasNull()){
                    businessUnit = new BusinessUnit(id);
                    load(trans, businessUnit);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return businessUnit;
    }
        
    /**
     * Takes the route control's stop with the lowest id, follows it to the customer, and returns
     * that customer's default unit fully loaded. The unit must belong to the route control's
     * plant; otherwise null is returned.
     */
    @Override
    public BusinessUnit getBusinessUnitOfRouteControl(Transaction trans, long rcID)throws ServerArchipelException{
        BusinessUnit businessUnit = null;

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs  = null;
        try {
            String sqlStatement =
               " select c.defaultbusinessunit_id , s.stop_id , rc.routecontrol_id \n" +
               "   from stop s, routecontrol rc, customer_link cl, customer c, businessunit bu \n" +
               "    where s.routecontrol_id = rc.routecontrol_id and \n"+
               "          s.stop_id = (select min(stop_id) from stop where stop.routecontrol_id =rc.routecontrol_id ) and\n"+
               "          s.customer_link_id = cl.customer_link_id and \n"+
               "          c.customer_id = cl.customer_id  and rc.routecontrol_id = ? and "+
                "          bu.plant_id = rc.plant_id  and \n"+
               "          c.defaultbusinessunit_id = bu.businessunit_id ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,rcID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                long id = rs.getLong(1);
                if (!rs.wasNull()){
                    businessUnit = new BusinessUnit(id);
                    load(trans, businessUnit);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return businessUnit;
    } 
    
    /**
     * True when at least one OR deliver-to row names this unit as target. count(*) returns exactly
     * one row, so the unchecked next() is enough.
     */
    @Override
    public boolean isDeliverToBU(Transaction trans, long BUID) throws ServerArchipelException {
        Connection con = trans.getConnection(); 
        PreparedStatement stmt = null;
        ResultSet rs = null; 
        int count = 0;
        try {
            String sqlStatement =
                "select count(*) from ordeliverbusinessunit t where t.delivertobusinessunit_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, BUID);
             
            rs = stmt.executeQuery();
            rs.next();
            count = rs.getInt(1);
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
        return count > 0;
    }

    /**
     * Lists the deliver-to links of an OR unit; each target unit gets code, description and plant,
     * and a set plant department is loaded. The list stays null if the query fails before it is
     * created.
     */
    @Override
    public ArrayList getAllORDeliverToBU(Transaction trans, long orBUID)throws ServerArchipelException 
    { 
        Connection con = trans.getConnection(); 
        PreparedStatement stmt = null;
        ResultSet rs = null; 
        ArrayList al = null;
        try {
            String sqlStatement =
                "SELECT A.ORBUSINESSUNIT_ID,A.DELIVERTOBUSINESSUNIT_ID,A.SYSTEMUSER_ID,A.TIMESTAMP, A.SERVICEDAYS, A.ORPLANTDEPARTMENT_ID, "+
                "B.CODE,B.DESCRIPTION,B.PLANT_ID,C.CODE, C.NAME " +
                "FROM ORDELIVERBUSINESSUNIT A,BUSINESSUNIT B, PLANT C " +
                    "WHERE A.ORBUSINESSUNIT_ID = ? " +
                    "AND A.DELIVERTOBUSINESSUNIT_ID = B.BUSINESSUNIT_ID " +
                    "AND B.PLANT_ID = C.PLANT_ID";  
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, orBUID);
            
            rs = stmt.executeQuery(); 
            // getFetchSize is only a driver hint; here it serves as the list's initial capacity.
            al =new ArrayList(rs.getFetchSize());
            int idx = 1;
            while (rs.next()) { 
                
                // Reading starts at column 2 because column 1 is orBUID, which is already known.
                idx=2;
                ORDeliverBusinessUnit deliverBU = new ORDeliverBusinessUnit();
                deliverBU.setOrBU(new BusinessUnit(orBUID));
                deliverBU.setDeliverToBU(new BusinessUnit(rs.getLong(idx++)));
                deliverBU.setSystemUserID(rs.getLong(idx++));
                deliverBU.setTimestamp(rs.getTimestamp(idx++));
                deliverBU.setServiceDays(rs.getInt(idx++));
                long id = rs.getLong(idx++);
                if (!rs.wasNull()){
                    deliverBU.setOrPlantDepartment(new PlantDepartment(id));
                    pdPlantDepartment.loadInfo(trans, deliverBU.getOrPlantDepartment());
                } else {
                    deliverBU.setOrPlantDepartment(null);
                }
                deliverBU.getDeliverToBU().setCode(rs.getString(idx++));
                deliverBU.getDeliverToBU().setDescription(rs.getString(idx++));
                
                deliverBU.getDeliverToBU().setPlant(new Plant(rs.getLong(idx++)));
                deliverBU.getDeliverToBU().getPlant().setCode(rs.getString(idx++));
                deliverBU.getDeliverToBU().getPlant().setName(rs.getString(idx++));
                al.add(deliverBU);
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
        return al;
    }

	/**
	 * Serves both statements: insert binds six values, and update binds the same six followed by
	 * the key pair. A plant department that is absent, or has an id of 0 or below, is written as
	 * NULL.
	 */
	private void insertUpdateORDeliverToBU( Transaction trans, PersistentObject po, long parentID, boolean insert ) throws ServerArchipelException {
		ORDeliverBusinessUnit deliverBU = (ORDeliverBusinessUnit) po;

		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			conn = trans.getConnection();
			long sysUserID = trans.getSysUserID();
			stmt = conn.prepareStatement((insert ? INSERT_ORDELIVERBU : UPDATE_ORDELIVERBU) );

			int idx = 1;
			stmt.setLong( idx++, parentID );
			stmt.setLong( idx++, deliverBU.getDeliverToBU().getID() );
			stmt.setInt( idx++, deliverBU.getServiceDays() );
			if (deliverBU.getOrPlantDepartment() != null && deliverBU.getOrPlantDepartment().getID() > 0)
				stmt.setLong( idx++, deliverBU.getOrPlantDepartment().getID() );
			else
				stmt.setNull( idx++, Types.NUMERIC );
			stmt.setLong( idx++, sysUserID );
			stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ) );
			if (!insert) {
				stmt.setLong( idx++, parentID );
				stmt.setLong( idx++, deliverBU.getDeliverToBU().getID() );
			}

			stmt.execute();
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception ex1) {
				ExceptionHandlerServer.handle( ex1 );
			}
		}
	}

	/**
	 * Deletes a single link identified by the OR unit and the target unit; a missing link changes
	 * nothing.
	 */
	@Override
	public void removeORDeliverToBU( Transaction trans, long orBUID, long deliverToBUID ) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			conn = trans.getConnection();
			stmt = conn.prepareStatement( "delete from ORDELIVERBUSINESSUNIT where ORBUSINESSUNIT_ID=? and DELIVERTOBUSINESSUNIT_ID=? " );
			stmt.setLong( 1, orBUID );
			stmt.setLong( 2, deliverToBUID );

			stmt.executeUpdate();
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception ex1) {
				ExceptionHandlerServer.handle( ex1 );
			}
		}
	}

	/**
	 * Applies each link by its flag: 'D' deletes, 'I' inserts, 'U' updates, and any other flag
	 * leaves the row alone. With no links, only the self link created for a new OR unit is
	 * deleted; other rows are untouched.
	 */
	private void storeAllORDeliverToBU( Transaction trans, PersistentObject po ) throws ServerArchipelException {

		BusinessUnit bu = (BusinessUnit) po;

		if (bu.getAllOrDeliverToBU() != null && bu.getAllOrDeliverToBU().size() > 0) {

			for (Iterator it = bu.getAllOrDeliverToBU().iterator(); it.hasNext(); ) {
				ORDeliverBusinessUnit deliverBU = (ORDeliverBusinessUnit) it.next();

				if (deliverBU.getDbFlag() == 'D')
					this.removeORDeliverToBU( trans, bu.getID(), deliverBU.getDeliverToBU().getID() );

				if (deliverBU.getDbFlag() == 'I')
					this.insertUpdateORDeliverToBU( trans, deliverBU, bu.getID(), true );

				if (deliverBU.getDbFlag() == 'U')
					this.insertUpdateORDeliverToBU( trans, deliverBU, bu.getID(), false );

			}
		}
		else {
			// Se não existe nenhuma, faz um delete para garantir.
			this.removeORDeliverToBU( trans, bu.getID(), bu.getID() );
		}
	}

	/**
	 * Returns every unit with its plant's code and name, in no set order.
	 */
	@Override
	public ArrayList getAllBusinessUnits( Transaction trans ) throws ServerArchipelException {

		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "SELECT B.BUSINESSUNIT_ID," +
			"B.CODE," +
			"B.DESCRIPTION," +
			"B.PLANT_ID," +
			" P.CODE," +
			" P.NAME " +
			"FROM BUSINESSUNIT B, PLANT P " +
			"WHERE B.PLANT_ID = P.PLANT_ID";

		try {
			stmt = con.prepareStatement( sqlStatement );
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID( rs.getLong( 1 ) );
				bu.setCode( rs.getString( 2 ) );
				bu.setDescription( rs.getString( 3 ) );
				bu.setPlant( new Plant( rs.getLong( 4 ) ) );
				bu.getPlant().setCode( rs.getString( 5 ) );
				bu.getPlant().setName( rs.getString( 6 ) );
				dataArray.add( bu );
			}
			return dataArray;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
			}
		}
		return dataArray;
	}

	/**
	 * Any failure while asking AppServer counts as the ORS module being absent.
	 */
	private boolean hasORS() {
		boolean hasORS = false;
		try {
			hasORS = AppServer.getInstance().hasModule( "ORS" );
		}
		catch (Exception e) {
			hasORS = false;
		}

		return hasORS;
	}

	/**
	 * Returns the units of one plant with id, code, description and plant id, ordered by code.
	 */
	@Override
	public ArrayList getAllBusinessUnitsOfPlant( Transaction trans, long plantID ) throws ServerArchipelException {

		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = " SELECT b.businessunit_id, b.code, b.description, b.plant_id \n" +
			" FROM businessunit b \n" +
			" WHERE b.plant_id = ? \n" +
			" ORDER BY b.code ";

		try {
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, plantID );
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				BusinessUnit bu = new BusinessUnit();
				bu.setID( rs.getLong( index++ ) );
				bu.setCode( rs.getString( index++ ) );
				bu.setDescription( rs.getString( index++ ) );
				bu.setPlant( new Plant( rs.getLong( index++ ) ) );
				dataArray.add( bu );
			}
			return dataArray;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
			}
		}
		return dataArray;
	}

	/**
	 * With an old password, the update also stores it encrypted and sets passwordtimestamp to
	 * currentTimestamp; without one, only the new password changes. Both forms stamp the
	 * transaction's user and the current time, binding six parameters in the first form and four
	 * in the second. Returns false only when an exception was handled; an id with no row still
	 * gives true.
	 */
	@Override
	public boolean changePasswordForSFTPAccount( Transaction trans, long bu_id, String password, String oldPassword, Timestamp currentTimestamp ) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		String sqlStatement = null;
		try {
			if (oldPassword != null) {
				sqlStatement = "update businessunit \n" + "   set oldpassword = ?, sftppassword = ?, passwordtimestamp = ?, systemuser_id = ?, timestamp = ? where businessunit_id = ? ";
			}
			else {
				sqlStatement = "update businessunit \n" + "   set sftppassword = ?, systemuser_id = ?, timestamp = ? where businessunit_id = ? ";
			}
			stmt = con.prepareStatement( sqlStatement );

			int index = 1;
			if (oldPassword != null) {
				// encrypt old password
				stmt.setString( index++, ABSCripto.encryptPassword( oldPassword ) );
			}
			// encrypt new password
			stmt.setString( index++, ABSCripto.encryptPassword( password ) );
			if (oldPassword != null)
				stmt.setTimestamp( index++, currentTimestamp );
			stmt.setLong( index++, trans.getSysUserID() );
			stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );
			stmt.setLong( index++, bu_id );
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return true;
	}

	/**
	 * Uses only the first row: it is fully loaded when its id is not NULL, otherwise null is
	 * returned without looking at later rows.
	 */
	@Override
	public BusinessUnit getBusinessUnitOfDistrPoint( Transaction trans, long distrPointID ) throws ServerArchipelException {
		BusinessUnit businessUnit = null;
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "  select ca.processbusinessunit_id " + " from distributionpoint_link dpLink, " + " distributionpoint dp, department d, customer c,   " + " customeractivities ca " + " where dpLink.Distributionpoint_Id = dp.distributionpoint_id and\n" + "            dp.department_id = d.department_id and\n" + "            d.customer_id = c.customer_id \n" + "           and  dpLink.distributionpoint_id = ?  and c.customer_id = ca.customer_id   " + "and ca.processbusinessunit_id = bu.businessunit_id ";

			stmt = con.prepareStatement( sqlStatement );

			stmt.setLong( 1, distrPointID );

			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong( 1 );
				if (!rs.wasNull()) {
					businessUnit = new BusinessUnit( id );
					load( trans, businessUnit );
				}
				break;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return businessUnit;
	}

	/**
	 * For each unit of the plant, checks that the five SFTP and zip columns are all filled, and
	 * fully loads the units that match. Returns null rather than an empty list when the plant has
	 * no units.
	 */
	@Override
	public ArrayList getBUWithSFTPSettingsFilled( Transaction trans, long plant_id ) throws ServerArchipelException {
		ArrayList arr = new ArrayList();
		BusinessUnit businessUnit = null;
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			ArrayList allBuPerPlant = getAllBusinessUnitsOfPlant( trans, plant_id );
			if (allBuPerPlant == null || allBuPerPlant.size() == 0) {
				return null;
			}

			String sqlStatement = " select bu.businessunit_id from Businessunit bu\n"
				+ "where bu.sftpprimaryaddress is not null\n"
				+ "  and bu.sftpsecundaryaddress is not null\n"
				+ "  and bu.sftpusername is not null\n"
				+ "  and bu.sftppassword is not null\n"
				+ "  and bu.zippassword is not null\n"
				+ "  and bu.businessunit_id = ? ";

			stmt = con.prepareStatement( sqlStatement );

			for (Iterator itVar = allBuPerPlant.iterator(); itVar.hasNext(); ){

				BusinessUnit bu = (BusinessUnit) itVar.next();
				// One prepared statement is re-executed for each unit; rebinding the parameter
				// replaces the previous id.
				stmt.setLong( 1, bu.getID() );

				rs = stmt.executeQuery();

				while (rs.next()) {
					long id = rs.getLong( 1 );
					if (!rs.wasNull()) {
						businessUnit = new BusinessUnit( id );
						load( trans, businessUnit );
						arr.add( businessUnit );
						// At most one unit is added per id.
						break;
					}
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return arr;
	}

	/**
	 * Loads only the merchant id; returns null when the unit does not exist.
	 */
	@Override
	public BusinessUnit loadBUforCreditCard( Transaction trans, long bu_ID ) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;

		try {
			String sqlStatement = " select bu.merchantid from businessunit bu where bu.businessunit_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, bu_ID );

			rs = stmt.executeQuery();
			if (rs.next()) {
				bu = new BusinessUnit( bu_ID );
				bu.setMerchantId( rs.getLong( 1 ) );
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return bu;
	}

	/**
	 * Mostra uma lista de bus que tem uma atividade em cômum com a BU passada
	 */
	@Override
	public ArrayList getAllBUDefinedForActivity( Transaction trans, long buID ) throws ServerArchipelException {

		// Returns units sharing at least one activity with buID, including that unit itself, since
		// its own activity rows match.
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList dataArray = new ArrayList();
		try {
			String sqlStatement = "select distinct(bu.businessunit_id), bu.code, bu.description\n" + "from businessunitactivities ba, businessunit bu\n" + "where ba.activity_id in (select a.activity_id from businessunitactivities a where a.businessunit_id = ?)\n" + "and bu.businessunit_id = ba.businessunit_id\n";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, buID );
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID( rs.getLong( 1 ) );
				bu.setCode( rs.getString( 2 ) );
				bu.setDescription( rs.getString( 3 ) );
				dataArray.add( bu );
			}
			return dataArray;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return dataArray;
	}

	/**
	 * Load a list of BUs managing any stockroom
	 */
	@Override
	public ArrayList getAllBUsManagingStockForSysUser( Transaction trans ) throws ServerArchipelException {
		// The query has no user condition: it returns each distinct unit that manages at least one
		// stockroom.
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList dataArray = new ArrayList();
		try {
			String sqlStatement = "SELECT DISTINCT BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION " +
				"  FROM BUSINESSUNIT BU, STOCKROOM S " +
				"  WHERE S.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID ";

			stmt = con.prepareStatement( sqlStatement );

			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID( rs.getLong( 1 ) );
				bu.setCode( rs.getString( 2 ) );
				bu.setDescription( rs.getString( 3 ) );
				dataArray.add( bu );
			}
			return dataArray;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return dataArray;
	}

	/**
	 * Follows route control to route to plant, and fully loads the plant's first unit by code.
	 * Returns null when nothing matches.
	 */
	@Override
	public BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl( Transaction trans, long rcID ) throws ServerArchipelException {
		BusinessUnit businessUnit = null;
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = " select bu.businessunit_id \n" + "   from plant pl, businessunit bu, route r, routecontrol rc \n" + "  where pl.plant_id = bu.plant_id \n" + "    and r.plant_id = pl.plant_id \n" + "    and rc.route_id = r.route_id \n" + "    and rc.routecontrol_id = ? \n" + "  order by bu.code";

			stmt = con.prepareStatement( sqlStatement );

			stmt.setLong( 1, rcID );

			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong( 1 );
				if (!rs.wasNull()) {
					businessUnit = new BusinessUnit( id );
					load( trans, businessUnit );
				}
				break;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return businessUnit;
	}

	/**
	 * Reads only the division id and code; returns null when the unit does not exist.
	 */
	@Override
	public BusinessUnit loadMinimalInfo(Transaction trans, long bu_ID) throws ServerArchipelException {

		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		String sqlStatement;

		try {
			sqlStatement = " select bu.division_id, bu.code from businessunit bu " + "where bu.businessunit_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, bu_ID);
			rs = stmt.executeQuery();

			if (rs.next()) {

				bu = new BusinessUnit(bu_ID);
				bu.setDivision(new Division(rs.getLong(1)));
				bu.setCode(rs.getString(2));

			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();

			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return bu;

	}

	/**
	 * Same as loadMinimalInfo, with the description added.
	 */
	@Override
	public BusinessUnit loadMinimalInfoWithDescription(Transaction trans, long bu_ID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		String sqlStatement;
		try {
			sqlStatement = " select bu.division_id, bu.code, bu.description from businessunit bu " + "where bu.businessunit_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, bu_ID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				bu = new BusinessUnit(bu_ID);
				bu.setDivision(new Division(rs.getLong(1)));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return bu;
	}

	/**
	 * Works on a bare connection rather than a Transaction. Each row becomes a
	 * BusinessUnitsPerColor whose ID is the unit id, carrying the unit's code and description. The
	 * list stays null when the query fails.
	 */
	@Override
	public ArrayList getAllAvailableBusinessUnitsForColor(Connection conn, long colorID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		String sqlStatement;
		try {
			sqlStatement = "select bupc.color_id,\n" + "       bupc.businessunit_id,\n" + "       bupc.systemuser_id,\n" + "       bupc.timestamp,\n" + "       bu.code,\n" + "       bu.description\n" + "  from BUSINESSUNITSPERCOLOR bupc, BUSINESSUNIT bu\n" + " where bupc.businessunit_id = bu.businessunit_id\n" + " and bupc.color_id = ?";

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, colorID);
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				BusinessUnitsPerColor businessUnitPerColor = new BusinessUnitsPerColor();
				businessUnitPerColor.setColor(new Color(rs.getLong(1)));
				businessUnitPerColor.setID(rs.getLong(2));
				businessUnitPerColor.setSystemUserID(rs.getLong(3));
				businessUnitPerColor.setTimestamp(rs.getTimestamp(4));
				businessUnitPerColor.setCode(rs.getString(5));
				businessUnitPerColor.setDescription(rs.getString(6));
				al.add(businessUnitPerColor);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();

			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	/**
	 * Each row becomes a ScrutinyMinNominal for the given unit, holding its deliveries per week
	 * and minimum nominal.
	 */
	@Override
	public ArrayList getAllScrutinyMinNominal(Transaction trans, long BUID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		String sqlStatement;
		try {
			sqlStatement = "SELECT SCM.DELIVERIESPERWEEK, SCM.MINIMUMNOMINAL FROM SCRUTINYMINNOMINAL SCM " + "WHERE SCM.BUSINESSUNIT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, BUID);
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {

				ScrutinyMinNominal scm = new ScrutinyMinNominal();

				scm.setBUID(BUID);
				scm.setDelPerWeek(rs.getInt(1));
				scm.setMinNominal(rs.getInt(2));

				al.add(scm);
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {

				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	/**
	 * Any failure while asking AppServer counts as the SCRUTINY module being absent.
	 */
	private boolean hasSCRUTINY() {
		boolean hasSCRUTINY = false;
		try {
			hasSCRUTINY = AppServer.getInstance().hasModule("SCRUTINY");
		} catch (Exception ex) {
			hasSCRUTINY = false;
		}
		return hasSCRUTINY;
	}

	/**
	 * Runs insert or update for every scrutiny entry of the unit; nothing happens when the list is
	 * null or empty.
	 */
	private void createScrutinyNominalBU(Transaction trans, PersistentObject po, boolean insert) throws ServerArchipelException {

		BusinessUnit bu = (BusinessUnit) po;

		if (bu.getBusinessUnitScrutiny() != null && bu.getBusinessUnitScrutiny().size() > 0) {

			Iterator it = bu.getBusinessUnitScrutiny().iterator();

			while (it.hasNext()) {

				ScrutinyMinNominal scm = (ScrutinyMinNominal) it.next();

				if (insert) scm.setBUID(bu.getID());// Recuperar o ID gerado

				insertORUpdateScrutinyNominalBU(trans, scm, insert);
			}
		}

	}

	// insert or update scrutiny minimum nominal
	private void insertORUpdateScrutinyNominalBU(Transaction trans, PersistentObject po, boolean insert) throws ServerArchipelException {

		// Parameters 1 to 3 are the same for both statements. The update then repeats unit id and
		// deliveries per week as its key, so it changes only MINIMUMNOMINAL of an existing row.
		ScrutinyMinNominal scm = (ScrutinyMinNominal) po;

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = trans.getConnection();
			stmt = conn.prepareStatement((insert) ? INSERT_SCRUTINYMINNOMINAL : UPDATE_SCRUTINYMINNOMINAL);

			stmt.setLong(1, scm.getBUID());
			stmt.setInt(2, scm.getDelPerWeek());
			stmt.setInt(3, scm.getMinNominal());
			if (!insert) {
				stmt.setLong(4, scm.getBUID());
				stmt.setLong(5, scm.getDelPerWeek());
			}

			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * True when the user's group has a unit that passes the filter. With both ids at 0 or below,
	 * any unit of the group counts; otherwise the unit must be one of the two ids. Example:
	 * processBU 10 and internalBU 0 give IN (10, 0), which is true when the group holds unit 10.
	 */
	@Override
	public boolean checkBUForUserGroup(Transaction trans, long processBU, long internalBU) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean ret = false;
		try {
			long sysUserID = trans.getSysUserID();
			Connection con = trans.getConnection();
			String sqlStatement = "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION " + "from BUSINESSUNIT B," + "BUSINESSUNITSPERUSERGROUP BB," + "SYSTEMUSER S " + " where S.SYSTEMUSER_ID = ? " + " and S.USERGROUP_ID = BB.USERGROUP_ID " + " and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID ";

			if (processBU > 0 || internalBU > 0) sqlStatement += " AND B.BUSINESSUNIT_ID IN ( ?, ? ) ";

			sqlStatement += "order by B.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sysUserID);

			if (processBU > 0 || internalBU > 0) {
				stmt.setLong(2, processBU);
				stmt.setLong(3, internalBU);
			}
			rs = stmt.executeQuery();

			if (rs.next()) {
				ret = true;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return ret;
	}

	/**
	 * Writes the given old password, encrypted, back into SFTPPASSWORD; OLDPASSWORD, the time
	 * stamps and the user are left unchanged. Returns false only when an exception was handled.
	 */
	@Override
	public boolean updateSFTPPasswordWithOldPassword(Transaction trans, long businessUnitID, String oldPassword) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = "update businessunit \n" + "   set sftppassword = ? " + " where businessunit_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, ABSCripto.encryptPassword(oldPassword));
			stmt.setLong(2, businessUnitID);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return true;
	}

	/**
	 * Returns the distinct processing units named in the customer's activity rows.
	 */
	@Override
	public ArrayList getBUsFromCustomerActivities(Transaction trans, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList dataArray = new ArrayList();

		try {
			Connection con = trans.getConnection();
			String sqlStatement = "select distinct ca.processbusinessunit_id, bu.code, bu.description\n" + "  from customeractivities ca, businessunit bu\n" + " where ca.processbusinessunit_id = bu.businessunit_id\n" + "   and ca.customer_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

	/**
	 * Returns the customer's processing units, limited to the activity of the product's product
	 * group.
	 */
	@Override
	public ArrayList getBUsForResidentialRent(Transaction trans, long customerID, long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList dataArray = new ArrayList();

		try {
			Connection con = trans.getConnection();
			String sqlStatement = "select distinct ca.processbusinessunit_id, \n" + "       bu.code,\n" + "       bu.description\n" + "  from customeractivities ca, \n" + "       businessunit bu\n" + " where ca.processbusinessunit_id = bu.businessunit_id\n" + "   and ca.customer_id = ?\n" + "   and ca.activity_id = (select pg.activity_id\n" + "                           from productgroup pg, product pro\n" + "                          where pg.productgroup_id = pro.productgroup_id\n" + "                            and pro.product_id = ?)\n" + "";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

	/**
	 * True when the unit is the customer's default unit, or the processing or invoice unit of one
	 * of its activities. The join requires at least one activity row, so a customer without
	 * activities gives false even when its default unit matches.
	 */
	@Override
	public boolean isBusinessUnitForCustomer(Transaction trans, long bu_ID, long customerID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		String sqlStatement;
		try {
			sqlStatement = "SELECT 1 " + "  FROM CUSTOMER C, CUSTOMERACTIVITIES CA " + " WHERE CA.CUSTOMER_ID = C.CUSTOMER_ID " + "   AND C.CUSTOMER_ID = ? " + "   AND (C.DEFAULTBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?) ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, bu_ID);
			stmt.setLong(3, bu_ID);
			stmt.setLong(4, bu_ID);
			rs = stmt.executeQuery();

			if (rs.next()) { return true; }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return false;
	}

	/**
	 * Returns the distinct processing units of the customer's activities, optionally limited to
	 * one internal processing unit. When checkDefaultBU is set and internalBUID is not the
	 * session's current unit, the activity must also name the current unit as processing, internal
	 * or invoice unit. The session must have a current unit.
	 */
	@Override
	public ArrayList getProcessingBUsFromCustomerActivities(Transaction trans, long customerID, long internalBUID, boolean checkDefaultBU) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList dataArray = new ArrayList();

		long currentBUID = getSession().getCurrentBusinessUnit().getID();

		try {
			Connection con = trans.getConnection();
			String sqlStatement = "select distinct ca.processbusinessunit_id, bu.code, bu.description\n"
					+ "  from customeractivities ca, businessunit bu "
					+ " where ca.processbusinessunit_id = bu.businessunit_id "
					+ "   and ca.customer_id = ? "
					+ (internalBUID > 0 ? " and ca.internalprocessingbu_id = ? " : "")
					+ (checkDefaultBU && internalBUID != currentBUID ? " and (ca.processbusinessunit_id = ? or ca.internalprocessingbu_id = ? or ca.invoicebusinessunit_id = ?) " : "");

			// Placeholders follow the optional clauses in text order. Example: internalBUID 7,
			// checkDefaultBU true and current unit 3 bind customerID, 7, 3, 3, 3; internalBUID 3
			// would drop the last three.
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;

			stmt.setLong(idx++, customerID);

			if (internalBUID > 0) {
				stmt.setLong(idx++, internalBUID);
			}

			if (checkDefaultBU && internalBUID != currentBUID) {
				stmt.setLong(idx++, currentBUID);
				stmt.setLong(idx++, currentBUID);
				stmt.setLong(idx++, currentBUID);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

			
	/**
	* Method to get a list of internal processing business units according to a specific customer,
	* based on the current business unit
	* @param trans A Transaction object
	* @param customerID Customer id
	* @param processingBUID processingBUID
	* @param checkDefaultBU Indicates check default BU
	* @return List of internal processing business units
	* @throws ServerArchipelException
	*/
	@Override
	public ArrayList getInternalBUsFromCustomerActivities(Transaction trans, long customerID, long processingBUID, boolean checkDefaultBU) throws ServerArchipelException
	{
		// Same shape as the processing list, but returns internal processing units and can filter
		// by processing unit.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList dataArray = new ArrayList();
		long currentBUID = getSession().getCurrentBusinessUnit().getID();

		try
		{
			Connection con = trans.getConnection();
			
			//define the sql statement 
			String sqlStatement = 
			  "select distinct ca.internalprocessingbu_id, bu.code, bu.description\n" +
			  "  from customeractivities ca, businessunit bu " +
			  " where ca.internalprocessingbu_id = bu.businessunit_id " +
			  "   and ca.customer_id = ? "+
			  (processingBUID > 0 ?
			   " and ca.processbusinessunit_id = ? " : "" ) +
			  (checkDefaultBU && processingBUID != currentBUID ?
			   " and (ca.processbusinessunit_id = ? or ca.internalprocessingbu_id = ? or ca.invoicebusinessunit_id = ?) " : "" );
			
			//assign the values to the statement
			stmt	= con.prepareStatement(sqlStatement);
			int idx = 1;

			stmt.setLong(idx++,customerID);

			if (processingBUID > 0)
			{
				stmt.setLong(idx++,processingBUID);
			}

			if (checkDefaultBU && processingBUID != currentBUID)
			{
				stmt.setLong(idx++,currentBUID);
				stmt.setLong(idx++,currentBUID);
				stmt.setLong(idx++,currentBUID);
			}

			rs = stmt.executeQuery();
			
			//read the results
			while (rs.next()) 
			{
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) 
					rs.close();
				if (stmt != null) 
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
	
	/**
	* Method to get a list of invoice business units according to a specific customer,
	* based on the current business unit
	* @param trans A Transaction object
	* @param customerID Customer id
	* @param processingBUID processingBUID
	* @param internalBUID internalBUID
	* @param checkDefaultBU Indicates check default BU
	* @return List of invoice business units
	* @throws ServerArchipelException
	*/
	@Override
	public ArrayList getInvoiceBUsFromCustomerActivities(Transaction trans, long customerID, long processingBUID, long internalBUID, boolean checkDefaultBU) throws ServerArchipelException
	{
		// Returns invoice units, with optional processing and internal filters. The current-unit
		// clause applies only when neither given id equals the current unit. Binding order:
		// customer, processing id if positive, internal id if positive, then the current unit
		// three times.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList dataArray = new ArrayList();
		long currentBUID = getSession().getCurrentBusinessUnit().getID();

		try
		{
			Connection con = trans.getConnection();
			
			//define the sql statement 
			String sqlStatement = 
			  "select distinct ca.invoicebusinessunit_id, bu.code, bu.description\n" +
			  "  from customeractivities ca, businessunit bu " +
			  " where ca.invoicebusinessunit_id = bu.businessunit_id " +
			  "   and ca.customer_id = ? "+
			  (processingBUID > 0 ?
			   " and ca.processbusinessunit_id = ? " : "" ) +
			  (internalBUID > 0 ?
			   " and ca.internalprocessingbu_id = ? " : "" ) +
			  (checkDefaultBU && processingBUID != currentBUID && internalBUID != currentBUID ?
			   " and (ca.processbusinessunit_id = ? or ca.internalprocessingbu_id = ? or ca.invoicebusinessunit_id = ?) " : "" );

			//assign the values to the statement
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			
			stmt.setLong(idx++,customerID);

			if (processingBUID > 0)
			{
				stmt.setLong(idx++,processingBUID);
			}

			if (internalBUID > 0)
			{
				stmt.setLong(idx++,internalBUID);
			}

			if (checkDefaultBU && processingBUID != currentBUID && internalBUID != currentBUID)
			{
				stmt.setLong(idx++,currentBUID);
				stmt.setLong(idx++,currentBUID);
				stmt.setLong(idx++,currentBUID);
			}

			rs = stmt.executeQuery();
			
			//read the results
			while (rs.next()) 
			{
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) 
					rs.close();
				if (stmt != null) 
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
	
	/**
	 * Method to get the deposit location setting of a bu
	 * @param trans A Transaction object
	 * @param businessUnitID Business unit id
	 * @return The deposit location setting, or null if none was found
	 */
	@Override
	public String getDepositStockLocationForBU(Transaction trans, long businessUnitID) throws ServerArchipelException
	{
		// Returns DEPOSITLOCATIONORCONTENTS exactly as stored; SQL errors go to the handler and
		// leave the result null.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String result = null;								
		
		try
		{
			String sqlStatement = "SELECT BU.DEPOSITLOCATIONORCONTENTS\n" +
			                      "  FROM BUSINESSUNIT BU\n" +
			                      " WHERE BU.BUSINESSUNIT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int i = 1;	
			stmt.setLong(i++, businessUnitID);
			
			rs = stmt.executeQuery();
			
			if (rs.next())
			{
				result = rs.getString(1);
			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{				
				if (rs != null)
					rs.close();			
				
				if (stmt != null)					
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}				
		}
		
		return result;
	}
	
	
	
	/**
	 * Method to get a collection of bussinessunits according to a specific subcontractor
	 * 
	 * @return Collection	of bussinessunits
	 */
	@Override
	public ArrayList<BusinessUnit> getCollectionForComboSubcontractor(Transaction trans, int subcontractorValue) throws ServerArchipelException {

		// Returns the units of every plant whose SUBCONTRACTOR column equals the given value, with
		// id, code, description and plant id.
		ArrayList<BusinessUnit>	dataArray = new ArrayList<BusinessUnit>();
		Connection con = trans.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		//define the sql statement 
		String sqlStatement = 
		  "select bu.businessunit_id, bu.code, bu.description, bu.plant_id " +
	      "  from businessunit bu " +
		  " where bu.plant_id in " + 
		  "       (select p.plant_id from plant p where p.subcontractor = ?)";
		
		try
		{ 
			//assign the values to the statement
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setInt(1, subcontractorValue);
			//execute the sql statement
			rs = stmt.executeQuery();
			
			while (rs.next()) 
			{
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				bu.setPlant(new Plant(rs.getLong(4)));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
	
	/**
	 * This method returns the prewashdays of specified business unit at the specified day of the week
	 * (dayID 1 to 7; any other value gives 0)
	 * @param dayID
	 * @return The prewash days of the latest definition that has already started
	 */
	@Override
	public int getPrewashDays(Transaction trans, long businessUnitID, int dayID)throws ServerArchipelException
	{
		// Picks the unit's newest prewash definition whose start date is not after today and
		// returns the column for dayID. Example: dayID 3 reads PREWASH_DAY3 of that row. If no
		// definition has started, the result is 0.
		Connection con = trans.getConnection();
		
		PreparedStatement stmt = null;
        ResultSet rs = null;
				
		int prewashDays = 0;
		int i = 1;
		
		try
		{
			String sqlStatement =
				" SELECT B.PREWASH_DAY1, B.PREWASH_DAY2, B.PREWASH_DAY3, B.PREWASH_DAY4, " +
				"        B.PREWASH_DAY5, B.PREWASH_DAY6, B.PREWASH_DAY7 " +
				" FROM BUPREWASHDAYSDEFINITION B " +
				" WHERE B.BUSINESSUNIT_ID = ? " +
				" AND B.STARTDATE <= ? " +			    
				" ORDER BY B.STARTDATE DESC ";		
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(i++, businessUnitID);						
			// Today is taken from the server clock as a java.sql.Date.
			stmt.setDate(i++, new Date(System.currentTimeMillis()));				
			
			rs = stmt.executeQuery();
					
			if (rs.next())
			{
				switch (dayID)
				{
					case 1:
						prewashDays = rs.getInt(1);
						break;
					case 2:
						prewashDays = rs.getInt(2);
						break;		
					case 3:
						prewashDays = rs.getInt(3);
						break;
					case 4:
						prewashDays = rs.getInt(4);
						break;	
					case 5:
						prewashDays = rs.getInt(5);
						break;	
					case 6:
						prewashDays = rs.getInt(6);
						break;	
					case 7:
						prewashDays = rs.getInt(7);
						break;												
					default:
						prewashDays = 0;
						break;
				}				
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			try 
			{
				if (rs != null) 
					rs.close();
				if (stmt != null) 
					stmt.close();
			} 
			catch (Exception e) 
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return prewashDays;
	}
}
