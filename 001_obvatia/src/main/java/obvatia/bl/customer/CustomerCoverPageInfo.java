/*
 * Carries what a customer's cover page shows: a name with two extra name lines, a contact person,
 * an address and a country. It is tied to the customer by its id. The address, the country and the
 * character dBFlag can be set but are not read back through this class, while the names, the
 * contact person and the customer id have both a getter and a setter.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer cover page info.
 */
public class CustomerCoverPageInfo extends PersistentObject {

	private Address address;
	private String contactPerson;
	private Country country;
	/**
	 * Only the id is held, not a Customer object.
	 */
	private long customerID;
	private char dBFlag;
	private String extraname1;
	private String extraname2;
	private String name;

	public CustomerCoverPageInfo() {
	}

	public CustomerCoverPageInfo(long id) {
		super(id);
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDBFlag(char dBFlag) {
		this.dBFlag = dBFlag;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
