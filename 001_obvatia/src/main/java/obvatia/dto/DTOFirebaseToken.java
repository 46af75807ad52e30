package obvatia.dto;

import java.io.Serializable;

/**
 * A device's Firebase token with the ID of the record it came from.
 */
public class DTOFirebaseToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private String token;

	public DTOFirebaseToken() {
	}

	/**
	 * Both fields are set together. The no-argument constructor leaves ID at 0 and token null.
	 */
	public DTOFirebaseToken(long ID, String token) {
		this.ID = ID;
		this.token = token;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
