/*
 * Holds one process-wide debug flag that is false until set. It is volatile, so a change made by
 * one thread is seen by other threads on their next read.
 */
package obvatia.exceptions;

public class ExceptionHandlerBase {

	private static volatile boolean debugWorkingMode = false;

	public static boolean isDebugWorkingMode() {
		return debugWorkingMode;
	}

	public static void setDebugWorkingMode(boolean debugWorkingMode) {
		ExceptionHandlerBase.debugWorkingMode = debugWorkingMode;
	}
}
