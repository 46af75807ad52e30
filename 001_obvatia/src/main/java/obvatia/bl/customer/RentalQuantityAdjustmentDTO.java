package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Rental quantity adjustment d t o.
 */
public class RentalQuantityAdjustmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
