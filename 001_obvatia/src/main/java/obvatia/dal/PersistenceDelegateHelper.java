package obvatia.dal;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import obvatia.util.SelectionCriteria;

/**
 * Builds the paged list queries whose columns and order the client chooses: the criteria's
 * visible columns ({@link SelectionCriteria#getVisibleColumns()}, indexes of
 * {@link IDynamicSqlHelper#getDBColumnNameByIndex(int)}), its ordered columns (a negative index
 * orders descending) and its row range; begin row 0 asks for the row count only. The select list
 * is: the fixed columns, then the additional columns whose list columns are visible
 * ({@link IDynamicSqlHelper#getAdditionalColumnsByRowNumOverride()}), then the visible columns in
 * index order. Bind the row range with {@link PersistenceDelegate#doBindRowLoadVariables}.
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

	/** Sets the additional columns of an owner that is not a persistence delegate (see {@link IDynamicSqlHelper}). */
	public void setAdditionalColumnsByRowNum(Object[][] additionalColumns) {
		this.additionalColumns = additionalColumns;
	}

	public void setDuplicateColumnsByRowNum(int[][] duplicateColumns) {
		this.duplicateColumns = duplicateColumns;
	}

	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return additionalColumns;
	}

	public int[][] getDuplicateColumnsByRowNumOverride() {
		return duplicateColumns;
	}

	/** Per row of the table: whether one of its list columns is visible (all when none are chosen). */
	public static boolean[] visibleAdditionalColumns(SelectionCriteria sc, Object[][] table) {
		boolean[] visible = new boolean[table == null ? 0 : table.length];
		for (int r = 0; r < visible.length; r++) {
			// With no criteria, or no chosen visible columns, every additional column is selected.
			if (sc == null || sc.getVisibleColumns() == null) {
				visible[r] = true;
				continue;
			}
			// All cells of a row but the last are list column indexes (Numbers). The last cell is
			// the expression that gets selected.
			for (int k = 0; k < table[r].length - 1; k++) {
				visible[r] |= sc.getVisibleColumns().contains(((Number) table[r][k]).intValue());
			}
		}
		return visible;
	}

	/**
	 * The query for the criteria over "from ... where ..." (fromAndWhereClause); primaryID counts
	 * the rows (and is the first column when there are no fixed columns).
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String fromAndWhereClause, String fixedColumns, String primaryID,
			IDynamicSqlHelper helper) {
		if (PersistenceDelegate.isCountSelect(sc)) {
			// Distinct is added unless primaryID already starts with it, so joined rows are
			// counted once. For example, "o.ID" gives "select count(distinct o.ID) from ...".
			return "select count(" + (primaryID.trim().toLowerCase().startsWith("distinct") ? "" : "distinct ") + primaryID + ") "
					+ fromAndWhereClause;
		}
		String fixed = fixedColumns == null || fixedColumns.trim().isEmpty() ? primaryID : fixedColumns;
		// The keyword is taken off before splitting so it does not stick to the first column. It
		// is put back in front of the whole list below.
		boolean distinct = fixed.trim().toLowerCase().startsWith("distinct ");
		List<String> cols = splitColumns(distinct ? fixed.trim().substring("distinct ".length()) : fixed);
		boolean[] extra = visibleAdditionalColumns(sc, helper.getAdditionalColumnsByRowNumOverride());
		Object[][] table = helper.getAdditionalColumnsByRowNumOverride();
		for (int r = 0; r < extra.length; r++) {
			if (extra[r]) {
				cols.add(String.valueOf(table[r][table[r].length - 1]));
			}
		}
		List<Integer> visibleIndexes = new ArrayList<>();
		if (sc.getVisibleColumns() != null) {
			// The TreeSet sorts the indexes and drops duplicates, so each visible column appears
			// once, in ascending index order.
			visibleIndexes.addAll(new TreeSet<>(sc.getVisibleColumns()));
		}
		// This is the one-based select-list position of the first visible column. With two fixed
		// columns and one additional column it is 4, so the visible column at position 1 is
		// ordered "by 5".
		int firstVisible = cols.size() + 1;
		for (Integer index : visibleIndexes) {
			cols.add(helper.getDBColumnNameByIndex(index).trim());
		}
		StringBuilder select = new StringBuilder(distinct ? "distinct " : "");
		for (int i = 0; i < cols.size(); i++) {
			// Every column gets the positional alias C1, C2, ..., so the names under DYN.* are
			// unique.
			select.append(i > 0 ? ", " : "").append(cols.get(i)).append(" C").append(i + 1);
		}
		StringBuilder order = new StringBuilder();
		if (sc.getOrderedColumns() != null) {
			for (Integer index : sc.getOrderedColumns()) {
				int pos = visibleIndexes.indexOf(Math.abs(index));
				// A visible column is ordered by its select-list position. Any other column is
				// ordered by its column expression, which must resolve in the inner query.
				String by = pos >= 0 ? String.valueOf(firstVisible + pos) : helper.getDBColumnNameByIndex(Math.abs(index)).trim();
				order.append(order.length() == 0 ? "" : ", ").append(by).append(index < 0 ? " desc" : "");
			}
		}
		if (order.length() == 0) {
			// Without a chosen order the rows are ordered by the first column, so the pages follow
			// a repeatable order.
			order.append('1');
		}
		// ROWNUM is assigned as the middle query reads the already ordered rows, which is why the
		// ordering sits innermost. Both bounds are inclusive.
		return "select * from (select DYN.*, ROWNUM ABSROWNUM from (select " + select + " " + fromAndWhereClause + " order by " + order
				+ ") DYN) where ABSROWNUM between ? and ?";
	}

	/**
	 * As {@link #prepareDynamicSql(SelectionCriteria, String, String, String, IDynamicSqlHelper)}
	 * (which orders by the positions of the selected columns) with the fixed columns selectList and
	 * the counted id selectList2; the pagination-mode lists replace them when set. columnNo is the
	 * number of list columns the helper names.
	 */
	public String prepareDynamicSqlWithOrderByAliases(SelectionCriteria sc, String fromAndWhereClause, String selectList,
			String selectList2, String paginationModeSelectList, String paginationModeSelectList2, int columnNo,
			IDynamicSqlHelper helper) {
		return prepareDynamicSql(sc, fromAndWhereClause, paginationModeSelectList != null ? paginationModeSelectList : selectList,
				paginationModeSelectList2 != null ? paginationModeSelectList2 : selectList2, helper);
	}

	/**
	 * As {@link #prepareDynamicSql(SelectionCriteria, String, String, String, IDynamicSqlHelper)}
	 * for a helper whose list columns are the column aliases of a complete query (originalSql):
	 * the rows of that query in the chosen order and range.
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String fromAndWhereClause, String fixedColumns, String primaryID,
			IDynamicSqlHelper helper, String originalSql) {
		if (originalSql == null) {
			return prepareDynamicSql(sc, fromAndWhereClause, fixedColumns, primaryID, helper);
		}
		if (PersistenceDelegate.isCountSelect(sc)) {
			// Unlike the variant without originalSql, no distinct is added here.
			return "select count(" + primaryID + ") " + fromAndWhereClause;
		}
		StringBuilder order = new StringBuilder();
		if (sc.getOrderedColumns() != null) {
			for (Integer index : sc.getOrderedColumns()) {
				// The ordered columns are the original query's aliases, addressed by name. With
				// none chosen, no order by is added.
				order.append(order.length() == 0 ? " order by " : ", ").append(helper.getDBColumnNameByIndex(Math.abs(index)).trim())
						.append(index < 0 ? " desc" : "");
			}
		}
		return "select * from (select DYN.*, ROWNUM ABSROWNUM from (select * from (" + originalSql + ") ORIG" + order
				+ ") DYN) where ABSROWNUM between ? and ?";
	}

	/** The column expressions of a select list (split at the commas outside parentheses and quotes). */
	static List<String> splitColumns(String list) {
		List<String> cols = new ArrayList<>();
		int depth = 0;
		boolean quoted = false;
		StringBuilder cur = new StringBuilder();
		for (char c : list.toCharArray()) {
			// A doubled quote toggles twice, so an escaped quote leaves the state unchanged.
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == ',') {
				// Only commas at depth zero and outside quotes separate columns.
				cols.add(cur.toString().trim());
				cur.setLength(0);
				continue;
			}
			cur.append(c);
		}
		// A trailing blank piece is dropped, so a blank list gives an empty list.
		if (cur.toString().trim().length() > 0) {
			cols.add(cur.toString().trim());
		}
		return cols;
	}
}
