/*
 * Stores repair history lines in the REPAIRHISTORY table and reads them back for queries,
 * invoicing and export. The constructor fixes the SQL text and column order that the inherited
 * create, store, load and remove paths use. createOrStore binds parameters in that column order,
 * and readDataIntoObject reads columns in the same order. The query methods build their own joined
 * SQL, map each row into RepairHistory or VRepairHistory objects, and call the product, cost
 * center, wearer, repair type and invoice header delegates for related data. Invoicing takes two
 * steps: a getLinesToInvoice variant selects and locks lines that have no invoice header yet, and
 * setLinesToInvoiced then writes prices, header, currency and status back to those lines.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.VRepairHistory;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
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
public final class PDRepairHistory extends PersistenceDelegate<RepairHistory>
                                   implements IPDRepairHistory {

/**
 * Repair type delegate: getRepairsForUniqueItem uses it to load full repair type details for each
 * row, and getAllRepairHistoriesForTsServiceRegistration uses it to add and read repair type
 * columns after the repair history columns.
 */
private IPDRepairType pdRepairType;
/**
 * Used only in actionsBeforeCreatePO, to look up the invoicing business unit for a customer and
 * product pair.
 */
private IPDProduct pdProduct;
/**
 * Called once per row in getCollection to get the cost center code and description for a
 * distribution point and customer link.
 */
private IPDCostCenter pdCostCenter;
/**
 * Supplies invoice header details for export lines, fetched again only when the header id changes
 * from one row to the next.
 */
private IPDInvoiceHeader pdInvoiceHeader;
/**
 * Loads wearer details for invoice lines, only when the customer's getRepairSpecifOnInvoice()
 * returns 2.
 */
private IPDWearer pdWearer;

public PDRepairHistory() {
  // The order of columns in TABLE_FIELDS is the order readDataIntoObject reads and the order of
  // the CREATE placeholders. Adding or moving a column means changing readDataIntoObject,
  // createOrStore, CREATE and STORE together.
  TABLE_FIELDS = " repairhistory_id, supplier_id, currency_id, product_link_id, distributionpoint_link_id, weareremployment_link_id \n"
     + "\t, customer_link_id, repairtype_id, uniqueitem_link_id, businessunit_id, repairdate, minutes \n"
     + "\t, year, week, day, pool, invoiceheader_id, unitprice \n"
     + "\t, priceperminute, systemuser_id, timestamp, status, invoicebusinessunit_id, primaryid \n"
     + "\t, amount, Quantity, CustomerOwned ";

  // 27 placeholders. createOrStore binds them as positions 1 to 27 in exactly the listed column
  // order.
  CREATE =
    "insert into REPAIRHISTORY (repairhistory_id, supplier_id, currency_id, product_link_id, distributionpoint_link_id, weareremployment_link_id "
    + "\t, customer_link_id, repairtype_id, uniqueitem_link_id, businessunit_id, repairdate, minutes "
    + "\t, year, week, day, pool, invoiceheader_id, unitprice "
    + "\t, priceperminute, systemuser_id, timestamp, status, invoicebusinessunit_id, primaryid "
    + "\t, amount, Quantity, CustomerOwned) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
    + "\t, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
    + "\t, ?, ?, ?)";

  // Same 27 columns in the same order as CREATE, plus a 28th placeholder for the where clause.
  // createOrStore binds that one only when storing, and it also rebinds repairhistory_id to its
  // current value at position 1.
  STORE =
    "update REPAIRHISTORY"
    + " set "
      + "repairhistory_id = ?, supplier_id = ?, currency_id = ?, " + "product_link_id = ?, distributionpoint_link_id = ?, "
      + " \tweareremployment_link_id = ?, customer_link_id = ?, repairtype_id = ?, uniqueitem_link_id = ?, "
      + "businessunit_id = ?, repairdate = ?, "
      + " \tminutes = ?, year = ?, week = ?, day = ?, pool = ?, invoiceheader_id = ?, "
      + " \tunitprice = ?, priceperminute = ?, systemuser_id = ?, timestamp = ?, status = ?, invoicebusinessunit_id = ?, "
      + " \tprimaryid = ?, amount = ?, Quantity = ?, CustomerOwned = ?  "

      + " where repairhistory_id = ?";

  // Selects only TABLE_FIELDS, so loadInfo can pass the row to readDataIntoObject starting at
  // column 1.
  LOAD =
      "select "
    + TABLE_FIELDS
    + " "
    + "from REPAIRHISTORY where repairhistory_id = ? ";

  REMOVE = "delete from REPAIRHISTORY where repairhistory_id = ?";
}


@Override
protected void actionsBeforeCreatePO(Transaction trans, RepairHistory po) throws ServerArchipelException{
   // Sets the invoicing business unit only when the line has both a customer and a product and no
   // invoicing unit yet, so a unit set by the caller is kept. The lookup is passed the customer
   // and product ids with the fixed flags true and false.
   RepairHistory repairHistory = po;
   if(repairHistory.getCustomer()!=null &&
      repairHistory.getProduct()!=null &&
      repairHistory.getInvoicedBusinessUnit() == null){
      repairHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(trans, repairHistory.getCustomer().getID(),
                                                                              repairHistory.getProduct().getID(), true, false));
   }
}

@Override
protected void actionsBeforeStorePO(Transaction trans, RepairHistory po) throws ServerArchipelException {
   // Update reuses the insert hook, so a line that is stored without an invoicing business unit
   // also gets one derived.
   actionsBeforeCreatePO(trans, po);
}

