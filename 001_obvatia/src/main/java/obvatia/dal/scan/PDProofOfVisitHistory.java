package obvatia.dal.scan;

import org.springframework.stereotype.Repository;

/**
 * Proof of visit history (no caller reads or writes it yet).
 */
@Repository
public class PDProofOfVisitHistory implements IPDProofOfVisitHistory {
}
