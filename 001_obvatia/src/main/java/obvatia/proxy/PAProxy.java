package obvatia.proxy;

/**
 * Proxy of the application server for the Packing Assistant.
 */
public final class PAProxy extends WebProxyAppServer {

	private static PAProxy instance;

	private PAProxy() {
		super(MobileAppCode.PA);
	}

	public static synchronized PAProxy getInstance() {
		// Synchronized, so concurrent first calls make only one instance.
		if (instance == null) {
			instance = new PAProxy();
		}
		return instance;
	}
}
