package obvatia.dal.garment;

/**
 * Persistence delegate for StockRoomProduct data.
 */
public interface IPDStockRoomProduct {

}
