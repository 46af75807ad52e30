package obvatia.dal.billing;

/**
 * Gives the open amount of the AR transactions of an invoice.
 */
public interface IOpenAmountARTransaction {

}
