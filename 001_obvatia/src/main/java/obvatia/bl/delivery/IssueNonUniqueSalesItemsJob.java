/*
 * Issues non-unique stock for one packing note line and reports progress through a callback. For
 * each reservation-per-grade in the list, it reduces stock at that entry's first location by the
 * ordered quantity, capped at the stock on hand. It records each reduction as a negative stock
 * transaction and links that transaction to the packing note. After the loop, the stock value is
 * lowered FIFO by the total reduced and the line's delivered amount grows by that total. The
 * packing note's status is then moved to code "20", and the whole unit is committed, or rolled
 * back if the run was cancelled. initialize must run before issueItems.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring context a fresh instance, so the per-run state
 * set by initialize is not shared between jobs.
 */
@Service
@Scope("prototype")
public class IssueNonUniqueSalesItemsJob implements MethodObject {

    private ABSResourceBundle res;
    private IPDStockQuantity pdStockQuantity;
    private IPDStockTransaction pdStockTransaction;
    private IPDReasonCode pdReasonCode;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDPackingNote pdPackingNote;
    /**
     * Taken once at construction from the current app server session and used only when the
     * progress run is ended.
     */
    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    private CallbackObject co;
    private StockReservationPerGrade srpg;
    private ArrayList stockReservationPerGrades;
    private PackingNoteLine pnl;

    public IssueNonUniqueSalesItemsJob() {
    }

    /**
     * The srpg stored here supplies the ID for every stock decrease, transaction and FIFO
     * reduction, while the list supplies the per-entry quantities and locations.
     */
    public void initialize(CallbackObject co, StockReservationPerGrade srpg,
            ArrayList stockReservationPerGrades, PackingNoteLine pnl) {
        res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
        this.co = co;
        this.srpg = srpg;
        this.stockReservationPerGrades = stockReservationPerGrades;
        this.pnl = pnl;
    }

    public void issueItems() throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL =
                new ProxyCallbackProgressListener(co);
        try {
            proxyPL.startProcess();
            proxyPL.setMessage(res.getString("msgProcessStarted"));
            // The bar gets one unit per list entry, but it advances only for entries with a
            // positive ordered quantity and a non-null srpg, so it may stop short of full.
            proxyPL.setNoOfUnitsBar(stockReservationPerGrades.size());

            // Looked up once from the line's ID and reused for every transaction created in the
            // loop.
            ReasonCode reasonCodeForDN =
                    pdReasonCode.getReasonCodeForIssueFromDeliveryNote(pnl.
                    getID());

            int qtyToPickTotal = 0;

            Iterator itSrpg = stockReservationPerGrades.iterator();
            while (itSrpg.hasNext()) {
                // Cancellation is checked before each entry and breaks the loop, but the code
                // after the loop still runs and then ends in a rollback.
                if (!proxyPL.isProcessCancelled()) {
                    StockReservationPerGrade srg =
                            (StockReservationPerGrade) itSrpg.next();
                    StockRoomLocation srl = srg.getFirstLocation();

                    // The ordered quantity is cast to int before use.
                    int qtyToPick = (int) srg.getQtyNonUniqueOrdered();

                    long qtyOnStock = srg.getQtyNonUnique();

                    int qtyToReduce = 0;
                    // if qtyToPick=0 do nothing
                    if (qtyToPick > 0 && srpg != null) {
                        // Example: with 10 on stock and 4 ordered, 4 is taken. With 3 on stock and
                        // 5 ordered, all 3 are taken and 2 stay unpicked. Equal amounts take the
                        // else branch and remove all stock.
                        if (qtyOnStock > qtyToPick) {
                            pdStockQuantity.decreaseQtyUniqueOrNotUnique(
                                    srpg.getID(), srl.getID(), qtyToPick, false);
                            qtyToReduce = qtyToPick;
                            qtyToPick = 0;
                        } else {
                            qtyToPick -= qtyOnStock;
                            pdStockQuantity.decreaseQtyUniqueOrNotUnique(
                                    srpg.getID(), srl.getID(), qtyOnStock,
                                    false);
                            qtyToReduce = (int) qtyOnStock;
                        }
                        // The total adds what was actually taken from stock, so the FIFO value
                        // decrease and the delivered amount below count what was reduced.
                        qtyToPickTotal += qtyToReduce;

                        long time = System.currentTimeMillis();
                        // Date and timestamp come from one clock reading, and the quantity is the
                        // negative of the amount taken.
                        StockTransaction stockTransaction =
                                new StockTransaction(srpg.getID(),
                                new java.sql.Date(time), reasonCodeForDN.
                                getID(),
                                50L,
                                false, new java.sql.Timestamp(time),
                                srl.getID(), -1, -
                                qtyToReduce);

                        long stockTransID = pdStockTransaction.create(
                                stockTransaction);
                        // The ID returned by create is used to attach the packing note number to
                        // the new transaction.
                        pdStockTransaction.updateStockTransaction(stockTransID, -
                                999, srpg.getID(), pnl.getPackingNote().
                                getNoteNumber(),
                                12);//stockitemid,srpg.getid
                        stockRoomService.createPackingNoteStockTrans(
                                stockTransID, pnl, -qtyToReduce);

                        proxyPL.setMessage(res.
                                getString("msgIssueItemsForLocation") + " " +
                                srl.getRowCode() + " | " + srl.getLocationCode());
                        proxyPL.incrementBar();
                    }
                } else {
                    break;
                }
            }
            // The FIFO value decrease runs once, after the loop, for the summed quantity rather
            // than per entry.
            stockRoomService.decreaseStockValueFifo(srpg, qtyToPickTotal,
                                                    6,
                                                    null, null, pnl.getPackingNote().getNoteNumber());

            pnl.setDeliveredAmount(pnl.getDeliveredAmount() + qtyToPickTotal);
            pnl.updateSystemUserAndTimestampFromPOUpdateInfo(
                    PersistenceDelegate.getPOUpdateInfo("PACKINGNOTELINE",
                    pnl.getID()));
            pdPackingNoteLine.store(pnl);

            Status statusInProgress = null;
            // A failed status lookup is only logged, so the job goes on.
            try {
                statusInProgress = deliveryService.getStatusWithinTrans("PN",
                        "20");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
            // The status is written only when the note is not already at code "20".
            if (!pnl.getPackingNote().getStatus().getCode().equals("20")) {
                pnl.getPackingNote().setStatus(statusInProgress);
                pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().
                        getID(), statusInProgress.getID());
            }
            // Every write above becomes permanent, or is discarded, here as one unit.
            if (proxyPL.isProcessCancelled()) {
                Transaction.rollback();
                proxyPL.setMessage(res.getString("msgProcessCancelled"));
            } else
                Transaction.commit();

        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // The finally block ends the progress run and posts the finished message, whether the
            // job succeeded or threw.
            proxyPL.endProcess(session);
            proxyPL.setMessage(res.getString("msgProcessFinished"));
        }
    }
}
