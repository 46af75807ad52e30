package obvatia.dal.garment;

/**
 * Persistence delegate for WorkOrderReferenceCustomer data.
 */
public interface IPDWorkOrderReferenceCustomer {

}
