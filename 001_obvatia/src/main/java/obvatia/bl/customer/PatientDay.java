package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Patient day.
 */
public class PatientDay extends PersistentObject {

}
