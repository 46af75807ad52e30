package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: budget products per cons point.
 */
public class DTOBudgetProductsPerConsPoint implements Serializable {

	private static final long serialVersionUID = 1L;
}
