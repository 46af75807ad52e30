/*
 * Declares persistence for RaggedItem records plus three look-ups that each take a ragged item ID
 * and return a long for its finishing method, product or size definition.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.RaggedItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ragged item.
 */
public interface IPDRaggedItem extends IPersistenceDelegate<RaggedItem> {

	public long getFinishingMethodForRagged(long raggedItemID) throws ServerArchipelException;

	public long getProduct(long raggedItemID) throws ServerArchipelException;

	public long getSizeDefinition(long raggedItemID) throws ServerArchipelException;

}
