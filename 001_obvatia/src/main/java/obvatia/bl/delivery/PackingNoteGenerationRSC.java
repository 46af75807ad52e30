/*
 * Generates packing notes for a list of route controls, reporting progress, warnings and errors
 * through a progress listener. generatePackingNotes is the driver: it locks the delivery-note
 * sequence of the processing business unit, loads the route, route stops and inactive stops of
 * every route control, and skips those that are invoiced, not yet scrutinised or blocked by
 * unfinished soil-count settlement. It then hands each remaining route control to
 * processRouteStops, which classifies each stop by status and passes the customers to be packed to
 * a PackingNoteGenerator. processRouteStops and the straight-even-return and soil-ticket updates
 * are each invoked through self(this) with REQUIRES_NEW transactions, so their work commits route
 * control by route control and stop by stop. The settings read at initialisation and the
 * pre-packing flag are bean state shared by every step.
 */
package obvatia.bl.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Implements business logic for packing notes generation.
 */
@Service
@Scope(value = "prototype")
public class PackingNoteGenerationRSC implements MethodObject{
    private static final String TAB = "\t";
    private static final String BLANK = " ";
    /**
     * Logger bound to the runtime class; initialize sets it to debug level each time a bean is set
     * up.
     */
    protected Logger logger = Logger.getLogger(getClass());

    private ABSResourceBundle res;
    /**
     * Session of the current thread, captured when the bean is constructed; its language picks the
     * message bundle and its business unit picks the plant whose settings are read.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Set once in readSystemSettingsAndModules; when false, every scrutiny status check in this
     * class is bypassed.
     */
    private boolean hasScrutinyModule;
    private IPDPackingNote pdPackingNote;
    private IPDRoute pdRoute;
    private IPDRouteStop pdRouteStop;
    private IPDStop pdStop;
    private IPDRouteControl pdRouteControl;
    private IPDCustomer pdCustomer;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    /**
     * Combined with the DTO flag at the start of generatePackingNotes by a logical or, so once
     * true it stays true for the life of this bean.
     */
    private boolean generatePrePackingNotes;
    /**
     * Holds the AUTOMATICSOILPROCESSING plant setting; only the value 1 turns on soil-ticket
     * completion before a route control is processed. If reading the setting fails it keeps its
     * default of 0.
     */
    private int automaticSoilCountProcessing;
    
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDProductFinishingMethod pdProductFinishingMethod;
    private IPDTransportArticle pdTransportArticle;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDSoilTicket pdSoilTicket;


    public PackingNoteGenerationRSC() {
    }

