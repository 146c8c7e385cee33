package obvatia.dal.garment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence for work order lines: links them to purchase requests and purchase order lines, and
 * computes pick and execution values.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine{

	@Override
	public int updateWOLPurchaseRequest(Transaction trans, long stockReservationPerGradeID, long purchaseRequestID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();		
		
		PreparedStatement stmtSel = null;
		PreparedStatement stmtIns = null;
		ResultSet rs = null;
		int linesInserted = 0;
		try {
			// Status ids are looked up per call in the session locale. Both selects bind them in
			// the same order.
			long statusIDPOCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			long statusIDPOCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			long statusIDWONew = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
			long statusIDWOInProgress = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			long statusIDWOInProgressPrio = AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale());

			StringBuilder sb = new StringBuilder();
			sb.append("select wol.workorderline_id, sum(wolr.quantity) ");
			sb.append("  from workorder wo, workorderline wol ");
			sb.append("  left outer join purchaseorderline pol ");
			sb.append("  left outer join purchaseorderheader po on po.purchaseorderheader_id = pol.purchaseorderheader_id ");
			sb.append("       on pol.purchaseorderline_id in ");
			sb.append("          (select wolpol.purchaseorderline_id from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id), ");
			sb.append(" workorderlinereservation wolr "); 
			sb.append(" where wo.workorder_id = wol.workorder_id ");
			sb.append("   and wol.workorderline_id = wolr.workorderline_id ");
			sb.append("   and wolr.stockreservationpergrade_id = ?");
			// A line qualifies only while it still has open quantity, e.g. ordered 10, cancelled
			// 2, filled 8 is excluded.
			sb.append("   and wol.quantityordered > wol.quantitycancelled + wol.quantityfilled ");
			sb.append("   and wo.deliverfrom = 2 ");
			sb.append("   and wo.status_id in (?, ?, ?) ");
			// The line must have no purchase order link yet, or a linked order that is completed
			// or cancelled, or a linked order line already fully received. With several linked
			// order lines, any one of them meeting a condition is enough.
			sb.append("   and ((select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id) = 0 ");
			sb.append("       or po.status_id in (?, ?) ");
			sb.append("       or (pol.quantityordered - pol.quantitycancelled <= pol.quantityreceived) ");
			sb.append("       or (pol.quantityreceived - pol.quantitycancelled > 0 and pol.quantityreceived = 0 and pol.quantitycancelled > 0)) ");
			// Grouping sums every reservation row of a line into one request, e.g. reservations of
			// 3 and 5 give requestedstock 8.
			sb.append("   group by wol.workorderline_id");
			
			String sqlStatement = sb.toString();
			stmtSel = con.prepareStatement(sqlStatement);
			
			// Bind order must follow the placeholders: the reservation, three work order statuses,
			// then two purchase order statuses.
			int idx = 1;
			stmtSel.setLong(idx++, stockReservationPerGradeID);
			stmtSel.setLong(idx++, statusIDWONew);
			stmtSel.setLong(idx++, statusIDWOInProgress);
			stmtSel.setLong(idx++, statusIDWOInProgressPrio);
			stmtSel.setLong(idx++, statusIDPOCompleted);
			stmtSel.setLong(idx++, statusIDPOCancelled);
			rs = stmtSel.executeQuery();
			
			stmtIns = con.prepareStatement(INSERT_WOLPR);
			while(rs.next()){
				// Each inserted row takes its own sequence value.
				stmtIns.setLong(1, getSequenceNextVal(trans, "SEQ_WORKORDERLINEPURCHREQ"));
				stmtIns.setLong(2, rs.getLong(1));   // workorderline_id
				stmtIns.setLong(3, purchaseRequestID);
				stmtIns.setInt(4, rs.getInt(2));  // requestedstock  
				stmtIns.setInt(5, 0);  // Requesteddirectissue 
				stmtIns.setLong(6, trans.getSysUserID());
				stmtIns.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				stmtIns.execute();
				linesInserted++;
			}
			
			// The first result set and statements are closed here because the variables are reused
			// for the emblem pass. The finally block only sees the second set.
			if (rs != null){
				rs.close();
			}
			if (stmtSel != null){
				stmtSel.close();
			}
			if (stmtIns != null){
				stmtIns.close();
			}


			// Same filter as for lines, applied to emblems through their parent work order line,
			// with the emblem reservation quantities summed.
			sb = new StringBuilder();
			sb.append("select wole.workorderlineemblem_id, sum(woler.quantity) ");
			sb.append("  from workorder wo, workorderline wol ");
			sb.append("  left outer join purchaseorderline pol ");
			sb.append("  left outer join purchaseorderheader po on po.purchaseorderheader_id = pol.purchaseorderheader_id ");
			sb.append("       on pol.purchaseorderline_id in ");
			sb.append("          (select wolpol.purchaseorderline_id from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id), ");
			sb.append(" workorderlineemblemreservation woler, workorderlineemblem wole "); 
			sb.append(" where wo.workorder_id = wol.workorder_id ");
			sb.append("   and wol.workorderline_id = wole.workorderline_id ");
			sb.append("   and wole.workorderlineemblem_id = woler.workorderlineemblem_id ");
			sb.append("   and woler.stockreservationpergrade_id = ? ");
			sb.append("   and wol.quantityordered > wol.quantitycancelled + wol.quantityfilled ");
			sb.append("   and wo.deliverfrom = 2 ");
			sb.append("   and wo.status_id in (?, ?, ?) ");
			sb.append("   and ((select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id) = 0 ");
			sb.append("       or po.status_id in (?, ?) ");
			sb.append("       or (pol.quantityordered - pol.quantitycancelled <= pol.quantityreceived) ");
			sb.append("       or (pol.quantityreceived - pol.quantitycancelled > 0 and pol.quantityreceived = 0 and pol.quantitycancelled > 0)) ");
			sb.append("   group by wole.workorderlineemblem_id");
			
			sqlStatement = sb.toString();
			stmtSel = con.prepareStatement(sqlStatement);
			
			idx = 1;
			stmtSel.setLong(idx++, stockReservationPerGradeID);
			stmtSel.setLong(idx++, statusIDWONew);
			stmtSel.setLong(idx++, statusIDWOInProgress);
			stmtSel.setLong(idx++, statusIDWOInProgressPrio);
			stmtSel.setLong(idx++, statusIDPOCompleted);
			stmtSel.setLong(idx++, statusIDPOCancelled);
			rs = stmtSel.executeQuery();
			
			stmtIns = con.prepareStatement(INSERT_WOLEPR);
			while(rs.next()){
				stmtIns.setLong(1, getSequenceNextVal(trans, "SEQ_WORKORDERLINEEMBPURCHREQ"));
				stmtIns.setLong(2, rs.getLong(1));   // workorderlineemblem_id
				stmtIns.setLong(3, purchaseRequestID);
				stmtIns.setInt(4, rs.getInt(2));  // requestedstock  
				stmtIns.setInt(5, 0);  // Requesteddirectissue 
				stmtIns.setLong(6, trans.getSysUserID());
				stmtIns.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				stmtIns.execute();
				linesInserted++;
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally {
			try {
				if (rs != null){
					rs.close();
				}
				if (stmtSel != null){
					stmtSel.close();
				}
				if (stmtIns != null){
					stmtIns.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		} 
		return linesInserted;
	}
	
	@Override
	public void updateWOLPurchaseOrderLine(Transaction trans, long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		
		PreparedStatement stmt = null;
		
		try{
			// One timestamp is shared so both inserts carry the same time.
			Timestamp today = new Timestamp(System.currentTimeMillis());
			
			// first insert all request lines for workorderlines
			StringBuilder sb = new StringBuilder();
			sb.append("insert into workorderlinepurchordline(workorderlinepurchordline_id, workorderline_id, purchaseorderline_id, ");
			sb.append("qtyorderedstock, qtyordereddirectissue, systemuser_id, timestamp) ");
			sb.append("  (select seq_workorderlinepurchordline.nextval, ");
			sb.append("          wolpr.workorderline_id, ");
			sb.append("          ?, ");
			sb.append("          wolpr.requestedstock, ");
			// Direct-issue quantity is 0 for line links. For emblem links it is bound as NULL.
			sb.append("          0, ");
			sb.append("          ?, ");
			sb.append("          ? ");
			sb.append("     from workorderlinepurchreq wolpr");
			sb.append("     where wolpr.purchaserequest_id = ?) ");
			
			String sqlStatement = sb.toString();
			stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, purchaseOrderLineID);  
	        // The user comes from the session profile here, not from the transaction as in
	        // updateWOLPurchaseRequest.
	        stmt.setLong(2, getSession().getSysUserProfile().getID());
	        stmt.setTimestamp(3, today);
	        stmt.setLong(4, purchaseRequestID);  
	        stmt.executeUpdate();
	        
			// Closed before stmt is reassigned for the emblem insert.
			if (stmt != null){
				stmt.close();
			}
			
			// then insert all request lines for workorderlineembs
			sb = new StringBuilder();
			sb.append("insert into workorderlineemblempoline(workorderlineemblempoline_id, workorderlineemblem_id, purchaseorderline_id, ");
			sb.append("qtyorderedstock, qtyordereddirectissue, systemuser_id, timestamp) ");
			sb.append("  (select seq_workorderlineemblempoline.nextval, ");
			sb.append("          wolepr.workorderlineemblem_id, ");
			sb.append("          ?, ");
			sb.append("          wolepr.requestedstock, ");
			sb.append("          ?, ");
			sb.append("          ?, ");
			sb.append("          ? ");
			sb.append("     from workorderlineembpurchreq wolepr");
			sb.append("     where wolepr.purchaserequest_id = ?) ");
			
			sqlStatement = sb.toString();
			stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, purchaseOrderLineID);  
	        stmt.setNull(2, Types.NUMERIC);  
	        stmt.setLong(3, getSession().getSysUserProfile().getID());
	        stmt.setTimestamp(4, today);
	        stmt.setLong(5, purchaseRequestID);  
	        stmt.executeUpdate();
	        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally {
			try {				
				if (stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		} 
	}
	
	@Override
	public boolean existsUniqueWorkOrderLineForPR(Transaction trans, long purchaseRequestID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();	
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select count(1) from workorderlinepurchreq wolpr, workorderline wol ");
			sb.append("where wolpr.workorderline_id = wol.workorderline_id ");
			sb.append("and wol.codeuniquely = 'Y' ");
			sb.append("and wolpr.purchaserequest_id = ?");
			
			String sqlStatement = sb.toString();
			stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, purchaseRequestID);  
	        rs = stmt.executeQuery();
	        
	        if (rs.next()){
	        	int i = rs.getInt(1);
	        	if(i > 0){
	        		return true;
	        	}
	        }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally {
			try {		
				if (rs != null){
					rs.close();
				}
				if (stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		}	
		return false;
	}
	
	
	/**
	 * Returns the view quantity minus what is still outstanding on picklists for the same origin,
	 * stock type and reservation. Returns 0 when no view row matches. The result is not clamped
	 * and can be negative.
	 */
	public int getDifferenceToPickForWorkOrderLine(Transaction trans, long workOrderLineID, int stockType, long qgId,
			long srpgId) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int toBePicked = 0;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("select t.QUANTITY - ");
			// Outstanding per origin row is to-pick minus issued, cancelled and
			// picklist-cancelled. nvl turns "no picklists" into 0, so the full quantity is
			// returned. Example: quantity 10, one open row 6 - 2 - 1 - 0 = 3, giving 7.
			sb.append("       (select nvl(sum(plo.qtytopick - plo.qtyissued - plo.qtycancelled - plo.qtycancelledpl), 0) ");
			sb.append("          from picklist pl, picklistline pll, picklistlineorigin plo ");
			sb.append("         where pll.picklist_id = pl.picklist_id ");
			sb.append("           and plo.picklistline_id = pll.picklistline_id ");
			sb.append("           and plo.baselinetype = t.origin ");
			sb.append("           and plo.baselinetable = ? ");
			sb.append("           and plo.baselinetable_link_id = t.workorderline_id ");
			// Picklists whose status code is 40 or 60 are left out of the outstanding total.
			sb.append("           and pl.status_id in (select s.status_id from status s where s.statustype = ? and s.code not in (?, ?)) ");
			sb.append("           and pll.stocktype = t.STOCKTYPE ");
			sb.append("           and pll.stockreservationpergrade_id = t.STOCKRESERVATIONPERGRADE_ID) ");
			sb.append("  from v_createpicklist t ");
			sb.append(" where t.workorderline_id = ? ");
			sb.append(" and t.STOCKTYPE = ? ");
			sb.append(" and t.QUALITYGRADE_ID = ? ");
			sb.append(" and t.STOCKRESERVATIONPERGRADE_ID = ? ");

			String sqlStatement = sb.toString();
			stmt = con.prepareStatement(sqlStatement);

			// The four subquery placeholders come first in the text, so they are bound before the
			// outer filters.
			int index = 1;
			stmt.setString(index++, "WORKORDERLINE");
			stmt.setString(index++, "PL");
			stmt.setString(index++, "40");
			stmt.setString(index++, "60");
			stmt.setLong(index++, workOrderLineID);
			stmt.setInt(index++, stockType);
			stmt.setLong(index++, qgId);
			stmt.setLong(index++, srpgId);
			rs = stmt.executeQuery();

			if (rs.next()) {
				toBePicked = rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return toBePicked;
	}
	
	
	@Override
	public ArrayList<Long> getWorkOrderLineIDs(Transaction trans, SelectionCriteria sc) throws ServerArchipelException
	{		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> result = null;
		try{
			String sqlStatement = "SELECT WORKORDERLINE_ID\n" + 
			"  FROM WORKORDERLINE A\n" + 
			" WHERE 0 = 0 ";
			String sqlWhere = this.getSQLWhere(sc);	    
			if (sqlWhere!=null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			stmt=con.prepareStatement(sqlStatement);
			// Variables are bound only when a where clause was built, since otherwise the
			// statement has no placeholders.
			if (sqlWhere!=null) doBindVariables(stmt, sc); 		
			
			
			rs = stmt.executeQuery();
			// An empty list, not null, is returned when no rows match.
			result = new ArrayList<Long>();
			while(rs.next()){
				result.add(rs.getLong(1));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally{
			try {
				if (rs != null){
					rs.close();
				}
				if (stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		} 
		
		return result;
	}
	
	/**
	 * Stores on the line the larger of two values: the highest executedby among its modifications,
	 * and the value of its product size.
	 */
	private void updateWorkOrderLineExecutedBy(Transaction trans, long workOrderlineID) throws ServerArchipelException
	{		
		Connection con = trans.getConnection();		
		PreparedStatement stmt = null;
		
		try{
			int execBy = 1;
			
			// 1. check if the product has a modification with executedby <> 1 
			// 2. default executedby 1			
			String sqlExec = "("
			+ "select nvl(max(m.executedby), 1) "
			+"   from workorderlinemodification wolm, modification m "
			+"   where  wolm.workorderline_id =   "
					+ workOrderlineID
					+"   and m.modification_id = wolm.modification_id) "
			+" "
			+"union "
			+"( "
			+" select decode ( ps.executedby, 0 , greatest (sd.executedby, 1),  ps.executedby ) "
			+" from workorderline wol, productsize ps, sizedefinition sd "
			+" where wol.product_link_id=ps.product_id "
			+" and ps.sizedefinition_id=wol.sizedefinition_link_id  "
			+" and ps.sizedefinition_id=sd.sizedefinition_id "
			+" and wol.workorderline_id =   "
			+ workOrderlineID
			+" ) "
			+"order by 1 desc "
			;
			
			execBy = ABSUtil.toInt(selectOneColumnGeneric(trans.getConnection(), sqlExec), 1);
					
			String sqlStatement = " update workorderline wolupd "
					+"   set wolupd.executedby = ? "
					+" where wolupd.workorderline_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, execBy);
			stmt.setLong(2, workOrderlineID);
			stmt.execute();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally{
			try {
				if (stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		} 
		
	}


}
