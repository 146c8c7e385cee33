package obvatia.dal.scan;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence for DELIVERYSCAN rows. A row is keyed by business unit, scan timestamp and unique
 * item link together; every load, update and delete matches on all three.
 */
@Repository
final public class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan
{
	private obvatia.dal.delivery.IPDPackingNoteLine pdPackingNoteLine;

	private obvatia.dal.product.IPDSizeDefinition pdSizeDefinition;

	private obvatia.dal.plant.IPDBusinessUnit pdBusinessUnit;

	private obvatia.dal.delivery.IPDPackingNote pdPackingNote;

	public PDDeliveryScan()
	{
		// The 25 placeholders are bound by position in createOrStore. Adding or moving a column
		// means renumbering those binds to match.
		CREATE = "insert into DELIVERYSCAN (businessunit_id, scantimestamp, uniqueitem_link_id, customer_link_id, weareremployment_link_id, distributionpoint_link_id " +
				"	, deliverypoint_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, routecontrol_id, packingnote_id " +
				"	, fromstock, previousstay_id, systemuser_id, timestamp, reasoncode_id, plantdepartment_id " +
				"	, chargewashing, locker_id, batchnumber, outscannodelivery, internalprocessingbu_id, PLANNEDDELIVERYDATE, SCANSTATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
				"	, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// The 25 SET values take positions 1 to 25, and the three key values follow at 26 to 28.
		// createOrStore binds the key only when storing.
		STORE = "update DELIVERYSCAN set businessunit_id = ?, scantimestamp = ?, uniqueitem_link_id = ?, customer_link_id = ?, weareremployment_link_id = ?, " +
				" 	distributionpoint_link_id = ?, deliverypoint_link_id = ?, product_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, routecontrol_id = ?, " +
				" 	packingnote_id = ?, fromstock = ?, previousstay_id = ?, systemuser_id = ?, timestamp = ?, reasoncode_id = ?, " +
				" 	plantdepartment_id = ?, chargewashing = ?, locker_id = ?, batchnumber = ?, outscannodelivery = ?, internalprocessingbu_id = ?, PLANNEDDELIVERYDATE = ?, SCANSTATION = ? " +
				"  where businessunit_id = ? and " +
				"         scantimestamp = ? and " +
				"         uniqueitem_link_id = ? ";

		// The key is bound in loadInfo with the scan timestamp's milliseconds removed.
		LOAD = "select businessunit_id, scantimestamp, uniqueitem_link_id, customer_link_id, weareremployment_link_id, distributionpoint_link_id " +
				"	, deliverypoint_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, routecontrol_id, packingnote_id " +
				"	, fromstock, previousstay_id, systemuser_id, timestamp, reasoncode_id, plantdepartment_id " +
				"	, chargewashing, locker_id, batchnumber, outscannodelivery, internalprocessingbu_id, PLANNEDDELIVERYDATE, SCANSTATION from DELIVERYSCAN where businessunit_id = ? " +
				" and 	scantimestamp = ? " +
				" and 	uniqueitem_link_id = ? ";

		REMOVE = "delete from DELIVERYSCAN where businessunit_id = ? and scantimestamp = ? and uniqueitem_link_id = ?";
	}

