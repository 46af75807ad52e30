/*
 * Serializable state of one client connection on the server. The constructor copies the user's
 * language into both the content language and the menu language. checkLogin refuses logged-out or
 * expired sessions and otherwise refreshes the last-use time. lock, unlock and setBusinessUnit
 * share the object's monitor, so a business unit change cannot slip in while a process holds the
 * lock. releaseUsedObjects drops the batch and job holds, toUserSession hands a client the few
 * fields it may see, and the per-session cache is transient and rebuilt on demand after
 * deserialization.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.DTOLicenseInfoEvent;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.util.ABSStringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The server side state of one connected client: user, workstation, business unit,
 * language and the objects the client holds while it works.
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private long objectID;
	/**
	 * A fresh random UUID per instance, the no-arg constructor included; toUserSession copies it
	 * into the client's copy.
	 */
	private String sessionUUID = UUID.randomUUID().toString();
	private SysUserProfile sysUserProfile;
	private boolean conversion;
	private Workstation workstation;
	private String ipAddress;
	private int portClient;
	private BusinessUnit currentBusinessUnit;
	private Language currentLanguage;
	private Language currentLanguageForMenu;
	/**
	 * New sessions start as FULL_TASK until setType changes it.
	 */
	private SessionType type = SessionType.FULL_TASK;
	private DTOLicenseInfoEvent dtoLicenseInfoEvent;
	private Batch addedBatch;
	private Batch addedBatchMaster;
	private Batch lockedAddBatchMaster;
	private BatchJob currentBatchJob;
	/**
	 * -1 means none; getCurrentPlantDepartmentID treats any value of 0 or below as unset.
	 */
	private long lockedImportBusinessUnitID = -1;
	private long currentPlantDepartmentID = -1;
	private boolean lockedAddBatch;
	private boolean lockedRptSoil;
	private boolean logout;
	private boolean preparingForLogout;
	private boolean expired;
	private boolean reused;
	private boolean locked;
	/**
	 * Set at creation and moved forward by updateTimer, which checkLogin calls on every successful
	 * check.
	 */
	private long lastUseTimeMillis = System.currentTimeMillis();
	/**
	 * Transient, so it is not written out; on deserialization the field initializer does not run
	 * and the field is null, which emptyCache and getCache handle.
	 */
	private transient Map<Object, Object> cache = new HashMap<>();

	public Session() {
	}

	public Session(long objectID, SysUserProfile sysUserProfile, boolean conversion, Workstation workstation, String ipAddress,
			int portClient) {
		this.objectID = objectID;
		this.sysUserProfile = sysUserProfile;
		this.conversion = conversion;
		this.workstation = workstation;
		this.ipAddress = ipAddress;
		this.portClient = portClient;
		// Without a user both languages stay null, and getLocale then falls back to the JVM
		// default locale.
		if (sysUserProfile != null) {
			currentLanguage = sysUserProfile.getLanguage();
			currentLanguageForMenu = currentLanguage;
		}
	}

	/**
	 * Fails when the session was logged out or expired; otherwise marks it as used now.
	 */
	public void checkLogin() {
		// Only logout and expired stop this check; preparingForLogout and locked do not.
		if (logout || expired) {
			throw new UserDisconnectedException("Session " + objectID + " is no longer logged in");
		}
		updateTimer();
	}

	public void updateTimer() {
		lastUseTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Locks the session's business unit while a long process works with it.
	 */
	public synchronized void lock() {
		// Synchronized with unlock and setBusinessUnit, so a business unit change either finishes
		// before the lock is taken or fails after it.
		locked = true;
	}

	public synchronized void unlock() {
		locked = false;
	}

	public synchronized void setBusinessUnit(BusinessUnit businessUnit) throws SessionLockedException {
		if (locked) {
			throw new SessionLockedException("The session is locked by a running process");
		}
		this.currentBusinessUnit = businessUnit;
	}

	/**
	 * getBusinessUnit and getCurrentBusinessUnit read the same field, and neither takes the lock.
	 */
	public BusinessUnit getBusinessUnit() {
		return currentBusinessUnit;
	}

	public BusinessUnit getCurrentBusinessUnit() {
		return currentBusinessUnit;
	}

	/**
	 * Releases the batches the session holds for its workstation.
	 */
	public void releaseUsedObjects() {
		// addedBatchMaster, lockedAddBatchMaster and currentPlantDepartmentID are left as they
		// are.
		addedBatch = null;
		currentBatchJob = null;
		lockedAddBatch = false;
		lockedRptSoil = false;
		lockedImportBusinessUnitID = -1;
	}

	public void emptyCache() {
		if (cache != null) {
			cache.clear();
		}
	}

	public Map<Object, Object> getCache() {
		// Lazily rebuilt, since a deserialized session arrives with a null cache.
		if (cache == null) {
			cache = new HashMap<>();
		}
		return cache;
	}

	/**
	 * A copy of what a client may see and change of this session.
	 */
	public UserSession toUserSession() {
		// The copy shares references: the user profile, business unit, languages and workstation
		// are the same objects, not clones.
		UserSession us = new UserSession();
		us.setSessionUUID(sessionUUID);
		us.setSysUserProfile(sysUserProfile);
		us.setBusinessUnit(currentBusinessUnit);
		us.setCurrentLanguage(currentLanguage);
		us.setCurrentLanguageForMenu(currentLanguageForMenu);
		us.setWorkstation(workstation);
		return us;
	}

	public Locale getLocale() {
		// Example: no language, or a language whose code is null, gives Locale.getDefault();
		// otherwise the code goes to ABSStringUtils.getLocale.
		return currentLanguage == null || currentLanguage.getCode() == null ? Locale.getDefault()
				: ABSStringUtils.getLocale(currentLanguage.getCode());
	}

	public long getCurrentPlantID() {
		// -1 when there is no business unit or it has no plant.
		return currentBusinessUnit == null || currentBusinessUnit.getPlant() == null ? -1 : currentBusinessUnit.getPlant().getID();
	}

	public PlantDepartment getDefaultPlantDepartmentForSession() {
		return workstation == null ? null : workstation.getPlantDepartment();
	}

	/** The plant department set on the session, else the workstation's. */
	public long getCurrentPlantDepartmentID() {
		// Only a positive value counts as set. With 0 or -1 the workstation's department is used,
		// and without a workstation or department the result is -1.
		if (currentPlantDepartmentID > 0) {
			return currentPlantDepartmentID;
		}
		PlantDepartment pd = getDefaultPlantDepartmentForSession();
		return pd == null ? -1 : pd.getID();
	}

	public void setCurrentPlantDepartmentID(long currentPlantDepartmentID) {
		this.currentPlantDepartmentID = currentPlantDepartmentID;
	}

	public String getWorkstationCode() {
		return workstation == null ? null : workstation.getCode();
	}

	public long getWorkstationID() {
		// -1 when there is no workstation.
		return workstation == null ? -1 : workstation.getID();
	}

	public long getObjectID() {
		return objectID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	public boolean isConversion() {
		return conversion;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public int getPortClient() {
		return portClient;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(Language currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public Language getCurrentLanguageForMenu() {
		return currentLanguageForMenu;
	}

	public void setCurrentLanguageForMenu(Language currentLanguageForMenu) {
		this.currentLanguageForMenu = currentLanguageForMenu;
	}

	public SessionType getType() {
		return type;
	}

	public void setType(SessionType type) {
		this.type = type;
	}

	public DTOLicenseInfoEvent getDtoLicenseInfoEvent() {
		return dtoLicenseInfoEvent;
	}

	public void setDtoLicenseInfoEvent(DTOLicenseInfoEvent dtoLicenseInfoEvent) {
		this.dtoLicenseInfoEvent = dtoLicenseInfoEvent;
	}

	public Batch getAddedBatch() {
		return addedBatch;
	}

	/**
	 * The batch this session added, with the master batch it was added to.
	 */
	public void setAddedBatch(Batch addedBatch, Batch masterBatch) {
		// Both are set together; releaseUsedObjects later clears only the added batch.
		this.addedBatch = addedBatch;
		this.addedBatchMaster = masterBatch;
	}

	public Batch getAddedBatchMaster() {
		return addedBatchMaster;
	}

	public BatchJob getCurrentBatchJob() {
		return currentBatchJob;
	}

	public void setCurrentBatchJob(BatchJob currentBatchJob) {
		this.currentBatchJob = currentBatchJob;
	}

	public long getLockedImportBusinessUnitID() {
		return lockedImportBusinessUnitID;
	}

	public void setLockedImportBusinessUnitID(long lockedImportBusinessUnitID) {
		this.lockedImportBusinessUnitID = lockedImportBusinessUnitID;
	}

	public boolean isLockedAddBatch() {
		return lockedAddBatch;
	}

	/**
	 * Locks (or frees) adding batches to the master batch for the other sessions.
	 */
	public void setLockedAddBatch(Batch masterBatch, boolean lock) {
		this.lockedAddBatch = lock;
		// Unlocking always clears the master, so setLockedAddBatch(m, false) leaves it null
		// whatever m is.
		this.lockedAddBatchMaster = lock ? masterBatch : null;
	}

	public Batch getLockedAddBatchMaster() {
		return lockedAddBatchMaster;
	}

	public boolean isLockedRptSoil() {
		return lockedRptSoil;
	}

	public void setLockedRptSoil(boolean lockedRptSoil) {
		this.lockedRptSoil = lockedRptSoil;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public boolean isPreparingForLogout() {
		return preparingForLogout;
	}

	public void setPreparingForLogout(boolean preparingForLogout) {
		this.preparingForLogout = preparingForLogout;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isReused() {
		return reused;
	}

	public void setReused(boolean reused) {
		this.reused = reused;
	}

	public long getLastUseTimeMillis() {
		return lastUseTimeMillis;
	}

	@Override
	public String toString() {
		// Null-safe for the user and the workstation, which print as null.
		return "id=" + objectID + " uuid=" + sessionUUID + " user=" + (sysUserProfile == null ? null : sysUserProfile.getName())
				+ " workstation=" + getWorkstationCode() + " ip=" + ipAddress + ":" + portClient;
	}

	/** Whether a client took this session up again after a reconnect. */
	public boolean isReconnected() {
		// Returns the same flag as isReused.
		return reused;
	}
}
