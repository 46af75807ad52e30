package obvatia.bl.billing.bm6;

/**
 * IBillingMethod6Mgr
 */
public interface IBillingMethod6Mgr {

}
