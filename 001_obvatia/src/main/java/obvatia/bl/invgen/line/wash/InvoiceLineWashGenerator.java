/*
 * Builds the wash invoice lines of a customer invoice, and through the same path the sales lines
 * for merchandise found on delivery notes. doGenerateDirectLines handles one product list per
 * customer (PLPC) line: it sets the COG and LOG flags, looks up both wash prices, and hands the
 * work to a lease, per-wearer or product-level line generator. doGenerateWashPeriodicalLines first
 * loads delivery notes and price lists through initializePeriodicalMainData. It then creates lines
 * for each PLPC, for dummy PLPCs built from packing note lines and for disposable items. The steps
 * share the instance fields deliveryNotes, price, the price lists and invoiceEntitiesWash, so the
 * order of calls matters.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.invgen.cust.CustomerInvoice_UtillityBean;
import obvatia.bl.invgen.cust.ProcessedCustomerCollections;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.bl.invgen.line.InvoiceLineUnderuse;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDOveruseHistory;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Class generating invoice lines for wash line type.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashGenerator extends AbstractInvoiceLineGenerator_PLPCbased {
    /**
     * Mode values handed to the per-wearer generator and to the delivered-quantity sum; checkCog
     * picks among them, and COGLOG (0) is also the default type given to the superclass.
     */
    public static final int LOG = 1;
    public static final int COG = 2;
    public static final int COGLOG = 0;

    /**
     * Set at the start of each doGenerateDirectLines call and read by the private helpers during
     * that call. Both flags can be true for the same PLPC line, in which case a LOG line and a COG
     * line are both attempted.
     */
    private boolean createWashCOGLine;
    private boolean createWashLOGLine;
    /**
     * Wash price, sales price and wash discount lists that are active for the invoice, captured
     * once in initializePeriodicalMainData and reused for every dummy PLPC and disposable lookup.
     */
    private ArrayList wPriceLists;
    private ArrayList sPriceLists;
    private ArrayList wDiscountLists;
    /**
     * Decides in initializePeriodicalMainData whether delivery notes are loaded for customers
     * without direct deliveries. It also enables the error exit taken when direct-all-services
     * invoicing finds no usable notes.
     */
    private boolean directEUInvoiceRSC;
    /**
     * Single holder of the per-PLPC wash and sales state. createWashLine passes the same instance
     * to every periodical line generator, and it is also passed to the underuse generator, so
     * resets made here are seen by them.
     */
    private InvoiceEntitiesWash invoiceEntitiesWash = new InvoiceEntitiesWash();
    /**
     * Read only in initializePeriodicalMainData, and only when the FREEOFCHARGECPL setting is 2
     * and the notes carry packing note line IDs.
     */
    private IPDOveruseHistory pdOveruseHistory;

    /**
     * Prototype scope gives each Main.getBean call a fresh instance, so the flag and price fields
     * are never shared between two invoice runs.
     */
    InvoiceLineWashGenerator() {
        super(InvoiceLine.WASH_INVOICE_LINE_TYPE, InvoiceLineWashGenerator.COGLOG);// Default type
    }

    /**
     * @return the directEUInvoiceRSC
     */
    public boolean isDirectEUInvoiceRSC() {
        return directEUInvoiceRSC;
    }

    /**
     * @param directEUInvoiceRSC the directEUInvoiceRSC to set
     */
    public void setDirectEUInvoiceRSC(boolean directEUInvoiceRSC) {
        this.directEUInvoiceRSC = directEUInvoiceRSC;
    }

    /**
     * @return the invoiceEntities_Wash
     */
    public InvoiceEntitiesWash getInvoiceEntities_Wash() {
        return invoiceEntitiesWash;
    }

    /**
     * Generate Invoice Lines for Customer Invoice For Type Wash for a product,
     * size, finishing method defined in the Product List Per Customer (PLPC).
     *
     * @param plpc Product List Per Customer Line to processes
     * @param invoiceHeader Invoice Header Targeted
     * @throws ServerArchipelException
     */
    @Override
    public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // Nothing is generated when the wash line type is not configured for this generator run.
        if (!custInvGen.isInvoiceLineTypeDefined(InvoiceLine.WASH_INVOICE_LINE_TYPE)) {
            return;
        }

        Customer customer = invoiceHeader.getCustomer();

        // A COG line is wanted when the PLPC line has COG enabled under the system setting, or
        // when its charge mode is 0. A LOG line is wanted only when the line itself has LOG
        // enabled.
        if (plpc.isCOGEnabled(settingsAndModules.isSsCogEnabled()) || (plpc.getChargeWashesOnlyForCOG() == 0)) {
            createWashCOGLine = true;
        } else {
            createWashCOGLine = false;
        }
        createWashLOGLine = false;
        if (plpc.isLOGEnabled()) {
            createWashLOGLine = true;
        }

        // Stored in the field so that every sub-generator called below bills with the tax group of
        // this product.
        this.taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, InvoiceLine.WASH_INVOICE_LINE_TYPE, plpc.getProduct().getID());
        // Customer-level special charges for the wash type are merged into the shared
        // specialCharges collection, which the per-wearer and product-level generators receive.
        Map<Integer, ArrayList<SpecialCharge>> custSpecialChargeWash = invoiceEntities.getInvLineTypeCustSpecCharges(customer);
        if (custSpecialChargeWash != null && custSpecialChargeWash.get(InvoiceLine.WASH_INVOICE_LINE_TYPE) != null) {
            specialCharges = PersistentObject.union(specialCharges, custSpecialChargeWash.get(InvoiceLine.WASH_INVOICE_LINE_TYPE));
        }
        // This delivered-quantity-per-inventory path applies only when the module is on, the
        // product is a garment billed by the unitex method, the charge mode is not 4 and the line
        // is not coded uniquely. It both chooses the lease generator and stops the first
        // wearer-inventory cleanup below.
        boolean isDeliveredQtyPerInventoryUnitex = settingsAndModules.isModuleDeliveredQtyPerInventory()
                && (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT)
                && (plpc.getBillingMethod() == ProductListPerCustomer.BILLING_METHOD_UNITEX)
                && (plpc.getChargeWashesOnlyForCOG() != 4)
                && !plpc.isCodeUniquely();
        // Lines are produced only when the wash type exists in the invoice's line types and the
        // PLPC line should be invoiced for non-periodical lines; a dummy PLPC line bypasses the
        // second test.
        if (invoiceEntities.getInvoiceLineTypes().get(InvoiceLine.WASH_INVOICE_LINE_TYPE) != null
                && (plpc.shouldInvoice(InvoiceLine.WASH_INVOICE_LINE_TYPE, InvoiceLine.NON_PERIODICAL_INVOICE_LINES) || plpc.isDummy())) {
            custInvGen.write_debugMessage(4, "Wash");

            // The LOG price is looked up first because findCOGWashPrice reuses it as the COG price
            // when the charge mode is 0.
            GenericWashPrice gwpCOG = null;
            price = findWashPrice(plpc,invoiceHeader);
            gwpCOG = findCOGWashPrice(plpc, invoiceHeader, price, gwpCOG);
            // Starts from the delivered amount minus amountToMinus, clamped at zero. On a billing
            // day the delivered quantities are added to it.
            int billQuantity = getBilledQty(plpc, invoiceHeader);
            invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), false);
            if (plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) && settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod())) {
                billQuantity += pdInvoiceLine.sumOfDeliveredQtysForGarmentWash(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), checkCog(createWashCOGLine, createWashLOGLine));
                invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), true);
            }
            // Validation uses the LOG price when a LOG line is wanted, otherwise the COG price, or
            // WASH_PRICE_NOT_FOUND when none was found. The quantity is billQuantity for
            // bill-on-billing-day methods, otherwise the LOG and COG delivered amounts summed.
            if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), this.createWashLOGLine ? price : (gwpCOG != null ? gwpCOG.getPrice() : GenericWashPrice.WASH_PRICE_NOT_FOUND), settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()) ? billQuantity : deliveredAmount + deliveredAmountCOG, "Wash", invoiceHeader.getCustomer().getNumber())) {
                custInvGen.write_debugMessage(4, "checkInvoiceLineDataOK");

                // With the weekly-changes module, billing method 5, a garment product and weekly
                // changes set on the line, the lease generator bills from wearer inventories.
                // Those inventories are then recorded as processed for delivered quantities.
                if (settingsAndModules.isModuleWashChangesPerWeek()
                        && plpc.getBillingMethod() == 5
                        && plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
                        && plpc.isChangesPerWeek()) {
                    InvoiceLineWashLease invoiceLineWash_Lease = Main.getBean(InvoiceLineWashLease.class);
                    invoiceLineWash_Lease.doGenerate(plpc, invoiceHeader, wearerInventoriesCopyForWash, taxGroup, custSpecChargeAmounts);
                    if (wearerInventoriesCopyForWash != null) {
                        invoiceEntities.getProcessedInvoiceEntities().getProcessedWearerInventoriesForDeliveredQty().addAll(wearerInventoriesCopyForWash);
                    }
                } else {
                    if (isDeliveredQtyPerInventoryUnitex) {
                        InvoiceLineWashLease invoiceLineWash_Lease = Main.getBean(InvoiceLineWashLease.class);
                        invoiceLineWash_Lease.doGenerate(plpc, invoiceHeader, wearerInventoriesCopyForWash, taxGroup, custSpecChargeAmounts);
                        if (wearerInventoriesCopyForWash != null) {
                            invoiceEntities.getProcessedInvoiceEntities().getProcessedWearerInventoriesForDeliveredQty().addAll(wearerInventoriesCopyForWash);
                        }
                    } else if (customer.getGarmentRentSpecification() == 1 && settingsAndModules.isWashOnWearerLevel()) {
                        //=== Billing level: Have to check existed wearerInventory to determine wash.
                        int checkCOG = this.createWashLOGLine ? InvoiceLineWashGenerator.LOG : InvoiceLineWashGenerator.COGLOG;
                        // AUSTRALIA && billing method 3 && price=0 ===> do not generate LOG.

                        this.createWashLOGLine = this.createWashLOGLine && !(settingsAndModules.isAUS() && (plpc.getBillingMethod() == ProductListPerCustomer.BILLING_METHOD_RENTONLY) && (price == 0));
                        if (this.createWashLOGLine) {
                            InvoiceLineWashPerWearer invoiceLineWash_PerWearer = Main.getBean(InvoiceLineWashPerWearer.class);
                            invoiceLineWash_PerWearer.doGenerate(plpc, invoiceHeader, deliveryNotes, checkCOG, price,
                                    discount, taxGroup, custSpecChargeAmounts, specialCharges);
                        }

                        // The COG price starts as the LOG price and is swapped for the separately
                        // found COG price only under the lease-wash-only and delivery-washes-only
                        // charge modes. It is then validated on its own against
                        // deliveredAmountCOG.
                        if (this.createWashCOGLine) {
                            checkCOG = InvoiceLineWashGenerator.COG;
                            double priceCOG = price;
                            if (plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_LEASE_WASH_ONLY_FOR_COG
                                    || plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_ONLY_DELIVERY_WASHES_FOR_COG) {
                                priceCOG = gwpCOG != null ? gwpCOG.getPrice() : GenericWashPrice.WASH_PRICE_NOT_FOUND;
                            }
                            if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), priceCOG, deliveredAmountCOG, "Wash COG", invoiceHeader.getCustomer().getNumber())) {
                                InvoiceLineWashPerWearer invoiceLineWash_PerWearer = Main.getBean(InvoiceLineWashPerWearer.class);
                                invoiceLineWash_PerWearer.doGenerate(plpc, invoiceHeader, deliveryNotes, checkCOG, priceCOG, discount,
                                        taxGroup, custSpecChargeAmounts, specialCharges);
                            }
                        }
                    } else {
                        // Customers not billed at wearer level get one LOG line and/or one COG
                        // line for the whole product, size and finishing method.
                        generateInvoiceLineWashOnProductLevel(plpc,invoiceHeader,gwpCOG);
                    }

                    //Remove the processed Wearer Inventories for this delivery note
                    if (!"*".equals(plpc.getProduct().getCode()) && !isDeliveredQtyPerInventoryUnitex && (this.wearerInventoriesCopyForWash != null)) {
                        Iterator itWI = this.wearerInventoriesCopyForWash.iterator();
                        while (itWI.hasNext()) {
                            WearerInventory wi = (WearerInventory) itWI.next();
                            if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod())) {
                                itWI.remove();
                            }
                        }
                        custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES_FOR_WASH, this.wearerInventoriesCopyForWash);
                    }

                    // Garments billed by the unitex method while garment rent is not stopped are
                    // cleaned again here. This also covers the delivered-quantity-per-inventory
                    // case that the block above skips.
                    boolean isGarmentBM4 = plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && !invoiceEntities.isGarmentRentStop() && plpc.getBillingMethod() == ProductListPerCustomer.BILLING_METHOD_UNITEX;
                    //Remove the processed Wearer Inventories for this delivery note
                    if (!"*".equals(plpc.getProduct().getCode()) && isGarmentBM4 && (this.wearerInventoriesCopyForWash != null)) {
                        Iterator itWI = this.wearerInventoriesCopyForWash.iterator();
                        while (itWI.hasNext()) {
                            WearerInventory wi = (WearerInventory) itWI.next();
                            if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod())) {
                                itWI.remove();
                            }
                        }
                        custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES_FOR_WASH, this.wearerInventoriesCopyForWash);
                    }
                }
            }
        }
    }

    /**
     * Creates the LOG line at the LOG price first, then possibly the COG line. The AUSCUSTOM
     * module with a garment product switches both to the per-size variant; the final boolean
     * argument is false for the LOG call and true for the COG call.
     */
    private void generateInvoiceLineWashOnProductLevel(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, GenericWashPrice gwpCOG) throws ServerArchipelException   {
        if (this.createWashLOGLine) {
            InvoiceLineWashLogorCog invoiceLineWash_LOG = Main.getBean(InvoiceLineWashLogorCog.class);
            if (AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM) && plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
                invoiceLineWash_LOG.doGeneratePerSizeForAUSCUSTOMAndGarment(plpc, invoiceHeader, deliveryNotes, price, discount, taxGroup, specialCharges,
                        custSpecChargeAmounts, false);
            } else {
                invoiceLineWash_LOG.doGenerate(plpc, invoiceHeader, deliveryNotes, price, discount, taxGroup, specialCharges,
                        custSpecChargeAmounts, false);
            }
        }

        // Truncated COG delivered amount, raised by the delivered quantities in COG mode on a
        // billing day. It only feeds the COG condition below.
        int billQuantityPerSize = (int) deliveredAmountCOG;
        invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), false);
        if (plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) && settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod())) {
            billQuantityPerSize += pdInvoiceLine.sumOfDeliveredQtysForGarmentWash(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), COG);
            invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), true);
        }
        // A COG line is made when COG deliveries exist, or when no LOG line is wanted (so a
        // COG-only line is still tried at zero quantity), or on a bill-on-billing-day method with
        // a positive quantity. Example: LOG wanted, deliveredAmountCOG 0, not such a method gives
        // no COG line.
        if (this.createWashCOGLine && (deliveredAmountCOG > 0 || !this.createWashLOGLine
                || (settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()) && billQuantityPerSize > 0))) {
            double priceCOG = gwpCOG == null
                    ? GenericWashPrice.WASH_PRICE_NOT_FOUND : gwpCOG.getPrice();
            // The shared price field now holds the COG price. The AUSCUSTOM call below reads this
            // field, and so does any later reader of price in this instance.
            price = priceCOG;
            if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(),
                    plpc.getFinishingMethod(), priceCOG, deliveredAmountCOG, "Wash COG", invoiceHeader.getCustomer().getNumber())) {
                InvoiceLineWashLogorCog invoiceLineWash_LOG = Main.getBean(InvoiceLineWashLogorCog.class);
                if (AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM) && plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
                    invoiceLineWash_LOG.doGeneratePerSizeForAUSCUSTOMAndGarment(plpc, invoiceHeader, deliveryNotes, price, discount, taxGroup, specialCharges,
                            custSpecChargeAmounts, true);
                } else {
                    invoiceLineWash_LOG.doGenerate(plpc, invoiceHeader, deliveryNotes, priceCOG, discount, taxGroup, specialCharges,
                        custSpecChargeAmounts, true);
                }
                // The line most recently appended to the header gets subtype 15, which sets the
                // COG line apart from the LOG line made earlier.
                if (invoiceHeader.getInvoiceLines() != null && !invoiceHeader.getInvoiceLines().isEmpty()) {
                    ((InvoiceLine) invoiceHeader.getInvoiceLines().get(invoiceHeader.getInvoiceLines().size() - 1)).setInvoiceLineSubType(15L);
                }
            }
        }
    }

    /**
     * LOG takes precedence: both flags true gives LOG (1), only COG gives COG (2), neither gives
     * COGLOG (0).
     */
    private int checkCog(boolean createWashCOGLine, boolean createWashLOGLine) {
        return createWashLOGLine ? InvoiceLineWashGenerator.LOG
                : createWashCOGLine ? InvoiceLineWashGenerator.COG : InvoiceLineWashGenerator.COGLOG;
    }

    /**
     * Under the lease-wash-only and delivery-washes-only modes the COG price is looked up with
     * kind 4 when price usage is 1, otherwise kind 2. Under mode 0 the given LOG price is wrapped
     * in a new GenericWashPrice. If lease-wash-only found nothing, it is looked up again through
     * the overload with the extra true argument. Returns null when no price applies.
     */
    private GenericWashPrice findCOGWashPrice(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, double price, GenericWashPrice gwpCOG) throws ServerArchipelException {
        if (plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_LEASE_WASH_ONLY_FOR_COG
                || plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_ONLY_DELIVERY_WASHES_FOR_COG) {
            gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 2, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), plpc.getID());
        }
        if (plpc.getChargeWashesOnlyForCOG() == 0) {
            gwpCOG = new GenericWashPrice();
            gwpCOG.setPrice(price);
        }
        if (gwpCOG == null) {
            if (plpc.getChargeWashesOnlyForCOG() == 0) {
                gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 1, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), true, plpc.getID());
            }
            if (plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_LEASE_WASH_ONLY_FOR_COG) {
                gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 2, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), true, plpc.getID());
            }
        }
        return gwpCOG;
    }

    /**
     * Looks up with kind 4 when price usage is 1, otherwise kind 1. Returns WASH_PRICE_NOT_FOUND
     * instead of null, so callers always get a number.
     */
    private double findWashPrice(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException   {
        GenericWashPrice gwp = null;
        gwp = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 1, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), plpc.getID());
        return gwp == null
                ? GenericWashPrice.WASH_PRICE_NOT_FOUND : gwp.getPrice();
    }

    @Override
    protected String getClassName() {
        return "WASH";
    }

    /**
     * Runs the periodical wash and sales line generation for one invoice header. It creates lines
     * for each PLPC line, then for dummy PLPCs made from packing note lines, then for disposable
     * items, and finally clears the per-PLPC price lists.
     */
    public void doGenerateWashPeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // Nothing is generated when the wash line type is not configured.
        if (!isInvoiceLineTypeDefined(InvoiceLine.WASH_INVOICE_LINE_TYPE)) {
            return;
        }

        InvoiceLineWashUtilityBean utility_Wash = Main.getBean(InvoiceLineWashUtilityBean.class);
        CustomerInvoice_UtillityBean utility = Main.getBean(CustomerInvoice_UtillityBean.class);

        // Settings are read once here because shouldInvoice needs them for every PLPC line.
        boolean hasUnderUse = settingsAndModules.hasModule(ABSModules.UNDERUSE);
        boolean ssCogEnabled = settingsAndModules.isSsCogEnabled();
        boolean ssChargeWashChangesWeek = settingsAndModules.isSsChargeWashChangesWeek();
        boolean hasHeavySoil = settingsAndModules.isModuleHeavySoil();

        custInvGen.write_debugMessage(1, "Create WASH Invoice Lines");

        // Must be set before initializePeriodicalMainData, which reads plpcs for its size and
        // passes it to the delivery-note and price-date preparation.
        plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);

        // A false result stops generation of wash lines for this header.
        if (!initializePeriodicalMainData(invoiceHeader)) {
            return;
        }
        ArrayList cdnLines = custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTELINES);
        // Only the periodical invoice generator collects client delivery note lines for customer
        // special charges.
        if (this.custInvGen instanceof CustomerInvoiceGeneratorPeriodical) {
            ((CustomerInvoiceGeneratorPeriodical) this.custInvGen).fillCDNForCustomerSpecialCharge(new ArrayList(), cdnLines);
        }
        custInvGen.getInitialCollection(CustomerCollection.CDNFORPRINTQUEUELABEL);

        // The wash entity holder gets the free-of-charge flag and the client delivery note lines
        // before any PLPC line is processed.
        this.invoiceEntitiesWash.setCheckFreeOfCharge(custInvGen.getParam().isCheckFreeOfCharge());
        this.invoiceEntitiesWash.setCdnLines(cdnLines);

        if (plpcs != null && !plpcs.isEmpty()) {
            Iterator it = plpcs.iterator();
            while (it.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                // A line qualifying for neither wash nor sales is skipped. Its matching delivery
                // note lines are removed so they are not billed later as dummy lines, unless there
                // are no notes or all services are invoiced directly.
                if (!plpc.shouldInvoice(InvoiceLine.WASH_INVOICE_LINE_TYPE, InvoiceLine.NON_PERIODICAL_INVOICE_LINES, hasUnderUse, ssCogEnabled, false, hasHeavySoil, ssChargeWashChangesWeek)
                        && !plpc.shouldInvoice(InvoiceLine.SALES_INVOICE_LINE_TYPE, InvoiceLine.NON_PERIODICAL_INVOICE_LINES)) {
                    custInvGen.write_debugMessage(2, "SKIP " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode() + "," + plpc.getFinishingMethod().getCode());
                    if (deliveryNotes == null || custInvGen.getInvoiceEntities().isDirectInvoiceAllServices()) {
                        continue;
                    }

                    utility.removeMatchingLines(plpc, deliveryNotes, false);
                    continue;
                }

                // Per-PLPC state is cleared and the wash discount set before prices are built, so
                // no value from the previous line carries over.
                invoiceEntitiesWash.resetInvoiceEntitiesWASHFor_PLPC();
                invoiceEntitiesWash.resetInvoiceEntitiesSALESFor_PLPC();
                plpc.setCurrentDiscount(1,
                        pdPrices.findDiscount(1, invoiceEntitiesWash.getWashDiscountPriceList(invoiceHeader), plpc,
                        invoiceHeader.getEndDate()));
                builPriceAndDiscount(plpc, invoiceHeader);

                // Number of lines on the header before this PLPC line; for example 7 when seven
                // lines exist. The underuse generator uses it as the index where this line's
                // output starts.
                int lastLineIndex = invoiceHeader.getInvoiceLines() == null
                        ? 0 : invoiceHeader.getInvoiceLines().size();
                custInvGen.write_debugMessage(2, "PROCESS PLPC " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode() + "," + plpc.getFinishingMethod().getCode() + ", ChargeWashesOnlyForCOG= " + plpc.getDescriptionChargeWashesOnlyForCOG());
                // A wildcard size "*" is expanded into one dummy PLPC per size found on the
                // packing notes. Soil-based rent-only lines are left out of this expansion.
                if ((plpc.getSizeDefinition().getCode().equals("*"))
                        && !(plpc.isInvWashBasedOnSoil() && plpc.getBillingMethod() == ProductListPerCustomer.BILLING_METHOD_RENTONLY)) {

                    // A wash-eligible line uses wash price lists, wash discounts and lease price
                    // usage. Otherwise the dummies are priced from sales lists with merchandise
                    // usage and no discounts.
                    boolean wash = plpc.shouldInvoice(InvoiceLine.WASH_INVOICE_LINE_TYPE, InvoiceLine.NON_PERIODICAL_INVOICE_LINES, hasUnderUse, ssCogEnabled, false, hasHeavySoil, ssChargeWashChangesWeek);
                    ArrayList<ProductListPerCustomer> dummyPLPCs = utility_Wash.getDummyPLPCLinesFromPN(custInvGen, invoiceHeader,
                            plpc, this.deliveryNotes, wash ? this.wPriceLists : this.sPriceLists,
                            wash ? this.wDiscountLists : null, wash ? ProductListPerCustomer.PRICE_USAGE_LEASE : ProductListPerCustomer.PRICE_USAGE_MERCHANDISE);
                    if (dummyPLPCs != null) {
                        HashMap allActiveWASHPricesPerDatePerSize = new HashMap();
                        HashMap allActiveSALESPricesPerDatePerSize = new HashMap();
                        Iterator itDummy = dummyPLPCs.iterator();
                        while (itDummy.hasNext()) {
                            ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();
                            builPriceAndDiscount(dummyPLPC,invoiceHeader);
                            createWashLine(invoiceHeader,dummyPLPC,true);
                        }
                        allActiveWASHPricesPerDatePerSize.clear();
                        allActiveWASHPricesPerDatePerSize = null;
                        allActiveSALESPricesPerDatePerSize.clear();
                        allActiveSALESPricesPerDatePerSize = null;
                    }
                }

                // The original PLPC line is still processed after its dummies, with the delivery
                // date checked.
                createWashLine(invoiceHeader,plpc,true);

                // Underuse lines are built right after the wash lines of the same PLPC line, using
                // the shared wash entity holder.
                if (hasUnderUse) {
                    InvoiceLineUnderuse invLineUnderuse = Main.getBean(InvoiceLineUnderuse.class);
                    invLineUnderuse.setInvoiceEntityWash(invoiceEntitiesWash);
                    invLineUnderuse.doGeneratePeriodicalLines(plpc, invoiceHeader, lastLineIndex);
                }

            }
        }

        // Packing note lines become dummy PLPCs and are processed without the delivery date check.
        List<ProductListPerCustomer> plpclistdummy = getDummyPLPCList(invoiceHeader);
        if (plpclistdummy != null && !plpclistdummy.isEmpty()) {
            Iterator<ProductListPerCustomer> itp = plpclistdummy.iterator();
            while (itp.hasNext()) {
                ProductListPerCustomer plpc2 = itp.next();
                custInvGen.write_debugMessage(2, "PROCESS PRODUCTS NOT IN PLPC " + plpc2.getProduct().getCode() + "," + plpc2.getSizeDefinition().getCode() + "," + plpc2.getFinishingMethod().getCode());
                invoiceEntitiesWash.resetInvoiceEntitiesWASHFor_PLPC();
                invoiceEntitiesWash.resetInvoiceEntitiesSALESFor_PLPC();
                builPriceAndDiscount(plpc2,invoiceHeader);
                createWashLine(invoiceHeader,plpc2,false);
            }
        }

        //DISPONSIBLE item :sales only for direct invoice service even without PLPC
        doProcessDISPONSIBLE(invoiceHeader, null, invoiceEntities.getCustomerActivities());

        // Price lists kept for the PLPC lines are cleared once every line of the header is done.
        invoiceEntitiesWash.resetAllPriceListFor_PLPC();

    }

    /**
     * Configures the shared wash entity holder, then delegates line creation to a fresh periodical
     * generator that works on the same holder. The line-created and soil flags are reset on each
     * call so a previous PLPC line cannot affect this one.
     */
    private void createWashLine(InvoiceHeader invoiceHeader, ProductListPerCustomer dummyPLPC, boolean checkDeliveryDate) throws ServerArchipelException {
        InvoiceLineWashPeriodical invWash = Main.getBean(InvoiceLineWashPeriodical.class);
        invWash.setInvEntWash(getInvoiceEntities_Wash());
        invWash.getInvEntWash().setCheckDeliveryDate(checkDeliveryDate);
        invWash.getInvEntWash().setDeliveryNotes(this.deliveryNotes);
        invWash.getInvEntWash().setInvoiceLineBasedOnSoil(false);
        invWash.getInvEntWash().setInvoiceLineCreated(false);
        invWash.createWASHorSALESInvoiceLines(invoiceHeader,dummyPLPC);
    }

    /**
     * Fills the per-date lease prices and the per-date merchandise prices of the shared wash
     * entity holder for this PLPC line. The periodical generator then has both price sets
     * available.
     */
    private void builPriceAndDiscount(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(),
                plpc, invoiceHeader, ProductListPerCustomer.PRICE_USAGE_LEASE,
                invoiceEntitiesWash.getAllActiveWASHPriceListsPerDate(),
                invoiceEntitiesWash.getAllActiveWASHPricesPerDate(), custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
        invoiceLineUtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(),
                plpc, invoiceHeader, ProductListPerCustomer.PRICE_USAGE_MERCHANDISE,
                invoiceEntitiesWash.getAllActiveSALESPriceListsPerDate(),
                invoiceEntitiesWash.getAllActiveSALESPricesPerDate(), custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
    }

    /**
     * Decides where the delivery notes come from and records each note's packing note line IDs. It
     * collects the notes that have nothing to invoice, loads overuse history and the active price
     * lists, and prepares the price dates. Returns false only for the direct-all-services error
     * case.
     */
    @Override
    protected boolean initializePeriodicalMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // Sales-order and from-delivery-note runs take not-yet-invoiced notes. Other runs copy the
        // initial collection unless direct EU invoicing is set and the customer lacks direct
        // deliveries; in that case deliveryNotes keeps the value it already had.
        if ((custInvGen.getGlobalParam().isForSalesOrder()) || custInvGen.getParam().isFromDeliveryNote() ) {
            deliveryNotes = getCollectionForSalesOrder();
        }else if((invoiceHeader.getCustomer().isDirectInvDeliveries() && isDirectEUInvoiceRSC() )|| !isDirectEUInvoiceRSC()){
            deliveryNotes = new ArrayList<PackingNote>(custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE));
        }
        deliveryNotesWihoutLines = new ArrayList<PackingNote>();
        ArrayList allPnlIds = new ArrayList();
        // Check if Delivery Note doesn't have Packing Note Lines
        if (deliveryNotes != null && !deliveryNotes.isEmpty()) {
            Iterator itDN = deliveryNotes.iterator();
            while (itDN.hasNext()) {
                PackingNote packingNote = (PackingNote) itDN.next();
                List pnlines = packingNote.getAllPackingNoteLines();
                if (pnlines != null && !pnlines.isEmpty()) {

                    Iterator itLines;
                    ArrayList<Long> pnlIdToAdd = packingNote.getPackingNoteLinesIds();
                    if (pnlIdToAdd == null) {
                        pnlIdToAdd = new ArrayList<Long>();
                    }
                    itLines = pnlines.iterator();
                    while (itLines.hasNext()) {
                        PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
                        // Lines with ID -1 and IDs already listed are not added, so the ID list of
                        // each note holds each ID at most once.
                        if (pnLine.getID() != -1 && !pnlIdToAdd.contains(pnLine.getID())) {
                            pnlIdToAdd.add(pnLine.getID());
                        }
                    }
                    packingNote.setPackingNoteLinesIds(pnlIdToAdd);

                }
                if (packingNote.getPackingNoteLinesIds() != null && !packingNote.getPackingNoteLinesIds().isEmpty()) {
                    allPnlIds.addAll(packingNote.getPackingNoteLinesIds());
                }

                List pnContainer = packingNote.getAllPNContainers();
                // A note without lines still counts as invoiceable when any container has a
                // weighing category. Otherwise it goes into the list of notes without lines.
                if (pnlines == null || pnlines.isEmpty()) {
                    boolean noPNCtoBeInvoiced = true;
                    if (pnContainer != null && !pnContainer.isEmpty()) {
                        Iterator itLines = pnContainer.iterator();
                        while (itLines.hasNext()) {
                            PackingNoteContainer pnc = (PackingNoteContainer) itLines.next();
                            if (pnc.getWeighingCategory() != null) {
                                noPNCtoBeInvoiced = false;
                                break;
                            }
                        }
                    }
                    if (pnContainer == null || pnContainer.isEmpty() || noPNCtoBeInvoiced) {
                        deliveryNotesWihoutLines.add(packingNote);
                    }
                }
            }
        }
        // Returning false here makes doGenerateWashPeriodicalLines stop before any line is
        // created.
        if (custInvGen.getInvoiceEntities().isDirectInvoiceAllServices() && isDirectEUInvoiceRSC() && custInvGen.getSettingOrModule().isForCompanySMG()
                && (deliveryNotes == null || deliveryNotes.isEmpty() || (deliveryNotes.size() == 1 && deliveryNotesWihoutLines.size() == 1))) {// deliveryNotes for "direct all" contains additional one for "dispon"
            custInvGen.writeErrorLOG(res.getString("msgDirectAllServicesNoPNorPNL"));
            return false;
        } else {
            ProcessedCustomerCollections processEntity = custInvGen.getInvoiceEntities().getProcessedInvoiceEntities();
            processEntity.setDeliveryNotesWihoutLines(deliveryNotesWihoutLines);
            // The delivery dates are registered only on the non-error path, together with the
            // notes without lines.
            custInvGen.getInvoiceEntities().setDeliveryDatesNoCorrTickets(deliveryNotes, settingsAndModules. getSsSpcChargePerDelNot());

        }
        custInvGen.getParam().setDeliveryNotes(deliveryNotes);

        this.invoiceEntitiesWash.setDeliveryNotes(this.deliveryNotes);
        // Overuse history is loaded only when there are line IDs to query and FREEOFCHARGECPL is
        // 2.
        if (!allPnlIds.isEmpty() && settingsAndModules.getIntSystemSetting("FREEOFCHARGECPL") == 2) {
            invoiceEntitiesWash.setAllOveruseHistory(pdOveruseHistory.getAllOveruseHistoryToInvoice(allPnlIds));
        }

        custInvGen.write_debugMessage(1, "Number of PLPC lines=" + plpcs.size());

        wPriceLists = invoiceEntitiesWash.getWashPriceList(invoiceHeader);
        sPriceLists = invoiceEntitiesWash.getSalesPriceList(invoiceHeader);
        wDiscountLists = invoiceEntitiesWash.getWashDiscountPriceList(invoiceHeader);
        // A size of -1 in these debug lines means the list is null rather than empty.
        custInvGen.write_debugMessage(3, "Number of Wash Price Lists active at " + invoiceHeader.getEndDate() + "=" + (wPriceLists == null ? -1 : wPriceLists.size()));
        custInvGen.write_debugMessage(3, "Number of Wash Discount Lists active at " + invoiceHeader.getEndDate() + "=" + (this.wDiscountLists == null ? -1 : this.wDiscountLists.size()));
        custInvGen.write_debugMessage(3, "Number of Sales Price Lists active at " + invoiceHeader.getEndDate() + "=" + (sPriceLists == null ? -1 : sPriceLists.size()));

        // Sales and wash price dates are prepared for every PLPC line against the chosen delivery
        // notes.
        invoiceEntitiesWash.initializeSalesWashPriceDates(this.plpcs,settingsAndModules, invoiceHeader, this.deliveryNotes, null, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
        return true;
    }

    /**
     * Takes the notes from the generator parameters and drops notes of origin 11 or 12. It keeps
     * only the ones not yet invoiced, loads their lines to invoice, prepares them against the PLPC
     * lines and writes the result back to the parameters. Returns null when the not-invoiced query
     * returns null.
     */
    private ArrayList<PackingNote> getCollectionForSalesOrder() throws ServerArchipelException {
        ArrayList<PackingNote> deliveryNotesExcludingTrade = null;
        CustomerInvoice_UtillityBean utility = Main.getBean(CustomerInvoice_UtillityBean.class);
        // The field is set to the unfiltered parameter notes here. The caller then replaces it
        // with the filtered return value.
        this.deliveryNotes = custInvGen.getParam().getDeliveryNotes();
        if (this.deliveryNotes != null) {
            deliveryNotesExcludingTrade = new ArrayList<PackingNote>();
            if (!deliveryNotes.isEmpty()) {
                Iterator<PackingNote> itDN = deliveryNotes.iterator();
                while (itDN.hasNext()) {
                    PackingNote packingNote = itDN.next();
                    boolean isPackingNoteForTrade = (packingNote.getOrigin() == 11)
                            || (packingNote.getOrigin() == 12);
                    if (isPackingNoteForTrade) {
                        continue;
                    }
                    deliveryNotesExcludingTrade.add(packingNote);
                }
            }
        }

        ArrayList<PackingNote> deliveryNotesWash = pdPackingNote.getNotInvoicedNotes(deliveryNotesExcludingTrade);
        if (deliveryNotesWash == null) {
            return null;
        }
        //fill all the plls now
        pdPackingNoteLine.fillLinesToInvoice(deliveryNotesWash);
        utility.prepareDeliveryNoteLines(custInvGen, this.plpcs, deliveryNotesWash, true);

        custInvGen.getParam().setDeliveryNotes(deliveryNotesWash);
        return deliveryNotesWash;
    }

    /**
     * Repeats until getDummyPLPCfromCDN returns null. The first lookup passes the sales price
     * lists without discounts; each later lookup passes the wash price and discount lists. Only
     * merchandise prices are built for these dummy lines, and each line is processed without the
     * delivery date check.
     */
    private void doProcessDISPONSIBLE(InvoiceHeader invoiceHeader, ArrayList cdnLines, ArrayList cusActivities) throws ServerArchipelException {

        ProductListPerCustomer plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), sPriceLists, null,
                3, cusActivities);
        InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
        while (plpc != null) {
            // A customer ID of -1 marks an item that belongs to a separate activity or another
            // frequency; it is logged and not invoiced.
            if (plpc.getCustomerID() == -1L) {
                custInvGen.write_debugMessage(2, "PRODUCT " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode() + "," + plpc.getFinishingMethod().getCode() + " will not be invoiced: Activity is separate or with different frequency");
            } else {
                custInvGen.write_debugMessage(2, "PROCESS PRODUCTS NOT IN PLPC from client delivery notes  " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode() + "," + plpc.getFinishingMethod().getCode());
                invoiceEntitiesWash.resetInvoiceEntitiesSALESFor_PLPC();
                utility.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(),
                        plpc, invoiceHeader, ProductListPerCustomer.PRICE_USAGE_MERCHANDISE,
                        invoiceEntitiesWash.getAllActiveSALESPriceListsPerDate(),
                        invoiceEntitiesWash.getAllActiveSALESPricesPerDate(), custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
                createWashLine(invoiceHeader,plpc,false);
            }

            plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), wPriceLists, wDiscountLists,
                    3, cusActivities);

        }
    }

    /**
     * Builds dummy PLPC lines for the packing note lines of the delivery notes,
     * with their current prices and discounts.
     */
    @Override
    protected List<ProductListPerCustomer> getDummyPLPCList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // Settings and price lists are read once before the loop because every packing note line
        // needs them.
        boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
        boolean hasUnderUse = settingsAndModules.hasModule(ABSModules.UNDERUSE);
        boolean forCompanyLLG = settingsAndModules.isForCompanyLLG();
        boolean ssCogEnabled = settingsAndModules.isSsCogEnabled();
        boolean ssChargeWashChangesWeek = settingsAndModules.isSsChargeWashChangesWeek();
        ArrayList salesPriceLists = invoiceEntitiesWash.getSalesPriceList(invoiceHeader);
        ArrayList washPriceLists = invoiceEntitiesWash.getWashPriceList(invoiceHeader);
        ArrayList washDiscountLists = invoiceEntitiesWash.getWashDiscountPriceList(invoiceHeader);
        ArrayList<ProductListPerCustomer> plpclistdummy = new ArrayList<ProductListPerCustomer>();

        if (deliveryNotes != null) {
            Iterator<PackingNote> it = deliveryNotes.iterator();
            while (it.hasNext()) {
                PackingNote packingNote = it.next();
                // Notes without a line list and notes with a free-of-charge reason add no dummy
                // lines.
                if (packingNote.getAllPackingNoteLines() == null) {
                    continue;
                }
                //Do not qualify lines freeOfCharge
                if (packingNote.getFreeOfChargeReason() != null) {
                    continue;
                }
                Iterator<PackingNoteLine> itLines = packingNote.getAllPackingNoteLines().iterator();
                while (itLines.hasNext()) {
                    PackingNoteLine pnLine = itLines.next();
                    ProductListPerCustomer plpc1 = new ProductListPerCustomer();
                    plpc1.setCustomerID(invoiceHeader.getCustomer().getID());
                    // Unitex billing is set temporarily for the existence check and shouldInvoice
                    // tests below; it is replaced by 0 before the dummy line is used.
                    plpc1.setBillingMethod(ProductListPerCustomer.BILLING_METHOD_UNITEX);
                    plpc1.setProduct(pnLine.getProduct());
                    plpc1.setSizeDefinition(pnLine.getSizeDefinition());
                    plpc1.setFinishingMethod(pnLine.getFinishingMethod());
                    plpc1.setDummy(true);
                    // Result of the PLPC existence check. The values 1 and 2 mean an existing PLPC
                    // covers the line, and 0 means none does. Direct-all-services runs use the
                    // three-argument check.
                    int isPLPC2 = 0;
                    if (!directInvoiceAllServices) {
                        isPLPC2 = pdProductListPerCustomer.existsProductListPerCustomer(plpc1);
                    } else {
                        isPLPC2 = pdProductListPerCustomer.existsProductListPerCustomer(plpc1, true, true);
                    }

                    invoiceEntities.getProductFromList(plpc1.getProduct());
                    invoiceEntities.getSizeDefinitionFromList(plpc1.getSizeDefinition());
                    invoiceEntities.getFinishingMethodFromList(plpc1.getFinishingMethod());

                    // Merchandise type 3 is priced from the sales lists. Everything else needs the
                    // wash line type and is priced and discounted from the wash lists.
                    if (plpc1.getProduct().getTypeOfMerchandise() == 3) {
                        if (!isInvoiceLineTypeDefined(InvoiceLine.SALES_INVOICE_LINE_TYPE)) {
                            // When the needed line type is not configured, the line leaves both
                            // the note's ID list and its line list, so later steps do not bill it.
                            packingNote.getPackingNoteLinesIds().remove(pnLine.getID());
                            itLines.remove();
                            continue;
                        }
                        plpc1.setCurrentPrice(ProductListPerCustomer.PRICE_USAGE_MERCHANDISE,
                                pdPrices.findPriceForPriceLists(ProductListPerCustomer.PRICE_USAGE_MERCHANDISE, salesPriceLists, plpc1,
                                invoiceHeader.getEndDate(), false));
                    } else {
                        if (!isInvoiceLineTypeDefined(InvoiceLine.WASH_INVOICE_LINE_TYPE)) {
                            packingNote.getPackingNoteLinesIds().remove(pnLine.getID());
                            itLines.remove();
                            continue;
                        }
                        // A line already covered by a PLPC is dropped from the note's lines when
                        // wash is not to be invoiced or sales is. Unlike the case above, its ID
                        // stays in the note's ID list.
                        if ((isPLPC2 == 2 || isPLPC2 == 1) && (!plpc1.shouldInvoice(InvoiceLine.WASH_INVOICE_LINE_TYPE, InvoiceLine.NON_PERIODICAL_INVOICE_LINES, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek)
                                || plpc1.shouldInvoice(InvoiceLine.SALES_INVOICE_LINE_TYPE, InvoiceLine.NON_PERIODICAL_INVOICE_LINES))) {
                            itLines.remove();
                            continue;
                        }
                        // For company LLG a line with no PLPC gets charge mode 0, which makes the
                        // COG price fall back to the LOG price in findCOGWashPrice.
                        if (isPLPC2 == 0 && forCompanyLLG) {
                            plpc1.setChargeWashesOnlyForCOG(0);
                        }
                        plpc1.setCurrentPrice(1,
                                pdPrices.findPriceForPriceLists(1, washPriceLists, plpc1, invoiceHeader.getEndDate(), false));
                        plpc1.setCurrentDiscount(1,
                                pdPrices.findDiscount(1, washDiscountLists, plpc1, invoiceHeader.getEndDate()));
                    }
                    plpc1.setBillingMethod(0);
                    invoiceEntities.updateStrDescription(plpc1.getProduct(), invoiceHeader.getCustomer().getLanguage());
                    invoiceEntities.updateStrDescription(plpc1.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
                    invoiceEntities.updateStrDescription(plpc1.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage());
                    boolean found = false;
                    try {
                        // A customer-specific product group code and description, when present,
                        // replace the group's own. A NoDataFoundException just leaves the group to
                        // be described from the shared lists.
                        ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
                        pgpc.setCustomer(invoiceHeader.getCustomer());
                        pgpc.setProductGroup(plpc1.getProduct().getProductGroup());
                        pdProductGroupPerCustomer.loadInfo(pgpc, false);
                        plpc1.setProcessBU_ID(packingNote.getProcessBU().getID());
                        if (pgpc.getCustomCode() != null) {
                            plpc1.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
                            plpc1.getProduct().getProductGroup().addDescription(new DescriptionObject('X', null, pgpc.getCustomDescription()));
                            found = true;
                        }
                    } catch (NoDataFoundException nd) {
                        // Do nothing
                    }
                    if (!found) {
                        invoiceEntities.getProductGroupFromList(plpc1.getProduct().getProductGroup());
                        invoiceEntities.updateStrDescription(plpc1.getProduct().getProductGroup(), invoiceHeader.getCustomer().getLanguage());
                    }
                    if (plpc1 != null) {
                        plpc1.setCustomCode(pnLine.getProduct().getCode());
                        plpc1.setCustomDescription(pnLine.getProduct().getDescription());
                        plpclistdummy.add(plpc1);
                        // Dummy IDs are negative and count down: the first dummy line gets -1 and
                        // the second -2. They cannot collide with stored PLPC IDs and remain
                        // usable as map keys.
                        plpc1.setID(plpclistdummy.size() * -1);
                    }
                }
            }
        }
        return plpclistdummy;
    }

    // Billed quantity, plus the delivered quantities when billed on the billing day
    private int getBilledQty(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // Truncated and clamped at zero; for example 10.7 delivered minus 0.5 gives 10, and 10
        // minus 12 gives 0.
        int billQuantity = Math.max(0, (int) (deliveredAmount - amountToMinus));
        // Records for this PLPC line whether it is billed on its billing day. On that day the
        // delivered quantities are added in the mode given by checkCog.
        invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) && settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()));
        if(invoiceEntities.getBm4PlpcBillingDay().get(plpc.getID())){
            billQuantity += pdInvoiceLine.sumOfDeliveredQtysForGarmentWash(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), checkCog(this.createWashCOGLine, this.createWashLOGLine));
        }
        return billQuantity;
    }

}
