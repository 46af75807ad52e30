package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring return a new instance on each lookup, so the mutable
 * directInvoiceHandlingCharges field is not shared between users of the bean.
 */
@Service
@Scope("prototype")
public class InvoiceLineRemainValue extends AbstractInvoiceLineGenerator {

	/**
	 * Holds the last value read from settingsAndModules.getDirectInvoiceHandlingCharges(). Every
	 * call of isSkipResidualValueLinesAccordingToDirectInvHandlingCharges writes it, and
	 * createRemainValueProductInvoiceLine reads it. That method only acts on the value 2 when a
	 * skip check already ran on this instance; the field starts at 0.
	 */
	int directInvoiceHandlingCharges = 0;

	/**
	 * constructor
	 */
	InvoiceLineRemainValue() {
		super(10, 0);
	}

	/**
	 * Does nothing when the REMAINING_VALUE collection is null, and only writes a warning when
	 * invoiceEntities flags residual value lines to be skipped. Otherwise it runs three passes in
	 * a fixed order: the two not-charged passes on the rows of status 0 or 5, then the charging
	 * pass on the original list. The charging pass changes status and amount on the shared row
	 * objects, so the not-charged passes must see the rows first.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		ArrayList<OutOfCirculationHistory> remainingValueLines = (ArrayList<OutOfCirculationHistory>) custInvGen.getInitialCollection(CustomerCollection.REMAINING_VALUE);
		if (remainingValueLines != null) {
			custInvGen.write_debugMessage(2, "CREATE REMAINING VALUE LINES ");
			if (invoiceEntities.isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {

				custInvGen.write_warningLOG("\t\tCustomer " +
						invoiceHeader.getCustomer() + ":  has no linen billing day. No REMAINING VALUE lines will be created!");

			} else {
				// collect builds a separate list, so the it.remove() calls in the charging pass do
				// not shrink the list given to the not-charged passes.
				List<OutOfCirculationHistory> ochToProcessList = remainingValueLines.stream()
						.filter( och -> och.getStatus() == 0 ||
							och.getStatus() == 5 )
						.collect(Collectors.toList());
				
				// Returns at once for customers who charge residual value, so not-charged lines
				// from this pass only appear for customers who don't.
				createCustomerNotChargedRemainingValueInvoiceLines(invoiceHeader, ochToProcessList);
				
				// Picks up the status 0 or 5 rows whose product list entry has an image care value
				// of 4 to 7. These are the status 0 rows that the customer pass skipped.
				createImageCareNotChargedRemainingValueInvoiceLines(invoiceHeader, ochToProcessList);

				// Gets the full list, including rows of other statuses. The charging pass may
				// remove rows from it or give them a new status before it reduces the
				// REMAINING_VALUE collection.
				createRemainingValueInvoiceLines(invoiceHeader, remainingValueLines);
			}
		}
		
	}

	/**
	 * loop through the list of out of circulation lines that have to be charged.
	 * This method is used in case of Direct Invoice.
	 * Accumulate the amount and the quantity for a product/size combination and create
	 * one line on the invoice.
	 * 
	 * @param invoiceHeader
	 * @param remainingValueLines
	 * @throws ServerArchipelException
	 */
	private void createRemainingValueInvoiceLines(InvoiceHeader invoiceHeader,
			ArrayList<OutOfCirculationHistory> remainingValueLines) throws ServerArchipelException {
		
		// The early return also skips the final reduceDataToProcess call, so the REMAINING_VALUE
		// collection stays as it is when line type 10 is not defined.
		if (!custInvGen.isInvoiceLineTypeDefined(10)) {
			return;
		}
		
		custInvGen.write_debugMessage(2, "Number of Remaining values lines " + remainingValueLines.size());
		
		// The first row seeds every last* variable below, so an empty list must return before
		// get(0) is called.
		if (remainingValueLines.isEmpty()) {
			return;
		}

		Customer customer = invoiceHeader.getCustomer();
		
		// Collects the rows that have been dealt with, and the list is handed to
		// reduceDataToProcess at the end. The same row can be added more than once, for instance
		// once when its group line is emitted and again right after.
		ArrayList<OutOfCirculationHistory> remainingValueLinesProcessed = new ArrayList<>();
		// Holds the price lists of type 3 active on the invoice date. They are looked up once and
		// reused for every row's price search.
		ArrayList replacePriceLists = pdPrices
				.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(), true);
		// price is shared by all groups and is passed as the unit price of every line created
		// here. It stays 0 until a row without wearer employment and without any price sets it to
		// -999. After the loop it is set back to 0 only for AUSCUSTOM customers who do not charge
		// residual value.
		double price = 0;
		// There are two pairs of totals: billQty and amount collect rows without a wearer
		// employment, billQtyWE and amountWE rows with one. The pair that is non-zero when a group
		// closes decides which kind of line is built.
		double billQty = 0;
		double amount = 0;
		// Grows by ",(product code,size code)" for every unpriced row without wearer employment
		// across the whole list. Only the non-wearer line built after the loop shows it.
		String remark = "";
		OutOfCirculationHistory och = null;
		double billQtyWE = 0;
		double amountWE = 0;
		// -1 stands for no rag reason. The value is only tracked with AUSCUSTOM and is the key
		// into hmRagReasonsIlSubLines.
		long lastRagReasonID = -1;
		
