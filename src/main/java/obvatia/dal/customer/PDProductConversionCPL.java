/*
 * Persists the rows that tie a product conversion to distribution point product lists, each with a
 * new rental quantity and a remark, and answers questions about the phase-in lists those rows lead
 * to. The constructor builds the insert, load, update and delete statements from one field list,
 * and create, store and readRow bind or read in exactly that column order. Rows come back with
 * bare ID objects for their conversion and their list. loadAllForPCCPLGrid then fills in each
 * list's product, size and finishing method with one extra query per row. The existence checks and
 * the ID list all reuse the PHASE_IN_PLDPS subquery, bound to one conversion ID.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductConversionCPL extends PDPOChild<ProductConversionCPL> implements IPDProductConversionCPL {

	public PDProductConversionCPL() {
		// The column order here fixes the positions that create binds and readRow reads; there are
		// seven fields, hence getParams(7) for the insert.
		TABLE_FIELDS = "PRODUCTCONVERSIONCPL_ID,PRODUCTCONVERSION_ID,PRODUCTLISTPERDISTRIBPOINT_ID,NEWRENTALQUANTITY,REMARK,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PRODUCTCONVERSIONCPL (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONCPL where PRODUCTCONVERSIONCPL_ID = ?";
		// The key comes last, as parameter 7, so store binds the six data columns first and the ID
		// at the end.
		STORE = "update PRODUCTCONVERSIONCPL set PRODUCTCONVERSION_ID = ?, PRODUCTLISTPERDISTRIBPOINT_ID = ?, NEWRENTALQUANTITY = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSIONCPL_ID = ?";
		REMOVE = "delete from PRODUCTCONVERSIONCPL where PRODUCTCONVERSIONCPL_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ProductConversionCPL obj, long sysUserID) throws Exception {
		Connection conn = stmt.getConnection();
		long id = getTableNextID(conn, "PRODUCTCONVERSIONCPL");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		// A missing distribution point list is written as SQL NULL, and readRow turns that NULL
		// back into null through wasNull.
		if (obj.getProductListPerDistributionPoint() != null) {
			stmt.setLong(3, obj.getProductListPerDistributionPoint().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setInt(4, obj.getNewRentalQuantity());
		stmt.setString(5, obj.getRemark());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, ProductConversionCPL obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		if (obj.getProductListPerDistributionPoint() != null) {
			stmt.setLong(2, obj.getProductListPerDistributionPoint().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		stmt.setInt(3, obj.getNewRentalQuantity());
		stmt.setString(4, obj.getRemark());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(7, obj.getID());
		// Zero updated rows means no row has obj's ID, which is reported as an SQLException
		// carrying the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		// Rows are sorted by their own ID, and the parent conversion ID is bound through setObject
		// in loadList.
		return loadList(trans, "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONCPL where PRODUCTCONVERSION_ID = ? order by PRODUCTCONVERSIONCPL_ID", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((ProductConversionCPL) po).getProductConversion().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PRODUCTCONVERSIONCPL " + po.getID();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ProductConversionCPL obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads columns by position in TABLE_FIELDS order. Each wasNull check must follow directly
	 * after the getLong of its own column, so reordering these reads would attach the null test to
	 * the wrong value.
	 */
	private void readRow(ResultSet rs, ProductConversionCPL obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// The conversion is only an ID object here; loadAllForPCCPLGrid swaps in the caller's full
		// conversion.
		obj.setProductConversion(new ProductConversion(rs.getLong(2)));
		long productListPerDistributionPointID = rs.getLong(3);
		obj.setProductListPerDistributionPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(productListPerDistributionPointID));
		obj.setNewRentalQuantity(rs.getInt(4));
		obj.setRemark(rs.getString(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Runs a query whose columns follow TABLE_FIELDS, binds params from position 1 in the given
	 * order, and maps each row through readRow. Errors go to ExceptionHandlerServer.handle. The
	 * finally block closes the result set, then the statement.
	 */
	private ArrayList<ProductConversionCPL> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<ProductConversionCPL> list = new ArrayList<ProductConversionCPL>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionCPL obj = new ProductConversionCPL();
				readRow(rs, obj);
				list.add(obj);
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

	/**
	 * Subquery with one parameter, the conversion ID. It takes the conversion's CPL rows, matches
	 * their list against the phase-out side of PHASEOUTCPL, and yields the phase-in list IDs
	 * paired with them.
	 */
	private static final String PHASE_IN_PLDPS = "select POCPL.PHASEINPLDP_ID from PHASEOUTCPL POCPL, PRODUCTCONVERSIONCPL PCCPL where POCPL.PHASEOUTPLDP_ID = PCCPL.PRODUCTLISTPERDISTRIBPOINT_ID and PCCPL.PRODUCTCONVERSION_ID = ?";

	/**
	 * The conversion's distribution point product lists with their product, size and finishing method.
	 */
	@Override
	public ArrayList loadAllForPCCPLGrid(Transaction trans, ProductConversion productConversion) throws ServerArchipelException {
		ArrayList<ProductConversionCPL> list = loadAll(trans, productConversion.getID());
		for (ProductConversionCPL cpl : list) {
			// Replacing the bare ID object from readRow makes every row share the caller's
			// conversion instance.
			cpl.setProductConversion(productConversion);
			if (cpl.getProductListPerDistributionPoint() != null) {
				// Issues one query per row that has a list; rows without one keep a null list and
				// are skipped.
				loadDistributionPointProduct(trans, cpl.getProductListPerDistributionPoint());
			}
		}
		return list;
	}

	/**
	 * Fills in the product, size and finishing method of plpd from its PRODUCTLISTPERDISTRIBPOINT
	 * row; when no row matches, plpd is left as it was.
	 */
	private void loadDistributionPointProduct(Transaction trans, ProductListPerDistributionPoint plpd) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID "
					+ "from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ?");
			stmt.setLong(1, plpd.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				plpd.setProduct(new Product(rs.getLong(1)));
				plpd.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
				plpd.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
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
	}

	@Override
	public boolean existsRQAForPhaseInProducts(Transaction trans, long productConversionID) throws ServerArchipelException {
		// True when at least one rental quantity adjustment points at a phase-in list of this
		// conversion; the whole ID list is fetched only to test it for emptiness.
		return !selectIDs(trans, "select RQA.RENTALQUANTITYADJUSTMENT_ID from RENTALQUANTITYADJUSTMENT RQA "
				+ "where RQA.PRODUCTLISTPERDISTRIBPOINT_ID in (" + PHASE_IN_PLDPS + ")", Long.valueOf(productConversionID)).isEmpty();
	}

	@Override
	public boolean existsSDLAmountForPhaseInProducts(Transaction trans, long productConversionID) throws ServerArchipelException {
		// Only lines with a positive fixed rent quantity or a positive standard amount count, so a
		// line where both are zero or NULL is ignored.
		return !selectIDs(trans, "select SDL.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE SDL "
				+ "where (SDL.FIXEDRENTQUANTITY > 0 or SDL.STANDARDAMOUNT > 0) and SDL.PRODUCTLISTPERDISTRIBPOINT_ID in ("
				+ PHASE_IN_PLDPS + ")", Long.valueOf(productConversionID)).isEmpty();
	}

	/**
	 * The ids of the standard delivery lines of the conversion's phase-in distribution point product lists.
	 */
	@Override
	public ArrayList<Long> getAllPhaseInPLDPsForProductConversion(Transaction trans, long productConversionID)
			throws ServerArchipelException {
		// Sorted by delivery line ID; the list is empty when none of the conversion's CPL rows is
		// linked through PHASEOUTCPL.
		return selectIDs(trans, "select SDL.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE SDL "
				+ "where SDL.PRODUCTLISTPERDISTRIBPOINT_ID in (" + PHASE_IN_PLDPS + ") order by SDL.STANDARDDELIVERYLINE_ID",
				Long.valueOf(productConversionID));
	}

	/**
	 * Collects the first column of each row as a Long; a NULL in that column arrives as 0, because
	 * getLong returns 0 for SQL NULL.
	 */
	private ArrayList<Long> selectIDs(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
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
		return ids;
	}
}
