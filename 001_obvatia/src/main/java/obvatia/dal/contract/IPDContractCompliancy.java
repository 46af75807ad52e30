/*
 * Declares the compliancy persistence operations for ContractCompliancy on top of the generic
 * IPersistenceDelegate ones, mostly keyed on a contract id together with an attribute id or
 * attribute name. The rule lookups return maps, and the rule updates apply one rule id to a whole
 * category for a contract. Every method declares ServerArchipelException.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

public interface IPDContractCompliancy extends IPersistenceDelegate<ContractCompliancy>{
		
	/**
	 * Removes by attribute id; a sibling further down removes by attribute name.
	 */
	public void deleteContractCompliancyForContractIDAndContractAttributeID(long contractID, long contractAttributeID) throws ServerArchipelException;

	/**
	 * Moves rows from oldCombinedID to newCombinedID and sets newComplianceRule in the same call.
	 */
	public void updateContractCompliancyForContractIDAndCombinedWithID(long oldCombinedID, long newCombinedID, int newComplianceRule) throws ServerArchipelException;

	/**
	 * Rules come back keyed by String, each mapped to an Integer rule.
	 */
	public HashMap<String, Integer> getComplianceRulesForContractAttribute(long contractID) throws ServerArchipelException;
	
	public void updateCompliancyRuleForAllContractProducts(long contractID, int complianceRuleUsageID, String rowLabelStr) throws ServerArchipelException;
	
	
	/**
	 * get the value for contractCompliancyRuleMandatoryID from archipel_contract_compliancy table for combination contractAttributeID and contractID(contract id)
	 * @param contractAttributeID
	 * @param contractID
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getContractCompliancyForContractAttributeName(long contractAttributeID,String contractID) throws ServerArchipelException;
	
	/**
	 * Keys and values are both Integer.
	 */
	public HashMap<Integer,Integer> getCompliancyRulesForContractProductGroups(long contractID) throws ServerArchipelException;
	
	/**
	 * Applies one rule id to all emblem templates of the contract; the next method does the same
	 * for wearer functions.
	 */
	public void updateCompliancyRuleForEmblemTemplates(long contractID, int ruleID) throws ServerArchipelException;
	
	public void updateCompliancyRuleForWearerFunctions(long contractID, int ruleID) throws ServerArchipelException;
	
	public void deleteContractCompliancyForContractIDAndContractAttributeName(long contractID, String contractAttributeName) throws ServerArchipelException;

	boolean existContractProductCompliancyRuleForPLPC(long pldcID) throws ServerArchipelException;
	
}
