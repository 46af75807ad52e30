package obvatia.bl.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDLicenseInfo;
import obvatia.dal.applicationaccess.IPDLicenseInfoEvent;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.x.IPDSystemUserWebGridSettings;
import obvatia.dto.applicationaccess.webX.SystemUserSettingsDTO;
import obvatia.exceptions.ApplicationServerMissingFromLicense;
import obvatia.exceptions.DuplicateLicenseException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.LicenseUtils;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService  {

	private IPDPlantProcess pdPlantProcess;
	private IPDApplicationServer pdApplicationServer;
	private IPDSystemUserPreference pdSystemUserPreference;
	private IPDSystemUserWebGridSettings pdSystemUserWebGridSettings;
	private IPDSysUserProfile pdSysUserProfile;
	private IPDLicenseInfo pdLicenseInfo;
	private IPDLicenseInfoEvent pdLicenseInfoEvent;

	/**
	 * Get all the active processes of the specified application server cluster
	 * 
	 * @param appServerClusterId Identifier of server cluster
	 * @return A list with all the active processes of the specified application server cluster
	 * @throws ServerArchipelException If a problem occurs when accessing the data layer
	 */
	public ArrayList<PlantProcess> getAllServerProcesses(long appServerClusterId) throws ServerArchipelException {
		// Stays null if the data layer fails and the handler does not rethrow, so callers may
		// receive null rather than an empty list.
		ArrayList<PlantProcess> arrReturn = null;

		try {
			SelectionCriteria arrCriteria = new SelectionCriteria();
			arrCriteria.addCondition("APPSERVERCLUSTER_ID", 1, appServerClusterId, 9);
			arrCriteria.addCondition("active", 1, true, 9);
			arrReturn = pdPlantProcess.getCollection(arrCriteria);
			
			// fax processes are dropped for plants without the fax module
			Iterator<PlantProcess> iterator = arrReturn.iterator();
			while(iterator.hasNext())
			{
				PlantProcess pp = iterator.next();
				// Only processes 26, 27 and 28 are filtered, and only when they belong to a plant;
				// every other process passes through unchanged.
				if(pp.getPlant() != null && 
						(pp.getProcess().getID() == 28L ||
						pp.getProcess().getID() == 26L ||
						pp.getProcess().getID() == 27L))
				{
					boolean enabled=false;
					enabled = AppServer.getInstance().hasModuleForPlant(pp.getPlant().getCode(), ABSModules.FAXMODULE);
					if(!enabled)
						iterator.remove();
				}
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e, ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgFail_to_load"));
		}

		return arrReturn;
	}

	/**
	 * Assign the current host name, server port and server key of the host where the
	 * application server with the specified name, port and key will provide services from
	 * 
	 * @param strServerName Name of the application server
	 * @param lServerPort Port of the application server
	 * @param strServerKey Key of the application server
	 * @return A client side representation of the aplication server
	 */
	public ApplicationServer refreshAppicationServerInfo(String strServerName, int lServerPort, String strServerKey) {
		ApplicationServer appReturn = null;
		
		try {
			// If no server is registered under this upper-cased name and port, the setters below
			// dereference null; the upper-casing must match how names were registered.
			appReturn = pdApplicationServer.getRegisteredServer(strServerName.toUpperCase(), lServerPort);
			
			appReturn.setServerName(strServerName.toUpperCase());
			appReturn.setServerPort(lServerPort);
			appReturn.setServerKey(strServerKey);
		} catch(ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}

		return appReturn;
	}
	/**
	 * Get the directory where the SQL scripts are
	 * 
	 * @param createDatabase Whether the directory of the database creation scripts is wanted
	 * @return An object representing the directory where the SQL scripts are
	 * @throws ServerArchipelException If the directory does not exist
	 */
	public File getDirectoryName(boolean createDatabase) throws ServerArchipelException {
		// Starts as the empty path so a File object is returned even when the handler swallows the
		// error.
		File fileReturn = new File("");

		try {
			String strDirName = ABSFolders.getInstance().getSQLScriptsFolder();
			// The creation-scripts folder replaces, rather than extends, the general scripts
			// folder.
			if (createDatabase){
				strDirName = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
			}
			fileReturn = new File(strDirName);

			if(!fileReturn.isDirectory())
				throw new ServerArchipelException("Directory " + strDirName + " not found.", "");
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e, " ");
		}

		return fileReturn;
	}
	
	/**
	 * Get the path of the last listed SQL script file whose name starts with the template
	 * 
	 * @param fileDirectory Directory name
	 * @param strTemplateFileName Start of the file name
	 * @return The path of the last listed matching file
	 * @throws ServerArchipelException If no file is found
	 */
	public String getFileName(File fileDirectory, String strTemplateFileName) throws ServerArchipelException {
		String strReturn = null;

		try {
			String strTempFileName = strTemplateFileName;
			// Matching is case-insensitive on both the prefix and the ".sql" extension, so
			// "Upgrade_1.SQL" matches the template "upgrade".
			FilenameFilter ff = (fileDirectory1, strName) -> strName.toLowerCase().startsWith(strTempFileName.toLowerCase()) && strName.toLowerCase().endsWith(".sql");
			String[] strFileNameArray = fileDirectory.list(ff);
			
			// File.list returns null when the path is not a readable directory, so both null and
			// empty count as no match. The last entry is taken, but File.list gives no ordering
			// guarantee, so "last" is not necessarily the newest or highest-numbered script.
			if((strFileNameArray != null) && (strFileNameArray.length > 0))
				strReturn = fileDirectory + String.valueOf(File.separatorChar) 
						+ strFileNameArray[strFileNameArray.length - 1];
			else
				throw new ServerArchipelException("No file starting with "+strTemplateFileName+" found.", "");
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e, " ");
		}

		return strReturn;
	}
	
	/**
	 * Writes one four-line record to the log table: application context, user context, the item ID
	 * and the calling stack frame. The session and item may be null, but stackTraceElement may
	 * not.
	 */
	public void logNoPackdeterminedelivery(Session session,String sClassAndMethod,StackTraceElement stackTraceElement,UniqueItem item){

		
		String sRes=null;
		
		String sApplicationServerName=AppServer.getInstance().getApplicationServerName();
		int iApplicationServerPort=AppServer.getInstance().getApplicationServerPort();
		
		String sAppIdentif="[ APPCONTEXT= %s : %d ] / %s";
		
		// Placeholder values keep the format string valid when there is no session, giving "[  : 0
		// ] / [  ]".
		List<Object> listSessionParams=new ArrayList<Object>(Arrays.asList("",0,""));
		
		if (session!=null)
			listSessionParams=new ArrayList<Object>(Arrays.asList(session.getIPAddress(),session.getPortClient(),session.getCurrentBusinessUnit().getCode()));
		
		String sSessionIdentif="[ %s : %d ] / [ %s ]";
		sSessionIdentif=String.format(sSessionIdentif, listSessionParams.toArray());
		
		sAppIdentif=String.format(sAppIdentif,sApplicationServerName,iApplicationServerPort,sSessionIdentif)+"\n";
		
		sRes=sAppIdentif;

		String sUserIdentif="[ USERCONTEXT= %s ]";
		String userSessionIdentifFmt="%1$d / %2$d / %3$s";
		// With no session the user line reads "0 / 0 / null"; with a session, a missing
		// workstation or profile shows as -1 instead.
		String userSessionIdentif=String.format(userSessionIdentifFmt, 0L,0L,null);
		
		if (session!=null){
			
			long lWorkstationID = session.getWorkstation()!=null ? session.getWorkstation().getID() : -1L;
			long lSystemUserID = session.getSysUserProfile()!=null ? session.getSysUserProfile().getID() : -1L;
			userSessionIdentif=String.format(userSessionIdentifFmt,lWorkstationID,lSystemUserID,session.getSessionUUID());
		}
		
		sUserIdentif=String.format(sUserIdentif,userSessionIdentif)+"\n";
		
		sRes+=sUserIdentif;
		
		String sParamLst="[ PARAMLST= %s ]";
		
		// A missing item is logged as ID -1.
		String sParamToLog = String.format("%d", item!=null ? item.getID() : -1L);
		
		sParamLst=String.format(sParamLst,sParamToLog);
		sRes+=sParamLst+"\n";
		
		String sStackTrace="[ STACKTRACE= %s ]";
		
		
		sStackTrace=String.format(sStackTrace,stackTraceElement.toString());
		sRes+=sStackTrace+"\n";
		
		AbsLog absLog = new AbsLog();
		absLog.setLogType(8);
		absLog.setLogSource(sClassAndMethod);
		absLog.setPriority(2);
		// The plant is attached only when it has a positive ID, so unsaved or placeholder plants
		// are left off the record.
		if (session!=null && session.getCurrentBusinessUnit()!=null && 
				session.getCurrentBusinessUnit().getPlant()!=null && session.getCurrentBusinessUnit().getPlant().getID()>0){
			
			absLog.setPlant(session.getCurrentBusinessUnit().getPlant());
			
		}
		absLog.setMessage(sRes);

		// A logging failure is only written to the error log, so this method never throws to its
		// caller.
		try {
			genericCreate(absLog);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"Unable to LOG record into ABSLOG for logNoPackdeterminedelivery()");
		}
		
		
	}

	public void saveSettingsPreferencesForUser(SystemUserSettingsDTO susDTO) throws ServerArchipelException {
		// Entries with a null value are skipped entirely and never cleared. A positive ID means
		// the row already exists and is updated; otherwise a new row is inserted.
		for (SystemUserPreference sup : susDTO.getSystemUserPreferences().values()) {
			if (sup.getValue() != null) {
				sup.setSystemUserID(getSession().getSysUserProfile().getID());
				if (sup.getID() > 0) {
					pdSystemUserPreference.storeInfo(sup);
				} else {
					pdSystemUserPreference.create(sup); 
				}
			} 
		}
		// The language is changed only when one is supplied.
		if (susDTO.getLanguageCode()!=null)
			pdSysUserProfile.updateLanguageFromSystemUser(susDTO.getLanguageCode());
	}

	public SystemUserSettingsDTO getSettingsPreferencesForUser() throws ServerArchipelException {
		SystemUserSettingsDTO susDTO = new SystemUserSettingsDTO();
		susDTO.setSystemUserPreferences(pdSystemUserPreference.getSystemUserPreferences(getSession().getSysUserProfile().getID()));
		susDTO.setLanguageCode(pdSysUserProfile.getLanguageFromSystemUser(getSession().getSysUserProfile().getName()).getCode());
		return susDTO;
	}
	
	public void saveSystemUserWebGridSettings(SystemUserWebGridSettings systemUserGridSettings) throws ServerArchipelException {
		try {
			long systemUserID = getSession().getSysUserProfile().getID();
			// Settings are kept as one row per user and component; an existing row has only its
			// value overwritten, which keeps its ID and owner.
			SystemUserWebGridSettings existingSystemUserGridSettings = pdSystemUserWebGridSettings.findGridSettingsBySystemUserAndPage(systemUserID, systemUserGridSettings.getComponent());
			if (existingSystemUserGridSettings != null) {
				existingSystemUserGridSettings.setValue(systemUserGridSettings.getValue());
				pdSystemUserWebGridSettings.store(existingSystemUserGridSettings);
			} else {
				systemUserGridSettings.setSystemUserID(systemUserID);
				pdSystemUserWebGridSettings.create(systemUserGridSettings);
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public long storeFileLicenseIntoDatabase(byte[] license, String licenseFilename,
			String licenseDescription, boolean insertLicenseInfoEvent) throws ServerArchipelException {
		Timestamp activationTimestamp = new Timestamp(System.currentTimeMillis());
		LicenseInfo licenseInfo = new LicenseInfo();
		// For file-name format 0, the activation time is inserted before the last dot. For
		// example, "License.abc" activated at 2024-05-01 13:45 becomes "License202405011345.abc".
		// If the name has no dot, lastIndexOf returns -1 and substring throws.
		if (LicenseUtils.getLicenseFileNameFormat(licenseFilename) == 0) {
			String strFileNameTimestamp = new SimpleDateFormat("yyyyMMddHHmm").format(activationTimestamp);
			int position = licenseFilename.lastIndexOf('.');
			licenseFilename = licenseFilename.substring(0, position) + strFileNameTimestamp + licenseFilename.substring(position);
		}
		licenseInfo.setLicense(license);
		licenseInfo.setLicenseFilename(licenseFilename);
		licenseInfo.setCreationTimestamp(activationTimestamp);
		licenseInfo.setRemark(licenseDescription);
		pdLicenseInfo.create(licenseInfo);
		if (insertLicenseInfoEvent) {
			storeLicenseInfoEventIfNeeded(licenseInfo);
		}
		// The ID is read after create, so it relies on create filling in the generated key.
		return licenseInfo.getID();
	}
	
	/**
	 * Store a LicenseInfoEvent for the specified license and the current application server,
	 * unless that license is already the latest one of the server.
	 * 
	 * @param licenseInfo specified license
	 * @return sequence number found before storing
	 * @throws ServerArchipelException in case of LicenseInfoEvent searching / storing error
	 */
	public long storeLicenseInfoEventIfNeeded(LicenseInfo licenseInfo) throws ServerArchipelException {
		ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
		// When this server is not registered, -1 is used as its ID for both lookups, and the event
		// is stored with a null server.
		long applicationServerID = applicationServer != null? applicationServer.getID() : -1;
		long sequenceNumber = pdLicenseInfoEvent.getSequenceNumberForLicenseInfoAndApplicationServer(licenseInfo.getID(), applicationServerID);
		// Skips the insert when this license is already the latest for the server, so activating
		// the same license again adds no duplicate event. The new event takes the next sequence
		// number after the one found for this license and server.
		if (pdLicenseInfoEvent.getLatestLicenseInfoID(applicationServerID) != licenseInfo.getID()) {
			ExceptionHandlerServer.addToLog("adding license " + licenseInfo.getLicenseFilename() + " to database with sequence number " + (sequenceNumber + 1L) + " for application server " + applicationServerID, true);
			Timestamp activationTimestamp = new Timestamp(System.currentTimeMillis());
			LicenseInfoEvent licenseInfoEvent = new LicenseInfoEvent();
			licenseInfoEvent.setLicenseInfo(licenseInfo);
			licenseInfoEvent.setApplicationServer(applicationServer);
			licenseInfoEvent.setSequenceNumber(sequenceNumber + 1L);
			licenseInfoEvent.setActivationTimestamp(activationTimestamp);
			pdLicenseInfoEvent.create(licenseInfoEvent);
		}
		return sequenceNumber;
	}

	public LicenseInfo getLatestLicenseOnOtherApplicationServers() throws ServerArchipelException {
		DTOLicenseInfoEvent latestLicInfoKey = ServerMgr.getInstance().getLatestLicInfoKey();
		ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
		// Throws NullPointerException if this server is not registered.
		return pdLicenseInfo.getLatestLicenseOnOtherApplicationServers(latestLicInfoKey.getLicenseInfoID(), latestLicInfoKey.getSequenceNumber(), applicationServer.getID());
	}

	public void uploadNewLicense(LicenseInfo licenseInfo) throws ServerArchipelException {
		try {			
			checkLicenseFileName(licenseInfo);
			String dialogs = ServerMgr.getInstance().getDialogs();
			byte[] licenseContent = licenseInfo.getLicense();
			// The order matters: the name check, decode, parse and environment checks all run
			// before anything is stored, so a rejected license leaves no row behind.
			String license = LicenseUtils.decodeLicense(licenseContent, ExceptionHandlerServer.getErrorLog());
			StringBuilder licenseToRemake = new StringBuilder();
			LicInfo licInfo = LicenseUtils.parseLicenseData(licenseInfo.getLicenseFilename(), license, dialogs, 1, ServerMgr.getInstance().getDatabaseSettingsCode(), ServerMgr.getInstance().isOnlineLicenseGlobalSetting(), licenseToRemake);
			if (ServerMgr.getInstance().isEnvironmentCheck()) {
				ServerMgr.getInstance().checkEnvironment(licInfo);
			}
			ServerMgr.getInstance().checkLicenseEnvironment(licenseInfo.getLicenseFilename(), licInfo);
			LicInfo latestLicInfo = ServerMgr.getInstance().getLatestLicInfo();
			if (licInfo != null) {
				// Rejects a license equal to the active one apart from its version. The
				// server-coverage check is skipped when parsing yields null.
				if (licInfo.equalsIgnoreVersion(latestLicInfo)) {
					throw new DuplicateLicenseException(licenseInfo.getLicenseFilename());
				}
				checkIfAppServerIsMissing(licInfo);
			}
			// When parsing produced a rewritten license text, that text is re-encoded and stored
			// in place of the uploaded bytes.
			if (licenseToRemake.length() > 0) {
				license = licenseToRemake.toString();
				licenseContent = LicenseUtils.encodeLicense(license, ExceptionHandlerServer.getErrorLog());
			}
			String licenseFileName = licenseInfo.getLicenseFilename();
			ExceptionHandlerServer.addToLog("storing license " + licenseFileName + " from file to database", true);
			// The event flag is false, so uploading stores the license without activating it for
			// this server.
			long licenseInfoID = storeFileLicenseIntoDatabase(licenseContent, licenseFileName, licenseInfo.getRemark(), false);
			licenseInfo.setID(licenseInfoID);
			Main.getBean(LicenseComparator.class).compareLicenses(getLatestLicense(), licenseInfo);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Check proper name format of the uploaded license
	 * 
	 * @param licenseInfo new uploaded license data
	 * @throws InvalidLicenseException If License has incorrect name
	 */
	private void checkLicenseFileName(LicenseInfo licenseInfo) throws InvalidLicenseException {
		int licenseFormat = LicenseUtils.getLicenseFileNameFormat(licenseInfo.getLicenseFilename()); 
		// Only file-name format 2 is accepted for upload and activation.
		if (licenseFormat != 2) {
			throw new InvalidLicenseException("License filename should have format License_<EnvironmentStage>_<EnvironmentName>_<YYYYMMDDhhmm>.<CustomerCode>!");
		}
	}
	
	/**
	 * Check if stored active app servers are all present in the new license
	 * 
	 * @param licInfo new license data
	 * @throws ServerArchipelException If the active application server keys are missing from the new license
	 */
	private void checkIfAppServerIsMissing(LicInfo licInfo) throws ServerArchipelException {
		List<String> activeHardwareKeys = pdApplicationServer.getActiveApplicationServers();
		// This empties the list in place; every active hardware key must appear in the license, or
		// the leftover keys are reported together.
		activeHardwareKeys.removeAll(licInfo.getHardwareKeys());
		if (!activeHardwareKeys.isEmpty()) {
			throw new ApplicationServerMissingFromLicense(String.join(", ", activeHardwareKeys));
		}
	}

	public void activateLicense(LicenseInfo licenseInfo) throws ServerArchipelException {
		try {
			checkLicenseFileName(licenseInfo);
			String dialogs = ServerMgr.getInstance().getDialogs();
			String license = LicenseUtils.decodeLicense(licenseInfo.getLicense(), ExceptionHandlerServer.getErrorLog());
			LicInfo licInfo = LicenseUtils.parseLicenseData(licenseInfo.getLicenseFilename(), license, dialogs, 1, ServerMgr.getInstance().getDatabaseSettingsCode(), ServerMgr.getInstance().isOnlineLicenseGlobalSetting());
			if (licInfo != null) {
				checkIfAppServerIsMissing(licInfo);
			}
			ServerMgr.getInstance().checkLicenseEnvironment(licenseInfo.getLicenseFilename(), licInfo);
		    ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
		    long applicationServerID = applicationServer != null? applicationServer.getID() : -1;
			long licenseInfoID = licenseInfo.getID();
			// This sequence is computed before the event is stored, so it matches the number
			// storeLicenseInfoEventIfNeeded assigns when it inserts.
			long sequenceNumber = pdLicenseInfoEvent.getSequenceNumberForLicenseInfoAndApplicationServer(licenseInfo.getID(), applicationServerID) + 1;
			// The license is registered in memory before the event is persisted; if persisting
			// fails, memory already holds the new license.
			ServerMgr.getInstance().addLicense(new DTOLicenseInfoEvent(licenseInfoID, sequenceNumber), licInfo);
			storeLicenseInfoEventIfNeeded(licenseInfo);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * A bad file name returns false without parsing. A parse error returns false, except a
	 * ServerArchipelException, which is rethrown.
	 */
	public boolean validateLicense(byte[] licenseContent, String licenseFilename) throws ServerArchipelException {
		if (!LicenseUtils.validate(licenseFilename)) {
			return false;
		}
		try {
			String license = LicenseUtils.decodeLicense(licenseContent, ExceptionHandlerServer.getErrorLog());
			String dialogs = ServerMgr.getInstance().getDialogs();
			StringBuilder licenseToRemake = new StringBuilder();
			LicenseUtils.parseLicenseData(licenseFilename, license, dialogs, 1, ServerMgr.getInstance().getDatabaseSettingsCode(), ServerMgr.getInstance().isOnlineLicenseGlobalSetting(), licenseToRemake);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "The license does not have the correct format!");
			if (e instanceof ServerArchipelException) {
				throw (ServerArchipelException) e;
			}
			return false;
		}
		return true;
	}
	
	public HashMap<String, String> getModulesPerPlant(Plant plant) {
        HashMap<String, String> modulesPerPlant = new HashMap<String, String>();
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        // Plants are matched by exact, case-sensitive code; a plant missing from the license gets
        // an empty map. If the same module code appears twice, the later value wins.
        Optional<PlantInfo> result = licInfo.getPlants().stream().filter(plantInfo -> plantInfo.getCode().equals(plant.getCode())).findFirst();
        if (result.isPresent()) {
            result.get().getModuleList().forEach(module -> modulesPerPlant.put(module.getCode(), module.getValue()));
        }
        return modulesPerPlant;
	}
	
	/**
	 * Retrieve the latest license from the database
	 * @return Latest license
	 */
	public LicenseInfo getLatestLicense() throws ServerArchipelException {
		return pdLicenseInfo.getLatestLicense();
	}
	
	/**
	 * Retrieve license updates
	 * 
	 * @param currentLicenseInfo current license
	 * @param newLicenseInfo new uploaded license
	 * @return License updates
	 */
	public List<LicenseInfoAdjustment> getLicenseAdjustments(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo) {
		return Main.getBean(LicenseComparator.class).compareLicenses(currentLicenseInfo, newLicenseInfo);
	}

}
