package obvatia.exceptions;

/**
 * What the exception handlers of the server and of the utilities share: the debug working mode
 * (system property {@code obvatia.debug=true}), in which processes log more detail.
 */
public abstract class ExceptionHandlerBase {

	public static boolean isDebugWorkingMode() {
		// Read on every call. Only "true", in any case, turns it on; unset means off.
		return Boolean.getBoolean("obvatia.debug");
	}
}
