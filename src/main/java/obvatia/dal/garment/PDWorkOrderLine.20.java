package obvatia.dal.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

	/**
	 * Adds uninvoiced emblem sales-history rows to the matching lines already in arWorkOrderLines,
	 * mutating that list in place and returning it. Rows for work order lines not in the list are
	 * dropped. Work orders allowing partial invoicing are read first, then those that do not. Any
	 * exception is passed to ExceptionHandlerServer and null is returned.
	 */
	public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(Transaction trans, BusinessUnit invoiceBU, Customer customer,
																	   ArrayList arDeliveryNoteIDs, ArrayList arWorkOrderLines) throws ServerArchipelException {
		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			
			String sqlStatement;
			
			String sqlIn = "";
			StringBuilder sb = new StringBuilder(sqlIn);
			// A null or empty arDeliveryNoteIDs adds no packing note filter, so every qualifying
			// packing note of the customer is read. Each element must be a Long; any other type
			// throws ClassCastException, and the method returns null.
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
			    ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{" AND PN.PACKINGNOTE_ID IN ("});
				
			    for (int i = 0; i < arDeliveryNoteIDs.size(); i++){
			    	// Produces e.g. "1, 2, 3" for three IDs, with no comma after the last one.
			    	ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{"" + ((Long)arDeliveryNoteIDs.get(i)).longValue() + ( i == arDeliveryNoteIDs.size() - 1 ? "" : ", ")});
			    }    				    	
			    ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{") "});
			}
			
			sqlIn = sb.toString();						
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, \n" + 
						   "               WOLE.WORKORDERLINEEMBLEM_ID, \n" + 
						   "               WOLE.PRODUCT_ID, \n"  + 
						   "               WOLE.SIZEDEFINITION_ID, \n"  + 
						   "               WOLE.SALESPRICE,  \n"  + 
						   "               GSH.GARMENTSALESHISTORY_ID,  \n"   + 
						   "               GSH.QUANTITY \n"  + 
						   "          FROM WORKORDERLINEEMBLEM WOLE, \n" + 
						   "               GARMENTSALESHISTORY GSH, \n" + 
						   "               WORKORDER           WO, \n"  + 
						   "               PACKINGNOTELINE     PNL, \n"  + 
						   "               PACKINGNOTE         PN, \n"   + 
						   "               WORKORDERLINE       WOL \n"  + 
						   "         WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID \n" + 
						   "           AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"  + 
						   "           AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n"   + 
						   "           AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n"  + 
						   "           AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID  \n"+ 
						   "           AND PN.STATUS_ID = ?  \n"  + 
						   "           AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" + 
						   "           AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" + 
						   "           AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n"  + 
						   "           AND WO.CUSTOMER_LINK_ID = ?  \n" + 
						   (invoiceBU != null ? "           AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ? ) \n" : "") +
						   "           AND WO.ALLOWPARTIALINVOICING = 'Y' \n" +
						   sqlIn + 
						   "         ORDER BY 1, 2 \n"  + 
						   "           FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";


			stmt = con.prepareStatement(sqlStatement);			
			int index = 1;
			

			// Bind order must follow the placeholders: packing note status, customer, then the
			// business unit three times only when invoiceBU is set.
			stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));	
			stmt.setLong(index++, customer.getID());
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			}			
			
			rs = stmt.executeQuery();   			
			// -1 marks that no row has been read yet, so the first row always starts a new line
			// and a new quantity.
			long prevWolID = -1;
			long prevWolEmbID = -1;
			WorkOrderLine wol = null;
			int billedQty = 0;
			while (rs.next()) {
				
				index = 1;
				long wolID = rs.getLong(index++);
				
				if (wolID != prevWolID){
					wol = new WorkOrderLine(wolID);
				}
				
				WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(index++));
				long woleID = wole.getID();
				long id = rs.getLong(index++);
				
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing product apart
				// from ID 0.
				if (!rs.wasNull())
					wole.setProduct(new Product(id));
				else
					wole.setProduct(null);
				
				id = rs.getLong(index++);
				
				if (!rs.wasNull())
					wole.setSizeDefinition(new SizeDefinition(id));
				else
					wole.setSizeDefinition(null);
				
				wole.setSalesPrice(rs.getDouble(index++));
				
				long gshID = rs.getLong(index++);
				wole.getGarmentSalesHistoryIDs().add(gshID);
				
				int gshQty = rs.getInt(index++);
				
				// Running total per emblem over consecutive rows. For quantities 3 and 5 on the
				// same emblem, qtyIssued is 3 after the first row and 8 after the second.
				if ((prevWolID == wolID) && (prevWolEmbID == woleID))
					billedQty += gshQty;
				else
					billedQty = gshQty;
				
				wole.setQtyIssued(billedQty);
				// The line and the emblem are found by equality with the entries already in the
				// list, not by identity.
				if (arWorkOrderLines.contains(wol)) {
					if (((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().contains(wole)) {
						ArrayList allEmblems = new ArrayList();
						allEmblems = ((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems();
						Iterator it = allEmblems.iterator();
						while (it.hasNext()) {
							WorkOrderLineEmblem emb = (WorkOrderLineEmblem)it.next();
							if (emb.getID() == wole.getID()) {
								// A new emblem object is built for every row. The sales-history
								// IDs gathered so far are copied onto it before it replaces the
								// stored entry, so the stored one keeps every ID and the latest
								// running quantity.
								for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
									wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
								}
								int pos = ((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().indexOf(wole);
								((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().set(pos, wole);
							}
						}	
						
						((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).setAllEmblems(allEmblems);
					}
					else
						((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().add(wole);			
				}
				prevWolID = wolID;
				prevWolEmbID = woleID;
			} 
			
			// Closed here because the variables are reused for the second query, and the finally
			// block only closes the last ones.
			rs.close();
			stmt.close();	
			
			String sqlIn1 = "";
			StringBuilder sb1 = new StringBuilder(sqlIn1);
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
			    ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{" AND PNL.PACKINGNOTE_ID IN ("});
				
			    for (int i = 0; i < arDeliveryNoteIDs.size(); i++){
			    	ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{"" + ((Long)arDeliveryNoteIDs.get(i)).longValue() + ( i == arDeliveryNoteIDs.size() - 1 ? "" : ", ")});
			    }    				    	
			    ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{") "});
			}
			
			sqlIn1 = sb1.toString();			
			// For work orders without partial invoicing: no packing note of the row may have a
			// status other than the given one, and the work order itself must also have the given
			// status.
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, \n" + 
					       "                     WOLE.WORKORDERLINEEMBLEM_ID, \n" + 
					       "                     WOLE.PRODUCT_ID, \n"  + 
					       "                     WOLE.SIZEDEFINITION_ID, \n"  + 
					       "                     WOLE.SALESPRICE,  \n"  + 
					       "                     GSH.GARMENTSALESHISTORY_ID,  \n"   + 
					       "                     GSH.QUANTITY \n"  + 
					       "                FROM GARMENTSALESHISTORY GSH, \n" + 
					       "                     WORKORDER           WO, \n" + 
					       "                     PACKINGNOTELINE     PNL, \n"  + 
					       "                     WORKORDERLINE       WOL, \n"  + 
					       "                     WORKORDERLINEEMBLEM WOLE \n"  + 
					       "               WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID \n" + 
					       "                 AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"  + 
					       "                 AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n"   + 
					       "                 AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n"  + 
					       "                 AND NOT EXISTS \n" + 
					       "               (SELECT PN.PACKINGNOTE_ID \n" + 
					       "                        FROM PACKINGNOTE PN \n" + 
					       "                       WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID \n" + 
					       "                         AND PN.STATUS_ID <> ?)  \n"  + 
					       "                 AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" + 
					       "                 AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" + 
					       "                 AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n"  + 
					       "                 AND WO.CUSTOMER_LINK_ID = ?  \n" + 
						   (invoiceBU != null ? "                 AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ?) \n" : "") +
					       "                 AND WO.STATUS_ID = ?  \n" + 
						   "                 AND WO.ALLOWPARTIALINVOICING = 'N' \n" +
						   sqlIn1 +
						   "               ORDER BY 1, 2 \n" + 
					       "                 FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";


			stmt = con.prepareStatement(sqlStatement);			
			index = 1;
			// This query has one more parameter than the first: the work order status, bound last.
			stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));	
			stmt.setLong(index++, customer.getID());
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			}
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));	
			
			
			rs = stmt.executeQuery();   			
			WorkOrderLine wol1 = null;
			// This pass keeps its own running state, so a total is never carried over from the
			// first query.
			long prevWolID1 = -1;
			long prevWolEmbID1 = -1;
			int billedQty1 = 0;		
			while (rs.next()) {
				
				index = 1;
				long wolID = rs.getLong(index++);
				
				if (wolID != prevWolID1)
					wol1 = new WorkOrderLine(wolID);
				
				WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(index++));
				long woleID = wole.getID();
				long id = rs.getLong(index++);
				
				if (!rs.wasNull())
					wole.setProduct(new Product(id));
				else
					wole.setProduct(null);
				
				id = rs.getLong(index++);
				
				if (!rs.wasNull())
					wole.setSizeDefinition(new SizeDefinition(id));
				else
					wole.setSizeDefinition(null);	
				
				wole.setSalesPrice(rs.getDouble(index++));
				
				long gshID = rs.getLong(index++);
				wole.getGarmentSalesHistoryIDs().add(gshID);
				
				int gshQty = rs.getInt(index++);
				
				if ((prevWolID1 == wolID) && (prevWolEmbID1 == woleID))
					billedQty1 += gshQty;
				else
					billedQty1 = gshQty;
				
				wole.setQtyIssued(billedQty1);
				
				if (arWorkOrderLines.contains(wol1)) {
					if (((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().contains(wole)) {
						ArrayList allEmblems = new ArrayList();
						allEmblems = ((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems();
						Iterator it = allEmblems.iterator();
						while (it.hasNext()) {
							WorkOrderLineEmblem emb = (WorkOrderLineEmblem)it.next();
							if (emb.getID() == wole.getID()) {
								for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++)
									wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
								
								int pos = ((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().indexOf(wole);
								
								((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().set(pos, wole);
							}
						}	
						
						((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).setAllEmblems(allEmblems);
					}
					else
						((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().add(wole);	
				}
				
				prevWolID1 = wolID;
				prevWolEmbID1 = woleID;
			} 

			return arWorkOrderLines;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);	
			return null;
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
	}
	
	/**
	 * Reports whether at least one modification row exists for the line. Any error is handled and
	 * reported as false.
	 */
	public boolean existsWorkOrderLineModification(Transaction trans, long workOrderLineID) throws ServerArchipelException {
		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement;
						
			sqlStatement = "select 1 from workorderlinemodification wom" +
					       "   where wom.workorderline_id = ?"; 

			stmt = con.prepareStatement(sqlStatement);			
			int index = 1;
			stmt.setLong(index++, workOrderLineID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
			else
				return false;			
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);	
			return false;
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
	}

}
