package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the GPS data of the route stops (no query of its own is used yet).
 */
@Repository
public class PDStopGPSData implements IPDStopGPSData {
}
