/*
 * Holds the rent state of one invoice that the rent line generators share; prototype scope gives
 * each lookup its own instance. Two of the reads, the closed days and the quantities billed per
 * week, are made lazily through the utility bean on first use and kept. The rent stop factor is
 * computed again on every call but reuses the kept closed days. The correction period, the last
 * status quo weeks, the subtype lists and the rent-line flag are plain values that callers set and
 * read. Because of this, the order of calls decides what each generator sees.
 */
package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean.KeyFrom3Longs;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

/**
 * The rent figures of one customer invoice that the rent line generators share: the correction
 * period (dates, years and weeks), the last status quo weeks, the closed days and the quantities
 * already billed per week (read once), and whether a rent line was made.
 */
@Service
@Scope("prototype")
@SuppressWarnings("rawtypes")
public class InvoiceLineRentInvoiceEntities {

	/**
	 * Every lazy read and the size lookup go through this bean, so it must be non-null before any
	 * of them is called.
	 */
	private InvoiceLineRentUtilityBean invoiceLineRentUtilityBean;
	/**
	 * A null value means not yet read. If the bean itself returns null, the next call reads again.
	 */
	private ArrayList<?> nonBusinessDaysInArrear;
	/**
	 * Uses the same null-means-unread rule as the closed days.
	 */
	private ArrayList alreadyBilledQtyPerWeek;
	/**
	 * The correction period is kept twice: as dates and as week and year pairs. Nothing here
	 * checks that the two agree.
	 */
	private Date startDateCorrections;
	private Date endDateCorrections;
	private int startWeekCorrections;
	private int startYearCorrections;
	private int endWeekCorrections;
	private int endYearCorrections;
	/**
	 * Each status quo source keeps its own last week and year: the items in circulation, the mats
	 * and the sets.
	 */
	private int lastWeekSQItemsInCirculation;
	private int lastYearSQItemsInCirculation;
	private int lastWeekSQMats;
	private int lastYearSQMats;
	private int lastWeekSQSets;
	private int lastYearSQSets;
	/**
	 * Both subtype lists start empty rather than null, so they can be iterated before anything is
	 * set. A setter can still replace them with null.
	 */
	private ArrayList sqSubTypesReferenceOrCombined = new ArrayList();
	private ArrayList sqSubTypesRegularOrCombined = new ArrayList();
	private boolean useReferenceSQItems;
	/**
	 * Stays false until a generator sets it. InvoiceLineRentSQMax sets it true only when it found
	 * quantities, and false otherwise.
	 */
	private boolean rentLineAlreadyCreated;
	private int lossOrigin;
	/**
	 * Starts as an empty map that callers fill and read through the getter.
	 */
	private HashMap<String, Integer> delAmountsPerScheme = new HashMap<>();
	/**
	 * The same map is handed to the utility bean on every size lookup, so whatever the bean puts
	 * into it lasts for the life of this instance.
	 */
	private HashMap<KeyFrom3Longs, ArrayList<?>> plpcInvoicedCPFM = new HashMap<>();

	/** The customer's closed days in the invoice period, read once. */
	public ArrayList<?> getNonBusinessDaysInArrear(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The result of the first call is kept. Later calls return it even if they pass a
		// different generator or header.
		if (nonBusinessDaysInArrear == null) {
			nonBusinessDaysInArrear = invoiceLineRentUtilityBean.completeNonBusinessDays(custInvGen, invoiceHeader, null);
		}
		return nonBusinessDaysInArrear;
	}

	/** The factor of the rent still due for the closed days (temporary rent stops) of the invoice period. */
	public Double getRentStopFactor(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The closed days come from the cached getter, so the first call's period decides the
		// factor for every later call.
		return invoiceLineRentUtilityBean.retrieveRetFactor(custInvGen, invoiceHeader, getNonBusinessDaysInArrear(custInvGen, invoiceHeader));
	}

	/** The rent quantities already billed per week in the invoice period, read once. */
	public ArrayList getAlreadyBilledQtyPerWeek(InvoiceHeader invoiceHeader, AbstractCustomerInvoiceGenerator<?> custInvGen) throws ServerArchipelException {
		// Unlike the closed-days getter, this one takes the header first. Arguments passed after
		// the first successful read are ignored.
		if (alreadyBilledQtyPerWeek == null) {
			alreadyBilledQtyPerWeek = invoiceLineRentUtilityBean.retrieveAlreadyBilledQtyPerWeek(invoiceHeader, custInvGen);
		}
		return alreadyBilledQtyPerWeek;
	}

	/** The sizes of the customer, product and finishing method of the product line already invoiced. */
	public ArrayList<SizeDefinition> retriveSizesInvoicedPerCPFM(ProductListPerCustomer plpc) {
		// Nothing is cached here apart from what the bean stores in the shared map.
		return invoiceLineRentUtilityBean.retriveSizesInvoicedPerCPFM(plpc, plpcInvoicedCPFM);
	}

