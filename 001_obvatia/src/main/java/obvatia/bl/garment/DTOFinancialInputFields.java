/*
 * A serializable transfer bean with no fields; only its type is carried.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOFinancialInputFields implements Serializable {

	private static final long serialVersionUID = 1L;

}
