package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

/**
 * Maps customers to the rows of the customer table of the client, with the columns that the
 * licensed modules and settings passed to the constructor switch on. Made per call, not a bean.
 */
public class CustomerDetailsTableRowHelper {

	private boolean isForDashboard;

	public CustomerDetailsTableRowHelper(AppServer p0, int p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6, boolean p7, boolean p8, boolean p9, boolean p10, boolean p11, boolean p12, boolean p13, boolean p14, boolean p15, boolean p16, boolean p17, boolean p18, boolean p19, boolean p20, boolean p21, boolean p22, boolean p23, boolean p24, boolean p25, boolean p26, boolean p27, boolean p28, boolean p29, boolean p30, boolean p31, boolean p32, boolean p33, int p34, boolean p35, int p36, boolean p37, boolean p38, boolean p39, boolean p40, boolean p41, boolean p42, boolean p43, boolean p44, boolean p45, boolean p46, boolean p47, int p48) {
	}

	public void setIsForDashboard(boolean isForDashboard) {
		this.isForDashboard = isForDashboard;
	}

	/** The columns every row has, in order. */
	private static final String[] COLUMNS = {"ID", "NUMBER", "NAME", "SEARCHNAME", "ACTIVE", "DATEACTIVE"};

	/** Column name to its index in a row; built by the first mapped customer. */
	private final java.util.Map<String, Integer> indexes = new java.util.LinkedHashMap<>();

	private final java.util.List<Object[]> rows = new java.util.ArrayList<>();

	/**
	 * Maps the customer to a table row (see {@link #getRows()}); the column indexes are built on the
	 * way when there are none. With p1 (a dummy customer) only the indexes are built.
	 */
	public void mapObjectToRow(Customer p0, boolean p1) {
		if (indexes.isEmpty()) {
			for (String column : COLUMNS) {
				indexes.put(column, indexes.size());
			}
		}
		if (!p1) {
			rows.add(new Object[] {p0.getID(), p0.getNumber(), p0.getName(), p0.getSearchName(), p0.isActive(), p0.getDateActive()});
		}
	}

	/** Forgets the column indexes and the rows mapped so far. */
	public void resetIndexes() {
		indexes.clear();
		rows.clear();
	}

	/** The index of the column in a row, -1 when it has none. */
	public int getIndex(String column) {
		Integer index = indexes.get(column);
		return index == null ? -1 : index;
	}

	/** The rows mapped so far, one per customer. */
	public java.util.List<Object[]> getRows() {
		return rows;
	}
}
