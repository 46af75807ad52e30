package obvatia.bl.customer;

import java.util.List;

import obvatia.bl.PersistentObject;

/**
 * A type of season of a product list line, with the seasons (weeks) it covers.
 */
public class SeasonType extends PersistentObject {

	/**
	 * Null until set, and the raw List fixes no element type.
	 */
	private List allSeasons;

	public List getAllSeasons() {
		return allSeasons;
	}

	public void setAllSeasons(List allSeasons) {
		this.allSeasons = allSeasons;
	}
}
