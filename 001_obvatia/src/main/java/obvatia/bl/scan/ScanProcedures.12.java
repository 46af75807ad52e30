package obvatia.bl.scan;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dto.DTORagInBatchMultiple;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {
    /**
     * The read runs in its own committed transaction, separate from the rag calls made per item
     * later.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList innerGetNonUniqueItemsToRag(SelectionCriteria scInCirculation) throws ServerArchipelException {
        ArrayList allNonUniqueItemsToRag = pdNonUniqueItem.getNonUniqueItemsToRag(scInCirculation);
        return allNonUniqueItemsToRag;
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList innerGetUniqueItemsToRag(SelectionCriteria scInCirculation) throws ServerArchipelException {
        ArrayList allUniqueItemsToRag = pdUniqueItem.getUniqueItemsToRag(scInCirculation);
        return allUniqueItemsToRag;
    }

    /**
     * Each stock item is ragged in its own new transaction, so a failure rolls back only that
     * item.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void ragStockItems(ReasonCode adjustmentReason, RagReason ragReason, UniqueItem uniqueItem)
            throws ServerArchipelException {
        // Fixed info, stock room location and modifications are reloaded fresh before ragging. Any
        // fixed info already attached to the item is replaced.
        UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItem.getID());
        uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);
        pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());
        uniqueItem.getUniqueItemFixedInfo().setReasonCode(adjustmentReason);
        if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
            pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
        }
        uniqueItem.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(uniqueItem.getID()));
        // The flag is true only when the item's stock size is not the standard one.
        ragUniqueItemFromStock(true, uniqueItem, ragReason, !uniqueItem.isStockWithStandardSize(), false, null);
    }

    /**
     * Each pool item is ragged in its own new transaction.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void ragPoolItems(ReasonCode adjustmentReason, RagReason ragReason, UniqueItem uniqueItem, boolean assigned,
            boolean returned, boolean notDelivered, boolean invalidStay, List<Flag> flagsFromCache)
            throws ServerArchipelException {
        // Items flagged as assigned, returned, not delivered or with an invalid stay are skipped
        // without any message. The caller reports them.
        if (!assigned && !returned && !notDelivered && !invalidStay) {
            // The residual value uses today's date and is worked out before the reason code is
            // overwritten with the adjustment reason.
            ArrayList normValueAndResValue = determineResidualValue(uniqueItem, new Date(System.currentTimeMillis()));
            uniqueItem.getUniqueItemFixedInfo().setReasonCode(adjustmentReason);
            ragUniqueItem(false, true, fillReturnToStockUIPo(uniqueItem, false, normValueAndResValue), ragReason, -1L,
                    false, flagsFromCache);
        }
    }

    /**
     * Runs in its own new transaction. One failing item rolls back the whole list and stops the
     * loop.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void ragNonPoolItemsMulti(List<DTORagInBatchMultiple> dtoList, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, List<Flag> flagsFromCache) throws ServerArchipelException {
        // Object caching is switched on for the whole batch so that objects repeated across items
        // are loaded only once.
        Transaction.startCaching(CacheManager.OBJECTS);
        // A null list is reported as 0 items and processed as empty.
        showMessage(proxyPL, logProcessing, "Processing rag " + (dtoList == null ? 0 : dtoList.size()) + " items...",
                false);

        if (dtoList != null) {
            for (DTORagInBatchMultiple x : dtoList) {
                ragNonPoolItems(x.getAdjustmentReason(), x.getRagReason(), x.getUniqueItem(), x.getNonUniqueItem(),
                        x.getCustomer(), x.isCreateWearerGarmBudgetTrans(), x.getCrtProduct(), x.getCrtSizeDefinition(),
                        x.getCrtWEmp(), x.isAssigned(), x.isReturned(), x.isNotDelivered(), x.isInvalidStay(),
                        flagsFromCache);
                // The progress message for an item is shown only after that item has been ragged.
                showMessage(proxyPL, logProcessing, x.getMessageToDisplay(), false);
            }
        }

    }

    /**
     * SUPPORTS joins the caller's transaction when called from ragNonPoolItemsMulti, so all items
     * in one batch commit or fail together.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.SUPPORTS)
    public void ragNonPoolItems(ReasonCode adjustmentReason, RagReason ragReason, UniqueItem uniqueItem,
            NonUniqueItem nonUniqueItem, Customer customer, boolean createWearerGarmBudgetTrans, Product crtProduct,
            SizeDefinition crtSizeDefinition, WearerEmployment crtWEmp, boolean assigned, boolean returned,
            boolean notDelivered, boolean invalidStay, List<Flag> flagsFromCache) throws ServerArchipelException {
        // Unique non-pool items go through the unique rag path. Anything else is treated as a
        // non-unique item, so nonUniqueItem, customer, crtProduct, crtSizeDefinition and crtWEmp
        // must not be null on that branch.
        if (uniqueItem instanceof UniqueItemNonPool) {
            if (!assigned && !returned && !notDelivered && !invalidStay) {
                // The item's current reason code is passed in before it is replaced by the
                // adjustment reason on the next line. Swapping the two lines would feed the
                // adjustment reason into the calculation.
                ArrayList normValueAndResValue = determineResidualValue(uniqueItem,
                        uniqueItem.getUniqueItemFixedInfo().getReasonCode(), new Date(System.currentTimeMillis()));
                uniqueItem.getUniqueItemFixedInfo().setReasonCode(adjustmentReason);
                ragUniqueItem(false, true,
                        fillReturnToStockUIPo(uniqueItem, createWearerGarmBudgetTrans, normValueAndResValue), ragReason,
                        -1L, false, flagsFromCache);
            }
        } else {
            // -1 marks a missing finishing method or reason code for determineResidualValue.
            long finID = -1L;
            if (nonUniqueItem.getWearerInventory().getFinishingMethod() != null) {
                finID = nonUniqueItem.getWearerInventory().getFinishingMethod().getID();
            }
            long reasonID = -1L;
            if (nonUniqueItem.getReasonCode() != null) {
                reasonID = nonUniqueItem.getReasonCode().getID();
            }
            ArrayList normValueAndResValue = determineResidualValue(customer.getID(),
                    nonUniqueItem.getWearerInventory().getProduct().getID(),
                    nonUniqueItem.getWearerInventory().getSizeDefinition().getID(), finID, reasonID,
                    nonUniqueItem.getIssueDate(), new Date(System.currentTimeMillis()));
            // The result list is positional: index 0 holds the norm lifetime as an Integer, 1 the
            // residual percentage as a Double, and 2 the ProductListPerCustomer, which
            // fillReturnToStockUIPo reads. Unboxing fails with a NullPointerException if index 0
            // or 1 is null.
            int normLifeTime = (Integer) normValueAndResValue.get(0);
            double calculatedPercentage = (Double) normValueAndResValue.get(1);
            ArrayList nonUniqueItems = new ArrayList();
            nonUniqueItems.add(nonUniqueItem);
            ReturnToStockNonUIPO dto = new ReturnToStockNonUIPO();
            dto.setNonUniqueItems(nonUniqueItems);
            dto.setProductID(crtProduct.getID());
            dto.setSizeID(crtSizeDefinition.getID());
            dto.setCustomerID(customer.getID());
            dto.setDefaultBUID(customer.getDefaultBU().getID());
            dto.setDipID(crtWEmp.getDistributionPoint().getID());
            dto.setWEmplID(crtWEmp.getID());
            dto.setCalculatedPercentage(calculatedPercentage);
            // The entered percentage starts equal to the calculated one, so no manual override is
            // applied.
            dto.setEnteredPercentage(new ResidualValueAmtPerc(calculatedPercentage));
            dto.setNormLifeTime(normLifeTime);
            dto.setCreateWearerGarmBudgetTrans(createWearerGarmBudgetTrans);
            dto.setReasonCode(adjustmentReason);
            ragNonUniqueItem(dto, ragReason, false);
        }
    }

    private ReturnToStockUIPO fillReturnToStockUIPo(UniqueItem uniqueItem, boolean createWearerGarmBudgetTrans,
            ArrayList normValueAndResValue) {
        ReturnToStockUIPO dto = fillReturntoStockUIPoMinimal(uniqueItem, normValueAndResValue);
        ProductListPerCustomer plpc = (ProductListPerCustomer) normValueAndResValue.get(2);
        dto.setPLPC(plpc);
        // Transaction type is fixed at 3 for every unique item ragged through this class.
        dto.setTransactionType(3);
        dto.setCreateWearerGarmBudgetTrans(createWearerGarmBudgetTrans);
        return dto;
    }

    /**
     * The report prints a header and then one row per UniqueItemNonPool. Other element types are
     * skipped silently. Fixed column widths are 10/20/8/30/8/10. A null list prints nothing, not
     * even the header.
     */
    private void printAssignedItems(ArrayList assignedItems, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing) {
        String msg = "";
        if (assignedItems != null) {
            msg = "    " + res.getString("msgNotRaggedAssigned");
            showWarningMessage(proxyPL, logProcessing, msg);
            msg = "    " + ABSStringUtils.rightPad(res.getString("msgSPWearer"), 10, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 10, ' ');
            showWarningMessage(proxyPL, logProcessing, msg);
            Iterator it1 = assignedItems.iterator();
            UniqueItemNonPool ui;
            while (it1.hasNext()) {
                PersistentObject po = (PersistentObject) it1.next();
                if ((po instanceof UniqueItemNonPool)) {
                    ui = (UniqueItemNonPool) po;

                    String productDesc = "";
                    // Falls back to an empty description when the product has none in the session
                    // language.
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    msg = "    "
                            + ABSStringUtils.rightPad("" + ui.getWearerEmployment().getWearer().getWearerNumber(), 10,
                                    ' ')
                            + " " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSDateUtils.getDefaultDateFormat()
                                    .format(ui.getUniqueItemFixedInfo().getEndDateFullRent());
                    showWarningMessage(proxyPL, logProcessing, msg);
                }
            }
        }
    }

    /**
     * Same layout as the assigned report, but the last column is the last scan date instead of the
     * end date of the full rent.
     */
    private void printNotDeliveredItems(ArrayList notDeliveredItems, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing) {
        String msg = "";
        if (notDeliveredItems != null) {
            msg = "    " + res.getString("msgNotRaggedNotDelivered");
            showWarningMessage(proxyPL, logProcessing, msg);
            msg = "    " + ABSStringUtils.rightPad(res.getString("msgSPWearer"), 10, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgScanDate"), 10, ' ');
            showWarningMessage(proxyPL, logProcessing, msg);
            Iterator it1 = notDeliveredItems.iterator();
            UniqueItemNonPool ui;
            while (it1.hasNext()) {
                PersistentObject po = (PersistentObject) it1.next();
                if ((po instanceof UniqueItemNonPool)) {
                    ui = (UniqueItemNonPool) po;

                    String productDesc = "";
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    msg = "    "
                            + ABSStringUtils.rightPad("" + ui.getWearerEmployment().getWearer().getWearerNumber(), 10,
                                    ' ')
                            + " " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSDateUtils.getDefaultDateFormat().format(ui.getLastScanDate());
                    showWarningMessage(proxyPL, logProcessing, msg);
                }
            }
        }
    }

    /**
     * Unlike the other reports, this one also lists pool items. The wearer column is only in the
     * header when nonPool is true, while the rows follow each item's own type. In a mixed list the
     * columns therefore do not line up.
     */
    private void printInvalidStayItems(ArrayList invalidStayItems, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, boolean nonPool) {
        String msg = "";
        if (invalidStayItems != null) {
            msg = "    " + res.getString("msgNotRaggedInvalidStay");
            showWarningMessage(proxyPL, logProcessing, msg);
            msg = "    ";
            if (nonPool) {
                msg = msg + ABSStringUtils.rightPad(res.getString("msgSPWearer"), 10, ' ') + " ";
            }
            msg = msg + ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgStay"), 30, ' ');
            showWarningMessage(proxyPL, logProcessing, msg);
            Iterator it1 = invalidStayItems.iterator();
            while (it1.hasNext()) {
                PersistentObject po = (PersistentObject) it1.next();
                if ((po instanceof UniqueItemNonPool)) {
                    UniqueItemNonPool ui = (UniqueItemNonPool) po;

                    String productDesc = "";
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    String stayDesc = "";
                    // Falls back to the stay's factory description when there is no description in
                    // the session language.
                    if (ui.getStay().getDescription(getSession().getCurrentLanguage()) != null) {
                        stayDesc = ui.getStay().getDescription(getSession().getCurrentLanguage()).getDescription();
                    } else {
                        stayDesc = ui.getStay().getFactoryDescription();
                    }
                    msg = "    "
                            + ABSStringUtils.rightPad("" + ui.getWearerEmployment().getWearer().getWearerNumber(), 10,
                                    ' ')
                            + " " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(stayDesc, 30, ' ');
                    showWarningMessage(proxyPL, logProcessing, msg);
                } else {
                    // Anything that is not a UniqueItemNonPool is cast to UniqueItemPool. Any
                    // other type throws ClassCastException.
                    UniqueItemPool ui = (UniqueItemPool) po;

                    String productDesc = "";
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    msg = "    " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad("" + ui.getStay().getFactoryDescription(), 30, ' ');
                    showWarningMessage(proxyPL, logProcessing, msg);
                }
            }
        }
    }

    private void printReturnedItems(ArrayList returnedItems, ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing) {
        String msg = "";
        if (returnedItems != null) {
            msg = "    " + res.getString("msgNotRaggedReturned");
            showWarningMessage(proxyPL, logProcessing, msg);
            msg = "    " + ABSStringUtils.rightPad(res.getString("msgSPWearer"), 10, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " "
                    + ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 10, ' ');
            showWarningMessage(proxyPL, logProcessing, msg);

            Iterator it1 = returnedItems.iterator();
            UniqueItemNonPool ui;
            while (it1.hasNext()) {
                PersistentObject po = (PersistentObject) it1.next();
                if ((po instanceof UniqueItemNonPool)) {
                    ui = (UniqueItemNonPool) po;

                    String productDesc = "";
                    if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null) {
                        productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage())
                                .getDescription();
                    }
                    msg = "    "
                            + ABSStringUtils.rightPad("" + ui.getWearerEmployment().getWearer().getWearerNumber(), 10,
                                    ' ')
                            + " " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " "
                            + ABSStringUtils.rightPad(productDesc, 30, ' ') + " "
                            + ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " "
                            + ABSDateUtils.getDefaultDateFormat()
                                    .format(ui.getUniqueItemFixedInfo().getEndDateFullRent());
                    showWarningMessage(proxyPL, logProcessing, msg);
                }
            }
        }
    }

    public void assignChipCodeToUniqueItem(long uniqueItemID, String newChipCode, int mode)
            throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getCurrentUniqueItem(uniqueItemID);
        // A null item after the session has reconnected means the cached item is gone. The scan
        // must be repeated against the server named in the message. A null item without
        // reconnection is not handled here.
        if ((uniqueItem == null) && (getSession().isReconnected())) {
            throw new ScanException(this.res.getString("msgReconnectedTo") + " "
                    + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". "
                    + this.res.getString("msgScanAgain"));
        }
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // Mode 2 stores the code as a secondary ID and mode 1 replaces the primary ID. Any other
        // mode value changes neither ID but still stamps the scan date, stores the item and
        // records a scan.
        if (mode == 2) {
            try {
                pdUniqueItem.addSecondaryID(uniqueItemID, newChipCode, null,
                        getSession().getCurrentBusinessUnit().getID());
            } catch (Exception e) {
                // Only unique-constraint failures are handled, by constraint name. Any other
                // exception from addSecondaryID is swallowed and the secondary ID is still set on
                // the in-memory item below.
                if ((e instanceof UniqueConstrainedException)) {
                    // A clash on XPKSECONDARYUNIQUEITEM is resolved by changing the ID code of the
                    // existing row instead of adding a new one.
                    if (((UniqueConstrainedException) e).getOriginalMessage().contains("XPKSECONDARYUNIQUEITEM")) {
                        pdUniqueItem.changeUniqueItemIDCode(uniqueItemID, newChipCode, false);
                    }
                    // A clash on XAK1SECONDARYUNIQUEITEM aborts with a user message read from the
                    // AssignChipScanForm_Res bundle, not this class's res, so the item is neither
                    // stored nor scanned.
                    if (((UniqueConstrainedException) e).getOriginalMessage().contains("XAK1SECONDARYUNIQUEITEM")) {
                        ABSResourceBundle res = ABSResourceBundle.getBundle("AssignChipScanForm_Res");
                        throw new ServerArchipelException(res.getString("msgChiIsStillInUse"));
                    }
                }
            }
            uniqueItem.setSecondaryID(newChipCode);
        }
        if (mode == 1) {
            uniqueItem.setPrimaryID(newChipCode);
        }
        uniqueItem.setLastScanDate(timestamp);
        pdUniqueItem.storeInfo(uniqueItem);
        // Scan fields are reset to neutral values after makeScan, so this scan has no lateness,
        // reason, route, batch, date offset or quality test.
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 91L);
        scan.setDaysLate(0);
        scan.setReasonCode(null);
        scan.setRoute(null);
        scan.setBatchnumber(null);
        scan.setScanDateOffset(0);
        scan.setQualityTestType(null);
        this.pdScan.create(scan);
        // The item is removed only after its info and the scan are stored. If either step throws,
        // it stays in place.
        removeUI(uniqueItemID);
    }
}
