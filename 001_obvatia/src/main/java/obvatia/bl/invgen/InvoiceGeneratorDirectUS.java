/*
 * Generates invoices for route controls (one route on one driving date) in the direct flow, one
 * transaction per customer stop. doGenerate marks the route control in progress (status 2) and
 * locks it, then collects the route stops and keeps only those invoiced by the current business
 * unit. It hands each stop to a customer invoice generator inside its own nested session and
 * transaction, and can record a Vertex tax quote batch. Last, unless the route must stay in
 * progress, it sets status 3. startOperations and endOperations wrap these runs with garment
 * delivery notes for late scans, soil tickets and marking routes for PDA transfer. invoiceDate,
 * invoices and routeList are instance state shared by these methods.
 */
package obvatia.bl.invgen;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.VertexTransactionLog;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.bl.invgen.cust.SoilTicketGenetaror;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDatabaseConnectionException;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so the per-run fields below are not
 * shared between generator instances.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorDirectUS extends AbstractInvoiceGenerator<RouteControl>{

    /**
     * Set from the driving date at the start of doGenerate, then used by processStop as both start
     * and end of the customer period and as the default invoice date.
     */
    private Date invoiceDate;
    /**
     * Copied from the direct parameters in initializeFixedData; only when true does
     * validateParameters check that no other business unit already invoiced the route control.
     */
    private boolean invoices;
    /**
     * Also copied in initializeFixedData; when true the route control is flagged as route-list
     * printed, and it is passed on to the soil ticket generator.
     */
    private boolean routeList;

    /**
     * Source of the garment delivery notes built from delivery scans in
     * generateDNForLastMinuteScans.
     */
    private DeliveryService deliveryService;


    /**
     * Every return gives an empty list; results go to the database and the log. Per-stop failures
     * are logged and skipped, except busy-resource and no-connection errors, which end the loop
     * and are rethrown.
     */
    @Override
    @AbsTransactional(doCommit = true,propagation = AbsPropagation.REQUIRES_NEW
        )
    @SuppressWarnings("unchecked")
    public ArrayList doGenerate(RouteControl routeControl)
            throws ServerArchipelException {
        // This return comes before the status change and the lock, so the route control is left
        // exactly as it was.
        if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.AUSCUSTOM) && hasBulkPutUpTimestampMessage(routeControl)){
            return new ArrayList<>();
        }

        // Status 2 is stored and committed in its own transaction first. An exception from the
        // lock on the next line comes before the try, so the finally never runs and status 2
        // stays.
        self(this).doUpdateStatusOfPersistentObject(routeControl);
        // Locks the route control row for the rest of this transaction, passing "NOWAIT" as the
        // lock mode.
        pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
     	
        try{
        	invoiceDate = routeControl.getDrivingDate();

        	 if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.TRADE)){
                 pdRouteControl.loadSalesNoteCustomerList(routeControl, session.getCurrentBusinessUnit().getID());
             }
        	// collect below answers only the ROUTESTOP collection; any other name throws
        	// IllegalArgumentException.
        	List<RouteStop> routeStops = (List<RouteStop>) getInitialGlobalCollection(routeControl, GlobalCollection.ROUTESTOP, invoiceParametersForGlobalUseDTO);
       
        	// This return is inside the try, so the finally still runs. With no stops,
        	// checkRouteStopsAndFilterOnInvoiceBU has already set status 3, so it is stored even
        	// though keepInProgress is set. When stops of another unit are still pending,
        	// keepInProgress is set and status stays 2.
        	if (!checkRouteStopsAndFilterOnInvoiceBU(routeStops, routeControl)) {
            	// tax status 2: nothing to quote
            	updateOrCreateRouteControlExtraInfo(routeControl, 0L, 2, routeStops);
                return new ArrayList<>();
            }
        	
        	// The check above filtered only its own local list, but it may have set the flag to
        	// true on stops that have a sales note, so those stops are kept here too.
        	routeStops = routeStops.stream().filter(t -> t.isInvoiceBuThisBu()).collect(Collectors.toList());
        	setCurrentNoOfUnitsBar(0);
        	setNoOfUnitsBar(routeStops.size());

        	for (RouteStop routeStop: routeStops) {
                try {
                    // Each stop runs in a nested session made from a copy of the current one; the
                    // finally always ends it, even when the stop fails.
                    AppServer.startNestedSession(AppServer.getInstance().createNewDummySessionFromSession(AppServer.getCurrentSession()));
                    // Create a new parent transaction for each routeStop
                    self(this).processRouteStop(routeStop, routeControl);
                    incrementProgressBar();
                } catch (ResourceBusyException | NoDatabaseConnectionException e) {
                    // These two errors stop the whole route; the outer finally still stores the
                    // status.
                    writeErrorLOG(e.getMessage());
                    throw e;
                } catch (ServerArchipelException ex) {
                    // Any other failure skips this stop only, and the progress bar is not advanced
                    // for it.
                    writeErrorLOG(ex.getMessage());
                } finally {
                    AppServer.endNestedSession();
                }
            }

            //vertex tax service integration
            if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.VERTEXTAX)) {
                InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
                List<VertexTransactionLog> vertexTransactionLogList = null;
                try {
                    // A failure here becomes an unchecked RuntimeException. The finally below
                    // still sets status 3 unless keepInProgress is set, and then stores it.
                    vertexTransactionLogList =
                            utility.getVertexTransactionLogList(routeControl, 1, true, null);
                } catch (ServerArchipelException se) {
                    writeErrorLOG(se.getMessage());
                    throw new RuntimeException("Vertex processing stopped Invoice Generation Status back to In Progress");
                }

                //create record in ROUTECONTROLEXTRAINFO
                long batchId = 0L;
                // The batch id comes from the first log entry only; a null or empty list leaves it
                // at 0.
                if (vertexTransactionLogList != null && !vertexTransactionLogList.isEmpty()) {
                    batchId = vertexTransactionLogList.get(0).getBatchID();
                    writeProcessLOG("Created batch ID: " + batchId);
                }
                // Example: first log batch 57 gives tax status 0 with batch 57; no log entries
                // give tax status 2 with batch 0.
                updateOrCreateRouteControlExtraInfo(routeControl, batchId, batchId > 0L ? 0 : 2, routeStops);
            }


            if (routeList){
                routeControl.setRouteListPrinted(true);
            }
        }finally  {

        	// Runs on normal exit, early return and exceptions thrown inside the try, so the route
        	// control is always stored once the lock succeeded.
        	if (!routeControl.isKeepInProgressStatus()) {
        	    // status 3: invoices generated
        	    routeControl.setInvoicesGenStatus(3);
        	}
            pdRouteControl.storeInfo(routeControl);
            writeProcessLOG("\tSet Route Control Invoice Generation Status completed");
        }

        return new ArrayList<>();
    }

    /**
     * True, with an error logged, when a bulk put-up timestamp exists for one week earlier but
     * this route control has no first bulk put-up timestamp.
     */
    private boolean hasBulkPutUpTimestampMessage(RouteControl routeControl) throws ServerArchipelException {
        Timestamp tsBulkPutUpGenerated = pdRouteControl.getBulkPutUpTimestampOneWeekEarlier(routeControl);
        if (tsBulkPutUpGenerated != null && routeControl.getBulkPutUpFirstTimestamp() == null){
            writeErrorLOG(res.getString("msgErrAusBulkPutUpDocsNotGenerated"));
            return true;
        }
        return false;
    }


    /**
     * Called from startOperations only for routes whose days-before setting is above zero. The
     * service returns a mixed list: PackingNote entries are logged as created notes with
     * dd-MM-yyyy dates, String entries as errors, and any other type is ignored.
     */
    @Override
    @AbsTransactional(doCommit = true,propagation = AbsPropagation.REQUIRES_NEW
    )
    public void generateDNForLastMinuteScans(RouteControl routeControl) throws ServerArchipelException{
        writeMessage(res.getString("msgStart_Garm_Delivery_Notes_last_minute_scans"));
        ArrayList result = deliveryService.processScheduledGenerateGarmentDeliveryNotesFromDeliveryScans(invoiceLog.getProxyPL(), routeControl);
        Iterator it = result.iterator();
        Object obj;
        while (it.hasNext()){
            obj = it.next();
            if (obj instanceof PackingNote){
                PackingNote pn = (PackingNote) obj;
                writeMessage(res2.getString("msgCreated_delivery_note") + " " + pn.getNoteNumber()
                    + " " + res2.getString("Customer") + " " +  pn.getDistributionPoint().getDepartment().getCustomer().getNumber()
                    + " " + res2.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber()
                    + " " + res2.getString("distribution_point") + " " + pn.getDistributionPoint().getDistributionPointNumber()
                    + " " + res2.getString("Delivery_date") + " " + new SimpleDateFormat("dd-MM-yyyy").format(pn.getDeliveryDate())
                    + ".");
            }
            if (obj instanceof String){
                writeErrorLOG((String) obj);
            }
        }
        writeMessage(res.getString("msgFinish_Garm_Delivery_Notes_last_minute_scans"));
    }
    
    /**
     * Writes TAXSTATUS and VERTEXQUOTEBATCHID on the existing extra-info row, or creates one row
     * holding both. It then sets keepInProgress when no stop belongs to this business unit.
     */
    private void updateOrCreateRouteControlExtraInfo(RouteControl routeControl, long batchId,
                                                     int status, List<RouteStop> routeStops) throws ServerArchipelException {
    	
    	if (pdRouteControlExtraInfo.existsRouteControlExtraInfo(routeControl.getID())) {
    		pdRouteControlExtraInfo.updateColumn("ROUTECONTROLEXTRAINFO", "ROUTECONTROL_ID", routeControl.getID(),
    				"TAXSTATUS", status, 1);
    		pdRouteControlExtraInfo.updateColumn("ROUTECONTROLEXTRAINFO", "ROUTECONTROL_ID", routeControl.getID(),
    				"VERTEXQUOTEBATCHID", batchId, 1);
    	} else {
    		RouteControlExtraInfo rcExtraInfo = new RouteControlExtraInfo(routeControl.getID());
    		rcExtraInfo.setTaxStatus(status);
    		rcExtraInfo.setVertexQuoteBatchId(batchId);
    		pdRouteControlExtraInfo.create(rcExtraInfo);
    	}
    	
    	// Reassigning the parameter leaves the caller's list unchanged.
    	routeStops = routeStops.stream().filter(t -> t.isInvoiceBuThisBu()).collect(Collectors.toList());
        // RouteControl stays in status in progress if there is no stop of this BU left
        if(routeStops == null || routeStops.isEmpty()) {
            routeControl.setKeepInProgressStatus(true);
        }
    }

	/**
	 * Runs in its own transaction for one route control. Errors are logged and passed to
	 * ExceptionHandlerServer instead of being rethrown here. The cast requires the global
	 * parameters to be InvoiceParametersForDirectDTO.
	 */
	@Override
    @AbsTransactional(doCommit = true,propagation = AbsPropagation.REQUIRES_NEW
        )
	public void doGenerateAndExportSoilTickets(RouteControl routeControl) throws ServerArchipelException {
		SoilTicketGenetaror soilTicketGenerator = Main.getBean(SoilTicketGenetaror.class);
		try {
			soilTicketGenerator.doGenerate(this, routeControl, routeList,
					(InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO);
		} catch (ServerArchipelException ex) {
			writeProcessLOG("ERROR " + ex.getMessage());
			ExceptionHandlerServer.handle(ex, "Generate and Export Soil Tickets");
		}
	}

	/**
	 * Locks the SEQ_CONSIGNMENT sequence of the current business unit.
	 */
	@Override
	protected void lockSequences() throws ServerArchipelException {
		PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");    	
	}

    /**
     * Runs in a new transaction per stop. The customer row is locked before the duplicate check,
     * and an existing invoice for this customer, unit and route control ends the stop with nothing
     * written. It builds a Stop from the route stop's getSystemUserID() value, links it to the
     * route control and customer, and stops early when validateStopStatus rejects it.
     */
    @AbsTransactional(doCommit = true,propagation = AbsPropagation.REQUIRES_NEW
    )
	public void processRouteStop(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException{
        pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());
        if (checkIfExistAlreadyAnInvoiceForTheSameRoute(routeStop, routeControl)) return;
        Stop stop = new Stop(routeStop.getSystemUserID());
        pdStop.loadInfo(stop);

        stop.setRouteControl(routeControl);
        stop.setCustomer(routeStop.getCustomer());
        routeStop.setRoute(routeControl.getRoute());

        if (!validateStopStatus(stop, routeStop)) return;

        processStop(routeStop, stop);
	}

    /**
     * Builds one-day customer parameters with start and end set to invoiceDate. The shared global
     * parameters are changed for every stop: the invoice date is overwritten each time, and once
     * TRADE sets the sales-order flag, nothing here clears it again.
     */
    private void processStop(RouteStop routeStop, Stop stop) throws ServerArchipelException {
        AbstractCustomerInvoiceGenerator<RouteStop> cig = Main.getBean(CustomerInvoiceGeneratorRouteControlUS.class);
        cig.setParentAbstractInvoiceGenerator(this);
        InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
        custParams.setCustomer(routeStop.getCustomer());
        custParams.setStop(stop);
        custParams.setRouteStop(routeStop);
        custParams.setRouteControl(stop.getRouteControl());
        custParams.setRoute(routeStop.getRoute());
        custParams.setStartDate(invoiceDate);
        custParams.setEndDate(invoiceDate);
        if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.TRADE)){
            this.invoiceParametersForGlobalUseDTO.setForSalesOrder(true);
        }
        // a stop with status 3 is invoiced on the original driving date of its move-out route
        invoiceParametersForGlobalUseDTO.setInvoiceDate(stop.getStatus() != 3 ? invoiceDate : stop.getMoveOutStop().getRouteControl().getOriginalDrivingDate());
        cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
        // Manual invoices are assigned to the route control only after this stop's generation
        // returns without an exception.
        cig.doGenerate(routeStop, invoiceEntities, custParams);
        pdRouteControl.assignManualInvoicesToRouteControl(stop.getRouteControl(), routeStop);
    }

    /**
     * Matches an already generated invoice by customer ID, current business unit ID and route
     * control ID, and logs a warning when one exists.
     */
    private boolean checkIfExistAlreadyAnInvoiceForTheSameRoute(RouteStop routeStop, RouteControl routeControl)
            throws ServerArchipelException {
        if (pdInvoiceHeader.existsGeneratedInvoice(routeStop.getCustomer().getID(),
                session.getCurrentBusinessUnit().getID(), routeControl.getID())){
            writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
            writeWarningLOG("\t\tCustomer " + routeStop.getCustomer().getNumber() + ": Invoice is already generated");
            return true;
        }
        return false;
    }

    /**
     * True means stops of this unit can be invoiced; the filtered list is local, but flag changes
     * on stops are visible to the caller. Example with TRADE: stop A of this unit and stop B of
     * another unit with stop status 0 and no sales note gives keepInProgress and false, so even A
     * is not invoiced. Without TRADE, the same list keeps A and returns true.
     */
    private boolean checkRouteStopsAndFilterOnInvoiceBU(List<RouteStop> routeStops, RouteControl routeControl) {
    	boolean someStopBinsAleadyGenerated = true;

    	//routeStops null or empty
    	if (routeStops == null || routeStops.isEmpty()) {
    		// An empty or null list ends the route at once: status 3 is set here and false is
    		// returned.
    		noCustomersOnRoute(routeControl);
		       writeProcessLOG("\tSet Route Control Invoice Generation Status completed");
               routeControl.setInvoicesGenStatus(3);
               someStopBinsAleadyGenerated = false;
    	} else {
    		// module trade and there are stops with other inv_bu
    	    if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.TRADE)
                    && !routeStops.stream().filter(t -> !t.isInvoiceBuThisBu()).collect(Collectors.toList()).isEmpty()) {
    	        // Another unit's stop that has a sales note on the driving date is treated as this
    	        // unit's stop, so it is invoiced here instead of holding the route.
    	        try {
        	        //test if for the "isInvoiceBuThisBu()== false stops there are also sales notes" => set invoiceBuThisBu to true to proceed without picking up other Bu customers
                    List<Long> listOfStopIDsThatHaveASalesNote = pdPackingNote.listOfStopIDsThatHaveASalesNote(routeControl.getDrivingDate());
                    for (Long id : listOfStopIDsThatHaveASalesNote) {
                        routeStops.stream().filter(r -> r.getStopID() == id.longValue()).forEach(r -> r.setInvoiceBuThisBu(true));
                    }
                    List<RouteStop> auxRouteStopsList = routeStops.stream().filter(t ->
                            !t.isInvoiceBuThisBu() && (t.getStopStatus() == 0 || t.getStopStatus() == 3))
                            .collect(Collectors.toList());
                    // Only other-unit stops with stop status 0 or 3 hold the route in progress;
                    // other statuses are dropped by the filter below.
                    if (!auxRouteStopsList.isEmpty()) {
                        routeControl.setKeepInProgressStatus(true);
                        return customersFromOtherBUOnRoute(routeControl);
                    }
                } catch (ServerArchipelException e) {
                    // A failed sales-note lookup is handled and then falls through to the plain
                    // filter below.
                    ExceptionHandler.handle(e);
                }
    	    }
            routeStops = routeStops.stream().filter(t -> t.isInvoiceBuThisBu()).collect(Collectors.toList());
    		//filtered stops are empty or null
    		if (routeStops == null || routeStops.isEmpty()) {
	        	// Stops exist but none belong to this unit, so false is returned and nothing is
	        	// invoiced.
	        	someStopBinsAleadyGenerated = customersFromOtherBUOnRoute(routeControl);
    		}
    	}
    	
    	return someStopBinsAleadyGenerated;
	}
  
    /**
     * Always returns false after logging that other units still have customers and the route
     * control is not completed.
     */
    private boolean customersFromOtherBUOnRoute(RouteControl routeControl) {
    	//warning to be displayed in case of Trade BU (another BU still to process customers)
    	noCustomersOnRoute(routeControl);
        writeErrorLOG("\t" + res.getString("customersFromOtherBUonRoute"));
        writeErrorLOG("\t" + res.getString("routeControlNotSetToComplete"));
        return false;
	}

	/**
	 * Logs that no customer was visited and, when routeList is set, marks the route list printed.
	 */
	private void noCustomersOnRoute(RouteControl routeControl) {
		writeProcessLOG("\t" + res.getString("noCustomerVisited"));
    	if (routeList){
    		routeControl.setRouteListPrinted(true);
    	}
	}

    /**
     * Called only when the PACKINGNOTEOBLIGATED setting is on. With settlement active and delivery
     * notes not in full use, packing status 2, 3 or 4 passes; otherwise only 4 does. Example:
     * status 3 passes the first rule and fails the second.
     */
    protected boolean validateRouteControlPackingStatus(RouteControl routeControl) {
		if (getInvoiceSettingAndModulesReader().isSettlementActive()
				&& !getInvoiceSettingAndModulesReader().isFullUseDeliveryNote()) {
			if (routeControl.getPackingstatus() != 2
					&& routeControl.getPackingstatus() != 3
					&& routeControl.getPackingstatus() != 4){
				writeProcessLOG("\tPut up documents are neither printed nor in progress !");
				return false;
			}
		} else {
			if (routeControl.getPackingstatus() != 4) {
				writeProcessLOG("\tPut up documents are not completed !");
				return false;
			}
		}
		return true;
	}

    @Override
	protected boolean validateParameters(RouteControl routeControl) throws ServerArchipelException {

		// Checked first, and only when invoices is set: another unit's invoices on this route
		// control reject it.
		if (invoices && !pdRouteControl.canInvoiceForBU(routeControl.getID(), session.getCurrentBusinessUnit().getID())) {
			writeProcessLOG("Route Control has already Invoices of another Business Unit connected !");
			return false;
		}

		// Status 3 means invoices are already generated, so the route control is not generated a
		// second time.
		if (routeControl.getInvoicesGenStatus() == 3) {
			writeProcessLOG("\tInvoices are already generated !");
			return false;
		}

		boolean packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
		if (packingNoteObligated && !validateRouteControlPackingStatus(routeControl)){
			return false;
		}

		return true;

	}

	/**
	 * Reads the flags from the invoiceParametersForGlobalUseDTO field, not from the param
	 * argument, and rejects the run when inputPersistentObjects is null or empty.
	 */
	@Override
	protected void initializeFixedData(List<RouteControl> routeControl, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		routeList = ((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isRoutelist();
		invoices = ((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isInvoices();

	    //if not empty, use inputPersistentObjects
		if (inputPersistentObjects == null || inputPersistentObjects.isEmpty()) {
			writeProcessLOG("No Route Control selected !");
			throw new ServerArchipelException("No Route Control selected !");
		}
	}

    /**
     * Fails when no invoice line types are defined, then loads the route control and its route
     * before logging them.
     */
    @Override
    protected void initializeFixedDataPersistentObjectDependent(RouteControl routeControl) throws ServerArchipelException {
		if (invoiceEntities.getInvoiceLineTypes() == null){
			throw new ServerArchipelException("InvoiceLineTypes not defined!");
		}
		pdRouteControl.loadInfo(routeControl);
		pdRoute.loadInfo(routeControl.getRoute());

        writeProcessLOG("Process Route Control for Route " + routeControl.getRoute().getRouteNumber()
                + ", Date " + ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
    }

	@Override
	protected List<?> collect(RouteControl routeControl, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException{
		switch (name){
			case ROUTESTOP:
				// Stops are read for the original driving date, the current unit and the direct
				// invoice frequency; sorttype 1 becomes true for the last argument.
				return pdRouteStop.getRouteStopsAtCustomersToInvoiceForDirectUS(routeControl, routeControl.getOriginalDrivingDate(), session.getCurrentBusinessUnit(),
						invoiceEntities.getDirectInvoiceFrequency(),
						((InvoiceParametersForDirectDTO)param).getSorttype() == 1);
			default:
				throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check "
						+ this.getClass().getName() + ".collect method");
		}
	}

    /**
     * Runs in its own committed transaction, so status 2 is stored before doGenerate takes its own
     * lock.
     */
    @Override
    @AbsTransactional(doCommit = true,propagation = AbsPropagation.REQUIRES_NEW
           )
    public void doUpdateStatusOfPersistentObject(RouteControl routeControl) throws ServerArchipelException {
        pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
        // status 2: invoice generation in progress
        routeControl.setInvoicesGenStatus(2);
        pdRouteControl.storeInfo(routeControl);
    }

	@Override
	protected void endOperations(List<RouteControl> inputParams) throws ServerArchipelException {
		// Each route control gets its own transaction for soil tickets, then for PDA marking,
		// through self(this).
		if (((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isSoiltickets()) {
			for (RouteControl obj: inputParams) {
				self(this).doGenerateAndExportSoilTickets(obj);
			}
		}
		if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.AUSCUSTOM)) {
			for (RouteControl obj: inputParams) {
				self(this).markReadyForPDA(obj);
			}
		}
	}

    /**
     * Any exception while marking is written to the server log and swallowed, so one failing route
     * does not stop endOperations from marking the rest.
     */
    @AbsTransactional(doCommit = true,propagation = AbsPropagation.REQUIRES_NEW)
	public void markReadyForPDA(RouteControl routeControl) {

		writeProcessLOG("\tCheck if route " + routeControl.getRoute().getRouteNumber() + " from " +
				routeControl.getDrivingDate() + " is eligible for transfer");

		if (isRouteEligible(routeControl)) {
			writeProcessLOG("\tMarking route " + routeControl.getRoute().getRouteNumber() + " for transfer");
			try {
				// Computes unassigned delivery notes first, so isDnNotAssigned can be read for the
				// warning before the transfer mark is written with value 1.
				pdRouteControl.calculateDnNotLinkedForOneRoute(routeControl);
				if (routeControl.isDnNotAssigned())
					writeWarningLOG("\tThere are unassigned delivery notes for routecontrol ="+ routeControl.getRoute().getRouteNumber());
				pdRouteControl.updateMarkTransfer(routeControl.getID(), 1,
						getInvoiceSettingAndModulesReader().isPackingNoteObligated(),routeControl.hasOnlyPickStops());
				writeProcessLOG("\tRoute " + routeControl.getRoute().getRouteNumber() + " " +
						routeControl.getDrivingDate() + " succesfully marked for transfer to PDA");
			} catch (Exception e) {
				ExceptionHandlerServer.addToLog("Error in marking route control as ready to transfer with number = " + routeControl.getRoute().getRouteNumber());
			}
		}else {
			writeProcessLOG("\tRoute " + routeControl.getRoute().getRouteNumber() + " from " +
					routeControl.getDrivingDate() + " is not eligible for transfer");
		}
    }

	/**
	 * Eligible only when output status is 0, invoices are at status 3, the route's driver has a
	 * mobile device, the driving date is today or later with an ABS weekday below 6, and the
	 * driving date is no later than today plus two working days.
	 */
	private boolean isRouteEligible(RouteControl routeControl) {
		int SATURDAY = 6;
		Date currentDate = new Date(System.currentTimeMillis());
		int drivingDay = ABSDateUtils.getABSDayOfWeek(routeControl.getDrivingDate());
		LocalDate currentLocalDate = currentDate.toLocalDate();
		LocalDate localDrivingDate = routeControl.getDrivingDate().toLocalDate();

		// The three date tests below together mean on or before this date; with the earlier
		// on-or-after-today test, the window runs from today through this date inclusive.
		LocalDate currentLocalDatePlusTwo = ABSDateUtils.addWorkingDaysWithoutWeekend(currentLocalDate, 2);

		//check if output already confirmed
		if (routeControl.getPocketPCStatus() != 0) {
			return false;
		}

		//check if invoices are generated
		if (routeControl.getInvoicesGenStatus() != 3) {
			return false;
		}

		//check if driver has mobile device assigned
		if (routeControl.getRoute().getDriver() == null || routeControl.getRoute().getDriver().getMobileDevice() == null) {
			return false;
		}

		//check if driving date is on or after current date and before SATURDAY
		if (ABSDateUtils.compareSQLDates(routeControl.getDrivingDate(),currentDate)>=0 && drivingDay < SATURDAY) {

			//checking if driving date is equal to current date or
			// <= to current date plus two working days
			if ( localDrivingDate.isEqual(currentLocalDate) ||
					localDrivingDate.isBefore(currentLocalDatePlusTwo)||
					(localDrivingDate.isEqual(currentLocalDatePlusTwo))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Always returns true and reads nothing from the parameters.
	 */
	@Override
	public boolean initializeGeneralData(
			InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO)
			throws ServerArchipelException {
		return true;
	}

	/**
	 * Passes the route control ID and the current log job ID to pdInvoiceHeader, in its own
	 * transaction.
	 */
	@AbsTransactional(doCommit = true,propagation = AbsPropagation.REQUIRES_NEW)
    public void doGenerateDpCostSpecification(RouteControl routeControl)
            throws ServerArchipelException {
        pdInvoiceHeader
            .generateDpCostSpecification(routeControl.getID(), invoiceLog.getAbsLogProcessJobID());
    }

    /**
     * Routes with a days-before value of 0 or less get no late-scan delivery notes; each other
     * route runs in its own transaction through self(this).
     */
    @Override
    protected void startOperations(List<RouteControl> inputParams) throws ServerArchipelException {
        for (RouteControl routeControl: inputParams){
            if (routeControl.getRoute().getDaysBeforeToGenerateGarmDelN() > 0){
                self(this).generateDNForLastMinuteScans(routeControl);
            }
        }
    }

}
