/*
 * Reads and writes price, discount and price-list data for general price lists and for customers'
 * product list lines, using SQL built in this class. The queries built here run through rows(),
 * which binds the parameters in order on the Transaction connection. prices() turns the result
 * rows into objects of the price type's class, latest start date first, and pick, range and latest
 * then choose among them by date. Lookups try the customer's own price of a line first, then the
 * customer's general price lists in the order given, which for getAllActivePriceLists is PRIORITY
 * order. The price-update methods collect what PriceUpdates works on, binding placeholders in the
 * order the SQL text is put together.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.Wearer;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The price queries shared by the general and the customer-specific price lists. Price types:
 * 1 wash, 2 rent, 3 replacement, 4 sales, 7 emblem (general price lists only). A customer price
 * (per product list line) wins over the prices of the customer's general price lists, which are
 * searched in order of priority.
 */
@Repository
public class PricesPDHelper extends PersistenceDelegate<GenericPrice> implements IPricesPDHelper {

	/**
	 * Slot i is the customer table of price type i, and slot 0 is empty. table() answers null for
	 * type 0 and for any type past the end, so type 7 gives null here and prices() then returns an
	 * empty list.
	 */
	private static final String[] CUSTOMER_TABLES = {null, "CUSTOMERWASHPRICE", "CUSTOMERRENTPRICE", "CUSTOMERREPLACEMENTPRICE", "CUSTOMERSALESPRICE"};
	/**
	 * Types 5 and 6 have no general price table, so lookups of those types through table() come
	 * back empty. Slot 7 is the emblem price table.
	 */
	private static final String[] GENERAL_TABLES = {null, "GENERALWASHPRICE", "GENERALRENTPRICE", "GENERALREPLACEMENTPRICE", "GENERALSALESPRICE", null, null, "GENERALEMBLEMPRICE"};
	/**
	 * The price classes run in step with CUSTOMER_TABLES. prices() creates the class of the type
	 * through its no-argument constructor, so each class listed needs one. cls() falls back to
	 * GenericPrice for types outside the array.
	 */
	private static final Class<?>[] CUSTOMER_CLASSES = {GenericPrice.class, CustomerWashPrice.class, CustomerRentPrice.class, CustomerReplacementPrice.class, CustomerSalesPrice.class};
	/**
	 * The classes run in step with GENERAL_TABLES. The GenericPrice entries at 0, 5 and 6 fill the
	 * slots of types that have no general table.
	 */
	private static final Class<?>[] GENERAL_CLASSES = {GenericPrice.class, GeneralWashPrice.class, GeneralRentPrice.class, GeneralReplacementPrice.class, GeneralSalesPrice.class, GenericPrice.class, GenericPrice.class, GeneralEmblemPrice.class};

	/** The general price list L is one of the chains of the code range (unless all chains are asked). */
	private static final String CHAIN_RANGE = " and (1 = ? or L.CHAIN_ID in (select CHAIN_ID from CHAIN where CODE between ? and ?))";
	/**
	 * Parameters in order are customer, price type, date, include-future flag and date. With the
	 * flag at 1 the DATEACTIVE test is bypassed, so lists that start later are included.
	 * DATEINACTIVE must be empty or after the date. Rows come in PRIORITY order, and the finders
	 * try the lists in that order. With a null date the comparisons are unknown in SQL, so only
	 * lists without DATEINACTIVE pass, and only when the flag is set.
	 */
	private static final String SQL_ACTIVE_LISTS = "select GENERALPRICELIST_ID from PRICELISTPERCUSTOMER " +
			"where CUSTOMER_ID = ? and PRICETYPE = ? and GENERALPRICELIST_ID is not null " +
			"and (DATEACTIVE <= ? or 1 = ?) and (DATEINACTIVE is null or DATEINACTIVE > ?) order by PRIORITY";
	/**
	 * Rows without a general price list hold the priority of the customer's own prices for each
	 * price type. The parameters are customer, date and date, and a row counts when it is active
	 * on the date.
	 */
	private static final String SQL_PRIORITIES = "select PRICETYPE, PRIORITY from PRICELISTPERCUSTOMER " +
			"where CUSTOMER_ID = ? and GENERALPRICELIST_ID is null and (DATEACTIVE is null or DATEACTIVE <= ?) " +
			"and (DATEINACTIVE is null or DATEINACTIVE > ?)";
	/**
	 * Parameters in order are a line id, then customer, product, size and price type. A price
	 * matches when it belongs to the line with that id, or to any line of the customer with that
	 * product and size. A null PRICETYPE counts as type 1.
	 */
	private static final String WHERE_CUSTOMER_WASH = "PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER " +
			"where PRODUCTLISTPERCUSTOMER_ID = ? or (CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?)) and NVL(PRICETYPE, 1) = ?";
	/**
	 * Parameters in order are customer, product, size and size. A size of 0 drops the size test:
	 * (customer 5, product 9, 0, 0) matches every line of customer 5 with product 9, whatever its
	 * size. Callers append this text after their own conditions, so its four values come last.
	 */
	private static final String WHERE_CUSTOMER_PRODUCT = "PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER " +
			"where CUSTOMER_ID = ? and PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? or 0 = ?))";

	private PlantProcess plantProcess;
	private boolean washCOGPriceSeparate;

	/**
	 * Fills a price from the base class's prepared statement. The object's id binds parameter 1,
	 * column 2 gives the price and column 3 the start date. Only the first row is read, and with
	 * no row the object keeps its values.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, GenericPrice po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (rs.next()) {
				po.setPrice(rs.getDouble(2));
				po.setStartDate(rs.getDate(3));
			}
		}
	}

	/**
	 * Binds price and start date as the first two parameters and returns the id the object already
	 * carries. Nothing here reads an id back from the database.
	 */
	@Override
	public long create(PreparedStatement stmt, GenericPrice po, long sysUserID) throws Exception {
		stmt.setDouble(1, po.getPrice());
		stmt.setDate(2, po.getStartDate());
		stmt.executeUpdate();
		return po.getID();
	}

	/**
	 * Binds the same values as create, with the id third as the key of the row to update.
	 */
	@Override
	public void store(PreparedStatement stmt, GenericPrice po, long sysUserID) throws Exception {
		stmt.setDouble(1, po.getPrice());
		stmt.setDate(2, po.getStartDate());
		stmt.setLong(3, po.getID());
		stmt.executeUpdate();
	}

