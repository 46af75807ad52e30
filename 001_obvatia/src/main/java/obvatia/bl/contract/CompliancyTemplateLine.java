package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Compliancy template line.
 */
public class CompliancyTemplateLine extends PersistentObject {

	private int compliancyRule;
	private ContractAttribute contractAttribute;

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}
}
