package obvatia.proxy;

/**
 * The mobile apps that log into the server, with the code they send.
 */
public enum MobileAppCode {
	/**
	 * getCode returns the same text as the constant's name.
	 */
	RA("RA"), LA("LA"), GA("GA"), SI("SI"), ID("ID"), PA("PA"), BPA("BPA"), TLA("TLA"), MUA("MUA");

	private final String code;

	MobileAppCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
