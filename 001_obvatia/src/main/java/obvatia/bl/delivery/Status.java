package obvatia.bl.delivery;

import obvatia.bl.PersistentObjectDesc;

/**
 * A status of a document or item (type "PN" packing notes, "UI" unique items, "WO" work orders...),
 * with its code and descriptions per language.
 */
public class Status extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String statusType;

	public Status() {
	}

	public Status(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	/** Whether this status has the given code. */
	public boolean equals(String statusCode) {
		return code != null && code.equals(statusCode);
	}

}
