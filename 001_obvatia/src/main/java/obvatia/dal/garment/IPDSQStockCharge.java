package obvatia.dal.garment;

/**
 * Persistence delegate for SQStockCharge data.
 */
public interface IPDSQStockCharge {

}
