/*
 * Exposes packing-assistance operations to mobile clients by wrapping each one in its own login,
 * forward and logout cycle. Every public method logs the call, then opens a UserSession through
 * tryEstablishSession, which searches for a server and then logs the mobile user in. It then
 * passes the device info and request DTO to the manager that PAProxy returns for that session, and
 * hands back the manager's DTO. Failures inside the try become an error code on the returned DTO
 * rather than an exception. The finally block always logs the session out again. The class holds
 * no per-call state, so sessions are never shared or reused between calls.
 */
package obvatia.webservices.absws4mobile;

import obvatia.bl.session.UserSession;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PADeliveryDaysDTO;
import obvatia.dto.pa.PAFullyShortUniqueItemDTO;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.pa.PAPackingDepartmentListDTO;
import obvatia.dto.pa.PAPackingNScanRequestDTO;
import obvatia.dto.pa.PAPackingNScanResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PAProcessPNDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.dto.pa.PAUpdatePNLDeliveredQtyDTO;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.PAProxy;

/**
 * Stateless apart from the log prefix, so one instance can serve concurrent calls, because every
 * session lives only in a local variable.
 */
public class PackingAssistFacade {

	/**
	 * Prefix written at the start of every log message from this class.
	 */
	public static final String PASA = "PASA";
	
