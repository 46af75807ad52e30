package obvatia.callback;

/**
 * Access to the progress of the server's running processes by their identifier.
 */
public interface ICallbackManager {

	/** The progress of the running process, or null. */
	CallbackObject getCallbackObject(String identifier);

	/** Asks the process to stop; returns false when it is not running. */
	boolean cancel(String identifier);
}
