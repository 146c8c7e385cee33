package obvatia.dal.plant;

import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for business units. Each method runs its statements on the caller's
 * transaction connection and closes only its own result set and statement, never the connection.
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {
    private IPDPlant pdPlant;
    
    private IPDPlantDepartment pdPlantDepartment;

 

  
  
    /**
     * Gets the prefix value for a BUSINESSUNIT column name ending with PREFIX.
     * @param bu the business unit holding the prefixes
     * @param prefixColumn the name of the prefix column
     * @return the prefix value, or null for an unknown column
     */
    private String getPrefixValue(BusinessUnit bu, String prefixColumn){
        // Matching is exact and case-sensitive. CLIENTINVOICEPREFIX has no NUMBER in its name, yet
        // it maps to the client invoice number prefix.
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
     * Hands out the next in-scan batch number in the form yyyyMMdd plus a four-digit counter. It
     * commits the caller's transaction before returning, and returns an empty string when no
     * business unit row matches.
     */
    @Override
    public String getNextBatchNrInscan(Transaction trans, long businessUnitID) throws ServerArchipelException {
        BusinessUnit businessUnit = null;

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs  = null;

        try {
            // The row is locked for the read-increment-write sequence (HOLDLOCK/ROWLOCK on SQL
            // Server, FOR UPDATE on Oracle), so concurrent callers for the same unit wait rather
            // than receive the same number.
            String sqlStatement =
                "select currentbatchno from businessunit b " +
                (isOracleServer() ? "" : " with (holdlock,rowlock)") +
                "where b.businessunit_id = ? " + 
                (isOracleServer() ? " for update " : "");
        
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, businessUnitID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                String currentBatchNo = rs.getString(1);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // An empty value, or one stamped with an earlier day, restarts the counter at 0001
                // for today's date.
                if(currentBatchNo == null || currentBatchNo.equals("") ||
                   !currentBatchNo.substring(0, 8).equals(sdf.format(new java.sql.Date(System.currentTimeMillis())))) {
                    currentBatchNo = sdf.format(new java.sql.Date(System.currentTimeMillis())) + "0001";
                } else {
                    // Keeps the stored date and increments the counter, left-padded to four
                    // digits. For example, a counter of 0041 becomes 0042.
                    currentBatchNo = currentBatchNo.substring(0, 8) + ABSUtil.LeftPad((Integer.valueOf(currentBatchNo.substring(8)).intValue() + 1) + "",  4, '0');
                }
                // The same number is written to the business unit and to the current session's
                // workstation; both updates sit in one transaction.
                updateColumn(trans, "BUSINESSUNIT", "CURRENTBATCHNO", businessUnitID, currentBatchNo, Types.VARCHAR);
                updateColumn(trans, "WORKSTATION", "CURRENTBATCHNO", this.getSession().getWorkstation().getID(), currentBatchNo, Types.VARCHAR);
                // The commit also releases the row lock taken by the select.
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

        return "";
    }

 

    /**
     * Looks a business unit up by its code and loads its info and plant. Only the first matching
     * row is used; returns null when the code is unknown.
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
                // Runs after the unit's own info is loaded and uses whatever plant that load
                // leaves on the unit.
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
     * True when the query returns at least one row, otherwise false.
     */
    @Override
    public boolean isInquiryAllowed(Transaction trans, long buID)throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BusinessUnit bu = null;
        try {
            // In SQL, AND binds before OR, so this reads as (the user's group has
            // switchboardclients = 1) OR NOT EXISTS(...).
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

            // The bind order must follow the placeholders: user ID, flag value 1, user ID again,
            // business unit ID.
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
     * Resolves a stop to its customer's default business unit through the customer link; returns
     * null when the stop is not found or the customer has no default unit.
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
                // getLong yields 0 for SQL NULL, so wasNull tells a missing default unit apart
                // from ID 0.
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
     * Uses the customer of the route control's lowest stop ID. A result is returned only when that
     * customer's default business unit belongs to the route control's plant; otherwise returns
     * null.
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
                // Only the first column is read, and only the first row.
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
     * True when the unit is the deliver-to target of at least one ORDELIVERBUSINESSUNIT row.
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
            // COUNT(*) always returns exactly one row, so the result of next() is not checked.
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
     * Lists the deliver-to units of the given ordering unit, each with its code, description and
     * plant. Returns an empty list when there are none.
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
            // The fetch size is only a capacity hint; the list grows as rows are added.
            al =new ArrayList(rs.getFetchSize());
            int idx = 1;
            while (rs.next()) { 
                
                // Column 1 is skipped because it repeats orBUID, which is set directly. The reads
                // below must follow the select list order.
                idx=2;
                ORDeliverBusinessUnit deliverBU = new ORDeliverBusinessUnit();
                deliverBU.setOrBU(new BusinessUnit(orBUID));
                deliverBU.setDeliverToBU(new BusinessUnit(rs.getLong(idx++)));
                deliverBU.setSystemUserID(rs.getLong(idx++));
                deliverBU.setTimestamp(rs.getTimestamp(idx++));
                deliverBU.setServiceDays(rs.getInt(idx++));
                long id = rs.getLong(idx++);
                // A NULL ORPLANTDEPARTMENT_ID leaves the department null. Otherwise the
                // department's info is loaded with one extra lookup per row.
                if (!rs.wasNull()){
                    deliverBU.setOrPlantDepartment(new PlantDepartment(id));
                    pdPlantDepartment.loadInfo(trans, deliverBU.getOrPlantDepartment());
                } else {
                    deliverBU.setOrPlantDepartment(null);
                }
                deliverBU.getDeliverToBU().setCode(rs.getString(idx++));
                deliverBU.getDeliverToBU().setDescription(rs.getString(idx++));
                
                // The plant is a new object filled only with ID, code and name from the join.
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
}
