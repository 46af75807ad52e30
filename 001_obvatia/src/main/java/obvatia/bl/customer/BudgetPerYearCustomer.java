package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Budget per year customer.
 */
public class BudgetPerYearCustomer extends PersistentObject {

}
