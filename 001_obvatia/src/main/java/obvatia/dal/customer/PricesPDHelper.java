package obvatia.dal.customer;

import obvatia.bl.customer.GenericPrice;
import obvatia.dal.PersistenceDelegate;

/**
 * The price queries shared by the general and the customer-specific price lists (the general
 * price list of a price type, the last price before a date, the price updates per list).
 * <p>
 * Not complete yet: the queries of {@link IPricesPDHelper} still have to be written, so the class
 * stays abstract and is not a bean.
 */
public abstract class PricesPDHelper extends PersistenceDelegate<GenericPrice> implements IPricesPDHelper {
}
