package obvatia.dal.scan;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data-access methods for delivery scans: reading scan collections and the oldest open scan,
 * updating outscan status, and checking existence or stock origin of scans.
 */
@Repository
public final class PDDeliveryScan
                   extends PersistenceDelegate<DeliveryScan>
                                              implements IPDDeliveryScan
{


    /**
     * Reads the delivery scans matching the criteria together with unique item, product, size,
     * wearer employment and garment dispenser code. Values are read by position, so the select
     * list and the reads below must stay in the same order.
     */
    @Override
    public ArrayList getCollectionForGDTransSendToGD( Transaction trans, final SelectionCriteria sc ) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            String sqlStatement =
                            "select ui.uniqueitem_id, ui.primaryid, ui.washestotal,\n" +
                            "       p.product_id, p.code,\n" +
                            "       sd.sizedefinition_id, sd.code,\n" +
                            "       we.weareremployment_id,\n" +
                            "       w.wearernumber, w.fullname,\n" +
                            "       (select gd.code from garmentdispenser gd where gd.garmentdispenser_id = we.garmentdispenser_id)\n" +
                            "  from deliveryscan        ds,\n" +
                            "       weareremployment    we,\n" +
                            "       wearer              w,\n" +
                            "       uniqueitem          ui,\n" +
                            "       product             p,\n" +
                            "       sizedefinition      sd\n" +
                            " where ds.weareremployment_link_id = we.weareremployment_id\n" +
                            "   and we.wearer_id = w.wearer_id\n" +
                            "   and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
                            "   and ds.product_link_id = p.product_id\n" +
                            "   and ds.sizedefinition_link_id = sd.sizedefinition_id\n";

            // make complete sql statement, with the where component
            String sqlWhere = getSQLWhere( sc );
            // A null where clause means no extra filter, and then nothing is bound.
            if( sqlWhere != null )
                sqlStatement = sqlStatement.concat( " AND " + sqlWhere );

            stmt = con.prepareStatement( sqlStatement );
            if( sqlWhere != null )
                doBindVariables( stmt, sc );

            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint. It may be 0 and is not the row count.
            al = new ArrayList( rs.getFetchSize() );

            while( rs.next() )
            {
                DeliveryScan deliveryscan = new DeliveryScan();
                int index = 1;
                final UniqueItemLink uil = new UniqueItemLink( rs.getLong( index++ ) );
                uil.setPrimaryID( rs.getString( index++ ) );
                deliveryscan.setUniqueItemLink( uil );
                // The washestotal column is stored as the total not delivered.
                deliveryscan.setTotalNotDelivered( rs.getInt( index++ ) );

                final ProductLink pl = new ProductLink( rs.getLong( index++ ) );
                pl.setCode( rs.getString( index++ ) );
                deliveryscan.setProductLink( pl );

                final SizeDefinitionLink sdl = new SizeDefinitionLink( rs.getLong( index++ ) );
                sdl.setCode( rs.getString( index++ ) );
                deliveryscan.setSizeDefinitionLink( sdl );

                long weID = rs.getLong( index++ );
                // Without a wearer employment, the wearer number and name columns are skipped.
                // This keeps the dispenser code at column 11.
                if( rs.wasNull() )
                {
                    deliveryscan.setWearerEmploymentLink( null );
                    index = index + 2;
                }
                else
                {
                    final WearerEmploymentLink wel = new WearerEmploymentLink( weID );
                    wel.setWearerNumber( rs.getLong( index++ ) );
                    wel.setWearerName( rs.getString( index++ ) );
                    deliveryscan.setWearerEmploymentLink( wel );
                }

                String gdCode = rs.getString( index++ );
                if( rs.wasNull() )
                {
                    deliveryscan.setTransportArticleCode( null );
                }
                else
                {
                    deliveryscan.setTransportArticleCode( gdCode );
                }

                al.add( deliveryscan );
            }
        }
        catch( Exception e )
        {
            // If the handler returns, al is null when the failure came before the query ran.
            // Otherwise it holds the rows read so far.
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if( rs != null )
                    rs.close();
                if( stmt != null )
                    stmt.close();
            }
            catch( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }

        return al;
    }


       /**
        * Returns the first row of V_TSPACKING for the scan station and business unit, or null when
        * there is none. The deliveryDate argument is not used by the query.
        */
       @Override
       public DeliveryScan getOldestDSnotOnDN( Transaction trans, String workstationCode, long buID, Date deliveryDate ) throws ServerArchipelException
       {
           Connection con = trans.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;
           DeliveryScan ds = null;

           try
           {
               String sqlStatement = "select * from V_TSPACKING v\n" +
                                     " where v.scanstation = ?\n"+
                                     "   and v.businessunit_id = ?\n"+
                                     "   and rownum < 2 ";

               // This condition must match the one before binding, or the placeholder count and
               // the bound values differ.
               if( getSession().getWorkstation().getDelNoteAllPlantDepartments() == 0 )
            	   sqlStatement += "   and v.plantdepartment_id = ? ";

               stmt = con.prepareStatement( sqlStatement );

               int index = 1;
               stmt.setString( index++, workstationCode );
               stmt.setLong( index++, buID );
               if( getSession().getWorkstation().getDelNoteAllPlantDepartments() == 0 )
            	   stmt.setLong( index++, getSession().getWorkstation().getPlantDepartment().getID() );

               rs = stmt.executeQuery();

               if( rs.next() )
               {
               	   // Column 1 of the view serves both as the scan ID and as the unique item ID.
               	   ds = new DeliveryScan( rs.getLong(1) );
               	   ds.setUniqueItemLink( new UniqueItemLink( rs.getLong(1) ) );
               	   ds.setBusinessUnit( new BusinessUnit( rs.getLong(2) ) );
               	   ds.setScanTimeStamp( rs.getTimestamp(3) );
               	   ds.setDepartmentLink( new DepartmentLink( rs.getLong(4) ) );
               }
           }
           catch( Exception e )
           {
               ExceptionHandlerServer.handle( e );
           }
           finally
           {
               try
               {
                   if( rs != null )
                       rs.close();
                   if( stmt != null )
                       stmt.close();
                   // Extra information is loaded only when a row was found, after the result set
                   // and statement are closed.
                   if( ds != null )
                    loadInfo( trans, ds );
               }
               catch( Exception e )
               {
                   ExceptionHandlerServer.handle( e );
               }
           }

           return ds;
       }


       /**
        * Sets outscannodelivery on the delivery scan identified by business unit, unique item
        * (dsID) and exact scan timestamp.
        */
       @Override
       public void updateDS_Outscannodelivery( Transaction trans, long buID, long dsID, Timestamp scanTimestamp, int value) throws ServerArchipelException
       {

       	Connection con = trans.getConnection();
       	PreparedStatement stmtUpd = null;
       	
       	try
       	{
                         	 
               	String sqlStatement ="update deliveryscan ds set \n" +
               						 "ds.outscannodelivery = ?\n" +
               						 "where ds.businessunit_id = ? and ds.uniqueitem_link_id = ? and ds.scantimestamp = ?";
                       	
                       	stmtUpd = con.prepareStatement( sqlStatement );
               		
	               		int index = 1;
	               		stmtUpd.setInt( index++, value );
	               		stmtUpd.setLong( index++, buID );
	               		stmtUpd.setLong( index++, dsID );
	               		stmtUpd.setTimestamp( index++, scanTimestamp );
	               		// The update count is not checked. When no row matches, the call changes
	               		// nothing and reports nothing.
	               		stmtUpd.executeUpdate();

       	}
       	catch( Exception e )
       	{
       		ExceptionHandlerServer.handle( e );
       	}
       	finally
       	{
       		try
       		{
       			if( stmtUpd != null )
       				stmtUpd.close();
       		}
       		catch( Exception e )
       		{
       			ExceptionHandlerServer.handle( e );
       		}
       	}
       }

    /** Returns true when for the Transaction packingNoteID already exists a deliveryScan with the UniqueItem IDCode */
       @Override
       public boolean existsDeliveryScanForPackingNoteAndUniqueItem( Transaction trans, long packingNoteID, String IDCode ) throws ServerArchipelException
       {
           Connection con = trans.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;
           boolean exists = false;
           String sqlStatement = null;
           try
           {
               sqlStatement =
                   "select count(ds.uniqueitem_link_id) from deliveryscan ds, packingnote pn, uniqueitem ui\n" +
                   "where ds.packingnote_id = pn.packingnote_id\n" +
                   "and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
                   "and pn.packingnote_id = ? \n" +
                   "and ui.primaryid = ? ";
            stmt = con.prepareStatement( sqlStatement );
               int index = 1;
               stmt.setLong( index++, packingNoteID );
               stmt.setString( index++, IDCode );
            new ArrayList();
            rs = stmt.executeQuery();
            // A count query always returns one row. Any count above zero means the item is already
            // on the packing note.
            if ( rs.next() && rs.getLong(1) > 0)
                    exists = true;
           }
           catch( Exception e )
           {
               ExceptionHandlerServer.handle( e );
           }
           finally
           {
               try
               {
                   if( rs != null )
                       rs.close();
                   if( stmt != null )
                       stmt.close();
               }
               catch( Exception e )
               {
                   ExceptionHandlerServer.handle( e );
               }
           }
           return exists;
       }

    /**
     * Returns true when an earlier delivery scan with outscannodelivery 0 or 2 (of the given unique item,
     * when uniqueItemID is not negative) lies in the same week of the same year as scanTimestamp.
     */
       @Override
       public boolean existsDeliveryScanForFreeCleanChange( Transaction trans, long uniqueItemID, Timestamp scanTimestamp ) throws ServerArchipelException
       {
           Connection con = trans.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;
           String sqlStatement = null;
           try
           {
               sqlStatement =
                   "select DS.SCANTIMESTAMP from DELIVERYSCAN DS WHERE " +
                   ( uniqueItemID > -1 ? "DS.UNIQUEITEM_LINK_ID = ? AND \n " : "" ) +
                   " DS.SCANTIMESTAMP < ? AND \n " +
                   " DS.OUTSCANNODELIVERY in ( 0, 2 ) ";

              int index = 1;
              
               stmt = con.prepareStatement( sqlStatement );
               
               if ( uniqueItemID > -1 )
                stmt.setLong( index++, uniqueItemID );
               stmt.setTimestamp( index++, scanTimestamp );

            rs = stmt.executeQuery();

            Timestamp scanTime = null;

            while ( rs.next() )
            {
                scanTime = rs.getTimestamp( 1 );

                // The week-based year is compared as well as the week number, because week numbers
                // repeat every year. Around New Year a day can belong to a week of the
                // neighbouring year. For example, two scans in the same week 1 match even when
                // they fall in different calendar years.
                if ( ABSUtil.getYearNumberOfWeek( scanTime ) == ABSUtil.getYearNumberOfWeek( scanTimestamp ) )
                    if ( ABSUtil.getWeekNumber( scanTime ) == ABSUtil.getWeekNumber( scanTimestamp ) )
                        return true;
            }
           }
           catch( Exception e )
           {
               ExceptionHandlerServer.handle( e );
           }
           finally
           {
               try
               {
                   if( rs != null )
                       rs.close();
                   if( stmt != null )
                       stmt.close();
               }
               catch( Exception e )
               {
                   ExceptionHandlerServer.handle( e );
               }
           }

            return false;
       }


       /**
        * Returns true only when the item's latest scan is not on a packing note and has FROMSTOCK
        * exactly 'Y'.
        */
       @Override
       public boolean isFromStock( Transaction trans, long uniqueitemID) throws ServerArchipelException
       {
           Connection con = trans.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;
           boolean isFromStock = false;
           String sqlStatement = null;
           try
           {
               // max() makes any 'Y' win among scans sharing the latest timestamp, because 'Y'
               // sorts after 'N'.
               sqlStatement =	"select nvl(max(ds.FROMSTOCK),'N')\n" +
               					"from   DELIVERYSCAN ds\n" +
               					"where  ds.UNIQUEITEM_LINK_ID = ?\n" +
               					"and    ds.PACKINGNOTE_ID is null\n" +
               					"and    ds.SCANTIMESTAMP = (select max(ds2.SCANTIMESTAMP) from DELIVERYSCAN ds2 where ds2.UNIQUEITEM_LINK_ID = ds.UNIQUEITEM_LINK_ID)";
               
               stmt = con.prepareStatement( sqlStatement );
               
               stmt.setLong(1, uniqueitemID);

            rs = stmt.executeQuery();

            // An aggregate query always yields one row, and nvl turns "no rows" into 'N', so
            // next() needs no check.
            rs.next();

            isFromStock = "Y".equals(rs.getString(1));
           }
           catch( Exception e )
           {
               ExceptionHandlerServer.handle( e );
           }
           finally
           {
               try
               {
                   if( rs != null )
                       rs.close();
                   if( stmt != null )
                       stmt.close();
               }
               catch( Exception e )
               {
                   ExceptionHandlerServer.handle( e );
               }
           }

            return isFromStock;
       }


}
