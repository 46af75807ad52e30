/*
 * Persistent competitor holding a code and a description, both written through setters; the ID
 * constructor passes the ID to PersistentObject.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Competitor.
 */
public class Competitor extends PersistentObject {

	private String code;
	private String description;

	public Competitor() {
	}

	public Competitor(long id) {
		super(id);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
