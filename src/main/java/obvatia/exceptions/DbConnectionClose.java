/*
 * A ServerArchipelException subtype without fields. Its three constructors forward nothing, a
 * message, or a message with its original message.
 */
package obvatia.exceptions;

public class DbConnectionClose extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DbConnectionClose() {
		super();
	}

	public DbConnectionClose(String message) {
		super(message);
	}

	public DbConnectionClose(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
