/*
 * Turns a saved delivery (packing) note into a processed one and books everything that follows
 * from it. process() locks the note, optionally recalculates line, container and tax amounts, then
 * walks the lines to write delivery history, issue stock, create rental quantity adjustments and
 * shortage or over-delivery variations, and update on-site inventory. It then writes weighing
 * history, sets status code 30 and stores the note. processBulk() does the same for a bulk note by
 * building delivery histories from the notes generated for it and reconciling them with the bulk
 * lines, optionally under a new consignment note. Module flags and settings are cached in fields
 * by initialize(), which init() runs after construction, and every method shares the data-access
 * fields.
 */
package obvatia.bl.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.customer.IPDOveruseHistory;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDDeliveryNoteRemark;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteExchangeCart;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDPackingNoteStockTransaction;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSServerUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.PropertiesChecked;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, which matters because the instance carries
 * per-run state: the flags written by initialize() and delVarForBundleRounding, which process()
 * sets and distributeShortages() later reads.
 */
@Service
@Scope("prototype")
public class PackingNoteProcessor implements MethodObject {

    /**
     * Key in the PropertiesChecked map read by the five-argument process(). Its value defaults to
     * false and is passed unchanged to the route-control status update at the end of processing.
     */
    public static final String PARAMETER_THROW_RC_LOCKED_EXCEPTION = "throwRCLockedException";

    /**
     * When true and the department may receive e-mail, the processed note gets e-mail status 1.
     * When the key is absent it counts as false, which is the case for both convenience overloads.
     */
    public static final String PARAMETER_UPDATE_EMAIL_STATUS = "updateEmailStatus";

    /**
     * Only matters for notes of origin 3. There on-site inventory is updated only when both this
     * flag and the RECORDONSITEINVENTORY setting are true, while every other origin follows the
     * setting alone.
     */
    public static final String PARAMETER_ON_SITE_INVENTORY = "onSiteInventory";

    /**
     * A correction ticket changes which wash prices are looked up and kept on the line. It records
     * no shortage on new delivery history, passes the quantity test for writing history on its
     * own, and books on-site inventory adjustments with type 3 instead of 2.
     */
    public static final String PARAMETER_CORRECTION_TICKET = "correctionTicket";

    /**
     * Captured once when the instance is built. Every language, business unit, workstation and
     * locale lookup in this class goes through it, so the instance works for the session that was
     * current when it was created.
     */
    private Session session = AppServer.getCurrentSession();

    /** delivery service*/
    private DeliveryService deliveryService;

    /**
     * Chooses the stock room when no ordering stock room applies. It also books non-unique stock
     * issues, links stock transactions to packing note lines and reduces stock value in FIFO
     * order.
     */
    private StockRoomService stockRoomService;

    /**
     * Written by initialize(). When true, process() uses the batch variant of the customer's
     * suppress-print check to decide whether the note shows on the invoice appendix.
     */
    private boolean fromBatchDeliveryNote;

    /**
     * True only when initialize() was given the dialog code ComplenenessCheckScansAndCounts. It
     * gates shortage and over-delivery variations on the SCANSANDCOUNTS settings and makes new
     * variations take the workstation's plant department.
     */
    private boolean startedFromScansAndCounts;

    //packing note
    private IPDPackingNote pdPackingNote;

    //packing note line
    private IPDPackingNoteLine pdPackingNoteLine;

    //container
    private IPDPackingNoteContainer pdPackingNoteContainer;

    //delivery variations
    private IPDDeliveryVariations pdDeliveryVariations;

    //delivery history
    private IPDDeliveryHistory pdDeliveryHistory;

    //weighing history
    private IPDWeighingHistory pdWeighingHistory;

    //weighingcategory per customer
    private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;

    //routecontrol
    private IPDRouteControl pdRouteControl;

    //productlist per distributionpoint
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

    //standarddelivery
    private IPDStandardDelivery pdStandardDelivery;

    //Product
    private IPDProduct pdProduct;

    //product group
    private IPDProductGroup pdProductGroup;

    //Customer
    private IPDCustomer pdCustomer;

    //Delivery scan
    private IPDDeliveryScan pdDeliveryScan;

    //Unique item
    private IPDUniqueItem pdUniqueItem;

    /**
     * Used only for notes that are not sales orders, to update replacement flags of unique items
     * once the note is processed.
     */
    private IPDUniqueItemFlag pdUniqueItemFlag;

    //productlist per customer
    private IPDProductListPerCustomer pdProductListPerCustomer;

    //on-site inventory adjustment
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;

    //Prices
    private IPricesPDHelper pdPrices;

    //Country
    private IPDCountry pdCountry;

    //TaxGroup
    private IPDTaxGroup pdTaxGroup;

    //PackContents
    private IPDPackContents pdPackContents;

    //StockRoom Location
    private IPDStockRoomLocation pdStockRoomLocation;

    //Stock quantity
    private IPDStockQuantity pdStockQuantity;

    /**
     * Resolves the reason code for delivery notes and the configured code in
     * reasonCodeForPackingNote. The first serves as the fallback for the second.
     */
    private IPDReasonCode pdReasonCode;

    /**
     * Tags each stock transaction created during the stock issue with the note number after it has
     * been stored.
     */
    private IPDStockTransaction pdStockTransaction;

    /**
     * Consulted to see whether a line already has a packing-note stock transaction. With the bulk
     * packing assistant module, such a line skips the per-location issue.
     */
    private IPDPackingNoteStockTransaction pdPackingNoteStockTransaction;
    /**
     * Updated only when the BAGTAGS module is present.
     */
    private IPDBagTag pdBagTag;
    
    /**
     * Supplies the stay id written on the unique items of a container that belongs to an exchange
     * cart.
     */
    private IPDStay pdStay;

    /**
     * Maps the session's workstation to a plant department. Variations created from the
     * scans-and-counts dialog are assigned to that department.
     */
    private IPDWorkstation pdWorkstation;

    /**
     * Consulted together with the next two fields at the end of process() to decide whether a
     * transaction for a garment dispenser must be created.
     */
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private IPDGarmentDispenser pdGarmentDispenser;
    private IPDGDTransaction pdGDTransaction;
    /**
     * Provides the active delivery note remark for the plant and delivery date, if there is one.
     */
    private IPDDeliveryNoteRemark pdDeliveryNoteRemark;
    /**
     * Tells whether the note belongs to an exchange cart. In that case the container's unique
     * items get a new stay id.
     */
    private IPDPackingNoteExchangeCart pdPackingNoteExchangeCart;
    /**
     * Resolves the plant of a business unit for processOverview().
     */
    private IPDPlant pdPlant;
    /**
     * Separator used when building the error messages below from resource texts.
     */
    private static final String SPACE = " ";
    /**
     * Server messages in the session language, loaded by initialize(). Every user-facing error
     * text in this class comes from here.
     */
    private ABSResourceBundle res;
    /**
     * True with the MAG module. Together with a resolved stock room, it decides whether
     * non-pick-list lines are issued from stock.
     */
    private boolean useStockModule;
    /**
     * Together with taxdefinition EU and a customer who wants delivery notes with prices, this
     * turns on price and tax recalculation.
     */
    private boolean usePointOfSale;
    /**
     * Defaults to an empty string when the TAXDEFINITION setting cannot be read, so the EU pricing
     * branch then stays off.
     */
    private String taxdefinition;
    /**
     * True when the database code equals the ANG customer code. Only then does delivery history
     * get a piece weight.
     */
    private boolean angDatabase;
    /**
     * Code of the reason code used for truck stock transactions. When no reason code matches it,
     * the delivery-note reason code is used instead.
     */
    private String reasonCodeForPackingNote;
    /**
     * Read from DEBUG_LEVEL; if the read fails it keeps its previous value.
     */
    protected int debugLevel;
    /**
     * With the SORTINGSUPPORT module, the sort batches of a processed note are updated.
     */
    private boolean hasSortingSupport;
    /**
     * A value of 1 turns off all stock issuing in process(); any other value, including the
     * default 0, leaves it on.
     */
    int settingForcePickingFromStock;
    /**
     * Changes how variations of origin 3 take part in rental adjustments, shortages and the
     * consumption of delivered quantity.
     */
    private boolean hasRelatedLoanBilling;
    /**
     * With this module, a distribution-point product list entry with adjustCircInventory 1 is a
     * fixed delivery. Its variations then neither create shortages nor consume delivered quantity.
     */
    private boolean hasFixedDeliveryAdjustCirc;
    /**
     * True only when the database code is exactly LLG. It then skips the per-line origin filter on
     * creating variations.
     */
    private boolean forCompanyLLG;
    /**
     * When not zero, the rent business unit is updated on the product list after each rental
     * quantity adjustment.
     */
    private int rentBusinessUnitSystemSetting;
    /**
     * Set by process() from DELVARFORBUNDLEROUNDING on each call and read by
     * distributeShortages(). When true, shortages are measured against the to-be-delivered amount;
     * otherwise against standard plus variation amount.
     */
    private boolean delVarForBundleRounding;
    /**
     * With the EXCHANGECARTS module, process() looks up an exchange cart for the note.
     */
    private boolean hasExchangeCarts;

    /**
     * Updated per note only when the ORSDEPOSIT module is present.
     */
    private IPDUniqueORPack pdUniqueORPack;

    /**
     * Tells createOveruseHistory() whether an overuse for the same product list entry already
     * exists on the delivery date. That decides how the billed quantity is set.
     */
    private IPDOveruseHistory pdOveruseHistory;

    /**
     * Supplies the latest free-of-charge adjustment and the summed free quantity used to detect
     * overuse.
     */
    private IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;

    /**
     * Finds the customer's service employee, who receives the overuse e-mail.
     */
    private IPDEmployee pdEmployee;

    /**
     * Set from the BULKPACKINGASSISTANT module. When true, lines that already have a packing-note
     * stock transaction are not issued again per location.
     */
    private boolean hasBulkPackingAssistantModule;

    /**
     * Runs once after construction with the default mode: not a batch and no dialog code. Callers
     * that need batch or scans-and-counts mode call initialize() again; that overwrites these
     * fields, except that a failed setting read leaves the previous value in place.
     */
    @PostConstruct
    public void init() throws ServerArchipelException {
        initialize(false, null);
    }

    /**
     * Reads the modules and system settings used while processing.
     * @param fromBatchDeliveryNote
     * @param dialogCode
     */
    public void initialize(boolean fromBatchDeliveryNote, String dialogCode) throws ServerArchipelException {
        // Each later process() call relies on these two flags, so they must be set before
        // processing starts.
        this.fromBatchDeliveryNote = fromBatchDeliveryNote;
        // Compares exactly to the literal dialog code; any other code, or null, leaves
        // scans-and-counts mode off.
        this.startedFromScansAndCounts = (dialogCode != null && "ComplenenessCheckScansAndCounts".equals(dialogCode));

        // The price helper comes from the application context rather than from a field of its own.
        // It serves both the sales price and the wash price lookups.
        pdPrices = Main.getBean(PricesPDHelper.class);
        
        // Module checks are made once here and cached. A module switched on later only takes
        // effect after initialize() runs again.
        useStockModule = (AppServer.getInstance().hasModule(ABSModules.MAG));
        hasBulkPackingAssistantModule = (AppServer.getInstance().hasModule(ABSModules.BULKPACKINGASSISTANT));
        // Message texts follow the current language of the session, turned into a Locale from its
        // code.
        res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
        
        usePointOfSale = (AppServer.getInstance().hasModule(ABSModules.POINTOFSALE));
        hasSortingSupport = (AppServer.getInstance().hasModule(ABSModules.SORTINGSUPPORT));
        // Starts empty so that a failed read leaves taxdefinition non-null. The later "EU".equals
        // test then simply fails.
        taxdefinition = "";
        try {
            // Plant-level settings are read from the session's business unit plant. The setting
            // reads in process() partly use the plant argument instead.
            taxdefinition = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION");
        } catch (Exception e ) {
            // A failed read is only logged and processing continues with the default.
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        
        // Same pattern: the empty default survives a failed read. process() then falls back to the
        // delivery-note reason code whenever looking up this code gives null.
        reasonCodeForPackingNote = "";
        try {
            reasonCodeForPackingNote = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "REASONCODEFORPACKINGNOTE");
        } catch (Exception e ) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        
        try {
            // There is no default assignment before this read, so a failure keeps whatever value
            // the field held: 0 on a fresh instance.
            settingForcePickingFromStock = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FORCEPICKINGFROMSTOCK");
        } catch (Exception e ) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        
        try {
            // Same as above; a failure keeps the previous debug level.
            debugLevel = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEBUG_LEVEL");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        
        hasRelatedLoanBilling = (AppServer.getInstance().hasModule(ABSModules.RELATEDLOANBILLING));
        hasFixedDeliveryAdjustCirc = (AppServer.getInstance().hasModule(ABSModules.FIXEDDELIVERYADJUSTCIRC));
        // Compares with equals on the returned database code, so the result depends on the code
        // being set.
        angDatabase = (AppServer.getInstance().getDatabaseCode().equals( CustomerCode.ANG.getCode()) );
        
        // Reset first so that an exception while reading the database code still leaves false.
        forCompanyLLG = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            // Checks for null before comparing with the literal LLG.
            if (customerCode != null && "LLG".equals(customerCode)) {
                forCompanyLLG = true;
            }
        } catch (Exception e) {
            forCompanyLLG = false;
        }

        // Reset to 0 before the read, so an unreadable RENTBUSINESSUNIT setting means no rent
        // business unit updates.
        rentBusinessUnitSystemSetting = 0;
        try {
            rentBusinessUnitSystemSetting = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "RENTBUSINESSUNIT");
        } catch (Exception ex) {                            
            ExceptionHandlerServer.handleWithLogOnly(ex, "RENTBUSINESSUNIT error Reading systemsetting");
        }

