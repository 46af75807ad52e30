/*
 * Reads and updates the products a customer rents, one row per customer, product, size and
 * finishing method, each valid from DATEACTIVE until DATEINACTIVE. Most single-line lookups go
 * through find, which combines the VALID filter with the EXACT_FIRST ordering. Several of these
 * lookups then read one more column of the found line by its ID. withDeliveryDays attaches the
 * delivery (billing) days to lines that have been read. getBM6CurrentFactors builds BM6 factors by
 * filling the values a line's own levels leave empty from the general levels of pdProductGroupBM6.
 * The remaining methods are counts, sums and bulk updates on the table, mostly through the count
 * and execute helpers.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.bm6.BasicPersistentObjectBM6;
import obvatia.bl.billing.bm6.BasicPersistentObjectBM6DelDays;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.billing.bm6.FactorsBM6.BM6Levels;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.billing.bm6.BM6Utils;
import obvatia.dal.billing.bm6.IPDProductGroupBM6;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The products a customer rents (table PRODUCTLISTPERCUSTOMER): per product, size (the special
 * size '*' stands for all sizes) and finishing method, valid from DATEACTIVE until DATEINACTIVE.
 */
@Repository
public class PDProductListPerCustomer extends MappedPD<ProductListPerCustomer> implements IPDProductListPerCustomer {

	/** Valid on a date (twice), of customer and product; size and finishing method match or are not given (-1). */
	private static final String VALID = " where DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) and CUSTOMER_ID = ? and PRODUCT_ID = ?"
			+ " and (SIZEDEFINITION_ID = ? or SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*') or ? <= 0)"
			+ " and (FINISHINGMETHOD_ID = ? or ? <= 0)";
	/** The exact size first, then the special size. */
	private static final String EXACT_FIRST = " order by case when SIZEDEFINITION_ID = ? then 0 else 1 end, DATEACTIVE desc";
	/**
	 * The key of a line without any date test: customer, product, size and finishing method, where
	 * a size or finishing method of 0 or less matches anything. getEmblemTemplate cuts this text
	 * just before " and (FINISH", and existsProductListPerCustomer drops its first 7 characters ("
	 * where "). Changing its start or the wording of the finishing-method clause breaks both of
	 * them.
	 */
	private static final String OF_KEY = " where CUSTOMER_ID = ? and PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? or ? <= 0) and (FINISHINGMETHOD_ID = ? or ? <= 0)";
	/**
	 * Appended after a where clause. It tests against the database's current_date, not against a
	 * date the caller passes, so it has no parameters.
	 */
	private static final String ACTIVE_NOW = " and DATEACTIVE <= current_date and (DATEINACTIVE is null or DATEINACTIVE > current_date)";
	/** The BM6 factors of a line's own levels, most specific first: its contract product's, then its product's in a plant. */
	private static final String BM6_OF_LINE = "select 1, B.ONEOFFPRICEMULTIPLIER, B.CHANGEDONEOFFPRICEMULTIPLIER, B.INVENTORYMAINTPERC,"
			+ " B.CHANGEDINVENTORYMAINTPERC from CONTRACTPRODUCTPLPC L join CONTRACTPRODUCTBM6 B on B.CONTRACTPRODUCT_ID = L.CONTRACTPRODUCT_ID"
			+ " where L.PRODUCTLISTPERCUSTOMER_ID = ? union all select 2, ONEOFFPRICEMULTIPLIER, CHANGEDONEOFFPRICEMULTIPLIER, INVENTORYMAINTPERC,"
			+ " CHANGEDINVENTORYMAINTPERC from PLANTPRODSETTINGSBM6 where PRODUCT_ID = ? and PLANT_ID = ? order by 1";
	/** The delivery-day factors of the same levels, in the same order. */
	private static final String BM6_DELDAYS_OF_LINE = "select 1, D.CIRCINVENTORYMULTIPLIER, D.CHANGEDCIRCINVMULTIPLIER, D.LOADPERCENTPERDAY,"
			+ " D.CHANGEDLOADPERCPERDAY, D.DELIVERIESPERWEEK from CONTRACTPRODUCTPLPC L join CONTRACTPRODUCTBM6DELDAYS D on D.CONTRACTPRODUCT_ID ="
			+ " L.CONTRACTPRODUCT_ID where L.PRODUCTLISTPERCUSTOMER_ID = ? union all select 2, D.CIRCINVENTORYMULTIPLIER, D.CHANGEDCIRCINVMULTIPLIER,"
			+ " D.LOADPERCENTPERDAY, D.CHANGEDLOADPERCPERDAY, D.DELIVERIESPERWEEK from PLANTPRODSETTINGSBM6DELDAYS D join PLANTPRODSETTINGSBM6 P"
			+ " on P.PLANTPRODSETTINGSBM6_ID = D.PLANTPRODSETTINGSBM6_ID where P.PRODUCT_ID = ? and P.PLANT_ID = ? order by 1";

	/**
	 * Supplies the general-level BM6 factors (plant product, product, product group) that
	 * getBM6CurrentFactors uses to fill the gaps left by a line's own levels.
	 */
	private IPDProductGroupBM6 pdProductGroupBM6;
	/**
	 * Used by getCollectionForMissingPrices. A null result from findPrice counts as "no price".
	 */
	private IPricesPDHelper pdPrices;

	/**
	 * Passes the entity class, the table name and two property-to-column pairs to MappedPD as
	 * "property=COLUMN" strings. The property names are kept exactly as written.
	 */
	public PDProductListPerCustomer() {
		super(ProductListPerCustomer.class, "PRODUCTLISTPERCUSTOMER", "customerBudegetDef=CUSTOMERBUDGETDEFINITION_ID",
				"deeDeliveryScheme=DELIVERYSCHEME_ID");
	}

	/**
	 * A null date means now. The full millisecond value is kept rather than cut to midnight, so
	 * date comparisons in the queries use that exact instant.
	 */
	private static java.sql.Date day(Date d) {
		return new java.sql.Date((d == null ? new Date() : d).getTime());
	}

	/**
	 * Binds the nine placeholders of VALID + EXACT_FIRST in order: the date twice, customer,
	 * product, size twice (match and the "<= 0" test), finishing method twice, then size again for
	 * the ordering. For example, with sizeID 12, a valid size-12 line sorts before a valid '*'
	 * line (case 0 before 1). With sizeID -1, every size passes and the newest DATEACTIVE comes
	 * first.
	 */
	private ProductListPerCustomer find(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		java.sql.Date d = day(date);
		return queryOne(getSelect() + VALID + EXACT_FIRST, d, d, customerID, productID, sizeID, sizeID, fmID, fmID, sizeID);
	}

