package obvatia.bl.invgen.cust;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineAutoReplace;
import obvatia.bl.invgen.line.InvoiceLineCustomGarmentCharge;
import obvatia.bl.invgen.line.InvoiceLineEasyCare;
import obvatia.bl.invgen.line.InvoiceLineEmblem;
import obvatia.bl.invgen.line.InvoiceLineExchange;
import obvatia.bl.invgen.line.InvoiceLineGarmentInsurance;
import obvatia.bl.invgen.line.InvoiceLineImageCare;
import obvatia.bl.invgen.line.InvoiceLineLease;
import obvatia.bl.invgen.line.InvoiceLineMinimum;
import obvatia.bl.invgen.line.InvoiceLineMiscellaneous;
import obvatia.bl.invgen.line.InvoiceLineReplaceLoss;
import obvatia.bl.invgen.line.InvoiceLineResidentialWash;
import obvatia.bl.invgen.line.InvoiceLineSpecialCharge;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.rent.InvoiceLineRentBM6;
import obvatia.bl.invgen.line.rent.InvoiceLineRentWearer;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesFromWO;
import obvatia.bl.invgen.line.wash.InvoiceLineWashGenerator;
import obvatia.dal.garment.IPDSQLease;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ServerArchipelException;

/**
 * Makes the direct (route based, US) invoice of the customer of one route stop: the rent, wash,
 * sales, emblem, charge, special charge, minimum and tax lines of the stop, stored with the header
 * in status 2 (generated), linked to the route control.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorRouteControlUS extends AbstractCustomerInvoiceGenerator<RouteStop> {

	/**
	 * The direct line generators, in the order they add their lines (the wash generator makes the
	 * LOG/COG wash lines itself).
	 */
	private static final List<Class<? extends AbstractInvoiceLineGenerator>> LINE_GENERATORS = List.of(
			InvoiceLineRentWearer.class, InvoiceLineRentBM6.class, InvoiceLineWashGenerator.class,
			InvoiceLineSales.class, InvoiceLineSalesFromWO.class, InvoiceLineEmblem.class, InvoiceLineCustomGarmentCharge.class,
			InvoiceLineExchange.class, InvoiceLineEasyCare.class, InvoiceLineGarmentInsurance.class, InvoiceLineImageCare.class,
			InvoiceLineAutoReplace.class, InvoiceLineReplaceLoss.class, InvoiceLineLease.class, InvoiceLineMiscellaneous.class,
			InvoiceLineResidentialWash.class, InvoiceLineSpecialCharge.class, InvoiceLineMinimum.class, InvoiceLineTaxes.class);

	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearer pdWearer;
	private IPDWearerEmpPrice pdWearerEmpPrice;
	private IPDSQLease pdSQLease;
	private IPricesPDHelper pdPrices;

	/** Garment rent specification 4: all garments of the customer, neither per wearer nor detailed. */
	public static boolean isAllGarmentRentSpecification(Customer customer) {
		// Only the value 4 counts; every other specification is per wearer or detailed.
		return customer.getGarmentRentSpecification() == 4;
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		InvoiceHeader ih = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters,
				getInvoiceEntities().getDirectInvoiceFrequency());
		ih.setRouteControl(parameters.getRouteControl());
		ih.setStop(parameters.getStop());
		ih.setRouteStop(parameters.getRouteStop());
		// with settlement active the invoice waits unsettled ("1") for the route's settlement, which posts it
		ih.setStatus(getInvoiceEntities().getStatusInvoice().get(getSettingOrModule().getBooleanSystemSetting("SETTLEMENTACTIVE") ? "1" : "2"));
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		return ih;
	}

	@Override
	protected void doGenerateInvoiceLines(RouteStop routeStop) throws ServerArchipelException {
		// Every generator gets the same direct call, in the order of the list.
		for (Class<? extends AbstractInvoiceLineGenerator> type : LINE_GENERATORS) {
			AbstractInvoiceLineGenerator generator = lineGenerator(type);
			generator.doGenerateDirectLines(invoiceHeader);
		}
	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
			throws ServerArchipelException {
		// With no lines nothing is stored and null is returned; only a warning is logged.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": no lines to invoice");
			return null;
		}
		if (parameters.isSampleInvoice()) {
			// The sample attributes are set before the header and lines are stored.
			Main.getBean(InvoiceHeaderCreator.class).setSempleAttributes(invoiceHeader);
		}
		Main.getBean(InvoiceHeaderCreator.class).createInvoiceHeaderAndLinesUS(invoiceHeader, invoiceEntities);
		return invoiceHeader;
	}

	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processed)
			throws ServerArchipelException {
		// For a sample nothing is marked invoiced, so the same data is found again by the real
		// invoice.
		if (getParam().isSampleInvoice()) {
			// a sample (preview) invoice gets a number of the sample sequence; what it shows stays to invoice
			pdInvoiceHeader.updateSampleInvoiceNumber(invoiceHeader);
			return;
		}
		// the exchange and special size charges of the issues, each in its own columns
		pdIssueHistory.setLinesToInvoicedForExchangeCharge(getIssuesCharged(CustomerCollection.ISSUEHISTORY_FOR_EXCHANGECHARGE, false), invoiceHeader);
		pdIssueHistory.setLinesToInvoicedForSpecialSizeCharge(getIssuesCharged(CustomerCollection.ISSUEHISTORY_FOR_SPECIALSIZECHARGE, true),
				invoiceHeader);
		updateGarmentSalesHistoryandPackingNotesForTrade(processed, invoiceHeader);
		pdSQLease.setLinesToInvoiced(processed.getProcessedSQLeases(), invoiceHeader);
		// the real number from the consignment sequence of the invoice's business unit (locked by the run)
		pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");
	}

	/** The lease rows handed back by the lease lines are the ones charged: kept to be marked invoiced. */
	@Override
	public void reduceDataToProcess(CustomerCollection name, List<?> processed) throws ServerArchipelException {
		// Only the lease rows are kept here, and only when not null; the base class still gets
		// every collection.
		if (name == CustomerCollection.SQLEASEITEMSLINES && processed != null) {
			getInvoiceEntities().getProcessedInvoiceEntities().getProcessedSQLeases().addAll(processed);
		}
		super.reduceDataToProcess(name, processed);
	}

	/** Marks the sales order lines and delivery notes the invoice took in as invoiced. */
	public void updateGarmentSalesHistoryandPackingNotesForTrade(ProcessedCustomerCollections processed, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (!processed.getGshForSalesOrderLinesInvoiced().isEmpty()) {
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(processed.getGshForSalesOrderLinesInvoiced(), invoiceHeader);
			pdPackingNoteLine.setLinesToInvoicedForSalesOrder(processed.getGshForSalesOrderLinesInvoiced(), invoiceHeader);
		}
		if (!processed.getGshForSalesOrderLineEmblemsInvoiced().isEmpty()) {
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(processed.getGshForSalesOrderLineEmblemsInvoiced(), invoiceHeader);
			pdEmblemHistory.setLinesToInvoicedForSalesOrder(processed.getGshForSalesOrderLineEmblemsInvoiced(), invoiceHeader);
		}
		// Both lists are cleared whether or not they held lines.
		processed.getGshForSalesOrderLinesInvoiced().clear();
		processed.getGshForSalesOrderLineEmblemsInvoiced().clear();
		// the garment sales of the products the invoice has sales lines of
		ArrayList<GarmentSalesHistory> sales = new ArrayList<>();
		for (Object o : getInitialCollection(CustomerCollection.SALESHISTORYLINES)) {
			// A sale is marked only when the invoice has a sales line of the same product ID;
			// sales of other products stay to invoice.
			if (hasSalesLineOf(invoiceHeader, ((GarmentSalesHistory) o).getProduct())) {
				sales.add((GarmentSalesHistory) o);
			}
		}
		if (!sales.isEmpty()) {
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(sales, invoiceHeader);
		}
		setEmblemAndIssueHistoriesInvoiced(invoiceHeader, processed);
		// the lines of the sales and credit notes invoiced (the line generator keeps their notes)
		if (!processed.getSalesAndCreditNotesInvoiced().isEmpty()) {
			List<?> notes = processed.getSalesAndCreditNotesInvoiced();
			List<WorkOrderLine> lines = new ArrayList<>();
			for (Object o : getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES)) {
				// A note line is taken when its work order is one of the invoiced notes (compared
				// by the list's contains).
				if (notes.contains(((WorkOrderLine) o).getWorkOrder())) {
					lines.add((WorkOrderLine) o);
				}
			}
			pdWorkOrder.setLinesToInvoiced(lines, invoiceHeader);
			// The notes are cleared once their lines are marked.
			notes.clear();
		}
	}

	/** Whether the invoice has a sales line (line type 5) of the product. */
	private static boolean hasSalesLineOf(InvoiceHeader invoiceHeader, Product product) {
		for (Object o : invoiceHeader.getInvoiceLines()) {
			// Lines with no line type or no product are skipped.
			if (o instanceof InvoiceLineProduct && ((InvoiceLineProduct) o).getInvoiceLineType() != null
					&& ((InvoiceLineProduct) o).getInvoiceLineType().getType() == 5 && ((InvoiceLineProduct) o).getProduct() != null
					&& ((InvoiceLineProduct) o).getProduct().getID() == product.getID()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void resetInvoiceEntities() {
		getInvoiceEntities().setUpdate(false);
	}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() {
		// direct invoices carry their loss credits as lines of the invoice itself
	}

	/**
	 * The customer's wearer inventory lines rented on the invoice day, ordered by employment (the
	 * rent per wearer groups them so), each with its employment, the employment's wearer and its
	 * actual rent price.
	 */
	private List<WearerInventory> getWearerInventoriesForRent() throws ServerArchipelException {
		List<WearerInventory> inventories = pdWearerInventory.getWearerInvForRent(getParam().getCustomer().getID(), getParam().getEndDate());
		Map<Long, WearerEmployment> employments = new HashMap<>();
		for (WearerInventory wi : inventories) {
			// Each employment is loaded once, as a new object with its wearer and actual price
			// loaded apart; inventories of the same employment share it.
			WearerEmployment we = employments.get(wi.getWearerEmployment().getID());
			if (we == null) {
				we = new WearerEmployment(wi.getWearerEmployment().getID());
				pdWearerEmployment.load(we);
				// An employment without a wearer or without an actual price keeps that field as
				// loaded.
				if (we.getWearer() != null) {
					Wearer wearer = new Wearer(we.getWearer().getID());
					pdWearer.load(wearer);
					we.setWearer(wearer);
				}
				if (we.getActualPrice() != null) {
					WearerEmpPrice price = new WearerEmpPrice(we.getActualPrice().getID());
					pdWearerEmpPrice.load(price);
					we.setActualPrice(price);
				}
				employments.put(we.getID(), we);
			}
			wi.setWearerEmployment(we);
		}
		return inventories;
	}

	/**
	 * The customer's garments insured per product, size and finishing method on the invoice day:
	 * those in circulation (insurance method 1) or else the maximum inventory, each with its
	 * product, size and finishing method read.
	 */
	private List<CustomerProdSizeFM> getInsuredGarments() throws ServerArchipelException {
		List<CustomerProdSizeFM> garments = pdWearerInventory.getInventoryPerProductSizeFM(getParam().getCustomer().getID(),
				invoiceHeader.getInvoiceDate(), getSettingOrModule().getInvoiceInsuranceMethod() != 1);
		for (CustomerProdSizeFM garment : garments) {
			getInvoiceEntities().getProductFromList(garment.getProduct());
			getInvoiceEntities().getSizeDefinitionFromList(garment.getSizeDefinition());
			getInvoiceEntities().getFinishingMethodFromList(garment.getFinishingMethod());
		}
		return garments;
	}

	/**
	 * The lines not yet invoiced of the sales and credit notes delivered with the delivery notes of
	 * the stop (none without a delivery note).
	 */
	private List<?> getSalesAndCreditNoteLines() throws ServerArchipelException {
		ArrayList<Long> noteIDs = new ArrayList<>();
		// With no stop, 0 is passed as the stop ID.
		for (PackingNote note : getDeliveryNotesToInvoice(getParam().getStop() != null ? getParam().getStop().getID() : 0)) {
			noteIDs.add(note.getID());
		}
		// No delivery notes: an empty list, and the note lines are not read.
		if (noteIDs.isEmpty()) {
			return new ArrayList<>();
		}
		return pdWorkOrderLine.getLinesToInvoiceForSalesOrder(invoiceHeader.getInvoiceBusinessUnit(), getParam().getCustomer(), noteIDs,
				getSettingOrModule().getSettingEmblemsOnSalesNote() == 1, getParam().getEndDate());
	}

	/**
	 * The garments issued and not yet invoiced up to the invoice day whose exchange (or special
	 * size) charge is still to be settled: status 0, or 5 when no price was found before. Read apart
	 * from the prep charges' issues, since each charge writes its own amount and status on them.
	 */
	private List<IssueHistory> getIssuesForCharge(boolean specialSize) throws ServerArchipelException {
		List<IssueHistory> issues = new ArrayList<>();
		for (Object o : pdIssueHistory.getLinesToInvoice(invoiceHeader.getInvoiceBusinessUnit(), getParam().getCustomer(), getParam().getEndDate())) {
			IssueHistory ih = (IssueHistory) o;
			byte status = specialSize ? ih.getSpecialSizeChargeStatus() : ih.getExchangeChargeStatus();
			// Issues of any status other than 0 or 5 are settled already and are left out.
			if (status == 0 || status == 5) {
				issues.add(ih);
			}
		}
		return issues;
	}

	/**
	 * The issues of the charge's collection (if its line generator read it) that the charge settled:
	 * charged, or given a status saying why not; an issue left unpriced at status 0 stays to charge.
	 */
	private List<IssueHistory> getIssuesCharged(CustomerCollection name, boolean specialSize) {
		List<IssueHistory> issues = new ArrayList<>();
		// A collection that was never read gives an empty list.
		if (getCollectionRead(name) != null) {
			for (Object o : getCollectionRead(name)) {
				IssueHistory ih = (IssueHistory) o;
				// An issue counts as settled when its status or its price is not 0; status 0 with
				// price 0 stays to charge.
				if ((specialSize ? ih.getSpecialSizeChargeStatus() : ih.getExchangeChargeStatus()) != 0
						|| (specialSize ? ih.getSpecialSizeChargePrice() : ih.getExchangeChargePrice()) != 0) {
					issues.add(ih);
				}
			}
		}
		return issues;
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		switch (name) {
			case COSTCENTERS:
				return pdCostCenter.getInfoCollection(getParam().getCustomer().getID());
			case PLPC:
				// with the replacement price of the invoice day, which the (auto) replacement lines charge
				List<ProductListPerCustomer> plpcs = getActivePLPCs();
				for (ProductListPerCustomer plpc : plpcs) {
					// Price type 3 as of the end date is set on each line before the lines are
					// handed on.
					plpc.setCurrentPrice(3, pdPrices.findPrice(3, plpc, getParam().getEndDate(), false));
				}
				return plpcs;
			case MISCLINES:
				// charges not yet invoiced (status 0) of the invoice business unit up to the end of the period
				return pdMiscellaneousCharge.getNotInvoicedLines(getParam().getCustomer().getID(), 0,
						invoiceHeader.getInvoiceBusinessUnit().getID(), getParam().getEndDate());
			case DELIVERYNOTE:
				// the delivery notes of the stop not yet invoiced, with their lines
				return getDeliveryNotesToInvoice(getParam().getStop() != null ? getParam().getStop().getID() : 0);
			case WEARERINVENTORIES:
				return getWearerInventoriesForRent();
			case SALES_CREDIT_NOTELINES:
				return getSalesAndCreditNoteLines();
			case WEARERINVENTORIES_FOR_WASH:
				return pdWearerInventory.getWearerInvForWash(getParam().getCustomer().getID(), getParam().getEndDate());
			case SALESHISTORYLINES:
				return getSalesHistoryToInvoice(false);
			case INSURANCELINES_PER_PSFM:
				return getInsuredGarments();
			case EMBLEMHISTORY:
				// the emblems put on the customer's garments and not yet invoiced up to the invoice day
				return pdEmblemHistory.getLinesToInvoice(getParam().getCustomer().getID(), getParam().getEndDate());
			case ISSUEHISTORY:
				// the garments issued and not yet invoiced up to the invoice day (their prep charges)
				return pdIssueHistory.getLinesToInvoice(invoiceHeader.getInvoiceBusinessUnit(), getParam().getCustomer(), getParam().getEndDate());
			case SQLEASEITEMSLINES:
				// the customer's leased garments of the status quos up to the invoice day, not yet charged
				return pdSQLease.getLinesToInvoice(getParam().getCustomer().getID(), invoiceHeader.getInvoiceBusinessUnit().getID(),
						getParam().getEndDate());
			case ISSUEHISTORY_FOR_EXCHANGECHARGE:
				return getIssuesForCharge(false);
			case ISSUEHISTORY_FOR_SPECIALSIZECHARGE:
				return getIssuesForCharge(true);
			// The collections this generator does not read give null.
			default:
				return null;
		}
	}
}
