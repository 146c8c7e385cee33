package obvatia.dal.plant;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for business units.
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

  @Override
  protected void actionsAfterRemovePO(Transaction trans, long id) throws ServerArchipelException {
    Connection  con = trans.getConnection();
    PreparedStatement stmt = null;

    try {

      String buCode = getSessionVariable("businessUnitCode", "");

      // The single catch wraps every drop, so the first failing drop skips all the sequences
      // listed after it. Each statement is closed before the next one is prepared, so at most one
      // is open at a time.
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
        // This closes the last or the failed statement again. Under JDBC, closing an already
        // closed statement has no effect.
        if (stmt != null) stmt.close();
      }
      catch(Exception e1) {
        ExceptionHandlerServer.handle(e1, getSession().getSysUserProfile().getName(), getSession());
      }
    }
  }

  /**
   * Oracle keeps real sequences, and an identifier cannot be bound, so its name is concatenated
   * into DDL. Other servers keep one row per sequence in mssql_sequence, so the name is bound and
   * the row is deleted.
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
      // The aliases B and PLANT must match the query these expressions are used in. Division and
      // region resolve to a description sub-select in the session's current language. Any other
      // property throws IllegalArgumentException.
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
    * A min/max range of sequence values. The no-argument form is null, and a null range never
    * intersects anything.
    */
   private class MinMax{
    private double min = 0;
    private double max = 0;
    private boolean isNull = true;

    public MinMax(){
    }

    public MinMax(double min, double max){
       this.min = min;
       this.max = max;
       this.isNull = false;
    }

    public double getDiff(){
      return max - min;
    }

    public boolean isNull(){
      return isNull;
    }

    /**
     * True when the range lies inside the sequence bounds, or when either sequence bound falls
     * inside the range. With min 10 and max 20, the bounds 15..30 intersect and 5..8 do not.
     */
    public boolean intersect(long minSeqValue, long maxSeqValue){
      return !isNull() && (minSeqValue <= min && max <= maxSeqValue ||
                           minSeqValue >= min && minSeqValue <= max ||
                           maxSeqValue >= min && maxSeqValue <= max);
    }
  }

  /**
   * Returns the business unit with the lowest id for the plant, with the business unit and plant
   * codes filled in. Returns null when the plant has none.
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
        // A null id leaves the result null instead of building a business unit with id 0.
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
         // Here BUSINESSUNIT stands in for DUAL, so the result has a row only while that table has
         // at least one row. Only the presence of a first row is tested.
         sqlStatement = " SELECT 1 FROM BUSINESSUNIT WHERE EXISTS( select * from mssql_sequence s where ";
      }

      String hlpStr = "s.sequence_name = ";

      // This list also checks SEQ_UNIQUEITEM_ and SEQ_CLIENTDELNOTE_, which actionsAfterRemovePO
      // does not drop.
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

      for (int i = 0; i < seqNames.length; i++) {
        // One placeholder is added per name, joined by OR. The last one closes the EXISTS
        // parenthesis, so 18 names give 18 placeholders and 17 ORs.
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
      // A failed check reports true, so a caller treats an unknown state as sequences being
      // present.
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
   // Returns only business units granted to the calling user's user group. The plant and business
   // unit code bounds are inclusive string comparisons, and a null bound matches nothing. After a
   // failure is handled, whatever rows were read so far are returned.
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

 @Override
 public ArrayList getAllBUDefinedAsInvoiceForPlant (Transaction trans, long plantID) throws ServerArchipelException {
   PreparedStatement stmt = null;
   ResultSet rs = null;
   ArrayList dataArray = new ArrayList();
   try {
     trans.getSysUserID();
     Connection con = trans.getConnection();
     // distinct keeps a business unit that invoices several activities from appearing more than
     // once. Columns are read by position from b.*.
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
   * Each number-prefix column must be unique across business units. For a saved unit (id > 0) its
   * own row is excluded, so re-saving an unchanged prefix passes.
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
        // The previous iteration's statement is closed before a new one is prepared, which also
        // closes its result set.
        if (stmt != null)
          stmt.close();
        // The column name is concatenated because identifiers cannot be bound. It only ever comes
        // from the fixed array above.
        stmt = conn.prepareStatement("select count(*) from businessunit where " +prefix[i]+" = ? " +
                                          (bu.getID() > 0 ? "and businessunit_id != ?" : ""));
        stmt.setString(1, getPrefixValue(bu, prefix[i]));
        if (bu.getID() > 0)
          stmt.setLong(2, bu.getID());
        rs = stmt.executeQuery();

        // A count(*) without grouping returns exactly one row, so this branch is reached only if
        // the driver returns none.
        if(!rs.next()){
          throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
        }
        else{
          if(rs.getLong(1) > 0){
            // The first prefix already used elsewhere stops the check, and the message names that
            // column.
            throw new UniqueConstrainedException("",getResourceBundle().getString("msgA_combination_of") +" (" + prefix[i] + ") "+ getResourceBundle().getString("msgAlready_exists"));
          }
        }
      }
    }
    catch (SQLException sqle)
    {
      // Only SQLException is handled here, so the two exceptions thrown above leave this method.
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


}
