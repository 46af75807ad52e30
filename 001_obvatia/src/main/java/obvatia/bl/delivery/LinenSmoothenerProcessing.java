/*
 * Reduces the quantities still to be delivered on selected packing notes when less stock is
 * entered as available than is due. The shortfall is spread over the packing note lines in
 * proportion to each line's amount and its packing note's reduce factor.
 * reduceQuantitiesForLinenSmoothener drives the run: it checks customer setup, rewrites every
 * line, and then either updates bulk pre packing notes or cancels and regenerates auto load
 * packing notes, depending on the installed modules. Delivery variations are detached, merged or
 * created around that regeneration, and route control is updated last. Progress and log text go to
 * one listener, started in logProcessHeader and ended in the finally block.
 */
package obvatia.bl.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance on each bean lookup, so the field initialisers
 * below run again for every new instance.
 */
@Service
@Scope("prototype")
public class LinenSmoothenerProcessing implements MethodObject {

    /**
     * Read once when the instance is built, from the session current at that moment; its locale is
     * later used to look up status IDs.
     */
    private Session session = AppServer.getCurrentSession();
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDRouteControl pdRouteControl;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

    /**
     * Module flags are also read only at construction; they decide whether bundle rounding is
     * deferred and whether notes are cancelled and regenerated.
     */
    private boolean hasLOADOPTIMIZER = AppServer.getInstance().hasModule(ABSModules.LOADOPTIMIZER);
    private boolean hasINWATECCLEANPACKING = AppServer.getInstance().hasModule(ABSModules.INWATECCLEANPACKING);

    /**
     * Returns the packing note IDs that remain valid after processing. It returns an empty list
     * when the customer setup check fails, and also whenever the load optimizer module is absent,
     * because that list is built only by regenerateForLoadOptimizer.
     */
    public List<Long> reduceQuantitiesForLinenSmoothener(CallbackObject pl, List<Long> packingNotesIDs, List<DTOLinenSmoothenerQuantities> enteredQuantities, String dialogCode) throws ServerArchipelException {
        ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "ReduceQuantitiesForLinenSmoothener", session, true);
        try {
            // Must run first: it starts the progress process and sizes the unit bar to one step
            // per entered quantity, which incrementBar below advances.
            if (!logProcessHeader(packingNotesIDs, enteredQuantities, proxyPL)) {
                //customer setup conflicts with the default reduce factor, processing cannot continue
                return new ArrayList<Long>();
            }

            // Indexed by each packing note's reduce factor, so valid factor values are 0 to 4.
            float factor[] = getReduceFactorList();
            //value is the bundle quantity of the packing note line
            Map<DTODistributionPointProduct, Integer> bundleQtyList = new HashMap<>();
            for (DTOLinenSmoothenerQuantities dto : enteredQuantities) {
                // An available quantity of -999 is replaced by the quantity to deliver, so that
                // product counts as fully available and none of its lines is reduced.
                if (dto.getQtyAvailable() == -999) {
                    dto.setQtyAvailable(dto.getQtyToDeliver());
                }
                boolean enoughQtyAvailable = dto.getQtyAvailable() >= dto.getQtyToDeliver();
                if (!enoughQtyAvailable) {
                    logQuantities(proxyPL, dto);
                }
                // The lines are attached to the DTO before the weighted sum is built, because both
                // the sum and the reduction loop read them from there.
                dto.setPackingNoteLines(pdPackingNoteLine.getLinesForLinenReduction(dto.getProductID(), dto.getSizeID(), packingNotesIDs));
                // The weighted sum counts each line's amount times its factor. It is left at 0
                // when enough is available, which makes the percentage 0 and leaves every line at
                // its current amount.
                double sum = enoughQtyAvailable ? 0 : dto.getPackingNoteLines().stream().mapToDouble(pnl -> pnl.getToBeDeliveredAmount() * factor[pnl.getPackingNote().getReduceFactor()]).sum();
                // Example: 120 to deliver and 100 available give a shortfall of 20. Two lines of
                // 60 with factors 1 and 0.5 give a sum of 90, so 2000 / 90 = 22.22 percent. If
                // every factor is 0, the sum is also 0 and nothing is reduced.
                double reducePercentage = ABSNumberUtils.round(sum == 0 ? 0 : ((dto.getQtyToDeliver() - dto.getQtyAvailable()) * 100) / sum, 2);
                if (!enoughQtyAvailable) {
                    logHeader2(proxyPL, reducePercentage);
                }
                int qtyToBeDeliveredNew = 0;
                // The sub-unit bar restarts for each product and counts that product's lines.
                proxyPL.setNoOfSubunitsBar(dto.getPackingNoteLines().size());
                DTODistributionPointProduct dtoDipProd;
                for (PackingNoteLine pnl : dto.getPackingNoteLines()) {
                    dtoDipProd = calculateReduceQtyPerLine(factor, reducePercentage, pnl);
                    if (dtoDipProd != null) {
                        // HashMap put replaces the bundle size of an earlier line that produced an
                        // equal key.
                        bundleQtyList.put(dtoDipProd, pnl.getBundleQty());
                    }
                    if (!enoughQtyAvailable) {
                        logHeader3(proxyPL, factor, pnl);
                        proxyPL.setMessage("\n");
                    }
                    // The lines are still written back when nothing is reduced. The cap in
                    // calculateReduceQtyPerLine keeps the reduction no larger than the line's
                    // current amount.
                    pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() - pnl.getReduceQuantity());
                    qtyToBeDeliveredNew += pnl.getToBeDeliveredAmount();
                    pdPackingNoteLine.updatePNLForLinenSmoothener(pnl);
                    proxyPL.incrementSubUnitsBar();
                }
                // Rounding up per line and to bundle multiples can overshoot, so up to 10 percent
                // above the available quantity is tolerated. For example, with 100 available a new
                // total of 110 passes and 111 throws, which aborts the whole run through the catch
                // below.
                if (dto.getQtyAvailable() * 1.1 < qtyToBeDeliveredNew) {
                    String message = res.getString("msgProcessingFailedBecauseOfRounding3") + " " + dto.getProductCode() + "\n"
                            + res.getString("New_ToBeDel") + " = " + qtyToBeDeliveredNew + ", " + res.getString("qtyAvailable")
                            + " = " + dto.getQtyAvailable();
                    throw new ServerArchipelException(message);
                }

                proxyPL.incrementBar();
            }

