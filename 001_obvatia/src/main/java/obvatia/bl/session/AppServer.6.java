package obvatia.bl.session;
import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.Holder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.naming.Context;

import org.apache.log4j.Logger;

/**
 * Remote bridge servant of the application server. It keeps track of the
 * sessions and the database settings of the server.
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon,
        IRemoteBridge, IAppServerMgr {

    private static final Logger log = Logger.getLogger(AppServer.class);

    /**
     * Log level used by this server.
     */
    private int serverLogLevel;

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    /**
     * Context; null once the server has been stopped.
     */
    private transient Context context;

    /**
     * Sessions available. They are stored in a synchronized collection.
     */
    private transient List<Session> allSessions = Collections
            .synchronizedList(new ArrayList<Session>());

    /**
     * Session used for work done by the server itself.
     */
    private static transient Session serverSession = null;


    private String hostName;

    private int serverPort;

    private ApplicationServer registeredDBObject;

    // Database logging.
    private transient Transaction transactionForDBLogging;

    // Load Balancer.
    private transient ILoadBalancerSlave loadBalancer;

    // Keeps the time when the server will shut down.
    private Timestamp serverShutDownTime;

    private String databaseSettingsCode;

    private String databaseSettingsServerLanCode;

    private String databaseSettingsMenuLanCode;

    private int databaseSettingsReferenceYear = 0;

    private int databaseSettingsReferenceWeek = 0;

    private String databaseSettingsABSHomePage = "www.vendor.example";

    private boolean databaseSettingsOverAllUniqueGarmentID;


    /**
     * This field contains the Locale for its Customer.
     */
    private String databaseSettingsLocale;

    private String databaseSettingsTimeZone;

    private String databaseSettingsEnvironmentName;

    private String databaseSettingsTablespaceName;

    private String databaseSettingsDataTblspaceName;

    private String databaseSettingsEnvironmentStage;


    // If enabled, messages normally too high frequent, residents,scans ,
    // etc...will be logged.
    private boolean scansLoggingEnabled;


    private Locale customerLocale;

    /**
     * Each thread keeps its own stack of session holders. initialValue gives every thread a new
     * empty list, so CURRENT_SESSION.get() never returns null and an empty stack means no session
     * is active on this thread.
     */
    private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {

        @Override
        protected LinkedList<Holder<Session>> initialValue() {
            return new LinkedList<Holder<Session>>();
        }

    };

    public void fillTimezoneInPlantTable(final String timezone)
            throws ServerArchipelException {
        runInServerSession(mgr -> _lambda$fillTimezoneInPlantTable$30(timezone, mgr));
    }

    public void loadDatabaseSettings() throws ServerArchipelException {
        try {
            // The settings are read once under the server session and then copied field by field
            // into this object.
            DatabaseSettings databaseSettings = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$loadDatabaseSettings$31(mgr));
            databaseSettingsCode = databaseSettings.getDatabaseSettingsCode();
            databaseSettingsServerLanCode = databaseSettings
                    .getDatabaseSettingsServerLanCode();
            databaseSettingsMenuLanCode = databaseSettings.getDatabaseSettingsMenuLanCode();
            databaseSettingsReferenceYear = databaseSettings.getDatabaseSettingsReferenceYear();
            databaseSettingsReferenceWeek = databaseSettings.getDatabaseSettingsReferenceWeek();
            databaseSettingsABSHomePage = databaseSettings.getDatabaseSettingsABSHomePage();
            databaseSettingsOverAllUniqueGarmentID = databaseSettings
                    .isDatabaseSettingsOverAllUniqueGarmentID();
            databaseSettingsLocale = databaseSettings.getDatabaseSettingsLocale();
            databaseSettingsTimeZone = databaseSettings.getDatabaseSettingsTimeZone();
            databaseSettingsEnvironmentName = databaseSettings.getDatabaseSettingsEnvironmentName();
            databaseSettingsTablespaceName = databaseSettings.getDatabaseSettingsTablespaceName();
            databaseSettingsDataTblspaceName = databaseSettings.getDatabaseSettingsDataTblspaceName();
            databaseSettingsEnvironmentStage = databaseSettings.getDatabaseSettingsEnvironmentStage();
            scansLoggingEnabled = databaseSettings
                    .isScansLoggingEnabled();

            customerLocale = databaseSettings.getCustomerLocale();


        } catch (ServerArchipelException ex) {
            // If loading fails, the fields keep their earlier values: the field defaults,
            // including the reference year and week of 0, or the values from a previous load.
            ExceptionHandlerServer.handle(ex, " ");
        }
    }

    public void updateDBLoggingSettings() {
        log.info("UpdateDBLoggingSettings started");
        DatabaseSettingsLoggingInfo dsli = retrieveDatabaseLoggingSettings();
        DatabaseLogging dli = Main.getBean(DatabaseLogging.class);
        dli.setDatabaseSettingsLoggingInfo(dsli);
        log.info("UpdateDBLoggingSettings completed");
    }

    public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
        DatabaseSettingsLoggingInfo dli = null;
        try {
            dli = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$retrieveDatabaseLoggingSettings$32(mgr));
        } catch (ServerArchipelException e) {
            // Errors are only logged, and null is returned in that case. updateDBLoggingSettings
            // then passes that null on to DatabaseLogging.
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading Database(Logging)Settings!");
        }
        return dli;
    }

    public void updateDatabaseLoggingSettings(final DatabaseSettingsLoggingInfo dsli) {
        try {
            runInServerSession(mgr -> _lambda$updateDatabaseLoggingSettings$33(dsli, mgr));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error updating Database(Logging)Settings!");
        }
        // The in-memory logging settings are applied even when the database update above failed.
        // The running server and the stored settings can then differ.
        DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
        databaseLogging.setDatabaseSettingsLoggingInfo(dsli);
    }

    public int getServerSelfTestStatus() {
        return ServerMgr.getInstance().getSelfTestStatus();
    }

    public void testDatabaseConnection() throws Exception {
        final ApplicationAccessMgr applicationAccessMgr = Main
                .getBean(ApplicationAccessMgr.class);
        try {
            // serverSession is pushed for the duration of the call, and the finally block pops it
            // even when the test throws. Without that pop, the thread's session stack would keep a
            // stale entry.
            startNestedSession(serverSession);
            applicationAccessMgr.testDatabaseConnection();
        } finally {
            endNestedSession();
        }
    }

    /**
     * Gets the company short name.
     */
    public String getCompanyShortName() {
        return databaseSettingsCode;
    }

    public String getCompanyCodeAndLanguage() {
        // The two codes are joined without a separator. A code that was never loaded appears as
        // "null".
        return databaseSettingsCode + databaseSettingsMenuLanCode;
    }

    /**
     * Create the serverSession.
     *
     * @return Session
     * @throws ServerArchipelException
     */
    private Session createServerSession() throws ServerArchipelException {
        // This profile describes the server itself, not a logged-in user. It is marked as a server
        // session and not as a single-task user.
        SysUserProfile serverSysUserProfile = new SysUserProfile();
        serverSysUserProfile.fillDefaultValues();
        serverSysUserProfile.setSingleTaskSysUser(false);
        serverSysUserProfile.setID(0);
        serverSysUserProfile.setName("Server");
        serverSysUserProfile.setServerSession(true);

        long serverSessionID = 10001;
        // The server session always uses the same fixed ID, loopback address and port 0, with an
        // empty Workstation.
        Session session = new Session(serverSessionID, serverSysUserProfile, false,
                new Workstation(), "127.0.0.1", 0);

        // The server session must be on the current sessions stack.
        if (CURRENT_SESSION.get().isEmpty()) {
            startSession(session);
        }
        final ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);
        // The ID starts at 0 and is then replaced by the first system user ID from the database.
        // This lookup needs a session on the stack, so it must stay after the startSession step
        // above.
        serverSysUserProfile.setID(mgr.getFirstSysUserID().getID());

        // The language is looked up with databaseSettingsServerLanCode. loadDatabaseSettings must
        // therefore have run first; otherwise the lookup gets the field's null default.
        session.setCurrentLanguage(mgr.getLanguageFromHiddenTable(databaseSettingsServerLanCode));

        session.setType(SessionType.FULL_TASK);
        return session;
    }

    /**
     * Create a session for a login.
     *
     * @return Session
     */
    public Session createSessionForLogin(final long sessionID,
            final SysUserProfile userProfile, final boolean conversion,
            final Workstation workstation, final String ipAddress,
            final int portClient) {
        Session session = new Session(sessionID, userProfile, conversion, workstation,
                ipAddress, portClient);
        return session;
    }

    /**
     * Check that this appserver has not been stopped.
     */
    private void doCheck() {
        // context is null once the server has been stopped, and every checked call then fails with
        // AppServerStoppedException.
        if (context == null) {
            throw new AppServerStoppedException();
        }
    }

    public void setTransactionForDBLogging(final Transaction transactionForDBLogging) {
        this.transactionForDBLogging = transactionForDBLogging;
    }

    public Transaction getTransactionForDBLogging() {
        return transactionForDBLogging;
    }

    @Override
    public IHeartBeat startProcess(final Timestamp startedTime, final IPlantProcess pp,
            final boolean startedFromClient) throws ServerArchipelException {
        // Without a load balancer no process is started and null is returned.
        return loadBalancer != null ? loadBalancer.startProcess(startedTime, pp,
                startedFromClient) : null;
    }

    @Override
    public IHeartBeat killProcess(final long plantProcessId) {
        // The heartbeat comes from the load balancer before any database work and is returned in
        // every case. It is null when no load balancer is set, and it is still returned when the
        // database update fails.
        IHeartBeat hb = loadBalancer != null ? loadBalancer.killProcess(plantProcessId) : null;

        try {
            // The plant process lookup and the refresh run inside a nested server session. The
            // finally block ends that session on both the success path and the error path.
            startNestedSession(serverSession);

            PlantProcess plantProcess = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$killProcess$34(plantProcessId, mgr));

            // The refreshed process is passed with the 'U' flag once the database lookup has
            // returned it.
            refreshServerProcess(plantProcess, 'U');
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return hb;
        } finally {
            endNestedSession();
        }

        return hb;
    }

    /**
     * Retrieve a Heartbeat of the slave when available.
     *
     * @return null if no Slave Loadbalancer is available.
     */
    @Override
    public IHeartBeat retrieveSlaveHeartBeat(final IHeartBeat masterHeartBeat) {
        // This returns null when no slave load balancer is available.
        return loadBalancer != null ? loadBalancer.getSlaveHeartBeat(masterHeartBeat) : null;
    }

    /**
     * Refresh and update application server object.
     */
    private void refreshAppicationServerInfo() {
        try {
            ApplicationServer as = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$refreshAppicationServerInfo$35(mgr));

            // The server name is stored upper-cased. The server key is copied from the object
            // registered earlier, so registeredDBObject must be non-null before this runs.
            as.setServerName(hostName.toUpperCase());
            as.setServerPort(serverPort);
            as.setServerKey(registeredDBObject.getServerKey());
            registeredDBObject = as;
        } catch (ServerArchipelException e) {
            // On failure the error is only logged and the previous registeredDBObject is kept.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    /**
     * Try to become Load balancer Master for the cluster.
     *
     * @return true if it is the Master
     */
    public boolean tryToBecomeMaster(final long clusterId) {
        try {
            // Any database error counts as not becoming master, so a failing node never assumes
            // the master role.
            return callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$tryToBecomeMaster$36(clusterId, mgr));
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return false;
        }
    }

    public ILoadBalancerSlave getLoadBalancer() {
        return loadBalancer;
    }

    public Timestamp getServerShutDownTime() {
        try {
            // The cached value is refreshed on every call. If the read fails, the last value read
            // is returned instead, or null if none was ever read.
            serverShutDownTime = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$getServerShutDownTime$37(mgr));
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return serverShutDownTime;
    }

    public void checkIfBatchJobIsLockedByAnotherSession(final BatchJob bj,
            final Session excludeSession) throws ServerArchipelException {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            // The caller's own session is skipped, so excludeSession must not be null. A session
            // never conflicts with itself.
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null
                        && session.getCurrentBatchJob().getID() == bj.getID()
                        && !session.getWorkstationCode().equals(bj.getUseAtWorkstation())) {
                    throw new ServerArchipelException(res.getString("msgBatchJobLocked") + " "
                            + session.getObjectID() + " " + res.getString("msgErrUser")
                            + session.getSysUserProfile().getName());
                }
            }
        }
    }

    public boolean isBatchJobLockedByAnotherSession(final BatchJob bj,
            final Session excludeSession) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null
                        && session.getCurrentBatchJob().getID() == bj.getID()) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<BatchJob> getBatchJobLockedByAnotherSession(final Session excludeSession) {
        Iterator<Session> it = allSessions.iterator();
        ArrayList<BatchJob> batches = new ArrayList<BatchJob>();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                // Every batch job held by another session is collected, whatever its ID. The
                // result is empty when no other session holds a job.
                if (session.getCurrentBatchJob() != null) {
                    batches.add(session.getCurrentBatchJob());
                }
            }
        }
        return batches;
    }

    public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
        return databaseSettingsOverAllUniqueGarmentID;
    }

    public boolean checkForInternalProcessingBU(final String currentPlant)
            throws ServerArchipelException {
        // Both conditions must hold: the overall unique garment ID setting, and the INTERNALCALC
        // module for the plant.
        return isDatabaseSettingsOverAllUniqueGarmentID()
                && AppServer.getInstance().hasModuleForPlant(currentPlant, ABSModules.INTERNALCALC);
    }

    public void setServerLogLevel(final int serverLogLevelx) {
        serverLogLevel = serverLogLevelx;
    }

    public int getServerLogLevel() {
        return serverLogLevel;
    }

    /**
     * Determine if another session has locked the batch add screen.
     */
    public boolean isBatchAddLocked(final Session excludeSession) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                // The add-batch lock applies per business unit. A lock held in a different
                // business unit does not block the caller, and both sessions must have a current
                // business unit.
                if (session.isLockedAddBatch()
                        && session.getCurrentBusinessUnit()
                        .getID() == excludeSession
                        .getCurrentBusinessUnit().getID()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setBatchAddLocked(final Session session, final Batch masterBatch,
            final boolean lock) throws ServerArchipelException {
        session.setLockedAddBatch(masterBatch, lock);
    }

    public void setAddedBatch(final Session session, final Batch b, final Batch mb)
            throws ServerArchipelException {
        session.setAddedBatch(b, mb);
    }

    public Batch getAddedBatchByAnotherSession(final Session excludeSession) {
        return getAddedBatchByAnotherSession(excludeSession, null);
    }

    public Batch getAddedBatchByAnotherSession(final Session excludeSession,
            final Batch forBulkMaster) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                // With forBulkMaster null, any batch added by another session matches. Otherwise
                // only an added batch whose bulk master has the same ID matches. The first match
                // in session order is returned.
                if (session.getAddedBatch() != null
                        && (forBulkMaster == null
                        || session.getAddedBatch()
                        .getBulkMasterBatch() != null
                        && session.getAddedBatch()
                        .getBulkMasterBatch()
                        .getID() == forBulkMaster.getID())) {
                    return session.getAddedBatch();
                }
            }
        }
        return null;
    }

    /**
     * Set the RptSoil lock of the session.
     */
    public void setRptSoilLocked(final Session session, final boolean lockRpt)
            throws ServerArchipelException {
        session.setLockedRptSoil(lockRpt);
    }

    /**
     * Determine if another session holds the RptSoil lock.
     */
    public boolean isRptSoilLocked(final Session excludeSession) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            // The RptSoil lock is global: any other session holding it blocks the caller, whatever
            // its business unit.
            if (session.getObjectID() != excludeSession.getObjectID() && session.isLockedRptSoil()) {
                return true;
            }
        }
        return false;
    }

    public ICallbackManager getCallbackManager() {
        return CallbackManager.getInstance();
    }

    public boolean hasInvoiceSubscriptions(String plantCode) throws ServerArchipelException {
        // Either the BDE module or the CORRECTIONSINVOICESINADVANCE module is enough.
        return hasModuleForPlant(plantCode, ABSModules.BDE)
                || hasModuleForPlant(plantCode, ABSModules.CORRECTIONSINVOICESINADVANCE);
    }

    public Session getSessionByWorkStation(final String code) {
        for (Session session : allSessions) {
            // Sessions without a workstation are skipped, and the first session whose workstation
            // code matches is returned. The result is null when no session matches.
            if (session.getWorkstation() != null && session.getWorkstation().getCode().equals(code)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Helper to define when to use the webServices.
     */
    public boolean isUseWebServices() {
        // Web services are used only for these two company codes. The result is false when the
        // settings have not been loaded.
        if (databaseSettingsCode != null
                && ("BNL".equals(databaseSettingsCode) || "BDE".equals(databaseSettingsCode))) {
            return true;
        }
        return false;
    }

    public void registerImportProcessForBusinessUnit(final Session userSession,
            final long businessUnitID) throws ServerArchipelException {
        // Nothing is registered when there is no session list.
        if (allSessions == null) {
            return;
        }

        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            // The loop also checks userSession itself. Registering the same business unit twice
            // from one session therefore throws as well.
            if (session.getLockedImportBusinessUnitID() == businessUnitID) {
                ImportShuttleProcessException e = new ImportShuttleProcessException("");
                throw e;
            }
        }

        // The import lock for the business unit is recorded on the user's session only after no
        // session was found holding it.
        userSession.setLockedImportBusinessUnitID(businessUnitID);
    }

    /**
     * Determines if the buCode belongs to a BU with data retrieved from the
     * LST system.
     *
     * @param buCode
     *            The buCode to be checked.
     * @return true if the buCode belongs to LST system else returns false.
     */
    public boolean isBUCodeFromLST(final String buCode) {
        // The answer rests on a fixed list of codes; a null or unlisted code gives false.
        if ("2430".equals(buCode) || "2440".equals(buCode) || "3210".equals(buCode)
                || "3610".equals(buCode) || "3910".equals(buCode) || "8600".equals(buCode)
                || "8700".equals(buCode) || "8900".equals(buCode) || "8400".equals(buCode)
                || "8300".equals(buCode) || "7410".equals(buCode) || "2630".equals(buCode)
                || "3440".equals(buCode) || "7440".equals(buCode) || "7450".equals(buCode)) {
            return true;
        }
        return false;
    }

    /**
     * Retrieves information for all the Report servers, keyed by id.
     */
    public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {
        return callInServerSession((ApplicationAccessMgr mgr) -> _lambda$buildListOfReportServers$38(mgr));
    }

    public long testOverhead() {
        // This measures only the cost of two consecutive clock reads, which is usually 0 ms.
        long startTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis();
        return (endTime - startTime);
    }

    public boolean isSnmpAgentEnabled() {
        boolean bool = false;
        try {
            // Any failure while reading the flag is logged and reported as disabled. The same
            // holds for the module checks that follow.
            bool = ServerMgr.getInstance().isSnmpAgentEnabled();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            bool = false;
        }
        return bool;
    }

    public boolean isEnterpriseModeEnabled() {
        boolean bool = false;
        try {
            bool = ServerMgr.getInstance().isEnterpriseModuleEnabled();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            bool = false;
        }
        return bool;
    }

    public boolean isLDAPModule() {
        boolean bool = false;
        try {
            bool = ServerMgr.getInstance().isLdapModule();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            bool = false;
        }
        return bool;
    }

    public boolean isUserGroupDialogAccessModuleEnabled() {
        boolean bool = false;
        try {
            bool = ServerMgr.getInstance().isUserGroupDialogAccessModuleEnabled();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            bool = false;
        }
        return bool;
    }

    public String getEnvironmentName() {
        return databaseSettingsEnvironmentName;
    }

    public String getEnvironmentStage() {
        return databaseSettingsEnvironmentStage;
    }

    public String getTablespaceName() {
        return databaseSettingsTablespaceName;
    }

    /**
     * This changes only the in-memory value; it is not written back to the database here.
     */
    public void setTablespaceName(final String indxTS) {
        databaseSettingsTablespaceName = indxTS;
    }

    public String getDataTblspaceName() {
        return databaseSettingsDataTblspaceName;
    }

    public void setDataTblspaceName(final String dataTS) {
        databaseSettingsDataTblspaceName = dataTS;
    }

    public ArrayList<Integer> getCounterPendingContacts(final long systemUserID)
            throws ServerArchipelException {
        return callInServerSession((ApplicationAccessMgr mgr) ->
                _lambda$getCounterPendingContacts$39(systemUserID, mgr));
    }

    public void updateDatabaseEnvironmentSetting(final String environment) {
        try {
            // Errors are only logged, so callers cannot tell whether the environment setting was
            // stored.
            runInServerSession(mgr -> _lambda$updateDatabaseEnvironmentSetting$40(environment, mgr));
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error updating DatabaseSettings!");
        }
    }

    public void enableScansExtralogging(final boolean enable) {
        // This switches the extra scan logging in memory, overriding the value read by
        // loadDatabaseSettings until the next load.
        scansLoggingEnabled = enable;
    }

    public boolean isScansExtraloggingEnabled() {
        return scansLoggingEnabled;
    }

    public void checkDatabaseSettingsNlsTerritory() throws ServerArchipelException {
        runInServerSession(mgr -> _lambda$checkDatabaseSettingsNlsTerritory$41(mgr));
    }

    public String getMessageAtLogin() throws ServerArchipelException {
        return callInServerSession((ApplicationAccessMgr mgr) -> _lambda$getMessageAtLogin$42(mgr));

    }

    public Workstation getExistingWorkstation(final String description)
            throws ServerArchipelException {

        return callInServerSession((ApplicationAccessMgr mgr) ->
                _lambda$getExistingWorkstation$43(description, mgr));
    }

    public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {

        return callInServerSession((ApplicationAccessMgr mgr) ->
                _lambda$getAllBusinessUnitsForLogin$44(mgr));

    }

    public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {

        return callInServerSession((ApplicationAccessMgr mgr) -> _lambda$getAllWorkstationsForLogin$45(mgr));

    }


    public long verifyIfUserExists(final String username, final String password,
                                   final boolean touchScreen, final boolean weightOvveride) throws Exception {
        final ApplicationAccessMgr applicationAccessMgr = Main
                .getBean(ApplicationAccessMgr.class);
        try {
            // Same nested-session pattern as testDatabaseConnection: the user check runs under
            // serverSession and the stack is always popped afterwards.
            startNestedSession(serverSession);
            return applicationAccessMgr
                    .verifyIfUserExists(username, password, touchScreen, weightOvveride);
        } finally {
            endNestedSession();
        }
    }

    public Workstation getWorkstationByNumber(final String stationNumber) throws ServerArchipelException {
        return callInServerSession((ApplicationAccessMgr mgr) -> _lambda$getWorkstationByNumber$46(stationNumber, mgr));
    }
}
