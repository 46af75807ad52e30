package obvatia.dal.scan;

/**
 * Persistence delegate of proof of visit history.
 */
public interface IPDProofOfVisitHistory {

}
