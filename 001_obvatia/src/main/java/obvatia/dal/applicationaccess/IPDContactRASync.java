package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Which contacts were synchronised with which route assistant device (table CONTACTRASYNC).
 */
public interface IPDContactRASync {

	/** The contact is synchronised again with every device. */
	void deleteContactRASync(long contactId) throws ServerArchipelException;

	/** Removes the rows of a synchronisation table whose column holds the id. */
	void removeRecords(String table, String column, long id) throws ServerArchipelException;
}
