package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {
	private IPDSizeDefinition pdSizeDefinition;
	private IPDPackingNote 		pdPackingNote;
	
	/**
	 * Returns the delivery date of the packing note on the item's most recent delivery scan, or
	 * null when there is none or that scan has no packing note.
	 */
	public Date getDeliveryDateForDeliveryNoteOnDeliveryScans(Transaction trans, long uniqueitemID, long uniqueItemBUID) throws ServerArchipelException {
		Connection 			con 		 = trans.getConnection();
		PreparedStatement 	stmt 		 = null;
		ResultSet 	  		rs  		 = null;
		Date          		deliveryDate = null;
			
		try {
		    long buID = -1;
		    String sqlStatement = null;
		  
		    // A positive business unit on the item overrides the session's unit. If neither is
		    // set, buID stays -1 and the query has no business unit filter.
		    if (getSession().getCurrentBusinessUnit() != null) {
		    	buID = getSession().getCurrentBusinessUnit().getID(); 
		    }
		    if (uniqueItemBUID > 0) {
		    	buID = uniqueItemBUID;
		    }
		    
		    // get the latest delivery scan
			sqlStatement = 
				" select ds.packingnote_id from deliveryscan ds " +
				" where ds.uniqueitem_link_id = ? " + (buID < 0 ? "" : " and ds.businessunit_id = ? ") +
				"   and ds.scantimestamp = " +
				"       (select max(d2.scantimestamp)\n" + 
				"          from deliveryscan d2\n" + 
				"         where d2.uniqueitem_link_id = ? " + (buID < 0 ? "" : " and d2.businessunit_id = ? ") + ")";
			
			// The number of placeholders depends on buID, so the binding below must follow the
			// same order: item, unit, item, unit.
			stmt = con.prepareStatement(sqlStatement);
		
			int idx = 1;
			stmt.setLong(idx++, uniqueitemID);
			if (buID >= 0) {
			    stmt.setLong(idx++, buID);
			}
			stmt.setLong(idx++, uniqueitemID);
			if (buID >= 0) {
			    stmt.setLong(idx++, buID);
			}
			
			rs = stmt.executeQuery();
			// If several scans share the latest timestamp, the packing note of the last row read
			// wins.
			while (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull()) {
					deliveryDate = pdPackingNote.getDeliveryDate(trans, id);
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
			
		return deliveryDate;
	}
	
	/**
	 * With outScanNoDelivery 0 the latest unpacked scan is deleted. Otherwise it is updated with
	 * that value, the current time and the transaction's user.
	 */
	public void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(Transaction trans, long uniqueitemID, int outScanNoDelivery, long uniqueItemBUID) throws ServerArchipelException {
		Connection 			con 		 = trans.getConnection();
		PreparedStatement 	stmt 		 = null;
			
		try {
		    long buID = -1;
		    String sqlStatement = null;
		  
		    if (getSession().getCurrentBusinessUnit() != null) {
		    	buID = getSession().getCurrentBusinessUnit().getID(); 
		    }
		    if (uniqueItemBUID > 0) {
		    	buID = uniqueItemBUID;
		    }
		    
		    // Only the statement head differs, so the WHERE clause appended below serves both the
		    // delete and the update.
		    if (outScanNoDelivery == 0) {
			    sqlStatement = "DELETE FROM DELIVERYSCAN DS ";
		    } else {
		    	sqlStatement = "UPDATE DELIVERYSCAN DS SET DS.OUTSCANNODELIVERY = ?, DS.TIMESTAMP = ?, DS.SYSTEMUSER_ID = ? ";
		    }
		    sqlStatement +=
				" where ds.uniqueitem_link_id = ? " + (buID < 0 ? "" : " and ds.businessunit_id = ? ") +
				"   and ds.scantimestamp = " +
				"       (select max(d2.scantimestamp)\n" + 
				"          from deliveryscan d2\n" + 
				"         where d2.uniqueitem_link_id = ? " + (buID < 0 ? "" : " and d2.businessunit_id = ? ") + 
				"           and d2.packingnote_id is null)";
			
			stmt = con.prepareStatement(sqlStatement);
		
			int idx = 1;
			// The SET values take the first three placeholders, so they must be bound before the
			// WHERE values.
			if (outScanNoDelivery != 0) {
				stmt.setInt(idx++, outScanNoDelivery);
				stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx++, trans.getSysUserID());
			}
			stmt.setLong(idx++, uniqueitemID);
			if (buID >= 0) {
			    stmt.setLong(idx++, buID);
			}
			stmt.setLong(idx++, uniqueitemID);
			if (buID >= 0) {
			    stmt.setLong(idx++, buID);
			}
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}			
		}
	}
		
	public ArrayList getDeliveryScansPerWearerToInvoice(Transaction trans, ArrayList deliveryNotes, long plantLanguageID, Customer cust) throws ServerArchipelException {
		Connection con = trans.getConnection();		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList delScans = new ArrayList();
		
		try {
			// A null or empty list returns null, not an empty list.
			if (deliveryNotes == null || deliveryNotes.size() <= 0) {
				return null;				
			}
			
			Iterator itdel = deliveryNotes.iterator();
			String sqlStatement;
			// The packing note IDs are written into the SQL text, so the statement text changes
			// with every set of notes.
			String inClause = "(";
			boolean first = true;
			PackingNote packNote = null; 
			StringBuilder sb = new StringBuilder();
			
			while(itdel.hasNext()) {
				packNote =(PackingNote) itdel.next();				
				if (first) {
					sb.append(packNote.getID());	
					first = false;
				} else {
					sb.append("," + packNote.getID());
				}
			}
			
			inClause += sb + ")";
			
			sqlStatement = 
				"select A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID, A.WEAREREMPLOYMENT_LINK_ID, ui.customerowned, SD.CODE, " + 
				getCFsDescriptionSubSelect("A.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + ", " + 
				"count(*) " +
				"from DELIVERYSCAN A, uniqueitem ui, SIZEDEFINITION SD " +
				"WHERE A.CHARGEWASHING = 'Y' AND A.Weareremployment_Link_Id is not null AND " +
				"a.uniqueitem_link_id = ui.uniqueitem_id and " +
				"A.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID and " +
				"A.PACKINGNOTE_ID in " + inClause + 
				"group by A.PRODUCT_LINK_ID, " +
				"A.SIZEDEFINITION_LINK_ID, " +
				"A.FINISHINGMETHOD_ID, " +
				"A.WEAREREMPLOYMENT_LINK_ID, " +
				"ui.customerowned, SD.CODE ";
			
			// The only placeholder comes from the description sub-select, and it is bound to the
			// customer's language.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cust.getLanguage().getID());
		
			DeliveryScan ds = null;
			rs  = stmt.executeQuery();
			while(rs.next()) {
				ds = new DeliveryScan();
				ds.setProductLink(new ProductLink(rs.getLong(1)));
				ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(2)));
				ds.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				ds.setWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(4)));
				ds.setChargeWashing(rs.getString(5).equals("Y"));
				ds.getSizeDefinitionLink().setSizeDefinition(new SizeDefinition(ds.getSizeDefinitionLink().getID()));
				ds.getSizeDefinitionLink().getSizeDefinition().setCode(rs.getString(6));
						
				String sizeDesc = rs.getString(7);
				// If there is no description in the customer's language, the plant language
				// description is used instead.
				if (sizeDesc == null) {
					sizeDesc = pdSizeDefinition.getDescription(trans, ds.getSizeDefinitionLink().getID(), plantLanguageID);
				}
				ds.getSizeDefinitionLink().getSizeDefinition().addDescription(new DescriptionObject('X', null, sizeDesc));
				// Column 8 is count(*), the number of scans in the group.
				ds.setTotalNumberOfPieces(rs.getInt(8));
				delScans.add(ds);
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
		return delScans;
	}
	
	/**
	 * Lists the unpacked scans (packing note null or 0) of items issued by the given work order in
	 * one business unit. It returns null if an exception is handled.
	 */
	public ArrayList getDeliveryScansForWorkOrder(Transaction trans, long businessUnitID, long workOrderID, boolean firstRecord) throws ServerArchipelException {
		Connection con = trans.getConnection();		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement;
			
			sqlStatement = 
				"SELECT DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID, DS.UNIQUEITEM_LINK_ID, UI.CUSTOMEROWNED, DS.chargewashing, DS.FROMSTOCK, UI.STATUS_ID " +
				"FROM DELIVERYSCAN DS, UNIQUEITEM UI, UNIQUEITEMFIXEDINFO UIFI " +
				"where DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID " +
				"AND nvl(DS.PACKINGNOTE_ID, 0) = 0 " +
				"AND DS.BUSINESSUNIT_ID = ? " +
				"AND UI.UNIQUEITEM_ID = UIFI.UNIQUEITEM_ID " +
				"AND UIFI.ISSUEDBYWORKORDER_ID = ? ";								
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, workOrderID);
		
			ArrayList al = new ArrayList();
			DeliveryScan deliveryScan;
			rs  = stmt.executeQuery();
			while(rs.next()) {
				deliveryScan = new DeliveryScan();
				deliveryScan.setProductLink(new ProductLink(rs.getLong(1)));
				deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(2)));
				deliveryScan.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				deliveryScan.setUniqueItemLink(new UniqueItemLink(rs.getLong(4)));
				deliveryScan.getUniqueItemLink().setCustomerOwned(rs.getString(5).equals("Y"));
				deliveryScan.setChargeWashing(rs.getString(6).equals("Y"));
				deliveryScan.setFromStock(rs.getString(7).equals("Y"));
				// Column 8 is the item's status ID and is stored as the previous stay.
				deliveryScan.setPreviousStay(new Stay(rs.getLong(8)));
				al.add(deliveryScan);
				// With firstRecord set, at most one scan is returned.
				if (firstRecord) break;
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
		return null;
	}

	/**
	 * Every unpacked scan in the business unit for items issued by the given work order gets this
	 * packing note, the current time and the user.
	 */
	public void setDeliveryScansToProcess(Transaction trans, long businessUnitID, long packingNoteID, long workOrderLineID) throws ServerArchipelException {
		Connection con = trans.getConnection();		
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement1;
				
			sqlStatement1 = 
				"UPDATE DELIVERYSCAN SET PACKINGNOTE_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
				"WHERE BUSINESSUNIT_ID = ? " +
				"AND nvl(PACKINGNOTE_ID, 0) = 0 " +
				"AND UNIQUEITEM_LINK_ID in (SELECT UIFI.UNIQUEITEM_ID " +
				"FROM UNIQUEITEMFIXEDINFO UIFI " +
				"  WHERE UIFI.ISSUEDBYWORKORDER_ID = ? " +
				") ";								
			
			stmt = con.prepareStatement(sqlStatement1);
			stmt.setLong(1, packingNoteID);
			stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, trans.getSysUserID());
			stmt.setLong(4, businessUnitID);
			stmt.setLong(5, workOrderLineID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try { 
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}			
		}
	}

	/**
	 * Returns the first scan in the list with the same customer, department, distribution point
	 * and delivery point, or null if there is none.
	 */
	private DeliveryScan getMatchDeliveryScan(ArrayList all, DeliveryScan ds, Date untilRouteDate, boolean perProduct) {
		Iterator it = all.iterator();
		while(it.hasNext()) {
			DeliveryScan ds2 = (DeliveryScan)it.next();
			
			// With a route date, perProduct compares products and ignores dates. Without
			// perProduct, the planned delivery dates must be equal.
			if (untilRouteDate != null) {
				if (ds2.getCustomerLink().getID() == ds.getCustomerLink().getID() &&
					ds2.getDepartmentLink().getID() == ds.getDepartmentLink().getID() &&
				    ds2.getDistributionPointLink().getID() == ds.getDistributionPointLink().getID() &&
				    ds2.getDistributionPointLink().getDeliveryPoint().getID() == ds.getDistributionPointLink().getDeliveryPoint().getID() &&		
				    (!perProduct || (perProduct && ds2.getProductLink().getID() == ds.getProductLink().getID())) && 
				    (perProduct || (!perProduct && ABSUtil.compareSQLDates(ds2.getCalculatedPlannedDeliveryDate(), ds.getCalculatedPlannedDeliveryDate()) == 0 ))
				   ) {
					return ds2;
				}
			} else {
				// Without a route date, dates never block a match, and the product must match only
				// when perProduct is set.
				if (ds2.getCustomerLink().getID() == ds.getCustomerLink().getID() &&
					ds2.getDepartmentLink().getID() == ds.getDepartmentLink().getID() &&
				    ds2.getDistributionPointLink().getDeliveryPoint().getID()
				        == ds.getDistributionPointLink().getDeliveryPoint().getID() && 
			    	ds2.getDistributionPointLink().getID() == ds.getDistributionPointLink().getID() &&
			    	((perProduct && ds2.getProductLink().getID() == ds.getProductLink().getID()) || 
			    	 (!perProduct))) {
					// This changes the matched list entry itself. It is flagged and keeps the
					// later of the two planned dates.
					ds2.setMultipleCalculatedPlannedDeliveryDate(true);
					ds2.setCalculatedPlannedDeliveryDate(ABSUtil.compareSQLDates(ds2.getCalculatedPlannedDeliveryDate(), ds.getCalculatedPlannedDeliveryDate()) > 0 ?
							ds2.getCalculatedPlannedDeliveryDate() : ds.getCalculatedPlannedDeliveryDate());
					return ds2;
				}
			}
		}
		return null;
	}
}
