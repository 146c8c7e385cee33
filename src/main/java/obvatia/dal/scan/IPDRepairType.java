package obvatia.dal.scan;

import obvatia.bl.scan.RepairType;
import obvatia.dal.IPersistenceDelegate;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface IPDRepairType extends IPersistenceDelegate<RepairType> {

	/**
	 * Reads a repair type from the row, starting at column idx; returns the next column.
	 */
	int readDataIntoObject(ResultSet rs, RepairType repairType, int idx) throws SQLException;
}
