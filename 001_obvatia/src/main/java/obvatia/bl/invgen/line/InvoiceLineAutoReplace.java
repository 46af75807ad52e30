/*
 * Builds auto-replacement invoice lines, and on the delivery-note path also replacement lines, for
 * one product-list entry of a customer. doGenerateDirectLines creates at most one line from the
 * inherited autoReplaceAmount and the entry's price, and only after a rent or wash line for the
 * same entry already exists on the header. doGenerateEULines walks the delivery notes and uses
 * updateReplaceAndAuto to add quantities into six maps keyed by price.
 * createReplaceAndAutoReplaceInvoiceLines then turns each price bucket into one line, and the maps
 * are cleared. The generators share inherited state: custInvGen, invoiceEntities, deliveryNotes,
 * customer and the line-number counter. The prototype scope gives each Spring lookup its own
 * instance.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Contains the methods for generating AutoReplacement invoice lines.
 */
@Service
@Scope("prototype")
public class InvoiceLineAutoReplace extends AbstractInvoiceLineGenerator_PLPCbased {

    /**
     * Passes 8 to the superclass, the same code that the guards below test with
     * isInvoiceLineTypeDefined(8) and shouldInvoice(8, 0).
     */
    InvoiceLineAutoReplace() {
        super(8, 0);
    }

