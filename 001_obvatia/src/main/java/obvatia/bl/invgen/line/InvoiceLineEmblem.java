/*
 * Builds the emblem-related invoice lines of a customer invoice: prep charges on issue histories,
 * emblem charges on emblem histories, restocking fees on out-of-circulation histories, and label
 * charges on print queue entries. Direct invoices enter through doGenerateDirectLines. It loads
 * both histories into the two shared fields, splits them into wearer employment groups, and totals
 * them per business unit in maps that the prep charge step and the emblem step share. Periodical
 * invoices enter through doGeneratePeriodicalLines. It reads each collection from the customer
 * invoice generator and fills cost center report, cost center invoice and activity lists, which
 * setAllRelatedInfo attaches to each created line. A price that cannot be found is carried as
 * -999.0 instead of null, and the row it belongs to gets a zero amount.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a new instance. The emblemHistories and issueHistories
 * fields hold the data of one direct run between doGenerateDirectLines and its helpers, so
 * instances must not be shared between runs.
 */
@Service
@Scope("prototype")
public class InvoiceLineEmblem extends AbstractInvoiceLineGenerator {

    /**
     * Prep charge price source, queried per customer, invoice end date and reason code ID (-1 when
     * the history has none) in findPrice and createInvoiceLineforIssueHistory.
     */
    private IPDCustomerPrepCharge pdCustomerPrepCharge;
    /**
     * Label layout price source, queried by label layout ID and invoice end date for print queue
     * entries whose layout is not set at the customer and for curtain labels of label type 8.
     */
    private IPDLabelLayoutPrice pdLabelLayoutPrice;
    /**
     * Restocking fee price source; createRestockingInvoiceLines makes a single lookup per call, by
     * customer and invoice end date, and applies it to every entry.
     */
    private IPDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;

    /**
     * Raw list of EmblemHistory objects filled by getDataToInvoice for the direct path. When not
     * invoicing per wearer, setWearerEmploymentEmblemLines clears the employment of every element,
     * so later code sees the changed objects.
     */
    ArrayList emblemHistories = null;
    /**
     * Raw list of IssueHistory objects filled by getDataToInvoice. createIssueHistoryPrepCharge
     * iterates it once for each wearer employment group and skips the histories of other groups.
     */
    ArrayList issueHistories = null;

    /**
     * Delegates to the two-argument constructor with fixed values that the base generator receives
     * as its custom garment charge and subtype special size charge.
     */
    protected InvoiceLineEmblem() {
        this(12, 0);
    }

    public InvoiceLineEmblem(int customGarmentCharge, int subtypeSpecialSizeCharge) {
        super(customGarmentCharge, subtypeSpecialSizeCharge);
    }

    /**
     * Creates the prep charge and emblem lines of a direct invoice.
     *
     * @throws ServerArchipelException
     */
    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        //if no invoiceline of this type is defined.
        if (!lineIsDefined()) {
            // Returning here happens before getDataToInvoice, so neither history collection is
            // read and the header gets no line from this generator.
            return;
        }

        //get the data to invoice. In this case issueHistories and emblemHistory.
        getDataToInvoice();


