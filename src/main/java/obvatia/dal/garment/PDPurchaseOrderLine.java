/*
 * Maps purchase order lines between the PURCHASEORDERLINE table and PurchaseOrderLine objects, as
 * a child persister under purchase order headers built on PDPOChild. The constructor hands fixed
 * insert, update and delete SQL to the base class, and create and store bind one line's fields in
 * exactly the column order of that SQL. load reads one row through loadInfo and then fills the
 * referenced product, size, grade, turnover group and market segment through the persister fields
 * in loadDetails. getCollection builds a wider joined query from SelectionCriteria, whose property
 * names getDBColumnByProperty turns into columns. The remaining methods run targeted SQL on the
 * Transaction's connection for quantity corrections, header amount recalculation, tax codes,
 * export reads and existence checks.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderLine extends PDPOChild<PurchaseOrderLine> implements IPDPurchaseOrderLine 
{	
	/**
	 * Single-row select used by load; built once when the class is initialised, and its column
	 * order is the order loadInfo reads in.
	 */
	private static final String LOAD = getSQLSelectOneRecord() ;
	
	// private data
	private IPDProduct pdProduct ;
	/**
	 * Persister used by loadDetails to fill the size definition referenced by a loaded line.
	 */
	private IPDSizeDefinition pdSizeDefinition ;
	/**
	 * Persister used by loadDetails to fill the turnover group, only when the line has one.
	 */
	private IPDTurnoverGroup pdTurnoverGroup ;
	/**
	 * Persister used by loadDetails to fill the requested quality grade, only when the line has
	 * one.
	 */
	private IPDQualityGrade pdQualityGrade ;
	/**
	 * Used by getExportInformation to load the sort address of the finishing method read for a
	 * work order line.
	 */
	private IPDFinishingMethod pdFinishingMethod;
	/**
	 * Used by updateQuantityCancelled to find and store the stock reservation row whose ordered
	 * counters follow a cancellation.
	 */
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	/**
	 * Persister used by loadDetails to fill the market segment, only when the line has one.
	 */
	private IPDMarketSegment pdMarketSegment ;
	
	/**
	 * constructor
	 */
	public PDPurchaseOrderLine()
	{
		// The three statements go to PDPOChild; create and store must bind parameters in the same
		// column order these strings list.
		super( getSQLInsert(),
			   getSQLUpdate(),
	   	   	   getSQLDelete() ) ;

		// Lock query inherited from the base class; it returns the stored user and timestamp of
		// one line while holding a row lock, in the dialect of the database in use.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo() ;
	}	

	/**
	 * Default collection read sorts by product and product-size sequence rather than by line ID.
	 */
	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException 
	{
		return getCollection(trans, sc, false);
	}

	/**
	 * Builds and runs the joined line query for the given criteria and maps each row to a
	 * PurchaseOrderLine with product, size, grade, turnover group and market segment partly
	 * filled. The SELECT has 47 columns in a fixed order; the row mapping below reads them with a
	 * running index, so adding, removing or moving a column in the SQL needs the same change in
	 * the reads. The pseudo-conditions justFirstRecord and filterForSupplierProducts are taken out
	 * of sc before the where clause is generated, so sc is changed by the call.
	 */
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean orderByLineID) throws ServerArchipelException 
	{
		boolean isPOS = false;
		
		try
    	{
			// A company short name of POS, compared without regard to case, makes the row mapping
			// skip the two reserved-quantity columns; if reading the name fails, the error is only
			// logged and isPOS stays false.
			isPOS = "POS".equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
    	}
    	catch (Exception e)
    	{
    		ExceptionHandlerServer.handleWithLogOnly(e, "");
    	}
		
		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		ArrayList al = null ;
		boolean justFirstRecord = false;
		
		int settingSHOWWORESERVEDUPONRECEIPT = 0;
		boolean hasPSPOOS = false;
		
		try 
		{
			try
			{
				// The setting and the PSPOOS module decide which optional subselects go into the
				// SELECT; the ternaries below add constant columns instead so the column count
				// stays 47 either way.
				settingSHOWWORESERVEDUPONRECEIPT = AppServer.getIntSettingValue("SHOWWORESERVEDUPONRECEIPT");
				hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}  
			// Whatever was read above, the setting is 1 from here on, so the reserved-sum
			// subselects and the PURCHASEORDERHEADER join are both part of every query built here.
			settingSHOWWORESERVEDUPONRECEIPT = 1;
			
			SelectionCriteria.ConditionObject co ;

			// justFirstRecord is a flag, not a column condition: it is removed before getSQLWhere
			// sees the criteria and makes the loop stop after the first mapped row.
			co = sc.getConditionForField("justFirstRecord");
			if ( co != null )
			{
				sc.removeCondition(co) ;
				justFirstRecord = true;
			}

			// This condition is taken out of the criteria before getSQLWhere builds the where
			// clause from what remains.
			co = sc.getConditionForField("filterForSupplierProducts");
			if ( co != null )
			{
				sc.removeCondition(co) ;
				((Long) co.value).longValue();
			}

			getSession().getCurrentLanguage().getID();

			// Null when no conditions remain, in which case nothing is appended and no
			// where-clause variables are bound.
			String sqlWhere = getSQLWhere(sc) ;

			// The two reserved subselects add up unique, non-unique and unique-with-modification
			// reservations for the line's product and size in the header's stockroom, split by
			// grades with newgarment Y and N. Customer-owned stock matches only the header's
			// customer, and free stock only a header without a customer. The PSPOOS subselect
			// takes the highest out-of-service status for the requested grade, using only each
			// reservation's latest sequence number, with nvl turning a missing status into 0.
			String sqlString = 
				"SELECT A.PURCHASEORDERLINE_ID, A.PURCHASEORDERHEADER_ID ,A.PRODUCT_LINK_ID,A.SIZEDEFINITION_LINK_ID,A.LASTRECEIVEDDATE," +
				"A.QUANTITYORDERED,A.QUANTITYRECEIVED,A.QUANTITYCANCELLED,A.SYSTEMUSER_ID,A.TIMESTAMP, PRODUCT.CODE, SIZEDEFINITION.CODE, " +
				" A.SUPPLIERPRODUCTCODE, A.SUPPLIERSIZECODE, A.QUANTITYORDEREDSTOCK,A.QUANTITYORDEREDDIRECTISSUE, A.QUANTITYRECEIVEDDIRECTISSUE, A.QUANTITYCONFIRMED," +
				"A.PURCHASEPRICE, A.CONFIRMEDDATE, A.CONFIRMATIONUSER_ID, A.UNIQUEITEM, PRODUCT.VOLUMEUNITS," +
				"PRODUCT.RECORDPASSIVESTOCK, " + PDPOChild.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + "," +
				"PRODUCT.TYPEOFMERCHANDISE, " +
				" A.REMARK , A.TAXCODE, A.TURNOVERGROUP_ID, TG.CODE , " +
				PDPOChild.getCFsDescriptionSubSelect("A.TURNOVERGROUP_ID", "TURNOVERGROUP") + ", A.PACKING, A.FINEXPDATE, A.FINEXPQTYORDERED, A.FINEXPQTYCANCELLED," +
				"PRODUCT.USEGRADECATEGORYDEFECT " + 
				", A.REQUESTEDGRADE_ID, QC.CODE, QC.PRIORITY, " +
				PDPOChild.getCFsDescriptionSubSelect("A.REQUESTEDGRADE_ID", "QUALITYGRADE") + 
				" , PRODUCT.LOTNUMBERREQUIRED " +
				" , A.MARKETSEGMENT_ID, MS.CODE, MSD.DESCRIPTION" +
				(settingSHOWWORESERVEDUPONRECEIPT == 1
					?	"  , (select sum(srg.qtyuniquereserved + srg.qtynonuniquereserved +\n" +
								"                srg.qtyuniquewiithmodifreserved)" +
							"           from stockdefinitionperitem sdi, stockreservationpergrade srg, qualitygrade q" +
							"          where " +
							"         q.qualitygrade_id=srg.qualitygrade_id " +
							"         and q.newgarment='Y' and " +
							"           sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id" +
							"       and PURCHASEORDERHEaDER.stockroom_id = sdi.stockroom_id" +
							"       and sdi.product_id = a.product_link_id             " +
							"  and sdi.sizedefinition_id = a.sizedefinition_link_id" +
							"       and ((sdi.customerowned = 'Y' and sdi.customer_id is not null and" +
							"          sdi.customer_id = PURCHASEORDERHEaDER.customer_link_id) or" +
							"          (sdi.customerowned = 'N' and sdi.customer_id is null and" +
							"          PURCHASEORDERHEaDER.customer_link_id is null))" + 
							"        ), " +
							" (select sum(srg.qtyuniquereserved + srg.qtynonuniquereserved +" +
							"                srg.qtyuniquewiithmodifreserved)" +
							"           from stockdefinitionperitem sdi, stockreservationpergrade srg, qualitygrade q" +
							"          where " +
							"         q.qualitygrade_id=srg.qualitygrade_id " +
							"         and q.newgarment='N' and " +
							"           sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id" +
							"       and PURCHASEORDERHEaDER.stockroom_id = sdi.stockroom_id" +
							"       and sdi.product_id = a.product_link_id             " +
							"       and sdi.sizedefinition_id = a.sizedefinition_link_id" +
							"       and ((sdi.customerowned = 'Y' and sdi.customer_id is not null and" +
							"          sdi.customer_id = PURCHASEORDERHEaDER.customer_link_id) or" +
							"          (sdi.customerowned = 'N' and sdi.customer_id is null and" +
							"          PURCHASEORDERHEaDER.customer_link_id is null))" +
							"        ) " 
					: " , 0, 0 " ) + 
				(hasPSPOOS == true 
					?	" ,(\n" +
							"select max( nvl(oosp.status, 0) )\n" +
							"  from stockdefinitionperitem sdi, stockreservationpergrade srg\n" +
							"  left outer join outofserviceproduct oosp\n" +
							"    on srg.stockreservationpergrade_id = oosp.stockreservationpergrade_id,\n " +
							"qualitygrade q\n" + 
							" WHERE \n" +
							"    a.requestedgrade_id = q.qualitygrade_id\n" +
							"   and q.qualitygrade_id = srg.qualitygrade_id\n" +
							"   and sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id\n" +
							"   and PURCHASEORDERHEaDER.stockroom_id = sdi.stockroom_id\n" +
							"   and sdi.product_id = a.product_link_id\n" +
							"   and sdi.sizedefinition_id = a.sizedefinition_link_id\n" +
							"   and ((sdi.customerowned = 'Y' and sdi.customer_id is not null and\n" +
							"       sdi.customer_id = PURCHASEORDERHEaDER.customer_link_id) or\n" +
							"       (sdi.customerowned = 'N' and sdi.customer_id is null and\n" +
							"       PURCHASEORDERHEaDER.customer_link_id is null))\n" +
							" and (oosp.sequencenumber is null or\n" +
							"       oosp.sequencenumber =\n" +
							"       (select max(oosp1.sequencenumber)\n" +
							"           from outofserviceproduct oosp1\n" +
							"          where oosp1.stockreservationpergrade_id =\n" +
							"                srg.stockreservationpergrade_id))\n" +
							") "
						: " , 0 ")	+			
				" FROM PURCHASEORDERLINE A LEFT OUTER JOIN TURNOVERGROUP TG ON TG.TURNOVERGROUP_ID = A.TURNOVERGROUP_ID " + 
				" LEFT OUTER JOIN (MARKETSEGMENT MS LEFT OUTER JOIN MARKETSEGMENT_DESC MSD ON MS.MARKETSEGMENT_ID = MSD.MARKETSEGMENT_ID " +
				"AND MSD.LANGUAGE_ID = ?) ON A.MARKETSEGMENT_ID = MS.MARKETSEGMENT_ID " +
				" LEFT OUTER JOIN PRODUCTSIZE PS ON A.PRODUCT_LINK_ID = PS.PRODUCT_ID AND A.SIZEDEFINITION_LINK_ID = PS.SIZEDEFINITION_ID, PRODUCT, SIZEDEFINITION, "+
				"QUALITYGRADE QC " ;
			
			// The subselects and the where text can refer to PURCHASEORDERHEADER columns, so the
			// table is added to FROM only when one of them needs it. The "PURCHASEORDERHEADER."
			// test is a plain text search on the generated where clause.
			if (  ( sqlWhere != null && sqlWhere.indexOf("PURCHASEORDERHEADER.") >= 0 )
					|| settingSHOWWORESERVEDUPONRECEIPT == 1 )
			{
				sqlString += ", PURCHASEORDERHEADER " ;
			}
			
			// These joins are inner joins, so a line whose product, size or requested grade row is
			// missing is not returned at all.
			sqlString += "WHERE A.PRODUCT_LINK_ID = PRODUCT.PRODUCT_ID AND A.SIZEDEFINITION_LINK_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
				" AND A.REQUESTEDGRADE_ID = QC.QUALITYGRADE_ID  " ;
			
			// Joins the header added to FROM above; without this condition every line would pair
			// with every header.
			if (  ( sqlWhere != null && sqlWhere.indexOf("PURCHASEORDERHEADER.") >= 0 )
					|| settingSHOWWORESERVEDUPONRECEIPT == 1 )
			{
				sqlString += " AND A.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID " ;
			}

			if ( sqlWhere != null )
			{
				sqlString = sqlString.concat(" AND " + sqlWhere) ;
			}
			
			// Ordering matters when justFirstRecord is set, because the single row returned is the
			// first row in this order.
			if ( orderByLineID )
			{
				sqlString = sqlString.concat(" ORDER BY A.PURCHASEORDERLINE_ID ");
			}
			else
			{
				// PS is a left outer join, so a product and size with no PRODUCTSIZE row still
				// appears, with a null sequence number in the sort.
				sqlString = sqlString.concat(" ORDER BY A.PRODUCT_LINK_ID, PS.SEQUENCENUMBER ");
			}

			stmt = con.prepareStatement( sqlString ) ;
			// Parameters 1 to 4 all take the current language ID, matching the language
			// placeholders that come before the where clause in the SQL text.
			stmt.setLong(1,getSession().getCurrentLanguage().getID());
			stmt.setLong(2,getSession().getCurrentLanguage().getID());
			stmt.setLong(3,getSession().getCurrentLanguage().getID());
			stmt.setLong(4,getSession().getCurrentLanguage().getID());

			if ( sqlWhere != null )
			{
				// Where-clause variables start at position 5 because the four language parameters
				// come first.
				doBindVariables(5, stmt, sc) ;
			}

			rs = stmt.executeQuery() ;

			// The fetch size only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize()) ;	
	
			while (rs.next())
			{
				long lineID = rs.getLong(1) ;
				// Column 1 is already read into lineID, so the running index moves to 2 before the
				// header ID is read.
				int index = 1 ;
				index++ ;
				PurchaseOrderLine purchaseOrderLine = new PurchaseOrderLine(lineID) ;
				long refID = rs.getLong(index++) ;
				if ( rs.wasNull() )
				{
					purchaseOrderLine.setPurchaseOrderHeader(null) ;
				}
				else
				{
					purchaseOrderLine.setPurchaseOrderHeader(new PurchaseOrderHeader(refID)) ;
				}
				refID = rs.getLong(index++) ;
				if ( rs.wasNull() )
				{
					purchaseOrderLine.setProduct(null) ;
				}
				else
				{
					purchaseOrderLine.setProduct(new Product(refID)) ;
				}
				refID = rs.getLong(index++) ;
				if ( rs.wasNull() )
				{
					purchaseOrderLine.setSizeDefinition(null) ;
				}
				else
				{
					purchaseOrderLine.setSizeDefinition(new SizeDefinition(refID)) ;
				}
				purchaseOrderLine.setLastReceiveDate(rs.getDate(index++)) ;
				purchaseOrderLine.setQuantityOrdered(rs.getInt(index++)) ;
				purchaseOrderLine.setQuantityReceived(rs.getInt(index++)) ;
				purchaseOrderLine.setQuantityCancelled(rs.getInt(index++)) ;
				purchaseOrderLine.setSystemUserID(rs.getLong(index++)) ;
				purchaseOrderLine.setTimestamp(rs.getTimestamp(index++)) ;
				// Product and size come from inner joins, so they are non-null here and can take
				// their codes directly.
				purchaseOrderLine.getProduct().setCode(rs.getString(index++)) ;
				purchaseOrderLine.getSizeDefinition().setCode(rs.getString(index++)) ;
				purchaseOrderLine.setSupplierProductCode(rs.getString(index++)) ;
				purchaseOrderLine.setSupplierSizeCode(rs.getString(index++)) ;
				purchaseOrderLine.setQuantityOrderedStock(rs.getInt(index++));
				purchaseOrderLine.setQuantityOrderedDirrectIssue(rs.getInt(index++));
				purchaseOrderLine.setQuantityReceivedDirectIssue(rs.getInt(index++));
				purchaseOrderLine.setQuantityConfirmed(rs.getInt(index++)) ;
				purchaseOrderLine.setPurchasePrice(rs.getDouble(index++)) ;
				purchaseOrderLine.setConfirmedDate(rs.getDate(index++)) ;
				// A null confirmation user is stored as -999 in the object; createOrStore turns
				// -999 back into NULL when writing.
				purchaseOrderLine.setConfirmationUser_id(rs.getLong(index++)) ;
				if (rs.wasNull())
				{
					purchaseOrderLine.setConfirmationUser_id(-999L);
				}

				// Any value other than "Y", including null, gives false.
				purchaseOrderLine.setUniqueitem("Y".equals(rs.getString(index++))) ;
				purchaseOrderLine.getProduct().setVolumeUnits(rs.getFloat(index++));
				// RECORDPASSIVESTOCK is compared with equals on the returned string, so a null
				// column value would throw here; the same holds for USEGRADECATEGORYDEFECT further
				// down.
				purchaseOrderLine.getProduct().setRecordPassiveStock(rs.getString(index++).equals("Y"));
			    // Only the current language's description is attached, taken from the description
			    // subselect for the product.
			    purchaseOrderLine.getProduct().addDescription(new DescriptionObject(
			    	'X', getSession().getCurrentLanguage(), rs.getString(index++)));
				purchaseOrderLine.getProduct().setTypeOfMerchandise(rs.getInt(index++));
				purchaseOrderLine.setRemark(rs.getString(index++)) ;
				purchaseOrderLine.setTaxCode(rs.getString(index++)) ;
				// When the line has no turnover group, its code and description columns are still
				// part of the row, so the index moves past both to keep later reads aligned.
				long turnoverGroupID = rs.getLong(index++) ;
				if ( rs.wasNull() )
				{
					purchaseOrderLine.setTurnoverGroup(null) ;
					index++ ; // the code of turnovergroup
					index++ ; // the description of turnovergroup
				}
				else
				{
					purchaseOrderLine.setTurnoverGroup(new TurnoverGroup(turnoverGroupID)) ;
					purchaseOrderLine.getTurnoverGroup().setCode(rs.getString(index++)) ;
				    purchaseOrderLine.getTurnoverGroup().addDescription(new DescriptionObject(
				    	'X', getSession().getCurrentLanguage(), rs.getString(index++)));
				}
				purchaseOrderLine.setPacking(rs.getInt(index++));
				purchaseOrderLine.setFinExpDate(rs.getTimestamp(index++));
				purchaseOrderLine.setFinExpQtyOrdered(rs.getLong(index++));
				purchaseOrderLine.setFinExpQtyCancelled(rs.getLong(index++));
				purchaseOrderLine.getProduct().setUseGradeCategoryDefect(rs.getString(index++).equals("Y"));
				// REQUESTEDGRADE_ID is inner-joined to QUALITYGRADE, so in practice a grade row
				// exists and its code, priority and description are the next three columns.
				refID = rs.getLong(index++);
				if ( rs.wasNull() )
				{
					purchaseOrderLine.setQualityGrade(null) ;
				}
				else
				{
					QualityGrade qualityGrade = new QualityGrade(refID) ;
					purchaseOrderLine.setQualityGrade(qualityGrade) ;
					purchaseOrderLine.getQualityGrade().setCode(rs.getString(index++)) ;
					purchaseOrderLine.getQualityGrade().setPriority(rs.getInt(index++)) ;
				    purchaseOrderLine.getQualityGrade().addDescription(new DescriptionObject(
			    		'X', getSession().getCurrentLanguage(), rs.getString(index++)));
				} 
				purchaseOrderLine.getProduct().setLotNumberRequired("Y".equals(rs.getString(index++)));
				
				// As with the turnover group, a null market segment still leaves its code and
				// description columns in the row, so both are skipped.
				long marketSegmentID = rs.getLong(index++) ;
				if ( rs.wasNull() )
				{
					purchaseOrderLine.setMarketSegment(null) ;
					index++ ; // the code of marketSegment
					index++ ; // the description of marketSegment
				}
				else
				{
					purchaseOrderLine.setMarketSegment(new MarketSegment(marketSegmentID)) ;
					purchaseOrderLine.getMarketSegment().setCode(rs.getString(index++)) ;
				    purchaseOrderLine.getMarketSegment().addDescription(new DescriptionObject(
				    	'X', getSession().getCurrentLanguage(), rs.getString(index++)));
				}
				
				// Columns 45 and 46 are the new-grade and other-grade reserved sums, or the
				// constants 0 and 0; outside POS they are written into the fin-exp quantity
				// fields, replacing the values read from the FINEXP columns above, and for POS
				// they are skipped.
				if (!isPOS)
				{
					purchaseOrderLine.setFinExpQtyOrdered(rs.getLong(index++));
					purchaseOrderLine.setFinExpQtyCancelled(rs.getLong(index++));
				}
				else
				{
					index+=2;
				}
				
				// Only an out-of-service status of exactly 1 counts as out of service; without the
				// PSPOOS module the column is the constant 0.
				purchaseOrderLine.setOutOfService(1 == rs.getInt(index++));
				
				al.add(purchaseOrderLine) ;

				// Leaves after the first row in the chosen order, so the list holds at most one
				// line.
				if ( justFirstRecord )
				{
					break ;
				}
			}
		}
		catch ( SQLException sqlex )
		{
			ExceptionHandlerServer.handle(sqlex) ;
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close() ;
				}

				if ( stmt != null )
				{
					stmt.close() ;
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}
		return al ;
	}

	/**
	 * Reads one line by its ID, then fills the objects it references; a missing row is signalled
	 * by loadInfo and passed to the exception handler.
	 */
	@Override
	public void load ( Transaction trans, PurchaseOrderLine po ) throws ServerArchipelException
	{
		Connection conn = null ;
		PreparedStatement stmt = null ;

		try
		{
			conn = trans.getConnection() ;
			stmt = conn.prepareStatement( LOAD ) ;			
			// loadInfo must run first: loadDetails works on the product, size and other reference
			// objects that loadInfo has just created with their IDs.
			loadInfo( conn, stmt, po) ;
			loadDetails( trans, po ) ;
		}
		catch ( NoDataFoundException ndfex )
		{
			ExceptionHandlerServer.handle(ndfex) ;
		}
		catch ( Exception ex )
		{
			ExceptionHandlerServer.handle(ex) ;
		}
		finally
		{
			try
			{
				if ( stmt != null )
				{
					stmt.close() ;
				}
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex) ;
			}
		}
	}

	/**
	 * Binds the line ID into the prepared LOAD statement and copies the 28 selected columns into
	 * po in the order of getSQLSelectOneRecord, which differs from the column order getCollection
	 * uses. Only IDs of referenced rows are set; their codes and descriptions are left to
	 * loadDetails.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PurchaseOrderLine po) throws Exception
	{
		PurchaseOrderLine purchaseOrderLine = po ;
		stmt.setLong( 1, purchaseOrderLine.getID() ) ;
		ResultSet rs = null ;

		try
		{
			rs = stmt.executeQuery() ;
			
			// No row means the ID does not exist; this is reported as an SQLException carrying the
			// NO_DATA_FOUND code.
			if ( !rs.next() )
			{
				throw new SQLException ( "", "", ExceptionHandlerServer.NO_DATA_FOUND ) ;
			}
			
			// Unlike getCollection, the single-row select has no line-ID column, so reading starts
			// at the header ID in column 1.
			int index = 1 ;
			long refID =  rs.getLong(index++) ;
			if ( rs.wasNull() )
			{
				purchaseOrderLine.setPurchaseOrderHeader(null) ;
			}
			else
			{
				purchaseOrderLine.setPurchaseOrderHeader(new PurchaseOrderHeader(refID)) ;
			}
			refID = rs.getLong(index++) ;
			if ( rs.wasNull() )
			{
				purchaseOrderLine.setProduct(null) ;
			}
			else
			{
				purchaseOrderLine.setProduct(new Product(refID)) ;
			}
			refID = rs.getLong(index++) ;
			if ( rs.wasNull() )
			{
				purchaseOrderLine.setSizeDefinition(null) ;
			}
			else
			{
				purchaseOrderLine.setSizeDefinition(new SizeDefinition(refID)) ;
			}
			purchaseOrderLine.setLastReceiveDate(rs.getDate(index++)) ;
			purchaseOrderLine.setQuantityOrdered(rs.getInt(index++)) ;
			purchaseOrderLine.setQuantityReceived(rs.getInt(index++)) ;
			purchaseOrderLine.setQuantityCancelled(rs.getInt(index++)) ;
			purchaseOrderLine.setSupplierProductCode(rs.getString(index++)) ;
			purchaseOrderLine.setSupplierSizeCode(rs.getString(index++)) ;
			purchaseOrderLine.setQuantityOrderedStock(rs.getInt(index++));
			purchaseOrderLine.setQuantityOrderedDirrectIssue(rs.getInt(index++));
			purchaseOrderLine.setQuantityReceivedDirectIssue(rs.getInt(index++));
			purchaseOrderLine.setQuantityConfirmed(rs.getInt(index++)) ;
			purchaseOrderLine.setPurchasePrice(rs.getDouble(index++)) ;
			purchaseOrderLine.setConfirmedDate(rs.getDate(index++)) ;
			// Null maps to -999, the same marker getCollection uses and createOrStore writes back
			// as NULL.
			purchaseOrderLine.setConfirmationUser_id(rs.getLong(index++)) ;
			if (rs.wasNull())
			{
				purchaseOrderLine.setConfirmationUser_id(-999L);
			}
			purchaseOrderLine.setUniqueitem("Y".equals(rs.getString(index++)));
			purchaseOrderLine.setSystemUserID(rs.getLong(index++)) ;
			purchaseOrderLine.setTimestamp(rs.getTimestamp(index++)) ;
			purchaseOrderLine.setRemark(rs.getString(index++)) ;
			purchaseOrderLine.setTaxCode(rs.getString(index++)) ;
			// A null turnover group leaves the reference null; no extra columns follow for it in
			// this select, so nothing needs skipping.
			long turnoverGroupID = rs.getLong(index++) ;
			if ( rs.wasNull() )
			{
				purchaseOrderLine.setTurnoverGroup(null) ;
			}
			else
			{
				purchaseOrderLine.setTurnoverGroup(new TurnoverGroup(turnoverGroupID)) ;
			}
			purchaseOrderLine.setPacking(rs.getInt(index++));
			purchaseOrderLine.setFinExpDate(rs.getTimestamp(index++));
			purchaseOrderLine.setFinExpQtyOrdered(rs.getInt(index++));
			purchaseOrderLine.setFinExpQtyCancelled(rs.getInt(index++));
			refID = rs.getLong(index++) ;
			if ( rs.wasNull() )
			{
				purchaseOrderLine.setQualityGrade(null) ;
			}
			else
			{
				purchaseOrderLine.setQualityGrade(new QualityGrade(refID)) ;
			}
			long marketSegmentID = rs.getLong(index++) ;
			if ( rs.wasNull() )
			{
				purchaseOrderLine.setMarketSegment(null) ;
			}
			else
			{
				purchaseOrderLine.setMarketSegment(new MarketSegment(marketSegmentID)) ;
			}
		}
		finally
		{
			if ( rs != null )
			{
				rs.close() ;
			}
		}
	}

	/**
	 * Fills the reference objects created by loadInfo through their own persisters, using the same
	 * transaction.
	 */
	@Override
	public void loadDetails(Transaction trans, PurchaseOrderLine po) throws ServerArchipelException
	{
		PurchaseOrderLine purchaseOrderLine = po ;
		// Product and size are loaded without a null check, so the line is expected to carry both.
		pdProduct.loadInfo(trans, purchaseOrderLine.getProduct()) ;
		pdSizeDefinition.loadInfo(trans, purchaseOrderLine.getSizeDefinition()) ;
		// Grade, turnover group and market segment are optional and are loaded only when present.
		if ( purchaseOrderLine.getQualityGrade() != null )
		{
			pdQualityGrade.loadInfo(trans, purchaseOrderLine.getQualityGrade()) ;
		}
		if ( purchaseOrderLine.getTurnoverGroup() != null )
		{
			pdTurnoverGroup.loadInfo(trans, purchaseOrderLine.getTurnoverGroup()) ;
		}
		if ( purchaseOrderLine.getMarketSegment() != null )
		{
			pdMarketSegment.loadInfo(trans, purchaseOrderLine.getMarketSegment()) ;
		}
	}

	/**
	 * Shared body of create and store: binds the line's fields to the insert or update prepared by
	 * the base class and runs it. For an insert the ID comes first from SEQ_PURCHASEORDERLINE and
	 * is also set on the object; for an update the ID is bound last, for the WHERE clause. Both
	 * paths bind 29 parameters. Returns the new ID on insert and 0 on update.
	 */
	public long createOrStore(
		PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation )
		throws SQLException
	{
		long id = 0 ;

		Connection conn = stmt.getConnection() ;

		PurchaseOrderLine purchaseOrderLine = (PurchaseOrderLine)po ;
		int index = 1 ;
		// Taking the ID from the sequence before binding lets the object carry its new ID as soon
		// as the insert has run.
		if ( createOperation )
		{
			id = super.getSequenceNextVal(conn, "SEQ_PURCHASEORDERLINE") ;
			purchaseOrderLine.setID(id) ;
			stmt.setLong(index++, purchaseOrderLine.getID()) ;
		}
		// The parent header ID comes from the caller, not from the line's own header reference.
		stmt.setLong(index++, parentID) ;
		// These two null checks bind with the index and step it afterwards, while the optional
		// references further down step inside the call; both keep the same positions.
		if ( purchaseOrderLine.getProduct() == null )
		{
			stmt.setNull(index, Types.NUMERIC) ;
		}
		else
		{
			stmt.setLong(index, purchaseOrderLine.getProduct().getID()) ;
		}
		index++ ;
		if ( purchaseOrderLine.getSizeDefinition() == null )
		{
			stmt.setNull(index, Types.NUMERIC) ;
		}
		else
		{
			stmt.setLong(index, purchaseOrderLine.getSizeDefinition().getID()) ;
		}
		index++ ;
		stmt.setDate(index++, purchaseOrderLine.getLastReceiveDate()) ;
		stmt.setInt(index++,  purchaseOrderLine.getQuantityOrdered()) ;
		stmt.setInt(index++,  purchaseOrderLine.getQuantityReceived()) ;
		stmt.setInt(index++,  purchaseOrderLine.getQuantityCancelled()) ;
		stmt.setString(index++, purchaseOrderLine.getSupplierProductCode()) ;
		stmt.setString(index++, purchaseOrderLine.getSupplierSizeCode()) ;
		stmt.setInt(index++, purchaseOrderLine.getQuantityOrderedStock());
		stmt.setInt(index++, purchaseOrderLine.getQuantityOrderedDirrectIssue());
		stmt.setInt(index++, purchaseOrderLine.getQuantityReceivedDirectIssue());
		stmt.setInt(index++,  purchaseOrderLine.getQuantityConfirmed()) ;
		stmt.setDouble(index++, purchaseOrderLine.getPurchasePrice()) ;
		stmt.setDate(index++, purchaseOrderLine.getConfirmedDate()) ;
		
		// -999 is the marker for no confirmation user and is written as NULL.
		if(purchaseOrderLine.getConfirmationUser_id()!=-999L)
			stmt.setLong(index++, purchaseOrderLine.getConfirmationUser_id()) ;
		else
			stmt.setNull(index++, Types.NUMERIC);
		
		stmt.setString(index++, purchaseOrderLine.isUniqueitem() ? "Y" : "N" ) ;
		// The user and time written are the caller's sysUserID and the current time, not the
		// values held in the object.
		stmt.setLong(index++, sysUserID) ;
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis())) ;
		stmt.setString(index++, purchaseOrderLine.getRemark()) ;
		stmt.setString(index++, purchaseOrderLine.getTaxCode()) ;
		if ( purchaseOrderLine.getTurnoverGroup() == null )
		{
			stmt.setNull(index++, Types.NUMERIC) ;
		}
		else
		{
			stmt.setLong(index++, purchaseOrderLine.getTurnoverGroup().getID()) ;
		}
		stmt.setInt(index++, purchaseOrderLine.getPacking());		
		stmt.setTimestamp(index++, purchaseOrderLine.getFinExpDate());		
		stmt.setLong(index++, purchaseOrderLine.getFinExpQtyOrdered());
		stmt.setLong(index++, purchaseOrderLine.getFinExpQtyCancelled());
		if ( purchaseOrderLine.getQualityGrade() == null )				
		{
			stmt.setNull(index++, Types.NUMERIC) ;
		}
		else
		{
			stmt.setLong(index++, purchaseOrderLine.getQualityGrade().getID()) ;
		} 
		if ( purchaseOrderLine.getMarketSegment() == null )				
		{
			stmt.setNull(index++, Types.NUMERIC) ;
		}
		else
		{
			stmt.setLong(index++, purchaseOrderLine.getMarketSegment().getID()) ;
		} 
		// The update statement ends with WHERE PURCHASEORDERLINE_ID = ?, so the ID is the last
		// parameter, at 29.
		if ( createOperation == false )
		{
			stmt.setLong(index++, purchaseOrderLine.getID()) ;
		}
		int rows = stmt.executeUpdate() ;
		// An update that touches no row means the line no longer exists and is reported as
		// NO_DATA_FOUND; an insert has no such check.
		if ( !createOperation && rows == 0 )
		{
			throw new SQLException ( "", "", ExceptionHandlerServer.NO_DATA_FOUND ) ;
		}
		return id ;
	}

	/**
	 * Inserts the line under parentID and returns the ID drawn from the sequence.
	 */
	@Override
	public long create( PreparedStatement stmt, long parentID, PurchaseOrderLine po, long sysUserID )
		throws SQLException
	{
		return createOrStore(stmt, parentID, po, sysUserID, true ) ;
	}

	/**
	 * Updates the existing line, failing with NO_DATA_FOUND when no row has its ID.
	 */
	@Override
	public void store( PreparedStatement stmt, long parentID, PurchaseOrderLine po, long sysUserID )
		throws SQLException
	{
		createOrStore(stmt, parentID, po, sysUserID, false ) ;
	}
	
	/**
	 * With the TRANSFERSTOCK module present, looks for a stock transfer line of this order's
	 * latest unaccepted transfer and aligns its shipped, accepted and rejected quantities with the
	 * line's ordered, received and cancelled quantities, logging each difference before changing
	 * it. For example ordered 10, received 7, cancelled 1 against shipped 10, accepted 5, rejected
	 * 0 logs and sets accepted to 7 and rejected to 1.
	 */
	@Override
	public void actionsAfterStore(Transaction trans, PurchaseOrderLine po ) throws ServerArchipelException
	{
		PurchaseOrderLine pol = po ;
		
	    // See if the transfer order already exists. 
		try
		{
			// Without the module nothing is looked up or changed.
			boolean hasTransfer = AppServer.getInstance().hasModule("TRANSFERSTOCK") ;
		
			if (hasTransfer)
			{
				// May return a transfer line whose shipped quantity or grade differs from this
				// line, which is why the checks below follow.
				StockTransferLine stl = getCollectionForStockTransferHeader_Product_Size (trans, pol) ;
						
				if ( stl != null)
				{
					// A different grade is logged and the shipped quantity is set to the ordered
					// quantity; the grade itself is left unchanged.
					if (pol.getQualityGrade().getID() != stl.getQualityGrade().getID() )
					{
						 ExceptionHandlerServer.addToLog(
						      "Purchase OrderLineID :" + pol.getID() + "," + 
						      " PurchaseOrderID : "    + pol.getPurchaseOrderHeader().getID() + 
						      " Pol.qualityGrade = "   + pol.getQualityGrade().getID() + 
						      " pol.user/timestamp : " + pol.getSystemUserID() + " / " + pol.getTimestamp() +
						      " StockTransferLine: "   + stl.getID() +
						      " StockLineTransfer.qualityGrade : " + stl.getQualityGrade().getID() ) ;
						
						stl.setQtyShipped(pol.getQuantityOrdered()) ;
						 
					}
					// The comparison is between the int ordered quantity and the long shipped
					// quantity.
					if (pol.getQuantityOrdered() != stl.getQtyShipped()) 
					{
							 ExceptionHandlerServer.addToLog(
							      "Purchase OrderLineID :" + pol.getID() + "," + 
							      " PurchaseOrderID : "    + pol.getPurchaseOrderHeader().getID() + 
							      " Pol.qtyReceived = "   + pol.getQuantityOrdered() + 
							      " pol.user/timestamp : " + pol.getSystemUserID() + " / " + pol.getTimestamp() +
							      " StockTransferLine: "   + stl.getID() +
							      " StockLineTransfer.qtyAccepted() : " + stl.getQtyShipped() ) ;  
							
							stl.setQtyShipped(pol.getQuantityOrdered()) ;
							 
					}
					// Accepted on the transfer side follows received on the purchase side.
					if (pol.getQuantityReceived() != stl.getQtyAccepted()) 
				    {
				    
						 ExceptionHandlerServer.addToLog(
						      "Purchase OrderLineID :" + pol.getID() + "," + 
						      " PurchaseOrderID : "    + pol.getPurchaseOrderHeader().getID() + 
						      " Pol.qtyReceived = "   + pol.getQuantityReceived() + 
						      " pol.user/timestamp : " + pol.getSystemUserID() + " / " + pol.getTimestamp() +
						      " StockTransferLine: "   + stl.getID() +
						      " StockLineTransfer.qtyAccepted() : " + stl.getQtyAccepted() ) ;  
						
						stl.setQtyAccepted(pol.getQuantityReceived()) ;
					}
						
					// Rejected on the transfer side follows cancelled on the purchase side.
					if (pol.getQuantityCancelled() != stl.getQtyRejected()) 
				    {
				    
						 ExceptionHandlerServer.addToLog(
						      "Purchase OrderLineID :" + pol.getID() + "," + 
						      " PurchaseOrderID : "    + pol.getPurchaseOrderHeader().getID() + 
						      " Pol.qtyReceived = "   + pol.getQuantityCancelled() + 
						      " pol.user/timestamp : " + pol.getSystemUserID() + " / " + pol.getTimestamp() +
						      " StockTransferLine: "   + stl.getID() +
						      " StockLineTransfer.qtyAccepted() : " + stl.getQtyRejected() ) ;  
						
						stl.setQtyRejected(pol.getQuantityCancelled()) ; 
					}
				    
					
				}
			
			}
		}
		catch ( Exception e )
		{
			// Any failure here is only logged with its message, so the store that came before is
			// not undone by it.
			ExceptionHandlerServer.addToLog(e.getMessage()) ;
		}	 			
	}
	
	/**
	 * The parent is the line's header, which must be set for this to return.
	 */
	public long getParentID( PersistentObject po )
	{
		PurchaseOrderLine purchaseOrderLine = (PurchaseOrderLine)po ;
		return purchaseOrderLine.getPurchaseOrderHeader().getID() ;
	}

	/**
	 * Uses the line's toString as the text for error reports.
	 */
	public String getErrorMessage( PersistentObject po )
	{
		PurchaseOrderLine purchaseOrderLine = (PurchaseOrderLine)po ;
		return purchaseOrderLine.toString() ;
	}

	// private methods

	private static String getSQLSelectOneRecord()
	{
		// 28 columns, no line ID; loadInfo reads them by position in this exact order.
		return "select PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
			 + "LASTRECEIVEDDATE, QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED, SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE, "
			 + "QUANTITYORDEREDSTOCK, QUANTITYORDEREDDIRECTISSUE, QUANTITYRECEIVEDDIRECTISSUE, QUANTITYCONFIRMED, " +
			 "PURCHASEPRICE, CONFIRMEDDATE, CONFIRMATIONUSER_ID, UNIQUEITEM, "
			 +" SYSTEMUSER_ID, TIMESTAMP, REMARK, "
			 + " TAXCODE, TURNOVERGROUP_ID, "
			 + " PACKING, FINEXPDATE, FINEXPQTYORDERED, FINEXPQTYCANCELLED, REQUESTEDGRADE_ID, MARKETSEGMENT_ID "
			 + "from PURCHASEORDERLINE "
			 + "where PURCHASEORDERLINE_ID = ? " ;
	}

	/**
	 * Column list and placeholder count are both 29; createOrStore binds them in this order with
	 * the line ID first.
	 */
	private static String getSQLInsert()
	{
		return "insert into PURCHASEORDERLINE ("
			 + "PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
			 + "LASTRECEIVEDDATE, QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED, " 
			 + "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE, QUANTITYORDEREDSTOCK, QUANTITYORDEREDDIRECTISSUE, QUANTITYRECEIVEDDIRECTISSUE, " 
			 + "QUANTITYCONFIRMED, "
			 + "PURCHASEPRICE, CONFIRMEDDATE, CONFIRMATIONUSER_ID, UNIQUEITEM, SYSTEMUSER_ID, TIMESTAMP, REMARK, " 
			 + "TAXCODE, TURNOVERGROUP_ID, "
			 + "PACKING,  FINEXPDATE, FINEXPQTYORDERED, FINEXPQTYCANCELLED, REQUESTEDGRADE_ID, MARKETSEGMENT_ID ) "
			 + "values ( " + getParams( 29 ) + " )" ;
	}

	/**
	 * 28 SET columns plus the ID in the WHERE clause make 29 parameters, bound by createOrStore
	 * with the ID last.
	 */
	private static String getSQLUpdate()
	{
		return "update PURCHASEORDERLINE set "
		     + "PURCHASEORDERHEADER_ID = ?, "
			 + "PRODUCT_LINK_ID = ?, "
			 + "SIZEDEFINITION_LINK_ID = ?, "
			 + "LASTRECEIVEDDATE = ?, "
			 + "QUANTITYORDERED = ?, "
			 + "QUANTITYRECEIVED = ?, "
			 + "QUANTITYCANCELLED = ?, "
			 + "SUPPLIERPRODUCTCODE = ?, "
			 + "SUPPLIERSIZECODE = ?, "
			 + "QUANTITYORDEREDSTOCK = ?, "
			 + "QUANTITYORDEREDDIRECTISSUE = ?, "
			 + "QUANTITYRECEIVEDDIRECTISSUE = ?, "
			 + "QUANTITYCONFIRMED = ?, " 
			 + "PURCHASEPRICE = ?, "
			 + "CONFIRMEDDATE = ?, "
			 + "CONFIRMATIONUSER_ID = ?, " 
			 + "UNIQUEITEM = ?, " 
			 + "SYSTEMUSER_ID = ?, "
			 + "TIMESTAMP = ?, "
			 + "REMARK = ?,  " 
			 + "TAXCODE = ? , "
			 + "TURNOVERGROUP_ID = ? , "
			 + "PACKING = ? , "
			 + "FINEXPDATE = ? , "
			 + "FINEXPQTYORDERED = ? , "
			 + "FINEXPQTYCANCELLED = ?, "
			 + "REQUESTEDGRADE_ID = ?, "
			 + "MARKETSEGMENT_ID = ?   "
			 + "where PURCHASEORDERLINE_ID = ? " ;
	}

	/**
	 * Removes one line by ID.
	 */
	private static String getSQLDelete()
	{
		return "delete from PURCHASEORDERLINE " +  
			       "where PURCHASEORDERLINE_ID = ? " ;
	}

	/**
	 * Returns a select of the line's stored user and timestamp that also locks the row until the
	 * transaction ends.
	 */
	private static String getLockAndGetUpdateInfo()
	{
		// Oracle takes the lock with FOR UPDATE.
		if ( isOracleServer() )
		{
			return "select SYSTEMUSER_ID, TIMESTAMP "
			 	 + "from PURCHASEORDERLINE "
			 	 + "where PURCHASEORDERLINE_ID = ? "
			 	 + "for update " ;
		}
		else
		{
			// Other servers take it with table hints that hold an update lock on the row.
			return "select SYSTEMUSER_ID, TIMESTAMP "
		 		 + "from PURCHASEORDERLINE with (updlock,holdlock,rowlock) "
		 		 + "where PURCHASEORDERLINE_ID = ? " ;
		}
	}

	/**
	 * Turns a criteria property name into the column used in generated where clauses. Names that
	 * map to PURCHASEORDERHEADER columns make getCollection and getSumOrderedNotDirect add the
	 * header join, since those methods search the where text for "PURCHASEORDERHEADER.". Matching
	 * is case sensitive.
	 */
	public String getDBColumnByProperty(String property)
	{
	    if (property.equals("purchaseOrderHeader"))
	    {
	        return "A.PURCHASEORDERHEADER_ID";
	    }
	    if (property.equals("product"))
	    {
	        return "A.PRODUCT_LINK_ID";
	    }
	    if (property.equals("sizeDefinition"))
	    {
	        return "A.SIZEDEFINITION_LINK_ID";
	    }	    
	    if (property.equals("status"))
	    {
	        return "PURCHASEORDERHEADER.STATUS_ID";
	    }	    	    
	    if (property.equals("customer"))
	    {
	        return "PURCHASEORDERHEADER.CUSTOMER_LINK_ID";
	    }
	    if (property.equals("stockRoom"))
	    {
	    	return "PURCHASEORDERHEADER.STOCKROOM_ID";
	    }
	    if (property.equals("taxcode"))
	    {
	    	return "A.TAXCODE";
	    }
	    if (property.equals("turnovergroup_id"))
	    {
	    	return "A.TURNOVERGROUP_ID";
	    }
	    if (property.equals("packing"))
	    {
	    	return "A.PACKING";
	    }
	    if (property.equals("finexpdate"))
	    {
	    	return "A.FINEXPDATE";
	    }
	    if (property.equals("finexpqtyordered"))
	    {
	    	return "A.FINEXPQTYORDERED";
	    }
	    if (property.equals("finexpqtycancelled"))
	    {
	    	return "A.FINEXPQTYCANCELLED";
	    }
	    if (property.equals("priority"))
	    {
	    	return "PURCHASEORDERHEADER.PRIORITY";
	    }
	    if (property.equals("requestedgrade_id"))
	    {
	    	return "A.REQUESTEDGRADE_ID";
	    }
	    if (property.equals("uniqueitem"))
	    {
	    	return "A.UNIQUEITEM";
	    }
	    // Any name not listed throws IllegalArgumentException, so a new criteria property needs an
	    // entry here.
	    if (property.equals("purchaseorderline_id"))
	    {
	    	return "A.PURCHASEORDERLINE_ID";
	    }
	    else
		{
			throw new IllegalArgumentException("Wrong property : " + property); 
		}
	}
	

	/**
	 * @see obvatia.dal.PDPOChild#loadAll(obvatia.dal.Transaction, long)
	 */
	@Override
	public ArrayList loadAll(Transaction trans, long parentID)
	throws ServerArchipelException
	{
		// Selects every line of one header through getCollection, using the purchaseOrderHeader
		// property, which maps to A.PURCHASEORDERHEADER_ID.
		SelectionCriteria sc = new SelectionCriteria();
	
		sc.addCondition("purchaseOrderHeader", 1, Long.valueOf(parentID), 9 );
		return getCollection(trans,sc) ;
	}
	
	/**
	 * Reads the work order line linked to one purchase order line, together with its work order,
	 * customer and visit address, wearer, department, route, reason code, finishing method and
	 * requested grade. Only the first matching row is used. Returns null when no row matches or
	 * when an error was handled.
	 */
	public WorkOrderLine getExportInformation(Transaction trans, long purchaseOrderLineID) throws ServerArchipelException
	{
		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WorkOrderLine wol = null ;
		try
		{
			// The wearer and department chain comes through left outer joins, but the WHERE clause
			// also needs a department_link row and inner-joins reason code, customer, address,
			// finishing method, product and grade, so a work order line missing any of these gives
			// no row.
			String sqlString = "select " +
				"c.workorder_id," + // 1
				"c.workordernumber," + // 2
				"b.workorderline_id," + // 3
				"c.customer_link_id," + // 4
				"c.requestdate," + // 5
				"d.routenumber," + // 6
				"e.code, " + // 7 reason code
				"f.customernumber," + "f.searchname," + "f.name," + "f.customermarkinggarment, " +
				"g.street,g.city,g.zipcode, " + 
				"h.wearernumber,h.wearername, " + 
				"j.departmentnumber," +
				"g.state," +
	   			"l.code," + // finishingmethod code
	   			"b.product_link_id, b.sizedefinition_link_id, b.finishingmethod_id," +
	   			"b.codeuniquely, m.finishingcode_id,f.debtor_id, d.route_id, d.drivingday_id, f.dateactive , " +
	   			"qg.qualitygrade_id, qg.code, b.instructions, c.remark, w.emblemname from " +
				"purchaseorderline a," +
				"workorderline b ," + 
				"workorder c " + 	
			 	"     left outer join route d on c.route_id = d.route_id " + 
			 	"    left outer join "  + 
			 	"             (weareremployment_link h left outer join distributionpoint_link i " +
			 	"                      on h.distributionpoint_link_id = i.distributionpoint_link_id " +
			 	"                          left outer join weareremployment k left outer join wearer w " +
	 			"                                           on k.wearer_id = w.wearer_id " +
			 	"            on h.weareremployment_id = k.weareremployment_id) " + 
			 	"          on c.weareremployment_link_id = h.weareremployment_link_id , " +
				"reasoncode e, " + 
				"customer f, " + 
				"address g , " + 
				"department_link j, " + 
	  			"finishingmethod l, " +
				"product m, " +
				"qualitygrade qg " +
				"where a.purchaseorderline_id = ? " + 
				"and a.purchaseorderline_id = b.purchaseorderline_id " + 
				"and b.workorder_id = c.workorder_id " +
				"and b.reasoncode_id = e.reasoncode_id " +
				"and c.customer_link_id = f.customer_id " +
				"and f.visitaddress_id = g.address_id " +
				"and i.department_link_id = j.department_link_id " +
		   		"and b.finishingmethod_id = l.finishingmethod_id " +
				"and b.product_link_id = m.product_id "  + 
				"and b.requestedgrade_id = qg.qualitygrade_id ";
				
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, purchaseOrderLineID);
			rs = stmt.executeQuery();
			
			// Reads only one row even if several work order lines refer to the purchase order
			// line.
			if (rs.next()) 
			{
				int idx = 1;
				// The running index follows the SELECT list; the numbered remarks in the SQL mark
				// the first seven positions.
				WorkOrder wo = new WorkOrder(rs.getLong(idx++));        			
				wo.setWorkOrderNumber(rs.getLong(idx++));
				wol = new WorkOrderLine(rs.getLong(idx++));
				wo.setCustomer(new Customer(rs.getLong(idx++)));
				wo.setRequestDate(rs.getDate(idx++));
				wo.setRoute(new Route());
				wo.getRoute().setRouteNumber(rs.getInt(idx++));
				// Reason code			
				wol.setReasonCode(new ReasonCode());
				wol.getReasonCode().setCode(rs.getString(idx++));
				// Customer
				wo.getCustomer().setNumber(rs.getLong(idx++));
				wo.getCustomer().setSearchName(rs.getString(idx++));
				wo.getCustomer().setName(rs.getString(idx++));
				wo.getCustomer().setMarkingGarment(rs.getString(idx++));                    
				// Address
				wo.getCustomer().setVisitAddress(new Address());
				wo.getCustomer().getVisitAddress().setStreet(rs.getString(idx++));
				wo.getCustomer().getVisitAddress().setCity(rs.getString(idx++));
				wo.getCustomer().getVisitAddress().setZipCodeNotNull(rs.getString(idx++));
				// WearerEmployment
				wo.setWearerEmployment(new WearerEmployment());
				// WearerEmployment - Wearer
				wo.getWearerEmployment().setWearer(new Wearer());
				wo.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
				wo.getWearerEmployment().getWearer().setFirstName(rs.getString(idx++));
				// WearerEmployment - Department
				wo.getWearerEmployment().setDistributionPoint(new DistributionPoint());
				wo.getWearerEmployment().getDistributionPoint().setDepartment(new Department());
				wo.getWearerEmployment().getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));				
				wo.getCustomer().getVisitAddress().setState(rs.getString(idx++));				
				//finishingmethod					
				wol.setFinishingMethod(new FinishingMethod());
				wol.getFinishingMethod().setCode(rs.getString(idx++));
				wol.setProduct(new Product(rs.getLong(idx++)));
				wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
	  			//set the finishingmethod and load the sortaddress
			    wol.getFinishingMethod().setID(rs.getLong(idx++));
			    // Loads the sort address right after the finishing method ID is known, as a
			    // separate call on the same transaction while this result set is still open.
			    pdFinishingMethod.loadSortAddress(trans, wol.getFinishingMethod());
			    wol.setCodeUniquely(rs.getString(idx++).equals("Y"));
			    // A null finishing code leaves the product's finishing code null rather than an
			    // object with ID 0.
			    long finishingCodeID = rs.getLong(idx++);
			    if (rs.wasNull())
				{
			    	wol.getProduct().setFinishingCode(null);
				}
				else
				{
					wol.getProduct().setFinishingCode(new FinishingCode(finishingCodeID));
				}
			    wo.getCustomer().setDebtor(new Debtor(rs.getLong(idx++)));
			    // Route ID and driving day are set only when not null; otherwise the Route object
			    // keeps just its route number.
			    long routeID = rs.getLong(idx++);
			    if (!rs.wasNull())
			    {
			    	wo.getRoute().setID(routeID);
			    }
			    long drivingDayID = rs.getLong(idx++);
			    if (!rs.wasNull())
			    {
			    	wo.getRoute().setDrivingDay(new Day(drivingDayID));
			    }
			    wo.getCustomer().setDateActive( rs.getDate(idx++) );
			    wol.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
			    wol.getRequestedGrade().setCode(rs.getString(idx++));
			    wol.setInstructions(rs.getString(idx++));
			    // Null instructions and a null work order remark are turned into empty strings
			    // before use.
			    if (wol.getInstructions() == null)
			    {
			    	wol.setInstructions("");
			    }			    
			    wol.setWorkOrder(wo);                
			    wol.getWorkOrder().setRemark(rs.getString(idx++));
			    if (wol.getWorkOrder().getRemark() == null)
			    {
			    	wol.getWorkOrder().setRemark("");
			    }
			    
			    wol.getWorkOrder().getWearerEmployment().getWearer().setEmblemName(rs.getString(idx++));
			}
		}
		catch(Exception e)
		{
			// On any error the partly built result is dropped and null is returned.
			ExceptionHandlerServer.handle(e);
			wol = null;
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close();
				}
				
				if ( stmt != null )
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}

		}

		return wol;
		
	}
	
	/**
	 * Returns the total of ordered quantity minus ordered direct-issue quantity over the lines
	 * matching sc, for example 10 ordered with 4 direct issue counting as 6. Returns 0 when
	 * nothing is returned or an error was handled.
	 */
	public long getSumOrderedNotDirect(Transaction trans, SelectionCriteria sc) throws ServerArchipelException 
	{
		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null ;
		ResultSet rs = null ;

		try
		{
			// PURCHASEORDERHEADER is added to the from part when the where clause refers to it
			String sqlWhere = getSQLWhere(sc) ;

			String sqlString = "SELECT SUM(A.QUANTITYORDERED - A.QUANTITYORDEREDDIRECTISSUE) " +
				"FROM PURCHASEORDERLINE A " ;
			if ( sqlWhere != null && sqlWhere.indexOf("PURCHASEORDERHEADER.") >= 0 )
			{
				sqlString += ", PURCHASEORDERHEADER " ;
			}
			
			// "0=0" lets the header join and the criteria each be appended with AND whether or not
			// the other is present.
			sqlString += " WHERE 0=0" ;
			if ( sqlWhere != null && sqlWhere.indexOf("PURCHASEORDERHEADER.") >= 0 )
			{
				sqlString += " AND A.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID " ;
			}
			if ( sqlWhere != null )
			{
				sqlString = sqlString.concat(" AND " + sqlWhere) ;
			}

			stmt = con.prepareStatement( sqlString ) ;

			if ( sqlWhere != null )
			{
				// No fixed parameters come before the where clause here, so binding starts at the
				// default position.
				doBindVariables(stmt, sc) ;
			}

			rs = stmt.executeQuery() ;

			if ( rs.next() )
			{
				return rs.getLong(1) ;
			}
			
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e) ;
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close() ;
				}

				if ( stmt != null )
				{
					stmt.close() ;
				}
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}
		// Reached when the query returned no row or after an error was handled.
		return 0 ;

	}
	
	/**
	 * Tells whether any line of the order is still open, meaning ordered is more than received
	 * plus cancelled; for example 10 ordered, 6 received and 4 cancelled counts as complete.
	 */
	@Override
	public boolean existsLinesNotCompleted(Transaction trans, long purchaseOrderID) throws ServerArchipelException 
	{
		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null ;
		ResultSet rs = null ;

		try
		{
			String sqlString = "select count(*) from purchaseorderline where purchaseorderheader_id = ? and quantityordered > (quantityreceived + quantitycancelled)" ;
			stmt = con.prepareStatement( sqlString ) ;
			stmt.setLong(1, purchaseOrderID);
			rs = stmt.executeQuery() ;

			if ( rs.next() )
			{
				return rs.getInt(1) > 0 ;
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e) ;
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close() ;
				}

				if ( stmt != null )
				{
					stmt.close() ;
				}
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}
		// Reached when the count query gives no row or after an error was handled, and then
		// reports lines as not completed.
		return true ;

	}

	/**
	 * Adds qty to the line's cancelled quantity, keeps the result between 0 and ordered minus
	 * received, lowers the ordered direct-issue quantity by the amount applied (not below 0), and
	 * recomputes the header's order amount. Returns the amount applied. Example: cancelled 2,
	 * ordered minus received 5, qty 4 gives 6, capped to 5, so 3 is applied and returned.
	 */
	@Override
	public int updateQuantityOrderedDirectIssue(Transaction trans, long purchaseOrderLineID, int qty) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt =  null;
		ResultSet rs = null;
		int quantityCancelled = 0;
		int qtyCancelledForUpdateOrdered  = qty;
		long pohID = -1;	
		try
		{

			// Reads the current cancelled quantity, the quantity still open for receipt and the
			// header ID in one query.
			String sqlStatement = "select QuantityCancelled, QuantityOrdered - QuantityReceived, PURCHASEORDERHEADER_ID  from PurchaseOrderLine where purchaseorderline_id = ?";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, purchaseOrderLineID);
			rs = stmt.executeQuery();

			if ( rs.next() ) 
			{					
					// A total at or below 0 sets cancelled to 0 but leaves the applied amount at
					// qty; for example cancelled 2 with qty -5 writes 0 and raises direct issue by
					// 5.
					quantityCancelled = rs.getInt(1) + qty;
					int orderedMinusReceived = rs.getInt(2);
					if(quantityCancelled <= 0)
					{
						quantityCancelled = 0;
				    }
					else if(quantityCancelled > orderedMinusReceived)
					{
						quantityCancelled = orderedMinusReceived;
						qtyCancelledForUpdateOrdered = orderedMinusReceived - rs.getInt(1);
					}
					pohID = rs.getLong(3);					
			}
			
			// The CASE stops the direct-issue quantity going below 0; the same value is bound
			// three times because it is used in three places.
			sqlStatement = " update purchaseorderline " +
			"set quantityordereddirectissue = (case when (quantityordereddirectissue-?)<=0 then 0 when (quantityordereddirectissue-?)>0 then quantityordereddirectissue-? end), " +
			" quantitycancelled = ?, " + 
			" timestamp = ?, systemuser_id = ? " + 
			" where purchaseorderline_id = ? ";
			if (stmt != null)
	        {
	            stmt.close();
	        }
			stmt = con.prepareStatement( sqlStatement );
			stmt.setInt(1, qtyCancelledForUpdateOrdered);
			stmt.setInt(2, qtyCancelledForUpdateOrdered);
			stmt.setInt(3, qtyCancelledForUpdateOrdered);
			stmt.setInt(4, quantityCancelled);
			stmt.setDate(5, new java.sql.Date(System.currentTimeMillis()));
		    stmt.setLong(6, getSession().getSysUserProfile().getID());
			stmt.setLong(7, purchaseOrderLineID);
			stmt.executeUpdate();
			
			//Update the total order Amount of the purchaseOrderHeader too.
			sqlStatement = " UPDATE PURCHASEORDERHEADER POH_1 " +
			" SET POH_1.ORDERAMOUNT = " + 
			" ( " +
			" SELECT SUM ( ( POL.QUANTITYORDERED - POL.QUANTITYCANCELLED ) * POL.PURCHASEPRICE )  " +
			" FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " +
			" WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " +
			" AND POH.PURCHASEORDERHEADER_ID = POH_1.PURCHASEORDERHEADER_ID " +
			" ) " +
			" WHERE POH_1.PURCHASEORDERHEADER_ID = ? " ;
	
			if (stmt != null)
	        {
	            stmt.close();
	        }
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, pohID);
			stmt.executeUpdate();
			
				
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close();
				}
				
				if ( stmt != null )
				{
					stmt.close();
				}
				
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		} 
		// The amount applied, which can differ from qty when the cap was hit.
		return qtyCancelledForUpdateOrdered;
	}
	
	/**
	 * Runs before a line is removed: clears the reference from every work order line that points
	 * at it, so none is left referring to the deleted line ID.
	 */
	protected void actionsBeforeRemovePO(Transaction trans, long id) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt =  null;		
		try
		{
			con = trans.getConnection();
			String sqlStatement = "update workorderline set purchaseorderline_id = null where purchaseorderline_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, id);
			stmt.executeUpdate();
			if (stmt != null)
	        {
	            stmt.close();
	        }
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if ( stmt != null )
				{
					stmt.close();
				}				
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	
	/**
	 * Returns one line object per supplier product and size code of the given order, with quantity
	 * set to the summed ordered minus cancelled quantity and the header's ID and number attached.
	 * Only the supplier settings named in the SQL select rows.
	 */
	public ArrayList getLinesForRedKapVFastExport(Transaction trans, long purchaseOrderID, byte fileLayout) throws ServerArchipelException 
	{
		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		ArrayList lines = new ArrayList();

		try
		{
			// fileLayout is written into the SQL text as a number; the order ID is bound as a
			// parameter.
			String sqlStatement = 
				"select h.purchaseorderheader_id, h.purchaseordernumber,        " +
				"sum(l.quantityordered - l.quantitycancelled) qty, l.supplierproductcode,         " +
				"l.suppliersizecode from purchaseorderheader h, purchaseorderline l, supplier s " +
				"where s.supplier_id = h.supplier_id       and h.purchaseorderheader_id = l.purchaseorderheader_id       " +
				"and s.sendpurchaseorder = 4 " +
				"      and s.filelayout = " + fileLayout + " " +
				"      and l.quantityordered > l.quantitycancelled " + 
				"      and h.purchaseorderheader_id = ? " + 
				"group by h.purchaseorderheader_id, h.purchaseordernumber, " +
				"      l.supplierproductcode,  l.suppliersizecode " ; 
			
			stmt = con.prepareStatement( sqlStatement ) ;
			stmt.setLong(1, purchaseOrderID);
			rs = stmt.executeQuery() ;

			while ( rs.next() )
			{
				PurchaseOrderLine line = new PurchaseOrderLine();
				line.setPurchaseOrderHeader(new PurchaseOrderHeader(rs.getLong(1)));
				line.getPurchaseOrderHeader().setPurchaseOrderNumber(rs.getLong(2));
				line.setQuantityOrdered(rs.getInt(3));
				line.setSupplierProductCode(rs.getString(4));
				line.setSupplierSizeCode(rs.getString(5));
				lines.add(line);
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e) ;
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close() ;
				}

				if ( stmt != null )
				{
					stmt.close() ;
				}
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}
		return lines ;		
	}
	
	/**
	 * Tells whether any line of an order whose status is not waiting, completed or cancelled uses
	 * a product and size linked to the given supplier product.
	 */
	@Override
	public boolean existsActivePOLForSupplierProduct(Transaction trans, long supplierProductID) throws ServerArchipelException
	{
		AppServer.getInstance() ;
		// Status IDs are looked up by type and code in the session's locale before the query runs.
		long statusWaiting = AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale());
		long statusCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
		long statusCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());

		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		try
		{
			String sqlStatement = "SELECT A.PURCHASEORDERLINE_ID " +
	    	"FROM PURCHASEORDERLINE A, PRODUCTSIZEPERSUPPRODUCT pspsp, PURCHASEORDERHEADER poh " +
	    	"WHERE A.PRODUCT_LINK_ID = pspsp.PRODUCT_ID AND " +
	    	"A.SIZEDEFINITION_LINK_ID = pspsp.SIZEDEFINITION_ID  " +
	    	"AND pspsp.SUPPLIERPRODUCT_ID = ? " +
	    	"and A.PURCHASEORDERHEADER_ID = poh.PURCHASEORDERHEADER_ID " + 
	    	"and  poh.STATUS_ID <> ? " + // different from waiting
	    	"and poh.STATUS_ID <> ? " +
	    	"and poh.STATUS_ID <> ? " ;

			stmt = con.prepareStatement( sqlStatement ) ;
			stmt.setLong( 1, supplierProductID );
			stmt.setLong(2, statusWaiting);
			stmt.setLong(3, statusCompleted);
			stmt.setLong(4, statusCancelled);
			rs = stmt.executeQuery() ;

			// A returned line ID above 0 means such a line exists; an error is handled and
			// reported as false.
			if ( rs.next() && rs.getLong(1) > 0 )
			{
				return true ;
			}
			else 
			{
				return false;
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e) ;
			return false;
		}
		finally
		{
			try
			{
				if ( stmt != null )
				{
					stmt.close() ;
				}
				
				if ( rs != null )
				{
					rs.close() ;
				}
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}

	}
	
	/**
	 * Sets or clears the tax code of several lines in one pass, also stamping the current date and
	 * session user.
	 */
	@Override
	public void updateTaxeCodes(Transaction trans, ArrayList pol_taxes) throws ServerArchipelException
	{
		Connection con = trans.getConnection() ;
		PreparedStatement stmtUptTaxNull = null;
		PreparedStatement stmtUpt = null ;
		
		long polID = 0;
		String taxCode = "";
		int idx = 1;
		try
		{
			
			stmtUptTaxNull = con.prepareStatement( " update purchaseorderline set taxcode = null, " +
				" timestamp = ?, systemuser_id = ? " +
				" where purchaseorderline_id = ? " );
			
			stmtUpt = con.prepareStatement( " update purchaseorderline set taxcode = ?, " +
			" timestamp = ?, systemuser_id = ? " +
			" where purchaseorderline_id = ? " );
		 
			// the list holds pairs of line id and tax code
			Iterator itPOL = pol_taxes.iterator();
			while(itPOL.hasNext()) 
			{
				idx = 1;
				
				// Elements are read two at a time, so the list must alternate Long line IDs and
				// String tax codes in that order.
				polID = (Long)itPOL.next();
				taxCode = (String)itPOL.next();
				
				// A null or empty tax code clears the column with the second statement instead of
				// writing an empty string.
				if (taxCode != null && !taxCode.equals(""))
				{
					stmtUpt.setString(idx++, taxCode);
					stmtUpt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
					stmtUpt.setLong(idx++, getSession().getSysUserProfile().getID());
					stmtUpt.setLong(idx++, polID);
					stmtUpt.executeUpdate();
				}
				else 
				{
					stmtUptTaxNull.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
					stmtUptTaxNull.setLong(idx++, getSession().getSysUserProfile().getID());
					stmtUptTaxNull.setLong(idx++, polID);
					stmtUptTaxNull.executeUpdate();
				}
			}
			
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e) ;
		}
		finally
		{
			try
			{
				if (stmtUpt != null)
		        {
					stmtUpt.close();
		        }
				if (stmtUptTaxNull != null)
		        {
					stmtUptTaxNull.close();
		        }
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}

	}

	/**
	 * Writes only the three fin-exp fields of the given line, with the session user and the
	 * current time as audit values.
	 */
	@Override
	public void updatePOLForPosExport(Transaction trans, PurchaseOrderLine pol) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt =  null;
		int index = 1;
		long sysUserID = getSession().getSysUserProfile().getID();
		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
        try
        {
	        String sqlStatement = "UPDATE PURCHASEORDERLINE " +
	        " SET FINEXPDATE = ?, FINEXPQTYORDERED = ? , FINEXPQTYCANCELLED = ? , " +
	        " SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
	        " WHERE PURCHASEORDERLINE_ID = ? ";                 
	        
	        stmt = con.prepareStatement( sqlStatement );
            index=1;
            stmt.setTimestamp(index++, pol.getFinExpDate());
            stmt.setLong(index++, pol.getFinExpQtyOrdered());
            stmt.setLong(index++, pol.getFinExpQtyCancelled());
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, timeStamp);
			stmt.setLong(index++, pol.getID());
			stmt.executeUpdate() ;			  		
        }
        catch(Exception e)
        {
               ExceptionHandlerServer.handle(e);
        }
        finally 
        {
            try 
            {
				if (stmt != null)
				{
					stmt.close();
				}
			} 
            catch (Exception e) 
            {
				ExceptionHandlerServer.handle(e);
            }
        }
	}
	
	/**
	 * Returns open lines of one order for export: products that record passive stock, are active
	 * and have volume units above 0, each with an open quantity (ordered minus cancelled minus
	 * received) above 0, sorted by order number, product code and size code.
	 */
	public ArrayList getPurchaseOrderLinesForExportKardexShuttle(Transaction trans, long poID) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		Product pr = null;
		SizeDefinition sz = null;
		
		try
		{
			Connection con = trans.getConnection();
			// Legacy product and size codes are used when present, with the normal codes as
			// fallback through coalesce.
			String sqlStatement = "select coalesce(pr.legacyproductcode,pr.code), coalesce(sz.legacysizecode,sz.code),\n" +
					"       \t\t\t\t\t\t\t\tpol.quantityordered - pol.quantitycancelled - pol.quantityreceived , \n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t(select prd.description \n                       " +
					"from product_desc prd\n                       " +
					"where prd.product_id=pr.product_id\n                       " +
					"and prd.language_id = ? ) \n \t\t\t\t\t\t\t\t\t\t\t\t" +
					"from purchaseorderline pol, purchaseorderheader po, product pr, sizedefinition sz\n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"where pol.purchaseorderheader_id=po.purchaseorderheader_id\n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"and po.purchaseorderheader_id = ? \n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"and pr.product_id=pol.product_link_id \n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"and pr.recordpassivestock = 'Y' \n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"and pr.active = 'Y' \n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"and pr.volumeunits > 0 \n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"and pol.quantityordered - pol.quantitycancelled - pol.quantityreceived > 0\n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"and pol.sizedefinition_link_id=sz.sizedefinition_id\n" +
					"\t\t\t\t\t\t\t\t\t\t\t\t" +
					"order by po.purchaseordernumber, pr.code, sz.code";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, poID);
			rs = stmt.executeQuery();
			
			while(rs.next()) 
			{
				int idx = 1;
				
				PurchaseOrderLine pol = new PurchaseOrderLine();
				pr = new Product();
				sz = new SizeDefinition();
				
				pr.setCode(rs.getString(idx++));
				sz.setCode(rs.getString(idx++));
				// The open quantity, not the ordered quantity, goes into the quantity-ordered
				// field of the returned line.
				pol.setQuantityOrdered(rs.getInt(idx++));
				pr.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));
				
				pol.setProduct(pr);
				pol.setSizeDefinition(sz);
				
				al.add(pol);
				
			}
		}
		catch ( Exception e )
		{
		    ExceptionHandlerServer.handle(e) ;
		}
		finally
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
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}
		return al;
	}
	
	/**
	 * Finds the purchase order line that matches a work order line through its work order's
	 * reference number and the same product, size, grade and uniqueness flag, adds qty to its
	 * cancelled quantity (not below 0), lowers the matching ordered counters on the stock
	 * reservation per grade, and recomputes the header's order amount. Nothing happens when no
	 * line matches.
	 */
	@Override
	public void updateQuantityCancelled(Transaction trans, long workOrderLineID, int qty) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long polID ;
		int qty1 ;
		int qtyCanc ;
		int m_cancelled ;
		int m_cancelledDirectIssue ;
		long stockRoomID ;
		long productID ;
		long sizeID ;
		long customerId ;
		long gradeID ;
		boolean isUnique ;
		long purchaseOrderHeaderID = -1 ;
		
		try
		{
			// Work orders qualify only with ORIGIN 8 and a REFERENCENUMBER that converts to the
			// order number; QUANTITYCANCELLED is selected twice and only the first copy is read.
			String sqlStatement = " SELECT " +
					"\tPOL.PURCHASEORDERLINE_ID, POL.QUANTITYCANCELLED, " + 
					" \t\t\t\tPOH.STOCKROOM_ID, POL.PRODUCT_LINK_ID, " +
					" \t\t\t\t\tPOL.SIZEDEFINITION_LINK_ID, POH.CUSTOMER_LINK_ID, " +
					" \t\t\t\t\tPOL.REQUESTEDGRADE_ID, POL.UNIQUEITEM, " +
					" \t\t\t\t\tPOL.QUANTITYORDERED, POL.QUANTITYCANCELLED, " +
					" \t\t\t\t\tPOL.QUANTITYORDEREDDIRECTISSUE, POH.PURCHASEORDERHEADER_ID " +
					" \tFROM WORKORDER WO, PURCHASEORDERHEADER POH, WORKORDERLINE WOL, PURCHASEORDERLINE POL " +
					" WHERE WO.ORIGIN = 8 " +
					"  AND TO_NUMBER(WO.REFERENCENUMBER) = POH.PURCHASEORDERNUMBER " +
					"  AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
					" AND POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " + 
					"  AND WOL.PRODUCT_LINK_ID = POL.PRODUCT_LINK_ID " +
					"  AND WOL.SIZEDEFINITION_LINK_ID = POL.SIZEDEFINITION_LINK_ID " +
					"  AND WOL.REQUESTEDGRADE_ID = POL.REQUESTEDGRADE_ID " +
					"  AND WOL.CODEUNIQUELY = POL.UNIQUEITEM " +
					"  AND WOL.WORKORDERLINE_ID = ? ";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, workOrderLineID);
			rs = stmt.executeQuery();
			
			if (rs.next())
			{
				polID = rs.getLong(1);
				qty1 = rs.getInt(2);
				// Example: cancelled 3 and qty 2 gives 5; cancelled 3 and qty -5 gives 0.
				qtyCanc = qty+qty1 > 0 ? qty+qty1 : 0;
					
				m_cancelled = qty;
				// For a positive qty the direct-issue reduction is at most the line's ordered
				// direct-issue quantity (column 11); for example qty 4 with 2 ordered direct issue
				// reduces direct issue by 2. A negative qty reduces direct issue by nothing.
				m_cancelledDirectIssue = m_cancelled >= 0 ? Math.min(m_cancelled, rs.getInt(11)) : 0;
	                
				stockRoomID = rs.getLong(3);
				productID = rs.getLong(4);
				sizeID = rs.getLong(5);
				customerId = rs.getLong(6);
				// A null header customer becomes -1, which selects the non-customer-owned
				// reservation in the lookup below.
				if (rs.wasNull())
				{
					customerId = -1;
				}
				gradeID = rs.getLong(7);
				isUnique = "Y".equals(rs.getString(8));
				purchaseOrderHeaderID = rs.getLong(12);
				
				
				sqlStatement = "UPDATE PURCHASEORDERLINE POL SET POL.QUANTITYCANCELLED = ? " +
						"WHERE POL.PURCHASEORDERLINE_ID = ?";			
				
				if (stmt != null)
		        {
		            stmt.close();
		        }
				stmt = con.prepareStatement( sqlStatement );
				stmt.setInt(1, qtyCanc);
				stmt.setLong(2, polID);
				stmt.executeUpdate();
				
		    	// The reservation is found by stockroom, product, size, ownership, customer and
		    	// grade; when none exists, no reservation counters change.
		    	StockReservationPerGrade srg = pdStockReservationPerGrade.getStockReservationPerGrade(trans, stockRoomID, productID, sizeID, customerId != -1, customerId, gradeID);

		    	if (srg != null)
		    	{	
		    		// Unique and non-unique lines keep separate ordered counters; each is lowered
		    		// by the cancelled amount and held at 0 or more, and for a negative qty the
		    		// ordered counter goes up.
		    		if (isUnique)
		    		{
		    			srg.setQtyUniqueOrdered(
		    					Math.max(srg.getQtyUniqueOrdered() - m_cancelled, 0L));

		    			srg.setQtyUniqueOrderedDirectIssue(
		    					Math.max(srg.getQtyUniqueOrderedDirectIssue() - m_cancelledDirectIssue, 0L));
		    		}
		    		else
		    		{
		    			srg.setQtyNonUniqueOrdered(
		    					Math.max(srg.getQtyNonUniqueOrdered() - m_cancelled, 0L));

		    			srg.setQtyNonUniqueOrderedDirectIssue(
		    					Math.max(srg.getQtyNonUniqueOrderedDirectIssue() - m_cancelledDirectIssue, 0L));
		    		}  	
		    		
		    		pdStockReservationPerGrade.store(trans, srg);
		    	}
				
				//Update the total order Amount of the purchaseOrderHeader too.
				sqlStatement = " UPDATE PURCHASEORDERHEADER POH_1 " +
				" SET POH_1.ORDERAMOUNT = " + 
				" ( " +
				" SELECT SUM ( ( POL.QUANTITYORDERED - POL.QUANTITYCANCELLED ) * POL.PURCHASEPRICE )  " +
				" FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " +
				" WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " +
				" AND POH.PURCHASEORDERHEADER_ID = POH_1.PURCHASEORDERHEADER_ID " +
				" ) " +
				" WHERE POH_1.PURCHASEORDERHEADER_ID = ? " ;
		
				if (stmt != null)
		        {
		            stmt.close();
		        }
				stmt = con.prepareStatement( sqlStatement );
				stmt.setLong(1, purchaseOrderHeaderID);
				stmt.executeUpdate();
				
			}				
		
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close();
				}
				
				if ( stmt != null )
				{
					stmt.close();
				}
				
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		} 
	}

	/**
	 * Returns the total ordered quantity of lines on priority-1 orders whose status code is not 40
	 * or 50 and whose stockroom, product, size and requested grade match the given reservation
	 * row.
	 */
	public long getQtyOrderedWithPriorityForSRPG(Transaction trans, long srpgID) throws ServerArchipelException
	{
		String sqlString = " SELECT SUM(POL.QUANTITYORDERED) " +
				"FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER PO, " +
				"STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG " +
				" WHERE PO.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " +
				"AND PO.STATUS_ID NOT IN\t" +
				"(SELECT T.STATUS_ID FROM STATUS T " +
				"WHERE T.STATUSTYPE = 'PO' " +
				"AND T.CODE IN ('40','50') ) "+
				"AND PO.PRIORITY = 1 " +
				"AND SDI.STOCKROOM_ID = PO.STOCKROOM_ID " +
				"AND SDI.PRODUCT_ID = POL.PRODUCT_LINK_ID " +
				"AND SDI.SIZEDEFINITION_ID = POL.SIZEDEFINITION_LINK_ID " +
				"AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
				"AND SRG.QUALITYGRADE_ID = POL.REQUESTEDGRADE_ID ";
				
	    SelectionCriteria sc = new SelectionCriteria();
	    sc.addCondition("SRG.STOCKRESERVATIONPERGRADE_ID",1,Long.valueOf(srpgID),9);
	    // The reservation ID is applied as a criteria condition, and the single value is turned
	    // into a number with 0 as the default.
	    return ABSUtil.toInt(selectOneColumnGeneric(trans.getConnection(),sqlString,sc),0);
	}
	
	/**
	 * Adds qty to the line's cancelled quantity within 0 and ordered minus received, then
	 * recomputes the header's order amount; unlike updateQuantityOrderedDirectIssue it leaves the
	 * ordered direct-issue quantity alone. Returns the amount applied, computed the same way.
	 */
	@Override
	public int updateQuantityCancelledDeliverFromStock(Transaction trans, long purchaseOrderLineID, int qty) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt =  null;
		PreparedStatement stmtSelect = null;
		ResultSet rs = null;
		int quantityCancelled = 0;
		int qtyCancelledForUpdateOrdered  = qty;
		long pohID = -1;	
		try
		{
			String sqlString = "select QuantityCancelled, QuantityOrdered - QuantityReceived, PURCHASEORDERHEADER_ID  " +
			                   "from PurchaseOrderLine where purchaseorderline_id = ?"; 
			stmtSelect = con.prepareStatement( sqlString );
			stmtSelect.setLong(1, purchaseOrderLineID);
			rs = stmtSelect.executeQuery();

			if ( rs.next() ) 
			{					
					// Example: cancelled 1, ordered minus received 4, qty 5 gives 6, capped to 4,
					// so 3 is returned.
					quantityCancelled = rs.getInt(1) + qty;
					int orderedMinusReceived = rs.getInt(2);
					if(quantityCancelled <= 0)
					{
						quantityCancelled = 0;
				    }
					else if(quantityCancelled > orderedMinusReceived)
					{
						quantityCancelled = orderedMinusReceived;
						qtyCancelledForUpdateOrdered = orderedMinusReceived - rs.getInt(1);
					}
					pohID = rs.getLong(3);					
			}
			
			// Only the clamped cancelled quantity and the audit fields are written to the line.
			String sqlStatement = " update purchaseorderline " +
			"set quantitycancelled = ?, " + 
			" timestamp = ?, systemuser_id = ? " + 
			" where purchaseorderline_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setInt(1, quantityCancelled);
			stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
		    stmt.setLong(3, getSession().getSysUserProfile().getID());
			stmt.setLong(4, purchaseOrderLineID);
			stmt.executeUpdate();
			
			//Update the total order Amount of the purchaseOrderHeader too.
			sqlStatement = " UPDATE PURCHASEORDERHEADER POH_1 " +
			" SET POH_1.ORDERAMOUNT = " + 
			" ( " +
			" SELECT SUM ( ( POL.QUANTITYORDERED - POL.QUANTITYCANCELLED ) * POL.PURCHASEPRICE )  " +
			" FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " +
			" WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " +
			" AND POH.PURCHASEORDERHEADER_ID = POH_1.PURCHASEORDERHEADER_ID " +
			" ) " +
			" WHERE POH_1.PURCHASEORDERHEADER_ID = ? " ;
	
			if (stmt != null)
	        {
	            stmt.close();
	        }
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, pohID);
			stmt.executeUpdate();
			
				
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close();
				}
				
				if ( stmt != null )
				{
					stmt.close();
				}
				
				if ( stmtSelect != null )
				{
					stmtSelect.close();
				}
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return qtyCancelledForUpdateOrdered;
	}
	
	/**
	 * Returns the order number of the header that owns the given line.
	 */
	@Override
	public long getPurchaseOrderNumber(Transaction trans, long lineID) throws ServerArchipelException
	{
		long pohNumber = -1;
		String sqlString = " SELECT POH.PURCHASEORDERNUMBER " +
				          "FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " + 
		                  " WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID ";
		SelectionCriteria sc = new SelectionCriteria();
	    sc.addCondition("pol.purchaseorderline_id",1,Long.valueOf(lineID),9);
	    // The result of the query replaces the -1 start value, converted with 0 as the default.
	    pohNumber = ABSUtil.toInt(selectOneColumnGeneric(trans.getConnection(),sqlString,sc),0);
	    
	    return pohNumber;
	}
	
	/**
	 * Adds qty to the named quantity column of one line, holding the result at 0 or more, and
	 * stamps the transaction's user and the current time. column is put into the statement text,
	 * so it must be a PURCHASEORDERLINE column name. Example: a value of 5 with qty -8 becomes 0,
	 * with qty 3 it becomes 8.
	 */
	@Override
	public void updateQuantity(Transaction trans, long purchaseOrderLineID, String column, int qty) 
	throws ServerArchipelException
	{
		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		
		String sqlStatement = null ;
			
		try
		{
			// The same qty is bound three times because the CASE uses column + ? in three places.
			sqlStatement = " update purchaseorderline " +
							"set " + column + " = " + " (case when  " + column + " + ?  <= 0 then 0 " + 
							" when  " + column + " + ?  > 0 then " + column + " + ? end ) , " + 
							" timestamp = ?, systemuser_id = ? " + 
							" where purchaseorderline_id = ? " ;
			if ( stmt != null )
			{
				stmt.close() ;
			}
			stmt = con.prepareStatement( sqlStatement ) ;
			
			stmt.setInt(1, qty) ;
			stmt.setInt(2, qty) ;
			stmt.setInt(3, qty) ;
			stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis())) ;
		    stmt.setLong(5, trans.getSysUserID()) ;
			stmt.setLong(6, purchaseOrderLineID) ;
			stmt.executeUpdate() ;
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e) ;
		}
		finally
		{
			try
			{
				if ( rs != null )
				{
					rs.close() ;
				}

				if ( stmt != null )
				{
					stmt.close() ;
				}
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}
	}
	
	/**
	 * Looks up the lines of the order's most recent transfer header that is not yet accepted and
	 * returns the first one whose shipped quantity equals the line's ordered quantity and whose
	 * grade equals the line's grade. Without such a match it returns the last row read, or null
	 * when there are none. The SQL binds only the header ID, so rows cover transfer lines for any
	 * product and size found on that order.
	 */
	public StockTransferLine getCollectionForStockTransferHeader_Product_Size(Transaction trans, PurchaseOrderLine pol) throws ServerArchipelException
	{
		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		StockTransferLine stl = null;
		
		try
		{
			// Only orders with purchaseordertype 1 produce rows.
			String sqlStatement = " select s.STOCKTRANSFERLINE_ID,\n" + 
					"       S.QTYACCEPTED, S.QTYREJECTED, S.QTYSHIPPED, s.QUALITYGRADE_ID \n" +
					"       \n" + 
					"  from STOCKTRANSFERLINE s, purchaseorderline pol, purchaseorderheader poh\n" + 
					" where s.STOCKTRANSFERHEADER_ID = (select max(STOCKTRANSFERHEADER_ID)\n" + 
					"                                  from STOCKTRANSFERHEADER STH\n" +
					"                                 where STH.INTERNALPURCHASEORDERHEADER_ID =  poh.purchaseorderheader_id \n" + 
					"                                   and STH.ACCEPTED = 'N')\n" + 
					"   AND s.PRODUCT_LINK_ID = pol.product_link_id\n" + 
					"   AND s.SIZEDEFINITION_LINK_ID = pol.sizedefinition_link_id\n" + 
					"   AND pol.purchaseorderheader_id = poh.purchaseorderheader_id\n" + 
					"   AND  poh.purchaseorderheader_id = ? " +
					"   and poh.purchaseordertype = 1";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pol.getPurchaseOrderHeader().getID());
			rs = stmt.executeQuery();
			
			int count = 0;
			// Each row replaces stl, so when no row matches, the value returned is the last
			// transfer line read.
			while (rs.next())
			{
				stl = new StockTransferLine(rs.getLong(1)) ;
				stl.setQtyAccepted(rs.getLong(2));
				stl.setQtyRejected(rs.getLong(3));
				stl.setQtyShipped(rs.getLong(4));
				stl.setQualityGrade(new QualityGrade (rs.getLong(5)));
			
				// a line matches when the shipped quantity equals the ordered quantity and the grade is the same
				if (stl.getQtyShipped() == pol.getQuantityOrdered() 
						&& pol.getQualityGrade().getID() == stl.getQualityGrade().getID())
				{
					return stl ;
				}
				
				count++;
			}
			// Logs how many rows were checked when an order of type 1 found no exact match.
			if (pol.getPurchaseOrderHeader() != null && pol.getPurchaseOrderHeader().getPurchaseorderType() == 1 )
			{
				logger.debug(" Count =" + count + ". No stocktransaction found to match " +
						" pol.getQuantityOrdered() &&  pol.getQualityGrade().getID()" + pol.getID());
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if ( stmt != null )
				{
					stmt.close();
				}				
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		
		
		// Null when the query returned no rows or failed before the first row.
		return stl;
	}
	
	
	/**
	 * Tells whether a line is flagged as a unique item.
	 */
	public boolean isPOlineUnique(Transaction trans, long lineID) throws ServerArchipelException 
	{
		
		Connection con = trans.getConnection() ;
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		
		try
		{
			String sqlStatement = "SELECT pol.uniqueitem FROM purchaseorderline pol WHERE pol.purchaseorderline_id = ?" ;
			
			stmt = con.prepareStatement(sqlStatement) ;
			stmt.setLong(1, lineID);
			rs = stmt.executeQuery() ;

			// Only the value "Y" counts; a missing line, another value or a handled error gives
			// false.
			if ( rs.next() && "Y".equals(rs.getString(1)) )
			{
				return true ;
			}
			else 
			{
				return false;
			}
			
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e) ;
			return false;
		}
		finally
		{
			try
			{
				if ( stmt != null )
				{
					stmt.close() ;
				}

				if ( rs != null )
				{
					rs.close() ;
				}
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle(e) ;
			}
		}


	}
}
