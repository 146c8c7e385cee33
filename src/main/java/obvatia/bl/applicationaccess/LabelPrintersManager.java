/*
 * Turns a label queue record into one separator-delimited text line, sends it to a per-printer
 * device and records the outcome. printLabelOnServer picks the line builder from the label type.
 * print then gets or opens the device for the printer id, sends the line and always calls
 * actionsAfterPrintLabelDirectly, which marks the record processed only on success; the caller's
 * transaction is committed only when asked. openDevices is the shared state: every access to it is
 * synchronized, devices are added on first use, and only closeThreads closes and drops them.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;

import org.apache.log4j.Logger;

/**
 * Builds the print line of a label queue record and prints it on the server through the label
 * printer device. One manager is kept per session; every printer it has opened is kept until
 * closeThreads.
 *
 * The line is "field|field|...": label type, layout code, quantity, station, then the fields of
 * the labelled object.
 */
public class LabelPrintersManager {

	private static final Logger log = Logger.getLogger(LabelPrintersManager.class);
	private static final char SEP = '|';

	private final Session session;
	/**
	 * Holds at most one device per printer id, as long as it is only filled through getDevice.
	 */
	private final ArrayList<LabelPrinterDevice> openDevices = new ArrayList<LabelPrinterDevice>();

	/**
	 * Both data-access fields are filled by DependencyInjector in the constructor and are read
	 * only when a printed record is set to processed.
	 */
	private IPDPrintQueue pdPrintQueue;
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;

	public LabelPrintersManager(Session session) {
		this.session = session;
		DependencyInjector.injectDependencies(this);
	}

	private static String text(Object o) {
		// Null becomes an empty field and any separator inside a value becomes a space, so a value
		// cannot add fields: "A|B" is written as "A B".
		return o == null ? "" : String.valueOf(o).replace(SEP, ' ');
	}

	private static StringBuffer head(int labelType, String layoutCode, int quantity, String station) {
		StringBuffer sb = new StringBuffer();
		// Example: label type 3, layout "L1", quantity 2 and station "S" give "3|L1|2|S"; a null
		// layout code gives "3||2|S".
		sb.append(labelType).append(SEP).append(text(layoutCode)).append(SEP).append(quantity).append(SEP).append(text(station));
		return sb;
	}

	public StringBuffer getLineToPrintLabel(Transaction trans, PrintQueue printQueue, LabelPrinter labelPrinter)
			throws ServerArchipelException {
		// Each missing related object still appends its separator with an empty value, so the line
		// always has 11 fields: the 4 head fields, then item id, customer, wearer, product, size,
		// issue date and sequence number.
		StringBuffer sb = head(printQueue.getLabelType(),
				printQueue.getLabelLayout() == null ? null : printQueue.getLabelLayout().getCode(),
				printQueue.getQuantity(), printQueue.getStationNumber());
		sb.append(SEP).append(printQueue.getUniqueItem() == null ? "" : text(printQueue.getUniqueItem().getPrimaryID()));
		// Customer number and name share one field, joined by a space.
		sb.append(SEP).append(printQueue.getCustomer() == null ? "" : printQueue.getCustomer().getNumber() + " " + text(printQueue.getCustomer().getName()));
		// Empty when either the employment or its wearer is missing.
		sb.append(SEP).append(printQueue.getWearerEmployment() == null || printQueue.getWearerEmployment().getWearer() == null ? ""
				: text(printQueue.getWearerEmployment().getWearer().getFullName()));
		sb.append(SEP).append(printQueue.getProduct() == null ? "" : text(printQueue.getProduct().getCode()));
		sb.append(SEP).append(printQueue.getSizeDefinition() == null ? "" : text(printQueue.getSizeDefinition().getCode()));
		sb.append(SEP).append(printQueue.getIssueDate() == null ? "" : text(printQueue.getIssueDate()));
		sb.append(SEP).append(printQueue.getGarmentSequenceNumber());
		return sb;
	}

	public StringBuffer getLineToPrintLabelORS(Transaction trans, PrintQueue printQueue, LabelPrinter labelPrinter)
			throws ServerArchipelException {
		// This variant always has 8 fields: the 4 head fields, then item id, product code,
		// sterilization run id and creation date.
		StringBuffer sb = head(printQueue.getLabelType(),
				printQueue.getLabelLayout() == null ? null : printQueue.getLabelLayout().getCode(),
				printQueue.getQuantity(), printQueue.getStationNumber());
		sb.append(SEP).append(printQueue.getUniqueItem() == null ? "" : text(printQueue.getUniqueItem().getPrimaryID()));
		sb.append(SEP).append(printQueue.getProduct() == null ? "" : text(printQueue.getProduct().getCode()));
		sb.append(SEP).append(printQueue.getSterilizationRun() == null ? "" : printQueue.getSterilizationRun().getID());
		sb.append(SEP).append(printQueue.getCreationDate() == null ? "" : text(printQueue.getCreationDate()));
		return sb;
	}

