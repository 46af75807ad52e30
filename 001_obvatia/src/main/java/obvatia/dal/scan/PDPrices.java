package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Price look-ups: a customer's own price of a product line (CUSTOMER...PRICE by
 * PRODUCTLISTPERCUSTOMER_ID) comes first, then the general price lists linked to the customer
 * (PRICELISTPERCUSTOMER, by priority) with their GENERAL...PRICE rows. A price holds from its
 * start date on; with "future" the first later price is taken when none holds yet.
 */
@Repository
public class PDPrices implements IPDPrices {

	/** Customer and general price table per price type (1 wash, 2 rent, 3 replacement, 4 sales, 9 insurance). */
	private static String customerTable(int type) {
		// Any other type gives null, and find then gives null.
		return type == 1 ? "CUSTOMERWASHPRICE" : type == 2 ? "CUSTOMERRENTPRICE" : type == 3 ? "CUSTOMERREPLACEMENTPRICE"
				: type == 4 ? "CUSTOMERSALESPRICE" : type == 9 ? "PLPCINSURANCEPRICE" : null;
	}

	private static String generalTable(int type) {
		return type == 1 ? "GENERALWASHPRICE" : type == 2 ? "GENERALRENTPRICE" : type == 3 ? "GENERALREPLACEMENTPRICE"
				: type == 4 ? "GENERALSALESPRICE" : type == 9 ? "GENERALINSURANCEPRICE" : null;
	}

