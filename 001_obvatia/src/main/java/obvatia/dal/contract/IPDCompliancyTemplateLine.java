package obvatia.dal.contract;

import java.util.List;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the compliancy template line objects.
 */
public interface IPDCompliancyTemplateLine extends IPersistenceDelegate<CompliancyTemplateLine> {

	List<CompliancyTemplateLine> loadAll(long compliancyTemplateID) throws ServerArchipelException;
}
