/*
 * One line of a CompliancyTemplate: an integer compliancy rule tied to a ContractAttribute. The
 * line points to its template, not the other way round.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Compliancy template line.
 */
public class CompliancyTemplateLine extends PersistentObject {

	/**
	 * An int with no range checked here; it is 0 until set.
	 */
	private int compliancyRule;
	private ContractAttribute contractAttribute;
	private CompliancyTemplate compliancyTemplate;

	public CompliancyTemplateLine() {
	}

	public CompliancyTemplateLine(long id) {
		super(id);
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public void setContractAttribute(ContractAttribute contractAttribute) {
		this.contractAttribute = contractAttribute;
	}

	public CompliancyTemplate getCompliancyTemplate() {
		return compliancyTemplate;
	}

	public void setCompliancyTemplate(CompliancyTemplate compliancyTemplate) {
		this.compliancyTemplate = compliancyTemplate;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}
}
