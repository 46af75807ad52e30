/*
 * Holds a wearer's login and notification settings: a PIN, phone number, failed login count, lock
 * start time, welcome status and inactive date, plus five boolean flags named after garment events
 * and e-mail notification. It carries values only. Counting failed logins, starting or ending a
 * lock and checking the PIN are left to the code that uses it.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * MUAWearerProfile business object.
 */
public class MUAWearerProfile extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public MUAWearerProfile() {
	}

	public MUAWearerProfile(long id) {
		super(id);
	}

	/**
	 * No method here changes it on a login. Callers raise and reset it, and it starts at 0.
	 */
	private int failedLoginCount;
	private Date inactiveDate;
	private String phoneNumber;
	private String pin;
	/**
	 * A Timestamp, so it keeps the time of day, unlike inactiveDate, which is a java.sql.Date.
	 */
	private Timestamp startLockTime;
	/**
	 * A bare int with no constants in this class.
	 */
	private int welcomeStatus;
	/**
	 * Each of these flags is false on a new object until set.
	 */
	private boolean garmentsReplacement;
	private boolean newGarmentsDelayed;
	private boolean newGarmentsDelivered;
	private boolean repairCompleted;
	private boolean sendNotificationToEmail;

	public int getFailedLoginCount() {
		return failedLoginCount;
	}

	public void setFailedLoginCount(int failedLoginCount) {
		this.failedLoginCount = failedLoginCount;
	}

	public Date getInactiveDate() {
		return inactiveDate;
	}

	public void setInactiveDate(Date inactiveDate) {
		this.inactiveDate = inactiveDate;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public Timestamp getStartLockTime() {
		return startLockTime;
	}

	public void setStartLockTime(Timestamp startLockTime) {
		this.startLockTime = startLockTime;
	}

	public int getWelcomeStatus() {
		return welcomeStatus;
	}

	public void setWelcomeStatus(int welcomeStatus) {
		this.welcomeStatus = welcomeStatus;
	}

	public boolean isGarmentsReplacement() {
		return garmentsReplacement;
	}

	public void setGarmentsReplacement(boolean garmentsReplacement) {
		this.garmentsReplacement = garmentsReplacement;
	}

	public boolean isNewGarmentsDelayed() {
		return newGarmentsDelayed;
	}

	public void setNewGarmentsDelayed(boolean newGarmentsDelayed) {
		this.newGarmentsDelayed = newGarmentsDelayed;
	}

	public boolean isNewGarmentsDelivered() {
		return newGarmentsDelivered;
	}

	public void setNewGarmentsDelivered(boolean newGarmentsDelivered) {
		this.newGarmentsDelivered = newGarmentsDelivered;
	}

	public boolean isRepairCompleted() {
		return repairCompleted;
	}

	public void setRepairCompleted(boolean repairCompleted) {
		this.repairCompleted = repairCompleted;
	}

	public boolean isSendNotificationToEmail() {
		return sendNotificationToEmail;
	}

	public void setSendNotificationToEmail(boolean sendNotificationToEmail) {
		this.sendNotificationToEmail = sendNotificationToEmail;
	}

}