	/** The price (id, price, start date: first three columns) a select gives first, null when none. */
	private static <P extends GenericPrice> P first(Class<P> cls, String sql, Object... params) throws ServerArchipelException {
		// Values are bound in order from index 1. Only the first row is read. P must have a
		// constructor taking a long. A failure goes to the exception handler and gives null when
		// the handler returns. The statement and result set are always closed.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				PersistenceDelegate.bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			P p = cls.getDeclaredConstructor(long.class).newInstance(rs.getLong(1));
			// A null PRICE is read as 0.
			p.setPrice(rs.getDouble(2));
			p.setStartDate(rs.getDate(3));
			return p;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The price of a select of "... where <cond> and STARTDATE": the one holding on the date, else (future) the next. */
	private static <P extends GenericPrice> P dated(Class<P> cls, String select, java.util.Date date, boolean withFuture, Object... params)
			throws ServerArchipelException {
		// The date is bound last because the select ends with STARTDATE, to which the comparison
		// is appended. A price starting on the date holds. For example, with prices from 1 January
		// and 1 July, 1 March gives the January price. A date before 1 January gives the January
		// price with future, else null.
		Object[] all = new Object[params.length + 1];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = date;
		P p = first(cls, select + " <= ? order by STARTDATE desc", all);
		return p != null || !withFuture ? p : first(cls, select + " > ? order by STARTDATE", all);
	}

	/** The customer's price for the line, else the first general price of the lists for its product (and size). */
	private <P extends GenericPrice> P find(Class<P> cls, int type, ArrayList lists, long plpcID, long productID, long sizeID,
			java.util.Date date, boolean withFuture) throws ServerArchipelException {
		String ct = customerTable(type);
		// An unknown price type gives null even when lists are given.
		if (ct == null) {
			return null;
		}
		// replacement and sales prices are also kept per customer, product and size (PDCustomerReplacementPrice, PDCustomerSalesPrice)
		String own = type == 3 || type == 4 ? " or (CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) in (select CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID"
				+ " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?)" : "";
		// No product line, at 0 or below, skips the customer's own price. The extra clause for
		// replacement and sales binds the line id a second time.
		P p = plpcID <= 0 ? null : dated(cls, "select " + ct + "_ID, PRICE, STARTDATE from " + ct + " where (PRODUCTLISTPERCUSTOMER_ID = ?" + own + ") and STARTDATE",
				date, withFuture, own.isEmpty() ? new Object[] { plpcID } : new Object[] { plpcID, plpcID });
		String gt = generalTable(type);
		// Lists are tried in the order given; the first with a price wins. A general price without
		// a size matches any size, while a size of 0 matches only such rows.
		for (int i = 0; p == null && lists != null && i < lists.size(); i++) {
			GeneralPriceList gpl = (GeneralPriceList) lists.get(i);
			p = dated(cls, "select " + gt + "_ID, PRICE, STARTDATE from " + gt + " where GENERALPRICELIST_ID = ? and PRODUCT_ID = ?"
					+ " and NVL(SIZEDEFINITION_ID, ?) = ? and STARTDATE", date, withFuture, gpl.getID(), productID, sizeID, sizeID);
			// Only a general price gets its list; a customer's own price has none.
			if (p != null) {
				p.setGeneralPriceList(gpl);
			}
		}
		return p;
	}

	private static long productOf(ProductListPerCustomer plpc) {
		return plpc.getProduct() == null ? 0 : plpc.getProduct().getID();
	}

	private static long sizeOf(ProductListPerCustomer plpc) {
		return plpc.getSizeDefinition() == null ? 0 : plpc.getSizeDefinition().getID();
	}

	/** The product line of the customer for the product, 0 when none. */
	private static long plpcOf(long customerID, long productID) throws ServerArchipelException {
		return MappedPD.queryLong("select min(PRODUCTLISTPERCUSTOMER_ID) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?",
				customerID, productID);
	}

	/** The product line of the customer for the product and size, else its line for all sizes ('*'); any size when none given, 0 when none. */
	private static long plpcOf(long customerID, long productID, long sizeID) throws ServerArchipelException {
		// The exact size sorts before the '*' line. A line without a size also matches through
		// NVL.
		return sizeID <= 0 ? plpcOf(customerID, productID) : MappedPD.queryLong("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER"
				+ " where CUSTOMER_ID = ? and PRODUCT_ID = ? and (NVL(SIZEDEFINITION_ID, ?) = ? or SIZEDEFINITION_ID in (select SIZEDEFINITION_ID"
				+ " from SIZEDEFINITION where CODE = '*')) order by case when SIZEDEFINITION_ID = ? then 0 else 1 end, PRODUCTLISTPERCUSTOMER_ID",
				customerID, productID, sizeID, sizeID, sizeID);
	}

	/**
	 * A null DATEACTIVE counts as active. A list is no longer active on its DATEINACTIVE. Lower
	 * PRIORITY comes first.
	 */
	private ArrayList lists(long customerID, int type, java.util.Date date) throws ServerArchipelException {
		ArrayList<GeneralPriceList> al = new ArrayList<>();
		for (long id : MappedPD.queryIDs("select GENERALPRICELIST_ID from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ?"
				+ " and NVL(DATEACTIVE, ?) <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by PRIORITY", customerID, type, date, date, date)) {
			al.add(new GeneralPriceList(id));
		}
		return al;
	}

	@Override
	public GenericPrice findPrice(int priceType, ProductListPerCustomer plpc, Date date, boolean withFuture) throws ServerArchipelException {
		// The cast selects the general overload.
		return findPrice(priceType, (PersistentObject) plpc, date, withFuture);
	}

	/** The customer price list and discount lists are the same lists: discounts are kept per product line (CUSTOMERDISCOUNT). */
	@Override
	public ArrayList getAllActivePriceLists(Customer customer, int priceType, java.util.Date date, boolean prices) throws ServerArchipelException {
		return lists(customer.getID(), priceType, date);
	}

	/** A product line's own price, else the price kept for the object in &lt;CLASS&gt;PRICE by &lt;CLASS&gt;_ID. */
	@Override
	public GenericPrice findPrice(int priceType, PersistentObject priceFor, java.util.Date date, boolean withFuture) throws ServerArchipelException {
		if (priceFor == null) {
			return null;
		}
		// Insurance, type 9, gives a GeneralInsurancePrice; other types give a GenericPrice.
		Class<? extends GenericPrice> cls = priceType == 9 ? GeneralInsurancePrice.class : GenericPrice.class;
		if (priceFor instanceof ProductListPerCustomer) {
			// No lists and no product or size, so only the line's own price is taken.
			return find(cls, priceType, null, priceFor.getID(), 0, 0, date, withFuture);
		}
		if (priceFor instanceof CustomerProdSizeFM) {
			// a customer's garments of a product and size: the price of its product line, else of its price lists, for those garments
			CustomerProdSizeFM g = (CustomerProdSizeFM) priceFor;
			// Customer, product and size of the garments must not be null.
			GenericPrice p = find(cls, priceType, lists(g.getCustomer().getID(), priceType, date), plpcOf(g.getCustomer().getID(), g.getProduct().getID(), g.getSizeDefinition().getID()),
					g.getProduct().getID(), g.getSizeDefinition().getID(), date, withFuture);
			if (p instanceof GeneralInsurancePrice) {
				((GeneralInsurancePrice) p).setPriceFor(g.getProduct(), g.getSizeDefinition(), g.getFinishingMethod());
			}
			return p;
		}
		// The table follows the class name; for example, SpecialCharge gives SPECIALCHARGEPRICE
		// with SPECIALCHARGEPRICE_ID and SPECIALCHARGE_ID. A subclass uses its own name.
		String t = priceFor.getClass().getSimpleName().toUpperCase();
		return dated(cls, "select " + t + "PRICE_ID, PRICE, STARTDATE from " + t + "PRICE where " + t + "_ID = ? and STARTDATE", date, withFuture,
				priceFor.getID());
	}

	@Override
	public GenericPrice findPriceForPriceLists(int priceType, ArrayList priceLists, PersistentObject priceFor, java.util.Date date, boolean withFuture)
			throws ServerArchipelException {
		if (!(priceFor instanceof ProductListPerCustomer)) {
			// Without a product line the given lists are not used.
			return findPrice(priceType, priceFor, date, withFuture);
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) priceFor;
		Class<? extends GenericPrice> cls = priceType == 9 ? GeneralInsurancePrice.class : GenericPrice.class;
		return find(cls, priceType, priceLists, plpc.getID(), productOf(plpc), sizeOf(plpc), date, withFuture);
	}

	@Override
	public GenericDiscount findDiscount(int priceType, ArrayList discountLists, ProductListPerCustomer plpc, java.util.Date date) throws ServerArchipelException {
		return findDiscount(priceType, discountLists, plpc, date, false);
	}

	/** The discount (as its price) of the product line holding on the date. */
	@Override
	public GenericDiscount findDiscount(int priceType, ArrayList discountLists, ProductListPerCustomer plpc, java.util.Date date, boolean withFuture)
			throws ServerArchipelException {
		// The discount is read in place of the price.
		return dated(GenericDiscount.class, "select CUSTOMERDISCOUNT_ID, DISCOUNT, STARTDATE from CUSTOMERDISCOUNT where PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE",
				date, withFuture, plpc.getID());
	}

	@Override
	public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date,
			boolean withFuture, long plpcID) throws ServerArchipelException {
		// The customer's lists are those active on the date.
		return find(GenericWashPrice.class, priceType, lists(customerID, priceType, date), plpcID, productID, sizeID, date, withFuture);
	}

