/*
 * Records a customer as lost and, if asked, bills the garments still out with that customer and
 * writes them off. recordLostCustomer_calcResValAndCreateInvoice reads its inputs from a
 * SelectionCriteria and picks a residual value scheme and a revenue percentage from plant
 * settings. It then either recomputes the lost-customer data through step1_recordLostCustomer or
 * keeps the data an earlier run stored on the customer. When the action value is 2,
 * step2_GenerateTestInvoice builds an invoice, and the method returns that header with the name of
 * the log file it wrote. recordLostCust_FinalizeInvAndRagGarments is meant to be called next with
 * those two fields plus a reason code and a rag reason: it finalizes the invoice, writes to the
 * same log and, through ragGarments, rags each garment that has a residual value row.
 */
package obvatia.bl.customer;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFinalization;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.InvoiceManualMaintenance;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ReturnToStockUIPO;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDResidualValueLostCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.sql.Date;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype-scoped Spring service, so each bean lookup gets its own instance and its own cached
 * specialSize. The session, res, the other pd* loaders and the showMessage helpers used throughout
 * come from the superclass chain.
 */
@Service
@Scope("prototype")
public class RecordLostCustomerProcedures extends AbstractTransferProcedures {

    /**
     * Data access for three things: the per-garment residual value rows (written in step1, read
     * back for the invoice and for ragging), loading the chosen residual value scheme, and the
     * circulating inventory lines read in step1.
     */
    protected IPDResidualValueLostCustomer pdResidualValueLostCustomer;
    protected IPDResidualValueScheme pdResidualValueScheme;
    protected IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

    /**
     * Size used when a garment has none of its own and for every SQItemInCirculation line. It is
     * looked up once from pdSizeDefinition.getSizeStarID() on first use in step1 and then kept for
     * the life of this instance.
     */
    protected SizeDefinition specialSize;
    protected IPDUniqueItemNonPool pdUniqueItemNonPool;
    protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    protected IPDFinishingMethod pdFinishingMethod;
    /**
     * Formatter for the default locale. It is used only for the amount column of the wash section;
     * every other amount is printed through plain string concatenation.
     */
    protected NumberFormat nFormat = NumberFormat.getInstance();


    /**
     * Runs after construction and binds res to the RecordLostCustomer_Res bundle, which supplies
     * every message key used below.
     */
    @PostConstruct
    public void initialize() {
        initialize(ABSResourceBundle.getBundle("RecordLostCustomer_Res"), "RecordLostCustomer");
    }

