package obvatia.util;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import obvatia.exceptions.InvalidLicenseException;
import obvatia.license.LicInfo;

/**
 * Licence file helpers. The names of licence files are checked here for real. The licence
 * contents are encoded by the maker's licence tool, whose format is not part of this build:
 * this class cannot decode, encode or parse any licence, so every licence is refused
 * (an {@link InvalidLicenseException}), and the server runs as an unlicensed server.
 */
public final class LicenseUtils {

	/** License_<EnvironmentStage>_<EnvironmentName>_<YYYYMMDDhhmm>.<CustomerCode> */
	private static final Pattern FORMAT_2 = Pattern.compile("License_[^_.]+_[^_.]+_\\d{12}\\.[^.]+");
	/** License<YYYYMMDDhhmm>.<CustomerCode> */
	private static final Pattern FORMAT_1 = Pattern.compile("License\\d{12}\\.[^.]+");
	/** License.<CustomerCode> */
	private static final Pattern FORMAT_0 = Pattern.compile("License\\.[^.]+");

	private LicenseUtils() {
	}

	/** 2 for the current file name format, 1 for the old one with a timestamp, 0 without one, -1 for no licence name. */
	public static int getLicenseFileNameFormat(String fileName) {
		if (fileName == null) {
			return -1;
		}
		// "License.ABC" gives 0, "License123456789012.ABC" gives 1; stage and environment name may
		// hold no _ or dot, the customer code no dot.
		return FORMAT_2.matcher(fileName).matches() ? 2 : FORMAT_1.matcher(fileName).matches() ? 1
				: FORMAT_0.matcher(fileName).matches() ? 0 : -1;
	}

	/** Whether the file name is a licence file name. */
	public static boolean validate(String fileName) {
		// Formats 0 to 2 count as licence names.
		return getLicenseFileNameFormat(fileName) >= 0;
	}

	public static String decodeLicense(byte[] content, Logger log) throws InvalidLicenseException {
		// Always throws; the error is logged when a logger is given.
		throw refused(log);
	}

	public static byte[] encodeLicense(String license, Logger log) throws InvalidLicenseException {
		throw refused(log);
	}

	public static LicInfo parseLicenseData(String fileName, String license, String dialogs, int type, String databaseSettingsCode,
			boolean onlineLicense) throws InvalidLicenseException {
		// No logger here, so the refusal is not logged.
		throw refused(null);
	}

	public static LicInfo parseLicenseData(String fileName, String license, String dialogs, int type, String databaseSettingsCode,
			boolean onlineLicense, StringBuilder licenseToRemake) throws InvalidLicenseException {
		throw refused(null);
	}

	/**
	 * Returned, not thrown, so callers write "throw refused(...)" and the compiler sees the method
	 * end there.
	 */
	private static InvalidLicenseException refused(Logger log) {
		InvalidLicenseException e = new InvalidLicenseException("The licence cannot be read by this server.");
		if (log != null) {
			log.error(e.getMessage());
		}
		return e;
	}
}
