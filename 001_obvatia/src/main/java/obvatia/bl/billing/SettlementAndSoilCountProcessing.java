/*
 * Completes soil tickets and soil counts, and settles the invoices of route controls. Soil
 * processing turns counted returns into soil history, delivery variations, on-site inventory
 * adjustments and product-list returned quantities. Settlement starts at completeSettlement, which
 * locks each route control and its invoices, runs the route transaction steps, and settles each
 * invoice through the long private completeSetlementForOneInvoice, which creates AR transactions,
 * cash applications, loss processing and correction notes. It then updates route-control statuses
 * and totals, and always generates tax posting data in a finally block. The methods share the DAL
 * fields, the plant settings read in initialize and the business unit from getActualBusinessUnit.
 * Soil counts are loaded or created per distribution point and date, and their lines are rebuilt
 * from product lists and unrelated loans.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilHistory;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDVertexBatchControl;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWashingProcessAlternative;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.delivery.PackingNoteProcessor;
import obvatia.exceptions.DeadlockException;
import obvatia.util.ABSDateUtils;
import java.util.HashMap;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.dal.contract.IPDEDI_O_Invoice;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSSystemUtils;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.product.WeighingCategory;
import java.text.MessageFormat;
import java.util.Arrays;
import obvatia.bl.contract.RouteContractTransactionProcessing;
import obvatia.bl.product.RouteUniqueItemServiceTransactionProcessing;
import java.util.Optional;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.bl.delivery.BagTag;
import obvatia.exceptions.RecordChangedException;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.ABSCalendar;
import java.util.Calendar;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.callback.CallbackObject;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import java.io.File;
import java.text.SimpleDateFormat;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;

/**
 * Prototype scope gives every lookup its own instance, so the settings read in initialize, the
 * contractPOLineList cache and the actualBusinessUnit override belong to one caller and are not
 * shared with other callers.
 */
