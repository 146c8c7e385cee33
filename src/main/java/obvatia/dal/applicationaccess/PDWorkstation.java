/*
 * Maps rows of the WORKSTATION table to Workstation objects and back, and runs narrow queries and
 * updates on workstations and a few tables tied to them. The constructor fixes the CREATE, STORE,
 * LOAD and REMOVE statements. The positions bound in create and store and read in loadInfo follow
 * those column lists one for one. The overridden actionsBeforeCreatePO, actionsAfterCreatePO and
 * actionsAfterStorePO add defaults and child-table writes. loadDetails then turns the ID-only
 * references set by loadInfo into filled objects through the delegates held in the fields. Most
 * other methods run their own SQL on the connection of a given Transaction, and SQL errors go to
 * ExceptionHandlerServer; a few overloads open, commit and release a session transaction
 * themselves.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.District;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.session.Session;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.delivery.IPDDistrict;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.scan.IPDSignalLightsSet;
import obvatia.dal.scan.IPDWorkstationSpecialScans;
import obvatia.dal.uhf.IPDHFReaderConfiguration;
import obvatia.dal.uhf.IPDWorkstationUHFReader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for Workstation, registered as a Spring repository bean. The fields it
 * declares hold only delegates and SQL text, so each call works on the Transaction, Connection or
 * PreparedStatement it is handed.
 */
@Repository
public class PDWorkstation extends PersistenceDelegate<Workstation> implements IPDWorkstation {

    /**
     * Delegates for the tables a workstation points to or owns. actionsAfterStorePO uses several
     * of them to write child lists, loadDetails uses most of them to fill ID-only references, and
     * getCollection, getWorkstation and getWorkstationForSpecialScan use a few for lighter
     * loading. None of them is assigned in this class.
     */
    private IPDPlant pdPlant;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDComportConfiguration pdComportConfiguration;
    private IPDFormPrintConfiguration pdFormPrintConfiguration;
    private IPDWorkstationUHFReader pdWorkstationUHFReader;
    private IPDWorkstationPrinter pdWorkstationPrinter;
    private IPDPrinterPerWorkstation pdPrinterPerWorkstation;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDStockRoom pdStockRoom;
    private IPDSignalLightsSet pdSignalLightsSet;
    private IPDReportServerCluster pdReportServerCluster;
    private IPDWorkstationSpecialScans pdWorkstationSpecialScans;
    private IPDDistrict pdDistrict;
    private IPDHFReaderConfiguration pdHFReaderConfiguration;

    /**
     * Count-info statements, kept apart from the full LOAD and STORE. LOAD_COUNT_INFO reads the
     * five count columns in the order getCountInfo reads them back, and STORE_COUNT_INFO has eight
     * binds matching updateCountInfo's indices 1 to 8.
     */
    private final String LOAD_COUNT_INFO = "select COUNTDATE, BATCHTOTAL, DAYTOTAL, CURRENTBATCHNO, CURRENTBATCHWEIGHT from WORKSTATION where WORKSTATION_ID = ? ";
    /**
     * DAYTOTAL and BATCHTOTAL are written only by this statement and by the literal zeros in
     * CREATE. STORE leaves them out, so saving a workstation never resets the totals.
     * CURRENTBATCHNO and CURRENTBATCHWEIGHT, by contrast, are written both here and by STORE, so
     * whichever runs last wins.
     */
    private final String STORE_COUNT_INFO = "update WORKSTATION set COUNTDATE=?,BATCHTOTAL=?,DAYTOTAL=?,SYSTEMUSER_ID=?,TIMESTAMP=?,CURRENTBATCHNO=?,CURRENTBATCHWEIGHT=? where WORKSTATION_ID=? ";

    /**
     * Sets the four statement templates that the inherited PersistenceDelegate members use. Adding
     * or moving a column here means changing the matching bind or read position in create, store
     * and loadInfo, because all three address columns purely by position.
     */
    public PDWorkstation() {
        // The 24 placeholders up to the timestamp are followed by two literal zeros for DAYTOTAL
        // and BATCHTOTAL, then the remaining 64: 24 + 64 = 88 placeholders that create binds.
        CREATE = "insert into WORKSTATION (workstation_id, plant_id, code,  description, delnoterecemployeeno "
                + "\t, businessunit_id, delnotehistoryconsult, delnoteallowallproducts, delnoteaddforcounting, delnoteaddfromdelstd, datelastused "
                + "\t, delnoterecordweight, weighchangepast, weighchangedate, weighcreateinpastweek, weighrecemployeeno, weighsoil "
                + "\t, weighonlyprocessing, plantdepartment_id, automaticaddprefix, touchscreenconnected, startclientmaximized, systemuser_id "
                + "\t, timestamp, DAYTOTAL,BATCHTOTAL,addoutscans, outscanpoolitems, confirmclosingclient, printorderform, allowscancontainers "
                + "\t, allowfreeofchargedelivery, keyboardscannerattached, PRINTCONTAINERSTICKER, multireadscannerattached, createdelscanatinscan "
                + " , currentbatchno, currentbatchweight, timezone, delnoteprintandprocess, defaultdeptno, defaultweighingcategcode, printCrSticker, FinalizeDeliveryNote"
                + " , stockroom_id, delnoteallowdelvariations, putUpDocuments,ipaddress, portnumber, outscanorpacks, copydelnote, delnoteallplantdepartments, signallightsset_id, specificreportservercluster_id, confirmmultireadscans"
                + " , tagvalidationinterval, tagvalidationmaxbatchsize, minimumtimestabletagcount, multireadoperationmode, lastspecialscans_id, specialscanstartup, digitaloutputportnumber, digitaloutputcardnumber, digitaloutputchannelnumber"
                + " , socketprotocol, garmentBatchScan, cgptablenumber, cgpdistrict_id, cgphicare, cgpboxvolume, cgphicarenrofboxes, cgpweightlevelmin, cgpweightlevelmax, cgpsoilreceiving, cgpcleansortscandlg, cgproutecollection, cgpsealscandlg, cgpsealoutscandlg"
                + " , closeBatch, printSortList, printClientDeliveryNote, printCompiledDelList, printCustomerSticker, deleteproductfromcpl, deletecirculatinginv, UHFCLEARSCREENDELAYTIME "
                + " , imageSize, webCamDriverName, webCamDeviceName, preferenceOpenLastUsed \n" 
                + ") values ("+getParams(24)+",0,0,"+getParams(64)+") ";
        // Sets 88 columns, the ID itself included, then binds the ID again for the WHERE clause at
        // position 89. Its SET list follows the same order as CREATE minus the two totals, so
        // store can reuse create's positions 1 to 88 unchanged.
        STORE = "update WORKSTATION set workstation_id = ?, plant_id = ?, code = ?, description = ?, "
                + " \tdelnoterecemployeeno = ?, businessunit_id = ?, delnotehistoryconsult = ?, delnoteallowallproducts = ?, delnoteaddforcounting = ?, delnoteaddfromdelstd = ?, "
                + " \tdatelastused = ?, delnoterecordweight = ?, weighchangepast = ?, weighchangedate = ?, weighcreateinpastweek = ?, weighrecemployeeno = ?, "
                + " \tweighsoil = ?, weighonlyprocessing = ?, plantdepartment_id = ?, automaticaddprefix = ?, touchscreenconnected = ?, startclientmaximized = ?, "
                + " \tsystemuser_id = ?, timestamp = ?, addoutscans = ?, outscanpoolitems = ?, confirmclosingclient = ?, printorderform = ?, "
                + " \tallowscancontainers = ?, allowfreeofchargedelivery = ?, keyboardscannerattached = ?, PRINTCONTAINERSTICKER = ? , "
                + " multireadscannerattached = ?, createdelscanatinscan = ?, currentbatchno = ?, currentbatchweight = ?, timezone = ? , delnoteprintandprocess = ?, "
                + " defaultdeptno = ? , defaultweighingcategcode = ?, printCrSticker = ? , FinalizeDeliveryNote = ?, stockroom_id = ?, delnoteallowdelvariations = ?, putUpDocuments = ?"
                + " , ipaddress = ?, portnumber = ?, outscanorpacks = ?, copydelnote = ?, delnoteallplantdepartments = ?, "
                + " signallightsset_id = ?, specificreportservercluster_id = ?, confirmmultireadscans = ? "
                + " , tagvalidationinterval = ?, tagvalidationmaxbatchsize = ?, minimumtimestabletagcount = ?, multireadoperationmode = ?, lastspecialscans_id = ?, specialscanstartup = ?, digitaloutputportnumber = ?, "
                + " digitaloutputcardnumber = ?, digitaloutputchannelnumber = ?, socketprotocol = ?, garmentBatchScan = ?, cgptablenumber = ?, cgpdistrict_id = ?, cgphicare = ?, cgpboxvolume = ?, cgphicarenrofboxes = ?, "
                + " cgpweightlevelmin = ?, cgpweightlevelmax = ?, cgpsoilreceiving = ?, cgpcleansortscandlg = ?, cgproutecollection = ?, cgpsealscandlg = ?, cgpsealoutscandlg = ?, "
                + " closeBatch = ?, printSortList = ?, printClientDeliveryNote = ?, printCompiledDelList = ?, printCustomerSticker = ?, deleteproductfromcpl = ?, deletecirculatinginv = ?, UHFCLEARSCREENDELAYTIME = ?"
                + " , imageSize = ?, webCamDriverName = ?, webCamDeviceName = ?, preferenceOpenLastUsed = ? "
                + " where workstation_id = ? ";
        // Selects 88 columns with the workstation ID first; column 1 is not read back because the
        // object already holds its ID. From column 45 the order differs from CREATE and STORE:
        // ipaddress, portnumber, then putUpDocuments. From signallightsset_id on, the order
        // matches again.
        LOAD = "select workstation_id, plant_id, code, description, delnoterecemployeeno "
                + "\t, businessunit_id, delnotehistoryconsult, delnoteallowallproducts, delnoteaddforcounting, delnoteaddfromdelstd, datelastused "
                + "\t, delnoterecordweight, weighchangepast, weighchangedate, weighcreateinpastweek, weighrecemployeeno, weighsoil "
                + "\t, weighonlyprocessing, plantdepartment_id, automaticaddprefix, touchscreenconnected, startclientmaximized, systemuser_id "
                + "\t, timestamp, addoutscans, outscanpoolitems, confirmclosingclient, printorderform, allowscancontainers "
                + "\t, allowfreeofchargedelivery, keyboardscannerattached, PRINTCONTAINERSTICKER, multireadscannerattached, createdelscanatinscan "
                + " , currentbatchno, currentbatchweight, timezone , delnoteprintandprocess, defaultdeptno, defaultweighingcategcode, printCrSticker, FinalizeDeliveryNote"
                + " , stockroom_id, delnoteallowdelvariations, ipaddress, portnumber, putUpDocuments, outscanorpacks, copydelnote, delnoteallplantdepartments, signallightsset_id, specificreportservercluster_id, confirmmultireadscans "
                + " , tagvalidationinterval, tagvalidationmaxbatchsize, minimumtimestabletagcount, multireadoperationmode, lastspecialscans_id, specialscanstartup, digitaloutputportnumber, digitaloutputcardnumber, digitaloutputchannelnumber "
                + " , socketprotocol, garmentBatchScan, cgptablenumber, cgpdistrict_id, cgphicare, cgpboxvolume, cgphicarenrofboxes, cgpweightlevelmin, cgpweightlevelmax, cgpsoilreceiving, cgpcleansortscandlg, cgproutecollection, cgpsealscandlg, cgpsealoutscandlg "
                + " , closeBatch, printSortList, printClientDeliveryNote, printCompiledDelList, printCustomerSticker, deleteproductfromcpl, deletecirculatinginv, UHFCLEARSCREENDELAYTIME"
                + " , imageSize, webCamDriverName, webCamDeviceName, preferenceOpenLastUsed"
                + " from WORKSTATION where workstation_id = ? ";
        // Deletes only the WORKSTATION row with the given ID; the statement itself touches no
        // other table.
        REMOVE = "delete from WORKSTATION where workstation_id = ? ";
    }

