/*
 * Holds a customer's ranking as a String, which can be read and set, with the usual id
 * constructors.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer ranking.
 */
public class CustomerRanking extends PersistentObject {

	private String ranking;

	public CustomerRanking() {
	}

	public CustomerRanking(long id) {
		super(id);
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
}