	/**
	 * Logs in the packing-assist user and fetches that user's start-up data; the work is done by
	 * the manager, and this method only adds the session cycle and error mapping.
	 */
	public PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo)
	{
		logMethodCallInfo(mobileDeviceInfo, "loginPAUserAndRetrieveData");
		
		// Pre-built so the catch blocks have an object to write the error code on, because the
		// assignment inside the try never happens when the call fails.
		PALoginResponseDTO result = new PALoginResponseDTO();
		UserSession session=null;
		
		try {
			// Any failure here, including the "1000" code for a login that yields no session,
			// jumps to the catch blocks with session still null, so cleanUpSession does nothing.
			session = tryEstablishSession(mobileDeviceInfo);

			// The manager is looked up per call from the session just opened, so its operation
			// runs under this request's login.
			result = PAProxy.getInstance().getWebservicesMgr(session).loginPAUserAndRetrieveData(mobileDeviceInfo);
			
			ABSWS4Mobile.logger.debug(PASA+": WebMethod loginPAUserAndRetrieveData returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			// Only WebServicesException carries its own code; it is logged with its stack trace
			// before being copied onto the result.
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			// Any other exception is turned into an error code by HelperService and is not logged
			// here, so no stack trace reaches this class's log.
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			// Runs on success and on failure alike, so every login made by tryEstablishSession is
			// paired with a logout.
			cleanUpSession(session);
		}

		return result;
	}	
	
	/**
	 * Forwards a packing-note scan request and returns the manager's scan response, following the
	 * same session and error pattern as the login call.
	 */
	public PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNScanRequestDTO packingNScanRequestDTO){
		
		logMethodCallInfo(mobileDeviceInfo, "scanPackingNote");

		PAPackingNScanResponseDTO result = new PAPackingNScanResponseDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);
			
			// invoke pasa operation through proxy
			// Scan Packing Note
			result = PAProxy.getInstance().getWebservicesMgr(session).scanPackingNote(mobileDeviceInfo, packingNScanRequestDTO);
			
			ABSWS4Mobile.logger.debug(PASA+": WebMethod scanPackingNote returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		
		return result;
	}
	
	/**
	 * Validates the department and workstation codes carried in the given list DTO and returns the
	 * manager's validated list.
	 */
	public PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingDepartmentListDTO paPackingSettingsDTO)
	{
		logMethodCallInfo(mobileDeviceInfo, "validatePackingDeptWSCodes");

		PAPackingDepartmentListDTO result = new PAPackingDepartmentListDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).validatePackingDeptWSCodes(mobileDeviceInfo, paPackingSettingsDTO);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod validatePackingDeptWSCodes returned result ok");
		}
		catch(WebServicesException webServEx)
		{	
			// Unlike the other methods, this catch copies the code without logging the exception.
			result.setErrorCode(webServEx.getErrorCode());
		}
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}

		return result;
	}	
	
	/**
	 * Called before the try in every public method, so a null mobileDeviceInfo throws here and
	 * reaches the caller instead of becoming an error code. The password is always printed as a
	 * fixed mask, and its value is never read.
	 */
	private void logMethodCallInfo(DTOMobileDeviceInfo mobileDeviceInfo, String methodName) {
		 
		ABSWS4Mobile.logger
		.debug(PASA+"Called WebMethod "+methodName+" with arguments: appCode "+
				mobileDeviceInfo.getAppCode()+" appVersion: " +
				mobileDeviceInfo.getAppVersion() +" mobileUser: "+
				mobileDeviceInfo.getMobileUser() +" password: ****");		
	}
	
	/**
	 * Forwards a container-tracking scan and returns the manager's tracking DTO.
	 */
	public PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest){
		logMethodCallInfo(mobileDeviceInfo, "scanContainerTracking");

		PAContainerTrackingDTO result = new PAContainerTrackingDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).scanContainerTracking(mobileDeviceInfo, paContainerTrackingRequest);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod scanContainerTracking returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		
		// Sits after the finally block, so it is written whether or not the call failed.
		ABSWS4Mobile.logger.debug(PASA+":returned result ok");
		return result;
	}
	
	/**
	 * Fetches details for the packing note identified by the given DTO.
	 */
	public PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO){
		
		logMethodCallInfo(mobileDeviceInfo, "getPackingNoteInfo");

		PAPackingNoteDTO result = new PAPackingNoteDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).getPackingNoteInfo(mobileDeviceInfo, packingNoteDTO);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod getPackingNoteInfo returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}

		return result;
	
	}
	
	/**
	 * Sends delivered-quantity updates for packing-note lines and returns the manager's response
	 * DTO.
	 */
	public PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo, PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO){
		logMethodCallInfo(mobileDeviceInfo, "updatePNLDeliveredQty");

		PAUpdatePNLDeliveredQtyDTO result = new PAUpdatePNLDeliveredQtyDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).updatePNLDeliveredQty(mobileDeviceInfo, updatePnlDeliveredQtyDTO);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod updatePNLDeliveredQty returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}

		return result;
	}
	
	/**
	 * Has the manager validate and process a pool of unique items in a single call.
	 */
	public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo, PAUniqueItemPoolValidationAndProcessingDTO paUniqueItemPool){
		logMethodCallInfo(mobileDeviceInfo, "validateAndProcessUniqueItemPool");

		PAUniqueItemPoolValidationAndProcessingDTO result = new PAUniqueItemPoolValidationAndProcessingDTO();
		UserSession session = null;
		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).validateAndProcessUniqueItemPool(mobileDeviceInfo, paUniqueItemPool);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod validateAndProcessUniqueItemPool returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		
		return result;
	}
	
	/**
	 * Reuses the caller's DTO as the result instead of building a new one. On success it is
	 * replaced by the manager's returned object.
	 */
	public PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, 
			PAPackingNoteDTO pn) 
			throws Exception{
		
		logMethodCallInfo(mobileDeviceInfo, "updatePackingNoteParkedBy");
		UserSession session = null;
				
		// The declared throws clause is not reached by failures from this try, because the catch
		// for Exception turns them into an error code. An exception thrown while handling the
		// error can still escape.
		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			pn = PAProxy.getInstance().getWebservicesMgr(session).updatePackingNoteParkedBy(mobileDeviceInfo, pn);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod updatePackingNoteParkedBy returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			// When the proxy call throws, the assignment to pn has not happened yet, so the error
			// code is written onto the caller's own request object.
			pn.setErrorCode(webServEx.getErrorCode());
		}
		catch(Exception e)
		{
			pn.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		// Returns either the manager's DTO or the caller's DTO carrying an error code.
		return pn;
	}


	/**
	 * Takes a container-tracking request but answers with a separate container-count DTO for the
	 * packing note.
	 */
	public PANumberOfContainersDTO getNumberOfContainersForPackingNote(
			DTOMobileDeviceInfo mobileDeviceInfo,
			PAContainerTrackingDTO paContainerTrackingRequest) {

		logMethodCallInfo(mobileDeviceInfo, "getNumberOfContainersForPackingNote");

		PANumberOfContainersDTO result = new PANumberOfContainersDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).getNumberOfContainersForPackingNote(mobileDeviceInfo, paContainerTrackingRequest);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod getNumberOfContainersForPackingNote returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		return result;
	}
	
	/**
	 * Asks the manager to complete the packing note described by the request and returns its
	 * processing result.
	 */
	public PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO){

		logMethodCallInfo(mobileDeviceInfo, "completePackingNote");

		PAProcessPNDTO result = new PAProcessPNDTO();


		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).completePackingNote(mobileDeviceInfo, paProcessPNDTO);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod completePackingNote returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		return result;
	}
	
	/**
	 * Retrieves the route-control list matching the request DTO.
	 */
	public PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO paRouteControlListRequest){
		logMethodCallInfo(mobileDeviceInfo, "getRouteControlList");

		PARouteControlListDTO result = new PARouteControlListDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).getRouteControlList(mobileDeviceInfo, paRouteControlListRequest);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod getRouteControlList returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		
		ABSWS4Mobile.logger.debug(PASA+":returned result ok");
		return result;
	}

	/**
	 * Retrieves delivery days for the request DTO.
	 */
	public PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO paDeliveryDaysRequest){
		logMethodCallInfo(mobileDeviceInfo, "getDeliveryDays");

		PADeliveryDaysDTO result = new PADeliveryDaysDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).getDeliveryDays(mobileDeviceInfo, paDeliveryDaysRequest);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod getDeliveryDays returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		
		ABSWS4Mobile.logger.debug(PASA+":returned result ok");
		return result;
	}
	
	/**
	 * Lets the manager pick the next packing note for the chosen route control and system user,
	 * rather than the client naming one.
	 */
	public PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUserDTO){
		logMethodCallInfo(mobileDeviceInfo, "getNextPackingNoteAutomatically");

		PAPackingNoteDTO result = new PAPackingNoteDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).getNextPackingNoteAutomatically(mobileDeviceInfo, selectedRouteControl, systemUserDTO);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod getNextPackingNoteAutomatically returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		
		ABSWS4Mobile.logger.debug(PASA+":returned result ok");
		return result;
	}

	/**
	 * Takes null as meaning no login succeeded, so there is nothing to log out.
	 */
	private void cleanUpSession(UserSession session) {
		if(session!=null)
		{
			try{ 
				// Logout is keyed by the session UUID, not by the session object.
				PAProxy.getInstance().logoutMobileUser(session.getSessionUUID());
			}
			catch (Exception ex) {
				// Logout failures are swallowed here: parseException's result is discarded, so a
				// failed logout never replaces the operation's result or error code.
				HelperService.parseException(ex);
			}
		}
	}


	/**
	 * Must run before any manager call, because the manager is looked up from the session returned
	 * here. The server search comes first so that the login has a server to reach.
	 */
	private UserSession tryEstablishSession(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception {
		// 1. search for an available server
		new HelperService().searchAbsServer();

		// 2. connect to server 
		UserSession session = PAProxy.getInstance().loginMobileUser(mobileDeviceInfo);
		// Turns a null login result into a WebServicesException, so callers see error code "1000"
		// instead of a null session.
		if(session==null) throw new WebServicesException("1000");
		return session;
	}

	/**
	 * Forwards a fully-short request for a unique item and returns the manager's DTO. Like three
	 * other methods, it writes the final debug line even after an error.
	 */
	public PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo, PAFullyShortUniqueItemDTO paFullyShortUniqueItemDTO){
		logMethodCallInfo(mobileDeviceInfo, "fullyShortUniqueItem");

		PAFullyShortUniqueItemDTO result = new PAFullyShortUniqueItemDTO();
		UserSession session = null;

		try{
			// Init ABS Session
			session = tryEstablishSession(mobileDeviceInfo);

			// invoke pasa operation through proxy
			result = PAProxy.getInstance().getWebservicesMgr(session).fullyShortUniqueItem(mobileDeviceInfo, paFullyShortUniqueItemDTO);

			ABSWS4Mobile.logger.debug(PASA+": WebMethod fullyShortUniqueItem returned result ok");
		}
		catch(WebServicesException webServEx)
		{
			ABSWS4Mobile.logger.error(webServEx.getErrorCode(), webServEx);
			result.setErrorCode(webServEx.getErrorCode());
		}		
		catch(Exception e)
		{
			result.setErrorCode(HelperService.parseException(e));
		}
		finally 
		{	
			cleanUpSession(session);
		}
		
		ABSWS4Mobile.logger.debug(PASA+":returned result ok");
		return result;
	}
	

}
