/*
 * Extends the generic OrderPriority delegate with two default-priority lookups.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.OrderPriority;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for OrderPriority rows.
 */
public interface IPDOrderPriority extends IPersistenceDelegate<OrderPriority> {

	/**
	 * The first lookup is keyed by an int order category.
	 */
	OrderPriority getDefaultPriorityForPurchaseOrderCategory(int orderCategory) throws ServerArchipelException;

	/**
	 * Keyed by the nested enum OrderPriority.OrderType and a flag for transactions.
	 */
	OrderPriority getDefaultPriority(OrderPriority.OrderType orderType, boolean forTransactions) throws ServerArchipelException;

}
