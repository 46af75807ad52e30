package obvatia.bl.billing.bm6;

/**
 * The billing-method-6 manager as seen by its clients.
 */
public interface IBillingMethod6Mgr {

}