    /**
     * Writes the workstation's child collections under its ID once the main row exists. These are
     * comport and form-print configurations, UHF readers, label printers, printer assignments and
     * special scans, each through its delegate's storeAll. The HF reader configuration is
     * optional: an ID above 0 means it already exists and is updated for this workstation, any
     * other ID creates it, and an absent configuration writes nothing.
     */
    @Override
    protected void actionsAfterStorePO(Transaction trans, Workstation obj) throws ServerArchipelException {
        Workstation ws = obj;
        pdComportConfiguration.storeAll(trans, ws.getID(), ws.getComportConfigurations());
        pdFormPrintConfiguration.storeAll(trans, ws.getID(), ws.getFormPrintConfigurations());
        pdWorkstationUHFReader.storeAll(trans, ws.getID(), ws.getWorkstationUHFReaders());
        pdWorkstationPrinter.storeAll(trans, ws.getID(), ws.getWorkstationLabelPrinters());
        pdPrinterPerWorkstation.storeAll(trans, ws.getID(), ws.getPrinterPerWorkstation());
        pdWorkstationSpecialScans.storeAll(trans, ws.getID(), ws.getWorkstationSpecialScans());
        if (ws.getHfReaderConfiguration() != null) {
            if(ws.getHfReaderConfiguration().getID() > 0) {
                pdHFReaderConfiguration.updateHFConfigurationForWorkstation(trans, ws);
            } else {
                pdHFReaderConfiguration.create(trans, ws.getHfReaderConfiguration());
            }
        }
    }

    /**
     * A new workstation needs the same child writes as a stored one. create calls setID with the
     * new key, so when this runs after create the children are stored under that new ID rather
     * than under 0.
     */
    @Override
    protected void actionsAfterCreatePO(Transaction trans, Workstation obj) throws ServerArchipelException {
        actionsAfterStorePO(trans, obj);
    }

    /**
     * Fills two defaults before the insert binds them. A missing timezone is copied from the plant
     * after the plant's info is loaded, so bind 37 gets the plant's timezone when it has one. A
     * missing plant department is looked up for the plant; -1 means none was found, the field
     * stays null, and create binds SQL NULL at position 19. Both branches read getPlant(), so the
     * plant must be set.
     */
    @Override
    protected void actionsBeforeCreatePO(Transaction trans, Workstation obj) throws ServerArchipelException {
        Workstation ws = obj;
        if (ws.getTimezone() == null) {
            pdPlant.loadInfo(trans, ws.getPlant());
            ws.setTimezone(ws.getPlant().getTimezone());
        }
        if (ws.getPlantDepartment() == null) {
            long plantDepID = pdPlantDepartment.getPlantDepartmentForWorstation(trans, ws.getPlant().getID());
            if (plantDepID > -1) {
                ws.setPlantDepartment(new PlantDepartment(plantDepID));
            }
        }
    }

    /**
     * Lists workstations matching the selection criteria, each loaded fairly fully. The inner
     * joins keep only workstations whose business unit has a plant, and the outer join to
     * SIGNALLIGHTSSET keeps workstations without a set. Each row then triggers its own row load
     * plus up to three related loads, so cost grows with the number of rows. After an SQL error,
     * if the handler returns, the list gathered so far is returned, or null if the query never
     * ran.
     */
    @Override
    public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String sqlStatement = null;
        try {
            sqlStatement = " SELECT A.WORKSTATION_ID, C.NAME, SS.SIGNALLIGHTSSET_ID, SS.CODE, SS.DESCRIPTION "
                    + "   FROM WORKSTATION A \t\tLEFT OUTER JOIN SIGNALLIGHTSSET SS ON SS.SIGNALLIGHTSSET_ID = A.SIGNALLIGHTSSET_ID, \t\t\t\t BUSINESSUNIT B, PLANT C "
                    + "  WHERE A.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID AND B.PLANT_ID = C.PLANT_ID ";
            // appends where clause
            String sqlWhere = getSQLWhere(sc);
            // A null from getSQLWhere means nothing is appended and nothing is bound. Otherwise
            // the text is joined with AND after the fixed join conditions, which end in a space so
            // the concatenation stays valid SQL.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat("AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            // binds variables
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the initial capacity; the list still grows to hold every
            // row.
            al = new ArrayList(rs.getFetchSize());
            Workstation ws;
            int idx = 1;
            long id;
            while (rs.next()) {
                // Column order of this query: 1 is the workstation ID, 2 the plant name, and 3 to
                // 5 the signal lights set ID, code and description. idx is reset per row and walks
                // them in that order.
                idx = 1;
                id = rs.getLong(idx++);
                ws = new Workstation(id);
                // loadInfo runs first because the row load sets the plant, business unit, plant
                // department and report server cluster as ID-only objects that the next calls
                // fill. It also creates a new Plant object, which is why the plant name is set
                // only afterwards.
                loadInfo(trans, ws);
                // Only the cluster, business unit and plant department are filled here; stock
                // room, district, signal lights details and child lists are left to loadDetails.
                if (ws.getReportServerCluster() != null) {
                    pdReportServerCluster.loadInfo(trans, ws.getReportServerCluster());
                }
                pdBusinessUnit.loadInfo(trans, ws.getBusinessUnit());
                if (ws.getPlantDepartment() != null) {
                    pdPlantDepartment.load(trans, ws.getPlantDepartment());
                }
                // The name comes from the PLANT row reached through the business unit's PLANT_ID,
                // as the join conditions of this query define.
                ws.getPlant().setName(rs.getString(idx++));
                // signal lights set info
                id = rs.getLong(idx++);
                // A NULL signal lights set ID skips the code and description columns, so idx stays
                // aligned with the column order. Otherwise a new set object replaces the ID-only
                // one from loadInfo and carries the joined code and description.
                if (rs.wasNull()) {
                    idx += 2;
                } else {
                    ws.setSignalLightsSet(new SignalLightsSet(id));
                    ws.getSignalLightsSet().setCode(rs.getString(idx++));
                    ws.getSignalLightsSet().setDescription(rs.getString(idx++));
                }
                al.add(ws);
            }
        } catch (SQLException e) {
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

    /**
     * Binds the 88 placeholders of CREATE in column order and runs the insert. Booleans are stored
     * as "Y"/"N" text, except copy-delivery-note and confirm-multi-read-scans, which are stored as
     * 1/0 integers; loadInfo decodes each the same way. Optional references bind SQL NULL when
     * absent. Returns the new ID.
     */
    @Override
    public long create(Connection conn, PreparedStatement stmt, Workstation obj, long sysUserID) throws Exception {
        Workstation ws = obj;
        // creates the new tuple
        long id = 0;
        // The key is taken from getTableNextID on the same connection before any bind. It is then
        // used both for the row and, through setID, for the object, so the caller and the
        // after-create actions see it.
        id = getTableNextID(conn, "WORKSTATION");
        stmt.setLong(1, id);
        obj.setID(id);
        stmt.setLong(2, ws.getPlant().getID());
        stmt.setString(3, ws.getCode());
        stmt.setString(4, ws.getDescription());
        stmt.setString(5, ws.isDelNoteReqEmployeeNumber() ? "Y" : "N");
        stmt.setLong(6, ws.getBusinessUnit().getID());
        stmt.setInt(7, ws.getDelNoteHistoryConsult());
        stmt.setString(8, ws.isDelNoteAllowAllProducts() ? "Y" : "N");
        stmt.setString(9, ws.isDelNoteAddForCounting() ? "Y" : "N");
        stmt.setString(10, ws.isDelNoteAddFromDelStd() ? "Y" : "N");
        stmt.setDate(11, ws.getDateLastUsed());
        stmt.setString(12, ws.isDelNoteRecordWeight() ? "Y" : "N");
        stmt.setString(13, ws.isWeightChangePast() ? "Y" : "N");
        stmt.setString(14, ws.isWeightChangeDate() ? "Y" : "N");
        stmt.setString(15, ws.isWeightCreateInPastWeek() ? "Y" : "N");
        stmt.setString(16, ws.isWeightRecEmployeeNo() ? "Y" : "N");
        stmt.setString(17, ws.isWeightSoil() ? "Y" : "N");
        stmt.setString(18, ws.isWeightOnlyProcessing() ? "Y" : "N");
        // Plant department is optional: null binds SQL NULL, which loadInfo reads back as null
        // through wasNull.
        if (ws.getPlantDepartment() != null) {
            stmt.setLong(19, ws.getPlantDepartment().getID());
        } else {
            stmt.setNull(19, Types.NUMERIC);
        }
        stmt.setString(20, ws.isAutomaticAddPrefix() ? "Y" : "N");
        stmt.setString(21, ws.isTouchScreenConnected() ? "Y" : "N");
        stmt.setString(22, ws.isStartClientMaximized() ? "Y" : "N");
        stmt.setLong(23, sysUserID);
        // The audit user is the sysUserID passed in, not a workstation property, and the timestamp
        // is the server clock at bind time.
        stmt.setTimestamp(24, new Timestamp(System.currentTimeMillis()));
        // Bind 25 fills addoutscans, the first column after the two literal totals in the VALUES
        // list.
        stmt.setLong(25, ws.getAddOutscans());
        // Outscan pool items is a three-way int stored as one letter: 0 as "N", 1 as "Y", 2 as
        // "B". loadInfo maps the letters back to the same numbers.
        int wsOutscanPoolItems = ws.getOutscanPoolItems();
        switch (wsOutscanPoolItems) {
            case 0:
                stmt.setString(26, "N");
                break;
            case 1:
                stmt.setString(26, "Y");
                break;
            case 2:
                stmt.setString(26, "B");
                break;
            default:
                // do nothing
                break;
        }
        stmt.setString(27, ws.isConfirmClosingClient() ? "Y" : "N");
        stmt.setInt(28, ws.getPrintOrderForm());
        stmt.setString(29, ws.isAllowScanContainers() ? "Y" : "N");
        stmt.setString(30, ws.isAllowFreeOfChargeDeliv() ? "Y" : "N");
        stmt.setString(31, ws.isKeyboardScannerAttached() ? "Y" : "N");
        stmt.setString(32, ws.isPrintContainerSticker() ? "Y" : "N");
        stmt.setString(33, ws.isMultiReadScannerAttached() ? "Y" : "N");
        stmt.setString(34, ws.isCreateDelScanAtInscan() ? "Y" : "N");
        stmt.setString(35, ws.getCurrentBatchNo());
        stmt.setDouble(36, ws.getCurrentBatchWeight());
        stmt.setString(37, ws.getTimezone());
        stmt.setInt(38, ws.getDelNotePrintAndProcessing());
        stmt.setLong(39, ws.getDefaultDeptNo());
        stmt.setString(40, ws.getDefaultWeighingCategCode());
        stmt.setString(41, ws.isPrintCrSticker() ? "Y" : "N");
        stmt.setString(42, ws.getFinalizingPackingNotes() ? "Y" : "N");
        if (ws.getStockRoom() == null) {
            stmt.setNull(43, Types.NUMERIC);
        } else {
            stmt.setLong(43, ws.getStockRoom().getID());
        }
        stmt.setString(44, ws.isDelNoteAllowDeliveryVariations() ? "Y" : "N");
        stmt.setInt(45, ws.getPutUpDocuments());
        stmt.setString(46, ws.getIPAddress());
        stmt.setInt(47, ws.getPortNumber());
        stmt.setLong(48, ws.getOutscanORPacks());
        // Copy-delivery-note is stored as 1 or 0, not Y/N; loadInfo treats only 1 as true.
        stmt.setInt(49, (ws.isAllowCopyDeliveryNote() ? 1 : 0));
        stmt.setInt(50, ws.getDelNoteAllPlantDepartments());        
        // From here positions are counted with idx starting at 51. Inserting a column only needs
        // one new bind in the matching place, because the later positions move along; the last
        // bind lands on 88.
        int idx = 51;
        if(ws.getSignalLightsSet() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getSignalLightsSet().getID());
        }
        if(ws.getReportServerCluster() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getReportServerCluster().getID());
        }
        stmt.setInt(idx++, ws.isConfirmMultiReadScans() ? 1 : 0);
        stmt.setLong(idx++, ws.getTagValidationInterval());
        stmt.setLong(idx++, ws.getTagValidationMaxBatchSize());
        stmt.setLong(idx++, ws.getMinimumTimeStableTagCount());
        stmt.setInt(idx++, ws.getMultiReadOperationMode());
        
