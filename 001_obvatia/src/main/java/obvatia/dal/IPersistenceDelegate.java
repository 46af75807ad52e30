package obvatia.dal;

import java.util.ArrayList;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The operations every persistence delegate offers for its persistent object class.
 */
public interface IPersistenceDelegate<T extends PersistentObject> extends IPersistenceDelegateBasic {

	/** Reads the object's row (by its id) into the object. */
	void load(T po) throws ServerArchipelException;

	/** As {@link #load(PersistentObject)}; with false a failure (e.g. no such row) is thrown without being logged. */
	void load(T po, boolean logNoDataFoundException) throws ServerArchipelException;

	/** Reads only the object's own row (no details) into the object. */
	void loadInfo(T po) throws ServerArchipelException;

	/**
	 * As loadInfo(T); with false a failure such as a missing row is thrown without being logged.
	 */
	void loadInfo(T po, boolean logNoDataFoundException) throws ServerArchipelException;

	/** Loads what belongs to the object besides its own row (lines, descriptions...). */
	void loadDetails(T po) throws ServerArchipelException;

	/** Inserts the object with a new id, which is set on it and returned (as create). */
	long createInfo(T po) throws ServerArchipelException;

	/** Inserts the object with a new id, which is set on it and returned. */
	long create(T po) throws ServerArchipelException;

	/** As {@link #create(PersistentObject)} (the new id set on the object); with false a failure (e.g. a duplicate key) is thrown without being logged. */
	long create(T po, boolean logUniqueConstrainedException) throws ServerArchipelException;

	/**
	 * Updates the object's row; refused with a RecordChangedException when the row was changed by
	 * someone else since the object was read.
	 */
	void store(T po) throws ServerArchipelException;

	/** Updates the object's own row as it is, without the check for changes by someone else. */
	void storeInfo(T po) throws ServerArchipelException;

	/**
	 * Deletes the object's row; the same as remove(long) with the object's id.
	 */
	void remove(T po) throws ServerArchipelException;

	/**
	 * Deletes the row with the id and drops the object from the current transaction's cache, with
	 * the delegate's steps before and after.
	 */
	void remove(long id) throws ServerArchipelException;

	/**
	 * The objects the criteria select; the base delegate throws UnsupportedOperationException, so
	 * only delegates with their own collection query answer it.
	 */
	ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	/** Locks the object's row (waiting for other locks) and returns who changed it last and when. */
	POUpdateInfo lockAndGetUpdateInfo(T po) throws ServerArchipelException;

	/** As {@link #lockAndGetUpdateInfo(PersistentObject)}; with "NOWAIT" a locked row fails at once. */
	POUpdateInfo lockAndGetUpdateInfo(T po, String waitOption) throws ServerArchipelException;

	/** Who changed the object's row last and when. */
	POUpdateInfo getPOUpdateInfo(long id) throws ServerArchipelException;

	/** Sets one column of the table's row with the id (id column TABLE_ID). */
	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;

	/** As {@link #updateColumn(String, String, long, Object)}, the value bound as the java.sql.Types type. */
	void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException;

	/**
	 * Sets one column of the rows whose key column has the value; the rows changed are expected
	 * to number <code>expectedRows</code> (a warning is logged otherwise).
	 */
	void updateColumn(String tableName, String keyColumn, long keyValue, String columnName, Object value, int expectedRows) throws ServerArchipelException;

	/** The id of the stored row that is the same as the object (by its unique key), -1 when there is none. */
	long getUnique(T po) throws ServerArchipelException;

	/** The next value of the named database sequence. */
	long getSequenceNextVal(String sequenceName) throws ServerArchipelException;

	/** The where clause for the conditions of the criteria, or null when there are none. */
	String getSQLWhere(SelectionCriteria sc);
}
