package obvatia.bl.webservice;

import java.io.Serializable;

/**
 * An inbound XML web service call: the service asked for, the workstation whose plant and
 * business unit it runs for, and the header and request XML documents.
 */
public class WebServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serviceName;
	/**
	 * Selects the workstation, and with it the plant and business unit of the session the call
	 * runs in.
	 */
	private String workstationCode;
	private String headerXML;
	private String requestXML;

	public WebServiceRequest() {
	}

	/**
	 * Nothing is checked here; ProcessRequestHelper rejects unknown services and unparseable
	 * documents.
	 */
	public WebServiceRequest(String serviceName, String workstationCode, String headerXML, String requestXML) {
		this.serviceName = serviceName;
		this.workstationCode = workstationCode;
		this.headerXML = headerXML;
		this.requestXML = requestXML;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public String getHeaderXML() {
		return headerXML;
	}

	public String getRequestXML() {
		return requestXML;
	}
}
