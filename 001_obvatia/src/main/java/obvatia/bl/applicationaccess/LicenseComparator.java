/*
 * Compares two stored licences and returns one LicenseInfoAdjustment, with old and new value, for
 * each differing field: filename, remark and creation time.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

/**
 * Lists what changes when a new licence replaces the current one, from what the database
 * keeps of both licences.
 */
@Service
public class LicenseComparator {

	public List<LicenseInfoAdjustment> compareLicenses(LicenseInfo current, LicenseInfo next) {
		List<LicenseInfoAdjustment> result = new ArrayList<>();
		// No new licence gives an empty list, never null.
		if (next == null) {
			return result;
		}
		// A first licence gives a single entry with no old value.
		if (current == null) {
			result.add(new LicenseInfoAdjustment("License", null, next.getLicenseFilename()));
			return result;
		}
		compare(result, "License file", current.getLicenseFilename(), next.getLicenseFilename());
		compare(result, "Remark", current.getRemark(), next.getRemark());
		// String.valueOf turns a null timestamp into "null", so two missing times count as equal.
		compare(result, "Created", String.valueOf(current.getCreationTimestamp()), String.valueOf(next.getCreationTimestamp()));
		return result;
	}

	private static void compare(List<LicenseInfoAdjustment> result, String subject, String oldValue, String newValue) {
		if (!Objects.equals(oldValue, newValue)) {
			result.add(new LicenseInfoAdjustment(subject, oldValue, newValue));
		}
	}
}
