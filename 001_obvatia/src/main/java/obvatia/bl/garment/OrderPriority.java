/*
 * Holds one order priority row as plain fields: the order type and category it applies to, its
 * priority number, and two default flags.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * OrderPriority business object.
 */
public class OrderPriority extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a raw int, not as OrderType, so setOrderType accepts any number. Use
	 * OrderType.getValue() to get 1 for a work order or 2 for a purchase order.
	 */
	private int orderType;
	private int orderCategory;
	private int priority;
	private boolean defaultPriority;
	private boolean defaultForTransactions;

	/** The kind of order a priority applies to (ORDERPRIORITY.ORDERTYPE). */
	public enum OrderType {
		/**
		 * Each number is fixed in its constant's declaration. Reordering the constants therefore
		 * leaves getValue unchanged, unlike ordinal(), which would shift.
		 */
		WORKORDER(1), PURCHASEORDER(2);

		private final int value;

		OrderType(final int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public OrderPriority() {
	}

	public OrderPriority(long id) {
		super(id);
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getOrderCategory() {
		return orderCategory;
	}

	public void setOrderCategory(int orderCategory) {
		this.orderCategory = orderCategory;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isDefaultPriority() {
		return defaultPriority;
	}

	public void setDefaultPriority(boolean defaultPriority) {
		this.defaultPriority = defaultPriority;
	}

	public boolean isDefaultForTransactions() {
		return defaultForTransactions;
	}

	public void setDefaultForTransactions(boolean defaultForTransactions) {
		this.defaultForTransactions = defaultForTransactions;
	}

}
