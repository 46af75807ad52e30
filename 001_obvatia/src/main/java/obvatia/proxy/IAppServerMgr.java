/*
 * Clients reach these calls through proxies made with a null session UUID, as WebProxyAppServer
 * does. The login overloads form a chain in which each one adds trailing flags to the one before
 * it. Logout comes in two forms: one takes the numeric session ID, the other the session UUID.
 */
package obvatia.proxy;

import java.rmi.RemoteException;

import obvatia.bl.session.UserSession;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

/**
 * The application server's calls that the clients make without a user session: desktop, mobile
 * and web-user logins and logouts, password changes, health and version checks.
 */
public interface IAppServerMgr {

	/**
	 * Shortest desktop login; each following overload repeats these arguments and appends more
	 * flags.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient,
			String clientVersion, boolean isConversion) throws RemoteException, ServerArchipelException;

	/**
	 * Adds searchSettingsByComputerName.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient,
			String clientVersion, boolean isConversion, boolean searchSettingsByComputerName) throws RemoteException, ServerArchipelException;

	/**
	 * Adds isAutoLogin.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient,
			String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin)
			throws RemoteException, ServerArchipelException;

	/**
	 * Adds checkChangePassword.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient,
			String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword)
			throws RemoteException, ServerArchipelException;

	/**
	 * Adds touchScreen.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient,
			String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword,
			boolean touchScreen) throws RemoteException, ServerArchipelException;

	/**
	 * Adds the plant to log into and isReconnect.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient,
			String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword,
			boolean touchScreen, long loginPlantId, boolean isReconnect) throws RemoteException, ServerArchipelException;

	/**
	 * Ends a session by its numeric ID; the overload below takes the session UUID.
	 */
	void logout(long sessionID);

	void changeSystemUserPassword(String userName, String oldPassword, String newPassword, String retypePassword) throws ServerArchipelException;

	UserSession loginMobileUser(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception;

	/**
	 * WebProxyAppServer opens an app's default web-user session with this call.
	 */
	UserSession loginWebMobileUser(String mobileUser, String password, String stationNo) throws Exception;

	/**
	 * WebProxyAppServer checks this before reusing a cached web-user session and logs in again
	 * when it returns true.
	 */
	boolean isLogoutWebMobileUser(UserSession userSession) throws ServerArchipelException;

	/**
	 * WebProxyAppServer's logoutMobileUser ends mobile sessions through this overload.
	 */
	void logout(String sessionUUID);

	boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation) throws ServerArchipelException, WebServicesException;

	boolean isSnmpAgentEnabled();

	int getServerSelfTestStatus();

	String getServerVersion();

	String getDatabaseVersion();

	String getResourcesVersion();

	void checkVersion(boolean noRevision) throws InvalidVersionException;
}
