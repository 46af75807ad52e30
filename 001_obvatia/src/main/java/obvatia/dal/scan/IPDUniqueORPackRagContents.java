package obvatia.dal.scan;

import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDUniqueORPackRagContents.
 */
public interface IPDUniqueORPackRagContents {

	// generated-members
	public void create(UniqueORPackRagContents uniqueORPackRagContents) throws ServerArchipelException;

}