@Override
public ArrayList<RepairHistory> getCollection(Transaction         trans, SelectionCriteria sc)
                                      throws ServerArchipelException {
  // Builds one query over repair history joined to unique or ragged item, invoice header, wearer,
  // customer, invoicing business unit, distribution point, product and repair type. It appends the
  // caller's criteria and an optional repair category filter, then maps every row, including a
  // cost center lookup per row. The regularRepair, serviceCharge and modificationCharge conditions
  // are removed from sc, so the caller's SelectionCriteria object is changed by this call.
  Connection        con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet         rs   = null;
  String            sqlStatement = null;
  ArrayList<RepairHistory> al = null;
  boolean repairType_1 = false, repairType_2 = false, repairType_3 = false;
  int count = 0;

  // Each of these three pseudo-fields becomes one category value bound later: regularRepair as 1,
  // serviceCharge as 2, modificationCharge as 3. They are taken out of sc before the where clause
  // is built from it.
  SelectionCriteria.ConditionObject co = sc.getConditionForField("regularRepair");
  if(co != null) {
      repairType_1 = true;
      sc.removeCondition(co);
  }
  co = sc.getConditionForField("serviceCharge");
  if(co != null) {
      repairType_2 = true;
      sc.removeCondition(co);
  }
  co = sc.getConditionForField("modificationCharge");
  if(co != null) {
      repairType_3 = true;
      sc.removeCondition(co);
  }

  if(repairType_1) count++;
  if(repairType_2) count++;
  if(repairType_3) count++;

  // For example, with serviceCharge and modificationCharge present, count is 2 and the fragment
  // holds the two markers from getParams(2), later bound to 2 and 3. With count 0 the fragment is
  // built but never appended.
  String sqlST = " rt.category in ( " + getParams(count) + ") ";

  try {

    // Columns are read by position below. 1 to 22 are repair history fields. 23 to 27 are unique
    // and ragged item. 28 to 30 are customer and 31 to 33 are wearer. 34 and 35 are product, and
    // 36 and 37 are repair type code and description. 38 to 40 are the invoicing business unit, 41
    // and 42 primary id and amount, and 43 the wearer's distribution point. 44 and 45 are quantity
    // and customer-owned, 46 to 48 the distribution point, 49 the category and 50 the product
    // description.
    sqlStatement = new StringBuilder()  
        .append("select rh.repairhistory_id, rh.supplier_id, rh.currency_id, rh.product_link_id, rh.distributionpoint_link_id, rh.weareremployment_link_id, rh.customer_link_id, ")
        .append(" rh.repairtype_id, rh.uniqueitem_link_id, rh.businessunit_id, rh.repairdate, ")
        .append(" rh.minutes, rh.year, rh.week, rh.day, rh.pool, ")
        .append(" rh.invoiceheader_id, rh.unitprice, rh.priceperminute, rh.systemuser_id, rh.timestamp, rh.status ")

        .append(", ui.poolitem,ui.uniqueitem_id, ui.primaryid")
        .append(", ri.raggeditem_id, ri.primaryid ")
        .append(", cust.customer_id, cust.customernumber,cust.name ")
        .append(", wearer.weareremployment_id,  wearer.wearernumber, wearer.wearername")
        .append(", prod.code, prod.product_id")

        .append(", RT.CODE, ")
        .append(getCFsDescriptionSubSelect("RH.REPAIRTYPE_ID", "REPAIRTYPE", String.valueOf(getSession().getCurrentLanguage().getID()))).append(", ")
        .append("rh.invoicebusinessunit_id,bu.code,bu.description,")
        .append("rh.primaryid , rh.amount ")
        .append(", wearer.distributionpoint_link_id, Quantity, rh.customerowned, dp.distributionpoint_id, dp.distributionpointnumber,\n")
        .append("       dp.description,\n")
        .append("       rt.category,\n ")
        .append("(select DESCRIPTION\n")
        .append("          from product_DESC\n")
        .append("         where product_DESC.product_id = prod.product_id\n")
        .append("           and LANGUAGE_ID =  ").append(String.valueOf(getSession().getCurrentLanguage().getID())).append(" )\n")
        .append("from repairhistory rh ")
        .append("        left outer join   ")
        .append("                ( uniqueitem_link uil ")
        .append("                    left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id ")
        .append("                    left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id ) ")
        .append("              on rh.uniqueitem_link_id = uil.uniqueitem_link_id ")
        .append("        left outer join invoiceheader on rh.invoiceheader_id = invoiceheader.invoiceheader_id ")
        .append("        left outer join weareremployment_link wearer on rh.weareremployment_link_id = wearer.weareremployment_link_id ")
        .append("        left outer join customer_link cust on rh.customer_link_id = cust.customer_link_id ")
        .append("        left outer join businessunit bu on rh.invoicebusinessunit_id = bu.businessunit_id ")
        .append("        left outer join distributionpoint dp on rh.distributionpoint_link_id = dp.distributionpoint_id")
        .append("        left outer join product_link prod on rh.product_link_id = prod.product_link_id ")
        .append("     , repairtype rt ")
        .append("where rh.repairtype_id = rt.repairtype_id  ") 
    .toString();

    // Placeholders come only from sc and from the category list, because both language ids are
    // concatenated into the text. The criteria go in before the category filter, and that fixes
    // the bind order below.
    String sqlWhere = getSQLWhere(sc);
    if(sqlWhere != null){
       sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
    }
    if (count>0){
      sqlStatement = sqlStatement.concat("\n AND " + sqlST);
    }

    stmt = con.prepareStatement(sqlStatement);
    if(sqlWhere != null){
      doBindVariables(stmt, sc);
    }
    // conditions with relational operators 13 and 14 bind no variable
    int index = (sc!=null)?sc.getNoConditions():0;
    // The category markers follow the criteria values. Conditions with operator 13 or 14 are
    // subtracted, and every other condition is counted as exactly one bound value. Example: four
    // conditions, one with operator 13, give index 4, then 3, then 4, so the first category binds
    // at position 4.
    for(int i=0, n=index; i< n; i++)if(sc.getRelOperator(i)==14 || sc.getRelOperator(i)==13)index--;
    index++;
    // Category values bind in flag order and skip flags that are not set. With only regularRepair
    // and modificationCharge present, 1 and 3 are bound at consecutive positions.
    if (repairType_1) {   stmt.setInt(index++, 1); }
    if (repairType_2) {   stmt.setInt(index++, 2); }
    if (repairType_3) {   stmt.setInt(index++, 3); }
    rs = stmt.executeQuery();
    // getFetchSize only sets the starting capacity of the list. The list still grows to hold every
    // row.
    al = new ArrayList<RepairHistory>(rs.getFetchSize());
    while (rs.next()) {
        long repairHistoryId = rs.getLong(1);
        RepairHistory repairhistory = new RepairHistory(repairHistoryId);
        long supplierId = rs.getLong(2);
        if (!rs.wasNull()) repairhistory.setSupplier(new Supplier(supplierId));
        long currencyId = rs.getLong(3);
        // A NULL currency column leaves the currency explicitly null rather than an object with id
        // 0.
        if (rs.wasNull()) repairhistory.setCurrency(null);
        else repairhistory.setCurrency(new Currency(currencyId));
        // The inner join on repairtype guarantees a repair type for every row, so no NULL check is
        // made here.
        long repairTypeId = rs.getLong(8);
        repairhistory.setRepairType(new RepairType(repairTypeId));
        repairhistory.getRepairType().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(37));
        repairhistory.getRepairType().setCode(rs.getString(36));
        long businessUnitId = rs.getLong(10);
        repairhistory.setBusinessUnit(new BusinessUnit(businessUnitId));
        repairhistory.setRepairDate(rs.getTimestamp(11));
        repairhistory.setMinutes(rs.getInt(12));
        repairhistory.setYear(rs.getInt(13));
        repairhistory.setWeek(rs.getInt(14));
        repairhistory.setDay(rs.getInt(15));
        // Pool is stored as 'Y' or 'N'. Any other value, including NULL, reads as false.
        repairhistory.setPool(("Y".equals(rs.getString(16))));
        // A NULL invoice header is held as 0. createOrStore writes 0 back as NULL, and the
        // invoicing queries treat nvl(..., 0) = 0 as not yet invoiced.
        long idIH = rs.getLong(17);
        if (rs.wasNull()) idIH = 0;
        repairhistory.setInvoiceHeaderID(idIH);
        // A NULL price becomes -999. setLinesToInvoiced turns -999 back into NULL when it writes
        // prices.
        repairhistory.setUnitPrice(rs.getDouble(18));
        if (rs.wasNull()) repairhistory.setUnitPrice(-999);
        repairhistory.setPricePerMinute(rs.getDouble(19));
        if (rs.wasNull()) repairhistory.setPricePerMinute(-999);
        repairhistory.setSystemUserID(rs.getLong(20));
        repairhistory.setTimestamp(rs.getTimestamp(21));
        repairhistory.setStatus(rs.getInt(22));

        // Customer, wearer, product and invoicing business unit come from outer joins. A NULL key
        // therefore leaves the reference null instead of creating an empty object.
        long custId = rs.getLong(28);
        if (!rs.wasNull()) {
           Customer cust = new Customer(custId);
           cust.setNumber(rs.getLong(29));
           cust.setName(rs.getString(30));
           repairhistory.setCustomer(cust);
        }
        else {
           repairhistory.setCustomer(null);
        }
        long wearerEmpl = rs.getLong(31);
        if(!rs.wasNull()) {
           WearerEmployment wel = new WearerEmployment(wearerEmpl);
           // The wearer object is built fresh and filled only with name and number from columns 33
           // and 32.
           wel.setWearer(new Wearer());
           wel.getWearer().setFullName(rs.getString(33));
           wel.getWearer().setWearerNumber(rs.getLong(32));
           repairhistory.setWearerEmployment(wel);
        }
        else {
           repairhistory.setWearerEmployment(null);
        }

        // The unique item comes from the uniqueitem table. A poolitem value of 1 gives a pool
        // item, and any other value gives a non-pool item.
        long uiID = rs.getLong(24);
        if(!rs.wasNull()){
           int poolItem = rs.getInt(23);
           if(poolItem == 1){
              repairhistory.setUniqueItem(new UniqueItemPool(uiID));
           }else{
              repairhistory.setUniqueItem(new UniqueItemNonPool(uiID));
           }
           repairhistory.getUniqueItem().setPrimaryID(rs.getString(25));
        }

        // When a row has both a unique item and a ragged item, this assignment runs second and
        // replaces the unique item.
        long riID = rs.getLong(26);
        if(!rs.wasNull()){
           //ragged uniqueitems are always nonpool
           repairhistory.setUniqueItem(new UniqueItemNonPool(riID));
           repairhistory.getUniqueItem().setPrimaryID(rs.getString(27));
        }

        long prodId = rs.getLong(35);
        if(!rs.wasNull()){
           Product prod = new Product(prodId);
           prod.setCode(rs.getString(34));
           repairhistory.setProduct(prod);
        }
        else{
           repairhistory.setProduct(null);
        }

        long invoicedBusinessUnitId = rs.getLong(38);
        if (rs.wasNull()) {
           repairhistory.setInvoicedBusinessUnit(null);
        }
        else {
           repairhistory.setInvoicedBusinessUnit(new BusinessUnit(invoicedBusinessUnitId));
           repairhistory.getInvoicedBusinessUnit().setCode(rs.getString(39));
           repairhistory.getInvoicedBusinessUnit().setDescription(rs.getString(40));
        }

        repairhistory.setPrimaryID(rs.getString(41));
        repairhistory.setAmount(rs.getDouble(42));

        // Picks the distribution point for the cost center lookup. The wearer's link in column 43
        // comes first, then the repair history's own column 5, then -1. Example: wearer link NULL
        // and column 5 holding 12 passes 12.
        long distPointLinkID = rs.getLong(43);
        if( rs.wasNull() ){
           distPointLinkID = rs.getLong(5);
           if( rs.wasNull() ){
             distPointLinkID = -1;
           }
        }

        // The list created here is replaced by the delegate's result. When the result is not
        // empty, index 0 holds the code and index 1 the description, both cast to String.
        ArrayList cc = new ArrayList(2);
        cc = pdCostCenter.getHistoryCostCenter(trans, distPointLinkID, rs.getLong(7));
        if(cc.isEmpty() == false ){
           repairhistory.setCostCenterCode((String) cc.get(0));
           repairhistory.setCostCenterDesc((String) cc.get(1));
        }

        // From here positions are counted with idx, so columns that are skipped must still advance
        // it.
        int idx = 44;
        repairhistory.setQuantity(rs.getInt(idx++));
        repairhistory.setCustomerOwned(rs.getString(idx++).equalsIgnoreCase("Y"));

        long dpID = rs.getLong(idx++);
        // A distribution point is built only for an id above 0. Otherwise idx skips its number and
        // description, so the category is still read from column 49.
        if(!rs.wasNull() && dpID > 0){
           repairhistory.setDistributionPoint(new DistributionPoint(dpID));
           repairhistory.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
           repairhistory.getDistributionPoint().setDescription(rs.getString(idx++));
        }else{
           repairhistory.setDistributionPoint(null);
           idx++;//distributionpoint number
           idx++;//distributionpoint description
        }

        repairhistory.getRepairType().setCategory(rs.getInt(idx++));
        // The product description in column 50 is read only when a product exists. It is the last
        // column, so skipping it needs no idx change.
        if(repairhistory.getProduct() != null){
           repairhistory.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        }

        al.add(repairhistory);
        }
    } catch (Exception e) {
      // Any exception, including SQL errors, goes to ExceptionHandlerServer.handle. If that
      // returns, the method returns al as it stands, which is null when the failure came before
      // executeQuery.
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

@Override
public ArrayList getAllVarServHistoryForUniqueItem(Transaction trans, long uiID)
                                         throws ServerArchipelException {
  // Lists the repair lines of one unique item link id, each with the invoice number and the repair
  // type's id, code, category and description in the session language. The description subselect
  // is given "?" as its language, so the binding order is language id first, then uiID.
  Connection        con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet         rs   = null;
  String            sqlStatement = null;
  ArrayList         al   = null;
  int               idx  = 1;

  try {
    sqlStatement = new StringBuilder()
      .append("select rh.repairhistory_id, rh.repairdate, rh.quantity, rh.status, ")
      .append("\t\t\t\tih.invoicenumber, rt.repairtype_id, rt.code, rt.category, ")
      .append(getCFsDescriptionSubSelect("RH.REPAIRTYPE_ID", "REPAIRTYPE", "?"))
      .append("  from repairtype rt, repairhistory rh ")
      .append("       left outer join invoiceheader ih on rh.invoiceheader_id = ih.invoiceheader_id ")
      .append(" where rh.repairtype_id = rt.repairtype_id ")
      .append("\t\tand rh.uniqueitem_link_id = ? ").
     toString();

    stmt = con.prepareStatement(sqlStatement);

    stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
    stmt.setLong(idx++, uiID);

    rs = stmt.executeQuery();
    al = new ArrayList<RepairHistory>(rs.getFetchSize());
    while (rs.next()) {
      // Column order is id, date, quantity, status, invoice number, repair type id, code,
      // category, description. The invoice number comes from an outer join, so it reads as 0 when
      // the line has no header.
      idx = 1;
      RepairHistory repairHistory = new RepairHistory(rs.getLong(idx++));

      repairHistory.setRepairDate(rs.getTimestamp(idx++));
      repairHistory.setQuantity(rs.getInt(idx++));
      repairHistory.setStatus(rs.getInt(idx++));
      repairHistory.setInvoiceHeaderID(rs.getLong(idx++));
      repairHistory.setRepairType(new RepairType(rs.getLong(idx++)));
      repairHistory.getRepairType().setCode(rs.getString(idx++));
      repairHistory.getRepairType().setCategory(rs.getInt(idx++));
      repairHistory.getRepairType().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
      al.add(repairHistory);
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

@Override
public void loadInfo(Connection conn, PreparedStatement stmt, RepairHistory po)
              throws Exception {
  // Runs the caller's prepared LOAD statement with the object's id and fills that same object. No
  // matching row raises an SQLException carrying NO_DATA_FOUND as its vendor code. Only the result
  // set is closed here; the statement stays with the caller.
  ResultSet rs = null;
  try {
    RepairHistory repairhistory = po;
    stmt.setLong(1, repairhistory.getID());
    rs = stmt.executeQuery();
    if (rs.next()) {
      readDataIntoObject(rs, repairhistory, 1);
    }
    else {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
  } finally {
      if(rs != null) rs.close();
  }
}

@Override
public int readDataIntoObject(ResultSet rs, RepairHistory po, int idx) throws SQLException {

    // Reads the 27 TABLE_FIELDS columns starting at idx and returns the next unread position. For
    // example, idx 1 returns 28, so callers can continue reading another delegate's columns from
    // the same row. Foreign keys that are NULL become null references, while the repair type and
    // business unit are always created. The unique item is always built as UniqueItemPool, because
    // no pool item flag from uniqueitem is part of these columns.
    RepairHistory repairhistory = po;
    repairhistory.setID(rs.getLong(idx++));

    long supplierId = rs.getLong(idx++);
    if (rs.wasNull()) {
        repairhistory.setSupplier(null);
    } else {
        repairhistory.setSupplier(new Supplier(supplierId));
    }

    long linkId = rs.getLong(idx++);
    if (rs.wasNull()) {
        repairhistory.setCurrency(null);
    } else {
        repairhistory.setCurrency(new Currency(linkId));
    }

    long productId = rs.getLong(idx++);
    if (rs.wasNull()) {
        repairhistory.setProduct(null);
    } else {
        repairhistory.setProduct(new Product(productId));
    }

    linkId = rs.getLong(idx++);
    if (rs.wasNull()) {
        repairhistory.setDistributionPoint(null);
    } else {
        repairhistory.setDistributionPoint(new DistributionPoint(linkId));
    }

    linkId = rs.getLong(idx++);
    if (rs.wasNull()) {
        repairhistory.setWearerEmployment(null);
    } else {
        repairhistory.setWearerEmployment(new WearerEmployment(linkId));
    }

    linkId = rs.getLong(idx++);
    if (rs.wasNull()) {
        repairhistory.setCustomer(null);
    } else {
        repairhistory.setCustomer(new Customer(linkId));
    }

    repairhistory.setRepairType(new RepairType(rs.getLong(idx++)));

    long uniqueItemId = rs.getLong(idx++);
    if (rs.wasNull()) {
        repairhistory.setUniqueItem(null);
    } else {
        repairhistory.setUniqueItem(new UniqueItemPool(uniqueItemId));
    }

    repairhistory.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
    repairhistory.setRepairDate(rs.getTimestamp(idx++));
    repairhistory.setMinutes(rs.getInt(idx++));
    repairhistory.setYear(rs.getInt(idx++));
    repairhistory.setWeek(rs.getInt(idx++));
    repairhistory.setDay(rs.getInt(idx++));
    repairhistory.setPool("Y".equals(rs.getString(idx++)));
    long idIH = rs.getLong(idx++);
    // NULL invoice header maps to 0, the same marker createOrStore turns back into NULL.
    if (rs.wasNull()) idIH = 0;
    repairhistory.setInvoiceHeaderID(idIH);
    repairhistory.setUnitPrice(rs.getDouble(idx++));
    repairhistory.setPricePerMinute(rs.getDouble(idx++));
    repairhistory.setSystemUserID(rs.getLong(idx++));
    repairhistory.setTimestamp(rs.getTimestamp(idx++));
    repairhistory.setStatus(rs.getInt(idx++));

    long invoicedBusinessUnitId = rs.getLong(idx++);

    if (rs.wasNull()) {
      repairhistory.setInvoicedBusinessUnit(null);
    }
    else {
      repairhistory.setInvoicedBusinessUnit(new BusinessUnit(invoicedBusinessUnitId));
    }

    repairhistory.setPrimaryID(rs.getString(idx++));
    repairhistory.setAmount(rs.getDouble(idx++));
    repairhistory.setQuantity(rs.getInt(idx++));
    repairhistory.setCustomerOwned(rs.getString(idx++).equalsIgnoreCase("Y"));

    return idx;
}

/**
 * @return      in case of createOperation we return tableID
 *              in case of storeOperation - 0
 */
public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
              throws Exception {

  // On create, the new id comes from getTableNextID for REPAIRHISTORY and is returned. On store,
  // the existing id is bound both as the new value at position 1 and in the where clause at
  // position 28. The parameter positions must match both CREATE and STORE, which share their first
  // 27 columns.
  long id = 0;
  RepairHistory repairhistory = (RepairHistory)po;

  if(createOperation){
    id = getTableNextID(conn, "REPAIRHISTORY");
    stmt.setLong( 1, id);//, repairhistory_id
  }
  else{
    stmt.setLong( 1, repairhistory.getID());//, repairhistory_id
  }

  if (repairhistory.getSupplier() != null) {//supplier_id
      stmt.setLong(2, repairhistory.getSupplier().getID());
  } else {
      stmt.setNull(2, java.sql.Types.NUMERIC);
  }

  if (repairhistory.getCurrency() == null) {//currency_id
      stmt.setNull(3, java.sql.Types.NUMERIC);
  } else {
      stmt.setLong(3, repairhistory.getCurrency().getID());
  }

  if (repairhistory.getProduct() != null) {//product_link_id
      stmt.setLong(4, repairhistory.getProduct().getID());
  } else {
      stmt.setNull(4, java.sql.Types.NUMERIC);
  }

  if (repairhistory.getDistributionPoint() == null) {//distributionpoint_link_id
      stmt.setNull(5, java.sql.Types.NUMERIC);
  } else {
      stmt.setLong(5, repairhistory.getDistributionPoint().getID());
  }

  if (repairhistory.getWearerEmployment() == null) {//weareremployment_link_id
      stmt.setNull(6, java.sql.Types.NUMERIC);
  } else {
      stmt.setLong(6, repairhistory.getWearerEmployment().getID());
  }

  if (repairhistory.getCustomer() == null) {//customer_link_id
      stmt.setNull(7, java.sql.Types.NUMERIC);
  } else {
      stmt.setLong(7, repairhistory.getCustomer().getID());
  }

  // The repair type and business unit are bound without a null check, so both must be set before
  // create or store.
  stmt.setLong(8, repairhistory.getRepairType().getID());//repairtype_id

  if (repairhistory.getUniqueItem() != null) {//uniqueitem_link_id
      stmt.setLong(9, repairhistory.getUniqueItem().getID());
  } else {
      stmt.setNull(9, java.sql.Types.NUMERIC);
  }

  stmt.setLong(10, repairhistory.getBusinessUnit().getID());//businessunit_id
  stmt.setTimestamp(11, repairhistory.getRepairDate());//, repairdate
  stmt.setInt(12, repairhistory.getMinutes());//, minutes
  // Year and week are recomputed from the repair date through ABSUtil on every write, so the
  // object's own year and week values are not stored. Day is taken from the object.
  stmt.setInt(13, ABSUtil.getYearNumberOfWeek(repairhistory.getRepairDate()));//, year
  stmt.setInt(14, ABSUtil.getWeekNumber(repairhistory.getRepairDate()));//, week
  stmt.setInt(15, repairhistory.getDay());//, day
  stmt.setString(16, repairhistory.isPool() ? "Y" : "N");//, pool

  // 0 is the marker for no invoice header and is stored as NULL, matching how the read methods map
  // NULL to 0.
  if (repairhistory.getInvoiceHeaderID() == 0) {//invoiceheader_id
      stmt.setNull(17, java.sql.Types.NUMERIC);
  } else {
      stmt.setLong(17, repairhistory.getInvoiceHeaderID());
  }

  stmt.setDouble(18, repairhistory.getUnitPrice());//, unitprice
  stmt.setDouble(19, repairhistory.getPricePerMinute());//, priceperminute
  // The system user comes from the caller and the timestamp is always the current time, whatever
  // the object holds.
  stmt.setLong(20, sysUserID);//, systemuser_id
  stmt.setTimestamp(21, new Timestamp(System.currentTimeMillis()));//, timestamp
  stmt.setInt(22, repairhistory.getStatus());//, status

  if (repairhistory.getInvoicedBusinessUnit() == null) {//invoicebusinessunit_id
    stmt.setNull(23, java.sql.Types.NUMERIC);
  }
  else {
    stmt.setLong(23, repairhistory.getInvoicedBusinessUnit().getID());
  }

  stmt.setString(24, repairhistory.getPrimaryID());//primaryid
  stmt.setDouble(25, repairhistory.getAmount());//amount
  stmt.setLong(26, repairhistory.getQuantity());//quantity
  stmt.setString(27, repairhistory.isCustomerOwned()?"Y":"N");//customerowned

  // Only the update statement has a 28th placeholder, so it is bound only when storing.
  if(!createOperation){
    stmt.setLong(28, po.getID());
  }

  int rows = stmt.executeUpdate();
  // An update that touches no row raises NO_DATA_FOUND. The row count of an insert is not checked.
  if (!createOperation && rows == 0) {
      throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }
  return id;
}

@Override
public long create(Connection conn, PreparedStatement stmt,
                   RepairHistory po, long sysUserID) throws Exception {

  // Returns the id generated by createOrStore for the new row.
  return createOrStore(conn, stmt, po, sysUserID, true);
}

@Override
public void store(Connection conn, PreparedStatement stmt,
                  RepairHistory po, long sysUserID) throws Exception {

  // Result is dropped because createOrStore returns 0 when storing.
  createOrStore(conn, stmt, po, sysUserID, false);
}

@Override
public String getDBColumnByProperty(String property){
  // Maps SelectionCriteria property names to column expressions that use the aliases of
  // getCollection's query: rh, cust and invoiceheader. Names are matched exactly and
  // case-sensitively. Any other property throws IllegalArgumentException.
  if(property.equals("repairtype_id")){
    return "rh.REPAIRTYPE_ID";
  }
  else if(property.equals("customer")){
    return "cust.customer_id";
  }
  else if(property.equals("invoiceHeaderID")){
    return "rh.INVOICEHEADER_ID";
  }
  else if(property.equals("status")){
    return "rh.status";
  }
  else if(property.equals("repairDate")){
    return "rh.repairdate";
  }
  else if(property.equals("invoiceNumber")){
     return "invoiceheader.invoicenumber";
  }
  else if(property.equals("invoicedBusinessUnit")){
     return "rh.invoicebusinessunit_id";
  }
  else{
    throw new IllegalArgumentException("Wrong property : "+property);
  }

}

@Override
public ArrayList getRepairsForUniqueItem(Transaction trans,
                                            long businessUnitID,
                                            long uniqueItemID,
                                            Date repairDate) throws ServerArchipelException {
    // Returns the repair lines of one business unit and unique item link, either for one calendar
    // day or for all dates. Repair type details are loaded for each line through pdRepairType.
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
        String sqlStatement =
            "select r.repairhistory_id, r.supplier_id, r.currency_id, r.product_link_id, r.distributionpoint_link_id, r.weareremployment_link_id, r.customer_link_id, r.repairtype_id, r.uniqueitem_link_id, r.businessunit_id, r.repairdate, r.minutes, r.year, r.week, r.day, r.pool, r.invoiceheader_id, r.unitprice, r.priceperminute, r.systemuser_id, r.timestamp, t.code, r.quantity "
            + " from repairhistory r, repairtype t "
            + "where r.businessunit_id = ? and r.uniqueitem_link_id = ? and r.repairtype_id = t.repairtype_id ";

        // Both branches compare the date part only: trunc on Oracle, and a float floor conversion
        // on the other server. A repair at 14:30 on a day therefore matches that day's date.
        if(repairDate != null) sqlStatement += (isOracleServer() ? "and trunc(r.repairdate) = ? " : "and CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,r.repairdate))) = ? ");

        // The order is applied only when no date is given: newest repair first, then by repair
        // type code.
        if(repairDate == null) sqlStatement += " order by repairdate desc, t.code asc ";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, businessUnitID);
        stmt.setLong(2, uniqueItemID);
        if(repairDate != null)
            stmt.setDate(3, repairDate);

        ArrayList al = new ArrayList();
        rs = stmt.executeQuery();
        while (rs.next()) {
            RepairHistory rh = new RepairHistory(rs.getLong(1));

            long id = rs.getLong(2);
            if (!rs.wasNull()) {
                rh.setSupplier(new Supplier(id));
            }

            id = rs.getLong(3);
            if (rs.wasNull()) {
                rh.setCurrency(null);
            } else {
                rh.setCurrency(new Currency(id));
            }

            // Product and unique item are built without a NULL check. getLong yields 0 for a NULL
            // column, so those objects then carry id 0.
            rh.setProduct(new Product(rs.getLong(4)));

            id = rs.getLong(5);
            if (rs.wasNull()) {
                rh.setDistributionPoint(null);
            } else {
                rh.setDistributionPoint(new DistributionPoint(id));
            }

            id = rs.getLong(6);
            if (rs.wasNull()) {
                rh.setWearerEmployment(null);
            } else {
                rh.setWearerEmployment(new WearerEmployment(id));
            }

            id = rs.getLong(7);
            if (rs.wasNull()) {
                rh.setCustomer(null);
            } else {
                rh.setCustomer(new Customer(id));
            }

            rh.setRepairType(new RepairType(rs.getLong(8)));
            rh.setUniqueItem(new UniqueItemPool(rs.getLong(9)));
            rh.setBusinessUnit(new BusinessUnit(rs.getLong(10)));
            rh.setRepairDate(rs.getTimestamp(11));
            rh.setMinutes(rs.getInt(12));
            rh.setYear(rs.getInt(13));
            rh.setWeek(rs.getInt(14));
            rh.setDay(rs.getInt(15));
            rh.setPool(rs.getString(16).equals("Y"));

            long idIH = rs.getLong(17);
            if (rs.wasNull()) idIH = 0;
            rh.setInvoiceHeaderID(idIH);

            rh.setUnitPrice(rs.getDouble(18));
            rh.setPricePerMinute(rs.getDouble(19));
            rh.setSystemUserID(rs.getLong(20));
            rh.setTimestamp(rs.getTimestamp(21));
            // The same column sets both the original and the current quantity, so they start
            // equal.
            rh.setOriginalQuantity(rs.getInt(23));
            rh.setQuantity(rs.getInt(23));
            
            // One repair type load per row, done inside the row loop on the same transaction.
            pdRepairType.loadInfo(trans, rh.getRepairType());
            al.add(rh);
        }
        return al;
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
    // Reached only when ExceptionHandlerServer.handle returns after an exception.
    return null;
}


/**
 * Returns ArrayList of RepairHistory objects that are to be invoiced
 * for the customer between startDate and endDate.
 */
@Override
public ArrayList getLinesToInvoice(Transaction trans, BusinessUnit invoiceBU, Customer customer,
                                   Date startDate, Date endDate) throws ServerArchipelException {
  // Passes null activities, so the six-argument variant applies no product activity filter.
  return getLinesToInvoice( trans, invoiceBU, customer, startDate, endDate,null);
}

@Override
public ArrayList getLinesToInvoice(Transaction trans, BusinessUnit invoiceBU, Customer customer,
                                   Date startDate, Date endDate, ArrayList customerActivities) throws ServerArchipelException {
  // Selects one customer's lines that have no invoice header, with repair dates between startDate
  // and endDate inclusive by day. It can limit them to an invoicing business unit and to products
  // of the given activities. The selected rows are locked for the transaction: with table hints on
  // SQL Server and with for update on Oracle.
  Connection        con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet         rs   = null;
  String            sqlStatement = null;
  ArrayList         al   = null;
  // A null or an empty activity list both turn the activity filter off.
  boolean isInvoicedPerActivity = customerActivities!= null && customerActivities.size()>0 ;
  try{
    // The repair type description uses the customer's language first and the session language as
    // fallback. Customer-owned takes the unique item's value for non-pool items, then the line's
    // own value, then 'N'. Lines with no product always pass the activity filter.
    sqlStatement = new StringBuilder()
    .append("select RH.REPAIRHISTORY_ID, RH.DISTRIBUTIONPOINT_LINK_ID,  RH.REPAIRTYPE_ID, RH.STATUS, RH.REPAIRDATE, ")
             .append("DIP.COSTCENTER_ID, RH.MINUTES, coalesce( coalesce ((select UI.CUSTOMEROWNED from UNIQUEITEM UI where UI.UNIQUEITEM_ID = RH.UNIQUEITEM_LINK_ID ")

             .append("and UI.POOLITEM != 1), RH.CUSTOMEROWNED), 'N') CUSTOMEROWNED, REPAIRTYPE.CODE, REPAIRTYPE.CATEGORY, RH.QUANTITY, RH.BUSINESSUNIT_ID ")
      .append(", coalesce((select rd.description ")
            .append(" from repairtype_desc rd where rd.repairtype_id = rh.repairtype_id and rd.language_id = ?)")
            .append(" ,(select rd.description ")
            .append(" from repairtype_desc rd where rd.repairtype_id = rh.repairtype_id and rd.language_id = ? )")
            .append("), ")
        .append("RH.WEAREREMPLOYMENT_LINK_ID")
        .append(" from REPAIRHISTORY RH " ).append(isOracleServer() ? "" : " with (updlock,holdlock,rowlock) ")
        .append(", DISTRIBUTIONPOINT DIP, REPAIRTYPE ").append("where ")
        .append(isInvoicedPerActivity? "(RH.PRODUCT_LINK_ID is null or RH.PRODUCT_LINK_ID in (SELECT PRODUCT_ID from PRODUCT PR, PRODUCTGROUP PRG WHERE PR.PRODUCTGROUP_ID = PRG.PRODUCTGROUP_ID and PRG.ACTIVITY_ID in "+ ABSUtil.addMarksInSQLStatement(customerActivities.size())+")) and ":"")
        .append(invoiceBU != null ? " RH.INVOICEBUSINESSUNIT_ID = ? and " : "")
        .append("RH.CUSTOMER_LINK_ID = ? and ")
        .append(isOracleServer() ? "TRUNC(RH.REPAIRDATE) >= ? and TRUNC(RH.REPAIRDATE) <= ? and " : " CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,RH.REPAIRDATE))) >= ? AND  CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,RH.REPAIRDATE))) <= ? AND ")
        .append("nvl(RH.INVOICEHEADER_ID, 0) = 0 and ")
        .append("RH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and ")
        .append("REPAIRTYPE.REPAIRTYPE_ID = RH.REPAIRTYPE_ID ")
        .append("order by RH.PRODUCT_LINK_ID ").append(isOracleServer() ? "for update of RH.REPAIRHISTORY_ID " : "").toString();
      stmt = con.prepareStatement(sqlStatement);
      // The binding order must mirror the SQL text: customer language, session language, each
      // activity id in iteration order, the invoicing unit if given, customer, start date, end
      // date.
      int index=1;
      stmt.setLong(index++, customer.getLanguage().getID());
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      if(isInvoicedPerActivity){
        Iterator cua = customerActivities.iterator();
        while (cua.hasNext()){
          stmt.setLong(index++,((CustomerActivities)cua.next()).getActivity().getID());
        }
      } 
      if(invoiceBU != null) {
        stmt.setLong(index++, invoiceBU.getID());
      }  
      stmt.setLong(index++, customer.getID());
      stmt.setDate(index++, startDate);
      stmt.setDate(index++, endDate);
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      while(rs.next()) {
        RepairHistory rh = new RepairHistory(rs.getLong(1));
        // Each line is given the caller's invoicing unit, which is null when no unit filter was
        // used.
        rh.setInvoicedBusinessUnit(invoiceBU);
        rh.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
        rh.setRepairType(new RepairType(rs.getLong(3)));
        rh.setStatus(rs.getInt(4));
        rh.setRepairDate(rs.getTimestamp(5));
        rh.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(6)));
        rh.setMinutes(rs.getInt(7));
        // Because of the final 'N' fallback this column is never NULL, so every line gets a
        // UniqueItemNonPool that carries only the customer-owned flag.
        String customerOwned = rs.getString(8);
        if(!rs.wasNull())
        {
          rh.setUniqueItem(new UniqueItemNonPool());
          rh.getUniqueItem().setCustomerOwned(customerOwned.equals("Y"));
        }
        rh.getRepairType().setCode(rs.getString(9));
        rh.getRepairType().setCategory(rs.getInt(10));
        rh.setQuantity(rs.getInt(11));
        rh.setBusinessUnit(new BusinessUnit(rs.getLong(12)));
        rh.getRepairType().setDescription(rs.getString(13));
        long id = rs.getLong(14);
        if(!rs.wasNull()) {
          rh.setWearerEmployment(new WearerEmployment(id));
          // Full wearer data is fetched, one lookup per line, only when the customer's setting
          // returns 2. Otherwise only the employment id is kept.
          if(customer.getRepairSpecifOnInvoice() == 2)
            rh.getWearerEmployment().setWearer(pdWearer.getWearerInfoFromWearerEmployment(trans, id));
        }
        al.add(rh);
      }
    }
    catch(Exception e){
      ExceptionHandlerServer.handle(e);
    }
    finally{
      try{
        if(rs != null) rs.close(); 
        if(stmt != null) stmt.close();
      }
      catch(Exception e){
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
}


/**
 * Returns ArrayList of RepairHistory objects of the customer that are to be invoiced
 * up to invoiceDate.
 */
@Override
public ArrayList getLinesToInvoice(Transaction trans, BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException {
  // Selects one customer's lines without an invoice header up to invoiceDate inclusive by day and
  // locks them for the transaction. invoiceBU is required here because its id is bound directly.
  // The ordering by wearer employment, product, size and finishing method keeps lines of the same
  // group next to each other.
  Connection        con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet         rs   = null;
  String            sqlStatement = null;
  ArrayList         al   = null;
  try{
    sqlStatement = new StringBuilder()
        .append("select RH.REPAIRHISTORY_ID, RH.WEAREREMPLOYMENT_LINK_ID, RH.PRODUCT_LINK_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, RH.REPAIRTYPE_ID, RH.STATUS, RH.REPAIRDATE, RH.MINUTES, UI.CUSTOMEROWNED, REPAIRTYPE.CATEGORY, RH.QUANTITY, RH.BUSINESSUNIT_ID, RH.CUSTOMEROWNED from REPAIRHISTORY RH ").append(isOracleServer() ? "" : " with (updlock,holdlock,rowlock) ")
            .append(" left outer join UNIQUEITEM UI on RH.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID and UI.POOLITEM != 1, ").append(" REPAIRTYPE ")
            .append("where RH.INVOICEBUSINESSUNIT_ID = ? and ")
            .append("RH.CUSTOMER_LINK_ID = ? and ")
            .append(isOracleServer() ? "TRUNC(RH.REPAIRDATE) <= ? and " : "CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,RH.REPAIRDATE))) <= ? and ").append(" " +
                  "nvl(RH.INVOICEHEADER_ID, 0) = 0 and " +
                  " RH.REPAIRTYPE_ID = REPAIRTYPE.REPAIRTYPE_ID " +
                  "order by RH.WEAREREMPLOYMENT_LINK_ID, RH.PRODUCT_LINK_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID ").append(isOracleServer() ? "for update of RH.REPAIRHISTORY_ID " : "").toString();
    stmt = con.prepareStatement(sqlStatement);
    stmt.setLong(1, invoiceBU.getID());
    stmt.setLong(2, customer.getID());
    stmt.setDate(3, invoiceDate);
    rs = stmt.executeQuery();
    al=new ArrayList(rs.getFetchSize());
    while(rs.next()){
      RepairHistory rh = new RepairHistory(rs.getLong(1));
      rh.setInvoicedBusinessUnit(invoiceBU);
      long id = rs.getLong(2);
      rh.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
      id = rs.getLong(3);
      rh.setProduct(rs.wasNull() ? null : new Product(id));
      // A unique item object is built only when a non-pool item was joined, that is, when column
      // 10 is not NULL. It shares the line's product object.
      String customerOwned = rs.getString(10);
      if(!rs.wasNull())
      {
        rh.setUniqueItem(new UniqueItemNonPool());
        rh.getUniqueItem().setProduct(rh.getProduct());
        id = rs.getLong(4);
        rh.getUniqueItem().setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
        id = rs.getLong(5);
        rh.getUniqueItem().setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
        rh.getUniqueItem().setCustomerOwned(customerOwned.equals("Y"));
      }
      rh.setRepairType(new RepairType(rs.getLong(6)));
      rh.setStatus(rs.getInt(7));

      rh.setRepairDate(rs.getTimestamp(8));
      rh.setMinutes(rs.getInt(9));
      rh.getRepairType().setCategory(rs.getInt(11));
      rh.setQuantity(rs.getInt(12));
      rh.setBusinessUnit(new BusinessUnit(rs.getLong(13)));
      // The line's own customer-owned flag is kept apart from the unique item's flag read above.
      rh.setCustomerOwned(rs.getString(14).equals("Y"));
      al.add(rh);
    }
  }
  catch(Exception e){
    ExceptionHandlerServer.handle(e);
  }
  finally{
    try{
      if(rs != null) rs.close();
      if(stmt != null) stmt.close();
    }
    catch(Exception e){
      ExceptionHandlerServer.handle(e);
    }
  }
  return al;
}


/**
 * Sets UNITPRICE, PRICEPERMINUTE, AMOUNT, INVOICEHEADER_ID, CURRENCY_ID and STATUS
 * for the given repairHistory objects
 */
@Override
public void setLinesToInvoiced(Transaction trans, ArrayList repairLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
  // Writes invoice data back line by line with one prepared statement. Every line gets the same
  // timestamp and the transaction's user. Currency and header id come from invoiceHeader, while
  // price, amount and status come from each line. A null or empty list runs no statement.
  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  String sqlStatement = null;
  Timestamp timestamp = new Timestamp(System.currentTimeMillis());
  try {
    if(repairLines!=null && repairLines.size()!=0){
      sqlStatement =
          "update REPAIRHISTORY " +
          "set UNITPRICE = ?, " +
          "PRICEPERMINUTE = ?, " +
          "AMOUNT = ?, " +
          "INVOICEHEADER_ID = ?, " +
          "CURRENCY_ID = ?, " +
          "STATUS = ?, " +
          "SYSTEMUSER_ID = ?, " +
          "TIMESTAMP = ? " +
          "where REPAIRHISTORY_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      Iterator it = repairLines.iterator();
      while(it.hasNext()){
        RepairHistory rh = (RepairHistory)it.next();
        // -999 is the read-side marker for a NULL price and is written back as NULL. Any other
        // value, including 0, is stored as given.
        if(rh.getUnitPrice() == -999)
          stmt.setNull(1, java.sql.Types.NUMERIC);
        else
          stmt.setDouble(1, rh.getUnitPrice());
        if(rh.getPricePerMinute() == -999)
          stmt.setNull(2, java.sql.Types.NUMERIC);
        else
          stmt.setDouble(2, rh.getPricePerMinute());
        stmt.setDouble(3, rh.getAmount());
        stmt.setLong(4, invoiceHeader.getID());
        stmt.setLong(5, invoiceHeader.getCurrency().getID());
        stmt.setInt(6, rh.getStatus());
        stmt.setLong(7, trans.getSysUserID());
        stmt.setTimestamp(8, timestamp);
        stmt.setLong(9, rh.getID());
        stmt.executeUpdate();
      }
    }
  }
  catch (Exception e) {
    ExceptionHandlerServer.handle(e);
  }
  finally {
    try {
      if (stmt != null) {
        stmt.close();
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }
}


/**
 * Return ArrayList of RepairHistory object for a particular customer, distribpoint, uniqueitem and date
 */
@Override
public ArrayList getAllRepairHistoriesForTsServiceRegistration(Transaction trans,
                             long customerId, long distribPointId, Date date, long uniqueItemId) throws ServerArchipelException{

    // Returns the lines of one customer and distribution point on one day whose repair type has a
    // button on a touch screen page with application 3. A uniqueItemId above 0 restricts the lines
    // to that item; 0 or less selects lines without an item. They are returned in id order.
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    ArrayList repairList = new ArrayList();
    InvoiceHeader ih = null;

    try {
       // The column layout is the id first, then the repair history table fields under alias rh,
       // then the repair type fields under alias rt, and the row parsing below depends on that
       // sequence.
       sqlStatement =
          "select rh.repairhistory_id \n " + ", "+getTableFields("rh")+" \n" + " , "+pdRepairType.getTableFields("rt")+" \n" +
             "from repairhistory rh, repairtype rt \n" +
             "where rh.repairtype_id = rt.repairtype_id \n" +
             "      and rh.customer_link_id = ? \n" +
             "      and rh.distributionpoint_link_id = ? \n" +
             "      and trunc(rh.repairdate) = ? \n" +
             "      and exists (select 1 from touchscreenbutton tsb, touchscreenpage tp where tsb.touchscreenpage_id = tp.touchscreenpage_id\n"+
             "                  and tp.application = ? "+
             "and tsb.repairtype_id = rt.repairtype_id) " ;
       if(uniqueItemId > 0)
          sqlStatement += "      and rh.uniqueitem_link_id = ? \n";
       else
          sqlStatement += "      and rh.uniqueitem_link_id is null \n";

       sqlStatement += "order by rh.repairhistory_id ";

       stmt = con.prepareStatement(sqlStatement);

       int idx = 1;

       stmt.setLong(idx++, customerId);
       stmt.setLong(idx++, distribPointId);
       stmt.setDate(idx++, date);
       // Fixed application value bound for the touch screen page filter.
       stmt.setInt(idx++, 3);
       if(uniqueItemId > 0)
           stmt.setLong(idx++, uniqueItemId);

       RepairHistory rh = null;
       rs = stmt.executeQuery();
       while (rs.next()) {
          idx = 1;
          // Column 1 is consumed first, so readDataIntoObject starts at column 2. It returns the
          // next position, where pdRepairType reads its columns into the repair type object that
          // readDataIntoObject created.
          rh = new RepairHistory(rs.getLong(idx++));

          idx = readDataIntoObject(rs, rh, idx);
          idx = pdRepairType.readDataIntoObject(rs, rh.getRepairType(), idx);

          repairList.add(rh);
        }
    }
    catch (Exception e) {
        ExceptionHandlerServer.handle(e);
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
            ExceptionHandlerServer.handle(e);
        }
    }
    return repairList;
}


/**
 * Returns VRepairHistory lines of an invoice, or of all invoices below the
 * parent invoice when parentHeaderID is greater than 0.
 */
public ArrayList getLinesStralforsExport_Repairs(Transaction trans, long invoiceHeaderID,
                                                 long parentHeaderID, Language language)
                                   throws ServerArchipelException{

    // Reads export lines from the v_repairhistory view in the given language. The lines belong
    // either to one invoice or, when parentHeaderID is above 0, to every invoice whose parent is
    // that header. Rows come ordered by invoice header so that header details can be shared across
    // consecutive lines.
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    ArrayList repairList = new ArrayList();
    InvoiceHeader ih = null;

    try {
       sqlStatement =
          "select r.repaircode, r.repairdesc, r.priceperminute, r.unitprice, r.minutes,r.amount\n"+
          "\t\t\t ,r.year, r.week, r.departmentnumber, r.departmentdesc, r.wearernumber, r.wearername,r.invoiceheader_id, r.category, r.quantity, r.customerowned\n" +
          " from v_repairhistory r\n" +
          "where \n" +
                ( parentHeaderID > 0 ? " r.invoiceheader_id in (select distinct h.invoiceheader_id from invoiceheader h where h.parentinvoiceheader_id = ?) \n" : " r.invoiceheader_id  = ? ") +
          "and r.language_id = ?\n" +
          "order by r.invoiceheader_id" ;


       stmt = con.prepareStatement(sqlStatement);

       int idx = 1;
       // Only one id is bound, either the parent or the single invoice, matching whichever
       // condition was put into the text.
       if(parentHeaderID > 0)
          stmt.setLong(idx++, parentHeaderID);
       else
          stmt.setLong(idx++, invoiceHeaderID);
       stmt.setLong(idx++, language.getID());


       VRepairHistory repairHis = null;
       // -1 means no header read yet. Example: header ids 5, 5, 7 cause two lookups, and the
       // second line reuses the first line's header object.
       long prevInvoiceHeader_id = -1;
       rs = stmt.executeQuery();
       while (rs.next()) {
          idx = 1;
          repairHis = new VRepairHistory();
          repairHis.setRepairCode(rs.getString(idx++));
          repairHis.setRepairDesc(rs.getString(idx++));
          repairHis.setPricePerMinute(rs.getDouble(idx++));
          repairHis.setUnitePrice(rs.getDouble(idx++));
          repairHis.setMinutes(rs.getInt(idx++));
          repairHis.setAmount(rs.getDouble(idx++));
          repairHis.setYear(rs.getInt(idx++));
          repairHis.setWeek(rs.getInt(idx++));
          repairHis.setDepartmentNumber(rs.getLong(idx++));
          repairHis.setDepartmentDesc(rs.getString(idx++));
          repairHis.setWearerNumber(rs.getLong(idx++));
          repairHis.setWearerName(rs.getString(idx++));

          long invoiceHeader_id = rs.getLong(idx++);
          if(prevInvoiceHeader_id != invoiceHeader_id){
          // get invoice header info
          ih = pdInvoiceHeader.getInvoiceHeaderInfoForStralfors(trans, invoiceHeader_id, language);
          }
          // ih is declared outside the loop, so on an unchanged id the previous header object is
          // attached again.
          repairHis.setInvoiceHeader(ih);
          prevInvoiceHeader_id = invoiceHeader_id;
          repairHis.setCategory(rs.getInt(idx++));
          repairHis.setQuantity(rs.getInt(idx++));
          repairHis.setCustomerOwned("Y".equals(rs.getString(idx++)));


          repairList.add(repairHis);
        }
    }
    catch (Exception e) {
        ExceptionHandlerServer.handle(e);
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
            ExceptionHandlerServer.handle(e);
        }
    }
    return repairList;
}

/**
 * @return                  the repairhistory_id of a repair of the given type for the
 *                          unique item dated today, or -1 if none is found
 */
@Override
public long existsRepairHistoryForUniqueItemAndDate(Transaction trans, long uniqueItemId, long repairTypeID) throws ServerArchipelException{
    // Checks for a line of the given repair type on this unique item dated today by the
    // application clock, comparing the date part only. When several lines match, the id of the
    // first row returned is given. Both no match and an exception passed to the handler yield -1.
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try{
        String sqlStatement = "SELECT RH.REPAIRHISTORY_ID "
                            + "FROM REPAIRHISTORY RH, REPAIRTYPE RT "
                            + "WHERE RH.REPAIRTYPE_ID = RT.REPAIRTYPE_ID "              
                            + "              AND RH.UNIQUEITEM_LINK_ID = ? "              
                            + "              AND TRUNC(RH.REPAIRDATE) = ? "              
                            + "              AND RT.REPAIRTYPE_ID  = ? ";             
        stmt = con.prepareStatement(sqlStatement);
        int idx = 1;
        stmt.setLong(idx++, uniqueItemId);
        // The current date is taken from System.currentTimeMillis at call time, not from the
        // database.
        stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
        stmt.setLong(idx++, repairTypeID);
        rs = stmt.executeQuery();
        if(rs.next()){
            return rs.getLong(1);
        }else{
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
}