            ArrayList<Long> bulkPnIdList = new ArrayList<>();
            // Bulk pre packing notes are handled only when the clean packing module is absent.
            if (!hasINWATECCLEANPACKING) {
                //update bulk packing notes
                pdPackingNote.updatePrePackingNotes(packingNotesIDs);
                List<DTONumber> bulkNotesIDs = pdPackingNote.getBulkPackingNotes(packingNotesIDs);
                bulkPnIdList = processBulkNotes(proxyPL, bulkNotesIDs);
            }

            // This runs after every line has been rewritten, so regenerated notes are built from
            // the reduced amounts and from the bundle keys collected above.
            List<Long> processedPNIdList = regenerateForLoadOptimizer(pl, packingNotesIDs, bundleQtyList);

            // Route control receives the selected notes plus any bulk notes whose status changed.
            processRouteControl(packingNotesIDs, bulkPnIdList);

            return processedPNIdList;
        } catch (ServerArchipelException e) {
            // A generic failure text is logged before the specific cause; the exception is then
            // rethrown so the caller still sees it.
            proxyPL.setErrorMessage(res.getString("msgProcessingFailed"));
            proxyPL.setErrorMessage(e.getMessage());
            throw e;
        } finally {
            // The progress process is ended on every path, including the early return for a wrong
            // customer setup.
            proxyPL.endProcess(session);
        }
    }

    /**
     * Sets the line's reduce quantity, and returns a key only when bundle rounding has to be left
     * to the delivery variation step. Example: 60 × 22.22 × 0.5 / 100 = 6.666, which is rounded up
     * to 7.
     */
    private DTODistributionPointProduct calculateReduceQtyPerLine(float factor[], double reducePercentage, PackingNoteLine pnl) {
        DTODistributionPointProduct dtoProdDistributionPointProduct = null;
        pnl.setReduceQuantity((int) ABSNumberUtils.roundUp(pnl.getToBeDeliveredAmount() * reducePercentage * factor[pnl.getPackingNote().getReduceFactor()] / 100));
        // Bundle handling applies only when a bundle holds more than one piece and the department
        // uses standard pack amounts.
        if (pnl.getBundleQty() > 1 && pnl.getPackingNote().getDepartment().isStandardPackAmount()) {
            // For auto load packing customers the reduction stays unrounded here; the remainder is
            // booked later in createDeliveryVariationsForBundleRounding.
            if (hasLOADOPTIMIZER && pnl.getPackingNote().getCustomer().isAutoLoadPacking()) {
                dtoProdDistributionPointProduct = new DTODistributionPointProduct();
                dtoProdDistributionPointProduct.setDistributionPointID(pnl.getPackingNote().getDistributionPoint().getID());
                dtoProdDistributionPointProduct.setProductID(pnl.getProduct().getID());
                dtoProdDistributionPointProduct.setSizeID(pnl.getSizeDefinition().getID());
                dtoProdDistributionPointProduct.setFinshingMethodID(pnl.getFinishingMethod().getID());
                dtoProdDistributionPointProduct.setDeliveryDate(pnl.getPackingNote().getDeliveryDate());
            } else {
                // Otherwise the reduction is replaced by ABSNumberUtils.getMultipleOfBiggerThan of
                // the bundle size and the current reduction.
                pnl.setReduceQuantity((int) ABSNumberUtils.getMultipleOfBiggerThan(pnl.getBundleQty(), pnl.getReduceQuantity()));
            }
        }
        // Bundle rounding can push the reduction above the line's amount, so it is capped at that
        // amount.
        if (pnl.getReduceQuantity() > pnl.getToBeDeliveredAmount()) {
            pnl.setReduceQuantity(pnl.getToBeDeliveredAmount());
        }
        return dtoProdDistributionPointProduct;
    }

    private void processRouteControl(List<Long> packingNotesIDs, ArrayList<Long> bulkPnIdList) throws ServerArchipelException {
        List<Long> pnIDs = new ArrayList<>();
        // The IDs are copied into a new list so that appending the bulk IDs leaves the caller's
        // list unchanged.
        pnIDs.addAll((ArrayList<Long>) packingNotesIDs);
        pnIDs.addAll(bulkPnIdList);
        pdRouteControl.updatePackingStatusAfterPNReduce((ArrayList<Long>) pnIDs);
    }

    /**
     * Returns the IDs of the bulk notes it changed. For an empty input it returns an empty list
     * without looking up a status.
     */
    private ArrayList<Long> processBulkNotes(ProxyCallbackProgressListenerWithLogger proxyPL, List<DTONumber> bulkNotesIDs) throws ServerArchipelException {
        ArrayList<Long> bulkPnIdList = new ArrayList<>();
        if (!bulkNotesIDs.isEmpty()) {
            // The target status ID is looked up once, before the loop, and applied to every bulk
            // note.
            long statusID = AppServer.getInstance().getStatusID("PN", "10", session.getLocale());
            for (DTONumber bulkPN : bulkNotesIDs) {
                pdPackingNoteLine.updateBulkPNLForLinenSmoothener(bulkPN.getID());
                pdPackingNote.updatePackingNoteStatus(bulkPN.getID(), statusID);
                bulkPnIdList.add(bulkPN.getID());
                proxyPL.setMessage(res.getString("msgUpdatedBulkPrePN") + " " + bulkPN.getNumber());
            }
        }
        return bulkPnIdList;
    }

    private float[] getReduceFactorList() throws ServerArchipelException {
        float ssReduceFactorA, ssReduceFactorB, ssReduceFactorC;

        ssReduceFactorA = AppServer.getFloatSettingValue("REDUCEFACTORA");
        ssReduceFactorB = AppServer.getFloatSettingValue("REDUCEFACTORB");
        ssReduceFactorC = AppServer.getFloatSettingValue("REDUCEFACTORC");
        // Position 0 gives factor 0, which excludes a note's lines from reduction. Positions 1 to
        // 3 come from settings, and position 4 reduces at full weight.
        float[] factor = new float[]{0, ssReduceFactorA, ssReduceFactorB, ssReduceFactorC, 1};
        return factor;
    }

    /**
     * The column widths match the header written by logHeader2, so each line's values sit under
     * their titles.
     */
    private void logHeader3(ProxyCallbackProgressListenerWithLogger proxyPL, float factor[], PackingNoteLine pnl) {
        proxyPL.setMessage(ABSStringUtils.rightPad(String.valueOf(pnl.getPackingNote().getNoteNumber()), 15, ' ')
                + ABSStringUtils.rightPad(String.valueOf(pnl.getPackingNote().getCustomer().getNumber()), 15, ' ')
                + ABSStringUtils.rightPad(String.valueOf(pnl.getPackingNote().getDepartment().getNumber()), 10, ' ')
                + ABSStringUtils.rightPad(String.valueOf(pnl.getPackingNote().getDistributionPoint().getDistributionPointNumber()), 10, ' ')
                + ABSStringUtils.rightPad(String.valueOf(pnl.getPackingNote().getDeliveryDate()), 20, ' ')
                + ABSStringUtils.rightPad(String.valueOf(pnl.getToBeDeliveredAmount()), 20, ' ')
                + ABSStringUtils.rightPad(String.valueOf(pnl.getToBeDeliveredAmount() - pnl.getReduceQuantity()), 20, ' ')
                + ABSStringUtils.rightPad(String.valueOf(pnl.getReduceQuantity()), 20, ' ')
                + ABSStringUtils.rightPad(String.valueOf(factor[pnl.getPackingNote().getReduceFactor()]), 20, ' '));

    }

    /**
     * Writes the product's reduce percentage, then the column titles for the per-line rows that
     * follow.
     */
    private void logHeader2(ProxyCallbackProgressListenerWithLogger proxyPL, double reducePercentage) {
        proxyPL.setMessage("\t" + ABSStringUtils.rightPad(res.getString("ReducePercentage"), 30, ' ') + " = " + ABSStringUtils.LeftPad(String.valueOf(reducePercentage), 5));
        proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("Note"), 15, ' ')
                + ABSStringUtils.rightPad(res.getString("Customer"), 15, ' ')
                + ABSStringUtils.rightPad(res.getString("Deptnr"), 10, ' ')
                + ABSStringUtils.rightPad(res.getString("CPnr"), 10, ' ')
                + ABSStringUtils.rightPad(res.getString("Delivery_date"), 20, ' ')
                + ABSStringUtils.rightPad(res.getString("Old_ToBeDel"), 20, ' ')
                + ABSStringUtils.rightPad(res.getString("New_ToBeDel"), 20, ' ')
                + ABSStringUtils.rightPad(res.getString("ReduceQty"), 20, ' ')
                + ABSStringUtils.rightPad(res.getString("ReduceFactor"), 20, ' '));
    }

    /**
     * Written only for products whose available quantity is below the quantity to deliver.
     */
    private void logQuantities(ProxyCallbackProgressListenerWithLogger proxyPL, DTOLinenSmoothenerQuantities dto) {
        proxyPL.setMessage(res.getString(" proxyPL_Message110") + " " + dto.getProductCode()
                + ", " + res.getString(" proxyPL_Message113") + " " + dto.getSizeCode());
        proxyPL.setMessage("\t" + ABSStringUtils.rightPad(res.getString("qtyToBeDelivered"), 30, ' ') + " = " + ABSStringUtils.LeftPad(String.valueOf(dto.getQtyToDeliver()), 5));
        proxyPL.setMessage("\t" + ABSStringUtils.rightPad(res.getString("qtyAvailable"), 30, ' ') + " = " + ABSStringUtils.LeftPad(String.valueOf(dto.getQtyAvailable()), 5));
        proxyPL.setMessage("\t" + ABSStringUtils.rightPad(res.getString("qtyNotReducible"), 30, ' ') + " = " + ABSStringUtils.LeftPad(String.valueOf(dto.getQtyNotReducible()), 5));
    }

    private boolean logProcessHeader(List<Long> packingNotesIDs, List<DTOLinenSmoothenerQuantities> enteredQuantities,
            ProxyCallbackProgressListenerWithLogger proxyPL)
            throws ServerArchipelException {
        proxyPL.startProcess();
        proxyPL.setNoOfUnitsBar(enteredQuantities.size());

        // A default factor of 4 or below is reported as using factors; any higher value is
        // reported as without factors.
        int ssDefaultReduceFactor = AppServer.getIntSettingValue("DEFAULTREDUCEFACTOR");
        proxyPL.setMessage("\n");
        proxyPL.setMessage(res.getString("msgReducingQuantities") + " "
                + res.getString(ssDefaultReduceFactor <= 4 ? "msgUsingFactors" : "msgWithoutFactors"));

        proxyPL.setMessage(res.getString("msgForSelectedPNs") + ": "
                + pdPackingNote.getNoteNumbers(packingNotesIDs));

        //check customer setup against ssDefaultReduceFactor
        String customerWithWrongSetup = pdPackingNote.getCustomerWithWrongReduceFactor(packingNotesIDs, ssDefaultReduceFactor);
        if (customerWithWrongSetup != null) {
            proxyPL.setErrorMessage(res.getString("msgCustomerSetupAndSSDefaultReduceFactor1"));
            proxyPL.setErrorMessage(res.getString("msgCustomerSetupAndSSDefaultReduceFactor2"));
            proxyPL.setErrorMessage(res.getString("msgCustomerSetupAndSSDefaultReduceFactor3") + " " + customerWithWrongSetup);
        }
        return customerWithWrongSetup == null;
    }

    /**
     * Without the load optimizer module this does nothing and returns an empty list. Otherwise it
     * returns the selected IDs that are not cancelled, plus the IDs of the newly generated notes.
     */
    public List<Long> regenerateForLoadOptimizer(CallbackObject pl, List<Long> packingNotesIds, Map<DTODistributionPointProduct, Integer> bundleQtyList) throws ServerArchipelException {
        List<Long> processedPNIdList = new ArrayList<>();
        if (hasLOADOPTIMIZER) {
            //packing notes of customers with auto load packing are cancelled and regenerated
            ArrayList<Long> packingNoteForCancelList = pdPackingNote.getListForCustomerAutoLoadPacking(packingNotesIds);
            // Notes of auto load packing customers are removed from the result, because they are
            // replaced by the regenerated notes added below.
            processedPNIdList = packingNotesIds.stream().filter(id -> !packingNoteForCancelList.contains(id)).collect(Collectors.toList());

            if (packingNoteForCancelList.isEmpty()) {
                return processedPNIdList;
            }

            //cancel packing notes and restore their delivery variations
            cancelPrePackingNotes(packingNoteForCancelList);

            //build delivery variations for cancelled packing note list
            createDeliveryVariationsForCancelledPackingNoteList(packingNoteForCancelList);

            //create delivery variations if existing rounding on bundle qty -before regenerating packing notes
            createDeliveryVariationsForBundleRounding(bundleQtyList);

            // The generator is given the clean packing flag, so regenerated notes are pre packing
            // notes exactly when that module is present.
            PackingNoteGenerator packingNoteGenerator = Main.getBean(PackingNoteGenerator.class);
            packingNoteGenerator.setGeneratePrePackingNotes(hasINWATECCLEANPACKING);

            //get all details of package necessary to regenerate packing notes
            List<PackingNote> pnToGenerate = pdPackingNote.getPackingNoteInfoForRegenerate(packingNoteForCancelList);

            //regenerate packing note for each packing note in list
            for (PackingNote pn : pnToGenerate) {
                // Each cancelled note is regenerated on its own, with only its distribution point
                // and its dates.
                ArrayList<DistributionPoint> distributionPointList = new ArrayList<>(1);
                distributionPointList.add(pn.getDistributionPoint());
                ArrayList<PackingNote> generatedPNList = packingNoteGenerator.generatePackingNotes(pl, distributionPointList, pn.getDeliveryDate(), pn.getProductionDate(),
                        pn.getDeadline(), null, 2, null, -1, 0, "", "", "", "ZZZZZZZZZZ", false);
                processedPNIdList.addAll(generatedPNList.stream().map(p -> p.getID()).collect(Collectors.toList()));
            }
        }
        return processedPNIdList;
    }

    private void cancelPrePackingNotes(List<Long> packingNoteIdList) throws ServerArchipelException {
        // Notes are cancelled first; their linked variations are then released so the regeneration
        // can pick them up again.
        long statusCancelled = AppServer.getInstance().getStatusID("PN", "40", session.getLocale());
        pdPackingNote.updatePackingNoteStatusForList(packingNoteIdList, statusCancelled);
        restoreDeliveryVariationsForCancelledPackingNoteList(packingNoteIdList);
    }

    /**
     * Detaches every delivery variation linked to the given notes and marks it unprocessed. When
     * storing the detached row hits the unique index, its amount is merged into the matching
     * existing row.
     */
    public void restoreDeliveryVariationsForCancelledPackingNoteList(List<Long> packingNoteIdList) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packingNoteList", SelectionCriteria.EQUAL, packingNoteIdList, 9);
        ArrayList<DeliveryVariations> deliveryVariations = null;
        deliveryVariations = pdDeliveryVariations.getAllWithPackingNote(sc);
        for (DeliveryVariations dv : deliveryVariations) {
            dv.setPackingNote(null);
            dv.setProcessed(false);
            try {
                // Related rental quantity adjustments are deleted before the store, so they are
                // already gone when the unique clash path runs.
                pdRentalQuantityAdjustment.deleteRelatedRentalQuantityAdjustments(dv.getID());
                pdDeliveryVariations.store(dv);
            } catch (UniqueConstrainedException ex) {
                // The lookup repeats every key field of the clashing variation; if no row matches,
                // the original exception is rethrown.
                DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(
                        dv.getDistributionPoint().getID(),
                        dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(),
                        -1L,
                        false,
                        dv.getDeliveryDate(),
                        dv.getOrigin(),
                        dv.getCauseNote() != null ? dv.getCauseNote().getID() : -1L,
                        dv.isUpdateRentQty(),
                        dv.getSoilCountSubType(),
                        dv.getReference(),
                        dv.getWebOrderLine() == null ? -1L : dv.getWebOrderLine().getID(),
                        dv.getID(),
                        dv.getReasonCode() != null ? dv.getReasonCode().getID() : -1L,
                        dv.getAdjustmentReason() != null ? dv.getAdjustmentReason().getID() : -1L);
                if (delVarTemp != null) {
                    // Only the existing row's amount is updated; the clashing variation itself is
                    // not stored.
                    delVarTemp.setAmount(delVarTemp.getAmount() + dv.getAmount());
                    pdDeliveryVariations.storeInfo(delVarTemp);
                } else {
                    throw ex;
                }
            }
        }
    }

    /**
     * Creates the variations built from the cancelled notes. On a unique clash it adds the amount
     * to the row found with the default key values, and rethrows if no such row exists.
     */
    public void createDeliveryVariationsForCancelledPackingNoteList(List<Long> packingNoteIdList) throws ServerArchipelException {
        ArrayList<DeliveryVariations> deliveryVariations = pdPackingNote.buildDelVarForCancelledPrePackingNoteList(packingNoteIdList);
        for (DeliveryVariations dv : deliveryVariations) {
            try {
                pdDeliveryVariations.create(dv);
            } catch (UniqueConstrainedException ex) {
                DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(
                        dv.getDistributionPoint().getID(),
                        dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(),
                        -1L,
                        false,
                        dv.getDeliveryDate(),
                        dv.getOrigin(),
                        -1L,
                        false,
                        0,
                        dv.getReference(),
                        -1L,
                        -1L,
                        -1L,
                        -1L);
                if (delVarTemp != null) {
                    delVarTemp.setAmount(delVarTemp.getAmount() + dv.getAmount());
                    pdDeliveryVariations.storeInfo(delVarTemp);
                } else {
                    throw ex;
                }
            }
        }
    }

    /**
     * For each deferred bundle key, books the part of the amount that does not fill a bundle as a
     * negative variation, which is then applied when the notes are regenerated.
     */
    private void createDeliveryVariationsForBundleRounding(Map<DTODistributionPointProduct, Integer> bundleQtyList) throws ServerArchipelException {
        int remainingQty;
        for (Map.Entry<DTODistributionPointProduct, Integer> entry : bundleQtyList.entrySet()) {
            DTODistributionPointProduct dto = entry.getKey();
            remainingQty = pdDeliveryVariations.getBundleQtyRemainderForDeliverVariation(dto, entry.getValue());
            // A remainder of 0 or less creates nothing. A remainder of 3 creates an amount of -3;
            // if a matching row holding 5 already exists, the clash path changes it to 2.
            if (remainingQty > 0) {
                DeliveryVariations dv = new DeliveryVariations();
                dv.setDistributionPoint(new DistributionPoint(dto.getDistributionPointID()));
                dv.setProduct(new Product(dto.getProductID()));
                dv.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
                dv.setFinishingMethod(new FinishingMethod(dto.getFinshingMethodID()));
                dv.setDeliveryDate(dto.getDeliveryDate());
                dv.setOrigin(11);
                dv.setAmount(-remainingQty);
                try {
                    pdDeliveryVariations.create(dv);
                } catch (UniqueConstrainedException ex) {
                    DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(
                            dv.getDistributionPoint().getID(),
                            dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(),
                            -1L,
                            false,
                            dv.getDeliveryDate(),
                            dv.getOrigin(),
                            -1L,
                            false,
                            0,
                            dv.getReference(),
                            -1L,
                            -1L,
                            -1L,
                            -1L);
                    if (delVarTemp != null) {
                        delVarTemp.setAmount(delVarTemp.getAmount() + dv.getAmount());
                        pdDeliveryVariations.storeInfo(delVarTemp);
                    } else {
                        throw ex;
                    }
                }
            }
        }
    }
}
