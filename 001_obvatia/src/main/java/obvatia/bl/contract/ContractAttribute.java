package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract attribute.
 */
public class ContractAttribute extends PersistentObject {

	/**
	 * Null until set; getName returns it unchanged, with no default text.
	 */
	private String name;

	public ContractAttribute() {
	}

	public ContractAttribute(long id) {
		super(id);
	}

	/** The name the compliancy screens show the attribute by (e.g. a contract product column). */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
