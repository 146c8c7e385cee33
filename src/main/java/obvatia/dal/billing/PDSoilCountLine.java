/*
 * Reads and writes soil count lines in the SOILCOUNTLINE table, one row per product, size and
 * finishing method within a soil count. The constructor hands the insert, update and delete
 * statements to PDPOChild and sets LOAD. createOrStore binds the columns in the same order those
 * strings list them. loadAll builds one query from optional blocks and must bind placeholders in
 * exactly the order the blocks are appended. The remaining methods each run a single lookup or
 * update, and they catch errors and pass them to ExceptionHandlerServer.handle instead of
 * rethrowing them.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSoilCountLine extends PDPOChild<SoilCountLine> implements IPDSoilCountLine  {
    /**
     * Loads product info in load; pdSizeDefinition and pdFinishingMethod do the same for their
     * parts.
     */
    private IPDProduct pdProduct;
    /**
     * Also supplies the star size ID that loadAll uses as a wildcard when matching customer
     * product lists.
     */
    private IPDSizeDefinition pdSizeDefinition;
    private IPDFinishingMethod pdFinishingMethod;
    /**
     * Used in loadAll to fill the color of each row's product, one loadInfo call per line.
     */
    private IPDColor pdColor;

    /**
     * The insert lists 22 columns with 22 placeholders, and the update sets the same 22 columns in
     * the same order plus the key in its WHERE clause. createOrStore depends on that shared order,
     * so a column added to one string must be added to the other and bound there too.
     */
    public PDSoilCountLine(){
        super("insert into SOILCOUNTLINE (soilcountline_id, soilcount_id, product_link_id, sizedefinition_link_id, finishingmethod_id, countconverted " +
        "\t, countkeypad, countlightframe, countabused, soilweight, delayevenexchange, unrelatedloan  " +
        ", countrejected, countshortage, countcustomer  " +
        ", systemuser_id, timestamp  " +
        ", countheavysoil, countcleanreturn, processedsoilcount, processedheavysoil, processedcleanreturn) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        "update SOILCOUNTLINE set soilcountline_id = ?, soilcount_id = ?, product_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, " +
        " \tcountconverted = ?, countkeypad = ?, countlightframe = ?, countabused = ?, soilweight = ?, delayevenexchange = ?, " +
        " \tunrelatedloan = ?, countrejected = ?, countshortage = ?, countcustomer = ?, systemuser_id = ?, timestamp = ?, " +
        " countheavysoil = ?, countcleanreturn = ?, processedsoilcount = ?, processedheavysoil = ?, processedcleanreturn = ?  " +
        " where soilcountline_id = ?",
        "delete from SOILCOUNTLINE where soilcountline_id = ?"
        );
        // load reads this result by column position (countconverted 6, countkeypad 7,
        // countlightframe 8 and so on), which differs from loadAll's order, so reordering this
        // string means changing load.
        LOAD= "select soilcountline_id, soilcount_id, product_link_id, sizedefinition_link_id, finishingmethod_id, countconverted " +
        "\t, countkeypad, countlightframe, countabused, soilweight, delayevenexchange, unrelatedloan  " +
        ", countrejected, countshortage, countcustomer " +
        "\t, systemuser_id, timestamp, countheavysoil, countcleanreturn  " +
        ", processedsoilcount, processedheavysoil, processedcleanreturn from SOILCOUNTLINE where soilcountline_id = ? ";
    }

  /**
   * Loads every line of one soil count with no criteria and no customer data. The -1 customer ID
   * still triggers the customer lookup by distribution point, here with ID -1.
   */
  public ArrayList loadAll(Transaction trans,long parentID) throws ServerArchipelException {
    return loadAll(trans, null, parentID);
  }

  /**
   * Same as the plain load but passes the criteria on, which can switch on the per-consumables
   * circulating inventory column.
   */
  public ArrayList loadAll(Transaction trans,SelectionCriteria sc,long parentID) throws ServerArchipelException {
    return loadAll(trans, sc, parentID, false, -1, -1, null);
  }

  /**
   * Loads lines together with the customer product list data, for the given customer, distribution
   * point and date.
   */
  public ArrayList loadAll(Transaction trans,long parentID, boolean loadInfoForStrEvenReturn, long custID, long dipID, java.sql.Date date) throws ServerArchipelException {
    return loadAll(trans, null, parentID, loadInfoForStrEvenReturn, custID, dipID, date);
  }

  /**
   * Criteria variant of the customer-data load, without the internal-processing filter.
   */
  public ArrayList loadAll(Transaction trans,SelectionCriteria sc,long parentID, boolean loadInfoForStrEvenReturn, long custID, long dipID, java.sql.Date date) throws ServerArchipelException {
    return loadAll(trans, sc, parentID, loadInfoForStrEvenReturn, custID, dipID, date, false);
  }

  /**
   * Adds the internal-processing filter without criteria.
   */
  public ArrayList loadAll(Transaction trans,long parentID, boolean loadInfoForStrEvenReturn, long custID, long dipID, java.sql.Date date, boolean forInternalCalc) throws ServerArchipelException {
    return loadAll(trans, null, parentID, loadInfoForStrEvenReturn, custID, dipID, date, forInternalCalc);
  }

  /**
   * Builds a SELECT from a fixed column list, optional column blocks, an optional outer join and
   * an optional filter, then binds values in the same order and maps each row into a
   * SoilCountLine. The list follows ORDER BY product, size and finishing method. If anything
   * fails, the handler gets the error and the method returns what it has: null if the result list
   * was not yet created, otherwise the lines read so far.
   */
  public ArrayList loadAll(Transaction trans,SelectionCriteria sc,long parentID, boolean loadInfoForStrEvenReturn, long custID, long dipID, java.sql.Date date, boolean forInternalCalc) throws ServerArchipelException {
    // Fetched on every call, even when no block uses it. Where a customer product list row has
    // this size, the row matches any size of the line.
    long sizeStarID =
        pdSizeDefinition.getSizeStarID(trans);

    Connection con= trans.getConnection();
    PreparedStatement stmt= null;
    ResultSet rs= null;
    ArrayList al= null;
    long customerID= custID;
    // A value of 2, combined with the per-consumables criterion, makes circulating inventory come
    // from rental quantity adjustments at the distribution point named in that criterion.
    int settingSoilCountCirc = AppServer.getIntSettingValue("SOILCOUNTCIRC");
    try{
      // When no customer ID is passed, it is taken from the department of the distribution point.
      // If no row is found, the passed value (for example -1) stays and later binds as-is.
      if ( customerID <= 0){
        stmt= con.prepareStatement(" select d.customer_id from distributionpoint dp, department d \n " +
                                    "where dp.distributionpoint_id = ? and dp.department_id = d.department_id ");
        stmt.setLong(1, dipID);
        rs= stmt.executeQuery();
        if (rs.next())
          customerID= rs.getLong(1);
         // Closed here because stmt and rs are reassigned below, and the finally block only closes
         // the last ones.
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
      }

      boolean fromSoilCountEntryPerCons = false;
      long dipIDfromSCEPC = -1;
      // The criterion's value must be a Long distribution point ID. Its presence alone sets the
      // per-consumables flag.
      if (sc != null) {
      //load lines for soilcount entry per consumables
        SelectionCriteria.ConditionObject co = sc.getConditionForField("fromSoilCountEntryPerCons");
        if (co != null) {
          dipIDfromSCEPC = ((Long)co.value).longValue();
          fromSoilCountEntryPerCons = true;
        }
      }

      // Column order here drives the read loop: light frame, keypad, converted, abused, delayed
      // even exchange, soil weight, and so on. Each of the three description subselects takes the
      // current language ID, bound first below.
      String sqlStatement="select A.SOILCOUNTLINE_ID,A.SOILCOUNT_ID,A.PRODUCT_LINK_ID,A.SIZEDEFINITION_LINK_ID,A.FINISHINGMETHOD_ID,A.COUNTLIGHTFRAME,A.COUNTKEYPAD,A.COUNTCONVERTED,A.COUNTABUSED,A.DELAYEVENEXCHANGE,A.SOILWEIGHT, A.SYSTEMUSER_ID,A.TIMESTAMP, A.COUNTHEAVYSOIL, A.COUNTCLEANRETURN," +
                          "A.PROCESSEDSOILCOUNT, A.PROCESSEDHEAVYSOIL, A.PROCESSEDCLEANRETURN," +
                          "PRODUCT.CODE, PRODUCT.COLOR_ID, PRODUCT.SIZEBREAKDOWN, "+getCFsDescriptionSubSelect("A.PRODUCT_LINK_ID","PRODUCT")+","+
                          "SIZEDEFINITION.CODE,"+""+getCFsDescriptionSubSelect("A.SIZEDEFINITION_LINK_ID","SIZEDEFINITION")+","+
                          "FINISHINGMETHOD.CODE,"+""+getCFsDescriptionSubSelect("A.FINISHINGMETHOD_ID","FINISHINGMETHOD")+", "+
                          "A.UNRELATEDLOAN, PRODUCT.THEORETICALWEIGHT, A.COUNTREJECTED, A.COUNTSHORTAGE, A.COUNTCUSTOMER ";

      // Appends 13 columns in this order: the product list ID, its soil count method, billing
      // method and wash-charge flag, merchandise type, inventory billing type, price usage, two
      // wash price IDs, circulating inventory, straight even exchange, and two delivery variation
      // values. The read loop consumes or skips exactly these.
      if (loadInfoForStrEvenReturn) {
        sqlStatement += ", PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.SOILCOUNTMETHOD, PLPC.BILLINGMETHOD, PLPC.CHARGEWASHESONLYFORCOG, PRODUCT.TYPEOFMERCHANDISE,  " +
                " PLPC.Inventorybillingtype, " +
                " PLPC.PRICEUSAGE, \n " +
                " (SELECT MIN(CWP.CUSTOMERWASHPRICE_ID) FROM CUSTOMERWASHPRICE CWP WHERE CWP.PRODUCTLISTPERCUSTOMER_ID = plpc.productlistpercustomer_id AND CWP.PRICETYPE = ?), \n" +
                " (SELECT MIN(CWP.CUSTOMERWASHPRICE_ID) FROM CUSTOMERWASHPRICE CWP WHERE CWP.PRODUCTLISTPERCUSTOMER_ID = plpc.productlistpercustomer_id AND CWP.PRICETYPE <> ?), \n";
                // With setting 2 and the per-consumables flag, inventory is the sum of rental
                // adjustments up to the date at the criterion's distribution point, matched on the
                // line's exact product, size and finishing method. This branch binds only two
                // values.
                if ((settingSoilCountCirc == 2) && fromSoilCountEntryPerCons) {
                  sqlStatement += " (SELECT (coalesce(sum(R.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT R, PRODUCTLISTPERDISTRIBPOINT PLPD \n " +
                           "           WHERE R.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID   \n " +
                           "                 AND PLPD.DISTRIBUTIONPOINT_ID = ?  \n " +
                           "                 AND PLPD.PRODUCT_ID = A.PRODUCT_LINK_ID AND PLPD.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID AND PLPD.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID   \n " +
                           "                 AND R.ADJUSTMENTDATE <= ?) CircInventory, ";
                } else {
                  // Otherwise a CASE picks the source. It gives -999 when no product list row
                  // matched, the rental adjustment sum for one billing method and inventory type
                  // pair, and the fixed rent quantity of delivery lines active on the date for
                  // another billing method. This branch binds ten values.
                  sqlStatement += " (case " +
                           " when plpc.PRODUCTLISTPERCUSTOMER_ID is null then -999 " +
                           " when PLPC.BILLINGMETHOD = ? AND PLPC.Inventorybillingtype = ? then (SELECT (coalesce(sum(RQA.QUANTITY), 0)) \n" +
                           " from  RENTALQTYADJUSTMENT RQA, \n" +
                           "       PRODUCTLISTPERDISTRIBPOINT PLPDP, \n" +
                           "       DISTRIBUTIONPOINT DIP, \n" +
                           "       DEPARTMENT DEP \n" +
                           " where RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID \n" +
                           "   and DIP.DISTRIBUTIONPOINT_ID = ? \n" +
                           "   and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID \n" +
                           "   and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID \n" +
                           "   and DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID \n" +
                           "   and PLPDP.PRODUCT_ID = PLPC.PRODUCT_ID \n" +
                           "   and (PLPDP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) \n" +
                           "   and PLPDP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \n" +
                           "   and RQA.ADJUSTMENTDATE <= ?) \n" +
                           " when PLPC.BILLINGMETHOD = ? then " +
                           "   (select (coalesce(sum(sdl.fixedrentquantity), 0)) \n" +
                           "    from standarddeliveryline sdl, productlistperdistribpoint pd  \n" +
                           "    where sdl.dateactive <= ? and sdl.dateinactive > ? \n" +
                           "      and sdl.productlistperdistribpoint_id = pd.productlistperdistribpoint_id\n" +
                           "      and pd.product_id = PLPC.PRODUCT_ID \n" +
                           "       and (pd.sizedefinition_id = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) \n" +
                           "      and pd.finishingmethod_id = PLPC.FINISHINGMETHOD_ID \n" +
                           "      and pd.distributionpoint_id = ?) ";
                 // -999 is also the result for any other billing method, so a reader cannot tell
                 // "no list" from "not computed" by this value alone.
                 sqlStatement += " else -999 " +
                                 " end) circulatingInventory, \n ";
                }
                // Two subselects over unprocessed delivery variations before the date with amounts
                // below the bound value, filtered by reason code trigger. They give the sum of
                // amounts and the largest reference when the soil count method matches, else 0 and
                // NULL. Each binds seven values.
                sqlStatement += " PLPC.straightevenexchange, \n" +
                                "    (case when plpc.soilcountmethod = ? then (" +
                                "         select nvl(sum(dv.amount), 0) " +
                                "          from deliveryvariations dv, reasoncode rc " +
                                "         where dv.distributionpoint_id = ? " +
                                "           and dv.deliverydate < ? " +
                                "           and dv.product_id = plpc.product_id " +
                                "           and (dv.sizedefinition_id = plpc.sizedefinition_id or plpc.sizedefinition_id = ?) " +
                                "           and dv.finishingmethod_id = plpc.finishingmethod_id " +
                                "           and dv.adjustmentreason_id = rc.reasoncode_id " +
                                "           and rc.inventorytrigger = ? " +
                                "           and dv.processed = ? " +
                                "           and dv.amount < ? " +
                                "  ) else 0 end), " +
                                "    (case when plpc.soilcountmethod = ? then (" +
                                "         select max(dv.reference) " +
                                "          from deliveryvariations dv, reasoncode rc " +
                                "         where dv.distributionpoint_id = ? " +
                                "           and dv.deliverydate < ? " +
                                "           and dv.product_id = plpc.product_id " +
                                "           and (dv.sizedefinition_id = plpc.sizedefinition_id or plpc.sizedefinition_id = ?) " +
                                "           and dv.finishingmethod_id = plpc.finishingmethod_id " +
                                "           and dv.adjustmentreason_id = rc.reasoncode_id " +
                                "           and rc.inventorytrigger = ? " +
                                "           and dv.processed = ? " +
                                "           and dv.amount < ? " +
                                "  ) else null end) ";
      } else if (fromSoilCountEntryPerCons && dipIDfromSCEPC > -1 && settingSoilCountCirc == 2) {
        // Without the customer block, the per-consumables case still adds its own circulating
        // inventory column. It needs a criterion ID above -1 and setting 2, and binds two values.
        sqlStatement += ", (SELECT (coalesce(sum(R.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT R, PRODUCTLISTPERDISTRIBPOINT PLPD \n " +
                        "           WHERE R.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID   \n " +
                        "                 AND PLPD.DISTRIBUTIONPOINT_ID = ?  \n " +
                        "                 AND PLPD.PRODUCT_ID = A.PRODUCT_LINK_ID AND PLPD.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID AND PLPD.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID   \n " +
                        "                 AND R.ADJUSTMENTDATE <= ?) CircInventory ";
    }

      sqlStatement += "FROM SOILCOUNTLINE A ";

      // The outer join keeps lines with no active customer product list row. A star-size row is
      // accepted only when no exact-size row is active on the date, so an exact match wins over
      // the wildcard.
      sqlStatement += (loadInfoForStrEvenReturn ?
              " left outer join PRODUCTLISTPERCUSTOMER PLPC on \n" +
              "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = A.PRODUCT_LINK_ID and \n" +
              "(PLPC.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID or \n"+
              "  PLPC.SIZEDEFINITION_ID = ? and \n"+
              "  (not exists (select PLPCa.PRODUCTLISTPERCUSTOMER_ID from \n"+
              "                      PRODUCTLISTPERCUSTOMER PLPCa "+
              "               where PLPCa.CUSTOMER_ID = ? \n"+
              "                 and PLPCa.PRODUCT_ID = A.PRODUCT_LINK_ID\n" +
              "                  and PLPCa.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID \n" +
              "                  and PLPCa.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID\n"+
              "                  and PLPCa.DATEACTIVE <= ? \n" +
              "                  and PLPCa.DATEINACTIVE >= ? " +
              " ) ) ) and \n" +
              "PLPC.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID and \n" +
              "PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? \n" : "") +
              ",PRODUCT,SIZEDEFINITION, FINISHINGMETHOD " +
          "WHERE A.SOILCOUNT_ID = ? AND A.PRODUCT_LINK_ID = PRODUCT.PRODUCT_ID AND "+
          "A.SIZEDEFINITION_LINK_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND "+
          "A.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID ";
          
          // Keeps only products whose product group's activity is among the customer's activities,
          // where the current business unit is the internal-processing or processing unit.
          if (forInternalCalc) {
              sqlStatement += 
                      " and ( exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG " +
              " where CA.ACTIVITY_ID = PG.ACTIVITY_ID and " +
              " PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID and " +
              " PRODUCT.PRODUCT_ID = A.PRODUCT_LINK_ID and " +
              " CA.CUSTOMER_ID = ? and " +
              " (CA.INTERNALPROCESSINGBU_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ? )" +
              ")) ";
          }

      sqlStatement +=  "ORDER BY A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID ";

      // Placeholders are numbered in the order they appear in the text, so the bindings below
      // follow the text from top to bottom.
      stmt= con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());

      // The order must mirror the SQL: wash price types, then the chosen inventory branch, then
      // the two delivery variation subselects, then the join values, then the soil count ID and
      // the optional filter.
      if (loadInfoForStrEvenReturn) {
          // price type of the two wash price subselects
          stmt.setInt(index++, 2);
          // The same price type goes to the "equal" and the "not equal" subselects, splitting the
          // customer's wash prices into two groups.
          stmt.setInt(index++, 2);
          // Must use the same condition as when the SQL was built, or the placeholder count and
          // the bindings would drift apart.
          if ((settingSoilCountCirc == 2) && fromSoilCountEntryPerCons) {
              stmt.setLong(index++, dipIDfromSCEPC);
              stmt.setDate(index++, date);
          } else {
            // Ten values in the order of the CASE placeholders: billing method, inventory type,
            // distribution point, star size, date, second billing method, the two active-date
            // bounds, star size, distribution point.
            stmt.setInt(index++, 3);
            stmt.setInt(index++, 0);
            stmt.setLong(index++, dipID);
            stmt.setLong(index++, sizeStarID);
            stmt.setDate(index++, date);
            stmt.setInt(index++, 1);
            stmt.setDate(index++, date);
            stmt.setDate(index++, date);
            stmt.setLong(index++, sizeStarID);
            stmt.setLong(index++, dipID);
          }

          // Seven values per delivery variation subselect, twice: method, distribution point,
          // date, star size, trigger, processed flag "N", amount bound.
          stmt.setInt(index++, 0);
          stmt.setLong(index++, dipID);
          stmt.setDate(index++, date);
          stmt.setLong(index++, sizeStarID);
          stmt.setLong(index++, 3L);
          stmt.setString(index++, "N");
          stmt.setInt(index++, 0);
          stmt.setInt(index++, 0);
          stmt.setLong(index++, dipID);
          stmt.setDate(index++, date);
          stmt.setLong(index++, sizeStarID);
          stmt.setLong(index++, 3L);
          stmt.setString(index++, "N");
          stmt.setInt(index++, 0);
          // Join values: customer, star size, customer again for the exact-match test, its two
          // date bounds, then the outer join's own two date bounds.
          stmt.setLong(index++, customerID);
          stmt.setLong(index++, sizeStarID);
          stmt.setLong(index++, customerID);
          stmt.setDate(index++, date);
          stmt.setDate(index++, date);
          stmt.setDate(index++, date);
          stmt.setDate(index++, date);
      } else if (fromSoilCountEntryPerCons && dipIDfromSCEPC > -1 && settingSoilCountCirc == 2) {
        stmt.setLong(index++, dipIDfromSCEPC);
        stmt.setDate(index++, date);
      }
      // The soil count ID comes after all column and join placeholders because its WHERE clause
      // follows them in the text.
      stmt.setLong(index++, parentID);
      if (forInternalCalc) {
              stmt.setLong(index++, customerID);
              stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
              stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
      }

      rs= stmt.executeQuery();
      al= new ArrayList();
      SoilCountLine soilcountline= null;
      // Each row's idx must advance by the exact number of columns the query returned, skipping
      // columns that are not used, so reads stay aligned.
      while ( rs.next() ){
        long id;
        int idx=1;
        id= rs.getLong(idx++);
        soilcountline= new SoilCountLine(id);
        soilcountline.setSoilCount(new SoilCount(rs.getLong(idx++)));
        soilcountline.setProduct(new Product(rs.getLong(idx++)));
        soilcountline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        soilcountline.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        soilcountline.setCountLightFrame(rs.getInt(idx++));
        // A NULL light frame, keypad or converted count becomes -999, and createOrStore writes
        // -999 back as NULL, so the absence survives a load and save.
        if ( rs.wasNull() )
          soilcountline.setCountLightFrame(-999);
        soilcountline.setCountKeyPad(rs.getInt(idx++));
        if ( rs.wasNull() )
          soilcountline.setCountKeyPad(-999);
        soilcountline.setCountConverted(rs.getInt(idx++));
        if ( rs.wasNull() )
          soilcountline.setCountConverted(-999);
        soilcountline.setCountAbused(rs.getInt(idx++));
        soilcountline.setDelayedEvenExchange(rs.getInt(idx++));
        soilcountline.setSoilWeight(rs.getDouble(idx++));
        soilcountline.setSystemUserID(rs.getLong(idx++));
        soilcountline.setTimestamp(rs.getTimestamp(idx++));
        soilcountline.setCountHeavySoil(rs.getInt(idx++));
        soilcountline.setCountCleanReturn(rs.getInt(idx++));
        soilcountline.setProcessedSoilCount(rs.getInt(idx++));
        soilcountline.setProcessedHeavySoil(rs.getInt(idx++));
        soilcountline.setProcessedCleanReturn(rs.getInt(idx++));

        soilcountline.getProduct().setCode(rs.getString(idx++));
        Color color= new Color(rs.getLong(idx++));
        pdColor.loadInfo(trans, color);
        soilcountline.getProduct().setColor(color);
        // Only "Y" means a size breakdown; NULL or any other value gives false.
        soilcountline.getProduct().setSizeBreakDown("Y".equals(rs.getString(idx++)));
        soilcountline.getProduct().addDescription(
            new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        soilcountline.getSizeDefinition().setCode(rs.getString(idx++));
        soilcountline.getSizeDefinition().addDescription(
            new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        soilcountline.getFinishingMethod().setCode(rs.getString(idx++));
        soilcountline.getFinishingMethod().addDescription(
            new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        // An UNRELATEDLOAN of "Y" means true and anything else false; the value must not be NULL
        // here.
        soilcountline.setUnrelatedLoan(rs.getString(idx++).equals("Y"));
        soilcountline.getProduct().setTheoreticalWeight(rs.getDouble(idx++));
        soilcountline.setCountRejected(rs.getInt(idx++));
        soilcountline.setCountShortage(rs.getInt(idx++));
        soilcountline.setCountCustomer(rs.getInt(idx++));
        if (loadInfoForStrEvenReturn) {
          // A NULL product list ID means the outer join found no row. The next three columns are
          // skipped so that merchandise type is still read from its own position.
          ProductListPerCustomer plpc= new ProductListPerCustomer(rs.getLong(idx++));
          if (rs.wasNull()) {
            plpc= null;
            idx+=3;
          }
          else {
            plpc.setSoilCountMethod(rs.getInt(idx++));
            plpc.setBillingMethod(rs.getInt(idx++));
            plpc.setChargeWashesOnlyForCOG(rs.getInt(idx++));
          }
          soilcountline.setPlpc(plpc);
          soilcountline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));

          // Without a product list, the four columns for inventory type, price usage and the two
          // price IDs are skipped.
          if (soilcountline.getPlpc() != null) {
            plpc.setInventoryBillingType(rs.getInt(idx++));
            soilcountline.getPlpc().setPriceUsage(rs.getInt(idx++));

            // The "equal" price ID becomes a type 2 price, stored in a new list under key 1.
            id = rs.getLong(idx++);

            if (!rs.wasNull()) {
              ArrayList prcs= new ArrayList(1);
              GeneralWashPrice p= new GeneralWashPrice(id);
              p.setPriceType(2);
              prcs.add(p);
              soilcountline.getPlpc().setAllPrices(1, prcs);
            }

            // The "not equal" price ID becomes a type 1 price under the same key, appended to that
            // list or put in a new one. With both present the list is [type 2, type 1].
            id = rs.getLong(idx++);
            if (!rs.wasNull()) {
              GeneralWashPrice p= new GeneralWashPrice(id);
              p.setPriceType(1);
              if (soilcountline.getPlpc().getAllPrices(1) == null) {
                ArrayList prcs= new ArrayList(1);
                prcs.add(p);
                soilcountline.getPlpc().setAllPrices(1, prcs);
              } else {
                ArrayList prcs = soilcountline.getPlpc().getAllPrices(1);
                prcs.add(p);
                soilcountline.getPlpc().setAllPrices(1, prcs);
              }
            }
          } else
            idx+=4;
          // Read for every row in this mode, including -999 from the CASE when no list matched.
          soilcountline.setCirculatingInventory(rs.getInt(idx++));

          if (soilcountline.getPlpc() != null){
            // NULL or blank is treated as "N". The next two columns, the variation amount sum and
            // the largest reference, go into srcChargeRent and location.
            String strEvEx = rs.getString(idx++);
            if (rs.wasNull() || (strEvEx == null) || (strEvEx.trim().equals("")))
              strEvEx = "N";
            plpc.setStraightEvenExchange(strEvEx.equals("Y"));
            plpc.setSrcChargeRent(rs.getInt(idx++));
            plpc.setLocation(rs.getString(idx++));

          } else
            idx+=3;
        } else if (fromSoilCountEntryPerCons && dipIDfromSCEPC > -1 && settingSoilCountCirc == 2) {
          // This is the only extra column in the per-consumables mode without customer data.
          soilcountline.setCirculatingInventory(rs.getInt(idx++));
        }

        al.add(soilcountline);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally{
      try{
        if ( rs != null ) rs.close();
        if ( stmt != null ) stmt.close();
      }
      catch ( Exception e ){
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  /**
   * Fills an existing line by its ID from the LOAD statement, then asks the product, size and
   * finishing method helpers to load their details. A missing row raises an SQLException with the
   * NO_DATA_FOUND code, which goes to the handler like any other error.
   */
  public void load(Transaction trans, SoilCountLine po) throws ServerArchipelException {
    Connection conn= null;
    PreparedStatement stmt= null;
    ResultSet rs= null;
    try{
      conn= trans.getConnection();
      stmt= conn.prepareStatement(LOAD);
      SoilCountLine soilcountline= po;
      stmt.setLong(1, soilcountline.getID());
      rs= stmt.executeQuery();
      if ( !rs.next() )
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
      soilcountline.setSoilCount(new SoilCount(rs.getLong(2)));
      soilcountline.setProduct(new Product(rs.getLong(3)));
      soilcountline.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
      soilcountline.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
      soilcountline.setCountConverted(rs.getInt(6));
      if ( rs.wasNull() )
        soilcountline.setCountConverted(-999);
      soilcountline.setCountKeyPad(rs.getInt(7));
      if ( rs.wasNull() )
        soilcountline.setCountKeyPad(-999);
      soilcountline.setCountLightFrame(rs.getInt(8));
      if ( rs.wasNull() )
        soilcountline.setCountLightFrame(-999);
      soilcountline.setCountAbused(rs.getInt(9));
      soilcountline.setSoilWeight(rs.getDouble(10));
      soilcountline.setDelayedEvenExchange(rs.getInt(11));
      soilcountline.setUnrelatedLoan(rs.getString(12).equals("Y"));
      int idx=13;
      soilcountline.setCountRejected(rs.getInt(idx++));
      soilcountline.setCountShortage(rs.getInt(idx++));
      soilcountline.setCountCustomer(rs.getInt(idx++));
      soilcountline.setSystemUserID(rs.getLong(idx++));
      soilcountline.setTimestamp(rs.getTimestamp(idx++));
      soilcountline.setCountHeavySoil(rs.getInt(idx++));
      soilcountline.setCountCleanReturn(rs.getInt(idx++));
      soilcountline.setProcessedSoilCount(rs.getInt(idx++));
      soilcountline.setProcessedHeavySoil(rs.getInt(idx++));
      soilcountline.setProcessedCleanReturn(rs.getInt(idx++));
      pdProduct.loadInfo(trans, soilcountline.getProduct());
      pdSizeDefinition.loadInfo(trans, soilcountline.getSizeDefinition());
      pdFinishingMethod.loadInfo(trans, soilcountline.getFinishingMethod());
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally{
      try{
        if ( rs != null ) rs.close();
        if ( stmt != null ) stmt.close();
      } catch ( Exception ex ) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Binds one line to the caller's insert or update statement and runs it. SQLException is left to
   * the caller, and the statement is not closed here because the caller owns it.
   */
  public long createOrStore(PreparedStatement stmt,long parentID,PersistentObject po, long sysUserID, boolean  createOperation) throws SQLException {
    long id= 0;
    int idx= 1;
    SoilCountLine soilcountline= (SoilCountLine)po;
    if ( createOperation ) {
      try {
        // The new ID comes from the table's next-ID helper and is set on the object before the
        // insert runs, so the object holds it even if the insert then fails.
        id= getTableNextID(stmt.getConnection(), "SOILCOUNTLINE");
      } catch (Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      stmt.setLong(idx++, id);
      po.setID(id);
    }
    else
      stmt.setLong(idx++, soilcountline.getID());
    // The parent ID is the passed one, not the line's own soil count, so the caller decides which
    // soil count the row belongs to.
    stmt.setLong(idx++, parentID);
    stmt.setLong(idx++, soilcountline.getProduct().getID());
    stmt.setLong(idx++, soilcountline.getSizeDefinition().getID());
    stmt.setLong(idx++, soilcountline.getFinishingMethod().getID());
    // -999 in any of these three counts is stored as NULL, matching how load and loadAll read
    // NULL.
    if ( soilcountline.getCountConverted() == -999 )
      stmt.setNull(idx++, java.sql.Types.NUMERIC);
    else
      stmt.setInt(idx++, soilcountline.getCountConverted());
    if ( soilcountline.getCountKeyPad() == -999 )
      stmt.setNull(idx++, java.sql.Types.NUMERIC);
    else
      stmt.setInt(idx++, soilcountline.getCountKeyPad());
    if ( soilcountline.getCountLightFrame() == -999 )
      stmt.setNull(idx++, java.sql.Types.NUMERIC);
    else
      stmt.setInt(idx++, soilcountline.getCountLightFrame());
    stmt.setInt(idx++, soilcountline.getCountAbused());
    stmt.setDouble(idx++, soilcountline.getSoilWeight());
    stmt.setInt(idx++, soilcountline.getDelayedEvenExchange());
    stmt.setString(idx++, soilcountline.isUnrelatedLoan() ? "Y" : "N");
    stmt.setInt(idx++, soilcountline.getCountRejected());
    stmt.setInt(idx++, soilcountline.getCountShortage());
    stmt.setInt(idx++, soilcountline.getCountCustomer());
    // The user and the current time are written on every save, replacing whatever the object held.
    stmt.setLong(idx++, sysUserID);
    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    stmt.setInt(idx++, soilcountline.getCountHeavySoil());
    stmt.setInt(idx++, soilcountline.getCountCleanReturn());
    stmt.setInt(idx++, soilcountline.getProcessedSoilCount());
    stmt.setInt(idx++, soilcountline.getProcessedHeavySoil());
    stmt.setInt(idx++, soilcountline.getProcessedCleanReturn());
    if (!createOperation)
      stmt.setLong(idx++, po.getID());
    // On update, zero affected rows means the key no longer exists and is reported as
    // NO_DATA_FOUND. Create returns the new ID, and store throws away the 0 it returns.
    int rows= stmt.executeUpdate();
    if (!createOperation && rows == 0)
      throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
    return id;
  }

  public long create(PreparedStatement stmt,long parentID, SoilCountLine po, long sysUserID) throws SQLException {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  public void store(PreparedStatement stmt,long parentID, SoilCountLine po, long sysUserID) throws SQLException {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  /**
   * Returns the owning soil count's ID, so the line's soil count must be set.
   */
  public long getParentID(PersistentObject po) {
    SoilCountLine soilcountline= (SoilCountLine)po;
    return soilcountline.getSoilCount().getID();
  }

  /**
   * Formats as product/size/finishing codes with a trailing slash, for example "SoilCountLine
   * P1/M/STD/".
   */
  public String getErrorMessage(PersistentObject po) {
    SoilCountLine soilcountline= (SoilCountLine)po;
    return "SoilCountLine "+
    soilcountline.getProduct().getCode()+"/"+soilcountline.getSizeDefinition().getCode()+"/"+soilcountline.getFinishingMethod().getCode()+"/";
  }

  /**
   * Looks for an existing row with the same soil count, product, size, finishing method and
   * unrelated-loan flag, and returns its ID. Returns -1 for a null line, no match or an error. The
   * early return inside try still passes through finally, which closes the statement.
   */
  public long getUnique(Transaction trans, SoilCountLine po) throws ServerArchipelException {
    if (po == null)
      return -1;
    SoilCountLine soilCountLine = po;

    Connection con= trans.getConnection();
    PreparedStatement stmt= null;
    ResultSet rs= null;
    try{
      String sqlStatement= "select SOILCOUNTLINE_ID from SOILCOUNTLINE where SOILCOUNT_ID = ? and "+
          "PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ? and FINISHINGMETHOD_ID = ? and UNRELATEDLOAN = ? ";

      stmt= con.prepareStatement(sqlStatement);
      stmt.setLong(1, soilCountLine.getSoilCount().getID());
      stmt.setLong(2, soilCountLine.getProduct().getID());
      stmt.setLong(3, soilCountLine.getSizeDefinition().getID());
      stmt.setLong(4, soilCountLine.getFinishingMethod().getID());
      stmt.setString(5, soilCountLine.isUnrelatedLoan() ? "Y" : "N");
      rs= stmt.executeQuery();
      if (rs.next() )
        return rs.getLong(1);
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally{
      try{
        if ( rs != null ) rs.close();
        if ( stmt != null ) stmt.close();
      }
      catch ( Exception e ){
        ExceptionHandlerServer.handle(e);
      }
    }
    return -1;
  }

  /**
   * Writes only the keypad count, the session user and a fresh timestamp for each line, reusing
   * one prepared statement. An empty list runs no update, and -999 is stored as NULL.
   */
  public void updateAllSCLines(Transaction trans,ArrayList soilCountLines) throws ServerArchipelException {
    Connection con= trans.getConnection();
    PreparedStatement stmt= null;
    try{
      String sqlStatement= "update SOILCOUNTLINE set COUNTKEYPAD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE SOILCOUNTLINE_ID = ? ";
      stmt= con.prepareStatement(sqlStatement);
      Iterator it= soilCountLines.iterator();
      while ( it.hasNext() ){
        // Clears the previous line's values so a slot left unset could not carry over.
        stmt.clearParameters();
        SoilCountLine soilcountline= (SoilCountLine) it.next();
        if ( soilcountline.getCountKeyPad() == -999 )
          stmt.setNull(1, java.sql.Types.NUMERIC);
        else
          stmt.setLong(1,soilcountline.getCountKeyPad());
        stmt.setLong(2, getSession().getSysUserProfile().getID());
        stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(4, soilcountline.getID());
        stmt.executeUpdate();
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try{
        if ( stmt != null ) stmt.close();
      }
      catch ( Exception e ){
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Adds qty to one counter chosen by col and stamps user and time. A negative qty subtracts. scl
   * starts with only the ID and is then passed to loadInfo. If the update fails, the returned
   * object has only its ID.
   */
  public SoilCountLine updateSoilCountLine(Transaction trans, long slID,int col, int qty) throws ServerArchipelException {
    Connection con= trans.getConnection();
    PreparedStatement stmt= null;
    SoilCountLine scl = new SoilCountLine(slID);
    try{
      String sqlStatement = null;
      // col selects the counter column that qty is added to
      switch(col) {
      // Example: col 1 with qty 3 on a shortage count of 5 stores 8.
      case 0:
        sqlStatement =
            " update soilcountline scl " +
            "    set scl.countrejected = scl.countrejected + ?, scl.systemuser_id = ?, scl.timestamp = ? " +
            "  where scl.soilcountline_id = ? ";
        break;
      case 1:
        sqlStatement =
            " update soilcountline scl " +
            "    set scl.countshortage = scl.countshortage + ?, scl.systemuser_id = ?, scl.timestamp = ? " +
            "  where scl.soilcountline_id = ? ";
        break;
      case 2:
        sqlStatement =
            " update soilcountline scl " +
            "    set scl.countcustomer = scl.countcustomer + ?, scl.systemuser_id = ?, scl.timestamp = ? " +
            "  where scl.soilcountline_id = ? ";
        break;
      // Keypad and abused counts start from 0 when NULL. For cols 0 to 2, SQL gives NULL for NULL
      // plus qty, so a NULL counter stays NULL. A col outside 0 to 4 leaves no statement text.
      case 3:
        sqlStatement =
            "update soilcountline scl \n" +
            "set scl.countkeypad = coalesce(scl.countkeypad, 0) + ?, scl.systemuser_id = ?, scl.timestamp = ? \n" +
            "where scl.soilcountline_id = ? ";
        break;
      case 4:
        sqlStatement =
            "update soilcountline scl \n" +
            "set scl.countabused = coalesce(scl.countabused, 0) + ?, scl.systemuser_id = ?, scl.timestamp = ? \n" +
            "where scl.soilcountline_id = ? ";
        break;
      }
      stmt= con.prepareStatement(sqlStatement);
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      stmt.setInt(1, qty);
      stmt.setLong(2, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(3, timestamp);
      stmt.setLong(4, slID);
      stmt.executeUpdate();
      // Closed before loadInfo runs. The finally block closes it again, which JDBC allows on an
      // already closed statement.
      stmt.close();
      loadInfo(trans, scl);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try{
        if ( stmt != null ) stmt.close();
      }
      catch ( Exception e ){
        ExceptionHandlerServer.handle(e);
      }
    }
    return scl;
  }

  /**
   * Loads a line's soil count (ID and date), distribution point, department and customer with
   * their numbers, plus the product, size and finishing method codes. If no row matches, only the
   * ID is set.
   */
  public SoilCountLine getLineForContactManager(Transaction trans, long slID) throws ServerArchipelException {
    Connection con= trans.getConnection();
    PreparedStatement stmt= null;
    ResultSet rs= null;
    SoilCountLine scl = new SoilCountLine(slID);
    try{
      String sqlStatement=
          "select sc.soilcount_id, sc.countdate, \n" +
          "       dp.distributionpoint_id, dp.distributionpointnumber, \n" +
          "       d.department_id, d.departmentnumber, \n" +
          "       c.customer_id, c.customernumber, \n" +
          "       scl.product_link_id, p.code, \n" +
          "       scl.sizedefinition_link_id, s.code, \n" +
          "       scl.finishingmethod_id, f.code \n" +
          "from soilcount sc, distributionpoint dp, department d, customer c \n" +
          "     , soilcountline scl, product p, sizedefinition s, finishingmethod f \n" +
          "where sc.distributionpoint_link_id = dp.distributionpoint_id \n" +
          "      and dp.department_id = d.department_id \n" +
          "      and d.customer_id = c.customer_id \n" +
          "      and scl.soilcount_id = sc.soilcount_id \n" +
          "      and scl.product_link_id = p.product_id \n" +
          "      and scl.sizedefinition_link_id = s.sizedefinition_id \n" +
          "      and scl.finishingmethod_id = f.finishingmethod_id \n" +
          "      and scl.soilcountline_id = ? ";
      stmt= con.prepareStatement(sqlStatement);
      int idx=1;
      stmt.setLong(idx++, slID);
      rs= stmt.executeQuery();
      if (rs.next() ) {
        idx=1;
        scl.setSoilCount(new SoilCount(rs.getLong(idx++)));
        scl.getSoilCount().setCountDate(rs.getDate(idx++));
        scl.getSoilCount().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
        scl.getSoilCount().getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
        scl.getSoilCount().getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
        scl.getSoilCount().getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
        scl.getSoilCount().getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
        scl.getSoilCount().getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(idx++));
        scl.setProduct(new Product(rs.getLong(idx++)));
        scl.getProduct().setCode(rs.getString(idx++));
        scl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        scl.getSizeDefinition().setCode(rs.getString(idx++));
        scl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        scl.getFinishingMethod().setCode(rs.getString(idx++));
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try{
        if ( stmt != null ) stmt.close();
        if ( rs != null ) rs.close();
      }
      catch ( Exception e ){
        ExceptionHandlerServer.handle(e);
      }
    }
    return scl;
  }

  /**
   * Finds the delivery scheme of a standard delivery line active on the date (dateactive on or
   * before it, dateinactive after it) for the exact distribution point, product, size and
   * finishing method. Only the first row is used, and the result is null if nothing matches or an
   * error occurs.
   */
  public DeliveryScheme getDeliverySchemeForSoilCountLine(Transaction trans, Date date, long dipID, long prodID, long sizeID, long finMethID) throws ServerArchipelException {
    Connection con= trans.getConnection();
    PreparedStatement stmt= null;
    ResultSet rs= null;
    DeliveryScheme ds = null;
    try{
      String sqlStatement=
          "select sdl.deliveryscheme_id, ds.code, \n" +
          "       (select dss.description from deliveryscheme_desc dss \n" +
          "        where dss.deliveryscheme_id = ds.deliveryscheme_id and dss.language_id = ?) \n" +
          "from standarddeliveryline sdl, productlistperdistribpoint plpd, deliveryscheme ds \n" +
          "where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id \n" +
          "      and sdl.dateactive <= ? and sdl.dateinactive > ? \n" +
          "      and plpd.distributionpoint_id = ? \n" +
          "      and plpd.product_id = ? and plpd.sizedefinition_id = ? and plpd.finishingmethod_id = ? \n" +
          "      and ds.deliveryscheme_id = sdl.deliveryscheme_id ";
      stmt = con.prepareStatement(sqlStatement);
      int idx=1;
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setDate(idx++, date);
      stmt.setDate(idx++, date);
      stmt.setLong(idx++, dipID);
      stmt.setLong(idx++, prodID);
      stmt.setLong(idx++, sizeID);
      stmt.setLong(idx++, finMethID);
      rs= stmt.executeQuery();
      if (rs.next()) {
        idx=1;
        ds = new DeliveryScheme(rs.getLong(idx++));
        ds.setCode(rs.getString(idx++));
        ds.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try{
        if ( stmt != null ) stmt.close();
        if ( rs != null ) rs.close();
      }
      catch ( Exception e ){
        ExceptionHandlerServer.handle(e);
      }
    }
    return ds;
  }

  /**
   * Sums the keypad and processed counts over one customer's lines in the current business unit on
   * a count date, for one item and loan flag.
   */
  public ArrayList getCountedAndProcessedForCustomer(Transaction trans, long customerId, java.sql.Date countDate, long productId,
      long sizeDefinitionId, long finishingMethodId, boolean unrelatedLoan) throws ServerArchipelException {
    Connection con= trans.getConnection();
    PreparedStatement stmt= null;
    ResultSet rs= null;
    ArrayList al = null;
    try{
      String sqlStatement =
        "select sum(SCL.CountKeyPad),\n" +
        "       sum(SCL.ProcessedSoilCount)\n" +
        "  From SoilCountLine          SCL,\n" +
        "       SoilCount              SC,\n" +
        "       DistributionPoint_Link DP,\n" +
        "       Department_Link        DEP\n" +
        " Where SCL.SoilCount_ID = SC.SoilCount_ID\n" +
        "   And SC.DistributionPoint_Link_ID = DP.DistributionPoint_Link_ID\n" +
        "   And DP.Department_Link_ID = DEP.Department_Link_ID\n" +
        "   And DEP.Customer_Link_ID = ?\n" +
        "   And SC.ProcessBusinessUnit_ID = ?\n" +
        "   And SC.CountDate = ?\n" +
        "   And SCL.Product_Link_ID = ?\n" +
        "   And SCL.SizeDefinition_Link_ID = ?\n" +
        "   And SCL.FinishingMethod_ID = ?\n" +
        "   And SCL.Unrelatedloan = ? ";
      stmt= con.prepareStatement(sqlStatement);
      int idx=1;
      stmt.setLong(idx++, customerId);
      stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
      stmt.setDate(idx++, countDate);
      stmt.setLong(idx++, productId);
      stmt.setLong(idx++, sizeDefinitionId);
      stmt.setLong(idx++, finishingMethodId);
      stmt.setString(idx++, unrelatedLoan ? "Y" : "N");

      rs= stmt.executeQuery();
      // An aggregate without GROUP BY returns one row even when no line matches, so the list is
      // built whenever the query runs. The keypad sum is added only when not NULL. With no match,
      // or only NULL keypad counts, the list holds just the processed sum (0 with no match), so
      // callers tell the cases apart by size 1 or 2.
      if (rs.next() ) {
        al = new ArrayList();
        int sum = rs.getInt(1);
        if (!rs.wasNull())
          al.add(Integer.valueOf(sum));
        al.add(Integer.valueOf(rs.getInt(2)));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally{
      try {
        if ( stmt != null ) stmt.close();
        if ( rs != null ) rs.close();
      }
      catch ( Exception e ){
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }
}
