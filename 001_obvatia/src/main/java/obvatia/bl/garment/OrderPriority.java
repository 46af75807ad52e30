package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * OrderPriority business object.
 */
public class OrderPriority extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** The kind of order a priority applies to (ORDERPRIORITY.ORDERTYPE). */
	public enum OrderType {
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

}
