package obvatia.dto.customer;

import java.io.Serializable;

/**
 * D t o tax area result.
 */
public class DTOTaxAreaResult implements Serializable {

	private static final long serialVersionUID = 1L;
}
