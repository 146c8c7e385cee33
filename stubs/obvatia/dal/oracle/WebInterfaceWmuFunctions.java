/*
 * Stand-in for the PL/SQL package PACK_WEBINTERFACE_WMU, the database side of the WMU web sales
 * interface (an outside system). IMPORT(plantProcessId) and EXPORT(plantProcessId) are run by plant
 * processes 92 and 93 (ApplicationAccessService, which takes any result other than 0 as a failure).
 * No line of the code shows what they exchange, so the stand-in changes nothing and answers 0. H2
 * calls it through dbstubs/process_functions.sql.
 */
package obvatia.dal.oracle;

public final class WebInterfaceWmuFunctions {

	private WebInterfaceWmuFunctions() {
	}

	public static int importWebSales(Long plantProcessID) {
		return 0;
	}

	public static int exportWebSales(Long plantProcessID) {
		return 0;
	}
}
