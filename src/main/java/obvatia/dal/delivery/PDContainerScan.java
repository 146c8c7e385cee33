/*
 * Inserts container scans. Apart from create, the only operation, getCollection, throws
 * UnsupportedOperationException. create takes the next ID for CONTAINERSCAN, binds the eight
 * columns in TABLE_FIELDS order, and stamps the system user and the current time.
 */
package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The scans of transport containers (CONTAINERSCAN): container, transaction type, the stay the container
 * came into, scan date and business unit.
 */
@Repository
public class PDContainerScan extends PersistenceDelegate<ContainerScan> implements IPDContainerScan {

	public PDContainerScan() {
		TABLENAME = "CONTAINERSCAN";
		TABLENAME_ID = "CONTAINERSCAN_ID";
		TABLE_FIELDS = "CONTAINERSCAN_ID,CONTAINER_ID,TRANSACTIONTYPE_ID,STAY_ID,SCANDATE,BUSINESSUNIT_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into CONTAINERSCAN (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ContainerScan obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CONTAINERSCAN");
		stmt.setLong(1, id);
		// The container must be set, because its ID is read without a null check.
		stmt.setLong(2, obj.getContainer().getID());
		stmt.setLong(3, obj.getTransactionTypeID());
		// A missing stay or business unit is written as NULL.
		if (obj.getStay() != null) {
			stmt.setLong(4, obj.getStay().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setTimestamp(5, obj.getScanDate());
		if (obj.getBusinessUnit() != null) {
			stmt.setLong(6, obj.getBusinessUnit().getID());
		} else {
			stmt.setNull(6, Types.NUMERIC);
		}
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// The ID is set on the object only after the insert succeeds, so a failed insert leaves
		// its ID unchanged.
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<ContainerScan> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
