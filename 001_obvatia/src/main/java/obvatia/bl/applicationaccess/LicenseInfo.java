/*
 * A persistent licence record: the licence file's raw bytes, its filename, a remark and the time
 * it was created.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * A licence file stored in the database (table LICENSEINFO).
 */
public class LicenseInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The getter and setter pass this array itself, not a copy, so later changes to it by a caller
	 * show through.
	 */
	private byte[] license;
	private String licenseFilename;
	private String remark;
	/**
	 * LicenseComparator compares this as text, with a null time read as "null".
	 */
	private Timestamp creationTimestamp;

	public LicenseInfo() {
	}

	public LicenseInfo(long id) {
		setID(id);
	}

	public byte[] getLicense() {
		return license;
	}

	public void setLicense(byte[] license) {
		this.license = license;
	}

	public String getLicenseFilename() {
		return licenseFilename;
	}

	public void setLicenseFilename(String licenseFilename) {
		this.licenseFilename = licenseFilename;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
}
