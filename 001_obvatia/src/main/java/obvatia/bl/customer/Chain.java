package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * A chain of customers (customers of one group or owner), for prices and reports per chain.
 */
public class Chain extends PersistentObject {

	private String code;
	private String description;

	public Chain() {
	}

	public Chain(long id) {
		super(id);
	}

	/**
	 * Sets code and description together; the id-only and empty forms leave both null until the
	 * setters are called.
	 */
	public Chain(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
