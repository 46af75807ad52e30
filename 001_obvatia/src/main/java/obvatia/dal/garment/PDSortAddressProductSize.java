package obvatia.dal.garment;

/**
 * Persistence for sort addresses per product size.
 */
public class PDSortAddressProductSize {

}
