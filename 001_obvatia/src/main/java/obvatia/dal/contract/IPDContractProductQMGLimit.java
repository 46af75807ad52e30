package obvatia.dal.contract;

/**
 * Persistence delegate of the contract product q m g limit objects.
 */
public interface IPDContractProductQMGLimit {

}
