/*
 * Finds, reuses or builds login sessions for desktop workstations, mobile apps, Firebase clients
 * and Angular apps, using the app server's shared session list. It also runs the checks a login
 * must pass: forced password change, password expiry or warning, license limits, and plant and
 * mobile-device validation. Lookup methods either return a matching session as a UserSession, log
 * out a session whose UUID is held by another user, or return null. Of the create methods, only
 * createSession adds the new session to the shared list. Refusals are thrown as
 * ChangePasswordException codes or LicenseException keys and messages, which the client receives
 * before login completes.
 */
package obvatia.bl.session;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.FirebaseInfoDTO;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.proxy.MobileServices;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class SessionManagementService implements MethodObject {

    private IPDPeakUsers pdPeakUsers;
    private IPDPlant pdPlant;
    private IPDMobileDevice pdMobileDevice;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDWorkstation pdWorkstation;

    /**
     * A session matches when it has the same profile ID, workstation ID, IP address and client
     * port, and both workstations are non-null. On reconnect the first match is revived and
     * returned. Otherwise every match is logged out, taken off the profile's logged-in count and
     * removed, and null is returned. Once the workstations match, ipAddress and sysUserProfile
     * must be non-null or a NullPointerException follows.
     */
    public UserSession getExistingSession(String userName, String ipAddress, int portClient, boolean isReconnect, SysUserProfile sysUserProfile, Workstation ws) {
        List<Session> existingSessions = AppServer.getInstance().getAllSessions();
        // Locking the list object lets it.remove() below run without other code that locks the
        // same list changing it during the loop.
        synchronized (existingSessions) {
            Iterator<Session> it = existingSessions.iterator();
            while (it.hasNext()) {
                Session session = it.next();
                if (session.getWorkstation() != null && ws != null && session.getSysUserProfile().getID() == sysUserProfile.getID() && session.getWorkstation().getID() == ws.getID() && ipAddress.equals(session.getIPAddress()) && session.getPortClient() == portClient) {
                    if (isReconnect) {
                        session.setReused(true);
                        session.setLogout(false);
                        session.updateTimer();
                        // The time-and-memory trace is printed only when the server log level is
                        // exactly 1.
                        if (AppServer.getInstance().getServerLogLevel() == 1) {
                            ExceptionHandlerServer.displayTimeAndMemory(false, "USER REUSED--> ");
                        }
                        ServerMgr.getInstance().addUserMsgReused(userName, session.getObjectID());
                        return session.toUserSession();
                    } else {
                        // A stale session at the same station and port is closed and dropped from
                        // the list through the iterator. The profile's counter is lowered to
                        // match. For example, a count of 2 becomes 1.
                        AppServer.getInstance().logout(session, false);
                        sysUserProfile.setLoggedIn(sysUserProfile.getLoggedIn() - 1);
                        it.remove();
                    }
                }
            }
            return null;
        }
    }

    /**
     * The RA app matches a transparent session for the same profile and device ID and returns it
     * without refreshing its timer. BPA and TLA match on device UUID. If the profile is the same,
     * the timer is refreshed and the session is returned. If it differs, that session is logged
     * out and null is returned. Any other app code, PA included, always gets null.
     */
    public UserSession getExistingMobileSession(DTOMobileDeviceInfo mobileDeviceInfo, SysUserProfile sysUserProfile, MobileDevice mobileDevice) {
        if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
            // This list is iterated under the same lock used in getExistingSession.
            List<Session> allSessions = AppServer.getInstance().getAllSessions();
            synchronized (allSessions) {
                Iterator<Session> it = allSessions.iterator();
                while (it.hasNext()) {
                    Session session = it.next();
                    if (session instanceof MobileUserSession) {
                        MobileUserSession mbSession = (MobileUserSession) session;
                        if (mbSession.getMobileDevice() != null && mobileDevice != null && mbSession.getSysUserProfile().getID() == sysUserProfile.getID()
                                && mbSession.getMobileDevice().getID() == mobileDevice.getID() && mbSession.getType() == SessionType.TRANSPARENT) {
                            return mbSession.toUserSession();
                        }
                    }
                }
            }
        }
        if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())) {
            // A snapshot copy is walked without holding the list lock, so sessions added or
            // removed meanwhile are not seen by this loop.
            Iterator<Session> it = new ArrayList<Session>(AppServer.getInstance().getAllSessions()).iterator();
            while (it.hasNext()) {
                Session session = it.next();
                if (session instanceof MobileUserSession) {
                    MobileUserSession mbSession = (MobileUserSession) session;
                    if (mbSession.getUuid() != null && mobileDeviceInfo.getUuid() != null && mbSession.getUuid().equals(mobileDeviceInfo.getUuid())) {
                        if (mbSession.getSysUserProfile().getID() == sysUserProfile.getID()) {
                            mbSession.updateTimer();
                            return mbSession.toUserSession();
                        } else {
                            AppServer.getInstance().logout(mbSession.getSessionUUID());
                            return null;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Matches a Firebase session on the DTO's session UUID. The same owner gets it back with a
     * refreshed timer. A different owner causes a logout and null. No match also gives null.
     */
    public UserSession getExistingFirebaseSession(FirebaseInfoDTO firebaseInfoDTO, SysUserProfile sysUserProfile) {

        Iterator<Session> it = new ArrayList<Session>(AppServer.getInstance().getAllSessions()).iterator();
        while (it.hasNext()) {
            Session session = it.next();

            if (session instanceof FirebaseSession) {
                FirebaseSession fbSession = (FirebaseSession) session;

                if (fbSession.getUuid() != null && firebaseInfoDTO.getSessionUUID() != null && fbSession.getUuid().equals(firebaseInfoDTO.getSessionUUID())) {
                    if (fbSession.getSysUserProfile().getID() == sysUserProfile.getID()) {
                        fbSession.updateTimer();
                        return fbSession.toUserSession();
                    } else {
                        AppServer.getInstance().logout(fbSession.getSessionUUID());
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Matches an Angular session on UUID, with the same outcomes as the Firebase lookup: reuse for
     * the same profile ID, logout plus null for another, and null when nothing matches.
     */
    public UserSession getExistingAngularAppSession(AngularSessionInfoDTO angularSessionInfo, SysUserProfile sysUserProfile) {

        Iterator<Session> it = new ArrayList<Session>(AppServer.getInstance().getAllSessions()).iterator();
        while (it.hasNext()) {
            Session session = it.next();

            if (session instanceof AngularAppSession) {
                AngularAppSession angSession = (AngularAppSession) session;

                if (angSession.getUuid() != null && angularSessionInfo.getUuid() != null && angSession.getUuid().equals(angularSessionInfo.getUuid())) {
                    if (angSession.getSysUserProfile().getID() == sysUserProfile.getID()) {
                        angSession.updateTimer();
                        return angSession.toUserSession();
                    } else {
                        AppServer.getInstance().logout(angSession.getSessionUUID());
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The check compares by profile name, not ID, over a snapshot of all sessions. Any session of
     * any kind whose profile has the same name refuses the login. Every session must have a
     * profile with a non-null name.
     */
    public void chekifABSADMisAlreadyConnected(SysUserProfile sysUserProfile) throws ServerArchipelException {

        Iterator<Session> it = new ArrayList<Session>(AppServer.getInstance().getAllSessions()).iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getSysUserProfile().getName().equals(sysUserProfile.getName())) {
                throw new ServerArchipelException("ABSADM user is already connected! You are not allowed to login.", "");
            }
        }
    }

    /**
     * The forced-change check runs first, so code 7 wins even for an expired password. The expiry
     * (8) and warning (1) checks run only when an expiry period is set. The warning is reached
     * only if expiry did not throw. A null change timestamp falls back to
     * ABSDateUtils.getABSMinDate().
     */
    public void doChecksForPasswordChange(SysUserProfile sysUserProfile, Plant firstPlant) throws ServerArchipelException {

        //this exception is created to be thrown to the client if somehting must be done(change passw) before login
        checkIfUserShouldBeForecedToChangeItsPassword(sysUserProfile);      // error code 7
        if (sysUserProfile.getPasswordExpires() > 0) {              // if = 0 --> note that the password never expires
            //passwordChangeDate+passExpireDays=dateExpires
            Date passwordChangeDate = (sysUserProfile.getPasswordChangeTimeStamp() == null ? ABSDateUtils.getABSMinDate() : new Date(sysUserProfile.getPasswordChangeTimeStamp().getTime()));
            // Example: with the password changed on day 10 and PasswordExpires of 90, the
            // expiration date is day 100.
            Date expirationDate = ABSDateUtils.getDatePlusDays(passwordChangeDate, sysUserProfile.getPasswordExpires());
            Date currentDate = new Date(System.currentTimeMillis());
            checkIfPasswordExpired(expirationDate, currentDate);               //error code 8

            // only if it's not expired we ask him : do you want to change your password?
            checkIfUserShouldBeProposedToChangePassword(firstPlant, expirationDate, currentDate);   // error code 1
        }

    }

    public void checkIfPasswordExpired(Date expirationDate, Date currentDate) throws ChangePasswordException {
        // A comparison result of zero already throws code 8, not only a positive one.
        if (ABSDateUtils.compareSQLDates(currentDate, expirationDate) >= 0) {
            throw new ChangePasswordException(8);
        }
    }

    public void checkIfUserShouldBeForecedToChangeItsPassword(SysUserProfile sysUserProfile) throws ChangePasswordException {
        if (sysUserProfile.isChangePasswordNexLogin()) {
            throw new ChangePasswordException(7);
        }
    }

    /**
     * The warning window starts WARNPERIODPASSWEXPIRATION days before expiration, read for the
     * first plant. Example: expiration on day 100 with a setting of 7 gives a warning date of day
     * 93. Any day from then on throws code 1. If getDaysBetween returns 5 on day 95, the client is
     * told 6 days. A negative result is flipped to positive before being sent.
     */
    public void checkIfUserShouldBeProposedToChangePassword(Plant firstPlant, Date expirationDate, Date currentDate) throws ServerArchipelException {
        int sysSettingPwdExpirDateWarning = AppServer.getInstance().getIntSettingValue(firstPlant, "WARNPERIODPASSWEXPIRATION"); //number of days to warn the user again
        Date warningDate = ABSDateUtils.getDatePlusDays(expirationDate, -1 * sysSettingPwdExpirDateWarning); // substract sysSettingPwdExpirDateWarning days
        if (ABSDateUtils.compareSQLDates(currentDate, warningDate) >= 0) {
            ChangePasswordException cpe = new ChangePasswordException(1);
            int days = ABSDateUtils.getDaysBetween(currentDate, expirationDate) + 1;
            if (days < 0) {
                days = -1 * days;
            }
            cpe.setNumberOfExpirationDays(days);
            throw cpe;
        }
    }

    /**
     * The session is built through AppServer, typed from the profile's single-task flag and marked
     * expired against the server expiry date. It is then appended to the shared list and logged.
     * The other create methods here do not add their sessions to that list.
     */
    public Session createSession(String ipAddress, int portClient, boolean isConversion, SysUserProfile sysUserProfile, Workstation ws, long sessionID) {
        Session session = AppServer.getInstance().createSessionForLogin(sessionID, sysUserProfile, isConversion, ws, ipAddress, portClient);
        session.setType(sysUserProfile.isSingleTaskSysUser() ? SessionType.SINGLE_TASK : SessionType.FULL_TASK);
        // check if this is the first day of this expire date - from getExpireDate on
        Calendar expireDate = ABSCalendar.getInstance(); //getInstance sets it to current time
        expireDate.clear();
        // clear() followed by setTime makes the calendar hold exactly the server expire date
        // before one day is added. Example: an expire date of day 10 gives a cutoff of day 11 at
        // the same time of day.
        expireDate.setTime(ServerMgr.getInstance().getExpireDate());
        expireDate.add(Calendar.DAY_OF_YEAR, 1);  // first day when user cant log in server
        Calendar today = ABSCalendar.getInstance();
        session.setExpired(today.after(expireDate));    // is today the first day when user cannot log in ?
        AppServer.getInstance().getAllSessions().add(session);
        Logger.getLogger(AppServer.class).info("Session LOGIN. " + session.toString());
        return session;
    }

    /**
     * The session kind depends on the app code. RA gets a device-bound transparent session. PA
     * gets a UUID-bound transparent session with a placeholder workstation whose code is the PA
     * code. BPA and TLA get UUID-bound sessions typed from the user group's single-task flag
     * rather than the profile's. Any other code returns null, so callers must handle a null
     * session.
     */
    public Session createMobileSession(DTOMobileDeviceInfo mobileDeviceInfo, SysUserProfile sysUserProfile, MobileDevice mobileDevice, long sessionID) {
        Session session = null;
        if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
            session = new MobileUserSession(sessionID, sysUserProfile, mobileDevice);
            session.setType(SessionType.TRANSPARENT);
        } else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode())) {
            session = new MobileUserSession(sessionID, sysUserProfile, mobileDeviceInfo.getUuid());
            Workstation dummyWorkstation = new Workstation();
            dummyWorkstation.setCode(MobileAppCode.PA.getCode());
            session.setWorkstation(dummyWorkstation);
            session.setType(SessionType.TRANSPARENT);
        } else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())) {
            session = new MobileUserSession(sessionID, sysUserProfile, mobileDeviceInfo.getUuid());
            session.setType(sysUserProfile.getUserGroup().isSingleTask() ? SessionType.SINGLE_TASK : SessionType.FULL_TASK);
        }

        return session;
    }

    /**
     * The session is keyed by the DTO's session UUID and is always transparent. Its placeholder
     * workstation carries the Firebase service code.
     */
    public Session createFirebaseSession(FirebaseInfoDTO firebaseInfoDTO, SysUserProfile sysUserProfile, long sessionID) {
        Session session = new FirebaseSession(sessionID, sysUserProfile, firebaseInfoDTO.getSessionUUID());
        session.setType(SessionType.TRANSPARENT);
        Workstation dummyWorkstation = new Workstation();
        dummyWorkstation.setCode(MobileServices.FIREBASE.getCode());
        session.setWorkstation(dummyWorkstation);
        return session;
    }

    /**
     * Angular sessions are always single-task. Their business unit and workstation come from the
     * DTO IDs and are also applied to the REST session passed in.
     */
    public Session createAngularAppSession(AngularSessionInfoDTO angularSessionInfo, SysUserProfile sysUserProfile, long sessionID,
                                           Session restSession) throws ServerArchipelException {
        Session session = new AngularAppSession(sessionID, sysUserProfile, angularSessionInfo.getUuid());

        session.setType(SessionType.SINGLE_TASK);

        setBusinessUnitAndWokstation(angularSessionInfo, restSession, session);

        return session;
    }

    /**
     * Both records are loaded before any assignment, so if a load throws, neither session is
     * changed. The same two instances are shared by both sessions. userSession may be null, in
     * which case only restSession is updated; restSession must be non-null.
     */
    public void setBusinessUnitAndWokstation(AngularSessionInfoDTO angularSessionInfo, Session restSession, Session userSession) throws ServerArchipelException {

        BusinessUnit bu = new BusinessUnit(angularSessionInfo.getBusinessUnitID());
        Workstation ws = new Workstation(angularSessionInfo.getWorkstationID());
        pdBusinessUnit.loadInfo(bu);
        pdWorkstation.loadInfo(ws);

        if (userSession != null) {
            userSession.setBusinessUnit(bu);
            userSession.setWorkstation(ws);
        }

        restSession.setBusinessUnit(bu);
        restSession.setWorkstation(ws);
    }

    /**
     * The workstation's last-used date is always recorded. Only when its timezone is null is its
     * plant loaded and the plant's timezone written to the WORKSTATION.TIMEZONE column. Sessions
     * without a workstation are skipped entirely.
     */
    public void updateWorkstationTimezone(Session session) throws ServerArchipelException {
        if (session.getWorkstation() != null) {
            pdWorkstation.updateDateLastUsed(session.getWorkstation().getID());
            if (session.getWorkstation().getTimezone() == null) {
                pdPlant.loadInfo(session.getWorkstation().getPlant());
                pdWorkstation.updateColumn("WORKSTATION", "TIMEZONE", session.getWorkstation().getID(),
                        session.getWorkstation().getPlant().getTimezone());
            }
        }
    }

    /**
     * Mobile RA with a device gives the device description. PA, BPA and TLA give the device UUID.
     * A non-mobile login gives the workstation description. Anything else gives an empty string.
     * The RA test reads mobileDeviceInfo without a null check whenever mobileDevice is non-null.
     */
    public String getStationName(DTOMobileDeviceInfo mobileDeviceInfo, MobileDevice mobileDevice, Workstation ws, boolean mobileSession) {
        String stationName = "";
        if (mobileSession) {
            if (mobileDevice != null && mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
                stationName = mobileDevice.getDescription();
            } else if (mobileDeviceInfo != null && (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode()))) {
                stationName = mobileDeviceInfo.getUuid();
            }
        } else if (ws != null) {
            stationName = ws.getDescription();
        }
        return stationName;
    }

    /**
     * Applies only under cumulative licensing. A NoDataFoundException from the first check stores
     * peak-user license data and retries once. A second NoDataFoundException propagates. Results
     * of -3, -2 and -1 are refused: mobile clients get an ERR_LOGIN key and desktop clients a
     * localized message. Any other result lets the login through. Example: -2 on mobile throws
     * ERR_LOGIN_014.
     */
    public void checkLogin(ABSResourceBundle res, SysUserProfile sysUserProfile, boolean mobileSession) throws Exception {
        if (ServerMgr.isLicenseCummulative()) {
            int loginResult = 0;
            try {
                loginResult = self(this).checkLogin(sysUserProfile);
            } catch (NoDataFoundException ex) {
                ServerMgr.getInstance().storePeakUsersLicenses();
                loginResult = self(this).checkLogin(sysUserProfile);
            }
            switch (loginResult) {
                case -3:
                    if (mobileSession) {
                        throw new LicenseException("ERR_LOGIN_015");
                    }
                    throw new LicenseException(res.getString("msgCannot_log_on_at_this2"));

                case -2:
                    if (mobileSession) {
                        throw new LicenseException("ERR_LOGIN_014");
                    }
                    throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                case -1:
                    if (mobileSession) {
                        throw new LicenseException("ERR_LOGIN_013");
                    }
                    throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                default:
                    break;
            }
        }
    }

    /**
     * The annotation requests a new, committed transaction. Any exception from the peak-user check
     * is passed to ExceptionHandlerServer.handle. If that returns, the result becomes -1, which
     * the caller treats as a refused license.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public int checkLogin(SysUserProfile sysUserProfile) throws ServerArchipelException {
        int loginResult = 0;
        try {
            loginResult = pdPeakUsers.checkLogin(sysUserProfile.isSingleTaskSysUser());
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            loginResult = -1;
        }
        return loginResult;
    }

    /**
     * cleanUpSessions runs before the counts are read. Under non-cumulative licensing, the
     * full-task limit is checked first, then the overall limit. Peak users are recorded only if
     * neither check throws.
     */
    public void updateTotalPeakUsers(ABSResourceBundle res, SysUserProfile sysUserProfile, boolean mobileSession) throws ServerArchipelException {
        AppServer.getInstance().cleanUpSessions();
        if (!ServerMgr.isLicenseCummulative()) {
            long activeConnections = AppServer.getInstance().getActiveConnectionsCount();
            long activeConnectionsFull = AppServer.getInstance().getConnectionsFullCount();
            checkFullTaskActiveConnections(res, sysUserProfile, mobileSession, activeConnectionsFull);
            checkAllUsersActiveConnections(res, mobileSession, activeConnections);
            pdPeakUsers.updateTotalPeakUsers();
        }
    }

    private void checkFullTaskActiveConnections(ABSResourceBundle res, SysUserProfile sysUserProfile, boolean mobileSession, long activeConnectionsFull) throws LicenseException {
        // a full task user cannot log in once the full task connection limit is reached
        if (!sysUserProfile.isSingleTaskSysUser() && activeConnectionsFull == ServerMgr.getInstance().getMaxConnectionsFull()) {
            if (mobileSession) {
                throw new LicenseException("ERR_LOGIN_013");
            }
            throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
        }
    }

    private void checkAllUsersActiveConnections(ABSResourceBundle res, boolean mobileSession, long activeConnections) throws LicenseException {
        // no user can log in once the active connection limit is reached
        if (activeConnections == ServerMgr.getInstance().getMaxActiveConnectionsCount()) {
            if (mobileSession) {
                throw new LicenseException("ERR_LOGIN_014");
            }
            throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
        }
    }

    /**
     * Resolves the plant ID from the DTO's plant code. When no row matches, ERR_LOGIN_002 is
     * thrown instead of returning -1.
     */
    public long validatePlant(DTOMobileDeviceInfo mobileDeviceInfo) throws ServerArchipelException, WebServicesException {

        long plantId = -1;

        try {
            plantId = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", mobileDeviceInfo.getPlantCode());
        } catch (ExhaustedResultSetException exh) {
            throw new WebServicesException("ERR_LOGIN_002");
        }

        return plantId;
    }

    /**
     * Three steps run in order. First the device ID is found by plant and code (ERR_LOGIN_003 if
     * absent). Then the device is loaded. Finally, at least one employee of that plant must use
     * the device (ERR_LOGIN_004 if none). The employee ID found is not used.
     */
    public MobileDevice validateMobileDevice(DTOMobileDeviceInfo mobileDeviceInfo, long plantId) throws ServerArchipelException, WebServicesException {

        long mobileDeviceID = -1;

        try {
            mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plantId, "CODE", mobileDeviceInfo.getMobileDeviceCode());
        } catch (ExhaustedResultSetException exh) {
            throw new WebServicesException("ERR_LOGIN_003");
        }

        MobileDevice mobileDevice = new MobileDevice(mobileDeviceID);
        pdMobileDevice.loadInfo(mobileDevice);

        // Check if the used device is used by at least one employee
        try {
            HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID", "PLANT_ID", plantId, "MOBILEDEVICE_ID", mobileDeviceID);
        } catch (ExhaustedResultSetException exh) {
            throw new WebServicesException("ERR_LOGIN_004");
        }

        return mobileDevice;
    }

    /**
     * Runs only when the session has no business unit yet. The device's business unit is loaded
     * and used if present; otherwise the plant's first business unit is used. The current business
     * unit's plant then gets the DTO's plant code.
     */
    public void setBuAndPlantData(DTOMobileDeviceInfo mobileDeviceInfo, Session session, long plantId, MobileDevice mobileDevice) throws ServerArchipelException {
        if (session.toUserSession().getBusinessUnit() == null) {
            if (mobileDevice != null && mobileDevice.getBusinessUnit() != null) {
                pdBusinessUnit.loadInfo(mobileDevice.getBusinessUnit());
            }
            session.setBusinessUnit(mobileDevice != null && mobileDevice.getBusinessUnit() != null ? mobileDevice.getBusinessUnit() : pdBusinessUnit.getFirstBusinessUnitOfPlant(plantId));
            session.getCurrentBusinessUnit().getPlant().setCode(mobileDeviceInfo.getPlantCode());
        }
    }

    /**
     * Same fallback without a device: if the session has no business unit, it takes the first
     * plant, that plant's first business unit, and the plant's code.
     */
    public void setBuAndPlantDataForSession(Session session) throws ServerArchipelException {
        if (session.toUserSession().getBusinessUnit() == null) {
            Plant plant = pdPlant.getFirstPlant();
            session.setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plant.getID()));
            session.getCurrentBusinessUnit().getPlant().setCode(plant.getCode());
        }
    }

    /**
     * Same rules as the mobile branch of the other getStationName, but mobileDeviceInfo is always
     * read, so it must be non-null.
     */
    public String getStationName(DTOMobileDeviceInfo mobileDeviceInfo, MobileDevice mobileDevice) {
        String stationName = "";
        if (mobileDevice != null && mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
            stationName = mobileDevice.getDescription();
        } else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())) {
            stationName = mobileDeviceInfo.getUuid();
        }
        return stationName;
    }

}
