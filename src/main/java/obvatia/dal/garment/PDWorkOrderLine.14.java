package obvatia.dal.garment;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Employee;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines. Every method takes its connection from the given Transaction
 * and does not commit. Errors are passed to ExceptionHandlerServer, and the method then returns
 * its default value: -1, 0 or null.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{
  private IPDEmployee pdEmployee;
  private IPDProductListPerCustomer pdProductListPerCustomer;

  /*
  * Verwijder wol reservaties
  */
  @Override
  public void removeWorkOrderlineReservationsForWOL(Transaction trans, long workOrderLineID) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtUpdate = null;
    ResultSet rs = null;
    try
    {
      String sqlSrg = "SELECT WOLR.STOCKRESERVATIONPERGRADE_ID, WOLR.STOCKTYPE, " +
              "SUM(WOLR.QUANTITY) \n" +
              "FROM WORKORDERLINERESERVATION WOLR \n" +
              "WHERE WOLR.WORKORDERLINE_ID = ? \n" +
              "GROUP BY WOLR.STOCKRESERVATIONPERGRADE_ID,WOLR.STOCKTYPE  ";
      stmt = con.prepareStatement(sqlSrg);
      stmt.setLong(1, workOrderLineID);
      rs = stmt.executeQuery();

      int previousType = 0;

      // The rows are grouped by reservation and stock type but not ordered, so the update
      // statement is built again each time the type differs from the previous row.
      while (rs.next())
      {
        int type = rs.getInt(2);
        // Constructie van de update locatie afhankelijk van het type reservatie.
        // De verschillende update commando's worden alleen geprepared bij wijzigingen.
        if (previousType != type)
        {
          String sqlQuantity = "UPDATE STOCKRESERVATIONPERGRADE SRG SET ";
          // Type 1 updates the non-unique reserved quantity and type 2 the unique one. Any other
          // type updates the reserved-with-modification column.
          if (type == 1)
          {
              sqlQuantity += " SRG.QTYNONUNIQUERESERVED = SRG.QTYNONUNIQUERESERVED - ? \n";
          } else if (type == 2)
          {
            sqlQuantity += " SRG.QTYUNIQUERESERVED = SRG.QTYUNIQUERESERVED - ? \n";
          } else
          {
            sqlQuantity += " SRG.QTYUNIQUEWIITHMODIFRESERVED = SRG.QTYUNIQUEWIITHMODIFRESERVED - ? \n";
          }
          sqlQuantity += " WHERE SRG.STOCKRESERVATIONPERGRADE_ID = ?  ";
          if (stmtUpdate != null)
            stmtUpdate.close();
          stmtUpdate = con.prepareStatement(sqlQuantity);
          previousType = type;
        }

        // The grouped sum is subtracted from the reservation. For example, two reservation rows of
        // 3 and 5 on the same grade and type lower it by 8.
        stmtUpdate.setInt(1, rs.getInt(3));
        stmtUpdate.setLong(2, rs.getLong(1));
        stmtUpdate.executeUpdate();
      }

      // JDBC close has no effect on an object that is already closed, so closing these again in
      // finally does no harm.
      if (stmtUpdate != null)
        stmtUpdate.close();
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();

      // The delete must come after the updates, because the quantities to subtract are read from
      // the rows being deleted.
      String sqlStatement = "DELETE FROM WORKORDERLINERESERVATION WOLR WHERE WOLR.WORKORDERLINE_ID = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, workOrderLineID);
      stmt.executeUpdate();
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (stmt != null)
          stmt.close();
        if (stmtUpdate != null)
          stmtUpdate.close();
        if (rs != null)
          rs.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }
  }

  /*
  * haal workordernumber op voor gegeven workorderline_id
  */
  @Override
  public long getParentWONumber(Transaction trans, long wolID) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sqlStatement = null;
    long woNumber = -1;
    try
    {
      sqlStatement =
" select wo.workordernumber" +
"   from workorderline wol, workorder wo" +
"   where wol.workorder_id = wo.workorder_id" +
"   and wol.workorderline_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, wolID);
      rs = stmt.executeQuery();

      if (rs.next())
        woNumber = rs.getLong(1);
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }

    return woNumber;
  }

  @Override
  public long getParentWOID(Transaction trans, long wolID) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sqlStatement = null;
    long woID = -1;
    try
    {
      sqlStatement =
" select wo.workorder_id" +
"   from workorderline wol, workorder wo" +
"   where wol.workorder_id = wo.workorder_id" +
"   and wol.workorderline_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, wolID);
      rs = stmt.executeQuery();

      if (rs.next())
        woID = rs.getLong(1);
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }

    return woID;
  }

  /**
   * haal salesemployee op vanuit gegeven workorder (for credit)
   */
  @Override
  public Employee findSalesEmployeeForCredit(Transaction trans, long p_woID, long p_prodID,
          long p_sizeID, long p_fmID, long p_RegGradeID, int p_idx) throws
          ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    long salesEmplID = -1;
    Employee employee = null;

    try
    {
      // If any id is -1, no query runs and the result is null.
      if (p_prodID != -1L &&
              p_sizeID != -1L &&
              p_fmID != -1L &&
              p_RegGradeID != -1L &&
              p_woID != -1L)
      {

        // p_idx is pasted into the column name, so p_idx 2 reads salesemployee2_id. It must match
        // an existing column suffix.
        sqlStatement = new StringBuilder().
                append(" select wol.salesemployee").append(p_idx).append("_id  ").
                append("        from workorderline wol   ").
                append("        where wol.workorder_id = ? ").
                append("        and wol.product_link_id  = ? ").
                append("        and wol.sizedefinition_link_id = ? ").
                append("        and wol.finishingmethod_id = ?").
                append("        and wol.requestedgrade_id = ? ").toString();

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, p_woID);
        stmt.setLong(2, p_prodID);
        stmt.setLong(3, p_sizeID);
        stmt.setLong(4, p_fmID);
        stmt.setLong(5, p_RegGradeID);

        rs = stmt.executeQuery();

        // Only the first matching line is used.
        if (rs.next())
        {
          salesEmplID = rs.getLong(1);
          // getLong returns 0 for SQL NULL, so an empty sales employee column gives null.
          if (salesEmplID > 0)
          {
            try
            {
              employee = new Employee(salesEmplID);
              pdEmployee.load(trans, employee);
            } catch (Exception ex)
            {
              // If the employee cannot be loaded, the result is null and the id is logged.
              employee = null; // als hij bestaat toch clearen voor de zekerheid
              ExceptionHandlerServer.addToLog("\n not found employee : for  salesEmplID = " + salesEmplID);
            }
          }
        }
      }

    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }

    return employee;
  }

  /**
   * haal salesemployee op vanuit gegeven qtyadjustment
   */
  @Override
  public Employee findSalesEmployee(Transaction trans, long p_RentQtyAdjID, long p_custID,
          long p_prodID, long p_sizeID, long p_fmID, int p_idx) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    long salesEmplID = -1;
    // These start as the caller's values. Level 1 can replace them with the values of the
    // adjustment's distribution point.
    long custID = p_custID,  prodID = p_prodID, sizeID = p_sizeID, fmID = p_fmID;
    long rqaPLPDID;
    int level = 0;
    long activityID = -1;
    // Used at level 2 to select the customer product list that is valid today.
    Date today = new Date(System.currentTimeMillis());

    try
    {
      // level 1, haal vanuit qty adjustment
      if (p_RentQtyAdjID != -1L)
      {
        // This column suffix differs from the other levels: p_idx 1 reads salesemployee_id, and
        // any other value reads salesemployee2_id.
        sqlStatement = " select rq.productlistperdistribpoint_id, " +
                "rq.salesemployee" + ((p_idx == 1) ? "" : "2") + "_id " +
                "from rentalqtyadjustment rq " +
                "where rq.rentalqtyadjustment_id = ?   ";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, p_RentQtyAdjID);
        rs = stmt.executeQuery();

        if (rs.next())
        {
          salesEmplID = rs.getLong(2);
          // An adjustment without a sales employee falls back to its distribution point. The
          // customer, product, size and finishing method of that point are used for the later
          // levels.
          if (!rs.wasNull())
            level = 1;
          else // check vanuit plpd
          {
            rqaPLPDID = rs.getLong(1);
            // rs and stmt are reassigned for each query, so the previous ones are closed first.
            // Otherwise only the last pair would be closed in finally.
            if (rs != null)
              rs.close();
            if (stmt != null)
              stmt.close();

            sqlStatement =
                    " select d.customer_id, plpd.product_id, plpd.sizedefinition_id, " +
                    "plpd.finishingmethod_id " +
                    "from productlistperdistribpoint plpd, distributionpoint dp, department d " +
                    " where plpd.productlistperdistribpoint_id = ? and " +
                    " plpd.distributionpoint_id = dp.distributionpoint_id and " +
                    " d.department_id = dp.department_id   ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, rqaPLPDID);
            rs = stmt.executeQuery();

            if (rs.next())
            {
              custID = rs.getLong(1);
              prodID = rs.getLong(2);
              sizeID = rs.getLong(3);
              fmID = rs.getLong(4);
            }
          }
        }
      }
      // level 2, haal vanuit plpc
      if (level == 0)
      {
        if (custID != -1L &&
                prodID != -1L &&
                sizeID != -1L &&
                fmID != -1L)
        {
          ProductListPerCustomer plpc = pdProductListPerCustomer.
                  getProductListPerCustomer(trans, today, custID, prodID, sizeID, fmID);

          // Reset because getLong returns 0 for a SQL NULL at level 1, and 0 would pass the final
          // >= 0 check.
          salesEmplID = -1;
          if (plpc != null)
          {
            if ((p_idx == 1) && (plpc.getSalesPerson() != null))
            {
              salesEmplID = plpc.getSalesPerson().getID();
              level = 2;
            } else if ((p_idx == 2) && (plpc.getSalesEmployee2() != null))
            {
              salesEmplID = plpc.getSalesEmployee2().getID();
              level = 2;
            }
          }
        }
      }
      // level 3, haal vanuit customeractivites
      if (level == 0)
      {
        if (prodID != -1L &&
                custID != -1L)
        {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();

          sqlStatement = new StringBuilder().
                  append(" select  ca.salesemployee").append(p_idx).
                  append("_id, ca.activity_id from productgroup pg , product p, customeractivities ca \n").
                  append("  where p.productgroup_id = pg.productgroup_id and \n").
                  append("  p.product_id = ? and ca.customer_id = ? and ca.activity_id = pg.activity_id ").
                  toString();
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, prodID);
          stmt.setLong(2, custID);
          rs = stmt.executeQuery();

          if (rs.next())
          {
            // activityID is kept even when the employee column is NULL. Level 5 runs only if this
            // query found a row.
            activityID = rs.getLong(2);
            salesEmplID = rs.getLong(1);
            if (!rs.wasNull())
              level = 3;
            else
              salesEmplID = -1;
          }
        }
      }
      // level 4, haal vanuit customer
      if (level == 0)
      {
        if (custID != -1L)
        {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();

          // IS NOT NULL in the query means any row found is a real employee id.
          sqlStatement = new StringBuilder().
                  append(" SELECT C.SALESEMPLOYEE").append(p_idx).
                  append("_id FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? AND").
                  append(" C.SALESEMPLOYEE").append(p_idx).append("_ID IS NOT NULL").
                  toString();
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, custID);
          rs = stmt.executeQuery();

          if (rs.next())
          {
            salesEmplID = rs.getLong(1);
            level = 4;
          }
        }
      }
      // level 5, haal vanuit postalcodeactivities
      if (level == 0)
      {
        if (activityID != -1L &&
                custID != -1L)
        {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();

          // Matches the postal code of the debtor's invoice address in the debtor's country, for
          // the activity found at level 3.
          sqlStatement = new StringBuilder().
                  append(" select pca.salesemployee").append(p_idx).append("_id from customer c, customer d, address a,").
                  append(" postalcode pc, postalcodeactivities pca ").
                  append(" where ").
                  append(" c.customer_id = ? and c.debtor_id = d.customer_id and ").
                  append(" a.address_id = d.invoiceaddress_id  and ").
                  append(" pca.activity_id = ? and ").
                  append(" pc.postalcode_id = pca.postalcode_id and ").
                  append(" pc.postalcode = a.zipcode and pc.country_id = d.country_id ").
                  append(" and pca.salesemployee").append(p_idx).append("_id is not null ").
                  toString();

          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, custID);
          stmt.setLong(2, activityID);

          rs = stmt.executeQuery();

          if (rs.next())
          {
            salesEmplID = rs.getLong(1);
            level = 5;
          }
        }
      }
      // level  6, haal vanuit postalcode
      if (level == 0)
      {
        if (custID != -1L)
        {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();

          sqlStatement = new StringBuilder().
                  append(" select pc.salesemployee").append(p_idx).append("_id ").
                  append(" from customer c , customer d, address a ,").
                  append(" postalcode pc  ").
                  append(" where c.customer_id = ? and c.debtor_id = d.customer_id and \n").
                  append(" a.address_id = d.invoiceaddress_id  and \n").
                  append(" pc.postalcode = a.zipcode and d.country_id = pc.country_id and ").
                  append(" pc.salesemployee").append(p_idx).append("_id is not null").
                  toString();
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, custID);
          rs = stmt.executeQuery();

          if (rs.next())
          {
            salesEmplID = rs.getLong(1);
            level = 6;
          }
        }
      }
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }

    Employee emp = null;
    // When no level matched, salesEmplID is still -1 and the result is null.
    if (salesEmplID >= 0)
    {
      try
      {
        emp = new Employee(salesEmplID);
        pdEmployee.load(trans, emp);
        emp.setPDANumber(level);
      } catch (Exception ex)
      {
        // If the employee cannot be loaded, the result is null and the id is logged.
        emp = null;                        // als hij bestaat toch clearen voor de zekerheid
        ExceptionHandlerServer.addToLog("\n not found employee : for  salesEmplID = " + salesEmplID);
      }
    }
    return emp;
  }

  @Override
  public long getOutstandingQuantitiesForCancelWOL(Transaction trans, long wolID) throws
          ServerArchipelException
  {
    long qtyOutstanding = 0L;
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try
    {
      // The inner SUM totals the cancelled quantity over all origins of the picklist line, not
      // just this work order line's origin.
      sqlStatement =
              "         SELECT  PLL.QTYTOPICK, PLL.QTYPICKED, "
              + "( SELECT SUM(PLO_SUM.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO_SUM "
              + "WHERE PLO_SUM.PICKLISTLINE_ID=PLL.PICKLISTLINE_ID )          "
              + ",WOL.WORKORDERLINE_ID FROM PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL  "
              + "WHERE PLL.PICKLISTLINE_ID=PLO.PICKLISTLINE_ID  "
              + "AND UPPER(PLO.BASELINETABLE)='WORKORDERLINE' "
              + "AND PLO.BASELINETABLE_LINK_ID=WOL.WORKORDERLINE_ID  "
              + "AND WOL.WORKORDERLINE_ID=? ";

      stmt = (PreparedStatement) con.prepareStatement(sqlStatement);
      stmt.setLong(1, wolID);
      rs = (ResultSet) stmt.executeQuery();

      // Only the first picklist line found is used. If there is none, the result is 0.
      if (rs.next())
      {
        // NULL columns read as 0. For example, 10 to pick, 4 picked and 2 cancelled leaves 4
        // outstanding.
        qtyOutstanding = (rs.getLong(1) - rs.getLong(2) - rs.getLong(3));
      } // end if it is next
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
        {
          rs.close();
        }

        if (stmt != null)
        {
          stmt.close();
        }


      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }

    } //end finally

    return qtyOutstanding;
  }
}
