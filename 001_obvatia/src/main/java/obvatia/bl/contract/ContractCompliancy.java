/*
 * Compliancy record that links a contract to one contract attribute under an int compliancy rule.
 * Through combinedWith it may point to another compliancy, and that one may point further. The
 * setters store whatever they are given, so keeping linked records on one rule is up to the
 * caller.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract compliancy.
 */
public class ContractCompliancy extends PersistentObject {

	private int compliancyRule;
	private Contract contract;
	private ContractAttribute contractAttribute;
	/** The compliancy this one is combined with (kept with the same rule); null when none. */
	private ContractCompliancy combinedWith;

	public ContractCompliancy() {
	}

	public ContractCompliancy(long id) {
		super(id);
	}

	/**
	 * Calling getCombinedWith again on each result walks the chain of combined compliancies, and a
	 * null result ends it.
	 */
	public ContractCompliancy getCombinedWith() {
		return combinedWith;
	}

	public void setCombinedWith(ContractCompliancy combinedWith) {
		this.combinedWith = combinedWith;
	}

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
