/*
 * Serves the Item Dispense mobile app: testConnection locates the app server and then checks that
 * the configured Item Dispense system user can log in, while synchronizeData forwards the client's
 * request to the ItemDispenseProxy manager. Failures come back as error codes, a string from
 * testConnection and an error DTO from synchronizeData.
 */
package obvatia.webservices.absws4mobile;

import obvatia.bl.webservices.AppServerProperties;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.ItemDispenseProxy;

public class ItemDispenseFacade {
    /**
     * Prefix used in this facade's log messages.
     */
    public static final String IDA = "IDA";
    
    
    /**
     * Returns 1 on success, unlike the OK returned by HelperService.testConnection, and here a
     * failed login is reported as an error code; for example an InactiveSysUserException gives
     * 1003 via parseException.
     */
    public String testConnection() {
        ABSWS4Mobile.logger.debug("Called WebMethod testConnectionItemDispApp with no arguments");
        HelperService helpService = new HelperService();
        try {
            helpService.searchAbsServer();
            
        } catch(WebServicesException webServEx) {
            return webServEx.getErrorCode();
        } catch (Exception e) {
            return HelperService.parseException(e);
        }
        //TEST CONNECTION WITH USERNAME AND PASSWORD
        try {
            String systemUser = AppServerProperties.getInstance().getSystemUserID();
            String password = AppServerProperties.getInstance().getSystemPassID();
            String wkst = AppServerProperties.getInstance().getWorkstationID(); 
            helpService.tryToLoginToAppServer(systemUser,password,wkst);
        } catch(Exception e) {
            ABSWS4Mobile.logger.error("Invalid login. Please check system user, password and workstation in configuration.", e);
            return HelperService.parseException(e);
        }
        return "1";
    }    
    
    public ItemDispenseWebUserDTO synchronizeData(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO){
         // The request is dereferenced for logging before the try, so a null request throws
         // NullPointerException instead of producing an error DTO.
         ABSWS4Mobile.logger.debug("Called WebMethod synchronizeData for Item Dispense App with arguments: appVersion: " + itemDispenseDownloadDTO.getAppVersion() + " webUserLoginName: " + itemDispenseDownloadDTO.getWebUserLoginName() + " webUserPassword: ****");
         ItemDispenseWebUserDTO result = null;
        try {
            result = ItemDispenseProxy.getInstance().getWebservicesMgr().synchronizeDataItemDispense(itemDispenseDownloadDTO);
        } catch(InactiveSysUserException ise){
            return returnErrorObject(ise);
        }catch(Exception e){
            return returnErrorObject(e);            
        }
        ABSWS4Mobile.logger.debug(IDA+":"+"returned result ok");
        return result;
    }
    
    
    
    /**
     * Always logs the exception and returns a new DTO with only its error code set: a
     * WebServicesException keeps its own code, an InactiveSysUserException becomes 1003, anything
     * else GENERICERROR.
     */
    private ItemDispenseWebUserDTO returnErrorObject(Exception e){
        ItemDispenseWebUserDTO result = null;
        ABSWS4Mobile.logger.error(IDA+":", e);
        result = new ItemDispenseWebUserDTO();
        if(e instanceof WebServicesException){
           result.setErrorCode(((WebServicesException)e).getErrorCode());
        }else if(e instanceof InactiveSysUserException){
            result.setErrorCode("1003");
        } else {
           result.setErrorCode("GENERICERROR"); 
        }
        return result;
    }
    
}
