/*
 * Generates sample invoices for the customers visited on one route control in the current business
 * unit. doGenerate locks the route control, collects its route stops through collect, and narrows
 * them by customer range, chain or master account and then by business unit. It runs
 * processRouteStop for each remaining stop. processRouteStop locks the customer, skips customers
 * who already have a real or sample invoice, loads the Stop, and hands both to processStop, which
 * calls a per-customer generator with the shared invoiceEntities. The routeList and invoices flags
 * come from initializeFixedData, and invoiceDate is set in doGenerate before any stop is
 * processed.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.bl.plant.PlantService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each generation run its own bean, so the fields below belong to that run
 * only.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorSampleDirectUS extends AbstractInvoiceGenerator<RouteControl> {


    /**
     * Set from the route control's driving date in doGenerate and copied into the global
     * parameters in processStop for every stop.
     */
    private Date invoiceDate;
    /**
     * When true, validateParameters rejects route controls that already have invoices of another
     * business unit.
     */
    private boolean invoices;
    /**
     * When true, a route control with no stops left after filtering is marked as route list
     * printed.
     */
    private boolean routeList;

    public InvoiceGeneratorSampleDirectUS() {
        super();
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    @Override
    public ArrayList doGenerate(RouteControl routeControl) throws ServerArchipelException {
        try {
            // The NOWAIT lock fails at once with ResourceBusyException if another run holds the
            // row. The outer catch logs that and skips the whole route control.
            pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
            invoiceDate = routeControl.getDrivingDate();
            List<RouteStop> routeStops = (List<RouteStop>) getInitialGlobalCollection(routeControl, GlobalCollection.ROUTESTOP, invoiceParametersForGlobalUseDTO);
            // The filters start from an empty list, so if no customer range, chain or master
            // account is set, nothing remains and the method returns at the next check.
            ArrayList<RouteStop> neededRouteStops = filterRouteStops((ArrayList) routeStops);
            if (!checkRouteStops(neededRouteStops, routeControl)) {
                return new ArrayList<>();
            }
            // The list is narrowed by business unit again after filtering, so the progress bar
            // below is scaled only by stops that will be processed.
            neededRouteStops = (ArrayList<RouteStop>) neededRouteStops.stream().filter(RouteStop::isInvoiceBuThisBu).collect(Collectors.toList());
            // The configured units per item are multiplied by the stop count. For example, 3 stops
            // at 10 units each give a bar of 30.
            setNoOfUnitsBar(neededRouteStops.size() * getNoOfUnitsBar());
            for (RouteStop routeStop : neededRouteStops) {
                try {
                    // The call goes through self(this) rather than a direct call, and each stop is
                    // attempted on its own. A busy customer lock or any ServerArchipelException is
                    // logged, and the loop moves on to the next stop.
                    self(this).processRouteStop(routeStop, routeControl);
                    incrementProgressBar();
                } catch (ResourceBusyException rb) {
                    writeErrorLOG("\tError Invoice Generation Process was already started.");
                } catch (ServerArchipelException ex) {
                    writeErrorLOG(ex.getMessage());
                }
            }
        } catch (ResourceBusyException rb) {
            writeErrorLOG("\tError Invoice Generation Process was already started.");
        }
        // The result is always an empty list; the invoices produced are held in invoiceEntities by
        // the customer generator.
        return new ArrayList<>();
    }

    @Override
    protected void lockSequences() throws ServerArchipelException {
        PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
    }


    /**
     * Locks the customer before checking for existing invoices, so the check and the generation
     * apply to the locked customer record.
     */
    public void processRouteStop(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {
        pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());
        if (checkIfExistAlreadyAnInvoiceForTheSameRoute(routeStop, routeControl)) return;
        Stop stop = new Stop(routeStop.getSystemUserID());
        pdStop.loadInfo(stop);
        stop.setRouteControl(routeControl);
        stop.setCustomer(routeStop.getCustomer());
        routeStop.setRoute(routeControl.getRoute());
        // validateStopStatus runs only after the stop has its route control and customer and the
        // route stop has its route, because it receives both objects.
        if (!validateStopStatus(stop, routeStop)) return;
        processStop(routeStop, stop);
    }

    private void processStop(RouteStop routeStop, Stop stop) throws ServerArchipelException {
        // A new customer generator bean is fetched for each stop and linked back to this generator
        // as its parent.
        AbstractCustomerInvoiceGenerator<RouteStop> cig = Main.getBean(CustomerInvoiceGeneratorRouteControlUS.class);
        cig.setParentAbstractInvoiceGenerator(this);
        InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
        custParams.setCustomer(routeStop.getCustomer());
        custParams.setStop(stop);
        custParams.setRouteStop(routeStop);
        custParams.setRouteControl(stop.getRouteControl());
        custParams.setRoute(routeStop.getRoute());
        // Marks the per-customer run as a sample invoice, not a real one.
        custParams.setSampleInvoice(true);
        // The shared global parameter object is updated before each call, so every customer
        // generator sees this route control's invoice date.
        invoiceParametersForGlobalUseDTO.setInvoiceDate(invoiceDate);
        cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
        cig.doGenerate(routeStop, invoiceEntities, custParams);
    }

    /**
     * Returns true to skip the customer in either of two cases. The first is a real invoice for
     * this customer, business unit and route control ID. The second is a sample invoice for the
     * same customer and business unit on the route control's original driving date. Both cases log
     * the stop and a warning.
     */
    private boolean checkIfExistAlreadyAnInvoiceForTheSameRoute(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {
        if (pdInvoiceHeader.existsGeneratedInvoice(routeStop.getCustomer().getID(), session.getCurrentBusinessUnit().getID(), routeControl.getID())) {
            writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
            writeWarningLOG("\t\tCustomer " + routeStop.getCustomer().getNumber() + ": Invoice is already generated");
            return true;
        }
        if (pdInvoiceHeader.existsGeneratedSampleInvoice(routeStop.getCustomer().getID(), session.getCurrentBusinessUnit().getID(), routeControl.getOriginalDrivingDate())) {
            writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
            writeWarningLOG("\t\tCustomer " + routeStop.getCustomer().getNumber() + ": Sample invoice is already generated");
            return true;
        }
        return false;
    }

    private boolean checkRouteStops(List<RouteStop> routeStops, RouteControl routeControl) {
        // A null or empty list counts as no visits. It logs a message and returns false, and it
        // sets the route-list-printed mark only when the routeList flag is on.
        if (routeStops == null || routeStops.isEmpty()) {
            writeProcessLOG("\tNo Customer visited on the date !");
            if (routeList) {
                routeControl.setRouteListPrinted(true);
            }
            return false;
        }
        return true;
    }

    protected boolean validateRouteControlPackingStatus(RouteControl routeControl) {
        // With settlement active and delivery notes not in full use, packing status 2, 3 or 4
        // passes. Otherwise only 4 passes. For example, status 3 passes the first branch but fails
        // the second.
        if (getInvoiceSettingAndModulesReader().isSettlementActive() && !getInvoiceSettingAndModulesReader().isFullUseDeliveryNote()) {
            if (routeControl.getPackingstatus() != 2 && routeControl.getPackingstatus() != 3 && routeControl.getPackingstatus() != 4) {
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
        // The business unit check runs only when invoices is true and is evaluated before the
        // generation status.
        if (invoices && !pdRouteControl.canInvoiceForBU(routeControl.getID(), session.getCurrentBusinessUnit().getID())) {
            writeProcessLOG("Route Control has already Invoices of another Business Unit connected !");
            return false;
        }
        // An invoices generation status of 3 rejects the route control.
        if (routeControl.getInvoicesGenStatus() == 3) {
            writeProcessLOG("\tInvoices are already generated !");
            return false;
        }
        // The packing status check applies only when the PACKINGNOTEOBLIGATED system setting is
        // true. Otherwise the route control passes at this point.
        boolean packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
        if (packingNoteObligated) {
            return validateRouteControlPackingStatus(routeControl);
        }
        return true;
    }

    @Override
    protected void initializeFixedData(List<RouteControl> routeControl, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        // Reads from the invoiceParametersForGlobalUseDTO field, not from the param argument. The
        // field must hold an InvoiceParametersForDirectDTO or the cast throws ClassCastException.
        routeList = ((InvoiceParametersForDirectDTO) invoiceParametersForGlobalUseDTO).isRoutelist();
        invoices = ((InvoiceParametersForDirectDTO) invoiceParametersForGlobalUseDTO).isInvoices();
    }

    @Override
    protected void initializeFixedDataPersistentObjectDependent(RouteControl routeControl) throws ServerArchipelException {
        // Stops with an exception before any loading if the invoice line types were not set up.
        if (invoiceEntities.getInvoiceLineTypes() == null) {
            throw new ServerArchipelException("InvoiceLineTypes not defined!");
        }
        pdRouteControl.loadInfo(routeControl);
        pdRoute.loadInfo(routeControl.getRoute());
        writeProcessLOG("Process Route Control for Route " + routeControl.getRoute().getRouteNumber() + ", Date " + ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
    }

    @Override
    protected List<?> collect(RouteControl routeControl, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        switch (name) {
            case ROUTESTOP: {
                // A sort type of 1 is passed as true. The query result is filtered down to stops
                // invoiced by this business unit.
                return pdRouteStop.getRouteStopsAtCustomersToInvoiceForDirectUS(routeControl,
                        routeControl.getOriginalDrivingDate(),
                        session.getCurrentBusinessUnit(),
                        invoiceEntities.getDirectInvoiceFrequency(),
                        ((InvoiceParametersForDirectDTO) param).getSorttype() == 1).stream().filter(t -> t.isInvoiceBuThisBu()).collect(Collectors.toList());
            }
            default:
                // ROUTESTOP is the only collection this generator supplies. Any other name throws
                // IllegalArgumentException.
                throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + this.getClass().getName() + ".collect method");
        }
    }

    @Override
    protected void endOperations(List<RouteControl> inputParams) throws ServerArchipelException {
    }

    @Override
    public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        // Returns false when there are no input route controls, after logging an error.
        if (inputPersistentObjects == null || inputPersistentObjects.isEmpty()) {
            writeErrorLOG("No route control without real invoices found !");
            return false;
        }
        return true;
    }

    @Override
    public void doUpdateStatusOfPersistentObject(RouteControl obj) throws ServerArchipelException {
    }

    // Each active filter replaces the result of the previous one
    private ArrayList<RouteStop> filterRouteStops(ArrayList<RouteStop> allRouteStops) {
        InvoiceParametersForDirectDTO param = (InvoiceParametersForDirectDTO) invoiceParametersForGlobalUseDTO;
        ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();
        // The customer range is used only when both bounds are above zero. The bounds are
        // inclusive: with a minimum of 100 and a maximum of 200, customer 150 and customer 200 are
        // kept and customer 201 is dropped.
        if (param.getMinCustomerNo() > 0 && param.getMaxCustomerNo() > 0) {
            neededRouteStops = filterRouteStopsByCustomer(allRouteStops);
        }
        // Each filter reads the full allRouteStops list, so the last active one wins. If a chain
        // ID and a master account ID are both set, only the master account result is returned.
        if (param.getChainID() > 0) {
            neededRouteStops = filterRouteStopsByChain(allRouteStops);
        }
        if (param.getMasterAccountID() > 0) {
            neededRouteStops = filterRouteStopsByMasterAccount(allRouteStops);
        }
        return neededRouteStops;
    }

    private ArrayList<RouteStop> filterRouteStopsByCustomer(ArrayList<RouteStop> allRouteStops) {
        InvoiceParametersForDirectDTO param = (InvoiceParametersForDirectDTO) invoiceParametersForGlobalUseDTO;
        ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();
        for (RouteStop rs : allRouteStops) {
            if (rs.getCustomer().getNumber() >= param.getMinCustomerNo() && rs.getCustomer().getNumber() <= param.getMaxCustomerNo()) {
                neededRouteStops.add(rs);
            }
        }
        return neededRouteStops;
    }

    private ArrayList<RouteStop> filterRouteStopsByChain(ArrayList<RouteStop> allRouteStops) {
        InvoiceParametersForDirectDTO param = (InvoiceParametersForDirectDTO) invoiceParametersForGlobalUseDTO;
        ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();
        for (RouteStop rs : allRouteStops) {
            // Customers without a chain are dropped.
            if (rs.getCustomer().getChain() != null && rs.getCustomer().getChain().getID() == param.getChainID()) {
                neededRouteStops.add(rs);
            }
        }
        return neededRouteStops;
    }

    private ArrayList<RouteStop> filterRouteStopsByMasterAccount(ArrayList<RouteStop> allRouteStops) {
        InvoiceParametersForDirectDTO param = (InvoiceParametersForDirectDTO) invoiceParametersForGlobalUseDTO;
        ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();
        for (RouteStop rs : allRouteStops) {
            // Customers without a master account are dropped.
            if (rs.getCustomer().getMasterAccount() != null && rs.getCustomer().getMasterAccount().getID() == param.getMasterAccountID()) {
                neededRouteStops.add(rs);
            }
        }
        return neededRouteStops;
    }

}
