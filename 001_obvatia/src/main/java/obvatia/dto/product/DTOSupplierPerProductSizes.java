package obvatia.dto.product;

import java.io.Serializable;

/**
 * DTOSupplierPerProductSizes data transfer object.
 */
public class DTOSupplierPerProductSizes implements Serializable
{
	private static final long serialVersionUID = 1L;


}
