/*
 * A persistent record tying a LicenseInfo to an ApplicationServer, with the time of activation and
 * a sequence number; it has plain getters and setters and no constructor taking an id.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * The activation of a licence on an application server (table LICENSEINFOEVENT), numbered per server.
 */
public class LicenseInfoEvent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Time the licence became active.
	 */
	private Timestamp activationTimestamp;
	private ApplicationServer applicationServer;
	private LicenseInfo licenseInfo;
	/**
	 * Numbers the activations of one server, per the class comment; nothing here assigns or checks
	 * it, so whoever creates the event must set it.
	 */
	private long sequenceNumber;

	public LicenseInfoEvent() {
	}

	public Timestamp getActivationTimestamp() {
		return activationTimestamp;
	}

	public void setActivationTimestamp(Timestamp activationTimestamp) {
		this.activationTimestamp = activationTimestamp;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public LicenseInfo getLicenseInfo() {
		return licenseInfo;
	}

	public void setLicenseInfo(LicenseInfo licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
