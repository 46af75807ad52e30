/*
 * Adds nothing to PersistentObject except a serialization version.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object ARTransLedgerAccounts.
 */
public class ARTransLedgerAccounts extends PersistentObject {

	private static final long serialVersionUID = 1L;

}
