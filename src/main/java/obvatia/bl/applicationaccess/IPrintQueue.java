/*
 * Gives print code a queue record's label printer and its print text buffer.
 */
package obvatia.bl.applicationaccess;

public interface IPrintQueue {

	LabelPrinter getLabelPrinter();

	StringBuffer getStringBufferToPrint();

	void setStringBufferToPrint(StringBuffer stringBufferToPrint);
}
