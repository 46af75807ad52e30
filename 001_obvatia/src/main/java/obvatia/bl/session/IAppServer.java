/*
 * Remote contract of the application server: logins and user checks, licences, plant processes,
 * diagnostics, files, images, system settings, certificates and language synchronisation. Only
 * signatures are here, and each implementing class decides the behaviour. Most methods declare the
 * checked ServerArchipelException, and a few declare a broad Exception. killProcess,
 * retrieveSlaveHeartBeat, removeFile and the two diagnostics methods declare no checked exception
 * at all, so their callers handle none.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.customer.Language;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.plant.Plant;
import obvatia.bl.tls.SecurityCertificate;
import obvatia.diagnostics.ApplicationServerDiagnosticsConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.util.InternalImage;

import com.healthmarketscience.rmiio.RemoteInputStream;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * What clients and the other servers of a cluster may call on the application server
 * through the remote bridge.
 */
public interface IAppServer {

	/**
	 * Keyed by a Long and mapped to a String; the concurrent map type lets the result be read and
	 * changed from several threads.
	 */
	ConcurrentMap<Long, String> getAllSysUsersInfo() throws ServerArchipelException;

	void storeLicenses(long stl, long ftl) throws Exception;

	void registerApplicationServerNew(String hardwareKey) throws ServerArchipelException;

	long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException;

	/**
	 * Starting and killing a process both return an IHeartBeat; killProcess needs only the process
	 * id.
	 */
	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException;

	IHeartBeat killProcess(long plantProcessId);

	/**
	 * Takes a master heartbeat and returns a heartbeat in reply.
	 */
	IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat);

	Map<String, SystemSettingMin> getSystemSettingListForPlantWithoutSession(Plant plant) throws ServerArchipelException;

	void startDiagnostics(String id, String user, long duration, ApplicationServerDiagnosticsConfiguration configuration);

	/**
	 * Takes no id, so it cannot name which of the runs begun by startDiagnostics it ends.
	 */
	void stopDiagnostics();

	/**
	 * RemoteInputStream from the RMIIO library lets the file's bytes be streamed to the caller
	 * rather than sent in one piece.
	 */
	RemoteInputStream getFile(String fileName) throws Exception;

	boolean removeFile(String fileName);

	SysUserProfile checkUserPassCombination(String user, String pass) throws ServerArchipelException;

	/**
	 * Like the plain user and password check, with a retry limit and a flag for a solved captcha
	 * added.
	 */
	SysUserProfile checkUserPassSecured(String user, String pass, int maxRetries, boolean solvedCaptcha) throws ServerArchipelException;

	MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException;

	SysUserProfile checkSysUser(String user) throws ServerArchipelException;

	Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException;

	boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation) throws ServerArchipelException, WebServicesException;

	InternalImage getImage(long plantID) throws ServerArchipelException;

	InternalImage getMUAProductImage(long id) throws ServerArchipelException;

	void buildDebugSystemSettingsList() throws ServerArchipelException;

	List<String> exportSystemSettings(String fileName) throws ServerArchipelException;

	boolean isFileLicenseMechanism() throws ServerArchipelException;

	ArrayList<SecurityCertificate> getCertificatesFromDB() throws ServerArchipelException;

	void debugDatabase(String databaseUsername) throws ServerArchipelException;

	void synchronizeLicenseLanguages(List<Language> licenseLanguages) throws ServerArchipelException;

	void synchronizeDialogsDescriptions(Set<Dialogs> dialogs, List<Language> licenseLanguages) throws ServerArchipelException;
}
