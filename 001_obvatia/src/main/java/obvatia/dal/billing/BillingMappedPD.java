package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * A persistence delegate of a billing table that follows its business object (see {@link MappedPD});
 * new IDs come from the table's sequence SEQ_&lt;TABLE&gt;, as in the rest of the billing schema.
 */
public abstract class BillingMappedPD<T extends PersistentObject> extends MappedPD<T> {

	protected BillingMappedPD(Class<T> poClass) {
		super(poClass);
	}

	/** @param renames "field=COLUMN" for fields kept in a column not named after them */
	protected BillingMappedPD(Class<T> poClass, String... renames) {
		// The table is the class's simple name in upper case, e.g. InvoiceLine becomes
		// INVOICELINE.
		super(poClass, poClass.getSimpleName().toUpperCase(), renames);
	}

	/** @param ownFieldsOnly only the class's own fields are kept (not those of the business object it extends) */
	protected BillingMappedPD(Class<T> poClass, boolean ownFieldsOnly) {
		super(poClass, poClass.getSimpleName().toUpperCase(), ownFieldsOnly);
	}

	@Override
	public long getTableNextID(Connection con, String tableName) throws SQLException {
		// The ID comes from SEQ_ plus the table name, e.g. SEQ_INVOICELINE.
		try (PreparedStatement stmt = con.prepareStatement("select SEQ_" + tableName + ".nextval from dual"); ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** A delegate of the rows of another business object kept the same way (of a kind of invoice line: its own columns only). */
	static <C extends PersistentObject> BillingMappedPD<C> of(Class<C> poClass) {
		// An empty anonymous subclass, since the class is abstract. Invoice line kinds keep their
		// own fields only.
		return new BillingMappedPD<C>(poClass, InvoiceLine.class.isAssignableFrom(poClass)) {
		};
	}

	/** The rows whose column holds the value, in ID order. */
	ArrayList<T> loadWhere(String column, Object value) throws ServerArchipelException {
		// The column name goes into the SQL text as given; only the value is bound.
		return query(getSelect() + " where " + column + " = ? order by " + idColumn, value);
	}

	/** Creates the rows, each under the parent given in the parent column. */
	void createUnder(String parentColumn, long parentID, java.util.List<?> rows) throws ServerArchipelException {
		// Each row is created, then given its parent by a separate update. A row that is not of
		// the delegate's class fails the cast. An empty list does nothing.
		for (Object row : rows) {
			T po = poClass.cast(row);
			create(po);
			execute("update " + table + " set " + parentColumn + " = ? where " + idColumn + " = ?", parentID, po.getID());
		}
	}

	/** The first parameters followed by the values of the criteria's conditions, as {@link #getSQLWhere} binds them. */
	protected static Object[] withCriteria(SelectionCriteria sc, Object... first) {
		ArrayList<Object> al = new ArrayList<>(Arrays.asList(first));
		// Each IN with a collection adds all its elements, IS_NULL and IS_NOT_NULL add nothing,
		// and any other condition adds its value. For example, first 7, then IN [1, 2], IS_NULL
		// and = "A", gives [7, 1, 2, "A"].
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			if (co.relOperator == SelectionCriteria.IN && co.value instanceof Collection) {
				al.addAll((Collection<?>) co.value);
			} else if (co.relOperator != SelectionCriteria.IS_NULL && co.relOperator != SelectionCriteria.IS_NOT_NULL) {
				al.add(co.value);
			}
		}
		return al.toArray();
	}
}
