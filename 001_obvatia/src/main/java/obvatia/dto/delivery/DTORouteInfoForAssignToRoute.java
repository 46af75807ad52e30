/*
 * An empty serializable type with no state beyond its serialization version id.
 */
package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * Data transfer bean DTORouteInfoForAssignToRoute.
 */
public class DTORouteInfoForAssignToRoute implements Serializable {

	private static final long serialVersionUID = 1L;

}
