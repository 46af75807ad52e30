/*
 * Builds wash invoice lines for one customer product entry (plpc), either from delivered
 * quantities or from cost-center report data grouped by KeyStructure. doGenerate and
 * doGeneratePerSizeForAUSCUSTOMAndGarment get delivered, COG-delivered and to-subtract amounts
 * from invoiceEntities, then pass them to createProductInvoiceLineUS2, which appends one line to
 * the header's line list. generateWashCOGLine walks the COG report lines held in
 * InvoiceEntitiesWash and creates one line for each key with a nonzero quantity.
 * generateWashLOGLine merges the per-size LOG collections, resets them in iew, optionally removes
 * free-of-charge quantity, and hands each key to an InvoiceLineWash bean.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceWashUtilityBean;
import obvatia.bl.invgen.costcenter.CostCenterWashUtilityBean;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineAmountsEnum;
import obvatia.bl.invgen.line.InvoiceLinePLPCAmounts;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineWashLogorCog extends AbstractInvoiceLineGenerator{
	
	/**
	 * Package-private constructor that registers the wash line type and the COGLOG variant with
	 * the base generator.
	 */
	InvoiceLineWashLogorCog() {
		super(InvoiceLine.WASH_INVOICE_LINE_TYPE, InvoiceLineWashGenerator.COGLOG);
	}
	
	/**
	 * Creates one line for the plpc's own size definition, and does nothing when the customer's
	 * invoice generation has no wash line type defined.
	 */
	public void doGenerate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, List<PackingNote> deliveryNotes, double price, double discount, TaxGroup taxGroup, List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, boolean isCOG) throws ServerArchipelException{

		if (!custInvGen.isInvoiceLineTypeDefined(InvoiceLine.WASH_INVOICE_LINE_TYPE)) return;
		
		InvoiceLinePLPCAmounts deliveredAmounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen, deliveryNotes, plpc);
		
		// Each get result is a Double that is unboxed, so a missing entry for any of the three
		// keys throws NullPointerException.
		double deliveredAmount = deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.DELIVEREDAMOUNT);
		double deliveredAmountCOG = deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.DELIVEREDAMOUNTCOG);
		double amountToMinus = deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.AMOUNTTOMINUS);
		

		createProductInvoiceLineUS2(plpc, plpc.getSizeDefinition(), invoiceHeader, price, discount, taxGroup, specialCharges, custSpecChargeAmounts, isCOG, deliveredAmount, deliveredAmountCOG, amountToMinus);
	}
	
	/**
	 * Per-size variant that creates one line for each size in the delivered map, using the COG or
	 * LOG map as isCOG selects.
	 */
	public void doGeneratePerSizeForAUSCUSTOMAndGarment(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, List<PackingNote> deliveryNotes, double price, double discount, TaxGroup taxGroup, List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, boolean isCOG) throws ServerArchipelException{
	
		if (!custInvGen.isInvoiceLineTypeDefined(InvoiceLine.WASH_INVOICE_LINE_TYPE)) return;
		
		InvoiceLinePLPCAmounts deliveredAmounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen, deliveryNotes, plpc);
		
		double amountToMinus = deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.AMOUNTTOMINUS);
		
		Map<SizeDefinition,Double> deliveredAmtPerSize = isCOG ? deliveredAmounts.getDeliveredAmtCOGPerSize() : deliveredAmounts.getDeliveredAmtPerSize();
		
		Iterator<Map.Entry<SizeDefinition,Double>> deliveredAmtPerSizeIterator = deliveredAmtPerSize.entrySet().iterator();
		
		while (deliveredAmtPerSizeIterator.hasNext()) {
			Map.Entry<SizeDefinition,Double> pair = deliveredAmtPerSizeIterator.next();
			SizeDefinition sizeDefinition = pair.getKey();
			double deliveredAmountPerSize = pair.getValue();
			
			// With the AUSCUSTOM module, a size whose code is "*" is logged and skipped, so no
			// line is created for it.
			if(AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM) && "*".equals(sizeDefinition.getCode())){
				logProductWithNoValidSize(plpc.getProduct(), sizeDefinition);
				continue;
			}
		
			// The size's amount is passed as both delivered and COG-delivered, so either branch in
			// createProductInvoiceLineUS2 uses it. amountToMinus is the value for the whole plpc
			// and is applied again to each size.
			createProductInvoiceLineUS2(plpc, sizeDefinition, invoiceHeader, price, discount, taxGroup, specialCharges, custSpecChargeAmounts, isCOG, deliveredAmountPerSize, deliveredAmountPerSize, amountToMinus);
		}
	}
	
	private void createProductInvoiceLineUS2(ProductListPerCustomer plpc, SizeDefinition sizeDefinition, InvoiceHeader invoiceHeader, double price, double discount, TaxGroup taxGroup, 
																																	List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, boolean isCOG, double deliveredAmount, double deliveredAmountCOG, double amountToMinus) throws ServerArchipelException{
		// The ternary binds as isCOG ? deliveredAmountCOG : (deliveredAmount - amountToMinus), so
		// only LOG quantities are reduced. The int cast truncates: LOG 7.9 - 2 = 5.9 gives 5, and
		// COG 3.6 gives 3.
		int billQuantity = (int) (isCOG? deliveredAmountCOG : deliveredAmount - amountToMinus);
		// The billing-day flag is stored as false first and becomes true only inside the branch
		// below. Per-size calls share the plpc ID, so each call overwrites the same entry.
		invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), false);
		// When the plpc bills on the invoice date and its billing method is BM4 with
		// bill-on-billing-day-only, the quantity sum from pdInvoiceLine is added. That sum is
		// looked up by customer, product, size, finishing method, invoice date and the COG or LOG
		// marker.
		if(plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) 
				&& settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod())){
			billQuantity += pdInvoiceLine.sumOfDeliveredQtysForGarmentWash(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
																															sizeDefinition.getID(), plpc.getFinishingMethod().getID(),
																										        	               invoiceHeader.getInvoiceDate(), isCOG ? InvoiceLineWashGenerator.COG : InvoiceLineWashGenerator.LOG);
			invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), true);
		}
		// Negative results are clamped: LOG delivered 2 minus 5 gives -3, so billQuantity becomes
		// 0.
		billQuantity = Math.max(0, billQuantity);
		
		// The quantity argument is the COG or LOG delivered amount. The bill quantity is
		// billQuantity unless the method is BM4 bill-on-day-only and the plpc does not bill on
		// this date, in which case it is 0. Without BM4 bill-on-day-only, the flag argument is
		// true when delivery days US is on and otherwise depends on payment method 1. Special
		// charges are joined with the customer charges stored under key 2.
		InvoiceLineProduct washInvoiceLine=createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), sizeDefinition, plpc.getFinishingMethod(), plpc.getCustomCode(),
						plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,discount,
						!isCOG?deliveredAmount:deliveredAmountCOG,
						   !settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()) ? billQuantity 
						       : plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) ? billQuantity : 0,
						 0,
					   !settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()) ? (settingsAndModules.isDeliveryDaysUS() ? true  
						       : invoiceHeader.getCustomer().getPaymentMethod() == 1)
						                                                             :  plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()),
             taxGroup, PersistentObject.union(specialCharges,  ((List) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(Integer.valueOf(2)))), 
             custSpecChargeAmounts, plpc.getCurrentPriceValue(3), true, plpc.getProcessBU_ID(), plpc, false);
		
		washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
		invoiceHeader.getInvoiceLines().add(washInvoiceLine);
	
	}
	
	
	/**
	 * This generator adds no direct lines, so the override is empty.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException{
	
	}
	
	
	
	/**
	 * Returns at once when there are no COG report lines. Otherwise it processes every key's
	 * report and activity lines, and builds a line only where the computed quantity is nonzero.
	 */
	public void generateWashCOGLine(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc) throws ServerArchipelException{
	
		if (iew.getCostCenterReportLinesCOGPerPrice() == null || iew.getCostCenterReportLinesCOGPerPrice().isEmpty()) return; 
		// wash is false for merchandise type 3 or charge-washes setting 4. It picks discount index
		// 1 or 4 and decides whether net pricing applies.
		boolean wash = plpc.getProduct().getTypeOfMerchandise() != 3 && plpc.getChargeWashesOnlyForCOG() != 4;
		boolean isNETPRICEONINVOICE = settingsAndModules.isNETPRICEONINVOICE();
		
		boolean isCustomerEUT=settingsAndModules.isForCompanyEUT();
		
		double  quantityCOG,price,notRoundedAmount, discount, discount1;
		ArrayList costCenterReportLinesCOG, costCenterInvoiceLinesCOG, invoicelineActivitiesPerProcBU_COG;
		InvoiceLine invLineCOG;
		String pnReference;
		// The discount is read once before the loop, and discount1 is reset for each key, so a key
		// zeroed by net pricing does not zero the next key.
		discount = plpc.getCurrentDiscountValue(wash ? 1 : 4);
		Iterator ity = iew.getCostCenterReportLinesCOGPerPrice().keySet().iterator();
		while (ity.hasNext()){
			KeyStructure key = (KeyStructure) ity.next();
			costCenterReportLinesCOG = (ArrayList) iew.getCostCenterReportLinesCOGPerPrice().get(key);
			costCenterInvoiceLinesCOG = (ArrayList) iew.getCostCenterInvoiceLinesCOGPerPrice().get(key);
			invoicelineActivitiesPerProcBU_COG = iew.getInvoicelineActivitiesPerProcBU_COGPerPrice() != null ? (ArrayList) iew.getInvoicelineActivitiesPerProcBU_COGPerPrice().get(key) : null;
			price = key.getPrice();
			discount1 = discount;
			// A null key reference is stored on the line as an empty string.
			pnReference = (key.getPnReference() != null) ? key.getPnReference() : "";
			
			// the discount is folded into the net price, so the line itself carries none
			if (isNETPRICEONINVOICE && wash && price!= -999.0) {
				price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
				discount1 = 0.00;
			}
			// Precision is the invoice amount decimals plus 2, so 2 decimals gives 4. The returned
			// value is the COG quantity.
			quantityCOG = ccrp.processCostCenterReport(costCenterReportLinesCOG, price, discount1 , invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor() );
			// Activity lines are processed for every key, even those whose quantity turns out to
			// be 0.
			ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(), 1);
			
			if (quantityCOG != 0) {
				// A key price of -999.0 gives an amount of 0 without calling
				// processCostCenterInvoice, and the net-price step above is skipped for it too.
				notRoundedAmount = (price == -999.0 ) ? 0 : ccil.processCostCenterInvoice(costCenterInvoiceLinesCOG, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(), 1); 
				// The quantity is passed both as a double and truncated to int.
				invLineCOG = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), 
			   		 plpc.getFinishingMethod(), plpc.getCustomCode(), 
			   		 plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantityCOG, 
			   		 (int) quantityCOG, 0, notRoundedAmount, iew.getProcessBU_ID(), 0, key.getBudget(), plpc, 0, 0);
				invLineCOG.setPnReference(pnReference);
				
				// Wash-without-delivery lines get the EUT or the wash no-packing-note subtype
				// depending on the company setting; every other line gets subtype 15.
				if(iew.isCreateWashNoDelivery()) {
					if(isCustomerEUT) {
						invLineCOG.setInvoiceLineSubType(InvoiceLine.EUTPRODUCTWITHOUTPACKINGNOTE);//46
					}else {
						invLineCOG.setInvoiceLineSubType(InvoiceLine.WASHWITHOUTPACKINGNOTE);//41
					}
				}else {invLineCOG.setInvoiceLineSubType(15L);}
				
				invLineCOG.setAllCostCenterReportLines(costCenterReportLinesCOG);
				invLineCOG.setAllCostCenterInvoiceLines(costCenterInvoiceLinesCOG);
				// The processing business unit is taken from the first activity line.
				if (invoicelineActivitiesPerProcBU_COG != null && !invoicelineActivitiesPerProcBU_COG.isEmpty()) {
					invLineCOG.setProcessingBusinessUnit(((InvoiceLineActivity)(invoicelineActivitiesPerProcBU_COG.get(0))).getProcessingBusinessUnit());
				}
				// Per-business-unit activities are created only when hasMoreBU reports more than
				// one unit.
				if (hasMoreBU(invoicelineActivitiesPerProcBU_COG)) ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, invLineCOG);
			}
		} 
		
	}
	
	public void generateWashLOGLine(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc) throws ServerArchipelException{
		boolean wash  = plpc.getProduct().getTypeOfMerchandise() != 3 && plpc.getChargeWashesOnlyForCOG() != 4;
		boolean createWashNoDelivery = iew.isCreateWashNoDelivery();
		boolean isNETPRICEONINVOICE = settingsAndModules.isNETPRICEONINVOICE();
		// These local beans hide the ccrp and ccil fields that generateWashCOGLine uses.
		CostCenterWashUtilityBean ccrp = Main.getBean(CostCenterWashUtilityBean.class);
		CostCenterInvoiceWashUtilityBean ccil = Main.getBean(CostCenterInvoiceWashUtilityBean.class);
		// Merging the per-size collections yields one list for each key across all sizes.
		HashMap costCenterReportLinesPerPriceCummulated = ccrp.mergeCostCenterReportLines(iew.getCostCenterReportLinesPerPricePerSize());
		HashMap costCenterInvoiceLinesPerPriceCummulated = ccil.mergeCostCenterInvoiceLines(iew.getCostCenterInvoiceLinesPerPricePerSize());
		HashMap invoicelineActivitiesPerProcBU_PerPriceCummulated = ilap.mergeInvoiceLineActivitiesLines(iew.getInvoicelineActivitiesPerProcBU_PerPricePerSize());
		// read before the reset below
		boolean isCreateWashNOdelivery=iew.isCreateWashNoDelivery();
		// The merges and flag reads above must come first, because this reset runs before any line
		// is built.
		iew.resetCostCenterLOG();
		
		// The reset has already happened, so iew's LOG data is cleared even when there is nothing
		// to bill.
		if (costCenterReportLinesPerPriceCummulated == null || costCenterReportLinesPerPriceCummulated.isEmpty()) return;
		    
		    // Free quantity is removed only for invoice type 1, a positive free quantity, a run
		    // that is not wash-without-delivery, a customer whose split-invoices setting is not 2,
		    // and with free-of-charge-per-date off.
		    boolean extractFreeOfChargeQty = (invoiceHeader.getInvoiceType() == 1)
		                              && (plpc.getQtyFreeOfCharge() > 0)
		                              && !isCreateWashNOdelivery
		                              && invoiceHeader.getCustomer().getSplitInvoices() != 2
		                              && !custInvGen.getSettingOrModule().isFreeOfChargeInCplPerDate();
		  

		    if (extractFreeOfChargeQty) {
		        // A free-quantity frequency of 0 removes the quantity per week, and any other
		        // frequency removes it per invoice. Both calls work on the three merged maps.
		        if (plpc.getFreeQtyFrequency() == 0) {
		        	ccrp.removeQuantityPerWeek(costCenterReportLinesPerPriceCummulated, costCenterInvoiceLinesPerPriceCummulated,invoicelineActivitiesPerProcBU_PerPriceCummulated,
							  plpc.getQtyFreeOfCharge());
		        } else {
		        	ccrp.removeQuantityPerInvoice(costCenterReportLinesPerPriceCummulated, costCenterInvoiceLinesPerPriceCummulated,invoicelineActivitiesPerProcBU_PerPriceCummulated,
							  plpc.getQtyFreeOfCharge());
		        }
		        
		    }

		    
		    
		    ArrayList costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU;
		    String      pnReference;
		    double      price, discount; 

		    Iterator                    itx = costCenterReportLinesPerPriceCummulated.keySet().iterator();
		    
		    while (itx.hasNext()) {
		        KeyStructure key = (KeyStructure) itx.next();
		        costCenterReportLines = (ArrayList) costCenterReportLinesPerPriceCummulated.get(key);
		        costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPriceCummulated.get(key);
		        invoicelineActivitiesPerProcBU = (ArrayList) (invoicelineActivitiesPerProcBU_PerPriceCummulated != null ? invoicelineActivitiesPerProcBU_PerPriceCummulated.get(key) : null);
		        
		        // A key whose report or invoice list is missing is skipped without creating a
		        // line.
		        if (costCenterReportLines == null || costCenterInvoiceLines == null)
		            continue;
		        
		        
		        price = key.getPrice();
		        // The discount is re-read for each key because net pricing below sets it to 0 for
		        // the key it applies to.
		        discount = plpc.getCurrentDiscountValue(wash ? 1 : 4);
		        pnReference = (key.getPnReference() != null) ? key.getPnReference() : "";
				
					if (isNETPRICEONINVOICE && wash && price!= -999.0) {
						price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
						discount = 0.00;
					}
		        
					// The InvoiceLineWash bean is fetched for each key and builds the wash or
					// sales lines, using the createWashNoDelivery value read before the reset.
					InvoiceLineWash ilWash = Main.getBean(InvoiceLineWash.class);
					ilWash.generateWASHorSALESInvoiceLines(invoiceHeader, iew, plpc, createWashNoDelivery,
		        																												   costCenterReportLines, costCenterInvoiceLines,invoicelineActivitiesPerProcBU,
		        																												   price, discount, key.getBudget(), pnReference);
		        
		    }
		    
		    // clean
		    costCenterReportLinesPerPriceCummulated.clear();
		    // The merged report and invoice maps are emptied once every key has been handed on.
		    costCenterReportLinesPerPriceCummulated = null;
		    costCenterInvoiceLinesPerPriceCummulated.clear();
		    costCenterInvoiceLinesPerPriceCummulated = null;
		    
		}


}
