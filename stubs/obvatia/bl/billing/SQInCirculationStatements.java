// Stand-in for the prepared status-quo queries (items, materials and sets in circulation) that the
// invoice calculation reads when it invoices rent in advance. The calculation stand-in prices no
// rent, so a preparation only logs the selection it stands for (business unit, status-quo type,
// invoice line subtypes, reference and advance flags) and runs no query.
package obvatia.bl.billing;

import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SQInCirculationStatements {
	private static final Logger logger = Logger.getLogger(SQInCirculationStatements.class);

	private final String circulationType;

	public SQInCirculationStatements(String circulationType) {
		this.circulationType = circulationType;
	}

	public void prepareStatementsForInvInAdvance(Transaction trans, long businessUnitID, int sqType, ArrayList subTypes)
			throws ServerArchipelException {
		prepareStatementsForInvInAdvance(trans, businessUnitID, sqType, subTypes, false, false);
	}

	public void prepareStatementsForInvInAdvance(Transaction trans, long businessUnitID, int sqType, ArrayList subTypes,
			boolean reference, boolean inAdvance) throws ServerArchipelException {
		if (logger.isDebugEnabled()) {
			logger.debug(circulationType + " in circulation: business unit " + (businessUnitID == -1 ? "all" : String.valueOf(businessUnitID))
					+ ", type " + sqType + ", subtypes " + (subTypes != null ? subTypes : "all") + (reference ? ", reference" : "")
					+ (inAdvance ? ", in advance" : ""));
		}
	}

	public void closeStatementsForInvInAdvance() throws ServerArchipelException {
	}
}
