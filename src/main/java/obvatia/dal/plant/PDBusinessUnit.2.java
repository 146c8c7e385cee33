package obvatia.dal.plant;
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
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.Region;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * This class persists BusinessUnit rows. After a create or a store, it also writes activities,
 * stockrooms, OR deliver-to links, scrutiny entries and dialog flex fields, each depending on the
 * modules that are enabled.
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

    private IPDPlant pdPlant;
    private IPDBusinessUnitActivities pdBUActivities;
    private IPDStockRoomServicingBU pdStockRoomServicingBU;
    private IPDDialogFlexFields pdDialogFlexFields;

    @Override
    protected void actionsAfterStorePO(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        pdBUActivities.storeAll(trans, obj.getID(), obj.getAllActivities());

        // Stockrooms: updated entries are removed and inserted again
        ArrayList stockrooms = obj.getAllStockrooms();
        // A null stockroom list skips the stockroom step entirely. The create path passes the list
        // to storeAll without this check.
        if (stockrooms != null) {
            Iterator it = stockrooms.iterator();
            while (it.hasNext()) {
                StockRoomServicingBU sr = (StockRoomServicingBU) it.next();
                // An updated stockroom row is deleted and flagged 'I', so storeAll below inserts
                // it again. Rows with other flags go to storeAll unchanged.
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
            // Passes false here and true after a create.
            createScrutinyNominalBU(trans, obj, false);
        }

        // Every flex field for this entity and dialog is deleted. Each entry is then tied to the
        // dialog and the entity and flagged 'I', so the whole list is inserted again.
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
     * Any check added to the create preparation also applies to updates.
     */
    @Override
    protected void actionsBeforeStorePO(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        //Runs the same preparation as before a create.
        actionsBeforeCreatePO(trans, obj);
    }

    @Override
    public void store(Connection conn, PreparedStatement stmt, BusinessUnit obj, long sysUserID) throws Exception {

        BusinessUnit bu = (BusinessUnit) obj;
        int ndx = 1;
        stmt.setLong(ndx++, bu.getID());
        stmt.setString(ndx++, bu.getCode());
        stmt.setString(ndx++, bu.getDescription());
        stmt.setString(ndx++, bu.getPackNoteNumberPrefix());
        stmt.setLong(ndx++, bu.getDivision().getID());
        stmt.setLong(ndx++, bu.getRegion().getID());
        stmt.setLong(ndx++, sysUserID);
        // The timestamp comes from the server clock at store time, not from the object.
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
        // Lengths are bound as a single byte, so only values from -128 to 127 fit.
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
        // This is stored as 1 or 0. On load only a value of exactly 1 reads back as true.
        stmt.setInt(ndx++, (bu.isOrServicingBU()) ? 1 : 0);
        // These fields are stored encrypted, and loadInfo decrypts the same columns. Encrypting
        // one side and not the other would garble the value on its next load.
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
        // A reason ID of 0 or less is written as NULL. On load getLong turns that NULL back into
        // 0, so 0 and NULL mean the same thing.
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
        // The ID is bound a second time as the last parameter, so the statement carries it twice.
        // Each value must stay in the exact position of its placeholder, and loadInfo reads the
        // columns in this same order.
        stmt.setLong(ndx++, obj.getID());

        int rows = stmt.executeUpdate();
        // If no row matched this ID, nothing was updated. That case is raised as NO_DATA_FOUND and
        // not ignored.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    @Override
    protected void actionsAfterCreatePO(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        pdBUActivities.storeAll(trans, obj.getID(), obj.getAllActivities());
        pdStockRoomServicingBU.storeAll(trans, obj.getID(), obj.getAllStockrooms());

        // An OR servicing BU also gets a deliver-to link pointing at itself, with one service day.
        if (hasORS() && obj.isOrServicingBU()) {
            storeAllORDeliverToBU(trans, obj);
            ORDeliverBusinessUnit orbu = new ORDeliverBusinessUnit();
            orbu.setDeliverToBU(obj);
            orbu.setServiceDays(1);
            insertUpdateORDeliverToBU(trans, orbu, obj.getID(), true);
        }

        // SCRUTINY stuff
        if (hasSCRUTINY()) {
            createScrutinyNominalBU(trans, obj, true);
        }

        if (hasFlexFields()) {
            //Creating the dialog fields
            long dialogID = HelperService.getIDByCode(trans, "DIALOGS", "CODE", "DIALOG_ID", "BusinessUnit");
            // This does the same delete-then-insert rebuild of the flex fields as after a store.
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

    @Override
    public void loadInfo(Connection conn, PreparedStatement stmt, BusinessUnit obj) throws Exception {

        BusinessUnit bu = (BusinessUnit) obj;
        int ndx = 1;

        stmt.setLong(ndx++, bu.getID());

        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 is skipped and reading starts at column 2. From here on, the columns
                // follow the order in which store binds its parameters, starting after the leading
                // ID.
                ndx = 2;
                bu.setCode(rs.getString(ndx++));
                bu.setDescription(rs.getString(ndx++));
                bu.setPackNoteNumberPrefix(rs.getString(ndx++));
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
                // getLong returns 0 for SQL NULL, so only wasNull tells a missing reference apart
                // from ID 0. The placeholder object is then replaced by null.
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
                // This does the same NULL check as the label layout above, but builds the object
                // only when a value is present.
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
                // There is no wasNull check here, so a NULL reason comes back as 0, matching how
                // store writes any value of 0 or less.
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
                // A missing row is reported as NO_DATA_FOUND, and the object is left without field
                // values.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            if (rs != null) {
                // Only the result set is closed here. The statement is left open.
                rs.close();
            }
        }
    }

    /**
     * The BU is loaded first because its record supplies the plant reference. The plant is loaded
     * after it.
     */
    @Override
    public void loadInfoForPrintQueue(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        BusinessUnit bu = (BusinessUnit) obj;
        // Business Unit
        loadInfo(trans, bu);

        // Plant
        pdPlant.loadInfo(trans, bu.getPlant());
    }
}