    /**
     * Creates a line only when every nested guard passes. Any failed guard leaves the header
     * unchanged, and some of them log a warning. The order of guards matters: the linen and
     * rent/wash checks come before the optional temporary-stop check, which can also return early.
     */
    @Override
    public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {

        //-- AutoReplace lines are generated only, if the corresponding invoice line type is already defined
        if (!custInvGen.isInvoiceLineTypeDefined(8)) {
            // When type 8 is not configured for this customer's generator, nothing is logged and
            // no line is created.
            return;
        }

        // Entries with source method 4 never get a line from this path. Method 5 is handled on the
        // delivery-note path in updateReplaceAndAuto.
        if (plpc.getSrcMethod() != 4) {
            // A zero autoReplaceAmount means there is nothing to bill. A negative amount passes
            // this test.
            if (autoReplaceAmount != 0) {
                //-- An auto replacement is considered only if the product is linen
                if (!(plpc.isPriceZero(3)) && plpc.shouldInvoice(8, 0)) {
                    // Only merchandise type 1 is accepted. Every other type is skipped, and the
                    // warning records the ignored quantity.
                    if (plpc.getProduct().getTypeOfMerchandise() != 1) {
                        custInvGen.write_warningLOG("			Customer " + invoiceHeader.getCustomer().getNumber() + ": Auto replacement ignored. This is not linen. Quantity = " + autoReplaceAmount);
                    } else // An insertion of a Replacement invoice lineProduct depends on the existence of a corresponding Rent or Wash lineProduct for this customer and product.
                    {
                        // This needs the rent or wash generator to have already run for this
                        // header. If it has not, the auto replacement is dropped with a warning.
                        if (!invoiceLineUtilityBean.existsWashOrRentLine(plpc, invoiceHeader)) {
                            custInvGen.write_warningLOG("			Customer " + invoiceHeader.getCustomer().getNumber() + ": "
                                    + "Auto Replacement ignored. Neither rent nor wash created.");
                        } else {
                            // The temporary-stop check applies only to entries with billing method
                            // 2, and only when setting 1 and the delivery-days option are both
                            // active. Without this module, the flow goes straight to pricing.
                            if (custInvGen.getSettingOrModule().isModuleUNFCustom()) {
                                boolean tempDelStopDefined = false;
                                if (plpc.getBillingMethod() == 2)
                                {
                                    if (custInvGen.getSettingOrModule().getBm2TemporaryStopRentSetting() == 1 && custInvGen.getSettingOrModule().isDeliveryDaysUS()) {
                                        // Looks up a temporary delivery stop on the rent for this
                                        // customer, product, size and finishing at the invoice
                                        // date, with -1 passed for the remaining key.
                                        tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), -1, invoiceHeader.getInvoiceDate());

                                        if (tempDelStopDefined) // There is a temporary delivery stop for the rent so Auto-Replacement should not be invoiced
                                        {
                                            {
                                                custInvGen.write_warningLOG("			Customer " + invoiceHeader.getCustomer().getNumber() + ": "
                                                        + "Auto Replacement ignored for module UNFCUSTOM.");
                                                // This leaves the whole method, so the header gets
                                                // no auto-replacement line for this entry.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                            // Index 3 selects the replacement price. The same index is used for
                            // isPriceZero, the discount and the special size-group price, so all
                            // four refer to the same price slot.
                            double price = plpc.getCurrentPriceValue(3);
                            //-- Adjust the replacement price by the SR charge percentage
                            price = recalculatePriceBasedOnSrcPercentage(plpc, price);

                            // The discount is read from the same slot and is not scaled by the SR
                            // percentage.
                            double discount = plpc.getCurrentDiscountValue(3);
                            // When the validation returns false, this branch logs nothing and
                            // simply creates no line.
                            if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price, autoReplaceAmount, "Replace", invoiceHeader.getCustomer().getNumber())) {
                                // The billed quantity is always autoReplaceAmount. The delivered
                                // quantity is set only when the entry uses difference-based auto
                                // replacement or delivers the replacement quantity, and otherwise
                                // it is 0. The adjusted price is passed twice, together with the
                                // customer's type-8 specific charges.
                                InvoiceLineProduct autoReplaceInvoiceLine = createProductInvoiceLineUS(invoiceHeader,
                                        plpc.getProduct(),
                                        plpc.getSizeDefinition(),
                                        plpc.getFinishingMethod(),
                                        plpc.getCustomCode(),
                                        plpc.getCustomDescription(),
                                        plpc.getBillingMethod(),
                                        plpc.getSoilCountMethod(),
                                        price,
                                        discount,
                                        (plpc.isAutoReplacementDifference() || plpc.isDeliverReplaceQty()) ? autoReplaceAmount : 0,
                                        autoReplaceAmount,
                                        0,
                                        true,
                                        null,
                                        (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(8),
                                        custSpecChargeAmounts,
                                        price,
                                        true,
                                        plpc.getProcessBU_ID(),
                                        plpc,
                                        false);

                                // Takes the shared counter and increments it, so line numbers stay
                                // unique across all generators working on this invoice.
                                autoReplaceInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                                autoReplaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                                // Runs after creation, so a special size-group price on slot 3 can
                                // override the adjusted price set above.
                                setSpecialSizeGroupPrice(autoReplaceInvoiceLine, plpc, invoiceHeader, 3);

                                // The line is added before the rent search. Because its own type
                                // is 8, it cannot match the type-1 filter.
                                invoiceHeader.getInvoiceLines().add(autoReplaceInvoiceLine);

                                // Checks for a rent line (type 1) that belongs to this same entry.
                                // Lines without an entry are filtered out first, so getID is never
                                // called on null.
                                boolean rentLineCreated = invoiceHeader.getInvoiceLines().stream().filter(t -> ((InvoiceLine) t).getInvoiceLineType().getType() == 1).filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer() != null).anyMatch(t -> ((InvoiceLineProduct) t).getProductListPerCustomer().getID() == plpc.getID());

                                // Rent takes precedence. When both rent and wash lines exist, the
                                // parent is rent.
                                if (rentLineCreated) {
                                    autoReplaceInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
                                } else {
                                    autoReplaceInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(InvoiceLine.WASH_INVOICE_LINE_TYPE));
                                }

                                // Compares line types by reference, which works because both sides
                                // come from the same invoiceEntities type map. findFirst takes the
                                // earliest matching parent if there are several.
                                Optional<InvoiceLineProduct> ilp = invoiceHeader.getInvoiceLines().stream()
                                        .filter(t -> ((InvoiceLine) t).getInvoiceLineType() == autoReplaceInvoiceLine.getParentInvoiceLineType())
                                        .filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer() != null)
                                        .filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer().getID() == plpc.getID()).findFirst();

                                // Copies the extend flag from the parent line. If no parent line
                                // with this entry is found, the flag is false.
                                autoReplaceInvoiceLine.setExtend(ilp.isPresent() && ilp.get().isExtend());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Without the SRCHARGEPERCENTAGE module, the price is returned unchanged. With it, an entry
     * value of -999 falls back to the system setting. For example, a price of 20 at 25 percent
     * gives 20*25/100 = 5, and a percentage of 0 gives a price of 0.
     */
    private double recalculatePriceBasedOnSrcPercentage(ProductListPerCustomer plpc, double price) throws ServerArchipelException {
        if (settingsAndModules.hasModule(ABSModules.SRCHARGEPERCENTAGE)) {
            double percentageLoss = plpc.getSrChargePercentage();
            if (percentageLoss == -999) {
                percentageLoss = (double) settingsAndModules.getIntSystemSetting("SRCHARGEPERCENTAGE");
            }
            // A price of -999 is passed through unscaled, so it keeps its special meaning for
            // later code.
            if (price != -999) {
                price = price * percentageLoss / 100;
            }
        }
        return price;
    }

    @Override
    protected String getClassName() {
        // Returns the label this generator is known by in the inherited code.
        return "AutoReplace";
    }

    /**
     * Uses the custInvGen parameter, not the field, to load the delivery notes lazily. The list is
     * cached in the field, so later calls on this instance reuse it, including any changes made to
     * its notes and lines below.
     */
    public void doGenerateEULines(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader, HashMap<?, ?> allActiveREPLACEMENTPricesPerDate) throws ServerArchipelException {
        //-- Does not make sense to call, this method if there aren't any delivery notes.
        if (deliveryNotes == null) {
            deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
        }
        // With no notes, the method returns before any maps are built and no line is created.
        if (deliveryNotes == null || deliveryNotes.isEmpty()) {
            return;
        }
        // Each pair of replace maps and auto maps holds cost-center report lists, cost-center
        // invoice lists and process-BU activity lists. All of them are keyed by the replacement
        // price in effect on each delivery date.
        HashMap costCenterReportLinesReplacePerPrice = new HashMap();
        HashMap costCenterInvoiceLinesReplacePerPrice = new HashMap();
        HashMap costCenterReportLinesAutoPerPrice = new HashMap();
        HashMap costCenterInvoiceLinesAutoPerPrice = new HashMap();
        HashMap invoiceLineActivitiesReplacePerPrice = new HashMap();
        HashMap invoiceLineActivitiesAutoPerPrice = new HashMap();

        for (Iterator it = deliveryNotes.iterator(); it.hasNext(); ) {
            PackingNote packingNote = (PackingNote) it.next();
            // For a free-of-charge note, its line list is set to null on the shared note object.
            // Any later pass over the same note finds no lines, so these deliveries are never
            // billed.
            if (packingNote.getFreeOfChargeReason() != null) {
                packingNote.setAllPackingNoteLines(null);
                continue;
            }
            // A note counts only if the entry is active on its delivery date.
            if (plpc.isActive(packingNote.getDeliveryDate()) && packingNote.getAllPackingNoteLines() != null) {

                //-- For each packingNoteLine retrieved...
                for (Iterator itLines = packingNote.getAllPackingNoteLines().iterator(); itLines.hasNext(); ) {
                    PackingNoteLine pnLine = (PackingNoteLine) itLines.next();

                    //-- Ignore deleted lines
                    if (pnLine.getDbFlag() == 'D') {
                        continue;
                    }

                    //-- Only lines with the same product, size and finishing are considered
                    if (plpc.getProduct().getID() == pnLine.getProduct().getID() && (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*")) && plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
                        // One price is resolved per delivery date and used for both replacement
                        // and auto-replacement quantities, so both groups are bucketed under the
                        // same price keys.
                        double replacementPrice = invoiceLineRentUtilityBean.getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveREPLACEMENTPricesPerDate, false);

                        updateReplaceAndAuto(plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, replacementPrice, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);

                        // Marks the line as consumed so no other entry counts it again. For
                        // example, a "*" entry and an exact-size entry cannot both bill the same
                        // line, and whichever is processed first takes it.
                        pnLine.setDbFlag('D');
                    }
                }
            }
        }

        // Lines are built only after every note has been scanned, so each price bucket holds the
        // total across all delivery dates.
        createReplaceAndAutoReplaceInvoiceLines(plpc, invoiceHeader, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);
        releaseReplaceDataStructures(costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice);
        releaseAutoReplaceDataStructures(costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice);
    }

    /**
     * Clearing only empties the maps. The lists already attached to the new invoice lines stay
     * intact, and the null assignments reset only the local parameters.
     */
    private void releaseReplaceDataStructures(HashMap<Double, List<CostCenterReport>> costCenterReportLinesReplacePerPrice, HashMap<Double, List<CostCenterInvoiceLine>> costCenterInvoiceLinesReplacePerPrice) {
        costCenterReportLinesReplacePerPrice.clear();
        costCenterInvoiceLinesReplacePerPrice.clear();
        costCenterReportLinesReplacePerPrice = null;
        costCenterInvoiceLinesReplacePerPrice = null;
    }

    /**
     * Works the same way as the replace release, but for the auto-replacement maps.
     */
    private void releaseAutoReplaceDataStructures(HashMap<Double, List<CostCenterReport>> costCenterReportLinesAutoPerPrice, HashMap<Double, List<CostCenterInvoiceLine>> costCenterInvoiceLinesAutoPerPrice) {
        costCenterReportLinesAutoPerPrice.clear();
        costCenterInvoiceLinesAutoPerPrice.clear();
        costCenterReportLinesAutoPerPrice = null;
        costCenterInvoiceLinesAutoPerPrice = null;
    }

    /**
     * Adds one packing-note line into up to two groups: replacement and auto-replacement. Each
     * group updates three maps under the same price key, which keeps their key sets aligned for
     * the later lookups by price. The three process beans are fetched from the container on every
     * call.
     */
    public void updateReplaceAndAuto(ProductListPerCustomer plpc, PackingNote packingNote, PackingNoteLine pnLine, HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice, HashMap costCenterReportLinesAutoPerPrice, HashMap costCenterInvoiceLinesAutoPerPrice, double price, HashMap invoiceLineActivitiesReplacePerPrice, HashMap invoiceLineActivitiesAutoPerPrice) {
        CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
        CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
        InvoiceLineActivityProcess ilpr = Main.getBean(InvoiceLineActivityProcess.class);

        // Replacement quantities count only when type 7 is invoiced for this entry. The cost
        // center comes from the note's distribution point, and activities are keyed by the note's
        // process BU.
        if (plpc.shouldInvoice(7, 0) && pnLine.getReplacementQty() != 0) {
            ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price, false, 0);
            ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getReplacementQty(), price);
            ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesReplacePerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price);
        }
        // An explicit auto-replacement quantity on the line takes precedence. When it is non-zero,
        // the delivered-quantity rule below cannot apply, because that rule requires the quantity
        // to be 0.
        if (plpc.shouldInvoice(8, 0) && pnLine.getAutoReplacementQty() != 0) {
            ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price, false, 0);
            ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getAutoReplacementQty(), price);
            ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesAutoPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price);
        }
        //-- Auto replacement derived from a percentage of the delivered quantity
        if (shouldInvoiceAutoReplacementForDeliveredQty(plpc, pnLine)) {
            // The percentage of the delivered amount is divided by 100, for example 10 percent of
            // 23 gives 2.3. roundUp turns this into a whole quantity, which the int cast keeps.
            int autoReplaceAmountBasedOnDeliveredQty = (int) ABSNumberUtils.roundUp((plpc.getSrcPercentageDeliveredQty() * pnLine.getDeliveredAmount() / 100.0f));
            ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), autoReplaceAmountBasedOnDeliveredQty, price, false, 0);
            ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), autoReplaceAmountBasedOnDeliveredQty, price);
            ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesAutoPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), autoReplaceAmountBasedOnDeliveredQty, price);
        }
    }

    /**
     * True only for source method 5, with a positive percentage, a non-zero delivered amount, no
     * explicit auto quantity, and type 8 invoiced for the entry.
     */
    private boolean shouldInvoiceAutoReplacementForDeliveredQty(ProductListPerCustomer plpc, PackingNoteLine pnLine) {
        return plpc.shouldInvoice(8, 0) && pnLine.getAutoReplacementQty() == 0 && pnLine.getDeliveredAmount() != 0 && plpc.getSrcPercentageDeliveredQty() > 0 &&
                plpc.getSrcMethod() == 5;
    }

    /**
     * Creates one line for each price key. The report map drives the loop, and the invoice and
     * activity maps are read with the same key. Each section runs only if its line type is defined
     * on this generator and its report map has entries.
     */
    public void createReplaceAndAutoReplaceInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice, HashMap costCenterReportLinesAutoPerPrice, HashMap costCenterInvoiceLinesAutoPerPrice, HashMap invoiceLineActivitiesReplacePerPrice, HashMap invoiceLineActivitiesAutoPerPrice) throws ServerArchipelException {
        CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
        CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
        InvoiceLineActivityProcess ilpr = Main.getBean(InvoiceLineActivityProcess.class);

        //-- Replacement invoice lines are created, only if the corresponding invoice line type is already defined
        if (isInvoiceLineTypeDefined(7) && costCenterReportLinesReplacePerPrice != null && !costCenterReportLinesReplacePerPrice.isEmpty()) {
            for (Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesReplacePerPrice.keySet().iterator(); itCostCenterReportLinesPerPrice.hasNext(); ) {
                double price;
                ArrayList costCenterReportLinesReplace;
                ArrayList costCenterInvoiceLinesReplace;
                ArrayList invoiceLineActivitiesReplace;
                // Keys are boxed Doubles, so the lookups into the other two maps depend on exact
                // equality of the price values.
                Double dPrice = (Double) itCostCenterReportLinesPerPrice.next();
                price = dPrice.doubleValue();
                costCenterReportLinesReplace = (ArrayList) costCenterReportLinesReplacePerPrice.get(dPrice);
                costCenterInvoiceLinesReplace = (ArrayList) costCenterInvoiceLinesReplacePerPrice.get(dPrice);
                invoiceLineActivitiesReplace = (ArrayList) invoiceLineActivitiesReplacePerPrice.get(dPrice);

                //-- Process packing note lines (i.e. aggregation, rounding)
                double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesReplace, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);

                //-- Get the result of the approximation process of the cost center invoice
                double notRoundedAmount = 0;
                // For a price of -999, no amount is computed and the unrounded amount stays 0.
                if (price != -999) {
                    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesReplace, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.00D);
                }

                ilpr.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesReplace, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.00D);

                //-- Create a replacement invoice lineProduct
                InvoiceLineProduct invLine = createProductInvoiceLine(
                        invoiceEntities.getInvoiceLineTypes().get(7),
                        invoiceHeader,
                        plpc.getProduct(),
                        plpc.getSizeDefinition(),
                        plpc.getFinishingMethod(),
                        plpc.getCustomCode(),
                        plpc.getCustomDescription(),
                        plpc.getBillingMethod(),
                        plpc.getSoilCountMethod(),
                        price,
                        0,
                        billQuantity,
                        (int) billQuantity,
                        0,
                        notRoundedAmount,
                        plpc.getProcessBU_ID(),
                        0,
                        "",
                        plpc,
                        0,
                        0);

                // Replacement lines from delivery notes always get rent (type 1) as their parent,
                // with no check for a wash line as on the direct path.
                invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
                // The line takes the lists themselves, which is why clearing the maps afterwards
                // leaves its data in place.
                invLine.setAllCostCenterReportLines(costCenterReportLinesReplace);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesReplace);

                //-- Insert the invoice line activities per process BU encountered for this lineProduct.
                boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesReplace);
                // Per-BU activity records are attached only when hasMoreBU reports more than one
                // BU. Otherwise the line keeps only the entry's process BU passed at creation.
                if (hasMoreBU) {
                    ilpr.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesReplace, invLine);
                }
            }
        }

        // The auto section differs from the replace section. It passes the finishing method's
        // price factor to all three processing calls and adds an extra true flag to the report
        // call. Its activity pass uses the currency decimals without the extra two places.
        if (isInvoiceLineTypeDefined(8) && costCenterReportLinesAutoPerPrice != null && !costCenterReportLinesAutoPerPrice.isEmpty()) {
            for (Iterator itCostCenterReportLinesAutoPerPrice = costCenterReportLinesAutoPerPrice.keySet().iterator(); itCostCenterReportLinesAutoPerPrice.hasNext(); ) {
                double price;
                ArrayList costCenterReportLinesAuto;
                ArrayList costCenterInvoiceLinesAuto;
                ArrayList invoiceLineActivitiesAuto;
                Double dPrice = (Double) itCostCenterReportLinesAutoPerPrice.next();
                price = dPrice.doubleValue();
                costCenterReportLinesAuto = (ArrayList) costCenterReportLinesAutoPerPrice.get(dPrice);
                costCenterInvoiceLinesAuto = (ArrayList) costCenterInvoiceLinesAutoPerPrice.get(dPrice);
                invoiceLineActivitiesAuto = (ArrayList) invoiceLineActivitiesAutoPerPrice.get(dPrice);

                //-- Process packing note lines (i.e. aggregation, rounding)
                double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesAuto, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), 1.00D);

                //-- Get the result of the approximation process of the cost center invoice
                double notRoundedAmount = 0;
                if (price != -999) {
                    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesAuto, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1.00D);
                }
                ilpr.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesAuto, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor(), 1.00D);

                //-- Create an auto-replacement invoice lineProduct
                InvoiceLineProduct invLine = createProductInvoiceLine(
                        invoiceHeader,
                        plpc.getProduct(),
                        plpc.getSizeDefinition(),
                        plpc.getFinishingMethod(),
                        plpc.getCustomCode(),
                        plpc.getCustomDescription(),
                        plpc.getBillingMethod(),
                        plpc.getSoilCountMethod(),
                        price,
                        0,
                        billQuantity,
                        (plpc.isDeliverReplaceQty() ? (int) billQuantity : 0),
                        0,
                        notRoundedAmount,
                        plpc.getProcessBU_ID(),
                        0,
                        "",
                        plpc,
                        0,
                        0);

                // The parent is set to rent here as well, independent of whether a rent line
                // exists on the header.
                invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
                invLine.setAllCostCenterReportLines(costCenterReportLinesAuto);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAuto);

                //-- Insert the invoice line activities per process BU encountered for this lineProduct.
                boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesAuto);
                // Follows the same rule as the replacement section: activities per process BU are
                // created only when more than one BU contributed to this price bucket.
                if (hasMoreBU) {
                    ilpr.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesAuto, invLine);
                }
            }
        }
    }
}
