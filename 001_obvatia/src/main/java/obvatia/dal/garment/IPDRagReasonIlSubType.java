/*
 * Adds one combined write operation for RagReasonIlSubType rows under a rag reason.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.RagReasonIlSubType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for RagReasonIlSubType rows.
 */
public interface IPDRagReasonIlSubType extends IPersistenceDelegate<RagReasonIlSubType> {

	/**
	 * A single entry point covers create, update and delete, so the choice among them is made by
	 * the implementation from the passed object and parent ID.
	 */
	void createUpdateDelete(long ragReasonId, RagReasonIlSubType ragreasonIlSubType) throws ServerArchipelException;

}