    @PostConstruct
    public void initialize(){
        // The bundle must be loaded before readSystemSettingsAndModules, because its error handler
        // reads a message from it.
        logger.setLevel(Level.DEBUG);
        this.res = ABSResourceBundle.getBundle("ServerMessages_Res",
                ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
        readSystemSettingsAndModules();
    }

    private void readSystemSettingsAndModules() {
        hasScrutinyModule = AppServer.getInstance().hasModule(ABSModules.SCRUTINY);
        try {
            // A failure here is only logged, so generation still runs, just without automatic
            // soil-count processing.
            automaticSoilCountProcessing = AppServer.getInstance().getIntSettingValue(this.session.getCurrentBusinessUnit().getPlant(), "AUTOMATICSOILPROCESSING");
        }
        catch (ServerArchipelException ex) {
           ExceptionHandlerServer.handleWithLogOnly(ex, this.res.getString("Generate_packing"));
        }
    }
    
    
    /**
     * Generates packing notes for the route controls selected in the given DTO.
     * 
     * @param pl the progress listener that shows information about the generation process
     * @param dtoGeneratePackingNote the generation selections
     * @throws ServerArchipelException
     */
    public void generatePackingNotes(CallbackObject pl, DTOGeneratePackingNote dtoGeneratePackingNote) throws ServerArchipelException {
        generatePrePackingNotes = generatePrePackingNotes || dtoGeneratePackingNote.isGeneratePrePackingNotes();
        // One generator serves all route controls of this call, so its collected delivery
        // variations and extra bag tags span the whole run.
        PackingNoteGenerator pg = getCommon(generatePrePackingNotes);
        // Starts an empty list that the generator fills while processing; the finally block passes
        // it to updateProcessedDVNotOnPN once all route controls are done.
        pg.setDvToBeUpdated(new ArrayList<>());
        BusinessUnit processBU = dtoGeneratePackingNote.getProcessingBusinessUnit();
        ArrayList<RouteControl> routeControls = dtoGeneratePackingNote.getRouteControls();
        ArrayList<String> routesNotProcessedList = new ArrayList();
        // All messages go through this proxy, which also logs them under the dialog code and the
        // process name.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dtoGeneratePackingNote.getDialogCode(), "GeneratePackingNotes", session);

        // With no route controls nothing is locked, started or logged; the method simply returns.
        if (routeControls != null && !routeControls.isEmpty()) {
            try {
                // The lock is taken inside the try, so the finally block releases it on every path
                // out of the loop, including cancellation.
                PlantService.lockBUSequence(processBU, "SEQ_DELIVERYNOTE");
                proxyPL.startProcess();
                writePNSelections(proxyPL, routeControls, dtoGeneratePackingNote);
                // Resets the per-customer bag-tag table before any route control is processed;
                // processExtraBagTags reads it after the loop, so it must not be replaced mid-run.
                this.pdPackingNote.setBtCreatedPerCust(new Hashtable());

                // Load route, route stops and inactive stops for each route control
                for (RouteControl routeControl : routeControls) {
                    // Loading everything first lets the progress bar be sized from the total
                    // number of route stops before the first stop is processed.
                    loadRouteControlInfo(dtoGeneratePackingNote, routeControl);
                }

                // The bar size is the sum of route stops over all route controls; route controls
                // whose stops were not loaded count as zero.
                proxyPL.setNoOfUnitsBar(calculateNumberOfRouteStops(routeControls));

                for (RouteControl routeControl : routeControls) {
                    proxyPL.setMessage(this.res.getString("Process_Route_Control") + " " + routeControl.getRoute().getRouteNumber());

                    // Runs before the invoice and scrutiny checks, so soil-ticket completion can
                    // happen even for a route control that is skipped afterwards. A non-null
                    // result is the route number of a route control whose previous settlement is
                    // incomplete.
                    String notProcessedRouteControl = getNotProcessedRouteControl(pl, proxyPL, routeControl);
                    if (notProcessedRouteControl != null) {
                        routesNotProcessedList.add(notProcessedRouteControl);
                        continue;
                    }

                    // A production date given in the selection overrides the one derived from the
                    // route control's packing day.
                    Date pnProductionDateCalc = dtoGeneratePackingNote.getProductionDate();
                    if (pnProductionDateCalc == null) {
                        pnProductionDateCalc = calculateProductionDate(routeControl);
                    }
                    // Same skip condition as in loadRouteControlInfo; for these route controls the
                    // route stops were never loaded, so they must be skipped before the stops are
                    // read.
                    if (routeControl.getInvoicesGenStatus() == 3) { // InvoiceGenerationStatus.INVOICES_GENERATED
                        proxyPL.setWarningMessage("\t" + this.res.getString("Invoices_are_already"));
                        continue;
                    }
                    // No packing note generation while the route control scrutiny has not started
                    if (hasScrutinyModule
                            && routeControl.getScrutinyStatus() == 10) { //RouteControlScrutinyStatus.NOT_STARTED
                        proxyPL.setWarningMessage(TAB + this.res.getString("ScrutinyStatus_not_started"));
                        continue;
                    }
                    if (routeControl.getRoute().getAllRouteStops() != null && !routeControl.getRoute().getAllRouteStops().isEmpty()) {
                        DTOProcessRouteStop dtoProcessRouteStop = fillDTOProcessRouteStop(dtoGeneratePackingNote, processBU, routeControl, pnProductionDateCalc);
                        // Runs through self(this), like each @AbsTransactional method here, so
                        // each route control commits in its own transaction and a failure in one
                        // does not undo those already processed.
                        self(this).processRouteStops(dtoProcessRouteStop, proxyPL, pg);
                    }
                    else {
                        proxyPL.setWarningMessage(TAB + this.res.getString("No_data_found_"));
                    } // end else route stops             
                } // end for routecontrol loop                 
                
                //process extra bagTags
                pg.processExtraBagTags(processBU, this.pdPackingNote.getBtCreatedPerCust());
                
                if (!routesNotProcessedList.isEmpty()) {
                    // The collected route numbers are joined with commas; for example, unprocessed
                    // routes 12 and 15 produce "12,15" appended to the message.
                    String routeIDs = routesNotProcessedList.stream().collect(Collectors.joining(","));
                    String errorMessage = this.res.getString("msgErrorNotProcessedRouteControls") + routeIDs;
                    proxyPL.endProcess(session);
                    throw new WarningException(errorMessage, null);
                }
            }
            catch (ProcessCancelledException pce) {
                // Cancellation is passed on unchanged so the caller sees it; only the finally
                // steps run.
                throw pce;
            }
            catch (SeqNextValFailure snvfe) {
                // A sequence failure stops the remaining route controls but is only logged, not
                // rethrown to the caller.
                ExceptionHandlerServer.handleWithLogOnly(snvfe, "");
            }
            catch (Exception ex) {
                proxyPL.setErrorMessage(this.res.getString("Error_") + " " + ex.getMessage());
                if (!routesNotProcessedList.isEmpty()) {
                    // When route controls were left unprocessed, the exception is rethrown instead
                    // of only logged, so the warning built above reaches the caller.
                    throw ex;
                }
                ExceptionHandlerServer.handleWithLogOnly(ex, this.res.getString("Generate_packing1"));
            }
            finally {
                // The finally block always releases the sequence lock, updates the collected
                // delivery variations and ends the progress listener, even when a route control
                // fails or a warning is thrown. The lock is released for the processing business
                // unit, for which it was taken.
                PlantService.unlockBUSequence(processBU, "SEQ_DELIVERYNOTE");
                // Runs even after a failure, so delivery variations already handled are updated
                // before the process ends.
                pg.updateProcessedDVNotOnPN(pg.getDvToBeUpdated());
                proxyPL.endProcess(this.session);
            }
        }
    }

    private DTOProcessRouteStop fillDTOProcessRouteStop(DTOGeneratePackingNote dtoGeneratePackingNote, BusinessUnit processBU, RouteControl routeControl, Date pnProductionDateCalc) {
        DTOProcessRouteStop dtoProcessRouteStop = new DTOProcessRouteStop();
        // Copies the selection values into a fresh DTO per route control; processRouteStops may
        // later change its production dates, so one is built per route control rather than shared.
        dtoProcessRouteStop.setMinPackingDepartmentCode(dtoGeneratePackingNote.getMinPackingDepartmentCode());
        dtoProcessRouteStop.setMaxPackingDepartmentCode(dtoGeneratePackingNote.getMaxPackingDepartmentCode());
        dtoProcessRouteStop.setProductionDate(dtoGeneratePackingNote.getProductionDate());
        dtoProcessRouteStop.setPnProductionDateCalc(pnProductionDateCalc);
        dtoProcessRouteStop.setSkipDepartments(dtoGeneratePackingNote.isSkipDepartments());
        dtoProcessRouteStop.setSsRestrictGeneratePN(dtoGeneratePackingNote.getSsRestrictGeneratePN());
        dtoProcessRouteStop.setFromExchangeCart(dtoGeneratePackingNote.isFromExchangeCart());
        dtoProcessRouteStop.setSplitByReference(dtoGeneratePackingNote.isSplitByReference());
        dtoProcessRouteStop.setProcessBU(processBU);
        dtoProcessRouteStop.setRouteControl(routeControl);
        dtoProcessRouteStop.setFilterForInternalBU(dtoGeneratePackingNote.isFilterForInternalBU());
        return dtoProcessRouteStop;
    }

    private void loadRouteControlInfo(DTOGeneratePackingNote dtoGeneratePackingNote, RouteControl routeControl) throws ServerArchipelException {
        // Must run first: the invoice and scrutiny statuses checked next, and the route read
        // below, come from this load.
        loadRouteAndRouteControl(routeControl, dtoGeneratePackingNote.getProductionDate());
        if (routeControl.getInvoicesGenStatus() == 3 // InvoiceGenerationStatus.INVOICES_GENERATED
                || (hasScrutinyModule && routeControl.getScrutinyStatus() == 10)) // RouteControlScrutinyStatus.NOT_STARTED
        { // no need to continue
            return;
        }

        // A put-up-report-per-customer value of 1 selects ascending sort of the route stops; any
        // other value selects the other order.
        boolean sortAsc = routeControl.getRoute().getPutUpReportPerCustomer() == 1;
        // Both lists are restricted to the processing business unit, and to the internal business
        // unit filter when it is set.
        routeControl.getRoute().setAllRouteStops(this.pdRouteStop.getRouteStopsAtCustomersToDeliver(routeControl, dtoGeneratePackingNote.getProcessingBusinessUnit().getID(), sortAsc, dtoGeneratePackingNote.isFilterForInternalBU()));
        routeControl.getRoute().setAllInactiveStops(this.pdStop.getInactiveStopsForInactiveCustomers(routeControl, dtoGeneratePackingNote.getProcessingBusinessUnit().getID(), dtoGeneratePackingNote.isFilterForInternalBU()));
    }

    private int calculateNumberOfRouteStops(ArrayList<RouteControl> routeControls) {
        int noOfRouteStops = 0;
        for (RouteControl routeControl : routeControls) {

            // Route stops are null for route controls skipped in loadRouteControlInfo, so those
            // add nothing.
            if (routeControl.getRoute().getAllRouteStops() != null) {
                noOfRouteStops += routeControl.getRoute().getAllRouteStops().size();
            }
        }
        return noOfRouteStops;
    }

    /**
     * Calculates the production date from the driving date and the packing day of the route control: the date is
     * moved back to the packing day preceding the driving day. If the result lies before today, the driving date
     * is used instead.
     * 
     * @param routeControl
     * 
     * @return the production date
     */
    private Date calculateProductionDate(RouteControl routeControl) {
        Date pnProductionDate = routeControl.getDrivingDate();
        // A missing packing day becomes -1, which leaves the driving date unchanged.
        int packDay = routeControl.getPackingDay() != null ? (int) routeControl.getPackingDay().getID() : -1;
        // Example: packing day 2 and driving day 5 give 2-5 = -3 days; packing day 5 and driving
        // day 2 give 5-2-7 = -4 days, the packing day of the week before; equal days keep the
        // driving date.
        if (packDay > 0) {
            int drivingDay = ABSDateUtils.getABSDayOfWeek(pnProductionDate);
            if (packDay < drivingDay) {
                pnProductionDate = ABSDateUtils.getDatePlusDays(pnProductionDate, packDay-drivingDay); // difference will be negative here -> i.e. set back
            }
            else {
                if (packDay > drivingDay) {
                    pnProductionDate = ABSDateUtils.getDatePlusDays(pnProductionDate, packDay-drivingDay-7); // set back to the packing day of the previous week
                }               
            }
            // Prevent the production date from lying before today
            if (ABSDateUtils.compareSQLDates(Date.valueOf(LocalDate.now()), pnProductionDate) > 0 ) {
                // Falls back to the driving date itself, not to today.
                pnProductionDate = routeControl.getDrivingDate();
            }
        }

        return pnProductionDate;
    }

    private void loadRouteAndRouteControl(RouteControl routeControl, Date productionDate) throws ServerArchipelException {
        // The full route control, including its route, is loaded only when the route is missing or
        // no production date was given; in the latter case the packing day and driving date are
        // needed for calculateProductionDate.
        if (routeControl.getRoute() == null || productionDate == null) {
            this.pdRouteControl.loadInfo(routeControl); // load Route (full)
        }
        // Always refreshes the route, whichever branch was taken above.
        this.pdRoute.loadInfo(routeControl.getRoute());
    }    

    /**
     * Generates packing notes for the route stops of a single route control.
     * 
     * ATTENTION: THIS GOES IN A DIFFERENT TRANSACTION
     * 
     * @param dtoProcessRouteStop
     * @param proxyPL
     * @param pg
     * 
     * @throws ServerArchipelException 
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void processRouteStops(DTOProcessRouteStop dtoProcessRouteStop, ProxyCallbackProgressListener proxyPL, PackingNoteGenerator pg) throws ServerArchipelException {
        RouteControl routeControl = dtoProcessRouteStop.getRouteControl();
        // Inactive stops are updated before the active route stops, each in its own transaction.
        processRouteControlInactiveStops(dtoProcessRouteStop, proxyPL, routeControl);

        // Every branch below ends with checkAndDeleteStopIfNoPN and a bar increment, so each route
        // stop advances the bar once even when it is only logged or fails.
        for (RouteStop rs : routeControl.getRoute().getAllRouteStops()) {
            proxyPL.setMessage(this.res.getString("Route_Stop") + BLANK + String.valueOf(rs.getStopNumber()) + BLANK + this.res.getString("Customer") + BLANK + Long.toString(rs.getCustomer().getNumber()));
            try {
                // Creates and stores a new stop when the route stop has none, so a stop exists
                // before the straight even return update and before the generator runs.
                Stop stop = loadStopInfo(routeControl, rs);  
                
                // Committed in its own transaction before the stop is classified; it returns early
                // for the same statuses that are only logged below.
                self(this).updateStopPerPlantDepartmentStraightEvenReturn(dtoProcessRouteStop.getMinPackingDepartmentCode(), dtoProcessRouteStop.getMaxPackingDepartmentCode(), routeControl, stop);

                if (stop.getStatus() == 1 || stop.getStatus() == 4 || stop.getServices() == 1) { // not done/completed/services
                    logWarningStopStatus(proxyPL, stop.getStatus(), stop.getServices());                   
                }
                else {
                    if (stop.getStatus() == 2) {//moved out
                        processMovedOutStop(proxyPL, stop, pg);
                    }
                    else {
                        // With scrutiny active, a stop is only reported, not packed, unless its
                        // scrutiny has not started or is not necessary.
                        if (hasScrutinyModule
                                && stop.getScrutinyStatus() != 10 // Stop ScrutinyStatus.NOT_STARTED
                                && stop.getScrutinyStatus() != 30) { // Stop ScrutinyStatus.NOT_NECESSARY
                            processStopForScrutiny(proxyPL, stop);
                        }
                        else {
                            if (stop.getStatus() == 3) { //moved in
                                // A moved-in stop whose moved-out stop cannot be found is only
                                // logged and gets no packing note.
                                Stop movedOutStop = getMovedOutStopAndLogWhenNull(proxyPL, stop);
                                if (movedOutStop != null) {
                                    stop.setMoveOutStop(movedOutStop);
                                    RouteControl routeControlMovedOutStop = movedOutStop.getRouteControl();
                                    // The DTO is shared by all stops of this route control; once a
                                    // regular stop has set the production date below, later
                                    // moved-in stops no longer recalculate it here.
                                    if (dtoProcessRouteStop.getProductionDate() == null) {
                                        this.pdRouteControl.loadInfo(routeControlMovedOutStop); // load Route Control and Route
                                        dtoProcessRouteStop.setPnProductionDateCalc(calculateProductionDate(routeControlMovedOutStop));
                                    }
                                    // Moved-in stops are delivered on the driving date of the
                                    // route control they were moved out of, while the bulk
                                    // delivery date stays the driving date of this route control.
                                    Date rcDrivingDate = pg.loadDrivingDateForMoveStopRouteControl(routeControlMovedOutStop.getID());
                                    DTOProcessCustomerTransactionally dtoProcessCustomerTransactionally = buildDTOProcessCustomerTransactionally(dtoProcessRouteStop, routeControl, rs, stop, rcDrivingDate);

                                    pg.processCustomerTransactionally(proxyPL, dtoProcessCustomerTransactionally);
                                }
                            }
                            else {
                                if (dtoProcessRouteStop.getProductionDate() == null) {
                                    // Fills the production date with the calculated value so the
                                    // generator always receives a date for regular stops.
                                    dtoProcessRouteStop.setProductionDate(dtoProcessRouteStop.getPnProductionDateCalc());
                                }
                                DTOProcessCustomerTransactionally dtoProcessCustomerTransactionally = buildDTOProcessCustomerTransactionally(dtoProcessRouteStop, routeControl, rs, stop, routeControl.getDrivingDate());
                                pg.processCustomerTransactionally(proxyPL, dtoProcessCustomerTransactionally);
                            } // end else regular stop
                        } // end else scrutiny processing not necessary
                    } // end else not moved out stop
                } // end else stop to be processed
                pg.checkAndDeleteStopIfNoPN(stop); // delete stop if no packing note was generated for it
            } // end try block
            catch (ProcessCancelledException pce) {
                throw pce;
            }
            catch (SeqNextValFailure snvfe) {
                // Sequence failures end the loop and leave this route control's transaction; other
                // errors are only logged so the remaining stops are still processed.
                throw snvfe;
            }
            catch (Exception ex) {
                proxyPL.setErrorMessage(this.res.getString("Error_") + ex.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(ex, this.res.getString("Generate_packing1")); // do not roll back transaction so to continue processing the list
            }
            proxyPL.incrementBar();
        }// end for each route stop
        // Runs only when the loop completes, after every stop has been handled or logged.
        this.pdRouteControl.updateRouteControlPackingStatus(routeControl);
        this.pdRouteControl.updateBulkPutUpGeneratedTs(routeControl);

    }

    private void logMovedInStopWithouMovedOutStop(ProxyCallbackProgressListener proxyPL, Stop stop) throws ServerArchipelException {
        // Loads the customer so its name can appear in the warning.
        this.pdCustomer.loadCustomerShortInfo(stop.getCustomer());
        proxyPL.setWarningMessage("\t\t" + this.res.getString("Generate_Packing_6") + BLANK + stop.getStopNumber() + BLANK + stop.getCustomer().getName());
    }

    private DTOProcessCustomerTransactionally buildDTOProcessCustomerTransactionally(DTOProcessRouteStop dtoProcessRouteStop, RouteControl routeControl, RouteStop rs, Stop stop, Date deliveryDate) {
        DTOProcessCustomerTransactionally dtoProcessCustomerTransactionally = new DTOProcessCustomerTransactionally();
        dtoProcessCustomerTransactionally.setDeliveryDate(deliveryDate);
        dtoProcessCustomerTransactionally.setBulkDeliveryDate(routeControl.getDrivingDate());
        // The department and distribution point bounds of -1 and the false flags are fixed for
        // this generation path; only dates, stop, route stop, customer and the route stop DTO vary
        // per call.
        dtoProcessCustomerTransactionally.setCheckDeliveryPoint(true);
        dtoProcessCustomerTransactionally.setCustomer(rs.getCustomer());
        dtoProcessCustomerTransactionally.setIncludeHolidayUsageFactor(false);
        dtoProcessCustomerTransactionally.setMaxDepartmentCode(-1L);
        dtoProcessCustomerTransactionally.setMinDepartmentCode(-1L);
        dtoProcessCustomerTransactionally.setMinDistributionPointNo(-1L);
        dtoProcessCustomerTransactionally.setMaxDistributionPointNo(-1L);
        dtoProcessCustomerTransactionally.setRouteStop(rs);
        dtoProcessCustomerTransactionally.setStop(stop);
        dtoProcessCustomerTransactionally.setPackDeadlineDate(routeControl.getPackingDeadline());
        dtoProcessCustomerTransactionally.setStdDelOnly(false);
        dtoProcessCustomerTransactionally.setTruckPosSort(false);
        dtoProcessCustomerTransactionally.setDtoProcessRouteStop(dtoProcessRouteStop);
        return dtoProcessCustomerTransactionally;
    }

    /**
     * Updates the straight even return data of the inactive stops of the route control for the given department range.
     * 
     * @param dtoProcessRouteStop
     * @param proxyPL
     * @param routeControl
     * @throws SeqNextValFailure 
     */
    private void processRouteControlInactiveStops(DTOProcessRouteStop dtoProcessRouteStop, ProxyCallbackProgressListener proxyPL, RouteControl routeControl) throws SeqNextValFailure {
        // Each inactive stop is updated through self(this) in its own transaction and advances the
        // progress bar.
        for (Stop inactiveStop : routeControl.getRoute().getAllInactiveStops()) {            
            //update straight even return data for each inactive stop
            self(this).updateInactiveStopsFromStraightEvenReturn(dtoProcessRouteStop.getMinPackingDepartmentCode(), dtoProcessRouteStop.getMaxPackingDepartmentCode(), proxyPL, routeControl, inactiveStop);
        }
    }
    
    private void processStopForScrutiny(ProxyCallbackProgressListener proxyPL, Stop stop) throws ServerArchipelException {
        // Retrieve customer number needed for logging the scrutiny status
        if (stop.getCustomer() != null && stop.getCustomer().getNumber() <= 0) {
            this.pdCustomer.loadCustomerShortInfo(stop.getCustomer());
        }
        logScrutinyStatus(proxyPL, stop);
    }

    /**
     * Loads the stop of the route stop, or creates a new one if the route stop has no stop yet.
     * 
     * @param routeControl
     * @param rs
     * @return the loaded or created stop
     */
    private Stop loadStopInfo(RouteControl routeControl, RouteStop rs) throws ServerArchipelException {
        // The stop is built from the route stop's stop ID; an ID of 0 or less means no stop has
        // been stored for this route stop yet.
        Stop stop = new Stop(rs.getStopID());
        if (stop.getID() > 0) {
            this.pdStop.loadInfo(stop); // load customer, route control as well as delivery point of the stop
            // Loads the stop's route control with its route, which the moved-in branch and the
            // generator read.
            this.pdRouteControl.loadInfo(stop.getRouteControl()); // load route, if any, for the stop
        }
        else { // create new stop
            setStopFields(routeControl, rs, stop);
        }

        return stop;
    }

    /**
     * Writes a log message for the route control into which the stop was moved, with its driving date.
     * 
     * @param proxyPL
     * @param stop     
     * @param pg
     */
    private void processMovedOutStop(ProxyCallbackProgressListener proxyPL, Stop stop, PackingNoteGenerator pg) {
        try {
            // Loads the move-to stop, its route stop and that route stop's route, which supply the
            // route number and description in the warning.
            loadMoveToStopInfo(stop);

            // The driving date of the target route control is printed in the default date format.
            Date rcDrivingDate = pg.loadDrivingDateForMoveStopRouteControl(stop.getMoveToStop().getRouteControl().getID());
            proxyPL.setWarningMessage(TAB + TAB + this.res.getString("Generate_Packing_4") + BLANK + stop.getMoveToStop().getRouteStop().getRoute().getRouteNumber() + BLANK + stop.getMoveToStop().getRouteStop().getRoute().getDescription() + BLANK + this.res.getString("Generate_Packing_5") + BLANK + ABSDateUtils.getDefaultDateFormat().format(rcDrivingDate));
        }
        catch (Exception sqe) {
            proxyPL.setWarningMessage(TAB + TAB + this.res.getString("Generate_Packing_7"));
        }
    }

    private void loadMoveToStopInfo(Stop stop) throws ServerArchipelException {
        this.pdStop.loadInfo(stop.getMoveToStop());
        this.pdRouteStop.loadInfo(stop.getMoveToStop().getRouteStop());
        this.pdRoute.loadInfo(stop.getMoveToStop().getRouteStop().getRoute());
    }

    /**
     * Updates the stop with its corresponding straight even return.
     * 
     * ATTENTION: THIS RUNS IN A SEPARATE TRANSACTION!
     * 
     * @param minPackingDepartmentCode
     * @param maxPackingDepartmentCode
     * @param routeControl
     * @param stop
     * @throws ServerArchipelException 
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void updateStopPerPlantDepartmentStraightEvenReturn(String minPackingDepartmentCode, String maxPackingDepartmentCode, RouteControl routeControl, Stop stop) throws ServerArchipelException {
        // Only stops that are to be processed are updated
        if (stop.getStatus() == 1 // CaCoDelStatus.NOT_DONE
                || stop.getStatus() == 4 // CaCoDelStatus.COMPLETED
                || stop.getStatus() == 2 // CaCoDelStatus.MOVED_TO_ANOTHER_RC 
                || stop.getServices() == 1 // Stop Service.SERVICES
                || (hasScrutinyModule && stop.getScrutinyStatus() != 10 // Stop ScrutinyStatus.NOT_STARTED
                && stop.getScrutinyStatus() != 30)) { // Stop ScrutinyStatus.NOT_NECESSARY
            return;
        }

        // New stops (status 0) and moved-in stops (status 3) pass the check above and are updated;
        // the delivery point is passed as stored on the stop, possibly null.
        this.pdStraightEvenReturn.updateRecordsForStopPerPlantDepartment(stop.getCustomer().getID(),
                routeControl.getDrivingDate(),
                stop.getID(), (stop.getDeliveryPoint() != null ? stop.getDeliveryPoint() : null),
                routeControl.getPlant().getID(),
                minPackingDepartmentCode,
                maxPackingDepartmentCode);

    }

    /**
     * Updates the inactive stop with its corresponding straight even return.
     * 
     * NOTE: THIS UPDATES DATA IN A SEPARATED TRANSACTION
     * 
     * @param minPackingDepartmentCode
     * @param maxPackingDepartmentCode
     * @param proxyPL
     * @param routeControl
     * @param inactiveStop
     * @throws SeqNextValFailure 
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void updateInactiveStopsFromStraightEvenReturn(String minPackingDepartmentCode, String maxPackingDepartmentCode, ProxyCallbackProgressListener proxyPL, RouteControl routeControl, Stop inactiveStop) throws SeqNextValFailure {
        try {
            // Inactive stops without a stored ID are skipped, though the bar is still incremented.
            if (inactiveStop.getID() > 0) {
                this.pdStraightEvenReturn.updateRecordsForStopPerPlantDepartment(inactiveStop.getCustomer().getID(),
                        routeControl.getDrivingDate(),
                        inactiveStop.getID(), (inactiveStop.getRouteStop() != null ? inactiveStop.getRouteStop().getDeliveryPoint() : null),
                        routeControl.getPlant().getID(),
                        minPackingDepartmentCode,
                        maxPackingDepartmentCode);
            }
        }
        catch (ProcessCancelledException pce) {
            throw pce;
        }
        catch (SeqNextValFailure snvfe) {
            throw snvfe;
        }
        catch (Exception ex) {
            // Other errors are reported and logged without rolling back, so the remaining inactive
            // stops are still processed.
            proxyPL.setErrorMessage(this.res.getString("Error_") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, this.res.getString("Generate_packing1")); // do not roll back transaction so to continue processing the list
        }
        // Runs for every inactive stop, whether it was updated, skipped or failed with a logged
        // error.
        proxyPL.incrementBar();
    }

    /**
     * Sets the initial stop details that are retrieved from the corresponding route stop given.
     * 
     * @param routeControl
     * @param rs
     * @param stop
     * @throws ServerArchipelException 
     */
    private void setStopFields(RouteControl routeControl, RouteStop rs, Stop stop) throws ServerArchipelException {
        stop.setRouteControl(routeControl);
        stop.setRouteStop(rs);
        stop.setCustomer(rs.getCustomer());
        // Status 0 is none of the statuses that processRouteStops only logs, so a new stop goes on
        // to packing.
        stop.setStatus(0);
        stop.setStopNumber(rs.getStopNumber());
        stop.setHasContact(true);
        // The ID returned by create replaces the non-positive ID, so later steps treat the stop as
        // stored.
        stop.setID(this.pdStop.create(stop)); // creates a new stop
    }

    private void logScrutinyStatus(ProxyCallbackProgressListener proxyPL, Stop stop) {
        String stopScrutStatus = "";

        // describe the stop scrutiny status
        switch (stop.getScrutinyStatus()) {
            case 11: // StopScrutinyStatus.NOT_CHECKED
                stopScrutStatus = "Not Checked";
                break;
            case 20: // StopScrutinyStatus.NOT APPROVED_SOIL_RECEIVING
                stopScrutStatus = "Not Approved (Soil receiving). ";
                break;
            case 21: // StopScrutinyStatus.NOT_APPROVED_DELIVERY_VARIATION
                 stopScrutStatus = "Not Approved (Delivery variation).";
                break;
        }
        proxyPL.setWarningMessage(TAB + TAB + this.res.getString("Stop") + BLANK + stop.getStopNumber() + BLANK + this.res.getString(" proxyPL_Message59") + BLANK + stop.getCustomer().getNumber() + BLANK + this.res.getString("Generate_Packing_Scrutiny_2") + stopScrutStatus);
    }

    /**
     * Set whether the pre-packing notes should be generated instead (DEPAL) and not the normal packing notes.
     * 
     * @param generatePrePackingNotes 
     */
    public void setGeneratePrePackingNotes(boolean generatePrePackingNotes) {
        this.generatePrePackingNotes = generatePrePackingNotes;
    }
    
    /**
     * Returns a new PackingNoteGenerator bean set up for generating pre-packing notes or not.
     * 
     * @param generatePrePackingNotes
     * @return 
     */
    public PackingNoteGenerator getCommon(boolean generatePrePackingNotes) {
            PackingNoteGenerator pg = Main.getBean(PackingNoteGenerator.class);
            pg.setGeneratePrePackingNotes(generatePrePackingNotes);
            return pg;
    }    

    private void logWarningStopStatus(ProxyCallbackProgressListener proxyPL, int stopStatus, int stopServices) {
        String statusMessage = "";
        // Checked in this order, so a stop that is both not done and a service stop is reported as
        // not done.
        if ( stopStatus == 1) {
            statusMessage = this.res.getString("Generate_Packing_2");
        } else if (stopStatus == 4) {
            statusMessage = this.res.getString("Generate_Packing_3");                       
        } else if (stopServices == 1) {
            statusMessage = this.res.getString("Generate_Packing_Services_1");                       
        }
        proxyPL.setWarningMessage(TAB + TAB + statusMessage);
    }

    private Stop getMovedOutStopAndLogWhenNull(ProxyCallbackProgressListener proxyPL, Stop stop) throws ServerArchipelException {
        // Looks up the stop this moved-in stop was moved out of, by the moved-in stop's ID.
        Stop movedOutStop = this.pdStop.getMoveOutStop(stop.getID());
        if (movedOutStop == null) {
            logMovedInStopWithouMovedOutStop(proxyPL, stop);
        }
        return movedOutStop;
    }

    /**
      * Completes the soil tickets of the route control of the previous week.
      * 
      * @param proxyPL
      * @param rc
      * @return the current route control ID if the previous soil count processing was not completed, otherwise an
      * empty string or the error message
      */
     @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
     public String completeSoilTicketsForPreviousRouteControl(ProxyCallbackProgressListener proxyPL, RouteControl rc) {
         try {
             // -1 means there is no route control for the previous week, which counts as nothing
             // to complete.
             long previousRouteControlID = this.pdRouteControl.getRouteControlForPreviousWeek(rc.getID(), false, false);
             if (previousRouteControlID == -1) {
                 return "";
             }
             
             RouteControl prevRouteControl = new RouteControl(previousRouteControlID);
             // The cast holds when called from generatePackingNotes, which always builds a
             // ProxyCallbackProgressListenerWithLogger.
             String message = Main.getBean(SettlementAndSoilCountProcessing.class).completeSoilTicketsForOneRouteControl((ProxyCallbackProgressListenerWithLogger)proxyPL, prevRouteControl, false, true, true);
             // The soil count processing returns the previous route control's ID when that route
             // control was not completed; any other message counts as completed.
             if (!message.equals(String.valueOf(previousRouteControlID))) {
                 proxyPL.setMessage(this.res.getString("msgCompleteSoilTickets"));
                 return "";
             }
             else {
                  // Returning the current route control's ID is what getNotProcessedRouteControl
                  // tests to mark this route control as not processed.
                  return String.valueOf(rc.getID()); //if previous soil count processing was not properly processed return current RC Id
             }
         }
         catch (ServerArchipelException ex) {
             proxyPL.setErrorMessage("An exception has occurred: route control: " + rc.getID() + " message: " + ex.getMessage());
             ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
             // An exception message never equals a numeric ID in practice here, so a failure lets
             // the caller go on to the moved-in stops.
             return ex.getMessage();
         }
     }
     
     /**
      * Completes the soil tickets of the customers of the stops moved into the given route control.
      * 
      * @param callbackObj
      * @param proxyPL
      * @param rc 
      */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void completeSoilTicketsForMovedInStops(CallbackObject callbackObj, ProxyCallbackProgressListener proxyPL, RouteControl rc) {
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Selects the stops of this route control whose status is 3, the moved-in status used
            // elsewhere in this class.
            sc.addCondition("status", SelectionCriteria.EQUAL, Integer.valueOf(3), 9);
            sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(rc.getID()), 9);
            ArrayList<Stop> stopsMovedInRouteControl = this.pdStop.getCollection(sc);
            ArrayList<SoilTicket> soilTickets =  new ArrayList();
            for (Stop stop:stopsMovedInRouteControl) {
                // Soil tickets are gathered per customer of each moved-in stop; a customer with
                // several moved-in stops is queried once per stop.
                soilTickets.addAll(this.pdSoilTicket.getSoilTicketsForAutoSoilProcessing(stop.getCustomer().getID(), 28));
            }
            
            // All collected tickets are completed in one call against the current route control.
            Main.getBean(SettlementAndSoilCountProcessing.class).completeSoilTickets(proxyPL, soilTickets, rc, false);
        } catch (ServerArchipelException ex) {
            proxyPL.setErrorMessage("An exception has occurred: route control: " + rc.getID() + " message: " + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }
     }
     
