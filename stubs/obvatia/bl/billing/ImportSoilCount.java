// Stand-in for the import of soil count files delivered by outside counting systems. Their file
// format can't be had here: the import logs the run it stands for and reads no file.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ImportSoilCount {
	private static final Logger logger = Logger.getLogger(ImportSoilCount.class);

	private static ImportSoilCount instance;

	private Session session;

	private ImportSoilCount() {
	}

	public static synchronized ImportSoilCount getInstance(Session session) {
		if (instance == null) {
			instance = new ImportSoilCount();
		}
		instance.session = session;
		return instance;
	}

	public void importSoilCountFiles(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.warn("ImportSoilCount: soil count files import for plant " + plantProcess.getPlant().getCode() + ", process "
				+ plantProcess.getID() + (session != null && session.getCurrentBusinessUnit() != null
						? ", business unit " + session.getCurrentBusinessUnit().getCode() : "")
				+ ": no soil count file format is available here, nothing imported");
	}
}
