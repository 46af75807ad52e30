/*
 * Exposes Garment Assist web methods as a thin facade. Each method logs its call at debug level,
 * forwards its arguments to the web services manager obtained from the GAProxy singleton and
 * returns that manager's GAResponseDTO unchanged. Any exception is turned into a fresh
 * GAResponseDTO carrying an error code, so callers always receive a response object and must
 * inspect its error code. Only the login method maps specific exceptions to distinct codes; every
 * other method reports all failures as GENERICERROR.
 */
package obvatia.webservices.absws4mobile;

import obvatia.bl.webservices.AppServerProperties;
import obvatia.dto.ga.GAResponseDTO;
import obvatia.dto.ga.GAScanTransactionDTO;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWebServiceWorkstationException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.GAProxy;

import java.util.List;

/**
 * Holds no state; each call resolves the GAProxy singleton anew.
 */
public class GarmentAssistFacade {
    
    public GAResponseDTO loginWebUserAndRetrieveDataGA(String appVersion, String webUserLoginName, String webUserPassword, String deviceID) {
        // The password is masked in the log and the device ID is not logged at all.
        ABSWS4Mobile.logger.debug("Called WebMethod loginWebUserAndRetrieveDataGA with arguments: appVersion: " + appVersion + " webUserLoginName: " + webUserLoginName + " webUserPassword: ****");
        GAResponseDTO result = null;
        try {
            // The specific catches are tried first, so an invalid user yields 1002, an inactive
            // user 1003, an invalid workstation 1001, any other WebServicesException 1000 and
            // anything else GENERICERROR.
            result = GAProxy.getInstance().getWebservicesMgr().loginWebUserAndRetrieveDataGA(appVersion, webUserLoginName, webUserPassword, deviceID);
        } catch(InvalidSysUserException ise) {
            result = returnGarmentDTOError("1002");
        } catch(InactiveSysUserException ise) {
            result = returnGarmentDTOError("1003");
        }catch(InvalidWebServiceWorkstationException e){
            result = returnGarmentDTOError("1001");
        }catch(WebServicesException e) {
            result = returnGarmentDTOError("1000");
        } catch(Exception e) {
            result = returnGarmentDTOError("GENERICERROR");
        }
        return result;
    }
    
    public GAResponseDTO refreshCustomersDataGA(String appVersion, long webUserID) {
        ABSWS4Mobile.logger.debug("Called WebMethod refreshCustomersDataGA with arguments: appVersion: " + appVersion + " webUserID: " + webUserID);
        GAResponseDTO result = null;
        try {
            // appVersion is only logged here; the manager receives just the web user ID.
            result = GAProxy.getInstance().getWebservicesMgr().refreshCustomerDataGA(webUserID);
        } catch(Exception e) {
            result = returnGarmentDTOError("GENERICERROR");
        }
        return result;
    }
    
    public GAResponseDTO customerRetrieveProductsDataGA(String appVersion, long webUserID, long customerID) {
        ABSWS4Mobile.logger.debug("Called WebMethod customerRetrieveProductsDataGA with arguments: appVersion: " + appVersion + " webUserID: " + webUserID + " customerID: " + customerID);
        GAResponseDTO result = null;
        try {
            result = GAProxy.getInstance().getWebservicesMgr().downloadCustomerProductDataGA(appVersion, webUserID, customerID);
        } catch(Exception e) {
            result = returnGarmentDTOError("GENERICERROR");
        }
        return result;       
    }

    public GAResponseDTO customerRetrieveUIDataGA(String appVersion, long webUserID, long customerID) {
        ABSWS4Mobile.logger.debug("Called WebMethod customerRetrieveUIDataGA with arguments: appVersion: " + appVersion + " webUserID: " + webUserID + " customerID: " + customerID);
        GAResponseDTO result = null;
        try {
            result = GAProxy.getInstance().getWebservicesMgr().downloadUIDataGA(appVersion, webUserID, customerID);
        } catch(Exception e) {
            result = returnGarmentDTOError("GENERICERROR");
        }
        return result;
    }

    /**
     * Logs no argument values. Scans are uploaded under the Garment Assist workstation read from
     * AppServerProperties, not one sent by the client.
     */
    public GAResponseDTO uploadScansGA(String appVersion, List<GAScanTransactionDTO> scanTransactions){
        ABSWS4Mobile.logger.debug("Called WebMethod Scans with arguments");
        GAResponseDTO result = null;
        try {
            result = GAProxy.getInstance().getWebservicesMgr().uploadScanTransactionsGA(scanTransactions, AppServerProperties.getInstance().getWorkstationGA());
        } catch(Exception e) {
            result = returnGarmentDTOError("GENERICERROR");
        }
        return result;
    }

    /**
     * Only the error code is set here; every other field keeps the value left by the no-argument
     * constructor.
     */
    private GAResponseDTO returnGarmentDTOError(String errorCode){
        GAResponseDTO result = new GAResponseDTO();
        result.setErrorCode(errorCode);
        return result;
    }

    /**
     * Follows the same pattern as the other customer downloads: every failure, including one while
     * obtaining the proxy, becomes GENERICERROR.
     */
    public GAResponseDTO customerRetrieveLockerDataGA(String appVersion, long webUserID, long customerID) {
        ABSWS4Mobile.logger.debug("Called WebMethod customerRetrieveLockerDataGA with arguments: appVersion: " + appVersion + " webUserID: " + webUserID + " customerID: " + customerID);
        GAResponseDTO result = null;
        try {
            result = GAProxy.getInstance().getWebservicesMgr().downloadLockerDataGA(appVersion, webUserID, customerID);
        } catch(Exception e) {
            result = returnGarmentDTOError("GENERICERROR");
        }
        return result;
    }
}
