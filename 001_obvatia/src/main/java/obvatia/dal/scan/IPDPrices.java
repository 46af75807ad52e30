package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of prices.
 */
public interface IPDPrices {

	/**
	 * Takes a java.sql.Date, so a call passing a java.util.Date cannot select this overload.
	 */
	public GenericPrice findPrice(int priceType, ProductListPerCustomer productListPerCustomer, Date date, boolean withFuture) throws ServerArchipelException;

	// Price look-ups of the invoice line generators (obvatia.bl.invgen); price types: 1 wash, 2 rent,
	// 3 replacement, 4 sales, 8 emblem rent, 10 special charge, 12 custom garment charge.

	/** The price lists (prices, or discounts when false) of the type active for the customer on the date. */
	public java.util.ArrayList getAllActivePriceLists(obvatia.bl.customer.Customer customer, int priceType, java.util.Date date, boolean prices) throws ServerArchipelException;

	/** The price of the type for an emblem template (or template line, issue history...). */
	public GenericPrice findPrice(int priceType, obvatia.bl.PersistentObject priceFor, java.util.Date date, boolean withFuture) throws ServerArchipelException;

	/** The price of the type for the product line (or issue history) in the price lists, null when none. */
	public GenericPrice findPriceForPriceLists(int priceType, java.util.ArrayList priceLists, obvatia.bl.PersistentObject priceFor, java.util.Date date, boolean withFuture) throws ServerArchipelException;

	/**
	 * The discount lists are a raw ArrayList. The next overload adds withFuture.
	 */
	public obvatia.bl.customer.GenericDiscount findDiscount(int priceType, java.util.ArrayList discountLists, ProductListPerCustomer plpc, java.util.Date date) throws ServerArchipelException;

	public obvatia.bl.customer.GenericDiscount findDiscount(int priceType, java.util.ArrayList discountLists, ProductListPerCustomer plpc, java.util.Date date, boolean withFuture) throws ServerArchipelException;

	/**
	 * The plan-line ID comes last. The overload below is the same call without withFuture.
	 */
	public obvatia.bl.customer.GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date, boolean withFuture, long plpcID) throws ServerArchipelException;

	public obvatia.bl.customer.GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date, long plpcID) throws ServerArchipelException;

	/**
	 * Takes two dates, date and priceDate, in that order.
	 */
	public GenericPrice findSalesPrice(long customerID, ProductListPerCustomer plpc, java.util.Date date, java.util.Date priceDate) throws ServerArchipelException;

	/**
	 * Returns a primitive double, so it cannot return null for a missing price.
	 */
	public double findCustomerProductPrice(long customerID, long productID, java.util.Date date) throws ServerArchipelException;

	public GenericPrice findChangesPerWeekPrice(int priceType, int changesPerWeek, long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date, boolean flag1, boolean flag2, boolean flag3) throws ServerArchipelException;

	/**
	 * The price lists are a raw ArrayList.
	 */
	public obvatia.bl.customer.GenericSpecialChargePrice findSpecialChargePrice(java.util.ArrayList priceLists, obvatia.bl.billing.SpecialCharge specialCharge, obvatia.bl.customer.Customer customer, java.util.Date date) throws ServerArchipelException;

	/**
	 * The invoice-line variant below takes the same IDs and date but has no withFuture.
	 */
	public GenericPrice findInsurancePrice(long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date, boolean withFuture) throws ServerArchipelException;

	public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date) throws ServerArchipelException;

}
