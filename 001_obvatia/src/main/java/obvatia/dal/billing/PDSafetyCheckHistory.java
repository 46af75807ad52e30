package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the history of the truck safety checks (no query of its own is used yet).
 */
@Repository
public class PDSafetyCheckHistory implements IPDSafetyCheckHistory {
}
