/*
 * Creates rent invoice lines for billing method 6 linen. doGenerateDirectLines needs rent line
 * type 1 to be defined and an entry with billing method 6 and merchandise type 1. It then runs the
 * regular rent step and after it the one-time ordering step, and both pass through createRentLine.
 * The regular step sets the instance fields bExtend and delSchemeCode, which createRentLine reads
 * for both lines, so that order matters. createRentLine validates the data and decides the extend
 * flag. It appends the product line, skipping zero quantities, and may trigger auto replacement.
 * It also records in invoiceEntities whether a one-time order was billed on the billing day.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.invgen.line.InvoiceLineAmountsEnum;
import obvatia.bl.invgen.line.InvoiceLinePLPCAmounts;
import obvatia.bl.invgen.line.InvoiceLineService;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Description: rent invoice line for billing method 6
 *
 */

@Service
@Scope("prototype")
public class InvoiceLineRentBM6 extends AbstractInvoiceLineRentGenerator {

    /**
     * constructor of InvoiceLineRentBM6. Sets the rent invoice line type without invoice line sub type.
     */
    InvoiceLineRentBM6() {
        // 1 is the rent line type, the same value doGenerateDirectLines checks before doing
        // anything.
        super(1, 0);
    }

    @Override
    public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        if (!custInvGen.isInvoiceLineTypeDefined(1)) {
            return;
        }
        InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
        if ((plpc.getBillingMethod() == 6) && (plpc.getProduct().getTypeOfMerchandise() == 1)) {
            doProcessBM6(plpc, invoiceHeader, invoiceEntities);
            // Must follow doProcessBM6, whose bExtend and delSchemeCode values the one-time line
            // reuses.
            doProcessBM6OneTimeOrdering(plpc, invoiceHeader, invoiceEntities);
        }
    }

    private void doProcessBM6OneTimeOrdering(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
            InvoiceEntities invoiceEntities) throws ServerArchipelException {
        InvoiceLinePLPCAmounts deliveredAmounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen  , deliveryNotes,plpc);
        // The one-time quantity comes from the DELIVEREDAMOUNTBM6 entry; zero or negative amounts
        // create nothing.
        double oneTimeDeliveredAmountsBM6 = deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.DELIVEREDAMOUNTBM6);
        if (oneTimeDeliveredAmountsBM6 > 0) {
            double oneOffOrderingMultiplier = 0;
            FactorsBM6 factorsBM6PLPCLevel = pdProductListPerCustomer.getBM6CurrentFactors(plpc.getID());
            // Any missing link in factors, level or multiplier gives 0, which makes the one-time
            // price 0. Otherwise, for example, a rent price of 12.0 with multiplier 1.5 gives
            // 18.0.
            oneOffOrderingMultiplier = (factorsBM6PLPCLevel == null || factorsBM6PLPCLevel.getLevelBM6() == null || factorsBM6PLPCLevel.getLevelBM6().getOneOffPriceMultiplier() == null) ? 0 : factorsBM6PLPCLevel.getLevelBM6().getOneOffPriceMultiplier().doubleValue();
            // Reset to false first; createRentLine sets it true only when the line counts as
            // extended under billing method 6.
            invoiceEntities.getOneTimeOrderPLPCBillingDay().put(plpc.getID(), false);
            // The one-time quantity is passed as both the billed and the delivered quantity.
            createRentLine(plpc, invoiceHeader, invoiceEntities, oneTimeDeliveredAmountsBM6, plpc.getCurrentPriceValue(2) * oneOffOrderingMultiplier, oneTimeDeliveredAmountsBM6, true);
        }
    }

    /**
     * Creates the regular rent line for billing method 6 and returns the billed quantity.
     *
     * @param plpc
     * @param invoiceHeader
     * @param invoiceEntities
     */
    protected int doProcessBM6(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
        custInvGen.write_debugMessage(4, "Rent price normal");
        //Calculates quantity
        int billQuantity = iLR_UtilityBean.calculateRentQtyFromSDL(custInvGen, invoiceHeader.getInvoiceDate(), invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc));
        //Invoice line is delivered
        bExtend = iLR_UtilityBean.isDelivered(invoiceHeader.getInvoiceDate(),standardDeliveryLines); 
        delSchemeCode = iLR_UtilityBean.calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
        
        //Include the auto replacement amount in the rent on the billing day
        if (plpc.getProduct().getTypeOfMerchandise() == 1 && 
            custInvGen.getSettingOrModule().isModuleSRCRENT() &&
            plpc.getSrcMethod() != 0 &&
            plpc.getSrcChargeRent() == 1 &&
            plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())){
                // Adds the automatic replacement quantity on the billing day only, for example 20
                // rented plus 3 auto-replaced bills 23.
                billQuantity += this.autoReplaceAmount;
        }
        createRentLine(plpc, invoiceHeader, invoiceEntities, billQuantity, plpc.getCurrentPriceValue(2), this.deliveredAmountIncludingNoCharge, false);
        return (billQuantity);
    }

    /**
     * Create Rent line
     *
     * @param plpc
     * @param invoiceHeader
     * @param invoiceEntities
     * @param billQuantity
     * @param priceRent
     * @param deliveredQty
     * @param isOneTimeOrdering
     * @throws ServerArchipelException
     */
    protected void createRentLine(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, double billQuantity, double priceRent, double deliveredQty, boolean isOneTimeOrdering) throws ServerArchipelException {
        // A non-empty per-scheme delivery map forces the delivered quantity onto the line below.
        HashMap<String, Integer> delAmountsPerScheme = custInvGen.getParam().getInvoiceLineRentInvoiceEntities().getDelAmountsPerScheme();
        if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), priceRent, billQuantity, "Rent", invoiceHeader.getCustomer().getNumber())) {
            // Under US delivery days, extend means the entry is billed on the invoice date;
            // otherwise it means the customer's payment method is 1.
            boolean extend = custInvGen.getSettingOrModule().isDeliveryDaysUS() ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : (customer.getPaymentMethod() == 1);
            if (plpc.getBillingMethod() == 6 && extend) {
                //Invoice line is delivered
                extend = bExtend;
                if (isOneTimeOrdering) {
                    invoiceEntities.getOneTimeOrderPLPCBillingDay().put(plpc.getID(), true);
                }
            }
            // With billing method 6 linen, which is all this class passes in, a zero quantity
            // creates no line, though the one-time flag may already be true.
            if (!(plpc.getBillingMethod() == 6 && plpc.getProduct().getTypeOfMerchandise() == 1 && billQuantity == 0)) {
                // Since && binds tighter than || and the ternary comes last, the delivered
                // quantity is used when bExtend and firstLineExtend are both true or the scheme
                // map has entries; otherwise it is 0.
                InvoiceLineProduct rentInvoiceLine = createProductInvoiceLineUS(invoiceHeader,
                        plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
                        plpc.getCustomCode(), plpc.getCustomDescription(),
                        plpc.getBillingMethod(), plpc.getSoilCountMethod(),
                        priceRent, discount, 
                        bExtend && firstLineExtend || (delAmountsPerScheme != null && !delAmountsPerScheme.isEmpty()) ? deliveredQty : 0,
                        billQuantity, plpc.getInventoryInCirc(), extend,
                        taxGroup, specialCharges, custSpecChargeAmounts, 
                        plpc.getCurrentPriceValue(3), true,plpc.getProcessBU_ID(), plpc, false);
                // Line number comes from the counter shared across generators.
                rentInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                rentInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                rentInvoiceLine.setDeliverySchemeCode(delSchemeCode);
                setSpecialSizeGroupPrice(rentInvoiceLine, plpc, invoiceHeader, 2);
                invoiceHeader.getInvoiceLines().add(rentInvoiceLine);
                //Auto replacement based on the extended rent line
                if(plpc.getSrcMethod() == 4 && rentInvoiceLine.isExtend()){
                    InvoiceLineRentAutoReplacement invoiceLineRentAutoReplacement = Main.getBean(InvoiceLineRentAutoReplacement.class);
                    invoiceLineRentAutoReplacement.doProcessBasedOnRent(plpc, rentInvoiceLine, invoiceEntities, specialCharges, custSpecChargeAmounts, invoiceHeader);
                }
            }
        }
    }

    @Override
    protected String getClassName() {
        // Reports the fully qualified name of InvoiceLineService as this generator's name.
        return InvoiceLineService.class.getName();
    }
}