		// The last* keys are seeded from the first row, so ochTypeChanged is false for that row
		// and it opens the first group instead of closing an empty one.
		OutOfCirculationHistory firstOch = remainingValueLines.get(0);
		WearerEmployment lastWEmp = firstOch.getWearerEmployment();
		OutOfCirculationHistory lastOCH = firstOch;
		Product lastProduct = firstOch.getProduct();
		SizeDefinition lastSize = firstOch.getSizeDefinition();
		long lastInvoiceLineSubtypeID = firstOch.getInvoiceLineSubtypeID();
		GenericPrice currentPrice = null;
		String code = res.getString("REMAIN");
		String description = invoiceLineUtilityBean.getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(10), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
		BusinessUnit processBU = firstOch.getProcessBusinessUnit();
		boolean hasImageCareInsurance = settingsAndModules.isModuleImageCare();
		boolean hasBudgetProtectionInsurance = settingsAndModules.isModuleBudgetProtection();
		// Budget protection exclusion is only possible when the module is on and the customer's
		// own budget protection has garment maintenance. isExcludeBP adds the distribution point
		// and product list checks for each row.
		boolean excludeBudgetProtection = hasBudgetProtectionInsurance && customer.getCustomerBudgetProtection() != null && customer.getCustomerBudgetProtection().isGarmentMaintenance();
        // Standard insurance means neither image care nor budget protection is active. In that
        // case doCreateResidualValueInvoiceLine decides from the customer's garment insurance
        // rather than from the product list entry.
        boolean hasStandardInsurance = !hasImageCareInsurance && !hasBudgetProtectionInsurance;
		boolean isBypassCustomerInsurance = false;
		// Holds the bypass flag of the row that was accumulated last. The decision to drop or emit
		// a group looks at that row, not at the row being read.
		boolean isBypassCustomerInsuranceForPreviousOCH = firstOch.getRagReason() != null &&
				firstOch.getRagReason().isBypassCustomerInsurance();
		// This is null without the image care module. getCurrentPLPC then loads an entry the first
		// time a row needs a price, because it refreshes whenever plpc is null or the group
		// changed.
		ProductListPerCustomer plpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
		// lastPlpc follows the open group, while plpc follows the row being read. The skip and
		// create decisions inside the loop use lastPlpc; the final ones after the loop use plpc.
		ProductListPerCustomer lastPlpc = plpc;
		HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);
		// The special charges are fetched once, with the first row's product list entry, and
		// reused for every line this method creates.
		List<SpecialCharge> specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc);
		HashMap<Long, Long> hmRagReasonsIlSubLines = new HashMap<>();
		boolean hasAUSCUSTOM = settingsAndModules.isModuleAUSCUSTOM();
		// With AUSCUSTOM, a map from rag reason ID to invoice line subtype is loaded once for all
		// row and rag reason IDs. The map stays empty when no row has a rag reason, and lines then
		// get subtype 0.
		if (hasAUSCUSTOM) { // Get hm ragReason / IL Subline
			if (firstOch.getRagReason() != null) {
				lastRagReasonID = firstOch.getRagReason().getID();
			}
			List<Long> ochIds = remainingValueLines.stream()
					.map(e -> e.getID()).collect(Collectors.toList());
			List<Long> ragReasonsIds = remainingValueLines.stream()
					.filter(e -> Objects.nonNull(e.getRagReason()))
					.map(e -> e.getRagReason().getID()).collect(Collectors.toList());
			if (!ochIds.isEmpty() && !ragReasonsIds.isEmpty()) {
				hmRagReasonsIlSubLines = pdRagReason.getRagReasonIlSubtype(ochIds, ragReasonsIds);
			}
		}
		
		// This is a control-break loop: rows are merged only while they follow each other with
		// equal keys, so the order of the list decides how many lines appear. When a row's keys
		// differ from the open group, that group is emitted first and the row then starts the next
		// one.
		for (Iterator<OutOfCirculationHistory> it = remainingValueLines.iterator(); it.hasNext();) {
			och = it.next();

			isBypassCustomerInsurance = och.getRagReason() != null && och.getRagReason().isBypassCustomerInsurance();
			// True when wearer employment, product, size or processing business unit differs from
			// the open group, or, with AUSCUSTOM, the invoice line subtype.
			boolean ochTypeChanged = ochTypeChangedSubType(och, lastWEmp, lastProduct, lastSize, processBU, lastInvoiceLineSubtypeID);

			// Status 5 rows keep their stored residual value. The amount is residual × quantity,
			// rounded to the currency's invoice decimals: for example, 12.345 × 2 with 2 decimals
			// gives 24.69. The charge percentage is not applied here.
			if (och.getStatus() == 5) {

				och.setAmount(ABSNumberUtils.round(och.getResidualValue() * och.getQuantity(), 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			} else if (!(och.getStatus() == 1 || och.getStatus() == 2)) {

				// Rows of status 1 or 2 skip pricing entirely. Every other status gets a product
				// list entry, which is never null (see getCurrentPLPC), and a price from the type
				// 3 lists on the invoice date.
				plpc = getCurrentPLPC(invoiceHeader, plpc, och, ochTypeChanged);

				currentPrice = pdPrices.findPriceForPriceLists(3, replacePriceLists, plpc , invoiceHeader.getInvoiceDate(), false);
				
				// Rows excluded by budget protection get quantity 0 and status 3 unless their rag
				// reason bypasses customer insurance. Status 3 keeps them out of every total
				// below.
				if (isExcludeBP(och, excludeBudgetProtection, plpc)) {
					if (!isBypassCustomerInsurance) {
						och.setQuantity(0);
						och.setStatus(3);
					}
				}

				// With AUJCustom and a residual value present, the stored amount is only rounded.
				// Otherwise a residual value of -999 or 0 is filled from the found price, or set
				// to -999 when there is none. A non-positive amount is then recomputed as residual
				// × quantity × percentage / 100: for example, 40 × 3 × 25 / 100 = 30. Without a
				// price the amount becomes 0, even when the row already had a residual value.
				if (settingsAndModules.isModuleAUJCustom() && och.getResidualValue() != -999) {
					och.setAmount(ABSNumberUtils.round(och.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				} else {
					if (och.getResidualValue() == -999 || och.getResidualValue() == 0) {
						och.setResidualValue(currentPrice == null? -999 : currentPrice.getPrice());
					}
	
					if (!( och.getAmount() > 0)) {
						och.setAmount(currentPrice == null ? 0 : 
							ABSNumberUtils.round( 
									och.getResidualValue() * och.getQuantity() * och.getToBeChargePercentage()/100,
									invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					}
				}
				
				// Fills a missing finishing method with one built from the row's dummy finishing
				// method ID. This changes the product list entry object itself, not a copy.
				if( plpc.getFinishingMethod() == null ) {
					plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
				}

				// Rows whose product list entry is not billed are removed from the list. They skip
				// everything after this point, including the last* update, so they neither close
				// nor join a group and are never added to the processed list.
				if( shouldSkipPLPC(invoiceHeader, plpc) ) {
					it.remove();
					continue;
				}
			}
			
			// A percentage of 0 turns any status other than 5 into 3. Otherwise, when the customer
			// does not charge residual value, rows with a wearer employment get status 4. The
			// exception is AUSCUSTOM, where such rows stay chargeable and are later billed at
			// price and amount 0.
			if(och.getStatus() != 5) {
				if( och.getToBeChargePercentage() == 0 ) { 
					//------------------------------
					// Garment lines that are taken to Residual Value
					// but which are not to be charged should not go on the invoice
					// they will be put among the NOCHARGE invoice lines
					//------------------------------ 
					och.setStatus(3);
				
				} else if (!invoiceHeader.getCustomer().isChargeResidualValue() && och.getWearerEmployment() != null &&
							!hasModule(ABSModules.AUSCUSTOM)) {
					
					och.setStatus(4);
				}
			}
			
			// An unpriced chargeable row of charge type 1 without a wearer employment sets price
			// to -999. Its product and size are loaded through invoiceEntities, and their codes
			// are appended to remark.
			if ( (och.getStatus() == 0 || och.getStatus() == 5) &&
					och.getChargeType() == 1 &&
					currentPrice == null && och.getResidualValue() == -999 && och.getWearerEmployment() == null) {
			
				price = -999;
				invoiceEntities.getProductFromList(och.getProduct());
				invoiceEntities.getSizeDefinitionFromList(och.getSizeDefinition());
				remark += ",(" + och.getProduct().getCode() + "," + och.getSizeDefinition().getCode() + ")";
			}
			
			// Checked against lastPlpc, the entry of the open group, so the decision about
			// emitting that group follows the group's own product list entry.
			boolean skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			
			// When doCreateResidualValueInvoiceLine refuses the open group and the previous row
			// did not bypass insurance, the previous row gets status 1 and all totals are cleared.
			// The group is then dropped instead of emitted.
			if (!doCreateResidualValueInvoiceLine(invoiceHeader, customer, hasImageCareInsurance, hasStandardInsurance, lastPlpc) && !isBypassCustomerInsuranceForPreviousOCH) {

				lastOCH.setStatus(1);
				
				billQty = 0;
				amount = 0;
				billQtyWE = 0;
				amountWE = 0;
				
				// The new row's keys, and with AUSCUSTOM its subtype and rag reason, replace those
				// of the open group; lastPlpc and the skip flag are recomputed for it.
				if (ochTypeChanged) {
					lastWEmp = och.getWearerEmployment();
					lastProduct = och.getProduct();
					lastSize = och.getSizeDefinition();
					if (hasAUSCUSTOM) {
						lastInvoiceLineSubtypeID = och.getInvoiceLineSubtypeID();
						lastRagReasonID = och.getRagReason() == null ? -1L : och.getRagReason().getID();
					}
					lastPlpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
					skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
				}
				
				// The current row starts the new totals by assignment rather than addition,
				// because the totals were just cleared. Rows charged through image care are left
				// out unless their rag reason bypasses insurance.
				if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges) {
					if( (och.getStatus() == 0 || 
							och.getStatus() == 5)
							&& !(hasImageCareInsurance && plpcIsChargedForImageCareResidualValue(plpc) && !isBypassCustomerInsurance) ) {
						if (och.getWearerEmployment() != null) {
							amountWE = och.getAmount();
							billQtyWE = och.getQuantity();
						} else {
							amount = och.getAmount();
							billQty = och.getQuantity();
						}
					}
				}
				
				
				// Only the previous row is recorded here; the current row is recorded once it has
				// become lastOCH.
				remainingValueLinesProcessed.add(lastOCH);
				
			} else {

				// priceForLine is a copy taken for each emission, so setting it to 0 for AUSCUSTOM
				// does not change price for later groups.
				double priceForLine = price;

				if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges) {
					// A group is emitted only when this row changes the keys and the group's last
					// row is still chargeable (status 0 or 5). Whether a group is billed therefore
					// depends on the status of its final row.
					if (ochTypeChanged &&
							(lastOCH.getStatus() == 0 ||
							 lastOCH.getStatus() == 5))
					{

						// Wearer groups go through createRemainValueProductInvoiceLine with
						// product, size and finishing method. A wearer group whose quantity total
						// is not positive yields no wearer line.
						if (billQtyWE > 0 && lastWEmp != null) {
							
							if (!invoiceHeader.getCustomer().isChargeResidualValue() &&
									hasModule(ABSModules.AUSCUSTOM)) {

								amountWE = 0;
								priceForLine = 0;
							}
							Long ilSubType = null;
							
							// The subtype comes from the rag reason of the group's last row. When
							// the map has no match, or AUSCUSTOM is off, subtype 0 is passed.
							if (hasAUSCUSTOM && hmRagReasonsIlSubLines != null
									&& !hmRagReasonsIlSubLines.isEmpty()
									&& lastRagReasonID >= 0) {
								
								ilSubType = hmRagReasonsIlSubLines.get(lastRagReasonID);
							}
							
							createRemainValueProductInvoiceLine(invoiceHeader, lastProduct,
									lastSize, lastPlpc != null ? lastPlpc.getFinishingMethod() : null,
									lastWEmp, billQtyWE, amountWE, priceForLine, specialCharges,
									custSpecChargeAmounts, processBU.getID(), ilSubType == null ? 0 : ilSubType);

							billQtyWE = 0;
							amountWE = 0;
							
							remainingValueLinesProcessed.add(lastOCH);

						} else if (billQty != 0) {
	
							// A non-wearer group becomes a line without product or size, using the
							// REMAIN code and the line type 10 description. billQty is cast to
							// int, so a total of 2.9 bills as 2. The special charges are the
							// shared ones joined with the customer's charges for line type 10.
							priceForLine = !invoiceHeader.getCustomer().isChargeResidualValue() && 
											hasModule(ABSModules.AUSCUSTOM) ? 0 : price;
							
							createProductInvoiceLineUS(invoiceHeader, null, null, null,
									code, description, lastPlpc != null ? lastPlpc.getBillingMethod() : 0, 0,
									priceForLine, 0, (int) billQty, (int) billQty, 0, true, null,
									PersistentObject.union(specialCharges,
											(List<SpecialCharge>) invoiceEntities.getInvLineTypeCustSpecCharges(customer)
											.get(10)),
									custSpecChargeAmounts, 0, true, processBU.getID(), plpc, false);

							billQty = 0;
							amount = 0;
							
							remainingValueLinesProcessed.add(lastOCH);
						}
						
					}
					
					// Runs for every row that passes the skip check, so lastOCH is added even when
					// no group closed, and a second time when one did.
					remainingValueLinesProcessed.add(lastOCH);
				}
				

				// This update also moves processBU to the new row, so later lines carry that row's
				// business unit ID.
				if (ochTypeChanged) {
					
					lastWEmp = och.getWearerEmployment();
					lastProduct = och.getProduct();
					lastSize = och.getSizeDefinition();
					processBU = och.getProcessBusinessUnit();
					if (hasAUSCUSTOM) {
						lastInvoiceLineSubtypeID = och.getInvoiceLineSubtypeID();
						lastRagReasonID = och.getRagReason() == null ? -1L : och.getRagReason().getID();
					}
					lastPlpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
					skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
				}
				// Adds the current row to the open totals. Status 0 or 5 is checked again because
				// the steps above may have set it to 3 or 4.
				if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges &&
						(och.getStatus() == 0 || 
						 och.getStatus() == 5) ) {
					
					if (och.getWearerEmployment() != null) {
						amountWE += och.getAmount();
						billQtyWE += och.getQuantity();
					} else {
						amount += och.getAmount();
						billQty += och.getQuantity();
					}
				}
				
			}
			// Removed rows never get here, so lastOCH is always the last row that was not removed.
			lastOCH = och;
			isBypassCustomerInsuranceForPreviousOCH = isBypassCustomerInsurance;
			
			custInvGen.write_debugMessage(2, 
					och.getID() + "wEmp=" + (och.getWearerEmployment() == null ? 0 :  och.getWearerEmployment().getID()) + 
					", product=" + (och.getProduct() == null ? 0 : och.getProduct().getID()) +
					", size=" + (och.getSizeDefinition() == null ? 0 : och.getSizeDefinition().getID()) +
					", RESVAL=" + (och.getResidualValue() == -999 ? 0 : och.getResidualValue()) + 
					", QTY=" + och.getQuantity() + ", PERC=" + och.getToBeChargePercentage() + 
					", STATUS=" + och.getStatus());
		}

		// The final decisions use plpc, the entry last fetched for a row, rather than lastPlpc.
		boolean skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, plpc);

		// After the loop, the last group is emitted when doCreateResidualValueInvoiceLine agrees
		// or the last row bypasses insurance; otherwise the last row gets status 1.
		isBypassCustomerInsurance = lastOCH.getRagReason() != null && lastOCH.getRagReason().isBypassCustomerInsurance();
	    if (!skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES) {
    		if (doCreateResidualValueInvoiceLine(invoiceHeader, customer, hasImageCareInsurance, hasStandardInsurance, plpc) || isBypassCustomerInsurance) {
        		// Add lines and lines amounts (with product and size) of the last accumulated group
        		if (billQtyWE > 0 && lastWEmp != null) {
    						
    				if (!invoiceHeader.getCustomer().isChargeResidualValue() &&
    						hasModule(ABSModules.AUSCUSTOM)) {
    					
    					amountWE = 0;
    					price = 0;
    				}
    				Long ilSubType = null;
    				
    				if (hasAUSCUSTOM && hmRagReasonsIlSubLines != null
    						&& !hmRagReasonsIlSubLines.isEmpty()
    						&& lastRagReasonID > 0) {
    					
    					ilSubType = hmRagReasonsIlSubLines.get(lastRagReasonID);
    				}
    				
    				createRemainValueProductInvoiceLine(invoiceHeader, lastProduct,
    						lastSize, plpc != null ? plpc.getFinishingMethod() : null, lastWEmp,
    						billQtyWE, amountWE, price, specialCharges, custSpecChargeAmounts, 
    						processBU.getID(), ilSubType == null ? 0 : ilSubType);

    				remainingValueLinesProcessed.add(lastOCH);

        		} else if ( (billQty != 0) ) {
        			
        			// For AUSCUSTOM customers who do not charge residual value, price and amount
        			// are set to 0, so the line still appears, with a zero amount.
        			if (!invoiceHeader.getCustomer().isChargeResidualValue() &&
        					hasModule(ABSModules.AUSCUSTOM)) {
        				
        				price = 0;
        				amount = 0;
        			}
        			
        			InvoiceLineProduct invLine = createProductInvoiceLineUS(invoiceHeader, null, null, null,
        					code, description, plpc != null ? plpc.getBillingMethod() : 0, 0,
        					price, 0, (int) billQty, (int) billQty, 
        					0, true, null,
        					PersistentObject.union(specialCharges,
        							(List<SpecialCharge>) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(10)), custSpecChargeAmounts,
									0, true, processBU.getID(), plpc, false);
        			// remark starts with a comma, which substring(1) drops: ",(A,S),(B,M)" becomes
        			// "(Product, Size)=(A,S),(B,M)". The result is cut to its first 300
        			// characters.
        			if (!"".equals(remark)) {
        				invLine.setRemark("(Product, Size)=" + remark.substring(1));
						if (invLine.getRemark().length() > 300) {
							invLine.setRemark(invLine.getRemark().substring(0,300));
						}
        			}
        			//------------------------------
        			// set the amount according to what is in the out of circ history line(s)
        			//------------------------------ 
        			invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        			invLine.setPrice(price);
        			// The line number comes from the shared counter in invoiceEntities, which
        			// advances on every call. The line is then appended to the invoice's lines by
        			// hand.
        			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                    invoiceHeader.getInvoiceLines().add(invLine);
                    // Fetched from the Spring context when the inherited field is still null.
                    if (invoiceLineUtilityBean == null) {
                    	invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
                    }
                    invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());

					remainingValueLinesProcessed.add(lastOCH);
        		}
        		
        		
        	} else {

				// A last group refused for insurance is recorded and set to status 1, just as the
				// loop does with the groups it drops.
				remainingValueLinesProcessed.add(lastOCH);
				lastOCH.setStatus(1);
        		
        	}
    	}

	    // Passes every recorded row to custInvGen, which reduces the REMAINING_VALUE data still to
	    // process by them. Rows removed by shouldSkipPLPC are not in this list.
	    custInvGen.reduceDataToProcess(CustomerCollection.REMAINING_VALUE, remainingValueLinesProcessed);
	}
	
	/**
	 * True only when every level has garment maintenance under budget protection: module and
	 * customer (already folded into excludeBudgetProtection), the row's distribution point and the
	 * product list entry. plpc is not null-checked; the caller passes the result of
	 * getCurrentPLPC, which is never null.
	 */
	private boolean isExcludeBP(OutOfCirculationHistory och, boolean excludeBudgetProtection, ProductListPerCustomer plpc) {
		return excludeBudgetProtection &&
				och.getDistributionPoint() != null &&
				och.getDistributionPoint().getDistribPointBgProtection() != null && 
				och.getDistributionPoint().getDistribPointBgProtection().isGarmentMaintenance() &&
				plpc.getPlpcBudgetProtection() != null && 
				plpc.getPlpcBudgetProtection().isGarmentMaintenance();
	}
	
	/**
	 * Decides whether a residual value line may be created. With standard insurance the customer
	 * decides: garment insurance 4 to 7 that has started by the invoice date blocks the line.
	 * Otherwise the line is blocked only when image care is on and the product list entry has
	 * image care 4 to 7, so with budget protection alone the answer is always true.
	 */
	private boolean doCreateResidualValueInvoiceLine(InvoiceHeader invoiceHeader,
			Customer customer, boolean hasImageCareInsurance,
            boolean hasStandardInsurance, ProductListPerCustomer plpc) {
		boolean doCreateResidualValueInvoiceLine = true;
        if (hasStandardInsurance){
        	doCreateResidualValueInvoiceLine = !customerIsChargedForResidualValueInsurance(customer, invoiceHeader);
        	
        } else {
        	doCreateResidualValueInvoiceLine = !hasImageCareInsurance || !plpcIsChargedForImageCareResidualValue(plpc);
        }
		return doCreateResidualValueInvoiceLine;
	}
	
	/**
	 * Null-safe check that the entry's image care value is 4, 5, 6 or 7. Callers use it both to
	 * block charged lines and to pick the rows for the image care not-charged pass.
	 */
	private boolean plpcIsChargedForImageCareResidualValue(ProductListPerCustomer plpc) {
		return plpc != null && (plpc.getImageCare() == 4 ||
								plpc.getImageCare() == 5 ||
								plpc.getImageCare() == 6 ||
								plpc.getImageCare() == 7);
	}

	/**
	 * True for a non-null customer whose garment insurance is 4, 5, 6 or 7 and for whom
	 * compareSQLDates(insurance start date, invoice date) returns zero or less.
	 */
	private boolean customerIsChargedForResidualValueInsurance(Customer customer, InvoiceHeader invoiceHeader) {
		return  customer != null &&
				( customer.getGarmentInsurance() == 4 ||
				  customer.getGarmentInsurance() == 6 ||
				  customer.getGarmentInsurance() == 7 ||
				  customer.getGarmentInsurance() == 5
				  ) &&
				  ABSDateUtils.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0;
	}

	/**
	 * Starts from the flag held by invoiceEntities and can only add a skip. With US delivery days
	 * and direct invoice handling charges equal to 2, an entry not billed on the invoice date
	 * skips, with a warning that names its product and size. A null entry never adds a skip. Each
	 * call also refreshes directInvoiceHandlingCharges.
	 */
	private boolean isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) {
		directInvoiceHandlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
		boolean skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges =
				invoiceEntities.isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES();

		if (settingsAndModules.isDeliveryDaysUS() && directInvoiceHandlingCharges == 2 && plpc != null) {
			if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
				custInvGen.write_warningLOG("\t\tCustomer " +
						invoiceHeader.getCustomer().getNumber() + ": Product list per customer has no billing day: Product " +
						plpc.getProduct().getCode() + ", Size " + plpc.getSizeDefinition().getCode());
				skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = true;
			}
		}
		return skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges;
	}
	
	/**
	 * check if there is a change in the type of processing:
	 * wearer employment and/or Product and/or size and/or processing BU,
	 * or with AUSCUSTOM the invoice line subtype
	 * 	
	 * @param och
	 * @param lastWEmp
	 * @param lastProduct
	 * @param lastSize
	 * @param processBU
	 * @param lastInvoiceLineSubtypeID
	 * @return true if the type of processing changed
	 */
	private boolean ochTypeChangedSubType(OutOfCirculationHistory och, WearerEmployment lastWEmp, Product lastProduct,
			SizeDefinition lastSize, BusinessUnit processBU, long lastInvoiceLineSubtypeID) {
		// Only with AUSCUSTOM does a different invoice line subtype count as a change; the module
		// setting is read on every call.
		boolean ochCharge = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU);
		if(!ochCharge && settingsAndModules.isModuleAUSCUSTOM()
				&& och.getInvoiceLineSubtypeID() != lastInvoiceLineSubtypeID) {
			return true;
		}
		return ochCharge;
	}

	/**
	 * Compares wearer employment, product, size and processing business unit, in that order, with
	 * the inherited two-argument equals, and stops at the first difference.
	 */
	private boolean ochTypeChanged(OutOfCirculationHistory och, WearerEmployment lastWEmp, Product lastProduct,
			SizeDefinition lastSize, BusinessUnit processBU) {
		if (!equals(och.getWearerEmployment(), lastWEmp)) {
			return true;
		}

		if (!equals(och.getProduct(), lastProduct)) {
			return true;
		}

		if (!equals(och.getSizeDefinition(), lastSize)) {
			return true;
		}
		
		if (!equals(och.getProcessBusinessUnit(), processBU)) {
			return true;
		}
			
		return false;
	}
	
	/**
	 * create a remaining value invoice line for a wearer employment and add it to the invoice.
	 * 
	 * @param invoiceHeader
	 * @param product
	 * @param sizeDef
	 * @param finMethod
	 * @param wEmp
	 * @param billQtyWE
	 * @param amountWE
	 * @param price
	 * @param specialCharges 
	 * @param custSpecChargeAmounts 
	 * @param processBusinessUnitID 
	 * @param ilSubType 
	 * @throws ServerArchipelException 
	 */
	protected void createRemainValueProductInvoiceLine(InvoiceHeader invoiceHeader,
			Product product, SizeDefinition sizeDef, FinishingMethod finMethod, WearerEmployment wEmp, double billQtyWE, double amountWE,
			double price,  List specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, 
			long processBusinessUnitID, long ilSubType) throws ServerArchipelException {
		
		
		//-----------------------------------
		// get product list per customer
		// load the complete objects to avoid multiple lazy initialized exception
		//-----------------------------------  
		ProductListPerCustomer plpc = null;
		// Loading failures are only logged. plpc then stays null and processBusinessUnitID may
		// stay -1, and the line is still built, with null custom code and description and billing
		// and soil count method 0.
		try {
			invoiceEntities.getProductFromList(product);
			invoiceEntities.getSizeDefinitionFromList(sizeDef);

			invoiceLineUtilityBean.updateStrDescription(product, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
			invoiceLineUtilityBean.updateStrDescription(sizeDef, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);

			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), invoiceHeader
					.getCustomer().getID(), product.getID(), sizeDef.getID(), -1L);
			// -1 asks pdCustomerActivities for the customer's processing business unit of this
			// product. The callers in this class pass the group's own ID.
			if( processBusinessUnitID == -1 ) {
				processBusinessUnitID = pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(), product.getID());
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}

		// Repeats the skip rule of isSkipResidualValueLinesAccordingToDirectInvHandlingCharges for
		// the freshly loaded entry, but reads the field value left by the last such call. When no
		// entry was found, it falls back to the customer's linen billing day.
		boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
		if (settingsAndModules.isDeliveryDaysUS()) {
			if (directInvoiceHandlingCharges == 2) {
				if (plpc != null) {
					if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
						custInvGen.write_warningLOG("\t\tCustomer " +
								invoiceHeader.getCustomer().getNumber() + ": Product list per customer has no billing day: Product " + 
								product.getCode() + ", Size " + sizeDef.getCode());
						skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
					}
				} else {
					if (!invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
						custInvGen.write_warningLOG("\t\tCustomer " +
								invoiceHeader.getCustomer().getNumber() + ":  has no linen billing day: ");
						skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
					}
				}
					
			} 
		}

		
		if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {

			//-----------------------------------------------
			// load all wearer employment persistent objects except the invoice template
			// to avoid multiple lazy initialization proxy exceptions 
			//-----------------------------------------------
			pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);

			//-----------------------------------------------
			// create the invoice lines and add to the invoice.
			//-----------------------------------------------
			custInvGen.write_debugMessage(3, "Create line for product " + product.getCode() + ", size " + sizeDef.getCode() + 
					", wearer " + wEmp.getWearer().getWearerNumber() + ", billQty=" + billQtyWE + ", amount=" + amountWE);
			TaxGroup taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, invoiceHeader.getCustomer(), 2, product.getID());
			// Both quantity arguments are truncated to int, and price is passed twice. Without a
			// product list entry the custom code and description are null and both methods are 0.
			InvoiceLineProduct invLine = createProductInvoiceLineUS(invoiceHeader, product, sizeDef, finMethod, 
					plpc != null? plpc.getCustomCode() : null, plpc != null? plpc.getCustomDescription() : null, plpc != null? plpc.getBillingMethod() : 0, 
					plpc != null? plpc.getSoilCountMethod() : 0, price, 0, (int) billQtyWE, (int) billQtyWE, 
					0, true, taxGroup,
					PersistentObject.union(specialCharges, (List<SpecialCharge>) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(10)), custSpecChargeAmounts,
					price, true, processBusinessUnitID, plpc, false);
			// The parent line type is entry 1 of the invoice line types. Amount and price are then
			// overwritten with the values passed in; amountWE is not rounded again here.
			invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
			invLine.setWearerEmployment(wEmp);
			invLine.setAmount(amountWE);
			invLine.setPrice(price);
			// The subtype is only written with AUSCUSTOM.
			if (settingsAndModules.isModuleAUSCUSTOM()) {
				invLine.setInvoiceLineSubType(ilSubType);
			}
			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invoiceHeader.getInvoiceLines().add(invLine);

			if (invoiceLineUtilityBean == null) {
				invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			}
			// The special charges here are the union of the shared list and the customer's charges
			// for line type 10.
			invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, PersistentObject.union(specialCharges,
					(List<SpecialCharge>) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(10)), custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());

		}

	}
	
	/**
	 * Periodical counterpart of the direct path, with no grouping by wearer or product. Every
	 * chargeable row is added to cost center totals per invoice category, and one line is built
	 * per category, or per category and cost center when the customer's split invoices value is 2.
	 * Prices use the invoice end date instead of the invoice date. Inside this method the
	 * custInvGen parameter hides the inherited field of the same name.
	 */
	public void doGeneratePeriodicalLines(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		
		if (!isInvoiceLineTypeDefined(10)) {
			return;
		}

		custInvGen.write_debugMessage(1, "Create REMAINING VALUE Invoice Lines");
		ArrayList<OutOfCirculationHistory> outOfCircLines = (ArrayList<OutOfCirculationHistory>) custInvGen
				.getInitialCollection(CustomerCollection.REMAINING_VALUE);
		if (outOfCircLines != null && !outOfCircLines.isEmpty()) {

			ArrayList replacePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
					3, invoiceHeader.getEndDate(), true);
			custInvGen.write_debugMessage(2, "Number of Replace Price Lists " + (replacePriceLists == null ? -1 : replacePriceLists.size()));
			
			
			// Create list containing the lines from one invoice category.
			// If split invoices per cost center: also calculate the totals per cost center
			Map<Integer, List<CostCenterReport>> costCenterReportLinesPerInvoiceCategory = new HashMap<>();
			HashMap costCenterInvoiceLinesPerInvoiceCategory = new HashMap<>();
			HashMap invoiceLineActivitiesPerProcBUPerInvoiceCategory = new HashMap<>();
			HashMap remarkPerInvoiceCategory = new HashMap<>();
			HashMap pricePerInvoiceCategory = new HashMap<>();
			GenericPrice currentPrice = null;
			// Holds the distinct cost centers across all categories, kept by ID. The split path
			// walks all of them for each category and skips those whose extracted report is null
			// or empty.
			ArrayList<CostCenter> distinctCostCenters = new ArrayList<>();
			
			Iterator it = outOfCircLines.iterator();
			
			// Taken from the first row whose business unit ID is neither -1 nor 0, and then kept.
			// Every line created here carries this ID, whatever the row's own business unit.
			long processBU_ID = -1;
			
			// Set when any looked-up row other than status 1 had no price. It covers all
			// categories but is only used on the path without split.
			boolean missingPrice = false;
			boolean hasResidualValueHistory = custInvGen.hasModule(ABSModules.RESIDUALVALUEHISTORY);
			boolean hasJSGCustom = custInvGen.hasModule(ABSModules.JSGCUSTOM);
			boolean hasMinResidualValueAmount = custInvGen.hasModule(ABSModules.MINRESIDUALVALUEAMOUNT);
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
			while (it.hasNext()) {
				OutOfCirculationHistory och = (OutOfCirculationHistory) it.next();
				Integer invoiceCategory = 0;
				// Only BNL customers get a category from the row's reason code. Everyone else uses
				// category 0, which getInvoiceLineSubType maps to subtype 0.
				if (custInvGen.getSettingOrModule().isCustomerBNL()) { // Calculate Invoice Category for BNL
					invoiceCategory = (Integer) och.getReasonCode().getInvoiceCategory(); 
				}
				if( processBU_ID == -1 || processBU_ID == 0 ) {
					processBU_ID = och.getProcessBusinessUnit().getID();
				} 
				// Under JSGCUSTOM, a row with an extra-info record keeps its stored residual value
				// and amount when a price is looked up, and skips the minimum amount rule.
				boolean existsOCHExtraInfoForJSGCustom = hasJSGCustom && existsOutOfCircExtraInfo(och.getID()); 
				// With the residual value history module every row keeps its stored amount.
				// Without it, status 5 rows get residual × quantity rounded, as in the direct
				// path.
				if (och.getStatus() == 5 || hasResidualValueHistory) {
					if (!hasResidualValueHistory) {
						och.setAmount(ABSNumberUtils.round(och.getResidualValue() * och.getQuantity(), 
							               invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					}

				} else {

					// A price is looked up for rows with residual value -999, or with 0 when the
					// status is not 1 or 2, using a transient product list entry with billing
					// method 1. currentPrice is only reassigned here, so later checks see the
					// result of the last lookup, which may belong to an earlier row.
					if ( och.getResidualValue() == -999 ||
							( och.getResidualValue() == 0 && och.getStatus() != 1 && 
							och.getStatus() != 2 && !hasResidualValueHistory)) {
						ProductListPerCustomer plpc = new ProductListPerCustomer();
						plpc.setBillingMethod(1);
						plpc.setCustomerID(invoiceHeader.getCustomer().getID());
						plpc.setProduct(och.getProduct());
						plpc.setSizeDefinition(och.getSizeDefinition());

						currentPrice = pdPrices.findPriceForPriceLists(3, replacePriceLists,
								plpc, invoiceHeader.getEndDate(), false);

						if ( !existsOCHExtraInfoForJSGCustom ) {
							och.setResidualValue(currentPrice == null ? -999 : currentPrice.getPrice());
							if( !(och.getAmount() > 0.0)) {
								och.setAmount(currentPrice == null ? 0 : ABSNumberUtils
										.round(och.getResidualValue() * och.getQuantity() * och.getToBeChargePercentage()/100, 
										invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							}
						}
						if( currentPrice == null && och.getStatus() != 1) {
							missingPrice = true;
						}
					}
				}

				// set the status of an out of circulation history that is not to be charged
				boolean zeroToBeCharged = false;
				// For rows not of status 1 or 2, a percentage of 0 sets status 3 and
				// zeroToBeCharged. A customer who does not charge residual value then sets status
				// 4, which overrides the 3.
				if (och.getStatus() != 1 &&
					och.getStatus() != 2) {
					
					if( och.getToBeChargePercentage() == 0 ) {
						zeroToBeCharged = true;
						//------------------------------
						// Garment lines that are taken to Residual Value
						// but which are not to be charged should not go on the invoice
						// they will be put among the NOCHARGE invoice lines
						//------------------------------ 
						och.setStatus(3);
					}
			
					if (!invoiceHeader.getCustomer().isChargeResidualValue()) {
						och.setStatus(4);
					}
				}

				custInvGen.write_debugMessage(6, "OutOfCircHistID=" + och.getID() + ", RESVAL="
						+ och.getResidualValue() + ", QTY=" + och.getQuantity() + ", PERC="
						+ och.getToBeChargePercentage() + ", STATUS=" + och.getStatus() + ", procBU=" 
						+ och.getProcessBusinessUnit().getID());

				// If the amount is lower than the minimum amount, raise it to the minimum amount
				if (!existsOCHExtraInfoForJSGCustom && hasMinResidualValueAmount && 
						(och.getStatus() == 0 ||
						 zeroToBeCharged)) {
					
					try {
						ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
								invoiceHeader.getEndDate(), invoiceHeader.getCustomer().getID(), 
								och.getProduct().getID(), och.getSizeDefinition().getID(), -1L,
								-1, false, true);
						if (plpc != null && plpc.isMinResidualValueAmount()) {
							CustomerMinResValueAmount customerMinResValueAmount = 
									(CustomerMinResValueAmount) pdPrices.findPrice(108, 
									plpc, invoiceHeader.getEndDate(), false);
							double minResValueAmount = customerMinResValueAmount != null ? customerMinResValueAmount.getPrice() : 0;
							if ( minResValueAmount > 0.0 &&  ( minResValueAmount > och.getAmount() ) ) {  
								och.setAmount(minResValueAmount);
								och.setMinimumAmountCharged(true);
							}
						}
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, "");
					}
				}						
				
				// Only process the lines to be charged or with a minimum residual value amount charged
				if (och.getStatus() == 0 ||
						och.getStatus() == 5 ||
						och.isMinimumAmountCharged() ) {

					// A minimum charge lets a status 3 or 4 row through. The category price starts
					// at 0 and becomes -999 once one row of that category has no residual value
					// and no price; it is never set back.
					Double dPrice =  (Double) pricePerInvoiceCategory.get(invoiceCategory);
					
					if( dPrice == null ) {
						dPrice = 0D;
					}
	
					if ((och.getResidualValue() == -999 || och.getResidualValue() == 0) && currentPrice == null) {
						invoiceLineUtilityBean.loadProductFromList(och.getProduct());
						invoiceLineUtilityBean.loadSizeDefinitionFromList(och.getSizeDefinition());

						String remark = (String) remarkPerInvoiceCategory.get(invoiceCategory);
						if(remark == null ) {
							remark = "";
						}
						remark += ",(" + och.getProduct().getCode() + "," + och.getSizeDefinition().getCode() + ")";
						remarkPerInvoiceCategory.put(invoiceCategory, remark);
						dPrice = Double.valueOf(-999);
					} 
	
					ArrayList<CostCenterReport> costCenterReportLines = (ArrayList) costCenterReportLinesPerInvoiceCategory
							.get(invoiceCategory);
					if( costCenterReportLines == null  ) {
						costCenterReportLines = new ArrayList<>();
					}
					ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerInvoiceCategory
							.get(invoiceCategory);
					if (costCenterInvoiceLines == null) {
						costCenterInvoiceLines = new ArrayList<>();
					}
					ArrayList invoiceLineActivitiesPerProcBU = (ArrayList) invoiceLineActivitiesPerProcBUPerInvoiceCategory
							.get(invoiceCategory);
					if (invoiceLineActivitiesPerProcBU == null) {
						invoiceLineActivitiesPerProcBU = new ArrayList<>();
					}
	
					// Each chargeable row adds its quantity and amount to its distribution point's
					// cost center, keyed by the year and week number of its out-of-circulation
					// date. The activity for each business unit gets the cost center only when
					// split invoices is 2.
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines,
							och.getDistributionPoint().getCostCenter(), 
							ABSDateUtils.getYearNumberOfWeek(och.getOutOfCircDate()), 
							ABSDateUtils.getWeekNumber(och.getOutOfCircDate()), 
							och.getQuantity(), och.getAmount());
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, 
							och.getDistributionPoint().getCostCenter(), 
							och.getQuantity(), och.getAmount(), och.getQuantity(), false);
					ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
							och.getProcessBusinessUnit(),
							invoiceHeader.getCustomer().getSplitInvoices() != 2 ? 
									null : och.getDistributionPoint().getCostCenter(),
							ABSDateUtils.getYearNumberOfWeek(och.getOutOfCircDate()), 
							ABSDateUtils.getWeekNumber(och.getOutOfCircDate()), och.getQuantity(), och.getAmount());
	
					// put info in hashmaps per invoice category
					pricePerInvoiceCategory.put(invoiceCategory, dPrice);
					costCenterReportLinesPerInvoiceCategory.put(invoiceCategory, costCenterReportLines);
					costCenterInvoiceLinesPerInvoiceCategory.put(invoiceCategory, costCenterInvoiceLines);
					invoiceLineActivitiesPerProcBUPerInvoiceCategory.put(invoiceCategory, invoiceLineActivitiesPerProcBU);
	
					if (!existsCostCenter(distinctCostCenters, och.getDistributionPoint().getCostCenter().getID())) {
						distinctCostCenters.add(och.getDistributionPoint().getCostCenter());
					}					
				}

			}
			
			String code = res.getString("REMAIN");
			String description = getInvLineDescription(invoiceHeader.getCustomer().getLanguage(),
							custInvGen.getInvoiceEntities().getPlantLanguage());

			//--------------------------------
			// create one line per invoice category.
			// If the invoices are split per cost center: create one line per cost center, else create one normal line.
			// If the invoice lines per invoice category are empty, no line will be created on the invoice.
			//--------------------------------
			for (Map.Entry<Integer, List<CostCenterReport>> entry : costCenterReportLinesPerInvoiceCategory.entrySet()) {

				// Runs once for each category found among the chargeable rows; a category whose
				// total quantity is 0 yields no line.
				Integer invoiceCategory = entry.getKey();
				ArrayList<CostCenterReport> costCenterReportLines = (ArrayList) entry.getValue();
				ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerInvoiceCategory
						.get(invoiceCategory);
				ArrayList invoiceLineActivitiesPerProcBU = (ArrayList) invoiceLineActivitiesPerProcBUPerInvoiceCategory
						.get(invoiceCategory);

				Double price = (Double) pricePerInvoiceCategory.get(invoiceCategory);
				
				int invoiceLineSubType = getInvoiceLineSubType(invoiceCategory);
				// Without cost center split, each category gets one line with the summed quantity
				// and amount. The price argument is 0 when the amount is positive, otherwise -999
				// if any price was missing, otherwise the category price. A positive amount then
				// sets the line price to the category price, with -999 shown as 0.0: for example,
				// category price 15.5 stays 15.5.
				if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {

					double billQty = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
					if (billQty != 0) {
						double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);
						InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, null, null, null,
						        code, description,
							0, 0, 
							amount > 0 ? 0 : getPrice(missingPrice, price), 0, billQty, (int) billQty, 
							0L, amount, processBU_ID, 0, "", null, 0, 0.0);
						invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
						String remark = (String) remarkPerInvoiceCategory.get(invoiceCategory);
						if( remark != null && ! "".equals(remark)) {
							invLine.setRemark("(Product, Size)=" + remark.substring(1));
						}
						
						if( amount > 0 ) {
							if (price == -999) {
								invLine.setPrice(0.0); ;
							} else {
								invLine.setPrice(price);
							}
						}
						setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines,
								invoiceLineActivitiesPerProcBU, invLine);
						invLine.setInvoiceLineSubType(invoiceLineSubType);
					}

				} else {

					// With split 2, each distinct cost center gets its own line per category,
					// built from the extracted report, invoice and activity entries. The quantity
					// comes from processCostCenterReport instead of the plain total.
					for (Iterator itCC = distinctCostCenters.iterator(); itCC.hasNext();) {
						
						CostCenter costCenter = (CostCenter) itCC.next();
						List<CostCenterReport> costCenterReportLinesSplit = ccrp
								.extractCostCenterReport(costCenterReportLines, costCenter.getID());
						List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil
								.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
						List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila
								.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
						
						if( costCenterReportLinesSplit != null && ! costCenterReportLinesSplit.isEmpty() ) {
							double billQty = ccrp
								.processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0, 1.0);
							if (billQty != 0) {

								double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLinesSplit);
								InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, null, null, null,
								        code, description, 0, 0, 
								        amount > 0 ? 0 : price, 0, billQty, (int) billQty, 
										0L, amount, processBU_ID, 0, "", null, 0, 0.0);
								invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
								String remark = (String) remarkPerInvoiceCategory.get(invoiceCategory);
								if( remark != null && ! "".equals(remark)) {
									invLine.setRemark("(Product, Size)=" + remark.substring(1));
								}
								
								// For a split line, a positive amount sets the category price,
								// with -999 shown as 0.0. Otherwise the price becomes -999, except
								// under JSGCUSTOM, which applies the same 0.0 substitution.
								if( amount > 0 ) {
									if (price == -999) {
										invLine.setPrice(0.0);		
									} else {
										invLine.setPrice(price);
									}
								} else {
									if (!hasJSGCustom) {
										invLine.setPrice(-999);
									} else {
										if (price == -999) {
											invLine.setPrice(0.0);		
										} else {
											invLine.setPrice(price);
										}
									}
								}
								setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit,
										invoiceLineActivitiesPerProcBUSplit, invLine);
								invLine.setInvoiceLineSubType(invoiceLineSubType);
							}
						}
					}					
				}
			}

			// The whole collection is stored as processed out-of-circulation lines, not only the
			// charged rows, so rows set to status 3 or 4 are stored with their new status.
			invoiceEntities.getProcessedInvoiceEntities().setOutOfCircLines(outOfCircLines);
		}

	}
	
	/**
	 * True when HelperService finds an extra-info record ID above 0 for this row. Any
	 * ServerArchipelException is swallowed and counts as no record.
	 */
	private boolean existsOutOfCircExtraInfo(long ochID) {
		try {
			long ocheID = HelperService.getIDByCode("OUTOFCIRCHISTEXTRAINFO", "OUTOFCIRCULATIONHISTORY_ID", "OUTOFCIRCULATIONHISTORY_ID", Long.valueOf(ochID));
			return ocheID > 0;
		} catch (ServerArchipelException ex) {
		}
		return false;
	}

	/**
	 * Maps categories 1, 2 and 3 to subtypes 26, 27 and 28, and anything else to 0. The switch
	 * unboxes the Integer, so a null category throws NullPointerException.
	 */
	private int getInvoiceLineSubType(Integer invoiceCategory) {
		int invoiceLineSubType = 0;
		switch (invoiceCategory) {
		case 1:
			invoiceLineSubType = 26;
			break;
		case 2:
			invoiceLineSubType = 27;
			break;
		case 3:
			invoiceLineSubType = 28;
			break;
		default:
			break;
		}
		return invoiceLineSubType;
	}	

	/**
	 * Returns -999 when any price was missing, otherwise the unboxed category price; a null price
	 * throws NullPointerException.
	 */
	private double getPrice(boolean missingPrice, Double price) {
		return missingPrice ? -999 : price;
	}
	
	/**
	 * collect the out of circulation lines that are charged through image care
	 * as not charged invoice lines.
	 * 
	 * @param invoiceHeader
	 * @param ochToProcessList
	 * @throws ServerArchipelException
	 */
	private void createImageCareNotChargedRemainingValueInvoiceLines(InvoiceHeader invoiceHeader,
			List<OutOfCirculationHistory> ochToProcessList) throws ServerArchipelException {
		// Needs line type 10 and at least one row, since the first row seeds the group keys.
		if (!custInvGen.isInvoiceLineTypeDefined(10) || ochToProcessList.isEmpty() ) {
			return;
		}
		
		Customer customer = invoiceHeader.getCustomer();
		
		ArrayList replacePriceLists = pdPrices
				.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(), true);

		// price is never changed in this method, so every not-charged line records price 0 and
		// only the amount carries a value.
		double price = 0;
		double billQtyWE = 0;
		double amountWE = 0;
		
		OutOfCirculationHistory firstOch = ochToProcessList.get(0);
		WearerEmployment lastWEmp = firstOch.getWearerEmployment();
		Product lastProduct = firstOch.getProduct();
		SizeDefinition lastSize = firstOch.getSizeDefinition();
		GenericPrice currentPrice = null;
		BusinessUnit processBU = firstOch.getProcessBusinessUnit();
		boolean isBypassCustomerInsurance = false;
		ProductListPerCustomer plpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
		ProductListPerCustomer lastPlpc = plpc;
		
		// Rows come from the status 0 or 5 filter in doGenerateDirectLines. A row that fails a
		// check is passed over with continue before the group keys are touched, so it neither
		// closes nor joins a group.
		for (OutOfCirculationHistory och : ochToProcessList) {

			double amountFromOCH = och.getAmount();
			isBypassCustomerInsurance = och.getRagReason() != null && och.getRagReason().isBypassCustomerInsurance();
			boolean ochTypeChanged = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU);
			
			// A status 0 row qualifies only when its entry is billed, its rag reason does not
			// bypass insurance, and the IMAGECARE module is on with image care 4 to 7. Its amount
			// comes from calculateAmountFromOCH.
			if (och.getStatus() == 0) {

				plpc = getCurrentPLPC(invoiceHeader, plpc, och, ochTypeChanged);

				if (shouldSkipPLPC(invoiceHeader, plpc)) {
					continue;
				}

				if (isBypassCustomerInsurance) {
					continue;
				}
				
				if (!(hasModule(ABSModules.IMAGECARE) && plpcIsChargedForImageCareResidualValue(plpc))) {
					continue;
				}

				currentPrice = pdPrices.findPriceForPriceLists(3, replacePriceLists, plpc,
						invoiceHeader.getInvoiceDate(), false);
				amountFromOCH = calculateAmountFromOCH(invoiceHeader, currentPrice, och);
				
			} else if (och.getStatus() == 5) {
				// Status 5 rows skip the billing check but need the same insurance and image care
				// conditions. Their amount is residual × quantity, without the percentage.
				plpc = getCurrentPLPC(invoiceHeader, plpc, och, ochTypeChanged);

				if (isBypassCustomerInsurance ||
						!(hasModule(ABSModules.IMAGECARE) && plpcIsChargedForImageCareResidualValue(plpc))) {
					continue;
				}

				amountFromOCH = ABSNumberUtils.round(och.getResidualValue() * och.getQuantity(),
						invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			}

			boolean skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = 
					isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			// A key change closes the open group into a not-charged line with no-charge reason 2.
			// The line is built from placeholder entry and wearer inventory objects that hold only
			// IDs. A group whose quantity total is not positive is dropped without a line.
			if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges && ochTypeChanged) {
				
				if( billQtyWE > 0 ) {
					DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();
					dtoNotChargedInvoiceLine.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, lastPlpc))
							.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
							.setBillQuantity((int) billQtyWE)
							.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
							.setInvoiceLineSubType(0L)
							.setInvoiceHeader(invoiceHeader)
							.setPrice(price)
							.setAmount(ABSNumberUtils.round(amountWE, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
							.setNoChargeReason(2);
					invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection().add(createNotChargedLossInvoiceLine(dtoNotChargedInvoiceLine));
					
					billQtyWE = 0;
					amountWE = 0;
				}
			}
			if (ochTypeChanged) {
				lastWEmp = och.getWearerEmployment();
				lastProduct = och.getProduct();
				lastSize = och.getSizeDefinition();
				processBU = och.getProcessBusinessUnit();
				lastPlpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
				skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = 
					isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			}
			// Rows with a percentage of 0 or less are not counted, although they still move the
			// group keys.
			if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges &&
				och.getToBeChargePercentage() > 0) {
				
				amountWE += amountFromOCH;
				billQtyWE += och.getQuantity();
			}
		}
		
		// The last group uses plpc of the last row that got past its status checks. The image care
		// value is not checked again here, because every counted row already passed that check.
		boolean skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, plpc);

	    if (!skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES) {
    		if (billQtyWE > 0 ) {

					DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();
					dtoNotChargedInvoiceLine.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, plpc))
						.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
						.setBillQuantity((int) billQtyWE)
						.setInvoiceHeader(invoiceHeader)
						.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
						.setInvoiceLineSubType(0L)
						.setPrice(price)
						.setAmount(ABSNumberUtils.round(amountWE, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
						.setNoChargeReason(2);
					invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection().add(createNotChargedLossInvoiceLine(dtoNotChargedInvoiceLine));
	
        	}
    	}
	}

	/**
	 * With the image care module, returns the entry from getProductListPerCustomerWithMaxImageCare
	 * for this customer, product and size on the invoice date. Without the module it returns null;
	 * the skip check then falls back to the flag held by invoiceEntities, and
	 * doCreateResidualValueInvoiceLine ignores image care.
	 */
	private ProductListPerCustomer getPLPCForImageCare(InvoiceHeader invoiceHeader, Product lastProduct, SizeDefinition lastSize) throws ServerArchipelException {
		return settingsAndModules.isModuleImageCare() ?
				pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare(invoiceHeader.getInvoiceDate(), 
									invoiceHeader.getCustomer().getID(), lastProduct.getID(), lastSize.getID()) :
				null;
	}
	
	/**
	 * A null entry never skips. Because && binds tighter than ||, an entry skips when it is not
	 * billed on the invoice date, or when it has an empty, non-null set of delivery days while the
	 * customer is billed for garments or linen on that date.
	 */
	private boolean shouldSkipPLPC(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) {
		return plpc != null && 
				(!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) ||
				 plpc.getDeliveryDays() != null && plpc.getDeliveryDays().isEmpty() &&
					(invoiceHeader.getCustomer().isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) ||
					invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate())));
	}

	/**
	 * @param invoiceHeader
	 * @param currentPrice
	 * @param och
	 * @return the amount to charge for the out of circulation history
	 */
	private double calculateAmountFromOCH(InvoiceHeader invoiceHeader, GenericPrice currentPrice,
			OutOfCirculationHistory och) {
		double amountFromOCH = och.getAmount();
		if (settingsAndModules.isModuleAUJCustom() && och.getResidualValue() != -999) {
			amountFromOCH = ABSNumberUtils.round(och.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		} else if ( och.getAmount() <= 0.0 && currentPrice != null ) {  
			
			double residualValueFromOCH = och.getResidualValue() > 0 ? och.getResidualValue() : currentPrice.getPrice();
			amountFromOCH = ABSNumberUtils
					.round(residualValueFromOCH * och.getQuantity()
							* och.getToBeChargePercentage()/100, 
							invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		}
		return amountFromOCH;
	}

	/**
	 * loop through the list of out of circulation lines of a Customer that doesn't charge
	 * for residual value.
	 * This method is used in case of Direct Invoice.
	 * Accumulate the amount and the quantity per wearer employment/product/size combination
	 * and create one not charged invoice line.
	 * 
	 * @param invoiceHeader
	 * @param ochToProcessList
	 * @throws ServerArchipelException
	 */
	private void createCustomerNotChargedRemainingValueInvoiceLines(InvoiceHeader invoiceHeader,
			List<OutOfCirculationHistory> ochToProcessList) throws ServerArchipelException {

		// Only for customers who do not charge residual value; for any other customer the method
		// returns at once.
		if (!custInvGen.isInvoiceLineTypeDefined(10) || 
				ochToProcessList.isEmpty() || invoiceHeader.getCustomer().isChargeResidualValue()) {
			return;
		}
		
		ArrayList replacePriceLists = pdPrices
				.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getInvoiceDate(), true);
		
		double price = 0;
		double billQtyWE = 0;
		double amountWE = 0;
		OutOfCirculationHistory firstOch = ochToProcessList.get(0);
		WearerEmployment lastWEmp = firstOch.getWearerEmployment();
		Product lastProduct = firstOch.getProduct();
		SizeDefinition lastSize = firstOch.getSizeDefinition();
		BusinessUnit processBU = firstOch.getProcessBusinessUnit();
		ProductListPerCustomer plpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
		ProductListPerCustomer lastPlpc = plpc;
		
		// Follows the same control-break walk as the image care pass, but takes the rows that pass
		// leaves. Status 0 rows with image care 4 to 7 are skipped here whatever the IMAGECARE
		// module says, and status 5 rows are counted without any product list check.
		for (OutOfCirculationHistory och : ochToProcessList) {

			double amountFromOCH = och.getAmount();
			double residualValueFromOCH = och.getResidualValue();
			boolean ochTypeChanged = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU);
			
			if (och.getStatus() == 0) {
				
				plpc = getCurrentPLPC(invoiceHeader, plpc, och, ochTypeChanged);

				if (shouldSkipPLPC(invoiceHeader, plpc)) {
					continue;
				}

				if (plpcIsChargedForImageCareResidualValue(plpc)) {
					continue;
				}

				GenericPrice currentPrice = pdPrices.findPriceForPriceLists(3, replacePriceLists, plpc,
						invoiceHeader.getInvoiceDate(), false);
				amountFromOCH = calculateAmountFromOCH(invoiceHeader, currentPrice, och);
				
			} else if (och.getStatus() == 5) {
				
				amountFromOCH = ABSNumberUtils.round(residualValueFromOCH * och.getQuantity(), 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			} 

			boolean skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges && ochTypeChanged) {
				
				//-------------------------------
				// the Wearer Employment, the product, the size or the processing BU was changed
				//-------------------------------
				if( billQtyWE > 0 ) {
						// The no-charge reason comes from getNoChargeReasonForCustomer instead of
						// the fixed 2 used by the image care pass.
						DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();
						dtoNotChargedInvoiceLine.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, lastPlpc))
								.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
								.setBillQuantity((int) billQtyWE)
								.setInvoiceHeader(invoiceHeader)
								.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
								.setInvoiceLineSubType(0L)
								.setPrice(price)
								.setAmount(ABSNumberUtils.round(amountWE, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
								.setNoChargeReason(getNoChargeReasonForCustomer(invoiceHeader));
					invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection().add(createNotChargedLossInvoiceLine(dtoNotChargedInvoiceLine));
						
					billQtyWE = 0;
					amountWE = 0;
				}
			}

			if (ochTypeChanged) {
				lastWEmp = och.getWearerEmployment();
				lastProduct = och.getProduct();
				lastSize = och.getSizeDefinition();
				processBU = och.getProcessBusinessUnit();
				lastPlpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
				skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			}
			if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges &&
				och.getToBeChargePercentage() > 0) {
				
				amountWE += amountFromOCH;
				billQtyWE += och.getQuantity();
			}
		}
		
		boolean skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, plpc);

	    // The final group is also dropped when the last looked-up entry has image care 4 to 7.
	    if (!skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES &&
			!plpcIsChargedForImageCareResidualValue(plpc)) {

	    	if (billQtyWE > 0) {

					DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();
					dtoNotChargedInvoiceLine.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, plpc))
							.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
							.setBillQuantity((int) billQtyWE)
							.setInvoiceHeader(invoiceHeader)
							.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
							.setInvoiceLineSubType(0L)
							.setPrice(price)
							.setAmount(ABSNumberUtils.round(amountWE, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
							.setNoChargeReason(getNoChargeReasonForCustomer(invoiceHeader));
					invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection().add(createNotChargedLossInvoiceLine(dtoNotChargedInvoiceLine));
	        	}
	    	}
	}

	/**
	 * @param lastWEmp
	 * @param lastSize
	 * @return a wearer inventory holding only the wearer employment and size ids
	 */
	private WearerInventory getDummyWearerInventoryForNotChargedInvoiceLine(WearerEmployment lastWEmp, SizeDefinition lastSize) {
		WearerInventory dummyWearerInventory = new WearerInventory();
		// Only the IDs are copied. Groups without a wearer employment get none.
		dummyWearerInventory.setWearerEmployment(lastWEmp == null ? null : new WearerEmployment(lastWEmp.getID()));
		// lastSize must not be null, since its ID is read without a check.
		dummyWearerInventory.setSizeDefinition(new SizeDefinition(lastSize.getID()));
		return dummyWearerInventory;
	}

	/**
	 * @param product 
	 * @param plpc 
	 * @return a product list per customer holding only the ids of the plpc, product and finishing method
	 */
	private ProductListPerCustomer getDummyPLPCForNotChargedInvoiceLine(Product product, ProductListPerCustomer plpc) {
		// Only IDs are copied: the entry's ID, the product ID and the finishing method ID. Each
		// missing entry or finishing method is replaced by -1.
		ProductListPerCustomer dummyPlpc = new ProductListPerCustomer(Optional.ofNullable(plpc)
															  				  .map(pl -> pl.getID()).orElse(-1L));
		dummyPlpc.setProduct(new Product(product.getID()));
		
		dummyPlpc.setFinishingMethod(new FinishingMethod(Optional.ofNullable(plpc != null ? plpc.getFinishingMethod() : null)
																  .map(fm -> fm.getID()).orElse(-1L)));
		return dummyPlpc;
	}

	/**
	 * @param invoiceHeader
	 * @param plpc
	 * @param och
	 * @param ochTypeChanged
	 * @return the product list per customer for the out of circulation history
	 * @throws ServerArchipelException
	 */
	private ProductListPerCustomer getCurrentPLPC(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			OutOfCirculationHistory och, boolean ochTypeChanged) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();

		// True when compareSQLDates(date inactive, invoice date) is negative. The flag goes to the
		// lookup and decides whether a second lookup with true is tried.
		boolean isPLPCEndDatedAsCustomerInactive = ABSDateUtils.compareSQLDates(customer.getDateInactive(), invoiceHeader.getInvoiceDate()) < 0;
		
		// An existing entry is reused while the group keys stay the same. A null entry or a key
		// change triggers a fresh lookup for the row's product and size.
		if (plpc == null || ochTypeChanged) {
			
			plpc =	pdProductListPerCustomer.getFirstActiveProductListPerCustomer(customer.getID(),
					och.getProduct().getID(), -1, och.getSizeDefinition().getID(), -1L,
					invoiceHeader.getInvoiceDate(), isPLPCEndDatedAsCustomerInactive);
			//------------------------------------------------
			// If no plpc found, then use the last PLPC 
			// which ends on the customer's inactivation date as this PLPC may contain a price
			//------------------------------------------------
			if (plpc == null && !isPLPCEndDatedAsCustomerInactive) {
				plpc =	pdProductListPerCustomer.getFirstActiveProductListPerCustomer(customer.getID(),
						och.getProduct().getID(), -1, och.getSizeDefinition().getID(), -1L,
						invoiceHeader.getInvoiceDate(), true);
			}
				
			// The result is never null: when both lookups fail, a transient entry is built with
			// billing method 1, the row's product and size, and its dummy finishing method.
			// Callers rely on this when they dereference plpc.
			if( plpc == null ) {
				plpc = new ProductListPerCustomer();
				plpc.setBillingMethod(1);
				plpc.setCustomerID(customer.getID());
				plpc.setProduct(och.getProduct());
				plpc.setSizeDefinition(och.getSizeDefinition());
				plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
			}

		}
		return plpc;
	}
	

}
