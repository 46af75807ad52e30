package obvatia.proxy;

import obvatia.bl.session.UserSession;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

/**
 * The application server's calls that the web modules make without a user session: mobile and
 * web-user logins and logouts, health and version checks.
 */
public interface IAppServerMgr {

	UserSession loginMobileUser(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception;

	UserSession loginWebMobileUser(String mobileUser, String password, String stationNo) throws Exception;

	boolean isLogoutWebMobileUser(UserSession userSession) throws ServerArchipelException;

	void logout(String sessionUUID);

	boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation) throws ServerArchipelException, WebServicesException;

	boolean isSnmpAgentEnabled();

	int getServerSelfTestStatus();

	String getServerVersion();

	String getDatabaseVersion();

	String getResourcesVersion();

	void checkVersion(boolean noRevision) throws InvalidVersionException;
}
