/*
 * Inserts MULTIREADSCANBATCHCONTENTS rows, one per object, linking an ID code and an optional
 * customer and distribution point to a batch and sub-batch number. Creation is the only operation
 * implemented here: the constructor sets no load, store or remove statement, and getCollection
 * throws UnsupportedOperationException.
 */
package obvatia.dal.scan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDMultiReadScanBatchContents extends PersistenceDelegate<MultiReadScanBatchContents> implements IPDMultiReadScanBatchContents {

	public PDMultiReadScanBatchContents() {
		TABLE_FIELDS = "MULTIREADSCANBATCHCONTENTS_ID,MULTIREADSCANBATCH_ID,SUBBATCHNUMBER,IDCODE,CUSTOMER_ID,DISTRIBUTIONPOINT_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into MULTIREADSCANBATCHCONTENTS (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, MultiReadScanBatchContents obj, long sysUserID) throws Exception {
		// The new ID is returned but, unlike most delegates, not written back to the object.
		long id = getTableNextID(conn, "MULTIREADSCANBATCHCONTENTS");
		int i = 1;
		stmt.setLong(i++, id);
		// The batch is required; its ID is read without a null check.
		stmt.setLong(i++, obj.getMultiReadScanBatch().getID());
		stmt.setInt(i++, obj.getSubBatchNumber());
		stmt.setString(i++, obj.getIDCode());
		if (obj.getCustomer() != null) {
			stmt.setLong(i++, obj.getCustomer().getID());
		} else {
			stmt.setNull(i++, Types.NUMERIC);
		}
		if (obj.getDistributionPoint() != null) {
			stmt.setLong(i++, obj.getDistributionPoint().getID());
		} else {
			stmt.setNull(i++, Types.NUMERIC);
		}
		// The object's own user and timestamp are kept when set (a positive ID, a non-null value);
		// otherwise the caller's user and the current time are used.
		stmt.setLong(i++, obj.getSystemUserID() > 0 ? obj.getSystemUserID() : sysUserID);
		stmt.setTimestamp(i++, obj.getTimestamp() != null ? obj.getTimestamp() : new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public ArrayList<MultiReadScanBatchContents> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
