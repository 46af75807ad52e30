/*
 * Adds nothing but a serial version ID to GenericPrice, so it behaves like GenericPrice under its
 * own type.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.PersistentObject;
import java.sql.Date;

/**
 * Business object CustomerEasyCarePrice.
 */
public class CustomerEasyCarePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

}