	/** The line with its delivery (billing) days; null stays null. */
	private ProductListPerCustomer withDeliveryDays(ProductListPerCustomer p) throws ServerArchipelException {
		// A null line is passed through without a query, so callers can wrap find directly.
		if (p != null) {
			// The condition limits the delivery-day query to this one line's ID.
			withDeliveryDays(List.of(p), "PDD.PRODUCTLISTPERCUSTOMER_ID = ?", p.getID());
		}
		return p;
	}

	/**
	 * Gives each line its delivery (billing) days: the PRODUCTDELIVERYDAY rows of the lines that the
	 * condition selects, read in one query, each as the day number of its DAY row (1 for Monday up to
	 * 7 for Sunday, as {@link ProductListPerCustomer#isBilledOnDate} compares it). A line without rows
	 * gets an empty list.
	 */
	private <L extends List<ProductListPerCustomer>> L withDeliveryDays(L plpcs, String condition, long id) throws ServerArchipelException {
		// Every line gets its list before the query runs, so a line with no PRODUCTDELIVERYDAY
		// rows keeps an empty list rather than null. Lines sharing an ID share one list.
		Map<Long, ArrayList<DeliveryDay>> days = new HashMap<>();
		for (ProductListPerCustomer p : plpcs) {
			p.setDeliveryDays(days.computeIfAbsent(p.getID(), k -> new ArrayList<>()));
		}
		// An empty input list needs no query.
		if (!days.isEmpty()) {
			// The condition may filter on alias P (for example P.CUSTOMER_ID) and takes exactly
			// one parameter, id. It can select rows of lines that are not in the list.
			for (Object[] row : SqlRows.rows("select PDD.PRODUCTLISTPERCUSTOMER_ID, D.DAYNUMBER from PRODUCTDELIVERYDAY PDD join DAY D on D.DAY_ID = PDD.DAY_ID"
					+ " join PRODUCTLISTPERCUSTOMER P on P.PRODUCTLISTPERCUSTOMER_ID = PDD.PRODUCTLISTPERCUSTOMER_ID where " + condition, id)) {
				// Rows of lines that are not in the list, such as a customer's inactive lines,
				// find no list here and are skipped.
				ArrayList<DeliveryDay> list = days.get(((Number) row[0]).longValue());
				if (list != null && row[1] != null) {
					DeliveryDay day = new DeliveryDay();
					// DAY.DAYNUMBER is stored as a byte.
					day.setDayNumber(((Number) row[1]).byteValue());
					list.add(day);
				}
			}
		}
		// Returns the same list instance that was passed in, now filled, with its own type.
		return plpcs;
	}

	/**
	 * The where argument is given without the "where" keyword, which this helper adds.
	 */
	private long count(String where, Object... params) throws ServerArchipelException {
		return queryLong("select count(*) from PRODUCTLISTPERCUSTOMER where " + where, params);
	}

	@Override
	public ArrayList getActivePLPCForCustomer(long customerID) throws ServerArchipelException {
		// Only active lines are read, but the delivery-day query covers all of the customer's
		// lines. The rows of inactive lines are then dropped inside withDeliveryDays.
		return withDeliveryDays(query(getSelect() + " where CUSTOMER_ID = ?" + ACTIVE_NOW + " order by PRODUCT_ID", customerID), "P.CUSTOMER_ID = ?", customerID);
	}

	@Override
	public ArrayList getEndedPLPCForLoss(long customerID, Date date) throws ServerArchipelException {
		// Lines that ended on or before the date and have no invoice line of type 9, with a
		// subtype of 0 or null and EXTEND 'Y', referring to them.
		return query(getSelect() + " P where P.CUSTOMER_ID = ? and P.DATEINACTIVE <= ? and not exists (select 1 from INVOICELINEPRODUCT ILP"
				+ " join INVOICELINE IL on IL.INVOICELINE_ID = ILP.INVOICELINE_ID join INVOICELINETYPE ILT on ILT.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID"
				+ " where ILP.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID and ILT.TYPE = 9 and NVL(IL.INVOICELINESUBTYPE, 0) = 0"
				+ " and IL.EXTEND = 'Y') order by P.PRODUCT_ID", customerID, day(date));
	}

	@Override
	public long getActiveProductListPerCustomerID(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		// Looks up the line valid now and returns -1 when there is none.
		ProductListPerCustomer p = find(null, customerID, productID, sizeID, fmID);
		return p == null ? -1 : p.getID();
	}

