/*
 * Names a sequence, or a table and a column, at run time; PDLTXSortSessionLocation runs each on
 * the current transaction's connection.
 */
package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ltx sort session location.
 */
public interface IPDLTXSortSessionLocation {

	/**
	 * In PDLTXSortSessionLocation a failed query yields -1.
	 */
	public long getSequenceNextVal(String sequenceName) throws ServerArchipelException;

	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;

	/**
	 * Integer.MIN_VALUE as sqlType means the value is bound untyped.
	 */
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException;

}
