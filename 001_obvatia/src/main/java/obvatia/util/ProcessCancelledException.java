package obvatia.util;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown when the user cancelled a long process through its progress listener.
 */
public class ProcessCancelledException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ProcessCancelledException(String message) {
		super(message);
	}
}
