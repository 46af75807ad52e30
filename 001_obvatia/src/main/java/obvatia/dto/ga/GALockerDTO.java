package obvatia.dto.ga;

import java.io.Serializable;

/**
 * A locker of the customer's wearers, as sent to the Garment Assistant.
 */
public class GALockerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long lockerID;
	private String code;
	/**
	 * A plain int code with no named values here; it is also 0 when never set.
	 */
	private int status;

	public long getLockerID() {
		return lockerID;
	}

	public void setLockerID(long lockerID) {
		this.lockerID = lockerID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
