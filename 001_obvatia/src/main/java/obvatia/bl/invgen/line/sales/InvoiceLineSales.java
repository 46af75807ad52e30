/*
 * Builds the sales invoice lines of one invoice header from four sources: per-customer product
 * list (PLPC) entries with their delivered quantities, client delivery note lines for residential
 * invoicing, sales and credit work order lines with their emblems, and quantities marked as sold
 * in wash processing. Each path works out price, quantity and amount. It groups quantities by cost
 * center, budget, week or processing business unit through the cost-center report, cost-center
 * invoice and activity helpers, then creates lines through inherited factory methods. The
 * generator context sits in inherited fields such as custInvGen, settingsAndModules and customer,
 * and some entry points set these before their helpers read them.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomerAdditional;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.comparator.ComparatorDistributionPoint;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.bl.invgen.line.InvoiceLineAmountsEnum;
import obvatia.bl.invgen.line.InvoiceLinePLPCAmounts;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.wash.InvoiceEntitiesWash;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.pwb.IPDClient;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so the per-run state held
 * in inherited fields (custInvGen, customer and the rest) is not shared between invoice runs that
 * fetch their own bean.
 */
@Service
@Scope(value = "prototype")
public class InvoiceLineSales  extends AbstractInvoiceLineGenerator_PLPCbased implements DescriptionForEmblemUserDefinedInterface {
	/**
	 * Used in createSalesClientInvoiceLine to resolve the distribution point, and through it the
	 * cost center, of the client that each delivery note line belongs to.
	 */
	private IPDClient pdClient;

	/**
	 * Registers the sales line type with 0 as the second key; shouldInvoice is checked against the
	 * same pair (sales type, 0) in both PLPC paths below.
	 */
	InvoiceLineSales() {
		super(InvoiceLine.SALES_INVOICE_LINE_TYPE, 0);
	}

	/**
	 * Creates at most one US-style product line for a single PLPC and appends it to the header.
	 * The price and discount come from slot 4 of the PLPC, the quantity from the delivery notes of
	 * the customer run, and the special charges from the PLPC and from the customer's type-5
	 * charges. The method returns without adding anything when the sales type is not configured,
	 * when the PLPC should not be invoiced or has no billing day, when the line data check fails,
	 * or when a garment has only the wildcard size.
	 */
	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// Checked on the customer generator, not on this instance, so the answer reflects the
		// configuration of the current customer run.
		if (!custInvGen.isInvoiceLineTypeDefined(InvoiceLine.SALES_INVOICE_LINE_TYPE))
			return;
		ArrayList<PackingNote> deliveryNotes = (ArrayList<PackingNote>) custInvGen
				.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		Customer customer = invoiceHeader.getCustomer();
		// Both the type-5 entry in the invoice line type map and the PLPC's own sales flag must be
		// present; otherwise the method ends without creating a line.
		if (invoiceEntities.getInvoiceLineTypes().get(5) != null
				&& plpc.shouldInvoice(InvoiceLine.SALES_INVOICE_LINE_TYPE, 0)) {
			int directInvoiceHandlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
			// This billing-day gate applies only with US delivery days and when handling charge
			// setting 1 or 2 or the AUJ custom module is active. A PLPC that is not billed on the
			// invoice date is then logged and skipped, so no partial line is produced.
			if (settingsAndModules.isDeliveryDaysUS()
					&& (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2
							|| settingsAndModules.isModuleAUJCustom())
					&& !plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
				custInvGen.write_processLOG("\t\tPLPC has no billing day. No SALES lines will be created!");
				return;
			}
			// Slot 4 is the same price and discount slot that doGenerateResidentialLines fills
			// with findSalesPrice and findDiscount, so both paths read the sales price from one
			// place.
			double price = plpc.getCurrentPriceValue(4);
			double discount = plpc.getCurrentDiscountValue(4);
			// The delivered quantity is computed over the delivery notes that the customer
			// generator loaded as its DELIVERYNOTE collection, and only the DELIVEREDAMOUNT entry
			// of the resulting map is used here.
			InvoiceLinePLPCAmounts deliveredAmounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen,
					deliveryNotes, plpc);
			double deliveredAmount = deliveredAmounts.getCalculatedAmountsPerPLPC()
					.get(InvoiceLineAmountsEnum.DELIVEREDAMOUNT).doubleValue();

