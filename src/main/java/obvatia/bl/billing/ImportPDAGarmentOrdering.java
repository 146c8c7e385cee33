/*
 * Keeps every logged line in memory and mirrors it to log4j, at INFO for level 5 and up and DEBUG
 * below.
 */
package obvatia.bl.billing;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ImportPDAGarmentOrdering {

	private static final Logger logger = Logger.getLogger(ImportPDAGarmentOrdering.class);

	private final ArrayList<String> logLines = new ArrayList<String>();

	public void writeInLog(String line, int level) {
		logLines.add(line);
		logger.log(level >= 5 ? Level.INFO : Level.DEBUG, line);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getLogLines() {
		return logLines;
	}
}
