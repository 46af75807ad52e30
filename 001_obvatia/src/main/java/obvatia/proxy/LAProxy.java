package obvatia.proxy;

/**
 * Proxy of the application server for the Linen Assistant.
 */
public final class LAProxy extends WebProxyAppServer {

	private static LAProxy instance;

	private LAProxy() {
		super(MobileAppCode.LA);
	}

	public static synchronized LAProxy getInstance() {
		// Synchronized, so concurrent first calls make only one instance.
		if (instance == null) {
			instance = new LAProxy();
		}
		return instance;
	}
}
