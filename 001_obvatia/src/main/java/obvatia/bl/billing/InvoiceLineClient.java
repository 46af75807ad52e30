package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceLineClient.
 */
public class InvoiceLineClient extends PersistentObject {

	private static final long serialVersionUID = 1L;

}
