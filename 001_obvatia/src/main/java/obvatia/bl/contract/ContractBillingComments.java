/*
 * Billing comment attached to a contract, holding an int type and the comment text. The id
 * constructor runs the base default constructor and then stores the id through setID, rather than
 * passing it to super.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract billing comments.
 */
public class ContractBillingComments extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Contract contract;
	/** The kind of comment (where on the invoice it is printed). */
	private int type;
	private String comments;

	public ContractBillingComments() {
	}

	public ContractBillingComments(long id) {
		setID(id);
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
