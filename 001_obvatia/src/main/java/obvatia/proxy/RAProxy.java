package obvatia.proxy;

/**
 * Proxy of the application server for the Route Assistant.
 */
public final class RAProxy extends WebProxyAppServer {

	private static RAProxy instance;

	private RAProxy() {
		super(MobileAppCode.RA);
	}

	public static synchronized RAProxy getInstance() {
		// Synchronized, so concurrent first calls make only one instance.
		if (instance == null) {
			instance = new RAProxy();
		}
		return instance;
	}
}
