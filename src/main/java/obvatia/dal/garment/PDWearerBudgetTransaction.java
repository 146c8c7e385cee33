package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the garment budget transactions of a wearer employment (WEARERBUDGETTRANSACTION): the actual budget and
 * the reserved amount after each order, cancel or adjustment.
 */
@Repository
public class PDWearerBudgetTransaction extends PersistenceDelegate<WearerBudgetTransaction> implements IPDWearerBudgetTransaction {

	public PDWearerBudgetTransaction() {
		TABLE_FIELDS = "WEARERBUDGETTRANSACTION_ID,WEAREREMPLOYMENT_ID,WORKORDERNUMBER,TRANSACTIONDATE,ACTUALBUDGET,RESERVEDADJUSTMENT,"
				+ "ACTUALRESERVED,ORIGIN,PRODUCT_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WEARERBUDGETTRANSACTION (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ?";
		STORE = "update WEARERBUDGETTRANSACTION set WEAREREMPLOYMENT_ID = ?, WORKORDERNUMBER = ?, TRANSACTIONDATE = ?, ACTUALBUDGET = ?,"
				+ " RESERVEDADJUSTMENT = ?, ACTUALRESERVED = ?, ORIGIN = ?, PRODUCT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where WEARERBUDGETTRANSACTION_ID = ?";
		REMOVE = "delete from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WearerBudgetTransaction obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "WEARERBUDGETTRANSACTION");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WearerBudgetTransaction obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int idx, WearerBudgetTransaction obj, long sysUserID) throws SQLException {
		GarmentSQL.setID(stmt, idx++, obj.getWearerEmployment());
		stmt.setLong(idx++, obj.getWorkWorderNumber());
		stmt.setDate(idx++, obj.getTransactionDate());
		stmt.setInt(idx++, obj.getActualBudget());
		stmt.setInt(idx++, obj.getReservedAdjustment());
		stmt.setInt(idx++, obj.getActualReserved());
		stmt.setByte(idx++, obj.getOrigin());
		GarmentSQL.setID(stmt, idx++, obj.getProduct());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WearerBudgetTransaction obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			obj.setWearerEmployment((id = GarmentSQL.getID(rs, 2)) > 0 ? new WearerEmployment(id) : null);
			obj.setWorkWorderNumber(rs.getLong(3));
			obj.setTransactionDate(rs.getDate(4));
			obj.setActualBudget(rs.getInt(5));
			obj.setReservedAdjustment(rs.getInt(6));
			obj.setActualReserved(rs.getInt(7));
			obj.setOrigin(rs.getByte(8));
			obj.setProduct((id = GarmentSQL.getID(rs, 9)) > 0 ? new Product(id) : null);
			obj.setSystemUserID(rs.getLong(10));
			obj.setTimestamp(rs.getTimestamp(11));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<WearerBudgetTransaction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void processWearerBudget(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
