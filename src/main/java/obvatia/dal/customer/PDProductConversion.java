/*
 * Reads and writes product conversion records in the PRODUCTCONVERSION table, together with their
 * size, finishing-method, wearer-inventory and CPL child rows, and answers the lookup queries that
 * other code uses to find which destination product, size and finishing method replaces a source
 * item. The constructor puts the insert, update, delete, single-row select and row-lock SQL into
 * the inherited statement fields, and createOrStore and loadInfo bind and read their placeholders
 * by position. The hook methods pass the conversion id to the child delegates in a fixed order
 * after a create or store. Before a store with status 1, changed destination sizes and finishing
 * methods are copied into the dependent customer product lists, wearer inventories,
 * distribution-point lists and unprocessed delivery variations. Nearly every query method catches
 * its exception, passes it to ExceptionHandlerServer and then returns its default value (null, -1,
 * 0, false or an empty list).
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionFM;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.product.DTOProductConversion;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductConversion extends PersistenceDelegate<ProductConversion>
  implements IPDProductConversion
{

  /**
   * Child delegates that persist and load the rows keyed by the conversion id: sizes, finishing
   * methods, wearer-inventory conversions and distribution-point (CPL) conversions. They are used
   * by the create and store hooks and by loadDetails.
   */
  private IPDProductConversionSize pdProductConversionSize;
  private IPDProductConversionFM pdProductConversionFM;
  private IPDProductConvWrInventory pdProductConvWrInventory;
  private IPDProductConversionCPL pdProductConversionCPL;
  /**
   * Product, size-definition and emblem-template delegates. loadDetails uses them to fill the
   * referenced objects, and the size-definition one supplies the size-star id to the size
   * propagation and issue lookups.
   */
  private IPDProduct pdProduct;
  private IPDSizeDefinition pdSizeDefinition;
  private IPDEmblemTemplate pdEmblemTemplate;

  /////////////////////////////////////////////////////////////////////////
  public PDProductConversion() {
    super();
    
    // The SQL text is built once per instance. The placeholder order of the insert and update
    // strings must match the binding order in createOrStore, and the select must match the column
    // order that loadInfo reads.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }


  /////////////////////////////////////////////////////////////////////////
  protected void actionsAfterCreatePO(Transaction trans, ProductConversion obj)
    throws ServerArchipelException
  {
    // The child rows are written only after the parent insert, because each storeAll receives the
    // id that createOrStore assigned to the object during the create.
    ProductConversion productConversion = obj;

    // Store the Product Conversions for Sizes
    pdProductConversionSize.storeAll(trans, productConversion.getID(),
                                     productConversion.getAllProductConversionSizes());
    // Store the Product Conversions for Finishing methods
    pdProductConversionFM.storeAll(trans, productConversion.getID(),
                                   productConversion.getAllProductConversionFMs());

    // Store the Product Conversions for WearerInventories
    pdProductConvWrInventory.storeAll(trans, productConversion.getID(), 
                                     productConversion.getAllProductConversionWearerInventories());

    // Store the Product Conversions for CPLs
    pdProductConversionCPL.storeAll(trans, productConversion.getID(), 
                                     productConversion.getAllProductConversionCPLs());
  }

  /**
   * With status 2 no child collection is written. With any other status all four collections are
   * written, in the same order as after a create.
   */
  protected void actionsAfterStorePO(Transaction trans, ProductConversion obj)
  throws ServerArchipelException
  {
    ProductConversion productConversion = obj;

    if (productConversion.getStatus() != 2) {
      // Store the Product Conversions for Sizes. Any updated or inserted size conversions are now 
      // persisted
      pdProductConversionSize.storeAll(trans, productConversion.getID(),
                                     productConversion.getAllProductConversionSizes());
      // Store the Product Conversions for Finishing methods. Same comments as above
      pdProductConversionFM.storeAll(trans, productConversion.getID(),
                                   productConversion.getAllProductConversionFMs());

      // Delete all existing rows and insert the new ones
      // Store the Product Conversions for WearerInventories
      pdProductConvWrInventory.removeAll(trans, productConversion.getID(), false);
      // Wearer-inventory and CPL conversions are deleted and then inserted again, so rows dropped
      // from the in-memory lists disappear from the table. Sizes and finishing methods depend on
      // storeAll alone, so rows removed from those lists are not deleted here.
      pdProductConvWrInventory.storeAll(trans, productConversion.getID(), 
                                     productConversion.getAllProductConversionWearerInventories());

      // Store the Product Conversions for CPLs
      pdProductConversionCPL.removeAll(trans, productConversion.getID(), false);
      pdProductConversionCPL.storeAll(trans, productConversion.getID(), 
                                     productConversion.getAllProductConversionCPLs());
    }
  }


  /////////////////////////////////////////////////////////////////////////
  protected void actionsBeforeStorePO(Transaction trans, ProductConversion obj)
    throws ServerArchipelException
  {
    // The  Product Conversion that is being saved. First update all the corresponding entities if needed.
    ProductConversion productConversion = obj;

    // Propagation runs only when the object being saved has status 1. Sizes are handled before
    // finishing methods, and both run before the row and its child lists are written, so the
    // database still holds the old destinations to compare against.
    if (productConversion.getStatus() == 1) {
    // **********************************************************************************************
      // Update PLPC ProductListPerCustomer, WearerInventory and Delivery Variations if a 
      // product conversion size has been modified
      // **********************************************************************************************
      actionsBeforeStoreForPCSizes(trans, productConversion);
    // **********************************************************************************************
      // Update PLPC ProductListPerCustomer, WearerInventory and Delivery Variations if a 
      // product conversion finishing method has been modified
      // **********************************************************************************************
      actionsBeforeStoreForPCFinishingMethods(trans, productConversion);
    // **********************************************************************************************
    }
  }

  /////////////////////////////////////////////////////////////////////////
  private void actionsBeforeStoreForPCSizes(Transaction trans, 
                                            ProductConversion productConversion)
    throws ServerArchipelException
  {
    ProductConversionSize pcs = null;
    // Maps each source size id to its new destination size id from the in-memory list. If two
    // entries share a source size, the later one overwrites the earlier.
    HashMap mapProductConversionSizes = new HashMap();
    Iterator it = null;

    // Initialize the map of the current product conversion. It will come handy later
    // when we will compare against the existing product conversion sizes
    ArrayList newPcs = productConversion.getAllProductConversionSizes();
    if (newPcs != null) {
      it = newPcs.iterator();
      while(it.hasNext()) {
         pcs = (ProductConversionSize) it.next();
         mapProductConversionSizes.put(
                   new Long(pcs.getSourceSizeDefinition().getID()),
                   new Long(pcs.getDestinationSizeDefinition().getID()));
      }
    }

    // Load all existing product conversion sizes to check against the current one
    ArrayList existingPcs = pdProductConversionSize.loadAll(trans, productConversion.getID());

    // Runs only when the stored size conversions load as non-null. These rows carry the
    // destinations currently in the database, which are compared against the map built above.
    if (existingPcs != null) {
      // Check if one of the existing size conversions has size star as source. If so, the
      // wearer inventory update skips the wearer inventories that have their own conversion
      long sizeStarId = pdSizeDefinition.getSizeStarID(trans);
      // The loop stops at the first stored row whose source is the size star. That flag alone
      // decides whether the wearer-inventory update gets its NOT EXISTS exclusion.
      boolean hasSizeStar = false;
      it = existingPcs.iterator();
      while(it.hasNext() && !hasSizeStar) {
         pcs = (ProductConversionSize) it.next();
         hasSizeStar = (pcs.getSourceSizeDefinition().getID() == sizeStarId);
      }
   
      Connection        con = trans.getConnection();
      PreparedStatement stmt = null;
      PreparedStatement stmt2 = null;
      PreparedStatement stmt3 = null;
      ResultSet         rs  = null;
      String sqlStatement;
   
      try {
        // Moves the destination customer product list of the matching conversion line to the new
        // size. The subquery finds the line whose source list has the source size and whose
        // destination list still has the old destination size. Because it is compared with "=",
        // the subquery must return at most one row.
        sqlStatement = new String(
  "UPDATE productlistpercustomer plpc SET plpc.sizedefinition_id = ?, plpc.systemuser_id = ?, plpc.timestamp = ? \n" +
  "WHERE plpc.productlistpercustomer_id = (SELECT pcl.destinationplpc_id \n" + 
  "                                        FROM productconversionline pcl, productlistpercustomer splpc, productlistpercustomer dplpc \n" +
  "                                        WHERE pcl.productconversion_id = ? AND pcl.sourceplpc_id = splpc.productlistpercustomer_id \n" +
  "                                              AND splpc.sizedefinition_id = ? \n" +
  "                                              AND pcl.destinationplpc_id = dplpc.productlistpercustomer_id \n" +
  "                                              AND dplpc.sizedefinition_id = ?) "
    );      
        stmt = con.prepareStatement(sqlStatement);

        // Category 0 propagates to wearer inventories. Every other category propagates to
        // distribution-point product lists and delivery variations, which is why stmt3 exists only
        // in the else branch.
        if (productConversion.getProductCategory() == 0) {
          // Targets the phase-in wearer inventories linked through phaseoutwearerinventory to one
          // conversion size row. It is bound per row with that row's id rather than with the old
          // size.
          sqlStatement = new String(
  "UPDATE wearerinventory wi \n" +
  "SET wi.sizedefinition_id = ?, wi.systemuser_id = ?, wi.timestamp = ?\n" +
  "WHERE wi.wearerinventory_id IN (SELECT pow.phaseinwearerinventory_id FROM phaseoutwearerinventory pow WHERE pow.productconversionsize_id = ?) \n"
                                   );
          // The exclusion skips phase-in inventories whose phase-out inventory has its own row in
          // productconvwrinventory, so their individually chosen size is not overwritten.
          if (hasSizeStar) {
            sqlStatement += (
  "      AND NOT EXISTS (SELECT 1 FROM productconvwrinventory pcw, phaseoutwearerinventory pow \n" +
  "                      WHERE pcw.wearerinventory_id = pow.phaseoutwearerinventory_id \n" + 
  "                            AND pow.phaseinwearerinventory_id = wi.wearerinventory_id) "
                            );
          }
          stmt2 = con.prepareStatement(sqlStatement);
        }
        else {
          // Targets the phase-in distribution-point lists reached through phaseoutcpl from this
          // conversion's CPL rows, but only those still in the old destination size.
          sqlStatement = new String(
  "UPDATE productlistperdistribpoint pldp\n" +
  "   SET pldp.sizedefinition_id = ?,\n" +
  "       pldp.systemuser_id     = ?,\n" +
  "       pldp.timestamp         = ?\n" +
  " WHERE pldp.sizedefinition_id = ?\n" +
  "   AND pldp.productlistperdistribpoint_id IN\n" +
  "       (SELECT pocpl.phaseinpldp_id\n" +
  "          FROM phaseoutcpl pocpl, productconversioncpl pccpl\n" +
  "         WHERE pocpl.phaseoutpldp_id = pccpl.productlistperdistribpoint_id\n" +
  "           AND pccpl.productconversion_id = ?)"
                          );
          stmt2 = con.prepareStatement(sqlStatement);

          // Only delivery variations with processed = 'N' are moved, limited to those tied to this
          // conversion's CPL rows and still in the old size.
          sqlStatement = new String(
  "UPDATE deliveryvariations dv\n" +
  "   SET dv.sizedefinition_id = ?,\n" +
  "       dv.systemuser_id     = ?,\n" +
  "       dv.timestamp         = ?\n" +
  " WHERE dv.sizedefinition_id = ?\n" +
  "   AND dv.processed = 'N'\n" +
  "   AND dv.productconversioncpl_id IN\n" +
  "       (SELECT pccpl.productconversioncpl_id\n" +
  "          FROM productconversioncpl pccpl\n" +
  "         WHERE pccpl.productconversion_id = ?)"
                          );
          stmt3 = con.prepareStatement(sqlStatement);
        }
     
        it = existingPcs.iterator();
        while (it.hasNext()) {
          pcs = (ProductConversionSize) it.next();
     
          long oldDestinationSizeId = pcs.getDestinationSizeDefinition().getID();
          // The lookup uses the stored source size. If that size has no entry in the new list, get
          // returns null and longValue throws. The outer catch then passes that exception to
          // ExceptionHandlerServer and no further rows are processed.
          long newDestinationSizeId = ((Number) mapProductConversionSizes.get(
                                             new Long(pcs.getSourceSizeDefinition().getID()))).longValue();
     
          // Only changed pairs cause updates. For example, stored 10->20 with new 10->30 runs each
          // statement with 30 as the new size and 20 as the old one, while an unchanged 10->20
          // pair runs nothing.
          if (oldDestinationSizeId != newDestinationSizeId) {
            try {
              int idx = 1;
              stmt.clearParameters();
              // The bind order is new destination, user, now, conversion id, source size, then the
              // stored (old) destination. The last three select the line, and the first three are
              // the SET values.
              stmt.setLong(idx++, newDestinationSizeId); // Set the new destination!!!!
              stmt.setLong(idx++, trans.getSysUserID());
              stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
              stmt.setLong(idx++, pcs.getProductConversion().getID());
              stmt.setLong(idx++, pcs.getSourceSizeDefinition().getID());
              stmt.setLong(idx++, pcs.getDestinationSizeDefinition().getID());
              stmt.executeUpdate();
            }
            catch(SQLException e) {
              // Primary-key and duplicate-index violations are ignored so that one colliding row
              // does not stop the remaining pairs. Any other SQL error closes all three statements
              // and is rethrown to the outer catch.
              if ((e.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
             &&(e.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX))
              {
                if (stmt != null) stmt.close();
                if (stmt2 != null) stmt2.close();
                if (stmt3 != null) stmt3.close();

                throw e;
              }
            }

            try {
              int idx = 1;
              stmt2.clearParameters();
              stmt2.setLong(idx++, newDestinationSizeId); // Set the new destination!!!!
              stmt2.setLong(idx++, trans.getSysUserID());
              stmt2.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
              // The wearer-inventory statement takes four parameters (the conversion size row id).
              // The distribution-point statement takes five (old size and conversion id).
              if (productConversion.getProductCategory() == 0) {
                stmt2.setLong(idx++, pcs.getID());
              }
              else {
                stmt2.setLong(idx++, oldDestinationSizeId);  // old destination id
                stmt2.setLong(idx++, pcs.getProductConversion().getID());
              }
              stmt2.executeUpdate();
            }
            catch(SQLException e) {
              if ((e.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
             &&(e.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX))
              {
                if (stmt != null) stmt.close();
                if (stmt2 != null) stmt2.close();
                if (stmt3 != null) stmt3.close();

                throw e;
              }
            }

            // stmt3 was prepared only for non-zero categories, so this guard keeps the loop from
            // using a null statement for category 0.
            if (productConversion.getProductCategory() != 0) {
              try {
                int idx = 1;
                stmt3.clearParameters();
                stmt3.setLong(idx++, newDestinationSizeId); // Set the new destination!!!!
                stmt3.setLong(idx++, trans.getSysUserID());
                stmt3.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                stmt3.setLong(idx++, oldDestinationSizeId);  // old destination id
                stmt3.setLong(idx++, pcs.getProductConversion().getID());
                stmt3.executeUpdate();
              }
              catch(SQLException e) {
                if ((e.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
               &&(e.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX))
                {
                  if (stmt != null) stmt.close();
                  if (stmt2 != null) stmt2.close();
                  if (stmt3 != null) stmt3.close();

                  throw e;
                }
              }
            }
          }
        }
      }
      catch (Exception e) {
        // Every failure, including rethrown SQL errors and a missing map entry, ends here.
        // Statements closed on the rethrow path are closed again in finally, and JDBC treats a
        // second close as having no effect.
        ExceptionHandlerServer.handle(e);
      }
      finally {
        try {
          if (rs != null) rs.close();
          if (stmt != null) stmt.close();
          if (stmt2 != null) stmt2.close();
          if (stmt3 != null) stmt3.close();
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////
  private void actionsBeforeStoreForPCFinishingMethods(Transaction trans, 
                                                       ProductConversion productConversion)
    throws ServerArchipelException
  {
    ProductConversionFM pcfm = null;
    // Maps each source finishing method id to its new destination id. As with sizes, a duplicate
    // source keeps the last entry.
    HashMap mapProductConversionFMs = new HashMap();
    Iterator it = null;

    ArrayList newPcFM = productConversion.getAllProductConversionFMs();
    if (newPcFM != null) {
      it = newPcFM.iterator();
      while(it.hasNext()) {
         pcfm = (ProductConversionFM) it.next();
         mapProductConversionFMs.put(new Long(pcfm.getSourceFM().getID()),
                                     new Long(pcfm.getDestinationFM().getID()));
      }
    }

    ArrayList existingPcFM = pdProductConversionFM.loadAll(trans, productConversion.getID());

    if (existingPcFM != null) {
      Connection        con = trans.getConnection();
      PreparedStatement stmt = null;
      PreparedStatement stmt2 = null;
      PreparedStatement stmt3 = null;
      ResultSet         rs  = null;
      String sqlStatement;
   
      try {
        // Same as the size statement, but matches the finishing method on both the source and
        // destination customer product lists of the conversion line.
        sqlStatement = new String(
  "UPDATE productlistpercustomer plpc\n" +
  "   SET plpc.finishingmethod_id = ?,\n" +
  "       plpc.systemuser_id = ?,\n" +
  "       plpc.timestamp = ? \n" +
  "WHERE plpc.productlistpercustomer_id = (SELECT pcl.destinationplpc_id \n" + 
  "                                          FROM productconversionline pcl,\n" +
  "                                               productlistpercustomer splpc,\n" +
  "                                               productlistpercustomer dplpc \n" +
  "                                         WHERE pcl.productconversion_id = ? " +
  "                                           AND pcl.sourceplpc_id = splpc.productlistpercustomer_id \n" +
  "                                           AND splpc.finishingmethod_id = ? \n" +
  "                                           AND pcl.destinationplpc_id = dplpc.productlistpercustomer_id \n" +
  "                                           AND dplpc.finishingmethod_id = ?) "
    );      
        stmt = con.prepareStatement(sqlStatement);

        if (productConversion.getProductCategory() == 0) {
          // Unlike the size variant, this filters on the old finishing method and reaches the
          // phase-in inventories through any size row of the conversion, so it is bound with the
          // conversion id rather than a row id.
          sqlStatement = new String(
  "UPDATE wearerinventory wi \n" +
  "   SET wi.finishingmethod_id = ?,\n" +
  "       wi.systemuser_id = ?,\n" +
  "       wi.timestamp = ?\n" +
  "WHERE wi.finishingmethod_id = ?\n" +
  "  AND wi.wearerinventory_id IN\n" +
  "     (SELECT pow.phaseinwearerinventory_id\n" +
  "        FROM phaseoutwearerinventory pow,\n" +
  "             productconversionsize pcs\n" +
  "       WHERE pow.productconversionsize_id = pcs.productconversionsize_id\n" +
  "         AND pcs.productconversion_id = ?)"
                                   );
          stmt2 = con.prepareStatement(sqlStatement);
        }
        else {
          sqlStatement = new String(
  "UPDATE productlistperdistribpoint pldp\n" +
  "   SET pldp.finishingmethod_id = ?,\n" +
  "       pldp.systemuser_id     = ?,\n" +
  "       pldp.timestamp         = ?\n" +
  " WHERE pldp.finishingmethod_id = ?\n" +
  "   AND pldp.productlistperdistribpoint_id IN\n" +
  "       (SELECT pocpl.phaseinpldp_id\n" +
  "          FROM phaseoutcpl pocpl, productconversioncpl pccpl\n" +
  "         WHERE pocpl.phaseoutpldp_id = pccpl.productlistperdistribpoint_id\n" +
  "           AND pccpl.productconversion_id = ?)"
                          );
          stmt2 = con.prepareStatement(sqlStatement);

          sqlStatement = new String(
  "UPDATE deliveryvariations dv\n" +
  "   SET dv.finishingmethod_id = ?,\n" +
  "       dv.systemuser_id     = ?,\n" +
  "       dv.timestamp         = ?\n" +
  " WHERE dv.finishingmethod_id = ?\n" +
  "   AND dv.processed = 'N'\n" +
  "   AND dv.productconversioncpl_id IN\n" +
  "       (SELECT pccpl.productconversioncpl_id\n" +
  "          FROM productconversioncpl pccpl\n" +
  "         WHERE pccpl.productconversion_id = ?)"
                          );
          stmt3 = con.prepareStatement(sqlStatement);

        }
     
        it = existingPcFM.iterator();
        while (it.hasNext()) {
          pcfm = (ProductConversionFM) it.next();
     
          long oldDestinationFMId = pcfm.getDestinationFM().getID();
          // A stored source finishing method missing from the new list throws here, the same way
          // as in the size method, and stops the loop.
          long newDestinationFMId = ((Number) mapProductConversionFMs.get(
                                             new Long(pcfm.getSourceFM().getID()))).longValue();
     
          // Example: stored FM 5->7 changed to 5->9 updates every target from 7 to 9. Pairs whose
          // destination did not change are skipped.
          if (oldDestinationFMId != newDestinationFMId) {
            try {
              int idx = 1;
              stmt.clearParameters();
              stmt.setLong(idx++, newDestinationFMId); // Set the new destination!!!!
              stmt.setLong(idx++, trans.getSysUserID());
              stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
              stmt.setLong(idx++, pcfm.getProductConversion().getID());
              stmt.setLong(idx++, pcfm.getSourceFM().getID());
              stmt.setLong(idx++, pcfm.getDestinationFM().getID());
              stmt.executeUpdate();
            }
            catch(SQLException e) {
              if ((e.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
             &&(e.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX))
              {
                if (stmt != null) stmt.close();
                if (stmt2 != null) stmt2.close();
                if (stmt3 != null) stmt3.close();

                throw e;
              }
            }

            // Both category branches of stmt2 take the same five parameters here, so no category
            // test is needed when binding, only for stmt3.
            try {
              int idx = 1;
              stmt2.clearParameters();
              stmt2.setLong(idx++, newDestinationFMId); // Set the new destination!!!!
              stmt2.setLong(idx++, trans.getSysUserID());
              stmt2.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
              stmt2.setLong(idx++, oldDestinationFMId);  // old destination id
              stmt2.setLong(idx++, pcfm.getProductConversion().getID());
              stmt2.executeUpdate();
            }
            catch(SQLException e) {
              if ((e.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
             &&(e.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX))
              {
                if (stmt != null) stmt.close();
                if (stmt2 != null) stmt2.close();
                if (stmt3 != null) stmt3.close();
       
                throw e;
              }
            }

            if (productConversion.getProductCategory() != 0) {
              try {
                int idx = 1;
                stmt3.clearParameters();
                stmt3.setLong(idx++, newDestinationFMId); // Set the new destination!!!!
                stmt3.setLong(idx++, trans.getSysUserID());
                stmt3.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                stmt3.setLong(idx++, oldDestinationFMId);  // old destination id
                stmt3.setLong(idx++, pcfm.getProductConversion().getID());
                stmt3.executeUpdate();
              }
              catch(SQLException e) {
                if ((e.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
               &&(e.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX))
                {
                  if (stmt != null) stmt.close();
                  if (stmt2 != null) stmt2.close();
                  if (stmt3 != null) stmt3.close();

                  throw e;
                }
              }
            }
          }
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
      finally {
        try {
          if (rs != null) rs.close();
          if (stmt != null) stmt.close();
          if (stmt2 != null) stmt2.close();
          if (stmt3 != null) stmt3.close();
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////
  public ArrayList getCollection(Transaction trans, SelectionCriteria sc)
    throws ServerArchipelException
  {
    Connection        con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ArrayList         al = null;

    try {
      // Joins the conversion with its source and destination products and their size types. Each
      // of the four description sub-selects carries one language placeholder, so those four are
      // bound before any selection criteria.
      String sqlStatement = new String(
  "  select pc.productconversion_id, " +
  "         pc.sourceproduct_id, " +
  "         pc.startdate, " +
  "         pc.status, " +
  "         pc.systemuser_id, " +
  "         pc.timestamp, " +
  "         pc.customer_link_id, " +
  "         pc.customerselection, " +
  "         pc.destinationproduct_id, " +
  "         p1.code, " + getCFsDescriptionSubSelect("p1.product_id", "product", "?") + ", " +
  "         p2.code, " + getCFsDescriptionSubSelect("p2.product_id", "product", "?") + ", " +
  "\t\t\t\t\ts1.sizetype_id, " +
  "         s1.code, " + getCFsDescriptionSubSelect("s1.sizetype_id", "sizetype", "?") + ", " +
  "         s2.sizetype_id, " +
  "         s2.code, " + getCFsDescriptionSubSelect("s2.sizetype_id", "sizetype", "?") +
  "         , pc.destinationemblemtemplate_id " +
  "         , pc.productcategory " +
  "    from productconversion pc, product p1, product p2, sizetype s1, sizetype s2 " +
  "   where p1.product_id = pc.sourceproduct_id " +
  "     and p2.product_id = pc.destinationproduct_id " +
  "     and s1.sizetype_id = p1.sizetype_id " +
  "     and s2.sizetype_id = p2.sizetype_id  "
                              );
     
      // The criteria clause is appended with AND after the fixed joins. Its bind variables
      // therefore start at position 5, after the four language ids.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
     
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;

      // Set the current language in the string
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());

      if (sqlWhere != null)
        doBindVariables(idx, stmt, sc);

      rs = stmt.executeQuery();
      long emblemTemplateId = -1;
      // The fetch size only sets the initial capacity of the list. The list grows with every row
      // read.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next())
      {
        // Columns are read in select order: nine conversion columns, then code and description for
        // each product, then id, code and description for each size type, then emblem template and
        // category.
        int index = 1;
        ProductConversion productconversion = new ProductConversion(rs.getLong(index++));
        productconversion.setSourceProduct(new Product(rs.getLong(index++)));
        productconversion.setStartDate(rs.getDate(index++));
        productconversion.setStatus(rs.getInt(index++));
        productconversion.setSystemUserID(rs.getLong(index++));
        productconversion.setTimestamp(rs.getTimestamp(index++));
        productconversion.setCustomer(new Customer(rs.getLong(index++)));
        productconversion.setCustomerSelection(rs.getInt(index++));
        productconversion.setDestinationProduct(new Product(rs.getLong(index++)));
                                
        productconversion.getSourceProduct().setCode(rs.getString(index++));
        productconversion.getSourceProduct().addDescription(
                                             new DescriptionObject('U', 
                                             getSession().getCurrentLanguage(), 
                                             rs.getString(index++)));

        productconversion.getDestinationProduct().setCode(rs.getString(index++));
        productconversion.getDestinationProduct().addDescription(
                                             new DescriptionObject('U', 
                                             getSession().getCurrentLanguage(), 
                                             rs.getString(index++)));

        SizeType st = new SizeType(rs.getLong(index++));
        st.setCode(rs.getString(index++));
        st.addDescription(new DescriptionObject('U', 
                                             getSession().getCurrentLanguage(), 
                                             rs.getString(index++)));
        productconversion.getSourceProduct().setSizeType(st);
        
        st = new SizeType(rs.getLong(index++));
        st.setCode(rs.getString(index++));
        st.addDescription(new DescriptionObject('U', 
                                             getSession().getCurrentLanguage(), 
                                             rs.getString(index++)));
        productconversion.getDestinationProduct().setSizeType(st);
        
        emblemTemplateId = rs.getLong(index++);
        // wasNull separates a NULL emblem template from id 0. When the column is NULL the object's
        // template is left unset instead of pointing to id 0.
        if (!rs.wasNull()) {
          productconversion.setDestinationEmblemTemplate(new EmblemTemplate(emblemTemplateId));
        }

        productconversion.setProductCategory(rs.getInt(index++));

        al.add(productconversion);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return al;
  }

  /////////////////////////////////////////////////////////////////////////
  // Fills the destination product and start date of the given product conversions,
  // keyed by their id
  public ArrayList loadInfoForAllProdConversions(Transaction trans, HashMap allProdConv)
    throws ServerArchipelException
  {
    Connection        con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ArrayList         al = null;

    try {
      // The IN list gets one placeholder per map entry. The ids are bound in the map's value
      // iteration order, which is not important because rows are matched back by id.
      String sqlStatement = new String(
  "  select pc.productconversion_id, " +
  "					prod_dest.product_id, " +
  "					prod_dest.code, " +
  "					pc.startdate " +
  "     from productconversion pc, product prod_dest " +
  "    where prod_dest.product_id = pc.destinationproduct_id " +
  "      and pc.productconversion_id in (" + getParams(allProdConv.size()) + ")"
                                      );
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;

      Iterator it = allProdConv.values().iterator();
      while(it.hasNext()) {
        ProductConversion pc = (ProductConversion) it.next();
        stmt.setLong(idx++, pc.getID());
      }

      rs = stmt.executeQuery();
      // The returned list is created but never filled. The results are written into the
      // ProductConversion objects held in the map.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next())
      {
        int index = 1;
        // The map must be keyed by Long conversion ids: the long from the result set is boxed to
        // Long for the lookup. An id missing from the map gives null and a NullPointerException on
        // the next line.
        ProductConversion pc = (ProductConversion) allProdConv.get(rs.getLong(index++));

        pc.setDestinationProduct(new Product(rs.getLong(index++)));
        pc.getDestinationProduct().setCode(rs.getString(index++));
        pc.setStartDate(rs.getDate(index++));

        // Each conversion found gets empty size and finishing-method lists, replacing whatever
        // lists it held before.
        pc.setAllProductConversionSizes(new ArrayList());
        pc.setAllProductConversionFMs(new ArrayList());
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return al;
  }
    
  ////////////////////////////////////////////////////////////////
  public String getDBColumnByProperty(String property)
  {
    // Maps criteria property names to columns under the PC alias used in getCollection. Matching
    // is case-sensitive, and an unknown name throws IllegalArgumentException.
    if (property.equals("STATUS"))
      return "PC.STATUS";
    else if (property.equals("CUSTOMERLINK"))
      return "PC.CUSTOMER_LINK_ID";
    else if (property.equals("CUSTOMERSELECTION"))
      return "PC.CUSTOMERSELECTION";
    else
      throw new IllegalArgumentException("Wrong property : "+property);
  }

  /////////////////////////////////////////////////////////////////////////
  public void loadInfo(Connection conn, PreparedStatement stmt, ProductConversion po)
    throws Exception
  {
    ProductConversion productconversion = po;

    ResultSet rs = null;
    try {
      int index = 1;
      // index is shared between binding and reading. After the id is bound to placeholder 1, index
      // is 2, so reading starts at column 2 and skips PRODUCTCONVERSION_ID in the single-row
      // select.
      stmt.setLong(index++, productconversion.getID());
      rs = stmt.executeQuery();

      // A missing row is reported as an SQLException carrying the NO_DATA_FOUND vendor code rather
      // than as an empty object.
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

      productconversion.setSourceProduct(new Product(rs.getLong(index++)));
      productconversion.setStartDate(rs.getDate(index++));
      productconversion.setStatus(rs.getInt(index++));
      productconversion.setSystemUserID(rs.getLong(index++));
      productconversion.setTimestamp(rs.getTimestamp(index++));
      productconversion.setCustomer(new Customer(rs.getLong(index++)));
      productconversion.setCustomerSelection(rs.getInt(index++));
      productconversion.setDestinationProduct(new Product(rs.getLong(index++)));
      long emblemTemplateId = rs.getLong(index++);
      if (!rs.wasNull()) {
        productconversion.setDestinationEmblemTemplate(new EmblemTemplate(emblemTemplateId));
      }
      else {
        // Here a NULL template clears any template already set, unlike getCollection, which leaves
        // it untouched on a fresh object.
        productconversion.setDestinationEmblemTemplate(null);
      }
      productconversion.setProductCategory(rs.getInt(index++));
    }
    finally {
      if (rs != null) rs.close();
    }
  }

  /**
   * Fills a conversion whose header is already loaded. It loads the four child collections by id,
   * then fully loads the source and destination products and the emblem template when they are
   * present. The wearer-inventory and CPL loaders receive the whole conversion rather than only
   * its id.
   */
  public void loadDetails(Transaction trans, ProductConversion po)
    throws ServerArchipelException
  {
    ProductConversion productConversion = po;

     // Load the conversions for SIZES
     productConversion.setAllProductConversionSizes(
         pdProductConversionSize.loadAll(trans, productConversion.getID()));

     // Load the conversions for FINISHING METHODS
     productConversion.setAllProductConversionFMs(
         pdProductConversionFM.loadAll(trans, productConversion.getID()));

     // Load the conversions for WEARERINVENTORIES
     productConversion.setAllProductConversionWearerInventories(
         pdProductConvWrInventory.loadAllIncludingWearerDetails(trans, productConversion));

     // Load the conversions for DISTRIBPOINTS (cpls)
     productConversion.setAllProductConversionCPLs(
         pdProductConversionCPL.loadAllForPCCPLGrid(trans, productConversion));

    // Load the source product of the conversion with all its dependent objects
    if (productConversion.getSourceProduct() != null)
      pdProduct.load(trans, productConversion.getSourceProduct());

    // Load the destination product of the conversion with all its dependent objects
    if (productConversion.getDestinationProduct() != null)
      pdProduct.load(trans, productConversion.getDestinationProduct());
    
    // Load the destination emblem template of the conversion
    if (productConversion.getDestinationEmblemTemplate() != null)
      pdEmblemTemplate.loadInfo(trans, productConversion.getDestinationEmblemTemplate());
  }
        
  /////////////////////////////////////////////////////////////////////////
  public long createOrStore(Connection        conn, 
                       PreparedStatement stmt, 
                       PersistentObject  po,
                       long              sysUserID,
                       boolean           createOperation)
    throws Exception
  {
    // Shared by create and store. On create, the id comes from the table's next-id helper, is set
    // on the object and is bound first, so values go to placeholders 1 to 11. On store, values go
    // to 1 to 10 and the id goes to the WHERE placeholder, 11.
    long id = 0;
    int  index = 1;
    ProductConversion productconversion = (ProductConversion)  po;

    /////////////////////////////////
    // PRODUCTCONVERSION #1
    /////////////////////////////////
    if (createOperation)
    {
      try {
        id = getTableNextID(conn, "PRODUCTCONVERSION");
      } 
      catch (Exception ex){
        // Any failure to obtain the next id is reported as an SQLException with the localized
        // message text from the resource bundle.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      // Setting the id on the object before the insert is what lets the after-create hook pass it
      // to the child delegates.
      productconversion.setID(id);
      stmt.setLong(1, productconversion.getID());
      index++;
    }
    // PRODUCTCONVERSION #2
    stmt.setLong(index++, productconversion.getSourceProduct().getID());
    // PRODUCTCONVERSION #3
    stmt.setDate(index++, productconversion.getStartDate());
    // PRODUCTCONVERSION #4
    stmt.setInt(index++, productconversion.getStatus());
    // PRODUCTCONVERSION #5
    stmt.setLong(index++, sysUserID);
    // PRODUCTCONVERSION #6
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // PRODUCTCONVERSION #7
    stmt.setLong(index++, productconversion.getCustomer().getID());
    // PRODUCTCONVERSION #8
    stmt.setInt(index++, productconversion.getCustomerSelection());
    // PRODUCTCONVERSION #9
    stmt.setLong(index++, productconversion.getDestinationProduct().getID());
    // PRODUCTCONVERSION #10
    if (productconversion.getDestinationEmblemTemplate() != null)
      stmt.setLong(index++, productconversion.getDestinationEmblemTemplate().getID());
    else
      stmt.setNull(index++, Types.NUMERIC);
   // PRODUCTCONVERSION #11
    stmt.setInt(index++, productconversion.getProductCategory());

    if (!createOperation)
      stmt.setLong(index++, po.getID());

    int rows = stmt.executeUpdate();

    // An update that matches no row raises NO_DATA_FOUND. A create never checks the row count.
    if (!createOperation && (rows == 0))
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    // Returns the new id on create and 0 on store.
    return id;
  }

  //////////////////////////////////////////////////////////////////////////////
  public void deleteNewConversions(Transaction trans) 
  throws ServerArchipelException
  {
    // Deletes every conversion with status 0, with no customer or product filter. Child rows are
    // not deleted here.
    Connection conn = trans.getConnection();
    PreparedStatement stmt = null;

    try {
      // Delete the rows in productconversion with status NEW (0)
      stmt = conn.prepareStatement(" delete " +
                                   "   from productconversion pc " +
                                   "  where pc.status = ? "
                                   );
      stmt.setLong(1, 0);
      stmt.executeUpdate();
      stmt.close();
    }
    catch (Exception e) {
      	 // Errors from the delete go to handleWithLogOnly rather than handle. Only a failure while
      	 // closing the statement in finally goes to handle with the session user name.
      	 ExceptionHandlerServer.handleWithLogOnly(e, "");    
    }
    finally {
      try {
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
      }
    }
  }

    
  /////////////////////////////////////////////////////////////////////////
  public long create(Connection        conn, 
                       PreparedStatement stmt, 
                       ProductConversion  po,
                       long              sysUserID)
    throws Exception
  {
  	// Typed entry point for the insert path: passes true so createOrStore assigns and binds a new
  	// id.
  	return createOrStore(conn, stmt, (PersistentObject) po, sysUserID, true);
  }

  /////////////////////////////////////////////////////////////////////////
  public void store(Connection        conn, 
                       PreparedStatement stmt, 
                       ProductConversion  po,
                       long              sysUserID)
    throws Exception
  {
  	// Typed entry point for the update path: the returned 0 is ignored because the id already
  	// exists.
  	createOrStore(conn, stmt, (PersistentObject) po, sysUserID, false);
  }

  ////////////////////////////////////////////////////////////////
  private static String getSQLSelectAll()
  {
    return
  " select "+
  " PC.PRODUCTCONVERSION_ID, "+
  " PC.SOURCEPRODUCT_ID, "+
  " PC.STARTDATE, "+
  " PC.STATUS, "+
  " PC.SYSTEMUSER_ID, "+
  " PC.TIMESTAMP, "+
  " PC.CUSTOMER_LINK_ID, "+
  " PC.CUSTOMERSELECTION, "+
  " PC.DESTINATIONPRODUCT_ID, "+
  " PC.DESTINATIONEMBLEMTEMPLATE_ID, "+
  " SPROD.CODE "+
  " from PRODUCTCONVERSION PC, PRODUCT SPROD "+
  " where PC.SOURCEPRODUCT_ID = SPROD.PRODUCT_ID " ;
  }

  ////////////////////////////////////////////////////////////////
  private static String getSQLSelectOneRecord()
  {
    // Column order matters: loadInfo reads from column 2 (SOURCEPRODUCT_ID) up to column 11
    // (PRODUCTCATEGORY).
    return
  " select "+
  " PRODUCTCONVERSION_ID, "+
  " SOURCEPRODUCT_ID, "+
  " STARTDATE, "+
  " STATUS, "+
  " SYSTEMUSER_ID, "+
  " TIMESTAMP, "+
  " CUSTOMER_LINK_ID, "+
  " CUSTOMERSELECTION, "+
  " DESTINATIONPRODUCT_ID, "+
  " DESTINATIONEMBLEMTEMPLATE_ID, "+
  " PRODUCTCATEGORY " +
  " from PRODUCTCONVERSION " +
  " where PRODUCTCONVERSION_ID = ? " ;
  }

  ////////////////////////////////////////////////////////////////
  private static String getSQLInsert()
  {
    // Eleven placeholders in column order, with the id first, matching the create binding in
    // createOrStore.
    return
  " insert into PRODUCTCONVERSION "+
  " (PRODUCTCONVERSION_ID, "+
  " SOURCEPRODUCT_ID, "+
  " STARTDATE, "+
  " STATUS, "+
  " SYSTEMUSER_ID, "+
  " TIMESTAMP, "+
  " CUSTOMER_LINK_ID, "+
  " CUSTOMERSELECTION, "+
  " DESTINATIONPRODUCT_ID, "+
  " DESTINATIONEMBLEMTEMPLATE_ID, "+
  " PRODUCTCATEGORY) "+
  " values ( "+getParams(11)+" )" ;
  }
  /////////////////////////////////////////////////////////////////
  private static String getSQLUpdate()
  {
    // Ten SET placeholders followed by the id in WHERE, matching the store binding in
    // createOrStore.
    return
  " update PRODUCTCONVERSION "+
  " set  "+
  " SOURCEPRODUCT_ID = ?, "+
  " STARTDATE = ?, "+
  " STATUS = ?, "+
  " SYSTEMUSER_ID = ?, "+
  " TIMESTAMP = ?, "+
  " CUSTOMER_LINK_ID = ?, "+
  " CUSTOMERSELECTION = ?, "+
  " DESTINATIONPRODUCT_ID = ?, "+
  " DESTINATIONEMBLEMTEMPLATE_ID = ?, "+
  " PRODUCTCATEGORY = ? " +
  " where PRODUCTCONVERSION_ID = ? " ;
  }
  /////////////////////////////////////////////////
  private static String getSQLDelete()
  {
    return " delete from PRODUCTCONVERSION where PRODUCTCONVERSION_ID = ? ";
  }

  ///////////////////////////////////////////////////////////////////////
  private static String getLockAndGetUpdateInfo()
  {
    // Locks the row and reads the user and timestamp. Oracle uses FOR UPDATE, while every other
    // server gets the updlock, holdlock and rowlock table hints in SQL Server syntax.
    if (PersistenceDelegate.isOracleServer())
      return 
  " select SYSTEMUSER_ID, TIMESTAMP " +
  " from PRODUCTCONVERSION " +
  " where PRODUCTCONVERSION_ID = ? for update ";
    else
      return 
  " select SYSTEMUSER_ID, TIMESTAMP " +
  " from PRODUCTCONVERSION with (updlock,holdlock,rowlock) " +
  " where PRODUCTCONVERSION_ID = ? ";
  }
  
  // Gets all prices of the given price type: wash and rent prices by plpc, replacement
  // and sales prices by customer, product and size
  public ArrayList getAllPrices(Transaction trans, int priceType, long plpcId, long customerId,
  		                        long productId, long sizeId)
    throws ServerArchipelException
  {
    // Returns an empty list for any price type other than 1 to 4, and also when the query fails
    // after ExceptionHandlerServer.handle returns.
    ArrayList result = new ArrayList();
    Connection        con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;

    try {
      String sqlStatement = "";
      GenericPrice gp = null;
      int idx = 1;
      new Product(productId);
      new SizeDefinition(sizeId);

      // Types 1 (wash) and 2 (rent) are read by customer product list id. Types 3 (replacement)
      // and 4 (sales) are read by customer, product and size.
      switch (priceType){
        case 1 :
          sqlStatement = new String(
  "SELECT timestamp, systemuser_id, price, startdate, pricetype FROM customerwashprice " +
  "WHERE productlistpercustomer_id = ?"
                          );

          stmt = con.prepareStatement(sqlStatement);

          idx = 1;
          stmt.setLong(idx++, plpcId);
          rs = stmt.executeQuery();
          while (rs.next()) {
            idx = 1;
            // Each price is built with id -1 and db flag 'I', and carries only the columns
            // selected. No row id is read from the table.
            gp = new CustomerWashPrice(-1);
            gp.setTimestamp(rs.getTimestamp(idx++));
            gp.setSystemUserID(rs.getLong(idx++));
            gp.setPrice(rs.getDouble(idx++));
            gp.setStartDate(rs.getDate(idx++));
            ((CustomerWashPrice)gp).setPriceType(rs.getInt(idx++));
            gp.setDbFlag('I');
            result.add(gp);
          }
  
          break;

        case 2 :
          sqlStatement = new String(
  "SELECT timestamp, systemuser_id, price, startdate, changesperweek, typeofrent, invoicefrequencynumber " +
  "FROM CUSTOMERRENTPRICE WHERE PRODUCTLISTPERCUSTOMER_ID = ?"
                          );

          stmt = con.prepareStatement(sqlStatement);

          idx = 1;
          stmt.setLong(idx++, plpcId);
          rs = stmt.executeQuery();
          while (rs.next()) {
            idx = 1;
            gp = new CustomerRentPrice(-1);
            gp.setTimestamp(rs.getTimestamp(idx++));
            gp.setSystemUserID(rs.getLong(idx++));
            gp.setPrice(rs.getDouble(idx++));
            gp.setStartDate(rs.getDate(idx++));
            ((CustomerRentPrice)gp).setChangesPerWeek(rs.getInt(idx++));
            ((CustomerRentPrice)gp).setTypeOfRent(rs.getInt(idx++));
            ((CustomerRentPrice)gp).setInvoiceFrequencyNumber(rs.getInt(idx++));
            gp.setDbFlag('I');
            result.add(gp);
          }
  
          break;
        case 3 :
          // The replacement query selects startdate first, so its read order differs from the
          // other three types. The customer id is copied from the argument because it is not
          // selected.
          sqlStatement = new String(
  "SELECT startdate, price, systemuser_id, timestamp FROM CUSTOMERREPLACEMENTPRICE " +
  "WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?"
                          );

          stmt = con.prepareStatement(sqlStatement);

          idx = 1;
          stmt.setLong(idx++, customerId);
          stmt.setLong(idx++, productId);
          stmt.setLong(idx++, sizeId);
          rs = stmt.executeQuery();
          while (rs.next()) {
            idx = 1;
            gp = new CustomerReplacementPrice(-1);
            gp.setStartDate(rs.getDate(idx++));
            gp.setPrice(rs.getDouble(idx++));
            gp.setSystemUserID(rs.getLong(idx++));
            gp.setTimestamp(rs.getTimestamp(idx++));
            ((CustomerReplacementPrice)gp).setCustomerID(customerId);
            gp.setDbFlag('I');
            result.add(gp);
          }
  
          break;

          
        case 4 :
          sqlStatement = new String(
  "SELECT timestamp, systemuser_id, price, startdate FROM CUSTOMERSALESPRICE " +
  "WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?"
                          );

          stmt = con.prepareStatement(sqlStatement);

          idx = 1;
          stmt.setLong(idx++, customerId);
          stmt.setLong(idx++, productId);
          stmt.setLong(idx++, sizeId);
          rs = stmt.executeQuery();
          while (rs.next()) {
            idx = 1;
            gp = new CustomerSalesPrice(-1);
            gp.setTimestamp(rs.getTimestamp(idx++));
            gp.setSystemUserID(rs.getLong(idx++));
            gp.setPrice(rs.getDouble(idx++));
            gp.setStartDate(rs.getDate(idx++));
            ((CustomerSalesPrice)gp).setCustomerID(customerId);
            gp.setDbFlag('I');
            result.add(gp);
          }
  
          break;
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return result;
  }

  /**
   * Check if there is a record in the price table for the specified customer id,
   * product id and size 
   **/
  public String checkCustomerPriceForProductSize(Transaction trans, String tableToCheck, long customerId,
                                                long productId, long sizeId, boolean checkToExist)
  throws ServerArchipelException
  {
    // Wraps the single table name in a one-element array and delegates to the array version.
    String[] tablesToCheck = new String[1];
    tablesToCheck[0] = tableToCheck;
    return (checkCustomerPriceForProductSize(
                trans, tablesToCheck, customerId, productId, sizeId, checkToExist));
  }

  ////////////////////////////////////////////////////////
  /**
   * Check if there is a record in the price tables for the specified customer id,
   * product id and size. Returns the first table that has a record (checkToExist) or
   * that has none (!checkToExist), otherwise null
   **/
  public String checkCustomerPriceForProductSize(Transaction trans, String[] tablesToCheck, long customerId,
                                                long productId, long sizeId, boolean checkToExist)
  throws ServerArchipelException
  {
    // A null or empty array returns null without touching the database.
    if ((tablesToCheck == null) || (tablesToCheck.length == 0))
      return null;

    String result = null;
    Connection        con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;

    try {
      String sqlStatement = "";

      // Check the tables in order
      for(int i = 0; i < tablesToCheck.length; i++) {
        // The table name is concatenated into the SQL and the id column is derived from it. For
        // example, CUSTOMERSALESPRICE gives "SELECT CUSTOMERSALESPRICE_ID FROM
        // CUSTOMERSALESPRICE", so only real table names work here.
        sqlStatement = "SELECT " + tablesToCheck[i] + "_ID FROM " + tablesToCheck[i] + 
                       " WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? ";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, customerId);
        stmt.setLong(2, productId);
        stmt.setLong(3, sizeId);
        rs = stmt.executeQuery();
  
        // rs.next() runs once per table. With checkToExist false it is called in the first test,
        // and the else-if then fails on the flag. With checkToExist true the first test
        // short-circuits and next() runs only in the else-if.
        if (!checkToExist && !rs.next()) {
          // Returning from inside try still runs finally, which closes the current result set and
          // statement.
          return (tablesToCheck[i]);
        }
        else if (checkToExist && rs.next()) {
          return (tablesToCheck[i]);
        }

        // Each table's statement is closed before the next one is prepared. The finally block
        // closes the last one again, which JDBC treats as having no effect.
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    // null means no table met the condition, or an error was handled.
    return result;
  }

  /**
   * Check if there is a record in the price table for the specified plpc
   **/
  public String checkCustomerPriceForPlpc(Transaction trans, String tableToCheck, long plpcId, 
                                                boolean checkToExist)
  throws ServerArchipelException
  {
    // One-table form of the plpc check, delegating to the array version.
    String[] tablesToCheck = new String[1];
    tablesToCheck[0] = tableToCheck;
    return (checkCustomerPriceForPlpc(trans, tablesToCheck, plpcId, checkToExist));
  }

  ////////////////////////////////////////////////////////
  /**
   * Check if there is a record in the price tables for the specified plpc. Returns the
   * first table that has a record (checkToExist) or that has none (!checkToExist),
   * otherwise null
   **/
  public String checkCustomerPriceForPlpc(Transaction trans, String[] tablesToCheck, long plpcId, 
                                                boolean checkToExist)
  throws ServerArchipelException
  {
    if ((tablesToCheck == null) || (tablesToCheck.length == 0))
      return null;

    String result = null;
    Connection        con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;

    try {
      String sqlStatement = "";

      // Check the tables in order
      for(int i = 0; i < tablesToCheck.length; i++) {
        // The plpc id column is the same in every table. Only the table name is concatenated, so
        // each table checked must have a PRODUCTLISTPERCUSTOMER_ID column.
        sqlStatement = "SELECT PRODUCTLISTPERCUSTOMER_ID FROM " + tablesToCheck[i] + 
                       " WHERE PRODUCTLISTPERCUSTOMER_ID = ? ";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, plpcId);
        rs = stmt.executeQuery();
  
        // Same single next() per table as the product-size check. The first table with no row
        // (checkToExist false) or with a row (checkToExist true) is returned.
        if (!checkToExist && !rs.next()) {
          return (tablesToCheck[i]);
        }
        else if (checkToExist && rs.next()) {
          return (tablesToCheck[i]);
        }

        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return result;
  }

  //////////////////////////////////////////////////////////////////////////////
  /**
   * Redirects the destinations of the old phase out product conversion to those of
   * the new phase out product conversion
   */
  public void updatePhaseOutProductConversion(Transaction trans, 
                                              long oldPhaseOutProductConversionId,
                                              long newPhaseOutProductConversionId)
  throws ServerArchipelException
  {
    // Runs seven updates in a fixed order, each moving a mapping of the old conversion one step
    // through the new conversion. The wearer-inventory and CPL copies must run before their
    // phase-out link tables are rewritten, because they join through the links as they were before
    // the change.
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;

    try {
      String sqlStatement = "";
      int rowsUpdated = 0;
      int idx = 1;

      // --------------------------------------------------------------------
      // First the productconversionline table. Map the destination plpcs of the old
      // productconversion through the new productconversion
      sqlStatement = new String(
  "UPDATE productconversionline pcl2 \n" + 
  "SET pcl2.destinationplpc_id = (SELECT pcl.destinationplpc_id \n" + 
  "                               FROM productconversionline pcl \n" + 
  "                               WHERE pcl.productconversion_id = ? \n" + 
  "                                     AND pcl.sourceplpc_id = pcl2.destinationplpc_id) \n" + 
  "WHERE pcl2.productconversion_id = ?"
                          );
     
      // For each line of the old conversion, the destination plpc becomes the destination of the
      // new conversion's line whose source is that plpc. For example, old A->B with new B->C gives
      // A->C.
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      // The new conversion id fills the subquery and the old one fills the outer WHERE. The first
      // three updates have no EXISTS filter, so a row with no match in the new conversion receives
      // NULL from the scalar subquery.
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, oldPhaseOutProductConversionId);
      rowsUpdated = stmt.executeUpdate();

      // --------------------------------------------------------------------
      // Now the productconversionsize table. Map the destination sizes of the old
      // productconversion through the new productconversion
      if (stmt != null) stmt.close();
      sqlStatement = new String(
  "UPDATE productconversionsize pcs2 \n" + 
  "SET pcs2.destinationsizedefinition_id = (SELECT pcs.destinationsizedefinition_id \n" + 
  "                                         FROM productconversionsize pcs \n" + 
  "                                         WHERE pcs.productconversion_id = ? \n" + 
  "                                               AND pcs.sourcesizedefinition_id = pcs2.destinationsizedefinition_id) \n" + 
  "WHERE pcs2.productconversion_id = ?"
                          );
     
      // Same chaining for sizes. For example, old 10->20 with new 20->30 becomes 10->30.
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, oldPhaseOutProductConversionId);
      rowsUpdated = stmt.executeUpdate();

      // --------------------------------------------------------------------
      // Now the productconversionfm table. Map the destination finishing methods of the old
      // productconversion through the new productconversion
      if (stmt != null) stmt.close();
      sqlStatement = new String(
  "UPDATE productconversionFM pcfm2 \n" + 
  "SET pcfm2.destinationfinmethod_id = (SELECT pcfm.destinationfinmethod_id \n" + 
  "                                         FROM productconversionFM pcfm \n" + 
  "                                         WHERE pcfm.productconversion_id = ? \n" + 
  "                                               AND pcfm.sourcefinmethod_id = pcfm2.destinationfinmethod_id) \n" + 
  "WHERE pcfm2.productconversion_id = ?"
                          );
     
      // Same chaining for finishing methods, using the destinationfinmethod_id and
      // sourcefinmethod_id columns.
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, oldPhaseOutProductConversionId);
      rowsUpdated = stmt.executeUpdate();

      // --------------------------------------------------------------------
      // Now the productconvwrinventory table. Copy the destination size and emblem template
      // from the matching rows of the new productconversion
      if (stmt != null) stmt.close();
      sqlStatement = new String(
  "UPDATE productconvwrinventory pcwi2 \n" + 
  "SET pcwi2.destinationwisizedefinition_id = (SELECT pcwi.destinationwisizedefinition_id \n" + 
  "                                            FROM productconvwrinventory pcwi, phaseoutwearerinventory po \n" + 
  "                                            WHERE pcwi.productconversion_id = ? \n" + 
  "                                                  AND pcwi.wearerinventory_id = po.phaseinwearerinventory_id \n" + 
  "                                                  AND po.phaseoutwearerinventory_id = pcwi2.wearerinventory_id) \n" + 
  "    , pcwi2.destinationwiemblemtemplate_id = (SELECT pcwi.destinationwiemblemtemplate_id \n" + 
  "                                              FROM productconvwrinventory pcwi, phaseoutwearerinventory po \n" + 
  "                                              WHERE pcwi.productconversion_id = ? \n" + 
  "                                                    AND pcwi.wearerinventory_id = po.phaseinwearerinventory_id \n" + 
  "                                                    AND po.phaseoutwearerinventory_id = pcwi2.wearerinventory_id) \n" + 
  "WHERE pcwi2.productconversion_id = ? \n" +
  "      AND EXISTS (SELECT pcwi.destinationwisizedefinition_id \n" + 
  "                  FROM productconvwrinventory pcwi, phaseoutwearerinventory po \n" + 
  "                  WHERE pcwi.productconversion_id = ?\n" + 
  "                        AND pcwi.wearerinventory_id = po.phaseinwearerinventory_id \n" + 
  "                        AND po.phaseoutwearerinventory_id = pcwi2.wearerinventory_id) "
                          );
     
      // Bind order new, new, old, new matches the two SET subqueries, the outer WHERE and the
      // EXISTS. The EXISTS leaves rows without a match in the new conversion unchanged.
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, oldPhaseOutProductConversionId);
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      rowsUpdated = stmt.executeUpdate();

      // --------------------------------------------------------------------
      // Now the phaseoutwearerinventory table. Link the phase out wearer inventories of the
      // old productconversion to the final phase in wearer inventories
      if (stmt != null) stmt.close();
      sqlStatement = new String(
  "UPDATE phaseoutwearerinventory po2 \n" + 
  "SET po2.phaseinwearerinventory_id = (SELECT po.phaseinwearerinventory_id \n" + 
  "                                     FROM phaseoutwearerinventory po \n" + 
  "                                     WHERE po.phaseoutwearerinventory_id = po2.phaseinwearerinventory_id) \n" + 
  "WHERE po2.phaseoutwearerinventory_id IN (SELECT pcwi2.wearerinventory_id \n" + 
  "                                         FROM productconvwrinventory pcwi2 \n" + 
  "                                         WHERE pcwi2.productconversion_id = ?) \n" +
  "      AND EXISTS (SELECT po.phaseinwearerinventory_id FROM phaseoutwearerinventory po \n" + 
  "                  WHERE po.phaseoutwearerinventory_id = po2.phaseinwearerinventory_id) "
                          );
     
      // Moves each phase-out link one step. If old inventory X points to phase-in Y and Y is
      // itself phased out to Z, X now points to Z. Links where Y has no further phase-in stay as
      // they are.
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, oldPhaseOutProductConversionId);
      rowsUpdated = stmt.executeUpdate();

      // --------------------------------------------------------------------
      // Now the productconversioncpl table. Copy the new rental quantity and remark
      // from the matching rows of the new productconversion
      if (stmt != null) stmt.close();
      sqlStatement = new String(
  "UPDATE productconversioncpl pccpl2 \n" + 
  "SET pccpl2.newrentalquantity = (SELECT pccpl.newrentalquantity \n" + 
  "                                  FROM productconversioncpl pccpl, phaseoutcpl po \n" + 
  "                                 WHERE pccpl.productconversion_id = ? \n" + 
  "                                   AND pccpl.productlistperdistribpoint_id = po.phaseinpldp_id \n" + 
  "                                   AND po.phaseoutpldp_id = pccpl2.productlistperdistribpoint_id) \n" + 
  "   , pccpl2.remark = (SELECT pccpl.remark \n" +
  "                        FROM productconversioncpl pccpl, phaseoutcpl po \n" +
  "                       WHERE pccpl.productconversion_id = ? \n" +
  "                         AND pccpl.productlistperdistribpoint_id = po.phaseinpldp_id \n" +
  "                         AND po.phaseoutpldp_id = pccpl2.productlistperdistribpoint_id) \n" +
  "WHERE pccpl2.productconversion_id = ? \n" +
  "      AND EXISTS (SELECT 1 \n" + 
  "                    FROM productconversioncpl pccpl, phaseoutcpl po \n" + 
  "                   WHERE pccpl.productconversion_id = ?\n" + 
  "                     AND pccpl.productlistperdistribpoint_id = po.phaseinpldp_id \n" + 
  "                     AND po.phaseoutpldp_id = pccpl2.productlistperdistribpoint_id) "
                          );
     
      // Copies new rental quantity and remark from the new conversion's CPL row reached through
      // phaseoutcpl. Bind order is the same as in the wearer-inventory copy.
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, oldPhaseOutProductConversionId);
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      rowsUpdated = stmt.executeUpdate();

      // --------------------------------------------------------------------
      // Now the phaseoutcpl table. Link the phase in pldps of the old productconversion
      // to the final phase in pldps
      if (stmt != null) stmt.close();
      // Rows are picked where the phase-out pldp is one of the old conversion's CPL entries. Each
      // such link is then moved one step along, and rows without a further link are left as they
      // are.
      sqlStatement = new String(
  "UPDATE phaseoutcpl po2 \n" + 
  "SET po2.phaseinpldp_id = (SELECT po.phaseinpldp_id \n" + 
  "                            FROM phaseoutcpl po \n" + 
  "                           WHERE po.phaseoutpldp_id = po2.phaseinpldp_id) \n" + 
  "WHERE po2.phaseoutpldp_id IN (SELECT pccpl2.productlistperdistribpoint_id \n" + 
  "                               FROM productconversioncpl pccpl2 \n" + 
  "                              WHERE pccpl2.productconversion_id = ?) \n" +
  "      AND EXISTS (SELECT po.phaseinpldp_id FROM phaseoutcpl po \n" + 
  "                  WHERE po.phaseoutpldp_id = po2.phaseinpldp_id) "
                          );
     
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, oldPhaseOutProductConversionId);
      rowsUpdated = stmt.executeUpdate();

      // --------------------------------------------------------------------
      // Now the productconversion table. Update the destination product and the emblem template
      // of the OLD phase out product conversion with the new ones
      if (stmt != null) stmt.close();
      sqlStatement = new String(
  "UPDATE productconversion pc2 \n" + 
  "SET pc2.destinationproduct_id = (SELECT pc.destinationproduct_id FROM productconversion pc WHERE pc.productconversion_id = ?) \n" + 
  "    , pc2.destinationemblemtemplate_id = (SELECT pc.destinationemblemtemplate_id FROM productconversion pc WHERE pc.productconversion_id = ?) \n" + 
  "WHERE pc2.productconversion_id = ? "
                          );
     
      // Runs last, after all child rows have been remapped, and copies the destination product and
      // emblem template of the new conversion onto the old one.
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, newPhaseOutProductConversionId);
      stmt.setLong(idx++, oldPhaseOutProductConversionId);
      rowsUpdated = stmt.executeUpdate();
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Get the id of the product conversion of the customer whose destination product is
   * the given product, or -1 if there is none
   */
  public long getPhaseOutProductConversion(Transaction trans, long customerId, long sourceProductId)
  throws ServerArchipelException
  {
    long ret = -1;
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;

    try {
      // The argument named sourceProductId is compared with destinationproduct_id, so this finds
      // the customer's conversion that converts into that product.
      String sqlStatement = "SELECT pc2.productconversion_id FROM productconversion pc2 " + 
  "WHERE pc2.customer_link_id = ? AND pc2.destinationproduct_id = ?";
                          
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerId);
      stmt.setLong(idx++, sourceProductId);
      rs = stmt.executeQuery();
      // With no ORDER BY, when several conversions match, the one returned is whichever row the
      // database yields first.
      if (rs.next()) {
        ret = rs.getLong(1);
      }
    }
    catch (Exception e) {
      ret = -1;
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return ret;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Get the ProductConversion between a source and a destination product.
   */
  public List<ProductConversion> getProductConversion(Transaction trans, long customerId,
      long sourceProductId, long destinationProductId) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    List<ProductConversion> result = new ArrayList<ProductConversion>();
    try {
      // Filters whose id is not greater than 0 are left out, and the bind calls below check the
      // same conditions so placeholders and values stay aligned.
      String sqlStatement = "select PC.PRODUCTCONVERSION_ID from PRODUCTCONVERSION PC" +
                            " where PC.CUSTOMER_LINK_ID = ?" +
                            (sourceProductId > 0 ? " and pc.SOURCEPRODUCT_ID = ?" : "")+
                            (destinationProductId > 0 ? " and pc.DESTINATIONPRODUCT_ID = ?" : "");
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong( idx++, customerId);
      if (sourceProductId > 0)
          stmt.setLong( idx++, sourceProductId);
      if (destinationProductId > 0)
          stmt.setLong( idx++, destinationProductId);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        ProductConversion pc = new ProductConversion(rs.getLong(1));
        // Each matching id gets its own load call, so a long result list means one extra round of
        // loading per conversion.
        load(pc);
        result.add(pc);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception sqle) {
        ExceptionHandlerServer.handle(sqle);
      }
    }
    return result;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Get the active ProductConversion between a source and a destination product for a
   * phased out wearer inventory and its sizes.
   */
  public List<ProductConversion> getProductConversion(Transaction trans, long customerId,
    long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId,
    long wearerInvId) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    List<ProductConversion> result = new ArrayList<ProductConversion>();
    try {
      // Requires status 1 and a phase-out link from the given wearer inventory (source product and
      // size) to a phase-in inventory with the destination product and size. DISTINCT keeps one id
      // per conversion.
      String sqlStatement = "select distinct pc.productconversion_id\n"+
        "  from PRODUCTCONVERSION       PC,\n"+
        "       sizedefinition          s,\n"+
        "       wearerinventory         wi,\n"+
        "       PhaseOutWearerInventory pco,\n"+
        "       wearerinventory         wphasein\n"+
        " where PC.CUSTOMER_LINK_ID = ? and\n"+
        "  pc.SOURCEPRODUCT_ID = ? and\n"+
        "  pc.DESTINATIONPRODUCT_ID = ? and\n"+
        "  pc.sourceproduct_id = wi.product_id and\n"+
        "  pc.destinationproduct_id = wphasein.product_id and\n"+
        "  pco.phaseinwearerinventory_id=wphasein.wearerinventory_id and\n"+
        "  pco.phaseoutwearerinventory_id=wi.wearerinventory_id and \n"+
        "  pc.status = ? and\n"+
        "  wi.sizedefinition_id = ? and\n"+
        "  wphasein.sizedefinition_id = ? and\n"+
        "  wi.wearerinventory_id = ?";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong( idx++, customerId);
      stmt.setLong( idx++, sourceProductId);
      stmt.setLong( idx++, destinationProductId);
      stmt.setInt( idx++, 1);
      stmt.setLong( idx++, sourceSizeDefId);
      stmt.setLong( idx++, destinationSizeDefId);
      stmt.setLong( idx++, wearerInvId);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        ProductConversion pc = new ProductConversion(rs.getLong(1));
        load(pc);
        result.add(pc);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception sqle) {
        ExceptionHandlerServer.handle(sqle);
      }
    }
    return result;
  }

  public boolean existsProductConversion(Transaction trans, long customerId,
                                      long sourceProductId, long destinationProductId)
  throws ServerArchipelException
  {
    try
    {
      // The lookup already handles its own SQL errors and returns an empty list, so false covers
      // both "none found" and a handled failure.
      List<ProductConversion> l = getProductConversion(trans, customerId,sourceProductId, destinationProductId);
      return !l.isEmpty();
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return false;
    }
  }

  public boolean existsProductConversion(Transaction trans, long customerId,
      long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId,
      long wearerInvId)
  throws ServerArchipelException
  {
    try
    {
      List<ProductConversion> l = getProductConversion(trans, customerId,
          sourceProductId, destinationProductId, sourceSizeDefId, destinationSizeDefId, wearerInvId);
      return !l.isEmpty();
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return false;
    }
  }

  // Helper function to generate the string to fetch information about a product conversion
  // for a wearer inventory. The input wearerInventoryID is placed at the end of the query and
  // should be a String, either a literal or a bind variable
  public static String getSqlProdConvForWearerInventory(String wearerInventoryID)
  {
      // Returns a FROM/WHERE fragment that starts at FROM. It holds one placeholder for the
      // size-star id, and the wearer inventory id is appended as text, so passing "?" adds a
      // second placeholder that comes after the size star.
      return "FROM WEARER W, WEAREREMPLOYMENT WE, WEARERINVENTORY WI, PRODUCTLISTPERCUSTOMER PLPC, " +
             "PRODUCTCONVERSIONLINE PCL, PRODUCTCONVERSION PC, PRODUCT P " +
             "WHERE WE.WEARER_ID = W.WEARER_ID AND " +
             " WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID AND " + 
             "PLPC.CUSTOMER_ID = W.CUSTOMER_ID AND " +
             "PLPC.PRODUCT_ID = WI.PRODUCT_ID AND " +
             "(PLPC.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID OR PLPC.SIZEDEFINITION_ID = ?) AND " +
             " PLPC.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID AND " +
             "PCL.SOURCEPLPC_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID AND " +
             "PC.PRODUCTCONVERSION_ID = PCL.PRODUCTCONVERSION_ID AND " +
             "PC.DESTINATIONPRODUCT_ID = P.PRODUCT_ID AND WI.WEARERINVENTORY_ID = "+ wearerInventoryID + " ";
  }

  public static String getSqlDESTINATIONProdConvForWearerInventory(String wearerInventoryID)
  {
      // Differs from the source variant only by joining the conversion line on its destination
      // plpc instead of its source plpc.
      return "FROM WEARER W, WEAREREMPLOYMENT WE, WEARERINVENTORY WI, PRODUCTLISTPERCUSTOMER PLPC, " +
             "PRODUCTCONVERSIONLINE PCL, PRODUCTCONVERSION PC, PRODUCT P " +
             "WHERE WE.WEARER_ID = W.WEARER_ID AND " +
             " WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID AND " + 
             "PLPC.CUSTOMER_ID = W.CUSTOMER_ID AND " +
             "PLPC.PRODUCT_ID = WI.PRODUCT_ID AND " +
             "(PLPC.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID OR PLPC.SIZEDEFINITION_ID = ?) AND " +
             " PLPC.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID AND " +
             "PCL.DESTINATIONPLPC_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID AND " +
             "PC.PRODUCTCONVERSION_ID = PCL.PRODUCTCONVERSION_ID AND " +
             "PC.DESTINATIONPRODUCT_ID = P.PRODUCT_ID AND WI.WEARERINVENTORY_ID = "+ wearerInventoryID + " ";
  }

  public ProductConversion getProductConversionForWearerInventory(Transaction trans, long wearerInventoryID, long sizestarID)
  throws ServerArchipelException
  {
    // Defaults to the source-side match.
    return getProductConversionForWearerInventory(trans, wearerInventoryID, sizestarID, false);
  }
  public ProductConversion getProductConversionForWearerInventory(Transaction trans, long wearerInventoryID, long sizestarID, boolean destination)
  throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ProductConversion productConversion = null;
    String sqlStatement = null;

    try
    {
      // Only destination product id, product code and start date are selected. The returned
      // conversion has no id, and only the first matching row is used.
      sqlStatement = "SELECT PC.DESTINATIONPRODUCT_ID, P.CODE, PC.STARTDATE " + (destination ? 
                     getSqlDESTINATIONProdConvForWearerInventory("?") :
                     getSqlProdConvForWearerInventory("?"));

      stmt = con.prepareStatement(sqlStatement);
      // Placeholder 1 is the size-star id inside the fragment and placeholder 2 is the wearer
      // inventory id that the fragment ends with.
      stmt.setLong(1, sizestarID);
      stmt.setLong(2, wearerInventoryID);

      rs = stmt.executeQuery();
      if (rs.next())
      {
        productConversion = new ProductConversion();
        long id = rs.getLong(1);
        productConversion.setDestinationProduct(new Product(id));
        productConversion.getDestinationProduct().setCode(rs.getString(2));
        productConversion.setStartDate(rs.getDate(3));
      }

    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      productConversion = null;
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return productConversion;
  }

  ////////////////////////////////////////////////////////////////
  /**
   * Get the number of ProductConversions (with a status other than deleted) of 
   * ProductListPerCustomer
   */
  public int getNumberOfDependentRecords(Transaction trans, ProductListPerCustomer plpc)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;

    try{
      Connection con = trans.getConnection();
      // Counts lines where the plpc is source or destination and the conversion status is not 2. A
      // line with the plpc on both sides counts once.
      String sqlStatement =
  "  select count(1) " +
  "    from productconversionline pcl, productconversion pc " +
  "   where (pcl.sourceplpc_id = ? or pcl.destinationplpc_id = ?) " +
  "     and pc.productconversion_id = pcl.productconversion_id " +
  "     and pc.status <> ? ";
      stmt = con.prepareStatement(sqlStatement);
      int bindNo = 1;
      stmt.setLong(bindNo++, plpc.getID());
      stmt.setLong(bindNo++, plpc.getID());
      stmt.setInt(bindNo++, 2);
      rs = stmt.executeQuery();

      if (rs.next()){// should always be true
        return rs.getInt(1);
      }
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    // Reached only when no row came back or an error was handled, so 0 also stands for a handled
    // failure.
    return 0;
  }

  //Exist ProductConversion for Source Product or not
  public boolean checkProductConversionForMoveWearerEmployment(Transaction trans, 
    long customerID, long wearerEmploymentID)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    boolean ret = false;

    try{
      Connection con = trans.getConnection();
      // True when the customer link has a status-1 conversion whose source product appears among
      // the wearer inventories of the given employment.
      String sqlStatement =
  "  select  count(*) " +
  "    from productconversion pc " +
  "   where   " +
  "   pc.customer_link_id = ? " +
  "   and exists ( " +
  "        select 1 " +
  "          from wearerinventory wi, weareremployment we " +
  "         where wi.weareremployment_id = we.weareremployment_id " +
  "           and we.weareremployment_id = ? " +
  "           and wi.product_id = pc.sourceproduct_id " +
  "        ) " +
  "    and pc.status = ? ";
      stmt = con.prepareStatement(sqlStatement);
      int bindNo = 1;
      stmt.setLong(bindNo++, customerID);
      stmt.setLong(bindNo++, wearerEmploymentID);
      stmt.setInt(bindNo++, 1);
      rs = stmt.executeQuery();

      if (rs.next()){// should always be true
        ret = (rs.getInt(1) > 0 );
      }
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return ret;
  }

  public DTOProductConversion getProductConversionDTO(Transaction trans, long customerID, long productID,
                                                      boolean addMode, long distributionPointId)
    throws ServerArchipelException
  {
    DTOProductConversion dtopc = null;

    // Outside add mode, type 1 (start date on or before today) is tried first and type 2 (start
    // date after today) is the fallback. Add mode queries type 2 only.
    if (!addMode) // first try the conversions that have already started
    {
        dtopc = getProductConversionDTO(trans, customerID, productID, addMode, 1, distributionPointId);
        if (dtopc != null)
            return dtopc;
    }
    dtopc = getProductConversionDTO(trans, customerID, productID, addMode, 2, distributionPointId);

    return dtopc;
  }

  public DTOProductConversion getProductConversionDTO(Transaction trans, long customerID, long productID,
                                                      boolean addMode, int type, long distributionPointId)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    DTOProductConversion dtopc = null;
    long languageID = getSession().getCurrentLanguage().getID();
    // Type 2 and add mode look for a future start date. Only non-add type 1 looks for one already
    // reached.
    String startDateCondition =  " pc.startdate > ? ";
    if (!addMode && (type == 1))
    {
      startDateCondition =  " pc.startdate <= ? ";
    }
    try
    {
      Connection        con = trans.getConnection();

      // The two language placeholders in the description sub-selects come first, so languageID is
      // bound twice. Non-add type 2 then filters on the destination product, and every other case
      // filters on the source product.
      String sqlStatement =
  "  select  prod_source.code, " +
                         getCFsDescriptionSubSelect("prod_source.product_id", "product")+" prod_source_Desc " +
  ",       prod_destination.code , " + getCFsDescriptionSubSelect("prod_destination.product_id" , "product") + " prod_destination_Desc ," +
  " pc.startdate , " +
  " pc.destinationemblemtemplate_id, et.code, et.description ," +
  " pc.productconversion_ID, prod_destination.product_id " +
  "    from productconversion pc left outer join emblemtemplate et on et.emblemtemplate_id=pc.destinationemblemtemplate_id " +
  " , product prod_source, product prod_destination " +
  "   where  "+
  (type != 1 && !addMode ? " pc.destinationproduct_id = ? " : " pc.SOURCEPRODUCT_ID = ? ") +
  "    and pc.customer_link_id = ? and "+startDateCondition+
  "    and pc.status = ? " +
  " and pc.SOURCEPRODUCT_ID = prod_source.product_id " +
  " and pc.destinationproduct_id = prod_destination.product_id " + 
  (distributionPointId > 0 ? " and exists (select 1\n" +
                             "               from productconversioncpl pccpl, productlistperdistribpoint pldp\n" +
                             "              where pccpl.productconversion_id = pc.productconversion_id\n" +
                             "                and pccpl.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id\n" +
                             "                and pldp.distributionpoint_id = ?)" : "");

      stmt = con.prepareStatement(sqlStatement);
      int bindNo = 1;
      stmt.setLong (bindNo++, languageID);
      stmt.setLong (bindNo++, languageID);
      stmt.setLong(bindNo++, productID);
      stmt.setLong(bindNo++, customerID);
      stmt.setDate(bindNo++, new Date( System.currentTimeMillis() ));
      stmt.setInt(bindNo++, 1);
      // The distribution-point placeholder exists only for ids above 0. It restricts results to
      // conversions with a CPL row at that point.
      if (distributionPointId > 0)
        stmt.setLong(bindNo++, distributionPointId);
      rs = stmt.executeQuery();

      if (rs.next()){
        dtopc = new DTOProductConversion(-1);
        dtopc.setType(type);
        // Add mode and type 1 show the destination product's code and description (columns 3 and
        // 4). Non-add type 2 matched on the destination, so it shows the source product's (columns
        // 1 and 2).
        if (addMode)
        {
          dtopc.setCode(rs.getString(3));
          dtopc.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(4));
        } else if ( type == 1 )
        {
          dtopc.setCode(rs.getString(3));
          dtopc.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(4));
        }
        else
        {
          dtopc.setCode(rs.getString(1));
          dtopc.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(2));
        }
        dtopc.setStartDate(rs.getDate(5));
        // The emblem columns come from a left outer join, so a conversion without a template gives
        // id 0 from getLong and null code and description.
        dtopc.setEmblemTemplateID(rs.getLong(6));
        dtopc.setEmblemTemplateCode(rs.getString(7));
        dtopc.setEmblemTemplateDescription(rs.getString(8));
        dtopc.setID(rs.getLong(9));
        dtopc.setProductID(rs.getLong(10));
      }
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return dtopc;
  }
  
  public ProductConversion getProductConversionWO(Transaction trans, long customerID, long productID, long workorderID)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ProductConversion pc = null;

    // A negative workorder id returns null without running the query.
    if (workorderID < 0)
      return null;

    try
    {
      Connection con = trans.getConnection();
      // Uses the workorder's request date instead of today, so only conversions with status 1 and
      // a start date on or before that date match.
      String sqlStatement = 
  " SELECT PC.productconversion_ID, PC.DestinationProduct_ID, "+ 
  " PC.DestinationEmblemTemplate_ID, pc.startDate " +
  "    from productconversion pc, workorder wo " +
  "   where  PC.SOURCEPRODUCT_ID = ? " +
  "    and pc.customer_link_id = ? "+
  "    and wo.workorder_id = ? "+
  "    and pc.status = ? "+
  " and pc.startdate <= wo.requestdate ";
      stmt = con.prepareStatement(sqlStatement);
      int bindNo = 1;
      stmt.setLong(bindNo++, productID);
      stmt.setLong(bindNo++, customerID);
      stmt.setLong(bindNo++, workorderID);
      stmt.setInt(bindNo++, 1);
      rs = stmt.executeQuery();

      if (rs.next()){
        pc = new ProductConversion(rs.getLong(1));
        pc.setDestinationProduct(new Product(rs.getLong(2)));
        long idEmblemTemplate = rs.getLong(3);
        if (!rs.wasNull())
        {
          pc.setDestinationEmblemTemplate(new EmblemTemplate(idEmblemTemplate));
        }
        pc.setStartDate(rs.getDate(4));
      }
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return pc;
  }
 
  //Get ProductConversion for move wearer employment
  public ProductConversion getProductConversionForMoveWearer(Transaction trans, long customerID, long productID, int checkDate, boolean checkSource)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ProductConversion pc = null;
    // checkDate 1 adds a future-start filter and 2 adds a started filter. Any other value leaves
    // the date unfiltered. The date is bound only when checkDate is above 0.
    String startDateCondition =  "  ";
    if (checkDate == 1)
      startDateCondition =  " and pc.startdate > ? ";
    else if (checkDate == 2)
      startDateCondition =  " and pc.startdate <= ? ";

    try
    {
      Connection con = trans.getConnection();
      // The customer is matched through the conversion's customerselection. Selection 0 links the
      // customer itself, 1 its debtor and 2 its master account. checkSource chooses whether the
      // product id is compared with the source or the destination product.
      String sqlStatement =
        "SELECT pc.productconversion_id,"+
        "       pc.destinationproduct_id,"+
        "       (select code from product where product_id = pc.destinationproduct_id) destinationproduct_code,"+
        "       pc.destinationemblemtemplate_id,"+
        "       pc.startdate "+
        " FROM productconversion pc"+
        " JOIN customer c ON "+
        "           ((pc.customerselection = 0 AND pc.customer_link_id = c.customer_id)"+
        "              OR (pc.customerselection = 1 AND pc.customer_link_id = c.debtor_id)"+
        "              OR (pc.customerselection = 2 AND pc.customer_link_id = c.masteraccount_id))"+
        " WHERE "+((checkSource)?"pc.sourceproduct_id":"pc.destinationproduct_id")+" = ?"+
        "   AND c.customer_id = ?"+
        "   AND pc.status = ?"+startDateCondition;
      stmt = con.prepareStatement(sqlStatement);
      int bindNo = 1;
      stmt.setLong(bindNo++, productID);
      stmt.setLong(bindNo++, customerID);
      stmt.setInt(bindNo++, 1);
      if (checkDate > 0) 
        stmt.setDate(bindNo++, new Date( System.currentTimeMillis() ));
      rs = stmt.executeQuery();

      if (rs.next()){
        pc = new ProductConversion(rs.getLong(1));
        pc.setDestinationProduct(new Product(rs.getLong(2)));
        pc.getDestinationProduct().setCode(rs.getString(3));
        long idEmblemTemplate = rs.getLong(4);
        if (!rs.wasNull())
        {
          pc.setDestinationEmblemTemplate(new EmblemTemplate(idEmblemTemplate));
        }
        pc.setStartDate(rs.getDate(5));
      }
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return pc;
  }

  public ProductConversionSize getProductConversionForIssue(Transaction trans, long customerID, long sourceProductID,
    long wearerInventoryID, long sourceSizeDefinitionID, int checkDate, boolean checkSource)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ProductConversion pc = null;
    ProductConversionSize pcs = null;
    String startDateCondition =  "  ";
    long languageID = getSession().getCurrentLanguage().getID();
    // The size-star id is read before the query and concatenated into the SQL as a number, so it
    // takes no placeholder.
    long sizeStarID = pdSizeDefinition.getSizeStarID(trans);

    if (checkDate == 1)
      startDateCondition =  " and pc.startdate > ? ";
    else if (checkDate == 2)
      startDateCondition =  " and pc.startdate <= ? ";

    try
    {
      Connection con = trans.getConnection();

      // The destination size comes from a coalesce of three sources. The first is the
      // wearer-inventory-specific conversion (the wri join), then the size conversion for the
      // given source size, then the size-star conversion. For example, with no wri row and no
      // exact size match, the size-star row's destination is used.
      String sqlStatement =
  " SELECT PC.productconversion_ID, PC.DestinationProduct_ID, " +
  " PC.DestinationEmblemTemplate_ID, pc.startDate, " +
  "        coalesce(wri.destsize, " +
  "                  (select pcs.destinationsizedefinition_id " +
  "                     from productconversionsize pcs " +
  "                    where pcs.productconversion_id = pc.productconversion_id " +
  "                    and ( pcs.sourcesizedefinition_id = ? ) ), " +
  "                (select pcs.destinationsizedefinition_id " +
  "                   from productconversionsize pcs " +
  "                 where pcs.productconversion_id = pc.productconversion_id " +
  "                    and ( pcs.sourcesizedefinition_id = "+sizeStarID+" ) )" +
  "), " +
  "  destprod.code, " + getCFsDescriptionSubSelect("destprod.product_id", "product")+ " destprod_Desc "+
  " ,  coalesce(wri.code, " +
  "          (select sddest.code " +
  "             from productconversionsize pcs, sizedefinition sddest " +
  "            where pcs.productconversion_id = pc.productconversion_id " +
  "            and sddest.sizedefinition_id = pcs.destinationsizedefinition_id " +
  "                    and ( pcs.sourcesizedefinition_id = ? ) ), " +
  "          (select sddest.code " +
  "             from productconversionsize pcs, sizedefinition sddest " +
  "            where pcs.productconversion_id = pc.productconversion_id " +
  "            and sddest.sizedefinition_id = pcs.destinationsizedefinition_id " +
  "                    and (pcs.sourcesizedefinition_id = "+sizeStarID+" ) ) ), "+
  " "+ getCFsDescriptionSubSelect("destsize ", "sizedefinition") + " sizedefinition_Desc " +
  ", (select wiphasein.wearerinventory_id " + 
  "    from wearerinventory wiphasein, wearerinventory wi " +
  "   where wi.wearerinventory_id = ? "+
  "     and wiphasein.product_id = PC.DestinationProduct_ID "+
  "     and wiphasein.sizedefinition_id = "+
  "         coalesce(wri.destsize, "+
  "                  (select pcs.destinationsizedefinition_id "+
  "                     from productconversionsize pcs "+
  "                    where pcs.productconversion_id = pc.productconversion_id "+
  "                    and ( pcs.sourcesizedefinition_id = ? ) ), " +
  "                (select pcs.destinationsizedefinition_id "+
  "                   from productconversionsize pcs "+
  "                 where pcs.productconversion_id = pc.productconversion_id "+
  "                    and ( pcs.sourcesizedefinition_id = "+sizeStarID+"  ) )" +
  ") "+
  "     and NVL(wiphasein.WEAREREMPLOYMENT_ID, 0) = "+
  "         NVL(wi.weareremployment_id, 0)) "+
  "  from productconversion pc "+
  "  left outer join (select wi.sizedefinition_id destsize, "+
  "                          wi.wearerinventory_id, "+
  "                          wriin.productconversion_id," +
  " 										                 sd.code "+
  "                     from ProductConvWrInventory wriin, wearerinventory wi , sizedefinition sd "+
  "                    where wriin.wearerinventory_id = wi.wearerinventory_id" +
  "                    and sd.sizedefinition_id=wi.sizedefinition_id" +
  " ) wri "+
  "    on wri.productconversion_id = pc.productconversion_id " +
  "   and wri.wearerinventory_id = ? " +
  ", product destprod" +
  "   where  pc.SOURCEPRODUCT_ID = ? "+
  "    and pc.customer_link_id = ?  " +
  " and pc.DestinationProduct_ID = destprod.product_id " +
  "    and pc.status = ? "+startDateCondition;
      stmt = con.prepareStatement(sqlStatement);
      int bindNo = 1;
      // Bind order follows the SQL text: source size, language, source size, language, wearer
      // inventory, source size (phase-in subquery), wearer inventory (wri join), product,
      // customer, status 1, then today's date when checkDate is above 0.
      stmt.setLong(bindNo++, sourceSizeDefinitionID);
      stmt.setLong(bindNo++, languageID);
      stmt.setLong(bindNo++, sourceSizeDefinitionID);
      stmt.setLong(bindNo++, languageID);
      stmt.setLong(bindNo++, wearerInventoryID);
      stmt.setLong(bindNo++, sourceSizeDefinitionID);
      stmt.setLong(bindNo++, wearerInventoryID);
      stmt.setLong(bindNo++, sourceProductID);
      stmt.setLong(bindNo++, customerID);
      stmt.setInt(bindNo++, 1);
      if (checkDate > 0)
        stmt.setDate(bindNo++, new Date( System.currentTimeMillis() ));
      rs = stmt.executeQuery();

      // Only the first row is used. All ids and codes come from the same row, so destination size,
      // code and phase-in inventory stay consistent.
      if (rs.next()){
        pc = new ProductConversion(rs.getLong(1));
        pc.setDestinationProduct(new Product(rs.getLong(2)));
        long idEmblemTemplate = rs.getLong(3);
        if (!rs.wasNull())
        {
          pc.setDestinationEmblemTemplate(new EmblemTemplate(idEmblemTemplate));
        }
        pc.setStartDate(rs.getDate(4));
        pcs = new ProductConversionSize();
        pcs.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(5)));
        pc.getDestinationProduct().setCode(rs.getString(6));
        pc.getDestinationProduct().setAllDescriptions(getSession().getCurrentLanguage(),rs.getString(7));
        // A null size code is stored as an empty string so later code sees a non-null code.
        pcs.getDestinationSizeDefinition().setCode(rs.getString(8)!=null?rs.getString(8):"");
        pcs.getDestinationSizeDefinition().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(9));
        long idWIPhaseIn = rs.getLong(10);
        // The size object's id is set to the phase-in wearer inventory id, not to a conversion
        // size row id, and only when the subquery found one.
        if (!rs.wasNull())
          pcs.setID(idWIPhaseIn);
        // Get the finishing method of the destination product and size in the wearer's employment
        SelectionCriteria sc = new SelectionCriteria();
        // The destination finishing method is taken from an existing inventory in the same
        // employment with the destination product and size. -1 is the fallback passed to toInt.
        String sqlDestFM = " select wi.finishingmethod_id from wearerinventory wi where "+
          " wi.weareremployment_id = ( select a.weareremployment_id from wearerinventory a "+
          "where a.wearerinventory_id = "+wearerInventoryID+" ) ";
        sc.addCondition("wi.product_id", 1, Long.valueOf(pc.getDestinationProduct().getID()), 9);
        sc.addCondition("wi.sizedefinition_id", 1, Long.valueOf(pcs.getDestinationSizeDefinition().getID()), 9);
        int fmID = ABSUtil.toInt(selectOneColumnGeneric(trans, sqlDestFM, sc), -1);
        pcs.setDestinationFinishingMethodID(fmID);
        pcs.setProductConversion(pc);
      }
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return pcs;
  }

  // Gets the phase in size conversion for the phased out wearer inventory of a workorder line
  public ProductConversionSize getProductConversionForIssueSubstitute(Transaction trans, long workorderlineId, int checkDate)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ProductConversion pc = null;
    ProductConversionSize pcs = null;
    String startDateCondition =  "  ";
    long languageID = getSession().getCurrentLanguage().getID();
    pdSizeDefinition.getSizeStarID(trans);

    if (checkDate == 1)
      startDateCondition =  " and pc.startdate > ? ";
    else if (checkDate == 2)
      startDateCondition =  " and pc.startdate <= ? ";

    try
    {
      Connection con = trans.getConnection();

      // Works from the workorder line. The employment's phase-out inventory with the line's
      // product and size leads to its phase-in inventory, which supplies the destination size and
      // finishing method. The join to qualitygrade requires that the line's requested grade
      // exists.
      String sqlStatement =
        "select   PC.productconversion_ID, "+
        "            PC.DestinationProduct_ID, "+
        "            PC.DestinationEmblemTemplate_ID, "+
        "            pc.startDate, "+
        "            destsize.sizedefinition_id, "+
        "           (select destprod.code from product destprod where destprod.product_id=wphasein.product_id) destprodcode,"+
        "            ( select pd.description from product_desc pd where pd.product_id=wphasein.product_id and pd.language_id= ? )  proddesc, "+
        "            destsize.code, "+
        "            " + getCFsDescriptionSubSelect("destsize.sizedefinition_id", "sizedefinition") + " sdddesc, "+
        "             wphasein.wearerinventory_id, "+
        "            wphasein.finishingmethod_id "+
        "from  workorder wo, workorderline wol, wearerinventory wi, wearerinventory wphasein,"+
        "     PhaseOutWearerInventory pco, productconversion pc,"+
        "     sizedefinition destsize, qualitygrade qq           where wo.workorder_id=wol.workorder_id"+
        "      and wo.weareremployment_link_id= wi.weareremployment_id"+
        "      and wi.wearerinventory_id=pco.phaseoutwearerinventory_id"+
        "      and pco.phaseinwearerinventory_id=wphasein.wearerinventory_id"+
        "      and wo.weareremployment_link_id=wphasein.weareremployment_id"+
        "      and wphasein.product_id=pc.destinationproduct_id"+
        "      and wphasein.sizedefinition_id=destsize.sizedefinition_id"+
        "      and pc.sourceproduct_id=wol.product_link_id"+
        "      and wi.product_id = pc.sourceproduct_id"+
        "      and wi.sizedefinition_id=wol.sizedefinition_link_id"+
        "      and wi.product_id=wol.product_link_id"+
        "      and wo.customer_link_id=pc.customer_link_id"+
        "      and pc.status= ?"+
        "      and wol.requestedgrade_id=qq.qualitygrade_id"+
        "      and wol.workorderline_id = ? " + startDateCondition;

      stmt = con.prepareStatement(sqlStatement);
      int bindNo = 1;
      // The first language id fills the product description subquery and the second fills the size
      // description sub-select. Status 1 and the line id follow.
      stmt.setLong(bindNo++, languageID);
      stmt.setLong(bindNo++, languageID);
      stmt.setInt(bindNo++, 1);
      stmt.setLong(bindNo++, workorderlineId);
      if (checkDate > 0)
        stmt.setDate(bindNo++, new Date( System.currentTimeMillis() ));
      rs = stmt.executeQuery();

      if (rs.next()){
        pc = new ProductConversion(rs.getLong(1));
        pc.setDestinationProduct(new Product(rs.getLong(2)));
        long idEmblemTemplate = rs.getLong(3);
        if (!rs.wasNull())
        {
          pc.setDestinationEmblemTemplate(new EmblemTemplate(idEmblemTemplate));
        }
        pc.setStartDate(rs.getDate(4));
        pcs = new ProductConversionSize();
        pcs.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(5)));
        pc.getDestinationProduct().setCode(rs.getString(6));
        pc.getDestinationProduct().setAllDescriptions(getSession().getCurrentLanguage(),rs.getString(7));
        pcs.getDestinationSizeDefinition().setCode(rs.getString(8)!=null?rs.getString(8):"");
        pcs.getDestinationSizeDefinition().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(9));
        long idWIPhaseIn = rs.getLong(10);
        if (!rs.wasNull())
          pcs.setID(idWIPhaseIn);
        // Here the finishing method is read straight from the phase-in inventory, where
        // getProductConversionForIssue needs a separate query.
        pcs.setDestinationFinishingMethodID(rs.getLong(11));
        pcs.setProductConversion(pc);
      }
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return pcs;
  }

  public ProductConversionSize getProductConversionForLinen(Transaction trans, long workorderlineId)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ProductConversion pc = null;
    ProductConversionSize pcs = null;

    try
    {
      Connection con = trans.getConnection();

      // Works from the workorder's distribution point. A product list there with the line's
      // product and size is phased out through PhaseOutCPL to a list at the same point carrying
      // the conversion's destination product, and that list supplies the size.
      String sqlStatement = 
  "select pc.productconversion_id,\n" +
  "				pc.destinationproduct_id,\n"+
  "       pldpphasein.sizedefinition_id\n" +
  "  from workorder               wo,\n" +
  "       workorderline           wol,\n" +
  "       productlistperdistribpoint pldp,\n" +
  "       productlistperdistribpoint pldpphasein,\n" +
  "       PhaseOutCPL             pco,\n" +
  "       productconversion       pc\n" +
  " where wo.workorder_id = wol.workorder_id\n" +
  "   and pc.sourceproduct_id = wol.product_link_id\n" +
  "   and pldp.product_id = pc.sourceproduct_id\n" +
  "   and pldp.product_id = wol.product_link_id\n" +
  "   and pldp.sizedefinition_id = wol.sizedefinition_link_id\n" +
  "   and pco.phaseoutpldp_id = pldp.productlistperdistribpoint_id\n" +
  "   and pco.phaseinpldp_id = pldpphasein.productlistperdistribpoint_id\n" +
  "   and wo.distributionpoint_link_id = pldp.distributionpoint_id\n" +
  "   and wo.distributionpoint_link_id = pldpphasein.distributionpoint_id\n" +
  "   and pldpphasein.product_id = pc.destinationproduct_id\n" +
  "   and wo.customer_link_id = pc.customer_link_id\n" +
  "   and pc.status = ?\n" +
  "   and wol.workorderline_id = ?\n";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setInt(idx++, 1);
      stmt.setLong(idx++, workorderlineId);
      rs = stmt.executeQuery();

      // Returns only conversion id, destination product id and destination size id. No codes or
      // descriptions are filled.
      if (rs.next()) {
        idx = 1;
        pc = new ProductConversion(rs.getLong(idx++));
        pc.setDestinationProduct(new Product(rs.getLong(idx++)));
        pcs = new ProductConversionSize();
        pcs.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        pcs.setProductConversion(pc);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return pcs;
  }

  public ProductConversionSize getProductConversionForGarment(Transaction trans, long workorderlineId)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ProductConversion pc = null;
    ProductConversionSize pcs = null;

    try
    {
      Connection con = trans.getConnection();

      // Uses the conversion's size table directly: the size row whose source equals the line's
      // size gives the destination size. Status 1 and a matching customer link are required.
      String sqlStatement =
  "select pc.productconversion_id,\n" +
  "				 pc.destinationproduct_id,\n"+
  "       pcs.destinationsizedefinition_id\n" +
  "  from workorder               wo,\n" +
  "       workorderline           wol,\n" +
  "       productconversionsize   pcs,\n" +
  "       productconversion       pc\n" +
  " where wo.workorder_id = wol.workorder_id\n" +
  "   and pc.sourceproduct_id = wol.product_link_id\n" +
  "   and pcs.productconversion_id = pc.productconversion_id\n" +
  "   and pcs.sourcesizedefinition_id = wol.sizedefinition_link_id\n" +
  "   and wo.customer_link_id = pc.customer_link_id\n" +
  "   and pc.status = ?\n" +
  "   and wol.workorderline_id = ?\n";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setInt(idx++, 1);
      stmt.setLong(idx++, workorderlineId);
      rs = stmt.executeQuery();

      if (rs.next()) {
        idx = 1;
        pc = new ProductConversion(rs.getLong(idx++));
        pc.setDestinationProduct(new Product(rs.getLong(idx++)));
        pcs = new ProductConversionSize();
        pcs.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        pcs.setProductConversion(pc);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return pcs;
  }

  public ArrayList getPhaseOutDestinationProdSizeFM( Transaction trans, long sourceProductID,
                                                     long sizeDefID, long finMethodID, long prodConvID)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;
    ResultSet         rs  = null;
    ProductConversion pc = null;
    ArrayList result = new ArrayList();

    try
    {
      Connection con = trans.getConnection();

      // Joins the conversion with one size row and one finishing-method row matched on their
      // sources. The first match is returned as three Longs in the order product, size, finishing
      // method.
      String sqlStatement =
  "SELECT PC.DESTINATIONPRODUCT_ID,\n" +
  "       PCS.DESTINATIONSIZEDEFINITION_ID,\n" +
  "       PCFM.DESTINATIONFINMETHOD_ID\n" +
  "  FROM PRODUCTCONVERSION     PC,\n" +
  "       PRODUCTCONVERSIONSIZE PCS,\n" +
  "       PRODUCTCONVERSIONFM   PCFM\n" +
  " WHERE PC.PRODUCTCONVERSION_ID = PCS.PRODUCTCONVERSION_ID\n" +
  "   AND PC.PRODUCTCONVERSION_ID = PCFM.PRODUCTCONVERSION_ID\n" +
  "   AND PC.SOURCEPRODUCT_ID = ?\n" +
  "   AND PCS.SOURCESIZEDEFINITION_ID = ?\n" +
  "   AND PCFM.SOURCEFINMETHOD_ID = ?\n" +
  "   AND PC.PRODUCTCONVERSION_ID = ?";

      stmt = con.prepareStatement(sqlStatement);
      int bindNo = 1;
      stmt.setLong(bindNo++, sourceProductID);
      stmt.setLong(bindNo++, sizeDefID);
      stmt.setLong(bindNo++, finMethodID);
      stmt.setLong(bindNo++, prodConvID);
      rs = stmt.executeQuery();

      if (rs.next()){
        long destinationProdID = rs.getLong(1);
        long destinationSizeID = rs.getLong(2);
        long destinationFinMethodID = rs.getLong(3);
        result.add(new Long(destinationProdID));
        result.add(new Long(destinationSizeID));
        result.add(new Long(destinationFinMethodID));
      }
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    // An empty list means no match or a handled error, and otherwise the list holds exactly three
    // elements.
    return result;
  }

}