			// The "Sales" label and the customer number are passed only so that the check can
			// report which line and customer failed; a false result drops the line silently here.
			if (!invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(),
					plpc.getFinishingMethod(), price, deliveredAmount, "Sales",
					invoiceHeader.getCustomer().getNumber())) {
				return;
			}

			// With the AUS custom module, a garment PLPC whose size is the wildcard "*" cannot be
			// priced per size, so it is logged through logProductWithNoValidSize and no line is
			// created.
			if (AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM) && "*".equals(plpc.getSizeDefinition().getCode())
					&& plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
				logProductWithNoValidSize(plpc.getProduct(), plpc.getSizeDefinition());
				return;
			}

			// Delivered and billed quantities can differ. For billing method 4 with the
			// bill-on-billing-day-only setting, the billed quantity is the sum of deliveries since
			// the last billing day; for example 4 + 3 + 5 deliveries give 12, while
			// deliveredAmount still carries only the current delivered figure.
			double billedQty;
			if (settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()))
				billedQty = getSumDeliveriesSinceLastBillingDay(invoiceHeader.getRouteControl().getDrivingDate(), plpc);
			else {
				billedQty = deliveredAmount;
			}

			// The eighteenth argument is true with US delivery days or when the customer's payment
			// method is 1. The special charges are the union of the PLPC-specific charges and the
			// customer's charges registered under line type 5, and the customer's special charge
			// amounts are passed alongside them.
			InvoiceLineProduct salesInvoiceLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
					plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount,
					deliveredAmount, billedQty, 0,
					(settingsAndModules.isDeliveryDaysUS()) || (customer.getPaymentMethod() == 1), this.taxGroup,
					PersistentObject.union(
							invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc),
							(List) invoiceEntities.getInvLineTypeCustSpecCharges(customer)
									.get(Integer.valueOf(5))),
					invoiceEntities.getCustSpecChargeAmounts(customer), 0.0, true, plpc.getProcessBU_ID(), plpc,
					false);

			// Runs on the finished line with the same PLPC and slot 4, so any size-group price it
			// applies is based on the values the line was created with.
			setSpecialSizeGroupPrice(salesInvoiceLine, plpc, invoiceHeader, 4);

			// Line numbers come from the counter shared through invoiceEntities, so lines made by
			// the different generators of one invoice get distinct, rising numbers.
			salesInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			salesInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

			// The line becomes part of the invoice only at this point; an earlier return leaves
			// the header's line list untouched.
			invoiceHeader.getInvoiceLines().add(salesInvoiceLine);
		}
	}

	/**
	 * Returns the same "Sales" label that doGenerateDirectLines passes to checkInvoiceLineData.
	 */
	@Override
	protected String getClassName() {
		return "Sales";
	}

	/**
	 * Creates the sales lines of a residential client invoice from the client's PLPC lines and
	 * client delivery note (CDN) lines. A wildcard-size PLPC is first expanded into dummy PLPCs
	 * built from the CDN lines, and each dummy is invoiced on its own. Every PLPC then gets its
	 * sales price and discount in slot 4 and bills the CDN lines that match it.
	 * createSalesClientInvoiceLine removes each CDN line it bills, so the final loop sees only the
	 * lines that no PLPC claimed and turns them into dummy PLPCs until getDummyPLPCfromCDN returns
	 * null.
	 */
	public void doGenerateResidentialLines(AbstractCustomerInvoiceGenerator custInvGen,
			ClientInvoiceGenerator clientInvGen, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities)
			throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(InvoiceLine.SALES_INVOICE_LINE_TYPE))
			return;
		// Stores the caller's generator so that the debug output and the helper calls below work
		// on the run that invoked this method.
		this.custInvGen = custInvGen;
		InvoiceParametersForClientDTO parameters = clientInvGen.getInvoiceParametersForClientDTO();

		// Without both PLPC lines and CDN lines nothing can be matched, so either list being null
		// or empty ends the method before any log entry or category lookup.
		ArrayList plpcLines = parameters.getPlpcLines();
		if ((plpcLines == null) || (plpcLines.isEmpty()))
			return;
		ArrayList cdnLines = parameters.getCdnLines();
		if ((cdnLines == null) || (cdnLines.isEmpty())) {
			return;
		}
		// With capped client invoices active, the inventory category lookup below is asked to
		// honour the cap; the flag is read once per call.
		boolean customerIsCappedClientInvoice = hasModule(ABSModules.CAPPEDCLIENTINVOICES);

		this.custInvGen.write_debugMessage(1, "Create SALES Invoice Lines");

		// The category may be null. In that case createSalesClientInvoiceLine leaves the inventory
		// category code and ID of its lines unset.
		InventoryCategory ic = this.invoiceLineUtilityBean.getInventoryCategory(
				invoiceEntities.getAllInventoryCategory(), -1L, parameters.getClientCategoryID(),
				customerIsCappedClientInvoice, 3);

		ArrayList wPriceLists = parameters.getwPriceLists();
		ArrayList wDiscountLists = parameters.getwDiscountLists();
		for (Iterator it = plpcLines.iterator(); it.hasNext();) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
			if (!plpc.shouldInvoice(InvoiceLine.SALES_INVOICE_LINE_TYPE, 0))
				continue;
			this.custInvGen.write_debugMessage(2,
					"PROCESS PLPC " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode() + ","
							+ plpc.getFinishingMethod().getCode());

			// Wildcard PLPCs are expanded first, so CDN lines of concrete sizes are billed on
			// per-size dummy PLPCs. Any CDN lines the dummies did not consume still go to the
			// wildcard PLPC itself below.
			if (plpc.getSizeDefinition().getCode().equals("*")) {
				ArrayList dummyPLPCs = getDummyPLPCLinesFromCDNLines(invoiceHeader, plpc, cdnLines, wPriceLists,
						wDiscountLists);
				if (dummyPLPCs != null)
					for (Iterator itDummy = dummyPLPCs.iterator(); itDummy.hasNext();) {
						ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();
						createSalesClientInvoiceLine(clientInvGen, invoiceHeader, dummyPLPC, cdnLines,
								invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines(), ic, false);
					}
			}
			// Price and discount are set in slot 4 just before this PLPC is invoiced, because
			// createSalesClientInvoiceLine reads them from there. The last argument of
			// findDiscount is true only when a product exists and its merchandise type is not 1.
			plpc.setCurrentPrice(4, this.pdPrices.findSalesPrice(
					invoiceHeader.getCustomer().getID(), plpc, invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));

			plpc.setCurrentDiscount(4, this.pdPrices.findDiscount(4, wDiscountLists, plpc,
					invoiceHeader.getEndDate(), (plpc.getProduct() != null)
							&& (plpc.getProduct().getTypeOfMerchandise() != 1)));

			// Passing false makes the CDN line's delivery date fall inside the PLPC's active
			// period as a condition for matching.
			createSalesClientInvoiceLine(clientInvGen, invoiceHeader, plpc, cdnLines,
					invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines(), ic, false);
		}

		// Each pass asks for the next dummy PLPC built from the CDN lines that are left.
		// Termination depends on getDummyPLPCfromCDN returning null once nothing is left, which
		// requires cdnLines to shrink between calls.
		for (ProductListPerCustomer plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(),
				invoiceHeader.getEndDate(), wPriceLists, wDiscountLists, 5, null); plpc != null; plpc = getDummyPLPCfromCDN(
						cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), wPriceLists, wDiscountLists, 5,
						null)) {
			// A customer ID of -1 on the dummy PLPC means it is not invoiced; the log gives the
			// reason as an activity with a different frequency.
			if (plpc.getCustomerID() != -1L) {
				this.custInvGen.write_debugMessage(2, "PROCESS PRODUCTS NOT IN PLPC "
						+ plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode() + ","
						+ plpc.getFinishingMethod().getCode());
				// True marks a dummy PLPC, which skips the PLPC active-date check when matching
				// CDN lines.
				createSalesClientInvoiceLine(clientInvGen, invoiceHeader, plpc, cdnLines,
						invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines(), ic, true);
			} else
				this.custInvGen.write_debugMessage(2,
						"PRODUCT " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode() + ","
								+ plpc.getFinishingMethod().getCode()
								+ " will not be invoiced: Activity with different frequency");
		}
	}

	/**
	 * Turns every CDN line that matches the PLPC (a dummy PLPC whatever its delivery date) into one
	 * invoice line per budget code. Matched CDN lines are removed from cdnLines and linked to the
	 * new line through processedCDNLines.
	 */
	protected void createSalesClientInvoiceLine(ClientInvoiceGenerator clientInvGen, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, ArrayList cdnLines, ArrayList processedCDNLines, InventoryCategory ic,
			boolean dummyPLPC) throws ServerArchipelException
	{
		// Nothing to match; returning here also keeps the latest-delivery-note tracking on
		// clientInvGen unchanged.
		if ((cdnLines == null) || (cdnLines.isEmpty())) {
			return;
		}

		boolean checkInternalBusinessUnit = this.settingsAndModules.isCheckInvoicedBU();
		// 0 bills on counted plus scanned out quantities dated by the delivery date; any other
		// value bills on counted plus scanned in quantities dated by the note's batch year and
		// week.
		int clientInvoicedBasedOn = this.custInvGen.getSettingOrModule().getClientInvoicedBasedOn();
		boolean hasTextileControlling = (hasModule(ABSModules.TEXTILECONTROLLING))
				|| (hasModule(ABSModules.BUDGETMGMTINVOICING));
		boolean hasWeekStatistics = hasModule(ABSModules.WEEKSTATISTICS);

		// These process beans only aggregate into the maps and lists created below; each call of
		// this method starts with empty aggregates.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main
				.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess invLineActivity = Main
				.getBean(InvoiceLineActivityProcess.class);

		// Only summed directly when week statistics are off; with week statistics the quantity is
		// recomputed per budget from the cost-center report lines.
		double quantity = 0.0D;
		// Maps each budget code to the CDN lines billed under it, so every line can later be
		// linked to the invoice line of its own budget.
		HashMap cprocessedHash = new HashMap();
		HashMap costCenterInvoiceLinesPerBudget = new HashMap();
		HashMap costCenterReportLinesPerBudget = new HashMap();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		boolean useBudget = false;
		String budgetCode = "";
		// A budget applies only with textile controlling or budget management invoicing, budget
		// usage 2, a budget definition, merchandise type 3, the invoicing flag set, and the
		// invoice end date inside the budget period, both ends inclusive. For example, a budget
		// from 1 January to 31 December covers an invoice ending 30 June.
		if ((hasTextileControlling) && (plpc.getBudgetUsage() == 2) && (plpc.getCustomerBudegetDef() != null)) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			if ((ABSDateUtils.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0)
					&& (ABSDateUtils.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0)
					&& (budget.isUsedForInvoicing())
					&& (plpc.getProduct().getTypeOfMerchandise() == 3))
				useBudget = true;
		}
		// Uses an explicit iterator because matched lines are removed from cdnLines while the loop
		// runs.
		for (Iterator it = cdnLines.iterator(); it.hasNext();) {
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
			// A CDN line matches when its product, size and finishing method belong to the PLPC
			// and it was delivered while the PLPC was active; dummy PLPCs accept any delivery
			// date.
			if ((this.invoiceLineUtilityBean.lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(),
					cdnl.getFinishingMethod()))
					&& ((plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate()))
					|| (dummyPLPC))) {
				// The distribution point is looked up once per matched line, and its cost center
				// keys the report and invoice aggregates.
				DistributionPoint dp = this.pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());

				if (hasWeekStatistics) {
					// Reset for every CDN line so that one line's budget exclusion does not carry
					// over to the next.
					budgetCode = "";
					if ((hasTextileControlling) && (useBudget)) {
						// Lines flagged with no department budget are billed without a budget code
						// even when the PLPC has a budget.
						if (cdnl.isNoDepartmentBudget())
							budgetCode = "";
						else {
							budgetCode = plpc.getCustomerBudegetDef().getCode();
						}
						if (!"".equals(budgetCode)) {
							List<PLPCDistribPointNoBudget> noBudgetDistribPoints = plpc.getAllPLPCDistribPointNoBudget();
							if (noBudgetDistribPoints != null) {
								// distribution points excluded from the budget are invoiced without budget code
								for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : noBudgetDistribPoints) {
									if (dp.equals(plpcDistribPointNoBudget.getDistributionPoint())) {
										budgetCode = "";
										break;
									}
								}
							}
						}
					}

					// These two values key the report entries only when billing on out quantities;
					// the in-quantity branch uses the batch's year and week.
					int year = ABSDateUtils.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
					int week = ABSDateUtils.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
					CostCenter cc = dp.getCostCenter();
					this.custInvGen
							.write_debugMessage(
									3,
									"ClientDeliveryNoteLineID=" + cdnl.getID() + ", countedAndScannedOut="
											+ (cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut())
											+ ", countedAndScannedIn="
											+ (cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn()) + ", CostCenterID="
											+ cc.getID());

					// Each call adds the line's quantity to the entry for its cost center, period
					// and budget code, creating the entry if needed. For example, 6 counted and 2
					// scanned out add 8 to that cost center's week.
					if (clientInvoicedBasedOn == 0) {
						ccrp.insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, year, week,
								(double) cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(), budgetCode);

						ccil.insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc,
								(double) cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(), false, budgetCode);
					} else {
						ccrp.insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, cdnl
								.getClientDeliveryNote().getBatch().getYear(), cdnl
								.getClientDeliveryNote().getBatch().getWeek(),
								(double) cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), budgetCode);

						ccil.insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc,
								(double) cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), false, budgetCode);
					}
				} else {
					// Without week statistics the quantities are simply summed; for example 3
					// counted and 2 scanned out add 5.
					quantity += (clientInvoicedBasedOn == 0 ? cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut()
							: cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn());
				}
				// Activities per processing business unit are gathered when either setting asks
				// for them; they are priced and attached to the invoice line later.
				if ((checkInternalBusinessUnit) || (hasWeekStatistics))
					if (clientInvoicedBasedOn == 0) {
						invLineActivity.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
								cdnl.getClientDeliveryNote().getProcessBU(), null, cdnl.getClientDeliveryNote()
										.getDeliveryDate(),
								(double) cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut());
					} else
						invLineActivity.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
								cdnl.getClientDeliveryNote().getProcessBU(),
								null, cdnl.getClientDeliveryNote().getBatch()
										.getYear(),
								cdnl.getClientDeliveryNote().getBatch().getWeek(),
								(double) cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), false);
				// Keeps on the client generator the delivery note with the latest delivery date
				// seen so far; a note with an equal date does not replace it.
				if ((clientInvGen.getLatestClientDeliveryNote() == null)
						|| (ABSDateUtils.compareSQLDates(clientInvGen.getLatestClientDeliveryNote()
								.getDeliveryDate(), cdnl.getClientDeliveryNote()
								.getDeliveryDate()) < 0)) {
					clientInvGen.setLatestClientDeliveryNote(cdnl.getClientDeliveryNote());
				}
				// Removing the billed line keeps later PLPCs and the leftover loop in
				// doGenerateResidentialLines from billing it again.
				it.remove();
				// Without week statistics budgetCode stays "", so all matched lines are grouped
				// under the empty key, which is also the only key used below.
				ArrayList cprocessed = (ArrayList) cprocessedHash.get(budgetCode);
				if (cprocessed != null)
					cprocessed.add(cdnl);
				else {
					cprocessed = new ArrayList();
					cprocessed.add(cdnl);
					cprocessedHash.put(budgetCode, cprocessed);
				}
			}
		}
		InvoiceLineActivityProcess ila = Main
				.getBean(InvoiceLineActivityProcess.class);

		// Nothing to bill: without week statistics when the summed quantity is zero or negative,
		// and with week statistics when no report entries exist and the quantity is not positive.
		if (((!hasWeekStatistics) || (costCenterReportLinesPerBudget == null)
				|| (costCenterReportLinesPerBudget.isEmpty()))
				&& (quantity <= 0.0D)) {
			return;
		}
		// Without week statistics the report map is empty; adding the current budget code with a
		// null value makes the loop below run exactly once, on the summed quantity.
		if (costCenterReportLinesPerBudget.isEmpty()) {
			costCenterReportLinesPerBudget.put(budgetCode, null);
		}
		Iterator itCostCenterReportLinesPerBudget = costCenterReportLinesPerBudget.keySet().iterator();
		while (itCostCenterReportLinesPerBudget.hasNext()) {
			String budget = (String) itCostCenterReportLinesPerBudget.next();
			ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerBudget.get(budget);
			ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budget);

			// Price and discount are read from slot 4 here, after the caller or the dummy builder
			// has filled it for this PLPC.
			double price = plpc.getCurrentPriceValue(4);
			double discount = plpc.getCurrentDiscountValue(4);

			double notRoundedAmount = 0.0D;
			// With report lines, the quantity is recomputed from them at two extra decimals and
			// the amount comes from the cost-center invoice lines. A missing price leaves the
			// amount at 0 but still yields the quantity.
			if ((costCenterReportLines != null) && (!costCenterReportLines.isEmpty())) {
				quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
								.getFinishingMethod().getPriceFactor());
				// -999 marks a missing price
				if (price != -999.0D) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, discount,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
									.getFinishingMethod().getPriceFactor(),
							1.0D);
				}
				if (hasWeekStatistics)
					ila.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, discount,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
									.getFinishingMethod().getPriceFactor(),
							1.0D);
			} else {
				// Amount is price divided by the finishing method's price factor, times quantity,
				// less the discount, rounded to the invoice decimals. For example price 12, factor
				// 2, quantity 10 and discount 5 give 12 / 2 * 10 * 95 / 100 = 57.00.
				notRoundedAmount = ABSNumberUtils.round(price
						/ plpc.getFinishingMethod().getPriceFactor() * quantity * (100.0D - discount) / 100.0D,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			}

			// One product line is created per budget key, with the budget code stored on the line.
			InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
					plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc
							.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0L,
					notRoundedAmount, plpc.getProcessBU_ID(), 0, budget, plpc, 0, 0.0D);

			// Each new line gets the next temporary ID from the client generator's counter.
			invLine.setTemporarDummyID(clientInvGen.incrementCrtTemporarDummyID());

			setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);

			if (ic != null) {
				invLine.setInventoryCategoryCode(ic.getCategoryCode());
				invLine.setInventoryCategoryID(ic.getID());
			}

			// Links each CDN line of this budget to the new line and records the price on it, null
			// when the price is missing, before handing the line to the processed list.
			ArrayList cprocessed = (ArrayList) cprocessedHash.get(budget);
			if (cprocessed != null) {
				for (Iterator it = cprocessed.iterator(); it.hasNext();) {
					ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
					cdnl.setInvoiceLine(invLine);
					cdnl.setPrice(price == -999.0D ? null : Double.valueOf(price));
					processedCDNLines.add(cdnl);
				}
			}

			// Computed before the empty check; hasMoreBU decides below whether activities of the
			// invoice's own business unit are dropped.
			boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
			if ((invoiceLineActivitiesPerProcBU == null) || (invoiceLineActivitiesPerProcBU.size() < 1))
				continue;
			InvoiceLineActivity ilA = null;
			double sumAmount = 0.0D;
			for (Iterator it = invoiceLineActivitiesPerProcBU.iterator(); it.hasNext();) {
				ilA = (InvoiceLineActivity) it.next();
				// With a single processing business unit equal to the invoice's, no split is
				// needed and the activity is removed. Otherwise each activity gets price times
				// billed quantity less discount; for example price 10, 3 pieces and 10 % discount
				// give 27.00.
				if ((!hasMoreBU)
						&& (invoiceHeader.getInvoiceBusinessUnit() != null)
						&& (ilA.getProcessingBusinessUnit().getID() == invoiceHeader
								.getInvoiceBusinessUnit().getID())) {
					it.remove();
				} else {
					if (price != -999.0D) {
						ilA
								.setAmount(ABSNumberUtils.round((price * ilA.getBilledQty() * (100.0D - discount)) / 100.0D,
										invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

						sumAmount += ilA.getAmount();
					} else {
						ilA.setAmount(0.0D);
					}
					ilA.setInvoiceLine(invLine);
				}
			}
			// the rounding difference goes to the last activity
			if (ilA != null) {
				// For example, a line amount of 100.00 split into 33.33 + 33.33 + 33.33 leaves
				// 0.01, which raises the last activity to 33.34. With a missing price sumAmount is
				// 0, so the last activity takes the whole line amount.
				ilA.setAmount(ABSNumberUtils.round(ilA.getAmount() + (invLine.getAmount() - sumAmount),
						invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}

			invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
		}
	}

	/**
	 * Runs the work order path only when the sales type is defined and any of these holds: the
	 * customer invoices sales notes directly under the TRADE module, TRADE is absent, or TRADE is
	 * present with BILLINGTAB set to 2.
	 */
	public void doGenerateDirectLinesEU(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		boolean hasTrandeAndDirectInvSalesNote = (invoiceHeader.getCustomer().isDirectInvSalesNotes())
				&& (this.settingsAndModules.hasModule(ABSModules.TRADE));
		boolean hasBillingTabUS = this.settingsAndModules
				.getIntSystemSetting("BILLINGTAB") == 2;
		boolean hasTradeAndUS = (this.settingsAndModules.hasModule(ABSModules.TRADE)) && (hasBillingTabUS);
		if ((isInvoiceLineTypeDefined(InvoiceLine.SALES_INVOICE_LINE_TYPE))
				&& ((hasTrandeAndDirectInvSalesNote) || (!this.settingsAndModules.hasModule(ABSModules.TRADE))
						|| (hasTradeAndUS)))
			createSALESInvoiceLinesFromWO(invoiceHeader);
	}

	/**
	 * Creates one product line per sales or credit work order line. Each line's quantity, net
	 * price and amount are also recorded in fresh cost-center report and invoice entries, and
	 * activities are attached when several business units are involved. Emblems are gathered
	 * across all work order lines and invoiced after the loop, grouped by product, size and price
	 * or, for template lines without a product, by exact price. Invoiced work orders and garment
	 * sales history entries are stored on the processed entities for later updates.
	 */
	public void createSALESInvoiceLinesFromWO(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Must be set before the stream filter below, whose condition reads this.customer.
		this.customer = invoiceHeader.getCustomer();
		if (this.custInvGen.isInvoiceLineTypeDefined(InvoiceLine.SALES_INVOICE_LINE_TYPE)) {
			this.custInvGen.write_debugMessage(1, "Create SALES Lines from Sales/Credit Delivery Notes");
		}
		ArrayList<WorkOrderLine> salesAndCreditNotesLines = (ArrayList<WorkOrderLine>) this.custInvGen
				.getInitialCollection(CustomerCollection.WORKORDERSFORSALES);
		if (!existsLinesToInvoice(salesAndCreditNotesLines)) {
			return;
		}
		// Keeps only the lines whose work order passes the route status control check for this
		// customer's direct-invoicing flag; the list may become empty and is tested again.
		salesAndCreditNotesLines = (ArrayList) salesAndCreditNotesLines.stream()
				.filter(t -> checkConditionIfCommingFromRouteStatusControlInvoice(t.getWorkOrder(),
						this.customer.isDirectInvSalesNotes()))
				.collect(Collectors.toList());
		if (!existsLinesToInvoice(salesAndCreditNotesLines)) {
			return;
		}
		ArrayList<WorkOrder> salesAndCreditNotesInvoiced = new ArrayList();
		ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced = new ArrayList();
		ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLineEmblemsInvoiced = new ArrayList();
		// Read here from the internal business unit setting equal to 1, whereas the other paths
		// use isCheckInvoicedBU.
		boolean checkInternalBusinessUnit = this.custInvGen.getSettingOrModule().getSettingInternalBusinessUnit() == 1;
		boolean hasWeekStatistics = this.custInvGen.hasModule(ABSModules.WEEKSTATISTICS);
		int settingEmblemsOnSalesNote = this.custInvGen.getSettingOrModule().getSettingEmblemsOnSalesNote();
		this.custInvGen.write_debugMessage(2, "PROCESS SALES AND CREDIT NOTES ");

		ArrayList<CostCenterReport> costCenterReportLines = null;
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = null;
		ArrayList<InvoiceLineActivity> invoiceLineActivitiesPerProcBU = new ArrayList();
		HashMap<ProductSizePrice, List<CostCenterReport>> costCenterReportLinesPerProductSizePrice = new HashMap();
		HashMap<ProductSizePrice, ArrayList<CostCenterInvoiceLine>> costCenterInvoiceLinesPerProductSizePrice = new HashMap();
		HashMap<ProductSizePrice, ArrayList<InvoiceLineActivity>> invoiceLineActivitiesPerProductSizePrice = new HashMap();
		Map<EmblemTemplateLine, List<QtyPerSalesPrice>> qtyPerUserDefinedEmblem = new HashMap();
		double billQty = 0.0D;
		double amount = 0.0D;
		// Holds its value across iterations; the emblem lines created after the loop use the value
		// left by the last processed work order line.
		long invoiceLineSubType = 0L;
		Date salesDate = null;
		// Used only to log each work order once, which assumes the lines of one work order arrive
		// one after another.
		int prevWorkOrderNumber = -1;
		ArrayList<Long> workOrders = null;

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main
				.getBean(CostCenterInvoiceLineProcess.class);

		InvoiceLineSalesOrderDiscount il = Main
				.getBean(InvoiceLineSalesOrderDiscount.class);
		Map<WorkOrderLine, Map<Long, Double>> amountPerWOL = new HashMap();
		Iterator<WorkOrderLine> it = salesAndCreditNotesLines.iterator();
		while (it.hasNext()) {
			// Fresh lists on every pass, so each invoice line owns only its own cost-center
			// entries.
			costCenterReportLines = new ArrayList();
			costCenterInvoiceLines = new ArrayList();
			WorkOrderLine wol = it.next();
			if (workOrders == null)
				workOrders = new ArrayList();
			if (!workOrders.contains(Long.valueOf(wol.getWorkOrder().getID())))
				workOrders.add(Long.valueOf(wol.getWorkOrder().getID()));
			salesDate = wol.getWorkOrder().getCompletionDate();
			String supplMsg;

			this.custInvGen.getInvoiceEntities().getProductFromList(wol.getProduct());

			this.custInvGen.getInvoiceEntities().getSizeDefinitionFromList(wol.getSizeDefinition());

			this.custInvGen.getInvoiceEntities().getFinishingMethodFromList(wol.getFinishingMethod());
			supplMsg = "";
			// Origin 6 is logged as a sales note with subtype 17 and bills the filled quantity.
			// Origin 7 is logged as a credit note with subtype 18 and bills the returned quantity,
			// positive under TRADE and negated otherwise.
			if (wol.getWorkOrder().getOrigin() == 6) {
				invoiceLineSubType = 17L;
				supplMsg = " SALES NOTE=";
				billQty = wol.getQuantityFilled();
			} else if (wol.getWorkOrder().getOrigin() == 7) {
				invoiceLineSubType = 18L;
				supplMsg = " CREDIT NOTE=";
				if (this.custInvGen.getSettingOrModule().hasModule(ABSModules.TRADE))
					billQty = wol.getQuantityReturned();
				else
					billQty = -wol.getQuantityReturned();
			}
			if (prevWorkOrderNumber != wol.getWorkOrder().getWorkOrderNumber()) {
				this.custInvGen.write_debugMessage(3, "PROCESS " + supplMsg
						+ wol.getWorkOrder().getWorkOrderNumber() + ", Sales Date=" + salesDate);
			}

			// May be null when no PLPC matches or the lookup fails; the code below then uses price
			// factor 1 and no custom code or description.
			ProductListPerCustomer plpc = getPLPCfromWorkOrder(invoiceHeader, wol);
			prevWorkOrderNumber = (int) wol.getWorkOrder().getWorkOrderNumber();

			// For sales and credit notes the net price is the sales price less the line discount,
			// rounded to the currency decimals. For example 20.00 with 15 % gives 17.00. Other
			// origins keep -999 and use the gross sales price.
			double netSalesPrice = -999.0D;
			if ((wol.getWorkOrder().getOrigin() == 6) || (wol.getWorkOrder().getOrigin() == 7)) {
				netSalesPrice = ABSNumberUtils.round(
						wol.getSalesPrice() * ((100.0D - wol.getDiscount()) / 100.0D),
						invoiceHeader.getCurrency().getDecimals());
			}
			this.custInvGen.write_debugMessage(4, "Product=" + wol.getProduct().getCode() + ", SizeDef="
					+ wol.getSizeDefinition().getCode() + ", FinMeth=" + wol.getFinishingMethod().getCode()
					+ ", BilledQty=" + billQty + ", SalesPrice="
					+ ((wol.getWorkOrder().getOrigin() != 6)
							&& (wol.getWorkOrder().getOrigin() != 7) ? wol.getSalesPrice() : netSalesPrice));

			// With the AUJ custom module, a work order line outside a billing or delivery day is
			// logged and skipped before any aggregate is touched.
			if ((this.settingsAndModules.isModuleAUJCustom())
					&& (!this.invoiceLineUtilityBean.isBillingOrDeliveryDay(this.settingsAndModules, wol,
							invoiceHeader))) {
				this.custInvGen.write_debugMessage(1, "\t\tCustomer " + invoiceHeader.getCustomer()
						+ " is not billed on day. No SALES lines will be created!");
				continue;
			}
			// Amount is the billed quantity times the net or gross price, divided by a price
			// factor above 1, then rounded. For example 3 * 17.00 = 51.00, and with factor 2 it is
			// 25.50.
			if ((wol.getWorkOrder().getOrigin() == 6) || (wol.getWorkOrder().getOrigin() == 7))
				amount = billQty * netSalesPrice;
			else {
				amount = billQty * wol.getSalesPrice();
			}
			if (wol.getFinishingMethod().getPriceFactor() > 1) {
				amount /= wol.getFinishingMethod().getPriceFactor();
			}
			amount = ABSNumberUtils.round(amount, invoiceHeader.getCurrency()
					.getInvoiceAmountDecimals());

			// The cost center of the work order's distribution point keys both aggregates for this
			// line.
			CostCenter costCenterPerDip = wol.getWorkOrder().getDistributionPoint()
					.getCostCenter();

			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenterPerDip,
					ABSDateUtils.getYearNumberOfWeek(salesDate), ABSDateUtils.getWeekNumber(salesDate),
					billQty, amount);

			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenterPerDip, billQty, amount,
					false);
			if ((checkInternalBusinessUnit) || (hasWeekStatistics)) {
				this.ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
						wol.getWorkOrder().getBusinessUnit(), null, ABSDateUtils.getYearNumberOfWeek(salesDate),
						ABSDateUtils.getWeekNumber(salesDate), billQty, amount);
			}

			// The billed quantity is recomputed from the single report entry with discount 0,
			// because the net price already includes the discount.
			billQty = ccrp.processCostCenterReport(costCenterReportLines,
					(wol.getWorkOrder().getOrigin() != 6) && (wol.getWorkOrder().getOrigin() != 7)
							? wol.getSalesPrice()
							: netSalesPrice,
					0.0D, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1);

			double notRoundedAmount = 0.0D;
			if ((wol.getWorkOrder().getOrigin() != 6) && (wol.getWorkOrder().getOrigin() != 7)) {
				if (wol.getSalesPrice() != -999.0D) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines,
							wol.getSalesPrice(), 0.0D, invoiceHeader
									.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1, 1.0D);
				}

			} else if (netSalesPrice != -999.0D) {
				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, netSalesPrice, 0.0D,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1, 1.0D);
			}

			// The quantity is passed both as a double and truncated to int, and the business unit
			// of the work order is the processing unit.
			InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, wol.getProduct(), wol.getSizeDefinition(),
					wol.getFinishingMethod(), plpc != null ? plpc.getCustomCode() : null,
					plpc != null ? plpc.getCustomDescription() : null, 0, 0,
					(wol.getWorkOrder().getOrigin() != 6) && (wol.getWorkOrder().getOrigin() != 7)
							? wol.getSalesPrice()
							: netSalesPrice,
					0.0D, billQty, (int) billQty, 0L, notRoundedAmount, wol.getWorkOrder().getBusinessUnit()
							.getID(),
					0, "", plpc, 0, 0.0D);

			// Overwrites the amount with the rounded value computed above, so the line total
			// equals quantity times price over the price factor.
			invLine.setAmount(ABSNumberUtils.round(amount,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			// Activities are attached only when more than one processing business unit occurs; the
			// list is replaced right after this line's processing.
			boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
			if (hasMoreBU) {
				this.ilap.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
			}

			invLine.setInvoiceLineSubType(invoiceLineSubType);
			if (!salesAndCreditNotesInvoiced.contains(wol.getWorkOrder())) {
				salesAndCreditNotesInvoiced.add(wol.getWorkOrder());
			}

			// Each garment sales history ID becomes a DTO tagged with the distribution point's
			// cost center when there is one; contains filters duplicates by equals.
			ArrayList<Long> arGarmentSalesHistory = wol.getGarmentSalesHistoryIDs();
			for (Iterator<Long> iterator = arGarmentSalesHistory.iterator(); iterator.hasNext();) {
				long gshID = iterator.next().longValue();
				DTOGarmentSalesHistory dto = new DTOGarmentSalesHistory(gshID);
				if ((wol.getWorkOrder().getDistributionPoint() != null)
						&& (wol.getWorkOrder().getDistributionPoint().getCostCenter() != null))
					dto.setCostCenterID(wol.getWorkOrder().getDistributionPoint().getCostCenter()
							.getID());
				if (!gshForSalesOrderLinesInvoiced.contains(dto)) {
					gshForSalesOrderLinesInvoiced.add(dto);
				}
			}

			// the next line collects its own activities
			invoiceLineActivitiesPerProcBU = new ArrayList();

			// Emblems are only aggregated here; their invoice lines are created after the loop by
			// createSALESInvoiceLineForWOLE or createSALESInvoiceForWOLEUserDefined.
			if ((settingEmblemsOnSalesNote == 1) && (wol.getAllEmblems() != null)
					&& (!wol.getAllEmblems().isEmpty())) {
				fillDataForInvoicingWorkOrderLineEmblem(invoiceHeader, costCenterReportLinesPerProductSizePrice,
						costCenterInvoiceLinesPerProductSizePrice, invoiceLineActivitiesPerProductSizePrice, wol,
						costCenterPerDip, qtyPerUserDefinedEmblem, amountPerWOL);

				if (wol.getAllEmblems() != null) {
					wol.getAllEmblems().stream().forEach( t ->
			                prepareGshForSalesOrderLineEmblemsInvoiced(gshForSalesOrderLineEmblemsInvoiced, t) );
			
				}
			}

			// The work order's discount percentage applies to the line amount, rounded to the
			// currency decimals; for example 10 % of 51.00 is 5.10.
			double discPercentage = wol.getWorkOrder().getDiscountPercentage();
			double calculatedDiscount = ABSNumberUtils
					.round((discPercentage * invLine.getAmount()) / 100.0D, invoiceHeader
							.getCurrency().getDecimals());

			// Discount lines are generated per line here without TRADE, or with TRADE and
			// BILLINGTAB 2; under TRADE without it, doGenerateLines creates them through
			// InvoiceLineSalesOrderDiscount.doGenerateDirectLines.
			boolean conditionRegardingTRADEmodule = (!this.settingsAndModules.hasModule(ABSModules.TRADE))
					|| ((this.settingsAndModules.hasModule(ABSModules.TRADE))
							&& (this.settingsAndModules
									.getIntSystemSetting("BILLINGTAB") == 2));
			if ((wol.getWorkOrder().getDiscountPercentage() > 0.0D) && (conditionRegardingTRADEmodule))
				il.generateDiscountLines(invoiceHeader, costCenterReportLines,
						costCenterInvoiceLines, wol, calculatedDiscount, invLine);
		}
		// Stored after the loop so that later steps can update the invoiced work orders and sales
		// history entries.
		this.custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced()
				.addAll(salesAndCreditNotesInvoiced);
		this.custInvGen.getInvoiceEntities().getProcessedInvoiceEntities()
				.setGshForSalesOrderLinesInvoiced(gshForSalesOrderLinesInvoiced);
		this.custInvGen.getInvoiceEntities().getProcessedInvoiceEntities()
				.setGshForSalesOrderLineEmblemsInvoiced(gshForSalesOrderLineEmblemsInvoiced);

		// Emblem lines are built only when both aggregate maps hold entries; the maps are cleared
		// afterwards so they cannot be billed twice.
		if ((settingEmblemsOnSalesNote == 1) && (!costCenterReportLinesPerProductSizePrice.isEmpty())
				&& (!costCenterInvoiceLinesPerProductSizePrice.isEmpty())) {
			createSALESInvoiceLineForWOLE(invoiceHeader, costCenterReportLinesPerProductSizePrice,
					costCenterInvoiceLinesPerProductSizePrice, invoiceLineSubType,
					invoiceLineActivitiesPerProductSizePrice);

			// With BILLINGTAB 2, emblem discount lines are generated per work order line from the
			// amounts collected per emblem ID, together with the cost-center lists of the last
			// processed line.
			if (this.settingsAndModules.getIntSystemSetting("BILLINGTAB") == 2) {
				for (Map.Entry<WorkOrderLine, Map<Long, Double>> amountPerWOLine : amountPerWOL.entrySet()) {
					il.generateDiscountLinesEmblem(invoiceHeader, costCenterReportLines, costCenterInvoiceLines,
							amountPerWOLine.getKey(), amountPerWOLine.getValue());
				}
			}
			costCenterReportLinesPerProductSizePrice.clear();
			costCenterInvoiceLinesPerProductSizePrice.clear();
		}

		// Emblems from template lines without a product are billed as various lines only when
		// settlement is active; their buckets are cleared afterwards.
		if ((settingEmblemsOnSalesNote == 1) && (this.settingsAndModules.isSettlementActive())
				&& (!qtyPerUserDefinedEmblem.isEmpty())) {
			createSALESInvoiceForWOLEUserDefined(invoiceHeader, invoiceLineSubType, qtyPerUserDefinedEmblem);
			qtyPerUserDefinedEmblem.clear();
		}
	}

	/**
	 * Logs and returns false for a null or empty list, so callers can simply return.
	 */
	private boolean existsLinesToInvoice(ArrayList<WorkOrderLine> salesAndCreditNotesLines) {
		if ((salesAndCreditNotesLines == null) || (salesAndCreditNotesLines.isEmpty())) {
			this.custInvGen.write_debugMessage(2, "No sales line from Sales/Credit Notes found to be created ");

			return false;
		}
		return true;
	}

	/**
	 * Creates one various invoice line for each emblem template line and each price bucket, with
	 * the bucket's quantity and price. The description combines the emblem type's line description
	 * with the template's two descriptions. The tax group is taken first from the per-subtype map
	 * of the customer's country under key "12*10", and otherwise from the customer's groups for
	 * line type 12.
	 */
	private void createSALESInvoiceForWOLEUserDefined(InvoiceHeader invoiceHeader, long invoiceLineSubType,
			Map<EmblemTemplateLine, List<QtyPerSalesPrice>> qtyPerUserDefinedEmblem)
			throws ServerArchipelException {
		for (Map.Entry<EmblemTemplateLine, List<QtyPerSalesPrice>> qtyPerEmblemTemplateLine : qtyPerUserDefinedEmblem
				.entrySet()) {
			this.custInvGen.write_debugMessage(3, "create SALES Invoice Line For WOL Emblem User defined type : "
					+ qtyPerEmblemTemplateLine.getKey().getEmblemType() + " , description : "
					+ getLineDescription(qtyPerEmblemTemplateLine.getKey().getEmblemType()));

			List<QtyPerSalesPrice> qtyPerSalesPriceList = (List) qtyPerEmblemTemplateLine.getValue();
			if (qtyPerSalesPriceList != null) {
				for (QtyPerSalesPrice qtyPerSalesPrice : qtyPerSalesPriceList) {
					double salesPrice = qtyPerSalesPrice.getPrice();
					int billQuantity = qtyPerSalesPrice.getQty();
					// Amount is quantity times price, for example 4 * 2.50 = 10.00, then rounded
					// to the invoice decimals when set on the line.
					double amount = billQuantity * salesPrice;
					this.custInvGen.write_debugMessage(4, "amount=" + amount + ", BilledQty=" + billQuantity
							+ ", SalesPrice=" + salesPrice);

					// Missing descriptions are treated as empty, so the second description is
					// always the type description followed by " |" and the concatenated texts.
					String description = qtyPerEmblemTemplateLine.getKey()
							.getDescription() != null
									? qtyPerEmblemTemplateLine.getKey().getDescription()
									: "";
					String description2 = qtyPerEmblemTemplateLine.getKey()
							.getDescription2() != null
									? qtyPerEmblemTemplateLine.getKey().getDescription2()
									: "";

					InvoiceLine invLine = createVariousInvoiceLine(
							invoiceHeader, "" + getLineDescription(qtyPerEmblemTemplateLine
									.getKey().getEmblemType()),
							getLineDescription(qtyPerEmblemTemplateLine.getKey()
									.getEmblemType()) + " |"
									+ description + description2,
							billQuantity, 0.0D, 0.0D, amount, salesPrice, this.session.getCurrentBusinessUnit()
									.getID(),
							null, 0.0D, 0.0D, 0, 0.0D);

					invLine.setAmount(ABSNumberUtils.round(amount,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invLine.setInvoiceLineSubType(invoiceLineSubType);

					InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);

					TaxGroup taxGroup = null;
					HashMap<Integer, TaxGroup> taxGroups = invLineTax.getTaxGroupPerInvoiceLineType(this.custInvGen,
							null, invoiceHeader.getCustomer().getID(), invoiceHeader
									.getCustomer().getCountry().getID(), false);

					HashMap<String, TaxGroup> taxGroupPerInvoiceLineSubtype = this.pdTaxGroup
							.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry()
									.getID());

					if ((taxGroupPerInvoiceLineSubtype != null) && (!taxGroupPerInvoiceLineSubtype.isEmpty())) {
						String key = "12*10";
						taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
					}

					// Falls back when the per-subtype map is empty or lacks the key.
					if (taxGroup == null) {
						taxGroup = taxGroups.get(Integer.valueOf(12));
					}
					invLine.setTaxGroup(taxGroup);
				}
			}
		}
	}

	/**
	 * Refreshes the descriptions of the product, size, finishing method and product group in the
	 * customer's language, then loads the PLPC valid on the invoice end date for that product,
	 * size and finishing method. Any exception is printed and the method returns null.
	 */
	private ProductListPerCustomer getPLPCfromWorkOrder(InvoiceHeader invoiceHeader, WorkOrderLine wol) {
		ProductListPerCustomer plpc = null;
		try {
			this.custInvGen.getInvoiceEntities().updateStrDescription(wol.getProduct(),
					invoiceHeader.getCustomer().getLanguage());
			this.custInvGen.getInvoiceEntities().updateStrDescription(wol.getSizeDefinition(),
					invoiceHeader.getCustomer().getLanguage());
			this.custInvGen.getInvoiceEntities().updateStrDescription(wol.getFinishingMethod(),
					invoiceHeader.getCustomer().getLanguage());
			this.custInvGen.getInvoiceEntities().fillPGDescription(invoiceHeader.getCustomer(),
					wol.getProduct().getProductGroup());

			plpc = this.pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getEndDate(),
					invoiceHeader.getCustomer().getID(), wol.getProduct().getID(), wol.getSizeDefinition()
							.getID(),
					wol.getFinishingMethod().getID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plpc;
	}

	/**
	 * Aggregates the emblems of one work order line. Emblems with their own product and size, or
	 * with a template line that has a product, go into the maps keyed by product, size and net
	 * price, and into activities when business unit checks or week statistics are on. Template
	 * lines without a product go into user-defined price buckets. Every emblem's amount is also
	 * added to amountPerWO under the work order line and emblem ID for discount calculation.
	 */
	private void fillDataForInvoicingWorkOrderLineEmblem(InvoiceHeader invoiceHeader,
	        HashMap<ProductSizePrice, List<CostCenterReport>> costCenterReportLinesPerProductSizePrice,
	        HashMap<ProductSizePrice, ArrayList<CostCenterInvoiceLine>> costCenterInvoiceLinesPerProductSizePrice,
	        HashMap<ProductSizePrice, ArrayList<InvoiceLineActivity>> invoiceLineActivitiesPerProductSizePrice,
	        WorkOrderLine wol,
	        CostCenter costCenterPerDip,
	        Map<EmblemTemplateLine,List<QtyPerSalesPrice>> qtyPerUserDefinedEmblem,
	        Map<WorkOrderLine,Map<Long,Double>> amountPerWO)
	{
	    boolean checkInternalBusinessUnit = this.settingsAndModules.isCheckInvoicedBU();
	    boolean hasWeekStatistics = this.settingsAndModules.hasModule(ABSModules.WEEKSTATISTICS);
	    Iterator<WorkOrderLineEmblem> itEmblems = wol.getAllEmblems().iterator();
	    Date salesDate = wol.getWorkOrder().getCompletionDate();
	    
	    while (itEmblems.hasNext()) {
	        WorkOrderLineEmblem wole = itEmblems.next();
	        // The emblem's net price uses the parent work order line's discount; for example 5.00
	        // with 20 % gives 4.00 at two currency decimals.
	        double netSalesPriceEmblem = ABSNumberUtils.round(
	                wole.getSalesPrice() * ((100.0D - wol.getDiscount()) / 100.0D),
	                invoiceHeader.getCurrency().getDecimals());
	        double amount = wole.getQtyIssued() * netSalesPriceEmblem;
	        
	        if((wole.getProduct() != null) && (wole.getSizeDefinition() != null)) {
		        this.ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerProductSizePrice, costCenterPerDip,
		                ABSDateUtils.getYearNumberOfWeek(salesDate), ABSDateUtils.getWeekNumber(salesDate),
		                wole.getQtyIssued(), amount,
		                netSalesPriceEmblem,
		                wole.getProduct().getID(),
		                wole.getSizeDefinition().getID());
		
		        this.ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerProductSizePrice, costCenterPerDip, wole.getQtyIssued(),
		                netSalesPriceEmblem,
		                wole.getQtyIssued(),
		                wole.getProduct().getID(),
		                wole.getSizeDefinition().getID());
		
		        if ((checkInternalBusinessUnit) || (hasWeekStatistics)) {
		            // The cost center is passed into the activity key only when the customer's
		            // invoices are split by value 2, which keeps a per-cost-center split possible
		            // later.
		            this.ilap.insertOrUpdateInvoiceLineActivitiesPeProductSizePrice(invoiceLineActivitiesPerProductSizePrice,
		                    wol.getWorkOrder().getBusinessUnit(),
		                    invoiceHeader.getCustomer().getSplitInvoices() == 2 ? costCenterPerDip : null,
		                            ABSDateUtils.getYearNumberOfWeek(salesDate),
		                            ABSDateUtils.getWeekNumber(salesDate),
		                            wole.getQtyIssued(),
		                            amount,
		                            netSalesPriceEmblem,
		                            wole.getProduct().getID(),
		                            wole.getSizeDefinition().getID());
		        } 
	        }else if (wole.getEmblemTemplateLine() != null) {
	        	// The template's size definition is used together with its product; the case is
	        	// chosen only by the product being present.
	        	if (wole.getEmblemTemplateLine().getProduct() != null) {
		            this.ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerProductSizePrice, costCenterPerDip,
			                ABSDateUtils.getYearNumberOfWeek(salesDate), ABSDateUtils.getWeekNumber(salesDate),
			                wole.getQtyIssued(), amount,
		                	netSalesPriceEmblem,
		                	wole.getEmblemTemplateLine().getProduct().getID(),
		                	wole.getEmblemTemplateLine().getSizeDefinition().getID());
		
		        	this.ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerProductSizePrice, costCenterPerDip, wole.getQtyIssued(),
				                netSalesPriceEmblem,
				                wole.getQtyIssued(),
				                wole.getEmblemTemplateLine().getProduct().getID(),
				                wole.getEmblemTemplateLine().getSizeDefinition().getID());
		
		        	if ((checkInternalBusinessUnit) || (hasWeekStatistics)) {
		            this.ilap.insertOrUpdateInvoiceLineActivitiesPeProductSizePrice(invoiceLineActivitiesPerProductSizePrice,
		                        wol.getWorkOrder().getBusinessUnit(),
		                        invoiceHeader.getCustomer().getSplitInvoices() == 2 ? costCenterPerDip : null,
		                                ABSDateUtils.getYearNumberOfWeek(salesDate),
		                                ABSDateUtils.getWeekNumber(salesDate),
		                                wole.getQtyIssued(),
		                                amount,
		                                netSalesPriceEmblem,
		                                wole.getEmblemTemplateLine().getProduct().getID(),
		                                wole.getEmblemTemplateLine().getSizeDefinition().getID());
		        	}
	        	} else {
	        		// Buckets match on exact double equality of the net price. For example, an
	        		// existing bucket at 5.00 with quantity 3 plus an emblem at 5.00 with quantity
	        		// 2 becomes quantity 5, while an emblem at 6.00 opens a new bucket.
	        		List<QtyPerSalesPrice> qtyPerSalesPriceList = new ArrayList();
	        		
		        	if (!qtyPerUserDefinedEmblem.isEmpty()) {
		        		qtyPerSalesPriceList = qtyPerUserDefinedEmblem.get(wole.getEmblemTemplateLine()) != null ? qtyPerUserDefinedEmblem.get(wole.getEmblemTemplateLine()) : qtyPerSalesPriceList;
		        	}
		        	double currentPrice = netSalesPriceEmblem;
		        	// Both conditions together mean that the list is not empty and at least one
		        	// bucket has exactly the current price.
		        	if (!qtyPerSalesPriceList.isEmpty() && (qtyPerSalesPriceList.isEmpty() ? false : !qtyPerSalesPriceList.stream().noneMatch(t -> t.getPrice() == currentPrice))) {
		        		Optional<QtyPerSalesPrice> optionalQtyPerSalesPrice = qtyPerSalesPriceList
		        				.stream()
		        				.filter(t -> t.getPrice() == currentPrice)
		        				.findFirst();
		        		
		        		if (optionalQtyPerSalesPrice.isPresent()) {
		        			int qty = optionalQtyPerSalesPrice.get().getQty();
		        			optionalQtyPerSalesPrice.get().setQty(qty + wole.getQtyIssued());
		        		}
		        	} else {
		        		QtyPerSalesPrice qtyPerSalesPrice = new QtyPerSalesPrice();
		        		qtyPerSalesPrice.setPrice(currentPrice);
		        		qtyPerSalesPrice.setQty(wole.getQtyIssued());
		        		
		        		qtyPerSalesPriceList.add(qtyPerSalesPrice);
		        		qtyPerUserDefinedEmblem.put(wole.getEmblemTemplateLine(), qtyPerSalesPriceList);
		        	}
		        	
		        	// necessary for discount calculation
		        	amount = wole.getQtyIssued() * netSalesPriceEmblem;
	        	}
	        }
	        
	        // necessary for discount calculation
	        Map<Long,Double> mapEmblemAmountForWOL = new HashMap<>();
	        // Amounts add up per emblem ID; for example the same emblem seen twice with 8.00 and
	        // 4.00 stores 12.00.
	        if (amountPerWO.get(wol) != null) {
	        	mapEmblemAmountForWOL = amountPerWO.get(wol);
	        }
	        double amountFromCollection = 0D;
	        if (mapEmblemAmountForWOL.get(wole.getID()) != null) {
	        	amountFromCollection = mapEmblemAmountForWOL.get(wole.getID());
	        }
	        mapEmblemAmountForWOL.put(wole.getID(), amount + amountFromCollection);
	        amountPerWO.put(wol, mapEmblemAmountForWOL); 
	    }
	}
	
	/**
	 * Adds the emblem's garment sales history IDs as DTOs without duplicates, and only when the
	 * global parameters mark the run as being for sales orders.
	 */
	private void prepareGshForSalesOrderLineEmblemsInvoiced(ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLineEmblemsInvoiced,
    		WorkOrderLineEmblem wole)
    {
    	if (this.custInvGen.getGlobalParam().isForSalesOrder()) {
	        ArrayList<Long> arGarmentSalesHistory = wole.getGarmentSalesHistoryIDs();
			for (Iterator<Long> iterator = arGarmentSalesHistory.iterator(); iterator.hasNext();) {
				long gshID = iterator.next().longValue();
				DTOGarmentSalesHistory dto = new DTOGarmentSalesHistory(gshID);
				if (!gshForSalesOrderLineEmblemsInvoiced.contains(dto))
					gshForSalesOrderLineEmblemsInvoiced.add(dto);
			}
    	}
    }

	/**
	 * Creates one product line per product, size and price key, with the current business unit as
	 * processing unit and no finishing method. With split invoices value 2 and more than one
	 * active distribution point, the key's entries are split per cost center and each cost center
	 * gets its own line. Otherwise a single line gets the key's total quantity and amount. Keys
	 * whose quantity adds up to zero produce no line.
	 */
	protected void createSALESInvoiceLineForWOLE(InvoiceHeader invoiceHeader,
			HashMap<ProductSizePrice, List<CostCenterReport>> costCenterReportLinesPerProductSizePrice,
			HashMap<ProductSizePrice, ArrayList<CostCenterInvoiceLine>> costCenterInvoiceLinesPerProductSizePrice,
			long invoiceLineSubType,
			HashMap<ProductSizePrice, ArrayList<InvoiceLineActivity>> invoiceLineActivitiesPerProductSizePrice)
			throws ServerArchipelException {
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main
				.getBean(CostCenterInvoiceLineProcess.class);

		InvoiceLineActivityProcess invLineActivity = Main
				.getBean(InvoiceLineActivityProcess.class);

		ArrayList<CostCenter> processedCostCenter = new ArrayList();
		ArrayList<DistributionPoint> distributionPoints = null;

		this.custInvGen.write_debugMessage(3, "create SALES Invoice Line For WOL Emblem ");
		// The distribution points are loaded once per call, with every filter argument set to -1.
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2)
			distributionPoints = this.pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(
					invoiceHeader.getCustomer().getID(), -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L);
		Iterator<ProductSizePrice> it = costCenterReportLinesPerProductSizePrice.keySet().iterator();
		while (it.hasNext()) {
			ProductSizePrice psp = it.next();
			double price = psp.getPrice();
			Product product = new Product(psp.getProduct_ID());
			SizeDefinition size = new SizeDefinition(psp.getSizeDefinition_ID());
			this.custInvGen.getInvoiceEntities().getProductFromList(product);
			this.custInvGen.getInvoiceEntities().getSizeDefinitionFromList(size);
			this.custInvGen.getInvoiceEntities().updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
			this.custInvGen.getInvoiceEntities().updateStrDescription(size, invoiceHeader.getCustomer().getLanguage());
			List<CostCenterReport> costCenterReportLines = (List) costCenterReportLinesPerProductSizePrice.get(psp);
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerProductSizePrice
					.get(psp);
			ArrayList<InvoiceLineActivity> invoiceLineActivitiesPerProcBU = (ArrayList) invoiceLineActivitiesPerProductSizePrice
					.get(psp);

			if ((invoiceHeader.getCustomer().getSplitInvoices() == 2) && (distributionPoints != null)
					&& (distributionPoints.size() > 1)) {
				// Sorting keeps the points of one cost center together. The previous-ID check and
				// processedCostCenter then make sure each cost center is billed only once per bucket.
				processedCostCenter.clear();
				// The list is sorted again for every key; sorting is needed for the previous-ID
				// check to see neighbouring points of one cost center.
				Collections.sort(distributionPoints, new ComparatorDistributionPoint());
				Iterator<DistributionPoint> itCC = distributionPoints.iterator();
				long prevCostCenterId = -1L;
				while (itCC.hasNext()) {
					CostCenter costCenter = itCC.next().getCostCenter();
					if (!processedCostCenter.contains(costCenter)) {
						// Extracts only the entries of the current cost center from this key's
						// report, invoice and activity lists.
						List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(
								costCenterReportLines, costCenter.getID());
						List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(
								costCenterInvoiceLines, costCenter.getID());
						List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = invLineActivity
								.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());

						if ((costCenterReportLinesSplit != null) && (!costCenterReportLinesSplit.isEmpty())) {
							// Called with zero price and discount and zero decimals, so it is used
							// here only to total the quantity.
							double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0.0D, 0.0D, 0,
									false, 0, 1.0D);

							if ((billQuantity != 0.0D) && (prevCostCenterId != costCenter.getID())) {
								double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLinesSplit);

								InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, product, size, null, null,
										null, 0, 0, price, 0.0D, billQuantity, (int) billQuantity, 0L, amount,
										this.session.getCurrentBusinessUnit().getID(), 0, "", null, 0,
										0.0D);

								invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency()
										.getInvoiceAmountDecimals()));
								invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
								invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
								boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
								if (hasMoreBU) {
									invLineActivity.createInvoiceLineActivitiesPerProcBU(
											invoiceLineActivitiesPerProcBUSplit, invLine);
								}
								invLine.setInvoiceLineSubType(invoiceLineSubType);
							}
						}
						processedCostCenter.add(costCenter);
					}
					prevCostCenterId = costCenter.getID();
				}
			} else {
				// Without a split, the totals of the report entries give the quantity and amount
				// directly.
				double billQuantity = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
				if (billQuantity != 0.0D) {
					double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);
					this.custInvGen.write_debugMessage(4, "Product=" + product.getCode() + ", SizeDef="
							+ size.getCode() + ", BilledQty=" + billQuantity + ", SalesPrice=" + price);

					InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, product, size, null, null, null, 0, 0,
							price, 0.0D, billQuantity, (int) billQuantity, 0L, amount,
							this.session.getCurrentBusinessUnit().getID(), 0, "", null, 0, 0.0D);

					invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					if (hasMoreBU) {
						invLineActivity.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
					}
					invLine.setInvoiceLineSubType(invoiceLineSubType);
				}
			}
			costCenterReportLines = null;
			costCenterInvoiceLines = null;
		}
	}

	/**
	 * Creates sales lines, subtype 1, from the quantities that wash processing marked as sold, one
	 * per price key. The quantity comes from the sold cost-center report entries and the amount
	 * from the sold invoice entries, both divided by the PLPC's price factor. Activities for the
	 * key are priced, and the line takes the processing business unit of the first activity when
	 * activities exist.
	 */
	public void doGenerateSoldLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew)
			throws ServerArchipelException {
		if (iew.getCostCenterReportLinesSoldPerPrice().size() > 0) {
			this.custInvGen.write_debugMessage(3, "create Sales Line based on PNL.QtySold");

			Iterator ity = iew.getCostCenterReportLinesSoldPerPrice().keySet().iterator();
			while (ity.hasNext()) {
				KeyStructure key = (KeyStructure) ity.next();
				ArrayList costCenterReportLinesSold = (ArrayList) iew.getCostCenterReportLinesSoldPerPrice().get(key);
				ArrayList costCenterInvoiceLinesSold = (ArrayList) iew.getCostCenterInvoiceLinesSoldPerPrice()
						.get(key);
				ArrayList invoicelineActivitiesPerProcBU_Sold = iew
						.getInvoicelineActivitiesPerProcBU_SoldPerPrice() != null
								? (ArrayList) iew.getInvoicelineActivitiesPerProcBU_SoldPerPrice().get(key)
								: null;
				double price = key.getPrice();

				// The quantity is computed at two extra decimals; a key whose quantity is zero
				// gets no line.
				double quantity = this.ccrp.processCostCenterReport(costCenterReportLinesSold, price, 0.0D,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
								.getFinishingMethod().getPriceFactor());

				// Activities are priced before the zero-quantity check and with the plain invoice
				// decimals, unlike the report and invoice entries.
				this.ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_Sold, price, 0.0D,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc
								.getFinishingMethod().getPriceFactor(),
						1.0D);
				if (quantity == 0.0D) {
					continue;
				}
				double notRoundedAmount = 0.0D;
				// A price of -999 leaves the amount at 0 while the line is still created with its
				// quantity.
				if (price != -999.0D) {
					notRoundedAmount = this.ccil.processCostCenterInvoice(costCenterInvoiceLinesSold, price, 0.0D,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
									.getFinishingMethod().getPriceFactor(),
							1.0D);
				}
				InvoiceLine invLineSold = createProductInvoiceLine(invoiceHeader, plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
						plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0.0D,
						quantity, (int) quantity, 0L, notRoundedAmount, iew.getProcessBU_ID(), 0,
						key.getBudget(), plpc, 0, 0.0D);

				invLineSold.setInvoiceLineSubType(1L);
				invLineSold.setAllCostCenterReportLines(costCenterReportLinesSold);
				invLineSold.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSold);
				// Without any sold activities the line keeps the processing business unit it was
				// created with.
				if ((iew.getInvoicelineActivitiesPerProcBU_SoldPerPrice() == null)
						|| (iew.getInvoicelineActivitiesPerProcBU_SoldPerPrice().size() <= 0))
					continue;
				invLineSold.setProcessingBusinessUnit(
						((InvoiceLineActivity) invoicelineActivitiesPerProcBU_Sold.get(0)).getProcessingBusinessUnit());

				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU_Sold);
				if (hasMoreBU)
					this.ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_Sold,
							invLineSold);
			}
		}
	}

	/**
	 * Under TRADE, customers who invoice sales notes directly with type 1 are skipped. All other
	 * TRADE customers get work order lines, then sales order discount lines when BILLINGTAB is not
	 * 2, then postage and transport lines, then handling charge lines, in that order. The route
	 * control US generator then updates garment sales history and packing notes. Without TRADE,
	 * the one-argument doGenerateDirectLines overload is called instead.
	 */
	public void doGenerateLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (this.settingsAndModules.hasModule(ABSModules.TRADE)) {
			if ((invoiceHeader.getCustomer().isDirectInvSalesNotes())
					&& (invoiceHeader.getCustomer().getDirectInvSalesNotesType() == 1)) {
				return;
			}
			doGenerateDirectLinesEU(invoiceHeader);
			boolean hasBillingTabUS = this.settingsAndModules
					.getIntSystemSetting("BILLINGTAB") == 2;
			if (!hasBillingTabUS) {
				// With BILLINGTAB 2 the discounts were already generated per work order line in
				// createSALESInvoiceLinesFromWO, so this generator is skipped.
				InvoiceLineSalesOrderDiscount il = Main
						.getBean(InvoiceLineSalesOrderDiscount.class);
				il.doGenerateDirectLines(invoiceHeader);
			}
			InvoiceLineSalesOrderPostageTransportCost ilpost = Main
					.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
			ilpost.doGenerateDirectLines(invoiceHeader);

			InvoiceLineDirectSalesHandlingCharge ilhandling = Main
					.getBean(InvoiceLineDirectSalesHandlingCharge.class);

			ilhandling.doGenerateDirectLines(invoiceHeader);
			// The garment sales history and packing note update runs only when the current
			// generator is the route control US type, after all TRADE lines exist.
			if ((this.custInvGen instanceof CustomerInvoiceGeneratorRouteControlUS)) {
				((CustomerInvoiceGeneratorRouteControlUS) this.custInvGen)
						.updateGarmentSalesHistoryandPackingNotesForTrade(
								this.custInvGen.getInvoiceEntities().getProcessedInvoiceEntities(), invoiceHeader);
			}
		} else {
			doGenerateDirectLines(invoiceHeader);
		}
	}

	/**
	 * Sums the PLPC's delivered amounts from the day after the previous PLPC billing date up to
	 * the driving date. For example, a previous billing date on the 3rd and a driving date on the
	 * 7th count deliveries from the 4th to the 7th.
	 */
	private int getSumDeliveriesSinceLastBillingDay(Date drivingDate, ProductListPerCustomer plpc)
			throws ServerArchipelException {
		Date previousBillingDate = Main
				.getBean(ProductListPerCustomerAdditional.class)
						.getPreviousPLPCBillingDate(plpc.getID(), drivingDate.toLocalDate());

		return this.pdPackingNoteLine.getPlpcDeliveredAmountBetween2Dates(plpc, ABSDateUtils.getDatePlusDays(previousBillingDate,
				1), drivingDate);
	}
}
