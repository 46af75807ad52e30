/*
 * Builds the rent invoice lines that charge a customer for its wearers, from three sources.
 * doGenerateDirectLines reads the customer's wearer inventories and, for garment rent
 * specification 3, emits one line per employment, or for specification 5 one line per distinct
 * employment price. createRENTInvoiceLinesFromSQWearer, reached through doGenerateLinesEU, groups
 * status quo wearers by wearer function and prices each group from standard inventory product
 * prices or the default wearer price. createRENTInvoiceLinesFromFixedWearers turns fixed wearer
 * counts per cost center into one line per resulting price. All paths share the inherited
 * generator state, take line numbers from the counter in invoiceEntities, and read prices and
 * quantities through the inherited data access objects.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.customer.IPDPlpcFixedWearers;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineRentWearer extends AbstractInvoiceLineGenerator {


	/**
	 * Source of the fixed wearer quantities per cost center that are read for a product list entry
	 * in createRENTInvoiceLinesFromFixedWearers.
	 */
	private IPDPlpcFixedWearers pdPlpcFixedWearers;
	/**
	 * Supplies the default wearer price of a wearer function, which is used when the garment rent
	 * specification is 7.
	 */
	private IPDDefaultWearerPrice pdDefaultWearerPrice;

	InvoiceLineRentWearer() {
		super(1, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Nothing is produced unless invoice line type 1 is defined for this customer's run.
		if (!custInvGen.isInvoiceLineTypeDefined(1))
			return;
		// When the garment rent stop flag is set, this method collects its inputs but adds no
		// lines.
		boolean garmentRentStop = invoiceEntities.isGarmentRentStop();
		Customer customer = invoiceHeader.getCustomer();
		ArrayList<PackingNote> deliveryNotes = (ArrayList<PackingNote>) custInvGen
				.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		// The line's special charges are the general ones joined with the customer's own charges
		// registered under line type 1.
		List<SpecialCharge> specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, null);
		if (!garmentRentStop) {
			Map<SpecialCharge, Double> specialChargeE = invoiceEntities.getCustSpecChargeAmounts(customer);
			// Only specifications 3 and 5 are handled here, and any other value adds nothing.
			if (customer.getGarmentRentSpecification() == 3
					|| customer.getGarmentRentSpecification() == 5)
				createGarmentRentInvLines(customer, invoiceHeader, PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(Integer.valueOf(1))), specialChargeE, deliveryNotes);
		}
	}

	/**
	 * Creates the garment rent invoice lines from the wearer inventories of the customer.
	 *
	 * @param customer
	 * @param invoiceHeader
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	private void createGarmentRentInvLines(Customer customer, InvoiceHeader invoiceHeader, List specialChargesW, Map<SpecialCharge, Double> specialChargeE, List deliveryNotes) throws ServerArchipelException {
		// Inventories are consumed from the generator's shared collection, and a null or empty
		// collection means no lines.
		ArrayList<WearerInventory> wearerInventories = (ArrayList<WearerInventory>) this.custInvGen.getInitialCollection(CustomerCollection.WEARERINVENTORIES);
		if ((wearerInventories == null) || (wearerInventories.isEmpty())) {
			return;
		}
		// Previous employment and inventory for a control break. A line is emitted when the
		// employment changes, so inventories of one employment must be adjacent, or that
		// employment gets several lines.
		WearerEmployment lastWEmp = null;
		WearerInventory lastWInventory = null;

		int billedQty = 0;
		// Per-employment totals of net circulating quantity and delivered quantity, which are
		// passed to the line.
		int inventoryQty = 0;
		int deliveredQty = 0;
		double price = 0.0D;

		Iterator it;

		// Rent stop flags for the current group, which only change the outcome when forCompanyWMU
		// is set: haveWInvSameTempRentStop stays true while no later inventory falls outside a
		// stop on the invoice date, and existWInvWithoutTempRentStop records that some inventory
		// is not under a stop.
		boolean haveWInvSameTempRentStop = true;
		boolean weChanged = true;
		boolean hasTempRentStop = false;
		Date tempStartDate = null;
		Date tempEndDate = null;
		long processBU_ID = -1L;
		boolean bExtend = true;
		boolean existWInvWithoutTempRentStop = true;
		// Company WMU mode changes the line description and may drop a group entirely.
		boolean forCompanyWMU = this.settingsAndModules.isForCompanyWMU();
		this.settingsAndModules.isDeliveryDaysUS();

		if (customer.getGarmentRentSpecification() == 3) {
			it = wearerInventories.iterator();

			if (forCompanyWMU) {
				existWInvWithoutTempRentStop = false;
			}
			// With US delivery days, lines are extended only if the customer is billed on the
			// invoice date, otherwise they are always extended.
			bExtend = this.settingsAndModules.isDeliveryDaysUS() ? this.custInvGen.isBilledOnDay(customer, invoiceHeader.getInvoiceDate()) : true;

			// The CHARGELOSSUSINGSTAY setting selects how the already loss-charged quantity is
			// loaded for each inventory.
			boolean chargeLossBasedOnStay = this.custInvGen.getSettingOrModule().getIntSystemSetting("CHARGELOSSUSINGSTAY") == 1;

			while (it.hasNext()) {
				WearerInventory wInventory = (WearerInventory) it.next();
				wInventory.setLossChargedQty(this.pdWearerInventory.loadLossChargedQty(wInventory.getID(), chargeLossBasedOnStay));

				// Employment changed, so the finished group of lastWEmp is written out before the
				// current inventory starts a new group.
				if ((lastWEmp != null) && (!(lastWEmp.equals(wInventory.getWearerEmployment())))) {
					// A missing employment price is logged, and the line is still created with
					// price 0.
					if (lastWEmp.getActualPrice() == null) {
						this.custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Employment price not found for : Wearer=" + lastWEmp.getWearer().getWearerNumber() + ", Employment=" + lastWEmp.getSequenceNumber());
					}

					// Outside WMU mode every group gets a line. In WMU mode a group is skipped
					// only when its inventories do not share one rent stop and none of them is
					// free of a stop.
					if ((!(forCompanyWMU)) || (haveWInvSameTempRentStop) || (existWInvWithoutTempRentStop)) {
						// The process business unit comes from the product of the group's last
						// inventory, and -1 (none found) falls back to the session's current unit.
						processBU_ID = this.pdCustomerActivities.getProcessBUForProduct(customer.getID(), lastWInventory.getProduct().getID());
						if (processBU_ID == -1L) {
							processBU_ID = this.session.getCurrentBusinessUnit().getID();
						}
						// The description is the wearer's full name, or in WMU mode "RENT STOP
						// SINCE" plus the stop start date when the whole group is under the same
						// stop. The billed flag comes from the garment billing date with US
						// delivery days, or otherwise from payment method 1.
						InvoiceLineProduct productInvLine = createProductInvoiceLineDummyPLPC(invoiceHeader, lastWEmp, null, forCompanyWMU ? ((haveWInvSameTempRentStop) && (!(existWInvWithoutTempRentStop)) ? "RENT STOP SINCE " + ABSStringUtils.getABSDateFormatted(this.session.getLocale(), tempStartDate) : null) : lastWEmp.getWearer().getFullName(), 1, lastWEmp.getActualPrice() == null ? 0.0D : lastWEmp.getActualPrice().getPrice(), 0.0D, deliveredQty, 1, inventoryQty, this.settingsAndModules.isDeliveryDaysUS() ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1, null, specialChargesW, specialChargeE, -999.0D, processBU_ID, true);

						// Each line takes the next number from the counter shared through
						// invoiceEntities.
						productInvLine.setLineNumber(this.invoiceEntities.getAndIncrementLastLineNumber());
						productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
						productInvLine.setInvoiceQtyColumn(0L);
						// A group that is entirely rent-stopped in WMU mode is never extended.
						if ((forCompanyWMU) && (haveWInvSameTempRentStop) && (!(existWInvWithoutTempRentStop)))
							productInvLine.setExtend(false);
						else {
							productInvLine.setExtend(bExtend);
						}
						invoiceHeader.getInvoiceLines().add(productInvLine);
					}

					// Reset the totals and flags so the next employment starts a fresh group.
					billedQty = 0;
					inventoryQty = 0;
					deliveredQty = 0;

					haveWInvSameTempRentStop = true;
					hasTempRentStop = false;
					weChanged = true;
					tempStartDate = null;
					tempEndDate = null;
				}
				lastWEmp = wInventory.getWearerEmployment();
				lastWInventory = wInventory;

				// Counted only when the invoice date is outside the temporary rent stop. Example:
				// with a stop from 1 to 15 March, an invoice dated 10 March skips the inventory
				// and one dated 20 March counts it.
				if ((wInventory.getTemporaryRentStopStartDate() == null) || (ABSDateUtils.compareSQLDates(wInventory.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) > 0) || (ABSDateUtils.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) < 0)) {
					++billedQty;

					// Net circulating quantity, for example 5 circulating minus 1 already charged
					// as loss adds 4.
					inventoryQty += wInventory.getCircInventory() - wInventory.getLossChargedQty();

					// Delivered quantity is read from delivery scans, limited to the delivery
					// notes collected for this run.
					int deliveredQtyA = this.pdDeliveryScan.getRealDeliveredQty(lastWEmp.getID(), invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID(), false, deliveryNotes);

					deliveredQty += deliveredQtyA;
				}

				// Every inventory is removed after it is read, so the list is empty when it is
				// handed back at the end.
				it.remove();

				// The first inventory of a group sets the reference stop dates and decides whether
				// the group has an inventory free of a stop.
				if (weChanged) {
					if (forCompanyWMU) {
						existWInvWithoutTempRentStop = false;
					}

					tempStartDate = wInventory.getTemporaryRentStopStartDate();
					tempEndDate = wInventory.getTemporaryRentStopEndDate();

					if ((tempStartDate == null) || (tempEndDate == null) || (ABSDateUtils.compareSQLDates(wInventory.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) > 0) || (ABSDateUtils.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) < 0)) {
						existWInvWithoutTempRentStop = true;
					} else {
						hasTempRentStop = true;
					}

					weChanged = false;
				}
				else {
					// A later inventory whose stop has not started by the invoice date, or has
					// ended before it, means the group no longer shares one active stop.
					if ((((wInventory.getTemporaryRentStopStartDate() != null) && (tempStartDate != null) && (ABSDateUtils.compareSQLDates(invoiceHeader.getInvoiceDate(), wInventory.getTemporaryRentStopStartDate()) < 0))) || (((wInventory.getTemporaryRentStopEndDate() != null) && (tempEndDate != null) && (ABSDateUtils.compareSQLDates(invoiceHeader.getInvoiceDate(), wInventory.getTemporaryRentStopEndDate()) > 0)))) {
						haveWInvSameTempRentStop = false;
					}

					// An inventory with no stop dates at all marks the group as having an
					// inventory free of a stop.
					if ((wInventory.getTemporaryRentStopStartDate() == null) && (wInventory.getTemporaryRentStopEndDate() == null)) {
						existWInvWithoutTempRentStop = true;
					}
				}
			}

			// Reports the now empty list back so these inventories count as processed.
			this.custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES, wearerInventories);

			price = 0.0D;
			// The last group never meets an employment change inside the loop, so it is written
			// out here. Because the list was not empty, lastWEmp has been assigned.
			if (lastWEmp.getActualPrice() == null) {
				this.custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ": Employment price not found for : Wearer=" + lastWEmp.getWearer().getWearerNumber() + ", Employment=" + lastWEmp.getSequenceNumber());
			} else {
				price = lastWEmp.getActualPrice().getPrice();
			}
			// processBU_ID is looked up here for the last group's product, with the current unit
			// as the fallback.
			if ((!(forCompanyWMU)) || (haveWInvSameTempRentStop) || (existWInvWithoutTempRentStop)) {
				processBU_ID = this.pdCustomerActivities.getProcessBUForProduct(customer.getID(), lastWInventory.getProduct().getID());
				if (processBU_ID == -1L) {
					processBU_ID = this.session.getCurrentBusinessUnit().getID();
				}
				InvoiceLineProduct productInvLine = createProductInvoiceLineDummyPLPC(invoiceHeader, lastWEmp, null, forCompanyWMU ? ((haveWInvSameTempRentStop) && (!(existWInvWithoutTempRentStop)) ? "RENT STOP SINCE " + ABSStringUtils.getABSDateFormatted(this.session.getLocale(), tempStartDate) : null) : lastWEmp.getWearer().getFullName(), 1, price, 0.0D, deliveredQty, 1, inventoryQty, this.settingsAndModules.isDeliveryDaysUS() ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1, null, specialChargesW, specialChargeE, -999.0D, processBU_ID, true);

				productInvLine.setLineNumber(this.invoiceEntities.getAndIncrementLastLineNumber());
				productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
				productInvLine.setInvoiceQtyColumn(0L);
				if ((forCompanyWMU) && (haveWInvSameTempRentStop) && (!(existWInvWithoutTempRentStop)))
					productInvLine.setExtend(false);
				else {
					productInvLine.setExtend(bExtend);
				}
				invoiceHeader.getInvoiceLines().add(productInvLine);
			}

		}
		else
		{
			// Maps each employment price to the number of employments at that price.
			HashMap priceEmployees = new HashMap();

			it = wearerInventories.iterator();
			processBU_ID = -1L;
			bExtend = this.settingsAndModules.isDeliveryDaysUS() ? this.custInvGen.isBilledOnDay(customer, invoiceHeader.getInvoiceDate()) : true;

			while (it.hasNext()) {
				WearerInventory wInventory = (WearerInventory) it.next();

				// The business unit is resolved once, from the first inventory's product or else
				// the current unit, and then reused for every price line.
				if (processBU_ID == -1L) {
					processBU_ID = this.pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInventory.getProduct().getID());
				}

				if (processBU_ID == -1L) {
					processBU_ID = this.session.getCurrentBusinessUnit().getID();
				}
				// On each employment change the previous employment is counted once at its price,
				// with a missing price counted at 0. Example: employments A(10.0), A, B(10.0),
				// C(12.5) give {10.0: 2, 12.5: 1}.
				if ((lastWEmp != null) && (!(lastWEmp.equals(wInventory.getWearerEmployment())))) {
					Double price2;
					if (lastWEmp.getActualPrice() == null) {
						this.custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ": Employment price not found for : Wearer=" + lastWEmp.getWearer().getWearerNumber() + ", Employment=" + lastWEmp.getSequenceNumber());
						price2 = Double.valueOf(0.0D);
					} else {
						price2 = Double.valueOf(lastWEmp.getActualPrice().getPrice());
					}
					Integer noOfEmp = (Integer)priceEmployees.get( price2);
					if (noOfEmp == null)
						priceEmployees.put( price2, Integer.valueOf(1));
					else {
						priceEmployees.put( price2, Integer.valueOf(noOfEmp.intValue() + 1));
					}

				}

				lastWEmp = wInventory.getWearerEmployment();

				it.remove();
			}

			this.custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES, wearerInventories);

			Double price2;
			// Counts the final employment, which the change test inside the loop never reaches.
			if (lastWEmp.getActualPrice() == null) {
				this.custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ": Employment price not found for : Wearer=" + lastWEmp.getWearer().getWearerNumber() + ", Employment=" + lastWEmp.getSequenceNumber());
				price2 = Double.valueOf(0.0D);
			} else {
				price2 = Double.valueOf(lastWEmp.getActualPrice().getPrice());
			}
			Integer noOfEmp = (Integer)priceEmployees.get( price2);
			if (noOfEmp == null)
				priceEmployees.put( price2, Integer.valueOf(1));
			else {
				priceEmployees.put( price2, Integer.valueOf(noOfEmp.intValue() + 1));
			}

			// One line per distinct price, described as "MAN AT" plus the currency code and price,
			// with the employee count as quantity. HashMap order leaves the order of these lines
			// unspecified.
			Set enumIter = priceEmployees.keySet();
			for (Iterator priceIterator = enumIter.iterator(); priceIterator.hasNext(); ) {  Double price21 = (Double) priceIterator.next();

				Integer noOfEmp1 = (Integer)priceEmployees.get( price21);
				InvoiceLineProduct productInvLine = createProductInvoiceLineDummyPLPC(invoiceHeader, null, noOfEmp1.toString(), "MAN AT " + invoiceHeader.getCurrency().getCode() + " " + price21.toString(), 1, price21.doubleValue(), 0.0D, 0, noOfEmp1.intValue(), 0, this.settingsAndModules.isDeliveryDaysUS() ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1, null, specialChargesW, specialChargeE, -999.0D, processBU_ID, true);

				productInvLine.setLineNumber(this.invoiceEntities.getAndIncrementLastLineNumber());
				productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
				productInvLine.setInvoiceQtyColumn(0L);

				// Lines grouped by price are never extended.
				productInvLine.setExtend(false);
				invoiceHeader.getInvoiceLines().add(productInvLine);
			}
		}
	}

	/**
	 * Entry point for the EU flow, which builds rent lines from status quo wearers.
	 */
	public void doGenerateLinesEU(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		createRENTInvoiceLinesFromSQWearer(customerInvoiceGenerator, invoiceHeader, invoiceEntities);
	}
	protected void createRENTInvoiceLinesFromSQWearer(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
			InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		// Status quo wearers come from the generator's shared collection, and null or empty means
		// no lines.
		ArrayList<SQWearer> sqWearers = (ArrayList<SQWearer>) customerInvoiceGenerator
				.getInitialCollection(CustomerCollection.SQWEARERS);
		if (sqWearers == null || sqWearers.isEmpty()) {
			return;
		}

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);


		// Collects the distinct wearer functions in first-seen order, and wearers without a
		// function are ignored.
		ArrayList<WearerFunction> wearerFunctions = new ArrayList<WearerFunction>();
		Iterator it = sqWearers.iterator();
		while (it.hasNext()) {
			SQWearer sqWearer = (SQWearer) it.next();
			if (sqWearer.getWearerFunction() == null
					|| wearerFunctions.contains(sqWearer.getWearerFunction()) )
				continue;

			wearerFunctions.add(sqWearer.getWearerFunction());
		}

		// Now, we must process each WF separately.

		it = wearerFunctions.iterator();
		while (it.hasNext()) {

			WearerFunction wf = (WearerFunction) it.next();

			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();

			// Each wearer with this function's ID adds its active wearer count per cost center and
			// year/week to the report lines, and per cost center to the invoice lines. Wearers
			// with zero active wearers are skipped.
			Iterator itLines = sqWearers.iterator();
			while (itLines.hasNext()) {
				SQWearer sqWearer = (SQWearer) itLines.next();
				if (sqWearer.getWearerFunction() == null
						|| sqWearer.getWearerFunction().getID() != wf.getID())
					continue;

				customerInvoiceGenerator.write_debugMessage(4, "WF=" + wf.getCode() + ", BILLQTY=" + sqWearer.getActiveWearersWithFunction() + ", year=" + sqWearer.getStatusQuoHeader().getYear() + ", week="+sqWearer.getStatusQuoHeader().getWeek());

				if (sqWearer.getActiveWearersWithFunction() == 0)
					continue;

				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, sqWearer.getDistributionPoint()
						.getCostCenter(), sqWearer.getStatusQuoHeader().getYear(), sqWearer
								.getStatusQuoHeader().getWeek(), sqWearer.getActiveWearersWithFunction());
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqWearer
						.getDistributionPoint().getCostCenter(), sqWearer.getActiveWearersWithFunction());
			} // end of while (itLines.hasNext()) ...

			// A function with no active wearers gets no invoice line.
			if (costCenterReportLines == null || costCenterReportLines.isEmpty())
				continue;

			// The price comes from the standard inventory product prices or
			// from the default wearer price of the WF.
			double price = 0.0d;

			ArrayList stdInventoryLines = this.pdStandardInventory.getStdInventoryWFTotal(wf.getID());
			boolean nullPrice = false;
			StringBuilder sbRemark = new StringBuilder("");

			// With specification 6 the price is the sum of product price times put-in-use
			// quantity. Example: 2.00 × 3 + 1.50 × 2 = 9.00. Any product without a price (-999)
			// sets nullPrice and adds its code to the comma-separated remark.
			if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 6
					&& stdInventoryLines != null && !stdInventoryLines.isEmpty()) {
				itLines = stdInventoryLines.iterator();
				while (itLines.hasNext()) {
					StandardInventory si = (StandardInventory) itLines.next();
					double productPrice = this.pdPrices.findCustomerProductPrice(
							invoiceHeader.getCustomer().getID(), si.getProduct().getID(),
							invoiceHeader.getEndDate());
					customerInvoiceGenerator.write_debugMessage(5, "Product=" + si.getProduct().getCode()
							+ ", productPrice=" + productPrice + ", putInUse=" + si.getPutInUse());
					if (productPrice != -999.0d) {
						price += (productPrice * si.getPutInUse());
					} else {
			    		nullPrice = true;
			    		if ("".equals(sbRemark.toString()))
			    			sbRemark.append(si.getProduct().getCode());
			    		else
			    			sbRemark.append("," + si.getProduct().getCode());
			    	}
				}
			} else if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 7) {
				// With specification 7 the default wearer price at period end is used, and -999
				// when none exists. Any other specification leaves the price at 0.
				IPOPrice poPrice = this.pdDefaultWearerPrice.getActualPrice(wf.getID(), invoiceHeader.getEndDate());
				price = poPrice == null ? -999.0d : poPrice.getPrice();
			}

			price = ABSNumberUtils.round(price, 6);

			// a single missing product price leaves the whole line without a price
			if (nullPrice)
				price = -999.0d;

			// Quantity is totalled from the report lines with two more decimals than the
			// currency's invoice amount.
			double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0.0d,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

			double notRoundedAmount = 0.0d;
			// The amount is only calculated for a real price, so a -999 price leaves it at 0.
			if (price != -999.0d) {
				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0.0d,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0d);
			}

			// The line carries the wearer function's code and description and the session's
			// current business unit.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, null, null, null, wf.getCode(),
					wf.getDescription(), 3, 0, price, 0.0, quantity, 0,
					0L, notRoundedAmount,
					this.session.getCurrentBusinessUnit().getID(), 0, null, null, 0,
					0.0);

			// The remark lists the product codes whose price was missing.
			if (nullPrice)
				invLine.setRemark(sbRemark.toString());
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		} // end of while (it.hasNext())
	}
	/**
	 * Bills fixed wearers of one product list entry for the given invoice dates. The price depends
	 * on each cost center's changes per week, and one line is emitted per resulting price.
	 */
	public void createRENTInvoiceLinesFromFixedWearers(InvoiceHeader invoiceHeader, ArrayList datesToInvoice, ProductListPerCustomer plpc) throws ServerArchipelException
	{
		if ((datesToInvoice == null) || (datesToInvoice.isEmpty()))
		  return;
		// The entry's current discount for price slot 2 applies to all lines built here.
		double discount = plpc.getCurrentDiscountValue(2);
		ArrayList endWeekends = datesToInvoice;

		// For frequencies 115, 112 or a monthly price, only one date is used. It is the first date
		// when a next period start exists, otherwise the last. Example: with [w1, w2, w3, w4] this
		// gives [w1] or [w4].
		if ((invoiceHeader.getInvoiceFrequency().getID() == 115L) || (invoiceHeader.getInvoiceFrequency().getID() == 112L) || (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())))
		{
		  endWeekends = new ArrayList();
		  if (invoiceHeader.getNextPeriodStartDate() != null)
			endWeekends.add(datesToInvoice.get(0));
		  else
		  {
			endWeekends.add(datesToInvoice.get(datesToInvoice.size() - 1));
		  }
		}

		ArrayList costCenterReportLinesFromFixedWearers = this.pdPlpcFixedWearers.getFixedWearerstoInvoicePerCostCenter(plpc.getID(), endWeekends, invoiceHeader.getEndDate());

		if ((costCenterReportLinesFromFixedWearers == null) || (costCenterReportLinesFromFixedWearers.isEmpty()))
		  return;
		// A contract coefficient of 0 is treated as 1.
		double coef = invoiceHeader.getCustomer().getContractCoefficient() == 0.0D ? 1.0D : invoiceHeader.getCustomer().getContractCoefficient();

		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();

		// Collects the distinct changes-per-week values found in the fixed wearer lines.
		ArrayList acw = new ArrayList();
		Iterator itFixedWearers = costCenterReportLinesFromFixedWearers.iterator();
		while (itFixedWearers.hasNext()) {
		  CostCenterReport cr = (CostCenterReport)itFixedWearers.next();
		  Integer icw = cr.getChangesPerWeek();
		  if (!(acw.contains(icw))) {
			acw.add(icw);
		  }
		}

		Iterator itcw = acw.iterator();
		while (itcw.hasNext())
		{
		  int changesPerWeek = ((Integer)itcw.next()).intValue();
		  this.custInvGen.write_debugMessage(5, "ChangesPerWeek=" + changesPerWeek);
		  // This writes into the entry's slot 2 price, so after the loop the entry keeps the price
		  // of the last changes-per-week value.
		  plpc.setNumberWashesSpecialTreatment(changesPerWeek);
		  plpc.setCurrentPrice(2, this.pdPrices.findChangesPerWeekPrice(2, changesPerWeek, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false, false, false));

		  Iterator it = costCenterReportLinesFromFixedWearers.iterator();
		  while (it.hasNext())
		  {
			CostCenterReport ccri = (CostCenterReport)it.next();

			// Each report line is taken at the last day of its year/week, and skipped if the entry
			// is inactive then or belongs to another changes-per-week value.
			Date endOfWeek = ABSDateUtils.getDateLastDayOfWeek(ABSDateUtils.getDateFromYearWeekDayClear(ccri.getYear(), ccri.getWeek(), ABSCalendar.getInstance().getFirstDayOfWeek()));
			if (!(plpc.isActive(endOfWeek)))
				continue;
			if (ccri.getChangesPerWeek() != changesPerWeek) {
				continue;
			}

			double price = plpc.getCurrentPriceValue(2);
			// Frequency 115 converts to a monthly price with 4.33, and coef becomes 4.33 or 1
			// depending on the coefficient calculation setting. Frequency 112 uses the rent
			// price's own coefficient when it is a CustomerRentPrice. The coef set here carries
			// over to later lines and to the totals below.
			if (invoiceHeader.getInvoiceFrequency().getID() == 115L)
			{
			  price = transformInMonthlyPrice(price, invoiceHeader, 4.33D, false, this.settingsAndModules.getCoefficientCalculationSS());
			  coef = this.settingsAndModules.getCoefficientCalculationSS() == 1 ? 4.33D : 1.0D;
			}
			else if (invoiceHeader.getInvoiceFrequency().getID() == 112L)
			{
			  GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
			  if (rentPriceFromPLPC instanceof CustomerRentPrice) {
				coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient();
			  }

			  price = transformInMonthlyPrice(price, invoiceHeader, coef, false, this.settingsAndModules.getCoefficientCalculationSS());
			}

			// Lines are grouped under their price, so each distinct price builds its own report
			// and invoice line lists.
			this.ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, ccri.getCostCenter(), endOfWeek, ccri.getQuantity(), price, false, 0.0D);
			this.ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, ccri.getCostCenter(), ccri.getQuantity(), price);
		  }

		}

		// No active week matched, so no line is created.
		if ((costCenterReportLinesPerPrice == null) || (costCenterReportLinesPerPrice.isEmpty()))
		{
		  return;
		}

		Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
		while (itCostCenterReportLinesPerPrice.hasNext())
		{
		  Double dPrice = (Double)itCostCenterReportLinesPerPrice.next();
		  ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(dPrice);
		  ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(dPrice);

		  double price = dPrice.doubleValue();
		  double discount1 = discount;

		  boolean isNETPRICEONINVOICE = this.settingsAndModules.isNETPRICEONINVOICE();
		  // With net prices on the invoice, the discount is folded into the price and the line
		  // shows no discount. The -999 marker is left untouched.
		  if ((isNETPRICEONINVOICE) && (price != -999.0D))
		  {
			price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());

			discount1 = 0.0D;
		  }

		  // Quantity is totalled using the finishing method's price factor and the coefficient
		  // derived from the SS setting.
		  double quantity = this.ccrp.processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), this.invoiceLineRentUtilityBean.getCoefficientBasedOnSS(this.custInvGen, coef));

		  double notRoundedAmount = 0.0D;

		  if (price != -999.0D) {
			notRoundedAmount = this.ccil.processCostCenterInvoice(costCenterInvoiceLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), this.invoiceLineRentUtilityBean.getCoefficientBasedOnSS(this.custInvGen, coef));
		  }

		  InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantity, 0, 0L, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, "", plpc, 0, 0.0D);

		  ((InvoiceLineProduct)invLine).setInvoiceQtyColumn((long)quantity);
		  invLine.setAllCostCenterReportLines(costCenterReportLines);
		  invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

		  // Frequency 112 stores the coefficient used on the line. Lines for a period with a next
		  // start date get subtype 7.
		  if (invoiceHeader.getInvoiceFrequency().getID() == 112L)
			invLine.setContractCoefficient(coef);
		  if (invoiceHeader.getNextPeriodStartDate() != null)
			invLine.setInvoiceLineSubType(7L);
		}
		// The per-price maps are emptied once every line has been built.
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();
	  }

}