	public StringBuffer getLineToPrintLabel(Transaction trans, PrintQueueResidentialItem printQueue, LabelPrinter labelPrinter)
			throws ServerArchipelException {
		// Residential records give no label type or layout here, so the head is type 0 with an
		// empty layout field; quantity 1 at station "S" starts the line as "0||1|S".
		StringBuffer sb = head(0, null, printQueue.getQuantity(), printQueue.getStationNumber());
		sb.append(SEP).append(printQueue.getUniqueResidentialItem() == null ? "" : text(printQueue.getUniqueResidentialItem().getPrimaryid()));
		sb.append(SEP).append(printQueue.getClient() == null ? "" : printQueue.getClient().getClientNumber() + " " + text(printQueue.getClient().getName()));
		// Preprinted is written as Y or N.
		sb.append(SEP).append(printQueue.isPreprinted() ? "Y" : "N");
		sb.append(SEP).append(printQueue.getPatching());
		return sb;
	}

	private LabelPrinterDevice getDevice(LabelPrinter labelPrinter) {
		// Synchronized so two threads printing to the same printer cannot both miss the search and
		// add two devices for one id.
		synchronized (openDevices) {
			// Linear search by printer id; a new device is created and kept only when none
			// matches.
			for (LabelPrinterDevice d : openDevices) {
				if (d.getLabelPrinterID() == labelPrinter.getID()) {
					return d;
				}
			}
			LabelPrinterDevice d = new LabelPrinterDevice(labelPrinter);
			openDevices.add(d);
			return d;
		}
	}

	private void print(Transaction trans, IPrintQueue printQueue, StringBuffer line, LabelPrinter labelPrinter, boolean commitTransaction)
			throws ServerArchipelException {
		boolean printedOK = false;
		try {
			// Any exception from getting the device or from printing leaves printedOK false.
			getDevice(labelPrinter).print(line.toString());
			printedOK = true;
		} catch (Exception ex) {
			// Logged and swallowed, so a failed print does not throw to the caller.
			ExceptionHandlerServer.handleWithLogOnly(ex, "Label printer " + labelPrinter.getCode() + ": label not printed");
		}
		// Runs on both outcomes, so a failed record is logged and left unprocessed.
		actionsAfterPrintLabelDirectly(trans, printQueue, printedOK);
		// Commits even after a failed print; with false the caller owns the commit.
		if (commitTransaction) {
			trans.commit();
		}
	}

	public void printLabelOnServer(Transaction trans, PrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction)
			throws ServerArchipelException {
		StringBuffer line;
		int labelType = printQueue.getLabelType();
		// Types 6, 7, 9 and 10 use the shorter line from getLineToPrintLabelORS; every other type
		// uses the standard line.
		if (labelType == 6 || labelType == 7 || labelType == 9 || labelType == 10) {
			line = getLineToPrintLabelORS(trans, printQueue, labelPrinter);
		} else {
			line = getLineToPrintLabel(trans, printQueue, labelPrinter);
		}
		print(trans, printQueue, line, labelPrinter, commitTransaction);
	}

	public void printLabelOnServer(Transaction trans, PrintQueueResidentialItem printQueue, LabelPrinter labelPrinter,
			boolean commitTransaction) throws ServerArchipelException {
		print(trans, printQueue, getLineToPrintLabel(trans, printQueue, labelPrinter), labelPrinter, commitTransaction);
	}

	/**
	 * A printed record is set to processed. A record that could not be printed keeps its state and
	 * is logged, so it stays in the queue for the next try.
	 */
	public void actionsAfterPrintLabelDirectly(Transaction trans, IPrintQueue printQueue, boolean printedOK)
			throws ServerArchipelException {
		// The IPrintQueue must also be a PersistentObject, or this cast throws ClassCastException.
		long id = ((PersistentObject) printQueue).getID();
		if (!printedOK) {
			log.warn("Label queue record " + id + " was not printed (session " + (session == null ? "" : session.getSessionUUID()) + ")");
			return;
		}
		// An IPrintQueue of any other type passes through with no change at all.
		if (printQueue instanceof PrintQueue) {
			((PrintQueue) printQueue).setProcessed(true);
			// An id of 0 or below only sets the in-memory flag; a positive id is also written as
			// processed through the data-access object in the caller's transaction.
			if (id > 0) {
				pdPrintQueue.setPrintQueueToProcessed(trans, id);
			}
		} else if (printQueue instanceof PrintQueueResidentialItem) {
			((PrintQueueResidentialItem) printQueue).setProcessed(true);
			if (id > 0) {
				pdPrintQueueResidentialItem.setPrintQueueToProcessed(trans, id);
			}
		}
	}

	public void closeThreads() {
		synchronized (openDevices) {
			for (LabelPrinterDevice d : openDevices) {
				d.close();
			}
			// Cleared after closing, so the next print to any printer opens a new device.
			openDevices.clear();
		}
	}
}
