package obvatia.dto;

import java.io.Serializable;

/**
 * Base of the answers to the mobile apps: an error code, empty when the call succeeded.
 */
public class DTOMobileResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, which is not the same as an empty string.
	 */
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