	@Override
	public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date, long plpcID)
			throws ServerArchipelException {
		return findWashPrice(priceType, customerID, productID, sizeID, finishingMethodID, date, false, plpcID);
	}

	/** The sales price holding on the price date. */
	@Override
	public GenericPrice findSalesPrice(long customerID, ProductListPerCustomer plpc, java.util.Date date, java.util.Date priceDate) throws ServerArchipelException {
		// The lists are those active on the date, while the price is the one holding on the price
		// date.
		return find(GenericPrice.class, 4, lists(customerID, 4, date), plpc.getID(), productOf(plpc), sizeOf(plpc), priceDate, false);
	}

	/** The customer's sales price of the product on the date, 0 when none. */
	@Override
	public double findCustomerProductPrice(long customerID, long productID, java.util.Date date) throws ServerArchipelException {
		// The latest start date on or before the date wins.
		return MappedPD.queryDouble("select PRICE from CUSTOMERSALESPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and STARTDATE <= ? order by STARTDATE desc",
				customerID, productID, date);
	}

	/** The customer's rent price for the number of changes a week of the product's line. */
	@Override
	public GenericPrice findChangesPerWeekPrice(int priceType, int changesPerWeek, long customerID, long productID, long sizeID, long finishingMethodID,
			java.util.Date date, boolean flag1, boolean flag2, boolean flag3) throws ServerArchipelException {
		// Only the customer's own rent price is taken, and never a future one.
		return dated(GenericPrice.class, "select CUSTOMERRENTPRICE_ID, PRICE, STARTDATE from CUSTOMERRENTPRICE where CUSTOMER_ID = ? and CHANGESPERWEEK = ?"
				+ " and PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE", date, false, customerID, changesPerWeek, plpcOf(customerID, productID, sizeID));
	}

	/** The customer's own price of the special charge, else the first of the general lists. */
	@Override
	public GenericSpecialChargePrice findSpecialChargePrice(ArrayList priceLists, SpecialCharge specialCharge, Customer customer, java.util.Date date)
			throws ServerArchipelException {
		// The customer's own price gets id 0. A general price gets its list.
		GenericSpecialChargePrice p = dated(GenericSpecialChargePrice.class, "select 0, PRICE, STARTDATE from CUSTOMERSPECIALCHARGEPRICE"
				+ " where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ? and STARTDATE", date, false, customer.getID(), specialCharge.getID());
		for (int i = 0; p == null && priceLists != null && i < priceLists.size(); i++) {
			GeneralPriceList gpl = (GeneralPriceList) priceLists.get(i);
			p = dated(GenericSpecialChargePrice.class, "select GENERALSPECIALCHARGEPRICE_ID, PRICE, STARTDATE from GENERALSPECIALCHARGEPRICE"
					+ " where GENERALPRICELIST_ID = ? and SPECIALCHARGE_ID = ? and STARTDATE", date, false, gpl.getID(), specialCharge.getID());
			if (p != null) {
				p.setGeneralPriceList(gpl);
			}
		}
		return p;
	}

	@Override
	public GenericPrice findInsurancePrice(long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date, boolean withFuture)
			throws ServerArchipelException {
		return find(GeneralInsurancePrice.class, 9, lists(customerID, 9, date), plpcOf(customerID, productID, sizeID), productID, sizeID, date, withFuture);
	}

	@Override
	public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerID, long productID, long sizeID, long finishingMethodID, java.util.Date date)
			throws ServerArchipelException {
		// Only the customer's own line price, with no general lists.
		return find(GenericPrice.class, 9, null, plpcOf(customerID, productID, sizeID), productID, sizeID, date, false);
	}
}
