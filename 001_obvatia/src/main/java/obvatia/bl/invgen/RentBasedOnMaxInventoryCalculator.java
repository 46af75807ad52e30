package obvatia.bl.invgen;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring context its own instance, so the two DAO
 * fields below are not shared between callers.
 */
@Service
@Scope("prototype")
public class RentBasedOnMaxInventoryCalculator implements MethodObject {

    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDInvoiceLine pdInvoiceLine;

    /**
     * Returns 0 whenever the invoice date is not a billing date for this product list entry,
     * whatever was delivered.
     */
    public int calcMinQtyOnMaxInventoryBM2(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, WearerInventory wInventory, int deliveredQty)
            throws ServerArchipelException {
        // According to the BM2 we need to look at the min turn around, max inventory and the min billing frequency in order to calculate the billed quantity
        int billedQty = 0;
        // A billing needs to be generated only if the day of the week (entered in the invoice header) has “Rent” for this customer-wearer-size-product
        boolean isBilledOnDate = plpc.isBilledOnDate(invoiceHeader.getInvoiceDate());
        // Dividing by 100D keeps the fraction before rounding up. For example, a minimum
        // turnaround of 30 and a max inventory of 25 give 7.5, which becomes 8.
        if(isBilledOnDate) {
            // The minimum quantity on the max inventory needs to be calculated separately – it needs to be included for the delivery days
            int minQtyForMaxInventory = (int)ABSNumberUtils.roundUp(plpc.getMinimumTurnAround() * wInventory.getMaxInventory() / 100D);
            billedQty = deliveredQty;
            // In case the billing frequency is weekly or monthly this minimum quantity needs to be included in the delivery quantity
            if (plpc.getMinFrequency() == 4 || plpc.getMinFrequency() == 2) {
                // For codes 4 and 2 the minimum becomes a floor on today's delivered quantity.
                billedQty = Math.max(deliveredQty, minQtyForMaxInventory);
            }
            // in case the billing frequency is monthly and no delivery happened, the minimum quantity on max inventory needs to be disregarded
            if (plpc.getMinFrequency() == 4 && deliveredQty == 0) {
                // This must stay after the floor above. For code 4 with no delivery today it
                // overrides that floor, so today contributes nothing.
                billedQty = 0;
            }
            // AND, in addition, we need to check the resulted quantities for the last week – since billing is not done weekly, but
            // it is done to happen on specific days
            // Some days might have not meet the billing condition (e.g. for weekly or monthly min billing frequency, when the quantity delivered is zero),
            // so those quantities need to be added to the current billing for those specific dates
            billedQty += calcBilledQtyForLastDeliveredDays(minQtyForMaxInventory, invoiceHeader, plpc, wInventory, plpc.getCustomerID());
            // In case the billing frequency is daily a minimum quantity on the max inventory needs to
            // be included for the delivery quantity (if the day has meet the billing condition)
            if (plpc.getMinFrequency() == 1) {
                // The floor for code 1 is applied after the earlier days are added, so it bounds
                // the total rather than today's quantity alone.
                billedQty = Math.max(billedQty, minQtyForMaxInventory);
            }
        }
        return billedQty;
    }

    /**
     * Sums the delivered quantities per day since the last billed date for this customer, product,
     * size and finishing method. Each day is adjusted by the same minimum rules as the current
     * day.
     */
    public int calcBilledQtyForLastDeliveredDays(int minQtyForMaxInventory, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
                                                 WearerInventory wInventory,
                                                 long customerID
    ) throws ServerArchipelException {
        int sumOfLastDeliveredQtys = 0;
        int sumOfNotYetBilledDelivQtyFromLastWeek = 0;
        // first check if we have started billing
        Date lastBilledDate = pdInvoiceHeader.getLastCustomerInvoicedBillingDateForPLPC(customerID, plpc.getProduct().getID(), wInventory.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());

        // All delivered quantities need to be tracked for each invoiceTargetDate. In case a day has not been billed
        // because it did not meet billing conditions, the delivered quantity for that day has to be included in the billing quantity
        // of the next period
        Map<Date, Integer> qtyPerDeliveryDay =
                pdInvoiceLine.countQuantitiesPerDeliveredDay(customerID, plpc.getProduct().getID(), wInventory.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), lastBilledDate, wInventory.getID());

        for (Iterator<Map.Entry<Date, Integer>> it = qtyPerDeliveryDay.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Date, Integer> dateWithQuantities = it.next();
            Date invoiceDeliveryDate = dateWithQuantities.getKey();

            //check if there was any delivery according to the frequency
            if (plpc.isDeliveredOnDate(invoiceDeliveryDate)) {

                int qty = dateWithQuantities.getValue();
                // Code 2 applies the floor even to zero-quantity days. Code 4 applies it only when
                // something was delivered. Code 4 with zero quantity, and any other code, add
                // nothing.
                if ((qty > 0 && plpc.getMinFrequency() == 4) ||
                        (plpc.getMinFrequency() == 2)) {
                    //In case the billing frequency is weekly or monthly the minimum quantity on
                    //the max inventory needs to be included in the quantity delivered
                    sumOfLastDeliveredQtys += Math.max(qty, minQtyForMaxInventory);
                } else if (plpc.getMinFrequency() == 1) {
                    //In case the billing frequency is daily, but we had no delivery – the minimum
                    //quantity on the max inventory needs to be ignored
                    sumOfLastDeliveredQtys += qty;
                }
            }

        }
        // include here also the quantities which need to be added from the last non-billed days

        if (sumOfNotYetBilledDelivQtyFromLastWeek > 0)
            sumOfLastDeliveredQtys += sumOfNotYetBilledDelivQtyFromLastWeek;

        // Returns 0 when the map is empty.
        return sumOfLastDeliveredQtys;
    }

}
