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

@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements
		MethodObject {

	
	private static final String TAB = "\t";

	private static final String SP = " ";
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");	
	
	private Session session = AppServer.getCurrentSession();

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
	
	private Map<Integer, TurnoverGroup> turnoverGroupsPerLineTypes;
	
	private BusinessUnit actualBusinessUnit = null;

	protected ArrayList contractPOLineList = new ArrayList();
	
	protected static String lastLogMask = "";
	
	//SettingValues
	private boolean settingSettlementActive;

	private boolean useRouteCheckInScreen;

	private boolean isUseTurnoverGroup;

	private boolean isTaxDefinitionUS;

	private boolean hasVariableServices;

	private boolean hasContractPO;
	
	private int automaticSoilCountProcessing;
	  	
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
		
		turnoverGroupsPerLineTypes = Main.getBean(InvoiceUtilityBean.class).retrieveTurnoverGroupPerInvoiceLineType();

		automaticSoilCountProcessing = AppServer.getInstance()
				.getIntSettingValue(getActualBusinessUnit().getPlant(), "AUTOMATICSOILPROCESSING");
	}
	
  	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public String completeSoilTicketsForOneRouteControl(ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl routeControl, boolean setNotExitForNotVistingDate, boolean checkSettlementStatus, boolean autoCompleteSoilPrevRoute)	throws ServerArchipelException {

		String retMessage = "";
		String errorMessage = "";
	
		try {
			long routeControlID = routeControl.getID();
			// errorMessage is reassigned before each step so the generic catch below reports which
			// step failed; keep it updated when adding steps.
			errorMessage = res.getString("msgCompleteSoilTicket_1") + "* ";
			// Locks the route control row and then its soil tickets and lines before reading
			// state, so the loadInfo and the unprocessed-ticket query below see data no other
			// session can change until this transaction commits.
			pdRouteControl.lockRouteControl(routeControlID);
			pdSoilTicket.lockSoilTicketsAndLines(routeControlID);			
	        pdRouteControl.loadInfo(routeControl);
	        // Returns the route control ID as a string, before any lock-free work, when automatic
	        // soil count processing is setting 1, the caller asked for a status check and
	        // settlement status is not 3. The row locks taken above stay with this REQUIRES_NEW
	        // transaction.
	        if (automaticSoilCountProcessing == 1 && checkSettlementStatus && routeControl.getSettlementstatus() != 3) 
	        	return String.valueOf(routeControl.getID());
	        pdRoute.loadInfo(routeControl.getRoute());
	        if (routeControl.getRoute().getDriver() != null) 
	        	pdEmployee.loadInfo(routeControl.getRoute().getDriver());
	        
			proxyPL.setMessage(res.getString("msgCompleteSoilTicket_2")
					+ " " + routeControl.getRoute().getRouteNumber() + "/"
					+ routeControl.getDrivingDate());

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("routeControl", 1, Long
					.valueOf(routeControlID), 9);
			sc.addCondition("processed", 1, "N", 9);
			errorMessage = res.getString("msgCompleteSoilTicket_3") + " " + routeControl.getDrivingDate();
			ArrayList<SoilTicket> soilTickets = pdSoilTicket.getCollection(sc);
			errorMessage = TAB + res.getString("msgCompleteSoilTicket_5") + " ";
			completeSoilTickets(proxyPL, soilTickets, routeControl, setNotExitForNotVistingDate);

			// Soil count status becomes 3 only after all tickets were walked; failures on single
			// lines are reported through proxyPL and do not stop this.
			routeControl.setSoilcountstatus(3);
			errorMessage = TAB + TAB + res.getString("msgCompleteSoilTicket_7") + " ";
			pdRouteControl.store(routeControl);			
			
			int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
	        // Route control creation settings 3 and 4 create the next route control here, except
	        // when called for auto-completing a previous route. A unique-constraint failure means
	        // it already exists and is reported as an error message without failing the soil
	        // completion.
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
			throw pce;
		} catch (NoDataFoundException e) {
			retMessage = e.getOriginalMessage();
			if (retMessage != null) {
				// Strips the Oracle no-data-found code so only the readable text is returned to
				// the caller.
				retMessage = retMessage.replace("ORA-01403:", "");
			}
		} catch (Exception e) {			
			ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
			proxyPL.setErrorMessage(errorMessage + " " + e.getMessage());
			retMessage = e.getMessage();
		}
		// Empty string on success, otherwise the error text; callers can tell the outcomes apart
		// by emptiness. The early return above yields the route control ID instead.
		return retMessage;
	}  	
  	
	/*
	 * Complete Soil tickets
	 */
	public void completeSoilTickets(
			ProxyCallbackProgressListener proxyPL,  ArrayList<SoilTicket> soilTickets,  RouteControl routeControl, boolean setNotExitForNotVistingDate)
			throws ServerArchipelException {

		// Settings are read once per call, before the empty check, so each call sees current plant
		// settings.
		boolean recordOnSiteInventory = AppServer.getInstance()
				.getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");

		int ssDelVarDateDetermination = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "DELVARDATEDETERMINATION");
		long sizeStarID = pdSizeDefinition.getSizeStarID();

		// Null or empty ticket lists leave no trace: no progress bar, no stores.
		if (soilTickets == null || soilTickets.isEmpty())
			return;
		if (proxyPL != null) proxyPL.setNoOfSubunitsBar(soilTickets.size());
		Iterator<SoilTicket> ith = soilTickets.iterator();
		while (ith.hasNext()) {
			if (proxyPL != null) proxyPL.incrementSubUnitsBar();
			SoilTicket soilTicket = ith.next();
			if (proxyPL != null) proxyPL.setMessage(TAB + res.getString("msgCompleteSoilTicket_4") + " " + soilTicket.getSoilTicketNumber());
			// The null check comes after the progress message, which already dereferences the
			// ticket, so a null entry would fail before reaching here.
			if (soilTicket == null)
				continue;
			
			long customerID = soilTicket.getCustomer().getID();
			// Soil history and on-site inventory are booked against the last distribution point of
			// the customer's last department, not a point taken from the ticket.
			long dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);

			soilTicket.setAllSoilTicketsLines(pdSoilTicketLine.loadAll(soilTicket.getID()));
			
			List<SoilTicketLine> soilTicketLines = soilTicket.getAllSoilTicketsLines();
			if (soilTicketLines != null && !soilTicketLines.isEmpty()) {
			
			Iterator<SoilTicketLine> itl = soilTicketLines.iterator();
			while (itl.hasNext()) {
				
				SoilTicketLine soilTicketLine = (SoilTicketLine) itl.next();
				
				// -999 in the light frame, keypad and converted counts means no count entered and
				// adds 0. Abused and loss counts have no such marker and are always added.
				// Example: light frame 10, keypad -999, converted 2, abused 1, loss 1 gives
				// qtySoil 14.
				int qtySoil = (soilTicketLine.getCountLightFrame() == -999 ? 0 : soilTicketLine.getCountLightFrame()); 
				qtySoil += (soilTicketLine.getCountKeyPad() == -999 ? 0 : soilTicketLine.getCountKeyPad());
				qtySoil += (soilTicketLine.getCountConverted() == -999 ? 0 : soilTicketLine.getCountConverted());
				qtySoil += soilTicketLine.getCountAbused(); 
				qtySoil += soilTicketLine.getCountLoss();

				int qtyAbused = soilTicketLine.getCountAbused();
				
                int qtyLoss = soilTicketLine.getCountLoss();
                
				// A failing history write is reported and the line still goes on to the quantity
				// and inventory steps below.
				try {
					this.writeUpdateSoilHistory(soilTicket, soilTicketLine,	customerID, dipID, qtySoil, qtyAbused, 0, 0, qtyLoss);	
				} catch(Exception e) {
					ExceptionHandlerServer.handle(e);
					if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + res.getString("msgCompleteSoilTicket_6") + " " + soilTicketLine.getProduct().getCode() + "/" +

					soilTicketLine.getSizeDefinition().getCode() + "/" +
					
					soilTicketLine.getFinishingMethod().getCode() + " " + e.getMessage());					
				}
				
				if (!soilTicketLine.isUnrelatedLoan()) {
		
					// A result above -1 means an inactive product-list-per-customer entry matched
					// by customer, product, size, finishing method and count date; only then are
					// returns added there.
					long plpcID = pdProductListPerCustomer.getMostRecentInactivePLPC(soilTicket.getCustomer().getID(), soilTicketLine.getProduct().getID(), soilTicketLine.getSizeDefinition().getID(), soilTicketLine.getFinishingMethod().getID(), soilTicket.getCountDate());
								
					// PLPC still exists, qty is incremented
					if (plpcID > -1) {
						// Only the good returns are added: with the example above, 14 - 1 - 1 =
						// 12.
						pdProductListPerCustomer.increaseQuantityReturnedWith(plpcID, ((qtySoil - qtyAbused) - qtyLoss));
					}
					else {

						try {
	
							// Without a matching entry the count is written as a delivery
							// variation against the route and driving date; -1L is passed for the
							// last ID argument.
							writeDeliveryVariationsSoilCount(soilTicket, soilTicketLine, routeControl.getRoute().getID(), sizeStarID, qtySoil, qtyAbused,
									routeControl.getDrivingDate(), false, false, qtyLoss, ssDelVarDateDetermination, -1L, setNotExitForNotVistingDate);
						
						} catch (Exception e) { 
							ExceptionHandlerServer.handle(e);
							if (proxyPL != null) proxyPL.setErrorMessage(e.getMessage());
						}
					
					}
				
				}
				
				if (soilTicketLine.isUnrelatedLoan()) {

					InvoiceHeader ih = pdInvoiceHeader.getInvoiceHeaderByNumber(soilTicket.getInvoiceNumber());
					String referenceNumber = (ih != null ? ih.getSplitUpDesc() : null);
					
					try {

						// Unrelated loans get qtySoil plus abused again, so abused items are
						// counted twice; with the example, 14 + 1 = 15. A positive return value
						// raises a warning for this product, size and finishing method.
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

			// The ticket is marked processed even when some of its lines failed, so the
			// unprocessed-ticket query will not pick it up again.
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
		// Wraps a single ID in a one-element list so the list overload does all the work.
		ArrayList<RouteControl> routeControlList = new ArrayList<RouteControl>(1);
		routeControlList.add(new RouteControl(routeControlID));
		return completeSettlement(proxyPL, routeControlList);
	}

	public boolean completeSettlementForOneInvoice(InvoiceHeader ih, ProxyCallbackProgressListenerWithLogger proxyPL) throws Exception {
		return completeSetlementForOneInvoice(ih, proxyPL, null);
	}
	
}
