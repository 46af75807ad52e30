/*
 * Builds the special charge invoice lines of an invoice, for periodical, direct and residential
 * client or customer invoices. On the periodical path attachSpecialChargesToInvoiceLines runs
 * first. It fills invLinesCharged with the invoice lines each customer charge applies to and
 * chooses spChargeAppliedToSpecialCharge. createSPECIALInvoiceLines then prices each charge as
 * billed quantity times a fixed amount, or as a percentage of its lines, with cost center and
 * activity breakdowns, and ends with the charge levied on other charge lines. The direct path
 * works from stored per-charge amounts instead. The residential paths sort client delivery note
 * charges and emit one line per run of equal code and price.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.AbstractInvoiceGenerator_OldMechanism;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineClient;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientInvoiceCategoryCharge;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so invLinesCharged and
 * spChargeAppliedToSpecialCharge belong to one generator run and are not shared with other
 * invoices being generated by other instances.
 */
@Service
@Scope("prototype")
public class InvoiceLineSpecialCharge extends AbstractInvoiceLineGenerator {

	/**
	 * Used to count the customer's active wearers on the invoice date, either for the whole
	 * customer (cost center id -1) or for one cost center.
	 */
	IPDWearer pdWearer;
	/**
	 * Supplies the client's default cost center and the dip-and-cost-center record that
	 * residential client charges are booked on.
	 */
	IPDClient pdClient;
	/**
	 * Loads the special charges attached to a cost center; these decide which charges a
	 * specific-charge cost center invoices when the invoice is split by cost center.
	 */
	IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;
	/**
	 * Returns the customer's stops of a given kind between two dates; the count of stops is the
	 * billed quantity of the per-stop charges.
	 */
	IPDStop pdStop;
	IPDDepartmentRoom pdDepartmentRoom;
	
    /** Invoice lines charged per special charge.
     */
    private HashMap<SpecialCharge, ArrayList<?>> invLinesCharged;
    /**
     * The one customer charge that is levied on the amounts of other special charge lines. Set by
     * attachSpecialChargesToInvoiceLines, or fetched once by doGenerateDirectLines when still
     * null, and then read by both line builders to skip it in their main loop and price it last.
     */
    private SpecialCharge spChargeAppliedToSpecialCharge;

    protected IPDClientInvoiceCategoryCharge pdClientInvoiceCategoryCharge;
    
	/**
	 * Passes 16 and 0 to the base generator; 16 is the line type that every entry point below
	 * checks with isInvoiceLineTypeDefined before doing any work.
	 */
	InvoiceLineSpecialCharge() {
		super(16, 0);
	}
	
