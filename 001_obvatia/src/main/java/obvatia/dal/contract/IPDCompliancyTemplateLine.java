package obvatia.dal.contract;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the compliancy template line objects.
 */
public interface IPDCompliancyTemplateLine extends IPersistenceDelegate<CompliancyTemplateLine> {

	/**
	 * The lines of the compliancy template; loadAllWithDetails gives them with their contract
	 * attribute id.
	 */
	List<CompliancyTemplateLine> loadAll(long compliancyTemplateID) throws ServerArchipelException;

	/** Removes all lines of the compliancy template. */
	void removeAll(long compliancyTemplateID) throws ServerArchipelException;

	/** The lines of the compliancy template, each with its contract attribute id. */
	ArrayList<CompliancyTemplateLine> loadAllWithDetails(long compliancyTemplateID) throws ServerArchipelException;
}
