/*
 * Builds periodic invoice lines for rented emblems. Each customer product-list entry is matched
 * against status-quo items in circulation that carry a rent emblem template, by product, size
 * definition and finishing method. Matched quantities are summed per emblem template into
 * cost-center report, cost-center invoice and per-process-business-unit lists. For frequency 115
 * or monthly-priced frequencies, only items from one status-quo week count. Each emblem template
 * then gets a price, converted to a monthly price for frequency 115, and becomes one product
 * invoice line linked to its three lists. The rent invoice-entities bean stays attached to the
 * customer parameters while this runs.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineEmblemRent extends AbstractInvoiceLineRentGenerator {

    /**
     * The same 19 passed here is the line type that doGeneratePeriodicalLines checks before doing
     * any work.
     */
    InvoiceLineEmblemRent() {
        super(19, 0);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        if (!custInvGen.isInvoiceLineTypeDefined(19)) {
            return;
        }

        boolean useSQItemFromPreviousWeek = invoiceEntities.isUseSQItemFromPreviousWeek();
        boolean hasBM2Excess = custInvGen.getSettingOrModule().hasModule(ABSModules.BM2EXCESS);
        // A fresh prototype bean is fetched on each call and shared through the customer
        // parameters, so other code reading the parameters sees it during generation; it is set
        // back to null at the end of the method.
        iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);
        InvoiceParametersForCustomerDTO param = custInvGen.getParam();
        param.setInvoiceLineRentInvoiceEntities(iLR_InvoiceEntities);

        // Unchecked cast: the collection is assumed to hold DTOSQItemsInCirculation; matched
        // entries are removed from this list in place.
        ArrayList< DTOSQItemsInCirculation> sqItemLines = (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMSFOREMBLEM);
        custInvGen.write_debugMessage(1, "Create EMBLEMRENT Invoice Lines");
        custInvGen.write_debugMessage(3, "SQItemInCirculation: " + sqItemLines.size() + " lines found, start date: " + invoiceHeader.getStartDate() + " to date "
                + invoiceHeader.getEndDate() + (useSQItemFromPreviousWeek ? " useSQItemFromPreviousWeek" : ""));

        // Emblem rent lines are built only when at least one of these other line types is also
        // defined for the invoice; otherwise the method skips straight to clearing the parameters.
        if  ( this.isInvoiceLineTypeDefined(1) || this.isInvoiceLineTypeDefined(InvoiceLine.WASH_INVOICE_LINE_TYPE)
                ||  this.isInvoiceLineTypeDefined(InvoiceLine.SALES_INVOICE_LINE_TYPE) || this.isInvoiceLineTypeDefined(26)
                ||  this.isInvoiceLineTypeDefined(28)) {
            ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
            custInvGen.write_debugMessage(1, "Number of PLPC lines=" + plpcLines.size());

            // Nothing can match when either side is empty, so the method returns at once, before
            // the parameters are cleared.
            if (plpcLines.isEmpty() || sqItemLines.isEmpty()) {
                return;
            }

            // All three tables are keyed by emblem template and always get a key together, so a
            // key read from ccrQuantities is present in the other two.
            Hashtable<EmblemTemplate, ArrayList> ccrQuantities = new Hashtable<EmblemTemplate, ArrayList>();
            Hashtable<EmblemTemplate, ArrayList> cciQuantities = new Hashtable<EmblemTemplate, ArrayList>();
            Hashtable<EmblemTemplate, ArrayList> ilaPerProcessBU = new Hashtable<EmblemTemplate, ArrayList>();
            Iterator<ProductListPerCustomer> it = plpcLines.iterator();
            ProductListPerCustomer plpc;
            // The -1 start means no process business unit has been taken yet; the first counted
            // item sets it, and that one value is used for every line created below.
            long processBU_ID = -1;
            while (it.hasNext()) {
                plpc = it.next();
                Iterator<DTOSQItemsInCirculation> itLines = sqItemLines.iterator();
                while (itLines.hasNext()) {
                    DTOSQItemsInCirculation sqItemInCirculation = itLines.next();
                    // A product-list size definition with code "*" matches any size. Items with no
                    // emblem template, or with one that is not a rent emblem, are skipped and stay
                    // in the list.
                    if (sqItemInCirculation.getEmblemTemplate() != null && sqItemInCirculation.getEmblemTemplate().isRentEmblem()
                            && plpc.getProduct().getID() == sqItemInCirculation.getProductID()
                            && (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || "*".equals(plpc.getSizeDefinition().getCode()))
                            && plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) {
                        boolean considerThisRecord = true;
                        // For these frequencies only items from the status-quo year and week of
                        // the last week end before the invoice end date are counted. Other
                        // frequencies count every matching item.
                        if (invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
                            Date lastDateFromWeekBeforeEndDate = ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
                            int maxYear = ABSDateUtils.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
                            int maxWeek = ABSDateUtils.getWeekNumber(lastDateFromWeekBeforeEndDate);
                            considerThisRecord = (maxYear == sqItemInCirculation.getStatusQuoHeader().getYear() &&
                                    maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek());
                            if (considerThisRecord) {
                                custInvGen.write_debugMessage(3, "Product=" + plpc.getProduct().getCode() + ", SizeDef=" + plpc.getSizeDefinition().getCode()
                                        + ", FinMeth=" + plpc.getFinishingMethod().getCode() + ", EmblemTemplate=" + sqItemInCirculation.getEmblemTemplate().getCode()
                                        + ", MaxSQYear=" + maxYear + ", MaxSQWeek=" + maxWeek);
                            }
                        }

                        if (considerThisRecord) {
                            // TODO non dovrebbe essere invoiceHeader.getProcessBusinessUnit().getID() ???
                            if (processBU_ID == -1 || processBU_ID == 0) {
                                processBU_ID = sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID();
                            }

                            // Example: qtyRentEmblem 10 and beyondLifeTimeCirc 2 give 12 when the
                            // product-list entry has a positive percentage after depreciation, and
                            // 10 when it does not.
                            long qtyToAdd = sqItemInCirculation.getQtyRentEmblem();

                            if (plpc.getPercentageAfterDepreciation() > 0) {
                                qtyToAdd += sqItemInCirculation.getBeyondLifeTimeCirc();
                            }

                            // Update costcenterreport
                            ArrayList costCenterReportLines = ccrQuantities.get(sqItemInCirculation.getEmblemTemplate());
                            if (costCenterReportLines == null) {
                                costCenterReportLines = new ArrayList<>();
                                ccrQuantities.put(sqItemInCirculation.getEmblemTemplate(), costCenterReportLines);
                            }
                            // Each cost center and status-quo year/week gets its quantity inserted
                            // or added to the emblem template's report list.
                            ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, new CostCenter(sqItemInCirculation.getCostCenterID()),
                                    sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), qtyToAdd);
                            // Update costcenterinvoice

                            ArrayList costCenterInvoiceLines = cciQuantities.get(sqItemInCirculation.getEmblemTemplate());
                            if (costCenterInvoiceLines == null) {
                                costCenterInvoiceLines = new ArrayList<>();
                                cciQuantities.put(sqItemInCirculation.getEmblemTemplate(), costCenterInvoiceLines);
                            }
                            // The invoice list is grouped by cost center only, with no year or
                            // week.
                            ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, new CostCenter(sqItemInCirculation.getCostCenterID()), qtyToAdd);

                            // Update ilaperproc
                            ArrayList invoicelineActivitiesPerProcBU = ilaPerProcessBU
                                    .get(sqItemInCirculation.getEmblemTemplate());
                            if (invoicelineActivitiesPerProcBU == null) {
                                invoicelineActivitiesPerProcBU = new ArrayList<>();
                                ilaPerProcessBU.put(sqItemInCirculation.getEmblemTemplate(), invoicelineActivitiesPerProcBU);
                            }
                            // Quantities are grouped by the item's own process business unit and
                            // year/week, so one emblem template can span several units.
                            ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU,
                                    new BusinessUnit(sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID()),
                                    null, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(),
                                    qtyToAdd, 0);
                        }

                        // matched items are kept only for monthly invoices priced monthly
                        if ((invoiceHeader.getInvoiceFrequency().getID() != 115L)
                                || !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
                            // Iterator.remove drops the matched item, so the next product-list
                            // entry can no longer match it and it cannot be counted twice.
                            itLines.remove();
                        }
                    }
                }
                // The reduced list is passed back to the customer generator after each
                // product-list entry.
                custInvGen.reduceDataToProcess(CustomerCollection.SQITEMSFOREMBLEM, sqItemLines);
            }

            Enumeration<EmblemTemplate> enumIter = ccrQuantities.keys();
            while (enumIter.hasMoreElements()) {
                EmblemTemplate et = enumIter.nextElement();
                ArrayList costCenterReportLines = ccrQuantities.get(et);
                ArrayList costCenterInvoiceLines = cciQuantities.get(et);
                ArrayList invoicelineActivitiesPerProcBU = ilaPerProcessBU.get(et);
                GenericPrice currentPrice = pdPrices.findPrice(8, et, invoiceHeader.getEndDate(), false);
                // -999 marks a missing price; it still flows into the report quantity and the
                // line's price, but no amount is computed for it.
                double price = currentPrice == null ? -999 : currentPrice.getPrice();
                double coeff = 1;
                if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {

                    // Only frequency 115 is converted, with 4.33 as the weeks-per-month factor.
                    // The helpers below get coeff 4.33 when the coefficient setting is 1, and 1
                    // otherwise.
                    price = transformInMonthlyPrice(price, invoiceHeader, 4.33, hasBM2Excess,
                            settingsAndModules.getCoefficientCalculationSS());
                    coeff = (settingsAndModules.getCoefficientCalculationSS() == 1) ? 4.33 : 1;
                }
                // Precision is the currency's invoice decimals plus two; for example, 2 decimals
                // gives 4.
                double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true,
                        1, coeff);
                custInvGen.write_debugMessage(4, "Emblem Template=" + et.getCode() + ", Qty=" + quantity + ", Price"
                        + (invoiceHeader.getInvoiceFrequency().getID() == 115L ? "/month=" : "=") + price);

                double notRoundedAmount = 0;
                // With no price the amount stays 0, and the cost-center invoice list is not
                // processed.
                if (price != -999) {
                    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
                            1, coeff);
                }

                // The per-unit activities are processed only when the emblem template spans more
                // than one process business unit.
                if (invoicelineActivitiesPerProcBU.size() > 1) {
                    ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
                            1, coeff);
                }

                InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, null, null, null, et.getCode(), et.getDescription(), 0, 0, price, 0,
                        quantity, 0, 0L, notRoundedAmount, processBU_ID, 0, "", null, 0, 0);
                // The created line is linked to the three lists that produced its quantity and
                // amount.
                setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, invLine);
            }
        }

        param.setInvoiceLineRentInvoiceEntities(null);
    }

    /**
     * @return the className
     */
    @Override
    protected String getClassName() {
        return null;
    }
}
