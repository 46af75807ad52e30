package obvatia.dal.customer;

/**
 * I p d general spec size charge price.
 */
public interface IPDGeneralSpecSizeChargePrice {

}
