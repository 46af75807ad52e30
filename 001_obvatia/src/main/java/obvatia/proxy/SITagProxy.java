package obvatia.proxy;

/**
 * Proxy of the application server for the serialized-item tag app.
 */
public final class SITagProxy extends WebProxyAppServer {

	private static SITagProxy instance;

	private SITagProxy() {
		super(MobileAppCode.SI);
	}

	public static synchronized SITagProxy getInstance() {
		// Synchronized, so concurrent first calls make only one instance.
		if (instance == null) {
			instance = new SITagProxy();
		}
		return instance;
	}
}
