package obvatia.dal.garment;

/**
 * Persistence delegate for BackOrderAllocationWOLE data.
 */
public interface IPDBackOrderAllocationWOLE {

}
