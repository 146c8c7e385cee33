/*
 * Stores UHF reader models, each a brand number and a model number, in UHFREADERMODEL. create and
 * loadInfo fill a caller-prepared statement and share the column order that readRow reads.
 * getUniqueUhfReaderModel looks a model up by its two numbers. When asked, it inserts the model
 * through the inherited create if the model is missing.
 */
package obvatia.dal.uhf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.uhf.UhfReaderModel;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDUhfReaderModel extends PersistenceDelegate<UhfReaderModel> implements IPDUhfReaderModel {

	private static final String FIELDS = "UHFREADERMODEL_ID, BRANDNUMBER, MODELNUMBER, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Lookup by both numbers, ordered by id, so if a pair appears more than once the lowest id
	 * wins.
	 */
	private final String sqlByNumbers;

	public PDUhfReaderModel() {
		TABLENAME = "UHFREADERMODEL";
		TABLENAME_ID = "UHFREADERMODEL_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UHFREADERMODEL (" + FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + FIELDS + " from UHFREADERMODEL where UHFREADERMODEL_ID = ?";
		REMOVE = "delete from UHFREADERMODEL where UHFREADERMODEL_ID = ?";
		sqlByNumbers = "select " + FIELDS + " from UHFREADERMODEL where BRANDNUMBER = ? and MODELNUMBER = ? order by UHFREADERMODEL_ID";
	}

	private void readRow(ResultSet rs, UhfReaderModel obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setBrandNumber(rs.getLong(2));
		obj.setModelNumber(rs.getLong(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UhfReaderModel obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "UHFREADERMODEL");
		// The stored timestamp is copied onto obj; the new id is only returned.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getBrandNumber());
		stmt.setLong(3, obj.getModelNumber());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
		stmt.execute();
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UhfReaderModel obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList<UhfReaderModel> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Listing by criteria is not offered for reader models; every call throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * The reader model of this brand and model number; when there is none it is created if asked,
	 * else null is returned.
	 */
	@Override
	public UhfReaderModel getUniqueUhfReaderModel(Transaction trans, long brandNumber, long modelNumber, boolean createIfNotExists)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		UhfReaderModel model = null;
		try {
			stmt = trans.getConnection().prepareStatement(sqlByNumbers);
			stmt.setLong(1, brandNumber);
			stmt.setLong(2, modelNumber);
			rs = stmt.executeQuery();
			if (rs.next()) {
				model = new UhfReaderModel();
				readRow(rs, model);
			}
		} catch (Exception e) {
			// Errors from the lookup and from closing both go to ExceptionHandlerServer.handle.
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
		// The insert runs only after the lookup statement is closed, and the new model's id is
		// taken from create's return value. With createIfNotExists false, a missing pair gives
		// null.
		if (model == null && createIfNotExists) {
			model = new UhfReaderModel();
			model.setBrandNumber(brandNumber);
			model.setModelNumber(modelNumber);
			model.setID(create(trans, model));
		}
		return model;
	}
}
