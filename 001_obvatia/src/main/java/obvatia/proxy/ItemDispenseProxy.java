package obvatia.proxy;

/**
 * Proxy of the application server for the Item Dispense app.
 */
public final class ItemDispenseProxy extends WebProxyAppServer {

	private static ItemDispenseProxy instance;

	private ItemDispenseProxy() {
		super(MobileAppCode.ID);
	}

	public static synchronized ItemDispenseProxy getInstance() {
		// Synchronized, so concurrent first calls make only one instance.
		if (instance == null) {
			instance = new ItemDispenseProxy();
		}
		return instance;
	}
}
