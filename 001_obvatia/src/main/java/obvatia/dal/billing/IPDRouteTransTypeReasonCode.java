package obvatia.dal.billing;

/**
 * Persistence delegate for the RouteTransTypeReasonCode records.
 */
public interface IPDRouteTransTypeReasonCode {

}