	public Date getStartDateCorrections() {
		return startDateCorrections;
	}

	public void setStartDateCorrections(Date startDateCorrections) {
		this.startDateCorrections = startDateCorrections;
	}

	public Date getEndDateCorrections() {
		return endDateCorrections;
	}

	public void setEndDateCorrections(Date endDateCorrections) {
		this.endDateCorrections = endDateCorrections;
	}

	public int getStartWeekCorrections() {
		return startWeekCorrections;
	}

	public void setStartWeekCorrections(int startWeekCorrections) {
		this.startWeekCorrections = startWeekCorrections;
	}

	public int getStartYearCorrections() {
		return startYearCorrections;
	}

	public void setStartYearCorrections(int startYearCorrections) {
		this.startYearCorrections = startYearCorrections;
	}

	public int getEndWeekCorrections() {
		return endWeekCorrections;
	}

	public void setEndWeekCorrections(int endWeekCorrections) {
		this.endWeekCorrections = endWeekCorrections;
	}

	public int getEndYearCorrections() {
		return endYearCorrections;
	}

	public void setEndYearCorrections(int endYearCorrections) {
		this.endYearCorrections = endYearCorrections;
	}

	public int getLastWeekSQItemsInCirculation() {
		return lastWeekSQItemsInCirculation;
	}

	public void setLastWeekSQItemsInCirculation(int lastWeekSQItemsInCirculation) {
		this.lastWeekSQItemsInCirculation = lastWeekSQItemsInCirculation;
	}

	public int getLastYearSQItemsInCirculation() {
		return lastYearSQItemsInCirculation;
	}

	public void setLastYearSQItemsInCirculation(int lastYearSQItemsInCirculation) {
		this.lastYearSQItemsInCirculation = lastYearSQItemsInCirculation;
	}

	public int getLastWeekSQMats() {
		return lastWeekSQMats;
	}

	public void setLastWeekSQMats(int lastWeekSQMats) {
		this.lastWeekSQMats = lastWeekSQMats;
	}

	public int getLastYearSQMats() {
		return lastYearSQMats;
	}

	public void setLastYearSQMats(int lastYearSQMats) {
		this.lastYearSQMats = lastYearSQMats;
	}

	public int getLastWeekSQSets() {
		return lastWeekSQSets;
	}

	public void setLastWeekSQSets(int lastWeekSQSets) {
		this.lastWeekSQSets = lastWeekSQSets;
	}

	public int getLastYearSQSets() {
		return lastYearSQSets;
	}

	public void setLastYearSQSets(int lastYearSQSets) {
		this.lastYearSQSets = lastYearSQSets;
	}

	public ArrayList getSqSubTypesReferenceOrCombined() {
		return sqSubTypesReferenceOrCombined;
	}

	public void setSqSubTypesReferenceOrCombined(ArrayList sqSubTypesReferenceOrCombined) {
		this.sqSubTypesReferenceOrCombined = sqSubTypesReferenceOrCombined;
	}

	public ArrayList getSqSubTypesRegularOrCombined() {
		return sqSubTypesRegularOrCombined;
	}

	public void setSqSubTypesRegularOrCombined(ArrayList sqSubTypesRegularOrCombined) {
		this.sqSubTypesRegularOrCombined = sqSubTypesRegularOrCombined;
	}

	public boolean isUseReferenceSQItems() {
		return useReferenceSQItems;
	}

	public void setUseReferenceSQItems(boolean useReferenceSQItems) {
		this.useReferenceSQItems = useReferenceSQItems;
	}

	/**
	 * A getter for the flag, which generators read to learn whether a rent line was already made
	 * for this invoice.
	 */
	public boolean isRentLineAlreadyCreated() {
		return rentLineAlreadyCreated;
	}

	public void setRentLineAlreadyCreated(boolean rentLineAlreadyCreated) {
		this.rentLineAlreadyCreated = rentLineAlreadyCreated;
	}

	public int getLossOrigin() {
		return lossOrigin;
	}

	public void setLossOrigin(int lossOrigin) {
		this.lossOrigin = lossOrigin;
	}

	public HashMap<String, Integer> getDelAmountsPerScheme() {
		return delAmountsPerScheme;
	}

	public void setDelAmountsPerScheme(HashMap<String, Integer> delAmountsPerScheme) {
		this.delAmountsPerScheme = delAmountsPerScheme;
	}

	public HashMap<KeyFrom3Longs, ArrayList<?>> getPlpcInvoicedCPFM() {
		return plpcInvoicedCPFM;
	}

	public void setPlpcInvoicedCPFM(HashMap<KeyFrom3Longs, ArrayList<?>> plpcInvoicedCPFM) {
		this.plpcInvoicedCPFM = plpcInvoicedCPFM;
	}
}
