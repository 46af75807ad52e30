package obvatia.dto.contract;

import java.io.Serializable;

/**
 * Data transfer object: contract customer for quantity control.
 */
public class DTOContractCustomerForQuantityControl implements Serializable {

	/**
	 * Serialized forms load only while this id matches on both sides.
	 */
	private static final long serialVersionUID = 1L;
}
