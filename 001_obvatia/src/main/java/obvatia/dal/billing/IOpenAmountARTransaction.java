package obvatia.dal.billing;

/**
 * IOpenAmountARTransaction
 */
public interface IOpenAmountARTransaction {

}
