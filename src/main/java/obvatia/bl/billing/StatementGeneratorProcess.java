package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The scheduled finance charge and statement run of a plant (processes 105, 106 and 114): hands
 * the day of the run to StatementGenerator as cut-off and statement date. Statements are made per
 * business unit of the plant, for all its customers; the generator's progress messages and the
 * numbers of the statements made go to the server log. Printing and exporting them is left to the
 * report server.
 */
public class StatementGeneratorProcess extends MethodObject {
	private static final Logger logger = Logger.getLogger(StatementGeneratorProcess.class);

	private final Session session;
	private final PlantProcess plantProcess;

	private IPDBusinessUnit pdBusinessUnit;

	private final ArrayList<Serializable> statementNumbers = new ArrayList<Serializable>();

	public StatementGeneratorProcess(Session session, PlantProcess plantProcess) {
		this.session = session;
		this.plantProcess = plantProcess;
	}

	public void generateFinanceCharges(Transaction trans) throws ServerArchipelException {
		new StatementGenerator(session).generateFinanceChargesOnTrans(trans, new ProxyCallbackProgressListener(new LogCallback()),
				getRunDate());
	}

	public void generatePrintAndExportStatements(Transaction trans) throws ServerArchipelException {
		Date runDate = getRunDate();
		BusinessUnit sessionBU = session.getCurrentBusinessUnit();
		ArrayList bus = pdBusinessUnit.getCollectionPerSystemUserAndPlant(trans, plantProcess.getPlant().getID());
		try {
			for (Iterator it = bus.iterator(); it.hasNext();) {
				BusinessUnit bu = (BusinessUnit) it.next();
				bu.setPlant(plantProcess.getPlant());
				session.setBusinessUnit(bu);
				new StatementGenerator(session).generateStatementsOnTrans(trans, new ProxyCallbackProgressListener(new LogCallback()),
						0, runDate, runDate, 0, 999999999999L, -1, false, null, null, -1, bu.getID());
			}
		} finally {
			session.setBusinessUnit(sessionBU);
		}
		logger.info("Process " + plantProcess.getID() + ": statements " + statementNumbers);
	}

	private static Date getRunDate() {
		return ABSUtil.getTruncSysdate();
	}

	private class LogCallback implements CallbackObject {
		public void startProcess() {
		}

		public void endProcess() {
		}

		public void setMessage(String message) {
			logger.info(message);
		}

		public void setErrorMessage(String message) {
			logger.error(message);
		}

		public void setWarningMessage(String message) {
			logger.warn(message);
		}

		public void setCancelledMessage(String message) {
			logger.warn(message);
		}

		public void setNoOfUnitsBar(int noOfUnits) {
		}

		public void setNoOfSubunitsBar(int noOfSubunits) {
		}

		public void incrementBar() {
		}

		public void incrementSubUnitsBar() {
		}

		public void addProcessedObject(Serializable processedObject) {
			statementNumbers.add(processedObject);
		}

		public boolean isCancelled() {
			return false;
		}
	}
}
