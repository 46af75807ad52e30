/*
 * Cancels a packing (delivery) note and rolls back the data built from it. The entry point is
 * cancel: it rejects a note whose status code is 30, stores the new status, and then undoes
 * dependent records in a fixed order: OR packs, delivery variations, cause-note variations, bag
 * tags, rental quantity adjustments, straight-even returns, delivery scans, unique items and
 * scans, and exchange cart cycles. restoreDeliveryVariations is public and can also be called on
 * its own. The instance keeps the session, resource bundle and exchange-cart module flag that
 * initialize sets, and every step reads or writes through the injected data-access fields.
 */
package obvatia.bl.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.product.ProductService;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDExchangeCartCycle;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteCanceller implements MethodObject {

    private DeliveryService deliveryService;

    private ABSResourceBundle res;
    private Session session;
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDScan pdScan;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDCleanCountDelivery pdCleanCountDelivery;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    private IPDExchangeCartCycle pdExchangeCartCycle;
    private IPDBagTag pdBagTag;
    private IPDStay pdStay;
    private IPDUniqueORPack pdUniqueORPack;
    private IPDPackingNoteContainer pdPackingNoteContainer;


    /**
     * Read once in initialize, whereas the bag-tag module is checked again on every call through
     * hasBagTags.
     */
    private boolean hasExchangeCarts;
    private ProductService productService;
    private static final String SPACE = " ";

    @PostConstruct
    public void initialize() {
        // The session is taken from the current thread's server context when the bean is created,
        // so later calls use that session's language and locale.
        session = AppServer.getCurrentSession();
        res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
        hasExchangeCarts = AppServer.getInstance().hasModule(ABSModules.EXCHANGECARTS);
    }

    private boolean hasBagTags() {
        return AppServer.getInstance().hasModule(ABSModules.BAGTAGS);
    }


    /**
     * Sets Packingnote to null and processed to false on the DeliveryVariations
     * of the packingnote and stores them. If such a store hits a unique
     * constraint, the twin delivery variation is searched and the amount is
     * added to it. The StandardDeliveries are updated (lastPackingDate = null)
     * and the clean counts are restored. If an error is encountered during the
     * restoration of a DV it is appended to the Server Log.
     *
     * @param proxyPL
     * @param pn
     * @throws ServerArchipelException
     */
    public void restoreDeliveryVariations(ProxyCallbackProgressListener proxyPL
            , PackingNote pn) throws ServerArchipelException {
        // Collects the IDs of every processed variation, whether its store succeeded or not, for
        // the single log line written after the restore; the closing bracket is added there.
        StringBuilder dvIds = new StringBuilder("[");
        // Fallback for an instance on which initialize has not set the bundle, because the error
        // messages and the log line below need it.
        if (res == null) {
            res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
        }
        // The criteria are only used on the non-bulk path; the bulk path queries by note ID
        // directly.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("PACKINGNOTE_ID", SelectionCriteria.EQUAL,
                pn.getID(), 9);

        List<DeliveryVariations> deliveryVariations = null;
        try {
            // origin 6: bulk delivery note
            if (pn.getOrigin() == 6) {
                deliveryVariations = pdDeliveryVariations.getAllWithBulkPackingNote(pn.getID());
            } else {
                deliveryVariations = pdDeliveryVariations.getAllWithPackingNote(sc);
            }
        } catch (Exception e) {
            // A failed fetch is reported to the progress listener and the handler; if the handler
            // returns, the list stays null and restore below does nothing.
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString(
                        "proxyPL_Message107") + " " //"Problem when fetching delivery variation for packingnote"
                        + pn.getNoteNumber());
            }
            ExceptionHandlerServer.handle(e);
        }
        restore(proxyPL, pn, dvIds, deliveryVariations);

        // Runs even when no variations were found, because standard deliveries are matched by
        // distribution point, sequence number and date, not through the variations.
        updateStandardDeliveries(proxyPL, pn);
        ExceptionHandlerServer.addToLogOnly(new Timestamp(System.currentTimeMillis()) + " CancelPN-- : " + pn.getNoteNumber()
                + " ,DV IDs= " + dvIds.toString() + "], "
                + res.getString("restore_DV") + " true");
        // Clean counts are restored after the variations and standard deliveries, keyed only by
        // the note ID.
        pdCleanCountDelivery.restoreCleanCounts(pn.getID());
    }

    /**
     * Removes every variation whose cause note is this note. Unlike restore, these rows are
     * deleted, not detached, and cancel calls this whether or not restoreDV is set.
     */
    private void deleteDVsLinkedToCauseNote(
            ProxyCallbackProgressListener proxyPL, PackingNote pn) throws
            ServerArchipelException {
        List<DeliveryVariations> deliveryVariations = getDVsLinkedToCauseNote(
                proxyPL, pn);
        if (deliveryVariations == null) {
            return;
        }

        // A failed delete of one variation is reported and handled in deleteDV, so the loop goes
        // on to the next one if the handler returns.
        for (DeliveryVariations dv : deliveryVariations) {
            deleteDV(proxyPL, pn, dv);
        }

    }

    private void deleteDV(ProxyCallbackProgressListener proxyPL,
                          PackingNote pn, DeliveryVariations dv) throws ServerArchipelException {
        try {
            pdDeliveryVariations.remove(dv.getID());
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString(
                        "proxyPL_Message109") + " "// Problem when deleting deliveryvariations :
                        + dv.getID() + " " + res.getString(" proxyPL_Message29") + " "// for packingnote
                        + pn.getNoteNumber());
            }
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Returns null when the query fails and the handler returns; callers treat null as "nothing to
     * delete".
     */
    private List<DeliveryVariations> getDVsLinkedToCauseNote(
            ProxyCallbackProgressListener proxyPL, PackingNote pn) throws
            ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("causenote_id", SelectionCriteria.EQUAL,
                pn.getID(), 9);
        List<DeliveryVariations> deliveryVariations = null;
        try {
            deliveryVariations = pdDeliveryVariations.getAllWithPackingNote(sc);
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString(
                        "proxyPL_Message108") + " "// Problem when fetching delivery variation (causenote) for packingnote
                        + pn.getNoteNumber());
            }
            ExceptionHandlerServer.handle(e);
        }

        return deliveryVariations;
    }

    /**
     * Detaches each variation from the note and marks it unprocessed. It deletes the variation's
     * rental quantity adjustments, refreshes autosoil for the product list they pointed to, and
     * stores the variation. A store that violates a unique constraint is merged into the matching
     * existing row instead.
     */
    private void restore(ProxyCallbackProgressListener proxyPL,
                         PackingNote pn, StringBuilder dvIds, List<DeliveryVariations> deliveryVariations)
            throws ServerArchipelException {
        if (deliveryVariations == null) {
            return;
        }
        Iterator<DeliveryVariations> it = deliveryVariations.iterator();
        while (it.hasNext()) {
            DeliveryVariations dv = it.next();
            // Cleared on the in-memory object first, so the store below, and the copy used for the
            // twin lookup, carry no note link.
            dv.setPackingNote(null);
            dv.setProcessed(false);
            dvIds.append(dv.getID() + ", ");
            try {
                // Read before the adjustments are deleted on the next line, since the product list
                // ID comes from those adjustment rows. A result of -1 (no row) skips the autosoil
                // update.
                long productListPerDistributionPointID = getProductListPerDistributionPointIDByDeliveryVariation(dv.getID());
                pdRentalQuantityAdjustment.deleteRelatedRentalQuantityAdjustments(dv.getID());
                if (productListPerDistributionPointID > 0) {
                    productService.updateAutosoilForPLPC(productListPerDistributionPointID);
                }
                deliveryService.genericStore(dv);
            } catch (UniqueConstrainedException ex) {
                // The copy is used to look up an existing variation with the same basic data,
                // which is what made the store collide.
                DeliveryVariations dvCopy = dv.makeCopy();
                // select a delivery where basic data is equals
                long delVarID = pdDeliveryVariations.getUnique(dvCopy);
                // With no twin found, the original exception is rethrown. Being thrown from a
                // catch block, it is not caught by the generic catch below, so it ends the loop
                // and leaves restoreDeliveryVariations before standard deliveries and clean counts
                // are handled.
                if (delVarID == -1) {
                    throw ex;
                }
                DeliveryVariations delVarTemp = new DeliveryVariations(delVarID);
                pdDeliveryVariations.loadInfo(delVarTemp);
                // Merges quantities. For example, a twin with amount 5 and this variation with
                // amount 3 leaves one stored row with amount 8, and this variation itself is not
                // stored.
                delVarTemp.setAmount(delVarTemp.getAmount() + dv.getAmount());
                pdDeliveryVariations.storeInfo(delVarTemp);
            } catch (Exception e) {
                if (proxyPL != null) {
                    proxyPL
                            .setMessage(res.getString(" proxyPL_Message28")// Problem when storing processed
                                    + " " + dv.getID() + " "
                                    + res.getString(" proxyPL_Message29")// for packingnote
                                    + " " + pn.getNoteNumber());
                }
                // Any other failure only logs the ID and message, so one bad variation does not
                // stop the rest from being restored.
                ExceptionHandlerServer.addToLogOnly(new Timestamp(System.currentTimeMillis()) + " exception-CancelPN- : " + pn.getNoteNumber() + " DV ID= "
                        + dv.getID() + ", " + e.getMessage());
            }
        }
    }

    private long getProductListPerDistributionPointIDByDeliveryVariation(long deliveryVariationID) throws ServerArchipelException {
        String sqlStatement = "select PRODUCTLISTPERDISTRIBPOINT_ID from RENTALQTYADJUSTMENT where 1 = 1";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("DELIVERYVARIATIONS_ID", SelectionCriteria.EQUAL, deliveryVariationID, 9);
        // The generic single-column select returns an untyped value, and conversion falls back to
        // -1 when it cannot be read as a long. Callers test for a value greater than 0 before
        // using it.
        return ABSNumberUtils.toLong(pdRentalQuantityAdjustment.selectOneColumnGeneric(sqlStatement, sc), -1L);

    }


    /**
     * Clears the last packing date on every standard delivery that matches the note's distribution
     * point, sequence number and delivery date. A failure to fetch or to store one item is
     * reported to the listener and passed to the handler.
     */
    private void updateStandardDeliveries(ProxyCallbackProgressListener proxyPL, PackingNote pn) throws ServerArchipelException {

        List<StandardDelivery> standardDeliveries = null;
        try {
            standardDeliveries = pdStandardDelivery
                    .getDeliveryStandardsForPackingNote(
                            pn.getDistributionPoint().getID(),
                            pn.getSequenceNumber(), pn
                                    .getDeliveryDate());
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString(
                        "proxyPL_Message110")
                        + " " + pn.getNoteNumber());
            }
            ExceptionHandlerServer.handle(e);
        }

        if (standardDeliveries != null) {
            Iterator<StandardDelivery> standardIt = standardDeliveries
                    .iterator();
            while (standardIt.hasNext()) {
                StandardDelivery sd = standardIt
                        .next();
                sd.setLastPackingDate(null);
                try {
                    deliveryService.genericStore(sd);
                } catch (Exception e) {
                    if (proxyPL != null) {
                        proxyPL
                                .setMessage(res.getString(" proxyPL_Message30")
                                        // Problem when storing standarddelivery
                                        + " "
                                        + sd.getID()
                                        + " "
                                        + res
                                        .getString(" proxyPL_Message29")// for
                                        // packingnote
                                        + " "
                                        + pn.getNoteNumber());
                    }
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }

    /**
     * For each delivery scan of the note that getAllDeliveryScansForRestoreORPacks returns with
     * argument 3, this reloads the linked unique item and resets its status and stay. It then
     * replaces its delivery scans with a fresh scan and does the same stay reset and scan for each
     * item in its pack content. It must run before deleteAllDeliveryScans in cancel, because it
     * reads the note's delivery scans.
     */
    private void restoreORPacks(long packingNoteID) throws ServerArchipelException {

        // Both status IDs are resolved once per call, under type "OR", with codes 30 and 20, in
        // the session locale.
        final Status statusSterilized = new Status(AppServer.getInstance().getStatusID("OR", "30", session.getLocale()));
        final Status statusAssembled = new Status(AppServer.getInstance().getStatusID("OR", "20", session.getLocale()));

        List<DeliveryScan> uiList = pdDeliveryScan.getAllDeliveryScansForRestoreORPacks(packingNoteID, 3);
        UniqueItemNonPool ui;
        UniqueItemNonPool uiPack;
        Timestamp today = new Timestamp(System.currentTimeMillis());
        Iterator<DeliveryScan> it = uiList.iterator();
        ui = null;
        uiPack = null;
        while (it.hasNext()) {
            DeliveryScan deliveryScan = it.next();
            ui = new UniqueItemNonPool(deliveryScan.getUniqueItemLink().getID());
            pdUniqueItem.load(ui);
            // The current status is kept as the previous status before it is overwritten.
            ui.setPrevStatus(ui.getStatus());
            // An item with a sterile OR pack record gets the code-30 status; any other item gets
            // the code-20 status.
            if (pdUniqueItem.existsORPackSterileForUniqueItem(ui.getID())) {
                ui.setStatus(statusSterilized);
            } else {
                ui.setStatus(statusAssembled);
            }
            ui.setStatusChangeDate(today);
            ui.setStay(ui.getPrevStay());
            ui.setStayChangeDate(today);
            // The stay goes back to its previous value, and the wearer employment, when present,
            // loses its distribution point before the item is stored.
            if (ui.getWearerEmployment() != null) {//If there is a wearerEmployment, set its DP to null
                ui.getWearerEmployment().setDistributionPoint(null);
            }
            // The item is only stored when a non-pool record exists for it; the OR pack update and
            // the scan changes below run either way.
            if (pdUniqueItem.uniqueItemNonPoolExists(ui.getID())) {
                deliveryService.genericStore(ui);
            }
            pdUniqueItem.updateUniqueItemORPack(ui.getID());
            // Only this item's delivery scans for this note are removed, and a plain scan is then
            // created for it.
            pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(ui.getID(), packingNoteID);
            createDeliveryScanForORPacks(ui, deliveryScan);

            // Pack content items are reloaded one by one, and each gets the same stay reset and a
            // scan tied to the outer delivery scan's customer.
            List<UniqueItemNonPool> uiListPackContent = pdUniqueItem.getAllUniqueItemForORPackContent(ui.getID());
            Iterator<UniqueItemNonPool> itPack = uiListPackContent.iterator();
            while (itPack.hasNext()) {
                uiPack = itPack.next();
                pdUniqueItem.load(uiPack);
                // When the pool-item value is 2, the non-pool part of the item is loaded as well,
                // on top of the base load.
                if (uiPack.getPoolItem() == 2) {
                    pdUniqueItemNonPool.load(uiPack);
                }
                uiPack.setStay(uiPack.getPrevStay());
                uiPack.setStayChangeDate(today);
                if (uiPack.getWearerEmployment() != null) {
                    uiPack.getWearerEmployment().setDistributionPoint(null);
                }
                if (pdUniqueItem.uniqueItemNonPoolExists(uiPack.getID())) {
                    deliveryService.genericStore(uiPack);
                }
                createDeliveryScanForORPacks(uiPack, deliveryScan);
            }
        }
    }

    /**
     * Builds a scan for the item with fixed transaction type 645 and the customer of the given
     * delivery scan. It clears secondary ID, wearer employment, reason code and quality grade,
     * sets days late to 0, and creates it.
     */
    private void createDeliveryScanForORPacks(UniqueItemNonPool ui, DeliveryScan deliveryScan) throws ServerArchipelException {
        long transactionTypeID = 645L;//fixed transactionTypeID for the record
        Scan scan = ui.makeScan(session.toUserSession(), transactionTypeID);
        scan.setSecondaryID(null);
        scan.setCustomerLink(deliveryScan.getCustomerLink());
        scan.setWearerEmploymentLink(null);
        scan.setReasonCode(null);
        scan.setQualityGrade(null);
        scan.setDaysLate(0);
        pdScan.create(scan, false);
    }

    /**
     * Sets the deliverynote to cancelled and also restores the DeliveryVariations
     * when restoreDV is set.
     *
     * @param proxyPL
     * @param pn
     * @throws ServerArchipelException
     */
    public void cancel(ProxyCallbackProgressListener proxyPL,
                       PackingNote pn, long statusId, boolean restoreDV)
            throws ServerArchipelException {
        // status code 30: processed
        if ("30".equals(pn.getStatus().getCode())) {
            // Refuses to cancel a note whose status code is 30, and carries the note's system user
            // and timestamp in the exception.
            throw new RecordChangedException(new POUpdateInfo(pn
                    .getSystemUserID(), pn.getTimestamp()),
                    "status is Processed and can not be cancelled");
        }
        // The new status is stored before any rollback step, and a failed store is only reported
        // and handled, so the steps below still run if the handler returns.
        pn.setStatus(new Status(statusId));
        try {
            deliveryService.genericStore(pn);
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("proxyPL_Message104")// Problem when storing packingnote
                        + " " + pn.getNoteNumber());
            }
            ExceptionHandlerServer.handle(e);
        }
        // Writes one fixed-width progress line: note number and customer number padded to 19,
        // department and distribution point number padded to 6.
        if (proxyPL != null) {
            proxyPL.setMessage(ABSStringUtils.LeftPad(String.valueOf(pn
                    .getNoteNumber()), 19)
                    + " "
                    + pn.getDeliveryDate()
                    + " "
                    + ABSStringUtils.LeftPad(String.valueOf(pn.getCustomer()
                    .getNumber()), 19)
                    + "       "
                    + ABSStringUtils.LeftPad(String.valueOf(pn.getDepartment()
                    .getNumber()), 6)
                    + "        "
                    + ABSStringUtils.LeftPad(String.valueOf(pn
                    .getDistributionPoint().getDistributionPointNumber()), 6));
        }
        // OR packs are restored first, while the note's delivery scans still exist for
        // restoreORPacks to read.
        boolean hasORS = AppServer.getInstance().hasModule(ABSModules.ORS);
        if (hasORS) {
            restoreORPacks(pn.getID());
        }
        if (restoreDV) {
            restoreDeliveryVariations(proxyPL, pn);
        }
        // Cause-note variations are deleted whether or not restoreDV is set.
        deleteDVsLinkedToCauseNote(proxyPL, pn);
        if (hasBagTags()) {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("PACKINGNOTE", SelectionCriteria.EQUAL, pn.getID(), 9);
            // Only bag tags of this note whose stay matches the ID from getStayID(6, 10) are
            // removed.
            sc.addCondition("STAY", SelectionCriteria.EQUAL, pdStay.getStayID(6, 10), 9);
            List<BagTag> bagTagsToDelete = deliveryService.genericGetAll(sc, BagTag.class);
            Iterator<BagTag> it = bagTagsToDelete.iterator();
            while (it.hasNext()) {
                pdBagTag.remove(it.next().getID());
            }
        }
        // Rental quantity adjustments are found by note number in their remark, not by variation,
        // so this also covers adjustments that restore did not reach.
        if (restoreDV) {  // restore RQA
            // The product list ID is read before the per-note delete on the next line, because it
            // is taken from the rows that delete removes.
            long productListPerDistributionPointID = getProductListPerDistributionPointIDByNoteNumber(pn.getNoteNumber());
            pdRentalQuantityAdjustment.deleteRelatedRQAperPN(pn.getNoteNumber());
            if (productListPerDistributionPointID > 0) {
                productService.updateAutosoilForPLPC(productListPerDistributionPointID);
            }
        }
        pdStraightEvenReturn.updateRecordsForCancelPackingNote(pn.getID());
        // Duplicates are removed and scans restored before deleteAllDeliveryScans runs, since that
        // step deletes the note's delivery scans at its end.
        pdDeliveryScan.deleteDeliveryscanDuplicates(pn.getID(), -1L);
        pdDeliveryScan.restoreAllForCancelPackingNote(pn.getID(), -1L);
        deleteAllDeliveryScans(pn.getID());
        // These updates are keyed by note number and processing business unit, not by note ID.
        updateRecords(pn.getNoteNumber(), pn.getProcessBU().getID());
        if (hasExchangeCarts) {
            pdExchangeCartCycle.updateExchangeCartCycleForCancelledPackingNote(pn.getID());
        }
    }

    /**
     * Reads the product list ID from an adjustment whose remark contains the note number. For note
     * number 4711 the pattern is %4711%, and -1 is returned when nothing can be read.
     */
    private long getProductListPerDistributionPointIDByNoteNumber(long packNoteNumber) throws ServerArchipelException {
        String sqlStatement = "select PRODUCTLISTPERDISTRIBPOINT_ID from RENTALQTYADJUSTMENT where 1 = 1";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("REMARK", SelectionCriteria.LIKE, "%" + packNoteNumber + "%", 9);
        return ABSNumberUtils.toLong(pdRentalQuantityAdjustment.selectOneColumnGeneric(sqlStatement, sc), -1L);
    }

    /**
     * Resets unique items, OR packs and scans, and removes packing note containers, for the given
     * note number within one business unit. The six calls run in the order shown.
     */
    private void updateRecords(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
        // Update UniqueItems and related records
        pdUniqueItem.updateUniqueItemsForCancelPackingNote(pnNoteNumber, businessUnitID);
        pdUniqueItem.updateUniqueORPacksForCancelPackingNote(pnNoteNumber, businessUnitID);
        pdPackingNoteContainer.deletePNContainerForCancelPackingNote(pnNoteNumber, businessUnitID);
        pdUniqueORPack.updateUniqueORPackForCancelPackingNote(pnNoteNumber, businessUnitID);
        pdScan.updateScansORPacksForCancelPackingNote(pnNoteNumber, businessUnitID);
        pdScan.updateScansForCancelPackingNote(pnNoteNumber, businessUnitID);
    }

    /**
     * Clears the note's delivery scans and the records that depend on them. With the unique item
     * service module, the unique items linked to those scans are deleted outright.
     */
    private void deleteAllDeliveryScans(long packingNoteID) throws ServerArchipelException {
        boolean hasUniqueItemServiceModule = AppServer.getInstance().hasModule(ABSModules.UNIQUEITEMSERVICE);
        if (hasUniqueItemServiceModule) {
            ArrayList<Long> uniqueItemIds = pdDeliveryScan.getUniqueItemIdForDeliveryScanPackingNote(packingNoteID);
            if (uniqueItemIds != null && !uniqueItemIds.isEmpty()) {
                // The note's delivery scans are removed before the unique items they point to.
                // With no linked IDs, neither removal runs.
                pdDeliveryScan.removeAllForPackingNote(packingNoteID);
                for (int i = 0; i < uniqueItemIds.size(); i++) {
                    pdUniqueItem.remove(uniqueItemIds.get(i));
                }
            }
        }
        // These updates and the final delete run whether or not the module is present.
        pdUniqueItem.updateUIforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdUniqueItem.updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdUniqueORPack.updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdScan.updateScansforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdPackingNoteContainer.deletePNContainerDSForCancelPackingNote(packingNoteID);
        // The note's delivery scans are deleted last, after the updates above have used them.
        pdDeliveryScan.deleteDeliveryScansForCancelPackingNote(packingNoteID);

    }

}
