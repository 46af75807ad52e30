package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: price ratification.
 */
public class DTOPriceRatification implements Serializable {

	/**
	 * Declares no fields, so a serialized instance carries no data beyond its type.
	 */
	private static final long serialVersionUID = 1L;
}
