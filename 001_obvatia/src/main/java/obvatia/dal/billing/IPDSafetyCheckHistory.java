package obvatia.dal.billing;

/**
 * Persistence delegate for the SafetyCheckHistory records.
 */
public interface IPDSafetyCheckHistory {

}
