package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOStockTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

}
