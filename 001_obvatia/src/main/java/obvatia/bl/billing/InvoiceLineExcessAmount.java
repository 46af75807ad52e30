/*
 * Declares no fields or methods beyond PersistentObject's, only a serialVersionUID.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceLineExcessAmount.
 */
public class InvoiceLineExcessAmount extends PersistentObject {

	private static final long serialVersionUID = 1L;

}
