// Stand-in for the scheduled finance charge and statement run (processes 105, 106 and 114). The
// real run hands today's date to StatementGenerator (generateFinanceChargesOnTrans, and
// generateStatementsOnTrans for all customers of the session's business unit), but that class can't
// be built yet: a run logs what it stands for and writes no finance charge or statement.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.apache.log4j.Logger;

public class StatementGeneratorProcess {
	private static final Logger logger = Logger.getLogger(StatementGeneratorProcess.class);

	private final Session session;
	private final PlantProcess plantProcess;

	public StatementGeneratorProcess(Session session, PlantProcess plantProcess) {
		this.session = session;
		this.plantProcess = plantProcess;
	}

	public void generateFinanceCharges(Transaction trans) throws ServerArchipelException {
		logger.warn("StatementGeneratorProcess: finance charges with cut-off " + today() + " for " + where()
				+ ": the statement generator is not built here, nothing generated");
	}

	public void generatePrintAndExportStatements(Transaction trans) throws ServerArchipelException {
		logger.warn("StatementGeneratorProcess: statements with cut-off " + today() + " for " + where()
				+ ": the statement generator is not built here, nothing generated");
	}

	private String where() {
		return "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID()
				+ (session.getCurrentBusinessUnit() != null ? ", business unit " + session.getCurrentBusinessUnit().getCode() : "");
	}

	private Date today() {
		return new Date(plantProcess.getLastRun() != null ? plantProcess.getLastRun().getTime() : System.currentTimeMillis());
	}
}
