package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the reason codes of the route transaction types (no query of its own is used yet).
 */
@Repository
public class PDRouteTransTypeReasonCode implements IPDRouteTransTypeReasonCode {
}
