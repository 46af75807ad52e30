/*
 * Serves route-assist mobile requests by logging each call with the password masked, logging the
 * mobile user in through RAProxy, forwarding the request to the webservices manager for that
 * session, and logging out again in a finally block. A new session is opened and closed within
 * every call, so no session state is kept between requests. Failures are never thrown to the
 * caller. A WebServicesException becomes its error code, and any other exception becomes the text
 * from HelperService.parseException; either is returned as the string result or set as the error
 * code on a response DTO.
 */
package obvatia.webservices.absws4mobile;

import obvatia.bl.session.UserSession;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeResponse;
import obvatia.dto.ra.LoadMCUAsExtraUnitResponse;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.proxy.RAProxy;

import java.util.List;

public class RouteAssistFacade {

	/**
	 * Log message used by every public method when it catches an exception that is not a
	 * WebServicesException.
	 */
	public static final String EXCEPTIONSTRING = "Exception thrown ";

	/**
	 * Returns the manager's device data. On failure it returns a fresh DTO that carries only an
	 * error code, so callers must check that code before reading any data.
	 */
	public MobileDeviceDataDTO downloadAllData(String appVersion,
			String mobileUser, String password, String plantCode,
			String mobileDeviceCode) {
		ABSWS4Mobile.logger
				.debug("Called WebMethod downloadAllData with arguments: appVersion: "
						+ appVersion
						+ " mobileUser: "
						+ mobileUser
						+ " password: "
						+ "****"
						+ " plantCode: "
						+ plantCode
						+ " mobileDeviceCode: " + mobileDeviceCode);

		String operationName = "downloadAllData";
		UserSession session = null;
		MobileDeviceDataDTO importData = null;
		try {

			session = tryEstablishSession(appVersion, mobileUser, password,
					plantCode, mobileDeviceCode);

			ABSWS4Mobile.logger
					.debug("Call appServer method downloadAllData with arguments: operationName: "
							+ operationName
							+ " mobileUser: "
							+ mobileUser
							+ " plantCode: "
							+ plantCode
							+ " mobileDeviceCode: "
							+ mobileDeviceCode);

			// operationName is passed down with the other arguments, so the manager receives the
			// same name this method logs.
			importData = RAProxy.getInstance().getWebservicesMgr(session)
					.downloadAllData(appVersion, operationName, mobileUser,
							plantCode, mobileDeviceCode);

		} catch (WebServicesException webServEx) {
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			// A new DTO is built here because the failure may happen during login, before
			// importData has ever been assigned.
			importData = new MobileDeviceDataDTO();
			importData.setErrorCode(webServEx.getErrorCode());
			return importData;
		} catch (Exception e) {
			ABSWS4Mobile.logger.error(EXCEPTIONSTRING, e);
			importData = returnMobileDTOException(e);
			return importData;
		} finally {
			// This finally block also runs after the returns in the catch blocks, so logout
			// happens on every path that obtained a session. If login failed, session is still
			// null and cleanup does nothing.
			cleanUpSession(session);
		}

		return importData;
	}

	/**
	 * The returned string can hold three kinds of value: the manager's result, a
	 * WebServicesException error code such as "1000", or parsed exception text. Its type does not
	 * tell them apart.
	 */
	public String uploadRouteData(String appVersion, String mobileUser,
			String password, String plantCode, String mobileDeviceCode,
			List<TransactionDTO> transList) {

		ABSWS4Mobile.logger
				.debug("Called WebMethod uploadRouteDataResponse with arguments: appVersion: "
						+ appVersion
						+ " mobileUser: "
						+ mobileUser
						+ " password: "
						+ "****"
						+ " plantCode: "
						+ plantCode
						+ " mobileDeviceCode: " + mobileDeviceCode);

		String operationName = "uploadRouteData";
		UserSession session = null;
		String importData = "";
		try {

			session = tryEstablishSession(appVersion, mobileUser, password,
					plantCode, mobileDeviceCode);

			ABSWS4Mobile.logger
					.debug("Call appServer method uploadRouteData with arguments: operationName: "
							+ operationName
							+ " mobileUser: "
							+ mobileUser
							+ " plantCode: "
							+ plantCode
							+ " mobileDeviceCode: "
							+ mobileDeviceCode);

			importData = RAProxy.getInstance().getWebservicesMgr(session)
					.uploadRouteData(appVersion, operationName, mobileUser,
							plantCode, mobileDeviceCode, transList);

		} catch (WebServicesException webServEx) {
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			// The error code is returned directly in place of the manager's response string.
			return webServEx.getErrorCode();
		} catch (Exception e) {
			ABSWS4Mobile.logger.error(EXCEPTIONSTRING, e);
			return HelperService.parseException(e);
		} finally {
			cleanUpSession(session);
		}
		return importData;
	}