        // The last used special scan is optional and binds NULL when absent. updateLastSpecialScan
        // and getWorkstationForSpecialScan also write and read this same column on its own.
        if(ws.getLastUsedSpecialScan() != null) {
            stmt.setLong(idx++, ws.getLastUsedSpecialScan().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        
        stmt.setInt(idx++, ws.getSpecialScanStartup());
        stmt.setInt(idx++, ws.getDigitalOutputPortNumber());
        stmt.setInt(idx++, ws.getDigitalOutputCardNumber());
        stmt.setInt(idx++, ws.getDigitalOutputChannelNumber());
        stmt.setInt(idx++, ws.getSocketProtocol());
        stmt.setInt(idx++, ws.getGarmentBatchScan());
        stmt.setInt(idx++, ws.getCgpTableNumber());
        if(ws.getCgpDistrict() != null) {
            stmt.setLong(idx++, ws.getCgpDistrict().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        // HiCare and close-batch are single bytes, box volume a float and the weight limits
        // doubles. loadInfo reads them back with getByte, getFloat and getDouble, so the types
        // stay paired.
        stmt.setByte(idx++, ws.getCgpHiCare());
        stmt.setFloat(idx++, ws.getCgpBoxVolume());
        stmt.setInt(idx++, ws.getCgpHiCareNrOfBoxes());
        stmt.setDouble(idx++, ws.getCgpWeightLevelMin());
        stmt.setDouble(idx++, ws.getCgpWeightLevelMax());
        stmt.setString(idx++, ws.isCgpSoilReceiving() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpCleanSortScan() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpRouteCollection() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpSealScan() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpSealOutscan() ? "Y" : "N");
        stmt.setByte(idx++, ws.getCloseBatch());
        stmt.setInt(idx++, ws.getPrintSortList());
        stmt.setInt(idx++, ws.getPrintClientDeliveryNote());
        stmt.setInt(idx++, ws.getPrintCompiledDelList());
        stmt.setInt(idx++, ws.getPrintCustomerSticker());
        
        stmt.setString(idx++, ws.isDelProductFromCPL() ? "Y" : "N" );
        stmt.setString(idx++, ws.isDelCirculatingInventories() ? "Y" : "N" );
        stmt.setInt(idx++, ws.getUhfClearScreenDelayTime());
        stmt.setInt(idx++, ws.getImageSize());
        stmt.setString(idx++, ws.getWebCamDriverName());
        stmt.setString(idx++, ws.getWebCamDeviceName());
        stmt.setString(idx++, ws.isPreferenceOpenLastUsed() ? "Y" : "N" );
        stmt.execute();
        return ws.getID();
    }

    /**
     * Writes every column of an existing workstation except the two totals. Positions 1 to 88
     * mirror create, with position 1 rebinding the current ID instead of a new one. If no row has
     * that ID, the update reports zero rows and a SQLException carrying NO_DATA_FOUND is thrown,
     * so storing a deleted or never-created workstation fails instead of passing silently.
     */
    @Override
    public void store(Connection conn, PreparedStatement stmt, Workstation obj, long sysUserID) throws Exception {
        Workstation ws = obj;
        stmt.setLong(1, ws.getID());
        stmt.setLong(2, ws.getPlant().getID());
        stmt.setString(3, ws.getCode());
        stmt.setString(4, ws.getDescription());
        stmt.setString(5, ws.isDelNoteReqEmployeeNumber() ? "Y" : "N");
        stmt.setLong(6, ws.getBusinessUnit().getID());
        stmt.setInt(7, ws.getDelNoteHistoryConsult());
        stmt.setString(8, ws.isDelNoteAllowAllProducts() ? "Y" : "N");
        stmt.setString(9, ws.isDelNoteAddForCounting() ? "Y" : "N");
        stmt.setString(10, ws.isDelNoteAddFromDelStd() ? "Y" : "N");
        stmt.setDate(11, ws.getDateLastUsed());
        stmt.setString(12, ws.isDelNoteRecordWeight() ? "Y" : "N");
        stmt.setString(13, ws.isWeightChangePast() ? "Y" : "N");
        stmt.setString(14, ws.isWeightChangeDate() ? "Y" : "N");
        stmt.setString(15, ws.isWeightCreateInPastWeek() ? "Y" : "N");
        stmt.setString(16, ws.isWeightRecEmployeeNo() ? "Y" : "N");
        stmt.setString(17, ws.isWeightSoil() ? "Y" : "N");
        stmt.setString(18, ws.isWeightOnlyProcessing() ? "Y" : "N");
        if (ws.getPlantDepartment() != null) {
            stmt.setLong(19, ws.getPlantDepartment().getID());
        } else {
            stmt.setNull(19, Types.NUMERIC);
        }
        stmt.setString(20, ws.isAutomaticAddPrefix() ? "Y" : "N");
        stmt.setString(21, ws.isTouchScreenConnected() ? "Y" : "N");
        stmt.setString(22, ws.isStartClientMaximized() ? "Y" : "N");
        stmt.setLong(23, sysUserID);
        // Every store refreshes the audit user and timestamp to the caller and the current server
        // time.
        stmt.setTimestamp(24, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(25, ws.getAddOutscans());
        int wsOutscanPoolItems = ws.getOutscanPoolItems();
        switch (wsOutscanPoolItems) {
            case 0:
                stmt.setString(26, "N");
                break;
            case 1:
                stmt.setString(26, "Y");
                break;
            case 2:
                stmt.setString(26, "B");
                break;
            default:
                // do nothing
                break;
        }
        stmt.setString(27, ws.isConfirmClosingClient() ? "Y" : "N");
        stmt.setInt(28, ws.getPrintOrderForm());
        stmt.setString(29, ws.isAllowScanContainers() ? "Y" : "N");
        stmt.setString(30, ws.isAllowFreeOfChargeDeliv() ? "Y" : "N");
        stmt.setString(31, ws.isKeyboardScannerAttached() ? "Y" : "N");
        stmt.setString(32, ws.isPrintContainerSticker() ? "Y" : "N");
        stmt.setString(33, ws.isMultiReadScannerAttached() ? "Y" : "N");
        stmt.setString(34, ws.isCreateDelScanAtInscan() ? "Y" : "N");
        stmt.setString(35, ws.getCurrentBatchNo());
        stmt.setDouble(36, ws.getCurrentBatchWeight());
        stmt.setString(37, ws.getTimezone());
        stmt.setInt(38, ws.getDelNotePrintAndProcessing());
        stmt.setLong(39, ws.getDefaultDeptNo());
        stmt.setString(40, ws.getDefaultWeighingCategCode());
        stmt.setString(41, ws.isPrintCrSticker() ? "Y" : "N");
        stmt.setString(42, ws.getFinalizingPackingNotes() ? "Y" : "N");
        if (ws.getStockRoom() == null) {
            stmt.setNull(43, Types.NUMERIC);
        } else {
            stmt.setLong(43, ws.getStockRoom().getID());
        }
        // allow delivery variations flag
        stmt.setString(44, ws.isDelNoteAllowDeliveryVariations() ? "Y" : "N");
        stmt.setInt(45, ws.getPutUpDocuments());
        stmt.setString(46, ws.getIPAddress());
        stmt.setInt(47, ws.getPortNumber());
        stmt.setInt(48, ws.getOutscanORPacks());
        stmt.setInt(49, (ws.isAllowCopyDeliveryNote() ? 1 : 0));
        // allow all plant departments flag
        stmt.setInt(50, ws.getDelNoteAllPlantDepartments());
        int idx = 51;
        if(ws.getSignalLightsSet() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getSignalLightsSet().getID());
        }
        if(ws.getReportServerCluster() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getReportServerCluster().getID());
        }
        stmt.setInt(idx++, ws.isConfirmMultiReadScans() ? 1 : 0);
        stmt.setLong(idx++, ws.getTagValidationInterval());
        stmt.setLong(idx++, ws.getTagValidationMaxBatchSize());
        stmt.setLong(idx++, ws.getMinimumTimeStableTagCount());
        stmt.setInt(idx++, ws.getMultiReadOperationMode());
        
        if(ws.getLastUsedSpecialScan() != null) {
            stmt.setLong(idx++, ws.getLastUsedSpecialScan().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        
        stmt.setInt(idx++, ws.getSpecialScanStartup());
        stmt.setInt(idx++, ws.getDigitalOutputPortNumber());
        stmt.setInt(idx++, ws.getDigitalOutputCardNumber());
        stmt.setInt(idx++, ws.getDigitalOutputChannelNumber());
        stmt.setInt(idx++, ws.getSocketProtocol());
        stmt.setInt(idx++, ws.getGarmentBatchScan());
        stmt.setInt(idx++, ws.getCgpTableNumber());
        if(ws.getCgpDistrict() != null) {
            stmt.setLong(idx++, ws.getCgpDistrict().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setByte(idx++, ws.getCgpHiCare());
        stmt.setFloat(idx++, ws.getCgpBoxVolume());
        stmt.setInt(idx++, ws.getCgpHiCareNrOfBoxes());
        stmt.setDouble(idx++, ws.getCgpWeightLevelMin());
        stmt.setDouble(idx++, ws.getCgpWeightLevelMax());
        stmt.setString(idx++, ws.isCgpSoilReceiving() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpCleanSortScan() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpRouteCollection() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpSealScan() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpSealOutscan() ? "Y" : "N");
        stmt.setByte(idx++, ws.getCloseBatch());
        stmt.setInt(idx++, ws.getPrintSortList());
        stmt.setInt(idx++, ws.getPrintClientDeliveryNote());
        stmt.setInt(idx++, ws.getPrintCompiledDelList());
        stmt.setInt(idx++, ws.getPrintCustomerSticker());
        stmt.setString(idx++, ws.isDelProductFromCPL() ? "Y" : "N" );
        stmt.setString(idx++, ws.isDelCirculatingInventories() ? "Y" : "N" );
        stmt.setInt(idx++, ws.getUhfClearScreenDelayTime());
        stmt.setInt(idx++, ws.getImageSize());
        stmt.setString(idx++, ws.getWebCamDriverName());
        stmt.setString(idx++, ws.getWebCamDeviceName());
        stmt.setString(idx++, ws.isPreferenceOpenLastUsed() ? "Y" : "N" );
        // idx is 89 here: the 88 SET values come first, then the key for the WHERE clause.
        stmt.setLong(idx++, obj.getID());
        // executeUpdate returns the number of matched rows; zero means the ID is unknown.
        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

    }

    /**
     * Reads one workstation row through the prepared LOAD statement, binding the ID at position 1,
     * and copies each column onto the given object. Reference columns become ID-only objects that
     * loadDetails or callers fill later: plant, business unit, plant department, stock room,
     * signal lights set, report server cluster, special scan and district. A missing row raises
     * SQLException with NO_DATA_FOUND. The result set is closed here, but the statement is not.
     */
    @Override
    public void loadInfo(Connection conn, PreparedStatement stmt, Workstation obj) throws Exception {
        Workstation ws = obj;
        stmt.setLong(1, ws.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                ws.setPlant(new Plant(rs.getLong(2)));
                ws.setCode(rs.getString(3));
                ws.setDescription(rs.getString(4));
                // For these Y/N text columns only the exact uppercase "Y" counts as true; "y", "N"
                // and NULL give false.
                ws.setDelNoteReqEmployeeNumber("Y".equals(rs.getString(5)));
                ws.setBusinessUnit(new BusinessUnit(rs.getLong(6)));
                ws.setDelNoteHistoryConsult(rs.getInt(7));
                ws.setDelNoteAllowAllProducts("Y".equals(rs.getString(8)));
                ws.setDelNoteAddForCounting("Y".equals(rs.getString(9)));
                ws.setDelNoteAddFromDelStd("Y".equals(rs.getString(10)));
                ws.setDateLastUsed(rs.getDate(11));
                ws.setDelNoteRecordWeight("Y".equals(rs.getString(12)));
                ws.setWeightChangePast("Y".equals(rs.getString(13)));
                ws.setWeightChangeDate("Y".equals(rs.getString(14)));
                ws.setWeightCreateInPastWeek("Y".equals(rs.getString(15)));
                ws.setWeightRecEmployeeNo("Y".equals(rs.getString(16)));
                ws.setWeightSoil(rs.getString(17).equals("Y"));
                ws.setWeightOnlyProcessing(rs.getString(18).equals("Y"));
                // getLong returns 0 for SQL NULL, so wasNull decides between no department and a
                // department object. The same pattern is used for every optional reference below.
                long id = rs.getLong(19);
                if (rs.wasNull()) {
                    ws.setPlantDepartment(null);
                } else {
                    ws.setPlantDepartment(new PlantDepartment(id));
                }
                ws.setAutomaticAddPrefix(rs.getString(20).equals("Y"));
                ws.setTouchScreenConnected(rs.getString(21).equals("Y"));
                ws.setStartClientMaximized(rs.getString(22).equals("Y"));
                ws.setSystemUserID(rs.getLong(23));
                ws.setTimestamp(rs.getTimestamp(24));
                ws.setAddOutscans(rs.getInt(25));
                // The outscan letter is upper-cased before the switch, so "b" and "B" both give 2;
                // unlike the Y/N flags, this decoding ignores case.
                String wsOutscanPoolItems = rs.getString(26).toUpperCase();
                switch (wsOutscanPoolItems) {
                    case "N":
                        ws.setOutscanPoolItems(0);
                        break;
                    case "Y":
                        ws.setOutscanPoolItems(1);
                        break;
                    case "B":
                        ws.setOutscanPoolItems(2);
                        break;
                    default:
                        // do nothing
                        break;
                }
                ws.setConfirmClosingClient(rs.getString(27).equals("Y"));
                ws.setPrintOrderForm(rs.getInt(28));
                ws.setAllowScanContainers(rs.getString(29).equals("Y"));
                ws.setAllowFreeOfChargeDeliv(rs.getString(30).equals("Y"));
                ws.setKeyboardScannerAttached(rs.getString(31).equals("Y"));
                ws.setPrintContainerSticker(rs.getString(32).equals("Y"));
                ws.setMultiReadScannerAttached(rs.getString(33).equals("Y"));
                ws.setCreateDelScanAtInscan(rs.getString(34).equals("Y"));
                ws.setCurrentBatchNo(rs.getString(35));
                ws.setCurrentBatchWeight(rs.getDouble(36));
                ws.setTimezone(rs.getString(37));
                ws.setDelNotePrintAndProcessing(rs.getInt(38));
                ws.setDefaultDeptNo(rs.getLong(39));
                ws.setDefaultWeighingCategCode(rs.getString(40));

                ws.setPrintCrSticker(rs.getString(41).equals("Y"));
                ws.setFinalizingPackingNotes(rs.getString(42).equals("Y"));
                long idStockroom = rs.getLong(43);
                if (rs.wasNull()) {
                    ws.setStockRoom(null);
                } else {
                    ws.setStockRoom(new StockRoom(idStockroom));
                }
                ws.setDelNoteAllowDeliveryVariations(rs.getString(44).equals("Y"));
                // LOAD lists ipaddress and portnumber before putUpDocuments. So here IP is read at
                // 45, port at 46 and put-up documents at 47, while create and store bind put-up
                // documents at 45.
                ws.setIPAddress(rs.getString(45));
                ws.setPortNumber(rs.getInt(46));
                ws.setPutUpDocuments(rs.getInt(47));
                ws.setOutscanORPacks(rs.getInt(48));
                // Stored as an integer; only 1 is true, so 0 or any other number gives false.
                // confirmMultiReadScans is decoded the same way.
                ws.setAllowCopyDeliveryNote(rs.getInt(49) == 1 ? true : false);
                ws.setDelNoteAllPlantDepartments(rs.getInt(50));
                
                // Columns from 51 on are read with idx in LOAD order, which from here on matches
                // the bind order of create and store.
                int idx = 51;
                long idSignal = rs.getLong(idx++);
                if(rs.wasNull()) {
                    ws.setSignalLightsSet(null);
                } else {
                    ws.setSignalLightsSet(new SignalLightsSet(idSignal));
                }
                long idReportServ = rs.getLong(idx++);
                if(rs.wasNull()) {
                    ws.setReportServerCluster(null);
                } else {
                    ws.setReportServerCluster(new ReportServerCluster(idReportServ));
                }
                ws.setConfirmMultiReadScans(rs.getInt(idx++) == 1 ? true : false);
                ws.setTagValidationInterval(rs.getLong(idx++));
                ws.setTagValidationMaxBatchSize(rs.getLong(idx++));
                ws.setMinimumTimeStableTagCount(rs.getLong(idx++));
                ws.setMultiReadOperationMode(rs.getInt(idx++));
                
                long idSpecialScan = rs.getLong(idx++);
                if(rs.wasNull()) { 
                    ws.setLastUsedSpecialScan(null);
                } else {
                    ws.setLastUsedSpecialScan(new SpecialScan(idSpecialScan));
                }
                
                ws.setSpecialScanStartup(rs.getInt(idx++));
                ws.setDigitalOutputPortNumber(rs.getInt(idx++));
                ws.setDigitalOutputCardNumber(rs.getInt(idx++));
                ws.setDigitalOutputChannelNumber(rs.getInt(idx++));
                ws.setSocketProtocol(rs.getInt(idx++));
                ws.setGarmentBatchScan(rs.getInt(idx++));
                ws.setCgpTableNumber(rs.getInt(idx++));
                long idCgpDistrict = rs.getLong(idx++);
                if(rs.wasNull()) { 
                    ws.setCgpDistrict(null);
                } else {
                    ws.setCgpDistrict(new District(idCgpDistrict));
                }                
                ws.setCgpHiCare(rs.getByte(idx++));
                ws.setCgpBoxVolume(rs.getFloat(idx++));
                ws.setCgpHiCareNrOfBoxes(rs.getInt(idx++));
                ws.setCgpWeightLevelMin(rs.getDouble(idx++));
                ws.setCgpWeightLevelMax(rs.getDouble(idx++));
                ws.setCgpSoilReceiving(rs.getString(idx++).equals("Y"));
                ws.setCgpCleanSortScan(rs.getString(idx++).equals("Y"));
                ws.setCgpRouteCollection(rs.getString(idx++).equals("Y"));
                ws.setCgpSealScan(rs.getString(idx++).equals("Y"));
                ws.setCgpSealOutscan(rs.getString(idx++).equals("Y"));
                ws.setCloseBatch(rs.getByte(idx++));
                ws.setPrintSortList(rs.getInt(idx++));
                ws.setPrintClientDeliveryNote(rs.getInt(idx++));
                ws.setPrintCompiledDelList(rs.getInt(idx++));
                ws.setPrintCustomerSticker(rs.getInt(idx++));
                ws.setDelProductFromCPL("Y".equals(rs.getString(idx++)));
                ws.setDelCirculatingInventories("Y".equals(rs.getString(idx++)));
                ws.setUhfClearScreenDelayTime(rs.getInt(idx++));
                ws.setImageSize(rs.getInt(idx++));
                ws.setWebCamDriverName(rs.getString(idx++));
                ws.setWebCamDeviceName(rs.getString(idx++));
                ws.setPreferenceOpenLastUsed("Y".equals(rs.getString(idx++)));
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
     * Fills what loadInfo left as bare IDs and loads the child collections, each through its
     * delegate keyed by the workstation ID or object. These are comport and form-print
     * configurations, UHF readers, label printers, printer assignments, HF reader configuration
     * and special scans. Optional references are loaded only when present, but the business unit
     * is passed on without a null check. loadInfo must have run first, because the references
     * checked here come from the row.
     */
    @Override
    public void loadDetails(Transaction trans, Workstation obj) throws ServerArchipelException {
        Workstation ws = obj;
        ws.setComportConfigurations(pdComportConfiguration.loadAll(trans, ws.getID()));
        ws.setFormPrintConfigurations(pdFormPrintConfiguration.loadAll(trans, ws.getID()));
        ws.setWorkstationUHFReaders(pdWorkstationUHFReader.loadAll(trans, ws.getID()));
        ws.setWorkstationLabelPrinters(pdWorkstationPrinter.loadAll(trans, ws.getID()));
        ws.setPrinterPerWorkstation(pdPrinterPerWorkstation.loadAll(trans, ws.getID()));
        // The HF reader configuration returned by the delegate replaces whatever object was on the
        // workstation. On the next save, actionsAfterStorePO chooses update or create from that
        // object's ID.
        ws.setHfReaderConfiguration(pdHFReaderConfiguration.findHFConfigurationForWorkstation(trans, ws));
        if (ws.getStockRoom() != null) {
            pdStockRoom.load(trans, ws.getStockRoom());
        }
        // signal lights set assigned to the workstation
        if (ws.getSignalLightsSet() != null) {
            pdSignalLightsSet.loadInfo(trans, ws.getSignalLightsSet());
        }
        pdBusinessUnit.loadInfo(trans, ws.getBusinessUnit());
        if (ws.getReportServerCluster() != null) {
            pdReportServerCluster.loadInfo(trans, ws.getReportServerCluster());
        }
        ws.setWorkstationSpecialScans(pdWorkstationSpecialScans.loadAll(trans, ws.getID()));
        if(ws.getCgpDistrict() != null) {
            pdDistrict.loadInfo(trans, ws.getCgpDistrict());
        }
        if (ws.getPlantDepartment() != null) {
            pdPlantDepartment.loadInfo(trans, ws.getPlantDepartment());
        }
        if (ws.getPlant() != null) {
            pdPlant.loadInfo(trans, ws.getPlant());
        }
    }

    /**
     * Maps a property name from selection criteria to a qualified column. Aliases a, b and c match
     * the WORKSTATION A, BUSINESSUNIT B and PLANT C aliases of getCollection, so the bu_ and
     * plant_name properties refer to those joined tables. Matching is exact and case-sensitive:
     * "Code", for example, throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("plant")) {
            return "a.PLANT_ID";
        }
        if (property.equals("businessunit")) {
            return "a.businessunit_id";
        }
        if (property.equals("code")) {
            return "a.code";
        }
        if (property.equals("description")) {
            return "a.description";
        }
        if (property.equals("bu_description")) {
            return "b.description";
        }
        if (property.equals("bu_code")) {
            return "b.code";
        }
        if (property.equals("plant_name")) {
            return "c.name";
        }
        if (property.equals("cgptablenumber")) {
            return "a.cgptablenumber";
        }
        if (property.equals("cgpboxvolume")) {
            return "a.cgpboxvolume";
        }
        if (property.equals("cgpdistrict_id")) {
            return "a.cgpdistrict_id";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Returns the plant department ID stored on the workstation row. An ID of 0 or below returns
     * -1 without a query, and so does an ID with no row. A row whose department column is NULL
     * yields 0, because getLong maps NULL to 0, so callers can see either 0 or -1 for a
     * workstation without a department.
     */
    @Override
    public long getPlantDepartmentIdForWorkstation(Transaction trans, long workstationId) throws ServerArchipelException {
        if (workstationId <= 0) {
            return -1;
        }
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long plantDepartmentId = -1;
        String sqlStatement = "";
        try {
            conn = trans.getConnection();
            sqlStatement = "SELECT w.plantdepartment_id FROM workstation w WHERE w.workstation_id = ?";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                plantDepartmentId = rs.getLong(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return plantDepartmentId;
    }

    // method to obtain last candidate Workstation identifier
    public static long getLastCandidateWorkstationIdentifier(Session session) throws Exception {
        // Proposes the next numeric workstation code: the highest code for which ISNUMERIC gives
        // 1, plus 1, with other codes counting as 0. Codes "3", "17" and "ABC" give 18, and a
        // table holding only non-numeric codes gives 1. With no workstations at all, MAX is NULL,
        // the sum stays NULL and getLong returns 0. The message bundle for the session's locale is
        // used only for the no-row error.
        ABSResourceBundle res = ABSResourceBundle.getBundle("PersistenceDelegateMessages_Res", session.getLocale());
        String sqlSelect = null;
        // Server type 0 converts with to_number and other types with CONVERT(numeric, ...); both
        // branches rely on an ISNUMERIC function in the database.
        if (ServerMgr.getInstance().getServerType() == 0) {
            sqlSelect = "select MAX(case ISNUMERIC(code) WHEN 1 THEN to_number(code) ELSE 0 END)+1 from workstation";
        } else {
            sqlSelect = "select MAX(case ISNUMERIC(code) WHEN 1 THEN CONVERT(numeric, code) ELSE 0 END)+1 from workstation ";
        }
        Transaction trans = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        long lastWorkstationNumber = 0;
        try {
            // Runs in a transaction of its own taken from the session: it commits after reading,
            // rolls back and rethrows on an error, and releases the transaction in finally.
            trans = TransactionManager.getInstance().getTransaction(session);
            conn = trans.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlSelect);
            if (rs.next()) {
                lastWorkstationNumber = rs.getLong(1);
            } else {
                throw new ExhaustedResultSetException(res.getString("No_data_found"));
            }
            trans.commit();
        } catch (Exception ex) {
            trans.rollback();
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
            TransactionManager.getInstance().releaseTransaction(trans);
        }
        return lastWorkstationNumber;
    }

    /**
     * Convenience overload that compares code with the CODE column.
     */
    public PersistentObject getWorkstation(String code) throws ServerArchipelException {

        return getWorkstation(code, false);

    }

    /**
     * Takes a session transaction, delegates the lookup to the transactional overload, commits,
     * and releases the transaction in finally. An exception from the lookup skips the commit and
     * propagates after the release.
     */
    @Override
    public PersistentObject getWorkstation(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
        Transaction trans = null;
        PersistentObject po = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(this.getSession());
            po = getWorkstation(trans, code, searchSettingsByComputerName);

            trans.commit();
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }

        return po;

    }

    /**
     * Transactional lookup by CODE, with the caching of the four-argument overload.
     */
    @Override
    public PersistentObject getWorkstation(Transaction trans, String code) throws ServerArchipelException {
        return getWorkstation(trans, code, false);
    }

    @Override
    public PersistentObject getWorkstation(Transaction trans, String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
        return getWorkstation(trans, code, searchSettingsByComputerName, false);
    }

    /**
     * Looks up a workstation by code, or by description when searchSettingsByComputerName is true,
     * upper-casing the value and the column so "ws01" finds "WS01". The found ID is loaded through
     * the inherited load, plus its business unit info. When the transaction caches, the key joins
     * the class, the code as given and the flag, e.g. "#class
     * obvatia.dal.applicationaccess.PDWorkstation#ws01#false#", so "ws01" and "WS01" are separate
     * entries for the same row. fromLogin is not part of the key.
     */
    @Override
    public PersistentObject getWorkstation(Transaction trans, String code, boolean searchSettingsByComputerName, boolean fromLogin) throws ServerArchipelException {
        Object cacheKey = new StringBuilder()
                .append("#").append(PDWorkstation.class)
                .append("#").append(code)
                .append("#").append(searchSettingsByComputerName)
                .append("#").toString();

        try {
            // A failing cache read is only logged, and the lookup goes on to the database.
            if (trans.isCaching() && trans.getCacheManager().getCache(5).isCached(cacheKey)) {
                return (Workstation) trans.getCacheManager().getCache(5).get(cacheKey);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly(ex.toString());

        }
        try {
            long idWorkstation = 0;
            // The flag only chooses DESCRIPTION instead of CODE as the compared column; both
            // comparisons use upper case.
            if (searchSettingsByComputerName) {
                idWorkstation = HelperService.getIDByCode(trans, "WORKSTATION", "upper(DESCRIPTION)", "WORKSTATION_ID", code.toUpperCase());
            } else {
                idWorkstation = HelperService.getIDByCode(trans, "WORKSTATION", "upper(CODE)", "WORKSTATION_ID", code.toUpperCase());
            }
            Workstation ws = new Workstation(idWorkstation);
            this.load(trans, ws);
            pdBusinessUnit.loadInfo(trans, ws.getBusinessUnit());
            try {
                // Only a successful load is cached; lookups that end in null or an exception leave
                // no entry, so they are retried against the database next time.
                if (trans.isCaching()) {
                    trans.getCacheManager().getCache(5).addToCache(cacheKey, ws);
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.addToLogOnly(ex.toString());
            }
            return ws;
        } catch (NullPointerException e) {
            // a NullPointerException is not handled; null is returned
            return null;
        } catch (ServerArchipelException sae) {
            // Application exceptions reach the caller unchanged. Other exceptions go to the
            // handler with a retrieval-failure message and, if it returns, the method ends in
            // null.
            throw sae;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, this.getResourceBundle().getString("Fail_to_retrieve_the"), this.getSession());
        }
        return null;
    }

    /**
     * Reads the count date, batch and day totals, and the current batch number and weight for one
     * workstation into a new CountInfo tagged with that ID. A missing row raises NO_DATA_FOUND
     * inside the try, so it reaches the handler like an SQL error; if the handler returns, the
     * result is null.
     */
    public CountInfo getCountInfo(Transaction trans, long workStationID) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long sysUserID = 0;
        try {
            conn = trans.getConnection();
            stmt = conn.prepareStatement(LOAD_COUNT_INFO);

            stmt.setLong(1, workStationID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                CountInfo ci = new CountInfo();
                ci.setWorkStationID(workStationID);
                ci.setCountDate(rs.getDate(1));
                ci.setBatchTotal(rs.getInt(2));
                ci.setDayTotal(rs.getLong(3));
                ci.setCurrentBatchNo(rs.getString(4));
                ci.setCurrentBatchWeight(rs.getDouble(5));
                return ci;
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return null;
    }

    /**
     * Writes a CountInfo back to its workstation row, with the transaction's user and the current
     * time as audit values. Binds follow STORE_COUNT_INFO: date, batch total, day total, user,
     * timestamp, batch number, batch weight, then the workstation ID at 8. An unknown ID updates
     * no row and raises nothing.
     */
    public void updateCountInfo(Transaction trans, CountInfo ci) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        try {
            conn = trans.getConnection();
            stmt = conn.prepareStatement(STORE_COUNT_INFO);
            stmt.setDate(1, ci.getCountDate());
            stmt.setInt(2, ci.getBatchTotal());
            stmt.setLong(3, ci.getDayTotal());
            stmt.setLong(4, trans.getSysUserID());
            stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmt.setString(6, ci.getCurrentBatchNo());
            stmt.setDouble(7, ci.getCurrentBatchWeight());

            stmt.setLong(8, ci.getWorkStationID());
            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }

        }
    }

    // updates the workstation with the date it was last used
    @Override
    public void updateDateLastUsed(Transaction trans, long workstationID) throws ServerArchipelException {
        // Works inside the caller's transaction and commits nothing itself. It also stamps the
        // audit user and timestamp, and an unknown ID updates nothing.
        Connection conn = null;
        PreparedStatement stmt = null;
        String sqlStatement = null;
        long sysUserID = 0;
        try {
            conn = trans.getConnection();
            sqlStatement = "update WORKSTATION set DATELASTUSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATION_ID = ?";
            stmt = conn.prepareStatement(sqlStatement);

            // timestamp keeps the time as well
            stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(2, trans.getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, workstationID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }

        }
    }

    /**
     * Runs the update in its own session transaction. It commits on success; on failure it rolls
     * back, rethrows application exceptions and passes other exceptions to the handler. The
     * transaction is released in finally.
     */
    public void updateDateLastUsed(long workstationID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(this.getSession());
            updateDateLastUsed(trans, workstationID);
            trans.commit();
        } catch (ServerArchipelException sae) {
            trans.rollback();
            throw sae;
        } catch (Exception ex) {
            trans.rollback();
            ExceptionHandlerServer.handle(ex);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    // method to check if a sorting system is attached to workstation
    @Override
    public boolean isSortingSystemAtached(long workstationID) throws ServerArchipelException {
        // Reports whether any comport configuration of the workstation uses a serial device of
        // type "SRT"; one matching row is enough for true. It takes and releases its own session
        // transaction. After an error, if the handler returns, the answer is false.
        Transaction trans = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(this.getSession());
            Connection con = trans.getConnection();

            boolean result = false;

            String sqlStatement = null;

            sqlStatement = "select a.comportconfiguration_id from comportconfiguration a,serialdevice b "
                    + "where a.workstation_id = ? and a.serialdevice_id = b.serialdevice_id and b.devicetype = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, workstationID);
            stmt.setString(2, "SRT");

            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            TransactionManager.getInstance().releaseTransaction(trans);
        }
        return false;
    }


    /**
     * Returns the smallest code among the plant's workstations, or the smallest code overall when
     * the plant has none. MIN compares text, so codes "10" and "9" give "10". An aggregate returns
     * one row even when nothing matched, with NULL as its value; that is why the plant query tests
     * for null. On an empty table the second query therefore returns null, and "" comes back only
     * when no row is returned or the handler returns.
     */
    @Override
    public String getFirstWorkstationCode(Transaction trans, long plantID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = null;
        try {
            Connection con = trans.getConnection();
            sqlStatement = "select min(w.code) from workstation w "
                    + "where w.plant_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            rs = stmt.executeQuery();
            if (rs.next() && rs.getString(1) != null) {
                return rs.getString(1);
            } else {
                // The first result set and statement are closed before the variables are reused,
                // because finally closes only the last ones assigned.
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                // falls back to all workstations
                sqlStatement = "select min(w.code) from workstation w ";
                stmt = con.prepareStatement(sqlStatement);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    return rs.getString(1);
                } else {
                    return "";
                }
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return "";
    }

    // method for counting the number of labels for the printing station assigned to the workstation 
    public int getNoOfPrintingLabelsPerWorkstation(Transaction trans, long workstationID) throws ServerArchipelException {
        // Totals the quantity of all orlabelsperworkstation rows for the workstation. With no rows
        // SUM is NULL and getInt turns it into 0, so 0 stands both for no rows and for rows
        // summing to zero.
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = null;
        try {
            Connection con = trans.getConnection();
            sqlStatement = "select sum(orlw.quantity) from orlabelsperworkstation orlw "
                    + "where orlw.workstation_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                int count = rs.getInt(1);
                return count;
            } else {
                return 0;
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return 0;
    }

    // method for deleting all entries from table ORLABELSPERWORKSTATION for a specific workstation
    public void deleteOrLabelsPerWorkstation(Transaction trans, long workstationID) throws ServerArchipelException {
        // Removes every orlabelsperworkstation row of the workstation within the caller's
        // transaction; zero matching rows is not an error.
        PreparedStatement stmt = null;

        String sqlStatement = null;
        try {
            Connection con = trans.getConnection();
            sqlStatement = "delete from orlabelsperworkstation orlw "
                    + "where orlw.workstation_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            stmt.executeUpdate();

            return;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    // method for updating the orders that are assigned to the printing station
    public void updateORLabelsPerWorkstation(Transaction trans, ArrayList rows) throws ServerArchipelException {
        // Same as the three-argument form with no delivery point: -1 makes rows match and insert
        // with a NULL delivery point.
        updateORLabelsPerWorkstation(trans, rows, -1);
    }

    /**
     * Adds each DTO's quantity to the matching orlabelsperworkstation row, creating the row when
     * there is none. A row matches on the DTO's workstation, product, size definition and
     * finishing method, plus the delivery point: the given ID when above 0, otherwise NULL. For
     * example, an existing quantity 5 and a DTO quantity 3 leave 8; with no match, a row with 3 is
     * inserted. Each DTO has its own try, so after a failure, if the handler returns, the loop
     * continues with the next DTO.
     */
    public void updateORLabelsPerWorkstation(Transaction trans, ArrayList rows, long deliveryPointID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        String sqlStatement = null;
        ResultSet rs = null;

        DTOOrLabelsPerWorkstation label = null;
        for (int i = 0; i < rows.size(); i++) {

            try {
                label = (DTOOrLabelsPerWorkstation) rows.get(i);

                sqlStatement = "select orlw.quantity from orlabelsperworkstation orlw\n"
                        + " where orlw.workstation_id = ?    and orlw.product_id = ? "
                        + "   and orlw.sizedefinition_id = ?    and orlw.finishingmethod_id = ? ";
                // The no-delivery-point case must test IS NULL, because equality against NULL
                // matches nothing. The extra bind is added only in the positive case, so the
                // parameter count follows the SQL text.
                if (deliveryPointID > 0) {
                    sqlStatement += " and orlw.deliverypoint_id = ?";
                } else {
                    sqlStatement += " and orlw.deliverypoint_id is NULL";
                }
                stmt = con.prepareStatement(sqlStatement);
                int paramIndex = 1;
                stmt.setLong(paramIndex++, label.getWorkstationID());
                stmt.setLong(paramIndex++, label.getProductID());
                stmt.setLong(paramIndex++, label.getSizeDefinitionID());
                stmt.setLong(paramIndex++, label.getFinishingMethodID());
                if (deliveryPointID > 0) {
                    stmt.setLong(paramIndex++, deliveryPointID);
                }

                // Only the first matching row is read; its quantity is the base for the addition.
                rs = stmt.executeQuery();
                if (rs.next()) {
                    double quant = rs.getDouble(1);

                    sqlStatement = "update orlabelsperworkstation orlw set orlw.quantity = ? "
                            + ", systemuser_id =?,  timestamp =?  where orlw.workstation_id = ?"
                            + "    and orlw.product_id = ?    and orlw.sizedefinition_id = ?    and orlw.finishingmethod_id = ? ";
                    if (deliveryPointID > 0) {
                        sqlStatement += " and orlw.deliverypoint_id = ?";
                    } else {
                        sqlStatement += " and orlw.deliverypoint_id is NULL";
                    }
                    stmt2 = con.prepareStatement(sqlStatement);

                    int index = 1;
                    // The new quantity is computed in Java from the value just read plus the DTO's
                    // quantity. The audit user comes from the session's user profile, not from the
                    // transaction.
                    stmt2.setDouble(index++, quant + label.getQuantity());
                    stmt2.setLong(index++, getSession().getSysUserProfile().getSystemUserID());
                    stmt2.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
                    stmt2.setLong(index++, label.getWorkstationID());
                    stmt2.setLong(index++, label.getProductID());
                    stmt2.setLong(index++, label.getSizeDefinitionID());
                    stmt2.setLong(index++, label.getFinishingMethodID());
                    if (deliveryPointID > 0) {
                        stmt2.setLong(index++, deliveryPointID);
                    }

                    stmt2.executeUpdate();

                } else {
                    // no record found for the previously mentioned search criterias => insert into table
                    sqlStatement = "insert into orlabelsperworkstation orlw(workstation_id,product_id,sizedefinition_id,quantity,finishingmethod_id, systemuser_id, timestamp, deliverypoint_id)"
                            + " values (?,?,?,?,?,?,?,?)";
                    // Insert binds follow the column list: quantity is fourth, and the delivery
                    // point comes last, bound as NULL when none is given.
                    stmt2 = con.prepareStatement(sqlStatement);

                    int index = 1;
                    stmt2.setLong(index++, label.getWorkstationID());
                    stmt2.setLong(index++, label.getProductID());
                    stmt2.setLong(index++, label.getSizeDefinitionID());
                    stmt2.setDouble(index++, label.getQuantity());
                    stmt2.setLong(index++, label.getFinishingMethodID());
                    stmt2.setLong(index++, getSession().getSysUserProfile().getSystemUserID());
                    stmt2.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
                    if (deliveryPointID > 0) {
                        stmt2.setLong(index++, deliveryPointID);
                    } else {
                        stmt2.setNull(index++, Types.NUMERIC);
                    }

                    stmt2.executeUpdate();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                // The result set and both statements are closed after every DTO, and each
                // iteration prepares fresh ones.
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (stmt2 != null) {
                        stmt2.close();
                    }
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }

        }
    }

    // method for obtaining signal components for a signal lights set assigned to a workstation
    public ArrayList getSignalsComponentsPerWS(Transaction trans, long workstationID) throws ServerArchipelException {
        // Builds one SignalLightsPosition per position of the workstation's signal lights set,
        // each collecting the events and flags of its components. Rows are ordered by position, so
        // a change of position starts a new group. The outer joins keep components without flags,
        // whose flag columns come back NULL. Rows (1, 10, flag 7), (1, 11, none) and (2, 10, flag
        // 8) give position 1 with events 10 and 11 and flag 7, and position 2 with event 10 and
        // flag 8. A workstation without a set yields an empty list.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;

        ArrayList signalsComponents = new ArrayList();
        try {
            sqlStatement = "select distinct sc.position, sc.event, f.flag_id, f.code \n"
                    + "  from workstation    ws,\n"
                    + "       signallightsset  ss,\n"
                    + "       signallightssetcomponent sc   \n"
                    + "\t\t\t left outer join ( signallightssetcomponentflag scf \n"
                    + "       left outer join   flag   f on  f.flag_id = scf.flag_id)\n"
                    + "       on sc.signallightssetcomponent_id = scf.signallightssetcomponent_id\n"
                    + " where ws.signallightsset_id = ss.signallightsset_id\n"
                    + "   and ss.signallightsset_id = sc.signallightsset_id and ws.workstation_id = ? "
                    + " order by sc.position, sc.event";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);

            rs = stmt.executeQuery();

            short positionPrev = 0;
            long flagID;
            SignalLightsPosition slp = null;
            while (rs.next()) {

                // The null test on slp opens the first group even when its position equals the
                // initial positionPrev of 0.
                if (slp == null || positionPrev != rs.getShort(1)) {
                    slp = new SignalLightsPosition();
                    slp.setPosition(rs.getShort(1));
                    positionPrev = rs.getShort(1);
                    signalsComponents.add(slp);
                }
                // Events and flags are added once per row, so a component with two flags yields
                // two rows and two addEvents calls with the same event.
                slp.addEvents(rs.getInt(2));
                flagID = rs.getLong(3);
                if (!rs.wasNull()) {
                    slp.addFlags(new Flag(flagID, rs.getString(4)));
                }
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return signalsComponents;
    }

    /**
     * Returns light Workstation objects holding only ID, code and description. Two conditions are
     * taken out of the criteria and handled here. excludedItems is a list of IDs, turned by
     * ABSUtil into a NOT IN condition with 999 as its split size. plantID adds a plant filter when
     * above 0. Both are removed from sc, so the caller's criteria object is changed, and the
     * remaining conditions go through getSQLWhere.
     */
    public ArrayList getAllWorkstationsForComboBox(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        ArrayList collection = new ArrayList();
        try {
            ArrayList IDs = null;
            long plantID = -1;
            // WHERE 0=0 lets every optional filter be appended with a leading AND.
            sqlStatement = "SELECT a.workstation_id, a.code, a.description FROM workstation a WHERE 0=0 ";
            if (sc != null) {
                // A null condition is treated as absent and leaves the statement unchanged.
                SelectionCriteria.ConditionObject co = sc.getConditionForField("excludedItems");
                if (co != null) {
                    IDs = (ArrayList) co.value;
                    sc.removeCondition(co);
                }
                if (IDs != null && IDs.size() > 0) {
                    sqlStatement += " AND " + ABSUtil.prepareConditionsForSqlNotInSplitted("a.workstation_id", IDs.size(), 999);
                }

                co = sc.getConditionForField("plantID");
                if (co != null) {
                    // The condition value must be a Long; a plant ID of 0 or below adds no plant
                    // filter.
                    plantID = (Long) co.value;
                    sc.removeCondition(co);
                }
                if (plantID > 0) {
                    sqlStatement += " AND a.plant_id = ? ";
                }
            }

            // appends where clause
            String sqlWhere = this.getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            // Binds follow the order of the SQL text: excluded IDs first, then the plant, then the
            // generic criteria starting at the next free index. Two excluded IDs and a plant, for
            // example, put the plant at 3 and the first criteria value at 4.
            int index = 1;
            if (IDs != null) {
                for (Object id : IDs) {
                    // Excluded IDs are cast to Long one by one, in list order.
                    stmt.setLong(index++, (Long) id);
                }
            }
            if (plantID > 0) {
                stmt.setLong(index++, plantID);
            }
            // binds variables
            if (sqlWhere != null) {
                this.doBindVariables(index, stmt, sc);
            }
            rs = stmt.executeQuery();

            Workstation ws;
            int idx = 1;
            long id;
            while (rs.next()) {
                idx = 1;
                id = rs.getLong(idx++);
                ws = new Workstation(id);
                ws.setCode(rs.getString(idx++));
                ws.setDescription(rs.getString(idx++));
                collection.add(ws);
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return collection;
    }

    @Override
    public Workstation getWorkstationForSpecialScan(Transaction trans, long workstationID) throws ServerArchipelException {
        // Reads only the special-scan columns of a workstation. Returns null when the ID has no
        // row. Otherwise it returns a Workstation holding that ID and its startup setting, plus
        // the full special scan from the special scans delegate when the column is not NULL.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        Workstation workStation = null;
        try {
            sqlStatement = "select ws.lastspecialscans_id, ws.specialscanstartup\n"
                    + "from workstation ws\n"
                    + "where ws.workstation_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            rs = stmt.executeQuery();
            int idx = 1;
            long id = -1;
            if (rs.next()) {
                workStation = new Workstation(workstationID);
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workStation.setLastUsedSpecialScan(this.pdWorkstationSpecialScans.getSpecialScan(trans, id));
                }
                workStation.setSpecialScanStartup(rs.getInt(idx++));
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return workStation;
    }

    @Override
    public void updateLastSpecialScan(Transaction trans, long workstationID, long specialScanID) throws ServerArchipelException {
        // Records the last used special scan: an ID of 0 or below clears the column to NULL. It
        // also stamps the audit user and time, within the caller's transaction.
        Connection conn = null;
        PreparedStatement stmt = null;
        StringBuilder sqlStatement = null;
        int idx = 1;
        try {
            conn = trans.getConnection();
            sqlStatement = new StringBuilder();
            sqlStatement.append("update WORKSTATION set LASTSPECIALSCANS_ID = ?, ");
            sqlStatement.append("SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATION_ID = ?");
            stmt = conn.prepareStatement(sqlStatement.toString());
            if (specialScanID <= 0) {
                stmt.setNull(idx++, Types.NUMERIC);
            } else {
                stmt.setLong(idx++, specialScanID);
            }
            stmt.setLong(idx++, trans.getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, workstationID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }
    
    // "unlocks" the work orders still marked as in process at the workstation
    @Override
    public void unblockAllWOinProcessAtWorkstation(Transaction trans, long workstationID) throws ServerArchipelException {
        // Every WORKORDER row whose INPROCESSATWORKSTATION_ID equals the given workstation gets
        // that column and INPROCESSSTARTED set to NULL, however many rows there are. Rows held by
        // other workstations are untouched.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {            
            sqlStatement = "update WORKORDER " 
                    + " set INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTED = ? " 
                    + "  where INPROCESSATWORKSTATION_ID = ?";            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setNull(idx++, Types.NUMERIC);
            stmt.setNull(idx++, Types.TIMESTAMP);
            stmt.setLong(idx++, workstationID);

            stmt.executeUpdate();    
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {                
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    // check if workstation is assigned to a PDA
    @Override
    public boolean isWorkstationAssignedToPDA(Transaction trans, long workstationID) throws ServerArchipelException {
        // Returns true when at least one mobiledevice row names the workstation as its packing
        // assistant workstation, and false when none does. It also returns false when an SQL error
        // reaches the handler and the handler returns.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            conn = trans.getConnection();
            sqlStatement = "select md.mobiledevice_id "
                    + " from mobiledevice md "
                    + " where md.packingassistantworkstation_id = ? ";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            
            rs = stmt.executeQuery();
            if(rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if(rs != null) {
                    rs.close();
                }
            } catch (SQLException ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }        
        return false;
    }
    
    // get code and description of a workstation
    public ArrayList getWorkstationCodeAndDescription(Transaction trans, long workstationID) throws ServerArchipelException {
        // Returns a two-element list, code at index 0 and description at 1, or an empty list when
        // the ID has no row. Callers must check the size before indexing.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = new ArrayList();
        try {
            conn = trans.getConnection();
            sqlStatement = "select ws.code, ws.description\n"
                    + "  from workstation ws\n"
                    + " where ws.workstation_id = ?\n";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            
            rs = stmt.executeQuery();
            if(rs.next()) {
                String code = rs.getString(1);
                String description = rs.getString(2);
                al.add(code);
                al.add(description);
            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if(rs != null) {
                    rs.close();
                }
            } catch (SQLException ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return al;
    }

    /**
     * Counts over the whole plant; -1 switches off the workstation filter.
     */
    public int getNoOfWorkstationsWithPaterNoster(Transaction trans, long plantID) throws ServerArchipelException {
        return getNoOfWorkstationsWithPaterNoster(trans, plantID, -1);
    }

    /**
     * Counts join rows linking the plant's workstations, their comport configurations and serial
     * devices of brand type "PNTechnico". With workstationID 0 or above, only that workstation is
     * counted. COUNT runs over joined rows, so a workstation with two such devices counts 2. COUNT
     * always yields a row, so -1 comes back only if the handler returns after an error.
     */
    public int getNoOfWorkstationsWithPaterNoster(Transaction trans, long plantID, long workstationID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // The workstation filter's SQL text and its third bind depend on the same condition, so
        // the parameter count matches in both cases.
        String sqlStatement = "select count(ws.workstation_id) "
                + "  from workstation ws, comportconfiguration cc, serialdevice sd "
                + " where ws.workstation_id = cc.workstation_id "
                + "   and cc.serialdevice_id = sd.serialdevice_id "
                + "   and sd.brandtype = ? "
                + "   and ws.plant_id = ? "
                + (workstationID >= 0 ? "   and ws.workstation_id = ? " : "");
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, "PNTechnico");
            stmt.setLong(2, plantID);
            if (workstationID >= 0) {
                stmt.setLong(3, workstationID);
            }

            rs = stmt.executeQuery();

            if (rs.next()) {
                int count = rs.getInt(1);
                return count;
            } else {
                return -1;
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return -1;
    }

    /**
     * Updates just the three start-up preferences as Y/N text, with the audit user and time. These
     * columns are also written by store, so a later full store carrying older values overwrites
     * what is set here.
     */
    @Override
    public void updateWorkstationMenuSettings(Transaction trans, long workstationId, 
            boolean startAbssoluteMaximized, boolean autoOpenLastUsedDialogUponStart, 
            boolean confirmClosingAbssolute) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement = "UPDATE workstation w \n"
                            + "SET w.startclientmaximized = ?, w.preferenceopenlastused = ?, w.confirmclosingclient = ? \n"
                            + "    , w.systemuser_id = ?, w.timestamp = ? \n"
                            + "WHERE w.workstation_id = ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setString(idx++, startAbssoluteMaximized ? "Y" : "N");
            stmt.setString(idx++, autoOpenLastUsedDialogUponStart ? "Y" : "N");
            stmt.setString(idx++, confirmClosingAbssolute ? "Y" : "N");
            stmt.setLong(idx++, trans.getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, workstationId);
            
            stmt.executeUpdate();    
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {                
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Lists workstations of the session's current business unit whose socket protocol column
     * equals 6 and that have no STERILIZER row at all. Only the ID, IP address and port are
     * filled.
     */
    public ArrayList<Workstation> getWorkstationsForTCPListen(Transaction trans) throws ServerArchipelException {
        ArrayList<Workstation> workstations = new ArrayList();
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "SELECT W.workstation_id, W.Ipaddress, W.Portnumber\n" +
        "  FROM WORKSTATION W\n" +
        " WHERE W.Socketprotocol = ?\n" +
        " AND W.Businessunit_Id = ? " +
        "   AND NOT EXISTS\n" +
        " (SELECT 1 FROM STERILIZER S WHERE S.Workstation_Id = W.Workstation_Id)";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, 6L);
            // The business unit comes from the session, so the result depends on the caller's
            // current unit.
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            
            rs = stmt.executeQuery();
            while(rs.next()) {
                Workstation w = new Workstation(rs.getLong(1));
                w.setIPAddress(rs.getString(2));
                w.setPortNumber(rs.getInt(3));
                workstations.add(w);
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return workstations;
    }

    /**
     * Same selection, but only for workstations with at least one active ('Y') sterilizer. A
     * workstation whose sterilizers are all inactive appears neither here nor in
     * getWorkstationsForTCPListen.
     */
    public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers(Transaction trans) throws ServerArchipelException {
        ArrayList<Workstation> workstations = new ArrayList();
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "SELECT W.workstation_id, W.Ipaddress, W.Portnumber\n" +
        "  FROM WORKSTATION W\n" +
        " WHERE W.Socketprotocol = ?\n" +
        " AND W.Businessunit_Id = ? " +
        "   AND EXISTS\n" +
        " (SELECT 1 FROM STERILIZER S WHERE S.Workstation_Id = W.Workstation_Id AND S.ACTIVE = 'Y')";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, 6L);
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            
            rs = stmt.executeQuery();
            while(rs.next()) {
                Workstation w = new Workstation(rs.getLong(1));
                w.setIPAddress(rs.getString(2));
                w.setPortNumber(rs.getInt(3));
                workstations.add(w);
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return workstations;
    }
    
    /**
     * Returns the box positions of a workstation in a map keyed by box number. A boxNumber below 0
     * returns all boxes, and 0 or above only that box; the filter's text and bind are added
     * together. When several rows share a box number, the last one read replaces the earlier ones,
     * because put overwrites.
     */
    public HashMap getWorkstationBoxPosition(Transaction trans, long workstationID, int boxNumber) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        HashMap res = new HashMap();
        WorkstationBoxPosition wbp = null;
        try {
            sqlStatement = "select wbp.boxnumber, wbp.rownumber, wbp.position, wbp.systemuser_id, wbp.timestamp \n" +
                           " from WORKSTATIONBOXPOSITION wbp where wbp.workstation_id = ?" +
                           (boxNumber >= 0 ? " and wbp.boxnumber = ?" : "");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            if(boxNumber >= 0) {
                stmt.setInt(2, boxNumber);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                wbp = new WorkstationBoxPosition(workstationID);
                int idx = 1;
                wbp.setBoxNumber(rs.getInt(idx++));
                wbp.setRowNumber(rs.getInt(idx++));
                wbp.setPosition(rs.getInt(idx++));
                wbp.setSystemUserID(rs.getLong(idx++));
                wbp.setTimestamp(rs.getTimestamp(idx++));
                res.put(wbp.getBoxNumber(), wbp);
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return res;
    }

}
