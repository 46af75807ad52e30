package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Master account.
 */
public class MasterAccount extends PersistentObject {

	private int masterAccountRelation;
	private String name;
	private long number;
	private boolean restrictOnMAProducts;
	private int useMasterAccount;

	public MasterAccount() {
	}

	public MasterAccount(long id) {
		super(id);
	}

	public MasterAccount(int p0) {
	}

	public void setMasterAccountRelation(int masterAccountRelation) {
		this.masterAccountRelation = masterAccountRelation;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setRestrictOnMAProducts(boolean restrictOnMAProducts) {
		this.restrictOnMAProducts = restrictOnMAProducts;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}
}
