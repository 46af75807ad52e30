/*
 * Declares the persistence operations on the contents rows of a unique item: deleting them and
 * reading them back as a list for that item.
 */
package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.ors.UniqueORPackUniqueContents;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique or pack unique contents.
 */
public interface IPDUniqueORPackUniqueContents {

	public void deleteUniqueORPackUniqueContents(long uniqueItemID) throws ServerArchipelException;

	public ArrayList<UniqueORPackUniqueContents> getUniqueORPackUniqueContentsForUniqueItem(long uniqueItemID) throws ServerArchipelException;

}
