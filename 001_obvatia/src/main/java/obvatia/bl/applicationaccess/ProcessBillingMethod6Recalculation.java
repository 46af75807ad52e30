package obvatia.bl.applicationaccess;

/**
 * ProcessBillingMethod6Recalculation.
 */
public class ProcessBillingMethod6Recalculation {
}
