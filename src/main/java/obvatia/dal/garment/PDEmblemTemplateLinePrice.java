/*
 * Inserts prices of emblem template lines: each row ties a price and a start date to a template
 * line, under an ID taken from getTableNextID. No other operation is supported.
 */
package obvatia.dal.garment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmblemTemplateLinePrice extends PersistenceDelegate<EmblemTemplateLinePrice> implements IPDEmblemTemplateLinePrice {

	public PDEmblemTemplateLinePrice() {
		super();
		CREATE = "insert into EMBLEMTEMPLATELINEPRICE (emblemtemplatelineprice_id, emblemtemplateline_id, price, startdate, systemuser_id, timestamp) values (" + getParams(6) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, EmblemTemplateLinePrice obj, long sysUserID) throws Exception {
		// Binds the six CREATE placeholders in column order. The line is written by ID only, and
		// the timestamp is the current time. The ID reaches obj only after the insert succeeded.
		long id = getTableNextID(conn, "EMBLEMTEMPLATELINEPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getEmblemTemplateLine().getID());
		stmt.setDouble(3, obj.getPrice());
		stmt.setDate(4, obj.getStartDate());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<EmblemTemplateLinePrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Not supported; any call fails.
		throw new UnsupportedOperationException();
	}
}
