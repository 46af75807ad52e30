/*
 * Builds the loss-replacement invoice line for one customer product entry and appends it to the
 * invoice header. doGenerateDirectLines goes ahead only if a rent or wash line type is defined,
 * the price is not zero, the entry is to be invoiced, the product is merchandise type 1, and a
 * wash or rent line already exists for it. So wash or rent lines must be generated before this one
 * runs. It reads the loss quantity from the calculated delivered amounts and adjusts the price.
 * Under US delivery days, it can add replacement quantities already generated since the last
 * billing date. It then appends the product line and, when residual value is not charged, records
 * a parallel not-charged line in the processed entities.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Description: Invoice line for loss replacement.
 */
@Service
@Scope("prototype")
public class InvoiceLineReplaceLoss extends AbstractInvoiceLineGenerator_PLPCbased {
    
    InvoiceLineReplaceLoss() {
        // Passes 7 and 0 to the base generator; 7 is the same key used below for shouldInvoice,
        // the customer-specific special charges lookup and the invoice line type of the
        // not-charged record.
        super(7, 0);
    }

    @Override
    public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // if neither of the required invoice line types is defined, then do not create invoice lines.
        if (!custInvGen.isInvoiceLineTypeDefined(1) && !custInvGen.isInvoiceLineTypeDefined(InvoiceLine.WASH_INVOICE_LINE_TYPE)) {
            return;
        }
        // if zero price or not to be invoiced, then do not create invoice lines.
        if (plpc.isPriceZero(3) || !plpc.shouldInvoice(7, 0)) {
            return;
        }

