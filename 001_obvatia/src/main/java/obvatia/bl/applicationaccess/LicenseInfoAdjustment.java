package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * One difference between the current and a new licence: what it concerns, the old and the new value.
 */
public class LicenseInfoAdjustment implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String subject;
	private final String oldValue;
	private final String newValue;

	/**
	 * Either value may be null: a first licence has no old value. The fields are final, so an
	 * adjustment never changes once made.
	 */
	public LicenseInfoAdjustment(String subject, String oldValue, String newValue) {
		this.subject = subject;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getSubject() {
		return subject;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}
}
