package obvatia.proxy;

import java.io.Serializable;

/**
 * Outcome of a {@link RemoteInvocation}: the returned value, or the exception the target method
 * threw.
 */
public class RemoteInvocationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object value;
	private Throwable exception;

	/**
	 * The value may be null; hasException tells a null result from a failure.
	 */
	public RemoteInvocationResult(Object value) {
		this.value = value;
	}

	public RemoteInvocationResult(Throwable exception) {
		this.exception = exception;
	}

	public Object getValue() {
		return value;
	}

	public Throwable getException() {
		return exception;
	}

	public boolean hasException() {
		return exception != null;
	}

	/**
	 * Returns the value, or throws the exception of the call on the caller's side.
	 */
	public Object recreate() throws Throwable {
		if (exception != null) {
			// Thrown as it is, with the stack trace from where it was raised.
			throw exception;
		}
		return value;
	}
}