@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements
		MethodObject {

	
	/**
	 * Prefix for progress and error messages; each extra TAB places a message one level deeper
	 * under the step that produced it, for example a soil ticket line error under its ticket.
	 */
	private static final String TAB = "\t";

	private static final String SP = " ";
	
	/**
	 * Bundle for general server and soil-ticket texts, looked up by keys such as
	 * msgCompleteSoilTicket_n; every progress and error message of the soil methods comes from
	 * here.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	/**
	 * Bundle for settlement texts (msgCompleteSettlement_n and the open-payment keys), used for
	 * progress lines, rejection reasons and the exceptions thrown during invoice settlement.
	 */
	ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");	
	
	/**
	 * Taken from AppServer when the instance is built, so locale, current business unit,
	 * workstation, user ID and default plant department all come from the session that was current
	 * at construction time.
	 */
	private Session session = AppServer.getCurrentSession();

	/**
	 * Services used for the next delivery date with a route stop, the autosoil update after rental
	 * quantity changes, delivery and packing-note processing, delivery-date logging and creating
	 * the next route control.
	 */
	private ContractService contractService;

	private ProductService productService;

	private DeliveryService deliveryService;

	private ApplicationAccessService applicationAccessService ;

	protected BillingService billingService;

	// DAL Objects
	private IPDRouteControl pdRouteControl;

	private IPDRoute pdRoute;

	private IPDInvoiceHeader pdInvoiceHeader;

	private IPDInvoiceLine pdInvoiceLine;	

	private IPDARTransaction pdARTransaction;

	private IPDARTransactionType pdARTransactionType;
	
	private IPDCustomer pdCustomer;

	private IPDDepartment pdDepartment;
	
	private IPDDistributionPoint pdDistributionPoint;

	private IPDSoilTicket pdSoilTicket;
	
	private IPDSoilTicketLine pdSoilTicketLine;
	
	private IPDSoilHistory pdSoilHistory;
	
	private IPDDeliveryVariations pdDeliveryVariations;
	
	private IPDProduct pdProduct;
	
	private IPDSizeDefinition pdSizeDefinition;
	
	private IPDReasonCode pdReasonCode;
	
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	
	private IPDRemitBatch pdRemitBatch;
	
	private IPDTaxGroup pdTaxGroup;
	
	private IPDInvoiceLineType pdInvoiceLineType;

	private IPDPlant pdPlant;

	private IPDDeliveryScheme pdDeliveryScheme;

	private IPDProductListPerDistributionPoint pdPLPDP;
	
	private IPDPackingNote pdPackingNote;
	
	private IPDUnrelatedLoan pdUnrelatedLoan;
	
	private IPDStop pdStop;
	
	private IPDRouteStop pdRouteStop;	
	
	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	
	private IPDTransportArticle pdTransportArticle;
	
	private IPDRagReason pdRagReason;

	private IPDUniqueItem pdUniqueItem;

	private IPDUniqueItemFlag pdUniqueItemFlag;
	
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

	private IPDNonUniqueItem pdNonUniqueItem;

	private IPDCurrency pdCurrency;

	private IPDBusinessUnit pdBusinessUnit;

	private IPDWearerInventory pdWearerInventory;
	
	private IPDSoilCount pdSoilCount;
	
	private IPDSoilCountLine pdSoilCountLine;	
	
	private IPDProductFinishingMethod pdProductFinishingMethod;
	
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	
	private IPDCustomerActivities pdCustomerActivities;
	
	private IPDCustomerBillingInfo pdCustomerBillingInfo;	
	
	private IPDCreditCardTransaction pdCreditCardTransaction;	

	private IPDCashApplication pdCashApplication;
	
	private IPDBagTag pdBagTag;
	
	private IPDEmployee pdEmployee;	
	
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	
	private IPDUniqueItemRoute pdUniqueItemRoute;
	
	private IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;

	private IPDContractPurchaseOrder pdContractPurchaseOrder;	

	private IPDContract pdContract;
	
	private IPDContractProduct pdContractProduct;	
	
	private IPDProductConversionCPL pdProductConversionCPL;	
	
	private IPDProductConversion pdProductConversion;
	
	private IPDRouteTransaction pdRouteTransaction;

	private IPDPlantDepartment pdPlantDepartment; 	
	
	private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	
	private IPDWashingProcessAlternative pdWashingProcessAlternative;
	
	private IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
	
	private IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;
	
	private IPDCleanroomBatch pdCleanroomBatch;
	
	private IPDContractCustomer pdContractCustomer;
	
	private IPDCustomerExtraInfo pdCustomerExtraInfo;
	
	private IPDVertexBatchControl pdVertexBatchControl;
	
	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	
	/**
	 * Filled once in initialize from InvoiceUtilityBean and put into every DTO built by
	 * extractTurnoverGroupForInvoiceLineProcessing as the per-line-type turnover group mapping.
	 */
	private Map<Integer, TurnoverGroup> turnoverGroupsPerLineTypes;
	
	/**
	 * Optional override for getActualBusinessUnit; while null, the session's current business unit
	 * is used. initialize runs before a caller can set it, so the settings read there always come
	 * from the session's business unit.
	 */
	private BusinessUnit actualBusinessUnit = null;

	/**
	 * Cache of contract PO lines filled by loadContractPOLineFromList; hits are found with
	 * indexOf, so the equals of ContractPurchaseOrderLine decides whether a line is reloaded. It
	 * lives as long as this instance.
	 */
	protected ArrayList contractPOLineList = new ArrayList();
	
	/**
	 * Static and shared by all instances; only createLogFile reads and writes it, inside a static
	 * synchronized method, so two log files never get the same minute mask.
	 */
	protected static String lastLogMask = "";
	
	//SettingValues
	private boolean settingSettlementActive;

	/**
	 * When true, route transactions are not auto-approved, settlement builds no rental quantity
	 * adjustments or delivery variations from invoice adjustments, and each route control counts
	 * one extra progress unit.
	 */
	private boolean useRouteCheckInScreen;

	/**
	 * Together with hasVertexTax(), decides whether tax groups or tax authorities are loaded and
	 * whether turnover groups are assigned to invoice lines before settlement.
	 */
	private boolean isUseTurnoverGroup;

	/**
	 * Picks the tax source: true loads tax authorities for the invoice, false loads tax groups for
	 * the customer's country, and an empty tax group list then fails the invoice.
	 */
	private boolean isTaxDefinitionUS;

	/**
	 * Only with this module are repair turnover groups fetched per subtype and placed on DTOs for
	 * invoice lines of type 6.
	 */
	private boolean hasVariableServices;

	/**
	 * When set, invoices already in the settled status are left out of the route control's invoice
	 * list, so a second settlement run does not pick them up again.
	 */
	private boolean hasContractPO;
	
	/**
	 * Value 1 lets completeSoilTicketsForOneRouteControl skip route controls whose settlement
	 * status is not 3, when the caller asks for that check.
	 */
	private int automaticSoilCountProcessing;
	  	
	/**
	 * Reads the plant settings and module flags once, right after construction; all of them are
	 * taken for the session's business unit, because actualBusinessUnit cannot be set yet.
	 * Settings read inside the methods are fetched again on each call.
	 */
	@PostConstruct
	private void initialize() throws ServerArchipelException {
		settingSettlementActive = AppServer.getInstance()
				.getBooleanSettingValue(getActualBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
		useRouteCheckInScreen = AppServer.getInstance()
				.getBooleanSettingValue(getActualBusinessUnit().getPlant(), "USEROUTECHECKINSCREEN");
		isUseTurnoverGroup = AppServer.getInstance()
				.getBooleanSettingValue(getActualBusinessUnit().getPlant(), "USETURNOVERGROUP");
		isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
		hasVariableServices = AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
		hasContractPO = AppServer.getInstance().hasModule(ABSModules.CONTRACTPO);
		
		// Cached here and reused for every invoice line DTO; updateTurnoverGroupForInvoiceLines
		// fetches a fresh map of its own only as a fallback when a DTO ends up with an empty one.
		turnoverGroupsPerLineTypes = Main.getBean(InvoiceUtilityBean.class).retrieveTurnoverGroupPerInvoiceLineType();

		automaticSoilCountProcessing = AppServer.getInstance()
				.getIntSettingValue(getActualBusinessUnit().getPlant(), "AUTOMATICSOILPROCESSING");
	}
	
  	/**
  	 * Completes all unprocessed soil tickets of one route control. It is annotated to run in a new
  	 * transaction with commit. It returns an empty string on success, the route control ID when
  	 * the settlement-status check skips it, the cleaned NoDataFound message, or the message of any
  	 * other exception. A cancellation is rethrown, and every other failure is caught so the caller
  	 * keeps going.
  	 */
  	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public String completeSoilTicketsForOneRouteControl(ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl routeControl, boolean setNotExitForNotVistingDate, boolean checkSettlementStatus, boolean autoCompleteSoilPrevRoute)	throws ServerArchipelException {

		String retMessage = "";
		String errorMessage = "";
	
		try {
			long routeControlID = routeControl.getID();
			// errorMessage is moved forward before each step, so the generic catch reports the
			// step that failed, for example the ticket query for a given driving date.
			errorMessage = res.getString("msgCompleteSoilTicket_1") + "* ";
			// The route control is locked first and then its soil tickets and lines, before
			// anything is loaded, so the data read below cannot change until the transaction ends.
			pdRouteControl.lockRouteControl(routeControlID);
			pdSoilTicket.lockSoilTicketsAndLines(routeControlID);			
	        pdRouteControl.loadInfo(routeControl);
	        // With AUTOMATICSOILPROCESSING = 1 and checkSettlementStatus set, a route control
	        // whose settlement status is not 3 is left alone. Returning its ID instead of an empty
	        // string marks it as skipped, and the soil count status and next route control are not
	        // touched.
	        if (automaticSoilCountProcessing == 1 && checkSettlementStatus && routeControl.getSettlementstatus() != 3) 
	        	return String.valueOf(routeControl.getID());
	        // Route and driver are loaded so the progress message below can show the route number
	        // and so createRouteControl gets a fully loaded route.
	        pdRoute.loadInfo(routeControl.getRoute());
	        if (routeControl.getRoute().getDriver() != null) 
	        	pdEmployee.loadInfo(routeControl.getRoute().getDriver());
	        
			proxyPL.setMessage(res.getString("msgCompleteSoilTicket_2")
					+ " " + routeControl.getRoute().getRouteNumber() + "/"
					+ routeControl.getDrivingDate());

			// Only tickets of this route control with processed = 'N' are selected.
			// completeSoilTickets marks each ticket processed, so running this again does not
			// count the same ticket twice.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long
					.valueOf(routeControlID), 9);
			sc.addCondition("processed", SelectionCriteria.EQUAL, "N", 9);
			errorMessage = res.getString("msgCompleteSoilTicket_3") + " " + routeControl.getDrivingDate();
			ArrayList<SoilTicket> soilTickets = pdSoilTicket.getCollection(sc);
			errorMessage = TAB + res.getString("msgCompleteSoilTicket_5") + " ";
			completeSoilTickets(proxyPL, soilTickets, routeControl, setNotExitForNotVistingDate);

			// The soil count status becomes 3 after the ticket loop, even if single lines failed,
			// because completeSoilTickets reports line errors and keeps going instead of throwing.
			routeControl.setSoilcountstatus(3);
			errorMessage = TAB + TAB + res.getString("msgCompleteSoilTicket_7") + " ";
			pdRouteControl.store(routeControl);			
			
			// With ROUTECONTROLCREATION 3 or 4 the next route control is created here, unless
			// autoCompleteSoilPrevRoute is set. A UniqueConstrainedException means it already
			// exists and only produces an error message on the listener.
			int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
	        if (settingRouteControl == 3 || settingRouteControl == 4){
	        	if (!autoCompleteSoilPrevRoute) {
	        		errorMessage = TAB + TAB + res.getString("msgCompleteSoilTicket_8");
	        		try {
	        			billingService.createRouteControl(routeControl, false);
	        		} catch (UniqueConstrainedException e) {
	        			proxyPL.setErrorMessage(errorMessage + " " + res.getString("msgCompleteSoilTicket_9"));
	        		}
	        	}
	        }
	        
		} catch (ProcessCancelledException pce) {
			// Rethrown first so that a cancellation by the user is not turned into a returned
			// error message by the generic catch below.
			throw pce;
		} catch (NoDataFoundException e) {
			// A NoDataFoundException is not logged; its original message is returned with the
			// ORA-01403: prefix removed, so "ORA-01403: no data found" becomes " no data found".
			retMessage = e.getOriginalMessage();
			if (retMessage != null) {
				retMessage = retMessage.replace("ORA-01403:", "");
			}
		} catch (Exception e) {			
			// Any other failure is logged together with the current step text, shown on the
			// listener and returned, so the transaction still finishes normally for the caller.
			ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
			proxyPL.setErrorMessage(errorMessage + " " + e.getMessage());
			retMessage = e.getMessage();
		}
		return retMessage;
	}  	
  	
	/*
	 * Complete Soil tickets
	 */
	public void completeSoilTickets(
			ProxyCallbackProgressListener proxyPL,  ArrayList<SoilTicket> soilTickets,  RouteControl routeControl, boolean setNotExitForNotVistingDate)
			throws ServerArchipelException {

		// The settings and the size-star ID are read before the empty check, so they are fetched
		// even when no tickets are passed.
		boolean recordOnSiteInventory = AppServer.getInstance()
				.getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");

		int ssDelVarDateDetermination = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "DELVARDATEDETERMINATION");
		// The size-star ID is passed to writeDeliveryVariationsSoilCount, which writes no
		// shortage, reject, abused or loss variation for lines whose size is the star size.
		long sizeStarID = pdSizeDefinition.getSizeStarID();

		// Null or empty input returns at once, leaving the progress bar and all tickets untouched.
		if (soilTickets == null || soilTickets.isEmpty())
			return;
		// One sub-unit per ticket; the listener is optional, so every listener call in this method
		// is guarded by a null check.
		if (proxyPL != null) proxyPL.setNoOfSubunitsBar(soilTickets.size());
		Iterator<SoilTicket> ith = soilTickets.iterator();
		while (ith.hasNext()) {
			if (proxyPL != null) proxyPL.incrementSubUnitsBar();
			SoilTicket soilTicket = ith.next();
			if (proxyPL != null) proxyPL.setMessage(TAB + res.getString("msgCompleteSoilTicket_4") + " " + soilTicket.getSoilTicketNumber());
			if (soilTicket == null)
				continue;
			
			// Every line of a ticket is booked on one distribution point: the last one of the
			// customer's last department, as returned by getLastDistibutionOfLastDepartment.
			long customerID = soilTicket.getCustomer().getID();
			long dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);

			// The lines are reloaded from the database and replace whatever the ticket held in
			// memory, so counts entered since the ticket was read are used.
			soilTicket.setAllSoilTicketsLines(pdSoilTicketLine.loadAll(soilTicket.getID()));
			
			List<SoilTicketLine> soilTicketLines = soilTicket.getAllSoilTicketsLines();
			if (soilTicketLines != null && !soilTicketLines.isEmpty()) {
			
			Iterator<SoilTicketLine> itl = soilTicketLines.iterator();
			while (itl.hasNext()) {
				
				SoilTicketLine soilTicketLine = itl.next();
				
				// -999 marks a count that was not entered and counts as 0; abused and loss are
				// always added. Example: light frame 5, keypad -999, converted 2, abused 1, loss 3
				// gives 5 + 0 + 2 + 1 + 3 = 11.
				int qtySoil = (soilTicketLine.getCountLightFrame() == -999 ? 0 : soilTicketLine.getCountLightFrame()); 
				qtySoil += (soilTicketLine.getCountKeyPad() == -999 ? 0 : soilTicketLine.getCountKeyPad());
				qtySoil += (soilTicketLine.getCountConverted() == -999 ? 0 : soilTicketLine.getCountConverted());
				qtySoil += soilTicketLine.getCountAbused(); 
				qtySoil += soilTicketLine.getCountLoss();

				int qtyAbused = soilTicketLine.getCountAbused();
				
                int qtyLoss = soilTicketLine.getCountLoss();
                
				try {
					// Soil history is written per line; a failure is reported with
					// product/size/finishing-method codes and does not stop the remaining steps
					// for this line.
					this.writeUpdateSoilHistory(soilTicket, soilTicketLine,	customerID, dipID, qtySoil, qtyAbused, 0, 0, qtyLoss);	
				} catch(Exception e) {
					ExceptionHandlerServer.handle(e);
					if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + res.getString("msgCompleteSoilTicket_6") + " " + soilTicketLine.getProduct().getCode() + "/" +

					soilTicketLine.getSizeDefinition().getCode() + "/" +
					
					soilTicketLine.getFinishingMethod().getCode() + " " + e.getMessage());					
				}
				
				// For normal lines, an inactive product list entry (PLPC) valid at the count date
				// takes the returned quantity; only when none exists (ID -1) are delivery
				// variations written instead.
				if (!soilTicketLine.isUnrelatedLoan()) {
		
					long plpcID = pdProductListPerCustomer.getMostRecentInactivePLPC(soilTicket.getCustomer().getID(), soilTicketLine.getProduct().getID(), soilTicketLine.getSizeDefinition().getID(), soilTicketLine.getFinishingMethod().getID(), soilTicket.getCountDate());
								
					// PLPC still exists, qty is incremented
					if (plpcID > -1) {
						// Only clean returns are added: soil minus abused minus loss. With the
						// example above, 11 - 1 - 3 = 7.
						pdProductListPerCustomer.increaseQuantityReturnedWith(plpcID, ((qtySoil - qtyAbused) - qtyLoss));
					}
					else {

						try {
	
							// Uses the route of the route control and its driving date, no future
							// delivery date and no cleanroom batch (-1). A failure is reported on
							// the listener and the line goes on.
							writeDeliveryVariationsSoilCount(soilTicket, soilTicketLine, routeControl.getRoute().getID(), sizeStarID, qtySoil, qtyAbused,
									routeControl.getDrivingDate(), false, false, qtyLoss, ssDelVarDateDetermination, -1L, setNotExitForNotVistingDate);
						
						} catch (Exception e) { 
							ExceptionHandlerServer.handle(e);
							if (proxyPL != null) proxyPL.setErrorMessage(e.getMessage());
						}
					
					}
				
				}
				
				// Unrelated-loan lines update the loan instead; the split-up description of the
				// invoice with the ticket's invoice number is used as reference, or null when no
				// such invoice exists.
				if (soilTicketLine.isUnrelatedLoan()) {

					InvoiceHeader ih = pdInvoiceHeader.getInvoiceHeaderByNumber(soilTicket.getInvoiceNumber());
					String referenceNumber = (ih != null ? ih.getSplitUpDesc() : null);
					
					try {

						// Returned quantity is booked under the column name "returnedqty" at the
						// count date; a result above 0.0 is reported as a warning naming the
						// product/size/finishing method.
						if (pdUnrelatedLoan.processUnrelatedLoan(soilTicket.getCustomer().getID(), soilTicketLine.getProduct().getID(), 
								soilTicketLine.getSizeDefinition().getID(), (double) qtySoil + qtyAbused, referenceNumber, "returnedqty", true, soilTicket.getCountDate()) > 0.0d) {
							if (proxyPL != null) proxyPL.setWarningMessage(res.getString("msgCompleteSoilTicket_15") + " " +
									soilTicketLine.getProduct().getCode() + "/" +
									soilTicketLine.getSizeDefinition().getCode() + "/" +
									soilTicketLine.getFinishingMethod().getCode());
						}

					} catch (Exception e) { 
						ExceptionHandlerServer.handle(e);
						if (proxyPL != null) proxyPL.setErrorMessage(e.getMessage());
					}					
				}

				// On site inventory
				if (recordOnSiteInventory && qtySoil != 0) {

					try {
						
						pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilTicket.getCountDate(),
								customerID, dipID, soilTicketLine.getProduct().getID(),
								soilTicketLine.getSizeDefinition().getID(),
								soilTicketLine.getFinishingMethod().getID(),
								4, String.valueOf(soilTicket.getSoilTicketNumber()), -qtySoil);
						
					} catch (Exception e) {
						ExceptionHandlerServer.handle(e);						
					}
				}

			} //loop of lines
			}

			// The ticket is marked processed after all its lines, whether or not single lines
			// failed, so the next run's query skips it.
			soilTicket.setProcessed(true);
			pdSoilTicket.storeInfo(soilTicket);
			
		}// soilticket loop
		
	}

  	/*
	 * Complete Rental Settlement for one Route Control
	 * 
	 * @param routeControlID
	 *            ID of the route control to be processed
	 */
	public List completeSettlement(
			ProxyCallbackProgressListenerWithLogger proxyPL,  long routeControlID) throws ServerArchipelException {
		// Wraps the single ID in a one-element list and reuses the list version, so locking, tax
		// posting and error handling are the same for one or many route controls.
		ArrayList<RouteControl> routeControlList = new ArrayList<RouteControl>(1);
		routeControlList.add(new RouteControl(routeControlID));
		return completeSettlement(proxyPL, routeControlList);
	}

	public boolean completeSettlementForOneInvoice(InvoiceHeader ih, ProxyCallbackProgressListenerWithLogger proxyPL) throws Exception {
		// Public entry for one invoice without a remit batch; the private overload locks the
		// invoice, prepares turnover groups and returns false instead of throwing on any error.
		return completeSetlementForOneInvoice(ih, proxyPL, null);
	}

    /**
     * Completes the settlement of the given route controls and their invoices.
     * Tax posting data is generated for every route control, also after an error.
     *
     * @param proxyPL progress listener
     * @param routeControlList route controls to settle
     * @return the invoices to export to PDF, or null if the settlement failed
     * @throws ServerArchipelException
     */
    public List completeSettlement(ProxyCallbackProgressListenerWithLogger proxyPL, ArrayList<RouteControl> routeControlList) throws ServerArchipelException
    {
        // Stays null until the first route control is done and is reset to null on any error, so
        // the caller gets either the full list or null.
        List invoicesToBeExportedToPDF = null;
        try
        {
            int nrOfRouteControlsToSettle = routeControlList.size();
            // Progress units: invoices on the routes, plus one or two per route control depending
            // on SETTLEMENTACTIVE, plus one more with the check-in screen. Example: 5 invoices, 2
            // route controls, both settings on: 5 + 2*2 + 2*1 = 11.
            int nrOfProgressBars = pdInvoiceHeader.getNumberOfInvoicesForRoutes(routeControlList) + nrOfRouteControlsToSettle * (settingSettlementActive ? 2 : 1) + nrOfRouteControlsToSettle * (useRouteCheckInScreen ? 1 : 0);
            proxyPL.setNoOfUnitsBar(nrOfProgressBars);

            // Invoice line types are read once and handed to each invoice, to
            // SettlementUtilityBean and to the PO check for their factory descriptions.
            ArrayList<InvoiceLineType> invoiceLineTypes = pdInvoiceLineType.getCollection(null);
            for (RouteControl currentRC : routeControlList)
            {
                // A remit batch is started per route control, passed from invoice to invoice so
                // cash can collect on one batch, and stored once after the route control is done.
                RemitBatch remitbatch = null;
                long currentRouteControlID = currentRC.getID();
                // Default true, so a route control without invoices still gets settlement status
                // 3; after each invoice it holds that invoice's result.
                boolean completeSettlement = true;

                //lock invoiceHeaders
                pdInvoiceHeader.lockInvoiceHeadersAndLines(currentRouteControlID);
                pdRouteControl.lockRouteControl(currentRouteControlID);
                //lock packing notes only if used
                if (settingSettlementActive)
                {
                    pdPackingNote.lockPackingNotes(currentRouteControlID);
                }

                // A fresh RouteControl is built from the ID and loaded, so values changed in the
                // database since the caller read the list are used.
                RouteControl routeControl = new RouteControl(currentRouteControlID);
                pdRouteControl.load(routeControl);
                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_33") + " " + routeControl.getRoute().getRouteNumber() + " " + ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));

                // When exactly one business unit exists it is passed as the processing unit of
                // every AR transaction, which avoids the per-invoice lookup in
                // getProcessBUForARTransaction.
                BusinessUnit theOnlyBU = null;
                ArrayList<BusinessUnit> allBUs = pdBusinessUnit.getCollection(null);
                if (allBUs != null && allBUs.size() == 1) //if only one BU, it is passed on for all invoices
                {
                    theOnlyBU = allBUs.get(0);
                }

                List<InvoiceHeader> invoiceHeaders = getAllInvoiceHeadersForTheRouteControl(hasContractPO, currentRouteControlID);

                // Route transactions are approved and processed before the invoice list is
                // settled; the invoice list itself was already read above.
                routeTransactionProsessingAndApproval(proxyPL, useRouteCheckInScreen, routeControl);

                if (invoiceHeaders != null && !invoiceHeaders.isEmpty())
                {
                    // Turnover groups are checked and fetched once per route control and shared by
                    // all its invoices, instead of once per invoice.
                    SettlementUtilityBean settlementUtilityBean = Main.getBean(SettlementUtilityBean.class);
                    //Set the invoiceLineType array for the settlementUtilityBean
                    settlementUtilityBean.setInvoiceLineTypes(invoiceLineTypes);
                    settlementUtilityBean.checkTurnOverGroups(isUseTurnoverGroup, hasVertexTax(), isTaxDefinitionUS, invoiceHeaders, session);
                    TurnoverGroup[] turnoverGroupsPerSubtypesRepair = settlementUtilityBean.getTurnOverGroupsForRepair(hasVariableServices);
                    HashMap turnoverGroupsPerSubtypesEmblem = settlementUtilityBean.getTurnOverGroupsForEmblem();
                    TurnoverGroup[] turnoverGroups = settlementUtilityBean.getTurnOverGroups();

                    TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing = Main.getBean(TurnoverGroupForInvoiceLineProcessing.class);
                    for (InvoiceHeader invoiceHeader : invoiceHeaders)
                    {
                        invoiceHeader.setRouteControl(routeControl);
                        // The result holds two values: index 0 is the Boolean settled flag, index
                        // 1 the remit batch, which may have been created or changed by this
                        // invoice.
                        List <Object> result = completeSetlementForOneInvoice(invoiceHeader, proxyPL, routeControl, theOnlyBU, remitbatch, turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, turnoverGroups, turnoverGroupForInvoiceLineProcessing, invoiceLineTypes);
                        completeSettlement = (Boolean) result.get(0);
                        remitbatch = (RemitBatch)result.get(1);
                    }
                }
                    // PDF export invoices are fetched for every route control, with or without
                    // invoices, and added to one list.
                    if(invoicesToBeExportedToPDF == null)
                    {
                        invoicesToBeExportedToPDF = pdInvoiceHeader.getInvoicesToExportToPDF(currentRouteControlID,false);
                    }
                    else
                    {
                        invoicesToBeExportedToPDF.addAll(pdInvoiceHeader.getInvoicesToExportToPDF(currentRouteControlID,false));
                    }


                processDeliveryNotes(proxyPL, settingSettlementActive, routeControl);

                // Statuses are set in memory here and only stored by refreshRouteControlValues,
                // which also recalculates the totals from the invoices.
                updateRouteControlStatuses(completeSettlement, routeControl);

                routeControl = refreshRouteControlValues(currentRouteControlID, routeControl);
                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_15"));
                proxyPL.incrementBar();
                // The remit batch total was raised in memory for each cash payment; it is written
                // once here per route control.
                if (remitbatch != null)
                {
                    pdRemitBatch.store(remitbatch);
                }
            }
        }
        catch (Exception e)
        {
            // On any error the method returns null and the remaining route controls are not
            // processed. A DeadlockException shows the invoice-changed text instead of its own
            // message. The finally block still runs.
            invoicesToBeExportedToPDF = null;
            if (!(e instanceof DeadlockException))
            {
                proxyPL.setErrorMessage(res.getString("Error") + " " + e.getMessage());
            }
            else
            {
                proxyPL.setErrorMessage(res.getString("msgInvoiceChanged"));
            }
            proxyPL.setErrorMessage(resSettlement.getString("msgCompleteSettlement_16"));
            ExceptionHandlerServer.handle(e);
            return invoicesToBeExportedToPDF;
        }
        finally
        {
            // Runs after success and after an error, for every route control in the input list,
            // including the ones never reached.
            for (RouteControl rc : routeControlList)
            {
                try
                {
                    // A failure here is caught per route control: its settlement status is set to
                    // 2 and stored, the error is handled, and the loop goes on with the next one.
                    generateTaxPostingData(rc.getID(), proxyPL);
                }
                catch (ServerArchipelException e)
                {
                    pdRouteControl.loadInfo(rc);
                    rc.setSettlementstatus(2);
                    pdRouteControl.storeInfo(rc);
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
        return invoicesToBeExportedToPDF;
    }
    

    /**
     * Only with SETTLEMENTACTIVE: the delivery notes selected for the route control and its
     * original driving date are processed one by one; a failing note is only logged, so the others
     * still run.
     */
    private void processDeliveryNotes(ProxyCallbackProgressListenerWithLogger proxyPL, boolean settingSettlementActive, RouteControl routeControl) throws ServerArchipelException
    {
        if (settingSettlementActive)
        {
            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_14"));
            List<Long> dnList = pdPackingNote.getDeliveryNotesOnCompleteSettlement(routeControl.getID(), routeControl.getOriginalDrivingDate());
            PackingNoteProcessor pnProcessor = Main.getBean(PackingNoteProcessor.class);
            dnList.forEach((id) -> {
                try
                {
                    pnProcessor.process(id, session.getCurrentBusinessUnit().getPlant(), false, true);
                }
                catch (ServerArchipelException e)
                {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
            });
            proxyPL.incrementBar();
        }
    }

    /**
     * Sets the route-control statuses in memory only; refreshRouteControlValues stores them.
     */
    private void updateRouteControlStatuses(boolean completeSettlement, RouteControl routeControl) throws ServerArchipelException
    {
        // Pocket PC status 2 with straight even return status 1 makes the deliveries and pick-ups
        // of the route control processed and moves the return status to 2, so this happens only
        // once.
        if (routeControl.getPocketPCStatus() == 2 && routeControl.getStraightEvenReturnStatus() == 1)
        {
            ArrayList aStraightEvenReturn = deliveryService.getAllDeliveriesAndPickUps(routeControl);
            deliveryService.processDeliveriesAndPickUps(routeControl, aStraightEvenReturn);
            routeControl.setStraightEvenReturnStatus(2);
        }
        // Settlement status is 3 for a settled route control and 4 otherwise; the packing status
        // is forced to 4 in both cases.
        routeControl.setSettlementstatus(completeSettlement ? 3 : 4);
        if (routeControl.getPackingstatus() != 4)
        {
            routeControl.setPackingstatus(4);
        }

        // Only spare routes get invoice generation status 3 here; the route is loaded only when
        // the status is not 3 yet.
        if (routeControl.getInvoicesGenStatus() != 3)
        {
            pdRoute.loadInfo(routeControl.getRoute());
            if (routeControl.getRoute().isSpareRoute())
            {
                routeControl.setInvoicesGenStatus(3);
            }
        }

        // Pocket PC status 1 or 3 is reset to 0 only once the settlement status is 3.
        if ((routeControl.getPocketPCStatus() == 1 || routeControl.getPocketPCStatus() == 3) && routeControl.getSettlementstatus() == 3)
        {
            routeControl.setPocketPCStatus(0);
        }
    }

    private RouteControl refreshRouteControlValues(long currentRouteControlID, RouteControl routeControl) throws ServerArchipelException
    {
        // The prebill and pay-this amounts are updated in the database first, the totals are then
        // read back from the invoices into the route control, copied into its total fields and
        // stored.
        pdInvoiceHeader.updateRCPrebillAndPayThisAmount(currentRouteControlID);
        routeControl = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(routeControl);
        updateRouteControlTotals(routeControl);
        pdRouteControl.storeInfo(routeControl);
        return routeControl;
    }

    //add lock for invoiceHeader and load of routeControl info
    private boolean completeSetlementForOneInvoice(InvoiceHeader invoice, ProxyCallbackProgressListenerWithLogger proxyPL, RemitBatch remitbatch) throws Exception
    {
        try
        {
            // Locks the invoice and reads its update info before anything else, then prepares the
            // turnover groups for this single invoice the same way completeSettlement does for a
            // route control.
            pdInvoiceHeader.lockAndGetUpdateInfo(invoice);
            SettlementUtilityBean settlementUtilityBean = Main.getBean(SettlementUtilityBean.class);
            List<InvoiceHeader> invoiceHeaders = new ArrayList<>();
            invoiceHeaders.add(invoice);
            settlementUtilityBean.checkTurnOverGroups(isUseTurnoverGroup, hasVertexTax(), isTaxDefinitionUS, invoiceHeaders, session);
            TurnoverGroup[] turnoverGroupsPerSubtypesRepair = settlementUtilityBean.getTurnOverGroupsForRepair(hasVariableServices);
            HashMap turnoverGroupsPerSubtypesEmblem = settlementUtilityBean.getTurnOverGroupsForEmblem();
            TurnoverGroup[] turnoverGroups = settlementUtilityBean.getTurnOverGroups();

            TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing = Main.getBean(TurnoverGroupForInvoiceLineProcessing.class);
            ArrayList<InvoiceLineType> invoiceLineTypes = pdInvoiceLineType.getCollection(null);
            // The route control on the invoice is loaded so the private overload can use its route
            // and driving date; theOnlyBU is null, so the processing business unit is looked up
            // per invoice.
            pdRouteControl.loadInfo(invoice.getRouteControl());
            return (Boolean) completeSetlementForOneInvoice(invoice, proxyPL, invoice.getRouteControl(), null, remitbatch, turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, turnoverGroups, turnoverGroupForInvoiceLineProcessing, invoiceLineTypes).get(0);

        }
        catch (Exception e)
        {
            // Every error ends as false with a message and a log entry; the caller never sees the
            // exception.
            proxyPL.setErrorMessage(e.getMessage());
            ExceptionHandlerServer.addToLog(e.getMessage());
            return false;
        }
    }	
	
	/**
	 * Settles one invoice. Reason codes with cancel value 3 or 4 move it to another route control;
	 * other adjustment reasons disconnect or cancel it. An invoice without adjustment reason is
	 * fully settled: loss charges, line adjustments turned into delivery variations and rental
	 * quantities, recomputed pay-this amount, contract PO checks, AR transactions and cash
	 * handling. Then come the invoice update, credit card, correction notes, deferred loss
	 * processing and EDI records. It returns [settled flag, remit batch].
	 */
	private List<Object> completeSetlementForOneInvoice(InvoiceHeader invoice, ProxyCallbackProgressListenerWithLogger proxyPL,
			RouteControl routeControl, BusinessUnit theOnlyBU, RemitBatch remitbatch, TurnoverGroup turnoverGroupsPerSubtypesRepair[],HashMap turnoverGroupsPerSubtypesEmblem,
			TurnoverGroup[] turnoverGroups, TurnoverGroupForInvoiceLineProcessing _turnoverGroupForInvoiceLineProcessing,ArrayList<InvoiceLineType> invoiceLineTypes) throws Exception {

		ARTransaction arTrans = new ARTransaction();
		ARTransactionShadow arTransShadow = new ARTransactionShadow();
		// With ARTRANSFORZEROINVOICE off, invoices with a pay-this amount of 0 get no debit AR
		// transaction.
		boolean settingARTransForZeroInvoice = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit()
				.getPlant(), "ARTRANSFORZEROINVOICE");

		boolean invoiceNotSettled = false;

		List invoiceLinesAdj = null;

		proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_3") + " "
				+ invoice.getInvoiceNumber());

		ReasonCode reasonCode = null;
		boolean generateARTransaction = true;

		// IDs of wearer inventories whose loss is processed after the line loop, in one batch,
		// either ragged or made COG depending on PROCESSLOSSINSETTLEMENT; the grace-period list is
		// made COG only.
		List wiLinesForRagInBatchOrMakeCOG = new ArrayList();
		List wiLinesForMakeCOGGracePeriod = new ArrayList();
		boolean moveInvoice = false;
		List<TaxGroup> taxGroups = null;
		TaxAuthoritiesDTO taxAuthoritiesUS = null;

		// Loss settings: WEEKSWARNLOSSCHARGE shifts rag and COG dates back in weeks,
		// PROCESSLOSSINSETTLEMENT 1 rags and 2 makes COG, WEEKSLOSSGRACEPERIOD non-zero moves loss
		// items to the grace list.
		int weeksWarnLossCharge = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
				"WEEKSWARNLOSSCHARGE");
		int processLossInSettlement = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
				"PROCESSLOSSINSETTLEMENT");
		int weeksLossGracePeriod = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
				"WEEKSLOSSGRACEPERIOD");
		// FILLARTRANSDATESETTLEMENT = 1 dates the AR transaction on the route control's driving
		// date when there is one, otherwise the invoice date is used.
		int fillARTransactionDateSysSetting = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
				"FILLARTRANSDATESETTLEMENT");		
		InvoiceUtilityBean invoiceUtilityBean=Main.getBean(InvoiceUtilityBean.class);
		invoiceUtilityBean.setInvoiceLineTypes(invoiceLineTypes);
		invoiceUtilityBean.retrieveTurnoverGroupPerInvoiceLineType();

		// Status IDs for status type "IN" with codes "3" and "2"; they are compared with the
		// invoice status and set on the invoice as cancelled and settled status.
		long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3",
				session.getLocale());

		long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2",
				session.getLocale());

		Status statusCancelledInvoice = new Status(statusCancelledInvoiceID);

		// Automatic flag 14 for the actual plant, or for plant -1 when the session, business unit
		// or plant is missing; may be null, and every use is guarded.
		Flag lossFlag = AppServer.getInstance().getAutoFlag(14,
				(session != null && getActualBusinessUnit() != null && getActualBusinessUnit().getPlant() != null) ? getActualBusinessUnit()
						.getPlant().getID()
						: -1L);

		Status statusSettledInvoice = new Status(statusSettledInvoiceID);

		boolean hasCreditCardInterface = AppServer.getInstance().hasModule(ABSModules.CREDITCARDINTERFACE);

		boolean skip = false;

		long arTransID = 0;

		long arTransIDForInvoiceD1 = 0;

		CustomerLink billToCustomer = new CustomerLink();
		CustomerLink delToCustomer = new CustomerLink();
		DistributionPoint dip = new DistributionPoint();

		// The reason code and rag reason marked for processing lost items; either may be null, and
		// the branches that need them throw an Exception with a resource text when they are
		// missing.
		ReasonCode reasonCodeProcessLostItems = getProcessLossItemsReasonCode(); 

		RagReason ragReasonProcessLostItems = getRagReasonCodeForProcessLostItems(); 

		ArrayList allReasonCodes = pdReasonCode.getCollection(null);

		List<Object> result = new ArrayList<Object>();
		
		// Debit type used for the invoice AR transaction and credit type used for cash payments,
		// both from SettlementUtilityBean.
		long arTypeD1ID=Main.getBean(SettlementUtilityBean.class).getArType1();
		long arTypeC5ID=Main.getBean(SettlementUtilityBean.class).getArType5();

		pdInvoiceHeader.loadInfo(invoice);
		pdInvoiceHeader.getInvoiceExtraInfo(invoice);
		// No debit AR transaction is created for a zero pay-this amount without the zero-invoice
		// setting, or when the invoice already has the settled status.
		if ((invoice.getPayThisAmount() == 0 && !settingARTransForZeroInvoice)
				|| invoice.getStatus().getID() == statusSettledInvoiceID) {
			generateARTransaction = false;
		}
		// The reason code of an adjusted invoice decides its path: cancel value 3 or 4 moves it to
		// another route control, 1 or 2 cancel it without an AR transaction, and 0 restores it
		// below.
		if (invoice.getAdjustmentReason() != null) {
			reasonCode = getReasonCode(allReasonCodes, invoice.getAdjustmentReason().getID()); 
			if (reasonCode != null) {
				// cancel codes 3 and 4 move the invoice to another route
				if (reasonCode.getCancelInvoice() == 3
						|| reasonCode.getCancelInvoice() == 4) {
					moveInvoice = true;
				}
				if (reasonCode.getCancelInvoice() == 1
						|| reasonCode.getCancelInvoice() == 2) {
					generateARTransaction = false;
				}
			}
		}
		// The name held on the invoice's customer before loadCustomerInfoForInvoice reloads the
		// customer is kept as its legal name.
		String customerName = invoice.getCustomer().getName();
		pdCustomer.loadCustomerInfoForInvoice(invoice.getCustomer());
		invoice.getCustomer().setLegalName(customerName);
		// When the debtor's billing info names a pay-by customer, it and the send-invoice-by value
		// are copied to the invoice.
		if (invoice.getCustomer().getDebtor().getCustomerBillingInfo() != null) {
			pdCustomerBillingInfo.loadInfo(invoice.getCustomer().getDebtor().getCustomerBillingInfo());
			if (invoice.getCustomer().getDebtor().getCustomerBillingInfo().getPayByCustomer() != null) {
				invoice.setPayByCustomer(invoice.getCustomer().getDebtor().getCustomerBillingInfo().getPayByCustomer());
				invoice.setSendInvoiceBy(invoice.getCustomer().getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
			}
		}
		
		// Packing note of origin 5 for this invoice; any lookup error is ignored and -1 means
		// none, so special-order handling below is skipped.
		long packingNoteIDForSpecialOrder = -1;
		try {
			packingNoteIDForSpecialOrder = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoice.getID(),
					5);
		} catch (Exception e) {
		}
		if (invoice.getAdjustmentReason() != null) {
			if (moveInvoice) {
				// Cancel value 3: the target is the route control in the invoice business unit's
				// plant with the same driving date and route number; none found throws, and the
				// invoice is not settled.
				if (reasonCode.getCancelInvoice() == 3) {
					pdBusinessUnit.loadInfo(invoice.getInvoiceBusinessUnit());
					RouteControl newRouteControl = pdRouteControl.getRouteForMoveInvoice(invoice.getInvoiceBusinessUnit().getPlant()
							.getID(), invoice.getRouteControl().getDrivingDate(), invoice.getRouteStop().getRoute()
							.getRouteNumber());
					if (newRouteControl == null) {
						throw new ServerArchipelException(resSettlement.getString("msgCompleteSettlement_31"), "");
					}
					// The matching stop on the new route control is looked up, then invoice and
					// soil tickets are moved to it, and a special-order packing note follows when
					// one exists.
					Stop stop = determineStop(invoice, newRouteControl);
					updateSoilTicketAndInvoice(invoice, newRouteControl, stop);
					updatePackingNoteSpecialOrder(proxyPL, packingNoteIDForSpecialOrder, newRouteControl, stop);
				} else if (reasonCode.getCancelInvoice() == 4) {
					// Cancel value 4: the target route control comes from a route transaction of
					// type 202 on the invoice's stop; when none exists (ID 0 or less), nothing is
					// moved, and because moveInvoice is still true the invoice is not stored
					// below.
					long routeControlFromRouteTransactionID = pdRouteTransaction.getRouteControlFromRouteTransaction(
							invoice.getStop().getID(), 202L);
					if (routeControlFromRouteTransactionID > 0) {
						RouteControl newRouteControl = new RouteControl(routeControlFromRouteTransactionID);
						pdRouteControl.loadInfo(newRouteControl);
						Stop stop = determineStop(invoice, newRouteControl);
						updateSoilTicketAndInvoice(invoice, newRouteControl, stop);
						updatePackingNoteSpecialOrder(proxyPL, packingNoteIDForSpecialOrder, newRouteControl, stop);
					}
				}
			} else {
				// Non-move adjustments: the invoice and its soil tickets are taken off the route
				// control. Cancel value 0 clears the reason and restores the prebilled amount, 2
				// restores the put-up, and 1 and 2 cancel the invoice and clean its extra info.
				invoice.setRouteControl(null);
				pdSoilTicket.disconnectSoilTicketFromRouteControl(invoice.getInvoiceNumber(), invoice.getCustomer().getID());
				if (reasonCode != null && reasonCode.getCancelInvoice() == 0) {
					invoice.setAdjustmentReason(null);
					invoice.setPayThisAmount(invoice.getPreBilledAmount());
				}
				if (reasonCode != null && reasonCode.getCancelInvoice() == 2) {
					pdInvoiceHeader.restorePutUpForInvoice(invoice.getID());
				}
				if (reasonCode != null
						&& (reasonCode.getCancelInvoice() == 1 || reasonCode.getCancelInvoice() == 2)) {
					invoice.setStatus(statusCancelledInvoice);
					pdInvoiceHeader.cleanAdditionalInfo(invoice.getID());
				}
			}
		} else {
			// Only with turnover groups and without the hasVertexTax() module are tax sources
			// loaded; for non-US tax an empty group list for the country stops settlement of this
			// invoice.
			if(isUseTurnoverGroup && ! hasVertexTax()) {
				if(isTaxDefinitionUS) {
					taxAuthoritiesUS = pdInvoiceHeader.getTaxAuthorities(invoice);
				} else {
					taxGroups = pdTaxGroup.loadTaxGroupsForCountry(invoice.getCustomer().getCountry().getID());
				
					if (taxGroups == null || taxGroups.isEmpty()) {
						throw new ServerArchipelException(res.getString("msgNo_tax_group_found"), "");
					}
				}
			}
			// The first distribution point of the customer's first department is used for rental
			// quantities, delivery variations and the correction note.
			pdCurrency.loadInfo(invoice.getCurrency());
			getFirstDistributionPointAndLoadInfo(dip,
					pdDepartment.getFirstDepartmentOfCustomer(invoice.getCustomer().getID()));
			// Invoices of customers that get direct invoices by e-mail or fax get e-mail status 3,
			// unless their pay-this amount is 0.
			boolean exportToPDF = invoice.getCustomer().getDebtor().getCustomerBillingInfo() != null
					&& (invoice.getCustomer().getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByEmail() || invoice
							.getCustomer().getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByFax());
			if (exportToPDF && invoice.getPayThisAmount() != 0) {
				invoice.setEmailStatus(3);
			}
			// For customers without the loss-charge flag, possible losses are found and marked as
			// charged. With processing on, inventories with negative max inventory are handled at
			// once, the rest are kept for the batch after the line loop.
			if (!invoice.getCustomer().isChargeLossCharge()) {

				ArrayList al = pdInvoiceLine.processPossibleLossInvoiceLine(invoice.getCustomer().getID(),
						invoice.getInvoiceDate(), invoice.getCustomer().getGarmentInsurance(), weeksWarnLossCharge,
						processLossInSettlement > 0);

				if (al != null && !al.isEmpty()) {
					pdUniqueItemNonPool.updateChargedForLoss(al, null, null, false);
					pdNonUniqueItem.updateChargedForLoss(al, null, null);

					if (processLossInSettlement > 0) {
						Iterator itt = al.iterator();
						while (itt.hasNext()) {
							WearerInventory wi = (WearerInventory) itt.next();
							if (wi.getMaxInventory() < 0) {
								ArrayList wiList = new ArrayList();
								wiList.add(wi.getID());
								// Mode 1 rags the items with the lost-items reason and rag reason;
								// mode 2 makes them COG. The date is the invoice date minus the
								// warning weeks, for example 4 weeks gives the invoice date minus
								// 28 days.
								if (processLossInSettlement == 1) {
									if (ragReasonProcessLostItems == null) {
										throw new Exception(resSettlement.getString("msgCompleteSettlement_30")); 
									}
									pdUniqueItem.ragInBatch(wiList, reasonCodeProcessLostItems,
											ragReasonProcessLostItems, true, ABSDateUtils.getDatePlusDays(
													invoice.getInvoiceDate(), -1 * weeksWarnLossCharge * 7), true, -1);

									pdNonUniqueItem.ragInBatch(wiList, reasonCodeProcessLostItems,
											ragReasonProcessLostItems, true, ABSDateUtils.getDatePlusDays(
													invoice.getInvoiceDate(), -1 * weeksWarnLossCharge * 7), true);
								} else if (processLossInSettlement == 2) {
									pdUniqueItem.makeCOGFromCompleteSettlement(wiList, reasonCodeProcessLostItems,
											true, ABSDateUtils.getDatePlusDays(invoice.getInvoiceDate(), -1
													* weeksWarnLossCharge * 7));
								}
							} else {
								wiLinesForRagInBatchOrMakeCOG.add(wi.getID());
							}
						}
					}
				}
			}

			// Customers using the merchandise buyout charge have their items ragged for this
			// invoice; a missing lost-items rag reason throws.
			if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
					&& pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(invoice.getCustomer().getID())) {
				if (ragReasonProcessLostItems == null) {
					throw new Exception(resSettlement.getString("msgCompleteSettlement_30"));
				}
				pdUniqueItem.ragInBatchForMBYO(reasonCodeProcessLostItems, ragReasonProcessLostItems, invoice.getID());
				pdNonUniqueItem.ragInBatchForMBYO(reasonCodeProcessLostItems, ragReasonProcessLostItems, invoice.getID());
			}

			// Lines are read without most related data (only one load flag set), and are the base
			// for both the pay-this recalculation and the AR details.
			ArrayList<InvoiceLine> invoiceLines = getInvoiceLines(invoice);
			if (invoiceLines != null && !invoiceLines.isEmpty()) {  
				
				// Turnover groups are assigned before the loop, since createARDetails groups
				// amounts by the turnover group on each line.
				if(isUseTurnoverGroup && !hasVertexTax())  {					
					updateTurnoverGroupForInvoiceLines(proxyPL, turnoverGroupsPerSubtypesRepair,turnoverGroupsPerSubtypesEmblem,
							turnoverGroups, taxGroups, taxAuthoritiesUS, _turnoverGroupForInvoiceLineProcessing,invoiceLines);
				}
				
				// The pay-this amount is rebuilt from the extended lines only; it replaces the
				// stored value after the loop.
				double invoicePayThisAmount = 0.0;

				Iterator<InvoiceLine> itl = invoiceLines.iterator();
				while (itl.hasNext()) {

					// skip is reset for every line and set when the distribution-point product
					// list entry is missing.
					skip = false;

					InvoiceLine line = itl.next();

					proxyPL.setMessage("\t\t" + resSettlement.getString("msgCompleteSettlement_4") + " "
							+ line.getCode() + "/" + line.getDescription());

					if (line instanceof InvoiceLineProduct) {

						InvoiceLineProduct invoiceline = (InvoiceLineProduct) line;
						// lines of type 9 (except subtype 16) reset flags and charge for lost items
						if (invoiceline.getProduct() != null
								&& invoice.getStatus().getID() != statusCancelledInvoice.getID()
								&& invoiceline.getInvoiceLineType().getID() == 9
								&& invoiceline.getInvoiceLineSubType() != 16
								&& invoiceline.isExtend()) {

							processResetFlags(invoice, invoiceline);

							String referenceNumber = null;
							if (invoiceline.getWearerEmployment() != null) {
								referenceNumber = String.valueOf(invoiceline.getWearerEmployment().getWearer()
										.getWearerNumber());
							}

							// Returns the wearer inventories charged on this line; the quantity
							// passed is billed plus adjusted billed quantity, for example 2 + (-1)
							// = 1.
							ArrayList al = pdInvoiceLine.processLossInvoiceLine(invoice.getCustomer().getID(),
									invoiceline.getProduct().getID(), invoiceline.getSizeDefinition().getID(),
									invoiceline.getFinishingMethod().getID(),
									(invoiceline.getWearerEmployment() != null) ? invoiceline.getWearerEmployment()
											.getID() : 0, invoice.getInvoiceDate(), (invoiceline.getBilledQty() + invoiceline
											.getAdjustmentBilledQty()), invoiceline.getInvoiceLineSubType(),
									invoiceline.getRelatedProduct(), referenceNumber, processLossInSettlement,
									weeksLossGracePeriod != 0, invoice.getInvoiceType() == 2,
									invoiceline.getID(), invoice.getCreditedInvoiceHeader());

							if (al != null && !al.isEmpty()) {
								// Lines other than subtypes 36 and 39 only record the loss charge
								// date and queue their inventories, on the grace list when a grace
								// period is set, otherwise on the rag/COG list.
								if (invoiceline.getInvoiceLineSubType() != 36
										&& invoiceline.getInvoiceLineSubType() != 39) {
									pdUniqueItemFixedInfo.updateLossChargeDate(invoiceline.getID(),
											invoice.getInvoiceDate());
									if (weeksLossGracePeriod != 0) {
										wiLinesForMakeCOGGracePeriod.addAll(al);
									} else {
										wiLinesForRagInBatchOrMakeCOG.addAll(al);
									}
								} else {

									// Subtypes 36 and 39 are processed at once: rag or COG by
									// mode, a loss flag on replaced items, the loss charge date,
									// and for wearer lines the quantity to be returned.
									if (processLossInSettlement > 0 && reasonCodeProcessLostItems == null) {
										throw new Exception(resSettlement.getString("msgCompleteSettlement_29"));
									}

									if (processLossInSettlement == 1) {
										if (ragReasonProcessLostItems == null) {
											throw new Exception(
													resSettlement.getString("msgCompleteSettlement_30"));
										}

										pdUniqueItem.ragInBatch(al, reasonCodeProcessLostItems,
												ragReasonProcessLostItems, true, ABSDateUtils.getDatePlusDays(invoice
														.getInvoiceDate(), -1 * weeksWarnLossCharge * 7), true,
												invoiceline.getID());

										pdNonUniqueItem.ragInBatch(al, reasonCodeProcessLostItems,
												ragReasonProcessLostItems, true, ABSDateUtils.getDatePlusDays(invoice
														.getInvoiceDate(), -1 * weeksWarnLossCharge * 7), true);
									} else if (processLossInSettlement == 2) {
										pdUniqueItem.makeCOGFromCompleteSettlement(al, reasonCodeProcessLostItems,
												true, ABSDateUtils.getDatePlusDays(invoice.getInvoiceDate(), -1
														* weeksWarnLossCharge * 7));
									}

									if (lossFlag != null) {
										pdUniqueItemFlag.createUniqueItemFlagWhenForReplacedItems(invoiceline.getID(),
												lossFlag.getID(), invoice.getInvoiceDate());
									}

									pdUniqueItemFixedInfo.updateLossChargeDate(invoiceline.getID(),
											invoice.getInvoiceDate());

									// update QtytoBeReturned (QtyReturned)
									// in
									// WearerInventory
									if (invoiceline.getWearerEmployment() != null) {
										if (invoiceline.isExtend()) {
											Iterator ita = al.iterator();
											while (ita.hasNext()) {
												pdWearerInventory.updateQtytoBeReturned((Long) ita.next(),
														invoiceline.getInvoiceLineSubType() == 36,
														invoiceline.getBilledQty());
											}
										}
									}

								}
								pdWearerInventory.updateLossChargeDate(invoiceline.getID(),
										invoice.getInvoiceDate());
							}
						}

						// Lines with a delivered-quantity adjustment are reloaded and collected
						// for one correction delivery note; lines without product, size or
						// finishing method only produce a message.
						if (invoiceline.getAdjustmentDeliveredQty() != 0) {
							if (invoiceline.getProduct() == null || invoiceline.getSizeDefinition() == null
									|| invoiceline.getFinishingMethod() == null) {
								proxyPL.setMessage(resSettlement.getString("msgCompleteSettlement_27"));
							} else {
								if (invoiceLinesAdj == null) {
									invoiceLinesAdj = new ArrayList();
								}

								InvoiceLine il = new InvoiceLineProduct(invoiceline.getID());
								pdInvoiceLine.loadInfo(il);
								invoiceLinesAdj.add(il);
							}
						}

						List invoiceLineAdj = invoiceline.getAllAdjustments();

						// One slot for the line's own adjustment reason plus one per adjustment
						// record. Example: a line with an adjustment reason and two adjustments
						// gives 3 slots, slot 0 for the reason and slots 1 and 2 for the records.
						int sizevector = invoiceline.getAdjustmentReason() != null ? 1 : 0;

						sizevector += invoiceLineAdj != null ? invoiceLineAdj.size() : 0;

						long[] adjID = new long[sizevector];

						int[] qty = new int[sizevector];

						Date[] dtStart = new Date[sizevector];

						Date[] dtEnd = new Date[sizevector];

						int startIndex = 0;

						// With an adjustment reason, the adjustment amount replaces the line
						// amount: amount 100, adjustment 80 gives 100 + (80 - 100) = 80 on the
						// pay-this total.
						invoicePayThisAmount += invoiceline.isExtend() ? invoiceline.getAmount() : 0;

						if (invoiceline.getAdjustmentReason() != null) {
							adjID[startIndex] = invoiceline.getAdjustmentReason().getID();
							qty[startIndex] = (int) invoiceline.getAdjustmentBilledQty();
							// The line's own adjustment starts and ends seven days after the
							// invoice date.
							dtStart[startIndex] = ABSDateUtils.getDatePlusDays(invoice.getInvoiceDate(), 7);
							dtEnd[startIndex] = ABSDateUtils.getDatePlusDays(invoice.getInvoiceDate(), 7);

							invoicePayThisAmount += invoiceline.isExtend() ? invoiceline.getAdjustmentAmount()
									- invoiceline.getAmount() : 0;

							startIndex++;
						}

						for (int i = startIndex; i < sizevector; i++) {

							// Records are read with an offset of startIndex, so slot i takes
							// record i - startIndex.
							adjID[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex)).getReasonCode()
									.getID();
							qty[i] = (int) ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex)).getQuantity();
							dtStart[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex)).getStartDate();
							dtEnd[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex)).getEndDate();
						}

						// Product, size, finishing method and distribution-point entry are shared
						// objects; the delivery variation and rental quantity built below point at
						// them and get their IDs filled in later.
						Product product = new Product();

						SizeDefinition size = new SizeDefinition();

						FinishingMethod finMethod = new FinishingMethod();

						ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();

						RentalQuantityAdjustment rentQty = null;
						DeliveryVariations delVar = null;
						// Delivery variation and rental quantity exist only without the check-in
						// screen; every later use of rentQty or delVar is guarded by the same
						// setting.
						if (!useRouteCheckInScreen) {
							rentQty = new RentalQuantityAdjustment();
							delVar = new DeliveryVariations();
							createDelVarAndRentalQTY(dip, product, size, finMethod, plpdp, rentQty, delVar);
						}

						if (sizevector > 0
								&& !skip
								&& (invoiceline.getProduct() != null && invoiceline.getSizeDefinition() != null && invoiceline
										.getFinishingMethod() != null)) {
							product.setID(invoiceline.getProduct().getID());
							size.setID(invoiceline.getSizeDefinition().getID());
							finMethod.setID(invoiceline.getFinishingMethod().getID());
							// Lines of type 1 with related product 1 or 2 need no
							// distribution-point product list entry; for all others a missing
							// entry (ID below 0) reports the combination and goes on with the next
							// line, skipping the PO check of this line.
							if (!((invoiceline.getRelatedProduct() == 1 && invoiceline.getInvoiceLineType().getID() == 1) || (invoiceline
									.getRelatedProduct() == 2 && invoiceline.getInvoiceLineType().getID() == 1))) {
								plpdp.setID(pdPLPDP.getPLPDPID(dip.getID(), invoiceline.getProduct().getID(),
										invoiceline.getSizeDefinition().getID(), invoiceline.getFinishingMethod()
												.getID()));
								if (plpdp.getID() < 0) {
									skip = true;
									proxyPL.setMessage(resSettlement.getString("msgCompleteSettlement_5")
											+ " " + dip.getDistributionPointNumber() + "/"
											+ invoiceline.getProduct().getCode() + "/"
											+ invoiceline.getSizeDefinition().getCode() + "/"
											+ invoiceline.getFinishingMethod().getCode());
									continue;
								}
							}
						}

						if (!skip) {
							for (int i = 0; i < sizevector; i++) {

								// Each slot's reason code drives what is done with its quantity;
								// every call to updateDeliveryVariations or
								// updateRentalQtyAdjustment merges into an existing row on a
								// duplicate.
								reasonCode = getReasonCode(allReasonCodes, adjID[i]); 

								
								// Defaults for every slot: rental quantity dated today, delivery
								// variation at the start date with origin 8 that updates the
								// rental quantity; triggers 6 and 10 change these.
								if (!useRouteCheckInScreen) {
									rentQty.setReasonCode(reasonCode);
									rentQty.setQuantity(qty[i]);
									rentQty.setAdjustmentDate(new Date(System.currentTimeMillis()));

									delVar.setAdjustmentReason(reasonCode);
									delVar.setAmount(qty[i]);
									delVar.setDeliveryDate(dtStart[i]);
									delVar.setOrigin(8);
									delVar.setUpdateRentQty(true);
								}

								if (invoiceline.getProduct() != null
										&& invoiceline.getProduct().getTypeOfMerchandise() == 1) {
									// Trigger 1 adds the adjusted billed quantity to the delivered
									// amount of the invoice and records a rental quantity
									// adjustment.
									if (reasonCode.getInventoryTrigger() == 1) {
										proxyPL.setMessage("\t\t\t"
												+ resSettlement.getString("msgCompleteSettlement_6"));

										if (invoiceline.getSizeDefinition() != null
												&& invoiceline.getFinishingMethod() != null) {

											pdInvoiceHeader.updateDeliveredAmountForInvoice(invoice.getID(),
													invoiceline.getProduct().getID(),
													invoiceline.getSizeDefinition().getID(),
													invoiceline.getFinishingMethod().getID(),
													invoiceline.getAdjustmentBilledQty());
										}
										if (!useRouteCheckInScreen) {
											updateRentalQtyAdjustment(rentQty);
										}
									}
									if (reasonCode.getInventoryTrigger() == 2
											&& !useRouteCheckInScreen) {
										proxyPL.setMessage("\t\t\t"
												+ resSettlement.getString("msgCompleteSettlement_7"));
										updateDeliveryVariations(delVar);
									}
									// Trigger 3 writes the quantity on the start date (skipped for
									// type 1 special-order lines) and the same quantity negated on
									// the end date. Example: 5 gives +5 at the start and -5 at the
									// end. Type 1 lines with related product 2 are left out.
									if (reasonCode.getInventoryTrigger() == 3
											&& !useRouteCheckInScreen
											&& (invoiceline.getInvoiceLineType().getID() != 1
													|| invoiceline.getRelatedProduct() != 2)) {
										if (packingNoteIDForSpecialOrder > 0
												&& invoiceline.getInvoiceLineType().getID() == 1) {
											proxyPL.setMessage("\t\t\t"
													+ resSettlement.getString("msgCompleteSettlement_8bis"));
										} else {
											proxyPL.setMessage("\t\t\t"
													+ resSettlement.getString("msgCompleteSettlement_8"));
											updateDeliveryVariations(delVar);
										}
										delVar.setDeliveryDate(dtEnd[i]);
										delVar.setAmount(-(delVar.getAmount()));
										updateDeliveryVariations(delVar);
									}
									// Trigger 4 writes the variation and also sets the minimum
									// quantity in the customer's product list from the slot's
									// quantity and start date.
									if (reasonCode.getInventoryTrigger() == 4
											&& !useRouteCheckInScreen) {
										proxyPL.setMessage("\t\t\t"
												+ resSettlement.getString("msgCompleteSettlement_9"));
										updateDeliveryVariations(delVar);
										proxyPL.setMessage("\t\t\t"
												+ resSettlement.getString("msgCompleteSettlement_10"));

										if (invoiceline.getSizeDefinition() != null
												&& invoiceline.getFinishingMethod() != null) {

											pdProductListPerCustomer.updateMinQtyInProductListPerCustomer(
													invoice.getCustomer().getID(), invoiceline.getProduct().getID(),
													invoiceline.getSizeDefinition().getID(), invoiceline
															.getFinishingMethod().getID(), qty[i], dtStart[i]);
										}
									}
									// Trigger 6 writes a variation of origin 7 dated today that
									// does not update the rental quantity.
									if (reasonCode.getInventoryTrigger() == 6
											&& !useRouteCheckInScreen) {
										delVar.setUpdateRentQty(false);
										delVar.setOrigin(7); 
										delVar.setDeliveryDate(new Date(System.currentTimeMillis()));
										proxyPL.setMessage("\t\t\t"
												+ resSettlement.getString("msgCompleteSettlement_11"));
										updateDeliveryVariations(delVar);
									}
								}

								// Trigger 10 applies to merchandise types 1 and 3 and writes the
								// variation without updating the rental quantity.
								if (invoiceline.getProduct() != null
										&& (invoiceline.getProduct().getTypeOfMerchandise() == 1 || invoiceline
												.getProduct().getTypeOfMerchandise() == 3)
										&& reasonCode.getInventoryTrigger() == 10
										&& !useRouteCheckInScreen) {
									delVar.setUpdateRentQty(false);
									proxyPL.setMessage("\t\t\t" + resSettlement.getString("msgCompleteSettlement_28"));
									updateDeliveryVariations(delVar);
								}

							}
						}

					} else if (line.getAdjustmentReason() != null) {

						invoicePayThisAmount += line.isExtend() ? line.getAmount() : 0;
						invoicePayThisAmount += line.isExtend() ? line.getAdjustmentAmount() - line.getAmount() : 0;

					} else {

						invoicePayThisAmount += line.isExtend() ? line.getAmount() : 0;

					}

					// Extended lines whose type asks for a PO check are checked against their
					// contract PO; once invoiceNotSettled is true it stays true for the remaining
					// lines.
					if (AppServer.getInstance().hasModule(ABSModules.CONTRACTPO)
							&& line.isExtend()
							&& line.getInvoiceLineType().isIncludePOCheck()) {
						
						String iltDescription = "";
						if (invoiceLineTypes != null && invoiceLineTypes.indexOf(line.getInvoiceLineType()) > -1) {
							iltDescription = invoiceLineTypes.get(invoiceLineTypes.indexOf(line.getInvoiceLineType())).getFactoryDescription();
						}
						
						invoiceNotSettled = contractPOChecks(invoice, proxyPL, invoiceNotSettled, skip, line, iltDescription);
					}
				}

				invoice.setPayThisAmount(invoicePayThisAmount);
			}

			// A PO rejection returns [false, remit batch] before anything is stored: no AR
			// transaction, no settled status, no invoice update and no progress increment.
			if (invoiceNotSettled) {
				result.add(false);
				result.add(remitbatch);
				return result; 
			}

			// AR work happens when a debit is due or when cash was collected, so a zero invoice
			// with collected cash still gets a payment transaction.
			if (generateARTransaction || invoice.getCashCollected() != 0) {

				String companyName = AppServer.getInstance().getCompanyShortName();

				// Without a route control, the route of the invoice's route stop is loaded
				// instead.
				Route route = null;
				if (routeControl != null) {
					route = routeControl.getRoute();
				} else {
					route = invoice.getRouteStop().getRoute();
					pdRoute.loadInfo(route);
				}

				proxyPL.setMessage("\t\t" + resSettlement.getString("msgCompleteSettlement_12"));
				arTrans.setBusinessUnit(invoice.getInvoiceBusinessUnit());

				billToCustomer.setID(invoice.getDebtor().getID());
				delToCustomer.setID(invoice.getCustomer().getID());
				arTrans.setBillToCustomerLinK(billToCustomer);
				arTrans.setDelToCustomerLink(delToCustomer);
				
				arTrans.setArtransactionDate(fillARTransactionDateSysSetting==1 && routeControl!=null? routeControl.getDrivingDate() : invoice.getInvoiceDate());
				arTrans.setCurrency(invoice.getCurrency());
				arTrans.setRoute(route);
				arTrans.setInvoiceHeader(invoice);
				arTrans.setInvoiceNumber(invoice.getInvoiceNumber());
				arTrans.setRemitBatch(null);
				arTrans.setExportStatus(0);

				arTrans.setProcessBusinessUnitID(getActualBusinessUnit());

				// The processing business unit is theOnlyBU when there is exactly one, else the
				// one for this invoice and customer, and the actual business unit as last
				// fallback.
				BusinessUnit processingBusinessUnit = theOnlyBU != null ? theOnlyBU : pdInvoiceHeader
						.getProcessBUForARTransaction(invoice.getID(), true, invoice.getCustomer().getDefaultBU()
								.getID());
				if (processingBusinessUnit == null) {
					processingBusinessUnit = getActualBusinessUnit();
				}

				ARTransactionType arType = new ARTransactionType();

				boolean hasBlueMartiniModule = AppServer.getInstance().hasModuleForPlant(getActualBusinessUnit().getPlant().getCode(), ABSModules.BLUEMARTINI);

				if (generateARTransaction) {

					// Collection type 1 uses payment type 0 with the check number, or "Settlement"
					// as remit ID; other types use payment type 1.
					if (invoice.getRealCollectionType() == 1) {
						arTrans.setPaymenttype(0);

						if (invoice.getCheckNumber() == null) {
							arTrans.setRemitIdentification("Settlement");
						} else {
							arTrans.setRemitIdentification(invoice.getCheckNumber());
						}
						// With hasBlueMartiniModule, route number 1000 and form layout "BM", the
						// accept-giro reference becomes the remark.
						if (hasBlueMartiniModule && route.getRouteNumber() == 1000L && invoice.getFormLayoutCode().equals("BM")) {
							arTrans.setRemark(invoice.getAcceptGiroReference());
						} else {
							arTrans.setRemark("Payment by route");
						}
					} else {
						arTrans.setPaymenttype(1);
					}

					// Debit transaction for the pay-this amount, with nothing applied yet; it is
					// open only when that amount is not 0.
					arTrans.setDebitCredit("D");

					arType.setID(arTypeD1ID); 

					arTrans.setARTransactionType(arType);
					arTrans.setAmount(invoice.getPayThisAmount());
					arTrans.setTotalAppliedAmount(0.0);
					arTrans.setIsOpen_YN(invoice.getPayThisAmount() != 0);

					List<ARTransactionDetail> arDetails = null;
					// AR details are built from the invoice lines unless the hasVertexTax() module
					// is used for a non-credit invoice; in that case the transaction has no
					// details.
					if(!hasVertexTax() || invoice.getCreditedInvoiceHeader() != null) {
						arDetails = createARDetails(invoice.getID(), invoiceLines, arTrans.getBusinessUnit(), false); 						
					}
									
					arTrans.setAllARTransactionDetails(arDetails);
					
					arTrans.setProcessBusinessUnitID(processingBusinessUnit);
					
					// A negative ID means creation failed and was logged by
					// createArTransactionWithExtraLog; it stops this invoice.
					arTransID = createArTransactionWithExtraLog(arTrans, invoice);					
					if (arTransID < 0) {
						throw new ServerArchipelException("Cannot create AR transaction for invoice " + invoice.getInvoiceNumber(), "");
					}
					
					if(!hasVertexTax()) {						
						// Without the hasVertexTax() module the details must add up to the
						// transaction amount; checkARDetailsBalance throws otherwise.
						checkARDetailsBalance(proxyPL, arTransID, invoice);
					}
					
					arTransIDForInvoiceD1 = arTransID;
					
					// Open customer payments may pay part of this invoice; this also lowers the
					// invoice's pay-this amount by the open payment value used.
					processApplyOpenPaymentToInvoice(proxyPL, invoice, arTransID);
					
				}

				boolean hasModuleUnfCustom = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
			
				
				// For the company short name matching CustomerCode.CUS, the payment is handled
				// through the shadow transaction bean instead of the branch below.
				if(CustomerCode.CUS.getCode().equalsIgnoreCase(companyName)){
					
					ProcessPaymentTransForArTransShadow processPaymentTransForArTransShadow=Main.getBean(ProcessPaymentTransForArTransShadow.class);
					
					processPaymentTransForArTransShadow.createPaymentTransForArTransShadow(hasBlueMartiniModule, arTransIDForInvoiceD1, billToCustomer, delToCustomer,arType, arTypeC5ID, routeControl, arTransShadow, invoice);
				
				} else if (invoice.getCashCollected() != 0) {					
					// With the UNFCUSTOM module and a route control, an existing payment from
					// route transaction 752 for this customer is reused; only when none exists is
					// a new payment created.
					if (hasModuleUnfCustom && routeControl != null) {
						
						ARTransaction arTransPayment = pdARTransaction
								.getPaymentARTransactionfromRouteTransaction(752, routeControl.getID(), delToCustomer.getID());
						if (arTransPayment == null) {
							// The same arTrans object is turned into the credit payment, so its
							// debit fields are overwritten and it gets the new ID.
							createPaymentArTransaction(hasBlueMartiniModule, arType, arTypeC5ID, routeControl, arTrans, invoice);
						} else {
							arTrans = arTransPayment;
						}
					} else {
						createPaymentArTransaction(hasBlueMartiniModule, arType, arTypeC5ID, routeControl, arTrans, invoice);
					}

					// Collection type 2 without UNFCUSTOM puts the payment on a remit batch, found
					// or created for the customer and business unit, and raises the batch total by
					// the payment amount.
					if (invoice.getRealCollectionType() == 2 && !hasModuleUnfCustom) {

						if (remitbatch == null) { 
							remitbatch = pdRemitBatch.findRemitBatchOrCreateNewOne(invoice.getCustomer().getID(), invoice.getInvoiceBusinessUnit());
							pdRemitBatch.loadInfo(remitbatch);
						}
						arTrans.setRemitBatch(remitbatch);
						remitbatch.setTotalAmount(remitbatch.getTotalAmount() + arTrans.getAmount());
						arTrans.setIsOpen_YN(true);
						pdARTransaction.storeInfo(arTrans);
					} else {
						if (arTransIDForInvoiceD1 > 0) {

							CashApplication ca = new CashApplication();
							// The payment is applied to the debit transaction up to the smaller of
							// pay-this and collected amount.
							if (invoice.getPayThisAmount() != 0 && arTransIDForInvoiceD1 > 0) {

								createCashApplicationAndReloadArTransactionForPaymentAfterTriggers(arTransIDForInvoiceD1, arTrans, invoice, hasModuleUnfCustom, ca);
							}
							// CLOSE cash DELAY if possible and create cash applications
							
							ArrayList<ARTransaction> cashDelays = new ArrayList<ARTransaction>();
							// Surplus cash tries to close open cash-delay debits. Example:
							// collected 120, pay-this 100 gives 20, rounded to the currency's
							// invoice decimals. Each closable delay gets a cash application for
							// its open rest.
							if (invoice.getCashCollected() > invoice.getPayThisAmount() && !hasModuleUnfCustom) {
								if (pdARTransaction.canCloseCashDelaysTransactions(invoice.getCustomer().getID(),arTypeD1ID,
												ABSNumberUtils.round(invoice.getCashCollected() - invoice.getPayThisAmount(),
																invoice.getCurrency().getInvoiceAmountDecimals()),
														arTransIDForInvoiceD1, cashDelays)) {

									if (cashDelays != null && !cashDelays.isEmpty()) {
										Iterator<ARTransaction> itDelay = cashDelays.iterator();
										while (itDelay.hasNext()) {
											ARTransaction arDelay = itDelay.next();
											ca = new CashApplication();
											ca.setCreditARTransaction(arTrans);
											ca.setDebitARTransaction(new ARTransaction(arDelay.getID()));
											ca.setAmount(arDelay.getAmount() - arDelay.getTotalAppliedAmount());
											ca.setApplyDate(new Date(System.currentTimeMillis()));
											ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
											ca.setApplySystemUserID(session.getSysUserProfile().getID());
											ca.setUnapplied_YN(false);
											ca.setUnapplyDate(null);
											ca.setUnapplySystemUserID(-1);
											ca.setUnapplyTimestamp(null);
											ca.setOrigin((byte) 2);

											pdCashApplication.create(ca);
										}
									}								
									
								} else {
									// When the surplus cannot close delays, the payment stays open
									// on a remit batch, reloaded first so the applications just
									// made are kept.
									if (remitbatch == null) {
										remitbatch = pdRemitBatch.findRemitBatchOrCreateNewOne(invoice.getCustomer()
												.getID(), invoice.getInvoiceBusinessUnit());
										pdRemitBatch.loadInfo(remitbatch);
									}

									pdARTransaction.loadInfo(arTrans);
									arTrans.setRemitBatch(remitbatch);
									remitbatch.setTotalAmount(remitbatch.getTotalAmount() + arTrans.getAmount());
									arTrans.setIsOpen_YN(true);
									pdARTransaction.storeInfo(arTrans);
								}
							}
						}
					}
				}
			}

			// Installs contract dates when SETTLEMENTACTIVE is on, the customer has an active
			// contract customer without install date and the AR amount is above 0.
			updateContractCustomerInstallDateAndContractDates(settingSettlementActive, invoice, arTrans);

			// Settled status is set and the reject reason is reset to -999, clearing a reject
			// reason left by an earlier PO check.
			invoice.setStatus(statusSettledInvoice);
			invoice.setSettlementRejectReason(-999);
		}

		proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_13")); 
		// Moved invoices were already written by updateInvoiceHeaderRouteControl, so only the
		// others are written here.
		if (!moveInvoice) {
			pdInvoiceHeader.updateInvoiceForCompleteSettlement(invoice);
		}

		// With the credit card interface, debtor payment type 2, payment generation 1, statements
		// not set to 1, a positive prebilled amount and a debit transaction, a credit payment and
		// a credit card transaction are recorded.
		if (hasCreditCardInterface && invoice.getCustomer().getDebtor() != null
				&& invoice.getCustomer().getDebtor().getPaymentType() == 2
				&& invoice.getCustomer().getDebtor().getCustomerBillingInfo().getGeneratePayment() == 1
				&& invoice.getCustomer().getDebtor().getCustomerBillingInfo().getSendStatement() != 1
				&& invoice.getPreBilledAmount() > 0 && generateARTransaction) {

			ARTransaction ar = createARTransactionForPaymentWhenPaymentIsNotClosed(invoice);
			createCreditCardTransaction(invoice, ar);
		}

		// One correction delivery note collects all lines with delivered-quantity adjustments.
		if (invoiceLinesAdj != null && !invoiceLinesAdj.isEmpty()) {

			proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_25")); 
			createCorrectionDeliveryNote(invoice, (ArrayList) invoiceLinesAdj, dip);
			invoiceLinesAdj = null;
		}

		// Deferred inventories are deduplicated, ragged (mode 1) or made COG (mode 2), and their
		// wearer inventories are made inactive at the invoice date; a missing lost-items reason
		// code throws.
		if (wiLinesForRagInBatchOrMakeCOG != null && !wiLinesForRagInBatchOrMakeCOG.isEmpty()
				&& processLossInSettlement > 0) {
			
			wiLinesForRagInBatchOrMakeCOG = ABSSystemUtils.removeDuplicates((ArrayList) wiLinesForRagInBatchOrMakeCOG);	
			
			if (reasonCodeProcessLostItems == null) {
				throw new Exception(resSettlement.getString("msgCompleteSettlement_29"));
			}
			if (processLossInSettlement == 1) {
				if (ragReasonProcessLostItems == null) {
					throw new Exception(resSettlement.getString("msgCompleteSettlement_30"));
				}
				pdUniqueItem.ragInBatch((ArrayList) wiLinesForRagInBatchOrMakeCOG, reasonCodeProcessLostItems,
						ragReasonProcessLostItems);
				pdNonUniqueItem.ragInBatch((ArrayList) wiLinesForRagInBatchOrMakeCOG, reasonCodeProcessLostItems,
						ragReasonProcessLostItems);
			}
			if (processLossInSettlement == 2) {
				pdUniqueItem.makeCOGFromCompleteSettlement((ArrayList) wiLinesForRagInBatchOrMakeCOG,
						reasonCodeProcessLostItems);
			}

			pdWearerInventory.updateWearerInventoriesDateInactive(wiLinesForRagInBatchOrMakeCOG, invoice
					.getInvoiceDate());
		}

		// Grace-period inventories are always made COG, flagged with the loss flag when it exists,
		// and made inactive at the invoice date.
		if (wiLinesForMakeCOGGracePeriod != null && !wiLinesForMakeCOGGracePeriod.isEmpty()
				&& weeksLossGracePeriod > 0) {
			if (reasonCodeProcessLostItems == null) {
				throw new Exception(resSettlement.getString("msgCompleteSettlement_29"));
			}
			pdUniqueItem.makeCOGFromCompleteSettlement((ArrayList) wiLinesForMakeCOGGracePeriod,
					reasonCodeProcessLostItems);
			if (lossFlag != null) {
				pdUniqueItemFlag.createUniqueItemFlagWhenMakeCOG((ArrayList) wiLinesForMakeCOGGracePeriod,
						lossFlag.getID(), invoice.getInvoiceDate());
				pdNonUniqueItem.updateNonUniqueItemFlagWhenMakeCOG((ArrayList) wiLinesForMakeCOGGracePeriod,
						lossFlag.getID(), invoice.getInvoiceDate());
			}
			pdWearerInventory.updateWearerInventoriesDateInactive(wiLinesForMakeCOGGracePeriod, invoice
					.getInvoiceDate());
		}

		// With the USPS module, one header record and then one record per invoice line are
		// written.
		if (AppServer.getInstance().hasModule(ABSModules.USPS)) {

			IPDEDI_O_Invoice pdEDIOInvoice = Main
					.getBean(IPDEDI_O_Invoice.class);
			createEdiRecordForInvoiceHeader(pdEDIOInvoice, invoice);

			for (InvoiceLine il : (ArrayList<InvoiceLine>) invoice.getInvoiceLines()) {
				createEdiRecordForInvoiceLine(pdEDIOInvoice, invoice, il);					
			}
		}
		
		// One progress unit per settled invoice; the result holds true and the remit batch, which
		// may be new.
		proxyPL.incrementBar();
		result.add(true);
		result.add(remitbatch);
		return result;
	}
	
	/**
	 * Records a credit card transaction for the invoice and its AR transaction. It has status 0
	 * and no export timestamp, is billed to the debtor (as the AR transaction), and uses the
	 * debtor's billing profile and the current business unit's merchant.
	 */
	private void createCreditCardTransaction(InvoiceHeader invoice, ARTransaction ar) throws ServerArchipelException {
		CreditCardTransaction cct = new CreditCardTransaction();
		cct.setCreationDate(new Date(System.currentTimeMillis()));
		cct.setBusinessUnit(session.getCurrentBusinessUnit());
		// Origin 5 and status 0 with no export timestamp; the merchant comes from the session's
		// business unit, not from the invoice business unit.
		cct.setOrigin(5);
		cct.setInvoiceHeader(invoice);
		cct.setArtransaction(ar);
		cct.setBillToCustomerLink(new CustomerLink(invoice.getCustomer().getDebtor().getID()));
		cct.setProfileNumber(invoice.getCustomer().getDebtor().getCustomerBillingInfo().getProfileNumber());
		cct.setMerchantID(session.getCurrentBusinessUnit().getMerchantId());
		cct.setStatus(0);
		cct.setLastExportTimestamp(null);
		pdCreditCardTransaction.create(cct);
	}

	/**
	 * Creates an open credit AR transaction of type C/5 for the debtor, with the pay-this amount
	 * less any payment discount, referenced by invoice number and not linked to the invoice
	 * header.
	 */
	private ARTransaction createARTransactionForPaymentWhenPaymentIsNotClosed(InvoiceHeader invoice)
			throws ServerArchipelException {
		// Post the ARTransaction
		ARTransaction ar = new ARTransaction();
		ar.setBusinessUnit(session.getCurrentBusinessUnit());
		ar.setBillToCustomerLinK(new CustomerLink(invoice.getCustomer().getDebtor().getID()));
		ar.setDelToCustomerLink(null);
		ar.setArtransactionDate(invoice.getInvoiceDate());
		ar.setDebitCredit("C");
		ARTransactionType arTransactionType = new ARTransactionType(pdARTransactionType.getARTransactionTypeID("C", 5));
		ar.setARTransactionType(arTransactionType);
		ar.setCurrency(invoice.getCustomer().getDebtor().getCurrency());
		// Discount is rounded to the currency's invoice decimals. Example: pay-this 200 with 2%
		// gives 200 - round(4.00) = 196.
		if (invoice.getPaymentDiscount() == 0.00)
			ar.setAmount(invoice.getPayThisAmount());
		else
			ar.setAmount(invoice.getPayThisAmount() - 
								ABSNumberUtils.round(invoice.getPayThisAmount() * (invoice.getPaymentDiscount()/100.00), 
													 ar.getCurrency().getInvoiceAmountDecimals()));
		ar.setRoute(null);
		ar.setPaymenttype(invoice.getCustomer().getDebtor().getPaymentMethod());
		ar.setRemitIdentification(String.valueOf(invoice.getInvoiceNumber()));
		ar.setInvoiceNumber(0l);
		ar.setRemark(null);
		ar.setRemitBatch(null);
		ar.setInvoiceHeader(null);
		ar.setOrigin(3);

		ar.setIsOpen_YN(true);

		ar.setID(pdARTransaction.create(ar));
		return ar;
	}

	private void processResetFlags(InvoiceHeader invoice, InvoiceLineProduct invoiceline)
			throws ServerArchipelException {
		// Wearer inventories charged for loss for this product, size and wearer employment (0 when
		// the line has none); nothing is reset when there are none.
		ArrayList<Long> wearerInventoriesChargedForLoss = pdInvoiceLine.getWearerInventoriesToCreditLossChargeLine(invoiceline.getProduct().getID(), invoiceline.getSizeDefinition().getID(), (invoiceline.getWearerEmployment() != null ? invoiceline.getWearerEmployment().getID() : 0));
		
		if (wearerInventoriesChargedForLoss == null || wearerInventoriesChargedForLoss.isEmpty()) {
			// The wearer doesn't have a lost item
			return;
		}
		
		 // Check system setting, if it is enabled recharge loss after credit 
        // we recognize if the wearer inventory have to be credited by the quantity of the invoice line
        int rechargeLossAfterCredit = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), 
																"RECHARGELOSSAFTERCREDIT");
        // RECHARGELOSSAFTERCREDIT 1 resets on a negative adjusted billed quantity or a full
        // credit; 0 resets only when billed plus adjusted is 0, for example 2 + (-2).
        if ( (rechargeLossAfterCredit == 1 && (invoiceline.getAdjustmentBilledQty() < 0 || invoiceline.isFullCreditAmount()) ) || //setting option 1
        	 (rechargeLossAfterCredit == 0 && (invoiceline.getBilledQty() + invoiceline.getAdjustmentBilledQty()) == 0)) //setting option 0
        {
        	ArrayList<WearerInventory> wearerInv = pdWearerInventory.fillInfoForWearerInv(wearerInventoriesChargedForLoss);
			resetFlags(invoice, invoiceline, wearerInv);
        }
	}
	
	/**
	 * Runs only when the invoice used open payment value and RAAUTOUSECODOPENPAYMENT is not 0; it
	 * creates cash applications from the customer's open payments to the given debit.
	 */
	private void processApplyOpenPaymentToInvoice(ProxyCallbackProgressListenerWithLogger proxyPL, InvoiceHeader invoice, long arTransID) throws ServerArchipelException {
		// Check if there is open payment that can be used to pay for the invoice
		if ((invoice.getOpenPaymentValueUsed() <= 0) ||
			(AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "RAAUTOUSECODOPENPAYMENT") == 0))
		{
			// There is no open payment to be used to pay for the invoice. Finish method.
			return;
		}
		// So there are open payment to be used to pay for the invoice
		proxyPL.setMessage(resSettlement.getString("msgProcessApplyOpenPaymentToInvoiceStarted"));
		// Load the open (credit) payments of the customer
		List<ARTransaction> customerOpenPaymentsList = 
				pdARTransaction.getOpenPaymentsARTransactionListForCustomerID(invoice.getCustomer().getID());
		
		// So we know how much amount should we apply
		double totalAmountToBeApplied = invoice.getOpenPaymentValueUsed(); 
		
		// but we do not know which credit payments will be fully applied and which only partial
		// so the last one may be partial
		for (ARTransaction openPaymentARTransaction : customerOpenPaymentsList) {
			// Each open payment gives at most what is still to apply. Example: 150 to apply and
			// open amounts 100 and 80 give 100 from the first payment, and the second is capped by
			// what is left.
			double toApply = (openPaymentARTransaction.getAmountOpenDifference() <= totalAmountToBeApplied) ? openPaymentARTransaction.getAmountOpenDifference() : totalAmountToBeApplied;
			openPaymentARTransaction.setTotalAppliedAmount(toApply);
			
			// apply the payment with amount equal to toApply
			createCashApplicationForOpenPayment(proxyPL, openPaymentARTransaction, arTransID);
			
			totalAmountToBeApplied -= openPaymentARTransaction.getAmountOpenDifference();
			// The loop stops once the remaining total reaches zero or goes below it, leaving later
			// open payments untouched.
			if (totalAmountToBeApplied <= 0) {
				// we ran out of credits
				break;
			}
		}
		
		// reduce the amount to pay by the used open payment
		invoice.setPayThisAmount(invoice.getPayThisAmount() - invoice.getOpenPaymentValueUsed());
		
		proxyPL.setMessage(resSettlement.getString("msgProcessApplyOpenPaymentToInvoiceFinished"));
	}
	
	private void createCashApplicationForOpenPayment(ProxyCallbackProgressListenerWithLogger proxyPL,
			ARTransaction openPayment, long arTransID) throws ServerArchipelException {
		// Credit side is the open payment, debit side the invoice transaction; the amount is the
		// totalAppliedAmount set by the caller just before this call.
		CashApplication cashApplication = new CashApplication();
		cashApplication.setCreditARTransaction(openPayment);
		cashApplication.setDebitARTransaction(new ARTransaction(arTransID));
		cashApplication.setApplyDate(new Date(System.currentTimeMillis()));
		cashApplication.setAmount(openPayment.getTotalAppliedAmount());
		cashApplication.setUnapplyDate(null);
		cashApplication.setUnapplyTimestamp(null);
		cashApplication.setUnapplySystemUserID(-1);
		cashApplication.setUnapplied_YN(false);
		cashApplication.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		cashApplication.setApplySystemUserID(AppServer.getCurrentSysUserID());
		cashApplication.setOrigin((byte) 2);
		pdCashApplication.create(cashApplication);
		proxyPL.setMessage(MessageFormat.format(resSettlement.getString("msgProcessApplyOpenPaymentToInvoiceCashApplicationCreated"), cashApplication.getID()));
	}

	/**
	 * Assigns turnover groups one line at a time for one invoice; tax groups are always loaded by
	 * country, and any error is handled and not thrown.
	 */
	public void updateTurnoverGroupForInvoiceLineWithLoadedTurnoveGroups(ProxyCallbackProgressListenerWithLogger proxyPL, 
			TaxAuthoritiesDTO taxAuthoritiesUS, InvoiceHeader invoiceHeader) throws ServerArchipelException { 
		
		SettlementUtilityBean settlementUtilityBean = Main.getBean(SettlementUtilityBean.class);
		List<InvoiceHeader> invoiceHeaders = new ArrayList<>();
		invoiceHeaders.add(invoiceHeader);
		settlementUtilityBean.checkTurnOverGroups(isUseTurnoverGroup, hasVertexTax(), isTaxDefinitionUS, invoiceHeaders, session);
		
		TurnoverGroup[] turnoverGroupsPerSubtypesRepair = settlementUtilityBean.getTurnOverGroupsForRepair(hasVariableServices);
		HashMap turnoverGroupsPerSubtypesEmblem = settlementUtilityBean.getTurnOverGroupsForEmblem();
		TurnoverGroup[] turnoverGroups = settlementUtilityBean.getTurnOverGroups();
		List<TaxGroup> taxGroups = pdTaxGroup.loadTaxGroupsForCountry(invoiceHeader.getCustomer().getCountry().getID());
		TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing = 
				Main.getBean(TurnoverGroupForInvoiceLineProcessing.class);
		try {
			for (InvoiceLine il : (ArrayList<InvoiceLine>) invoiceHeader.getInvoiceLines()) {
				updateTurnoverGroupForInvoiceLine(proxyPL, turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, turnoverGroups, 
						taxGroups, taxAuthoritiesUS, il, turnoverGroupForInvoiceLineProcessing);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Two passes over the lines with shared caches of products, weighing categories and turnover
	 * groups. The first fills one DTO per line and throws on the first error. The second finds
	 * each line's group and writes the lines per group in one update.
	 */
	private void updateTurnoverGroupForInvoiceLines(ProxyCallbackProgressListenerWithLogger proxyPL, 
			TurnoverGroup[] turnoverGroupsPerSubtypesRepair, HashMap turnoverGroupsPerSubtypesEmblem, 
			TurnoverGroup[] turnoverGroups, List<TaxGroup> taxGroups, TaxAuthoritiesDTO taxAuthoritiesUS,  
			TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing, List<InvoiceLine> invoiceLines) 
					throws ServerArchipelException {
		
		Map<Long, Product> cachedProducts= new HashMap<Long, Product>();
		Map<Long, WeighingCategory> cachedWeighingCategories= new HashMap<Long, WeighingCategory>();
		Map<TurnoverGroupKey, TurnoverGroupValue> cachedTurnoverGroups = new HashMap<TurnoverGroupKey, TurnoverGroupValue>();
		
		InvoiceUtilityBean invoiceUtilityBean = Main.getBean(InvoiceUtilityBean.class);
		Map<Integer, TurnoverGroup> turnoverGroupPerLineTypes = invoiceUtilityBean.retrieveTurnoverGroupPerInvoiceLineType();
		
		List<TurnoverGroupForInvoiceLineProcessingDTO> turnoverGroupForInvoiceLineProcessingList= new ArrayList<TurnoverGroupForInvoiceLineProcessingDTO>();
		for (InvoiceLine invoiceLine: invoiceLines) {
			try {
				TurnoverGroupForInvoiceLineProcessingDTO data = 
						extractTurnoverGroupForInvoiceLineProcessing(
								turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, 
								turnoverGroups, taxGroups, taxAuthoritiesUS, invoiceLine);
				
				// A DTO left without a per-line-type map gets the one fetched at the start of this
				// method.
				if (data.getTurnoverGroupsPerLineTypes() == null || data.getTurnoverGroupsPerLineTypes().isEmpty()) {
					data.setTurnoverGroupsPerLineTypes(turnoverGroupPerLineTypes);
				}
				turnoverGroupForInvoiceLineProcessing.processInvoiceLineForTurnoverGroup(data, 
						cachedProducts, cachedWeighingCategories, cachedTurnoverGroups);
				turnoverGroupForInvoiceLineProcessingList.add(data);
			} catch (Exception ex) {                        	
				if (proxyPL!=null) {
					proxyPL.setMessage("\t\t" + ex.getMessage());
				}
				throw ex;
			}

		}
		
		Map<Long, List<Long>> invoiceLinesForTurnoverGroup = new HashMap<>();
		for (TurnoverGroupForInvoiceLineProcessingDTO turnoverGroupForInvoiceLine: turnoverGroupForInvoiceLineProcessingList) {
			Product product = extractProductFromInvoiceLine(turnoverGroupForInvoiceLineProcessing, cachedProducts,
					turnoverGroupForInvoiceLine);
			// Line types without a product keep their existing turnover group, which is written
			// back for that line alone.
			if (product == null) {
				// no need to assign a turnover group as the invoice line type does not require product definition
				// make copy of existing turnover group id
				if ((turnoverGroupForInvoiceLine.getInvoiceline()!=null) &&
						(turnoverGroupForInvoiceLine.getInvoiceline().getTurnoverGroup()!=null)) {	
					pdInvoiceLine.updateTurnoverGroupForOneInvoiceLine(turnoverGroupForInvoiceLine.getInvoiceline().getTurnoverGroup().getID(), turnoverGroupForInvoiceLine.getInvoiceline().getID());
				}
				continue;
			}
			
			TurnoverGroupKey turnoverGroupKey = new TurnoverGroupKey(product.getID(), 
					turnoverGroupForInvoiceLine.getInvoiceline().getInvoiceLineType().getID(), 
					turnoverGroupForInvoiceLine.getInvoiceline().getInvoiceLineSubType());
		
			// No cached value for product, type and subtype means no group is assigned to that
			// line here.
			TurnoverGroupValue turnoverGroupValue = cachedTurnoverGroups.get(turnoverGroupKey);
			//turnover group can be null for invoice line. It is assigned earlier in invoices.
			//we are doing updates for partly billed invoices
			if (turnoverGroupValue == null) {
				continue;
			}
			
			turnoverGroupForInvoiceLine.getInvoiceline().setTurnoverGroup(turnoverGroupValue.getTurnoverGroup());
			if (turnoverGroupValue.isSkip()) {
				continue;
			}
		
			// Lines that must have a group but found none stop the whole invoice with the cached
			// message and line type.
			if (turnoverGroupForInvoiceLine.isTurnoverGroupObligated() && 
					turnoverGroupValue.getTurnoverGroup()==null) {
				String message = turnoverGroupValue.getMessage() + " " +
						turnoverGroupValue.getLineType() + ".";
				if (proxyPL!=null) {
					proxyPL.setMessage("\t\t" + message);
				}
				throw new ServerArchipelException(message, message);
			}
			
			if (turnoverGroupForInvoiceLine.isUpdateInvoiceLine()) {
				// Line IDs are grouped under the turnover group ID, so one database update is done
				// per group.
				invoiceLinesForTurnoverGroup.compute(turnoverGroupValue.getTurnoverGroup().getID(), (k,v) -> addInvoiceLineToList(v, turnoverGroupForInvoiceLine.getInvoiceline().getID()));
			}
		}
		// update the collected invoice lines once per turnover group
		invoiceLinesForTurnoverGroup.entrySet().stream().forEach(this::updateTurnoverGroupForInvoiceLines);
	}

	/**
	 * Only line types 1, 2, 5, 7, 8, 9, 26 and 30 load a product through the cache; all other
	 * types return null and keep their group.
	 */
	private Product extractProductFromInvoiceLine(TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing, Map<Long, Product> cachedProducts,
			TurnoverGroupForInvoiceLineProcessingDTO turnoverGroupForInvoiceLine) throws ServerArchipelException {
		long invoiceLineTypeID = turnoverGroupForInvoiceLine.getInvoiceline().getInvoiceLineType().getID();
		if (invoiceLineTypeID == 1L ||
				invoiceLineTypeID == 2L ||
				invoiceLineTypeID == 5L ||
				invoiceLineTypeID == 7L ||
				invoiceLineTypeID == 8L ||
				invoiceLineTypeID == 9L ||
				invoiceLineTypeID == 26L ||
				invoiceLineTypeID == 30L
				) {
			// need to assign turnover group as invoice line type requires product definition
			return turnoverGroupForInvoiceLineProcessing.loadProductFromInvoiceLine(turnoverGroupForInvoiceLine, cachedProducts);
		} else {
			return null;
		}
	}

	/**
	 * A failed group update is only logged with the group ID and line IDs; the other groups are
	 * still updated.
	 */
	private void updateTurnoverGroupForInvoiceLines(Map.Entry<Long, List<Long>> entry) {
		try {
			pdInvoiceLine.updateTurnoverGroupForInvoiceLines(entry.getKey(), entry.getValue());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Could not update turnover group " + entry.getKey() + " for lines: " + Arrays.toString(entry.getValue().toArray()));
		}
	}

	/**
	 * Used with Map.compute: a missing list is created, so the first line of a group starts its
	 * list.
	 */
	private List<Long> addInvoiceLineToList(List<Long> invoiceLineIDs, long invoiceLineID) {
		if(invoiceLineIDs == null) {
			invoiceLineIDs = new ArrayList<>();
		}
		invoiceLineIDs.add(invoiceLineID);
		return invoiceLineIDs;
	}

	private void updateTurnoverGroupForInvoiceLine(ProxyCallbackProgressListenerWithLogger proxyPL,
			TurnoverGroup[] turnoverGroupsPerSubtypesRepair, HashMap turnoverGroupsPerSubtypesEmblem,
			TurnoverGroup[] turnoverGroups, List<TaxGroup> taxGroups, TaxAuthoritiesDTO taxAuthoritiesUS,
			InvoiceLine line,
			TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing) throws Exception {
		try {
			// Same DTO as in the batch path, but the line is updated at once by the processing
			// bean; an error is shown and rethrown.
			TurnoverGroupForInvoiceLineProcessingDTO data = 
					extractTurnoverGroupForInvoiceLineProcessing(
							turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, 
							turnoverGroups, taxGroups, taxAuthoritiesUS, line);
			turnoverGroupForInvoiceLineProcessing.updateTurnoverGroupForInvoiceLine(data);
		} catch (Exception ex) {                        	
			if (proxyPL!=null) {
				proxyPL.setMessage("\t\t" + ex.getMessage());
			}
			throw ex;
		}
	}

	private TurnoverGroupForInvoiceLineProcessingDTO extractTurnoverGroupForInvoiceLineProcessing(
			TurnoverGroup[] turnoverGroupsPerSubtypesRepair, HashMap turnoverGroupsPerSubtypesEmblem,
			TurnoverGroup[] turnoverGroups, List<TaxGroup> taxGroups, TaxAuthoritiesDTO taxAuthoritiesUS,
			InvoiceLine line) {
		// The invoice is taken from the line, so every line must carry its invoice header with
		// customer and currency.
		InvoiceHeader invoice = line.getInvoiceHeader();	
		TurnoverGroupForInvoiceLineProcessingDTO data = new TurnoverGroupForInvoiceLineProcessingDTO();
		data.setInvoiceline(line);
		data.setTaxes(taxGroups);
		data.setTaxDefinitionUS(isTaxDefinitionUS);
		data.setTurnoverGroups(turnoverGroups);
		data.setCustomer(invoice.getCustomer());
		data.setCurrency(invoice.getCurrency());
		// Defaults: a turnover group is required, it is not looked up at customer level, and the
		// line is updated.
		data.setTurnoverGroupObligated(true);
		data.setGetTurnoverGroupOnCustomerLevel(false);
		data.setUpdateInvoiceLine(true);
		data.setTaxAuthoritiesUS(taxAuthoritiesUS);
		data.setTurnoverGroupsPerLineTypes(turnoverGroupsPerLineTypes);
		// assign the turnover groups per subtype for repair and emblem lines
		if (hasVariableServices && 
			(int)line.getInvoiceLineType().getID() == 6) {
			data.setTurnoverGroupsPerSubtypesRepair(turnoverGroupsPerSubtypesRepair);
		} else if ((int)line.getInvoiceLineType().getID() == 12) {
			data.setTurnoverGroupsPerSubtypesEmblem(turnoverGroupsPerSubtypesEmblem);
		}
		return data;
	}

        /**
         * Checks one line against its contract PO and returns the running rejected flag. skip is
         * local and only stops the invoiced-amount update at the end.
         */
        private boolean contractPOChecks(InvoiceHeader invoice, ProxyCallbackProgressListenerWithLogger proxyPL, boolean invoiceNotSettled, boolean skip, InvoiceLine line, String iltDescription) throws ServerArchipelException {
            String message = resSettlement.getString("msgCompleteSettlement_42") + " " + resSettlement.getString("msgCompleteSettlement_34") + " " + invoice.getInvoiceNumber() + " " + resSettlement.getString("msgCompleteSettlement_35") + " " + invoice.getCustomer().getNumber() + " " + resSettlement.getString("msgCompleteSettlement_36") + " " + iltDescription + " " + line.getCode();
            // PO required by the customer, no PO on the line and type not 18: reject reason 1 is
            // stored on the invoice.
            if (invoice.getCustomer().getPoRequired() == 1 && line.getContractPO() == null && line.getInvoiceLineType().getID() != 18) {

                invoice.setSettlementRejectReason(1);
                ArrayList<InvoiceHeader> invHeaders = new ArrayList<InvoiceHeader>();
                invHeaders.add(invoice);
                pdInvoiceHeader.updateInvoicesForSettlementRejectReason(invHeaders, 1);

                proxyPL.setErrorMessage(message + " " + resSettlement.getString("msgCompleteSettlement_38"));
                invoiceNotSettled = true;
                skip = true;
            } else if (line.getContractPO() != null) {
                pdContractPurchaseOrder.loadMinimalInfo(line.getContractPO());
                // Price is checked only for lines with a PO line whose contract PO type is neither
                // 0 nor 3; a different price stores reject reason 2.
                if (line.getContractPOLine() != null && line.getContractPO().getContract().getPurchaseOrderType() != 0) {

                    if (line.getContractPO().getContract().getPurchaseOrderType() != 3) {
                        loadContractPOLineFromList(line.getContractPOLine());

                        if (line.getContractPOLine().getPrice() != line.getPrice()) {

                            invoice.setSettlementRejectReason(2);
                            ArrayList<InvoiceHeader> invHeaders = new ArrayList<InvoiceHeader>();
                            invHeaders.add(invoice);
                            pdInvoiceHeader.updateInvoicesForSettlementRejectReason(invHeaders, 2);

                            proxyPL.setErrorMessage(resSettlement.getString("msgCompleteSettlement_39"));
                            invoiceNotSettled = true;
                            skip = true;
                        }
                    }
                }
                double amount = line.getAdjustmentReason() != null ? line.getAdjustmentAmount() : line.getAmount();

                // Over-value check. Example: invoiced 900 + amount 150 > value 1000. Close action
                // 0 rejects, 1 only warns, and other values do nothing.
                if (line.getContractPO().getInvoicedAmount() + amount > line.getContractPO().getValue()) {
                    if (line.getContractPO().getCloseAction() == 0) {
                        proxyPL.setErrorMessage(message + " " + resSettlement.getString("msgCompleteSettlement_37") + " " + line.getContractPO().getPurchaseOrderNumber() + " " + resSettlement.getString("msgCompleteSettlement_41"));
                        invoiceNotSettled = true;
                        skip = true;
                    } else if (line.getContractPO().getCloseAction() == 1) {
                        proxyPL.setWarningMessage(message + " " + resSettlement.getString("msgCompleteSettlement_37") + " " + line.getContractPO().getPurchaseOrderNumber());
                    }
                }
                // The PO's invoiced amount is raised only when this line was not rejected, so a
                // rejected line does not use up PO value.
                if (!skip) {
                    pdContractPurchaseOrder.updateInvoicedAmount(line.getContractPO().getID(), amount);
                }
            }
            return invoiceNotSettled;
        }

        /**
         * Sets the fixed parts of the rental adjustment and delivery variation; quantity, reason,
         * date and origin are set per adjustment slot in the settlement loop.
         */
        private void createDelVarAndRentalQTY(DistributionPoint dip, Product product, SizeDefinition size, FinishingMethod finMethod, ProductListPerDistributionPoint plpdp, RentalQuantityAdjustment rentQty, DeliveryVariations delVar) {
            rentQty.setProductListPerDistributionPoint(plpdp);
            rentQty.setRemark(null);
            delVar.setDistributionPoint(dip);
            delVar.setProduct(product);
            delVar.setSizeDefinition(size);
            delVar.setFinishingMethod(finMethod);
            delVar.setFixedAmount(false);
            delVar.setReference(null);
            delVar.setProcessed(false);
            delVar.setPackingNote(null);
            delVar.setCauseNote(null);
        }

        private ArrayList<InvoiceLine> getInvoiceLines(InvoiceHeader invoice) throws ServerArchipelException {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addEqualCondition("invoiceHeader", invoice.getID());
            // Selects all lines of the invoice; the boolean flags choose what the DAL loads with
            // each line, and only one of them is set.
            return pdInvoiceLine.getCollection(sc, false, false, false, false, true, false, false, false);
        }

        private void routeTransactionProsessingAndApproval(ProxyCallbackProgressListenerWithLogger proxyPL, boolean useRouteCheckInScreen, RouteControl routeControl) throws ServerArchipelException {
            // Without the check-in screen all transactions of the route control are approved
            // first, then contract, order, unique item service and one-off order transactions are
            // processed, one progress unit each.
            if (!useRouteCheckInScreen) {
                pdRouteTransaction.approveAllTransForRouteControl(routeControl.getID());
            }
            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_45"));
            RouteContractTransactionProcessing routeContractTransactionProcessing = Main.getBean(RouteContractTransactionProcessing.class);
            routeContractTransactionProcessing.processRouteContractTransactions(proxyPL, routeControl);
            proxyPL.incrementBar();

            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_32"));
            RouteOrderTransactionProcessing routeOrderTransProcessing = Main.getBean(RouteOrderTransactionProcessing.class);
            routeOrderTransProcessing.initialize(routeControl.getDrivingDate());
            // The order processing gets this instance, so it runs with the same settings and
            // business unit.
            routeOrderTransProcessing.processRouteOrderTransactions(proxyPL, routeControl, this);
            proxyPL.incrementBar();

            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_46"));
            RouteUniqueItemServiceTransactionProcessing routeUIServiceTransProcessing = Main.getBean(RouteUniqueItemServiceTransactionProcessing.class);
            routeUIServiceTransProcessing.processUIServiceTransactions(proxyPL, routeControl);
            proxyPL.incrementBar();

            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_47"));
            RouteOneOffOrderTransactionProcessing routeOneOffOrderTransProcessing = Main.getBean(RouteOneOffOrderTransactionProcessing.class);
            routeOneOffOrderTransProcessing.processOneOffOrderTransactions(proxyPL, routeControl);
            proxyPL.incrementBar();
        }

        private ArrayList<InvoiceHeader> getAllInvoiceHeadersForTheRouteControl(boolean hasContractPO, long currentRouteControlID) throws ServerArchipelException {
            SelectionCriteria sc2 = new SelectionCriteria();
            // With hasContractPO, invoices in the settled status are left out.
            sc2.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(currentRouteControlID), 9);
            long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2", session.getLocale());
            if (hasContractPO) {
                sc2.addCondition("status", SelectionCriteria.NOT_EQUAL, Long.valueOf(statusSettledInvoiceID), 9);
            }
            return pdInvoiceHeader.getCollection(sc2, true);
        }

        private boolean hasVertexTax() {
            // Asks AppServer each time it is called, so the module state is read again for every
            // use.
            return AppServer.getInstance().hasModule(ABSModules.VERTEXTAX);
        }

        /**
         * Returns the first rag reason marked PROCESSLOSTITEMS = 'Y', or null when none is marked.
         */
        public RagReason getRagReasonCodeForProcessLostItems() throws ServerArchipelException {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("PROCESSLOSTITEMS", SelectionCriteria.EQUAL, "Y", 9);
            ArrayList<RagReason> list = pdRagReason.getCollection(sc);
            RagReason ragReasonProcessLostItems = null;
            if (list != null && !list.isEmpty()) {
                ragReasonProcessLostItems = list.get(0);
            }
            return ragReasonProcessLostItems;
        }

        /**
         * Returns the first reason code marked for lost items, or null; several settlement paths
         * throw when they need it and it is null.
         */
        public ReasonCode getProcessLossItemsReasonCode() throws ServerArchipelException {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("processlostitems", SelectionCriteria.EQUAL, "Y", 9);
            ArrayList<ReasonCode> list = pdReasonCode.getCollection(sc);
            ReasonCode reasonCodeProcessLostItems = null;
            if (list != null && !list.isEmpty()) {
                reasonCodeProcessLostItems = list.get(0);
            }
            return reasonCodeProcessLostItems;
        }

        private void checkARDetailsBalance(ProxyCallbackProgressListenerWithLogger proxyPL, long arTransID, InvoiceHeader invoice) throws Exception {
            // Any amount that is not balanced fails the invoice; the message shows the amount
            // followed by the currency code.
            double amountNotInBalance = pdARTransaction.getNotInBalanceAmount(arTransID);
            if (amountNotInBalance != 0) {
                proxyPL.setErrorMessage(resSettlement.getString("msgCompleteSettlement_22") + " " + invoice.getInvoiceNumber() + " " + resSettlement.getString("msgCompleteSettlement_23") + " " + amountNotInBalance + invoice.getCurrency().getCode() + ".");
                throw new Exception(resSettlement.getString("msgCompleteSettlement_43"));
            }
        }

        /**
         * Applies the payment to the invoice debit. The amount is the smaller of pay-this and
         * collected, for example 100 and 120 give 100. With UNFCUSTOM the payment's open rest is
         * used instead of the collected amount. Nothing is created for 0, and the payment is
         * reloaded after creation.
         */
        private void createCashApplicationAndReloadArTransactionForPaymentAfterTriggers(long arTransIDForInvoiceD1, ARTransaction arTrans, InvoiceHeader invoice, boolean hasModuleUnfCustom, CashApplication ca) throws ServerArchipelException {
            ca.setCreditARTransaction(arTrans);
            ca.setDebitARTransaction(new ARTransaction(arTransIDForInvoiceD1));
            // apply the smaller of payThisAmount and the amount collected
            // to arTrans (credit transaction)
            double amount = invoice.getPayThisAmount() < invoice.getCashCollected() ? invoice.getPayThisAmount() : invoice.getCashCollected();
            // If the customer has UNF module then use the remaining balance of
            // the payment (creditTrans)
            if (hasModuleUnfCustom) {
                double openPaymentAmount = arTrans.getAmount() - arTrans.getTotalAppliedAmount();
                amount = invoice.getPayThisAmount() < openPaymentAmount ? invoice.getPayThisAmount() : openPaymentAmount;
            }
            if (amount != 0) {
                ca.setAmount(amount);
                ca.setApplyDate(new Date(System.currentTimeMillis()));
                ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
                ca.setApplySystemUserID(session.getSysUserProfile().getID());
                ca.setUnapplied_YN(false);
                ca.setUnapplyDate(null);
                ca.setUnapplySystemUserID(-1);
                ca.setUnapplyTimestamp(null);
                ca.setOrigin((byte) 2);

                pdCashApplication.create(ca);
                pdARTransaction.loadInfo(arTrans);
            }
        }

        /**
         * Turns the given transaction into an open credit payment of type C5 for the collected
         * amount with no details, and stores it; a negative ID throws.
         */
        private void createPaymentArTransaction(boolean hasBlueMartiniModule, ARTransactionType arType, long arTypeC5ID, RouteControl routeControl, ARTransaction arTrans, InvoiceHeader invoice) throws ServerArchipelException {
            arTrans.setDebitCredit("C");
            arType.setID(arTypeC5ID);
            arTrans.setARTransactionType(arType);
            arTrans.setAmount(invoice.getCashCollected());
            arTrans.setAllARTransactionDetails(null);
            arTrans.setIsOpen_YN(true);// payment is always open
            if (invoice.getCheckNumber() == null) {
                arTrans.setRemitIdentification("Settlement");
            } else {
                arTrans.setRemitIdentification(invoice.getCheckNumber());
            }
            // Payment type 2 for the hasBlueMartiniModule route 1000 with "BM" layout, otherwise 0
            // without a check number and 1 with one.
            if (hasBlueMartiniModule && routeControl.getRoute().getRouteNumber() == 1000 && invoice.getFormLayoutCode().equals("BM")) {
                arTrans.setPaymenttype(2);
                arTrans.setRemark(invoice.getAcceptGiroReference());
            } else {
                arTrans.setRemark("Payment by route");
                if (invoice.getCheckNumber() == null) {
                    arTrans.setPaymenttype(0);
                } else {
                    arTrans.setPaymenttype(1);
                }
            }
            long arTransID = createArTransactionWithExtraLog(arTrans, invoice);
            if (arTransID < 0) {
                throw new ServerArchipelException("Cannot create AR transaction for invoice " + invoice.getInvoiceNumber(), "");
            }
            arTrans.setID(arTransID);
        }

        /**
         * Moves a special-order packing note to the new stop; any error is only shown as a
         * message.
         */
        private void updatePackingNoteSpecialOrder(ProxyCallbackProgressListenerWithLogger proxyPL, long packingNoteIDForSpecialOrder, RouteControl newRouteControl, Stop stop) {
            try {
                if (packingNoteIDForSpecialOrder > 0) {
                    stop.getRouteControl().setRoute(newRouteControl.getRoute());
                    pdPackingNote.updatePackingNoteWithStop(packingNoteIDForSpecialOrder, stop);
                }
            } catch (Exception erse) {
                proxyPL.setMessage("\t\t" + erse.getMessage());
            }
        }

        /**
         * Moving restores the prebilled amount and clears the adjustment reason before the invoice
         * and its soil tickets are put on the new route control and stop.
         */
        private void updateSoilTicketAndInvoice(InvoiceHeader invoice, RouteControl newRouteControl, Stop stop) throws ServerArchipelException {
            pdRoute.loadInfo(newRouteControl.getRoute());
            invoice.setPayThisAmount(invoice.getPreBilledAmount());
            invoice.setAdjustmentReason(null);
            pdInvoiceHeader.updateInvoiceHeaderRouteControl(invoice, newRouteControl, stop);
            pdSoilTicket.updateRouteControl(invoice.getInvoiceNumber(), newRouteControl, stop);
        }

        /**
         * Copies the old stop's delivery point, contact person, route stop and delivery fee (-1 or
         * 0 when missing) to find or create the matching stop on the new route control.
         */
        private Stop determineStop(InvoiceHeader invoice, RouteControl newRouteControl) throws ServerArchipelException {
            long deliveyPointID = -1, contactPersonID = -1, routeStopID = -1;
            int deliveryFee = 0;
            if (invoice.getStop() != null) {
                pdStop.loadInfo(invoice.getStop());
                if (invoice.getStop().getDeliveryPoint() != null) {
                    deliveyPointID = invoice.getStop().getDeliveryPoint().getID();
                }
                if (invoice.getStop().getContactPerson() != null) {
                    contactPersonID = invoice.getStop().getContactPerson().getID();
                }
                if (invoice.getStop().getRouteStop() != null) {
                    routeStopID = invoice.getStop().getRouteStop().getID();
                }
                deliveryFee = invoice.getStop().getDeliveryFee();
            }
            return pdStop.getStopForCustomerForRoute(newRouteControl.getID(), invoice.getCustomer().getID(), deliveyPointID, contactPersonID, deliveryFee, routeStopID);
        }

        private void resetFlags(InvoiceHeader invoice, InvoiceLineProduct invoiceline, ArrayList<WearerInventory> wearerInv) throws ServerArchipelException {
          //Reset the credited quantity, or the whole billed quantity on a full credit
            double qtyToReset = invoiceline.getAdjustmentBilledQty() < 0 ? - invoiceline.getAdjustmentBilledQty() : 0;
            qtyToReset = invoiceline.isFullCreditAmount() ? invoiceline.getBilledQty() : qtyToReset;
            resetFlagsForItems(invoice, invoiceline, wearerInv, qtyToReset);
            pdWearerInventory.updateLossInvoiceLine(wearerInv, true);
        }

        /**
         * Items returned through RA are reset first. Example: 3 to reset with 1 returned leaves 2
         * for the other items; 3 to reset with 5 returned ends here.
         */
        private void resetFlagsForItems(InvoiceHeader invoice, InvoiceLineProduct invoiceline, List<WearerInventory> wearerInv, double qtyToReset) throws ServerArchipelException {
            int quantityReturnedFromRA = resetFlagsForItemsReturnedFromRA(wearerInv);
            if (qtyToReset > 0 && qtyToReset <= quantityReturnedFromRA) {
                return;
            }
            qtyToReset = qtyToReset > 0 && qtyToReset > quantityReturnedFromRA ? qtyToReset - quantityReturnedFromRA : 0;
            boolean chargeLossBasedOnStay = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CHARGELOSSUSINGSTAY") == 1;
            int qtyUniqueReseted = resetToZeroLossInvoiceLineFromSettlement(invoice, chargeLossBasedOnStay, wearerInv, qtyToReset, (int)invoiceline.getInvoiceLineSubType());
            updateChargeForLoss(invoice, chargeLossBasedOnStay, (int)invoiceline.getInvoiceLineSubType(), wearerInv, qtyToReset, qtyUniqueReseted);
        }

        /**
         * Subtypes 36 and 39 reset unique items and return how many were reset; other subtypes
         * reset the fixed info only and return 0.
         */
        private int resetToZeroLossInvoiceLineFromSettlement(InvoiceHeader invoice, boolean chargeLossBasedOnStay,
                List<WearerInventory> wearerInv, double qtyToReset, int invoiceLineSubType) throws ServerArchipelException {
            if (isSubTypeReplacementOrDecrease(invoiceLineSubType)) {
                return pdUniqueItem.resetToZeroLossReplacementOrDecreaseInvoiceLineFromSettlement(wearerInv, invoice.getInvoiceDate(), chargeLossBasedOnStay, qtyToReset, getAutomaticFlag(invoiceLineSubType));
            } else {
                pdUniqueItemFixedInfo.resetToZeroLossInvoiceLineFromSettlement(wearerInv, qtyToReset);
                return 0;
            }
        }

        private void updateChargeForLoss(InvoiceHeader invoice, boolean chargeLossBasedOnStay, int invoiceLineSubType, List<WearerInventory> wearerInv, double qtyToReset, int qtyUniqueReseted) throws ServerArchipelException {
            // For subtypes 36 and 39 the unique items take their count and non-unique items take
            // the rest; otherwise all garments of the wearer inventories are reset.
            if (qtyToReset > 0 && isSubTypeReplacementOrDecrease(invoiceLineSubType)) {
                pdUniqueItemNonPool.updateChargedForLossToNoForReplacementOrDecrease(wearerInv, chargeLossBasedOnStay, qtyUniqueReseted, invoice.getInvoiceDate(), true, getAutomaticFlag(invoiceLineSubType));
                pdNonUniqueItem.updateChargedForLossToNoForReplacementOrDecrease(wearerInv,  qtyToReset - qtyUniqueReseted, invoice.getInvoiceDate(), getAutomaticFlag(invoiceLineSubType));
            } else {
                resetFlagsForAllGarmentsPerWearerInv(chargeLossBasedOnStay, wearerInv, qtyToReset);
            }
        }

        // maps the invoice line sub type to the automatic flag used when resetting items
        private int getAutomaticFlag(int invoiceLineSubType) {
            // Subtype 36 maps to flag 4, 39 to flag 7, every other subtype to 0.
            switch (invoiceLineSubType) {
                case 36 : return 4;
                case 39 : return 7;
                default: return 0;
            }
        }

        private boolean isSubTypeReplacementOrDecrease(int invoiceLineSubType) {
            return (invoiceLineSubType == 36 || invoiceLineSubType == 39);
        }
        /**
         * Resets the fixed info of RA returns and, when an inventory qualifies, returns how many
         * unique items were returned.
         */
        private int resetFlagsForItemsReturnedFromRA(List<WearerInventory> wearerInventories) throws ServerArchipelException {
            pdUniqueItemFixedInfo.resetToZeroLossInvoiceLineForItemsReturnedFromRA(wearerInventories);
            Optional<WearerInventory> wearerInventory = getWearerInventoryIDForUpdate(wearerInventories);
            if (wearerInventory.isPresent()) {
                return pdUniqueItemNonPool.updateUniqueItemsReturnedFromRA(wearerInventory.get().getID());
            }
            return 0;
        }

        private void resetFlagsForAllGarmentsPerWearerInv(boolean chargeLossBasedOnStay, List<WearerInventory> wearerInventories, double qtyToReset) throws ServerArchipelException {
            // Negative quantities become 0, unique items are reset for the first inventory that
            // qualifies, and non-unique items take the rest.
            qtyToReset = qtyToReset > 0 ? qtyToReset : 0;
            int qtyUniqueReseted = 0;
            Optional<WearerInventory> wearerInventory = getWearerInventoryIDForUpdate(wearerInventories);
            if (wearerInventory.isPresent()) {
                qtyUniqueReseted = pdUniqueItemNonPool.updateChargedForLossToNo(wearerInventory.get().getID(), chargeLossBasedOnStay, qtyToReset);
            }
            pdNonUniqueItem.updateChargedForLossToNo(wearerInventories, qtyToReset - qtyUniqueReseted);
        }

        private Optional<WearerInventory> getWearerInventoryIDForUpdate(List<WearerInventory> wearerInventories) {
            // An inventory qualifies with a loss charge line, or with a dummy flag start date that
            // is not the max date or a positive decrease.
            return wearerInventories.stream().filter(wi -> wi.getLossChargeInvoiceLine() != null || wi.getDummyFlagStartDate() != null && (ABSDateUtils.compareSQLDates(wi.getDummyFlagStartDate(), ABSDateUtils.getABSMaxDate()) != 0 || wi.getDecreaseInventory() > 0))
                    .findFirst();
        }

    /**
     * Writes one line record of record type 2; the line must carry a contract PO and PO line,
     * since both are read.
     */
    private void createEdiRecordForInvoiceLine(IPDEDI_O_Invoice pdEDIOInvoice, InvoiceHeader invoice, InvoiceLine il) throws ServerArchipelException {
        EDI_O_Invoice ediOInvoice = new EDI_O_Invoice();

        //Transaction data
        ediOInvoice.setSupplierId(19723535);
        ediOInvoice.setTransactionSetID(870);
        ediOInvoice.setRecordTypeID(2);    /* line record */

        ediOInvoice.setShipmentID(invoice.getInvoiceNumber());
        ediOInvoice.setInvoiceNumber(invoice.getInvoiceNumber());

        ediOInvoice.setContractNumber("3CMROP-13-B-0019");
        ediOInvoice.setContractLineNumber(0);
        ediOInvoice.setUspsOrderNumber(il.getContractPO().getPurchaseOrderNumber());
        ediOInvoice.setSupplierOrderNumber(String.valueOf(invoice.getInvoiceNumber()));
        ediOInvoice.setUspsOrderLine(il.getContractPOLine().getLineNumber());
        ediOInvoice.setUnitOfMeasure("EA");
        ediOInvoice.setInvoiceQuantity(il.getBilledQty());

        ediOInvoice.setInvoiceAmount(il.getAmount());

        if (il instanceof InvoiceLineProduct) {
            ediOInvoice.setShipmentQuantity(((InvoiceLineProduct) il).getDeliveredQty());
        }

        ediOInvoice.setShipmentTax(0.00);
        ediOInvoice.setShipmentFreight(0);
        ediOInvoice.setItemSerialNumber("");
        ediOInvoice.setPropertyControlNo("");
        pdEDIOInvoice.create(ediOInvoice);
    }

    /**
     * Writes the header record of record type 1 for the invoice, with the city from the customer's
     * invoice address and the store number from its extra info.
     */
    private void createEdiRecordForInvoiceHeader(IPDEDI_O_Invoice pdEDI_O_Invoice, InvoiceHeader invoice) throws ServerArchipelException {
        EDI_O_Invoice edi_O_Invoice = new EDI_O_Invoice();
        edi_O_Invoice.setSupplierId(19723535);
        edi_O_Invoice.setTransactionSetID(870);
        edi_O_Invoice.setRecordTypeID(1);    /* header record */
        edi_O_Invoice.setShipmentID(invoice.getInvoiceNumber());
        edi_O_Invoice.setShipmentCity(invoice.getCustomer().getInvoiceAddress().getCity());
        edi_O_Invoice.setShipmentZipCode(invoice.getCustomer().getInvoiceAddress().getState());
        edi_O_Invoice.setTrackingNumber("");
        edi_O_Invoice.setBillofLadingNumber("");
        edi_O_Invoice.setCarrierInvoiceNumber("");
        edi_O_Invoice.setCarrierId("");
        edi_O_Invoice.setShipDate(ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()));
        edi_O_Invoice.setFedstripNumber(invoice.getCustomer().getCustomerExtraInfo().getStoreNumber());
        edi_O_Invoice.setTransactionStatus("P");
        pdEDI_O_Invoice.create(edi_O_Invoice);
    }

    /**
     * Sets the install date of each contract customer to the invoice date; contracts without other
     * installed customers get their dates updated. Errors are printed per entry and the loop goes
     * on.
     */
    public void updateContractCustomerInstallDateAndContractDates(boolean settingSettlementActive, InvoiceHeader invoice, ARTransaction arTrans) throws ServerArchipelException {
        if (settingSettlementActive && pdContractCustomer.existsActiveContractCustomerWithoutInstallDate(invoice.getCustomer().getID()) && arTrans.getAmount() > 0) {
            int ssContractStartDateControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CONTRACTSTARTDATECONTROL");
            int ssContractEndDateControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CONTRACTENDDATECONTROL");
            Map<Long, Long> contractCustomerList = pdInvoiceHeader.getContractCustomersForCustomerID(invoice.getCustomer().getID());
            contractCustomerList.entrySet().forEach(contractCustomerInfo -> {
                try {
                    pdContractCustomer.updateInstallDate(contractCustomerInfo.getKey(), ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()));
                    if (!pdContract.hasOtherCustomersWithInstallDate(contractCustomerInfo.getKey(), contractCustomerInfo.getValue())) {
                        updateContractDates(invoice, ssContractStartDateControl, ssContractEndDateControl, contractCustomerInfo);
                    }
                } catch (ServerArchipelException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * End dates of contract products follow CONTRACTENDDATECONTROL, contract dates follow either
     * setting, and PO dates follow CONTRACTSTARTDATECONTROL, all set from the invoice date.
     */
    private void updateContractDates(InvoiceHeader invoice, int ssContractStartDateControl, int ssContractEndDateControl, Map.Entry<Long, Long> contractCustomerInfo) throws ServerArchipelException {
        ContractDTO contract = pdContract.getContractMinimalInfo(contractCustomerInfo.getValue());
        if (contract != null) {
            if (ssContractEndDateControl == 1) {
                pdContractProduct.updateContractProductsEndDates(contract, ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()), ssContractEndDateControl == 1);
            }
            if (ssContractStartDateControl == 1 || ssContractEndDateControl == 1) {
                pdContract.updateContractDates(contract, ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()), ssContractStartDateControl == 1, ssContractEndDateControl == 1);
            }
            if (ssContractStartDateControl == 1) {
                pdContractPurchaseOrder.updateContractPurchaseOrdersStartDateEndDate(contract, ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()));
            }
        }
    }

    /**
     * Sums the extended lines that have a turnover group per group and business unit. Example: two
     * lines of 40 and 60 on the same group and unit give one detail of 100. Empty input gives an
     * empty list.
     */
    public List<ARTransactionDetail> createARDetails(long invoiceHeaderID, ArrayList<InvoiceLine> invoicelines, BusinessUnit arTransBU, boolean updateArTrans) {

        if (ABSSystemUtils.isEmpty(invoicelines)) {
            return new ArrayList<>();
        }
        List<ARTransactionDetail> arDetails = new ArrayList<>();

        invoicelines.stream()
                .filter(line -> line.getTurnoverGroup() != null && line.isExtend())
                .forEach(line -> buildARTRansactionDetailForInvoiceLine(line, arTransBU, arDetails));

        if (updateArTrans) {
            stareARTransactionDetails(invoiceHeaderID, arDetails);
        }
        return arDetails;
    }

    protected void buildARTRansactionDetailForInvoiceLine(InvoiceLine line, BusinessUnit arTransBU, List<ARTransactionDetail> arDetails) {
        // The adjustment amount replaces the amount when there is a reason, and a line's own
        // processing business unit wins over the transaction's.
        double amount = line.getAdjustmentReason() != null ? line.getAdjustmentAmount() : line.getAmount();
        boolean exists = false;
        ARTransactionDetail detail;
        BusinessUnit bu;
        if(arDetails!=null && !arDetails.isEmpty()) {
            for (Iterator iterator = arDetails.iterator(); iterator.hasNext();) {
                detail = (ARTransactionDetail) iterator.next();
                bu = line.getProcessingBusinessUnit() != null ? line.getProcessingBusinessUnit() : arTransBU;
                if (detail.getTurnoverGroup().getID() == line.getTurnoverGroup().getID() &&
                        detail.getBusinessUnit().getID() == bu.getID()) {
                    exists = true;
                    detail.setAmount(amount + detail.getAmount());
                    break;
                }
            }
        }
        if (!exists) {
            ARTransactionDetail d = new ARTransactionDetail();
            d.setTurnoverGroup(line.getTurnoverGroup());
            d.setAmount(amount);
            d.setDbFlag('I');
            d.setBusinessUnit(line.getProcessingBusinessUnit() != null ? line.getProcessingBusinessUnit() : arTransBU);
            if (arDetails != null) arDetails.add(d);
        }
    }

    /**
     * Stores the details on the invoice's AR transaction; errors are only logged with the
     * transaction ID, or -1.
     */
    protected void stareARTransactionDetails(long invoiceHeaderID, List<ARTransactionDetail> arDetails) {
        ARTransaction artrans = null;
        try {
            long artransID = pdARTransaction.getARTransactionIDByInvoiceHeaderId(invoiceHeaderID);
            artrans = new ARTransaction(artransID);
            artrans.setAllARTransactionDetails(arDetails);
            pdARTransaction.storeDetailsInProcessBCI(artrans);
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.addToLog("Error in creating ar details for artrans: " + (artrans != null ? artrans.getID() : -1L));
        }
    }

    /**
     * Linear search by ID; returns null when none matches, which callers must check.
     */
    private ReasonCode getReasonCode(ArrayList reasonCodes, long reasonCodeID) {
        ReasonCode r;
        for (Iterator it = reasonCodes.iterator(); it.hasNext(); ) {
            r = (ReasonCode) it.next();
            if (r.getID() == reasonCodeID) {
                return r;
            }
        }
        return null;
    }

    /**
     * Finds the adjustments for one distribution-point product list entry on one date; used to
     * merge a duplicate.
     */
    public ArrayList<RentalQuantityAdjustment> getRentalQtyAdjustmentQty(long plpdpID, java.sql.Date adjDate) throws ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("productListPerDistributionPoint", SelectionCriteria.EQUAL, plpdpID, 9);
        sc.addCondition("adjustmentDate", SelectionCriteria.EQUAL, adjDate, 9);

        return pdRentalQuantityAdjustment.getCollection(sc);
    }

    /**
     * Creates the adjustment; on a duplicate the first existing one gets the quantity added, for
     * example 3 + 2 = 5. The autosoil of the entry is always updated afterwards.
     */
    public void updateRentalQtyAdjustment(RentalQuantityAdjustment rentQty) throws ServerArchipelException {

        RentalQuantityAdjustment existingRentQty;

        try {
            pdRentalQuantityAdjustment.create(rentQty, false);
        } catch (UniqueConstrainedException ex) {
            ArrayList<RentalQuantityAdjustment> al = getRentalQtyAdjustmentQty(rentQty.getProductListPerDistributionPoint().getID(), rentQty.getAdjustmentDate());

            if (al != null && !al.isEmpty()) {
                for (Iterator<RentalQuantityAdjustment> it = al.iterator(); it.hasNext(); ) {
                    existingRentQty = it.next();
                    long id = existingRentQty.getID();
                    int q = existingRentQty.getQuantity();
                    rentQty.setID(id);
                    rentQty.setQuantity(rentQty.getQuantity() + q);
                    rentQty.setTimestamp(new Timestamp(System.currentTimeMillis()));
                    rentQty.setSystemUserID(AppServer.getCurrentSysUserID());
                    try {
                        pdRentalQuantityAdjustment.store(rentQty);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                    break;
                }
            }
        }

        productService.updateAutosoilForPLPC(rentQty.getProductListPerDistributionPoint().getID());
    }

    /**
     * Creates the variation; on a duplicate the lookup returns [ID, quantity], the amount is added
     * and the origin forced to 8. Store errors are only handled.
     */
    public void updateDeliveryVariations(DeliveryVariations delVar) throws ServerArchipelException {

        try {
            pdDeliveryVariations.create(delVar, false);
        } catch (UniqueConstrainedException ex) {

            ArrayList al = pdDeliveryVariations.getDeliveryVariationsQtyForCompleteSettlement(delVar.getDistributionPoint().getID(),
                    delVar.getProduct().getID(),
                    delVar.getSizeDefinition().getID(),
                    delVar.getFinishingMethod().getID(),
                    delVar.getDeliveryDate(),
                    delVar.getOrigin(),
                    delVar.isUpdateRentQty());

            if (al != null && !al.isEmpty()) {
                //update the existing delivery variation by adding the given quantity
                long id = (Long) al.get(0);
                int q = (Integer) al.get(1);
                delVar.setID(id);
                delVar.setOrigin(8);
                delVar.setAmount(delVar.getAmount() + q);
                delVar.setTimestamp(new Timestamp(System.currentTimeMillis()));
                delVar.setSystemUserID(AppServer.getCurrentSysUserID());
                try {
                    pdDeliveryVariations.storeInfo(delVar);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }

    /**
     * Locks the route control and completes one soil ticket on its route; a failure reading the
     * on-site setting only logs and keeps it off.
     */
    public void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket, boolean setNotExitForNotVistingDate) throws ServerArchipelException {

        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        pdRouteControl.lockRouteControl(routeControlID);
        RouteControl routeControl = new RouteControl(routeControlID);
        pdRouteControl.loadInfo(routeControl);
        processCompleteSoilHeader(routeControl.getRoute().getID(), soilTicket, recordOnSiteInventory, setNotExitForNotVistingDate);
    }

    /**
     * Uses -999 as route ID, which marks a count without a route; case 4 of the delivery date then
     * needs a last in-route to go on.
     */
    public Date processCompleteSoilCount(SoilCount soilCount, boolean setNotExitForNotVistingDate) throws ServerArchipelException {

        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        Date date = processCompleteSoilHeader(-999L, soilCount, recordOnSiteInventory, false, -1L, null, setNotExitForNotVistingDate, null);
        return date;
    }

    /**
     * Like the simple overload, but passes the future delivery date, cleanroom batch, container
     * and sterilization date on.
     */
    public Date processCompleteSoilCount(SoilCount soilCount, boolean futureDeliveryDate, long cleanroomBatchID, String customerContainer, boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {

        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        Date date = processCompleteSoilHeader(-999L, soilCount, recordOnSiteInventory, futureDeliveryDate, false, cleanroomBatchID, customerContainer, setNotExitForNotVistingDate, requiredSterilizationDate);
        return date;
    }

    /**
     * Defaults: no future date, not from route assistant, no cleanroom batch (-1), no container
     * and no sterilization date.
     */
    public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory, boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, false, -1L, null, setNotExitForNotVistingDate, null);
    }

    public Date processCompleteSoilHeader(boolean isFromRouteAssistant, long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory, boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, false, isFromRouteAssistant, -1L, null, setNotExitForNotVistingDate, null);
    }

    /**
     * Processes only what changed since the last run: counted minus processed, for example keypad
     * 10 with 6 processed gives 4. Lines with no change are skipped; processed counts are then set
     * to the counted ones.
     */
    public void processCompleteSoilHeaderBagTag(SoilCount soilHeader, boolean recordOnSiteInventory, long customerID) throws ServerArchipelException {
        SoilCountLine soilLine;
        int qtySoil = 0;
        long dipID = soilHeader.getDistributionPoint().getID();
        if (soilHeader.getBagTag() != null) {
            pdBagTag.load(soilHeader.getBagTag());
        }

        List soilLines = soilHeader.getAllSoilLines();
        if (soilLines != null && !soilLines.isEmpty()) {
            for (Iterator itl = soilLines.iterator(); itl.hasNext(); ) {
                soilLine = (SoilCountLine) itl.next();

                pdSoilCountLine.load(soilLine);

                int M_SoilCount = soilLine.getCountKeyPad() - soilLine.getProcessedSoilCount();
                if (M_SoilCount == -999) {
                    M_SoilCount = 0;
                }
                int M_HeavySoil = soilLine.getCountHeavySoil() - soilLine.getProcessedHeavySoil();
                int M_CleanReturn = soilLine.getCountCleanReturn() - soilLine.getProcessedCleanReturn();
                if (M_SoilCount == 0 && M_HeavySoil == 0 && M_CleanReturn == 0) {
                    continue;
                }

                qtySoil = M_SoilCount + M_HeavySoil + M_CleanReturn;
                try {
                    // Log the counted quantities in the soil history
                    writeUpdateSoilHistory(soilHeader, soilLine, customerID, dipID, qtySoil, 0, M_HeavySoil, M_CleanReturn, 0);

                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }

                // Find the most recent inactive PLPC
                long plpcID = pdProductListPerCustomer.getMostRecentInactivePLPC(customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(), soilHeader.getCountDate());
                // The whole change is added to the most recent inactive product list entry when
                // one exists, heavy soil and clean returns included.
                if (plpcID > -1) pdProductListPerCustomer.increaseQuantityReturnedWith(plpcID, qtySoil);

                try {
                    writeDeliveryVariationsSoilCountBagTag(soilHeader, soilLine, M_SoilCount, M_HeavySoil, M_CleanReturn);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
                if (recordOnSiteInventory && qtySoil != 0) {
                    try {

                        pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilHeader.getCountDate(), customerID, dipID, soilLine.getProduct().getID(),
                                soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(), 4, null, -qtySoil);

                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }

        Iterator it = soilHeader.getAllSoilLines().iterator();
        while (it.hasNext()) {
            SoilCountLine scl = (SoilCountLine) it.next();

            scl.setProcessedSoilCount(scl.getCountKeyPad());
            scl.setProcessedHeavySoil(scl.getCountHeavySoil());
            scl.setProcessedCleanReturn(scl.getCountCleanReturn());

            scl.setDbFlag('U');
        }

        // On a RecordChangedException the lines are reloaded and merged through
        // BillingService.reloadSoilLines instead of failing.
        try {
            pdSoilCountLine.storeAll(soilHeader.getID(), soilHeader.getAllSoilLines());
        } catch (RecordChangedException ex) {
            List newSoilCountLines = pdSoilCountLine.loadAll(soilHeader.getID());
            BillingService.reloadSoilLines(newSoilCountLines, soilHeader.getAllSoilLines(), soilHeader, 0, true);
        }

        // The bag tag gets status 1; when no bags are left on its stop, the stop's sorting status
        // and the route control's soil count status become 3, and the next route control is
        // created for setting 3 or 4.
        if (soilHeader.getBagTag() != null) {
            BagTag bt = soilHeader.getBagTag();

            pdBagTag.updateColumn("BAGTAG", "STATUS", bt.getID(), Integer.valueOf(1));
            if (bt.getStop() != null) {
                int nrBags = pdBagTag.getNumberOfBagsAttachedToStop(bt.getStop().getID());
                if (nrBags == 0) {
                    pdStop.updateColumn("STOP", "SORTINGSTATUS", bt.getStop().getID(), Integer.valueOf(3));
                    if (bt.getStop().getRouteControl() != null) {
                        RouteControl routeControl = bt.getStop().getRouteControl();
                        pdRouteControl.updateColumn("ROUTECONTROL", "SOILCOUNTSTATUS", routeControl.getID(), Integer.valueOf(3));

                        pdRouteControl.loadInfo(routeControl);
                        pdRoute.loadInfo(routeControl.getRoute());

                        if (routeControl.getRoute().getDriver() != null) {
                            pdEmployee.loadInfo(routeControl.getRoute().getDriver());
                        }

                        int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
                        if (settingRouteControl == 3 || settingRouteControl == 4) {
                            try {
                                billingService.createRouteControl(routeControl, false);
                            } catch (UniqueConstrainedException e) {
                                // the route control already exists
                            }
                        }
                    }
                }
            }
        }

    }


    public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory,
                                          boolean futureDeliveryDate, long cleanroomBatchID, String customerContainer,
                                          boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, futureDeliveryDate, false,
                cleanroomBatchID, customerContainer, setNotExitForNotVistingDate, requiredSterilizationDate);
    }

    /**
     * Main soil header path, shared by tickets and counts. Each line with a count, abused, reject
     * or shortage is written to soil history. Normal lines go to the product list or delivery
     * variations; loan lines go to the loan. On-site adjustments follow. Returns the delivery date
     * of the last variation written, or null.
     */
    public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory,
                                          boolean futureDeliveryDate, boolean isFromRouteAssistant, long cleanroomBatchID,
                                          String customerContainer, boolean setNotExitForNotVistingDate,
                                          Date requiredSterilizationDate) throws ServerArchipelException {
        Date date = null;


        long sizeStarID = 0;

        // The route ID given by the caller is kept, since the route lookup below overwrites
        // routeID for each line.
        long bkrouteID = routeID;

        long plantIdOfRoute = 0;
        // The plant of the route is looked up only for a real route ID and is used for
        // route-assistant calls.
        if (routeID > 0) {
            plantIdOfRoute = HelperService.getIDByCode("ROUTE", "ROUTE_ID",
                    "PLANT_ID", routeID);
        }
        String referenceNumberUnrelatedLoan = null;
        String referenceNumber = null;
        long customerID = -1;
        long dipID = -1;
        long deptID = -1;
        long currencyID = -1;
        sizeStarID = pdSizeDefinition.getSizeStarID();
        int ssDelVarDateDetermination = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "DELVARDATEDETERMINATION");
        // Tickets take their customer from the ticket and the last distribution point of its last
        // department; counts take the distribution point and its customer.
        if (soilHeader instanceof SoilTicket) {
            InvoiceHeader ih = pdInvoiceHeader.getInvoiceHeaderByNumber(((SoilTicket) soilHeader).getInvoiceNumber());
            referenceNumberUnrelatedLoan = (ih != null) ? ih.getSplitUpDesc() : null;

            referenceNumber = String.valueOf(((SoilTicket) soilHeader).getSoilTicketNumber());
            customerID = ((SoilTicket) soilHeader).getCustomer().getID();
            dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);
        }
        if (soilHeader instanceof SoilCount) {
            dipID = ((SoilCount) soilHeader).getDistributionPoint().getID();
            customerID = pdDistributionPoint.getCustomerOfDistributionPoint(dipID);
        }
        List soilLines = soilHeader.getAllSoilLines();
        if (soilLines != null) {
            if (!soilLines.isEmpty()) {
                Iterator itl = soilLines.iterator();
                while (itl.hasNext()) {
                    SoilLine soilLine = (SoilLine) itl.next();
                    // -999 marks a quantity that was not entered
                    int qtyCounted = (soilLine.getCounted() == -999) ? 0 : soilLine
                            .getCounted();
                    int qtyAbused = (soilLine.getAbused() == -999) ? 0 : soilLine
                            .getAbused();
                    // -999 counts as 0; lines where counted, abused, rejected and shortage are all
                    // 0 are ignored.
                    if (qtyCounted != 0 || qtyAbused != 0 || soilLine.getRejectedTyped() != 0 || soilLine.getShortageTyped() != 0) {
                        int qtySoil = qtyCounted + qtyAbused;
                        try {
                            this.writeUpdateSoilHistory(soilHeader, soilLine,
                                    customerID, dipID, qtySoil, qtyAbused, 0, 0, 0);
                        } catch (Exception e) {
                            ExceptionHandlerServer.handle(e);

                        }
                        if (!soilLine.isUnrelatedLoan()) {
                            long plpcID = pdProductListPerCustomer
                                    .getMostRecentInactivePLPC(customerID, soilLine
                                            .getProduct().getID(), soilLine.getSizeDefinition().getID(),
                                            soilLine.getFinishingMethod().getID(),
                                            soilHeader.getCountDate());
                            // Only the counted quantity goes to the inactive product list entry;
                            // abused items are not added as returned.
                            if (plpcID > -1) {

                                pdProductListPerCustomer
                                        .increaseQuantityReturnedWith(plpcID, qtyCounted);
                            } else {
                                // Tickets use the route control's driving date, counts use today.
                                Date date2 = new Date(System.currentTimeMillis());
                                if (soilHeader instanceof SoilTicket) {
                                    RouteControl routeControl = ((SoilTicket) soilHeader).getRouteControl();
                                    pdRouteControl.loadInfo(routeControl);
                                    date2 = routeControl.getDrivingDate();
                                }
                                try {
                                    routeID = bkrouteID;
                                    DeliveryVariations dvSoilCount = writeDeliveryVariationsSoilCount(soilHeader, soilLine, routeID, sizeStarID,
                                            qtySoil, qtyAbused, date2, futureDeliveryDate, isFromRouteAssistant, 0, ssDelVarDateDetermination,
                                            cleanroomBatchID, setNotExitForNotVistingDate);

                                    // The delivery date written for this line becomes the return
                                    // value; the last line written wins.
                                    date = dvSoilCount.getDeliveryDate();

                                    Route route = null;
                                    int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
                                    // For route control setting 3 or 4, or for cleanroom batches,
                                    // the route of the customer's route stop on the delivery date
                                    // is found; for setting 3 or 4 a missing route control is
                                    // created on that route and date.
                                    if (settingRouteControl == 3 || settingRouteControl == 4 || cleanroomBatchID > 0) {

                                        RouteStop routeStop = null;
                                        if (routeID > 0) {
                                            route = new Route(routeID);
                                            routeStop = pdRouteStop.getRouteStopForCustomerForDate(customerID, date, -1, (isFromRouteAssistant) ? plantIdOfRoute : this.getActualBusinessUnit().getPlant().getID());
                                        } else {
                                            DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
                                            routeStop = deliverySchemesProcedures.getRouteStopForCustomer(date, customerID, -1, getActualBusinessUnit().getPlant(), 0);
                                        }

                                        if (routeStop != null) {
                                            route = routeStop.getRoute();
                                        }
                                        if (route != null) {
                                            pdRoute.loadInfo(route);
                                            if (route.getDriver() != null) {
                                                pdEmployee.loadInfo(route.getDriver());
                                            }
                                            routeID = route.getID();
                                            if (settingRouteControl == 3 || settingRouteControl == 4) {
                                                RouteControl rc = null;
                                                if (routeID > 0) {
                                                    rc = pdRouteControl.getRouteControlForRouteAndDate(routeID, date);
                                                }
                                                if (routeID > 0 && rc == null) {
                                                    PackingNoteGenerator packingNoteGenerator = Main.getBean(PackingNoteGenerator.class);
                                                    packingNoteGenerator.createNewRouteControl(route, date, (isFromRouteAssistant) ? new Plant(plantIdOfRoute) : route.getPlant(), 1, true);
                                                }
                                            }
                                        }
                                    }

                                    // Cleanroom batch lines of soil counts with a product list
                                    // entry add to the batch customer and its content.
                                    if (cleanroomBatchID > 0 && soilHeader instanceof SoilCount && ((SoilCountLine) soilLine).getPlpc() != null) {
                                        processingForCleanroomBatch(soilHeader, cleanroomBatchID, customerContainer,
                                                (SoilCountLine) soilLine, qtySoil, dvSoilCount, route, requiredSterilizationDate, customerID);
                                    }
                                } catch (Exception e) {
                                    ExceptionHandlerServer.handle(e);

                                }
                            }
                        }
                        if (soilLine.isUnrelatedLoan()) {
                            try {
                                pdUnrelatedLoan.processUnrelatedLoan(customerID, soilLine
                                                .getProduct().getID(), soilLine.getSizeDefinition().getID(),
                                        qtySoil + (double) qtyAbused,
                                        referenceNumberUnrelatedLoan,
                                        "returnedqty", true,
                                        soilHeader.getCountDate());
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle(e);

                            }
                        }
                        // createOnSiteAdjustments
                        if (recordOnSiteInventory && ((qtyCounted + qtyAbused) != 0)) {
                            try {
                                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
                                        soilHeader.getCountDate(),
                                        customerID, dipID, soilLine.getProduct().getID(),
                                        soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(),
                                        4,
                                        referenceNumber, -(qtyCounted + qtyAbused));
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle(e);

                            }
                        }
                        if (recordOnSiteInventory && soilLine.getShortageTyped() != 0) {
                            try {
                                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
                                        soilHeader.getCountDate(),
                                        customerID, dipID, soilLine.getProduct().getID(),
                                        soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(),
                                        10,
                                        referenceNumber, -soilLine.getShortageTyped());
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle(e);

                            }
                        }
                        if (recordOnSiteInventory && soilLine.getRejectedTyped() != 0) {
                            try {
                                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
                                        soilHeader.getCountDate(),
                                        customerID, dipID, soilLine.getProduct().getID(),
                                        soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(),
                                        11,
                                        referenceNumber, -soilLine.getRejectedTyped());
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle(e);
                            }
                        }
                        if (soilLine.getShortageTyped() + soilLine.getRejectedTyped() > 0) {
                            if (deptID == -1) {
                                deptID = HelperService.getIDByCode(
                                        "DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
                                        "DEPARTMENT_ID", dipID);
                            }
                            if (currencyID == -1) {
                                Currency currency = pdCustomer
                                        .getCustomerCurrency(customerID);
                                currencyID = (currency != null) ? currency.getID() : -1;
                            }

                        }
                    }
                }
            }
        }

        // After a soil count the stops of its distribution point are updated.
        if (soilHeader instanceof SoilCount) {
            pdStop.updateStopsForCompleteSoilCount(dipID);
        }
        return date;
    }


    public void processingForCleanroomBatch(SoilHeader soilHeader, long cleanroomBatchID,
                                            String customerContainer, SoilCountLine soilLine, int qtySoil, DeliveryVariations dvSoilCount, Route route,
                                            Date requiredSterilizationDate, long customerID) throws ServerArchipelException {
        // The batch customer is found or created first, then the count content under it.
        CleanroomBatchCustomer cleanroomBatchCustomer = createOrUpdateCleanroomBatchCustomer(soilHeader, cleanroomBatchID, dvSoilCount,
                route, requiredSterilizationDate);

        createOrUpdateCleanroomBatchCountContent(soilHeader, customerContainer, soilLine, qtySoil,
                dvSoilCount, requiredSterilizationDate, customerID, cleanroomBatchCustomer);
    }


    public void createOrUpdateCleanroomBatchCountContent(SoilHeader soilHeader,
                                                         String customerContainer, SoilCountLine soilLine, int qtySoil,
                                                         DeliveryVariations dvSoilCount, Date requiredSterilizationDate, long customerID,
                                                         CleanroomBatchCustomer cleanroomBatchCustomer) throws ServerArchipelException {
        CleanroomBatchCountContent cleanroomBatchCountContent;

        // The content is identified by product, size, finishing method, batch customer and
        // container; a new one gets the quantity and details, an existing one has the quantity
        // added and the sterilization date replaced when one is given.
        cleanroomBatchCountContent = new CleanroomBatchCountContent();
        cleanroomBatchCountContent.setProductLink(new ProductLink(soilLine.getProduct().getID()));
        cleanroomBatchCountContent.setSizeDefinitionLink(new SizeDefinitionLink(soilLine.getSizeDefinition().getID()));
        cleanroomBatchCountContent.setFinishingMethod(soilLine.getFinishingMethod());
        cleanroomBatchCountContent.setCleanroomBatchCustomer(cleanroomBatchCustomer);
        cleanroomBatchCountContent.setCustomerContainer(customerContainer);
        cleanroomBatchCountContent.setID(pdCleanroomBatchCountContent.getUnique(cleanroomBatchCountContent));
        requiredSterilizationDate = verifyIfSterilizationDateIsRequired(soilLine, requiredSterilizationDate, customerID);
        if (cleanroomBatchCountContent.getID() <= 0) {
            cleanroomBatchCountContent.setQuantity(qtySoil);
            cleanroomBatchCountContent.setDeliveryVariations((dvSoilCount.getID() > 0) ? dvSoilCount : null);
            cleanroomBatchCountContent.setEntryWorkstation(session.getWorkstation());
            cleanroomBatchCountContent.setProductWeight(soilLine.getPlpc().getSoilWeight());
            cleanroomBatchCountContent.setSoilCount((SoilCount) soilHeader);
            if (requiredSterilizationDate != null) {
                cleanroomBatchCountContent.setRequiredSterilizationDate(requiredSterilizationDate);
            }
            pdCleanroomBatchCountContent.create(cleanroomBatchCountContent);
        } else {
            pdCleanroomBatchCountContent.updateByAddingToColumn(
                    "CLEANROOMBATCHCOUNTCONTENT",
                    "CLEANROOMBATCHCOUNTCONTENT_ID",
                    cleanroomBatchCountContent.getID(), "QUANTITY",
                    qtySoil);
            if (requiredSterilizationDate != null) {
                pdCleanroomBatchCountContent.updateColumn(
                        "CLEANROOMBATCHCOUNTCONTENT",
                        "REQUIREDSTERILIZATIONDATE",
                        cleanroomBatchCountContent.getID(), requiredSterilizationDate);
            }
        }
    }


    /**
     * A given sterilization date is dropped (null) when the customer's product list entry does not
     * require sterilization; a null date is returned unchanged.
     */
    public Date verifyIfSterilizationDateIsRequired(SoilCountLine soilLine, Date requiredSterilizationDate, long customerID) throws ServerArchipelException {
        if (requiredSterilizationDate != null) {
            boolean sterilizationDateRequired = pdProductListPerCustomer.isSterilizationRequired(
                    customerID,
                    soilLine.getProduct().getID(),
                    soilLine.getSizeDefinition().getID(),
                    soilLine.getFinishingMethod().getID(), false);

            if (!sterilizationDateRequired) {
                return null;
            }
        }
        return requiredSterilizationDate;
    }


    /**
     * Batch, distribution point, delivery date and route identify the batch customer; it is
     * created only when not found, and the found ID is returned otherwise.
     */
    public CleanroomBatchCustomer createOrUpdateCleanroomBatchCustomer(SoilHeader soilHeader,
                                                                       long cleanroomBatchID, DeliveryVariations dvSoilCount, Route route,
                                                                       Date requiredSterilizationDate) throws ServerArchipelException {
        CleanroomBatchCustomer cleanroomBatchCustomer;

        cleanroomBatchCustomer = new CleanroomBatchCustomer();
        cleanroomBatchCustomer.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
        cleanroomBatchCustomer.setDistributionPoint(((SoilCount) soilHeader).getDistributionPoint());
        cleanroomBatchCustomer.setDeliveryDate(dvSoilCount.getDeliveryDate());
        cleanroomBatchCustomer.setDeliveryRoute(route);
        cleanroomBatchCustomer.setID(pdCleanroomBatchCustomer.getUnique(cleanroomBatchCustomer));
        if (requiredSterilizationDate != null) {
            cleanroomBatchCustomer.setRequiredSterilizationDate(requiredSterilizationDate);
        }
        if(cleanroomBatchCustomer.getID() <= 0){
            pdCleanroomBatchCustomer.create(cleanroomBatchCustomer);
        }
        return cleanroomBatchCustomer;
    }


    protected void writeUpdateSoilHistory(SoilHeader soilHeader,
                                          SoilLine soilLine, long customerID, long dipID, int qtySoil,
                                          int qtyAbused, int qtyHeavySoil, int qtyCleanReturn, int qtyLoss) throws Exception {
        SoilHistory soilHistory = new SoilHistory();
        Date receivingDate = null;
        int dayNumber;
        int weekNumber;
        int yearNumber;

        // Tickets use the invoice date and counts the count date; day, week and year numbers are
        // derived from that date.
        if (soilHeader instanceof SoilTicket) {
            receivingDate = ((SoilTicket) soilHeader).getInvoiceDate();
        }
        if (soilHeader instanceof SoilCount) {
            receivingDate = ((SoilCount) soilHeader).getCountDate();
        }
        dayNumber = ABSDateUtils.getABSDayOfWeek(receivingDate);
        weekNumber = ABSDateUtils.getWeekNumber(receivingDate);
        yearNumber = ABSDateUtils.getYearNumberOfWeek(receivingDate);
        soilHistory.setCustomerLink(new CustomerLink(customerID));
        soilHistory.setDistributionPoint(new DistributionPoint(dipID));
        soilHistory.setProductLink(new ProductLink(soilLine.getProduct().getID()));
        soilHistory.setSizeDefinitionLink(new SizeDefinitionLink(soilLine.getSizeDefinition().getID()));
        soilHistory.setProcessBusinessUnit(new BusinessUnit(soilHeader.getProcessBusinessUnit().getID()));
        soilHistory.setReceivingDate(receivingDate);
        soilHistory.setYear(yearNumber);
        soilHistory.setWeek(weekNumber);
        soilHistory.setDayNumber(dayNumber);
        soilHistory.setInvoiceHeader(null);
        if ((soilHeader instanceof SoilCount) && ((SoilCount) soilHeader).getBagTag() != null) {
            soilHistory.setBagTag(((SoilCount) soilHeader).getBagTag());
        }

        // The invoice business unit comes from the customer's activities for product and
        // processing unit, otherwise the processing unit itself.
        long invoiceBusinessUnitID = pdCustomerActivities.getInvoiceBUForCustProduct(soilHistory.getCustomerLink().getID(),
                soilHistory.getProductLink().getID(), soilHistory.getProcessBusinessUnit().getID());
        if (invoiceBusinessUnitID > 0) {
            soilHistory.setInvoiceBusinessUnit(new BusinessUnit(invoiceBusinessUnitID));
        } else {
            soilHistory.setInvoiceBusinessUnit(soilHistory.getProcessBusinessUnit());
        }
        SoilHistory soilHistoryOLD = null;
        soilHistoryOLD = pdSoilHistory.getUnique(soilHistory, true);
        // An existing history row gets all quantities added, for example soil 10 + 4 = 14;
        // otherwise the new quantities are used as they are.
        if (soilHistoryOLD.getID() == -1) {
            soilHistory.setQuantitySoil(qtySoil);
            soilHistory.setQuantityAbused(qtyAbused);
            soilHistory.setQuantityHeavySoil(qtyHeavySoil);
            soilHistory.setQuantityCleanReturn(qtyCleanReturn);
            soilHistory.setQuantityLoss(qtyLoss);
        } else {
            soilHistory.setID(soilHistoryOLD.getID());
            soilHistory.setQuantityAbused(soilHistoryOLD.getQuantityAbused() + qtyAbused);
            soilHistory.setQuantitySoil(soilHistoryOLD.getQuantitySoil() + qtySoil);
            soilHistory.setQuantityHeavySoil(soilHistoryOLD.getQuantityHeavySoil() + qtyHeavySoil);
            soilHistory.setQuantityCleanReturn(soilHistoryOLD.getQuantityCleanReturn() + qtyCleanReturn);
            soilHistory.setQuantityLoss(soilHistoryOLD.getQuantityLoss() + qtyLoss);
        }
        try {
            if (soilHistoryOLD.getID() == -1) {
                pdSoilHistory.create(soilHistory, false);
            } else {
                pdSoilHistory.store(soilHistory);
            }
        } catch (UniqueConstrainedException ex) {
            // another entry was created meanwhile: store the quantities on it instead
            if (soilHistoryOLD.getID() == -1) {
                pdSoilHistory.store(soilHistory);
            }
        }

    }

    
    // Writes the delivery variations of a soil count or soil ticket line, working out their delivery date and amounts.
    protected DeliveryVariations writeDeliveryVariationsSoilCount(SoilHeader soilHeader, SoilLine soilLine, long routeID, long sizeStarID, int qtySoil, int qtyAbused, Date drivingDate, boolean futureDeliveryDate, boolean isFromRouteAssistant, int qtyLoss,int ssDelVarDateDetermination, long cleanroomBatchID, boolean setNotExitForNotVistingDate) throws Exception {
        // Builds the soil variation and a replacement variation, works out the delivery date from
        // settings and the line's delayed even exchange, and writes the soil, shortage, reject,
        // abused and loss variations. It returns a copy of the soil variation taken before the
        // shortage, reject and abused steps change it.
        Date date = null;
        
        String errorMessage = "";
        DeliveryVariations dvSoilCountCopy = new DeliveryVariations();
        try {
            // date of today:
            Date currentDate = new Date(System.currentTimeMillis());
            Calendar cal = ABSCalendar.getInstance();
            
            DeliveryVariations dvSoilCount = new DeliveryVariations();
            // for abused merchandise:
            DeliveryVariations dvReplacement = new DeliveryVariations();
            long dipID = -1;
            long customerID = -1;
            long delPointID = -1;
            long departmentID = -1;
            String reference = null;
            Date dvDate = null;
            
            Date lastVisitDate = null;
            // route object of the last IN route: 
            Route lastInRoute = null;
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            
            boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
            
            // Tickets use the customer's last distribution point, the ticket number as reference
            // and the invoice date as base date.
            if (soilHeader instanceof SoilTicket){
                customerID = ((SoilTicket) soilHeader).getCustomer().getID();
                dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);
                reference = String.valueOf(((SoilTicket) soilHeader).getSoilTicketNumber());
                dvDate = ((SoilTicket) soilHeader).getInvoiceDate();
            } 
            
            
            long plantID = -1;
            long filterOnDeliverySchemeIdFromCpl = -1;
            
            // Counts use their distribution point and its department, the count date as base date,
            // and load the distribution point or product when parts are missing.
            if (soilHeader instanceof SoilCount){
                dipID = ((SoilCount) soilHeader).getDistributionPoint().getID();
                customerID = pdDistributionPoint.getCustomerOfDistributionPoint(dipID);
                if (((SoilCount) soilHeader).getDistributionPoint().getDepartment() == null) {
                    pdDistributionPoint.loadInfo(((SoilCount) soilHeader).getDistributionPoint());
                }
                departmentID = ((SoilCount) soilHeader).getDistributionPoint().getDepartment().getID();

                dvDate = soilHeader.getCountDate();
                
                // if the delivery point is not loaded, load the distribution point and take its delivery point:
                if (((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint() == null) {
                    pdDistributionPoint.loadInfo(((SoilCount) soilHeader).getDistributionPoint());
                    delPointID = ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint().getID();
                }

                // load the product if its type of merchandise is not known yet:
                if (soilLine.getProduct().getTypeOfMerchandise() == 0) {
                    pdProduct.loadInfo(soilLine.getProduct());
                }    
                
                boolean isVisited = false;
                
                // check whether the customer is visited on the count date
                try {
                    // A customer who is not visited on the count date, or whose visit days
                    // (setting 0) lack that day, gets the header's last delivery date as base;
                    // lookup errors are only logged.
                    isVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(dvDate, customerID, true);
                    if (ssDelVarDateDetermination == 0) {
                        ArrayList custDays = pdCustomer.getVisitDaysOfCustomer(customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise());
                        if (isVisited && custDays != null && !custDays.isEmpty()) {
                            int visitDay = ABSDateUtils.getABSDayOfWeek(dvDate);
                            if (!custDays.contains(visitDay)) {
                                isVisited = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
                }
                    
                    
                if (!isVisited && soilHeader.getLastDeliveryDate() != null) {
                    dvDate = soilHeader.getLastDeliveryDate();
                }

                // The plant comes from the customer's processing business unit with INTERNALCALC,
                // otherwise from the header's processing business unit.
                if (hasInternalCalc) {
                    BusinessUnit processBU = pdCustomerActivities.getProcessingBUForCustomer(customerID,false);
                    if (processBU != null) {
                        plantID = pdBusinessUnit.getPlantIdForBusinessUnitId(processBU.getID());
                    }
                } else {
                    plantID = pdPlant.getPlantForBusinessUnit(soilHeader.getProcessBusinessUnit().getID());
                }

                // Returns under a delivery-scheme exchange are limited to the highest-frequency
                // scheme of the standard delivery lines.
                if (ProductListPerCustomer.isReturnMerchandiseForDeeDeliveryScheme(soilLine.getDelayedEvenExchange())) {
                    filterOnDeliverySchemeIdFromCpl = pdProductListPerCustomer.getHighestFreqDeliverySchemeIdFromSdl(customerID,dipID,dvDate, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());
                }

                if (((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint() != null) {
                    delPointID = ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint().getID();
                }
                // get last in routenumber etc:
                ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(customerID, dvDate, soilLine.getProduct().getTypeOfMerchandise(), delPointID, false, plantID, true, filterOnDeliverySchemeIdFromCpl);
                lastInRoute = (Route) al.get(0);
                lastVisitDate = (Date) al.get(1);
                
                // use the location from the product list per customer as reference
                if (soilLine instanceof SoilCountLine) {
                    SoilCountLine scl = ((SoilCountLine)soilLine);
                    if (scl.getPlpc() != null && scl.getPlpc().getLocation()!= null && scl.getPlpc().getLocation().length() > 0) {
                      reference = scl.getPlpc().getLocation();
                    }
                }
                
            }
            int maxDayNumber = -1;
            int actualDayNumber = -1;
            int dayNumber = ABSDateUtils.getABSDayOfWeek(dvDate);
            // delivery variation for the soil count:
            dvSoilCount.setDistributionPoint(new DistributionPoint(dipID));
            dvSoilCount.setProduct(new Product(soilLine.getProduct().getID()));
            dvSoilCount.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvSoilCount.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvSoilCount.setOrigin(1); // 1 = claim
            dvSoilCount.setSoilCountSubType(1); // left on truck
            dvSoilCount.setFixedAmount(false);
            dvSoilCount.setProcessed(false);
            dvSoilCount.setPackingNote(null);
            dvSoilCount.setCauseNote(null);
            dvSoilCount.setUpdateRentQty(false);
            dvSoilCount.setAdjustmentReason(null);
            dvSoilCount.setDeliveryDate(currentDate);
            dvSoilCount.setReference(reference); 
            
            // Cleanroom variations point at the batch and use its number as reference.
            if (cleanroomBatchID > 0) {
                dvSoilCount.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
                dvSoilCount.setReference(String.valueOf(pdCleanroomBatch.getNumber(cleanroomBatchID)));
            }
            
            //set plantdepartment:                
            PlantDepartment plantDep = null;

            // The plant department comes from internal calculation for route-assistant calls, then
            // the plant default for those calls, else the workstation's department.
            if (hasInternalCalc && isFromRouteAssistant) {
                // with internal calculation take the plant department of the customer's product
                plantDep = pdCustomerActivities.getCustProductPlantDepartForInternal(soilLine.getProduct().getID(), customerID);
            }
            
            if (plantDep == null) {               
                if (isFromRouteAssistant) {                    
                    plantDep = pdPlantDepartment.getDefaultPlantDepartment(plantID);
                } else {
                    plantDep = session.getWorkstation().getPlantDepartment();
                }
            }
            
            dvSoilCount.setPlantDepartment(plantDep);
            dvSoilCount.setOldPlantDepartment(plantDep);
            
            if (soilHeader instanceof SoilCount){
                dvSoilCount.setSoilCountDate(soilHeader.getCountDate());
            }
            
            
            // used for abused merchandise:
            dvReplacement.setDistributionPoint(new DistributionPoint(dipID));
            dvReplacement.setProduct(new Product(soilLine.getProduct().getID()));
            dvReplacement.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvReplacement.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvReplacement.setOrigin(7); // 7 = "claim, replacement"
            dvReplacement.setFixedAmount(false);
            dvReplacement.setProcessed(false);
            dvReplacement.setPackingNote(null);
            dvReplacement.setCauseNote(null);
            dvReplacement.setUpdateRentQty(false);
            dvReplacement.setAdjustmentReason(null);
            dvReplacement.setDeliveryDate(currentDate);
            dvReplacement.setReference(reference); 
            dvReplacement.setPlantDepartment(plantDep); 
            
            // With DELVARDATEDETERMINATION 1 the date comes from the unique item route, falling
            // back to the size star when no product list entry is found. A planned date before
            // today is worked out again from the planned date, and a missing date is logged.
            if (ssDelVarDateDetermination == 1) {
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(soilHeader instanceof SoilCount ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());
                // if cpl not found on sizedefinition and finishing method, search on size star  
                if (plpc == null) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(soilHeader instanceof SoilCount ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), sizeStarID, soilLine.getFinishingMethod().getID());
                }
                long paramPlantID = plpc != null ? pdCustomerActivities.getPlantIDForProcessingBUForPLPC(plpc.getID()) : getActualBusinessUnit().getPlant().getID();
                long paramPlpcID = plpc != null ? plpc.getID() : -1;
                UniqueItemRoute uir = pdUniqueItemRoute.determineDeliveryDateRouteSoil(paramPlantID, customerID, delPointID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), dvDate, paramPlpcID, dipID, "N", true);
                if (ABSDateUtils.compareSQLDates(uir.getPlannedOutDate(), currentDate) < 0) {
                    uir = pdUniqueItemRoute.determineDeliveryDateRouteSoil(paramPlantID, customerID, delPointID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), uir.getPlannedOutDate(), paramPlpcID, dipID, "N", true);
                }
                if (uir.getPlannedOutDate() == null) {
                    applicationAccessService.logNoPackdeterminedelivery(this.session, "NOPACKDETERMDELIVERY", Thread.currentThread().getStackTrace()[2], null);
                }
                dvSoilCount.setDeliveryDate(uir.getPlannedOutDate());
            }
            else {

            
                // Otherwise the line's delayed even exchange decides the date.
                int soilLineDelayedExchange = soilLine.getDelayedEvenExchange();
                
                // loop through soilline types
                switch (soilLineDelayedExchange) {
                    
                    case 0:  // exchange immediately
                        dvSoilCount.setDeliveryDate(currentDate); // immediatly
                    break;
                    
                    case 1:  // next visit day driving date, from the day after the last visit
                    case 8:  // next visit day driving date, from the last visit
                        // for soil tickets:
                        if (soilHeader instanceof SoilTicket){
                            dvSoilCount.setDeliveryDate(currentDate);  // immediatly
                        }

                        // for soil counts:
                        if (soilHeader instanceof SoilCount){     
                            try {                            
                            // Get the next delivery date of customer              
                                lastVisitDate = deliverySchemeProcedures.getNextDeliveryDate(
                                        ABSDateUtils.getDatePlusDays(lastVisitDate,soilLine.getDelayedEvenExchange() == 1 ? 1 : 0)
                                        , customerID
                                        , departmentID
                                        , soilLine.getProduct().getTypeOfMerchandise()
                                        , true
                                        , filterOnDeliverySchemeIdFromCpl
                                        , true);
                              
                            } catch (Exception ex){
                                if (!setNotExitForNotVistingDate) {
                                    throw ex;
                                }
                                ExceptionHandlerServer.addToLogOnly("lastVisitDate not use the next del date, for reason : " + ex.getMessage());
                                if (lastVisitDate == null) {
                                   lastVisitDate = currentDate;
                                }
                            }
                            if (lastVisitDate == null) {
                                lastVisitDate = currentDate;
                            }
                            dvSoilCount.setDeliveryDate(lastVisitDate);
                        }
                    break;
                    
                    // Tickets move seven days past the base date; counts with a scheme filter use
                    // the next visit after the last one, otherwise the last visit plus seven days.
                    case 2:  // seven days later, for soil counts with a delivery scheme the next visit day
                        if (soilHeader instanceof SoilTicket) { // for soil tickets:
                            dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(dvDate, 7));
                        }    
                        if (soilHeader instanceof SoilCount){   // for soil counts:                      
                            if (filterOnDeliverySchemeIdFromCpl > 0) {
                                Date nextVisitDate = currentDate;
                                try {
                                    nextVisitDate = deliverySchemeProcedures.getNextDeliveryDate(ABSDateUtils.getDatePlusDays(lastVisitDate,1), customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), true, filterOnDeliverySchemeIdFromCpl, false);
                                } catch (Exception ex){
                                    ExceptionHandlerServer.addToLogOnly("lastVisitDate2 not use the next del date, for reason : " + ex.getMessage());
                                }
                                    dvSoilCount.setDeliveryDate(nextVisitDate);  
                                    break;
                            }
                            dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(lastVisitDate, 7));
                        }
                    break;
                    
                    // Takes the highest delivery day below today's number, within the base week,
                    // plus 10 days; else the highest delivery day plus 7. Example: day 4 with days
                    // {1,3,5} uses day 3 + 10; days {5,6} use day 6 + 7.
                    case 3:  // shift from a delivery day of the customer

                        Product product = dvSoilCount.getProduct();
                        pdProduct.loadInfo(product);
                        errorMessage = "\t\t" +res.getString("msgCompleteSoilTicket_12")+" " ;
                        ArrayList customerDeliveryDays = pdCustomer.getAllDeliveryDays(customerID, product.getTypeOfMerchandise());

                        // search the list of deliverydays:
                        for (Object customerDeliveryDay : customerDeliveryDays) {
                            Day day = (Day) customerDeliveryDay;

                            // find delivery day with highest number:
                            if (day.getID() > maxDayNumber){
                                maxDayNumber = (int)day.getID();
                            }

                            // find the highest delivery day lower than the actual day:
                            if (day.getID() < dayNumber && actualDayNumber <= day.getID()){
                                actualDayNumber = (int)day.getID();
                            }
                        }

                        // use the lower delivery day plus 10 days if found, else the delivery day with highest number plus 7 days:
                        if (actualDayNumber < dayNumber && actualDayNumber > -1){
                            cal.setTime(dvDate);
                            cal.set(Calendar.DAY_OF_WEEK, ABSDateUtils.fromABSToJavaDayOfWeek(actualDayNumber));
                            dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(new Date(cal.getTime().getTime()), 10));
                        }else{
                            cal.setTime(dvDate);
                            cal.set(Calendar.DAY_OF_WEEK, ABSDateUtils.fromABSToJavaDayOfWeek(maxDayNumber));
                            dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(new Date(cal.getTime().getTime()), 7));
                        }
                    break;
                    
                    case 4: // next delivery date of the route
                        // A count without a route or last in-route fails; garment products without
                        // garment delivery days give their own message, others a message with
                        // delivery point and scheme codes.
                        if (routeID == -999L && lastInRoute == null) {
                            Customer customer = new Customer(customerID);
                            pdCustomer.loadInfo(customer);
                            String deliverySchemeCode = null;
                            String deliveryPointCode = null;
                            try {
                                deliverySchemeCode = (String)HelperService.getObjectByCode("deliveryscheme", "code", 1, new String[] {"deliveryscheme_id"}, new Object[] {filterOnDeliverySchemeIdFromCpl}) ;
                                deliveryPointCode = (String)HelperService.getObjectByCode("deliverypoint", "code", 1, new String[] {"deliverypoint_id"}, new Object[] {delPointID}) ;                    
                            } catch (ExhaustedResultSetException e) {
                                if (filterOnDeliverySchemeIdFromCpl < 0 && soilLine.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && !pdCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise(customerID,ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT)) {
                                    String msg = res.getString("msgFailed_to_find_GarmentDeliveryDay");
                                    throw new ServerArchipelException(msg);
                                }
                            }
                            if (soilLine.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && !pdCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise(customerID,ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT)) {
                                String msg = res.getString("msgFailed_to_find_GarmentDeliveryDay");
                                throw new ServerArchipelException(msg);
                            }
                            String msg = res.getString("msgCompleteSoilTicket_16") + " " +customer.getNumber() + " / " + soilHeader.getCountDate();
                            msg += ".\n" + res.getString("msgCompleteSoilTicket_17_1") + " " + deliveryPointCode + " " + res.getString("msgCompleteSoilTicket_17_2") + " " + deliverySchemeCode +" " + res.getString("msgCompleteSoilTicket_17_3");
                            String msg2 = msg + (plantID > 0 ? " PlantID=" + plantID : "");
                            throw new ServerArchipelException(msg, msg2);
                        }
                        if (lastInRoute != null) {
                            routeID = lastInRoute.getID();
                        }
                        Date nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, delPointID, soilHeader instanceof SoilCount ? lastVisitDate : dvDate, cal, filterOnDeliverySchemeIdFromCpl);
                        
                        // A date before both today and the base date is worked out again from the
                        // base date.
                        if (ABSDateUtils.compareSQLDates(nextDeliveryDate, currentDate) < 0 && ABSDateUtils.compareSQLDates(nextDeliveryDate, dvDate) < 0) {
                            nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, delPointID, dvDate, cal, filterOnDeliverySchemeIdFromCpl);
                        }
                        dvSoilCount.setDeliveryDate(nextDeliveryDate);                       
                    break;
                    
                    case 5: // add 2 weeks 
                        dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(dvDate, 14));
                    break;
                    case 6: // add 4 weeks                    
                        dvSoilCount.setDeliveryDate(ABSDateUtils.getDatePlusDays(dvDate, 28));
                    break;
                    
                    // Uses the delivery scheme of the product list entry; tickets fall back to
                    // today and counts to the last visit, and for type 3 merchandise the date is
                    // looked up again without a merchandise type.
                    case 7: // based on the delivery scheme of the product list per customer
                        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(soilHeader instanceof SoilCount ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());

                        // if cpl not found on sizedefinition and finishing method, search on size star          
                        if (plpc == null) {
                            plpc = pdProductListPerCustomer.getProductListPerCustomer(soilHeader instanceof SoilCount ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), sizeStarID, soilLine.getFinishingMethod().getID());
                        }

                        if (plpc == null || plpc.getDeeDeliveryScheme() == null) {
                            // no deliveryscheme found
                            if (soilHeader instanceof SoilTicket){
                                dvSoilCount.setDeliveryDate(currentDate);
                            }
                            if (soilHeader instanceof SoilCount){
                                // use the last visit date
                                dvSoilCount.setDeliveryDate(lastVisitDate);
                            }
                        } else {

                            if (soilLine.getProduct().getTypeOfMerchandise() == 0) {
                                pdProduct.loadInfo(soilLine.getProduct());
                            } 

                            boolean deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "DELIVERYDAYS_US");
                            
                            Date deliveryDate = null;
                            if (deliveryDaysUS) {
                                deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(plpc.getDeeDeliveryScheme(), getActualBusinessUnit().getPlant(), customerID, plpc, soilLine.getProduct().getTypeOfMerchandise(), (soilHeader instanceof SoilCount ? currentDate : drivingDate));
                            } else {
                                deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(plpc.getDeeDeliveryScheme(), customerID, soilLine.getProduct().getTypeOfMerchandise(), (soilHeader instanceof SoilCount ? dvDate : drivingDate), departmentID);
                            }

                            if (deliveryDate == null) {   
                                if (soilLine.getProduct().getTypeOfMerchandise() == 3) {
                                    if (deliveryDaysUS) {
                                        deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(plpc.getDeeDeliveryScheme(), getActualBusinessUnit().getPlant(), customerID, plpc, -1, currentDate);
                                    } else {
                                        deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(plpc.getDeeDeliveryScheme(), customerID, -1, dvDate, departmentID);                                
                                    }
                                    
                                    dvSoilCount.setDeliveryDate(deliveryDate);
                                }    
                            } else {
                                dvSoilCount.setDeliveryDate(deliveryDate);
                            }
                        }
                        break;  
                    }
            }
            
            
            // get the next delivery date with a route stop if a future delivery date is required
            if (futureDeliveryDate && soilHeader instanceof SoilCount && ABSDateUtils.compareSQLDates(dvSoilCount.getDeliveryDate(), currentDate) <= 0) {
                SoilCount soilCount = (SoilCount) soilHeader;
                Date deldate = contractService.getNextDeliveryDateWithRouteStop(ABSDateUtils.getDatePlusDays(currentDate, 1), soilCount.getDistributionPoint().getDepartment().getCustomer().getID(), soilCount.getDistributionPoint().getDepartment().getID(), 0, true, soilCount.getDistributionPoint().getDeliveryPoint().getID());
                dvSoilCount.setDeliveryDate(deldate);
            }
            

            // A missing date falls back to today for tickets and the last visit for counts.
            if (dvSoilCount.getDeliveryDate() == null) {
                if (soilHeader instanceof SoilTicket){
                    dvSoilCount.setDeliveryDate(currentDate);
                }
                if (soilHeader instanceof SoilCount){
                    dvSoilCount.setDeliveryDate(lastVisitDate);
                }

            }
            
            // take the delivery date from the delivery scheme of the standard delivery line
            int soilCountCheckDelScheme = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),"SOILCOUNTCHECKDELSCHEME"); 
            // With SOILCOUNTCHECKDELSCHEME 1 the standard delivery line's scheme sets the date,
            // when both it and a product list entry are found.
            if (soilCountCheckDelScheme == 1) {
                long productID = dvSoilCount.getProduct().getID();
                long sizeDefinitionID = dvSoilCount.getSizeDefinition().getID();
                long finishingMethodID = dvSoilCount.getFinishingMethod().getID();
                long distributionPointID = dvSoilCount.getDistributionPoint().getID();
            
                DeliveryScheme deliveryScheme = pdStandardDeliveryLine.getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(productID , sizeDefinitionID , finishingMethodID , distributionPointID);
                ProductListPerCustomer productListPerCustomer = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID);
                
                if (deliveryScheme != null && productListPerCustomer != null) {
                    Date deliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(deliveryScheme , dvSoilCount.getPlantDepartment().getPlant() , customerID , productListPerCustomer , pdProduct.getTypeOfMerchandise(productID) ,  ABSDateUtils.getMaxDate(soilHeader.getCountDate(), new Date(System.currentTimeMillis())));
                    dvSoilCount.setDeliveryDate(deliveryDate);
                }
                
            }
            
            dvReplacement.setDeliveryDate(dvSoilCount.getDeliveryDate());
            
            // With ALWAYSCONSIDERDELSTOPCPL 2, a temporary delivery stop on that date marks both
            // variations processed.
            int ssAlwaysConsiderDelStopCPL = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ALWAYSCONSIDERDELSTOPCPL");
            if (ssAlwaysConsiderDelStopCPL == 2) {
                boolean hasTempDeliveryStop = pdTemporaryDeliveryStop.hasTemporaryDeliveryStop(dvSoilCount.getProduct().getID(),dvSoilCount.getSizeDefinition().getID(),dvSoilCount.getFinishingMethod().getID(),dvSoilCount.getDistributionPoint().getID(),dvSoilCount.getDeliveryDate());
                if (hasTempDeliveryStop) {
                    dvSoilCount.setProcessed(true);
                    dvReplacement.setProcessed(true);
                }
            }
            
            //*** CREATE DELIVERY VARIATIONS ***//                
            if (soilLine.getDelayedEvenExchange() != 0   &&  qtySoil != 0 ) {
                dvSoilCount.setAmount(qtySoil);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_13")+" ";
                checkPhaseOutProductAndCreateDV(dvSoilCount);
                pdDeliveryVariations.createOrStoreDV(dvSoilCount);
            }

            // copy dvSoilCount for exchange (returned to the caller)
            dvSoilCountCopy = dvSoilCount.makeCopy();

            // create dv with shortage: -> if exists
            if (soilLine.getShortageTyped() != 0  && dvSoilCount.getSizeDefinition().getID() != sizeStarID) {
                // Shortage, reject and abused variations reuse the soil variation object and skip
                // star-size lines; the returned copy was taken before this point.
                dvSoilCount.setAmount(soilLine.getShortageTyped());
                dvSoilCount.setSoilCountSubType(2);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_13_2")+" " ;
                checkPhaseOutProductAndCreateDV(dvSoilCount);
                pdDeliveryVariations.createOrStoreDV(dvSoilCount);
            }

            // create dv with rejected: -> if exists
            if (soilLine.getRejectedTyped() != 0 && dvSoilCount.getSizeDefinition().getID() != sizeStarID) {

                int noDeliveryOFRejects;

                try {
                    // NODELIVERYOFREJECTS 1 marks rejects processed and creates a processed
                    // correction ticket for them; a settings error counts as 0.
                    noDeliveryOFRejects = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "NODELIVERYOFREJECTS");
                } catch (Exception exception) {
                    ExceptionHandlerServer.handleWithLogOnly(exception, "Error getting system setting NODELIVERYOFREJECTS");
                    noDeliveryOFRejects = 0;
                }                

                dvSoilCount.setAmount(soilLine.getRejectedTyped());
                dvSoilCount.setSoilCountSubType(3);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_13_3")+" ";
                // if rejects are not delivered, process the dv
                if (noDeliveryOFRejects == 1) {                   
                    dvSoilCount.setProcessed(true); // process dv 
                    
                    // create a processing correction ticket for the rejects
                    createProcessCorrectionTicketForRejects(dvSoilCount, soilHeader, customerID);
                }

                checkPhaseOutProductAndCreateDV(dvSoilCount);
                pdDeliveryVariations.createOrStoreDV(dvSoilCount);
            }

            // create dv with abused: -> if exists
            if (qtyAbused != 0 && dvSoilCount.getSizeDefinition().getID() != sizeStarID ) {
                dvReplacement.setAmount(qtyAbused); 
                dvReplacement.setSoilCountSubType(0);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_14_1")+" ";
                checkPhaseOutProductAndCreateDV(dvReplacement);
                pdDeliveryVariations.createOrStoreDV(dvReplacement);
            }
            
             // create dv with loss: -> if exists
            if (soilHeader instanceof SoilTicket && qtyLoss != 0 && dvSoilCount.getSizeDefinition().getID() != sizeStarID ) {
                dvReplacement.setAmount(qtyLoss);
                dvReplacement.setSoilCountSubType(6);
                errorMessage = "\t\t\t" +res.getString("msgCompleteSoilTicket_14_2")+" ";
                checkPhaseOutProductAndCreateDV(dvReplacement);
                pdDeliveryVariations.createOrStoreDV(dvReplacement);
            }
            
            return dvSoilCountCopy;
            
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
            throw e; 
 
        }
    }

    protected void writeDeliveryVariationsSoilCountBagTag(SoilHeader soilHeader, SoilLine soilLine, int qtySoil, int qtyHeavySoil, int qtyCleanReturn) throws Exception {
        // Writes bag-tag variations on the planned delivery date for soil (1), heavy soil (4) and
        // clean returns (5). Positive changes create or add; negative ones lower an existing row,
        // never below 0.
        String errorMessage = res.getString("msgCompleteSoilTicket_13");
        try {

            if (soilLine.getDelayedEvenExchange() == 0) {
                return;
            }

            DeliveryVariations dvSoilCount = new DeliveryVariations();

            dvSoilCount.setDistributionPoint(new DistributionPoint(((SoilCount) soilHeader).getDistributionPoint().getID()));
            dvSoilCount.setProduct(new Product(soilLine.getProduct().getID()));
            dvSoilCount.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvSoilCount.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvSoilCount.setOrigin(1);
            dvSoilCount.setFixedAmount(false);
            dvSoilCount.setProcessed(false);
            dvSoilCount.setPackingNote(null);
            dvSoilCount.setCauseNote(null);
            dvSoilCount.setUpdateRentQty(false);
            dvSoilCount.setAdjustmentReason(null);
            dvSoilCount.setReference(null);
            dvSoilCount.setSoilCountDate(soilHeader.getCountDate());

            if (((SoilCount) soilHeader).getBagTag() != null) {
                dvSoilCount.setDeliveryDate(((SoilCount) soilHeader).getBagTag().getPlannedDeliveryDate());
            }

            if (qtySoil > 0) {
                dvSoilCount.setAmount(qtySoil);
                dvSoilCount.setSoilCountSubType(1);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    // Example: an existing 5 with a change of -7 gives 0, not -2.
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS > 0 ? dvSoilCount.getAmount() + amountS : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if (qtySoil < 0 && qtySoil > -999) {
                dvSoilCount.setSoilCountSubType(1);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + qtySoil > 0 ? dvSoilCount.getAmount() + qtySoil : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }
            if (qtyHeavySoil > 0) {
                dvSoilCount.setAmount(qtyHeavySoil);
                dvSoilCount.setSoilCountSubType(4);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if (qtyHeavySoil < 0 && qtyHeavySoil > -999) {
                dvSoilCount.setSoilCountSubType(4);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + qtyHeavySoil > 0 ? dvSoilCount.getAmount() + qtyHeavySoil : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }
            if (qtyCleanReturn > 0) {
                dvSoilCount.setAmount(qtyCleanReturn);
                dvSoilCount.setSoilCountSubType(5);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if (qtyCleanReturn < 0 && qtyCleanReturn > -999) {
                dvSoilCount.setSoilCountSubType(5);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    int amountS = dvSoilCount.getAmount();
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + qtyCleanReturn > 0 ? dvSoilCount.getAmount() + qtyCleanReturn : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
            throw e;
        }

    }

    /**
     * Creates missing soil tickets for stops whose route stop asks for them, one transaction per
     * ticket, and marks each route control SOILTICKETSPRINTED = 'Y'.
     */
    public void createSoilTickets(CallbackObject pl, ArrayList routeControls, String dialogCode) throws ServerArchipelException {
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        String errorMessage = "";
        try {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CreateSoilTickets", session, true);
            proxyPL.startProcess();

            Iterator itRC = routeControls.iterator();
            while (itRC.hasNext()) {

                RouteControl rc = (RouteControl) itRC.next();
                pdRouteControl.lockRouteControl(rc.getID());

                errorMessage = "Cannot find stops per route " + rc.getRoute().getRouteNumber() + " for day " + rc.getDrivingDate();
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(rc.getID()), 9);

                ArrayList<Stop> stopsPerRouteControl = pdStop.getCollection(sc);

                Iterator<Stop> itSTOPS = stopsPerRouteControl.iterator();
                while (itSTOPS.hasNext()) {
                    Stop stop = itSTOPS.next();

                    if (stop.getRouteStop() == null) {
                        continue;
                    }

                    pdRouteStop.loadInfo(stop.getRouteStop());

                    if (stop.getRouteStop().getSoilTickets() <= 0) {
                        continue;
                    }

                    long soilTicketID = 0;
                    try {
                        errorMessage = "Cannot find soilticket for stop " + stop.getStopNumber() + " /route " + rc.getRoute().getRouteNumber() + " /day " + rc.getDrivingDate() + " /customer " + stop.getCustomer().getNumber();
                        soilTicketID = HelperService.getIDByCode("SOILTICKET", "STOP_ID", "SOILTICKET_ID", Long.valueOf(stop.getID()));
                    } catch (ExhaustedResultSetException e) {
                    } catch (Exception e) {
                        proxyPL.setErrorMessage(errorMessage + e.getMessage());
                    }

                    // An ID of 0 means no ticket exists; a found one is only reported.
                    if (soilTicketID == 0) {
                        self(this).createSoilTicket(proxyPL, rc, stop);
                    } else {
                        proxyPL.setMessage("For stop " + stop.getStopNumber() + " soil ticket is already generated!");
                    }
                }
                pdRouteControl.updateColumn("RouteControl", "SOILTICKETSPRINTED", rc.getID(), "Y");
            }
        } catch (ServerArchipelException | ProcessCancelledException e) {
            proxyPL.setErrorMessage(errorMessage + " " + e.getMessage());
            ExceptionHandlerServer.handle(e, errorMessage);
        } finally {
            proxyPL.endProcess(session);
        }
    }

    /**
     * Builds a ticket from the customer's soil product list for the driving date, with max dates
     * for count, import and export. It runs in its own transaction and errors only produce a
     * message.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void createSoilTicket(ProxyCallbackProgressListener proxyPL, RouteControl routeControl, Stop stop) {
        String errorMessage = "";
        try {
            SoilTicket soilTicket = new SoilTicket();
            soilTicket.setCustomer(stop.getCustomer());
            soilTicket.setStop(stop);
            soilTicket.setRouteControl(routeControl);
            soilTicket.setRouteStopNumber(stop.getStopNumber());
            soilTicket.setInvoiceNumber(0);
            soilTicket.setInvoiceDate(routeControl.getDrivingDate());
            soilTicket.setProcessBusinessUnit(getActualBusinessUnit());
            soilTicket.setCountDate(ABSDateUtils.getABSMaxDate());
            soilTicket.setImportDate(ABSDateUtils.getABSMaxDate());
            soilTicket.setExportDate(ABSDateUtils.getABSMaxDate());
            soilTicket.setEmployee(null);
            soilTicket.setAllSoilTicketsLines(new ArrayList());

            errorMessage = "Cannot find soil lines";
            ArrayList soilPLPC = pdProductListPerCustomer.getSoilPLPC(stop.getCustomer(), routeControl.getDrivingDate());

            if (soilPLPC != null) {
                Iterator itSoilPLPC = soilPLPC.iterator();
                while (itSoilPLPC.hasNext()) {
                    errorMessage = "";
                    ProductListPerCustomer plpc = (ProductListPerCustomer) itSoilPLPC.next();
                    // Uniquely coded garments and the special size are left out; a ticket with no
                    // lines is not created.
                    if ((plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) && plpc.isCodeUniquely()) {
                        continue;
                    }
                    if (plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()) {
                        continue;
                    }
                    SoilTicketLine stl = new SoilTicketLine(-1);
                    stl.setProduct(plpc.getProduct());
                    stl.setSizeDefinition(plpc.getSizeDefinition());
                    stl.setFinishingMethod(plpc.getFinishingMethod());
                    stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                    stl.setUnrelatedLoan(false);
                    stl.setDbFlag('I');
                    soilTicket.getAllSoilTicketsLines().add(stl);
                }
            }

            if (!soilTicket.getAllSoilTicketsLines().isEmpty()) {
                errorMessage = "Cannot create soil ticket for stop " + stop.getStopNumber();
                pdSoilTicket.create(soilTicket);
                proxyPL.setMessage("For stop " + stop.getStopNumber() + " generated soil ticket " + soilTicket.getSoilTicketNumber());
            } else {
                proxyPL.setErrorMessage("No soil lines found. Soil ticket for stop " + stop.getStopNumber() + " cannot be created.");
            }

        } catch (ServerArchipelException | ProcessCancelledException e) {
            proxyPL.setErrorMessage(errorMessage + " Soil ticket for stop cannot be created");
        }
    }

    /**
     * Builds one correction note for the adjusted lines, with status "PN"/"10", origin 3 and dated
     * on the invoice date; a missing default plant department throws.
     */
    private PackingNote createCorrectionDeliveryNote(InvoiceHeader invoice, ArrayList invoiceLines, DistributionPoint dip) throws Exception {
        PackingNoteLine line;
        PackingNote pn = new PackingNote();
        ArrayList pnl = new ArrayList(invoiceLines.size());
        Department dep = new Department(pdDepartment.getFirstDepartmentOfCustomer(invoice.getCustomer().getID()));
        pdDepartment.loadInfo(dep);

        if (dip.getID() <= 0) {
            getFirstDistributionPointAndLoadInfo(dip, dep.getID());
        }

        pn.setNoteNumber(pdPackingNote.getNoteNumber(getActualBusinessUnit().getCode()));
        pn.setProductionDate(invoice.getInvoiceDate());
        pn.setDeliveryDate(invoice.getInvoiceDate());
        pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
        pn.setRemark(resSettlement.getString("msgCompleteSettlement_24"));
        pn.setDistributionPoint(dip);
        pn.setDeliveryPoint(dip.getDeliveryPoint());
        pn.setTransportArticle(pdTransportArticle.getDefaultTransportArticle());
        pn.setProcessBU(getActualBusinessUnit());
        pn.setInternalProcessingBU(pn.getProcessBU());
        pn.setInvoiceBU(invoice.getInvoiceBusinessUnit());
        pn.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
        if (pn.getPlantDepartment() == null) {
            throw new ServerArchipelException(resSettlement.getString("msgCompleteSettlement_26"));
        }

        pn.setRoute(invoice.getRouteStop() != null ? invoice.getRouteStop().getRoute() : null);
        if (invoice.getStop() != null) {
            pdStop.loadInfo(invoice.getStop());
        }
        pn.setStop(invoice.getStop());
        pn.setStopNumber(invoice.getStop() != null ? invoice.getStop().getStopNumber() : 0);
        pn.setRouteControl(invoice.getRouteControl());
        pn.setSequenceNumber((byte) 1);
        pn.setOccupancy(dep.getOccupancy());
        pn.setInvoiceHeaderShortCut(invoice);
        pn.setOriginalDate(invoice.getInvoiceDate());
        pn.setEndDateForUse(invoice.getInvoiceDate());
        pn.setOrigin(3);
        pn.setDayNumber(ABSDateUtils.getABSDayOfWeek(invoice.getInvoiceDate()));
        pn.setCorrectedNoteNumber(0);
        pn.setConsignmentNoteID(-1);

        PackingNoteLine pnlFound;

        for (Iterator it = invoiceLines.iterator(); it.hasNext();) {
            InvoiceLineProduct invoiceline = (InvoiceLineProduct) it.next();
            // Lines with the same product, size and finishing method are merged by adding the
            // delivered adjustment.
            pnlFound = getExistingPackingNoteLine(pnl, invoiceline);
            if (pnlFound != null) {
                pnlFound.setDeliveredAmount(pnlFound.getDeliveredAmount() + (int) invoiceline.getAdjustmentDeliveredQty());
                pnlFound.setInvoiceHeader(invoice);
                continue;
            }
            line = new PackingNoteLine();
            line.setDbFlag('I');
            line.setProduct(invoiceline.getProduct());
            line.setSizeDefinition(invoiceline.getSizeDefinition());
            line.setFinishingMethod(invoiceline.getFinishingMethod());
            line.setDeliveredAmount((int) invoiceline.getAdjustmentDeliveredQty());

            line.setCustomCode(invoiceline.getCode());
            if (invoiceline.getDescription() != null && invoiceline.getDescription().length() > 30) {
                line.setCustomDesc(invoiceline.getDescription().substring(0, 29));
            } else {
                line.setCustomDesc(invoiceline.getDescription());
            }
            line.setAdjustmentReason(invoiceline.getAdjustmentReason());
            line.setOrigin(3);
            line.setInvoiceHeader(invoice);
            line.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(invoice.getInvoiceDate(), invoice.getCustomer().getID(), invoiceline.getProduct().getID(), invoiceline.getSizeDefinition().getID(), invoiceline.getFinishingMethod().getID()));
            line.setPackingNote(pn);
            pnl.add(line);
        }

        pn.setAllPackingNoteLines(pnl);
        pdPackingNote.create(pn);

        return pn;
    }

    /**
     * Fills the given object in place with the department's first distribution point.
     */
    private void getFirstDistributionPointAndLoadInfo(DistributionPoint dip, long departmentID) throws ServerArchipelException {
        dip.setID(pdDistributionPoint.getFirstDistributionPointOfDepartment(departmentID, false));
        pdDistributionPoint.loadInfo(dip);
    }

    /**
     * Compares product, size and finishing method with equals and returns the first match, or
     * null.
     */
    private PackingNoteLine getExistingPackingNoteLine(ArrayList pnls, InvoiceLineProduct il) {
        if (pnls == null || pnls.size() < 1) {
            return null;
        }
        PackingNoteLine pnl;
        for (Iterator it = pnls.iterator(); it.hasNext();) {
            pnl = (PackingNoteLine) it.next();
            if (il.getProduct().equals(pnl.getProduct())
                    && il.getSizeDefinition().equals(pnl.getSizeDefinition())
                    && il.getFinishingMethod().equals(pnl.getFinishingMethod())) {
                return pnl;
            }
        }
        return null;
    }

    /**
     * Converts the long date and returns null after handling any error.
     */
    public SoilCount getSoilCount(long dipID, long customerID, long ldate, boolean loadCircInventory, boolean alsoLoanProd)
            throws ServerArchipelException {
        Date date = ABSDateUtils.fromLongToDate(ldate);
        try {
            return getSoilCount(dipID, customerID, date, loadCircInventory, false, alsoLoanProd, null);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return null;
    }

    public ArrayList getSoilCounts(RouteControl routeControl, boolean loadCircInv, long stopId) throws ServerArchipelException {
        return getSoilCounts(routeControl, loadCircInv, stopId, false);
    }

    /**
     * One entry per count of each active distribution point. Passing a stop ID (not -1) loads only
     * existing lines.
     */
    public ArrayList getSoilCounts(RouteControl routeControl, boolean loadCircInv, long stopId, boolean isForRouteAssistant) throws ServerArchipelException {
        try {
            boolean onlyExisting = false;
            if (stopId != -1) {
                onlyExisting = true;
            }
            ArrayList soilCounts = new ArrayList();

            ArrayList dipPerRouteControl = pdDistributionPoint.getAllActiveDistrPointsForRouteControl(routeControl.getID(), stopId);
            if (dipPerRouteControl == null || dipPerRouteControl.isEmpty()) {
                return soilCounts;
            }

            long previousCustomerID = -1;
            Stop firstStopPerCustomer = null;

            Stop stop;
            Iterator itDip = dipPerRouteControl.iterator();
            while (itDip.hasNext()) {
                DistributionPoint dip = (DistributionPoint) itDip.next();
                List<SoilCount> soilCountsPerDP = self(this).loadOrCreateSoilCount(dip.getID(), routeControl.getDrivingDate());
                Iterator<SoilCount> itSCL = soilCountsPerDP.iterator();
                while (itSCL.hasNext()) {
                    SoilCount soilCount = itSCL.next();

                    soilCount = getSoilCount(dip.getID(), dip.getDepartment().getCustomer().getID(), routeControl.getDrivingDate(), loadCircInv, onlyExisting, false, soilCount, isForRouteAssistant);

                    // The stop is the first one for the delivery point, else the customer's first
                    // stop, fetched when the customer changes.
                    stop = pdStop.getFirstStopForDeliveryPoint(dip.getDepartment().getCustomer().getID(), routeControl.getID(), dip.getDeliveryPoint().getID());
                    soilCount.setDistributionPoint(dip);

                    if (previousCustomerID != dip.getDepartment().getCustomer().getID()) {
                        List<Stop> stops = pdStop.getStopsForCustomerInRouteControl(dip.getDepartment().getCustomer().getID(), routeControl.getID(), true);
                        firstStopPerCustomer = stops.get(0);
                    }
                    soilCount.setStop(stop == null ? firstStopPerCustomer : stop);
                    previousCustomerID = dip.getDepartment().getCustomer().getID();

                    soilCounts.add(soilCount);
                }

            }
            return soilCounts;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return new ArrayList();
    }

    protected SoilCount getSoilCount(long dipID, long customerID, Date date) throws ServerArchipelException {
        return getSoilCount(dipID, customerID, date, false);
    }	

	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadCircInv, false);
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting) throws ServerArchipelException {		
		return getSoilCount(dipID, customerID, date, loadCircInv, onlyExisting, false, null);
	}
	
	/**
	 * Returns the counts for distribution point, date and session business unit; when none exists,
	 * one is created and loaded.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public List<SoilCount> loadOrCreateSoilCount(long dipID, Date date) throws ServerArchipelException {		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("distributionPointLink", SelectionCriteria.EQUAL, dipID, 9);
		sc.addCondition("countDate", SelectionCriteria.EQUAL, date, 9);
		sc.addCondition("processBusinessUnit", SelectionCriteria.EQUAL, session.getCurrentBusinessUnit().getID(), 9);
		List<SoilCount> soilCountList = pdSoilCount.getCollection(sc);
		if (soilCountList.isEmpty()) {			
			SoilCount soilCount = new SoilCount();
			soilCount.setDistributionPoint(new DistributionPoint(dipID));
			soilCount.setCountDate(date);
			soilCount.setProcessBusinessUnit(session.getCurrentBusinessUnit());
			soilCount.setID(pdSoilCount.create(soilCount));
			pdSoilCount.loadInfo(soilCount);
			soilCountList.add(soilCount);
		}
		return soilCountList;
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting,
			boolean alsoLoanProd, SoilCount soilCount) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadCircInv, onlyExisting, alsoLoanProd, soilCount, false);
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting,
			boolean alsoLoanProd, SoilCount soilCount, boolean isForRouteAssistant) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadCircInv, onlyExisting, alsoLoanProd, soilCount, isForRouteAssistant, false, false, -1, -1);
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting,
			boolean alsoLoanProd, SoilCount soilCount, boolean isForRouteAssistant, boolean fromSoilCountEntryPerCons, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadCircInv, onlyExisting, alsoLoanProd, soilCount, isForRouteAssistant, fromSoilCountEntryPerCons, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID, false);
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting,
			boolean alsoLoanProd, SoilCount soilCount, boolean isForRouteAssistant, boolean fromSoilCountEntryPerCons, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID, boolean fromInscan) throws ServerArchipelException {			
		DTOSoilCountProcessing soilCountDTO = new DTOSoilCountProcessing();
		soilCountDTO.setDistributionPointID(dipID);
		soilCountDTO.setCustomerID(customerID);
		soilCountDTO.setCountDate(date);
		soilCountDTO.setLoadCircInv(loadCircInv);
		soilCountDTO.setOnlyExisting(onlyExisting);
		soilCountDTO.setAlsoLoanProducts(alsoLoanProd);
		soilCountDTO.setSoilCount(soilCount);
		soilCountDTO.setForRouteAssistant(isForRouteAssistant);		
		soilCountDTO.setFromSoilCountEntryPerConsPoint(fromSoilCountEntryPerCons);
		soilCountDTO.setFromCleanroomBatch(calledFromCleanroomBatch);
		soilCountDTO.setWashingProcessID(washingProcessID);
		soilCountDTO.setCleanroomBatchID(cleanroomBatchID);
		soilCountDTO.setFromInscan(fromInscan);
		return self(this).getSoilCount(soilCountDTO);
	}
	
	/**
	 * Loads or creates the count, stores the delayed exchange of its existing lines, adds lines
	 * from product lists and loans unless only existing lines are wanted, and returns the count
	 * with its reloaded lines.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public SoilCount getSoilCount(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		List<SoilCount> soilCountList = loadOrCreateSoilCount(soilCountDTO.getDistributionPointID(), soilCountDTO.getCountDate());
		if (soilCountDTO.getSoilCount() == null || soilCountDTO.isForRouteAssistant()) {
			soilCountDTO.setSoilCount(soilCountList.get(0));
		}
		List<SoilCountLine> initialLines = loadInitialSoilCountLines(soilCountDTO, soilCountList);
		soilCountDTO.getSoilCount().setAllSoilLines(initialLines);
		
		storeDelayEvenExchangeForInitialSCL(soilCountDTO.getCustomerID(), initialLines);
		
		if (!soilCountDTO.isOnlyExisting() || soilCountDTO.isForRouteAssistant()) {
			addSoilCountLines(soilCountDTO);
		}
		List<SoilCountLine> allSoilCountLines = loadSoilCountLines(soilCountDTO);
		soilCountDTO.getSoilCount().setAllSoilLines(allSoilCountLines);
		
		return soilCountDTO.getSoilCount();
	}
	
	
	/**
	 * New lines are stored through the count and the count is reloaded.
	 */
	private void addSoilCountLines(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		List<SoilCountLine> allLines = getSoilCountLinesFromPLPC(soilCountDTO);
		allLines.addAll(getSoilCountLinesFromUnrelatedLoans(soilCountDTO));
		soilCountDTO.getSoilCount().setAllSoilLines(allLines);
		pdSoilCount.store(soilCountDTO.getSoilCount());
		pdSoilCount.loadInfo(soilCountDTO.getSoilCount());
	}
	
	/**
	 * Customer, distribution point and date filters are passed only when they apply; -1 and null
	 * mean no filter.
	 */
	private List<SoilCountLine> loadSoilCountLines(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean internalCalcAndBatchJob = (AppServer.getInstance().hasModule(ABSModules.INTERNALCALC) && AppServer.getInstance().hasModule(ABSModules.BATCHJOB) && soilCountDTO.isFromInscan());
		Date countDate = (soilCountDTO.isLoadCircInv() || soilCountDTO.isFromCleanroomBatch())? soilCountDTO.getCountDate():null;
		long customerID = (hasInternalCalc || soilCountDTO.isLoadCircInv())? soilCountDTO.getCustomerID():-1;
		long distributionPointID = (hasInternalCalc || soilCountDTO.isLoadCircInv())? soilCountDTO.getDistributionPointID():-1;
		return pdSoilCountLine.loadAll(soilCountDTO.getSoilCount().getID(), 
				soilCountDTO.isLoadCircInv(), customerID, distributionPointID, countDate, hasInternalCalc,
				soilCountDTO.isFromCleanroomBatch(), soilCountDTO.getWashingProcessID(), soilCountDTO.getCleanroomBatchID(),
				soilCountDTO.isFromSoilCountEntryPerConsPoint(), internalCalcAndBatchJob);
	}
	
	/**
	 * Loans without a finishing method, or with an existing line, are skipped; the first finishing
	 * method is set on the line.
	 */
	private boolean shouldSkipUnrelatedLoan(UnrelatedLoan unrelatedLoan, SoilCountLine scl) throws ServerArchipelException {
		ArrayList<ProductFinishingMethod> prodFinMeths = pdProductFinishingMethod.loadAll(unrelatedLoan.getProduct().getID(), true, false);
		if (prodFinMeths == null || prodFinMeths.isEmpty()) {
			return true;
		}
		scl.setFinishingMethod((FinishingMethod) prodFinMeths.get(0));
		scl.setUnrelatedLoan(true);
		return (pdSoilCountLine.getUnique(scl) > -1);
	}
	
	/**
	 * Loan lines start with -999 counts; cleanroom lines get a product list entry and weight and
	 * must match the washing process.
	 */
	private List<SoilCountLine> getSoilCountLinesFromUnrelatedLoans(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		List<UnrelatedLoan> allUnrelatedLoans = pdUnrelatedLoan.getCollectionForSoilTicket(
				soilCountDTO.getCustomerID(), soilCountDTO.getCountDate(), soilCountDTO.isFromCleanroomBatch());
		List<SoilCountLine> soilCountLines = new ArrayList<SoilCountLine>();
		for (UnrelatedLoan unrelatedLoan:allUnrelatedLoans) {
			SoilCountLine scl = new SoilCountLine();
			scl.setSoilCount(soilCountDTO.getSoilCount());
			scl.setProduct(unrelatedLoan.getProduct());
			scl.setSizeDefinition(unrelatedLoan.getSizeDefinition());
			if (shouldSkipUnrelatedLoan(unrelatedLoan, scl)) {				
				continue;
			}
			scl.setCountConverted(-999);
			scl.setCountKeyPad(-999);
			scl.setCountLightFrame(-999);
			scl.setCountAbused(0);
			ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(soilCountDTO.getCountDate(),soilCountDTO.getCustomerID(), 
					scl.getProduct().getID(), scl.getSizeDefinition().getID(), scl.getFinishingMethod().getID());
			scl.setPlpc(plpc);	
			
			if (soilCountDTO.isFromCleanroomBatch()) {
				if (scl.getPlpc() == null) {
					scl.setPlpc(new ProductListPerCustomer());					
				}
				scl.getPlpc().setSoilWeight(scl.getPlpc().getSoilWeight() > 0? scl.getPlpc().getSoilWeight(): scl.getProduct().getTheoreticalWeight());
			}
			
			scl.setDbFlag('I');
			long washingProcessToCheck = -1;
			
			if(soilCountDTO.isFromCleanroomBatch() && scl.getPlpc() != null){
				washingProcessToCheck = (scl.getPlpc().getWashProcess() != null?scl.getPlpc().getWashProcess().getID():scl.getProduct().getWashingProcess().getID());
			}
			
			if(washingProcessToCheck != -1 && !pdWashingProcessAlternative.washingProcessMatchesAlternative(washingProcessToCheck, soilCountDTO.getWashingProcessID())){
				continue;
			}		

			soilCountLines.add(scl);
		}
		return soilCountLines;
	}
	
	/**
	 * One line per product list entry, with counts -999 and abused 0.
	 */
	private List<SoilCountLine> getSoilCountLinesFromPLPC(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException{
		List<ProductListPerCustomer> allPLPC = getPLPCForSoil(soilCountDTO);
		List<SoilCountLine> soilCountLines = new ArrayList<SoilCountLine>();
		for(ProductListPerCustomer plpc:allPLPC) {
			SoilCountLine scl = new SoilCountLine();
			scl.setSoilCount(soilCountDTO.getSoilCount());
			scl.setProduct(plpc.getProduct());
			scl.setSizeDefinition(plpc.getSizeDefinition());
			scl.setFinishingMethod(plpc.getFinishingMethod());
			scl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			scl.setUnrelatedLoan(false);
			scl.setCountConverted(-999);
			scl.setCountKeyPad(-999);
			scl.setCountLightFrame(-999);
			scl.setCountAbused(0);
			scl.setPlpc(plpc);
			scl.setDbFlag('I');
			soilCountLines.add(scl);			
		}		
		return soilCountLines;
	}
	
	/**
	 * INTERNALCALC uses the internal query; SOILCOUNTCHECKDELSCHEME 1 filters the result by
	 * delivery scheme.
	 */
	private List<ProductListPerCustomer> getPLPCForSoil(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean internalCalcAndBatchJob =  (hasInternalCalc && AppServer.getInstance().hasModule(ABSModules.BATCHJOB) && soilCountDTO.isFromInscan()) ;
		List<ProductListPerCustomer> allPLPC = hasInternalCalc? 
				pdProductListPerCustomer.getCollectionForSoilCountInternalCalc(soilCountDTO.getDistributionPointID(),
						soilCountDTO.getCustomerID(), soilCountDTO.getCountDate(), soilCountDTO.getSoilCount(),
						soilCountDTO.isAlsoLoanProducts(), soilCountDTO.isFromCleanroomBatch(), soilCountDTO.getWashingProcessID(), internalCalcAndBatchJob):
				pdProductListPerCustomer.getCollectionForSoilCount(soilCountDTO.getDistributionPointID(),
						soilCountDTO.getCustomerID(), soilCountDTO.getCountDate(), soilCountDTO.getSoilCount().getID(),
						soilCountDTO.isAlsoLoanProducts(), soilCountDTO.getSoilCount().getProcessBusinessUnit().getID(), soilCountDTO.isFromCleanroomBatch(), soilCountDTO.getWashingProcessID());		
			
		int soilCountCheckDelScheme = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "SOILCOUNTCHECKDELSCHEME");
		if (soilCountCheckDelScheme == 1) {
			allPLPC = pdProductListPerCustomer.getSoilCountFilteredOnDeliveryScheme(allPLPC, soilCountDTO.getDistributionPointID(), soilCountDTO.getCountDate());
		}
		return allPLPC;
	}
	
	/**
	 * A delayed exchange different from the product list's is corrected and stored.
	 */
	private void storeDelayEvenExchangeForInitialSCL(long customerID, List<SoilCountLine> initialLines) throws ServerArchipelException {
		for (SoilCountLine soilCountLine : initialLines) {
			int delayEvenExchange = pdProductListPerCustomer.getDelayedEvenExchangeFromPLPC(customerID,//NOSONAR
					soilCountLine.getProduct().getID(), soilCountLine.getSizeDefinition().getID(),
					soilCountLine.getFinishingMethod().getID());
			if (soilCountLine.getDelayedEvenExchange() != delayEvenExchange) {
				soilCountLine.setDelayedEvenExchange(delayEvenExchange);
				pdSoilCountLine.store(soilCountLine);
			}
		}
	}
	
	/**
	 * INTERNALCALC loads lines of all counts; otherwise only lines of this count.
	 */
	private List<SoilCountLine> loadInitialSoilCountLines(DTOSoilCountProcessing soilCountDTO, List<SoilCount> soilCountList) throws ServerArchipelException {
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean internalCalcAndBatchJob =  (hasInternalCalc && AppServer.getInstance().hasModule(ABSModules.BATCHJOB) && soilCountDTO.isFromInscan()) ;
		Date countDate = soilCountDTO.isFromCleanroomBatch()? soilCountDTO.getCountDate():null;
		
		List<SoilCountLine> initialLines = new ArrayList<SoilCountLine>();
		if (hasInternalCalc) {
			for (SoilCount soilCountTemp:soilCountList) {
				initialLines.addAll(pdSoilCountLine.loadAll(
						soilCountTemp.getID(), false,
						soilCountDTO.getCustomerID(), soilCountDTO.getDistributionPointID(), countDate,
						true, soilCountDTO.isFromCleanroomBatch(), soilCountDTO.getWashingProcessID(), soilCountDTO.getCleanroomBatchID(),
						soilCountDTO.isFromSoilCountEntryPerConsPoint(), internalCalcAndBatchJob));
			}
		} else {
			initialLines = pdSoilCountLine.loadAll(soilCountDTO.getSoilCount().getID(),
					soilCountDTO.getDistributionPointID(), soilCountDTO.isFromSoilCountEntryPerConsPoint());
		}
		return initialLines;
	}
	
	/**
	 * Names a log file by minute, moving one minute on while the mask equals the last one: two
	 * calls at 10:05 give masks ending 10h05 and 10h06.
	 */
	public static synchronized File createLogFile(String fileName){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = ABSCalendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		while(logMask.equals(lastLogMask)){
			cal.add(Calendar.MINUTE, 1);	
			logMask = sdf.format(cal.getTime());
		}		
		lastLogMask = logMask;		
		fileName = fileName + "_" + logMask + ".log";
		String folder = ABSFolders.getInstance().getLogFolder()+"processes";
		HelperTools.makeFolder(folder);
		return new File(folder,fileName);
	}

	/**
	 * Returns the override when set, otherwise the session's current business unit.
	 */
	public BusinessUnit getActualBusinessUnit() {
		return actualBusinessUnit != null? actualBusinessUnit : session.getCurrentBusinessUnit();
	}

	public void setActualBusinessUnit(BusinessUnit actualBusinessUnit) {
		this.actualBusinessUnit = actualBusinessUnit;
	}
	
	/**
	 * Sets origin 3 and creates the transaction; on error it logs, looks for a matching
	 * transaction and returns -1.
	 */
	public long createArTransactionWithExtraLog(ARTransaction arTrans, InvoiceHeader invoice) {
		long otherArTransactionID = -1;
		try {
			arTrans.setOrigin(3);
			arTrans.updateInvoiceHeader();
			return pdARTransaction.create(arTrans);
		} catch (Exception e) {
			Date date = new Date(System.currentTimeMillis());
			Exception exe = new Exception();
			if (invoice != null) {
				ExceptionHandlerServer.handleWithLogOnly(exe,"Error in creating artransaction in complete settlement : "+date+
						" BusinessUnit_id : " + (session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getID() : -1)
						+" For invoice nr : " + invoice.getInvoiceNumber() + " invoice_id" + invoice.getID()+ " invoice status" + (invoice.getStatus() != null ? invoice.getStatus().getID() : -1));
			}
			try{
				otherArTransactionID = pdARTransaction.verifyIfAnyOtherTransactionExist(arTrans.getBusinessUnit().getID(), arTrans.getARTransactionType().getID(), arTrans.getDebitCredit(), arTrans.getOriginalArtransaction());
			}catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error in finding the other artransaction that exists !");
			}
			
			
			ExceptionHandlerServer.handleWithLogOnly(exe, "ARTransaction_id for the existing one is : " + otherArTransactionID);			
			ExceptionHandlerServer.handleWithLogOnly(e, "");					
		}
		return -1;
	}
	
	public SoilCount getSoilCountForInternalCalc(long dipID, long customerID, long ldate, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		return getSoilCountForInternalCalc(dipID, customerID, ldate, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID, false);
	}
	
	public SoilCount getSoilCountForInternalCalc(long dipID, long customerID, long ldate, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID, boolean fromInscan) throws ServerArchipelException {
		Date date = ABSDateUtils.fromLongToDate(ldate);
		try {				
			return getSoilCount(dipID, customerID, date, true, false, false, null, false, true, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID, fromInscan);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	

	/**
	 * Updates RouteControl with all total charges and total cod for all dp's invoices on that route control.
	 */
	public void updateRouteControlTotals(RouteControl routeControl) {
		// Copies the invoice sums into the totals; the prebilled values are set from themselves.
		if (routeControl != null) {
			routeControl.setTotalChargeMinusAdj(routeControl.getSumInvoicesTotalChargeMinusAdj());
			routeControl.setTotalChargePlusAdj(routeControl.getSumInvoicesTotalChargePlusAdj());
			routeControl.setTotalCodMinusAdj(routeControl.getSumInvoicesTotalCODMinusAdj());
			routeControl.setTotalCodPlusAdj(routeControl.getSumInvoicesTotalCODPlusAdj());
			routeControl.setTotalChargePayThisAmnt(routeControl.getSumInvoicesChargePayThisAmnt());
			routeControl.setTotalCodPayThisAmnt(routeControl.getSumInvoicesCODPayThisAmnt());
			routeControl.setTotalChargeUndelivered(routeControl.getSumInvoicesTotalChargeUndelivered());
			routeControl.setTotalCodUndelivered(routeControl.getSumInvoicesTotalCODUndelivered());
			routeControl.setTotalCodDelayed(routeControl.getSumInvoicesTotalCODDelayed());
			routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled());
			routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled());
			routeControl.setTotalChargeCollections(routeControl.getSumInvoicesTotalChargeCollections());
		}
	}

	/**
	 * Cached lines copy price and quantity; new ones are loaded and cached.
	 */
	protected void loadContractPOLineFromList(ContractPurchaseOrderLine contractPOLine) throws ServerArchipelException {
		int contractPOLineIndex = contractPOLineList.indexOf(contractPOLine);
		ContractPurchaseOrderLine cpoLine;
		if (contractPOLineIndex >= 0) {
			cpoLine = (ContractPurchaseOrderLine) contractPOLineList.get(contractPOLineIndex);
			contractPOLine.setPrice(cpoLine.getPrice());
			contractPOLine.setQuantity(cpoLine.getQuantity());
		} else {
			pdContractPurchaseOrderLine.loadInfo(contractPOLine);
			contractPOLineList.add(contractPOLine);
		}
	}

	/**
	 * Method that checks if a product has a phaseout. If so a delivery variation is
	 * automatically created
	 * @param deliveryVariation
	 * @throws ServerArchipelException
	 */

	protected void checkPhaseOutProductAndCreateDV(DeliveryVariations deliveryVariation) throws ServerArchipelException {
		// When a phase-out exists and three IDs are found, a copy for the new product is written.
		long phaseOutProdID = pdProductConversionCPL.getPhaseOutConversionProduct(deliveryVariation.getProduct().getID(),
			                                                                      deliveryVariation.getSizeDefinition().getID(),
			                                                                      deliveryVariation.getFinishingMethod().getID(),
			                                                                      deliveryVariation.getDistributionPoint().getID(),
			                                                                      deliveryVariation.getDeliveryDate());
		if (phaseOutProdID > 0) {
			//Product has a phaseOut
			List<Long> prodSizeFM = pdProductConversion.getPhaseOutDestinationProdSizeFM(deliveryVariation.getProduct().getID(),
	                    																	 deliveryVariation.getSizeDefinition().getID(),
			                    															 deliveryVariation.getFinishingMethod().getID(),
			                    															 phaseOutProdID
			                    															 );

			if (prodSizeFM.size() == 3) {
				//Product conversion combination found
				DeliveryVariations dvPhaseOut = deliveryVariation.makeCopy();
				dvPhaseOut.setProduct(new Product(prodSizeFM.get(0)));
				dvPhaseOut.setSizeDefinition(new SizeDefinition(prodSizeFM.get(1)));
				dvPhaseOut.setFinishingMethod(new FinishingMethod(prodSizeFM.get(2)));   
				pdDeliveryVariations.createOrStoreDV(dvPhaseOut);
			}
		}
	}
	
	//Creates, stores and processes a correction ticket for the rejected soil count items
	private void createProcessCorrectionTicketForRejects(DeliveryVariations dvSoilCount, SoilHeader soilCount, long customerID) throws ServerArchipelException {
		// Creates the note and lines, then processes the note at once.
		PackingNote pn = createCorrectionTicketForRejects(dvSoilCount, soilCount, customerID);
		ArrayList<PackingNoteLine> pnl = createCorrectionTicketLineForRejects(dvSoilCount, customerID, pn);

		pn.setAllPackingNoteLines(pnl);

		pdPackingNote.create(pn);
		deliveryService.processDeliveryNote(null, pn, session.getCurrentBusinessUnit().getPlant(), true, false);
	}

	private ArrayList<PackingNoteLine> createCorrectionTicketLineForRejects(DeliveryVariations dvSoilCount, long customerID, PackingNote pn)
																															throws ServerArchipelException {
		ArrayList<PackingNoteLine> pnl = new ArrayList<PackingNoteLine>(1);
		//Correction line for the soil count dv
		PackingNoteLine line = new PackingNoteLine();
		line.setDbFlag('I');
		line.setProduct(dvSoilCount.getProduct());
		line.setSizeDefinition(dvSoilCount.getSizeDefinition());
		line.setFinishingMethod(dvSoilCount.getFinishingMethod());
		// The delivered amount is the negated reject amount, for example 4 gives -4.
		line.setDeliveredAmount(dvSoilCount.getAmount() * -1);
		
		ArrayList<String> plpcInfo = pdProductListPerCustomer.getCustomDescriptions(dvSoilCount.getSoilCountDate(), dvSoilCount.getProduct().getID(),
																					dvSoilCount.getSizeDefinition().getID(), 
																					dvSoilCount.getFinishingMethod().getID(), customerID);
		// No descriptions leads to a retry with the size star.
		if (plpcInfo.isEmpty()) {
			//SizeStar Check
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			plpcInfo = pdProductListPerCustomer.getCustomDescriptions(dvSoilCount.getSoilCountDate(), dvSoilCount.getProduct().getID(), 
																	  sizeStarID, 
																	  dvSoilCount.getFinishingMethod().getID(), customerID);
			}

		if (!plpcInfo.isEmpty()) {
			line.setCustomCode(plpcInfo.get(0));
			line.setCustomDesc(plpcInfo.get(1)); 
		}
		
		// Only the billing method and the COG charging setting of the product list per customer are used here.
		Transaction.startCaching(CacheManager.OBJECTS);
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(pn.getDeliveryDate(),pn.getCustomer().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(), line.getFinishingMethod().getID());
		// Billing method 4 with COG setting 3 copies the delivered amount as COG quantity.
		if (plpc != null && plpc.getBillingMethod() == 4 && plpc.getChargeWashesOnlyForCOG() == 3){
			line.setDeliveredCogQty(line.getDeliveredAmount());
		}
		line.setPackingNote(pn);
		pnl.add(line);
		return pnl;
	}

	/**
	 * Note dated on the count date with status "PN"/"20", occupancy 100 and reference "REJECTION".
	 */
	private PackingNote createCorrectionTicketForRejects(DeliveryVariations dvSoilCount, SoilHeader soilCount, long customerID)
																														throws ServerArchipelException {
		//Initialise packing note for the correction ticket
		PackingNote pn = new PackingNote();
		pn.setNoteNumber(pdPackingNote.getNoteNumber(getActualBusinessUnit().getCode()));
		pn.setProductionDate(dvSoilCount.getSoilCountDate());
		pn.setDeliveryDate(dvSoilCount.getSoilCountDate());
		pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", session.getLocale())));
		
		//set the distribution point and (if not set) the department/customer
		pn.setDistributionPoint(dvSoilCount.getDistributionPoint());
		// Missing department or customer objects are created so the customer ID is available.
		if (pn.getDistributionPoint().getDepartment() == null) {pn.getDistributionPoint().setDepartment(new Department());}
		if (pn.getDistributionPoint().getDepartment().getCustomer() == null) {pn.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));}
		
		pn.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
		pn.setRemark(res.getString("msgRejection"));
		pn.setReferenceNumber("REJECTION");
		pn.setProcessBU(soilCount.getProcessBusinessUnit());
		// The internal BU is set only with a positive ID; the second entry is the invoice BU.
		ArrayList<BusinessUnit> businessUnitList = pdCustomerActivities.getInternalAndInvBUForProduct(customerID, dvSoilCount.getProduct().getID(), soilCount.getProcessBusinessUnit().getID());
		if (businessUnitList != null) {
			//the internal processing bu is only set when this bu is filled in
			BusinessUnit bu = businessUnitList.get(0);
			if (bu.getID() > 0) {
				pn.setInternalProcessingBU(bu);
			}

			pn.setInvoiceBU(businessUnitList.get(1));
		}

		pn.setTransportArticle(pdTransportArticle.getDefaultTransportArticle());
		
		long deliveryPointID = pdDistributionPoint.getDeliveryPointForDistributionPoint(dvSoilCount.getDistributionPoint().getID());
		pn.setDeliveryPoint(new DeliveryPoint(deliveryPointID));

		deliveryService.calculateRouteOnPackingNote(pn);
		pn.setSequenceNumber((byte) 1);

		pn.setOccupancy((short) 100);

		pn.setOrigin(3);
		pn.setOriginalDate(dvSoilCount.getSoilCountDate());

      pn.setEndDateForUse(dvSoilCount.getSoilCountDate());
      pn.setDayNumber(ABSDateUtils.getABSDayOfWeek(pn.getDeliveryDate()));
		return pn;
	}

	/**
	 * With hasVertexTax(), updates invoice tax statuses, sets route control tax status 4, and
	 * stores the batch ID, or sets status 6 when no logs exist.
	 */
	public void generateTaxPostingData(long routeControlID, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {
		if (hasVertexTax()) {
			//Reload routeControl
			RouteControl routeControl = new RouteControl(routeControlID);
			pdRouteControl.loadInfo(routeControl);
			pdRoute.loadInfo(routeControl.getRoute());
			
			//get the vertex transaction logs for the route control
			InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
			List<VertexTransactionLog> vertexTransactionLogList = utility.getVertexTransactionLogList(routeControl, 0, false, proxyPL);
			
			//Update the tax status on all invoices for the routecontrol, based on the invoicelines extend
			pdInvoiceHeader.updateTaxStatusForRouteControlIDBasedOnInvoiceLineExtend(routeControlID);

			pdRouteControlExtraInfo.updateColumn("ROUTECONTROLEXTRAINFO",
								 	 	 		 "ROUTECONTROL_ID",
								 	 	 		 routeControlID,
								 	 	 		 "TAXSTATUS",
								 	 	 		 4,
								 	 	 		 1);

			if (vertexTransactionLogList.isEmpty()){
				proxyPL.setErrorMessage(resSettlement.getString("msgErrorVertexTagGenerateTaxPostingData1") + routeControlID);
				//no vertex transactions: update the tax status of the invoices for the routecontrol
				pdInvoiceHeader.updateTaxStatusForRouteControlID(routeControlID, 6);
			} else {
				//store the posting batch id and update the batch status
				pdRouteControlExtraInfo.updateColumn("ROUTECONTROLEXTRAINFO",
													 "ROUTECONTROL_ID",
													 routeControlID,
													 "VERTEXPOSTINGBATCHID",
													 vertexTransactionLogList.get(0).getBatchID(),
													 1);

				pdVertexBatchControl.updateVertexBatchControlStatus(vertexTransactionLogList.get(0).getBatchID(), 1);
				proxyPL.setMessage("Created batch ID: " + vertexTransactionLogList.get(0).getBatchID());
			}
		}
	}
	
}
