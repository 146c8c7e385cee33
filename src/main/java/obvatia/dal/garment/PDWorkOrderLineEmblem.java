/*
 * Maps WorkOrderLineEmblem objects to and from the WORKORDERLINEEMBLEM table with JDBC. The
 * constructor gives the insert, update and delete SQL to the parent class and sets the single-row
 * LOAD query, and every query uses the column list in FIELDS. read copies one result row into an
 * emblem in that column order, and bind writes the fifteen non-key columns in the same order, so
 * create and store differ only in where the key goes. loadWhere builds lists ordered by key, for
 * one work order line or for all lines of a work order.
 */
package obvatia.dal.garment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDWorkOrderLineEmblem extends PDPOChild<WorkOrderLineEmblem> implements IPDWorkOrderLineEmblem {

	/**
	 * The column order here is the order read and bind rely on; inserting or moving a column means
	 * changing both. There are 16 columns, which matches getParams(16) in the insert.
	 */
	private static final String FIELDS = "WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, EMBLEMTEMPLATELINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
			+ "QTYREQUESTED, QTYISSUED, SALESPRICE, EMBROIDERYLETTERINGLINE1, EMBROIDERYLETTERINGLINE2, EMBROIDERYLETTERINGLINE3, "
			+ "ATTACHMENTBY, PLACEMENT, EMBROIDERYLETTERING, SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkOrderLineEmblem() {
		super("insert into WORKORDERLINEEMBLEM (" + FIELDS + ") values (" + getParams(16) + ")",
				"update WORKORDERLINEEMBLEM set WORKORDERLINE_ID = ?, EMBLEMTEMPLATELINE_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, "
						+ "QTYREQUESTED = ?, QTYISSUED = ?, SALESPRICE = ?, EMBROIDERYLETTERINGLINE1 = ?, EMBROIDERYLETTERINGLINE2 = ?, "
						+ "EMBROIDERYLETTERINGLINE3 = ?, ATTACHMENTBY = ?, PLACEMENT = ?, EMBROIDERYLETTERING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where WORKORDERLINEEMBLEM_ID = ?",
				"delete from WORKORDERLINEEMBLEM where WORKORDERLINEEMBLEM_ID = ?");
		// A single-row query keyed by WORKORDERLINEEMBLEM_ID, used with loadInfo.
		LOAD = "select " + FIELDS + " from WORKORDERLINEEMBLEM where WORKORDERLINEEMBLEM_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WorkOrderLineEmblem obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	public ArrayList loadAll(Transaction trans, long workOrderLineID) throws ServerArchipelException {
		return loadWhere(trans, "WORKORDERLINE_ID = ?", workOrderLineID);
	}

	public ArrayList loadAll(long workOrderLineID) throws ServerArchipelException {
		// Obtains its own server transaction and releases it in finally, so it is released even
		// when loading throws.
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			return loadAll(trans, workOrderLineID);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public ArrayList loadAllWO(Transaction trans, long workOrderID) throws ServerArchipelException {
		// Selects every emblem whose line belongs to the given work order, using a subquery on
		// WORKORDERLINE.
		return loadWhere(trans, "WORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?)", workOrderID);
	}

	/**
	 * The where fragment must hold exactly one placeholder, because only parameter 1 is bound to
	 * id. Any exception goes to ExceptionHandlerServer, and the result set and statement are
	 * closed either way.
	 */
	private ArrayList loadWhere(Transaction trans, String where, long id) throws ServerArchipelException {
		ArrayList list = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from WORKORDERLINEEMBLEM where " + where
					+ " order by WORKORDERLINEEMBLEM_ID");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLineEmblem emblem = new WorkOrderLineEmblem();
				read(rs, emblem);
				emblem.setDbFlag('U');
				list.add(emblem);
			}
		} catch (Exception e) {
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
		return list;
	}

	private void read(ResultSet rs, WorkOrderLineEmblem emblem) throws SQLException {
		// The column index i advances once per getter, so these calls must stay in FIELDS order.
		int i = 1;
		emblem.setID(rs.getLong(i++));
		emblem.setWorkOrderLine(new WorkOrderLine(rs.getLong(i++)));
		// A NULL template line gives getLong 0, so wasNull is checked and the emblem gets null
		// rather than an EmblemTemplateLine with ID 0.
		long id = rs.getLong(i++);
		emblem.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(id));
		emblem.setProduct(new Product(rs.getLong(i++)));
		emblem.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
		emblem.setQtyRequested(rs.getInt(i++));
		emblem.setQtyIssued(rs.getInt(i++));
		emblem.setSalesPrice(rs.getDouble(i++));
		emblem.setEmbroideryLetteringLine1(rs.getString(i++));
		emblem.setEmbroideryLetteringLine2(rs.getString(i++));
		emblem.setEmbroideryLetteringLine3(rs.getString(i++));
		emblem.setAttachmentBy(rs.getInt(i++));
		emblem.setPlacement(rs.getString(i++));
		emblem.setEmbroideryLettering("Y".equals(rs.getString(i++)));
		emblem.setSystemUserID(rs.getLong(i++));
		emblem.setTimestamp(rs.getTimestamp(i++));
	}

	/**
	 * Binds the 15 non-key values from index i and returns the next free index. The timestamp
	 * written is always the current time, not the emblem's own value.
	 */
	private int bind(PreparedStatement stmt, int i, long parentID, WorkOrderLineEmblem emblem, long sysUserID) throws SQLException {
		stmt.setLong(i++, parentID);
		if (emblem.getEmblemTemplateLine() != null) {
			stmt.setLong(i++, emblem.getEmblemTemplateLine().getID());
		} else {
			// Mirrors the wasNull check in read, so an emblem without a template line is stored as
			// NULL.
			stmt.setNull(i++, Types.NUMERIC);
		}
		stmt.setLong(i++, emblem.getProduct().getID());
		stmt.setLong(i++, emblem.getSizeDefinition().getID());
		stmt.setInt(i++, emblem.getQtyRequested());
		stmt.setInt(i++, emblem.getQtyIssued());
		stmt.setDouble(i++, emblem.getSalesPrice());
		stmt.setString(i++, emblem.getEmbroideryLetteringLine1());
		stmt.setString(i++, emblem.getEmbroideryLetteringLine2());
		stmt.setString(i++, emblem.getEmbroideryLetteringLine3());
		stmt.setInt(i++, emblem.getAttachmentBy());
		stmt.setString(i++, emblem.getPlacement());
		stmt.setString(i++, emblem.isEmbroideryLettering() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	public long create(PreparedStatement stmt, long parentID, WorkOrderLineEmblem emblem, long sysUserID) throws Exception {
		// The new key takes parameter 1, and bind fills 2 through 16, matching the insert's column
		// order.
		long id = getTableNextID(stmt.getConnection(), "WORKORDERLINEEMBLEM");
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, emblem, sysUserID);
		stmt.executeUpdate();
		emblem.setID(id);
		return id;
	}

	public void store(PreparedStatement stmt, long parentID, WorkOrderLineEmblem emblem, long sysUserID) throws Exception {
		// The update's SET list starts at parameter 1, so bind returns 16 and the key goes into
		// the WHERE parameter at 16.
		int i = bind(stmt, 1, parentID, emblem, sysUserID);
		stmt.setLong(i, emblem.getID());
		// An update count of 0 means no row has this ID, and it is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	protected long getParentID(PersistentObject po) {
		WorkOrderLine line = ((WorkOrderLineEmblem) po).getWorkOrderLine();
		// Returns 0 when the emblem has no work order line.
		return line == null ? 0 : line.getID();
	}

	protected String getErrorMessage(PersistentObject po) {
		return po.toString();
	}
}
