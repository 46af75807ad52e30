package obvatia.bl.garment;

/**
 * Stock room manager operations.
 */
public interface IStockRoomMgr {

}
