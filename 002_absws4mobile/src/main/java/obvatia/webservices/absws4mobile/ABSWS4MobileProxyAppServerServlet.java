/*
 * Bootstraps the mobile web-service module when the container initializes the servlet. init reads
 * the name-server host, port and RMI-registry flag from servlet context attributes, derives a log
 * file path from the deployment directory, schedules the SNMP agent timer and logs the available
 * application servers, then obtains the LAProxy singleton. If the app server manager reports SNMP
 * disabled, or the query fails, the timer started earlier is stopped again. Unless DEBUGMODE is
 * set, module versions are checked and a mismatch aborts startup. The SNMP timer receives this
 * servlet as an init argument, and destroy cancels the timer and stops socket logging.
 */
package obvatia.webservices.absws4mobile;

import obvatia.api.ManifestApiDummy;
import obvatia.bl.Version;
import obvatia.bl.VersionEnum;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.LAProxy;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.WebProxyAppServer;
import obvatia.rmi.log.ClientSocketLogger;
import obvatia.util.ABSSnmpUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.AbsSnmpAgentType;
import obvatia.util.ExceptionHandler;
import obvatia.util.IAbsSnmpEnabledServlet;
import obvatia.util.ServerConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Servlet that bootstraps the LAProxy connection, logs the available application servers,
 * starts the SNMP agent timer and checks the module versions at startup.
 */
@SuppressWarnings("serial")
public class ABSWS4MobileProxyAppServerServlet extends HttpServlet implements IAbsSnmpEnabledServlet {
    
    /**
     * Timer returned by the SNMP scheduling helper; null until startTimers runs and again after
     * stopTimers, whose null check makes repeated stops harmless.
     */
    private transient Timer snmpAgentTimer;
    
    /**
     * Init status returned by getState: 3 while the first setup block runs, 0 once it succeeds, 2
     * if it threw. The later connection, SNMP and version steps never change it.
     */
    private int state;
    
    private String webServerName;
    /**
     * Real filesystem path of the web application root, captured in init and reused for the log
     * path, the server name and the SNMP timer.
     */
    private String SERVLET_PATH;
    static Logger logger = Logger.getLogger("ABSWS4MobileProxyAppServerServlet");

