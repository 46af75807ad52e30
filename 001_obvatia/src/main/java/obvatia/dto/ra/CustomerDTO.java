/*
 * Describes a customer by id, number and name, with a list of per-day opening hours.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

/**
 * A customer of a route, as sent to the Route Assistant.
 */
public class CustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * The number is text, unlike the long id, so leading zeros or letters survive as set.
	 */
	private String number;
	private String name;
	/**
	 * Null until set; the list is stored by reference, and nothing here stops two entries for the
	 * same day.
	 */
	private List<BusinessHoursDTO> businessHours;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BusinessHoursDTO> getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(List<BusinessHoursDTO> businessHours) {
		this.businessHours = businessHours;
	}
}
