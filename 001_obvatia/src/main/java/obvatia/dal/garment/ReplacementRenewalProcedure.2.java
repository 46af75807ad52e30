package obvatia.dal.garment;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class handles the replacement transaction.
 */
@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {

    private ResourceBundle res;
    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private IPDPlant pdPlant;
    private IPDCustomer pdCustomer;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearerInvPrice pdWearerInvPrice;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDProductListPerCustomer pdPLPC;
    private IPDUniqueItem pdUniqueItem;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDQualityGrade pdQualityGrade;
    private IPDWearer pdWearer;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDProductConversion pdProductConversion;
    private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlantProductSettings pdPlantProductSettings;
    private IPDCustomerInternetOptions pdCustomerInternetOptions;
    private IPDStockRoom pdStockRoom;
    private IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;
    private IPDWorkOrderReferenceCustomer pdWorkOrderReferenceCustomer;
    private IPDProductSize pdProductSize;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDRaggedItem pdRaggedItem;
    boolean appendToExistingWorkOrder;
    private boolean hasProductConvertModule;
    public String logFileName;
    private int replacementWO = 1;
    private ArrayList<WearerInventory> wearerInvList;
    private boolean hasModuleNODELIVERYREASONS;
    boolean hasCentralStock;
    private int difCircMethod = 0;
    private boolean chargeReplacedProduct;
    private ScanService scanService;
    private boolean hasExtendedCustomerService;
    private boolean hasFIXEDWOREFERENCE;
    private boolean hasSmartBarcodeModule;

    public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, boolean bCommitTrans,
            long wearerID, String webUserLoginName, int origin, long webUserID,
            ImportPDAGarmentOrdering instanceOfImportPDA, long gradeID,
            boolean searchForDamageScanFlag, ProxyCallbackProgressListenerWithLogger proxyPL,
            DTOWoReplacement dto, RaggedItem raggedItem) throws ServerArchipelException {
        String errorMessage = null;
        ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>(1); // list with created WO
        ArrayList result = new ArrayList(2); // [0] = errorMessage; [1] = list WO

        boolean woFailedToCreate = false; // is set as true when a work order line can't be created
        boolean endProxyPL = false; // set when the proxy is created here and has to be ended here
        // A proxy is created only when a plain listener is given and no proxy is passed in. Only a
        // proxy created here is ended in finally.
        if (pl != null && proxyPL == null) {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(pl,
                    dto.getDlgCode(),
                    dto.isTest() ? "TestRun" : "FinalRun",
                    session, true);
            endProxyPL = true;
        }

        ProcessLogFile logFile = null;

        wearerInvList = new ArrayList<WearerInventory>();

        boolean isServicingBU = false;
        Flag damageScanFlag = null;
        try {

            Customer customer = new Customer(dto.getCustomerID());
            pdCustomer.loadInfo(customer);

            logFile = new ProcessLogFile(res.getString("msg_repl_Replacement_") + customer.getNumber());
            logFileName = logFile.fileName;
            logFile.start();
            String message = "";
            if (proxyPL != null) {
                proxyPL.startProcess();
            }

            // load flags necessary for replacement procedure
            // Flags:
            // 20 = autoFlagShowOnReplacement
            // 4  = autoFlagReplace
            // 32 = autoFlagDamageScan
            Flag flagShowOnRepl = AppServer.getInstance().getAutoFlag(20,
                    session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1);
            if (flagShowOnRepl == null) {
                message = res.getString("msg_repl_There_is_not_autoflag_before_replace");
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(message);
                }
                logFile.addLine(message);
                errorMessage = message;
                result.add(errorMessage);
                return result;
            }

            if (dto.isFromOutscanSortBatch()) {
                // For an outscan sort batch the outscan of the first unique item of the first
                // selection is undone before processing. The second argument is 6 with the no
                // delivery reasons module and 0 otherwise.
                long id = (Long) ((ReplacementRenewal) dto.getSelections().get(0)).getUniqueIDs().get(0);
                UniqueItemNonPool uinp = new UniqueItemNonPool();
                uinp.setID(id);
                pdUniqueItem.loadInfo(uinp);
                scanService.undoOutscanSortBatch(uinp.getPrimaryID(), hasModuleNODELIVERYREASONS ? 6 : 0);
            }

            // web
            if (webUserID > 0 && customer.isInternetOrdering()) {
                CustomerInternetOptions cio = new CustomerInternetOptions();
                cio.setID(customer.getID());
                customer.setCustomerInternetOptions(cio);
                try {

                    pdCustomerInternetOptions.loadInfo(customer.getCustomerInternetOptions(), false);
                } catch (NoDataFoundException e) {
                    // no internet options stored for the customer yet
                }

            }

            if (customer.getFirstDaysGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
            }
            if (customer.getFirstIssueGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
            }

            if (customer.getQualityGrade() != null) {
                pdQualityGrade.loadInfo(customer.getQualityGrade());
            }

            Flag flag = AppServer.getInstance().getAutoFlag(4,
                    session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1);
            if (searchForDamageScanFlag) {
                damageScanFlag = AppServer.getInstance().getAutoFlag(32,
                        session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1);
            }

            if (flag == null) {
                errorMessage = composeErrorMessage(proxyPL, errorMessage, logFile,
                        res.getString("msg_repl_There_is_not_autoflag_replace"));
                result.add(errorMessage);
                return result;
            }
            if (searchForDamageScanFlag && damageScanFlag == null) {
                errorMessage = composeErrorMessage(proxyPL, errorMessage, logFile,
                        res.getString("msg_repl_There_is_not_autoflag_damage"));
                result.add(errorMessage);
                return result;
            }

            List<BusinessUnit> businessUnits = pdCustomerActivities.getAllProcessingBUForCustomer(customer.getID());
            BusinessUnit bu = dto.getBusinessUnit() != null ? dto.getBusinessUnit() : session.getCurrentBusinessUnit();
            // A business unit that does not process this customer falls back to the first
            // processing unit. The list is assumed to be non empty.
            if (!businessUnits.contains(bu)) {
                bu = businessUnits.get(0);
            }
            // For a wearer, the business unit of the first inventory line overrides the one chosen
            // above, and ID -1 falls back to the customer default.
            if (wearerID >= 0) {
                // garment
                //we try to obtained a bu from the wearer inventory: if that is found
                //then this is the bu that will be used to create garment wo
                bu = pdWearerInventory.getBUOfFirstInventoryLine(wearerID);
                if (bu == null) {
                    message = res.getString("msg_BU_NotDetermine") + " : " + wearerID;
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(message);
                    }
                    logFile.addLine(message);
                    if (errorMessage == null) {
                        errorMessage = res.getString("msg_web_generatewo2") + res.getString("msg_web_generatewo3");
                    }
                    result.add(errorMessage);
                    return result;
                }
                if (bu.getID() == -1) {
                    bu = customer.getDefaultBU();
                }

                pdBusinessUnit.loadInfo(bu); // required for the next pl.message to display correct info
                pdPlant.load(bu.getPlant()); // also required
                logFile.addLine(res.getString("msg_BU_Determine") + " : " + wearerID
                        + " BU Code " + bu.getCode());
                // The replacement work order setting is read only when the wearer's business unit
                // differs from the session's, and a read error keeps the default of 1.
                if (bu.getID() != session.getCurrentBusinessUnit().getID()) {
                    try {
                        replacementWO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REPLACEMENTWORKORDER");
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }

                }
            }
            if (bu.getCode() == null) {
                pdBusinessUnit.loadBuCodeAndPlant(bu);
            }
            // A real run needs the work order sequence for the business unit code, while a test
            // run creates no numbers.
            if (!dto.isTest() && !pdWorkOrder.existsSequence("SEQ_WORKORDER_" + bu.getCode())) {
                throw new SequenceNotFound(res.getString("msgWorkOrder"), "");
            }

            Status statusWaitForApprove = deliveryService.getStatus("WO", "05");

            if (proxyPL != null) {
                proxyPL.setNoOfUnitsBar(dto.getSelections().size());
            }

            // Central Stock reservations per product, size and grade
            ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
            reserve.initialize(session.getCurrentBusinessUnit().getPlant());
            boolean firstSelection = true;

            for (ReplacementRenewal replace : dto.getSelections()) {
                // The bar is advanced before each selection except the first, and once more after
                // the loop, so the total matches the count of selections.
                if (!firstSelection && proxyPL != null) {
                    proxyPL.incrementBar();
                }
                firstSelection = false;

                boolean isConvertedProduct = false;

                // insight: the parameter destEmblemTemplate is an object which can be null
                // but can't be assigned to other object
                // that's why we have the following cases:
                // a.) destEmblemTemplate is null
                // b.) destEmblemTemplate.id == 0
                // c.) destEmblemTemplate.id < 0 ==> we request emblem removal
                // d.) destEmblemTemplate.id > 0 ==> we request emblem change
                if (hasProductConvertModule) {
                    // This method sets the DestinationProduct if a product conversion exists
                    isConvertedProduct = setDestinationProductAsConvertedProduct(replace, dto.getCustomerID(),
                            dto.getRequestedDate());
                }

                // display customer number or name and code-size-color for
                // garment orthe wearer number for possible errors
                if (proxyPL != null) {
                    displayHeader(customer, replace, proxyPL, logFile, dto.isTest());
                }

                // get the employments for the selected wearer and selected inventory
                List<WearerEmployment> employments = getAllEmployments(dto.getCustomerID(), replace);

                if (ABSSystemUtils.isEmpty(employments)) {
                    message = res.getString("msg_repl_No_Wearer_found_that");
                    if (proxyPL != null) {
                        proxyPL.setWarningMessage(message);
                    }
                    logFile.addLine(message);
                    if (errorMessage == null) {
                        errorMessage = message;
                    }
                    continue;
                }

                if (proxyPL != null) {
                    displayHeaderTable(proxyPL, logFile);
                }

                for (WearerEmployment we : employments) {
                    boolean displayWearer = false;
                    // Reset per employment. Any failure recorded here is later read both by the
                    // per selection commit and by the final commit or rollback.
                    woFailedToCreate = false; // reset value at the beginning of the wearer processing

                    pdWearerEmployment.load(we);
                    pdWearer.loadInfo(we.getWearer());
                    Date today = new Date(System.currentTimeMillis());

                    // Wearer inactive
                    if (ABSDateUtils.compareSQLDates(we.getWearer().getDateInactive(), today) < 0) {
                        message = res.getString("msg_inactive_Wearer");
                        if (proxyPL != null) {
                            proxyPL.setWarningMessage(message);
                        }
                        continue;
                    }

                    WorkOrder wo = null;
                    List<WearerInventory> inventories = getAllInventories(we.getID(), replace);

                    if (ABSSystemUtils.isEmpty(inventories)) {
                        displayWearerInformation(we, getProxyPL(pl, proxyPL), logFile, "-");
                        message = res.getString("msg_repl_No_wearer_inventories") + " "
                                + we.getWearer().getWearerNumber() + " "
                                + res.getString("Employment") + " " + we.getSequenceNumber();

                        if (ABSDateUtils.compareSQLDates(we.getWearer().getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {
                            message = message + res.getString("msg_inactive_Wearer");
                        }
                        if (proxyPL != null) {
                            proxyPL.setWarningMessage(message);
                        }
                        logFile.addLine(message);
                        if (errorMessage == null) {
                            errorMessage = message;
                        }
                        continue;
                    }

                    long sizeStarID = pdSizeDefinition.getSizeStarID();

                    boolean bOldWearerInventoryContainsFOC = false;

                    for (WearerInventory wi : inventories) {

                        // WearerInventory inactive
                        if (!isConvertedProduct && ABSDateUtils.compareSQLDates(wi.getDateInActive(), today) < 0) {
                            String pattern = res.getString("msgWearerInventoryInactiveSince");
                            MessageFormat messageFormat = new MessageFormat("");
                            messageFormat.applyPattern(pattern);
                            message = messageFormat.format(new String[]{String.valueOf(we.getWearer().
                                getWearerNumber()), wi.getProduct().getCode(), ABSDateUtils.formatSimpleDate(wi.getDateInActive())});

                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            logFile.addLine(message);
                            continue;
                        }

                        // Only personalized garments can be replaced, except for the dummy wearer
                        // used for the pool.
                        if (!we.getWearer().isDummyForPool() && !wi.isPersonalizedGarment()) {
                            if (!displayWearer) {
                                displayWearerInformation(we, proxyPL, logFile, "-");
                                displayWearer = true;
                            }
                            displayWearerInventorySource(wi, 0, wi.getMaxInventory(), getProxyPL(pl, proxyPL), logFile);
                            message = res.getString("msg_repl_not_personalized");
                            if (proxyPL != null) {
                                proxyPL.setErrorMessage(message);
                            }
                            logFile.addLine(message);
                            if (errorMessage == null) {
                                errorMessage = res.getString("msg_web_generatewo7") + " "
                                        + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()
                                        + "/" + wi.getFinishingMethod().getCode() + " "
                                        + res.getString("msg_web_generatewo8") + " " + res.getString("msg_web_generatewo3");
                            }

                            continue;
                        }

                        // Without an explicit destination size, the source size code must exist on
                        // the destination product, and otherwise this inventory is skipped.
                        if (!isConvertedProduct && replace.getDestProduct() != null && replace.getDestSize() == null) {
                            List<ProductSize> availableSizesOnDest = pdProductSize.getAllProductSizes(replace.getDestProduct().getID());
                            // check if there is a corresponding size on the destinationProduct for that size
                            // that has to be replaced on the source product
                            boolean wiSizeFound = availableSizesOnDest.stream().map(ps -> ps.getCode()).
                                    anyMatch(code -> code.equals(wi.getSizeDefinition().getCode()));
                            if (!wiSizeFound) {
                                if (proxyPL != null) {
                                    proxyPL.setErrorMessage(res.getString("msgNoCorespondingSize1") + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + res.getString("msgNoCorespondingSize2") + replace.getDestProduct().getCode() + res.getString("msgNoCorespondingSize3") + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + res.getString("msgNoCorespondingSize4"));
                                }
                                continue;
                            }
                        }

                        boolean existsWorkOrders = existsWorkOrdersInProgress(we.getID(),
                                wi.getProduct().getID(),
                                wi.getSizeDefinition().getID(),
                                wi.getFinishingMethod().getID());

                        List<UniqueItemNonPool> uniques = null;
                        List<NonUniqueItem> nonUniques = null;
                        // With smart barcode and a ragged item, no item lookup is done, so the
                        // replaced quantity starts at 0 unless a quantity only rule sets it.
                        if (!hasSmartBarcodeModule || raggedItem == null) {
                            uniques = this.getAllUniqueGarments(wi, replace);
                            nonUniques = this.getAllNonUniqueGarments(wi.getID(), replace);

                            if (ABSSystemUtils.isEmpty(uniques) && ABSSystemUtils.isEmpty(nonUniques)) {
                                if (!displayWearer) {
                                    displayWearerInformation(we, proxyPL, logFile, "-");
                                    displayWearer = true;
                                }
                                displayWearerInventorySource(wi, 0, wi.getMaxInventory(), getProxyPL(pl, proxyPL), logFile);
                                message = res.getString("msg_repl_Wearer") + " " + we.getWearer().getWearerNumber() + res.getString("msg_repl__employment_number") + " "
                                        + we.getSequenceNumber() + " " + res.getString("msg_repl__no_itmes_found_for_replace");
                                if (ABSDateUtils.compareSQLDates(we.getWearer().getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {
                                    message = message + res.getString("msg_inactive_Wearer");
                                }

                                if (proxyPL != null) {
                                    proxyPL.setWarningMessage(message);
                                }
                                logFile.addLine(message);
                                if (errorMessage == null) {
                                    errorMessage = res.getString("msg_repl_Wearer") + " " + we.getWearer().getWearerNumber() + res.getString("msg_repl__employment_number") + " " + we.getSequenceNumber() + " " + res.getString("msg_web_generatewo13");
                                }
                                continue;
                            }
                        }

                        // WearerInventory is valid for replacement
                        int replacedQty = (uniques == null ? 0 : uniques.size())
                                + (nonUniques == null ? 0 : nonUniques.size());

                        // Free of charge quantity is flagged only when more than one item is being
                        // replaced or the inventory holds exactly one item, so replacing one of
                        // several items does not raise the warning.
                        if (wi.getFreeOfChargerQty() > 0 && (replacedQty > 1 || wi.getMaxInventory() == 1)) {
                            bOldWearerInventoryContainsFOC = true;
                        }

                        // founds number of items that will be replaced
                        if (wearerID == -1 && replace.isReplaceOnlyQty()) {
                            replacedQty = wi.getMaxInventory() <= replace.getDestMaxInventory() ? wi.getMaxInventory() : replace.getDestMaxInventory();
                            replace.setDestMaxInventory(replacedQty);
                            replace.setDestChangesPerWeek(replacedQty);
                        }
                        // A quantity only replacement for a specific wearer whose destination
                        // maximum inventory is 1 is treated as a ragged item, so exactly that one
                        // item is ordered.
                        boolean replacedItemWasRaged = replace.isReplaceOnlyQty() && (wearerID > 0)
                                && replace.getDestMaxInventory() == 1;
                        if (replacedItemWasRaged) {

                            replacedQty = replace.getDestMaxInventory();
                        }

                        WearerInventory destWi = null;
                        boolean updatedDestWi = false;
                        if (hasProductConvertModule && isConvertedProduct) {
                            destWi = getDestinationInventory(we.getID(), replace);

                            if (destWi != null) { //update the existing destWi
                                // Merging into an existing converted inventory adds the replaced
                                // quantity to its max. Changes per week grow only when no product
                                // conversion is registered on that inventory. An inventory that is
                                // already inactive, up to and including today, is reactivated to
                                // the maximum date.
                                destWi.setMaxInventory(destWi.getMaxInventory() + replacedQty);
                                destWi.setTemporaryMaxInventory(destWi.getMaxInventory());
                                ProductConversion pc = pdProductConversion.getProductConversionForWearerInventory(destWi.getID(),
                                        sizeStarID, true);

                                if (pc == null) {
                                    destWi.setChangesPerWeek(destWi.getChangesPerWeek() + replacedQty);
                                }
                                if (ABSDateUtils.compareSQLDates(destWi.getDateInActive(), new Date(System.currentTimeMillis())) < 1) {
                                    destWi.setDateInActive(ABSDateUtils.getABSMaxDate());
                                }
                                pdWearerInventory.store(destWi);
                                // An existing inventory that was only updated must not be deleted
                                // if a later error occurs, because only newly created destinations
                                // are removed.
                                updatedDestWi = true; //we don't want to delete destWi on Exception
                                //it is an old inventory

                            } else { //this is for changes per week and max inventory
                                replace.setDestMaxInventory(replacedQty);
                                replace.setDestChangesPerWeek(replacedQty);
                            }
                        }

                        // Origin 4 takes the grade from the source inventory's special grade, and
                        // -1 means none. This overwrites the gradeID parameter for all later
                        // inventories in the loop.
                        if (origin == 4) {
                            gradeID = wi.getSpecialGrade() != null ? wi.getSpecialGrade().getID() : -1;
                        }
                        if (gradeID > 0) {
                            replace.setDestSpecialGrade(new QualityGrade(gradeID));
                            pdQualityGrade.load(replace.getDestSpecialGrade());
                        }

                        // A new destination inventory is needed only when the product or size
                        // actually changes and no converted destination was found. Otherwise the
                        // source inventory itself is modified in place.
                        if (destWi == null
                                && ((replace.getDestProduct() != null && replace.getDestProduct().getID() != wi.getProduct().getID())
                                || (replace.getDestSize() != null && replace.getDestSize().getID() != wi.getSizeDefinition().getID()))) {

                            destWi = createDestinationWearerInventory(wi, we, replace, replacedQty);
                            try {
                                WearerInventory wiOld = pdWearerInventory.hasAlreadyWearerInventory(destWi.getProduct().getID(),
                                        destWi.getSizeDefinition().getID(), we.getID());

                                if (!replace.isReplaceOnlyQty()) {
                                    Date currentDate = new Date(System.currentTimeMillis());
                                    // A stale inventory for the same product and size, meaning one
                                    // with zero circulation that is inactive or has zero max, is
                                    // deleted first so the new destination does not collide with
                                    // it. This cleanup is skipped for quantity only replacements.
                                    if (wiOld != null && wiOld.getCircInventory() == 0
                                            && (wiOld.getDateInActive().compareTo(currentDate) <= 0
                                            || wiOld.getMaxInventory() == 0)) {
                                        // delete old Item if the inventory is zero and date inactive is lower/equal current date
                                        // or if the max inventory is empty
                                        pdWearerInventory.deleteWearerInventory(wiOld.getID());
                                        wiOld = null;
                                    }
                                }

                                DTOPhaseOutWearerInventory dtoPhaseoutWi = null;
                                boolean createPhaseInWi = true;
                                if (wiOld == null) {
                                    dtoPhaseoutWi = buildPhaseOutWearerInventoryDTO(destWi,
                                            replace.getAlternativePhaseInDestSizeID(), replace.getAlternativePhaseInDestEmblemTemplateID());
                                    if (dtoPhaseoutWi != null) {
                                        // check if the PhaseIn WearerInventory already exists
                                        long powiPhaseInProdID = dtoPhaseoutWi.getPhaseInWearerInventory().getProduct().getID();
                                        long powiPhaseInSizeID = dtoPhaseoutWi.getPhaseInWearerInventory().getSizeDefinition().getID();

                                        // An existing phase in inventory on the employment is
                                        // reused by ID rather than being created a second time.
                                        for (Iterator wiIt = replace.getWearerEmployment().getWearerInventories().iterator(); wiIt.hasNext();) {
                                            WearerInventory nextWi = (WearerInventory) wiIt.next();
                                            if (nextWi.getProduct().getID() == powiPhaseInProdID
                                                    && nextWi.getSizeDefinition().getID() == powiPhaseInSizeID) {
                                                // assign the ID for existing PhaseIn WearerInventory to the DTO
                                                dtoPhaseoutWi.getPhaseInWearerInventory().setID(nextWi.getID());
                                                createPhaseInWi = false;
                                                break;
                                            }
                                        }

                                        destWi.setID(pdWearerInventory.addWearerInventoryWithProductConversion(destWi, dtoPhaseoutWi, createPhaseInWi));
                                        destWi.setPhaseInProductCode(dtoPhaseoutWi.getPhaseInWearerInventory().getProduct().getCode());
                                        destWi.setPhaseInSizeCode(dtoPhaseoutWi.getPhaseInWearerInventory().getSizeDefinition().getCode());
                                    } else {
                                        destWi.setID(pdWearerInventory.create(destWi));
                                    }
                                } else {
                                    //a wearer inventory already exists for this product and size see if it is inactive or not:
                                    if (webUserLoginName != null && !webUserLoginName.isEmpty() && webUserID > 0) {
                                        destWi = updateDestWearerInventory(wiOld.getMaxInventory(), wiOld);
                                    } else {
                                        //an internal user requested the replacement
                                        if (ABSDateUtils.compareSQLDates(wiOld.getDateInActive(), ABSDateUtils.getTruncSysdate()) > 0) {
                                            //we have an unique violation: we won't be able to insert the destWi with the same product and size
                                            throw new UniqueConstrainedException("", res.getString("msg_repl_uses_already_the"));
                                        } else {
                                            //reactivate the wearer inventory and update the max inventory
                                            wiOld.setDateInActive(null);
                                            destWi = updateDestWearerInventory(replacedQty, wiOld);
                                        }

                                    }
                                    updatedDestWi = true; //we don't want to delete destWi on Exception
                                    //it is an old inventory
                                }

                                we.getWearerInventories().add(destWi);
                                if (dtoPhaseoutWi != null && createPhaseInWi) {
                                    we.getWearerInventories().add(dtoPhaseoutWi.getPhaseInWearerInventory());
                                }

                                // reload wearerInventories for WearerEmployment if needed
                                if (replace.getWearerEmployment() != null
                                        && ABSSystemUtils.isEmpty(replace.getWearerEmployment().getWearerInventories())) {
                                    pdWearerEmployment.load(replace.getWearerEmployment());
                                }

                                // link all PhaseOutWearerInventories
                                if (replace.getWearerEmployment() != null && replace.getWearerEmployment().getWearerInventories() != null) {
                                    // Each inventory on the employment whose phase in product and
                                    // size match the destination is linked to it, but only if it
                                    // has no phase out record yet. Inventories that phase into the
                                    // source product and size are linked whenever a product
                                    // conversion exists from them to the destination product.
                                    for (WearerInventory nextWi : replace.getWearerEmployment().getWearerInventories()) {
                                        if ((destWi.getProduct().getCode().equals(nextWi.getPhaseInProductCode())
                                                && destWi.getSizeDefinition().getCode().equals(nextWi.getPhaseInSizeCode()))) {
                                            try {
                                                pdPhaseOutWearerInventory.loadInfo(new PhaseOutWearerInventory(nextWi.getID()));
                                            } catch (NoDataFoundException notfoundEx) {
                                                linkByPhaseOutWearerInventory(customer.getID(), nextWi, destWi, true);
                                            }
                                        }

                                        if ((replace.getProduct().getCode().equals(nextWi.getPhaseInProductCode())
                                                && replace.getSize().getCode().equals(nextWi.getPhaseInSizeCode())
                                                && pdProductConversion.existsProductConversion(customer.getID(), nextWi.getProduct().getID(), destWi.getProduct().getID()))) {
                                            linkByPhaseOutWearerInventory(customer.getID(), nextWi, destWi, false);
                                        }
                                    } // end for (WearerInventories)
                                }

                                addGenerateWearerInvByReplacement(destWi);

                            } catch (UniqueConstrainedException e) {
                                if (!displayWearer) {
                                    displayWearerInformation(we, proxyPL, logFile, "-");
                                    displayWearer = true;
                                }
                                displayWearerInventorySource(wi, 0, wi.getMaxInventory(), getProxyPL(pl, proxyPL), logFile);
                                displayWearerInventoryDest(destWi, 0, getProxyPL(pl, proxyPL), logFile);
                                message = res.getString("msg_repl_Wearer") + " " + we.getWearer().getWearerNumber() + " " + res.getString("msg_repl_uses_already_the");
                                if (proxyPL != null) {
                                    proxyPL.setErrorMessage(message);
                                }
                                logFile.addLine(message);
                                if (errorMessage == null) {
                                    errorMessage = message;
                                }
                                continue;
                            }
                        } else {
                            if (replace.getDestEmblemTemplate() != null
                                    && replace.getDestEmblemTemplate().getID() > 0) {
                                wi.setEmblemTemplate(replace.getDestEmblemTemplate());
                            }
                            if (replace.getDestEmblemTemplate() != null
                                    && replace.getDestEmblemTemplate().getID() < 0) {
                                wi.setEmblemTemplate(null);
                            }
                            // -2 = leave out, -1 = keep the existing modification, otherwise set the new one
                            ArrayList modifications = new ArrayList();
                            // Three modification slots are numbered from 1 to 3. An ID of -2
                            // leaves the slot out, -1 copies the current modification in that
                            // slot, and any other ID inserts a new modification.
                            for (int j = 0; j < 3; j++) {
                                if (replace.getDestModification(j).getID() != -2) {
                                    if (replace.getDestModification(j).getID() == -1) {
                                        WearerInventoryModification wim = this.getModification(wi.getID(), wi.getProduct().getID(), (short) (j + 1));
                                        if (wim != null) {
                                            modifications.add(wim);
                                        }
                                    } else {
                                        WearerInventoryModification wim = new WearerInventoryModification(replace.getDestModification(j).getID());
                                        wim.setSequenceNumber((short) (j + 1));
                                        wim.setDbFlag('I');
                                        modifications.add(wim);
                                    }
                                }
                            }

                            wi.setAllModifications(modifications);

                            if (replace.getDestSpecialGrade() != null) {
                                wi.setSpecialGrade(replace.getDestSpecialGrade());
                            }
                        }

                        // calculates number of items that will be ordered (replaced quantity minus scanned items)
                        // if the replacement quantity is greater than max inventory, then only max inventory will be replaced
                        int orderedQty = replacedQty;
                        int maxInventory = wi.getMaxInventory();
                        // The ordered quantity is capped by max inventory only when max is
                        // positive. A max of 0 leaves the replaced quantity uncapped.
                        if (orderedQty > wi.getMaxInventory() && wi.getMaxInventory() > 0) {
                            orderedQty = wi.getMaxInventory();
                        }

                        // set the correct value for max inventory (wearerInventory)
                        // and calculates quantity ordered for destProduct
                        if (destWi != null) {
                            ProductListPerCustomer wiPLPC = pdPLPC.getFirstActiveProductListPerCustomer(dto.getCustomerID(),
                                    wi.getProduct().getID(), -1, wi.getSizeDefinition().getID(),
                                    wi.getFinishingMethod().getID(), null);

                            //if Create Bill Charge for Replacement CheckBox checked
                            if (chargeReplacedProduct) {
                                if (wiPLPC.getBillingMethod() == 1
                                        && wiPLPC.isChangesPerWeek()) {
                                    wi.setOldChangesPerWeek(wi.getChangesPerWeek());
                                    wi.setReplStillToBeCharged("Y");

                                } else if (wiPLPC.getBillingMethod() == 3
                                        && wiPLPC.getInventoryBillingType() == 2) {
                                    wi.setReplStillToBeCharged("Y");
                                }
                            }

                            wi.setOldMaxInventory(wi.getMaxInventory());
                            // The source max is reduced by the replaced quantity and floored at 0.
                            // Circulation method 1 always zeroes it. For example, a max of 4 with
                            // 6 replaced gives 0, and a max of 4 with 1 replaced gives 3.
                            wi.setMaxInventory(wi.getMaxInventory() - replacedQty);
                            if (wi.getMaxInventory() < 0 || difCircMethod == 1) {
                                wi.setMaxInventory(0);
                            }
                            wi.setTemporaryMaxInventory(wi.getMaxInventory());

                            // Method 2 orders the full replaced quantity. Method 1 orders the
                            // replaced quantity for an existing destination that was updated, and
                            // the new destination's max otherwise.
                            if (difCircMethod == 2) {
                                orderedQty = replacedQty;
                            } else if (difCircMethod == 1) {
                                orderedQty = updatedDestWi ? replacedQty : destWi.getMaxInventory();
                            }

                        } else // products are equal (wearerInventory == destWearerInventory)
                        if (difCircMethod == 2) {
                            // When the products are equal, method 2 orders the circulating
                            // quantity if it exceeds max, so surplus items are also replaced, and
                            // the replaced quantity otherwise. Method 1 orders the full max
                            // inventory.
                            orderedQty = wi.getCircInventory() > wi.getMaxInventory() ? wi.getCircInventory() : replacedQty;
                        } else if (difCircMethod == 1) {
                            orderedQty = wi.getMaxInventory();
                        }

                        if (wo == null) {
                            // Inventories of the same employment share one work order. One that
                            // was already created for a matching wearer inventory in this run is
                            // reused before a new one is made.
                            wo = isWorkOrderCreatedBefore(workOrders, we, wi);
                            if (wo == null) {
                                try {
                                    // The free of charge reason is used as the reason only when no
                                    // regular reason is set. This mutates the dto for every later
                                    // selection.
                                    dto.setReasonCode(dto.getReasonCode() != null ? dto.getReasonCode() : dto.getReasonCodeFreeOfCharge());
                                    dto.setBusinessUnit(bu);
                                    wo = createWorkOrder(customer, wi, replace,
                                            webUserLoginName, destWi == null ? wi : destWi, origin, webUserID,
                                            instanceOfImportPDA, dto);
                                    workOrders.add(wo);
                                } catch (Exception e) {
                                    displayWearerInformation(we, proxyPL, logFile, "-");
                                    displayWearer = true;
                                    displayWearerInventorySource(wi, replacedQty, maxInventory, proxyPL, logFile);
                                    displayWearerInventoryDest(destWi == null ? wi : destWi, orderedQty, proxyPL, logFile);
                                    message = res.getString("msg_repl_Failed_to_create_wo") + " " + e.getMessage();
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(message);
                                    }
                                    logFile.addLine(message);
                                    if (errorMessage == null) {
                                        errorMessage = message;
                                    }
                                    // If the work order cannot be created, a destination inventory
                                    // made for it is removed so no orphan inventory remains. That
                                    // includes a merged existing one, because updatedDestWi is not
                                    // checked here.
                                    if (destWi != null && !dto.isTest()) {
                                        pdWearerInventory.remove(destWi.getID());
                                    }

                                    continue;
                                }
                            }
                        }

                        WorkOrderLine wol = null;
                        WorkOrderLine wolFreeOfCharge = null;
                        int freeOrderedQty = 0;

                        // set when the expected complete date or internal shipping date of the WorkOrder changes
                        boolean woChanged = false;

                        try {
                            // Calculates the number of items that were found as extra garments to be sent as free of charge
                            if (uniques != null && dto.getReasonCodeFreeOfCharge() != null) {
                                // Each unique item flagged as a free extra garment moves one unit
                                // from the regular quantity to the free of charge quantity. The
                                // regular quantity can drop to zero or below, and then no regular
                                // line is created.
                                for (UniqueItemNonPool uinp : uniques) {
                                    if (uinp.isFreeExtraGarment()) {
                                        freeOrderedQty++;
                                        orderedQty--;
                                    }
                                }
                            }

                            // If the number of garments to be replaced was specfied, we will use it in any case
                            if (replace.getOrderedQty() > 0) {
                                orderedQty = replace.getOrderedQty();
                            }

                            // Create WorkOrderLineRequest
                            // for orderedQty and freeOrderedQty
                            if (orderedQty > 0) {
                                try {
                                    wol = createWorkOrderLine(reserve,
                                            customer, we, wo, destWi == null ? wi : destWi,
                                            orderedQty, dto.getReasonCode(), dto.isTest(),
                                            replace.isReplaceOnlyQty(), replace.getReplaceOption(),
                                            wi.getID());

                                } catch (OutOfServiceException ex) {
                                    woFailedToCreate = true;
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(ex.getMessage());

                                    }
                                }
                            }

                            if (freeOrderedQty > 0) {
                                try {
                                    wolFreeOfCharge = createWorkOrderLine(reserve,
                                            customer, we, wo, destWi == null ? wi : destWi,
                                            freeOrderedQty, dto.getReasonCodeFreeOfCharge(),
                                            dto.isTest(), replace.isReplaceOnlyQty(),
                                            replace.getReplaceOption(), wi.getID());
                                } catch (OutOfServiceException ex) {
                                    woFailedToCreate = true;
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(ex.getMessage());
                                    }
                                }
                            }

                            if (hasCentralStock && wo.getProcessingStockRoom() != null) {
                                // check if the processing stockroom of the generated workorder
                                // services the business unit of the workorder
                                isServicingBU = pdStockRoom.isBUServicingStockroom(wo.getProcessingStockRoom().getID(),
                                        wo.getBusinessUnit().getID());
                                if (!isServicingBU) {
                                    message = res.getString("msg_repl_Processing_stockroom") + " " + wo.getProcessingStockRoom().getCode()
                                            + " " + res.getString("msg_repl_does_not_service_BU");
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(message);
                                    }
                                    if (errorMessage == null) {
                                        errorMessage = message + res.getString("msg_web_generatewo3");
                                    }
                                    logFile.addLine(message);
                                }
                            }

                            if (wo.getAllWorkOrderLines() == null) {
                                wo.setAllWorkOrderLines(new ArrayList());
                            }

                            if (wol != null) {
                                // Automatic approval limits apply only to web orders without
                                // central stock. The plant level minimum approval quantity has
                                // priority, and the product minimum is used only when the plant
                                // value is 0. Exceeding the limit puts the work order into waiting
                                // for approval.
                                if ((webUserID > 0 && !hasCentralStock) && customer.getCustomerInternetOptions() != null
                                        && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder() == 1) {
                                    if (wo.getiApprovedByCustomer() != 1) {
                                        PlantProductSettings pps = new PlantProductSettings();
                                        pps.setProduct(wi.getProduct());
                                        pps.setPlant(session.getCurrentBusinessUnit().getPlant());
                                        try {
                                            pdPlantProductSettings.load(pps);
                                        } catch (NoDataFoundException e) {
                                            // no plant product settings defined for this plant and product
                                        }
                                        if ((pps.getMinApprovalQty() > 0
                                                && wol.getQuantityOrdered() > pps.getMinApprovalQty())
                                                || (pps.getMinApprovalQty() == 0 && wol.getProduct().getMinApprovalQty() > 0
                                                && wol.getQuantityOrdered() > wol.getProduct().getMinApprovalQty())) {
                                            wo.setStatus(statusWaitForApprove);
                                            pdWorkOrder.updateWorkOrderStatus(wo);
                                        }

                                    }

                                }
                                // Lines waiting for approval get the maximum date so they are
                                // excluded from the work order's date roll up below.
                                if (statusWaitForApprove.equals(wo.getStatus())) {
                                    wol.setExpectedDate(ABSDateUtils.getABSMaxDate());
                                    wol.setInternalShippingDate(ABSDateUtils.getABSMaxDate());
                                    if (!dto.isTest()) {
                                        pdWorkOrderLine.storeInfo(wol);
                                    }
                                }
                                wo.getAllWorkOrderLines().add(wol);

                                // The work order's dates take the latest real line date. The
                                // maximum date on the work order means no date is set yet, so the
                                // first real line date replaces it.
                                if (ABSDateUtils.compareSQLDates(wol.getExpectedDate(), ABSDateUtils.getABSMaxDate()) != 0
                                        && (ABSDateUtils.compareSQLDates(wol.getExpectedDate(),
                                                wo.getExpectedCompleteDate()) > 0
                                        || ABSDateUtils.compareSQLDates(wo.getExpectedCompleteDate(),
                                                ABSDateUtils.getABSMaxDate()) == 0)) {
                                    wo.setExpectedCompleteDate(wol.getExpectedDate());
                                    woChanged = true;
                                }

                                if (ABSDateUtils.compareSQLDates(wol.getInternalShippingDate(), ABSDateUtils.getABSMaxDate()) != 0
                                        && (ABSDateUtils.compareSQLDates(wol.getInternalShippingDate(),
                                                wo.getInternalShippingDate()) > 0
                                        || ABSDateUtils.compareSQLDates(wo.getInternalShippingDate(),
                                                ABSDateUtils.getABSMaxDate()) == 0)) {
                                    wo.setInternalShippingDate(wol.getInternalShippingDate());
                                    woChanged = true;
                                }

                            }
                            if (wolFreeOfCharge != null) {
                                wo.getAllWorkOrderLines().add(wolFreeOfCharge);

                                // Update WorkOrder expectedCompleteDate
                                if (ABSDateUtils.compareSQLDates(wolFreeOfCharge.getExpectedDate(), ABSDateUtils.getABSMaxDate()) != 0
                                        && (ABSDateUtils.compareSQLDates(wolFreeOfCharge.getExpectedDate(),
                                                wo.getExpectedCompleteDate()) > 0
                                        || ABSDateUtils.compareSQLDates(wo.getExpectedCompleteDate(),
                                                ABSDateUtils.getABSMaxDate()) == 0)) {
                                    wo.setExpectedCompleteDate(wolFreeOfCharge.getExpectedDate());
                                    woChanged = true;
                                }

                                // Update WorkOrder internalShippingDate
                                if (ABSDateUtils.compareSQLDates(wolFreeOfCharge.getInternalShippingDate(), ABSDateUtils.getABSMaxDate()) != 0
                                        && (ABSDateUtils.compareSQLDates(wolFreeOfCharge.getInternalShippingDate(),
                                                wo.getInternalShippingDate()) > 0
                                        || ABSDateUtils.compareSQLDates(wo.getInternalShippingDate(),
                                                ABSDateUtils.getABSMaxDate()) == 0)) {
                                    wo.setInternalShippingDate(wolFreeOfCharge.getInternalShippingDate());
                                    woChanged = true;
                                }
                            }

                            if (!dto.isTest()) {
                                if (woChanged) {
                                    // update of WorkOrder
                                    pdWorkOrder.storeInfo(wo);

                                    if (hasFIXEDWOREFERENCE && hasExtendedCustomerService) {
                                        // update the expected complete date of the WorkOrderReferenceCustomerLine
                                        // for the current WorkOrder reference
                                        pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(wo.getExpectedCompleteDate(),
                                                dto.getWorkOrderReferenceNumberID(), customer.getID());
                                    }
                                }

                            }

                        } catch (Exception e) {
                            if (proxyPL == null) {
                                ExceptionHandlerServer.addToLog(e.getMessage());
                            } else {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                            }

                            // In a real run wo is non null here because any failure to create it
                            // continues the loop earlier.
                            displayWearerInformation(we, proxyPL, logFile, dto.isTest() ? "" : "" + wo.getWorkOrderNumber());
                            displayWearerInventorySource(wi, replacedQty, maxInventory, proxyPL, logFile);
                            displayWearerInventoryDest(destWi == null ? wi : destWi, orderedQty, proxyPL, logFile);
                            message = res.getString("msg_repl_Failed_to_create_wol") + " " + e.getMessage();

                            if (proxyPL != null) {
                                proxyPL.setErrorMessage(message);
                            }
                            logFile.addLine(message);
                            if (errorMessage == null) {
                                errorMessage = message;
                            }
                            // A failed line creation removes the destination inventory, which
                            // could also be an existing one that was merged.
                            if (destWi != null && !dto.isTest()) {
                                pdWearerInventory.remove(destWi.getID());
                            }
                            continue;
                        }

                        // number of items that will still remains on wearer inventory (maximum inventory)
                        int noItems = 0;
                        // Items that stay on the source are the positive difference between the
                        // old source max and the destination max. For example, 5 minus 2 leaves 3,
                        // and the count is 0 when the destination is at least as large.
                        if (destWi != null && destWi.getMaxInventory() < maxInventory) {
                            noItems = maxInventory - destWi.getMaxInventory();
                        }

                        // The outscan sort batch link always uses the first unique ID of the first
                        // selection, matching the undo that runs before the loop.
                        if (dto.isFromOutscanSortBatch() && hasModuleNODELIVERYREASONS) {
                            long id = (Long) ((ReplacementRenewal) dto.getSelections().get(0)).getUniqueIDs().get(0);
                            UniqueItemNonPool uinp = new UniqueItemNonPool(id);
                            WorkOrderLineReplacement wolr = new WorkOrderLineReplacement();
                            wolr.setWorkOrderLine(wol);
                            wolr.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
                            wolr.setReplacementUniqueitemLink(null);
                            pdWorkOrderLineReplacement.create(wolr);
                        }

                        noItems = updateAllUniqueItems(
                                searchForDamageScanFlag, dto, damageScanFlag,
                                flagShowOnRepl, flag, replace, wo, wi, uniques, destWi, wol, wolFreeOfCharge, noItems);

                        noItems = updateAllNonUniqueItems(
                                dto, flag, replace, wi, nonUniques, replacedItemWasRaged, wol,
                                noItems);

                        // link the ragged item to the work order created for it
                        if (hasSmartBarcodeModule && raggedItem != null && wo != null) {
                            raggedItem.setReplacementWorkOrderID(wo.getID());
                            pdRaggedItem.store(raggedItem);
                        }

                        if (destWi == null) {
                            // With no destination inventory, a null price request marks all stored
                            // prices for deletion, and an explicit price is inserted as the only
                            // default.
                            if (replace.getDestPrice() == null && replace.isNullPrice()) {
                                List<WearerInvPrice> prices = pdWearerInvPrice.loadAll(wi.getID());
                                if (prices != null) {
                                    for (Iterator<WearerInvPrice> it4 = prices.iterator(); it4.hasNext();) {
                                        WearerInvPrice wip = it4.next();
                                        wip.setDbFlag('D');
                                    }
                                }
                                wi.setDefaultPrices(prices);
                            } else if (replace.getDestPrice() != null) {
                                WearerInvPrice wip = replace.getDestPrice();
                                wip.setDbFlag('I');
                                ArrayList prices = new ArrayList();
                                prices.add(wip);
                                wi.setDefaultPrices(prices);
                            }

                        }

                        if (!dto.isTest()) {
                            if (dto.getActivateFlag() == 1) {
                                // When activated, the replaced items are added to the quantity
                                // still to be returned, so they are counted against the wearer
                                // until they are scanned back.
                                wi.setQtyToBeReturnedReplacement(wi.getQtyToBeReturnedReplacement() + (replacedQty));
                            }
                            pdWearerInventory.store(wi);
                        }

                        if (!woFailedToCreate) {
                            displayWearerInformation(we, proxyPL, logFile, dto.isTest() ? "" : "" + wo.getWorkOrderNumber());
                        }
                        displayWearerInventorySource(wi, replacedQty, wi.getMaxInventory(), proxyPL, logFile);
                        displayWearerInventoryDest(destWi == null ? wi : destWi, orderedQty, proxyPL, logFile);
                        checkInactiveModifications(proxyPL, logFile, wol != null ? wol : wolFreeOfCharge, wo.getNeededDate());
                        // display warning if there were garments ordered another one has been waiting
                        // for ordering
                        if (existsWorkOrders && !appendToExistingWorkOrder) {
                            message = res.getString("msg_repl_workorders_in_progress");
                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            logFile.addLine(message);
                            if (errorMessage == null) {
                                errorMessage = res.getString("msg_web_generatewo14");
                            }
                        }
                        if (appendToExistingWorkOrder) {
                            message = res.getString("msg_repl_appendToWo") + " " + wo.getWorkOrderNumber();
                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            logFile.addLine(message);

                        }

                    }
                    if (bOldWearerInventoryContainsFOC && proxyPL != null) {
                        proxyPL.setWarningMessage(res.getString("msgWearerInventoryContainsFOC"));
                    }

                }
                if (proxyPL != null) {
                    displayFooterTable(proxyPL, logFile);
                } else // no progress listener: commit per selection
                {
                    if (!dto.isTest() && bCommitTrans) {
                        // commit only when there are no errors
                        if (!woFailedToCreate) {
                            Transaction.commit();
                        }
                    }
                }

            }    // Replacement

            if (proxyPL != null) {
                proxyPL.incrementBar();
            }
            // remove generated WOs where no workorder line was created
            for (Iterator it = workOrders.iterator(); it.hasNext() && !dto.isTest();) {
                WorkOrder wo = (WorkOrder) it.next();

                if (wo.isCreateForReplacementNow()
                        && (wo.getAllWorkOrderLines() == null || wo.getAllWorkOrderLines().isEmpty())) {
                    pdWorkOrder.remove(wo.getID());
                    it.remove();
                }
            }

            if (!dto.isTest()) { // commit or - rollback the transaction
                // A failed line creation rolls back the whole transaction, except in the batch
                // dialog "ReturnToStockOrRagInBatch", where the work already done is committed
                // anyway. The flag is reset for each employment, so only a failure in the last
                // processed employment still decides this outcome.
                if (woFailedToCreate && !dto.getDlgCode().equals("ReturnToStockOrRagInBatch")) {
                    Transaction.rollback();
                } else {
                    if (bCommitTrans) {
                        Transaction.commit();
                    }
                }
                result.add(errorMessage);
                // On failure the result holds only the error entry, so callers must check the list
                // size before reading index 1.
                if (!woFailedToCreate) {
                    result.add(workOrders);
                }
                return result;
            }
        } // try
        catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("msg_repl_unexpected_exception") + " " + e.getMessage());
            }
            if (logFile != null) {
                logFile.addLine(res.getString("msg_repl_unexpected_exception") + " " + e.getMessage());
            }
            ExceptionHandlerServer.handle(e);
        } finally {
            if (logFile != null) {
                logFile.end();
            }
            if (proxyPL != null && endProxyPL) {
                proxyPL.endProcess(session);
            }

        }
        // This is reached after a test run or after a checked exception has been handled, and it
        // returns an empty list with no error message and no work orders.
        return new ArrayList();
    }
}
