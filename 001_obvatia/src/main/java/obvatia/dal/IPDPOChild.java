package obvatia.dal;

import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * A persistence delegate of objects that belong to a parent object (lines of a header...).
 */
public interface IPDPOChild<T extends PersistentObject> extends IPersistenceDelegate<T> {

	/** All children of the parent. */
	List<T> loadAll(long parentID) throws ServerArchipelException;

	/** Makes the parent's children those of the list (removing, storing and creating). */
	void storeAll(long parentID, List<? extends T> children) throws ServerArchipelException;

	/** Removes all children of the parent. */
	void removeAll(long parentID) throws ServerArchipelException;
}