	/**
	 * The BM6 factors in force for the line: those of its contract product (CONTRACTPRODUCTPLPC), then
	 * those of its product in the customer's plant, then those of the more general levels (plant product
	 * group, product, product group); null for an unknown line.
	 */
	@Override
	public FactorsBM6 getBM6CurrentFactors(long plpcID) throws ServerArchipelException {
		// Reads the line's product, its product group (0 when null) and its customer's plant. The
		// left join yields a null plant when the customer row is missing.
		List<Object[]> line = SqlRows.rows("select P.PRODUCT_ID, NVL(PR.PRODUCTGROUP_ID, 0), C.PLANT_ID from PRODUCTLISTPERCUSTOMER P join PRODUCT PR"
				+ " on PR.PRODUCT_ID = P.PRODUCT_ID left join CUSTOMER C on C.CUSTOMER_ID = P.CUSTOMER_ID where P.PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
		// An ID with no line, or with no matching PRODUCT row, gives null.
		if (line.isEmpty()) {
			return null;
		}
		long productID = SqlRows.toLong(line.get(0)[0]);
		// Without a customer plant, the plant of the current session is used for both BM6 queries
		// and the general levels.
		long plantID = line.get(0)[2] == null ? AppServer.getCurrentSession().getCurrentPlantID() : SqlRows.toLong(line.get(0)[2]);
		// Start from default values for the level factors and for seven delivery-day entries.
		// Entry i stands for i + 1 deliveries per week, as set further down.
		FactorsBM6 factors = new FactorsBM6();
		factors.getLevelBM6().fillDefaultValues();
		for (int i = 0; i < 7; i++) {
			factors.getListBM6DelDays().add(new BasicPersistentObjectBM6DelDays());
			factors.getListBM6DelDays().get(i).fillDefaultValues();
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Runs the two queries with the same three bindings: line ID, product and plant. Rank
			// 1 (the contract product level) sorts before rank 2 (the plant product level), and
			// each row is handed to BM6Utils starting at column 2.
			for (int q = 0; q < 2; q++) {
				stmt = con().prepareStatement(q == 0 ? BM6_OF_LINE : BM6_DELDAYS_OF_LINE);
				stmt.setLong(1, plpcID);
				stmt.setLong(2, productID);
				stmt.setLong(3, plantID);
				rs = stmt.executeQuery();
				while (rs.next()) {
					if (q == 0) {
						BM6Utils.populateBM6Factors(factors, rs, 2);
					} else if (rs.getInt(6) >= 1 && rs.getInt(6) <= 7) {
						BM6Utils.populateBM6FactorsDelDays(factors, rs, 2, rs.getInt(6));
					}
				}
				// Closes the first round's result set and statement before the second
				// prepareStatement replaces them. The finally block closes whatever the last round
				// left.
				DbUtils.close(rs, stmt);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// what the line's own levels leave open comes from the general levels
		FactorsBM6 general = pdProductGroupBM6.getFactorsBM6Levels(BM6Levels.PLANTPRODSETTINGSBM6, SqlRows.toLong(line.get(0)[1]), productID, plantID);
		// Each value still null after the line's own levels takes the general level's value
		// together with its changed flag, so a value and its flag always come from the same level.
		BasicPersistentObjectBM6 own = factors.getLevelBM6();
		if (own.getOneOffPriceMultiplier() == null) {
			own.setOneOffPriceMultiplier(general.getLevelBM6().getOneOffPriceMultiplier());
			own.setChangedOneOffPriceMultiplier(general.getLevelBM6().isChangedOneOffPriceMultiplier());
		}
		if (own.getInventoryMaintPerc() == null) {
			own.setInventoryMaintPerc(general.getLevelBM6().getInventoryMaintPerc());
			own.setChangedInventoryMaintPerc(general.getLevelBM6().isChangedInventoryMaintPerc());
		}
		for (int i = 0; i < 7; i++) {
			BasicPersistentObjectBM6DelDays day = factors.getListBM6DelDays().get(i);
			BasicPersistentObjectBM6DelDays generalDay = general.getListBM6DelDays().get(i);
			// Entry i is given i + 1 deliveries per week whatever the rows held: entry 0 is once a
			// week and entry 6 is seven times.
			day.setDeliveriesPerWeek(i + 1);
			if (day.getCircInventoryMultiplier() == null) {
				day.setCircInventoryMultiplier(generalDay.getCircInventoryMultiplier());
				day.setChangedCircInvMultiplier(generalDay.isChangedCircInvMultiplier());
			}
			if (day.getLoadPercentPerDay() == null) {
				day.setLoadPercentPerDay(generalDay.getLoadPercentPerDay());
				day.setChangedLoadPercPerDay(generalDay.isChangedLoadPercPerDay());
			}
		}
		// The dummy billing multiplier is the circulating-inventory multiplier of the once-a-week
		// entry, read after the gaps have been filled from the general level.
		own.setDummyBillingMultiplier(factors.getListBM6DelDays().get(0).getCircInventoryMultiplier());
		return factors;
	}

	@Override
	public boolean isBM6Customer(long customerID) throws ServerArchipelException {
		// True when any line of the customer, at any date, has billing method 6.
		return count("CUSTOMER_ID = ? and BILLINGMETHOD = 6", customerID) > 0;
	}

	@Override
	public int getCirculatingInventory(long customerID, long departmentID, Date date, long productID, long sizeID, long fmID, boolean exactSize)
			throws ServerArchipelException {
		java.sql.Date d = day(date);
		// Sums INVENTORYINCIRC over the lines valid on the date, and coalesce turns "no lines"
		// into 0. When exactSize is false, -1 makes every size count. When it is true, lines of
		// that size and '*' lines count: sizes 12 (5) and '*' (3) give 8. Only the eight VALID
		// parameters are bound, since no ordering follows.
		return (int) queryLong("select coalesce(sum(INVENTORYINCIRC), 0) from PRODUCTLISTPERCUSTOMER" + VALID, d, d, customerID, productID,
				exactSize ? sizeID : -1, exactSize ? sizeID : -1, fmID, fmID);
	}

	@Override
	public long getCirculationInventoryBasedOnActiveSDL(long plpcID) throws ServerArchipelException {
		// Reads the stored circulation inventory of one line by its ID.
		return queryLong("select INVENTORYINCIRC from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
	}

	/** The customer's product lines valid on the date that have no price of the price type then, of their own or of the customer's price lists. */
	@Override
	public ArrayList getCollectionForMissingPrices(long customerID, int priceType, Date date) throws ServerArchipelException {
		java.sql.Date d = day(date);
		ArrayList<ProductListPerCustomer> missing = new ArrayList<>();
		// Reads the lines valid on the date, then calls pdPrices once per line, so the number of
		// price lookups grows with the number of lines.
		for (ProductListPerCustomer p : query(getSelect() + " where CUSTOMER_ID = ? and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)"
				+ " order by PRODUCTLISTPERCUSTOMER_ID", customerID, d, d)) {
			if (pdPrices.findPrice(priceType, p, d, false) == null) {
				missing.add(p);
			}
		}
		return missing;
	}

	@Override
	public List<ProductListPerCustomer> getCollectionForSoilCount(long customerID, long departmentID, Date date, long plantID, boolean onlyActive,
			long deliverySchemeID, boolean fromCleanroomBatch, long processBUID) throws ServerArchipelException {
		java.sql.Date d = day(date);
		// AND binds tighter than OR, so a 0 from onlyActive = false makes "0 = ?" true and skips
		// the date test. A delivery scheme of 0 or less matches any scheme.
		return query(getSelect() + " where CUSTOMER_ID = ? and (0 = ? or DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?))"
				+ " and (DELIVERYSCHEME_ID = ? or ? <= 0) order by PRODUCT_ID", customerID, onlyActive ? 1 : 0, d, d, deliverySchemeID, deliverySchemeID);
	}

	@Override
	public List<ProductListPerCustomer> getCollectionForSoilCountInternalCalc(long customerID, long departmentID, Date date, SoilCount soilCount,
			boolean onlyActive, boolean fromCleanroomBatch, long businessUnitID, boolean internalCalcAndBatchJob) throws ServerArchipelException {
		java.sql.Date d = day(date);
		// The same as getCollectionForSoilCount, with the process business unit in place of the
		// delivery scheme.
		return query(getSelect() + " where CUSTOMER_ID = ? and (0 = ? or DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?))"
				+ " and (PROCESSBU_ID = ? or ? <= 0) order by PRODUCT_ID", customerID, onlyActive ? 1 : 0, d, d, businessUnitID, businessUnitID);
	}

	@Override
	public ArrayList<String> getCustomDescriptions(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		// Holds the custom code and then the custom description, or nothing when no line is valid
		// on the date.
		ArrayList<String> al = new ArrayList<>();
		ProductListPerCustomer p = find(date, customerID, productID, sizeID, fmID);
		if (p != null) {
			al.add(p.getCustomCode());
			al.add(p.getCustomDescription());
		}
		return al;
	}

	@Override
	public int getDelayedEvenExchangeFromPLPC(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		ProductListPerCustomer p = find(null, customerID, productID, sizeID, fmID);
		// Uses the line valid now, and 0 when there is none.
		return p == null ? 0 : p.getDelayedEvenExchange();
	}

	@Override
	public int getDelayedEvenExchangeFromPLPC(long customerID, long productID, long sizeID, long fmID, boolean p4) throws ServerArchipelException {
		return getDelayedEvenExchangeFromPLPC(customerID, productID, sizeID, fmID);
	}

	@Override
	public ArrayList<ContractProduct> getDummyContractProductsFromPLPC(long customerID, long contractID, boolean onlyActive) throws ServerArchipelException {
		ArrayList<ContractProduct> al = new ArrayList<>();
		// Contract products of the same product as any of the customer's dummy lines, with no date
		// test. A contract ID of 0 or less matches any contract. A contract product that matches
		// several dummy lines comes back once for each of them.
		for (long id : queryIDs("select CP.CONTRACTPRODUCT_ID from CONTRACTPRODUCT CP, PRODUCTLISTPERCUSTOMER P where P.CUSTOMER_ID = ? and P.DUMMY = 'Y'"
				+ " and CP.PRODUCT_ID = P.PRODUCT_ID and (CP.CONTRACT_ID = ? or ? <= 0)", customerID, contractID, contractID)) {
			al.add(new ContractProduct(id));
		}
		return al;
	}

	@Override
	public boolean isEasyCareFromPLPC(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		// True when a line valid now for the key has IMAGECARE above 0.
		return count("CUSTOMER_ID = ? and PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? or ? <= 0) and (FINISHINGMETHOD_ID = ? or ? <= 0) and IMAGECARE > 0"
				+ ACTIVE_NOW, customerID, productID, sizeID, sizeID, fmID, fmID) > 0;
	}

	@Override
	public EmblemTemplate getEmblemTemplate(long customerID, long productID, long sizeID) throws ServerArchipelException {
		// The substring keeps OF_KEY up to the size test (customer, product, size twice), so four
		// parameters are bound. An ID of 0 gives null.
		long id = queryLong("select EMBLEMTEMPLATE_ID from PRODUCTLISTPERCUSTOMER" + OF_KEY.substring(0, OF_KEY.indexOf(" and (FINISH")) + ACTIVE_NOW
				+ " and EMBLEMTEMPLATE_ID is not null", customerID, productID, sizeID, sizeID);
		return id == 0 ? null : new EmblemTemplate(id);
	}

	@Override
	public long getExistingStandardProduct(long customerID, long productID) throws ServerArchipelException {
		// The non-dummy line of customer and product that is valid now.
		return queryLong("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and DUMMY <> 'Y'" + ACTIVE_NOW,
				customerID, productID);
	}

	@Override
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, Object productID, int p2, Object sizeID, Object fmID)
			throws ServerArchipelException {
		// The product must be a Number. A null size or finishing method becomes -1, which matches
		// anything.
		return find(null, customerID, ((Number) productID).longValue(), sizeID == null ? -1 : ((Number) sizeID).longValue(),
				fmID == null ? -1 : ((Number) fmID).longValue());
	}

	@Override
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, long productID, int p2, long sizeID, long fmID, Object date)
			throws ServerArchipelException {
		// A date that is not a java.util.Date is treated as now.
		return find(date instanceof Date ? (Date) date : null, customerID, productID, sizeID, fmID);
	}

	@Override
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, long productID, int p2, long sizeDefinitionID,
			long finishingMethodID, Date date, boolean includeEndedAsCustomerInactive) throws ServerArchipelException {
		// When nothing is valid on the date and ended lines are asked for, take the line of the
		// key with the latest DATEINACTIVE, without any date test. Unlike find, this fallback
		// matches the exact size only, not '*'.
		ProductListPerCustomer p = find(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		if (p == null && includeEndedAsCustomerInactive) {
			p = queryOne(getSelect() + OF_KEY + " order by DATEINACTIVE desc", customerID, productID, sizeDefinitionID, sizeDefinitionID,
					finishingMethodID, finishingMethodID);
		}
		// Both the valid line and the fallback line get their delivery days.
		return withDeliveryDays(p);
	}

	@Override
	public long getFirstProductOfProductListPerCustomer(long customerID) throws ServerArchipelException {
		// The lowest product ID among all of the customer's lines, at any date.
		return queryLong("select min(PRODUCT_ID) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	@Override
	public long getFirstSizeNotStar(long customerID, long productID, long fmID) throws ServerArchipelException {
		// The lowest size other than '*', which costs one extra query to look up the special size.
		return queryLong("select min(SIZEDEFINITION_ID) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and (FINISHINGMETHOD_ID = ? or ? <= 0)"
				+ " and SIZEDEFINITION_ID <> ?", customerID, productID, fmID, fmID, getSpecialSizeID());
	}

	/** The fixed rent quantity of the product line's standard delivery lines active at the date. */
	@Override
	public int getFixedRentQuantity(Date date, long customerID, long productID, long sizeID, long fmID, boolean p5) throws ServerArchipelException {
		// Finds the line valid on the date, then sums FIXEDRENTQUANTITY of its standard delivery
		// lines valid on that date. A null DATEACTIVE counts as already started, and no line gives
		// 0.
		ProductListPerCustomer p = find(date, customerID, productID, sizeID, fmID);
		return p == null ? 0 : (int) queryLong("select nvl(sum(FIXEDRENTQUANTITY), 0) from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = ?"
				+ " and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE > ?)", p.getID(), day(date), day(date));
	}

	@Override
	public long getHighestFreqDeliverySchemeIdFromSdl(long customerID, long productID, Date date, long sizeID, long fmID, long p5)
			throws ServerArchipelException {
		ProductListPerCustomer p = find(date, customerID, productID, sizeID, fmID);
		// Reads the delivery scheme of the found line, and 0 when no line is valid.
		return p == null ? 0 : queryLong("select DELIVERYSCHEME_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", p.getID());
	}

	@Override
	public long getMostRecentInactivePLPC(long customerID, long productID, long sizeID, long fmID, Date date) throws ServerArchipelException {
		// Lines of the key that ended on or before the date, latest end first.
		return queryLong("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER" + OF_KEY + " and DATEINACTIVE <= ? order by DATEINACTIVE desc",
				customerID, productID, sizeID, sizeID, fmID, fmID, day(date));
	}

	@Override
	public boolean isNANNumberUnique(ProductListPerCustomer plpc, long customerID) throws ServerArchipelException {
		// Unique when no other line of the customer has the same custom code. The line itself is
		// left out by its ID, and any date counts.
		return count("CUSTOMER_ID = ? and CUSTOMCODE = ? and PRODUCTLISTPERCUSTOMER_ID <> ?", customerID, plpc.getCustomCode(), plpc.getID()) == 0;
	}

	@Override
	public int getNumberWashesSpecialTreatment(long plpcID) throws ServerArchipelException {
		return (int) queryLong("select NUMBERWASHESSPECIALTREATMENT from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
	}

	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		// A null date makes find use now.
		return getPLPCBillingMethod(customerID, productID, sizeID, fmID, null);
	}

	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeID, long fmID, Date date) throws ServerArchipelException {
		ProductListPerCustomer p = find(date, customerID, productID, sizeID, fmID);
		// -1 when no line is valid.
		return p == null ? -1 : p.getBillingMethod();
	}

	@Override
	public boolean getPLPCCustomerRelated(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		ProductListPerCustomer p = find(null, customerID, productID, sizeID, fmID);
		return p != null && p.isCustomerRelated();
	}

	@Override
	public ArrayList getPLPCFinishingMethods(long customerID, long productID, long sizeID, boolean onlyActive, Date date) throws ServerArchipelException {
		// Distinct finishing methods of the customer's product lines, sorted by code. A size of 0
		// or less matches any size, and onlyActive false skips the date test as in
		// getCollectionForSoilCount.
		java.sql.Date d = day(date);
		ArrayList<FinishingMethod> al = new ArrayList<>();
		for (Object[] row : SqlRows.rows("select distinct F.FINISHINGMETHOD_ID, F.CODE from PRODUCTLISTPERCUSTOMER P join FINISHINGMETHOD F"
				+ " on F.FINISHINGMETHOD_ID = P.FINISHINGMETHOD_ID where P.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and (P.SIZEDEFINITION_ID = ? or ? <= 0)"
				+ " and (0 = ? or P.DATEACTIVE <= ? and (P.DATEINACTIVE is null or P.DATEINACTIVE > ?)) order by F.CODE", customerID, productID, sizeID, sizeID,
				onlyActive ? 1 : 0, d, d)) {
			FinishingMethod fm = new FinishingMethod(((Number) row[0]).longValue());
			fm.setCode((String) row[1]);
			al.add(fm);
		}
		return al;
	}

	@Override
	public ProductListPerCustomer getPLPCRentBU(long customerID, long productID, long sizeID, long fmID, Object date) throws ServerArchipelException {
		// A date that is not a java.util.Date is treated as now.
		return find(date instanceof Date ? (Date) date : null, customerID, productID, sizeID, fmID);
	}

	@Override
	public ArrayList getPLPCShortInfoForIDs(List<Long> ids) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> al = new ArrayList<>();
		// Runs one LOAD query per ID and keeps the order of the IDs.
		for (long id : ids) {
			al.addAll(query(LOAD, id));
		}
		return al;
	}

	@Override
	public ProductListPerCustomer getPLPCWithFirstFinishingMethod(long customerID, long productID, long sizeID) throws ServerArchipelException {
		// The line valid now with the lowest finishing-method ID, since -1 lets any finishing
		// method pass.
		return queryOne(getSelect() + OF_KEY + ACTIVE_NOW + " order by FINISHINGMETHOD_ID", customerID, productID, sizeID, sizeID, -1, -1);
	}

	@Override
	public ProductListPerCustomer getPLPCWithSameShortCountCode(long customerID, String code, long productID, long sizeID, long fmID)
			throws ServerArchipelException {
		// Another line valid now with the same custom code, leaving out only the exact product,
		// size and finishing-method combination given.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and CUSTOMCODE = ? and not (PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?)"
				+ ACTIVE_NOW, customerID, code, productID, sizeID, fmID);
	}

	@Override
	public List getProdContractFinMethCollection(long customerID, long productID, Date date, boolean onlyActive) throws ServerArchipelException {
		// A size of -1 lets lines of every size contribute their finishing methods.
		return getPLPCFinishingMethods(customerID, productID, -1, onlyActive, date);
	}

	@Override
	public ArrayList getProdContractFinMethInPriceListPerCustomer(long customerID, long productID, long priceListCustomerID, long sizeID) throws ServerArchipelException {
		// Lines valid now, filtered by the given size.
		return getPLPCFinishingMethods(customerID, productID, sizeID, true, null);
	}

	@Override
	public ArrayList getProdContractValidCombinations(long customerID, long productID, boolean onlyActive) throws ServerArchipelException {
		// A product of 0 or less selects all of the customer's lines.
		return query(getSelect() + " where CUSTOMER_ID = ? and (PRODUCT_ID = ? or ? <= 0)" + (onlyActive ? ACTIVE_NOW : ""), customerID, productID, productID);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID) throws ServerArchipelException {
		// Any size and finishing method. These lines come back without delivery days.
		return find(date, customerID, productID, -1, -1);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		return withDeliveryDays(find(date, customerID, productID, sizeID, fmID));
	}

	/** The product line of the billing method, with its delivery (billing) days. */
	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long fmID, int billingMethod)
			throws ServerArchipelException {
		java.sql.Date d = day(date);
		// BILLINGMETHOD sits between VALID and EXACT_FIRST, so its value is bound before the final
		// size used by the ordering.
		return withDeliveryDays(queryOne(getSelect() + VALID + " and BILLINGMETHOD = ?" + EXACT_FIRST, d, d, customerID, productID, sizeID, sizeID,
				fmID, fmID, billingMethod, sizeID));
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long fmID, int p5, boolean p6,
			boolean p7) throws ServerArchipelException {
		return find(date, customerID, productID, sizeID, fmID);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerBasicInfo(Date date, long customerID, long productID, long sizeID, long fmID, boolean p5)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeID, fmID);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForResValue(Date date, long customerID, long productID, long sizeID, long fmID)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeID, fmID);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date date, UniqueItem ui, int p2, boolean p3, boolean p4)
			throws ServerArchipelException {
		// The unique item must have its customer, product, size and finishing method set, because
		// each one's ID is read.
		return find(date, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerLoadInfo(Date date, long customerID, long productID, long sizeID, long fmID)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeID, fmID);
	}

	@Override
	public ArrayList getProductOverview(long customerID, int custType) throws ServerArchipelException {
		// All of the customer's lines at any date, by product then size.
		return query(getSelect() + " where CUSTOMER_ID = ? order by PRODUCT_ID, SIZEDEFINITION_ID", customerID);
	}

	@Override
	public ArrayList getProductsForActiveStockLocations(long customerID) throws ServerArchipelException {
		// Lines valid now that have a stock location.
		return query(getSelect() + " where CUSTOMER_ID = ? and LOCATION is not null" + ACTIVE_NOW, customerID);
	}

	@Override
	public long getResidualValueSchemeID(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		ProductListPerCustomer p = find(null, customerID, productID, sizeID, fmID);
		// -1 when no line is valid now or the line has no residual value scheme.
		return p == null || p.getResidualValueScheme() == null ? -1 : p.getResidualValueScheme().getID();
	}

	@Override
	public boolean isSeasonLinkedToSDL(long seasonTypeID) throws ServerArchipelException {
		// True when any line of any customer uses the season type.
		return count("SEASONTYPE_ID = ?", seasonTypeID) > 0;
	}

	@Override
	public List<ProductListPerCustomer> getSoilCountFilteredOnDeliveryScheme(List<ProductListPerCustomer> plpcs, long deliverySchemeID, Date date)
			throws ServerArchipelException {
		// Reads the IDs of every line with the delivery scheme, at any date and for any customer.
		// The given list is then filtered in its own order.
		List<Long> ids = queryIDs("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where DELIVERYSCHEME_ID = ?", deliverySchemeID);
		List<ProductListPerCustomer> al = new ArrayList<>();
		for (ProductListPerCustomer p : plpcs) {
			if (ids.contains(p.getID())) {
				al.add(p);
			}
		}
		return al;
	}

	@Override
	public ArrayList getSoilPLPC(Customer customer, Date date) throws ServerArchipelException {
		java.sql.Date d = day(date);
		// Lines valid on the date whose soil count method is above 0.
		return query(getSelect() + " where CUSTOMER_ID = ? and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) and SOILCOUNTMETHOD > 0",
				customer.getID(), d, d);
	}

	@Override
	public long getSpecialSizeID() throws ServerArchipelException {
		// The ID of the size with code '*', which stands for all sizes.
		return queryLong("select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'");
	}

	@Override
	public int getSpecificPutUpTypeByPLPC(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		ProductListPerCustomer p = find(date, customerID, productID, sizeID, fmID);
		// Reads PUTUPTYPE of the line valid on the date, and 0 when there is none.
		return p == null ? 0 : (int) queryLong("select PUTUPTYPE from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", p.getID());
	}

	@Override
	public boolean isSterilizationRequired(long customerID, long productID, long sizeID, long fmID, boolean p4) throws ServerArchipelException {
		ProductListPerCustomer p = find(null, customerID, productID, sizeID, fmID);
		// Sterilisation is required when the line valid now has more than 0 special-treatment
		// washes, which are read in a second query.
		return p != null && getNumberWashesSpecialTreatment(p.getID()) > 0;
	}

	@Override
	public int getTypeOfMerchandiseFromPLPC(long plpcID) throws ServerArchipelException {
		// The lowest type of merchandise among the line's delivery days.
		return (int) queryLong("select min(TYPEOFMERCHANDISE) from PRODUCTDELIVERYDAY where PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
	}

	@Override
	public void callBM6RecalculateCircInv(PLPCBM6 bm6) throws ServerArchipelException {
		// Sets the line's INVENTORYINCIRC to WEEKLYUSAGE of the PLPCBM6 row with the same ID,
		// rounded up, with null read as 0: 12.3 becomes 13. The PLPCBM6 ID serves as the line ID
		// in both places.
		execute("update PRODUCTLISTPERCUSTOMER set INVENTORYINCIRC = (select ceil(coalesce(WEEKLYUSAGE, 0)) from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ?)"
				+ " where PRODUCTLISTPERCUSTOMER_ID = ?", bm6.getID(), bm6.getID());
	}

	@Override
	public void callBM6RecalculateStdDeliveryQty(PLPCBM6 bm6) throws ServerArchipelException {
		// The same rounding as callBM6RecalculateCircInv, written to MINIMUMQUANTITY instead.
		execute("update PRODUCTLISTPERCUSTOMER set MINIMUMQUANTITY = (select ceil(coalesce(WEEKLYUSAGE, 0)) from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ?)"
				+ " where PRODUCTLISTPERCUSTOMER_ID = ?", bm6.getID(), bm6.getID());
	}

	/**
	 * The customer's activity rows for the activity of the line's product group: 0 when the
	 * customer has not got that activity (the copy then skips the line).
	 */
	@Override
	public int checkActivityNotDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Counts CUSTOMERACTIVITIES rows of the customer whose activity is that of the product's
		// group.
		return (int) queryLong("select count(*) from CUSTOMERACTIVITIES A join PRODUCTGROUP G on G.ACTIVITY_ID = A.ACTIVITY_ID join PRODUCT P"
				+ " on P.PRODUCTGROUP_ID = G.PRODUCTGROUP_ID where A.CUSTOMER_ID = ? and P.PRODUCT_ID = ?", customer.getID(), plpc.getProduct().getID());
	}

	/** The customer's activities of the line's product (its group's activity). */
	@Override
	public int checkCustomerActivityExistForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Returns the same count as checkActivityNotDefinedForCopyPLPC.
		return checkActivityNotDefinedForCopyPLPC(customer, plpc);
	}

	@Override
	public int checkProductAlreadyDefinedFMForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Lines valid now of the same product and finishing method, of any size.
		return (int) count("CUSTOMER_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?" + ACTIVE_NOW, customer.getID(), plpc.getProduct().getID(),
				plpc.getFinishingMethod().getID());
	}

	@Override
	public int checkProductAlreadyDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Lines valid now of the same product and size, of any finishing method.
		return (int) count("CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?" + ACTIVE_NOW, customer.getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getID());
	}

	/**
	 * Whether the customer has the product group of the line's product: null when not, else its
	 * active flag ('N' for an inactive one).
	 */
	@Override
	public String checkProductGroupNotDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// A null ACTIVE reads as 'Y'. A product without a group matches no row.
		return queryString("select NVL(ACTIVE, 'Y') from PRODUCTGROUPPERCUSTOMER where CUSTOMER_ID = ? and PRODUCTGROUP_ID = "
				+ "(select PRODUCTGROUP_ID from PRODUCT where PRODUCT_ID = ?)", customer.getID(), plpc.getProduct().getID());
	}

	/** Gives the customer's product lines the customer's delivery days of the type of merchandise that they have not got yet (the caller passes the customer). */
	@Override
	public Object copyProductDeliveryDaysFromCustomer(long customerID, int typeOfMerchandise) throws ServerArchipelException {
		// Adds, for each of the customer's lines, each customer delivery day of that merchandise
		// type whose DAY_ID the line does not yet have under any type. Parameters are bound as the
		// inserted type, the customer, then the type filter.
		return execute("insert into PRODUCTDELIVERYDAY (PRODUCTDELIVERYDAY_ID, DAY_ID, PRODUCTLISTPERCUSTOMER_ID, TYPEOFMERCHANDISE)"
				+ " select PRODUCTDELIVERYDAY_SEQ.nextval, DAY_ID, P.PRODUCTLISTPERCUSTOMER_ID, ? from CUSTOMERDELIVERYDAY C, PRODUCTLISTPERCUSTOMER P"
				+ " where P.CUSTOMER_ID = ? and C.CUSTOMER_ID = P.CUSTOMER_ID and C.TYPEOFMERCHADISE = ? and not exists (select 1 from PRODUCTDELIVERYDAY D"
				+ " where D.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID and D.DAY_ID = C.DAY_ID)", typeOfMerchandise, customerID, typeOfMerchandise);
	}

	@Override
	public void disableSoilCountPerProduct(PlantProcess process) throws ServerArchipelException {
		// Clears the soil count method on every line of every customer.
		execute("update PRODUCTLISTPERCUSTOMER set SOILCOUNTMETHOD = 0 where SOILCOUNTMETHOD > 0");
	}

	@Override
	public boolean existsNotConvertedPlpc(long customerID, long productID, int billingMethod, long fmID) throws ServerArchipelException {
		// True when a line valid now has a billing method other than the given one. A product of 0
		// or less checks all products.
		return count("CUSTOMER_ID = ? and (PRODUCT_ID = ? or ? <= 0) and BILLINGMETHOD <> ?" + ACTIVE_NOW, customerID, productID, productID, billingMethod) > 0;
	}

	@Override
	public boolean existsPLPCForAllowPreWashCustomer(long customerID, boolean filterProduct, boolean filterPLPC) throws ServerArchipelException {
		// True when any line of the customer, at any date, allows pre-wash.
		return count("CUSTOMER_ID = ? and ALLOWPREWASH > 0", customerID) > 0;
	}

	@Override
	public boolean existsPLPCForAllowPreWashProduct(long productID, boolean filterCustomer, boolean filterPLPC, boolean plpcWithPreWash) throws ServerArchipelException {
		// The same test as existsPLPCForAllowPreWashCustomer, across all customers' lines of the
		// product.
		return count("PRODUCT_ID = ? and ALLOWPREWASH > 0", productID) > 0;
	}

	@Override
	public boolean existsPlpcLocation(long customerID, long plpcID, String location, boolean uniqueLocation, boolean checkCpl, Date from, Date until)
			throws ServerArchipelException {
		// True when another line of the customer, at any date, has the same location.
		return count("CUSTOMER_ID = ? and PRODUCTLISTPERCUSTOMER_ID <> ? and LOCATION = ?", customerID, plpcID, location) > 0;
	}

	@Override
	public boolean existsPlpcWithSpecificBulkPackingTypeUpdated(long customerID) throws ServerArchipelException {
		// True when any line of the customer has a PUTUPTYPE above 0.
		return count("CUSTOMER_ID = ? and PUTUPTYPE > 0", customerID) > 0;
	}

	@Override
	public boolean existsProductOverview(long customerID, int custType) throws ServerArchipelException {
		// True when the customer has any line at all.
		return count("CUSTOMER_ID = ?", customerID) > 0;
	}

	@Override
	public void increaseQuantityReturnedWith(long plpcID, int quantity) throws ServerArchipelException {
		// A null QUANTITYRETURNED counts as 0, and a negative quantity lowers the total.
		execute("update PRODUCTLISTPERCUSTOMER set QUANTITYRETURNED = coalesce(QUANTITYRETURNED, 0) + ? where PRODUCTLISTPERCUSTOMER_ID = ?", quantity, plpcID);
	}

	@Override
	public ProductListPerCustomer loadPLPCminInfo(long plpcID) throws ServerArchipelException {
		// Loads one line by its ID with the inherited LOAD query.
		return queryOne(LOAD, plpcID);
	}

	@Override
	public ProductListPerCustomer loadPLPForWeb(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		// The line valid now for the key.
		return find(null, customerID, productID, sizeID, fmID);
	}

	@Override
	public Object removeProductDeliveryDaysWhenNotInCustomerDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException {
		// Removes the lines' delivery days of that merchandise type whose day is not one of the
		// customer's delivery days. Unlike the copy, the customer's days are matched here under
		// any merchandise type.
		return execute("delete from PRODUCTDELIVERYDAY D where TYPEOFMERCHANDISE = ? and PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID"
				+ " from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?) and not exists (select 1 from CUSTOMERDELIVERYDAY C where C.CUSTOMER_ID = ?"
				+ " and C.DAY_ID = D.DAY_ID)", typeOfMerchandise, customerID, customerID);
	}

	/**
	 * The price lists of customer customerID valid on the date that the given customer has not got on
	 * that date (the same general price list and price type), each as " " and its code, to follow the
	 * message.
	 */
	@Override
	public ArrayList<String> runCheckPriceListPerCustomer(long customerID, Customer customer, Date date) throws ServerArchipelException {
		// The date is bound six times. A null DATEACTIVE counts as started, and a missing general
		// price list shows its ID as text.
		java.sql.Date d = day(date);
		ArrayList<String> al = new ArrayList<>();
		for (Object[] row : SqlRows.rows("select NVL(G.CODE, to_char(S.GENERALPRICELIST_ID)) from PRICELISTPERCUSTOMER S left join GENERALPRICELIST G"
				+ " on G.GENERALPRICELIST_ID = S.GENERALPRICELIST_ID where S.CUSTOMER_ID = ? and NVL(S.DATEACTIVE, ?) <= ? and (S.DATEINACTIVE is null or"
				+ " S.DATEINACTIVE > ?) and not exists (select 1 from PRICELISTPERCUSTOMER D where D.CUSTOMER_ID = ? and D.GENERALPRICELIST_ID ="
				+ " S.GENERALPRICELIST_ID and NVL(D.PRICETYPE, 0) = NVL(S.PRICETYPE, 0) and NVL(D.DATEACTIVE, ?) <= ? and (D.DATEINACTIVE is null"
				+ " or D.DATEINACTIVE > ?)) order by 1", customerID, d, d, d, customer.getID(), d, d, d)) {
			al.add(" " + row[0]);
		}
		return al;
	}

	@Override
	public void updateCustomerRelated(long customerID) throws ServerArchipelException {
		// Marks every line of the customer, at any date, as customer-related.
		execute("update PRODUCTLISTPERCUSTOMER set CUSTOMERRELATED = 'Y' where CUSTOMER_ID = ?", customerID);
	}

	@Override
	public Object updateForPlantSpecificSettings(long plantID, long productID, String putUpType, long washProcessID) throws ServerArchipelException {
		// Applies to every line of the product at customers of the plant, at any date.
		return execute("update PRODUCTLISTPERCUSTOMER set PUTUPTYPE = ?, WASHPROCESS_ID = ? where PRODUCT_ID = ?"
				+ " and CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where PLANT_ID = ?)", putUpType, washProcessID, productID, plantID);
	}

	@Override
	public Object updateMinQtyInProductListPerCustomer(long customerID, long productID, long sizeID, long fmID, int quantity, Date date)
			throws ServerArchipelException {
		ProductListPerCustomer p = find(date, customerID, productID, sizeID, fmID);
		// 0 when no line is valid on the date; otherwise the result of the update.
		return p == null ? 0 : execute("update PRODUCTLISTPERCUSTOMER set MINIMUMQUANTITY = ? where PRODUCTLISTPERCUSTOMER_ID = ?", quantity, p.getID());
	}

	@Override
	public void updatePLPCRentBusinessUnitForRQA(long customerID, long productID, long sizeID, long businessUnitID) throws ServerArchipelException {
		// No date test. A size of 0 or less updates all sizes of the product.
		execute("update PRODUCTLISTPERCUSTOMER set RENTBUSINESSUNIT_ID = ? where CUSTOMER_ID = ? and PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? or ? <= 0)",
				businessUnitID, customerID, productID, sizeID, sizeID);
	}

	@Override
	public boolean useChippingRateExchangeCart(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		ProductListPerCustomer p = find(null, customerID, productID, sizeID, fmID);
		// False when no line is valid now.
		return p != null && p.isCodeUniquely();
	}

	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Checks both the size and the finishing method.
		return existsProductListPerCustomer(plpc, true, true);
	}

	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean checkSize, boolean checkFinishingMethod) throws ServerArchipelException {
		long size = checkSize ? plpc.getSizeDefinition().getID() : -1;
		long fm = checkFinishingMethod ? plpc.getFinishingMethod().getID() : -1;
		// Counts other lines of the same key still open after this line's start. For example, a
		// line starting on day X clashes with one that has no end or ends after X. A size or
		// finishing method left unchecked is passed as -1, which matches any value.
		return (int) count(OF_KEY.substring(7) + " and PRODUCTLISTPERCUSTOMER_ID <> ? and (DATEINACTIVE is null or DATEINACTIVE > ?)",
				plpc.getCustomer().getID(), plpc.getProduct().getID(), size, size, fm, fm, plpc.getID(), day(plpc.getDateActive()));
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerWithMaxImageCare(java.sql.Date date, long customerID, long productID, long sizeDefinitionID)
			throws ServerArchipelException {
		// The caller passes a java.sql.Date directly, and -1 lets any finishing method pass. The
		// '*' lines also match, and the highest IMAGECARE comes first.
		return withDeliveryDays(queryOne(getSelect() + VALID + " order by IMAGECARE desc", date, date, customerID, productID, sizeDefinitionID, sizeDefinitionID,
				-1, -1));
	}

	@Override
	public List<Object[]> getLinesForCPLRenewal(java.sql.Date from, java.sql.Date to, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct,
			String minCluster, String maxCluster) throws ServerArchipelException {
		// Empty cluster bounds become null. When both bounds are null, no cluster test applies.
		String lo = minCluster == null || minCluster.isEmpty() ? null : minCluster;
		String hi = maxCluster == null || maxCluster.isEmpty() ? null : maxCluster;
		// Returns line ID, customer number, product code and DATEINACTIVE for lines ending in the
		// period. There are 15 bindings in placeholder order, and a maximum customer number of 0
		// or less gives no upper bound. Null product bounds are open. With a cluster bound set,
		// the customer must belong to a cluster whose code lies in range.
		return obvatia.dal.product.SqlRows.rows("select L.PRODUCTLISTPERCUSTOMER_ID, C.CUSTOMERNUMBER, P.CODE, L.DATEINACTIVE from PRODUCTLISTPERCUSTOMER L"
				+ " join CUSTOMER C on C.CUSTOMER_ID = L.CUSTOMER_ID join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID where L.DATEINACTIVE >= ? and L.DATEINACTIVE <= ?"
				+ " and C.CUSTOMERNUMBER >= ? and (? <= 0 or C.CUSTOMERNUMBER <= ?) and (? is null or P.CODE >= ?) and (? is null or P.CODE <= ?)"
				+ " and (? is null and ? is null or exists (select 1 from CUSTOMERSPERCLUSTER K join INVOICECLUSTER I on I.INVOICECLUSTER_ID = K.CLUSTER_ID"
				+ " where K.CUSTOMER_ID = C.CUSTOMER_ID and (? is null or I.CODE >= ?) and (? is null or I.CODE <= ?))) order by C.CUSTOMERNUMBER, P.CODE, 1",
				from, to, minCustomerNo, maxCustomerNo, maxCustomerNo, blankToNull(minProduct), blankToNull(minProduct), blankToNull(maxProduct),
				blankToNull(maxProduct), lo, hi, lo, lo, hi, hi);
	}

	private static String blankToNull(String s) {
		// Treats both null and "" as no bound.
		return s == null || s.isEmpty() ? null : s;
	}

	@Override
	public void setDateInactive(long plpcID, java.sql.Date dateInactive) throws ServerArchipelException {
		// Also records the session's user and the current time on the line.
		execute("update PRODUCTLISTPERCUSTOMER set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?", dateInactive, getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), plpcID);
	}
}