        //only if there are emblem or issue histories to invoice
        if (!((emblemHistories == null || emblemHistories.isEmpty()) &&
                (issueHistories == null || issueHistories.isEmpty()))) {
            // Reached when at least one of the two histories has elements. The double negation
            // reads as "emblem list not empty or issue list not empty", and a null list counts as
            // empty.
            custInvGen.write_debugMessage(2, "CREATE EMBLEM LINES ");

            //skip when the customer has no linen billing day
            if (invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
                // The whole customer is skipped in this case. No history is priced or added to the
                // processed entities, and no line is written for this invoice.
                custInvGen.write_processLOG("\t\tCustomer " + invoiceHeader.getCustomer() +
                        ":  has no linen billing day. No EMBLEM lines will be created!");
            } else {//create the emblem lines

                //get all customer special charges
                HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer());

                // Special charges of this customer kept under line type 12. Together with the
                // amount map above, they are passed down unchanged to addSpecialChargesToInvLine
                // for every prep charge and emblem line created below.
                ArrayList<SpecialCharge> custSpecialCharges = (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(12);

                //create emblem lines
                createEmblemLines(invoiceHeader, custSpecialCharges, custSpecChargeAmounts);

            }
        }
    }

    /**
     * Prepares the customer-level inputs once: the emblem specification, the free period end and
     * the employment groups. It then runs the per-group createEmblemLines for each group, so every
     * group gets its own per-business-unit totals and its own lines.
     */
    private void createEmblemLines(InvoiceHeader invoiceHeader, ArrayList specialCharges,
                                   HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {
        custInvGen.write_debugMessage(2, "US=" + settingsAndModules.isDeliveryDaysUS());
        // create invoice lines and keep invoice line entities for processing invoiceHeader
        Customer customer = invoiceHeader.getCustomer();

        custInvGen.write_debugMessage(2, "EmblemSpecification=" + customer.getEmblemSpecification());

        // Unless US delivery days are active, the specification is forced to 4, which is neither
        // per wearer (1 or 2) nor detailed (1 or 3). As a result, all histories fall into one null
        // group and are totalled per business unit only. The value is written onto the customer
        // object itself before any of the checks below read it.
        if (!settingsAndModules.isDeliveryDaysUS()) {
            customer.setEmblemSpecification(4);
        }

        //set end free date
        Date endFreeDate = setEndFreeDate(customer);

        //get wearerEmployments
        ArrayList wearerEmployments = setWearerEmployments(customer);

        //create the lines per wearer employment
        Iterator it = wearerEmployments.iterator();

        // Each group produces its own prep charge and emblem lines, including the null group.
        // Related invoice data is loaded only for real employments, because a null entry has
        // nothing to load.
        while (it.hasNext()) {
            WearerEmployment wEmployment = (WearerEmployment) it.next();

            if (wEmployment != null) {
                pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmployment);
            }
            createEmblemLines(customer, invoiceHeader, wEmployment, endFreeDate, specialCharges, custSpecChargeAmounts);
        }
    }

    /**
     * Returns the groups to invoice. When the specification is neither 1 nor 2, the only group is
     * null. Otherwise the result has one entry per distinct employment (by equals) found first on
     * the issue histories and then on the emblem histories, in first-seen order. Example: issue
     * histories on A, B, A and emblem histories on B, C give [A, B, C]. A history without
     * employment adds null once.
     */
    private ArrayList setWearerEmployments(Customer customer) {
        ArrayList wearerEmployments = new ArrayList();

        //per wearer
        boolean perWearer = customer.getEmblemSpecification() == 2 ||
                customer.getEmblemSpecification() == 1;

        // The null group is added here only in the non-per-wearer case. The two setters below then
        // clear every history's employment so that all of them match this group.
        if (!perWearer) {
            wearerEmployments.add(null);
        }

        //create wearerEmpsLink collection out of issueHistories
        setWearerEmploymentForIssueHistory(issueHistories, wearerEmployments, perWearer);

        //create wearerEmpsLink collection out of emblem histories
        setWearerEmploymentEmblemLines(wearerEmployments, perWearer);
        return wearerEmployments;
    }

    /**
     * Per wearer, appends each emblem history's employment that the list does not yet contain.
     * Otherwise, clearing the employments lets the null/ID match in createEmblemPrepCharge accept
     * every emblem history for the single null group. A null list is left alone.
     */
    private void setWearerEmploymentEmblemLines(ArrayList wearerEmployments, boolean perWearer) {
        if (emblemHistories != null) {
            if (perWearer) {
                emblemHistories.stream()
                        .forEach(t -> {
                            if (!wearerEmployments.contains(((EmblemHistory) t).getWearerEmployment())) {
                                wearerEmployments.add(((EmblemHistory) t).getWearerEmployment());
                            }
                        });
            }
            //not per wearer: detach the wearer employment
            else emblemHistories.stream()
                    .forEach(t -> ((EmblemHistory) t).setWearerEmployment(null));
        }
    }


    /**
     * Receives the issueHistories field as its first argument. It applies the same per-wearer rule
     * as the emblem variant: collect distinct employments, or clear them all so every issue
     * history matches the null group in createIssueHistoryPrepCharge.
     */
    private void setWearerEmploymentForIssueHistory(ArrayList issueHistory, ArrayList wearerEmployments,
                                                    boolean perWearer) {
        if (issueHistory != null) {
            if (perWearer) {
                issueHistory.stream()
                        .forEach(t -> {
                            if (!wearerEmployments.contains(((IssueHistory) t).getWearerEmployment())) {
                                wearerEmployments.add(((IssueHistory) t).getWearerEmployment());
                            }
                        });
            }
            //not per wearer: detach the wearer employment
            else issueHistory.stream()
                    .forEach(t -> ((IssueHistory) t).setWearerEmployment(null));
        }
    }

    /**
     * Writes one group's lines: prep charges from issue histories first, then emblem charges. The
     * two totals maps are shared between the steps. In non-detailed mode the prep charge step
     * writes no line and leaves its per-unit totals in them, and createEmblemPrepCharge adds
     * emblem totals to the same keys before writing EMBLEM lines. So in that mode one line per
     * unit carries both charges.
     */
    private void createEmblemLines(Customer customer, InvoiceHeader invoiceHeader, WearerEmployment wEmployment,
                                   Date endFreeDate, ArrayList specialCharges,
                                   HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {

        // Passed to createEmblemPrepCharge as its starting value. That method sets its own copy to
        // -999.0 when a history has no price and uses it as the price of non-detailed lines.
        double globalPrice = 0.0;
        if (wEmployment == null) {
            custInvGen.write_debugMessage(2, "Wearer=null");
        } else {
            custInvGen.write_debugMessage(2, "Wearer=" + wEmployment.getWearer().getWearerNumber() + ", employment=" + wEmployment.getSequenceNumber());
        }

        int billQty = 0;
        double amount = 0.0;
        // Specifications 1 and 3 are detailed. This decides whether the prep charge step writes
        // lines itself and whether emblem totals are kept per emblem type.
        boolean detailed = isDetailed(customer);
        boolean priceNull = false;
        BusinessUnit processBU = null;

        // These arguments are starting values only. Java passes primitives and references by
        // value, so the zero quantity, zero amount, false flag and null unit here are never
        // changed by the callee.
        boolean excludeBudgetProtection = verifyIfExcludeBugdetProtection(customer);

        //totals per processing business unit
        HashMap billedQtyForProcessBU = new HashMap();
        HashMap amountForProcessBU = new HashMap();

        // Runs before the emblem step so that, in non-detailed mode, the unit totals already
        // contain the prep charges when createEmblemPrepCharge adds to them and writes the lines.
        createIssueHistoryPrepCharge(customer, invoiceHeader, wEmployment, endFreeDate, specialCharges, custSpecChargeAmounts,
                billQty, amount, detailed, priceNull, processBU, excludeBudgetProtection, billedQtyForProcessBU,
                amountForProcessBU);

        if (emblemHistories != null) {

            // Emblems use their own budget protection switch. With the garment emblem setting on,
            // the customer's emblem flag decides; with it off, the setup flag decides, as it does
            // for issue histories.
            excludeBudgetProtection = verifyIfExcludeBugdetProtectionForEmblems(customer);

            // Skipped when the emblem list was never loaded. In non-detailed mode, the prep charge
            // totals left in the maps then produce no line for this group.
            createEmblemPrepCharge(customer, invoiceHeader, wEmployment,
                    emblemHistories, specialCharges, custSpecChargeAmounts,
                    globalPrice, detailed, excludeBudgetProtection, billedQtyForProcessBU, amountForProcessBU);
        }
    }

    /**
     * Specifications 1 and 3 make the prep charge step write a line per business unit, and make
     * the emblem step write lines per emblem type, charge and unit. Any other value, including the
     * forced 4, aggregates per unit only. Protected, so a subclass may override it.
     */
    protected boolean isDetailed(Customer customer) {
        return customer.getEmblemSpecification() == 3 ||
                customer.getEmblemSpecification() == 1;
    }

    /**
     * Prices each issue history of the group, sets its status and amount, and adds status 0
     * histories to the unit totals. In detailed mode it writes a PREP CHARGE line each time the
     * processing unit differs from the previous matching history, plus one for the last unit. The
     * comparison looks only at the previous history, so units A, B, A give three lines, and the
     * second A starts again from zero.
     */
    public void createIssueHistoryPrepCharge(Customer customer, InvoiceHeader invoiceHeader, WearerEmployment wEmployment,
                                             Date endFreeDate, ArrayList specialCharges,
                                             HashMap<SpecialCharge, Double> custSpecChargeAmounts, int billQty, double amount,
                                             boolean detailed, boolean priceNull, BusinessUnit processBU, boolean excludeBudgetProtection,
                                             HashMap<Long, Integer> billedQtyForProcessBU, HashMap amountForProcessBU)
            throws ServerArchipelException {


        Iterator it = issueHistories.iterator();
        // Holds the price of the latest matching history. Lines pass it only as a starting value
        // before setPrice replaces it with -999.0 or 0.0 according to priceNull.
        double price = -999.0;
        // True when this is the customer's first direct invoice; the emblem step asks the same
        // question with true as the second argument. When true, every issue history gets a zero
        // amount, and a history whose status rules reach the end becomes status 4.
        boolean firstFreePrep = pdInvoiceHeader.isThisFirstDirectInvoice(invoiceHeader, false);
        //keep plpc while product, size and finishing method stay the same
        long prevProductId = -1;
        long prevSizeId = -1;
        long prevFmId = -1;
        // Stays false for every history when budget protection is off. Otherwise it is recomputed
        // per history, and when true it sets the amount to 0.0 and keeps the quantity out of the
        // unit's bill quantity.
        boolean excludeBP = false;
        ProductListPerCustomer plpc = null;


        while (it.hasNext()) {
            IssueHistory ih = (IssueHistory) it.next();
            // A history belongs to this group when both employments are null or both have the same
            // ID. In non-per-wearer mode all employments were cleared, so every history matches
            // the null group.
            boolean bOK = (ih.getWearerEmployment() == null && wEmployment == null) ||
                    ((ih.getWearerEmployment() != null && wEmployment != null)
                            && ih.getWearerEmployment().getID() == wEmployment.getID());
            if (!bOK) {
                continue;
            }
            // Begin
            if (processBU == null) {
                // The first matching history only fixes the unit; no line can be due yet.
                processBU = getProcessBU(ih);
            } else if (detailed && processBU.getID() != getProcessBU(ih).getID()) {
                // Process previous ProcessBU and create invoice line
                if (billedQtyForProcessBU.get(processBU.getID()) != null) {
                    // Removing the closing unit's entries keeps them from being written again at
                    // the end or counted later by the emblem step. When the unit has no entry
                    // because none of its histories had status 0, the reset values of 0 and 0.0
                    // remain and the amount check below writes nothing.
                    billQty = billedQtyForProcessBU.remove(processBU.getID());
                    amount = (Double) amountForProcessBU.remove(processBU.getID());
                }

                // A line is written only when the unit's amount, rounded to the currency's invoice
                // decimals, is not zero. A unit whose histories were all free, excluded or
                // unpriced therefore leaves no line.
                if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
                    InvoiceLine invLine = createProductInvoiceLineDummyPLPC(
                            invoiceHeader, wEmployment, "PREP CHARGE",
                            getInvLineDescription(customer.getLanguage(), null), 0, price, 0.0, 0, billQty, 0, true,
                            null, null, null, 0.0, processBU.getID(), false);
                    // At this point priceNull describes the last history of the unit being closed,
                    // because the current history has not yet been priced.
                    invLine.setPrice(priceNull ? -999.0 : 0.0);
                    invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                    // Per-wearer specifications 1 and 2 place the line under the parent line type
                    // kept under key 1 in the invoice entities.
                    if (customer.getEmblemSpecification() == 1 ||
                            customer.getEmblemSpecification() == 2) {
                        //set parent
                        invLine.setParentInvoiceLineType(
                                invoiceEntities.getInvoiceLineTypes().get(1));
                    }
                    //fill all other fields
                    if (invoiceLineUtilityBean == null) {
                        //initialise
                        invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
                    }
                    // The bean is created on first use and then kept in the field. Special charges
                    // are added before setInvoiceLineTypeAndSubtype assigns the line number,
                    // subtype 9 and the code; the final block below does these two steps in the
                    // opposite order.
                    invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());
                    setInvoiceLineTypeAndSubtype(invLine,  customer);
                    invoiceHeader.getInvoiceLines().add(invLine);
                }
                // Clears the running values so the next unit starts from zero if its map entry is
                // missing.
                billQty = 0;
                amount = 0.0;
                if (price != -999.0) {
                    price = 0.0;
                }
                // The current history starts the new unit and is priced and added to it in the
                // steps below.
                processBU = getProcessBU(ih);
            }

            //END OF BEGIN
            // Get the price
            double priceFound = findPrice(invoiceHeader, ih);

            // When the lookup fails, this history gets the -999.0 marker.
            price = priceFound;

            // Reassigned for every history, so the flag reflects only the most recent one.
            if (price == -999.0) {
                priceNull = true;
            } else {
                priceNull = false;
            }
            //fill prepCharge in issue history
            setPrepCharge(price, ih);

            // -1 is used when the history has no unique item or no finishing method. It serves
            // both as the lookup key and as the cache key compared with prevFmId.
            long fmId = (ih.getUniqueItem() == null || ih.getUniqueItem().getFinishingMethod() == null) ? -1 : ih.getUniqueItem().getFinishingMethod().getID();

            if (excludeBudgetProtection) {
                // The product list entry is fetched again only when product, size or finishing
                // method differs from the previous matching history, so runs of the same article
                // share one database call.
                boolean loadPLPCforBP = (prevProductId != ih.getProduct().getID() ||
                        prevSizeId != ih.getSizeDefinition().getID() ||
                        prevFmId != fmId);
                //get info from DB
                if (loadPLPCforBP) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(), ih.getProduct().getID(),
                            ih.getSizeDefinition().getID(), fmId);
                }
                // The history is excluded only when both the distribution point's protection and
                // the product list entry's protection carry the setup flag. A missing distribution
                // point, protection record or product list entry leaves it included.
                excludeBP = ih.getDistributionPoint() != null &&
                        ih.getDistributionPoint().getDistribPointBgProtection() != null &&
                        ih.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup()
                        && plpc != null && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentSetup();
            }

            // Updated after the check so that the next history compares against this one, whether
            // or not the product list was reloaded.
            prevProductId = ih.getProduct().getID();
            prevSizeId = ih.getSizeDefinition().getID();
            prevFmId = fmId;

            // Amount and status must be set before the totals, because setBillQtyAndAmount counts
            // only histories whose status is 0 after this update and adds the amount just
            // computed.
            setStatusAndAmountOnIssueHistory(invoiceHeader, endFreeDate, price, ih, excludeBP, firstFreePrep);
            setBillQtyAndAmount(processBU, billedQtyForProcessBU, amountForProcessBU, ih, excludeBP, price);
            addToProcessedEntitiesIssueHistory(ih);
        }

        // Closes the last unit in detailed mode. Unlike the unit-change branch it reads with get,
        // so that unit's entries stay in the shared maps.
        if (detailed && processBU != null && billedQtyForProcessBU.get((processBU.getID())) != null) {
            billQty = billedQtyForProcessBU.get(processBU.getID());
            amount = (Double) amountForProcessBU.get(processBU.getID());

            if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
                // Unlike the unit-change branch, the description lookup here also receives the
                // line type stored under 12 in the invoice entities.
                InvoiceLine invLine = createProductInvoiceLineDummyPLPC(
                        invoiceHeader, wEmployment, "PREP CHARGE",
                        getInvLineDescription(invoiceEntities.getInvoiceLineTypes()
                                        .get(Integer.valueOf(12)),
                                customer.getLanguage(), null),
                        0, price, 0.0, 0, billQty, 0, true,
                        null, null, null,
                        0.0, processBU.getID(), false);
                // After the loop, priceNull reflects the last matching history of the whole list.
                invLine.setPrice(priceNull ? -999.0 : 0.0);
                invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

                if (customer.getEmblemSpecification() == 1 ||
                        customer.getEmblemSpecification() == 2) {
                    invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
                }

                //fill all other fields
                if (invoiceLineUtilityBean == null) {
                    invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
                }
                // Here the number, subtype 9 and code are set before the special charges are
                // added.
                setInvoiceLineTypeAndSubtype(invLine,  customer);
                invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());
                invoiceHeader.getInvoiceLines().add(invLine);
            }
            billQty = 0;
            amount = 0.0;
            if (price != -999.0) {
                price = 0.0;
            }
        }
    }


    /**
     * Issue histories are grouped by their processing business unit. Protected, so a subclass may
     * group by another unit.
     */
    protected BusinessUnit getProcessBU(IssueHistory ih) {
        return ih.getProcessBusinessUnit();
    }

    /**
     * True when the generator has invoice line type 12 defined. doGenerateDirectLines stops at
     * once otherwise.
     */
    protected boolean lineIsDefined() throws ServerArchipelException {
        if (!custInvGen.isInvoiceLineTypeDefined(12))
            return false;
        return true;
    }

    /**
     * Either collection may come back null or empty. doGenerateDirectLines continues only when at
     * least one of them has elements.
     */
    protected void getDataToInvoice() throws ServerArchipelException {
        emblemHistories = custInvGen.getInitialCollection(CustomerCollection.EMBLEMHISTORY);
        issueHistories = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY);
    }


    /**
     * Activation date plus the customer's no-prep-charge days. Example: active on day D with 30
     * days gives D+30, and histories assigned before D+30 get status 4.
     */
    protected Date setEndFreeDate(Customer customer) {
        Date endFreeDate = ABSDateUtils.getDatePlusDays(customer.getDateActive(),
                customer.getDaysNoPrepCharge());

        custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);

        return endFreeDate;
    }


    /**
     * Adds the quantity and amount of a billable issue history to the totals of its processing business unit.
     */
    protected void setBillQtyAndAmount(BusinessUnit processBU,
                                       HashMap<Long, Integer> billedQtyForProcessBU, HashMap<Long, Double> amountForProcessBU,
                                       IssueHistory ih, boolean excludeBP, double price) {

        custInvGen.write_debugMessage(3, "Issue History ID=" + ih.getID() + ", QTY=" + ih.getQuantity() + ", Price=" + price +
                ", ReasonCodeID=" + ((ih.getReasonCode() == null) ? -999L : ih.getReasonCode().getID()) +
                ", STATUS=" + ih.getIssueStatus() + ", ASSIGNDATE=" + ih.getAssignDate());


        //generate lines for every business unit
        int billQty = 0;
        double amount = 0.0;
        // Only status 0 histories change the totals. Example: unit 7 holds 3 pieces and 15.00; a
        // history of 2 pieces at 10.00 makes it 5 pieces and 25.00. With excludeBP the quantity
        // stays 3, and the amount added is 0.0 because it was already zeroed.
        if (ih.getIssueStatus() == 0) {
            if (billedQtyForProcessBU.get(processBU.getID()) != null) {
                billQty = billedQtyForProcessBU.get(processBU.getID());
                amount = amountForProcessBU.get(processBU.getID());
            } else {
                billQty = 0;
                amount = 0.0;
            }
            amount += ih.getAmount();
            billQty += (excludeBP ? 0 : ih.getQuantity());
            billedQtyForProcessBU.put(processBU.getID(), billQty);
            amountForProcessBU.put(processBU.getID(), amount);

        }
    }


    /**
     * Stores the found price, including a -999.0 marker, on the history.
     * setStatusAndAmountOnIssueHistory later replaces the marker with 0.0 for statuses 1 and 2.
     * Protected, so it can be overridden.
     */
    protected void setPrepCharge(double price, IssueHistory ih) {
        ih.setPrepCharge(price);
    }


    /**
     * Prices the emblem histories of the wearer employment and creates the emblem invoice lines,
     * per emblem type and processing business unit when detailed, otherwise per processing business unit.
     *
     * @param invoiceHeader
     * @param emblemLines
     * @param specialCharges
     * @param custSpecChargeAmounts
     * @param globalPrice
     * @param detailed
     * @param billedQtyForProcessBU
     * @param amountForProcessBU
     * @throws ServerArchipelException
     */
    public void createEmblemPrepCharge(Customer customer, InvoiceHeader invoiceHeader, WearerEmployment wEmployment,
                                       ArrayList emblemLines, ArrayList specialCharges,
                                       HashMap<SpecialCharge, Double> custSpecChargeAmounts, double globalPrice,
                                       boolean detailed, boolean excludeBudgetProtection,
                                       HashMap billedQtyForProcessBU, HashMap amountForProcessBU)
            throws ServerArchipelException {

        // When true, every emblem history of this group gets amount 0.0 and status 1. This happens
        // after it was listed under its charge, so it stays in the price list but adds nothing to
        // the detailed sums.
        boolean firstFreePrep = pdInvoiceHeader.isThisFirstDirectInvoice(invoiceHeader, true);

        double price = 0.0;
        Iterator it = emblemLines.iterator();
        // getEmblemType() is used directly as an array index and must be 1 to 4 here. Index 0 is
        // never initialised, and 5 lies outside the arrays.
        int nrOfTypes = 5;
        // For each emblem type, maps an emblem charge to the histories with that charge and status
        // 0. A history of another status still creates an empty entry for its charge, which later
        // sums to zero and gives no line.
        HashMap prices[] = new HashMap[nrOfTypes];
        // For each emblem type, these hold quantity and amount per business unit ID. Only their
        // key sets are read when detailed lines are written; the written figures come from the
        // price lists.
        HashMap billedQtyForProcessBU_detail[] = new HashMap[nrOfTypes];
        HashMap amountForProcessBU_detail[] = new HashMap[nrOfTypes];

        //keep plpc while product, size and finishing method stay the same
        long prevProductId = -1;
        long prevSizeId = -1;
        long prevFmId = -1;
        boolean excludeBP = false;
        ProductListPerCustomer plpc = null;

        // Starts at 1 because type slot 0 is never used on this path.
        for (int i = 1; i < nrOfTypes; i++) {
            prices[i] = new HashMap();
            billedQtyForProcessBU_detail[i] = new HashMap();
            amountForProcessBU_detail[i] = new HashMap();
        }

        while (it.hasNext()) {
            EmblemHistory eh = (EmblemHistory) it.next();

            // Same group match as for issue histories: both employments null, or both present with
            // equal IDs.
            boolean bOK = (eh.getWearerEmployment() == null && wEmployment == null) ||
                    ((eh.getWearerEmployment() != null && wEmployment != null)
                            && eh.getWearerEmployment().getID() == wEmployment.getID());
            if (!bOK) {
                continue;
            }

            // Emblem histories are grouped by their own business unit, not by a processing unit as
            // issue histories are.
            long processBU_ID = eh.getBusinessUnit().getID();
            custInvGen.write_debugMessage(4, "type " + eh.getEmblemType() + " status " + eh.getStatus());
            //get price from pricematrix
            long fmId = (eh.getUniqueItem() == null || eh.getUniqueItem().getFinishingMethod() == null) ? -1 : eh.getUniqueItem().getFinishingMethod().getID();
            long sdId = (eh.getSizeDefinition() == null) ? -1 : eh.getSizeDefinition().getID();

            if (excludeBudgetProtection) {
                //load plpc
                boolean loadPLPCforBP = (prevProductId != eh.getProduct().getID() ||
                        (eh.getSizeDefinition() != null && prevSizeId != eh.getSizeDefinition().getID()) ||
                        prevFmId != fmId);
                //get info from DB
                if (loadPLPCforBP) {
                    // A null size definition never triggers a reload on its own; the lookup then
                    // uses -1 as the size key.
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(), eh.getProduct().getID(),
                            sdId, fmId);
                }

                // With the garment emblem setting on, both the distribution point and the product
                // list entry must carry the emblem flag. With it off, both must carry the setup
                // flag. Any missing record leaves the history included.
                excludeBP = eh.getDistributionPoint() != null &&
                        eh.getDistributionPoint().getDistribPointBgProtection() != null
                        && plpc != null && plpc.getPlpcBudgetProtection() != null &&
                        ((settingsAndModules.isBpGarmentEmblemProtection() && eh.getDistributionPoint().getDistribPointBgProtection().isGarmentEmblem()
                                && plpc.getPlpcBudgetProtection().isGarmentEmblem()) || //check for emblems only
                                (!settingsAndModules.isBpGarmentEmblemProtection() && eh.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() &&
                                        plpc.getPlpcBudgetProtection().isGarmentSetup())); //check for setup
            }
            // Updated after the check so the next history compares against this one.
            prevProductId = eh.getProduct().getID();
            prevSizeId = sdId;
            prevFmId = fmId;

            // A history with an emblem product and size is priced through a temporary template
            // line. That line keeps the history's template line ID (or -1), carries the customer
            // and uses the emblem product and size. The lookup date is the invoice date, and a
            // missing price becomes -999.0.
            if (eh.getEmblemProduct() != null && eh.getSizeDefinition() != null) {
                EmblemTemplateLine etl = new EmblemTemplateLine((eh.getEmblemTemplateLine() == null) ? -1 : eh.getEmblemTemplateLine().getID());
                etl.setEmblemTemplate(new EmblemTemplate());
                etl.getEmblemTemplate().setCustomer(customer);
                etl.setProduct(new Product(eh.getEmblemProduct().getID()));
                etl.setSizeDefinition(eh.getSizeDefinition());
                GenericPrice gp = pdPrices.findPrice(7, etl, invoiceHeader.getInvoiceDate(), false);

                custInvGen.write_debugMessage(4, "general price for " + eh.getEmblemProduct().getID() + " size " + eh.getSizeDefinition().getID()
                        + " is " + gp);
                eh.setEmblemCharge((gp == null) ? -999.0 : gp.getPrice());
            } else {
                // A history with neither product and size nor a template line is logged and
                // skipped before any total or processed-list update, so it is not marked
                // processed.
                if (eh.getEmblemTemplateLine() == null) {
                    custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Emblem History line that is nether product nor emblem template !");
                    continue;
                }
                // The history's own template line gets a new template carrying the customer, so
                // the price lookup can use the customer.
                eh.getEmblemTemplateLine().setEmblemTemplate(new EmblemTemplate());
                eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer(customer);
                GenericPrice gp = pdPrices.findPrice(7, eh.getEmblemTemplateLine(), invoiceHeader.getInvoiceDate(), false);
                eh.setEmblemCharge((gp == null) ? -999.0 : gp.getPrice());
            }

            // Grouping uses the charge as a boxed Double key, so all histories with -999.0 form
            // their own group apart from the priced ones of the same type.
            ArrayList al = (ArrayList) prices[eh.getEmblemType()].get(eh.getEmblemCharge());
            if (al == null) {
                al = new ArrayList();
                prices[eh.getEmblemType()].put(eh.getEmblemCharge(), al);
            }

            // Once any history lacks a price, price stays -999.0 for the rest of the call. It is
            // passed when non-detailed lines are created, before setPrice replaces it with
            // globalPrice.
            if (eh.getEmblemCharge() == -999.0) {
                price = -999.0;
            }

            //make assign status bilable to invoice
            if (eh.getStatus() == 0) {
                //make future lines ready for further processing
                al.add(eh);
            }

            // Unpriced histories get a zero amount, and globalPrice switches to the -999.0 marker
            // for the non-detailed lines of this group.
            if (eh.getEmblemCharge() == -999.0) {
                eh.setAmount(0.0);
                globalPrice = -999.0;
            } else {
                // Not rounded per history on this path; rounding happens on the summed line
                // amount. Example: charge 1.25 × quantity 3 gives 3.75.
                eh.setAmount(eh.getEmblemCharge() * eh.getQuantity());
            }

            // Status 1 is set after the status 0 check above, so the history is already listed for
            // the detailed sums but contributes a zero amount.
            if (firstFreePrep) {
                eh.setAmount(0.0);
                eh.setStatus(1);
            }

            // Quantity and amount are zeroed on the history itself, so the detailed sums read from
            // the price lists also see zero.
            if (excludeBP) {
                eh.setQuantity(0L);
                eh.setAmount(0.0);
            }

            // In detailed mode the totals go to the maps of the history's emblem type, where only
            // the unit keys matter later. Otherwise they are added to the shared maps, on top of
            // what the prep charge step left there for the same unit.
            if (detailed) {
                int billQty;
                double amount;
                if ((Integer) billedQtyForProcessBU_detail[eh.getEmblemType()].get(processBU_ID) != null) {
                    billQty = (Integer) billedQtyForProcessBU_detail[eh.getEmblemType()].get(processBU_ID);
                    amount = (Double) amountForProcessBU_detail[eh.getEmblemType()].get(processBU_ID);
                } else {
                    billQty = 0;
                    amount = 0.0;
                }
                billQty += (excludeBP ? 0 : eh.getQuantity());
                amount += (excludeBP ? 0.0 : eh.getAmount());
                billedQtyForProcessBU_detail[eh.getEmblemType()].put(processBU_ID, billQty);
                amountForProcessBU_detail[eh.getEmblemType()].put(processBU_ID, amount);
            } else {
                int billQty;
                double amount;
                // The casts rely on both steps storing Integer quantities and Double amounts under
                // Long unit IDs.
                if ((Integer) billedQtyForProcessBU.get(processBU_ID) != null) {
                    billQty = (Integer) billedQtyForProcessBU.get(processBU_ID);
                    amount = (Double) amountForProcessBU.get(processBU_ID);
                } else {
                    billQty = 0;
                    amount = 0.0;
                }
                billQty += (excludeBP ? 0 : eh.getQuantity());
                amount += (excludeBP ? 0.0 : eh.getAmount());
                billedQtyForProcessBU.put(processBU_ID, billQty);
                amountForProcessBU.put(processBU_ID, amount);
            }

            // Registers the history once, whether or not it was billable.
            addToProcessedEntitiesEmblemHistory(eh);
        }

        // Walks emblem types 1 to 4, then each distinct charge, then each unit seen for that type.
        // For each, it writes an EMBLEM line at that charge with the summed quantity and amount of
        // that unit's listed histories. Example: two company emblems at 2.50 in unit 5, quantities
        // 4 and 2, give one line of 6 at 2.50 with amount 15.00.
        if (detailed) {
            for (int i = 1; i < nrOfTypes; i++) {
                //PER PRICE
                Iterator enumIter = prices[i].keySet().iterator();

                while (enumIter.hasNext()) {
                    Double dPrice = (Double) enumIter.next();
                    ArrayList lines = (ArrayList) prices[i].get(dPrice);
                    String description = null;

                    // Types 3, 1, 2 and 4 get fixed English descriptions here, while the
                    // periodical path reads them from resources.
                    if (i == 3) {
                        description = "Other Emblems";
                    } else if (i == 1) {
                        description = "Company Emblems";
                    } else if (i == 2) {
                        description = "Name Emblems";
                    } else if (i == 4) {
                        description = "Title Emblems";
                    }
                    //PER PROCESSING BUSINESS UNIT
                    Iterator enumProcessBU = billedQtyForProcessBU_detail[i].keySet().iterator();
                    // The units come from the type's detail map, so a unit that only had a history
                    // of another type is not visited for this type.
                    while (enumProcessBU.hasNext()) {
                        long processBU_ID = (Long) enumProcessBU.next();
                        Iterator itLines = lines.iterator();
                        int billQty = 0;
                        double amount = 0.0;
                        while (itLines.hasNext()) {
                            EmblemHistory eh = (EmblemHistory) itLines.next();
                            if (eh.getBusinessUnit().getID() == processBU_ID) {
                                // Sums only the listed histories of this unit, so zeroed
                                // first-free or budget-protected histories lower the line.
                                billQty += eh.getQuantity();
                                amount += eh.getAmount();
                            }
                        }

                        // A charge group whose rounded sum is zero for this unit gives no line,
                        // which also drops unpriced groups because their histories have amount
                        // 0.0.
                        if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
                            InvoiceLine invLine = createProductInvoiceLineDummyPLPC(
                                    invoiceHeader, wEmployment, "EMBLEM", description,
                                    0, dPrice, 0.0, 0, billQty, 0, true,
                                    null, null, null, 0.0, processBU_ID, false);

                            //set amount
                            invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                            // Each created line takes the next number from the shared counter of
                            // the invoice entities.
                            invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

                            if (customer.getEmblemSpecification() == 1 ||
                                    customer.getEmblemSpecification() == 2) {
                                invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes()
                                        .get(1));

                            }

                            // Specification 2 gives emblem lines subtype 9 and code PREP CHARGE,
                            // the same as the prep charge lines; every other specification uses
                            // subtype 10.
                            if (customer.getEmblemSpecification() == 2) {
                                invLine.setInvoiceLineSubType(9L);
                                invLine.setCode("PREP CHARGE");
                            } else {
                                invLine.setInvoiceLineSubType(10L);
                            }

                            if (invoiceLineUtilityBean == null) {
                                //initialise
                                invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);

                            }
                            invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());

                            invoiceHeader.getInvoiceLines().add(invLine);
                        }
                    }
                }
            }
        } else {
            // One EMBLEM line per unit key in the shared maps. This includes units that only had
            // prep charges from issue histories of this group, because both steps write into these
            // maps.
            Iterator enumProcessBU = billedQtyForProcessBU.keySet().iterator();
            while (enumProcessBU.hasNext()) {
                long processBU_ID = (Long) enumProcessBU.next();

                // Each key has both a quantity and an amount, since both steps always put them
                // together.
                int billQty = (Integer) billedQtyForProcessBU.get(processBU_ID);
                double amount = (Double) amountForProcessBU.get(processBU_ID);


                if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
                    InvoiceLine invLine = createProductInvoiceLineDummyPLPC(
                            invoiceHeader, wEmployment, "EMBLEM",
                            getInvLineDescription(customer.getLanguage(), null),
                            0, price, 0.0, 0, billQty, 0, true,
                            null, null, null, 0.0, processBU_ID, false);

                    // globalPrice is 0.0 unless some emblem history of this group had no price, in
                    // which case the line shows -999.0.
                    invLine.setPrice(globalPrice);

                    //set all other fields
                    invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                    // Numbered before the parent type and subtype are set, in the same order as
                    // the detailed branch.
                    invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

                    if (customer.getEmblemSpecification() == 1 ||
                            customer.getEmblemSpecification() == 2) {
                        invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes()
                                .get(1));
                    }

                    if (customer.getEmblemSpecification() == 2) {
                        invLine.setInvoiceLineSubType(9L);
                        invLine.setCode("PREP CHARGE");
                    } else {
                        invLine.setInvoiceLineSubType(10L);
                    }

                    if (invoiceLineUtilityBean == null) {
                        //initialise
                        invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);

                    }
                    invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());

                    invoiceHeader.getInvoiceLines().add(invLine);
                }
            }
        }
    }

    /**
     * The amount is price × quantity, rounded to the currency decimals, or 0.0 when the price is
     * unpriced, budget-protected or first free. It is set whatever status results; only status 0
     * is totalled later. Example: status 0, price 2.00, quantity 3, assigned after the free end
     * gives amount 6.00 and keeps status 0.
     */
    protected void setStatusAndAmountOnIssueHistory(InvoiceHeader invoiceHeader, Date endFreeDate, double price, IssueHistory ih, boolean excludeBP, boolean firstFreePrep) {
        ih.setAmount(((price != -999.0 && !excludeBP && !firstFreePrep) ? ABSNumberUtils.round(price * ih.getQuantity(),
                invoiceHeader.getCurrency().getInvoiceAmountDecimals()) : 0.0));
        // Statuses 1 and 2 are never changed. For the others the first matching rule wins: 3 for
        // status 0 with a reason code that forbids prep charges, 4 when assigned before the free
        // end date, 5 when unpriced, back to 0 when a former 5 now has a price, and 4 on the first
        // direct invoice.
        if (ih.getIssueStatus() != 1 && ih.getIssueStatus() != 2) {
            if (!ih.getReasonCode().isAllowPrepCharges() && ih.getIssueStatus() == 0) {
                //reason code does not allow prep charges
                ih.setIssueStatus(3);
            } else if (ABSDateUtils.compareSQLDates(ih.getAssignDate(), endFreeDate) < 0) {
                //inside the free period
                ih.setIssueStatus(4);
            } else if (price == -999.0) {
                ih.setIssueStatus(5);
            } else if (ih.getIssueStatus() == 5) {
                ih.setIssueStatus(0);
            } else if (firstFreePrep) {
                ih.setIssueStatus(4);
            }
        } else if (price == -999.0) {
            // Replaces the -999.0 stored earlier by setPrepCharge, so statuses 1 and 2 keep a prep
            // charge of 0.0 when no price exists.
            ih.setPrepCharge(0.0);
        }
    }

    /**
     * Uses the invoice end date and the reason code ID, or -1 without a reason code. A null result
     * becomes the -999.0 marker that the callers test.
     */
    protected double findPrice(InvoiceHeader invoiceHeader, IssueHistory ih) throws ServerArchipelException {
        IPOPrice poPrice = pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(),
                invoiceHeader.getEndDate(), (ih.getReasonCode() == null) ? -1 : ih.getReasonCode().getID());
        //error handling after the function
        return (poPrice == null) ? -999.0 : poPrice.getPrice();
    }

    /**
     * Gives the line the next number from the invoice entities' counter, subtype 9 and the code
     * PREP CHARGE. Used for both kinds of prep charge line in createIssueHistoryPrepCharge.
     */
    protected void setInvoiceLineTypeAndSubtype(InvoiceLine invLine, Customer customer) throws ServerArchipelException {
        //set all other fields
        invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
        invLine.setInvoiceLineSubType(9L);
        invLine.setCode("PREP CHARGE");
    }



    /**
     * True only when the budget protection module is on and the customer has a protection record
     * with the setup flag. When false, createIssueHistoryPrepCharge never loads product list
     * entries.
     */
    protected boolean verifyIfExcludeBugdetProtection(Customer customer) {
        return settingsAndModules.isModuleBudgetProtection() &&
                customer.getCustomerBudgetProtection() != null && customer.getCustomerBudgetProtection().isGarmentSetup();
    }

    /**
     * Same module and record checks as above. The garment emblem setting decides whether the
     * customer's emblem flag or setup flag counts.
     */
    private boolean verifyIfExcludeBugdetProtectionForEmblems(Customer customer) {
        return settingsAndModules.isModuleBudgetProtection() &&
                customer.getCustomerBudgetProtection() != null &&
                ((settingsAndModules.isBpGarmentEmblemProtection() && customer.getCustomerBudgetProtection().isGarmentEmblem()) ||
                        (!settingsAndModules.isBpGarmentEmblemProtection() && customer.getCustomerBudgetProtection().isGarmentSetup())
                );
    }


    /**
     * Runs the three periodical steps in a fixed order: emblem and prep charge lines, then
     * restocking lines, then label lines. Each step reads its own collection and returns early
     * when that collection is empty, so one empty collection does not stop the others.
     */
    public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        if (!custInvGen.isInvoiceLineTypeDefined(12)) {
            return;
        }
        custInvGen.write_debugMessage(1, "Create EMBLEM Invoice Lines");
        createEmblemInvoiceLines(invoiceHeader);
        custInvGen.write_debugMessage(1, "Create RESTOCKING Invoice Lines");
        createRestockingInvoiceLines(invoiceHeader);
        custInvGen.write_debugMessage(1, "Create EMBLEM Invoice Lines for Printed Labels");
        createLabelInvoiceLines(invoiceHeader);
    }


    /**
     * The locals here have the same name as the direct-path fields and hide them, so this path
     * neither reads nor changes the shared fields.
     */
    protected void createEmblemInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        ArrayList emblemHistories = custInvGen.getInitialCollection(CustomerCollection.EMBLEMHISTORY);
        ArrayList issueLines = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY);
        if ((issueLines == null || issueLines.isEmpty()) &&
                (emblemHistories == null || emblemHistories.isEmpty())) {
            return;
        }


        // The three process beans are fetched per call and passed to both helpers, which fill
        // separate lists with them.
        CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
        CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
        InvoiceLineActivityProcess ila  = Main.getBean(InvoiceLineActivityProcess.class);

        // With this export module, the in-circulation date replaces the assign date for the free
        // period test and the cost center report week. The activity week still uses the assign
        // date.
        boolean exportProteus = custInvGen.hasModule(ABSModules.EXPORTPROTEUS);

        // Prep charges are created before emblem charges, so their lines get the lower line
        // numbers when both exist.
        if (issueLines != null && !issueLines.isEmpty()) {
            //prep charges of the issue histories
            createInvoiceLineforIssueHistory(custInvGen, invoiceHeader, issueLines, ccrp, ccil, ila, exportProteus);
        }


        //emblem charges
        if (emblemHistories != null && !emblemHistories.isEmpty()) {
            // The emblem step keeps its own totals and does not add to the prep charge figures on
            // this path.
            createInvoiceLineForEmblem(custInvGen, invoiceHeader, emblemHistories, ccrp, ccil, ila);
        }
    }

    /**
     * Periodical emblem lines. Arrays of size 5 index types 0 to 4.
     */
    private void createInvoiceLineForEmblem(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader, ArrayList emblemHistories, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, InvoiceLineActivityProcess ila) throws ServerArchipelException {
        //------- set the initial values
        double price = 0.0;
        int billQty = 0;
        double amount = 0.0;

        // Specifications 1 and 3 split the output per emblem type; any other value gives one
        // EMBLEM line for all types together.
        boolean detailed = (invoiceHeader.getCustomer().getEmblemSpecification() == 3 ||
                invoiceHeader.getCustomer().getEmblemSpecification() == 1);

        Iterator it = emblemHistories.iterator();
        // Unlike the direct path, slot 0 is initialised as well, so an emblem type of 0 is grouped
        // rather than failing.
        HashMap prices[] = new HashMap[5];

        for (int i = 0; i < 5; i++) {
            prices[i] = new HashMap();
        }
        // Separate cost center report and cost center invoice lists for types 3, 1 and 2 in
        // detailed mode, plus one pair used when not detailed. Each pair is attached to the line
        // of its type together with the matching activity list.
        ArrayList costCenterReportLines_OTHER = new ArrayList();
        ArrayList costCenterInvoiceLines_OTHER = new ArrayList();
        ArrayList costCenterReportLines_COMPANY = new ArrayList();
        ArrayList costCenterInvoiceLines_COMPANY = new ArrayList();
        ArrayList costCenterReportLines_NAME = new ArrayList();
        ArrayList costCenterInvoiceLines_NAME = new ArrayList();

        ArrayList costCenterReportLines = new ArrayList();
        ArrayList costCenterInvoiceLines = new ArrayList();

        // Activity lists with the same split, filled by insertOrUpdateRelatedInfo alongside the
        // report and invoice lists.
        ArrayList invoiceLineActivitiesPerProcBU_OTHER = new ArrayList();
        ArrayList invoiceLineActivitiesPerProcBU_COMPANY = new ArrayList();
        ArrayList invoiceLineActivitiesPerProcBU_NAME = new ArrayList();
        ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();

        while (it.hasNext()) {
            EmblemHistory eh = (EmblemHistory) it.next();
            //get price from the price matrix
            if (eh.getEmblemProduct() != null && eh.getSizeDefinition() != null) {
                // Unlike the direct path, which passes -1, a history without a template line
                // leaves the ID at the no-argument constructor's default.
                EmblemTemplateLine etl = new EmblemTemplateLine();

                if (eh.getEmblemTemplateLine() != null) {
                    etl.setID(eh.getEmblemTemplateLine().getID());
                }
                etl.setEmblemTemplate(new EmblemTemplate());
                etl.getEmblemTemplate().setCustomer(invoiceHeader.getCustomer());
                etl.setProduct(new obvatia.bl.product.Product(eh.getEmblemProduct().getID()));
                etl.setSizeDefinition(eh.getSizeDefinition());
                GenericPrice gp = pdPrices.findPrice(7, etl, invoiceHeader.getInvoiceDate(), false);

                custInvGen.write_debugMessage(4, "general price for " + eh.getEmblemProduct().getID() + " size " + eh.getSizeDefinition().getID()
                        + " is " + gp);

                // A missing price becomes -999.0 as the history's emblem charge, which is then
                // also its group key in prices.
                eh.setEmblemCharge((gp == null) ? -999.0 : gp.getPrice());

            } else {
                //neither emblem product nor emblem template line: skip
                if (eh.getEmblemTemplateLine() == null) {
                    // Skipped before grouping, totals and the processed list, so such a history is
                    // not marked processed.
                    custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() +
                            ": Emblem History line is neither product nor emblem template !");
                    continue;
                }

                //price via the emblem template line
                eh.getEmblemTemplateLine().setEmblemTemplate(new EmblemTemplate());
                // The history's template line gets a new template carrying the customer before the
                // price lookup.
                eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer(invoiceHeader.getCustomer());
                GenericPrice gp = pdPrices.findPrice(7, eh.getEmblemTemplateLine(), invoiceHeader.getInvoiceDate(), false);
                eh.setEmblemCharge((gp == null) ? -999.0 : gp.getPrice());
            }
            //---------------------------------------------------------------------------------------------------
            ArrayList al = (ArrayList) prices[eh.getEmblemType()].get(eh.getEmblemCharge());
            if (al == null) {
                al = new ArrayList();
                prices[eh.getEmblemType()].put(eh.getEmblemCharge(), al);
            }

            // Here price is only a marker. It stays 0.0 unless some history lacks a price, and
            // then every line of this call shows -999.0.
            if (eh.getEmblemCharge() == -999.0) {
                price = -999.0;
            }

            //make assign status bilable to invoice
            if (eh.getStatus() == 0)
            {
                //make future lines ready for further processing
                al.add(eh);
            }

            if (eh.getEmblemCharge() == -999.0) {
                eh.setAmount(0.0);
            } else {
                // This path rounds each history's amount, so the line total is a sum of rounded
                // amounts. Example: charge 0.333 × quantity 3 = 0.999, stored as 1.00 with two
                // decimals.
                eh.setAmount(ABSNumberUtils.round(eh.getEmblemCharge() * eh.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
            // Only status 0 histories feed the cost center lists and the running totals. In
            // detailed mode, types other than 3, 1 and 2 reach no cost center list, and the
            // running totals are not used because the detailed output recomputes them per type.
            if (eh.getStatus() == 0) {
                if (detailed) {
                    if (eh.getEmblemType() == 3) {
                        insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_OTHER,
                                costCenterInvoiceLines_OTHER, invoiceLineActivitiesPerProcBU_OTHER, eh);

                    } else if (eh.getEmblemType() == 1) {
                        insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_COMPANY,
                                costCenterInvoiceLines_COMPANY, invoiceLineActivitiesPerProcBU_COMPANY, eh);
                    } else if (eh.getEmblemType() == 2) {
                        insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_NAME,
                                costCenterInvoiceLines_NAME, invoiceLineActivitiesPerProcBU_NAME, eh);
                    }
                } else {
                    insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines,
                            costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, eh);
                }
                // These sums are used only by the non-detailed line.
                billQty += eh.getQuantity();
                amount += eh.getAmount();
            }
            addToProcessedEntitiesEmblemHistory(eh);
        }
        // Per type, quantity and amount are summed over all of the type's charge groups, so one
        // line per type covers every charge. Example: company emblems at 2.00 × 5 and 3.00 × 1
        // give one line of 6 with amount 13.00.
        if (detailed) {
            boolean hasElem = false;
            // The totals and hasElem are reset per type, so each type's line carries only its own
            // histories.
            for (int i = 0; i < 5; i++) {
                Iterator enumIter = prices[i].keySet().iterator();
                hasElem = false;
                billQty = 0;
                amount = 0.0;
                while (enumIter.hasNext()) {
                    hasElem = true;
                    Double dPrice = (Double) enumIter.next();
                    ArrayList lines = (ArrayList) prices[i].get(dPrice);


                    Iterator itLines = lines.iterator();
                    while (itLines.hasNext()) {
                        EmblemHistory eh = (EmblemHistory) itLines.next();
                        billQty += eh.getQuantity();
                        amount += eh.getAmount();
                    }
                }
                // hasElem is true as soon as the type has a charge group, even one whose list is
                // empty. The rounded amount check below then decides whether a line is written.
                if (hasElem) {
                    String description = null;
                    // Types 0 and 4 keep a null description.
                    if (i == 3) {
                        description = res.getString("txtOtherEmblems");
                    } else if (i == 1) {
                        description = res.getString("txtCompanyEmblems");
                    } else if (i == 2) {
                        description = res.getString("txtNameEmblems");
                    }

                    if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
                        // The line uses the session's current business unit, not the units of the
                        // histories; per-unit detail lives in the activity lists attached next.
                        InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, "EMBLEM", description, billQty, 0.0, 0.0,
                                ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0,
                                session.getCurrentBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);

                        invLine.setInvoiceLineSubType(10L);
                        invLine.setPrice(price);

                        // Only types 3, 1 and 2 get their cost center and activity lists attached.
                        if (i == 3) {
                            setAllRelatedInfo(costCenterReportLines_OTHER, costCenterInvoiceLines_OTHER,
                                    invoiceLineActivitiesPerProcBU_OTHER, invLine);
                        } else if (i == 1) {
                            setAllRelatedInfo(costCenterReportLines_COMPANY, costCenterInvoiceLines_COMPANY,
                                    invoiceLineActivitiesPerProcBU_COMPANY, invLine);
                        } else if (i == 2) {
                            setAllRelatedInfo(costCenterReportLines_NAME, costCenterInvoiceLines_NAME,
                                    invoiceLineActivitiesPerProcBU_NAME, invLine);
                        }
                    }
                }
            }
        } else {
            // The single line needs a non-zero rounded amount and carries all status 0 emblem
            // histories of every type.
            if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {

                InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, "EMBLEM",
                        getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()),
                        billQty, 0.0, 0.0, ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                        0.0, session.getCurrentBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);

                invLine.setInvoiceLineSubType(10L);
                // Shows 0.0, or -999.0 when any history in the list lacked a price.
                invLine.setPrice(price);
                setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines,
                        invoiceLineActivitiesPerProcBU, invLine);
            }
        }
    }

    /**
     * Creates the prep charge lines of the issue histories, per cost center when the customer splits invoices.
     *
     * @throws ServerArchipelException
     */
    private void createInvoiceLineforIssueHistory(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader,
                                                  ArrayList issueLines, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, InvoiceLineActivityProcess ila
            , boolean exportProteus) throws ServerArchipelException {
        // Collects each cost center with a billable history once (by ID), for the split-invoice
        // branch.
        ArrayList distinctCostCenters = new ArrayList();
        double billQty = 0.0;
        double amount = 0.0;

        // Same free period end as setEndFreeDate, computed again because this path does not call
        // it.
        Date endFreeDate = ABSDateUtils.getDatePlusDays(invoiceHeader.getCustomer().getDateActive(),
                invoiceHeader.getCustomer().getDaysNoPrepCharge());

        custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);

        ArrayList costCenterReportLines = new ArrayList();
        ArrayList costCenterInvoiceLines = new ArrayList();
        ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
        boolean priceNull = false;
        BusinessUnit processBU = null;
        Iterator it = issueLines.iterator();

        while (it.hasNext()) {
            IssueHistory ih = (IssueHistory) it.next();

            // Taken from the first history and used for every line of this call. The activity
            // lists still record each history's own processing unit.
            if (processBU == null) {
                processBU = getProcessBU(ih);
            }

            // One lookup per history, because the price depends on the reason code. A null result
            // is the unpriced case tested below.
            IPOPrice poPrice = pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(),
                    invoiceHeader.getEndDate(), (ih.getReasonCode() == null) ? -1 : ih.getReasonCode().getID());
            //error handling after the function
            double price = (poPrice == null) ? -999.0 : poPrice.getPrice();

            // Statuses 1 and 2 keep their status and get price 0.0 when none is found. Otherwise,
            // status 0 with a reason code that forbids prep charges becomes 3. All remaining cases
            // go through the date and price rules: 4 before the free end, 5 when unpriced, 0 when
            // a former 5 is now priced. This path has no first-invoice rule.
            if (ih.getIssueStatus() == 1
                    || ih.getIssueStatus() == 2) {
                if (poPrice == null)
                    price = 0.0;
            } else if (!ih.getReasonCode().isAllowPrepCharges() &&
                    //reason code does not allow prep charges
                    ih.getIssueStatus() == 0) {
                ih.setIssueStatus(3);
            } else {
                if (ABSDateUtils.compareSQLDates(!exportProteus ? ih.getAssignDate() : ih.getInCircDate(), endFreeDate) < 0) {
                    ih.setIssueStatus(4);
                } else if (poPrice == null) {
                    ih.setIssueStatus(5);
                } else if (ih.getIssueStatus() == 5) {
                    ih.setIssueStatus(0);
                }
            }

            // A forbidden-reason history without a price stores 0.0 instead of the -999.0 marker
            // as its prep charge.
            if (ih.getIssueStatus() == 3
                    && poPrice == null) {
                price = 0.0;
            }
            //END OF ERROR HANDLING
            setPrepCharge(price, ih);

            // The amount is zero only when the lookup failed. Status 3 or 4 histories with a price
            // still carry an amount, but only status 0 is totalled.
            ih.setAmount((poPrice == null) ? 0.0 : ABSNumberUtils.round(price * ih.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

            addToProcessedEntitiesIssueHistory(ih);

            custInvGen.write_debugMessage(6, "IssueHistoryID=" + ih.getID() + ", QTY=" + ih.getQuantity() + ", price=" + price +
                    ", ReasonCodeID=" + ((ih.getReasonCode() == null) ? -999L : ih.getReasonCode().getID()) +
                    ", STATUS=" + ih.getIssueStatus() + ", ASSIGNDATE=" + (!exportProteus ? ih.getAssignDate() : ih.getInCircDate()) +
                    " ON BusinessUnit_ID= " + processBU.getID());

            // Each status 0 history is recorded three times: in the cost center report by
            // year-of-week and week of the chosen date, in the cost center invoice totals, and in
            // the activities of its processing unit.
            if (ih.getIssueStatus() == 0) {
                //generate lines for every business unit
                ccrp.insertOrUpdateCostCenterReport(costCenterReportLines,
                        ih.getDistributionPoint().getCostCenter(),
                        ABSDateUtils.getYearNumberOfWeek(!exportProteus ? ih.getAssignDate() : ih.getInCircDate()),
                        ABSDateUtils.getWeekNumber(!exportProteus ? ih.getAssignDate() : ih.getInCircDate()), ih.getQuantity(), ih.getAmount());

                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, ih.getDistributionPoint().getCostCenter(),
                        ih.getQuantity(), ih.getAmount(), ih.getQuantity(), false);

                // The activity entry gets the cost center only when the customer splits invoices
                // (value 2); otherwise the cost center is null.
                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, ih.getProcessBusinessUnit(), (invoiceHeader.getCustomer().getSplitInvoices() != 2) ? null : ih.getDistributionPoint().getCostCenter(),   //per customer
                        ABSDateUtils.getYearNumberOfWeek(ih.getAssignDate()), ABSDateUtils.getWeekNumber(ih.getAssignDate()),
                        ih.getQuantity(), ih.getAmount());

                amount += ih.getAmount();

                billQty += ih.getQuantity();

                // Compared by cost center ID, so each cost center is split out once.
                if (!existsCostCenter(distinctCostCenters, ih.getDistributionPoint().getCostCenter().getID())) {
                    distinctCostCenters.add(ih.getDistributionPoint().getCostCenter());
                }
            }
            // Set once any history still has the -999.0 price and never cleared, so one unpriced
            // history marks the whole prep charge line.
            if (price == -999.0) {
                priceNull = true;
            }
        }


        // Without splitting, one PREP CHARGE line holds all billable histories. It is written when
        // the quantity total is non-zero; the test is on quantity, not on amount.
        if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {

            // billQty is a double here, so the comparison with 0 is numeric.
            if (billQty != 0) {
                InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, "PREP CHARGE",
                        getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()),
                        billQty, 0.0, 0.0, ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0,
                        processBU.getID(), "", 0.0, 0.0, 0, 0.0);
                invLine.setInvoiceLineSubType(9L);
                invLine.setPrice(priceNull ? -999.0 : 0.0);
                setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
            }
        } else //per costcenter
        {
            // With splitting, each cost center gets its own line built from its extracted part of
            // the three lists.
            Iterator itCC = distinctCostCenters.iterator();
            while (itCC.hasNext()) {
                CostCenter costCenter = (CostCenter) itCC.next();
                List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
                List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
                List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
                // A cost center without report entries gets no line.
                if (costCenterReportLinesSplit == null || costCenterReportLinesSplit.isEmpty()) {
                    continue;
                }
                // The line's quantity comes from the extracted report entries rather than from the
                // running total.
                billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0, 1.0);
                if (billQty != 0) {
                    InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, "PREP CHARGE",
                            getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()),
                            billQty, 0.0, 0.0, ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0,
                            processBU.getID(), "", 0.0, 0.0, 0, 0.0);
                    invLine.setInvoiceLineSubType(9L);
                    invLine.setPrice(priceNull ? -999.0 : 0.0);
                    setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit, invLine);
                }
            }
        }
    }


    /**
     * Adds the history to the processed list only once, using contains. It does nothing when the
     * entities, the processed set or its issue list is null.
     */
    protected void addToProcessedEntitiesIssueHistory(IssueHistory ih) {
        if (invoiceEntities != null) {
            if (invoiceEntities.getProcessedInvoiceEntities() != null) {
                if (invoiceEntities.getProcessedInvoiceEntities().getIssueHistories() != null) {
                    if (!invoiceEntities.getProcessedInvoiceEntities()
                            .getIssueHistories().contains(ih)) {
                        invoiceEntities.getProcessedInvoiceEntities().getIssueHistories().add(ih);
                    }
                }
            }
        }
    }


    /**
     * Same as for issue histories: added once, and nothing happens when any level of the processed
     * entities is missing.
     */
    protected void addToProcessedEntitiesEmblemHistory(EmblemHistory eh) {
        if (invoiceEntities != null) {
            if (invoiceEntities.getProcessedInvoiceEntities() != null) {
                if (invoiceEntities.getProcessedInvoiceEntities().getEmblemHistories() != null) {
                    if (!invoiceEntities.getProcessedInvoiceEntities()
                            .getEmblemHistories().contains(eh)) {
                        invoiceEntities.getProcessedInvoiceEntities().getEmblemHistories().add(eh);
                    }
                }
            }
        }
    }

    /**
     * Records one emblem history in the three lists. The report is keyed by cost center and the
     * year-of-week and week number of the issue date, and the invoice totals by cost center. The
     * activities are keyed by the history's business unit.
     */
    private void insertOrUpdateRelatedInfo(CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, InvoiceLineActivityProcess ila,
                                           ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines,
                                           ArrayList invoiceLineActivitiesPerProcBU, EmblemHistory eh) {
        ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, eh.getDistributionPoint().getCostCenter(),
                ABSDateUtils.getYearNumberOfWeek(eh.getIssueDate()),
                ABSDateUtils.getWeekNumber(eh.getIssueDate()), eh.getQuantity(), eh.getAmount());
        ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, eh.getDistributionPoint().getCostCenter(),
                eh.getQuantity(), eh.getAmount(), eh.getQuantity(), false);
        // Emblem activities never carry a cost center on this path, even when the customer splits
        // invoices.
        ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, eh.getBusinessUnit(),
                null,   //per customer, hence no cost center
                ABSDateUtils.getYearNumberOfWeek(eh.getIssueDate()), ABSDateUtils.getWeekNumber(eh.getIssueDate()), eh.getQuantity(), eh.getAmount());
    }

    /**
     * Prices each print queue entry, then aggregates billable entries into lines per subtype, and
     * per label layout when the label layout price setting is 2. Curtain labels (type 8) go into a
     * separate total. Without splitting, each aggregated line is written once. With splitting,
     * each line's cost center data is cut per cost center and written once per cost center.
     */
    protected void createLabelInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        ArrayList printLabelLines = custInvGen.getInitialCollection(CustomerCollection.PRINTLABELS);

        if (printLabelLines == null || printLabelLines.isEmpty()) return;
        custInvGen.write_debugMessage(2, "Start to createLabelInvoiceLines with SS LABELLAYOUTPRICE ="
                + settingsAndModules.getLabelLayoutPrice());

        // The helper is chosen by the factory for this generator and header. A null final price
        // becomes the -999.0 marker below.
        InvoiceLineEmblemSubtypeLinePriceHelper priceHelper = InvoiceLineEmblemSubtypeLinePriceHelperFactory
                .getHelper(custInvGen,invoiceHeader);

        // invoice line subtype -> (label layout ID -> line to invoice)
        Map<Integer, Map<Long, InvoiceLineEmblemSubtypeLine>> lineSubTypesToBeInvoiced = new HashMap<>();
        // Subtypes 11 and 42 are always collected. 38 and 41 are collected only when the label
        // layout price setting is non-zero, which matches getSubTypeForInvoiceLine: with setting 0
        // every type 1 or 2 label maps to 11 or 42.
        lineSubTypesToBeInvoiced.put(11, new HashMap<>());
        lineSubTypesToBeInvoiced.put(42, new HashMap<>());
        // Only the keys present in this map produce lines; entries mapped to any other subtype are
        // left out of the label lines.
        if (settingsAndModules.getLabelLayoutPrice() != 0){
            lineSubTypesToBeInvoiced.put(38, new HashMap<>());
            lineSubTypesToBeInvoiced.put(41, new HashMap<>());
        }


        //CURTAIN
        double billQtyCurtain = 0.0;
        double amountCurtain = 0.0;
        // Stays -999.0 until a curtain entry is seen. After that it holds the layout price of the
        // last curtain entry, which is used on the curtain line.
        double priceCurtain = -999.0;
        List<CostCenterReport> costCenterReportLinesCurtain = new ArrayList<>();
        List<CostCenterInvoiceLine> costCenterInvoiceLinesCurtain = new ArrayList<>();
        List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUCurtain = new ArrayList<>();

        // Filled with the cost center of every billable entry, curtain or not, and used only when
        // invoices are split.
        List<CostCenter> distinctCostCenters = new ArrayList<>();

        BusinessUnit processBU = null;

        CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
        CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
        InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);

        //for each print queue
        Iterator it = printLabelLines.iterator();
        while (it.hasNext()) {
            PrintQueue printQueue = (PrintQueue) it.next();
            // All label lines use the business unit of the first entry.
            if (processBU == null) {
                processBU = printQueue.getBusinessUnit();
            }

            // The helper price is the default; the two layout-price cases below can replace it.
            Double finalPrice = priceHelper.getFinalPrice(printQueue);
            if(finalPrice != null){
                printQueue.setPrice(finalPrice);
            }else {
                printQueue.setPrice(-999.0);
            }

            //label layout not set at the customer: not billable
            if (printQueue.getLabelLayout().getLabelType() == 1 &&
                    invoiceHeader.getCustomer().getCodeLabelLayout() == null ||
                    printQueue.getLabelLayout().getLabelType() == 2 &&
                            invoiceHeader.getCustomer().getNameLabelLayout() == null) {
                // Because && binds tighter than ||, the condition reads "type 1 without a code
                // label layout" or "type 2 without a name label layout". Such entries get status
                // 1, which keeps them out of all totals, and their price becomes the layout price,
                // or 0.0 when there is none.
                printQueue.setStatus(1);
                IPOPrice poPriceLL = pdLabelLayoutPrice.getActualPrice(
                        printQueue.getLabelLayout().getID(), invoiceHeader.getEndDate());
                printQueue.setPrice((poPriceLL != null) ? poPriceLL.getPrice() : 0.0);
            }

            //curtain labels use the price of the label layout
            if (printQueue.getLabelLayout().getLabelType() == 8) {
                // Curtain labels always use the label layout price, or 0.0 when none is found,
                // whatever the helper returned.
                IPOPrice poPriceLL = pdLabelLayoutPrice.getActualPrice(
                        printQueue.getLabelLayout().getID(), invoiceHeader.getEndDate());
                printQueue.setPrice((poPriceLL != null) ? poPriceLL.getPrice() : 0.0);
                priceCurtain = printQueue.getPrice();
            }

            //put the totalAmount in printQueue
            printQueue.setAmount((printQueue.getPrice() == -999.0) ? 0.0 : (printQueue.getPrice() * printQueue.getQuantity()));

            writeDebugMessageLabelLayoutForPrintQueue(printQueue);

            // The amount set just above is price × quantity without rounding, or 0.0 for the
            // -999.0 marker. Example: 0.40 × 250 gives 100.00.
            if (printQueue.getStatus() == 0) //bilable ==0 / status active
            {
                //find costCenter
                CostCenter cc = null;

                // Taken from the wearer's distribution point when the entry has an employment,
                // otherwise from the customer's default cost center. The ID check below needs it
                // to be non-null.
                if (printQueue.getWearerEmployment() != null) {
                    cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();
                } else{
                    cc = custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());
                }
                // Compared by ID, so each cost center is split out once.
                if (!existsCostCenter(distinctCostCenters, cc.getID())) {
                    distinctCostCenters.add(cc);
                }
                // Curtain entries feed only the curtain lists and totals here.
                if (printQueue.getLabelLayout().getLabelType() == 8) {
                    //generate lines for every businessunit
                    insertOrUpdateRelatedInfoPrintQueue(ccrp, ccil, ila, invoiceHeader, costCenterReportLinesCurtain,
                            costCenterInvoiceLinesCurtain, invoiceLineActivitiesPerProcBUCurtain, printQueue, cc);

                    amountCurtain += printQueue.getAmount();
                    billQtyCurtain += printQueue.getQuantity();
                }

                // Curtain entries map to their label type 8, which is never a key of the map, so
                // they are not counted twice. Labels of any other unmapped type reach no label
                // line.
                int invoiceLineSubType = getSubTypeForInvoiceLine(printQueue);
                if (lineSubTypesToBeInvoiced.containsKey(invoiceLineSubType)) {
                    Long keyLabelLayoutID = isLabelLayoutPriceAllowSpecificLogAndCog() ? printQueue.getLabelLayout().getID() : -1L;//-1 means allow aggregation

                    // Example: with setting 2, two customer-owned type 1 entries on layouts 10 and
                    // 11 become two subtype 38 lines. With setting 1 they share key -1 and form
                    // one line.
                    Map<Long, InvoiceLineEmblemSubtypeLine> linesWhithSameType = lineSubTypesToBeInvoiced.get(invoiceLineSubType);
                    InvoiceLineEmblemSubtypeLine lineToInvoice;
                    // An existing line keeps the price, code and description of the first entry of
                    // its group; later entries add only quantity and amount.
                    if (linesWhithSameType.containsKey(keyLabelLayoutID)) {
                        lineToInvoice = linesWhithSameType.get(keyLabelLayoutID);
                        lineToInvoice.setBillQty(lineToInvoice.getBillQty() + printQueue.getQuantity());
                        lineToInvoice.setAmount(lineToInvoice.getAmount() + printQueue.getAmount());
                    } else {
                        // Created from the first entry of its subtype and key. The line owns its
                        // own cost center and activity lists, which are filled next.
                        lineToInvoice = new InvoiceLineEmblemSubtypeLine(printQueue.getQuantity(), printQueue.getAmount(),
                                printQueue.getPrice(), printQueue.getLabelLayout().getCode(), printQueue.getLabelLayout().getDescription());
                        linesWhithSameType.put(keyLabelLayoutID, lineToInvoice);
                    }
                    // Every billable entry of the group is recorded in the line's own lists, so
                    // splitting per cost center later works per line.
                    insertOrUpdateRelatedInfoPrintQueue(ccrp, ccil, ila, invoiceHeader, lineToInvoice.getCostCenterReportLines(),
                            lineToInvoice.getCostCenterInvoiceLines(), lineToInvoice.getInvoiceLineActivitiesPerProcBU(), printQueue, cc);
                }

            }
        }

        // processBU was set from the first entry, since the list is not empty here.
        long processBUID = processBU.getID();
        Language customerLanguage = invoiceHeader.getCustomer().getLanguage();
        Language plantLanguage = custInvGen.getInvoiceEntities().getPlantLanguage();

        // The split setting is read once here; the activity entries recorded above already carry a
        // cost center only when it equals 2.
        if(invoiceHeader.getCustomer().getSplitInvoices() != 2){
            lineSubTypesToBeInvoiced.forEach((invoiceLineSubType, linesWhithSameType) ->{
                linesWhithSameType.forEach((keyLabelLayoutID, lineToInvoice)->{
                    generateLine(invoiceHeader, processBUID, customerLanguage, plantLanguage, invoiceLineSubType, lineToInvoice);
                });
            });
            // Without splitting, the curtain line is written whenever its quantity is non-zero,
            // using the code and description of subtype 39.
            if (billQtyCurtain != 0) {
                InvoiceLine invLineCurtain = createVariousInvoiceLine(invoiceHeader,
                        getSubTypeFromResources(39),
                        getInvLineSubTypeDescription(39, customerLanguage, plantLanguage, ""),
                        billQtyCurtain, 0.0, 0.0,
                        ABSNumberUtils.round(amountCurtain, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0,
                        processBUID, "", 0.0, 0.0, 0, 0.0
                );
                invLineCurtain.setInvoiceLineSubType(39L);
                invLineCurtain.setPrice(priceCurtain);
                setAllRelatedInfo(costCenterReportLinesCurtain, costCenterInvoiceLinesCurtain, invoiceLineActivitiesPerProcBUCurtain, invLineCurtain);
            }
        }
        else { //Split invoices
            // With splitting, each cost center pass filters every aggregated line's lists to that
            // cost center.
            Iterator<CostCenter> iteratorDistinctCostCenters = distinctCostCenters.iterator();
            //FOR every COST CENTER
            while (iteratorDistinctCostCenters.hasNext()) {
                CostCenter costCenter = iteratorDistinctCostCenters.next();

                lineSubTypesToBeInvoiced.forEach((invoiceLineSubType, linesWhithSameType) ->{
                    linesWhithSameType.forEach((keyLabelLayoutID, lineToInvoice)->{
                        List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(lineToInvoice.getCostCenterReportLines(), costCenter.getID());
                        List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(lineToInvoice.getCostCenterInvoiceLines(), costCenter.getID());
                        List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila.extractILABasedOnCostCenter(lineToInvoice.getInvoiceLineActivitiesPerProcBU(), costCenter.getID());
                        // Returning from the lambda ends only this one forEach step, so the other
                        // lines of this cost center are still handled.
                        if (costCenterReportLinesSplit == null || costCenterReportLinesSplit.isEmpty()) {
                            return;
                        }
                        // The split line takes its quantity from the extracted report entries, and
                        // its amount, price, code and description from the aggregated line.
                        double billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0, 1.0);
                        InvoiceLineEmblemSubtypeLine lineToInvoiceSplit = new InvoiceLineEmblemSubtypeLine(billQty, lineToInvoice.getAmount(), lineToInvoice.getPrice(), lineToInvoice.getLabelCode(), lineToInvoice.getDescription());
                        lineToInvoiceSplit.setCostCenterReportLines(costCenterReportLinesSplit);
                        lineToInvoiceSplit.setCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
                        lineToInvoiceSplit.setInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit);
                        generateLine(invoiceHeader, processBUID, customerLanguage, plantLanguage, invoiceLineSubType, lineToInvoiceSplit);
                    });
                });

                // The split curtain line needs a positive curtain quantity, while the unsplit line
                // needs only a non-zero one.
                if (billQtyCurtain > 0) {
                    splitPerCostCenterForCurtains(invoiceHeader, amountCurtain, priceCurtain, costCenterReportLinesCurtain,
                            costCenterInvoiceLinesCurtain, invoiceLineActivitiesPerProcBUCurtain, processBU, ccrp, ccil, ila, costCenter);
                }
            }
        }
        // The whole input list, including entries with status 1, is handed over as processed.
        invoiceEntities.getProcessedInvoiceEntities().setPrintLabelLines(printLabelLines);
    }

    /**
     * Setting 2 keeps a separate line per label layout, with that layout's code and description.
     * Any other value aggregates per subtype under key -1.
     */
    private boolean isLabelLayoutPriceAllowSpecificLogAndCog() {
        return settingsAndModules.getLabelLayoutPrice() == 2;
    }

    /**
     * Builds and registers one label line. Catching the checked exception here is required because
     * the callers run it inside Map.forEach lambdas, which cannot throw it. The exception is only
     * logged, so the remaining lines are still written.
     */
    private void generateLine(InvoiceHeader invoiceHeader, long processBUID, Language customerLanguage,
                              Language plantLanguage, Integer invoiceLineSubType, InvoiceLineEmblemSubtypeLine lineToInvoice) {

        // Lines without a positive quantity are skipped, including split lines of cost centers
        // whose report gives zero.
        if(lineToInvoice.getBillQty() <= 0) return;

        // Subtype, price and related lists are set after creation; setAllRelatedInfo attaches the
        // cost center and activity lists of this line.
        try {
            InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeader,
                    getInvoiceLineCode(invoiceLineSubType, lineToInvoice.getLabelCode()),
                    getInvLineSubTypeDescription(invoiceLineSubType, customerLanguage, plantLanguage, lineToInvoice.getDescription()),
                    lineToInvoice.getBillQty(), 0.0, 0.0,
                    ABSNumberUtils.round(lineToInvoice.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0,
                    processBUID, "", 0.0, 0.0, 0, 0.0
            );
            invoiceLine.setInvoiceLineSubType(invoiceLineSubType.intValue());
            invoiceLine.setPrice(lineToInvoice.getPrice());
            setAllRelatedInfo(lineToInvoice.getCostCenterReportLines(), lineToInvoice.getCostCenterInvoiceLines(), lineToInvoice.getInvoiceLineActivitiesPerProcBU(), invoiceLine);
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
    }

    /**
     * Setting 2 with a label subtype uses the label layout's code. Otherwise the code comes from
     * resources, which accept only subtypes 11, 38, 39, 41 and 42.
     */
    private String getInvoiceLineCode(int invoiceLineSubType, String code) throws ServerArchipelException {
        if(isLabelLayoutPriceAllowSpecificLogAndCog() && isLabelLayoutSubType(invoiceLineSubType))
            return code;
        else {
            return getSubTypeFromResources(invoiceLineSubType);
        }
    }

    /**
     * Each of the five label subtypes maps to its own resource key. Any other subtype throws a
     * ServerArchipelException.
     */
    private String getSubTypeFromResources(int invoiceLineSubType) throws ServerArchipelException {
        switch (invoiceLineSubType){
            case 11: return res.getString("invoiceLineCode_CodeLabel");
            case 41: return res.getString("invoiceLineCode_NameLabel_COG");
            case 42: return res.getString("invoiceLineCode_NameLabel");
            case 38: return res.getString("invoiceLineCode_CodeLabel_COG");
            case 39: return res.getString("invoiceLineCode_CurtainLabel");
            default:
                throw new ServerArchipelException("This method, for invoiceLineSubtype = " +
                        invoiceLineSubType + " has no implementation!", "");
        }
    }

    /**
     * Curtain entries (type 8) are logged as CURTAIN. Any other type logs CODE when it is 1 and
     * NAME otherwise.
     */
    private void writeDebugMessageLabelLayoutForPrintQueue(PrintQueue printQueue) {
        if (printQueue.getLabelLayout().getLabelType() == 8) {
            custInvGen.write_debugMessage(3,
                    "CURTAINLabelLayout " + printQueue.getLabelLayout().getCode() +
                            ", QTY=" + printQueue.getQuantity() +
                            ", STATUS=" + printQueue.getStatus() +
                            ", CREATIONDATE=" + printQueue.getCreationDate()
            );
        } else {
            custInvGen.write_debugMessage(3,
                    ((printQueue.getLabelLayout().getLabelType() ==
                            1) ? "CODE" : "NAME") +
                            "LabelLayout " + printQueue.getLabelLayout().getCode() +
                            ", QTY=" + printQueue.getQuantity() +
                            ", STATUS=" + printQueue.getStatus() +
                            ", CREATIONDATE=" + printQueue.getCreationDate()
            );
        }
    }

    /**
     * Writes the curtain line of one cost center, or nothing when that cost center has no curtain
     * report entry. Subtype 39 is not a label layout subtype, so getInvoiceLineCode always returns
     * the resource code here.
     */
    private void splitPerCostCenterForCurtains(InvoiceHeader invoiceHeader, double amountCurtain, double priceCurtain,
                                               List<CostCenterReport> costCenterReportLinesCurtain,
                                               List<CostCenterInvoiceLine> costCenterInvoiceLinesCurtain,
                                               List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUCurtain,
                                               BusinessUnit processBU,
                                               CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil,
                                               InvoiceLineActivityProcess ila, CostCenter costCenter)
            throws ServerArchipelException {
        Language customerLanguage = invoiceHeader.getCustomer().getLanguage();
        Language plantLanguage = custInvGen.getInvoiceEntities().getPlantLanguage();

        List<CostCenterReport> costCenterReportLinesSplitCurtain = ccrp.extractCostCenterReport(costCenterReportLinesCurtain, costCenter.getID());
        List<CostCenterInvoiceLine> costCenterInvoiceLinesSplitCurtain = ccil.extractCostCenterInvoice(costCenterInvoiceLinesCurtain, costCenter.getID());
        List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplitCurtain = ila.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBUCurtain, costCenter.getID());

        // Cost centers that only had non-curtain labels stop here.
        if (costCenterReportLinesSplitCurtain == null || costCenterReportLinesSplitCurtain.isEmpty()) {
            return;
        }
        // The quantity comes from this cost center's extracted report entries.
        double billQtyCurtain = ccrp.processCostCenterReport(costCenterReportLinesSplitCurtain, 0.0, 0.0, 0, false, 0, 1.0);
        InvoiceLine invLineName = createVariousInvoiceLine(invoiceHeader,
                getInvoiceLineCode(39, ""),
                getInvLineSubTypeDescription(39, customerLanguage, plantLanguage, ""),
                billQtyCurtain, 0.0, 0.0,
                ABSNumberUtils.round(amountCurtain, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0,
                processBU.getID(), "", 0.0, 0.0, 0, 0.0
        );
        invLineName.setInvoiceLineSubType(39L);
        invLineName.setPrice(priceCurtain);

        setAllRelatedInfo(costCenterReportLinesSplitCurtain, costCenterInvoiceLinesSplitCurtain, invoiceLineActivitiesPerProcBUSplitCurtain, invLineName);
    }

    /**
     * Records one print queue entry in the three lists. The report and activity weeks come from
     * the creation date, converted to java.sql.Date for the date utilities.
     */
    private void insertOrUpdateRelatedInfoPrintQueue(CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil,
                                                     InvoiceLineActivityProcess ila, InvoiceHeader invoiceHeader,
                                                     List<CostCenterReport> costCenterReportLines,
                                                     List<CostCenterInvoiceLine> costCenterInvoiceLines,
                                                     List<InvoiceLineActivity> invoiceLineActivitiesPerProcBU,
                                                     PrintQueue printQueue, CostCenter cc) {
        // Keyed by the given cost center, which may be the customer's default one when the entry
        // has no wearer employment.
        ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc,
                ABSDateUtils.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
                ABSDateUtils.getWeekNumber(new Date(printQueue.getCreationDate().getTime())), printQueue.getQuantity(), printQueue.getAmount());

        ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc,
                printQueue.getQuantity(), printQueue.getAmount(), printQueue.getQuantity(), false);

        // The activity entry carries the cost center only when the customer splits invoices (value
        // 2).
        ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, printQueue.getBusinessUnit(),
                (invoiceHeader.getCustomer().getSplitInvoices() != 2) ? null : cc, //per customer
                ABSDateUtils.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())), ABSDateUtils.getWeekNumber(new Date(printQueue.getCreationDate().getTime())),
                printQueue.getQuantity(), printQueue.getAmount());
    }

    /**
     * Customer-owned labels of type 1 or 2 get their own subtypes 38 and 41 only when the label
     * layout price setting is non-zero. Otherwise type 1 maps to 11 and type 2 to 42, so both
     * owner kinds share one line. Any other label type is returned unchanged, for example 8 for
     * curtains.
     */
    public int getSubTypeForInvoiceLine(PrintQueue printQueue) {
        int result = -1;
        boolean isCOG = printQueue.isCustomerOwned();
        boolean isLOG = !isCOG;

        // Label-owned entries, and every entry when the setting is 0, take the first two branches.
        if(printQueue.getLabelLayout().getLabelType() == 1 && (isLOG ||  settingsAndModules.getLabelLayoutPrice() == 0 )){
            result = 11;
        }else if(printQueue.getLabelLayout().getLabelType() == 2 && (isLOG ||  settingsAndModules.getLabelLayoutPrice() == 0)){
            result = 42;
        }else if(printQueue.getLabelLayout().getLabelType() == 1 && isCOG){
            result = 38;
        }else if(printQueue.getLabelLayout().getLabelType() == 2 && isCOG){
            result = 41;
        }else {
            // Returning the label type itself means the caller's map lookup finds no key for it.
            result = printQueue.getLabelLayout().getLabelType();
        }

        return result;
    }

    /**
     * Bills restocking fees on out-of-circulation entries, using one price lookup for all of them.
     * Entries with status 0 or 5 are billable. Without a price, the residual value is -999.0 and
     * the amount 0.0. Example: fee 4.50 × quantity 2 gives an amount of 9.00.
     */
    protected void createRestockingInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        ArrayList outOfCircLines =
                custInvGen.getInitialCollection(CustomerCollection.RESTOCKINGLINES);

        if (outOfCircLines == null || outOfCircLines.isEmpty()) {
            return;
        }

        double price = 0.0;
        double billQty = 0.0;
        double amount = 0.0;
        String remark = "";
        ArrayList costCenterReportLines = new ArrayList();
        ArrayList costCenterInvoiceLines = new ArrayList();
        ArrayList distinctCostCenters = new ArrayList();
        ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
        BusinessUnit processBU = null;

        // Looked up once, by customer and invoice end date; every entry uses the same fee.
        IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice(
                invoiceHeader.getCustomer().getID(),
                invoiceHeader.getEndDate());
        Iterator it = outOfCircLines.iterator();


        String code = res.getString("RESTOCK");
        String description = res.getString("RESTOCK_DESCR");

        CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
        CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
        InvoiceLineActivityProcess ila  = Main.getBean(InvoiceLineActivityProcess.class);



        while (it.hasNext()) {
            OutOfCirculationHistory och = (OutOfCirculationHistory) it.next();

            // The fee is stored as the entry's residual value, with -999.0 when no fee exists.
            och.setResidualValue((poPrice == null) ? -999.0 : poPrice.getPrice());
            och.setAmount((poPrice == null) ? 0.0 :
                    ABSNumberUtils.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

            custInvGen.write_debugMessage(3, "RESVAL=" + och.getResidualValue() +
                    ", QTY=" + och.getQuantity() +
                    ", PERC=" + och.getToBeChargePercentage() +
                    ", STATUS=" + och.getStatus());

            // Statuses 0 and 5 are both billable on this path, and the entry's status is left
            // unchanged.
            if (och.getStatus() == 0 || och.getStatus() == 5) {
                // Set from the same single lookup every time, so after the loop it is the fee, or
                // -999.0 when none was found.
                price = (poPrice == null) ? -999.0 : poPrice.getPrice();


                ccrp.insertOrUpdateCostCenterReport(costCenterReportLines,
                        och.getDistributionPoint().getCostCenter(),
                        ABSDateUtils.getYearNumberOfWeek(och.getOutOfCircDate()),
                        ABSDateUtils.getWeekNumber(och.getOutOfCircDate()), och.getQuantity(), och.getAmount());

                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,
                        och.getDistributionPoint().getCostCenter(),
                        och.getQuantity(), och.getAmount(), och.getQuantity(), false);

                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, och.getProcessBusinessUnit(),
                        (invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : och.getDistributionPoint().getCostCenter()),   //per customer
                        ABSDateUtils.getYearNumberOfWeek(och.getOutOfCircDate()),
                        ABSDateUtils.getWeekNumber(och.getOutOfCircDate()), och.getQuantity(), och.getAmount());

                amount += och.getAmount();

                billQty += och.getQuantity();
                if (!existsCostCenter(distinctCostCenters, och.getDistributionPoint().getCostCenter().getID())) {
                    distinctCostCenters.add(och.getDistributionPoint().getCostCenter());
                }
            }
        }
        if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
            // Without splitting, the quantity is taken from the cost center report total rather
            // than from the running sum.
            billQty = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
            if (billQty != 0) {
                InvoiceLine invLine =
                        createVariousInvoiceLine(invoiceHeader, code, description, billQty, 0.0, 0.0,
                                ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price,
                                ((InvoiceLineActivity) invoiceLineActivitiesPerProcBU.get(0)).
                                        getProcessingBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);

                if (!"".equals(remark)) {
                    invLine.setRemark("(Product, Size)=" + remark.substring(1));
                }
                invLine.setInvoiceLineSubType(12L);
                invLine.setPrice(price);
                setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines,
                        invoiceLineActivitiesPerProcBU, invLine);
            }
        } else//per costcenter
        {
            // With splitting, each cost center that had a billable entry gets its own line from
            // its extracted list parts.
            Iterator itCC = distinctCostCenters.iterator();
            while (itCC.hasNext()) {
                CostCenter costCenter = (CostCenter) itCC.next();
                List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
                List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
                List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());

                // A cost center without report entries gets no line.
                if (costCenterReportLinesSplit == null || costCenterReportLinesSplit.isEmpty()) {
                    continue;
                }
                billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0, 1.0);

                if (billQty != 0) {
                    InvoiceLine invLine =
                            createVariousInvoiceLine(invoiceHeader, code, description, billQty, 0.0, 0.0,
                                    ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price,
                                    ((InvoiceLineActivity) invoiceLineActivitiesPerProcBU.get(0)).
                                            getProcessingBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);

                    if (!"".equals(remark)) {
                        invLine.setRemark("(Product, Size)=" + remark.substring(1));
                    }
                    invLine.setInvoiceLineSubType(12L);
                    invLine.setPrice(price);
                    setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit,
                            invoiceLineActivitiesPerProcBUSplit, invLine);
                }
            }
        }

        // The whole input list is handed over as processed, whether or not a line was written.
        invoiceEntities.getProcessedInvoiceEntities().setRestockingLines(outOfCircLines);
    }

    /**
     * With setting 2 and a label subtype, returns the passed layout description unchanged.
     * Otherwise it returns the subtype's stored description in the customer language, then in the
     * plant language, and finally the resource text.
     */
    protected String getInvLineSubTypeDescription(int invoiceLineSubType,
                                                  Language customerLanguage, Language plantLanguage, String description)
            throws ServerArchipelException {
        if(isLabelLayoutPriceAllowSpecificLogAndCog() && isLabelLayoutSubType(invoiceLineSubType)) {
            return description;
        }else {
            // Looked up by this generator's line type and the given subtype in the invoice
            // entities.
            InvoiceLineSubType invoiceLineSubTypeObject = custInvGen.getInvoiceEntities().getInvoiceLineSubtypeDescriptionHS(invoiceLineType,
                    invoiceLineSubType);

            // The plant language is tried only when the customer language has no description.
            DescriptionObject dObj = invoiceLineSubTypeObject.getDescription(customerLanguage);
            if (dObj == null) {
                dObj = invoiceLineSubTypeObject.getDescription(plantLanguage);
            }
            if (dObj != null){
                return dObj.getDescription();
            }else {
                return getSubTypeFromResources(invoiceLineSubType);
            }
        }
    }

    /**
     * Curtain subtype 39 is not included, so curtain lines always use the stored subtype
     * description and the resource code.
     */
    private boolean isLabelLayoutSubType(int invoiceLineSubType) {
        return invoiceLineSubType == 11 ||
                invoiceLineSubType == 42 ||
                invoiceLineSubType == 38 ||
                invoiceLineSubType == 41;
    }
}
