package obvatia.bl.applicationaccess;

/**
 * The status of a contact for each status of a service desk request.
 */
public enum ContactTeleservicesStatusMappingEnum {

	// the contact statuses: 1 new, 3 in progress, 4 completed, 6 closed
	OPEN("OPEN", 1), ASSIGNED("ASSIGNED", 1), IN_PROGRESS("IN PROGRESS", 3), WAITING("WAITING", 3), COMPLETED("COMPLETED", 4),
	CLOSED("CLOSED", 6), CANCELLED("CANCELLED", 6);

	private final String teleservicesStatus;
	private final int absContactStatus;

	ContactTeleservicesStatusMappingEnum(String teleservicesStatus, int absContactStatus) {
		this.teleservicesStatus = teleservicesStatus;
		this.absContactStatus = absContactStatus;
	}

	/** The contact status for the request's status code; an unknown code counts as open. */
	public static int getAbsContactStatus(String statusCode) {
		for (ContactTeleservicesStatusMappingEnum m : values()) {
			// The match is on the request's status text, not the constant's name, so "IN PROGRESS"
			// has a space. Case and surrounding blanks are ignored, so " waiting" gives 3.
			if (m.teleservicesStatus.equalsIgnoreCase(statusCode == null ? "" : statusCode.trim())) {
				return m.absContactStatus;
			}
		}
		// A null code and a code not listed above both end here, giving 1.
		return OPEN.absContactStatus;
	}
}
