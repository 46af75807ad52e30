/*
 * An empty serializable type that holds nothing but its serialization version.
 */
package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * Data transfer bean DTORouteCheckInCounts.
 */
public class DTORouteCheckInCounts implements Serializable {

	private static final long serialVersionUID = 1L;

}
