/*
 * Declares a PersistentObject subclass that adds only a fixed serialization version.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object DeliverySignature.
 */
public class DeliverySignature extends PersistentObject {

	private static final long serialVersionUID = 1L;

}
