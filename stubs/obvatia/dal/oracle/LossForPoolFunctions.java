/*
 * Stand-in for the PL/SQL package PACK_LOSSFORPOOL. LOSSFORPOOLPROCESS(plantProcessId) is the
 * database's processing of losses for pool items, run by plant process 104 (ApplicationAccessService,
 * which takes any result other than 0 as a failure). No line of the code shows what it changes, so the
 * stand-in changes nothing and answers 0. H2 calls it through dbstubs/process_functions.sql.
 */
package obvatia.dal.oracle;

public final class LossForPoolFunctions {

	private LossForPoolFunctions() {
	}

	public static int lossForPoolProcess(Long plantProcessID) {
		return 0;
	}
}
