package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Price list per market segment.
 */
public class PriceListPerMarketSegment extends PersistentObject {

	private Currency currency;
	private GeneralRentPrice generalPriceList;
	private int priceType;
	private int priority;

	public Currency getCurrency() {
		return currency;
	}

	public GeneralRentPrice getGeneralPriceList() {
		return generalPriceList;
	}

	public int getPriceType() {
		return priceType;
	}

	public int getPriority() {
		return priority;
	}
}
