package obvatia.dto.wof.request;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class WorkOrderLineEmblemInfoRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

}
