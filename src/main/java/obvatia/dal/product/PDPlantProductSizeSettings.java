/*
 * Persists the packing amount a plant uses for a product in a given size, one
 * PLANTPRODUCTSIZESETTINGS row per setting. create and store write the row, and readRow maps a row
 * back for loadInfo, getCollection and the private loadList. getUnique looks a setting up by its
 * plant, product and size through loadList and returns null when none exists. Each reference and
 * the packing amount may be null; a null is written as SQL NULL and read back as null.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProductSizeSettings extends PersistenceDelegate<PlantProductSizeSettings> implements IPDPlantProductSizeSettings {

	public PDPlantProductSizeSettings() {
		// Seven columns in this order; the bind indices in create, store and readRow follow it.
		TABLE_FIELDS = "PLANTPRODUCTSIZESETTINGS_ID,PLANT_ID,PRODUCT_ID,SIZEDEFINITION_ID,PACKINGAMOUNT,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PLANTPRODUCTSIZESETTINGS (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PLANTPRODUCTSIZESETTINGS where PLANTPRODUCTSIZESETTINGS_ID = ?";
		STORE = "update PLANTPRODUCTSIZESETTINGS set PLANT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PACKINGAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPRODUCTSIZESETTINGS_ID = ?";
		REMOVE = "delete from PLANTPRODUCTSIZESETTINGS where PLANTPRODUCTSIZESETTINGS_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PlantProductSizeSettings obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PLANTPRODUCTSIZESETTINGS");
		stmt.setLong(1, id);
		// Plant, product and size are each optional and are written as SQL NULL when missing.
		if (obj.getPlant() != null) {
			stmt.setLong(2, obj.getPlant().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getProduct() != null) {
			stmt.setLong(3, obj.getProduct().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getSizeDefinition() != null) {
			stmt.setLong(4, obj.getSizeDefinition().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		// The packing amount is a nullable Integer. It is unboxed for setInt only when present, so
		// a missing amount is stored as NULL rather than 0.
		if (obj.getPackingAmount() != null) {
			stmt.setInt(5, obj.getPackingAmount());
		} else {
			stmt.setNull(5, Types.NUMERIC);
		}
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PlantProductSizeSettings obj, long sysUserID) throws Exception {
		// store binds the same values as create, each one position lower, with the row ID bound
		// last for the where clause.
		if (obj.getPlant() != null) {
			stmt.setLong(1, obj.getPlant().getID());
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		if (obj.getProduct() != null) {
			stmt.setLong(2, obj.getProduct().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getSizeDefinition() != null) {
			stmt.setLong(3, obj.getSizeDefinition().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getPackingAmount() != null) {
			stmt.setInt(4, obj.getPackingAmount());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(7, obj.getID());
		// No matching ID raises NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PlantProductSizeSettings obj) throws Exception {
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
	 * Each nullable column is tested with wasNull right after it is read, since getLong and getInt
	 * return 0 for SQL NULL; this keeps NULL distinct from a packing amount of 0.
	 */
	private void readRow(ResultSet rs, PlantProductSizeSettings obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long plantID = rs.getLong(2);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long productID = rs.getLong(3);
		obj.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(4);
		obj.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		int packingAmount = rs.getInt(5);
		obj.setPackingAmount(rs.wasNull() ? null : Integer.valueOf(packingAmount));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Binds params in order with setObject, so callers pass boxed values. Builds one object per
	 * row through readRow, then closes the result set and the statement, with errors going to
	 * ExceptionHandlerServer.
	 */
	private ArrayList<PlantProductSizeSettings> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<PlantProductSizeSettings> list = new ArrayList<PlantProductSizeSettings>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProductSizeSettings obj = new PlantProductSizeSettings();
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

	@Override
	public ArrayList<PlantProductSizeSettings> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PlantProductSizeSettings> list = new ArrayList<PlantProductSizeSettings>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The trailing space lets the where clause be appended directly; rows always come back
			// in ID order.
			String sqlStatement = "select " + TABLE_FIELDS + " from PLANTPRODUCTSIZESETTINGS ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by PLANTPRODUCTSIZESETTINGS_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			// Bind values are set only when a where clause exists.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProductSizeSettings obj = new PlantProductSizeSettings();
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

	@Override
	public PlantProductSizeSettings getUnique(Transaction trans, long plantID, long productID, long sizeID)
			throws ServerArchipelException {
		// The IDs are boxed to match loadList's Object parameters. The query has no order by, so
		// if several rows share the plant, product and size, the database decides which one comes
		// first.
		ArrayList<PlantProductSizeSettings> list = loadList(trans, "select " + TABLE_FIELDS
				+ " from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				Long.valueOf(plantID), Long.valueOf(productID), Long.valueOf(sizeID));
		// An empty list, meaning no matching setting, gives null.
		return list.isEmpty() ? null : list.get(0);
	}
}
