package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Phone fax definition.
 */
public class PhoneFaxDefinition extends PersistentObject {

}
