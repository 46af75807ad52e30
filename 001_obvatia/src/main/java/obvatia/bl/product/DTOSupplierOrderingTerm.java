package obvatia.bl.product;

import java.io.Serializable;

/**
 * DTOSupplierOrderingTerm data transfer object.
 */
public class DTOSupplierOrderingTerm implements Serializable
{
	private static final long serialVersionUID = 1L;


}
