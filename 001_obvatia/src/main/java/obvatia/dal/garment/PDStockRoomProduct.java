package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the products of the stock rooms (no query of its own is used yet).
 */
@Repository
public class PDStockRoomProduct implements IPDStockRoomProduct {
}
