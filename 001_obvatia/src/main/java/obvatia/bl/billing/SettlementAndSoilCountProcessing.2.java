package obvatia.bl.billing;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNoteProcessor;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.DeadlockException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");
    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private IPDRouteControl pdRouteControl;
    private IPDRoute pdRoute;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDRemitBatch pdRemitBatch;
    private IPDInvoiceLineType pdInvoiceLineType;
    private IPDPackingNote pdPackingNote;
    private IPDBusinessUnit pdBusinessUnit;
    private boolean settingSettlementActive;
    private boolean useRouteCheckInScreen;
    private boolean isUseTurnoverGroup;
    private boolean isTaxDefinitionUS;
    private boolean hasVariableServices;
    private boolean hasContractPO;

    /**
     * Completes the settlement of the given route controls and their invoices.
     * Tax posting data is generated for every route control, also after an error.
     *
     * @param proxyPL progress listener
     * @param routeControlList route controls to settle
     * @return the invoices to export to PDF, or null if the settlement failed
     * @throws ServerArchipelException
     */
    public List completeSettlement(ProxyCallbackProgressListenerWithLogger proxyPL, ArrayList<RouteControl> routeControlList) throws ServerArchipelException
    {
        List invoicesToBeExportedToPDF = null;
        try
        {
            int nrOfRouteControlsToSettle = routeControlList.size();
            // Progress units are one per invoice, one or two per route control depending on
            // whether settlement settings are active, plus one more per route control when the
            // check-in screen is used. For example, 5 invoices over 2 route controls with both
            // settings on gives 5 + 2*2 + 2*1 = 11 units.
            int nrOfProgressBars = pdInvoiceHeader.getNumberOfInvoicesForRoutes(routeControlList) + nrOfRouteControlsToSettle * (settingSettlementActive ? 2 : 1) + nrOfRouteControlsToSettle * (useRouteCheckInScreen ? 1 : 0);
            proxyPL.setNoOfUnitsBar(nrOfProgressBars);

            // Invoice line types are read once and shared by every route control and invoice in
            // this run.
            ArrayList<InvoiceLineType> invoiceLineTypes = pdInvoiceLineType.getCollection(null);
            for (RouteControl currentRC : routeControlList)
            {
                RemitBatch remitbatch = null;
                long currentRouteControlID = currentRC.getID();
                // Only the result of the last invoice of the route control ends up here, and it
                // decides the settlement status set below.
                boolean completeSettlement = true;

                //lock invoiceHeaders
                pdInvoiceHeader.lockInvoiceHeadersAndLines(currentRouteControlID);
                pdRouteControl.lockRouteControl(currentRouteControlID);
                //lock packing notes only if used
                if (settingSettlementActive)
                {
                    pdPackingNote.lockPackingNotes(currentRouteControlID);
                }

                // The route control is reloaded by ID instead of using the passed object, so it
                // reflects the data under the locks just taken.
                RouteControl routeControl = new RouteControl(currentRouteControlID);
                pdRouteControl.load(routeControl);
                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_33") + " " + routeControl.getRoute().getRouteNumber() + " " + ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));

                BusinessUnit theOnlyBU = null;
                ArrayList<BusinessUnit> allBUs = pdBusinessUnit.getCollection(null);
                // With exactly one business unit it is handed to every invoice; with none or
                // several, null is passed on.
                if (allBUs != null && allBUs.size() == 1) //if only one BU, it is passed on for all invoices
                {
                    theOnlyBU = allBUs.get(0);
                }

                List<InvoiceHeader> invoiceHeaders = getAllInvoiceHeadersForTheRouteControl(hasContractPO, currentRouteControlID);

                // Route transactions are processed for every route control, also when it has no
                // invoices.
                routeTransactionProsessingAndApproval(proxyPL, useRouteCheckInScreen, routeControl);

                if (invoiceHeaders != null && !invoiceHeaders.isEmpty())
                {
                    SettlementUtilityBean settlementUtilityBean = Main.getBean(SettlementUtilityBean.class);
                    //Set the invoiceLineType array for the settlementUtilityBean
                    settlementUtilityBean.setInvoiceLineTypes(invoiceLineTypes);
                    settlementUtilityBean.checkTurnOverGroups(isUseTurnoverGroup, hasVertexTax(), isTaxDefinitionUS, invoiceHeaders, session);
                    TurnoverGroup[] turnoverGroupsPerSubtypesRepair = settlementUtilityBean.getTurnOverGroupsForRepair(hasVariableServices);
                    HashMap turnoverGroupsPerSubtypesEmblem = settlementUtilityBean.getTurnOverGroupsForEmblem();
                    TurnoverGroup[] turnoverGroups = settlementUtilityBean.getTurnOverGroups();

                    TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing = Main.getBean(TurnoverGroupForInvoiceLineProcessing.class);
                    for (InvoiceHeader invoiceHeader : invoiceHeaders)
                    {
                        invoiceHeader.setRouteControl(routeControl);
                        // The remit batch is threaded through the invoices, so each call can reuse
                        // or create the batch returned by the previous one.
                        List <Object> result = completeSetlementForOneInvoice(invoiceHeader, proxyPL, routeControl, theOnlyBU, remitbatch, turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, turnoverGroups, turnoverGroupForInvoiceLineProcessing, invoiceLineTypes);
                        // The result list holds the completion flag at index 0 and the remit batch
                        // at index 1.
                        completeSettlement = (Boolean) result.get(0);
                        remitbatch = (RemitBatch)result.get(1);
                    }
                }
                    // The PDF list is collected across all route controls, including those without
                    // invoices to settle.
                    if(invoicesToBeExportedToPDF == null)
                    {
                        invoicesToBeExportedToPDF = pdInvoiceHeader.getInvoicesToExportToPDF(currentRouteControlID,false);
                    }
                    else
                    {
                        invoicesToBeExportedToPDF.addAll(pdInvoiceHeader.getInvoicesToExportToPDF(currentRouteControlID,false));
                    }


                processDeliveryNotes(proxyPL, settingSettlementActive, routeControl);

                // Statuses are set before the totals are refreshed, because
                // refreshRouteControlValues stores the route control info.
                updateRouteControlStatuses(completeSettlement, routeControl);

                routeControl = refreshRouteControlValues(currentRouteControlID, routeControl);
                proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_15"));
                proxyPL.incrementBar();
                // The remit batch is stored once per route control, after all of its invoices have
                // been handled.
                if (remitbatch != null)
                {
                    pdRemitBatch.store(remitbatch);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure discards the whole PDF list, so callers get null rather than a partial
            // result.
            invoicesToBeExportedToPDF = null;
            // A deadlock gets its own message instead of the exception text.
            if (!(e instanceof DeadlockException))
            {
                proxyPL.setErrorMessage(res.getString("Error") + " " + e.getMessage());
            }
            else
            {
                proxyPL.setErrorMessage(res.getString("msgInvoiceChanged"));
            }
            proxyPL.setErrorMessage(resSettlement.getString("msgCompleteSettlement_16"));
            ExceptionHandlerServer.handle(e);
            return invoicesToBeExportedToPDF;
        }
        finally
        {
            // This runs after success and after failure, for every route control in the list,
            // including any that were not reached before an error.
            for (RouteControl rc : routeControlList)
            {
                try
                {
                    generateTaxPostingData(rc.getID(), proxyPL);
                }
                catch (ServerArchipelException e)
                {
                    // A failure to generate tax posting data sets settlement status 2 on that
                    // route control only, and the loop goes on with the next one.
                    pdRouteControl.loadInfo(rc);
                    rc.setSettlementstatus(2);
                    pdRouteControl.storeInfo(rc);
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
        return invoicesToBeExportedToPDF;
    }
    

    private void processDeliveryNotes(ProxyCallbackProgressListenerWithLogger proxyPL, boolean settingSettlementActive, RouteControl routeControl) throws ServerArchipelException
    {
        if (settingSettlementActive)
        {
            proxyPL.setMessage("\t" + resSettlement.getString("msgCompleteSettlement_14"));
            List<Long> dnList = pdPackingNote.getDeliveryNotesOnCompleteSettlement(routeControl.getID(), routeControl.getOriginalDrivingDate());
            PackingNoteProcessor pnProcessor = Main.getBean(PackingNoteProcessor.class);
            // A failing delivery note is only logged, so the remaining notes are still processed.
            dnList.forEach((id) -> {
                try
                {
                    pnProcessor.process(id, session.getCurrentBusinessUnit().getPlant(), false, true);
                }
                catch (ServerArchipelException e)
                {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
            });
            // This counts as the extra progress unit reserved when settlement settings are active.
            proxyPL.incrementBar();
        }
    }

    private void updateRouteControlStatuses(boolean completeSettlement, RouteControl routeControl) throws ServerArchipelException
    {
        // Deliveries and pickups are processed only with pocket PC status 2 and straight even
        // return status 1. Status 2 is set afterwards so they are not processed again.
        if (routeControl.getPocketPCStatus() == 2 && routeControl.getStraightEvenReturnStatus() == 1)
        {
            ArrayList aStraightEvenReturn = deliveryService.getAllDeliveriesAndPickUps(routeControl);
            deliveryService.processDeliveriesAndPickUps(routeControl, aStraightEvenReturn);
            routeControl.setStraightEvenReturnStatus(2);
        }
        // Status 3 is set when settlement completed and 4 when it did not.
        routeControl.setSettlementstatus(completeSettlement ? 3 : 4);
        if (routeControl.getPackingstatus() != 4)
        {
            routeControl.setPackingstatus(4);
        }

        // Route info is loaded only when needed to check for a spare route. Spare routes get
        // invoice generation status 3.
        if (routeControl.getInvoicesGenStatus() != 3)
        {
            pdRoute.loadInfo(routeControl.getRoute());
            if (routeControl.getRoute().isSpareRoute())
            {
                routeControl.setInvoicesGenStatus(3);
            }
        }

        // This relies on the settlement status set above, so the pocket PC status is reset only
        // after a complete settlement.
        if ((routeControl.getPocketPCStatus() == 1 || routeControl.getPocketPCStatus() == 3) && routeControl.getSettlementstatus() == 3)
        {
            routeControl.setPocketPCStatus(0);
        }
    }

    private RouteControl refreshRouteControlValues(long currentRouteControlID, RouteControl routeControl) throws ServerArchipelException
    {
        // Prebill and pay-this amounts are updated first so the totals filled from the invoice
        // headers include them. Storing comes last.
        pdInvoiceHeader.updateRCPrebillAndPayThisAmount(currentRouteControlID);
        routeControl = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(routeControl);
        updateRouteControlTotals(routeControl);
        pdRouteControl.storeInfo(routeControl);
        return routeControl;
    }

    //add lock for invoiceHeader and load of routeControl info
    private boolean completeSetlementForOneInvoice(InvoiceHeader invoice, ProxyCallbackProgressListenerWithLogger proxyPL, RemitBatch remitbatch) throws Exception
    {
        try
        {
            pdInvoiceHeader.lockAndGetUpdateInfo(invoice);
            SettlementUtilityBean settlementUtilityBean = Main.getBean(SettlementUtilityBean.class);
            List<InvoiceHeader> invoiceHeaders = new ArrayList<>();
            invoiceHeaders.add(invoice);
            settlementUtilityBean.checkTurnOverGroups(isUseTurnoverGroup, hasVertexTax(), isTaxDefinitionUS, invoiceHeaders, session);
            TurnoverGroup[] turnoverGroupsPerSubtypesRepair = settlementUtilityBean.getTurnOverGroupsForRepair(hasVariableServices);
            HashMap turnoverGroupsPerSubtypesEmblem = settlementUtilityBean.getTurnOverGroupsForEmblem();
            TurnoverGroup[] turnoverGroups = settlementUtilityBean.getTurnOverGroups();

            TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing = Main.getBean(TurnoverGroupForInvoiceLineProcessing.class);
            ArrayList<InvoiceLineType> invoiceLineTypes = pdInvoiceLineType.getCollection(null);
            pdRouteControl.loadInfo(invoice.getRouteControl());
            return (Boolean) completeSetlementForOneInvoice(invoice, proxyPL, invoice.getRouteControl(), null, remitbatch, turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, turnoverGroups, turnoverGroupForInvoiceLineProcessing, invoiceLineTypes).get(0);

        }
        catch (Exception e)
        {
            proxyPL.setErrorMessage(e.getMessage());
            ExceptionHandlerServer.addToLog(e.getMessage());
            return false;
        }
    }
}
