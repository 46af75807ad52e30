/*
 * For the current plant, finds the route controls due for automatic settlement and settles them
 * one at a time, writing start, per-route and end lines to the processing log. For each route
 * control, settlement status is first set to in progress, then all its transactions are approved
 * and settlement is completed. Each of these two steps runs in a method annotated for a new
 * transaction. Progress goes through a callback thread and a listener that writes to the plant
 * process's job log. A route that fails sets status 6 on the plant process and marks that route
 * control with the error status, and the loop goes on to the next route.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessAutomaticSettlement implements MethodObject, IScheduledProcessProcessor
{
    /**
     * Lists the route controls due for automatic settlement and writes their SETTLEMENTSTATUS
     * column.
     */
    private IPDRouteControl pdRouteControl;
    private IPDRouteTransaction pdRouteTransaction;
    /**
     * Used both as the prefix of the callback object name and as the listener's log name.
     */
    private static final String LOG_NAME = "CompleteSettlement";
    private static final String TAB = "\t";
    private static final String SP = " ";
    private Session session;
    private obvatia.bl.applicationaccess.PlantProcess plantProcess;
    private ABSResourceBundle resP;

    public ProcessAutomaticSettlement()
    {
        // Taken when the bean is built, not when execute runs; completeSettlement later uses it to
        // end each progress listener.
        this.session = AppServer.getCurrentSession();
    }

    @PostConstruct
    public void init()
    {
        // Runs after construction, so every message lookup depends on this bundle being loaded
        // first; the locale comes from the session language code.
        resP = ABSResourceBundle.getBundle("ProcessAutomaticSettlement_Res", ABSStringUtils.getLocale(
                AppServer.getCurrentSession().getCurrentLanguage().getCode()));
    }


    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
        // Always accepts, with no check of plantProcess or log.
        return true;
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
        this.plantProcess = plantProcess;
        processingLog.addMessageLinePlusNewLine(resP.getString("msgProcessAutomaticSettlementStart")
                + SP + plantProcess.getPlant().getCode());
        // No plant is passed in, so the list depends on the current plant rather than on
        // plantProcess.getPlant().
        ArrayList<RouteControl> routeControlList = pdRouteControl.getAllRCsForAutomaticSettlementForCurrentPlant();
        this.processSettlementOfSelectedRouteControls(plantProcess, routeControlList,
                processingLog);
    }

    private void processSettlementOfSelectedRouteControls(PlantProcess plantProcess, ArrayList<RouteControl> routeControlList,
                                                          ScheduledProcessLogFile processingLog) throws ServerArchipelException {

        try {
            // One processor bean is fetched once and reused for every route in the loop.
            SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
            for(RouteControl routeControl: routeControlList) {
                processingLog.addMessageLinePlusNewLine(TAB + resP.getString("msgProcessRoute") + SP +
                        routeControl.getRoute().getRouteNumber() + SP +
                        ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
                // The in-progress status is written before settlement starts, so a route is marked
                // as started even if its settlement then fails.
                self(this).setRouteControlSettlementInProgress(processingLog, routeControl.getID());
                self(this).completeSettlement(plantProcess, routeControl, processingLog, settlementAndSoilCountProcessing);
            }
            processingLog.addMessageLinePlusNewLine(resP.getString("msgProcessAutomaticSettlementEnd") + SP + plantProcess.getPlant().getCode());
        }
        catch (Exception e) {
            processingLog.addMessageLinePlusNewLine(resP.getString("msgError") + SP + e.getMessage());
            ExceptionHandlerServer.handle(e);
        }
    }


    /**
     * Approves and settles one route control, reporting progress through a new callback thread and
     * a logging proxy listener. On any exception it sets plant process status 6, puts the error on
     * the listener, logs the route as failed and sets the route control's status to error. The
     * listener is always ended once it exists.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void completeSettlement(PlantProcess plantProcess, RouteControl routeControl,
                                   ScheduledProcessLogFile processingLog, SettlementAndSoilCountProcessing settlementAndSoilCountProcessing)
            throws ServerArchipelException {
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        try
        {
            // Adding hashCode() gives each instance its own callback name, such as
            // "CompleteSettlement" followed by the hash digits.
            CallbackObject callbackObj = new CallbackObject(LOG_NAME + hashCode());
            CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(),
                    callbackObj, false, ServerMgr.getInstance().getCallbackManager());
            callbackThreadServer.start();
            // proxyPL stays null if building or starting the callback thread throws, which is why
            // catch and finally both test it.
            proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(), LOG_NAME , true);
            proxyPL.startProcess();
            // Transactions are approved before settlement, so settlement runs on approved
            // transactions only.
            pdRouteTransaction.approveAllTransForRouteControl(routeControl.getID());
            settlementAndSoilCountProcessing.completeSettlement(proxyPL, routeControl.getID());
            processingLog.addMessageLinePlusNewLine(TAB + resP.getString("msgProcessRouteSuccessfull") + SP +
                    routeControl.getRoute().getRouteNumber() + SP +
                    ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
        }
        catch (Exception ex)
        {
            // Nothing resets this status, so one failed route leaves status 6 even when later
            // routes succeed.
            plantProcess.setStatus(6);
            if(proxyPL != null) {
                proxyPL.setErrorMessage(resP.getString("msgError") + ex.getMessage());
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            processingLog.addMessageLinePlusNewLine(TAB + resP.getString("msgProcessRouteWithErrors") + SP +
                    routeControl.getRoute().getRouteNumber() + SP +
                    ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
            // Called directly on this, unlike the in-progress update in the loop.
            this.setRouteControlSettlementError(processingLog, routeControl.getID());
        }
        finally
        {
            if(proxyPL != null) {
                // Uses the session captured at construction.
                proxyPL.endProcess(session);
            }
        }
    }

    /**
     * Writes status 2 for one route control; failures are logged and swallowed, so the loop still
     * goes on to settlement.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void setRouteControlSettlementInProgress(ScheduledProcessLogFile processingLog, long routeControlID) throws ServerArchipelException {
        try {
            // settlement status 2: in progress
            pdRouteControl.updateColumn("ROUTECONTROL", "SETTLEMENTSTATUS", routeControlID,
                    Integer.valueOf(2), 2);
        }
        catch (Exception e) {
            // processingLog may be null here; the error is then only passed to the exception
            // handler.
            if(processingLog != null) {
                processingLog.addMessageLinePlusNewLine(resP.getString("msgError") + SP + e.getMessage());
            }
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
    }

    /**
     * Writes error status 5 for one route control; like the in-progress update, any failure is
     * only logged.
     */
    public void setRouteControlSettlementError(ScheduledProcessLogFile processingLog, long routeControlID) throws ServerArchipelException {
        try {
            // settlement status 5: error
            pdRouteControl.updateColumn("ROUTECONTROL", "SETTLEMENTSTATUS", routeControlID,
                    Integer.valueOf(5), 2);
        }
        catch (Exception e) {
            if(processingLog != null) {
                processingLog.addMessageLinePlusNewLine(resP.getString("msgError") + SP + e.getMessage());
            }
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
    }


}
