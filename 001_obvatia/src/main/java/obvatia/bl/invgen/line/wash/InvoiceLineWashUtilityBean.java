/*
 * Computes the wash, COG (cost-of-goods), heavy-soil, free-clean-change, sales and overuse
 * quantities of a customer invoice and spreads them over cost centers. For one customer
 * product-list entry (plpc), it matches packing-note lines and client delivery note lines, works
 * out each line's chargeable quantity and price, and accumulates them into the report,
 * invoice-line and activity maps held by an InvoiceEntitiesWash. The processing methods fill those
 * maps, then processFreeOfCharge subtracts free quantities from standard delivery lines in the
 * per-size maps. Matched delivery lines are removed from their source lists, so later passes do
 * not charge them again. collapseInvoiceLinesFromModelsToProducts then merges finished invoice
 * lines of model products into lines of their parent product.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.pwb.IPDClient;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means each Main.getBean call for this class yields a separate instance, so the
 * collaborators fetched per instance are not shared between callers.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashUtilityBean implements MethodObject {
	/**
	 * Price and discount lookups for all price searches in this class; it is the collaborator
	 * fetched from Main.getBean when the bean is constructed.
	 */
	private IPricesPDHelper pdPrices;
	/**
	 * Resolves a client's distribution point, together with its cost center, in
	 * processSalesLineForCDN.
	 */
	private IPDClient pdClient;
	/**
	 * Supplies standard delivery lines that carry free-of-charge quantities, read by
	 * processFreeOfCharge.
	 */
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	/**
	 * Gives the special size ID and the plpc lookups used when collapsing model lines into
	 * parent-product lines.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;
	/**
	 * Answers whether a distribution point, product, size and finishing method has a
	 * free-of-charge period frequency on a given date.
	 */
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	/**
	 * Reads a packing note's reference number before LOG and COG quantities are booked.
	 */
	private IPDPackingNote pdPackingNote;

	public InvoiceLineWashUtilityBean() {
		super();
		this.pdPrices =  Main.getBean(IPricesPDHelper.class);
	}

	/**
	 * Appends to the caller's salesWashPriceDates every delivery date not yet in it, in first-seen
	 * order. Packing notes count only without a free-of-charge reason; every client delivery note
	 * line counts. contains relies on Date.equals, so three notes delivered on the same day add
	 * one entry. Dates already in the list are kept, null or empty inputs add nothing, and the
	 * target list must not be null once any date is found.
	 */
	public void getDistinctDeliveryDates(ArrayList<PackingNote> deliveryNotes, ArrayList<ClientDeliveryNoteLine> cDeliveryNoteLines, ArrayList<Date> salesWashPriceDates) {
		Date delDate;
		if (deliveryNotes != null && deliveryNotes.size() >= 1){
			Iterator<PackingNote> itDNotes = deliveryNotes.iterator();
			while (itDNotes.hasNext()) {
				PackingNote pn = itDNotes.next();
				// A note with a free-of-charge reason contributes no date, so it cannot cause a
				// price lookup on its own.
				if (pn.getFreeOfChargeReason() == null) {  
					delDate = pn.getDeliveryDate();
					if (!salesWashPriceDates.contains(delDate)) {
						salesWashPriceDates.add(delDate);
					}
				}
			}
		}
		if (cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1){
			Iterator<ClientDeliveryNoteLine> itCDNotes = cDeliveryNoteLines.iterator();
			while (itCDNotes.hasNext()) {
				ClientDeliveryNoteLine pn = itCDNotes.next();
				// Client delivery lines take their date from the parent client delivery note and
				// have no free-of-charge filter.
				delDate = pn.getClientDeliveryNote().getDeliveryDate();
				if (!salesWashPriceDates.contains(delDate)){
					salesWashPriceDates.add(delDate);
				}
			}
		}
	}
	
	/**
	 * Returns a new list of distinct week-end dates, one per week that has a chargeable delivery.
	 * Each date maps to the last day of its week, so two deliveries in the same week give one
	 * entry. The same key rule is used by determinePriceDate, so these dates can serve as keys of
	 * the per-date price maps read later.
	 */
	public ArrayList<Date> getDistinctEndOfWeeksDeliveryDates(ArrayList<PackingNote> deliveryNotes, ArrayList<ClientDeliveryNoteLine> cDeliveryNoteLines, InvoiceSettingAndModulesReader settingModule) {
		ArrayList<Date> deliveryDates = new ArrayList<>();
		Date endOfWeek;
		
		if (deliveryNotes != null && deliveryNotes.size() >= 1){
			boolean forCompanyLLG = settingModule.isForCompanyLLG();
			Iterator<PackingNote> itDNotes = deliveryNotes.iterator();
			while (itDNotes.hasNext()){
				PackingNote pn = itDNotes.next();
				if (pn.getFreeOfChargeReason() == null) {  
					endOfWeek = ABSDateUtils.getDateLastDayOfWeek(pn.getDeliveryDate());
					// For LLG the key moves back one day: if the last day of the week is D, the
					// stored date is D minus one, matching determinePriceDate.
					if (forCompanyLLG)
						endOfWeek = ABSDateUtils.getDatePlusDays(endOfWeek, -1);
					if (!deliveryDates.contains(endOfWeek))
						deliveryDates.add(endOfWeek);
				}
			}
		}
		if (cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1){
			Iterator<ClientDeliveryNoteLine> itCDNotes = cDeliveryNoteLines.iterator();
			while (itCDNotes.hasNext()) {
				ClientDeliveryNoteLine pn = itCDNotes.next();
				endOfWeek = ABSDateUtils.getDateLastDayOfWeek(pn.getClientDeliveryNote().getDeliveryDate());
				if (!deliveryDates.contains(endOfWeek)){
					deliveryDates.add(endOfWeek);
				}
			}
		}
		return deliveryDates;
	}
	
	/**
	 * Thin wrapper that supplies the invoice's customer to the price-list lookup; priceType, date
	 * and the price-or-discount flag pass through unchanged.
	 */
	public ArrayList getAllActivePriceLists(InvoiceHeader invoiceHeader, int priceType, Date date, boolean price_orDiscoun) throws ServerArchipelException {
		return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, date, price_orDiscoun);
	}


	/**
	 * Collects the distinct size definitions delivered for the plpc's product and finishing
	 * method, on notes inside the plpc's active period. It then lets getDummyPLPCLinesFromSDef
	 * build one candidate copy per size. Returns null when deliveryNotes is null or no size
	 * matched; otherwise it returns that method's list, which may be empty. Unlike the wash
	 * processing, notes with a free-of-charge reason are not skipped here.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromPN (AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			ArrayList<PackingNote> deliveryNotes, ArrayList priceLists, ArrayList discountLists, int priceType) throws ServerArchipelException {
		
		if (deliveryNotes == null) {
			return null;			
		}

		ArrayList<SizeDefinition> sizeDefinitions = new ArrayList<>();
		PackingNote packingNote;
		PackingNoteLine pnLine;
		Iterator<PackingNote> it = deliveryNotes.iterator();
		while (it.hasNext()){
			packingNote = it.next();
			// Notes delivered while the plpc is inactive, or without any line list, contribute no
			// sizes.
			if (! plpc.isActive(packingNote.getDeliveryDate()) || packingNote.getAllPackingNoteLines() == null)
				continue;
			Iterator<PackingNoteLine> itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				pnLine = itLines.next();
				// Product and finishing method are compared by ID, and the size is left open
				// because the point is to gather every size delivered; contains relies on
				// SizeDefinition.equals to keep each size once.
				if (plpc.getProduct().getID() == pnLine.getProduct().getID() &&
					plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID() &&
					! sizeDefinitions.contains(pnLine.getSizeDefinition())){
					sizeDefinitions.add(pnLine.getSizeDefinition());
				}	
					
			}
		}

		if (sizeDefinitions.isEmpty()) {
			return null;
		}		

		// Passing null for allPlpcs means a CustomerRentPrice found for a size can never mark it
		// as different, because that branch requires allPlpcs to be non-null.
		return getDummyPLPCLinesFromSDef(customerInvoiceGenerator, invoiceHeader, plpc, sizeDefinitions, priceLists, discountLists, priceType, null);
	}
	
	
	/**
	 * For each size, copies the plpc, sets the size, and looks up the price and discount valid at
	 * the invoice end date. A copy is kept only when the price or discount found belongs to a
	 * different plpc or size than the original, meaning that size has its own pricing. Kept copies
	 * carry that price and discount for priceType and get a loaded size definition with a
	 * description in the customer's language. Sizes priced the same as the original yield nothing,
	 * so the list can be empty.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromSDef (AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
																ArrayList<SizeDefinition> sizeDefinitions, ArrayList priceLists, ArrayList discountLists, int priceType,
																ArrayList<ProductListPerCustomer> allPlpcs) throws ServerArchipelException {
		GenericPrice gp;
		GenericDiscount gd;
		ArrayList<ProductListPerCustomer> dummyPLPCs = new ArrayList<>();
		Iterator<SizeDefinition> it = sizeDefinitions.iterator();
		while (it.hasNext()){
			SizeDefinition sDef = it.next();
			// The copy keeps every other field of the original plpc, so the price and discount
			// searches differ from the original only in the size.
			ProductListPerCustomer dummyPLPC = plpc.makeCopy();
			dummyPLPC.setSizeDefinition(sDef);

			gp = pdPrices.findPriceForPriceLists (priceType, priceLists, dummyPLPC, invoiceHeader.getEndDate(), false);
			gd = pdPrices.findDiscount (priceType, discountLists, dummyPLPC, invoiceHeader.getEndDate());
			// gd might be null

			boolean bDifferent = false;
			// How "different" is judged depends on the price type. Customer wash prices compare
			// the owning plpc ID. Customer rent prices also require the owner to be in allPlpcs.
			// Sales and general prices compare the price's size ID with the original plpc's size
			// ID. A null price leaves the flag false.
			if (gp != null) {
				if (gp instanceof CustomerRentPrice) {
					CustomerRentPrice price = (CustomerRentPrice) gp;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID() &&
							allPlpcs != null && allPlpcs.contains(price.getProductListPerCustomer());
				} else if (gp instanceof CustomerWashPrice) {
					CustomerWashPrice price = (CustomerWashPrice) gp;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
				} else if (gp instanceof CustomerSalesPrice) {
					CustomerSalesPrice price = (CustomerSalesPrice) gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				} else if (gp instanceof GeneralRentPrice) {
					GeneralRentPrice price = (GeneralRentPrice) gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				} else if (gp instanceof GeneralWashPrice) {
					GeneralWashPrice price = (GeneralWashPrice) gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				} else if (gp instanceof GeneralSalesPrice) {
					GeneralSalesPrice price = (GeneralSalesPrice) gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				}
			}

			// The discount is checked only if the price did not already mark the size as
			// different. A null discount from findDiscount leaves the flag unchanged.
			if (! bDifferent && gd != null) {
				// Casting through Object lets these instanceof checks and casts compile whatever
				// the declared relation between GenericDiscount and the concrete discount classes
				// is.
				if ((Object) gd instanceof CustomerRentDiscount) {
					CustomerRentDiscount price = (CustomerRentDiscount) (Object) gd;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
				} else if ((Object) gd instanceof CustomerWashDiscount) {
					CustomerWashDiscount price = (CustomerWashDiscount) (Object) gd;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
				} else if ((Object) gd instanceof GeneralRentDiscount) {
					GeneralRentDiscount price = (GeneralRentDiscount) (Object) gd;
					// General discounts count as different only when the original plpc uses the
					// "*" size code. Example: plpc size "*" with a general wash discount defined
					// for size ID 12 gives true; a plpc with a concrete size never qualifies
					// through a general discount.
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID() &&
					"*".equals(plpc.getSizeDefinition().getCode());
				} else if ((Object) gd instanceof GeneralWashDiscount) {
					GeneralWashDiscount price = (GeneralWashDiscount) (Object) gd;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID() &&
					"*".equals(plpc.getSizeDefinition().getCode());
				}
			}

			// Only sizes that are different receive the price and discount for priceType; the size
			// definition is then loaded from the shared list and described in the customer's
			// language.
			if (bDifferent) {
				dummyPLPC.setCurrentPrice(priceType, gp);
				dummyPLPC.setCurrentDiscount(priceType, gd);
				// A fresh InvoiceLineUtilityBean is requested for each kept copy.
				InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				invoiceLine_UtilityBean.loadSizeDefinitionFromList(dummyPLPC.getSizeDefinition());
				invoiceLine_UtilityBean.updateStrDescription(dummyPLPC.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage(), customerInvoiceGenerator.getInvoiceEntities());
				dummyPLPCs.add(dummyPLPC);
			}
		}

		return dummyPLPCs;
	}
	
	
	/**
	 * Sums the delivered amounts of packing-note lines that match the plpc by product, finishing
	 * method and size (or any size when the plpc's size code is "*"), and removes each matched
	 * line from its note. Work happens only when deliveredQty is 0 and there are notes; otherwise
	 * the input is returned unchanged. Example: matching lines of 5 and 7 give 12, and a later
	 * call with 12 returns 12 at once. Each scanned note's cost center is also added to
	 * distinctCostCenters, and the caller's lists are changed in place.
	 */
	public int calculateAmount(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ArrayList deliveryNotes, int deliveredQty, ArrayList distinctCostCenters, ProductListPerCustomer plpc) {
		if (deliveredQty == 0 && deliveryNotes != null && ! deliveryNotes.isEmpty()){
			
			for (Iterator<PackingNote> it = deliveryNotes.iterator(); it.hasNext(); ) {
				PackingNote packingNote = it.next();
				List pnLines = packingNote.getAllPackingNoteLines();	
				if (pnLines != null && ! pnLines.isEmpty()) {
					PackingNoteLine pnLine;
					for (Iterator itLines = pnLines.iterator(); itLines.hasNext(); ) {
						// The cost center is added once per line iteration, before next() is
						// called; the contains check keeps the list distinct, and notes with no
						// lines add nothing.
						if (! distinctCostCenters.contains(packingNote.getDistributionPoint().getCostCenter())){
							distinctCostCenters.add(packingNote.getDistributionPoint().getCostCenter());
						}
						pnLine = (PackingNoteLine) itLines.next();
						if (plpc.getProduct().getID() == pnLine.getProduct().getID() &&
							(plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*")) &&
							plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()
						   ) {
							customerInvoiceGenerator.write_debugMessage(3, "NOTE=" + packingNote.getNoteNumber() +
																	", DelivDate=" + packingNote.getDeliveryDate() +
																	", DistrPointID=" + packingNote.getDistributionPoint().getID()+
																	", CostCenterID=" + packingNote.getDistributionPoint().getCostCenter().getID()+
																	", SizeDefID=" + pnLine.getSizeDefinition().getID()+
																	", Delivered QTY=" + pnLine.getDeliveredAmount()+
																	", QTY COG=" + pnLine.getDeliveredCogQty()+
																	", pnLineID=" + pnLine.getID());
							// Only the plain delivered amount is summed here; none of the
							// no-charge or COG deductions made by determineDeliveredAmount apply.
							deliveredQty = deliveredQty + pnLine.getDeliveredAmount();
							// Removal goes through the iterator so the note's line list can be
							// shrunk during the loop; removed lines are not seen by later passes
							// over the same notes.
							itLines.remove();	
						}					

					}	
				}
			}
		}
		
		return deliveredQty;
	}
	
	
	/**
	 * For a soil-based wash plpc, groups the plpc's on-site inventory adjustments and hands each
	 * group to prepareWashBasedOnSoil, with its soiled quantity, delivered quantity, price and
	 * inventory date. The invoice-line flags on iew are reset first and set only when at least one
	 * group is processed. The return value of the final group decides invoiceLineBasedOnSoil, and
	 * the delivery notes are then recorded as processed.
	 */
	public void processOnSiteInvetory(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ProductListPerCustomer plpc, ArrayList deliveryNotes, InvoiceEntitiesWash iew) {
		InvoiceLineWashBasedOnSoil invLineWash_basedOnSoil =  Main.getBean(InvoiceLineWashBasedOnSoil.class);
		// wash is false for merchandise type 3 and for chargeWashesOnlyForCOG 4, so such plpcs
		// never enter the soil-based path.
		boolean wash = plpc.getProduct().getTypeOfMerchandise() != 3 &&
					   plpc.getChargeWashesOnlyForCOG()!= 4;
		int invoicePriceDeterminationMethod = customerInvoiceGenerator.getSettingOrModule().getInvoicePriceDeterminationMethod();
		boolean hasModuleOutScanNoDelivery = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.OUTSCANNODELIVERY);
		boolean isCustomerEUT = customerInvoiceGenerator.getSettingOrModule().isForCompanyEUT();
		boolean recOnSiteInventory = customerInvoiceGenerator.getSettingOrModule().isRecOnSiteInventory();
		// Locally derived no-delivery flag. It needs wash, plus either the out-scan-no-delivery
		// module with billing method 3, or an EUT company with billing method 3 or 4. When it is
		// true the soil-based path below is skipped.
		boolean createWashNoDelivery = wash && 
									 (
											hasModuleOutScanNoDelivery && plpc.getBillingMethod() == 3 ||
											isCustomerEUT && (plpc.getBillingMethod() == 3 || plpc.getBillingMethod() == 4)
									 )  && plpc.getProduct().getTypeOfMerchandise() != 3;

		// Both flags start false, so a caller sees false whenever the gate below fails or no
		// adjustment exists.
		iew.setInvoiceLineCreated(false);
		iew.setInvoiceLineBasedOnSoil(false);

		int deliveredQty = 0;
		int qtySoiled = 0;

		// The distinct cost center list is re-initialised on iew before each run, so cost centers
		// from a previous plpc do not carry over.
		iew.initializeDistinctCostCenters();
		// The soil-based path needs all of: wash, plpc invoicing based on soil, billing method 3,
		// no local no-delivery mode, and the setting that records on-site inventory.
		if (wash && plpc.isInvWashBasedOnSoil() && plpc.getBillingMethod() == 3 && !createWashNoDelivery && recOnSiteInventory) {	
			// -999.0 marks "no price found" and is passed as-is to prepareWashBasedOnSoil if no
			// price-date lookup replaces it.
			double price = -999.0;
			// The adjustment lines are processed in the order the plpc returns them; grouping
			// depends on consecutive entries.
			ArrayList onSiteInventory = plpc.getOnSiteInventoryAdjustmentLines();
			if (onSiteInventory != null && !onSiteInventory.isEmpty()) {
				OnSiteInventoryAdjustment onSite;
				CostCenter ccPrevious = null;
				CostCenter cc;
				Date inventoryDate = null;
				SizeDefinition sizeDefBasis = null;
				DistributionPoint distributionPointBasis = null;

				Iterator onSiteInventoryIt = onSiteInventory.iterator();
				while (onSiteInventoryIt.hasNext()) {
					onSite = (OnSiteInventoryAdjustment) onSiteInventoryIt.next();
					cc = onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter();

					// An adjustment joins the running group when a previous group exists, its
					// distribution point equals the group's basis, and either its cost center
					// matches the previous one or its inventory date differs.
					// distributionPointBasis is never null here, because it is set in the same
					// branch as ccPrevious.
					if (ccPrevious != null && (ccPrevious.getID() == cc.getID() ||
											  ABSDateUtils.compareSQLDates(onSite.getInventoryDate(), inventoryDate) != 0) &&
						distributionPointBasis.equals(onSite.getProductListPerDistribPoint().getDistributionPoint())){
						qtySoiled = qtySoiled + onSite.getQuantity();
					} else {
						// Before a new group starts, the previous group is flushed; the very first
						// adjustment only opens a group.
						if (ccPrevious != null) {
							invLineWash_basedOnSoil.prepareWashBasedOnSoil(customerInvoiceGenerator,
																		   ccPrevious,
																		   plpc,
																		   distributionPointBasis,
																		   qtySoiled,
																		   deliveredQty,
																		   sizeDefBasis,
																		   iew.getCostCenterReportLinesPerPricePerSize(),
																		   iew.getCostCenterInvoiceLinesPerPricePerSize(),			
																		   inventoryDate,
																		   price,
																		   iew.getDistinctCostCenters());
						}

						// The new group starts with this adjustment's quantity, its distribution
						// point, and the plpc's own size as the size basis.
						qtySoiled = onSite.getQuantity();
						distributionPointBasis = onSite.getProductListPerDistribPoint().getDistributionPoint();
						sizeDefBasis = plpc.getSizeDefinition();

						// The price is looked up again only when the inventory date changes from
						// the previous group's date; otherwise the previous price is reused.
						if (ABSDateUtils.compareSQLDates(onSite.getInventoryDate(), inventoryDate) != 0) {
							Date priceDate;
							// Price-determination method 2 keys the WASH price map by the exact
							// inventory date; any other method uses the last day of that week,
							// with no LLG shift and no invoice-frequency check, unlike
							// determinePriceDate.
							if (invoicePriceDeterminationMethod == 2) {
									priceDate = onSite.getInventoryDate();
								} else {
									priceDate = ABSDateUtils.getDateLastDayOfWeek(onSite.getInventoryDate());
								}
							// A date missing from the preloaded WASH price map gives -999.0.
							Double dPrice = iew.getAllActiveWASHPricesPerDate().get(priceDate);
							price = dPrice != null ? dPrice.doubleValue() : -999.0;
						}
						
						// The inventory date is remembered for the next comparison and is passed
						// to prepareWashBasedOnSoil when the group is flushed.
						inventoryDate = onSite.getInventoryDate();
						
						// The first call consumes all matching packing-note lines and returns
						// their total. Because calculateAmount returns any non-zero input
						// unchanged, every later group receives that same total.
						deliveredQty = calculateAmount(customerInvoiceGenerator,												
													   deliveryNotes,
													   deliveredQty,
													   iew.getDistinctCostCenters(),
													   plpc);

						// Each group's cost center is also recorded as distinct, besides the cost
						// centers that calculateAmount collects from the notes.
						ccPrevious = cc;		
						if (!iew.getDistinctCostCenters().contains(ccPrevious))
							iew.getDistinctCostCenters().add(ccPrevious);
					}	
					// Every adjustment, whether it opens a group or joins one, is queued for
					// update on iew.
					iew.getOnSiteInventoryForUpdate().add(onSite);	
				}	
				
				// Flushes the last open group; only this call's result is stored as
				// invoiceLineBasedOnSoil.
				if (ccPrevious != null) {
					iew.setInvoiceLineBasedOnSoil(invLineWash_basedOnSoil.prepareWashBasedOnSoil(customerInvoiceGenerator,
									ccPrevious,
									plpc,
									distributionPointBasis,
									qtySoiled,
									deliveredQty,
									sizeDefBasis,
									iew.getCostCenterReportLinesPerPricePerSize(),
									iew.getCostCenterInvoiceLinesPerPricePerSize(),								
									inventoryDate,
									price,
									iew.getDistinctCostCenters()));
					
					// Marks that an invoice line came out of the soil path and records the notes,
					// whose matching lines calculateAmount has removed, as processed.
					iew.setInvoiceLineCreated(true); 
					customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setProcessedDeliveryNotes(deliveryNotes);
				}
			} else {
				// Without adjustments, the matching packing-note lines are still taken out of
				// their notes and their cost centers collected.
				calculateAmount(customerInvoiceGenerator,
								 deliveryNotes,
								 deliveredQty,
								 iew.getDistinctCostCenters(),
								 plpc);	
			}					
		}
		
	}
	
	
	/**
	 * Main pass for one plpc. It decides whether LOG (wash), COG, sales and budget handling apply
	 * and resolves the wash prices. Then, for each chargeable packing note and each matching line,
	 * it computes the chargeable quantity and price and calls the insert methods that fill the iew
	 * maps. Notes with a free-of-charge reason, or outside the invoice start for LLG, have their
	 * lines cleared. Matched lines are removed from their note unless they still carry no-delivery
	 * quantities for a later no-delivery pass. Processed delivery notes are recorded after each
	 * note.
	 */
	public void processPackingNoteLinesForWash(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc,
			InvoiceEntitiesWash iew) throws ServerArchipelException {
		// Same wash rule as processOnSiteInvetory: merchandise type 3 or chargeWashesOnlyForCOG 4
		// turns wash pricing off, and the SALES price map is used instead.
		boolean wash = plpc.getProduct().getTypeOfMerchandise() != 3 &&
				       plpc.getChargeWashesOnlyForCOG()!= 4;
		boolean hasUnderUse = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.UNDERUSE);
		int invoicePriceDeterminationMethod = customerInvoiceGenerator.getSettingOrModule().getInvoicePriceDeterminationMethod();
		boolean forCompanyLLG = customerInvoiceGenerator.getSettingOrModule().isForCompanyLLG();
		boolean ssCogEnabled = customerInvoiceGenerator.getSettingOrModule().isSsCogEnabled();
		boolean ssChargeWashChangesWeek = customerInvoiceGenerator.getSettingOrModule().isSsChargeWashChangesWeek();
		boolean hasHeavySoil = customerInvoiceGenerator.getSettingOrModule().isModuleHeavySoil();
		boolean isCustomerEUT = customerInvoiceGenerator.getSettingOrModule().isForCompanyEUT();
		boolean hasModuleOutScanNoDelivery = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.OUTSCANNODELIVERY);
		boolean hasFreeCleanChange = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.FREECLEANCHANGE);
		boolean hasTextileControlling = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.TEXTILECONTROLLING) ||
			   							customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.BUDGETMGMTINVOICING);
		// chargeOnlyCog values 0, 1, 3 and the CHARGE_* constants drive the COG decisions below.
		int chargeOnlyCog = plpc.getChargeWashesOnlyForCOG();

		// In no-delivery mode a COG line is made for chargeOnlyCog 3 or 1; in regular mode it
		// needs wash and the plpc's COG flag under the self-service COG setting. The flag lives on
		// iew and can be switched on later by a line with no-delivery COG quantity.
		iew.setCreateWashCOGLine(iew.isCreateWashNoDelivery() ? chargeOnlyCog == 3 ||
				        		                 							    chargeOnlyCog == 1
				        		               : wash && plpc.isCOGEnabled(ssCogEnabled));	
		// In no-delivery mode a LOG line is made unless chargeOnlyCog is 3; in regular mode it is
		// made for any non-wash product, or when the plpc has LOG enabled.
		boolean createWashLOGLine =	iew.isCreateWashNoDelivery() ? chargeOnlyCog != 3 
											  : !wash || plpc.isLOGEnabled();
		    
		// With the heavy-soil module, a plpc that should not be invoiced for wash, with a positive
		// billing method other than 4, gets no LOG line.
		if (hasHeavySoil &&
			!plpc.shouldInvoice(InvoiceLine.WASH_INVOICE_LINE_TYPE, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) &&
			plpc.getBillingMethod() > 0 &&
			plpc.getBillingMethod() != 4) {
			createWashLOGLine = false;
		}			
		iew.setCreateWashLOGLine(createWashLOGLine);

		// Sales quantities are charged only for wash plpcs with billing method 4 and allowSales 1.
		boolean allowSales = wash && plpc.getBillingMethod() == 4 && plpc.getAllowSales() == 1;
		boolean useBudget = false;
		// Budget codes apply only with the textile-controlling or budget-management module, budget
		// usage 2, and a budget definition flagged for invoicing whose start date is on or before
		// the invoice end date and whose end date is on or after it.
		if (hasTextileControlling && plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();			
			if (ABSDateUtils.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 &&
				ABSDateUtils.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0) {
				if (budget.isUsedForInvoicing()) {
					useBudget = true;
				}		
			}
		}

		GenericWashPrice gwpCOG = null;
		GenericWashPrice gwp = null;
		// With price method 0 the COG price is fixed once, at the invoice end date, before the
		// loop. Other methods look prices up per note inside the loop. Price usage 1 selects price
		// type 4, otherwise type 2 is used for COG.
		if (invoicePriceDeterminationMethod == 0) {
			gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1
										  ? 4
										  : 2,
												invoiceHeader.getCustomer().getID(),
												plpc.getProduct().getID(),
												plpc.getSizeDefinition().getID(),
												plpc.getFinishingMethod().getID(),
												invoiceHeader.getEndDate(),
												true,
												plpc.getID());
		}	

		// The regular wash price is needed when COG is enabled, or in no-delivery mode with
		// chargeOnlyCog 0. For chargeOnlyCog 0 the COG price is simply the regular price.
		if (plpc.isCOGEnabled(ssCogEnabled) ||
			plpc.getChargeWashesOnlyForCOG() == 0 && iew.isCreateWashNoDelivery()) {
			if (invoicePriceDeterminationMethod == 0) {
				gwp = pdPrices.findWashPrice(plpc.getPriceUsage() == 1
										   ? 4
										   : 1,
											 invoiceHeader.getCustomer().getID(),
											 plpc.getProduct().getID(),
											 plpc.getSizeDefinition().getID(),
											 plpc.getFinishingMethod().getID(),
										     invoiceHeader.getEndDate(),
											 false,
											 plpc.getID());	
			} 
			
			if (plpc.getChargeWashesOnlyForCOG() == 0) {
				gwpCOG = gwp;
			}
		} 

		// Kept outside the line loop and overwritten for every matched line.
		DistributionPoint distributionPointBasis = null;
		
		iew.initializeArrayKeyValueForSDL();
		// processBU_ID is taken from the first note, or retaken when the previous value is 0, and
		// is stored on iew for each note.
		long processBU_ID = -1;					
		int noDeliveredAmtCOG;

		// A value of 2 for this system setting turns on the overuse handling inside the line loop.
		int freeOfChargeCpl = customerInvoiceGenerator.getSettingOrModule().getIntSystemSetting("FREEOFCHARGECPL");

		// The loop walks iew's delivery-note list in place; the notes' line lists are changed as
		// lines are charged.
		ArrayList deliveryNotes = iew.getDeliveryNotes();
		for (Iterator it = deliveryNotes.iterator(); it.hasNext(); ) {
			//--- start for 1 packing note
			PackingNote packingNote = (PackingNote) it.next();
			// A free-of-charge note has its lines cleared, so no later pass over the same notes
			// can charge them.
			if (packingNote.getFreeOfChargeReason() != null) {  
				packingNote.setAllPackingNoteLines(null);
				continue;
			}

			// When iew asks for a delivery-date check, notes outside the plpc's active period are
			// skipped with their lines untouched; notes without lines are always skipped.
			if (iew.isCheckDeliveryDate()) {
				if (! plpc.isActive(packingNote.getDeliveryDate()) || 
					packingNote.getAllPackingNoteLines() == null) {
					continue;
				}
			} else {
				if (packingNote.getAllPackingNoteLines() == null) {
					continue;
				}							
			}

			// For LLG, when the header has a next period start, notes delivered before the invoice
			// start date have their lines cleared and are not charged in this invoice.
			if (invoiceHeader.getNextPeriodStartDate() != null && forCompanyLLG) {
				if (ABSDateUtils.compareSQLDates(invoiceHeader.getStartDate(), packingNote.getDeliveryDate()) > 0 ) {
					packingNote.setAllPackingNoteLines(null);
					continue;
				}
			}

			// The cost center list is created if missing, and each charged note's cost center is
			// added once.
			if (iew.getDistinctCostCenters() == null)
				iew.setDistinctCostCenters(new ArrayList<>());

			if (iew.getDistinctCostCenters() != null)
				if (!iew.getDistinctCostCenters().contains(packingNote.getDistributionPoint().getCostCenter()))
					iew.getDistinctCostCenters().add(packingNote.getDistributionPoint().getCostCenter());

			// processBU_ID is retaken only while it is -1 or 0, so the first non-zero processing
			// business unit sticks for the rest of the loop.
			if (processBU_ID == -1  || processBU_ID == 0) {
				processBU_ID = packingNote.getProcessBU().getID();
			}
			
			iew.setProcessBU_ID(processBU_ID);
			
			PackingNoteLine pnLine;
			for (Iterator itLines = packingNote.getAllPackingNoteLines().iterator(); itLines.hasNext(); ) {
				//--- start for 1 packing note line
				pnLine = (PackingNoteLine) itLines.next();
				// The back-reference from line to note is needed later by
				// isFreeOfChargePeriodFrequency and insertCostCenterForOveruseCharge, which reach
				// the note through the line.
				pnLine.setPackingNote(packingNote);
				// A line matches when the product equals the plpc's product or the line's
				// substitute product; the size equals the plpc's size, the plpc has size code "*",
				// or the line's substitute size equals it; and the finishing method is the same.
				if (  (plpc.getProduct().getID() == pnLine.getProduct().getID() || plpc.getProduct().getID() == pnLine.getSubstituteProductID()) && 
						(plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() ||
         	             plpc.getSizeDefinition().getCode().equals("*") ||
                         plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID()) &&
					  	plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {

					// Substitution is only logged; the charge below is booked against the plpc.
					if (plpc.getProduct().getID() == pnLine.getSubstituteProductID() ||
							plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID() ) {
						customerInvoiceGenerator.write_debugMessage(3, "Product_id " + plpc.getProduct().getID() + " is substituted by product_id " +
																pnLine.getSubstituteProductID() + " having packingnoteline_id " + pnLine.getID());
					}

					// Regular mode derives the quantity with determineDeliveredAmount. No-delivery
					// mode takes the line's no-delivery amounts instead, and a positive
					// no-delivery COG amount switches the iew COG flag on for this line and all
					// later ones.
					int deliveredAmt = 0;
					noDeliveredAmtCOG = 0;
					if (!iew.isCreateWashNoDelivery()) //for regular delivery quantity
						deliveredAmt = determineDeliveredAmount(plpc, iew.isCreateWashCOGLine(), pnLine, allowSales);
					else {
						deliveredAmt = pnLine.getNoDeliveryAmount();
						noDeliveredAmtCOG = pnLine.getNoDeliveryAmountCOG();
						if (noDeliveredAmtCOG > 0)
							iew.setCreateWashCOGLine(true);				
					}		

					double price = 0;
					double priceSold = 0;
					Double dPrice;
					
					// Price date is either the delivery date or the (LLG-shifted) week end; see
					// determinePriceDate.
					Date priceDate = determinePriceDate(invoiceHeader, invoicePriceDeterminationMethod, forCompanyLLG, packingNote);
					
					// Non-wash lines price from the preloaded SALES map; wash lines use a direct
					// lookup when COG is enabled and the preloaded WASH map otherwise. A missing
					// price becomes -999.0.
					if (!wash) {
						dPrice = iew.getAllActiveSALESPricesPerDate().get(priceDate);
						price = dPrice != null ? dPrice.doubleValue() : -999.0;
					} else {
						// For COG-enabled plpcs, any price method other than 0 looks up the
						// regular price at this note's price date, so gwp can change from note to
						// note.
						if (plpc.isCOGEnabled(ssCogEnabled)) {
							if (invoicePriceDeterminationMethod != 0) {
								gwp = pdPrices.findWashPrice(plpc.getPriceUsage() == 1
								? 4
								: 1,
									invoiceHeader.getCustomer().getID(),
									plpc.getProduct().getID(),
									plpc.getSizeDefinition().getID(),
									plpc.getFinishingMethod().getID(),
								    priceDate,
									false,
									plpc.getID());	
							}

							// For CHARGE_LEASE_WASH_ONLY_FOR_COG or value 3, the COG price is
							// looked up separately at the price date with type 2, or type 4 when
							// price usage is 1.
							if (plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_LEASE_WASH_ONLY_FOR_COG || plpc.getChargeWashesOnlyForCOG() == 3) {
								gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1
								? 4   
								: 2,
										invoiceHeader.getCustomer().getID(),
										plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(),
									    priceDate,
										false,
										plpc.getID());	
							}

							// With chargeOnlyCog 0 the COG price follows the regular price just
							// found.
							if (plpc.getChargeWashesOnlyForCOG() == 0)
								gwpCOG = gwp;
							// A null regular price gives -999.0, the same missing-price marker
							// used elsewhere in this class.
							price = gwp == null ? -999.0 : gwp.getPrice();
						} else {
							dPrice = iew.getAllActiveWASHPricesPerDate().get(priceDate);
							price = dPrice != null ? dPrice.doubleValue() : -999.0;
						}
						// The sold-quantity price always comes from the SALES map at the same
						// price date.
						if (allowSales) {
							dPrice = iew.getAllActiveSALESPricesPerDate().get(priceDate);
							priceSold = dPrice != null ? dPrice.doubleValue() : -999.0;
						}
					}	
					
					customerInvoiceGenerator.write_debugMessage(3, "NOTE=" + packingNote.getNoteNumber() +
											", DelivDate=" + packingNote.getDeliveryDate() +
											", DistrPointID=" + packingNote.getDistributionPoint().getID()+
											", CostCenterID=" + packingNote.getDistributionPoint().getCostCenter().getID()+
											", SizeDefID=" + pnLine.getSizeDefinition().getID()+
											", processBUID=" + packingNote.getProcessBU().getID()+
											(iew.isCreateWashNoDelivery() ? ", Qty no charge=" + deliveredAmt: ", QTY=" + deliveredAmt)+
											", QTY COG=" + pnLine.getDeliveredCogQty()+
											", QTY HeavySoil=" + pnLine.getHeavySoilQty()+
											", pnLineID=" + pnLine.getID());

					// budgetCode stays empty unless the budget applies. It is also emptied when
					// the line has no department budget, or when the note's distribution point is
					// on the plpc's no-budget list.
					String budgetCode = "";
					if (hasTextileControlling && useBudget) {
						budgetCode = pnLine.isNoDepartmentBudget() ?
										""
							         : plpc.getCustomerBudegetDef().getCode();
						// Only a non-empty code needs the exclusion check; the loop stops at the
						// first excluded distribution point.
						if (! "".equals(budgetCode)) {
							// no budget for distribution points excluded from the budget
							List<PLPCDistribPointNoBudget>  list = plpc.getAllPLPCDistribPointNoBudget();
							if (list != null) {
								PLPCDistribPointNoBudget plpcDistribPointNoBudget;
								for (Iterator iterator = list.iterator(); iterator.hasNext(); ){
									plpcDistribPointNoBudget = (PLPCDistribPointNoBudget) iterator.next();
									if (packingNote.getDistributionPoint().equals(plpcDistribPointNoBudget.getDistributionPoint())) {
										budgetCode = "";
										break;
									}
								}
							}
						}					
					}

					// With setting value 2, a wash line whose distribution point, product, size
					// and finishing method has a free-of-charge period frequency is not charged as
					// delivered. Its quantity becomes 0, and any overuse history stored for the
					// line's ID is charged instead.
					if (	wash &&
							freeOfChargeCpl == 2 &&
							isFreeOfChargePeriodFrequency(pnLine) &&
							iew.getAllOveruseHistory() != null) {
						// After zeroing, the LOG insert passes only if the line has previously
						// rejected or shortage quantity; for example, 10 delivered becomes 0 and
						// nothing is booked as wash.
						deliveredAmt = 0;
						// The overuse history map is keyed by packing-note line ID; lines without
						// an entry are just left uncharged.
						OveruseHistory ouh = (OveruseHistory) iew.getAllOveruseHistory().get(pnLine.getID());
						if (ouh != null) {
							ouh.setPackingNoteLine(pnLine);
							// A bare ProductListPerDistributionPoint is built only to carry the
							// note's distribution point on the overuse history.
							ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint();
							plpd.setDistributionPoint(packingNote.getDistributionPoint());							
							ouh.setPLPD(plpd);
							insertCostCenterForOveruseCharge(customerInvoiceGenerator, iew, ouh, budgetCode, price);
							customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().getProcessedOveruseHistory().add(ouh);  
						}
					}

					// This key (size basis, distribution point) is used here only for the
					// no-delivery COG activities; insertCostCenterForWashLOG builds its own key by
					// the same rule.
					SizeDefinition sizeDefBasis = plpc.getSizeDefinition();
					distributionPointBasis = packingNote.getDistributionPoint();
					
					// With split invoices 2 and a "*" plpc, the key uses the line's real size, so
					// each size gets its own maps.
					if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
						if (plpc.getSizeDefinition().getCode().equals("*"))
							sizeDefBasis = pnLine.getSizeDefinition();
					}
					
					if (invoiceHeader.getCustomer().getSplitInvoices() == 2){
						distributionPointBasis = packingNote.getDistributionPoint();							
					}
					
					ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);
						
					// Each applicable category is booked separately into its own iew maps, with
					// the same budget code.
					if (createWashLOGLine) {	
						insertCostCenterForWashLOG(customerInvoiceGenerator,
												 invoiceHeader,
												 packingNote,
												 plpc,
												 iew,
												 deliveredAmt,
												 pnLine,
												 price,
												 budgetCode
												 );
					}

					// COG is booked when the COG flag is set or the line has a no-delivery COG
					// quantity.
					if (iew.isCreateWashCOGLine() || noDeliveredAmtCOG > 0) {
						// With a per-date price method, a missing COG price is looked up at this
						// line's price date; once found, gwpCOG is reused for later lines, because
						// it is not reset per line.
						if (invoicePriceDeterminationMethod != 0 &&
							gwpCOG == null) {
							if (plpc.getChargeWashesOnlyForCOG() == 0) {
								gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1
								? 4
								: 1,
									invoiceHeader.getCustomer().getID(),													
									plpc.getProduct().getID(),
									plpc.getSizeDefinition().getID(),
									plpc.getFinishingMethod().getID(),
									priceDate,
									true,
									plpc.getID());
							}

							if (plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_LEASE_WASH_ONLY_FOR_COG) {
								gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1   
								? 4
								: 2,
									invoiceHeader.getCustomer().getID(),
									plpc.getProduct().getID(),
									plpc.getSizeDefinition().getID(),
									plpc.getFinishingMethod().getID(),
									priceDate,
									true,
									plpc.getID());
							}
						}

						// A missing COG price is booked as -999.0.
						double priceCOG = gwpCOG == null ? -999.0 : gwpCOG.getPrice();
						customerInvoiceGenerator.write_debugMessage(3, "NOTE="+packingNote.getNoteNumber()+
																		", DelivDate="+packingNote.getDeliveryDate()+
																		", SizeDefID="+pnLine.getSizeDefinition().getID()+
																		", QTY COG="+pnLine.getDeliveredCogQty()+
																		", NoChargeFirstIssueCog="+pnLine.getNoChargeFirstIssueCog());

						// Regular COG is booked only outside no-delivery mode; the no-delivery COG
						// amount is booked only when positive.
						if (!iew.isCreateWashNoDelivery())
							insertCostCenterForWashCOG(customerInvoiceGenerator,
													 invoiceHeader,
													 packingNote,
													 iew,
													 pnLine,
													 priceCOG,
													 budgetCode
													);

						if (noDeliveredAmtCOG > 0)
							insertCostCenterForWashCOG_NoDelivery(customerInvoiceGenerator,
													 packingNote,
													 iew,
													 noDeliveredAmtCOG,
										             priceCOG,
										             budgetCode,
										             objectKeyValueForSDL
													 );
					} 

					// Heavy-soil quantities need the heavy-soil module and a positive heavy-soil
					// quantity; their price is looked up per line in insertCostCenterForHeavySoil.
					if (hasHeavySoil && pnLine.getHeavySoilQty() > 0) {
						insertCostCenterForHeavySoil(customerInvoiceGenerator,
													 invoiceHeader,
													 packingNote,
													 plpc,
													 iew,
													 pnLine,
													 budgetCode,
													 priceDate
													);
					}

					// Free-clean-change quantities are booked at price 0.
					if (hasFreeCleanChange && pnLine.getQtyFreeCleanChange() > 0) {
						insertCostCenterForFreeCleanCharge(customerInvoiceGenerator,
													 packingNote,
													 iew,
													 pnLine,
													 budgetCode
													);
					}


					// Sold quantities are booked only when sales are allowed for this plpc, at the
					// SALES price for the price date.
					if (allowSales && pnLine.getQtySold() > 0) {
						insertCostCenterSalesQtySold(customerInvoiceGenerator,
													 packingNote,
													 iew,
													 pnLine,
													 priceSold,
													 budgetCode
					    );
					}

					// The line stays in its note when this is a regular pass and the line still
					// has no-delivery quantities that a no-delivery pass would charge. That needs
					// the out-scan-no-delivery module or EUT, billing method 3 or 4, merchandise
					// type not 3, and a non-zero no-delivery amount with LOG (or EUT), or a
					// non-zero no-delivery COG amount with COG (or EUT).
					if (!iew.isCreateWashNoDelivery() && 
							(hasModuleOutScanNoDelivery || isCustomerEUT) && 
							(plpc.getBillingMethod() == 3 || plpc.getBillingMethod() == 4) && 
							plpc.getProduct().getTypeOfMerchandise() != 3 &&
							(pnLine.getNoDeliveryAmount()!=0 && (createWashLOGLine || isCustomerEUT) ||
							pnLine.getNoDeliveryAmountCOG()!=0 && (iew.isCreateWashCOGLine() || isCustomerEUT))) {
						//NO DELIVERY!!!
					} else {
						// Every other matched line is removed from its note, so it is charged once
						// and not counted again by later passes.
						itLines.remove();	
					}
				}
				//--- end for 1 packing note line
			}
			//--- end for 1 packing note
			customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setProcessedDeliveryNotes(deliveryNotes);
		}
	}



	/**
	 * Price method 2 with a non-zero invoice frequency ID prices at the delivery date itself.
	 * Otherwise the price date is the last day of the delivery's week, moved back one day for LLG.
	 * These match the keys built by getDistinctEndOfWeeksDeliveryDates.
	 */
	private Date determinePriceDate(InvoiceHeader invoiceHeader,  int invoicePriceDeterminationMethod, boolean forCompanyLLG, PackingNote packingNote) {
		Date priceDate;
		if (invoicePriceDeterminationMethod == 2 &&
			invoiceHeader.getInvoiceFrequency().getID() != 0L) {
			priceDate = packingNote.getDeliveryDate();
		} else {
			priceDate = ABSDateUtils.getDateLastDayOfWeek(packingNote.getDeliveryDate());
			if (forCompanyLLG)
				priceDate = ABSDateUtils.getDatePlusDays(priceDate, -1);
		}
		return priceDate;
	}



	/**
	 * Starts from the delivered amount and subtracts every no-charge part: first issue, active
	 * season, COG first issue, previously rejected, previous shortage, sold (when sales are
	 * allowed), free clean change, GD pool deliveries and clean load. When COG is charged
	 * separately, the COG quantity is also removed. The COG no-charge parts are added back there,
	 * because they are inside the COG quantity already removed. The result can be negative.
	 */
	private int determineDeliveredAmount(ProductListPerCustomer plpc, boolean createWashCOGLine,  PackingNoteLine pnLine, boolean allowSales) {
		int deliveredAmt;
		// Example: delivered 20, first issue 2, COG first issue 1, and all else 0 gives 17.
		deliveredAmt = pnLine.getDeliveredAmount() 
		- pnLine.getNoChargeFirstIssue()
		- pnLine.getNoChargeActiveSeason()
		- pnLine.getNoChargeFirstIssueCog()	
		- pnLine.getNoChargePrevRejected()
		- pnLine.getNoChargePrevShortage()
		- (allowSales ? pnLine.getQtySold() : 0)
        - pnLine.getQtyFreeCleanChange()
        - pnLine.getNoChargeGDDeliveryForPool()
        - pnLine.getNoChargeGDDeliveryForPoolCOG()
        - pnLine.getCleanLoadQty()
        ;
		// With a COG line, the same example with a COG quantity of 5 gives 17 - 5 + 1 = 13.
		if (createWashCOGLine ||
			plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_ONLY_DELIVERY_WASHES_FOR_COG) {
			deliveredAmt = deliveredAmt -
			pnLine.getDeliveredCogQty() + pnLine.getNoChargeFirstIssueCog() + pnLine.getNoChargeGDDeliveryForPoolCOG();
		}

		// With a COG line and billing method 1, the wash quantity is always 0 and only COG is
		// charged.
		if (createWashCOGLine) {
			if (plpc.getBillingMethod() == 1) {  
				deliveredAmt = 0;
			}
		}
		return deliveredAmt;
	}


	/**
	 * Books a wash (LOG) quantity for one packing-note line into the
	 * per-size-and-distribution-point report, invoice-line and activity maps. A line is booked
	 * when the quantity is positive. A negative quantity is booked when negatives are allowed by
	 * setting, the note has origin 3, or (with the load optimizer) previous rejections or
	 * shortages exist. A zero quantity is booked when previous rejections or shortages exist.
	 */
	private void insertCostCenterForWashLOG(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
			InvoiceHeader invoiceHeader,
			PackingNote packingNote,
			ProductListPerCustomer plpc,
			InvoiceEntitiesWash invEntity_Wash,
			int deliveredAmt,
			PackingNoteLine pnLine,
			Double price,
			String budgetCode) {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.WEEKSTATISTICS);
		boolean hasLoadOptimizer = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.LOADOPTIMIZER);
		boolean delNoteAllowNegative = customerInvoiceGenerator.getSettingOrModule().isDelNoteAllowNegative();
		SizeDefinition sizeDefBasis;
		DistributionPoint distributionPointBasis = null;
		
		sizeDefBasis = plpc.getSizeDefinition();
		distributionPointBasis = packingNote.getDistributionPoint();  

		// Same key rule as in the caller: split invoices 2 with a "*" plpc uses the line's own
		// size.
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			if (plpc.getSizeDefinition().getCode().equals("*"))
				sizeDefBasis = pnLine.getSizeDefinition();
		}
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2){
			distributionPointBasis = packingNote.getDistributionPoint();							
		}
		ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);
		
		// Missing inner maps are created empty here but are stored back under the key only when
		// the quantity passes the test below, so a line with nothing to charge leaves no entry.
		HashMap costCenterReportLinesPerPrice2 = (HashMap) invEntity_Wash.getCostCenterReportLinesPerPricePerSize().get(objectKeyValueForSDL);
		if (costCenterReportLinesPerPrice2 == null)
			costCenterReportLinesPerPrice2 = new HashMap<>();		
		HashMap costCenterInvoiceLinesPerPrice2 = (HashMap) invEntity_Wash.getCostCenterInvoiceLinesPerPricePerSize().get(objectKeyValueForSDL);
		if (costCenterInvoiceLinesPerPrice2 == null)
			costCenterInvoiceLinesPerPrice2 = new HashMap<>();
		HashMap invoicelineActivitiesPerProcBU_PerPrice = (HashMap) invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().get(objectKeyValueForSDL);
		if (invoicelineActivitiesPerProcBU_PerPrice == null)
			invoicelineActivitiesPerProcBU_PerPrice = new HashMap<>();
		
		// Example: with the delivered amount at 0 and 2 previously rejected, the line is booked so
		// that the rejected items appear; with -3 and no exception setting, nothing is booked.
		if (deliveredAmt > 0 || 
				(deliveredAmt < 0 && delNoteAllowNegative) ||
				(deliveredAmt < 0 && packingNote.getOrigin() == 3)  ||
				(deliveredAmt == 0 && (pnLine.getNoChargePrevRejected() > 0 ||
						pnLine.getNoChargePrevShortage() > 0)) ||
				(deliveredAmt < 0 &&
						(pnLine.getNoChargePrevRejected() > 0 || pnLine.getNoChargePrevShortage() > 0)  &&
						hasLoadOptimizer)) { 
			// A failed reference lookup is only logged; booking continues with whatever reference
			// the note already holds.
			try {
				packingNote.setReferenceNumber(pdPackingNote.getPNReferenceNumber(packingNote.getID()));
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "Could not get Packing Note Reference");
			}
			// The reference is kept only for split invoices 5 and only when not null; every other
			// case books with an empty reference.
			if (packingNote.getReferenceNumber() == null ||
				invoiceHeader.getCustomer().getSplitInvoices() != 5) {
				packingNote.setReferenceNumber("");
			}	
			
			// Report lines are booked per cost center and delivery date at this price and budget
			// code.
			ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice2,
															 packingNote.getDistributionPoint().getCostCenter(),
															 packingNote.getDeliveryDate(),
															 deliveredAmt,
															 price,
															 budgetCode,
	   														 packingNote.getReferenceNumber());
			                                                        
			// The second quantity passed adds previously rejected and shortage items back to the
			// chargeable amount; for example, 0 charged plus 2 rejected gives 2.
			ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice2, 
														 packingNote.getDistributionPoint().getCostCenter(),
														 deliveredAmt,
								 						 price.doubleValue(),
								 						 (deliveredAmt + pnLine.getNoChargePrevRejected() + pnLine.getNoChargePrevShortage()),
								 						 true,
								 						 false,
								 						 0.0,
								 						 budgetCode,
										   				 packingNote.getReferenceNumber());
			
			
			// Inner maps are put back under the key, which registers maps created above as new.
			invEntity_Wash.getCostCenterReportLinesPerPricePerSize().put(objectKeyValueForSDL, costCenterReportLinesPerPrice2);
			invEntity_Wash.getArrayKeyValueForSDL().add(distributionPointBasis);

			invEntity_Wash.getCostCenterInvoiceLinesPerPricePerSize().put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice2);

			// Activities per processing business unit are kept only when invoiced business units
			// are checked or week statistics are active; the cost center is passed only for split
			// invoices 2.
			if (checkInternalBusinessUnit || hasWeekStatistics) {
				if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice,
																					 packingNote.getProcessBU(),
																					 packingNote.getDistributionPoint().getCostCenter(),  
																					 packingNote.getDeliveryDate(),
																					 deliveredAmt,
																					 price,
																					 budgetCode,
																					 packingNote.getReferenceNumber());
				} else {
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice,
																					 packingNote.getProcessBU(),
																					 null, 
																					 packingNote.getDeliveryDate(),
																					 deliveredAmt,
																					 price,
																					 budgetCode,
																					 packingNote.getReferenceNumber());
				}
				
				invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().put(objectKeyValueForSDL, invoicelineActivitiesPerProcBU_PerPrice);

			}
		}

	}
	

	/**
	 * Books the COG quantity of one line into iew's shared COG maps, which are not split by size.
	 * The quantity is delivered COG minus COG first issue, previously rejected and previous
	 * shortage, floored at 0 unless negatives are allowed or the note has origin 3. Example: COG
	 * 3, first issue 1, rejected 4 gives -2. That becomes 0 and nothing is booked, unless a
	 * negative is allowed, in which case -2 is booked.
	 */
	public void insertCostCenterForWashCOG(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceHeader invoiceHeader,
			PackingNote packingNote,
			InvoiceEntitiesWash invEntityWash,
			PackingNoteLine pnLine,
			Double priceCOG,
			String budgetCode
	) {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		
		boolean delNoteAllowNegative = customerInvoiceGenerator.getSettingOrModule().isDelNoteAllowNegative();
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.WEEKSTATISTICS);
		int deliveredAmtCog = 0;

		// The floor only applies when neither exception holds, so the negative branches below can
		// only pass in the exception cases.
		if (!delNoteAllowNegative && packingNote.getOrigin() != 3) {
			deliveredAmtCog = Math.max(0, pnLine.getDeliveredCogQty() -
							pnLine.getNoChargeFirstIssueCog() -
							pnLine.getNoChargePrevRejected() -
							pnLine.getNoChargePrevShortage()); 
		} else {
			deliveredAmtCog = (pnLine.getDeliveredCogQty() -
							pnLine.getNoChargeFirstIssueCog() -
							pnLine.getNoChargePrevRejected() -
							pnLine.getNoChargePrevShortage());
		}
		// A zero COG quantity is never booked.
		if (deliveredAmtCog > 0 ||
				(deliveredAmtCog < 0 && delNoteAllowNegative) ||
				(deliveredAmtCog < 0 && packingNote.getOrigin() == 3)) {
			try {
				packingNote.setReferenceNumber(pdPackingNote.getPNReferenceNumber(packingNote.getID()));
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "Could not get Packing Note Reference");
			}
			if (packingNote.getReferenceNumber() == null ||
				invoiceHeader.getCustomer().getSplitInvoices() != 5) {
					packingNote.setReferenceNumber("");
			}

			// Unlike the LOG booking, the second quantity passed equals the chargeable COG
			// quantity itself.
			ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntityWash.getCostCenterReportLinesCOGPerPrice(),
					packingNote.getDistributionPoint().getCostCenter(),
					packingNote.getDeliveryDate(),
					deliveredAmtCog,
					priceCOG,
					budgetCode,
							packingNote.getReferenceNumber());

			ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntityWash.getCostCenterInvoiceLinesCOGPerPrice(), 
					packingNote.getDistributionPoint().getCostCenter(),
					deliveredAmtCog,
					priceCOG.doubleValue(),
					deliveredAmtCog,
					true,
					false,
					0.0,
					budgetCode,
							packingNote.getReferenceNumber());

			// Activities here always carry the cost center, whatever the split-invoice setting.
			if (checkInternalBusinessUnit || hasWeekStatistics) {
				ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntityWash.getInvoicelineActivitiesPerProcBU_COGPerPrice(),
																					 packingNote.getProcessBU(),
																					 packingNote.getDistributionPoint().getCostCenter(),  
																					 packingNote.getDeliveryDate(),
																					 deliveredAmtCog,
																					 priceCOG,
																					 budgetCode,
																					 packingNote.getReferenceNumber());
			}
		}

	}
	
	/**
	 * Books a no-delivery COG quantity without any quantity test, with an empty reference and 0.0
	 * as the second quantity. The activity is kept without a cost center.
	 */
	public void insertCostCenterForWashCOG_NoDelivery(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			PackingNote packingNote,
			InvoiceEntitiesWash invEntity_Wash,
			int noDeliveredAmtCOG,
			Double priceCOG,
			String budgetCode,
			ObjectKeyValueForSDL objectKeyValueForSDL
	) {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.WEEKSTATISTICS);
			
		// Goes into the same shared COG maps as regular COG bookings, so both kinds add up per
		// cost center and price.
		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesCOGPerPrice(),
				packingNote.getDistributionPoint().getCostCenter(),
				packingNote.getDeliveryDate(),
				noDeliveredAmtCOG,
				priceCOG,
				budgetCode,
				"");
		
		// 0.0 as the second quantity separates these no-delivery charges from delivered quantities
		// in the same map.
		ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesCOGPerPrice(), 
				packingNote.getDistributionPoint().getCostCenter(),
				noDeliveredAmtCOG, 
				priceCOG.doubleValue(),
				0.0,
				true,
				false,
				0.0,
				budgetCode,
				"");
		
		if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_COGPerPrice(),
																				 packingNote.getProcessBU(),
																				 null,   // no cost center for no delivery
																				 packingNote.getDeliveryDate(),
																				 noDeliveredAmtCOG,
																				 priceCOG,
																				 budgetCode,
																				 "");
			
			// After booking, the shared COG activity map is also stored under this line's
			// size-and-distribution-point key in the per-size activity map.
			invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().put(objectKeyValueForSDL, invEntity_Wash.getInvoicelineActivitiesPerProcBU_COGPerPrice());
			
		}
	}
	/**
	 * Books a line's heavy-soil quantity at the heavy-soil price, price type 5, found for the plpc
	 * at the price date. A missing price books as -999.0. The references are empty, and the
	 * activity has no cost center.
	 */
	public void insertCostCenterForHeavySoil(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceHeader invoiceHeader,
			PackingNote packingNote,
			ProductListPerCustomer plpc,
			InvoiceEntitiesWash invEntity_Wash,
			PackingNoteLine pnLine,
			String budgetCode,
			Date priceDate
	) throws ServerArchipelException {

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);

		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.WEEKSTATISTICS);
		// The heavy-soil price is looked up once for every line with heavy soil; no cached price
		// is reused.
		GenericWashPrice gwp = pdPrices.findWashPrice(5,
				invoiceHeader.getCustomer().getID(),
				plpc.getProduct().getID(),
				plpc.getSizeDefinition().getID(),
				plpc.getFinishingMethod().getID(),
			    priceDate,
				plpc.getID());
		double priceHeavySoil = gwp == null ? -999.0 : gwp.getPrice();


		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesHeavySoilPerPrice(),	
				packingNote.getDistributionPoint().getCostCenter(),
				packingNote.getDeliveryDate(),
				pnLine.getHeavySoilQty(),
				priceHeavySoil,
				budgetCode,
				"");

	    ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesHeavySoilPerPrice(), 
	    										packingNote.getDistributionPoint().getCostCenter(),
	    										pnLine.getHeavySoilQty(),
	    										priceHeavySoil,
	    										pnLine.getHeavySoilQty(),
	    										true,
	    										false,
	    										0.0,
	    										budgetCode,
												"");

	    if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice(),
			    													 packingNote.getProcessBU(),
			    													 null, 
			    													 packingNote.getDeliveryDate(),
			    													 pnLine.getHeavySoilQty(),
			    													 priceHeavySoil,
			    													 budgetCode,
																	 "");
	    }
	}
	
	/**
	 * Books the free-clean-change quantity at price 0.0 into its own maps, so it is shown on cost
	 * centers without charge. The references are empty, and the activity has no cost center.
	 */
	public void insertCostCenterForFreeCleanCharge(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
				PackingNote packingNote,
				InvoiceEntitiesWash invEntity_Wash,
				PackingNoteLine pnLine,
				String budgetCode
		) {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.WEEKSTATISTICS);  
		
		
		// Report lines still record quantity per cost center and delivery date even though the
		// price is zero.
		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesFreeCleanChange(),	
				packingNote.getDistributionPoint().getCostCenter(),
				packingNote.getDeliveryDate(),
				pnLine.getQtyFreeCleanChange(),
				0.0,
				budgetCode,
				"");

	    ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesFreeCleanChange(), 
	    										packingNote.getDistributionPoint().getCostCenter(),
	    										pnLine.getQtyFreeCleanChange(),
	    										0.0,
	    										pnLine.getQtyFreeCleanChange(),
	    										true,
	    										false,
	    										0.0,
	    										budgetCode,
												"");

	    if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_FreeCleanChange(),
			    													 packingNote.getProcessBU(),
			    													 null, 
			    													 packingNote.getDeliveryDate(),
			    													 pnLine.getQtyFreeCleanChange(),
			    													 0.0,
			    													 budgetCode,
																	 "");
	    }
	}
	
	/**
	 * Books the quantity sold at the sales price found for the note's price date into the sold
	 * maps. The references are empty, and the activity has no cost center.
	 */
	public void insertCostCenterSalesQtySold(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			PackingNote packingNote,
			InvoiceEntitiesWash invEntity_Wash,
			PackingNoteLine pnLine,
			Double priceSold,
			String budgetCode
) {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.WEEKSTATISTICS);

		
		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesSoldPerPrice(),	
				packingNote.getDistributionPoint().getCostCenter(),
				packingNote.getDeliveryDate(),
				pnLine.getQtySold(),
				priceSold,
				budgetCode,
				"");

	    ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesSoldPerPrice(), 
	    										packingNote.getDistributionPoint().getCostCenter(),
	    										pnLine.getQtySold(),
	    										priceSold.doubleValue(), 
	    										pnLine.getQtySold(),
	    										true,
	    										false,
	    										0.0,
	    										budgetCode,
												"");
	    if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_SoldPerPrice(),
			    													 packingNote.getProcessBU(),
			    													 null, 
			    													 packingNote.getDeliveryDate(),
			    													 pnLine.getQtySold(),
			    													 priceSold,
			    													 budgetCode,
																	 "");
	    }
	}
	
	
	/**
	 * Charges sales from client delivery note lines. One sales price is used for every line: the
	 * price of the week ending on the invoice end date, or of the week before. Each line matching
	 * the plpc gets its cost center from the client's distribution point and is booked into the
	 * per-size maps with its counted plus scanned-out quantity. It is then removed from iew's list
	 * and added to the processed list with that cost center set.
	 */
	public void processSalesLineForCDN(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc,
			InvoiceEntitiesWash invEntity_Wash) throws ServerArchipelException{
		
		InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);

		DistributionPoint dip;
		
		boolean useBudget = false;
		// This budget test has no module check; the module is checked when the budget code is
		// built per line.
		if (plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();			
			if (ABSDateUtils.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 &&
				ABSDateUtils.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0) {
				if (budget.isUsedForInvoicing()) {
					useBudget = true;
				}		
			}
		}	
		
		ArrayList cdnLines = invEntity_Wash.getCdnLines();
		
		boolean hasTextileControlling = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.TEXTILECONTROLLING) ||
										customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.BUDGETMGMTINVOICING);

		// A null or empty list leaves iew untouched, including its processed-lines list.
		if (cdnLines != null && cdnLines.isEmpty() == false) {
			ClientDeliveryNoteLine cdnLine;
			Date endOfWeek;		
			Double cdnSalesPrice;
			// Example: if the invoice end date is not the last day of its week, that week-end date
			// lies after the end, so the date moves back 7 days to the last complete week. An end
			// date on a week end is used as-is.
			endOfWeek = ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate());
			if (ABSDateUtils.compareSQLDates(endOfWeek, invoiceHeader.getEndDate()) != 0) {
				endOfWeek = ABSDateUtils.getDatePlusDays(endOfWeek, -7);
			}
			// One sales price for all client lines; a date missing from the SALES map gives
			// -999.0.
			cdnSalesPrice = invEntity_Wash.getAllActiveSALESPricesPerDate().get(endOfWeek);
			double sprice = cdnSalesPrice == null ? -999.0 : cdnSalesPrice.doubleValue();

			invEntity_Wash.initializecProcessedCDNLines();  
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class); 	
			InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);

			if (invEntity_Wash.getDistinctCostCenters() == null)
				invEntity_Wash.setDistinctCostCenters(new ArrayList<CostCenter>());
			int clientInvoicedBasedOn = customerInvoiceGenerator.getSettingOrModule().getClientInvoicedBasedOn();
			boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
			boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.WEEKSTATISTICS);
			// The loop removes processed lines from iew's list in place, so the list ends up
			// holding only lines that did not match.
			for (Iterator it = cdnLines.iterator(); it.hasNext(); ) {
				cdnLine = (ClientDeliveryNoteLine) it.next();	
				String budgetCode = "";
				if (hasTextileControlling && useBudget) {
					budgetCode = cdnLine.isNoDepartmentBudget() ?
								""
							    : plpc.getCustomerBudegetDef().getCode();
				}
				
				// The active check uses the delivery date when clientInvoicedBasedOn is 0 and the
				// batch date otherwise; the bookings below always use the delivery date.
				if (invEntity_Wash.isCheckDeliveryDate() &&
					!plpc.isActive(clientInvoicedBasedOn == 0 ? 
										cdnLine.getClientDeliveryNote().getDeliveryDate() : 
											cdnLine.getClientDeliveryNote().getBatch().getBatchDate())
					)
					continue;
				// Lines for other products, sizes or finishing methods stay in the list for other
				// plpcs.
				if (! utility.lineBelongToPLPC(plpc,
											   cdnLine.getProduct(),
											   cdnLine.getSizeDefinition(),
											   cdnLine.getFinishingMethod()
											   ))
					continue;
				// The cost center comes from the client's distribution point rather than from the
				// note, and is recorded once in the distinct cost centers.
				dip = pdClient.getDipAndCC(cdnLine.getClientDeliveryNote().getClient().getID());

				if (!invEntity_Wash.getDistinctCostCenters().contains(dip.getCostCenter()))
					invEntity_Wash.getDistinctCostCenters().add(dip.getCostCenter());

				// Chargeable quantity is counted-out plus scanned-out; no no-charge parts are
				// subtracted for client lines.
				int deliveredAmt = cdnLine.getQtyCountedOut() + cdnLine.getQtyScannedOut();
				customerInvoiceGenerator.write_debugMessage(3, "CLIENT NOTE=" + cdnLine.getClientDeliveryNote().getNoteNumber() +
							", DelivDate=" + (clientInvoicedBasedOn == 0 ? 
																		cdnLine.getClientDeliveryNote().getDeliveryDate() : 
																		cdnLine.getClientDeliveryNote().getBatch().getBatchDate()) +
							", CostCenterID=" + dip.getCostCenter().getID() +
							", SizeDefID=" + cdnLine.getSizeDefinition().getID() +
							", QTY=" + deliveredAmt);
				
				SizeDefinition sizeDefBasis = plpc.getSizeDefinition();
				DistributionPoint distributionPointBasis = null;
				
				// Same size rule as for packing notes: split invoices 2 with a "*" plpc keys by
				// the line's size.
				if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
					if (plpc.getSizeDefinition().getCode().equals("*"))
						sizeDefBasis = cdnLine.getSizeDefinition();
				}
				
				// The key always uses the client's distribution point, whatever the split-invoice
				// setting.
				distributionPointBasis = dip;	
				ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);
				
				// Missing inner maps start empty and are stored under the key after booking.
				HashMap costCenterReportLinesPerPrice2 = (HashMap) invEntity_Wash.getCostCenterReportLinesPerPricePerSize().get(objectKeyValueForSDL);
				if (costCenterReportLinesPerPrice2 == null)
					costCenterReportLinesPerPrice2 = new HashMap<>();	
				HashMap costCenterInvoiceLinesPerPrice2 = (HashMap) invEntity_Wash.getCostCenterInvoiceLinesPerPricePerSize().get(objectKeyValueForSDL);
				if (costCenterInvoiceLinesPerPrice2 == null)
					costCenterInvoiceLinesPerPrice2 = new HashMap<>();
				// The activity map container may be absent on iew, so it is checked before the
				// lookup.
				HashMap invoicelineActivitiesPerProcBU_PerPrice = invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize() != null ?
																  (HashMap) invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().get(objectKeyValueForSDL) :
																	null;
				if (invoicelineActivitiesPerProcBU_PerPrice == null)
					invoicelineActivitiesPerProcBU_PerPrice = new HashMap<>();
				
				// Booked with an empty reference at the single sales price found above.
				ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice2,
																	 dip.getCostCenter(),
																	 cdnLine.getClientDeliveryNote().getDeliveryDate(),
																	 deliveredAmt,
																	 sprice,
																	 budgetCode,
																	 "");

				
				ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice2, 
																dip.getCostCenter(), 
																deliveredAmt, 
																deliveredAmt * sprice, 
																sprice, 
									                                        deliveredAmt * sprice, 
									                                        false, 
									                                        budgetCode,
																			"");
				
				// For split invoices 2 the activity keeps the cost center; otherwise it has none.
				if (checkInternalBusinessUnit || hasWeekStatistics) {
					if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice,
																				 cdnLine.getClientDeliveryNote().getProcessBU(),
																				 dip.getCostCenter(),  
																				 cdnLine.getClientDeliveryNote().getDeliveryDate(),
																				 deliveredAmt,
																				 sprice,
																				 budgetCode,
																				 "");
					} else {
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice,
																				 cdnLine.getClientDeliveryNote().getProcessBU(),
																				 null,  
																				 cdnLine.getClientDeliveryNote().getDeliveryDate(),
																				 deliveredAmt,
																				 sprice,
																				 budgetCode,
																				 "");
					}

					invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().put(objectKeyValueForSDL, invoicelineActivitiesPerProcBU_PerPrice);
				}
				
				// The maps are put back even when the activity step was skipped, so new maps are
				// registered.
				invEntity_Wash.getCostCenterReportLinesPerPricePerSize().put(objectKeyValueForSDL, costCenterReportLinesPerPrice2);
				invEntity_Wash.getArrayKeyValueForSDL().add(distributionPointBasis);
				invEntity_Wash.getCostCenterInvoiceLinesPerPricePerSize().put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice2);

				// Removal goes through the iterator; the line gets its cost center before it joins
				// the processed list.
				it.remove();
				cdnLine.setCostCenter(dip.getCostCenter());	
				invEntity_Wash.getcProcessedCDNLines().add(cdnLine);
			} 
		} 
	}
	
	/**
	 * Subtracts free-of-charge quantities defined on standard delivery lines from the maps filled
	 * by the processing methods. It works only on invoice type 1, outside no-delivery mode, with
	 * split invoices 2 or free-of-charge per date, and only when some per-size data and cost
	 * centers exist. Every size-and-distribution-point key is paired with every distinct cost
	 * center, and the standard delivery lines for that combination are fetched. The matching
	 * quantity is then removed according to each line's frequency.
	 */
	public void processFreeOfCharge(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntitiesWash invEntityWash) throws ServerArchipelException{
		
		boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);

		// All conditions must hold; otherwise nothing is removed and the maps stay as the
		// processing methods left them.
		if (invEntityWash.getCostCenterReportLinesPerPricePerSize() != null &&
		   invEntityWash.getCostCenterReportLinesPerPricePerSize().size() > 0 &&
		   invoiceHeader.getInvoiceType() == 1 &&
		   !invEntityWash.isCreateWashNoDelivery() &&
		   (invoiceHeader.getCustomer().getSplitInvoices() == 2 || freeOfChargeInCplPerDate) && 
		   invEntityWash.getDistinctCostCenters() != null && invEntityWash.getDistinctCostCenters().size() >= 1){
		
			
			// Each key gives the size and distribution point used to fetch standard delivery
			// lines.
			Iterator itSIZEandDIP = invEntityWash.getCostCenterReportLinesPerPricePerSize().keySet().iterator();
			while (itSIZEandDIP.hasNext())	{
				ObjectKeyValueForSDL objectKeyValueForSDL = (ObjectKeyValueForSDL) itSIZEandDIP.next();
				
				HashMap costCenterReportLinesPerPrice2 = (HashMap) invEntityWash.getCostCenterReportLinesPerPricePerSize().get(objectKeyValueForSDL);
				HashMap costCenterInvoiceLinesPerPrice2 = (HashMap) invEntityWash.getCostCenterInvoiceLinesPerPricePerSize().get(objectKeyValueForSDL);
				HashMap invoicelineActivitiesPerProcBU_PerPrice = invEntityWash.getInvoicelineActivitiesPerProcBU_PerPricePerSize() != null ?
																  (HashMap) invEntityWash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().get(objectKeyValueForSDL) :
																	  null;

				CostCenter costCenter; SizeDefinition sizeDef; DistributionPoint distributionPoint;
				// Every key is paired with every distinct cost center, so without per-date mode
				// the same distribution point is queried once per cost center.
				for (Iterator itCC = invEntityWash.getDistinctCostCenters().iterator(); itCC.hasNext(); ) {
					costCenter = (CostCenter) itCC.next();	
					sizeDef = objectKeyValueForSDL.getSizeDefinition();
					distributionPoint = objectKeyValueForSDL.getDistributionPoint();
					ArrayList stDelivLines = null;

					// In per-date mode, lines are queried for the invoice start to end date range,
					// and only when the key's distribution point belongs to the current cost
					// center; otherwise they are queried at the invoice end date.
					if (freeOfChargeInCplPerDate) {
						if (distributionPoint.getCostCenter() != null && distributionPoint.getCostCenter().getID() == costCenter.getID()){//only if  existing DP and it is the one related to the current costCenter
							stDelivLines = pdStandardDeliveryLine.getSDLinesWithFreeOfChargeInCplPerDate(plpc.getProduct().getID(),
																   sizeDef.getID(), 
																   plpc.getFinishingMethod().getID(),
																   costCenter.getID(),
																   distributionPoint.getID(),
																   invoiceHeader.getStartDate(),
																   invoiceHeader.getEndDate(),
																   (int) invoiceHeader.getInvoiceFrequency().getID());
								
						}
					} else {
						stDelivLines = pdStandardDeliveryLine.getSDLinesWithFreeOfCharge(plpc.getProduct().getID(),
																 sizeDef.getID(), 
																 plpc.getFinishingMethod().getID(),
																 costCenter.getID(),
																 distributionPoint.getID(),
																 invoiceHeader.getEndDate(),
																 (int) invoiceHeader.getInvoiceFrequency().getID());
					}

					// In per-date mode, pairs of a distribution point and a foreign cost center
					// are skipped before any removal.
					if (freeOfChargeInCplPerDate && (distributionPoint.getCostCenter() == null || distributionPoint.getCostCenter().getID() != costCenter.getID()))
							continue;
										
					customerInvoiceGenerator.write_debugMessage(4, "Determine QtyFreeOfCharge from SDL for SizeID=" + sizeDef.getID() + ", distrPointID=" + distributionPoint.getID()+ ", costCenterID="+costCenter.getID()+":");
					// An empty or null result only logs that no free quantity is defined.
					if (stDelivLines != null && !stDelivLines.isEmpty()){
						Iterator itSDL = stDelivLines.iterator();
						while (itSDL.hasNext()) {
							StandardDeliveryLine sdl = (StandardDeliveryLine) itSDL.next();
							
							// treat a 4-weekly customer activity frequency as weekly for these lines
							if (sdl.getFreeQtyFrequency() == 0 &&
								!freeOfChargeInCplPerDate &&
								! sdl.getProductListPerCustomer().isInvoiceFreqRelatedRentPrice() &&   
								sdl.getProductListPerDistrPoint().getFreeQtyFrequency() == 0 &&
								sdl.getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities() == 40) {
								// Changes only the in-memory frequency of this plpd from 40 to 10,
								// so the branch below removes free quantities per week instead of
								// per four weeks.
								sdl.getProductListPerDistrPoint().setFreeQtyFrequencyFromCustomerActivities(10);
								
							}
							customerInvoiceGenerator.write_debugMessage(4, "    SDL_ID="+sdl.getID()+", Active: " + sdl.getDateActive() + "..." + sdl.getDateInactive() +
																			", delSch=" + sdl.getDeliveryScheme().getCode() + 
																			(sdl.getFreeQtyFrequency() == 0 ? "free of charge is determined: PerRange": "free of charge is determined: PerInvoice") +
																			", range of frequency="+sdl.getProductListPerDistrPoint().getFreeQtyFrequencyDescriptionFromCustomerActivities()+
																			(freeOfChargeInCplPerDate ? " " : ", freeOfChargeQty= " + String.valueOf(sdl.getQtyFreeOfCharge()))
					   									);
							
							// Frequency 0 removes per range of the customer activity frequency;
							// frequency 1 removes per invoice at the end date; any other value
							// removes nothing.
							if (sdl.getFreeQtyFrequency() == 0) {
								// Value 10 removes per week and cost center; the activity maps are
								// adjusted only when they exist.
								if (sdl.getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities() == 10){ 
									ccrp.removeQuantityPerWeekAndCostCenter(customerInvoiceGenerator,
																		  costCenterReportLinesPerPrice2,
																		  costCenterInvoiceLinesPerPrice2,
																		  sdl);
									if (invoicelineActivitiesPerProcBU_PerPrice != null) {
										ccrp.removeQuantityPerWeekAndCostCenter_fromILA(customerInvoiceGenerator,
																					  invoicelineActivitiesPerProcBU_PerPrice,
																					  sdl);
									}
								} else if (sdl.getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities() == 40) { 
									// Value 40 removes per four-week period, using the invoice end
									// year and end week to place the period.
									ccrp.removeQuantityPer4WeeklyAndCostCenter(customerInvoiceGenerator,
																				costCenterReportLinesPerPrice2,
																				costCenterInvoiceLinesPerPrice2,
																				sdl, 
																				invoiceHeader.getEndYear(),
																				invoiceHeader.getEndWeek());
									if (invoicelineActivitiesPerProcBU_PerPrice != null) {
										ccrp.removeQuantityPer4WeeklyAndCostCenter_fromILA(customerInvoiceGenerator,
																					 invoicelineActivitiesPerProcBU_PerPrice,
																					 sdl,
																					 invoiceHeader.getEndYear(),
																					 invoiceHeader.getEndWeek());
									}
								} else {
									// Any other activity frequency removes per month between the
									// invoice start and end dates.
									ccrp.removeQuantityPerMonthlyAndCostCenter(customerInvoiceGenerator,
													  costCenterReportLinesPerPrice2,
													  costCenterInvoiceLinesPerPrice2,
													  sdl,
													  invoiceHeader.getStartDate(),
													  invoiceHeader.getEndDate());
									if (invoicelineActivitiesPerProcBU_PerPrice != null) {
										ccrp.removeQuantityPerMonthlyAndCostCenter_fromILA(customerInvoiceGenerator,
												   invoicelineActivitiesPerProcBU_PerPrice,
												   sdl,
												   invoiceHeader.getStartDate(),
												   invoiceHeader.getEndDate());
									}
								}
							} else if (sdl.getFreeQtyFrequency() == 1){
								// Per-invoice removal uses only the invoice end date.
								ccrp.removeQuantityPerInvoiceAndCostCenter(customerInvoiceGenerator,											
																		  costCenterReportLinesPerPrice2,
																		  costCenterInvoiceLinesPerPrice2,
																		  sdl,
																		  invoiceHeader.getEndDate());
								if (invoicelineActivitiesPerProcBU_PerPrice != null) {
									ccrp.removeQuantityPerInvoiceAndCostCenter_fromILA(customerInvoiceGenerator,
																			   invoicelineActivitiesPerProcBU_PerPrice,
																			   sdl,
																			   invoiceHeader.getEndDate());
								}
							}
						}
					} else {
						// Missing standard delivery lines leave the quantities unchanged.
						customerInvoiceGenerator.write_debugMessage(4, " 0, because it is no SDL defined for this period, or SDL has no free of charge defined. ");
					}
				}
			}
		}
	}
	

	/**
	 * Merges model-product invoice lines into lines of their parent product. The header's line
	 * list is drained from the front. A line that cannot be collapsed is moved to the result
	 * unchanged. A collapsable line absorbs every later collapsable line with the same parent
	 * product, compatible pricing and a common size. Absorbed lines are removed, and their
	 * quantities, additions and cost center lines are summed into the surviving line. Merged lines
	 * then get the parent product, code, description, recomputed amount and common size. The
	 * result replaces the header's list.
	 */
	public void collapseInvoiceLinesFromModelsToProducts(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A null or empty list is left as it is.
		if (invoiceHeader.getInvoiceLines() == null ||
		   invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}
		
		// The price-per-change setting is read once; it controls the amount multiplier below.
		boolean setPricePerChange = customerInvoiceGenerator.getSettingOrModule().isSetPricePerChange();
		// The special size definition is loaded and described once up front, so it is ready if it
		// turns out to be the common size.
		SizeDefinition specialSizeDefinition = new SizeDefinition(pdProductListPerCustomer.getSpecialSizeID());
		
		customerInvoiceGenerator.getInvoiceEntities().getSizeDefinitionFromList(specialSizeDefinition);
			
		customerInvoiceGenerator.getInvoiceEntities().updateStrDescription(specialSizeDefinition, invoiceHeader.getCustomer().getLanguage());
		
		// create a list with the collapsed invoice lines
		ArrayList collapsedInvLines = new ArrayList<>();

		InvoiceLine crtInvoiceLine, invoiceLineCollapsable;
		SizeDefinition commonSizeDef;
		
		// Each pass removes at least the current line from the header list, so the loop ends once
		// every line is placed in the result or merged into another.
		while (invoiceHeader.getInvoiceLines().size() > 0) {
			// get the first element of the not-collapsed list of invoice lines and remove it
			crtInvoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(0);
			invoiceHeader.getInvoiceLines().remove(0);
			
			if (! isCollapsableInvoiceLine(crtInvoiceLine) ) {
				// directly insert the element into the collapsed list
				collapsedInvLines.add(crtInvoiceLine);
			} else {
				// the element is collapsable, so we'll search for similar elements to collapse it with
				
				// parentProduct - holds the product that must be used in the collapsed invoice line
				Product parentProduct = ((InvoiceLineProduct)crtInvoiceLine).getProduct();
				// The line's own size is the default common size until a candidate supplies
				// another.
				commonSizeDef = ((InvoiceLineProduct)crtInvoiceLine).getSizeDefinition();
								
				ProductListPerCustomer plpc;
				
				// For a model, the parent product becomes the product to merge under, and is
				// loaded and described first.
				if (((InvoiceLineProduct)crtInvoiceLine).getProduct() != null && ((InvoiceLineProduct)crtInvoiceLine).getProduct().isModel()) { 
					parentProduct = ((InvoiceLineProduct)crtInvoiceLine).getProduct().getParentProduct();
					
					customerInvoiceGenerator.getInvoiceEntities().getProductFromList(parentProduct);
					customerInvoiceGenerator.getInvoiceEntities().updateStrDescription(parentProduct, invoiceHeader.getCustomer().getLanguage());
				}
				
				// check if a PLPC exists for the special size
				plpc = null;
				try {
					// A lookup failure counts as "no special-size plpc", which limits merging to
					// lines of identical size.
					plpc = pdProductListPerCustomer.getProductListPerCustomer(crtInvoiceLine.getInvoiceHeader().getInvoiceDate(), crtInvoiceLine.getInvoiceHeader().getCustomer().getID(), ((InvoiceLineProduct)crtInvoiceLine).getProduct().getID(), pdProductListPerCustomer.getSpecialSizeID(), ((InvoiceLineProduct)crtInvoiceLine).getFinishingMethod().getID());
				} catch (Exception exc) {
					plpc = null;
				}
				// Whether the current line's product has a plpc for the special size decides
				// whether lines of different sizes may merge.
				boolean existsPLPCForSpecialSize_crt = (plpc != null);
				
				boolean oneMoreCollapsableLineFound = false;
								
				// search for products / models with the same parent product
				for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext(); ) {
					// Candidates are all lines still in the header list after the current one.
					invoiceLineCollapsable = (InvoiceLine) it.next();

					// check if the invoice line is collapsable
					if (! isCollapsableInvoiceLine(invoiceLineCollapsable))
						continue;

					// A candidate's merge product is its parent for a model and its own product
					// otherwise; null or different products are skipped.
					Product parentProductOfInvoiceLineCollapsable = ((InvoiceLineProduct)invoiceLineCollapsable).getProduct();
					
					if (((InvoiceLineProduct)invoiceLineCollapsable).getProduct() != null && ((InvoiceLineProduct)invoiceLineCollapsable).getProduct().isModel())
						parentProductOfInvoiceLineCollapsable = ((InvoiceLineProduct)invoiceLineCollapsable).getProduct().getParentProduct();

					if (parentProductOfInvoiceLineCollapsable == null || !parentProductOfInvoiceLineCollapsable.equals(parentProduct))
						continue;

					// Pricing, type, billing and tax must match first (areLinesCollapsable); only
					// then is a common size searched.
					if (areLinesCollapsable(customerInvoiceGenerator, (InvoiceLineProduct)invoiceLineCollapsable, (InvoiceLineProduct)crtInvoiceLine)) {
						// check if there's a common size definition for the collapsable lines
						commonSizeDef = getCommonSizeDefinition((InvoiceLineProduct)invoiceLineCollapsable, (InvoiceLineProduct)crtInvoiceLine, existsPLPCForSpecialSize_crt);

						// commonSizeDef is reassigned for every candidate that passes
						// areLinesCollapsable, so after the scan it holds the result of the last
						// such candidate, possibly null.
						if (commonSizeDef != null) {
							// at least 1 line is collapsable - (change the product) and collapse the lines
							if (! oneMoreCollapsableLineFound) {
								// On the first merge only, the parent product is loaded and the
								// current line's merge is logged.
								customerInvoiceGenerator.getInvoiceEntities().getProductFromList(parentProduct);
								customerInvoiceGenerator.getInvoiceEntities().updateStrDescription(parentProduct, invoiceHeader.getCustomer().getLanguage());
								if (((InvoiceLineProduct)crtInvoiceLine).getProduct() != null) {
									String msg;
									if (((InvoiceLineProduct)crtInvoiceLine).getProduct().isModel()) {
										msg = (invoiceLineCollapsable.getInvoiceLineType().getType() == 1 ? "RENT" : "WASH") + " invoice line for MODEL=" +
												 ((InvoiceLineProduct)crtInvoiceLine).getProduct().getCode() + ", size=" +
												 ((InvoiceLineProduct)crtInvoiceLine).getSizeDefinition().getCode() + ", finMeth=" +
												 ((InvoiceLineProduct)crtInvoiceLine).getFinishingMethod().getCode() + ", billedQty=" +
												 crtInvoiceLine.getBilledQty() + " is collapsed to PRODUCT=" +
												 parentProduct.getCode() + ", size=" +
												 commonSizeDef.getCode();
										customerInvoiceGenerator.write_debugMessage(2, msg);
									} else {
										msg = (invoiceLineCollapsable.getInvoiceLineType().getType() == 1 ? "RENT" : "WASH") + " invoice line for PRODUCT=" +
												 ((InvoiceLineProduct)crtInvoiceLine).getProduct().getCode() + ", size=" +
												 ((InvoiceLineProduct)crtInvoiceLine).getSizeDefinition().getCode() + ", finMeth=" +
												 ((InvoiceLineProduct)crtInvoiceLine).getFinishingMethod().getCode() + ", billedQty=" +
												 crtInvoiceLine.getBilledQty() + " is collapsed to PRODUCT=" +
												 parentProduct.getCode() + ", size=" +
												 commonSizeDef.getCode();
										customerInvoiceGenerator.write_debugMessage(2, msg);										
									}
								}
								
							}
							
							// Marks that the current line absorbed at least one other line.
							oneMoreCollapsableLineFound = true;
							
							// remove the invoice line from the list
							it.remove();
							
							if (((InvoiceLineProduct)invoiceLineCollapsable).getProduct() != null) {
								String msg;
								if (((InvoiceLineProduct)invoiceLineCollapsable).getProduct().isModel()) {
									msg = (invoiceLineCollapsable.getInvoiceLineType().getType() == 1 ? "RENT" : "WASH") + " invoice line for MODEL=" +
											 ((InvoiceLineProduct)invoiceLineCollapsable).getProduct().getCode() + ", size=" +
											 ((InvoiceLineProduct)invoiceLineCollapsable).getSizeDefinition().getCode() + ", finMeth=" +
											 ((InvoiceLineProduct)invoiceLineCollapsable).getFinishingMethod().getCode() + ", billedQty=" +
											 invoiceLineCollapsable.getBilledQty() + " is collapsed to PRODUCT=" +
											 parentProduct.getCode() + ", size=" +
											 commonSizeDef.getCode();
									customerInvoiceGenerator.write_debugMessage(2, msg);
								} else {
									msg = (invoiceLineCollapsable.getInvoiceLineType().getType() == 1 ? "RENT" : "WASH") + " invoice line for PRODUCT=" +
											 ((InvoiceLineProduct)crtInvoiceLine).getProduct().getCode() + ", size=" +
											 ((InvoiceLineProduct)crtInvoiceLine).getSizeDefinition().getCode() + ", finMeth=" +
											 ((InvoiceLineProduct)crtInvoiceLine).getFinishingMethod().getCode() + ", billedQty=" +
											 crtInvoiceLine.getBilledQty() + " is collapsed to PRODUCT=" +
											 parentProduct.getCode() + ", size=" +
											 commonSizeDef.getCode();
									customerInvoiceGenerator.write_debugMessage(2, msg);
								}
							}
							
							
							
							// Billed, delivered, abused and inventory quantities are summed into
							// the surviving line.
							crtInvoiceLine.setBilledQty(crtInvoiceLine.getBilledQty() + invoiceLineCollapsable.getBilledQty());
							((InvoiceLineProduct)crtInvoiceLine).setDeliveredQty(((InvoiceLineProduct)crtInvoiceLine).getDeliveredQty() + ((InvoiceLineProduct)invoiceLineCollapsable).getDeliveredQty());
							((InvoiceLineProduct)crtInvoiceLine).setAbusedQuantity(((InvoiceLineProduct)crtInvoiceLine).getAbusedQuantity() + ((InvoiceLineProduct)invoiceLineCollapsable).getAbusedQuantity());
							((InvoiceLineProduct)crtInvoiceLine).setInventoryQty(((InvoiceLineProduct)crtInvoiceLine).getInventoryQty() + ((InvoiceLineProduct)invoiceLineCollapsable).getInventoryQty());
							// Additions and cost center lines are merged by matching keys, and
							// unmatched entries from the absorbed line are appended.
							crtInvoiceLine.setAllInvoiceLineAdditions(getCollapsedInvoiceLineAdditions(crtInvoiceLine.getAllInvoiceLineAdditions(), invoiceLineCollapsable.getAllInvoiceLineAdditions()));
							crtInvoiceLine.setAllCostCenterInvoiceLines(getCollapsedCostCenterInvoiceLines(crtInvoiceLine.getAllCostCenterInvoiceLines(), invoiceLineCollapsable.getAllCostCenterInvoiceLines()));
							crtInvoiceLine.setAllCostCenterReportLines(getCollapsedCostCenterReportLines(crtInvoiceLine.getAllCostCenterReportLines(), invoiceLineCollapsable.getAllCostCenterReportLines()));
						}
					}
				}
				
				// A line that absorbed nothing keeps its own product and size, even when it is a
				// model.
				if (! oneMoreCollapsableLineFound) {
					// the line is not collapsable - add it directly into the collapsed list
					collapsedInvLines.add(crtInvoiceLine);
				} else {
									
					// setting the product / default values if model
										
					if (((InvoiceLineProduct)crtInvoiceLine).getProduct() != null) {
						// Only model lines switch to the parent product, and they take the parent
						// plpc's custom code and description when these are non-empty.
						if (((InvoiceLineProduct)crtInvoiceLine).getProduct().isModel()) {
							// get the plpc for the parent product
							ProductListPerCustomer parentPLPC;
							
							// A failed parent plpc lookup falls back to the parent product's own
							// code and description, and leaves the soil count method unchanged.
							parentPLPC = null;
							try {
								parentPLPC = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(),
																						invoiceHeader.getCustomer().getID(),
																						parentProduct.getID(),
															                            ((InvoiceLineProduct)crtInvoiceLine).getSizeDefinition().getID(),
																						((InvoiceLineProduct)crtInvoiceLine).getFinishingMethod().getID());
															
							} catch (Exception exc) {
								parentPLPC = null;
							}
						
							((InvoiceLineProduct)crtInvoiceLine).setProduct(parentProduct);
							crtInvoiceLine.setCode(parentPLPC != null && parentPLPC.getCustomCode() != null && !"".equals(parentPLPC.getCustomCode()) ? parentPLPC.getCustomCode() : parentProduct.getCode());
							crtInvoiceLine.setDescription(parentPLPC != null && parentPLPC.getCustomDescription() != null && !"".equals(parentPLPC.getCustomDescription()) ? parentPLPC.getCustomDescription() : parentProduct.getStrDescription());
						
							if (parentPLPC != null) {
								((InvoiceLineProduct)crtInvoiceLine).setSoilCountMethod(parentPLPC.getSoilCountMethod());
							}
						}
					
						double amount = 0;
						// amount = price × billed qty × (100 − discount) / 100, rounded to the
						// currency's invoice decimals; the -999.0 marker leaves the amount 0.
						// Example: 2.50 × 10 with 20% discount gives 20.00. With billing method 1,
						// price per change and quantity column 2, the rounded amount is doubled to
						// 40.00.
						if (crtInvoiceLine.getPrice() != -999.0) {
							amount = ABSNumberUtils.round(crtInvoiceLine.getPrice() * crtInvoiceLine.getBilledQty() * (100 - crtInvoiceLine.getDiscountPercentage()) / 100,
									invoiceHeader.getCurrency().getInvoiceAmountDecimals());
							if (((InvoiceLineProduct)crtInvoiceLine).getBillingMethod()== 1 && setPricePerChange && 
							   ((InvoiceLineProduct)crtInvoiceLine).getInvoiceQtyColumn() != 0)  amount = amount * ((InvoiceLineProduct)crtInvoiceLine).getInvoiceQtyColumn();
						}
						// The amount is recomputed because billed quantity changed through the
						// merge.
						crtInvoiceLine.setAmount(amount);
						// set the size definition
						if (commonSizeDef != null)
							((InvoiceLineProduct)crtInvoiceLine).setSizeDefinition(commonSizeDef);

						// add the line into the collapsed list
						customerInvoiceGenerator.write_debugMessage(4, "Collapsed invoice line: PRODUCT=" + ((InvoiceLineProduct)crtInvoiceLine).getProduct().getCode() +
								", SIZEDEF=" + ((InvoiceLineProduct)crtInvoiceLine).getSizeDefinition().getCode() +
								", BILLEDQTY=" + ((InvoiceLineProduct)crtInvoiceLine).getBilledQty() +
								", AMOUNT=" + ((InvoiceLineProduct)crtInvoiceLine).getAmount()
					   );	
						
						// Merged lines join the result here, after their size and amount have been
						// set.
						collapsedInvLines.add(crtInvoiceLine);
 					}
	
				}
				
			}
			
		}		
		
		// set the collapsed invoice lines into the header
		invoiceHeader.setInvoiceLines(collapsedInvLines);
	}

	/**
	 * Returns whether the invoice line is collapsable or not
	 * @param invoiceLine the invoice line to be checked
	 * @return true if the invoice line can be collapsed
	 */
	protected boolean isCollapsableInvoiceLine (InvoiceLine invoiceLine) {
		// check invoice line
		if (invoiceLine == null || invoiceLine.getInvoiceLineType() == null)
			return false;

		// Only invoice line types 1 and 2 can collapse.
		if (invoiceLine.getInvoiceLineType().getType() != 1 &&
				invoiceLine.getInvoiceLineType().getType() != 2)
			return false;
		
		// Only product lines carry the product, size and finishing method that the merge compares.
		if (! (invoiceLine instanceof InvoiceLineProduct))
			return false;
		
		// A line with detail lines is never merged, so its details stay attached to it.
		if (invoiceLine.getAllInvoiceLineDetails() != null &&
		    invoiceLine.getAllInvoiceLineDetails().size() > 0)
			return false;
		
		return true;
	}

	
	/**
	 * Collapses the invoice line additions
	 * @param invoiceLineAdditions1
	 * @param invoiceLineAdditions2
	 * @return the collapsed invoice line additions
	 */
	protected ArrayList getCollapsedInvoiceLineAdditions(ArrayList invoiceLineAdditions1, ArrayList invoiceLineAdditions2) {
		// Null lists are treated as empty; the caller's non-null second list is changed in place.
		if (invoiceLineAdditions1 == null)
			invoiceLineAdditions1 = new ArrayList<>();
		if (invoiceLineAdditions2 == null)
			invoiceLineAdditions2 = new ArrayList<>();

		// Each first-list addition takes the quantity of at most one second-list addition with the
		// same year, week and wearer employment (both null also counts as equal). Matched entries
		// leave the second list, and the leftovers are appended. Example: list one holds (Y, week
		// 5, qty 3), and list two holds (Y, 5, 2) and (Y, 6, 1). The result is (Y, 5, 5) followed
		// by (Y, 6, 1).
		ArrayList collapsedInvoiceLineAdditions = new ArrayList<>();

		InvoiceLineAddition ila1, ila2;
		Iterator it1, it2;

		it1 = invoiceLineAdditions1.iterator();
		while (it1.hasNext()) {
			ila1 = (InvoiceLineAddition) it1.next();
			it2 = invoiceLineAdditions2.iterator();
			boolean ilaFound = false;

			while (!ilaFound && it2.hasNext()) {
				ila2 = (InvoiceLineAddition) it2.next();

				if (ila1.getYear() == ila2.getYear()   &&
				    ila1.getWeek() == ila2.getWeek()   &&
				    ((ila1.getWearerEmployment() ==  null && ila2.getWearerEmployment() == null) ||
					 (ila1.getWearerEmployment() != null && ila2.getWearerEmployment() != null &&
					  ila1.getWearerEmployment().equals(ila2.getWearerEmployment()))
					)
				   ) {
					// the two INVOICE LINE ADDITIONS can be collapsed
					ila1.setQuantity(ila1.getQuantity() + ila2.getQuantity());
					// Removing the match stops it from being added again by the final addAll.
					it2.remove();
					ilaFound = true;
				}
			}

			collapsedInvoiceLineAdditions.add(ila1);
		}
		// Second-list entries with no match are kept unchanged after the merged ones.
		collapsedInvoiceLineAdditions.addAll(invoiceLineAdditions2);

		return collapsedInvoiceLineAdditions;
	}

	
	/**
	 * Merges cost center invoice lines by cost center: amount and quantity of the first match in
	 * the second list are added into the first-list entry, the match leaves the second list, and
	 * unmatched entries are appended. Neither list may be null.
	 */
	protected List getCollapsedCostCenterInvoiceLines(List costCenterInvoiceLines1, List costCenterInvoiceLines2) {
		List collapsedCostCenterInvoiceLines = new ArrayList();
				
		CostCenterInvoiceLine cci1, cci2;
		Iterator it1, it2;

		it1 = costCenterInvoiceLines1.iterator();
		while (it1.hasNext()) {
			cci1 = (CostCenterInvoiceLine) it1.next();
			it2 = costCenterInvoiceLines2.iterator();
			boolean ccFound = false;

			while (!ccFound && it2.hasNext()) {
				cci2 = (CostCenterInvoiceLine) it2.next();

				// Matching uses CostCenter.equals; each first-list entry absorbs at most one
				// second-list entry.
				if (cci1.getCostCenter().equals(cci2.getCostCenter())) {
					// the two COST CENTER INVOICE LINES can be collapsed
					cci1.setAmount(cci1.getAmount() + cci2.getAmount());
					cci1.setQuantity(cci1.getQuantity() + cci2.getQuantity());
					it2.remove();
					ccFound = true;
				}
			}

			collapsedCostCenterInvoiceLines.add(cci1);
		}
		// The second list passed in is shortened in place by the removals above.
		collapsedCostCenterInvoiceLines.addAll(costCenterInvoiceLines2);

		return collapsedCostCenterInvoiceLines;
	}
	
	/**
	 * Same merge as for invoice lines, but report lines must also share year and week. For
	 * example, one cost center in weeks 5 and 6 stays two entries.
	 */
	protected List getCollapsedCostCenterReportLines(List costCenterReportLines1, List costCenterReportLines2) {
		ArrayList collapsedCostCenterReportLines = new ArrayList();
				
		CostCenterReport ccr1, ccr2;
		Iterator it1, it2;

		it1 = costCenterReportLines1.iterator();
		while (it1.hasNext()) {
			ccr1 = (CostCenterReport) it1.next();
			it2 = costCenterReportLines2.iterator();
			boolean ccFound = false;

			while (!ccFound && it2.hasNext()) {
				ccr2 = (CostCenterReport) it2.next();

				// Both amount and quantity are summed for matching cost center, year and week.
				if (ccr1.getCostCenter().equals(ccr2.getCostCenter()) &&
					ccr1.getYear() == ccr2.getYear() && ccr1.getWeek() == ccr2.getWeek()) {
					// the two COST CENTER REPORT LINES can be collapsed
					ccr1.setAmount(ccr1.getAmount() + ccr2.getAmount());
					ccr1.setQuantity(ccr1.getQuantity() + ccr2.getQuantity());
					it2.remove();
					ccFound = true;
				}
			}

			collapsedCostCenterReportLines.add(ccr1);
		}
		collapsedCostCenterReportLines.addAll(costCenterReportLines2);

		return collapsedCostCenterReportLines;
	}

	/**
	 * Two product lines can merge only with equal line type, subtype, billing method, finishing
	 * method, price, discount percentage, tax group code (or both without a tax group) and special
	 * charges. With price per change and billing method 1, the invoice quantity column must also
	 * be equal.
	 */
	protected boolean areLinesCollapsable(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceLineProduct invoiceLineCollapsable, InvoiceLineProduct crtInvoiceLine) {
		boolean setPricePerChange = customerInvoiceGenerator.getSettingOrModule().isSetPricePerChange();
		
		// Prices and discounts are compared as exact doubles.
		boolean canBeCollapsed = invoiceLineCollapsable.getInvoiceLineType().equals(crtInvoiceLine.getInvoiceLineType())   &&
								 invoiceLineCollapsable.getInvoiceLineSubType() == crtInvoiceLine.getInvoiceLineSubType() &&
								 invoiceLineCollapsable.getBillingMethod()== crtInvoiceLine.getBillingMethod()&&
						         invoiceLineCollapsable.getFinishingMethod().equals(crtInvoiceLine.getFinishingMethod())	 &&
								 invoiceLineCollapsable.getPrice() == crtInvoiceLine.getPrice()						 &&
								 invoiceLineCollapsable.getDiscountPercentage() == crtInvoiceLine.getDiscountPercentage() &&
						        (
						        		(invoiceLineCollapsable.getTaxGroup() == null && crtInvoiceLine.getTaxGroup() == null) ||
						        		(invoiceLineCollapsable.getTaxGroup() != null && crtInvoiceLine.getTaxGroup() != null &&
						        		 invoiceLineCollapsable.getTaxGroup().getCode().equals(crtInvoiceLine.getTaxGroup().getCode())
						        		)
						        ) &&
						        matchSpecialCharges(invoiceLineCollapsable, crtInvoiceLine)   ;
		// also always check on qty invoiced, if invoice price per change
		if ( invoiceLineCollapsable.getBillingMethod() == 1 &&  setPricePerChange && 
			 invoiceLineCollapsable.getInvoiceQtyColumn() != crtInvoiceLine.getInvoiceQtyColumn())  canBeCollapsed = false;
	
		// For subtype 8, billed quantities of opposite sign are kept apart; for example, 4 and -2
		// give a product of -8. A zero quantity never blocks the merge.
		if (invoiceLineCollapsable.getInvoiceLineSubType() == 8L &&
			(invoiceLineCollapsable.getBilledQty() * crtInvoiceLine.getBilledQty() < 0) //different signs
		) {
			canBeCollapsed = false;	
		}
		return canBeCollapsed;
	}
	
	
	/**
	 * Special charges match when both lists are null, or when both are non-null, have the same
	 * size, and the first contains every entry of the second.
	 */
	protected boolean matchSpecialCharges(InvoiceLine invoiceLine1, InvoiceLine invoiceLine2) {
		if (invoiceLine1.getAllSpecialCharges() == null && invoiceLine2.getAllSpecialCharges() == null)
			return true;
		
		// One null list against a non-null one never matches, and neither do lists of different
		// length.
		if ((invoiceLine1.getAllSpecialCharges() == null && invoiceLine2.getAllSpecialCharges() != null) ||
		    (invoiceLine1.getAllSpecialCharges() != null && invoiceLine2.getAllSpecialCharges() == null) ||
		    invoiceLine1.getAllSpecialCharges().size() != invoiceLine2.getAllSpecialCharges().size()) {
			return false;
		}

		// Membership is tested with each element's equals.
		return (invoiceLine1.getAllSpecialCharges().containsAll(invoiceLine2.getAllSpecialCharges()));		
	}
	
	
	/**
	 * Returns the size two lines can share. Equal sizes return that size. Otherwise a shared size
	 * exists only when the second line has a special-size plpc and a special-size plpc is also
	 * found for the first line's product, in which case that plpc's size is returned; any other
	 * case returns null.
	 */
	protected SizeDefinition getCommonSizeDefinition(InvoiceLineProduct invoiceLine1, InvoiceLineProduct invoiceLine2, boolean existsPLPCForSpSize2) throws ServerArchipelException {
		// Sizes are compared with SizeDefinition.equals.
		if (invoiceLine1.getSizeDefinition().equals(invoiceLine2.getSizeDefinition()))
			return invoiceLine1.getSizeDefinition();
		
		// The flag for the second line comes from the caller, so only the first line's plpc is
		// looked up here.
		if (! existsPLPCForSpSize2)
			return null;

		// look up the PLPC for the special size
		ProductListPerCustomer plpcForSpecialSize1 = null;
		try {
			plpcForSpecialSize1 = pdProductListPerCustomer.getProductListPerCustomer(invoiceLine1.getInvoiceHeader().getInvoiceDate(), invoiceLine1.getInvoiceHeader().getCustomer().getID(), invoiceLine1.getProduct().getID(), pdProductListPerCustomer.getSpecialSizeID(), invoiceLine1.getFinishingMethod().getID());
		} catch (Exception exc) {
			plpcForSpecialSize1 = null;
		}
		
		if (plpcForSpecialSize1 == null)
			return null;
		
		// A failed lookup was turned into null above, so it also yields null.
		return plpcForSpecialSize1.getSizeDefinition();
	}

	/**
	 * Checks via the note's distribution point and delivery date, so the line's packing note must
	 * be set first. A ServerArchipelException is printed and answered with false, which leaves the
	 * line to be charged normally.
	 */
	private boolean isFreeOfChargePeriodFrequency(PackingNoteLine pnl) {
		try {
			return pdProductListPerDistributionPoint.isFreeOfChargePeriodFrequency(pnl.getPackingNote().getDistributionPoint().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(),  pnl.getFinishingMethod().getID(), pnl.getPackingNote().getDeliveryDate());
		} catch (ServerArchipelException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Books the overuse history's billed quantity at the given price into the overuse maps. The
	 * cost center and date come from the history's packing-note line, the references are empty,
	 * and the activity has no cost center. Unlike the other bookings, the first boolean argument
	 * to the invoice-line insert is false.
	 */
	public void insertCostCenterForOveruseCharge(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			 									 InvoiceEntitiesWash invEntityWash,
			 									 OveruseHistory ouh,
			 									 String budgetCode,
			 									 double price) {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		// The packing-note line and its note must be set on the history before this call, as the
		// caller does.
		CostCenter cc = ouh.getPackingNoteLine().getPackingNote().getDistributionPoint().getCostCenter();
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.WEEKSTATISTICS);
		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntityWash.getCostCenterReportLinesOveruse(),
				                                         cc,
				                                         ouh.getPackingNoteLine().getPackingNote().getDeliveryDate(),
				                                         ouh.getBilledQty(),
				                                         price,
				                                         budgetCode,
				                                         "");
		
		// The billed quantity is passed both as the quantity and as the second quantity.
		ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntityWash.getCostCenterInvoiceLinesOveruse(),
				cc,
				ouh.getBilledQty(),
				price,
				ouh.getBilledQty(),
				false,
				false,
				0.0,
				budgetCode,
				"");

		if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntityWash.getInvoicelineActivitiesPerProcBUOveruse(),
																			 ouh.getPackingNoteLine().getPackingNote().getProcessBU(),
																			 null,
																			 ouh.getPackingNoteLine().getPackingNote().getDeliveryDate(),
																			 ouh.getBilledQty(),
																			 price,
																			 budgetCode,
																			 "");
		}
	}
}
