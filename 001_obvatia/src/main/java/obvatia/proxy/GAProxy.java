package obvatia.proxy;

/**
 * Proxy of the application server for the Garment Assistant.
 */
public final class GAProxy extends WebProxyAppServer {

	private static GAProxy instance;

	private GAProxy() {
		super(MobileAppCode.GA);
	}

	/**
	 * Synchronized, so concurrent first calls make only one instance.
	 */
	public static synchronized GAProxy getInstance() {
		if (instance == null) {
			instance = new GAProxy();
		}
		return instance;
	}
}
