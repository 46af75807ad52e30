package obvatia.bl.webservices;

/**
 * Settings of the mobile web service (from its web.xml context parameters): naming host and port
 * of the application server, and the default system user, password and workstation per app.
 */
public final class AppServerProperties {

	/**
	 * Created when the class is initialized, so getInstance always returns the same object and
	 * never needs a null check.
	 */
	private static final AppServerProperties INSTANCE = new AppServerProperties();

	private String nsHost = "127.0.0.1";
	/**
	 * 1099 is the standard RMI registry port.
	 */
	private int nsPort = 1099;
	private boolean useRMIRegistry = true;
	/**
	 * These four naming settings have no default and remain null unless a setter is called.
	 */
	private String initialContextFactory;
	private String urlProvider;
	private String securityPrincipal;
	private String securityCredentials;
	/**
	 * Defaults to false, like any boolean field that is never set.
	 */
	private boolean securedWebServices;
	/**
	 * The settings come in four groups of user, password and workstation, one group each for LA,
	 * GA, SI and ID, all kept as plain Strings.
	 */
	private String systemUserLA;
	private String systemPassLA;
	private String workstationLA;
	private String systemUserGA;
	private String systemPassGA;
	private String workstationGA;
	private String systemUserSI;
	private String systemPassSI;
	private String workstationSI;
	private String systemUserID;
	private String systemPassID;
	private String workstationID;

	/**
	 * The private constructor leaves INSTANCE as the only instance.
	 */
	private AppServerProperties() {
	}

	public static AppServerProperties getInstance() {
		return INSTANCE;
	}

	public String getNsHost() {
		return nsHost;
	}

	/**
	 * Accepts any value, including null; the default host is replaced only by this call.
	 */
	public void setNsHost(String nsHost) {
		this.nsHost = nsHost;
	}

	public int getNsPort() {
		return nsPort;
	}

	/**
	 * No range check is made, so any int, even a negative one, is stored as the port.
	 */
	public void setNsPort(int nsPort) {
		this.nsPort = nsPort;
	}

	public boolean isUseRMIRegistry() {
		return useRMIRegistry;
	}

	/**
	 * Only the flag is stored; acting on it is left to the caller.
	 */
	public void setUseRMIRegistry(boolean useRMIRegistry) {
		this.useRMIRegistry = useRMIRegistry;
	}

	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}

	public String getUrlProvider() {
		return urlProvider;
	}

	public void setUrlProvider(String urlProvider) {
		this.urlProvider = urlProvider;
	}

	public String getSecurityPrincipal() {
		return securityPrincipal;
	}

	public void setSecurityPrincipal(String securityPrincipal) {
		this.securityPrincipal = securityPrincipal;
	}

	public String getSecurityCredentials() {
		return securityCredentials;
	}

	/**
	 * Stored as given, like the per-app passwords below.
	 */
	public void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}

	public boolean isSecuredWebServices() {
		return securedWebServices;
	}

	public void setSecuredWebServices(boolean securedWebServices) {
		this.securedWebServices = securedWebServices;
	}

	public String getSystemUserLA() {
		return systemUserLA;
	}

	public void setSystemUserLA(String systemUserLA) {
		this.systemUserLA = systemUserLA;
	}

	public String getSystemPassLA() {
		return systemPassLA;
	}

	public void setSystemPassLA(String systemPassLA) {
		this.systemPassLA = systemPassLA;
	}

	public String getWorkstationLA() {
		return workstationLA;
	}

	public void setWorkstationLA(String workstationLA) {
		this.workstationLA = workstationLA;
	}

	public String getSystemUserGA() {
		return systemUserGA;
	}

	public void setSystemUserGA(String systemUserGA) {
		this.systemUserGA = systemUserGA;
	}

	public String getSystemPassGA() {
		return systemPassGA;
	}

	public void setSystemPassGA(String systemPassGA) {
		this.systemPassGA = systemPassGA;
	}

	public String getWorkstationGA() {
		return workstationGA;
	}

	public void setWorkstationGA(String workstationGA) {
		this.workstationGA = workstationGA;
	}

	public String getSystemUserSI() {
		return systemUserSI;
	}

	public void setSystemUserSI(String systemUserSI) {
		this.systemUserSI = systemUserSI;
	}

	public String getSystemPassSI() {
		return systemPassSI;
	}

	public void setSystemPassSI(String systemPassSI) {
		this.systemPassSI = systemPassSI;
	}

	public String getWorkstationSI() {
		return workstationSI;
	}

	public void setWorkstationSI(String workstationSI) {
		this.workstationSI = workstationSI;
	}

	public String getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(String systemUserID) {
		this.systemUserID = systemUserID;
	}

	public String getSystemPassID() {
		return systemPassID;
	}

	public void setSystemPassID(String systemPassID) {
		this.systemPassID = systemPassID;
	}

	public String getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(String workstationID) {
		this.workstationID = workstationID;
	}
}
