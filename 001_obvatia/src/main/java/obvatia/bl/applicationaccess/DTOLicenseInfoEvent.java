/*
 * A value type for a licence activation whose identity is the pair of licence ID and sequence
 * number, so it can serve as a map key or set member.
 */
package obvatia.bl.applicationaccess;

/**
 * Identifies a licence activation: the licence and its sequence number on the server.
 */
public class DTOLicenseInfoEvent implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long licenseInfoID;
	private long sequenceNumber;

	public DTOLicenseInfoEvent() {
	}

	public DTOLicenseInfoEvent(long licenseInfoID, long sequenceNumber) {
		this.licenseInfoID = licenseInfoID;
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DTOLicenseInfoEvent && ((DTOLicenseInfoEvent) o).licenseInfoID == licenseInfoID
				&& ((DTOLicenseInfoEvent) o).sequenceNumber == sequenceNumber;
	}

	/**
	 * Mixes both numbers, so events that differ in either one usually hash apart; the setters
	 * change both fields, so an event must not be changed while it sits in a hash set or map.
	 */
	@Override
	public int hashCode() {
		return Long.hashCode(licenseInfoID) * 31 + Long.hashCode(sequenceNumber);
	}

	public long getLicenseInfoID() {
		return licenseInfoID;
	}

	public void setLicenseInfoID(long licenseInfoID) {
		this.licenseInfoID = licenseInfoID;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
