package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Web user department.
 */
public class WEBUserDepartment extends PersistentObject {

}
