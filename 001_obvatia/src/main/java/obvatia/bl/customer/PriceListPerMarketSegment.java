/*
 * Gives a market segment a general rent price list with its currency, price type and priority.
 * Only the market segment can be set through this class; the rest is read-only here.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Price list per market segment.
 */
public class PriceListPerMarketSegment extends PersistentObject {

	private Currency currency;
	private GeneralRentPrice generalPriceList;
	private int priceType;
	/**
	 * priority is an int that reads as 0 until it is loaded.
	 */
	private int priority;
	private MarketSegment marketSegment;

	public PriceListPerMarketSegment() {
	}

	public PriceListPerMarketSegment(long id) {
		super(id);
	}

	/** The market segment whose new customers get this price list. */
	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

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
