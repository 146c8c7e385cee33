/*
 * Stand-in for the PL/SQL package PACK_SCRUTINY. SCRUTINYPROCESS(plantId, numbers, plantProcessId,
 * 3 numbers, systemUserId, number) is run by plant process 119 (ApplicationAccessService), which sets
 * only the plant, the process and the user and leaves the NUMBERS_ARRAY and the other numbers NULL. No
 * line of the code shows what it changes, so the stand-in changes nothing. H2 calls it through
 * dbstubs/process_functions.sql.
 */
package obvatia.dal.oracle;

public final class ScrutinyFunctions {

	private ScrutinyFunctions() {
	}

	public static void scrutinyProcess(Long plantID, Long[] numbers, Long plantProcessID, Long number4, Long number5,
			Long number6, Long systemUserID, Long number8) {
	}
}
