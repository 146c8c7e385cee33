/*
 * Maps emblem template line rows to objects. read turns one row laid out as FIELDS into a line.
 * loadInfo uses it for a single line by ID, and PDEmblemTemplate uses it for every line of a
 * template.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
import java.util.ArrayList;

/**
 * Reads the lines of an emblem template (EMBLEMTEMPLATELINE): the emblem product and size put on a garment, how
 * many, where and by whom.
 */
@Repository
public class PDEmblemTemplateLine extends PersistenceDelegate<EmblemTemplateLine> implements IPDEmblemTemplateLine {

	/**
	 * This column order fixes the indexes 1 to 13 that read uses; changing it means changing read
	 * and every query that selects FIELDS.
	 */
	static final String FIELDS = "EMBLEMTEMPLATELINE_ID,PRODUCT_ID,SIZEDEFINITION_ID,ATTACHMENTBY,QTYPERGARMENT,PLACEMENT,EMBROIDERYLETTERING,"
			+ "EMBLEMTYPE,EMBROIDERYLETTERINGLINE1,EMBROIDERYLETTERINGLINE2,EMBROIDERYLETTERINGLINE3,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmblemTemplateLine() {
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + TABLE_FIELDS + " from EMBLEMTEMPLATELINE where EMBLEMTEMPLATELINE_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, EmblemTemplateLine obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row becomes an SQLException with NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Expects the cursor on a row whose columns follow FIELDS; it does not move the cursor.
	 */
	static void read(ResultSet rs, EmblemTemplateLine obj) throws SQLException {
		long id;
		obj.setID(rs.getLong(1));
		// If GarmentSQL.getID gives zero or less, the product stays null instead of becoming a
		// bare object; the next line does the same for the size definition.
		obj.setProduct((id = GarmentSQL.getID(rs, 2)) > 0 ? new Product(id) : null);
		obj.setSizeDefinition((id = GarmentSQL.getID(rs, 3)) > 0 ? new SizeDefinition(id) : null);
		obj.setAttachmentBy(rs.getInt(4));
		obj.setQtyPerGarment(rs.getInt(5));
		obj.setPlacement(rs.getString(6));
		// Only Y marks embroidery lettering; null or other text means false.
		obj.setEmbroideryLettering("Y".equals(rs.getString(7)));
		obj.setEmblemType(rs.getInt(8));
		obj.setEmbroideryLetteringLine1(rs.getString(9));
		obj.setEmbroideryLetteringLine2(rs.getString(10));
		obj.setEmbroideryLetteringLine3(rs.getString(11));
		obj.setSystemUserID(rs.getLong(12));
		obj.setTimestamp(rs.getTimestamp(13));
	}

	@Override
	public ArrayList<EmblemTemplateLine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Not supported; any call fails.
		throw new UnsupportedOperationException();
	}
}
