/*
 * Reads and writes DELIVERYSCAN rows through JDBC for the PersistenceDelegate framework, each row
 * keyed by business unit, scan timestamp and unique item. The constructor supplies the base
 * class's insert, update, select and delete text, and createOrStore and loadInfo bind and read the
 * 25 columns in exactly that order, so the SQL strings and the binding code must change together.
 * Most other methods build SQL by concatenating optional clauses and then bind parameters in the
 * same order those clauses were appended, often through PDUniqueItem's plant-department helpers. A
 * scan counts as unprocessed while PACKINGNOTE_ID is NULL or 0; the summary queries gather such
 * scans per route, stop or customer, and the packing-note methods attach, detach or delete them.
 * Errors go to ExceptionHandlerServer.handle; if that returns, most methods return null, a partial
 * list or a default value.
 */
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
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import java.sql.Date;
import java.util.Iterator;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Address;
import obvatia.bl.session.AppServer;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import java.text.SimpleDateFormat;
import obvatia.bl.POUpdateInfo;
import obvatia.exceptions.RecordChangedException;



@Repository
final public class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan
{
	/**
	 * Supplies the packing note lines that setDeliveryScansToProcess turns into one UPDATE per
	 * line.
	 */
	private obvatia.dal.delivery.IPDPackingNoteLine pdPackingNoteLine;

	/**
	 * Used by getDeliveryScansPerWearerToInvoice to look up a size description in the plant
	 * language when the query finds none in the customer's language.
	 */
	private obvatia.dal.product.IPDSizeDefinition pdSizeDefinition;

	/**
	 * Resolves the plant of a business unit in getDeliveryScansForDeliveryNote, for the processing
	 * unit and, with INTERNALCALC, the internal unit.
	 */
	private obvatia.dal.plant.IPDBusinessUnit pdBusinessUnit;

	/**
	 * Gives the delivery date of the packing note found on an item's latest scan in
	 * getDeliveryDateForDeliveryNoteOnDeliveryScans.
	 */
	private obvatia.dal.delivery.IPDPackingNote pdPackingNote;

	/**
	 * Fills the SQL strings inherited from PersistenceDelegate. All four use the same key of
	 * businessunit_id, scantimestamp and uniqueitem_link_id, and the column order of CREATE and
	 * STORE is the order createOrStore binds, so adding or moving a column means changing both
	 * strings and that binding together.
	 */
	public PDDeliveryScan()
	{
		CREATE = "insert into DELIVERYSCAN (businessunit_id, scantimestamp, uniqueitem_link_id, customer_link_id, weareremployment_link_id, distributionpoint_link_id " +
				"	, deliverypoint_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, routecontrol_id, packingnote_id " +
				"	, fromstock, previousstay_id, systemuser_id, timestamp, reasoncode_id, plantdepartment_id " +
				"	, chargewashing, locker_id, batchnumber, outscannodelivery, internalprocessingbu_id, PLANNEDDELIVERYDATE, SCANSTATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
				"	, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// The three key parameters come after the 25 column values, at positions 26 to 28, which
		// is why createOrStore binds them last and only when it is not creating.
		STORE = "update DELIVERYSCAN set businessunit_id = ?, scantimestamp = ?, uniqueitem_link_id = ?, customer_link_id = ?, weareremployment_link_id = ?, " +
				" 	distributionpoint_link_id = ?, deliverypoint_link_id = ?, product_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, routecontrol_id = ?, " +
				" 	packingnote_id = ?, fromstock = ?, previousstay_id = ?, systemuser_id = ?, timestamp = ?, reasoncode_id = ?, " +
				" 	plantdepartment_id = ?, chargewashing = ?, locker_id = ?, batchnumber = ?, outscannodelivery = ?, internalprocessingbu_id = ?, PLANNEDDELIVERYDATE = ?, SCANSTATION = ? " +
				"  where businessunit_id = ? and " +
				"         scantimestamp = ? and " +
				"         uniqueitem_link_id = ? ";

		// Selects the same 25 columns in the same order as CREATE; loadInfo reads them by
		// position, including SCANSTATION as column 25.
		LOAD = "select businessunit_id, scantimestamp, uniqueitem_link_id, customer_link_id, weareremployment_link_id, distributionpoint_link_id " +
				"	, deliverypoint_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, routecontrol_id, packingnote_id " +
				"	, fromstock, previousstay_id, systemuser_id, timestamp, reasoncode_id, plantdepartment_id " +
				"	, chargewashing, locker_id, batchnumber, outscannodelivery, internalprocessingbu_id, PLANNEDDELIVERYDATE, SCANSTATION from DELIVERYSCAN where businessunit_id = ? " +
				" and 	scantimestamp = ? " +
				" and 	uniqueitem_link_id = ? ";

		// Deletes by the same three-column key that STORE and LOAD use.
		REMOVE = "delete from DELIVERYSCAN where businessunit_id = ? and scantimestamp = ? and uniqueitem_link_id = ?";
	}

	/**
	 * Returns the scans matching the SelectionCriteria, mapped column by column in the same way as
	 * loadInfo except that SCANSTATION is neither selected nor set on the result.
	 */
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
			
			// WHERE 0=0 lets the optional criteria be appended with a leading AND whether or not
			// there are any, so no separate branch is needed to start the clause.
			sqlStatement = "SELECT BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID, " +
					"       DISTRIBUTIONPOINT_LINK_ID, DELIVERYPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, " +
					"       ROUTECONTROL_ID, PACKINGNOTE_ID, FROMSTOCK, PREVIOUSSTAY_ID, " +
					"       SYSTEMUSER_ID, TIMESTAMP, REASONCODE_ID,  PLANTDEPARTMENT_ID, CHARGEWASHING, LOCKER_ID, BATCHNUMBER, OUTSCANNODELIVERY, INTERNALPROCESSINGBU_ID, PLANNEDDELIVERYDATE FROM DELIVERYSCAN WHERE 0=0 ";
			// getSQLWhere yields null when sc adds no condition; the bind step below is skipped in
			// exactly the same case, so the placeholders and their bindings stay paired.
			sqlWhere = this.getSQLWhere(sc);

			if (sqlWhere != null)
			{	sqlStatement = sqlStatement.concat(" AND " + sqlWhere);}

			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				this.doBindVariables(stmt, sc);
			rs = stmt.executeQuery();

			// The fetch size is only used as an initial capacity; the list grows as rows are
			// added, so a fetch size of 0 still works.
			scans = new ArrayList<DeliveryScan>(rs.getFetchSize());

			
			while (rs.next())
			{	long id = rs.getLong(1);
				DeliveryScan deliveryscan = new DeliveryScan();

			// Columns 1 to 3 are the row's key: business unit, scan timestamp and unique item.
			deliveryscan.setBusinessUnit(new BusinessUnit(rs.getLong(1)));
			deliveryscan.setScanTimeStamp(rs.getTimestamp(2));
			deliveryscan.setUniqueItemLink(new UniqueItemLink(rs.getLong(3)));
			deliveryscan.setCustomerLink(new CustomerLink(rs.getLong(4)));

			// getLong returns 0 for SQL NULL, so wasNull, checked right after the read, decides
			// between a null link and a link object; the same read-then-test pattern is used for
			// every optional column below.
			id = rs.getLong(5);
			if (rs.wasNull())
			{	deliveryscan.setWearerEmploymentLink(null);}
			else
			{	deliveryscan.setWearerEmploymentLink(new WearerEmploymentLink(id));}

			// Distribution point, product, size definition and finishing method are wrapped
			// without a wasNull test, so a NULL in one of these columns becomes an object with ID
			// 0 rather than null.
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

			// FROMSTOCK is compared null-safely: anything other than Y, including NULL, maps to
			// false.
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
			
			// CHARGEWASHING is compared by calling equals on the column value itself, so this
			// column must hold a value for the row to map; a NULL would end the whole read in the
			// catch block.
			deliveryscan.setChargeWashing(rs.getString(19).equals("Y"));
			
			long lockerId = rs.getLong(20);
			if (rs.wasNull())
			{	deliveryscan.setLocker(null);}
			else
			{	deliveryscan.setLocker(new Locker(lockerId));}
			
			deliveryscan.setBatchnumber(rs.getString(21));
			// OUTSCANNODELIVERY is kept as the raw integer; the summary queries in this class
			// count the values 0 and 2 as delivered pieces and every other value as not delivered.
			deliveryscan.setOutScanNoDelivery(rs.getInt(22));
			long internalProcessingBuId = rs.getLong(23);
			if (rs.wasNull())
			{	deliveryscan.setInternalProcessingBU(null);}
			else
			{	deliveryscan.setInternalProcessingBU(new BusinessUnit(internalProcessingBuId));}
			
			// Column 24 is the planned delivery date; idx ends at 25, but this query has no column
			// 25 and nothing more is read.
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
		return scans;
	}

