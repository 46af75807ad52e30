/*
 * Persistent web service log entry made of four plain strings: code, message, reference and log
 * type.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Web service log.
 */
public class WebServiceLog extends PersistentObject {

	private String code;
	private String message;
	private String reference;
	/**
	 * No field is checked, so any string, including null, is stored as given; logType has no fixed
	 * set of values in this class.
	 */
	private String logType;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
