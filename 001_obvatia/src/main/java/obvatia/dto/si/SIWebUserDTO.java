package obvatia.dto.si;

import obvatia.dto.DTOMobileResponse;

/**
 * A web user logged in on the serialized-item tag app.
 */
public class SIWebUserDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * webUserID is 0 when unset, and name is null until set.
	 */
	private long webUserID;
	private String name;

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
