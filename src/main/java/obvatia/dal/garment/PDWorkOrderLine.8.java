package obvatia.dal.garment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{

	/**
	 * Assigns purchaseRequestID to the work order lines and emblems reserved under
	 * stockReservationPerGradeID that have no purchase order line or whose line meets one of the
	 * status and quantity conditions. Returns the combined row count of both updates and runs on
	 * the caller's transaction without committing.
	 */
	public int updatePurchaseRequest(Transaction trans, long stockReservationPerGradeID, long purchaseRequestID, int priority)
	throws ServerArchipelException	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		long statusIDCompleted; 
		long statusIDCancelled; 
		
		int rowsUpdWOL = 0;
		int rowsUpdWOLE = 0;
		
		try	{
			// Both status IDs depend on the session locale and are each bound several times in
			// each statement.
			statusIDCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			statusIDCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());

			String sqlStatement = 
				" UPDATE WORKORDERLINE SET PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?" +
				"  WHERE (nvl(PURCHASEORDERLINE_ID, 0) = 0" +
				" OR PURCHASEORDERLINE_ID in" + 
				"         (SELECT DISTINCT PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE, PURCHASEORDERHEADER, WORKORDER" +
				"          WHERE PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID AND" +
				"          WORKORDER.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND" +
				"              (" +
				"                (PURCHASEORDERHEADER.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED - WORKORDERLINE.QUANTITYCANCELLED > 0 AND WORKORDER.DELIVERFROM = ?)" +
				"                OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED >= 0" +
				"                  AND PURCHASEORDERLINE.QUANTITYRECEIVED = 0 AND PURCHASEORDERLINE.QUANTITYCANCELLED > 0" +
				"                  AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?))" +
				"                OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED <= 0" +
				"                  AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?))" +
				"              )" +
				"          )" +
				"         ) AND" +
				"         WORKORDERLINE_ID IN" +
				"  (SELECT WORKORDERLINERESERVATION.WORKORDERLINE_ID\n"
				+"          FROM WORKORDERLINERESERVATION join workorderline wol_progress on" +
				"  wol_progress.workorderline_id=WORKORDERLINERESERVATION.Workorderline_Id\n"
				+"          join workorder wo on wo.workorder_id=wol_progress.workorder_id\n"
				+"         WHERE STOCKRESERVATIONPERGRADE_ID = ? \n"
				+"         and WORKORDERLINERESERVATION.WORKORDERLINE_ID=WORKORDERLINE.WORKORDERLINE_ID\n"
				+"         and wo.status_id not in (?,?)\n"
				+"         ) ";

			// Priority 1 keeps only reason codes whose INVENTORYTRIGGER is 6, and priority 2 keeps
			// only the others. Any other value adds no filter. The clause is a literal appended
			// after every placeholder, so the bind order below does not change.
			if ((priority > 0) && (priority <= 2))	{
				sqlStatement += 
					"   AND REASONCODE_ID IN " +
					"       (SELECT RC.REASONCODE_ID " +
					"          FROM REASONCODE RC " +
					"         WHERE RC.INVENTORYTRIGGER" + (priority == 1 ?  " = ": " != ") + 
					6 + "  ) ";
			}				
			stmt = con.prepareStatement(sqlStatement);
			// Bind order must follow the placeholders exactly: the three SET values, the status
			// pair, DELIVERFROM 2, two more status pairs, the reservation ID and the work order
			// status pair, thirteen in all.
			int i = 1;
			stmt.setLong(i++, purchaseRequestID);
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);

			stmt.setLong(i++, stockReservationPerGradeID);	
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			rowsUpdWOL = stmt.executeUpdate();
			// Closed here because stmt is reassigned below, and the finally block only closes the
			// last statement.
			stmt.close();

			sqlStatement = 
				" UPDATE WORKORDERLINEEMBLEM SET PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?" +
				"  WHERE (nvl(WORKORDERLINEEMBLEM.PURCHASEORDERLINE_ID, 0) = 0" +
				" OR WORKORDERLINEEMBLEM.PURCHASEORDERLINE_ID in" + 
				"         (SELECT DISTINCT PURCHASEORDERLINE.PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE, PURCHASEORDERHEADER, WORKORDER, WORKORDERLINE" +
				"                WHERE PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID AND" +
				"                WORKORDERLINEEMBLEM.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID AND" +
				"                WORKORDERLINE.WORKORDER_ID = WORKORDER.WORKORDER_ID AND" +
				"                (" +
				"                (PURCHASEORDERHEADER.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED - WORKORDERLINE.QUANTITYCANCELLED > 0 AND WORKORDER.DELIVERFROM = ?)" +
				"                OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED >= 0" +
				"                  AND PURCHASEORDERLINE.QUANTITYRECEIVED = 0 AND PURCHASEORDERLINE.QUANTITYCANCELLED > 0" +
				"                  AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?))" +
				"                OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED <= 0" +
				"                  AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?))" +
				"                )) )" +
				"         AND WORKORDERLINEEMBLEM.WORKORDERLINEEMBLEM_ID IN" +
				"            (SELECT WORKORDERLINEEMBLEM_ID FROM WORKORDERLINEEMBLEMRESERVATION" +
				"            WHERE STOCKRESERVATIONPERGRADE_ID = ? ) ";
								
			if ((priority > 0) && (priority <= 2))	{ // restrict by the inventory trigger of the work order line's reason code
				sqlStatement += 
					"   AND WORKORDERLINE_ID IN " +
					"       (SELECT WOL.WORKORDERLINE_ID " +
					"          FROM WORKORDERLINE WOL, REASONCODE RC " +
					"         WHERE WOL.REASONCODE_ID = RC.REASONCODE_ID AND RC.INVENTORYTRIGGER" + (priority == 1 ?  " = ": " != ") + 
					6 + "  ) ";
			}				
			stmt = con.prepareStatement(sqlStatement);
			// Same order as the first update but with eleven values, since no work order status
			// pair follows the reservation ID here.
			i = 1;
			stmt.setLong(i++, purchaseRequestID);
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);

			stmt.setLong(i++, stockReservationPerGradeID);
			rowsUpdWOLE = stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {if (stmt != null) stmt.close();}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		
		return rowsUpdWOL + rowsUpdWOLE;
	}

	/**
	 * Moves every work order line and emblem from the purchase request to the purchase order line
	 * and clears PURCHASEREQUEST_ID. A second call with the same request ID therefore matches no
	 * rows.
	 */
	public void updatePurchaseOrderLine(Transaction trans, long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		
		try {
			// One timestamp is shared so both tables record the same change time.
			Timestamp today = new Timestamp(System.currentTimeMillis());
			String sqlStatement = 
				" UPDATE WORKORDERLINE SET PURCHASEORDERLINE_ID = ?, PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?  " +
				"WHERE PURCHASEREQUEST_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseOrderLineID);
			// Binding NUMERIC null clears the request link in the same statement that sets the
			// order line.
			stmt.setNull(2, Types.NUMERIC);
			stmt.setTimestamp(3, today);
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.setLong(5, purchaseRequestID);
			stmt.executeUpdate();
			
			if (stmt != null) stmt.close();
			
			sqlStatement = 
				" UPDATE WORKORDERLINEEMBLEM SET PURCHASEORDERLINE_ID = ?, PURCHASEREQUEST_ID = ?,  TIMESTAMP = ?, SYSTEMUSER_ID = ?  " +
				"WHERE PURCHASEREQUEST_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseOrderLineID);
			stmt.setNull(2, Types.NUMERIC);
			stmt.setTimestamp(3, today);
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.setLong(5, purchaseRequestID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {if (stmt != null) stmt.close();}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
}
