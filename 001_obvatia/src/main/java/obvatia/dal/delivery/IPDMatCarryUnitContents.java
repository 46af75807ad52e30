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

	public boolean existsContentsForMatCarryUnit(Long value) throws ServerArchipelException;

	public ArrayList<UniqueItem> getAllUniqueItemsLinked(long value) throws ServerArchipelException;

	public MatCarryUnitContents getMatCarryUnitContentsForUniqueItemID(Long value) throws ServerArchipelException;

	public void removeMatFromExistingMatCarryUnit(long value) throws ServerArchipelException;

	public void removeMatFromMatCarryUnit(long value, Long value2) throws ServerArchipelException;

	public void removeMatFromMatCarryUnitByIDCode(Long value, String text) throws ServerArchipelException;

}
