package obvatia.webservices.absws4mobile;

import obvatia.bl.webservices.AppServerProperties;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.SITagProxy;

/**
 * Facade for the serialized-item tag app: connection test, web-user login and item lookup, through
 * the app's default web-user session.
 */
public class SiTagFacade {

	public String testConnectionSITagApp() {
		ABSWS4Mobile.logger.debug("Called WebMethod testConnectionSITagApp with no arguments");
		HelperService helperService = new HelperService();
		try {
			helperService.searchAbsServer();
		} catch (WebServicesException webServEx) {
			return webServEx.getErrorCode();
		}
		try {
			AppServerProperties props = AppServerProperties.getInstance();
			helperService.tryToLoginToAppServer(props.getSystemUserSI(), props.getSystemPassSI(), props.getWorkstationSI());
		} catch (Exception e) {
			ABSWS4Mobile.logger.error("Invalid login. Please check system user, password and workstation in configuration.", e);
			return HelperService.parseException(e);
		}
		return "1";
	}

	public SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceID) {
		ABSWS4Mobile.logger.debug("Called WebMethod loginWebUserSI with arguments: appVersion: " + appVersion + " webUserLoginName: " + webUserLoginName);
		try {
			return SITagProxy.getInstance().getWebservicesMgr().loginWebUserSI(appVersion, webUserLoginName, webUserPassword, deviceID);
		} catch (Exception e) {
			SIWebUserDTO result = new SIWebUserDTO();
			result.setErrorCode(HelperService.parseException(e));
			return result;
		}
	}

	public SIClientItemDTO retrieveClientItemSI(String idCode, long webUserID, String versionNumber, String deviceUID) {
		ABSWS4Mobile.logger.debug("Called WebMethod retrieveClientItemSI with arguments: idCode: " + idCode + " webUserID: " + webUserID);
		try {
			return SITagProxy.getInstance().getWebservicesMgr().retrieveClientItemSI(idCode, webUserID, versionNumber, deviceUID);
		} catch (Exception e) {
			SIClientItemDTO result = new SIClientItemDTO();
			result.setErrorCode(HelperService.parseException(e));
			return result;
		}
	}
}
