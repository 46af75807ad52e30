package obvatia.bl.billing;

/**
 * AbstractInvoiceGenerator_OldMechanism
 */
public class AbstractInvoiceGenerator_OldMechanism {

}
