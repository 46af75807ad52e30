package obvatia.dal.contract;

/**
 * I p d contract product del freq.
 */
public interface IPDContractProductDelFreq {

}
