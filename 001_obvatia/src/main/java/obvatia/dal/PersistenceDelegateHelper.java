package obvatia.dal;

import java.util.ArrayList;
import java.util.List;

import obvatia.util.SelectionCriteria;

/**
 * Builds the paged list queries whose columns and order the client chooses
 * ({@link SelectionCriteria#getVisibleColumns()}, {@link SelectionCriteria#getOrderedColumns()},
 * a negative index meaning descending): the rows from begin to end row of the criteria, numbered
 * with ROW_NUMBER. Bind the row range with {@link PersistenceDelegate#doBindRowLoadVariables}.
 */
public class PersistenceDelegateHelper {

	private final Class<?> owner;
	private Object[][] additionalColumns = new Object[0][];
	private int[][] duplicateColumns = new int[0][];

	public PersistenceDelegateHelper(Class<?> owner) {
		this.owner = owner;
	}

	public Class<?> getOwner() {
		return owner;
	}

	public String prepareDynamicSql(SelectionCriteria sc, String fromAndWhereClause, String fixedColumns, String primaryID,
			IDynamicSqlHelper helper) {
		return prepareDynamicSql(sc, fromAndWhereClause, fixedColumns, primaryID, helper, null);
	}

	/**
	 * <code>select * from (select primaryID fixedColumns, visible columns, ROW_NUMBER() over (order
	 * by ordered columns) ABSROWNUM fromAndWhereClause) where ABSROWNUM between ? and ?</code>.
	 *
	 * @param originalSql the query without paging, used when the criteria choose no columns
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String fromAndWhereClause, String fixedColumns, String primaryID,
			IDynamicSqlHelper helper, String originalSql) {
		List<Integer> visible = sc.getVisibleColumns() == null ? new ArrayList<>() : sc.getVisibleColumns();
		if (visible.isEmpty() && originalSql != null && sc.getOrderedColumns() == null) {
			return originalSql;
		}
		StringBuilder cols = new StringBuilder(primaryID).append(fixedColumns == null ? "" : fixedColumns);
		List<Object[]> additional = new ArrayList<>();
		List<int[]> duplicates = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (Integer index : visible) {
			String col = helper.getDBColumnNameByIndex(index).trim();
			int earlier = seen.indexOf(col);
			if (earlier >= 0) {
				duplicates.add(new int[] {visible.get(earlier), index});
			}
			seen.add(col);
			additional.add(new Object[] {index, col});
			cols.append(", ").append(col);
		}
		StringBuilder order = new StringBuilder();
		if (sc.getOrderedColumns() != null) {
			for (Integer index : sc.getOrderedColumns()) {
				order.append(order.length() == 0 ? "" : ", ").append(helper.getDBColumnNameByIndex(Math.abs(index)).trim())
						.append(index < 0 ? " DESC" : "");
			}
		}
		if (order.length() == 0) {
			order.append(primaryID.replaceFirst("(?i)^\\s*distinct\\s+", ""));
		}
		additionalColumns = additional.toArray(new Object[0][]);
		duplicateColumns = duplicates.toArray(new int[0][]);
		return "select * from (select " + cols + ", ROW_NUMBER() over (order by " + order + ") ABSROWNUM " + fromAndWhereClause
				+ ") where ABSROWNUM between ? and ?";
	}

	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return additionalColumns;
	}

	public int[][] getDuplicateColumnsByRowNumOverride() {
		return duplicateColumns;
	}
}
