/*
 * Persistent object with no fields of its own; UniqueItem.makeScan builds one from a bare id for
 * each scan.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: transaction type.
 */
public class TransactionType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public TransactionType() {
	}

	public TransactionType(long id) {
		super(id);
	}

}
