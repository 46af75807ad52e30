package obvatia.dto.wof.response;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class WorkOrderFulfillmentModificationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

}
