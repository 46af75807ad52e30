package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the line generators that make their lines per product line of the customer
 * for rent, with the prices of the product lines.
 */
public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator_PLPCbased {

	/**
	 * The two codes are handed to the base generator unchanged; the rent logic here does not read
	 * them.
	 */
	protected AbstractInvoiceLineRentGenerator(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	/** The rent figures of the customer's invoice (status quo, corrections...). */
	protected InvoiceLineRentInvoiceEntities iLR_InvoiceEntities;
	protected InvoiceLineRentUtilityBean iLR_UtilityBean;
	/** The rent price and discount lists of the invoice, and the prices per price date. */
	protected ArrayList priceLists;
	protected ArrayList discountLists;
	protected HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate = new HashMap<>();
	protected HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate = new HashMap<>();
	protected HashMap<Date, Double> allActiveRENTPricesPerDate = new HashMap<>();
	protected HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate = new HashMap<>();
	protected HashMap deliveredAmtIncludingNoChargePerPrice = new HashMap();
	protected HashMap deliveredAmtPerDelSchemePerPrice = new HashMap();
	/** The dates of the invoice period, of its current and its correction part, and the cut off date. */
	protected ArrayList<Date> helperDates = new ArrayList<>();
	protected ArrayList<Date> currHelperDates = new ArrayList<>();
	protected ArrayList<Date> corrHelperDates = new ArrayList<>();
	protected Date cutOffDate;
	protected boolean calcInArrearRentForCorrPer;
	/** Modules and settings the rent lines depend on. */
	protected boolean hasBDE;
	protected boolean forCompanyLLG;
	protected boolean hasRENTBASEDONMAX;
	protected boolean isInvoicePerActivity;
	protected boolean hasRELATEDLOANBILLING;
	protected boolean hasInvoiceSubscriptions;

	/**
	 * Reads the rent price lists (active at the invoice end date), the modules and settings, and
	 * the rent figures of the invoice (shared through the customer's parameters).
	 */
	@Override
	protected boolean initializePeriodicalMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// When the base initialization fails, this returns at once and none of the fields below
		// are set.
		if (!super.initializePeriodicalMainData(invoiceHeader)) {
			return false;
		}
		iLR_UtilityBean = invoiceLineRentUtilityBean;
		// The rent figures are shared by all generators of the customer's invoice. The first
		// generator to run creates the object and stores it in the parameters, and later ones
		// reuse it.
		iLR_InvoiceEntities = custInvGen.getParam().getInvoiceLineRentInvoiceEntities();
		if (iLR_InvoiceEntities == null) {
			iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);
			custInvGen.getParam().setInvoiceLineRentInvoiceEntities(iLR_InvoiceEntities);
		}
		// Price type 2 is the rent type, the same code preparePLPC uses for the rent maps. Type 3
		// goes with the replacement maps. The last argument picks price lists (true) or discount
		// lists (false).
		priceLists = pdPrices.getAllActivePriceLists(customer, 2, invoiceHeader.getEndDate(), true);
		discountLists = pdPrices.getAllActivePriceLists(customer, 2, invoiceHeader.getEndDate(), false);
		hasBDE = hasModule(ABSModules.BDE);
		hasRELATEDLOANBILLING = hasModule(ABSModules.RELATEDLOANBILLING);
		forCompanyLLG = settingsAndModules.isForCompanyLLG();
		hasRENTBASEDONMAX = settingsAndModules.isRentBasedOnMax();
		isInvoicePerActivity = settingsAndModules.isInvoicePerActivity();
		hasInvoiceSubscriptions = settingsAndModules.isHasInvoiceSubscriptions();
		helperDates = invoiceEntities.getHelperDates();
		// With corrections, the cut off date is their end date; otherwise it is the invoice start
		// date.
		cutOffDate = invoiceEntities.getEndDateCorrections() != null ? invoiceEntities.getEndDateCorrections() : invoiceHeader.getStartDate();
		return true;
	}

	/**
	 * As for every product line, and the rent and replacement prices of the product line on the
	 * price dates of the invoice (the last day of each week), which the rent lines are priced with,
	 * and the business unit it is rented from (of a product in a group): its own, else one processing
	 * its activity (the customer's default one when it is among several).
	 */
	@Override
	protected void preparePLPC(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		super.preparePLPC(plpc, invoiceHeader);
		if (plpc.getProduct().getProductGroup() != null) {
			Hashtable<Object, Object> processingBUs = invoiceEntities.getAllProcessingBUPerActivity();
			// With no processing business units per activity, the flag passed to setRentBU below
			// is false.
			Object activityBUs = processingBUs == null ? null : processingBUs.get(plpc.getProduct().getProductGroup().getActivity());
			invoiceLineRentUtilityBean.setRentBU(plpc, invoiceHeader, invoiceEntities, hasBDE,
					activityBUs != null && ((ArrayList<?>) activityBUs).contains(customer.getDefaultBU()));
		}
		// An invoice without a frequency is priced with frequency ID 0.
		long frequencyID = invoiceHeader.getInvoiceFrequency() != null ? invoiceHeader.getInvoiceFrequency().getID() : 0;
		// These maps are fields that are filled per price date and not cleared here, so they
		// collect the prices of every product line prepared.
		invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, frequencyID, plpc, invoiceHeader, 2, allActiveRENTPriceListsPerDate,
				allActiveRENTPricesPerDate, invoiceEntities.isDirectInvoiceAllServices());
		invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, frequencyID, plpc, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate,
				allActiveREPLACEMENTPricesPerDate, invoiceEntities.isDirectInvoiceAllServices());
	}

	/** Rent of this kind is billed on periodical invoices only: a direct invoice gets no line of it. */
	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Only a debug message is written; no line is added to the direct invoice.
		custInvGen.write_debugMessage(3, getClassName() + ": billed on the periodical invoice, product line " + plpc.getID());
	}

	/**
	 * For a product line of size "*": a copy per other size of its product found on the status quo
	 * lines (items in circulation or max items) that has no product line of its own, with its
	 * price and discount of the price type at the invoice end date.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromSQ(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			ArrayList<?> sqLines, ArrayList<?> priceLists, ArrayList<?> discountLists, int priceType, ArrayList<ProductListPerCustomer> plpcLines)
			throws ServerArchipelException {
		// A LinkedHashSet keeps the sizes in the order they were first seen and drops duplicates,
		// so each size gets at most one copy.
		java.util.LinkedHashSet<Long> sizeIDs = new java.util.LinkedHashSet<>();
		// A null sqLines counts as empty. A DTO entry must match both the product ID and the
		// finishing method ID; an SQItemInCirculation entry is matched on the product alone.
		for (Object o : sqLines == null ? new ArrayList<>() : sqLines) {
			if (o instanceof obvatia.bl.garment.DTOSQItemsInCirculation) {
				obvatia.bl.garment.DTOSQItemsInCirculation sq = (obvatia.bl.garment.DTOSQItemsInCirculation) o;
				if (sq.getProductID() == plpc.getProduct().getID() && sq.getFinishingMethodID() == plpc.getFinishingMethod().getID()) {
					sizeIDs.add(sq.getSizeDefID());
				}
			} else if (o instanceof obvatia.bl.garment.SQItemInCirculation) {
				obvatia.bl.garment.SQItemInCirculation sq = (obvatia.bl.garment.SQItemInCirculation) o;
				if (equals(sq.getProduct(), plpc.getProduct())) {
					sizeIDs.add(sq.getSizeDefinitionID());
				}
			}
		}
		// Sizes that already have a product line for the same product and finishing method are
		// dropped, so they are not priced twice.
		for (ProductListPerCustomer other : plpcLines == null ? new ArrayList<ProductListPerCustomer>() : plpcLines) {
			if (equals(other.getProduct(), plpc.getProduct()) && equals(other.getFinishingMethod(), plpc.getFinishingMethod())) {
				sizeIDs.remove(other.getSizeDefinition().getID());
			}
		}
		ArrayList<ProductListPerCustomer> dummies = new ArrayList<>();
		for (Long sizeID : sizeIDs) {
			ProductListPerCustomer dummy = plpc.makeCopy();
			dummy.setSizeDefinition(new obvatia.bl.product.SizeDefinition(sizeID));
			// The copy carries its new size, so the price and discount found can differ from those
			// of the "*" line.
			dummy.setCurrentPrice(priceType, pdPrices.findPriceForPriceLists(priceType, priceLists, dummy, invoiceHeader.getEndDate(), false));
			dummy.setCurrentDiscount(priceType, pdPrices.findDiscount(priceType, discountLists, dummy, invoiceHeader.getEndDate()));
			dummies.add(dummy);
		}
		return dummies;
	}

	/**
	 * For a product line of size "*": a copy per size of its product on the sets in circulation
	 * with the changes per week given, with the rent discount of that size.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromSQSet(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			ArrayList<?> sqSetLines, int changesPerWeek, ArrayList<?> discountLists) throws ServerArchipelException {
		java.util.LinkedHashSet<String> sizes = new java.util.LinkedHashSet<>();
		for (Object o : sqSetLines) {
			obvatia.bl.garment.SQSetInCirculation set = (obvatia.bl.garment.SQSetInCirculation) o;
			// Sets without a changes-per-week value are skipped, as are sets of size "*"
			// themselves.
			if (set.getChangesPerWeek() != null && set.getChangesPerWeek() == changesPerWeek
					&& plpc.getProduct().getCode().equals(set.getProduct()) && !"*".equals(set.getSizeDefinition())) {
				sizes.add(set.getSizeDefinition());
			}
		}
		ArrayList<ProductListPerCustomer> dummies = new ArrayList<>();
		for (String sizeCode : sizes) {
			ProductListPerCustomer dummy = plpc.makeCopy();
			// This size is known only by its code, not by an ID.
			obvatia.bl.product.SizeDefinition size = new obvatia.bl.product.SizeDefinition();
			size.setCode(sizeCode);
			dummy.setSizeDefinition(size);
			// Only the type 2 discount is set; the copy keeps the price of the "*" line.
			dummy.setCurrentDiscount(2, pdPrices.findDiscount(2, discountLists, dummy, invoiceHeader.getEndDate()));
			dummies.add(dummy);
		}
		return dummies;
	}
}
