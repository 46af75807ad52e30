package obvatia.dto.contract;

import java.io.Serializable;

/**
 * D t o customer contract compliancy.
 */
public class DTOCustomerContractCompliancy implements Serializable {

	private static final long serialVersionUID = 1L;
}
