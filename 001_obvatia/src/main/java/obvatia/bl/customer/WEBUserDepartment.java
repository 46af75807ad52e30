package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * W e b user department.
 */
public class WEBUserDepartment extends PersistentObject {

}