        // Last module flag. All the flags above are set on every initialize() call, so calling it
        // twice is harmless.
        hasExchangeCarts = (AppServer.getInstance().hasModule(ABSModules.EXCHANGECARTS));
    }

    /**
     * Convenience form without progress listener and without out-scan variations. Email status and
     * route-control exception flags are left out of the parameter map and so count as false.
     */
    public PackingNote process(long packingNoteID, Plant plant, boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
        PropertiesChecked processingParameters = new PropertiesChecked(null);
        processingParameters.setBooleanProperty(PARAMETER_CORRECTION_TICKET, correctionTicket);
        processingParameters.setBooleanProperty(PARAMETER_ON_SITE_INVENTORY, onSiteInventory);
        return process(null, packingNoteID, plant, null, processingParameters);
    }

    /**
     * Same as the overload above, but a progress listener is passed on. It only receives messages
     * while out-scan variations are created.
     */
    public PackingNote process(ProxyCallbackProgressListenerWithLogger proxyPL, long packingNoteID, Plant plant, boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
        PropertiesChecked processingParameters = new PropertiesChecked(null);
        processingParameters.setBooleanProperty(PARAMETER_CORRECTION_TICKET, correctionTicket);
        processingParameters.setBooleanProperty(PARAMETER_ON_SITE_INVENTORY, onSiteInventory);
        return process(proxyPL, packingNoteID, plant, null, processingParameters);
    }

    /**
     * Full processing of one note: lock and validate, optional price and tax recalculation, then
     * per line delivery history, stock issue, rental adjustments, variations and on-site
     * inventory, then weighing history and final updates, returning the stored note. It throws
     * before anything is written when the lock fails. Legacy codes that are not numeric abort it
     * while DOS history writing is on. A missing price aborts it partway, after some writes have
     * already been made.
     */
    public PackingNote process(ProxyCallbackProgressListenerWithLogger proxyPL, long packingNoteID, Plant plant, List<DeliveryVariations> deliveryVariationsFromOSB, PropertiesChecked processingParameters) throws ServerArchipelException {
        PackingNote pn = new PackingNote(packingNoteID);
        // Each flag is read with default false, so a map without the key behaves as the two-flag
        // overloads.
        boolean correctionTicket = processingParameters.getBooleanProperty(PARAMETER_CORRECTION_TICKET, false); 
        boolean onSiteInventory = processingParameters.getBooleanProperty(PARAMETER_ON_SITE_INVENTORY, false); 
        boolean updateEmailStatus = processingParameters.getBooleanProperty(PARAMETER_UPDATE_EMAIL_STATUS, false);
        boolean throwRCLockedException = processingParameters.getBooleanProperty(PARAMETER_THROW_RC_LOCKED_EXCEPTION, false);
        // Both flags are derived from the note's origin once it is loaded below.
        boolean binNote = false;
        boolean isSalesOrder = false;

        // Read before the note is locked and loaded. The value is copied onto the note only near
        // the end, for notes that are not sales orders.
        boolean delToEmail = pdPackingNote.getDepartmentEmailMayBeSent(packingNoteID);
        
        //check out for update & read packing note
        int noLocked = pdPackingNote.loadWithLock(pn);
        
        // A lock count of zero ends processing with the check-status message before any data is
        // changed.
        if (noLocked == 0) {
            throw new ServerArchipelException(res.getString("msgCheckPackingnoteStatus"));
        }
        
        // Loads customer, department, distribution point, containers and the other details that
        // every later step reads from pn.
        pdPackingNote.loadDetails(pn);
        
        // Origin 7 is a bin note, as the shortage rules below also state. Bin notes skip the
        // legacy-code checks and delivery history, and they write weighing history even when DOS
        // writing is on.
        if (pn.getOrigin() == 7) {
            binNote = true;
        }
        
        // Origins 11, 12 and 13 are treated as sales orders. They skip price recalculation, stock
        // issue, out-scan variations, weighing history and several of the final updates, and their
        // note is hidden on the invoice appendix.
        isSalesOrder = (pn.getOrigin() == 11 || pn.getOrigin() == 12 || pn.getOrigin() == 13);
        // Runs before the lines are loaded, so lines with nothing delivered take part in neither
        // pricing, history, stock nor variations.
        pdPackingNoteLine.removeLinesWithDeliveredAmountZero(pn.getID());
        
        // Starts at the delivery date and is lowered to the earliest charge start date of any
        // rent-quantity variation met in any line. The whole note's negative-inventory checks
        // therefore use one running minimum.
        Date rqaDateCheck = pn.getDeliveryDate();

        //Read values from settings
        int settingOutOfCircHistOpn = ABSServerUtils.getIntSetting(session.getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");
        // These settings come from the plant passed in. The out-of-circulation and free-of-charge
        // settings come from the session's plant.
        boolean writeDelToDOS = ABSServerUtils.getBooleanSetting(plant, "ABSDOSWRITEDELHISTORY");
        boolean writeWeightToDOS = ABSServerUtils.getBooleanSetting(plant, "ABSDOSWRITECWEIGHTHIST");
        int sysSettingSCANSANDCOUNTSSHORTAGES = ABSServerUtils.getIntSetting(plant, "SCANSANDCOUNTSSHORTAGES");
        int sysSettingSCANSANDCOUNTSOVERDEL = ABSServerUtils.getIntSetting(plant, "SCANSANDCOUNTSOVERDEL");
        boolean settlementActive = ABSServerUtils.getBooleanSetting(plant, "SETTLEMENTACTIVE");
        boolean recordOnSiteInventory = ABSServerUtils.getBooleanSetting(plant, "RECORDONSITEINVENTORY");
        // DELNOTEALLOWNEGATIVE widens the delivery history test so that negative deliveries on
        // notes of origin 1 also write history.
        boolean correction = ABSServerUtils.getBooleanSetting(plant, "DELNOTEALLOWNEGATIVE");
        boolean useStockRoomPriority = ABSServerUtils.getBooleanSetting(plant, "USESTOCKROOMPRIORITY");
        boolean storeNonUniquePerLocation = ABSServerUtils.getBooleanSetting(plant, "STORENONUNIQUEPERLOCATION");
        
        // Overuse history is created only when this is true and FREEOFCHARGECPL equals 2.
        boolean freeOfChargeInCplPerDate = ABSServerUtils.getBooleanSetting(plant, "FREEOFCHARGEINCPLPERDATE");
        int freeOfChargeCpl = ABSServerUtils.getIntSetting(session.getCurrentBusinessUnit().getPlant(), "FREEOFCHARGECPL");
        
        // Stays -1 when there is no workstation or its department lookup fails. Variations then
        // use the note's own plant department.
        long workstationPlantDepartmentId = -1;
        try {
            long workstationId = session.getWorkstation() == null ? -1: session.getWorkstation().getID();
            if (workstationId > 0) {
                workstationPlantDepartmentId = pdWorkstation.getPlantDepartmentIdForWorkstation(workstationId);
            }
        } catch (Exception e){
            // Errors here are passed to the server exception handler instead of stopping
            // processing in this block.
            ExceptionHandlerServer.handle(e);
        }

        // Validation only: the number is parsed and discarded. For example "12 345" passes as
        // 12345 after removing spaces, while "A12" fails.
        try {
            Long.parseLong(pn.getCustomer().getLegacyCustomerNumber().replace(SPACE, ""));
        } catch (Exception e) {
            // A non-numeric or missing legacy customer number is fatal only when the note is not a
            // bin note and DOS delivery or weight history writing is on.
            if (!binNote && (writeDelToDOS || writeWeightToDOS)) {
                throw new ServerArchipelException(res.getString("Customer_legacy_code"), e.getMessage());
            }
        }

        // RECORDPASSIVETRUCKSTOCK makes pick-list lines reduce stock at the truck location of the
        // note's route control.
        boolean recordPassiveTruckStock = ABSServerUtils.getBooleanSetting(plant, "RECORDPASSIVETRUCKSTOCK");
        // Passed to the negative circulating-inventory check for every line.
        boolean isAllowDNLinesWithoutRQA = ABSServerUtils.getBooleanSetting(plant, "ALLOWDNLINESWITHOUTRQA");

        // Case-insensitive check for the database code BDE, used only for the invoice appendix
        // decision.
        boolean isBDE = "BDE".equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
        // Because of the OR, the note is hidden on the invoice appendix only when the customer
        // suppresses printing and the database code is BDE. For example, a suppressing customer
        // under another database code still shows.
        if (fromBatchDeliveryNote) {
            boolean isCustomerPrintDelNote = pdCustomer.isCustomerSuppressPrintDelNoteBatch(pn.getCustomer().getID());
            pn.setShowOnInvoiceAppendix(!isCustomerPrintDelNote || !isBDE);
        } else if (!isSalesOrder) {
            boolean isCustomerPrintDelNote = pdCustomer.isCustomerSuppressPrintDelNote(pn.getCustomer().getID());
            pn.setShowOnInvoiceAppendix(!isCustomerPrintDelNote || !isBDE);
        } else {
            pn.setShowOnInvoiceAppendix(false);
        }
        
        // Stored in a field rather than a local because distributeShortages() reads it for each
        // line.
        delVarForBundleRounding = ABSServerUtils.getBooleanSetting(session.getCurrentBusinessUnit().getPlant(), "DELVARFORBUNDLEROUNDING");
        
        try {
            // Same kind of validation as for the customer: the legacy department code must be an
            // integer once spaces are removed.
            Integer.parseInt(pn.getDepartment().getLegacyDepartmentCode().replace(SPACE, ""));
        } catch (Exception e) {
            if (!binNote && (writeDelToDOS || writeWeightToDOS)) {
                throw new ServerArchipelException(res.getString("Department_legacy"), e.getMessage());
            }
        }
        
        // Loaded after the zero-delivered lines were removed. The same list serves the pricing
        // loop and the main line loop.
        List lines = pdPackingNoteLine.loadAll(packingNoteID);
        
        // BDE generates the prices as well
        boolean isCustomerBDE = (AppServer.getInstance().getDatabaseCode() != null && "BDE".equals(AppServer.getInstance().getDatabaseCode()));
        // Amounts are recalculated for non-sales notes when either the price-on-delivery-note case
        // applies (POS module, EU tax definition, customer wants prices, no free-of-charge reason)
        // or the database code is BDE. Otherwise only the auto replacement reset runs.
        if (!isSalesOrder && ((usePointOfSale && "EU".equals(taxdefinition) && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() == null) || isCustomerBDE)) {
            
            //we have to recalculate money related fields
            pn.getCustomer().setCurrency(deliveryService.genericLoadInfo(pn.getCustomer().getCurrency().getID(), Currency.class));
            
            //calculate taxes
            InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
            // When no taxable country is found, no tax is calculated for lines or containers and
            // totals equal the net amounts.
            Country taxableCountry =  pdCountry.getTaxableCountry();
            TaxGroup taxGroup;
            TaxGroup foundTaxGroup;
            Iterator it2 = lines.iterator();
            // One PackingNoteTax per tax group code, looked up by getPackingNoteTaxForCode() and
            // summed across lines and containers. These rows are inserted after both loops.
            ArrayList taxes = new ArrayList<>();
            PackingNoteTax pnt;
            boolean add;
            // The two totals differ only by the tax added per line and container.
            double totalAmountExcludingVat = 0;
            double tax;
            double totalAmount = 0;
            WeighingCategoryPerCustomer wcpc;
            
            while (it2.hasNext()) {
                // Links the line to the in-memory note so later calls made with the line can reach
                // note data.
                PackingNoteLine pnl = (PackingNoteLine)it2.next();
                pnl.setPackingNote(pn);
                
                // True when a sales price applies. It then selects tax group kind 4 instead of 2
                // for the line.
                boolean sales = false;
                // Both prices start at zero. Billing methods other than 3 and 4, or a missing
                // product list entry, keep them at zero.
                double price = 0.0;
                double priceCOG = 0.0;
                
                // The customer's product list entry valid on the delivery date decides billing
                // method, price usage and COG charging.
                ProductListPerCustomer plpcOLD = pdProductListPerCustomer.getProductListPerCustomer(pn.getDeliveryDate(), 
                                                                                                    pn.getCustomer().getID(), 
                                                                                                    pnl.getProduct().getID(), 
                                                                                                    pnl.getSizeDefinition().getID(), 
                                                                                                    pnl.getFinishingMethod().getID());
                
                //reset the auto replacement quantity when another processed packing note
                //already holds it for the same product, size and finishing method
                try {
                    // Failures here are only logged, so the line keeps its auto replacement
                    // quantity. In this branch only source method 1 is exempt from the reset.
                    if (pnl.getAutoReplacementQty() != 0 && plpcOLD != null && plpcOLD.getSrcMethod() != 1 && pdPackingNoteLine.existsOtherProcessedPNWithAutoReplacement(pnl)){
                        pnl.setAutoReplacementQty(0);
                    }
                } catch (Exception s) {
                    ExceptionHandlerServer.addToLogOnly(s.getMessage());
                }
                
                // Only billing methods 3 and 4 produce prices. Other billing methods keep zero
                // prices.
                if (plpcOLD != null && (plpcOLD.getBillingMethod() == 3 || plpcOLD.getBillingMethod() == 4)) {
                    // A sales price is used for merchandise type 3, or for billing method 4 with
                    // chargeWashesOnlyForCOG 4. All other cases price the line as a wash.
                    if (pnl.getProduct().getTypeOfMerchandise() == 3 || (plpcOLD.getBillingMethod() == 4 && plpcOLD.getChargeWashesOnlyForCOG() == 4)) {
                        //find the SALES price
                        sales = true;
                        // A temporary product list entry with billing method 4 serves only as the
                        // lookup key for the sales price.
                        ProductListPerCustomer plpc = new ProductListPerCustomer();
                        plpc.setBillingMethod(4);
                        plpc.setCustomerID(pn.getCustomer().getID());
                        plpc.setProduct(pnl.getProduct());
                        plpc.setSizeDefinition(pnl.getSizeDefinition());

                        // A missing sales price aborts the whole note with a message naming
                        // product, size and finishing method.
                        GenericPrice gprice = pdPrices.findPrice(4, plpc, pn.getDeliveryDate(), false);
                        if (gprice == null) {
                            String msg = res.getString("Product") + SPACE + pnl.getProduct().getCode() + ", " 
                                    + res.getString("Size") + SPACE + pnl.getSizeDefinition().getCode() + ", " 
                                    + res.getString("finishingmethod") + SPACE + pnl.getFinishingMethod().getCode() + " : " 
                                    + res.getString("noSalesPrice") + SPACE + res.getString("msgDeliveryNoteNotProcessed");
                            throw new ServerArchipelException(msg);
                        } 
                        price = gprice.getPrice();
                    } else { //this is a wash including the split prices
                        // Billing method 3 with price usage 2 charges nothing: both prices are
                        // zero.
                        if (plpcOLD.getBillingMethod() == 3 && plpcOLD.getPriceUsage() == 2) {
                            price = 0.0;
                            priceCOG = 0.0;
                        }  else if (plpcOLD.getBillingMethod() == 3 && plpcOLD.getPriceUsage() == 1) {
                            //split prices
                            GenericWashPrice gwp = pdPrices.findWashPrice(4, 
                                                                          pn.getCustomer().getID(), 
                                                                          pnl.getProduct().getID(), 
                                                                          pnl.getSizeDefinition().getID(), 
                                                                          pnl.getFinishingMethod().getID(), 
                                                                          pn.getDeliveryDate(),
                                                                          plpcOLD.getID());
                            // Split prices (billing method 3, price usage 1) use wash price type
                            // 4. None found aborts the note.
                            if (gwp == null) {
                                String msg = res.getString("msgCustomer") + SPACE + pn.getCustomer().getNumber() + "." 
                                        + res.getString("Product") + SPACE + pnl.getProduct().getCode() + ", " 
                                        + res.getString("Size") + SPACE + pnl.getSizeDefinition().getCode() + ", " 
                                        + res.getString("finishingmethod") + SPACE + pnl.getFinishingMethod().getCode() + " : " 
                                        + res.getString("noWashPrice") + " for SPLIT price type; " 
                                        + res.getString("msgDeliveryNoteNotProcessed");

                                throw new ServerArchipelException(msg);
                            } else {
                                price = gwp.getPrice();
                            }
                        } else {
                            // this is washing and we calculate the appropriate prices
                            if ((!correctionTicket && pnl.getDeliveredAmount() != pnl.getDeliveredCogQty()) 
                                    || (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() != 3)) {
                                
                                // A normal wash price (type 1) is needed only when some delivered
                                // pieces are not COG. For example, 10 delivered with 10 COG needs
                                // none, while 10 with 3 COG does. A correction ticket needs it
                                // unless chargeWashesOnlyForCOG is 3.
                                GenericWashPrice gwp = pdPrices.findWashPrice(1, 
                                                                              pn.getCustomer().getID(), 
                                                                              pnl.getProduct().getID(), 
                                                                              pnl.getSizeDefinition().getID(), 
                                                                              pnl.getFinishingMethod().getID(), 
                                                                              pn.getDeliveryDate(),
                                                                              plpcOLD.getID());

                                if (gwp == null) {
                                    String msg = res.getString("msgCustomer") + SPACE + pn.getCustomer().getNumber() + "." 
                                            + res.getString("Product") + SPACE + pnl.getProduct().getCode() + ", " 
                                            + res.getString("Size") + SPACE + pnl.getSizeDefinition().getCode() + ", " 
                                            + res.getString("finishingmethod") + SPACE + pnl.getFinishingMethod().getCode() + " : " 
                                            + res.getString("noWashPrice") + SPACE + res.getString("msgDeliveryNoteNotProcessed");
                                    throw new ServerArchipelException(msg);
                                } else {
                                    price = gwp.getPrice();
                                }
                            } 
                            
                            //calculate the COG wash price if there are COG items or for a correction ticket
                            if ((!correctionTicket && pnl.getDeliveredCogQty() > 0) || (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() == 3)) {
                                // The COG wash price (type 2) is needed when COG pieces were
                                // delivered, or for a correction ticket with
                                // chargeWashesOnlyForCOG 3.
                                GenericWashPrice gwpCOG = pdPrices.findWashPrice(2,
                                                pn.getCustomer().getID(),
                                                pnl.getProduct().getID(),
                                                pnl.getSizeDefinition().getID(),
                                                pnl.getFinishingMethod().getID(),
                                                pn.getDeliveryDate(),
                                                plpcOLD.getID());

                                // When no COG price exists and the entry charges lease wash only
                                // for COG, the normal wash price (type 1) is used for the COG
                                // pieces instead.
                                if (gwpCOG == null && plpcOLD.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_LEASE_WASH_ONLY_FOR_COG) {
                                    gwpCOG = pdPrices.findWashPrice(1,
                                            pn.getCustomer().getID(),
                                            pnl.getProduct().getID(),
                                            pnl.getSizeDefinition().getID(),
                                            pnl.getFinishingMethod().getID(),
                                            pn.getDeliveryDate(),
                                            plpcOLD.getID());
                                }

                                // No COG price even after the fallback aborts the note with the
                                // COG-specific message.
                                if (gwpCOG == null) {
                                    String msg = res.getString("msgCustomer") + SPACE + pn.getCustomer().getNumber() + "." 
                                            + res.getString("Product") + SPACE + pnl.getProduct().getCode() + ", " 
                                            + res.getString("Size") + SPACE + pnl.getSizeDefinition().getCode() + ", " 
                                            + res.getString("finishingmethod") + SPACE + pnl.getFinishingMethod().getCode() + " : " 
                                            + res.getString("noCOGWashPrice") + SPACE + res.getString("msgDeliveryNoteNotProcessedCOG");
                                    throw new ServerArchipelException(msg);
                                } else {
                                    priceCOG = gwpCOG.getPrice();
                                }
                            } 
                            
                        }
                    }
                }
                // The price is kept only under the same condition that asked for a wash price.
                // Otherwise it is set to null, so a line without non-COG pieces has no price
                // instead of a price of zero.
                if (plpcOLD != null && ((!correctionTicket && pnl.getDeliveredAmount() != pnl.getDeliveredCogQty()) || (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() != 3))) {
                    pnl.setPrice(price);
                } else {
                    pnl.setPrice(null);
                }
                
                // Mirrors the COG lookup condition: priceCOG stays null when no COG price was
                // needed.
                if (plpcOLD != null && ((!correctionTicket && pnl.getDeliveredCogQty() > 0) || (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() == 3))) {
                    pnl.setPriceCOG(priceCOG);
                } else {
                    pnl.setPriceCOG(null);
                }

                // The amount charges non-COG pieces less free first issues and active-season
                // pieces at price, plus COG pieces at priceCOG. It is divided by a price factor
                // above 1. For example, price 2.00, 10 delivered, 1 free first issue, 3 COG at
                // 1.50 and factor 2 give (2*6 + 1.5*3)/2 = 8.25, rounded to the currency's invoice
                // decimals.
                if (pnl.getFinishingMethod().getPriceFactor() > 1) {
                    pnl.setAmount(ABSNumberUtils.round((price * (pnl.getDeliveredAmount() - pnl.getNoChargeFirstIssue() - pnl.getNoChargeActiveSeason() - pnl.getDeliveredCogQty()) + priceCOG * pnl.getDeliveredCogQty()) / pnl.getFinishingMethod().getPriceFactor(), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));
                } else {
                    // Factors of 1 or lower leave the amount undivided, for example 2*6 + 1.5*3 =
                    // 16.50.
                    pnl.setAmount(ABSNumberUtils.round(price * (pnl.getDeliveredAmount() - pnl.getNoChargeFirstIssue() - pnl.getNoChargeActiveSeason() - pnl.getDeliveredCogQty()) + priceCOG * pnl.getDeliveredCogQty(), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));
                }

                // Reset per line so that a line without a tax group adds nothing to the tax total.
                tax = 0;
                if (pn.getCustomer().isTaxable() && taxableCountry != null) {
                    //we have to calculate taxes
                    taxGroup = invLineTax.getApplicableTaxGroup(2, pnl.getProduct().getID(), taxableCountry.getID(), pn.getCustomer().getID(), (sales ? 4 : 2), null);
                    
                    // The group code is stored on the line even when the group cannot be found for
                    // the customer's country. In that case no tax is added.
                    if (taxGroup != null) {
                        pnl.setTaxGroupCode(taxGroup.getCode());

                        foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(),pn.getCustomer().getCountry().getID());
                        if (foundTaxGroup != null) {
                            // The rate valid on the delivery date is used, both for this line's
                            // tax and as the percentage of a newly started tax row.
                            double factor = foundTaxGroup.getActiveTaxRate(pn.getDeliveryDate());
                            add = false;
                            // Reuses the running row for this code, so several lines with the same
                            // tax group add up into one PackingNoteTax.
                            pnt = getPackingNoteTaxForCode(taxes, foundTaxGroup.getCode());
                            
                            if (pnt == null) {
                                add = true;
                                pnt = new PackingNoteTax();
                                pnt.setPackingnoteID(pn.getID());
                                pnt.setTaxGroupCode(foundTaxGroup.getCode());
                                pnt.setTaxGroupDescription(foundTaxGroup.getDescription());
                                pnt.setTaxPercentage(factor);
                            }
                            
                            // Tax is rounded per line before it is summed. For example, rate 21 on
                            // 8.25 gives 1.7325, which becomes 1.73 with two decimals, and the
                            // group total is the sum of such rounded values.
                            tax = ABSNumberUtils.round(factor * pnl.getAmount() / 100.0, pn.getCustomer().getCurrency().getInvoiceAmountDecimals());
                            pnt.setAmount(pnt.getAmount() + tax);
                            if (add) {
                                taxes.add(pnt); 
                            }
                        }
                    }
                }
                // Both totals include lines without prices at amount zero.
                totalAmountExcludingVat += pnl.getAmount();
                totalAmount = totalAmount + pnl.getAmount() + tax;
                // Each line is stored with its new prices, amount and tax group right away. A
                // later abort in this loop leaves earlier lines already stored.
                deliveryService.genericStore(pnl);
                
            }
            
            // weighingcat
            it2 = pn.getAllPNContainers().iterator();
            // Containers are priced by net weight when the customer's weighing category uses an
            // invoice method above 2.
            PackingNoteContainer pnc;
            while (it2.hasNext()) {
                pnc = (PackingNoteContainer)it2.next();
                
                // Containers without a weighing category are skipped entirely: no price, no tax
                // and no update flag.
                if (pnc.getWeighingCategory() == null) {
                    continue;
                }
                
                wcpc = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(pn.getCustomer().getID(), pnc.getWeighingCategory().getID(), pn.getDeliveryDate());

                // The weighing category entry valid on the delivery date decides; invoice methods
                // 0 to 2 leave the container amount as it is.
                if (wcpc != null && wcpc.getInvoiceMethod() > 2) {
                    pdWeighingCategoryPerCustomer.loadDetails(wcpc);
                    // A priced weighing category without a price aborts the note.
                    if (wcpc.getPrice() == null) {
                        String msg = res.getString("msgWeighingcategory") + SPACE + wcpc.getWeighingCategory().getCode() + SPACE 
                                + (wcpc.getWeighingCategory().getDescription(session.getCurrentLanguage()) == null ? "": wcpc.getWeighingCategory().getDescription(session.getCurrentLanguage()).getDescription()) 
                                + res.getString("noPriceWasFound") + res.getString("msgDeliveryNoteNotProcessed");

                        throw new ServerArchipelException(msg);
                    }
                    double price = wcpc.getPrice().getPrice();
                    pnc.setPrice(price);
                    // The amount is price times net weight. For example, 0.80 per unit with gross
                    // 25.5 and tare 1.5 gives 0.80*24 = 19.20, rounded to invoice decimals.
                    pnc.setAmount(ABSNumberUtils.round(price * (pnc.getGrossWeight() - pnc.getTareWeight()), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));
                }

                tax = 0;
                if (pn.getCustomer().isTaxable() && taxableCountry != null) {
                    //we have to calculate taxes
                    taxGroup = null;
                    // Tax group kind 3 applies to weighing categories and is resolved for the
                    // delivery date.
                    taxGroup = invLineTax.getApplicableTaxGroup(3, pnc.getWeighingCategory().getID(), taxableCountry.getID(), pn.getCustomer().getID(), 0, pn.getDeliveryDate());

                    if (taxGroup != null) {
                        pnc.setTaxGroupCode(taxGroup.getCode());
                        // Containers with amount zero keep their tax group code but add no tax
                        // row.
                        if (pnc.getAmount() != 0) {
                            foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(), pn.getCustomer().getCountry().getID());
                            if (foundTaxGroup != null) {
                                double factor = foundTaxGroup.getActiveTaxRate(pn.getDeliveryDate());

                                add = false;
                                pnt = getPackingNoteTaxForCode(taxes, foundTaxGroup.getCode());

                                if (pnt == null) {
                                    add = true;
                                    pnt = new PackingNoteTax();
                                    pnt.setPackingnoteID(pn.getID());
                                    pnt.setTaxGroupCode(foundTaxGroup.getCode());
                                    pnt.setTaxGroupDescription(foundTaxGroup.getDescription());
                                    pnt.setTaxPercentage(factor);
                                }
                                // Rounded per container, like the line tax above.
                                tax = ABSNumberUtils.round(factor * pnc.getAmount() / 100.0, pn.getCustomer().getCurrency().getInvoiceAmountDecimals());

                                pnt.setAmount(pnt.getAmount() + tax);

                                if (add) {
                                    taxes.add(pnt); 
                                }
                            }
                        }
                    }
                }
                // Containers that were not priced still add their current amount to the totals.
                totalAmountExcludingVat += pnc.getAmount();
                totalAmount = totalAmount + pnc.getAmount() + tax;
                // Marks the container for update so its price, amount and tax group are kept.
                pnc.setDbFlag('U');
            }

            // The totals overwrite whatever the note held. They include every line and every
            // container that has a weighing category.
            pn.setTotalAmount(totalAmount);
            pn.setTotalAmountExcludingVat(totalAmountExcludingVat);
            // True only in the price-on-delivery-note case; a BDE-only recalculation leaves the
            // flag false.
            pn.setPricesCalculated(usePointOfSale && "EU".equals(taxdefinition) && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() == null);
            
            Iterator it3 = taxes.iterator();
            while (it3.hasNext()) {
                pnt = (PackingNoteTax)it3.next();
                // Tax rows are inserted only after all lines and containers have been summed, so
                // each group is written once with its total.
                pdPackingNote.insertPackingNoteTax(pnt);          
            }
            
            
        } else {
            
            // Without price recalculation, only the auto replacement reset runs. Any error in it
            // is just logged.
            try {
                Iterator it2 = lines.iterator();

                while (it2.hasNext()) {

                    PackingNoteLine pnl = (PackingNoteLine)it2.next();
                    pnl.setPackingNote(pn);

                    ProductListPerCustomer plpcOLD = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(pn.getDeliveryDate(),
                                                                                                                pn.getCustomer().getID(),
                                                                                                                pnl.getProduct().getID(),
                                                                                                                pnl.getSizeDefinition().getID(),
                                                                                                                pnl.getFinishingMethod().getID());
                    //reset the auto replacement quantity when another processed packing note
                    //already holds it for the same product, size and finishing method
                    if (pnl.getAutoReplacementQty() != 0 && plpcOLD != null && plpcOLD.getSrcMethod() != 1 
                            && plpcOLD.getSrcMethod() != 0
                            && pdPackingNoteLine.existsOtherProcessedPNWithAutoReplacement(pnl)){
                        // Here source methods 0 and 1 are both exempt. The line is stored only
                        // when its quantity was actually reset.
                        pnl.setAutoReplacementQty(0);
                        deliveryService.genericStore(pnl);
                    }
                }
            
            } catch (Exception s) {
                ExceptionHandlerServer.addToLogOnly(s.getMessage());
            }
        }
        
        if (hasExchangeCarts) {
            // A value above -1 means the note belongs to an exchange cart.
            long exchangeCartId = pdPackingNoteExchangeCart.getExchangeCartIdFromPackingNoteExchangeCart(packingNoteID);
            if (exchangeCartId > -1) {
                PackingNoteContainer pnContainer = pdPackingNoteContainer.getPackingNoteContainerFromPN(packingNoteID);
                // The container found for the note is reloaded in full before its container link
                // is read.
                pnContainer = deliveryService.genericLoad(pnContainer.getID(), PackingNoteContainer.class);
                if (pnContainer != null && pnContainer.getContainer() != null) {
                    // Gives the unique items in that container a new stay id from pdStay.
                    pdUniqueItem.updateColumn("CONTAINER", "STAY_ID", pnContainer.getContainer().getID(), Long.valueOf(pdStay.getStayID(2, 20)));
                }
            }
        }

        // Notes with a free-of-charge reason skip amount calculation but are still marked as
        // having prices calculated.
        if (!isSalesOrder && usePointOfSale && "EU".equals(taxdefinition) && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() != null) {
            pn.setPricesCalculated(true);
        }
        
        //historic values - delivery history and weighing history
        int dayNumber = 0;
        // Day, week and year are derived once from the delivery date. They are copied to every new
        // delivery and weighing history row.
        int weekNumber = 0;
        int yearNumber = 0;
        
        dayNumber = ABSDateUtils.getABSDayOfWeek(pn.getDeliveryDate());
        weekNumber = ABSDateUtils.getWeekNumber(pn.getDeliveryDate());
        yearNumber = ABSDateUtils.getYearNumberOfWeek(pn.getDeliveryDate());
        
        //standard delivery
        StandardDelivery ds = pdStandardDelivery.getDeliveryStandard(pn.getDistributionPoint().getID(), pn.getSequenceNumber());
        //Delivery variations
        DeliveryVariations dv = new DeliveryVariations();
        // Both are reassigned per line or container. They are declared here only to share one
        // variable each.
        DeliveryHistory dh = null;
        WeighingHistory wh = null;
        
        // Delivery history rows are keyed on this date.
        Date delDate = pn.getDeliveryDate();
        
        // Template for the shortage and over-delivery variations created below. It is reused for
        // every line and gets product, size and finishing method per line. Its date is the next
        // day, and origin 5 ties it to this note as cause.
        dv.setDistributionPoint(pn.getDistributionPoint());
        dv.setDeliveryDate(ABSDateUtils.getDatePlusDays(pn.getDeliveryDate(), 1));
        dv.setOrigin(5);
        dv.setCauseNote(pn);
        dv.setFixedAmount(false);
        dv.setProcessed(false);

        // Stays null for sales orders and without the stock module. Then no stock is issued at
        // all.
        StockRoom stockRoom = null;
        
        if (!isSalesOrder && useStockModule) {
            // The customer's ordering stock room is used unless room priority is switched on.
            // Priority mode, or a customer without an ordering room, takes the highest-priority
            // room.
            if (!useStockRoomPriority && pn.getCustomer().getOrderingStockRoom() != null) {
                stockRoom = pn.getCustomer().getOrderingStockRoom();
            } else {
                stockRoom = stockRoomService.getStockRoomHighestPriority();
            }
        }

        // Fixed transaction type ids passed to the stock transactions below. The first one is for
        // sold from stock.
        long soldFromStockID = 50L; //Sold from stock
        long circIssueTruckStockID = 424L;
        ReasonCode reasonCodeForDN = pdReasonCode.getReasonCodeForDeliveryNote();
        // Falls back to the delivery-note reason code when the configured code matches nothing,
        // including when the setting could not be read.
        ReasonCode rcForPackingNote = pdReasonCode.getReasonCodeForCode(reasonCodeForPackingNote);
        if (rcForPackingNote == null) {
            rcForPackingNote = reasonCodeForDN;
        }

        StockRoomLocation truckLocation = null;
        // The truck location is needed only for recording passive truck stock on pick-list lines
        // of a note with a route control.
        if (pn.getRouteControl() != null && recordPassiveTruckStock) {
            truckLocation = pdStockRoomLocation.getStockRoomLocationForRouteControl(pn.getRouteControl().getID());
        }

        boolean hasCorrectionDeliveryHistory = (AppServer.getInstance().hasModule(ABSModules.CORRECTIONDELIVERYHISTORY));
        
        // Main line loop: each line runs history, stock, variation and on-site inventory steps in
        // that order.
        Iterator<PackingNoteLine> it = lines.iterator();
        
        while (it.hasNext()) {
            //find out if a product requires a delivery history or packing transaction
            PackingNoteLine pnl = it.next();
            // With DOS history writing on, non-sales notes get no delivery history here. Only the
            // product's legacy code is checked, for non-bin lines that have a positive total of
            // delivered, variation and standard amounts.
            if (!isSalesOrder && writeDelToDOS) {
                
                if (!binNote && pnl.getDeliveredAmount() + pnl.getVariationAmount() + pnl.getStandardAmount() > 0) {
                    try {
                        // Validation only: the legacy product code must parse as a long.
                        Long.parseLong(pnl.getProduct().getLegacyProductCode());
                    } catch (Exception e) {
                        throw new ServerArchipelException(res.getString("Product_legacy_code") + SPACE + pnl.getProduct().getCode() + "!", e.getMessage());
                    }
                }
            } else if (!binNote
                    && ((!correction && (pnl.getDeliveredAmount() != 0 || pnl.getVariationAmount() + pnl.getStandardAmount() > pnl.getDeliveredAmount()))
                        || (correction && ((pn.getOrigin() == 1 && pnl.getDeliveredAmount() < 0) || pnl.getDeliveredAmount() != 0 || pnl.getVariationAmount() + pnl.getStandardAmount() > pnl.getDeliveredAmount()))
                        || correctionTicket)
                    && (!hasCorrectionDeliveryHistory || pnl.getCorrectionReasonCode() == null || pnl.getCorrectionReasonCode().isCorrectDeliveryHistory())) {

                //delivery history
                //check for a previous delivery history for the same day or create a new one
                long idCust = pn.getCustomer().getID();
                // This history branch is reached for sales orders, or when DOS writing is off.
                // History is written for non-bin notes when something was delivered or the ordered
                // total exceeds the delivered amount. With DELNOTEALLOWNEGATIVE, negative
                // deliveries on origin-1 notes also qualify, and a correction ticket passes the
                // quantity test on its own. With the correction-delivery-history module, the
                // line's correction reason code must allow history.
                long idDept = pn.getDepartment().getID();
                long idDP = pn.getDistributionPoint().getID();
                long idProd = pnl.getProduct().getID();
                long idSize = pnl.getSizeDefinition().getID();

                /*
                PackIndication is an indication whether the delivery history should contain the pack product in the product_id field or the parent product(non pack) in the product ID field
                1 : product as it should be Default value, we should always create this line, even if it is empty
                2 : product as ordered contains the parent product all qantities to be delivered to be registered needs to be summarized
                3 : product as ordered contains the pack product, only quantities of the pack product should be registered
                */
                if (pnl.getProduct().getPackType() == 1 || pnl.getProduct().getPackType() == 2 || pnl.getProduct().getPackType() == 3) {
                    // Pack types 1, 2 and 3 mark the product as a pack. This changes both the
                    // history lookup and the pack indication of a new row to 3.
                    pnl.getProduct().setPack(true);
                }

                // At most one history row is looked up per customer, department, distribution
                // point, product, size, finishing method, date, process business unit and pack
                // indication. A second line on the same day therefore adds to the same row.
                dh = pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), delDate, pn.getProcessBU().getID(), idProd, pnl.getProduct().isPack()? (short) 3 : (short) 1);
                
                double pieceWeight = 0;
                // The piece weight is only filled for the ANG database. It uses the customer's
                // soil weight when not zero, else the product's theoretical weight; elsewhere it
                // stays 0.
                if (angDatabase) {
                    ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(pn.getDeliveryDate(),
                                                                                                     idCust,
                                                                                                     idProd,
                                                                                                     idSize,
                                                                                                     pnl.getFinishingMethod().getID());
                    if (plpc != null && plpc.getSoilWeight() != 0) {
                        pieceWeight = plpc.getSoilWeight();
                    } else {
                        pieceWeight = pnl.getProduct().getTheoreticalWeight();
                    }                            
                }

                // No row yet for this key: a new one starts with this line's quantities.
                if (dh == null) {
                    long parentID = pdProduct.getParentProductId(pnl.getProduct().getID());
                    dh = new DeliveryHistory();
                    dh.setCustomerLink(new CustomerLink(idCust));
                    dh.setDepartmentLink(new DepartmentLink(idDept));
                    dh.setDistributionPointLink(new DistributionPointLink(idDP));
                    dh.setProductLink(new ProductLink(idProd));
                    dh.setParentPackProductID(idProd);
                    dh.setParentProductID(parentID);
                    dh.setSizeDefinitionLink(new SizeDefinitionLink(idSize));
                    dh.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
                    dh.setCurrency(new Currency(pn.getCustomer().getCurrency().getID()));
                    dh.setDeliveryDate(delDate);
                    dh.setDayNumber(dayNumber);
                    dh.setWeek(weekNumber);
                    dh.setYear(yearNumber);
                    
                    // The ordered amount is standard plus variation amount; for example 10
                    // standard and 2 variation give 12.
                    dh.setAmountOrdered((long) pnl.getStandardAmount() + pnl.getVariationAmount());
                    dh.setAmountDelivered(pnl.getDeliveredAmount());
                    if (pnl.getProduct().isPack()) {
                        dh.setPackIndication((short) 3);
                    } else {
                        dh.setPackIndication((short) 1);
                    }
                    
                    // The shortage is what was not delivered of the to-be-delivered amount; for
                    // example 12 to deliver and 9 delivered give 3. Correction tickets and
                    // negative or over deliveries record 0.
                    if (correctionTicket) {
                        dh.setAmountShortage(0L);
                    } else if (pnl.getDeliveredAmount() >= 0 && pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) {
                        dh.setAmountShortage((long) pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
                    } else {
                        dh.setAmountShortage(0L);
                    }
                    
                    // Prices on delivery history are written as zero here.
                    dh.setPrice(0.0);
                    dh.setDiscount(0.0);
                    dh.setInternalPrice(0.0);
                    dh.setProcessBusinessUnit(new BusinessUnit(pn.getProcessBU().getID()));
                    dh.setInvoiceBusinessUnit(new BusinessUnit(pn.getInvoiceBU().getID()));
                    // The row remembers the last line that touched it, here and when it is updated
                    // below.
                    dh.setPackingNoteLineID(pnl.getID());
                    dh.setAmountStandard(pnl.getStandardAmount());
                    dh.setPieceWeight(pieceWeight);
                    deliveryService.genericCreate(dh);
                } else {
                    // When the lookup reports status code 30 with a delivered amount equal to the
                    // row's current total, the delivered amount is not added again and only a log
                    // entry is written.
                    DTODeliveredAmountPerStatusCode dtoDeliveredAmountPerStatusCode = pdDeliveryHistory.getSumDeliveryHistoryForProcessingNote(dh.getID(), pnl.getID());
                    if (dtoDeliveredAmountPerStatusCode != null && dtoDeliveredAmountPerStatusCode.getStatusCode().equals("30") && dh.getAmountDelivered() == dtoDeliveredAmountPerStatusCode.getDeliveredAmount()) {
                        ExceptionHandlerServer.addToLog("ABS-53353, dh.getID()" + dh.getID() + ", pnl.getID()" + pnl.getID());
                    } else {
                        dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount());
                    }
                    dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
                    // The shortage grows by the missing pieces of this line, except for correction
                    // tickets.
                    if (!correctionTicket && pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) {
                        dh.setAmountShortage(dh.getAmountShortage() + pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
                    }
                    dh.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());
                    dh.setPackingNoteLineID(pnl.getID());
                    dh.setPieceWeight(pieceWeight);
                    // The updated row keeps this line's piece weight, replacing the weight of
                    // earlier lines.
                    deliveryService.genericStore(dh);
                }                    
            }

            //if not a pick list item then issue from stock
            boolean isPackingNoteLineOnPickList = pdPackingNote.isPackingNoteLineOnPickList(pnl.getID());
            
            // Lines of sales orders, or any line when FORCEPICKINGFROMSTOCK is 1, are not issued
            // from stock at all.
            if (!isSalesOrder && settingForcePickingFromStock != 1) {
                // Lines not on a pick list are issued from the chosen stock room. Pick-list lines
                // go through the truck-stock branch instead.
                if (!isPackingNoteLineOnPickList) {
                    if (useStockModule && stockRoom != null) {
                        // Only merchandise type 3 products that record passive stock are issued.
                        if (pnl.getProduct().getTypeOfMerchandise() == 3 && pnl.getProduct().isRecordPassiveStock()) {
                            
                            if (!storeNonUniquePerLocation) {
                                // Without per-location storage, the room's non-unique stock is
                                // reduced by the delivered amount in one call.
                                stockRoomService.updateNonUniqueStockForNEW(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -pnl.getDeliveredAmount(), pn.getNoteNumber(), pnl);
                            } else {
                                // Per-location storage needs the product's stock reservation for
                                // size in this room. Without one nothing is issued.
                                StockReservationPerGrade srpg = stockRoomService.findStockReservationPerGrade(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -1L, false);
                                boolean existsPackingNoteSTockTransaction = pdPackingNoteStockTransaction.existsPackingNoteSTockTransaction(pnl.getID());
                                // With the bulk packing assistant module, a line that already has
                                // a packing-note stock transaction is skipped so it is not issued
                                // twice.
                                if (srpg != null && (!hasBulkPackingAssistantModule || !existsPackingNoteSTockTransaction)) {
                            
                                    ArrayList allLoc = pdStockRoomLocation.getStockRoomLocationsWithQty(stockRoom.getID(), srpg.getID());

                                    Iterator itLoc = allLoc.iterator();

                                    // Delivered pieces are taken from the locations in the order
                                    // the list returns them until nothing remains.
                                    long qtyToPick = pnl.getDeliveredAmount();
                                    long qtyOnStock;

                                    while (itLoc.hasNext()) {
                                        StockRoomLocation srl = (StockRoomLocation)itLoc.next();
                                        qtyOnStock = srl.getNoOfItemsStocked();
                                        int qtyToReduce = 0;
                                        if (qtyToPick > 0) {
                                            // For example, 7 to pick with locations holding 5 and
                                            // 4: the first location gives all 5, leaving 2; the
                                            // second has more than 2 and gives 2, leaving 0;
                                            // further locations are skipped. Pieces beyond total
                                            // stock are not booked.
                                            if (qtyOnStock > qtyToPick) {
                                                pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), srl.getID(), qtyToPick, false);
                                                qtyToReduce = (int)qtyToPick;
                                                qtyToPick = 0;

                                            } else {
                                                qtyToPick -= qtyOnStock;
                                                pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), srl.getID(), qtyOnStock, false);
                                                qtyToReduce = (int)qtyOnStock;
                                            }
                                            //store a stock transaction
                                            long time = System.currentTimeMillis();
                                            // One stock transaction per touched location, with a
                                            // negative quantity and the delivery-note reason code.
                                            StockTransaction stockTransaction = new StockTransaction(srpg.getID(), new Date(time), reasonCodeForDN.getID(), soldFromStockID, false, new Timestamp(time), srl.getID(), -1L, -qtyToReduce);
                                            long stockTransID = deliveryService.genericCreate(stockTransaction);
                                            // The stored transaction is tagged with the note
                                            // number so it can be traced back to this note.
                                            pdStockTransaction.updateStockTransaction(stockTransID, -999L, srpg.getID(), pn.getNoteNumber(), 12);
                                            //create a record in PN_LINE_STOCKTRANS and decrease the stock value
                                            stockRoomService.createPackingNoteStockTrans(stockTransID, pnl, -qtyToReduce);
                                            stockRoomService.decreaseStockValueFifo(srpg, qtyToReduce, 6, null, null, pn.getNoteNumber());
                                        }
                                    }
                                }
                            }
                        }
                    } 
                } else if (stockRoom != null) {
                    // Pick-list lines with a resolved stock room book against truck stock instead.
                    StockReservationPerGrade srpg = stockRoomService.findStockReservationPerGrade(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -1L, true);
                    // Truck stock quantity is lowered only when passive truck stock is recorded
                    // and the route control has a truck location.
                    if (recordPassiveTruckStock && (truckLocation != null) && srpg != null) {
                        pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), truckLocation.getID(), pnl.getDeliveredAmount(), false);
                    }
                    if (srpg != null) {
                        long stockTransID = -1;
                        // A transaction is created only with a truck location and a reason code.
                        // Otherwise stockTransID stays -1 and nothing is linked.
                        if (truckLocation != null && rcForPackingNote != null) {
                            stockTransID = stockRoomService.createOrStoreStockTransaction(srpg.getID(), rcForPackingNote.getID(), -pnl.getDeliveredAmount(), false, circIssueTruckStockID, false, pn.getDeliveryDate(), ABSDateUtils.getTimestampForDateWithSystemTime(pn.getDeliveryDate()), truckLocation.getID(), -1L, -1L, "");
                        }

                        if (stockTransID > 0) {
                            pdStockTransaction.updateStockTransaction(stockTransID, circIssueTruckStockID, srpg.getID(), pn.getNoteNumber(), 12);
                            stockRoomService.createPackingNoteStockTrans(stockTransID, pnl, -pnl.getDeliveredAmount());
                        }                                
                    }
                }
            }

            // Origins other than the listed ones may create variations. Clean returns never do.
            boolean createDV = ((pn.getOrigin() != 11) &&
                                (pn.getOrigin()!= 12) &&
                                (pn.getOrigin()!= 3) && //no shortages creation when we process transactions
                                (pn.getOrigin()!= 4) && //no shortages creation when we process replacement transactions
                                (pn.getOrigin()!= 5) && //no shortages creation when we process internal replacement transactions
                                (pn.getOrigin()!= 6) && //no shortages creation when we process retail transactions
                                (pn.getOrigin()!= 7) && //no shortages creation when we process bin transactions
                                (pn.getOrigin()!= 8) && //no shortages creation when we process bin transactions
                                (pn.getOrigin()!= 9) && //no shortages creation when we process transactions
                                (pn.getOrigin()!= 10) && //no shortages creation when we process transactions
                                (pn.getOrigin()!= 16) && // no for AccessoryTransfer
                                (pn.getOrigin()!= 14) &&  // no shortage calculation creation when we process REPLENISHBULK transactions
                                !(pn.isCleanReturn())); //no shortages creation for Clean Return
            
            if (!forCompanyLLG && createDV) { // not for LLG
                // Outside LLG, lines of origin 1 never create variations. Lines of origin 2 do so
                // only outside the scans-and-counts dialog, or when either SCANSANDCOUNTS setting
                // is not zero.
                createDV = (pnl.getOrigin() != 1) && (pnl.getOrigin() != 2 || !startedFromScansAndCounts || (sysSettingSCANSANDCOUNTSSHORTAGES + sysSettingSCANSANDCOUNTSOVERDEL != 0));
            }

            //Shortages calculation
            Date currentDate = new Date(System.currentTimeMillis());

            // Looked up for today's date, not the delivery date. It feeds the sales check below
            // and the negative-inventory check.
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(currentDate,
                                                                                                     pn.getCustomer().getID(), 
                                                                                                     pnl.getProduct().getID(), 
                                                                                                     pnl.getSizeDefinition().getID(), 
                                                                                                     pnl.getFinishingMethod().getID());
            if (plpc != null) {
                // Products the customer may buy (allowSales 1) create no variations. Instead the
                // whole delivered amount is recorded as sold and stored.
                createDV = createDV && (plpc.getAllowSales() != 1);
                if (plpc.getAllowSales() == 1) {
                    pnl.setQtySold(pnl.getDeliveredAmount());
                    pdPackingNoteLine.storeInfo(pnl);
                }
            }

            ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
            
            // Only the id is fetched. The full entry is loaded only with the fixed-delivery
            // module, the only case where its other fields are read.
            long id = pdProductListPerDistributionPoint.getPLPDPID(pn.getDistributionPoint().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());

            plpdp.setID(id);

            if (hasFixedDeliveryAdjustCirc && plpdp.getID() > 0) {
                plpdp = deliveryService.genericLoadInfo(plpdp.getID(), ProductListPerDistributionPoint.class);
            }

            //productgroup fixed deliveries
            ProductGroup pg = pdProductGroup.getProductGroupForProduct(pnl.getProduct().getID());
            
            //check deliveryvariations
            SelectionCriteria sc = new SelectionCriteria();

            // Selects this note's non-zero variations for the same distribution point, product,
            // size and finishing method.
            sc.addCondition("packingnote_id", SelectionCriteria.EQUAL, Long.valueOf(pn.getID()), 9);
            sc.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(pnl.getProduct().getID()), 9);
            sc.addCondition("finishingMethod", SelectionCriteria.EQUAL, Long.valueOf(pnl.getFinishingMethod().getID()), 9);
            sc.addCondition("sizeDefinition", SelectionCriteria.EQUAL, Long.valueOf(pnl.getSizeDefinition().getID()), 9);
            sc.addCondition("distributionpoint_id", SelectionCriteria.EQUAL, Long.valueOf(pn.getDistributionPoint().getID()), 9);
            sc.addCondition("amount", SelectionCriteria.NOT_EQUAL, Integer.valueOf(0), 9);
            
            ArrayList deliveryVariations = pdDeliveryVariations.getCollection(sc, false, false, false);

            // The removal loop below stops at the first positive amount, so it collects only the
            // negative variations that this ordering puts first.
            Collections.sort(deliveryVariations, new PackingNoteGenerator.MyProcessDeliveryVariationsComparator(hasRelatedLoanBilling));

            // Negative variations count as loans still outstanding. For example, variations -2, -1
            // and +5 give 3 outstanding loans, and only +5 stays in the list.
            int mOutstandingLoans = 0;
            //check for any negative delivery variation and delete them from loans outstanding
            Iterator itdv = deliveryVariations.iterator();
            DeliveryVariations delVarForRQA;

            // Fixed deliveries need the module, an existing entry and adjustCircInventory 1. Their
            // variations neither create shortages nor consume delivered pieces.
            boolean isFixedDelivery = hasFixedDeliveryAdjustCirc && plpdp.getID() > 0 && plpdp.getAdjustCircInventory() == 1;

            while (itdv.hasNext()) {

                delVarForRQA = (DeliveryVariations)itdv.next();

                if (delVarForRQA.getAmount() > 0) {
                    break;
                }

                mOutstandingLoans += -(delVarForRQA.getAmount());

                itdv.remove();
            }
            // Delivered pieces still to be matched against the remaining positive variations; each
            // variation consumes from it in turn.
            int mQuantity = pnl.getDeliveredAmount();

            // Sum of the shortage amounts created from variations. It is later subtracted in
            // distributeShortages() so the same pieces are not counted twice.
            int qtyDVShortage = 0;

            itdv = deliveryVariations.iterator();

            while (itdv.hasNext()) {
                delVarForRQA = (DeliveryVariations)itdv.next();

                //no RQA's for instant settlements
                if (settlementActive && (delVarForRQA.isUpdateRentQty() || (hasRelatedLoanBilling && delVarForRQA.getOrigin() == 3 && (delVarForRQA.getReasonCode() == null || delVarForRQA.getReasonCode().getInventoryTrigger() != 11)))) {
                        // With instant settlement active, rent-quantity variations and
                        // related-loan variations of origin 3 without inventory trigger 11 are
                        // skipped entirely.
                        continue;
                }

                if (mQuantity > 0) {
                    if (delVarForRQA.isUpdateRentQty()) {

                        // The negative-inventory check later starts from the earliest charge start
                        // date met so far.
                        rqaDateCheck = delVarForRQA.getChargeStartDate() != null ? ABSDateUtils.getMinDateAcceptNull(rqaDateCheck, delVarForRQA.getChargeStartDate()) : rqaDateCheck;

                        RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                        rqa.setProductListPerDistributionPoint(plpdp);
                        rqa.setDbFlag('I');
                        // The adjustment is dated at the variation's charge start, or at the
                        // delivery date when none is set.
                        rqa.setAdjustmentDate(delVarForRQA.getChargeStartDate() == null ? pn.getDeliveryDate() : delVarForRQA.getChargeStartDate());
                        rqa.setRemark(delVarForRQA.getProductConversionCPL() == null ? delVarForRQA.getReference() : delVarForRQA.getProductConversionCPL().getRemark());
                        rqa.setReasonCode(delVarForRQA.getAdjustmentReason());
                        rqa.setDeliveryVariation(delVarForRQA);
                        //RQA ORIGIN : None - 0, Petty Cash - 1, Delivery Variation - 2
                        rqa.setOrigin(delVarForRQA.getEndDate() == null ? 0 : 2);
                        // Marked as a sample item only when the adjustment reason is a sample
                        // issue.
                        rqa.setSampleItem(delVarForRQA.getAdjustmentReason() != null && delVarForRQA.getAdjustmentReason().isSampleIssue());
                        // Capped by what is still delivered; for example 4 delivered against a
                        // variation of 6 gives an adjustment of 4. A quantity of zero or less
                        // creates nothing.
                        rqa.setQuantity(Math.min(mQuantity, delVarForRQA.getAmount()));
                        if (rqa.getQuantity() > 0) {
                            try {
                                deliveryService.genericCreate(rqa);
                            } catch (Exception e) {
                                // Duplicate-key failures mean an adjustment with the same key
                                // already exists. Its quantity is increased instead, and any other
                                // error is rethrown.
                                if (e instanceof UniqueConstrainedException
                                        || (e instanceof SQLException
                                        && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
                                        || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                                    // an adjustment with the same characteristics already exists, add to it

                                    SelectionCriteria sc2 = new SelectionCriteria();

                                    // Matches on product list entry and date, plus reason code and
                                    // variation when present. Only the first match is updated, and
                                    // no match leaves nothing changed.
                                    sc2.addCondition("productListPerDistributionPoint", SelectionCriteria.EQUAL, Long.valueOf(rqa.getProductListPerDistributionPoint().getID()), 9);
                                    sc2.addCondition("adjustmentDate", SelectionCriteria.EQUAL, rqa.getAdjustmentDate(), 9);
                                    if (rqa.getReasonCode() != null) {
                                        sc2.addCondition("reasonCode", SelectionCriteria.EQUAL, Long.valueOf(rqa.getReasonCode().getID()), 9);
                                    }
                                    if (rqa.getDeliveryVariation() != null) {
                                        sc2.addCondition("deliveryVariations", SelectionCriteria.EQUAL, Long.valueOf(rqa.getDeliveryVariation().getID()), 9);
                                    }
                                    ArrayList al = deliveryService.genericGetAll(sc2, RentalQuantityAdjustment.class);

                                    if (al != null && !al.isEmpty()) {
                                        RentalQuantityAdjustment r = (RentalQuantityAdjustment)al.get(0);
                                        r = deliveryService.genericLoad(r.getID(), RentalQuantityAdjustment.class);
                                        r.setDbFlag('U');
                                        r.setQuantity(r.getQuantity() + rqa.getQuantity());
                                        r.setRemark(rqa.getRemark());
                                        //RQA ORIGIN : None - 0, Petty Cash - 1, Delivery Variation - 2
                                        r.setOrigin(rqa.getOrigin());
                                        r.setSampleItem(rqa.isSampleItem());
                                        deliveryService.genericStore(r);
                                    }

                                } else {
                                    throw e;    
                                }
                            }
                        }

                        if (rentBusinessUnitSystemSetting != 0) {
                            // Note that this update runs even when no adjustment was created
                            // because the quantity was zero.
                            pdDeliveryVariations.updateRentBusinessUnitFromPLPC(plpc, pn.getProcessBU().getID());
                        }
                    }
                    // Variation effects apply when variations may be created and the note is not
                    // of origin 2. For origin 2, the adjustment reason must have inventory trigger
                    // 3.
                    if (createDV && (pn.getOrigin() != 2 || (delVarForRQA.getAdjustmentReason() != null && delVarForRQA.getAdjustmentReason().getInventoryTrigger() == 3))) {

                        if (delVarForRQA.isUpdateRentQty() && delVarForRQA.getEndDate() != null) {
                            // A temporary rent variation is reversed at its end date by a negative
                            // copy. For example, 4 matched pieces of a variation of 6 give -4 on
                            // the end date.
                            DeliveryVariations dv2 = delVarForRQA.makeCopy();
                            dv2.setDeliveryDate(delVarForRQA.getEndDate());
                            dv2.setOrigin(5);
                            dv2.setAmount(-Math.min(mQuantity, delVarForRQA.getAmount()));
                            dv2.setCauseNote(pn);
                            dv2.setProcessed(false);
                            // Only for the SMG database code does the copy carry the source
                            // variation id as reference.
                            if (CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getDatabaseCode())) {
                                dv2.setReference(String.valueOf(delVarForRQA.getID()));
                            }
                            
                            // The copy is detached from the note and has no end date of its own,
                            // so it is not reversed again.
                            dv2.setPackingNote(null);
                            dv2.setEndDate(null);

                            if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts) {
                                dv2.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                            } else {
                                dv2.setPlantDepartment(pn.getPlantDepartment());
                            }

                            // The id is cleared so the copy is inserted as a new row instead of
                            // reusing the source's id.
                            dv2.setID(0L);
                            // a delivery variation with the same characteristics may already exist, then it is accumulated
                            try {
                                // Created through the generic service here, unlike the shortage
                                // copies, which go through pdDeliveryVariations.
                                deliveryService.genericCreate(dv2);
                            } catch (Exception e) {
                                if (e instanceof UniqueConstrainedException
                                        || (e instanceof SQLException
                                        && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
                                        || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {

                                    // On a duplicate key the existing variation with the same
                                    // unique index is found and its amount increased. When none is
                                    // found the original error is rethrown.
                                    DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv2.getDistributionPoint().getID(),
                                                                                                                        dv2.getProduct().getID(),
                                                                                                                        dv2.getSizeDefinition().getID(),
                                                                                                                        dv2.getFinishingMethod().getID(), 
                                                                                                                        -1L, false, 
                                                                                                                        dv2.getDeliveryDate(), 
                                                                                                                        dv2.getOrigin(), 
                                                                                                                        dv2.getCauseNote().getID(), 
                                                                                                                        true, 
                                                                                                                        dv2.getSoilCountSubType(), 
                                                                                                                        dv2.getReference(), 
                                                                                                                        dv2.getWebOrderLine() == null ? -1L: dv2.getWebOrderLine().getID(),
                                                                                                                        -1L,
                                                                                                                        dv2.getReasonCode() != null ? dv2.getReasonCode().getID(): -1L, 
                                                                                                                        dv2.getAdjustmentReason() != null ? dv2.getAdjustmentReason().getID(): -1L);

                                    if (delVar != null) {
                                        delVar.setAmount(delVar.getAmount() + dv2.getAmount());
                                        pdDeliveryVariations.storeInfo(delVar);
                                    } else {
                                        throw e;
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                        
                        // Fixed deliveries and variations of origin 7 neither produce shortages
                        // nor use up delivered pieces.
                        if (!isFixedDelivery && delVarForRQA.getOrigin() != 7) {
                            // Shortages from variations need the standard delivery to correct
                            // shortages, a note that is not a cleanroom batch, and a product group
                            // that does not suppress them. In the scans-and-counts dialog,
                            // SCANSANDCOUNTSSHORTAGES must also be 1.
                            if (ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() && (!startedFromScansAndCounts || (startedFromScansAndCounts && sysSettingSCANSANDCOUNTSSHORTAGES == 1))) {
                                if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || delVarForRQA.getOrigin() != 3 || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                                    // Plain variations count outstanding loans as delivered. For
                                    // example, variation 10, 4 delivered and 3 loans give a
                                    // shortage of 10 - 7 = 3.
                                    if (delVarForRQA.getAmount() > (mQuantity + mOutstandingLoans)) {
                                        createDVForShortage(delVarForRQA, (mQuantity + mOutstandingLoans), pn, workstationPlantDepartmentId);
                                        qtyDVShortage = qtyDVShortage + (delVarForRQA.getAmount() - (mQuantity + mOutstandingLoans));
                                    }
                                } else if (delVarForRQA.getAmount() > (mQuantity + (!hasRelatedLoanBilling && dv.getEndDate() == null ? mOutstandingLoans : 0))) {
                                    createDVForShortage(delVarForRQA, (mQuantity + (!hasRelatedLoanBilling && dv.getEndDate() == null ? mOutstandingLoans : 0)), pn, workstationPlantDepartmentId);
                                    qtyDVShortage = qtyDVShortage + delVarForRQA.getAmount() - mQuantity - (!hasRelatedLoanBilling && dv.getEndDate() == null ? mOutstandingLoans : 0);
                                }
                            }
                            if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || delVarForRQA.getOrigin() != 3 || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                                // Delivered pieces are used for the part of the variation not
                                // covered by loans, and loans are used up as well. For example, 4
                                // delivered, 3 loans and variation 10 leave 0 delivered and 0
                                // loans.
                                mQuantity -= Math.min(mQuantity, Math.max((delVarForRQA.getAmount() - mOutstandingLoans), 0));
                                mOutstandingLoans -= Math.min(mOutstandingLoans, delVarForRQA.getAmount());
                            } else if (!hasRelatedLoanBilling && dv.getEndDate() == null) {
                                mQuantity -= Math.min(mQuantity, Math.max((delVarForRQA.getAmount() - mOutstandingLoans), 0));
                                mOutstandingLoans -= Math.min(mOutstandingLoans, delVarForRQA.getAmount());
                            } else {
                                // In the remaining case loans are not touched and only delivered
                                // pieces are used.
                                mQuantity -= Math.min(mQuantity, delVarForRQA.getAmount());
                            }
                        }
                    }
                // nothing delivered anymore: the whole variation becomes a shortage
                } else if (createDV && ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() && (!startedFromScansAndCounts || (startedFromScansAndCounts && sysSettingSCANSANDCOUNTSSHORTAGES == 1)) && !isFixedDelivery && delVarForRQA.getOrigin() != 7) {
                    // With nothing left delivered, a plain variation becomes a shortage for
                    // whatever loans do not cover; for example variation 5 and 2 loans give 3.
                    if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || delVarForRQA.getOrigin() != 3 || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                        if (delVarForRQA.getAmount() > mOutstandingLoans) {
                            createDVForShortage(delVarForRQA, mOutstandingLoans, pn, workstationPlantDepartmentId);
                            qtyDVShortage = qtyDVShortage + (delVarForRQA.getAmount() - mOutstandingLoans);
                        }
                    } else {
                        // Rent-quantity and related-loan variations become shortages for the full
                        // amount less the loans that count under the same rule as above.
                        createDVForShortage(delVarForRQA, (!hasRelatedLoanBilling && dv.getEndDate() == null ? mOutstandingLoans : 0), pn, workstationPlantDepartmentId);
                        qtyDVShortage = qtyDVShortage + (delVarForRQA.getAmount() - (!hasRelatedLoanBilling && dv.getEndDate() == null ? mOutstandingLoans : 0));                               
                    }

                    if (!hasRelatedLoanBilling && dv.getEndDate() == null) {
                        mQuantity -= Math.max(mQuantity, Math.max((delVarForRQA.getAmount() - mOutstandingLoans), 0));
                        // Loans used against this variation are not available for the next one.
                        mOutstandingLoans -= Math.min(mOutstandingLoans, delVarForRQA.getAmount());
                    } else {
                        mQuantity -= Math.max(mQuantity, delVarForRQA.getAmount());
                    }
                }
            }

            // The line-level shortage or over-delivery check needs variation creation allowed.
            // Lines of origin 2 qualify only in the scans-and-counts dialog.
            if (createDV && (startedFromScansAndCounts || pnl.getOrigin() != 2)) {
                // Line shortage: less delivered than to be delivered, under the same standard
                // delivery, cleanroom, product group and scans-and-counts rules as the variation
                // shortages.
                if ((pnl.getToBeDeliveredAmount() > pnl.getDeliveredAmount()) && ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() && (!startedFromScansAndCounts || (startedFromScansAndCounts && sysSettingSCANSANDCOUNTSSHORTAGES == 1))) {
                    // create a new dv for this product / size / finishingMethod
                    dv.setProduct(pnl.getProduct());
                    dv.setSizeDefinition(pnl.getSizeDefinition());
                    dv.setFinishingMethod(pnl.getFinishingMethod());

                    // The template is reused for every line, so its id is cleared to insert a
                    // fresh row.
                    dv.setID(0L);

                    // Cleared so that no adjustment reason from an earlier use of the template
                    // carries over.
                    dv.setAdjustmentReason(null);

                    // The workstation department applies only when SCANSANDCOUNTSSHORTAGES is not
                    // zero; otherwise the note's plant department is used.
                    if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts && sysSettingSCANSANDCOUNTSSHORTAGES != 0) {
                        dv.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                    } else {
                        dv.setPlantDepartment(pn.getPlantDepartment());
                    }

                    // The variation shortages already created are passed along so those pieces are
                    // not booked a second time.
                    distributeShortages(pnl, dv, qtyDVShortage);   
                    
                } else if ((pnl.getDeliveredAmount() > pnl.getToBeDeliveredAmount()) && mQuantity > 0 && ds.isCorrectOverDeliveries() && !pn.isCleanroomBatch() && !pg.isCorrectionOverDeliveries() && (!startedFromScansAndCounts || (startedFromScansAndCounts && sysSettingSCANSANDCOUNTSOVERDEL == 1))) {
                    // create a new dv with negative qty for this product / size / finishingMethod
                    dv.setProduct(pnl.getProduct());
                    dv.setSizeDefinition(pnl.getSizeDefinition());
                    dv.setFinishingMethod(pnl.getFinishingMethod());
                    dv.setPackingNote(null);
                    dv.setDeliveryDate(ABSDateUtils.getDatePlusDays(pn.getDeliveryDate(), 1));
                    dv.setOrigin(5);
                    dv.setSoilCountSubType(0);
                    // Over-delivery gives a negative variation for the next day. For example, 10
                    // to deliver and 13 delivered give -3, but only while delivered pieces remain
                    // after the variations and the standard delivery and product group allow
                    // over-delivery correction.
                    dv.setAmount(-1 * (pnl.getDeliveredAmount() - pnl.getToBeDeliveredAmount()));
                    dv.setCauseNote(pn);
                    dv.setProcessed(false);
                    dv.setFixedAmount(false);
                    dv.setReference(null);

                    if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts) {
                        dv.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                    } else {
                        dv.setPlantDepartment(pn.getPlantDepartment());
                    }

                    try {
                        // On a duplicate key the existing variation is increased by the negative
                        // amount. When none is found, or for other errors, the error goes to the
                        // server handler.
                        pdDeliveryVariations.create(dv, false);
                    } catch (Exception e) {
                        if (e instanceof UniqueConstrainedException
                                || (e instanceof SQLException 
                                && ( ((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX 
                                || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED  ) )) {
                            // update the delivery variation already existing
                            DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv.getDistributionPoint().getID(),
                                                                                                                dv.getProduct().getID(),
                                                                                                                dv.getSizeDefinition().getID(),
                                                                                                                dv.getFinishingMethod().getID(), 
                                                                                                                -1L, false, 
                                                                                                                dv.getDeliveryDate(), 
                                                                                                                dv.getOrigin(), 
                                                                                                                dv.getCauseNote().getID(), 
                                                                                                                dv.isUpdateRentQty(), 
                                                                                                                dv.getSoilCountSubType(), 
                                                                                                                dv.getReference(), 
                                                                                                                dv.getWebOrderLine() == null ? -1L: dv.getWebOrderLine().getID(),
                                                                                                                -1L,
                                                                                                                dv.getReasonCode() != null ? dv.getReasonCode().getID(): -1L, 
                                                                                                                dv.getAdjustmentReason() != null ? dv.getAdjustmentReason().getID(): -1L);
                            if (delVar != null) {
                                delVar.setAmount(delVar.getAmount() + dv.getAmount());
                                pdDeliveryVariations.storeInfo(delVar);
                            } else {
                                ExceptionHandlerServer.handle(e);
                            }
                        } else {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                }                            
            } 
        
            // Runs for every line, whatever happened above. It uses the earliest RQA date found so
            // far and today's product list entry.
            deliveryService.checkForNegativeCircInventory(rqaDateCheck, isAllowDNLinesWithoutRQA, pnl, plpc, plpdp.getID());

            // For origin 3 both the on-site inventory flag and the setting are needed; other
            // origins need only the setting.
            boolean updateOnSiteInventroy = (pn.getOrigin() == 3 ? (onSiteInventory && recordOnSiteInventory) : recordOnSiteInventory);

            // Sales-order origins 11 and 12 and lines with nothing delivered leave on-site
            // inventory alone.
            if (pn.getOrigin() != 11 && pn.getOrigin() != 12 && updateOnSiteInventroy && pnl.getDeliveredAmount() != 0) {

                //create / update an existing On-site inventory record
                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(pn.getDeliveryDate(), pn.getCustomer().getID(),pn.getDistributionPoint().getID(),
                                                                            pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), 
                                                                            correctionTicket ? 3 : 2,
                                                                            String.valueOf(pn.getNoteNumber()), pnl.getDeliveredAmount(), true, null, true);
                    
                //find out if the product is a pack
                ArrayList pnlc = pdPackContents.getAggregateContent(pnl.getProduct().getID(), pn.getDeliveryDate());

                // A pack also updates each content item: the delivered packs times the content
                // amount. For example, 2 packs of 5 add 10 of the content product.
                if (pnlc != null && !pnlc.isEmpty()) {

                    Iterator itc = pnlc.iterator();

                    while (itc.hasNext()) {
                        PackContents pc = (PackContents)itc.next();

                        pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(pn.getDeliveryDate(), pn.getCustomer().getID(),pn.getDistributionPoint().getID(), 
                                                                                    pc.getProduct().getID(), pc.getSizeDefinition().getID(), pc.getFinishingMethod().getID(), 
                                                                                    correctionTicket ? 3 : 2,
                                                                                    String.valueOf(pn.getNoteNumber()), 
                                                                                    pnl.getDeliveredAmount() * pc.getAmount());
                    }
                }
            }
        }
        
        // Variations handed in from an out-scan sort batch are created as given for non-sales
        // notes. Zero amounts are skipped.
        if (!isSalesOrder && deliveryVariationsFromOSB != null && !deliveryVariationsFromOSB.isEmpty()) {
            DeliveryVariations dv1;
            for (int i = 0; i < deliveryVariationsFromOSB.size(); i++) {
                dv1 = deliveryVariationsFromOSB.get(i);
                if (proxyPL != null) {
                    proxyPL.setMessage(" Create Delivery from OutscanSortBatch:  " );
                    proxyPL.setMessage(res.getString("amount: ") + " " + dv1.getAmount()); 
                }
                try {
                    if (dv1.getAmount() != 0) {
                        deliveryService.genericCreate(dv1);
                    }
                } catch (UniqueConstrainedException uce) {
                    // A duplicate only produces a listener message and the loop goes on. Without a
                    // listener it passes silently.
                    if (proxyPL != null) {
                        proxyPL.setMessage(" Same dv was already created  " + dv1.getAmount() +  " " + (dv1.getAdjustmentReason() == null ? "" : dv1.getAdjustmentReason().getCode()));
                    }
                }        
            }
        } 
        
        //write weighing history
        if (!isSalesOrder && pn.getAllPNContainers() != null) {
            // Weighing history is written from the note's containers for non-sales notes.
            Iterator it2 = pn.getAllPNContainers().iterator();
            PackingNoteContainer pnc;
            double soilPercentage;
            double val;
            
            while (it2.hasNext()) {
                pnc = (PackingNoteContainer)it2.next();
                
                // Containers with no gross weight or no weighing category get neither history nor
                // a soil portion.
                if (pnc.getGrossWeight() == 0 || pnc.getWeighingCategory() == null) {
                    continue;
                }
                
                // -1 means no soil percentage was found, which leaves the extra soil at 0.
                soilPercentage = -1;
                
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("customer_id", SelectionCriteria.EQUAL, Long.valueOf(pn.getCustomer().getID()), 9);
                sc.addCondition("weighingcategory_id", SelectionCriteria.EQUAL, Long.valueOf(pnc.getWeighingCategory().getID()), 9);
                // Selected by customer and weighing category only, without a date, and only the
                // first row returned is used.
                ArrayList wcpc = deliveryService.genericGetAll(sc, WeighingCategoryPerCustomer.class);

                if (wcpc != null  && !wcpc.isEmpty()) {
                    Iterator itw = wcpc.iterator();
                    
                    if (itw.hasNext()){
                        WeighingCategoryPerCustomer wc = (WeighingCategoryPerCustomer)itw.next();
                        soilPercentage = wc.getSoilPercentage();
                    }
                }

                val = 0;
                
                if (soilPercentage > 0) {
                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
                    // The soil portion is a percentage of net weight. For example, gross 30, tare
                    // 2 and 5 percent give 1.4.
                    val = (pnc.getGrossWeight() - pnc.getTareWeight()) * soilPercentage / 100.0;
                    
                    if (pnc.getWeightDecimals() > 0) {
                        // Rounded to the container's weight decimals, or to 1 decimal when none
                        // are set.
                        formatter.setMaximumFractionDigits(pnc.getWeightDecimals());
                    } else {
                        formatter.setMaximumFractionDigits(1);
                    }
                    
                    try {
                        // Formatting and parsing back in the default locale rounds the value to
                        // the chosen number of fraction digits.
                        val = formatter.parse(formatter.format(val)).doubleValue();
                    } catch (ParseException e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }
                
                // With DOS weight writing on, non-bin notes only get their legacy weighing
                // category code checked, and no weighing history is written here.
                if (!binNote && writeWeightToDOS) {
                    try {
                        Integer.parseInt(pnc.getWeighingCategory().getLegacyWeighingCategoryCode());
                    } catch (Exception e) {
                        throw new ServerArchipelException(res.getString("Weighing_category") + SPACE + pnc.getWeighingCategory().getCode() + "!", e.getMessage());
                    }
                } else {
                    //we need to write the weighing details
                    long idCust = pn.getCustomer().getID();
                    long idDept = pn.getDepartment().getID();
                    long idDP = pn.getDistributionPoint().getID();
                    
                    long idWC = pnc.getWeighingCategory().getID();
                    
                    // One history row per customer, department, distribution point, weighing
                    // category, date and process business unit. Further containers add to it.
                    wh = pdWeighingHistory.getUnique(idCust, idDept, idDP, idWC, pn.getDeliveryDate(), pn.getProcessBU().getID());
                
                    if (wh == null) {
                        //create a new one
                        wh = new WeighingHistory();
                        wh.setCustomerLink(new CustomerLink(idCust));
                        wh.setDepartmentLink(new DepartmentLink(idDept));
                        wh.setDistributionPointLink(new DistributionPointLink(idDP));
                        
                        wh.setWeighingCategoryLink(new WeighingCategoryLink(idWC));
                        wh.setWeighingDate(pn.getDeliveryDate());
                        wh.setDayNumber(dayNumber);
                        wh.setWeek(weekNumber);
                        wh.setYear(yearNumber);
                        
                        // Origin 8 records the net weight as soil weight; every other origin
                        // records it as clean weight.
                        if (pn.getOrigin() == 8) {
                            wh.setSoilWeight(pnc.getGrossWeight() - pnc.getTareWeight());
                            wh.setCleanWeight(0.0);
                        } else {
                            wh.setSoilWeight(0.0);
                            wh.setCleanWeight(pnc.getGrossWeight() - pnc.getTareWeight());
                        }

                        wh.setProcessBusinessUnit(pn.getProcessBU());
                        wh.setInvoiceBusinessUnit(pn.getInvoiceBU());
                        deliveryService.genericCreate(wh);
                    } else {
                        if (pn.getOrigin() == 8) {
                            wh.setSoilWeight(wh.getSoilWeight() + pnc.getGrossWeight() - pnc.getTareWeight());
                        } else {
                            wh.setCleanWeight(wh.getCleanWeight() + pnc.getGrossWeight() - pnc.getTareWeight());
                        }
                        
                        deliveryService.genericStore(wh);
                    }
                }

                // Runs after the history was written, so the history holds the weighed net weight
                // while the container gets the soil portion added. For example, gross 30 becomes
                // 31.4.
                if (pn.getOrigin() != 8) {
                    // in this case an extra amount of soil has to be added to the weighed amount
                    pnc.setGrossWeight(pnc.getGrossWeight() + val);
                    pnc.setSoilPortion(val);
                    pnc.setDbFlag('U');
                } 
                
            }
        } 
        
        if (!isSalesOrder && !binNote && writeDelToDOS) {
            session.getCurrentBusinessUnit().getPackNoteNumberPrefix();
        }
            
        // Called for every note, sales orders included, with the exception flag from the
        // parameters.
        pdRouteControl.updateStatusOfRouteControlAfterProcessingNote(pn, throwRCLockedException);

        if (!isSalesOrder) {
            pdUniqueItemFlag.updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(pn.getID(), pn.getDeliveryDate());
            
            // Locker counts come from the note's delivery scans.
            pn.setNoOfGarmentsInLocker(pdDeliveryScan.getNoOfGarmentsInLocker(pn.getID()));
            pn.setNoOfLockers(pdDeliveryScan.getNoOfLockers(pn.getID()));
        }

        //set status processed
        Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
        // This status id, for type PN and code 30, is also the one whose deliveries the overuse
        // check counts.
        pn.setStatus(status);
        
        //if there is no consignment note yet set it to -999 for offline use
        if (pn.getConsignmentNoteID() <= 0 && (isSalesOrder || pn.getDistributionPoint().getDepartment().getCustomer().getConsignmentNoteLevel() > 0)) {
            // Applies only to sales orders or customers with a consignment note level above zero;
            // other notes keep an id of zero or less.
            pn.setConsignmentNoteID(-999L);
        }

        // A correction note that should correct the consignment note gets -1, overriding any value
        // set above.
        if (pn.isCorrectConsignmentNote() && pn.getCorrectionForNoteID() > 0) {
            pn.setConsignmentNoteID(-1L);
        }

        // Null remarks are replaced by empty strings before the note is stored.
        if (pn.getRemark() == null) {
            pn.setRemark("");
        }

        if (pn.getDistributionPoint().getRemarkOnPackingNote() == null) {
            pn.getDistributionPoint().setRemarkOnPackingNote("");
        }

        if (!isSalesOrder) {
            // Out-of-circulation history is updated for customers whose items return to stock, or
            // when OUTOFCIRCHISTORYTOPN is 1.
            if (pn.getCustomer().isReturnedToStockItems() || settingOutOfCircHistOpn == 1) {
                pdPackingNote.updateOutOfCirculationHistoryForPackingNote(pn, pn.getCustomer().getScansOnDeliveryNote());
            }

            if (hasSortingSupport) {
                pdPackingNote.updateSortBatchesForPN(pn.getID());
            }
            // Uses the department e-mail flag read before the note was locked.
            pn.setEmailMayBeSent(delToEmail);
            if (delToEmail && updateEmailStatus) {
                pn.setEmailStatus(1);
            }
        }

        if (hasBagTags()) {
            pdBagTag.updateBagTagOnDeliveryNoteProcessing(pn);
        }
        Customer customer = pn.getDistributionPoint().getDepartment().getCustomer();
        // Only customers with a garment dispenser interface are checked for a dispenser at the
        // note's delivery point.
        if (pdCustomerGarmentDispenser.existsCGDForCustomer(customer.getID(), -1)) {
            // there is a garment dispenser interface
            GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(customer.getID(), pn.getDistributionPoint().getDeliveryPoint().getID());
            if (gd != null) {
                int interfaceType = pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID());
                boolean isGeneralPool = pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(customer.getID());
                // A transaction to the dispenser is created only when a dispenser exists for that
                // delivery point.
                pdGDTransaction.createGDTransactionSendToGD(pn, gd, interfaceType, isGeneralPool);
            }
        }
        pdUniqueItem.updateUniquePoolItemsDeliveryDate(pn.getNoteNumber(), pn.getDeliveryDate());
        
        // An id above zero means an active remark exists for this plant and delivery date.
        long dnrID = pdDeliveryNoteRemark.getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(plant.getID(), pn.getDeliveryDate());
        if (dnrID > 0) {
            pn.setDeliveryNoteRemark(new DeliveryNoteRemark(dnrID));
        }

        if (hasORSDeposit()) {
            pdUniqueORPack.updateForPackingNote(pn.getID());
        }

        //store packing note 
        deliveryService.genericStore(pn);
        
        // Cleared only after the note was stored.
        pdPackingNote.updateInProcessAtWorkstation(pn.getID(), session.getWorkstationID(), false);
        
        // generate Emaildocument & Overuse History Item
        boolean pnForOveruse = ((pn.getOrigin() != 11) && (pn.getOrigin()!= 12) && (pn.getOrigin()!= 13));
        // Overuse tracking needs FREEOFCHARGEINCPLPERDATE on, FREEOFCHARGECPL equal to 2, and a
        // non-sales origin. Its exceptions leave the note already stored in this call.
        if (freeOfChargeInCplPerDate && freeOfChargeCpl == 2 && pnForOveruse) {
            createOveruseHistoryAndEmailDocument(pn);
        }

        // The returned object is the note as stored, with status, totals and consignment fields
        // set.
        return pn;
    }
    
    /**
     * Overwrites delivery date, number of containers and, when given, the employee, and stores
     * this before processing. process() then reloads and locks the note, so it sees these values.
     * The plant comes from the note's process business unit, and processing runs without
     * correction ticket or on-site flag.
     */
    public void processOverview(long packingNoteID, Date deliveryDate, long noOfContainers, long employeeID) throws ServerArchipelException {
        PackingNote pn = deliveryService.genericLoadInfo(packingNoteID, PackingNote.class);
        pn.setDeliveryDate(deliveryDate);
        pn.setNumberOfColli(noOfContainers);
        if (employeeID > 0) {
            pn.setEmployee(new Employee(employeeID));
        }
        pdPackingNote.storeInfo(pn);
        long plantId = pdPlant.getPlantForBusinessUnit(pn.getProcessBU().getID());
        process(packingNoteID, new Plant(plantId), false, false);
    }

    /**
     * Processes a bulk note: optionally creates a consignment note and attaches the bulk's bin
     * notes and open corrections to it. It builds delivery histories from the notes generated for
     * the bulk note, then reconciles them with the bulk lines. Returns the consignment note, or
     * null when none was requested.
     */
    public ConsignmentNote processBulk(long bulkNoteID, boolean consignmentNote) throws ServerArchipelException {
        // False unless RECORDONSITEINVENTORY can be read and is true; a failed read is only
        // logged.
        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        PackingNote bulkNote = new PackingNote(bulkNoteID);
        
        //check out for update
        int noLocked = pdPackingNote.loadWithLock(bulkNote);
        
        // As in process(), a lock count of zero stops before anything is written.
        if (noLocked == 0) {
            throw new ServerArchipelException(res.getString("msgCheckPackingnoteStatus"));
        }
        
        ConsignmentNote cn = null;
        
        // The consignment note is created before the notes are attached, because attaching needs
        // its id.
        if (consignmentNote) {
            //create consignment first
            cn = new ConsignmentNote();
            cn.setBusinessUnit(session.getCurrentBusinessUnit());
            cn.setCustomer(bulkNote.getCustomer());
            cn.setDeliveryDate(bulkNote.getDeliveryDate());
            
            cn.setRoute(bulkNote.getRoute());
            cn.setStopNumber(bulkNote.getStopNumber());
            
            cn.setID(deliveryService.genericCreate(cn));
        
            SelectionCriteria sc = new SelectionCriteria();
            // Bin notes (origin 7) of this bulk note are attached unless their status code is 40.
            sc.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(7), 9);
            sc.addCondition("statuscode", SelectionCriteria.NOT_EQUAL, "40", 9);
            sc.addCondition("bulkpackingnote", SelectionCriteria.EQUAL, Long.valueOf(bulkNote.getID()), 9);
            ArrayList binNotes = pdPackingNote.getCollectionForCombo(sc);
            
            if (binNotes != null) {
                pdPackingNote.setNotesForConsignment(binNotes, cn.getID());
            }
            
            //get corrections that do not have a consignmentnote for this customer and dp yet
            List<PackingNote> corrections = pdPackingNote.getNotesForBulkConsignment(bulkNote.getCustomer().getID(), bulkNote.getDeliveryDate());
            // Corrections for the customer and date that have no consignment note yet are attached
            // to the same one.
            pdPackingNote.setNotesForConsignment(corrections, cn.getID());
            
        }
        PackingNote pn;
        List lines;
        Iterator it, it2, itc;
        PackingNoteLine pnl;
        
        //get all generated notes for this bulknote
        SelectionCriteria sc = new SelectionCriteria();
        // The generated notes are those of origin 0 with status code 40 that belong to this bulk
        // note.
        sc.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(0), 9);
        sc.addCondition("statuscode", SelectionCriteria.EQUAL, "40", 9);
        sc.addCondition("bulkpackingnote", SelectionCriteria.EQUAL, Long.valueOf(bulkNote.getID()), 9);
        
        ArrayList generated = deliveryService.genericGetAll(sc, PackingNote.class);

        // In-memory list of every history row touched. The bulk-line step uses it to sum old
        // ordered quantities and to spread delivered amounts.
        ArrayList deliveryhistories = new ArrayList<>();
        //create delivery hisories and add to array
        
        if (generated != null && !generated.isEmpty()) {
            it = generated.iterator();
            
            while (it.hasNext()) {
                pn = (PackingNote)it.next();
                lines = pdPackingNoteLine.loadAll(pn.getID());
                
                if (lines != null) {
                    it2 = lines.iterator();
                    
                    while (it2.hasNext()) {
                        pnl = (PackingNoteLine)it2.next();
                        long idCust = pn.getCustomer().getID();
                        long idDept = pn.getDepartment().getID();
                        long idDP = pn.getDistributionPoint().getID();

                        long idProd = pnl.getProduct().getID();
                        long idSize = pnl.getSizeDefinition().getID();
                        
                        // Same unique key as in process().
                        DeliveryHistory dh = pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), pn.getProcessBU().getID(), idProd, pnl.getProduct().isPack()? (short) 3 : (short) 1);

                        if (dh == null) {
                            dh = new DeliveryHistory();
                            dh.setCustomerLink(new CustomerLink(pn.getCustomer().getID()));
                            dh.setDepartmentLink(new DepartmentLink(pn.getDepartment().getID()));
                            dh.setDistributionPointLink(new DistributionPointLink(pn.getDistributionPoint().getID()));

                            dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
                            dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
                            dh.setFinishingMethod(pnl.getFinishingMethod());
                            dh.setCurrency(pn.getCustomer().getCurrency());
                            dh.setDeliveryDate(pn.getDeliveryDate());
                            dh.setDayNumber(ABSDateUtils.getABSDayOfWeek(pn.getDeliveryDate()));
                            dh.setWeek(ABSDateUtils.getWeekNumber(pn.getDeliveryDate()));
                            dh.setYear(ABSDateUtils.getYearNumberOfWeek(pn.getDeliveryDate()));
                            
                            dh.setAmountOrdered((long) pnl.getStandardAmount() + pnl.getVariationAmount());
                            dh.setAmountStandard(pnl.getStandardAmount());
                            // New rows start with nothing delivered. The bulk lines below decide
                            // the delivered amounts.
                            dh.setAmountDelivered(0L);
                            dh.setProcessBusinessUnit(pn.getProcessBU());
                            dh.setInvoiceBusinessUnit(pn.getInvoiceBU());
                            dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
                            dh.setParentPackProductID(pnl.getProduct().getID());
                            dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
                            dh.setPackingNoteLineID(pnl.getID());
                            // The generated id is set on the object so later stores address the
                            // same row.
                            dh.setID(deliveryService.genericCreate(dh));
                            //add
                            deliveryhistories.add(dh);
                        } else {
                            // Finds the row in the list through DeliveryHistory.equals. It
                            // replaces the entry when found and appends it otherwise.
                            int i = deliveryhistories.indexOf(dh);
                            dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
                            dh.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());
                            dh.setPackingNoteLineID(pnl.getID());
                            deliveryService.genericStore(dh);

                            if (i < 0) {
                                deliveryhistories.add(dh);
                            } else {
                                deliveryhistories.set(i, dh);
                            }
                        }
                    }
                }
            }
        }
        
        // Rows created for the bulk note itself use its delivery date.
        Date delDate = bulkNote.getDeliveryDate();
        
        //then for every bulk delivery line create an additional delivery history line.
        List bulkLines = pdPackingNoteLine.loadAll(bulkNoteID);
        
        // Every bulk line is reconciled against the history rows gathered for the same product,
        // size and finishing method.
        if (bulkLines != null) {
            it = bulkLines.iterator();
            
            while (it.hasNext()) {
                pnl = (PackingNoteLine)it.next();
                
                //search for the right delivery history
                long newOrderedQty = (long) pnl.getStandardAmount() + pnl.getVariationAmount();
                
                // Sum of the ordered quantities already on the gathered rows for this product,
                // size and finishing method.
                DeliveryHistory dh;
                long oldOrderedQty = 0;
                
                itc = deliveryhistories.iterator();
                while (itc.hasNext()) {
                    dh = (DeliveryHistory)itc.next();
                    if (dh.getProductLink().getID() == pnl.getProduct().getID() && dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID() && dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
                        oldOrderedQty += dh.getAmountOrdered(); 
                    }
                }
                
                //three cases for the ordered quantity with allocation method 0
                //1) deliveredAmount == toBeDelivered and ordered == existing
                //2) deliveredAmount > toBedelivered and ordered > existing
                //3) deliveredAmount < toBedelivered and ordered < existing
                
                //1) add all ordered quantities and delivered quantities of existing delivery histories in bulk note for this product
                if (bulkNote.getCustomer().getAllocationMethod() == 0) {
                    // Exactly one of the three cases runs per bulk line, because their conditions
                    // are disjoint and together cover every combination. This first case runs when
                    // delivered equals to-be-delivered and ordered equals the existing total.
                    if (pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount() && newOrderedQty == oldOrderedQty) {
                        it2 = deliveryhistories.iterator();
                        
                        while (it2.hasNext()) {
                            dh = (DeliveryHistory)it2.next();
                            if (dh.getProductLink().getID() == pnl.getProduct().getID() && dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID() && dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
                                // Each matching row is marked as fully delivered by adding its
                                // ordered amount; for example ordered 4 adds 4.
                                dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
                                deliveryService.genericStore(dh);
                                if (recordOnSiteInventory) {
                                    // On-site inventory gets the row's whole delivered amount, not
                                    // just the amount added now.
                                    pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh.getCustomerLink().getID(), dh.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()), (int)dh.getAmountDelivered());
                                }
                            }
                        }                    
                    } 

                    //2) deliveredAmount > toBeDelivered and ordered > existing

                    if (pnl.getToBeDeliveredAmount() < pnl.getDeliveredAmount() || (pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount() && newOrderedQty > oldOrderedQty)) {

                        // Running total of pieces assigned to the generated notes' rows. The rest
                        // goes to the bulk note's own row.
                        long delivered = 0;

                        it2 = deliveryhistories.iterator();
                        while (it2.hasNext()) {
                            dh = (DeliveryHistory)it2.next();
                            if (dh.getProductLink().getID() == pnl.getProduct().getID() && dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID() && dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
                                dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
                                delivered += dh.getAmountOrdered();
                                deliveryService.genericStore(dh);
                                if (recordOnSiteInventory) {
                                    pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh.getCustomerLink().getID(), dh.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()), (int)dh.getAmountDelivered());
                                }
                            }
                        }
                        
                        //add the additional new ordered und delivered ordered
                        long idCust = bulkNote.getCustomer().getID();
                        long idDept = bulkNote.getDepartment().getID();
                        long idDP = bulkNote.getDistributionPoint().getID();
                        
                        long idProd = pnl.getProduct().getID();
                        long idSize = pnl.getSizeDefinition().getID();
                        
                        dh = pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(), idProd, pnl.getProduct().isPack()? (short) 3 : (short) 1);
                        if (dh == null) {
                            dh = new DeliveryHistory();
                            dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
                            dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
                            dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint().getID()));

                            dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
                            dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
                            dh.setFinishingMethod(pnl.getFinishingMethod());
                            dh.setDeliveryDate(delDate);
                            dh.setCurrency(bulkNote.getCustomer().getCurrency());
                            dh.setDayNumber(ABSDateUtils.getABSDayOfWeek(bulkNote.getDeliveryDate()));
                            dh.setWeek(ABSDateUtils.getWeekNumber(bulkNote.getDeliveryDate()));
                            dh.setYear(ABSDateUtils.getYearNumberOfWeek(bulkNote.getDeliveryDate()));

                            // The bulk row takes the extra ordered and delivered pieces. For
                            // example, bulk ordered 10 and delivered 12 against 8 ordered on
                            // generated rows give a bulk row with 2 ordered and 4 delivered.
                            dh.setAmountOrdered(newOrderedQty - oldOrderedQty);
                            dh.setAmountDelivered(pnl.getDeliveredAmount() - delivered);
                            dh.setProcessBusinessUnit(bulkNote.getProcessBU());
                            dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
                            dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
                            dh.setParentPackProductID(pnl.getProduct().getID());
                            dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
                            dh.setPackingNoteLineID(pnl.getID());
                            deliveryService.genericCreate(dh);

                        } else {
                            dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
                            dh.setAmountDelivered(dh.getAmountDelivered() +  pnl.getDeliveredAmount() -delivered);
                            dh.setPackingNoteLineID(pnl.getID());
                            deliveryService.genericStore(dh);                    
                        }
                        
                        // Appended even when it was already in the list, so it may appear twice.
                        deliveryhistories.add(dh);
                        if (recordOnSiteInventory) {
                            pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh.getCustomerLink().getID(), dh.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()), (int)dh.getAmountDelivered());
                        }

                    }

                    //3) deliveredAmount < toBedelivered and ordered < existing

                    if (pnl.getToBeDeliveredAmount() > pnl.getDeliveredAmount() || (pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount() && newOrderedQty < oldOrderedQty)) {
                        it2 = deliveryhistories.iterator();

                        // Counts what was ordered on matching rows; a shortage is only recorded
                        // when it is not zero.
                        long ordered = 0;
                        long delivered = 0;

                        while (it2.hasNext()) {
                            dh = (DeliveryHistory)it2.next();
                            if (dh.getProductLink().getID() == pnl.getProduct().getID() && dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID() && dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
                                dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
                                ordered += dh.getAmountOrdered();
                                delivered += dh.getAmountOrdered();

                                deliveryService.genericStore(dh);
                                if (recordOnSiteInventory) {
                                    pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh.getCustomerLink().getID(), dh.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()), (int)dh.getAmountDelivered());
                                }
                            }
                        }

                        //add the additional new ordered und delivered ordered
                        long idCust = bulkNote.getCustomer().getID();
                        long idDept = bulkNote.getDepartment().getID();
                        long idDP = bulkNote.getDistributionPoint().getID();
                        
                        long idProd = pnl.getProduct().getID();
                        long idSize = pnl.getSizeDefinition().getID();
                        
                        // The bulk note's standard delivery decides whether shortages are
                        // recorded.
                        StandardDelivery ds = pdStandardDelivery.getDeliveryStandard(bulkNote.getDistributionPoint().getID(), bulkNote.getSequenceNumber());

                        dh = pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(), idProd, pnl.getProduct().isPack()? (short) 3 : (short) 1);
                        
                        if (dh == null) {
                            dh = new DeliveryHistory();
                            dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
                            dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
                            dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint().getID()));

                            dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
                            dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
                            dh.setFinishingMethod(pnl.getFinishingMethod());
                            dh.setDeliveryDate(delDate);
                            dh.setCurrency(bulkNote.getCustomer().getCurrency());
                            dh.setDayNumber(ABSDateUtils.getABSDayOfWeek(bulkNote.getDeliveryDate()));
                            dh.setWeek(ABSDateUtils.getWeekNumber(bulkNote.getDeliveryDate()));
                            dh.setYear(ABSDateUtils.getYearNumberOfWeek(bulkNote.getDeliveryDate()));

                            // For example, bulk ordered 10 and delivered 7 against 10 ordered on
                            // generated rows give ordered 0 and delivered -3.
                            dh.setAmountOrdered(newOrderedQty - oldOrderedQty);
                            dh.setAmountDelivered(pnl.getDeliveredAmount() - delivered);
                            // The shortage is the absolute delivered difference; in the example
                            // above it is 3.
                            if (ds != null && ds.isCorrectShortages() && ordered != 0) {
                                dh.setAmountShortage(Math.abs(dh.getAmountDelivered()));
                            }

                            dh.setProcessBusinessUnit(bulkNote.getProcessBU());
                            dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
                            dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
                            dh.setParentPackProductID(pnl.getProduct().getID());
                            dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
                            dh.setPackingNoteLineID(pnl.getID());
                            deliveryService.genericCreate(dh);
                        } else {
                            dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
                            dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount() - delivered);
                            // On an existing row the shortage is replaced, not increased, by the
                            // absolute value of its new delivered total.
                            if (ds != null && ds.isCorrectShortages() && ordered != 0) {
                                dh.setAmountShortage(Math.abs(dh.getAmountDelivered()));
                            }
                            dh.setPackingNoteLineID(pnl.getID());
                            deliveryService.genericStore(dh);
                        }
                        
                        deliveryhistories.add(dh);
                        if (recordOnSiteInventory) {
                            pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh.getCustomerLink().getID(), dh.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()), (int)dh.getAmountDelivered());
                        }
                    }
                
                } else {

                    // With any other allocation method, the generated notes' rows keep delivered
                    // 0, and the bulk line's delivered amount goes to the bulk note's own row in
                    // full.
                    long idCust = bulkNote.getCustomer().getID();
                    long idDept = bulkNote.getDepartment().getID();
                    long idDP = bulkNote.getDistributionPoint().getID();

                    long idProd = pnl.getProduct().getID();
                    long idSize = pnl.getSizeDefinition().getID();

                    dh = pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(), idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
                    
                    if (dh == null) {
                        dh = new DeliveryHistory();
                        dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
                        dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
                        dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint().getID()));

                        dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
                        dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
                        dh.setFinishingMethod(pnl.getFinishingMethod());
                        dh.setDeliveryDate(delDate);
                        dh.setCurrency(bulkNote.getCustomer().getCurrency());
                        dh.setDayNumber(ABSDateUtils.getABSDayOfWeek(bulkNote.getDeliveryDate()));
                        dh.setWeek(ABSDateUtils.getWeekNumber(bulkNote.getDeliveryDate()));
                        dh.setYear(ABSDateUtils.getYearNumberOfWeek(bulkNote.getDeliveryDate()));

                        // A new row here starts with ordered 0; only an existing row gets the
                        // ordered difference added.
                        dh.setAmountOrdered(0L);
                        dh.setAmountDelivered(pnl.getDeliveredAmount());
                        dh.setProcessBusinessUnit(bulkNote.getProcessBU());
                        dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
                        dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
                        dh.setParentPackProductID(pnl.getProduct().getID());
                        dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
                        dh.setPackingNoteLineID(pnl.getID());
                        deliveryService.genericCreate(dh);
                        
                    } else {
                        dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
                        dh.setAmountDelivered(dh.getAmountDelivered() +  pnl.getDeliveredAmount());
                        dh.setPackingNoteLineID(pnl.getID());
                        deliveryService.genericStore(dh);                    
                    }
                    
                    deliveryhistories.add(dh);
                    if (recordOnSiteInventory) {
                        pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh.getCustomerLink().getID(), dh.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()), (int)dh.getAmountDelivered());
                    }
                }
            }
        }
        
        // The bulk note is stored with status code 30 before the route control update.
        Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
        bulkNote.setStatus(status);
          
        deliveryService.genericStore(bulkNote);
        
        try {
            // Unlike in process(), a failure of the route control update is only logged and does
            // not undo the bulk processing.
            pdRouteControl.updateStatusOfRouteControlAfterProcessingNote(bulkNote);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return cn;
    }

    /**
     * For each charged line with free-quantity frequency 2 and period 1 on its distribution-point
     * product list entry, compares deliveries since the latest free-of-charge adjustment with the
     * free quantity. Overuse is recorded, and an e-mail document is created when notification is
     * switched on. E-mail settings and the service employee are read at most once per call.
     */
    private void createOveruseHistoryAndEmailDocument(PackingNote pn) throws ServerArchipelException {
        boolean emailSettingsAlreadyRead = false;
        ArrayList<EmailSetting> alEmailSettings = null;
        Employee em = null;
        for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
            // Lines with nothing delivered or with their own free-of-charge reason are never
            // checked.
            if (pnl.getDeliveredAmount() == 0 || pnl.getFreeOfChargeReason() != null) {
                continue;
            }
                
            long dipID = pn.getDistributionPoint().getID();
            long productID = pnl.getProduct().getID();
            long sizeDefintionID = pnl.getSizeDefinition().getID();
            long finishingMethodID = pnl.getFinishingMethod().getID();
            ProductListPerDistributionPoint plpdp = pdProductListPerDistributionPoint.getPLPD(dipID, productID, sizeDefintionID, finishingMethodID);

            if (plpdp == null || plpdp.getFreeQtyFrequency() != 2 || plpdp.getFreeQtyPeriod() != 1) {
                continue;
            }

            // Without a free-of-charge adjustment valid on the delivery date, there is nothing to
            // compare against.
            FreeOfChargeAdjustment foca = pdFreeOfChargeAdjustment.getMostRecentFOCA(pn.getDeliveryDate(), plpdp.getID());
            if (foca == null) {
                continue;
            }

            int totalFreeOfCharge = pdFreeOfChargeAdjustment.getSumQuantityPerDip(plpdp.getID(), pn.getDeliveryDate());
            int limit = totalFreeOfCharge;
            long statusProcessedID = deliveryService.getStatus("PN", "30").getID();
            // Counts deliveries of processed notes for the same entry between the adjustment date
            // and its expiration date.
            int totalDelivered = pdPackingNoteLine.getTotalDelivered(dipID, productID, sizeDefintionID, finishingMethodID, foca.getAdjustmentDate(), foca.getExpirationDate(), statusProcessedID);
            int ssOveruseNotificationLimit = ABSServerUtils.getIntSetting(session.getCurrentBusinessUnit().getPlant(), "OVERUSENOTIFICATIONLIMIT");
            if (ssOveruseNotificationLimit > 0) {
                // The limit is lowered by the notification percentage and rounded up. For example,
                // 100 free with OVERUSENOTIFICATIONLIMIT 10 gives ceil(90) = 90, so 95 delivered
                // is overuse. With the setting at 0, the limit is the full 100.
                limit = (int) Math.ceil((100 - ssOveruseNotificationLimit) * totalFreeOfCharge / 100.0);
            }
            if (totalDelivered <= limit) {
                continue;
            } 

            OveruseHistory oh = createOveruseHistory(pn, pnl, totalDelivered, totalFreeOfCharge, limit, plpdp.getID());

            // With notification switched off, only the history row is created.
            if (ABSServerUtils.getIntSetting(session.getCurrentBusinessUnit().getPlant(), "OVERUSENOTIFICATION") == 0) {// No
                deliveryService.genericCreate(oh);
                continue;
            }

            if (!emailSettingsAlreadyRead) {
                // Looks for e-mail settings of document type 25 for the plant.
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()), 9);
                sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(25L), 9);
                alEmailSettings = deliveryService.genericGetAll(sc, EmailSetting.class);
                em = pdEmployee.getServiceEmployeeForCustomer(pn.getCustomer().getID());
                emailSettingsAlreadyRead = true;
            }

            // A missing setting, service employee or employee address aborts with a message. This
            // stops process() after the note was already stored.
            if (alEmailSettings != null && !alEmailSettings.isEmpty()) {
                if (em == null) {
                    throw new ServerArchipelException(res.getString("msgNoServiceEmployee") + SPACE + pn.getCustomer().getNumber());
                }
                if (em.getEmail() == null) {
                    throw new ServerArchipelException(res.getString("msgNoAddress1") + SPACE + em.getName() + SPACE + res.getString("msgNoAddress2"));
                }
            } else {
                throw new ServerArchipelException(res.getString("msgNoEmailSetting"));
            }
            // Only the first e-mail setting found is used.
            createEmailDocumentAndOveruseHistory(alEmailSettings.get(0), pn.getCustomer().getID(), em, oh, pn);

        }
    }    
    
    /**
     * Linear search by tax group code with equals. An empty or null list gives null, which makes
     * the caller start a new tax row.
     */
    public PackingNoteTax getPackingNoteTaxForCode(ArrayList taxes, String code) {
        if (taxes == null ||taxes.isEmpty()) {
            return null;
        }
        Iterator<PackingNoteTax> it = taxes.iterator();
        PackingNoteTax pnt;
        while (it.hasNext()) {
            pnt = it.next();
            if (pnt.getTaxGroupCode().equals(code)) {
                return pnt;
            }
        }
        return null;
    }
    
    /**
     * The comparison quantity is the full free quantity once that is reached, otherwise the
     * notification limit. For example, free 100 and limit 90: 95 delivered compares with 90
     * (overuse 5), while 110 compares with 100 (overuse 10) and sets overuse type 1.
     */
    private OveruseHistory createOveruseHistory(PackingNote pn, PackingNoteLine pnl, int totalDelivered, int totalFreeOfCharge, int limit, long plpdID) throws ServerArchipelException {
        int comparationQty = totalFreeOfCharge;
        if (totalDelivered < totalFreeOfCharge) {
            comparationQty = limit;
        }
        OveruseHistory oh = new OveruseHistory();
        oh.setPLPD(new ProductListPerDistributionPoint(plpdID));
        oh.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        oh.setDeliveryDate(pn.getDeliveryDate());
        oh.setYear(ABSDateUtils.getYearNumber(pn.getDeliveryDate()));
        oh.setWeek(ABSDateUtils.getWeekNumber(pn.getDeliveryDate()));
        oh.setContractQty(totalFreeOfCharge);
        oh.setComparisonQty(comparationQty);
        oh.setDeliveredQty(totalDelivered);
        oh.setOveruseQty(totalDelivered - comparationQty);
        if (totalFreeOfCharge == comparationQty) {
            oh.setOveruseType(1);
            // After the first overuse on this entry and date, the billed quantity is the line's
            // delivered amount less all no-charge quantities. The first overuse bills only the
            // overuse quantity.
            if (pdOveruseHistory.existsOveruseHistoryForPLPD(plpdID, pn.getDeliveryDate())) { // not the first overuse
                oh.setBilledQty(pnl.getDeliveredAmount() - pnl.getNoChargeFirstIssue() - pnl.getNoChargeActiveSeason() - pnl.getNoChargeFirstIssueCog() - pnl.getNoChargeGDDeliveryForPool() - pnl.getNoChargeGDDeliveryForPoolCOG() - pnl.getNoChargePrevRejected() - pnl.getNoChargePrevShortage() - pnl.getQtyFreeCleanChange());
            } else { // first overuse
                // For example, 110 delivered against 100 free bills 10 on the first overuse.
                oh.setBilledQty(oh.getOveruseQty());
            }
        }
        oh.setPackingNoteLine(pnl);
        return oh;
    }

    /**
     * Creates the e-mail document first so the overuse history can reference it, then creates the
     * history with the service employee.
     */
    private void createEmailDocumentAndOveruseHistory(EmailSetting es, long customerLinkID, Employee em, OveruseHistory oh, PackingNote pn) throws ServerArchipelException {
        EmailDocument ed = new EmailDocument();
        ed.setPlant(session.getCurrentBusinessUnit().getPlant());
        ed.setFromAddress(es.getFromAccount());
        ed.setToAddress(em.getEmail());
        ed.setCcAddress(es.getToCC());
        ed.setBccAddress(es.getToBCC());
        ed.setEmailSetting(es);
        ed.setStatus(1);
        // Subject and body are taken from the setting after the parameters of this overuse and
        // note have been filled in.
        es.replaceParametersInEmailSubjectAndBody(oh, pn);
        ed.setSubject(es.getSubject());
        ed.setBody(es.getBody());
        ed.setSource("Process Delivery Notes");
        ed.setCustomerLink(new CustomerLink(customerLinkID));
        deliveryService.genericCreate(ed);
        oh.setServiceEmployee(em);
        oh.setEmailDocument(ed);
        deliveryService.genericCreate(oh);
    }

    /**
     * Checked on each call instead of being cached by initialize().
     */
    private boolean hasORSDeposit() {
        return (AppServer.getInstance().hasModule(ABSModules.ORSDEPOSIT));
    }
    
    private boolean hasBagTags() {
        return (AppServer.getInstance().hasModule(ABSModules.BAGTAGS));
    }

    /**
     * Books the line's remaining shortage, split by what was already short or rejected earlier,
     * using dv as the template. The shortage is the base quantity less delivered less the
     * variation shortages already booked. For example, 10 standard and 2 variation with 7
     * delivered and 3 already booked leave 2.
     */
    private void distributeShortages(PackingNoteLine pnl, DeliveryVariations dv, int qty) throws ServerArchipelException {
        int totShortage = 0;
        int delivering = pnl.getToBeDeliveredAmount();
        
        // Without bundle rounding, standard plus variation amount is the base instead of the
        // to-be-delivered amount.
        if (!delVarForBundleRounding) {
             delivering = pnl.getStandardAmount() + pnl.getVariationAmount();
        }
        
        // A negative qty is added instead of subtracted. Both branches thus reduce the shortage by
        // the absolute value of qty.
        if (qty < 0) {
            totShortage = delivering - pnl.getDeliveredAmount() + qty;
        } else {
            totShortage = delivering - pnl.getDeliveredAmount() - qty;
        }
        // Nothing short after the variation shortages means no variation is created.
        if (totShortage <= 0) {
            return;
        }

        // Earlier shortages and rejections are booked as separate soil-count subtypes before any
        // plain shortage.
        if (pnl.getNoChargePrevShortage() + pnl.getNoChargePrevRejected() > 0) {
            // Example: shortage 6 with 2 earlier short and 1 rejected books 3 as plain shortage
            // (origin 5), 2 as subtype 2 and 1 as subtype 3.
            if (pnl.getNoChargePrevShortage() + pnl.getNoChargePrevRejected() < totShortage) {
                int maxShortageSoilCount = totShortage - (pnl.getNoChargePrevShortage() + pnl.getNoChargePrevRejected());
                if (maxShortageSoilCount > 0) {
                    // x soil count as shortages
                    dv.setAmount(maxShortageSoilCount);
                    dv.setOrigin(5);
                    dv.setSoilCountSubType(0);
                    try {
                        pdDeliveryVariations.create(dv, false);
                    } catch (Exception e) {
                        if (!accumulateDeliveryVariation(dv, e)) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                }
                if (pnl.getNoChargePrevShortage() > 0) {
                    // x Shortages Pre-pack
                    dv.setAmount(pnl.getNoChargePrevShortage());
                    dv.setOrigin(1);
                    dv.setSoilCountSubType(2);
                    try {
                        pdDeliveryVariations.create(dv, false);
                    } catch (Exception e) {
                        if (!accumulateDeliveryVariation(dv, e)) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    // The line's counters are cleared in memory once booked; this method does not
                    // store the line.
                    pnl.setNoChargePrevShortage(0);
                }
                if (pnl.getNoChargePrevRejected() > 0) {
                    // x Shortages Rejected Item
                    dv.setAmount(pnl.getNoChargePrevRejected());
                    dv.setOrigin(1);
                    dv.setSoilCountSubType(3);
                    try {
                        pdDeliveryVariations.create(dv, false);
                    } catch (Exception e) {
                        if (!accumulateDeliveryVariation(dv, e)) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    pnl.setNoChargePrevRejected(0);
                }
            } else {
                // Here earlier shortages and rejections together cover the whole shortage.
                // Rejected pieces are booked first and the rest goes to earlier shortages.
                int maxShortageOther = totShortage - pnl.getNoChargePrevRejected();
                
                if (pnl.getNoChargePrevRejected() > 0) {
                    // More rejected than short: the whole shortage is booked as rejected and the
                    // rest of the counter stays on the line. For example, 5 rejected against 3
                    // short leaves 2.
                    if (pnl.getNoChargePrevRejected() > totShortage) {
                        dv.setAmount(totShortage);
                        dv.setOrigin(1);
                        dv.setSoilCountSubType(3);
                        try {
                            pdDeliveryVariations.create(dv, false);
                        } catch (Exception e) {
                            if (!accumulateDeliveryVariation(dv, e)) {
                                ExceptionHandlerServer.handle(e);
                            }
                        }

                        pnl.setNoChargePrevRejected(pnl.getNoChargePrevRejected() - totShortage);

                        maxShortageOther = 0;

                    } else {
                        // x Shortages Rejected Item
                        dv.setAmount(pnl.getNoChargePrevRejected());
                        dv.setOrigin(1);
                        dv.setSoilCountSubType(3);
                        try {
                            pdDeliveryVariations.create(dv, false);
                        } catch (Exception e) {
                            if (!accumulateDeliveryVariation(dv, e)) {
                                ExceptionHandlerServer.handle(e);
                            }
                        }
                        pnl.setNoChargePrevRejected(0);
                    }
                }
                // In this branch earlier shortages are never below maxShortageOther, so the test
                // passes whenever something remains. For example, shortage 3 with 1 rejected and 4
                // earlier short books 1 as rejected and 2 as earlier shortage, leaving 2.
                if ((pnl.getNoChargePrevShortage() > 0) && (pnl.getNoChargePrevShortage() >= maxShortageOther) && (maxShortageOther > 0)) {
                    // x Shortages Pre-pack
                    dv.setAmount(maxShortageOther);
                    dv.setOrigin(1);
                    dv.setSoilCountSubType(2);
                    try {
                        pdDeliveryVariations.create(dv, false);
                    } catch (Exception e) {
                        if (!accumulateDeliveryVariation(dv, e)) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    pnl.setNoChargePrevShortage(pnl.getNoChargePrevShortage() - maxShortageOther);
                }
            }
        } else {
            // x Shortages
            dv.setOrigin(5);
            dv.setSoilCountSubType(0);
            dv.setAmount(totShortage);
            try {
                pdDeliveryVariations.create(dv, false);
            } catch (Exception e) {
                if (!accumulateDeliveryVariation(dv, e)) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
        
        // The template is reset so the over-delivery branch for later lines starts from origin 5,
        // subtype 0 and amount 0.
        dv.setOrigin(5);
        dv.setSoilCountSubType(0);
        dv.setAmount(0);        
    }

    /**
     * Books the part of a variation that was not delivered as a new variation for the next day.
     * Soil-count subtype 7 is kept and any other subtype becomes 0. For example, variation 10 with
     * 7 covered gives 3.
     */
    private void createDVForShortage(DeliveryVariations delVarForRQA, int qty, PackingNote pn, long workstationPlantDepartmentId) throws ServerArchipelException {
        DeliveryVariations dv2 = delVarForRQA.makeCopy();
        dv2.setOrigin(5);
        if (delVarForRQA.getSoilCountSubType() == 7) {
            dv2.setSoilCountSubType(7);
        } else {
            dv2.setSoilCountSubType(0);
        }
        dv2.setDeliveryDate(ABSDateUtils.getDatePlusDays(pn.getDeliveryDate(), 1));
        dv2.setAmount(delVarForRQA.getAmount() - qty);
        dv2.setCauseNote(pn);
        dv2.setProcessed(false);
        dv2.setPackingNote(null);

        if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts) {
            dv2.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
        } else {
            dv2.setPlantDepartment(pn.getPlantDepartment());
        }

        // The copy takes the source's id with it, so it is cleared to insert a new row.
        dv2.setID(0L);
        // a delivery variation with the same characteristics may already exist, then it is accumulated
        try {
            pdDeliveryVariations.create(dv2, false);
        } catch (Exception e) {
            // Duplicates are merged into the existing row. Only errors that are not duplicate keys
            // reach the server handler from here.
            if (!accumulateDeliveryVariation(dv2, e)) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    /**
     * Returns false for errors that are not duplicate keys, leaving their handling to the caller.
     * For duplicate keys it adds the amount to the row with the same unique index and returns
     * true. When that row cannot be found, the error goes to the server handler and true is still
     * returned.
     */
    public boolean accumulateDeliveryVariation(DeliveryVariations accumDeliveryVariation, Exception accumEx) throws ServerArchipelException {
        if (accumEx instanceof UniqueConstrainedException
                || (accumEx instanceof SQLException
                && (((SQLException) accumEx).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
                || ((SQLException) accumEx).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {

            // Looks up the row by the same fields the unique index covers; a missing cause note,
            // web order line, reason or adjustment reason is passed as -1.
            DeliveryVariations dv = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(accumDeliveryVariation.getDistributionPoint().getID(),
                                                                                            accumDeliveryVariation.getProduct().getID(),
                                                                                            accumDeliveryVariation.getSizeDefinition().getID(),
                                                                                            accumDeliveryVariation.getFinishingMethod().getID(), 
                                                                                            -1L, false, 
                                                                                            accumDeliveryVariation.getDeliveryDate(), 
                                                                                            accumDeliveryVariation.getOrigin(), 
                                                                                            accumDeliveryVariation.getCauseNote() != null ? accumDeliveryVariation.getCauseNote().getID(): -1L, 
                                                                                            accumDeliveryVariation.isUpdateRentQty(), 
                                                                                            accumDeliveryVariation.getSoilCountSubType(), 
                                                                                            accumDeliveryVariation.getReference(), 
                                                                                            accumDeliveryVariation.getWebOrderLine() == null ? -1L : accumDeliveryVariation.getWebOrderLine().getID(),
                                                                                            -1L,
                                                                                            accumDeliveryVariation.getReasonCode() != null ? accumDeliveryVariation.getReasonCode().getID(): -1L, 
                                                                                            accumDeliveryVariation.getAdjustmentReason() != null ? accumDeliveryVariation.getAdjustmentReason().getID(): -1L);

            if (dv != null) {
                dv.setAmount(dv.getAmount() + accumDeliveryVariation.getAmount());
                pdDeliveryVariations.storeInfo(dv);
            } else {
                ExceptionHandlerServer.handle(accumEx);
            }
            return true;
        }
        return false;
    }
}
