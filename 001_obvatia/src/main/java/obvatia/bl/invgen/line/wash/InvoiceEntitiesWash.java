/*
 * Holds per-invoice working state for the wash and sales generators: groups of three raw maps
 * (cost center report lines, cost center invoice lines, activities per processing business unit)
 * per kind of record, price lists per price date, a cache of price lists by type, and flags.
 * Callers fill the maps in place through the getters. The reset and initialize methods swap in
 * fresh instances rather than clearing, so a map handed out earlier keeps its contents. Price data
 * comes from a lazily fetched price data access, and cached lists belong to the first invoice
 * header used.
 */
package obvatia.bl.invgen.line.wash;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.dal.scan.IPDPrices;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * What the wash and sales line generators of one customer invoice share: the records per cost
 * center (per price and size, cost of goods, sold, heavy soil, free clean change, overuse), the
 * active price lists per price date, the price lists of the invoice and the flags of the line
 * being made.
 */
@SuppressWarnings("rawtypes")
public class InvoiceEntitiesWash {

	/** Price list types: wash 1, rent 2, sales 4. */
	private static final int WASH = 1, RENT = 2, SALES = 4;

	/**
	 * Null until the first call of prices(), which looks it up.
	 */
	private IPDPrices pdPrices;
	/**
	 * Keyed by a size and distribution point key, with an inner map per key, as the soil based
	 * booking fills it; each triple below pairs report lines, invoice lines and activities per
	 * processing business unit for one kind of record.
	 */
	private HashMap costCenterReportLinesPerPricePerSize = new HashMap();
	private HashMap costCenterInvoiceLinesPerPricePerSize = new HashMap();
	private HashMap invoicelineActivitiesPerProcBU_PerPricePerSize = new HashMap();
	private HashMap costCenterReportLinesCOGPerPrice = new HashMap();
	private HashMap costCenterInvoiceLinesCOGPerPrice = new HashMap();
	private HashMap invoicelineActivitiesPerProcBU_COGPerPrice = new HashMap();
	private HashMap costCenterReportLinesSoldPerPrice = new HashMap();
	private HashMap costCenterInvoiceLinesSoldPerPrice = new HashMap();
	private HashMap invoicelineActivitiesPerProcBU_SoldPerPrice = new HashMap();
	private HashMap costCenterReportLinesHeavySoilPerPrice = new HashMap();
	private HashMap costCenterInvoiceLinesHeavySoilPerPrice = new HashMap();
	private HashMap invoicelineActivitiesPerProcBU_HeavySoilPerPrice = new HashMap();
	private HashMap costCenterReportLinesFreeCleanChange = new HashMap();
	private HashMap costCenterInvoiceLinesFreeCleanChange = new HashMap();
	private HashMap invoicelineActivitiesPerProcBU_FreeCleanChange = new HashMap();
	private HashMap costCenterReportLinesOveruse = new HashMap();
	private HashMap costCenterInvoiceLinesOveruse = new HashMap();
	private HashMap invoicelineActivitiesPerProcBUOveruse = new HashMap();
	/**
	 * Filled per price date by initializeSalesWashPriceDates; the per product line reset leaves
	 * these lists in place, so a date from an earlier call keeps its lists until overwritten.
	 */
	private HashMap<Date, ArrayList<?>> allActiveWASHPriceListsPerDate = new HashMap<>();
	/**
	 * Only read and replaced in this class; whoever holds it through the getter fills it, and
	 * resetAllPriceListFor_PLPC replaces it with an empty map.
	 */
	private HashMap<Date, Double> allActiveWASHPricesPerDate = new HashMap<>();
	private HashMap<Date, ArrayList<?>> allActiveSALESPriceListsPerDate = new HashMap<>();
	private HashMap<Date, Double> allActiveSALESPricesPerDate = new HashMap<>();
	/**
	 * Cache for priceList, keyed by type and prices flag; neither customer nor date is in the key,
	 * so the lists fetched for the first invoice header serve every later call on this object.
	 */
	private final HashMap<String, ArrayList> priceLists = new HashMap<>();
	private HashMap allOveruseHistory;
	private ArrayList arrayKeyValueForSDL = new ArrayList();
	private ArrayList<CostCenter> distinctCostCenters = new ArrayList<>();
	private ArrayList cProcessedCDNLines = new ArrayList();
	private ArrayList onSiteInventoryForUpdate = new ArrayList();
	/**
	 * cdnLines and deliveryNotes stay null until set.
	 */
	private ArrayList cdnLines;
	private ArrayList deliveryNotes;
	private long processBU_ID;
	private boolean checkDeliveryDate;
	private boolean checkFreeOfCharge;
	private boolean createWashCOGLine;
	private boolean createWashLOGLine;
	private boolean createWashNoDelivery;
	private boolean invoiceLineBasedOnSoil;
	/**
	 * Set true by InvoiceLineWash.generateLine once it adds a line; cleared only by
	 * resetInvoiceEntitiesWASHFor_PLPC or the setter.
	 */
	private boolean invoiceLineCreated;

