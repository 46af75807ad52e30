package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * Data transfer bean DTORoute.
 */
public class DTORoute implements Serializable {

	/**
	 * Declares no fields, so a serialized instance carries only its type.
	 */
	private static final long serialVersionUID = 1L;

}