    /**
        * Initializes this servlet by obtaining the LAProxy
        *
        */
	public void init() throws ServletException { 

		// Failures in this block are logged and recorded in state rather than rethrown, so
		// initialization continues to the proxy lookup.
		try {
            state = 3;
            SERVLET_PATH = getServletContext().getRealPath("");

            String nsServer = (String) getServletContext().getAttribute("nsHost");
            String port = (String) getServletContext().getAttribute("nsPort");
            // -1 marks an absent or empty port attribute, in which case null is passed as the port
            // to parseAvailableServers; a non-numeric value throws NumberFormatException, caught
            // below.
            int nsPort = -1;
            if (port != null && !"".equals(port)) {
                nsPort = Integer.parseInt(port);
            }
            // Boolean.parseBoolean yields false for a missing attribute or any text other than
            // "true", ignoring case.
            boolean useRMIRegistry = Boolean.parseBoolean((String) getServletContext().getAttribute("useRMIRegistry"));
            ArrayList<ServerConfiguration> availableServers = ABSSystemUtils.parseAvailableServers(nsServer, 
                    nsPort > 0 ? String.valueOf(nsPort) : null);
            String path = SERVLET_PATH;
            // Cuts the path at the container's webapps or applications folder so the log lands in
            // that server's logs directory. Example: /srv/tomcat/webapps/app becomes /srv/tomcat,
            // giving /srv/tomcat/logs/ABSHealthCheckWS4MobileApps.log. A match at position 0
            // counts as not found, and if neither folder matches the whole path is kept.
            int idx = path.indexOf(File.separator + "webapps");
            if(idx <= 0) {
                idx = path.indexOf(File.separator + "applications");
            }
            if(idx <= 0) {
                idx = path.length();
            }
            path = path.substring(0, idx);
            String fileName = path + File.separator + "logs" + File.separator + "ABSHealthCheckWS4MobileApps.log";
            webServerName = getServletName() + " at " + SERVLET_PATH;
            // The timer is scheduled before the servers are logged, so an exception from
            // logApplicationServers leaves the timer running with state 2.
            startTimers(SERVLET_PATH);
            ProxyAppServer.logApplicationServers(fileName, availableServers, useRMIRegistry, null, false);
            state = 0;
        } catch (Exception exception) {
            state = 2;
            logger.info("Error on init ABSWS4MobileProxyAppServerServlet Server", exception);
        }
		
        LAProxy instance;
        boolean snmpEnabled;
        // Unlike the setup block, failure to obtain LAProxy aborts deployment with a
        // ServletException.
        try {
            instance = LAProxy.getInstance();
            snmpEnabled = false;
        } catch(Exception e) {
            throw new ServletException("Cannot connect to server", e);
        }
        
        // Any failure here, including a ClassCastException from the cast through Object, is
        // treated as SNMP disabled.
        try {
            snmpEnabled = ((WebProxyAppServer) (Object) instance).getAppServerMgr().isSnmpAgentEnabled();
        } catch(Exception ex) {
            snmpEnabled = false;
        }
        
        // Stops the timer scheduled in the first block; does nothing if that block failed before
        // scheduling it.
        if(!snmpEnabled) {
            log("SNMP: SNMP module not available! SNMP Agent stopped!");
            stopTimers();
        }
        
        try{
            //check versions
            new ManifestApiDummy();
            
            // Boolean.valueOf returns false for a missing init parameter, so version checks run by
            // default.
            boolean noRevision = Boolean.valueOf(getInitParameter("NOREVISION"));
            boolean debugMode = Boolean.valueOf(getInitParameter("DEBUGMODE"));
            if(!debugMode){
                // Records this module's version, then calls checkVersion with 6 and the NOREVISION
                // flag; a ServerArchipelException from either is rethrown as a ServletException
                // carrying its original message.
                Version.getInstance().fillVersionForWebModule(((WebProxyAppServer) (Object) instance).getAppServerMgr(), ExceptionHandler.getErrorLog(), getServletContext().getRealPath(""), VersionEnum.ABSWS4MOBILE);
                Version.getInstance().checkVersion(6, noRevision);
            }
            
        } catch(ServerArchipelException ex){
            throw new ServletException("Invalid versions. " + ex.getOriginalMessage(), ex.getCause());
        }
	}
    
    
    @Override
    public void destroy() {
        // The finally block makes super.destroy run even if stopping the timer or the socket
        // logger throws.
        try {
            stopTimers();
            ClientSocketLogger.getInstance().stopLogging();
        } finally {
            super.destroy();
        }
    }



    public void logOutFromAppServer() {
    }

    public void logInToAppServer() throws Exception {
    }

    
    
    public int getState() {
        return state;
    }
    
    
    
    public String getWebServerName() {
        return webServerName;
    }


    /**
     * Returns 2 when the proxy cannot be obtained, the self-test call throws, or the proxy reports
     * -1; otherwise passes the proxy's status through. The initial -1 is always overwritten, so -1
     * is never returned.
     */
    public int getSelfTestStatus() {	 
		int status = -1;
        LAProxy proxy = null;
        try {
            proxy = LAProxy.getInstance();
        } catch(Exception ex) {
            status = -1;
        }
        if (proxy != null) {
            try {
                status = ((WebProxyAppServer) (Object) proxy).getServerSelfTestStatus();
                if (status == -1) {
                    status = 2;
                }
            } catch (Exception ex) {
                status = 2;
            }
        } else {
            status = 2;
        }

		return status;  
	}

    
    
    private void startTimers(String path) {
        // The SNMP helper receives this servlet and the application path as its two init
        // arguments.
        Object initArgs[] = new Object[2];
        initArgs[0] = this;
        initArgs[1] = path;
        snmpAgentTimer = ABSSnmpUtils.createAndScheduleSNMPTimer(AbsSnmpAgentType.ABSWS4MOBILE, initArgs);
    }
    
    
    private void stopTimers() {
        if(snmpAgentTimer != null) {
            // The agent is stopped before the timer is cancelled, and the field is then cleared so
            // later calls skip this block.
            ABSSnmpUtils.stopSNMPAgent(AbsSnmpAgentType.ABSWS4MOBILE);
            snmpAgentTimer.cancel();
            snmpAgentTimer = null;
        }
    }


    public AbsSnmpAgentType getType() {
        return AbsSnmpAgentType.ABSWS4MOBILE;
    }
    
    
}
