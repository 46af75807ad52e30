/*
 * Builds underuse invoice lines. For a customer product with billing method 2, it takes a minimum
 * quantity from rented or in-circulation quantities and the minimum turnaround percentage,
 * subtracts the wash quantities already billed, and bills the shortfall on an invoice line of
 * subtype 6. doGeneratePeriodicalLines is the entry point: determineDataUnderuse resets and sets
 * the period state, determinePrice stores rent price and discount on the plpc, and then at most
 * one of three generators runs, chosen by the underuse method setting. The generators read this
 * product's wash lines between the passed index and the last line counted before generation, and
 * book quantities and amounts per cost center and year-week through the cost center report and
 * invoice processes.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.CostReportExtraInfo;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.line.wash.InvoiceEntitiesWash;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSServerUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance; this matters because underUseMethod,
 * monthEnd, startUnderUse and endUnderUse are written during one call and read by later steps of
 * that call.
 */
@SuppressWarnings("rawtypes")
@Service
@Scope("prototype")
public class InvoiceLineUnderuse extends AbstractInvoiceLineGenerator_PLPCbased {

	/**
	 * Gives rental quantities for a plpc, either as one total or as a map from year-week key to
	 * quantity.
	 */
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	/**
	 * Gives counts of items in circulation; these replace rental quantities when the plpc's
	 * inventory billing type is 1.
	 */
	private IPDSQItemInCirculation pdSQItemInCirculation;
	/**
	 * Gives wash quantities billed on earlier invoices, which the method 4 and method 5 paths
	 * subtract from the minimum.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;

	/**
	 * Period bounds set by determineDataUnderuse. endUnderUse starts at the invoice end date, and
	 * the garment/linen generators may move it back to a week end. startUnderUse stays null unless
	 * method 1 at month end or method 4 sets it.
	 */
	private Date endUnderUse, startUnderUse;
	/**
	 * Header line count refreshed by determineDataUnderuse; doGeneratePeriodicalLines takes its
	 * own local count for the index range it passes on.
	 */
	private int cSize;
	/**
	 * True only for method 1 when shouldBillUnderUse accepted the header;
	 * isUnderuseMontlyOrGarmLinenNotDirect reads it, so determineDataUnderuse must run first.
	 */
	private boolean monthEnd;
	/**
	 * Copied from the settings at each doGeneratePeriodicalLines call; the predicates and every
	 * generator branch on this field rather than on a parameter.
	 */
	private int underUseMethod;
	
	/**
	 * Source of the rent price and discount lists; it must be set before
	 * doGeneratePeriodicalLines, because determinePrice calls it without a null check.
	 */
	private InvoiceEntitiesWash invoiceEntityWash;

	public InvoiceEntitiesWash getInvoiceEntityWash() {
		return invoiceEntityWash;
	}

	public void setInvoiceEntityWash(InvoiceEntitiesWash invoiceEntityWash) {
		this.invoiceEntityWash = invoiceEntityWash;
	}

	InvoiceLineUnderuse() {
		super(1, 6);
	}

	/**
	 * determineDataUnderuse runs on every call, even without the module, so period state never
	 * carries over from an earlier header. Lines are built only when the underuse module is
	 * present, the plpc billing method is 2 and the invoice type is not 4. lastLineIndex and the
	 * current line count bound the lines the generators treat as this product's wash lines.
	 */
	public void doGeneratePeriodicalLines(final ProductListPerCustomer plpc, final InvoiceHeader invoiceHeader, int lastLineIndex) throws ServerArchipelException {
		boolean hasUnderUse = settingsAndModules.hasUnderUseModule();
		underUseMethod = settingsAndModules.getUnderUseMethod();
		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

		determineDataUnderuse(invoiceHeader, hasUnderUse, underUseMethod, directInvoiceAllServices);

		if (hasUnderUse) {
			if (plpc.getBillingMethod() == 2 && invoiceHeader.getInvoiceType() != 4) {
				// The count is taken before any underuse line is created, so cSize - 1 is the last
				// existing index. With no lines it is -1, and the generators' loops from a
				// non-negative fromIndex do not run.
				int cSize = invoiceHeader.getInvoiceLines() == null ? 0 : invoiceHeader.getInvoiceLines().size();

				// The type 2 price and discount must be on the plpc before the generators read
				// them with getCurrentPriceValue(2) and getCurrentDiscountValue(2).
				determinePrice(plpc, invoiceHeader, invoiceEntityWash);

				// The three predicates exclude each other for a given method. Methods 1 (with
				// monthEnd), 3, and 4 without direct invoicing come here; 4 with direct invoicing
				// takes the next branch; 2 and 5 take the weekly one.
				if (isUnderuseMontlyOrGarmLinenNotDirect(directInvoiceAllServices)) {
					createUNDERUSELine(invoiceHeader, plpc, lastLineIndex, cSize - 1);
				}

				if (isUnderuseGarmLinenDirectInvoice(directInvoiceAllServices)) {
					createUNDERUSELinePerWeekUnderuse4(invoiceHeader, plpc, lastLineIndex, cSize - 1);
				}

				if (isUnderuseWeekly()) {
					createUNDERUSELinePerWeek(invoiceHeader, plpc, lastLineIndex, cSize - 1);
				}
			}
		}
	}

	public boolean isUnderuseWeekly() {
		return (underUseMethod == 2 || underUseMethod == 5);
	}

	public boolean isUnderuseGarmLinenDirectInvoice(boolean directInvoiceAllServices) {
		return (underUseMethod == 4 && directInvoiceAllServices);
	}

	/**
	 * Method 3 always qualifies, while method 1 qualifies only when determineDataUnderuse set
	 * monthEnd for this header.
	 */
	public boolean isUnderuseMontlyOrGarmLinenNotDirect(boolean directInvoiceAllServices) {
		return (underUseMethod == 1 && monthEnd) || (underUseMethod == 3) || (underUseMethod == 4 && !directInvoiceAllServices);
	}

	/**
	 * Looks up the rent price lists and rent discount lists for the header. It then stores the
	 * price and discount that apply on the header end date under index 2 on the plpc, where all
	 * generators read them.
	 */
	private void determinePrice(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntitiesWash invoiceEntityWash) throws ServerArchipelException {
		ArrayList rPriceLists = invoiceEntityWash.getRentPriceList(invoiceHeader);
		ArrayList rDiscountLists = invoiceEntityWash.getRentDiscountPriceList(invoiceHeader);

		// -1 in the message means the price list lookup returned null rather than an empty list.
		custInvGen.write_debugMessage(3, "Number of Rent Price Lists active at " + invoiceHeader.getEndDate() + "=" + (rPriceLists == null ? -1 : rPriceLists.size()));

		plpc.setCurrentPrice(2, pdPrices.findPriceForPriceLists(2, rPriceLists, plpc, invoiceHeader.getEndDate(), false));
		plpc.setCurrentDiscount(2, pdPrices.findDiscount(2, rDiscountLists, plpc, invoiceHeader.getEndDate()));
	}

