/*
 * Static entry points that pass exceptions on to ExceptionHandlerServer, either to be handled
 * fully or only logged with a message.
 */
package obvatia.util;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

public final class ExceptionHandler {

	private ExceptionHandler() {
	}

	public static void handle(Throwable ex) throws ServerArchipelException {
		ExceptionHandlerServer.handle(ex);
	}

	public static void handleWithLogOnly(Throwable ex, String message) {
		ExceptionHandlerServer.handleWithLogOnly(ex, message);
	}
}
