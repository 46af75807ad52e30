package obvatia.dal.contract;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d compliancy template.
 */
public interface IPDCompliancyTemplate extends IPersistenceDelegate<CompliancyTemplate> {

}