	/**
	 * State is cleared first so nothing leaks from a previous header. startUnderUse is set only
	 * when the module is present, the invoice frequency ID is nonzero or all services are invoiced
	 * directly, and the invoice type is not 4.
	 */
	private void determineDataUnderuse(InvoiceHeader invoiceHeader, boolean hasUnderUse, int underUseMethod, boolean directInvoiceAllServices) {
		// clear vars
		startUnderUse = null;
		endUnderUse = invoiceHeader.getEndDate();
		monthEnd = false;
		if (hasUnderUse) { // module underuse purchased
			if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && invoiceHeader.getInvoiceType() != 4) {
				// Methods 3 and 5 leave startUnderUse null; method 3 never reads it, and
				// createUNDERUSELinePerWeek works out its own period.
				if (underUseMethod == 1) { // principle monthly underuse
					// For method 1 the start is the first day of the month of the invoice start,
					// set only when shouldBillUnderUse says this invoice closes the month.
					monthEnd = shouldBillUnderUse(invoiceHeader);
					if (monthEnd) { // true at end of month
						startUnderUse = ABSDateUtils.getDateFirstDayOfMonth(invoiceHeader.getStartDate());
						custInvGen.write_debugMessage(3, "Start UnderUse(Monthly underuse calculation)=" + (ABSDateUtils.getDefaultDateFormat().format(startUnderUse)));
					}
				} else if (underUseMethod == 2) { // weekly underuse
					// Method 2 only logs here, because createUNDERUSELinePerWeek computes its own
					// start and end dates.
					if (invoiceHeader.getInvoiceFrequency().isWeekly()) {
						custInvGen.write_debugMessage(3, "Start UnderUse(Weekly underuse calculation)=");
					}
				} else if (underUseMethod == 4) { // garment, linen
					// Method 4 starts on the first day of the invoice start's week; this start
					// bounds the lookup of wash billed on earlier invoices.
					startUnderUse = ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getStartDate());
					custInvGen.write_debugMessage(3, "Start UnderUse(Weekly underuse calculation for linen and garments)=" + (ABSDateUtils.getDefaultDateFormat().format(startUnderUse)));
				}
			}
		}
		cSize = invoiceHeader.getInvoiceLines() == null ? 0 : invoiceHeader.getInvoiceLines().size();
	}

	/**
	 * Bills underuse per distribution point. Each point gets a new line, except under method 4
	 * without split mode 2, where one line collects cost center entries from all points. For each
	 * point it sets the inventory in circulation on the plpc and takes the plpc minimum. It then
	 * subtracts the wash billed in fromIndex..toIndex, plus earlier invoices for method 4, and
	 * bills what remains.
	 */
	private void createUNDERUSELine(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException { // principle monthly underuse and garment/linen underuse
		boolean isUnderuseMethodGarmentLinen = underUseMethod == 4;

		int invoiceInactiveCPLProducts = settingsAndModules.getInvoiceInactiveCPLProducts();

		custInvGen.write_debugMessage(3, "Create UNDERUSE Line");
		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);

		ArrayList distributionPoints = null;

		InvoiceLineProduct invLine = null;

		// With a turnaround of 0 the method returns before any point or quantity lookup, so no
		// line is created.
		if (plpc.getMinimumTurnAround() == 0.0) {
			custInvGen.write_debugMessage(3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}

		// Points are read from the customer only for split invoices mode 2 or method 4; otherwise
		// one placeholder point with the header cost center is used, so the loop runs once.
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2 || isUnderuseMethodGarmentLinen) {
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1, -1);
		}

		// A null or empty lookup also falls back to the placeholder, so the loop below always runs
		// at least once.
		if (distributionPoints == null || distributionPoints.size() < 1) {
			distributionPoints = new ArrayList();
			DistributionPoint ds = new DistributionPoint();
			ds.setCostCenter(invoiceHeader.getCostCenter());
			distributionPoints.add(ds);
		}

		// For method 4 the period must end on a week's last day. When the invoice end is not one,
		// endUnderUse becomes what getPrevDayBeforeDate returns for the invoice end and the week's
		// last weekday.
		if (isUnderuseMethodGarmentLinen && ABSDateUtils.compareSQLDates(endUnderUse, ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0) {
			endUnderUse = ABSDateUtils.getPrevDayBeforeDate(invoiceHeader.getEndDate(), ABSDateUtils.getLastDayOfWeek());
		}

		custInvGen.write_debugMessage(3, "End date for UNDERUSE : " + endUnderUse);

		// Every cost center entry of this call is booked in this one year and week, taken from
		// endUnderUse for method 4 and from the invoice end otherwise.
		int year = ABSDateUtils.getYearNumberOfWeek(isUnderuseMethodGarmentLinen ? endUnderUse : invoiceHeader.getEndDate());
		int week = ABSDateUtils.getWeekNumber(isUnderuseMethodGarmentLinen ? endUnderUse : invoiceHeader.getEndDate());
		
		List costCenterReportLines = new ArrayList();
		List costCenterInvoiceLines = new ArrayList();

		for (Iterator distPointIt = distributionPoints.iterator(); distPointIt.hasNext();) {
			// Stays null unless the method 4 rental branch fills it; the extra info step later in
			// the same iteration reads it for that point.
			HashMap rentQtyPerYearWeek = null;

			DistributionPoint dp = (DistributionPoint) distPointIt.next();

			CostCenter firstCostCenter = dp.getCostCenter();

			if (isUnderuseMethodGarmentLinen) {
				int qty = 0;

				// Inventory billing type 1 counts items in circulation for the point; any other
				// type sums the rental quantities per year-week.
				if (plpc.getInventoryBillingType() == 1) {
					qty = pdSQItemInCirculation.getRealQtyInCirculationPerPLPC(plpc, invoiceHeader.getStartDate(), endUnderUse, dp.getID());

					// A result of -999 skips only this point through continue; the other points
					// are still processed.
					if (qty == -999) {
						custInvGen.write_debugMessage(3, "UNDERUSE Line not created; no SQ item in circulation found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
								+ (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID "
										+ firstCostCenter.getID() : ""));
						continue;
					}
				} else {
					ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false,
							invoiceInactiveCPLProducts);

					// No active delivery lines ends the whole method with return, so the remaining
					// points are not processed and the closing totals step is skipped.
					if (standardDeliveryLines == null || standardDeliveryLines.isEmpty()) {
						custInvGen.write_debugMessage(3, "UNDERUSE Line not created; No CPL lines active");
						return;
					}

					rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc
							.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), endUnderUse, dp.getID(), true, false, false,
							standardDeliveryLines, false);

					if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.isEmpty()) {
						custInvGen.write_debugMessage(3, "UNDERUSE Line not created; no rental quantities found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
								+ (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID "
										+ firstCostCenter.getID() : ""));
						continue;
					}

					Long yearWeek;
					long rentalQty;

					// Sums the weekly rental quantities into qty; for example, weeks with 20 and
					// 25 give 45. The (int) cast narrows the running long sum.
					for (Iterator itRQAPerYearWeek = rentQtyPerYearWeek.keySet().iterator(); itRQAPerYearWeek.hasNext();) {
						yearWeek = (Long) itRQAPerYearWeek.next();
						rentalQty = (Long) rentQtyPerYearWeek.get(yearWeek);
						custInvGen.write_debugMessage(3, "UNDERUSE yearweek/ qty:  " + yearWeek + "/" + rentalQty);
						qty = (int) (qty + rentalQty);
					}
				}

				// getMinQuantityToInvoice and the debug output below read this value from the
				// plpc, so it must be set before the minimum is taken.
				plpc.setInventoryInCirc(qty);
			} else {
				DTORentAmountPLPCCustomerInput dtoRentAmountPLPCCustomerInput = new DTORentAmountPLPCCustomerInput();
				dtoRentAmountPLPCCustomerInput.setCustomerID(invoiceHeader.getCustomer().getID());
				dtoRentAmountPLPCCustomerInput.setProductID(plpc.getProduct().getID());
				dtoRentAmountPLPCCustomerInput.setSizeDefinitionID(plpc.getSizeDefinition().getID());
				dtoRentAmountPLPCCustomerInput.setFinishingMethodID(plpc.getFinishingMethod().getID());
				dtoRentAmountPLPCCustomerInput.setDate(invoiceHeader.getEndDate());
				// The point's ID is passed only for split invoices mode 2; otherwise -1 is passed.
				dtoRentAmountPLPCCustomerInput.setDistributionPointID((invoiceHeader.getCustomer().getSplitInvoices() != 2 ? -1L : dp.getID()));
				dtoRentAmountPLPCCustomerInput.setOrigin(-1);
				dtoRentAmountPLPCCustomerInput.setNoLoan(false);
				dtoRentAmountPLPCCustomerInput.setCheckSampleItem(true);
				dtoRentAmountPLPCCustomerInput.setCalculateMaterialMaintenance(false);

				plpc.setInventoryInCirc(pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(dtoRentAmountPLPCCustomerInput));
			}

			// The minimum depends on the underuse method and on the number of weeks between the
			// invoice start and end dates.
			long quantity = plpc.getMinQuantityToInvoice(underUseMethod, ABSDateUtils.getNoWeeksInBetween(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));

			custInvGen.write_debugMessage(4, "Min Turn Around=" + plpc.getMinimumTurnAround() + " applied on " + plpc.getInventoryInCirc()
					+ (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID "
							+ firstCostCenter.getID() : ""));

			custInvGen.write_debugMessage(4, "Min quantity=" + quantity);

			// find quantity of wash for this period
			long billQty = 0;

			// Without split mode 2 and outside method 4, each line's whole billed quantity counts,
			// and firstCostCenter comes from the line's first report entry. Otherwise only entries
			// for this point's cost center count, and for method 4 only entries whose week ends on
			// or before endUnderUse.
			for (int i = fromIndex; i <= toIndex; i++) {
				InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);

				if (invoiceHeader.getCustomer().getSplitInvoices() != 2 && !isUnderuseMethodGarmentLinen) {
					billQty += invoiceLine.getBilledQty();
					firstCostCenter = ((CostCenterReport) invoiceLine.getAllCostCenterReportLines().get(0)).getCostCenter();
				} else {
					List costCenterReports = invoiceLine.getAllCostCenterReportLines();
					if (costCenterReports == null || costCenterReports.isEmpty())
						continue;
					for (Iterator it = costCenterReports.iterator(); it.hasNext();) {
						CostCenterReport costLine = (CostCenterReport) it.next();
						if (costLine.getCostCenter().getID() != firstCostCenter.getID())
							continue;
						if (isUnderuseMethodGarmentLinen) {
							Date dateCostCenterReport = ABSDateUtils.getLastWeekDate(costLine.getYear(), costLine.getWeek());
							if (ABSDateUtils.compareSQLDates(endUnderUse, dateCostCenterReport) >= 0) {
								billQty += costLine.getQuantity();
							}
						} else {
							billQty += costLine.getQuantity();
						}
					}
				}
			}

			// Falls back to the header cost center when neither the point nor the wash lines
			// supplied one.
			if (firstCostCenter == null) {
				firstCostCenter = invoiceHeader.getCostCenter();
			}

			custInvGen.write_debugMessage(4, "Bill quantity for WASH on this invoice=" + billQty);

			// add the wash quantities already billed in the underuse period
			if (isUnderuseMethodGarmentLinen) {
				// Method 4 adds wash billed from startUnderUse to endUnderUse for this cost
				// center; the boolean argument is true when the size is not the special size ID.
				billQty += (long) pdInvoiceHeader.getWashBilledQuantity(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc
						.getFinishingMethod().getID(), plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID(), startUnderUse, endUnderUse, firstCostCenter.getID(),
						isUnderuseMethodGarmentLinen);
				custInvGen.write_debugMessage(4, "Total bill quantity for WASH in underuse period=" + billQty);
			}

			// For method 4 a negative combined wash quantity counts as 0, so it cannot raise the
			// shortfall above the minimum.
			if (isUnderuseMethodGarmentLinen && billQty < 0) {
				billQty = 0;
			}

			// Example: a minimum of 30 and wash of 18 leave an underuse quantity of 12, while wash
			// of 35 leaves -5.
			quantity = quantity - billQty;

			custInvGen.write_debugMessage(4, "Qty invoiced for underuse(Min quantity - Total bill quantity for WASH in underuse period) =" + quantity);

			boolean createZeroAmountLine = false;

			// For method 4 a shortfall of 0 or less still yields a line at quantity 0, and a price
			// of -999.0 becomes 0.0 so its amount is 0. The other methods create nothing for this
			// point.
			if (isUnderuseMethodGarmentLinen && quantity <= 0) { // special situation					
				createZeroAmountLine = true;
				quantity = 0;					
				custInvGen.write_debugMessage(4, "Qty is put to 0 =" + quantity);
				if (price == -999.0) {
					price = 0.0;
				}					
			}

			double notRoundAmount = 0.0;
	
			if (quantity > 0 || createZeroAmountLine) { // update the existing line for linen/garments without split per distribution point, otherwise create a new line
				// invLine is local to this call, so this update branch applies only from the
				// second point of a method 4 non-split run. The first point, and every point in
				// the other cases, creates a new line and replaces invLine.
				if (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 && invLine != null) {
					costCenterReportLines = invLine.getAllCostCenterReportLines();
					costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();

					// priceFactor divides the unit price; it stays 1 when there is no finishing
					// method or its factor is 0 or less.
					int priceFactor = 1;
					if (plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getPriceFactor() > 0)
						priceFactor = plpc.getFinishingMethod().getPriceFactor();

					if (price != -999.0) {
						// Example: quantity 10, price 2.0, factor 1 and discount 10 give 10 × 2.0
						// × 90 / 100 = 18.0 before rounding to the currency's invoice decimals.
						// With price -999.0 the amount stays 0.0.
						notRoundAmount = (quantity) * ((price / priceFactor))*(100.0-discount)/100.0;
					} 
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, quantity,
							ABSNumberUtils.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, ABSNumberUtils.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
							invLine.getDeliveredQty(), false);
				} else {
					// notRoundAmount is still 0.0 on this path, so the cost center entries take
					// the amount that createProductInvoiceLine put on the line. The inventory in
					// circulation is passed only for method 3.
					invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc
							.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0,
							(underUseMethod == 3 ? plpc.getInventoryInCirc() : 0), notRoundAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);

					// Each new line gets fresh lists, so it does not share entries with a line
					// built for an earlier point.
					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();

					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, quantity, invLine.getAmount());
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, invLine.getAmount(), invLine.getDeliveredQty(), false);
				}

				invLine.setInvoiceLineSubType(6L);
				// The minimum is stored as the shortfall plus wash; in the zero-quantity case that
				// is just the wash quantity, not the original minimum.
				invLine.setMinQuantity(quantity + billQty);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

				if (isUnderuseMethodGarmentLinen) {
					// Extra info covers at most five weeks up to endUnderUse: the start is
					// endUnderUse minus 5 weeks, or the invoice start when that is later.
					Date startDateForILA = ABSDateUtils.compareSQLDates(invoiceHeader.getStartDate(), ABSDateUtils.getDatePlusWeeks(endUnderUse, -5)) < 0 ? ABSDateUtils.getDatePlusWeeks(
							endUnderUse, -5) : invoiceHeader.getStartDate();
					ArrayList costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();

					if (costReportExtraInfoLines == null)
						costReportExtraInfoLines = new ArrayList();

					// Index 1 of the circulation lookup result holds the list of SQ items.
					if (plpc.getInventoryBillingType() == 1) {
						ArrayList sqItemForLast5Weeks = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, startDateForILA, endUnderUse, dp.getID());
						if (sqItemForLast5Weeks != null) {
							sqItemForLast5Weeks = (ArrayList) sqItemForLast5Weeks.get(1);
							int yearweek = 0;

							CostReportExtraInfo crei = null;

							for (Iterator it = sqItemForLast5Weeks.iterator(); it.hasNext();) {
								SQItemInCirculation sqItem = (SQItemInCirculation) it.next();
								// Consecutive items with the same year-week are summed into one
								// entry, each adding beyond-lifetime circulation plus quantity
								// rented per piece. A year-week that appears again after a
								// different one starts a new entry.
								if (yearweek == 0 || yearweek != sqItem.getYearWeek()) {
									if (crei != null) {
										costReportExtraInfoLines.add(crei);
									}
									crei = new CostReportExtraInfo(firstCostCenter.getID());
									crei.setInvoiceLine(invLine);
									// Year-week keys are year × 100 + week, so dividing by 100
									// gives the year and the remainder gives the week.
									crei.setYear(sqItem.getYearWeek() / 100);
									crei.setWeek(sqItem.getYearWeek() % 100);
									crei.setStandardQuantity(sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());

									yearweek = sqItem.getYearWeek();
								} else {
									if (yearweek == sqItem.getYearWeek()) {
										crei.setStandardQuantity(crei.getStandardQuantity() + sqItem.getQtyRentedPerPiece() + sqItem.getBeyondLifeTimeCirc());
									}
								}
							}
							// The last entry built by the loop is added here; entries for earlier
							// year-weeks are stored when the year-week changes.
							if (crei != null) {
								costReportExtraInfoLines.add(crei);
							}

							invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
						}
					} else {
						Long yearWeek;
						int i = 1;
						// Keys are sorted newest first, so the cap i < 6 keeps at most five new
						// entries from the latest weeks; weeks merged into an existing entry do
						// not count toward the cap.
						ArrayList rentQtyPerYearWeekKeySet = new ArrayList(rentQtyPerYearWeek.keySet());
						Collections.sort(rentQtyPerYearWeekKeySet);
						Collections.reverse(rentQtyPerYearWeekKeySet);

						for (Iterator itRQAPerYearWeek = rentQtyPerYearWeekKeySet.iterator(); itRQAPerYearWeek.hasNext() && (i < 6);) {
							yearWeek = (Long) itRQAPerYearWeek.next();

							// The second test keeps only weeks at or before the week of
							// endUnderUse, so a week must lie between the start week and the end
							// week.
							if (Long.parseLong(ABSServerUtils.getYYWK(startDateForILA)) <= yearWeek && yearWeek <= Long.parseLong(ABSServerUtils.getYYWK(endUnderUse))) {
								boolean alreadyExists = false;
								for (int idx = 0; idx < costReportExtraInfoLines.size(); idx++) {
									CostReportExtraInfo creiOld = (CostReportExtraInfo) costReportExtraInfoLines.get(idx);

									// An existing entry matches on the ID it was built with, which
									// is a cost center ID, plus year and week; a match is
									// increased rather than duplicated, so several points can add
									// into one line.
									if (creiOld.getID() == firstCostCenter.getID() && creiOld.getYear() == (int) ((long) yearWeek / 100) && creiOld.getWeek() == (int) ((long) yearWeek % 100)) {
										creiOld.setStandardQuantity(creiOld.getStandardQuantity() + (Long) rentQtyPerYearWeek.get(yearWeek));
										alreadyExists = true;
									}
								}
								if (!alreadyExists) {
									CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());
									crei.setInvoiceLine(invLine);
									crei.setYear((int) ((long) yearWeek / 100));
									crei.setWeek((int) ((long) yearWeek % 100));
									crei.setStandardQuantity((Long) rentQtyPerYearWeek.get(yearWeek));
									i++;
									costReportExtraInfoLines.add(crei);
								}
							}
						}

						invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
					}
				}
			}
		}

		// After all points, the single method 4 non-split line gets its totals. With a price,
		// processCostCenterInvoice runs with two decimals beyond the currency's; the amount is
		// then the rounded sum of the invoice entries and the billed quantity the sum of the
		// report entries.
		if (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 && invLine != null) {
			if (price != -999.0) {
				ccil.processCostCenterInvoice(costCenterInvoiceLines, price,
						0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(), 1.0);
			}
			invLine.setAmount(ABSNumberUtils.round(ccil.getTotalAmountCostCenterInvoiceLine(costCenterInvoiceLines),
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			invLine.setBilledQty(ccrp.getTotalQuantityCostCenterReport(costCenterReportLines));
		}
	}

	/**
	 * Method 4 with direct invoicing, computed per year-week. For each point it builds a rent or
	 * circulation quantity per week and turns each into a weekly minimum with the turnaround
	 * percentage. It then subtracts the wash billed per week and books each week's shortfall,
	 * floored at 0, as cost center entries on one line shared by all points. The line's amount and
	 * billed quantity are set from those entries at the end.
	 */
	protected void createUNDERUSELinePerWeekUnderuse4(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException  { // garment/linen underuse (with direct invoice for all product list per customers)
		int invoiceInactiveCPLProducts = settingsAndModules.getInvoiceInactiveCPLProducts();

		HashMap rentQtyPerYearWeek;
		Hashtable rentQtyPerYearWeekForILA;

		custInvGen.write_debugMessage(3, "Create UNDERUSE Line");
		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);

		ArrayList distributionPoints = null;

		InvoiceLineProduct invLine = null;

		// These local beans shadow the inherited ccrp and ccil for this method only.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);

		if (plpc.getMinimumTurnAround() == 0.0) {
			custInvGen.write_debugMessage(3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}

		// Unlike createUNDERUSELine, points are always read here; when none are found, one
		// placeholder with the header cost center keeps the loop running once.
		distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1, -1);

		if (distributionPoints == null || distributionPoints.size() < 1) {
			distributionPoints = new ArrayList();
			DistributionPoint ds = new DistributionPoint();
			ds.setCostCenter(invoiceHeader.getCostCenter());
			distributionPoints.add(ds);
		}

		// The same week-end adjustment as in createUNDERUSELine, without a method check, since
		// doGeneratePeriodicalLines calls this only for method 4.
		if (ABSDateUtils.compareSQLDates(endUnderUse, ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0) {
			endUnderUse = ABSDateUtils.getPrevDayBeforeDate(invoiceHeader.getEndDate(), ABSDateUtils.getLastDayOfWeek());
		}

		custInvGen.write_debugMessage(3, "End date for UNDERUSE : " + endUnderUse);
		List costCenterReportLines = new ArrayList();
		List costCenterInvoiceLines = new ArrayList();

		rentQtyPerYearWeek = null;
		// Collects the raw weekly quantities of every point for the extra info; putAll copies them
		// before they are replaced by minimums, and a later point overwrites an equal year-week
		// key.
		rentQtyPerYearWeekForILA = new Hashtable();
		
		for (Iterator distPointIt = distributionPoints.iterator(); distPointIt.hasNext();) {
			Hashtable delQtysPerYearWeek = new Hashtable();
			
			DistributionPoint dp = (DistributionPoint) distPointIt.next();

			CostCenter firstCostCenter = dp.getCostCenter();

			if (plpc.getInventoryBillingType() == 1) {				

				ArrayList sqItems = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, invoiceHeader.getStartDate(), endUnderUse, firstCostCenter.getID());
				// A null result, or a null list at index 1, skips only this point.
				if (sqItems == null || (ArrayList) sqItems.get(1) == null) {
					custInvGen.write_debugMessage(3, "UNDERUSE Line not created; no SQ item in circulation found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
							+ " for CostCenterID " + firstCostCenter.getID());
					continue;
				}
				// The long key is autoboxed to Long in containsKey and put, so it matches the Long
				// keys read back later.
				long yearWeek;
				sqItems = (ArrayList) sqItems.get(1);

				rentQtyPerYearWeek = new HashMap();

				for (Iterator it = sqItems.iterator(); it.hasNext();) {
					SQItemInCirculation sqItem = (SQItemInCirculation) it.next();

					yearWeek = sqItem.getYearWeek();

					if (rentQtyPerYearWeek.containsKey(yearWeek)) {
						rentQtyPerYearWeek.put(yearWeek, (Long) rentQtyPerYearWeek.get(yearWeek) + (sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece()));
					} else {
						rentQtyPerYearWeek.put(yearWeek, sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());
					}
				}
			} else {
				ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false,
						invoiceInactiveCPLProducts);

				// This return ends the method for all remaining points and also skips the final
				// totals step for a line already created.
				if (standardDeliveryLines == null || standardDeliveryLines.isEmpty()) {
					custInvGen.write_debugMessage(3, "UNDERUSE Line not created; No CPL lines active");
					return;
				}

				rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc
						.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), endUnderUse, dp.getID(), true, false, false, standardDeliveryLines, false);

				if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.isEmpty()) {
					custInvGen.write_debugMessage(3, "UNDERUSE Line not created; no rental quantities found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
							+ (underUseMethod == 4 && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID "
									+ firstCostCenter.getID() : ""));
					continue;
				}
			}
			rentQtyPerYearWeekForILA.putAll(rentQtyPerYearWeek);

			Long yearWeek;
			double minQty;
			long minQtyPerWeek;
			// put on an existing key is not a structural change, so it does not disturb the keySet
			// iteration. Example: rent 37 with turnaround 80 gives 37 × 80 / 100 = 29.6 before
			// roundUp, and the result replaces the week's value.
			for (Iterator it = rentQtyPerYearWeek.keySet().iterator(); it.hasNext();) {				
				yearWeek = (Long) it.next();
				minQty = 1.0 * ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue() * plpc.getMinimumTurnAround();
				minQty = minQty / 100;
				minQtyPerWeek = ABSNumberUtils.roundUp(minQty);

				custInvGen.write_debugMessage(4, "Min Turn Around=" + plpc.getMinimumTurnAround() + " applied on rentQty=" + rentQtyPerYearWeek.get(yearWeek) + " per yearWeek=" + yearWeek + " for CostCenterID="
						+ firstCostCenter.getID() + "; Min quantity=" + minQty);

				rentQtyPerYearWeek.put(yearWeek, minQtyPerWeek);
			}

			// Collects this invoice's wash per year-week for the point's cost center, counting
			// only weeks whose last date is on or before endUnderUse; each quantity passes through
			// roundUp before it is added.
			for (int i = fromIndex; i <= toIndex; i++) {
				InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);

				List costCenterReports = invoiceLine.getAllCostCenterReportLines();
				if (costCenterReports == null || costCenterReports.isEmpty())
					continue;

				for (Iterator it = costCenterReports.iterator(); it.hasNext();) {
					CostCenterReport costLine = (CostCenterReport) it.next();
					if (costLine.getCostCenter().getID() != firstCostCenter.getID())
						continue;
					
					Date dateCostCenterReport = ABSDateUtils.getLastWeekDate(costLine.getYear(), costLine.getWeek());
					
					if (ABSDateUtils.compareSQLDates(endUnderUse, dateCostCenterReport) >= 0) {
						Long thisYearWeek = Long.valueOf(costLine.getYear()*100+costLine.getWeek());
						if (delQtysPerYearWeek.containsKey(thisYearWeek)) {
							delQtysPerYearWeek.put(thisYearWeek, (Long)delQtysPerYearWeek.get(thisYearWeek) + ABSNumberUtils.roundUp(costLine.getQuantity()));
						} else {
							delQtysPerYearWeek.put(thisYearWeek, ABSNumberUtils.roundUp(costLine.getQuantity()));
						}
					}
				}
			}
			
			// The current table is passed in and the returned table replaces it, so only what this
			// lookup returns is subtracted below.
			delQtysPerYearWeek = pdInvoiceHeader.getWashBilledQuantityPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc
					.getFinishingMethod().getID(), plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID(), startUnderUse, endUnderUse, firstCostCenter.getID(), delQtysPerYearWeek);

			for (Iterator it = rentQtyPerYearWeek.keySet().iterator(); it.hasNext();) {				
				yearWeek = (Long) it.next();	
				
				// Only positive wash is subtracted, and a week without wash keeps its full
				// minimum. Example: minimum 30 and wash 18 leave 12; wash 35 leaves -5, which is
				// billed as 0 below.
				if (delQtysPerYearWeek.containsKey(yearWeek)) {
					if ((Long)delQtysPerYearWeek.get(yearWeek) > 0)
						rentQtyPerYearWeek.put(yearWeek, (Long)rentQtyPerYearWeek.get(yearWeek) - (Long)delQtysPerYearWeek.get(yearWeek));
				}
				
				double quantity = ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue();

				// The price change is not undone, so once -999.0 becomes 0.0 every later week and
				// point also uses 0.0.
				if (quantity < 0.0) {
				    quantity = 0.0;
				    if (price == -999.0)
				        price = 0.0;
				}

				// The first booked week creates the line; later weeks and later points add entries
				// to its existing cost center lists.
				if (invLine != null) {
					costCenterReportLines = invLine.getAllCostCenterReportLines();
					costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();

					int priceFactor = 1;
					if (plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getPriceFactor() > 0)
						priceFactor = plpc.getFinishingMethod().getPriceFactor();

					double notRoundAmount = 0.0;
					
					if (price != -999.0) {
						notRoundAmount = (quantity) * ((price / priceFactor))*(100.0-discount)/100.0;
					}

					// Year and week come from the year-week key through /100 and %100.
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, (int)((long)yearWeek / 100),
							(int) ((long)yearWeek % 100), quantity, ABSNumberUtils.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, ABSNumberUtils.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
							invLine.getDeliveredQty(), false);

				} else {
					// Creation passes amount 0.0, and the first cost center entries take the
					// amount that createProductInvoiceLine set on the line.
					invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc
							.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0L, 0.0, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);

					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();

					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, (int)((long)yearWeek / 100),
							(int) ((long)yearWeek % 100), quantity, invLine.getAmount());
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, invLine.getAmount(), invLine.getDeliveredQty(), false);

					invLine.setInvoiceLineSubType(6L);
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				}

				custInvGen.write_debugMessage(4, "Underuse qty=" + rentQtyPerYearWeek.get(yearWeek) + " per yearWeek=" + yearWeek + " for CostCenterID=" + firstCostCenter.getID());
			}
			
			// The extra info uses the raw quantities gathered from all points so far, newest week
			// first, limited to the window from the later of the invoice start and endUnderUse
			// minus 5 weeks up to endUnderUse. Since i is declared here, each point may add up to
			// five new entries.
			if (invLine != null) {
				ArrayList costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();
				// This is true whenever the line already had a list, even an empty one, which
				// turns on the matching loop below.
				boolean existsAlreadyCostCenterExtraInfo = false;
				if (costReportExtraInfoLines == null) {
					costReportExtraInfoLines = new ArrayList();
					existsAlreadyCostCenterExtraInfo = false;
				} else {
					existsAlreadyCostCenterExtraInfo = true;
				}

				Date startDateForILA = ABSDateUtils.compareSQLDates(invoiceHeader.getStartDate(), ABSDateUtils.getDatePlusWeeks(endUnderUse, -5)) < 0 ? ABSDateUtils.getDatePlusWeeks(
						endUnderUse, -5) : invoiceHeader.getStartDate();

				
				int i = 1;
				
				ArrayList rentQtyPerYearWeekKeySet = new ArrayList(rentQtyPerYearWeekForILA.keySet());										
				Collections.sort(rentQtyPerYearWeekKeySet);
				Collections.reverse(rentQtyPerYearWeekKeySet);
				
				for (Iterator itRentQtyYearWeek = rentQtyPerYearWeekKeySet.iterator(); itRentQtyYearWeek.hasNext() && (i < 6);) {
					yearWeek = (Long)itRentQtyYearWeek.next();
					if (Long.parseLong(ABSServerUtils.getYYWK(startDateForILA)) <= yearWeek && yearWeek <= Long.parseLong(ABSServerUtils.getYYWK(endUnderUse))) {
						// If extra info already exists on the line, entries that match are
						// increased; weeks without a matching entry are added.
						boolean matchFound = false;
						if (existsAlreadyCostCenterExtraInfo) {
							for (int idx = 0; idx < costReportExtraInfoLines.size(); idx++) {
								CostReportExtraInfo creiOld = (CostReportExtraInfo) costReportExtraInfoLines.get(idx);

								if (creiOld.getID() == firstCostCenter.getID() && creiOld.getYear() == (int) ((long) yearWeek / 100) && creiOld.getWeek() == (int) ((long) yearWeek % 100)) {
									creiOld.setStandardQuantity(creiOld.getStandardQuantity() + (Long) rentQtyPerYearWeekForILA.get(yearWeek));
									matchFound = true;
								}
							}
						}
						if (!matchFound) {
							CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());
							crei.setInvoiceLine(invLine);
							crei.setYear((int) ((long) yearWeek / 100));
							crei.setWeek((int) ((long) yearWeek % 100));
							crei.setStandardQuantity((Long) rentQtyPerYearWeekForILA.get(yearWeek));
							i++;
							costReportExtraInfoLines.add(crei);
						}
					}
				}
				invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
			}
			
			

		}

		// The amount is set from the sum of the invoice entries with no further rounding here, and
		// the billed quantity is the sum of the report entries.
		if (invLine != null) {

			invLine.setAmount(ccil.getTotalAmountCostCenterInvoiceLine(costCenterInvoiceLines));
			invLine.setBilledQty(ccrp.getTotalQuantityCostCenterReport(costCenterReportLines));

		}
	}

	/**
	 * Weekly underuse for methods 2 and 5, on one new line. Rental quantities for the period
	 * become weekly minimums, from which this invoice's wash per week is subtracted, and for
	 * method 5 also earlier invoices' wash. InvoiceLineUnderuseWeeklyHelper is given the per-week
	 * maps and empty cost center lists, and those lists are then priced.
	 */
	protected void createUNDERUSELinePerWeek (InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException { // weekly underuse

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		custInvGen.write_debugMessage(3, "Create UNDERUSE Line ");

		if (plpc.getMinimumTurnAround() == 0.0) {
			custInvGen.write_debugMessage(3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}

		custInvGen.write_debugMessage(4, "Min Turn Around=" + plpc.getMinimumTurnAround());

		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);

		Date startDateUnderUse, endDateUnderUse;
		CostCenter firstCostCenter = null;

		// Method 5 runs from the first day of the start week to what getPrevDayBeforeDate gives
		// for the end, booking on the header cost center. Method 2 runs from the invoice start to
		// the last day of the end week and takes its cost center from the first wash line.
		if (underUseMethod == 5) {
			startDateUnderUse = ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getStartDate());
			endDateUnderUse = ABSDateUtils.getPrevDayBeforeDate(invoiceHeader.getEndDate(), ABSDateUtils.getLastDayOfWeek());
			firstCostCenter = invoiceHeader.getCostCenter();
		} else {
			startDateUnderUse = invoiceHeader.getStartDate();
			endDateUnderUse = ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate());
		}

		custInvGen.write_debugMessage(4, "Determine rental quantities in period: " + startDateUnderUse + "," + endDateUnderUse);
		// -1L is passed as the distribution point, so quantities are not split per point here.
		Map<Long, Long> rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc
				.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), startDateUnderUse, endDateUnderUse, -1L, false);

		if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.isEmpty()) {
			custInvGen.write_debugMessage(3, "UNDERUSE Line not created; no rental quantities found in period: " + startDateUnderUse + "," + endDateUnderUse);
			return;
		}

		Long yearWeek;
		Map<Long, Long> minQtysPerYearWeek = new HashMap<Long, Long>();
		Map<Long, Long> delQtysPerYearWeek = new HashMap<Long, Long>();
		
		long sumAllMinQtys = 0;
		double qty;
		long minQtyPerWeek;
		long lastYearWeek = 0;

		// Each week's rent becomes its rounded-up minimum in both maps; sumAllMinQtys totals them,
		// and lastYearWeek keeps the largest key. Example: minimums 30 and 28 give sumAllMinQtys
		// 58.
		for (Iterator<Long> it = rentQtyPerYearWeek.keySet().iterator(); it.hasNext();) {
			yearWeek = it.next();
			qty = ((double) (rentQtyPerYearWeek.get(yearWeek)) * plpc.getMinimumTurnAround());
			qty = qty / 100;
			minQtyPerWeek = ABSNumberUtils.roundUp(qty);

			rentQtyPerYearWeek.put(yearWeek, minQtyPerWeek);
			minQtysPerYearWeek.put(yearWeek, minQtyPerWeek);
			sumAllMinQtys += minQtyPerWeek;
			if (lastYearWeek < yearWeek) {
				lastYearWeek = yearWeek;
			}
		}

		long qtyDelivered = 0;

		StringBuilder sbDelQtysPerWeek =  new StringBuilder("DeliveredQtys/yearweek: ");
		// qtyDelivered adds each line's billed quantity, while the per-week maps add rounded
		// report quantities. A report week missing from the rent map is added with a negative
		// balance, and lastYearWeek may move to it.
		for (int i = fromIndex; i <= toIndex; i++) {
			InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);

			qtyDelivered += invoiceLine.getBilledQty();
			if (firstCostCenter == null) {
				firstCostCenter = ((CostCenterReport) invoiceLine.getAllCostCenterReportLines().get(0)).getCostCenter();
			}
			/*
			 * Subtract the delivered quantities per week from the minimum quantities and keep them per week
			 */

			for (Iterator<CostCenterReport>  itCC = invoiceLine.getAllCostCenterReportLines().iterator(); itCC.hasNext();) {
				CostCenterReport costCenterReport = itCC.next();
				yearWeek = Long.valueOf(costCenterReport.getYear()*100+costCenterReport.getWeek());

				sbDelQtysPerWeek.append(costCenterReport.getQuantity() + "/" + yearWeek + "; ");
				if (rentQtyPerYearWeek.containsKey(yearWeek)) {
					rentQtyPerYearWeek.put(yearWeek, rentQtyPerYearWeek.get(yearWeek) - ABSNumberUtils.roundUp(costCenterReport.getQuantity()));
				} else {
					rentQtyPerYearWeek.put(yearWeek, -1L * ABSNumberUtils.roundUp(costCenterReport.getQuantity()));
				}

				if (delQtysPerYearWeek.containsKey(yearWeek)) {
					delQtysPerYearWeek.put(yearWeek, delQtysPerYearWeek.get(yearWeek) + ABSNumberUtils.roundUp(costCenterReport.getQuantity()));
				} else {
					delQtysPerYearWeek.put(yearWeek, ABSNumberUtils.roundUp(costCenterReport.getQuantity()));
				}
				
				if (lastYearWeek < yearWeek) {
					lastYearWeek = yearWeek;
				}
			}
		}
		
		if (firstCostCenter == null) {
			firstCostCenter = invoiceHeader.getCostCenter();
		}
		
		// Method 5 also subtracts positive earlier-billed wash, but only for weeks already in
		// rentQtyPerYearWeek, and adds it to delQtysPerYearWeek for the helper.
		if (underUseMethod == 5) {						
			boolean isExactSizeMatchPLPC = plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID();		

			Hashtable<Long, Long> delQtysPerYearWeekPrevInvoice = pdInvoiceHeader.getWashBilledQuantityPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc
					.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), isExactSizeMatchPLPC, startDateUnderUse, endDateUnderUse);

			for (Iterator<Long> itRentQty = rentQtyPerYearWeek.keySet().iterator(); itRentQty.hasNext();) {
				yearWeek = itRentQty.next();		
				if (delQtysPerYearWeekPrevInvoice.containsKey(yearWeek)) {
					if (delQtysPerYearWeekPrevInvoice.get(yearWeek) > 0) {
						rentQtyPerYearWeek.put(yearWeek, rentQtyPerYearWeek.get(yearWeek) - delQtysPerYearWeekPrevInvoice.get(yearWeek));			

						if (delQtysPerYearWeek.containsKey(yearWeek)) {
							delQtysPerYearWeek.put(yearWeek, delQtysPerYearWeek.get(yearWeek) + delQtysPerYearWeekPrevInvoice.get(yearWeek));
						} else {
							delQtysPerYearWeek.put(yearWeek, delQtysPerYearWeekPrevInvoice.get(yearWeek));
						}
					}
				}
			}
		}
		
		List<CostCenterReport> costCenterReportLines = new ArrayList<>();
		List<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();

		long underuseTotalAmt;
		custInvGen.write_debugMessage(4, sbDelQtysPerWeek.toString());
		// Example: sumAllMinQtys 58 and qtyDelivered 50 give 8 and a line, while qtyDelivered 60
		// gives -2 and no line. Method 5 passes the difference on even when it is 0 or less.
		if (underUseMethod == 2) { // principle of open weeks
			underuseTotalAmt = sumAllMinQtys - qtyDelivered;
			custInvGen.write_debugMessage(3, "Sum of all min qtys per weeks=" + sumAllMinQtys + ";Bill qty on this invoice=" + qtyDelivered + "==> Underuse qty=" + (sumAllMinQtys - qtyDelivered));
			if ((sumAllMinQtys - qtyDelivered) <= 0) {
				custInvGen.write_debugMessage(3, "UNDERUSE Line not created; Underuse qty < 0 (" + (sumAllMinQtys - qtyDelivered) + ")!");
				return;
			}
		} else {
			underuseTotalAmt = sumAllMinQtys - qtyDelivered;
		}

		InvoiceLineUnderuseWeeklyHelper invLineUnderuseHelper =  Main.getBean(InvoiceLineUnderuseWeeklyHelper.class);
		invLineUnderuseHelper.calculateUnderuseWeekly(price, discount, rentQtyPerYearWeek, minQtysPerYearWeek, delQtysPerYearWeek,
				underuseTotalAmt, lastYearWeek, firstCostCenter, costCenterReportLines, costCenterInvoiceLines, underUseMethod);

		// The line quantity comes from the report entries and, when a price exists, the amount
		// from the invoice entries, both worked with two decimals beyond the currency's; with
		// price -999.0 the amount stays 0.0.
		double quantity = ccrp.processCostCenterReport(costCenterReportLines, price,
				0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
		double notRoundedAmount = 0.0;
		if (price != -999.0) {
			notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(), 1.0);
		}

		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc
				.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0L, notRoundedAmount,
				plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);

		invLine.setInvoiceLineSubType(6L);
		// The stored minimum is the sum of the weekly minimums, not reduced by wash.
		invLine.setMinQuantity(sumAllMinQtys);

		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		// rentQtyPerYearWeek is the map the rental lookup returned, so clearing it empties that
		// map as well.
		rentQtyPerYearWeek.clear();
		minQtysPerYearWeek.clear();
		delQtysPerYearWeek.clear();
	}

	/**
	 * Decides whether this invoice closes a month for method 1. From the first day of the invoice
	 * end's week, if that day and the days 7 and 14 later share a month, it returns false.
	 * Otherwise it finds the last day of that day's month. When that day falls in the invoice
	 * end's week, the result is true if its ABS day-of-week is 3 or more; when it falls in the
	 * following week, true if that value is below 3. A null header returns true.
	 */
	protected boolean shouldBillUnderUse(InvoiceHeader invoiceHeader) {
		if (invoiceHeader == null)
			return true;
		Date endDate = ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getEndDate());

		int month1 = ABSDateUtils.getMonthNumber(endDate);
		int month2 = ABSDateUtils.getMonthNumber(ABSDateUtils.getDatePlusDays(endDate, 7)); // next week
		int month3 = ABSDateUtils.getMonthNumber(ABSDateUtils.getDatePlusDays(endDate, 14)); // next next week

		if (month1 == month2 && month2 == month3) // all days in same month
			return false;

		Date lastDayOfMonth = ABSDateUtils.getDateLastDayOfMonth(endDate);
		int week1 = ABSDateUtils.getWeekNumber(lastDayOfMonth);
		int week2 = ABSDateUtils.getWeekNumber(invoiceHeader.getEndDate());
		if (week1 == week2) {
			if (ABSDateUtils.getABSDayOfWeek(lastDayOfMonth) >= 3)
				return true;
		} else {
			// Comparing with the week number of the end date plus 7 days also covers the case
			// where the next week's number is not week2 + 1, as when numbering restarts at a new
			// year.
			if (week1 == week2 + 1 || week1 == ABSDateUtils.getWeekNumber(ABSDateUtils.getDatePlusDays(invoiceHeader.getEndDate(), 7))) {
				if (ABSDateUtils.getABSDayOfWeek(lastDayOfMonth) < 3)
					return true;
			}
		}

		return false;
	}

	/**
	 * Underuse lines come only from the periodical path, so this direct-line hook adds nothing.
	 */
	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
	}
	@Override
	protected String getClassName(){
		return null;
	}
}
