package obvatia.dal.contract;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractBillingComments;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The billing comments of the contracts per type (table CONTRACTBILLINGCOMMENTS).
 */
@Repository
public class PDContractBillingComments extends MappedPD<ContractBillingComments> implements IPDContractBillingComments {

	public PDContractBillingComments() {
		super(ContractBillingComments.class, "CONTRACTBILLINGCOMMENTS");
	}

	/** The contract's comment of the type; null when it has none. */
	@Override
	public ContractBillingComments getContractBillingCommentsForIDAndType(long contractID, int type) throws ServerArchipelException {
		// With several comments of the type, the ordering makes the lowest id come first.
		return queryOne(getSelect() + " where CONTRACT_ID = ? and TYPE = ? order by CONTRACTBILLINGCOMMENTS_ID", contractID, type);
	}
}
