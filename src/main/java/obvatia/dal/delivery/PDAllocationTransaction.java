/*
 * Persists allocation transactions in ALLOCATIONTRANSACTION. create and store both fill the 19
 * columns of FIELDS through bind, and loadInfo reads them back in the same order.
 * getAllocationTransactionForTransactionType looks up the ID of the row matching a date,
 * distribution point, product and transaction type. Optional links (stock count schedule, source
 * distribution point, web user) reach bind as -1 and become SQL NULL through setLink; NULL columns
 * come back as null links. Every write stamps the system user and the current time.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.StockCountScheduleLink;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDAllocationTransaction extends PersistenceDelegate<AllocationTransaction> implements IPDAllocationTransaction {

	/**
	 * The column order here fixes the parameter indexes in bind and loadInfo: the ID is at 1, the
	 * system user at 18 and the time stamp at 19. A new column must therefore go into FIELDS,
	 * STORE, bind and loadInfo at the same position.
	 */
	private static final String FIELDS = "allocationtransaction_id, allocationdate, stockcountschedule_id, distributionpoint_id, fromdistributionpoint_id, "
			+ "product_id, sizedefinition_id, finishingmethod_id, transactiontype, parlevel, onhand, stocked, emergency, returned, origin, "
			+ "webuser_id, uploadedtimestamp, systemuser_id, timestamp";

	public PDAllocationTransaction() {
		super();
		// getParams(19) must yield one placeholder for each of the 19 columns in FIELDS.
		CREATE = "insert into ALLOCATIONTRANSACTION (" + FIELDS + ") values (" + getParams(19) + ")";
		LOAD = "select " + FIELDS + " from ALLOCATIONTRANSACTION where allocationtransaction_id = ? ";
		// STORE repeats every column, the ID included, in FIELDS order so that bind can fill
		// indexes 1 to 19. The where clause adds a 20th parameter, which store sets.
		STORE = "update ALLOCATIONTRANSACTION set allocationtransaction_id = ?, allocationdate = ?, stockcountschedule_id = ?, distributionpoint_id = ?, "
				+ "fromdistributionpoint_id = ?, product_id = ?, sizedefinition_id = ?, finishingmethod_id = ?, transactiontype = ?, parlevel = ?, "
				+ "onhand = ?, stocked = ?, emergency = ?, returned = ?, origin = ?, webuser_id = ?, uploadedtimestamp = ?, systemuser_id = ?, "
				+ "timestamp = ? where allocationtransaction_id = ? ";
		REMOVE = "delete from ALLOCATIONTRANSACTION where allocationtransaction_id = ? ";
	}

	/**
	 * Fills indexes 1 to 19, shared by CREATE and STORE. Distribution point, product, size
	 * definition and finishing method are read without null checks, so they must be set. The
	 * uploaded time stamp is widened to a Timestamp so its time of day is written too.
	 */
	private void bind(PreparedStatement stmt, AllocationTransaction at, long sysUserID) throws SQLException {
		stmt.setLong(1, at.getID());
		stmt.setDate(2, at.getAllocationDate());
		setLink(stmt, 3, at.getStockCountScheduleLink() != null ? at.getStockCountScheduleLink().getID() : -1);
		stmt.setLong(4, at.getDistributionPointLink().getID());
		setLink(stmt, 5, at.getFromDistributionPointLink() != null ? at.getFromDistributionPointLink().getID() : -1);
		stmt.setLong(6, at.getProduct().getID());
		stmt.setLong(7, at.getSizeDefinitionLink().getID());
		stmt.setLong(8, at.getFinishingMethod().getID());
		stmt.setInt(9, at.getTransactionType());
		stmt.setInt(10, at.getParLevel());
		stmt.setInt(11, at.getOnHand());
		stmt.setInt(12, at.getStocked());
		stmt.setInt(13, at.getEmergency());
		stmt.setInt(14, at.getReturned());
		stmt.setInt(15, at.getOrigin());
		setLink(stmt, 16, at.getWebUser() != null ? at.getWebUser().getID() : -1);
		stmt.setTimestamp(17, at.getUploadedTimestamp() != null ? new Timestamp(at.getUploadedTimestamp().getTime()) : null);
		stmt.setLong(18, sysUserID);
		// The time stamp is the moment of writing, not a value held by the object.
		stmt.setTimestamp(19, new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * Any id of zero or below becomes NULL. Both the -1 passed for a missing link and a link with
	 * ID 0 are therefore stored as NULL.
	 */
	private void setLink(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0)
			stmt.setLong(idx, id);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AllocationTransaction obj, long sysUserID) throws Exception {
		// The ID is set on the object before bind because bind writes getID() into parameter 1.
		long id = getTableNextID(conn, "ALLOCATIONTRANSACTION");
		obj.setID(id);
		bind(stmt, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, AllocationTransaction obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		stmt.setLong(20, obj.getID());
		// Zero updated rows means no row had that ID, which is reported with the NO_DATA_FOUND
		// code.
		if (stmt.executeUpdate() == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AllocationTransaction at) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, at.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
			at.setAllocationDate(rs.getDate(2));
			// wasNull refers to the column read last, so each nullable column is checked right
			// after its getLong. A NULL schedule becomes a null link instead of a link with ID 0.
			long scheduleID = rs.getLong(3);
			at.setStockCountScheduleLink(rs.wasNull() ? null : new StockCountScheduleLink(scheduleID));
			// Columns 4 and 6 to 8 are not null-checked. A NULL there would give a link with ID 0,
			// since getLong returns 0 for NULL.
			at.setDistributionPointLink(new DistributionPointLink(rs.getLong(4)));
			long fromID = rs.getLong(5);
			at.setFromDistributionPointLink(rs.wasNull() ? null : new DistributionPointLink(fromID));
			at.setProduct(new ProductLink(rs.getLong(6)));
			at.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(7)));
			at.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
			at.setTransactionType(rs.getInt(9));
			at.setParLevel(rs.getInt(10));
			at.setOnHand(rs.getInt(11));
			at.setStocked(rs.getInt(12));
			at.setEmergency(rs.getInt(13));
			at.setReturned(rs.getInt(14));
			at.setOrigin(rs.getInt(15));
			long webUserID = rs.getLong(16);
			at.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
			Timestamp uploaded = rs.getTimestamp(17);
			// The full millisecond value is carried into the java.sql.Date, so the time of day
			// read from the column is kept.
			at.setUploadedTimestamp(uploaded != null ? new Date(uploaded.getTime()) : null);
			at.setSystemUserID(rs.getLong(18));
			at.setTimestamp(rs.getTimestamp(19));
		}
		finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public AllocationTransaction getAllocationTransactionForTransactionType(Transaction trans, Date allocationDate, long stockCountScheduleID,
			long distributionPointID, long fromDistributionPointID, long productID, long sizeDefinitionID, long finishingMethodID,
			int transactionType, boolean isForWeb) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		AllocationTransaction result = null;
		try {
			// The query is built from the arguments, and the binding below must add parameters in
			// the same order. A schedule or source distribution point ID of zero or below matches
			// only rows where that column is NULL. Size definition and finishing method count only
			// when isForWeb is true. Example: schedule 0, source 5 and isForWeb false give five
			// parameters: date, distribution point, type, product and 5.
			String sql = "select allocationtransaction_id from ALLOCATIONTRANSACTION where allocationdate = ? and distributionpoint_id = ? "
					+ "and transactiontype = ? and product_id = ? "
					+ (stockCountScheduleID > 0 ? "and stockcountschedule_id = ? " : "and stockcountschedule_id is null ")
					+ (fromDistributionPointID > 0 ? "and fromdistributionpoint_id = ? " : "and fromdistributionpoint_id is null ")
					+ (isForWeb ? "and sizedefinition_id = ? and finishingmethod_id = ? " : "");
			stmt = trans.getConnection().prepareStatement(sql);
			int idx = 1;
			stmt.setDate(idx++, allocationDate);
			stmt.setLong(idx++, distributionPointID);
			stmt.setInt(idx++, transactionType);
			stmt.setLong(idx++, productID);
			if (stockCountScheduleID > 0)
				stmt.setLong(idx++, stockCountScheduleID);
			if (fromDistributionPointID > 0)
				stmt.setLong(idx++, fromDistributionPointID);
			if (isForWeb) {
				stmt.setLong(idx++, sizeDefinitionID);
				stmt.setLong(idx++, finishingMethodID);
			}
			rs = stmt.executeQuery();
			// Only the first row returned is used, and only its ID is filled in. Callers that need
			// the other columns must load the object.
			if (rs.next())
				result = new AllocationTransaction(rs.getLong(1));
		}
		catch (Exception e) {
			// Query errors and closing errors are both passed to ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public ArrayList<AllocationTransaction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Collection queries are not supported by this delegate.
		throw new UnsupportedOperationException();
	}
}
