package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.RaggedItem;

/**
 * IPDRaggedItem.
 */
public interface IPDRaggedItem extends IPersistenceDelegate<RaggedItem> {

	// generated-members
}
