/*
 * Holds a client contact person: name, email, phone and a postal address of the customer package's
 * Address type. The strings are stored as given, with no format check.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: client contact person.
 */
public class ClientContactPerson extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String email;
	private String name;
	private String phone;
	/**
	 * Written with its full package name instead of an import, so it refers to the customer
	 * package's Address class.
	 */
	private obvatia.bl.customer.Address address;

	public ClientContactPerson() {
	}

	public ClientContactPerson(long id) {
		super(id);
	}

	public obvatia.bl.customer.Address getAddress() {
		return address;
	}

	public void setAddress(obvatia.bl.customer.Address address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
