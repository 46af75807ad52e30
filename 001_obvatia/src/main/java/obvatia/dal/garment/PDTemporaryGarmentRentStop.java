package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the temporary garment rent stops (no query of its own is used yet).
 */
@Repository
public class PDTemporaryGarmentRentStop implements IPDTemporaryGarmentRentStop {
}
