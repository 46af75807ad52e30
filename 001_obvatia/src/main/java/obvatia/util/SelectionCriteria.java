package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter that clients and managers hand to the persistence delegates: a list of conditions
 * (field, relational operator, value), the columns to show and their order, and an optional row
 * range. The persistence delegates turn the conditions into the where clause and bind their values.
 */
public class SelectionCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Relational operators of a condition. */
	public static final int EQUAL = 1;
	public static final int NOT_EQUAL = 2;
	public static final int GREATER = 3;
	public static final int GREATER_OR_EQUAL = 4;
	public static final int LESS_OR_EQUAL = 5;
	public static final int LESS = 6;
	public static final int LIKE = 7;
	public static final int IS_NULL = 13;
	public static final int IS_NOT_NULL = 14;
	public static final int IN = 17;

	/** One condition on a field. */
	public static class ConditionObject implements Serializable {

		private static final long serialVersionUID = 1L;

		public String field;
		public int relOperator;
		public Object value;
		/**
		 * 9 is what addEqualCondition uses.
		 */
		public int type;

		public ConditionObject(String field, int relOperator, Object value, int type) {
			this.field = field;
			this.relOperator = relOperator;
			this.value = value;
			this.type = type;
		}
	}

	/**
	 * Kept in the order added.
	 */
	private final List<ConditionObject> conditions = new ArrayList<>();
	private List<Integer> visibleColumns;
	private List<Integer> orderedColumns;
	private long beginRow;
	private long endRow;

	/**
	 * @param field the field (property) name
	 * @param relOperator one of the operator constants
	 * @param value the value, null for IS_NULL / IS_NOT_NULL, a collection for IN
	 * @param type the kind of condition (9: a plain condition joined with AND)
	 */
	public void addCondition(String field, int relOperator, Object value, int type) {
		conditions.add(new ConditionObject(field, relOperator, value, type));
	}

	/** A copy with the same conditions, columns and rows, to which more conditions can be added. */
	public SelectionCriteria makeCopy() {
		SelectionCriteria copy = new SelectionCriteria();
		// The lists are separate but the condition objects are shared: changing a field of one
		// changes it in both copies.
		copy.conditions.addAll(conditions);
		copy.visibleColumns = visibleColumns == null ? null : new ArrayList<>(visibleColumns);
		copy.orderedColumns = orderedColumns == null ? null : new ArrayList<>(orderedColumns);
		copy.beginRow = beginRow;
		copy.endRow = endRow;
		return copy;
	}

	public void addEqualCondition(String field, Object value) {
		addCondition(field, EQUAL, value, 9);
	}

	/** The first condition on the field (case-insensitive), or null. */
	public ConditionObject getConditionForField(String field) {
		for (ConditionObject co : conditions) {
			// The field name is compared ignoring case.
			if (co.field.equalsIgnoreCase(field)) {
				return co;
			}
		}
		return null;
	}

	/** Removes the condition; returns whether it was there. */
	public boolean removeCondition(ConditionObject co) {
		// ConditionObject keeps Object's equals, so only that same instance is removed; null gives
		// false.
		return conditions.remove(co);
	}

	/** Removes the condition on the field with that operator and value; returns whether there was one. */
	public boolean removeCondition(String field, int relOperator, Object value, int type) {
		for (ConditionObject co : conditions) {
			// The type is not compared; values are compared with equals, null allowed. Returning
			// right after the remove keeps the loop from going on over the changed list.
			if (co.field.equalsIgnoreCase(field) && co.relOperator == relOperator && java.util.Objects.equals(co.value, value)) {
				return conditions.remove(co);
			}
		}
		return false;
	}

	public ConditionObject getAndRemoveCondition(String field) {
		ConditionObject co = getConditionForField(field);
		// When there is none, removing null changes nothing.
		removeCondition(co);
		return co;
	}

	/** The value of the condition on the field, which is removed; -1 when there is none. */
	public int getIntValueAndRemoveCondition(String field) {
		ConditionObject co = getAndRemoveCondition(field);
		// The value must be a Number, else ClassCastException; no condition and a null value both
		// give -1.
		return co == null || co.value == null ? -1 : ((Number) co.value).intValue();
	}

	/** The value of the condition on the field, which is removed; -1 when there is none. */
	public long getLongValueAndRemoveCondition(String field) {
		ConditionObject co = getAndRemoveCondition(field);
		return co == null || co.value == null ? -1L : ((Number) co.value).longValue();
	}

	/** The value of the condition on the field, which is removed; false when there is none. */
	public boolean getBooleanValueAndRemoveCondition(String field) {
		ConditionObject co = getAndRemoveCondition(field);
		// Only Boolean.TRUE gives true; the text "true" does not.
		return co != null && Boolean.TRUE.equals(co.value);
	}

	public void resetConditions() {
		conditions.clear();
	}

	public int getNoConditions() {
		return conditions.size();
	}

	public ConditionObject getCondition(int i) {
		return conditions.get(i);
	}

	public String getField(int i) {
		return conditions.get(i).field;
	}

	public int getRelOperator(int i) {
		return conditions.get(i).relOperator;
	}

	/** The number of bind variables the conditions use: IS NULL and IS NOT NULL bind none, IN one per value. */
	public int getNoOfConditionsUsedToBindVariables() {
		int n = 0;
		for (ConditionObject co : conditions) {
			// EQUAL, IS_NULL and IN [1,2,3] give 1 + 0 + 3 = 4; an empty IN collection binds none,
			// an IN value that is not a collection binds one.
			if (co.relOperator == IN && co.value instanceof java.util.Collection) {
				n += ((java.util.Collection<?>) co.value).size();
			} else if (co.relOperator != IS_NULL && co.relOperator != IS_NOT_NULL) {
				n++;
			}
		}
		return n;
	}

	public List<Integer> getVisibleColumns() {
		return visibleColumns;
	}

	public void setVisibleColumns(List<Integer> visibleColumns) {
		// Stored as given, not copied: later changes to the caller's list show here.
		this.visibleColumns = visibleColumns;
	}

	public List<Integer> getOrderedColumns() {
		return orderedColumns;
	}

	public void setOrderedColumns(List<Integer> orderedColumns) {
		this.orderedColumns = orderedColumns;
	}

	public long getBeginRow() {
		return beginRow;
	}

	public long getEndRow() {
		return endRow;
	}

	/**
	 * Both 0 until set.
	 */
	public void setRows(long beginRow, long endRow) {
		this.beginRow = beginRow;
		this.endRow = endRow;
	}
}