	/**
	 * Fills po in place from the prepared LOAD statement. The three key values are bound from po
	 * before any of its fields are overwritten, so po must already carry business unit, scan
	 * timestamp and unique item link.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DeliveryScan po) throws Exception
	{
		ResultSet rs = null;
		try
		{
			DeliveryScan deliveryscan = po;
			stmt.setLong(1, deliveryscan.getBusinessUnit().getID());
			// Milliseconds are stripped from the scan timestamp before matching, as in the update
			// key of createOrStore and in updatePNDeliveryScans, so the key is always compared at
			// whole-second precision from the Java side.
			stmt.setTimestamp(2, ABSUtil.removeMilliseconds(deliveryscan.getScanTimeStamp()));
			stmt.setLong(3, deliveryscan.getUniqueItemLink().getID());
			rs = stmt.executeQuery();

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
				// SCANSTATION, column 25, is read only here; getCollection does not select it.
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

	@Override
	public void loadDetails(Transaction trans, DeliveryScan po) throws ServerArchipelException
	{	DeliveryScan deliveryscan = po;
	}

	/**
	 * Binds the 25 column values of CREATE or STORE and, for an update, the three key values after
	 * them, then executes. The returned 0 is not a generated ID; a scan's key is supplied entirely
	 * by the scan object.
	 */
	public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{	
		DeliveryScan deliveryscan = (DeliveryScan) po;
		stmt.setLong(1, deliveryscan.getBusinessUnit().getID());
		// On insert the scan timestamp is written as held, milliseconds included; the update's key
		// below compares it with milliseconds removed.
		stmt.setTimestamp(2, deliveryscan.getScanTimeStamp());
		stmt.setLong(3, deliveryscan.getUniqueItemLink().getID());
		// Customer, distribution point, product, size definition and finishing method are read
		// without a null check and so must be set on the scan; the other links may be null and are
		// then written as NUMERIC NULL.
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
		
		// The audit columns come from the caller's user ID and the current server time, not from
		// the scan object, so every insert or update refreshes them.
		stmt.setLong(15, sysUserID);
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
		
		// From here idx tracks positions because the update appends its key after SCANSTATION:
		// planned date 24, station 25, then business unit 26, scan timestamp 27 and unique item
		// 28.
		int idx = 24;
		stmt.setDate(idx++, deliveryscan.getPlannedDeliveryDate());
		stmt.setString(idx++, deliveryscan.getScanStation());
		
		
		if (!createOperation)
		{	stmt.setLong(idx++, deliveryscan.getBusinessUnit().getID());
			stmt.setTimestamp(idx++, ABSUtil.removeMilliseconds(deliveryscan.getScanTimeStamp()));
			stmt.setLong(idx++, deliveryscan.getUniqueItemLink().getID());
		}

		int rows = stmt.executeUpdate();

		// Only an update that changes no row is reported, with the NO_DATA_FOUND vendor code; the
		// insert path does not look at the row count.
		if ((!createOperation) && (rows == 0))
		{	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);}
		return 0;
	}

	/**
	 * Insert path of createOrStore; it always returns 0.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, DeliveryScan po, long sysUserID) throws Exception
	{	return createOrStore(conn, stmt, po, sysUserID, true);
	}

	/**
	 * Update path of createOrStore; a scan with no matching row ends in the NO_DATA_FOUND
	 * SQLException.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, DeliveryScan po, long sysUserID) throws Exception
	{	createOrStore(conn, stmt, po, sysUserID, false);
	}
	
	/**
	 * Same as the eight-argument form with no planned-delivery-date limit.
	 */
	@Override
	public void setDeliveryScansToProcess(Transaction trans, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID) throws ServerArchipelException
	{	setDeliveryScansToProcess(trans, businessUnitID, distributionPointID, deliveryPointID, routeControlID, packingNoteID, plantDepartmentID, null);
	}


    /**
     * Attaches a packing note to still unprocessed scans, one UPDATE per packing note line,
     * matching each line's product, size definition and finishing method within the given business
     * unit, distribution point and delivery point. Nothing happens when the packing note has no
     * lines.
     */
    @Override
    public void setDeliveryScansToProcess(Transaction trans,
                                          long businessUnitID,
                                          long distributionPointID,
                                          long deliveryPointID,
                                          long routeControlID,
                                          long packingNoteID,
                                          long plantDepartmentID,
                                          Date date) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        try {
            // The lines come from pdPackingNoteLine; a null or empty list skips all updates
            // without error.
            ArrayList pnl = pdPackingNoteLine.loadAll(trans, packingNoteID);
            if (pnl != null && pnl.size() > 0) {
                // nvl(packingnote_id, 0) = 0 restricts the update to scans not yet on any packing
                // note, so a scan already attached to another note keeps its note.
                String sqlStatement1 =
                        "update /*+ index(deliveryscan, XSPDELIVERYSCAN) */ deliveryscan " +
                                "set packingnote_id = ?, " +
                                "timestamp = ?, " +
                                "SYSTEMUSER_ID = ? " +
                                "where businessunit_id = ? and " +
                                "nvl(packingnote_id, 0) = 0 and " +
                                "distributionpoint_link_id = ? and " +
                                "deliverypoint_link_id = ? and " +
                                "product_link_id = ? and " +
                                "sizedefinition_link_id = ? and " +
                                "finishingmethod_id = ? ";
                // The optional clauses are appended in a fixed order, plant department, route
                // control, date, and the bind code below sets them in the same order; the two
                // places must change together or parameters shift.
                if (plantDepartmentID > 0) {
                    sqlStatement1 += "and plantdepartment_id = ? ";
                }
                if (routeControlID > 0) {
                    sqlStatement1 += "and routecontrol_id = ? ";
                }
                // -2 selects the scans without a route control
                if (routeControlID == -2) {
                    // This case adds no placeholder, so nothing is bound for a route control of
                    // -2.
                    sqlStatement1 += "and nvl(routecontrol_id, 0) = 0 ";
                }
                if (date != null) {
                    // With a date, scans whose unique item is planned for delivery after that date
                    // are left out; a NULL planneddeliverydate never satisfies the > test, so such
                    // items stay included.
                    sqlStatement1 += " and not exists(select 1 from uniqueitem ui where ui.uniqueitem_id = uniqueitem_link_id and ui.planneddeliverydate > ?) ";
                }

                // Identical to the first update except that it also sets chargewashing, which
                // shifts every later parameter position by one.
                String sqlStatement2 =
                        "update /*+ index(deliveryscan, XSPDELIVERYSCAN) */ deliveryscan " +
                                "set packingnote_id = ?, " +
                                "timestamp = ?, " +
                                "SYSTEMUSER_ID = ?, " +
                                "chargewashing = ? " +
                                "where businessunit_id = ? and " +
                                "nvl(packingnote_id, 0) = 0 and " +
                                "distributionpoint_link_id = ? and " +
                                "deliverypoint_link_id = ? and " +
                                "product_link_id = ? and " +
                                "sizedefinition_link_id = ? and " +
                                "finishingmethod_id = ? ";
                if (plantDepartmentID > 0) {
                    sqlStatement2 += "and plantdepartment_id = ? ";
                }
                if (routeControlID > 0) {
                    sqlStatement2 += "and routecontrol_id = ? ";
                }
                if (routeControlID == -2) {
                    sqlStatement2 += "and nvl(routecontrol_id, 0) = 0 ";
                }
                if (date != null) {
                    sqlStatement2 += " and not exists(select 1 from uniqueitem ui where ui.uniqueitem_id = uniqueitem_link_id and ui.planneddeliverydate > ?) ";
                }

                // Both statements are prepared once and reused for every packing note line with
                // fresh bindings.
                stmt1 = con.prepareStatement(sqlStatement1);
                stmt2 = con.prepareStatement(sqlStatement2);
                PackingNoteLine pl;

                for (Iterator it = pnl.iterator(); it.hasNext(); ) {
                    pl = (PackingNoteLine) it.next();
                    // A line with any positive no-charge count uses the second statement, which
                    // writes chargewashing N on its matching scans; all other lines leave
                    // chargewashing as it is.
                    if (pl.getNoChargeActiveSeason() > 0 || pl.getNoChargeFirstIssue() > 0 || pl.getNoChargeFirstIssueCog() > 0) {
                        stmt2.setLong(1, packingNoteID);
                        stmt2.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                        stmt2.setLong(3, trans.getSysUserID());
                        stmt2.setString(4, "N");
                        stmt2.setLong(5, businessUnitID);
                        stmt2.setLong(6, distributionPointID);
                        stmt2.setLong(7, deliveryPointID);
                        stmt2.setLong(8, pl.getProduct().getID());
                        stmt2.setLong(9, pl.getSizeDefinition().getID());
                        stmt2.setLong(10, pl.getFinishingMethod().getID());
                        // Optional parameters start at 11 here because chargewashing takes
                        // position 4. Example: plant department 5, route control 9 and a date give
                        // positions 11, 12 and 13; with only a date it takes position 11.
                        int idx = 11;
                        if (plantDepartmentID > 0) {
                            stmt2.setLong(idx++, plantDepartmentID);
                        }
                        if (routeControlID > 0) {
                            stmt2.setLong(idx++, routeControlID);
                        }
                        if (date != null) {
                            stmt2.setDate(idx++, date);
                        }
                        stmt2.executeUpdate();
                    } else {
                        stmt1.setLong(1, packingNoteID);
                        stmt1.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                        stmt1.setLong(3, trans.getSysUserID());
                        stmt1.setLong(4, businessUnitID);
                        stmt1.setLong(5, distributionPointID);
                        stmt1.setLong(6, deliveryPointID);
                        stmt1.setLong(7, pl.getProduct().getID());
                        stmt1.setLong(8, pl.getSizeDefinition().getID());
                        stmt1.setLong(9, pl.getFinishingMethod().getID());
                        // Here the optional parameters start at 10; with plant department and date
                        // but no route control above 0 they take positions 10 and 11.
                        int idx = 10;
                        if (plantDepartmentID > 0) {
                            stmt1.setLong(idx++, plantDepartmentID);
                        }
                        if (routeControlID > 0) {
                            stmt1.setLong(idx++, routeControlID);
                        }
                        if (date != null) {
                            stmt1.setDate(idx++, date);
                        }
                        stmt1.executeUpdate();
                    }
                }
            }
        } catch(Exception e){
            // A failure on one line stops the remaining lines; updates already run for earlier
            // lines are not undone here.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt1 != null)
                    stmt1.close();
                if (stmt2 != null)
                    stmt2.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Returns five SQL fragments, columns, tables, WHERE, GROUP BY and ORDER BY, for the
     * per-product breakdown, all empty when perProduct is false. Callers splice them into their
     * queries and must then bind customer, route control, department, distribution point and
     * delivery point in that order, each only when its value is above 0.
     */
    private String[] getProductSqlStrings(Language language, boolean perProduct, long routeControlId, long customerId, long departmentId, long distributionPointId, long deliveryPointId){
        String sqlProductsColumns = "";
        String sqlProductsTables = "";
        String sqlProductsWhere = "";
        String sqlProductsGroupBy = "";
        String sqlProductsOrderBy = "";

        if (perProduct){
            // Adds three select columns: product ID, product code and the product description in
            // the session language; readers take them in that order after the totals.
            sqlProductsColumns = "       , d.product_link_id, " +
                    " p.code, \n" + PersistenceDelegate.getCFsDescriptionSubSelect("d.product_link_id", "PRODUCT", String.valueOf(language.getID())) +
                    " \n ";
            // DISTRIBUTIONPOINT_LINK is joined only when a department filter needs it to reach
            // DEPARTMENT_LINK_ID.
            sqlProductsTables = " , product p " + (departmentId > 0 ? ", DISTRIBUTIONPOINT_LINK dLink " : "") + "\n";
            sqlProductsWhere = "      and d.product_link_id = p.product_id \n";
            if (customerId > 0)
                sqlProductsWhere += "      and d.customer_link_id = ? \n";
            if (routeControlId > 0)
                sqlProductsWhere += "      and d.routecontrol_id = ? \n";
            // Route control -2 selects scans without a route control and adds no placeholder.
            if (routeControlId == -2)
                sqlProductsWhere += "      and nvl(d.routecontrol_id, 0) = 0 \n";
            if (departmentId > 0){
                sqlProductsWhere += "      and d.DISTRIBUTIONPOINT_LINK_ID = dLink.DISTRIBUTIONPOINT_LINK_ID \n" +
                        "      and dLink.DEPARTMENT_LINK_ID = ? \n";
            }
            if (distributionPointId > 0)
                sqlProductsWhere += "      and d.distributionpoint_link_id = ? \n";
            if (deliveryPointId > 0)
                sqlProductsWhere += "      and d.deliverypoint_link_id = ? \n";

            sqlProductsGroupBy = "      , d.product_link_id, p.code \n";
            sqlProductsOrderBy = "      , d.product_link_id \n";
        }

        // Every caller reads the fragments by these fixed positions 0 to 4.
        String[] sqlParts = new String[5];
        sqlParts[0] = sqlProductsColumns;
        sqlParts[1] = sqlProductsTables;
        sqlParts[2] = sqlProductsWhere;
        sqlParts[3] = sqlProductsGroupBy;
        sqlParts[4] = sqlProductsOrderBy;
        return sqlParts;
    }

    /**
     * Summarizes unprocessed scans as one DeliveryScan per customer, planned delivery date,
     * distribution point and delivery point, plus route control when scanByRoute and product when
     * perProduct, each with delivered and not-delivered counts.
     */
    private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_All(Transaction trans,
                                                                            boolean scanByRoute,
                                                                            boolean hasInternalCalc,
                                                                            String sqlTotalNumberOfPieces,
                                                                            String sqlTotalNotDelivered,
                                                                            String sqlBusinessUnits,
                                                                            String sqlDepartments,
                                                                            Date date,
                                                                            long processingBusinessUnitID,
                                                                            long internalBusinessUnitID,
                                                                            long processingPlantID,
                                                                            long internalPlantID,
                                                                            long plantDepartmentID,
                                                                            int plantDepartmentSelection,
                                                                            boolean perProduct,
                                                                            long routeControlId,
                                                                            long customerId,
                                                                            long departmentId,
                                                                            long distributionPointId,
                                                                            long deliveryPointId) throws ServerArchipelException {

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
        try {
            String sqlStatement = "";
            // The session language drives the product description sub-select inside the
            // per-product fragments.
            Language language  = getSession().getCurrentLanguage();
            String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId );
            String sqlProductsColumns = sqlProducts[0];
            String sqlProductsTables = sqlProducts[1];
            String sqlProductsWhere = sqlProducts[2];
            String sqlProductsGroupBy = sqlProducts[3];
            String sqlProductsOrderBy = sqlProducts[4];

            // With scanByRoute the query also returns the route and, through a correlated
            // sub-select, the lowest stop number on the scan's route control for the customer
            // among stops without a delivery point; the plain variant returns neither and does not
            // join UNIQUEITEM.
            if (scanByRoute) {
                sqlStatement =
                        "select d.customer_link_id, c.customernumber, c.name, \n" +
                        "       d.planneddeliverydate, \n" +
                        "       d.distributionpoint_link_id, \n" +
                        "       dp.distributionpointnumber, \n" +
                        "       dp.description, \n" +
                        "       dep.departmentnumber, \n" +
                        "       dep.description, \n" +
                        "       d.deliverypoint_link_id, \n" +
                        "       dlp.code, \n" +
                        "       dlp.description, \n"+
                        "       d.routecontrol_id, r.routenumber, r.description \n" +
                        sqlTotalNumberOfPieces +
                        sqlTotalNotDelivered +
                        ", ( select min(s.stopnumber) from routestop rs, stop s \n" +
                        "    where rs.customer_id = d.customer_link_id \n" +
                        "          and s.routecontrol_id = d.routecontrol_id \n" +
                        "       and s.routestop_id = rs.routestop_id \n" +
                        "   and nvl(s.deliverypoint_id, 0) = 0 ) \n" +
                        sqlProductsColumns +
                        "from deliveryscan d " +
                        " join distributionpoint dp\n" +
                        "    on dp.distributionpoint_id = d.distributionpoint_link_id\n"+
                        " join department dep\n"+
                        "    on dep.department_id = dp.department_id\n"+
                        " join deliverypoint dlp\n"+
                        "    on dlp.deliverypoint_id = d.deliverypoint_link_id"+
                        "     left outer join (routecontrol rc join route r on rc.route_id = r.route_id) on d.routecontrol_id = rc.routecontrol_id \n" +
                        "     , customer_link c, uniqueitem ui \n" +
                        sqlProductsTables +
                        "where nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n" +
                        sqlBusinessUnits +
                        sqlDepartments;
                // NULL planned dates are replaced by a fixed early date so they always pass the <=
                // test and unplanned scans stay in the summary.
                if (date != null)
                    sqlStatement += "      and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n";
                sqlStatement += "      and d.customer_link_id = c.customer_link_id \n" +
                        sqlProductsWhere +
                        " group by d.customer_link_id, c.customernumber, c.name, \n" +
                        "      d.planneddeliverydate, \n" +
                        "      d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber, dep.description, d.deliverypoint_link_id, dlp.code, dlp.description, \n" +
                        "      d.routecontrol_id, r.routenumber, r.description,  rc.route_id \n" +
                        sqlProductsGroupBy +
                        "order by c.customernumber, d.distributionpoint_link_id, d.deliverypoint_link_id \n" +
                        sqlProductsOrderBy +
                        "";
            } else {
                sqlStatement =
                        "select d.customer_link_id, c.customernumber, c.name, \n" +
                        "       d.planneddeliverydate, \n" +
                        "       d.distributionpoint_link_id, \n" +
                        "       dp.distributionpointnumber, \n" +
                        "       dp.description, \n" +
                        "       dep.departmentnumber, \n" +
                        "       dep.description, \n" +
                        "       d.deliverypoint_link_id, \n" +
                        "       dlp.code, \n" +
                        "       dlp.description \n"+
                        sqlTotalNumberOfPieces +
                        sqlTotalNotDelivered +
                        sqlProductsColumns +
                        "from deliveryscan d \n" +
                        " join distributionpoint dp\n" +
                        "    on dp.distributionpoint_id = d.distributionpoint_link_id\n"+
                        "  join department dep\n"+
                        "    on dep.department_id = dp.department_id\n"+
                        "  join deliverypoint dlp\n"+
                        "    on dlp.deliverypoint_id = d.deliverypoint_link_id, \n "+
                        "   customer_link c \n" +
                        sqlProductsTables +
                        "where nvl(d.packingnote_id, 0) = 0 \n" +
                        sqlBusinessUnits +
                        sqlDepartments +
                        "      and d.customer_link_id = c.customer_link_id \n" +
                        sqlProductsWhere +
                        " group by d.customer_link_id, c.customernumber, c.name, d.planneddeliverydate, \n" +
                        "      d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber, dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n" +
                        sqlProductsGroupBy +
                        "order by c.customernumber \n" +
                        sqlProductsOrderBy +
                        "";
            }
            stmt = con.prepareStatement(sqlStatement);

            // Binding follows the order the fragments appear in the SQL: processing business unit,
            // internal unit, plant-department filter, the date (only in the route variant, the
            // only one containing it), then the per-product filters.
            int idx = 1;
            stmt.setLong(idx++, processingBusinessUnitID);
            if (hasInternalCalc){
                stmt.setLong(idx++, internalBusinessUnitID);
            }
            // bindVariablesForPlantDepartmentFilter binds the placeholders that
            // getSqlForPlantDepartmentFilter put into sqlDepartments and returns the next free
            // position; with -1 the caller passes a blank sqlDepartments, so there is nothing to
            // bind.
            if (plantDepartmentSelection != -1) {
                idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc,
                        plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID());
            }

            if (scanByRoute && date != null) {
                stmt.setDate(idx++, date);
            }

            if (perProduct){
                if (customerId > 0)
                    stmt.setLong(idx++, customerId);
                if (routeControlId > 0)
                    stmt.setLong(idx++, routeControlId);
                if (departmentId > 0)
                    stmt.setLong(idx++, departmentId);
                if (distributionPointId > 0)
                    stmt.setLong(idx++, distributionPointId);
                if (deliveryPointId > 0)
                    stmt.setLong(idx++, deliveryPointId);
            }

            rs = stmt.executeQuery();
            DeliveryScan ds = null;
            while (rs.next()) {
                long id;
                idx = 1;
                ds = new DeliveryScan();
                // Rows are summaries, not stored scans: the business unit is the requested one and
                // the unique item link is a placeholder with ID -1 whose only purpose is to carry
                // the group's planned delivery date.
                ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
                ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
                ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
                ds.getCustomerLink().setName(rs.getString(idx++));
                ds.setUniqueItemLink(new UniqueItemLink(-1));
                ds.getUniqueItemLink().setPlannedDeliveryDate(rs.getDate(idx++));
                id = rs.getLong(idx++);
                DistributionPointLink dpl = new DistributionPointLink(id);
                ds.setDistributionPointLink(dpl);
                DistributionPoint dp = new DistributionPoint(id);
                dp.setDistributionPointNumber(rs.getLong(idx++));
                dp.setDescription(rs.getString(idx++));
                dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
                dpl.setDescription(dp.getDescription());
                // The Department is created without an ID; only its number and description come
                // from the row, and the DepartmentLink copies them along with whatever ID the new
                // Department reports.
                Department d = new Department();
                d.setNumber(rs.getLong(idx++));
                d.setDescription(rs.getString(idx++));
                dp.setDepartment(d);
                DepartmentLink dl = new DepartmentLink(d.getID());
                dl.setDepartmentNumber(d.getNumber());
                dl.setDescription(d.getDescription());
                dpl.setDepartmentLink(dl);
                id = rs.getLong(idx++);
                ds.setDeliveryPointLink(new DeliveryPointLink(id));
                DeliveryPoint dlp = new DeliveryPoint(id);
                dlp.setCode(rs.getString(idx++));
                dlp.setDescription(rs.getString(idx++));
                ds.getDeliveryPointLink().setCode(dlp.getCode());
                ds.getDeliveryPointLink().setDescription(dlp.getDescription());
                // Only the route variant selects route control, route number and description here;
                // the route control's driving date is taken from the group's planned delivery
                // date.
                if (scanByRoute) {
                    ds.setRouteControl(new RouteControl(rs.getLong(idx++)));
                    ds.getRouteControl().setDrivingDate(ds.getUniqueItemLink().getPlannedDeliveryDate());
                    ds.getRouteControl().setRoute(new Route());
                    ds.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
                    ds.getRouteControl().getRoute().setDescription(rs.getString(idx++));
                }
                // After the descriptive columns the order is: delivered count, not-delivered count
                // when its fragment is not blank, minimum stop number in the route variant, then
                // the three product columns; the reads below follow that order exactly.
                ds.setTotalNumberOfPieces(rs.getInt(idx++));
                if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim())){
                    ds.setTotalNotDelivered(rs.getInt(idx++));
                }
                if (scanByRoute) {
                    // The minimum stop number from the correlated sub-select is stored in
                    // DelNotAdjustment.
                    ds.setDelNotAdjustment(rs.getInt(idx++));
                }
                if (perProduct){
                    ProductLink prodLink = new ProductLink(rs.getLong(idx++));
                    prodLink.setCode(rs.getString(idx++));
                    prodLink.setAllDescriptions(language, rs.getString(idx++));
                    ds.setProductLink(prodLink);
                }
                ret.add(ds);
            }
        } catch (Exception e) {
            // On error the caller gets null rather than a partial list, provided
            // ExceptionHandlerServer.handle returns.
            ret = null;
            ExceptionHandlerServer.handle(e);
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
        return ret;
    }
	/**
	 * Builds totals for the stops of routes driven on drivingDate: first one query per stop that
	 * names a delivery point, then one per stop without, each result mapped by
	 * mapResultSetToDeliveryScan with that stop's route and customer data attached.
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Day(Transaction trans, 
		boolean hasInternalCalc,
		boolean hasDispatchCards,
		String sqlTotalNumberOfPieces, String sqlTotalNotDelivered, String sqlBusinessUnits, String sqlDepartments,
		Date drivingDate, long processingBusinessUnitId, long internalBusinessUnitId,
		long processingPlantID, long internalPlantID, long plantDepartmentID, int plantDepartmentSelection, boolean perProduct, long customerId) 
		throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try 
		{
			// Route control -1 means all route controls of the day; customerId above 0 limits the
			// stops to one customer. No stops gives an empty list.
			ArrayList<Stop> stops = getAllStopsForRoute(trans, hasDispatchCards, drivingDate, -1, customerId);
			if (stops != null && stops.size() > 0)
			{
				Language language = getSession().getCurrentLanguage();

				// The per-product fragments here are built inline without optional filters, so no
				// per-product parameters are bound.
				String sqlProductsColumns = perProduct ? 
					"       , d.product_link_id,  p.code, \n" + PersistenceDelegate.getCFsDescriptionSubSelect("d.product_link_id", "PRODUCT", String.valueOf(language.getID())) + " \n " : "";
				String sqlProductsTables = perProduct ? " , product p \n" : "";
				String sqlProductsWhere = perProduct ? "      and d.product_link_id = p.product_id \n" : "";
				String sqlProductsGroupBy = perProduct ? "      , d.product_link_id, p.code \n" : "";

				int idx = 1;
				// Only scans with a route control and planned no later than the driving date are
				// counted.
				String sqlStatement = 
					new StringBuilder("SELECT d.distributionpoint_link_id, d.deliverypoint_link_id \n")
					.append(sqlTotalNumberOfPieces)
					.append(sqlTotalNotDelivered)
					.append(sqlProductsColumns)
					.append(" ").append("FROM deliveryscan d, uniqueitem ui \n").append(sqlProductsTables).append("WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n").append("      AND d.customer_link_id = ? \n").append("      AND d.deliverypoint_link_id = ? \n").append("      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null \n").append(sqlBusinessUnits)
					.append(sqlDepartments).append(sqlProductsWhere).append("GROUP BY d.customer_link_id, d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlProductsGroupBy).append(" ").toString();
       
				stmt = con.prepareStatement(sqlStatement);
				
				// stops with a delivery point
				long prev = 0;
				// The same prepared statement is rebound for each stop; clearParameters drops the
				// previous stop's values first.
				for(Stop stop: stops)
				{
					if (stop.getDeliveryPoint() == null)
						continue;
					idx = 1;
					stmt.clearParameters();
					// Bind order: customer, delivery point, driving date, processing business
					// unit, internal unit when hasInternalCalc, then the plant-department filter,
					// matching the order of the WHERE clause.
					stmt.setLong(idx++, stop.getCustomer().getID());           
					stmt.setLong(idx++, stop.getDeliveryPoint().getID());    
					stmt.setDate(idx++, drivingDate);
					stmt.setLong(idx++, processingBusinessUnitId);
					if (hasInternalCalc)
						stmt.setLong(idx++, internalBusinessUnitId);

					if (plantDepartmentSelection != -1)
					{
						idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
							hasInternalCalc, 
							plantDepartmentID, 
							plantDepartmentID, 
							processingPlantID, 
							internalPlantID,
							getSession().getCurrentBusinessUnit().getPlant().getID());
					}

					rs = stmt.executeQuery();
					ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, processingBusinessUnitId, perProduct, language));
					// prev tracks the list size so the console line reports how many rows this
					// stop added.
					if (ret.size() != prev)
					{
						System.out.println("del point " + stop.getCustomer().getNumber() + " / " + stop.getDeliveryPoint().getID() + " = " + (ret.size() - prev));
						prev = ret.size();
					}
				}

				// The first statement is closed before the second is prepared into the same
				// variable, so the finally block only has to close whichever one is current.
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}

				// The second query drops the delivery-point condition and the UNIQUEITEM join, so
				// a stop without a delivery point collects its customer's qualifying scans for
				// every delivery point.
				sqlStatement = 
					new StringBuilder("SELECT d.distributionpoint_link_id, d.deliverypoint_link_id \n")
					.append(sqlTotalNumberOfPieces)
					.append(sqlTotalNotDelivered)
					.append(sqlProductsColumns)
					.append(" ").append("FROM deliveryscan d \n").append(sqlProductsTables).append("WHERE nvl(d.packingnote_id, 0) = 0 \n").append("      AND d.customer_link_id = ? \n")
					.append("      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null  \n").append(sqlBusinessUnits)
					.append(sqlDepartments).append(sqlProductsWhere).append("GROUP BY d.customer_link_id, d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlProductsGroupBy).append(" ").toString();
       
				stmt = con.prepareStatement(sqlStatement); 
				// stops without a delivery point
				for(Stop stop: stops)
				{
					if (stop.getDeliveryPoint() != null)
						continue;
					idx = 1;
					stmt.clearParameters();
					stmt.setLong(idx++, stop.getCustomer().getID());             
					// Without the delivery-point parameter every later position is one lower than
					// in the first loop.
					stmt.setDate(idx++, drivingDate);
					stmt.setLong(idx++, processingBusinessUnitId);
					if (hasInternalCalc)
						stmt.setLong(idx++, internalBusinessUnitId);

					if (plantDepartmentSelection != -1)
					{
						idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
							hasInternalCalc, 
							plantDepartmentID, 
							plantDepartmentID, 
							processingPlantID, 
							internalPlantID,
							getSession().getCurrentBusinessUnit().getPlant().getID());
					}

					rs = stmt.executeQuery();
					ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, processingBusinessUnitId, perProduct, language));
					if (ret.size() != prev)
					{
						System.out.println("del point " + stop.getCustomer().getNumber() + " / null " + " = " + (ret.size() - prev));
						prev = ret.size();			
					}
				}
			}
		}
		catch (Exception e)
		{
			// On error the caller gets null, provided ExceptionHandlerServer.handle returns.
			ret = null;
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return ret;	
	}
	
	/**
	 * Builds totals per route stop for routes driven on date from one three-part UNION ALL: scans
	 * whose delivery point matches a routed stop's delivery point, scans of customers with a stop
	 * that has no route stop, and scans under a routed stop without a delivery point when no
	 * routed stop of that route control has the scan's delivery point.
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Day2(Transaction trans, 
		boolean hasInternalCalc,
		String sqlTotalNumberOfPieces, String sqlTotalNotDelivered, String sqlBusinessUnits, String sqlDepartments,
		String sqlCustomerDeliveryDaysCheck, Date date,	long processingBusinessUnitID, long internalBusinessUnitID,
		long processingPlantID, long internalPlantID, long plantDepartmentID, int plantDepartmentSelection,	
		boolean perProduct, long routeControlId, long customerId, long departmentId, long distributionPointId, long deliveryPointId) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try
		{
			Language language = getSession().getCurrentLanguage();
			
			String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);
			String sqlProductsColumns = sqlProducts[0];
			String sqlProductsTables = sqlProducts[1];
			String sqlProductsWhere = sqlProducts[2];
			String sqlProductsGroupBy = sqlProducts[3];
			String sqlProductsOrderBy = sqlProducts[4];
      
			// Each union part carries the same fragments in the same order, business units,
			// departments, delivery-day check, product filters, so their parameters are bound
			// three times below.
			String sqlStatement = 
				new StringBuilder("select d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id ")
				.append(", c.customernumber ")
				.append(", c.name")
				.append(", d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlTotalNumberOfPieces).append(sqlTotalNotDelivered).append(sqlProductsColumns)
				.append("from deliveryscan d join routecontrol rc on d.routecontrol_id = rc.routecontrol_id \n")
				.append("     , route r, routestop rs , stop s, customer_link c, uniqueitem ui, distributionpoint dp \n").append(sqlProductsTables)
				.append("where nvl(d.packingnote_id, 0) = 0 \n")
				.append("      and d.uniqueitem_link_id = ui.uniqueitem_id \n")
				.append("      and rc.drivingdate = ? \n")
				.append("      and rc.route_id = r.route_id \n")
				.append("      and rs.customer_id = c.customer_id \n")
				.append("      and s.routecontrol_id = rc.routecontrol_id \n")
				.append("      and s.routestop_id = rs.routestop_id \n")
				.append("      and d.customer_link_id = c.customer_link_id \n").append(sqlBusinessUnits).append(sqlDepartments).append(sqlCustomerDeliveryDaysCheck).append(sqlProductsWhere)
				.append("      and s.deliverypoint_id = d.deliverypoint_link_id \n")
				.append("      and dp.distributionpoint_id = d.distributionpoint_link_id \n")
				.append("group by d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n")
				.append(sqlProductsGroupBy).append("\n")
				.append(" UNION ALL ")
				.append("\n")
				.append("select d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n")
				.append(sqlTotalNumberOfPieces).append(sqlTotalNotDelivered).append(sqlProductsColumns)
				.append("from deliveryscan d join routecontrol rc on d.routecontrol_id = rc.routecontrol_id \n")
				.append("     , route r, stop s, customer_link c, uniqueitem ui, distributionpoint dp \n").append(sqlProductsTables)
				.append("where nvl(d.packingnote_id, 0) = 0 \n")
				.append("      and d.uniqueitem_link_id = ui.uniqueitem_id \n")
				.append("      and rc.drivingdate = ? \n").append(sqlBusinessUnits).append(sqlDepartments).append(sqlCustomerDeliveryDaysCheck).append(sqlProductsWhere)
				.append("      and rc.route_id = r.route_id \n")
				.append("      and s.routecontrol_id = rc.routecontrol_id \n")
				.append("      and nvl(s.routestop_id, 0) = 0 \n")
				.append("      AND s.customer_link_id = d.customer_link_id \n")
				.append("      and d.customer_link_id = c.customer_link_id \n")
				.append("      AND dp.distributionpoint_id = d.distributionpoint_link_id \n")
				.append("group by d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlProductsGroupBy).append("\n")
				.append(" UNION ALL ")
				.append("\n")
				.append("select d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n")
				.append(sqlTotalNumberOfPieces).append(sqlTotalNotDelivered).append(sqlProductsColumns)
				.append("from deliveryscan  d join routecontrol rc on d.routecontrol_id = rc.routecontrol_id, \n")
				.append("     route r, routestop rs, stop s, customer_link c, uniqueitem ui, distributionpoint dp \n").append(sqlProductsTables)
				.append("where nvl(d.packingnote_id, 0) = 0 \n")
				.append("      and d.uniqueitem_link_id = ui.uniqueitem_id \n")
				.append("      and rc.drivingdate = ? \n")
				.append("      and rc.route_id = r.route_id \n")
				.append("      and rs.customer_id = c.customer_id \n")
				.append("      and s.routecontrol_id = rc.routecontrol_id \n")
				.append("      and s.routestop_id = rs.routestop_id \n")
				.append("      and d.customer_link_id = c.customer_link_id \n")
				.append("      and dp.distributionpoint_id = d.distributionpoint_link_id \n") 
				.append(sqlBusinessUnits).append(sqlDepartments).append(sqlCustomerDeliveryDaysCheck).append(sqlProductsWhere)
				.append("      and nvl(s.deliverypoint_id, 0) = 0 \n")
				.append("      and not exists (select 1 from stop ss, routestop rss \n")
				.append("                      where ss.routecontrol_id = rc.routecontrol_id \n")
				.append("                            and ss.routestop_id = rss.routestop_id \n")
				.append("                            and ss.deliverypoint_id = d.deliverypoint_link_id) \n")
				.append("group by d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlProductsGroupBy)
				.append("order by 2, 4, 6").toString();
       
			// The statement sorts by select positions 2, 4 and 6: route number, stop number and
			// customer number.
			stmt = con.prepareStatement(sqlStatement); 
       
			// the same parameters are bound once for each of the three union parts
			int idx = 1;
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
				stmt.setLong(idx++, internalBusinessUnitID);
			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
					hasInternalCalc, 
					plantDepartmentID, 
					plantDepartmentID, 
					processingPlantID, 
					internalPlantID,
					getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			// The delivery-day check, when present, takes 2 for its merchandise-type placeholder
			// and the weekday of date from ABSUtil.getABSDayOfWeek for its day placeholder.
			if (sqlCustomerDeliveryDaysCheck != null && !"".equals(sqlCustomerDeliveryDaysCheck.trim()))
			{
				stmt.setInt(idx++, 2);
				stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
			}
			
			if (perProduct)
			{
				if (customerId > 0)
					stmt.setLong(idx++, customerId);
				if (routeControlId > 0)
					stmt.setLong(idx++, routeControlId);
				if (departmentId > 0)
					stmt.setLong(idx++, departmentId);
				if (distributionPointId > 0)
					stmt.setLong(idx++, distributionPointId);
				if (deliveryPointId > 0)
					stmt.setLong(idx++, deliveryPointId);
			}
			
			// Second union part: the identical sequence of bindings again.
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
				stmt.setLong(idx++, internalBusinessUnitID);
			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
					hasInternalCalc, 
					plantDepartmentID, 
					plantDepartmentID, 
					processingPlantID, 
					internalPlantID,
					getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			if (sqlCustomerDeliveryDaysCheck != null && !"".equals(sqlCustomerDeliveryDaysCheck.trim()))
			{
				stmt.setInt(idx++, 2);
				stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
			}
			
			if (perProduct)
			{
				if (customerId > 0)
					stmt.setLong(idx++, customerId);
				if (routeControlId > 0)
					stmt.setLong(idx++, routeControlId);
				if (departmentId > 0)
					stmt.setLong(idx++, departmentId);
				if (distributionPointId > 0)
					stmt.setLong(idx++, distributionPointId);
				if (deliveryPointId > 0)
					stmt.setLong(idx++, deliveryPointId);
			}

			// Third union part: the same sequence a third time.
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
				stmt.setLong(idx++, internalBusinessUnitID);
			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
					hasInternalCalc, 
					plantDepartmentID, 
					plantDepartmentID, 
					processingPlantID, 
					internalPlantID,
					getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			if (sqlCustomerDeliveryDaysCheck != null && !"".equals(sqlCustomerDeliveryDaysCheck.trim()))
			{
				stmt.setInt(idx++, 2);
				stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
			}
			
			if (perProduct)
			{
				if (customerId > 0)
					stmt.setLong(idx++, customerId);
				if (routeControlId > 0)
					stmt.setLong(idx++, routeControlId);
				if (departmentId > 0)
					stmt.setLong(idx++, departmentId);
				if (distributionPointId > 0)
					stmt.setLong(idx++, distributionPointId);
				if (deliveryPointId > 0)
					stmt.setLong(idx++, deliveryPointId);
			}
			
			rs = stmt.executeQuery();
			DeliveryScan ds = null;
			while (rs.next()) 
			{
				ds = new DeliveryScan();
				ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
				idx = 1;
				// Mapping: route control, route number and description, stop number into
				// DelNotAdjustment, customer ID, number and name, distribution point, delivery
				// point, then the totals and the optional product columns.
				ds.setRouteControl(new RouteControl(rs.getLong(idx++)));
				ds.getRouteControl().setRoute(new Route());
				ds.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
				ds.getRouteControl().getRoute().setDescription(rs.getString(idx++));
				ds.setDelNotAdjustment(rs.getInt(idx++));
				ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
				ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
				ds.getCustomerLink().setName(rs.getString(idx++));
				ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(idx++)));
				ds.setDeliveryPointLink(new DeliveryPointLink(rs.getLong(idx++)));
				ds.setTotalNumberOfPieces(rs.getInt(idx++));
				if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim()))
					ds.setTotalNotDelivered(rs.getInt(idx++));
				if (perProduct)
				{
					ProductLink prodLink = new ProductLink(rs.getLong(idx++));
					prodLink.setCode(rs.getString(idx++));
					prodLink.setAllDescriptions(language, rs.getString(idx++));
					ds.setProductLink(prodLink);
				}
				ret.add(ds);
			}
		}
		catch (Exception e)
		{
			// On error the caller gets null, provided ExceptionHandlerServer.handle returns.
			ret = null;
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return ret;
	}

	/**
	 * Returns the stops of the routes driven on the given date, optionally
	 * limited to one route control and one customer.
	 * 
	 * @return the stops, or null if an error occurred
	 * @throws ServerArchipelException
	 */
	private ArrayList<Stop> getAllStopsForRoute(Transaction trans, boolean hasDispatchCards, Date drivingDate, long routeControlId, long customerId) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Stop> ret = new ArrayList<Stop>();

		try {
			// Groups stops by route control, route, customer and delivery point, keeping the
			// highest stop number; with hasDispatchCards the route stop's soil ticket count joins
			// the select and the GROUP BY. NULLS FIRST puts a customer's stop without a delivery
			// point ahead of that customer's other stops, which the skip logic below relies on.
			String sqlStatement =
					"SELECT MAX(s.stopnumber), rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, c.customernumber, c.name, s.deliverypoint_id \n"
							+ ((hasDispatchCards ? "       , coalesce(rs.soiltickets, 0) \n" : "")) + "FROM routecontrol rc join ROUTE r on r.route_id = rc.route_id \n"
							+ "     , STOP s LEFT OUTER JOIN routestop rs ON rs.routestop_id = s.routestop_id \n" + "     , customer c \n" + "WHERE s.routecontrol_id = rc.routecontrol_id\n"
							+ "      AND rc.drivingdate = ? \n" + (routeControlId > 0 ? "      AND rc.routecontrol_id = ? \n" : "") + "      AND s.status IN (?, ?) \n"
							+ "      AND s.customer_link_id = c.customer_id \n" + (customerId > 0 ? "      AND s.customer_link_id = ? \n" : "") 
							+ "group by rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, c.customernumber, c.name, s.deliverypoint_id \n" 
							+ ((hasDispatchCards ? "       , coalesce(rs.soiltickets, 0) \n" : ""))
					+ "ORDER BY rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, s.deliverypoint_id ASC NULLS FIRST ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setDate(idx++, drivingDate);
			if (routeControlId > 0)
				stmt.setLong(idx++, routeControlId);
			// Binds the two status values 0 and 3 for the IN list.
			stmt.setInt(idx++, 0);
			stmt.setInt(idx++, 3);
			if (customerId > 0)
				stmt.setLong(idx++, customerId);

			// do not allow delivery point null and an delivery point for the
			// same customer
			long prevCustId = -1;
			// Example: a customer has rows with delivery points NULL, 12 and 15 in that order; the
			// NULL row is kept and sets the flag, and the rows for 12 and 15 are skipped because
			// neither the flag nor prevCustId changes on a skipped row. A customer with rows 20
			// and 21 only keeps both.
			boolean delpointWasNull = false;
			rs = stmt.executeQuery();
			Stop s = null;
			while (rs.next()) {
				s = new Stop();
				idx = 1;
				s.setStopNumber(rs.getInt(idx++));
				s.setRouteControl(new RouteControl(rs.getLong(idx++)));
				s.getRouteControl().setRoute(new Route());
				s.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
				s.getRouteControl().getRoute().setDescription(rs.getString(idx++));
				s.setCustomer(new Customer(rs.getLong(idx++)));

				// if the customer was already returned without a delivery point,
				// skip its further rows
				if (prevCustId == s.getCustomer().getID() && delpointWasNull) {
					continue;
				}

				prevCustId = s.getCustomer().getID();
				s.getCustomer().setNumber(rs.getLong(idx++));
				s.getCustomer().setName(rs.getString(idx++));
				// getLong gives 0 for NULL, so the placeholder DeliveryPoint is replaced by null
				// after wasNull; callers treat such stops in their second loop.
				s.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				if (rs.wasNull()) {
					s.setDeliveryPoint(null);
					delpointWasNull = true;
				} else {
					delpointWasNull = false;
				}
				// NoOfBagsToSort holds the route stop's soil ticket count, 0 when none is recorded
				// or the stop has no route stop.
				if (hasDispatchCards)
					s.setNoOfBagsToSort(rs.getInt(idx++));
				ret.add(s);
			}
		} catch (Exception e) {
			// On error the caller gets null, provided ExceptionHandlerServer.handle returns.
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return ret;
	}

	
	
	/**
	 * Turns every row of rs into a summary DeliveryScan carrying the stop's route control, stop
	 * number in DelNotAdjustment, customer and dispatch-card count, and reads the remaining fields
	 * by position; rs is left after its last row.
	 */
	private ArrayList<DeliveryScan> mapResultSetToDeliveryScan(ResultSet rs, Stop stop, 
			boolean hasDispatchCards, String sqlTotalNotDelivered, long processingBusinessUnitId, boolean perProduct, Language language)
			throws SQLException, ServerArchipelException {

		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		DeliveryScan ds = null;
		while (rs.next()) {
			long id = -1;
			ds = new DeliveryScan();
			ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitId));
			ds.setRouteControl(stop.getRouteControl());
			ds.setDelNotAdjustment(stop.getStopNumber());
			ds.setCustomerLink(new CustomerLink(stop.getCustomer().getID()));
			ds.getCustomerLink().setCustomerNumber(stop.getCustomer().getNumber());
			ds.getCustomerLink().setName(stop.getCustomer().getName());
			// The customer link's system user ID field carries the stop's delivery point ID, or -1
			// for a stop without one.
			if (stop.getDeliveryPoint() == null) {
				ds.getCustomerLink().setSystemUserID(-1);
			} else {
				ds.getCustomerLink().setSystemUserID(stop.getDeliveryPoint().getID());
			}
			if (hasDispatchCards) {
				ds.setNumberOfDispatchCards(stop.getNoOfBagsToSort());
			}

			// Expected columns: distribution point ID, number and description, department number
			// and description, delivery point ID, code and description, delivered count, the
			// not-delivered count when its fragment is not blank, then product ID, code and
			// description when perProduct.
			int idx = 1;
			id = rs.getLong(idx++);
			DistributionPointLink dpl = new DistributionPointLink(id);
			ds.setDistributionPointLink(dpl);
			DistributionPoint dp = new DistributionPoint(id);
			dp.setDistributionPointNumber(rs.getLong(idx++));
			dp.setDescription(rs.getString(idx++));
			dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
			dpl.setDescription(dp.getDescription());
			Department d = new Department();
			d.setNumber(rs.getLong(idx++));
			d.setDescription(rs.getString(idx++));
			dp.setDepartment(d);
			DepartmentLink dl = new DepartmentLink(d.getID());
			dl.setDepartmentNumber(d.getNumber());
			dl.setDescription(d.getDescription());
			dpl.setDepartmentLink(dl);
			id = rs.getLong(idx++);
			ds.setDeliveryPointLink(new DeliveryPointLink(id));
			DeliveryPoint dlp = new DeliveryPoint(id);
			dlp.setCode(rs.getString(idx++));
			dlp.setDescription(rs.getString(idx++));
			ds.getDeliveryPointLink().setCode(dlp.getCode());
			ds.getDeliveryPointLink().setDescription(dlp.getDescription());
			ds.setTotalNumberOfPieces(rs.getInt(idx++));
			if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim())) {
				ds.setTotalNotDelivered(rs.getInt(idx++));
			}
			
			// If product then get product details
			if (perProduct) {
				ProductLink prodLink = new ProductLink(rs.getLong(idx++));
				prodLink.setCode(rs.getString(idx++));
				prodLink.setAllDescriptions(language, rs.getString(idx++));
				ds.setProductLink(prodLink);
			}
			
			ret.add(ds);
		}

		return ret;
	}
	
	/**
	 * Collects the not yet packed delivery scans of the stops driven on the
	 * given date, first for stops with a delivery point, then for stops
	 * without one.
	 * 
	 * @return the delivery scans, or null if an error occurred
	 * @throws ServerArchipelException
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Route(Transaction trans, boolean hasInternalCalc, boolean hasDispatchCards,
			String sqlTotalNumberOfPieces, String sqlTotalNotDelivered, String sqlBusinessUnits, String sqlDepartments, Date drivingDate,
			long routeControlId,
			long processingBusinessUnitId, long internalBusinessUnitId,
			long processingPlantID, long internalPlantID, 
			long plantDepartmentID, int plantDepartmentSelection,
			boolean perProduct, long customerId
	) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try {
			// A null or empty stop list returns the empty list rather than null; routeControlId
			// above 0 limits the stops to that route control.
			ArrayList<Stop> stops = getAllStopsForRoute(trans, hasDispatchCards, drivingDate, routeControlId, customerId);

			if (stops == null || stops.size() == 0) {
				return ret;
			}

			Language language = this.getSession().getCurrentLanguage();
			
			// The per-product fragments are built inline without optional filters, so no
			// per-product parameters are bound in either loop.
			String sqlProductsColumns = perProduct ? 
					"       , d.product_link_id,  p.code, \n" + 
			PersistenceDelegate.getCFsDescriptionSubSelect("d.product_link_id", "PRODUCT",
					String.valueOf(language.getID()))
					+ " \n "
			: "";
			
			String sqlProductsTables = perProduct ? " , product p \n" : "";
			
			String sqlProductsWhere = perProduct ? "      and d.product_link_id = p.product_id \n" : "";

			String sqlProductsGroupBy = perProduct ? "      , d.product_link_id, p.code \n" : "";

			
			
			int idx = 1;
			
			// Only scans with a route control and planned no later than the driving date count;
			// every descriptive column is grouped, so each row is one distribution point and
			// delivery point of the customer.
			String sqlStatement = "SELECT d.distributionpoint_link_id, \n" 
					+ "        dp.distributionpointnumber, \n"
					+ "       dp.description, \n" 
					+ "       dep.departmentnumber, \n"
					+ "       dep.description, \n" 
					+ "       d.deliverypoint_link_id, \n" 
					+ "       dlp.code, \n" 
					+ "       dlp.description \n"
					+ sqlTotalNumberOfPieces 
					+ sqlTotalNotDelivered
					+ sqlProductsColumns
					+ " "
					+ "FROM deliveryscan d \n" 
					+ " join distributionpoint dp\n" 
					+ "    on dp.distributionpoint_id = d.distributionpoint_link_id\n"
					+ " join department dep\n"
					+ "    on dep.department_id = dp.department_id\n" 
					+ " join deliverypoint dlp\n"
					+ "    on dlp.deliverypoint_id = d.deliverypoint_link_id \n"
					+ sqlProductsTables
					+ ", uniqueitem ui "
					+ "WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n"
					+ "      AND d.customer_link_id = ? \n" 
					+ "      AND d.deliverypoint_link_id = ? \n"
					+ "      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null \n" 
					+ sqlBusinessUnits
					+ sqlDepartments
					+ sqlProductsWhere
					+ " GROUP BY d.customer_link_id, d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber,"
					+ " dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n"
					+ sqlProductsGroupBy
					+ " ";

			stmt = con.prepareStatement(sqlStatement);

			long prev = 0;

			// With a delivery point
			for (Stop stop : stops) {

				if (stop.getDeliveryPoint() == null)
					continue;

				idx = 1;
				stmt.clearParameters();
				// Bind order mirrors the WHERE clause: customer, the stop's delivery point,
				// driving date, business unit or units, then the plant-department filter.
				stmt.setLong(idx++, stop.getCustomer().getID());
				stmt.setLong(idx++, stop.getDeliveryPoint().getID());
				stmt.setDate(idx++, drivingDate);
				stmt.setLong(idx++, processingBusinessUnitId);
				if (hasInternalCalc)
					stmt.setLong(idx++, internalBusinessUnitId);
				
				if (plantDepartmentSelection != -1) {
					idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx,
							plantDepartmentSelection, hasInternalCalc,
							plantDepartmentID, plantDepartmentID, 
							processingPlantID, 
							internalPlantID, this.getSession().getCurrentBusinessUnit().getPlant().getID());
				}
				
				rs = stmt.executeQuery();
			    ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, processingBusinessUnitId, perProduct, language));
				if (ret.size() != prev) {
					System.out.println("del point " + stop.getCustomer().getNumber() + " / " + stop.getDeliveryPoint().getID() + " = " + (ret.size() - prev));
					prev = ret.size();
				}
				// The result set is closed after each stop, since the next executeQuery replaces
				// it.
				if (rs != null) {
					rs.close();
				}

			}
			
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}

			// The second query has no delivery-point condition and no UNIQUEITEM join, so a stop
			// without a delivery point totals all its customer's qualifying scans per distribution
			// point and delivery point.
			sqlStatement = "SELECT d.distributionpoint_link_id, \n" 
					+ "        dp.distributionpointnumber, \n"
					+ "       dp.description, \n" 
					+ "       dep.departmentnumber, \n"
					+ "       dep.description, \n" 
					+ "       d.deliverypoint_link_id, \n" 
					+ "       dlp.code, \n" 
					+ "       dlp.description \n" 
					+ sqlTotalNumberOfPieces 
					+ sqlTotalNotDelivered
					+ sqlProductsColumns
					+ " "
					+ "FROM deliveryscan d \n" 
					+ " join distributionpoint dp\n" 
					+ "    on dp.distributionpoint_id = d.distributionpoint_link_id\n"
					+ " join department dep\n"
					+ "    on dep.department_id = dp.department_id\n" 
					+ " join deliverypoint dlp\n"
					+ "    on dlp.deliverypoint_id = d.deliverypoint_link_id \n"
					+ sqlProductsTables
					+ "WHERE nvl(d.packingnote_id, 0) = 0 \n"
					+ "      AND d.customer_link_id = ? \n" 
					+ "      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null  \n"
					+ sqlBusinessUnits
					+ sqlDepartments
					+ sqlProductsWhere
					+ " GROUP BY d.customer_link_id, d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber,"
					+ " dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n" 
					+ sqlProductsGroupBy
					+ " "
					;
			
			stmt = con.prepareStatement(sqlStatement);

			// With a delivery point NULL
			for (Stop stop : stops) {

				if (stop.getDeliveryPoint() != null)
					continue;

				idx = 1;
				stmt.clearParameters();
				stmt.setLong(idx++, stop.getCustomer().getID());
				stmt.setDate(idx++, drivingDate);
				stmt.setLong(idx++, processingBusinessUnitId);
				if (hasInternalCalc)
					stmt.setLong(idx++, internalBusinessUnitId);
			
				if (plantDepartmentSelection != -1) {
					idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx,
							plantDepartmentSelection, hasInternalCalc,
							plantDepartmentID, plantDepartmentID, 
							processingPlantID, 
							internalPlantID, this.getSession().getCurrentBusinessUnit().getPlant().getID());
				}
				
				rs = stmt.executeQuery();
				
			    ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, processingBusinessUnitId, perProduct, language));
				if (ret.size() != prev) {
					System.out.println("del point " + stop.getCustomer().getNumber() + " / null " + " = " + (ret.size() - prev));
					prev = ret.size();
				}

				if (rs != null) {
					rs.close();
				}

			}

		} catch (Exception e) {
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return ret;
	}


	/**
	 * Retrieve all not processed delivery scans which can be used to create a delivery note
	 * @param trans
	 * @param processingBusinessUnitID
	 * @param customerID
	 * @param departmentID
	 * @param distributionPointID
	 * @param deliveryPointID
	 * @return list of DeliveryScan objects that have not been processed yet
	 * @throws ServerArchipelException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID, long customerID, long departmentID,
			long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, 
			boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, 
			Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, 
			int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID) throws ServerArchipelException
	{
		// Delegates with no SelectionCriteria.
		return getDeliveryScansForDeliveryNote(trans, processingBusinessUnitID, customerID, departmentID, distributionPointID, routeControlID 
				, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, deliveryPointID 
				, soilAndClean, deliveryDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, 
					deliveryPoints, useRouteDateOnly, garmentBatchID, null);
	}
	
	
	/**
	 * Retrieve all not processed delivery scans which can be used to create a delivery note
	 * @param trans
	 * @param processingBusinessUnitID
	 * @param customerID
	 * @param departmentID
	 * @param distributionPointID
	 * @param deliveryPointID
	 * @param sc
	 * @return list of DeliveryScan objects that have not been processed yet
	 * @throws ServerArchipelException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID, long customerID, long departmentID,
			long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, 
			boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, 
			Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, 
			int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID, SelectionCriteria sc)
			throws ServerArchipelException
	{
		// Delegates with fromOSB false, so no unique-item planned-date limit applies.
		return getDeliveryScansForDeliveryNote(trans, processingBusinessUnitID, customerID, departmentID, distributionPointID, routeControlID 
				, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, deliveryPointID 
				, soilAndClean, deliveryDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, 
					deliveryPoints, useRouteDateOnly, garmentBatchID, sc, false);
	}
	
	
	/**
	 * Retrieves the not processed scans of one customer for the customer tab
	 * @param trans
	 * @return list of DeliveryScan objects that have not been processed yet, or null on error
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Customer(Transaction trans, boolean hasInternalCalc, boolean hasDispatchCards, String sqlTotalNumberOfPieces, 
			String sqlTotalNotDelivered, String sqlBusinessUnits, String sqlDepartments, long customerId, Date date, long processingBusinessUnitID, long internalBusinessUnitID, 
			long processingPlantID, long internalPlantID, long plantDepartmentID, int plantDepartmentSelection, boolean perProduct, long routeControlId, 
			long departmentId, long distributionPointId, long deliveryPointId)
		throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try
		{
			// Transport article descriptions are read from TRANSPORTARTICLE_DESC with this helper,
			// once per row below.
			DescriptionObjectPDHelper pdDescriptionObject = new DescriptionObjectPDHelper("TRANSPORTARTICLE_DESC");
			Language language = getSession().getCurrentLanguage();
			
			// Per product
			String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);
			
			String sqlProductsColumns = sqlProducts[0];
			String sqlProductsTables = sqlProducts[1];
			String sqlProductsWhere = sqlProducts[2];
			String sqlProductsGroupBy = sqlProducts[3];
			String sqlProductsOrderBy = sqlProducts[4];
								
			// Besides the totals, each row carries department, distribution point, delivery point
			// with its delivery address, planned delivery date, route control and route when date
			// is set, and the transport article of the distribution point's standard delivery with
			// the lowest sequence number; the outer join leaves the transport article NULL when
			// there is none.
			String sqlStatement = 
			    "SELECT d.customer_link_id,  c.customernumber, c.name, t.department_id, t.departmentnumber, t.description \n"
			  + "       , d.distributionpoint_link_id, p.distributionpointnumber, p.description, dp.deliverypoint_id, dp.code \n"
			  + "       , dp.description, address.street, address.zipcode, address.city \n"
			  + "       , d.planneddeliverydate \n"
			  + (date != null ? "       , d.routecontrol_id, rc.route_id \n" : "")
			  + sqlTotalNumberOfPieces
			  + sqlTotalNotDelivered
			  + "       , tr.transportarticle_id, tr.code \n"
			  + sqlProductsColumns  	// - Per Product
			  + "FROM deliveryscan d \n"
			  + "     join deliverypoint dp join address on dp.deliveryaddress_id = address.address_id \n"
			  + "       on dp.deliverypoint_id = d.deliverypoint_link_id \n"
			  + "     left outer join routecontrol rc on d.routecontrol_id = rc.routecontrol_id \n"
			  + "     , distributionpoint_link p \n"
			  + "       left outer join (standarddelivery std join transportarticle tr on std.transportarticle_id = tr.transportarticle_id \n"
			  + "                        and std.sequencenumber = (select min(std1.sequencenumber) from standarddelivery std1 where std1.distributionpoint_id = std.distributionpoint_id)) \n"
			  + "       on p.distributionpoint_link_id = std.distributionpoint_id \n"
			  + "     , department_link t, customer_link c, uniqueitem ui \n"
			  + sqlProductsTables  	// - Per Product
			  + "WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id\n"
			  + "      and d.customer_link_id = ? \n"
			  + sqlBusinessUnits
			  + sqlDepartments;
						  
			// NULL planned dates are replaced by a fixed early date so they always pass the <=
			// test.
			if (date != null)
			{
			  sqlStatement += "      and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n";
			}
	
			sqlStatement += sqlProductsWhere  	// - Per Product
			  + "      and d.customer_link_id = c.customer_link_id \n"
			  + "      and d.distributionpoint_link_id = p.distributionpoint_link_id \n"
			  + "      and p.department_link_id = t.department_link_id \n"
			  + "GROUP BY d.customer_link_id,  c.customernumber, c.name, \n"
			  + "         d.distributionpoint_link_id, p.distributionpointnumber, p.description, \n"
			  + "         dp.code, dp.deliverypoint_id, dp.description,address.street,address.zipcode,address.city, \n"
			  + "         t.department_id, t.departmentnumber, t.description \n"
			  + (date != null ? "         , d.routecontrol_id, rc.route_id \n" : "")
			  + "         , tr.transportarticle_id, tr.code, d.planneddeliverydate \n"
			  + sqlProductsGroupBy  	// - Per Product
			  + "ORDER BY t.departmentnumber, p.distributionpointnumber, dp.code \n"
			  + sqlProductsOrderBy  	// - Per Product
			  + "" ;
	
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			// customerId is bound first because its clause precedes the business-unit fragment;
			// with perProduct and customerId above 0 it is bound once more for the fragment's own
			// customer clause.
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
			{
			  stmt.setLong(idx++, internalBusinessUnitID);
			}
				
			if (plantDepartmentSelection != -1)
			{
			  idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID
					  , getSession().getCurrentBusinessUnit().getPlant().getID());
			}
				
			if (date != null)
			{
			  stmt.setDate(idx++, date);
			}
	
			//Per product
			if (perProduct)
			{
			  if (customerId > 0)
				{
				  stmt.setLong(idx++, customerId);
				}
			  if (routeControlId > 0)
				{
				  stmt.setLong(idx++, routeControlId);
				}
			  if (departmentId > 0)
				{
				  stmt.setLong(idx++, departmentId);
				}
			  if (distributionPointId > 0)
				{
				  stmt.setLong(idx++, distributionPointId);
				}
			  if (deliveryPointId > 0)
				{
				  stmt.setLong(idx++, deliveryPointId);
				}
			}
	
				
			rs = stmt.executeQuery();
	
			DeliveryScan ds = null;
			while (rs.next())
			{
			  // add turns false when this row is merged into an earlier summary instead of
			  // becoming a new one.
			  boolean add = true;
			  
			  ds = new DeliveryScan ();
			  ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
	
			  idx = 1;
	
			  ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
			  ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
			  ds.getCustomerLink().setName(rs.getString(idx++));
	
			  ds.setDepartmentLink(new DepartmentLink(rs.getLong(idx++)));
			  ds.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
			  ds.getDepartmentLink().setDescription(rs.getString(idx++));

			  ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(idx++)));
			  ds.getDistributionPointLink().setDistributionPointNumber(rs.getLong(idx++));
			  ds.getDistributionPointLink().setDescription(rs.getString(idx++));
			  
			  ds.getDistributionPointLink().setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
			  ds.getDistributionPointLink().getDeliveryPoint().setCode(rs.getString(idx++));
			  ds.getDistributionPointLink().getDeliveryPoint().setDescription(rs.getString(idx++));

			  ds.getDistributionPointLink().getDeliveryPoint().setDeliveryAddress(new Address());
			  ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
			  ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setZipCodeNotNull(rs.getString(idx++));
			  ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));

				// Derive the delivery point link from the distribution point's delivery point
				if (ds.getDeliveryPointLink() == null)
				{
					ds.setDeliveryPointLink(new DeliveryPointLink(ds.getDistributionPointLink().getDeliveryPoint().getID()));
					ds.getDeliveryPointLink().setCode(ds.getDistributionPointLink().getDeliveryPoint().getCode());
					ds.getDeliveryPointLink().setDescription(ds.getDistributionPointLink().getDeliveryPoint().getDescription());
				}

				// The planned delivery date becomes the calculated planned delivery date, which
				// getMatchDeliveryScan compares or merges.
				ds.setCalculatedPlannedDeliveryDate(rs.getDate(idx++));
				
				RouteControl rc = null;
				Route route = null;
				if (date != null)
				{
					rc = new RouteControl(rs.getLong(idx++));
					route = new Route(rs.getLong(idx++));
				}
				
				// Totals are read into locals first so they can be added to an earlier summary
				// when the row merges.
				int totalNumberOfPieces = rs.getInt(idx++);
				
				int totalNotDelivered = 0;
				if ((sqlTotalNotDelivered != null) && (!"".equalsIgnoreCase(sqlTotalNotDelivered.trim())))
				{
				  totalNotDelivered = rs.getInt(idx++);
				}
				
				// getLong gives 0 for a NULL transport article, and the description lookup then
				// runs with ID 0.
				long transportArticleId = rs.getLong(idx++);
				String transportArticleCode = rs.getString(idx++);
			
				//Per product
				if (perProduct)
				{
					ProductLink prodLink = new ProductLink(rs.getLong(idx++));
					prodLink.setCode(rs.getString(idx++));
					prodLink.setAllDescriptions(language, rs.getString(idx++));
					ds.setProductLink(prodLink);
					
				}
			
				// Merge into an already collected scan if one matches
				DeliveryScan ds2 = getMatchDeliveryScan(ret, ds, date, perProduct);
				if (ds2 != null)
				{
					ds = ds2;
					add = false;
				}
			
				// Each row contributes its route control to the summary it ends up in; the route
				// is set on the first entry of getAllRouteControls().
				if (date != null)
				{
					ds.addRouteControl(rc);
					((RouteControl)ds.getAllRouteControls().get(0)).setRoute(route);
				}
	
					// Counts accumulate across merged rows: a summary built from rows with 4 and 3
					// delivered pieces ends with 7.
					ds.setTotalNumberOfPieces(ds.getTotalNumberOfPieces() + totalNumberOfPieces);
					if ((sqlTotalNotDelivered != null) && (!"".equalsIgnoreCase(sqlTotalNotDelivered.trim())))
					{
					ds.setTotalNotDelivered(ds.getTotalNotDelivered() + totalNotDelivered);
					}
			
				// Retrieve Transport Article Desc
				ds.setTransportArticleDesc(pdDescriptionObject.getDescription(trans.getConnection(), transportArticleId, getSession().getCurrentLanguage().getID()));
				// Retrieve Transport Article Code
				ds.setTransportArticleCode(transportArticleCode);
					
				if (add) {ret.add(ds);}
			}
		}
		catch (Exception e)
		{
		  ret = null;
		  ExceptionHandlerServer.handle(e);
		}
		finally
		{
		  try
			{
				if (rs != null)   rs.close();
				if (stmt != null)  stmt.close();
		  }
		  catch(Exception ex)
			{
		    ExceptionHandlerServer.handle(ex);
		  }
		}

		return ret;
	}
	
	/**
	 * Retrieve all not processed delivery scans for the given tab type
	 * @param trans
	 * @param tableType
	 * @return list of DeliveryScan objects that have not been processed yet
	 * @throws ServerArchipelException
	 */
	@Override
	public synchronized ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans(Transaction trans, int tableType, SelectionCriteria conditions)
		throws ServerArchipelException
	{
		ArrayList<DeliveryScan> ret = null;

		// Each license module and setting is read separately; a read failure is only logged and
		// the default, false or 0, stays in effect.
		boolean hasOutscanNoDelivery = false;
		try
		{
			hasOutscanNoDelivery = AppServer.getInstance().hasModule("OUTSCANNODELIVERY");
		}
		catch(Exception ex4)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex4, "Error reading license module OUTSCANNODELIVERY");
		}

		boolean scanByRoute = false;
		try
		{
			scanByRoute = AppServer.getBooleanSettingValue("SCANBYROUTE");
		}
		catch(Exception ex5)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex5, "Error reading system setting SCANBYROUTE");
		}

		boolean hasInternalCalc = false;
		try
		{
			hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading license module INTERNALCALC");
		}

		boolean hasDispatchCards = false;
		try
		{
			hasDispatchCards = AppServer.getInstance().hasModule("DISPATCHCARDS");
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading license module DISPATCHCARDS");
		}
	
		
		int deliveryDateDetermination = 0;
		try
		{
			deliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading system setting DELIVERYDETERMINATION");
		}
		
		// -1 means no value: each is replaced only when conditions holds the matching BDN_ field,
		// and the tab queries test for values above 0.
		long routeControlId = -1;
		long customerId = -1;
		java.sql.Date date = null;
		long processingPlantID = -1;
		long processingBusinessUnitID = -1;
		long internalPlantID = -1;
		long internalBusinessUnitID = -1;
		boolean isProcessingPlantDepartment = true;
		long plantDepartmentID = -1;
		Boolean showFromCurrentPlant = null;
		
		boolean perProduct = false;
		long departmentId = -1;
		long distributionPointId = -1;
		long deliveryPointId = -1;
		
		if (conditions != null)
		{
			SelectionCriteria.ConditionObject co = null;

			co = conditions.getConditionForField("BDN_ROUTE_CONTROL_ID");
			if (co != null) {routeControlId = ((Long)co.value).longValue();}

			co = conditions.getConditionForField("BDN_CUSTOMER_ID");
			if (co != null) {customerId = ((Long)co.value).longValue();}

			co = conditions.getConditionForField("BDN_DATE");
			if (co != null) {date = (java.sql.Date)co.value;}

			co = conditions.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
			if (co != null) {processingBusinessUnitID = ((Long)co.value).longValue();}

			co = conditions.getConditionForField("BDN_PROCESSING_PLANT_ID");
			if (co != null) {processingPlantID = ((Long)co.value).longValue();}
			
			// Internal plant and business unit are read only with the INTERNALCALC module;
			// otherwise they stay -1.
			if (hasInternalCalc)
			{
				co = conditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
				if (co != null) {internalPlantID = ((Long)co.value).longValue();}
	
				co = conditions.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
				if (co != null) {internalBusinessUnitID = ((Long)co.value).longValue();}
			}

			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
			if (co != null) {isProcessingPlantDepartment = ((Boolean)co.value).booleanValue();}
			
			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
			if (co != null) {plantDepartmentID = ((Long)co.value).longValue();}
						
			co = conditions.getConditionForField("BDN_SHOW_CURRENT_PLANT");
			if (co != null) {showFromCurrentPlant = (Boolean)co.value;}			
			
			co = conditions.getConditionForField("BDN_PER_PRODUCT");
			// BDN_PER_PRODUCT switches per-product output on by its mere presence; its value is
			// not read.
			if (co != null) {perProduct = true;}
			
			co = conditions.getConditionForField("BDN_DEPARTMENT_ID");
			if (co != null) {departmentId = ((Long)co.value).longValue();}
			
			co = conditions.getConditionForField("BDN_DISTRIBUTIONPOINT_ID");
			if (co != null) {distributionPointId = ((Long)co.value).longValue();}
			
			co = conditions.getConditionForField("BDN_DELIVERYPOINT_ID");
			if (co != null) {deliveryPointId = ((Long)co.value).longValue();}
			
		}

		String sqlTotalNumberOfPieces = null;
		// Counts scans whose outscannodelivery is 0 or 2 as delivered; the not-delivered sum
		// counts every other value. Example: scans with 0, 2, 1 and 3 give 2 delivered and 2 not
		// delivered.
		sqlTotalNumberOfPieces = ", sum ( case when (d.outscannodelivery = 0 or d.outscannodelivery = 2) then 1 else 0 end ) \n";
					
		String sqlTotalNotDelivered = null;
		sqlTotalNotDelivered = ", sum ( case when ((d.outscannodelivery <> 0 and d.outscannodelivery <> 2 )or (d.outscannodelivery = 8)) then 1 else 0 end ) \n";

		int plantDepartmentSelection = 0;
		String sqlDepartments = "";
		// A plant department ID above 0 gives selection 0; otherwise showFromCurrentPlant true
		// gives 6, false gives 7 when the processing department is selected and 4 when not, and an
		// absent value gives -1, meaning no plant-department filter.
		if (plantDepartmentID > 0)
		{
			plantDepartmentSelection = 0;
		}
		else if (showFromCurrentPlant != null)
		{
			if (showFromCurrentPlant.booleanValue())
			{
				plantDepartmentSelection = 6;
			}
			else if (isProcessingPlantDepartment)
			{
				plantDepartmentSelection = 7;
			}
			else
			{
				plantDepartmentSelection = 4;
			}
		}
		else
		{
			plantDepartmentSelection = -1;
		}			

		// -1 means no plant department filter
		if (plantDepartmentSelection != -1)
		{
			sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id", hasInternalCalc, plantDepartmentID, plantDepartmentID, plantDepartmentSelection);
		}
		else
		{
			sqlDepartments = " ";
		}

		// Every tab query binds the processing business unit first, then the internal one when
		// INTERNALCALC is licensed.
		String sqlBusinessUnits = " and d.businessunit_id = ? \n";
		if (hasInternalCalc)
		{
			sqlBusinessUnits += " and d.internalprocessingbu_id = ? \n";
		}
		
		// Requires a customer delivery day with the bound merchandise type and weekday whose
		// delivery type is not P and which is not also a delivery day of the scan's department.
		String sqlCustomerDeliveryDaysCheck = " AND EXISTS (SELECT 1 FROM customerdeliveryday cdd \n" +
												"             WHERE cdd.customer_id = d.customer_link_id \n" +
												"                   AND cdd.typeofmerchadise = ? \n" +
												"                   AND cdd.deliverytype <> 'P' \n" +
												"                   AND cdd.day_id = ? \n" +
												"                   AND NOT EXISTS (SELECT 1 FROM deliveryday dd \n" +
												"                                   WHERE dd.department_id = dp.department_id \n" +
												"                                   AND dd.day_id = cdd.day_id)\n" +
												"             ) \n";
		
		// No customer delivery day check for delivery date determination 1
		if (deliveryDateDetermination == 1)
		{
			sqlCustomerDeliveryDaysCheck = " ";
		}
		
		// **********************
		// Get Delivery Scans by businessunit and plant
		// **********************
		switch(tableType)
		{
			// Tab 1 summarizes all unprocessed scans; tabs 2 and 3 go stop by stop for the date
			// and route control; tab 4 summarizes one customer.
			case 1: // All scans
				ret = getAllNotProcessedDeliveryScans_Tab_All(trans, scanByRoute, hasInternalCalc, sqlTotalNumberOfPieces, sqlTotalNotDelivered, sqlBusinessUnits, sqlDepartments ,date
						, processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID, plantDepartmentID, plantDepartmentSelection, perProduct
						, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);
				break;
			case 2: // Scans by route
            case 3: // Scans by route
				ret = getAllNotProcessedDeliveryScans_Tab_Route(trans, hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces, sqlTotalNotDelivered, sqlBusinessUnits, sqlDepartments,date
						, routeControlId, processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID, plantDepartmentID, plantDepartmentSelection
						, perProduct, customerId);
				break;
			case 4: // Scans by customer
				ret = getAllNotProcessedDeliveryScans_Tab_Customer(trans, hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces, sqlTotalNotDelivered, sqlBusinessUnits, sqlDepartments, customerId 
						, date, processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID, plantDepartmentID, plantDepartmentSelection, perProduct, routeControlId, departmentId
						, distributionPointId, deliveryPointId);
				break;
			default:
				// The assert fires only when assertions are enabled; otherwise an unknown tab
				// returns null.
				assert(false);
				break;
		}
		

		return ret;
	}

    /**
     * <p>
     * Returns all DeliveryScans for the specified Business Unit, Route control (if > 0) and Department (if >
     * 0) and Distribution point link (if > 0) and Delivery point link (if > 0). If deliveryPointLink > 0
     * then only DeliveryScans with that Delivery Point are returned.
     * </p>
     * 
     * @param trans
     * @param processingBusinessUnitID
     * @param customerID
     * @param departmentID
     * @param distributionPointID
     * @param routeControlID
     * @param processingPlantDepartmentID
     * @param calledFromScansAndCountsDialog
     * @param calledFromBatchDNDialog
     * @param deliveryPointID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID,
            long customerID, long departmentID, long distributionPointID, long routeControlID,
            long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog,
            boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID,
            boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId,
            long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode,
            ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID,
            SelectionCriteria sc, boolean fromOSB) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "", lockStatement = "";
        ArrayList deliveryScans = new ArrayList();
        boolean calledFromTSPacking = false;

        try
        {
            // Route-date filtering applies only for the three dialog callers, with SCANBYROUTE on
            // and deliveryDateSelectionMode 1.
            boolean hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
            boolean applyRouteDateFilter = (calledFromScansAndCountsDialog || calledFromBatchDNDialog
                    || calledFromOutscanDialog) && AppServer.getBooleanSettingValue("SCANBYROUTE")
                    && deliveryDateSelectionMode == 1;
            // Plants are resolved here because the plant-department filter and the soil-and-clean
            // branch bind plant IDs rather than business units.
            long processingPlantID = this.pdBusinessUnit.getPlantIdForBusinessUnitId(trans,
                    processingBusinessUnitID);
            long internalPlantId = hasInternalCalc ? this.pdBusinessUnit.getPlantIdForBusinessUnitId(trans,
                    internalBusinessUnitId) : -1;
            String shipmentListLineIDsClause = null;
            // Two markers are taken out of sc before anything else reads it: TSPacking turns on
            // the scan-station filter, and shipmentlistline_id supplies a comma-separated ID list.
            // Both are removed from the caller's own SelectionCriteria object.
            if (sc != null)
            {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("TSPacking"); // $NON-NLS-1$
                if (co != null)
                {
                    calledFromTSPacking = true;
                    sc.removeCondition(co);
                }
                co = sc.getConditionForField("shipmentlistline_id"); //$NON-NLS-1$
                if (co != null)
                {
                    // toIdList parses every entry as a long before it is placed in the SQL text,
                    // so only numbers reach the IN list; a non-numeric entry throws
                    // NumberFormatException, which the catch of this method does not handle.
                    shipmentListLineIDsClause = toIdList((String) co.value);
                    sc.removeCondition(co);
                }
            }
            // The select list has 23 columns, and the soil-and-clean UNION parts must keep the
            // same count and order. Columns 11 and 12 give the distribution point's own delivery
            // point and its code, used when the scan has no delivery point link.
            sqlStatement = "select d.customer_link_id, d.distributionpoint_link_id, d.routecontrol_id, d.scantimestamp, d.uniqueitem_link_id \n"
                    + "       , d.deliverypoint_link_id, ddpy.code, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id \n"
                    + "       , s.deliverypoint_id, sdpy.code, p.packingsequence, s.distributionpointnumber ,s.remarkondeliverynote, s.remarkonpackingnote \n"
                    + "       , e.departmentnumber, c.customernumber, d.chargewashing, d.fromstock, u.customerowned, 0, d.outscannodelivery \n"
                    + "from deliveryscan d left outer join uniqueitem u  on d.uniqueitem_link_id = u.uniqueitem_id ";
            // When isOracleServer() is false the UNIQUEITEM join carries a row-lock table hint
            // instead of the FOR UPDATE clause appended later for the other case.
            sqlStatement += ((isOracleServer()) ? "" : " with (updlock,holdlock,rowlock) ");
            // Clauses appended from here up to any UNION add placeholders in the order the bind
            // block follows: route date, business unit, internal unit, customer, route control,
            // distribution point, department, plant-department filter or processing department,
            // delivery point, delivery point list, scan station, planned date.
            sqlStatement += " \n"
                    + "     , distributionpoint s, product p, department e, customer c, " + //$NON-NLS-1$
                    " deliverypoint_link ddpy, deliverypoint sdpy \n"
                    + // deliverypoint_link ddpy supplies the delivery point link of the deliveryscan
                    "where nvl(d.packingnote_id, 0) = 0 \n" + "      and s.department_id = e.department_id \n"
                    + "      and e.customer_id = c.customer_id \n" +
                    // map the deliverypoint_link on the deliverypoint_link_id
                    "      and d.deliverypoint_link_id = ddpy.deliverypoint_link_id \n" +
                    // map the delivery point on the deliverypoint_id
                    "      and s.deliverypoint_id = sdpy.deliverypoint_id \n"
                    + (applyRouteDateFilter ? " and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n"
                            : "")
                    + "      and d.businessunit_id = ? \n"
                    + (((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc) ? "      and d.internalprocessingbu_id = ? "
                            : "");
            sqlStatement += "\n";
            if (customerID > 0)
            {
                sqlStatement += "      and d.customer_link_id = ? \n";
            }
            // useRouteDateOnly replaces the route-control match by requiring any route control;
            // route control -2 requires none.
            if (routeControlID > 0 && !useRouteDateOnly)
            {
                sqlStatement += "      and d.routecontrol_id = ? \n";
            }
            if (useRouteDateOnly)
            {
                sqlStatement += "      and d.routecontrol_id is not null \n";
            }
            if (routeControlID == -2)
            {
                sqlStatement += "      and nvl(d.routecontrol_id, 0) = 0 \n";
            }
            if (distributionPointID > 0)
            {
                sqlStatement += "      and d.distributionpoint_link_id = ? \n";
            }
            if (departmentID > 0)
            {
                sqlStatement += "      and s.department_id = ? \n";
            }
            if (calledFromScansAndCountsDialog || calledFromBatchDNDialog)
            {
                // From the scans-and-counts dialog with an internal plant but no internal plant
                // department, the selection is forced to 4; the parameter is reassigned, so the
                // binding below uses the same value.
                plantDepartmentSelection = calledFromScansAndCountsDialog && internalPlantId != -1
                        && internalPlantDepartmentId == -1 ? 4
                        : plantDepartmentSelection;
                sqlStatement += PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id",
                        hasInternalCalc, internalPlantDepartmentId, processingPlantDepartmentID,
                        plantDepartmentSelection);
            } else if (processingPlantDepartmentID > 0)
            {
                sqlStatement += "      and d.plantdepartment_id = ? \n";
            }
            if (deliveryPointID > 0)
            {
                sqlStatement += "      and d.deliverypoint_link_id = ? \n";
            }
            if (deliveryPoints != null && deliveryPoints.size() > 0)
            {
                // getParams supplies one placeholder per listed delivery point, bound in list
                // order.
                sqlStatement += "      and d.deliverypoint_link_id in ("
                        + PersistenceDelegate.getParams(deliveryPoints.size()) + ") \n";
            }

            sqlStatement += "      and d.distributionpoint_link_id = s.distributionpoint_id \n"
                    + "      and d.product_link_id = p.product_id \n";

            if (garmentBatchID > 0)
            {
                // The garment batch ID is a long written into the SQL text, not a bind parameter,
                // so it adds no placeholder.
                sqlStatement += "and exists (select 1 from garmentbatchscan gbsc where\n"
                        + "gbsc.uniqueitem_id = d.uniqueitem_link_id\n" + "and gbsc.scantype="
                        + 1 + "\n" + "and gbsc.garmentbatch_id = "
                        + String.valueOf(garmentBatchID) + ")\n";
            }
            if (calledFromTSPacking)
            {
                sqlStatement += " and d.scanstation = ?";
            }

            if (shipmentListLineIDsClause != null)
            {
                sqlStatement += " and exists (select 1 \n"
                        + "          from issuehistory ih \n"
                        + "          join shipmentlistline shl \n"
                        + "            on shl.shipmentlistline_id = ih.shipmentlistline_id \n"
                        + "         where ih.uniqueitem_link_id = u.uniqueitem_id \n"
                        + "           and shl.shipmentlistline_id in ( " + shipmentListLineIDsClause + " ))";
            }

            // lockStatement keeps the query up to here, before the planned-date clause and any
            // UNION, for the separate lock query run after reading in the soil-and-clean case.
            lockStatement = sqlStatement.substring(0);

            if (fromOSB)
            {
                // An item with no planned delivery date passes this filter.
                sqlStatement += "      and (u.planneddeliverydate <= ? or u.planneddeliverydate is null)\n";
            }

            if (soilAndClean)
            {
                // Adds unprocessed delivery variations of origin 1 or 5 as rows shaped like scans:
                // route control and unique item NULL, charge washing Y, from stock N, customer
                // owned N, -1 in column 22 and outscannodelivery 0.
                sqlStatement += " UNION \n"
                        + "select d1.customer_id, a1.distributionpoint_id, null,a1.deliverydate,null,b1.deliverypoint_id, dpy.code,a1.product_id, a1.sizedefinition_id, \n"
                        + "       a1.finishingmethod_id, b1.deliverypoint_id, dpy.code,p1.packingsequence, b1.distributionpointnumber, b1.remarkondeliverynote, b1.remarkonpackingnote, \n"
                        + "       c1.departmentnumber, d1.customernumber, 'Y', 'N', 'N', -1, 0 \n"
                        + "from deliveryvariations a1, distributionpoint b1, department c1, customer d1, product p1, deliverypoint dpy \n"
                        + "where a1.origin in ( " + 1 + ", "
                        + 5 + ") and nvl(a1.packingnote_id, 0) = 0 \n"
                        + "      and a1.distributionpoint_id = b1.distributionpoint_id \n"
                        + "      and b1.department_id = c1.department_id \n"
                        + "      and dpy.deliverypoint_id = b1.deliverypoint_id \n"
                        + "      and c1.customer_id = d1.customer_id \n"
                        + "      and a1.product_id = p1.product_id \n";
                if (customerID > 0)
                {
                    sqlStatement += "      and d1.customer_id = ? ";
                }
                if (departmentID > 0)
                {
                    sqlStatement += "      and c1.department_id = ? ";
                }
                sqlStatement += " AND a1.deliverydate <= ? ";
                if (hasInternalCalc)
                {
                    if (internalPlantDepartmentId > 0)
                    {
                        sqlStatement += "                            and a1.plantdepartment_id = ? \n";
                    } else if (calledFromScansAndCountsDialog)
                    {
                        sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id) \n";
                    }
                } else if (processingPlantDepartmentID > 0)
                {
                    sqlStatement += "                            and (NVL(a1.plantdepartment_id, 0) = 0 OR a1.plantdepartment_id = ?) \n";
                } else if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += "      AND (NVL(a1.plantdepartment_id, 0) = 0 OR (? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id)) ) \n";
                }
                if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += " \n" + "      and EXISTS (SELECT ca.processbusinessunit_id \n"
                            + "                  FROM customeractivities ca, productgroup pg \n"
                            + "                  WHERE ca.customer_id = d1.customer_id \n"
                            + "                        AND ca.activity_id = pg.activity_id \n"
                            + "                        AND pg.productgroup_id = p1.productgroup_id \n"
                            + "                        AND ca.processbusinessunit_id = ?";
                    if (hasInternalCalc)
                    {
                        sqlStatement += "                        AND ca.internalprocessingbu_id = ?";
                    }
                    sqlStatement += "                 ) \n";
                }
                // A variation is left out when an unprocessed scan already exists for the same
                // distribution point, business unit, product, size definition and finishing
                // method.
                sqlStatement += "      and not exists (select 1 from deliveryscan ds, uniqueitem ui \n"
                        + "                      where ds.distributionpoint_link_id = a1.distributionpoint_id \n"
                        + "                            and nvl(ds.packingnote_id, 0) = 0 \n";
                if (processingPlantDepartmentID > 0)
                {
                    sqlStatement += "                            and ds.plantdepartment_id = ? \n";
                } else if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds.plantdepartment_id) \n";
                }
                sqlStatement += "                            and ds.businessunit_id = ? \n"
                        + (((calledFromScansAndCountsDialog) && hasInternalCalc) ? "      and ds.internalprocessingbu_id = ? \n"
                                : "")
                        + "                            and ds.uniqueitem_link_id = ui.uniqueitem_id \n"
                        + "                            and ui.product_id = a1.product_id \n"
                        + "                            and ui.sizedefinition_id = a1.sizedefinition_id \n"
                        + "                            and ui.finishingmethod_id = a1.finishingmethod_id) \n";
                if (distributionPointID > 0)
                {
                    sqlStatement += "      and a1.distributionpoint_id = ? ";
                }
                // Third part: unprocessed clean-count deliveries with the same constant columns,
                // filtered the same way except that the customer-activity check comes last.
                sqlStatement += " UNION \n"
                        + "select d2.customer_id, a2.distributionpoint_id, null,a2.deliverydate,null,b2.deliverypoint_id, dpy.code,a2.product_id, a2.sizedefinition_id, \n"
                        + "       a2.finishingmethod_id, b2.deliverypoint_id, dpy.code,p2.packingsequence, b2.distributionpointnumber, b2.remarkondeliverynote, b2.remarkonpackingnote, \n"
                        + "       c2.departmentnumber, d2.customernumber, 'Y', 'N', 'N', -1, 0 \n"
                        + "from cleancountdelivery a2, distributionpoint b2, department c2, customer d2, product p2, deliverypoint dpy \n"
                        + "where nvl(a2.packingnote_id, 0) = 0 \n"
                        + "      and a2.distributionpoint_id = b2.distributionpoint_id \n"
                        + "      and b2.department_id = c2.department_id \n"
                        + "      and dpy.deliverypoint_id = b2.deliverypoint_id \n"
                        + "      and c2.customer_id = d2.customer_id \n"
                        + "      and a2.product_id = p2.product_id \n";
                if (customerID > 0)
                {
                    sqlStatement += "      and d2.customer_id = ? \n";
                }
                if (departmentID > 0)
                {
                    sqlStatement += "      and c2.department_id = ? \n";
                }
                sqlStatement += "      and a2.deliverydate <= ? \n";
                sqlStatement += "      and not exists (select 1 from deliveryscan ds2, uniqueitem ui2 \n"
                        + "                      where ds2.distributionpoint_link_id = a2.distributionpoint_id \n"
                        + "                            and nvl(ds2.packingnote_id, 0) = 0 \n";
                if (processingPlantDepartmentID > 0)
                {
                    sqlStatement += "                            and ds2.plantdepartment_id = ? \n";
                } else if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds2.plantdepartment_id) \n";
                }
                sqlStatement += "                            and ds2.businessunit_id = ? \n"
                        + ((calledFromScansAndCountsDialog && hasInternalCalc) ? "      and ds2.internalprocessingbu_id = ? "
                                : "")
                        + "                            and ds2.uniqueitem_link_id = ui2.uniqueitem_id \n"
                        + "                            and ui2.product_id = a2.product_id \n"
                        + "                            and ui2.sizedefinition_id = a2.sizedefinition_id \n"
                        + "                            and ui2.finishingmethod_id = a2.finishingmethod_id) \n";
                if (distributionPointID > 0)
                {
                    sqlStatement += "      and a2.distributionpoint_id = ? \n";
                }
                if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += " \n" + "      and EXISTS (SELECT ca.processbusinessunit_id \n"
                            + "                  FROM customeractivities ca, productgroup pg, product p \n"
                            + "                  WHERE ca.customer_id = d2.customer_id \n"
                            + "                        AND ca.activity_id = pg.activity_id \n"
                            + "                        AND pg.productgroup_id = p.productgroup_id \n"
                            + "                        AND p.product_id = a2.product_id \n"
                            + "                        AND ca.processbusinessunit_id = ? \n";
                    if (hasInternalCalc)
                    {
                        sqlStatement += "                        AND ca.internalprocessingbu_id = ? \n";
                    }
                    sqlStatement += "                 ) \n";
                }
                // Sorts the union by position: distribution point, delivery point, finishing
                // method, delivery point code, product, size definition, unique item.
                sqlStatement += " order by 2, 6, 10, 7, 8, 9, 5 ";
            } else
            {
                // Without a UNION the rows can be locked by the reading query itself; NOWAIT makes
                // the database raise an error at once when another session holds a lock instead of
                // waiting.
                sqlStatement += ((isOracleServer()) ? " for update of d.packingnote_id nowait \n" : "") +
                "order by  d.distributionpoint_link_id, d.deliverypoint_link_id, s.deliverypoint_id, " +
                "d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id ";
            }

            stmt = con.prepareStatement(sqlStatement);

            // index walks the placeholders in SQL order; each condition below mirrors the one that
            // appended a clause above.
            int index = 1;
            if (applyRouteDateFilter)
            {
                stmt.setDate(index++, deliveryDate);
            }
            stmt.setLong(index++, processingBusinessUnitID);
            if ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc)
            {
                stmt.setLong(index++, internalBusinessUnitId);
            }
            if (customerID > 0)
            {
                stmt.setLong(index++, customerID);
            }
            if (routeControlID > 0 && !useRouteDateOnly)
            {
                stmt.setLong(index++, routeControlID);
            }
            if (distributionPointID > 0)
            {
                stmt.setLong(index++, distributionPointID);
            }
            if (departmentID > 0)
            {
                stmt.setLong(index++, departmentID);
            }
            if (calledFromScansAndCountsDialog || calledFromBatchDNDialog)
            {
                index = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, index,
                        plantDepartmentSelection, hasInternalCalc, internalPlantDepartmentId,
                        processingPlantDepartmentID, processingPlantID, internalPlantId, getSession()
                                .getCurrentBusinessUnit().getPlant().getID());
            } else if (processingPlantDepartmentID > 0)
            {
                stmt.setLong(index++, processingPlantDepartmentID);
            }
            if (deliveryPointID > 0)
            {
                stmt.setLong(index++, deliveryPointID);
            }
            if (deliveryPoints != null && deliveryPoints.size() > 0)
            {
                for (Long delPointId : deliveryPoints)
                {
                    stmt.setLong(index++, delPointId);
                }
            }
            if (calledFromTSPacking)
            {
                stmt.setString(index++, getSession().getWorkstationCode());
            }
            if (fromOSB)
            {
                stmt.setDate(index++, deliveryDate);
            }
            if (soilAndClean)
            {
                // Soil-and-clean bindings follow the variation part, customer, department,
                // delivery date, plant department or plant, activity check, NOT EXISTS sub-query,
                // distribution point, and then the clean-count part, customer, department, date,
                // NOT EXISTS, distribution point, activity check.
                stmt.setLong(index++, customerID);
                if (departmentID > 0)
                {
                    stmt.setLong(index++, departmentID);
                }
                stmt.setDate(index++, deliveryDate);
                if (hasInternalCalc)
                {
                    if (internalPlantDepartmentId > 0)
                    {
                        stmt.setLong(index++, internalPlantDepartmentId);
                    } else if (calledFromScansAndCountsDialog)
                    {
                        stmt.setLong(index++, internalPlantId);
                    }
                } else if (processingPlantDepartmentID > 0)
                {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingPlantID);
                }
                if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingBusinessUnitID);
                    if (hasInternalCalc)
                    {
                        stmt.setLong(index++, internalBusinessUnitId);
                    }
                }
                if (processingPlantDepartmentID > 0)
                {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingPlantID);
                }
                stmt.setLong(index++, processingBusinessUnitID);
                if (calledFromScansAndCountsDialog && hasInternalCalc)
                {
                    stmt.setLong(index++, internalBusinessUnitId);
                }
                if (distributionPointID > 0)
                {
                    stmt.setLong(index++, distributionPointID);
                }
                stmt.setLong(index++, customerID);
                if (departmentID > 0)
                {
                    stmt.setLong(index++, departmentID);
                }
                stmt.setDate(index++, deliveryDate);
                if (processingPlantDepartmentID > 0)
                {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingPlantID);
                }
                stmt.setLong(index++, processingBusinessUnitID);
                if (calledFromScansAndCountsDialog && hasInternalCalc)
                {
                    stmt.setLong(index++, internalBusinessUnitId);
                }
                if (distributionPointID > 0)
                {
                    stmt.setLong(index++, distributionPointID);
                }
                if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingBusinessUnitID);
                    if (hasInternalCalc)
                    {
                        stmt.setLong(index++, internalBusinessUnitId);
                    }
                }
            }
            // isNull records, per row, whether the scan's own delivery point link was NULL, so the
            // fallback columns 11 and 12 are used only then.
            boolean isNull = false;
            DeliveryScan ds = null;
            CustomerLink cl = null;
            DistributionPointLink dpl = null;
            DepartmentLink dl = null;

            rs = stmt.executeQuery();
            while (rs.next())
            {
                int idx = 1;
                ds = new DeliveryScan();

                cl = new CustomerLink(rs.getLong(idx++));
                ds.setCustomerLink(cl);
                dpl = new DistributionPointLink(rs.getLong(idx++));
                long id = rs.getLong(idx++);
                if (rs.wasNull())
                {
                    ds.setRouteControl(null);
                } else
                {
                    ds.setRouteControl(new RouteControl(id));
                }
                ds.setScanTimeStamp(rs.getTimestamp(idx++));
                ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(idx++)));
                id = rs.getLong(idx++);
                if (rs.wasNull())
                {
                    ds.setDeliveryPointLink(null);
                    isNull = true;
                } else
                {
                    ds.setDeliveryPointLink(new DeliveryPointLink(id));
                    isNull = false;
                }
                String code = rs.getString(idx++);
                if (ds.getDeliveryPointLink() != null)
                {
                    ds.getDeliveryPointLink().setCode(code);
                }
                ds.setProductLink(new ProductLink(rs.getLong(idx++)));
                ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(idx++)));
                ds.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                id = rs.getLong(idx++);
                // When the scan has its own delivery point link, column 12 is skipped so the
                // following reads stay aligned.
                if (isNull)
                {
                    ds.setDeliveryPointLink(new DeliveryPointLink(id));
                    ds.getDeliveryPointLink().setCode(rs.getString(idx++));
                } else
                {
                    idx++;
                }
                // Mapping from here: packing sequence into TotalNumberOfPieces, distribution point
                // number, delivery-note remark into the description, packing-note remark into
                // LegacyDistributionPointNumber, department number, then customer number.
                ds.setTotalNumberOfPieces(rs.getInt(idx++));
                dpl.setDistributionPointNumber(rs.getLong(idx++));
                dpl.setDescription(rs.getString(idx++));
                dpl.setLegacyDistributionPointNumber(rs.getString(idx++));
                dl = new DepartmentLink(-1);
                dl.setDepartmentNumber(rs.getLong(idx++));
                cl.setCustomerNumber(rs.getLong(idx++));
                dl.setCustomerLink(cl);
                dpl.setDepartmentLink(dl);
                ds.setDistributionPointLink(dpl);
                // Charge washing and from stock are compared by calling equals on the value, so
                // those columns must hold a value; customer owned is compared null-safely.
                ds.setChargeWashing(rs.getString(idx++).equals("Y")); //$NON-NLS-1$
                ds.setFromStock(rs.getString(idx++).equals("Y")); //$NON-NLS-1$
                ds.getUniqueItemLink().setCustomerOwned("Y".equals(rs.getString(idx++)));
                // Column 22 is 0 for scan rows and -1 for variation and clean-count rows, so
                // callers can tell them apart through DelNotAdjustment.
                ds.setDelNotAdjustment(rs.getInt(idx++));
                ds.setOutScanNoDelivery(rs.getInt(idx++));
                ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
                deliveryScans.add(ds);
            }

            // Lock the rows on Oracle
            if (soilAndClean && isOracleServer())
            {
                stmt.close();
                // Re-runs the scan part with FOR UPDATE NOWAIT to lock the scan rows read above,
                // since the union query cannot carry the lock; its result rows are not read.
                stmt = con.prepareStatement(lockStatement + " for update of d.packingnote_id nowait ");

                // Bindings follow lockStatement's placeholders, the same leading order as the read
                // query.
                index = 1;
                if (applyRouteDateFilter)
                {
                    stmt.setDate(index++, deliveryDate);
                }
                stmt.setLong(index++, processingBusinessUnitID);
                if ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc)
                {
                    stmt.setLong(index++, internalBusinessUnitId);
                }
                if (customerID > 0)
                {
                    stmt.setLong(index++, customerID);
                }
                if (routeControlID > 0 && !useRouteDateOnly)
                {
                    stmt.setLong(index++, routeControlID);
                }
                if (distributionPointID > 0)
                {
                    stmt.setLong(index++, distributionPointID);
                }
                if (departmentID > 0)
                {
                    stmt.setLong(index++, departmentID);
                }
                if (calledFromScansAndCountsDialog || calledFromBatchDNDialog)
                {
                    index = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, index,
                            plantDepartmentSelection, hasInternalCalc, internalPlantDepartmentId,
                            processingPlantDepartmentID, processingPlantID, internalPlantId, getSession()
                                    .getCurrentBusinessUnit().getPlant().getID());
                } else if (processingPlantDepartmentID > 0)
                {
                    stmt.setLong(index++, processingPlantDepartmentID);
                }
                if (deliveryPointID > 0)
                {
                    stmt.setLong(index++, deliveryPointID);
                }
                if (deliveryPoints != null && deliveryPoints.size() > 0)
                {
                    for (Long delPointId : deliveryPoints)
                    {
                        stmt.setLong(index++, delPointId);
                    }
                }

                stmt.executeQuery();
            }
        } catch (SQLException | ServerArchipelException ex)
        {
            // Only SQLException and ServerArchipelException are caught; other runtime exceptions
            // propagate after the finally block closes the statement.
            ExceptionHandlerServer.handle(ex);
        } finally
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
            } catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        // After a handled error the scans read so far are returned, provided
        // ExceptionHandlerServer.handle returns.
        return deliveryScans;
    }

    /**
     * Normalizes a comma-separated ID list to numbers joined by comma and space, skipping blank
     * entries. Example: " 12, ,7 " becomes "12, 7"; an entry that is not a long throws
     * NumberFormatException, and input with no IDs gives an empty string.
     */
    private static String toIdList(String ids)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(","))
        {
            String trimmed = part.trim();
            if (trimmed.isEmpty())
            {
                continue;
            }
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append(Long.parseLong(trimmed));
        }
        return sb.toString();
    }

	/**
	 * It deletes the Deliveryscan records from db conected with parameter
	 * uniqueitem that have no packing note.
	 */
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueitemID)
			throws ServerArchipelException {
		// -1 selects only the item's scans without a packing note.
		deleteAllDeliveryScansConectedToUniqueItem(trans, uniqueitemID, -1L);
	}

	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueitemID, long packingNoteID)
			throws ServerArchipelException {
		// Deletes regardless of the outscannodelivery value.
		deleteAllDeliveryScansConectedToUniqueItem(trans, uniqueitemID, packingNoteID, false);
	}

	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueitemID, long packingNoteID,
			boolean exceptOutscanNoDelivery) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			// packingNoteID -1 deletes the item's unprocessed scans, PACKINGNOTE_ID NULL or 0; any
			// other value deletes only the item's scans on that packing note.
			String sqlStatement = "delete FROM DELIVERYSCAN where " + "UNIQUEITEM_LINK_ID = ?  "
					+ ((packingNoteID != -1L) ? " and nvl(PACKINGNOTE_ID, 0) = ? "
							: " and nvl(PACKINGNOTE_ID, 0) = 0  ");
			// exceptOutscanNoDelivery keeps rows whose outscannodelivery is 8.
			if (exceptOutscanNoDelivery)
				sqlStatement += " and OUTSCANNODELIVERY <> ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, uniqueitemID);
			if (packingNoteID != -1L)
				stmt.setLong(idx++, packingNoteID);
			if (exceptOutscanNoDelivery)
				stmt.setInt(idx++, 8);
			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Returns the IDs of unique items whose unprocessed, from-stock scans at the given business
	 * unit, distribution point and delivery point have item status code 30 of type UI.
	 */
	@Override
	public ArrayList getDeliveryScansStatusNotAssigned(Transaction trans, long businessUnitID, long distributionPointID,
			long deliveryPointID, long routeControlID, long plantDepartmentID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		getSession().getCurrentLanguage().getID();
		try {
			String sqlStatement = "select u.uniqueitem_id from deliveryscan d, uniqueitem u, status s "
					+ "where d.uniqueitem_link_id = u.uniqueitem_id " + "and nvl(d.packingnote_id, 0) = 0 "
					+ "and d.businessunit_id = ? " + "and d.distributionpoint_link_id = ? "
					+ "and d.deliverypoint_link_id = ? " + "and d.fromstock = 'Y' " + "and u.status_id = s.status_id "
					+ "and s.statustype = 'UI' "
					+ "and s.code = '30' ";
			// A route control above 0 must match; otherwise only scans without a route control
			// qualify, so there is no any-route case.
			if (routeControlID > 0L)
				sqlStatement += "and d.routecontrol_id = ? ";
			else
				sqlStatement += "and nvl(d.routecontrol_id, 0) = 0 ";
			if (plantDepartmentID > 0L)
				sqlStatement += "and d.plantdepartment_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, distributionPointID);
			stmt.setLong(3, deliveryPointID);
			// The plant department lands at position 5 or 4, depending on whether the route
			// control took position 4.
			if (routeControlID > 0L) {
				stmt.setLong(4, routeControlID);
				if (plantDepartmentID > 0L)
					stmt.setLong(5, plantDepartmentID);
			} else if (plantDepartmentID > 0L) {
				stmt.setLong(4, plantDepartmentID);
			}
			ArrayList al = new ArrayList();
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(Long.valueOf(rs.getLong(1)));
			}
			return al;
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Reached only after an error that ExceptionHandlerServer.handle did not rethrow.
		return null;
	}

	/**
	 * Returns the route of a route control with its driving day and that day's code in language
	 * langID, or null when the route control is not found.
	 */
	@Override
	public PersistentObject getDeliveryScanInfoForDispatchCards(Transaction trans, long routeControlID, long langID)
			throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Route r = null;
		try {
			String sqlStatement = "select r.route_id, r.routenumber, r.drivingday_id, "
					+ "        (select dd.code from day_desc dd where dd.day_id = r.drivingday_id and dd.language_id = ?)"
					+ " from routecontrol rc, route r where rc.routecontrol_id = ? " + "and r.route_id = rc.route_id ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, langID);
			stmt.setLong(2, routeControlID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				r = new Route(rs.getLong(1));
				r.setRouteNumber(rs.getInt(2));
				Day d = new Day(rs.getLong(3));
				d.addCode(new DescriptionObject('X', new Language(langID), rs.getString(4)));
				r.setDrivingDay(d);
				return r;
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return r;
	}

	/**
	 * Counts scans on the packing note that have a locker and outscannodelivery 0; 0 when nothing
	 * matches or after a handled error.
	 */
	@Override
	public int getNoOfGarmentsInLocker(Transaction trans, long packingnoteID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(*) from deliveryscan where packingnote_id = ? and locker_id is not null and "
					+ "outscannodelivery = 0";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return 0;
	}

	/**
	 * Counts the distinct lockers used on the packing note; NULL lockers are excluded.
	 */
	@Override
	public int getNoOfLockers(Transaction trans, long packingnoteID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(distinct locker_id) from deliveryscan where packingnote_id = ? "
					+ "and locker_id is not null ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return 0;
	}

	/**
	 * Maps property names used in selection criteria to DELIVERYSCAN columns; packingNote and
	 * PACKINGNOTE_ID both map to PACKINGNOTE_ID, and any other name throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		String prop = property;
		if (prop.equals("packingNote"))
			return "PACKINGNOTE_ID";
		if (prop.equals("batchnumber"))
			return "BATCHNUMBER";
		if (prop.equals("PRODUCT_LINK_ID"))
			return "PRODUCT_LINK_ID";
		if (prop.equals("UNIQUEITEM_LINK_ID"))
			return "UNIQUEITEM_LINK_ID";
		if (prop.equals("PACKINGNOTE_ID"))
			return "PACKINGNOTE_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Detaches every scan from a packing note by clearing PACKINGNOTE_ID, which makes them
	 * unprocessed again for the not-processed queries; the audit columns are refreshed.
	 */
	@Override
	public void restoreAllForCancelPackingNote(Transaction trans, long packingNoteID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "UPDATE deliveryscan " + "SET packingnote_id = NULL, " + "systemuser_id = ?, "
					+ "timestamp = ? " + "WHERE packingnote_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, trans.getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, packingNoteID);
			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Deletes, rather than detaches, all scans on the packing note.
	 */
	@Override
	public void removeAllForPackingNote(Transaction trans, long packingNoteID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("delete from deliveryscan where packingnote_id = ?");
			stmt.setLong(1, packingNoteID);
			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Counts scans across the given packing notes for one product, size and finishing method that
	 * belong to the wearer employment or, when customerID is not -1, also have no wearer and sit
	 * at any distribution point of that customer.
	 */
	@Override
	public int getRealDeliveredQty(Transaction trans, long wEmplID, long customerID, long productID, long sizeDefID,
			long finMethID, boolean checkForChargeWashing, ArrayList deliveryNotes) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null or empty list gives 0 without querying.
			if (deliveryNotes == null || deliveryNotes.size() <= 0)
				return 0;
			// AND binds tighter than OR in SQL, so the customer alternative reads as no wearer AND
			// a distribution point of the customer; either it or a wearer match qualifies.
			// checkForChargeWashing further limits the count to charge-washed scans.
			String sqlStatement = "select count(*) from DELIVERYSCAN A WHERE A.PRODUCT_LINK_ID = ? AND A.SIZEDEFINITION_LINK_ID = ? AND A.FINISHINGMETHOD_ID = ? AND "
					+ "(A.WEAREREMPLOYMENT_LINK_ID = ? " + (customerID == -1L ? " ) "
							: " or nvl(A.WEAREREMPLOYMENT_LINK_ID, 0) = 0 AND  " + "A.DISTRIBUTIONPOINT_LINK_ID in "
									+ "(select dip.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT dip, DEPARTMENT dep  "
									+ "where dip.DEPARTMENT_ID = dep.DEPARTMENT_ID and " + "dep.CUSTOMER_ID = ? )) ")
					+ (checkForChargeWashing ? " AND A.CHARGEWASHING = 'Y' " : " ") + " AND A.PACKINGNOTE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int totalDeliveryScans = 0;
			// One query per packing note, reusing the statement, with the counts summed. Example:
			// notes with 2, 0 and 5 matching scans give 7.
			for (int i = 0; i < deliveryNotes.size(); i++) {
				int index = 1;
				stmt.setLong(index++, productID);
				stmt.setLong(index++, sizeDefID);
				stmt.setLong(index++, finMethID);
				stmt.setLong(index++, wEmplID);
				if (customerID != -1L) {
					stmt.setLong(index++, customerID);
				}
				long pnID = ((PackingNote) deliveryNotes.get(i)).getID();
				stmt.setLong(index++, pnID);

				rs = stmt.executeQuery();
				if (rs.next()) {
					totalDeliveryScans += rs.getInt(1);
				}
			}
			return totalDeliveryScans;
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return 0;

	}

	/**
	 * Returns true when any scan matches the given filters; each ID above -1 adds one condition.
	 */
	@Override
	public boolean existsDeliveryScanforProduct(Transaction trans, long productID, long sizeDefID, long finMethID,
			long pnID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean existsDS = false;
		try {
			String sqlStatement = "select * from DELIVERYSCAN A WHERE "
					+ ((productID > -1L) ? "A.PRODUCT_LINK_ID = ? and \n" : "")
					+ ((sizeDefID > -1L) ? "A.SIZEDEFINITION_LINK_ID = ? AND \n" : "")
					+ ((finMethID > -1L) ? "A.FINISHINGMETHOD_ID = ? AND \n" : "")
					+ ((pnID > -1L) ? "A.PACKINGNOTE_ID = ? " : "");

			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			if (productID > -1L) {
				stmt.setLong(index++, productID);
			}
			if (sizeDefID > -1L) {
				stmt.setLong(index++, sizeDefID);
			}
			if (finMethID > -1L) {
				stmt.setLong(index++, finMethID);
			}
			if (pnID > -1L) {
				stmt.setLong(index++, pnID);
			}

			rs = stmt.executeQuery();
			if (rs.next()) {
				existsDS = true;
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return existsDS;
	}

	/**
	 * Returns one list per department and product code with the count of the customer's
	 * unprocessed scans at the business unit, each as department number, product code, count; the
	 * product comes from the unique item, not from the scan.
	 */
	@Override
	public ArrayList getOutstandingRecords(Transaction trans, long customerID, long buID)
			throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			String sqlStatement = "select D.DEPARTMENTNUMBER, E.CODE, COUNT(*) from DELIVERYSCAN A, DISTRIBUTIONPOINT C, DEPARTMENT D, PRODUCT E, UNIQUEITEM U WHERE "
					+ "A.BUSINESSUNIT_ID = ? AND A.CUSTOMER_LINK_ID = ? AND A.UNIQUEITEM_LINK_ID = U.UNIQUEITEM_ID AND "
					+ "nvl(A.PACKINGNOTE_ID, 0) = 0 AND U.PRODUCT_ID = E.PRODUCT_ID AND A.DISTRIBUTIONPOINT_LINK_ID = C.DISTRIBUTIONPOINT_ID AND "
					+ "C.DEPARTMENT_ID = D.DEPARTMENT_ID " + " group by D.DEPARTMENTNUMBER, E.CODE "
					+ " order by D.DEPARTMENTNUMBER, E.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, buID);
			stmt.setLong(index++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList line = new ArrayList();
				// The department number is read with getInt and boxed as an Integer.
				line.add(Integer.valueOf(rs.getInt(1)));
				line.add(rs.getString(2));
				line.add(Integer.valueOf(rs.getInt(3)));
				result.add(line);
			}
			return result;
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	/**
	 * outScanNoDelivery 0 deletes the item's unprocessed scans of the given day; a positive value
	 * is written to them along with fresh audit columns.
	 */
	@Override
	public void deleteOrUpdateDeliveryScansFromOutscanSortBatch(Transaction trans, long uniqueitemID,
			Timestamp scanTime, int outScanNoDelivery) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = null;
			if (outScanNoDelivery == 0) {
				sqlStatement = "DELETE FROM DELIVERYSCAN ";
			} else {
				sqlStatement = "UPDATE DELIVERYSCAN SET OUTSCANNODELIVERY = ?, " + "TIMESTAMP = ?, "
						+ "SYSTEMUSER_ID = ? ";
			}
			// GETDATEONLY compares the scan timestamp's date with the date parameter, so every
			// unprocessed scan of that day for the item is affected.
			sqlStatement += " where uniqueitem_link_id = ? and GETDATEONLY(scantimestamp) = ? and "
					+ "nvl(packingnote_id, 0) = 0";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Only a value above 0 binds the three SET parameters.
			if (outScanNoDelivery > 0) {
				stmt.setInt(idx++, outScanNoDelivery);
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx++, trans.getSysUserID());
			}
			stmt.setLong(idx++, uniqueitemID);
			// A null scanTime means today.
			Date scanTimestamp = (scanTime == null) ? new Date(System.currentTimeMillis()) : new Date(
					scanTime.getTime() + scanTime.getNanos() / 1000000);
			stmt.setDate(idx++, scanTimestamp);

			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Returns the delivery date of the packing note on the item's most recent scan, or null when
	 * that scan has no packing note.
	 */
	public Date getDeliveryDateForDeliveryNoteOnDeliveryScans(Transaction trans, long uniqueitemID, long uniqueItemBUID) throws ServerArchipelException {
		Connection 			con 		 = trans.getConnection();
		PreparedStatement 	stmt 		 = null;
		ResultSet 	  		rs  		 = null;
		Date          		deliveryDate = null;
			
		try {
		    long buID = -1;
		    String sqlStatement = null;
		  
		    // Business unit: the item's own when uniqueItemBUID is above 0, else the session's
		    // current one, else -1, which drops both business-unit conditions.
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
			// Several scans can share the latest timestamp; the last one read that has a packing
			// note decides the date.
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
	 * Deletes or marks the item's scans at the latest timestamp among its scans without a packing
	 * note; the business unit is resolved as in getDeliveryDateForDeliveryNoteOnDeliveryScans.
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
			// Any non-zero value, negative included, takes the UPDATE path and binds its three SET
			// parameters.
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
		
	/**
	 * Returns per-wearer counts of charge-washed scans on the given packing notes, grouped by
	 * product, size definition, finishing method, wearer employment and customer-owned flag, or
	 * null when no notes are passed.
	 */
	public ArrayList getDeliveryScansPerWearerToInvoice(Transaction trans, ArrayList deliveryNotes, long plantLanguageID, Customer cust) throws ServerArchipelException {
		Connection con = trans.getConnection();		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList delScans = new ArrayList();
		
		try {
			if (deliveryNotes == null || deliveryNotes.size() <= 0) {
				return null;				
			}
			
			Iterator itdel = deliveryNotes.iterator();
			String sqlStatement;
			String inClause = "(";
			boolean first = true;
			PackingNote packNote = null; 
			StringBuilder sb = new StringBuilder();
			
			// Packing note IDs are longs joined into the IN list text; only the language is bound.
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
			
			stmt = con.prepareStatement(sqlStatement);
			// The only placeholder sits in the size description sub-select and takes the
			// customer's language.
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
				// A size without a description in the customer's language falls back to the plant
				// language through pdSizeDefinition.
				if (sizeDesc == null) {
					sizeDesc = pdSizeDefinition.getDescription(trans, ds.getSizeDefinitionLink().getID(), plantLanguageID);
				}
				ds.getSizeDefinitionLink().getSizeDefinition().addDescription(new DescriptionObject('X', null, sizeDesc));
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
	 * Reads unprocessed scans at the business unit for items issued by the work order; with
	 * firstRecord only the first row is returned.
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
				// The unique item's STATUS_ID is stored through setPreviousStay as a Stay ID.
				deliveryScan.setPreviousStay(new Stay(rs.getLong(8)));
				al.add(deliveryScan);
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
		// Reached only after an error that ExceptionHandlerServer.handle did not rethrow.
		return null;
	}

	/**
	 * Attaches the packing note to every unprocessed scan at the business unit whose unique item
	 * was issued by the given work order; workOrderLineID is bound against ISSUEDBYWORKORDER_ID.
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
	 * Returns the first summary in all with the same customer, department, distribution point and
	 * distribution point delivery point, and the same product when perProduct, or null when none
	 * matches.
	 */
	private DeliveryScan getMatchDeliveryScan(ArrayList all, DeliveryScan ds, Date untilRouteDate, boolean perProduct) {
		Iterator it = all.iterator();
		while(it.hasNext()) {
			DeliveryScan ds2 = (DeliveryScan)it.next();
			
			// With a date and without perProduct the calculated planned dates must also be equal,
			// so different dates stay separate rows; with perProduct the date is not compared.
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
				if (ds2.getCustomerLink().getID() == ds.getCustomerLink().getID() &&
					ds2.getDepartmentLink().getID() == ds.getDepartmentLink().getID() &&
				    ds2.getDistributionPointLink().getDeliveryPoint().getID()
				        == ds.getDistributionPointLink().getDeliveryPoint().getID() && 
			    	ds2.getDistributionPointLink().getID() == ds.getDistributionPointLink().getID() &&
			    	((perProduct && ds2.getProductLink().getID() == ds.getProductLink().getID()) || 
			    	 (!perProduct))) {
					// Without a date, rows with different planned dates merge: the summary is
					// flagged as having several dates and keeps the later one. Example: day 3
					// merged with day 7 keeps day 7.
					ds2.setMultipleCalculatedPlannedDeliveryDate(true);
					ds2.setCalculatedPlannedDeliveryDate(ABSUtil.compareSQLDates(ds2.getCalculatedPlannedDeliveryDate(), ds.getCalculatedPlannedDeliveryDate()) > 0 ?
							ds2.getCalculatedPlannedDeliveryDate() : ds.getCalculatedPlannedDeliveryDate());
					return ds2;
				}
			}
		}
		return null;
	}

    /**
     * Lists the unprocessed scans of a route control with the route stop they fall under, from a
     * three-part UNION ALL: scans of customers with a stop lacking a route stop and no routed stop
     * covering them, scans whose delivery point matches a routed stop, and scans under a routed
     * stop without a delivery point when the customer has neither a routed stop with a delivery
     * point nor an unrouted stop.
     */
    @Override
    public ArrayList getOutstandingRecordsForRouteControl(Transaction trans, long rcID) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();
        try
        {

            String sqlStatement = "select null, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " + "  from DELIVERYSCAN D, Stop s, product p, route r, routecontrol rc " + " WHERE D.ROUTECONTROL_ID = ? " + "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = rc.routecontrol_id " + "   and rc.route_id = r.route_id " + "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and nvl(s.routestop_id, 0) = 0 " + "   and not exists  " + "(select 1 " + "          from Stop s1, routestop rs " + "         where s1.routecontrol_id = d.routecontrol_id " + "           and s1.customer_link_id = d.customer_link_id " + "           and s1.routestop_id = rs.routestop_id " + "           and rs.customer_id = d.customer_link_id " + "           and (nvl(s1.deliverypoint_id, 0) = 0 or " + "               s1.deliverypoint_id = d.deliverypoint_link_id)) " + "union all " + 
					"select rs.routestop_id, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " + "  from DELIVERYSCAN D, Stop s, routestop rs, product p, route r " + " WHERE D.ROUTECONTROL_ID = ? " + "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and s.routestop_id = rs.routestop_id " + "   and rs.customer_id = d.customer_link_id " + "   and s.deliverypoint_id = d.deliverypoint_link_id " + "   and rs.route_id = r.route_id " + "union all " + "select rs.routestop_id, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " + "  from DELIVERYSCAN D, Stop s, routestop rs, product p, route r " + " WHERE D.ROUTECONTROL_ID = ? " + "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and s.routestop_id = rs.routestop_id " + "   and rs.customer_id = d.customer_link_id " + "   and rs.route_id = r.route_id " + "   and nvl(rs.deliverypoint_id, 0) = 0 " + "   and not exists (select 1 " + "          from stop s1, routestop rs1 " + "         where s1.routecontrol_id = d.routecontrol_id " + "           and s1.customer_link_id = d.customer_link_id " + "           and s1.routestop_id = rs1.routestop_id " + "           and rs1.customer_id = d.customer_link_id " + "           and rs1.deliverypoint_id is not null) " + "   and not exists (select 1 " + "          from stop s2 " + "         where s2.routecontrol_id = d.routecontrol_id " + "           and s2.customer_link_id = d.customer_link_id " + "           and nvl(s2.routestop_id, 0) = 0) " + "order by 1 desc, 2 " + "            ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The route control ID is bound once per union part.
            stmt.setLong(index++, rcID);
            stmt.setLong(index++, rcID);
            stmt.setLong(index++, rcID);
            rs = stmt.executeQuery();
            long id = -1;
            while (rs.next())
            {
                DeliveryScan ds = new DeliveryScan();
                // Rows come sorted by route stop ID descending, then customer ID.
                id = rs.getLong(1);
                if (rs.wasNull())
                {
                    ds.setRouteStop(null);
                }
                else
                {
                    ds.setRouteStop(new RouteStop(id));
                }
                ds.setCustomerLink(new CustomerLink(rs.getLong(2)));
                ds.setDeliveryPointLink(new DeliveryPointLink(rs.getLong(3)));
                ds.setProductLink(new ProductLink(rs.getLong(4)));
                ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(5)));
                ds.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
                ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(7)));
                // getLong returns 0 for NULL, so a scan without wearer employment gets a link with
                // ID 0.
                ds.setWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(8)));
                ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(9)));
                ds.getProductLink().setProduct(new Product(ds.getProductLink().getID()));
                ds.getProductLink().getProduct().setTypeOfMerchandise(rs.getInt(10));
                ds.setRouteControl(new RouteControl(rcID));
                ds.getRouteControl().setRoute(new Route(rs.getLong(11)));
                ds.setBusinessUnit(new BusinessUnit(rs.getLong(12)));
                ds.setScanTimeStamp(rs.getTimestamp(13));
                result.add(ds);

            } // End while

            return result;
        } // End try
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            // After a handled error the rows collected so far are returned.
            return result;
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
    }

    /**
     * Update routecontrolID
     */

    @Override
    public void updateRouteControlOnly(Transaction trans, DeliveryScan ds) throws ServerArchipelException
    {
        // Sets or clears the route control of one scan matched by its full key; the scan timestamp
        // is bound as held, without removing milliseconds, and a key that matches nothing is not
        // reported.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try
        {
            String sqlStatement = "UPDATE DELIVERYSCAN SET routecontrol_id = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " + "WHERE BUSINESSUNIT_ID = ? AND UNIQUEITEM_LINK_ID = ? AND scantimestamp = ? ";

            stmt = con.prepareStatement(sqlStatement);
            if (ds.getRouteControl() == null) // Clear current data
            {
                stmt.setNull(1, Types.NUMERIC);
            }
            else
            // Specify
            {
                stmt.setLong(1, ds.getRouteControl().getID());
            }
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, trans.getSysUserID());
            stmt.setLong(4, ds.getBusinessUnit().getID());
            stmt.setLong(5, ds.getUniqueItemLink().getID());
            stmt.setTimestamp(6, ds.getScanTimeStamp());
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

    @Override
    public void cleanUpDeliveryScans(Transaction trans, PlantProcess plantprocess, int cleanUpdeliveryScans) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        String sqlStatement1 = null;
        ResultSet rs = null;
        boolean tooOldData = false;

        // Deletes packed scans of the plant older than a cutoff and writes the settings, cutoff
        // date and deleted row count to the process log.
        AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
        long absLogProcessJobID = -1;
        int systemSettingLogDestination = 1;
        ScheduledProcessLogFile logOk = null;

        try
        {
            if (absLogProcessJob != null)
            {
                absLogProcessJobID = absLogProcessJob.getID();
                systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
            }

            logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID, systemSettingLogDestination);

            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpScans_1"),
                        40,
                        ' ')
                    + ": "
                    + plantprocess.getPlant().getCode());

            // Adding 35 to a date in SQL adds days, so this is the oldest packed scan of the plant
            // plus 35 days.
            sqlStatement1 = " select \n" + "   min(ds.scantimestamp) + 35 " + "   from deliveryscan ds " + "   where exists (select 1 " + "          from businessunit b " + "         where b.businessunit_id = ds.businessunit_id " + "           and b.plant_id = ? ) " + "   and ds.packingnote_id is not null";

            stmt = con.prepareStatement(sqlStatement1);
            stmt.setLong(1, plantprocess.getPlant().getID());

            rs = stmt.executeQuery();
            Date minDate = null;
            Date currentDate = new java.sql.Date(System.currentTimeMillis());

            if (rs.next())
            {
                minDate = rs.getDate(1);
            }

            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();

            // The regular cutoff is today plus 1 minus seven times the configured weeks, in days.
            // Example: 4 weeks give 1 − 28 = −27, so scans before 27 days ago qualify.
            Date cleanUpDate = ABSUtil.getDatePlusDays(currentDate, ((1 - (cleanUpdeliveryScans * 7))));
            // Delete at most up to 35 days past the oldest packed scan per run
            if (minDate == null || minDate.compareTo(cleanUpDate) < 0)
                tooOldData = true;

            // Only scans already on a packing note are deleted; unprocessed scans are left in
            // place.
            sqlStatement = " delete " + "/*+ index(ds, XSP1DELIVERYSCAN) */ " + "deliveryscan ds " + " where exists (select 1 from businessunit b where b.businessunit_id = ds.businessunit_id and b.plant_id = ?)" + "       and  ds.packingnote_id is not null" + "       and ds.scantimestamp < ? ";

            stmt = con.prepareStatement(sqlStatement);

            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_1"),
                        40,
                        ' ')
                    + ": "
                    + String.valueOf(cleanUpdeliveryScans));

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String logDate;
            stmt.setLong(1, plantprocess.getPlant().getID());
            // The regular cutoff is used unless tooOldData is set, in which case the
            // oldest-plus-35 date is used and an extra line is logged, so one run removes at most
            // 35 days of data.
            if (!tooOldData)
            {
                stmt.setDate(2, cleanUpDate);
                logDate = df.format(cleanUpDate);
            }
            else
            {
                stmt.setDate(2, minDate);
                logDate = df.format(minDate);
                logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_4"),
                            40,
                            ' '));
            }

            int x = stmt.executeUpdate();

            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_3"),
                        40,
                        ' ')
                    + ": "
                    + logDate);

            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_2"),
                        40,
                        ' ')
                    + ": "
                    + String.valueOf(x));

        } // try

        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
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
                // logOk.end() runs in finally so the log is finished even after a failure.
                logOk.end();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Reads the delivery scans of a packing note for the unique items with the given pool flag.
     */

    @Override
    public ArrayList getAllDeliveryScansForRestoreORPacks(Transaction trans, long packingNoteID, int poolItem) throws ServerArchipelException

    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        try
        {
            // One row per distinct unique item, customer, distribution point and route control of
            // the packing note's items with the given pool flag; the route is set only when the
            // scan has a route control.
            String sqlStatement = "SELECT DISTINCT UI.UNIQUEITEM_ID,\n" + "                DS.CUSTOMER_LINK_ID,\n" + "                DS.DISTRIBUTIONPOINT_LINK_ID,\n" + "                RC.ROUTECONTROL_ID,\n" + "                RC.ROUTE_ID \n" + "  FROM PACKINGNOTE PN, UNIQUEITEM UI , DELIVERYSCAN DS\n" + "  left outer join ROUTECONTROL RC on DS.ROUTECONTROL_ID = RC.ROUTECONTROL_ID \n" + " WHERE DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" + "   AND PN.PACKINGNOTE_ID = ? \n   AND UI.POOLITEM = ? \n   AND DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteID);
            stmt.setInt(2, poolItem);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                DeliveryScan deliveryscan = new DeliveryScan();
                deliveryscan.setUniqueItemLink(new UniqueItemLink(rs.getLong(1)));
                deliveryscan.setCustomerLink(new CustomerLink(rs.getLong(2)));
                deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(3)));
                long routeControlID = rs.getLong(4);
                if (rs.wasNull())
                    deliveryscan.setRouteControl(null);
                else
                {
                    deliveryscan.setRouteControl(new RouteControl(routeControlID));
                    deliveryscan.getRouteControl().setRoute(new Route(rs.getLong(5)));
                }
                al.add(deliveryscan);

            }
            return al;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return al;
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

    }

    @Override
    public void createOrUpdateDeliveryScansFromOutscanSortBatch(Transaction trans, UniqueItem uniqueItem) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;

        try
        {
            // Requires a current batch job with a plant department; the scans of today in that
            // department are the ones toggled.
            long plantDepID = getSession().getCurrentBatchJob().getPlantDepartment().getID();

            String sqlStatement = null;
            // New outscannodelivery: 0 becomes 1, 3 becomes 2, and any other value, such as 1 or
            // 2, becomes 0.
            sqlStatement = "UPDATE DELIVERYSCAN DS SET DS.OUTSCANNODELIVERY = ( CASE WHEN DS.OUTSCANNODELIVERY = 0 THEN 1                                                    "
                    + "\t\t\t\t\t\t\t\tELSE DECODE ( DS.OUTSCANNODELIVERY, 3, 2, 0 ) END )" + "\t,TIMESTAMP = ?, SYSTEMUSER_ID = ? " + " WHERE TRUNC (DS.SCANTIMESTAMP) = ? AND DS.UNIQUEITEM_LINK_ID = ? AND DS.PLANTDEPARTMENT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(idx++, trans.getSysUserID());
            // TRUNC drops the time of the scan timestamp so it compares with today's date from
            // ABSUtil.getTruncSysdate.
            stmt.setDate(idx++, ABSUtil.getTruncSysdate());
            stmt.setLong(idx++, uniqueItem.getID());
            stmt.setLong(idx++, plantDepID);

            int rows = stmt.executeUpdate();

            if (rows < 1)
            {
                // No delivery scan of today for this item: create one
                DeliveryScan ds = makeDeliveryScan(trans, uniqueItem);

                // No scan of today for the item in that plant department: a new scan is built by
                // makeDeliveryScan and inserted through the inherited create.
                create(trans, ds);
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
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Builds a DeliveryScan for the given unique item.
     * 
     * @param trans
     * @param uniqueItem
     * @return DeliveryScan
     * @throws ServerArchipelException
     */
    @Override
    public DeliveryScan makeDeliveryScan(Transaction trans, UniqueItem uniqueItem) throws ServerArchipelException
    {
        // Builds, but does not store, a scan for a non-pool unique item at the session's business
        // unit stamped now; the cast throws ClassCastException for any other item type.
        DeliveryScan deliveryScan = new DeliveryScan();

        UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;

        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
        deliveryScan.setScanTimeStamp(timestamp);

        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));

        deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));

        deliveryScan.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));

        // The delivery point comes from a query on the wearer employment and is -1 when the query
        // finds none.
        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(getDeliveryPointForMakeDeliveryScan(trans, uinp.getWearerEmployment().getID())));

        deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));

        deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());

        deliveryScan.setRouteControl(null);
        deliveryScan.setPackingNote(null);

        // A delivery from stock has no previous stay; otherwise the item's previous stay is
        // copied.
        if (uniqueItem.isDeliveryFromStock())
        {
            deliveryScan.setFromStock(true);
            deliveryScan.setPreviousStay(null);
        }
        else
        {
            deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
        }

        deliveryScan.setReasonCode(null);

        long plantDepartmentID = -1;

        // The plant department is the batch job's when a batch job with one is running, else the
        // session's current plant department.
        if (getSession().getCurrentBatchJob() == null || getSession().getCurrentBatchJob().getPlantDepartment() == null)
            plantDepartmentID = getSession().getCurrentPlantDepartmentID();
        else
            plantDepartmentID = getSession().getCurrentBatchJob().getPlantDepartment().getID();

        deliveryScan.setPlantDepartment(new PlantDepartment(plantDepartmentID));

        // Charge washing is off only for a from-stock delivery to a customer that does not charge
        // washing on first issue; every other case charges.
        if (deliveryScan.isFromStock() && !uniqueItem.getCustomer().isChargeWashFirstIssue())
            deliveryScan.setChargeWashing(false);
        else
            deliveryScan.setChargeWashing(true);

        deliveryScan.setLocker(uinp.getWearerEmployment().getLocker());

        return deliveryScan;
    }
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
		long deliverypointId = -1L;

		try
		{
			String sqlStatement = null;

			// WEDP is a delivery point reached through the locker, the garment dispenser or the
			// wearer employment's own delivery point; a row exists only when one of these three
			// matches, and deliverypointId stays -1 otherwise or after a handled error.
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

		// The two conditions restrict the count to this unique item and to scans dated today.
		SelectionCriteria sc = new SelectionCriteria();

		sc.addCondition("DS.UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItemID), 9);
		sc.addCondition("GETDATEONLY(DS.SCANTIMESTAMP)", 1, new Date(System.currentTimeMillis()), 9);

		// A result that cannot be converted to an int becomes -1.
		countNormal = ABSUtil.toInt(selectOneColumnGeneric(trans.getConnection(), sqlString, sc), -1);

		return countNormal;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// updateDeliveryScansForCancelOrMoveStop //
	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void updateDeliveryScansForCancelOrMoveStop(Transaction trans, long stopID, long newRouteControlId) throws ServerArchipelException
	{
		// Wraps the stop ID in a one-element list for the list form.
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
		// A null or empty list returns without touching the database.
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

			// Stop IDs fill the IN placeholders in list order.
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < stopList.size(); i++) {
				stmt.setLong(i + 1, ((Stop) stopList.get(i)).getID());
			}
			rs = stmt.executeQuery();
			
			// Each found scan is updated by its key, one execution per scan, each with its own
			// audit values.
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
			
			while (rs.next()) {
				idx = 1;
				businessUnitId = rs.getLong(idx++);
				uniqueItemId = rs.getLong(idx++);
				scanTimestamp = rs.getTimestamp(idx++);
				
				idx = 1;
				// A new route control above 0 moves the scans onto it; 0 or less writes NULL,
				// clearing their route control.
				stmtUpdate.clearParameters();
				//	SET
				if (newRouteControlId > 0)
					stmtUpdate.setLong(idx++, newRouteControlId);
				else 
					stmtUpdate.setNull(idx++, Types.NUMERIC);

				// The user comes from the session's system user profile, not from trans.
				stmtUpdate.setLong(idx++, getSession().getSysUserProfile().getID());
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
			// Only SQLException is caught; other exceptions reach the caller after the finally
			// block closes both statements.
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
			// Requires a current batch job with a plant department, as in
			// createOrUpdateDeliveryScansFromOutscanSortBatch.
			long plantDepID = getSession().getCurrentBatchJob().getPlantDepartment().getID();

			String sqlStatement = null;

			// DECODE turns 3 into 2 and any other value into 0; rownum = 1 stops after the first
			// qualifying row, so at most one of today's not-delivered scans is changed, and its
			// scan timestamp is moved to ds's.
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
			stmt.setTimestamp(idx++, ds.getScanTimeStamp());
			stmt.setDate(idx++, ABSUtil.getTruncSysdate());
			stmt.setLong(idx++, uniqueItem.getID());
			stmt.setLong(idx++, plantDepID);

			rows = stmt.executeUpdate();

			// After an update, ds takes the scan timestamp and outscan value of today's newest
			// scan of the item in that plant department.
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
		// Returns the number of updated rows, 0 or 1.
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
		
		// A null list is logged with a stack trace and otherwise ignored.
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
				// Example: scans A, B and A2 in that order, where A2 has A's product, size and
				// finishing method and no charge washing; A loses charge washing too, B is
				// untouched. Only earlier positions change, and the change is made on the passed
				// objects.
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
			
			// Plain attach, for scans whose charge-washing flag stays as stored.
			String sqlStatement = "update /*+ index(deliveryscan, XPKDELIVERYSCAN) */ deliveryscan " 
								+ "set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ? "
								+ "where businessunit_id = ? and  uniqueitem_link_id = ? and  scantimestamp = ? ";
			
			stmtUpd1 = con.prepareStatement(sqlStatement);
			
			// Attach that also writes chargewashing N.
			String sqlStatement1 = "update /*+ index(deliveryscan, XPKDELIVERYSCAN) */ deliveryscan "
				+ "set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ?, chargewashing = 'N' "
				+ "where businessunit_id = ? and  uniqueitem_link_id = ? and  scantimestamp = ? ";
			
			stmtUpd2 = con.prepareStatement(sqlStatement1);
				
			// Locks each scan row with FOR UPDATE NOWAIT before writing it, so a row held by
			// another session fails at once instead of waiting.
			String sqlLockStmt = "select /*+ index(DS, XPKDELIVERYSCAN) */ DS.PACKINGNOTE_ID,DS.TIMESTAMP,DS.SYSTEMUSER_ID from deliveryscan DS where DS.businessunit_id = ? and  DS.uniqueitem_link_id = ? and  DS.scantimestamp = ?  for update nowait";
			stmt = 	con.prepareStatement(sqlLockStmt);
	
			DeliveryScan ds = null;
			ResultSet sqlRes;
			long dbPackingNoteId;
			
			POUpdateInfo updateInfo;		
					
			for (Iterator it = deliveryScans.iterator(); it.hasNext();)
			{
				ds = (DeliveryScan) it.next();

				// A scan without a business unit uses the session's current business unit for its
				// key.
				stmt.setLong(1, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
				stmt.setLong(2, ds.getUniqueItemLink().getID());
				stmt.setTimestamp(3, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()));
				
				sqlRes = stmt.executeQuery();
				// A scan whose row no longer exists is skipped without error.
				if (sqlRes.next())
				{
					dbPackingNoteId = sqlRes.getLong(1);				
				    // A scan already on a different packing note raises RecordChangedException
				    // with the stored user and timestamp; the catch hands it to
				    // ExceptionHandlerServer.handle and the remaining scans are not processed. A
				    // scan already on this note is updated again.
				    if (!sqlRes.wasNull() && dbPackingNoteId != packingNoteID)
					{
					   updateInfo = new POUpdateInfo(sqlRes.getLong(3), sqlRes.getTimestamp(2));
					   throw new RecordChangedException(updateInfo);
					}

					// The N update is used only when the flag update was requested; otherwise the
					// stored flag is left as is.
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
			// Only NULL counts as no packing note here; rows holding 0 are kept.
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
			// Deletes unprocessed scans of items that also have a scan on packing note pnID with
			// an earlier timestamp. Example: an item packed on pnID and scanned again later
			// without a note loses the later scan; an unprocessed scan older than the packed one
			// stays.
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
			// Closed here and again in finally; closing an already closed JDBC statement has no
			// effect.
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


    @Override
    public ArrayList getCollectionForGDTransSendToGD( Transaction trans, final SelectionCriteria sc ) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            // Lists scans with unique item, product, size, wearer details and the wearer's garment
            // dispenser code; washestotal is stored in TotalNotDelivered and the dispenser code in
            // TransportArticleCode.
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
            // Criteria are appended and bound the same way as in getCollection.
            if( sqlWhere != null )
                sqlStatement = sqlStatement.concat( " AND " + sqlWhere );

            stmt = con.prepareStatement( sqlStatement );
            if( sqlWhere != null )
                doBindVariables( stmt, sc );

            rs = stmt.executeQuery();
            al = new ArrayList( rs.getFetchSize() );

            while( rs.next() )
            {
                DeliveryScan deliveryscan = new DeliveryScan();
                int index = 1;
                final UniqueItemLink uil = new UniqueItemLink( rs.getLong( index++ ) );
                uil.setPrimaryID( rs.getString( index++ ) );
                deliveryscan.setUniqueItemLink( uil );
                deliveryscan.setTotalNotDelivered( rs.getInt( index++ ) );

                final ProductLink pl = new ProductLink( rs.getLong( index++ ) );
                pl.setCode( rs.getString( index++ ) );
                deliveryscan.setProductLink( pl );

                final SizeDefinitionLink sdl = new SizeDefinitionLink( rs.getLong( index++ ) );
                sdl.setCode( rs.getString( index++ ) );
                deliveryscan.setSizeDefinitionLink( sdl );

                long weID = rs.getLong( index++ );
                // With a NULL wearer employment the wearer number and name are skipped by
                // advancing index by 2, keeping the dispenser column aligned.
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


       @Override
       public DeliveryScan getOldestDSnotOnDN( Transaction trans, String workstationCode, long buID, Date deliveryDate ) throws ServerArchipelException
       {
           Connection con = trans.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;
           DeliveryScan ds = null;

           try
           {
               // Reads the first row of V_TSPACKING for the workstation and business unit, then
               // completes the scan through loadInfo.
               String sqlStatement = "select * from V_TSPACKING v\n" +
                                     " where v.scanstation = ?\n"+
                                     "   and v.businessunit_id = ?\n"+
                                     "   and rownum < 2 ";

               // A workstation whose getDelNoteAllPlantDepartments is 0 sees only its own plant
               // department.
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
               	   // Column 1 serves both as the scan's ID and its unique item; columns 2 to 4
               	   // give business unit, scan timestamp and department.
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
                   // loadInfo(trans, ds) runs after the view's statement is closed and fills the
                   // rest of ds by its key; a failure there is passed to
                   // ExceptionHandlerServer.handle like any other.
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


       @Override
       public void updateDS_Outscannodelivery( Transaction trans, long buID, long dsID, Timestamp scanTimestamp, int value) throws ServerArchipelException
       {

       	Connection con = trans.getConnection();
       	PreparedStatement stmtUpd = null;
       	
       	try
       	{
                         	 
               	// Sets outscannodelivery on one scan by its key; dsID is the unique item part of
               	// that key, and the audit columns are not changed.
               	String sqlStatement ="update deliveryscan ds set \n" +
               						 "ds.outscannodelivery = ?\n" +
               						 "where ds.businessunit_id = ? and ds.uniqueitem_link_id = ? and ds.scantimestamp = ?";
                       	
                       	stmtUpd = con.prepareStatement( sqlStatement );
               		
	               		int index = 1;
	               		stmtUpd.setInt( index++, value );
	               		stmtUpd.setLong( index++, buID );
	               		stmtUpd.setLong( index++, dsID );
	               		stmtUpd.setTimestamp( index++, scanTimestamp );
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
               // The unique item is matched by its primary ID code, not its numeric ID.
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
            rs = stmt.executeQuery();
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
               // Fetches every earlier delivered scan, outscan 0 or 2, and compares weeks in Java;
               // uniqueItemID -1 checks scans of all items.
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

                // The week-based year and the week number must both match; the first match returns
                // true.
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
               // Reads FROMSTOCK of the item's latest scan, only when that scan has no packing
               // note; nvl(max(...), 'N') always yields one row, so a missing or packed scan gives
               // false.
               sqlStatement =	"select nvl(max(ds.FROMSTOCK),'N')\n" +
               					"from   DELIVERYSCAN ds\n" +
               					"where  ds.UNIQUEITEM_LINK_ID = ?\n" +
               					"and    ds.PACKINGNOTE_ID is null\n" +
               					"and    ds.SCANTIMESTAMP = (select max(ds2.SCANTIMESTAMP) from DELIVERYSCAN ds2 where ds2.UNIQUEITEM_LINK_ID = ds.UNIQUEITEM_LINK_ID)";
               
               stmt = con.prepareStatement( sqlStatement );
               
               stmt.setLong(1, uniqueitemID);

            rs = stmt.executeQuery();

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
