/*
 * A persistent postal address made of two street lines, a house number with extension, city,
 * county, state and zip code, each set and read through its own accessor.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Address.
 */
public class Address extends PersistentObject {

	private String city;
	private String county;
	/**
	 * The house number is a long, so a number such as 12A is split into the digits here and the
	 * letters in houseNrExt.
	 */
	private long houseNr;
	private String houseNrExt;
	private String state;
	private String street;
	private String street2;
	private String zipCode;
	/**
	 * Transient, so Java serialization leaves it out; it has a setter and no getter, and neither
	 * zip setter fills the other field.
	 */
	private transient String zipCodeNotNull;

	public Address() {
	}

	public Address(long id) {
		super(id);
	}

	/**
	 * An int id is handed to PersistentObject as it is.
	 */
	public Address(int id) {
		super(id);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public long getHouseNr() {
		return houseNr;
	}

	public void setHouseNr(long houseNr) {
		this.houseNr = houseNr;
	}

	public String getHouseNrExt() {
		return houseNrExt;
	}

	public void setHouseNrExt(String houseNrExt) {
		this.houseNrExt = houseNrExt;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setZipCodeNotNull(String zipCodeNotNull) {
		this.zipCodeNotNull = zipCodeNotNull;
	}

	public String getCounty() {
		return county;
	}
}
