package obvatia.dal.garment;

/**
 * Persistence delegate for TemporaryGarmentRentStop data.
 */
public interface IPDTemporaryGarmentRentStop {

}
