/*
 * Builds the SALES invoice lines of one invoice header from two sources: garment sales history
 * records and work order lines of sales notes and credit notes. doGenerateDirectLines checks that
 * the sales line type is defined for the customer and then runs both sources. History records are
 * summed into one line per run of consecutive records sharing a key, so their order matters. Each
 * work order line gives its own line, and its emblems are collected per product, size and price
 * and then written as extra lines. Every line gets special charges, a special size group price and
 * the next line number from the shared invoiceEntities counter, and is appended to the header's
 * invoice lines.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceManualMaintenance;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** This is an implementation of {@link AbstractInvoiceLineGenerator} which deals with SALES invoice lines.
 */

@Service
@Scope("prototype")
public class InvoiceLineSalesFromWO extends AbstractInvoiceLineGenerator {

	/**
	 * Package-private constructor. It passes the SALES line type and 0 to the base generator.
	 */
	InvoiceLineSalesFromWO() { //prevent instantiation outside of this package
		super(InvoiceLine.SALES_INVOICE_LINE_TYPE, 0);		
	}
	
	/**
	 * Entry point for one invoice header. It handles sales history first and then sales and credit
	 * notes, so history lines take the lower line numbers.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException{

		// Without the SALES line type neither source is processed, not even the notes.
		if (custInvGen.isInvoiceLineTypeDefined(InvoiceLine.SALES_INVOICE_LINE_TYPE) == false) 
			return;
		
		@SuppressWarnings("unchecked")
		ArrayList<GarmentSalesHistory> salesHistoryLines = (ArrayList<GarmentSalesHistory>) custInvGen.getInitialCollection(CustomerCollection.SALESHISTORYLINES);
		// A null or empty history collection skips only the history part. The notes are still
		// processed below.
		if (salesHistoryLines != null && !salesHistoryLines.isEmpty()) {
			// When the garment skip flag is set, the warning is logged and no history lines are
			// made.
			if (!invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm()) {
				// With the AUJ custom module, garment history is billed only when the customer has
				// a garment billing day on the invoice date.
				if (settingsAndModules.isModuleAUJCustom() && !invoiceHeader.getCustomer().isBilledGarmOnDate(invoiceHeader.getInvoiceDate())) {
					custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no garment billing day. No garment SALES lines will be created!");
				} else {
					// Element 5 of the customer's line-type special charge list is the charge list
					// used for SALES lines. The notes below use the same index.
					createSalesLines(invoiceHeader, salesHistoryLines, (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(5));
				}
			} else {
				custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no garment billing day. No garment SALES lines will be created!");
			}
		}

		// removeIf is called on this list without a null check, so getInitialCollection must
		// return a list here.
		@SuppressWarnings("unchecked")
		ArrayList<WorkOrderLine> salesAndCreditNotesLines = (ArrayList<WorkOrderLine>) custInvGen.getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES);
		
		// remove already invoiced WO lines
		salesAndCreditNotesLines.removeIf(wol -> custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced().contains(wol.getWorkOrder()));
		if(!salesAndCreditNotesLines.isEmpty()) {
			custInvGen.write_debugMessage(2, "PROCESS SALES AND CREDIT NOTES ");
			// fromRSC is true, which turns on the skip-flag and billing-day filters in the called
			// method.
			this.createSALESInvoiceLinesFromWOForUS(invoiceHeader, salesAndCreditNotesLines, (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(5), true);
		}
	}	
	
	/**
	 * Walks the history records in order and keeps one open group keyed by product, process
	 * business unit, size (only with the AUS custom module) and wearer employment (only when
	 * wEmpLevel). When the key changes, the open group is flushed into a line and a new group
	 * starts. The last group is flushed after the loop. A group's quantity and amount are the sums
	 * over its status-0 records, and its price is the price of its last status-0 record.
	 */
	private void createSalesLines(InvoiceHeader invoiceHeader, ArrayList salesHistoryLines, ArrayList specialCharges) throws ServerArchipelException {	
		// Only price lists with billing method 4 that are active at the invoice end date are
		// searched.
		ArrayList salesPriceLists = this.pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, invoiceHeader.getEndDate(), true);
		custInvGen.write_debugMessage(1, "Create SALES lines based on garment sales history");
		custInvGen.write_debugMessage(2, "Number of Sales Price Lists " + (salesPriceLists == null ? -1 : salesPriceLists.size()));
		Product product_tmp, product = null;
		SizeDefinition sizeDefinition_tmp, sizeDefinition = null;
		BusinessUnit processBU_tmp,processBU = null;
		WearerEmployment wEmp = null;
		TaxGroup taxGroup = null;
		boolean extend;
		InvoiceLineProduct invLine = null;
		Customer customer = invoiceHeader.getCustomer();
		// With US delivery days, extend is true only if the customer has a garment delivery on the
		// invoice date. Otherwise it is true only for payment method 1.
		extend = settingsAndModules.isDeliveryDaysUS() ? customer.isDeliveredGarmOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1;
		boolean hasAusCustomModule = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
		double price = 0.0, amount = 0.0;
		int billQty = 0;
		GenericPrice currentPrice;
		HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer());
		ProductListPerCustomer plpc;
		// Rent specifications 1, 2 and 3 bill per wearer employment. Groups also split on wearer
		// employment, and each line carries that employment and parent line type index 1.
		boolean wEmpLevel = customer.getGarmentRentSpecification() ==1 || customer.getGarmentRentSpecification() ==2 || customer.getGarmentRentSpecification() ==3 ? true: false;
		custInvGen.write_debugMessage(3, "Customer's garment rent specification: "+customer.getGarmentRentSpecification());
		String remark ="";
		
		for (Iterator it = salesHistoryLines.iterator(); it.hasNext();){
			GarmentSalesHistory gsh = (GarmentSalesHistory) it.next();
			custInvGen.write_debugMessage(3, "PROCESS Product " + gsh.getProduct().getCode() + ", gsh.ID = " + gsh.getID() + ", quantity= " + gsh.getQuantity() + ", status = " + gsh.getStatus());;

			//Create Invoice Line once it changes to a new product
			//Create a data structure per product, size, wearer employment, and process business unit to add them up

			product_tmp = gsh.getProduct();
			sizeDefinition_tmp = gsh.getSizeDefinition();
			// A wearer employment break needs exactly one side null or two different IDs. For
			// example, open employment ID 10 against a record with ID 11 breaks; both null does
			// not.
			boolean breakWEmp = wEmpLevel;
			if (breakWEmp) {
				breakWEmp = (wEmp != null && gsh.getWearerEmployment() == null) ||
						(wEmp == null && gsh.getWearerEmployment() != null) ||
						(wEmp != null && gsh.getWearerEmployment() != null && wEmp.getID() != gsh.getWearerEmployment().getID());
			}
			// The process business unit is read per record, and a change in it also closes the
			// group.
			processBU_tmp = gsh.getProcessBusinessUnit();

			// This is false until the first record has seeded product and business unit (and size
			// with AUS custom). Until then the else branch sets the key without flushing.
			if (product != null && processBU != null && (!hasAusCustomModule || sizeDefinition != null)) {
				// Any key change closes the open group, even when the new record has a status
				// other than 0 and adds nothing itself.
				if (product.getID() != product_tmp.getID() || breakWEmp ||  processBU.getID() != processBU_tmp.getID() || (hasAusCustomModule && sizeDefinition.getID() != sizeDefinition_tmp.getID()) ) {
					//flush product, wEmp, BU_TMP
					if (billQty != 0) {
						//no SALES line for a garment whose size is '*'
						if (hasAusCustomModule && "*".equals(sizeDefinition.getCode()) && product.getTypeOfMerchandise()==ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
							// A garment with size '*' gets only a log entry. Its totals are still
							// reset below.
							logProductWithNoValidSize(product, sizeDefinition); 
						} else {
							// The product is resolved through invoiceEntities and its description
							// set in the customer's language before the line is built.
							invoiceEntities.getProductFromList(product);
							invoiceLineUtilityBean.updateStrDescription(product, customer.getLanguage(), invoiceEntities);
							taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2,product.getID());
							// The quantity is passed twice and the size only with AUS custom. The
							// line's amount is then overwritten by the summed record amounts
							// rather than price times quantity.
							invLine = createProductInvoiceLineUS(invoiceHeader, product, hasAusCustomModule ? sizeDefinition : null, null, null, null, 0, 0, price, 0.0 , billQty, billQty, 0, extend, taxGroup, invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(5), custSpecChargeAmounts, 0.0, false, processBU.getID(), null, false);
							// Keeps discounts that were applied per record. For example, records
							// worth 54.00 and 18.00 give 72.00 whatever price was found for the
							// group.
							invLine.setAmount(amount);
							
							// add special charges to the line
							if (invoiceLineUtilityBean == null) {
								// The bean is fetched from the application context when it is not
								// yet set.
								invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
							}
							invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive()); 
							
							//apply special size group price
							ProductListPerCustomer dummyPlpc = new ProductListPerCustomer();
							dummyPlpc.setProduct(product);
							dummyPlpc.setCustomer(customer);
							setSpecialSizeGroupPrice(invLine,dummyPlpc,invoiceHeader,4);
							// The line number comes from the counter shared by every line of the
							// invoice, so numbers stay unique across generators.
							invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
							if (wEmp != null) {
								// Related data of the employment is loaded before it is attached
								// to the line.
								pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
							}
							invLine.setWearerEmployment(wEmp);
							if(wEmpLevel) {
								invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
							}
							invoiceHeader.getInvoiceLines().add(invLine);
						}
					}

					// The accumulators are reset after every group change, whether a line was
					// made, skipped for size '*', or the quantity was zero.
					price = 0.0;
					amount = 0;

					billQty = 0;
					
					remark = "";

					//start the next group
					if (wEmpLevel) wEmp = gsh.getWearerEmployment();
					if (product.getID() != product_tmp.getID() || processBU.getID() != processBU_tmp.getID() || (hasAusCustomModule && sizeDefinition.getID() != sizeDefinition_tmp.getID())) {
						product = product_tmp;
						sizeDefinition = sizeDefinition_tmp;
						processBU = processBU_tmp;
						// The tax group is recomputed for the new product.
						taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2,product.getID());
					}
				}
			} else {
				// First record: it seeds the group key without producing a line.
				product = product_tmp;
				sizeDefinition = sizeDefinition_tmp;
				processBU = processBU_tmp;
				if (wEmpLevel) wEmp = gsh.getWearerEmployment();
			}
			// The price is looked up per record, by customer, product and size, with billing
			// method 4 at the invoice end date.
			plpc = new ProductListPerCustomer();
			plpc.setBillingMethod(4);
			plpc.setCustomerID(invoiceHeader.getCustomer().getID());
			plpc.setProduct(gsh.getProduct());
			plpc.setSizeDefinition(gsh.getSizeDefinition());
			currentPrice = this.pdPrices.findPriceForPriceLists(4, salesPriceLists, plpc, invoiceHeader.getEndDate(), false);

			// A missing price is only logged. The record still counts, with a group price of
			// -999.0.
			if (currentPrice == null) {
				invoiceEntities.getProductFromList(gsh.getProduct());
				invoiceEntities.getSizeDefinitionFromList(gsh.getSizeDefinition());
				custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ": Sales price not found for : Product " + gsh.getProduct().getCode() + ", Size " + gsh.getSizeDefinition().getCode());
			}
			// -999.0 marks a record without a sales price. The price comes from the list, and the
			// amount is price × quantity × (100 − discount) / 100, rounded to the currency's
			// invoice decimals. For example, 20.00 × 3 with 10% gives 54.00. A discount of -999.0
			// counts as 0, and with no price the amount is 0.
			if (gsh.getSalesPrice() == -999.0) { //try to get automatically the price
				gsh.setSalesPrice(currentPrice == null ? -999.0 : currentPrice.getPrice());
				double discount = gsh.getDiscountPercentage() == -999.0 ? 0.0 : gsh.getDiscountPercentage();
				gsh.setAmount(currentPrice == null ? 0.0 : ABSNumberUtils.round(gsh.getSalesPrice()*gsh.getQuantity()*(100.0-discount)/100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}	
			
			// Only status-0 records add to the bill. Other statuses affect grouping only.
			if(gsh.getStatus()==0){				
				if(currentPrice==null)price = -999.0;
				else price = currentPrice.getPrice();								
				amount+=gsh.getAmount();
				billQty += gsh.getQuantity();				
			}			
		}

		//flush product, wEmp, BU_TMP
		if (billQty != 0) {
			//no SALES line for a product whose size is '*'
			if (hasAusCustomModule && "*".equals(sizeDefinition.getCode())) {
				// Final flush of the last group, which the loop never flushes itself. Unlike the
				// in-loop flush, it does not check the merchandise type for size '*'.
				logProductWithNoValidSize(product, sizeDefinition); 
			} else {
				invoiceEntities.getProductFromList(product);
				invoiceLineUtilityBean.updateStrDescription(product, customer.getLanguage(), invoiceEntities);
				// The tax group is recomputed only for taxable customers when the tax line type is
				// defined. Otherwise the value from the last group change is kept, which is null
				// if the key never changed.
				if (isInvoiceLineTypeDefined(InvoiceManualMaintenance.LINETYPE_TAX) && customer.isTaxable()) {
					taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2,product.getID());
				}

				//billing actual amount
				invLine = createProductInvoiceLineUS(invoiceHeader, product, hasAusCustomModule ? sizeDefinition : null, null, null, null, 0, 0, price, 0.0 , billQty, billQty, 0, extend, taxGroup, invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(5), custSpecChargeAmounts, 0.0, false, processBU.getID(), null, false);
				// Here the line number is set before special charges and the size group price, the
				// reverse of the in-loop order.
				invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invLine.setAmount(amount);
				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
				}
				invLine.setWearerEmployment(wEmp);
				if(wEmpLevel) {
					invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
				}

				ProductListPerCustomer dummyPlpc = new ProductListPerCustomer();
				dummyPlpc.setProduct(product);
				dummyPlpc.setCustomer(customer);
				setSpecialSizeGroupPrice(invLine,dummyPlpc,invoiceHeader,4);

				// The product list entry is cleared from the line after the size group price step.
				invLine.setProductListPerCustomer(null); 
				
				// add special charges to the line
				if (invoiceLineUtilityBean == null) {
					invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				}
				invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive()); 

				invoiceHeader.getInvoiceLines().add(invLine);
			}
		}
	}

	/**
	 * Makes one line per work order line, with no grouping, and records each billed work order in
	 * the processed entities so that it is filtered out on later runs. It then writes the
	 * collected emblem lines.
	 */
	private void createSALESInvoiceLinesFromWOForUS(InvoiceHeader invoiceHeader,
			ArrayList salesAndCreditNotesLines, ArrayList specialCharges, boolean fromRSC) throws ServerArchipelException {
		ProductListPerCustomer plpc;
		int prevWorkOrderNumber;
		TaxGroup taxGroup = null;

		// The progress bar is sized to the number of lines. It is set again before the second
		// pass.
		custInvGen.setNoOfSubunitsBar(salesAndCreditNotesLines.size());
		boolean extend = true;
		Hashtable wolEmblemsPerProductSizePriceHT = new Hashtable();
		Hashtable creditWolEmblemsPerProductSizePriceHT = new Hashtable();
		double amount = 0;
		double billQty = 0;
		long invoiceLineSubType = 0;
		Date salesDate = null;
		// -1 matches no work order number, so the first work order always gets its debug message.
		prevWorkOrderNumber = -1;
		Iterator it = salesAndCreditNotesLines.iterator();

		boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen();
		boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm();
		// Both skip flags set means neither linen (type 1) nor garments can be billed, so only a
		// warning is logged here.
		if (fromRSC && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) {
			custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no billing day. No SALES lines will be created!");
		}
		boolean createLines=false;
		// This pre-scan stops at the first line that passes the filters. If none passes, it only
		// logs the warning; the main loop then skips every line anyway.
		while (!createLines && it.hasNext()) {
			WorkOrderLine wol = (WorkOrderLine) it.next();
			invoiceEntities.getProductFromList(wol.getProduct());

			// The filters apply only when fromRSC is true. They skip merchandise type 1 under the
			// linen flag, garments under the garment flag, and, with AUJ custom, lines outside a
			// billing or delivery day.
			if (fromRSC && ( 
					(wol.getProduct().getTypeOfMerchandise() == 1 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen) || 
					(wol.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) || 
					(settingsAndModules.isModuleAUJCustom() && !invoiceLineUtilityBean.isBillingOrDeliveryDay(settingsAndModules, wol, invoiceHeader)))) {
				continue;
			}
			createLines = true;
		}
		if (!createLines) {
			custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no billing day. No SALES lines will be created!");
		}
		ArrayList<WorkOrder> salesAndCreditNotesInvoiced = new ArrayList<WorkOrder>();

		custInvGen.setNoOfSubunitsBar(salesAndCreditNotesLines.size());
		it = salesAndCreditNotesLines.iterator();
		int settingEmblemsOnSalesNote = settingsAndModules.getSettingEmblemsOnSalesNote();
		while (it.hasNext()) {
			custInvGen.incrementProgressBar();
			WorkOrderLine wol = (WorkOrderLine) it.next();
			// The completion date is used only in the debug message.
			salesDate = wol.getWorkOrder().getCompletionDate();

			invoiceEntities.getProductFromList(wol.getProduct());
			if (fromRSC && ( 
					(wol.getProduct().getTypeOfMerchandise() == 1 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen) || 
					(wol.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) || 
					(settingsAndModules.isModuleAUJCustom() && !invoiceLineUtilityBean.isBillingOrDeliveryDay(settingsAndModules, wol, invoiceHeader)))) {
				continue;
			}

			// Size and finishing method are resolved through invoiceEntities before their codes
			// and descriptions are used.
			invoiceEntities.getSizeDefinitionFromList(wol.getSizeDefinition());
			invoiceEntities.getFinishingMethodFromList(wol.getFinishingMethod());
			String supplMsg = "";

			// Origin 6 is a sales note with sub type 17, and origin 7 a credit note with sub type
			// 18. For any other origin neither branch runs, so billQty and the sub type keep the
			// previous line's values (0 for the first).
			if (wol.getWorkOrder().getOrigin() == 6) {
				invoiceLineSubType = 17L ; 
				supplMsg = " SALES NOTE=";

				//sales notes bill the filled quantity
				billQty = wol.getQuantityFilled();
			}
			else if (wol.getWorkOrder().getOrigin() == 7) {
				invoiceLineSubType = 18L; 
				supplMsg = " CREDIT NOTE=";
				// Credit notes bill the returned quantity as a negative, so 3 returned gives -3.
				billQty = (-1) * wol.getQuantityReturned();
			}

			// Consecutive lines of the same work order log the heading only once.
			if (prevWorkOrderNumber != wol.getWorkOrder().getWorkOrderNumber()) {
				custInvGen.write_debugMessage(3, "PROCESS " + supplMsg + wol.getWorkOrder().getWorkOrderNumber() + ", Sales Date=" + salesDate);
			}
			plpc = null;
			// Any lookup failure is only logged. plpc then stays null and the line gets no custom
			// code or description.
			try {
				invoiceLineUtilityBean.updateStrDescription(wol.getProduct(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
				invoiceLineUtilityBean.updateStrDescription(wol.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
				invoiceLineUtilityBean.updateStrDescription(wol.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
				plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), invoiceHeader.getCustomer().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}

			// The tax group is taken per line. The last value is reused for all emblem lines.
			taxGroup = invoiceLineUtilityBean .getTaxGroup(custInvGen, invoiceEntities, invoiceHeader.getCustomer(), 2,wol.getProduct().getID());
			HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer());

			prevWorkOrderNumber = (int) wol.getWorkOrder().getWorkOrderNumber();

			// The net price is applied only to sales notes: price × (100 − discount) / 100,
			// rounded. For example, 25.00 at 20% gives 20.00, and 2 filled gives 40.00. Credit
			// notes use the gross price, so 3 returned at 25.00 gives -75.00.
			double netSalesPrice = -999;
			if (wol.getWorkOrder().getOrigin() == 6) {
				netSalesPrice = ABSNumberUtils.round(wol.getSalesPrice() * ((100.0 - wol.getDiscount()) / 100.0), invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			}
			custInvGen.write_debugMessage(4, "Product=" + wol.getProduct().getCode() + ", SizeDef=" + wol.getSizeDefinition().getCode() + ", FinMeth=" + wol.getFinishingMethod().getCode() + ", BilledQty=" + billQty + ", SalesPrice=" + (wol.getWorkOrder().getOrigin() == 6 ? netSalesPrice : wol.getSalesPrice()));

			if(wol.getWorkOrder().getOrigin() == 6) {
				amount = (billQty) * netSalesPrice; 
			} else {
				amount = (billQty) * wol.getSalesPrice();
			}

			// The finishing method's price factor is forced to 1 before the line is priced.
			wol.getFinishingMethod().setPriceFactor(1);
			boolean forCompanyWMU = settingsAndModules.isForCompanyWMU();
			//no SALES line for a garment whose size is '*'
			if (AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM) && "*".equals(wol.getSizeDefinition().getCode()) && wol.getProduct().getTypeOfMerchandise()==ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
				// A garment with size '*' gets only a log entry, but its work order is still
				// recorded as invoiced below.
				logProductWithNoValidSize(wol.getProduct(), wol.getSizeDefinition());
			} else {
				// The quantity is cast to int. The line takes the work order's business unit and
				// the found product list entry, which may be null.
				InvoiceLineProduct invLine = createProductInvoiceLineUS(invoiceHeader, wol.getProduct(), wol.getSizeDefinition(), wol.getFinishingMethod(),
						//work order number and remark for WMU, otherwise the customer's custom code and description
						forCompanyWMU ? String.valueOf(wol.getWorkOrder().getWorkOrderNumber()) : (plpc != null ? plpc.getCustomCode(): null),
								forCompanyWMU ? wol.getWorkOrder().getRemark() : (plpc != null ? plpc.getCustomDescription(): null), 
								0, 0, wol.getWorkOrder().getOrigin() == 6 ? netSalesPrice : wol.getSalesPrice(), 0.0, (int)billQty, (int)billQty, 0, extend, taxGroup, 
								invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(5), custSpecChargeAmounts, 0.0, false, wol.getWorkOrder().getBusinessUnit().getID(), plpc, false);
				// The amount is rounded to the currency's invoice decimals.
				invLine.setAmount(ABSNumberUtils.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

				// add special charges to the line
				if (invoiceLineUtilityBean == null) {
					invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				}
				invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive()); 

				// The real product list entry is passed here, so a null plpc reaches
				// setSpecialSizeGroupPrice when the lookup failed.
				setSpecialSizeGroupPrice(invLine, plpc, invoiceHeader, 4);
				invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invLine.setInvoiceLineSubType(invoiceLineSubType);
				
				invoiceHeader.getInvoiceLines().add(invLine);
			}

			// Each work order is recorded once. Lines dropped by the filters above never reach
			// this point.
			if (!salesAndCreditNotesInvoiced.contains(wol.getWorkOrder())) {
				salesAndCreditNotesInvoiced.add(wol.getWorkOrder());
			}

			//Collect work order line emblems per product, size and price, those of the credit notes apart
			if (settingEmblemsOnSalesNote == 1 && wol.getAllEmblems() != null && !wol.getAllEmblems().isEmpty()) {
				// Credit note emblems go to their own table so that their lines can be negated and
				// given sub type 18.
				Hashtable emblemsHT = wol.getWorkOrder().getOrigin() == 7 ? creditWolEmblemsPerProductSizePriceHT : wolEmblemsPerProductSizePriceHT;
				WorkOrderLineEmblem wole;
				for (java.util.Iterator itEmblems = wol.getAllEmblems().iterator(); itEmblems.hasNext();) {
					wole = (WorkOrderLineEmblem) itEmblems.next();

					// Emblems without a product or size are dropped.
					if (wole.getProduct() != null && wole.getSizeDefinition() != null) {
						// The key is product ID, size ID and the emblem's sales price, so emblems
						// differing only in price give separate lines.
						ProductSizePrice psp = new ProductSizePrice(wole.getProduct().getID(), wole.getSizeDefinition().getID(), wole.getSalesPrice());
						ArrayList wolEmblems = (ArrayList) emblemsHT.get(psp);
						if (wolEmblems == null) {
							wolEmblems = new ArrayList();
						}
						wolEmblems.add(wole);
						emblemsHT.put(psp, wolEmblems);
					}
				}
			}
		}
		
		// Add salesAndCreditNotesInvoiced to the invoiceEntities
		invoiceEntities.getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced().addAll(salesAndCreditNotesInvoiced);

		if (settingEmblemsOnSalesNote == 1 && !wolEmblemsPerProductSizePriceHT.isEmpty()) { //Create invoice Lines for each emblem
			// The emblem lines reuse the tax group of the last processed work order line and take
			// the line sub type of their note: sales note (17) or credit note (18).
			createSALESInvoiceLineForWOLEForUS(invoiceHeader, wolEmblemsPerProductSizePriceHT, extend, taxGroup, 17L);
			// The table is cleared after its lines are written.
			wolEmblemsPerProductSizePriceHT.clear();
		}
		if (settingEmblemsOnSalesNote == 1 && !creditWolEmblemsPerProductSizePriceHT.isEmpty()) {
			createSALESInvoiceLineForWOLEForUS(invoiceHeader, creditWolEmblemsPerProductSizePriceHT, extend, taxGroup, 18L);
			creditWolEmblemsPerProductSizePriceHT.clear();
		}
	}

	/**
	 * Method is used for USA only!!
	 */
	private void createSALESInvoiceLineForWOLEForUS(InvoiceHeader invoiceHeader,
			Hashtable wolEmblemsPerProductSizePriceHT,
			boolean extend, TaxGroup taxGroup, 
			long invoiceLineSubType) throws ServerArchipelException {
		// Makes one line per product, size and price key. The quantity is the summed quantity
		// issued, negated for sub type 18. The amount is quantity × key price, rounded. The
		// business unit comes from the session rather than a work order.
		custInvGen.write_debugMessage(3, "create SALES Invoice Line For WOL Emblem ");
		HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer());
		
		// Emblem lines take their special charges from invoiceEntities.getSpecialCharges, not from
		// the element 5 list used for other lines.
		List<SpecialCharge> specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, null);
		Iterator it = wolEmblemsPerProductSizePriceHT.keySet().iterator();
		InvoiceLineProduct invLine;
		while (it.hasNext()) {
			ProductSizePrice psp = (ProductSizePrice) it.next();
			double price = psp.getPrice();

			// Product and size are built from the key's IDs alone and resolved through
			// invoiceEntities before their codes and types are read.
			Product product = new Product( psp.getProduct_ID());
			SizeDefinition size = new SizeDefinition( psp.getSizeDefinition_ID());
			invoiceEntities.getProductFromList(product);
			invoiceEntities.getSizeDefinitionFromList(size);
			invoiceLineUtilityBean.updateStrDescription(product, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
			invoiceLineUtilityBean.updateStrDescription(size, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);

			ArrayList wolEmblems = (ArrayList) wolEmblemsPerProductSizePriceHT.get(psp);

			int billQty = 0;
			WorkOrderLineEmblem wole;
			double amount = 0;

			// For example, emblems issued 2 and 3 at 4.50 give 5 and 22.50 on a sales note, and -5
			// and -22.50 on a credit note.
			for (Iterator itEmblems = wolEmblems.iterator(); itEmblems.hasNext();) {
				wole = (WorkOrderLineEmblem) itEmblems.next();

				// credit note emblems are credited, as the credit note's own lines
				billQty += invoiceLineSubType == 18L ? -wole.getQtyIssued() : wole.getQtyIssued();
			}		

			amount = (billQty) * price;
			//no SALES line for a garment whose size is '*'
			if (AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM) && "*".equals(size.getCode()) && product.getTypeOfMerchandise()==ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
				logProductWithNoValidSize(product, size); 
			} else {

				// The last argument is true here, unlike for history and note lines.
				invLine = createProductInvoiceLineUS(invoiceHeader, product, size,null, null,
						null, 0, 0, price, 0.0 , billQty, billQty, 0, extend, taxGroup,
						invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(5), custSpecChargeAmounts, 0.0, false, session.getCurrentBusinessUnit().getID(), null, true);
				invLine.setAmount(ABSNumberUtils.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				
				// add special charges to the line
				if (invoiceLineUtilityBean == null) {
					invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				}
				invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());

				// The line number is assigned after the special charges and before the size group
				// price.
				invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

				invLine.setInvoiceLineSubType(invoiceLineSubType);

				ProductListPerCustomer dummyPlpc = new ProductListPerCustomer();
				dummyPlpc.setProduct(product);
				dummyPlpc.setSizeDefinition(size);
				dummyPlpc.setCustomer(invoiceHeader.getCustomer());
				setSpecialSizeGroupPrice(invLine,dummyPlpc,invoiceHeader,4);

				invoiceHeader.getInvoiceLines().add(invLine);
			}
		}
	}

}
