/*
 * Stand-in for the PL/SQL package PACK_FILLWEIGHTDELIVERYHIST. FILLWEIGHTBASEDDELIVERYHISTORY(plantId,
 * plantProcessId, number, systemUserId) fills the weight based delivery history, run by plant process
 * 129 (ApplicationAccessService, the third parameter NULL). No line of the code shows that history's
 * table or what it holds, so the stand-in changes nothing. H2 calls it through
 * dbstubs/process_functions.sql.
 */
package obvatia.dal.oracle;

public final class FillWeightDeliveryHistFunctions {

	private FillWeightDeliveryHistFunctions() {
	}

	public static void fillWeightBasedDeliveryHistory(Long plantID, Long plantProcessID, Long number, Long systemUserID) {
	}
}