    /**
     * Direct invoice entry point. It does nothing unless line type 16 is defined and the header
     * already has lines. Otherwise it resolves the charge-on-charges, gathers the delivery dates
     * of chargeable packing notes, and delegates to addSpecialChargeLines with the invoice date as
     * the reference date.
     */
    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    	if (!custInvGen.isInvoiceLineTypeDefined(16)) {
    		return;
    	}
    	if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
    		return;
		}
		// Kept on the instance, so later direct calls on the same generator reuse the charge found
		// here instead of asking invoiceEntities again.
		if (spChargeAppliedToSpecialCharge == null) {
			spChargeAppliedToSpecialCharge = invoiceEntities.getSpChargeAppliedToSpecialCharge(invoiceHeader.getCustomer());
		}
		// Only packing notes without a free-of-charge reason contribute dates; an empty result
		// later zeroes fixed charges of frequency 6.
		List<Date> distinctPackingNoteDeliveryDates = getDistinctDeliveryDates(custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE));
        // Skips all charges when the billed quantities of the extended lines sum to zero, for
        // example a line of 3 pieces and a credit line of -3 pieces.
        if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0 && calculateQtyInvoiced(invoiceHeader) != 0) {
			addSpecialChargeLines(invoiceHeader, spChargeAppliedToSpecialCharge, invoiceHeader.getInvoiceDate(), distinctPackingNoteDeliveryDates);
        }
    }

	/**
	 * The special charge lines of a periodical invoice: each charge over the lines it applies to
	 * (by line type, product and finishing method), for the customer's default cost center.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(16)) {
			return;
		}
		createSPECIALInvoiceLines(custInvGen, invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID()),
				attachSpecialChargesToInvoiceLines(custInvGen, invoiceHeader, false), invoiceHeader,
				(ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE));
	}

	/**
	 * Creates one various line per customer special charge for a direct invoice. Fixed charges use
	 * their price list price or active amount; percentage charges apply their percentage to the
	 * customer's stored amount for that charge, clamped by minimum and maximum. The
	 * charge-on-charges is priced from a running total that other charge lines add to as they are
	 * created, so its position in the sorted list decides which amounts it covers.
	 */
	private void addSpecialChargeLines(InvoiceHeader invoiceHeader, SpecialCharge spChargeAppliedToSpecialCharge, Date referenceDate, List<Date> distinctPackingNoteDeliveryDates) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		if (customer.getAllSpecialCharges() == null) {
			return;
		}
		boolean existsDeliveryNote = distinctPackingNoteDeliveryDates != null && !distinctPackingNoteDeliveryDates.isEmpty();
		// The comparator receives the charge-on-charges, and the sorted order it yields drives
		// both passes below.
		Collections.sort(customer.getAllSpecialCharges(), new AbstractInvoiceGenerator_OldMechanism.MySpecialChargeComparator(spChargeAppliedToSpecialCharge));
		Iterator<CustomerSpecialCharge> it = customer.getAllSpecialCharges().iterator();
		//first we will iterate and get the total over amount applied for the special charge that is applied to special charge
		double overAmountForSpChargeAppliedToSpecialCharge = 0.0d; 
		ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(customer, 10, referenceDate, true);
		Map<SpecialCharge, Double> specChargesAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);
		while (it.hasNext()) {
			CustomerSpecialCharge csc = it.next();

			// Matching uses equals between a SpecialCharge and a CustomerSpecialCharge, so it
			// depends on how those classes define equality.
			if (spChargeAppliedToSpecialCharge != null && spChargeAppliedToSpecialCharge.equals(csc)) {
				overAmountForSpChargeAppliedToSpecialCharge += specChargesAmounts.get(csc).doubleValue();
				continue;
			}
		}
		it = customer.getAllSpecialCharges().iterator();
		while (it.hasNext()) {
			CustomerSpecialCharge csc = it.next();

			double percentage;
			double amount;
			double overAmount = 0.0d;
			double price = 0.0;
			if (spChargeAppliedToSpecialCharge != null && spChargeAppliedToSpecialCharge.equals(csc)) {
				// Nothing has been accumulated for it by this point in the sorted order, so no
				// line is made.
				if (overAmountForSpChargeAppliedToSpecialCharge == 0.0d) {
					continue;
				}

				// The description falls back from the customer's language to the plant language
				// and stays null when neither exists.
				String description = null;
				if (spChargeAppliedToSpecialCharge.getDescription(customer.getLanguage()) != null) {
					description = spChargeAppliedToSpecialCharge.getDescription(customer.getLanguage()).getDescription();
				} else if (spChargeAppliedToSpecialCharge.getDescription(invoiceEntities.getPlantLanguage()) != null) {
					description = spChargeAppliedToSpecialCharge.getDescription(invoiceEntities.getPlantLanguage()).getDescription();
				}

				GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, spChargeAppliedToSpecialCharge, invoiceHeader.getCustomer(), referenceDate);
				
				TaxGroup taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 5, spChargeAppliedToSpecialCharge.getID());
				// A price list percentage wins only when it is positive; otherwise the charge's
				// active percentage on the invoice date applies. Example: total 200 at 5 percent
				// gives 10; with a minimum of 15 and the minimum flag set, the amount becomes 15.
				double perc = (currentPrice != null) && (currentPrice.getPercentage() > 0) ? currentPrice.getPercentage() : spChargeAppliedToSpecialCharge.getActivePercentage(invoiceHeader.getInvoiceDate());

				amount = overAmountForSpChargeAppliedToSpecialCharge * perc / 100.0d;
				// Price list minimum and maximum override the charge's own only when they are
				// above zero.
				double spcMinAmount = (currentPrice != null) && (currentPrice.getMinimumAmount() > 0.0d) ? currentPrice.getMinimumAmount() : spChargeAppliedToSpecialCharge.getMinimumAmount();
				double spcMaxAmount = (currentPrice != null) && (currentPrice.getMaximumAmount() > 0.0d) ? currentPrice.getMaximumAmount() : spChargeAppliedToSpecialCharge.getMaximumAmount();
				if ((amount < spcMinAmount) && (overAmountForSpChargeAppliedToSpecialCharge > 0.0d) && spChargeAppliedToSpecialCharge.isHasMinim()) {
					amount = spcMinAmount;
				}
				// The maximum applies only when it is above the minimum, so a maximum of 0 or one
				// below the minimum never caps the amount.
				if ((amount > spcMaxAmount) && (overAmountForSpChargeAppliedToSpecialCharge > 0.0d) && (spcMaxAmount > spcMinAmount) && spChargeAppliedToSpecialCharge.isHasMaxim()) {
					amount = spcMaxAmount;
				}

				// Both the base total and the amount are rounded to the currency's invoice
				// decimals before the line is built and before they are logged.
				overAmountForSpChargeAppliedToSpecialCharge = ABSNumberUtils.round(overAmountForSpChargeAppliedToSpecialCharge, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
				amount = ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

				custInvGen.write_debugMessage(3, "SpecialCharge applied to special charge invoice line: " + spChargeAppliedToSpecialCharge.getCode() + ",overAmount=" + overAmountForSpChargeAppliedToSpecialCharge + ",percentage=" + perc + ",amount=" + amount);

				if (amount != 0.0d) {
					// The boolean argument is true when the delivery-days-US setting is on,
					// otherwise it is true only for payment method 1; the business unit is always
					// the invoice business unit here.
					InvoiceLineVarious invoiceLineVarious = createVariousInvoiceLine(invoiceHeader, spChargeAppliedToSpecialCharge.getCode(), description,
						ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), perc, settingsAndModules.isDeliveryDaysUS() ? true : customer
								.getPaymentMethod() == 1, taxGroup, null, null, 0.0d, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(), spcMinAmount, spcMaxAmount);

					// A line stays subject to the invoice minimum only if the created line already
					// was and the charge is marked for inclusion in that minimum.
					invoiceLineVarious.setSubjectToMinimum(invoiceLineVarious.isSubjectToMinimum() && spChargeAppliedToSpecialCharge.isIncludeInInvoiceMinimum());
					invoiceLineVarious.setOverAmount(ABSNumberUtils.round(overAmountForSpChargeAppliedToSpecialCharge, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					// Line numbers come from a counter shared through invoiceEntities, so each
					// created line takes the next number.
					invoiceLineVarious.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

					if (!invoiceHeader.getInvoiceLines().contains(invoiceLineVarious)) {
					}
					
				}

			} else {
				double spcMinAmount;
				double spcMaxAmount;
				percentage = 0.0d;
				amount = 0.0d;

				// A price list entry that starts after the reference date makes the whole charge
				// skip this invoice; otherwise its start date is copied onto the customer charge.
				GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, csc, invoiceHeader.getCustomer(), referenceDate);
				if (currentPrice != null) {
					if (ABSDateUtils.compareSQLDates(currentPrice.getStartDate(), referenceDate) > 0)
						continue;
					csc.setStartDate(currentPrice.getStartDate());
				}
				// Without a price list entry, a fixed charge with zero active amount is skipped
				// unless its frequency is 3, and a percentage charge with zero active percentage
				// is always skipped.
				if (csc.isFixedAmount()
						? (currentPrice == null) && (csc.getActiveAmount(referenceDate) == 0.0d) && (csc.getFrequency() != 3)
						: (currentPrice == null) && (csc.getActivePercentage(referenceDate) == 0.0d)) {
					continue;
				}
				// Under the delivery-days-US setting, frequency 1 charges are skipped when either
				// weekly check below says this invoice must not carry them.
				if (settingsAndModules.isDeliveryDaysUS()) {
					if (csc.getFrequency() == 1) { // weekly
						if (isSpecialChargeBilledOnFirstInvoice(invoiceHeader, customer) || isWeeklySpecialChargeNotSupposedToBeBilledOnDate(invoiceHeader, customer, csc)) {
							continue;
						}
					}
				}
				spcMinAmount = 0.0d;
				spcMaxAmount = 0.0d;
				// Fixed charges: unit price and amount both come from the price list when one
				// exists, else from the active amount on the invoice date; percentage is set to
				// -999 for these lines.
				if (csc.isFixedAmount()) {
					double activeAmount = csc.getActiveAmount(invoiceHeader.getInvoiceDate());
					price = currentPrice != null ? currentPrice.getPrice() : activeAmount; 
						
					percentage = -999.0d;
					amount = currentPrice != null ? currentPrice.getPrice() : activeAmount;
					
					// Frequency 6 fixed charges are billed only when at least one chargeable
					// delivery date exists.
					if (csc.getFrequency() == 6 && !existsDeliveryNote){
						amount = 0;
					}
					
					custInvGen.write_debugMessage(3, "Fixed amount specialCharge: " + csc.getCode() + ",freq=" + csc.getFrequency() + ",amount=" + amount
							+ (csc.getMinInvoiceAmount() == -999.0d ? "" : ",MinInvoiceAmount=" + csc.getMinInvoiceAmount())
							+ (csc.getMaxInvoiceAmount() == -999.0d ? "" : ",MaxInvoiceAmount=" + csc.getMaxInvoiceAmount()));

					// When the invoice's other lines fall outside the charge's minimum or maximum
					// invoice amount, the amount is zeroed so the later zero check drops the line.
					boolean shouldCreate = shouldCreateSpChargeInvoiceLine(csc, invoiceHeader.getInvoiceLines());
					if (!shouldCreate) {
						String strMsgg = "\t\tSpecialCharge inv line will not be created because the over amount ";
						if (csc.getMinInvoiceAmount() != -999.0d)
							strMsgg = strMsgg + " is smaller than " + csc.getMinInvoiceAmount() + "(MinInvAmt)";
						if (csc.getMaxInvoiceAmount() != -999.0d) {
							if (csc.getMinInvoiceAmount() != -999.0d)
								strMsgg = strMsgg + " or ";
							strMsgg = strMsgg + " is bigger than " + csc.getMaxInvoiceAmount() + "(MaxInvAmt)";
						}

						amount = 0.0d;
					}

					// periodic charges are skipped when the invoice date is after the customer's inactive date
					if ((csc.getFrequency() == 1 || csc.getFrequency() == 3 || csc.getFrequency() == 2) 
						&& customer.getDateInactive() != null 
						&& invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) > 0){
							amount = 0.0d;
							custInvGen.write_debugMessage(3, "SpecialCharge inv line will not be created because invoice date is greater than del to customer date inactive.");
					}
					
				} else {

					// Percentage charges: the percentage comes from the price list entry when one
					// exists, else from the active percentage on the invoice date, and it is
					// applied to the customer's stored amount for this charge.
					percentage = currentPrice != null ? currentPrice.getPercentage() : csc.getActivePercentage(invoiceHeader.getInvoiceDate());
					
					overAmount = specChargesAmounts.get(csc);

					amount = overAmount * percentage / 100.0d;
					// Minimum and maximum are only read when their flags are set; otherwise both
					// stay 0. Example: base 300 at 2 percent gives 6; minimum 10 raises it to 10;
					// a maximum of 8 would not then lower it, since the cap is checked after and
					// needs maximum above minimum, which 8 is, so it becomes 8.
					if (csc.isHasMinim()) {
						spcMinAmount = currentPrice != null ? currentPrice.getMinimumAmount() : csc.getMinimumAmount();
						if ((amount < spcMinAmount) && (overAmount > 0.0d)) {
							amount = spcMinAmount;
						}
					}

					if (csc.isHasMaxim()) {
						spcMaxAmount = currentPrice != null ? currentPrice.getMaximumAmount() : csc.getMaximumAmount();
						// With no minimum flag the minimum stays 0, so any positive maximum is
						// eligible to cap.
						if ((amount > spcMaxAmount) && (overAmount > 0.0d) && (spcMaxAmount > spcMinAmount)) {
							amount = spcMaxAmount;
						}
					}
					custInvGen.write_debugMessage(3, "Percentage specialCharge: " + csc.getCode() + ",overAmount=" + overAmount + ",percentage=" + percentage + ",amount=" + amount);
				}

				String description = null;
				if (csc.getDescription(customer.getLanguage()) != null) {
					description = csc.getDescription(customer.getLanguage()).getDescription();
				} else if (csc.getDescription(invoiceEntities.getPlantLanguage()) != null) {
					description = csc.getDescription(invoiceEntities.getPlantLanguage()).getDescription();
				}
				
				// The tax group is looked up with kind 5 and the charge id, for both fixed and
				// percentage charges.
				TaxGroup taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 5, csc.getID());

				// Every earlier rule that blocks a charge ends here by leaving the amount at zero.
				if (amount == 0.0d) {
					continue;
				}

				amount = ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
				// The line is booked on the charge's own business unit when it has one, otherwise
				// on the invoice business unit; fixed lines carry an over amount of 0.
				InvoiceLineVarious invoiceLineVarious = createVariousInvoiceLine(invoiceHeader, csc.getCode(), description, amount, percentage,
					settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1, taxGroup, null, null, 0.0d, null, null, (csc.getBusinessUnit()!=null?csc.getBusinessUnit().getID():invoiceHeader.getInvoiceBusinessUnit().getID()), spcMinAmount, spcMaxAmount);

				invoiceLineVarious.setSubjectToMinimum(invoiceLineVarious.isSubjectToMinimum() && csc.isIncludeInInvoiceMinimum());
				invoiceLineVarious.setOverAmount(ABSNumberUtils.round(overAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

				// Frequency 2 lines are scaled by the deliveries since the previous billing day.
				// Example: amount 4.5 and 3 deliveries give billed quantity 3 and line amount
				// 13.5; with no deliveries the line keeps its single amount.
				if (csc.getFrequency() == 2) {
					int noOfDeliveries = getNoOfDeliveriesSinceLastBillingDay(invoiceHeader);
					if (noOfDeliveries > 0) {
						invoiceLineVarious.setBilledQty(noOfDeliveries);
						invoiceLineVarious.setAmount(noOfDeliveries * amount);
					}
				}

				// Each line made here is tagged with the charge-on-charges, and its amount joins
				// the running total that charge is priced from.
				if (spChargeAppliedToSpecialCharge != null) {
					invoiceLineVarious.setAllSpecialCharges(new ArrayList());
					invoiceLineVarious.getAllSpecialCharges().add(spChargeAppliedToSpecialCharge);
					overAmountForSpChargeAppliedToSpecialCharge += amount;
				}
				invoiceLineVarious.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				
				// charge per active wearer
				if (csc.getFrequency() == 9) {
					
					if (csc.isFixedAmount()){
						double billedQty = pdWearer.getCountActiveWearersPerCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), -1L);
						invoiceLineVarious.setBilledQty(billedQty);
						invoiceLineVarious.setAmount(billedQty * amount);
						
					}else{
						invoiceLineVarious.setBilledQty((double) 0);
					}
				}
				
				// Fixed lines show the unit price, which differs from the amount when the quantity
				// was scaled above.
				if(csc.isFixedAmount()) {
					invoiceLineVarious.setPrice(price);
				}
			}
		}
	}

    /**
     * Counts the customer's packing note deliveries from the day after the previous billing date
     * up to the route's driving date. Example: previous billing on the 10th and driving date on
     * the 14th counts deliveries from the 11th through the 14th, as far as the packing note query
     * includes its end date.
     */
    private int getNoOfDeliveriesSinceLastBillingDay(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		Date previousBillingDate = deliverySchemeProcedures.getPreviousBillingDate(invoiceHeader.getCustomer().getID(), invoiceHeader.getRouteControl().getDrivingDate().toLocalDate());
		return pdPackingNote.getNoOfDeliveriesBetween2Dates(invoiceHeader.getCustomer().getID(), ABSDateUtils.getDatePlusDays(previousBillingDate, 1), invoiceHeader.getRouteControl().getDrivingDate());
	}

    /**
     * True when a weekly special charge must not be billed on the invoice date: the customer is not billed on that day
     * or the charge was already billed in that week.
     */
	private boolean isWeeklySpecialChargeNotSupposedToBeBilledOnDate(InvoiceHeader invoiceHeader, Customer customer, CustomerSpecialCharge csc) throws ServerArchipelException {
		Date startDayOfWeek = ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
		Date endDayOfWeek = ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
		boolean customerIsNotBilledOnDate = !customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate());
		boolean isWeeklySpecialChargeAlreadyBilled = pdInvoiceLine.isWeeklySpecialChargeAlreadyBilled(customer.getID(), csc.getCode(), startDayOfWeek, endDayOfWeek);
		return (settingsAndModules.getDirectInvoiceHandlingCharges() == 1 || settingsAndModules.getDirectInvoiceHandlingCharges() == 2) && (customerIsNotBilledOnDate || isWeeklySpecialChargeAlreadyBilled);
	}

	/**
	 * True when the invoice date is not the customer's first active delivery day of the week and
	 * direct invoice handling charges is 0; the route-obligated setting is passed to that day
	 * check.
	 */
	private boolean isSpecialChargeBilledOnFirstInvoice(InvoiceHeader invoiceHeader, Customer customer) throws ServerArchipelException {
		return !utilityBean.isFirstActiveDeliveryDayOfWeek(settingsAndModules.isRouteObligated(), customer, invoiceHeader.getInvoiceDate()) && settingsAndModules.getDirectInvoiceHandlingCharges() == 0;
	}
    
    /**
     * Replaces the line's charge list with the given charges. For extended lines it also adds the
     * line's amount to each charge's total in the table. Example: a line of 50 with two charges
     * adds 50 to both totals. A null or empty charge list, or a null table, clears the line's
     * charges instead.
     */
    public void addSpecialChargesToInvLine(InvoiceLine invoiceLine, ArrayList specialCharges, Hashtable specChargesAmounts) {
    	if ((specialCharges == null) || specialCharges.isEmpty() || specChargesAmounts == null) {
    		invoiceLine.setAllSpecialCharges(null);
    	} else {
    		invoiceLine.setAllSpecialCharges(new ArrayList());
    		Iterator it = specialCharges.iterator();
    		while (it.hasNext()) {
    			SpecialCharge specialCharge = (SpecialCharge) it.next();
    			invoiceLine.getAllSpecialCharges().add(specialCharge);
    			if (invoiceLine.isExtend()) {
    				Double amount = (Double) specChargesAmounts.get(specialCharge);
    				if (amount == null) {
    					amount = Double.valueOf(0.0d);
    				}
    				specChargesAmounts.put(specialCharge, Double.valueOf(amount + invoiceLine.getAmount()));
    			}
    		}
    	}
    }
    
	/**
	 * Dates are compared with equals, so two notes on the same day give one entry; notes with a
	 * free-of-charge reason are left out.
	 */
	protected List<Date> getDistinctDeliveryDates(ArrayList deliveryNotes) {
		return (List<Date>) deliveryNotes.stream().filter(pn -> ((PackingNote) pn).getFreeOfChargeReason() == null).map(pn -> ((PackingNote) pn).getDeliveryDate()).distinct().collect(Collectors.toList());
	}

	/**
	 * A bound of -999 means unset; with both unset the line is always created. Otherwise it sums
	 * the amounts of extended lines of every type but 16, and both bounds are exclusive. Example:
	 * minimum 100 blocks a sum of exactly 100 and allows 100.01; maximum 500 blocks 500 and above.
	 */
	protected boolean shouldCreateSpChargeInvoiceLine(SpecialCharge specialCharge, List invoiceLines) {
		if ((specialCharge.getMinInvoiceAmount() == -999.0d) && (specialCharge.getMaxInvoiceAmount() == -999.0d)) {
			return true;
		}
		double overAmount = 0.0d;
		if ((invoiceLines != null) && !invoiceLines.isEmpty()) {
			Iterator it = invoiceLines.iterator();
			while (it.hasNext()) {
				InvoiceLine il = (InvoiceLine) it.next();
				if ((il.getInvoiceLineType() != null) && il.isExtend()) {
					// special charge lines are not part of the over amount
					if (il.getInvoiceLineType().getType() != 16) {
						overAmount += il.getAmount();
					}
				}
			}
		}

		boolean create = true;
		if ((specialCharge.getMinInvoiceAmount() != -999.0d) && (overAmount <= specialCharge.getMinInvoiceAmount())) {
			create = false;
		}

		if ((specialCharge.getMaxInvoiceAmount() != -999.0d) && (specialCharge.getMaxInvoiceAmount() <= overAmount)) {
			create = false;
		}
		return create;
	}

	/**
	 * Sums billed quantities of extended lines only; non-extended lines do not count toward the
	 * zero check.
	 */
	private double calculateQtyInvoiced(InvoiceHeader invoiceHeader) {
		double qty = invoiceHeader.getInvoiceLines().stream().filter(t->((InvoiceLine)t).isExtend()).mapToDouble(t-> ((InvoiceLine)t).getBilledQty()).sum();
		return qty;
	}
	
	/**
	 * @param custInvGen AbstractCustomerInvoiceGenerator
	 * @param clientInvoiceGenerator ClientInvoiceGenerator
	 * @param invoiceHeader InvoiceHeader
	 * @param invoiceEntities InvoiceEntities
	 * @throws ServerArchipelException
	 */
	public void doGenerateResidentialClientInvoiceLines(AbstractCustomerInvoiceGenerator custInvGen, ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(16)) {
			return;
		}
		// Client delivery note charges are handled first, then the charges defined per invoice
		// category, with forCustomer false so the active amount on the end date is used.
		createResidentialSpecialClientInvoiceLines(custInvGen, clientInvoiceGenerator, invoiceHeader, invoiceEntities);
		createResidentialSpecialClientInvCategInvoiceLines(custInvGen, invoiceHeader, invoiceEntities, clientInvoiceGenerator.getInvoiceParametersForClientDTO().getSpChargesPerInvCategory(), false); 
	}

	/** 
	 * @param custInvGen AbstractCustomerInvoiceGenerator
	 * @param clientInvoiceGenerator ClientInvoiceGenerator
	 * @param invoiceHeader InvoiceHeader
	 * @param invoiceEntities InvoiceEntities
	 * @throws ServerArchipelException
	 */
	private void createResidentialSpecialClientInvoiceLines(AbstractCustomerInvoiceGenerator custInvGen, ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		custInvGen.write_debugMessage(1, "Create SPECIAL CHARGES Invoice Lines based on ClientDeliveryNotes");	
		ArrayList clientDelNoteSpCharges = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClientDelNoteSpCharges();
		if (clientDelNoteSpCharges == null || clientDelNoteSpCharges.isEmpty()) {
			return;			
		}
		custInvGen.write_debugMessage(1, "Number of client del note sp charge lines =" + clientDelNoteSpCharges.size());
		Collections.sort(clientDelNoteSpCharges, new MyCDNSCComparator(invoiceHeader.getEndDate()));
		SpecialCharge prevSpCharge = null;
		// Starting price sentinel for the run comparison; the first entry never closes a run
		// because prevSpCharge is still null.
		double price = -999.999;
		int billQty = 0;
		boolean hasWeekStatistics = custInvGen.hasModule(ABSModules.WEEKSTATISTICS);
		ArrayList processedCDNSPCharges = new ArrayList();
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
        CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
        CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);
		for (Iterator it = clientDelNoteSpCharges.iterator(); it.hasNext(); ) {
			ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it.next();
			// The price is the charge's active amount on the end date unless the entry asks for
			// the customer price list, which overrides it when a price is found.
			double activeAmt = clientdeliverynotespeccharge.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate());
			if (clientdeliverynotespeccharge.isPriceFromCustomerSpecialChargePrice()) {
				GenericSpecialChargePrice priceSC = pdPrices.findSpecialChargePrice(specialChargePriceLists, clientdeliverynotespeccharge.getSpecialCharge(), invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
				if (priceSC != null) {
					activeAmt = priceSC.getPrice();
				}
			}		
			if(prevSpCharge == null) {
				;
			}else if(!clientdeliverynotespeccharge.getSpecialCharge().getCode().equals(prevSpCharge.getCode())||activeAmt != price && price != -999.99) {	
				// Closing a run resets the quantity and the processed list; cost center lists are
				// renewed only with week statistics because only then are they filled.
				createInvoiceLine(clientInvoiceGenerator, invoiceHeader, invoiceEntities, prevSpCharge, price, billQty, hasWeekStatistics, processedCDNSPCharges, costCenterReportLines, costCenterInvoiceLines,ccrp, ccil);
				billQty = 0;
				processedCDNSPCharges = new ArrayList();
				if(hasWeekStatistics) {
					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();
				}
			}
			if(!hasWeekStatistics) {
				billQty +=clientdeliverynotespeccharge.getQuantity();		
			}else {
				processCC(custInvGen, invoiceHeader, costCenterReportLines, costCenterInvoiceLines,ccrp, ccil, clientdeliverynotespeccharge);
			}
			processedCDNSPCharges.add(clientdeliverynotespeccharge);
			prevSpCharge = clientdeliverynotespeccharge.getSpecialCharge();
			price = activeAmt;
		}
		// Flushes the last run; the list is non-empty here, so prevSpCharge is set.
		createInvoiceLine(clientInvoiceGenerator, invoiceHeader, invoiceEntities, prevSpCharge, price, billQty, hasWeekStatistics, processedCDNSPCharges, costCenterReportLines, costCenterInvoiceLines, ccrp, ccil);			
	}

	/**
	 * Books the entry on the client's default cost center. Report rows are keyed by delivery date
	 * when ClientInvoicedBasedOn is 0, otherwise by the batch's year and week. The invoice row is
	 * keyed by cost center with the same quantity.
	 */
	private void processCC(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge) throws ServerArchipelException {
		clientdeliverynotespeccharge.setCostCenter(pdClient.getDefaultCostCenter(invoiceHeader.getCustomer().getID(), clientdeliverynotespeccharge.getClientDeliveryNote().getClient().getID()));
		if (customerInvoiceGenerator.getSettingOrModule().getClientInvoicedBasedOn() == 0) {
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getClientDeliveryNote().getDeliveryDate(),
					clientdeliverynotespeccharge.getQuantity());
		} else {
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getYear(),
					clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getWeek(), clientdeliverynotespeccharge.getQuantity());
		}
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getQuantity());
	}
	
	/**
	 * Emits one line for a finished run. With week statistics the billed quantity is recomputed by
	 * pricing the report rows, cast to int, replacing the passed quantity, and both row lists use
	 * two extra decimals. Example: 7 pieces at 1.25 give a line amount of 8.75 rounded to currency
	 * decimals.
	 */
	private void createInvoiceLine(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, SpecialCharge prevSpCharge, double price, int billQty, boolean hasWeekStatistics, ArrayList processedCDNSPCharges, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil) throws ServerArchipelException {
		if(hasWeekStatistics) {//handle inv line per week if weekstat
			 billQty = (int) ccrp.processCostCenterReport(costCenterReportLines, price, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,1);
			ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1,1.0);
		}
		String descrSC = null;
		DescriptionObject dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObjSC == null) {
			dObjSC = prevSpCharge.getDescription(invoiceEntities.getPlantLanguage());
		}
		if (dObjSC != null) {
			descrSC = dObjSC.getDescription();
		}
		// A zero quantity creates no line, yet the run's entries are still added to the processed
		// collection below.
		if(billQty != 0) {
			// The line is booked on the session's current business unit, gets sub type 37, and
			// takes a temporary id from the client generator's counter.
			InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, prevSpCharge.getCode(), descrSC, billQty, 0.0,0.0,ABSNumberUtils.round(billQty  * price,invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price, session.getCurrentBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);
			
			invLine.setInvoiceLineSubType(37L);
			invLine.setPrice(price);
			invLine.setTemporarDummyID(clientInvoiceGenerator.incrementCrtTemporarDummyID());
				
			if(hasWeekStatistics){
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			}
			// Each entry of the run is linked to the new line and stamped with the run's price.
			Iterator itP = processedCDNSPCharges.iterator();
			while (itP.hasNext()) {
				ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge) itP.next();
				processedCDNSC.setInvoiceLine(invLine);
				processedCDNSC.setPrice(price);
			}
		}
		invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNSPCharges().addAll(processedCDNSPCharges);
	}

	/** 
	 * @param custInvGen AbstractCustomerInvoiceGenerator
	 * @param invoiceHeader InvoiceHeader
	 * @param invoiceEntities InvoiceEntities
	 * @param spChargesPerInvCategory sp charges per invoice category
	 * @param forCustomer forCustomer
	 * @throws ServerArchipelException
	 */
	private void createResidentialSpecialClientInvCategInvoiceLines(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, ArrayList<SpecialCharge> spChargesPerInvCategory, boolean forCustomer) throws ServerArchipelException {
		if (spChargesPerInvCategory == null) {
			return;
		}
		if (!forCustomer) {
			custInvGen.write_debugMessage(1, "Number of sp charge defined per invoice category =" + spChargesPerInvCategory.size());
		}
		if (spChargesPerInvCategory.isEmpty() || invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;			
		}
		custInvGen.write_debugMessage(1, "Create SPECIAL CHARGES Invoice Lines defined per Invoice Category");
		for (SpecialCharge specialCharge : spChargesPerInvCategory) {
			String descrSC = null;
			DescriptionObject dObjSC = specialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
			if (dObjSC == null) {
				dObjSC = specialCharge.getDescription(invoiceEntities.getPlantLanguage());
			}
			if (dObjSC != null) {
				descrSC = dObjSC.getDescription();
			}

			long billedQty = 1;
			double factor = forCustomer ? specialCharge.getNewAmount() : specialCharge.getActiveAmount(invoiceHeader.getEndDate());
			InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeader, specialCharge.getCode(), descrSC, billedQty, 0.0,0.0,	billedQty * factor, 0.0, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);
			invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
			invoiceLine.setPrice(factor);
			invoiceLine.setInvoiceLineSubType(37L);

			// With week statistics each line gets default cost center records for the week-based
			// year and week number of the invoice end date, when the customer has a default cost
			// center.
			if (hasModule(ABSModules.WEEKSTATISTICS)) {
				CostCenter defaultCostCenter = invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
				if (defaultCostCenter != null) {
					createDefaultCostCenterRecords(invoiceLine, defaultCostCenter, ABSDateUtils.getYearNumberOfWeek(invoiceLine.getInvoiceHeader().getEndDate()), ABSDateUtils.getWeekNumber(invoiceLine.getInvoiceHeader().getEndDate()));
				}
			}

		}
	}
	
	/**
	 * Orders client delivery note charges by charge code when their charge ids differ, and by
	 * active amount on the given date when they share a charge, so entries of one charge and price
	 * end up adjacent for the run grouping. Two different charges with equal codes compare as
	 * equal.
	 */
	protected static class MyCDNSCComparator implements Comparator {
		
		Date invDate;
		
		MyCDNSCComparator(Date invDate) {
			this.invDate = invDate;
		}

		@Override
		public int compare(Object o1, Object o2) {
			ClientDeliveryNoteSpecCharge cdnsc1 = (ClientDeliveryNoteSpecCharge) o1;
			ClientDeliveryNoteSpecCharge cdnsc2 = (ClientDeliveryNoteSpecCharge) o2;

			if (cdnsc1.getSpecialCharge().getID() != cdnsc2.getSpecialCharge().getID()) {
				return cdnsc1.getSpecialCharge().getCode().compareTo(cdnsc2.getSpecialCharge().getCode());
			}
			return Double.compare(cdnsc1.getSpecialCharge().getActiveAmount(invDate), cdnsc2.getSpecialCharge().getActiveAmount(invDate));
		}

	}

	/**
	 * Turns the charges returned by attachSpecialChargesToInvoiceLines into invoice lines for one
	 * cost center. Each charge is either fixed, priced as billed quantity times a factor chosen by
	 * its frequency, or percentage-based on the lines collected for it. The charge-on-charges is
	 * left out of the loop and built last from the lines tagged for it. Returns its code, or null
	 * when there is none or it does not belong to this cost center.
	 */
	public String createSPECIALInvoiceLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, CostCenter defaultCostCenter, ArrayList<SpecialCharge> restrictedCustSpecialCharges, InvoiceHeader invoiceHeader, 
			ArrayList<PackingNote> deliveryNotes) throws ServerArchipelException {
		int noOfDeliveries = customerInvoiceGenerator.getParam().getNoOfDeliveries();
		InvoiceLineTaxes iltax = Main.getBean(InvoiceLineTaxes.class);
		boolean hasBDE = settingsAndModules.hasModule(ABSModules.BDE);
		boolean databasecodeURM = settingsAndModules.isDatabasecodeURM();
		// With the BDE module or the URM database code the method may run on an invoice that has
		// no lines yet.
		boolean forNoInvoiceLines =  settingsAndModules.hasModule(ABSModules.BDE) || settingsAndModules.isDatabasecodeURM();
		boolean hasInvoicePerActivity = settingsAndModules.hasModule(ABSModules.INVOICEPERACTIVITY); 
		int roundTotalAmntInvoice = settingsAndModules.getRoundTotalAmntInvoice();
		// With the invoice currency module, the customer currency's rounding method replaces the
		// system setting; value 3 later rounds percentage lines to whole units.
		if (custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICECURRENCY)) {
			roundTotalAmntInvoice = invoiceHeader.getCustomer().getCurrency().getRoundingMethod();
		}
		boolean specialChargeDelPerPieceRent = settingsAndModules.isSpecialChargeDelPerPieceRent();
		boolean zeroLines = settingsAndModules.isZeroLines();
		boolean direct = customerInvoiceGenerator.getParam().isDirect();
		HashMap deliveryDatesNoCorrTickets = invoiceEntities.getDeliveryDatesNoCorrTickets();
		Country taxableCountry = invoiceEntities.getTaxableCountry();
		if (restrictedCustSpecialCharges == null) {
			return null;
		}
		
		if (!(forNoInvoiceLines || ((invoiceHeader.getInvoiceLines() != null) && !invoiceHeader.getInvoiceLines().isEmpty()))) {
			return null;
		}
		boolean isInvoicePerActivity = invoiceHeader.getCustomer().isSplitInvoicesPerActivity() && hasInvoicePerActivity;
		boolean existActivityWithNotRelatedCharge = false;
		long processingBUWithNotRelatedCharge = -1;
		boolean addFixedSpecialCharge = true;
		// When any invoiced activity includes charges not related to an activity, its processing
		// business unit is used for percentage lines; with several such activities the last one
		// iterated wins.
		if (isInvoicePerActivity && (invoiceHeader.getCustomerActivitiesInvoiced() != null) && (invoiceHeader.getCustomerActivitiesInvoiced().size() > 0)) {
			Iterator it = invoiceHeader.getCustomerActivitiesInvoiced().iterator();
			while (it.hasNext()) {
				CustomerActivities cua = (CustomerActivities) it.next();
				if (cua.isIncludeNotActivityRelCharges()) {
					existActivityWithNotRelatedCharge = true;
					processingBUWithNotRelatedCharge = cua.getProcessBusinessUnit().getID();
				}
			}

		}
		ArrayList costCenterSpecialCharges = new ArrayList();
		CostCenter lastInvoicedCostCenter = invoiceEntities.getLastInvoicedCostCenter();
		// If nothing has been recorded as last invoiced cost center and the default one is not
		// restricted to specific charges, it is recorded in invoiceEntities, so later cost centers
		// of the same run see it as the last invoiced one.
		if (defaultCostCenter != null) {
			costCenterSpecialCharges = pdCostCenterSpecialCharge.loadAll(null, defaultCostCenter.getID());
			if ((lastInvoicedCostCenter == null) && !defaultCostCenter.isSpecificSpecialCharge()) {
				lastInvoicedCostCenter = new CostCenter(defaultCostCenter.getID());
				invoiceEntities.setLastInvoicedCostCenter(lastInvoicedCostCenter);
			}
		}
		// True only for BDE or URM invoices without lines; such invoices skip the delivery-based
		// frequencies below.
		boolean emptyBDEinvoice = forNoInvoiceLines && ((invoiceHeader.getInvoiceLines() == null) || invoiceHeader.getInvoiceLines().isEmpty());
		ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);
		customerInvoiceGenerator.write_debugMessage(2, "Number of SPECIAL CHARGE Price Lists " + (specialChargePriceLists == null ? -1 : specialChargePriceLists.size()));
		
		Collections.sort(restrictedCustSpecialCharges, new AbstractInvoiceGenerator_OldMechanism.MySpecialChargeComparator(spChargeAppliedToSpecialCharge));
		BusinessUnit processBU_forInvoiceLine = null;
		for (Iterator it = restrictedCustSpecialCharges.iterator(); it.hasNext();) {
			CustomerSpecialCharge specialCharge = (CustomerSpecialCharge) it.next();
			// The charge-on-charges is skipped here and handled after the loop, once every line it
			// applies to is known.
			if ((spChargeAppliedToSpecialCharge != null) && spChargeAppliedToSpecialCharge.equals(specialCharge)) {
				continue;
			}
			String descrSC = null;
			DescriptionObject dObjSC = specialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
			if (dObjSC == null) {
				dObjSC = specialCharge.getDescription(invoiceEntities.getPlantLanguage());
			}
			if (dObjSC != null) {
				descrSC = dObjSC.getDescription();
			}
			
			GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, specialCharge, invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
			// A specific-charge cost center takes only its own listed charges. Other cost centers
			// take every charge, except fixed charges of frequency 1, 2, 7 or 8, which only the
			// last invoiced cost center takes. Without a default cost center nothing qualifies.
			boolean shouldInvoiceOnCostCenter = false;
			if(defaultCostCenter != null)
			{
				if(defaultCostCenter.isSpecificSpecialCharge())
				{
					if(costCenterSpecialCharges.contains(specialCharge))
					{
						shouldInvoiceOnCostCenter = true;
					}
				}
				else
				{
					boolean onLastCostCenterOnly = false;
					if (specialCharge.isFixedAmount() && ((specialCharge.getFrequency() == 1) || (specialCharge.getFrequency() == 2) || (specialCharge.getFrequency() == 7) ||( specialCharge.getFrequency() == 8))) {
						onLastCostCenterOnly = true;
					}
					if (!onLastCostCenterOnly || (lastInvoicedCostCenter != null && defaultCostCenter.getID() == lastInvoicedCostCenter.getID())) {
						shouldInvoiceOnCostCenter = true;
					}
				}
			}
			// Only split level 2 uses the cost center test; at any other level every charge goes
			// on.
			if (!(((invoiceHeader.getSplitLevel() == 2) && shouldInvoiceOnCostCenter) || (invoiceHeader.getSplitLevel() != 2))) {
				continue;
			}
			// A fresh placeholder business unit is set for each fixed charge; the frequency
			// branches below may replace it.
			if (specialCharge.isFixedAmount()) {
				processBU_forInvoiceLine = new BusinessUnit();
				// For per-activity invoices with no activity that takes unrelated charges, fixed
				// frequency 1 charges are left off. The first such charge looks up that activity,
				// throws when none exists, and otherwise logs its frequency once.
				if (isInvoicePerActivity && !existActivityWithNotRelatedCharge && (specialCharge.getFrequency() == 1)) {
					if (addFixedSpecialCharge) {
						addFixedSpecialCharge = false;
						CustomerActivities activityWithNotRelatedCharge = pdCustomerActivities.getCustomerActivityIncludeNotRelated(invoiceHeader.getCustomer().getID());
						if (activityWithNotRelatedCharge == null) {
							throw new ServerArchipelException(
									"Fixed WEEKLY special charges not added because no activity that should include 'not related charges' was found");
						}
						customerInvoiceGenerator.write_processLOG("Fixed WEEKLY special charges will be added on a different invoice, separate or with frequency "
								+ activityWithNotRelatedCharge.getInvoiceFrequency().getID());
					}
					continue;
				}
				InvoiceLineVarious invoiceLine = null;
				long billedQty = 0;
				// The factor is the price list price when one exists, otherwise the charge's
				// active amount on the end date.
				double factor =  (currentPrice != null) ? currentPrice.getPrice() : specialCharge.getActiveAmount(invoiceHeader.getEndDate());
				boolean acceptSpecialCharge = false;
				ArrayList costCenterReportLines = new ArrayList();
				ArrayList costCenterInvoiceLines = new ArrayList();
				ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
				// On invoice type 1, frequencies other than 1, 5 and 6 are accepted: frequency 2
				// bills the run's delivery count, 3 and 4 bill 1, any other frequency bills 0.
				if (invoiceHeader.getInvoiceType() == 1 && specialCharge.getFrequency() != 5 && specialCharge.getFrequency() != 6
						&& specialCharge.getFrequency() != 1) {
					acceptSpecialCharge = true;
					if (specialCharge.getFrequency() == 2) {
						billedQty = noOfDeliveries;
					} else if (specialCharge.getFrequency() == 3 || specialCharge.getFrequency() == 4) {
						billedQty = 1;
					}
				}
				if ((invoiceHeader.getInvoiceType() == 4) && direct && (specialCharge.getFrequency() == 4)) {
					acceptSpecialCharge = true;
					billedQty = 1;
				}
				// Frequency 1 needs the cost center, a non-empty BDE state and helper dates.
				// splitDaysPerWeek returns the quantity and fills the breakdown rows, which are
				// priced only when quantity and factor are both nonzero.
				if ((specialCharge.getFrequency() == 1) && (shouldInvoiceOnCostCenter) && !emptyBDEinvoice
						&& ((invoiceEntities.getHelperDates() != null) && (invoiceEntities.getHelperDates().size() >= 1))) {
					acceptSpecialCharge = true;
					billedQty = ccrp.splitDaysPerWeek(invoiceEntities.getHelperDates(), defaultCostCenter, costCenterReportLines, costCenterInvoiceLines, ccil);
					if (billedQty != 0 && factor != 0) {
						ccrp.processCostCenterReport(costCenterReportLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, 1.0);
						ccil.processCostCenterInvoice(costCenterInvoiceLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 0, 1.0);
					}
				}

				Hashtable processBUccr = new Hashtable();
				Hashtable processBUcci = new Hashtable();
				Hashtable billedQtyForProcessBU = new Hashtable();
				// Frequencies 10 and 5 are accepted on any non-empty invoice and start from the
				// lines collected for this charge.
				if ((specialCharge.getFrequency() == 10 || specialCharge.getFrequency() == 5) /*delivery per piece and rent per piece */&&  !emptyBDEinvoice) {
					acceptSpecialCharge = true;
					ArrayList invLines = invLinesCharged != null?invLinesCharged.get(specialCharge):null;
					
					// With the per-piece-rent setting, frequency 5 counts delivered pieces from
					// copies built by makeCopy with cloned line lists, since the counting removes
					// matched lines and notes from the collections it receives.
					if(specialChargeDelPerPieceRent && specialCharge.getFrequency() != 10){
						// handles the case when same delivery have diff special charges in the same type of product on multiple invoice lines
						
						ArrayList deliveryNotesForSP = null;
						if ((deliveryNotes != null) && !deliveryNotes.isEmpty()) {
							deliveryNotesForSP = new ArrayList();
							Iterator deliveryNotesIt = deliveryNotes.iterator();
							while(deliveryNotesIt.hasNext()) {
								PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
								PackingNote dn = oldDN.makeCopy();
								if (oldDN.getAllPackingNoteLines() != null) {
									dn.setAllPackingNoteLines((List) ((ArrayList) oldDN.getAllPackingNoteLines()).clone());
								}
								deliveryNotesForSP.add(dn);
							}
						}
						billedQtyForProcessBU = processDeliveryNotesForSpecialChargePerDeliveredPieces(customerInvoiceGenerator, deliveryNotesForSP, invLines, specialCharge.getID());
						deliveryNotesForSP = null;
						// For each processing business unit the delivered quantity is booked on
						// the default cost center at the end date. The last unit enumerated
						// becomes the line's business unit, and all units share the same two row
						// lists.
						if ((billedQtyForProcessBU != null) && (factor != 0)) {					
							Enumeration enumProcessBU = billedQtyForProcessBU.keys();
							while (enumProcessBU.hasMoreElements()) {
								long processBU_ID = (Long)enumProcessBU.nextElement();
								billedQty = (Long)billedQtyForProcessBU.get(processBU_ID);
								if (billedQty != 0 && factor != 0) {
									ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, invoiceHeader.getEndDate(), billedQty);
									ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, billedQty, ABSNumberUtils.round(factor / 1.0d * billedQty,
										invoiceHeader.getCurrency().getInvoiceAmountDecimals()), billedQty, true);
								}
								processBUccr.put(processBU_ID, costCenterReportLines);
								processBUcci.put(processBU_ID, costCenterInvoiceLines);
								processBU_forInvoiceLine = new BusinessUnit(processBU_ID);							
							}
						}
					}else{
						// Otherwise the breakdown rows are rebuilt from the collected lines' own
						// activity and cost center records.
						processPerDelPieceChargedInvLines(invLines, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU);					
					}
				}
				// Frequency 6 bills delivery dates per business unit. Split mode 2 counts only the
				// default cost center's dates, mode 5 counts notes matching the first line's
				// reference, any other mode counts all dates on one cost center. The quantity
				// accumulates across business units.
				if ((deliveryDatesNoCorrTickets != null) && (specialCharge.getFrequency() == 6) &&  !emptyBDEinvoice) {
					acceptSpecialCharge = true;
					if (deliveryDatesNoCorrTickets.keySet() != null) {
						for (Iterator itBu = deliveryDatesNoCorrTickets.keySet().iterator(); itBu.hasNext();) {
							BusinessUnit bu = (BusinessUnit) itBu.next();
							HashMap deliveryDatesSP = (HashMap) deliveryDatesNoCorrTickets.get(bu);
							if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
								long billedQtyBU = processPerDelDateChargedInvLines(deliveryDatesSP, defaultCostCenter, costCenterReportLines, costCenterInvoiceLines);
								customerInvoiceGenerator.write_debugMessage(2, "Billed qty = " + billedQtyBU + " for BUid: " + bu.getID() + " (for split up per cc)");
								billedQty += billedQtyBU;
							} else if (invoiceHeader.getCustomer().getSplitInvoices() == 5) {
								HashSet deliveryDatesNoCorrectionTicket = new HashSet();
								for (Iterator itd = deliveryDatesSP.keySet().iterator(); itd.hasNext();) {
									long costCenterID = ((Long) itd.next()).longValue();
									HashSet deliveryDays = (HashSet) deliveryDatesSP.get(costCenterID);
									deliveryDatesNoCorrectionTicket.addAll(deliveryDays);
								}
								long billedQtyBU = processPerCustomerReference(customerInvoiceGenerator,  deliveryDatesSP, deliveryDatesNoCorrectionTicket, costCenterReportLines, costCenterInvoiceLines,
										invoiceLineActivitiesPerProcBU, invoiceHeader);
								customerInvoiceGenerator.write_debugMessage(2, "Billed qty = " + billedQtyBU + " for BUid: " + bu.getID() + " (for split up per Customer Reference)");
								billedQty += billedQtyBU;
							} else {
								HashSet deliveryDatesNoCorrectionTicket = new HashSet();
								for (Iterator itd = deliveryDatesSP.keySet().iterator(); itd.hasNext();) {
									long costCenterID = ((Long) itd.next()).longValue();
									HashSet deliveryDays = (HashSet) deliveryDatesSP.get(costCenterID);
									deliveryDatesNoCorrectionTicket.addAll(deliveryDays);
								}
								long billedQtyBU = processPerDelDateChargedInvLinesNoSplitUp(customerInvoiceGenerator,  deliveryDatesSP, deliveryDatesNoCorrectionTicket, costCenterReportLines, 
										costCenterInvoiceLines, invoiceLineActivitiesPerProcBU);
								customerInvoiceGenerator.write_debugMessage(2, "Billed qty = " + billedQtyBU + " for BU: " + bu.getID() + " (no split up)");
								billedQty += billedQtyBU;
							}
							
							// Rows are priced after each business unit while the running quantity
							// and the factor are nonzero.
							if (billedQty != 0 && factor != 0) {
								ccrp.processCostCenterReport(costCenterReportLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, 1.0);
								ccil.processCostCenterInvoice(costCenterInvoiceLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 0, 1.0);
							}
							
							// A business unit id of -1 is replaced by the session's current
							// business unit in the keys and on the line.
							processBUccr.put(((bu.getID() != -1) ? bu.getID() : session.getCurrentBusinessUnit().getID()), costCenterReportLines);
							processBUcci.put(((bu.getID() != -1) ? bu.getID() : session.getCurrentBusinessUnit().getID()), costCenterInvoiceLines);
							billedQtyForProcessBU.put((bu != null && bu.getID() != -1) ? bu.getID() : session.getCurrentBusinessUnit().getID(), billedQty);
							processBU_forInvoiceLine = (bu != null && bu.getID() != -1) ? bu  : session.getCurrentBusinessUnit();
							// With the per-activity module, the charge is dropped when the
							// cumulative quantity is still zero after this business unit.
							if (billedQty == 0 && hasInvoicePerActivity) {
								acceptSpecialCharge = false;
							}
						}
					}
				}
				// Frequency 2 on the cost center, with delivery notes present, bills the visit
				// dates split per week.
				if ((deliveryNotes != null) && (specialCharge.getFrequency() == 2) &&  !emptyBDEinvoice && shouldInvoiceOnCostCenter) {
					acceptSpecialCharge = true;
					billedQty = ccrp.splitDaysPerWeek(invoiceEntities.getVisitDates(), defaultCostCenter, costCenterReportLines, costCenterInvoiceLines, ccil);
					if (billedQty != 0 && factor != 0) {
						ccrp.processCostCenterReport(costCenterReportLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, 1.0);
						ccil.processCostCenterInvoice(costCenterInvoiceLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);
					}
				}
				boolean allowDeliveryFee = custInvGen.getSettingOrModule().getIntSystemSetting("ALLOWCHARGEDELIVERYFEE") == 1;
				// With BDE or the delivery-fee setting, and an invoice type other than 4 or 6,
				// frequencies 7 and 8 bill the customer's stops of kind 1 or 2 between start and
				// end dates, and frequencies 3 and 4 bill 1.
				if ((hasBDE || allowDeliveryFee)&& (invoiceHeader.getInvoiceType() != 4) && 
						(invoiceHeader.getInvoiceType() != 6)) {
					if (specialCharge.getFrequency() == 7 && shouldInvoiceOnCostCenter) {
						acceptSpecialCharge = true;
						ArrayList stops = pdStop.getStopsForCustomer(invoiceHeader.getCustomer().getID(), 1, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
						billedQty = ccrp.processPerStopInvLines(stops, defaultCostCenter, costCenterReportLines, costCenterInvoiceLines, ccil);
						if (billedQty != 0 && factor != 0) {
							ccrp.processCostCenterReport(costCenterReportLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, 1.0);
							ccil.processCostCenterInvoice(costCenterInvoiceLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);
						}
					}
	
					if (specialCharge.getFrequency() == 8 && shouldInvoiceOnCostCenter) {
						acceptSpecialCharge = true;
						ArrayList stops = pdStop.getStopsForCustomer(invoiceHeader.getCustomer().getID(), 2, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
						billedQty = ccrp.processPerStopInvLines(stops, defaultCostCenter, costCenterReportLines, costCenterInvoiceLines, ccil);
						if (billedQty != 0 && factor != 0) {
							ccrp.processCostCenterReport(costCenterReportLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, 1.0);
							ccil.processCostCenterInvoice(costCenterInvoiceLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);
						}
					}
					if (specialCharge.getFrequency() == 3 || specialCharge.getFrequency() == 4) {
						acceptSpecialCharge = true;
						billedQty = 1;
					}
				}
				// charge per active wearer
				if (specialCharge.getFrequency() == 9) {
					acceptSpecialCharge = true;
					if (databasecodeURM && invoiceHeader.getCustomer().getSplitInvoices() == 2) {
						billedQty = pdWearer.getCountActiveWearersPerCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), defaultCostCenter.getID());
					} else {
						billedQty = pdWearer.getCountActiveWearersPerCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), -1L);
					}
				}
				// For frequencies 10 and 5 with report rows, the quantity is recomputed by pricing
				// those rows at the factor, replacing any quantity set above, and invoice and
				// activity rows are priced the same way.
				if (((specialCharge.getFrequency() == 10) || (specialCharge.getFrequency() == 5))
						&& (costCenterReportLines != null) && !costCenterReportLines.isEmpty()) {
					billedQty = (long) ccrp.processCostCenterReport(costCenterReportLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, 1.0);
					ccil.processCostCenterInvoice(costCenterInvoiceLines, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);
					ilap.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, factor, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);	
				}
				if (acceptSpecialCharge) {

					customerInvoiceGenerator.write_debugMessage(4, "Fixed amt specialCharge: " + specialCharge.getCode() + ",frequency=" + specialCharge.getFrequency() + ",factor=" + factor + ",billQty=" + billedQty
							+ (specialCharge.getMinInvoiceAmount() == -999.0d ? "" : (",MinInvAmt=" + specialCharge.getMinInvoiceAmount()))
							+ (specialCharge.getMaxInvoiceAmount() == -999.0d ? "" : (",MaxInvAmt=" + specialCharge.getMaxInvoiceAmount())));

					// The invoice-amount bounds and the empty-invoice stop rule both feed
					// shouldCreate; a blocked charge still keeps its rows but gets no line.
					boolean shouldCreate = shouldCreateSpChargeInvoiceLine(specialCharge, invoiceHeader.getInvoiceLines());
					if (!shouldCreate) {
						String strMsgg = "\t\tSpecialCharge inv line will not be created because the over amount ";
						if (specialCharge.getMinInvoiceAmount() != -999.0d) {
							strMsgg = strMsgg + " is smaller than " + specialCharge.getMinInvoiceAmount() + "(MinInvAmt)";
						}
						if (specialCharge.getMaxInvoiceAmount() != -999.0d) {
							if (specialCharge.getMinInvoiceAmount() != -999.0d) {
								strMsgg = strMsgg + " or ";
							}
							strMsgg = strMsgg + " is bigger than " + specialCharge.getMaxInvoiceAmount() + "(MaxInvAmt)";
						}
						customerInvoiceGenerator.write_debugMessage(4, strMsgg);
					}
					// no per stop charge on an empty invoice without stops
					if (emptyBDEinvoice
							&& ((specialCharge.getFrequency() == 7) || (specialCharge.getFrequency() == 8)) && (billedQty == 0) && 
							(invoiceHeader.getInvoiceType() != 4) && 
							(invoiceHeader.getInvoiceType() != 6)) {
						shouldCreate = false;
					}
					// These frequencies are booked on the charge's own business unit or the
					// invoice business unit, and the quantity is recorded for it.
					if ((specialCharge.getFrequency() == 2) || (specialCharge.getFrequency() == 1) ||
							(specialCharge.getFrequency() == 7) || (specialCharge.getFrequency() == 8) ||
							(specialCharge.getFrequency() == 3)	|| (specialCharge.getFrequency() == 9)) {
								processBU_forInvoiceLine = specialCharge.getBusinessUnit();
								if(processBU_forInvoiceLine == null) {
									processBU_forInvoiceLine = invoiceHeader.getInvoiceBusinessUnit();
								}
								billedQtyForProcessBU.put(processBU_forInvoiceLine.getID(), billedQty);
					}

					if (processBU_forInvoiceLine != null && (factor != 0 || zeroLines)) {
						// Revenue document types 4 and 5 create lines even at zero quantity, like
						// the zero-lines setting.
						boolean zeroLinesOrRevenue = zeroLines || invoiceHeader.getDocumentType() == 4
								|| invoiceHeader.getDocumentType() == 5;
						// Amount is quantity times factor without rounding here. Example: 3
						// deliveries at 12.5 give 37.5.
						if (((billedQty != 0 && factor != 0) || zeroLinesOrRevenue) && shouldCreate) {
							invoiceLine = createVariousInvoiceLine(invoiceHeader, specialCharge.getCode(), descrSC, billedQty, 0.0,0.0,	billedQty * factor, 0.0, processBU_forInvoiceLine.getID(), "", 0.0, 0.0, 0, 0.0);
							invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
							invoiceLine.setPrice(factor);
							if (invoiceHeader.getCustomer().isTaxable() && taxableCountry != null) {
								TaxGroup tg = iltax.getApplicableTaxGroup(5, specialCharge.getID(), taxableCountry.getID(),invoiceHeader.getCustomer().getID(), 0, null);
								invoiceLine.setTaxGroup(tg);
							}
							// The new line is tagged with the charge-on-charges and registered in
							// invLinesCharged, so the final step prices that charge over it too.
							if ((invLinesCharged != null) && (spChargeAppliedToSpecialCharge != null)) {
								invoiceLine.setAllSpecialCharges(new ArrayList());
								invoiceLine.getAllSpecialCharges().add(spChargeAppliedToSpecialCharge);
								ArrayList invLinesSC = (ArrayList) invLinesCharged.get(spChargeAppliedToSpecialCharge);
								if (invLinesSC == null) {
									invLinesSC = new ArrayList();
									invLinesCharged.put(spChargeAppliedToSpecialCharge, invLinesSC);
								}
								invLinesSC.add(invoiceLine);
							}
							// Type 1 invoices get default cost center records for the frequencies
							// that collected no rows of their own.
							if (invoiceHeader.getInvoiceType() == 1
									&& specialCharge.getFrequency() != 5 && specialCharge.getFrequency() != 6 && specialCharge.getFrequency() != 2 && 
									specialCharge.getFrequency() != 1 && specialCharge.getFrequency() != 10) {
								ccrp.createDefaultCostCenterRecords(invoiceLine, defaultCostCenter, 0, 0);
							}
							// Frequencies that filled the row lists above hand them to the line.
							if ((specialCharge.getFrequency() == 5) || (specialCharge.getFrequency() == 6) || (specialCharge.getFrequency() == 2) || (specialCharge.getFrequency() == 1) || (specialCharge.getFrequency() == 10) ) {
								invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
								invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
							}
						}
						// Per-business-unit activity records are created only when hasMoreBU
						// reports more than one unit.
						boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
						if (hasMoreBU) {
							ilap.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine);
						}
					}
				}
				
			} else {
				// Percentage charges: processChargedInvLines sums the collected lines into the
				// base and fills the breakdown rows, and the base is rounded to 6 decimals.
				double spMinAmount = 0.0d;
				double spMaxAmount = 0.0d;

				ArrayList invLines = invLinesCharged != null ? invLinesCharged.get(specialCharge):null;
				ArrayList costCenterReportLines = new ArrayList();
				ArrayList costCenterInvoiceLines = new ArrayList();
				ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
				double overAmount = iltax.processChargedInvLines(customerInvoiceGenerator, invLines, costCenterReportLines, costCenterInvoiceLines,
						invoiceLineActivitiesPerProcBU, shouldInvoiceOnCostCenter);
				overAmount = ABSNumberUtils.round(overAmount, 6);
				double factor = currentPrice != null ? currentPrice.getPercentage() : specialCharge.getActivePercentage(invoiceHeader.getEndDate());
				double amount = overAmount * factor / 100.0d;
				
				// A price list bound wins unless it is -999; otherwise the charge's bound is used
				// when its flag is set, else -999.
				spMinAmount = (currentPrice != null) && currentPrice.getMinimumAmount() != -999.0d ? currentPrice.getMinimumAmount() : (specialCharge.isHasMinim() ? specialCharge.getMinimumAmount()
						: -999.0d);
				spMaxAmount = (currentPrice != null) && (currentPrice.getMaximumAmount() != -999.0d) ? currentPrice.getMaximumAmount() : (specialCharge.isHasMaxim() ? specialCharge.getMaximumAmount()
						: -999.0d);

				// After clamping, the factor is recomputed so pricing the rows at factor/100
				// reproduces the clamped amount. Example: base 400 at 2 percent gives 8; minimum
				// 10 makes the amount 10 and the factor 2.5.
				if ((amount < spMinAmount) && (overAmount > 0.0d) && specialCharge.isHasMinim()) {
					amount = spMinAmount;
					factor = amount / overAmount * 100.0d;
				}
				if ((amount > spMaxAmount) && (overAmount > 0.0d) && (spMaxAmount > spMinAmount) && specialCharge.isHasMaxim()) {
					amount = spMaxAmount;
					factor = amount / overAmount * 100.0d;
				}
				
				amount = ABSNumberUtils.round(amount, 6);
				customerInvoiceGenerator.write_debugMessage(4, "Percentage specialCharge: " + specialCharge.getCode() + ",overAmount=" + ABSNumberUtils.round(overAmount, 6) + ",factor=" + factor + ",amount="
						+ ABSNumberUtils.round(amount, 6));
				// Percentage lines need a nonzero base and factor; the zero-lines setting does not
				// apply here.
				if (overAmount != 0 && factor != 0) {
					double amountInvoiceLine = amount;
					// Rounding method 3 rounds the line amount to whole units and is also passed
					// to the row pricing below.
					if (roundTotalAmntInvoice == 3) {
						amountInvoiceLine =  ABSNumberUtils.round(amountInvoiceLine, 0);
					}
					
					long processBU = invoiceHeader.getInvoiceBusinessUnit().getID();
					if (existActivityWithNotRelatedCharge && processingBUWithNotRelatedCharge > 0) {
						processBU = processingBUWithNotRelatedCharge;
					}

					InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeader, specialCharge.getCode(), descrSC, 0.0, overAmount,factor, amountInvoiceLine, 0.0, processBU, "", spMinAmount, spMaxAmount, 0, 0.0);
					invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
					if (invoiceHeader.getCustomer().isTaxable() && taxableCountry != null) {
						invoiceLine.setTaxGroup((iltax.getApplicableTaxGroup(5, specialCharge.getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID(), 0, null)));
					}

					// Rows are priced at factor/100 with two extra decimals so the breakdown adds
					// up to the line.
					ccrp.processCostCenterReport(costCenterReportLines, (factor / 100), 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, false, roundTotalAmntInvoice == 3, 1.0);
					ccil.processCostCenterInvoice(costCenterInvoiceLines, (factor / 100), 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, roundTotalAmntInvoice == 3, 1.0);
					ilap.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, (factor / 100), 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, true, 1.0);
					invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
					invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					if (hasMoreBU) {
						ilap.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine);
					}
					// Percentage lines that do not depend on the invoice amount join the base of
					// the charge-on-charges.
					if ((spChargeAppliedToSpecialCharge != null) && !specialCharge.dependsOnInvoiceAmount()) {
						invoiceLine.setAllSpecialCharges(new ArrayList());
						invoiceLine.getAllSpecialCharges().add(spChargeAppliedToSpecialCharge);
						ArrayList invLinesSC = (ArrayList) invLinesCharged.get(spChargeAppliedToSpecialCharge);
						if (invLinesSC == null) {
							invLinesSC = new ArrayList();
							invLinesCharged.put(spChargeAppliedToSpecialCharge, invLinesSC);
						}
						invLinesSC.add(invoiceLine);
					}
				}
			}
		}
		// create the invoice line for the special that depends on other special charge
		boolean shouldInvoiceOnCostCenter = false;
		// Same cost center test as in the loop, applied to the charge-on-charges.
		if(spChargeAppliedToSpecialCharge != null)
		{
			if(defaultCostCenter != null)
			{
				if(defaultCostCenter.isSpecificSpecialCharge())
				{
					if(costCenterSpecialCharges.contains(spChargeAppliedToSpecialCharge))
					{
						shouldInvoiceOnCostCenter = true;
					}
				}
				else
				{
					boolean onLastCostCenterOnly = false;
					if (spChargeAppliedToSpecialCharge.isFixedAmount() && ((spChargeAppliedToSpecialCharge.getFrequency() == 1) 
																			|| (spChargeAppliedToSpecialCharge.getFrequency() == 2) 
																			|| (spChargeAppliedToSpecialCharge.getFrequency() == 7) 
																			|| (spChargeAppliedToSpecialCharge.getFrequency() == 8))) {
						onLastCostCenterOnly = true;
					}
					if (!onLastCostCenterOnly || (lastInvoicedCostCenter != null && defaultCostCenter.getID() == lastInvoicedCostCenter.getID())) {
						shouldInvoiceOnCostCenter = true;
					}
				}
			}
		}
		// Returns null when there is no charge-on-charges, or when split level 2 and this cost
		// center does not take it.
		if ((spChargeAppliedToSpecialCharge == null) || !((invoiceHeader.getSplitLevel() == 2) && shouldInvoiceOnCostCenter)
				&& (invoiceHeader.getSplitLevel() == 2)) {
			return null;
		}
		// With no tagged lines, only the code is returned and no line is made.
		ArrayList invLinesSC = invLinesCharged != null ? invLinesCharged.get(spChargeAppliedToSpecialCharge):null;
		if ((invLinesSC == null) || (invLinesSC.size() < 1)) {
			return spChargeAppliedToSpecialCharge.getCode();
		}
		String descrSC = null;
		DescriptionObject dObjSC = spChargeAppliedToSpecialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObjSC == null) {
			dObjSC = spChargeAppliedToSpecialCharge.getDescription(invoiceEntities.getPlantLanguage());
		}
		if (dObjSC != null) {
			descrSC = dObjSC.getDescription();
		}
		GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, spChargeAppliedToSpecialCharge, invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		double overAmount = iltax.processChargedInvLines(customerInvoiceGenerator, invLinesSC, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, shouldInvoiceOnCostCenter);
		boolean fixed = spChargeAppliedToSpecialCharge.isFixedAmount();
		// A fixed charge-on-charges is still priced as a percentage of the collected base, using
		// its active percentage on the end date.
		double factor = (currentPrice != null) && !fixed ? currentPrice.getPercentage() : spChargeAppliedToSpecialCharge.getActivePercentage(invoiceHeader.getEndDate());
		double amount = overAmount * factor / 100.0d;

		// Unlike the loop, price list bounds are taken here whenever a price list entry exists.
		double spMinAmount = currentPrice != null ? currentPrice.getMinimumAmount() : spChargeAppliedToSpecialCharge.getMinimumAmount();
		double spMaxAmount = currentPrice != null ? currentPrice.getMaximumAmount() : spChargeAppliedToSpecialCharge.getMaximumAmount();
		if ((amount < spMinAmount) && (overAmount > 0.0d) && spChargeAppliedToSpecialCharge.isHasMinim()) {
			amount = spMinAmount;
			factor = amount / overAmount * 100.0d;
		}
		if ((amount > spMaxAmount) && (overAmount > 0.0d) && (spMaxAmount > spMinAmount) && spChargeAppliedToSpecialCharge.isHasMaxim()) {
			amount = spMaxAmount;
			factor = amount / overAmount * 100.0d;
		}

		customerInvoiceGenerator.write_debugMessage(3, "SpecialCharge applied to special charge invoice line: " + spChargeAppliedToSpecialCharge.getCode() + ",overAmount="
				+ ABSNumberUtils.round(overAmount, 6) + ",factor=" + factor + ",amount=" + ABSNumberUtils.round(amount, 6));

		// The zero-lines setting allows a line even when the base or factor is zero.
		if (!(zeroLines || ((overAmount != 0.0d) && (factor != 0.0d)))) {
			return spChargeAppliedToSpecialCharge.getCode();
		}

		ccrp.processCostCenterReport(costCenterReportLines, (factor / 100), 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, false);
		ccil.processCostCenterInvoice(costCenterInvoiceLines, (factor / 100), 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), 1, 1.0);
		ilap.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, (factor / 100), 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, true, 1.0);
		// The line carries the base, factor and bounds and is booked on the invoice business unit.
		InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeader, spChargeAppliedToSpecialCharge.getCode(), descrSC, 0.0,overAmount,factor, amount, 0.0,
				(invoiceHeader.getInvoiceBusinessUnit().getID()), "", spMinAmount, spMaxAmount, 0, 0.0);
		invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && spChargeAppliedToSpecialCharge.isIncludeInInvoiceMinimum());
		if (invoiceHeader.getCustomer().isTaxable() && taxableCountry != null) {
			invoiceLine.setTaxGroup((iltax.getApplicableTaxGroup(5, spChargeAppliedToSpecialCharge.getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID(), 0,
					null)));
		}
		ccrp.processCostCenterReport(costCenterReportLines, (factor / 100), 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, true);
		ccil.processCostCenterInvoice(costCenterInvoiceLines, (factor / 100), 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);
		// The priced breakdown rows are attached to the line.
		invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
		invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
		if (hasMoreBU) {
			ilap.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine);
		}
		return spChargeAppliedToSpecialCharge.getCode();
	}
	
	/** 
	 * Counts the delivered pieces for a special charge charged per delivered piece. Packing note lines matching the
	 * product, size and finishing method of a product invoice line are consumed from the given delivery notes.
 	 * @param customerInvoiceGenerator
	 * @param deliveryNotes
	 * @param invLines
	 * @param specialChargeID
	 * @return Hashtable with process business unit ids as keys and the quantities processed out of the delivery notes passed in as parameter
	 */
	private Hashtable processDeliveryNotesForSpecialChargePerDeliveredPieces(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ArrayList deliveryNotes, ArrayList invLines, long specialChargeID) {
		Iterator it;
		Iterator invit;
		long qty = 0; 		
		Hashtable billedQtyForProcessBU = new Hashtable();
		if ((invLines != null) && !invLines.isEmpty() && (deliveryNotes != null) && !deliveryNotes.isEmpty()) {
			// only product invoice lines are matched against the packing note lines
			invit =  invLines.iterator();	
			while(invit.hasNext()){
				InvoiceLine invLine = (InvoiceLine) invit.next();
				if (invLine instanceof InvoiceLineProduct) {
					Product pr = ((InvoiceLineProduct) invLine).getProduct();
					SizeDefinition sz = ((InvoiceLineProduct) invLine).getSizeDefinition();
					FinishingMethod fm = ((InvoiceLineProduct) invLine).getFinishingMethod();
					customerInvoiceGenerator.write_debugMessage(3, "InvLine=" + invLine.getLineNumber() + ", productCode=" + pr.getCode() + ", sizeCode=" +  sz.getCode() + ", fmCode=" + fm.getCode());
					it = deliveryNotes.iterator();
					while(it.hasNext()) {
						boolean deleteDeliveryNote = false;
						PackingNote packingNote = (PackingNote) it.next();
						List pnLines = packingNote.getAllPackingNoteLines();
						if ((pnLines != null) && (!pnLines.isEmpty())) {
							Iterator itLines = pnLines.iterator();
							while (itLines.hasNext()) {
								PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
								// An invoice line matches a packing note line on product and
								// finishing method ids, and on size id unless the invoice line's
								// size code is *.
								if (pr.getID() == pnLine.getProduct().getID() && (sz.getID() == pnLine.getSizeDefinition().getID() || sz.getCode().equals("*")) && fm.getID() == pnLine.getFinishingMethod().getID()) {
									customerInvoiceGenerator.write_debugMessage(3, "    NOTE=" + packingNote.getNoteNumber() + ", DelivDate=" + packingNote.getDeliveryDate() + ", qty per pn line =" + pnLine.getDeliveredAmount() + ", pnLineID=" + pnLine.getID());
									// Matched lines are removed so later invoice lines cannot
									// count them again; the note accumulates their delivered
									// amounts.
									itLines.remove();
									deleteDeliveryNote = true;
									packingNote.setSpecialChargeAmount(pnLine.getDeliveredAmount() + packingNote.getSpecialChargeAmount());
								}
							}
						}
						// we should remove a delivery note after a line was processed only if there are no other lines left 
						if (deleteDeliveryNote && packingNote.getAllPackingNoteLines().isEmpty()) {
							it.remove();
							// Quantities are summed per processing business unit, with the note's
							// accumulated amount cast to long. Example: notes of 12 and 5 pieces
							// for one unit give 17.
							if((Long)billedQtyForProcessBU.get(packingNote.getProcessBU().getID()) != null){
								qty = (Long)billedQtyForProcessBU.get(packingNote.getProcessBU().getID());
							}else{
								qty = 0;
							} 
							qty += (long) packingNote.getSpecialChargeAmount();
							billedQtyForProcessBU.put(packingNote.getProcessBU().getID(), qty);
							customerInvoiceGenerator.write_debugMessage(3, "  NOTE qty=" + packingNote.getSpecialChargeAmount());
						}
					}
				}
			}			
		}
		// consider the case when the delivery notes have no invoice line attached
		if ((deliveryNotes != null) && !deliveryNotes.isEmpty()) {
			customerInvoiceGenerator.write_debugMessage(3, "Delivery notes with lines that have no invoice line attached : ");
			it = deliveryNotes.iterator();
			while(it.hasNext()) {
				PackingNote packingNote = (PackingNote) it.next();
				try {
					int qtyProd = pdProductFinishingMethod.getQtyDeliveredForSpecialChargeFromDeliveryNote(packingNote.getID(), specialChargeID);
					if(qtyProd > 0){
						customerInvoiceGenerator.write_debugMessage(3, "    NOTE=" + packingNote.getNoteNumber() + ", DelivDate=" + packingNote.getDeliveryDate() + "  NOTE qty=" + qtyProd);
					}
					
					if((Long)billedQtyForProcessBU.get(packingNote.getProcessBU().getID()) != null){
						qty = (Long)billedQtyForProcessBU.get(packingNote.getProcessBU().getID());
					}else{
						qty = 0;
					} 
					qty += qtyProd;
					
					billedQtyForProcessBU.put(packingNote.getProcessBU().getID(), qty);
				}catch(Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
					qty = 0;
				}
			}
		}
		return billedQtyForProcessBU;
	}
	
	// collects the activity, cost center report and cost center invoice lines of the given invoice lines
	protected void processPerDelPieceChargedInvLines(ArrayList invoiceLines,
			ArrayList ccReportLines, ArrayList ccInvoiceLines,
			ArrayList invLineActivities) {

		// Each line's activity records feed the activity rows; when a line has none, its cost
		// center report rows feed them instead, so each line is counted from one source.
		if ((invoiceLines != null) && !invoiceLines.isEmpty()) {
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
			Iterator it = invoiceLines.iterator();
			while (it.hasNext()) {
				InvoiceLine invoiceLine = (InvoiceLine) it.next();
				List invoiceLineActivities = invoiceLine.getAllInvoiceLineActivities();
				if ((invoiceLineActivities != null) && !invoiceLineActivities.isEmpty()) {
					Iterator itLines = invoiceLineActivities.iterator();
					while (itLines.hasNext()) {
						InvoiceLineActivity ccr = (InvoiceLineActivity) itLines.next();
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invLineActivities,
								ccr.getProcessingBusinessUnit(), null, ccr.getYear(), ccr.getWeek(),
								ccr.getBilledQty(), 0.0);
					}
				}
				List ccRLines = invoiceLine.getAllCostCenterReportLines();
				
				if ((ccRLines != null) && !ccRLines.isEmpty()) {
					Iterator itCCRLines = ccRLines.iterator();
					while (itCCRLines.hasNext()) {
						CostCenterReport ccr = (CostCenterReport) itCCRLines.next();
						ccrp.insertOrUpdateCostCenterReport(ccReportLines, ccr.getCostCenter(),
								ccr.getYear(), ccr.getWeek(), ccr.getQuantity());
						if (invoiceLineActivities != null && !invoiceLineActivities.isEmpty()) {
							continue;
						}
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invLineActivities,
								invoiceLine.getProcessingBusinessUnit(), null, ccr.getYear(),
								ccr.getWeek(), ccr.getQuantity(), 0.0);
					}
				}
				// Cost center invoice rows are merged by cost center with their quantities.
				List ccILines = invoiceLine.getAllCostCenterInvoiceLines();
				if ((ccILines != null) && !ccILines.isEmpty()) {
					Iterator itCCILines = ccILines.iterator();
					while (itCCILines.hasNext()) {
						CostCenterInvoiceLine cci = (CostCenterInvoiceLine) itCCILines.next();
						ccil.insertOrUpdateCostCenterInvoice(ccInvoiceLines, cci.getCostCenter(), cci.getQuantity());	
					}	
				}
							
			}
		}
	}

	/**
	 * Prepares the periodical run. It loads the customer's charges, chooses the charge-on-charges,
	 * and fills invLinesCharged with the invoice lines each charge applies to. Direct invoices
	 * keep only frequencies 4 to 8 in the returned list, and others drop frequency 4. Returns null
	 * when there are no lines (unless URM) or no charges.
	 */
	public ArrayList<SpecialCharge> attachSpecialChargesToInvoiceLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, boolean direct) throws ServerArchipelException {
		
		boolean databasecodeURM = customerInvoiceGenerator.getSettingOrModule().isDatabasecodeURM();
		boolean specialChargeDelPerPieceRent = customerInvoiceGenerator.getSettingOrModule().isSpecialChargeDelPerPieceRent();
		InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
		if (!databasecodeURM  && (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())){
			return null;
		}
		ArrayList<SpecialCharge> custSpecialCharges = utility.getCustomerAllSpecialCharges(invoiceHeader.getCustomer());
		invoiceHeader.getCustomer().setAllSpecialCharges(custSpecialCharges);
		invoiceHeader.getCustomer().setAllSpecialCharges(custSpecialCharges);
		
		if ((custSpecialCharges != null) && !custSpecialCharges.isEmpty()) {
			Map<Integer, ArrayList<SpecialCharge>> invLineTypeCustSpecCharges = customerInvoiceGenerator.getInvoiceEntities().getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer());
			spChargeAppliedToSpecialCharge = null;
			// The charge-on-charges is the first charge listed for line type 16, swapped for the
			// customer's own instance, or null when the customer lacks it.
			if (invLineTypeCustSpecCharges.get(16) != null && invLineTypeCustSpecCharges.get(16).size() >= 1) {
				spChargeAppliedToSpecialCharge = (invLineTypeCustSpecCharges.get(16)).get(0);
				if (custSpecialCharges.contains(spChargeAppliedToSpecialCharge)) {
					int index = custSpecialCharges.indexOf(spChargeAppliedToSpecialCharge);
					spChargeAppliedToSpecialCharge = custSpecialCharges.get(index);
				} else {
					spChargeAppliedToSpecialCharge = null;
				}
			}
			// invLinesCharged is rebuilt on each call, so lines from an earlier invoice are not
			// carried over.
			invLinesCharged = new HashMap<SpecialCharge, ArrayList<?>>(custSpecialCharges.size());
			for (Iterator<SpecialCharge> it = custSpecialCharges.iterator(); it.hasNext();) {
				SpecialCharge specialCharge = it.next();
				// Some charges get an empty list up front so they are present in invLinesCharged
				// even before any line is attached.
				if (direct) {
					if ((specialCharge.getFrequency() == 4) || (specialCharge.isFixedAmount() && (specialCharge.getFrequency() == 5))) {
						invLinesCharged.put(specialCharge, new ArrayList());
					}
					if(!(specialCharge.getFrequency() == 4 || specialCharge.getFrequency() == 5 || specialCharge.getFrequency() == 6 || specialCharge.getFrequency() == 7 || specialCharge.getFrequency() == 8)){
						it.remove();
					}
				} else {
					if (!specialCharge.isFixedAmount() && specialCharge.getFrequency() == 4
							|| (specialCharge.isFixedAmount() && (specialCharge.getFrequency() == 5))) {
						invLinesCharged.put(specialCharge, new ArrayList());
					}
					if (specialCharge.getFrequency() == 4) {
						it.remove();
					}
				}
			}
			for (Iterator<InvoiceLine> it2 = invoiceHeader.getInvoiceLines().iterator(); it2.hasNext();) {
				InvoiceLine invoiceLine = it2.next();
				List specialCharges = null;
				
				// Lines without a type, non-extended lines, and lines of type 9 with sub type 16
				// get no charges.
				if ((invoiceLine.getInvoiceLineType() == null) || !invoiceLine.isExtend() || 
					((invoiceLine.getInvoiceLineType().getID() == 9L) && 
					(invoiceLine.getInvoiceLineSubType() == 16L))) 
				{
					continue;
				}
				
				// skip line type 31 and lines with a budget code
				if ((invoiceLine.getInvoiceLineType().getID() == 31L) || !("".equals(invoiceLine.getBudgetCode()) || invoiceLine.getBudgetCode() ==null)) {
					continue;
				}
				// Lines other than types 1, 2 and 5 (type 5 with sub type 5 counts as other) take
				// charges by weighing category when their kind is 3 or 4: category charges except
				// frequency 10 that the customer has, merged with the customer's own category
				// charges.
				if ((invoiceLine.getInvoiceLineType().getID() != 1L) && (invoiceLine.getInvoiceLineType().getID() != 2L)
						&& ((invoiceLine.getInvoiceLineType().getID() != 5L) || (invoiceLine.getInvoiceLineSubType() == 5L))) {
					if ((invoiceLine.getInvoiceLineType().getType() == 4) || (invoiceLine.getInvoiceLineType().getType() == 3)) {
						InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
						specialCharges = getApplicableCharges(custSpecialCharges, pdSpecialCharge
								.loadRelatedChildren(
										"select W.WEIGHINGCATEGORY_ID, W.SPECIALCHARGE_ID, W.SYSTEMUSER_ID, W.TIMESTAMP  " + 
										"from WEIGHINGCATEGORYCHARGE W, SPECIALCHARGE SC where W.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID and SC.FREQUENCY <> 10" 
										+ " and W.WEIGHINGCATEGORY_ID = ?", invoiceLineProduct.getWeighingCategory().getID(), "obvatia.bl.billing.SpecialCharge"));
						ArrayList specialCharges1 = pdWCPCSpecialCharge.loadSpecialChargesPerCsutomerWeghingCategory(invoiceLineProduct.getWeighingCategory().getID(), invoiceHeader.getCustomer().getID());
						if(specialCharges != null) {
							specialCharges = PersistentObject.union(specialCharges, specialCharges1);
						}else {
							specialCharges = specialCharges1;
						}					
					}
				} else {
					// Types 1, 2 and 5 take the product and finishing method charges. Only
					// customer charges pass that have no line types, or are listed for this line's
					// type.
					InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
					if ((invoiceLineProduct.getProduct() != null) && (invoiceLineProduct.getFinishingMethod() != null)) {
						ArrayList filteredCustSpecialCharges = new ArrayList();
						int lineType = (int) invoiceLine.getInvoiceLineType().getID();
						for (int i = 0; i < custSpecialCharges.size(); i++) {
							SpecialCharge spCharge = custSpecialCharges.get(i);
							if ((spCharge.getInvoiceLineTypes() == null)
									|| ((spCharge.getInvoiceLineTypes() != null) && spCharge.getInvoiceLineTypes().isEmpty())
									|| ((spCharge.getInvoiceLineTypes() != null) && (invLineTypeCustSpecCharges.get(lineType) != null) && invLineTypeCustSpecCharges.get(lineType).contains(
											spCharge))) {
								filteredCustSpecialCharges.add(spCharge);
							}
						}
						specialCharges = getApplicableCharges(filteredCustSpecialCharges, pdProductFinishingMethod.loadRelatedSpecialCharges(invoiceLineProduct.getProduct().getID(),
								invoiceLineProduct.getFinishingMethod().getID(), 0, specialChargeDelPerPieceRent));
					}
					// Without the per-piece-rent setting, type 2 and type 5 lines also take the
					// related charges of kind 2.
					if (!specialChargeDelPerPieceRent && 
							(invoiceLine.getInvoiceLineType().getID() == 2L 
							|| (invoiceLine.getInvoiceLineType().getID() == 5L && invoiceLine.getInvoiceLineSubType() != 5L))
							&& (invoiceLineProduct.getProduct() != null) && (invoiceLineProduct.getFinishingMethod() != null)) {
						specialCharges = PersistentObject.union(specialCharges, pdProductFinishingMethod.loadRelatedSpecialCharges(invoiceLineProduct.getProduct().getID(),
								invoiceLineProduct.getFinishingMethod().getID(), 2));
					}
				}
				// Charges listed for the line's type kind are merged in, or used alone when
				// nothing was found above.
				if (specialCharges == null) {
					specialCharges = (List) invLineTypeCustSpecCharges.get(invoiceLine.getInvoiceLineType().getType());
				} else {
					specialCharges = PersistentObject.union(specialCharges, invLineTypeCustSpecCharges.get(invoiceLine.getInvoiceLineType().getType()));
				}
				if ((specialCharges == null) || specialCharges.isEmpty()) {
					continue;
				}
				for (Iterator itSpecialCharges = specialCharges.iterator(); itSpecialCharges.hasNext();) {
					SpecialCharge specialCharge = (SpecialCharge) itSpecialCharges.next();
					if (invoiceLine.getAllSpecialCharges() == null) {
						invoiceLine.setAllSpecialCharges(new ArrayList());
					}
					// Direct invoices attach only the charges that pass this test. It covers stop
					// delivery fee 1 with frequency 7, delivery fee 2 with frequency 8, the listed
					// fixed frequencies, and percentage charges of any frequency but 5 and 6.
					// Non-direct invoices attach every charge except frequency 4.
					if ((direct && (((invoiceHeader.getStop() != null) && (invoiceHeader.getStop().getDeliveryFee() == 1) && (specialCharge.getFrequency() == 7))
							|| ((invoiceHeader.getStop() != null) && (invoiceHeader.getStop().getDeliveryFee() == 2) && (specialCharge.getFrequency() == 8))
							|| (specialCharge.getFrequency() == 4)
							|| (specialCharge.isFixedAmount() && ((specialCharge.getFrequency() == 5) || (specialCharge.getFrequency() == 4) || (specialCharge.getFrequency() == 6)))
							|| (!specialCharge.isFixedAmount() && ((specialCharge.getFrequency() != 5) && (specialCharge.getFrequency() != 6)))))
							|| (!direct && (specialCharge.getFrequency() != 4))) {
						// A charge is added to the line once, and the line is appended to that
						// charge's list in invLinesCharged.
						if (!invoiceLine.getAllSpecialCharges().contains(specialCharge)) {
							invoiceLine.getAllSpecialCharges().add(specialCharge);
						}
						ArrayList invLines = invLinesCharged.get(specialCharge);
						if ((invLines == null) || invLines.isEmpty()) {
							invLines = new ArrayList();
							invLinesCharged.put(specialCharge, invLines);
						}
						invLines.add(invoiceLine);
					}
				}
			}
			invLineTypeCustSpecCharges = null;
		} else {
			return null;
		}
		
		return custSpecialCharges;
	}

	/**
	 * Keeps, in the order of the second list, the charges also present in the first; equality
	 * decides membership. Either list empty or null, or no overlap, gives null.
	 */
	public ArrayList<SpecialCharge> getApplicableCharges(ArrayList<SpecialCharge> custSpecialCharges, ArrayList<SpecialCharge> specialCharges) {
		if ((custSpecialCharges == null) || custSpecialCharges.isEmpty() || (specialCharges == null) || specialCharges.isEmpty()) {
			return null;
		}
		ArrayList<SpecialCharge> applicableCharges = new ArrayList<>();
		for (Iterator<SpecialCharge> it = specialCharges.iterator(); it.hasNext();) {
			SpecialCharge specialCharge = it.next();
			if (custSpecialCharges.contains(specialCharge)) {
				applicableCharges.add(specialCharge);
			}
		}
		return applicableCharges.isEmpty() ? null : applicableCharges;
	}
	
	/**
	 * Books every delivery on the first cost center key found in the map. HashMap key order is not
	 * defined, so with several keys any of them may be chosen. Setting 1 counts the merged set;
	 * setting 0 counts each cost center's set and adds activity rows for packing notes. Already
	 * invoiced dates and notes are skipped, each counted delivery adds 1, and other settings
	 * return 0.
	 */
	protected long processPerDelDateChargedInvLinesNoSplitUp(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, HashMap deliveryDatesCostCenter, HashSet deliveryDates, ArrayList costCenterReportLines,
			ArrayList costCenterInvoiceLines, ArrayList invoiceLineActivities) {
		long qty = 0;
		CostCenter costCenter = null;
		Iterator it = deliveryDatesCostCenter.keySet().iterator();
		if (it.hasNext()) {
			long costCenterID = ((Long) it.next()).longValue();
			costCenter = new CostCenter(costCenterID);
		}
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		int ssSpcChargePerDelNot = customerInvoiceGenerator.getSettingOrModule().getSsSpcChargePerDelNot();
		if (ssSpcChargePerDelNot == 1) {
			if (deliveryDates != null) {
				for (Iterator it2 = deliveryDates.iterator(); it2.hasNext();) {
					Object ob = it2.next();
					Date deliveryDate = null;
					if (ob instanceof Date) {
						deliveryDate = (Date) ob;
						if (invoiceEntities.getDeliveryDatesAlreadyInvoicedForSC().contains(deliveryDate)) {
							continue;
						}

					} else if (ob instanceof DTOPackingNote) {
						DTOPackingNote dtopacking = (DTOPackingNote) ob;
						if (invoiceEntities.getPackingNotesAlreadyInvoicedForSC().contains(dtopacking)) {
							continue;
						}
						deliveryDate = dtopacking.getDeliveryDate();
					}

					int year = ABSDateUtils.getYearNumberOfWeek(deliveryDate);
					int week = ABSDateUtils.getWeekNumber(deliveryDate);
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, 1.0);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 1.0);
					qty++;
				}

			}
			return qty;
		} 
		if (ssSpcChargePerDelNot ==  0){
			for (it = deliveryDatesCostCenter.keySet().iterator(); it.hasNext();) {
				long costCenterID = ((Long) it.next()).longValue();
				HashSet deliveryDays = (HashSet) deliveryDatesCostCenter.get(costCenterID);
				for (Iterator it2 = deliveryDays.iterator(); it2.hasNext();) {
					Object ob = it2.next();
					Date deliveryDate = null;
					if (ob instanceof Date) {
						deliveryDate = (Date) ob;
						if (invoiceEntities.getDeliveryDatesAlreadyInvoicedForSC().contains(deliveryDate)) {
							continue;
						}
					} else if (ob instanceof DTOPackingNote) {
						DTOPackingNote dtopacking = (DTOPackingNote) ob;
						if (invoiceEntities.getPackingNotesAlreadyInvoicedForSC().contains(dtopacking)) {
							continue;
						}
						deliveryDate = dtopacking.getDeliveryDate();
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivities, 
								new BusinessUnit(dtopacking.getProcessBUId()), null, deliveryDate, 1.0);
					}

					int year = ABSDateUtils.getYearNumberOfWeek(deliveryDate);
					int week = ABSDateUtils.getWeekNumber(deliveryDate);
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, 1.0);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 1.0);
					qty++;

				}
			}
		}
		return qty;
	}
	
	/**
	 * Setting 1 matches the no-split counting. Setting 0 counts only packing notes whose reference
	 * equals the first invoice line's reference, treating a null reference as empty. Plain date
	 * entries count nothing. Example: three notes with two matching references give 2.
	 */
	protected long processPerCustomerReference(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, HashMap deliveryDatesCostCenter, HashSet deliveryDates, ArrayList costCenterReportLines,
			ArrayList costCenterInvoiceLines, ArrayList invoiceLineActivities, InvoiceHeader invoiceHeader) {
		long qty = 0;
		CostCenter costCenter = null;
		Iterator it = deliveryDatesCostCenter.keySet().iterator();
		if (it.hasNext()) {
			long costCenterID = ((Long) it.next()).longValue();
			costCenter = new CostCenter(costCenterID);
		}
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		
		int ssSpcChargePerDelNot = customerInvoiceGenerator.getSettingOrModule().getSsSpcChargePerDelNot();
		if (ssSpcChargePerDelNot == 1) {
			if (deliveryDates != null) {
				for (Iterator it2 = deliveryDates.iterator(); it2.hasNext();) {
					Object ob = it2.next();
					Date deliveryDate = null;
					if (ob instanceof Date) {
						deliveryDate = (Date) ob;
						if (invoiceEntities.getDeliveryDatesAlreadyInvoicedForSC().contains(deliveryDate)) {
							continue;
						}

					} else if (ob instanceof DTOPackingNote) {
						DTOPackingNote dtopacking = (DTOPackingNote) ob;
						if (invoiceEntities.getPackingNotesAlreadyInvoicedForSC().contains(dtopacking)) {
							continue;
						}
						deliveryDate = dtopacking.getDeliveryDate();
					}

					int year = ABSDateUtils.getYearNumberOfWeek(deliveryDate);
					int week = ABSDateUtils.getWeekNumber(deliveryDate);
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, 1.0);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 1.0);
					qty++;
				}

			}
			return qty;
		} 
		
		if (ssSpcChargePerDelNot == 0) {
			for (it = deliveryDatesCostCenter.keySet().iterator(); it.hasNext();) {
				long costCenterID = ((Long) it.next()).longValue();
				HashSet deliveryDays = (HashSet) deliveryDatesCostCenter.get(costCenterID);
				for (Iterator it2 = deliveryDays.iterator(); it2.hasNext();) {
					Object ob = it2.next();
					Date deliveryDate = null;
					if (ob instanceof Date) {
						deliveryDate = (Date) ob;
						if (invoiceEntities.getDeliveryDatesAlreadyInvoicedForSC().contains(deliveryDate)) {
						}
					} else if (ob instanceof DTOPackingNote) {
						DTOPackingNote dtopacking = (DTOPackingNote) ob;
						String pnReference = ((InvoiceLine)invoiceHeader.getInvoiceLines().get(0)).getPnReference();
						if(pnReference == null) {
							pnReference = "";
						}
						if (pnReference.equals(((DTOPackingNote)ob).getReferenceNumber())) {
							qty++;
							deliveryDate = dtopacking.getDeliveryDate();
							int year = ABSDateUtils.getYearNumberOfWeek(deliveryDate);
							int week = ABSDateUtils.getWeekNumber(deliveryDate);
							ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, 1.0);
							ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 1.0);
							ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivities, 
									new BusinessUnit(dtopacking.getProcessBUId()), null, deliveryDate, 1.0);
						}
					}
				}
			}
		}
		return qty;
	}
	
	
	/**
	 * Only the map entry of the given cost center is counted, then the loop stops. Plain dates
	 * always count, while packing notes already invoiced are skipped.
	 */
	protected long processPerDelDateChargedInvLines(HashMap deliveryDatesCostCenter, CostCenter costCenter, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines) {
		long qty = 0;
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		for(Iterator it = deliveryDatesCostCenter.keySet().iterator(); it.hasNext();)
		{
			long costCenterID = ((Long)it.next()).longValue();
			if(costCenterID != costCenter.getID())
			{
				continue;
			}
			HashSet deliveryDays = (HashSet) deliveryDatesCostCenter.get(costCenterID);
			for(Iterator it2 = deliveryDays.iterator(); it2.hasNext();)
			{
				Object ob = it2.next();
				Date deliveryDate = null;
				if (ob instanceof Date) {
					deliveryDate = (Date) ob;
				} else if (ob instanceof DTOPackingNote) {
					DTOPackingNote dtopacking = (DTOPackingNote) ob;
					if (invoiceEntities.getPackingNotesAlreadyInvoicedForSC().contains(dtopacking)) {
						continue;
					}
					deliveryDate = dtopacking.getDeliveryDate();
				}

				int year = ABSDateUtils.getYearNumberOfWeek(deliveryDate);
				int week = ABSDateUtils.getWeekNumber(deliveryDate);
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, 1.0);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 1.0);
				qty++;
			}
			break;
		}
		return qty;
	}

	/**
	 * Groups the customer's client delivery note charges into lines by runs of equal code and
	 * price, after sorting as in the client path. Every entry is booked on its client's
	 * dip-and-cost-center cost center. Report rows use the delivery date or the batch year and
	 * week, depending on ClientInvoicedBasedOn. The last run is flushed after the loop.
	 */
	public void doGenerateResidetialCustomerLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {											
		ArrayList clientDelNoteSpCharges = custInvGen.getInitialCollection(CustomerCollection.CLIENTDELNOTESPCHARGE);
		if (clientDelNoteSpCharges == null || clientDelNoteSpCharges.isEmpty()) {
			return;			
		}
		custInvGen.write_debugMessage(1, "Number of client del note sp charge lines =" + clientDelNoteSpCharges.size());			
		custInvGen.write_debugMessage(1, "Create SPECIAL CHARGES Invoice Lines based on ClientDeliveryNotes");	
		Collections.sort(clientDelNoteSpCharges, new MyCDNSCComparator(invoiceHeader.getEndDate()));
		
		ArrayList processedCDNSPCharges = new ArrayList();
		Iterator it = clientDelNoteSpCharges.iterator();
		SpecialCharge prevSpCharge = null;
		double prevPrice = -999.999;
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
        
        CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
        CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
        
		ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);
        while (it.hasNext()) {
			ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it.next();

            double price = clientdeliverynotespeccharge.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate());
			if (clientdeliverynotespeccharge.isPriceFromCustomerSpecialChargePrice()) {
				GenericSpecialChargePrice priceSC = pdPrices.findSpecialChargePrice(specialChargePriceLists, clientdeliverynotespeccharge.getSpecialCharge(), invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
				if (priceSC != null) {
					price = priceSC.getPrice();
				}
			}		
			
			// A run closes only when rows exist and the code or price changes; the first entry
			// never closes one.
			boolean createInvLine = !costCenterReportLines.isEmpty();
			if (createInvLine) {
				createInvLine = prevSpCharge == null ? false : 
					(!clientdeliverynotespeccharge.getSpecialCharge().getCode().equals(prevSpCharge.getCode()) || prevPrice != price);
			}
			if (createInvLine) {
				createResidentialCustomerInvLine(invoiceHeader, processedCDNSPCharges, prevSpCharge, prevPrice, costCenterReportLines, costCenterInvoiceLines, ccrp, ccil);
				costCenterReportLines = new ArrayList();
				costCenterInvoiceLines = new ArrayList();
				processedCDNSPCharges = new ArrayList();
			}

			clientdeliverynotespeccharge.setCostCenter(pdClient.getDipAndCC(clientdeliverynotespeccharge.getClientDeliveryNote().getClient().getID()).getCostCenter());

            if (custInvGen.getSettingOrModule().getClientInvoicedBasedOn() == 0) {
            	ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getClientDeliveryNote().getDeliveryDate(),
                        clientdeliverynotespeccharge.getQuantity());
			} else {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getYear(),
						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getWeek(), clientdeliverynotespeccharge.getQuantity());
			}
            ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getQuantity());
			processedCDNSPCharges.add(clientdeliverynotespeccharge);	
			prevSpCharge = clientdeliverynotespeccharge.getSpecialCharge();
			prevPrice = price;
		}
		createResidentialCustomerInvLine(invoiceHeader, processedCDNSPCharges, prevSpCharge, prevPrice, costCenterReportLines, costCenterInvoiceLines, ccrp, ccil);

	}
	
	/**
	 * Prices the run's report rows to get the billed quantity, cast to int. A line is made only
	 * when that quantity is nonzero. Unlike the client path, processed entries are recorded only
	 * when a line is created.
	 */
	private void createResidentialCustomerInvLine(InvoiceHeader invoiceHeader,
			ArrayList processedCDNSPCharges, SpecialCharge prevSpCharge,
			double price, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines,
			CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil) throws ServerArchipelException {
		
		int billQty = (int) ccrp.processCostCenterReport(costCenterReportLines, price, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,1);	
		ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0.0d, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1,1.0);
		
		String descrSC = null;
		DescriptionObject dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObjSC == null) {
			dObjSC = prevSpCharge.getDescription(invoiceEntities.getPlantLanguage());
		}
		if (dObjSC != null) {
			descrSC = dObjSC.getDescription();
		}
		if(billQty != 0) {
			InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, prevSpCharge.getCode(), descrSC, billQty, 0.0,0.0,	ABSNumberUtils.round(billQty  * price,invoiceHeader.getCurrency().getInvoiceAmountDecimals()) , price, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);
	
			invLine.setInvoiceLineSubType(37L);
			invLine.setPrice(price);
			
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			// The temporary id comes from the invoice entities counter, not the client
			// generator's.
			invLine.setTemporarDummyID(custInvGen.getInvoiceEntities().getAndIncrementCrtTemporarDummyID());
			
			Iterator itP = processedCDNSPCharges.iterator();
			while(itP.hasNext()) {
				ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge) itP.next();
				processedCDNSC.setInvoiceLine(invLine);
				processedCDNSC.setPrice(price);
			}
			ArrayList allInvoiceLineClients = new ArrayList();
			setIlCInfo(invLine,processedCDNSPCharges,allInvoiceLineClients);
			invLine.setAllInvoiceLineClients(allInvoiceLineClients);
			invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNSPCharges().addAll(processedCDNSPCharges);
		}
	}
	
	/**
	 * Calls fillInvoiceLineClientInfo once per processed entry with its quantity and client id,
	 * building the line's client records.
	 */
	private void setIlCInfo(InvoiceLine invLine, ArrayList<ClientDeliveryNoteSpecCharge> processedCDNSC, ArrayList<InvoiceLineClient> allInvoiceLineClients) throws ServerArchipelException{
		//get qty client per inv line
		for(ClientDeliveryNoteSpecCharge cdnsc:processedCDNSC){			
			fillInvoiceLineClientInfo(invLine, allInvoiceLineClients,cdnsc.getQuantity(), cdnsc.getClientDeliveryNote().getClient().getID(),0.0);
		}
	}
	
}
