/*
 * Customer identity for an invoice request: country code, name and VAT number, all strings that
 * are null until set and checked nowhere here.
 */
package obvatia.dto.ws.taxhu;

import java.io.Serializable;

/**
 * Data transfer object: DTOCustomerInfo.
 */
public class DTOCustomerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String countryCode;
	private String name;
	/**
	 * A String, so letters and leading zeros in the number are preserved.
	 */
	private String vatNumber;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}
}