    /**
     * First pass. It returns criteria holding logFileName and generatedInvoiceHeader, where the
     * header is null unless action is 2. It returns null when the residual value scheme cannot be
     * resolved, or when action 2 lacks its plant invoice line types. Exceptions are reported to
     * the progress listener, logged and rethrown. The finally block closes the log and ends the
     * process on every path, including the early null returns.
     */
    public SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject pl, SelectionCriteria sc) throws Exception {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        FileWriter logProcessing = null;
        SelectionCriteria scToReturn = new SelectionCriteria();
        try {
            proxyPL.startProcess();

            // Each input is cast straight from its condition value, so the caller must supply
            // exactly these types. weeksLeft arrives as an Integer and is widened to long.
            Customer customer = (Customer) sc.getConditionForField("customer").value;
            int action = ((Integer) sc.getConditionForField("action").value).intValue();
            Date contractEndDate = (Date) sc.getConditionForField("contractEndDate").value;
            Date lostDate = (Date) sc.getConditionForField("lostDate").value;
            long weeksLeft = ((Integer) sc.getConditionForField("weeksLeft").value).intValue();
            // Ten units match the increments on every full path. There are two before the action
            // branch. Then comes either one plus the five inside step1 (or five padding calls when
            // step1 is skipped), or six padding calls for other actions. Two more follow at the
            // end.
            proxyPL.setNoOfUnitsBar(10);
            ContractsPerCustomer contractspercust = (ContractsPerCustomer) sc.getConditionForField("contractspercust").value;
            int selectedAnswer = ((Integer) sc.getConditionForField("selectedAnswer").value).intValue();

            pdCustomer.load(customer);
            pdCustomer.loadCustomerInfoForInvoice(customer);
            // The customer is loaded and passed to lockAndGetUpdateInfo before any residual value
            // row is deleted or recomputed. updateCustomerForRecordLost in step1 later writes this
            // same object back.
            pdCustomer.lockAndGetUpdateInfo(customer);

            proxyPL.incrementBar();

            // The log is named after the customer number. Its file name is returned to the caller
            // so the finalize call can reopen the same file.
            File file = createLogFile("RecordLostCustomer_" + customer.getNumber());
            logProcessing = new FileEncodingWriter(file);

            // The header lines record when, by whom and for which customer the run was made. They
            // log the lost date and weeks left as passed in, before any override from an earlier
            // recorded lost date.
            showMessage(proxyPL, logProcessing, res.getString("msgProcDateTime") + ": " + DateTimeFormatter.ofPattern("dd-MM-yyyy' 'HH':'mm':'ss").format(LocalDateTime.now()));
            showMessage(proxyPL, logProcessing, res.getString("msgUser") + ": " + session.getSysUserProfile().getName());
            showMessage(proxyPL, logProcessing, res.getString("lblCustomer_Text") + ": " + customer.getNumber() + " " + customer.getName());
            showMessage(proxyPL, logProcessing, res.getString("msgEndContractEndDate") + ": " + contractEndDate);
            showMessage(proxyPL, logProcessing, res.getString("dfLostDate") + ": " + lostDate + " " + res.getString("msgWeeksLeft") + " :" + weeksLeft);


            // Compared against the contract activation date below. Only activation dates strictly
            // earlier than this select the BEFORE settings, so a contract activated on this very
            // day uses the AFTER settings.
            Date firstOfJune2003 = ABSDateUtils.getDateFromYearMonthDay(2003, Calendar.JUNE, 2);
            String residualValueCode = "";
            double revenuePerc = 0;
            // These keep their defaults only until the lookups below succeed. Any failure while
            // reading the settings or resolving the code returns null before they are used.
            long residualValueSchemeID = -1;
            try {
                // contracts activated before the cut-off date use the "before" settings
                if (ABSDateUtils.compareSQLDates(contractspercust.getDateActive(), firstOfJune2003) < 0) {
                    residualValueCode = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "RESVALUEBEFORE");
                    revenuePerc = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "LOSTREVENUEPERCBEFORE");
                }
                else {
                    residualValueCode = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "RESVALUEAFTER");
                    revenuePerc = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "LOSTREVENUEPERCAFTER");
                }
                // Turns the configured scheme code into the RESIDUALVALUESCHEME_ID that step1 uses
                // to load the scheme.
                residualValueSchemeID = HelperService.getIDByCode("RESIDUALVALUESCHEME", "CODE", "RESIDUALVALUESCHEME_ID", residualValueCode);
            } catch (Exception e) {
                // Any failure here ends the run with null after logging which scheme code could
                // not be used. The finally block still closes the log and ends the progress
                // process.
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNotDefRvs") + " " + residualValueCode + " " + res.getString("msgForLostCust"));
                ExceptionHandlerServer.handle(e);
                return null;
            }

            // if plant invoice line types lost revenues 24 and 25 are not defined, the action is forbidden
            if (action == 2) {
                SelectionCriteria scILT = new SelectionCriteria();
                scILT.addCondition("plant", SelectionCriteria.EQUAL, Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()), 9);
                ArrayList plantInvoiceLineTypes = pdPlantInvoiceLineType.getCollection(scILT);
                // Both 24 and 25 must be among the plant's invoice line types, because step2
                // creates lines of exactly those two types. The check compares against instances
                // built only from those IDs, so it depends on how PlantInvoiceLineType defines
                // equality.
                if (plantInvoiceLineTypes == null || plantInvoiceLineTypes.isEmpty() || !(plantInvoiceLineTypes.contains(new PlantInvoiceLineType(24L)) && plantInvoiceLineTypes.contains(new PlantInvoiceLineType(25L)))) {
                    showErrorMessage(proxyPL, logProcessing, res.getString("msgWrongILT"));
                    return null;
                }
            }

            String msgStr = "";
            // Only 1 and 2 have their own labels. Any other value is logged as a reprint and skips
            // both recording and invoicing.
            if (action == 1)
                msgStr = res.getString("rbGenerateIndicationReport");
            else if (action == 2)
                msgStr = res.getString("rbGenerateInvAndRagGarments");
            else msgStr = res.getString("rbReprintReport");

            showMessage(proxyPL, logProcessing, res.getString("lblAction") + ": " + msgStr);

            proxyPL.incrementBar();

            if (action == 1 || action == 2) {

                // customer already recorded lost: either keep the previous lost date
                // or remove the earlier residual values and record again
                boolean skipStep1 = false;
                // When the customer was never recorded lost, selectedAnswer is ignored and step1
                // always runs.
                if (customer.getLostDate() != null) {
                    if (selectedAnswer == 2) {
                        // previous lostdate
                        lostDate = customer.getLostDate();
                        // With step1 skipped, step2 reads the residual value rows, lost revenue
                        // amount and weeks that the earlier run stored.
                        weeksLeft = customer.getContractWeeksLeft();
                        skipStep1 = true;
                    }
                    else {
                        // delete existing rows for customer in RESIDUALVALUELOSTCUSTOMER
                        pdResidualValueLostCustomer.deleteRecordsForCustomer(customer.getID());
                    }
                }
                proxyPL.incrementBar();
                if (!skipStep1)
                    step1_recordLostCustomer(proxyPL, logProcessing, customer, lostDate, weeksLeft, residualValueSchemeID, revenuePerc);
                else {
                    // Five padding increments stand in for the five step1 would have made, keeping
                    // the bar total at ten.
                    proxyPL.incrementBar();
                    proxyPL.incrementBar();
                    proxyPL.incrementBar();
                    proxyPL.incrementBar();
                    proxyPL.incrementBar();
                }
            }
            else {
                // Six increments cover the branch increment plus step1's five, so actions other
                // than 1 and 2 still finish the bar at ten.
                proxyPL.incrementBar();
                proxyPL.incrementBar();
                proxyPL.incrementBar();
                proxyPL.incrementBar();
                proxyPL.incrementBar();
                proxyPL.incrementBar();
            }

            InvoiceHeader ih = null;
            if (action == 2) {
                // The residual value total comes from the stored rows, not from step1's local
                // total, so it is available even when step1 was skipped.
                double il_CustResValPrice = pdResidualValueLostCustomer.getCustomerResidualValue(customer.getID(), customer.getCurrency().getDecimals());
                // The stored lost revenue amount is per week, so it is multiplied by the weeks
                // left. For example, 5.50 per week over 10 weeks gives a line of 55.00. step1 sets
                // both fields on this same customer object before this point.
                double il_LostRevenuePrice = customer.getLostRevenueAmount() * customer.getContractWeeksLeft();
                ih = step2_GenerateTestInvoice(customer, il_CustResValPrice, il_LostRevenuePrice);
            }

            proxyPL.incrementBar();

            String logFileName = file.getName();
            // These two keys are the ones recordLostCust_FinalizeInvAndRagGarments reads back, so
            // the names must match on both sides.
            scToReturn.addCondition("logFileName", SelectionCriteria.EQUAL, logFileName, 9);
            scToReturn.addCondition("generatedInvoiceHeader", SelectionCriteria.EQUAL, ih, 9);

            proxyPL.incrementBar();
        } catch (Exception ex) {
            // The message reaches the progress listener before the exception is logged and
            // rethrown to the caller.
            proxyPL.setErrorMessage(res.getString("msgErrorRecL") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorRecL"));
            throw ex;
        } finally {
            // Closing the log has its own try block, so a failure to flush or close it does not
            // replace the exception already in flight and does not skip endProcess.
            try {
                if (logProcessing != null) {
                    logProcessing.flush();
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(session);
        }
        return scToReturn;
    }

    /**
     * Writes one residual value row per garment that has a first issue date. Then it prints the
     * lost rent and wash revenue tables and stores the per-week lost revenue, weeks left and lost
     * date on the customer. It advances the progress bar exactly five times, which the caller's
     * count of ten relies on.
     */
    protected void step1_recordLostCustomer(ProxyCallbackProgressListener proxyPL, FileWriter logProcessing, Customer customer,
                                            Date lostDate, long weeksLeft, long residualValueSchemeID, double revenuePerc) throws ServerArchipelException {
        double lostRevenueRent = 0;
        double lostRevenueWash = 0;
        int noOfItemsInCirculation = 0;
        double totalResidualValue = 0;

        // The scheme must be loaded before its determineResidualValue is called inside the loop.
        ResidualValueScheme rvs = new ResidualValueScheme(residualValueSchemeID);
        pdResidualValueScheme.load(rvs);
        if (specialSize == null) {
            long sizeStarID = pdSizeDefinition.getSizeStarID();
            specialSize = new SizeDefinition(sizeStarID);
        }

        // The prices helper is fetched from the container on each call. The two price list sets
        // are resolved once as of lostDate and reused for every price lookup below.
        IPricesPDHelper pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);

        ArrayList priceListsREPLACEMENT = pdPrices.getAllActivePriceLists(customer, 3, lostDate, true);
        ArrayList priceListsRENT = pdPrices.getAllActivePriceLists(customer, 2, lostDate, true);

        ArrayList outOfCircRecords = pdUniqueItem.getItemsForRecordLostCustomer(customer.getID());

        Iterator it = outOfCircRecords.iterator();
        while (it.hasNext()) {
            UniqueItemNonPool uinp = (UniqueItemNonPool) it.next();

            // A garment without a first issue date gets no row and is not counted; it only
            // produces an error line in the log.
            if (uinp.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgUniqueItem") + " " + uinp.getPrimaryID() + " " + res.getString("msgHAsNoIssueDate"));
                continue;
            }
            noOfItemsInCirculation++;

            // The row is created even when no replacement price is found. In that case it carries
            // the percentage but no price, and adds nothing to the total.
            ResidualValueLostCustomer rvspc = uinp.makeResidualValueLostCustomer();
            rvspc.setCustomer(customer);

            //get new normative value and residual value percentage
            ArrayList normValueAndResValue = rvs.determineResidualValue(lostDate, uinp.getUniqueItemFixedInfo().getDaysInCircPrevIssue(),
                    uinp.getUniqueItemFixedInfo().getLastIssueDate(), uinp.getWashesTotal());
            // Element 1 of the returned list is the percentage applied to the replacement price.
            double resValuePercentage = ((Double) normValueAndResValue.get(1)).doubleValue();
            rvspc.setResidualValuePercentage(resValuePercentage);

            // find price
            ProductListPerCustomer plpc = new ProductListPerCustomer();
            plpc.setCustomerID(customer.getID());
            plpc.setProduct(uinp.getProduct());
            plpc.setSizeDefinition((uinp.getSizeDefinition() == null) ? specialSize : uinp.getSizeDefinition());
            GenericPrice price = pdPrices.findPriceForPriceLists(3, priceListsREPLACEMENT, plpc, lostDate, false);

            if (price != null) {
                rvspc.setPrice(price.getPrice());
                // For a price of 40.00 at 25 percent the residual value is 10.00. It is rounded to
                // the currency's decimals before being added to the running total.
                double residualValue = price.getPrice() * resValuePercentage / 100;
                residualValue = ABSNumberUtils.round(residualValue, customer.getCurrency().getDecimals());
                totalResidualValue += residualValue;
            }
            else showWarningMessage(proxyPL, logProcessing, res.getString("msgNoPriceRepl") + " " + uinp.getProduct().getCode());

            pdResidualValueLostCustomer.create(rvspc);
        }
        proxyPL.incrementBar();
        showMessage(proxyPL, logProcessing, res.getString("msgResidualvalue") + ":");
        showMessage(proxyPL, logProcessing, res.getString("msgTotal") + " " + noOfItemsInCirculation + " " + res.getString("msggarmentsincirc"));
        // The total is only logged here. The invoice step sums the stored rows instead.
        showMessage(proxyPL, logProcessing, res.getString("msgTotalResidualV") + ": " + ABSNumberUtils.round(totalResidualValue, customer.getCurrency().getDecimals()));


        // lost revenue on contract (rent products)
        if (weeksLeft > 0) {
            // All four revenue sections are skipped when weeksLeft is zero or negative, which
            // leaves both revenue sums at zero.
            showMessage(proxyPL, logProcessing, "\r\n");
            showMessage(proxyPL, logProcessing, res.getString("msgLostRev") + " - " + res.getString("msgRent") + " - " + res.getString("msggarmentsincirc"));
            showMessage(proxyPL, logProcessing,
                    res.getString("msgProduct") + ABSStringUtils.rightPad("", 8, ' ') +
                    res.getString("msgItems") + ABSStringUtils.rightPad("", 5, ' ') +
                    res.getString("msgPrice") + ABSStringUtils.rightPad("", 5, ' ') +
                    res.getString("msgLeftweeks") + ABSStringUtils.rightPad("", 7, ' ') +
                    res.getString("msgAmount"));
            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("_", 80, '_'));

            // These lines are selected as of today, while the fixed-quantity and inventory
            // sections use lostDate. They are always priced at specialSize.
            ArrayList<SQItemInCirculation> sqItemsInCirculation = pdSQItemInCirculation.getLinesToRecordLostCustomer(customer.getID(), Date.valueOf(LocalDate.now()));
            Iterator<SQItemInCirculation> itx = sqItemsInCirculation.iterator();
            long items = 0;
            while (itx.hasNext()) {
                SQItemInCirculation sqItemInCirculation = itx.next();
                // Each line contributes its price times its pieces per week. A missing rent price
                // counts as 0 and prints NULL in the price column.
                items = sqItemInCirculation.getQtyRentedPerPiece();
                double price = 0;
                ProductListPerCustomer plpc = new ProductListPerCustomer();
                plpc.setCustomerID(customer.getID());
                plpc.setProduct(sqItemInCirculation.getProduct());
                plpc.setSizeDefinition(specialSize);
                GenericPrice gPrice = pdPrices.findPriceForPriceLists(2, priceListsRENT, plpc, lostDate, false);
                if (gPrice != null) {
                    price = gPrice.getPrice();
                }
                // The logged amount covers all the weeks left: 2 items at 1.50 over 10 weeks
                // prints 30.00, but only the weekly 3.00 is added to lostRevenueRent.
                double amount = ABSNumberUtils.round(weeksLeft * price * items, customer.getCurrency().getDecimals());
                String str = ABSStringUtils.rightPad(sqItemInCirculation.getProduct().getCode(), 12, ' ') +
                        " " + ABSStringUtils.LeftPad(items + "", 8, ' ') +
                        " " + ABSStringUtils.LeftPad((gPrice != null) ? (gPrice.getPrice() + "") : "NULL", 9, ' ') +
                        " " + ABSStringUtils.LeftPad(weeksLeft + "", 14, ' ') +
                        " " + ABSStringUtils.LeftPad(amount + "", 12, ' ');

                showMessage(proxyPL, logProcessing, str);
                lostRevenueRent += price * items;
            }
        }
        proxyPL.incrementBar();
        // fixed quantities
        if (weeksLeft > 0) {
            showMessage(proxyPL, logProcessing, "\r\n");
            showMessage(proxyPL, logProcessing, res.getString("msgLostRev") + " - " + res.getString("msgRent") + " - " + res.getString("msgFixedQuantities"));
            showMessage(proxyPL, logProcessing,
                    res.getString("msgProduct") + ABSStringUtils.rightPad("", 8, ' ') +
                    res.getString("msgItems") + ABSStringUtils.rightPad("", 5, ' ') +
                    res.getString("msgPrice") + ABSStringUtils.rightPad("", 5, ' ') +
                    res.getString("msgLeftweeks") + ABSStringUtils.rightPad("", 7, ' ') +
                    res.getString("msgAmount"));
            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("_", 80, '_'));

            // Fixed rent quantities come from standard delivery lines as of lostDate. Each is
            // priced at its own product and size rather than specialSize.
            ArrayList standardDeliveryLines = pdStandardDeliveryLine.getLinesToRecordLostCustomer(customer.getID(), lostDate);
            Iterator itx = standardDeliveryLines.iterator();
            int items = 0;
            while (itx.hasNext()) {
                StandardDeliveryLine sdl = (StandardDeliveryLine) itx.next();
                items = sdl.getFixedRentQuantity();
                double price = 0;
                ProductListPerCustomer plpc = new ProductListPerCustomer();
                plpc.setCustomerID(customer.getID());
                plpc.setProduct(sdl.getProductListPerDistrPoint().getProduct());
                plpc.setSizeDefinition(sdl.getProductListPerDistrPoint().getSizeDefinition());
                GenericPrice gPrice = pdPrices.findPriceForPriceLists(2, priceListsRENT, plpc, lostDate, false);
                if (gPrice != null) {
                    price = gPrice.getPrice();
                }
                double amount = ABSNumberUtils.round(weeksLeft * price * items, customer.getCurrency().getDecimals());
                String str = ABSStringUtils.rightPad(sdl.getProductListPerDistrPoint().getProduct().getCode(), 12, ' ') +
                        " " + ABSStringUtils.LeftPad(items + "", 8, ' ') +
                        " " + ABSStringUtils.LeftPad((gPrice != null) ? (gPrice.getPrice() + "") : "NULL", 9, ' ') +
                        " " + ABSStringUtils.LeftPad(weeksLeft + "", 14, ' ') +
                        " " + ABSStringUtils.LeftPad(amount + "", 12, ' ');
                showMessage(proxyPL, logProcessing, str);
                // Adds into the same weekly rent sum as the previous section; each of the three
                // sources adds its own lines independently.
                lostRevenueRent += price * items;
            }
        }
        proxyPL.incrementBar();

        // circulating inventory
        if (weeksLeft > 0) {
            showMessage(proxyPL, logProcessing, "\r\n");
            showMessage(proxyPL, logProcessing, res.getString("msgLostRev") + " - " + res.getString("msgRent") + " - " + res.getString("msgCirculatingInventory"));
            showMessage(proxyPL, logProcessing,
                    res.getString("msgProduct") + ABSStringUtils.rightPad("", 8, ' ') +
                    res.getString("msgItems") + ABSStringUtils.rightPad("", 5, ' ') +
                    res.getString("msgPrice") + ABSStringUtils.rightPad("", 5, ' ') +
                    res.getString("msgLeftweeks") + ABSStringUtils.rightPad("", 7, ' ') +
                    res.getString("msgAmount"));
            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("_", 80, '_'));

            // On-site quantities per distribution point form the third rent source. They are again
            // summed weekly and priced from the rent lists.
            ArrayList productListPerDistributionPoints = pdProductListPerDistributionPoint.getLinesToRecordLostCustomer(customer.getID(), lostDate);
            Iterator itx = productListPerDistributionPoints.iterator();
            int items = 0;
            while (itx.hasNext()) {
                ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) itx.next();
                items = plpdp.getOnSiteQuantity();
                double price = 0;
                ProductListPerCustomer plpc = new ProductListPerCustomer();
                plpc.setCustomerID(customer.getID());
                plpc.setProduct(plpdp.getProduct());
                plpc.setSizeDefinition(plpdp.getSizeDefinition());
                GenericPrice gPrice = pdPrices.findPriceForPriceLists(2, priceListsRENT, plpc, lostDate, false);
                if (gPrice != null) {
                    price = gPrice.getPrice();
                }
                double amount = ABSNumberUtils.round(weeksLeft * price * items, customer.getCurrency().getDecimals());
                String str = ABSStringUtils.rightPad(plpdp.getProduct().getCode(), 12, ' ') +
                        " " + ABSStringUtils.LeftPad(items + "", 8, ' ') +
                        " " + ABSStringUtils.LeftPad((gPrice != null) ? (gPrice.getPrice() + "") : "NULL", 9, ' ') +
                        " " + ABSStringUtils.LeftPad(weeksLeft + "", 14, ' ') +
                        " " + ABSStringUtils.LeftPad(amount + "", 12, ' ');
                showMessage(proxyPL, logProcessing, str);
                lostRevenueRent += price * items;
            }
        }
        proxyPL.incrementBar();

        // lost revenue on contract (wash products)
        if (weeksLeft > 0) {
            showMessage(proxyPL, logProcessing, "\r\n");
            showMessage(proxyPL, logProcessing, res.getString("msgLostRev") + " - " + res.getString("msgWashings"));
            showMessage(proxyPL, logProcessing,
                    res.getString("msgProduct") +
                    ABSStringUtils.LeftPad("", 17, ' ') +
                    res.getString("msgTotal") + ABSStringUtils.rightPad("", 6, ' ') +
                    res.getString("msgTotal") + ABSStringUtils.rightPad("", 6, ' ') +
                    res.getString("msgAverage") + ABSStringUtils.rightPad("", 6, ' ') +
                    res.getString("msgLeft") + ABSStringUtils.LeftPad("", 16, ' ') +
                    res.getString("msgAmount"));
            showMessage(proxyPL, logProcessing,
                    ABSStringUtils.rightPad("", 6, ' ') +
                    ABSStringUtils.LeftPad("", 15, ' ') +
                    res.getString("msgInvoiced") + ABSStringUtils.rightPad("", 6, ' ') +
                    res.getString("msgweeks") + ABSStringUtils.rightPad("", 5, ' ') +
                    res.getString("msgPerWeek") + ABSStringUtils.rightPad("", 5, ' ') +
                    res.getString("msgweeks")
            );
            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("_", 90, '_'));


            // Each returned line is read as an InvoiceLineProduct whose amount is taken as the
            // total invoiced for its product.
            ArrayList invoiceLines = pdInvoiceLine.getLinesToRecordLostCustomer(customer.getID());

            Iterator itx = invoiceLines.iterator();
            while (itx.hasNext()) {
                InvoiceLineProduct invoiceLine = (InvoiceLineProduct) itx.next();
                double totalInvoiced = ABSNumberUtils.round(invoiceLine.getAmount(), customer.getCurrency().getInvoiceAmountDecimals());

                // first and last invoiced year-week (yyyyww) are carried in these fields
                long minYearWeek = invoiceLine.getAbusedQuantity();
                long maxYearWeek = invoiceLine.getBillingMethod();

                // The year is the value divided by 100 and the week is the remainder, so a value
                // ending in 07 gives week 7 with the leading digits as the year.
                int weeksTotal = ABSDateUtils.getNoWeeksInBetween((int) (minYearWeek / 100), (int) minYearWeek % 100, (int) (maxYearWeek / 100), (int) maxYearWeek % 100);

                // When the week span is not positive, the whole invoiced total stands in as the
                // weekly average.
                double averagePerWeek = totalInvoiced;
                if (weeksTotal > 0) {
                    // For 120.00 over 12 weeks the average is 10.00, and with 5 weeks left the
                    // printed amount is 50.00. Only the 10.00 goes into lostRevenueWash. This
                    // section rounds to the invoice amount decimals, not the currency decimals
                    // used elsewhere.
                    averagePerWeek = ABSNumberUtils.round(totalInvoiced / weeksTotal, customer.getCurrency().getInvoiceAmountDecimals());
                }

                double amount = ABSNumberUtils.round(averagePerWeek * weeksLeft, customer.getCurrency().getInvoiceAmountDecimals());
                String str = ABSStringUtils.rightPad(invoiceLine.getProduct().getCode(), 12, ' ') +
                        " " + ABSStringUtils.LeftPad(totalInvoiced + "", 16, ' ') +
                        " " + ABSStringUtils.LeftPad(weeksTotal + "", 10, ' ') +
                        " " + ABSStringUtils.LeftPad(averagePerWeek + "", 12, ' ') +
                        " " + ABSStringUtils.LeftPad(weeksLeft + "", 10, ' ') +
                        " " + ABSStringUtils.LeftPad(nFormat.format(amount), 20, ' ');
                showMessage(proxyPL, logProcessing, str);
                lostRevenueWash += averagePerWeek;
            }
        }
        proxyPL.incrementBar();

        // update total
        if (weeksLeft == 0)
            customer.setLostRevenueAmount(0);
        else {
            // Only the rent part is scaled by revenuePerc. For example, rent of 3.00 per week at
            // 50 percent plus wash of 4.00 gives 5.50 per week. A negative weeksLeft also reaches
            // this branch with both sums at zero, so it stores 0.
            double lostRevAmt = ABSNumberUtils.round((lostRevenueRent * revenuePerc / 100) + lostRevenueWash, customer.getCurrency().getDecimals());
            customer.setLostRevenueAmount(lostRevAmt);
        }
        customer.setContractWeeksLeft(weeksLeft);
        customer.setLostDate(lostDate);
        // Writes the lost date, weeks and amount set above. The caller's customer object holds the
        // same values, which the invoice step then reads.
        pdCustomer.updateCustomerForRecordLost(customer);
    }


    /**
     * Creates an invoice dated today with two single-quantity miscellaneous lines, one for
     * residual value and one for lost revenue. It stores the header, then the lines, then any tax
     * lines, recalculates the header totals, and returns the header as reloaded through
     * billingService.
     */
    protected InvoiceHeader step2_GenerateTestInvoice(Customer customer, double il_CustResValPrice, double il_LostRevenuePrice) throws ServerArchipelException {
        // create test invoice header
        InvoiceHeader invoiceHeader = new InvoiceHeader();
        invoiceHeader.setCustomer(customer);
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        // Called on this maintenance instance before either fill call below.
        invoiceManualMaintenance.refreshDBInfoForManualIH();

        invoiceManualMaintenance.fillManualInvoiceHeaderInfo(invoiceHeader);
        // The document type, invoice type and the three dates are set after the fill, so these
        // values replace whatever the fill put there.
        invoiceHeader.setDocumentType(1);
        invoiceHeader.setInvoiceDate(Date.valueOf(LocalDate.now()));
        invoiceHeader.setInvoiceType(5);
        invoiceHeader.setStartDate(Date.valueOf(LocalDate.now()));
        invoiceHeader.setEndDate(Date.valueOf(LocalDate.now()));
        invoiceHeader.setRouteControl(null);

        invoiceHeader.setInvoiceLines(new ArrayList());
        // The header is stored first so its ID exists before the lines that point to it are
        // created.
        invoiceHeader.setID(pdInvoiceHeader.create(invoiceHeader));

        // create invoice lines
        InvoiceLineVarious il_CustomerResidualValue = new InvoiceLineVarious();
        il_CustomerResidualValue.setDbFlag('I');
        il_CustomerResidualValue.setInvoiceHeader(invoiceHeader);
        il_CustomerResidualValue.setInvoiceLineType(new InvoiceLineType(24)); // residual value for lost customers
        il_CustomerResidualValue.setPrice(il_CustResValPrice);
        // With a quantity of 1 the amount equals the price, so each line carries the whole charge
        // passed in.
        il_CustomerResidualValue.setBilledQty(1);
        il_CustomerResidualValue.setAmount(il_CustResValPrice);
        invoiceManualMaintenance.fillManualMiscellaneousInvoiceLineInfo(il_CustomerResidualValue, invoiceHeader.getInvoiceBusinessUnit());
        il_CustomerResidualValue.setSubjectToMinimum(false);
        il_CustomerResidualValue.setExtend(true);
        il_CustomerResidualValue.setLineNumber(1);
        invoiceHeader.getInvoiceLines().add(il_CustomerResidualValue);

        // Create invoice line
        InvoiceLineVarious il_LostRevenueCharge = new InvoiceLineVarious();
        il_LostRevenueCharge.setDbFlag('I');
        il_LostRevenueCharge.setInvoiceHeader(invoiceHeader);
        il_LostRevenueCharge.setInvoiceLineType(new InvoiceLineType(25)); // Lost revenues
        il_LostRevenueCharge.setPrice(il_LostRevenuePrice);
        il_LostRevenueCharge.setBilledQty(1);
        il_LostRevenueCharge.setAmount(il_LostRevenuePrice);
        invoiceManualMaintenance.fillManualMiscellaneousInvoiceLineInfo(il_LostRevenueCharge, invoiceHeader.getInvoiceBusinessUnit());
        il_LostRevenueCharge.setSubjectToMinimum(false);
        il_LostRevenueCharge.setExtend(true);
        il_LostRevenueCharge.setLineNumber(2);
        invoiceHeader.getInvoiceLines().add(il_LostRevenueCharge);

        // to the DB
        pdInvoiceLine.create(il_CustomerResidualValue);
        pdInvoiceLine.create(il_LostRevenueCharge);

        // this update ensures that tax invoice line type gets created if necessary
        boolean updateCreditSqueeze = true;
        // Tax group lines are built for each invoice line only when the plant defines a tax
        // invoice line type; otherwise only the header totals are updated.
        boolean updateTaxLines = invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
        if (updateTaxLines) {
            invoiceManualMaintenance.createOrUpdateTaxGroupLines(il_CustomerResidualValue, true, true);
            invoiceManualMaintenance.createOrUpdateTaxGroupLines(il_LostRevenueCharge, true, true);
        }
        // Runs after all lines exist, so the totals include both charges and any tax lines.
        pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, true, true, updateCreditSqueeze);

        // return test invoice
        invoiceHeader = (InvoiceHeader) billingService.getInvoiceHeader(invoiceHeader.getID());
        return invoiceHeader;
    }


    /**
     * Second pass. It finalizes the single invoice from the first pass, rags the recorded
     * garments, and logs the invoice number and amount to pay. It returns null, without opening
     * the log, when finalization yields nothing. Other failures are logged, shown and rethrown,
     * and the finally block closes the log and ends the process.
     */
    public InvoiceHeader recordLostCust_FinalizeInvAndRagGarments(CallbackObject pl, SelectionCriteria sc) throws Exception {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        FileWriter logProcessing = null;
        try {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("generatedInvoiceHeader");
            InvoiceHeader invoiceHeader = (InvoiceHeader) co.value;
            co = sc.getConditionForField("logFileName");
            String logFileName = (String) co.value;
            co = sc.getConditionForField("reasonCode");
            ReasonCode reasonCode = (ReasonCode) co.value;
            co = sc.getConditionForField("ragReason");
            RagReason ragReason = (RagReason) co.value;

            ArrayList oneInvoice = new ArrayList();
            // finalizeInvoices takes a list of invoice IDs, so the one header ID is wrapped in a
            // list.
            oneInvoice.add(Long.valueOf(invoiceHeader.getID()));

            InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);

            // The test header's own invoice date is passed through to finalization.
            ArrayList result = invoiceFinalization.finalizeInvoices(proxyPL, oneInvoice, -1, -1, -1, -1, invoiceHeader.getInvoiceDate(), true, true);

            // An empty result returns before the log is opened and before any garment is ragged.
            if (result == null || result.isEmpty()) {
                return null;
            }
            // Reopens the log file named by the first pass, so this pass's lines belong to the
            // same report.
            File file = createLogFile(logFileName, false);
            logProcessing = new FileEncodingWriter(file, true);

            proxyPL.incrementBar();

            // Only the first finalized header is used. Its info is loaded so the invoice number
            // and pay amount are available for the log.
            InvoiceHeader finalizedInvoiceHeader = (InvoiceHeader) result.get(0);
            pdInvoiceHeader.loadInfo(finalizedInvoiceHeader);

            showMessage(proxyPL, logProcessing, "\r\n");
            // Ragging runs after finalization so each garment can be linked to the finalized
            // invoice ID.
            ragGarments(proxyPL, logProcessing, finalizedInvoiceHeader, reasonCode, ragReason);

            showMessage(proxyPL, logProcessing, "\r\n");
            showMessage(proxyPL, logProcessing, res.getString("msgCreatedInvoice") + ": " + finalizedInvoiceHeader.getInvoiceNumber());
            showMessage(proxyPL, logProcessing, res.getString("msgTotal") + " " + res.getString("msgAmount") + ": " + finalizedInvoiceHeader.getPayThisAmount());

            return finalizedInvoiceHeader;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorRecL"));
            showErrorMessage(proxyPL, logProcessing, res.getString("msgErrorRecL") + ": " + ex.getMessage());
            throw ex;
        } finally {
            try {
                if (logProcessing != null) {
                    logProcessing.flush();
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(session);
        }
    }


    /**
     * Rags every garment that has a residual value row for the invoice's customer. It logs one
     * line per garment and passes the finalized invoice ID to each rag call.
     */
    protected void ragGarments(ProxyCallbackProgressListener proxyPL, FileWriter logProcessing,
                               InvoiceHeader finalizedInvoiceHeader, ReasonCode reasonCode, RagReason ragReason)
            throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(finalizedInvoiceHeader.getCustomer().getID()), 9);
        // These are the rows step1 wrote, or the rows an earlier run kept when step1 was skipped.
        ArrayList resValueLostCustomers = pdResidualValueLostCustomer.getCollection(sc);
        Iterator it = resValueLostCustomers.iterator();
        if (!resValueLostCustomers.isEmpty()) {
            showMessage(proxyPL, logProcessing, res.getString("msgRagGarments"));
        }

        // One ScanProcedures instance, initialized with null, serves every garment in the loop.
        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        scanProcedures.initialize(null);
        ReturnToStockUIPO dto;

        // Falls back to -1 when the session has no business unit or plant. The three auto flags
        // are fetched once for the whole loop, not per garment.
        long plantID = (session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null) ? session.getCurrentBusinessUnit().getPlant().getID() : -1;
        List<Flag> flagsFromCache = Arrays.asList(
                AppServer.getInstance().getAutoFlag(4, plantID),
                AppServer.getInstance().getAutoFlag(7, plantID),
                AppServer.getInstance().getAutoFlag(16, plantID));

        while (it.hasNext()) {
            ResidualValueLostCustomer residualValueLostCustomer = (ResidualValueLostCustomer) it.next();
            // The garment is rebuilt from its ID, then loaded with product, size, non-pool data
            // and wearer employment, so the log line and the rag call see complete data.
            UniqueItemNonPool uniqueItem = new UniqueItemNonPool(residualValueLostCustomer.getUniqueItem().getID());
            pdUniqueItem.loadInfo(uniqueItem);
            pdProduct.loadInfo(uniqueItem.getProduct());
            pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
            pdUniqueItemNonPool.loadInfo(uniqueItem);
            pdWearerEmployment.loadRelatedInfo(uniqueItem.getWearerEmployment());

            // A new UniqueItemFixedInfo holding only the ID replaces the one set by loadInfo. It
            // is loaded through pdUniqueItemFixedInfo before its end date and reason code are
            // used.
            UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItem.getUniqueItemFixedInfo().getID());
            uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);
            pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());

            String productDesc = "";
            // When the product has no description in the session language, an empty description is
            // printed.
            if (uniqueItem.getProduct().getDescription(session.getCurrentLanguage()) != null) {
                productDesc = uniqueItem.getProduct().getDescription(session.getCurrentLanguage()).getDescription();
            }
            showMessage(proxyPL, logProcessing,
                    "    " + ABSStringUtils.rightPad(uniqueItem.getPrimaryID(), 20, ' ') +
                            " " + ABSStringUtils.rightPad(uniqueItem.getProduct().getCode(), 8, ' ') +
                            " " + ABSStringUtils.rightPad(productDesc, 30, ' ') +
                            " " + ABSStringUtils.rightPad(uniqueItem.getSizeDefinition().getCode(), 8, ' ') +
                            " " + ABSDateUtils.getDefaultDateFormat().format((uniqueItem.getUniqueItemFixedInfo().getEndDateFullRent())));

            // The residual value is determined again as of now for the rag step, apart from the
            // percentage stored in the row as of lostDate.
            ArrayList normValueAndResValue = scanProcedures.determineResidualValue(uniqueItem, new Date(System.currentTimeMillis()));

            // The reason code goes onto the fixed info before the DTO is built from the garment,
            // and onto the DTO itself afterwards.
            uniqueItem.getUniqueItemFixedInfo().setReasonCode(reasonCode);
            dto = scanProcedures.fillReturntoStockUIPoMinimal(uniqueItem, normValueAndResValue);
            dto.setReasonCode(reasonCode);
            scanProcedures.ragUniqueItem(false, true, dto, ragReason, finalizedInvoiceHeader.getID(), false, flagsFromCache);
        }
    }
}
