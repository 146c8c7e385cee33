package obvatia.dal.scan;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.billing.Stop;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for delivery scans.
 */
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan
{
	/**
	 * Returns a delivery point for a wearer employment.
	 * It is taken from the wearer employment's locker, garment dispenser or delivery point,
	 * falling back to the delivery point of the distribution point.
	 * @param trans
	 * @param wearerEmployment_id
	 * @throws ServerArchipelException
	 * @return long delivery point id
	 */
	public long getDeliveryPointForMakeDeliveryScan(Transaction trans, long wearerEmployment_id) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList v = new ArrayList();
		// Stays -1 when no row matches. When more than one of locker, dispenser and delivery point
		// match, several rows come back and only the first is read, in no set order.
		long deliverypointId = -1L;

		try
		{
			String sqlStatement = null;

			sqlStatement = "SELECT COALESCE(WEDP.DELIVERYPOINT_ID, DIP.DELIVERYPOINT_ID)" + 
			" FROM  DELIVERYPOINT WEDP, DISTRIBUTIONPOINT DIP, WEAREREMPLOYMENT WE LEFT OUTER JOIN LOCKER L ON L.LOCKER_ID = WE.LOCKER_ID " +
			    "    LEFT OUTER JOIN GARMENTDISPENSER G ON G.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID " + 
			    "    LEFT OUTER JOIN DELIVERYPOINT D ON D.DELIVERYPOINT_ID = WE.DELIVERYPOINT_ID" + 
			" WHERE WE.WEAREREMPLOYMENT_ID = ? AND " +
			"      (WEDP.DELIVERYPOINT_ID = L.DELIVERYPOINT_ID OR WEDP.DELIVERYPOINT_ID = G.DELIVERYPOINT_ID OR WEDP.DELIVERYPOINT_ID = D.DELIVERYPOINT_ID) " + 
			"     AND WE.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerEmployment_id);

			rs = stmt.executeQuery();
			if (rs.next())
			{
				deliverypointId = rs.getLong(1);
			}

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return deliverypointId;
	}

	@Override
	public long getDeliveryScanCountForNoDeliveryReason(Transaction trans, long uniqueItemID, long plantDepartmentID) throws ServerArchipelException
	{
		// counts today's delivery scans of the unique item with outscan status 0 or 2
		long countNormal = 0L;

		String sqlString = " SELECT " +
		" COUNT (0) FROM DELIVERYSCAN DS" +
		" WHERE DS.OUTSCANNODELIVERY in ( 0, 2 ) ";

		SelectionCriteria sc = new SelectionCriteria();

		sc.addCondition("DS.UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItemID), 9);
		// Today is taken from the application server clock and compared with the date part of the
		// scan timestamp.
		sc.addCondition("GETDATEONLY(DS.SCANTIMESTAMP)", 1, new Date(System.currentTimeMillis()), 9);

		countNormal = ABSUtil.toInt(selectOneColumnGeneric(trans.getConnection(), sqlString, sc), -1);

		return countNormal;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// updateDeliveryScansForCancelOrMoveStop //
	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void updateDeliveryScansForCancelOrMoveStop(Transaction trans, long stopID, long newRouteControlId) throws ServerArchipelException
	{
		// A single stop is wrapped in a list so both forms share one query.
		ArrayList stopList = new ArrayList();
		stopList.add(new Stop(stopID));
		updateDeliveryScansForCancelOrMoveStop(trans, stopList, newRouteControlId); 
	}

	/* Moves the delivery scans of the given stops that have no packing note
	 * to the new route control, or clears their route control if none is given. */ 
	@Override
	public void updateDeliveryScansForCancelOrMoveStop(Transaction trans, ArrayList stopList, long newRouteControlId) 
			throws ServerArchipelException
	{
		// Returning here also keeps an empty IN () list out of the query.
		if ((stopList == null) || (stopList.size() == 0))
			return;

		Connection con = trans.getConnection();
		PreparedStatement stmt = null, stmtUpdate=null;
		ResultSet rs = null;
		String sqlStatement = null;

		try
		{
				
			// try to find delivery scans that belong to the stops from the list and
			// packingNotes_id = 0
			sqlStatement = "SELECT ds.businessunit_id, ds.uniqueitem_link_id, ds.scantimestamp \n"+
		   				"FROM deliveryscan ds, STOP s \n" +
		   				"WHERE ds.routecontrol_id = s.routecontrol_id \n" +
		   				"      AND NVL(DS.PACKINGNOTE_ID, 0) = 0 \n" +
		   				"      AND ds.customer_link_id = s.customer_link_id \n" +
		   				"      AND (NVL(s.deliverypoint_id, 0) = 0 OR s.deliverypoint_id = ds.deliverypoint_link_id) \n" +
		   				"      AND s.stop_id IN ("+ getParams(stopList.size()) + ") ";

			// One stop id is bound per placeholder from getParams, in list order.
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < stopList.size(); i++) {
				stmt.setLong(i + 1, ((Stop) stopList.get(i)).getID());
			}
			rs = stmt.executeQuery();
			
			sqlStatement = "UPDATE deliveryscan ds \n"+
						"SET ds.routecontrol_id = ?, ds.systemuser_id = ?, ds.timestamp = ? \n" +
		   				"WHERE ds.businessunit_id = ? \n" +
		   				"      AND ds.uniqueitem_link_id = ? \n" +
		   				"      AND ds.scantimestamp = ? "; // this is the PK for DELIVERYSCAN table
			stmtUpdate = con.prepareStatement(sqlStatement);
			
			//	DELIVERYSCAN table primary key
			int idx = 1;
			long businessUnitId = -1L;
			long uniqueItemId = -1L;
			Timestamp scanTimestamp = null;
			
			// Each found scan is updated by its full primary key, one statement execution per row,
			// reusing the prepared update.
			while (rs.next()) {
				idx = 1;
				businessUnitId = rs.getLong(idx++);
				uniqueItemId = rs.getLong(idx++);
				scanTimestamp = rs.getTimestamp(idx++);
				
				// The parameter index restarts for each row. A newRouteControlId of zero or less
				// writes NULL, so the scans lose their route control instead of moving.
				idx = 1;
				stmtUpdate.clearParameters();
				//	SET
				if (newRouteControlId > 0)
					stmtUpdate.setLong(idx++, newRouteControlId);
				else 
					stmtUpdate.setNull(idx++, Types.NUMERIC);

				stmtUpdate.setLong(idx++, getSession().getSysUserProfile().getID());
				// The change timestamp is taken per row.
				stmtUpdate.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				//WHERE
				stmtUpdate.setLong(idx++, businessUnitId);
				stmtUpdate.setLong(idx++, uniqueItemId);
				stmtUpdate.setTimestamp(idx++, scanTimestamp);
				
				stmtUpdate.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();
				
				if (stmtUpdate != null)
					stmtUpdate.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}




	/////////////////////////////////////////////////////////////////////////////////////
	// updateDeliveryScansForRejectedOutscanSortBatch //
	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int updateDeliveryScansForRejectedOutscanSortBatch(Transaction trans, UniqueItem uniqueItem, DeliveryScan ds) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int rows = 0;

		try
		{
			long plantDepID = getSession().getCurrentBatchJob().getPlantDepartment().getID();

			String sqlStatement = null;

			// DECODE turns outscan status 3 into 2 and any other status into 0, e.g. 3 becomes 2
			// and 1 becomes 0. Only rows not already at 0 or 2 qualify, so afterwards the scan is
			// one that getDeliveryScanCountForNoDeliveryReason counts. rownum = 1 limits the
			// change to a single one of today's rows, without choosing which.
			sqlStatement = " UPDATE DELIVERYSCAN DS" +
			  " SET DS.OUTSCANNODELIVERY = DECODE ( DS.OUTSCANNODELIVERY, 3, 2, 0 ) " +
			  " ,TIMESTAMP = ?, SYSTEMUSER_ID = ?, DS.SCANTIMESTAMP = ? " +
			  " WHERE TRUNC (DS.SCANTIMESTAMP) = ? " +
			  " AND DS.UNIQUEITEM_LINK_ID = ? " +
			  " AND DS.PLANTDEPARTMENT_ID = ? " +
			  " AND DS.OUTSCANNODELIVERY NOT IN (0, 2) " +
			  " AND rownum = 1"; // this should get only ONE row updated

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			Timestamp executionTime = new Timestamp(System.currentTimeMillis());
			stmt.setTimestamp(idx++, executionTime);
			stmt.setLong(idx++, trans.getSysUserID());
			// The scan timestamp is part of the DELIVERYSCAN key, so the updated row takes the
			// scan timestamp of the passed scan as its key.
			stmt.setTimestamp(idx++, ds.getScanTimeStamp());
			// The same day value binds the reload query, so both statements look at the same day.
			stmt.setDate(idx++, ABSUtil.getTruncSysdate());
			stmt.setLong(idx++, uniqueItem.getID());
			stmt.setLong(idx++, plantDepID);

			rows = stmt.executeUpdate();

			// Reload only after a change. The passed scan takes the newest of today's scans for
			// the item in this plant department, with its status.
			if (rows > 0)
			{
				// reload the latest scan of today for the unique item into the passed delivery scan
				if (stmt != null)
					stmt.close();
				
				String sqlString = " select DS.SCANTIMESTAMP, DS.OUTSCANNODELIVERY " +
				" from DELIVERYSCAN DS " + 
				" WHERE TRUNC (DS.SCANTIMESTAMP) = ? " +
				" AND DS.UNIQUEITEM_LINK_ID = ? " +
				" AND DS.PLANTDEPARTMENT_ID = ? " + 
				" order by SCANTIMESTAMP desc";

				stmt = con.prepareStatement(sqlString);
				idx = 1;
				stmt.setDate(idx++, ABSUtil.getTruncSysdate());
				stmt.setLong(idx++, uniqueItem.getID());
				stmt.setLong(idx++, plantDepID);
				
				rs = stmt.executeQuery();
				if (rs.next())
				{
					ds.setScanTimeStamp(rs.getTimestamp(1));
					ds.setOutScanNoDelivery(rs.getInt(2));
				}
			}

			if (logger.isDebugEnabled())
				logger.debug("updated deliveryscans for unique item " + uniqueItem.getPrimaryID() + ": " + rows + " rows");

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();
			}
			catch (Exception e1)
			{
				ExceptionHandlerServer.handle(e1);
			}
		}
		return rows;
	}

	/**
	 * Sets the passed delivery scans to the passed packing note.
	 * When chargeWashingUpdate is set, earlier scans with the same product, size definition and
	 * finishing method as a later scan without charge washing also lose charge washing, and
	 * CHARGEWASHING is set to N for all scans without charge washing.
	 * @param trans
	 * @param deliveryScans ArrayList
	 * @param packingNoteID long
	 * @param chargeWashingUpdate boolean
	 */
	@Override
	public void updatePNDeliveryScans(Transaction trans, ArrayList deliveryScans, long packingNoteID, boolean chargeWashingUpdate) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd1 = null;
		PreparedStatement stmtUpd2 = null;
		
		// A null list is logged with a stack trace and ignored. An empty list simply updates
		// nothing.
		if (deliveryScans == null)
		{
			ExceptionHandlerServer.addToLogOnly(" updatePNDeliveryScans, deliveryScans was null for packingNoteID=" + packingNoteID + ", please check...\n");
			ExceptionHandlerServer.addToLogOnly(ABSUtil.getPrintStackTrace(0, -1));
			return;
		}

		try
		{
			if (chargeWashingUpdate)
			{
				// Only earlier list entries are changed, so list order matters. For scans A, B, C
				// with the same product, size definition and finishing method, where only C lacks
				// charge washing, A and B lose it too. The passed scan objects are changed in
				// place.
				for (int i = 0; i < deliveryScans.size(); i++)
				{
					DeliveryScan ds = (DeliveryScan) deliveryScans.get(i);
					if (!ds.isChargeWashing())
					{
						for (int j = 0; j < i; j++)
						{
							DeliveryScan dss = (DeliveryScan) deliveryScans.get(j);
							if (ds.getProductLink().getID() == dss.getProductLink().getID() &&
								ds.getSizeDefinitionLink().getID() == dss.getSizeDefinitionLink().getID() &&
								ds.getFinishingMethod().getID() == dss.getFinishingMethod().getID())
							{
								dss.setChargeWashing(false);
							}
						}
					}
				}
			} 
			
			String sqlStatement = "update /*+ index(deliveryscan, XPKDELIVERYSCAN) */ deliveryscan " 
								+ "set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ? "
								+ "where businessunit_id = ? and  uniqueitem_link_id = ? and  scantimestamp = ? ";
			
			stmtUpd1 = con.prepareStatement(sqlStatement);
			
			String sqlStatement1 = "update /*+ index(deliveryscan, XPKDELIVERYSCAN) */ deliveryscan "
				+ "set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ?, chargewashing = 'N' "
				+ "where businessunit_id = ? and  uniqueitem_link_id = ? and  scantimestamp = ? ";
			
			stmtUpd2 = con.prepareStatement(sqlStatement1);
				
			// FOR UPDATE NOWAIT locks the scan row and fails at once, instead of waiting, when
			// another transaction holds it. Milliseconds are removed from the scan timestamp here
			// and in both updates, so all three address the same key.
			String sqlLockStmt = "select /*+ index(DS, XPKDELIVERYSCAN) */ DS.PACKINGNOTE_ID,DS.TIMESTAMP,DS.SYSTEMUSER_ID from deliveryscan DS where DS.businessunit_id = ? and  DS.uniqueitem_link_id = ? and  DS.scantimestamp = ?  for update nowait";
			stmt = 	con.prepareStatement(sqlLockStmt);
	
			DeliveryScan ds = null;
			ResultSet sqlRes;
			long dbPackingNoteId;
			
			POUpdateInfo updateInfo;		
					
			for (Iterator it = deliveryScans.iterator(); it.hasNext();)
			{
				ds = (DeliveryScan) it.next();

				// A scan without a business unit falls back to the session's current business
				// unit. Both updates use the same fallback, so they hit the locked row.
				stmt.setLong(1, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
				stmt.setLong(2, ds.getUniqueItemLink().getID());
				stmt.setTimestamp(3, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()));
				
				sqlRes = stmt.executeQuery();
				// A scan with no matching row is skipped without error.
				if (sqlRes.next())
				{
					dbPackingNoteId = sqlRes.getLong(1);				
				    // A row already on another packing note is not taken over. The exception
				    // carries that row's last user and timestamp. Scans earlier in the list have
				    // by then already been updated in this transaction.
				    if (!sqlRes.wasNull() && dbPackingNoteId != packingNoteID)
					{
					   updateInfo = new POUpdateInfo(sqlRes.getLong(3), sqlRes.getTimestamp(2));
					   throw new RecordChangedException(updateInfo);
					}

					// CHARGEWASHING is written as N only when chargeWashingUpdate is set. The
					// other update leaves the column as it is.
					if (!ds.isChargeWashing() && chargeWashingUpdate)
					{
						stmtUpd2.setLong(1, packingNoteID);
						stmtUpd2.setTimestamp(2, new Timestamp(System.currentTimeMillis()));				
						stmtUpd2.setLong(3, trans.getSysUserID());
						stmtUpd2.setLong(4, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
						stmtUpd2.setLong(5, ds.getUniqueItemLink().getID());
						stmtUpd2.setTimestamp(6, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()));
						stmtUpd2.executeUpdate();
					}
					else
				    {				   
				       	stmtUpd1.setLong(1, packingNoteID);
				       	stmtUpd1.setTimestamp(2, new Timestamp(System.currentTimeMillis()));				
				       	stmtUpd1.setLong(3, trans.getSysUserID());
				       	stmtUpd1.setLong(4, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
				       	stmtUpd1.setLong(5, ds.getUniqueItemLink().getID());
				       	stmtUpd1.setTimestamp(6, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()));
		
				       	stmtUpd1.executeUpdate();
				    }
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{								
				if (stmt != null)
					stmt.close();
				if (stmtUpd1 != null)
					stmtUpd1.close();
				if (stmtUpd2 != null)
					stmtUpd2.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////
	// removeDeliveryScanNoPackingNote
	// Deletes the delivery scans of the unique item that have no packing note
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void removeDeliveryScanNoPackingNote(Transaction trans, long uniqueitemID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		try
		{
			// Scans with a packing note are kept. All scans of the item without a note are
			// deleted, whatever their scan date.
			String sqlStatement = "delete FROM DELIVERYSCAN where PACKINGNOTE_ID is null and UNIQUEITEM_LINK_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueitemID);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////
	// deleteDeliveryscanDuplicates
	// Cleaning the duplicated delivery scan records per unique item
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void deleteDeliveryscanDuplicates(Transaction trans, long pnID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		try
		{
			// Deletes the scans without a packing note of every unique item that also has an
			// earlier scan on this packing note. E.g. an item scanned onto the note at 08:00 and
			// again at 09:00 without a note loses the 09:00 scan, while a 07:00 scan without a
			// note is kept.
			String sqlStatement = "delete  from deliveryscan ds \n"+ 
								"where\n ds.packingnote_id is null \n"+
								" and ds.uniqueitem_link_id in \n"+ 
								" (select dsc.uniqueitem_link_id \n" + 
								"    from deliveryscan dsc \n"+
								"   where dsc.packingnote_id = ? \n"+
								"     and dsc.scantimestamp < ds.scantimestamp) \n";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnID);
		    int rowsDeleted = stmt.executeUpdate();
			stmt.close();

			if (rowsDeleted > 0)
				logger.debug("DELIVERYSCAN.deleteDeliveryDay: deleted " + rowsDeleted + " rows.");
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	


}
