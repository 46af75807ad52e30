package obvatia.bl.session;

/**
 * Kind of a server session: a full-task or single-task desktop user, or a transparent
 * (mobile, web, REST) session that does not take a licence seat.
 */
public enum SessionType {
	/**
	 * A new Session starts as FULL_TASK until setType changes it.
	 */
	FULL_TASK, SINGLE_TASK, TRANSPARENT
}
