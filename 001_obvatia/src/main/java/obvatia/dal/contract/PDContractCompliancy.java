package obvatia.dal.contract;

import java.util.HashMap;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The compliancy rules of the contracts (table CONTRACTCOMPLIANCY): per contract and contract attribute
 * (CONTRACTATTRIBUTE, by NAME) the rule (COMPLIANCYRULE); rules combined with another one point to it
 * (COMBINEDWITH_ID). The rules of a contract's products, emblem templates and wearer functions are the
 * rules of the attributes of those names.
 */
@Repository
public class PDContractCompliancy extends MappedPD<ContractCompliancy> implements IPDContractCompliancy {

	/**
	 * Binds one parameter, the attribute name, which must match exactly.
	 */
	private static final String ATTRIBUTE_NAMED = "CONTRACTATTRIBUTE_ID in (select CONTRACTATTRIBUTE_ID from CONTRACTATTRIBUTE where NAME = ?)";
	/** The names of the attributes whose rules apply to a contract's emblem templates and wearer functions. */
	static final String EMBLEMTEMPLATE = "EMBLEMTEMPLATE";
	static final String WEARERFUNCTION = "WEARERFUNCTION";

	public PDContractCompliancy() {
		super(ContractCompliancy.class, "CONTRACTCOMPLIANCY");
	}

	/** Removes the contract's rule of the attribute, or all its rules when the attribute id is not positive. */
	@Override
	public void deleteContractCompliancyForContractIDAndContractAttributeID(long contractID, long contractAttributeID) throws ServerArchipelException {
		// The attribute id is bound twice: once to match and once for the not-positive test.
		execute("delete from CONTRACTCOMPLIANCY where CONTRACT_ID = ? and (CONTRACTATTRIBUTE_ID = ? or ? <= 0)", contractID, contractAttributeID,
				contractAttributeID);
	}

	/** The rules combined with the old one are combined with the new one and take its rule. */
	@Override
	public void updateContractCompliancyForContractIDAndCombinedWithID(long oldCombinedID, long newCombinedID, int newComplianceRule) throws ServerArchipelException {
		// A new id of 0 or less clears COMBINEDWITH_ID to null instead of being stored.
		execute("update CONTRACTCOMPLIANCY set COMBINEDWITH_ID = ?, COMPLIANCYRULE = ? where COMBINEDWITH_ID = ?", newCombinedID > 0 ? newCombinedID : null,
				newComplianceRule, oldCombinedID);
	}

	/** The contract's rules by attribute name. */
	@Override
	public HashMap<String, Integer> getComplianceRulesForContractAttribute(long contractID) throws ServerArchipelException {
		HashMap<String, Integer> rules = new HashMap<>();
		for (ContractCompliancy cc : query(getSelect() + " where CONTRACT_ID = ?", contractID)) {
			// A rule without an attribute looks up id 0, and it is skipped when no name comes
			// back. When several rules share a name, the last one read wins.
			String name = queryString("select NAME from CONTRACTATTRIBUTE where CONTRACTATTRIBUTE_ID = ?", cc.getContractAttribute() == null ? 0
					: cc.getContractAttribute().getID());
			if (name != null) {
				rules.put(name, cc.getCompliancyRule());
			}
		}
		return rules;
	}

	/** The contract's rule of the attribute named by the row label becomes the given one. */
	@Override
	public void updateCompliancyRuleForAllContractProducts(long contractID, int complianceRuleUsageID, String rowLabelStr) throws ServerArchipelException {
		execute("update CONTRACTCOMPLIANCY set COMPLIANCYRULE = ? where CONTRACT_ID = ? and " + ATTRIBUTE_NAMED, complianceRuleUsageID, contractID, rowLabelStr);
	}

	/** The rule of the contract (id as text) for the attribute; 0 when it has none. */
	@Override
	public int getContractCompliancyForContractAttributeName(long contractAttributeID, String contractID) throws ServerArchipelException {
		// The contract id arrives as text and is trimmed and parsed; non-numeric text throws
		// NumberFormatException.
		return (int) queryLong("select COMPLIANCYRULE from CONTRACTCOMPLIANCY where CONTRACTATTRIBUTE_ID = ? and CONTRACT_ID = ?", contractAttributeID,
				Long.parseLong(contractID.trim()));
	}

	/** The contract's rules by contract attribute id (product groups are kept as attributes). */
	@Override
	public HashMap<Integer, Integer> getCompliancyRulesForContractProductGroups(long contractID) throws ServerArchipelException {
		HashMap<Integer, Integer> rules = new HashMap<>();
		for (ContractCompliancy cc : query(getSelect() + " where CONTRACT_ID = ? and CONTRACTATTRIBUTE_ID is not null", contractID)) {
			// Attribute ids are narrowed to int keys.
			rules.put((int) cc.getContractAttribute().getID(), cc.getCompliancyRule());
		}
		return rules;
	}

	@Override
	public void updateCompliancyRuleForEmblemTemplates(long contractID, int ruleID) throws ServerArchipelException {
		// Only updates an existing EMBLEMTEMPLATE row; no row is created when the contract has
		// none.
		updateCompliancyRuleForAllContractProducts(contractID, ruleID, EMBLEMTEMPLATE);
	}

	@Override
	public void updateCompliancyRuleForWearerFunctions(long contractID, int ruleID) throws ServerArchipelException {
		// Only updates an existing WEARERFUNCTION row; no row is created when the contract has
		// none.
		updateCompliancyRuleForAllContractProducts(contractID, ruleID, WEARERFUNCTION);
	}

	@Override
	public void deleteContractCompliancyForContractIDAndContractAttributeName(long contractID, String contractAttributeName) throws ServerArchipelException {
		execute("delete from CONTRACTCOMPLIANCY where CONTRACT_ID = ? and " + ATTRIBUTE_NAMED, contractID, contractAttributeName);
	}

	/** Whether a rule applies to the contract products of the product line's contracts. */
	@Override
	public boolean existContractProductCompliancyRuleForPLPC(long pldcID) throws ServerArchipelException {
		// Counts rules of any attribute, not only product ones.
		return queryLong("select count(*) from CONTRACTCOMPLIANCY where CONTRACT_ID in (select CONTRACT_ID from CONTRACTPRODUCTPLPC"
				+ " where PRODUCTLISTPERCUSTOMER_ID = ?)", pldcID) > 0;
	}
}