	/**
	 * Follows the same login, forward, logout pattern as uploadRouteData and returns the same
	 * three kinds of string value.
	 */
	public String markRoutesAsExportedToPDA(String appVersion,
			String mobileUser, String password, String plantCode,
			String mobileDeviceCode, List<RouteDownloadedDTO> routesList) {

		ABSWS4Mobile.logger
				.debug("Called WebMethod markRoutesAsExportedToPDA with arguments: appVersion: "
						+ appVersion
						+ " mobileUser: "
						+ mobileUser
						+ " password: "
						+ "****"
						+ " plantCode: "
						+ plantCode
						+ " mobileDeviceCode: " + mobileDeviceCode);

		String operationName = "markRoutesAsExportedToPDA";
		UserSession session = null;
		String response = "";
		try {

			session = tryEstablishSession(appVersion, mobileUser, password,
					plantCode, mobileDeviceCode);

			ABSWS4Mobile.logger
					.debug("Call appServer method markRoutesAsExported with arguments: operationName: "
							+ operationName
							+ " mobileUser: "
							+ mobileUser
							+ " plantCode: "
							+ plantCode
							+ " mobileDeviceCode: "
							+ mobileDeviceCode);

			response = RAProxy.getInstance().getWebservicesMgr(session)
					.markRoutesAsExportedToPDA(appVersion, operationName,
							mobileUser, plantCode, mobileDeviceCode,
							routesList);

		} catch (WebServicesException webServEx) {
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			return webServEx.getErrorCode();
		} catch (Exception e) {
			ABSWS4Mobile.logger.error(EXCEPTIONSTRING, e);
			return HelperService.parseException(e);
		} finally {
			cleanUpSession(session);
		}
		return response;
	}

	/**
	 * Logout failures are swallowed, and the parseException result is discarded. A failed logout
	 * therefore never replaces the result or error code the calling method returns.
	 */
	private void cleanUpSession(UserSession session) {

		if (session != null) {
			try {
				RAProxy.getInstance().logoutMobileUser(session.getSessionUUID());
			} catch (Exception ex) {
				HelperService.parseException(ex);
			}
		}
	}

	/**
	 * Wraps parsed exception text in an otherwise empty DTO so downloadAllData can return it as an
	 * error response.
	 */
	private MobileDeviceDataDTO returnMobileDTOException(Exception ex) {
		MobileDeviceDataDTO importData = new MobileDeviceDataDTO();
		importData.setErrorCode(HelperService.parseException(ex));
		return importData;
	}

	/**
	 * Calls searchAbsServer before loginMobileUser. Any exception from either call reaches the
	 * caller as a general Exception and is turned into parsed text there.
	 */
	private UserSession tryEstablishSession(String appVersion,
			String mobileUser, String password, String plantCode,
			String mobileDeviceCode) throws Exception {

		HelperService helperService = new HelperService();
		helperService.searchAbsServer();

		// The device info is tagged with the RA application code, and the last two constructor
		// arguments are fixed at null and -1L.
		DTOMobileDeviceInfo mobileDeviceInfo = new DTOMobileDeviceInfo(
				MobileAppCode.RA.getCode(), appVersion, mobileUser, password,
				plantCode, mobileDeviceCode, null, -1L);
		UserSession session = RAProxy.getInstance().loginMobileUser(
				mobileDeviceInfo);
		// A null login result is turned into a WebServicesException. For example, a failed login
		// makes downloadAllData return a DTO with error code "1000", and makes uploadRouteData
		// return the string "1000".
		if (session == null) {
			throw new WebServicesException("1000");
		}
		return session;
	}

