package obvatia.dal.scan;

import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique or pack rag contents.
 */
public interface IPDUniqueORPackRagContents {

	/**
	 * Nothing is returned; the object passed in is what gets written.
	 */
	public void create(UniqueORPackRagContents uniqueORPackRagContents) throws ServerArchipelException;

}
