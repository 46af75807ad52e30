package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductService;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDEDI_O_Invoice;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {
    private ProductService productService;
    protected BillingService billingService;
    private IPDRouteControl pdRouteControl;
    private IPDRoute pdRoute;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDARTransaction pdARTransaction;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDStop pdStop;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDSoilCountLine pdSoilCountLine;
    private IPDBagTag pdBagTag;
    private IPDEmployee pdEmployee;
    private IPDContractPurchaseOrder pdContractPurchaseOrder;
    private IPDContract pdContract;
    private IPDContractProduct pdContractProduct;
    private IPDContractCustomer pdContractCustomer;

    private void createEdiRecordForInvoiceLine(IPDEDI_O_Invoice pdEDIOInvoice, InvoiceHeader invoice, InvoiceLine il) throws ServerArchipelException {
        EDI_O_Invoice ediOInvoice = new EDI_O_Invoice();

        //Transaction data
        ediOInvoice.setSupplierId(19723535);
        ediOInvoice.setTransactionSetID(870);
        ediOInvoice.setRecordTypeID(2);    /* line record */

        ediOInvoice.setShipmentID(invoice.getInvoiceNumber());
        ediOInvoice.setInvoiceNumber(invoice.getInvoiceNumber());

        ediOInvoice.setContractNumber("3CMROP-13-B-0019");
        ediOInvoice.setContractLineNumber(0);
        ediOInvoice.setUspsOrderNumber(il.getContractPO().getPurchaseOrderNumber());
        ediOInvoice.setSupplierOrderNumber(String.valueOf(invoice.getInvoiceNumber()));
        ediOInvoice.setUspsOrderLine(il.getContractPOLine().getLineNumber());
        ediOInvoice.setUnitOfMeasure("EA");
        ediOInvoice.setInvoiceQuantity(il.getBilledQty());

        ediOInvoice.setInvoiceAmount(il.getAmount());

        if (il instanceof InvoiceLineProduct) {
            ediOInvoice.setShipmentQuantity(((InvoiceLineProduct) il).getDeliveredQty());
        }

        ediOInvoice.setShipmentTax(0.00);
        ediOInvoice.setShipmentFreight(0);
        ediOInvoice.setItemSerialNumber("");
        ediOInvoice.setPropertyControlNo("");
        pdEDIOInvoice.create(ediOInvoice);
    }

    private void createEdiRecordForInvoiceHeader(IPDEDI_O_Invoice pdEDI_O_Invoice, InvoiceHeader invoice) throws ServerArchipelException {
        EDI_O_Invoice edi_O_Invoice = new EDI_O_Invoice();
        edi_O_Invoice.setSupplierId(19723535);
        edi_O_Invoice.setTransactionSetID(870);
        // Record type 1 is the header record; line records use type 2 with the same shipment ID,
        // the invoice number.
        edi_O_Invoice.setRecordTypeID(1);    /* header record */
        edi_O_Invoice.setShipmentID(invoice.getInvoiceNumber());
        edi_O_Invoice.setShipmentCity(invoice.getCustomer().getInvoiceAddress().getCity());
        // The zip code field is filled from the state of the invoice address.
        edi_O_Invoice.setShipmentZipCode(invoice.getCustomer().getInvoiceAddress().getState());
        edi_O_Invoice.setTrackingNumber("");
        edi_O_Invoice.setBillofLadingNumber("");
        edi_O_Invoice.setCarrierInvoiceNumber("");
        edi_O_Invoice.setCarrierId("");
        edi_O_Invoice.setShipDate(ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()));
        edi_O_Invoice.setFedstripNumber(invoice.getCustomer().getCustomerExtraInfo().getStoreNumber());
        edi_O_Invoice.setTransactionStatus("P");
        pdEDI_O_Invoice.create(edi_O_Invoice);
    }

    public void updateContractCustomerInstallDateAndContractDates(boolean settingSettlementActive, InvoiceHeader invoice, ARTransaction arTrans) throws ServerArchipelException {
        // Install dates are only set when the setting is active, the customer still has an active
        // contract customer without one, and the AR amount is positive, so credits and zero
        // invoices never trigger it.
        if (settingSettlementActive && pdContractCustomer.existsActiveContractCustomerWithoutInstallDate(invoice.getCustomer().getID()) && arTrans.getAmount() > 0) {
            int ssContractStartDateControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CONTRACTSTARTDATECONTROL");
            int ssContractEndDateControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CONTRACTENDDATECONTROL");
            Map<Long, Long> contractCustomerList = pdInvoiceHeader.getContractCustomersForCustomerID(invoice.getCustomer().getID());
            contractCustomerList.entrySet().forEach(contractCustomerInfo -> {
                try {
                    pdContractCustomer.updateInstallDate(contractCustomerInfo.getKey(), ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()));
                    // Contract dates are only changed by the first customer that gets an install
                    // date; later customers leave them untouched.
                    if (!pdContract.hasOtherCustomersWithInstallDate(contractCustomerInfo.getKey(), contractCustomerInfo.getValue())) {
                        updateContractDates(invoice, ssContractStartDateControl, ssContractEndDateControl, contractCustomerInfo);
                    }
                } catch (ServerArchipelException e) {
                    // A failure for one contract customer is printed and the remaining ones are
                    // still processed.
                    e.printStackTrace();
                }
            });
        }
    }

    private void updateContractDates(InvoiceHeader invoice, int ssContractStartDateControl, int ssContractEndDateControl, Map.Entry<Long, Long> contractCustomerInfo) throws ServerArchipelException {
        ContractDTO contract = pdContract.getContractMinimalInfo(contractCustomerInfo.getValue());
        if (contract != null) {
            // End dates of products are changed only when the end date control setting is 1; the
            // contract itself when either setting is 1; purchase orders only when the start date
            // control is 1.
            if (ssContractEndDateControl == 1) {
                pdContractProduct.updateContractProductsEndDates(contract, ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()), ssContractEndDateControl == 1);
            }
            if (ssContractStartDateControl == 1 || ssContractEndDateControl == 1) {
                pdContract.updateContractDates(contract, ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()), ssContractStartDateControl == 1, ssContractEndDateControl == 1);
            }
            if (ssContractStartDateControl == 1) {
                pdContractPurchaseOrder.updateContractPurchaseOrdersStartDateEndDate(contract, ABSDateUtils.fromDateToLong(invoice.getInvoiceDate()));
            }
        }
    }

    public List<ARTransactionDetail> createARDetails(long invoiceHeaderID, ArrayList<InvoiceLine> invoicelines, BusinessUnit arTransBU, boolean updateArTrans) {

        if (ABSSystemUtils.isEmpty(invoicelines)) {
            return new ArrayList<>();
        }
        List<ARTransactionDetail> arDetails = new ArrayList<>();

        // Only lines with a turnover group that are marked as extended contribute AR details.
        invoicelines.stream()
                .filter(line -> line.getTurnoverGroup() != null && line.isExtend())
                .forEach(line -> buildARTRansactionDetailForInvoiceLine(line, arTransBU, arDetails));

        if (updateArTrans) {
            stareARTransactionDetails(invoiceHeaderID, arDetails);
        }
        return arDetails;
    }

    protected void buildARTRansactionDetailForInvoiceLine(InvoiceLine line, BusinessUnit arTransBU, List<ARTransactionDetail> arDetails) {
        // When an adjustment reason is set, the adjustment amount is booked instead of the line
        // amount.
        double amount = line.getAdjustmentReason() != null ? line.getAdjustmentAmount() : line.getAmount();
        boolean exists = false;
        ARTransactionDetail detail;
        BusinessUnit bu;
        // Details are grouped by turnover group and business unit; a line whose pair already
        // exists adds its amount to that detail instead of creating a new one.
        if(arDetails!=null && !arDetails.isEmpty()) {
            for (Iterator iterator = arDetails.iterator(); iterator.hasNext();) {
                detail = (ARTransactionDetail) iterator.next();
                // The processing business unit of the line takes precedence; the AR transaction
                // business unit is the fallback.
                bu = line.getProcessingBusinessUnit() != null ? line.getProcessingBusinessUnit() : arTransBU;
                if (detail.getTurnoverGroup().getID() == line.getTurnoverGroup().getID() &&
                        detail.getBusinessUnit().getID() == bu.getID()) {
                    exists = true;
                    detail.setAmount(amount + detail.getAmount());
                    break;
                }
            }
        }
        if (!exists) {
            ARTransactionDetail d = new ARTransactionDetail();
            d.setTurnoverGroup(line.getTurnoverGroup());
            d.setAmount(amount);
            // New details are flagged 'I' so they are inserted on store.
            d.setDbFlag('I');
            d.setBusinessUnit(line.getProcessingBusinessUnit() != null ? line.getProcessingBusinessUnit() : arTransBU);
            if (arDetails != null) arDetails.add(d);
        }
    }

    protected void stareARTransactionDetails(long invoiceHeaderID, List<ARTransactionDetail> arDetails) {
        ARTransaction artrans = null;
        try {
            long artransID = pdARTransaction.getARTransactionIDByInvoiceHeaderId(invoiceHeaderID);
            artrans = new ARTransaction(artransID);
            artrans.setAllARTransactionDetails(arDetails);
            pdARTransaction.storeDetailsInProcessBCI(artrans);
        } catch (ServerArchipelException e) {
            // Store errors are logged and not rethrown, so the caller still receives the built
            // details.
            ExceptionHandlerServer.addToLog("Error in creating ar details for artrans: " + (artrans != null ? artrans.getID() : -1L));
        }
    }

    private ReasonCode getReasonCode(ArrayList reasonCodes, long reasonCodeID) {
        ReasonCode r;
        for (Iterator it = reasonCodes.iterator(); it.hasNext(); ) {
            r = (ReasonCode) it.next();
            if (r.getID() == reasonCodeID) {
                return r;
            }
        }
        return null;
    }

    public ArrayList<RentalQuantityAdjustment> getRentalQtyAdjustmentQty(long plpdpID, java.sql.Date adjDate) throws ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("productListPerDistributionPoint", 1, plpdpID, 9);
        sc.addCondition("adjustmentDate", 1, adjDate, 9);

        return pdRentalQuantityAdjustment.getCollection(sc);
    }

    public void updateRentalQtyAdjustment(RentalQuantityAdjustment rentQty) throws ServerArchipelException {

        RentalQuantityAdjustment existingRentQty;

        try {
            // Creation is tried first; a unique constraint error means an adjustment for the same
            // product list entry and date exists, and the quantities are merged into it instead.
            pdRentalQuantityAdjustment.create(rentQty, false);
        } catch (UniqueConstrainedException ex) {
            ArrayList<RentalQuantityAdjustment> al = getRentalQtyAdjustmentQty(rentQty.getProductListPerDistributionPoint().getID(), rentQty.getAdjustmentDate());

            if (al != null && !al.isEmpty()) {
                for (Iterator<RentalQuantityAdjustment> it = al.iterator(); it.hasNext(); ) {
                    existingRentQty = (RentalQuantityAdjustment) it.next();
                    long id = existingRentQty.getID();
                    int q = existingRentQty.getQuantity();
                    rentQty.setID(id);
                    // The existing quantity is added to the new one, for example 4 new plus 6
                    // stored gives 10; only the first matching record is updated.
                    rentQty.setQuantity(rentQty.getQuantity() + q);
                    rentQty.setTimestamp(new Timestamp(System.currentTimeMillis()));
                    rentQty.setSystemUserID(AppServer.getCurrentSysUserID());
                    try {
                        pdRentalQuantityAdjustment.store(rentQty);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                    break;
                }
            }
        }

        // Autosoil is recalculated even when the merge found nothing to update.
        productService.updateAutosoilForPLPC(rentQty.getProductListPerDistributionPoint().getID());
    }

    public void updateDeliveryVariations(DeliveryVariations delVar) throws ServerArchipelException {

        try {
            // As with rental adjustments, a duplicate key is resolved by adding the new amount to
            // the existing variation.
            pdDeliveryVariations.create(delVar, false);
        } catch (UniqueConstrainedException ex) {

            ArrayList al = pdDeliveryVariations.getDeliveryVariationsQtyForCompleteSettlement(delVar.getDistributionPoint().getID(),
                    delVar.getProduct().getID(),
                    delVar.getSizeDefinition().getID(),
                    delVar.getFinishingMethod().getID(),
                    delVar.getDeliveryDate(),
                    delVar.getOrigin(),
                    delVar.isUpdateRentQty());

            if (al != null && !al.isEmpty()) {
                //update the existing delivery variation by adding the given quantity
                long id = (Long) al.get(0);
                int q = (Integer) al.get(1);
                delVar.setID(id);
                // A merged variation is stored with origin 8 regardless of the origin it was
                // created with.
                delVar.setOrigin(8);
                delVar.setAmount(delVar.getAmount() + q);
                delVar.setTimestamp(new Timestamp(System.currentTimeMillis()));
                delVar.setSystemUserID(AppServer.getCurrentSysUserID());
                try {
                    pdDeliveryVariations.storeInfo(delVar);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }

    public void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket, boolean setNotExitForNotVistingDate) throws ServerArchipelException {

        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        // The route control is locked before it is loaded so concurrent soil processing of the
        // same route waits.
        pdRouteControl.lockRouteControl(routeControlID);
        RouteControl routeControl = new RouteControl(routeControlID);
        pdRouteControl.loadInfo(routeControl);
        processCompleteSoilHeader(routeControl.getRoute().getID(), soilTicket, recordOnSiteInventory, setNotExitForNotVistingDate);
    }

    public Date processCompleteSoilCount(SoilCount soilCount, boolean setNotExitForNotVistingDate) throws ServerArchipelException {

        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        // -999 stands for no route, since a soil count is not tied to a route here.
        Date date = processCompleteSoilHeader(-999L, soilCount, recordOnSiteInventory, false, -1L, null, setNotExitForNotVistingDate, null);
        return date;
    }

    public Date processCompleteSoilCount(SoilCount soilCount, boolean futureDeliveryDate, long cleanroomBatchID, String customerContainer, boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {

        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        Date date = processCompleteSoilHeader(-999L, soilCount, recordOnSiteInventory, futureDeliveryDate, false, cleanroomBatchID, customerContainer, setNotExitForNotVistingDate, requiredSterilizationDate);
        return date;
    }

    public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory, boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, false, -1L, null, setNotExitForNotVistingDate, null);
    }

    public Date processCompleteSoilHeader(boolean isFromRouteAssistant, long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory, boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, false, isFromRouteAssistant, -1L, null, setNotExitForNotVistingDate, null);
    }

    public void processCompleteSoilHeaderBagTag(SoilCount soilHeader, boolean recordOnSiteInventory, long customerID) throws ServerArchipelException {
        SoilCountLine soilLine;
        int qtySoil = 0;
        long dipID = soilHeader.getDistributionPoint().getID();
        // The bag tag is loaded up front because its stop and route control are read after the
        // lines are stored.
        if (soilHeader.getBagTag() != null) {
            pdBagTag.load(soilHeader.getBagTag());
        }

        List soilLines = soilHeader.getAllSoilLines();
        if (soilLines != null && !soilLines.isEmpty()) {
            for (Iterator itl = soilLines.iterator(); itl.hasNext(); ) {
                soilLine = (SoilCountLine) itl.next();

                pdSoilCountLine.load(soilLine);

                // The delta is the keypad count minus what earlier runs already processed, so
                // reprocessing the same ticket only books the new difference; -999 is treated as
                // no soil quantity, for example keypad 1 with processed 1000 gives -999 and is
                // reset to 0.
                int M_SoilCount = soilLine.getCountKeyPad() - soilLine.getProcessedSoilCount();
                if (M_SoilCount == -999) {
                    M_SoilCount = 0;
                }
                int M_HeavySoil = soilLine.getCountHeavySoil() - soilLine.getProcessedHeavySoil();
                int M_CleanReturn = soilLine.getCountCleanReturn() - soilLine.getProcessedCleanReturn();
                // A line with no new soil, heavy soil or clean returns is skipped entirely, so no
                // history, returned quantity, delivery variation or on-site inventory is written
                // for it.
                if (M_SoilCount == 0 && M_HeavySoil == 0 && M_CleanReturn == 0) {
                    continue;
                }

                // The three deltas are summed into one returned quantity, for example 5 soil, 2
                // heavy and 1 clean return give 8.
                qtySoil = M_SoilCount + M_HeavySoil + M_CleanReturn;
                try {
                    // Log the counted quantities in the soil history
                    writeUpdateSoilHistory(soilHeader, soilLine, customerID, dipID, qtySoil, 0, M_HeavySoil, M_CleanReturn, 0);

                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }

                // Find the most recent inactive PLPC
                long plpcID = pdProductListPerCustomer.getMostRecentInactivePLPC(customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(), soilHeader.getCountDate());
                // The returned quantity is only added when an inactive product list entry was
                // found; -1 or lower means none.
                if (plpcID > -1) pdProductListPerCustomer.increaseQuantityReturnedWith(plpcID, qtySoil);

                try {
                    writeDeliveryVariationsSoilCountBagTag(soilHeader, soilLine, M_SoilCount, M_HeavySoil, M_CleanReturn);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
                // On-site inventory is reduced by the returned quantity, so the adjustment is the
                // negative of qtySoil, for example -8 for 8 returned pieces.
                if (recordOnSiteInventory && qtySoil != 0) {
                    try {

                        pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilHeader.getCountDate(), customerID, dipID, soilLine.getProduct().getID(),
                                soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(), 4, null, -qtySoil);

                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }

        // After the loop every line, including the skipped ones, has its processed counters set to
        // the current counts; this is what makes the next run see only later changes.
        Iterator it = soilHeader.getAllSoilLines().iterator();
        while (it.hasNext()) {
            SoilCountLine scl = (SoilCountLine) it.next();

            scl.setProcessedSoilCount(scl.getCountKeyPad());
            scl.setProcessedHeavySoil(scl.getCountHeavySoil());
            scl.setProcessedCleanReturn(scl.getCountCleanReturn());

            scl.setDbFlag('U');
        }

        try {
            pdSoilCountLine.storeAll(soilHeader.getID(), soilHeader.getAllSoilLines());
        } catch (RecordChangedException ex) {
            List newSoilCountLines = pdSoilCountLine.loadAll(soilHeader.getID());
            BillingService.reloadSoilLines(newSoilCountLines, soilHeader.getAllSoilLines(), soilHeader, 0, true);
        }

        if (soilHeader.getBagTag() != null) {
            BagTag bt = soilHeader.getBagTag();

            // The bag tag is marked with status 1 once its lines are processed.
            pdBagTag.updateColumn("BAGTAG", "STATUS", bt.getID(), Integer.valueOf(1));
            if (bt.getStop() != null) {
                int nrBags = pdBagTag.getNumberOfBagsAttachedToStop(bt.getStop().getID());
                // Only when no bags remain attached to the stop are the stop and its route control
                // moved to status 3, so the last bag processed closes the stop.
                if (nrBags == 0) {
                    pdStop.updateColumn("STOP", "SORTINGSTATUS", bt.getStop().getID(), Integer.valueOf(3));
                    if (bt.getStop().getRouteControl() != null) {
                        RouteControl routeControl = bt.getStop().getRouteControl();
                        pdRouteControl.updateColumn("ROUTECONTROL", "SOILCOUNTSTATUS", routeControl.getID(), Integer.valueOf(3));

                        pdRouteControl.loadInfo(routeControl);
                        pdRoute.loadInfo(routeControl.getRoute());

                        if (routeControl.getRoute().getDriver() != null) {
                            pdEmployee.loadInfo(routeControl.getRoute().getDriver());
                        }

                        int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
                        // Settings 3 and 4 create the next route control here; a unique constraint
                        // error means it already exists and is ignored.
                        if (settingRouteControl == 3 || settingRouteControl == 4) {
                            try {
                                billingService.createRouteControl(routeControl, false);
                            } catch (UniqueConstrainedException e) {
                                // the route control already exists
                            }
                        }
                    }
                }
            }
        }

    }
}
