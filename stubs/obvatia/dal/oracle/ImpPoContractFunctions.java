/*
 * Stand-in for the PL/SQL package PACK_IMP_POCONTRACT. IMP_ALL() imports purchase order contracts,
 * run by plant process 125 (ApplicationAccessService). No line of the code shows where they come
 * from or what it writes, so the stand-in changes nothing. H2 calls it through
 * dbstubs/process_functions.sql.
 */
package obvatia.dal.oracle;

public final class ImpPoContractFunctions {

	private ImpPoContractFunctions() {
	}

	public static void impAll() {
	}
}