	/**
	 * Looked up through Main.getBean on first use, so an instance created with new still reaches
	 * the price data.
	 */
	private IPDPrices prices() {
		if (pdPrices == null) {
			pdPrices = Main.getBean(IPDPrices.class);
		}
		return pdPrices;
	}

	/**
	 * Example: type WASH with prices true gives key "1_true"; the list is fetched once with the
	 * invoice's customer and end date and then reused, even a null result, since containsKey stays
	 * true after putting null.
	 */
	private ArrayList priceList(InvoiceHeader invoiceHeader, int type, boolean prices) throws ServerArchipelException {
		String key = type + "_" + prices;
		if (!priceLists.containsKey(key)) {
			priceLists.put(key, prices().getAllActivePriceLists(invoiceHeader.getCustomer(), type, invoiceHeader.getEndDate(), prices));
		}
		return priceLists.get(key);
	}

	public ArrayList getWashPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return priceList(invoiceHeader, WASH, true);
	}

	/**
	 * Same price list type as getWashPriceList with the prices flag false, cached apart under key
	 * "1_false".
	 */
	public ArrayList getWashDiscountPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return priceList(invoiceHeader, WASH, false);
	}

	public ArrayList getRentPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return priceList(invoiceHeader, RENT, true);
	}

	public ArrayList getRentDiscountPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return priceList(invoiceHeader, RENT, false);
	}

	public ArrayList getSalesPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return priceList(invoiceHeader, SALES, true);
	}

	/**
	 * The price dates of the invoice: the delivery dates of its delivery notes (the invoice end date
	 * when it has none), each with the wash and sales price lists active on it.
	 */
	public void initializeSalesWashPriceDates(List<?> plpcs, InvoiceSettingAndModulesReader settings, InvoiceHeader invoiceHeader,
			List<?> deliveryNotes, Date priceDate, boolean directInvoiceAllServices) throws ServerArchipelException {
		// Prices per date are dropped first, since the dates and lists below are rebuilt for this
		// call.
		resetAllPriceListFor_PLPC();
		List<Date> dates = new ArrayList<>();
		// A given price date is used as it is, without the week end shift applied to delivery
		// dates.
		if (priceDate != null) {
			dates.add(priceDate);
		}
		if (deliveryNotes != null) {
			// the dates the deliveries are priced on: the delivery date with price determination
			// method 2 on a periodical invoice, else the last day of the delivery week (a day
			// earlier for LLG), as the wash records are priced
			boolean byDeliveryDate = settings.getInvoicePriceDeterminationMethod() == 2 && invoiceHeader.getInvoiceFrequency() != null
					&& invoiceHeader.getInvoiceFrequency().getID() != 0L;
			for (Object o : deliveryNotes) {
				Date d = ((PackingNote) o).getDeliveryDate();
				// Notes without a date are skipped, and with byDeliveryDate the delivery date is
				// used unshifted.
				if (d != null && !byDeliveryDate) {
					d = ABSDateUtils.getDateLastDayOfWeek(d);
					if (settings.isForCompanyLLG()) {
						d = ABSDateUtils.getDatePlusDays(d, -1);
					}
				}
				// Two deliveries in the same week map to the same week end date and give one
				// entry.
				if (d != null && !dates.contains(d)) {
					dates.add(d);
				}
			}
		}
		// Also taken when every note lacks a date.
		if (dates.isEmpty()) {
			dates.add(invoiceHeader.getEndDate());
		}
		// Each date costs two fetches, wash and sales, which bypass the priceLists cache.
		for (Date d : dates) {
			allActiveWASHPriceListsPerDate.put(d, prices().getAllActivePriceLists(invoiceHeader.getCustomer(), WASH, d, true));
			allActiveSALESPriceListsPerDate.put(d, prices().getAllActivePriceLists(invoiceHeader.getCustomer(), SALES, d, true));
		}
	}

	/** Forgets the prices of the product line before the next one. */
	public void resetAllPriceListFor_PLPC() {
		// Fresh maps rather than clear(), so a map a caller still holds keeps its prices.
		allActiveWASHPricesPerDate = new HashMap<>();
		allActiveSALESPricesPerDate = new HashMap<>();
	}

	/**
	 * Leaves the sold maps, which resetInvoiceEntitiesSALESFor_PLPC resets, and clears
	 * invoiceLineCreated.
	 */
	public void resetInvoiceEntitiesWASHFor_PLPC() {
		costCenterReportLinesPerPricePerSize = new HashMap();
		costCenterInvoiceLinesPerPricePerSize = new HashMap();
		invoicelineActivitiesPerProcBU_PerPricePerSize = new HashMap();
		costCenterReportLinesCOGPerPrice = new HashMap();
		costCenterInvoiceLinesCOGPerPrice = new HashMap();
		invoicelineActivitiesPerProcBU_COGPerPrice = new HashMap();
		costCenterReportLinesHeavySoilPerPrice = new HashMap();
		costCenterInvoiceLinesHeavySoilPerPrice = new HashMap();
		invoicelineActivitiesPerProcBU_HeavySoilPerPrice = new HashMap();
		costCenterReportLinesFreeCleanChange = new HashMap();
		costCenterInvoiceLinesFreeCleanChange = new HashMap();
		invoicelineActivitiesPerProcBU_FreeCleanChange = new HashMap();
		costCenterReportLinesOveruse = new HashMap();
		costCenterInvoiceLinesOveruse = new HashMap();
		invoicelineActivitiesPerProcBUOveruse = new HashMap();
		invoiceLineCreated = false;
	}

	public void resetInvoiceEntitiesSALESFor_PLPC() {
		costCenterReportLinesSoldPerPrice = new HashMap();
		costCenterInvoiceLinesSoldPerPrice = new HashMap();
		invoicelineActivitiesPerProcBU_SoldPerPrice = new HashMap();
	}

	/** Forgets the cost of goods (LOG) records once merged. */
	public void resetCostCenterLOG() {
		// The same three maps as the first triple of resetInvoiceEntitiesWASHFor_PLPC, without
		// touching the flag.
		costCenterReportLinesPerPricePerSize = new HashMap();
		costCenterInvoiceLinesPerPricePerSize = new HashMap();
		invoicelineActivitiesPerProcBU_PerPricePerSize = new HashMap();
	}

	/**
	 * The initialize methods replace a list with an empty one, so lists handed out before keep
	 * their entries.
	 */
	public void initializeArrayKeyValueForSDL() {
		arrayKeyValueForSDL = new ArrayList();
	}

	public void initializeDistinctCostCenters() {
		distinctCostCenters = new ArrayList<>();
	}

	public void initializecProcessedCDNLines() {
		cProcessedCDNLines = new ArrayList();
	}

	/**
	 * The getters hand out the live maps; a caller adding entries changes this object's state
	 * until the next reset.
	 */
	public HashMap getCostCenterReportLinesPerPricePerSize() {
		return costCenterReportLinesPerPricePerSize;
	}

	public HashMap getCostCenterInvoiceLinesPerPricePerSize() {
		return costCenterInvoiceLinesPerPricePerSize;
	}

	public HashMap getInvoicelineActivitiesPerProcBU_PerPricePerSize() {
		return invoicelineActivitiesPerProcBU_PerPricePerSize;
	}

	public HashMap getCostCenterReportLinesCOGPerPrice() {
		return costCenterReportLinesCOGPerPrice;
	}

	public HashMap getCostCenterInvoiceLinesCOGPerPrice() {
		return costCenterInvoiceLinesCOGPerPrice;
	}

	public HashMap getInvoicelineActivitiesPerProcBU_COGPerPrice() {
		return invoicelineActivitiesPerProcBU_COGPerPrice;
	}

	public HashMap getCostCenterReportLinesSoldPerPrice() {
		return costCenterReportLinesSoldPerPrice;
	}

	public HashMap getCostCenterInvoiceLinesSoldPerPrice() {
		return costCenterInvoiceLinesSoldPerPrice;
	}

	public HashMap getInvoicelineActivitiesPerProcBU_SoldPerPrice() {
		return invoicelineActivitiesPerProcBU_SoldPerPrice;
	}

	public HashMap getCostCenterReportLinesHeavySoilPerPrice() {
		return costCenterReportLinesHeavySoilPerPrice;
	}

	public HashMap getCostCenterInvoiceLinesHeavySoilPerPrice() {
		return costCenterInvoiceLinesHeavySoilPerPrice;
	}

	public HashMap getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice() {
		return invoicelineActivitiesPerProcBU_HeavySoilPerPrice;
	}

	public HashMap getCostCenterReportLinesFreeCleanChange() {
		return costCenterReportLinesFreeCleanChange;
	}

	public HashMap getCostCenterInvoiceLinesFreeCleanChange() {
		return costCenterInvoiceLinesFreeCleanChange;
	}

	public HashMap getInvoicelineActivitiesPerProcBU_FreeCleanChange() {
		return invoicelineActivitiesPerProcBU_FreeCleanChange;
	}

	public HashMap getCostCenterReportLinesOveruse() {
		return costCenterReportLinesOveruse;
	}

	public HashMap getCostCenterInvoiceLinesOveruse() {
		return costCenterInvoiceLinesOveruse;
	}

	public HashMap getInvoicelineActivitiesPerProcBUOveruse() {
		return invoicelineActivitiesPerProcBUOveruse;
	}

	/**
	 * Keyed by the price dates built in initializeSalesWashPriceDates; a date not among them gets
	 * null.
	 */
	public HashMap<Date, ArrayList<?>> getAllActiveWASHPriceListsPerDate() {
		return allActiveWASHPriceListsPerDate;
	}

	public HashMap<Date, Double> getAllActiveWASHPricesPerDate() {
		return allActiveWASHPricesPerDate;
	}

	public HashMap<Date, ArrayList<?>> getAllActiveSALESPriceListsPerDate() {
		return allActiveSALESPriceListsPerDate;
	}

	public HashMap<Date, Double> getAllActiveSALESPricesPerDate() {
		return allActiveSALESPricesPerDate;
	}

	public HashMap getAllOveruseHistory() {
		return allOveruseHistory;
	}

	public void setAllOveruseHistory(HashMap allOveruseHistory) {
		this.allOveruseHistory = allOveruseHistory;
	}

	public ArrayList getArrayKeyValueForSDL() {
		return arrayKeyValueForSDL;
	}

	public ArrayList<CostCenter> getDistinctCostCenters() {
		return distinctCostCenters;
	}

	/**
	 * The list is used by reference, so the soil based booking, which adds each new cost center to
	 * the list it is given, updates it in place.
	 */
	public void setDistinctCostCenters(ArrayList<CostCenter> distinctCostCenters) {
		this.distinctCostCenters = distinctCostCenters;
	}

	/**
	 * Made once with the object and never replaced here, so it collects entries for the object's
	 * whole life.
	 */
	public ArrayList getOnSiteInventoryForUpdate() {
		return onSiteInventoryForUpdate;
	}

	public ArrayList getCdnLines() {
		return cdnLines;
	}

	public void setCdnLines(ArrayList cdnLines) {
		this.cdnLines = cdnLines;
	}

	public ArrayList getDeliveryNotes() {
		return deliveryNotes;
	}

	public void setDeliveryNotes(ArrayList deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public boolean isCheckDeliveryDate() {
		return checkDeliveryDate;
	}

	public void setCheckDeliveryDate(boolean checkDeliveryDate) {
		this.checkDeliveryDate = checkDeliveryDate;
	}

	public boolean isCheckFreeOfCharge() {
		return checkFreeOfCharge;
	}

	public void setCheckFreeOfCharge(boolean checkFreeOfCharge) {
		this.checkFreeOfCharge = checkFreeOfCharge;
	}

	public boolean isCreateWashCOGLine() {
		return createWashCOGLine;
	}

	public void setCreateWashCOGLine(boolean createWashCOGLine) {
		this.createWashCOGLine = createWashCOGLine;
	}

	public boolean isCreateWashLOGLine() {
		return createWashLOGLine;
	}

	public void setCreateWashLOGLine(boolean createWashLOGLine) {
		this.createWashLOGLine = createWashLOGLine;
	}

	public boolean isCreateWashNoDelivery() {
		return createWashNoDelivery;
	}

	public void setCreateWashNoDelivery(boolean createWashNoDelivery) {
		this.createWashNoDelivery = createWashNoDelivery;
	}

	public boolean isInvoiceLineBasedOnSoil() {
		return invoiceLineBasedOnSoil;
	}

	public void setInvoiceLineBasedOnSoil(boolean invoiceLineBasedOnSoil) {
		this.invoiceLineBasedOnSoil = invoiceLineBasedOnSoil;
	}

	public boolean isInvoiceLineCreated() {
		return invoiceLineCreated;
	}

	public void setInvoiceLineCreated(boolean invoiceLineCreated) {
		this.invoiceLineCreated = invoiceLineCreated;
	}

	/**
	 * Replaced, not cleared, by initializecProcessedCDNLines.
	 */
	public ArrayList getcProcessedCDNLines() {
		return cProcessedCDNLines;
	}

	/** The processing business unit of the product line being invoiced. */
	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public void setProcessBU_ID(long processBU_ID) {
		this.processBU_ID = processBU_ID;
	}
}
