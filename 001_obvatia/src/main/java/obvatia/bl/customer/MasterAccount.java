/*
 * A Customer subtype with constructors only; an int id picks the int overload.
 */
package obvatia.bl.customer;

/**
 * Master account.
 */
public class MasterAccount extends Customer {

	public MasterAccount() {
	}

	public MasterAccount(long id) {
		super(id);
	}

	public MasterAccount(int id) {
		super(id);
	}
}
