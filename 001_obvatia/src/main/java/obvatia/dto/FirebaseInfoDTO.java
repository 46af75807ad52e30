package obvatia.dto;

import java.io.Serializable;

/**
 * Login info of the Firebase messaging service: its session UUID.
 */
public class FirebaseInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. Nothing here checks its format.
	 */
	private String sessionUUID;

	public String getSessionUUID() {
		return sessionUUID;
	}

	public void setSessionUUID(String sessionUUID) {
		this.sessionUUID = sessionUUID;
	}
}
