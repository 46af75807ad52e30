package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.billing.IPDVertexBatchControl;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Facade class for all activities related to the settlement process as well as the activities related to the soil count
 */
@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

	ABSResourceBundle res                 = ABSResourceBundle.getBundle("ServerMessages_Res");
	ABSResourceBundle resSettlement       = ABSResourceBundle.getBundle("CompleteSettlement_Res");

	private Session session = AppServer.getCurrentSession();

	protected ArrayList                      contractPOLineList = new ArrayList();
	

	/**
	 * Updates RouteControl with all total charges and total cod for all dp's invoices on that route control.
	 */
	public void updateRouteControlTotals(RouteControl routeControl) {
		// A null route control is ignored without error.
		if (routeControl != null) {
			// Each total is recomputed from the sums over the invoices, except the pre-billed
			// totals, which are written back with their own current values.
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

	protected void loadContractPOLineFromList(ContractPurchaseOrderLine contractPOLine) throws ServerArchipelException {
		// indexOf relies on the equals of ContractPurchaseOrderLine, so a line equal to a cached
		// one takes its price and quantity without a second load.
		int contractPOLineIndex = contractPOLineList.indexOf(contractPOLine);
		ContractPurchaseOrderLine cpoLine;
		if (contractPOLineIndex >= 0) {
			cpoLine = (ContractPurchaseOrderLine) contractPOLineList.get(contractPOLineIndex);
			contractPOLine.setPrice(cpoLine.getPrice());
			contractPOLine.setQuantity(cpoLine.getQuantity());
		} else {
			// On a cache miss the line is loaded and then itself cached, so later equal lines
			// reuse these values for the lifetime of this prototype instance.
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
		// A result above zero is the phase-out product ID; zero or less means no phase-out applies
		// on the delivery date of the variation.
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

			// The lookup returns product, size definition and finishing method in that order, so
			// any other size means no complete conversion target and no phase-out variation is
			// created.
			if (prodSizeFM.size() == 3) {
				//Product conversion combination found
				DeliveryVariations dvPhaseOut = (DeliveryVariations) deliveryVariation.makeCopy();
				dvPhaseOut.setProduct(new Product(prodSizeFM.get(0)));
				dvPhaseOut.setSizeDefinition(new SizeDefinition(prodSizeFM.get(1)));
				dvPhaseOut.setFinishingMethod(new FinishingMethod(prodSizeFM.get(2)));   
				pdDeliveryVariations.createOrStoreDV(dvPhaseOut);
			}
		}
	}
	
	//Creates, stores and processes a correction ticket for the rejected soil count items
	private void createProcessCorrectionTicketForRejects(DeliveryVariations dvSoilCount, SoilHeader soilCount, long customerID) throws ServerArchipelException {
		PackingNote pn = createCorrectionTicketForRejects(dvSoilCount, soilCount, customerID);
		ArrayList<PackingNoteLine> pnl = createCorrectionTicketLineForRejects(dvSoilCount, customerID, pn);

		// Lines must be attached before create so the packing note and its lines are stored
		// together and then processed as one delivery note.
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
		// The delivered amount is negated so the correction ticket reverses the rejected soil
		// count quantity, e.g. an amount of 12 becomes -12.
		line.setDeliveredAmount(dvSoilCount.getAmount() * -1);
		
		ArrayList<String> plpcInfo = pdProductListPerCustomer.getCustomDescriptions(dvSoilCount.getSoilCountDate(), dvSoilCount.getProduct().getID(),
																					dvSoilCount.getSizeDefinition().getID(), 
																					dvSoilCount.getFinishingMethod().getID(), customerID);
		// When no custom description exists for the exact size, the lookup is repeated with the
		// size star ID as a catch-all size.
		if (plpcInfo.isEmpty()) {
			//SizeStar Check
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			plpcInfo = pdProductListPerCustomer.getCustomDescriptions(dvSoilCount.getSoilCountDate(), dvSoilCount.getProduct().getID(), 
																	  sizeStarID, 
																	  dvSoilCount.getFinishingMethod().getID(), customerID);
			}

		// Index 0 is taken as the custom code and index 1 as the custom description, so a
		// non-empty result is expected to hold both.
		if (!plpcInfo.isEmpty()) {
			line.setCustomCode(plpcInfo.get(0));
			line.setCustomDesc(plpcInfo.get(1)); 
		}
		
		// Only the billing method and the COG charging setting of the product list per customer are used here.
		Transaction.startCaching(CacheManager.OBJECTS);
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(pn.getDeliveryDate(),pn.getCustomer().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(), line.getFinishingMethod().getID());
		// The COG quantity mirrors the delivered amount only for billing method 4 combined with
		// COG charging setting 3; any other combination leaves it unset.
		if (plpc != null && plpc.getBillingMethod() == 4 && plpc.getChargeWashesOnlyForCOG() == 3){
			line.setDeliveredCogQty(line.getDeliveredAmount());
		}
		line.setPackingNote(pn);
		pnl.add(line);
		return pnl;
	}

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
		// Department and customer are filled in on the shared distribution point object only when
		// missing, so existing values are never overwritten.
		if (pn.getDistributionPoint().getDepartment() == null) {pn.getDistributionPoint().setDepartment(new Department());}
		if (pn.getDistributionPoint().getDepartment().getCustomer() == null) {pn.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));}
		
		pn.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
		pn.setRemark(res.getString("msgRejection"));
		pn.setReferenceNumber("REJECTION");
		pn.setProcessBU(soilCount.getProcessBusinessUnit());
		ArrayList<BusinessUnit> businessUnitList = pdCustomerActivities.getInternalAndInvBUForProduct(customerID, dvSoilCount.getProduct().getID(), soilCount.getProcessBusinessUnit().getID());
		// The list is read as internal processing business unit at index 0 and invoice business
		// unit at index 1; with a null list neither is set.
		if (businessUnitList != null) {
			//the internal processing bu is only set when this bu is filled in
			BusinessUnit bu = businessUnitList.get(0);
			// An ID of zero or less means no internal processing business unit is filled in, while
			// the invoice business unit is set regardless.
			if (bu.getID() > 0) {
				pn.setInternalProcessingBU(bu);
			}

			pn.setInvoiceBU(businessUnitList.get(1));
		}

		pn.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
		
		long deliveryPointID = pdDistributionPoint.getDeliveryPointForDistributionPoint(dvSoilCount.getDistributionPoint().getID());
		pn.setDeliveryPoint(new DeliveryPoint(deliveryPointID));

		// The route is calculated after the delivery point is set, because it is derived from the
		// packing note as built so far.
		deliveryService.calculateRouteOnPackingNote(pn);
		pn.setSequenceNumber((byte) 1);

		pn.setOccupancy((short) 100);

		pn.setOrigin(3);
		pn.setOriginalDate(dvSoilCount.getSoilCountDate());

      pn.setEndDateForUse(dvSoilCount.getSoilCountDate());
      // The day number is derived from the delivery date, which equals the soil count date set
      // above.
      pn.setDayNumber(ABSDateUtils.getABSDayOfWeek(pn.getDeliveryDate()));
		return pn;
	}

	private DeliveryService deliveryService;

	private IPDRouteControl pdRouteControl;

	private IPDRoute pdRoute;

	private IPDInvoiceHeader pdInvoiceHeader;

	private IPDDistributionPoint pdDistributionPoint;

	private IPDDeliveryVariations pdDeliveryVariations;

	private IPDSizeDefinition pdSizeDefinition;

	private IPDPackingNote pdPackingNote;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDTransportArticle pdTransportArticle;

	private IPDCustomerActivities pdCustomerActivities;

	private IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
	
	private IPDProductConversionCPL pdProductConversionCPL;
	
	private IPDProductConversion pdProductConversion;

	private IPDVertexBatchControl pdVertexBatchControl;

	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;

	public void generateTaxPostingData(long routeControlID, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {
		// Tax posting data is only generated when Vertex tax is active; otherwise the call does
		// nothing.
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

			// An empty log list is reported as an error and all invoices of the route control get
			// tax status 6 instead of a posting batch.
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
