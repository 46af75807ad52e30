/*
 * Builds MBYO charge lines for one PLPC entry on an invoice, using invoice line type 9 and the sub
 * type given at construction. It first checks that the settings and the customer allow MBYO. It
 * then reads two maps from the customer collections, both keyed by wearer inventory, one holding
 * unique scanned items and one holding non-unique scanned items. The unique pass runs first and
 * may absorb matching non-unique items into its lines, removing them from the shared map; the
 * non-unique pass then bills whatever is left. In each pass, items whose reason code says not to
 * charge go on a zero-priced line, and the rest go on a line at the PLPC price, lowered by any
 * budget protection percentage.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * For invoice line type 9, this class creates invoice lines for the products
 * defined in the PLPC for each wearer inventory, with invoice line sub type 31.
 */

@Service
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class InvoiceLineMerchandiseBuyoutCharge_Garments extends AbstractInvoiceLineGenerator_PLPCbased {

    /**
     * Every line this generator creates gets line type 9 and sub type 31.
     */
    InvoiceLineMerchandiseBuyoutCharge_Garments() {
        this(9, 31);
    }

    InvoiceLineMerchandiseBuyoutCharge_Garments(int invoiceLineType, int invoiceLineSubType) {
        super(invoiceLineType, invoiceLineSubType);
    }

    @Override
    protected String getClassName() {
        return "Merchandise Buyout Charge Garments";
    }

    @Override
    protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
            throws ServerArchipelException {

        // Generation stops here unless line type 9 is defined for this customer run, the MBYO
        // module is active, the customer has extra info with the MBYO flag set, and the PLPC
        // return-to-stock setting equals 4.
        if ((!custInvGen.isInvoiceLineTypeDefined(9)
                || !settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
                || invoiceHeader.getCustomer().getCustomerExtraInfo() == null
                || !invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge())
                || !(plpc.getAllowReturnToStock() == 4)) {
            custInvGen.write_debugMessage(3, "customer is not set up for MBYO : module "
                    + settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) + " customer.MBYO: "
                    + (invoiceHeader.getCustomer().getCustomerExtraInfo() != null
                    ? invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge() : false));
            return;
        }

        // When present, each collection holds one map as its first element, keyed by wearer
        // inventory and listing the scanned items of that inventory; an absent or empty collection
        // leaves the matching map null, and its pass is skipped.
        List uniqueItemMBYOLinesCollection = custInvGen
                .getInitialCollection(CustomerCollection.MBYO_UNIQUE_GARMENTS);

        List nonUniqueItemMBYOLinesCollection = custInvGen
                .getInitialCollection(CustomerCollection.MBYO_NONUNIQUE_GARMENTS);

        Map<WearerInventory, ArrayList<UniqueItemMBYO>> uniqueItemMBYOLinesMap = null;
        Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap = null;

        if (uniqueItemMBYOLinesCollection != null && !uniqueItemMBYOLinesCollection.isEmpty())
            uniqueItemMBYOLinesMap = (HashMap<WearerInventory, ArrayList<UniqueItemMBYO>>) uniqueItemMBYOLinesCollection
                    .get(0);

        if (nonUniqueItemMBYOLinesCollection != null && !nonUniqueItemMBYOLinesCollection.isEmpty())
            nonUniqueItemMBYOLinesMap = (HashMap<WearerInventory, ArrayList<NonUniqueItemMBYO>>) nonUniqueItemMBYOLinesCollection
                    .get(0);

        // The non-unique map is passed in so that non-unique items of the same wearer inventory
        // can be billed on the same line as the unique ones.
        if (uniqueItemMBYOLinesMap != null)
            createUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, uniqueItemMBYOLinesMap, nonUniqueItemMBYOLinesMap);

        // Runs after the unique pass, so it only sees non-unique items that were not already
        // folded into a unique-item line; that pass removes such items from this map.
        if (nonUniqueItemMBYOLinesMap != null) {
            createNonUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, nonUniqueItemMBYOLinesMap);
        }

    }

    /**
     * Walks the unique-item map and, for each wearer inventory that belongs to this PLPC, splits
     * its items by charge status and creates up to two lines: one at price zero for the
     * not-charged items, and one at the possibly reduced PLPC price for the rest.
     */
    private void createUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
            Map<WearerInventory, ArrayList<UniqueItemMBYO>> uniqueItemMBYOLinesMap,
            Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap)
                    throws ServerArchipelException {

        // The inherited customer field is set here because the line-building helper reads it for
        // the extend flag and for the customer special charges.
        customer = invoiceHeader.getCustomer();
        Iterator<Entry<WearerInventory, ArrayList<UniqueItemMBYO>>> iterator = uniqueItemMBYOLinesMap.entrySet()
                .iterator();

        while (iterator.hasNext()) {
            Entry<WearerInventory, ArrayList<UniqueItemMBYO>> key = iterator.next();
            WearerInventory wInv = key.getKey();
            // Entries with a null wearer inventory, or with one whose product, size and finishing
            // method do not belong to this PLPC, are skipped and left in the map unchanged.
            if (wInv != null && invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(),
                    wInv.getSizeDefinition(), wInv.getFinishingMethod())) {

                // An item counts as not charged only when its reason code has an ID above zero and
                // that reason code is not flagged to charge MBYO; items whose reason code ID is
                // zero or less are charged.
                List<UniqueItemMBYO> uniqueItemNotChargedMBYOLines = key.getValue().stream()
                        .filter(ui -> ui.getReasonCode().getID() > 0L && ui.getReasonCode().isChargeMBYO() == false)
                        .collect(Collectors.toList());

                ArrayList<UniqueItemMBYO> uniqueItemMBYOLines = key.getValue();

                if (!uniqueItemNotChargedMBYOLines.isEmpty()) {
                    // The list held in the map is changed in place, so after this step the entry
                    // holds only the charged items, and those are what the next check and line
                    // use.
                    uniqueItemMBYOLines.removeAll(uniqueItemNotChargedMBYOLines);
                    createUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, nonUniqueItemMBYOLinesMap, wInv,
                            uniqueItemNotChargedMBYOLines, (double) 0);
                }
                if (!uniqueItemMBYOLines.isEmpty()) {
                    // The price starts from PLPC price value 3, and a positive budget protection
                    // MBYO percentage lowers it; for example, 40.0 with 25 percent gives 40.0 * 75
                    // / 100.0 = 30.0.
                    double price = plpc.getCurrentPriceValue(3);

                    if (plpc.getPlpcBudgetProtection() != null
                            && plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0) {
                        price = price * (100 - plpc.getPlpcBudgetProtection().getMBYOPercentage()) / 100.0;
                    }
                    createUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, nonUniqueItemMBYOLinesMap, wInv,
                            uniqueItemMBYOLines, price);

                }
            }
        }

    }

    /**
     * Builds one invoice line for a list of unique items that share one charge status, which
     * callers ensure by splitting the items first. The list must not be empty, because its first
     * item decides the status. Matching non-unique items are billed on the same line and moved out
     * of the non-unique map.
     */
    private void createUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
            Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap, WearerInventory wInv,
            List<UniqueItemMBYO> uniqueItemMBYOLines, double price) throws ServerArchipelException {
        // The billed quantity counts the unique items plus any non-unique items of the same wearer
        // inventory with the same charge status. For example, 3 unique and 2 non-unique items give 5.
        int billQuantity = uniqueItemMBYOLines.size();
        // The first item stands for the whole list, since callers pass either only not-charged
        // items or only charged ones.
        boolean notCharged = uniqueItemMBYOLines.get(0).getReasonCode().getID() > 0L
                && uniqueItemMBYOLines.get(0).getReasonCode().isChargeMBYO() == false;
        List<NonUniqueItemMBYO> matchingNonUniqueItemMBYOLines = new ArrayList<>();
        // Only non-unique items of the same wearer inventory whose not-charged status equals that
        // of the unique items are taken, so a zero-priced line never absorbs charged items and a
        // charged line never absorbs free ones.
        if (nonUniqueItemMBYOLinesMap != null && nonUniqueItemMBYOLinesMap.get(wInv) != null)
            matchingNonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv).stream()
                    .filter(ui -> (ui.getReasonCode().getID() > 0L
                            && ui.getReasonCode().isChargeMBYO() == false) == notCharged)
                    .collect(Collectors.toList());
        billQuantity += matchingNonUniqueItemMBYOLines.size();

        // Under the US delivery days setting, the line is extended when the PLPC is billed on the
        // invoice date; otherwise it is extended when the customer's payment method equals 1.
        boolean extend = settingsAndModules.isDeliveryDaysUS() ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
                : customer.getPaymentMethod() == 1;

        custInvGen.write_debugMessage(4,
                "Create MBYO charge invoice line: " + "Product=" + plpc.getProduct().getCode() + ", "
                        + "SizeDef=" + plpc.getSizeDefinition().getCode() + ", " + "FinMeth="
                        + plpc.getFinishingMethod().getCode() + ", " + "BilledQty=" + billQuantity + ", " + "Price="
                        + price + ", " + "InvoiceLineSubType= " + this.invoiceLineSubType);
        // A wearer inventory with ID 0 takes its size definition from the PLPC, and any other
        // takes its own. The special charges are the generic ones joined with the customer's
        // charges for line type 9. The unreduced PLPC price value 3 is passed next to the billing
        // price, which may be zero or reduced.
        InvoiceLineProduct mbyoInvoiceLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(),
                wInv.getID() == 0L ? plpc.getSizeDefinition() : wInv.getSizeDefinition(),
                plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(),
                plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0.0, 0.0, billQuantity, billQuantity, extend,
                taxGroup, PersistentObject.union(specialCharges,
                        (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer)
                                .get(Integer.valueOf(9))),
                custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
                true, plpc.getProcessBU_ID(), plpc, false);

        mbyoInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
        // Each created line takes the next number from the shared counter in the invoice entities,
        // so line numbers follow the order in which lines are generated.
        mbyoInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
        // The wearer employment is loaded with its related invoice data before it is linked to the
        // line.
        if (wInv.getWearerEmployment() != null) {
            pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());
            mbyoInvoiceLine.setWearerEmployment(wInv.getWearerEmployment());
        }
        // Every unique item points back to the line it is billed on.
        uniqueItemMBYOLines.stream().forEach(t -> t.setInvoiceLine(mbyoInvoiceLine));
        // Non-unique items of the same wearer inventory with the same charge status are attached
        // to this line as well. They are taken out of the map, so no later call bills them again.
        matchingNonUniqueItemMBYOLines.stream().forEach(t -> t.setInvoiceLine(mbyoInvoiceLine));
        // The line joins the invoice, and its unique items go to the processed list, alongside the
        // non-unique items recorded just below.
        invoiceHeader.getInvoiceLines().add(mbyoInvoiceLine);
        invoiceEntities.getProcessedInvoiceEntities().getProcessedUniqueItemMBYO().addAll(uniqueItemMBYOLines);
        if (nonUniqueItemMBYOLinesMap != null && nonUniqueItemMBYOLinesMap.get(wInv) != null) {
            ArrayList<NonUniqueItemMBYO> nonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv);
            invoiceEntities.getProcessedInvoiceEntities().getProcessedNonUniqueItemMBYO()
                    .addAll(matchingNonUniqueItemMBYOLines);
            // The attached items are removed so that the later non-unique pass cannot bill them a
            // second time; the entry is removed once nothing is left.
            nonUniqueItemMBYOLines.removeAll(matchingNonUniqueItemMBYOLines);
            if (nonUniqueItemMBYOLines.isEmpty())
                nonUniqueItemMBYOLinesMap.remove(wInv);
        }

        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
    }

    /**
     * Bills the non-unique items left after the unique pass, for each wearer inventory that
     * belongs to this PLPC. It uses the same split as that pass: a zero-priced line for items
     * whose reason code is set and not flagged to charge, and a line at the PLPC price, reduced by
     * any budget protection percentage, for the rest.
     */
    private void createNonUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
            Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap)
                    throws ServerArchipelException {
        if (nonUniqueItemMBYOLinesMap != null) {
            customer = invoiceHeader.getCustomer();
            Iterator<Entry<WearerInventory, ArrayList<NonUniqueItemMBYO>>> iterator = nonUniqueItemMBYOLinesMap
                    .entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<WearerInventory, ArrayList<NonUniqueItemMBYO>> key = iterator.next();
                WearerInventory wInv = key.getKey();

                if (wInv != null && invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(),
                        wInv.getSizeDefinition(), wInv.getFinishingMethod())) {
                    List<NonUniqueItemMBYO> nonUINotChargedMBYOLines = key.getValue().stream()
                            .filter(ui -> ui.getReasonCode().getID() > 0L && ui.getReasonCode().isChargeMBYO() == false)
                            .collect(Collectors.toList());

                    // This is the same list as the entry's value, so the removal below leaves only
                    // charged items in the map.
                    ArrayList<NonUniqueItemMBYO> nonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv);

                    if (!nonUINotChargedMBYOLines.isEmpty()) {
                        nonUniqueItemMBYOLines.removeAll(nonUINotChargedMBYOLines);
                        createNonUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, wInv, nonUINotChargedMBYOLines,
                                (double) 0);
                    }

                    if (!nonUniqueItemMBYOLines.isEmpty()) {
                        // The pricing matches the unique pass; for example, 20.0 with 10 percent
                        // protection gives 20.0 * 90 / 100.0 = 18.0.
                        double price = plpc.getCurrentPriceValue(3);
                        if (plpc.getPlpcBudgetProtection() != null
                                && plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0) {
                            price = price * (100 - plpc.getPlpcBudgetProtection().getMBYOPercentage()) / 100.0;
                        }
                        createNonUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, wInv, nonUniqueItemMBYOLines, price);

                    }
                }

            }
        }
    }

    /**
     * Builds one line from non-unique items alone, and all of them are billed at the one price
     * given. The billed quantity is the list size, so 4 items give 4. Unlike the unique-item line,
     * the size definition always comes from the wearer inventory.
     */
    private void createNonUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
            WearerInventory wInv, List<NonUniqueItemMBYO> nonUniqueItemMBYOLines, double price)
                    throws ServerArchipelException {
        int billQuantity = nonUniqueItemMBYOLines.size();

        boolean extend = settingsAndModules.isDeliveryDaysUS() ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
                : customer.getPaymentMethod() == 1;

        custInvGen.write_debugMessage(4,
                "Create MBYO charge invoice line only from nonunique: " + "Product="
                        + plpc.getProduct().getCode() + ", " + "SizeDef="
                        + plpc.getSizeDefinition().getCode() + ", " + "FinMeth="
                        + plpc.getFinishingMethod().getCode() + ", " + "BilledQty=" + billQuantity + ", "
                        + "Price=" + price + ", " + "InvoiceLineSubType= " + this.invoiceLineSubType);

        InvoiceLineProduct mbyoInvoiceLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(),
                wInv.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
                plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0.0, 0.0,
                billQuantity, billQuantity, extend, taxGroup,
                PersistentObject.union(specialCharges, (List) invoiceEntities
                        .getInvLineTypeCustSpecCharges(customer).get(Integer.valueOf(9))),
                custSpecChargeAmounts,
                plpc.getCurrentPriceValue(3), true,
                plpc.getProcessBU_ID(), plpc, false);

        mbyoInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
        mbyoInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
        if (wInv.getWearerEmployment() != null) {
            pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());
        }
        // The wearer employment is set on the line even when it is null, while its related data is
        // loaded only when it exists.
        mbyoInvoiceLine.setWearerEmployment(wInv.getWearerEmployment());
        // Each item points back to its line, and once the line has joined the invoice the items
        // are recorded as processed.
        nonUniqueItemMBYOLines.stream().forEach(t -> t.setInvoiceLine(mbyoInvoiceLine));
        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
        invoiceHeader.getInvoiceLines().add(mbyoInvoiceLine);
        invoiceEntities.getProcessedInvoiceEntities().getProcessedNonUniqueItemMBYO()
                .addAll(nonUniqueItemMBYOLines);
    }
}
