package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.RouteContractTransactionProcessing;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.RouteUniqueItemServiceTransactionProcessing;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
    public class SettlementAndSoilCountProcessing implements MethodObject {
        ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");
        private Session session = AppServer.getCurrentSession();
        private IPDRoute pdRoute;
        private IPDInvoiceHeader pdInvoiceHeader;
        private IPDInvoiceLine pdInvoiceLine;
        private IPDARTransaction pdARTransaction;
        private IPDSoilTicket pdSoilTicket;
        private IPDReasonCode pdReasonCode;
        private IPDPackingNote pdPackingNote;
        private IPDStop pdStop;
        private IPDRagReason pdRagReason;
        private IPDUniqueItem pdUniqueItem;
        private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
        private IPDNonUniqueItem pdNonUniqueItem;
        private IPDWearerInventory pdWearerInventory;
        private IPDUniqueItemNonPool pdUniqueItemNonPool;
        private IPDCashApplication pdCashApplication;
        private IPDContractPurchaseOrder pdContractPurchaseOrder;
        private IPDRouteTransaction pdRouteTransaction;

        /**
         * The parameters invoiceNotSettled and skip are copied in by value, so only the returned
         * invoiceNotSettled reaches the caller; skip only controls whether the PO invoiced amount
         * is updated inside this call.
         */
        private boolean contractPOChecks(InvoiceHeader invoice, ProxyCallbackProgressListenerWithLogger proxyPL, boolean invoiceNotSettled, boolean skip, InvoiceLine line, String iltDescription) throws ServerArchipelException {
            String message = resSettlement.getString("msgCompleteSettlement_42") + " " + resSettlement.getString("msgCompleteSettlement_34") + " " + invoice.getInvoiceNumber() + " " + resSettlement.getString("msgCompleteSettlement_35") + " " + invoice.getCustomer().getNumber() + " " + resSettlement.getString("msgCompleteSettlement_36") + " " + iltDescription + " " + line.getCode();
            // A customer that requires a PO rejects any line without one, except lines of invoice
            // line type 18. Reject reason 1 is stored on the invoice and persisted straight away.
            if (invoice.getCustomer().getPoRequired() == 1 && line.getContractPO() == null && line.getInvoiceLineType().getID() != 18) {

                invoice.setSettlementRejectReason(1);
                ArrayList<InvoiceHeader> invHeaders = new ArrayList<InvoiceHeader>();
                invHeaders.add(invoice);
                pdInvoiceHeader.updateInvoicesForSettlementRejectReason(invHeaders, 1);

                proxyPL.setErrorMessage(message + " " + resSettlement.getString("msgCompleteSettlement_38"));
                invoiceNotSettled = true;
                skip = true;
            } else if (line.getContractPO() != null) {
                pdContractPurchaseOrder.loadMinimalInfo(line.getContractPO());
                // Price checks run only when a PO line is set and the contract has a purchase
                // order type other than 0; type 3 skips the price comparison.
                if (line.getContractPOLine() != null && line.getContractPO().getContract().getPurchaseOrderType() != 0) {

                    if (line.getContractPO().getContract().getPurchaseOrderType() != 3) {
                        loadContractPOLineFromList(line.getContractPOLine());

                        // Prices are compared as exact doubles, so any difference at all rejects
                        // the invoice with reason 2.
                        if (line.getContractPOLine().getPrice() != line.getPrice()) {

                            invoice.setSettlementRejectReason(2);
                            ArrayList<InvoiceHeader> invHeaders = new ArrayList<InvoiceHeader>();
                            invHeaders.add(invoice);
                            pdInvoiceHeader.updateInvoicesForSettlementRejectReason(invHeaders, 2);

                            proxyPL.setErrorMessage(resSettlement.getString("msgCompleteSettlement_39"));
                            invoiceNotSettled = true;
                            skip = true;
                        }
                    }
                }
                // An adjusted line counts toward the PO with its adjustment amount instead of its
                // full amount.
                double amount = line.getAdjustmentReason() != null ? line.getAdjustmentAmount() : line.getAmount();

                // Exceeding the PO value blocks settlement when close action is 0 and only warns
                // when it is 1; for any other close action the amount is still booked.
                if (line.getContractPO().getInvoicedAmount() + amount > line.getContractPO().getValue()) {
                    if (line.getContractPO().getCloseAction() == 0) {
                        proxyPL.setErrorMessage(message + " " + resSettlement.getString("msgCompleteSettlement_37") + " " + line.getContractPO().getPurchaseOrderNumber() + " " + resSettlement.getString("msgCompleteSettlement_41"));
                        invoiceNotSettled = true;
                        skip = true;
                    } else if (line.getContractPO().getCloseAction() == 1) {
                        proxyPL.setWarningMessage(message + " " + resSettlement.getString("msgCompleteSettlement_37") + " " + line.getContractPO().getPurchaseOrderNumber());
                    }
                }
                // The invoiced amount is added to the PO only when no check above set skip, so a
                // rejected line never consumes PO value.
                if (!skip) {
                    pdContractPurchaseOrder.updateInvoicedAmount(line.getContractPO().getID(), amount);
                }
            }
            return invoiceNotSettled;
        }

        private void createDelVarAndRentalQTY(DistributionPoint dip, Product product, SizeDefinition size, FinishingMethod finMethod, ProductListPerDistributionPoint plpdp, RentalQuantityAdjustment rentQty, DeliveryVariations delVar) {
            rentQty.setProductListPerDistributionPoint(plpdp);
            rentQty.setRemark(null);
            delVar.setDistributionPoint(dip);
            delVar.setProduct(product);
            delVar.setSizeDefinition(size);
            delVar.setFinishingMethod(finMethod);
            delVar.setFixedAmount(false);
            delVar.setReference(null);
            delVar.setProcessed(false);
            delVar.setPackingNote(null);
            delVar.setCauseNote(null);
        }

        private ArrayList<InvoiceLine> getInvoiceLines(InvoiceHeader invoice) throws ServerArchipelException {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addEqualCondition("invoiceHeader", invoice.getID());
            return pdInvoiceLine.getCollection(sc, false, false, false, false, true, false, false, false);
        }

        /**
         * Route transactions are approved here only when the route check-in screen is not used.
         * After that the steps always run in this order: contract, order, unique item service,
         * then one-off order transactions. Each step advances the progress bar once.
         */
        private void routeTransactionProsessingAndApproval(ProxyCallbackProgressListenerWithLogger proxyPL, boolean useRouteCheckInScreen, RouteControl routeControl) throws ServerArchipelException {
            if (!useRouteCheckInScreen) {
                pdRouteTransaction.approveAllTransForRouteControl(routeControl.getID());
            }
            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_45"));
            RouteContractTransactionProcessing routeContractTransactionProcessing = Main.getBean(RouteContractTransactionProcessing.class);
            routeContractTransactionProcessing.processRouteContractTransactions(proxyPL, routeControl);
            proxyPL.incrementBar();

            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_32"));
            RouteOrderTransactionProcessing routeOrderTransProcessing = Main.getBean(RouteOrderTransactionProcessing.class);
            routeOrderTransProcessing.initialize(routeControl.getDrivingDate());
            // This processor is initialised with the driving date before it runs and receives this
            // instance as a callback.
            routeOrderTransProcessing.processRouteOrderTransactions(proxyPL, routeControl, this);
            proxyPL.incrementBar();

            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_46"));
            RouteUniqueItemServiceTransactionProcessing routeUIServiceTransProcessing = Main.getBean(RouteUniqueItemServiceTransactionProcessing.class);
            routeUIServiceTransProcessing.processUIServiceTransactions(proxyPL, routeControl);
            proxyPL.incrementBar();

            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_47"));
            RouteOneOffOrderTransactionProcessing routeOneOffOrderTransProcessing = Main.getBean(RouteOneOffOrderTransactionProcessing.class);
            routeOneOffOrderTransProcessing.processOneOffOrderTransactions(proxyPL, routeControl);
            proxyPL.incrementBar();
        }

        private ArrayList<InvoiceHeader> getAllInvoiceHeadersForTheRouteControl(boolean hasContractPO, long currentRouteControlID) throws ServerArchipelException {
            SelectionCriteria sc2 = new SelectionCriteria();
            // When hasContractPO is true, only invoices in the settled status ("IN", "2") are
            // returned; otherwise the list covers every invoice of the route control.
            sc2.addCondition("routeControl", 1, Long.valueOf(currentRouteControlID), 9);
            long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2", session.getLocale());
            if (hasContractPO) {
                sc2.addCondition("status", 2, Long.valueOf(statusSettledInvoiceID), 9);
            }
            return pdInvoiceHeader.getCollection(sc2, true);
        }

        private boolean hasVertexTax() {
            return AppServer.getInstance().hasModule(ABSModules.VERTEXTAX);
        }

        /**
         * Returns the first rag reason flagged for processing lost items, or null when none is
         * configured.
         */
        public RagReason getRagReasonCodeForProcessLostItems() throws ServerArchipelException {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("PROCESSLOSTITEMS", 1, "Y", 9);
            ArrayList<RagReason> list = pdRagReason.getCollection(sc);
            RagReason ragReasonProcessLostItems = null;
            if (list != null && !list.isEmpty()) {
                ragReasonProcessLostItems = list.get(0);
            }
            return ragReasonProcessLostItems;
        }

        /**
         * Returns the first reason code flagged for processing lost items, or null when none is
         * configured.
         */
        public ReasonCode getProcessLossItemsReasonCode() throws ServerArchipelException {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("processlostitems", 1, "Y", 9);
            ArrayList<ReasonCode> list = pdReasonCode.getCollection(sc);
            ReasonCode reasonCodeProcessLostItems = null;
            if (list != null && !list.isEmpty()) {
                reasonCodeProcessLostItems = list.get(0);
            }
            return reasonCodeProcessLostItems;
        }

        private void checkARDetailsBalance(ProxyCallbackProgressListenerWithLogger proxyPL, long arTransID, InvoiceHeader invoice) throws Exception {
            double amountNotInBalance = pdARTransaction.getNotInBalanceAmount(arTransID);
            // Any nonzero out-of-balance amount aborts settlement with a plain Exception after the
            // error has been reported to the progress listener.
            if (amountNotInBalance != 0) {
                proxyPL.setErrorMessage(resSettlement.getString("msgCompleteSettlement_22") + " " + invoice.getInvoiceNumber() + " " + resSettlement.getString("msgCompleteSettlement_23") + " " + amountNotInBalance + invoice.getCurrency().getCode() + ".");
                throw new Exception(resSettlement.getString("msgCompleteSettlement_43"));
            }
        }

        private void createCashApplicationAndReloadArTransactionForPaymentAfterTriggers(long arTransIDForInvoiceD1, ARTransaction arTrans, InvoiceHeader invoice, boolean hasModuleUnfCustom, CashApplication ca) throws ServerArchipelException {
            ca.setCreditARTransaction(arTrans);
            ca.setDebitARTransaction(new ARTransaction(arTransIDForInvoiceD1));
            // apply the smaller of payThisAmount and the amount collected
            // to arTrans (credit transaction)
            double amount = invoice.getPayThisAmount() < invoice.getCashCollected() ? invoice.getPayThisAmount() : invoice.getCashCollected();
            // If the customer has UNF module then use the remaining balance of
            // the payment (creditTrans)
            if (hasModuleUnfCustom) {
                // With the UNF module, the amount is capped by the unapplied part of the payment
                // instead of the cash collected, e.g. amount 100 with 30 already applied leaves 70
                // open.
                double openPaymentAmount = arTrans.getAmount() - arTrans.getTotalAppliedAmount();
                amount = invoice.getPayThisAmount() < openPaymentAmount ? invoice.getPayThisAmount() : openPaymentAmount;
            }
            // A zero amount creates no cash application and leaves arTrans as it was; otherwise
            // arTrans is reloaded so its totals reflect the new application.
            if (amount != 0) {
                ca.setAmount(amount);
                ca.setApplyDate(new Date(System.currentTimeMillis()));
                ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
                ca.setApplySystemUserID(session.getSysUserProfile().getID());
                ca.setUnapplied_YN(false);
                ca.setUnapplyDate(null);
                ca.setUnapplySystemUserID(-1);
                ca.setUnapplyTimestamp(null);
                ca.setOrigin((byte) 2);

                pdCashApplication.create(ca);
                pdARTransaction.loadInfo(arTrans);
            }
        }

        private void createPaymentArTransaction(boolean hasBlueMartiniModule, ARTransactionType arType, long arTypeC5ID, RouteControl routeControl, ARTransaction arTrans, InvoiceHeader invoice) {
            arTrans.setDebitCredit("C");
            arType.setID(arTypeC5ID);
            arTrans.setARTransactionType(arType);
            arTrans.setAmount(invoice.getCashCollected());
            arTrans.setAllARTransactionDetails(null);
            arTrans.setIsOpen_YN(true);// payment is always open
            if (invoice.getCheckNumber() == null) {
                arTrans.setRemitIdentification("Settlement");
            } else {
                arTrans.setRemitIdentification(invoice.getCheckNumber());
            }
            // The BM layout payment on route number 1000 with the Blue Martini module uses payment
            // type 2 and the accept giro reference. Every other payment is type 1 when a check
            // number is present and type 0 when it is not.
            if (hasBlueMartiniModule && routeControl.getRoute().getRouteNumber() == 1000 && invoice.getFormLayoutCode().equals("BM")) {
                arTrans.setPaymenttype(2);
                arTrans.setRemark(invoice.getAcceptGiroReference());
            } else {
                arTrans.setRemark("Payment by route");
                if (invoice.getCheckNumber() == null) {
                    arTrans.setPaymenttype(0);
                } else {
                    arTrans.setPaymenttype(1);
                }
            }
            // The generated ID is written back into arTrans so callers can link cash applications
            // to it.
            long arTransID = createArTransactionWithExtraLog(arTrans, invoice);
            arTrans.setID(arTransID);
        }

        private void updatePackingNoteSpecialOrder(ProxyCallbackProgressListenerWithLogger proxyPL, long packingNoteIDForSpecialOrder, RouteControl newRouteControl, Stop stop) {
            try {
                // Only positive packing note IDs are updated. Failures are logged to the progress
                // listener and do not stop settlement.
                if (packingNoteIDForSpecialOrder > 0) {
                    // The stop's route control is pointed at the new route before the packing note
                    // is updated with that stop.
                    stop.getRouteControl().setRoute(newRouteControl.getRoute());
                    pdPackingNote.updatePackingNoteWithStop(packingNoteIDForSpecialOrder, stop);
                }
            } catch (Exception erse) {
                proxyPL.setMessage("\t\t" + erse.getMessage());
            }
        }

        private void updateSoilTicketAndInvoice(InvoiceHeader invoice, RouteControl newRouteControl, Stop stop) throws ServerArchipelException {
            pdRoute.loadInfo(newRouteControl.getRoute());
            // Moving to a new route resets the payable amount to the pre-billed amount and clears
            // any adjustment reason.
            invoice.setPayThisAmount(invoice.getPreBilledAmount());
            invoice.setAdjustmentReason(null);
            pdInvoiceHeader.updateInvoiceHeaderRouteControl(invoice, newRouteControl, stop);
            pdSoilTicket.updateRouteControl(invoice.getInvoiceNumber(), newRouteControl, stop);
        }

        private Stop determineStop(InvoiceHeader invoice, RouteControl newRouteControl) throws ServerArchipelException {
            // -1 and fee 0 are passed when the invoice has no stop or the stop lacks that part.
            long deliveyPointID = -1, contactPersonID = -1, routeStopID = -1;
            int deliveryFee = 0;
            if (invoice.getStop() != null) {
                pdStop.loadInfo(invoice.getStop());
                if (invoice.getStop().getDeliveryPoint() != null) {
                    deliveyPointID = invoice.getStop().getDeliveryPoint().getID();
                }
                if (invoice.getStop().getContactPerson() != null) {
                    contactPersonID = invoice.getStop().getContactPerson().getID();
                }
                if (invoice.getStop().getRouteStop() != null) {
                    routeStopID = invoice.getStop().getRouteStop().getID();
                }
                deliveryFee = invoice.getStop().getDeliveryFee();
            }
            return pdStop.getStopForCustomerForRoute(newRouteControl.getID(), invoice.getCustomer().getID(), deliveyPointID, contactPersonID, deliveryFee, routeStopID);
        }

        private void resetFlags(InvoiceHeader invoice, InvoiceLineProduct invoiceline, ArrayList<WearerInventory> wearerInv) throws ServerArchipelException {
          //Reset the credited quantity, or the whole billed quantity on a full credit
            double qtyToReset = invoiceline.getAdjustmentBilledQty() < 0 ? - invoiceline.getAdjustmentBilledQty() : 0;
            // A full credit overrides the adjustment and resets the whole billed quantity.
            qtyToReset = invoiceline.isFullCreditAmount() ? invoiceline.getBilledQty() : qtyToReset;
            resetFlagsForItems(invoice, invoiceline, wearerInv, qtyToReset);
            // Runs after the item flags are reset so the wearer inventory loss invoice line is
            // updated for the same list.
            pdWearerInventory.updateLossInvoiceLine(wearerInv, true);
        }

        /**
         * Items already returned from RA are reset first and count toward the requested quantity;
         * if they cover all of it (e.g. 2 to reset, 3 returned), nothing else is touched.
         */
        private void resetFlagsForItems(InvoiceHeader invoice, InvoiceLineProduct invoiceline, List<WearerInventory> wearerInv, double qtyToReset) throws ServerArchipelException {
            int quantityReturnedFromRA = resetFlagsForItemsReturnedFromRA(wearerInv);
            if (qtyToReset > 0 && qtyToReset <= quantityReturnedFromRA) {
                return;
            }
            // Only the part not covered by RA returns remains; e.g. qtyToReset 5 with 2 returned
            // from RA leaves 3. A non-positive request becomes 0 here.
            qtyToReset = qtyToReset > 0 && qtyToReset > quantityReturnedFromRA ? qtyToReset - quantityReturnedFromRA : 0;
            boolean chargeLossBasedOnStay = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CHARGELOSSUSINGSTAY") == 1;
            // For sub types 36 and 39 this returns how many unique items were reset, so the
            // follow-up update can take the rest from non-unique items; other sub types always
            // report 0.
            int qtyUniqueReseted = resetToZeroLossInvoiceLineFromSettlement(invoice, chargeLossBasedOnStay, wearerInv, qtyToReset, (int)invoiceline.getInvoiceLineSubType());
            updateChargeForLoss(invoice, chargeLossBasedOnStay, (int)invoiceline.getInvoiceLineSubType(), wearerInv, qtyToReset, qtyUniqueReseted);
        }

        private int resetToZeroLossInvoiceLineFromSettlement(InvoiceHeader invoice, boolean chargeLossBasedOnStay,
                List<WearerInventory> wearerInv, double qtyToReset, int invoiceLineSubType) throws ServerArchipelException {
            if (isSubTypeReplacementOrDecrease(invoiceLineSubType)) {
                return pdUniqueItem.resetToZeroLossReplacementOrDecreaseInvoiceLineFromSettlement(wearerInv, invoice.getInvoiceDate(), chargeLossBasedOnStay, qtyToReset, getAutomaticFlag(invoiceLineSubType));
            } else {
                pdUniqueItemFixedInfo.resetToZeroLossInvoiceLineFromSettlement(wearerInv, qtyToReset);
                return 0;
            }
        }

        private void updateChargeForLoss(InvoiceHeader invoice, boolean chargeLossBasedOnStay, int invoiceLineSubType, List<WearerInventory> wearerInv, double qtyToReset, int qtyUniqueReseted) throws ServerArchipelException {
            if (qtyToReset > 0 && isSubTypeReplacementOrDecrease(invoiceLineSubType)) {
                pdUniqueItemNonPool.updateChargedForLossToNoForReplacementOrDecrease(wearerInv, chargeLossBasedOnStay, qtyUniqueReseted, invoice.getInvoiceDate(), true, getAutomaticFlag(invoiceLineSubType));
                // Non-unique items take whatever the unique items did not cover; e.g. 3 to reset
                // with 1 unique item reset leaves 2 for non-unique items.
                pdNonUniqueItem.updateChargedForLossToNoForReplacementOrDecrease(wearerInv,  qtyToReset - qtyUniqueReseted, invoice.getInvoiceDate(), getAutomaticFlag(invoiceLineSubType));
            } else {
                // Also used when qtyToReset is 0 for sub types 36 and 39, in which case the shared
                // per-wearer-inventory reset runs with a quantity of 0.
                resetFlagsForAllGarmentsPerWearerInv(chargeLossBasedOnStay, wearerInv, qtyToReset);
            }
        }

        // maps the invoice line sub type to the automatic flag used when resetting items
        private int getAutomaticFlag(int invoiceLineSubType) {
            switch (invoiceLineSubType) {
                case 36 : return 4;
                case 39 : return 7;
                default: return 0;
            }
        }

        private boolean isSubTypeReplacementOrDecrease(int invoiceLineSubType) {
            return (invoiceLineSubType == 36 || invoiceLineSubType == 39);
        }
        private int resetFlagsForItemsReturnedFromRA(List<WearerInventory> wearerInventories) throws ServerArchipelException {
            pdUniqueItemFixedInfo.resetToZeroLossInvoiceLineForItemsReturnedFromRA(wearerInventories);
            Optional<WearerInventory> wearerInventory = getWearerInventoryIDForUpdate(wearerInventories);
            if (wearerInventory.isPresent()) {
                return pdUniqueItemNonPool.updateUniqueItemsReturnedFromRA(wearerInventory.get().getID());
            }
            return 0;
        }

        private void resetFlagsForAllGarmentsPerWearerInv(boolean chargeLossBasedOnStay, List<WearerInventory> wearerInventories, double qtyToReset) throws ServerArchipelException {
            // A negative quantity is clamped to 0 so no items are reset for it.
            qtyToReset = qtyToReset > 0 ? qtyToReset : 0;
            int qtyUniqueReseted = 0;
            Optional<WearerInventory> wearerInventory = getWearerInventoryIDForUpdate(wearerInventories);
            if (wearerInventory.isPresent()) {
                qtyUniqueReseted = pdUniqueItemNonPool.updateChargedForLossToNo(wearerInventory.get().getID(), chargeLossBasedOnStay, qtyToReset);
            }
            // Non-unique items receive the remainder left after the unique items; e.g. 4 requested
            // with 3 unique reset leaves 1.
            pdNonUniqueItem.updateChargedForLossToNo(wearerInventories, qtyToReset - qtyUniqueReseted);
        }

        /**
         * Picks only the first wearer inventory that has a loss charge invoice line, or has a
         * dummy flag start date together with either a date other than the max date or a positive
         * decrease inventory. Because && binds tighter than ||, the dummy flag date must be set
         * for the second branch to match.
         */
        private Optional<WearerInventory> getWearerInventoryIDForUpdate(List<WearerInventory> wearerInventories) {
            return wearerInventories.stream().filter(wi -> wi.getLossChargeInvoiceLine() != null || wi.getDummyFlagStartDate() != null && (ABSDateUtils.compareSQLDates(wi.getDummyFlagStartDate(), ABSDateUtils.getABSMaxDate()) != 0 || wi.getDecreaseInventory() > 0))
                    .findFirst();
        }
    }
