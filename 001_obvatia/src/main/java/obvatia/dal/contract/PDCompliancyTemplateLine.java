package obvatia.dal.contract;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The lines of the compliancy templates (table COMPLIANCYTEMPLATELINE): per contract attribute the
 * compliancy rule.
 */
@Repository
public class PDCompliancyTemplateLine extends MappedPD<CompliancyTemplateLine> implements IPDCompliancyTemplateLine {

	public PDCompliancyTemplateLine() {
		super(CompliancyTemplateLine.class, "COMPLIANCYTEMPLATELINE");
	}

	@Override
	public List<CompliancyTemplateLine> loadAll(long compliancyTemplateID) throws ServerArchipelException {
		// Lines belong to their template through the COMPLIANCYTEMPLATE_ID column.
		return loadAllBy("COMPLIANCYTEMPLATE_ID", compliancyTemplateID);
	}

	@Override
	public void removeAll(long compliancyTemplateID) throws ServerArchipelException {
		// Removes every line of the template; single lines cannot be picked out here.
		removeAllBy("COMPLIANCYTEMPLATE_ID", compliancyTemplateID);
	}

	/** The lines (their contract attributes hold only the id; callers load them). */
	@Override
	public ArrayList<CompliancyTemplateLine> loadAllWithDetails(long compliancyTemplateID) throws ServerArchipelException {
		// Returns a copy in a new ArrayList, so callers can change it without touching the list
		// that loadAll returned.
		return new ArrayList<>(loadAll(compliancyTemplateID));
	}
}