	@Override
	public ArrayList<DeliveryScan> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException
	{	String sqlStatement = "";
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlWhere;
		ArrayList<DeliveryScan> scans = null;

		
		try
		{
			
			// "0=0" lets the optional criteria be appended with a plain " AND ". SCANSTATION is
			// not in this select list, so scans returned here carry no scan station.
			sqlStatement = "SELECT BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID, " +
					"       DISTRIBUTIONPOINT_LINK_ID, DELIVERYPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, " +
					"       ROUTECONTROL_ID, PACKINGNOTE_ID, FROMSTOCK, PREVIOUSSTAY_ID, " +
					"       SYSTEMUSER_ID, TIMESTAMP, REASONCODE_ID,  PLANTDEPARTMENT_ID, CHARGEWASHING, LOCKER_ID, BATCHNUMBER, OUTSCANNODELIVERY, INTERNALPROCESSINGBU_ID, PLANNEDDELIVERYDATE FROM DELIVERYSCAN WHERE 0=0 ";
			sqlWhere = this.getSQLWhere(sc);

			if (sqlWhere != null)
			{	sqlStatement = sqlStatement.concat(" AND " + sqlWhere);}

			stmt = con.prepareStatement(sqlStatement);
			// Bind only when criteria produced a WHERE fragment; otherwise the statement has no
			// placeholders.
			if (sqlWhere != null)
				this.doBindVariables(stmt, sc);
			rs = stmt.executeQuery();

			// The fetch size only sets the starting capacity; the list grows to however many rows
			// come back.
			scans = new ArrayList<DeliveryScan>(rs.getFetchSize());

			
			while (rs.next())
			{	long id = rs.getLong(1);
				DeliveryScan deliveryscan = new DeliveryScan();

			deliveryscan.setBusinessUnit(new BusinessUnit(rs.getLong(1)));
			deliveryscan.setScanTimeStamp(rs.getTimestamp(2));
			deliveryscan.setUniqueItemLink(new UniqueItemLink(rs.getLong(3)));
			deliveryscan.setCustomerLink(new CustomerLink(rs.getLong(4)));

			// getLong returns 0 for SQL NULL. wasNull is what tells a missing link apart from an
			// id of 0, and the same pattern repeats for every nullable column.
			id = rs.getLong(5);
			if (rs.wasNull())
			{	deliveryscan.setWearerEmploymentLink(null);}
			else
			{	deliveryscan.setWearerEmploymentLink(new WearerEmploymentLink(id));}

			deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(6)));

			id = rs.getLong(7);
			if (rs.wasNull())
			{	deliveryscan.setDeliveryPointLink(null);}
			else
			{	deliveryscan.setDeliveryPointLink(new DeliveryPointLink(id));}

			deliveryscan.setProductLink(new ProductLink(rs.getLong(8)));
			deliveryscan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(9)));
			deliveryscan.setFinishingMethod(new FinishingMethod(rs.getLong(10)));

			long routeControlId = rs.getLong(11);
			if (rs.wasNull())
			{	deliveryscan.setRouteControl(null);}
			else
			{	deliveryscan.setRouteControl(new RouteControl(routeControlId));}

			long packingNoteId = rs.getLong(12);
			if (rs.wasNull())
			{	deliveryscan.setPackingNote(null);}
			else
			{	deliveryscan.setPackingNote(new PackingNote(packingNoteId));}

			deliveryscan.setFromStock(("Y").equals(rs.getString(13)));
			
			long linkId = rs.getLong(14);
			if (rs.wasNull())
			{	deliveryscan.setPreviousStay(null);}
			else
			{	deliveryscan.setPreviousStay(new Stay(linkId));}

			deliveryscan.setSystemUserID(rs.getLong(15));
			deliveryscan.setTimestamp(rs.getTimestamp(16));
			
			linkId = rs.getLong(17);
				if (rs.wasNull())
				{	deliveryscan.setReasonCode(null);}
				else
				{	deliveryscan.setReasonCode(new ReasonCode(linkId));}
				
			linkId = rs.getLong(18);
			if (rs.wasNull())
			{	deliveryscan.setPlantDepartment(null);}
			else
			{	deliveryscan.setPlantDepartment(new PlantDepartment(linkId));}
			
			// CHARGEWASHING must not be NULL. Unlike FROMSTOCK above, a NULL value here throws
			// NullPointerException.
			deliveryscan.setChargeWashing(rs.getString(19).equals("Y"));
			
			long lockerId = rs.getLong(20);
			if (rs.wasNull())
			{	deliveryscan.setLocker(null);}
			else
			{	deliveryscan.setLocker(new Locker(lockerId));}
			
			deliveryscan.setBatchnumber(rs.getString(21));
			deliveryscan.setOutScanNoDelivery(rs.getInt(22));
			long internalProcessingBuId = rs.getLong(23);
			if (rs.wasNull())
			{	deliveryscan.setInternalProcessingBU(null);}
			else
			{	deliveryscan.setInternalProcessingBU(new BusinessUnit(internalProcessingBuId));}
			
			// From column 24 on, a running index is used, so later columns can be added without
			// hard-coding their positions.
			int idx = 24;
			deliveryscan.setPlannedDeliveryDate(rs.getDate(idx++));

				scans.add(deliveryscan);
			}
		}
		catch (Exception e)
		{	ExceptionHandlerServer.handle(e);
		}
		finally
		{	try
			{	if (rs != null)
				{	rs.close();}

				if (stmt != null)
				{	stmt.close();}
			}
			catch (Exception e)
			{	ExceptionHandlerServer.handle(e);}
		}
		// This is null if a failure happens before the list is created and the handler returns
		// instead of throwing.
		return scans;
	}

	/**
	 * Fills po from the single row matching its key. The caller owns stmt and must have prepared
	 * it with LOAD.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DeliveryScan po) throws Exception
	{
		// Only the result set is closed here; the statement stays with the caller.
		ResultSet rs = null;
		try
		{
			DeliveryScan deliveryscan = (DeliveryScan) po;
			stmt.setLong(1, deliveryscan.getBusinessUnit().getID());
			// Milliseconds are stripped before matching, so the object's scan timestamp may carry
			// them and still find its row.
			stmt.setTimestamp(2, ABSUtil.removeMilliseconds(deliveryscan.getScanTimeStamp()));
			stmt.setLong(3, deliveryscan.getUniqueItemLink().getID());
			rs = stmt.executeQuery();

			// If no row is found, an SQLException with NO_DATA_FOUND is raised rather than leaving
			// po partly filled.
			if (rs.next())
			{	
				long id = rs.getLong(1);
				deliveryscan.setBusinessUnit(new BusinessUnit(id));
				deliveryscan.setScanTimeStamp(rs.getTimestamp(2));
				deliveryscan.setUniqueItemLink(new UniqueItemLink(rs.getLong(3)));
				deliveryscan.setCustomerLink(new CustomerLink(rs.getLong(4)));

				id = rs.getLong(5);
				if (rs.wasNull())
				{	deliveryscan.setWearerEmploymentLink(null);}
				else
				{	deliveryscan.setWearerEmploymentLink(new WearerEmploymentLink(id));}

				deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(6)));

				id = rs.getLong(7);
				if (rs.wasNull())
				{	deliveryscan.setDeliveryPointLink(null);}
				else
				{	deliveryscan.setDeliveryPointLink(new DeliveryPointLink(id));}

				deliveryscan.setProductLink(new ProductLink(rs.getLong(8)));
				deliveryscan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(9)));
				deliveryscan.setFinishingMethod(new FinishingMethod(rs.getLong(10)));

				long routeControlId = rs.getLong(11);
				if (rs.wasNull())
				{	deliveryscan.setRouteControl(null);}
				else
				{	deliveryscan.setRouteControl(new RouteControl(routeControlId));}

				long packingNoteId = rs.getLong(12);
				if (rs.wasNull())
				{	deliveryscan.setPackingNote(null);}
				else
				{	deliveryscan.setPackingNote(new PackingNote(packingNoteId));}

				deliveryscan.setFromStock(("Y").equals(rs.getString(13)));
				
				long linkId = rs.getLong(14);
				if (rs.wasNull())
				{	deliveryscan.setPreviousStay(null);}
				else
				{	deliveryscan.setPreviousStay(new Stay(linkId));}

				deliveryscan.setSystemUserID(rs.getLong(15));
				deliveryscan.setTimestamp(rs.getTimestamp(16));
				
				linkId = rs.getLong(17);
				if (rs.wasNull())
				{	deliveryscan.setReasonCode(null);}
				else
				{	deliveryscan.setReasonCode(new ReasonCode(linkId));}
				
				linkId = rs.getLong(18);
				if (rs.wasNull())
				{	deliveryscan.setPlantDepartment(null);}
				else
				{	deliveryscan.setPlantDepartment(new PlantDepartment(linkId));}
				
				deliveryscan.setChargeWashing(rs.getString(19).equals("Y"));
				
				long lockerId = rs.getLong(20);
				if (rs.wasNull())
				{	deliveryscan.setLocker(null);}
				else
				{	deliveryscan.setLocker(new Locker(lockerId));}
				
				deliveryscan.setBatchnumber(rs.getString(21));
				deliveryscan.setOutScanNoDelivery(rs.getInt(22));
				long internalProcessingBuId = rs.getLong(23);
				if (rs.wasNull())
				{	deliveryscan.setInternalProcessingBU(null);}
				else
				{	deliveryscan.setInternalProcessingBU(new BusinessUnit(internalProcessingBuId));}
				
				int idx = 24;
				deliveryscan.setPlannedDeliveryDate(rs.getDate(idx++));
				deliveryscan.setScanStation(rs.getString(idx++));
			}
			else
			{	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);}
		}
		finally
		{	if (rs != null)
			{	rs.close();}
		}
	}

	/**
	 * No dependent details are loaded for a delivery scan.
	 */
	@Override
	public void loadDetails(Transaction trans, DeliveryScan po) throws ServerArchipelException
	{	DeliveryScan deliveryscan = (DeliveryScan) po;
	}

	/**
	 * Binds every column for CREATE or STORE and executes the statement. The first six links
	 * (apart from the nullable ones) and product, size and finishing method must be non-null, or
	 * getID throws. Always returns 0, because the key is composite and nothing is generated.
	 */
	public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{	
		DeliveryScan deliveryscan = (DeliveryScan) po;
		stmt.setLong(1, deliveryscan.getBusinessUnit().getID());
		stmt.setTimestamp(2, deliveryscan.getScanTimeStamp());
		stmt.setLong(3, deliveryscan.getUniqueItemLink().getID());
		stmt.setLong(4, deliveryscan.getCustomerLink().getID());

		if (deliveryscan.getWearerEmploymentLink() != null)
		{	stmt.setLong(5, deliveryscan.getWearerEmploymentLink().getID());}
		else
		{	stmt.setNull(5, Types.NUMERIC);}

		stmt.setLong(6, deliveryscan.getDistributionPointLink().getID());

		if (deliveryscan.getDeliveryPointLink() != null)
		{	stmt.setLong(7, deliveryscan.getDeliveryPointLink().getID());}
		else
		{	stmt.setNull(7, Types.NUMERIC);}

		stmt.setLong(8, deliveryscan.getProductLink().getID());
		stmt.setLong(9, deliveryscan.getSizeDefinitionLink().getID());
		stmt.setLong(10, deliveryscan.getFinishingMethod().getID());

		if (deliveryscan.getRouteControl() != null)
		{	stmt.setLong(11, deliveryscan.getRouteControl().getID());}
		else
		{	stmt.setNull(11, Types.NUMERIC);}

		if (deliveryscan.getPackingNote() != null)
		{	stmt.setLong(12, deliveryscan.getPackingNote().getID());}
		else
		{	stmt.setNull(12, Types.NUMERIC);}

		stmt.setString(13, (deliveryscan.isFromStock() ? "Y" : "N"));
		
		if (deliveryscan.getPreviousStay() != null)
		{	stmt.setLong(14, deliveryscan.getPreviousStay().getID());}
		else
		{	stmt.setNull(14, Types.NUMERIC);}
		
		stmt.setLong(15, sysUserID);
		// The TIMESTAMP column is always set to the current time on create and store. Any value
		// held on the object is ignored, and the user comes from sysUserID rather than from the
		// scan.
		stmt.setTimestamp(16, new Timestamp(System.currentTimeMillis()));
		
		if (deliveryscan.getReasonCode() == null)
		{	stmt.setNull(17, Types.NUMERIC);}
		else
		{	stmt.setLong(17, (deliveryscan.getReasonCode().getID()));}

		if (deliveryscan.getPlantDepartment() == null)
		{	stmt.setNull(18, Types.NUMERIC);}
		else
		{	stmt.setLong(18, (deliveryscan.getPlantDepartment().getID()));}
		
		stmt.setString(19, (deliveryscan.isChargeWashing() ? "Y" : "N"));
		
		if (deliveryscan.getLocker() == null)
		{	stmt.setNull(20, Types.NUMERIC);}
		else
		{	stmt.setLong(20, (deliveryscan.getLocker().getID()));}
		
		stmt.setString(21, (deliveryscan.getBathcnumber()));
		
		stmt.setInt(22, deliveryscan.getOutScanNoDelivery());
		
		if (deliveryscan.getInternalProcessingBU() == null)
		{	stmt.setNull(23, Types.NUMERIC);}
		else
		{	stmt.setLong(23, (deliveryscan.getInternalProcessingBU().getID()));}
		
		int idx = 24;
		stmt.setDate(idx++, deliveryscan.getPlannedDeliveryDate());
		stmt.setString(idx++, deliveryscan.getScanStation());
		
		
		// The update's WHERE key uses the same millisecond-stripped timestamp as loadInfo.
		if (!createOperation)
		{	stmt.setLong(idx++, deliveryscan.getBusinessUnit().getID());
			stmt.setTimestamp(idx++, ABSUtil.removeMilliseconds(deliveryscan.getScanTimeStamp()));
			stmt.setLong(idx++, deliveryscan.getUniqueItemLink().getID());
		}

		int rows = stmt.executeUpdate();

		// An update that matches no row raises NO_DATA_FOUND. For an insert, the row count is not
		// checked.
		if ((!createOperation) && (rows == 0))
		{	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);}
		return 0;
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, DeliveryScan po, long sysUserID) throws Exception
	{	return createOrStore(conn, stmt, po, sysUserID, true);
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, DeliveryScan po, long sysUserID) throws Exception
	{	createOrStore(conn, stmt, po, sysUserID, false);
	}
	
	/**
	 * Delegates to the longer overload, passing null for its final argument.
	 */
	@Override
	public void setDeliveryScansToProcess(Transaction trans, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID) throws ServerArchipelException
	{	setDeliveryScansToProcess(trans, businessUnitID, distributionPointID, deliveryPointID, routeControlID, packingNoteID, plantDepartmentID, null);
	}

	
}
