package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;

/**
 * A locker that is created or changed already exists: the unique constraint on lockers failed.
 */
public class LockerAlreadyExistsException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public LockerAlreadyExistsException(UniqueConstrainedException cause) {
		super(cause.getMessage());
		initCause(cause);
	}
}
