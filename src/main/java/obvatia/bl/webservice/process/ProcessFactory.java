package obvatia.bl.webservice.process;

/**
 * Creates the process of a web service function (the function code of the request header).
 */
public class ProcessFactory {

	private static ProcessFactory instance;

	private ProcessFactory() {
	}

	public static synchronized ProcessFactory getInstance() {
		if (instance == null) {
			instance = new ProcessFactory();
		}
		return instance;
	}

	/**
	 * @return a new process for the function, or null for an unknown function
	 */
	public WebServiceProcess createProcess(String function) {
		if (function == null) {
			return null;
		}
		switch (function) {
		case "CUSTOMER":
			return new ProcessCustomer();
		case "DEPARTMENT":
			return new ProcessDepartment();
		case "DISTRIBUTIONPOINT":
			return new ProcessDistributionPoint();
		case "CHECKUSER":
			return new ProcessCheckUser();
		case "PRODUCTSSOILCOUNT":
			return new ProcessProductsSoilCount();
		case "TRANSFERSOIL":
			return new ProcessTransferSoil();
		default:
			return null;
		}
	}
}
