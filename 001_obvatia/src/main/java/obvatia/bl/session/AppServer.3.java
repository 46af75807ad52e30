package obvatia.bl.session;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.FirebaseInfoDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSystemUtils;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    private static final Logger log = Logger.getLogger(AppServer.class);
    private int serverLogLevel;
    /**
     * Mutations go through the synchronized wrapper, but the logout loops iterate it without
     * locking the list; they rely on the synchronized logout methods to keep those walks from
     * overlapping.
     */
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());
    private static transient Session serverSession = null;
    private transient ConcurrentMap<Long, String> sysUsersInfo;
    private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;
    private transient ConcurrentMap<String, ConcurrentMap<String, Long>> statusesHT;
    private transient ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> staysHT;
    private transient Map<Long, ModificationGroup> modificationGroupsHT;
    private Map<Long, List<AutomaticFlag>> automaticFlags = new HashMap<>();
    private final transient Object flagSynchronizedSystemSettingsHT = new Object();
    private final transient Object flagSynchronizedAutomaticFlags = new Object();
    private transient IPDLanguage pdLanguage;
    // Invalid login counter per system user ID
    private Map<Long, Integer> invalidLoginCounter;
    private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

    public Map<Plant, Map<String, SystemSettingMin>> getSystemSettingsListFromDB()throws ServerArchipelException {

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            // DB access runs inside a nested server session; endNestedSession in finally keeps
            // nesting balanced even when loading throws.
            startNestedSession(serverSession);

            List<Plant> plantList;
            // With a manual version set, plants come from the latest license info (only their IDs
            // copied into new Plant objects), not from the database.
            if (ServerMgr.getManualAbsVersion() != null) {
                plantList = ServerMgr.getInstance().getLatestLicInfo().getPlants().stream().map(temp -> new Plant(temp.getID())).collect(Collectors.toList());
            } else {
                plantList = applicationAccessMgr.getDistinctPlantList();
            }
            return applicationAccessMgr.getSystemSettingsListFromDB(plantList);
        }
        finally {
            endNestedSession();
        }
    }

    public void updateSystemSettingsList(SystemSetting ss) throws ServerArchipelException {
        doCheck();
        // Rebuilds the per-plant map under the lock: the entry is removed and put back so the
        // plant key ends up holding the updated map.
        synchronized (flagSynchronizedSystemSettingsHT) {
            Map<String, SystemSettingMin> systemSettingsHTPerPlant = new HashMap<>();
            // A plant seen for the first time gets a fresh map; this assumes systemSettingsHT
            // itself is not null, which resetAppServerLists does not keep.
            if (systemSettingsHT.containsKey(ss.getPlant())) {
                systemSettingsHTPerPlant = systemSettingsHT.get(ss.getPlant());
                systemSettingsHT.remove(ss.getPlant());
            }

            if (systemSettingsHTPerPlant.containsKey(ss.getName())) {
                systemSettingsHTPerPlant.remove(ss.getName());
            }

            // Stores the reduced SystemSettingMin form, not the full SystemSetting.
            SystemSettingMin ssMin = new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss);
            systemSettingsHTPerPlant.put(ss.getName(), ssMin);
            systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }
    }

    private void buildStatusesList() throws ServerArchipelException {
        log.info("buildStatusesList started");

        // Unlike the stays and modification group lists, a failure here is not caught, so
        // statusesHT keeps its previous value and the exception propagates.
        statusesHT = callInServerSession(accessMgr -> accessMgr.buildStatusesList());

        log.info("buildStatusesList completed");
    }

    public long getStatusID(String statusType, String statusCode, Locale locale) throws ServerArchipelException {
        doCheck();

        try {
            // An unknown status type or code, or a lists reset, leads to a NullPointerException
            // (unboxing a null ID included), which is reported and mapped to -1.
            ConcurrentMap<String, Long> innerHT = statusesHT.get(statusType);
            Long id = innerHT.get(statusCode);
            return id;
        } catch (Exception e) {
            ABSResourceBundle resLocale = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, resLocale.getString("msgStatus_type") + " " + statusType + " " + resLocale.getString("_code")+ " " + statusCode + " " + resLocale.getString("msgnot_defined_"));
            return -1;
        }
    }

    private void buildStaysList() throws ServerArchipelException {
        log.info("buildStaysList started");

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            staysHT = applicationAccessMgr.buildStaysList();
        } catch(ServerArchipelException e) {
            // On a load failure the cache becomes an empty map so getStayID reports "not defined"
            // instead of failing on null; the error is still passed to the handler.
            staysHT = new ConcurrentHashMap<>();
            ExceptionHandlerServer.handle(e);
        }
        finally {
            endNestedSession();
        }
        log.info("buildStaysList completed");
    }

    private void buildModificationGroupList() throws ServerArchipelException {
        log.info("buildModificationGroupList started");

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            modificationGroupsHT = applicationAccessMgr.buildModificationsGroupList();
        } catch(ServerArchipelException e) {
            // Empty map on failure so lookups return null instead of throwing.
            modificationGroupsHT = new HashMap<>();
            ExceptionHandlerServer.handle(e);
        }
        finally {
            endNestedSession();
        }
        log.info("buildModificationGroupList completed");
    }

    public long getStayID(int stayType, int stayNr, Locale locale) throws ServerArchipelException {
        doCheck();

        try {
            // Same pattern as getStatusID: any missing level or null cache ends in the catch and a
            // return of -1.
            ConcurrentMap<Integer, Long> innerHT = staysHT.get(stayType);
            Long id = innerHT.get(stayNr);
            return id;
        } catch (Exception e) {
            ABSResourceBundle resLocale = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, resLocale.getString("msgStay_type") + " " + stayType + " " + resLocale.getString("_code")+ " " + stayNr + " " + resLocale.getString("msgnot_defined_"));
            return -1;
        }
    }

    public ModificationGroup getModificationGroup(long mgID) throws ServerArchipelException {
        doCheck();
        try {
            return modificationGroupsHT.get(mgID);
        } catch(Exception e) {
            ABSResourceBundle resServerMessages = ABSResourceBundle.getBundle("ServerMessages_Res", getCustomerLocale());
            ExceptionHandlerServer.handle(e, resServerMessages.getString("msgModificationGroup") + " " + mgID + " " + resServerMessages.getString("msgnot_defined_"));
            return null;
        }
    }

    private void buildAutoFlagsList() throws ServerArchipelException {
        log.info("buildAutoFlagsList started");
        List<AutomaticFlag> result = null;
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);

        try {
            startNestedSession(serverSession);
            result = applicationAccessMgr.getAutomaticFlagsList();
        } finally {
            endNestedSession();
        }

        // Replaced under the same lock that readers and updateAutoFlag use, so no one sees a
        // half-built map.
        synchronized (flagSynchronizedAutomaticFlags) {
            // An empty or missing result returns before the map is replaced, so the previous cache
            // (or null after a reset) stays, and the completion line is not logged.
            if (result == null || result.isEmpty()) {
                return;
            }
            // Groups flags by plant ID, so plant-independent flags end up under key -1.
            automaticFlags = result.stream().collect(Collectors.groupingBy(AutomaticFlag::getPlantID));
        }
        log.info("buildAutoFlagsList completed");
    }

    public Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException {
        return callInServerSession(accessMgr -> accessMgr.getPlantInfoForLogin(plantID));
    }

    public long addWorkstationForLogin(Workstation ws) throws ServerArchipelException  {
        return callInServerSession(accessMgr -> accessMgr.addWorkstationForLogin(ws));
    }

    public void updateWorkstationForLogin(Workstation obj) throws ServerArchipelException  {
        runInServerSession(accessMgr -> accessMgr.updateWorkstationForLogin(obj));
    }

    public Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
        return callInServerSession(accessMgr -> accessMgr.getWsInfoForLogin(code, searchSettingsByComputerName));
    }

    public Workstation   getWsInfoForLogin(String code) throws ServerArchipelException {
        return callInServerSession(accessMgr -> accessMgr.getWsInfoForLogin(code));
    }

    public Flag getAutoFlag(int autoFlagType, long plantID) {
        doCheck();
        synchronized (flagSynchronizedAutomaticFlags) {
            if (automaticFlags == null) {
                return null;
            }
            // The type is validated only after the null check, so while the cache is cleared an
            // out-of-range type returns null instead of throwing.
            if (autoFlagType < 1 || autoFlagType > 42) {
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");
            }
            // The cache is looked up twice; holding the lock keeps both lookups on the same map
            // contents.
            return getAutomaticFlagFromCache(autoFlagType, plantID) != null ? getAutomaticFlagFromCache(autoFlagType, plantID).getFlag() : null;
        }
    }

    public void updateAutoFlag(AutomaticFlag automaticFlag) {
        synchronized (flagSynchronizedAutomaticFlags) {
            if (automaticFlags == null) {
                return;
            }
            // Falls back to the plant-independent flags (plant ID -1)
            List<AutomaticFlag> automaticFlagsForPlant = automaticFlags.get(automaticFlag.getPlantID());
            if (automaticFlagsForPlant == null || !automaticFlagsForPlant.contains(automaticFlag)) {
                automaticFlagsForPlant = automaticFlags.get(-1L);
            }
            // The 1..42 range is enforced only for plant-independent flags; a plant-specific flag
            // may carry a larger ID, but an ID below 1 is always rejected.
            if (automaticFlag.getID()< 1 || (automaticFlag.getID() > 42 && automaticFlag.getPlantID().equals(-1L))) {
                throw new IllegalArgumentException("Auto flag of type " + automaticFlag.getID() + " unknown !");
            }
            // Replaces the cached entry in place. indexOf uses AutomaticFlag equality, so an
            // unmatched flag gives -1 and set throws, and if the -1 list is absent too this line
            // throws a NullPointerException.
            automaticFlagsForPlant.set(automaticFlagsForPlant.indexOf(automaticFlag), automaticFlag);
        }
    }

    /**
     * Clears all caches; later lookups report "not defined" or return null until the lists are
     * built again.
     */
    private void resetAppServerLists() {
        pdLanguage.reset();
        // The user info map is replaced with an empty one rather than nulled, so users of it need
        // no null check.
        sysUsersInfo = new ConcurrentHashMap<>();
        // Only automaticFlags is cleared under its lock; the other fields are replaced without
        // synchronization.
        systemSettingsHT = null;
        statusesHT = null;
        staysHT = null;
        modificationGroupsHT = null;
        synchronized (flagSynchronizedAutomaticFlags) {
            automaticFlags = null;
        }
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName) throws RemoteException, ServerArchipelException  {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,  isConversion, searchSettingsByComputerName, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,  boolean isAutoLogin) throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,  isConversion, searchSettingsByComputerName, isAutoLogin, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,  boolean isAutoLogin, boolean checkChangePassword) throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,  isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,  boolean isAutoLogin, boolean checkChangePassword,boolean touchScreen) throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,  isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, -1, false);
    }
    /**
     * Every login overload ends here; -1 as loginPlantId is the value the shorter overloads pass
     * when no plant is given.
     */
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,  boolean isAutoLogin, boolean checkChangePassword,boolean touchScreen, long loginPlantId, boolean isReconnect) throws RemoteException, ServerArchipelException {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, loginPlantId, isReconnect);
        }
        finally {
            endNestedSession();
        }
    }


    /**
     * Not synchronized like its siblings, so the write lock alone guards the map here.
     */
    public void clearInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter != null) {
                invalidLoginCounter.remove(key);
            }
        }
        finally {
            invalidLoginCounterLock.writeLock().unlock();
        }
    }

    public synchronized void incrementInvalidLoginCounter(long sysUserID)  {
        Long key = sysUserID;
        try {
            // The counter map is created lazily on the first failed login; the read path treats a
            // null map as count 0.
            invalidLoginCounterLock.writeLock().lock();

            if (invalidLoginCounter == null) {
                invalidLoginCounter = new HashMap<>();
            }
            Integer actualCounter = invalidLoginCounter.get(key);
            if (actualCounter == null) {
                // First failure starts at 1; later ones go up by one under the write lock.
                actualCounter = 1;
                invalidLoginCounter.put(key,actualCounter);
            } else {
                ++actualCounter;
                invalidLoginCounter.put(key,actualCounter);
            }
        }
        finally {
            invalidLoginCounterLock.writeLock().unlock();
        }
    }

    public synchronized int getInvalidLoginCounter(long sysUserID)  {
        Long key = sysUserID;
        Integer actualCounter = null;
        try {
            invalidLoginCounterLock.readLock().lock();

            if (invalidLoginCounter != null) {
                actualCounter = invalidLoginCounter.get(key);
            }
        }
        finally {
            invalidLoginCounterLock.readLock().unlock();
        }
        // A user with no recorded failures, or no map at all, reads as 0.
        if (actualCounter == null) {
            actualCounter = 0;
        }
        return actualCounter;
    }


    private void invalidLogin(Plant plantForSystemSetting, String userName) throws ServerArchipelException {

        SysUserProfile sysUserProfile = callInServerSession(accessMgr -> accessMgr.getSysUserProfileByLogin(userName));
        // An unknown user name is ignored, so nothing is recorded for it.
        if (sysUserProfile == null) {
            return;
        }

        invalidLogin(plantForSystemSetting, sysUserProfile);
    }

    private void invalidLogin(Plant plantForSystemSetting, SysUserProfile sysUserProfile) throws ServerArchipelException {

        runInServerSession(accessMgr -> accessMgr.invalidLogin(plantForSystemSetting, sysUserProfile));
    }

    public synchronized UserSession loginMobileUser(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginMobileUser(mobileDeviceInfo);
        }
        finally {
            endNestedSession();
        }
    }

    public UserSession loginFirebaseUser(FirebaseInfoDTO firebaseInfoDTO) throws Exception {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginFirebaseService(firebaseInfoDTO);
        }
        finally {
            endNestedSession();
        }
    }

    public synchronized UserSession loginTransparentUser(String userName, String passwordDecrypted, String stationNo, String ipAddress, boolean reconnect) throws Exception {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginTransparentUser(userName, passwordDecrypted, stationNo, ipAddress);
        }
        finally {
            endNestedSession();
        }
   }

    public synchronized UserSession loginWebMobileUser(String mobileUser, String password, String stationNo) throws Exception {
        doCheck();
        return Main.getBean(ApplicationAccessMgr.class).loginWebMobileUser(stationNo, mobileUser, password);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion) throws RemoteException, ServerArchipelException   {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, false);
    }

    /**
     * Removes only the first session with that ID and returns; an unknown ID does nothing.
     */
    public synchronized void logout(long sessionID) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            if (sessionNext.getObjectID() == sessionID) {

                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    public synchronized void logout(String sessionUUID) {

        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            // A session whose UUID is null throws a NullPointerException here, ending the search.
            if (sessionNext.getSessionUUID().equals(sessionUUID)) {

                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    private void removeSessionAndLogout(Session sessionNext) {
        log.info("Session logout " + sessionNext.toString());

        // Removed from the list before the logout work, so a failing logout still drops the
        // session from the list.
        allSessions.remove(sessionNext);
        logout(sessionNext, true);
    }

    private void updateSystemUserOnLogOut(long sysUserID) throws  ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.updateSystemUserOnLogOut(sysUserID);
        }
        finally {
            endNestedSession();
        }
    }

    public void logout(Session session, boolean writeInLog) {

        try {

            // Runs under the user's own session; updateSystemUserOnLogOut nests the server session
            // inside it.
            startNestedSession(session);

            updateSystemUserOnLogOut(session.getSysUserProfile().getID());

            // Session object ID 10001 is not passed to ServerMgr.removeUser.
            if (session.getObjectID() != 10001) {
                ServerMgr.getInstance().removeUser(session.getObjectID(), session.getSessionUUID(), writeInLog) ;
            }
            if (writeInLog && serverLogLevel == 1) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
            }
            // Marked as preparing for logout before shared objects are released, and setLogout
            // only after the cache is emptied.
            session.setPreparingForLogout(true);
            // Stored user counts are refreshed only for cumulative licenses.
            if (ServerMgr.isLicenseCummulative()) {
                storeUsers(getConnectionsSingleCount(), getConnectionsFullCount());
            }
            unblockOtherUsedObjects(session);
            session.releaseUsedObjects();
            session.emptyCache();
            session.setLogout(true);
            session = null;
            ABSSystemUtils.runGarbageCollector();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout session");
        }
        finally {
            endNestedSession();
        }
    }

    public void logoutTransparentUser(String sessionUUID)  {
        try {

            Iterator<Session> it = allSessions.iterator();
            while (it.hasNext()) {
                Session session = it.next();
                if (session.getSessionUUID().equals(sessionUUID)) {
                    // Removes the session during iteration via the list itself, which is sound
                    // only because the method returns at once.
                    allSessions.remove(session);

                    // Only the user record is updated; unlike logout, used objects and cache are
                    // not released here.
                    updateSystemUserOnLogOut(session.getSysUserProfile().getID());
                    ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                    session = null;
                    return;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout user session");
        }
    }

    public void unblockOtherUsedObjects(Session session) throws ServerArchipelException {
        // Workstation-blocked objects are released only when the session has a workstation; the
        // packing note lines are always unregistered.
        if (session.getWorkstation() != null) {
            ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
            try {
                startNestedSession(serverSession);
                applicationAccessMgr.unblockOtherUsedObjects(session.getWorkstation().getID());
            }
            finally {
                endNestedSession();
            }
        }
        unregisterPackingNoteLinePerSession(session);
    }

}
