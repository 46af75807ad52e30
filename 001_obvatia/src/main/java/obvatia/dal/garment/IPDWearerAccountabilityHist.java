package obvatia.dal.garment;

/**
 * Persistence delegate for WearerAccountabilityHist data.
 */
public interface IPDWearerAccountabilityHist {

}
