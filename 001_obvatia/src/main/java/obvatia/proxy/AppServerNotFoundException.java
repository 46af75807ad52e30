package obvatia.proxy;

/**
 * No application server answers at the configured naming host and port.
 */
public class AppServerNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is the naming or cast error of the lookup.
	 */
	public AppServerNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
