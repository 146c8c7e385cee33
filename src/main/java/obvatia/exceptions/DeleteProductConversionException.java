/*
 * Carries an int type. The message is the class name, a space and the type, so type 2 gives
 * "DeleteProductConversionException 2".
 */
package obvatia.exceptions;

public class DeleteProductConversionException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final int type;

	public DeleteProductConversionException(int type) {
		super("DeleteProductConversionException " + type);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