    private String getNotProcessedRouteControl(CallbackObject pl, ProxyCallbackProgressListener proxyPL, RouteControl routeControl) {
        String routeControlNr = null;
        // Only a setting value of 1 enables this check; otherwise null is returned and the route
        // control is processed.
        if (this.automaticSoilCountProcessing==1) {
            String retMessage = self(this).completeSoilTicketsForPreviousRouteControl(proxyPL, routeControl);
            if (retMessage.equals(String.valueOf(routeControl.getID()))) {
                proxyPL.setErrorMessage(this.res.getString("msgErrorSettlementNotCompleted"));
                routeControlNr = String.valueOf(routeControl.getRoute().getRouteNumber());
            }
            else {
                // Moved-in stops are completed only when the previous week's settlement did not
                // block the route control.
                self(this).completeSoilTicketsForMovedInStops(pl, proxyPL, routeControl);
            }
        }
        return routeControlNr;
    }

    /**
     * Writes in log message window the various data according to which the packing note generation was performed.
     *  
     * @param proxyPL 
     * @param routeControls
     * @param dtoGeneratePackingNote 
     */
    private void writePNSelections(ProxyCallbackProgressListener proxyPL, ArrayList<RouteControl> routeControls, DTOGeneratePackingNote dtoGeneratePackingNote) {
        // Writes the count and each selection value that is set, so the log shows what the run was
        // based on.
        int noOfRouteControls = routeControls == null ? 0 : routeControls.size();
        proxyPL.setMessage(noOfRouteControls + BLANK + this.res.getString("Route_Controls"));
        if (dtoGeneratePackingNote.getDeliveryDate() != null) {
            // The pattern prints the full weekday name and the week of the year after the medium
            // date.
            proxyPL.setMessage(this.res.getString("Delivery_date") + TAB + DateFormat.getDateInstance(DateFormat.MEDIUM).format(dtoGeneratePackingNote.getDeliveryDate()) + BLANK + new SimpleDateFormat("EEEEE 'week' ww").format(dtoGeneratePackingNote.getDeliveryDate()));
        }
        proxyPL.setMessage(this.res.getString("From_packing") + TAB + dtoGeneratePackingNote.getMinPackingDepartmentCode() + TAB + " to " + TAB + dtoGeneratePackingNote.getMaxPackingDepartmentCode());
        if (dtoGeneratePackingNote.getProductionDate() != null) {
            proxyPL.setMessage(this.res.getString("Production_date") + TAB + DateFormat.getDateInstance(DateFormat.MEDIUM).format(dtoGeneratePackingNote.getProductionDate()) + BLANK + new SimpleDateFormat("EEEEE 'week' ww").format(dtoGeneratePackingNote.getProductionDate()));
        }
        if (dtoGeneratePackingNote.getPackDeadlineDate() != null) {
            proxyPL.setMessage(this.res.getString("Packing_deadline") + TAB + dtoGeneratePackingNote.getPackDeadlineDate());
        }
        if ( dtoGeneratePackingNote.isSkipDepartments()) {
            proxyPL.setMessage(this.res.getString("Skip_departments_if")); 
        }
        // Reports the bean's pre-packing flag, already combined with the DTO flag by the time this
        // runs.
        if (generatePrePackingNotes) {
            proxyPL.setMessage(this.res.getString("GeneratePrePackingNotes"));           
        }
    }

}
