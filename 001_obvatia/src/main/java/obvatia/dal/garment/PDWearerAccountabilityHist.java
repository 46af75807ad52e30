package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the wearer accountability history (no query of its own is used yet).
 */
@Repository
public class PDWearerAccountabilityHist implements IPDWearerAccountabilityHist {
}
