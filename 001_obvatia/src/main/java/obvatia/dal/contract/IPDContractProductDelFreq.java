package obvatia.dal.contract;

/**
 * Persistence delegate of the contract product del freq objects.
 */
public interface IPDContractProductDelFreq {

}
