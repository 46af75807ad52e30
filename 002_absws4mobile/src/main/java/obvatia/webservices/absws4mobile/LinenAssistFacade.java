/*
 * Serves the mobile client's calls by logging each one, forwarding its arguments to the
 * web-services manager reached through the LAProxy singleton, and returning that manager's
 * LAResponseDTO unchanged. When the manager throws, the exception is swallowed and replaced by a
 * fresh LAResponseDTO that carries only an error code. Login is the one call that maps specific
 * exception types to distinct codes; every other call collapses any exception into "GENERICERROR".
 * The class holds no state, so the calls are independent and need no set order. The upload of
 * scans reads its workstation from AppServerProperties, which must already be filled at startup.
 */
package obvatia.webservices.absws4mobile;

import obvatia.bl.webservices.AppServerProperties;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWebServiceWorkstationException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.LAProxy;

import java.util.List;

public class LinenAssistFacade {
	
	/**
	 * Java rejects a catch clause that a superclass catch above it has already made unreachable,
	 * so if any of the first three exception types extends WebServicesException they must stay
	 * above its clause.
	 */
	public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserLoginName, String webUserPassword, String deviceID) {
		
//		Log the entry of WebMethod
		ABSWS4Mobile.logger.debug("Called WebMethod loginWebUserAndRetrieveData with arguments: " +
				"appVersion: " + appVersion + " webUserLoginName: " + webUserLoginName);
		
		// Every branch of the try/catch below assigns result, so null is returned only if the
		// manager itself returns null.
		LAResponseDTO result = null;
		
		try {
			
			// The password and deviceID are passed to the manager but left out of the debug log
			// above.
			result = LAProxy.getInstance().getWebservicesMgr().loginWebUserAndRetrieveData(appVersion, webUserLoginName, webUserPassword, deviceID);
		} catch(InvalidSysUserException ise) {
			
			// Each known failure gets its own code: "1002" here, "1003" for an inactive user,
			// "1001" for a workstation failure and "1000" for any other WebServicesException.
			result = returnLinenDTOError("1002");
		} catch(InactiveSysUserException ise) {

			result = returnLinenDTOError("1003");
		} catch(InvalidWebServiceWorkstationException e) {
			
			result = returnLinenDTOError("1001");
		} catch(WebServicesException e) { 
			
			result = returnLinenDTOError("1000");
		} catch(Exception e) {
			
			// Any remaining exception, runtime ones included, ends here; the exception itself is
			// discarded and not logged.
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	public LAResponseDTO customerRetrieveUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation) {
		
//		Log the entry of WebMethod
		ABSWS4Mobile.logger.debug("Called WebMethod customerRetrieveUIDataLA with arguments: appVersion: " + appVersion + 
				" webUserID: " + webUserID + " customerID: " + customerID + " downloadStockRotation" + downloadStockRotation);		
		
		LAResponseDTO result = null;
		
		try {
			// The downloadStockRotation flag is passed through unchanged for the manager to act
			// on.
			result = LAProxy.getInstance().getWebservicesMgr().downloadUIDataLA(appVersion, webUserID, customerID, downloadStockRotation);		
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}

	public LAResponseDTO customerRetrieveProductsDataLA(String appVersion, long webUserID, long customerID) {
		
//		Log the entry of WebMethod
		ABSWS4Mobile.logger.debug("Called WebMethod customerRetrieveProductsDataLA with arguments: appVersion: " + appVersion + 
				" webUserID: " + webUserID + " customerID: " + customerID);		
		
		LAResponseDTO result = null;
		
		try {
			result = LAProxy.getInstance().getWebservicesMgr().downloadCustomerProductDataLA(appVersion, webUserID, customerID);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	public LAResponseDTO customerRetrieveDepartmentDataLA(String appVersion, long webUserID, long customerID) {
		
//		Log the entry of WebMethod
		ABSWS4Mobile.logger.debug("Called WebMethod customerRetrieveDepartmentDataLA with arguments: appVersion: " + appVersion + 
				" webUserID: " + webUserID + " customerID: " + customerID);		
		
		LAResponseDTO result = null;
		
		try {
			// appVersion and webUserID appear only in the log; the manager receives the customer
			// id alone.
			result = LAProxy.getInstance().getWebservicesMgr().downloadCustomerDepartmentDataLA(customerID);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	public LAResponseDTO customerRetrievePLPDDataLA(String appVersion, long webUserID, long customerID) {
		
//		Log the entry of WebMethod
		ABSWS4Mobile.logger.debug("Called WebMethod customerRetrievePLPDDataLA with arguments: appVersion: " + appVersion + 
				" webUserID: " + webUserID + " customerID: " + customerID);		
		
		LAResponseDTO result = null;
		
		try {
			// As with the department data, only customerID reaches the manager.
			result = LAProxy.getInstance().getWebservicesMgr().downloadCustomerPLPDDataLA(customerID);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}

	public LAResponseDTO refreshCustomersDataLA(String appVersion, long webUserID) {
		
//		Log the entry of WebMethod
		ABSWS4Mobile.logger.debug("Called WebMethod refreshCustomersDataLA with arguments: appVersion: " + appVersion + 
				" webUserID: " + webUserID);		
		
		LAResponseDTO result = null;
		
		try {
			// Only webUserID is forwarded; appVersion is used just for logging.
			result = LAProxy.getInstance().getWebservicesMgr().refreshCustomerDataLA(webUserID);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	/**
	 * Builds an error reply with nothing but errorCode set, so every other field keeps whatever
	 * default a new LAResponseDTO has.
	 */
	private LAResponseDTO returnLinenDTOError(String errorCode) {
		
		LAResponseDTO result = new LAResponseDTO();		
		result.setErrorCode(errorCode);	
		
		return result;
	}

	public LAResponseDTO uploadCountsLA(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser, boolean confirmOrders) {
		
//		Log the entry of WebMethod
//		The transactions' arguments are not logged
		ABSWS4Mobile.logger.debug("Called WebMethod uploadCountsLA with arguments" );			
		
		LAResponseDTO result = null;
		
		try {
			// The webUser id and the confirmOrders flag go to the manager together with the
			// transaction list.
			result = LAProxy.getInstance().getWebservicesMgr().uploadCountTransactions(mobileDeviceInfo, countTransactions, webUser, confirmOrders);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	public LAResponseDTO uploadScansLA(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions) {
		
		ABSWS4Mobile.logger.debug("Called WebMethod uploadScansLA with arguments");
		
		LAResponseDTO result = null;		
		
		try {
			// The workstation comes from AppServerProperties, set at startup from the context
			// parameter; it is null when that parameter was never given.
			result = LAProxy.getInstance().getWebservicesMgr().uploadScanTransactions(mobileDeviceInfo, scanTransactions, AppServerProperties.getInstance().getWorkstationLA());
		} catch(Exception e){
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	public LAResponseDTO uploadOccLevelsLA(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions) {
			
		ABSWS4Mobile.logger.debug("Called WebMethod uploadOccLevelsLA");		
		
		LAResponseDTO result = null;
		
		try {
			result = LAProxy.getInstance().getWebservicesMgr().uploadOccupationLevelsTransactions(mobileDeviceInfo, olTransactions);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	public LAResponseDTO uploadProdSeqChgsLA(DTOMobileDeviceInfo mobileDeviceInfo, 
									List<LAProductSeqChangesTransactionDTO> pscTransactions) {
		
		ABSWS4Mobile.logger.debug("Called WebMethod uploadProdSeqChgsLA");	
		
		LAResponseDTO result = null;
		
		try {
			result = LAProxy.getInstance().getWebservicesMgr().uploadProductSeqChangesTransactions(mobileDeviceInfo, pscTransactions);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	/**
	 * Parameters here run customerID before webUserID, unlike the other download methods, and are
	 * forwarded in that same order, so callers must match positions.
	 */
	public LAResponseDTO customerRetrieveReplSchedDataLA(String appVersion, long customerID, long webUserID) {
		
//		Log the entry of WebMethod
		ABSWS4Mobile.logger.debug("Called WebMethod customerRetrieveReplSchedDataLA with arguments: appVersion: " + appVersion + 
				" webUserID: " + webUserID + " customerID: " + customerID);		
		
		LAResponseDTO result = null;
		
		try {
			result = LAProxy.getInstance().getWebservicesMgr().downloadReplSchedDataLA(customerID, webUserID);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
	}
	
	public LAResponseDTO customerRetrieveDeliveryDataLA(String appVersion, long webUserID, long customerID){
		
		//		Log the entry of WebMethod
		ABSWS4Mobile.logger.debug("Called WebMethod customerRetrieveDeliveryDataLA with arguments: " +
				"appVersion: " + appVersion + " webUserID: " + webUserID + " customerID: " + customerID);		
		
		LAResponseDTO result = null;
		
		try {
			// Only customerID is forwarded; webUserID and appVersion feed only the log line.
			result = LAProxy.getInstance().getWebservicesMgr().downloadDeliveryDataLA(customerID);
		} catch(Exception e) {
			
			result = returnLinenDTOError("GENERICERROR");
		}
		
		return result;
		
	}
	
	/**
	 * Builds device info with appCode fixed to "LA" and the uuid, app version and OS version all
	 * set to "N/A"; none of the other methods here call it.
	 */
	public DTOMobileDeviceInfo createMobileDeviceInfo() {
		
		DTOMobileDeviceInfo mobileDeviceInfo = new DTOMobileDeviceInfo();
		
		mobileDeviceInfo.setAppCode("LA");
		mobileDeviceInfo.setUuid("N/A");
		mobileDeviceInfo.setAppVersion("N/A");
		mobileDeviceInfo.setOsVersion("N/A");
		
		return mobileDeviceInfo;
	}
}
