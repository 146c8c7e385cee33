/*
 * Maps rows of COSTPRICELISTPERPLANT to CostPriceListPerPlant objects and back, and picks the cost
 * price list detail that applies to a product at a plant on a date. The constructor gives the base
 * PersistenceDelegate its insert, update, delete, single-row select and lock statements. create
 * and store both pass through createOrStore, which binds columns in the order those statements
 * list them. getCollection adds selection criteria to a select-all query and loads each row's
 * Plant and CostPriceList through the delegate fields. getActiveCostPriceLists filters and sorts a
 * plant's lists by priority, and getCostPriceListDetail walks them in that order and returns the
 * first match.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
final public class PDCostPriceListPerPlant extends PersistenceDelegate<CostPriceListPerPlant> implements IPDCostPriceListPerPlant
{
   /**
    * Used by getCollection to fill each row's CostPriceList and by loadDetails to load it fully.
    * getActiveCostPriceLists relies on that loaded data to read isActive.
    */
   private IPDCostPriceList pdCostPriceList;
   /**
    * Does the per-list detail search that getCostPriceListDetail runs on each cost price list in
    * priority order.
    */
   private IPDCostPriceListDetail pdCostPriceListDetail;
   /**
    * Fills the Plant of every row that getCollection reads.
    */
   private IPDPlant pdPlant;

   //========================================================================

   public PDCostPriceListPerPlant()
   {
      // The SQL strings are built once, here. The lock query's Oracle or non-Oracle form is
      // therefore fixed when the delegate is constructed.
      CREATE = getSQLInsert();
      STORE = getSQLUpdate();
      REMOVE = getSQLDelete();
      LOAD = getSQLSelectOneRecord();
      LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
   }

   @Override
   public ArrayList<CostPriceListPerPlant> getCollection( Transaction trans, SelectionCriteria sc) throws ServerArchipelException
   {
      Connection con = trans.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<CostPriceListPerPlant> al = null;

      try
      {
         // The select-all query already ends in "where 0=0", so the criteria can always be joined
         // with " AND " without checking for an existing WHERE.
         String sqlStatement = getSQLSelectAll(); 
         String sqlWhere = getSQLWhere(sc);

         if(sqlWhere != null) 
         {
            sqlStatement = sqlStatement.concat( " AND " + sqlWhere );
         }
            

         stmt = con.prepareStatement( sqlStatement );
         // Variables are bound only when a WHERE part was produced; otherwise the statement has no
         // placeholders to fill.
         if(sqlWhere != null)
            doBindVariables(stmt,sc); 

         rs = stmt.executeQuery();
         // The fetch size only sets the list's starting capacity; the list still grows to hold
         // every row.
         al = new ArrayList<CostPriceListPerPlant>( rs.getFetchSize() );
         while ( rs.next() )
         {
            long id = rs.getLong( 1 );
                        // Column 1 was already read into id, so index moves to 2, PLANT_ID, before
                        // the remaining columns are read in select order.
                        int index = 1;
                        // skip the ID column
                        index++;
            CostPriceListPerPlant costpricelistperplant = new CostPriceListPerPlant( id );

                 // load plant
                    long plantID = rs.getLong(index++);
                    // getLong returns 0 for an SQL NULL, so wasNull is what tells an empty foreign
                    // key apart from ID 0.
                    if(rs.wasNull())
                       costpricelistperplant.setPlant(null);
                    else
                    {
                       Plant pl = new Plant(plantID);
                       // Each non-null plant costs one more query per row, inside the same
                       // transaction.
                       pdPlant.loadInfo(trans, pl);
                       costpricelistperplant.setPlant(pl);
                    }
                        // load costpricelist
                    long costPriceListID = rs.getLong(index++);
                    if(rs.wasNull())
                       costpricelistperplant.setCostPriceList(null);
                    else
                    {
                       CostPriceList cpl = new CostPriceList(costPriceListID);
                       // The price list is loaded here rather than left as a bare ID, which is why
                       // callers of getCollection can read fields such as isActive directly.
                       pdCostPriceList.loadInfo(trans, cpl);
                       costpricelistperplant.setCostPriceList(cpl);
                    }
             // These reads follow the select list: PRICETYPE, PRIORITY, STARTDATE, ENDDATE, then
             // SYSTEMUSER_ID and TIMESTAMP in columns 8 and 9.
             costpricelistperplant.setPriceType( rs.getInt( index++ ) );
             costpricelistperplant.setPriority( rs.getInt( index++ ) );
             costpricelistperplant.setStartDate( rs.getDate( index++ ) );
             costpricelistperplant.setEndDate( rs.getDate( index++ ) );

                    // load systemuser
                    costpricelistperplant.setSystemUserID( rs.getLong(index++));
                    costpricelistperplant.setTimestamp( rs.getTimestamp( index++) );

            al.add( costpricelistperplant );
         }
      } 
      catch ( Exception e )
      {
         // Any failure, including a failure while loading a plant or price list, is passed to
         // ExceptionHandlerServer.handle. What is returned after that depends on how far the loop
         // had got.
         ExceptionHandlerServer.handle( e );
      } 
      finally 
      {
         try 
         {
            // Both resources are closed even after a failure, and each is checked for null because
            // either may never have been opened.
            if ( rs != null ) 
            {
               rs.close( ); 
            } 
            if ( stmt != null ) 
            {
               stmt.close( ); 
            } 
         }
         catch ( Exception e )
         {
            ExceptionHandlerServer.handle( e ); 
         } 
      }
      return al;
   }  

   // ===========================================================================
   //
   // Abstract methods implementation
   // 
   // ===========================================================================
   @Override
   public void loadInfo( Connection conn, PreparedStatement stmt, CostPriceListPerPlant po ) throws Exception 
   {
      int index = 1; 
      CostPriceListPerPlant costpricelistperplant = po; 
      // The statement passed in is the single-row select, whose only placeholder is the ID.
      stmt.setLong(1,costpricelistperplant.getID() ); 

      ResultSet rs = null;
         try
         {
            rs = stmt.executeQuery();
            if ( !rs.next() )
            {
               // No matching row becomes an SQLException carrying NO_DATA_FOUND, so a missing ID
               // is not mistaken for an empty object.
               throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND ); 
            } 
            index = 2; 
             // load plant
             long plantID = rs.getLong(index++);
             if(rs.wasNull()) 
             {
                costpricelistperplant.setPlant(null);
             }
             else 
             {      
                // Unlike getCollection, only ID-only Plant and CostPriceList shells are set here;
                // the price list is filled later by loadDetails.
                costpricelistperplant.setPlant( new Plant(plantID));
             }
         // load costprice list
             long costPriceListID = rs.getLong(index++);
             if(rs.wasNull()) 
             {
                costpricelistperplant.setCostPriceList(null);
             }
             else 
             {
                CostPriceList cpl = new CostPriceList(costPriceListID);
                costpricelistperplant.setCostPriceList( cpl);
             }
             costpricelistperplant.setPriceType( rs.getInt( index++) );
             costpricelistperplant.setPriority(rs.getInt(index++) );
             costpricelistperplant.setStartDate( rs.getDate( index++) );
             costpricelistperplant.setEndDate( rs.getDate( index++) );

               // load systemuser
               costpricelistperplant.setSystemUserID( rs.getLong( index++) );

               costpricelistperplant.setTimestamp( rs.getTimestamp( index++) );
         } 
         finally 
         {
            // Only the result set is closed here; the statement belongs to the caller that passed
            // it in.
            if ( rs != null ) 
               rs.close( ); 
          } 
    }
    
   // ===========================================================================
   //
   // Load details for PersistentObject
   //  preload the persistent object with all its child persistent 
   //  objects.
   // 
   // ===========================================================================
   @Override
   public void loadDetails(Transaction trans, CostPriceListPerPlant po) throws ServerArchipelException 
   {
      // Completes the ID-only CostPriceList left by loadInfo by loading it through its own
      // delegate.
      CostPriceListPerPlant costpricelistperplant = po; 
      // load costpricelist
        pdCostPriceList.load(trans,costpricelistperplant.getCostPriceList()); 
    }
    
   // ===========================================================================
   //
   // create and store a Newly created persistent object.
   // 
   // ===========================================================================
   public long createOrStore(  Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception 
   {
      // Stays 0 on an update, so store callers get no new ID back from this method.
      long id = 0;  
      int index = 1; 
      CostPriceListPerPlant costpricelistperplant = ( CostPriceListPerPlant )po;
      
      if ( createOperation )
      {
         try
         {
            // A fresh ID is taken from the table's ID source before the insert, and any failure is
            // reported with the resource message msgFail_to_get_nextID.
            id = getTableNextID(conn, "COSTPRICELISTPERPLANT" ); 
         } 
         catch ( Exception ex )
         {
            throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) ); 
         }
         costpricelistperplant.setID( id ); 

         stmt.setLong( 1, costpricelistperplant.getID() );
         // On insert the ID takes placeholder 1 and the data starts at 2: plant 2, price list 3,
         // type 4, priority 5, start 6, end 7, user 8, timestamp 9. On update there is no leading
         // ID, so plant is 1 and timestamp is 8.
         index++; 
      }   
       // store plant
      if(costpricelistperplant.getPlant() == null)
      {
         // A missing plant is written as a NUMERIC null rather than skipped, so placeholder
         // positions stay aligned.
         stmt.setNull(index, Types.NUMERIC);
      }       
      else
      {
         stmt.setLong( index, costpricelistperplant.getPlant().getID() );
      }
      index++;

       // store costpricelist
      if(costpricelistperplant.getCostPriceList() == null)
      {
         stmt.setNull(index, Types.NUMERIC);
      }       
      else
      {
         stmt.setLong( index, costpricelistperplant.getCostPriceList().getID() );
      }
      index++;
      stmt.setInt( index++, costpricelistperplant.getPriceType() );
      stmt.setInt( index++, costpricelistperplant.getPriority() );
      stmt.setDate( index++, costpricelistperplant.getStartDate() );
      stmt.setDate( index++, costpricelistperplant.getEndDate() );
       stmt.setLong(index++,sysUserID);
       // The stored timestamp is always the current time, not the object's own timestamp.
       stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );

      if ( !createOperation )
         stmt.setLong( index++, po.getID() );    
            int rows = stmt.executeUpdate(); 
            // Zero updated rows means the ID no longer exists, reported as NO_DATA_FOUND. An
            // insert's row count is not checked.
            if( !createOperation && rows == 0 ) 
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
      
      return id; 
   }

    @Override
    public long create( Connection conn, PreparedStatement stmt, CostPriceListPerPlant po, long sysUserID) throws Exception
    {
       // Returns the newly assigned ID, which createOrStore has also set on po.
       return createOrStore( conn, stmt, po, sysUserID, true );
    }

   // ===========================================================================
   //
   // create and store an existing persistent object.
   // 
   // ===========================================================================
    @Override
    public void store( Connection conn, PreparedStatement stmt, CostPriceListPerPlant po, long sysUserID) throws Exception
    {
       // Writes the row under po's existing ID; the returned 0 is discarded.
       createOrStore( conn, stmt, po, sysUserID, false );
    }

    // ===========================================================================
    //
    // Query Builders
    // 
    // ===========================================================================
    private static String getSQLSelectAll()
   {
      // "where 0=0" matches every row and exists so getCollection can append " AND " plus its
      // criteria.
      return "select" 
            + " COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID"    
           + ",  PRICETYPE, PRIORITY, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP"
           + " from COSTPRICELISTPERPLANT" 
           + " where 0=0"; 
   }

   private static String getSQLSelectOneRecord()
   {
      return "select" 
            + " COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID"    
           + ",  PRICETYPE, PRIORITY, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP"
           + " from COSTPRICELISTPERPLANT" 
           + " where COSTPRICELISTPERPLANT_ID = ?"; 
   }

   /**
    * The nine listed columns must match the nine placeholders and the binding order in
    * createOrStore.
    */
   private static String getSQLInsert()
   {
      return "insert into COSTPRICELISTPERPLANT "
            + "( COSTPRICELISTPERPLANT_ID"
            + ",  PLANT_ID, COSTPRICELIST_ID, PRICETYPE, PRIORITY, STARTDATE, ENDDATE" 
            + ",  SYSTEMUSER_ID, TIMESTAMP )"
           + " values ( " + getParams(9) + " )";
   }
   /**
    * The ID is the last placeholder here, which is why createOrStore binds it after the timestamp.
    */
   private static String getSQLUpdate()
   {
      return "update COSTPRICELISTPERPLANT set" 
            + " PLANT_ID = ?, COSTPRICELIST_ID = ?"    
           + ", PRICETYPE = ?, PRIORITY = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
           + "where COSTPRICELISTPERPLANT_ID = ? "; 
   }

   private static String getSQLDelete()
   {
      return "delete from COSTPRICELISTPERPLANT"
         + " where COSTPRICELISTPERPLANT_ID = ? "; 
   }

    private static String getLockAndGetUpdateInfo( )    
   {
      // Both forms lock the selected row until the transaction ends. Oracle uses FOR UPDATE, and
      // the other server uses the updlock, holdlock and rowlock table hints.
      if(isOracleServer())
         return "select SYSTEMUSER_ID, TIMESTAMP from COSTPRICELISTPERPLANT "
               + "where COSTPRICELISTPERPLANT_ID = ? for update "; 
      else
         return "select SYSTEMUSER_ID, TIMESTAMP from COSTPRICELISTPERPLANT with ( updlock, holdlock, rowlock ) where COSTPRICELISTPERPLANT_ID = ? "; 
   }

    // ===========================================================================
   //
   // Given a property, get the corresponding column in the table
   // COSTPRICELISTPERPLANT
   // 
   // ===========================================================================
    @Override
    public String getDBColumnByProperty(String fieldName) 
    {
      // Translates property names used in selection criteria into column names. There is no
      // mapping for systemUser or timestamp, so those names fall into the IllegalArgumentException
      // branch.
      if ( fieldName.equals( "ID" ) )
         return "COSTPRICELISTPERPLANT_ID";
      else if ( fieldName.equals( "costPriceList" ) )
         return "COSTPRICELIST_ID"; 
      else if ( fieldName.equals( "plant" ) )
         return "PLANT_ID"; 
      else if ( fieldName.equals( "priceType" ) )
         return "PRICETYPE"; 
      else if ( fieldName.equals( "priority" ) )
         return "PRIORITY";
      else if ( fieldName.equals( "startDate" ) )
         return "STARTDATE";
      else if ( fieldName.equals( "endDate" ) )
         return "ENDDATE";
      else 
         throw new IllegalArgumentException( "Wrong property : " + fieldName );
   }

   // ==========================================================================
   //
   // get all costpricelistperplant for a given Plant
   //
   // ==========================================================================
    @Override
   public ArrayList<CostPriceListPerPlant> getActiveCostPriceLists( Transaction trans, long plantID, Date date, final int priceType ) throws ServerArchipelException
   {
      SelectionCriteria sc = new SelectionCriteria();
      // Restricts by plant, price type, and start and end date against the given date, using the
      // operator codes SelectionCriteria expects.
      sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
      sc.addCondition("priceType", 1, Long.valueOf(priceType), 9);
      sc.addCondition("startDate", 5, date, 9);
      sc.addCondition("endDate", 4, date, 9);
      
      ArrayList<CostPriceListPerPlant> result  = getCollection(trans, sc);
      // Returns null, not an empty list, when nothing matches. The same holds after filtering, so
      // callers must test for null.
      if(result == null || result.size() == 0)
       return null;
      
      // loop trough the list and make shure we only take active costpricelists
      for(Iterator it = result.iterator(); it.hasNext(); )
      {
          CostPriceListPerPlant cpp = (CostPriceListPerPlant)it.next();
          // isActive can be read here because getCollection loaded each CostPriceList in full.
          if(!cpp.getCostPriceList().isActive())
             it.remove();
      }

      
      if(result == null || result.size() == 0)
         return null;
      else
      {
         /** sort the pricelists on there priority **/
         Collections.sort(result, new Comparator<CostPriceListPerPlant>() {
           public int compare ( final CostPriceListPerPlant cpp1, final CostPriceListPerPlant cpp2 ) 
           {
              // Sorts in ascending order, so the lowest priority value comes first: priorities 3,
              // 1, 2 end up as 1, 2, 3. Collections.sort is stable, so equal priorities keep their
              // query order.
              return cpp1.getPriority() - cpp2.getPriority();
           }
        });
      }
      
      return result;
   }    
   
    @Override   
   public CostPriceListDetail getCostPriceListDetail( Transaction trans, long plantID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, int priceType) throws ServerArchipelException
   {        
      // A null from getActiveCostPriceLists passes straight through, and the overload below turns
      // it into a null result.
      return getCostPriceListDetail( trans, getActiveCostPriceLists(trans, plantID, date, priceType), productID, sizeDefinitionID, finishingMethodID, date);
   }

    @Override
   public CostPriceListDetail getCostPriceListDetail( Transaction trans, ArrayList priceLists, long productID, long sizeDefinitionID, long finishingMethodID, Date date ) throws ServerArchipelException
   {        
      // return the first matching detail, in the order of the given costpricelists
      if(priceLists == null || priceLists.size() == 0)
         return null;    
      
      // The first list in priority order that has a detail wins. With lists at priority 1 and 2,
      // where only the second has a matching detail, that second detail is returned.
      for(Iterator it = priceLists.iterator(); it.hasNext(); )
      {
         CostPriceListPerPlant cpp = (CostPriceListPerPlant)it.next();          
         CostPriceListDetail cpd = pdCostPriceListDetail.getCostPriceListDetail(trans, cpp.getCostPriceList().getID(), productID, sizeDefinitionID, finishingMethodID, date);
         if(cpd != null)           
         {
            // Attaches the matching list to the detail, so the caller can see which price list
            // supplied the price.
            cpd.setCostPriceList(cpp.getCostPriceList());
            return cpd;
         }
      }   
      // Null means no list in priorityLists had a detail for this product, size, finishing method
      // and date.
      return null;
   }
         
      
   }
