package obvatia.dto.customer;

import java.io.Serializable;

/**
 * The short form of a customer for lists and searches: id, number, name, search name and whether
 * it is active.
 */
public class DTOCustomerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and number are kept apart: the assembler fills id from getID() and number from
	 * getNumber().
	 */
	private long id;
	private long number;
	private String name;
	private String searchName;
	/**
	 * Defaults to false, so an unfilled instance reads as inactive.
	 */
	private boolean active;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
