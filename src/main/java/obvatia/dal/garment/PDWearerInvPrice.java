/*
 * Writes and reads the prices of one wearer inventory in WEARERINVPRICE. The three statements go
 * to PDPOChild, create and store bind the same five non-ID columns through one helper, and loadAll
 * rebuilds all prices of an inventory ordered by start date, with that inventory as parent.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the prices of a wearer inventory (WEARERINVPRICE), each valid from its start date.
 */
@Repository
public class PDWearerInvPrice extends PDPOChild<WearerInvPrice> implements IPDWearerInvPrice {

	private static final String LOAD_ALL = "select WEARERINVPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from WEARERINVPRICE"
			+ " where WEARERINVENTORY_ID = ? order by STARTDATE";

	public PDWearerInvPrice() {
		// Insert, update and delete statements, in the order the parent class takes them.
		super("insert into WEARERINVPRICE (WEARERINVPRICE_ID, WEARERINVENTORY_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)",
				"update WEARERINVPRICE set WEARERINVENTORY_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVPRICE_ID = ?",
				"delete from WEARERINVPRICE where WEARERINVPRICE_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, WearerInvPrice po, long sysUserID) throws Exception {
		long id = getTableNextID(stmt.getConnection(), "WEARERINVPRICE");
		stmt.setLong(1, id);
		// Insert layout: the ID at 1, then the parent inventory ID, price, start date, user and
		// timestamp at 2 to 6.
		bind(stmt, 2, parentID, po, sysUserID);
		stmt.execute();
		po.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, WearerInvPrice po, long sysUserID) throws Exception {
		// Update layout: the five columns at 1 to 5, and bind returns 6 for the ID in the where
		// clause.
		int idx = bind(stmt, 1, parentID, po, sysUserID);
		stmt.setLong(idx, po.getID());
		stmt.executeUpdate();
	}

	/**
	 * The inventory ID written is the parentID argument, not anything read from po.
	 */
	private static int bind(PreparedStatement stmt, int idx, long parentID, WearerInvPrice po, long sysUserID) throws SQLException {
		stmt.setLong(idx++, parentID);
		stmt.setDouble(idx++, po.getPrice());
		stmt.setDate(idx++, po.getStartDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (Object[] row : GarmentSQL.rows(trans, LOAD_ALL, parentID)) {
			// Each price gets a new inventory object holding only parentID. A null price or user
			// becomes 0, a null start date stays null, and the start date is turned into
			// java.sql.Date through its millisecond value.
			WearerInvPrice price = new WearerInvPrice(((Number) row[0]).longValue());
			price.setWearerInventory(new WearerInventory(parentID));
			price.setPrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
			price.setStartDate(row[2] == null ? null : new Date(((java.util.Date) row[2]).getTime()));
			price.setSystemUserID(row[3] == null ? 0 : ((Number) row[3]).longValue());
			price.setTimestamp((Timestamp) row[4]);
			result.add(price);
		}
		return result;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		WearerInvPrice price = (WearerInvPrice) po;
		// Returns 0 when the price has no inventory.
		return price.getWearerInventory() == null ? 0 : price.getWearerInventory().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return po.toString();
	}
}
