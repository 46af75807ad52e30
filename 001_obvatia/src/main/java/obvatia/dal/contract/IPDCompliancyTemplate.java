package obvatia.dal.contract;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the compliancy template objects.
 */
public interface IPDCompliancyTemplate extends IPersistenceDelegate<CompliancyTemplate> {

}
