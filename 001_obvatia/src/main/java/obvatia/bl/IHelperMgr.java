package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

/**
 * Generic lookups and column updates by table and column names.
 */
public interface IHelperMgr {

	/** The idFieldName of the first row of the table whose fieldName equals the value; -1 when none. */
	long getIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException;

	/** Sets one column of the table's row with the id, and commits. */
	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;
}
