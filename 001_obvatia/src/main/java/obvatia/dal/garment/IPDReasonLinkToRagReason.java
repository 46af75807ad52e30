/*
 * Adds one combined write operation for ReasonLinkToRagReason rows under a reason code.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.ReasonLinkToRagReason;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for ReasonLinkToRagReason rows.
 */
public interface IPDReasonLinkToRagReason extends IPersistenceDelegate<ReasonLinkToRagReason> {

	/**
	 * Create, update and delete share this one call, so the implementation decides which of them
	 * applies from the passed link and the reason code ID.
	 */
	void createUpdateDelete(long reasonCodeId, ReasonLinkToRagReason reasonLinkToRagReason) throws ServerArchipelException;

}
