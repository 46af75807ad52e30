package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOCheckinMonitorReplenishment implements Serializable {

	private static final long serialVersionUID = 1L;

}
