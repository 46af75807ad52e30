/*
 * A unique item at a customer, identified by its ID code, with its location, product id, plpcId
 * and two status codes. MobileDeviceDataDTO sends these in its uniqueItemServices list.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A unique item under item service at a customer, as sent to the Route Assistant.
 */
public class UISItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This class has no numeric item id; idCode is the only field that names the item itself.
	 */
	private String idCode;
	private long customerId;
	private String location;
	private long prodId;
	private long plpcId;
	/**
	 * Both status fields are free Strings, so their values are not limited to a set here and may
	 * be null.
	 */
	private String statusCode;
	private String serviceStatusCode;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getProdId() {
		return prodId;
	}

	public void setProdId(long prodId) {
		this.prodId = prodId;
	}

	public long getPlpcId() {
		return plpcId;
	}

	public void setPlpcId(long plpcId) {
		this.plpcId = plpcId;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getServiceStatusCode() {
		return serviceStatusCode;
	}

	public void setServiceStatusCode(String serviceStatusCode) {
		this.serviceStatusCode = serviceStatusCode;
	}
}
