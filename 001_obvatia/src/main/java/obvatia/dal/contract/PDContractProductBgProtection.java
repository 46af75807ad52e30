package obvatia.dal.contract;

import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The contract products covered by the budget protection of their contract (table
 * CONTRACTPRODUCTBGPROTECTION); the protection component has the id of its contract.
 */
@Repository
public class PDContractProductBgProtection implements IPDContractProductBgProtection {

	/**
	 * The fragment's one placeholder is the contract id.
	 */
	private static final String OF_CONTRACT = " where CONTRACTPRODUCT_ID in (select CONTRACTPRODUCT_ID from CONTRACTPRODUCT where CONTRACT_ID = ?)";

	@Override
	public void removeAllProductBudgetProtectionForContractProduct(ContractComponentBgProtection budgetProtectionComponent) throws ServerArchipelException {
		// Removes the coverage of every product of the contract, not of a single product. The
		// component's id is bound as the contract id.
		MappedPD.execute("delete from CONTRACTPRODUCTBGPROTECTION" + OF_CONTRACT, budgetProtectionComponent.getID());
	}

	/** Puts every product of the contract not covered yet under the protection. */
	@Override
	public void storeAllProductBudgetProtectionForContractProduct(ContractComponentBgProtection budgetProtectionComponent) throws ServerArchipelException {
		// The not exists check makes the insert repeatable: covered products keep their row and
		// stamp. Only products of the contract at call time are added. Bindings follow the
		// placeholders: user, timestamp, contract id.
		MappedPD.execute("insert into CONTRACTPRODUCTBGPROTECTION (CONTRACTPRODUCT_ID, SYSTEMUSER_ID, TIMESTAMP) select CP.CONTRACTPRODUCT_ID, ?, ?"
				+ " from CONTRACTPRODUCT CP where CP.CONTRACT_ID = ? and not exists (select 1 from CONTRACTPRODUCTBGPROTECTION B"
				+ " where B.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID)", budgetProtectionComponent.getSystemUserID(),
				new Timestamp(System.currentTimeMillis()), budgetProtectionComponent.getID());
	}
}
