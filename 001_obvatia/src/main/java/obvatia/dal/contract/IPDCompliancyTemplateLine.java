package obvatia.dal.contract;

import java.util.List;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d compliancy template line.
 */
public interface IPDCompliancyTemplateLine extends IPersistenceDelegate<CompliancyTemplateLine> {

	List<CompliancyTemplateLine> loadAll(long p0) throws ServerArchipelException;
}
