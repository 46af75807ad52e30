package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the stock charges of the stock quantities (no query of its own is used yet).
 */
@Repository
public class PDSQStockCharge implements IPDSQStockCharge {
}