	/** Runs one statement with the parameters bound in order; a select returns its rows. */
	private ArrayList<Object[]> rows(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object[]> al = new ArrayList<>();
		// Try-with-resources closes the statement and the result set. The connection comes from
		// Transaction.getConnection() and is left open here.
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based, so params[0] binds placeholder 1. setObject leaves
				// the type mapping to the driver, which is why callers pass ints, longs, strings
				// and java.sql.Date values alike.
				stmt.setObject(i + 1, params[i]);
			}
			// The test is case-sensitive and sees no leading blanks. Any text not starting with
			// lowercase select (insert, update, delete, or a sequence fetch written otherwise)
			// runs through executeUpdate and yields an empty list, so writes share this helper.
			if (!sql.startsWith("select")) {
				stmt.executeUpdate();
				return al;
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Each row becomes an array of the column values in select order, so callers
					// read row[0] as the first column selected.
					Object[] row = new Object[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
					}
					al.add(row);
				}
			}
		} catch (Exception e) {
			// SQL and driver failures go to ExceptionHandlerServer.handle. If that returns, the
			// rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	/** The prices (id, value column, start date) of a table, latest start date first. */
	@SuppressWarnings("unchecked")
	private <P extends GenericPrice> ArrayList<P> prices(Class<?> cls, String table, String column, String where, Object... params) throws ServerArchipelException {
		ArrayList<P> al = new ArrayList<>();
		// A null table, meaning a price type without a table, gives an empty list without touching
		// the database.
		if (table == null) {
			return al;
		}
		try {
			// The key column is the table name plus _ID, for example CUSTOMERWASHPRICE_ID. pick
			// and range depend on the descending STARTDATE order to meet the latest price first.
			for (Object[] row : rows("select " + table + "_ID, " + column + ", STARTDATE from " + table + " where " + where + " order by STARTDATE desc", params)) {
				// Each class passed in needs an accessible no-argument constructor.
				P price = (P) cls.getDeclaredConstructor().newInstance();
				price.setID(((Number) row[0]).longValue());
				// A null value column reads as 0.
				price.setPrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
				// The first ten characters of the value's text are the yyyy-mm-dd date, as
				// java.sql.Date and Timestamp print it, and Date.valueOf parses that. Any time of
				// day is dropped.
				price.setStartDate(row[2] == null ? null : Date.valueOf(row[2].toString().substring(0, 10)));
				al.add(price);
			}
		} catch (ReflectiveOperationException e) {
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	/**
	 * Maps a price type to its table, giving null for types of 0 or below and for types past the
	 * end of the array.
	 */
	private static String table(String[] tables, int type) {
		return type > 0 && type < tables.length ? tables[type] : null;
	}

	/**
	 * Uses the same bounds as table(), but falls back to GenericPrice, so a class is always
	 * available.
	 */
	private static Class<?> cls(Class<?>[] classes, int type) {
		return type > 0 && type < classes.length ? classes[type] : GenericPrice.class;
	}

	/**
	 * The customer's prices of the type for one product list line id, latest first.
	 */
	private ArrayList<GenericPrice> customerPrices(int type, long plpcId) throws ServerArchipelException {
		return prices(cls(CUSTOMER_CLASSES, type), table(CUSTOMER_TABLES, type), "PRICE", "PRODUCTLISTPERCUSTOMER_ID = ?", plpcId);
	}

	/** The customer's own prices of the line; its replacement (3) and sales (4) prices are kept per customer, product and size too. */
	private ArrayList<GenericPrice> customerPrices(int type, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Wash, rent and the other types hang on the line id only.
		if (type != 3 && type != 4) {
			return customerPrices(type, plpc.getID());
		}
		// A missing size becomes 0, and the test "? <= 0" then drops the size condition. A line
		// without a size therefore matches the customer's prices of its product in every size.
		long sizeId = plpc.getSizeDefinition() == null ? 0 : plpc.getSizeDefinition().getID();
		// Parameters in order are line id, customer id, product id, size and size. productId(plpc)
		// supplies the line's product id.
		return prices(cls(CUSTOMER_CLASSES, type), table(CUSTOMER_TABLES, type), "PRICE", "(PRODUCTLISTPERCUSTOMER_ID = ? or (CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " and (SIZEDEFINITION_ID = ? or ? <= 0)))", plpc.getID(), plpc.getCustomerID(), productId(plpc), sizeId, sizeId);
	}

	/**
	 * Each general price found gets its price list set, carrying only the list id, so callers can
	 * tell which list supplied the price.
	 */
	private ArrayList<GenericPrice> generalPrices(int type, long priceListId, long productId) throws ServerArchipelException {
		ArrayList<GenericPrice> al = prices(cls(GENERAL_CLASSES, type), table(GENERAL_TABLES, type), "PRICE", "GENERALPRICELIST_ID = ? and PRODUCT_ID = ?", priceListId, productId);
		for (GenericPrice price : al) {
			price.setGeneralPriceList(new GeneralPriceList(priceListId));
		}
		return al;
	}

	/**
	 * Customer discounts share CUSTOMERDISCOUNT. The class follows the type: 1 gives a wash
	 * discount, 2 a rent discount, anything else GenericDiscount. A null DISCOUNTTYPE counts as
	 * type 2.
	 */
	private ArrayList<GenericDiscount> customerDiscounts(int type, long plpcId) throws ServerArchipelException {
		return prices(type == 1 ? CustomerWashDiscount.class : type == 2 ? CustomerRentDiscount.class : GenericDiscount.class,
				"CUSTOMERDISCOUNT", "DISCOUNT", "PRODUCTLISTPERCUSTOMER_ID = ? and NVL(DISCOUNTTYPE, 2) = ?", plpcId, type);
	}

	/** The price valid on the date (the latest started); with findFirst the first one when none started yet. */
	private static <P extends GenericPrice> P pick(List<P> prices, java.util.Date date, boolean findFirst) {
		// Walks the latest-first list and returns the first price started on or before the date,
		// and a price without a start date counts as already valid. With starts on days 20, 10 and
		// 5 and a date of day 12, it skips 20 and returns 10. A null date returns the latest.
		for (P price : prices) {
			if (date == null || price.getStartDate() == null || !price.getStartDate().after(date)) {
				return price;
			}
		}
		// When no price has started yet, findFirst returns the last element, which starts
		// earliest: starts 20 and 15 with date 12 give the day-15 price. Without findFirst, and
		// for an empty list, the result is null.
		return findFirst && !prices.isEmpty() ? prices.get(prices.size() - 1) : null;
	}

	/** The latest of the prices (latest first), or with validOnDate the one valid on the date. */
	private static <P extends GenericPrice> P latest(List<P> prices, java.util.Date date, boolean validOnDate) {
		// Without validOnDate the date plays no part: the result is the head of the latest-first
		// list, or null when the list is empty.
		return validOnDate ? pick(prices, date, false) : prices.isEmpty() ? null : prices.get(0);
	}

	/** The prices valid at some time between the two dates, latest first. */
	private static <P extends GenericPrice> ArrayList<P> range(List<P> prices, java.util.Date from, java.util.Date to) {
		// Collects prices latest first, skipping those that start after 'to'. It stops after the
		// first price started on or before 'from', since that one covers the rest of the period.
		// With starts 20, 10, 5 and 1, from 8 and to 15: 20 is skipped, 10 is kept, and 5 is kept
		// before the loop ends, giving [10, 5].
		ArrayList<P> al = new ArrayList<>();
		for (P price : prices) {
			if (to == null || price.getStartDate() == null || !price.getStartDate().after(to)) {
				al.add(price);
				// A null 'from', or a price without a start date, ends the loop at the first kept
				// price, so only one price comes back. A null 'to' skips nothing.
				if (from == null || price.getStartDate() == null || !price.getStartDate().after(from)) {
					break;
				}
			}
		}
		return al;
	}

	/**
	 * For a product list line or an emblem template line this is the product's id. Any other
	 * object's own id is taken as the product id, and null gives 0.
	 */
	private static long productId(PersistentObject object) {
		if (object instanceof ProductListPerCustomer && ((ProductListPerCustomer) object).getProduct() != null) {
			return ((ProductListPerCustomer) object).getProduct().getID();
		}
		if (object instanceof EmblemTemplateLine && ((EmblemTemplateLine) object).getProduct() != null) {
			return ((EmblemTemplateLine) object).getProduct().getID();
		}
		return object == null ? 0 : object.getID();
	}

	/**
	 * Only a product list line with a customer has general price lists to fall back on. For any
	 * other object the list is empty, so lookups use the object's own prices alone.
	 */
	private ArrayList listsOf(PersistentObject object, int type, Date date) throws ServerArchipelException {
		return object instanceof ProductListPerCustomer && ((ProductListPerCustomer) object).getCustomer() != null
				? getAllActivePriceLists(((ProductListPerCustomer) object).getCustomer(), type, date, false) : new ArrayList();
	}

	@Override
	public ArrayList getAllActivePriceLists(Customer customer, int type, Date validTo, boolean includeFuture) throws ServerArchipelException {
		ArrayList<GeneralPriceList> al = new ArrayList<>();
		// includeFuture becomes the 1 or 0 flag of SQL_ACTIVE_LISTS. Each list built here carries
		// only its id.
		for (Object[] row : rows(SQL_ACTIVE_LISTS, customer.getID(), type, validTo, includeFuture ? 1 : 0, validTo)) {
			al.add(new GeneralPriceList(((Number) row[0]).longValue()));
		}
		return al;
	}

	@Override
	public ArrayList getAllActiveGeneralPriceLists(String validFrom, int type) throws ServerArchipelException {
		ArrayList<GeneralPriceList> al = new ArrayList<>();
		// Returns the active lists (ACTIVE 'Y') whose USAGE equals the type or is unset, ordered
		// by code.
		for (Object[] row : rows("select GENERALPRICELIST_ID from GENERALPRICELIST where ACTIVE = 'Y' and (USAGE = ? or USAGE is null) order by CODE", type)) {
			al.add(new GeneralPriceList(((Number) row[0]).longValue()));
		}
		return al;
	}

	@Override
	public GenericPrice findPriceWithVolume(int type, PersistentObject object, Date validTo, int volume) throws ServerArchipelException {
		// The volume is set on the price found; the result is null when there is none.
		GenericPrice price = findPrice(type, object, validTo, false);
		if (price != null) {
			price.setVolume(volume);
		}
		return price;
	}

	@Override
	public GenericPrice findPrice(int type, PersistentObject object, Date validTo, boolean findFirst) throws ServerArchipelException {
		// Searches with the customer's general lists of the type that are active at validTo.
		return findPriceForPriceLists(type, listsOf(object, type, validTo), object, validTo, findFirst);
	}

	@Override
	public GenericPrice findPriceForPriceLists(int type, ArrayList priceLists, PersistentObject object, Date validTo, boolean findFirst) throws ServerArchipelException {
		// The customer's own price wins. General lists are searched only when the object is not a
		// product list line or has no price valid on the date. Lists are tried in the given order,
		// and the first list with a valid price ends the search.
		GenericPrice price = object instanceof ProductListPerCustomer ? pick(customerPrices(type, (ProductListPerCustomer) object), validTo, findFirst) : null;
		for (int i = 0; price == null && priceLists != null && i < priceLists.size(); i++) {
			// General prices are matched by product through productId, not by line, so all lines
			// with that product get the same general price from a list.
			price = pick(generalPrices(type, ((PersistentObject) priceLists.get(i)).getID(), productId(object)), validTo, findFirst);
		}
		return price;
	}

	@Override
	public ArrayList findAllPrices(int type, ArrayList priceLists, PersistentObject object, Date startDate, Date endDate, boolean findFirst) throws ServerArchipelException {
		// Customer prices here are read by line id alone, also for replacement and sales. General
		// lists are tried only while nothing in the period has been found, and the first list with
		// prices in the period supplies all of them.
		ArrayList<GenericPrice> al = object instanceof ProductListPerCustomer ? range(customerPrices(type, object.getID()), startDate, endDate) : new ArrayList<>();
		for (int i = 0; al.isEmpty() && priceLists != null && i < priceLists.size(); i++) {
			al = range(generalPrices(type, ((PersistentObject) priceLists.get(i)).getID(), productId(object)), startDate, endDate);
		}
		return al;
	}

	@Override
	public GenericPrice findFuturePrice(int type, ArrayList priceLists, PersistentObject object, Date validTo, boolean findFirst, Date futureDate) throws ServerArchipelException {
		// A future date, when given, replaces validTo as the date the price must be valid on.
		return findPriceForPriceLists(type, priceLists, object, futureDate != null ? futureDate : validTo, findFirst);
	}

	@Override
	public GenericRepairPrice findRepairPrice(ArrayList priceLists, RepairType repairType, Customer customer, Date validTo) throws ServerArchipelException {
		// The customer's repair price for the repair type comes first, then each general list's.
		// pick runs without findFirst, so only prices already started count.
		GenericRepairPrice price = pick(prices(CustomerRepairPrice.class, "CUSTOMERREPAIRPRICE", "PRICE", "CUSTOMER_ID = ? and REPAIRTYPE_ID = ?", customer.getID(), repairType.getID()), validTo, false);
		for (int i = 0; price == null && priceLists != null && i < priceLists.size(); i++) {
			price = pick(prices(GeneralRepairPrice.class, "GENERALREPAIRPRICE", "PRICE", "GENERALPRICELIST_ID = ? and REPAIRTYPE_ID = ?", ((PersistentObject) priceLists.get(i)).getID(), repairType.getID()), validTo, false);
		}
		return price;
	}

	@Override
	public GenericDiscount findDiscount(int type, PersistentObject object, Date validTo) throws ServerArchipelException {
		// Searches with the customer's active general lists, with listsOf using the discount type
		// as the price type.
		return findDiscount(type, listsOf(object, type, validTo), object, validTo, false);
	}

	@Override
	public GenericDiscount findDiscount(int type, ArrayList discountLists, PersistentObject object, Date validTo) throws ServerArchipelException {
		// Searches without findFirst.
		return findDiscount(type, discountLists, object, validTo, false);
	}

	@Override
	public GenericDiscount findDiscount(int type, ArrayList discountLists, PersistentObject object, Date validTo, boolean findFirst) throws ServerArchipelException {
		// The line's own discount comes first, then the GENERALDISCOUNT rows of each list for the
		// product and type. Unlike customer discounts, a null DISCOUNTTYPE matches nothing here.
		GenericDiscount discount = object instanceof ProductListPerCustomer ? pick(customerDiscounts(type, object.getID()), validTo, findFirst) : null;
		for (int i = 0; discount == null && discountLists != null && i < discountLists.size(); i++) {
			discount = pick(prices(GenericDiscount.class, "GENERALDISCOUNT", "DISCOUNT", "GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and DISCOUNTTYPE = ?",
					((PersistentObject) discountLists.get(i)).getID(), productId(object), type), validTo, findFirst);
		}
		return discount;
	}

	/** The rent prices of a customer's product and size for a number of changes per week, latest first. */
	private ArrayList<GenericRentPrice> changesPerWeekPrices(int wday, long customerId, long productId, long sizeId, long billingGroupId) throws ServerArchipelException {
		// Parameters in order are changes per week, the billing group twice (0 drops that test),
		// then customer, product, size and size for WHERE_CUSTOMER_PRODUCT.
		return prices(CustomerRentPrice.class, "CUSTOMERRENTPRICE", "PRICE", "CHANGESPERWEEK = ? and (SIZEBILLINGGROUP_ID = ? or 0 = ?) and " + WHERE_CUSTOMER_PRODUCT,
				wday, billingGroupId, billingGroupId, customerId, productId, sizeId, sizeId);
	}

	@Override
	public GenericRentPrice findChangesPerWeekFuturePrice(int priceType, int wday, long productId, long sizeId, long billingGroupId, long categoryId, Date toDate, ArrayList priceLists, Date futureDate) throws ServerArchipelException {
		// categoryId fills the customer place of the line condition. A future date, when given,
		// replaces toDate.
		return pick(changesPerWeekPrices(wday, categoryId, productId, sizeId, billingGroupId), futureDate != null ? futureDate : toDate, false);
	}

	@Override
	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer productList, Date endDate, boolean includeExpired, boolean includeFuture) throws ServerArchipelException {
		// Reads only the line's prices per changes per week, meaning CHANGESPERWEEK above 0.
		ArrayList<GenericPrice> al = prices(CustomerRentPrice.class, "CUSTOMERRENTPRICE", "PRICE", "PRODUCTLISTPERCUSTOMER_ID = ? and CHANGESPERWEEK > 0", productList.getID());
		// Without includeFuture, prices starting after endDate are dropped; a null endDate keeps
		// them all.
		al.removeIf(p -> !includeFuture && endDate != null && p.getStartDate() != null && p.getStartDate().after(endDate));
		// Without includeExpired, range(al, endDate, null) keeps prices from the latest down to
		// the one valid on endDate. With starts 20, 10 and 5 and endDate 12 this gives [20, 10],
		// or [10] when includeFuture removed 20. A null endDate keeps only the first price.
		return includeExpired ? al : range(al, endDate, null);
	}

	@Override
	public ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer productList) throws ServerArchipelException {
		// Returns all of the line's prices per changes per week, with nothing filtered by date.
		return findChangesPerWeekPrices(productList, null, true, true);
	}

	@Override
	public double findCustomerProductPrice(long customerId, long productId, Date accountDate) throws ServerArchipelException {
		// Reads rent prices of any of the customer's lines with the product, in any size (0, 0).
		// The result is 0 when no price is valid on the account date.
		GenericPrice price = pick(prices(CustomerRentPrice.class, "CUSTOMERRENTPRICE", "PRICE", WHERE_CUSTOMER_PRODUCT, customerId, productId, 0, 0), accountDate, false);
		return price == null ? 0 : price.getPrice();
	}

	@Override
	public ArrayList findChangesPerWeekPriceByStartDate(int priceType, int wday, long productId, long sizeId, long billingGroupId, long categoryId, Date fromDate, Date toDate, boolean findFirst) throws ServerArchipelException {
		// Returns all prices valid at some time between fromDate and toDate, latest first.
		return range(changesPerWeekPrices(wday, categoryId, productId, sizeId, billingGroupId), fromDate, toDate);
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(int type, int wday, long productId, long sizeId, long billingGroupId, long categoryId, Date toDate, boolean includeExpired, boolean includeFuture, boolean checkValidity) throws ServerArchipelException {
		// includeFuture acts as findFirst: with it, the earliest future price is returned when
		// none has started.
		return pick(changesPerWeekPrices(wday, categoryId, productId, sizeId, billingGroupId), toDate, includeFuture);
	}

	@Override
	public ArrayList findWashPrices(ArrayList priceLists, ProductListPerCustomer productList, Date validTo) throws ServerArchipelException {
		// With the same date at both ends, range yields at most one price, the one valid on
		// validTo. Starts 20, 10 and 5 with validTo 12 give [10], and a null validTo gives the
		// latest. Only the line's own wash prices of type 1 are read.
		return range(customerPrices(1, productList.getID()), validTo, validTo);
	}

	@Override
	public ArrayList findWashPrices(ProductListPerCustomer productList, Date validTo) throws ServerArchipelException {
		return findWashPrices(null, productList, validTo);
	}

	@Override
	public Hashtable getSpecificPriceListPriorities(long customerId, Date date) throws ServerArchipelException {
		Hashtable<Integer, Integer> priorities = new Hashtable<>();
		// The map is keyed by price type, and a null priority becomes 0. With two active rows for
		// one type, the row read last stays, and the query sets no order.
		for (Object[] row : rows(SQL_PRIORITIES, customerId, date, date)) {
			priorities.put(((Number) row[0]).intValue(), row[1] == null ? 0 : ((Number) row[1]).intValue());
		}
		return priorities;
	}

	@Override
	public Hashtable getSpecificDiscountListPriorities(long customerId, Date date) throws ServerArchipelException {
		// Discount priorities come from the same rows as price priorities.
		return getSpecificPriceListPriorities(customerId, date);
	}

	@Override
	public int getSpecificPriceListPriority(long customerId, int priceTypeId, Date date) throws ServerArchipelException {
		Object priority = getSpecificPriceListPriorities(customerId, date).get(priceTypeId);
		// A type without an active row has priority 0.
		return priority == null ? 0 : (Integer) priority;
	}

	@Override
	public int getSpecificPriceListPriority(long customerId, int priceTypeId, Date date, String wCode) throws ServerArchipelException {
		// Gives the same answer as the three-argument form.
		return getSpecificPriceListPriority(customerId, priceTypeId, date);
	}

	@Override
	public <T extends GenericPrice> void saveAllCustomerPrices(int priceType, PersistentObject object, List<T> prices) throws ServerArchipelException {
		// includeUnmatched is true, so none of the line's prices are deleted.
		saveAllCustomerPrices(priceType, object, prices, true);
	}

	/** Inserts the new and updates the known prices; without includeUnmatched the object's other prices are deleted. */
	@Override
	public <T extends GenericPrice> void saveAllCustomerPrices(int priceType, PersistentObject object, List<T> prices, boolean includeUnmatched) throws ServerArchipelException {
		// The price type picks the customer table. With no type column, the insert binds only
		// line, price and start date.
		save(table(CUSTOMER_TABLES, priceType), "PRICE", "", object, prices, includeUnmatched);
	}

	private void save(String table, String column, String typeColumn, PersistentObject object, List<? extends GenericPrice> prices, boolean includeUnmatched) throws ServerArchipelException {
		// Before saving, the line's prices in the table whose id is missing from the given list
		// are deleted. Matching is by id only.
		if (!includeUnmatched) {
			for (GenericPrice old : prices(GenericPrice.class, table, column, "PRODUCTLISTPERCUSTOMER_ID = ?", object.getID())) {
				if (prices.stream().noneMatch(p -> p.getID() == old.getID())) {
					rows("delete from " + table + " where " + table + "_ID = ?", old.getID());
				}
			}
		}
		for (GenericPrice price : prices) {
			// An id of 0 or below marks a new price, inserted with the table's sequence (table
			// name plus _SEQ) and the current timestamp. Otherwise the row with that id is
			// updated.
			if (price.getID() <= 0) {
				// With a type column the insert carries a fourth value taken from the price's
				// priority, which is how saveAllCustomerDiscounts stores the discount type.
				rows("insert into " + table + " (" + table + "_ID, PRODUCTLISTPERCUSTOMER_ID, " + column + ", STARTDATE, TIMESTAMP" + typeColumn + ") values (" +
						table + "_SEQ.nextval, ?, ?, ?, SYSTIMESTAMP" + (typeColumn.isEmpty() ? ")" : ", ?)"), typeColumn.isEmpty()
						? new Object[] {object.getID(), price.getPrice(), price.getStartDate()}
						: new Object[] {object.getID(), price.getPrice(), price.getStartDate(), price.getPriority()});
			} else {
				// The update leaves the row's line and any type column as they were.
				rows("update " + table + " set " + column + " = ?, STARTDATE = ?, TIMESTAMP = SYSTIMESTAMP where " + table + "_ID = ?", price.getPrice(), price.getStartDate(), price.getID());
			}
		}
	}

	@Override
	public ArrayList getAllCustomerPrices(int priceType, PersistentObject object) throws ServerArchipelException {
		// Reads the customer prices by line id only.
		return customerPrices(priceType, object.getID());
	}

	/** The discount type is kept in each discount's priority while saving. */
	@Override
	public void saveAllCustomerDiscounts(int discountType, PersistentObject object, List discounts) throws ServerArchipelException {
		// setPriority overwrites each discount's priority, so the caller's objects come back with
		// the type in it.
		for (Object discount : discounts) {
			((GenericPrice) discount).setPriority(discountType);
		}
		// includeUnmatched is true, so the line's other discounts stay.
		save("CUSTOMERDISCOUNT", "DISCOUNT", ", DISCOUNTTYPE", object, discounts, true);
	}

	@Override
	public ArrayList getAllCustomerDiscounts(int discountType, PersistentObject object) throws ServerArchipelException {
		return customerDiscounts(discountType, object.getID());
	}

	@Override
	public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject object, int priceTypeId) throws ServerArchipelException {
		// Returns the line's budget protection prices of the given price type.
		return prices(GenericPrice.class, "CUSTOMERBGPROTECTIONPRICE", "PRICE", "PRODUCTLISTPERCUSTOMER_ID = ? and PRICETYPE = ?", object.getID(), priceTypeId);
	}

	@Override
	public GenericPrice findBudgetProtectionPrice(long customerId, long productId, long sizeId, int budgetProtectionFlagId, Date validTo) throws ServerArchipelException {
		// Parameters in order are the budget protection flag, then customer, product, size and
		// size. A size of 0 covers every size.
		return pick(prices(GenericPrice.class, "CUSTOMERBGPROTECTIONPRICE", "PRICE", "BUDGETPROTECTIONFLAG = ? and " + WHERE_CUSTOMER_PRODUCT,
				budgetProtectionFlagId, customerId, productId, sizeId, sizeId), validTo, false);
	}

	@Override
	public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria criteria) throws ServerArchipelException {
		// The where text comes from the base class's getSQLWhere, and without one every budget
		// protection price is read. No parameters are bound, so the text must carry its values
		// inline.
		String where = getSQLWhere(criteria);
		return prices(GenericPrice.class, "CUSTOMERBGPROTECTIONPRICE", "PRICE", where == null ? "1 = 1" : where);
	}

	@Override
	public void deleteCustomerDiscount(int discountType, GenericDiscount discount) throws ServerArchipelException {
		// Deletes by the discount's id alone.
		rows("delete from CUSTOMERDISCOUNT where CUSTOMERDISCOUNT_ID = ?", discount.getID());
	}

	@Override
	public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
		// Deletes from the table of the price type, by the price's id.
		rows("delete from " + table(CUSTOMER_TABLES, priceType) + " where " + table(CUSTOMER_TABLES, priceType) + "_ID = ?", price.getID());
	}

	/**
	 * The customer's own wash price of the type of the product list line: as PriceUpdates calls it the
	 * latest one, with useStockArticle the one valid on the date.
	 */
	@Override
	public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer productList, Date validTo, boolean setTotal, boolean useStockArticle, boolean useMinDiff, int priceType) throws ServerArchipelException {
		// A null PRICETYPE counts as type 1. useStockArticle chooses between the latest price and
		// the one valid on the date.
		return latest(prices(CustomerWashPrice.class, "CUSTOMERWASHPRICE", "PRICE", "PRODUCTLISTPERCUSTOMER_ID = ? and NVL(PRICETYPE, 1) = ?", productList.getID(), priceType),
				validTo, useStockArticle);
	}

	@Override
	public GenericWashPrice findWashPrice(int priceType, long customerId, long productId, long sizeId, long billingGroupId, Date date, long washMethodId) throws ServerArchipelException {
		// useDefault is true, so the general lists serve as fallback.
		return findWashPrice(priceType, customerId, productId, sizeId, billingGroupId, date, true, washMethodId);
	}

	/** The wash price of the product list line (or of the customer's product and size), else with useDefault of the customer's general lists. */
	@Override
	public GenericWashPrice findWashPrice(int priceType, long customerId, long productId, long sizeId, long billingGroupId, Date date, boolean useDefault, long washMethodId) throws ServerArchipelException {
		// WHERE_CUSTOMER_WASH takes washMethodId in its line-id place, then customer, product,
		// size and price type.
		GenericWashPrice price = pick(prices(CustomerWashPrice.class, "CUSTOMERWASHPRICE", "PRICE", WHERE_CUSTOMER_WASH, washMethodId, customerId, productId, sizeId, priceType), date, false);
		// The customer's general wash lists (type 1) are read only when no customer price is valid
		// and useDefault is set. Otherwise the list is empty and the loop below does not run.
		ArrayList lists = useDefault && price == null ? getAllActivePriceLists(new Customer(customerId), 1, date, false) : new ArrayList();
		for (int i = 0; price == null && i < lists.size(); i++) {
			price = (GenericWashPrice) pick(generalPrices(1, ((PersistentObject) lists.get(i)).getID(), productId), date, false);
		}
		return price;
	}

	/**
	 * The customer's own replacement price (useStockArticle) or sales price of the line's product and
	 * size, with customer, product and size set: as PriceUpdates calls it the latest one, with setTotal
	 * the one valid on the date.
	 */
	@Override
	public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer productList, Date date, boolean useStockArticle, boolean setTotal, boolean useMinDiff) throws ServerArchipelException {
		// Picks replacement (3) with useStockArticle, otherwise sales (4).
		int type = useStockArticle ? 3 : 4;
		// Customer, product and size must match exactly, so the line needs a customer and a size
		// definition. Prices stored without a size are not found here.
		GenericPrice price = latest(prices(cls(CUSTOMER_CLASSES, type), table(CUSTOMER_TABLES, type), "PRICE", "CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				productList.getCustomer().getID(), productId(productList), productList.getSizeDefinition().getID()), date, setTotal);
		// The price gets the line's customer, product and size, which prices() does not read from
		// the row.
		if (price instanceof CustomerReplacementPrice) {
			((CustomerReplacementPrice) price).setCustomerID(productList.getCustomer().getID());
			((CustomerReplacementPrice) price).setProduct(productList.getProduct());
			((CustomerReplacementPrice) price).setSizeDefinition(productList.getSizeDefinition());
		} else if (price instanceof CustomerSalesPrice) {
			((CustomerSalesPrice) price).setCustomerID(productList.getCustomer().getID());
			((CustomerSalesPrice) price).setProduct(productList.getProduct());
			((CustomerSalesPrice) price).setSizeDefinition(productList.getSizeDefinition());
		}
		return price;
	}

	/** The price per minute of a repair price row of the table. */
	private double pricePerMinute(String table, long id) throws ServerArchipelException {
		// NVL makes a missing per-minute price 0. The id comes from a price row just read.
		return ((Number) rows("select NVL(PRICEPERMINUTE, 0) from " + table + " where " + table + "_ID = ?", id).get(0)[0]).doubleValue();
	}

	@Override
	public GenericRepairPrice findCustomerRepairPrice(RepairType repairType, Customer customer, Date date, boolean useMinDiff) throws ServerArchipelException {
		// useMinDiff chooses between the latest price and the one valid on the date.
		CustomerRepairPrice price = latest(prices(CustomerRepairPrice.class, "CUSTOMERREPAIRPRICE", "PRICE", "CUSTOMER_ID = ? and REPAIRTYPE_ID = ?", customer.getID(), repairType.getID()), date, useMinDiff);
		if (price != null) {
			// The per-minute price needs a second query, because prices() reads only one value
			// column.
			price.setPricePerMinute(pricePerMinute("CUSTOMERREPAIRPRICE", price.getID()));
		}
		return price;
	}

	/**
	 * The latest price of the emblem template line (an EmblemTemplateLinePrice), with useMinDiff the one
	 * valid on the date.
	 */
	@Override
	public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine templateLine, Date date, boolean useMinDiff) throws ServerArchipelException {
		// The template line's id is the parent key.
		return latestPrice(new EmblemTemplateLinePrice(), "EMBLEMTEMPLATELINE_ID", templateLine.getID(), date, useMinDiff);
	}

	/**
	 * The latest row of the price table of the price's class (table named as the class) for the parent,
	 * with onDate the one valid on the date, read into the price by the delegate of its class; null
	 * when there is none.
	 */
	private <P extends PersistentObject> P latestPrice(P price, String parentColumn, long parentId, Date date, boolean onDate) throws ServerArchipelException {
		// The table name is the class's simple name in upper case: EmblemTemplateLinePrice reads
		// EMBLEMTEMPLATELINEPRICE and WearerEmpPrice reads WEAREREMPPRICE. Renaming a class
		// changes the table it reads.
		String table = price.getClass().getSimpleName().toUpperCase();
		// With onDate false the flag binds 0 and "0 = ?" holds, so every row qualifies. With
		// onDate only rows started on or before the date qualify, and a null date then finds none.
		// The first row in descending start order is taken.
		ArrayList<Object[]> al = rows("select " + table + "_ID from " + table + " where " + parentColumn + " = ? and (0 = ? or STARTDATE <= ?)"
				+ " order by STARTDATE desc", parentId, flag(onDate), date);
		if (al.isEmpty()) {
			return null;
		}
		price.setID(id(al.get(0)[0]));
		// Only the id is set here; the base class's genericLoadInfo fills the rest.
		return genericLoadInfo(price);
	}

	@Override
	public PersistentObject findGeneralWeightPriceDiscount(PersistentObject object, WeighingCategoryPerCustomer category, Date validTo, boolean setTotal, boolean useStockArticle) throws ServerArchipelException {
		// object is the general price list. The weighing category comes from the customer's
		// category row, which must have one.
		return latest(prices(GeneralWeightPrice.class, "GENERALWEIGHTPRICE", "PRICE", "GENERALPRICELIST_ID = ? and WEIGHINGCATEGORY_ID = ?", object.getID(), category.getWeighingCategory().getID()), validTo, useStockArticle);
	}

	@Override
	public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer category, Date validTo, boolean setTotal, boolean useStockArticle) throws ServerArchipelException {
		// Reads the prices of the customer's weighing category row.
		return latest(prices(CustomerWeightPrice.class, "CUSTOMERWEIGHTPRICE", "PRICE", "WEIGHINGCATEGPERCUSTOMER_ID = ?", category.getID()), validTo, useStockArticle);
	}

	/**
	 * The latest price of the wearer inventory line (a WearerInvPrice) or, without one, of the wearer
	 * employment (a WearerEmpPrice); with useMinDiff the one valid on the date.
	 */
	@Override
	public PersistentObject findWearerPrice(WearerEmployment wearerEmployment, WearerInventory wearerInventory, Date validTo, boolean useMinDiff) throws ServerArchipelException {
		// The inventory line takes precedence over the employment. With neither given the result
		// is null.
		return wearerInventory != null ? latestPrice(new WearerInvPrice(), "WEARERINVENTORY_ID", wearerInventory.getID(), validTo, useMinDiff)
				: wearerEmployment == null ? null : latestPrice(new WearerEmpPrice(), "WEAREREMPLOYMENT_ID", wearerEmployment.getID(), validTo, useMinDiff);
	}

	/** The general prices of a type whose product code matches, for the price update screens. */
	/**
	 * The general prices a price update works on (as PriceUpdates.updatePricesGPL passes them): one per
	 * general price list, product, size and finishing method of the price type's table, for the lists
	 * selected by price index code, list code and chain code (and currency when it is applied), the products by
	 * product group and code, the sizes and finishing methods by code; each with its price list (code,
	 * description, price index, currency, lock date), product, size and finishing method. The prices
	 * themselves are read by {@link #getLastPriceForUpdateGPL}. For the weighing (5, 6), repair (9) and
	 * special charge (20) list types one price per general price list and weighing category, repair
	 * type or special charge (selected by code) of the general weight, repair or special charge prices.
	 */
	@Override
	public ArrayList getProductsForPriceUpdateGPL(int priceType, int priceUpdateListType, boolean allPriceIndexCodes, String fromPriceIndexCode,
			String toPriceIndexCode, boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allProductGroups, boolean allProducts,
			boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges,
			boolean allSpecialCharges, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode,
			String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode,
			String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode,
			String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, boolean applyCurrency, long currencyID,
			boolean allChains, String fromChainCode, String toChainCode, Date startDate, Date undoPriceUpdateDate,
			boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException {
		// The item branch returns on its own, so al holds either item prices or product prices,
		// never both.
		ArrayList<GenericPrice> al = new ArrayList<>();
		String table = table(GENERAL_TABLES, priceType);
		// List types 5 and 6 read weighing categories, 9 repair types and 20 special charges.
		// Every other list type goes through the price type's table.
		String item = priceUpdateListType == 5 || priceUpdateListType == 6 ? "WEIGHINGCATEGORY" : priceUpdateListType == 9 ? "REPAIRTYPE"
				: priceUpdateListType == 20 ? "SPECIALCHARGE" : null;
		if (item != null) {
			// Chooses the all flag, code range and price table of the item, so one query text
			// serves all three kinds.
			boolean all = item.equals("WEIGHINGCATEGORY") ? allWeighingCategories : item.equals("REPAIRTYPE") ? allRepairTypes : allSpecialCharges;
			String from = item.equals("WEIGHINGCATEGORY") ? fromWeighingCategoryCode : item.equals("REPAIRTYPE") ? fromRepairTypeCode : fromSpecialChargeCode;
			String to = item.equals("WEIGHINGCATEGORY") ? toWeighingCategoryCode : item.equals("REPAIRTYPE") ? toRepairTypeCode : toSpecialChargeCode;
			String prices = item.equals("WEIGHINGCATEGORY") ? "GENERALWEIGHTPRICE" : item.equals("REPAIRTYPE") ? "GENERALREPAIRPRICE" : "GENERALSPECIALCHARGEPRICE";
			// A flag of 1 in "1 = ?" drops a range test, and 0 in "0 = ?" drops the currency test:
			// allPriceList true binds 1, and every list code passes. distinct gives one row per
			// list and item, however many dated prices they have. The 14 values follow the
			// placeholders in order.
			for (Object[] row : rows("select distinct L.GENERALPRICELIST_ID, L.CODE, L.DESCRIPTION, L.PRICEINDEXCODE, L.CURRENCY_ID, L.PRICEUPDATELOCKDATE, X." + item
					+ "_ID, T.CODE from " + prices + " X join GENERALPRICELIST L on L.GENERALPRICELIST_ID = X.GENERALPRICELIST_ID left join " + item + " T on T." + item
					+ "_ID = X." + item + "_ID where X." + item + "_ID is not null and (1 = ? or L.PRICEINDEXCODE between ? and ?) and (1 = ? or L.CODE between ? and ?)"
					+ " and (0 = ? or L.CURRENCY_ID = ?) and (1 = ? or T.CODE between ? and ?)" + CHAIN_RANGE + " order by L.CODE, T.CODE", flag(allPriceIndexCodes),
					fromPriceIndexCode, toPriceIndexCode, flag(allPriceList), fromPriceCode, toPriceCode, flag(applyCurrency), currencyID, flag(all), from, to,
					flag(allChains), fromChainCode, toChainCode)) {
				GeneralPriceList gpl = new GeneralPriceList(id(row[0]));
				gpl.setCode((String) row[1]);
				gpl.setDescription((String) row[2]);
				gpl.setPriceIndexCode((String) row[3]);
				// A null currency gives a Currency with id 0.
				gpl.setCurrency(new obvatia.bl.customer.Currency(id(row[4])));
				// The lock date is parsed like start dates in prices(); a null stays null.
				gpl.setPriceUpdateLockDate(row[5] == null ? null : Date.valueOf(row[5].toString().substring(0, 10)));
				GenericPrice price;
				if (item.equals("WEIGHINGCATEGORY")) {
					obvatia.bl.product.WeighingCategory category = new obvatia.bl.product.WeighingCategory(id(row[6]));
					category.setCode((String) row[7]);
					price = new GeneralWeightPrice();
					((GeneralWeightPrice) price).setWeighingCategory(category);
				} else if (item.equals("REPAIRTYPE")) {
					RepairType repairType = new RepairType(id(row[6]));
					repairType.setCode((String) row[7]);
					price = new GeneralRepairPrice();
					((GeneralRepairPrice) price).setRepairType(repairType);
				} else {
					SpecialCharge specialCharge = new SpecialCharge(id(row[6]));
					specialCharge.setCode((String) row[7]);
					price = new GeneralSpecialChargePrice();
					((GeneralSpecialChargePrice) price).setSpecialCharge(specialCharge);
				}
				price.setGeneralPriceList(gpl);
				al.add(price);
			}
			return al;
		}
		// A price type without a general table (0, 5, 6 or out of range) yields nothing.
		if (table == null) {
			return al;
		}
		// Sales, replacement and emblem tables have no finishing method column. For them null is
		// selected, the FM join matches nothing, and the finishing method test is switched off
		// below.
		boolean withFM = !table.equals("GENERALSALESPRICE") && !table.equals("GENERALREPLACEMENTPRICE") && !table.equals("GENERALEMBLEMPRICE");
		String fm = withFM ? "G.FINISHINGMETHOD_ID" : "null";
		// a general rent price per changes per week (list type 3) or invoice frequency (4) is a price of its own, as the customer's
		boolean rent = table.equals("GENERALRENTPRICE");
		// Columns 0 to 11 hold list, product, size and finishing method data. Rent adds changes
		// per week (12) and invoice frequency (13), each 0 when null.
		String sql = "select distinct L.GENERALPRICELIST_ID, L.CODE, L.DESCRIPTION, L.PRICEINDEXCODE, L.CURRENCY_ID, L.PRICEUPDATELOCKDATE, P.PRODUCT_ID, P.CODE,"
				+ " G.SIZEDEFINITION_ID, SD.CODE, " + fm + ", FM.CODE" + (rent ? ", NVL(G.CHANGESPERWEEK, 0), NVL(G.INVOICEFREQUENCYNUMBER, 0)" : "")
				+ " from " + table + " G join GENERALPRICELIST L on L.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID"
				+ " join PRODUCT P on P.PRODUCT_ID = G.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = G.SIZEDEFINITION_ID"
				+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = " + fm
				+ " where (1 = ? or L.PRICEINDEXCODE between ? and ?) and (1 = ? or L.CODE between ? and ?) and (0 = ? or L.CURRENCY_ID = ?)"
				+ " and (1 = ? or P.PRODUCTGROUP_ID in (select PRODUCTGROUP_ID from PRODUCTGROUP where CODE between ? and ?))"
				+ " and (1 = ? or P.CODE between ? and ?) and (1 = ? or SD.CODE between ? and ?) and (1 = ? or FM.CODE between ? and ?)" + CHAIN_RANGE
				+ (!rent ? "" : priceUpdateListType == 3 ? " and NVL(G.CHANGESPERWEEK, 0) > 0 and (0 = ? or G.CHANGESPERWEEK between ? and ?)"
						: priceUpdateListType == 4 ? " and NVL(G.CHANGESPERWEEK, 0) = 0 and NVL(G.INVOICEFREQUENCYNUMBER, 0) > 0"
								+ " and (0 = ? or G.INVOICEFREQUENCYNUMBER between ? and ?)" : " and NVL(G.CHANGESPERWEEK, 0) = 0")
				+ " order by L.CODE, P.CODE, SD.CODE, FM.CODE";
		// The parameter order must follow the placeholders: 23 values for the price index, list
		// code, currency, product group, product, size, finishing method and chain tests.
		// flag(allFinishingMethods || !withFM) turns the FM test off when the table lacks the
		// column, where FM.CODE would be null and between never true.
		ArrayList<Object> params = new ArrayList<>(java.util.Arrays.asList(flag(allPriceIndexCodes), fromPriceIndexCode, toPriceIndexCode, flag(allPriceList),
				fromPriceCode, toPriceCode, flag(applyCurrency), currencyID, flag(allProductGroups), fromProductGroupCode, toProductGroupCode, flag(allProducts),
				fromProductCode, toProductCode, flag(allSizes), fromSizeCode, toSizeCode, flag(allFinishingMethods || !withFM), fromFinishingMethodCode,
				toFinishingMethodCode, flag(allChains), fromChainCode, toChainCode));
		// The changes range applies only when it lies within 1..9999: the flag then binds 1, "0 =
		// 1" fails, and the between test counts. A range of 2 to 5 keeps rents of 2 to 5 changes,
		// while 0 to 5 binds 0 and keeps every row with changes. Only list types 3 and 4 add
		// placeholders, matching the SQL above.
		if (rent && priceUpdateListType == 3) {
			params.addAll(List.of(flag(fromChanges >= 1 && toChanges <= 9999), fromChanges, toChanges));
		} else if (rent && priceUpdateListType == 4) {
			// Invoice frequencies work the same way, with the range applied only within 1..53.
			params.addAll(List.of(flag(fromFrequency >= 1 && toFrequency <= 53), fromFrequency, toFrequency));
		}
		for (Object[] row : rows(sql, params.toArray())) {
			try {
				// Builds a new price of the type's general class for each row. A row without a
				// size or finishing method gives an object with id 0 and a null code.
				GenericPrice price = (GenericPrice) cls(GENERAL_CLASSES, priceType).getDeclaredConstructor().newInstance();
				GeneralPriceList gpl = new GeneralPriceList(id(row[0]));
				gpl.setCode((String) row[1]);
				gpl.setDescription((String) row[2]);
				gpl.setPriceIndexCode((String) row[3]);
				gpl.setCurrency(new obvatia.bl.customer.Currency(id(row[4])));
				gpl.setPriceUpdateLockDate(row[5] == null ? null : Date.valueOf(row[5].toString().substring(0, 10)));
				price.setGeneralPriceList(gpl);
				obvatia.bl.product.Product product = new obvatia.bl.product.Product(id(row[6]));
				product.setCode((String) row[7]);
				obvatia.bl.product.SizeDefinition size = new obvatia.bl.product.SizeDefinition(id(row[8]));
				size.setCode((String) row[9]);
				obvatia.bl.product.FinishingMethod method = new obvatia.bl.product.FinishingMethod(id(row[10]));
				method.setCode((String) row[11]);
				set(price, "setProduct", product);
				set(price, "setSizeDefinition", size);
				set(price, "setFinishingMethod", method);
				// Columns 12 and 13 exist only in the rent query.
				if (rent) {
					((GenericRentPrice) price).setChangesPerWeek((int) id(row[12]));
					((GenericRentPrice) price).setInvoiceFrequencyNumber((int) id(row[13]));
				}
				al.add(price);
			} catch (ReflectiveOperationException e) {
				// A reflective failure drops that row and goes to ExceptionHandlerServer. Later
				// rows are still read if handle returns.
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Gives 1 or 0 for the "1 = ?" and "0 = ?" switches of the queries.
	 */
	private static int flag(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * A null column gives 0, and any Number type is accepted.
	 */
	private static long id(Object o) {
		return o == null ? 0 : ((Number) o).longValue();
	}

	/** Calls the setter when the price class has it (not every price carries a size or finishing method). */
	private static void set(Object target, String setter, Object value) throws ReflectiveOperationException {
		// Searches public methods, inherited ones included. The first setter of that name whose
		// single parameter accepts the value is called, and a class without one is left unchanged.
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(value)) {
				m.invoke(target, value);
				return;
			}
		}
	}

	@Override
	/**
	 * Reads into the price the latest price of the general price list's product (size and finishing
	 * method when given), or with onDate the one valid on the date (as PriceUpdates calls it: list,
	 * product, size, finishing method, onDate, price, price type, list type, apply currency, currency,
	 * date).
	 */
	public int getLastPriceForUpdateGPL(long generalPriceListId,long productId,long sizeId,long finishingMethodId,boolean onDate,GenericPrice price,int priceType,int priceUpdateListType,boolean applyCurrency,long currencyId,Date date,int rowIndex) throws ServerArchipelException {
		// priceType 6 has no general table, but the code below reads it from the repair price
		// table.
		String table = table(GENERAL_TABLES, priceType);
		boolean withFM = table != null && !table.equals("GENERALSALESPRICE") && !table.equals("GENERALREPLACEMENTPRICE") && !table.equals("GENERALEMBLEMPRICE");
		// a general rent price is looked up with its changes per week and invoice frequency
		boolean rent = "GENERALRENTPRICE".equals(table) && price instanceof GenericRentPrice;
		// For priceType 6, productId is taken as the repair type id. Otherwise each optional test
		// keeps two placeholders: without a finishing method column, or for a non-rent price, "
		// and ? = ?" binds one value twice and always holds, so eight parameters line up in every
		// case. A size or finishing method of 0 or below matches any. With onDate false the date
		// passed to pick is null, so the latest price wins.
		GenericPrice last = priceType == 6 ? pick(prices(GeneralRepairPrice.class, "GENERALREPAIRPRICE", "PRICE", "GENERALPRICELIST_ID = ? and REPAIRTYPE_ID = ?",
				generalPriceListId, productId), onDate ? date : null, false) : table == null ? null : pick(prices(cls(GENERAL_CLASSES, priceType), table, "PRICE", "GENERALPRICELIST_ID = ? and PRODUCT_ID = ?"
				+ " and (SIZEDEFINITION_ID = ? or ? <= 0)" + (withFM ? " and (FINISHINGMETHOD_ID = ? or ? <= 0)" : " and ? = ?")
				+ (rent ? " and NVL(CHANGESPERWEEK, 0) = ? and NVL(INVOICEFREQUENCYNUMBER, 0) = ?" : " and ? = ?"), generalPriceListId, productId, sizeId,
				sizeId, finishingMethodId, finishingMethodId, rent ? ((GenericRentPrice) price).getChangesPerWeek() : 0,
				rent ? ((GenericRentPrice) price).getInvoiceFrequencyNumber() : 0), onDate ? date : null, false);
		// NO_PRICE_FOUND and PRICE_FOUND are constants this class inherits. The price passed in is
		// left unchanged when nothing is found.
		if (last == null) {
			return NO_PRICE_FOUND;
		}
		// Only price and start date are copied, apart from the repair case below.
		price.setPrice(last.getPrice());
		price.setStartDate(last.getStartDate());
		if (priceType == 6) {
			// the repair price is created again as a copy of its row (with its price per minute)
			price.setID(last.getID());
			((GeneralRepairPrice) price).setPricePerMinute(pricePerMinute("GENERALREPAIRPRICE", last.getID()));
		}
		return PRICE_FOUND;
	}

	@Override
	public int getLastPriceForUpdateGPL(long generalPriceListId,long productId,long sizeId,long finishingMethodId,boolean onDate,GenericPrice price,int priceType,int priceUpdateListType,boolean applyCurrency,long currencyId,Date date) throws ServerArchipelException {
		// Passes a rowIndex of 0.
		return getLastPriceForUpdateGPL(generalPriceListId, productId, sizeId, finishingMethodId, onDate, price, priceType, priceUpdateListType, applyCurrency, currencyId, date, 0);
	}

	/**
	 * The customers a customer price update works on (as PriceUpdates.updatePricesPLPC passes them):
	 * those of the business unit selected by market segment code, chain code and customer number, of
	 * the currency when it is applied, not inactive on the start date and, with a price index code,
	 * only those whose price list of the price type carries it; in customer number order, each with
	 * number, name, currency, chain and lost date.
	 */
	@Override
	public ArrayList getCustomersForPriceUpdate(long businessUnitId, boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode,
			boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
			boolean applyCurrency, long currencyId, Date startDate, boolean moreTypes, boolean allPriceIndexCodes, String priceIndexCode, int priceType) throws ServerArchipelException {
		ArrayList<Customer> al = new ArrayList<>();
		String sql = "select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.CURRENCY_ID, C.CHAIN_ID, C.LOSTDATE from CUSTOMER C"
				+ " left join MARKETSEGMENT M on M.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID left join CHAIN H on H.CHAIN_ID = C.CHAIN_ID"
				+ " where C.DEFAULTBUSINESSUNIT_ID = ? and (1 = ? or M.CODE between ? and ?) and (1 = ? or H.CODE between ? and ?)"
				+ " and (1 = ? or C.CUSTOMERNUMBER between ? and ?) and (0 = ? or C.CURRENCY_ID = ?) and (C.DATEINACTIVE is null or C.DATEINACTIVE > ?)"
				+ " and (1 = ? or C.CUSTOMER_ID in (select CUSTOMER_ID from PRICELISTPERCUSTOMER where PRICETYPE = ? and PRICEINDEXCODE = ?))"
				+ " order by C.CUSTOMERNUMBER";
		// The 16 values follow the placeholders in order. A null priceIndexCode binds 1 and drops
		// the price index test. Otherwise only customers with a PRICELISTPERCUSTOMER row of that
		// price type and code pass. DEFAULTBUSINESSUNIT_ID must equal businessUnitId, and
		// DATEINACTIVE must be empty or after startDate.
		for (Object[] row : rows(sql, businessUnitId, flag(allMarketSegments), fromMarketSegmentCode, toMarketSegmentCode, flag(allChains), fromChainCode,
				toChainCode, flag(allCustomers), minCustomerNumber, maxCustomerNumber, flag(applyCurrency), currencyId, startDate,
				flag(priceIndexCode == null), priceType, priceIndexCode)) {
			Customer customer = new Customer(id(row[0]));
			customer.setNumber(id(row[1]));
			customer.setName((String) row[2]);
			// A missing currency becomes a Currency with id 0, while a missing chain below stays
			// null.
			customer.setCurrency(new obvatia.bl.customer.Currency(id(row[3])));
			customer.setChain(row[4] == null ? null : new obvatia.bl.customer.Chain(id(row[4])));
			// The lost date is parsed from the first ten characters of its text, as in prices().
			customer.setLostDate(row[5] == null ? null : Date.valueOf(row[5].toString().substring(0, 10)));
			al.add(customer);
		}
		return al;
	}

	/**
	 * What a customer price update works on for one customer (as PriceUpdates.updatePrices(Customer,
	 * int, Iterator) reads it): for the rent list types one customer rent price per product list line,
	 * type of rent, changes per week and invoice frequency (changes per week only for list type 3, invoice
	 * frequencies only for list type 4, each in the range when one is given), for the wash, sales, replacement, image care, easy care, insurance
	 * and budget protection list types the product list lines that have such customer prices. Only
	 * lines selected by product group, product, size and finishing method code, and unless inactive
	 * ones are included, lines not ended on the start date; each with product, size and finishing
	 * method. For the repair (9) and special charge (20) list types the repair types and special
	 * charges the customer has prices of, by code; for the soil (5) and clean (6) weighing list types
	 * the customer's weighing categories of that invoice method (2, 3) that have prices. For the emblem
	 * list type (10) the lines of the customer's emblem templates (active ones unless inactive ones are
	 * included) that have prices, by product and size code; for the wearer employment (11) and wearer
	 * inventory (12) list types the employments and inventory lines (by product group, product, size and
	 * finishing method code, not ended on the start date) of the customer's wearers not ended on the
	 * start date that have prices, each with its wearer (number, name); for the wearer function list
	 * type (25) the customer's wearer functions that have default prices, by code.
	 */
	@Override
	public ArrayList getProductsForPriceUpdatePLPC(long customerId, int priceType, int listType, boolean allProductGroups, boolean allProducts,
			boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allSpecialCharges,
			boolean allWearerFunctions, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode,
			String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode,
			String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode,
			String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, String fromWearerFunctionCode,
			String toWearerFunctionCode, Date startDate, boolean includeInactive, Date undoPriceUpdateDate, boolean allBudgetProtectionComponents,
			int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException {
		ArrayList<PersistentObject> al = new ArrayList<>();
		// These list types read customer rent prices.
		boolean rent = List.of(2, 3, 4, 14, 16, 17, 21, 22, 23).contains(listType);
		// Maps the other list types to their customer price table. Types 19 and 27 share the
		// insurance table, and any type not named leaves table null.
		String table = rent ? "CUSTOMERRENTPRICE" : List.of(1, 13, 15, 24).contains(listType) ? "CUSTOMERWASHPRICE" : listType == 7 ? "CUSTOMERSALESPRICE"
				: listType == 8 ? "CUSTOMERREPLACEMENTPRICE" : listType == 18 ? "CUSTOMERIMAGECAREPRICE" : listType == 26 ? "CUSTOMEREASYCAREPRICE"
				: listType == 19 || listType == 27 ? "PLPCINSURANCEPRICE" : listType == 28 ? "CUSTOMERBGPROTECTIONPRICE" : null;
		if (listType == 9 || listType == 20) {
			// Repair types come through a left join, so a price whose repair type row is missing
			// still appears, with a null code. Special charges need their row.
			String sql = listType == 9 ? "select distinct X.REPAIRTYPE_ID, T.CODE from CUSTOMERREPAIRPRICE X left join REPAIRTYPE T on T.REPAIRTYPE_ID = X.REPAIRTYPE_ID"
					+ " where X.CUSTOMER_ID = ? and (1 = ? or T.CODE between ? and ?) order by T.CODE"
					: "select distinct X.SPECIALCHARGE_ID, T.CODE from CUSTOMERSPECIALCHARGEPRICE X join SPECIALCHARGE T on T.SPECIALCHARGE_ID = X.SPECIALCHARGE_ID"
					+ " where X.CUSTOMER_ID = ? and (1 = ? or T.CODE between ? and ?) order by T.CODE";
			// Each kind binds its own all flag and code range after the customer.
			for (Object[] row : listType == 9 ? rows(sql, customerId, flag(allRepairTypes), fromRepairTypeCode, toRepairTypeCode)
					: rows(sql, customerId, flag(allSpecialCharges), fromSpecialChargeCode, toSpecialChargeCode)) {
				if (listType == 9) {
					RepairType repairType = new RepairType(id(row[0]));
					repairType.setCode((String) row[1]);
					al.add(repairType);
				} else {
					SpecialCharge specialCharge = new SpecialCharge(id(row[0]));
					specialCharge.setCode((String) row[1]);
					al.add(specialCharge);
				}
			}
			return al;
		}
		if (listType == 5 || listType == 6) {
			// List type 5 reads invoice method 2 and type 6 method 3. Only category rows with at
			// least one CUSTOMERWEIGHTPRICE are kept.
			for (Object[] row : rows("select W.WEIGHINGCATEGPERCUSTOMER_ID, W.WEIGHINGCATEGORY_ID, T.CODE from WEIGHINGCATEGPERCUSTOMER W"
					+ " left join WEIGHINGCATEGORY T on T.WEIGHINGCATEGORY_ID = W.WEIGHINGCATEGORY_ID where W.CUSTOMER_ID = ? and W.INVOICEMETHOD = ?"
					+ " and (1 = ? or T.CODE between ? and ?) and exists (select 1 from CUSTOMERWEIGHTPRICE X"
					+ " where X.WEIGHINGCATEGPERCUSTOMER_ID = W.WEIGHINGCATEGPERCUSTOMER_ID) order by T.CODE",
					customerId, listType == 5 ? 2 : 3, flag(allWeighingCategories), fromWeighingCategoryCode, toWeighingCategoryCode)) {
				WeighingCategoryPerCustomer category = new WeighingCategoryPerCustomer(id(row[0]));
				obvatia.bl.product.WeighingCategory weighingCategory = new obvatia.bl.product.WeighingCategory(id(row[1]));
				weighingCategory.setCode((String) row[2]);
				category.setWeighingCategory(weighingCategory);
				category.setInvoiceMethod(listType == 5 ? 2 : 3);
				al.add(category);
			}
			return al;
		}
		if (listType == 10) {
			// With includeInactive the flag binds 1 and every template passes. Otherwise a
			// template with a null ACTIVE counts as active. A line needs at least one
			// EMBLEMTEMPLATELINEPRICE to be kept.
			for (Object[] row : rows("select E.EMBLEMTEMPLATELINE_ID, P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE from EMBLEMTEMPLATELINE E"
					+ " join EMBLEMTEMPLATE T on T.EMBLEMTEMPLATE_ID = E.EMBLEMTEMPLATE_ID join PRODUCT P on P.PRODUCT_ID = E.PRODUCT_ID"
					+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = E.SIZEDEFINITION_ID where T.CUSTOMER_ID = ? and (1 = ? or NVL(T.ACTIVE, 'Y') = 'Y')"
					+ " and (1 = ? or P.CODE between ? and ?) and (1 = ? or SD.CODE between ? and ?) and exists (select 1 from EMBLEMTEMPLATELINEPRICE X"
					+ " where X.EMBLEMTEMPLATELINE_ID = E.EMBLEMTEMPLATELINE_ID) order by P.CODE, SD.CODE", customerId, flag(includeInactive),
					flag(allProducts), fromProductCode, toProductCode, flag(allSizes), fromSizeCode, toSizeCode)) {
				EmblemTemplateLine line = new EmblemTemplateLine(id(row[0]));
				Product product = new Product(id(row[1]));
				product.setCode((String) row[2]);
				line.setProduct(product);
				obvatia.bl.product.SizeDefinition size = new obvatia.bl.product.SizeDefinition(id(row[3]));
				size.setCode((String) row[4]);
				line.setSizeDefinition(size);
				al.add(line);
			}
			return al;
		}
		if (listType == 11 || listType == 12) {
			// The shared join and wearer test hold two placeholders: the customer, and the date a
			// wearer must not have ended by.
			String wearers = " join WEARER W on W.WEARER_ID = WE.WEARER_ID where W.CUSTOMER_ID = ? and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)";
			// Type 12 binds startDate twice, for the wearer and then the inventory line, before
			// the 12 code-range values.
			ArrayList<Object[]> found = listType == 11
					? rows("select WE.WEAREREMPLOYMENT_ID, WE.SEQUENCENUMBER, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME from WEAREREMPLOYMENT WE" + wearers
							+ " and exists (select 1 from WEAREREMPPRICE X where X.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID) order by W.WEARERNUMBER, WE.SEQUENCENUMBER",
							customerId, startDate)
					: rows("select WE.WEAREREMPLOYMENT_ID, WE.SEQUENCENUMBER, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, WI.WEARERINVENTORY_ID, P.PRODUCT_ID, P.CODE,"
							+ " SD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE from WEARERINVENTORY WI"
							+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join PRODUCT P on P.PRODUCT_ID = WI.PRODUCT_ID"
							+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID"
							+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID" + wearers
							+ " and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)"
							+ " and (1 = ? or P.PRODUCTGROUP_ID in (select PRODUCTGROUP_ID from PRODUCTGROUP where CODE between ? and ?))"
							+ " and (1 = ? or P.CODE between ? and ?) and (1 = ? or SD.CODE between ? and ?) and (1 = ? or FM.CODE between ? and ?)"
							+ " and exists (select 1 from WEARERINVPRICE X where X.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID)"
							+ " order by W.WEARERNUMBER, WE.SEQUENCENUMBER, P.CODE, SD.CODE, FM.CODE", customerId, startDate, startDate,
							flag(allProductGroups), fromProductGroupCode, toProductGroupCode, flag(allProducts), fromProductCode, toProductCode,
							flag(allSizes), fromSizeCode, toSizeCode, flag(allFinishingMethods), fromFinishingMethodCode, toFinishingMethodCode);
			for (Object[] row : found) {
				WearerEmployment employment = new WearerEmployment(id(row[0]));
				employment.setSequenceNumber((short) id(row[1]));
				Wearer wearer = new Wearer(id(row[2]));
				wearer.setWearerNumber(id(row[3]));
				wearer.setFullName((String) row[4]);
				employment.setWearer(wearer);
				// Type 11 returns employments with their wearer. Type 12 wraps each employment in
				// an inventory line that carries product, size and finishing method.
				if (listType == 11) {
					al.add(employment);
					continue;
				}
				WearerInventory inventory = new WearerInventory(id(row[5]));
				inventory.setWearerEmployment(employment);
				Product product = new Product(id(row[6]));
				product.setCode((String) row[7]);
				inventory.setProduct(product);
				obvatia.bl.product.SizeDefinition size = new obvatia.bl.product.SizeDefinition(id(row[8]));
				size.setCode((String) row[9]);
				inventory.setSizeDefinition(size);
				obvatia.bl.product.FinishingMethod method = new obvatia.bl.product.FinishingMethod(id(row[10]));
				method.setCode((String) row[11]);
				inventory.setFinishingMethod(method);
				al.add(inventory);
			}
			return al;
		}
		if (listType == 25) {
			for (Object[] row : rows("select F.WEARERFUNCTION_ID, F.CODE from WEARERFUNCTION F where F.CUSTOMER_ID = ? and (1 = ? or F.CODE between ? and ?)"
					+ " and exists (select 1 from DEFAULTWEARERPRICE X where X.WEARERFUNCTION_ID = F.WEARERFUNCTION_ID) order by F.CODE",
					customerId, flag(allWearerFunctions), fromWearerFunctionCode, toWearerFunctionCode)) {
				WearerFunction function = new WearerFunction(id(row[0]));
				function.setCode((String) row[1]);
				al.add(function);
			}
			return al;
		}
		// Any other list type without a table yields nothing.
		if (table == null) {
			return al;
		}
		// For rent types the inner join on distinct (line, type of rent, changes, frequency) gives
		// one result per combination and drops lines without rent prices. Columns 8 to 10 then
		// hold those values, 0 when null.
		String sql = "select L.PRODUCTLISTPERCUSTOMER_ID, P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE, L.PLPCBUDGETPROTECTION_ID"
				+ (rent ? ", R.T, R.C, R.F" : "") + " from PRODUCTLISTPERCUSTOMER L join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID"
				+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID"
				+ (rent ? " join (select distinct PRODUCTLISTPERCUSTOMER_ID, NVL(TYPEOFRENT, 0) T, NVL(CHANGESPERWEEK, 0) C, NVL(INVOICEFREQUENCYNUMBER, 0) F"
						+ " from CUSTOMERRENTPRICE) R on R.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID" : "")
				+ " where L.CUSTOMER_ID = ? and (1 = ? or L.DATEINACTIVE is null or L.DATEINACTIVE > ?)"
				+ " and (1 = ? or P.PRODUCTGROUP_ID in (select PRODUCTGROUP_ID from PRODUCTGROUP where CODE between ? and ?))"
				+ " and (1 = ? or P.CODE between ? and ?) and (1 = ? or SD.CODE between ? and ?) and (1 = ? or FM.CODE between ? and ?)"
				+ (listType == 7 || listType == 8 ? " and exists (select 1 from " + table + " X where X.CUSTOMER_ID = L.CUSTOMER_ID and X.PRODUCT_ID = L.PRODUCT_ID"
						+ " and X.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID)"
						: !rent ? " and exists (select 1 from " + table + " X where X.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID)"
						: listType == 3 ? " and R.C > 0 and (0 = ? or R.C between ? and ?)"
						: listType == 4 ? " and R.C = 0 and R.F > 0 and (0 = ? or R.F between ? and ?)" : " and R.C = 0")
				+ (listType == 28 ? " and L.PLPCBUDGETPROTECTION_ID is not null" : "") + " order by P.CODE, SD.CODE, FM.CODE";
		// The 15 values follow the placeholders in order, with three more for types 3 and 4 under
		// the same range rules as the general update. Sales (7) and replacement (8) need a price
		// with the same customer, product and size. Since SQL nulls never compare equal, a line
		// without a size finds none.
		ArrayList<Object> params = new ArrayList<>(java.util.Arrays.asList(customerId, flag(includeInactive), startDate, flag(allProductGroups),
				fromProductGroupCode, toProductGroupCode, flag(allProducts), fromProductCode, toProductCode, flag(allSizes), fromSizeCode, toSizeCode,
				flag(allFinishingMethods), fromFinishingMethodCode, toFinishingMethodCode));
		if (listType == 3) {
			params.addAll(List.of(flag(fromChanges >= 1 && toChanges <= 9999), fromChanges, toChanges));
		} else if (listType == 4) {
			params.addAll(List.of(flag(fromFrequency >= 1 && toFrequency <= 53), fromFrequency, toFrequency));
		}
		for (Object[] row : rows(sql, params.toArray())) {
			ProductListPerCustomer plpc = new ProductListPerCustomer(id(row[0]));
			Product product = new Product(id(row[1]));
			product.setCode((String) row[2]);
			plpc.setProduct(product);
			obvatia.bl.product.SizeDefinition size = new obvatia.bl.product.SizeDefinition(id(row[3]));
			size.setCode((String) row[4]);
			plpc.setSizeDefinition(size);
			obvatia.bl.product.FinishingMethod method = new obvatia.bl.product.FinishingMethod(id(row[5]));
			method.setCode((String) row[6]);
			plpc.setFinishingMethod(method);
			// Only type 28 requires the budget protection link, but every line carries it when it
			// is set.
			plpc.setPlpcBudgetProtection(row[7] == null ? null : new obvatia.bl.customer.PLPCBudgetProtection(id(row[7])));
			// Non-rent types return the line itself. Rent types return, for each combination, a
			// CustomerRentPrice built with the no-argument constructor that points at the line.
			if (!rent) {
				al.add(plpc);
				continue;
			}
			CustomerRentPrice price = new CustomerRentPrice();
			price.setProductListPerCustomer(plpc);
			price.setTypeOfRent((int) id(row[8]));
			price.setChangesPerWeek((int) id(row[9]));
			price.setInvoiceFrequencyNumber((int) id(row[10]));
			al.add(price);
		}
		return al;
	}

	@Override
	public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer pPLPC, boolean pAdditional) throws ServerArchipelException {
		int n = 0;
		// Sums over the four customer tables, types 1 to 4.
		for (int type = 1; type < CUSTOMER_TABLES.length; type++) {
			// A price counts when it starts before the line became active, or on or after the day
			// it ended. A null DATEINACTIVE makes the second test unknown, so open-ended lines
			// only count early starts. For a line active from day 10 to day 20, prices starting on
			// days 5 and 20 count, and one starting on day 15 does not.
			n += ((Number) rows("select count(*) from " + CUSTOMER_TABLES[type] + " c join PRODUCTLISTPERCUSTOMER p on p.PRODUCTLISTPERCUSTOMER_ID = c.PRODUCTLISTPERCUSTOMER_ID " +
					"where p.PRODUCTLISTPERCUSTOMER_ID = ? and (c.STARTDATE < p.DATEACTIVE or c.STARTDATE >= p.DATEINACTIVE)", pPLPC.getID()).get(0)[0]).intValue();
		}
		return n;
	}

	@Override
	public boolean isWashCOGPriceDefined() throws ServerArchipelException {
		// ROWNUM = 1 stops at the first matching row. PRICETYPE 2 marks the COG wash prices.
		return !rows("select 1 from CUSTOMERWASHPRICE where PRICETYPE = 2 and ROWNUM = 1").isEmpty();
	}

	@Override
	public List<Product> getAllProductsWithCOGPrice(long customerId, boolean plpc) throws ServerArchipelException {
		ArrayList<Product> al = new ArrayList<>();
		// Returns the distinct products of the customer's lines that have a COG wash price.
		for (Object[] row : rows("select distinct p.PRODUCT_ID from CUSTOMERWASHPRICE w join PRODUCTLISTPERCUSTOMER p on p.PRODUCTLISTPERCUSTOMER_ID = w.PRODUCTLISTPERCUSTOMER_ID " +
				"where w.PRICETYPE = 2 and p.CUSTOMER_ID = ?", customerId)) {
			al.add(new Product(((Number) row[0]).longValue()));
		}
		return al;
	}

	@Override
	public ArrayList getAllSizesWithCOGPrice(long product_id) throws ServerArchipelException {
		// A size of 0 drops the size test.
		return cogColumn("SIZEDEFINITION_ID", product_id, 0);
	}

	@Override
	public ArrayList getAllFinMethodsWithCOGPrice(long product_id, long size_id) throws ServerArchipelException {
		return cogColumn("FINISHINGMETHOD_ID", product_id, size_id);
	}

	/** The distinct ids of a product list column of the lines with a COG wash price. */
	private ArrayList cogColumn(String column, long productId, long sizeId) throws ServerArchipelException {
		ArrayList<Long> al = new ArrayList<>();
		// Searches the lines of all customers, and a null column becomes 0.
		for (Object[] row : rows("select distinct p." + column + " from CUSTOMERWASHPRICE w join PRODUCTLISTPERCUSTOMER p on p.PRODUCTLISTPERCUSTOMER_ID = w.PRODUCTLISTPERCUSTOMER_ID " +
				"where w.PRICETYPE = 2 and p.PRODUCT_ID = ? and (p.SIZEDEFINITION_ID = ? or 0 = ?)", productId, sizeId, sizeId)) {
			al.add(row[0] == null ? 0L : ((Number) row[0]).longValue());
		}
		return al;
	}

	@Override
	public void setWashCOGPriceSeparate(boolean separate) {
		washCOGPriceSeparate = separate;
	}

	/** The days on which one of the customer's price lists starts or ends. */
	@Override
	public ArrayList getAllChangingDaysForPriceLists(Customer customer, Date fromDate, Date toDate, boolean includeInactive) throws ServerArchipelException {
		ArrayList<Date> al = new ArrayList<>();
		// DATEACTIVE days are always read, and DATEINACTIVE days only when includeInactive binds
		// 1. union removes duplicate days. between is inclusive and drops nulls, so row[0] is
		// never null. The days come sorted ascending.
		for (Object[] row : rows("select distinct D from (select DATEACTIVE D from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? union select DATEINACTIVE from PRICELISTPERCUSTOMER " +
				"where CUSTOMER_ID = ? and 1 = ?) where D between ? and ? order by D", customer.getID(), customer.getID(), includeInactive ? 1 : 0, fromDate, toDate)) {
			al.add(Date.valueOf(row[0].toString().substring(0, 10)));
		}
		return al;
	}

	@Override
	public ArrayList findInvFreqRelatedPrice(ArrayList priceLists, ProductListPerCustomer productList, Date fromDate, Date toDate, int invFreq, boolean includeExpired, boolean includeFuture, boolean findFirst, boolean useFuturePrice, Date futureDate) throws ServerArchipelException {
		// NVL(INVOICEFREQUENCYNUMBER, ?) = ? binds invFreq twice, so a price without a frequency
		// matches every invFreq: invFreq 4 reads rows with 4 or with none. The range then ends at
		// futureDate when useFuturePrice is set and a date is given.
		return range(prices(CustomerRentPrice.class, "CUSTOMERRENTPRICE", "PRICE", "PRODUCTLISTPERCUSTOMER_ID = ? and NVL(INVOICEFREQUENCYNUMBER, ?) = ?", productList.getID(), invFreq, invFreq),
				fromDate, useFuturePrice && futureDate != null ? futureDate : toDate);
	}

	/** As PriceUpdates calls it the latest image care price of the line, with setTotal the one valid on the date. */
	@Override
	public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer productList, Date date, boolean setTotal, boolean useStockArticle) throws ServerArchipelException {
		// setTotal chooses between the latest price and the one valid on the date.
		return latest(prices(CustomerImageCarePrice.class, "CUSTOMERIMAGECAREPRICE", "PRICE", "PRODUCTLISTPERCUSTOMER_ID = ?", productList.getID()), date, setTotal);
	}

	@Override
	public GenericPrice findInsurancePrice(long customer_id, long product_id, long size_id, long bill_group_id, Date date, boolean isImageCare) throws ServerArchipelException {
		// Reads the insurance prices of the customer's lines with the product. A size of 0 covers
		// every size.
		return pick(prices(GenericPrice.class, "PLPCINSURANCEPRICE", "PRICE", WHERE_CUSTOMER_PRODUCT, customer_id, product_id, size_id, size_id), date, false);
	}

	@Override
	public ArrayList findAllCustomerPrices(int priceType, PersistentObject object, Date startDate, boolean findFirst, Date endDate) throws ServerArchipelException {
		// Returns the line's prices valid between startDate and endDate, read by line id.
		return range(customerPrices(priceType, object.getID()), startDate, endDate);
	}

	@Override
	public GenericDiscount findCustomerDiscount(int discountType, PersistentObject object, Date date) throws ServerArchipelException {
		// A null DISCOUNTTYPE counts as type 2, as in customerDiscounts.
		return pick(customerDiscounts(discountType, object.getID()), date, false);
	}

	@Override
	public ArrayList findAllCustomerRentPriceDiscount(ProductListPerCustomer pPLPC, Date pDate, boolean pSetTotal, boolean pUseStockArticle, boolean pUseMinDiff, Date pStartDate) throws ServerArchipelException {
		// Uses the customer's rent lists active at pDate, and returns the prices valid between
		// pStartDate and pDate.
		return findAllPrices(2, listsOf(pPLPC, 2, pDate), pPLPC, pStartDate, pDate, false);
	}

	@Override
	public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer pPLPC, Date pDate, boolean pUseStockArticle, int priceType, Date endDate) throws ServerArchipelException {
		// Returns the line's wash prices of the type valid between pDate and endDate; a null
		// PRICETYPE counts as 1.
		return range(prices(CustomerWashPrice.class, "CUSTOMERWASHPRICE", "PRICE", "PRODUCTLISTPERCUSTOMER_ID = ? and NVL(PRICETYPE, 1) = ?", pPLPC.getID(), priceType), pDate, endDate);
	}

	@Override
	public GenericPrice findSalesPrice(long product_id, ProductListPerCustomer pPLPC, Date pDate, Date endDate) throws ServerArchipelException {
		// Looks up the customer price first, then the general lists. endDate, when given, replaces
		// pDate.
		return findPrice(4, pPLPC, endDate != null ? endDate : pDate, false);
	}

	@Override
	public ArrayList<GenericPrice> findAllSalesPrices(ProductListPerCustomer pPLPC, Date pDate) throws ServerArchipelException {
		// Returns prices from the latest down to the one valid on pDate.
		return range(customerPrices(4, pPLPC.getID()), pDate, null);
	}

	@Override
	public GenericSpecialChargePrice findSpecialChargePrice(ArrayList priceLists, SpecialCharge specialCharge, Customer customer, Date validTo) throws ServerArchipelException {
		// The customer's special charge price comes first, without findFirst; each general list
		// follows in order until one has a price.
		GenericSpecialChargePrice price = findCustomerSpecialChargePrice(specialCharge, customer, validTo, false);
		for (int i = 0; price == null && priceLists != null && i < priceLists.size(); i++) {
			price = findGeneralSpecialChargePrice((GeneralPriceList) priceLists.get(i), specialCharge, validTo);
		}
		return price;
	}

	@Override
	public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date validTo, boolean findFirst) throws ServerArchipelException {
		// findFirst returns the earliest future price when none has started.
		return pick(prices(CustomerSpecialChargePrice.class, "CUSTOMERSPECIALCHARGEPRICE", "PRICE", "CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?", customer.getID(), specialCharge.getID()), validTo, findFirst);
	}

	@Override
	public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList priceList, SpecialCharge specialCharge, Date validTo) throws ServerArchipelException {
		return pick(prices(GeneralSpecialChargePrice.class, "GENERALSPECIALCHARGEPRICE", "PRICE", "GENERALPRICELIST_ID = ? and SPECIALCHARGE_ID = ?", priceList.getID(), specialCharge.getID()), validTo, false);
	}

	@Override
	public ArrayList getAllContractSpecialChargePrices(ContractSpecialCharge contractCharge) throws ServerArchipelException {
		// Returns the general special charge prices of the contract special charge, latest first.
		return prices(GeneralSpecialChargePrice.class, "GENERALSPECIALCHARGEPRICE", "PRICE", "CONTRACTSPECIALCHARGE_ID = ?", contractCharge.getID());
	}

	@Override
	public GenericSpecialChargePrice getContractGeneraSpecialChargelPrice(String specialChargeCode, SpecialCharge specialCharge) throws ServerArchipelException {
		// The general list is found by its code, and the price must be valid today. The parameters
		// are special charge id, then code.
		return pick(prices(GeneralSpecialChargePrice.class, "GENERALSPECIALCHARGEPRICE", "PRICE", "SPECIALCHARGE_ID = ? and GENERALPRICELIST_ID in " +
				"(select GENERALPRICELIST_ID from GENERALPRICELIST where CODE = ?)", specialCharge.getID(), specialChargeCode), new Date(System.currentTimeMillis()), false);
	}

	@Override
	public ArrayList getAllCustomerLoanPrices(ProductListPerCustomer pPLPC) throws ServerArchipelException {
		// Type 3 is the replacement table.
		return customerPrices(3, pPLPC.getID());
	}

	@Override
	public GenericPrice findCustomerResidentialRentPrice(ResidentialRent residentialRent, Date date) throws ServerArchipelException {
		// Returns the rent price of the residential rent valid on the date.
		return pick(prices(CustomerRentPrice.class, "CUSTOMERRENTPRICE", "PRICE", "RESIDENTIALRENT_ID = ?", residentialRent.getID()), date, false);
	}

	/** The customer's own prices and, after them, those of its general price lists. */
	@Override
	public ArrayList loadBothPricelists(long pCustomerId, int pPriceTypeId, long pProductId, Date pSubscriptionDate) throws ServerArchipelException {
		// WHERE_CUSTOMER_PRODUCT with (0, 0) reads the customer's prices of the product in every
		// size, and a type without a customer table gives none. Then come the general prices of
		// lists active on the date or starting later (includeFuture true), list by list in
		// priority order, each latest first.
		ArrayList<GenericPrice> al = prices(cls(CUSTOMER_CLASSES, pPriceTypeId), table(CUSTOMER_TABLES, pPriceTypeId), "PRICE", WHERE_CUSTOMER_PRODUCT, pCustomerId, pProductId, 0, 0);
		for (Object list : getAllActivePriceLists(new Customer(pCustomerId), pPriceTypeId, pSubscriptionDate, true)) {
			al.addAll(generalPrices(pPriceTypeId, ((PersistentObject) list).getID(), pProductId));
		}
		return al;
	}

	@Override
	public ArrayList<GenericPrice> getAllCustomerReplacementSalesPrice(ProductListPerCustomer pPLPC, boolean pUseStockArticle) throws ServerArchipelException {
		// Returns replacement prices, then sales prices, read by line id only.
		ArrayList<GenericPrice> al = customerPrices(3, pPLPC.getID());
		al.addAll(customerPrices(4, pPLPC.getID()));
		return al;
	}

	/** As PriceUpdates calls it the latest easy care price of the line, with setTotal the one valid on the date. */
	@Override
	public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer productListPerCustomer, Date date, boolean setTotal, boolean useStockArticle) throws ServerArchipelException {
		// setTotal chooses between the latest price and the one valid on the date.
		return latest(prices(CustomerEasyCarePrice.class, "CUSTOMEREASYCAREPRICE", "PRICE", "PRODUCTLISTPERCUSTOMER_ID = ?", productListPerCustomer.getID()), date, setTotal);
	}

	@Override
	public GenericPrice findPLPCInsurancePriceForInvoiceLines(long pProductId, long pSizeId, long pBillingGroupId, long pCustomerId, Date pSubscriptionDate) throws ServerArchipelException {
		// Passes the arguments in the order findInsurancePrice expects: customer, product, size,
		// billing group.
		return findInsurancePrice(pCustomerId, pProductId, pSizeId, pBillingGroupId, pSubscriptionDate, false);
	}

	@Override
	public GenericPrice findGeneralPrice(int priceTypeId, GeneralPriceList priceList, PersistentObject object, Date date, boolean setTotal, boolean useStockArticle) throws ServerArchipelException {
		// The product comes from productId(object).
		return pick(generalPrices(priceTypeId, priceList.getID(), productId(object)), date, false);
	}

	@Override
	public ArrayList findAllGeneralPrices(int priceTypeId, PersistentObject object, PersistentObject priceList, Date fromDate, Date toDate, boolean setTotal, boolean useStockArticle) throws ServerArchipelException {
		return range(generalPrices(priceTypeId, priceList.getID(), productId(object)), fromDate, toDate);
	}

	@Override
	public GenericDiscount findGeneralDiscount(int discountTypeId, GeneralDiscountList generalDiscountList, PersistentObject object, Date date) throws ServerArchipelException {
		// The discount list's id is matched against GENERALPRICELIST_ID.
		return pick(prices(GenericDiscount.class, "GENERALDISCOUNT", "DISCOUNT", "GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and DISCOUNTTYPE = ?",
				generalDiscountList.getID(), productId(object), discountTypeId), date, false);
	}

	/** Deletes the general prices (and with clearSpecialPrices the customer prices) of a product. */
	@Override
	public void deleteGeneralPriceDiscount(int priceTypeId, PersistentObject object, boolean clearSpecialPrices) throws ServerArchipelException {
		// Deletes the product's prices from every general list of the type.
		rows("delete from " + table(GENERAL_TABLES, priceTypeId) + " where PRODUCT_ID = ?", productId(object));
		if (clearSpecialPrices) {
			// Also deletes the customer prices of every line with the product, for all customers.
			rows("delete from " + table(CUSTOMER_TABLES, priceTypeId) + " where PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = ?)", productId(object));
		}
	}

	@Override
	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	@Override
	public void fillRentSpecialSizePrices(ArrayList primaryPriceLists, ProductListPerCustomer pPLPC, Date validTo, boolean considerMinPrice) throws ServerArchipelException {
		// The line's own rent price comes first, then primaryPriceLists in order. The result
		// becomes the line's current price of type 2.
		pPLPC.setCurrentPrice(2, findPriceForPriceLists(2, primaryPriceLists, pPLPC, validTo, false));
	}

	@Override
	public void fillSalesSpecialSizePrices(ArrayList primaryPriceLists, ProductListPerCustomer pPLPC, Date validTo) throws ServerArchipelException {
		pPLPC.setCurrentPrice(4, findPriceForPriceLists(4, primaryPriceLists, pPLPC, validTo, false));
	}

	@Override
	public void fillReplacementSpecialSizePrices(ArrayList primaryPriceLists, ProductListPerCustomer pPLPC, Date validTo) throws ServerArchipelException {
		pPLPC.setCurrentPrice(3, findPriceForPriceLists(3, primaryPriceLists, pPLPC, validTo, false));
	}

	/** A price is special when it differs from the price of the customer's general price lists. */
	@Override
	public boolean isSpecialPrice(ProductListPerCustomer productList, Date date, double currentPrice, int rentPriceTypeId) throws ServerArchipelException {
		// Looks up the general price as findPriceForPriceLists does, without the customer's own
		// price. With no general price the result is true. The comparison is exact: 12.5 against
		// 12.5 is not special, while 12.5 against 12.50001 is.
		ArrayList lists = getAllActivePriceLists(productList.getCustomer(), rentPriceTypeId, date, false);
		GenericPrice general = null;
		for (int i = 0; general == null && i < lists.size(); i++) {
			general = pick(generalPrices(rentPriceTypeId, ((PersistentObject) lists.get(i)).getID(), productId(productList)), date, false);
		}
		return general == null || general.getPrice() != currentPrice;
	}

	@Override
	public GenericRentPrice findRentPrice(ProductListPerCustomer productList, Date toDate) throws ServerArchipelException {
		return (GenericRentPrice) findPrice(2, productList, toDate, false);
	}

	/** Sets the size billing group of the price from the product list line. */
	@Override
	public void setSizeBillingGroup(PersistentObject object, GenericPrice price) throws ServerArchipelException {
		// Applies only to saved rent prices. The highest billing group among the line's rent
		// prices is copied into this row, ignoring nulls, and null when none has one.
		if (price instanceof CustomerRentPrice && price.getID() > 0) {
			rows("update CUSTOMERRENTPRICE set SIZEBILLINGGROUP_ID = (select max(SIZEBILLINGGROUP_ID) from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ?) where CUSTOMERRENTPRICE_ID = ?",
					object.getID(), price.getID());
		}
	}

	@Override
	public void createSpecialCustomerRentPrices(ProductListPerCustomer productList, CustomerRentPrice customerRentPrice) throws ServerArchipelException {
		// includeUnmatched is true, so the line's other prices stay, and an id of 0 or below
		// inserts.
		saveAllCustomerPrices(2, productList, List.of(customerRentPrice));
	}

	@Override
	public void createSpecialCustomerSalesPrices(ProductListPerCustomer productList, CustomerSalesPrice newCustomerSalesPrice) throws ServerArchipelException {
		saveAllCustomerPrices(4, productList, List.of(newCustomerSalesPrice));
	}

	@Override
	public void createSpecialCustomerReplacementPrices(ProductListPerCustomer pPLPC, CustomerReplacementPrice replacementPrice) throws ServerArchipelException {
		saveAllCustomerPrices(3, pPLPC, List.of(replacementPrice));
	}

	@Override
	public boolean shouldChargeSpecialRentPrice(long customerId) throws ServerArchipelException {
		// True when any rent price with TYPEOFRENT above 0 exists on one of the customer's lines.
		return !rows("select 1 from CUSTOMERRENTPRICE where TYPEOFRENT > 0 and PRODUCTLISTPERCUSTOMER_ID in " +
				"(select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?)", customerId).isEmpty();
	}

	/** Copies the general prices into a new price list of the contract. */
	@Override
	public ContractPriceList saveAllGeneralContractPrices(int type, Contract contract, List generalPrices) throws ServerArchipelException {
		ContractPriceList priceList = new ContractPriceList();
		// The sequence value is fetched first so the price rows can reference the new list.
		priceList.setID(((Number) rows("select CONTRACTPRICELIST_SEQ.nextval from DUAL").get(0)[0]).longValue());
		rows("insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, PRICETYPE, TIMESTAMP) values (?, ?, ?, SYSTIMESTAMP)", priceList.getID(), contract.getID(), type);
		for (Object price : generalPrices) {
			// Inserts one contract price per general price, with its value and start date.
			rows("insert into CONTRACTPRICE (CONTRACTPRICE_ID, CONTRACTPRICELIST_ID, PRICE, STARTDATE, TIMESTAMP) values (CONTRACTPRICE_SEQ.nextval, ?, ?, ?, SYSTIMESTAMP)",
					priceList.getID(), ((GenericPrice) price).getPrice(), ((GenericPrice) price).getStartDate());
		}
		return priceList;
	}

	/**
	 * The rent discount, or the customer's own rent price (not per changes per week) of the product list
	 * line with the line set: as PriceUpdates calls it the latest one, with pUseStockArticle the one
	 * valid on the date.
	 */
	@Override
	public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer pPLPC, Date pDate, boolean pSetTotal, boolean pUseStockArticle, boolean pUseMinDiff,
			boolean pFindDiscount, boolean pUseFuturePrice, boolean pCheckValidity) throws ServerArchipelException {
		// With pFindDiscount, the rent discount found through the customer's lists at pDate
		// replaces the price lookup.
		if (pFindDiscount) {
			return findDiscount(2, pPLPC, pDate);
		}
		// Reads only prices without changes per week (null counts as 0).
		CustomerRentPrice price = latest(prices(CustomerRentPrice.class, "CUSTOMERRENTPRICE", "PRICE",
				"PRODUCTLISTPERCUSTOMER_ID = ? and NVL(CHANGESPERWEEK, 0) = 0", pPLPC.getID()), pDate, pUseStockArticle);
		if (price != null) {
			// The line is set here because prices() reads no parent.
			price.setProductListPerCustomer(pPLPC);
		}
		return price;
	}

	@Override
	public GenericPrice findCustomerPrice(int priceTypeId, PersistentObject productObject, Date date, boolean setTotal, boolean useStockArticle, boolean findPriceDiscount) throws ServerArchipelException {
		// Returns the discount of the type, or the line's own price valid on the date, read by
		// line id.
		return findPriceDiscount ? findCustomerDiscount(priceTypeId, productObject, date) : pick(customerPrices(priceTypeId, productObject.getID()), date, false);
	}

	/**
	 * The customer's rent price for the changes per week and type of rent of its product, size and
	 * finishing method, with its product list line set: the latest one, with searchPriorTo the one
	 * valid on the date.
	 */
	@Override
	public CustomerRentPrice calculateCustomerChangesPerWeekRentPrice(DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter dto) throws ServerArchipelException {
		// NVL on size and finishing method lets a 0 in the DTO match lines without them. Null
		// changes and type of rent count as 0.
		CustomerRentPrice price = latest(prices(CustomerRentPrice.class, "CUSTOMERRENTPRICE", "PRICE", "NVL(CHANGESPERWEEK, 0) = ? and NVL(TYPEOFRENT, 0) = ? and "
				+ "PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? "
				+ "and NVL(SIZEDEFINITION_ID, 0) = ? and NVL(FINISHINGMETHOD_ID, 0) = ?)", dto.getNoOfChanges(), dto.getTypeOfRent(), dto.getCustomerID(),
				dto.getProductID(), dto.getSizeDefinitionID(), dto.getFinishingMethodID()), dto.getDate(), dto.isSearchPriorTo());
		if (price != null) {
			// The line id is fetched with a second query by the price's id; the row exists since
			// the price was just read from it.
			price.setProductListPerCustomer(new ProductListPerCustomer(id(rows("select PRODUCTLISTPERCUSTOMER_ID from CUSTOMERRENTPRICE where CUSTOMERRENTPRICE_ID = ?",
					price.getID()).get(0)[0])));
		}
		return price;
	}
}
