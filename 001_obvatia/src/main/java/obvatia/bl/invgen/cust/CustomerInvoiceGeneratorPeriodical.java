package obvatia.bl.invgen.cust;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineEmblem;
import obvatia.bl.invgen.line.InvoiceLineEmblemRent;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineMinimum;
import obvatia.bl.invgen.line.InvoiceLineMiscellaneous;
import obvatia.bl.invgen.line.InvoiceLineRemainValue;
import obvatia.bl.invgen.line.InvoiceLineSpecialCharge;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.rent.InvoiceLineRentPeriodical;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesPeriodical;
import obvatia.bl.invgen.line.wash.InvoiceLineWashGenerator;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDWearerEmploymentLink;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Makes the periodical invoice of one customer for the period of the parameters: rent (also of
 * the wearers per function), wash, sales, emblem rent, losses, emblem (prep charges, emblems,
 * restocking fees, printed labels), remaining value, miscellaneous, special charge, minimum and
 * tax lines, stored with the header (EU way).
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorPeriodical extends AbstractCustomerInvoiceGenerator<Customer> {

	private IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	private IPDWearerEmploymentLink pdWearerEmploymentLink;
	private IPDPrintQueue pdPrintQueue;
	private IPDLabelLayout pdLabelLayout;
	private IPDWearerFunction pdWearerFunction;

	/**
	 * The periodical line generators, in the order they add their lines (wash has its own entry;
	 * the rent generator makes the loss lines of the active lines, the loss generator those of the
	 * ended lines).
	 */
	private static final List<Class<? extends AbstractInvoiceLineGenerator>> LINE_GENERATORS = List.of(
			InvoiceLineRentPeriodical.class, InvoiceLineLossCharge_Garments.class, InvoiceLineSalesPeriodical.class, InvoiceLineEmblemRent.class,
			InvoiceLineEmblem.class, InvoiceLineRemainValue.class, InvoiceLineMiscellaneous.class, InvoiceLineSpecialCharge.class, InvoiceLineMinimum.class,
			InvoiceLineTaxes.class);

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// The periodical invoice takes the customer's own invoice frequency, where the route
		// invoice takes the direct invoice frequency of the invoice entities.
		InvoiceHeader ih = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, customer.getInvoiceFrequency());
		// A periodical invoice is always stored in status "2"; it never waits unsettled for a
		// route settlement.
		ih.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
		// All the customer's special charges are set on the customer object here, with the header,
		// before any line is made.
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		return ih;
	}

	@Override
	protected void doGenerateInvoiceLines(Customer customer) throws ServerArchipelException {
		// The order of the list is the order of the lines on the invoice; moving an entry moves
		// its lines.
		for (Class<? extends AbstractInvoiceLineGenerator> type : LINE_GENERATORS) {
			// This check is not part of the else chain below: the wash lines are added first, and
			// the loss generator still runs in the same pass.
			if (type == InvoiceLineLossCharge_Garments.class) {
				// the wash lines after the rent's (auto) replacement lines, as the wash takes the delivery note lines it bills off the notes
				lineGenerator(InvoiceLineWashGenerator.class).doGenerateWashPeriodicalLines(invoiceHeader);
			}
			// Sales and remaining value are called through their own methods (the remaining value
			// one also gets this generator); every other type goes through
			// doGeneratePeriodicalLines.
			if (type == InvoiceLineSalesPeriodical.class) {
				// the sales generator has no periodical variant of the direct lines: its own entry
				lineGenerator(InvoiceLineSalesPeriodical.class).createSALESInvoiceLines(invoiceHeader);
			} else if (type == InvoiceLineRemainValue.class) {
				// the remaining value lines of a period: summed per invoice category (and cost center)
				lineGenerator(InvoiceLineRemainValue.class).doGeneratePeriodicalLines(this, invoiceHeader);
			} else {
				lineGenerator(type).doGeneratePeriodicalLines(invoiceHeader);
			}
		}
	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
			throws ServerArchipelException {
		// An empty code when no special charge is applied to the customer's special charge.
		String codeSP = invoiceEntities.getSpChargeAppliedToSpecialCharge(invoiceHeader.getCustomer()) != null
				? invoiceEntities.getSpChargeAppliedToSpecialCharge(invoiceHeader.getCustomer()).getCode() : "";
		return Main.getBean(InvoiceHeaderCreator.class).createInvoiceHeaderAndLinesEU(invoiceHeader, invoiceEntities, this, codeSP);
	}

	/** The delivery notes the invoice took in are marked invoiced. */
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processed)
			throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		for (Object o : processed.getProcessedDeliveryNotes()) {
			ids.add(((PackingNote) o).getID());
		}
		// No update call is made when the invoice took in no delivery note.
		if (!ids.isEmpty()) {
			pdPackingNote.updateInvoiceStatus(ids);
		}
		// the garment sales the sales lines took in (those of status 0) are invoiced
		ArrayList<GarmentSalesHistory> sales = new ArrayList<>();
		// A null sales list counts as empty; only sales of status 0 are marked, so sales of any
		// other status are left alone.
		for (Object o : processed.getSalesHistoryLines() == null ? new ArrayList<>() : processed.getSalesHistoryLines()) {
			if (((GarmentSalesHistory) o).getStatus() == 0) {
				sales.add((GarmentSalesHistory) o);
			}
		}
		if (!sales.isEmpty()) {
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(sales, invoiceHeader);
		}
		// Once marked, the sales list is set to null, and so are the other processed lists below.
		processed.setSalesHistoryLines(null);
		// the items out of circulation the remaining value lines took in (charged or not) are on the invoice
		if (processed.getOutOfCircLines() != null && !processed.getOutOfCircLines().isEmpty()) {
			pdOutOfCirculationHistory.setLinesToInvoiced(processed.getOutOfCircLines(), invoiceHeader);
		}
		processed.setOutOfCircLines(null);
		// The emblem and issue histories are marked between the out of circulation lines and the
		// restocking fees.
		setEmblemAndIssueHistoriesInvoiced(invoiceHeader, processed);
		// the restocking fees the restocking line took in (charged or not) are on the invoice
		if (!processed.getRestockingLines().isEmpty()) {
			pdOutOfCirculationHistory.setLinesToInvoiced(processed.getRestockingLines(), invoiceHeader);
		}
		processed.setRestockingLines(null);
		// the labels the label lines took in (charged or not) are on the invoice
		if (!processed.getPrintLabelLines().isEmpty()) {
			pdPrintQueue.setLinesToInvoiced(processed.getPrintLabelLines(), invoiceHeader);
		}
		processed.setPrintLabelLines(null);
		// the old wearer inventory lines charged for loss keep their loss line (not charged again)
		ArrayList<WearerInventory> losses = processed.getProcessedLossWearerInventories();
		if (losses != null && !losses.isEmpty()) {
			for (WearerInventory wi : losses) {
				// The loss charge date is the end of the invoiced period.
				wi.setLossChargeDate(invoiceHeader.getEndDate());
				// The quantity charged is what is in circulation less the COG part: 5 in
				// circulation with 2 COG gives 3.
				wi.setLossChargedQty(wi.getCircInventory() - wi.getCircInvCOG());
			}
			pdWearerInventory.updateLossInvoiceLine(losses);
			// Cleared after the update, so a second call finds nothing to write again.
			losses.clear();
		}
	}

	/** Keeps the client delivery note lines charged with special charges, for the records of the invoice. */
	@SuppressWarnings("unchecked")
	public void fillCDNForCustomerSpecialCharge(ArrayList target, ArrayList cdnLines) {
		// Null lines add nothing to either list.
		if (cdnLines == null) {
			return;
		}
		// The same lines go both to the caller's list and to the processed special charge delivery
		// note lines of the invoice entities.
		target.addAll(cdnLines);
		getInvoiceEntities().getProcessedInvoiceEntities().getProcessedCDNSPCharges().addAll(cdnLines);
	}

	@Override
	protected void resetInvoiceEntities() {
		// Only the update flag is reset; the rest of the invoice entities stays as it is.
		getInvoiceEntities().setUpdate(false);
	}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() {
		// loss credits stay lines of the periodical invoice
	}

	/**
	 * The customer's items taken out of circulation in the period and not yet invoiced, processed
	 * by the invoice business unit, of the charge type (1 remaining value, 2 restocking fee: each
	 * item has a record of both; 3 remaining value of an item ragged in a rag run), each with its distribution point (read with the cost center the
	 * charge goes to).
	 */
	private List<OutOfCirculationHistory> getOutOfCirculationToInvoice(int chargeType) throws ServerArchipelException {
		@SuppressWarnings("unchecked")
		List<OutOfCirculationHistory> lines = pdOutOfCirculationHistory.getLinesToInvoice(invoiceHeader.getInvoiceBusinessUnit(),
				getParam().getCustomer(), getParam().getStartDate(), getParam().getEndDate(), chargeType, null);
		// A distribution point is swapped for the loaded one with the same ID; one not in the map
		// stays as read.
		Map<Long, DistributionPoint> points = getDistributionPointsByID();
		for (OutOfCirculationHistory och : lines) {
			if (och.getDistributionPoint() != null && points.containsKey(och.getDistributionPoint().getID())) {
				och.setDistributionPoint(points.get(och.getDistributionPoint().getID()));
			}
		}
		return lines;
	}

	/**
	 * The wearer inventory lines to charge for loss, each with its wearer and its distribution point
	 * (with the cost center the loss is charged to). Open dates (none set) are the maximum date, as
	 * the loss lines compare them.
	 */
	private List<WearerInventory> prepareForLoss(List<WearerInventory> lines) throws ServerArchipelException {
		Map<Long, DistributionPoint> points = getDistributionPointsByID();
		// The same maximum date object is set on every open date of the loop.
		java.sql.Date open = ABSDateUtils.getABSMaxDate();
		for (WearerInventory wi : lines) {
			// The employment's related data is loaded first, as the wearer is read from it on the
			// next line.
			pdWearerEmploymentLink.loadRelatedInfoForInvoice(wi.getWearerEmployment());
			if (wi.getWearerEmployment().getWearer().getDateInactive() == null) {
				wi.getWearerEmployment().getWearer().setDateInactive(open);
			}
			wi.setDateInActive(wi.getDateInActive() == null ? open : wi.getDateInActive());
			wi.setDummyFlagStartDate(wi.getDummyFlagStartDate() == null ? open : wi.getDummyFlagStartDate());
			wi.setDummyFlagDecreaseStartDate(wi.getDummyFlagDecreaseStartDate() == null ? open : wi.getDummyFlagDecreaseStartDate());
			if (wi.getWearerEmployment().getDistributionPoint() != null && points.containsKey(wi.getWearerEmployment().getDistributionPoint().getID())) {
				wi.getWearerEmployment().setDistributionPoint(points.get(wi.getWearerEmployment().getDistributionPoint().getID()));
			}
		}
		return lines;
	}

	/**
	 * The emblems put on the customer's garments and not yet invoiced up to the end of the period,
	 * each with its distribution point (read with the cost center the emblem is charged to).
	 */
	private List<EmblemHistory> getEmblemHistoriesToInvoice() throws ServerArchipelException {
		List<EmblemHistory> lines = pdEmblemHistory.getLinesToInvoice(getParam().getCustomer().getID(), getParam().getEndDate());
		Map<Long, DistributionPoint> points = getDistributionPointsByID();
		for (EmblemHistory eh : lines) {
			if (eh.getDistributionPoint() != null && points.containsKey(eh.getDistributionPoint().getID())) {
				eh.setDistributionPoint(points.get(eh.getDistributionPoint().getID()));
			}
		}
		return lines;
	}

	/**
	 * The customer's labels printed up to the end of the period and not yet invoiced, each with its
	 * label layout read and its wearer's distribution point (with the cost center the label is
	 * charged to).
	 */
	private List<PrintQueue> getPrintedLabelsToInvoice() throws ServerArchipelException {
		List<PrintQueue> labels = pdPrintQueue.getLinesToInvoice(getParam().getCustomer().getID(), invoiceHeader.getInvoiceBusinessUnit().getID(),
				getParam().getEndDate());
		Map<Long, DistributionPoint> points = getDistributionPointsByID();
		Map<Long, LabelLayout> layouts = new HashMap<>();
		for (PrintQueue pq : labels) {
			// Each label layout is loaded once; labels with the same layout then share one loaded
			// object.
			if (!layouts.containsKey(pq.getLabelLayout().getID())) {
				pdLabelLayout.load(pq.getLabelLayout());
				layouts.put(pq.getLabelLayout().getID(), pq.getLabelLayout());
			}
			pq.setLabelLayout(layouts.get(pq.getLabelLayout().getID()));
			// A label without a wearer employment gets no distribution point and no related data.
			if (pq.getWearerEmployment() != null) {
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(pq.getWearerEmployment());
				if (pq.getWearerEmployment().getDistributionPoint() != null && points.containsKey(pq.getWearerEmployment().getDistributionPoint().getID())) {
					pq.getWearerEmployment().setDistributionPoint(points.get(pq.getWearerEmployment().getDistributionPoint().getID()));
				}
			}
		}
		return labels;
	}

	/**
	 * The customer's counts of active wearers per function of the status quo weeks of the period,
	 * each with its week, its function (code and description) and its distribution point (with the
	 * cost center the rent is charged to).
	 */
	private List<SQWearer> getSQWearers() throws ServerArchipelException {
		List<SQWearer> lines = pdSQItemInCirculation.getSQWearersForPeriod(getParam().getCustomer().getID(), getParam().getStartDate(),
				getParam().getEndDate());
		Map<Long, DistributionPoint> points = getDistributionPointsByID();
		Map<Long, StatusQuoHeader> headers = new HashMap<>();
		Map<Long, WearerFunction> functions = new HashMap<>();
		for (SQWearer sq : lines) {
			// Each status quo header is loaded once and shared by the records of the same week.
			if (!headers.containsKey(sq.getStatusQuoHeader().getID())) {
				pdStatusQuoHeader.load(sq.getStatusQuoHeader());
				headers.put(sq.getStatusQuoHeader().getID(), sq.getStatusQuoHeader());
			}
			sq.setStatusQuoHeader(headers.get(sq.getStatusQuoHeader().getID()));
			// A record without a function keeps none; the others share one loaded function per ID.
			if (sq.getWearerFunction() != null) {
				if (!functions.containsKey(sq.getWearerFunction().getID())) {
					pdWearerFunction.load(sq.getWearerFunction());
					functions.put(sq.getWearerFunction().getID(), sq.getWearerFunction());
				}
				sq.setWearerFunction(functions.get(sq.getWearerFunction().getID()));
			}
			if (sq.getDistributionPoint() != null && points.containsKey(sq.getDistributionPoint().getID())) {
				sq.setDistributionPoint(points.get(sq.getDistributionPoint().getID()));
			}
		}
		return lines;
	}

	/** The customer's product list lines ended up to the end of the period, with their product, size and finishing method read. */
	private List<ProductListPerCustomer> getEndedPLPCsForLoss() throws ServerArchipelException {
		@SuppressWarnings("unchecked")
		List<ProductListPerCustomer> plpcs = pdProductListPerCustomer.getEndedPLPCForLoss(getParam().getCustomer().getID(), getParam().getEndDate());
		for (ProductListPerCustomer plpc : plpcs) {
			getInvoiceEntities().getProductFromList(plpc.getProduct());
			getInvoiceEntities().getSizeDefinitionFromList(plpc.getSizeDefinition());
			getInvoiceEntities().getFinishingMethodFromList(plpc.getFinishingMethod());
		}
		return plpcs;
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		// The collections this generator does not read give null.
		switch (name) {
			case COSTCENTERS:
				return pdCostCenter.getInfoCollection(getParam().getCustomer().getID());
			case PLPC:
				return getActivePLPCs();
			case MISCLINES:
				// charges not yet invoiced (status 0) of the invoice business unit up to the end of the period
				return pdMiscellaneousCharge.getNotInvoicedLines(getParam().getCustomer().getID(), 0,
						invoiceHeader.getInvoiceBusinessUnit().getID(), getParam().getEndDate());
			case DELIVERYNOTE:
				// the delivery notes of the period not yet invoiced, with their lines
				return getDeliveryNotesToInvoice(0);
			case SQITEMS:
				return getSQItemsInCirculation(getParam().getStartDate(), getParam().getEndDate());
			case SQMAX:
				// the weekly status quo records with their maximum inventory (rent based on the maximum)
				return pdSQItemInCirculation.getCustomerRecordsForPeriod(getParam().getCustomer().getID(), getParam().getStartDate(),
						getParam().getEndDate());
			case SQSETS:
				return pdSQItemInCirculation.getSetsInCirculation(getParam().getCustomer().getID());
			case SQITEMSFOREMBLEM:
				// the status quo items of the period, of which the emblem rent takes its own share
				return getSQItemsInCirculation(getParam().getStartDate(), getParam().getEndDate());
			case SQITEMSINADVCANCE:
				// rent in advance: the status quo of the last week of the period stands for the next period
				return getSQItemsInCirculation(new java.sql.Date(getParam().getEndDate().getTime() - 6L * 24 * 3600 * 1000), getParam().getEndDate());
			case DISTRIBUTIONPOINT:
				// the customer's distribution points with their cost centers (invoices split per cost center)
				return pdDistributionPoint.getAllDistributionPointsForCustomer(getParam().getCustomer().getID());
			case WEARERINVENTORIES_FOR_WASH:
				// the wearers' garments in circulation at the end of the period
				return pdWearerInventory.getWearerInvForWash(getParam().getCustomer().getID(), getParam().getEndDate());
			case SALESHISTORYLINES:
				return getSalesHistoryToInvoice(true);
			case REMAINING_VALUE:
				// the remaining values (charge type 1) and those of ragged items of a rag run (type 3)
				List<OutOfCirculationHistory> remaining = getOutOfCirculationToInvoice(1);
				remaining.addAll(getOutOfCirculationToInvoice(3));
				return remaining;
			case RESTOCKINGLINES:
				return getOutOfCirculationToInvoice(2);
			case EMBLEMHISTORY:
				return getEmblemHistoriesToInvoice();
			case SQWEARERS:
				return getSQWearers();
			case PRINTLABELS:
				return getPrintedLabelsToInvoice();
			case ISSUEHISTORY:
				// the garments issued in the period and not yet invoiced (their prep charges), by in-circulation date with the export module
				return pdIssueHistory.getLinesToInvoice(invoiceHeader.getInvoiceBusinessUnit(), getParam().getCustomer(), getParam().getStartDate(),
						getParam().getEndDate(), null, hasModule(ABSModules.EXPORTPROTEUS));
			case OLD_WEARERINV:
				// old wearer inventory lines (line or wearer ended, or flagged for replacement or decrease, up to the end of the period)
				return prepareForLoss(pdWearerInventory.getOldWearerInvForLoss(getParam().getCustomer().getID(), getParam().getEndDate()));
			case OLD_PLPC:
				return getEndedPLPCsForLoss();
			case WEARERINV_INACTIVE_PLPC:
				// the wearers' garments of the ended lines not returned
				return prepareForLoss(pdWearerInventory.getWearerInvOfEndedPLPCForLoss(getParam().getCustomer().getID(), getParam().getEndDate()));
			default:
				return null;
		}
	}
}
