package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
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
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.contract.IPDEDI_O_Invoice;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each use its own instance, so the per-run fields below are not shared
 * between callers.
 */
@Service
@Scope(value = "prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");

	/**
	 * The session is captured once, when the instance is created; it is used later for the locale,
	 * the user ID on cash applications and the plant used to look up the loss flag.
	 */
	private Session session = AppServer.getCurrentSession();
	

	private IPDRouteControl pdRouteControl;
	private IPDRoute pdRoute;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDARTransaction pdARTransaction;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDSoilTicket pdSoilTicket;
	private IPDReasonCode pdReasonCode;
	private IPDRemitBatch pdRemitBatch;
	private IPDTaxGroup pdTaxGroup;
	private IPDProductListPerDistributionPoint pdPLPDP;
	private IPDPackingNote pdPackingNote;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDNonUniqueItem pdNonUniqueItem;
	private IPDCurrency pdCurrency;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDWearerInventory pdWearerInventory;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDCashApplication pdCashApplication;
	private IPDRouteTransaction pdRouteTransaction;
	private IPDCustomerExtraInfo pdCustomerExtraInfo;
	
	private boolean settingSettlementActive;
	private boolean useRouteCheckInScreen;
	private boolean isUseTurnoverGroup;
	private boolean isTaxDefinitionUS;	
	
	/**
	 * Settles one invoice and returns a two-element list: element 0 is a Boolean saying whether
	 * the invoice was settled, element 1 is the remit batch. The batch may have been created here,
	 * so the caller should keep it and pass it to the next invoice so payments collect in one
	 * batch.
	 */
	private List<Object> completeSetlementForOneInvoice(InvoiceHeader invoice, ProxyCallbackProgressListenerWithLogger proxyPL,
			RouteControl routeControl, BusinessUnit theOnlyBU, RemitBatch remitbatch, TurnoverGroup turnoverGroupsPerSubtypesRepair[],HashMap turnoverGroupsPerSubtypesEmblem,
			TurnoverGroup[] turnoverGroups, TurnoverGroupForInvoiceLineProcessing _turnoverGroupForInvoiceLineProcessing,ArrayList<InvoiceLineType> invoiceLineTypes) throws Exception {

		ARTransaction arTrans = new ARTransaction();
		ARTransactionShadow arTransShadow = new ARTransactionShadow();
		// With this setting off, an invoice whose pay amount is zero produces no debit AR
		// transaction.
		boolean settingARTransForZeroInvoice = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit()
				.getPlant(), "ARTRANSFORZEROINVOICE");

		boolean invoiceNotSettled = false;

		List invoiceLinesAdj = null;

		proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_3") + " "
				+ invoice.getInvoiceNumber());

		ReasonCode reasonCode = null;
		boolean generateARTransaction = true;

		List wiLinesForRagInBatchOrMakeCOG = new ArrayList();
		List wiLinesForMakeCOGGracePeriod = new ArrayList();
		boolean moveInvoice = false;
		List<TaxGroup> taxGroups = null;
		TaxAuthoritiesDTO taxAuthoritiesUS = null;

		// Loss dates are pushed back by this many weeks. For example, a value of 2 with an invoice
		// date of the 20th gives a loss date of the 6th (2 × 7 = 14 days earlier).
		int weeksWarnLossCharge = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
				"WEEKSWARNLOSSCHARGE");
		// The value 0 leaves lost items alone, 1 rags them in batch, and 2 turns them into cost of
		// goods. Any other positive value still collects items into the lists below, but neither
		// action is taken on them.
		int processLossInSettlement = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
				"PROCESSLOSSINSETTLEMENT");
		int weeksLossGracePeriod = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
				"WEEKSLOSSGRACEPERIOD");
		// When this setting is 1 and a route control is given, the AR transaction takes the
		// route's driving date; otherwise it takes the invoice date.
		int fillARTransactionDateSysSetting = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
				"FILLARTRANSDATESETTLEMENT");		
		InvoiceUtilityBean invoiceUtilityBean=Main.getBean(InvoiceUtilityBean.class);
		invoiceUtilityBean.setInvoiceLineTypes(invoiceLineTypes);
		invoiceUtilityBean.retrieveTurnoverGroupPerInvoiceLineType();

		long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3",
				session.getLocale());

		long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2",
				session.getLocale());

		Status statusCancelledInvoice = new Status(statusCancelledInvoiceID);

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

		ReasonCode reasonCodeProcessLostItems = getProcessLossItemsReasonCode(); 

		RagReason ragReasonProcessLostItems = getRagReasonCodeForProcessLostItems(); 

		// All reason codes are read once here, so that the per-line lookups below do not go back
		// to the database.
		ArrayList allReasonCodes = pdReasonCode.getCollection(null);

		List<Object> result = new ArrayList<Object>();
		
		long arTypeD1ID=Main.getBean(SettlementUtilityBean.class).getArType1();
		long arTypeC5ID=Main.getBean(SettlementUtilityBean.class).getArType5();

		pdInvoiceHeader.loadInfo(invoice);
		pdInvoiceHeader.getInvoiceExtraInfo(invoice);
		// Invoices that are already settled get no second debit transaction, but they still go
		// through the rest of the flow.
		if ((invoice.getPayThisAmount() == 0 && !settingARTransForZeroInvoice)
				|| invoice.getStatus().getID() == statusSettledInvoiceID) {
			generateARTransaction = false;
		}
		if (invoice.getAdjustmentReason() != null) {
			reasonCode = getReasonCode(allReasonCodes, invoice.getAdjustmentReason().getID()); 
			if (reasonCode != null) {
				// cancel codes 3 and 4 move the invoice to another route
				if (reasonCode.getCancelInvoice() == 3
						|| reasonCode.getCancelInvoice() == 4) {
					moveInvoice = true;
				}
				// Cancel codes 1 and 2 cancel the invoice, so no debit transaction is created for
				// it.
				if (reasonCode.getCancelInvoice() == 1
						|| reasonCode.getCancelInvoice() == 2) {
					generateARTransaction = false;
				}
			}
		}
		// The name is read before loading customer info, because loadCustomerInfoForInvoice may
		// replace it; the earlier name is then kept as the legal name.
		String customerName = invoice.getCustomer().getName();
		pdCustomer.loadCustomerInfoForInvoice(invoice.getCustomer());
		invoice.getCustomer().setLegalName(customerName);
		if (invoice.getCustomer().getDebtor().getCustomerBillingInfo() != null) {
			pdCustomerBillingInfo.loadInfo(invoice.getCustomer().getDebtor().getCustomerBillingInfo());
			if (invoice.getCustomer().getDebtor().getCustomerBillingInfo().getPayByCustomer() != null) {
				invoice.setPayByCustomer(invoice.getCustomer().getDebtor().getCustomerBillingInfo().getPayByCustomer());
				invoice.setSendInvoiceBy(invoice.getCustomer().getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
			}
		}
		
		// This stays at -1 when no special-order packing note (origin 5) exists; any lookup
		// failure is swallowed and treated the same way.
		long packingNoteIDForSpecialOrder = -1;
		try {
			packingNoteIDForSpecialOrder = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoice.getID(),
					5);
		} catch (Exception e) {
		}
		// An invoice with an adjustment reason only moves, cancels or clears its reason here. It
		// skips line processing and AR creation and is not marked as settled.
		if (invoice.getAdjustmentReason() != null) {
			if (moveInvoice) {
				// Code 3 moves the invoice to the route found for the same driving date and route
				// number; if no such route exists, settlement stops.
				if (reasonCode.getCancelInvoice() == 3) {
					pdBusinessUnit.loadInfo(invoice.getInvoiceBusinessUnit());
					RouteControl newRouteControl = pdRouteControl.getRouteForMoveInvoice(invoice.getInvoiceBusinessUnit().getPlant()
							.getID(), invoice.getRouteControl().getDrivingDate(), invoice.getRouteStop().getRoute()
							.getRouteNumber());
					if (newRouteControl == null) {
						throw new ServerArchipelException(resSettlement.getString("msgCompleteSettlement_31"), "");
					}
					Stop stop = determineStop(invoice, newRouteControl);
					updateSoilTicketAndInvoice(invoice, newRouteControl, stop);
					updatePackingNoteSpecialOrder(proxyPL, packingNoteIDForSpecialOrder, newRouteControl, stop);
				} else if (reasonCode.getCancelInvoice() == 4) {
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
				// The invoice is detached from its route and its soil ticket is disconnected
				// before any reason-specific handling.
				invoice.setRouteControl(null);
				pdSoilTicket.disconnectSoilTicketFromRouteControl(invoice.getInvoiceNumber(), invoice.getCustomer().getID());
				// Cancel code 0 only clears the reason and puts the pre-billed amount back as the
				// amount to pay.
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
			// Tax data is needed only when turnover groups are used without Vertex. With US tax
			// definitions it comes from tax authorities; otherwise a missing tax group for the
			// customer's country stops settlement.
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
			pdCurrency.loadInfo(invoice.getCurrency());
			getFirstDistributionPointAndLoadInfo(dip,
					pdDepartment.getFirstDepartmentOfCustomer(invoice.getCustomer().getID()));
			boolean exportToPDF = invoice.getCustomer().getDebtor().getCustomerBillingInfo() != null
					&& (invoice.getCustomer().getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByEmail() || invoice
							.getCustomer().getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByFax());
			if (exportToPDF && invoice.getPayThisAmount() != 0) {
				invoice.setEmailStatus(3);
			}
			// For customers not charged for loss, possible-loss lines are only marked as charged.
			// With loss processing on, items whose max inventory is negative are handled at once,
			// and all others are queued for the batch step after the invoice is stored.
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

			// Merchandise buyout requires a rag reason; without one, settlement fails before any
			// items are ragged.
			if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
					&& pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(invoice.getCustomer().getID())) {
				if (ragReasonProcessLostItems == null) {
					throw new Exception(resSettlement.getString("msgCompleteSettlement_30"));
				}
				pdUniqueItem.ragInBatchForMBYO(reasonCodeProcessLostItems, ragReasonProcessLostItems, invoice.getID());
				pdNonUniqueItem.ragInBatchForMBYO(reasonCodeProcessLostItems, ragReasonProcessLostItems, invoice.getID());
			}

			ArrayList<InvoiceLine> invoiceLines = getInvoiceLines(invoice);
			if (invoiceLines != null && !invoiceLines.isEmpty()) {  
				
				if(isUseTurnoverGroup && !hasVertexTax())  {					
					updateTurnoverGroupForInvoiceLines(proxyPL, turnoverGroupsPerSubtypesRepair,turnoverGroupsPerSubtypesEmblem,
							turnoverGroups, taxGroups, taxAuthoritiesUS, _turnoverGroupForInvoiceLineProcessing,invoiceLines);
				}
				
				// The pay amount is rebuilt from the lines and replaces the stored value, but only
				// when the invoice has lines.
				double invoicePayThisAmount = 0.0;

				Iterator<InvoiceLine> itl = invoiceLines.iterator();
				while (itl.hasNext()) {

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

							ArrayList al = pdInvoiceLine.processLossInvoiceLine(invoice.getCustomer().getID(),
									invoiceline.getProduct().getID(), invoiceline.getSizeDefinition().getID(),
									invoiceline.getFinishingMethod().getID(),
									(invoiceline.getWearerEmployment() != null) ? invoiceline.getWearerEmployment()
											.getID() : 0, invoice.getInvoiceDate(), (invoiceline.getBilledQty() + invoiceline
											.getAdjustmentBilledQty()), invoiceline.getInvoiceLineSubType(),
									invoiceline.getRelatedProduct(), referenceNumber, processLossInSettlement,
									weeksLossGracePeriod != 0, invoice.getInvoiceType() == 2,
									invoiceline.getID(), invoice.getCreditedInvoiceHeader());

							// Subtypes 36 and 39 rag or make COG right away and adjust quantities
							// to be returned. Other subtypes are queued: into the grace-period
							// list when a grace period is set, otherwise into the batch list.
							if (al != null && !al.isEmpty()) {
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
						// for a correction delivery note. Lines missing a product, size or
						// finishing method are reported and left out.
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

						// Slot 0 holds the line's own adjustment when there is one, dated one week
						// after the invoice; the remaining slots hold the line's adjustment
						// records in order. For example, a line reason plus 2 records gives 3
						// entries.
						int sizevector = invoiceline.getAdjustmentReason() != null ? 1 : 0;

						sizevector += invoiceLineAdj != null ? invoiceLineAdj.size() : 0;

						long[] adjID = new long[sizevector];

						int[] qty = new int[sizevector];

						Date[] dtStart = new Date[sizevector];

						Date[] dtEnd = new Date[sizevector];

						int startIndex = 0;

						invoicePayThisAmount += invoiceline.isExtend() ? invoiceline.getAmount() : 0;

						if (invoiceline.getAdjustmentReason() != null) {
							adjID[startIndex] = invoiceline.getAdjustmentReason().getID();
							qty[startIndex] = (int) invoiceline.getAdjustmentBilledQty();
							dtStart[startIndex] = ABSDateUtils.getDatePlusDays(invoice.getInvoiceDate(), 7);
							dtEnd[startIndex] = ABSDateUtils.getDatePlusDays(invoice.getInvoiceDate(), 7);

							// This adds the adjustment amount minus the base amount that was
							// already added, so the line contributes its adjustment amount in
							// place of its base amount.
							invoicePayThisAmount += invoiceline.isExtend() ? invoiceline.getAdjustmentAmount()
									- invoiceline.getAmount() : 0;

							startIndex++;
						}

						for (int i = startIndex; i < sizevector; i++) {

							adjID[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex)).getReasonCode()
									.getID();
							qty[i] = (int) ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex)).getQuantity();
							dtStart[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex)).getStartDate();
							dtEnd[i] = ((InvoiceLineAdjust) invoiceLineAdj.get(i - startIndex)).getEndDate();
						}

						Product product = new Product();

						SizeDefinition size = new SizeDefinition();

						FinishingMethod finMethod = new FinishingMethod();

						ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();

						RentalQuantityAdjustment rentQty = null;
						DeliveryVariations delVar = null;
						// Rental-quantity and delivery-variation objects exist only when the route
						// check-in screen is not used; every later use of them is guarded by that
						// same setting.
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
							// Type-1 lines with related product 1 or 2 do not need a product-list
							// entry. Any other line with no entry at this distribution point is
							// reported, and the rest of its processing is skipped.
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
									// Moving on here also skips the contract PO check for this
									// line.
									continue;
								}
							}
						}

						if (!skip) {
							for (int i = 0; i < sizevector; i++) {

								reasonCode = getReasonCode(allReasonCodes, adjID[i]); 

								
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
									// Inventory triggers act only on merchandise type 1, except
									// trigger 10, which also covers type 3.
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
									// Trigger 3 records the start-date variation (unless it is a
									// special order), then adds an opposite variation on the end
									// date, so the adjustment applies only to that period.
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

					if (AppServer.getInstance().hasModule(ABSModules.CONTRACTPO)
							&& line.isExtend()
							&& line.getInvoiceLineType().isIncludePOCheck()) {
						
						String iltDescription = "";
						if (invoiceLineTypes != null && invoiceLineTypes.indexOf(line.getInvoiceLineType()) > -1) {
							iltDescription = invoiceLineTypes.get(invoiceLineTypes.indexOf(line.getInvoiceLineType())).getFactoryDescription();
						}
						
						// A failed PO check does not stop the loop, so every line is still checked
						// and reported.
						invoiceNotSettled = contractPOChecks(invoice, proxyPL, invoiceNotSettled, skip, line, iltDescription);
					}
				}

				invoice.setPayThisAmount(invoicePayThisAmount);
			}

			// An unsettled invoice is returned before any AR transaction is written or the header
			// is stored.
			if (invoiceNotSettled) {
				result.add(false);
				result.add(remitbatch);
				return result; 
			}

			// An AR step runs even without a debit transaction when cash was collected, so the
			// payment can still be recorded.
			if (generateARTransaction || invoice.getCashCollected() != 0) {

				String companyName = AppServer.getInstance().getCompanyShortName();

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

				// The processing unit comes from the single business unit if one was passed in;
				// otherwise it is looked up, and it falls back to the actual business unit when
				// the lookup returns nothing.
				BusinessUnit processingBusinessUnit = theOnlyBU != null ? theOnlyBU : pdInvoiceHeader
						.getProcessBUForARTransaction(invoice.getID(), true, invoice.getCustomer().getDefaultBU()
								.getID());
				if (processingBusinessUnit == null) {
					processingBusinessUnit = getActualBusinessUnit();
				}

				ARTransactionType arType = new ARTransactionType();

				boolean hasBlueMartiniModule = AppServer.getInstance().hasModuleForPlant(getActualBusinessUnit().getPlant().getCode(), ABSModules.BLUEMARTINI);

				if (generateARTransaction) {

					if (invoice.getRealCollectionType() == 1) {
						arTrans.setPaymenttype(0);

						if (invoice.getCheckNumber() == null) {
							arTrans.setRemitIdentification("Settlement");
						} else {
							arTrans.setRemitIdentification(invoice.getCheckNumber());
						}
						if (hasBlueMartiniModule && route.getRouteNumber() == 1000L && invoice.getFormLayoutCode().equals("BM")) {
							arTrans.setRemark(invoice.getAcceptGiroReference());
						} else {
							arTrans.setRemark("Payment by route");
						}
					} else {
						arTrans.setPaymenttype(1);
					}

					arTrans.setDebitCredit("D");

					arType.setID(arTypeD1ID); 

					arTrans.setARTransactionType(arType);
					arTrans.setAmount(invoice.getPayThisAmount());
					arTrans.setTotalAppliedAmount(0.0);
					// A zero-amount debit is created already closed.
					arTrans.setIsOpen_YN(invoice.getPayThisAmount() != 0);

					List<ARTransactionDetail> arDetails = null;
					// With Vertex tax, AR details are built only for credit invoices; the balance
					// check further down runs only without Vertex.
					if(!hasVertexTax() || invoice.getCreditedInvoiceHeader() != null) {
						arDetails = createARDetails(invoice.getID(), invoiceLines, (BusinessUnit) arTrans.getBusinessUnit(), false); 						
					}
									
					arTrans.setAllARTransactionDetails(arDetails);
					
					arTrans.setProcessBusinessUnitID(processingBusinessUnit);
					
					arTransID = createArTransactionWithExtraLog(arTrans, invoice);					
					
					if(!hasVertexTax()) {						
						checkARDetailsBalance(proxyPL, arTransID, invoice);
					}
					
					// This ID stays 0 when no debit was made, which blocks the cash applications
					// below.
					arTransIDForInvoiceD1 = arTransID;
					
					processApplyOpenPaymentToInvoice(proxyPL, invoice, arTransID);
					
				}

				boolean hasModuleUnfCustom = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
			
				
				// Payment transactions for this company code are handled by a separate bean, and
				// the cash-collected branch below is bypassed for it.
				if(CustomerCode.CUS.getCode().equalsIgnoreCase(companyName)){
					
					ProcessPaymentTransForArTransShadow processPaymentTransForArTransShadow=Main.getBean(ProcessPaymentTransForArTransShadow.class);
					
					processPaymentTransForArTransShadow.createPaymentTransForArTransShadow(hasBlueMartiniModule, arTransIDForInvoiceD1, billToCustomer, delToCustomer,arType, arTypeC5ID, routeControl, arTransShadow, invoice);
				
				} else if (invoice.getCashCollected() != 0) {					
					if (hasModuleUnfCustom && routeControl != null) {
						
						// With the custom module, a payment already recorded for the route control
						// and customer (type 752) is reused instead of creating a new one.
						ARTransaction arTransPayment = pdARTransaction
								.getPaymentARTransactionfromRouteTransaction(752, routeControl.getID(), delToCustomer.getID());
						if (arTransPayment == null) {
							createPaymentArTransaction(hasBlueMartiniModule, arType, arTypeC5ID, routeControl, arTrans, invoice);
						} else {
							arTrans = arTransPayment;
						}
					} else {
						createPaymentArTransaction(hasBlueMartiniModule, arType, arTypeC5ID, routeControl, arTrans, invoice);
					}

					// Collection type 2 without the custom module places the payment in a remit
					// batch and leaves it open.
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
							if (invoice.getPayThisAmount() != 0 && arTransIDForInvoiceD1 > 0) {

								createCashApplicationAndReloadArTransactionForPaymentAfterTriggers(arTransIDForInvoiceD1, arTrans, invoice, hasModuleUnfCustom, ca);
							}
							// CLOSE cash DELAY if possible and create cash applications
							
							ArrayList<ARTransaction> cashDelays = new ArrayList<ARTransaction>();
							// Cash beyond the invoice amount is applied to older open cash-delay
							// debits when they can all be closed by it, rounded to the currency's
							// decimals. If they cannot, the payment goes into a remit batch and
							// stays open.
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

			updateContractCustomerInstallDateAndContractDates(settingSettlementActive, invoice, arTrans);

			invoice.setStatus(statusSettledInvoice);
			invoice.setSettlementRejectReason(-999);
		}

		proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_13")); 
		// A moved invoice has already been updated by updateSoilTicketAndInvoice, so it is not
		// stored again here.
		if (!moveInvoice) {
			pdInvoiceHeader.updateInvoiceForCompleteSettlement(invoice);
		}

		if (hasCreditCardInterface && invoice.getCustomer().getDebtor() != null
				&& invoice.getCustomer().getDebtor().getPaymentType() == 2
				&& invoice.getCustomer().getDebtor().getCustomerBillingInfo().getGeneratePayment() == 1
				&& invoice.getCustomer().getDebtor().getCustomerBillingInfo().getSendStatement() != 1
				&& invoice.getPreBilledAmount() > 0 && generateARTransaction) {

			ARTransaction ar = createARTransactionForPaymentWhenPaymentIsNotClosed(invoice);
			createCreditCardTransaction(invoice, ar);
		}

		if (invoiceLinesAdj != null && !invoiceLinesAdj.isEmpty()) {

			proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_25")); 
			createCorrectionDeliveryNote(invoice, (ArrayList) invoiceLinesAdj, dip);
			invoiceLinesAdj = null;
		}

		// Duplicates are removed because one wearer inventory can be queued by several lines.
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

		// Items in the grace period are always made COG, whatever the loss-processing setting; the
		// loss flag is applied only when one is configured.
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

		if (AppServer.getInstance().hasModule(ABSModules.USPS)) {

			IPDEDI_O_Invoice pdEDIOInvoice = Main
					.getBean(IPDEDI_O_Invoice.class);
			createEdiRecordForInvoiceHeader(pdEDIOInvoice, invoice);

			for (InvoiceLine il : (ArrayList<InvoiceLine>) invoice.getInvoiceLines()) {
				createEdiRecordForInvoiceLine(pdEDIOInvoice, invoice, il);					
			}
		}
		
		// Reaching this point, including for cancelled or moved invoices, reports success.
		proxyPL.incrementBar();
		result.add(true);
		result.add(remitbatch);
		return result;
	}

}
