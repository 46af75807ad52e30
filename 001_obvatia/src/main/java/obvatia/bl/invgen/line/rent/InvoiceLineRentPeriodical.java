package obvatia.bl.invgen.line.rent;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.invgen.line.InvoiceLineAutoReplace;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_Garments;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSServerUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope: every Main.getBean call returns a fresh instance, so the per-plpc state kept in
 * fields is not shared between generator runs.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentPeriodical extends AbstractInvoiceLineRentGenerator {

    protected ArrayList<Date> visitDates;
   

    
    /**
     * The two values are handed to the rent generator base class unchanged.
     */
    public InvoiceLineRentPeriodical() {
	super(1, 0);
    }

    
    /** The rent lines of the product lines, then those of the wearers (per function, from the status quo). */
    @Override
    public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
	super.doGeneratePeriodicalLines(invoiceHeader);
	if (custInvGen.isInvoiceLineTypeDefined(1)) {
	    createRentForWearers(custInvGen, invoiceHeader, custInvGen.getSettingOrModule().isRentInAdvanceSubscriptions(null, null,
		    custInvGen.getInitialCollection(CustomerCollection.PLPC), invoiceHeader));
	}
    }

    @Override
    protected void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {


	InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
	boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
	// Reset per product so that a flag set while handling a previous plpc cannot suppress rent
	// lines for this one; createRentBM3b_SpecialCode sets it back to true.
	iLR_InvoiceEntities.setRentLineAlreadyCreated(false);

	custInvGen.getParam(); 

	// retrieve the delivery notes here and register them as processed
	addDeliveryNotesToProcessedEntitiesDuringRent(invoiceEntities);

	// write the settings for the process on the log
	custInvGen.write_debugMessage(2,
		"PROCESS " + plpc.getProduct().getCode() 
		+ ", " + plpc.getSizeDefinition().getCode()
		+ ", " + plpc.getFinishingMethod().getCode() 
		+ ", billingMeth=" + plpc.getBillingMethod()
		+ ", dateActive=" + plpc.getDateActive() 
		+ ", dateInactive=" + plpc.getDateInactive() 
		+ ", merchType=" + plpc.getProduct().getTypeOfMerchandise()
		+ ", changesPerWeek=" + plpc.isChangesPerWeek() 
		+ ", invBillingType=" + plpc.getInventoryBillingType()
		+ ", invInCirc=" + plpc.getInventoryInCirc()
		+ ", qtyReturned=" + plpc.getQuantityReturned()
		+ ", percAfterDepreciation =" + plpc.getPercentageAfterDepreciation()
		+ ", chargeRentNoReturnPoolAfterWeeks =" + plpc.getChargeRentNoReturnPoolAfterWeeks());

	//
	// 1. RENT LINES tools / floorscreensets
	//
	// rent lines for DeliveryAmounts
	/**
	 * billing method 1 without changes per week: normal rent lines
	 */

	if ((plpc.getProduct().getTypeOfMerchandise() == 1) 
		&& (plpc.getBillingMethod() == 1)
		&& (!plpc.isChangesPerWeek())) {	

	    createRentBM1(invoiceHeader, plpc, currHelperDates);
	    InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);

	    ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, allActiveREPLACEMENTPricesPerDate);
	}			

	/**
	 * billing method 2: rent in advance from the real quantities found in the rqa,
	 * and rent from the delivery notes
	 */
	if (plpc.getBillingMethod() == 2) {	

	   createRentBM2(invoiceHeader, plpc, iLR_InvoiceEntities);

	}
	// Billing method 3 with inventory billing type 0 is billed from the RQA, either in advance or
	// in arrear, and then gets replacement lines when the frequency ID is not 0 or everything is
	// invoiced directly.
	if ((plpc.getBillingMethod() == 3)
		&& (plpc.getInventoryBillingType() == 0)) {	


	    /**
	     * CALCULATION of RENT FOR A PERIOD or INVOICE ONLY THE DIFFERENCE
	     * the rqa has moved in advance of the invoice or subscription period,
	     * so the rent due depends on the rqa within the current invoice start and end date.
	     */
	    if ((invoiceHeader.getNextPeriodStartDate() != null)
		    && ((invoiceHeader.getNextPeriodStartDate() == null)
			    || !isInvoicePerActivity 
			    || (plpc.isInvoiceFreqRelatedRentPrice()))){

		createRentBM3_InAdvance(invoiceHeader, plpc);
	    } else {
		createRentBM3_inArrear(invoiceHeader, plpc);
	    }

	    /**
	     * if the rent frequency is the same as the invoice frequency (or when
	     * it is a direct invoice if all services) the billable EU service is
	     * calculated within the rent lines !!!
	     */
	    if ((invoiceHeader.getInvoiceFrequency().getID() != 0L)
		    || directInvoiceAllServices) {				

		InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);

		ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, allActiveREPLACEMENTPricesPerDate);
	    }
	}

	// rental billing method 3 'finished articles on site'


	if ((plpc.getBillingMethod() == 3)
		&& (plpc.getInventoryBillingType() == 3)) {	

	    // generate also in this case the direct invoice lines
	    // rent invoice lines for the remaining qty
	    // and auto replace lines per price of the prod - wearer combination
	    if(custInvGen.getSettingOrModule().isRecOnSiteInventory()){
		// generate the rent invoice lines for the onsite inventory amounts

		InvoiceLineRentOnSiteInv ilSite = Main.getBean(InvoiceLineRentOnSiteInv.class);

		// This call fills the utility bean's per-price delivered amounts as a side effect; the two
		// getters below read that state, so it must be called first.
		iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(plpc, deliveryNotes, true, 
			allActiveRENTPricesPerDate, forCompanyLLG);

		deliveredAmtIncludingNoChargePerPrice = iLR_UtilityBean.getDeliveredAmtIncludingNoChargePerPrice();
		deliveredAmtPerDelSchemePerPrice = iLR_UtilityBean.getDeliveredAmtPerDelSchemePerPrice();

		ilSite.createRENTInvoiceLinesFromOSIA(invoiceHeader, plpc, deliveredAmtIncludingNoChargePerPrice,
			allActiveRENTPricesPerDate);


		InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);

		ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, allActiveREPLACEMENTPricesPerDate);
	    } else {
		// on-site inventory is not recorded: log the product
		custInvGen.write_processLOG(res.getString("On_Site_Inventory") + " " 
			+ plpc.getProduct().getCode() + ", " 
			+ res.getString("Size") + " " + plpc.getSizeDefinition().getCode() 
			+ ", " + res.getString("Finishing_Method") + " " + plpc.getFinishingMethod().getCode());
	    }
	}

	/** RENT CALCULATION ONLY CHARGE GARMENTS NOT YET RETURNED*/
	boolean rentForNonReturnedPool = plpc.getInventoryBillingType() == 4 
	&& plpc.getChargeRentNoReturnPoolAfterWeeks() > 0
	&& (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
		|| (plpc.getProduct().isUniquePoolItem()))
	    && plpc.isCodeUniquely();

		// The && binds tighter than ||, so inventory billing type 2 only counts with garment rent
		// specification 4, while type 1 or rentForNonReturnedPool qualifies on its own.
		if ((plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT 
			|| (plpc.getProduct().getTypeOfMerchandise() == 1 && rentForNonReturnedPool)) 
			&& plpc.getBillingMethod() == 3
			&& (plpc.getInventoryBillingType() == 1
					|| plpc.getInventoryBillingType() == 2 
					&& invoiceHeader.getCustomer().getGarmentRentSpecification() == 4
							|| rentForNonReturnedPool)) {

			// For the wildcard size "*", per-size lines are generated first; createRentBM3b still
			// runs afterwards for the wildcard plpc itself, and the special-code pass may set the
			// rent-line-already-created flag that later generators read.
			if (plpc.getSizeDefinition().getCode().equals("*")) {

	    createRentBM3b_SpecialCode(invoiceHeader, plpc, rentForNonReturnedPool, iLR_InvoiceEntities);
			}	


			createRentBM3b(iLR_InvoiceEntities, invoiceHeader, plpc, rentForNonReturnedPool);

			if ((invoiceHeader.getInvoiceFrequency().getID() != 
				0L)
				|| directInvoiceAllServices) {			

				InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);

				ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, allActiveREPLACEMENTPricesPerDate);

			}

		}


		// when calculating the rent for articles, do not look at the typewash
		// but at the changesperweek parameter of the plpc !!!
		if ((plpc.getProduct().getTypeOfMerchandise() == 
			ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) 
			&& (plpc.getBillingMethod() == 1) 
			&& plpc.isChangesPerWeek()
			&& plpc.isBm1FixedWearers()) {	
			
			// with fixed wearers on the plpc, rent must also be calculated on them
			createRentBM1_Garments_FixedWearers(invoiceHeader, plpc);
		}

		// rent prices are looked up per changes per week of the sqsets
		if ((plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT ) 
				&& (plpc.getBillingMethod() == 1) && plpc.isChangesPerWeek()
				&& !plpc.isBm1FixedWearers()) {	

			createRentBM1_Garments(invoiceHeader, plpc);
		}

		// loss charge lines (with depreciation if set on the customer)


		if ((invoiceHeader.getInvoiceFrequency().getID() != 0L) 
				|| (directInvoiceAllServices)) {			

			if ((invoiceHeader.getCustomer().isChargeLossCharge())
					&& (plpc.getBillingMethod() != 5) 
					&& (plpc.getProduct().getTypeOfMerchandise() != 1)) {

				createLossLine(invoiceHeader, plpc);
			}

		}


		// Stays false unless the BM2EXCESS module is active, so without that module the
		// related-loan lines below are never blocked by a non-business day.
		boolean customerHasNonBusinessDay = false;
		if(custInvGen.getSettingOrModule().hasModule(ABSModules.BM2EXCESS)){
			ArrayList<?> nonBusinessDaysInArrear = iLR_InvoiceEntities.getNonBusinessDaysInArrear(custInvGen, invoiceHeader);
			// The end date is cleared with getDateClear before the lookup so that a time part does
			// not stop contains from matching the stored non-business day.
			customerHasNonBusinessDay = (nonBusinessDaysInArrear != null && nonBusinessDaysInArrear.contains(ABSServerUtils.getDateClear(invoiceHeader.getEndDate())))?true:false;
		}

		/** Related loan billing: rent lines for the new loans and the outstanding loans **/
		if(hasRELATEDLOANBILLING
				&& (invoiceHeader.getInvoiceType() == 1)
				&& !customerHasNonBusinessDay
				&&(plpc.getProduct().getTypeOfMerchandise() == 1) 
				&& (plpc.getBillingMethod() == 2 
				|| plpc.getBillingMethod() == 4)) {	

			//if there is delivery variations,  create one ore more lines for it!!!

			createRentNewLoan (invoiceHeader, plpc);
			
			if (!plpc.isNotChargeOutstandingLoans()) {
				createRentOutstandingLoanInvoiceLines(plpc, invoiceHeader);
			}
		}
		// The price-per-date maps are instance fields filled while handling this plpc; clearing
		// them at the end keeps prices from one product out of the next call.
		if (allActiveRENTPricesPerDate != null){
			allActiveRENTPricesPerDate.clear();
		}
		// Same reset for replacement prices, which every doGenerateEULines call above reads.
		if (allActiveREPLACEMENTPricesPerDate != null){
			allActiveREPLACEMENTPricesPerDate.clear();
		}

	}

	/**
	 * Registers the customer's delivery notes as processed even when the list is null or empty,
	 * then records each line's ID on its note.
	 */
	@SuppressWarnings("unchecked")
	private void addDeliveryNotesToProcessedEntitiesDuringRent(
			InvoiceEntities invoiceEntities) throws ServerArchipelException {

		ArrayList<PackingNote> deliveryNotes = (ArrayList<PackingNote>)custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);

		invoiceEntities.getProcessedInvoiceEntities().setProcessedDeliveryNotes(deliveryNotes);

		// Nothing to index on an empty list; setProcessedDeliveryNotes above has already stored
		// it.
		if (deliveryNotes == null || deliveryNotes.isEmpty()) {
		    return;
		}
		
		for (Iterator<PackingNote> itdn = deliveryNotes.iterator(); itdn.hasNext();) {
		    PackingNote packingNote = itdn.next();
		    // Notes without lines are skipped rather than failing on the iterator.
		    if(packingNote.getAllPackingNoteLines() == null){ 
		        continue; 
			}

		    // also add the packing Note line ID
		    for (Iterator<PackingNoteLine> itpn = packingNote.getAllPackingNoteLines().iterator(); itpn.hasNext();) {
			PackingNoteLine pnLine = itpn.next();
			packingNote.addPackingNoteLineID(pnLine);
		    }
		}
	}
	
	private void createRentOutstandingLoanInvoiceLines(ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		InvoiceLineRentOutstandingLoan ilol = Main.getBean(InvoiceLineRentOutstandingLoan.class);
		ilol.createInvoiceLine(custInvGen, iLR_InvoiceEntities, invoiceHeader, plpc);

	}
	
	/**
	 * Creates new-loan rent lines only when the delivery variations include this plpc.
	 */
	@SuppressWarnings("unchecked")
	private void createRentNewLoan(InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc) throws ServerArchipelException {
		
		ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>)custInvGen.getInitialCollection(CustomerCollection.PLPC);

		// Refreshes the deliveryNotes field, which later rent steps for this plpc also read.
		deliveryNotes = (ArrayList<PackingNote>)custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		@SuppressWarnings("rawtypes")
		HashMap deliveryVariations = iLR_UtilityBean.getDeliveryVariationForBillingLoan(custInvGen, invoiceHeader,plpcLines, deliveryNotes);

		if (deliveryVariations == null || deliveryVariations.isEmpty())  {
			return;
		}

		@SuppressWarnings("rawtypes")
		ArrayList deliveryVariationsPerPLPC = (ArrayList)deliveryVariations.get(plpc.getProduct().getID()+ "*" +  plpc.getSizeDefinition().getID() 
				+ "*" +  plpc.getFinishingMethod().getID());


		if (deliveryVariationsPerPLPC == null || deliveryVariationsPerPLPC.isEmpty()) {
			return; 
		}

		InvoiceLineRentNewLoan ilNL = Main.getBean(InvoiceLineRentNewLoan.class);
		ilNL.createRentNewLoanInvoiceLines(plpc, invoiceHeader);
	}

	/**
	 * Periodical loss charge for garments from the old wearer inventory, optionally depreciated.
	 */
	@SuppressWarnings("unchecked")
	private void createLossLine(InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc) throws ServerArchipelException {

		// Invoice line type 9 must be configured for this customer generator, otherwise no loss
		// line is created.
		if(!custInvGen.isInvoiceLineTypeDefined(9)) {
		    return;
		}

		List<WearerInventory> wInvLinesDepreciation = (List<WearerInventory>) custInvGen
			.getInitialCollection(CustomerCollection.OLD_WEARERINV);

		if (wInvLinesDepreciation == null) {
		    return;
		}

		// The depreciated inventory subset is used only when the customer charges depreciation and
		// the plpc has a scheme; otherwise the full old wearer inventory is billed.
		if (invoiceHeader.getCustomer().isDepreciationLossCharge()) {
		    if (plpc.getDepreciationLossScheme() != null) {
			// use the non-cancelled wearer inventory, not the
			// deliveries
			wInvLinesDepreciation = pdWearerInventory
				.getWearerInventoryToInvoiceDepreciationLoss(wInvLinesDepreciation,
					invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
		    }
		}

		// loss originates from the wearers
		iLR_InvoiceEntities.setLossOrigin(1);

		InvoiceLineLossCharge_Garments ilg = Main.getBean(InvoiceLineLossCharge_Garments.class);

		ilg.createPeriodicalLossInvoiceLinePerSubtype(invoiceHeader, plpc, wInvLinesDepreciation,
			iLR_UtilityBean.getReplacementPriceLists(invoiceHeader, true), true);
	}

	// BILLING METHOD 1 //

	/**
	 * Method to create rent per changes per week from the sqsets (and the
	 * resulting auto replace invoice lines)
	 */

	// Billing method 1 with changes per week > determine the rent price from
	// the sqSet
	private void createRentBM1_Garments(InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc) throws ServerArchipelException {

		// Collect each distinct positive changes-per-week value found on the sqsets; every value
		// gets its own pricing and lines.
		ArrayList<?> sqSetLines = custInvGen.getInitialCollection(CustomerCollection.SQSETS);

		if (sqSetLines == null) {
		    return;
		}

		ArrayList<Integer> acw = new ArrayList<Integer>();
		for (Iterator<?> itSQSetLines = sqSetLines.iterator(); itSQSetLines.hasNext();) {
		    SQSetInCirculation sqSetInCirculation = (SQSetInCirculation) itSQSetLines.next();
		    
		    // Sets with 0 or negative changes per week never produce a price bucket.
		    if ((sqSetInCirculation.getChangesPerWeek() > 0)) {
			Integer icw = sqSetInCirculation.getChangesPerWeek();

			if (!acw.contains(icw)) {
			    acw.add(icw);
			}
		    } 
		}
		for (Iterator<Integer> itcw = acw.iterator(); itcw.hasNext();) {
		    int changesPerWeek = itcw.next();
		    custInvGen.write_debugMessage(5, "ChangesPerWeek=" + changesPerWeek);




		    // get new prices for this typewash
		    // first, set the new typewash for the calculated typewash => this
		    // influences price
		    plpc.setNumberWashesSpecialTreatment(changesPerWeek);
		    long invFrecuencyID = invoiceHeader.getInvoiceFrequency().getID();
		    // rank 2 = ads price
		    invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invFrecuencyID, plpc, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDate, 
			    custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

		    // rank 3 = articles replacement for the articles items invoiced
		    // automatically
		    invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invFrecuencyID, plpc, invoiceHeader, 3, 
			    allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDate, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

		    // for the current price, use the rank 2 price for these changes per week
		    plpc.setCurrentPrice(2,pdPrices.findChangesPerWeekPrice(2, 
			    changesPerWeek, invoiceHeader.getCustomer().getID(), 
			    plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
			    plpc.getFinishingMethod().getID(), 
			    invoiceHeader.getEndDate(), false, false, false));			


		    // generate dummy productlistpercustomers for each size
		    if (plpc.getSizeDefinition().getCode().equals("*")) {

			ArrayList<?> dummyPLPCs = getDummyPLPCLinesFromSQSet(invoiceHeader, plpc, sqSetLines, changesPerWeek, discountLists);
			if (dummyPLPCs != null) {

			    Iterator<?> itDummy = dummyPLPCs.iterator();
			    while (itDummy.hasNext()) {
				ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();


				custInvGen.write_debugMessage(5, "determine for Size=" + dummyPLPC.getSizeDefinition().getCode());


				// Local maps per size keep one size's prices out of the shared maps used for the
				// wildcard plpc.
				HashMap<Date, Double> allActiveRENTPricesPerDateForSize = new HashMap<Date, Double>();
				@SuppressWarnings("rawtypes")
				HashMap allActiveREPLACEMENTPricesPerDateForSize = new HashMap();

				invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invFrecuencyID, dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, 
					allActiveRENTPricesPerDateForSize, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

				invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invFrecuencyID, dummyPLPC, invoiceHeader, 3, 
					allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDateForSize,  custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());								


				// create the invoicelines from the sqset
				createSqSetLine(invoiceHeader, changesPerWeek, dummyPLPC, allActiveRENTPricesPerDateForSize, allActiveREPLACEMENTPricesPerDateForSize);

				// Clearing and nulling after each dummy plpc releases the per-size prices before
				// the next size is handled.
				allActiveRENTPricesPerDateForSize.clear();
				allActiveRENTPricesPerDateForSize = null;
				allActiveREPLACEMENTPricesPerDateForSize.clear();
				allActiveREPLACEMENTPricesPerDateForSize = null;


			    }
			}
		    } 	


		    // finally, create the sqSet lines itself
		    createSqSetLine(invoiceHeader, changesPerWeek, plpc, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate);


		    /**
		     * and the resulting auto replacements
		     */

		    InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);

		    ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, allActiveREPLACEMENTPricesPerDate);

		}
	    }

	/**
	 * Builds sqset rent lines for one changes-per-week value and one plpc, which may be a per-size
	 * dummy.
	 */
	private void createSqSetLine(InvoiceHeader invoiceHeader,
		int changesPerWeek, ProductListPerCustomer dummyPLPC,
		HashMap<?,?> allActiveRENTPricesPerDateForSize, HashMap<?,?> allActiveREPLACEMENTPricesPerDateForSize) throws ServerArchipelException {

	    // use the given (dummy) plpc here to determine the delivered amounts,
	    // otherwise always the subtype * would be used
	    iLR_UtilityBean.setDeliveredAmtIncludingNoChargePerPrice(null);
	    iLR_UtilityBean.setDeliveredAmtPerDelSchemePerPrice(null);
	    
	    HashMap<?, ?> deliveredAmtIncludingNoChargeCC =
		    iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(dummyPLPC, deliveryNotes, 
			    true, allActiveRENTPricesPerDateForSize, forCompanyLLG);

	    deliveredAmtIncludingNoChargePerPrice = iLR_UtilityBean.getDeliveredAmtIncludingNoChargePerPrice();
	    deliveredAmtPerDelSchemePerPrice = iLR_UtilityBean.getDeliveredAmtPerDelSchemePerPrice();

	    String strPrice = "Price=" + dummyPLPC.getCurrentPriceValue(2);
		// Frequency ID 115 logs a monthly price converted with a factor of 4.33 weeks per month,
		// for example a weekly 10.00 gives about 43.30 a month before any module coefficient.
		if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {
			strPrice = "Price/month=" +  invoiceLineUtilityBean.transformInMonthlyPrice(dummyPLPC.getCurrentPriceValue(2),invoiceHeader, 
				4.33, settingsAndModules.hasModule(ABSModules.BM2EXCESS),settingsAndModules.getCoefficientCalculationSS());
	    } else if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
	    	strPrice = "Price/month=" + dummyPLPC.getCurrentPriceValue(2);
	    }
	    custInvGen.write_debugMessage(5,strPrice);


	    /**
	     * rent invoice lines from the sqset
	     */
	    InvoiceLineRentSQSet ilrsqset = Main.getBean(InvoiceLineRentSQSet.class);
	    ilrsqset.createRENTInvoiceLinesFromSQSet(invoiceHeader, changesPerWeek, 
		    deliveredAmtIncludingNoChargeCC, deliveredAmtIncludingNoChargePerPrice,
		    iLR_InvoiceEntities.getStartYearCorrections(), iLR_InvoiceEntities.getStartWeekCorrections(),
		    iLR_InvoiceEntities.getEndYearCorrections(), iLR_InvoiceEntities.getEndWeekCorrections(),
		    priceLists, dummyPLPC, iLR_InvoiceEntities);

	    InvoiceLineAutoReplace ilra = Main.getBean(InvoiceLineAutoReplace.class);
	    ilra.doGenerateEULines(dummyPLPC, custInvGen, invoiceHeader, allActiveREPLACEMENTPricesPerDateForSize);
	}

	private void createRentBM1_Garments_FixedWearers(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {

	    InvoiceLineRentWearer ilrw = Main.getBean(InvoiceLineRentWearer.class);

	    // A next period start date means billing in advance: weekly end dates of the next period
	    // are used instead of the current helper dates.
	    if (invoiceHeader.getNextPeriodStartDate() != null) {

		// generate the helperdates
		ArrayList<Date> nextHelperDates = ABSDateUtils.calculateAllEndOfWeekDates(
			invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
		custInvGen.write_debugMessage(3, "process PLPCFixedWearers in advance");

		ilrw.createRENTInvoiceLinesFromFixedWearers(invoiceHeader, nextHelperDates, plpc);

	    } else {
		custInvGen.write_debugMessage(3, "process PLPCFixedWearers in arrear");
		ilrw.createRENTInvoiceLinesFromFixedWearers(invoiceHeader, currHelperDates, plpc);

	    }
	}

	// BILLING METHOD 3 : tools out of the SQ //

	/**
	 * Method to create rent for the tools out of the SQ
	 */
	// first, for each SIZE OF 1 TOOLTYPE
	@SuppressWarnings("unchecked")	
	private void createRentBM3b(InvoiceLineRentInvoiceEntities ilR_InvoiceEntities, InvoiceHeader invoiceHeader, 
		ProductListPerCustomer plpc, boolean rentForNonReturnedPool) throws ServerArchipelException {

	    ArrayList<DTOSQItemsInCirculation> sqItemLines = (ArrayList<DTOSQItemsInCirculation>)custInvGen.getInitialCollection(CustomerCollection.SQITEMS);
	    boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

	    // Rent from the SQ items applies unless BDE or rent-based-on-max is active; a non-returned
	    // pool always uses this path.
	    if (!hasBDE && !hasRENTBASEDONMAX || rentForNonReturnedPool) {



		// In advance, the items with variations and charge-rent-for-weeks are used instead of the
		// plain SQ items.
		if(invoiceHeader.getNextPeriodStartDate() != null) {
		    // rent advance > use the sqitems at the end = inc variations & chargerentfor weeks
		    sqItemLines = (ArrayList<DTOSQItemsInCirculation>)custInvGen.getInitialCollection(CustomerCollection.SQITEMSINADVCANCE);
		} 

		HashMap<?, ?>  deliveredAmtIncludingNoChargeCC =
			iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(plpc, deliveryNotes, 
				true, allActiveRENTPricesPerDate, forCompanyLLG);

		deliveredAmtIncludingNoChargePerPrice = iLR_UtilityBean.getDeliveredAmtIncludingNoChargePerPrice();
		deliveredAmtPerDelSchemePerPrice = iLR_UtilityBean.getDeliveredAmtPerDelSchemePerPrice();

		InvoiceLineRentSQItem ilsq = Main.getBean(InvoiceLineRentSQItem.class);
		ilsq.createRENTInvoiceLinesFromSQItem(invoiceHeader, plpc, 
			deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, 
			deliveredAmtIncludingNoChargeCC, sqItemLines, priceLists, ilR_InvoiceEntities);

	    } else if ((plpc.getInventoryBillingType() == 1)
		    && (((invoiceHeader.getInvoiceFrequency().getID() == 0L) 
			    || (directInvoiceAllServices)) || (invoiceHeader.getCustomer().getGarmentRentSpecification() != 1))
			    && (invoiceHeader.getNextPeriodStartDate() == null) ) {

		// Called for its effect on the generator's collections; the returned list is not used
		// here.
		custInvGen.getInitialCollection(CustomerCollection.SQMAX);

		ArrayList<?> alreadyBilledQtyPerWeek = ilR_InvoiceEntities.getAlreadyBilledQtyPerWeek(invoiceHeader, custInvGen);

		InvoiceLineRentSQMax ilrsq = Main.getBean(InvoiceLineRentSQMax.class);
		ilrsq.createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, alreadyBilledQtyPerWeek, plpc, ilR_InvoiceEntities);

	    } else if (plpc.getInventoryBillingType() == 1) {

		custInvGen.write_debugMessage(4, "No rent lines generated either because InventoryBillingType of the productlistpercustomer is not set to 'Real Quantity' " 
			+ " OR NextPeriodStartDate is not filled OR (it is not a Direct invoice and customer is set on Products per Wearer) !");


	    }
	}

	// then, for each SIZE pf 1 TOOLTYPE, with special size *
	@SuppressWarnings("unchecked")
	private void createRentBM3b_SpecialCode(InvoiceHeader invoiceHeader,
		ProductListPerCustomer plpc, boolean rentForNonReturnedPool, InvoiceLineRentInvoiceEntities ilR_InvoiceEntities) 
	throws ServerArchipelException {

	    boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

	    ArrayList<?> sqMaxItemLines = custInvGen.getInitialCollection(CustomerCollection.SQMAX);
	    ArrayList<DTOSQItemsInCirculation> sqItemLines = (ArrayList<DTOSQItemsInCirculation>)custInvGen.getInitialCollection(CustomerCollection.SQITEMS);
	    ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>)custInvGen.getInitialCollection(CustomerCollection.PLPC);

	    // The source list follows the same rule as createRentBM3b: SQ items unless BDE or
	    // rent-based-on-max is active, or the pool is non-returned.
	    ArrayList<?> dummyPLPCs = getDummyPLPCLinesFromSQ(invoiceHeader, plpc, 
		    !hasBDE && !hasRENTBASEDONMAX || rentForNonReturnedPool ? sqItemLines : sqMaxItemLines,
			    priceLists, discountLists, 2, plpcLines);

	    if (dummyPLPCs != null) {

		Iterator<?> itDummy = dummyPLPCs.iterator();
		while (itDummy.hasNext()) {

		    ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();

		    HashMap<Date, Double> allActiveRENTPricesPerDateForSize = new HashMap<Date, Double>();
		    @SuppressWarnings("rawtypes")
		    HashMap allActiveREPLACEMENTPricesPerDateForSize = new HashMap();

		    invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(),
			    dummyPLPC, invoiceHeader, 2, 
			    allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize, 
			    custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

		    // Replacement prices per size are built only when replacement lines can follow.
		    if ((invoiceHeader.getInvoiceFrequency().getID() != 0L)
			    || (directInvoiceAllServices)) {

			invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(),
				dummyPLPC, invoiceHeader, 3, 
				allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDateForSize, 
				custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

		    }

		    if ((!hasBDE && !hasRENTBASEDONMAX) || rentForNonReturnedPool) {
			// rent advance > use the sqitems at the end = inc variations &
			// chargerentfor weeks
			ArrayList<DTOSQItemsInCirculation> sqItemLinesForAdvance = 
				(ArrayList<DTOSQItemsInCirculation>)custInvGen.getInitialCollection(CustomerCollection.SQITEMSINADVCANCE);


			HashMap<?, ?>  deliveredAmtIncludingNoChargeCC =
				iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(dummyPLPC, deliveryNotes, 
					true, allActiveRENTPricesPerDateForSize, forCompanyLLG);

			deliveredAmtIncludingNoChargePerPrice = iLR_UtilityBean.getDeliveredAmtIncludingNoChargePerPrice();
			deliveredAmtPerDelSchemePerPrice = iLR_UtilityBean.getDeliveredAmtPerDelSchemePerPrice();

			InvoiceLineRentSQItem ilsq = Main.getBean(InvoiceLineRentSQItem.class);
			ilsq.createRENTInvoiceLinesFromSQItem(
				invoiceHeader, dummyPLPC, 
				deliveredAmtIncludingNoChargePerPrice, 
				allActiveRENTPricesPerDateForSize, 
				deliveredAmtIncludingNoChargeCC, sqItemLinesForAdvance, 
				priceLists, ilR_InvoiceEntities);

			// so in this case NOTHING extra should be generated anymore !
			iLR_InvoiceEntities.setRentLineAlreadyCreated(true);

		    } else if ((plpc.getInventoryBillingType() == 1)
			    && (((invoiceHeader.getInvoiceFrequency().getID() == 0L) 
				    || (directInvoiceAllServices)) || (invoiceHeader.getCustomer().getGarmentRentSpecification() != 1))
				    && (invoiceHeader.getNextPeriodStartDate() == null)) {

			ArrayList<?> alreadyBilledQtyPerWeek = ilR_InvoiceEntities.getAlreadyBilledQtyPerWeek(invoiceHeader, custInvGen);			
			InvoiceLineRentSQMax ilrsq = Main.getBean(InvoiceLineRentSQMax.class);
			ilrsq.createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, alreadyBilledQtyPerWeek, 
				dummyPLPC, ilR_InvoiceEntities);
		    }

		    // create also the eu invoice line for *per size distinction *!!!
		    if ((invoiceHeader.getInvoiceFrequency().getID() != 
			    0L)
			    || directInvoiceAllServices) {			

			InvoiceLineAutoReplace ilra = Main.getBean(InvoiceLineAutoReplace.class);

			ilra.doGenerateEULines(dummyPLPC, custInvGen, invoiceHeader, allActiveREPLACEMENTPricesPerDateForSize);
		    }

		    allActiveRENTPricesPerDateForSize.clear();
		    allActiveRENTPricesPerDateForSize = null;
		    allActiveREPLACEMENTPricesPerDateForSize.clear();
		    allActiveREPLACEMENTPricesPerDateForSize = null;

		}						
	    }	

	}		



	/**
	 * Method to create rent in advance of the period, for invoice per activity,
	 * based on the RQA, or from the SQ materials.
	 */
	private void createRentBM3_InAdvance(
		InvoiceHeader invoiceHeader, 
		ProductListPerCustomer plpc) throws ServerArchipelException {


	    // invoicePerActivity ?
	    if ((isInvoicePerActivity) && (plpc.isInvoiceFreqRelatedRentPrice())) {

		// gather all the dates in the next invoicing period
		ArrayList<?> allDatesInInvoicePeriod = 
			ABSServerUtils.calculateAllDatesInPeriod(invoiceHeader.getNextPeriodStartDate(), 
				invoiceHeader.getNextPeriodEndDate());


		HashMap<?, ?> allInvoiceCorrectionTypesCodePerID = pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID(); 

		// Determine the start date to be used for correction line retrieval:
		// the invoice end date minus one invoice frequency period,
		// only applicable for INVOICE_PER_ACT !!
		Date standardStartDate = null;
		// The correction start date is one invoice frequency period before the end date, only with
		// the INVOICEPERACTIVITY module; otherwise it stays null.
		if(custInvGen.hasModule(ABSModules.INVOICEPERACTIVITY)){			


		    standardStartDate = invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(invoiceHeader.getEndDate(), -1);
		}
		
		InvoiceLineRentRqa ilr = Main.getBean(InvoiceLineRentRqa.class);
		ilr.createRENTInAdvanceInvoiceLinesFromRQA(
			invoiceHeader, plpc, allDatesInInvoicePeriod,
			allInvoiceCorrectionTypesCodePerID, 
			standardStartDate, iLR_InvoiceEntities);



	    } else if (custInvGen.getSettingOrModule().getBm3RentBasedOnRQA() == 1) {

		// calculate the rent based on the rqa

		custInvGen.write_debugMessage(3, 
			"Create RENT From RQA between " + invoiceHeader.getStartDate() + " and " + invoiceHeader.getEndDate());


		InvoiceLineRentRqa ilr = Main.getBean(InvoiceLineRentRqa.class);

		// rent from the rqa for the next invoice period
		ilr.createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate,
			invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate(), true);


		/**
		 * calculate the correction for amount/prices in advance. 
		 * this will result into an advance correction line...
		 */
		ilr.createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA(invoiceHeader, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);


	    }else {

		// rent in advance for all tools from the SQ materials

		InvoiceLineRentSQMats ils = Main.getBean(InvoiceLineRentSQMats.class);

		HashMap<?, ?> deliveredAmtIncludingNoCharge = 
			iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(plpc, deliveryNotes, true, allActiveRENTPricesPerDate, forCompanyLLG);

		deliveredAmtIncludingNoChargePerPrice = iLR_UtilityBean.getDeliveredAmtIncludingNoChargePerPrice();
		deliveredAmtPerDelSchemePerPrice = iLR_UtilityBean.getDeliveredAmtPerDelSchemePerPrice();

		ils.createRENTInAdvanceInvoiceLinesFromSQMats(
			invoiceHeader, plpc, deliveredAmtIncludingNoCharge, priceLists, 
			corrHelperDates, iLR_InvoiceEntities);



	    }			

	}

	/**
	 * Method to create rent in arrear: per activity, from the RQA, or for
	 * BDE / rent based on max from the SQ max items.
	 */
	private void createRentBM3_inArrear(
		InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {

	    // Without BDE or rent-based-on-max, rent in arrear comes from the RQA; otherwise it comes
	    // from the SQ max items.
	    if ((!hasBDE && !hasRENTBASEDONMAX)) {

		// invoicePerActivity for rent
		
		if ((isInvoicePerActivity) && (invoiceHeader.getNextPeriodStartDate() == null) //
			&& (plpc.isInvoiceFreqRelatedRentPrice())) {

		    createRentBM3_InvoicePerActivity(invoiceHeader, plpc);

		} else {

		    createRentBM3(invoiceHeader, plpc);

		}




	    } else {

		// BDE solution RENTAL
		createRentBM3_BDEOrRENTBASEDONMAX(invoiceHeader, plpc, iLR_InvoiceEntities);
	    }

	}


	// BILLING METHOD 1 //

	/**
	 * method to do the actual rent calculation for billing method 1 based on
	 * subscriptions
	 */

	// first calculate for the current invoice period in arrear
	private void createRentBM1(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
		ArrayList<Date> currHelperDates) throws ServerArchipelException {	

	    HashMap<?, ?>  deliveredAmtIncludingNoChargeCC =
		    iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(plpc, deliveryNotes, 
			    true, allActiveRENTPricesPerDate, forCompanyLLG);	
	    deliveredAmtIncludingNoChargePerPrice = iLR_UtilityBean.getDeliveredAmtIncludingNoChargePerPrice();
	    deliveredAmtPerDelSchemePerPrice = iLR_UtilityBean.getDeliveredAmtPerDelSchemePerPrice();

	    // A null next period start date means no advance: lines come from the subscription
	    // delivery lines over the current helper dates.
	    if (invoiceHeader.getNextPeriodStartDate() == null) {

		// no advance
		InvoiceLineRentSdl ilSDL = Main.getBean(InvoiceLineRentSdl.class);
		
		ilSDL.createRENTInvoiceLinesFromSDL(invoiceHeader, currHelperDates, plpc, 
			allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);


	    } else {

		createRentInAdvanceBM1(
			invoiceHeader, plpc, deliveredAmtIncludingNoChargeCC);
	    }	

	}	


	// rent in arrear from the rqa between invoice start and end date
	private void createRentBM3(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {

	    InvoiceLineRentRqa ilr = Main.getBean(InvoiceLineRentRqa.class);

	    iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(plpc, deliveryNotes, true, 
		    allActiveRENTPricesPerDate, forCompanyLLG);

	    deliveredAmtIncludingNoChargePerPrice = iLR_UtilityBean.getDeliveredAmtIncludingNoChargePerPrice();
	    deliveredAmtPerDelSchemePerPrice = iLR_UtilityBean.getDeliveredAmtPerDelSchemePerPrice();

	    ilr.createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, deliveredAmtIncludingNoChargePerPrice, 
		    allActiveRENTPricesPerDate, invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false);
	}


	// rent from the rqa per activity, from the day after the cutoff date until the invoice end date
	private void createRentBM3_InvoicePerActivity(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {

	    custInvGen.write_debugMessage(3, 
		    "Create RENT From RQA between " + ABSDateUtils.getDatePlusDays(cutOffDate, 1) + " and " + invoiceHeader.getEndDate());

	    // Frequency details are loaded before getNextDateForFrequency is used below.
	    pdInvoiceFrequency.loadInfo(invoiceHeader.getInvoiceFrequency());

	    ArrayList<?> allDipForCustAndPLPC = pdDistributionPoint.getAllDistrPointsForPLPC(plpc);

	    ArrayList<?> allDatesInInvoicePeriod = 
		    ABSServerUtils.calculateAllDatesInPeriod(ABSDateUtils.getDatePlusDays(cutOffDate, 1), 
			    invoiceHeader.getEndDate());

	    HashMap<?, ?> allInvoiceCorrectionTypesCodePerID = pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID();

	    Date standardStartDate = custInvGen.hasModule(ABSModules.INVOICEPERACTIVITY)
		    ? invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(invoiceHeader.getEndDate(), -1) : null;

	    InvoiceLineRentRqa ilr = Main.getBean(InvoiceLineRentRqa.class);
	    ilr.createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, allDatesInInvoicePeriod, 
		    ABSDateUtils.getDatePlusDays(cutOffDate, 1), invoiceHeader.getEndDate(), allDipForCustAndPLPC, false, 
		    null, allInvoiceCorrectionTypesCodePerID, false, 9, false, standardStartDate);
	}


	// BDE / rent based on max: rent lines from the SQ max items
	@SuppressWarnings("unchecked")
	private void createRentBM3_BDEOrRENTBASEDONMAX(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, 
		InvoiceLineRentInvoiceEntities ilR_InvoiceEntities) throws ServerArchipelException {

	    ArrayList<?> sqMaxItemLines = custInvGen.getInitialCollection(CustomerCollection.SQMAX);
	    ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>)custInvGen.getInitialCollection(CustomerCollection.PLPC);

	    ArrayList<?> alreadyBilledQtyPerWeek = ilR_InvoiceEntities.getAlreadyBilledQtyPerWeek(invoiceHeader, custInvGen);

	    InvoiceLineRentSQMax ilrsq = Main.getBean(InvoiceLineRentSQMax.class);

	    // With the wildcard size, per-size prices are built for each dummy plpc before the
	    // wildcard plpc's own SQ max lines are created.
	    if (plpc.getSizeDefinition().getCode().equals("*")) {

		ArrayList<?> dummyPLPCs = getDummyPLPCLinesFromSQ(invoiceHeader, plpc, sqMaxItemLines, 
			priceLists, discountLists, 2, plpcLines);

		if (dummyPLPCs != null) {

		    Iterator<?> itDummy = dummyPLPCs.iterator();
		    while (itDummy.hasNext()) {

			ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();

			HashMap<Date, Double> allActiveRENTPricesPerDateForSize = new HashMap<Date, Double>();

			invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(),
				dummyPLPC, invoiceHeader, 2, 
				allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize, 
				custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

			ilrsq.createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, alreadyBilledQtyPerWeek, 
				dummyPLPC, ilR_InvoiceEntities);

			allActiveRENTPricesPerDateForSize.clear();
			allActiveRENTPricesPerDateForSize = null;
		    }
		}
	    }

	    ilrsq.createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, alreadyBilledQtyPerWeek, plpc, ilR_InvoiceEntities);
	}


	// BILLING METHOD 2 //

	// rent in advance from the rqa (if a next period is set) and rent from the delivery notes
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createRentBM2(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, 
		InvoiceLineRentInvoiceEntities ilR_InvoiceEntities) throws ServerArchipelException {

	    InvoiceLineRentRqa ilr = Main.getBean(InvoiceLineRentRqa.class);

	    deliveryNotes = (ArrayList<PackingNote>)custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);

	    // Advance lines from the RQA only when a next period end date exists; delivery-note lines
	    // follow in every case.
	    if (invoiceHeader.getNextPeriodEndDate() != null) {

		Double rentStopFactor = ilR_InvoiceEntities.getRentStopFactor(custInvGen, invoiceHeader);
		ilr.createRENTInAdvanceInvoiceLinesFromRQAforBM2(invoiceHeader, plpc, rentStopFactor, priceLists);
	    }

	    ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>)custInvGen.getInitialCollection(CustomerCollection.PLPC);

	    InvoiceLineRentDn ilrdn = Main.getBean(InvoiceLineRentDn.class);

	    customer = invoiceHeader.getCustomer();
	    // Visit dates for the current period are stored in the visitDates field and passed to the
	    // delivery-note generator.
	    visitDates = iLR_UtilityBean.calculateDeliveries(custInvGen, customer, invoiceHeader.getStartDate(), 
		    invoiceHeader.getEndDate());

	    HashSet deliveryDates = iLR_UtilityBean.getDistinctDeliveryDates(deliveryNotes);

	    ArrayList<?> nonBusinessDaysInArrear = ilR_InvoiceEntities.getNonBusinessDaysInArrear(custInvGen, invoiceHeader);

	    ilrdn.createRENTInvoiceLinesFromDN(invoiceHeader, plpc, deliveryNotes, visitDates, deliveryDates, 
		    allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, helperDates, plpcLines, priceLists, 
		    nonBusinessDaysInArrear);
	}


	/**
	 * method to do the actual rent calc for billing method 1 in advance:
	 * from the subscriptions (with a correction in arrear if needed)
	 * or from the SQ materials
	 */

	private void createRentInAdvanceBM1(
		InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
		HashMap<?,?> deliveredAmtIncludingNoChargeCC) throws ServerArchipelException {


	    // With invoice subscriptions, advance lines come from the subscription lines, plus
	    // in-arrear correction lines when calcInArrearRentForCorrPer is set.
	    if (hasInvoiceSubscriptions) {

		// this line generates an advance rent line

		InvoiceLineRentSdl ilSDL = Main.getBean(InvoiceLineRentSdl.class);
		ilSDL.createRENTInAdvanceInvoiceLinesFromSDL(
			invoiceHeader, plpc, iLR_InvoiceEntities.getStartDateCorrections(), iLR_InvoiceEntities.getEndDateCorrections(), iLR_InvoiceEntities.getStartYearCorrections(), 
			iLR_InvoiceEntities.getStartWeekCorrections(), iLR_InvoiceEntities.getEndYearCorrections(), iLR_InvoiceEntities.getEndWeekCorrections(), priceLists, iLR_InvoiceEntities);

		if (calcInArrearRentForCorrPer) {
		    //correction rent lines for the correction period
		    ilSDL.createRENTInvoiceLinesFromSDL(invoiceHeader, corrHelperDates, plpc, 
			    allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);

		}
	    } else {
		// otherwise do it in one time for each tool in the correction
		// helper dates period

		InvoiceLineRentSQMats ilSQMat = Main.getBean(InvoiceLineRentSQMats.class);

		ilSQMat.createRENTInAdvanceInvoiceLinesFromSQMats(
			invoiceHeader, plpc, deliveredAmtIncludingNoChargeCC, priceLists, corrHelperDates, iLR_InvoiceEntities);


	    }
	}	


	/* direct invoice lines for the wearers, when it is not rent in advance for
	 * subscriptions, the rent frequency differs from the invoice frequency (or it
	 * is a direct invoice of all services) and the garment rent specification is
	 * based on exceptions or on the SQ
	 */

	protected void createRentForWearers(AbstractCustomerInvoiceGenerator<?> custInvGen,
		InvoiceHeader invoiceHeader, 
		boolean rentInAdvanceSubscriptions)
	throws ServerArchipelException
	{

		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();


	    // Direct wearer lines only when rent is not billed in advance for subscriptions, the
	    // frequency ID is non-zero or all services are invoiced directly, and the garment rent
	    // specification is 6 or 7.
	    if ((!rentInAdvanceSubscriptions) 
	    	    && ((invoiceHeader.getInvoiceFrequency().getID() != 0L)
	    		    || (directInvoiceAllServices))
	    		    && ((invoiceHeader.getCustomer().getGarmentRentSpecification() == 6) 
	    			    || (invoiceHeader.getCustomer().getGarmentRentSpecification() == 7))) {

		InvoiceLineRentWearer ilRW = Main.getBean(InvoiceLineRentWearer.class);
	    	ilRW.doGenerateLinesEU(custInvGen, invoiceHeader, custInvGen.getInvoiceEntities());

	    }
	}


	@Override
	protected String getClassName() {
		return null;
	}

}
