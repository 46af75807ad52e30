package obvatia.dal.billing;

/**
 * Persistence delegate for the StopGPSData records.
 */
public interface IPDStopGPSData {

}
