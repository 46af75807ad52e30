package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract compliancy.
 */
public class ContractCompliancy extends PersistentObject {

	private int compliancyRule;
	private Contract contract;
	private ContractAttribute contractAttribute;

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}

	public void setContractAttribute(ContractAttribute contractAttribute) {
		this.contractAttribute = contractAttribute;
	}
}
