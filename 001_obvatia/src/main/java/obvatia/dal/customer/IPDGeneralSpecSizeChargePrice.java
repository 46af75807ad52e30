package obvatia.dal.customer;

/**
 * Persistence delegate of the general spec size charge price objects.
 */
public interface IPDGeneralSpecSizeChargePrice {

}
