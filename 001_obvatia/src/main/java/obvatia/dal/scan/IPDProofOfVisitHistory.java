package obvatia.dal.scan;

/**
 * IPDProofOfVisitHistory.
 */
public interface IPDProofOfVisitHistory {

}
