package obvatia.bl;

import java.io.Serializable;
import java.util.Objects;

/**
 * A version: major.minor.micro, an optional patch ("p1"...) and the source revision (hash) it
 * was built from.
 */
public class VersionDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int major;
	private int minor;
	private int micro;
	private String patchNo;
	private String hash;

	public VersionDto() {
	}

	public VersionDto(int major, int minor, int micro, String patchNo, String hash) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.patchNo = patchNo;
		this.hash = hash;
	}

	/** Parses "major.minor.micro[ patch]" (e.g. "5.2.3" or "5.2.3 p1"). */
	public static VersionDto parse(String text, String hash) {
		// Whitespace separates the version from the patch, and words after the second are dropped.
		// A missing minor or micro reads as 0, so "5" is 5.0.0. A non-numeric or empty number
		// throws NumberFormatException.
		String[] parts = text.trim().split("\\s+");
		String[] n = parts[0].split("\\.");
		return new VersionDto(Integer.parseInt(n[0]), n.length > 1 ? Integer.parseInt(n[1]) : 0,
				n.length > 2 ? Integer.parseInt(n[2]) : 0, parts.length > 1 ? parts[1] : null, hash);
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getMicro() {
		return micro;
	}

	public void setMicro(int micro) {
		this.micro = micro;
	}

	public String getPatchNo() {
		return patchNo;
	}

	public void setPatchNo(String patchNo) {
		this.patchNo = patchNo;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public boolean isPatched() {
		return patchNo != null && !patchNo.isEmpty();
	}

	/** "MM.mm.ccc", the form the database scripts are named by, so that versions compare as text. */
	public String getVersionForDBScripts() {
		// For example, 5.2.3 gives "05.02.003".
		return String.format("%02d.%02d.%03d", major, minor, micro);
	}

	public boolean equalVersionMajorMinorMicro(VersionDto other) {
		return other != null && major == other.major && minor == other.minor && micro == other.micro;
	}

	/** Versions work together when their major, minor and micro numbers are the same. */
	public boolean isVersionCompatibleTo(VersionDto other) {
		// The patch and hash are ignored.
		return equalVersionMajorMinorMicro(other);
	}

	/** Compares major, minor and micro. */
	public int compareTo(VersionDto other) {
		// Patch and hash are ignored, so compareTo can return 0 while equals is false.
		return getVersionForDBScripts().compareTo(other.getVersionForDBScripts());
	}

	/** The version text, with the patch and with the revision as asked. */
	public String toString(boolean withPatch, boolean withHash) {
		return major + "." + minor + "." + micro + (withPatch && isPatched() ? " " + patchNo : "")
				+ (withHash && hash != null && !hash.isEmpty() ? " (" + hash + ")" : "");
	}

	/** The version text, with the revision shortened to its first seven characters when asked. */
	public String toString(boolean withPatch, boolean withHash, boolean shortHash) {
		String text = toString(withPatch, false);
		if (withHash && hash != null && !hash.isEmpty()) {
			// With shortHash, hash "abcdef0123" is shown as "(abcdef0)".
			text += " (" + (shortHash && hash.length() > 7 ? hash.substring(0, 7) : hash) + ")";
		}
		return text;
	}

	@Override
	public String toString() {
		return toString(true, true);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VersionDto)) {
			return false;
		}
		VersionDto v = (VersionDto) o;
		// Unlike isVersionCompatibleTo, equality also needs the same patch and hash.
		return equalVersionMajorMinorMicro(v) && Objects.equals(patchNo, v.patchNo) && Objects.equals(hash, v.hash);
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, micro, patchNo, hash);
	}
}
