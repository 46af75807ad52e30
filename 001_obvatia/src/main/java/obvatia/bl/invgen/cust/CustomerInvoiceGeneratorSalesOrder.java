/*
 * Builds a direct customer invoice of type 4 from the delivery notes (packing notes) held in the
 * invoice parameters. createInvoiceHeaderObject dates the header to the invoice date, attaches
 * route data, links every packing note line to the header and stores the note IDs on the
 * parameters. collect reads those IDs back when it loads work order lines, and
 * doGenerateInvoiceLines adds sales, discount, postage and handling lines.
 * saveInvoiceHeaderAndLines persists through InvoiceHeaderAndLinesCreator along one of two paths
 * chosen by the SETTLEMENTACTIVE setting. updateProcessedCustomerCollection marks the related
 * history and packing note lines as invoiced.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.sales.InvoiceLineDirectSalesHandlingCharge;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderDiscount;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderPostageTransportCost;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** Generates customer invoices for sales orders based on their delivery notes.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorSalesOrder extends AbstractCustomerInvoiceGenerator<Customer>{
   
	protected StockRoomService stockRoomService;

	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
		// Runs only when the TRADE module and SETTLEMENTACTIVE are both on; otherwise nothing is
		// marked and the invoice number is left as saved. Under the same setting,
		// saveInvoiceHeaderAndLines stores -999 as the number, and this call then takes a number
		// from the sequence with the given prefix.
		if(getSettingOrModule().hasModule(ABSModules.TRADE) && getSettingOrModule().getBooleanSystemSetting("SETTLEMENTACTIVE")){
			setGarmentSalesHistoryToInvoiced(processedInvoiceEntities,invoiceHeader);
			//update invoice
			pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");
		} 
	}

	/**
	 * Each list is skipped when null or empty. Sales order lines update garment sales history and
	 * packing note lines, while emblem lines also update emblem history.
	 */
	private void setGarmentSalesHistoryToInvoiced(ProcessedCustomerCollections param, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if(param.getGshForSalesOrderLinesInvoiced() == null || param.getGshForSalesOrderLinesInvoiced().isEmpty()) {
		} else {
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLinesInvoiced(),invoiceHeader);
			pdPackingNoteLine.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLinesInvoiced(),invoiceHeader);
		}
		if(param.getGshForSalesOrderLineEmblemsInvoiced() == null || param.getGshForSalesOrderLineEmblemsInvoiced().isEmpty()) {
		} else {  
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(),invoiceHeader);
			pdPackingNoteLine.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(),invoiceHeader);
			pdEmblemHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(),invoiceHeader);
		}
		// Updates the status of every delivery note on the parameters, even when both lists above
		// were empty.
		pdPackingNote.updateInvoiceStatus((ArrayList<Long>) parameters.getDeliveryNotes().stream().map(t->t.getID()).collect(Collectors.toList()));
	}

	@Override
	protected void resetInvoiceEntities() {
	}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
		
	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities,InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException{

		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		
		// Settlement path: status key "1", placeholder number -999 and tax lines are set before
		// createInvoiceUS. A null result means there were no lines; the error is logged unless
		// this is a separate invoice for sales from RSC.
		if(getSettingOrModule().getBooleanSystemSetting("SETTLEMENTACTIVE")){
				invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("1"));
				invoiceHeader.setInvoiceNumber(-999);
				createTaxSpecialandMinimumInvoiceLines(parameters, ihc);
				
				invoiceHeader = ihc.createInvoiceUS(invoiceHeader, getInvoiceEntities());

				if ( invoiceHeader == null ) {
					if ( !parameters.isDifferentInvoiceFromSalesFromRSC() ) {
						writeErrorLOG("No invoice created, no lines to invoice");
					} 
					return null;
				}
				// A route control is present only when createInvoiceHeaderObject found a delivery
				// note dated on the invoice date with a route.
				if(invoiceHeader.getRouteControl()!=null){
					pdRouteControl.store(invoiceHeader.getRouteControl());
				}
				return invoiceHeader;
		} else {
			// createAndSplitInvoice can return several invoices, but only the first is returned to
			// the caller.
			ArrayList<InvoiceHeader> generatedInvoices = null;
			generatedInvoices = ihc.createAndSplitInvoice(this, getParam(),invoiceHeader,false);

			if ( generatedInvoices != null && !generatedInvoices.isEmpty() ) {
				return generatedInvoices.get(0);
			}else{
				// When nothing was generated, the customer is logged as "number;name;last invoice
				// date" at level 3 and counted on the parent generator.
				addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, 
						invoiceHeader.getCustomer().getNumber() +";"+
						invoiceHeader.getCustomer().getName() +";"+ 
						pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()),3);
				getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
				return null;
			}
		}
	}

	private void createTaxSpecialandMinimumInvoiceLines(InvoiceParametersForCustomerDTO parameters,
			InvoiceHeaderAndLinesCreator ihc) throws ServerArchipelException {
		// True if either module is present; it is passed to createTaxInvoiceLines.
		boolean hasTextileControllingOrBudgetMgmtInvoicing = getSettingOrModule().hasModule(ABSModules.TEXTILECONTROLLING) || getSettingOrModule().hasModule(ABSModules.BUDGETMGMTINVOICING); 

		// A fresh parameter bean gets the defaults and then the same delivery notes used for the
		// header.
		ParametersCreateInvoice createInvParam = Main.getBean(ParametersCreateInvoice.class);
		createInvParam.setDefaultParameters(this,parameters);
		createInvParam.setDeliveryNote(parameters.getDeliveryNotes());
		ihc.createTaxInvoiceLines(this, createInvParam, invoiceHeader, hasTextileControllingOrBudgetMgmtInvoicing);
	}

	@Override
		protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException 
		{
			// Lines are added in a fixed order: sales, then discount (skipped when BILLINGTAB is
			// 2), then postage and transport, then handling charge.
			InvoiceLineSales lineSales = Main.getBean(InvoiceLineSales.class);
			lineSales.doGenerateDirectLinesEU(invoiceHeader);
			if(getSettingOrModule().getIntSystemSetting("BILLINGTAB")!=2){
				InvoiceLineSalesOrderDiscount il = Main.getBean(InvoiceLineSalesOrderDiscount.class);
				il.doGenerateDirectLines(invoiceHeader);
			}
			InvoiceLineSalesOrderPostageTransportCost ilpost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
			ilpost.doGenerateDirectLines(invoiceHeader);
			
			InvoiceLineDirectSalesHandlingCharge ilhandling = Main.getBean(InvoiceLineDirectSalesHandlingCharge.class);
			ilhandling.doGenerateDirectLines(invoiceHeader);
		}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
			invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, getInvoiceEntities().getDirectInvoiceFrequency());	
			// Start and end are both set to the invoice date, so the billed period is that single
			// day.
			invoiceHeader.setInvoiceType(4);
			invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
			invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
			// Splitting is set to 0 for this customer.
			customer.setSplitInvoices(0);
			
			ArrayList<PackingNote> deliveryNotes = parameters.getDeliveryNotes();
			
			// route data is taken from the first delivery note delivered on the invoice date
			Optional<PackingNote> pnOptional = deliveryNotes.stream().filter(t-> ABSDateUtils.compareSQLDates(t.getDeliveryDate(),getGlobalParam().getInvoiceDate())==0).findFirst();
			// When no delivery note falls on the invoice date, the header gets no route control,
			// stop or route stop.
			if(!pnOptional.isPresent()) {
				// i vendosim null se invoice time eshte tjetersoj
				invoiceHeader.setRouteControl(null);
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			} else {
			RouteControl routeControl = pnOptional.get().getRouteControl();
			if(routeControl != null){
				pdRouteControl.loadInfo(routeControl);
				invoiceHeader.setRouteControl(routeControl);
				// The stop comes from the first note in the list, which need not be the note
				// matched above; its stop number is looked up by stop ID.
				Stop stop = deliveryNotes.get(0).getStop();
				stop.setStopNumber(pdStop.getStopNumberForStopID(stop.getID()));
				invoiceHeader.setStop(stop);
				// The new RouteStop carries only the route of the matched note's route control.
				RouteStop routeStop = new RouteStop();
				pdRoute.loadInfo(routeControl.getRoute());
				routeStop.setRoute(routeControl.getRoute());
				invoiceHeader.setRouteStop(routeStop);
			} else {
				invoiceHeader.setRouteControl(null);
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			}
			}
			// Each note's ID is collected, and each of its lines is pointed at this header. A note
			// with null or empty lines keeps whatever line ID list it already had.
			ArrayList<Long> deliveryNotesIDs = new ArrayList<Long>();
			if(!deliveryNotes.isEmpty()){
				Iterator<PackingNote> itDN = deliveryNotes.iterator();
				PackingNote packingNote;
				while (itDN.hasNext()) {
					packingNote = itDN.next();
					deliveryNotesIDs.add(packingNote.getID());
					List<?> pnlines = packingNote.getAllPackingNoteLines();
					if ( pnlines != null && !pnlines.isEmpty()){
						Iterator<?> itLines = pnlines.iterator();
						ArrayList<Long> pnlIdToAdd = new ArrayList<>();
						while (itLines.hasNext()) {
							PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
							pnLine.setInvoiceHeader(invoiceHeader);
							pnlIdToAdd.add(pnLine.getID());
						}
						packingNote.setPackingNoteLinesIds(pnlIdToAdd);
					}
				}
			}
			// collect reads these IDs to load WORKORDERSFORSALES lines, and the reference number
			// below is derived from them. For example, notes 10 and 12 give [10, 12] for both.
			parameters.setDeliveryNotesIDs(deliveryNotesIDs);
			parameters.setDirect(true);
			String refNumber = pdWorkOrder.getReferenceNumberForInvoice(deliveryNotesIDs);
			invoiceHeader.setPurchaseOrder(refNumber);
			// Status key "2" here is replaced with key "1" on the settlement save path.
			invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
		return invoiceHeader;
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		InvoiceParametersForCustomerDTO param =  getParam();

		// Only two collections are supported; any other name returns null.
		switch(name){
		case COSTCENTERS:
			return pdCostCenter.getInfoCollection(param.getCustomer().getID());
		case WORKORDERSFORSALES:
			// Emblem lines are included only when the emblems-on-sales-note setting equals 1.
			return  pdWorkOrderLine.getLinesToInvoiceForSalesOrder(param.getInvoiceBU(),
					param.getCustomer(), param.getDeliveryNotesIDs(), getSettingOrModule().getSettingEmblemsOnSalesNote() == 1,null);
	    default:
	    	return null;	
		}
	}

}
