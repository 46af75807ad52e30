/*
 * A persistent turnover group identified by a code, with descriptions inherited from
 * PersistentObjectDesc; TaxGroup refers to it for both of its turnover groups.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.PersistentObjectDesc;

/**
 * Business object TurnoverGroup.
 */
public class TurnoverGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public TurnoverGroup() {
	}

	/**
	 * Sets only the ID; the code stays null until set.
	 */
	public TurnoverGroup(long id) {
		setID(id);
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
