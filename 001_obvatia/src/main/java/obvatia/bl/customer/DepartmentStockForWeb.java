package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Department stock for web.
 */
public class DepartmentStockForWeb extends PersistentObject {

}
