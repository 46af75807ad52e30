package obvatia.bl.webservice;

import java.io.Serializable;

/**
 * The answer of an inbound XML web service call (empty when the call failed; the failure is in
 * the web service log).
 */
public class WebServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until ProcessRequestHelper sets it from the service's answer.
	 */
	private String responseXML;

	public String getResponseXML() {
		return responseXML;
	}

	public void setResponseXML(String responseXML) {
		this.responseXML = responseXML;
	}
}