        // Both quantities stay 0 unless the final else branch runs, so the early warning branches
        // never create a line.
        double replaceAmountLoss = 0;
        int replaceAmountLossBilled = 0;
        // Fetched before branching; only the handling-charges mode 1 path uses it, as the start of
        // the billed-amount window.
        Date lastCustomerInvoicedBillingDate = invoiceLineUtilityBean.getLastCustomerBillingDate(invoiceHeader, settingsAndModules);
        if (plpc.getProduct().getTypeOfMerchandise() != 1) { // ignore if not linen.
            custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Replacement ignored. This is not linen. Quantity = " + replaceAmountLoss);
        } else if (!invoiceLineUtilityBean.existsWashOrRentLine(plpc, invoiceHeader)) { // if neither rent nor wash created, then do not create replacement.
            custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Replacement ignored. Neither rent nor wash created.");
        }
        else {
            InvoiceLinePLPCAmounts deliveredAmounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen , deliveryNotes,plpc);
            // Creates replacement line
            replaceAmountLoss = deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.REPLACEAMOUNTLOSS); // quantity to replace
            double price = retrieveChargeReplacementBasedRVPrice(plpc);
            
            if (settingsAndModules.hasModule(ABSModules.LOSSCHARGEPERCENTAGE)) {
                double percentageLoss = plpc.getLossChargePercentage();
                // Turns the price into a share of itself, for example a 25 percent loss charge on
                // a price of 40.0 gives 10.0.
                price = (percentageLoss * price) / 100.0;
            }
            
            double discount = plpc.getCurrentDiscountValue(3);
            int directInvoiceHandlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
            // True only under US delivery days, and then as follows: handling-charges mode 0
            // always; mode 1 if the customer is billed linen on the invoice date; mode 2 if this
            // entry is billed on that date; any other mode gives false.
            boolean replaceExtend = settingsAndModules.isDeliveryDaysUS() && 
                    (directInvoiceHandlingCharges == 0 
                            || (directInvoiceHandlingCharges == 1 
                                    && invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()))
                            || (directInvoiceHandlingCharges == 2
                                    && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())));
            // Billed quantity is recomputed only for modes 1 and 2; mode 0 leaves it 0, so the
            // line bills the loss quantity.
            if (settingsAndModules.isDeliveryDaysUS() && replaceExtend && (directInvoiceHandlingCharges != 0 )) {
                if (directInvoiceHandlingCharges == 1) {
                    // Adds replacement quantities generated for this product, size and finishing
                    // between the customer's last billing date (or the invoice date minus 7 days)
                    // and the invoice date. The int cast truncates, so a loss of 2.5 plus 3
                    // already generated bills 5.
                    replaceAmountLossBilled = (int)(replaceAmountLoss + pdInvoiceLine.getBilledAmountReplacementGenerated(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 1, 
                            (lastCustomerInvoicedBillingDate!=null ? lastCustomerInvoicedBillingDate : ABSDateUtils.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7)), 
                            invoiceHeader.getInvoiceDate(), !replaceExtend ));
                } else {
                    // Mode 2 uses this entry's own last invoiced billing date as the window start,
                    // with the same 7-day fallback.
                    Date lastInvoicedBillingDateForPLPC = pdInvoiceLine.getLastInvoicedBillingDateForPLPC(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
                    replaceAmountLossBilled = (int)(replaceAmountLoss + pdInvoiceLine.getBilledAmountReplacementGenerated(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 1, 
                            (lastInvoicedBillingDateForPLPC!=null ? lastInvoicedBillingDateForPLPC : ABSDateUtils.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7)), 
                            invoiceHeader.getInvoiceDate(), !replaceExtend ));
                }
            }

            // Validation uses the loss quantity, not the billed quantity.
            if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price, replaceAmountLoss, "Replace", invoiceHeader.getCustomer().getNumber())) {
                
                // A line is still created when the loss is 0 but earlier generated replacements
                // give a billed quantity, for example loss 0 and billed 4 yields delivered 0,
                // billed 4.
                if (replaceAmountLossBilled != 0 || replaceAmountLoss != 0) {
                    // The billed quantity argument falls back to the loss quantity when nothing
                    // was billed. The general special charges are merged with the customer's
                    // type-7 special charges.
                    InvoiceLineProduct replaceInvoiceLine = createProductInvoiceLineUS(invoiceHeader,
                            plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 
                            plpc.getCustomCode(), plpc.getCustomDescription(),
                            plpc.getBillingMethod(), plpc.getSoilCountMethod(),
                            price, discount, replaceAmountLoss, replaceAmountLossBilled!=0 ? replaceAmountLossBilled : replaceAmountLoss,
                            0,
                            true, 
                            taxGroup, PersistentObject.union(specialCharges, invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(7)),
                            custSpecChargeAmounts, price, true,plpc.getProcessBU_ID(), plpc, false);
                    // Sets invoice line attributes
                    replaceInvoiceLine.setInvoiceLineSubType(1L);
                    // Line numbers come from a counter shared in invoiceEntities, so they keep
                    // rising across all generators for the invoice.
                    replaceInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                    replaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                    setSpecialSizeGroupPrice(replaceInvoiceLine, plpc, invoiceHeader, 3);
                    invoiceHeader.getInvoiceLines().add(replaceInvoiceLine);
                    replaceInvoiceLine.setExtend(replaceExtend);
                    // When residual value is not charged, a parallel not-charged record is kept at
                    // the normal replace price, sub type 0. Its amount is computed from the billed
                    // quantity, or the loss quantity when nothing was billed.
                    if(!customer.getCustomerGeneral().isNonGarmentChargeResidualValue()) {
                        // The price is the current type-3 price, not the percentage-adjusted one.
                        // setAmount reads price and bill quantity back from this input, which
                        // works because the earlier chained setters run before its argument is
                        // evaluated.
                        DTONotChargedInvoiceLineInput notChargedInvoiceLineInput = new DTONotChargedInvoiceLineInput();
                        notChargedInvoiceLineInput.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(7).getID())
                                                  .setInvoiceLineSubType(0L)
                                                  .setPlpc(plpc)
                                                  .setWearerInventory(null)
                                                  .setNoChargeReason(getNoChargeReasonForCustomer(invoiceHeader))
                                                  .setBillQuantity(replaceAmountLossBilled != 0 ? replaceAmountLossBilled : (int) replaceAmountLoss)
                                                  .setPrice(plpc.getCurrentPriceValue(3))
                                                  .setAmount(calculateRoundAmount(invoiceHeader,
                                                                                  plpc.getFinishingMethod(), 
                                                                                  notChargedInvoiceLineInput.getPrice(), 
                                                                                  discount, 
                                                                                  notChargedInvoiceLineInput.getBillQuantity()));
                        
                        // The not-charged record goes into the processed entities collection, not
                        // onto the invoice header.
                        invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection()
                                                                     .add(createNotChargedLossInvoiceLine(notChargedInvoiceLineInput));
                    }
                }
            }
        }
    }
    
    @Override
    protected String getClassName() {
        // Label reported as this generator's name.
        return "Loss Replacement";
    }

}
