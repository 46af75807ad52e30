/*
 * Customer subtype that adds nothing; both constructors only delegate to Customer.
 */
package obvatia.bl.customer;

import obvatia.bl.scan.UniqueItemNonPool;

/**
 * Debtor.
 */
public class Debtor extends Customer {

	public Debtor(long id) {
		super(id);
	}

	public Debtor() {
	}
}
