/*
 * Finds default order priorities, either per purchase order category or per order type, as the
 * general default or as the one for route transactions.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.OrderPriority;
import obvatia.exceptions.ServerArchipelException;

/**
 * Priorities of work and purchase orders (ORDERPRIORITY).
 */
@Repository
public class PDOrderPriority extends MappedPD<OrderPriority> implements IPDOrderPriority {

	public PDOrderPriority() {
		super(OrderPriority.class);
	}

	@Override
	public OrderPriority getDefaultPriorityForPurchaseOrderCategory(int orderCategory) throws ServerArchipelException {
		// Only the purchase order type is searched, with the category bound as the second
		// parameter.
		return queryOne(getSelect() + " where ORDERTYPE = ? and ORDERCATEGORY = ? and DEFAULTPRIORITY = 'Y'",
				OrderPriority.OrderType.PURCHASEORDER.getValue(), orderCategory);
	}

	/** The default priority of the order type (for route transactions when asked). */
	@Override
	public OrderPriority getDefaultPriority(OrderPriority.OrderType orderType, boolean forTransactions) throws ServerArchipelException {
		// The flag column name is spliced into the SQL rather than bound. Ordering by PRIORITY
		// puts the lowest value first when several rows are flagged.
		return queryOne(getSelect() + " where ORDERTYPE = ? and " + (forTransactions ? "DEFAULTFORTRANSACTIONS" : "DEFAULTPRIORITY") + " = 'Y'"
				+ " order by PRIORITY", orderType.getValue());
	}
}
