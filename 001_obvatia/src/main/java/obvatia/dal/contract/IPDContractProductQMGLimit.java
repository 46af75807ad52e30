package obvatia.dal.contract;

/**
 * I p d contract product q m g limit.
 */
public interface IPDContractProductQMGLimit {

}
