/*
 * Declares the contents of a mat carry unit on top of IPersistenceDelegate typed to
 * MatCarryUnitContents. The methods are keyed by unit id, unique-item id or id code.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;

import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of mat carry unit contents.
 */
public interface IPDMatCarryUnitContents extends IPersistenceDelegate<MatCarryUnitContents> {

	/**
	 * Takes a boxed Long unit id and answers with a boolean.
	 */
	public boolean existsContentsForMatCarryUnit(Long matCarryUnitID) throws ServerArchipelException;

	/**
	 * Returns the linked UniqueItem objects rather than content records.
	 */
	public ArrayList<UniqueItem> getAllUniqueItemsLinked(long matCarryUnitID) throws ServerArchipelException;

	/**
	 * Looks up by a boxed Long unique-item id.
	 */
	public MatCarryUnitContents getMatCarryUnitContentsForUniqueItemID(Long uniqueItemID) throws ServerArchipelException;

	/**
	 * Takes just the unique-item id, without a unit id.
	 */
	public void removeMatFromExistingMatCarryUnit(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Removal scoped to one unit, identified here by a primitive long.
	 */
	public void removeMatFromMatCarryUnit(long matCarryUnitID, Long uniqueItemID) throws ServerArchipelException;

	/**
	 * Identifies the item by a String id code rather than a numeric id.
	 */
	public void removeMatFromMatCarryUnitByIDCode(Long matCarryUnitID, String idCode) throws ServerArchipelException;

}
