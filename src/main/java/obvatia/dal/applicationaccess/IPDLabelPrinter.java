/*
 * Declares the label printer operations added to IPersistenceDelegate: a list of printers for one
 * plant, a yes/no check driven by SelectionCriteria, and a load that fills in printer data for a
 * WorkstationPrinter.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDLabelPrinter extends IPersistenceDelegate<LabelPrinter> {

	ArrayList getAllLabelPrintersForPlant(Transaction trans, long plantID) throws ServerArchipelException;

	boolean isAnyLabelPrinterDefined(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Unlike the other two methods, this takes no Transaction and returns nothing, so any result
	 * can only land in the object passed in.
	 */
	void load(WorkstationPrinter workstationPrinter) throws ServerArchipelException;

}
