package obvatia.bl.billing;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilHistory;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

    private Session session = AppServer.getCurrentSession();

    private IPDRouteControl pdRouteControl;
    private IPDRoute pdRoute;

    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDCustomer pdCustomer;
    private IPDDistributionPoint pdDistributionPoint;

    private IPDSoilHistory pdSoilHistory;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDUnrelatedLoan pdUnrelatedLoan;
    private IPDStop pdStop;
    private IPDRouteStop pdRouteStop;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDCustomerActivities pdCustomerActivities;

    private IPDEmployee pdEmployee;
    private IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
    private IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;


    public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory,
                                          boolean futureDeliveryDate, long cleanroomBatchID, String customerContainer,
                                          boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, futureDeliveryDate, false,
                cleanroomBatchID, customerContainer, setNotExitForNotVistingDate, requiredSterilizationDate);
    }

    /**
     * Books every soil line of the header: soil history, returns or delivery variations, unrelated
     * loans and on-site inventory adjustments. For a SoilTicket the customer comes from the ticket
     * and the distribution point from the customer's last department; for a SoilCount it is the
     * other way round.
     */
    public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory,
                                          boolean futureDeliveryDate, boolean isFromRouteAssistant, long cleanroomBatchID,
                                          String customerContainer, boolean setNotExitForNotVistingDate,
                                          Date requiredSterilizationDate) throws ServerArchipelException {
        Date date = null;


        long sizeStarID = 0;

        long bkrouteID = routeID;

        long plantIdOfRoute = 0;
        // A routeID of 0 or less means no route, and the plant then stays 0.
        if (routeID > 0) {
            plantIdOfRoute = HelperService.getIDByCode("ROUTE", "ROUTE_ID",
                    "PLANT_ID", routeID);
        }
        String referenceNumberUnrelatedLoan = null;
        String referenceNumber = null;
        long customerID = -1;
        long dipID = -1;
        long deptID = -1;
        long currencyID = -1;
        sizeStarID = pdSizeDefinition.getSizeStarID();
        int ssDelVarDateDetermination = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "DELVARDATEDETERMINATION");
        if (soilHeader instanceof SoilTicket) {
            InvoiceHeader ih = pdInvoiceHeader.getInvoiceHeaderByNumber(((SoilTicket) soilHeader).getInvoiceNumber());
            referenceNumberUnrelatedLoan = (ih != null) ? ih.getSplitUpDesc() : null;

            referenceNumber = String.valueOf(((SoilTicket) soilHeader).getSoilTicketNumber());
            customerID = ((SoilTicket) soilHeader).getCustomer().getID();
            dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);
        }
        if (soilHeader instanceof SoilCount) {
            dipID = ((SoilCount) soilHeader).getDistributionPoint().getID();
            customerID = pdDistributionPoint.getCustomerOfDistributionPoint(dipID);
        }
        List soilLines = soilHeader.getAllSoilLines();
        if (soilLines != null) {
            if (!soilLines.isEmpty()) {
                Iterator itl = soilLines.iterator();
                while (itl.hasNext()) {
                    SoilLine soilLine = (SoilLine) itl.next();
                    // -999 marks a quantity that was not entered
                    int qtyCounted = (soilLine.getCounted() == -999) ? 0 : soilLine
                            .getCounted();
                    int qtyAbused = (soilLine.getAbused() == -999) ? 0 : soilLine
                            .getAbused();
                    // A line is processed when any of its four quantities is nonzero; lines where
                    // all are zero are skipped completely. The rejected and shortage values are
                    // used as they are, without the -999 check applied to counted and abused.
                    if (qtyCounted != 0 || qtyAbused != 0 || soilLine.getRejectedTyped() != 0 || soilLine.getShortageTyped() != 0) {
                        // Abused pieces count as soil. For example, counted 8 and abused 2 give
                        // qtySoil 10; the soil history receives 10 with 2 of them marked abused.
                        int qtySoil = qtyCounted + qtyAbused;
                        // Each write for a line is in its own try block, so a failure is handled
                        // and the remaining writes and lines still go ahead. The result can
                        // therefore be partial.
                        try {
                            this.writeUpdateSoilHistory(soilHeader, soilLine,
                                    customerID, dipID, qtySoil, qtyAbused, 0, 0, 0);
                        } catch (Exception e) {
                            ExceptionHandlerServer.handle(e);

                        }
                        if (!soilLine.isUnrelatedLoan()) {
                            long plpcID = pdProductListPerCustomer
                                    .getMostRecentInactivePLPC(customerID, soilLine
                                            .getProduct().getID(), soilLine.getSizeDefinition().getID(),
                                            soilLine.getFinishingMethod().getID(),
                                            soilHeader.getCountDate());
                            // When a recent inactive customer product list entry exists, only the
                            // counted quantity, without abused, is added to its returned quantity,
                            // and no delivery variation is written. In that case this line leaves
                            // the returned date unchanged.
                            if (plpcID > -1) {

                                pdProductListPerCustomer
                                        .increaseQuantityReturnedWith(plpcID, qtyCounted);
                            } else {
                                // A SoilCount uses the current time as the base date, while a
                                // SoilTicket uses the driving date of its route control after
                                // loading it.
                                Date date2 = new Date(System.currentTimeMillis());
                                if (soilHeader instanceof SoilTicket) {
                                    RouteControl routeControl = ((SoilTicket) soilHeader).getRouteControl();
                                    pdRouteControl.loadInfo(routeControl);
                                    date2 = routeControl.getDrivingDate();
                                }
                                try {
                                    // routeID is changed further down to the route that was found
                                    // for the previous line, so it is reset to the caller's value
                                    // before each line.
                                    routeID = bkrouteID;
                                    DeliveryVariations dvSoilCount = writeDeliveryVariationsSoilCount(soilHeader, soilLine, routeID, sizeStarID,
                                            qtySoil, qtyAbused, date2, futureDeliveryDate, isFromRouteAssistant, 0, ssDelVarDateDetermination,
                                            cleanroomBatchID, setNotExitForNotVistingDate);

                                    // The returned date is the delivery date of the last line that
                                    // wrote a delivery variation. If no line did, the method
                                    // returns null.
                                    date = dvSoilCount.getDeliveryDate();

                                    Route route = null;
                                    int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
                                    // Settings 3 and 4 of ROUTECONTROLCREATION, or a cleanroom
                                    // batch, require a delivery route to be found. Only settings 3
                                    // and 4 also create a missing route control.
                                    if (settingRouteControl == 3 || settingRouteControl == 4 || cleanroomBatchID > 0) {

                                        RouteStop routeStop = null;
                                        if (routeID > 0) {
                                            route = new Route(routeID);
                                            // Coming from the route assistant, the stop is looked
                                            // up in the route's own plant instead of the session's
                                            // plant.
                                            routeStop = pdRouteStop.getRouteStopForCustomerForDate(customerID, date, -1, (isFromRouteAssistant) ? plantIdOfRoute : this.getActualBusinessUnit().getPlant().getID());
                                        } else {
                                            DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
                                            routeStop = deliverySchemesProcedures.getRouteStopForCustomer(date, customerID, -1, getActualBusinessUnit().getPlant(), 0);
                                        }

                                        // A route stop found here overrides the Route built from
                                        // routeID.
                                        if (routeStop != null) {
                                            route = routeStop.getRoute();
                                        }
                                        if (route != null) {
                                            pdRoute.loadInfo(route);
                                            if (route.getDriver() != null) {
                                                pdEmployee.loadInfo(route.getDriver());
                                            }
                                            routeID = route.getID();
                                            if (settingRouteControl == 3 || settingRouteControl == 4) {
                                                RouteControl rc = null;
                                                if (routeID > 0) {
                                                    rc = pdRouteControl.getRouteControlForRouteAndDate(routeID, date);
                                                }
                                                if (routeID > 0 && rc == null) {
                                                    PackingNoteGenerator packingNoteGenerator = Main.getBean(PackingNoteGenerator.class);
                                                    // A route control is created only when none exists
                                                    // yet for this route and date, so a route gets at
                                                    // most one per delivery date from this path.
                                                    packingNoteGenerator.createNewRouteControl(route, date, (isFromRouteAssistant) ? new Plant(plantIdOfRoute) : route.getPlant(), 1, true);
                                                }
                                            }
                                        }
                                    }

                                    // Cleanroom batch content is recorded only for a SoilCount
                                    // line with a customer product list entry, because
                                    // processingForCleanroomBatch casts both the header and the
                                    // line and reads the entry's soil weight.
                                    if (cleanroomBatchID > 0 && soilHeader instanceof SoilCount && ((SoilCountLine) soilLine).getPlpc() != null) {
                                        processingForCleanroomBatch(soilHeader, cleanroomBatchID, customerContainer,
                                                (SoilCountLine) soilLine, qtySoil, dvSoilCount, route, requiredSterilizationDate, customerID);
                                    }
                                } catch (Exception e) {
                                    ExceptionHandlerServer.handle(e);

                                }
                            }
                        }
                        if (soilLine.isUnrelatedLoan()) {
                            try {
                                // The quantity passed is soil plus abused again. Because qtySoil
                                // already includes abused, the abused pieces are counted twice.
                                // For example, counted 8 and abused 2 pass 12.
                                pdUnrelatedLoan.processUnrelatedLoan(customerID, soilLine
                                                .getProduct().getID(), soilLine.getSizeDefinition().getID(),
                                        qtySoil + (double) qtyAbused,
                                        referenceNumberUnrelatedLoan,
                                        "returnedqty", true,
                                        soilHeader.getCountDate());
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle(e);

                            }
                        }
                        // createOnSiteAdjustments
                        if (recordOnSiteInventory && ((qtyCounted + qtyAbused) != 0)) {
                            try {
                                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
                                        soilHeader.getCountDate(),
                                        customerID, dipID, soilLine.getProduct().getID(),
                                        soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(),
                                        4,
                                        referenceNumber, -(qtyCounted + qtyAbused));
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle(e);

                            }
                        }
                        if (recordOnSiteInventory && soilLine.getShortageTyped() != 0) {
                            try {
                                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
                                        soilHeader.getCountDate(),
                                        customerID, dipID, soilLine.getProduct().getID(),
                                        soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(),
                                        10,
                                        referenceNumber, -soilLine.getShortageTyped());
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle(e);

                            }
                        }
                        if (recordOnSiteInventory && soilLine.getRejectedTyped() != 0) {
                            try {
                                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
                                        soilHeader.getCountDate(),
                                        customerID, dipID, soilLine.getProduct().getID(),
                                        soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(),
                                        11,
                                        referenceNumber, -soilLine.getRejectedTyped());
                            } catch (Exception e) {
                                ExceptionHandlerServer.handle(e);
                            }
                        }
                        // The department and currency are each looked up at most once per call, at
                        // the first line that has shortage or rejected quantities. The values
                        // found are not used anywhere in this method.
                        if (soilLine.getShortageTyped() + soilLine.getRejectedTyped() > 0) {
                            if (deptID == -1) {
                                deptID = HelperService.getIDByCode(
                                        "DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
                                        "DEPARTMENT_ID", dipID);
                            }
                            if (currencyID == -1) {
                                Currency currency = pdCustomer
                                        .getCustomerCurrency(customerID);
                                currencyID = (currency != null) ? currency.getID() : -1;
                            }

                        }
                    }
                }
            }
        }

        // Stops are updated once, after all lines, and only for a SoilCount.
        if (soilHeader instanceof SoilCount) {
            pdStop.updateStopsForCompleteSoilCount(dipID);
        }
        return date;
    }


    public void processingForCleanroomBatch(SoilHeader soilHeader, long cleanroomBatchID,
                                            String customerContainer, SoilCountLine soilLine, int qtySoil, DeliveryVariations dvSoilCount, Route route,
                                            Date requiredSterilizationDate, long customerID) throws ServerArchipelException {
        CleanroomBatchCustomer cleanroomBatchCustomer = createOrUpdateCleanroomBatchCustomer(soilHeader, cleanroomBatchID, dvSoilCount,
                route, requiredSterilizationDate);

        createOrUpdateCleanroomBatchCountContent(soilHeader, customerContainer, soilLine, qtySoil,
                dvSoilCount, requiredSterilizationDate, customerID, cleanroomBatchCustomer);
    }


    public void createOrUpdateCleanroomBatchCountContent(SoilHeader soilHeader,
                                                         String customerContainer, SoilCountLine soilLine, int qtySoil,
                                                         DeliveryVariations dvSoilCount, Date requiredSterilizationDate, long customerID,
                                                         CleanroomBatchCustomer cleanroomBatchCustomer) throws ServerArchipelException {
        CleanroomBatchCountContent cleanroomBatchCountContent;

        cleanroomBatchCountContent = new CleanroomBatchCountContent();
        cleanroomBatchCountContent.setProductLink(new ProductLink(soilLine.getProduct().getID()));
        cleanroomBatchCountContent.setSizeDefinitionLink(new SizeDefinitionLink(soilLine.getSizeDefinition().getID()));
        cleanroomBatchCountContent.setFinishingMethod(soilLine.getFinishingMethod());
        cleanroomBatchCountContent.setCleanroomBatchCustomer(cleanroomBatchCustomer);
        cleanroomBatchCountContent.setCustomerContainer(customerContainer);
        // getUnique finds an existing content row with the same product, size, finishing method,
        // batch customer and container. An ID of 0 or less means a new row is created.
        cleanroomBatchCountContent.setID(pdCleanroomBatchCountContent.getUnique(cleanroomBatchCountContent));
        // A sterilization date is kept only if the customer product list requires sterilization.
        // Otherwise it becomes null and is never written.
        requiredSterilizationDate = verifyIfSterilizationDateIsRequired(soilLine, requiredSterilizationDate, customerID);
        if (cleanroomBatchCountContent.getID() <= 0) {
            cleanroomBatchCountContent.setQuantity(qtySoil);
            cleanroomBatchCountContent.setDeliveryVariations((dvSoilCount.getID() > 0) ? dvSoilCount : null);
            cleanroomBatchCountContent.setEntryWorkstation(session.getWorkstation());
            cleanroomBatchCountContent.setProductWeight(soilLine.getPlpc().getSoilWeight());
            cleanroomBatchCountContent.setSoilCount((SoilCount) soilHeader);
            if (requiredSterilizationDate != null) {
                cleanroomBatchCountContent.setRequiredSterilizationDate(requiredSterilizationDate);
            }
            pdCleanroomBatchCountContent.create(cleanroomBatchCountContent);
        } else {
            // An existing row has its quantity increased by qtySoil rather than replaced, and its
            // other fields are left unchanged.
            pdCleanroomBatchCountContent.updateByAddingToColumn(
                    "CLEANROOMBATCHCOUNTCONTENT",
                    "CLEANROOMBATCHCOUNTCONTENT_ID",
                    cleanroomBatchCountContent.getID(), "QUANTITY",
                    qtySoil);
            if (requiredSterilizationDate != null) {
                pdCleanroomBatchCountContent.updateColumn(
                        "CLEANROOMBATCHCOUNTCONTENT",
                        "REQUIREDSTERILIZATIONDATE",
                        cleanroomBatchCountContent.getID(), requiredSterilizationDate);
            }
        }
    }


    /**
     * Returns null when a date was given but sterilization is not required for this customer,
     * product, size and finishing method. A null input is returned unchanged without any lookup.
     */
    public Date verifyIfSterilizationDateIsRequired(SoilCountLine soilLine, Date requiredSterilizationDate, long customerID) throws ServerArchipelException {
        if (requiredSterilizationDate != null) {
            boolean sterilizationDateRequired = pdProductListPerCustomer.isSterilizationRequired(
                    customerID,
                    soilLine.getProduct().getID(),
                    soilLine.getSizeDefinition().getID(),
                    soilLine.getFinishingMethod().getID(), false);

            if (!sterilizationDateRequired) {
                return null;
            }
        }
        return requiredSterilizationDate;
    }


    /**
     * Matches an existing batch customer on batch, distribution point, delivery date and route,
     * and creates one only when none is found. An existing row is never updated, so a new
     * sterilization date is not stored on it.
     */
    public CleanroomBatchCustomer createOrUpdateCleanroomBatchCustomer(SoilHeader soilHeader,
                                                                       long cleanroomBatchID, DeliveryVariations dvSoilCount, Route route,
                                                                       Date requiredSterilizationDate) throws ServerArchipelException {
        CleanroomBatchCustomer cleanroomBatchCustomer;

        cleanroomBatchCustomer = new CleanroomBatchCustomer();
        cleanroomBatchCustomer.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
        cleanroomBatchCustomer.setDistributionPoint(((SoilCount) soilHeader).getDistributionPoint());
        cleanroomBatchCustomer.setDeliveryDate(dvSoilCount.getDeliveryDate());
        cleanroomBatchCustomer.setDeliveryRoute(route);
        cleanroomBatchCustomer.setID(pdCleanroomBatchCustomer.getUnique(cleanroomBatchCustomer));
        if (requiredSterilizationDate != null) {
            cleanroomBatchCustomer.setRequiredSterilizationDate(requiredSterilizationDate);
        }
        if(cleanroomBatchCustomer.getID() <= 0){
            pdCleanroomBatchCustomer.create(cleanroomBatchCustomer);
        }
        return cleanroomBatchCustomer;
    }


    /**
     * Writes one soil history row per customer, distribution point, product, size, business unit
     * and receiving date, or adds the given quantities to the matching row. The heavy soil, clean
     * return and loss quantities are always 0 when called from processCompleteSoilHeader.
     */
    protected void writeUpdateSoilHistory(SoilHeader soilHeader,
                                          SoilLine soilLine, long customerID, long dipID, int qtySoil,
                                          int qtyAbused, int qtyHeavySoil, int qtyCleanReturn, int qtyLoss) throws Exception {
        SoilHistory soilHistory = new SoilHistory();
        Date receivingDate = null;
        int dayNumber;
        int weekNumber;
        int yearNumber;

        // SoilTicket takes the invoice date and SoilCount takes the count date. For any other
        // header type the receiving date stays null and is passed on to the date helpers
        // unchanged.
        if (soilHeader instanceof SoilTicket) {
            receivingDate = ((SoilTicket) soilHeader).getInvoiceDate();
        }
        if (soilHeader instanceof SoilCount) {
            receivingDate = ((SoilCount) soilHeader).getCountDate();
        }
        dayNumber = ABSDateUtils.getABSDayOfWeek(receivingDate);
        weekNumber = ABSDateUtils.getWeekNumber(receivingDate);
        yearNumber = ABSDateUtils.getYearNumberOfWeek(receivingDate);
        soilHistory.setCustomerLink(new CustomerLink(customerID));
        soilHistory.setDistributionPoint(new DistributionPoint(dipID));
        soilHistory.setProductLink(new ProductLink(soilLine.getProduct().getID()));
        soilHistory.setSizeDefinitionLink(new SizeDefinitionLink(soilLine.getSizeDefinition().getID()));
        soilHistory.setProcessBusinessUnit(new BusinessUnit(soilHeader.getProcessBusinessUnit().getID()));
        soilHistory.setReceivingDate(receivingDate);
        soilHistory.setYear(yearNumber);
        soilHistory.setWeek(weekNumber);
        soilHistory.setDayNumber(dayNumber);
        soilHistory.setInvoiceHeader(null);
        if ((soilHeader instanceof SoilCount) && ((SoilCount) soilHeader).getBagTag() != null) {
            soilHistory.setBagTag(((SoilCount) soilHeader).getBagTag());
        }

        // The invoice business unit falls back to the process business unit unless the customer
        // and product have one with an ID above 0. It is set before getUnique, so it may take part
        // in matching an existing row.
        long invoiceBusinessUnitID = pdCustomerActivities.getInvoiceBUForCustProduct(soilHistory.getCustomerLink().getID(),
                soilHistory.getProductLink().getID(), soilHistory.getProcessBusinessUnit().getID());
        if (invoiceBusinessUnitID > 0) {
            soilHistory.setInvoiceBusinessUnit(new BusinessUnit(invoiceBusinessUnitID));
        } else {
            soilHistory.setInvoiceBusinessUnit(soilHistory.getProcessBusinessUnit());
        }
        SoilHistory soilHistoryOLD = null;
        soilHistoryOLD = pdSoilHistory.getUnique(soilHistory, true);
        // getUnique is read without a null check, so it must return an object whose ID is -1 when
        // no matching row exists; a null here would throw before anything is stored.
        if (soilHistoryOLD.getID() == -1) {
            soilHistory.setQuantitySoil(qtySoil);
            soilHistory.setQuantityAbused(qtyAbused);
            soilHistory.setQuantityHeavySoil(qtyHeavySoil);
            soilHistory.setQuantityCleanReturn(qtyCleanReturn);
            soilHistory.setQuantityLoss(qtyLoss);
        } else {
            // An existing row is updated by adding to its quantities, not by replacing them. For
            // example, a stored soil quantity of 10 plus a new qtySoil of 4 is saved as 14, so
            // processing the same line twice counts it twice.
            soilHistory.setID(soilHistoryOLD.getID());
            soilHistory.setQuantityAbused(soilHistoryOLD.getQuantityAbused() + qtyAbused);
            soilHistory.setQuantitySoil(soilHistoryOLD.getQuantitySoil() + qtySoil);
            soilHistory.setQuantityHeavySoil(soilHistoryOLD.getQuantityHeavySoil() + qtyHeavySoil);
            soilHistory.setQuantityCleanReturn(soilHistoryOLD.getQuantityCleanReturn() + qtyCleanReturn);
            soilHistory.setQuantityLoss(soilHistoryOLD.getQuantityLoss() + qtyLoss);
        }
        try {
            if (soilHistoryOLD.getID() == -1) {
                pdSoilHistory.create(soilHistory, false);
            } else {
                pdSoilHistory.store(soilHistory);
            }
        } catch (UniqueConstrainedException ex) {
            // another entry was created meanwhile: store the quantities on it instead
            if (soilHistoryOLD.getID() == -1) {
                pdSoilHistory.store(soilHistory);
            }
        }

    }

}
