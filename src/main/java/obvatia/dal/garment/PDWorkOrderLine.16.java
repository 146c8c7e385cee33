package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access for WORKORDERLINE rows. Every method uses the connection of the given transaction
 * and closes only its own statement and result set.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

	public WorkOrderLine getWorkOrderLineByUniqueIndex(Transaction trans, long workOrderID, long productID, long sizeID, long gradeID, 
			                                           long reasonCodeID, boolean codeUniquely, long rentalQtyAdjustmentId) throws ServerArchipelException {

		// check the records exist
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WorkOrderLine line = null;
		try {
			// The rental adjustment filter is added only when the id is above zero. Otherwise
			// lines match whatever their RENTALQTYADJUSTMENT_ID is, and the statement has six
			// placeholders instead of seven.
			String sqlStatement = " SELECT WOL.WORKORDERLINE_ID "
				                + " FROM WORKORDERLINE WOL "
					            + "     WHERE WOL.WORKORDER_ID = ? "
					            + "      AND WOL.PRODUCT_LINK_ID = ? "
				                + "       AND WOL.SIZEDEFINITION_LINK_ID = ? "
					            + "       AND WOL.REQUESTEDGRADE_ID = ? "
				                + "       AND  WOL.REASONCODE_ID = ? "
					            + "     AND WOL.CODEUNIQUELY = ?   "
					            + (rentalQtyAdjustmentId > 0 ? " AND WOL.RENTALQTYADJUSTMENT_ID = ?   " : " ")	;
				
			stmt = con.prepareStatement(sqlStatement);
				
			int idx = 1;
			stmt.setLong(idx++, workOrderID);
			stmt.setLong(idx++, productID); 
			stmt.setLong(idx++, sizeID); 
			stmt.setLong(idx++, gradeID); 
			stmt.setLong(idx++, reasonCodeID); 
			stmt.setString(idx++, codeUniquely ? "Y" : "N");
			// This must stay in step with the conditional clause above, or the placeholder count
			// will not match.
			if (rentalQtyAdjustmentId > 0)
			   stmt.setLong(idx++, rentalQtyAdjustmentId);
			
			// execute
			rs = stmt.executeQuery();
			// Only the first matching row is used. Further matches are ignored, and with no ORDER
			// BY which one comes first is not fixed.
			if (rs.next())
			   line = new WorkOrderLine(rs.getLong(1));
			else 
			   line = null;
			
			if (line != null) 
				load(trans, line);

			return line;
		}
		catch (Exception e) { ExceptionHandlerServer.handle(e); return null; }
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {ExceptionHandlerServer.handle(e);}
		}
	}
	
	@Override
	public ArrayList getLinesForPushNU(Transaction trans, long parentID, long sthID) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			int index = 1;
			String sqlStatement = getSelectAllForIssuePush(sthID);
			stmtLoadAll = con.prepareStatement(sqlStatement);
			// Five language ids, then the optional stock transfer id, then the parent id. This
			// order must match the placeholders produced by getSelectAllForIssuePush(sthID).
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			// sthID of -1 or below means no stock transfer filter, so no value is bound for it.
			if (sthID > -1)
			   stmtLoadAll.setLong(index++, sthID);
			stmtLoadAll.setLong(index++, parentID);
			
			// execute and load
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();
			while (rs.next()) {
				// Columns are read strictly by position, so any change to the select list must
				// keep this sequence.
				int idx = 1;
				WorkOrderLine workorderline = new WorkOrderLine(rs.getLong(idx++));
				long woID = rs.getLong(idx++);
				if(rs.wasNull())
				   workorderline.setWorkOrder(null);
				else 
				   workorderline.setWorkOrder(new WorkOrder(woID));
				workorderline.setProduct(new Product(rs.getLong(idx++)));
				workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				long fmID = rs.getLong(idx++);
				if (rs.wasNull())
				   workorderline.setFinishingMethod(null);
				else 
				   workorderline.setFinishingMethod(new FinishingMethod(fmID));
				workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
				long rcID = rs.getLong(idx++);
				if (rs.wasNull())
				   workorderline.setReasonCode(null);
				else
				   workorderline.setReasonCode(new ReasonCode(rcID));
				workorderline.setQuantityOrdered(rs.getInt(idx++));
				workorderline.setCompletionDate(rs.getDate(idx++));
				workorderline.setCodeUniquely("Y".equals(rs.getString(idx++)));
				workorderline.setInstructions(rs.getString(idx++));
				workorderline.setQuantityFilled(rs.getInt(idx++));
				workorderline.setQuantityPendingOrder(rs.getInt(idx++));
				workorderline.setQuantityCancelled(rs.getInt(idx++));
				workorderline.setSystemUserID(rs.getLong(idx++));
				workorderline.setTimestamp(rs.getTimestamp(idx++));
				workorderline.getProduct().setCode(rs.getString(idx++));
				workorderline.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getSizeDefinition().setCode(rs.getString(idx++));
				workorderline.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getFinishingMethod().setCode(rs.getString(idx++));
				workorderline.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getRequestedGrade().setCode(rs.getString(idx++));
				workorderline.getRequestedGrade().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getReasonCode().setCode(rs.getString(idx++));
				workorderline.getReasonCode().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getRequestedGrade().setPriority(rs.getInt(idx++));
				workorderline.getReasonCode().setInventoryTrigger(rs.getInt(idx++));
				workorderline.getProduct().setRecordPassiveStock(rs.getString(idx++).equals("Y"));
				workorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
				// Use grade category defects
				String stockCategoryDefect = rs.getString(idx++);	
				String prodCategoryDefect = rs.getString(idx++);
				// Category defects are used only when both the stock flag and the product flag are
				// "Y".
				workorderline.getProduct().setUseGradeCategoryDefect((stockCategoryDefect.equals("Y") && prodCategoryDefect.equals("Y")) ? true : false) ;
				int received = rs.getInt(idx++);
				// This overwrites the pending quantity read earlier. -999 marks a NULL column
				// rather than a real count.
				workorderline.setQuantityPendingOrder(rs.wasNull() ? -999 : received);
				int toReceive = rs.getInt(idx++);
				// -999 again marks a NULL column.
				workorderline.setQuantityReturned(rs.wasNull() ? -999 : toReceive);
				long stockTransferLineID = rs.getLong(idx++);
				// With no linked line, a placeholder with id -1 is used, so the calls below always
				// have an object to work on.
				workorderline.setPurchaseOrderLine(rs.wasNull() ? new PurchaseOrderLine(-1) : new PurchaseOrderLine(stockTransferLineID));
				// The flag is true when the column holds 0.
				workorderline.getPurchaseOrderLine().setUniqueitem(rs.getInt(idx++) == 0);
				workorderline.getPurchaseOrderLine().setQualityGrade(new QualityGrade(rs.getLong(idx++)));
				workorderline.getPurchaseOrderLine().getQualityGrade().setCode(rs.getString(idx++));
				workorderline.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
				long debtorID = rs.getLong(idx++);
				// Missing debtor, master account, common and other customer ids all become objects
				// with id -1 rather than null.
				workorderline.getWorkOrder().getCustomer().setDebtor(new Debtor(rs.wasNull() ? -1 : debtorID));
				long masterAccountID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setMasterAccount(new MasterAccount(rs.wasNull() ? -1 : masterAccountID));
				long commonCustID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setCommonCustomer(new Customer(rs.wasNull() ? -1 : commonCustID));
				long otherCustID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setOtherCustomer(new Customer(rs.wasNull() ? -1 : otherCustID));				
				al.add(workorderline);

			}
		}
		catch (Exception e) { ExceptionHandlerServer.handle(e); }
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e) {ExceptionHandlerServer.handle(e);}
		}	
		// After an error this is null if the failure came before the list was created, otherwise a
		// partial list.
		return al;
	}
	
	private int getNoWOLines(Transaction trans, long workOrderID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int noLines = 0;
		try {
			String sqlStatement = "SELECT COUNT(A.WORKORDERLINE_ID) "
					            + "FROM WORKORDERLINE A "
					            + "WHERE A.WORKORDER_ID = ? ";
				
			stmt = con.prepareStatement(sqlStatement);
				
			int idx = 1;
			stmt.setLong(idx++, workOrderID);
			
			// execute
			rs = stmt.executeQuery();
			// COUNT always yields exactly one row, so the result of next() is not checked.
			rs.next();
		    noLines = rs.getInt(1);
			
		} catch (Exception e) { ExceptionHandlerServer.handle(e);} 
		  finally { try {
							if (rs != null)
						       rs.close();
							if (stmt != null)
						       stmt.close();
				  } catch (Exception e) {ExceptionHandlerServer.handle(e);} }
		// Zero is returned both for a work order with no lines and after a handled error.
		return noLines;
	}
	
	private WorkOrder getWorkOrderMinInfo(Transaction trans, long workOrderID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WorkOrder wo = new WorkOrder(workOrderID);
		try {
			String sqlStatement = "SELECT A.CUSTOMER_LINK_ID, A.BUSINESSUNIT_ID "
					            + "FROM WORKORDER A "
					            + "WHERE A.WORKORDER_ID = ? ";
				
			stmt = con.prepareStatement(sqlStatement);
				
			int idx = 1;
			stmt.setLong(idx++, workOrderID);
			
			// execute
			rs = stmt.executeQuery();
			// With no WORKORDER row the result is null. Otherwise only the customer and business
			// unit ids are filled in.
			if (rs.next()) {
			   wo.setCustomer(new Customer(rs.getLong(1)));
			   wo.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
			}
			else
				wo = null;
		} catch (Exception e) { ExceptionHandlerServer.handle(e);} 
		  finally { try {
							if (rs != null)
						       rs.close();
							if (stmt != null)
						       stmt.close();
				  } catch (Exception e) {ExceptionHandlerServer.handle(e);} }
		return wo;
	}
	
	private void updateWorkOrderInternalBU(Transaction trans, long workOrderID, long internalBUID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement  = " UPDATE WORKORDER WO "
                                  + " SET WO.INTERNALPROCESSINGBU_ID = ? "
                                  + " WHERE WO.WORKORDER_ID = ? ";		
                        
			stmt = con.prepareStatement(sqlStatement);

                        stmt.setLong(1, internalBUID);
                        stmt.setLong(2, workOrderID);
			
			// The affected row count is not checked, so an unknown work order id updates nothing
			// without any error.
			stmt.execute();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	private void updateWorkOrderInvoiceBU(Transaction trans, long workOrderID, long invoiceBUID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement  = " UPDATE WORKORDER WO "
                                  + " SET WO.INVOICEBUSINESSUNIT_ID  = ? "
                                  + " WHERE WO.WORKORDER_ID = ? ";		
                        
			stmt = con.prepareStatement(sqlStatement);

                        stmt.setLong(1, invoiceBUID);
                        stmt.setLong(2, workOrderID);
			
			stmt.execute();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	public boolean hasInternalCalc() {
		boolean hasInternalCalc = false;
		try {
			// Any failure while checking the module counts as the module being absent.
			hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
		} catch (Exception e) {
			hasInternalCalc = false;
		}
		return hasInternalCalc;
	}
	
	public boolean hasTrade() {
		boolean hasTrade = false;
		try {
			hasTrade = AppServer.getInstance().hasModule("TRADE");
		} catch (Exception e) {
			hasTrade = false;
		}
		return hasTrade;
	}
}
