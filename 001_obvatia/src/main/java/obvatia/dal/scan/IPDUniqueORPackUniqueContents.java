package obvatia.dal.scan;

import java.util.ArrayList;
import obvatia.bl.ors.UniqueORPackUniqueContents;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDUniqueORPackUniqueContents.
 */
public interface IPDUniqueORPackUniqueContents {

	// generated-members
	public void deleteUniqueORPackUniqueContents(long value) throws ServerArchipelException;

	public ArrayList<UniqueORPackUniqueContents> getUniqueORPackUniqueContentsForUniqueItem(long value) throws ServerArchipelException;

}
