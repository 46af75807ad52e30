package obvatia.util;

/**
 * Builds one row object of a table result from the current row of a result set.
 */
public interface ITableRowHelper {

	/**
	 * Reads the row the result set is on; moving the cursor is the caller's part.
	 */
	Object getRow(java.sql.ResultSet rs) throws java.sql.SQLException;
}
