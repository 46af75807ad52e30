package obvatia.bl.contract;

import java.io.Serializable;

/**
 * Contract customer d t o.
 */
public class ContractCustomerDTO implements Serializable {

	/**
	 * Fixed so the serialized form stays compatible; the class has no fields of its own.
	 */
	private static final long serialVersionUID = 1L;
}
