package obvatia.dal.contract;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.dal.garment.MappedPD;

/**
 * The compliancy templates (table COMPLIANCYTEMPLATE): named sets of compliancy rules a contract can take.
 */
@Repository
public class PDCompliancyTemplate extends MappedPD<CompliancyTemplate> implements IPDCompliancyTemplate {

	/**
	 * This class has no queries of its own. Everything comes from MappedPD over
	 * COMPLIANCYTEMPLATE.
	 */
	public PDCompliancyTemplate() {
		super(CompliancyTemplate.class, "COMPLIANCYTEMPLATE");
	}
}
