package obvatia.proxy;

/**
 * Outside services that open mobile sessions on the server.
 */
public enum MobileServices {
	/**
	 * getCode returns the same text as the constant's name.
	 */
	FIREBASE("FIREBASE");

	private final String code;

	MobileServices(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
