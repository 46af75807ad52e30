package obvatia.bl.applicationaccess;

/**
 * The status of a contact for each status of a service desk request.
 */
public enum ContactTeleservicesStatusMappingEnum {

	OPEN("OPEN", 1), ASSIGNED("ASSIGNED", 1), IN_PROGRESS("IN PROGRESS", 2), WAITING("WAITING", 2), COMPLETED("COMPLETED", 3),
	CLOSED("CLOSED", 4), CANCELLED("CANCELLED", 4);

	private final String teleservicesStatus;
	private final int absContactStatus;

	ContactTeleservicesStatusMappingEnum(String teleservicesStatus, int absContactStatus) {
		this.teleservicesStatus = teleservicesStatus;
		this.absContactStatus = absContactStatus;
	}

	/** The contact status for the request's status code; an unknown code counts as open. */
	public static int getAbsContactStatus(String statusCode) {
		for (ContactTeleservicesStatusMappingEnum m : values()) {
			if (m.teleservicesStatus.equalsIgnoreCase(statusCode == null ? "" : statusCode.trim())) {
				return m.absContactStatus;
			}
		}
		return OPEN.absContactStatus;
	}
}
