/*
 * Stand-ins for the stand-alone stored procedures that plant processes run (ApplicationAccessService):
 * PROCESSDELQTYSPLANNEDDATA(plantId, plantProcessId, systemUserId) (process 126: delivered quantities
 * of the planned data), RECALCULATENORMSTOCKQTY and RECALCULATESTDDELIVERYQTY(plantId,
 * logJobPartId, systemUserId) (processes 127 and 128: norm stock and standard delivery quantities; the
 * caller creates the log job part for them), FILLSIZERATIO(plantId, plantProcessId or NULL) (process
 * 116), UPDATEDELIVERYVARIATIONSLLG(plantProcessId) (process 118), SP_ADDDVTOEXISTINGPN(plantId)
 * (process 122) and AUTOCOMPLETECLEANROOMCHARGES(plantProcessId, logJobPartId, systemUserId)
 * (process 123). No line of the code shows what they change or log, so each stand-in changes nothing.
 * H2 calls them through dbstubs/process_functions.sql.
 */
package obvatia.dal.oracle;

public final class ProcessProcedures {

	private ProcessProcedures() {
	}

	public static void processDelQtysPlannedData(Long plantID, Long plantProcessID, Long systemUserID) {
	}

	public static void recalculateNormStockQty(Long plantID, Long logJobPartID, Long systemUserID) {
	}

	public static void recalculateStdDeliveryQty(Long plantID, Long logJobPartID, Long systemUserID) {
	}

	public static void fillSizeRatio(Long plantID, Long plantProcessID) {
	}

	public static void updateDeliveryVariationsLLG(Long plantProcessID) {
	}

	public static void addDvToExistingPn(Long plantID) {
	}

	public static void autoCompleteCleanroomCharges(Long plantProcessID, Long logJobPartID, Long systemUserID) {
	}
}
