package obvatia.dal;

/**
 * What a paged list query with client-chosen columns needs from its owner: the column for each
 * column index of the list and for each property.
 */
public interface IDynamicSqlHelper {

	/** The SQL expression of the list's column with the (1-based) index. */
	String getDBColumnNameByIndex(int index);

	/**
	 * The column a criteria property name stands for; getSQLWhere writes each condition on the
	 * column this returns.
	 */
	String getDBColumnByProperty(String property);

	/** Per extra column of the last query: its index and its SQL expression. */
	Object[][] getAdditionalColumnsByRowNumOverride();

	/** Pairs of column indexes of the last query that read the same SQL expression. */
	int[][] getDuplicateColumnsByRowNumOverride();
}
