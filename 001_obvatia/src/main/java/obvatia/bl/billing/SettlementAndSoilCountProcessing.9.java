package obvatia.bl.billing;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");

    private Session session = AppServer.getCurrentSession();

    private IPDRouteControl pdRouteControl;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDSoilTicket pdSoilTicket;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDPackingNote pdPackingNote;
    private IPDStop pdStop;
    private IPDRouteStop pdRouteStop;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDTransportArticle pdTransportArticle;

    protected void writeDeliveryVariationsSoilCountBagTag(SoilHeader soilHeader, SoilLine soilLine, int qtySoil, int qtyHeavySoil, int qtyCleanReturn) throws Exception {
        String errorMessage = res.getString("msgCompleteSoilTicket_13");
        try {

            // Lines with a delayed even exchange of 0 write no delivery variations at all.
            if (soilLine.getDelayedEvenExchange() == 0) {
                return;
            }

            DeliveryVariations dvSoilCount = new DeliveryVariations();

            // The header is cast to SoilCount. Passing any other SoilHeader fails with a
            // ClassCastException before anything is written.
            dvSoilCount.setDistributionPoint(new DistributionPoint(((SoilCount) soilHeader).getDistributionPoint().getID()));
            dvSoilCount.setProduct(new Product(soilLine.getProduct().getID()));
            dvSoilCount.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvSoilCount.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvSoilCount.setOrigin(1);
            dvSoilCount.setFixedAmount(false);
            dvSoilCount.setProcessed(false);
            dvSoilCount.setPackingNote(null);
            dvSoilCount.setCauseNote(null);
            dvSoilCount.setUpdateRentQty(false);
            dvSoilCount.setAdjustmentReason(null);
            dvSoilCount.setReference(null);
            dvSoilCount.setSoilCountDate(soilHeader.getCountDate());

            // Without a bag tag, no delivery date is set on the variations.
            if (((SoilCount) soilHeader).getBagTag() != null) {
                dvSoilCount.setDeliveryDate(((SoilCount) soilHeader).getBagTag().getPlannedDeliveryDate());
            }

            // The same object is reused for each subtype. Amount, subtype and, after a merge, the
            // ID carry over into the following blocks, so only the fields reset below differ
            // between them.
            if (qtySoil > 0) {
                dvSoilCount.setAmount(qtySoil);
                dvSoilCount.setSoilCountSubType(1);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    // The amount is read before loadInfo, because loadInfo replaces it with the
                    // stored value. The unique lookup uses the key fields already set on the same
                    // object.
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    // When the row for this point, product, size, finishing and subtype already
                    // exists, the new quantity is added to it, and a sum below zero is stored as
                    // 0. For example, 3 stored plus 5 counted stores 8.
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS > 0 ? dvSoilCount.getAmount() + amountS : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if (qtySoil < 0 && qtySoil > -999) {
                dvSoilCount.setSoilCountSubType(1);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                // getUnique returns a value below 0 when no matching row exists. In that case the
                // negative quantity is dropped.
                if (idDelS > -1) {
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    // The reduction stops at zero. For example, 4 stored with a qtySoil of -6
                    // stores 0, not -2.
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + qtySoil > 0 ? dvSoilCount.getAmount() + qtySoil : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }
            if (qtyHeavySoil > 0) {
                dvSoilCount.setAmount(qtyHeavySoil);
                dvSoilCount.setSoilCountSubType(4);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    // The merged heavy-soil amount is the stored amount plus the new one, written
                    // without a lower bound.
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if (qtyHeavySoil < 0 && qtyHeavySoil > -999) {
                dvSoilCount.setSoilCountSubType(4);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + qtyHeavySoil > 0 ? dvSoilCount.getAmount() + qtyHeavySoil : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }
            if (qtyCleanReturn > 0) {
                dvSoilCount.setAmount(qtyCleanReturn);
                dvSoilCount.setSoilCountSubType(5);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if (qtyCleanReturn < 0 && qtyCleanReturn > -999) {
                dvSoilCount.setSoilCountSubType(5);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    int amountS = dvSoilCount.getAmount();
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + qtyCleanReturn > 0 ? dvSoilCount.getAmount() + qtyCleanReturn : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }
        } catch (Exception e) {
            // The error is logged and then rethrown, so the caller still sees the failure.
            ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
            throw e;
        }

    }

    public void createSoilTickets(CallbackObject pl, ArrayList routeControls, String dialogCode) throws ServerArchipelException {
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        String errorMessage = "";
        try {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CreateSoilTickets", session, true);
            proxyPL.startProcess();

            Iterator itRC = routeControls.iterator();
            while (itRC.hasNext()) {

                RouteControl rc = (RouteControl) itRC.next();
                // The route control is locked before its stops are read, so this pass works
                // against a stable set of tickets.
                pdRouteControl.lockRouteControl(rc.getID());

                errorMessage = "Cannot find stops per route " + rc.getRoute().getRouteNumber() + " for day " + rc.getDrivingDate();
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("routeControl", 1, Long.valueOf(rc.getID()), 9);

                ArrayList<Stop> stopsPerRouteControl = pdStop.getCollection(sc);

                Iterator<Stop> itSTOPS = stopsPerRouteControl.iterator();
                while (itSTOPS.hasNext()) {
                    Stop stop = itSTOPS.next();

                    if (stop.getRouteStop() == null) {
                        continue;
                    }

                    pdRouteStop.loadInfo(stop.getRouteStop());

                    // Only stops whose route stop asks for one or more soil tickets get a ticket.
                    if (stop.getRouteStop().getSoilTickets() <= 0) {
                        continue;
                    }

                    long soilTicketID = 0;
                    try {
                        errorMessage = "Cannot find soilticket for stop " + stop.getStopNumber() + " /route " + rc.getRoute().getRouteNumber() + " /day " + rc.getDrivingDate() + " /customer " + stop.getCustomer().getNumber();
                        // A lookup that finds no row leaves soilTicketID at 0, so a ticket is
                        // created. Any other lookup error is reported and also leaves 0, so
                        // creation is attempted anyway.
                        soilTicketID = HelperService.getIDByCode("SOILTICKET", "STOP_ID", "SOILTICKET_ID", Long.valueOf(stop.getID()));
                    } catch (ExhaustedResultSetException e) {
                    } catch (Exception e) {
                        proxyPL.setErrorMessage(errorMessage + e.getMessage());
                    }

                    if (soilTicketID == 0) {
                        // The call goes through self(this) so the transactional annotation on
                        // createSoilTicket applies. Each ticket then commits in its own
                        // transaction, and one failing stop does not roll back the others.
                        self(this).createSoilTicket(proxyPL, rc, stop);
                    } else {
                        proxyPL.setMessage("For stop " + stop.getStopNumber() + " soil ticket is already generated!");
                    }
                }
                // The printed flag is set once all stops of the route control are done. It is
                // skipped if an exception leaves the loop early.
                pdRouteControl.updateColumn("RouteControl", "SOILTICKETSPRINTED", rc.getID(), "Y");
            }
        } catch (ServerArchipelException | ProcessCancelledException e) {
            // Route-level failures end the whole run. Tickets already committed in their own
            // transactions stay in place.
            proxyPL.setErrorMessage(errorMessage + " " + e.getMessage());
            ExceptionHandlerServer.handle(e, errorMessage);
        } finally {
            // endProcess always runs. If the proxy constructor throws, proxyPL is still null at
            // this point.
            proxyPL.endProcess(session);
        }
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void createSoilTicket(ProxyCallbackProgressListener proxyPL, RouteControl routeControl, Stop stop) {
        String errorMessage = "";
        try {
            SoilTicket soilTicket = new SoilTicket();
            soilTicket.setCustomer(stop.getCustomer());
            soilTicket.setStop(stop);
            soilTicket.setRouteControl(routeControl);
            soilTicket.setRouteStopNumber(stop.getStopNumber());
            soilTicket.setInvoiceNumber(0);
            soilTicket.setInvoiceDate(routeControl.getDrivingDate());
            soilTicket.setProcessBusinessUnit(getActualBusinessUnit());
            // The count, import and export dates start at the maximum date, which marks them as
            // not yet done.
            soilTicket.setCountDate(ABSDateUtils.getABSMaxDate());
            soilTicket.setImportDate(ABSDateUtils.getABSMaxDate());
            soilTicket.setExportDate(ABSDateUtils.getABSMaxDate());
            soilTicket.setEmployee(null);
            soilTicket.setAllSoilTicketsLines(new ArrayList());

            errorMessage = "Cannot find soil lines";
            ArrayList soilPLPC = pdProductListPerCustomer.getSoilPLPC(stop.getCustomer(), routeControl.getDrivingDate());

            if (soilPLPC != null) {
                Iterator itSoilPLPC = soilPLPC.iterator();
                while (itSoilPLPC.hasNext()) {
                    errorMessage = "";
                    ProductListPerCustomer plpc = (ProductListPerCustomer) itSoilPLPC.next();
                    // Uniquely coded products of merchandise type 2 and lines with the special
                    // size get no soil ticket line.
                    if ((plpc.getProduct().getTypeOfMerchandise() == 2) && plpc.isCodeUniquely()) {
                        continue;
                    }
                    if (plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()) {
                        continue;
                    }
                    SoilTicketLine stl = new SoilTicketLine(-1);
                    stl.setProduct(plpc.getProduct());
                    stl.setSizeDefinition(plpc.getSizeDefinition());
                    stl.setFinishingMethod(plpc.getFinishingMethod());
                    stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                    stl.setUnrelatedLoan(false);
                    // 'I' marks the line for insert when the ticket is created.
                    stl.setDbFlag('I');
                    soilTicket.getAllSoilTicketsLines().add(stl);
                }
            }

            // A ticket without lines is never stored. An error message is reported instead.
            if (!soilTicket.getAllSoilTicketsLines().isEmpty()) {
                errorMessage = "Cannot create soil ticket for stop " + stop.getStopNumber();
                pdSoilTicket.create(soilTicket);
                proxyPL.setMessage("For stop " + stop.getStopNumber() + " generated soil ticket " + soilTicket.getSoilTicketNumber());
            } else {
                proxyPL.setErrorMessage("No soil lines found. Soil ticket for stop " + stop.getStopNumber() + " cannot be created.");
            }

        } catch (ServerArchipelException | ProcessCancelledException e) {
            proxyPL.setErrorMessage(errorMessage + " Soil ticket for stop cannot be created");
        }
    }

    private PackingNote createCorrectionDeliveryNote(InvoiceHeader invoice, ArrayList invoiceLines, DistributionPoint dip) throws Exception {
        PackingNoteLine line;
        PackingNote pn = new PackingNote();
        ArrayList pnl = new ArrayList(invoiceLines.size());
        Department dep = new Department(pdDepartment.getFirstDepartmentOfCustomer(invoice.getCustomer().getID()));
        pdDepartment.loadInfo(dep);

        // A distribution point with an ID of 0 or less is replaced, in place, by the first point
        // of the customer's first department. The caller's object is changed as well.
        if (dip.getID() <= 0) {
            getFirstDistributionPointAndLoadInfo(dip, dep.getID());
        }

        pn.setNoteNumber(pdPackingNote.getNoteNumber(getActualBusinessUnit().getCode()));
        pn.setProductionDate(invoice.getInvoiceDate());
        pn.setDeliveryDate(invoice.getInvoiceDate());
        pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
        pn.setRemark(resSettlement.getString("msgCompleteSettlement_24"));
        pn.setDistributionPoint(dip);
        pn.setDeliveryPoint(dip.getDeliveryPoint());
        pn.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
        pn.setProcessBU(getActualBusinessUnit());
        pn.setInternalProcessingBU(pn.getProcessBU());
        pn.setInvoiceBU(invoice.getInvoiceBusinessUnit());
        pn.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
        // A packing note cannot be created without a default plant department for the session.
        if (pn.getPlantDepartment() == null) {
            throw new ServerArchipelException(resSettlement.getString("msgCompleteSettlement_26"));
        }

        pn.setRoute(invoice.getRouteStop() != null ? invoice.getRouteStop().getRoute() : null);
        if (invoice.getStop() != null) {
            pdStop.loadInfo(invoice.getStop());
        }
        pn.setStop(invoice.getStop());
        pn.setStopNumber(invoice.getStop() != null ? invoice.getStop().getStopNumber() : 0);
        pn.setRouteControl(invoice.getRouteControl());
        pn.setSequenceNumber((byte) 1);
        pn.setOccupancy(dep.getOccupancy());
        pn.setInvoiceHeaderShortCut(invoice);
        pn.setOriginalDate(invoice.getInvoiceDate());
        pn.setEndDateForUse(invoice.getInvoiceDate());
        // Origin 3 is set on both the note and its lines.
        pn.setOrigin(3);
        pn.setDayNumber(ABSDateUtils.getABSDayOfWeek(invoice.getInvoiceDate()));
        pn.setCorrectedNoteNumber(0);
        pn.setConsignmentNoteID(-1);

        PackingNoteLine pnlFound;

        for (Iterator it = invoiceLines.iterator(); it.hasNext();) {
            InvoiceLineProduct invoiceline = (InvoiceLineProduct) it.next();
            // Invoice lines with the same product, size and finishing method are merged into one
            // packing note line, and their delivered quantities are summed.
            pnlFound = getExistingPackingNoteLine(pnl, invoiceline);
            if (pnlFound != null) {
                // The adjustment quantity is truncated to int when it is added.
                pnlFound.setDeliveredAmount(pnlFound.getDeliveredAmount() + (int) invoiceline.getAdjustmentDeliveredQty());
                pnlFound.setInvoiceHeader(invoice);
                continue;
            }
            line = new PackingNoteLine();
            line.setDbFlag('I');
            line.setProduct(invoiceline.getProduct());
            line.setSizeDefinition(invoiceline.getSizeDefinition());
            line.setFinishingMethod(invoiceline.getFinishingMethod());
            line.setDeliveredAmount((int) invoiceline.getAdjustmentDeliveredQty());

            line.setCustomCode(invoiceline.getCode());
            if (invoiceline.getDescription() != null && invoiceline.getDescription().length() > 30) {
                line.setCustomDesc(invoiceline.getDescription().substring(0, 29));
            } else {
                line.setCustomDesc(invoiceline.getDescription());
            }
            line.setAdjustmentReason(invoiceline.getAdjustmentReason());
            line.setOrigin(3);
            line.setInvoiceHeader(invoice);
            line.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(invoice.getInvoiceDate(), invoice.getCustomer().getID(), invoiceline.getProduct().getID(), invoiceline.getSizeDefinition().getID(), invoiceline.getFinishingMethod().getID()));
            line.setPackingNote(pn);
            pnl.add(line);
        }

        pn.setAllPackingNoteLines(pnl);
        pdPackingNote.create(pn);

        return pn;
    }

    private void getFirstDistributionPointAndLoadInfo(DistributionPoint dip, long departmentID) throws ServerArchipelException {
        dip.setID(pdDistributionPoint.getFirstDistributionPointOfDepartment(departmentID, false));
        pdDistributionPoint.loadInfo(dip);
    }

    private PackingNoteLine getExistingPackingNoteLine(ArrayList pnls, InvoiceLineProduct il) {
        // An empty or null list means no match, so the caller adds a new line.
        if (pnls == null || pnls.size() < 1) {
            return null;
        }
        PackingNoteLine pnl;
        for (Iterator it = pnls.iterator(); it.hasNext();) {
            pnl = (PackingNoteLine) it.next();
            // A match needs product, size and finishing method to be equal all at once.
            if (il.getProduct().equals(pnl.getProduct())
                    && il.getSizeDefinition().equals(pnl.getSizeDefinition())
                    && il.getFinishingMethod().equals(pnl.getFinishingMethod())) {
                return pnl;
            }
        }
        return null;
    }

    public SoilCount getSoilCount(long dipID, long customerID, long ldate, boolean loadCircInventory, boolean alsoLoanProd)
            throws ServerArchipelException {
        Date date = ABSDateUtils.fromLongToDate(ldate);
        try {
            return getSoilCount(dipID, customerID, date, loadCircInventory, false, alsoLoanProd, null);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        // Null is returned only when the handler does not rethrow.
        return null;
    }

    public ArrayList getSoilCounts(RouteControl routeControl, boolean loadCircInv, long stopId) throws ServerArchipelException {
        return getSoilCounts(routeControl, loadCircInv, stopId, false);
    }

    public ArrayList getSoilCounts(RouteControl routeControl, boolean loadCircInv, long stopId, boolean isForRouteAssistant) throws ServerArchipelException {
        try {
            boolean onlyExisting = false;
            // Any stopId other than -1 restricts the search to that stop and switches onlyExisting
            // on.
            if (stopId != -1) {
                onlyExisting = true;
            }
            ArrayList soilCounts = new ArrayList();

            ArrayList dipPerRouteControl = pdDistributionPoint.getAllActiveDistrPointsForRouteControl(routeControl.getID(), stopId);
            if (dipPerRouteControl == null || dipPerRouteControl.isEmpty()) {
                return soilCounts;
            }

            long previousCustomerID = -1;
            Stop firstStopPerCustomer = null;

            Stop stop;
            Iterator itDip = dipPerRouteControl.iterator();
            while (itDip.hasNext()) {
                DistributionPoint dip = (DistributionPoint) itDip.next();
                List<SoilCount> soilCountsPerDP = self(this).loadOrCreateSoilCount(dip.getID(), routeControl.getDrivingDate());
                Iterator<SoilCount> itSCL = soilCountsPerDP.iterator();
                while (itSCL.hasNext()) {
                    SoilCount soilCount = itSCL.next();

                    // The loaded or created count is passed in, so the full overload fills this
                    // same instance for the route's driving date.
                    soilCount = getSoilCount(dip.getID(), dip.getDepartment().getCustomer().getID(), routeControl.getDrivingDate(), loadCircInv, onlyExisting, false, soilCount, isForRouteAssistant);

                    stop = pdStop.getFirstStopForDeliveryPoint(dip.getDepartment().getCustomer().getID(), routeControl.getID(), dip.getDeliveryPoint().getID());
                    soilCount.setDistributionPoint(dip);

                    // The customer's stop list is fetched only when the customer changes from the
                    // previous point. This relies on points of one customer coming next to each
                    // other. The first stop in that list is used when no stop is found for the
                    // delivery point.
                    if (previousCustomerID != dip.getDepartment().getCustomer().getID()) {
                        List<Stop> stops = pdStop.getStopsForCustomerInRouteControl(dip.getDepartment().getCustomer().getID(), routeControl.getID(), true);
                        // This assumes the customer has at least one stop in the route control. An
                        // empty list throws and ends up in the handler below.
                        firstStopPerCustomer = stops.get(0);
                    }
                    soilCount.setStop(stop == null ? firstStopPerCustomer : stop);
                    previousCustomerID = dip.getDepartment().getCustomer().getID();

                    soilCounts.add(soilCount);
                }

            }
            return soilCounts;
        } catch (Exception e) {
            // On failure the handler runs and an empty list is returned, unless the handler itself
            // throws.
            ExceptionHandlerServer.handle(e);
        }
        return new ArrayList();
    }

    protected SoilCount getSoilCount(long dipID, long customerID, Date date) throws ServerArchipelException {
        return getSoilCount(dipID, customerID, date, false);
    }
}
