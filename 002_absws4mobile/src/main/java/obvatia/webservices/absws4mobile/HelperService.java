/*
 * Shared helpers for the mobile facades: locating the application server through LAProxy, checking
 * a system user's login through SITagProxy, verifying credentials, and translating exceptions into
 * the string error codes returned to mobile clients. ItemDispenseFacade calls searchAbsServer,
 * tryToLoginToAppServer and parseException directly, while testConnection runs the server search
 * followed by session setup for the LA and GA system users. The logger is shared with
 * ABSWS4Mobile.
 */
package obvatia.webservices.absws4mobile;

import obvatia.bl.webservices.AppServerProperties;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.AppServerNotFoundException;
import obvatia.proxy.GAProxy;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.LAProxy;
import obvatia.proxy.SITagProxy;

import java.rmi.RemoteException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class HelperService {
    protected static Logger logger = ABSWS4Mobile.logger;
    protected IRemoteBridge remoteBridgeAppServer;

    /**
     * Returns -999 when no case matches. A NamingException is logged with a configuration hint and
     * given 1000, checked separately from the chain below. The chosen code and stack trace are
     * always logged at error level. Example: an InvalidSysUserException returns ERR_LOGIN_006.
     */
    protected static String parseException(Exception ex) {
        String errorCode = "-999";

        if(ex instanceof NamingException) {
            logger.error("Cannot find ABSSolute server. Check web.xml configuration or ABSSolute server to be up and running. ", ex);
            errorCode = "1000";
        }

        // Casting to Object keeps these instanceof tests compiling whatever the hierarchy of the
        // tested type.
        if((Object) ex instanceof InvalidWorkstationException) {
            errorCode = "1001";
        } else if(ex instanceof InactiveSysUserException) {
            errorCode = "1003";
        } else if(ex instanceof InvalidSysUserException) {
            errorCode = "ERR_LOGIN_006";
        } else if((Object) ex instanceof SysUserAlreadyLoggedInException) {
            errorCode = "ERR_LOGIN_007";
        } else if((Object) ex instanceof SysUserLockedOutException) {
            errorCode = "ERR_LOGIN_008";
        } else if((Object) ex instanceof ChangePasswordException) {
            errorCode = "ERR_LOGIN_009";
        } else if(ex instanceof RemoteException) {
            errorCode = "ERR_LOGIN_010";
        }
        logger.error("Exception occurred. " + errorCode, ex);
        return errorCode;
    }
    
    /**
     * Maps a missing app server to 1000 and any other failure to 999, so callers only ever see
     * WebServicesException.
     */
    public void searchAbsServer() throws WebServicesException {
        try {
            LAProxy.getInstance().connectToAppServer(false);
        } catch(AppServerNotFoundException e) {
            throw new WebServicesException("1000");
        } catch(Exception ex) {
            throw new WebServicesException("999");
        }
    }
    
    /**
     * Rejects any null argument, or a missing SITagProxy instance, with error 1000 before
     * attempting the check; any exception from the check itself propagates to the caller.
     */
    public void tryToLoginToAppServer(String systemUser, String password, String workstationCode) throws Exception {
        SITagProxy webProxy = SITagProxy.getInstance();
        if(systemUser == null || password == null || workstationCode == null || webProxy == null) {
            throw new WebServicesException("1000");
        }
        webProxy.checkIfCanLoginToAppServer(systemUser, password, workstationCode);
    }    
    
    /**
     * Returns the error code if the server cannot be found, otherwise OK; a failure while opening
     * the LA or GA system-user sessions is only logged and still yields OK.
     */
    public String testConnection() {
        ABSWS4Mobile.logger.debug("Called WebMethod testConnection with no arguments");
        try {
            searchAbsServer();
        } catch(WebServicesException webServEx) {
            ABSWS4Mobile.logger.error("Exception thrown ", webServEx);
            return webServEx.getErrorCode();
        } catch(Exception e) {
            return parseException(e);
        } 
        //TEST CONNECTION WITH USERNAME AND PASSWORD
        try {
            LAProxy laProxy = LAProxy.getInstance();
            GAProxy gaProxy = GAProxy.getInstance();
            // Credentials and workstations come from AppServerProperties; the LA session is set up
            // before the GA one, so a failure in the first skips the second.
            laProxy.initOrReuseUserSessionForWebUser(AppServerProperties.getInstance().getSystemUserLA(),AppServerProperties.getInstance().getSystemPassLA(), AppServerProperties.getInstance().getWorkstationLA());
            gaProxy.initOrReuseUserSessionForWebUser(AppServerProperties.getInstance().getSystemUserGA(),AppServerProperties.getInstance().getSystemPassGA(), AppServerProperties.getInstance().getWorkstationGA());
        } catch(Exception e) {            
            ABSWS4Mobile.logger.error("Invalid login while test connection", e);
        }
        return "OK";
    }    
    
    public boolean checkUsernameAndPasswordForAuthentication(String username, String password){
        try {
            // Any exception, including a failure to reach the proxy, is reported as false,
            // indistinguishable from wrong credentials.
            return LAProxy.getInstance().getWebservicesMgr().checkCredentialsForAuthentication(username, password);
        } catch (Exception e) {
            return false;
        }
    }
}
