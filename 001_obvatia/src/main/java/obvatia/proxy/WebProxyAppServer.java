package obvatia.proxy;

import obvatia.bl.session.UserSession;
import obvatia.bl.webservices.AppServerProperties;
import obvatia.bl.webservices.IWebservicesMgr;
import obvatia.dto.DTOMobileDeviceInfo;

/**
 * Proxy of the application server for one mobile app of the web service: logs mobile users in and
 * out, and gives the web services manager either in a caller's session or in the app's default
 * web-user session (system user, password and workstation from web.xml).
 */
public class WebProxyAppServer extends ProxyAppServer {

	private final MobileAppCode appCode;
	/**
	 * One web-user session per proxy, so per app code; it is read and replaced only inside the
	 * synchronized initOrReuseUserSessionForWebUser.
	 */
	private UserSession webUserSession;

	protected WebProxyAppServer(MobileAppCode appCode) {
		this.appCode = appCode;
	}

	public IAppServerMgr getAppServerMgr() {
		// No session UUID: the app-server manager is called outside any user session.
		return createProxy(IAppServerMgr.class, null);
	}

	public int getServerSelfTestStatus() {
		return getAppServerMgr().getServerSelfTestStatus();
	}

	public UserSession loginMobileUser(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception {
		return getAppServerMgr().loginMobileUser(mobileDeviceInfo);
	}

	public void logoutMobileUser(String sessionUUID) {
		getAppServerMgr().logout(sessionUUID);
	}

	public boolean checkIfCanLoginToAppServer(String systemUser, String password, String workstationCode) throws Exception {
		return getAppServerMgr().checkIfCanLoginToAppServer(systemUser, password, workstationCode);
	}

	public IWebservicesMgr getWebservicesMgr(UserSession session) {
		// The session must not be null; its UUID ties each call on the returned proxy to that
		// session.
		return createProxy(IWebservicesMgr.class, session.getSessionUUID());
	}

	/**
	 * The manager in this app's default web-user session, logged in again when the server dropped it.
	 */
	public IWebservicesMgr getWebservicesMgr() throws Exception {
		AppServerProperties props = AppServerProperties.getInstance();
		UserSession session;
		// Each app logs in with its own system user, password and workstation from
		// AppServerProperties; an app code without a case here throws.
		switch (appCode) {
			case LA:
				session = initOrReuseUserSessionForWebUser(props.getSystemUserLA(), props.getSystemPassLA(), props.getWorkstationLA());
				break;
			case GA:
				session = initOrReuseUserSessionForWebUser(props.getSystemUserGA(), props.getSystemPassGA(), props.getWorkstationGA());
				break;
			case SI:
				session = initOrReuseUserSessionForWebUser(props.getSystemUserSI(), props.getSystemPassSI(), props.getWorkstationSI());
				break;
			case ID:
				session = initOrReuseUserSessionForWebUser(props.getSystemUserID(), props.getSystemPassID(), props.getWorkstationID());
				break;
			default:
				throw new IllegalStateException("No default web user for app " + appCode.getCode());
		}
		return getWebservicesMgr(session);
	}

	public synchronized UserSession initOrReuseUserSessionForWebUser(String systemUser, String password, String workstationCode) throws Exception {
		IAppServerMgr appServerMgr = getAppServerMgr();
		// Credentials are used only when logging in: a live cached session is returned even if
		// different credentials are passed. The lock makes concurrent callers wait, so a dropped
		// session leads to one login, not several.
		if (webUserSession == null || appServerMgr.isLogoutWebMobileUser(webUserSession)) {
			webUserSession = appServerMgr.loginWebMobileUser(systemUser, password, workstationCode);
		}
		return webUserSession;
	}
}
