/*
 * At web-application startup, copies a fixed set of init parameters into servlet-context
 * attributes and then loads those attributes into the AppServerProperties singleton that other
 * code reads later. The attribute copy has to run before the fill methods, because they read
 * attributes and not init parameters. A parameter that is absent leaves its attribute unset, and
 * the property then receives null, or false for the flags, or -1 for the port. Shutdown does
 * nothing.
 */
package obvatia.webservices.absws4mobile;

import obvatia.bl.webservices.AppServerProperties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class MyServletContextListener implements ServletContextListener{

	/**
	 * Each constant serves both as an init-parameter name and as the key of the context attribute
	 * it is copied into.
	 */
	public static final String NSHOST = "nsHost";
	public static final String NSPORT = "nsPort";
	public static final String USERMIREGISTRY = "useRMIRegistry";
	public static final String INITIALCONTEXTFACTORY = "initialContextFactory";
	public static final String URLPROVIDER = "urlProvider";
	public static final String SECURITYPRINCIPAL = "securityPrincipal";
	public static final String SECURITYCREDENTIALS = "securityCredentials";
	public static final String DEFAULTSYSTEMUSERLA = "defaultSystemUserLA";
	public static final String DEFAULTSYSTEMPASSLA = "defaultSystemPassLA";
	public static final String DEFAULTWORKSTATIONLA = "defaultWorkstationLA";
	public static final String DEFAULTSYSTEMUSERGA = "defaultSystemUserGA";
	public static final String DEFAULTSYSTEMPASSGA = "defaultSystemPassGA";
	public static final String DEFAULTWORKSTATIONGA = "defaultWorkstationGA";
	public static final String DEFAULTSYSTEMUSERSI = "defaultSystemUserSI";
	public static final String DEFAULTSYSTEMPASSSI = "defaultSystemPassSI";
	public static final String DEFAULTWORKSTATIONSI = "defaultWorkstationSI";
	public static final String DEFAULTSYSTEMUSERID = "defaultSystemUserID";
	public static final String DEFAULTSYSTEMPASSID = "defaultSystemPassID";
	public static final String DEFAULTWORKSTATIONID = "defaultWorkstationID";
	public static final String SECUREDWEBSERVICES = "securedWebServices";
	
	Logger logger = Logger.getLogger(this.getClass());
	
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		
		ServletContext servletContext = servletContextEvent.getServletContext();
		
		// If there is no context, nothing is read and AppServerProperties keeps whatever it
		// already held.
		if (servletContext != null) {
			
			readParameter(servletContext, NSHOST);
			readParameter(servletContext, NSPORT);
			readParameter(servletContext, USERMIREGISTRY);
			readParameter(servletContext, INITIALCONTEXTFACTORY);
			readParameter(servletContext, URLPROVIDER);
			readParameter(servletContext, SECURITYPRINCIPAL);
			readParameter(servletContext, SECURITYCREDENTIALS);
			readParameter(servletContext, DEFAULTSYSTEMUSERLA);
			readParameter(servletContext, DEFAULTSYSTEMPASSLA);
			readParameter(servletContext, DEFAULTWORKSTATIONLA);
			readParameter(servletContext, DEFAULTSYSTEMUSERGA);
			readParameter(servletContext, DEFAULTSYSTEMPASSGA);
			readParameter(servletContext, DEFAULTWORKSTATIONGA);
			readParameter(servletContext, DEFAULTSYSTEMUSERSI);
			readParameter(servletContext, DEFAULTSYSTEMPASSSI);
			readParameter(servletContext, DEFAULTWORKSTATIONSI);
			readParameter(servletContext, DEFAULTSYSTEMUSERID);
			readParameter(servletContext, DEFAULTSYSTEMPASSID);
			readParameter(servletContext, DEFAULTWORKSTATIONID);
			readParameter(servletContext, SECUREDWEBSERVICES);

			// Both fill steps write into the same singleton, the one uploadScansLA reads its
			// workstation from.
			fillAbsServerContextParams(servletContext,AppServerProperties.getInstance());
			fillSytemUserPassWkContextParams(servletContext, AppServerProperties.getInstance());
			
		}
	}

	// Copies an init parameter into the context attributes when it is set
	private void readParameter(ServletContext servletContext, String parameter) {
		// When the parameter is missing, setAttribute is skipped, so an attribute already stored
		// under that name is left as it was.
		if (servletContext.getInitParameter(parameter) != null) {
			servletContext.setAttribute(parameter, servletContext.getInitParameter(parameter));
			
			// Only the parameter name is logged, never its value.
			logger.debug("Reading context parameter - " + parameter);											
		}
	}


	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	}

	
	protected void fillAbsServerContextParams(ServletContext servletContext, AppServerProperties appServerProperties){

			appServerProperties.setNsHost(((String)servletContext.getAttribute(NSHOST)));
			
			// The port falls back to -1 when the attribute is null or empty; for example "1099"
			// becomes 1099, while a non-numeric value makes parseInt throw NumberFormatException
			// out of contextInitialized.
			int nsPort = -1;
			String port = (String)servletContext.getAttribute(NSPORT);
			if ((port != null) && (!("".equals(port)))) { 
				nsPort = Integer.parseInt(port);
			}
			appServerProperties.setNsPort(nsPort);

			// Boolean.valueOf gives true only for "true" in any letter case; null or any other
			// text yields false, and the same holds for securedWebServices below.
			appServerProperties.setUseRMIRegistry(Boolean.valueOf((String)servletContext.getAttribute(USERMIREGISTRY)).booleanValue());
			appServerProperties.setInitialContextFactory(((String)servletContext.getAttribute(INITIALCONTEXTFACTORY)));
			appServerProperties.setUrlProvider(((String)servletContext.getAttribute(URLPROVIDER)));
			appServerProperties.setSecurityPrincipal(((String)servletContext.getAttribute(SECURITYPRINCIPAL)));
			appServerProperties.setSecurityCredentials(((String)servletContext.getAttribute(SECURITYCREDENTIALS)));
			appServerProperties.setSecuredWebServices(Boolean.valueOf((String)servletContext.getAttribute(SECUREDWEBSERVICES)).booleanValue());
	}

	/**
	 * Each group sets its own user, password and workstation properties, and no setter is shared
	 * between groups, so their order does not change the result.
	 */
	protected void fillSytemUserPassWkContextParams(ServletContext servletContext, AppServerProperties appServerProperties) {
		
			readContextParamsForSessionForLA(servletContext, appServerProperties);
			readContextParamsForSessionForGA(servletContext, appServerProperties);
			readContextParamsForSessionForSI(servletContext, appServerProperties);
			readContextParamsForSessionForID(servletContext, appServerProperties);
	}

	private void readContextParamsForSessionForLA(ServletContext servletContext, AppServerProperties appServerProperties) {
		
		// These casts assume the attributes are Strings, which holds for the values readParameter
		// copies from init parameters; an unset attribute passes null to the setter.
		appServerProperties.setSystemUserLA(((String)servletContext.getAttribute(DEFAULTSYSTEMUSERLA)));
		appServerProperties.setSystemPassLA(((String)servletContext.getAttribute(DEFAULTSYSTEMPASSLA)));
		appServerProperties.setWorkstationLA(((String)servletContext.getAttribute(DEFAULTWORKSTATIONLA)));
	}
	
	private void readContextParamsForSessionForSI(ServletContext servletContext, AppServerProperties appServerProperties) {
		
		appServerProperties.setSystemUserSI ( ((String)servletContext.getAttribute(DEFAULTSYSTEMUSERSI)));
		appServerProperties.setSystemPassSI(((String)servletContext.getAttribute(DEFAULTSYSTEMPASSSI)));
		appServerProperties.setWorkstationSI(((String)servletContext.getAttribute(DEFAULTWORKSTATIONSI)));
	}
	
	private void readContextParamsForSessionForGA(ServletContext servletContext, AppServerProperties appServerProperties) {
		
		appServerProperties.setSystemUserGA ( ((String)servletContext.getAttribute(DEFAULTSYSTEMUSERGA)));
		appServerProperties.setSystemPassGA(((String)servletContext.getAttribute(DEFAULTSYSTEMPASSGA)));
		appServerProperties.setWorkstationGA(((String)servletContext.getAttribute(DEFAULTWORKSTATIONGA)));
	}
	
	private void readContextParamsForSessionForID(ServletContext servletContext, AppServerProperties appServerProperties) {
		
		appServerProperties.setSystemUserID ( ((String)servletContext.getAttribute(DEFAULTSYSTEMUSERID)));
		appServerProperties.setSystemPassID(((String)servletContext.getAttribute(DEFAULTSYSTEMPASSID)));
		appServerProperties.setWorkstationID(((String)servletContext.getAttribute(DEFAULTWORKSTATIONID)));
	}

}