	/**
	 * Credentials come from getters on the request object rather than from separate parameters.
	 * This call is not logged on entry, unlike the three string-argument methods.
	 */
	public DeliveryPointImagesSynchronizeResponse synchronizeDeliveryPointImages(
			DeliveryPointImagesSynchronizeRequest deliveryPointImagesSynchronizeRequest) {
		String operationName = "synchronizeDeliveryPointImages";
		UserSession session = null;
		// The response is created before the try block so both catch blocks have an object to set
		// the error code on, even when login fails.
		DeliveryPointImagesSynchronizeResponse response = new DeliveryPointImagesSynchronizeResponse();
		try {
			session = tryEstablishSession(
					deliveryPointImagesSynchronizeRequest.getAppVersion(),
					deliveryPointImagesSynchronizeRequest.getMobileUser(),
					deliveryPointImagesSynchronizeRequest.getPassword(),
					deliveryPointImagesSynchronizeRequest.getPlantCode(),
					deliveryPointImagesSynchronizeRequest.getMobileDeviceCode());
			ABSWS4Mobile.logger
					.debug("Call appServer method synchronizeDeliveryPointImages with arguments: operationName: "
							+ operationName
							+ " mobileUser: "
							+ deliveryPointImagesSynchronizeRequest
									.getMobileUser()
							+ " plantCode: "
							+ deliveryPointImagesSynchronizeRequest
									.getPlantCode()
							+ " mobileDeviceCode: "
							+ deliveryPointImagesSynchronizeRequest
									.getMobileDeviceCode());
			response = RAProxy.getInstance().getWebservicesMgr(session)
					.synchronizeDeliveryPointImages(
							deliveryPointImagesSynchronizeRequest);
		} catch (WebServicesException webServEx) {
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			response.setErrorCode(webServEx.getErrorCode());
			return response;
		} catch (Exception e) {
			ABSWS4Mobile.logger.error(EXCEPTIONSTRING, e);
			response.setErrorCode(HelperService.parseException(e));
			return response;
		} finally {
			cleanUpSession(session);
		}
		return response;
	}

	public LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnit(
			LoadMatCarryUnitAsExtraUnitRequest loadMatCarryUnitAsExtraUnitRequest) {
		// operationName appears only in the debug log below and is not forwarded to the manager.
		String operationName = "loadMCUAsExtraUnitResponse";
		UserSession session = null;
		// Created up front for the same reason as in synchronizeDeliveryPointImages. If the
		// manager call throws, the caller receives this empty response with only its error code
		// set.
		LoadMCUAsExtraUnitResponse response = new LoadMCUAsExtraUnitResponse();
		try {
			session = tryEstablishSession(
					loadMatCarryUnitAsExtraUnitRequest.getAppVersion(),
					loadMatCarryUnitAsExtraUnitRequest.getMobileUser(),
					loadMatCarryUnitAsExtraUnitRequest.getPassword(),
					loadMatCarryUnitAsExtraUnitRequest.getPlantCode(),
					loadMatCarryUnitAsExtraUnitRequest.getMobileDeviceCode());
			ABSWS4Mobile.logger
					.debug("Call appServer method loadMatCarryUnitAsExtraUnit with arguments: operationName: "
							+ operationName
							+ " mobileUser: "
							+ loadMatCarryUnitAsExtraUnitRequest
									.getMobileUser()
							+ " plantCode: "
							+ loadMatCarryUnitAsExtraUnitRequest.getPlantCode()
							+ " mobileDeviceCode: "
							+ loadMatCarryUnitAsExtraUnitRequest
									.getMobileDeviceCode());
			// When the call succeeds, the manager's response replaces the placeholder and is
			// returned after logout.
			response = RAProxy.getInstance().getWebservicesMgr(session)
					.loadMatCarryUnitAsExtraUnit(
							loadMatCarryUnitAsExtraUnitRequest);
		} catch (WebServicesException webServEx) {
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			response.setErrorCode(webServEx.getErrorCode());
			return response;
		} catch (Exception e) {
			ABSWS4Mobile.logger.error(EXCEPTIONSTRING, e);
			response.setErrorCode(HelperService.parseException(e));
			return response;
		} finally {
			cleanUpSession(session);
		}
		return response;
	}
}
