/*
 * Persistent business object that declares no fields or methods of its own.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object PaymentTransaction.
 */
public class PaymentTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

}
