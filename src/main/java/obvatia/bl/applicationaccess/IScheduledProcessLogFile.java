/*
 * Contract for a log that takes message lines, each with or without an int priority and with or
 * without a trailing newline, reports its file name, and is finished by end().
 */
package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

public interface IScheduledProcessLogFile {

	void addMessageLine(String message) throws ServerArchipelException;

	void addMessageLine(String message, int priority) throws ServerArchipelException;

	void addMessageLinePlusNewLine(String message) throws ServerArchipelException;

	void addMessageLinePlusNewLine(String message, int priority) throws ServerArchipelException;

	String getLogFileName();

	void end();
}
