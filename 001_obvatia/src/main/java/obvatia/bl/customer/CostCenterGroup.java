package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Cost center group.
 */
public class CostCenterGroup extends PersistentObject {

}
