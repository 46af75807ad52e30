package obvatia.dto.customer;

import java.io.Serializable;

/**
 * D t o customer info.
 */
public class DTOCustomerInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
