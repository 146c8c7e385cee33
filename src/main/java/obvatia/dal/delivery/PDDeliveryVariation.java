/*
 * Writes and reads DELIVERYVARIATIONS rows. Each row is an amount for one product, size definition
 * and finishing method at a distribution point on a delivery date, with an optional adjustment
 * reason, a processed flag and an origin. The constructor fills the statement texts held by
 * PersistenceDelegate. create and loadInfo are handed a prepared statement and only bind and run
 * it, in the column order of FIELDS. deleteNotProcessed prepares its own statement and removes the
 * pending rows of one point, date and origin in a single delete.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryVariation;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
public class PDDeliveryVariation extends PersistenceDelegate<DeliveryVariation> implements IPDDeliveryVariation {

	/**
	 * Column order shared by the insert and the select: create binds by these positions and
	 * loadInfo reads by them (1 is the id, 13 the timestamp), so a change here must be mirrored in
	 * both methods.
	 */
	private static final String FIELDS = "DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
			+ "ADJUSTMENTREASON_ID, AMOUNT, REFERENCE, PROCESSED, ORIGIN, SYSTEMUSER_ID, TIMESTAMP";

	private final String DELETE_NOT_PROCESSED;

	public PDDeliveryVariation() {
		super();
		// getParams(13) supplies the placeholders for the 13 columns of FIELDS.
		CREATE = "insert into DELIVERYVARIATIONS (" + FIELDS + ") values (" + getParams(13) + ")";
		LOAD = "select " + FIELDS + " from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = ?";
		REMOVE = "delete from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = ?";
		DELETE_NOT_PROCESSED = "delete from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = ? and DELIVERYDATE = ? and ORIGIN = ? and PROCESSED = 'N'";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, DeliveryVariation dv, long sysUserID) throws Exception {
		// The new id is stored on the object before binding, so the caller's object carries the
		// same id that is returned.
		long id = getTableNextID(conn, "DELIVERYVARIATIONS");
		dv.setID(id);
		stmt.setLong(1, id);
		stmt.setLong(2, dv.getDistributionPoint().getID());
		stmt.setDate(3, dv.getDeliveryDate());
		stmt.setLong(4, dv.getProduct().getID());
		stmt.setLong(5, dv.getSizeDefinition().getID());
		stmt.setLong(6, dv.getFinishingMethod().getID());
		if (dv.getAdjustmentReason() != null) {
			stmt.setLong(7, dv.getAdjustmentReason().getID());
		} else {
			// With no reason, the column gets SQL NULL, and loadInfo turns that back into a null
			// reason.
			stmt.setNull(7, Types.NUMERIC);
		}
		stmt.setInt(8, dv.getAmount());
		stmt.setString(9, dv.getReference());
		// Stored as 'Y' or 'N'. loadInfo treats any value other than 'Y' as not processed, and
		// DELETE_NOT_PROCESSED matches only 'N'.
		stmt.setString(10, dv.isProcessed() ? "Y" : "N");
		stmt.setInt(11, dv.getOrigin());
		stmt.setLong(12, sysUserID);
		// The timestamp is the server clock at insert time, not a value taken from the object.
		stmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DeliveryVariation dv) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, dv.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is raised as an SQLException carrying ExceptionHandlerServer's
				// NO_DATA_FOUND code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Related objects are built from their ids only; none of their other fields are
			// loaded.
			dv.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
			dv.setDeliveryDate(rs.getDate(3));
			dv.setProduct(new Product(rs.getLong(4)));
			dv.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
			dv.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
			long reasonID = rs.getLong(7);
			// getLong returns 0 for SQL NULL, so wasNull right after it tells a missing reason
			// apart from a reason with id 0.
			dv.setAdjustmentReason(rs.wasNull() ? null : new ReasonCode(reasonID));
			dv.setAmount(rs.getInt(8));
			dv.setReference(rs.getString(9));
			dv.setProcessed("Y".equals(rs.getString(10)));
			dv.setOrigin(rs.getInt(11));
			dv.setSystemUserID(rs.getLong(12));
			dv.setTimestamp(rs.getTimestamp(13));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Returns the number of rows deleted. Rows marked 'Y' and rows of another origin stay. The
	 * statement is closed in the finally block whether or not the delete succeeds.
	 */
	public int deleteNotProcessed(Transaction trans, long distributionPointID, Date deliveryDate, int origin) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(DELETE_NOT_PROCESSED);
			stmt.setLong(1, distributionPointID);
			stmt.setDate(2, deliveryDate);
			stmt.setInt(3, origin);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing.
		return 0;
	}

	@Override
	public ArrayList<DeliveryVariation> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
