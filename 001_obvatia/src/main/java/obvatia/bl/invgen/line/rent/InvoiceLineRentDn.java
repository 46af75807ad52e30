/*
 * Builds the rent invoice lines for one product list per customer (plpc) entry from its delivery
 * notes, applying rental minimums and, when the BM2EXCESS module is on, excess charging.
 * createRENTInvoiceLinesFromDN picks the dates to check from the plpc minimum frequency and walks
 * them in ascending order. For each date, createCostLinesFromDN books the deliveries since the
 * previous date into cost center report and invoice maps keyed by price, and a top-up is added
 * where deliveries fall short of the minimum. After the loop, each price group becomes one product
 * invoice line, the excess lines become one more, and the replace and auto-replace maps go to
 * InvoiceLineAutoReplace. Packing note lines are flagged 'D' once counted, so a later date never
 * counts the same delivery again.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineAutoReplace;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring return a new generator on every lookup.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentDn extends AbstractInvoiceLineGenerator {

	/**
	 * Delegates to the two-argument constructor with line type 1 and subtype 0.
	 */
	InvoiceLineRentDn() {
		// Set invoice line type to RENT
		this(1, 0);
	}

	/**
	 * Hands the line type and subtype to the shared generator base class.
	 */
	InvoiceLineRentDn(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	/**
	 * Creates every rent line for plpc on invoiceHeader. visitDates, deliveryDates and helperDates
	 * supply candidate dates depending on the minimum frequency. The two price maps give rent and
	 * replacement prices by date, and plpcLines and priceLists are read only when excess is
	 * charged over all sizes. Delivery notes are consumed here: counted lines get flag 'D' and
	 * free-of-charge notes lose their lines.
	 */
	public void createRENTInvoiceLinesFromDN(final InvoiceHeader invoiceHeader, final ProductListPerCustomer plpc,
			final ArrayList<PackingNote> deliveryNotes, final ArrayList visitDates, final HashSet deliveryDates,
			final HashMap<Date, Double> allActiveRENTPricesPerDate,
			final HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate, final ArrayList<Date> helperDates,
			final ArrayList<ProductListPerCustomer> plpcLines, final ArrayList priceLists,
			final ArrayList nonBusinessDaysInArrear) throws ServerArchipelException {
		// Stays null for monthly frequency (3) or any other unlisted value unless excess is
		// charged; a null list sends processing to the single pass without a minimum.
		ArrayList datesToCalculate = null;
		final CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		final CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		// With BM2EXCESS, minimums are rounded half up and the already-billed lookup is skipped;
		// excess is charged only when the plpc also has a nonzero chargeExcess.
		final boolean hasBM2Excess = settingsAndModules.hasModule(ABSModules.BM2EXCESS);
		final boolean chargeExcess = hasBM2Excess && plpc.getChargeExcess() != 0;
		// The per-cost-center minimum applies only without BM2EXCESS, for customers with split
		// invoices setting 2, and only when the plpc has no fixed minimum quantity.
		final boolean chargeMinSplitOnCC = !hasBM2Excess && invoiceHeader.getCustomer().getSplitInvoices() == 2
				&& plpc.getMinimumQuantity() == 0;

		// Frequency 5 needs a delivery scheme. Without one, a warning is logged and frequency 4 is
		// written back onto the plpc object itself, so every later read of the frequency in this
		// method sees 4.
		if (plpc.getMinFrequency() == 5 && plpc.getDeeDeliveryScheme() == null) {
			custInvGen.write_warningLOG("Customer " + invoiceHeader.getCustomer().getNumber()
					+ ": No delivery scheme is set in product list per customer for product" + plpc.getProduct().getCode()
					+ ", size " + plpc.getSizeDefinition().getCode() + ", finishing method "
					+ plpc.getFinishingMethod().getCode() + ".");
			// Fall back to minimum frequency based on delivery
			plpc.setMinFrequency(4);
		}
		// Minimum frequency:
		// daily = 1, weekly = 2, monthly = 3, delivery = 4, delivery scheme = 5
		// helperDates = Rental period
		switch (plpc.getMinFrequency()) {
		case 1: // daily
			// Cloned so that the sort below does not reorder the caller's list.
			datesToCalculate = (ArrayList) helperDates.clone();
			break;
		case 2: // weekly: first weekday in arrears the customer received a
				// delivery
			datesToCalculate = visitDates;
			break;
		case 4: // Delivery: days of delivery.
			// A HashSet has no order, so it is copied into a list that can be sorted; a null set
			// leaves the dates null.
			datesToCalculate = deliveryDates == null ? null : new ArrayList(deliveryDates);
			break;
		case 5: // Minimum frequency based on custom delivery scheme
			// Scheme frequency walks the whole rental period, uncloned; only dates in delivery
			// weeks of the scheme are processed in the loop.
			datesToCalculate = helperDates;
			break;
		// Monthly (3) and unknown frequencies land here and keep datesToCalculate null.
		default:
			// default scheme (fall trough)
		}

		// These prices are set in the plpc price list. If unit price scheme
		// is active there is an array
		// of prices with dates
		double rentPrice = -999;
		// Price and minimum used for the excess line. They keep the values from the last date that
		// set them, and -999 stays when no date did, which later suppresses the amount
		// calculation.
		double rentPriceForExcess = -999;

		if (chargeExcess) {
			// Charging excess overrides the frequency choice and checks every date from the
			// invoice entities' helper dates.
			datesToCalculate = invoiceEntities.getHelperDates();
		}
		// sort datesToCalculate from smaller to bigger
		if (datesToCalculate != null) {
			// Ascending order is required because each date counts deliveries after the previous
			// processed date (startDate) up to and including itself.
			Collections.sort(datesToCalculate);
		}
		// Total chargeable quantity over all dates; it is passed to every invoice line created
		// below.
		int delAmount = 0;
		// Price maps: each distinct rent price in the period gets its own list of cost center
		// lines, and later its own invoice line.
		HashMap<Double, ArrayList<?>> costCenterReportLinesPerPrice = new HashMap<Double, ArrayList<?>>();
		HashMap<Double, ArrayList<?>> costCenterInvoiceLinesPerPrice = new HashMap<Double, ArrayList<?>>();

		// Filled per delivery by InvoiceLineAutoReplace.updateReplaceAndAuto at the replacement
		// price.
		HashMap<Double, ArrayList<?>> costCenterReportLinesReplacePerPrice = new HashMap<Double, ArrayList<?>>();
		HashMap<Double, ArrayList<?>> costCenterInvoiceLinesReplacePerPrice = new HashMap<Double, ArrayList<?>>();

		// Auto-replacement quantities per replacement price; also read in the loop to decide
		// whether a delivery-based minimum applies.
		HashMap<Double, ArrayList<?>> costCenterReportLinesAutoPerPrice = new HashMap<Double, ArrayList<?>>();
		HashMap<Double, ArrayList<?>> costCenterInvoiceLinesAutoPerPrice = new HashMap<Double, ArrayList<?>>();

		// Excess quantities from all dates go into one list pair, priced once with
		// rentPriceForExcess.
		final ArrayList costCenterReportLinesExcess = new ArrayList();
		final ArrayList costCenterInvoiceLinesExcess = new ArrayList();

		// Activity maps are only passed through to InvoiceLineAutoReplace.
		final HashMap invoiceLineActivitiesReplacePerPrice = new HashMap();
		final HashMap invoiceLineActivitiesAutoPerPrice = new HashMap();

		// Null means no lower bound, so the first date collects every delivery up to and including
		// it.
		Date startDate = null;
		// The customer discount applies to every line unless net pricing zeroes it for a price
		// group.
		double discount = plpc.getCurrentDiscountValue(2);
		// Starts with the fixed minimum and grows by every turnaround-based minimum computed in
		// the loop; it is stored on each price-group line.
		int minQuantityForInvoice = plpc.getMinimumQuantity(); // to be printed
		// on invoice
		ArrayList minQuantityPerCC = null;
		// Keys are "costCenterID*year*week"; filled by the per-cost-center lookup and used to
		// override weekly minimums.
		final HashMap<String, Integer> minQuantityPerCCPerYearWeek = new HashMap<String, Integer>();

		if (chargeMinSplitOnCC && datesToCalculate != null) {
			// Loads minimum CostCenterReport entries per cost center for the dates being
			// processed.
			minQuantityPerCC = pdRentalQuantityAdjustment.getRQAtoInvoicePerCostCenter(
					invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
					plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), datesToCalculate, -1,
					minQuantityPerCCPerYearWeek);
		}
		// A next-period start date on the header means only the excess line is produced:
		// deliveries are counted but not booked into price groups, no top-up is inserted by the
		// default branch, and neither price-group nor replace lines are created.
		final boolean onlyExcessLine = invoiceHeader.getNextPeriodStartDate() != null;
		// No rental minumum no matters in records delivery
		if (datesToCalculate == null) {
			// Without dates, every delivery up to the invoice end date is booked in one call with
			// no minimum and no excess, each priced at its own delivery date.
			delAmount = createCostLinesFromDN(plpc, deliveryNotes, costCenterReportLinesPerPrice,
					costCenterInvoiceLinesPerPrice, startDate, invoiceHeader.getEndDate(),
					costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice,
					costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice,
					allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, false, 0, 0.0, false,
					invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice,
					invoiceLineRentUtilityBean, nonBusinessDaysInArrear);
			// Avoid to charge a standard minimum
			minQuantityForInvoice = 0;
		} else {
			int year;
			// Holds the year whose already-billed map is loaded, so the lookup runs once per year
			// present in the dates instead of once per date.
			int refYear = 0; // To evaluate if pdinvoiceline items have to be
			// evaluated
			boolean isWeekDeliveryWeek;

			Date date;
			Iterator it = datesToCalculate.iterator();
			double replacementPrice;
			int alreadyBilledAmount;
			int minQuantity;
			int minQuantityForExcess;
			int week;
			// Week number to quantity already billed for rent in refYear; empty until the first
			// lookup.
			HashMap<Integer, Integer> alreadyBilledAmountMap = new HashMap<Integer, Integer>();
			while (it.hasNext()) {
				date = (Date) it.next();
				// Non-business days are skipped without moving startDate, so their deliveries fall
				// to the next processed date.
				if (nonBusinessDaysInArrear != null && nonBusinessDaysInArrear.contains(date)) {
					continue;
				}

				// Year and week come from the week-numbering helpers and key the billed map, the
				// scheme check and the cost center reports.
				year = ABSDateUtils.getYearNumberOfWeek(date);
				week = ABSDateUtils.getWeekNumber(date);
				isWeekDeliveryWeek = plpc.isActive(date);
				// Minimum frequency based on delivery scheme: check if this
				// week is a delivery week
				if (plpc.getMinFrequency() == 5) {
					// The scheme decides from year, week, frequency and offset week. A skipped
					// week does not advance startDate, so its deliveries are counted on the next
					// delivery-week date.
					isWeekDeliveryWeek = DeliverySchemeProcedures.isWeekDeliveryWeek(year, week, plpc
							.getDeeDeliveryScheme().getFrequency(), plpc.getDeeDeliveryScheme()
							.getOffsetWeek());
					if (!isWeekDeliveryWeek) {
						custInvGen.write_debugMessage(4, "Week " + week + "/" + year
								+ " is not a delivery week for delivery scheme "
								+ plpc.getDeeDeliveryScheme().getCode());
					}
				}
				// for delivery schemes, process this week only if it is a
				// delivery week
				if (!isWeekDeliveryWeek) {
					// go to next date
					continue;
				}
				// ***** Start process
				replacementPrice = invoiceLineRentUtilityBean.getPriceAtWeekend(date,
						allActiveREPLACEMENTPricesPerDate, false);

				// The rent price for this date also selects the price group for every top-up
				// booked on it.
				rentPrice = invoiceLineRentUtilityBean.getPriceAtWeekend(date, allActiveRENTPricesPerDate, false);

				// Skipped under BM2EXCESS, where the map stays empty and alreadyBilledAmount stays
				// 0.
				if (!hasBM2Excess && (refYear != year)) {
					refYear = year;
					alreadyBilledAmountMap = pdInvoiceLine.getBilledAmountRentGenerated(invoiceHeader.getCustomer()
							.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc
							.getFinishingMethod().getID(), refYear);
				}
				// Already-billed quantities count only for daily and scheme frequencies. Example:
				// minimum 50, already billed 20, delivered 10 gives a billed quantity of max(30,
				// 10) = 30.
				alreadyBilledAmount = 0;
				if ((plpc.getMinFrequency() == 1 || plpc.getMinFrequency() == 5)
						&& !alreadyBilledAmountMap.isEmpty() && alreadyBilledAmountMap.get(week) != null) {
					alreadyBilledAmount = alreadyBilledAmountMap.get(week).intValue();
				}
				if (alreadyBilledAmount != 0) {
					custInvGen.write_debugMessage(4, "Amount " + alreadyBilledAmount + " for product ID "
							+ plpc.getProduct().getID() + " size definition ID " + plpc.getSizeDefinition().getID()
							+ " finishing method ID " + plpc.getFinishingMethod().getID() + " customer ID "
							+ invoiceHeader.getCustomer().getID() + " week " + week + " year " + year);
				}
				// Both minimums reset per date so a value from an earlier date never leaks into
				// this one.
				minQuantity = 0;
				minQuantityForExcess = 0;
				ArrayList priceAndMinQuantity = null;
				// For over-all-sizes charging (2), only a plpc not yet marked invoiced computes
				// the shared price and minimum; that call marks the sibling lines invoiced, so
				// they skip this and the excess booking.
				if (chargeExcess) {
					// calculate min quantity and MaxPrice based on other not
					// invoiced PLPC charged over all sizes
					if (plpc.getChargeExcess() == 2 && !plpc.isAlreadyInvoiced()) {
						// check to get rentPrice to be changed
						priceAndMinQuantity = getPriceAndMinQuantityOnPlpcChargedOverAllSizes(plpc, plpcLines, date,
								priceLists);
					}
					// Fixed minimum first; zero means derive it from the rental quantity across
					// all finishing methods (-1).
					minQuantity = plpc.getMinimumQuantity();
					if (minQuantity == 0) {
						DTORentAmountPLPCCustomerInput dtoRentAmountPLPCCustomerInput = new DTORentAmountPLPCCustomerInput();
						dtoRentAmountPLPCCustomerInput.setCustomerID(invoiceHeader.getCustomer().getID());
						dtoRentAmountPLPCCustomerInput.setProductID(plpc.getProduct().getID());
						dtoRentAmountPLPCCustomerInput.setSizeDefinitionID(plpc.getSizeDefinition().getID());
						dtoRentAmountPLPCCustomerInput.setFinishingMethodID(-1);
						dtoRentAmountPLPCCustomerInput.setDate(date);
						dtoRentAmountPLPCCustomerInput.setDistributionPointID(-1);
						dtoRentAmountPLPCCustomerInput.setOrigin(-1);
						dtoRentAmountPLPCCustomerInput.setNoLoan(true);
						dtoRentAmountPLPCCustomerInput.setCheckSampleItem(true);
						dtoRentAmountPLPCCustomerInput.setCalculateMaterialMaintenance(false);
						int rqaQuantity = pdRentalQuantityAdjustment
								.getRentAmountPerPLPCustomer(dtoRentAmountPLPCCustomerInput);
						// Turnaround is a percentage of the rental quantity, rounded half up: 15
						// percent of 42 is 6.3, giving 6.
						minQuantity = (int) Math.round(plpc.getMinimumTurnAround() * rqaQuantity / 100.0);

						custInvGen.write_debugMessage(3, "ChargeExcess= yes, RQAQuantity = "
								+ rqaQuantity + ", minQuantity" + minQuantity + " ,date= " + date);
					}
				}
				// in case of charge excess = yes: if no minimum type is based
				// on Overall sizes, recalculate minimum based on current size
				if ((priceAndMinQuantity != null) && !priceAndMinQuantity.isEmpty()) {
					// Index 0 holds the highest price and index 1 the summed minimum over all
					// matching sizes.
					rentPriceForExcess = ((Double) priceAndMinQuantity.get(0)).doubleValue();
					minQuantityForExcess = ((Integer) priceAndMinQuantity.get(1)).intValue();
				} else if (chargeExcess && !plpc.isAlreadyInvoiced()) {
					// Without the over-all-sizes result, the excess uses this plpc's own minimum
					// and this date's rent price.
					minQuantityForExcess = minQuantity;
					rentPriceForExcess = rentPrice;
				}
				// Minimum and excess lines go to the plpc's first cost center, falling back to the
				// customer's default one.
				final CostCenter cc = pdCostCenter.getFirstCostCenterForPLPC(plpc);
				final CostCenter defaultCostCenter = cc != null ? cc : custInvGen.getInvoiceEntities()
						.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
				int deliveredAmount = 0;
				// Deliveries are booked unless BM2EXCESS is on and the plpc does not charge
				// excess; in that case deliveredAmount stays 0 for this date.
				if (plpc.getChargeExcess() != 0 || !hasBM2Excess) {
					// create costCenterInvoices and
					// costCenterReports
					deliveredAmount = createCostLinesFromDN(plpc, deliveryNotes, costCenterReportLinesPerPrice,
							costCenterInvoiceLinesPerPrice, startDate, date, costCenterReportLinesReplacePerPrice,
							costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice,
							costCenterInvoiceLinesAutoPerPrice, allActiveRENTPricesPerDate,
							allActiveREPLACEMENTPricesPerDate, chargeExcess, minQuantity, rentPrice, onlyExcessLine,
							invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice,
							invoiceLineRentUtilityBean, nonBusinessDaysInArrear);
				}
				// Excess is delivered minus minimum; for example, 58 delivered against a minimum
				// of 50 books 8 on the default cost center for this date.
				if (chargeExcess && !plpc.isAlreadyInvoiced() && deliveredAmount > minQuantityForExcess) {
					// Excess qty = deliveredAmount - minQuantityForExcess
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLinesExcess, defaultCostCenter, date,
							(deliveredAmount - minQuantityForExcess));
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesExcess, defaultCostCenter,
							(deliveredAmount - minQuantityForExcess));
				}
				// Auto-replace lines are grouped by replacement price, so the lookup uses this
				// date's replacement price.
				ArrayList costCenterReportLinesAuto = costCenterReportLinesAutoPerPrice.get(Double
						.valueOf(replacementPrice));
				if (costCenterReportLinesAuto == null) {
					costCenterReportLinesAuto = new ArrayList();
				}
				// add automatic replacement quantities
				final int autoReplaceAmount = (int) ccrp.processCostCenterReport(costCenterReportLinesAuto, 0.0, 0, 0, 1); // no
				// price
				// Yes also for records whe there are no delivery notes, rental minimum has to be changed
				// In case minFrequency =delivery only if more than the automatic replacements was delivered
				boolean checkMin = (plpc.getMinFrequency() != 4) || (deliveredAmount > autoReplaceAmount);

				if (checkMin) {
					// Recomputed only when neither excess nor per-cost-center minimums apply;
					// otherwise minQuantity keeps its excess value or 0.
					if (!chargeExcess && minQuantityPerCC == null) {
						minQuantity = plpc.getMinimumQuantity();
						if (minQuantity == 0) {
							// Unlike the excess lookup, this one uses the plpc's own finishing
							// method.
							DTORentAmountPLPCCustomerInput dtoRentAmountPLPCCustomerInput = new DTORentAmountPLPCCustomerInput();
							dtoRentAmountPLPCCustomerInput.setCustomerID(invoiceHeader.getCustomer().getID());
							dtoRentAmountPLPCCustomerInput.setProductID(plpc.getProduct().getID());
							dtoRentAmountPLPCCustomerInput.setSizeDefinitionID(plpc.getSizeDefinition().getID());
							dtoRentAmountPLPCCustomerInput.setFinishingMethodID(plpc.getFinishingMethod().getID());
							dtoRentAmountPLPCCustomerInput.setDate(date);
							dtoRentAmountPLPCCustomerInput.setDistributionPointID(-1);
							dtoRentAmountPLPCCustomerInput.setOrigin(-1);
							dtoRentAmountPLPCCustomerInput.setNoLoan(true);
							dtoRentAmountPLPCCustomerInput.setCheckSampleItem(true);
							dtoRentAmountPLPCCustomerInput.setCalculateMaterialMaintenance(false);
							int rqaQuantity = pdRentalQuantityAdjustment
									.getRentAmountPerPLPCustomer(dtoRentAmountPLPCCustomerInput);
							// BM2EXCESS rounds half up; otherwise ABSNumberUtils.roundUp is
							// applied to the same percentage.
							if (hasBM2Excess) {
								minQuantity = (int) Math.round(plpc.getMinimumTurnAround() * rqaQuantity / 100.0);
							} else {
								minQuantity = (int) ABSNumberUtils.roundUp(plpc.getMinimumTurnAround()
										* rqaQuantity / 100.0);
							}
							minQuantityForInvoice += minQuantity;
						}
					}
				}
				// The per-cost-center branch replaces the single default-cost-center top-up below.
				if (minQuantityPerCC != null) {

					for (final Iterator itMin = minQuantityPerCC.iterator(); itMin.hasNext();) {
						final CostCenterReport minCostCenterReport = (CostCenterReport) itMin.next();
						// A minimum entry applies to this date's year and week; for frequencies
						// other than daily, its dummy date must also equal the date.
						if (minCostCenterReport.getYear() == year
								&& minCostCenterReport.getWeek() == week
								&& ((plpc.getMinFrequency() == 1) || (ABSDateUtils.compareSQLDates(date,
										minCostCenterReport.getDummyDate()) == 0))) {

							// Per cost center, the minimum is the turnaround percentage of that
							// cost center's rental quantity.
							int minQty = (int) Math.round(plpc.getMinimumTurnAround()
									* minCostCenterReport.getQuantity() / 100.0);
							// Weekly frequency prefers the quantity stored under
							// "costCenterID*year*week" when one exists.
							if ((plpc.getMinFrequency() == 2)
									&& (minQuantityPerCCPerYearWeek != null)
									&& (minQuantityPerCCPerYearWeek.get(minCostCenterReport.getCostCenter()
											.getID()
											+ "*" + year + "*" + week) != null))
								minQty = (int) Math.round(plpc.getMinimumTurnAround()
										* minQuantityPerCCPerYearWeek.get(
												minCostCenterReport.getCostCenter().getID() + "*" + year
														+ "*" + week).intValue() / 100.0);

							// Top-ups are booked into the price group of this date's rent price.
							ArrayList costCenterReportLines = costCenterReportLinesPerPrice.get(Double
									.valueOf(rentPrice));
							if (costCenterReportLines == null) {
								costCenterReportLines = new ArrayList();
							}
							boolean foundCC = false;
							// Looks for a report line already booked for the same cost center,
							// year and week.
							for (final Iterator itCC = costCenterReportLines.iterator(); itCC.hasNext();) {
								final CostCenterReport costReportInfo = (CostCenterReport) itCC.next();
								if (costReportInfo.getCostCenter().getID() == minCostCenterReport.getCostCenter()
										.getID()
										&& costReportInfo.getYear() == year
										&& costReportInfo.getWeek() == week) {
									// The shortfall goes onto the invoice lines and the report
									// line is raised to the minimum; for example, 12 booked
									// against a minimum of 20 adds 8 and sets the line to 20.
									if (costReportInfo.getQuantity() < minQty) {
										ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice,
												minCostCenterReport.getCostCenter(), minQty
														- (costReportInfo.getQuantity()), rentPrice, 0, true);

										costReportInfo.setQuantity(minQty);
									} else if (plpc.getMinFrequency() == 2) {
										ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice,
												minCostCenterReport.getCostCenter(), date, -(deliveredAmount),
												rentPrice, false, 0);
										ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice,
												minCostCenterReport.getCostCenter(), -(deliveredAmount), rentPrice,
												0, true);
									}
									foundCC = true;
								}
							}
							// With no line for this cost center, the minimum entry itself is added
							// at minQty; putIfAbsent keeps a list that is already stored under
							// this price.
							if (!foundCC && minQty > 0) {
								minCostCenterReport.setQuantity(minQty);
								costCenterReportLines.add(minCostCenterReport);
								costCenterReportLinesPerPrice.putIfAbsent(Double.valueOf(rentPrice),
										costCenterReportLines);
								ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, minCostCenterReport
										.getCostCenter(), minQty, rentPrice, 0, true);
							}
						}
					}
				} else {
					// Bills the larger of the still-unbilled minimum and the delivered quantity.
					double billedQuantity = Math.max((minQuantity - alreadyBilledAmount), deliveredAmount);
					// Deduction of the products already delivered days ago
					// in case of minimum frequency it is weekly or monthly the already delivered
					// amounts were deducted from previous call to method : createCostLinesFromDN
					if (((ArrayList<?>) costCenterReportLinesPerPrice.get(Double.valueOf(rentPrice)) != null)
							&& (plpc.getMinFrequency() != 2)) {
						billedQuantity = billedQuantity
								- ccrp.processCostCenterReportPerWeek(costCenterReportLinesPerPrice.get(rentPrice), week,
										year);
					}
					//only if alreadyBilledAmount is lower than delAmount we have a possible value of billedQuantity > 0 
					// but only if delAmount >=0
					if (!onlyExcessLine && ((minQuantity - alreadyBilledAmount) > deliveredAmount)) {
						if (deliveredAmount >= 0) {
							custInvGen.write_debugMessage(3, "billedQuantity, " + billedQuantity
									+ " ,minQuantity= " + minQuantity + " ,alreadyBilledAmount = "
									+ alreadyBilledAmount + " ,deliveredAmount = " + deliveredAmount);
							// Insert minimum - delAmount (alreadyBilledAmount included)
							ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, defaultCostCenter,
									date, (plpc.getMinFrequency() != 2) ? billedQuantity
											: minQuantity - (alreadyBilledAmount + deliveredAmount), rentPrice,
									false, 0);
							ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, defaultCostCenter,
									(plpc.getMinFrequency() != 2) ? billedQuantity
											: minQuantity - (alreadyBilledAmount + deliveredAmount), rentPrice, 0,
									true);

							if (!hasBM2Excess) {
								if ((plpc.getMinFrequency() == 1) || (plpc.getMinFrequency() == 5)) {
									custInvGen.write_debugMessage(4, "Already billed "
											+ alreadyBilledAmount + " in " + year + "/" + week);
								}
								custInvGen.write_debugMessage(4, "Date: " + date + ", Billed "
										+ billedQuantity + ", Min " + minQuantity + ", Delivered "
										+ deliveredAmount + ", rentPrice=" + rentPrice);
							}
						}
					}
				}
				// ****** End of process
				startDate = date; // Start date for processing
				delAmount += deliveredAmount;
			}
		}
		// With only the excess line requested, the price groups built above are not turned into
		// invoice lines.
		if (onlyExcessLine || costCenterReportLinesPerPrice == null || costCenterReportLinesPerPrice.isEmpty()) {
			// nothing to invoice per price
		} else {
			Double dPrice;
			double price;
			double notRoundedAmount;
			double billQuantity;
			int priceFactor;
			int invoiceAmountDecimals;
			double contractCoefficient;
			ArrayList costCenterReportLines;
			ArrayList costCenterInvoiceLines;
			for (final Map.Entry<Double, ArrayList<?>> itCostCenterReportLinesPerPrice : costCenterReportLinesPerPrice
					.entrySet()) {
				boolean isNETPRICEONINVOICE;
				// A per-group copy, so zeroing the discount after computing a net price affects
				// only this group.
				double lineDiscount = discount;

				dPrice = itCostCenterReportLinesPerPrice.getKey();
				costCenterReportLines = costCenterReportLinesPerPrice.get(dPrice);
				costCenterInvoiceLines = costCenterInvoiceLinesPerPrice.get(dPrice);
				price = dPrice.doubleValue();
				if (costCenterReportLines != null && costCenterInvoiceLines != null) {
					isNETPRICEONINVOICE = settingsAndModules.isNETPRICEONINVOICE();
					if (isNETPRICEONINVOICE) {
						// -999 marks a group without a price, which keeps the gross price and the
						// discount.
						if (price != -999) {
							// Calculate invoicelineproduct results as NETPRICE
							price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency()
									.getDecimals());

							// Once a net price has been computed the discount of this price group is set to zero.
							// Other price groups and the excess line below keep the customer
							// discount.
							lineDiscount = 0;
						}
					}
					// Calculate quantity BILLED QTY	
					billQuantity =  ccrp.processCostCenterReport(costCenterReportLines, price, lineDiscount,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
									.getFinishingMethod().getPriceFactor());
					
					// This skips only the current price. The other prices, the excess line and the
					// replace and auto-replace lines below are still created for this plpc.
					if (billQuantity == 0.0)
						continue;
					
					// The unrounded amount is summed only for a real price; otherwise it stays 0.
					notRoundedAmount = 0;
					if (price != -999) {
						notRoundedAmount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);
					}
					priceFactor = plpc.getFinishingMethod().getPriceFactor();
					invoiceAmountDecimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;
					// A contract coefficient of 0 is treated as 1, so invoice amounts are not
					// multiplied to zero.
					contractCoefficient = invoiceHeader.getCustomer().getContractCoefficient() == 0.0 ? 
							1 : invoiceHeader.getCustomer().getContractCoefficient();
							
					// Invoice lines are priced with the same price, discount, precision and factor
					// as the report lines.
					ccil.processCostCenterInvoice(costCenterInvoiceLines, price, lineDiscount, invoiceAmountDecimals,
							priceFactor, contractCoefficient);

					/*
					 * Creation of invoice line product.
					 */
					final InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc
							.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc
							.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,
							lineDiscount, billQuantity, delAmount, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0,
							null, plpc, 0, 0);
					// The invoice line keeps both cost center lists for later per-cost-center
					// output.
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					// Every price-group line receives the same accumulated minimum.
					invLine.setMinQuantity(minQuantityForInvoice);
				}
			}
		}
		// An excess line needs both its report and invoice lists filled.
		if (costCenterReportLinesExcess.isEmpty() || costCenterInvoiceLinesExcess.isEmpty()) {
			// no excess line
		} else {
			double notRoundedAmount;
			// Priced with rentPriceForExcess and the full customer discount, whatever net pricing
			// did to the price groups.
			final double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesExcess,
					rentPriceForExcess, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc.getFinishingMethod().getPriceFactor());
			notRoundedAmount = 0;
			// Without a price, invoice lines are not processed and the unrounded amount stays 0;
			// the coefficient here is always 1.
			if (rentPriceForExcess != -999) {
				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesExcess, rentPriceForExcess,
						discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
								.getFinishingMethod().getPriceFactor(), 1);
			}
			// create the excess invoice line

			final InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc
					.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(),
					plpc.getBillingMethod(), plpc.getSoilCountMethod(), rentPriceForExcess, discount, billQuantity,
					delAmount, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, null, plpc, 0, 0);
			// The excess line's subtype is overridden with 43.
			invLine.setInvoiceLineSubType(43L);
			// The excess line carries its own cost center lists, separate from the price groups.
			invLine.setAllCostCenterReportLines(costCenterReportLinesExcess);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesExcess);
		}
		// Replace and auto-replace lines follow the same onlyExcessLine rule as the price groups.
		if (!onlyExcessLine) {
			final InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);
			ilar.createReplaceAndAutoReplaceInvoiceLines(plpc, invoiceHeader, costCenterReportLinesReplacePerPrice,
					costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice,
					costCenterInvoiceLinesAutoPerPrice, invoiceLineActivitiesReplacePerPrice,
					invoiceLineActivitiesAutoPerPrice);
		}
		// The maps are emptied after the invoice lines have been created from them.
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();
		costCenterReportLinesReplacePerPrice.clear();
		costCenterInvoiceLinesReplacePerPrice.clear();
		costCenterReportLinesAutoPerPrice.clear();
		costCenterInvoiceLinesAutoPerPrice.clear();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
		costCenterReportLinesReplacePerPrice = null;
		costCenterInvoiceLinesReplacePerPrice = null;
		costCenterReportLinesAutoPerPrice = null;
		costCenterInvoiceLinesAutoPerPrice = null;
	}

	// return delAmount
	private int createCostLinesFromDN(final ProductListPerCustomer plpc, final ArrayList deliveryNotes,
			final HashMap costCenterReportLinesPerPrice, final HashMap costCenterInvoiceLinesPerPrice,
			final Date startDate, final Date endDate, final HashMap costCenterReportLinesReplacePerPrice,
			final HashMap costCenterInvoiceLinesReplacePerPrice, final HashMap costCenterReportLinesAutoPerPrice,
			final HashMap costCenterInvoiceLinesAutoPerPrice,
			final HashMap<Date, Double> allActiveRENTPricesPerDate,
			final HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate, final boolean chargeExcess,
			final int minQuantity, double rentPrice, final boolean onlyExcessLine,
			final HashMap invoiceLineActivitiesReplacePerPrice, final HashMap invoiceLineActivitiesAutoPerPrice,
			final InvoiceLineRentUtilityBean ilR_UtilityBean, final ArrayList<Date> nonBusinessDaysInArrear) {
		// Sum of chargeable quantities counted in this call; returned even when onlyExcessLine
		// prevents booking.
		int delAmount = 0;
		final CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		final CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		// No delivery notes: return 0
		if (deliveryNotes == null || deliveryNotes.isEmpty())
			return 0;
		double replacementPrice;
		for (final Iterator it = deliveryNotes.iterator(); it.hasNext();) {
			final PackingNote packingNote = (PackingNote) it.next();
			// Skip free of charge delivery notes
			if (packingNote.getFreeOfChargeReason() != null) {
				// Clearing the lines makes later calls skip this note through the null-lines
				// check, not just this one.
				packingNote.setAllPackingNoteLines(null);
				continue;
			}
			// Keeps notes with delivery dates after startDate (exclusive) up to endDate
			// (inclusive), where the plpc is active, and not on a non-business day. Example:
			// startDate Monday and endDate Wednesday takes Tuesday and Wednesday.
			if (!plpc.isActive(packingNote.getDeliveryDate())
					|| (startDate != null && ABSDateUtils.compareSQLDates(startDate,
							packingNote.getDeliveryDate()) >= 0)
					|| (ABSDateUtils.compareSQLDates(packingNote.getDeliveryDate(), endDate) > 0)
					|| packingNote.getAllPackingNoteLines() == null
					|| (nonBusinessDaysInArrear != null && nonBusinessDaysInArrear.contains(packingNote
							.getDeliveryDate()))) {
				continue;
			}

			// Go over Delivery note lines for processing
			for (final Iterator itLines = packingNote.getAllPackingNoteLines().iterator(); itLines
					.hasNext();) {
				final PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
				// TODO If this is also going to be used by stock 
				// change following test to == 'C'				
				if (pnLine.getDbFlag() == 'D') {
					continue;
				}
				// Dependency from porduct and size
				if ((plpc.getProduct().getID() == pnLine.getProduct().getID())
						&& (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || (plpc
								.getSizeDefinition().getCode().equals("*") || (plpc.getChargeExcess() == 2)))) {
					// if chargeExcess is ignore finishing method to charge the excess over all
					// the finnishing method
				} else {
					continue;
				}
				// When charging excess, the finishing method is ignored so that every finishing
				// method counts.
				if (chargeExcess || (plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID())) {
					// Delivered amount minus all no-charge quantities
					final int deliveredAmt = pnLine.getDeliveredAmount() 
							- pnLine.getNoChargeFirstIssue()
							- pnLine.getNoChargeActiveSeason()
							- pnLine.getNoChargeFirstIssueCog()
							- pnLine.getDeliveredExclExcessQty()
							- pnLine.getNoChargePrevRejected()
							- pnLine.getNoChargePrevShortage()
							- pnLine.getNoChargeGDDeliveryForPool()
							- pnLine.getCleanLoadQty(); 
					delAmount += deliveredAmt;
					custInvGen.write_debugMessage(3, "NOTE=" + packingNote.getNoteNumber() + ", QTY="
							+ deliveredAmt);

					replacementPrice = ilR_UtilityBean.getPriceAtWeekend(packingNote.getDeliveryDate(),
							allActiveREPLACEMENTPricesPerDate, false);
					// Without excess, each delivery is priced at its own delivery date, so price
					// changes within the window split into separate groups.
					if (!chargeExcess) {
						rentPrice = ilR_UtilityBean.getPriceAtWeekend(packingNote.getDeliveryDate(),
								allActiveRENTPricesPerDate, false);
					}
					boolean skipPLPC = false;
					boolean hasBM2Excess = settingsAndModules.hasModule(ABSModules.BM2EXCESS);
					if (hasBM2Excess && minQuantity == 0 && plpc.getChargeExcess() == 0) {
						skipPLPC = true;
					}
					// With onlyExcessLine the quantity is counted but not booked into any price
					// map.
					if (!onlyExcessLine) {
						// Bookings go to the cost center of the note's distribution point, not the
						// plpc default.
						ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, packingNote
								.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(),
								deliveredAmt, rentPrice, chargeExcess, minQuantity);

						ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, packingNote
								.getDistributionPoint().getCostCenter(), deliveredAmt, rentPrice, deliveredAmt, true, chargeExcess, minQuantity);
						// Update replace and automatic replacement cost lines
						final InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);
						// Replacement and auto-replacement quantities from this line are booked at
						// its replacement price.
						ilar.updateReplaceAndAuto(plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice,
							costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice,
							costCenterInvoiceLinesAutoPerPrice, replacementPrice,
							invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);
					}
					// Set even when nothing was booked, so no later date counts this line again.
					pnLine.setDbFlag('D'); // Packing note line has been recorded
				}
			}
		}
		return delAmount;
	}

	/**
	 * Sums the minimums of every line active on date with the same product and over-all-sizes
	 * charging, and takes the highest rent price among them. The other lines are marked invoiced
	 * so they skip their own excess. Returns a list of the price (Double, -999 when none was
	 * found) and the minimum (Integer).
	 */
	protected ArrayList getPriceAndMinQuantityOnPlpcChargedOverAllSizes(final ProductListPerCustomer plpc,
			final ArrayList plpcLines, final Date date, final ArrayList priceLists) throws ServerArchipelException {
		final ArrayList priceAndMinQuantity = new ArrayList();
		int minQuantity = 0;
		ProductListPerCustomer plpcIt;
		int minQuantityPLPC;
		int rqaQuantity;
		Iterator it = plpcLines.iterator();
		double rentPrice = -999;
		while (it.hasNext()) {
			minQuantityPLPC = 0;
			rqaQuantity = 0;
			plpcIt = (ProductListPerCustomer) it.next();
			// Inactive lines add nothing to the minimum.
			if (!plpcIt.isActive(date)) {
				continue;
			}
			if (plpcIt.getProduct().getID() == plpc.getProduct().getID() && plpcIt.getChargeExcess() == 2) {
				// The minimum and the turnaround are read from each matching line. Each of these
				// values is added to the total.
				minQuantityPLPC = plpcIt.getMinimumQuantity();
				if (minQuantityPLPC == 0) {
					DTORentAmountPLPCCustomerInput dtoRentAmountPLPCCustomerInput = new DTORentAmountPLPCCustomerInput();
					dtoRentAmountPLPCCustomerInput.setCustomerID(plpc.getCustomer().getID());
					dtoRentAmountPLPCCustomerInput.setProductID(plpc.getProduct().getID());
					dtoRentAmountPLPCCustomerInput.setSizeDefinitionID(plpcIt.getSizeDefinition().getID());
					dtoRentAmountPLPCCustomerInput.setFinishingMethodID(-1);
					dtoRentAmountPLPCCustomerInput.setDate(date);
					dtoRentAmountPLPCCustomerInput.setDistributionPointID(-1);
					dtoRentAmountPLPCCustomerInput.setOrigin(-1);
					dtoRentAmountPLPCCustomerInput.setNoLoan(true);
					dtoRentAmountPLPCCustomerInput.setCheckSampleItem(true);
					dtoRentAmountPLPCCustomerInput.setCalculateMaterialMaintenance(false);
					rqaQuantity = pdRentalQuantityAdjustment
							.getRentAmountPerPLPCustomer(dtoRentAmountPLPCCustomerInput);
					// Same half-up turnaround rule as for a single plpc: 10 percent of 35 is 3.5,
					// giving 4.
					minQuantityPLPC = (int) Math.round(plpcIt.getMinimumTurnAround() * rqaQuantity / 100.0);
				}

				custInvGen.write_debugMessage(4, "MinimumTurnAround=" + plpcIt.getMinimumTurnAround()
						+ ", rqaQuantity=" + rqaQuantity + ", Min quantity= " + minQuantityPLPC);
				// The calling plpc itself stays unmarked, so it carries the combined excess.
				if (plpcIt.getID() != plpc.getID()) {
					// change status
					plpcIt.setAlreadyInvoiced(true);
				}
				// A null price result is ignored and leaves the current maximum.
				final GenericPrice gp = pdPrices.findPriceForPriceLists(
						2, priceLists, plpcIt, date, false);
				// Keeps the highest price, replacing the -999 start value with the first price
				// found.
				if (gp != null && (rentPrice == -999 || rentPrice < gp.getPrice())) {
					rentPrice = gp.getPrice();
				}
			}
			// Lines that do not match add 0, because minQuantityPLPC is reset at each step.
			minQuantity += minQuantityPLPC;
		}
		custInvGen.write_debugMessage(5,
				"MinQuantity calculated base on all plpc charged OverAllSizes with the same product = " + minQuantity);
		custInvGen.write_debugMessage(5,
				"MaxPrice calculated base on all plpc charged OverAllSizes with the same product = " + rentPrice);
		// The order matters: callers read the price at index 0 and the minimum at index 1.
		priceAndMinQuantity.add(Double.valueOf(rentPrice));
		priceAndMinQuantity.add(Integer.valueOf(minQuantity));
		return priceAndMinQuantity;
	}
}
