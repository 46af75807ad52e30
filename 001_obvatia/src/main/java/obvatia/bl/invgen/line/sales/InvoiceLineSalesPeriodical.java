/*
 * Builds sales invoice lines for one invoice header from the customer's garment sales history.
 * createSALESInvoiceLines prices each history line, either per capped week end or against the
 * header's end date, and fills in missing prices and amounts. It adds quantities and amounts per
 * cost center and per processing business unit into maps and lists that are reset whenever the
 * product or processing business unit changes. Each finished group goes to createSALESInvoiceLine,
 * which builds one invoice line per price key, or one per cost center when the customer splits
 * invoices by cost center. Groups are formed from consecutive lines only, so a product/business
 * unit pair that shows up again later starts a new group.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * InvoiceLineSalesPeriodical Class hat die aufgabe SalesInvoiceLines zu erzeugen
 * <p/>
 * Die Klasse extends die Klasse AbstractInvoiceLineGenerator
 *
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesPeriodical extends AbstractInvoiceLineGenerator {

    /**
     * Constructor for the InvoiceLineSalesPeriodical Class
     *
     */
    protected InvoiceLineSalesPeriodical() {
        // Registers the sales invoice line type with the base generator; the second argument is
        // passed as 0.
        super(InvoiceLine.SALES_INVOICE_LINE_TYPE, 0);
    }

    /**
     * Creates Sales-InvoiceLine(s)
     *
     * @param invoiceHeader
     * @throws ServerArchipelException
     */
    public void createSALESInvoiceLines(InvoiceHeader invoiceHeader)
            throws ServerArchipelException {
        if (!isInvoiceLineTypeDefined(InvoiceLine.SALES_INVOICE_LINE_TYPE))
            return;
        custInvGen.write_debugMessage(1
                , "Create SALES Lines");
        // Fetches this customer's sales history lines and returns when there are none. Later code
        // can therefore rely on at least one line, and so on a non-null product and business unit
        // at the final flush.
        ArrayList<GarmentSalesHistory> salesHistoryLines = (ArrayList<GarmentSalesHistory>) custInvGen.getInitialCollection(CustomerCollection.SALESHISTORYLINES);
        if (salesHistoryLines == null || salesHistoryLines.isEmpty()) return;
        // A setting value of 1 turns on internal business unit checks; together with the week
        // statistics module, it decides whether activities per processing business unit are
        // collected.
        boolean checkInternalBusinessUnit = settingsAndModules.getSettingInternalBusinessUnit() == 1;
        int invoicePriceDeterminationMethod = settingsAndModules.getInvoicePriceDeterminationMethod();
        boolean hasWeekStatistics = settingsAndModules.hasModule(ABSModules.WEEKSTATISTICS);
        InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
        // The billing method 4 price lists active for the header are the default for every week,
        // and the only lists used when per-week pricing is off.
        ArrayList salesPriceLists = utility.getAllActivePriceLists(invoiceHeader, 4);
        custInvGen.write_debugMessage(2
                , "Number of Sales Price Lists active at " + invoiceHeader.getEndDate() + " " + salesPriceLists.size());
        // Maps each capped week end to the price lists for that week. It is seeded with the header
        // end date so that key resolves even when no sale falls in the last week.
        Hashtable allActiveSALESPriceListsPerDate = new Hashtable();
        ArrayList distinctDates = new ArrayList();
        Date endOfWeek = invoiceHeader.getEndDate();
        allActiveSALESPriceListsPerDate.put(endOfWeek, salesPriceLists);
        // First pass: finds each distinct week end of the sales dates and fetches price lists once
        // per week. A sale whose week ends after the header end date is keyed by the header end
        // date instead.
        for (Iterator itS = salesHistoryLines.iterator(); itS.hasNext(); ) {
            GarmentSalesHistory gsh = (GarmentSalesHistory) itS.next();
            Date auxiliarDate = new Date(gsh.getSalesdate().getTime());
            auxiliarDate = ABSDateUtils.getDateLastDayOfWeek(auxiliarDate);
            endOfWeek = ABSDateUtils.compareSQLDates(invoiceHeader.getEndDate(), auxiliarDate) < 0 ? invoiceHeader.getEndDate() : auxiliarDate;
            if (!distinctDates.contains(endOfWeek)) {
                distinctDates.add(endOfWeek);
                //Only fetch the price list if we access by other date
                ArrayList activePriceLists = salesPriceLists;
                //only in week always get the latest priceList
                if (invoicePriceDeterminationMethod != 0
                        && invoiceHeader.getInvoiceFrequency().getID() != 115L)
                    activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, endOfWeek, true);

                // The seeded header end date entry is overwritten the first time that date appears
                // as a sales week, so it may end up holding per-date lists.
                allActiveSALESPriceListsPerDate.put(endOfWeek, activePriceLists);
            }
        }
        // State carried through the second pass: the current product/business unit group, the last
        // size and week priced, and the group's accumulators.
        Product product = null;
        SizeDefinition sizeDef = null;
        BusinessUnit processBU = null;
        Date endWeekOfSalesDate = null;
        long invoiceLineSubType = 0L;
        boolean oneGSHFoundWithoutAPrice = false;
        HashMap costCenterReportLinesPerPrice = new HashMap();
        HashMap costCenterInvoiceLinesPerPrice = new HashMap();
        ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
        String remark = ""; // collects the product/size pairs without a price
        // -999.0 is the sentinel for "no price" in this class, both in local prices and in the
        // sales history fields.
        double price = -999.0;
        // Starts as the last week end computed in the first pass and then tracks the week last
        // priced.
        Date previousDate = endOfWeek;

        // Second pass: a change of product or processing business unit from the previous line
        // flushes the previous group into invoice lines.
        for (Iterator it = salesHistoryLines.iterator(); it.hasNext(); ) {
            GarmentSalesHistory gsh = (GarmentSalesHistory) it.next();
            custInvGen.getInvoiceEntities().getProductFromList(gsh.getProduct());
            // Week end of this sale, capped at the header end date by the same rule as the first
            // pass.
            Date salesWeekEnd = ABSDateUtils.getDateLastDayOfWeek(new Date(gsh.getSalesdate().getTime()));
            salesWeekEnd = ABSDateUtils.compareSQLDates(invoiceHeader.getEndDate(), salesWeekEnd) < 0 ? invoiceHeader.getEndDate() : salesWeekEnd;
            // A new lookup is needed for the first line, on any change of product or size, or,
            // when per-week pricing is on (method not 0 and frequency ID not 115), when the capped
            // week end differs from the week last priced. Otherwise the previous price is reused.
            boolean determineNewPrice = (product == null
                    || sizeDef == null
                    || endWeekOfSalesDate == null
                    || !product.equals(gsh.getProduct())
                    || !sizeDef.equals(gsh.getSizeDefinition()) //one GARMENTSALESHISTORY with other size, needs to determine new price also we are in the same week
                    || invoicePriceDeterminationMethod != 0 &&
                    invoiceHeader.getInvoiceFrequency().getID() != 115L
                    && ABSDateUtils.compareSQLDates(salesWeekEnd, previousDate) != 0);
            // Size is stored before the group check so the next line compares its size against
            // this one.
            sizeDef = gsh.getSizeDefinition();
            endWeekOfSalesDate = endOfWeek;
            // The first line opens the first group without flushing anything.
            if (product == null || processBU == null) {
                product = gsh.getProduct();
                processBU = gsh.getProcessBusinessUnit();
                custInvGen.write_debugMessage(2
                        , "PROCESS " + gsh.getProduct().getCode() + " ON BusinessUnit_ID= " + processBU.getID());
            } else if (product.getID() != gsh.getProduct().getID() || processBU.getID() != gsh.getProcessBusinessUnit().getID()) {
                // create the InvoiceLine Prduct/BU
                createSALESInvoiceLine(invoiceHeader, product, costCenterReportLinesPerPrice
                        , costCenterInvoiceLinesPerPrice, remark, invoiceLineSubType, oneGSHFoundWithoutAPrice
                        , processBU.getID(), invoiceLineActivitiesPerProcBU);
                // Resets the unpriced-item remark so it describes only the new group.
                remark = "";
                //fill with first article per BU
                product = gsh.getProduct();
                processBU = gsh.getProcessBusinessUnit();
                //fill the costCenterReports with blank
                costCenterReportLinesPerPrice = new HashMap();
                costCenterInvoiceLinesPerPrice = new HashMap();
                invoiceLineActivitiesPerProcBU = new ArrayList();
                custInvGen.write_debugMessage(2
                        , "PROCESS " + gsh.getProduct().getCode() + " ON BusinessUnit_ID= " + processBU.getID());
                // The missing-price flag belongs to each group, so one unpriced line affects only
                // its own group's invoice lines.
                oneGSHFoundWithoutAPrice = false;
            }
            if (determineNewPrice) {
                // Defaults to the header-level lists, priced at the header end date; per-week
                // pricing switches to the lists stored for the sale's capped week end.
                ArrayList activePriceLists = salesPriceLists;
                Date endOfWeekToGetPrice = invoiceHeader.getEndDate();
                //Only fetch the price list if we access by other date
                if (invoicePriceDeterminationMethod != 0
                        && invoiceHeader.getInvoiceFrequency().getID() != 115L) {
                    Date auxiliarDate = ABSDateUtils.getDateLastDayOfWeek(new Date(gsh.getSalesdate().getTime()));
                    endOfWeekToGetPrice = ABSDateUtils.compareSQLDates(invoiceHeader.getEndDate(), auxiliarDate) < 0 ? invoiceHeader.getEndDate() : auxiliarDate;
                    endWeekOfSalesDate = endOfWeekToGetPrice;
                    // The key is computed exactly as in the first pass, so it matches an entry put
                    // there.
                    activePriceLists = (ArrayList) allActiveSALESPriceListsPerDate.get(endOfWeekToGetPrice);
                }
                GenericPrice gPrice = null;
                if (activePriceLists != null) {
                    // Lookup key for billing method 4: this customer, product and size.
                    ProductListPerCustomer plpc = new ProductListPerCustomer();
                    plpc.setBillingMethod(4);
                    plpc.setCustomerID(invoiceHeader.getCustomer().getID());
                    plpc.setProduct(gsh.getProduct());
                    plpc.setSizeDefinition(gsh.getSizeDefinition());
                    gPrice = pdPrices.findPriceForPriceLists(4
                            , activePriceLists, plpc, endOfWeekToGetPrice, false);
                }
                // when no price found put NULL on price -> remark
                price = gPrice != null ? gPrice.getPrice() : -999.0;
                // Marks the group so that its invoice lines get the -999.0 price sentinel.
                if (price == -999.0) oneGSHFoundWithoutAPrice = true;
                // Remembers the week just priced for the next line's comparison.
                previousDate = endOfWeekToGetPrice;
            }

            // Only lines without their own sales price take the looked-up one. The amount is price
            // times quantity less the discount percent, rounded to the currency's invoice
            // decimals. Example: price 2.50, quantity 10 and discount 20 give 2.50*10*80/100 =
            // 20.00. An unset discount counts as 0, and a missing price gives amount 0.
            if (gsh.getSalesPrice() == -999.0 ) {
                gsh.setSalesPrice(price);
                double discount = gsh.getDiscountPercentage() == -999.0 ? 0 : gsh.getDiscountPercentage();
                gsh.setAmount(price == -999.0 ? 0 : ABSNumberUtils.round(gsh.getSalesPrice() * gsh.getQuantity() * (100 - discount) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
            custInvGen.write_debugMessage(3
                    , "SizeDefID=" + gsh.getSizeDefinition().getID() + ", QTY=" + gsh.getQuantity()
                            + ", PRICE=" + (price == -999.0 ? "NULL" : "" + price)
            );
            // Only lines with status 0 are added to the accumulators and billed; lines with other
            // statuses are still priced above.
            if (gsh.getStatus() == 0) {
                // Appends ",(productCode,sizeCode)"; the leading comma is removed when the remark
                // is put on a line.
                if (price == -999.0) {
                    custInvGen.getInvoiceEntities().getSizeDefinitionFromList(gsh.getSizeDefinition());
                    remark += ",(" + gsh.getProduct().getCode() + "," + gsh.getSizeDefinition().getCode() + ")";
                }
                // fill and return the CostCenterReportLines
                ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, gsh.getDistributionPoint().getCostCenter()
                        , ABSDateUtils.getYearNumberOfWeek(gsh.getSalesdate()), ABSDateUtils.getWeekNumber(gsh.getSalesdate()), gsh.getQuantity(), gsh.getAmount(), 0.0);
                // fill charging CostCenterInvoiceLines
                ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, gsh.getDistributionPoint().getCostCenter(), gsh.getQuantity(), gsh.getAmount(), 0.0);
                // fill InvoiceLineActivities per BE/ProcessBE-BE
                if (checkInternalBusinessUnit || hasWeekStatistics) {
                    // Activities are collected only when internal business unit checks or week
                    // statistics need them. Otherwise the list stays empty and no activities are
                    // attached.
                    ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU
                            , gsh.getProcessBusinessUnit(), gsh.getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(gsh.getSalesdate())
                            , ABSDateUtils.getWeekNumber(gsh.getSalesdate()), gsh.getQuantity(), gsh.getAmount());
                }

            }
        }
        // create the last InvoiceLine
        createSALESInvoiceLine(invoiceHeader, product, costCenterReportLinesPerPrice
                , costCenterInvoiceLinesPerPrice, remark, invoiceLineSubType, oneGSHFoundWithoutAPrice
                , processBU.getID(), invoiceLineActivitiesPerProcBU);
        // I need to free objects here
        salesPriceLists = null;
        // Releases the lookup structures after the last group has been flushed above.
        allActiveSALESPriceListsPerDate.clear();
        allActiveSALESPriceListsPerDate = null;
        distinctDates = null;
        costCenterReportLinesPerPrice.clear();
        costCenterReportLinesPerPrice = null;
        costCenterInvoiceLinesPerPrice.clear();
        costCenterInvoiceLinesPerPrice = null;
        invoiceLineActivitiesPerProcBU.clear();
        invoiceLineActivitiesPerProcBU = null;

        // Passes the history lines, now carrying their filled prices and amounts, to the processed
        // entities.
        custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setSalesHistoryLines(salesHistoryLines);
    }

    /**
     * Create the InvoiceLine(s) for one product and processing business unit
     *
     */
    private void createSALESInvoiceLine(InvoiceHeader invoiceHeader, Product product, HashMap costCenterReportLinesPerPrice
            , HashMap costCenterInvoiceLinesPerPrice, String remark, long invoiceLineSubType, boolean oneGSHFoundWithoutAPrice
            , long processBU_ID, ArrayList invoiceLineActivitiesPerProcBU)
            throws ServerArchipelException {
        // Cost centers already billed for the current price key; it is cleared per key, so each
        // cost center gets at most one line per key.
        ArrayList processedCostCenter = new ArrayList();
        // Prepares the product description in the customer's language and its product group
        // description for the lines built below.
        custInvGen.getInvoiceEntities().updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
        custInvGen.getInvoiceEntities().fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup());
        ArrayList distributionPoints = null;
        // Split mode 2 bills per cost center, and the distribution points supply the cost centers
        // to walk through.
        if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
            distributionPoints = custInvGen.getInitialCollection(CustomerCollection.DISTRIBUTIONPOINT);
        }
        // I store the CostCenterReport and CostCenterInvoiceLines per price (key=price)
        for (Iterator it = costCenterReportLinesPerPrice.keySet().iterator(); it.hasNext(); ) {
            // Keys are read as Double, and the same key selects the matching report lines and
            // invoice lines.
            Double dPrice = (Double) it.next();
            ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
            ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);
            // split invoice with costCenter
            if (invoiceHeader.getCustomer().getSplitInvoices() == 2
                    && distributionPoints != null
                    && distributionPoints.size() > 1) {
                // each cost center is billed once per price
                processedCostCenter.clear();
                // Cost centers come in distribution point order, and several points can share one
                // cost center.
                Iterator itCC = distributionPoints.iterator();
                long prevCostCenter_ID = -1L; // auxiliar to store the costCenter_ID to ignore equal distributionspoints and costCenters
                while (itCC.hasNext()) {
                    CostCenter costCenter = ((DistributionPoint) itCC.next()).getCostCenter();
                    // costCenter only one time processed
                    if (!processedCostCenter.contains(costCenter)) {
                        // Takes only this cost center's lines for the current key. A cost center
                        // with no lines gets no invoice line, but it is still marked as processed.
                        List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
                        List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
                        if (costCenterReportLinesSplit != null && !costCenterReportLinesSplit.isEmpty()) {
                            // The quantity to bill comes from processCostCenterReport on this cost
                            // center's lines; a result of zero creates no line.
                            double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0, 0, 0, false, 0, 1);
                            // Also skips a cost center whose ID equals that of the distribution
                            // point just before it.
                            if (billQuantity != 0.0 && prevCostCenter_ID != costCenter.getID()) {
                                double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLinesSplit);
                                // We create the InvoiceLine here
                                double price = 0.0;
                                // The line price is 0.0 unless the group had an unpriced sale, in
                                // which case it is the -999.0 sentinel; the value is carried by
                                // the amount.
                                if (oneGSHFoundWithoutAPrice ) price = -999.0;

                                // The bill quantity is passed both as a double and truncated to an
                                // int.
                                InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, product, null
                                        , null, null, null, 0, 0
                                        , price, 0.0, billQuantity, (int) billQuantity
                                        , 0L, amount, processBU_ID, 0
                                        , "", null, 0, 0.0);
                                // substring(1) drops the leading comma, so ",(A1,M),(A1,L)"
                                // follows the resource text as "(A1,M),(A1,L)".
                                if (!"".equals(remark))
                                    invLine.setRemark(res.getString(" invLine_Remark1") + remark.substring(1));
                                // The line amount is the rounded sum of this cost center's report
                                // amounts.
                                invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

                                //Set the reportLines to the invoiceLine here
                                invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
                                // set the CostCenterInvoiceLines here
                                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
                                invLine.setInvoiceLineSubType(invoiceLineSubType);
                                // The hasMoreBU result decides below whether activities of the
                                // invoicing business unit are dropped.
                                boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
                                if (invoiceLineActivitiesPerProcBU != null && invoiceLineActivitiesPerProcBU.size() >= 1) {
                                    //ProcessBusinesUntis
                                    InvoiceLineActivity ilA = null;
                                    double sumAmount = 0;
                                    // When only one processing business unit is involved,
                                    // activities of the invoicing business unit are removed from
                                    // the shared list; this removal also affects later lines built
                                    // from the same list.
                                    for (Iterator it3 = invoiceLineActivitiesPerProcBU.iterator(); it3.hasNext(); ) {
                                        ilA = (InvoiceLineActivity) it3.next();
                                        // Only for one BU filter out the invoiceLineActivities of the invoicing BU
                                        if (!hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null
                                                && ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()) {
                                            // Removing through the iterator keeps the iteration
                                            // valid.
                                            it3.remove();
                                            continue;
                                        }
                                        // Each kept activity is rounded to invoice decimals and
                                        // summed. After the loop, the last activity the loop
                                        // reached gets the difference between the line amount and
                                        // this sum. Example: a line of 10.00 with 3.33, 3.33 and
                                        // 3.33 sums to 9.99, so the last activity becomes 3.34.
                                        ilA.setAmount(ABSNumberUtils.round(ilA.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                        sumAmount += ilA.getAmount();

                                        ilA.setInvoiceLine(invLine);
                                    }
                                    // invoice rounding
                                    if (ilA != null)
                                        ilA.setAmount(ABSNumberUtils.round(ilA.getAmount() + (invLine.getAmount() - sumAmount), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                    // The same activity list object is attached to every line
                                    // built from this group.
                                    invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
                                }
                            } // billquantity <> 0
                        }
                        // Marked as processed even when it had no lines or a zero quantity, so
                        // later distribution points with this cost center are skipped.
                        processedCostCenter.add(costCenter);
                    }
                    // Updated for every distribution point, including those skipped as duplicates.
                    prevCostCenter_ID = costCenter.getID();
                }
            } else {
                // Without a cost center split, one line per price key covers all cost centers, and
                // the quantity is the plain total of the report lines.
                double billQuantity = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
                if (billQuantity != 0.0) {
                    double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);
                    // We create the InvoiceLine here
                    double price = 0.0;
                    if (oneGSHFoundWithoutAPrice ) price = -999.0;
                    ProductListPerCustomer plpc = null;
                    // The customer-specific code and description come from the product list entry
                    // with its first finishing method. Any exception counts as no entry, which
                    // leaves code, description and entry null.
                    try {
                        plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(invoiceHeader.getCustomer().getID()
                                , product.getID(), -1L);
                    } catch (Exception e) {
                        // not found
                        plpc = null;
                    }
                    // Built like the split branch, plus the customer's product list entry.
                    InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, product, null
                            , null, plpc != null ? plpc.getCustomCode() : null, plpc != null ? plpc.getCustomDescription() : null, 0, 0
                            , price, 0.0, billQuantity, (int) billQuantity
                            , 0L, amount, processBU_ID, 0
                            , "", plpc, 0, 0.0);
                    if (!"".equals(remark)) invLine.setRemark(res.getString(" invLine_Remark1") + remark.substring(1));
                    invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

                    //Set the reportLines to the invoiceLine here
                    invLine.setAllCostCenterReportLines(costCenterReportLines);
                    // set the CostCenterInvoiceLines here
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    invLine.setInvoiceLineSubType(invoiceLineSubType);
                    // Activities are handled as in the split branch, with the same filtering,
                    // rounding and remainder rule.
                    boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
                    if (invoiceLineActivitiesPerProcBU != null && invoiceLineActivitiesPerProcBU.size() >= 1) {
                        //ProcessBusinesUntis
                        InvoiceLineActivity ilA = null;
                        double sumAmount = 0;
                        for (Iterator it2 = invoiceLineActivitiesPerProcBU.iterator(); it2.hasNext(); ) {
                            ilA = (InvoiceLineActivity) it2.next();
                            // Only for one BU filter out the invoiceLineActivities of the invoicing BU
                            if (!hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null
                                    && ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()) {
                                it2.remove();
                                continue;
                            }
                            ilA.setAmount(ABSNumberUtils.round(ilA.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                            sumAmount += ilA.getAmount();

                            ilA.setInvoiceLine(invLine);
                        }
                        // invoice rounding
                        if (ilA != null)
                            ilA.setAmount(ABSNumberUtils.round(ilA.getAmount() + (invLine.getAmount() - sumAmount), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                        invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
                    }
                } // billquantity <> 0
            } // split invoice
            // Only the local references are dropped; the maps themselves are not changed here.
            costCenterReportLines = null;
            costCenterInvoiceLines = null;
        }
    }   // createSALESInvoiceLine


}
