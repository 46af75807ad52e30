/*
 * Serializable holder of three tax places: a city and a county, both of type CityCounty, and a
 * state of type States. It has no logic beyond plain getters and setters.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Data transfer object: TaxAuthoritiesDTO.
 */
public class TaxAuthoritiesDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private CityCounty city;
	private CityCounty county;
	private States state;

	public CityCounty getCity() {
		return city;
	}

	public void setCity(CityCounty city) {
		this.city = city;
	}

	public CityCounty getCounty() {
		return county;
	}

	public void setCounty(CityCounty county) {
		this.county = county;
	}

	public States getState() {
		return state;
	}

	public void setState(States state) {
		this.state = state;
	}
}
