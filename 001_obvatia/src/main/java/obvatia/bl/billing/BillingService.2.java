package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineExtraInfo;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {

	private IPDStates pdStates;
	private IPDCityCounty pdCityCounty;
	private IPDTaxGroup pdTaxGroup;
	private IPDInvoiceLineType pdInvoiceLineType;
	private IPDRouteControl pdRouteControl;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDARTransaction pdARTransaction;
	private IPDCustomer pdCustomer;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDSoilTicket pdSoilTicket;
	private IPDCountry pdCountry;
	private IPDUnrelatedLoan pdUnrelatedLoan;
	private IPDPackingNote pdPackingNote;
	private IPDProduct pdProduct;
	private IPDWearerInventory pdWearerInventory;
	private IPDInvoiceLineExtraInfo pdInvoiceLineExtraInfo;
	/**
	 * Adds the amount to exactly one aging bucket by age in days, with bucket bounds 0-29, 30-59,
	 * 60-89, 90-119 and 120 or more. Only debit transactions ("D") are counted, and the other
	 * buckets get 0 added. For example, age 45 and amount 100 adds 100 to Amount30 only.
	 */
	private void setArAgingControlAmountsMethodLinear(long age, double amount, ARAgingControlDTO arAgingControlDTO, ARTransaction at){
		// Anything other than "D", including null, leaves the DTO unchanged.
		if("D".equals(at.getDebitCredit())){
			arAgingControlDTO.setAmountCurrent(arAgingControlDTO.getAmountCurrent() + ((age < 30)?amount:0));
			arAgingControlDTO.setAmount30(arAgingControlDTO.getAmount30() + ((age>= 30 && age < 60)?amount:0));
			arAgingControlDTO.setAmount60(arAgingControlDTO.getAmount60() + ((age>= 60 && age < 90)?amount:0));
			arAgingControlDTO.setAmount90(arAgingControlDTO.getAmount90() + ((age>= 90 && age < 120)?amount:0));
			arAgingControlDTO.setAmount120(arAgingControlDTO.getAmount120() + ((age>= 120)?amount:0));
		}
	}
	
	/**
	 * Returns null when the lookup fails, after the exception has been passed to the handler, so
	 * callers must check for null.
	 */
	public ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList data = null;
		try {
			data = pdARTransaction.getARTransForAragingControl(sc);
		} catch (ServerArchipelException e) {
			data = null;
			ExceptionHandlerServer.handle(e);
		}
		return data;
	}

	
	
	/**
	 * Compares the company short name to the AMM code without regard to case. Any failure is
	 * reported and gives false.
	 */
	public boolean isAMM() throws ServerArchipelException
    {
        boolean isAMM = false;
        try
        {
            isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        }
        catch (Exception ex)
        {
            isAMM = false;
            ExceptionHandlerServer.handle(ex);
        }
        return isAMM;
    }
	
	/**
	 * Falls back to method 1 when the setting cannot be read, so a missing ARAGINGMETHOD never
	 * stops aging.
	 */
	public int getARAggingMethod() throws ServerArchipelException{
		try{
			return AppServer.getIntSettingValue("ARAGINGMETHOD");	
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex,"Error getting ARAGINGMETHOD System setting");
			return 1;
		}
	}
	
	/**
	 * Returns the first day of the month that lies "minus" months before the given month, rolling
	 * back one year when the result is zero or below. currentMonth is 1-based. For example, minus
	 * 3 with month 2 of 2020 gives month -1, which becomes 11 of 2019.
	 */
	public Date getStartDate(int minus, int currentMonth, int currentYear){
		int month = currentMonth - minus;
		int year = currentYear;
		// Only one year of rollback is handled, so "minus" should be below currentMonth + 12.
		if(month<=0){
			month = 12 + month;
			year = currentYear-1;
		}
		// month - 1 is passed because the helper takes a zero-based month, as in Calendar.
		return ABSDateUtils.getDateFromYearMonthDay(year, month-1, 1);
	}
	
	 /**
	  * A null log is allowed and the message is then dropped.
	  */
	 public void writeInLog(RALogFile log, String msg, int priority){
		 if(log != null){
			 log.write(msg, priority);
		 }
	 }
	 
	/**
	 * Returns null when no route control exists for the route and date. Otherwise the totals are
	 * refilled from the invoice headers on the current transaction connection.
	 */
	public RouteControl getRouteControlForRouteAndDate(long routeID, Date deliveryDate) throws ServerArchipelException{
			RouteControl routecontrol = pdRouteControl.getRouteControlForRouteAndDate(routeID,deliveryDate);
			if (routecontrol != null) {		
				routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routecontrol); 
			}
			return routecontrol;
		}

    /**
     * Throws NoDataFoundException instead of returning null. The sub type description and the cost
     * center are filled in lazily.
     */
    public PersistentObject getInvoiceLine(long id) throws ServerArchipelException {
        InvoiceLine obj = pdInvoiceLine.getInvoiceLine(id);
        if(obj == null) throw new NoDataFoundException("Invoice line does not exist!", "Invoice line does not exist!");
        if(obj.getInvoicelineSubTypeDescription() == null){
            obj.setInvoicelineSubTypeDescription(pdInvoiceLine.getInvoiceLineSubTypeDescription(obj.getID()));
        }
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        // Refreshes the manual invoice settings before isSettlementActive is read, so the check
        // sees current database values.
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        if(!invoiceManualMaintenance.isSettlementActive())
            obj.setCostCenter(pdInvoiceLine.getCostCenter(obj.getID()));
        boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
        // Outside the US tax definition, the line's tax group is swapped for the one with the same
        // code in the taxable country, when such a group exists.
        if(obj.getTaxGroup()!=null && !isTaxDefinitionUS){
            Country country = pdCountry.getTaxableCountry();
            if(country != null){
                TaxGroup taxGroup = pdTaxGroup.getTaxGroupForCode(obj.getTaxGroup().getCode(),country.getID());
                if(taxGroup != null)
                    obj.setTaxGroup(taxGroup);
            }
        }
        if(AppServer.getInstance().hasModule(ABSModules.VERTEXTAX)){
            obj.setTotalTaxInvoiceLineExtraInfo(pdInvoiceLineExtraInfo.getTotalTax(id));
        }
        return obj;        
    }
    
    public boolean isInvoiceLineTypeDefinedForPlant(int type) throws ServerArchipelException{
        return isInvoiceLineTypeDefinedForPlant(type, true);
    }
    
    /**
     * Supports only types 16, 17 and 18. Any other type throws ServerArchipelException. Pass
     * refresh false only when refreshDBInfoForManualIH has just been called.
     */
    public boolean isInvoiceLineTypeDefinedForPlant(int type, boolean refresh) throws ServerArchipelException{
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        if(refresh) invoiceManualMaintenance.refreshDBInfoForManualIH();
        if(type == 17) return invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant();
        if(type == 16) return invoiceManualMaintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant();
        if(type == 18) return invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
        throw new ServerArchipelException("Wrong parameter: invoice line type " + type + "!", "Wrong parameter: invoice line type " + type + "!");                
    }
    
    /**
     * Fills newInvoiceLine as an auto replacement line (type 8) derived from the product line
     * invLine. invLine must have a PLPC with a product, and its header must have a customer with a
     * currency and a country.
     */
    public void fillInfoForInvoiceLineProduct(InvoiceLineProduct invLine, InvoiceLineProduct newInvoiceLine) throws ServerArchipelException {
        newInvoiceLine.setInvoiceHeader(invLine.getInvoiceHeader());
        newInvoiceLine.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(8));
        newInvoiceLine.setInvoiceLineSubType(0);
        // The custom code and description of the PLPC take precedence over the product's own
        // values.
        newInvoiceLine.setCode(invLine.getPLPC().getCustomCode()!=null?invLine.getPLPC().getCustomCode():invLine.getPLPC().getProduct().getCode());
        if (invLine.getPLPC().getCustomDescription()!=null) 
            newInvoiceLine.setDescription(invLine.getPLPC().getCustomDescription());
        else {
            // Loads the product only when no description exists in the session language. The next
            // line then assumes one is present after loading.
            if (invLine.getPLPC().getProduct().getDescription(getSession().getCurrentLanguage()) == null)
                pdProduct.load(invLine.getPLPC().getProduct());
            newInvoiceLine.setDescription(invLine.getPLPC().getProduct().getDescription(getSession().getCurrentLanguage()).getDescription());
        }
        newInvoiceLine.setExtend(true);
        newInvoiceLine.setDiscountPercentage(0);
        PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        // The price is found with price kind 3 as of now. If no price is found, the line keeps its
        // existing price.
        GenericPrice genericPrice = pdPrices.findPrice(3, invLine.getPLPC(), new Date(System.currentTimeMillis()),false);
        if(genericPrice != null)
            newInvoiceLine.setPrice(genericPrice.getPrice());
        pdCustomer.load(newInvoiceLine.getInvoiceHeader().getCustomer());
        // States and tax authorities are loaded only when their code is the empty string, which
        // means they hold an ID but are not yet loaded.
        if(newInvoiceLine.getInvoiceHeader().getCustomer().getStates() != null && "".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getStates().getCode())){
            pdStates.load(newInvoiceLine.getInvoiceHeader().getCustomer().getStates());
        }
        if(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority() != null && "".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority().getTaxAuthorityCode())){
            pdCityCounty.load(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority());
        }
        if(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority() != null && "".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority().getTaxAuthorityCode())){
            pdCityCounty.load(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority());
        }
        // Points the PLPC at the loaded customer so that the later tax group and special charge
        // lookups see full customer data.
        invLine.getPLPC().setCustomer(newInvoiceLine.getInvoiceHeader().getCustomer());
        double billedQty;
        // Under billing method 6, the percentage comes from the current BM6 inventory maintenance
        // factor, or 0 when none is set. Otherwise it comes from the PLPC source percentage. For
        // example, 40 billed at 25% gives 10.
        if(AppServer.getInstance().hasModule(ABSModules.BILLINGMETHOD6) && invLine.getBillingMethod() == 6){
        	FactorsBM6 factorsBM6PLPCLevel = pdProductListPerCustomer.getBM6CurrentFactors(invLine.getPLPC().getID());
        	double srcPercentageInventory =((factorsBM6PLPCLevel!=null && factorsBM6PLPCLevel.getLevelBM6()!=null && factorsBM6PLPCLevel.getLevelBM6().getInventoryMaintPerc()!=null)?factorsBM6PLPCLevel.getLevelBM6().getInventoryMaintPerc().doubleValue():0);
            billedQty =invLine.getBilledQty()* srcPercentageInventory/100;
        }else{
        billedQty =invLine.getBilledQty()* invLine.getPLPC().getSrcPercentageBilledQty()/100;
        }
        // The quantity is rounded up to whole items before the amount is computed, so the amount
        // uses the rounded quantity.
        newInvoiceLine.setBilledQty(ABSNumberUtils.roundUpAutoReplQty(billedQty));
        newInvoiceLine.setAmount(ABSNumberUtils.round(newInvoiceLine.getBilledQty()*newInvoiceLine.getPrice(), newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().getInvoiceAmountDecimals() ));
        newInvoiceLine.setAdjustmentReason(invLine.getAdjustmentReason());
        if( invLine.getAdjustmentReason() != null){
            // The adjustment quantity is the rounded source share of the remaining items minus the
            // new billed quantity. For example, billed 40 and adjustment -8 at 25% gives 8 items,
            // so 8 - 10 = -2. This always uses the PLPC percentage, including under BM6.
            double noRemainingItems = invLine.getBilledQty() + invLine.getAdjustmentBilledQty();
            long noSrcItems = ABSNumberUtils.roundUpAutoReplQty(noRemainingItems*invLine.getPLPC().getSrcPercentageBilledQty()/100);
            newInvoiceLine.setAdjustmentBilledQty(noSrcItems - newInvoiceLine.getBilledQty());
            newInvoiceLine.setAdjustmentAmount(ABSNumberUtils.round((newInvoiceLine.getBilledQty() + newInvoiceLine.getAdjustmentBilledQty())*newInvoiceLine.getPrice(), newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().getInvoiceAmountDecimals()));
        }else {
            newInvoiceLine.setAdjustmentBilledQty(0);
            newInvoiceLine.setAdjustmentAmount(0);
        }
        newInvoiceLine.setTaxGroup(pdTaxGroup.getRelatedTaxGroupForAutoReplacementInvoiceLineType(newInvoiceLine.getInvoiceHeader().getCustomer().getID(),invLine.getPLPC().getProduct().getID(),newInvoiceLine.getInvoiceHeader().getCustomer().getCountry().getID(),newInvoiceLine.getInvoiceLineType().getID()));
        String taxDefinition = "";
        taxDefinition = AppServer.getStringSettingValue("TAXDEFINITION");
        // EU tax definition, or US with a non-taxable customer, means no tax type. Otherwise the
        // tax type comes from the line type.
        if("EU".equals(taxDefinition) || ("US".equals(taxDefinition) && !newInvoiceLine.getInvoiceHeader().getCustomer().isTaxable()))
            newInvoiceLine.setTaxType(0);
        else 
            newInvoiceLine.setTaxType(newInvoiceLine.getInvoiceLineType().getTaxType());

        newInvoiceLine.setSubjectToMinimum(invLine.getInvoiceLineType().isIncludeInMinimumCalc());
        newInvoiceLine.setRemark(null);
        newInvoiceLine.setProcessingBusinessUnit(invLine.getProcessingBusinessUnit());
        newInvoiceLine.setTurnoverGroup(invLine.getProduct().getReplacementTurnoverGroup());
        // Special charges are computed before the PLPC and product are set on the new line just
        // below.
        newInvoiceLine.setAllSpecialCharges(getSpecialChargeCollection(newInvoiceLine));
        newInvoiceLine.setPLPC(invLine.getPLPC());
        newInvoiceLine.setProduct(invLine.getPLPC().getProduct());
        newInvoiceLine.setFinishingMethod(invLine.getPLPC().getFinishingMethod());
        newInvoiceLine.setSizeDefinition(invLine.getPLPC().getSizeDefinition());
        newInvoiceLine.setProductListPerCustomer(new ProductListPerCustomer(invLine.getPLPC().getID()));
        newInvoiceLine.setWeighingCategory(null);
        newInvoiceLine.setWearerEmployment(null);
        newInvoiceLine.setInventoryQty(0);
        newInvoiceLine.setInvoiceQtyColumn(0);
        newInvoiceLine.setDeliveredQty(0);
        newInvoiceLine.setProductGroup(invLine.getProductGroup());
        newInvoiceLine.setAbusedQuantity(0);
        newInvoiceLine.setSoilQuantity(0);
        newInvoiceLine.setSoilCountMethod(0);
        newInvoiceLine.setDelayedEvenExchange(0);
        newInvoiceLine.setReplacementPrice(0);
        newInvoiceLine.setQtyOverUnderUse(0);
        newInvoiceLine.setPriceFactor(invLine.getPriceFactor());
        newInvoiceLine.setBillingMethod(invLine.getBillingMethod());
        newInvoiceLine.setTimestamp(new Timestamp(System.currentTimeMillis()));
        newInvoiceLine.setSystemUserID(getSession().getSysUserProfile().getID());
    }
    
    public List<SpecialCharge> getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException{
        return getSpecialChargeCollection(invoiceLine, true);
    }
    
    /**
     * Pass refresh false only when the manual invoice settings were refreshed just before.
     */
    public List<SpecialCharge> getSpecialChargeCollection(InvoiceLine invoiceLine, boolean refresh) throws ServerArchipelException{
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        if(refresh) invoiceManualMaintenance.refreshDBInfoForManualIH();
        return invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine);
    }

    

    /**
     * Cancels the header together with all split-up invoices that share its customer, date,
     * frequency and business unit. The header to cancel is always part of the set.
     */
    public void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException {
        ArrayList routeControls = new ArrayList();
        // Get additional (Split Up) invoices
        ArrayList addInvoices = null;
        if(invoiceHeaderToCancel.getSplitUpCode() != null && invoiceHeaderToCancel.getCustomer() != null){
            addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(invoiceHeaderToCancel.getID(), invoiceHeaderToCancel.getCustomer().getID(), invoiceHeaderToCancel.getInvoiceDate(), invoiceHeaderToCancel.getInvoiceFrequency().getID(), invoiceHeaderToCancel.getInvoiceBusinessUnit().getID());
        }
        if(addInvoices == null) addInvoices = new ArrayList();
        // The set is never empty, so the bulk calls below always have at least one header.
        addInvoices.add(invoiceHeaderToCancel);
        //                Set back the invoice status for packing notes related to deleted orders          
        ArrayList packingNotesIDs = pdPackingNote.getPackingNotesForDeletedTestInvoices(addInvoices);
        pdPackingNote.updateInvoiceStatus(packingNotesIDs, true);
        //                Delete unrelated loans
        String referenceNumber;
        for(Iterator it = addInvoices.iterator(); it.hasNext();){
            InvoiceHeader invoiceHeader = (InvoiceHeader)it.next();
            // Collects the distinct route controls. The list is not used further in this method.
            if(invoiceHeader.getRouteControl() != null && !routeControls.contains(invoiceHeader.getRouteControl()))
                routeControls.add(invoiceHeader.getRouteControl());
            // -1 marks "no packing note with origin 5". Only positive IDs are processed.
            long packingNoteID = -1;
            try {
                packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
            } catch (ExhaustedResultSetException ex) {
                // no packing note for this invoice
            }
            if(packingNoteID > 0){
                PackingNote packingNote = new PackingNote(packingNoteID);
                pdPackingNote.loadInfo(packingNote);
                referenceNumber = packingNote.getReferenceNumber();
                // Falls back to the invoice number when the packing note has no usable reference
                // number.
                if(referenceNumber == null || "".equals(referenceNumber.trim())) 
                    referenceNumber = Long.toString(invoiceHeader.getInvoiceNumber());                        
                if(invoiceHeader.getCustomer() != null) pdUnrelatedLoan.deleteUnrelatedLoans(packingNote.getDeliveryDate(), referenceNumber, invoiceHeader.getCustomer().getID());
            }
        }
        // Additional info is cleaned before the headers are cancelled. The credit line references,
        // soil tickets and finance charge updates below act only on the original header, not on
        // the split-ups.
        pdInvoiceHeader.cleanAdditionalInfo(addInvoices, false);
        //                Cancel the invoices
        pdInvoiceHeader.cancelInvoiceHeader(addInvoices);
        //                Remove the credit invoice line reference from the original lines
        pdInvoiceLine.removeCreditInvoiceLineIDFromOriginalLines(invoiceHeaderToCancel.getID());
        //                Update routecontrol fields prebill and pay this amount
        pdInvoiceHeader.updateRCPrebillAndPayThisAmount(addInvoices);
        //                Delete SoilTickets from this invoice
        pdSoilTicket.deleteSoilTickets(invoiceHeaderToCancel.getInvoiceNumber());
        //                Update FinanceCharge for the customer
        if(pdInvoiceHeader.existsInvoiceLinesFinanceCharge(invoiceHeaderToCancel.getID()))
            pdInvoiceHeader.updateFinanceChargeForCancel(invoiceHeaderToCancel);
        //                Update Invoice Status of Route Controls
        pdInvoiceHeader.resetRCInvoiceStatus(addInvoices);
        pdWearerInventory.updateWearerInventoryForSwingSuitInvoicing(invoiceHeaderToCancel.getID());
    }

}
